/*
 * Static helpers for the daily reminder. setReminder always clears old alarms first via
 * cancelReminder, then re-enables the receiver class and registers one inexact repeating alarm per
 * time entry, with request codes 0, 1, 2 and so on; cancelReminder depends on that numbering to
 * find them again. showNotification builds and posts the reminder that opens MainActivity,
 * creating its notification channel on Android O and above when none exists.
 */
package com.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.cyrevio.LocaleManager;
import com.cyrevio.MainActivity;
import com.cyravan.NotificationTimeInfo;
import com.wang.avi.R;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationScheduler {

    static LocalData localData;
    public static final int DAILY_REMINDER_REQUEST_CODE = 1027;
    public final static String TAG = "NotificationScheduler";
    static LocaleManager localeManager;

    /**
     * A selectedNotify of 0 or less only cancels. Otherwise each entry's hour, minute and second
     * become a daily alarm; an empty list leaves the receiver enabled with no alarms.
     */
    public static void setReminder(Context context, Class<?> cls, int selectedNotify, ArrayList<NotificationTimeInfo> notificationTimeInfos) {
        localData = new LocalData(context);
        localeManager = new LocaleManager();
        if (selectedNotify <=0) {
            cancelReminder(context, cls);
        } else {
            //first: stop and cancel
            cancelReminder(context, cls);
            // Taken once as now; each alarm time is compared with it to decide whether to move it
            // to tomorrow.
            Calendar calendar = Calendar.getInstance();

            ArrayList<NotificationTimeInfo> notificationTimeData = new ArrayList<>();
            notificationTimeData.addAll(notificationTimeInfos);
            ComponentName receiver = new ComponentName(context, cls);
            PackageManager pm = context.getPackageManager();
            // cancelReminder has just disabled the receiver, so it must be enabled again or
            // neither the alarms nor BOOT_COMPLETED would reach it.
            pm.setComponentEnabledSetting(
                    receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );


            //second: create and register
            for(int i =0 ; i<notificationTimeData.size() ; i++){
                // The intents are identical, so the request code i is what keeps each alarm's
                // PendingIntent separate; with one shared code each entry would replace the
                // previous alarm.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(
                        context,
                        i,
                        new Intent(context, cls),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Starts from the current instant and overwrites hour, minute and second; the
                // milliseconds of now are kept.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, notificationTimeData.get(i).getHour());
                c.set(Calendar.MINUTE, notificationTimeData.get(i).getMin());
                c.set(Calendar.SECOND, notificationTimeData.get(i).getSec());


                // If alarm time is already passed, increase day by 1
                if (c.before(calendar))
                    c.add(Calendar.DAY_OF_MONTH, 1);

                // Example: at 14:30 an entry of 10:00:00 falls before now, so the first alarm is
                // tomorrow at 10:00 and then about every 24 hours; inexact repeating lets the
                // system shift each delivery.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, c.getTime().getTime(),
                        AlarmManager.INTERVAL_DAY, alarmIntent);
            }
        }
    }


    /**
     * Disabling the receiver also stops BOOT_COMPLETED reaching it, so reminders are not restored
     * after a reboot until setReminder runs again. Every alarm setReminder registered (request
     * codes 0, 1, ... with this intent) is cancelled.
     */
    public static void cancelReminder(Context context, Class<?> cls) {
        ComponentName receiver = new ComponentName(context, cls);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
        );
        Intent intent = new Intent(context, cls);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender;
        // FLAG_NO_CREATE returns null when no PendingIntent exists for code i, which ends the
        // loop; after two registered entries, codes 0 and 1 are cancelled and code 2 stops it. A
        // gap in the codes would end the search early.
        for (int i = 0; (sender = PendingIntent.getBroadcast(context, i,
                intent, PendingIntent.FLAG_NO_CREATE)) != null; i++) {
            alarmManager.cancel(sender);
            // Cancelling the PendingIntent too means later FLAG_NO_CREATE lookups for this code
            // return null.
            sender.cancel();
        }
    }

    /**
     * show notification
     */

    public static void showNotification(Context context, String notifyMsg) {
        localData = new LocalData(context);
        String appname = context.getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        PendingIntent notifyPendingIntent;
        // On O and above a notification needs a channel; it is created only when the lookup finds
        // none, so these channel settings apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.notification.cyrevio.cyrevio_channel_1";
            String channelName = "com.notification.cyrevio.cyrevio_channel";
            NotificationChannel mChannel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(channelName);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                // Pattern in milliseconds: a 100 ms wait, then alternating vibrate and pause
                // durations.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with this MainActivity intent matches the one in NotificationUtils,
            // so both build the same PendingIntent.
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
            notificationBuilder.setContentTitle(appname)
                    .setSmallIcon(com.cyrevio.R.mipmap.ic_launcher)
                    .setContentText(notifyMsg)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .setTicker(appname)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Below O there is no channel, so priority is set on the notification itself.
            notificationBuilder = new NotificationCompat.Builder(context);
            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
            notificationBuilder.setContentTitle(appname)
                    .setSmallIcon(com.cyrevio.R.mipmap.ic_launcher)
                    .setContentText(notifyMsg)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .setTicker(appname)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        // The fixed id 1208 passed to notify means a new reminder replaces the one already shown
        // rather than stacking.
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Builds a notification and issues it.
        notificationManager.notify(1208, notification);

    }


}
