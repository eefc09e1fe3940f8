/*
 * Mutable record of one clock-in event: a timestamp in epoch milliseconds, a log type and a
 * location id. Its two checks let callers test whether the record is a clock-in from today and
 * whether it belongs to a given location.
 */
package com.belsavo.iclocker.pojo;

import android.text.format.DateUtils;

import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SuccessfulClockIn {

    private long clockInTime;
    private String logType;
    private String locationId;

    public long getClockInTime() {
        return clockInTime;
    }

    public void setClockInTime(long clockInTime) {
        this.clockInTime = clockInTime;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * True only when the log type equals the clock-in action name and the date matches today by
     * either test: equal strings from the shared Utilities date format, or DateUtils.isToday. For
     * example, a clock-in stamped this morning with the clock-in log type returns true, and the
     * same stamp with any other log type returns false. A null logType throws a
     * NullPointerException.
     */
    public boolean isToday() {
        Date currentDate = new Date();
        Date clockInDate = new Date(clockInTime);
        SimpleDateFormat df = Utilities.DATE_FORMAT;
        String currentDateString = df.format(currentDate);
        String clockInDateString = df.format(clockInDate);
        return (currentDateString.equals(clockInDateString) ||
                DateUtils.isToday(clockInTime)) &&
                logType.equals(ActionType.CLOCK_IN.getName());
    }

    /**
     * Calls equals on the stored id, so a null locationId throws, while a null argument only gives
     * false.
     */
    public boolean isThisLocation(String currentLocationId) {
        return locationId.equals(currentLocationId);
    }
}
