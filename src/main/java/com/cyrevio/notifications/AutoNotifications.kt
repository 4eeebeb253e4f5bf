/*
 * Schedules a daily reminder through WorkManager and shows it when the work runs. runAt works out
 * the delay to the next 9:30 local time and enqueues a unique one-time request, replacing any
 * pending one, and cancel removes it by the same unique name. doWork checks the notification
 * preference and sends the notification. Its finally block then calls runAt again, so each run
 * schedules the next one, except when a retry is returned.
 */
package com.cyrevio.notifications

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.lansato.NotificationExt
import com.lansato.Prefs
import com.cyrevio.AppConfig

import java.net.SocketException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.coroutineScope

import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.ChronoUnit

class AutoNotifications(val ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    companion object {
        private const val REMINDER_WORK_NAME = "notification_reminder"
        private const val PARAM_NAME: String = "name"

        fun runAt(ctx: Context) {
            val wm = WorkManager.getInstance(ctx)
            val notifyTime = LocalTime.of(9, 30)
            var date = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
            val time = date.toLocalTime()
            // At exactly 9:30 or later the target moves to tomorrow. At 10:15 this gives tomorrow
            // 9:30, a delay of about 23h15m; at 9:00 it gives today 9:30, a delay of 30m.
            if ((time == notifyTime) || (time.isAfter(notifyTime))) {
                date = date.plusDays(1)
            }

            val dateNotify = date.withHour(notifyTime.hour).withMinute(notifyTime.minute)

            // Measured from a fresh now rather than the truncated date, so the seconds already
            // past in the current minute are not added to the delay.
            var duration = Duration.between(LocalDateTime.now(), dateNotify)

            AppConfig.log("runAt=${duration.seconds}s")
            // Input passed to the work request
            val myWorkData: Data = Data.Builder()
                .put(PARAM_NAME, "Timer 01")
                .build()

            val workRequest = OneTimeWorkRequest.Builder(AutoNotifications::class.java)
                .setInitialDelay(duration.toMillis(), TimeUnit.MILLISECONDS)
                .setInputData(myWorkData)
                .build()
            wm.enqueueUniqueWork(REMINDER_WORK_NAME, ExistingWorkPolicy.REPLACE, workRequest)
        }

        fun cancel(ctx: Context) {
            AppConfig.log("cancel")
            val wm = WorkManager.getInstance(ctx)
            wm.cancelUniqueWork(REMINDER_WORK_NAME)
        }
    }

    // Called by WorkManager when the scheduled work runs
    override suspend fun doWork(): Result = coroutineScope {
        // When notifications are disabled, nothing is sent and nothing is rescheduled. The chain
        // stops until runAt is called again from elsewhere.
        if (Prefs(ctx).getNotificationEnableDisable()) {
            AppConfig.log("doWork=${inputData.getString(PARAM_NAME)}")
            var reschedule = true
            try {
                val notification = NotificationExt()
                notification.sendDailyNotification(ctx)

                return@coroutineScope Result.success()
            }
            catch (e: Exception) {
                // After more than three attempts the work reports success, and the finally block
                // still schedules the next daily run.
                if (runAttemptCount > 3) {
                    AppConfig.log("runAttemptCount=$runAttemptCount, stop retry")
                    return@coroutineScope Result.success()
                }

                // Only the exception's cause is checked, not the exception itself. A
                // SocketException cause returns a retry and clears reschedule, so runAt's REPLACE
                // does not cancel the retrying work. Any other cause returns failure and is still
                // rescheduled.
                when (e.cause) {
                    is SocketException -> {
                        reschedule = false
                        AppConfig.log(e.message.toString())
                        return@coroutineScope Result.retry()
                    }
                    else -> {AppConfig.log(e.toString()); return@coroutineScope Result.failure()}
                }
            }
            finally {
                // Schedule the next run unless a retry is pending
                if (reschedule) runAt(applicationContext)
            }
        }

        return@coroutineScope Result.success()
    }
}
