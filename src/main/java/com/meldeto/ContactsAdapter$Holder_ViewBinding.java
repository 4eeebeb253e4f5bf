/*
 * Fills the four view fields of a contact row holder from its row view, and later clears them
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

public class ContactsAdapter$Holder_ViewBinding implements Unbinder {
  private ContactsAdapter.Holder target;

  @UiThread
  public ContactsAdapter$Holder_ViewBinding(ContactsAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup fails through the library helper if the id is missing from the row or the view
    // is of another type. The quoted text names the field in that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'icon'", ImageView.class);
    target.contact_name = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contact_name'", TextView.class);
    target.contact_number = Utils.findRequiredViewAsType(source, R.id.contact_number, "field 'contact_number'", TextView.class);
    target.img_selector = Utils.findRequiredViewAsType(source, R.id.img_selector, "field 'img_selector'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsAdapter.Holder target = this.target;
    // Nulling target before the fields are cleared makes a second unbind on the same binding throw
    // here, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.contact_name = null;
    target.contact_number = null;
    target.img_selector = null;
  }
}
