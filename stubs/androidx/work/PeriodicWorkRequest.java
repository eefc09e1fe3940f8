/*
 * Stand-in for WorkManager's PeriodicWorkRequest (1.0.0-alpha API): work that runs again after
 * each interval. As the app's callers note, an interval below 15 minutes is raised to 15 minutes.
 */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {

    static final long MIN_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);

    final long intervalMillis;

    private PeriodicWorkRequest(Builder builder) {
        super(builder);
        intervalMillis = Math.max(MIN_INTERVAL_MILLIS, builder.intervalMillis);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest> {

        private final long intervalMillis;

        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            super(workerClass);
            intervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        }

        @Override
        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
