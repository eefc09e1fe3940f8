/*
 * Uploads a clock-in or clock-out that was recorded offline, as a scheduled background job.
 * onStartJob reads the serialized request and its retry count from the job extras. Request type
 * 100 posts straight to the server through clockUserIn; any other type first runs authentication
 * through SIDNetworkRequest, and onAuthenticated adds the confidence and match result before
 * calling clockUserIn. The server's response code picks the notification and, on code 0, saves an
 * approved ClockInLog locally. Network failures, retryable SID errors and the processCounterTask
 * countdown all go through jobFinishedAndRetry, which raises RETRY_COUNT and schedules a new job,
 * while other outcomes call jobFinished without retry.
 */
package com.belsavo.iclocker.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.events.ClockInEvent;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.rest.response.login.BioUser;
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

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class OfflineJobUploadService extends JobService implements ProcessCounterTask.ProcessWatcher, SIDNetworkRequest.OnAuthenticatedListener, SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {

    private static final String TAG = OfflineJobUploadService.class.getSimpleName();
    /**
     * Countdown length in milliseconds given to ProcessCounterTask: 120000 ms is two minutes for
     * an authentication attempt.
     */
    public static final long REQUEST_TIME_LIMIT = 120000L;
    /**
     * Compared against RETRY_COUNT from the extras in onStartJob, and never changed at run time.
     */
    public static final int MAX_RETRY_LIMIT = 3;
    /**
     * Parsed from the "CLOCK_IN_REQ" extra in onStartJob and shared by the upload, retry, history
     * and logging paths, which read it after that point.
     */
    private ClockInRequest clockInRequest;
    /**
     * Kept so that the asynchronous callbacks can call jobFinished and read or update the extras
     * long after onStartJob has returned.
     */
    JobParameters mJobParameters;
    SIDNetworkRequest mSINetworkRequest;
    /**
     * Set just before submit and subtracted in onAuthenticated and onError to report how long the
     * authentication took.
     */
    long smileStartTime;
    long smileEndTime;
    /**
     * Set when the server call is enqueued and used by displayMessage to time the server round
     * trip.
     */
    long serverStartTime;

    String smileJobId;
    String smileUserId;

    String mTitle;

    /**
     * Created fresh on each onStartJob with this service as its watcher, so a timeout arrives in
     * onProcessCountDownExceeded.
     */
    private ProcessCounterTask processCounterTask;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        mJobParameters = jobParameters;
        mTitle = getString(R.string.offline_upload_title);
        // The counter is built here but started only in the authentication branch, just before
        // submit.
        processCounterTask = new ProcessCounterTask(REQUEST_TIME_LIMIT, 1000);
        processCounterTask.setProcessWatcher(this);
        PersistableBundle bundle = jobParameters.getExtras();
        int retryCount = mJobParameters.getExtras().getInt("RETRY_COUNT", 0);
        smileJobId = mJobParameters.getExtras().getString("smile_job_id");
        smileUserId = mJobParameters.getExtras().getString("smile_user_id");

        // Retries stop after count 3, so there are at most four attempts: counts 0, 1, 2 and 3.
        // Past the limit nothing is sent and false is returned.
        if (retryCount <= MAX_RETRY_LIMIT) {
            // The request is parsed only within the retry limit, so on the false return path
            // clockInRequest stays unset and getHistoryData skips its history fetch.
            clockInRequest = ClockInRequest.getClockInRequest(bundle.getString("CLOCK_IN_REQ"));
            int jobRequestType = bundle.getInt("JOB_REQUEST_TYPE");

            // Type 100 skips authentication entirely and marks the request OFFLINE before posting
            // it.
            if (jobRequestType == 100) {
                doJobBeforeCob();
            }else {
                // All four listeners are set and registered before submit, so no callback from the
                // request can be missed.
                mSINetworkRequest = new SIDNetworkRequest(this);
                mSINetworkRequest.setOnCompleteListener(this);
                mSINetworkRequest.setOnErrorListener(this);
                mSINetworkRequest.setOnUpdateListener(this);
                mSINetworkRequest.setOnAuthenticatedListener(this);
                mSINetworkRequest.initialize();
                mSINetworkRequest.registerListeners();

                SIDNetData sidNetData = new SIDNetData();
                sidNetData.setAuthUrl("api/smile/auth");
                sidNetData.setPartnerUrl(SIDRequestUtils.partnerUrl("https://timeclock-api.example/bc/service-providers/"));
                sidNetData.setPartnerPort("8080");
                sidNetData.setLambdaUrl(SIDRequestUtils.lambdaUrl("https://api-gateway.example/prod/"));
                sidNetData.setSidAddress("melvadex");
                sidNetData.setSidPort("8443");

                // The user and enrolled job ids go both into the shared SIDMetadata partner params
                // and, below, into this request's own partner params.
                PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
                partnerParams.setUserId(smileUserId);
                partnerParams.setEnrolledJobId(smileJobId);

                String userId = bundle.getString("USER_TAG_");

                // The config is built with the user tag from the extras, in AUTHENTICATION mode,
                // with the retry policy from getRetryOnFailurePolicy.
                SIDConfig sidConfig = new SIDConfig.Builder(this)
                        .setMode(SIDConfig.Mode.AUTHENTICATION)
                        .setSmileIdNetData(sidNetData)
                        .setJobType(2)
                        .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                        .build(userId);

                mSINetworkRequest.getPartnerParams().setEnrolledJobId(smileJobId);
                mSINetworkRequest.getPartnerParams().setUserId(smileUserId);

                NotificationUtils.showProgressNotification(this, mTitle, getString(R.string.text_upload_in_progress), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                // The start time is taken just before the countdown starts and the request is
                // submitted, so the reported duration covers the whole authentication.
                smileStartTime = System.currentTimeMillis();
                processCounterTask.start();
                mSINetworkRequest.submit(sidConfig);
            }
        } else {
            // Returning false tells the scheduler that no work is pending, so jobFinished is not
            // expected for this run.
            return false;
        }

        // Returning true keeps the job alive until a callback calls jobFinished, and both branches
        // only start asynchronous work here.
        return true;
    }

    private void doJobBeforeCob() {
        clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
        clockUserIn(clockInRequest);
    }

    /**
     * Gives the library 15 retries with 15 s between them, which adds up to 15 × 15 s = 225 s of
     * waiting across all retries.
     */
    private RetryOnFailurePolicy getRetryOnFailurePolicy() {
        int numOfRetrials = 15;
        long timeOutBetweenRetrials = TimeUnit.SECONDS.toMillis(15);
        RetryOnFailurePolicy retryOnFailurePolicy = new RetryOnFailurePolicy();
        retryOnFailurePolicy.setRetryCount(numOfRetrials);
        retryOnFailurePolicy.setRetryTimeout(timeOutBetweenRetrials);
        return retryOnFailurePolicy;
    }

    /**
     * Called when the system stops the job early: it still asks for the user's history and stops
     * the countdown, and returning false asks for no system reschedule.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        getHistoryData();
        if (processCounterTask != null) {
            processCounterTask.cancel();
        }
        return false;
    }

    /**
     * Unregisters the authentication listeners when the service goes away, and any
     * IllegalArgumentException from that is only logged because several callbacks also unregister
     * the same request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        }catch (IllegalArgumentException e) {
            Log.e(TAG, "onDestroy: ", e);
        }
    }

    /**
     * Runs after authentication answers; resetTimer is called on the counter before the server
     * upload starts.
     */
    @Override
    public void onAuthenticated(SIDResponse sidResponse) {
        processCounterTask.resetTimer();
        smileEndTime = System.currentTimeMillis();
        long result = smileEndTime - smileStartTime;

        AnswersLog.logAuthRequests(
                ClockInEvent.AuthServer.SMILE,
                ClockInEvent.Report.SUCCESS,
                ClockInRequest.ClockInMode.OFFLINE,
                ClockInEvent.Event.ON_AUTHENTICATED,
                result
        );

        // Only a successful match goes on to the server, with its confidence value attached.
        if (sidResponse.isSuccess()) {
            clockInRequest.setConfidenceLevel(sidResponse.getConfidenceValue());
            clockInRequest.setMatch(sidResponse.isSuccess());
            clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);

            clockUserIn(clockInRequest);
        } else {
            // A failed match ends the job without retry, because retrying would submit the same
            // data again.
            processCounterTask.cancel();
            jobFinished(mJobParameters, false);
        }

        // Listeners are removed after either outcome, since no further authentication callbacks
        // are needed.
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        }catch (IllegalArgumentException e) {
            Log.e(TAG, "onAuthenticated: ", e);
        }
    }

    @Override
    public void onComplete() {
        Utilities.showNotification(this, mTitle, getString(R.string.offline_upload_complete), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
    }

    /**
     * The error is logged and timed first, then satisfiesRetry decides between a retry with a
     * generic message and a final failure with the error-specific message.
     */
    @Override
    public void onError(SIDException e) {
        Crashlytics.logException(e);
        smileEndTime = System.currentTimeMillis();
        long result = smileEndTime - smileStartTime;

        AnswersLog.logAuthRequests(
                ClockInEvent.AuthServer.SMILE,
                ClockInEvent.Report.FAILED,
                ClockInRequest.ClockInMode.OFFLINE,
                ClockInEvent.Event.ON_ERROR,
                result
        );

        // The countdown is cancelled before the outcome is handled, so it cannot also fire
        // onProcessCountDownExceeded and trigger a second retry.
        processCounterTask.cancel();

        getHistoryData();

        if (Utilities.satisfiesRetry(e)) {
            Utilities.showNotification(this, mTitle, getString(R.string.unknown_error_retry), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
            jobFinishedAndRetry();
        } else {
            Utilities.showNotification(this, mTitle, getString(Utilities.getSIDErrorMessage(e)), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
            jobFinished(mJobParameters, false);
        }

        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        }catch (IllegalArgumentException ex) {
            Log.e(TAG, "onError: ", ex);
        }
    }

    /**
     * Shows the completion notification once the reported progress reaches 99 or more.
     */
    @Override
    public void onUpdate(int i) {
        if (i >= 99) {
            Utilities.showNotification(this, mTitle, getString(R.string.offline_upload_complete), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
        }
    }

    /**
     * Posts the request asynchronously with Retrofit's enqueue, so this method returns at once and
     * the job's end comes from the callbacks below.
     */
    public void clockUserIn(ClockInRequest clockInRequest) {
        BioCloudClient service = new HttpClientBuilder(true).createService(BioCloudClient.class);
        final Call<ClockInResponse> call = service.clockIn(clockInRequest);

        serverStartTime = System.currentTimeMillis();
        call.enqueue(new Callback<ClockInResponse>() {
            @Override
            public void onResponse(@NonNull Call<ClockInResponse> call, @NonNull Response<ClockInResponse> response) {
                processCounterTask.cancel();

                // A null body, which Retrofit gives for non-success HTTP responses, ends the job
                // without retry, while a body goes to displayMessage, which finishes the job.
                if (response.body() != null) {
                    displayMessage(response);
                } else {
                    jobFinished(mJobParameters, false);
                }

                getHistoryData();
            }

            @Override
            public void onFailure(@NonNull Call<ClockInResponse> call, @NonNull Throwable t) {
                // A transport failure such as no connection is treated as retryable, unlike a
                // server response.
                processCounterTask.cancel();

                jobFinishedAndRetry();
                Log.e(TAG, "clockUserIn: onFailure: ", t);

                getHistoryData();
            }
        });
    }

    /**
     * Schedules a history fetch for the logged-in user at the request's email and location; it
     * does nothing when there is no user or when clockInRequest was never parsed.
     */
    private void getHistoryData() {
        BioUser bioUser = MainApplication.getInstance().getBioUser();
        if (bioUser != null && clockInRequest != null) {
            FetchUserSingleHistoryService.setHistoryRequestJob(this, clockInRequest.getEmail(), bioUser.getUserId(), clockInRequest.getLocationId());
        }
    }


    /**
     * The new count is written into the job's extras before rescheduleJob, which builds the next
     * job from those same extras. For example, a run at count 3 writes 4, and the next onStartJob
     * then returns false.
     */
    private void jobFinishedAndRetry() {
        int retryCount = mJobParameters.getExtras().getInt("RETRY_COUNT", 0);
        retryCount = retryCount + 1;
        mJobParameters.getExtras().putInt("RETRY_COUNT", retryCount);
        rescheduleJob();
        jobFinished(mJobParameters, true);
    }

    /**
     * Records a successful upload in the local clock-in log, copying action, time, location and
     * user from the request.
     */
    private void saveSuccessfulLog(ClockInRequest clockInRequest) {
        ClockInLog log = new ClockInLog();
        log.setActionType(clockInRequest.getActionType().getName());
        log.setTimeOfAction(clockInRequest.getClockInTime());
        log.setLocationId(clockInRequest.getLocationId());
        log.setUserId(clockInRequest.getUserId());
        log.setStatus(Status.APPROVED.name()); // NB: Status has been successful upload
        ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(getApplication());

        clockInLogViewModel.insertSingleClockInLog(log);
    }

    /**
     * The version check always passes here because the class requires Lollipop, where JobScheduler
     * was added.
     */
    public void rescheduleJob() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The id comes from the request, so the new job's identity depends on what
            // generateJobId returns for it.
            int jobId = clockInRequest.generateJobId();
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName serviceName = new ComponentName(this, OfflineJobUploadService.class);
            PersistableBundle bundle = mJobParameters.getExtras();

            // The job is persisted across reboots and needs any network, and it carries the extras
            // with the serialized request, user tag and updated retry count.
            JobInfo jobInfo = new JobInfo.Builder(jobId, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)// Internet connection
                    .setExtras(bundle)
                    .setPersisted(true)
                    .setBackoffCriteria(180000, 0)// Waits 3 minutes
                    .build();

            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    /**
     * Fires when the countdown ends before the authentication and upload are done: it shows a
     * failure notice, detaches the authentication listeners and schedules a retry.
     */
    @Override
    public void onProcessCountDownExceeded() {
        Utilities.showNotification(this, mTitle, getString(R.string.failed_job_status_auth_offline), NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
        try {
            if (mSINetworkRequest != null) {
                mSINetworkRequest.unregisterListeners();
            }
        }catch (IllegalArgumentException e) {
            Log.e(TAG, "onProcessCountDownExceeded: ", e);
        }
        jobFinishedAndRetry();
    }

    /**
     * Maps the server's response code to a notification, an analytics event and the job's end, and
     * only code 0 saves a local log.
     */
    private void displayMessage(Response<ClockInResponse> response) {
        String successClockIn = getString(R.string.text_success_clockin);
        String successClockOut = getString(R.string.text_success_clock_out);
        String successClockOutBeforeCob = getString(R.string.text_success_clock_out_before_cob);
        String unsuccessfulClockIn = getString(R.string.text_unsuccessful_clockin);
        String unsuccessfulClockOut = getString(R.string.text_unsuccessful_clock_out);
        String clockInOutTitle = getString(R.string.clock_out_text);

        // The duration is measured when the response is handled, so it includes queueing as well
        // as network time.
        long serverEndTime = System.currentTimeMillis();
        long serverResult = serverEndTime - serverStartTime;

        ClockInResponse clockInResponse = response.body();
        if (clockInResponse != null) {
            String message = clockInResponse.getDescription();
            int code = clockInResponse.getCode();

            switch (code) {
                case 0:
                    // Any action other than CLOCK_IN is treated as a clock-out here. For example,
                    // a clock-out with a non-empty description gets the clock-out title and the
                    // before-close-of-business text instead of the server's message.
                    if (isClockIn(clockInRequest)) {
                        Utilities.showNotification(this, successClockIn, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    } else {
                        if (!TextUtils.isEmpty(clockInRequest.getDescription())) {
                            Utilities.showNotification(this, clockInOutTitle, successClockOutBeforeCob, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                        } else {
                            Utilities.showNotification(this, successClockOut, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                        }
                    }

                    AnswersLog.logAuthRequests(
                            ClockInEvent.AuthServer.BELSAVO,
                            ClockInEvent.Report.SUCCESS,
                            ClockInRequest.ClockInMode.OFFLINE,
                            ClockInEvent.Event.BELSAVO,
                            serverResult
                    );
                    // The local log is saved only after a confirmed success, before the job is
                    // finished.
                    saveSuccessfulLog(clockInRequest);
                    jobFinished(mJobParameters, false);
                    break;
                // Codes -1 to -3 log, notify and finish like default.
                case -1:
                case -2:
                case -3:
                    AnswersLog.logAuthRequests(
                            ClockInEvent.AuthServer.BELSAVO,
                            ClockInEvent.Report.FAILED,
                            ClockInRequest.ClockInMode.OFFLINE,
                            ClockInEvent.Event.BELSAVO,
                            serverResult
                    );
                    if (isClockIn(clockInRequest)) {
                        Utilities.showNotification(this, unsuccessfulClockIn, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    } else {
                        Utilities.showNotification(this, unsuccessfulClockOut, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    }
                    jobFinished(mJobParameters, false);
                    break;
                default:
                    AnswersLog.logAuthRequests(
                            ClockInEvent.AuthServer.BELSAVO,
                            ClockInEvent.Report.FAILED,
                            ClockInRequest.ClockInMode.OFFLINE,
                            ClockInEvent.Event.BELSAVO,
                            serverResult
                    );
                    if (isClockIn(clockInRequest)) {
                        Utilities.showNotification(this, unsuccessfulClockIn, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    } else {
                        Utilities.showNotification(this, unsuccessfulClockOut, message, NotificationUtils.OFFLINE_AUTH_NOTIFICATION);
                    }
                    jobFinished(mJobParameters, false);
                    break;
            }
        }
    }

    /**
     * Compares against CLOCK_IN alone, so every other action type counts as a clock-out in
     * displayMessage.
     */
    private boolean isClockIn(ClockInRequest request) {
        return request.getActionType().equals(ActionType.CLOCK_IN);
    }
}
