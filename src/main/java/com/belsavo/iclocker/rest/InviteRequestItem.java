package com.belsavo.iclocker.rest;

/**
 * One request to join an organization, as listed in InviteResponse.
 */
public class InviteRequestItem {

    /**
     * Epoch milliseconds. 0 when absent.
     */
    private long created;
    private String orgName;
    /**
     * "PENDING" or "APPROVED", in any case.
     */
    private String status;
    /**
     * Base64 image, or null when the organization has no logo.
     */
    private String orgLogo;

    public long getCreated() {
        return created;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getStatus() {
        return status;
    }

    public String getOrgLogo() {
        return orgLogo;
    }
}
