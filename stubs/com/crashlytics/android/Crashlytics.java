/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android), which no registry serves here.
 * Crash reporting is not rebuilt: reports and log lines go to Timber.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;
import timber.log.Timber;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        Timber.tag("Crashlytics").e(throwable);
    }

    public static void log(String message) {
        Timber.tag("Crashlytics").d(message);
    }
}
