package com.belsavo.iclocker.rest.response.login;

import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.utils.MD5EncryptHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The user as the API sends it. The JSON keys follow the User column names, plus
 * "acceptedLicense". getUser turns it into the stored User.
 */
public class BioUser {

    private String userId;
    private String email;
    private String phone;
    private String phoneCode;
    private String firstName;
    private String lastName;
    private String maidenName;
    private String gender;
    private boolean active;
    private String orgId;
    private String companyName;
    private String userType;
    private String address;
    private boolean passwordReset;
    private String role;
    private long created;
    private boolean enrolled;
    private String smileId;
    private String smileJobId;

    @SerializedName("isAdmin")
    private boolean admin;

    private boolean acceptedLicense;

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    /**
     * True when the server requires the user to change the password.
     */
    public boolean isPasswordReset() {
        return passwordReset;
    }

    public boolean hasAcceptedLicense() {
        return acceptedLicense;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getSmileId() {
        return smileId;
    }

    public String getSmileJobId() {
        return smileJobId;
    }

    /**
     * Builds the stored User. A non-empty password is stored as its MD5 hex, which the offline
     * sign-in compares against; an empty or null one is stored as given. The enrolled argument
     * replaces this object's enrolled flag.
     */
    public User getUser(String password, String token, boolean enrolled) {
        User user = new User();
        user.setUserId(userId);
        user.setEmail(email);
        user.setPassword(password == null || password.isEmpty()
                ? password
                : MD5EncryptHelper.generateMD5Hash(password));
        user.setPhone(phone);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setMaidenName(maidenName);
        user.setActive(active);
        user.setGender(gender);
        user.setOrgId(orgId);
        user.setCompanyName(companyName);
        user.setUserType(userType);
        user.setAddress(address);
        user.setPasswordReset(passwordReset);
        user.setRole(role);
        user.setCreated(created);
        user.setEnrolled(enrolled);
        user.setToken(token);
        user.setSmileId(smileId);
        user.setSmileJobId(smileJobId);
        user.setPhoneCode(phoneCode);
        user.setAdmin(admin);
        return user;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
