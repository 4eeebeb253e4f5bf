/*
 * Declares a single callback that hands over the picked language code as a string.
 */
package com.interfaces;

/**
 * Told the language code the user picked.
 */
public interface ChangeLaguageOnItemClickListener {
    void Click(String language);
}
