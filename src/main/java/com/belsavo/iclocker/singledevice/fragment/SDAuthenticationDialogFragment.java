/*
 * Runs one clock-in or clock-out for an attendee and shows the outcome in a single alert, while an
 * animated progress dialog is on screen. Creating the view stamps the action time, registers a
 * broadcast receiver and starts a countdown. It then either schedules an online authentication
 * upload job or, with no network, stores the request as an offline job. The receiver turns the
 * worker's broadcasts into progress updates, a server clock-in call, or a final alert. Whichever
 * path ends first shows the alert, and dismissing that alert restarts the attendee list and closes
 * this dialog.
 */
package com.belsavo.iclocker.singledevice.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.model.OfflineAuth;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.database.viewmodel.OfflineAuthViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.events.ClockInEvent;
import com.belsavo.iclocker.fragment.GenericDialog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.services.FetchUserSingleHistoryService;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.OfflineJobUploadWorker;
import com.belsavo.iclocker.services.SmileIDAuthJobUploadWorker;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.ProcessCounterTask;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;
import com.melvadex.libsmileid.model.SIDNetData;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Must be attached to an AppCompatActivity. Its arguments carry "USER" (an Attendee as JSON),
 * "USER_TAG_" and, optionally, "LATLNG", "LOCATION_ID", "clockInType" and "clockOutMessage".
 */
public class SDAuthenticationDialogFragment extends DialogFragment implements ProcessCounterTask.ProcessWatcher {

    private static final String logTag = SDAuthenticationDialogFragment.class.getSimpleName();
    // value of Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int FLAG_RECEIVER_NOT_EXPORTED = 0x4;
    /**
     * API level from which the three-argument registerReceiver overload with the export flag is
     * called.
     */
    private static final int SDK_RECEIVER_EXPORT_FLAGS = 33;

    SIDNetData data;
    AppCompatActivity mActivity;
    /**
     * Wall-clock times in milliseconds. clockInTime is sent as both the clock-in and clock-out
     * time, and the server pair measures the clock-in call's round trip.
     */
    long clockInTime, serverStartTime, serverEndTime, smileStartTime, smileEndTime;
    /**
     * clockInType starts empty and is overwritten as a side effect of getActionType and
     * getClockInRequest. saveOfflineLog falls back to it when the request has no action type.
     */
    String clockInType = "", jobTag;
    /**
     * 1000 ms and 60 * 1000 = 60000 ms.
     */
    public static final long TIME_INTERVAL = 1000, REQUEST_TIME_LIMIT = 1000 * 60;
    /**
     * 3 minutes: 1000 * 60 * 3 = 180000 ms.
     */
    static public final long BACKOFF_TIME = 1000 * 60 * 3;
    private String smileJobId;
    private String smileUserId;
    Attendee mAttendee;
    private SmileUploadBroadcastReceiver uploadReceiver;
    TextView activityStatus;
    View view;
    /**
     * Lets displayAlert show at most one alert for the lifetime of this fragment instance.
     */
    private boolean alertShown = false;
    /**
     * Keeps onCreateView and onResume from registering the receiver twice, and tells onDestroyView
     * whether there is anything to unregister.
     */
    private boolean receiverRegistered = false;
    OnDismissDialogListener listener;
    /**
     * Countdown started in doUpload. Every terminal path cancels it, so the background-request
     * alert only appears if nothing else finishes first.
     */
    ProcessCounterTask processCounterTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the attendee fields stay null, and the later calls that read mAttendee
        // depend on "USER" being present.
        if (getArguments() != null) {
            jobTag = getArguments().getString("USER_TAG_");
            mAttendee = new Gson().fromJson(getArguments().getString("USER"), Attendee.class);
            smileJobId = mAttendee.getSmileJobId();
            smileUserId = mAttendee.getUserId();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not an AppCompatActivity. Later calls use this
        // reference for strings, receivers and navigation.
        mActivity = (AppCompatActivity) context;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.progress_dialog_fragment, container);
        activityStatus = view.findViewById(R.id.status);
        GifView gifView = view.findViewById(R.id.animation);
        gifView.setImageResource(R.drawable.iclocker_1);

        // Taken once, when the view is built, so retries or a late server reply still report the
        // moment the dialog opened.
        clockInTime = System.currentTimeMillis();
        // Reads the arguments again. Here smileUserId comes from getSmileId, replacing the
        // getUserId value that onCreate stored.
        if (getArguments() != null) {
            jobTag = getArguments().getString("USER_TAG_");
            mAttendee = new Gson().fromJson(getArguments().getString("USER"), Attendee.class);
            smileJobId = mAttendee.getSmileJobId();
            smileUserId = mAttendee.getSmileId();
        }

        // The receiver is registered before doUpload so broadcasts sent by the upload job are not
        // missed.
        uploadReceiver = new SmileUploadBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.belsavo.iclocker.smile.upload");
        filter.addAction("com.belsavo.iclocker.smile.upload.auth");
        filter.addAction("com.belsavo.iclocker.smile.upload.error");
        filter.addAction("com.belsavo.iclocker.smile.upload.update");
        filter.addAction("com.belsavo.iclocker.smile.upload.timeout");
        filter.addAction("com.belsavo.iclocker.clock-in.success");
        filter.addAction("com.belsavo.iclocker.clock-in.error");
        registerUploadReceiver(filter);

        doUpload();

        return view;
    }

    private void registerUploadReceiver(IntentFilter filter) {
        // Guarded by the flag because both onCreateView and onResume call this method with the
        // same filter.
        if (receiverRegistered) return;
        receiverRegistered = true;
        // From that API level the receiver is registered with the not-exported flag, so only
        // broadcasts from this app reach it. Older levels use the two-argument form.
        if (Build.VERSION.SDK_INT >= SDK_RECEIVER_EXPORT_FLAGS) {
            mActivity.registerReceiver(uploadReceiver, filter, FLAG_RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(uploadReceiver, filter);
        }
    }

    private void doUpload() {
        double defaultProcessTimeOut = AccountUtils.getSavedValue(mActivity, "DEFAULT_TIMEOUT");
        Timber.tag(logTag).d(defaultProcessTimeOut + "");
        // The saved value is in minutes. For example, 1.5 becomes 1.5 * 60 * 1000 = 90000 ms of
        // countdown, ticking every 1000 ms.
        long defaultTimeOutValue = (long) (defaultProcessTimeOut * 60 * 1000);
        processCounterTask = new ProcessCounterTask(defaultTimeOutValue, 1000L);
        // When the countdown runs out, the watcher shows a "request moved to background" alert
        // worded for clock-in or clock-out. It returns early if the fragment has lost its
        // activity.
        processCounterTask.setProcessWatcher(() -> {
            if (mActivity == null) return;
            ActionType clockInAction = getActionType();
            String message = clockInAction.isClockIn() ? mActivity.getString(R.string.request_to_background_in) :
                    mActivity.getString(R.string.request_to_background_out);
            displayAlert(message, mActivity.getString(R.string.request_to_background_desc), "message", false);
        });
        // The countdown starts before the upload so it also covers the time spent scheduling the
        // job.
        processCounterTask.start();
        upload();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //region UPLOADING
    private void upload() {
        setPartnerParams();
        // Prefers the attendee's Smile id and falls back to the plain user id when that is null.
        final String userId = mAttendee.getSmileId() != null ? mAttendee.getSmileId() : mAttendee.getUserId();
        // Built with no SIDResponse, so the request is marked OFFLINE and carries no confidence or
        // match values.
        ClockInRequest clockInRequest = getClockInRequest(null);
        ActionType newClockInType = getActionType();

        // The online path needs the fragment to be attached and a network connection. Otherwise
        // the request is queued locally and the alert is flagged as an offline-auth job.
        if (isAdded() && getActivity() != null && SIDNetworkingUtils.haveNetworkConnection(getActivity())) {
            // The request goes to the worker as a string. The outcome comes back through the
            // broadcasts this fragment registered for.
            SmileIDAuthJobUploadWorker.Companion.scheduleOfflineJob(smileJobId, jobTag, userId,
                    clockInRequest.toString(), true);
        } else {
            // no connection: queue the job for later upload
            scheduleJob();
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            String errorMsg = newClockInType.isClockIn() ? mActivity.getString(R.string.no_internet_try_later)
                    : mActivity.getString(R.string.no_internet_try_later_clock_out);
            // Offline case: the alert's description is empty and its last argument is true.
            displayAlert(errorMsg, "", "no_internet", true);
        }
    }

    /**
     * Writes a local clock-in log first, then persists an OfflineAuth row. The worker is only
     * scheduled in the insert callback, after the row exists.
     */
    public void scheduleJob() {
        ClockInRequest clockInRequest = getClockInRequest(null);
        saveOfflineLog(clockInRequest);
        // The request text is captured before generateJobId runs, so the stored string is the
        // request as it was first built.
        String requestString = clockInRequest.toString();
        clockInRequest.generateJobId();
        OfflineAuth offlineAuth = new OfflineAuth();
        offlineAuth.setClockInRequest(requestString);
        offlineAuth.setJobTag(jobTag);
        Timber.e("scheduleJob: sidConfig->%s", jobTag);
        offlineAuth.setSmileJobId(smileJobId);
        offlineAuth.setSmileUserId(smileUserId);
        offlineAuth.setUserId(mAttendee.getUserId());


        OfflineAuthViewModel offlineAuthViewModel = new OfflineAuthViewModel(MainApplication.getInstance());
        // Runs through the application-scoped view model, so the insert does not depend on this
        // fragment's activity.
        offlineAuthViewModel.insertOfflineAuthJob(offlineAuth, savedAuth -> OfflineJobUploadWorker.scheduleOfflineAuthWork());
    }

    @NonNull
    private ActionType getActionType() {
        // check if args is not null and if args contains the key
        ActionType newClockInType = ActionType.CLOCK_IN;
        // Any value other than the CLOCK_IN name, including an empty string, maps to CLOCK_OUT.
        // Without the key the result is CLOCK_IN.
        if (getArguments() != null && getArguments().containsKey("clockInType")) {
            String clockType = getArguments().getString("clockInType");
            newClockInType = ActionType.CLOCK_IN.getName().equals(clockType) ? ActionType.CLOCK_IN : ActionType.CLOCK_OUT;
            clockInType = newClockInType.getName();
        }
        Timber.tag(logTag).log(Log.DEBUG, "getActionType: isClockIn-> %s", newClockInType.isClockIn());
        return newClockInType;
    }

    private void setPartnerParams() {

        // Updates the shared SIDMetadata partner params in place, so the user and enrolled job ids
        // apply to whatever reads that singleton next.
        PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
        partnerParams.setUserId(smileUserId);
        partnerParams.setEnrolledJobId(smileJobId);

    }
    //endregion

    public ClockInRequest getClockInRequest(SIDResponse sidResponse) {
        // Returns null when there are no arguments or no "LATLNG". Callers such as scheduleJob use
        // the result directly.
        Bundle args = getArguments();
        if (args == null) return null;
        LatLng latlng = null;
        ActionType newClockInType = ActionType.CLOCK_IN;
        String clockOutMessage = "";
        String locationId = "";

        // A missing location id leaves an empty string, not null.
        if (args.containsKey("LOCATION_ID"))
            locationId = args.getString("LOCATION_ID");

        if (args.containsKey("LATLNG")) {
            latlng = args.getParcelable("LATLNG");
            Timber.tag(logTag).d("getClockInRequest: latlng --> %s", latlng);
        }


        // An empty "clockInType" sets the field to the CLOCK_IN name but leaves the request's
        // action type null. isClockIn then treats it as clock-out, and saveOfflineLog records
        // CLOCK_IN from the field.
        if (args.containsKey("clockInType")) {
            String clockType = args.getString("clockInType");
            Timber.tag(logTag).d("getClockInRequest: clockType --> %s", clockType);
            if (!TextUtils.isEmpty(clockType)) {
                newClockInType = ActionType.CLOCK_IN.getName().equals(clockType) ? ActionType.CLOCK_IN : ActionType.CLOCK_OUT;
                clockInType = newClockInType.getName();
            } else {
                clockInType = ActionType.CLOCK_IN.getName();
                newClockInType = null;
            }
        } else {
            clockInType = newClockInType.getName();
        }
        if (args.containsKey("clockOutMessage"))
            clockOutMessage = args.getString("clockOutMessage");


        // The request is only built when a location is present. Email, device id and user id all
        // come from the attendee and device.
        if (latlng != null) {
            String userEmail = mAttendee.getEmail();
            String deviceId = Utilities.getDeviceId(mActivity);

            ClockInRequest clockInRequest = new ClockInRequest();
            clockInRequest.setDeviceId(deviceId);
            clockInRequest.setAuthMode(ClockInRequest.SecondLevelAuthMode.SELFIE);
            clockInRequest.setEmail(userEmail);
            clockInRequest.setLocationId(locationId);
            clockInRequest.setLongitude(latlng.longitude);
            clockInRequest.setLatitude(latlng.latitude);
            // With a SIDResponse, its confidence and success flag are copied and the mode is
            // ONLINE. Without one, the mode is OFFLINE.
            if (sidResponse != null) {
                clockInRequest.setConfidenceLevel(sidResponse.getConfidenceValue());
                clockInRequest.setMatch(sidResponse.isSuccess());
                clockInRequest.setClockInMode(ClockInRequest.ClockInMode.ONLINE);
            } else {
                clockInRequest.setClockInMode(ClockInRequest.ClockInMode.OFFLINE);
            }
            clockInRequest.setClockInTime(clockInTime);
            clockInRequest.setClockOutTime(clockInTime);
            // May be null, as in the empty "clockInType" case above.
            clockInRequest.setActionType(newClockInType);
            clockInRequest.setDescription(clockOutMessage);
            clockInRequest.setUserId(mAttendee.getUserId());

            return clockInRequest;
        }
        return null;
    }

    public void clockUserIn(ClockInRequest clockInRequest) {
        // Returns quietly without arguments, because the success and failure wording is chosen
        // from string resources that need the attached fragment.
        if (getArguments() == null) return;

        String successClockInMessage = getString(R.string.text_success_clockin);
        String successClockOutMessage = getString(R.string.text_success_clock_out);
        String successClockOutMessageBeforeCOB = getString(R.string.text_success_clock_out_before_cob);
        String unsuccessfulClockInMessage = getString(R.string.text_unsuccessful_clockin);
        String unsuccessfulClockOutMessage = getString(R.string.text_unsuccessful_clock_out);

        // The start of the round trip. The callback subtracts it from serverEndTime; for example,
        // 1200 ms later the duration logged is 1200.
        serverStartTime = System.currentTimeMillis();

        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<ClockInResponse> responseCall = client.clockIn(clockInRequest);
        // enqueue runs the call asynchronously. The callbacks may arrive after the view is
        // destroyed, which is why they check mActivity.
        responseCall.enqueue(new Callback<ClockInResponse>() {
            @Override
            public void onResponse(@NonNull Call<ClockInResponse> call, @NonNull Response<ClockInResponse> response) {
                ClockInResponse clockInResponse = response.body();
                serverEndTime = System.currentTimeMillis();
                long duration = serverEndTime - serverStartTime;

                // The countdown is cancelled before the activity check, so a late reply still
                // stops the background alert.
                processCounterTask.cancel();
                if (mActivity == null) return;
                if (clockInResponse != null) {
                    String description = clockInResponse.getDescription();
                    // Code 0 is success. Codes -1, -2 and -3 show an "error" alert, and any other
                    // code shows a "warning" alert. Each path logs the request duration.
                    switch (clockInResponse.getCode()) {
                        case 0:
                            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.SUCCESS,
                                    ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.BELSAVO, duration);
                            if (isClockIn(clockInRequest))
                                displayAlert(successClockInMessage, description, "success", false);
                            else {
                                // For a clock-out that carried a clockOutMessage, the
                                // before-close-of-business success text is shown with an empty
                                // description.
                                if (!TextUtils.isEmpty(clockInRequest.getDescription()))
                                    displayAlert(successClockOutMessageBeforeCOB, "", "success", false);
                                else {
                                    displayAlert(successClockOutMessage, description, "success", false);
                                }
                            }
                            // Only the success path queues a history refresh for this attendee.
                            saveSuccessfulLog(clockInRequest);
                            break;
                        case -1:
                        case -2:
                        case -3:
                            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                                    ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.BELSAVO, duration);
                            if (isClockIn(clockInRequest))
                                displayAlert(unsuccessfulClockInMessage, description, "error", false);
                            else {
                                displayAlert(unsuccessfulClockOutMessage, description, "error", false);
                            }
                            break;
                        default:
                            AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                                    ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.BELSAVO, duration);
                            if (isClockIn(clockInRequest))
                                displayAlert(unsuccessfulClockInMessage, description, "warning", false);
                            else {
                                displayAlert(unsuccessfulClockOutMessage, description, "warning", false);
                            }
                    }
                } else {
                    // An empty body, for example from a non-2xx response, shows the HTTP status
                    // message as a warning.
                    AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                            ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.BELSAVO, duration);
                    displayAlert("", response.message(), "warning", false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClockInResponse> call, @NonNull Throwable t) {
                // On failure, the activity check comes before cancelling the countdown, and the
                // throwable is logged to Crashlytics.
                if (mActivity == null) return;

                serverEndTime = System.currentTimeMillis();
                long duration = serverEndTime - serverStartTime;
                AnswersLog.logAuthRequests(ClockInEvent.AuthServer.BELSAVO, ClockInEvent.Report.FAILED,
                        ClockInRequest.ClockInMode.ONLINE, ClockInEvent.Event.BELSAVO, duration);

                processCounterTask.cancel();

                Crashlytics.logException(t);
                displayAlert("", mActivity.getString(R.string.text_communication_error), "warning", false);
            }
        });
    }

    /**
     * Compares with CLOCK_IN first, so a null action type counts as clock-out.
     */
    private boolean isClockIn(ClockInRequest clockInRequest) {
        return ActionType.CLOCK_IN.equals(clockInRequest.getActionType());
    }

    private void saveOfflineLog(ClockInRequest clockInRequest) {
        if (mActivity == null) return;
        ClockInLog log = new ClockInLog();
        // Uses the request's action name when set, otherwise the clockInType field last written by
        // getClockInRequest.
        log.setActionType(clockInRequest.getActionType() != null ? clockInRequest.getActionType().getName() : clockInType);
        log.setTimeOfAction(System.currentTimeMillis());
        log.setLocationId(clockInRequest.getLocationId());
        log.setUserId(clockInRequest.getUserId());
        Log.e(logTag, "saveOfflineLog: log-> " + log);

        ClockInLogViewModel viewModel = new ClockInLogViewModel(mActivity.getApplication());
        viewModel.insertSingleClockInLog(log);
    }

    private void saveSuccessfulLog(ClockInRequest clockInRequest) {
        if (mActivity == null) return;
        // Schedules a history fetch from the attendee's own email, user id and location, not from
        // the request.
        FetchUserSingleHistoryService.setHistoryRequestJob(mActivity, mAttendee.getEmail(), mAttendee.getUserId(),
                mAttendee.getLocationId());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar before the fragment's view becomes the dialog content.
        // requestFeature must come before content is set.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener, if one was set, after the dialog itself is dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same seven actions as in onCreateView. The flag makes this a no-op while that
        // registration is still active.
        IntentFilter filter = new IntentFilter("com.belsavo.iclocker.smile.upload");
        filter.addAction("com.belsavo.iclocker.smile.upload.auth");
        filter.addAction("com.belsavo.iclocker.smile.upload.error");
        filter.addAction("com.belsavo.iclocker.smile.upload.update");
        filter.addAction("com.belsavo.iclocker.smile.upload.timeout");
        filter.addAction("com.belsavo.iclocker.clock-in.error");
        filter.addAction("com.belsavo.iclocker.clock-in.success");
        registerUploadReceiver(filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here and clearing the flag lets a recreated view or a later onResume
        // register the receiver again.
        if (receiverRegistered) {
            mActivity.unregisterReceiver(uploadReceiver);
            receiverRegistered = false;
        }
    }

    public void onComplete() {
        smileEndTime = System.currentTimeMillis();
        // Both times are set to now, so smileStartTime becomes the reference for the duration that
        // onUpdate logs at 100%.
        smileStartTime = System.currentTimeMillis();
    }

    public void onError() {
        Log.e(logTag, "onError: ");
    }

    public void onUpdate(Intent intent) {
        String action = intent.getAction();
        Timber.tag(logTag).d("onUpdate: %s", action);
        // Defaults to 0 when the extra is missing.
        int progress = intent.getIntExtra("com.belsavo.iclocker.smile.upload.update.progress", 0);
        onUpdate(progress);
    }

    public void onUpdate(int progress) {
        if (getActivity() != null)
            Utilities.showLoaderProgress(view, progress);
        // At exactly 100 it logs how long it has been since smileStartTime. For example, 4500 ms
        // after onComplete the log reads "Duration => 4500ms".
        if (progress == 100) {
            smileEndTime = System.currentTimeMillis();
            long duration = smileEndTime - smileStartTime;
            AnswersLog.logSmileErrorRequest("SMILE ON_UPLOAD_DONE", "FROM=> NORMAL_USER",
                    "Progress=> " + progress, "Duration => " + duration + "ms",
                    "SmileUserID=> " + mAttendee.getSmileId(), "UserID=> " + mAttendee.getUserId());
        }
    }

    public void onAuthenticated() {
        Timber.tag(logTag).d("onAuthenticated: ");
    }

    public void displayAlert(String message, String description, String dialogType, boolean isOfflineAuth) {
        // The flag is set before the isAdded check, so a call made while detached still uses up
        // the single alert.
        if (alertShown) return;
        alertShown = true;
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("description", description);
        args.putString("dialog_type", dialogType);
        args.putBoolean("OFFLINE_AUTH_JOB", isOfflineAuth);

        GenericDialog dialog = new GenericDialog();

        if (!isAdded()) return;

        try {
            FragmentManager fm = getChildFragmentManager();
            dialog.setCancelable(false);
            dialog.setArguments(args);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            // Dismissing the alert starts AttendeeListActivity in a new, cleared task, finishes
            // the current activity, then dismisses this dialog.
            dialog.setOnDismiss(() -> {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, AttendeeListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
                dismiss();
            });
            dialog.show(fm, "auth_alert");
        } catch (IllegalStateException e) {
            Timber.tag(logTag).log(Log.DEBUG, e);
        }
    }

    /**
     * Mirrors the countdown watcher in doUpload, with wording picked from getActionType.
     */
    @Override
    public void onProcessCountDownExceeded() {
        if (mActivity == null) return;
        ActionType clockInAction = getActionType();
        String message = clockInAction.isClockIn() ? mActivity.getString(R.string.request_to_background_in) :
                mActivity.getString(R.string.request_to_background_out);
        displayAlert(message, mActivity.getString(R.string.request_to_background_desc), "message", false);
    }

    public void onProcessCountDownExceeded(String message) {
        if (mActivity == null) return;
        // Logs the timeout with a fixed duration text of 60000ms, then shows the given message
        // with an empty description.
        AnswersLog.logSmileErrorRequest("SMILE ON_TIMEOUT", "FROM=> SINGLE_DEVICE",
                "Message=> " + message, "Duration => 60000ms",
                "SmileUserID=> " + smileUserId, "UserID=> " + mAttendee.getUserId());
        displayAlert(message, "", "message", false);
    }

    /**
     * Inner class, so it reads and changes the fragment's countdown, alert flag and status view
     * directly.
     */
    private class SmileUploadBroadcastReceiver extends BroadcastReceiver {

        Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.isEmpty(intent.getAction())) return;
            // Stores the delivering context on each broadcast.
            mContext = context;
            String action = intent.getAction();
            // The two string extras carry the alert message and description, or the status text
            // for the auth action. Either may be null.
            String intentData1 = intent.getStringExtra("com.belsavo.iclocker.smile.upload.message.one");
            String intentData2 = intent.getStringExtra("com.belsavo.iclocker.smile.upload.message.two");

            // The plain upload action does nothing. Success, error, upload error, timeout and auth
            // all cancel the countdown before acting, and update only reports progress.
            switch (action) {
                case "com.belsavo.iclocker.smile.upload":
                    break;
                case "com.belsavo.iclocker.clock-in.success":
                    if (processCounterTask != null) processCounterTask.cancel();

                    Timber.tag(logTag).log(Log.DEBUG, "onReceive: intentData1 == %s", action);
                    displayAlert(intentData1, intentData2, "success", false);
                    break;
                case "com.belsavo.iclocker.clock-in.error":
                    if (processCounterTask != null) processCounterTask.cancel();
                    displayAlert(intentData1, intentData2, "error", false);
                    break;
                case "com.belsavo.iclocker.smile.upload.error":
                    if (processCounterTask != null) processCounterTask.cancel();
                    displayAlert(intentData1, "", "error", false);
                    break;
                // Reads the same message-one extra as intentData1 and sends it to the timeout
                // handler, which logs it before showing it.
                case "com.belsavo.iclocker.smile.upload.timeout":
                    String message = intent.getStringExtra("com.belsavo.iclocker.smile.upload.message.one");
                    if (processCounterTask != null) processCounterTask.cancel();
                    onProcessCountDownExceeded(message);
                    break;
                case "com.belsavo.iclocker.smile.upload.update":
                    int progress = intent.getIntExtra("com.belsavo.iclocker.smile.upload.update.progress", 0);
                    Timber.tag(logTag).log(Log.DEBUG, "onReceive: progress == %s", progress);
                    onUpdate(intent);
                    break;
                // A successful face authentication leads to the server clock-in, using the
                // ClockInRequest serialized into the "CLOCK_IN_REQ" extra.
                case "com.belsavo.iclocker.smile.upload.auth":
                    if (processCounterTask != null) processCounterTask.cancel();
                    // A successful authentication shows the second message extra as the status
                    // text.
                    if (activityStatus != null) activityStatus.setText(intentData2);
                    clockUserIn((ClockInRequest) intent.getSerializableExtra("CLOCK_IN_REQ"));
                    onAuthenticated();
                    break;
                // Only reached by an action outside the seven in the filter, and it shows the
                // generic timeout alert.
                default:
                    onProcessCountDownExceeded();
                    break;
            }

        }
    }
}
