/*
 * Runs one short job per start: when no process of this package is in the foreground it builds and
 * posts the reminder, then stops.
 */
package com.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrevio.AppController;

/**
 * Started by AlarmReceiver below API 26: posts the reminder notification while the app is in the
 * background, then stops.
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppController.isAppIsInBackground(getBaseContext())) {
            new NotificationUtils(getBaseContext()).createNotification();
        }
        // stopSelf(startId) ends the service only if no newer start has arrived since, and
        // START_NOT_STICKY keeps it from being restarted after the process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
