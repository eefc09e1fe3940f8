/*
 * Mutable request body carrying a user id, an image string and the two enrollment identifiers.
 * Each value is set separately through its setter before sending.
 */
package com.belsavo.iclocker.rest.request;

public class UserEnrollmentRequest {
    private String userId;
    private String verifiableImg;
    private String smileId;
    private String smileJobId;

    /**
     * Creates an instance with all four fields null; any value not set afterwards stays null in
     * the request.
     */
    public UserEnrollmentRequest() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVerifiableImg() {
        return verifiableImg;
    }

    public void setVerifiableImg(String verifiableImg) {
        this.verifiableImg = verifiableImg;
    }

    public String getSmileId() {
        return smileId;
    }

    public void setSmileId(String smileId) {
        this.smileId = smileId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public void setSmileJobId(String smileJobId) {
        this.smileJobId = smileJobId;
    }
}
