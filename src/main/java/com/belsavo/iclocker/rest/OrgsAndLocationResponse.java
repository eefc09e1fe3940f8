/*
 * Response subtype listing organizations, each with its locations, plus a flag for whether the
 * user has a company.
 */
package com.belsavo.iclocker.rest;

import com.google.gson.annotations.SerializedName;
import com.belsavo.iclocker.rest.response.Response;

import java.util.List;

public class OrgsAndLocationResponse extends Response {

    /**
     * Read from the JSON key hasCompany and exposed through hasCompany(); there is no setter.
     */
    @SerializedName("hasCompany")
    private boolean userHasCompany;

    /**
     * The organizations arrive under the JSON key data, which is this field's name.
     */
    private List<OrganizationResponse> data;

    public List<OrganizationResponse> getOrganizations() {
        return data;
    }

    public void setOrganizations(List<OrganizationResponse> organizations) {
        this.data = organizations;
    }

    public boolean hasCompany() {
        return userHasCompany;
    }
}
