package com.belsavo.iclocker.rest;

import java.util.ArrayList;
import java.util.List;

/**
 * One organization in OrgsAndLocationResponse, with its locations.
 */
public class OrganizationResponse {

    private String orgId;
    private String orgCode;
    private String logo;
    private String name;
    private List<LocationResponse> locations;

    public String getOrgId() {
        return orgId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null: a missing list reads as empty, since Kotlin callers iterate it directly.
     */
    public List<LocationResponse> getLocations() {
        if (locations == null) {
            locations = new ArrayList<>();
        }
        return locations;
    }
}
