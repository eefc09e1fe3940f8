/*
 * Stand-in for Firebase JobDispatcher's JobService. GooglePlayDriver creates the service in this
 * process and calls onStartJob on the main thread; jobFinished(job, true) runs the job again after
 * its retry delay, with the same extras.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        GooglePlayDriver.post(() -> GooglePlayDriver.finish((Job) job, needsReschedule));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void start(Context context) {
        attachBaseContext(context);
        onCreate();
    }
}
