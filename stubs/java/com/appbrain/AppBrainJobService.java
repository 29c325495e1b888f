// Stand-in for the outside AppBrain SDK: its job service component; it has no work here.
package com.appbrain;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class AppBrainJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
