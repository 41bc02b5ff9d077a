package com.example.clone;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** The clone's job service (its manifest's ".SyncService"), as the clone's own code would be. */
public class SyncService extends JobService {
    public static JobParameters started;

    @Override
    public boolean onStartJob(JobParameters params) {
        started = params;
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
