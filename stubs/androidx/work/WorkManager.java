/*
 * Stand-in for WorkManager (1.0.0-alpha API, android.arch.work), which no registry serves in a
 * fitting version. It really runs the work in this process: each run creates the worker from its
 * class (see Worker.create) and calls doWork() on a background thread with the request's input.
 * Periodic work runs again after its interval, other work 30 s after its worker answers RETRY.
 * Work is kept in memory only (none survives the process), and constraints are treated as met.
 */
package androidx.work;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class WorkManager {

    private static final String TAG = "WorkManager";
    /** A worker that answers RETRY runs again after this wait. */
    private static final long RETRY_BACKOFF_SECONDS = 30;
    private static WorkManager instance;

    private final Context context;
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4, runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final List<Work> works = new ArrayList<>();
    private final Map<String, Work> uniqueWorks = new HashMap<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** Throws if WorkManager was already initialized for this application. */
    public static synchronized void initialize(Context context, Configuration configuration) {
        Context application = context.getApplicationContext();
        if (instance != null && instance.context == application) {
            throw new IllegalStateException("WorkManager is already initialized");
        }
        if (instance != null) {
            instance.executor.shutdownNow();
        }
        instance = new WorkManager(application);
    }

    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("WorkManager is not initialized");
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        start(new Work(request));
    }

    /** KEEP: unfinished work under this name stays, and the new request is dropped. */
    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy,
                                          PeriodicWorkRequest request) {
        Work work = new Work(request);
        synchronized (this) {
            Work existing = uniqueWorks.get(uniqueWorkName);
            if (existing != null && works.contains(existing)) {
                return;
            }
            uniqueWorks.put(uniqueWorkName, work);
        }
        start(work);
    }

    /** Drops queued work with this tag; running workers with it get onStopped(true). */
    public void cancelAllWorkByTag(String tag) {
        List<Worker> running = new ArrayList<>();
        synchronized (this) {
            for (Work work : new ArrayList<>(works)) {
                if (work.request.tags.contains(tag)) {
                    works.remove(work);
                    work.future.cancel(false);
                    if (work.worker != null) {
                        running.add(work.worker);
                    }
                }
            }
        }
        for (Worker worker : running) {
            worker.onStopped(true);
        }
    }

    private synchronized void start(Work work) {
        works.add(work);
        if (work.request instanceof PeriodicWorkRequest) {
            long interval = ((PeriodicWorkRequest) work.request).intervalMillis;
            work.future = executor.scheduleAtFixedRate(work, 0, interval, TimeUnit.MILLISECONDS);
        } else {
            work.future = executor.submit(work);
        }
    }

    private final class Work implements Runnable {

        final WorkRequest request;
        Future<?> future;
        Worker worker;

        Work(WorkRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Worker running;
            synchronized (WorkManager.this) {
                if (!works.contains(this)) {
                    return;
                }
                try {
                    worker = Worker.create(request.workerClass, context, new WorkerParameters(request.inputData));
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "Could not create " + request.workerClass.getName(), e);
                    works.remove(this);
                    future.cancel(false);
                    return;
                }
                running = worker;
            }
            Worker.Result result = null;
            try {
                result = running.doWork();
            } catch (Throwable e) {
                Log.e(TAG, "Worker " + request.workerClass.getName() + " failed", e);
            }
            synchronized (WorkManager.this) {
                worker = null;
                if (result == Worker.Result.RETRY && works.contains(this)
                        && !(request instanceof PeriodicWorkRequest)) {
                    future = executor.schedule(this, RETRY_BACKOFF_SECONDS, TimeUnit.SECONDS);
                } else if (!(request instanceof PeriodicWorkRequest)) {
                    works.remove(this);
                }
            }
        }
    }
}
