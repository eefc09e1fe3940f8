/*
 * Runs one upload job for a prepared capture package: it gets an auth response (cached in app data
 * or freshly requested), asks for an upload link, writes enriched metadata, makes sure the zip
 * exists and uploads it, then queries the job status in enroll or authentication mode. Outcomes
 * reach the app as broadcasts limited to its own package: a start and end pair around the job,
 * plus a finished broadcast with success, error code or message, confidence and the status
 * response. Failure codes 19 and 26, and result texts matching two known string resources, clear
 * stored data and throw an exception. Several instance fields carry state between these steps.
 */
package com.melvadex.libsmileid.upload;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvadex.libsmileid.R;
import com.melvadex.libsmileid.core.BaseService;
import com.melvadex.libsmileid.core.CoreRequestData;
import com.melvadex.libsmileid.core.concurrent.CallBack;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDNetData;
import com.melvadex.libsmileid.net.NetRequest;
import com.melvadex.libsmileid.net.jsonHandler.PackageInfoJson;
import com.melvadex.libsmileid.net.jsonHandler.UploadLinkRequestJson;
import com.melvadex.libsmileid.net.jsonHandler.UserInfoJson;
import com.melvadex.libsmileid.net.model.AuthSmileResponse;
import com.melvadex.libsmileid.net.model.status.StatusResponse;
import com.melvadex.libsmileid.net.model.uploadData.CameraConfig;
import com.melvadex.libsmileid.net.model.uploadData.UploadDataResponse;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.JsonUtils;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends BaseService {

    static final String TAG = "UploadService";

    /**
     * Extra keys read from the finished broadcast; every finished intent sets all the shown keys,
     * with null partner params and status response on most failures.
     */
    public static final String KEY_PARTNER_PARAMS = "com.melvadex.libsmileid.upload.KEY_PARTNER_PARAMS";
    public static final String KEY_RETRY_FLAG = "com.melvadex.libsmileid.upload.KEY_RETRY_FLAG";
    public static final String KEY_JOB_STATUS_RESPONSE = "com.melvadex.libsmileid.upload.KEY_JOB_STATUS_RESPONSE";
    public static final String ACTION_BROADCAST_ON_UPLOAD_UPDATE_PROGRESS = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPLOAD_UPDATE_PROGRESS";
    public static final String KEY_PROGRESS = "keyProgress";
    public static final String ACTION_BROADCAST_ON_UPLOAD_FINISHED = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPLOAD_FINISHED";
    public static final String KEY_IS_SUCCESS = "keyIsSuccess";
    public static final String KEY_ERROR_CODE = "keyErrorCode";
    public static final String KEY_ERROR_MSG = "keyErrorMsg";
    public static final String KEY_CONFIDENCE_VALUE = "com.melvadex.libsmileid.upload.KEY_CONFIDENCE_VALUE";
    /**
     * Sending this action to the app sets isCancelled and cancels the network request, but only
     * while start() has the receiver registered.
     */
    public static final String ACTION_BROADCAST_ON_CANCEL = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_CANCEL";
    public static final String KEY_UPDATE_JOB_STATUS_MSG = "keyUpdateJobStatusMsg";
    public static final String ACTION_BROADCAST_ON_START_JOB_STATUS = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_START_JOB_STATUS";

    public static final String ACTION_BROADCAST_ON_END_JOB_STATUS = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_END_JOB_STATUS";
    public static final String ACTION_BROADCAST_ON_UPDATE_JOB_STATUS = "com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPDATE_JOB_STATUS";
    /**
     * Keys under which the user information and the geo info are added to the upload link request
     * JSON.
     */
    private static final String KEY_JSON_USER_DATA = "userData";
    private static final String KEY_JSON_GEO_LOCATION = "GeoLocation";
    private final Context context;

    private JsonUtils jsonUtils;
    /**
     * Set by the cancel receiver; checked before the upload and again after the authentication
     * status call.
     */
    private boolean isCancelled = false;
    /**
     * start() resets only isCancelled, so jobComplete, resultText and confidence_value keep values
     * from an earlier run on the same instance until a status response replaces them.
     */
    private boolean jobComplete = false;
    /**
     * Drives failure handling: a non-empty text is broadcast as the error message, and two known
     * texts also throw.
     */
    private String resultText = "";
    /**
     * Sent with every finished broadcast, so failures before any status response carry the last
     * stored value, starting at 0.
     */
    private float confidence_value = 0f;
    private final CoreRequestData mCoreRequestData;
    private NetRequest netRequest;
    private BroadcastReceiver userCancelledReceiver;

    public UploadService(Context context, CoreRequestData coreRequestData) {
        super(context);
        this.context = context;
        this.mCoreRequestData = coreRequestData;
        netRequest = new NetRequest(context, mCoreRequestData.getTag());
        mAppData = AppData.getInstance(context);
    }

    /**
     * Listens for user cancellation, uses the cached auth response or requests a new one,
     * then uploads the package and queries the job status. Failures are broadcast.
     *
     * @param packageInfos is the information about the package that was created on the previous step
     * @throws Exception
     */
    public void start(final String packageInfos) throws Exception {

        final SIDNetData data = mCoreRequestData.getNetworkRequestData();
        final PartnerParams partnerParams = mCoreRequestData.getPartnerParams();
        final boolean requestNewToken = mCoreRequestData.isRequestNewToken();
        final boolean retry = mCoreRequestData.isRetry();
        final boolean isAuthenticationMode = mCoreRequestData.isAuthenticationMode();

        jsonUtils = new JsonUtils();
        isCancelled = false;

        try {

            IntentFilter userCancelledFilter = new IntentFilter();
            userCancelledFilter.addAction(ACTION_BROADCAST_ON_CANCEL);

            userCancelledReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    isCancelled = true;
                    netRequest.cancel();
                }
            };

            // Registered for the duration of start(); the finally block unregisters it whether the
            // flow returns or throws.
            context.registerReceiver(userCancelledReceiver, userCancelledFilter);

            // Paired with broadcastOnEndJobStatus at the end of executePreUpload.
            broadcastOnStartJobStatus();

            CallBack callBack = new CallBack<AuthSmileResponse>() {
                @Override
                public void onComplete(AuthSmileResponse response) throws Exception {
                    executePreUpload(response, partnerParams, retry, isAuthenticationMode, data, mCoreRequestData, packageInfos);
                }
            };

            // A null result means no auth response is cached, which forces a fresh request below.
            AuthSmileResponse authSmileResponse = mAppData.getAuthSmileResponse(new AuthSmileResponse(), "com.melvadex.libsmileid.utils.KEY_AUTH_SMILE_RESPONSE");

            // A fresh token goes through the callback, which feeds the new response into the same
            // executePreUpload path as the cached one.
            if (requestNewToken || authSmileResponse == null) {
                netRequest.executeAuthSmile(data, mCoreRequestData.getJobType(), callBack, isAuthenticationMode);
            } else {
                executePreUpload(authSmileResponse, partnerParams, retry, isAuthenticationMode, data, mCoreRequestData, packageInfos);
            }

        } catch (SIDException e) {
            // Known failures arrive here as SIDException, for example code 19 thrown from
            // clearDataForJobFailure, and are re-broadcast by message after the metadata is
            // cleared.
            broadcastFailure(e.getMessage());
        } catch (Exception e) {
            SIDLog.e("UploadService", e.getMessage());
            e.printStackTrace();
            // The string overload also runs the result-text check, so it can throw again out of
            // this catch after the finally block runs.
            broadcastFailure(e.getMessage(), null);
        } finally {
            context.unregisterReceiver(userCancelledReceiver);
        }
    }

    /**
     * Each early return skips the end broadcast at the bottom; failures that throw do too.
     */
    private void executePreUpload(AuthSmileResponse response, PartnerParams partnerParams, boolean retry, boolean isAuthenticationMode, SIDNetData data, CoreRequestData mCoreRequestData, String packageInformation) throws Exception {
        // A null or unsuccessful auth response ends the job with code 29.
        if (response != null && response.isSuccess()) {

            // Caching happens only when not cancelled, so the auth response from a cancelled run
            // is not stored here.
            if (!isCancelled) {
                mAppData.setAuthSmileResponse(response);
                // Phone number and device id may be empty strings when the phone permissions are
                // not granted.
                UploadLinkRequestJson uploadLinkRequestJson = netRequest.buildUploadLinkRequest(getPhoneNumber(context), referenceID, getDeviceId(context), response, partnerParams, retry, isAuthenticationMode);

                UploadDataResponse uploadDataResponse = netRequest.getUploadLink(uploadLinkRequestJson.getJsonObject(), data.getLambdaUrl());

                if (uploadDataResponse == null) {
                    broadcastFailure(12, null);
                    return;
                }

                // Adds the user and geo data to the same request object that is later passed to
                // the job status call, so that call sees these fields too.
                JSONObject jsMisc = getMiscInfo(uploadLinkRequestJson, getUserInformation(), new JSONObject(mCoreRequestData.getGeoInfoJson()));
                // Metadata is written before the zip check, after the upload link response is
                // known.
                updatePackageInfos(uploadDataResponse, new JSONObject(packageInformation), jsMisc);

                // Rebuilds the zip from the reference folder only when the file is missing; an
                // existing zip is reused as is.
                if (!fileExists(getZipFullFilename(referenceID))) {
                    recreateZip();
                }

                if (TextUtils.isEmpty(uploadDataResponse.getUploadUrl())) {
                    broadcastFailure(13, null);
                    return;
                }

                // When app data marks the upload complete, the file is not sent again and the flow
                // goes straight to the status query.
                if (!mAppData.isUploadComplete()) {
                    int uploadResponseCode = netRequest.upload(new File(getZipFullFilename(referenceID)), new URL(uploadDataResponse.getUploadUrl()));

                    // Any response other than HTTP 200 ends the job with code 17.
                    if (uploadResponseCode != 200) {
                        broadcastFailure(17, null);
                        return;
                    }
                }

                startSidJobAccordingToType(data, isAuthenticationMode, uploadLinkRequestJson);

            } else if (!jobComplete) {
                // Cancelled before upload and no job already complete: code 19, which throws from
                // clearDataForJobFailure.
                broadcastFailure(19, null);
            }

        } else {
            broadcastFailure(29, null);
        }
        broadcastOnEndJobStatus();
    }

    /**
     * Mutates the passed request object; a JSONException stops adding fields and returns what was
     * added so far.
     */
    private JSONObject getMiscInfo(UploadLinkRequestJson uploadLinkRequestJson, JSONObject jsUserInformation, JSONObject jsGeoInfo) {
        try {
            uploadLinkRequestJson.add(KEY_JSON_USER_DATA, jsUserInformation);
            uploadLinkRequestJson.add(KEY_JSON_GEO_LOCATION, jsGeoInfo);
            if (!TextUtils.isEmpty(uploadLinkRequestJson.getDeviceId()))
                uploadLinkRequestJson.add("imei", uploadLinkRequestJson.getDeviceId());
            if (!TextUtils.isEmpty(uploadLinkRequestJson.getPhoneNumber()))
                uploadLinkRequestJson.add("phoneNum", uploadLinkRequestJson.getPhoneNumber());
            uploadLinkRequestJson.add("phoneMake", Build.MANUFACTURER);
            uploadLinkRequestJson.add("phoneModel", Build.MODEL);
            uploadLinkRequestJson.add("phoneOSVersion", Build.VERSION.RELEASE);
            // The grayscale flag is sent as the string form of the boolean.
            uploadLinkRequestJson.add("SmartSelfieImagesGrayscale", String.valueOf(CameraConfig.USE_GRAY_SCALE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uploadLinkRequestJson.getJsonObject();
    }

    private void updatePackageInfos(UploadDataResponse uploadDataResponse, JSONObject js, JSONObject jsMisc) throws Exception {

        PackageInfoJson packageInfoJson = new PackageInfoJson.Builder()
                .setLambdaResponse(uploadDataResponse)
                .setJsPackageInformation(js)
                .setJsMisc(jsMisc)
                .build();

        JSONObject mainObject = packageInfoJson.getJsonObject();
        // Overwrites the metadata file for this reference with the combined package, upload link
        // response and misc info.
        jsonUtils.jsonWrite(getMetaFullFilename(referenceID), String.valueOf(mainObject));
    }

    /**
     * Authentication mode fails with 19, which throws; enroll fails with 22, which deletes the
     * meta folder and broadcasts.
     */
    private void handleJobNotCompleteFailure(boolean authenticationMode) throws Exception {
        if (authenticationMode) {
            broadcastFailure(19, null);
        } else {
            broadcastFailure(22, null);
        }
    }

    private void startSidJobAccordingToType(SIDNetData data, boolean isAuthenticationMode, UploadLinkRequestJson uploadLinkRequestJson) throws Exception {

        if (isAuthenticationMode) {
            handleAuthenticationUpload(data, uploadLinkRequestJson);
        } else {
            handleEnrollUpload(data, uploadLinkRequestJson);
        }

    }

    /**
     * Requests the enroll job status and broadcasts the result
     *
     * @param data
     * @param uploadLinkRequestJson
     * @throws Exception
     */
    private void handleEnrollUpload(SIDNetData data, UploadLinkRequestJson uploadLinkRequestJson) throws Exception {

        // The boolean argument is true for enroll and false for authentication; a null response
        // ends the method with no broadcast.
        StatusResponse statusResponse = netRequest.uploadJobStatus(data.getUploadUrl(), uploadLinkRequestJson, true, "Called for an Enroll");
        if (statusResponse == null) return;

        jobComplete = statusResponse.isJobComplete();
        resultText = statusResponse.getResult().getResultText();
        // Enroll stores confidence even when the job is not complete; authentication stores it
        // only on completion.
        confidence_value = statusResponse.getResult().getConfidenceValue();

        if (jobComplete) {
            broadcastJobStatusResponse(statusResponse, false);
            // broadcastJobStatusResponse already clears metadata on success, so on success it is
            // cleared twice; on a job failure this is the only clear.
            clearMetadata();
        } else {
            // Not complete: code 19 clears data, broadcasts and throws.
            broadcastFailure(19, statusResponse);
        }
    }

    /**
     * Requests the authentication job status and broadcasts the result
     *
     * @param data
     * @param uploadLinkRequestJson
     * @throws Exception
     */
    private void handleAuthenticationUpload(SIDNetData data, UploadLinkRequestJson uploadLinkRequestJson) throws Exception {

        // A second start broadcast, sent before the authentication status call.
        broadcastOnStartJobStatus();
        StatusResponse statusResponse = netRequest.uploadJobStatus(data.getUploadUrl(), uploadLinkRequestJson, false, "Called for an Authentication");

        // Cancellation wins over any status response received, and is checked before the null
        // check.
        if (isCancelled) {
            broadcastFailure(19, null);
            return;
        }

        if (statusResponse == null) {
            return;
        }

        jobComplete = statusResponse.isJobComplete();
        resultText = statusResponse.getResult().getResultText();

        if (jobComplete) {
            confidence_value = statusResponse.getResult().getConfidenceValue();
            broadcastJobStatusResponse(statusResponse, true);
            clearMetadata();
        } else {
            broadcastFailure(19, statusResponse);
        }

    }

    /**
     * Recreates zip
     *
     * @throws IOException
     */
    private void recreateZip() throws IOException {
        // Removes any partial zip first, then lists every file under the folder recursively and
        // zips them with entry names relative to it; for folder "/a/r" the file "/a/r/x.jpg"
        // becomes entry "/x.jpg".
        deleteZIP(referenceID);
        String dirname = getFolderPath(referenceID);
        CreateZIP createZIP = new CreateZIP(dirname);
        createZIP.generateFileList(new File(dirname));
        createZIP.zipIt(getZipFullFilename(referenceID));
    }

    /**
     * Both callers pass only completed responses, so the outer else is reached only with other
     * inputs.
     */
    private void broadcastJobStatusResponse(StatusResponse statusResponse, boolean authenticationMode) throws Exception {
        if (statusResponse.isJobComplete()) {
            if (statusResponse.isJobSuccess()) {
                broadcastSuccess(statusResponse);
                clearMetadata();
                // Success removes the reference folder's metadata so the next job starts clean.
                deleteMetaFolder(referenceID);
            } else {
                checkModeAndBroadcastFailure(authenticationMode, statusResponse);
            }
        } else {
            checkModeAndBroadcastFailure(authenticationMode, statusResponse);
        }
    }

    /**
     * A server result text takes precedence over the numeric codes 15 and 22.
     */
    private void checkModeAndBroadcastFailure(boolean authenticationMode, StatusResponse statusResponse) throws Exception {
        if (!TextUtils.isEmpty(resultText)) {
            broadcastFailure(resultText, statusResponse);
        } else {
            if (authenticationMode) {
                broadcastFailure(15, statusResponse);
            } else {
                broadcastFailure(22, statusResponse);
            }
        }
    }


    /**
     * Get phone number from context
     *
     * @param context - Current context to get device phone
     * @return Device phone number
     */
    private String getPhoneNumber(Context context) {
        // Either READ_SMS or READ_PHONE_STATE is enough to read the line number; with neither, the
        // result is an empty string.
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int readSmsState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS);
        int readPhoneState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        String phoneNumber = "";
        if (readSmsState == PackageManager.PERMISSION_GRANTED || readPhoneState == PackageManager.PERMISSION_GRANTED) {

            String mPhoneNumber = tMgr.getLine1Number();

            // Only plain digit strings pass: "0" or a number with no leading zero. "+123" and
            // "0123" fail and fall back to the resource default.
            if (mPhoneNumber != null && mPhoneNumber.matches("^(0|[1-9][0-9]*)$"))
                phoneNumber = mPhoneNumber;
            else {
                phoneNumber = context.getString(R.string.label_default_phone);
            }
        }
        return phoneNumber;
    }

    private String getDeviceId(Context context) {
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        int phoneState = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Without READ_PHONE_STATE the id stays an empty string.
        if (phoneState == PackageManager.PERMISSION_GRANTED) {

            id = tMgr.getDeviceId();
        }

        return id;
    }

    /**
     * Every value falls back to an empty string or false when app data has nothing stored.
     */
    private JSONObject getUserInformation() {
        boolean isVerifyProcess = mAppData.getIsVerifyProcess(false);
        String userName = mAppData.getUserName("");
        String fbUserId = mAppData.getFBUserId("");
        String fbUserFirstName = mAppData.getFBUserFirstName("");
        String fbUserLastName = mAppData.getFBUserLastName("");
        String fbUserGender = mAppData.getFBUserGender("");
        String fbUserEmail = mAppData.getFBUserEmail("");
        String fbUserPhone = mAppData.getUserPhoneNumber("");
        String countryCode = mAppData.getCountryCode("");
        String countryName = mAppData.getCountryName("");

        UserInfoJson.Builder builder = new UserInfoJson.Builder()
                .setIsVerifyProcess(isVerifyProcess)
                .setUserName(userName)
                .setFbUserId(fbUserId)
                .setFbUserFirstName(fbUserFirstName)
                .setFbUserLastName(fbUserLastName)
                .setFbUserGender(fbUserGender)
                .setFbUserEmail(fbUserEmail)
                .setFbUserPhoneNumber(fbUserPhone)
                .setCountryCode(countryCode)
                .setCountryName(countryName);

        UserInfoJson userInfoJson = builder.build();

        return userInfoJson.getJsonObject();
    }

    private void broadcastOnStartJobStatus() {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ON_START_JOB_STATUS);
        // Limits delivery to receivers in the app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void broadcastOnEndJobStatus() {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ON_END_JOB_STATUS);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Failure form: isSuccess false, empty message, no partner params.
     */
    private void broadcastOnServiceFinished(String action, StatusResponse jobStatusResponse, int errorCode) {
        broadcastOnServiceFinished(action, jobStatusResponse, false, errorCode, "", null);
    }

    /**
     * Success carries error code 0 and the partner params from the status result.
     */
    private void broadcastSuccess(StatusResponse statusResponse) {
        broadcastOnServiceFinished(ACTION_BROADCAST_ON_UPLOAD_FINISHED, statusResponse, true, 0, "", statusResponse.getResult().getPartnerParams());
    }

    private void broadcastFailure(int errorCode, StatusResponse statusResponse) throws Exception {
        // Runs before the broadcast because codes 19 and 26 throw here; for 19 the finished
        // broadcast is sent inside clearDataForJobFailure, for 26 none is sent from here.
        clearDataForJobFailure(errorCode);
        broadcastOnServiceFinished(ACTION_BROADCAST_ON_UPLOAD_FINISHED, statusResponse, errorCode);
    }

    private void clearDataForJobFailure(int errorCode) throws Exception {
        // Codes 22 and 15 delete the meta folder but keep metadata and do not throw, so the
        // broadcast below still goes out.
        if (22 == errorCode || 15 == errorCode) {
            deleteMetaFolder(referenceID);
        }

        if (26 == errorCode) {
            clearMetadata();
            SIDException exception = new SIDException(26);
            exception.setFailedTag(mCoreRequestData.getTag());
            throw exception;
        }
        // Code 19 sends its own finished broadcast, then throws with the localized message;
        // start() catches it and broadcasts once more by message.
        if (19 == errorCode) {
            clearMetadata();
            deleteMetaFolder(referenceID);
            broadcastOnServiceFinished(ACTION_BROADCAST_ON_UPLOAD_FINISHED, null, errorCode);
            SIDException exception = new SIDException(SIDError.getErrorMessage(context, errorCode));
            exception.setErrorCode(errorCode);
            exception.setFailedTag(mCoreRequestData.getTag());
            throw exception;
        }
    }


    /**
     * Broadcasts first with error code -1 and the text, then may throw when the text is one of the
     * two known failure strings.
     */
    private void broadcastFailure(String errorCode, StatusResponse statusResponse) throws Exception {
        broadcastOnServiceFinished(ACTION_BROADCAST_ON_UPLOAD_FINISHED, statusResponse, false, -1, errorCode, null);
        clearDataForJobFailure();
    }

    private void broadcastFailure(String errorMsg) throws Exception {
        clearMetadata();
        deleteMetaFolder(referenceID);
        // A null exception message is sent as an empty string.
        if (TextUtils.isEmpty(errorMsg))
            errorMsg = "";
        broadcastOnServiceFinished(ACTION_BROADCAST_ON_UPLOAD_FINISHED, null, false, -1, errorMsg, null);
    }

    private void broadcastOnServiceFinished(String action, StatusResponse statusResponse, boolean isSuccess, int errorCode, String resultTextErrorCode, PartnerParams partnerParams) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(KEY_IS_SUCCESS, isSuccess);
        intent.putExtra(KEY_ERROR_CODE, errorCode);
        intent.putExtra(KEY_ERROR_MSG, resultTextErrorCode);
        intent.putExtra(KEY_CONFIDENCE_VALUE, confidence_value);
        // The retry flag is always false in these broadcasts.
        intent.putExtra(KEY_RETRY_FLAG, false);
        // The status response must be Parcelable or Serializable for this putExtra overload; null
        // is allowed.
        intent.putExtra(KEY_JOB_STATUS_RESPONSE, statusResponse);
        intent.putExtra(KEY_PARTNER_PARAMS, partnerParams);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Clears data based on failure
     *
     * @throws Exception
     */
    private void clearDataForJobFailure() throws Exception {
        // Only the two known result texts clear data and throw; any other text leaves stored data
        // in place.
        if (isUploadFailureValue()) {
            // Maps the text to 25 or 30; the default of 1 is never returned here because of the
            // check above.
            int errorCode = getResultTextErrorCode();
            clearMetadata();
            deleteMetaFolder(referenceID);
            SIDException exception = new SIDException(SIDError.getErrorMessage(context, errorCode));
            exception.setErrorCode(errorCode);
            exception.setFailedTag(mCoreRequestData.getTag());
            throw exception;
        }
    }

    private int getResultTextErrorCode() {
        int errorCode = 1;
        // Example: a result text equal to the images-unusable string skips this line's match, then
        // the next line sets 30.
        errorCode = resultText.equals(context.getString(R.string.job_type_requires_id_card)) ? 25 : errorCode;
        errorCode = resultText.equals(context.getString(R.string.images_unusable)) ? 30 : errorCode;
        return errorCode;
    }

    private boolean isUploadFailureValue() {
        return resultText.equals(context.getString(R.string.job_type_requires_id_card)) || resultText.equals(context.getString(R.string.images_unusable));
    }

}
