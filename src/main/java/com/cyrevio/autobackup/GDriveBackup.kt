/*
 * Uploads a contact backup to Google Drive once, about two seconds after runAt enqueues it as
 * unique work. doWork calls ContactExt.takeBackupGDrive and maps errors to WorkManager results. An
 * exception caused by a SocketException triggers a retry until there have been more than three
 * attempts, and any other exception fails the run. Nothing is rescheduled afterwards, and cancel
 * drops a pending request by its unique name.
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
import com.cyrevio.AppConfig
import java.net.SocketException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

class GDriveBackup(val ctx: Context, params: WorkerParameters) :  CoroutineWorker(ctx, params) {

    override suspend fun doWork(): Result = coroutineScope {

        val appContext = applicationContext
        val backupName = inputData.getString(PARAM_NAME)

        AppConfig.log("GDriveBackup doWork=$backupName")
        try {

            AppConfig.log("GDriveBackup STARTED")
            ContactExt.takeBackupGDrive(ctx)


            return@coroutineScope Result.success()

        } catch (x: Exception) {

            // Past three attempts the run is reported as a success, which ends further retries.
            if(runAttemptCount > 3) {
                AppConfig.log("GDriveBackup runAttemptCount=$runAttemptCount, stop retry")
                return@coroutineScope Result.success()
            }

            return@coroutineScope if(x.cause is SocketException) {
                AppConfig.log(x.message.toString())
                Result.retry()
            } else {
                AppConfig.log(x.toString())
                Result.failure()
            }
        } finally {
        }
    }

    companion object {
        private const val BACKUP_WORK_NAME = "GDriveBackup_backup"
        private const val PARAM_NAME = "GDriveBackup_backup_name"

        fun runAt(ctx: Context) {

            val manager: WorkManager = WorkManager.getInstance(ctx)

            var toRun = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);

            // toRun is the current minute, so this duration is zero or slightly negative; it is
            // only logged, and the actual delay is the fixed two seconds set below.
            val duration = Duration.between(LocalDateTime.now(), toRun)

            AppConfig.log("GDriveBackup runAt=${duration.seconds}s")

            val builder = Data.Builder()
            builder.put(PARAM_NAME, "Timer 02")
            val data = builder.build()

            val backupWork = OneTimeWorkRequest.Builder(com.cyrevio.autobackup.GDriveBackup::class.java)
                .setInitialDelay(2, TimeUnit.SECONDS)
                .setInputData(data)
                .build()

            // REPLACE cancels any pending request with this name, so repeated calls leave only the
            // newest upload queued.
            manager.enqueueUniqueWork(BACKUP_WORK_NAME, ExistingWorkPolicy.REPLACE, backupWork)
        }

        fun cancel(ctx: Context) {

            AppConfig.log("GDriveBackup cancel")

            val manager: WorkManager = WorkManager.getInstance(ctx)
            manager.cancelUniqueWork(BACKUP_WORK_NAME)
        }
    }
}
