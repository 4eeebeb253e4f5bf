package com.interfaces;

/**
 * Marks a screen that takes the reminder choice; its implementors need no method of it.
 */
public interface ChangeNotificationOnItemClickListener {
}
