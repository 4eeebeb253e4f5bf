/*
 * Posts a notification whose title and text come from string resource ids. On Android O and later
 * it first registers the app channel, then builds a notification that opens MainActivity when
 * tapped and removes itself after the tap. sendDailyNotification is a wrapper with fixed title and
 * message resources.
 */
package com.lansato

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.cyrevio.MainActivity
import com.cyrevio.R
import kotlin.random.Random

class NotificationExt {

    /**
     * title and message are resource ids resolved through ctx, not literal text.
     */
    fun sendNotification(ctx: Context, title: Int, message: Int) {
        // Channels only exist from API 26. Creating a channel whose id is already registered does
        // not add a second one, so this runs on every send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel =
                ctx.getString(R.string.notification_channel_id).let { channelId ->
                    NotificationChannel(
                        channelId,
                        ctx.getString(R.string.notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ).apply {
                        description = ctx.getString(R.string.notification_channel_description)
                        enableLights(true)
                        lightColor = ContextCompat.getColor(ctx, R.color.colorAccent)
                        enableVibration(true)
                    }
                }

            val notificationManager =
                ctx.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(ctx, MainActivity::class.java)

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent, which
        // is updated in place rather than duplicated.
        val pendingIntent =
            PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Uses the same channel id string as the channel above, so on O and later the notification
        // is posted to that channel.
        val notificationBuilder = ctx.getString(
            R.string.notification_channel_id
        ).let {
            NotificationCompat.Builder(ctx, it)
                .setSmallIcon(R.drawable.ic_contact_list)
                .setContentTitle(ctx.getString(title))
                .setContentText(ctx.getString(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(ctx.getString(message)))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        }

        NotificationManagerCompat.from(ctx).apply {
            // The id is random in 0 to 99. Most posts therefore show as separate entries, but a
            // repeated id replaces the earlier notification.
            notify(
                Random.nextInt(0, 100), notificationBuilder.build()
            )
        }

    }

    fun sendDailyNotification(ctx: Context) {
        sendNotification(ctx, R.string.notification_title, R.string.notification_message)
    }
}
