/*
 * Binds two views of the contact list screen into the activity's fields at construction and clears
 * them again in unbind. The one-argument constructor looks the views up in the window's decor
 * view. unbind may run only once, because a second call finds target already null and throws.
 */
package com.cyrevio;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Connects ContactListActivity's fields to the views in activity_contact_list.
 */
public class ContactListActivity_ViewBinding implements Unbinder {
  private ContactListActivity target;

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactListActivity_ViewBinding(ContactListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contact_list, "field 'recyclerView'", RecyclerView.class);
    target.tv_no_contact = Utils.findRequiredViewAsType(source, R.id.tv_no_contact, "field 'tv_no_contact'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity target = this.target;
    // Clearing target before the fields makes a repeated unbind fail at once instead of nulling
    // the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tv_no_contact = null;
  }
}
