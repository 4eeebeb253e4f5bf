/*
 * Declares a single callback for the toolbar's back action, with no arguments.
 */
package com.lansato;

/**
 * What CustomToolbar's back arrow does.
 */
public interface ToolbarCom {
    void onBackPress();
}
