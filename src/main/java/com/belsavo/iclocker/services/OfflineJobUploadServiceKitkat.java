/*
 * Queues a background job that uploads an offline verification once the device is connected, then
 * sends the matching clock-in or clock-out request to the server. scheduleOfflineJob packs the
 * serialized request and identifiers into the job input, and doWork reads them back. doWork either
 * posts the clock-in directly or first submits a verification request whose listener callbacks on
 * this class continue the flow. A successful match leads to clockUserIn, and a server reply with
 * code 0 saves an approved local log. A three-minute countdown, built on the main thread and
 * cancelled by every reply path, reports through onProcessCountDownExceeded when no reply comes in
 * time.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.ProcessCounterTask;
import com.belsavo.iclocker.utils.SIDRequestUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.RetryOnFailurePolicy;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.model.SIDNetData;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class OfflineJobUploadServiceKitkat extends Worker
        implements ProcessCounterTask.ProcessWatcher, SIDNetworkRequest.OnAuthenticatedListener, SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {
    /**
     * Added to each scheduled request as its WorkManager tag and used as the log tag.
     */
    public static final String TAG = "OfflineJobUploadKitkat";

    /**
     * doWork only runs the upload while the input retry count is at most this value, so counts 0
     * through 3 do work and higher counts return at once.
     */
    private static final int MAX_RETRY_LIMIT = 3;
    /**
     * Countdown length in milliseconds: 180000 ms is three minutes.
     */
    private static final long REQUEST_TIME_LIMIT = 180000L;
    /**
     * Tick interval of the countdown in milliseconds, one second.
     */
    private static final long TIME_INTERVAL = 1000L;
    /**
     * Set at the start of doWork and read by every callback, so no callback may run before doWork.
     */
    private Context context;
    /**
     * Created once per worker instance in doWork, which registers this class as its complete,
     * error, update and authenticated listener.
     */
    private SIDNetworkRequest mSINetworkRequest;
    private String mTitle;
    /**
     * Built on the main thread inside doWork; it stays null until the posted block runs, hence the
     * null checks in the callbacks.
     */
    private ProcessCounterTask processCounterTask;
    /**
     * Parsed from the job input in doWork and shared with the callbacks and onStopped, which use
     * it to send, log and fetch history.
     */
    private ClockInRequest clockInRequest;

    /**
     * The job runs only under a connected-network constraint. Type 101 sends doWork down the
     * verification path rather than the type 100 direct clock-in, and the retry count starts at 0.
     */
    public static void scheduleOfflineJob(String smileJobId, String userTag, String smileUserId, String clockInRequest) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data data = new Data.Builder()
                .putString("CLOCK_IN_REQ", clockInRequest)
                .putInt("RETRY_COUNT", 0)
                .putString("USER_TAG_", userTag)
                .putString("smile_user_id", smileUserId)
                .putString("smile_job_id", smileJobId)
                .putInt("JOB_REQUEST_TYPE", 101)
                .build();
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(OfflineJobUploadServiceKitkat.class);
        builder.addTag(OfflineJobUploadServiceKitkat.TAG)
                .setInputData(data)
                .setConstraints(constraints);
        OneTimeWorkRequest workerRequest = builder.build();
        WorkManager.getInstance().enqueue(workerRequest);
    }

    /**
     * Runs on the WorkManager thread and returns success once the request has been handed off; the
     * clock-in result arrives later through the listener callbacks.
     */
    @NonNull
    @Override
    public Result doWork() {
        this.context = getApplicationContext();
        this.mTitle = context.getString(R.string.offline_upload_title);

        // Gives this worker thread a Looper if it lacks one, as Handlers created on this thread
        // need one.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // The countdown is built on the main thread, whose Looper runs, so its onFinish can fire.
        CountDownLatch timerReady = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            processCounterTask = new ProcessCounterTask(REQUEST_TIME_LIMIT, TIME_INTERVAL);
            processCounterTask.setProcessWatcher(this);
            timerReady.countDown();
        });
        try {
            // Blocks until the main thread has created the counter, so processCounterTask is set
            // before start() is called below. An interrupt restores the thread's flag and lets the
            // method continue.
            timerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Data data = getInputData();

        int retryCount = data.getInt("RETRY_COUNT", 0);
        String jobId = data.getString("smile_job_id");
        String userId = data.getString("smile_user_id");

        // With retry count 4 or more, nothing is sent and the method still returns success.
        if (retryCount <= MAX_RETRY_LIMIT) {
            String request = data.getString("CLOCK_IN_REQ");
            clockInRequest = ClockInRequest.getClockInRequest(request);

            // Type 100 skips verification and posts the clock-in directly, while any other type,
            // such as the 101 set by scheduleOfflineJob, takes the verification branch.
            if (data.getInt("JOB_REQUEST_TYPE", 0) == 100) {
                doJobBeforeCob();
            } else {
                if (mSINetworkRequest == null) {
                    mSINetworkRequest = new SIDNetworkRequest(context);
                    mSINetworkRequest.setOnCompleteListener(this);
                    mSINetworkRequest.setOnErrorListener(this);
                    mSINetworkRequest.setOnUpdateListener(this);
                    mSINetworkRequest.setOnAuthenticatedListener(this);
                    mSINetworkRequest.initialize();
                    mSINetworkRequest.registerListeners();
                }

                SIDNetData netData = new SIDNetData();
                netData.setAuthUrl("api/smile/auth");
                netData.setPartnerUrl(SIDRequestUtils.partnerUrl("https://partner.example/bc/service-providers/"));
                netData.setPartnerPort("8080");
                netData.setLambdaUrl(SIDRequestUtils.lambdaUrl("https://lambda.example/prod/"));
                netData.setSidAddress("melvadex");
                netData.setSidPort("8443");
                // The auth token is derived from the current time and the request's user id, so
                // clockInRequest must have parsed before this line.
                netData.setAuthToken(SIDRequestUtils.getIclockerKey(context, System.currentTimeMillis(), clockInRequest.getUserId()));

                // The shared metadata params get the ids stored in the account, while the
                // request's own params below get the ids passed in the job input.
                PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
                partnerParams.setUserId(AccountUtils.getSmileUserId(context));
                partnerParams.setEnrolledJobId(AccountUtils.getSmileJobId(context));

                String userTag = data.getString("USER_TAG_");

                SIDConfig config = new SIDConfig.Builder(context)
                        .setMode(SIDConfig.Mode.AUTHENTICATION)
                        .setSmileIdNetData(netData)
                        .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                        .build(userTag);
                mSINetworkRequest.getPartnerParams().setEnrolledJobId(jobId);
                mSINetworkRequest.getPartnerParams().setUserId(userId);

                NotificationUtils.showProgressNotification(context, mTitle, context.getString(R.string.text_upload_in_progress), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                // The countdown starts right before submit, so the three-minute limit covers the
                // whole verification and upload.
                processCounterTask.start();
                mSINetworkRequest.submit(config);
                Timber.tag(TAG).d("onStartJob: started");
            }
        }
        return Result.SUCCESS;

    }

    /**
     * Marks the request as offline and sends it without any verification step.
     */
    private void doJobBeforeCob() {
        clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
        clockUserIn(clockInRequest);
    }

    /**
     * Called when the system stops the work. It schedules a history fetch and cancels the
     * countdown so it cannot later report a timeout.
     */
    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
        Timber.tag(TAG).d("onStopJob: job stopped");
        getHistoryData();
        if (processCounterTask != null)
            processCounterTask.cancel();
    }


    /**
     * Does nothing unless a user is logged in and the request was parsed; otherwise schedules a
     * single-history fetch for that email, user and location.
     */
    private void getHistoryData() {
        BioUser bioUser = MainApplication.getInstance().getBioUser();
        if (bioUser == null || clockInRequest == null) return;
        FetchUserSingleHistoryService.setHistoryRequestJob(context, clockInRequest.getEmail(),
                bioUser.getUserId(), clockInRequest.getLocationId());
    }

    /**
     * Lets the verification request retry up to 15 times, each with a 15000 ms timeout.
     */
    private RetryOnFailurePolicy getRetryOnFailurePolicy() {
        RetryOnFailurePolicy policy = new RetryOnFailurePolicy();
        int retries = 15;
        policy.setRetryCount(retries);
        policy.setRetryTimeout(TimeUnit.SECONDS.toMillis(15));
        return policy;
    }

    /**
     * Resets the countdown first, so the clock-in that follows gets a full three minutes before
     * the timeout fires.
     */
    @Override
    public void onAuthenticated(SIDResponse sidResponse) {
        Timber.tag(TAG).d("onAuthenticated: sidResponse-> %s", sidResponse);
        processCounterTask.resetTimer();
        // A failed match only cancels the countdown and unregisters listeners. No clock-in is sent
        // and no notification is shown.
        if (sidResponse.isSuccess()) {
            // Copies the confidence value and match result into the request before it is sent;
            // match is always true in this branch.
            clockInRequest.setConfidenceLevel(sidResponse.getConfidenceValue());
            clockInRequest.setMatch(sidResponse.isSuccess());
            clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
            Utilities.showNotification(context, mTitle, getString(R.string.verification_completed), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
            clockUserIn(clockInRequest);
        } else {
            processCounterTask.cancel();
        }
        // Listeners are unregistered after either outcome; an IllegalArgumentException from
        // unregistering is only logged.
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        } catch (IllegalArgumentException e) {
            Timber.tag(TAG).d(e, "onAuthenticated: ");
        }
    }

    @Override
    public void onComplete() {
        Timber.tag(TAG).d("onComplete: here");
        Utilities.showNotification(context, mTitle, getString(R.string.offline_upload_complete), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
    }

    private String getString(int stringResID) {
        return context.getString(stringResID);
    }

    /**
     * Stops the countdown, then either hands the error to jobFinishedAndRetry when
     * Utilities.satisfiesRetry accepts it or shows the mapped error message.
     */
    @Override
    public void onError(SIDException e) {
        if (processCounterTask != null)
            processCounterTask.cancel();

        Timber.tag(TAG).d("onError: %s", e.getMessage());
        if (Utilities.satisfiesRetry(e)) {
            jobFinishedAndRetry();
        } else {
            Utilities.showNotification(context, mTitle, context.getString(Utilities.getSIDErrorMessage(e)), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
        }


        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        } catch (IllegalArgumentException ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * Progress values of 100 or more show the upload-complete notification; lower values are only
     * logged.
     */
    @Override
    public void onUpdate(int i) {
        Timber.tag(TAG).d("onUpdate: progress-> %s", i);
        if (i >= 100) {
            Utilities.showNotification(context, mTitle, getString(R.string.offline_upload_complete), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
        }
    }

    /**
     * Sends the request asynchronously through Retrofit. Both callbacks cancel the countdown
     * before acting, so a late reply cannot also trigger the timeout notification.
     */
    public void clockUserIn(final ClockInRequest clockInRequest) {
        Timber.tag(TAG).d("clockUserIn: here-->");
        String message = clockInRequest.getActionType().isClockIn() ? "Performing clock-in" : "Performing clock-out";
        Utilities.showNotification(context, mTitle, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient bioCloudClient = httpClientBuilder.createService(BioCloudClient.class);
        Call<ClockInResponse> clockInResponseCall = bioCloudClient.clockIn(clockInRequest);
        clockInResponseCall.enqueue(new Callback<ClockInResponse>() {
            @Override
            public void onResponse(Call<ClockInResponse> call, Response<ClockInResponse> response) {
                if (processCounterTask != null) {
                    processCounterTask.cancel();
                }
                // Retrofit gives a null body for error HTTP statuses. In that case a failure
                // message is shown, the job goes to jobFinishedAndRetry() and no log is saved.
                if (response.body() != null) {
                    displayMessage(response);
                } else {
                    Utilities.showNotification(context, mTitle, getString(isClockIn(clockInRequest)
                            ? R.string.text_unsuccessful_clockin : R.string.text_unsuccessful_clock_out), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    jobFinishedAndRetry();
                }
            }

            @Override
            public void onFailure(Call<ClockInResponse> call, Throwable t) {
                if (processCounterTask != null) {
                    processCounterTask.cancel();
                }
                jobFinishedAndRetry();
                Log.e(TAG, "clockUserIn: onFailure: ", t);
            }
        });
    }

    private void jobFinishedAndRetry() {
    }

    /**
     * Stores the clock-in locally as APPROVED with its action name, time, location and user id;
     * only a code 0 reply reaches this.
     */
    private void saveSuccessfulLog(ClockInRequest clockInRequest) {
        ClockInLog clockInLog = new ClockInLog();
        clockInLog.setActionType(clockInRequest.getActionType().getName());
        clockInLog.setTimeOfAction(clockInRequest.getClockInTime());
        clockInLog.setLocationId(clockInRequest.getLocationId());
        clockInLog.setUserId(clockInRequest.getUserId());
        clockInLog.setStatus(Status.APPROVED.name());
        new ClockInLogViewModel(MainApplication.getInstance()).insertSingleClockInLog(clockInLog);
    }


    /**
     * Chooses the notification from the server code: 0 means success, and any other code, listed
     * or not, shows the failure title for the action with the server description as text.
     */
    private void displayMessage(@NonNull Response<ClockInResponse> response) {
        String successClockIn = getString(R.string.text_success_clockin);
        String successClockOut = getString(R.string.text_success_clock_out);
        String successClockOutBeforeCob = getString(R.string.text_success_clock_out_before_cob);

        String unsuccessfulClockIn = getString(R.string.text_unsuccessful_clockin);
        String unsuccessfulClockOut = getString(R.string.text_unsuccessful_clock_out);
        String textTitle = getString(R.string.clock_out_text);

        ClockInResponse clockInResponse = response.body();

        // onResponse has already checked the body, so this return only guards direct calls.
        if (clockInResponse == null) return;
        String failureAction;

        String message = clockInResponse.getDescription();
        switch (clockInResponse.getCode()) {
            case 0:
                String title;
                if (isClockIn(clockInRequest)) {
                    title = successClockIn;
                    Utilities.showNotification(context, title, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                } else if (!TextUtils.isEmpty(clockInRequest.getDescription())) {
                    Utilities.showNotification(context, textTitle, successClockOutBeforeCob, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                } else {
                    title = successClockOut;
                    Utilities.showNotification(context, title, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                }

                // save the data
                saveSuccessfulLog(clockInRequest);
                break;
            case -1:
            case -2:
            case -3:
            default:
                if (isClockIn(clockInRequest)) {
                    failureAction = unsuccessfulClockIn;
                    Utilities.showNotification(context, failureAction, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                } else {
                    failureAction = unsuccessfulClockOut;
                    Utilities.showNotification(context, failureAction, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                }
                break;
        }
    }

    /**
     * Any action type other than CLOCK_IN, including clock-out, counts as not clock-in for the
     * titles above.
     */
    private boolean isClockIn(ClockInRequest clockInRequest) {
        return clockInRequest.getActionType().equals(ActionType.CLOCK_IN);
    }

    /**
     * Called by the countdown after three minutes without a cancel or reset; it shows the offline
     * failure status and passes the job to jobFinishedAndRetry.
     */
    @Override
    public void onProcessCountDownExceeded() {
        Utilities.showNotification(context, mTitle, getString(R.string.failed_job_status_auth_offline), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
        jobFinishedAndRetry();
    }
}
