/*
 * Posts a fixed-text reminder notification that opens MainActivity, through a NotificationManager
 * fetched once in the constructor. It uses the same channel id and settings as
 * NotificationScheduler.showNotification, so whichever runs first creates the shared channel, but
 * it posts under id 998 so the two notifications can be shown side by side.
 */
package com.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.cyrevio.MainActivity;
import com.wang.avi.R;

public class NotificationUtils {

    /**
     * Kept for the builder, resources and intents that createNotification uses.
     */
    private Context context;
    private NotificationManager mManager;

    public NotificationUtils(Context context) {
        this.context = context;
        this.mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void createNotification() {
        NotificationCompat.Builder notificationBuilder;
        PendingIntent notifyPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Same channel id as NotificationScheduler; settings are fixed by whichever call
            // creates the channel first, so changes here have no effect once that channel exists.
            String NOTIFICATION_CHANNEL_ID = "com.notification.cyrevio.cyrevio_channel_1";
            String channelName = "com.notification.cyrevio.cyrevio_channel";
            NotificationChannel mChannel = mManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID);

            if (mChannel == null) {
                mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription(channelName);
                mChannel.enableVibration(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mManager.createNotificationChannel(mChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 and no flags; the PendingIntent is the same one NotificationScheduler
            // builds for MainActivity.
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
            notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setSmallIcon(com.cyrevio.R.mipmap.ic_launcher)
                    .setContentText("Tap here for your contact backup")
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Pre-O builder without a channel; importance comes from PRIORITY_HIGH below instead.
            notificationBuilder = new NotificationCompat.Builder(context);
            Intent notifyIntent = new Intent(context, MainActivity.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
            notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setSmallIcon(com.cyrevio.R.mipmap.ic_launcher)
                    .setContentText("Tap here for your contact backup")
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent)
                    .setTicker(context.getResources().getString(R.string.app_name))
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }
        // A fixed id of 998 makes each call replace this notification, independently of the 1208
        // one from NotificationScheduler.
        Notification notification = notificationBuilder.build();
        // Builds a notification and issues it.
        mManager.notify(998, notification);

    }
}
