/*
 * Turns the language code stored in Prefs into a configuration context, and stores a new code and
 * then recreates an activity so the next attach picks that code up. It also maps the stored
 * reminder flag to 1 or 0.
 */
package com.cyrevio;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.lansato.Prefs;

import java.util.Locale;

/**
 * Applies the app language kept in Prefs to a context, and reads the reminder choice.
 */
public class LocaleManager {

    /**
     * Returns a context whose resources use the stored app language.
     */
    public static Context onAttach(Context context) {
        // The current configuration is copied, so only the locale differs and the original
        // context's configuration is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(new Prefs(context).getAppLanguage()));
        return context.createConfigurationContext(config);
    }

    /**
     * Stores the language and recreates the activity so its views are shown in it.
     */
    public static void updateViews(Activity activity, String language) {
        new Prefs(activity).setAppLanguage(language);
        activity.recreate();
    }

    /**
     * 1 while reminders are enabled in the settings, else 0 (0 cancels the reminder alarms).
     */
    public static int getSelectedNotification(Context context) {
        return new Prefs(context).getNotificationEnableDisable() ? 1 : 0;
    }
}
