/*
 * Binds the backup screen's RecyclerView into its field at construction, looking it up in the
 * window's decor view when no source view is given. unbind clears the field again and throws on a
 * second call, because target is already null by then.
 */
package com.cyrevio;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Connects MyBackups' list field to the view in activity_my_backups.
 */
public class MyBackups_ViewBinding implements Unbinder {
  private MyBackups target;

  @UiThread
  public MyBackups_ViewBinding(MyBackups target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyBackups_ViewBinding(MyBackups target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyBackups target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
