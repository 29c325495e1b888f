package ads.ui;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.cache.AppContext;
import app.cache.Log2;
import app.cache.PlayStoreInfo;
import com.appbrain.AppBrainJobService;
import com.appbrain.AppBrainService;

public final class AlarmJobScheduler {
    /**
     * Returns null on success or the exception that stopped scheduling; it never throws, so
     * callers can retry with other arguments.
     */
    @TargetApi(21)
    public static Exception scheduleJob(JobScheduler scheduler, long delayMillis, boolean persisted) {
        Exception e;
        Context context = AppContext.getContext();
        JobInfo.Builder builder;
        try {
            // Every attempt reuses the same job id.
            builder = new JobInfo.Builder(1205629301, new ComponentName(context, AppBrainJobService.class));
            builder.setPersisted(persisted);
            builder.setMinimumLatency(delayMillis);
        } catch (Exception ex) {
            e = ex;
            e.getMessage();
            return e;
        }
        try {
            // Example: a 10000 ms delay gives a 12000 ms override deadline, and a 0 ms delay gives
            // 1000 ms.
            double delay = delayMillis;
            Double.isNaN(delay);
            // the deadline allows the job to run 10% plus one second late
            builder.setOverrideDeadline((long) (delay * 1.1d + 1000.0d));
            int schedule = scheduler.schedule(builder.build());
            // JobScheduler returns 1 (RESULT_SUCCESS) only on success; any other result becomes an
            // exception so the caller sees a failure.
            if (schedule != 1) {
                throw new IllegalStateException("JobScheduler failed: " + schedule);
            }
            return null;
        } catch (Exception ex) {
            e = ex;
            e.getMessage();
        }
        return e;
    }

    /**
     * Try to schedule the task using a job scheduler or the alarm manager (depending on Android version
     * and settings), after the given amount of milliseconds have elapsed.
     */
    public static void scheduleTask(long delayMillis) {
        // Same rule as JobScheduleTask: alarms before API 24 or when "forcealm" is 1, jobs
        // otherwise.
        boolean shouldUseAlarmManager = true;
        if (Build.VERSION.SDK_INT >= 24) {
            if (SettingsStore.getInt("forcealm", 0) != 1) {
                shouldUseAlarmManager = false;
            }
        }
        if (shouldUseAlarmManager) {
            scheduleAlarm(delayMillis);
        } else {
            rescheduleJob(delayMillis);
        }
    }

    /**
     * Try to schedule the task using the alarm manager after the given interval.
     * A negative interval only cancels the pending alarm.
     *
     * @param timeInMillis the time interval before running the task
     */
    public static void scheduleAlarm(long timeInMillis) {
        Context context = AppContext.getContext();
        PendingIntent service = PendingIntent.getService(context, 0, new Intent(context, AppBrainService.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending alarm for this PendingIntent, and a negative
        // time stops after the cancel.
        alarmManager.cancel(service);
        if (timeInMillis >= 0) {
            // ELAPSED_REALTIME does not wake the device, so the task can run later than the delay
            // if the device sleeps.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + timeInMillis, service);
        }
    }

    /**
     * Try to schedule the task using a job scheduler.
     * A negative interval only cancels the pending jobs.
     *
     * @param timeInMillis the time interval before running the task
     */
    @TargetApi(21)
    public static void rescheduleJob(long timeInMillis) {
        Context context = AppContext.getContext();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        // Every pending job for AppBrainJobService is cancelled, whatever its id, before a new one
        // is scheduled.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (TextUtils.equals(jobInfo.getService().getClassName(), AppBrainJobService.class.getName())) {
                jobScheduler.cancel(jobInfo.getId());
            }
        }

        if (timeInMillis < 0) {
            return;
        }

        // A persisted job needs RECEIVE_BOOT_COMPLETED, so persistence is requested only when that
        // permission is granted.
        boolean myPermissionGranted = false;
        if (PlayStoreInfo.getPackageManager2().checkPermission("android.permission.RECEIVE_BOOT_COMPLETED", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            myPermissionGranted = true;
        }
        Exception e = scheduleJob(jobScheduler, timeInMillis, myPermissionGranted);
        if (e == null) {
            return;
        }
        // If the persisted attempt failed, try once more without persistence.
        if (myPermissionGranted) {
            e = scheduleJob(jobScheduler, timeInMillis, false);
            if (e == null) {
                return;
            }
        }

        long fallbackInterval = 604800000L;
        // retry with a bounded interval
        if (timeInMillis == 0 || timeInMillis > 604800000L) {
            if (timeInMillis == 0) {
                fallbackInterval = 1;
            }
            e = scheduleJob(jobScheduler, fallbackInterval, myPermissionGranted);
            if (e == null) {
                Log2.logVerbose("Scheduling job succeeded, but interval had to be changed to ".concat(String
                        .valueOf(fallbackInterval)));
                return;
            }
            if (myPermissionGranted) {
                e = scheduleJob(jobScheduler, fallbackInterval, false);
                if (e == null) {
                    Log2.logVerbose("Scheduling job succeeded, but interval had to be changed to " +
                            "".concat(String.valueOf(fallbackInterval)));
                    return;
                }
            }
        }
        // Reached only when every attempt failed; e holds the last exception.
        Log2.logVerbose("scheduleJob", e);
    }
}
