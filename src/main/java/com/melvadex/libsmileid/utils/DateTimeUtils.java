package com.melvadex.libsmileid.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtils {

    /**
     * The current time in ISO-8601 form with milliseconds, e.g. 2019-03-01T09:15:02.123+0100.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }
}
