/*
 * Assigns HomeFragment's four RecyclerView fields and its content LinearLayout from the inflated
 * view, and clears them again on unbind. Each lookup goes through Utils.findRequiredViewAsType. It
 * throws with the quoted field name when the id is missing or the view has another type, so a
 * layout mismatch fails at bind time rather than on first use.
 */
package com.zalnevan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrevio.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.recycler_accounts = Utils.findRequiredViewAsType(source, R.id.recycler_view_accounts, "field 'recycler_accounts'", RecyclerView.class);
    target.recycler_duplicates = Utils.findRequiredViewAsType(source, R.id.recycler_view_duplicates, "field 'recycler_duplicates'", RecyclerView.class);
    target.recycler_unnecessary = Utils.findRequiredViewAsType(source, R.id.recycler_view_unnecessary, "field 'recycler_unnecessary'", RecyclerView.class);
    target.recycler_filters = Utils.findRequiredViewAsType(source, R.id.recycler_view_filters, "field 'recycler_filters'", RecyclerView.class);
    target.ll_contant = Utils.findRequiredViewAsType(source, R.id.ll_contant, "field 'll_contant'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fragment's fields can still be cleared after this.target is reset;
    // a second call throws on the next line.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler_accounts = null;
    target.recycler_duplicates = null;
    target.recycler_unnecessary = null;
    target.recycler_filters = null;
    target.ll_contant = null;
  }
}
