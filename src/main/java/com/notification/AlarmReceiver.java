/*
 * Receives both the boot broadcast and the daily alarms that NotificationScheduler points at this
 * class. After boot it re-registers one reminder time read from string resources; every other
 * broadcast starts the notification work, through a JobScheduler job on API 26 and above or a
 * started AlarmService below that.
 */
package com.notification;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.cyrevio.LocaleManager;
import com.cyrevio.R;
import com.cyravan.NotificationTimeInfo;
import com.simplymadeapps.quickperiodicjobscheduler.QuickPeriodicJobScheduler;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    String TAG = "AlarmReceiver";
    QuickPeriodicJobScheduler jobScheduler;
    LocaleManager localeManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "display notification");

        // Only an intent whose action is BOOT_COMPLETED, compared ignoring case, takes this
        // branch; the alarm intents built in NotificationScheduler carry no action and fall
        // through to the else branch.
        if (intent.getAction() != null && context != null
                && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
            Log.d(TAG, "onReceive: BOOT_COMPLETED");

            Calendar calendar = Calendar.getInstance();

            localeManager = new LocaleManager();
            int CURRENT_HOUR = calendar.get(Calendar.HOUR_OF_DAY);

            ArrayList<NotificationTimeInfo> notificationTimeInfos = new ArrayList<>();
            // Before 11:00 the first resource time is used, otherwise the _1 set; a reboot at
            // 09:40 picks default_notification_hour, min and sec. Each resource must parse as an
            // int.
            if (CURRENT_HOUR < 11){
                notificationTimeInfos.add(new NotificationTimeInfo(Integer.parseInt(context.getResources().getString(R.string.default_notification_hour)), Integer.parseInt(context.getResources().getString(R.string.default_notification_min)), Integer.parseInt(context.getResources().getString(R.string.default_notification_sec))));
            }else {
                notificationTimeInfos.add(new NotificationTimeInfo(Integer.parseInt(context.getResources().getString(R.string.default_notification_hour_1)), Integer.parseInt(context.getResources().getString(R.string.default_notification_min_1)), Integer.parseInt(context.getResources().getString(R.string.default_notification_sec_1))));
            }

            // Passing this class makes the alarms come back to this receiver; a selected value of
            // 0 or less cancels instead.
            NotificationScheduler.setReminder(context, AlarmReceiver.class, localeManager.getSelectedNotification(context), notificationTimeInfos);

        } else {

            Intent serviceIntent = new Intent(context, AlarmService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                // Job id 106 here is the id stopJobService needs to cancel this work.
                scheduleJob(context, 106);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Runs AlarmServiceWithJob with any network connection and keeps the job across reboots;
     * scheduling an id that is already pending replaces that job.
     */
    public static void scheduleJob(Context context, int jobId) {
        ComponentName serviceComponent = new ComponentName(context, AlarmServiceWithJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceComponent);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPersisted(true);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }


    /**
     * Cancels the job with the given id; does nothing below Lollipop.
     */
    public static void stopJobService(Context context, int serviceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(serviceId);
        }
    }

}
