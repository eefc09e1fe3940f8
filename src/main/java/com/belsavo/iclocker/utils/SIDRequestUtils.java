/*
 * Builds the identity-service job settings used to authenticate, re-enroll and enroll a member.
 * Each public config method reads geo information from the UserGeoInfo singleton and derives a
 * pipe-separated key from an RSA-encrypted constant, a SHA-256 member hash, the member id and the
 * API key. It pairs them with fixed endpoint settings and one retry policy, then hands everything
 * to the SIDConfig builder under the caller's reference id. Partner and lambda addresses can be
 * overridden through system properties.
 */
package com.belsavo.iclocker.utils;

import android.content.Context;

import com.belsavo.iclocker.MainApplication;
import com.melvadex.libsmileid.core.RetryOnFailurePolicy;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.model.GeoInfos;
import com.melvadex.libsmileid.model.SIDNetData;

import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import timber.log.Timber;

public class SIDRequestUtils {


    private static final String logTag = "SIDRequestUtils";

    /**
     * The result reads ciphertext|hash|memberId|apiKey, so for member 42 and key "k" the part
     * after the ciphertext is the hash of "14:42", then 42, then k. RSAUtil is initiated before
     * encrypt is called. A null apiKey makes concat throw NullPointerException.
     */
    public static String getIclockerKey(Context ctx, long memberId, String apiKey) {

        RSAUtil rsa = new RSAUtil(ctx);
        rsa.initiate();

        String key = rsa.encrypt("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIsbhgEBEm");

        key = key.concat("|").concat(getHash(memberId).concat("|").concat(Long.toString(memberId)).concat("|").concat(apiKey));

        return key;

    }

    /**
     * Hashes the text "14:" plus the member id with SHA-256 and returns the 32-byte digest as 64
     * lowercase hex characters, so member 42 hashes the text "14:42".
     */
    private static String getHash(long memberId) {

        String join = String.valueOf(14).concat(":").concat(Long.toString(memberId));

        Timber.e("getHash: join->%s", join);

        String hash = new String(Hex.encodeHex(DigestUtils.sha256(join))) ;

        return hash;

    }


    /**
     * Job codes passed to the builder. The base codes 1, 2, 4 and 8 are distinct powers of two,
     * and each strict code is its base code plus 256, for example 257 = 1 + 256 and 260 = 4 + 256.
     */
    public class JobTypes {

        public static final int ENROLL_WITH_ID = 1;
        public static final int AUTHENTICATION = 2;
        public static final int ENROLL_WITHOUT_ID = 4;
        public static final int UPDATE_IMAGE = 8;
        public static final int ENROLL_WITH_ID_STRICT = 257;
        public static final int AUTHENTICATION_STRICT = 258;
        public static final int ENROLL_WITHOUT_ID_STRICT = 260;

    }

    /**
     * Endpoint settings shared by the authentication, re-enroll and enroll configs. The partner
     * and lambda addresses go through the system-property overrides, and the derived key is set as
     * the auth token.
     */
    private static SIDNetData getSIDNetData(String iclockerKey){

        SIDNetData sidNetData = new SIDNetData();
        sidNetData.setAuthUrl("api/smile/auth");
        sidNetData.setPartnerUrl(partnerUrl("https://partner.example/bc/service-providers/"));
        sidNetData.setPartnerPort("8080");
        sidNetData.setLambdaUrl(lambdaUrl("https://lambda-gateway.example/prod/"));
        sidNetData.setSidAddress("melvadex");
        sidNetData.setSidPort("8443");
        sidNetData.setAuthToken(iclockerKey);

        return sidNetData;
    }

    /**
     * The key is built with ctx, but the builder is given the application context from
     * MainApplication.
     */
    public static SIDConfig getAuthSidConfig(Context ctx, String refId, String apiKey, long memberId){

        GeoInfos geoInformation = UserGeoInfo.getInstance().getGeoInformation();
        String iclockerKey = getIclockerKey(ctx, memberId, apiKey);

        SIDConfig sidConfig = new SIDConfig.Builder(MainApplication.getContext())
                .setMode(SIDConfig.Mode.AUTHENTICATION)
                .setGeoInformation(geoInformation)
                .setSmileIdNetData(getSIDNetData(iclockerKey))
                .setJobType(JobTypes.AUTHENTICATION)
                .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                .build(refId);

        return sidConfig;
    }

    /**
     * Matches the authentication config except for its job type, UPDATE_IMAGE. The mode stays
     * AUTHENTICATION.
     */
    public static SIDConfig getReEnrollConfig(Context ctx, String refId, String apiKey, long memberId) {

        GeoInfos geoInformation = UserGeoInfo.getInstance().getGeoInformation();

        String iclockerKey = getIclockerKey(ctx, memberId, apiKey);

        SIDConfig sidConfig = new SIDConfig.Builder(MainApplication.getContext())
                .setMode(SIDConfig.Mode.AUTHENTICATION)
                .setGeoInformation(geoInformation)
                .setSmileIdNetData(getSIDNetData(iclockerKey))
                .setJobType(JobTypes.UPDATE_IMAGE)
                .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                .build(refId);


        return sidConfig;
    }

    /**
     * Enrollment without an ID document, using the shared endpoint settings with the derived key
     * as auth token.
     */
    public static SIDConfig getEnrollConfig(Context ctx, String refId, String apiKey, long memberId) {

        GeoInfos geoInformation = UserGeoInfo.getInstance().getGeoInformation();

        String iclockerKey = getIclockerKey(ctx, memberId, apiKey);

        SIDConfig sidConfig = new SIDConfig.Builder(MainApplication.getContext())
                .setMode(SIDConfig.Mode.ENROLL)
                .setGeoInformation(geoInformation)
                .setSmileIdNetData(getSIDNetData(iclockerKey))
                .setJobType(JobTypes.ENROLL_WITHOUT_ID)
                .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                .build(refId);

        return sidConfig;
    }

    public static SIDConfig getEnrollConfig1(Context ctx, String refId, String apiKey, long memberId) {

        GeoInfos geoInformation = UserGeoInfo.getInstance().getGeoInformation();

        // The key is computed but this configuration does not send it
        getIclockerKey(ctx, memberId, apiKey);

        // Differs from getSIDNetData in its auth path and partner address, and leaves the auth
        // token unset.
        SIDNetData sidNetData = new SIDNetData();
        sidNetData.setAuthUrl("api/v2/#/auth_smile/");
        sidNetData.setPartnerUrl(partnerUrl("https://partner-service.example/"));
        sidNetData.setPartnerPort("8080");
        sidNetData.setLambdaUrl(lambdaUrl("https://lambda-gateway.example/prod/"));
        sidNetData.setSidAddress("melvadex");
        sidNetData.setSidPort("8443");

        SIDConfig sidConfig = new SIDConfig.Builder(MainApplication.getContext())
                .setMode(SIDConfig.Mode.ENROLL)
                .setGeoInformation(geoInformation)
                .setSmileIdNetData(sidNetData)
                .setJobType(JobTypes.ENROLL_WITHOUT_ID)
                .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                .build(refId);

        return sidConfig;
    }

    /**
     * The identity service's partner (auth) address: the system property iclocker.sid.partner.url
     * where it is set (runs and tests point it at the stand-in on this machine), else the given one.
     */
    public static String partnerUrl(String url) {
        return System.getProperty("iclocker.sid.partner.url", url);
    }

    /**
     * The identity service's upload and job-status address: iclocker.sid.lambda.url where it is
     * set, else the given one.
     */
    public static String lambdaUrl(String url) {
        return System.getProperty("iclocker.sid.lambda.url", url);
    }

    /**
     * Returns a new policy on every call, so changing one config's policy does not touch
     * another's. The policy allows 15 retries with a 15-second timeout.
     */
    public static RetryOnFailurePolicy getRetryOnFailurePolicy() {

        RetryOnFailurePolicy retryOnFailurePolicy = new RetryOnFailurePolicy();
        retryOnFailurePolicy.setRetryCount(15);
        // The timeout is stored in milliseconds, so 15 seconds becomes 15000.
        retryOnFailurePolicy.setRetryTimeout(TimeUnit.SECONDS.toMillis(15));

        return retryOnFailurePolicy;
    }


}
