/*
 * Shows a submitting animation while it handles one clock-in or clock-out request built from its
 * arguments, then reports the outcome in a single alert. On first creation without a network, it
 * saves a pending log and queues the request for later upload, through JobScheduler on Lollipop
 * and newer or WorkManager below that. With a network, it posts the request with Retrofit and maps
 * the response code to a success, error or warning alert. Closing that alert dismisses this
 * fragment, which then calls the optional dismiss listener. getClockInRequest must run before any
 * log is saved, because it sets the clockInType and attendee fields that later steps read.
 */
package com.belsavo.iclocker.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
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

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.response.clockin.ClockInResponse;
import com.belsavo.iclocker.services.FetchUserSingleHistoryService;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.OfflineJobUploadService;
import com.belsavo.iclocker.services.OfflineJobUploadServiceKitkat;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.Utilities;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClockOutDialogFragment extends DialogFragment {
    View view;
    TextView activityStatus;
    OnDismissDialogListener listener;
    private boolean alertShowing = false;
    private static final String logTag = ClockOutDialogFragment.class.getSimpleName();
    /**
     * Set in onAttach and used as the Context for account lookups, the device id, job scheduling
     * and view models.
     */
    AppCompatActivity activity;
    /**
     * Filled only when the arguments carry a USER string; otherwise requests are built for the
     * signed-in account.
     */
    Attendee attendee;
    /**
     * Stays empty until getClockInRequest finds a clockInType argument. saveSuccessfulLog copies
     * it into every log it writes.
     */
    String clockInType = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; any other context fails this cast.
        activity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.progress_dialog_fragment, container);
        activityStatus = view.findViewById(R.id.status);
        activityStatus.setText(R.string.text_submitting);
        GifView mGifView = view.findViewById(R.id.progressBar);
        mGifView.setImageResource(R.drawable.iclocker_1);

        // Built here first so that clockInType and attendee are set before either path below runs.
        // The result is null when the arguments hold no LATLNG.
        ClockInRequest clockInRequest = getClockInRequest();

        Log.e(logTag, "onCreateView: here");

        // savedInstanceState is null only on first creation, so each request is sent or queued
        // once. For example, with no connection this path stores a pending log, queues a job and
        // shows a no_internet alert with the offline-auth flag set to true.
        if (savedInstanceState == null && !Utilities.haveNetworkConnection(activity)) {
            scheduleJobForOffline();
            String message = getString(R.string.no_internet_try_later_clock_out);
            displayAlert(message, "", "no_internet", true);
        } else if (savedInstanceState == null) {
            clockUserIn(clockInRequest);
        } else {
            // Recreated: the first instance already sent or queued the request and gets its answer.
            dismiss();
        }

        return view;
    }

    /**
     * Rebuilds the request, so its times are read now rather than taken from the one built in
     * onCreateView. It stores a PENDING log before queuing, so the log exists even if nothing gets
     * scheduled. Both queue paths carry the same three values: the request as a string, a retry
     * count of zero and the request type.
     */
    public void scheduleJobForOffline() {
        ClockInRequest clockInRequest = getClockInRequest();
        saveSuccessfulLog(clockInRequest);
        int retryCount = 0;
        // This value is passed as an extra. The JobScheduler job id is derived from the request,
        // so a later offline request does not replace a pending one.
        int JOB_REQUEST_TYPE = 100;
        int jobId = clockInRequest.generateJobId();
        String clockInRequestString = clockInRequest.toString();

        // JobScheduler exists from Lollipop (API 21) on; older devices use WorkManager with a
        // connected-network constraint instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName serviceName = new ComponentName(activity, OfflineJobUploadService.class);
            JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            PersistableBundle extras = new PersistableBundle();
            extras.putString("CLOCK_IN_REQ", clockInRequestString);
            extras.putInt("RETRY_COUNT", retryCount);
            extras.putInt("JOB_REQUEST_TYPE", JOB_REQUEST_TYPE);

            // The job may run on any network and is kept across device reboots. Its retries back
            // off linearly from 300000 ms, so the delay grows by five minutes per failure: 5, then
            // 10, then 15 minutes.
            JobInfo jobInfo = new JobInfo.Builder(jobId, serviceName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .setPersisted(true)
                    .setBackoffCriteria(5 * 60 * 1000, JobInfo.BACKOFF_POLICY_LINEAR)
                    .build();
            // If the scheduler service is unavailable, nothing is queued, although the pending log
            // has already been stored.
            if (jobScheduler != null) {
                jobScheduler.schedule(jobInfo);
            }
        } else {
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.putString("CLOCK_IN_REQ", clockInRequestString);
            dataBuilder.putInt("RETRY_COUNT", retryCount);
            dataBuilder.putInt("JOB_REQUEST_TYPE", JOB_REQUEST_TYPE);
            Data data = dataBuilder.build();

            // Tagged with logTag, which WorkManager accepts for looking up or cancelling these
            // requests together.
            OneTimeWorkRequest offlineUploadRequest = new OneTimeWorkRequest.Builder(OfflineJobUploadServiceKitkat.class)
                    .addTag(logTag)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .build();
            WorkManager.getInstance().enqueue(offlineUploadRequest);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Returns null unless the arguments exist and hold a non-null LATLNG. Missing keys fall back
     * to an empty location id, a clock-in action and an empty description. A clockInType equal to
     * the clock-in name selects CLOCK_IN, and any other value selects CLOCK_OUT. The chosen name
     * is also stored in the clockInType field.
     */
    public ClockInRequest getClockInRequest() {
        Bundle args = getArguments();
        String locationId = "";
        LatLng passedLatLng = null;
        String userEmail;
        String description = "";
        String userId;
        ActionType actionType = ActionType.CLOCK_IN;

        if (args != null) {
            if (args.containsKey("LOCATION_ID")) locationId = args.getString("LOCATION_ID");
            if (args.containsKey("LATLNG")) passedLatLng = args.getParcelable("LATLNG");
            if (args.containsKey("clockInType")) {
                actionType = args.getString("clockInType").equals(ActionType.CLOCK_IN.getName()) ? ActionType.CLOCK_IN : ActionType.CLOCK_OUT;
                clockInType = actionType.getName();
            }
            if (args.containsKey("clockOutMessage")) description = args.getString("clockOutMessage");

            if (passedLatLng != null) {
                // A USER string makes the request act for that attendee, and the parsed attendee
                // is kept in the field. Otherwise the email and id come from the stored account.
                if (args.containsKey("USER") && args.getString("USER") != null) {
                    String attendeeString = args.getString("USER");
                    attendee = Attendee.toAttendee(attendeeString);
                    userEmail = attendee.getEmail();
                    userId = attendee.getUserId();
                } else {
                    userEmail = AccountUtils.getUserEmail(activity);
                    userId = AccountUtils.getUserId(activity);
                }

                String deviceId = Utilities.getDeviceId(activity);
                ClockInRequest clockInRequest = new ClockInRequest();
                clockInRequest.setDeviceId(deviceId);
                clockInRequest.setAuthMode(ClockInRequest.SecondLevelAuthMode.SELFIE);
                clockInRequest.setClockInMode(ClockInRequest.ClockInMode.ONLINE);
                clockInRequest.setEmail(userEmail);
                clockInRequest.setLocationId(locationId);
                clockInRequest.setLongitude(passedLatLng.longitude);
                clockInRequest.setLatitude(passedLatLng.latitude);
                // Both times are read from the clock here, whatever the action, so they hold the
                // same moment give or take a millisecond.
                clockInRequest.setClockInTime(System.currentTimeMillis());
                clockInRequest.setClockOutTime(System.currentTimeMillis());
                clockInRequest.setActionType(actionType);
                clockInRequest.setDescription(description);
                clockInRequest.setUserId(userId);

                return clockInRequest;
            }
        }
        return null;
    }


    public void clockUserIn(final ClockInRequest clockInRequest) {
        // Without arguments nothing is sent and no alert appears, so the progress dialog remains
        // showing.
        if (getArguments() == null) return;
        // The strings are resolved now, while the fragment is attached, because getString throws
        // on a detached fragment and the callback may arrive later.
        final String successClockInMessage = getString(R.string.text_success_clockin);
        final String successClockOutMessage = getString(R.string.text_success_clock_out);
        final String successClockOutMessageBeforeCOB = getString(R.string.text_success_clock_out_before_cob);
        final String unsuccessfulClockInMessage = getString(R.string.text_unsuccessful_clockin);
        final String unsuccessfulClockOutMessage = getString(R.string.text_unsuccessful_clock_out);
        final String communicationErrorMessage = getString(R.string.text_communication_error);

        Log.e(logTag, "clockUserIn: clockInRequest-->" + clockInRequest);

        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);

        Call<ClockInResponse> clockInResponseCall = bioCloudClient.clockIn(clockInRequest);
        clockInResponseCall.enqueue(new Callback<ClockInResponse>() {
            @Override
            public void onResponse(@NonNull Call<ClockInResponse> call, @NonNull Response<ClockInResponse> response) {
                // Retrofit leaves the body null for non-2xx responses. In that case the HTTP
                // status message is shown as a warning.
                if (response.body() != null) {
                    String responseDescription = response.body().getDescription();
                    switch (response.body().getCode()) {
                        // Code 0 is success. For a clock-out, a non-empty description, taken from
                        // the clockOutMessage argument, selects the before-COB message and drops
                        // the server's description.
                        case 0:
                            if (isClockIn(clockInRequest))
                                displayAlert(successClockInMessage, responseDescription, "success", false);
                            else {
                                if (!TextUtils.isEmpty(clockInRequest.getDescription()))
                                    displayAlert(successClockOutMessageBeforeCOB, "", "success", false);
                                else
                                    displayAlert(successClockOutMessage, responseDescription, "success", false);
                            }
                            // Even a confirmed request is logged with PENDING status, the same
                            // status used for queued offline requests.
                            saveSuccessfulLog(clockInRequest);
                            break;


                        // Codes -1, -2 and -3 produce an error alert. Any other code, for example
                        // 7, produces a warning alert plus an unknown-error toast.
                        case -1:
                        case -2:
                        case -3:
                            if (isClockIn(clockInRequest))
                                displayAlert(unsuccessfulClockInMessage, responseDescription, "error", false);
                            else
                                displayAlert(unsuccessfulClockOutMessage, responseDescription, "error", false);
                            break;

                        default:
                            if (isClockIn(clockInRequest))
                                displayAlert(unsuccessfulClockInMessage, responseDescription, "warning", false);
                            else
                                displayAlert(unsuccessfulClockOutMessage, responseDescription, "warning", false);
                            Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    String message = response.message();
                    displayAlert("", message, "warning", false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClockInResponse> call, @NonNull Throwable t) {
                // Network or conversion failures are logged locally and reported to Crashlytics
                // before the generic communication-error warning is shown.
                Log.e(logTag, "onFailure: ", t);
                Crashlytics.logException(t);
                displayAlert("", communicationErrorMessage, "warning", false);
            }
        });
    }

    private boolean isClockIn(ClockInRequest clockInRequest) {
        // Any action other than CLOCK_IN counts as a clock-out when choosing messages.
        return clockInRequest.getActionType().equals(ActionType.CLOCK_IN);
    }


    private void saveSuccessfulLog(String locationId) {
        if (attendee != null) {
            FetchUserSingleHistoryService.setHistoryRequestJob(activity, attendee.getEmail(), attendee.getUserId(), attendee.getLocationId());
        } else {
            ClockInLog clockInLog = new ClockInLog();

            clockInLog.setActionType(clockInType);
            clockInLog.setTimeOfAction(System.currentTimeMillis());
            clockInLog.setLocationId(locationId);
            clockInLog.setUserId(AccountUtils.getUserId(getActivity()));

            ClockInLogViewModel logViewModel = new ClockInLogViewModel(activity.getApplication());
            logViewModel.insertSingleClockInLog(clockInLog);
        }
    }

    /**
     * Takes the action from the clockInType field rather than from the request, so it is empty
     * when the arguments carried no clockInType. The time is the request's clock-in time, which
     * was set when the request was built.
     */
    private void saveSuccessfulLog(ClockInRequest clockInRequest) {
        ClockInLog clockInLog = new ClockInLog();

        clockInLog.setActionType(clockInType);
        clockInLog.setTimeOfAction(clockInRequest.getClockInTime());
        clockInLog.setLocationId(clockInRequest.getLocationId());
        clockInLog.setUserId(clockInRequest.getUserId());
        clockInLog.setStatus(Status.PENDING.name());

        ClockInLogViewModel logViewModel = new ClockInLogViewModel(activity.getApplication());
        logViewModel.insertSingleClockInLog(clockInLog);
    }

    @SuppressLint("PrivateResource")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // As in the other dialogs, the title is removed before the dialog receives its content.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Also runs when the alert's own dismissal calls dismiss() on this fragment, so the
        // listener hears about every outcome.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void displayAlert(String message, String description, String dialogType, boolean scheduleAuthJob) {
        // Only the first alert per fragment instance is shown. The flag is never cleared, even
        // when showing the alert fails.
        if (alertShowing) return;

        alertShowing = true;
        // These are the keys GenericDialog receives. OFFLINE_AUTH_JOB is true only for the offline
        // path in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("description", description);
        bundle.putString("dialog_type", dialogType);
        bundle.putBoolean("OFFLINE_AUTH_JOB", scheduleAuthJob);

        GenericDialog progressDialogFragment = new GenericDialog();

        try {
            // The child fragment manager ties the alert to this fragment. commitAllowingStateLoss
            // lets the commit happen from a network callback after the state has been saved, where
            // a plain commit would throw.
            FragmentManager fragmentManager = getChildFragmentManager();
            progressDialogFragment.setCancelable(false);
            progressDialogFragment.setArguments(bundle);
            progressDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            // Closing the alert dismisses this progress dialog, which in turn runs onDismiss and
            // the listener.
            progressDialogFragment.setOnDismiss(this::dismiss);
            fragmentManager.beginTransaction().add(progressDialogFragment, "auth_alert").commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(logTag, "displayAlert: ", e);
        }
    }
}
