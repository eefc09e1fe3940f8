/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver. Google Play services is not used: jobs
 * run in this process, on the main thread. A job replaces a pending or running one with the same
 * tag when set to replace it (the running one gets onStopJob).
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver implements Driver {

    /** By tag: jobs started or waiting to run. Touched on the main thread only. */
    private static final Map<String, Job> JOBS = new HashMap<>();
    private static Handler handler;

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public int schedule(Job job) {
        job.context = context;
        post(() -> {
            Job current = JOBS.get(job.tag);
            if (current != null) {
                if (!job.replaceCurrent) {
                    return;
                }
                handler.removeCallbacksAndMessages(current);
                if (current.running != null) {
                    current.running.onStopJob(current);
                }
            }
            JOBS.put(job.tag, job);
            start(job);
        });
        return 0;
    }

    static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    private static void start(Job job) {
        try {
            job.running = job.service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("GooglePlayDriver", "Could not create " + job.service.getName(), e);
            JOBS.remove(job.tag);
            return;
        }
        job.running.start(job.context);
        if (!job.running.onStartJob(job)) {
            finish(job, false);
        }
    }

    /** Runs the job again after its retry delay if asked to, unless a newer one replaced it. */
    static void finish(Job job, boolean needsReschedule) {
        job.running = null;
        Job current = JOBS.get(job.tag);
        if (current != null && current != job) {
            return;
        }
        if (!needsReschedule) {
            JOBS.remove(job.tag);
            return;
        }
        JOBS.put(job.tag, job);
        long delay = job.retryStrategy.delayMillis(job.attempt++);
        handler.postAtTime(() -> start(job), job, SystemClock.uptimeMillis() + delay);
    }
}
