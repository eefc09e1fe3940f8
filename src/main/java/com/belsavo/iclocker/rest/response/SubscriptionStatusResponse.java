package com.belsavo.iclocker.rest.response;

public class SubscriptionStatusResponse extends Response {

    /**
     * Whether the organization's subscription is active. False when absent.
     */
    private boolean active;

    public boolean isActive() {
        return active;
    }
}
