package com.belsavo.iclocker.rest.response.login;

import com.belsavo.iclocker.rest.response.Response;

/**
 * JSON shape: {"code": .., "description": .., "data": {"verifiableImg": "<Base64>"}}.
 */
public class ImageRequestResponse extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String verifiableImg;

        /**
         * The user's image as a Base64 string, or null.
         */
        public String getVerifiableImg() {
            return verifiableImg;
        }
    }
}
