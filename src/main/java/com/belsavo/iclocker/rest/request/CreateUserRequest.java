package com.belsavo.iclocker.rest.request;

/**
 * Body of the create-user and update-user calls. The JSON keys are the field names, so the names
 * are "fName" and "lName", matching the setters' spelling.
 */
public class CreateUserRequest {

    private String fName;
    private String lName;
    private String email;
    private String password;
    private String address;
    private String phone;
    private String phoneCode;
    private CustomerType customerType;
    private boolean gdprCompliance;
    private String deviceType;

    public CreateUserRequest() {
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setCustomerType(CustomerType customerType) {
        this.customerType = customerType;
    }

    public void setGdprCompliance(boolean gdprCompliance) {
        this.gdprCompliance = gdprCompliance;
    }

    /**
     * The app always sends "DROID".
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Sent by name. The app only uses I.
     */
    public enum CustomerType {
        I
    }
}
