/*
 * Uploads stored offline authentication jobs one at a time once the device has a network
 * connection, then sends each authenticated result to the server as a clock-in. Scheduling cancels
 * earlier work with this tag and enqueues one request that needs a network connection. When run,
 * the worker registers itself for every callback of one SID network request, loads the stored jobs
 * into a queue and starts the first. Error callbacks and clock-in responses call dequeueNextJob,
 * which posts the next upload after a delay. The queues, startTime and mClockInAuth are fields
 * shared by all these callbacks.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.model.OfflineAuth;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.database.viewmodel.OfflineAuthViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.interfaces.FetchOfflineAuthListener;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.events.ClockInEvent;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.utils.FirebaseUtils;
import com.belsavo.iclocker.utils.SIDRequestUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.model.SIDNetData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class OfflineJobUploadWorker extends Worker
        implements SIDNetworkRequest.OnAuthenticatedListener,
        SIDNetworkRequest.OnCompleteListener,
        SIDNetworkRequest.OnErrorListener,
        SIDNetworkRequest.OnUpdateListener {

    public static final String TAG = OfflineJobUploadWorker.class.getSimpleName();
    public static final String JOB_TAG = "JOB_TAG";
    /**
     * Pending jobs. setupTagList replaces the whole queue, and the delayed runnable in
     * dequeueNextJob removes the head just before uploading it.
     */
    private Queue<OfflineAuth> mTagQueue = new LinkedList<>();
    /**
     * Despite the name, this holds error messages rather than job tags. Only errors that satisfy
     * the retry check land here, and they are listed in the final notification.
     */
    private Queue<String> mFailedTagQueue = new LinkedList<>();
    private Context mContext;
    private SIDNetworkRequest mSINetworkRequest;
    /**
     * Reset by each upload, so every elapsed time logged by the callbacks is measured from the
     * most recently submitted job.
     */
    private long startTime;
    /**
     * Becomes true the first time the queue is non-empty, so a fetch that finds no jobs never
     * reaches the completion branch or shows its notification.
     */
    private boolean hasInitialContent;

    private ArrayList<OfflineAuth> successfulAuths;
    private ArrayList<OfflineAuth> failedAuths;
    /**
     * The record whose clock-in call is in flight. The response callback deletes it on success,
     * reading the field when the response arrives.
     */
    private OfflineAuth mClockInAuth;

    private static final int REPEAT_INTERVAL = 3;

    public static void scheduleOfflineAuthWork() {
        // Cancelling first stops earlier requests with this tag from running alongside the new
        // one.
        cancelExistingOfflineWork();
        // WorkManager holds the request until any network connection is available.
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest sync = new OneTimeWorkRequest.Builder(OfflineJobUploadWorker.class)
                .addTag(TAG)
                .setConstraints(constraints)
                .build();

        WorkManager.getInstance().enqueue(sync);
    }

    public static void cancelExistingOfflineWork() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }

    /**
     * Returns SUCCESS as soon as the job fetch has been started. The uploads then continue through
     * listener callbacks after this method returns, so the worker's result does not reflect them.
     */
    @NonNull
    @Override
    public Worker.Result doWork() {
        mContext = getApplicationContext();


        mSINetworkRequest = new SIDNetworkRequest(mContext);
        mSINetworkRequest.setOnCompleteListener(this);
        mSINetworkRequest.setOnErrorListener(this);
        mSINetworkRequest.setOnUpdateListener(this);
        mSINetworkRequest.setOnAuthenticatedListener(this);
        // Listeners are set and registered before setupTagList starts any upload, so the callbacks
        // for the first submit reach this object.
        mSINetworkRequest.initialize();
        mSINetworkRequest.registerListeners();
        successfulAuths = new ArrayList<>();
        failedAuths = new ArrayList<>();
        setupTagList();
        return Worker.Result.SUCCESS;
    }

    /**
     * Sets the user and enrolled-job ids both on this request's partner params and on the shared
     * SIDMetadata params, then submits. Completion is reported through onError or onAuthenticated.
     */
    private void upload(OfflineAuth auth) {
        if(auth == null)
            return;
        String enrolledJobId = auth.getSmileJobId();
        String iclockerId = auth .getUserId();

        FirebaseUtils.subscribeToUserDevices(iclockerId);

        mSINetworkRequest.getPartnerParams().setEnrolledJobId(enrolledJobId);
        String baseSmileUserId = auth.getSmileUserId();
        mSINetworkRequest.getPartnerParams().setUserId(baseSmileUserId);

        String jobTag = auth.getJobTag();
        Timber.e("upload: jobTag--> %s",  jobTag);
        SIDConfig config;
        // Reset before each submit so the callbacks' elapsed times cover only this job.
        startTime = System.currentTimeMillis();
        config = SIDRequestUtils.getAuthSidConfig(mContext, jobTag, iclockerId, startTime);
        // Takes a second, separate timestamp. The same value becomes both the "timestamp" entry
        // and the input to the token.
        setPartnerParams(auth.getClockInRequestObject(), baseSmileUserId, System.currentTimeMillis(), enrolledJobId);
        // Stored after setPartnerParams on the shared params. onAuthenticated reads this tag back
        // from the response to find the stored record.
        SIDMetadata.INSTANCE.getPartnerParams().additionalValue(JOB_TAG, jobTag);

        mSINetworkRequest.submit(config);
    }

    private SIDConfig createConfig(String jobTag) {

        SIDNetData sidNetData = new SIDNetData();
        sidNetData.setAuthUrl("api/smile/auth");
        sidNetData.setPartnerUrl(SIDRequestUtils.partnerUrl("https://clockin-partner.example/bc/service-providers/"));
        sidNetData.setPartnerPort("8080");
        sidNetData.setLambdaUrl(SIDRequestUtils.lambdaUrl("https://auth-gateway.example/prod/"));
        sidNetData.setSidAddress("melvadex");
        sidNetData.setSidPort("8443");

        return (new SIDConfig.Builder(mContext)
                .setRetryOnfailurePolicy(SIDRequestUtils.getRetryOnFailurePolicy())
                .setMode(SIDConfig.Mode.AUTHENTICATION)
                .setSmileIdNetData(sidNetData)
                .setJobType(2)
        ).build(jobTag);
    }

    /**
     * Loads the stored jobs asynchronously and starts the queue from the fetch callback.
     */
    private void setupTagList() {

        // A one-element array lets the anonymous listener add to a local that must be effectively
        // final.
        final ArrayList<OfflineAuth>[] offline = new ArrayList[]{new ArrayList<>()};

        Timber.e("setupTagList: Worker running here");

        new OfflineAuthViewModel(MainApplication.getInstance()).fetchOfflineAuthJob(new FetchOfflineAuthListener() {
            @Override
            public void onCompleteFetchAuthTask(List<OfflineAuth> offlineAuths) {
                if(offlineAuths != null) {
                    Timber.e("setupTagList: tag size-->%s", offlineAuths.size());
                    offline[0].addAll(offlineAuths);

                    if(offlineAuths.size() > 0) {
                        Utilities.showNotificationSD(mContext, mContext.getString(R.string.text_upload_in_progress) , "Validating authentication tasks. ");
                    }
                }
                // The queue is rebuilt even when the fetch returns null, giving an empty queue.
                // dequeueNextJob is still called, which unregisters the listeners.
                mTagQueue = new LinkedList<>(offline[0]);
                dequeueNextJob();
            }
        });
    }

    /**
     * Writes onto the SIDMetadata singleton rather than the request object. For example, millis
     * 12345 is stored as the string "12345" under "timestamp" and is also passed to getIclockerKey
     * with the request's user id to derive the "token" value.
     */
    private void setPartnerParams(ClockInRequest clockInRequest, String userId, Long currentTimeMillis, String jobId) {
        PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
        partnerParams.setUserId(userId);
        partnerParams.setEnrolledJobId(jobId);

        partnerParams.setJobType(2);
        partnerParams.additionalValue("timestamp", Long.toString(currentTimeMillis));
        // The request's toString output is sent as the "data" value.
        partnerParams.additionalValue("data", clockInRequest.toString());

        String userAccessToken = SIDRequestUtils.getIclockerKey(mContext, currentTimeMillis, clockInRequest.getUserId());

        partnerParams.additionalValue("token", userAccessToken);
    }

    /**
     * Advances the queue. If jobs remain, it posts the next upload. If the queue is drained after
     * having held jobs, it reports failures and clears both queues. Listeners are unregistered
     * only once nothing is left to upload.
     */
    private void dequeueNextJob() {

        if(!mTagQueue.isEmpty()) {
            hasInitialContent = true;
            // new Handler() binds to the calling thread's Looper, so the upload runs on that
            // thread 500 ms later.
            new Handler().postDelayed(() -> {
                // Checked again inside the runnable because onStopped may clear the queue during
                // the delay; in that case nothing is uploaded.
                OfflineAuth offlineAuth = mTagQueue.peek();
                if(offlineAuth != null) {
                    Timber.e("dequeueNextJob: scheduling next task: %s", offlineAuth.getJobTag());
                    upload(mTagQueue.poll());
                }
            }, 500);
        }
        else if(hasInitialContent){

            int size = mFailedTagQueue.size();
            if(size > 0) {
                // With two retryable errors the title reads "Job uploads complete. 2 job(s)
                // failed!" and the body lists each message on its own line.
                String title = "Job uploads complete. " + size + " job(s) failed!";
                StringBuilder sb = new StringBuilder();
                for(String tag : mFailedTagQueue) {
                    sb.append(tag).append('\n');
                    Timber.tag(TAG).e("dequeueNextJob: failed: %s", tag);
                }
                Utilities.showNotificationSD(mContext, title,sb.toString());
            }

            mFailedTagQueue.clear();
            mTagQueue.clear();
        }

        // On a non-empty queue this is skipped, because the head is only removed later by the
        // posted runnable.
        if(mTagQueue.isEmpty()) {
            try {
                mSINetworkRequest.unregisterListeners();
            }
            catch (IllegalArgumentException e) {
                // An IllegalArgumentException from unregistering is logged rather than allowed to
                // end the callback.
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onComplete() {
        Timber.tag(TAG).e("onComplete called");
    }

    @Override
    public void onError(SIDException e) {

        if (Utilities.satisfiesRetry(e)) {
            mFailedTagQueue.add(e.getMessage());
        }
        else {
            String jobTag = e.getFailedTag();

            final OfflineAuthViewModel offlineAuthViewModel = new OfflineAuthViewModel(MainApplication.getInstance());

            offlineAuthViewModel.fetchSingleOfflineAuthJob(jobTag, offlineAuth -> {
                if(offlineAuth != null) {
                    failedAuths.add(offlineAuth);
                    offlineAuthViewModel.deleteSingleOfflineAuthJob(offlineAuth);
                }
            });
        }

        long elapsedTime = System.currentTimeMillis() - startTime;
        // Whole seconds since the last submit; for example, 2500 ms is logged as 2.
        AnswersLog.logAuthErrorEvent(elapsedTime / 1000, e.getMessage());

        dequeueNextJob();
    }

    @Override
    public void onUpdate(int i) {
        if (i == 100) {
            long totalOfflineTime = System.currentTimeMillis() - startTime;
            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE, ClockInEvent.Report.NONE, ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.ON_UPLOAD, totalOfflineTime);
            AnswersLog.logAuthUploadEvent(totalOfflineTime / 1000);
        }
    }

    @Override
    public void onAuthenticated(SIDResponse sidResponse) {
        String jobTag = (String) sidResponse.getPartnerParams().getAddtionalValues().get(JOB_TAG);

        final OfflineAuthViewModel offlineAuthViewModel = new OfflineAuthViewModel(MainApplication.getInstance());

        long totalAuthTime = System.currentTimeMillis() - startTime;
        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE, ClockInEvent.Report.SUCCESS, ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.ON_AUTHENTICATED, totalAuthTime);

        // A null result text is logged as an empty string.
        String resultText = sidResponse.getResultText() == null ? "" : sidResponse.getResultText();
        AnswersLog.logAuthSuccessEvent(totalAuthTime / 1000, resultText, sidResponse.getConfidenceValue());

        // Only a matching stored record advances the queue from this callback. It is deleted once
        // the server accepts the clock-in.
        offlineAuthViewModel.fetchSingleOfflineAuthJob(jobTag, offlineAuth -> {
            if(offlineAuth != null) {
                successfulAuths.add(offlineAuth);

                ClockInRequest clockInRequest = offlineAuth.getClockInRequestObject();
                // The request is marked OFFLINE and carries the match flag and confidence from the
                // response.
                clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
                clockInRequest.setMatch(sidResponse.isSuccess());
                clockInRequest.setConfidenceLevel(sidResponse.getConfidenceValue());
                // Set before clockUserIn so the response callback deletes this record.
                mClockInAuth = offlineAuth;
                // The local log is written before the server call, whatever the server later
                // answers.
                saveSuccessfulLog(clockInRequest);
                clockUserIn(clockInRequest);
            }
        });
    }

    /**
     * Stores a local record of the action. A request without an action type is logged as CLOCK_IN,
     * using that type's name.
     */
    private void saveSuccessfulLog(ClockInRequest request) {
        ClockInLog log = new ClockInLog();
        log.setActionType((request.getActionType() != null ? request.getActionType() : ActionType.CLOCK_IN).getName());
        log.setTimeOfAction(request.getClockInTime());
        log.setLocationId(request.getLocationId());
        log.setUserId(request.getUserId());

        ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(MainApplication.getInstance());
        clockInLogViewModel.insertSingleClockInLog(log);

        Timber.tag(TAG).e("done inserting log %s", log);
    }

    @Override
    public void onStopped(boolean b) {
        super.onStopped(b);

        try {
            if(mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        }
        catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }

        mFailedTagQueue.clear();
        mTagQueue.clear();
    }

    /**
     * Sends the clock-in asynchronously. Only an HTTP-successful response deletes the stored
     * record. An unsuccessful response or a network failure keeps it, and every outcome advances
     * the queue.
     */
    private void clockUserIn(ClockInRequest request) {

        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<ClockInResponse> call = client.clockIn(request);
        call.enqueue(new Callback<ClockInResponse>() {
            @Override
            public void onResponse(@NonNull Call<ClockInResponse> call, @NonNull Response<ClockInResponse> response) {
                ClockInResponse clockInResponse = response.body();
                if(response.isSuccessful() && mClockInAuth != null) {
                    new OfflineAuthViewModel(MainApplication.getInstance()).deleteSingleOfflineAuthJob(mClockInAuth);
                }
                dequeueNextJob();
            }

            @Override

            public void onFailure(@NonNull Call<ClockInResponse> call, @NonNull Throwable t) {
                // The failure is logged and the record stays stored for a later run.
                Crashlytics.logException(t);
                dequeueNextJob();
            }
        });
    }

}
