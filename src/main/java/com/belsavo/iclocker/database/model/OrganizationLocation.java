package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A location of an organization, keyed by locationId. OrganizationLocationDao_Impl uses the public
 * fields directly and the accessors for the rest.
 *
 * resumption and clockOutTime are timestamps of which only the hour and minute matter. As in
 * NotificationUtils and MainFragmentUtil, those are read in the device's default zone and applied
 * as wall-clock time in the zone named by resumptionTimezoneId.
 */
@Entity
public class OrganizationLocation {

    public int id;

    @PrimaryKey
    @NonNull
    public String locationId;
    public String address;
    public String name;
    public String orgName;
    public String organizationId;

    private double longitude;
    private double latitude;
    private String locationType;
    private String countryId;
    private String stateId;
    private long resumption;
    private int gracePeriodInMinutes;

    public String userId;

    private boolean active;
    private String countryName;
    private String stateName;
    private String resumptionTimezoneId;
    private int radiusThreshold;
    private long clockOutTime;

    @NonNull
    public String getLocationId() {
        return locationId;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * "COUNTRY" or "STATE" when the location is a whole country or state rather than a point.
     */
    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public long getResumption() {
        return resumption;
    }

    public void setResumption(long resumption) {
        this.resumption = resumption;
    }

    public int getGracePeriodInMinutes() {
        return gracePeriodInMinutes;
    }

    public void setGracePeriodInMinutes(int gracePeriodInMinutes) {
        this.gracePeriodInMinutes = gracePeriodInMinutes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getResumptionTimezoneId() {
        return resumptionTimezoneId;
    }

    public void setResumptionTimezoneId(String resumptionTimezoneId) {
        this.resumptionTimezoneId = resumptionTimezoneId;
    }

    public int getRadiusThreshold() {
        return radiusThreshold;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public long getClockOutTime() {
        return clockOutTime;
    }

    public void setClockOutTime(long clockOutTime) {
        this.clockOutTime = clockOutTime;
    }

    /**
     * A stored value of 0 (or less) means the location has no clock-out time.
     */
    public boolean hasClockOutTime() {
        return clockOutTime > 0;
    }

    /**
     * True once the current time in the location's zone has reached today's clock-out time. A
     * location without a clock-out time is never past it.
     */
    public boolean isPastClockOutTime() {
        if (!hasClockOutTime()) {
            return false;
        }
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(clockOutTime));
        String[] parts = hourMinute.split(":");

        TimeZone timeZone = TextUtils.isEmpty(resumptionTimezoneId)
                ? TimeZone.getDefault() : TimeZone.getTimeZone(resumptionTimezoneId);
        Calendar closing = Calendar.getInstance(timeZone);
        closing.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        closing.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        closing.set(Calendar.SECOND, 0);
        closing.set(Calendar.MILLISECOND, 0);

        return System.currentTimeMillis() >= closing.getTimeInMillis();
    }

    /**
     * Both coordinates are within range and not the unset 0,0 pair.
     */
    public boolean hasValidCoordinates() {
        boolean inRange = latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
        return inRange && !(latitude == 0 && longitude == 0);
    }
}
