/*
 * Prints the current time as seen from the Africa/Nairobi zone next to the default zone, so raw
 * instants, formatted strings and MainFragmentUtil's resumption and clock-in strings can be
 * compared by eye from a plain main.
 */
package com.belsavo.iclocker.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtilTest {

    public static void main(String args[]) {

        TimeZone timeZone = TimeZone.getTimeZone("Africa/Nairobi");
        // No zone is set on this formatter, so it formats in the default zone rather than the
        // calendar's Nairobi zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM, dd yyyy HH:mm");
        Calendar calendar = Calendar.getInstance(timeZone);

        System.out.println("time->" + calendar.getTime());
        System.out.println("time->" + calendar.getTimeZone());
        // getTimeInMillis is an instant that does not depend on the zone, so it and
        // currentTimeMillis differ only by the time elapsed between the two calls.
        System.out.println("time long->" + calendar.getTimeInMillis());
        System.out.println("time long->" + System.currentTimeMillis());
        System.out.println("time string->" + sdf.format(calendar.getTime()));
        System.out.println("time string0->" + MainFragmentUtil.getResumptionTimeString(calendar, System.currentTimeMillis()));
        System.out.println("time string1->" + MainFragmentUtil.getClockInTimeString(calendar));
        System.out.println("time string2->" + TimeZone.getDefault().getDisplayName());
        System.out.println("time string3->" + TimeZone.getDefault().getID());

    }
}
