/*
 * Holds a name and an int displayNotification value, set once by the constructor and read back
 * only through getters.
 */
package com.cyravan;

public class NotificationModal {

    private String name;

    private int displayNotification;

    public NotificationModal(String name, int displayNotification) {
        this.name = name;
        this.displayNotification = displayNotification;
    }

    public String getName() {
        return name;
    }

    public int getDisplayNotification() {
        return displayNotification;
    }
}
