/*
 * Fills the four view fields of a backup row holder from its row view, and later clears them
 * again.
 */
package com.meldeto;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrevio.R;

public class BackupListAdapter$Holder_ViewBinding implements Unbinder {
  private BackupListAdapter.Holder target;

  @UiThread
  public BackupListAdapter$Holder_ViewBinding(BackupListAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup fails through the library helper if the id is missing from the row or the view
    // is of another type. The quoted text names the field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'icon'", ImageView.class);
    target.img_share = Utils.findRequiredViewAsType(source, R.id.img_share, "field 'img_share'", ImageView.class);
    target.img_email = Utils.findRequiredViewAsType(source, R.id.img_email, "field 'img_email'", ImageView.class);
    target.text_name = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'text_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupListAdapter.Holder target = this.target;
    // Nulling target before the fields are cleared makes a second unbind on the same binding throw
    // here, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.img_share = null;
    target.img_email = null;
    target.text_name = null;
  }
}
