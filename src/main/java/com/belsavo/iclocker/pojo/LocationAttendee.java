/*
 * A plain holder with only a no-argument constructor and getters. With no setters, its private
 * fields can only be filled reflectively, so renaming a field changes which input value lands in
 * it. Strings left unfilled read as null.
 */
package com.belsavo.iclocker.pojo;

/**
 * An attendee of a location as the API sends it. Attendee.makeLocationAttendeeModel turns it
 * into the stored entity; the location id comes from the caller.
 */
public class LocationAttendee {

    private String email;
    private String firstName;
    private String lastName;
    private String orgId;
    private String approvalStatus;
    private String smileId;
    private String userId;
    private String smileJobId;
    private String phoneCode;
    private String userImage;
    private String phone;
    /**
     * These primitive flags cannot be null, so an absent value reads as false. It cannot be told
     * apart from an explicit false.
     */
    private boolean active;
    private boolean enrolled;

    /**
     * This constructor stays explicit so reflective creation always finds one that takes no
     * arguments.
     */
    public LocationAttendee() {
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getSmileId() {
        return smileId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEnrolled() {
        return enrolled;
    }
}
