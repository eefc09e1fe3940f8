/*
 * Wraps android.util.Log so each call gets a shared name prefix on its tag and is skipped entirely
 * while the static isDebugMode flag is false.
 */
package com.melvadex.libsmileid.utils;

import android.util.Log;

public final class SIDLog {

    // To prevent logging from the library.
    public static boolean isDebugMode = true;
    private static final String TAG = "MelvaDex: ";

    public static void i(String tag, String message) {
        // Appending the message to an empty string turns a null message into the text null.
        if (isDebugMode)
            Log.i(TAG + tag, "" + message);
    }

    public static void e(String tag, String message) {
        if (isDebugMode)
            Log.e(TAG + tag, "" + message);
    }

    public static void d(String tag, String message) {
        if (isDebugMode)
            Log.d(TAG + tag, "" + message);
    }

    public static void w(String tag, String message) {
        if (isDebugMode)
            Log.w(TAG + tag, "" + message);
    }
}
