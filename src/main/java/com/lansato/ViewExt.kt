/*
 * Runs action after each layout change of the view; the listener stays registered.
 */
package com.lansato

import android.view.View

fun View.doOnEachNextLayout(action: (view: View) -> Unit) {
  addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ -> action(view) }
}
