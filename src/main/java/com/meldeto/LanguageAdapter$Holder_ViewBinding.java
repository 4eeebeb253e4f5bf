/*
 * Fills a language row holder's radio button field from its row view, and later clears it again.
 */
package com.meldeto;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrevio.R;

public class LanguageAdapter$Holder_ViewBinding implements Unbinder {
  private LanguageAdapter.Holder target;

  @UiThread
  public LanguageAdapter$Holder_ViewBinding(LanguageAdapter.Holder target, View source) {
    this.target = target;

    // The id is rdt_sel_language and the field is rdt_sel_lang. The quoted text names the field in
    // the library helper's error if the view is missing or of another type.
    target.rdt_sel_lang = Utils.findRequiredViewAsType(source, R.id.rdt_sel_language, "field 'rdt_sel_lang'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LanguageAdapter.Holder target = this.target;
    // Nulling target first makes a second unbind on the same binding throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rdt_sel_lang = null;
  }
}
