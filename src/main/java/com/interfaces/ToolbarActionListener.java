/*
 * Declares a single callback that carries an integer action code and the ImageView that was
 * tapped.
 */
package com.interfaces;

import android.widget.ImageView;

/**
 * Receives the toolbar action codes of CustomToolbar with the tapped icon.
 */
public interface ToolbarActionListener {
    void actionPerformed(int action, ImageView view);
}
