/*
 * Fills the four view fields of a home row holder from its row view, and later clears them again.
 */
package com.meldeto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrevio.R;

public class HomeAdapter$Holder_ViewBinding implements Unbinder {
  private HomeAdapter.Holder target;

  @UiThread
  public HomeAdapter$Holder_ViewBinding(HomeAdapter.Holder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'icon'", ImageView.class);
    target.img_arrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'img_arrow'", ImageView.class);
    // The name field is filled from the view with id tv_name. The quoted text names the field for
    // the library helper's error if the view is missing or of another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'name'", TextView.class);
    target.tv_badge = Utils.findRequiredViewAsType(source, R.id.tv_badge, "field 'tv_badge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeAdapter.Holder target = this.target;
    // Nulling target before the fields are cleared makes a second unbind on the same binding throw
    // here, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.img_arrow = null;
    target.name = null;
    target.tv_badge = null;
  }
}
