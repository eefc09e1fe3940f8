/*
 * Stand-in for Firebase JobDispatcher's Job: a JobService to run, with its tag and extras.
 * Recurring jobs are not rebuilt (the app schedules one-off jobs only).
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Bundle;

public final class Job implements JobParameters {

    final Class<? extends JobService> service;
    final String tag;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    private final Bundle extras;
    Context context;
    JobService running;
    int attempt;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        replaceCurrent = builder.replaceCurrent;
        retryStrategy = builder.retryStrategy;
        extras = builder.extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The flag is ignored here; the library makes the job recurring when it is true.
         */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** Constraints are treated as met. */
        public Builder setConstraints(int... constraints) {
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Builds without checks, where the library throws if the tag or service is missing.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
