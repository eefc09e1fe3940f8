/*
 * Assembles a package-information JSON from the supplied package and misc objects, the raw server
 * response, the id info held by the shared SIDMetadata instance, and the SDK version names. The
 * Builder collects three inputs and build() passes them to the constructor, which calls
 * createJsonObject() right away. Unlike the other builders, build() lets a JSONException reach the
 * caller instead of returning null.
 */
package com.melvadex.libsmileid.net.jsonHandler;

import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.net.model.uploadData.UploadDataResponse;
import com.melvadex.libsmileid.utils.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoJson implements JsonBuilder {

    private static final String KEY_PACKAGE_INFORMATION = "package_information";
    private static final String KEY_MISC_INFORMATION = "misc_information";
    public static final String KEY_SERVER_INFO = "server_information";
    private JSONObject jsonObject = new JSONObject();
    private JSONObject jsPackageInformation;
    private JSONObject jsMisc;
    private UploadDataResponse lambdaResponse;

    /**
     * Version Names
     */
    private JSONObject versionJsObject = new JSONObject();
    private static final String KEY_VERSION_NAME = "version_names";
    private static final String KEY_SDK_VERSION = "sid_sdk_version";
    private static final String KEY_UX_VERSION_NAME = "sid_sdk_ux_version";

    private PackageInfoJson(UploadDataResponse lambdaResponse, JSONObject jsPackageInformation, JSONObject jsMisc) throws JSONException {
        this.lambdaResponse = lambdaResponse;
        this.jsPackageInformation = jsPackageInformation;
        this.jsMisc = jsMisc;
        createJsonObject();
    }
    @Override
    public void createJsonObject() throws JSONException {
        // org.json removes a key when put is given null, so any object the Builder never received
        // is simply left out of the body.
        jsonObject.put(KEY_PACKAGE_INFORMATION, jsPackageInformation);
        jsonObject.put(KEY_MISC_INFORMATION, jsMisc);
        // The server response is stored as its raw text, which makes it a quoted string and not a
        // nested object. lambdaResponse must be set, or this call throws a NullPointerException.
        jsonObject.put(KEY_SERVER_INFO, lambdaResponse.getRawJsonString());
        // The id info string is parsed back into an object so that it nests as JSON instead of
        // appearing as an escaped string.
        JSONObject idInfo = new JSONObject(SIDMetadata.INSTANCE.getSidUserIdInfo().toJsonString());
        jsonObject.put("id_info", idInfo);
        createVersionNamesSection(new JSONObject());

    }

    /**
     * The parameter hides the field of the same name. The first two puts fill the new nested
     * object, and the last one attaches it to this.jsonObject under version_names.
     */
    private void createVersionNamesSection(JSONObject jsonObject) throws JSONException {
        jsonObject.put(KEY_SDK_VERSION, Version.name());
        jsonObject.put(KEY_UX_VERSION_NAME, Version.UX_VERSION_NAME);
        this.jsonObject.put(KEY_VERSION_NAME, jsonObject);


    }

    @Override
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    @Override
    public void add(String Key, Object Value) throws JSONException {
        jsonObject.put(Key, Value);

    }


    static public class Builder {

        private UploadDataResponse lambdaResponse;
        private JSONObject jsPackageInformation;
        private JSONObject jsMisc;


        public Builder setLambdaResponse(UploadDataResponse lambdaResponse) {
            this.lambdaResponse = lambdaResponse;
            return this;
        }

        public Builder setJsPackageInformation(JSONObject jsPackageInformation) {
            this.jsPackageInformation = jsPackageInformation;
            return this;

        }

        public Builder setJsMisc(JSONObject jsMisc) {
            this.jsMisc = jsMisc;
            return this;
        }

        /**
         * The inputs are not checked here; a missing lambdaResponse only fails later, inside
         * createJsonObject().
         */
        public PackageInfoJson build() throws JSONException {
            return new PackageInfoJson(lambdaResponse, jsPackageInformation, jsMisc);
        }


    }

}
