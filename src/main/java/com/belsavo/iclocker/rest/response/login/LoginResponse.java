package com.belsavo.iclocker.rest.response.login;

import com.belsavo.iclocker.rest.response.Response;

public class LoginResponse extends Response {

    /**
     * The signed-in user, under the key "user" as in UserProfileUpdateResponse. Null when absent.
     */
    private BioUser user;

    public BioUser getBioUser() {
        return user;
    }
}
