/*
 * JobService started by AlarmReceiver: each run posts the reminder notification only while the app
 * is in the background, then finishes at once without asking for a reschedule.
 */
package com.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import androidx.annotation.RequiresApi;

import com.cyrevio.AppController;
import com.cyrevio.R;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AlarmServiceWithJob extends JobService {
    NotificationScheduler notificationHelper;
    boolean isWorking = false;
    boolean jobCancelled = false;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        isWorking = true;
        if (jobCancelled) {
            isWorking = false;
        }
        if (AppController.isAppIsInBackground(getBaseContext())) {
            String content = getBaseContext().getString(R.string.notification_text);
            NotificationScheduler.showNotification(getBaseContext(), content);
        }
        // The work is synchronous, so the job is finished here and onStartJob returns false to
        // tell the system nothing is still running.
        jobFinished(jobParameters, false);
        isWorking = false;
        return isWorking;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        jobCancelled = true;
        // A reschedule is requested only if the job is still flagged as working when it is
        // stopped.
        boolean needsReschedule = isWorking;
        jobFinished(jobParameters, needsReschedule);
        return needsReschedule;
    }
}
