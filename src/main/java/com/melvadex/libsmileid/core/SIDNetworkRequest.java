/*
 * Drives one capture-upload job, or a queue of them, from submission to a reported result. submit
 * validates the config, stores per-job state in fields and schedules run on a background executor.
 * run packs and sends the request through PackageInfoService, and the outcome returns as app
 * broadcasts that the receivers built by initialize turn into listener calls. A failed upload that
 * is not complete is retried by scheduling the next copy of this Runnable from a bounded queue.
 * initialize must come before registerListeners, and a JobQueueHandler created by submitAll is
 * advanced after each result or error.
 */
package com.melvadex.libsmileid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.melvadex.libsmileid.core.concurrent.ExecutorSupplier;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.GeoInfos;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.model.SIDNetData;
import com.melvadex.libsmileid.net.model.status.StatusResponse;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.SIDError;
import com.melvadex.libsmileid.utils.TimeWatch;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SIDNetworkRequest implements ISIDNetworkRequest, Runnable {
    private static final String TAG = "SIDNetworkRequest";
    /**
     * Upper bound on how many retry runs initThreadQueue queues, whatever the policy asks for.
     */
    private static final int MAX_RETRY_COUNT = 60;
    /**
     * Put in place of every "#" in the auth URL before sending; see insertPartnerId.
     */
    public static String PARTNER_ID = "014";
    private static final String KEY_JSON_LAST_UPDATE = "lastUpdate";
    private static final String KEY_JSON_ALTITUDE = "altitude";
    private static final String KEY_JSON_LATITUDE = "latitude";
    private static final String KEY_JSON_LONGITUDE = "longitude";
    private static final String KEY_JSON_GEO_PERMISSION_GRANTED = "GeoPermissionGranted";
    private static final String KEY_JSON_ACCURACY = "accuracy";
    private Context mContext;
    private BroadcastReceiver packageFinishedReceiver;
    private IntentFilter packageFilter;
    private BroadcastReceiver uploadFinishedReceiver;
    private IntentFilter uploadFilter;
    private BroadcastReceiver startJobStatusReceiver;
    private BroadcastReceiver endJobStatusReceiver;
    private BroadcastReceiver updateJobStatusReceiver;
    private IntentFilter startJobStatusFilter;
    private IntentFilter endJobStatusFilter;
    private IntentFilter updateJobStatusFilter;
    private BroadcastReceiver uploadUpdateProgressReceiver;
    private IntentFilter uploadUpdateProgressFilter;
    private OnCompleteListener mOnCompleteListener;
    private OnErrorListener mOnErrorListener;
    private OnUpdateListener mOnUpdateListener;
    private OnStartJobStatusListener mOnStartJobStatusListener;
    private OnEndJobStatusListener mOnEndJobStatusListener;
    private OnUpdateJobStatusListener mOnUpdateJobStatusListener;
    private OnAuthenticatedListener mOnAuthenticatedListener;
    private OnEnrolledListener mOnEnrolledListener;
    private boolean mIsAuthenticationMode;
    /**
     * Default geo data, replaced in submit only when the config carries its own.
     */
    private GeoInfos mGeoInformation = new GeoInfos();
    private String mGeoInfoJson;
    private RetryOnFailurePolicy mRetryOnFailurePolicy;
    /**
     * Set by submit to the policy's max retry count and decremented by every
     * dequeueAndExecuteThread call, which stops scheduling once the count drops below zero.
     */
    private int mCurrentRetryCount = 0;
    private SIDNetData mSidData;
    private AppData mAppData;
    /**
     * Present only after submitAll, and set to null by dequeueNextJob(SIDException) once no tags
     * remain, so every use checks for null first.
     */
    private JobQueueHandler jobQueueHandler;
    private String mTag;
    private PartnerParams mPartnerParams = new PartnerParams();
    private int mJobType;
    private TimeWatch timeWatch;
    /**
     * Both flags are sent with each request; mRetry is also written from upload broadcasts, but
     * checkAndUpdateRetryFlag recomputes both before every send.
     */
    private boolean mRetry = false;
    private boolean mRequestNewToken = false;
    private ISIDFileManager sidFileManager = new SIFileManager();
    /**
     * The pending or running scheduled attempt; at most one is active because
     * dequeueAndExecuteThread checks it before scheduling another.
     */
    private ScheduledFuture<?> currentFuture;
    /**
     * Holds repeated references to this object, one per allowed attempt, polled one at a time.
     */
    private Queue<Runnable> threadQueue;

    public SIDNetworkRequest(Context context) {
        mContext = context;
        mAppData = AppData.getInstance(context);
    }

    /**
     * Builds the receivers and filters without registering them; registerListeners must follow,
     * and unregisterListeners reads the same fields.
     */
    public void initialize() {
        registerErrorReceiver();
        registerUploadFinishedReceiver();
        registerUploadUpdateProgressReceiver();
        registerStartJobStatusReceiver();
        registerEndJobStatusReceiver();
        registerUpdateJobStatusReceiver();
    }

    private void registerUploadFinishedReceiver() {
        uploadFilter = new IntentFilter();
        uploadFilter.addAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPLOAD_FINISHED");
        uploadFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Confidence stays 0 when the broadcast carries no status or the status has no
                // result.
                int confidenceValue = 0;
                boolean isSuccess = intent.getBooleanExtra("keyIsSuccess", false);
                mRetry = intent.getBooleanExtra("com.melvadex.libsmileid.upload.KEY_RETRY_FLAG", false);
                StatusResponse jobStatus = intent.getParcelableExtra("com.melvadex.libsmileid.upload.KEY_JOB_STATUS_RESPONSE");
                SIDResponse sidResponse = new SIDResponse();
                if (jobStatus != null) {
                    confidenceValue = jobStatus.getResult() == null ? 0 : (int) jobStatus.getResult().getConfidenceValue();
                    // The result's partner params may be null, which is why the response below
                    // falls back to an empty PartnerParams.
                    mPartnerParams = getPartnerParams(jobStatus);
                    sidResponse.setStatusResponse(jobStatus);
                }
                int errorCode = intent.getIntExtra("keyErrorCode", -1);

                // Completion fires for every upload-finished broadcast, before success or failure
                // is decided.
                if (mOnCompleteListener != null) {
                    mOnCompleteListener.onComplete();
                }
                sidResponse.setTag(mTag);
                sidResponse.setPartnerParams(mPartnerParams == null ? new PartnerParams() : mPartnerParams);
                sidResponse.setSuccess(isSuccess);
                sidResponse.setConfidenceValue(confidenceValue);

                // On success the result is delivered first, then cancel drops any pending retries.
                if (isSuccess) {
                    handleJobResponse(sidResponse);
                    cancel();
                } else {
                    String errMsg = intent.getStringExtra("keyErrorMsg");
                    // An enroll failure ends the job here with no retry; the enrolled listener
                    // hears of it only when the code is fatal.
                    if (errorCode == SIDError.ENROLL_FAILED) {
                        if (SIDError.isFatalFailure(errorCode)
                                && mOnEnrolledListener != null) {
                            mOnEnrolledListener.onEnrolled(sidResponse);
                            if (jobQueueHandler != null) {
                                jobQueueHandler.dequeueNextJob();
                            }
                        }
                        cancel();
                        return;
                    } else if (mOnErrorListener != null) {
                        String errorMessage = SIDError.getErrorMessage(context,
                                errorCode);
                        if (!TextUtils.isEmpty(errMsg)) {
                            errorMessage = errMsg;
                            sidResponse.setResultText(errMsg);
                        }

                        SIDException sidException = new SIDException(errorMessage);
                        sidException.setErrorCode(errorCode);
                        sidException.setFailedTag(mTag);
                        mOnErrorListener.onError(sidException);
                        // AUTH_FAILED both records the error and advances the queue; other codes
                        // only record it, leaving advancement to the result paths below.
                        if (errorCode == SIDError.AUTH_FAILED) {
                            dequeueNextJob(sidException);
                        } else if (jobQueueHandler != null) {
                            jobQueueHandler.enqueueError(sidException);
                        }
                    }

                    // Like an enroll failure, an auth failure stops retries; the authenticated
                    // listener is called only in authentication mode with a fatal code.
                    if (errorCode == SIDError.AUTH_FAILED) {
                        if (SIDError.isFatalFailure(errorCode)
                                && mIsAuthenticationMode
                                && mOnAuthenticatedListener != null) {
                            mOnAuthenticatedListener.onAuthenticated(sidResponse);
                            if (jobQueueHandler != null) {
                                jobQueueHandler.dequeueNextJob();
                            }
                        }
                        cancel();
                        return;
                    }

                    // A non-fatal failure is still delivered as a result; then the next queued
                    // attempt is scheduled after the policy's max retry timeout unless the status
                    // says the job is complete.
                    handleJobResponse(sidResponse);
                    if (jobStatus == null || !jobStatus.isJobComplete()) {
                        dequeueAndExecuteThread(mRetryOnFailurePolicy.getMaxRetryTimeout());
                    }
                }

            }
        };
    }

    /**
     * Routes the response by mode, then advances any job queue; used on success and on non-fatal
     * failure.
     */
    private void handleJobResponse(SIDResponse sidResponse) {
        if (mIsAuthenticationMode) {
            if (mOnAuthenticatedListener != null)
                mOnAuthenticatedListener.onAuthenticated(sidResponse);
        } else {
            if (mOnEnrolledListener != null)
                mOnEnrolledListener.onEnrolled(sidResponse);
        }
        if (jobQueueHandler != null) {
            jobQueueHandler.dequeueNextJob();
        }
    }

    /**
     * Returns an empty PartnerParams when there is no result, otherwise whatever the result holds,
     * which may itself be null.
     */
    private PartnerParams getPartnerParams(StatusResponse jobStatus) {
        PartnerParams partnerParams = new PartnerParams();
        if (jobStatus != null && jobStatus.getResult() != null) {
            partnerParams = jobStatus.getResult().getPartnerParams();
        }
        return partnerParams;
    }

    /**
     * Stops the current job: drops queued retry runs, cancels a scheduled attempt (interrupting it
     * if running), then broadcasts the cancel action whether or not anything was pending.
     */
    public void cancel() {
        if (threadQueue != null && !threadQueue.isEmpty()) {
            threadQueue.clear();
        }
        cancelFuture();
        broadcastCancellation();
    }

    /**
     * Cancels the current job and then the job queue, if submitAll created one.
     */
    public void cancelAll() {
        cancel();
        if (jobQueueHandler != null) {
            jobQueueHandler.cancel();
        }
    }

    private void broadcastCancellation() {
        Intent intent = new Intent();
        intent.setAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_CANCEL");
        mContext.sendBroadcast(intent);
    }

    public PartnerParams getPartnerParams() {
        return mPartnerParams;
    }

    private void cancelFuture() {
        if (currentFutureActive()) {
            currentFuture.cancel(true);
        }
    }

    /**
     * True only while a scheduled attempt has neither finished nor been cancelled.
     */
    private boolean currentFutureActive() {
        return currentFuture != null && !currentFuture.isCancelled() && !currentFuture.isDone();
    }

    /**
     * Treats the package-finished broadcast as an error; run sends it with no error code after an
     * IOException, so the code read here falls back to 21.
     */
    private void registerErrorReceiver() {
        packageFilter = new IntentFilter();
        packageFilter.addAction(PackageInfoService.ACTION_BROADCAST_ON_PACKAGE_FINISHED);
        packageFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (mOnErrorListener != null) {
                    int errorCode = intent.getIntExtra(
                            "com.melvadex.libsmileid.core.KEY_ERROR_CODE", 21);
                    String errorMessage = SIDError.getErrorMessage(context,
                            errorCode);
                    SIDException sidException = new SIDException(errorMessage);
                    sidException.setErrorCode(errorCode);
                    sidException.setFailedTag(mTag);
                    mOnErrorListener.onError(sidException);
                    // Only reported errors advance the job queue; with no error listener the
                    // broadcast is ignored.
                    dequeueNextJob(sidException);
                }
            }
        };
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        mOnCompleteListener = onCompleteListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        mOnUpdateListener = onUpdateListener;
    }

    public void setOnStartJobStatusListener(OnStartJobStatusListener onStartJobStatusListener) {
        mOnStartJobStatusListener = onStartJobStatusListener;
    }

    public void setOnEndJobStatusListener(OnEndJobStatusListener onEndJobStatusListener) {
        mOnEndJobStatusListener = onEndJobStatusListener;
    }

    public void setOnUpdateJobStatusListener(OnUpdateJobStatusListener onUpdateJobStatusListener) {
        mOnUpdateJobStatusListener = onUpdateJobStatusListener;
    }

    public void setOnAuthenticatedListener(OnAuthenticatedListener onAuthenticatedListener) {
        mOnAuthenticatedListener = onAuthenticatedListener;
    }

    public void setOnEnrolledListener(OnEnrolledListener onEnrolledListener) {
        mOnEnrolledListener = onEnrolledListener;
    }

    /**
     * ENROLL maps to 1; AUTHENTICATION and any other mode map to 0.
     */
    private int getJobType(SIDConfig.Mode mode) {
        switch (mode) {
            case ENROLL:
                return 1;
            case AUTHENTICATION:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Called with the authentication flag: in enroll mode the stored user id and last enrolled job
     * id are cleared first, and an enrolled job id is stored only in authentication mode. Example:
     * an enroll with user id u1 clears both, then stores u1.
     */
    private void setUserData(PartnerParams partnerParams, boolean publicKeyFlag) {
        if (partnerParams == null) return;
        if (!publicKeyFlag) {
            mAppData.removeUserId();
            mAppData.removeLastEnrolledJobId();
        }
        if (!TextUtils.isEmpty(partnerParams.getUserId())) {
            mAppData.setUserId(partnerParams.getUserId());
        }
        if (!TextUtils.isEmpty(partnerParams.getEnrolledJobId()) && publicKeyFlag) {
            mAppData.setLastEnrollJobId(partnerParams.getEnrolledJobId());
        }
    }

    /**
     * @throws NullPointerException if the network data is not set
     */
    @Override
    public void submit(SIDConfig config) {
        // Throws before any field changes, so a config without network data leaves the previous
        // job's state untouched.
        checkConfigValid(config);

        // A tag that is not idle is reported and skipped; if reading the idle tags throws
        // IOException the check passes.
        if (!checkTagExists(config.getSubmittedTag())) {
            return;
        }
        this.mTag = config.getSubmittedTag();

        if (config.getGeoInformation() != null)
            this.mGeoInformation = config.getGeoInformation();

        mRetryOnFailurePolicy = RetryOnFailurePolicy.DEFAULT;
        if (config.getRetryOnfailurePolicy() != null) {
            mRetryOnFailurePolicy = config.getRetryOnfailurePolicy();
        }
        // Example: a max retry count of 3 fills the queue with 3 runs; calls at counts 3, 2 and 1
        // schedule them, the call at 0 finds the queue empty, and later calls return early.
        mCurrentRetryCount = mRetryOnFailurePolicy.getMaxRetryCount();
        mPartnerParams = SIDMetadata.INSTANCE.getPartnerParams();
        mJobType = config.getJobType();
        mSidData = config.getSmileIdNetData();
        // Every mode other than ENROLL is treated as authentication.
        mIsAuthenticationMode = !SIDConfig.Mode.ENROLL.equals(config.getMode());
        // Starts the clock that checkAndUpdateRetryFlag reads to set the retry and new-token
        // flags.
        timeWatch = TimeWatch.start();

        coreSubmit(config);
    }

    @Override
    public void submitAll(SIDConfig config) {
        // The handler is kept so later result and error paths can move it to the next job.
        jobQueueHandler = new JobQueueHandler(mContext, this, config);
        jobQueueHandler.dequeueNextJob();
    }

    /**
     * Resets stored job state, rebuilds the geo JSON and the retry queue, then schedules the first
     * attempt after 100 ms.
     */
    private void coreSubmit(SIDConfig config) {
        mAppData.uploadComplete(false);
        mAppData.clearJobResponse();

        mAppData.setCurrentJobType(getJobType(config.getMode()));
        setUserData(SIDMetadata.INSTANCE.getPartnerParams(), mIsAuthenticationMode);
        initGeolLocationData();

        initThreadQueue(mRetryOnFailurePolicy);
        dequeueAndExecuteThread(100);
    }

    private void checkConfigValid(SIDConfig config) {
        if (config.getSmileIdNetData() == null) {
            throw new NullPointerException("Network data not set");
        }
    }

    /**
     * Returns false after reporting TAG_NOT_FOUND and advancing any job queue; the error listener
     * is optional here.
     */
    private boolean checkTagExists(String selectedTag) {
        try {
            if (!sidFileManager.getIdleTags().contains(selectedTag)) {
                SIDException sidException = new SIDException(
                        SIDError.getErrorMessage(mContext, SIDError.TAG_NOT_FOUND));
                sidException.setFailedTag(selectedTag);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(sidException);
                }
                dequeueNextJob(sidException);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Stores captured data under the tag through PackageInfoService; a failure advances the job
     * queue only when an error listener is set.
     */
    void saveDataForLaterUse(String submittedTag, SIDNetData sidNoTagData) {
        try {
            PackageInfoService packageInfoService = new PackageInfoService(mContext);
            packageInfoService.saveCapturedData(submittedTag, sidNoTagData);
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnErrorListener != null) {
                SIDException sidException = new SIDException(e.getMessage());
                sidException.setFailedTag(submittedTag);
                mOnErrorListener.onError(sidException);
                dequeueNextJob(sidException);
            }
        } catch (SIDException e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(e);
                dequeueNextJob(e);
            }
        }
    }

    /**
     * Records the error on the queue and moves to the next job; the handler is dropped once it has
     * no tags left, so later calls here do nothing.
     */
    private void dequeueNextJob(SIDException e) {
        if (jobQueueHandler != null) {
            jobQueueHandler.enqueueError(e);
            jobQueueHandler.dequeueNextJob();
            if (!jobQueueHandler.hasMoreTags()) {
                jobQueueHandler = null;
            }
        }
    }

    private void initGeolLocationData() {
        JSONObject geoInfoJson = new JSONObject();
        try {
            // A JSONException leaves mGeoInfoJson as it was, which is null on the first job.
            mGeoInfoJson = createGeoLocationJson(geoInfoJson, mGeoInformation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @VisibleForTesting
    void startPackageService(PackageInfoService packageInfoService, SIDNetData smileIdNetData, boolean publicKey) throws IOException {
        if (smileIdNetData == null) {
            throw new NullPointerException("Received null net data");
        }
        // The auth URL is rewritten in place on the shared net data, so later retries find no "#"
        // left and send the same URL.
        smileIdNetData.setAuthUrl(insertPartnerId(smileIdNetData.getAuthUrl()));
        // Must run before the request is built, since the request copies both flags.
        checkAndUpdateRetryFlag();
        packageInfoService.packAndSend(createCoreRequestData(smileIdNetData, publicKey));
    }

    private CoreRequestData createCoreRequestData(SIDNetData smileIdNetData, boolean publicKey) {
        CoreRequestData coreRequestData = new CoreRequestData();
        coreRequestData.setNetworkRequestData(smileIdNetData);
        coreRequestData.setGeoInfoJson(mGeoInfoJson);
        coreRequestData.setPartnerParams(mPartnerParams);
        coreRequestData.setTag(mTag);
        coreRequestData.setRequestNewToken(mRequestNewToken);
        coreRequestData.setRetry(mRetry);
        coreRequestData.setJobType(mJobType);
        // The authentication flag that run passes in is sent as the request's authentication mode.
        coreRequestData.setIsAuthenticationMode(publicKey);
        return coreRequestData;
    }

    //Token renewal for 15 minutes.
    private void checkAndUpdateRetryFlag() {
        // Example: at 5 minutes mRetry is set; at 20 minutes mRetry is cleared, mRequestNewToken
        // is set and the watch resets so the next window starts over; under 1 minute neither flag
        // is set.
        mRequestNewToken = false;
        mRetry = timeWatch != null
                && timeWatch.time(TimeUnit.MINUTES) >= 1
                && timeWatch.time(TimeUnit.MINUTES) <= 15;
        if (timeWatch != null && timeWatch.time(TimeUnit.MINUTES) > 15) {
            timeWatch.reset();
            mRequestNewToken = true;
        }
    }

    /**
     * Null becomes an empty string, and every "#" is replaced by PARTNER_ID.
     */
    private String insertPartnerId(String authUrl) {
        authUrl = authUrl == null ? "" : authUrl;
        return authUrl.replace("#", PARTNER_ID);
    }

    @VisibleForTesting
    String createGeoLocationJson(JSONObject geoInfoJson, GeoInfos geoInfos) throws JSONException {
        geoInfoJson.put(KEY_JSON_GEO_PERMISSION_GRANTED, geoInfos.isGeoPermissionGranted());
        geoInfoJson.put(KEY_JSON_LATITUDE, geoInfos.getLatitude());
        geoInfoJson.put(KEY_JSON_LONGITUDE, geoInfos.getLongitude());
        geoInfoJson.put(KEY_JSON_ALTITUDE, geoInfos.getAltitude());
        geoInfoJson.put(KEY_JSON_ACCURACY, geoInfos.getAccuracy());
        geoInfoJson.put(KEY_JSON_LAST_UPDATE, geoInfos.getLastUpdate());
        return geoInfoJson.toString();
    }

    /**
     * Uses the receivers and filters built by initialize, so it must be called after it.
     */
    public void registerListeners() {
        registerNotExported(packageFinishedReceiver, packageFilter);
        registerNotExported(uploadFinishedReceiver, uploadFilter);
        registerNotExported(uploadUpdateProgressReceiver, uploadUpdateProgressFilter);
        registerNotExported(startJobStatusReceiver, startJobStatusFilter);
        registerNotExported(endJobStatusReceiver, endJobStatusFilter);
        registerNotExported(updateJobStatusReceiver, updateJobStatusFilter);
    }

    /** From API 33 the receiver is not exported, so only broadcasts sent from inside the app reach it. */
    private void registerNotExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private void registerUpdateJobStatusReceiver() {
        updateJobStatusFilter = new IntentFilter();
        updateJobStatusFilter.addAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPDATE_JOB_STATUS");
        updateJobStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The message is passed on as read, null when the extra is absent.
                String onUpdateJobStatusMessage = intent.getStringExtra("keyUpdateJobStatusMsg");
                if (mOnUpdateJobStatusListener != null) {
                    mOnUpdateJobStatusListener.onUpdateJobStatus(onUpdateJobStatusMessage);
                }
            }
        };
    }

    private void registerEndJobStatusReceiver() {
        endJobStatusFilter = new IntentFilter();
        endJobStatusFilter.addAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_END_JOB_STATUS");
        endJobStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mOnEndJobStatusListener != null) {
                    mOnEndJobStatusListener.onEndJobStatus();
                }

            }
        };
    }

    private void registerStartJobStatusReceiver() {
        startJobStatusFilter = new IntentFilter();
        startJobStatusFilter.addAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_START_JOB_STATUS");
        startJobStatusReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mOnStartJobStatusListener != null) {
                    mOnStartJobStatusListener.onStartJobStatus();
                }
            }
        };
    }

    private void registerUploadUpdateProgressReceiver() {
        uploadUpdateProgressFilter = new IntentFilter();
        uploadUpdateProgressFilter
                .addAction("com.melvadex.libsmileid.ACTION_BROADCAST_ON_UPLOAD_UPDATE_PROGRESS");
        uploadUpdateProgressReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (mOnUpdateListener != null) {
                    // Progress defaults to 0 when the extra is missing.
                    int progress = intent.getIntExtra("keyProgress", 0);
                    mOnUpdateListener.onUpdate(progress);
                }
            }
        };
    }

    /**
     * Receivers that initialize never created are skipped.
     */
    public void unregisterListeners() {
        if (uploadFinishedReceiver != null) {
            mContext.unregisterReceiver(uploadFinishedReceiver);
        }
        if (uploadUpdateProgressReceiver != null) {
            mContext.unregisterReceiver(uploadUpdateProgressReceiver);
        }
        if (packageFinishedReceiver != null) {
            mContext.unregisterReceiver(packageFinishedReceiver);
        }
        if (startJobStatusReceiver != null) {
            mContext.unregisterReceiver(startJobStatusReceiver);
        }
        if (endJobStatusReceiver != null) {
            mContext.unregisterReceiver(endJobStatusReceiver);
        }
        if (updateJobStatusReceiver != null) {
            mContext.unregisterReceiver(updateJobStatusReceiver);
        }
    }

    private void initThreadQueue(RetryOnFailurePolicy retryPolicy) {
        // The queue size is the policy count capped at MAX_RETRY_COUNT; capacity is at least 1
        // because ArrayBlockingQueue rejects a capacity of 0. Example: a count of 100 queues 60
        // runs.
        int max = retryPolicy.getMaxRetryCount() > MAX_RETRY_COUNT ?
                MAX_RETRY_COUNT : retryPolicy.getMaxRetryCount();
        // A queue left from an earlier job is cancelled first, which also cancels its scheduled
        // attempt.
        if (threadQueue != null && !threadQueue.isEmpty()) {
            cancel();
        }
        threadQueue = new ArrayBlockingQueue<>(Math.max(max, 1));
        for (int i = 0; i < max; i++) {
            threadQueue.add(this);
        }
    }

    /**
     * Schedules the next queued run only when none is active, yet decrements the count on every
     * call; a negative count stops all further scheduling.
     */
    private void dequeueAndExecuteThread(long maxRetryTimeout) {
        if (mCurrentRetryCount < 0) {
            return;
        }
        if (threadQueue != null && !threadQueue.isEmpty() && !currentFutureActive()) {
            currentFuture = ExecutorSupplier.getInstance()
                    .delayedBackgroundTask()
                    .schedule(threadQueue.poll(), maxRetryTimeout, TimeUnit.MILLISECONDS);
        }
        mCurrentRetryCount--;
    }

    @Override
    public void run() {
        try {
            startPackageService(new PackageInfoService(mContext), mSidData, mIsAuthenticationMode);
        } catch (IOException e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(PackageInfoService.ACTION_BROADCAST_ON_PACKAGE_FINISHED);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Receives the result in enroll mode, including a fatal enroll failure.
     */
    public interface OnEnrolledListener {
        void onEnrolled(SIDResponse sidResponse);
    }

    /**
     * Receives the result in authentication mode, including a fatal auth failure.
     */
    public interface OnAuthenticatedListener {
        void onAuthenticated(SIDResponse sidResponse);
    }

    public interface OnUpdateJobStatusListener {
        void onUpdateJobStatus(String updateJobStatusMessage);
    }

    public interface OnEndJobStatusListener {
        void onEndJobStatus();
    }

    public interface OnStartJobStatusListener {
        void onStartJobStatus();
    }

    public interface OnErrorListener {
        void onError(SIDException e);
    }

    public interface OnUpdateListener {
        void onUpdate(int progress);
    }
}
