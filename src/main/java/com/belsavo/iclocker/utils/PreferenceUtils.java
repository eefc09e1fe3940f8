package com.belsavo.iclocker.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * A class that provides easy access to the default {@link android.content.SharedPreferences} object
 * using static methods.
 */
public class PreferenceUtils {

    public static final String NOTIFICATION_RINGTONE_KEY = "notifications_ringtone";
    public static final String NOTIFICATION_VIBRATE_KEY = "notifications_vibrate";
    public static final String NOTIFICATION_TIME_KEY = "notification_time";
    public static final String NOTIFY_NEW_NOTIFICATION = "notifications_new_message";


    /**
     * Returns the ringtone sound that is saved to the settings, or an empty string if none is set
     */
    public static String getNotificationRingtone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATION_RINGTONE_KEY, "");
    }

    /**
     * Returns the time at which the notification is to be fired
     * **/

    public static int getNotificationTime(Context context) {
        // The value is stored as a string and defaults to "5". A non-numeric value throws
        // NumberFormatException.
        int fetchedTime = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(NOTIFICATION_TIME_KEY, "5"));
        return fetchedTime;
    }

    /**
     * Returns a true if the use opted to let the device vibrate at notification time or false if not
     * **/

    public static boolean canVibrate(Context context) {
        // Defaults to vibrating when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFICATION_VIBRATE_KEY, true);
    }

    /**
     * Returns true if notifications have been turned on
     * **/
    public static boolean notify(Context context) {
        // Defaults to on when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(NOTIFY_NEW_NOTIFICATION, true);
    }

    /*****
     * Returns true if notifications are turned on else false is being returned
     * ****/
    public static boolean canNotify(Context context) {
        // A negative time, such as "-1", disables notifications even when the switch is on.
        return getNotificationTime(context) >= 0 && notify(context);
    }
}
