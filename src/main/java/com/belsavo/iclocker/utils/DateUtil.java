package com.belsavo.iclocker.utils;

import android.text.format.DateUtils;

public class DateUtil {

    /**
     * A relative phrase such as "5 minutes ago" for a time given in epoch seconds.
     */
    public static String getTimeAgo(long timeSeconds) {
        return DateUtils.getRelativeTimeSpanString(timeSeconds * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
