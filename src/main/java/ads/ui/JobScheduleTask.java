/*
 * Makes sure the background task is scheduled. On API 24+ it uses JobScheduler unless the
 * "forcealm" setting is 1; otherwise it uses the alarm manager.
 */
package ads.ui;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Build;
import android.text.TextUtils;

import app.cache.AppContext;
import com.appbrain.AppBrainJobService;

public final class JobScheduleTask implements Runnable {
    @Override
    public final void run() {
        boolean useAlarmManager;
        if (Build.VERSION.SDK_INT >= 24) {
            if (SettingsStore.getInt("forcealm", 0) != 1) {
                useAlarmManager = false;
            } else {
                useAlarmManager = true;
            }
        } else {
            useAlarmManager = true;
        }

        if (!useAlarmManager) {
            JobScheduler jobScheduler = (JobScheduler) AppContext.getContext().getSystemService("jobscheduler");
            boolean scheduledWithJob = false;
            // Scans the pending jobs for one targeting AppBrainJobService; if one exists, the
            // existing schedule is kept.
            for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
                if (TextUtils.equals(jobInfo.getService().getClassName(), AppBrainJobService.class.getName())) {
                    scheduledWithJob = true;
                    break;
                }
            }
            if (!scheduledWithJob) {
                // A zero delay cancels matching jobs and schedules one to run at once; if the
                // scheduler rejects 0, it retries with 1 ms.
                AlarmJobScheduler.rescheduleJob(0L);
            }
        } else {
            // Unlike the job path, this always replaces any pending alarm with one due
            // immediately.
            AlarmJobScheduler.scheduleAlarm(0L);
        }
    }
}
