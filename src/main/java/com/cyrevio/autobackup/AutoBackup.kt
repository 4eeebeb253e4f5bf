/*
 * Runs a contact backup once a day at 20:30 through WorkManager, then posts a notification. The
 * companion's runAt computes the delay to the next 20:30 and enqueues a single unique request.
 * Each run of doWork calls runAt again from its finally block, so the schedule chains from one run
 * to the next. When a failure is caused by a SocketException, the worker asks WorkManager for a
 * retry instead of rescheduling, and cancel removes the pending request by the same unique name.
 */
package com.cyrevio.autobackup

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lansato.ContactExt
import com.lansato.NotificationExt
import com.lansato.Prefs
import com.cyrevio.AppConfig
import com.cyrevio.R
import java.net.SocketException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.ChronoUnit

class AutoBackup(val ctx: Context, params: WorkerParameters) :  CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result = coroutineScope {

        // Returning here skips the try block, so a disabled preference also ends the chain and no
        // next run is scheduled.
        if(!Prefs(ctx).getAutoBackupEnableDisable()) {
            return@coroutineScope Result.success()
        }

        val appContext = applicationContext
        val backupName = inputData.getString(PARAM_NAME)

        AppConfig.log("Backup doWork=$backupName")

        // Reschedule the next daily run unless a retry is pending
        var reschedule = true
        try {

            ContactExt.takeBackup(ctx)
            NotificationExt().sendNotification(ctx, R.string.notification_backup_title, R.string.notification_backup_message);

            return@coroutineScope Result.success()

        } catch (x: Exception) {


            // After more than three attempts the run reports success so WorkManager stops
            // retrying; reschedule stays true, so the next daily run is still queued.
            if(runAttemptCount > 3) {
                AppConfig.log("Backup runAttemptCount=$runAttemptCount, stop retry")
                return@coroutineScope Result.success()
            }

            return@coroutineScope if(x.cause is SocketException) {
                AppConfig.log(x.message.toString())
                // A retry runs doWork again, and that run's own finally reschedules, so queuing
                // the daily run is skipped here.
                reschedule = false
                Result.retry()
            } else {
                AppConfig.log(x.toString())
                Result.failure()
            }
        } finally {
            if(reschedule)
                runAt(appContext)
        }
    }

    companion object {
        private const val BACKUP_WORK_NAME = "auto_backup"
        private const val PARAM_NAME = "backup_name"

        fun runAt(ctx: Context) {

            val manager: WorkManager = WorkManager.getInstance(ctx)

            val myTime = LocalTime.of(20, 30)
            val currTime = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)

            var toRun = currTime;

            // At or after 20:30 the target moves to tomorrow: at 21:10 the next run is the
            // following day at 20:30, about 23h20m away; at 09:00 it is today at 20:30, about
            // 11h30m away.
            if(currTime.toLocalTime() == myTime || currTime.toLocalTime().isAfter(myTime)) {
                toRun = currTime.plusDays(1);
                AppConfig.log("Backup Time passed and added 1 day")
            }

            toRun = toRun.withHour(myTime.hour).withMinute(myTime.minute)
            val duration = Duration.between(LocalDateTime.now(), toRun)

            AppConfig.log("Backup runAt=${duration.seconds}s")

            val builder = Data.Builder()
            builder.put(PARAM_NAME, "Timer 01")
            val data = builder.build()

            val backupWork = OneTimeWorkRequest.Builder(AutoBackup::class.java)
                .setInitialDelay(duration.toMillis(), TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build()

            manager.enqueueUniqueWork(BACKUP_WORK_NAME, ExistingWorkPolicy.REPLACE, backupWork)
        }

        fun cancel(ctx: Context) {

            AppConfig.log("Backup cancel")

            val manager: WorkManager = WorkManager.getInstance(ctx)
            manager.cancelUniqueWork(BACKUP_WORK_NAME)
        }
    }
}
