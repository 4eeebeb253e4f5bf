/*
 * Schedules a one-off backup through WorkManager and runs it in a coroutine worker. runAt enqueues
 * one unique request under a fixed name with a two-second delay, and cancel removes it by that
 * same name. When WorkManager starts the worker, doWork calls ContactExt.takeBackup and turns any
 * exception into success, retry or failure.
 */
package com.cyrevio.autobackup

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.lansato.ContactExt
import com.cyrevio.AppConfig
import java.net.SocketException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.coroutineScope
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit

class ManualBackup(val ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    companion object {
        private const val BACKUP_WORK_NAME = "manual_backup"
        private const val PARAM_NAME = "manual_backup_name"

        fun runAt(ctx: Context) {
            val workManager = WorkManager.getInstance(ctx)

            // Truncate to the start of the current minute
            val dtRun = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES)
            // The later now() is measured back to the start of its minute, so the logged seconds
            // are zero or negative, roughly -42 at 10:15:42; this value only goes to the log and
            // does not set the delay.
            val interval = Duration.between(LocalDateTime.now(), dtRun)
            AppConfig.log("Manual Backup runAt=${interval.seconds}s")

            val data = workDataOf(PARAM_NAME to "Timer 02")

            val request = OneTimeWorkRequestBuilder<ManualBackup>()
                .setInitialDelay(2, TimeUnit.SECONDS)
                .setInputData(data)
                .build()

            // REPLACE cancels any pending or running work with this name, so repeated calls leave
            // only the newest request.
            workManager.enqueueUniqueWork(
                BACKUP_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
        }

        fun cancel(ctx: Context) {
            AppConfig.log("Manual Backup cancel")

            val workManager = WorkManager.getInstance(ctx)
            // Only work enqueued under the shared unique name is affected.
            workManager.cancelUniqueWork(BACKUP_WORK_NAME)
        }
    }

    override suspend fun doWork(): Result = coroutineScope {
        AppConfig.log("Manual Backup doWork=${inputData.getString(PARAM_NAME)}")

        try {
            AppConfig.log("Manual Backup STARTED")
            ContactExt.takeBackup(ctx)
            Result.success()

        } catch (e: Exception) {
            when {
                // This is checked before the exception type, and runAttemptCount starts at 0. From
                // the fifth attempt on, any exception therefore ends as success and stops retries.
                runAttemptCount > 3 -> {
                    AppConfig.log("Manual Backup runAttemptCount=${runAttemptCount}, stop retry")
                    Result.success()
                }
                // Only a SocketException set as the cause leads to a retry. A SocketException
                // thrown directly falls through to failure.
                e.cause is SocketException -> {
                    AppConfig.log(e.message.toString())
                    Result.retry()
                }
                else -> {
                    AppConfig.log("$e")
                    Result.failure()
                }
            }
        }
    }

}
