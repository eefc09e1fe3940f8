package com.melvadex.libsmileid.utils;

import java.util.concurrent.TimeUnit;

/**
 * A stopwatch: time() is the time since start() or the last reset().
 */
public class TimeWatch {

    private long startNanos;

    private TimeWatch() {
        reset();
    }

    public static TimeWatch start() {
        return new TimeWatch();
    }

    public TimeWatch reset() {
        startNanos = System.nanoTime();
        return this;
    }

    public long time(TimeUnit unit) {
        return unit.convert(System.nanoTime() - startNanos, TimeUnit.NANOSECONDS);
    }
}
