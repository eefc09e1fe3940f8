/*
 * Stand-in for Firebase Crash Reporting, which no registry serves here. Reports go to Timber.
 */
package com.google.firebase.crash;

import timber.log.Timber;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Timber.tag("FirebaseCrash").e(throwable);
    }
}
