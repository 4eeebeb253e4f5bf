/*
 * Connects Signup's img_close and tv_back views to its close() and back() methods through click
 * listeners. The views are kept in fields so that unbind can remove the listeners and release the
 * target.
 */
package com.cyrevio;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Signup_ViewBinding implements Unbinder {
  private Signup target;

  private View view2131296398;

  private View view2131296542;

  @UiThread
  public Signup_ViewBinding(Signup target) {
    // Uses the window's decor view as the root in which the views are looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Signup_ViewBinding(final Signup target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the text names the method, for the
    // error message.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'close'");
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'back'");
    view2131296542 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296398.setOnClickListener(null);
    view2131296398 = null;
    view2131296542.setOnClickListener(null);
    view2131296542 = null;
  }
}
