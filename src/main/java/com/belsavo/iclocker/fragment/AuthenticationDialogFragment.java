/*
 * Runs a face-authenticated clock-in or clock-out inside a progress dialog. When the view is
 * created, upload() submits a selfie job through the SID network request. When that reports a
 * successful match, a ClockInRequest is built from the host activity's intent extras and posted to
 * the server with Retrofit. A ProcessCounterTask started with the submission acts as a timeout,
 * and the result handlers cancel it before showing a GenericDialog whose dismissal returns to
 * MainActivity, or restarts the selfie capture after a timeout. Without a connection the clock-in
 * is saved locally and queued as an offline upload job, and the timing fields bracket the SID and
 * server calls so their durations can be logged through AnswersLog.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.JobManager;
import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BioCloudSelfieActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.events.ClockInEvent;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.OfflineJobUploadServiceKitkat;
import com.belsavo.iclocker.services.PushFailedClockInService;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.ProcessCounterTask;
import com.belsavo.iclocker.utils.SIDNetDataExtended;
import com.belsavo.iclocker.utils.SIDRequestUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for the timeout counter and for all four SID request callbacks, so
 * every outcome arrives on this one instance and shares its timing fields and the alertShown
 * guard.
 */
public class AuthenticationDialogFragment extends DialogFragment implements ProcessCounterTask.ProcessWatcher,
        SIDNetworkRequest.OnAuthenticatedListener, SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnErrorListener,
        SIDNetworkRequest.OnUpdateListener {

    private static final String logTag = "AuthenticationDialogFragment";
    /**
     * Timeout for the SID call plus the server call, 120 × 1000 = 120000 ms; it is handed to
     * ProcessCounterTask in onCreate and reported as the duration in the timeout log.
     */
    public static final long REQUEST_TIME_LIMIT = 120 * 1000L;
    public static final long BACKOFF_TIME = 180 * 1000L;
    /**
     * Tick interval of 1000 ms, passed to ProcessCounterTask together with the limit.
     */
    public static final long TIME_INTERVAL = 1000L;
    /**
     * Set by the first displayAlert call and never cleared here, so any later displayAlert call
     * returns without showing anything; onProcessCountDownExceeded builds its own dialog and does
     * not consult this flag.
     */
    private boolean alertShown = false;

    ProcessCounterTask processCounterTask;
    @Nullable
    SIDNetDataExtended data;
    AppCompatActivity mActivity;
    /**
     * Holds the chosen action's name once getActionType or getClockInRequest finds a "clockInType"
     * value; it stays empty until then.
     */
    String clockInType = "";

    OnDismissDialogListener listener;
    View view;
    TextView activityStatus;
    /**
     * Captured once in onCreateView and written as both the clock-in and clock-out time of every
     * request built, so the server sees the moment the dialog opened rather than when the answer
     * came back.
     */
    long clockInTime;
    /**
     * Read from the "USER_TAG_" argument; it feeds getAuthSidConfig on the online path and the
     * offline job scheduler on the other path.
     */
    String jobTag;


    /**
     * Created in onCreateView; its listener registration follows the fragment's resume and pause.
     */
    SIDNetworkRequest mSINetworkRequest;
    /**
     * Fixed label passed as the second value of every logSmileErrorRequest call here.
     */
    String errorFrom = "FROM=> NORMAL_USER";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The counter is built here, before any view exists, because upload() starts it as soon as
        // onCreateView runs; on expiry it calls back into onProcessCountDownExceeded.
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            jobTag = getArguments().getString("USER_TAG_");
        processCounterTask = new ProcessCounterTask(REQUEST_TIME_LIMIT, TIME_INTERVAL);
        processCounterTask.setProcessWatcher(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity; mActivity is
        // used afterwards for intents, strings and the log view model.
        mActivity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.progress_dialog_fragment, container);
        activityStatus = (TextView) view.findViewById(R.id.status);

        // The SID request and its listeners must exist before upload(), which writes its partner
        // params and submits through it; upload runs each time the view is created.
        mSINetworkRequest = new SIDNetworkRequest(getActivity());
        mSINetworkRequest.setOnCompleteListener(this);
        mSINetworkRequest.setOnErrorListener(this);
        mSINetworkRequest.setOnUpdateListener(this);
        mSINetworkRequest.setOnAuthenticatedListener(this);
        mSINetworkRequest.initialize();

        activityStatus.setText(R.string.text_submitting);

        GifView gifView = (GifView) view.findViewById(R.id.gif_view1);
        gifView.setImageResource(R.drawable.iclocker_1);
        // Set before upload() so that any request built during the upload carries this time.
        clockInTime = System.currentTimeMillis();

        if (getArguments() != null)
            jobTag = getArguments().getString("USER_TAG_");

        upload();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes the online path only when the fragment is added, has an activity and has a connection:
     * it builds the SID config, starts the timeout, records the SID start time and submits, with
     * the outcome arriving in onAuthenticated, onError or onProcessCountDownExceeded. Otherwise it
     * saves and queues the request offline, shows a toast and an alert marked as an offline
     * authentication whose text depends on the action type.
     */
    private void upload() {
        final long timeStamp = System.currentTimeMillis();
        Log.w("Start Time", String.valueOf(DateUtils.getRelativeTimeSpanString(timeStamp)));
        final String sid_jobid = AccountUtils.getSmileJobId(getContext());
        String sid_userid = AccountUtils.getSmileUserId(getContext());

        // These are set on the request's own partner params, separately from the shared
        // SIDMetadata params filled by setPartnerParams below.
        mSINetworkRequest.getPartnerParams().setEnrolledJobId(sid_jobid);
        mSINetworkRequest.getPartnerParams().setUserId(sid_userid);

        // Built with no SID response, so the request is in OFFLINE mode; its toString is what
        // setPartnerParams stores under "data".
        ClockInRequest request = getClockInRequest(null);
        setPartnerParams(request, timeStamp);

        // Taken from the fragment arguments and used here only to pick the no-internet message.
        ActionType actionType = getActionType();

        if (this.isAdded() && getActivity() != null && SIDNetworkingUtils.haveNetworkConnection(getActivity())) {
            SIDConfig sidConfig = SIDRequestUtils.getAuthSidConfig(mActivity, jobTag, AccountUtils.getUserId(getContext()), timeStamp);

            // Started just before submission, so the 120 s window begins with the SID call;
            // onAuthenticated resets it rather than cancelling it, so the server call that follows
            // is covered as well.
            processCounterTask.start();

            smileStartTime = System.currentTimeMillis();

            mSINetworkRequest.submit(sidConfig);
        } else {
            scheduleJob();
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            displayAlert(actionType.isClockIn() ? mActivity.getString(R.string.no_internet_try_later) :
                    mActivity.getString(R.string.no_internet_try_later_clock_out), "", "no_internet", true);
        }
    }

    /**
     * Fills the process-wide SIDMetadata partner params with the user and enrolled job ids, the
     * timestamp, the serialized request and a token. The caller passes the same stamp it gives to
     * getAuthSidConfig, so the token, the timestamp value and the SID config all share one time.
     */
    private PartnerParams setPartnerParams(ClockInRequest request, long stamp) {
        PartnerParams params = SIDMetadata.INSTANCE.getPartnerParams();

        params.setUserId(AccountUtils.getSmileUserId(getContext()));
        params.setEnrolledJobId(AccountUtils.getSmileJobId(getContext()));
        params.setJobType(2);
        params.additionalValue("timestamp", Long.toString(stamp));
        params.additionalValue("data", request.toString());

        // The token comes from the same stamp stored under "timestamp" above, together with the
        // app user id rather than the SID user id.
        String key = SIDRequestUtils.getIclockerKey(mActivity, stamp, AccountUtils.getUserId(getContext()));
        Log.e(logTag, "getAuthPartnerParams: key generated");
        params.additionalValue("token", key);
        return params;
    }

    @NonNull
    private ActionType getActionType() {
        ActionType actionType = ActionType.CLOCK_IN;
        if(getArguments() != null && getArguments().containsKey("clockInType")) {
            //check if it contains the string
            String type = getArguments().getString("clockInType");
            if (ActionType.CLOCK_IN.getName().equals(type)) {
                actionType = ActionType.CLOCK_IN;
            } else {
                actionType = ActionType.CLOCK_OUT;
            }
            clockInType = actionType.getName();
        }
        Log.e(logTag, "getActionType: isClockIn-> "+ actionType.isClockIn());
        return actionType;
    }

    /**
     * Offline path: the request JSON is taken before generateJobId runs, so the queued payload is
     * the request as first built. The request is then logged locally as if it had succeeded, and
     * the job id, tag, user id and JSON are handed to OfflineJobUploadServiceKitkat.
     */
    public void scheduleJob() {
        String job_id = AccountUtils.getSmileJobId(getContext());
        String user_id = AccountUtils.getSmileUserId(getContext());
        ClockInRequest request = getClockInRequest(null);
        String json = request.toString();
        request.generateJobId();
        // Writing the log now means a queued clock-in also cancels the reminder jobs straight
        // away, before any upload happens.
        saveSuccessfulLog(request);
        OfflineJobUploadServiceKitkat.scheduleOfflineJob(job_id, jobTag, user_id, json);
    }

    /**
     * Returns "" when the arguments have no "SELFIE_IMAGE".
     */
    private String getAuthImage() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("SELFIE_IMAGE")) {
            return arguments.getString("SELFIE_IMAGE");
        }
        return "";
    }

    @Nullable
    public ClockInRequest getClockInRequest(SIDResponse response) {
        final Intent intent = mActivity.getIntent();
        String locationId = "";
        String description = "";
        LatLng latLng = null;

        if (intent.hasExtra("LOCATION_ID")) {
            locationId = intent.getStringExtra("LOCATION_ID");
        }

        if (intent.hasExtra("LATLNG")) {
            latLng = intent.getParcelableExtra("LATLNG");
        }

        // Maps the action type the same way as getActionType, but from the intent, and it also
        // updates clockInType.
        ActionType actionType = ActionType.CLOCK_IN;
        if(intent.hasExtra("clockInType")) {
            String type = intent.getStringExtra("clockInType");
            if (type.equals(ActionType.CLOCK_IN.getName())) {
                actionType = ActionType.CLOCK_IN;
            } else {
                actionType = ActionType.CLOCK_OUT;
            }
            clockInType = actionType.getName();
        }

        if (intent.hasExtra("clockOutMessage")) {
            description = intent.getStringExtra("clockOutMessage");
        }

        if (latLng != null) {
            String email = AccountUtils.getUserEmail(mActivity);
            String deviceId = Utilities.getDeviceId(mActivity);

            ClockInRequest request = new ClockInRequest();
            request.setDeviceId(deviceId);
            request.setAuthMode(ClockInRequest.SecondLevelAuthMode.SELFIE);
            request.setEmail(email);
            request.setUserId(AccountUtils.getUserId(mActivity));
            request.setLocationId(locationId);
            request.setLongitude(latLng.longitude);
            request.setLatitude(latLng.latitude);

            if (response != null) {
                request.setConfidenceLevel(response.getConfidenceValue());
                request.setMatch(response.isSuccess());
                request.setClockInMode(ClockInRequest.ClockInMode.ONLINE);
            } else {
                request.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
            }

            // Both time fields get the dialog-open time; the action type set next tells a clock-in
            // apart from a clock-out.
            request.setClockInTime(clockInTime);
            request.setClockOutTime(clockInTime);
            request.setActionType(actionType);
            request.setDescription(description);
            return request;

        }

        return null;
    }

    public void clockUserIn(final ClockInRequest request) {
        // Nothing is sent and no handler runs when the fragment has no arguments. Otherwise it
        // posts the request asynchronously: code 0 shows success and saves the local log, codes -1
        // to -3 show an "error" alert, any other code shows a "warning", and a null body shows the
        // HTTP message.
        if (getArguments() != null) {
            // The messages are resolved before the asynchronous call and captured by the callback,
            // so the callback itself makes no getString calls.
            final String success_clockin_msg = getString(R.string.text_success_clockin);
            final String success_clockout_msg = getString(R.string.text_success_clock_out);
            final String success_clockout_before_cob_msg = getString(R.string.text_success_clock_out_before_cob);
            final String unsuccessful_clockin_msg = getString(R.string.text_unsuccessful_clockin);
            final String unsuccessful_clockout_msg = getString(R.string.text_unsuccessful_clock_out);

            // serverStartTime and serverEndTime bracket the HTTP call; their difference is logged
            // as the server duration in each branch.
            serverStartTime = System.currentTimeMillis();
            HttpClientBuilder builder = new HttpClientBuilder(true);
            BioCloudClient client = builder.createService(BioCloudClient.class);

            Call<ClockInResponse> call = client.clockIn(request);
            call.enqueue(new Callback<ClockInResponse>() {
                @Override
                public void onResponse(@NonNull Call<ClockInResponse> call, @NonNull Response<ClockInResponse> response) {
                    ClockInResponse clockInResponse = response.body();
                    serverEndTime = System.currentTimeMillis();
                    // Any HTTP response ends the timeout, whichever branch follows.
                    processCounterTask.cancel();

                    if (clockInResponse != null) {
                        String description = clockInResponse.getDescription();

                        switch (clockInResponse.getCode()) {
                            // Codes -3, -2 and -1 share one failure branch; the server's
                            // description appears under the clock-in or clock-out failure message.
                            case -3:
                            case -2:
                            case -1:
                                AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                                        ClockInRequest.ClockInMode.ONLINE,
                                        ClockInEvent.Event.BELSAVO,
                                        serverEndTime - serverStartTime);
                                if(isClockIn(request)) {
                                displayAlert(unsuccessful_clockin_msg, description,
                                        "error", false);
                           }else {
                                displayAlert( unsuccessful_clockout_msg, description,
                                        "error", false);
                           }
                                break;

                            // Only this success code saves a local ClockInLog among the server
                            // outcomes.
                            case 0:
                                AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.SUCCESS,
                                        ClockInRequest.ClockInMode.ONLINE,
                                        ClockInEvent.Event.BELSAVO,
                                        serverEndTime - serverStartTime);
                                if(isClockIn(request)) {
                                   displayAlert(success_clockin_msg, description,
                                           "success", false);
                               }else {
                                   // A clock-out that carried a "clockOutMessage" gets the
                                   // before-cob success text with no server description; for
                                   // example, a description of "left early" shows
                                   // success_clockout_before_cob_msg and "".
                                   if (!TextUtils.isEmpty(request.getDescription()))
                                       displayAlert(success_clockout_before_cob_msg, "", "success", false);
                                   else
                                       displayAlert(success_clockout_msg, description, "success", false);
                               }

                                saveSuccessfulLog(request);
                                break;

                            // Any other code, such as 1 or -4, is reported as failed and shown
                            // with the "warning" type.
                            default:
                                AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                                        ClockInRequest.ClockInMode.ONLINE,
                                        ClockInEvent.Event.BELSAVO,
                                        serverEndTime - serverStartTime);
                                if(isClockIn(request)) {
                                    displayAlert(unsuccessful_clockin_msg, description,
                                            "warning", false);
                                } else {
                                    displayAlert(unsuccessful_clockout_msg, description,
                                            "warning", false);
                                }
                        }
                    } else {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so this
                        // branch shows the response's status message as the description with an
                        // empty main message.
                        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                                ClockInRequest.ClockInMode.ONLINE,
                                ClockInEvent.Event.BELSAVO,
                                serverEndTime - serverStartTime);
                        displayAlert("", response.message(), "warning", false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ClockInResponse> call, @NonNull Throwable t) {
                    // A transport failure is logged, timed, reported to Crashlytics and shown as a
                    // generic communication error after the timeout is cancelled.
                    Log.e(logTag, "onFailure: ", t);
                    serverEndTime = System.currentTimeMillis();
                    AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                            ClockInRequest.ClockInMode.ONLINE,
                            ClockInEvent.Event.BELSAVO,
                            serverEndTime - serverStartTime);
                    processCounterTask.cancel();
                    Crashlytics.logException(t);
                    displayAlert("", mActivity.getString(R.string.text_communication_error), "warning", false);
                }
            });
        }
    }

    private boolean isClockIn(ClockInRequest request) {
        // True only for CLOCK_IN; every other action type is treated as a clock-out when choosing
        // messages and when deciding whether to cancel reminders.
        return request.getActionType().equals(ActionType.CLOCK_IN);
    }


    private void saveSuccessfulLog(ClockInRequest request) {
        // Without an attached activity nothing is saved. Otherwise it records the action name, the
        // location, the app user id and the current time through ClockInLogViewModel, and a
        // clock-in also cancels every job tagged "SetReminderJob".
        if (mActivity == null) {
            return;
        }
        ClockInLog clockInLog = new ClockInLog();
        clockInLog.setActionType(request.getActionType().getName());
        // The saving time is used, not clockInTime, so the logged time trails the request time by
        // the length of the round trip.
        clockInLog.setTimeOfAction(System.currentTimeMillis());
        clockInLog.setLocationId(request.getLocationId());
        clockInLog.setUserId(AccountUtils.getUserId(mActivity));

        if (isClockIn(request)) {
            JobManager.instance().cancelAllForTag("SetReminderJob");
        }

        ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(mActivity.getApplication());
        clockInLogViewModel.insertSingleClockInLog(clockInLog);
        Log.w("End Time", String.valueOf(DateUtils.getRelativeTimeSpanString(System.currentTimeMillis())));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // requestFeature has to run before the dialog's content is set, which DialogFragment
            // does after onCreateDialog returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }


    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The external listener is told only after the superclass has handled the dismissal.
        if (listener != null)
            listener.onDismiss();
    }

    //SMILE CALLBACKS
    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregisterListeners in onPause, so the SID request's listener registration
        // follows the fragment's resumed state.
        mSINetworkRequest.registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSINetworkRequest.unregisterListeners();
    }

    /**
     * The SID times are set in upload() and in the SID callbacks, and the server times in
     * clockUserIn; each logged duration is an end minus a start in ms, so a submission at 1000 and
     * onAuthenticated at 4500 logs 3500.
     */
    long smileStartTime, smileEndTime, serverEndTime, serverStartTime;

    @Override
    public void onComplete() {
        // Both fields get the current time, so any SID duration computed afterwards is measured
        // from this completion rather than from submission.
        smileEndTime = System.currentTimeMillis();
        smileStartTime = System.currentTimeMillis();
    }

    @Override
    public void onError(SIDException exception) {
        // Logs a failed SMILE event with the elapsed time and a detailed error record, stops the
        // timeout, and shows the message that Utilities.getSIDErrorMessage picks for the exception
        // with the exception's own message as the description.
        smileEndTime = System.currentTimeMillis();
        long result = smileEndTime - smileStartTime;
        Log.e(logTag, "onError: exception--> " + exception);
        Log.e(logTag, "onError: exception--> " + exception.getMessage());
        Log.e(logTag, "onError: exception--> " + exception.getErrorCode());

        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE, ClockInEvent.Report.FAILED,
                ClockInRequest.ClockInMode.ONLINE,
                ClockInEvent.Event.ON_ERROR,
                result);
        AnswersLog.logSmileErrorRequest("SMILE ON_ERROR",
                errorFrom,
                "Message=> " + exception.getMessage(),
                "Error code=>" + exception.getErrorCode(),
                "Failed tag=> " + exception.getFailedTag(),
                "Duration => " + result + "ms",
                "UserID=> " + AccountUtils.getUserId(mActivity));


        if (processCounterTask != null)
            processCounterTask.cancel();
        displayAlert(getString(Utilities.getSIDErrorMessage(exception)), exception.getMessage(), "warning", false);
    }

    @Override
    public void onUpdate(int progress) {
        // The loader is updated only while attached; reaching 100 only logs the upload duration,
        // and the result still arrives later through onAuthenticated or onError.
        if (getActivity() != null)
            Utilities.showLoaderProgress(view, progress);

        if (progress == 100) {
            smileEndTime = System.currentTimeMillis();
            long result = smileEndTime - smileStartTime;
            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE, ClockInEvent.Report.NONE,
                    ClockInRequest.ClockInMode.ONLINE,
                    ClockInEvent.Event.ON_UPLOAD,
                    result);

            AnswersLog.logSmileErrorRequest("SMILE ON_UPLOAD_DONE",
                    errorFrom,
                    "Progress=> " + progress,
                    "Duration => " + result + "ms",
                    "SmileUserID=> " + AccountUtils.getSmileUserId(mActivity),
                    "UserID=> " + AccountUtils.getUserId(mActivity));
        }

    }

    @Override
    public void onAuthenticated(final SIDResponse response) {
        // Resetting instead of cancelling keeps the timeout running across the server clock-in
        // that may follow.
        smileEndTime = System.currentTimeMillis();
        processCounterTask.resetTimer();

        long result = smileEndTime - smileStartTime;
        AnswersLog.logAuthRequests(ClockInEvent.AuthServer.SMILE, ClockInEvent.Report.SUCCESS,
                ClockInRequest.ClockInMode.ONLINE,
                ClockInEvent.Event.ON_AUTHENTICATED,
                result);

        Log.e(logTag, "onAuthenticated: resultText-> " + response.getResultText());
        Log.e(logTag, "onAuthenticated: sidResponse-> " + response.isSuccess());
        Log.e(logTag, "onAuthenticated: getConfidenceValue-> " + response.getConfidenceValue());
        AnswersLog.logSmileErrorRequest("SMILE ON_AUTHENTICATED",
                errorFrom,
                "JobId=> " + response.getPartnerParams().getJobId(),
                "Result Text=> " + response.getResultText(),
                "ConfidenceValue=> " + response.getConfidenceValue(),
                "Duration => " + result + "ms",
                "UserID=> " + AccountUtils.getUserId(mActivity));

        // On a match the request is built with the response, so it is ONLINE with the confidence
        // value and match true, and it goes to the server through clockUserIn.
        if (response.isSuccess()) {
            Log.e(logTag, "onAuthenticated: jobId-->" + response.getPartnerParams().getJobId());
            Log.e(logTag, "onAuthenticated: enrollJobId-->" + response.getPartnerParams().getEnrolledJobId());
            Log.e(logTag, "onAuthenticated: userId-->" + response.getPartnerParams().getUserId());
            ClockInRequest request = getClockInRequest(response);
            clockUserIn(request);
        } else {
            // A failed match is still sent through PushFailedClockInService under "CLOCK_IN_REQ",
            // carrying match false, before the timeout is cancelled and the not-verified alert is
            // shown.
            Intent intent = new Intent(mActivity, PushFailedClockInService.class);
            intent.putExtra("CLOCK_IN_REQ", getClockInRequest(response));
            mActivity.startService(intent);
            processCounterTask.cancel();
            displayAlert(getString(R.string.not_verified), "", "warning", false);
        }
    }

    public void displayAlert(String message, String description, String type, boolean isOfflineAuth) {
        // Shows at most one result alert: a non-cancelable GenericDialog in the child fragment
        // manager whose dismissal goes to MainActivity and closes this dialog. If showing throws
        // IllegalStateException, it navigates to MainActivity directly.
        try {
            if (alertShown) {
                return;
            }
            // The flag is set before the show attempt, so even an alert that fails to show blocks
            // all later ones.
            alertShown = true;

            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putString("description", description);
            bundle.putString("dialog_type", type);
            bundle.putBoolean("OFFLINE_AUTH_JOB", isOfflineAuth);

            GenericDialog fragment = new GenericDialog();
            FragmentManager fm = getChildFragmentManager();

            fragment.setCancelable(false);
            fragment.setArguments(bundle);

            fragment.setStyle(STYLE_NORMAL, R.style.Dialog_Dismiss);
            fragment.setOnDismiss(() -> {
                goToMainPage();
                dismiss();
            });

            fragment.show(fm, "auth_alert");
        } catch (IllegalStateException e) {
            Log.e(logTag, "displayAlert: ", e);
            goToMainPage();
        }
    }

    private void goToMainPage() {
        // Does nothing when no activity is attached. NEW_TASK together with CLEAR_TASK drops the
        // existing task so MainActivity starts alone, and the host is finished as well.
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }


    //ProcessCounter callback
    @Override
    public void onProcessCountDownExceeded() {
        // The timeout path bypasses displayAlert and alertShown. It logs the timeout and, if still
        // added, shows an error dialog whose dismissal restarts BioCloudSelfieActivity with the
        // same clock-in extras and then finishes the host and this dialog.
        if(mActivity == null) {
            return;
        }
        Log.e(logTag, "Could not complete this process at this time.");
        String message = mActivity.getString(R.string.failed_job_status_auth);
        AnswersLog.logSmileErrorRequest("SMILE ON_TIMEOUT",
                errorFrom,
                "Message=> " + message,
                "Duration => " + REQUEST_TIME_LIMIT + "ms",
                "UserID=> " + AccountUtils.getUserId(mActivity));

        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("description", "");
        bundle.putString("dialog_type", "error");

        GenericDialog fragment = new GenericDialog();
        // getChildFragmentManager throws when the fragment is not attached, so the check comes
        // before it.
        if (!isAdded()) return;
        try {
            FragmentManager fm = getChildFragmentManager();
            fragment.setCancelable(false);
            fragment.setArguments(bundle);
            fragment.setStyle(STYLE_NORMAL, R.style.Dialog_Dismiss);
            fragment.setOnDismiss(() -> {
                // Restart the selfie capture with the same clock-in extras
                Intent intent = new Intent(mActivity, BioCloudSelfieActivity.class);
                // Both SID flags are false, so the restart asks for an authentication rather than
                // an enrollment.
                intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false);
                intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);

                Intent prev = mActivity.getIntent();
                if (prev.hasExtra("LOCATION_ID")) {
                    intent.putExtra("LOCATION_ID", prev.getStringExtra("LOCATION_ID"));
                }

                if (prev.hasExtra("LATLNG")) {
                    intent.putExtra("LATLNG", (LatLng) prev.getParcelableExtra("LATLNG"));
                }

                // A missing "clockInType" is filled with the CLOCK_IN name, which matches the
                // default getClockInRequest would use, so the retried action does not change.
                if (prev.hasExtra("clockInType")) {
                    intent.putExtra("clockInType", prev.getStringExtra("clockInType"));
                } else {
                    intent.putExtra("clockInType", ActionType.CLOCK_IN.getName());
                }

                if (prev.hasExtra("clockOutMessage")) {
                    intent.putExtra("clockOutMessage", prev.getStringExtra("clockOutMessage"));
                }

                mActivity.startActivity(intent);
                mActivity.finish();
                dismiss();
            });

            fragment.show(fm, "auth_alert");
        } catch (IllegalStateException e) {
            // The exception is only reported here; unlike displayAlert's fallback, this path does
            // not navigate.
            Crashlytics.logException(e);
        }
    }
}
