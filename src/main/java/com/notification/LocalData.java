/*
 * Reads and writes reminder settings in one private SharedPreferences file: on/off status, hour,
 * minute, a millisecond time, a limit and a time number. Every setter commits synchronously
 * through a single editor, and getters fall back to defaults: false, hour 11, zero otherwise.
 */
package com.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalData {

    /**
     * Every instance opens this same file, so values written through one LocalData are visible to
     * all.
     */
    private static final String APP_SHARED_PREFS = "RemindMePref"; //  Name of the file -.xml

    private SharedPreferences appSharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private static  final String hour = "hour";
    private static  final String time_number = "time_number";
    private static  final String min = "min";
    private static  final String reminderStatus = "reminderStatus";
    private static  final String time_mili = "time_mili";
    private static  final String clicktoview = "viewadd";
    private static  final String limit= "limit";


    /**
     * The editor is created once here and reused by every setter and by reset.
     */
    public LocalData(Context context) {
        this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        this.prefsEditor = appSharedPrefs.edit();
    }

    public boolean getReminderStatus()
    {
        return appSharedPrefs.getBoolean(reminderStatus, false);
    }

    public void setReminderStatus(boolean boolean_value) {
        prefsEditor.putBoolean(reminderStatus, boolean_value);
        prefsEditor.commit();
    }

    public int get_hour()
    {
        // Returns 11 until an hour has been stored.
        return appSharedPrefs.getInt(hour, 11);
    }

    public void set_hour(int hour_value) {
        prefsEditor.putInt(hour, hour_value);
        prefsEditor.commit();
    }

    public Long get_TimeMili()
    {
        return appSharedPrefs.getLong(time_mili, 0);
    }

    public void set_TimeMili(Long time_value) {
        prefsEditor.putLong(time_mili, time_value);
        prefsEditor.commit();
    }

    public void set_limit(int limit_value) {
        prefsEditor.putInt(limit, limit_value);
        prefsEditor.commit();
    }
    public int getLimit()
    {
        return appSharedPrefs.getInt(limit, 0);
    }

    public void set_time_number(int time_number_value) {
        prefsEditor.putInt(time_number, time_number_value);
        prefsEditor.commit();
    }
    public int gettime_number()
    {
        return appSharedPrefs.getInt(time_number, 0);
    }

    public int get_min()
    {
        return appSharedPrefs.getInt(min, 0);
    }

    public void set_min(int min_value) {
        prefsEditor.putInt(min, min_value);
        prefsEditor.commit();
    }

    /**
     * Removes every key in the file, so the getters return their defaults again, hour 11 included.
     */
    public void reset() {
        prefsEditor.clear();
        prefsEditor.commit();
    }

}
