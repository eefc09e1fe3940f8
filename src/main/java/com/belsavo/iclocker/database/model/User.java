/*
 * Room entity for the account signed in on this device. It holds profile fields, the MD5 password
 * hash used for offline sign-in, the session token and two image blobs. Apart from the plain field
 * accessors, setUser is the only method with logic: it turns a LoginResponse into a User by
 * delegating to the response's BioUser. toString dumps the whole object as JSON through Gson. A
 * fresh User has every string and array null, every boolean false and every number 0 until the
 * setters or BioUser.getUser fill it.
 */
package com.belsavo.iclocker.database.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.LoginResponse;

/**
 * The signed-in user as stored on the device. userId is the key and email is unique, so there is
 * one row per account. UserDao_Impl uses the accessors only.
 */
@Entity(indices = {@Index(value = "email", unique = true)})
public class User {

    // Marked NonNull because Room makes the primary key column NOT NULL, so a User whose userId
    // was never set cannot be written to the table.
    @PrimaryKey
    @NonNull
    private String userId;
    // The unique index on this column stops two rows from sharing an email. SQLite still allows
    // any number of rows with a null email, because nulls never compare equal in a unique index.
    private String email;
    /**
     * MD5 hex of the clear password (MD5EncryptHelper), matched by the offline sign-in.
     */
    private String password;
    private String phone;
    private String firstName;
    private String lastName;
    private String maidenName;
    private boolean active;
    private String gender;
    private String clientFirstLogin;
    private String lastSuccessfulLogin;
    private String orgId;
    private String companyName;
    private String userType;
    private String address;
    private boolean passwordReset;
    private String role;
    private long created;
    private boolean enrolled;
    private String token;
    // A plain int that starts at 0. Nothing in this class increments, caps or resets it.
    private int failedLoginAttempts;
    private long lastPasswordChange;
    private String smileId;
    private String smileJobId;
    private String phoneCode;
    // Read through isAdmin() and written through setAdmin(boolean), so the setter's name drops the
    // field's "is" prefix.
    private boolean isAdmin;
    // Room stores a byte[] as a blob inside the row itself, so each loaded User carries both
    // images in full.
    private byte[] selfieImage;
    private byte[] verifiableImage;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getMaidenName() {
        return maidenName;
    }

    public void setMaidenName(String maidenName) {
        this.maidenName = maidenName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getClientFirstLogin() {
        return clientFirstLogin;
    }

    public void setClientFirstLogin(String clientFirstLogin) {
        this.clientFirstLogin = clientFirstLogin;
    }

    public String getLastSuccessfulLogin() {
        return lastSuccessfulLogin;
    }

    public void setLastSuccessfulLogin(String lastSuccessfulLogin) {
        this.lastSuccessfulLogin = lastSuccessfulLogin;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPasswordReset() {
        return passwordReset;
    }

    public void setPasswordReset(boolean passwordReset) {
        this.passwordReset = passwordReset;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFailedLoginAttempts() {
        return failedLoginAttempts;
    }

    public void setFailedLoginAttempts(int failedLoginAttempts) {
        this.failedLoginAttempts = failedLoginAttempts;
    }

    public long getLastPasswordChange() {
        return lastPasswordChange;
    }

    public void setLastPasswordChange(long lastPasswordChange) {
        this.lastPasswordChange = lastPasswordChange;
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

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    // Returns the array the field holds, not a copy, so changing the returned bytes changes this
    // User too; the same holds for getVerifiableImage.
    public byte[] getSelfieImage() {
        return selfieImage;
    }

    public void setSelfieImage(byte[] selfieImage) {
        this.selfieImage = selfieImage;
    }

    public byte[] getVerifiableImage() {
        return verifiableImage;
    }

    public void setVerifiableImage(byte[] verifiableImage) {
        this.verifiableImage = verifiableImage;
    }

    /**
     * Builds the User to store after a successful sign-in from the response's BioUser.
     * BioUser.getUser stores a non-empty password as its MD5 hex (MD5EncryptHelper), which the
     * offline sign-in matches. Without a BioUser an empty, inactive User is returned.
     */
    public static User setUser(LoginResponse response, String password) {
        // A null response is handled like a response without a BioUser, so it returns an empty
        // User instead of throwing.
        BioUser bioUser = response != null ? response.getBioUser() : null;
        if (bioUser == null) {
            // Every field keeps its default here, so userId is null and active, enrolled and
            // isAdmin are all false.
            return new User();
        }
        // The clear password is passed through as given, and the second argument is always null on
        // this path. The enrolled flag is read from the same BioUser and then handed back to it.
        return bioUser.getUser(password, null, bioUser.isEnrolled());
    }

    @Override
    public String toString() {
        // Gson serialises every non-transient field by reflection. The output therefore includes
        // the password hash and the token, and both image arrays appear as JSON number arrays,
        // which can make the string very long.
        return new Gson().toJson(this);
    }
}
