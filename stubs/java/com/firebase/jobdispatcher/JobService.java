// Stand-in for firebase-jobdispatcher (com.firebase:firebase-jobdispatcher), which no registry here
// serves; only what the project's callers use: a Service whose jobs are started and stopped by the
// dispatcher through onStartJob and onStopJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /**
     * Starts the job; returns whether work is still running after this returns.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Stops the job early; returns whether it should be retried.
     */
    public abstract boolean onStopJob(JobParameters job);

    /**
     * Returns null here, so nothing can bind; the library's JobService returns the binder its
     * dispatcher uses to start and stop jobs.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
