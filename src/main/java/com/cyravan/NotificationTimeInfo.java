/*
 * Holds one reminder time, set once in the constructor and read through getters; the values are
 * kept exactly as given, with no range check.
 */
package com.cyravan;

/**
 * A daily reminder time: hour of day, minute and second.
 */
public class NotificationTimeInfo {

    private int hour;

    private int min;

    private int sec;

    public NotificationTimeInfo(int hour, int min, int sec) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getSec() {
        return sec;
    }
}
