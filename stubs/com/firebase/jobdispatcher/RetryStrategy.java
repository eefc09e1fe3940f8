/*
 * Stand-in for Firebase JobDispatcher's RetryStrategy: the delay before a job that asked to be
 * rescheduled runs again, doubling from 30 seconds up to an hour.
 */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    private final long initialSeconds;
    private final long maximumSeconds;

    private RetryStrategy(long initialSeconds, long maximumSeconds) {
        this.initialSeconds = initialSeconds;
        this.maximumSeconds = maximumSeconds;
    }

    long delayMillis(int attempt) {
        return 1000 * Math.min(maximumSeconds, initialSeconds << Math.min(attempt, 20));
    }
}
