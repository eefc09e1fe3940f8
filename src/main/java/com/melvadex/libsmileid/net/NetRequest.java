package com.melvadex.libsmileid.net;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melvadex.libsmileid.core.concurrent.CallBack;
import com.melvadex.libsmileid.core.concurrent.ExecutorSupplier;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDNetData;
import com.melvadex.libsmileid.net.jsonHandler.AuthSmileRequestJson;
import com.melvadex.libsmileid.net.jsonHandler.UploadJobStatusJson;
import com.melvadex.libsmileid.net.jsonHandler.UploadLinkRequestJson;
import com.melvadex.libsmileid.net.model.AuthSmileResponse;
import com.melvadex.libsmileid.net.model.JsonResponse;
import com.melvadex.libsmileid.net.model.status.StatusResponse;
import com.melvadex.libsmileid.net.model.uploadData.UploadDataResponse;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.NetworkingUtils;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.SIDLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class to handle Http call for the various endpoint.
 */
public final class NetRequest {

    private String TAG = "NetRequest";
    /**
     * Used for both connect and read timeouts; the read timeout applies to each blocking read, not
     * to the whole response.
     */
    private static final int HTTP_TIMEOUT = 120000; // 2minutes in msec
    private static final int MAX_INPUT_BUFFER_SIZE = 8 * 1024;
    private static final String KEY_PROGRESS = "keyProgress";
    private static final String KEY_UPDATE_JOB_STATUS_MSG = "keyUpdateJobStatusMsg";
    private final String mTag;
    private final Context mContext;
    private AppData mAppData;
    /**
     * Only checked at the top of the polling loop, so cancel() does not abort a request already in
     * flight.
     */
    private volatile boolean isCancelled;

    /**
     * Pause in milliseconds between job status polls.
     */
    private static final int JOB_STATUS_REQUEST_SLEEP = 200;
    /**
     * Not reset between calls, so a second uploadJobStatus on the same instance carries on
     * counting from where the previous one stopped.
     */
    private int attempt;

    /**
     * Parameterized constructor
     *
     * @param context This is the android context
     * @param tag     This is the tag of the module in which it is initiated
     */
    public NetRequest(Context context, String tag) {
        mContext = context;
        // AppData is shared through getInstance, so values saved here are seen by every
        // NetRequest.
        mAppData = AppData.getInstance(mContext);
        mTag = tag;
    }

    public void executeAuthSmile(final SIDNetData siDNetData, int jobType, final CallBack<AuthSmileResponse> callBack,
                                 boolean isAuthentication)
            throws Exception {

        // One-element array so the anonymous Runnable can assign the result.
        final AuthSmileResponse[] response = {null};
        final JSONObject jsonRequest;

        String userId = mAppData.getUserId("");
        boolean isIdPresent = mAppData.getIsIDPresent(false);

        jsonRequest = new AuthSmileRequestJson.Builder().setJobType(jobType)
                .setUserId(userId)
                .setIsIdPresent(isIdPresent)
                .setJsonToken(siDNetData.getAuthToken())
                .setIsAuthenticationMode(isAuthentication).build().getJsonObject();


        // Authentication runs on the background executor: the callback fires there, and a failed
        // auth request gives it a null response. Otherwise the request blocks the caller's thread
        // and exceptions propagate to it.
        if (isAuthentication) {
            ExecutorSupplier.getInstance().backgroundTask()
                    .execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                response[0] = doHttpPost(new AuthSmileResponse(), siDNetData.getPartnerUrl() + siDNetData.getAuthUrl(),
                                        jsonRequest.toString(), siDNetData.getAuthHeaders());
                                if (null != callBack) {
                                    callBack.onComplete(response[0]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed auth request reaches the callback as a null response,
                                // which it reports as an auth failure.
                                if (null != callBack && null == response[0]) {
                                    try {
                                        callBack.onComplete(null);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    });
        } else {
            response[0] = doHttpPost(new AuthSmileResponse(), siDNetData.getPartnerUrl() + siDNetData.getAuthUrl(),
                    jsonRequest.toString(), siDNetData.getAuthHeaders());
            if (null != callBack) {
                callBack.onComplete(response[0]);
            }
            SIDLog.d(TAG, "executeAuthSmile enroll response:--" + response[0]);
        }


    }

    /**
     * This function makes a network call to the provided jobStatus endpoint URL.
     * It polls the endpoint until the job is complete, the response has an error,
     * the request is cancelled or 60 seconds have passed.
     *
     * @param jobStatusUrl             This contains the JobStatus Url
     * @param uploadLinkRequestJson    This contains the LinkResponse
     * @param isAuthentication         This contains the boolean value for authentication type
     * @param previousSmileCustomField Not used by this method
     * @return returns the last JobStatusResponse received, null if none was received
     */
    public StatusResponse uploadJobStatus(String jobStatusUrl
            , UploadLinkRequestJson uploadLinkRequestJson, boolean isAuthentication,
                                          String previousSmileCustomField)
            throws JSONException {

        JSONObject jobStatusRequestJson = null;
        StatusResponse jobStatusResponse = null;
        try {
            jobStatusRequestJson = new UploadJobStatusJson.Builder()
                    .setUserId(mAppData.getUserId(""))
                    .setSmileClientId(mAppData.getSmileClientId(""))
                    .setLastEnrolledJobId(mAppData.getLastEnrollJobId(""))
                    .setJobId(mAppData.getJobId(""))
                    .setIsAuthenticationMode(isAuthentication)
                    .setSecKey(uploadLinkRequestJson.getJsonObject().optString("sec_key"))
                    .setTimeStamp(uploadLinkRequestJson.getJsonObject().optString("timestamp")).build().getJsonObject();
            // Set to true once the time out is reached.
            boolean hasTimeOut = false;
            NetworkingUtils networkingUtils = new NetworkingUtils();


            // Set time duration for loop to run.
            long timeOut = TimeUnit.SECONDS.toMillis(60);
            long startTime = System.currentTimeMillis();

            // Polls about every 200 ms plus the request time until completion, a response error,
            // cancellation or 60 s. The deadline is checked only after the sleep, and a single
            // request may block for up to HTTP_TIMEOUT, so one call can run well past 60 s.
            while (!hasTimeOut && !isCancelled) {
                // Show on every tenth attempt.
                if ((attempt % 10 == 0) && attempt != 0) {
                    String message = "Inside while loop Attempt No : " + attempt + " - Internet connection :"
                            + networkingUtils.haveNetworkConnection(mContext);
                    broadcastUpdateJobStatus(message);

                }
                // Make the network call
                jobStatusResponse = doHttpPost(new StatusResponse(),
                        jobStatusUrl,
                        String.valueOf(jobStatusRequestJson),
                        null);

                SIDLog.d(TAG, "uploadJobStatus response:--" + jobStatusResponse);
                // There is a chance that Response can be null.
                // Hence first validate Response.
                // Secondly, using Response get Job Status response.
                if (jobStatusResponse != null) {
                    if (jobStatusResponse.isJobComplete()) {
                        int totalAttempts = attempt;

                        // append total number of attempts and broadcast
                        String message = "Total attempts to check job completion : " + totalAttempts;
                        broadcastUpdateJobStatus(message);

                        // Break the loop once we receive the valid response
                        break;
                    } else if (!TextUtils.isEmpty(jobStatusResponse.getError())) {
                        // Break the loop if there is an error in response
                        break;
                    }
                }

                // Sleep only if the response is not valid.
                attempt = (attempt + 1);

                // An interrupt during this sleep ends polling the same way and returns the last
                // response.
                Thread.sleep(JOB_STATUS_REQUEST_SLEEP);

                // Check for time out
                if ((System.currentTimeMillis() - startTime) >= timeOut) {
                    hasTimeOut = true;
                }
            }

        } catch (InterruptedException error) {
            error.printStackTrace();
            SIDLog.e(TAG, "UploadService : UploadJobStatus() : An error occured.  " + error.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SIDException e) {
            e.printStackTrace();
        }

        // Returns a response that may be incomplete when the loop stopped for timeout,
        // cancellation or an error field.
        return jobStatusResponse;
    }

    /* This method is possible to handle all the POST api calls */
    private <T extends JsonResponse> T doHttpPost(T responseType, String strUrl, String inputStr, Map<String, String> headers)
            throws JSONException, IOException, SIDException {

        HttpsURLConnection urlConnection = null;
        BufferedReader bufferedReader = null;
        PrintWriter out = null;

        StringBuilder responseString = new StringBuilder();

        try {
            URL url = new URL(strUrl);
            // The cast assumes an https URL; a plain http one fails here with a
            // ClassCastException, which the catch below rethrows.
            urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setConnectTimeout(HTTP_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_TIMEOUT);

            setHeaders(responseType, headers, urlConnection);

            out = new PrintWriter(urlConnection.getOutputStream());
            out.write(inputStr);
            out.flush();
            out.close();

            // Cleared so closeStreams does not close the writer a second time.
            out = null;

            // Must run before getInputStream, which throws IOException for error status codes
            // instead of exposing the body.
            handleResponseCode(urlConnection);

            InputStream responseInputStream = urlConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(responseInputStream),
                    MAX_INPUT_BUFFER_SIZE);
            String readLine;
            // Lines are joined without separators, which is fine for JSON bodies.
            while ((readLine = bufferedReader.readLine()) != null) {
                responseString.append(readLine);
            }


        } catch (Exception e) {
            e.printStackTrace();
            SIDLog.e(TAG, e.getMessage());
            // Rethrowing from catch (Exception) compiles only because the try can throw nothing
            // beyond the declared checked exceptions.
            throw e;
        } finally {
            closeStreams(urlConnection, out, bufferedReader);
        }

        return (T) responseType.fromJsonString(responseString.toString());
    }

    // This method sets the headers in the request before it is sent to the server.
    private <T extends JsonResponse> void setHeaders(T responseType, Map<String, String> headers, HttpsURLConnection urlConnection) {
        if (headers == null || headers.isEmpty())
            return;

        // Headers are applied only when the response type is exactly AuthSmileResponse. Subclasses
        // and the status and upload-link requests never send them.
        if (responseType.getClass().getName().equals(AuthSmileResponse.class.getName())) {

            for (String key : headers.keySet()) {
                // setRequestProperty rejects a null key, so such entries are skipped.
                if (key == null)
                    continue;

                String value = headers.get(key);
                urlConnection.setRequestProperty(key, value);
            }
        }
    }

    private void handleResponseCode(HttpsURLConnection urlConnection) throws SIDException, IOException {
        // Any 2xx status passes; everything else becomes an SIDException tagged with this
        // instance's module tag.
        if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_OK &&
                urlConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE) {
            return;
        }

        StringBuilder responseString = new StringBuilder();
        InputStream responseInputStream = urlConnection.getErrorStream();
        if (responseInputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseInputStream),
                    MAX_INPUT_BUFFER_SIZE);

            String readLine;
            try {
                while ((readLine = bufferedReader.readLine()) != null) {
                    responseString.append(readLine);
                }
            } finally {
                bufferedReader.close();
            }
        }

        // A non-empty error body becomes the exception message as-is. An empty one maps 401 to
        // error code 27 and every other status to 17 via SIDError.
        if (!TextUtils.isEmpty(responseString)) {
            SIDException sidException = new SIDException(responseString.toString());
            sidException.setFailedTag(mTag);
            throw sidException;
        } else {
            int errCode = urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED ?
                    27 : 17;
            SIDException sidException =
                    new SIDException(SIDError.getErrorMessage(mContext, errCode));
            sidException.setFailedTag(mTag);
            throw sidException;
        }
    }


    private void closeStreams(HttpsURLConnection httpsURLConnection, PrintWriter out, BufferedReader bufferedReader) {

        try {

            // Disconnect runs first. If closing the reader throws, the writer is not closed, but
            // it is normally already null by then.
            if (httpsURLConnection != null)
                httpsURLConnection.disconnect();
            if (bufferedReader != null)
                bufferedReader.close();
            if (out != null)
                out.close();

        } catch (IOException e) {
            SIDLog.e(TAG, e.getMessage());
        }

    }


    public UploadLinkRequestJson buildUploadLinkRequest(String phoneNumber,
                                                        String referenceId, String deviceId,
                                                        AuthSmileResponse authResponse,
                                                        PartnerParams partnerParams,
                                                        boolean suppressEmail, boolean isUpdatingJob) {
        String jobId;
        String smileClientId;

        PartnerParams partnerParamsServer = authResponse.getPartnerParams();

        jobId = partnerParamsServer.getJobId();
        smileClientId = authResponse.getSmileClientId();

        // Save the jobId and smileClientId of the job being updated.
        if (isUpdatingJob) {
            mAppData.setJobId(jobId);
            mAppData.setSmileClientId(smileClientId);
        } else {
            // Save the userId, the last enrolled jobId and the smileClientId.
            String userId = partnerParamsServer.getUserId();
            mAppData.setUserId(userId);
            mAppData.setLastEnrollJobId(jobId);
            mAppData.setSmileClientId(smileClientId);
        }

        return new UploadLinkRequestJson.Builder()
                .setPhoneNumber(phoneNumber).setReferenceID(referenceId)
                .setDeviceId(deviceId).setAuthResponse(authResponse)
                .setPartnerParams(partnerParams).setRetry(suppressEmail)
                .setSmileClientId(smileClientId).build();
    }

    public UploadDataResponse getUploadLink(final JSONObject jsonRequest,
                                            final String url)
            throws JSONException, IOException, SIDException {
        return doHttpPost(new UploadDataResponse(), url,
                String.valueOf(jsonRequest), null);
    }

    /*
     * Uploads the zip file with a PUT request in chunks of about 2% of its size,
     * broadcasting the progress, and returns the HTTP response code.
     */
    public int upload(final File fileToUpload,
                      final URL uploadUrl)
            throws IOException {

        final long mFileSize = fileToUpload.length();
        // nTotalBytesRead counts percent, not bytes. Each chunk is 2% of the file, so a 1000-byte
        // file is read in 20-byte chunks and reaches 100 after 50 reads. A size that doesn't
        // divide evenly leaves a short final chunk, which pushes the count to 102, so progress is
        // capped at 100.
        long mBytesPerProgress = 2 * mFileSize / 100;
        int statusCode;

        final HttpURLConnection uploadConn;
        uploadConn = (HttpURLConnection) FirebasePerfUrlConnection
                .instrument(uploadUrl.openConnection());
        uploadConn.setDoOutput(true);
        uploadConn.setConnectTimeout(HTTP_TIMEOUT);
        uploadConn.setReadTimeout(HTTP_TIMEOUT);
        uploadConn.setRequestMethod("PUT");
        uploadConn.setRequestProperty("Content-Type", "application/zip");
        OutputStream out = null;
        FileInputStream reader = null;
        try {
            out = uploadConn.getOutputStream();

            reader = new FileInputStream(fileToUpload);

            byte[] buffer = new byte[(int) mBytesPerProgress];
            int nBytesRead;
            int nTotalBytesRead = 0;
            while ((nBytesRead = reader.read(buffer)) > 0) {
                out.write(buffer, 0, nBytesRead);

                // Each chunk is about 2 percent of the file
                nTotalBytesRead += 2;

                // broadcast progress, capped at 100%
                broadcastProgress(nTotalBytesRead > 100 ? 100 : nTotalBytesRead);

            }
            out.flush();

            // Reported as complete only once the percent counter reaches 100, that is, after about the
            // full 50 chunks have been written.
            mAppData.uploadComplete(nTotalBytesRead >= 100);

            // Reading the response code completes the request; the caller decides what a non-2xx code
            // means, as nothing here throws for it.
            statusCode = uploadConn.getResponseCode();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (out != null)
                    out.close();
            } finally {
                uploadConn.disconnect();
            }
        }
        return statusCode;
    }

    private void broadcastProgress(int progress) {

        Intent intent = new Intent();

        // Setting intent Action
        intent.setAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPLOAD_UPDATE_PROGRESS");
        // Adding progress into intent
        intent.putExtra(KEY_PROGRESS, progress);

        // Send the broadcast
        mContext.sendBroadcast(intent);
    }

    private void broadcastUpdateJobStatus(String message) {
        Intent intent = new Intent();
        // Setting intent Action
        intent.setAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPDATE_JOB_STATUS");
        // Adding message into intent
        intent.putExtra(KEY_UPDATE_JOB_STATUS_MSG, message);
        // Send the broadcast
        mContext.sendBroadcast(intent);
    }

    public void cancel() {
        isCancelled = true;
    }
}
