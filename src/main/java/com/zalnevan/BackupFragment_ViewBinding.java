/*
 * Connects BackupFragment's two clickable views to its myBackups and backup methods through
 * debouncing click listeners. It keeps references to both views so unbind can detach the
 * listeners. The constructor runs once per inflated view, and unbind may be called only once.
 */
package com.zalnevan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyrevio.R;

public class BackupFragment_ViewBinding implements Unbinder {
  private BackupFragment target;

  /**
   * View found for ll_my_backups, kept so unbind can clear its listener.
   */
  private View view2131296426;

  /**
   * View found for img_backup, kept for the same reason.
   */
  private View view2131296397;

  @UiThread
  public BackupFragment_ViewBinding(final BackupFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming method 'myBackups' if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.ll_my_backups, "method 'myBackups'");
    view2131296426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.myBackups();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_backup, "method 'backup'");
    view2131296397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backup();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296426.setOnClickListener(null);
    view2131296426 = null;
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
  }
}
