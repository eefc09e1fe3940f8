/*
 * Runs an enrollment job through SIDNetworkRequest behind a progress dialog, then reports the
 * returned ids to the app's own server through BioCloudClient. Creating the view registers the
 * request listeners and calls upload, which starts the ProcessCounterTask and submits the job.
 * onEnrolled and onError cancel the counter; a successful enrollment goes on to notifyOurServer,
 * whose Retrofit callback picks the final alert. Outcomes are shown through displayAlert, whose
 * alert opens AttendeeListActivity and dismisses this dialog when closed. If the counter reports
 * its limit exceeded first, onProcessCountDownExceeded shows a separate alert that restarts the
 * task at AttendeeListActivity and finishes the host activity.
 */
package com.belsavo.iclocker.singledevice.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.fragment.GenericDialog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.Enrollment;
import com.belsavo.iclocker.rest.request.UserEnrollmentRequest;
import com.belsavo.iclocker.rest.response.enroll.EnrollUserResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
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

import java.util.concurrent.TimeUnit;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SDEnrollmentDialogFragment extends DialogFragment implements ProcessCounterTask.ProcessWatcher,
    SIDNetworkRequest.OnCompleteListener,
    SIDNetworkRequest.OnEnrolledListener,
    SIDNetworkRequest.OnErrorListener,
    SIDNetworkRequest.OnUpdateListener{
  /**
   * Passed to ProcessCounterTask together with 1000; when that counter runs out,
   * onProcessCountDownExceeded is called.
   */
  public final static long REQUEST_TIME_LIMIT = 6000;
  /**
   * Written into the shared partner params as the job type by setPartnerParams.
   */
  public final int JOB_TYPE = 4;

  /**
   * Called from onDismiss only when set through setOnDismiss; it may stay null.
   */
  @Nullable OnDismissDialogListener listener;
  TextView activityStatus;
  String jobTag;
  /**
   * Set in onAttach by a cast, so the host must be an AppCompatActivity or attaching throws
   * ClassCastException.
   */
  AppCompatActivity activity;             //context
  SIDNetworkRequest mSINetworkRequest;
  /**
   * Read from the "re_enroll" argument; false when there are no arguments. It picks the re-enroll
   * variants of the failure, success and background messages.
   */
  boolean mIsReEnroll;
  View view;
  /**
   * Taken just before submission and reused as the timestamp for the config, the partner params
   * and the token, so all three carry the same value.
   */
  long smileStartTime;
  long smileEndTime;
  String userId;
  String email;
  long serverStartTime;
  long serverEndTime;
  ProcessCounterTask processCounterTask;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built here so that it exists before onCreateView calls upload, which starts it.
    processCounterTask = new ProcessCounterTask(REQUEST_TIME_LIMIT, 1000);
    processCounterTask.setProcessWatcher(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    activity = ((AppCompatActivity) context);
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate( R.layout.progress_dialog_fragment, container);
    activityStatus = (TextView) view.findViewById(R.id.status);

    // All four listeners are attached before initialize and before upload submits, so no callback
    // from the request can arrive unheard.
    mSINetworkRequest = new SIDNetworkRequest(getActivity());
    mSINetworkRequest.setOnCompleteListener(this);
    mSINetworkRequest.setOnErrorListener(this);
    mSINetworkRequest.setOnUpdateListener(this);
    mSINetworkRequest.setOnEnrolledListener(this);
    mSINetworkRequest.initialize();

    // Without arguments jobTag, email and userId stay null and mIsReEnroll stays false, yet upload
    // still runs with those values.
    if (getArguments() != null) {
      jobTag = getArguments().getString("USER_TAG_");
      mIsReEnroll = getArguments().getBoolean("re_enroll");
      email = getArguments().getString("email");

    }

    GifView gifView = (GifView) view.findViewById(R.id.imageview_gif);
    gifView.setImageResource(R.drawable.iclocker_1);
    activityStatus.setText(R.string.text_submitting);
    if (getArguments() != null) {
      userId = getArguments().getString("userId");
    }

    // Submission starts as soon as the view is built, so each new creation of the view submits a
    // new job.
    upload();
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
  }

  /**
   * Needs the fragment to be added, an activity and a network connection; if any is missing it
   * shows the no_internet alert and submits nothing, leaving the counter unstarted.
   */
  private void upload() {
    //initiate call only when context is available and network connectivity exist
    if (!isAdded() || getActivity() == null || !SIDNetworkingUtils.haveNetworkConnection(getActivity())) {
      displayAlert(getString(R.string.no_internet), "no_internet", false);
      return;
    }
    smileStartTime = System.currentTimeMillis();
      SIDConfig initialConfig = SIDRequestUtils.getEnrollConfig(activity, jobTag, userId, smileStartTime);
    // At this point no job id or smile id exists yet, so both are passed as empty strings; only
    // userId and the timestamp carry real values.
    setPartnerParams("", "", userId, smileStartTime);
    // The counter starts before submit so its limit covers the whole enrollment request.
    processCounterTask.start();
      mSINetworkRequest.submit(initialConfig);  //smile id call
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    if (dialog.getWindow() != null) {
      // requestFeature must run before the dialog gets content, which is why the title is removed
      // here and not in onCreateView.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }
    return dialog;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listeners are registered only while the dialog is resumed and removed in onPause.
    mSINetworkRequest.registerListeners();
  }

  @Override
  public void onPause() {
    super.onPause();
    mSINetworkRequest.unregisterListeners();
  }

  public void setOnDismiss(OnDismissDialogListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    if (listener != null) {
      listener.onDismiss();
    }
  }

  /**
   * Mutates the partner params held by the SIDMetadata.INSTANCE singleton. The user id field
   * receives smileId, while the app's userId travels only inside the Enrollment data and the
   * token.
   */
  private void setPartnerParams(String smileJobId, String smileId, String userId, Long timestamp) {
    PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
    partnerParams.setUserId(smileId);
    partnerParams.setEnrolledJobId(smileJobId);
    partnerParams.setJobType(JOB_TYPE);
    partnerParams.additionalValue("timestamp", Long.toString(timestamp));
    partnerParams.additionalValue("data",
        new Enrollment(smileId, smileJobId, userId).toString());
    partnerParams.additionalValue("token",
        SIDRequestUtils.getIclockerKey(activity, timestamp, userId));
  }

  @Override
  public void onEnrolled(SIDResponse sidResponse) {
    smileEndTime = System.currentTimeMillis();
    // Cancelling here stops the background alert from appearing once the enrollment has answered.
    processCounterTask.cancel();
    if (sidResponse.isSuccess()) {
      // The server's answer shows the result alert.
      notifyOurServer(sidResponse.getPartnerParams().getJobId(), sidResponse.getPartnerParams().getUserId());
    } else {
      if (mIsReEnroll) {
        displayAlert(getString(R.string.re_enroll_fail), "error", false);
      } else {
        displayAlert(getString(R.string.enroll_fail), "error", false);
      }
    }
  }

  @Override
  public void onComplete() {
  }

  /**
   * Builds the request from the local userId, the stored user image and the two ids from the
   * enrollment response, then enqueues it; the call returns at once and the result arrives in the
   * callback.
   */
  private void notifyOurServer(String smileJobId, String smileId) {
    BioCloudClient service = new HttpClientBuilder(true).createService(BioCloudClient.class);
      String userImage = AccountUtils.getUserImage(activity);//get current user image
      UserEnrollmentRequest request = new UserEnrollmentRequest();
      request.setUserId(userId);
      request.setVerifiableImg(userImage);
      request.setSmileJobId(smileJobId);
      request.setSmileId(smileId);
      //sending a user enrollment request now
      serverStartTime = System.currentTimeMillis();
      service.enrollUser(request).enqueue(new Callback<EnrollUserResponse>() {
        // Captured when the callback object is created and used only for the toasts.
        Context context = getContext();
        @Override
        public void onResponse(@NonNull Call<EnrollUserResponse> call, @NonNull Response<EnrollUserResponse> response) {
          serverEndTime = System.currentTimeMillis();
          processCounterTask.cancel();
          EnrollUserResponse body = response.body();
          // A missing body, as Retrofit gives for a non-2xx response, shows the communication
          // error. The counter is already cancelled.
          if (body == null) {
            displayAlert(activity.getString(R.string.text_communication_error), "warning", false);
            return;
          }
          // Only code 0 counts as success. Codes -1, -2, -3 and any other value, such as 2, both
          // toast the server's description and show it in a warning alert.
          switch (body.getCode()) {
            case -3:
            case -2:
            case -1:
              Toast.makeText(context, body.getDescription(), Toast.LENGTH_SHORT).show();
              displayAlert(body.getDescription(), "warning", false);
              break;
            case 0:
              workWithImage(body.getDescription());
              break;
            default:
              Toast.makeText(context, body.getDescription(), Toast.LENGTH_SHORT).show();
              displayAlert(body.getDescription(), "warning", false);
              break;
          }
        }

        @Override
        public void onFailure(@NonNull Call<EnrollUserResponse> call, @NonNull Throwable t) {
          Crashlytics.logException(t);
          serverEndTime = System.currentTimeMillis();
          processCounterTask.cancel();
          displayAlert(activity.getString(R.string.text_communication_error), "warning", false);
        }
      });
  }

  /**
   * A re-enrollment shows the fixed success string; a first enrollment shows the server's
   * description instead.
   */
  private void workWithImage(String message) {
    if (mIsReEnroll) {
      displayAlert(getString(R.string.re_enroll_successful), "success", true);
    } else {
      displayAlert(message, "success", true);
    }
  }

  @Override
  public void onError(SIDException e) {
    smileEndTime = System.currentTimeMillis();
    String eMSG = e.getMessage();
    processCounterTask.cancel();
    // A message containing this text selects the specific already-enrolled warning; any other
    // error is mapped by Utilities to a string resource.
    if (eMSG.contains("This user is already enrolled")) {
      displayAlert(getString(R.string.reenroll_more_than_once), "warning", false);
    } else {
      String msg = getString(Utilities.getSIDErrorMessage(e));
      displayAlert(msg, "warning", false);
    }
  }

  @Override
  public void onUpdate(int progress) {
    // Progress arriving after the fragment is detached is ignored.
    if (getActivity() == null) {
      return;
    }
    Utilities.showLoaderProgress(view, progress);
  }

  private RetryOnFailurePolicy getRetryOnFailurePolicy() {
    RetryOnFailurePolicy retryOnFailurePolicy = new RetryOnFailurePolicy();
    retryOnFailurePolicy.setRetryCount(10);
    // 15 seconds converts to 15000 milliseconds; the policy allows 10 retries.
    retryOnFailurePolicy.setRetryTimeout((long) (TimeUnit.SECONDS.toMillis(15)));
    return retryOnFailurePolicy;
  }


  /**
   * Only the first call in an instance's life can show an alert, because the flag is set before
   * the isAdded check.
   */
  private boolean alertShowing = false;
  /**
   * Show an alert for the necessary information
   * @param msg
   * @param dialogType
   */
  public void displayAlert(String msg, String dialogType, boolean finish) {
    if (alertShowing) {
      return;
    }
    alertShowing = true;

    Bundle bundle = new Bundle();
    bundle.putString("message", msg);
    bundle.putString("dialog_type", dialogType);
    GenericDialog genericDialog = new GenericDialog();
    if (!isAdded()) {
      return;
    }
    // The child fragment manager ties the alert to this dialog's own lifecycle.
    FragmentManager fragmentManager = getChildFragmentManager();
    genericDialog.setCancelable(false);
    genericDialog.setArguments(bundle);
    genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
    // Closing the alert brings AttendeeListActivity to the front with NEW_TASK and CLEAR_TOP, then
    // dismisses this dialog.
    genericDialog.setOnDismiss(() -> {
      if (activity == null) {
        return;
      }
      Intent intent = new Intent(getActivity(), AttendeeListActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      dismiss();
    });
    // show throws IllegalStateException when state has already been saved; the exception is logged
    // instead of crashing the app.
    try {
      genericDialog.show(fragmentManager, "gen_auth_alert");
    } catch (IllegalStateException ex) {
      Crashlytics.logException(ex);
    }
  }

  @Override
  public void onProcessCountDownExceeded() {
    if (activity == null) {
      return;
    }
    String msg = mIsReEnroll ? activity.getString(R.string.reenrollment_to_background) :
        activity.getString(R.string.enrollment_to_background);

    Bundle bundle = new Bundle();
    bundle.putString("message", msg);
    // The description is sent as an empty string, so only the message is filled.
    bundle.putString("description", "");
    bundle.putString("dialog_type", "success");
    GenericDialog genericDialog = new GenericDialog();
    if (!isAdded()) {
      return;
    }
    FragmentManager fragmentManager = getChildFragmentManager();
    genericDialog.setCancelable(false);
    genericDialog.setArguments(bundle);
    genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
    // CLEAR_TASK with NEW_TASK replaces the whole task with AttendeeListActivity, and the host
    // activity is finished as well; this dialog is dismissed even when activity is null.
    genericDialog.setOnDismiss(() -> {
      if (activity != null) {
        Intent intent = new Intent(activity, AttendeeListActivity.class);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_CLEAR_TASK;
        intent.setFlags(flags);
        activity.startActivity(intent);
        activity.finish();
      }
      dismiss();
    });
    try {
      genericDialog.show(fragmentManager, "auth_alert");
    } catch (IllegalStateException e) {
      Crashlytics.logException(e);
    }
  }
}
