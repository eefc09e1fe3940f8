package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.belsavo.iclocker.pojo.LocationAttendee;

/**
 * An attendee of the location this device is attached to (single-device mode). email is the key,
 * so one row is kept per attendee whatever the location.
 */
@Entity(indices = {@Index(value = "email", unique = true)})
public class Attendee {

    @PrimaryKey
    @NonNull
    private String email;
    private String firstName;
    private String lastName;
    private String locationId;
    private String orgId;
    private String approvalStatus;
    private String smileId;
    private String userId;
    private String smileJobId;
    private String phoneCode;
    /**
     * Base64 image shown for the attendee.
     */
    private String userImage;
    private String phone;
    private boolean active;
    private boolean enrolled;
    /**
     * True once userImage holds the attendee's main (enrolled) image rather than a placeholder.
     */
    private boolean mainImage;

    /**
     * Parses the JSON written by toString. Returns null for a null or empty string.
     */
    public static Attendee toAttendee(String json) {
        return new Gson().fromJson(json, Attendee.class);
    }

    /**
     * Copies an attendee from the API into a new row for locationId. mainImage starts false.
     */
    public static Attendee makeLocationAttendeeModel(LocationAttendee locationAttendee, String locationId) {
        Attendee attendee = new Attendee();
        attendee.setEmail(locationAttendee.getEmail());
        attendee.setFirstName(locationAttendee.getFirstName());
        attendee.setLastName(locationAttendee.getLastName());
        attendee.setLocationId(locationId);
        attendee.setOrgId(locationAttendee.getOrgId());
        attendee.setApprovalStatus(locationAttendee.getApprovalStatus());
        attendee.setSmileId(locationAttendee.getSmileId());
        attendee.setUserId(locationAttendee.getUserId());
        attendee.setSmileJobId(locationAttendee.getSmileJobId());
        attendee.setPhoneCode(locationAttendee.getPhoneCode());
        attendee.setUserImage(locationAttendee.getUserImage());
        attendee.setPhone(locationAttendee.getPhone());
        attendee.setActive(locationAttendee.isActive());
        attendee.setEnrolled(locationAttendee.isEnrolled());
        attendee.setMainImage(false);
        return attendee;
    }

    @NonNull
    public String getEmail() {
        return email;
    }

    public void setEmail(@NonNull String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getSmileId() {
        return smileId;
    }

    public void setSmileId(String smileId) {
        this.smileId = smileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    public void setSmileJobId(String smileJobId) {
        this.smileJobId = smileJobId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public boolean isMainImage() {
        return mainImage;
    }

    public void setMainImage(boolean mainImage) {
        this.mainImage = mainImage;
    }

    /**
     * First and last name joined by a space; missing parts are left out, so never null.
     */
    public String getName() {
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        return (first + " " + last).trim();
    }

    /**
     * The phone with its country code in front, e.g. "+234" and "8012345678" give
     * "+2348012345678". Null when there is no phone.
     */
    public String getPhoneNumber() {
        if (phone == null || phone.trim().isEmpty()) {
            return null;
        }
        if (phoneCode == null || phoneCode.trim().isEmpty()) {
            return phone.trim();
        }
        String code = phoneCode.trim();
        if (!code.startsWith("+")) {
            code = "+" + code;
        }
        return code + phone.trim();
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
