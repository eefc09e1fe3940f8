package com.belsavo.iclocker.rest;

import com.belsavo.iclocker.database.model.OrganizationLocation;

/**
 * A location as the API sends it. toOrganizationLocation turns it into the stored entity.
 */
public class LocationResponse {

    private String locId;
    private String name;
    private String address;
    private String orgName;
    private String orgId;
    private double longitude;
    private double latitude;
    private String locationType;
    private String countryId;
    private String stateId;
    private String countryName;
    private String stateName;
    /**
     * Resumption time in epoch milliseconds.
     */
    private long resumption;
    private int gracePeriodInMinutes;
    private boolean active;
    private String resumptionTimezoneId;
    private int radiusThreshold;
    /**
     * Clock-out time in epoch milliseconds; 0 when the location has none.
     */
    private long clockOutTime;

    public String getLocId() {
        return locId;
    }

    public String getName() {
        return name;
    }

    /**
     * Fills every column except userId, which the caller sets. The int id column is not
     * read anywhere and stays 0.
     */
    public OrganizationLocation toOrganizationLocation() {
        OrganizationLocation location = new OrganizationLocation();
        location.locationId = locId;
        location.name = name;
        location.address = address;
        location.orgName = orgName;
        location.organizationId = orgId;
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setLocationType(locationType);
        location.setCountryId(countryId);
        location.setStateId(stateId);
        location.setCountryName(countryName);
        location.setStateName(stateName);
        location.setResumption(resumption);
        location.setGracePeriodInMinutes(gracePeriodInMinutes);
        location.setActive(active);
        location.setResumptionTimezoneId(resumptionTimezoneId);
        location.setRadiusThreshold(radiusThreshold);
        location.setClockOutTime(clockOutTime);
        return location;
    }
}
