/*
 * Runs a user's first enrollment or re-enrollment from a progress dialog, then sends the user to
 * the next screen once an outcome is known. onCreateView points the SID network request's
 * listeners at this fragment, reads the arguments and calls upload. For a first enrollment, upload
 * submits the request under a 60-second counter. For a re-enrollment, it schedules a background
 * job under a counter sized from a saved setting. A successful enrollment saves the returned ids,
 * updates the local user row and reports to the app's own server through Retrofit; on that
 * server's success code it saves the stored image. One-shot alerts then decide, when dismissed,
 * which activities to start.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.Enrollment;
import com.belsavo.iclocker.rest.request.UserEnrollmentRequest;
import com.belsavo.iclocker.rest.response.enroll.EnrollUserResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.SmileIdEnrollmentWorker;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.ProcessCounterTask;
import com.belsavo.iclocker.utils.SIDRequestUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.PartnerParams;
import com.melvadex.libsmileid.model.SIDMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts as the listener for every SID request callback and as the watcher of the re-enrollment
 * counter, so all the callbacks below read and write the same fields.
 */
public class EnrollmentDialogFragment extends DialogFragment implements ProcessCounterTask.ProcessWatcher, SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnEnrolledListener, SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {

    /**
     * Time limit for a first enrollment in milliseconds: 60000 ms, or one minute. Both counters
     * tick every 1000 ms. The value is also logged as the duration when that timeout fires.
     */
    public static final long REQUEST_TIME_LIMIT = 60000 ;
    /**
     * Created again in each onCreateView. onResume registers its listeners and onPause unregisters
     * them.
     */
    SIDNetworkRequest mSINetworkRequest;
    /**
     * Set once an alert has been requested. After that, displayAlert and displayTimeoutAlert return
     * early, so at most one of them ever shows per instance.
     */
    private boolean alertShowing = false;
    /**
     * Taken from the USER_TAG_ argument and passed to both the enroll config and the re-enrollment
     * job.
     */
    String jobTag;
    /**
     * The app's own user id from AccountUtils. It keys the local user row, the server request and
     * the saved image file name.
     */
    String userId;
    View view;
    OnDismissDialogListener listener;
    AppCompatActivity activity;
    /**
     * Taken from the re_enroll argument, and false when there are no arguments. It picks the
     * upload path and the wording and navigation of every alert.
     */
    boolean mIsReEnroll;
    /**
     * Guards a first enrollment. upload starts it; onEnrolled, onError and both server callbacks
     * cancel it.
     */
    ProcessCounterTask enrollmentCounter;
    /**
     * Used only on the re-enrollment path. Its expiry calls the no-argument
     * onProcessCountDownExceeded on this fragment.
     */
    ProcessCounterTask processCounterTask;
    long smileEndTime;
    /**
     * Epoch milliseconds. smileStartTime is also the timestamp fed to the enroll config, the
     * partner params and the token.
     */
    long smileStartTime;
    TextView activityStatus;
    String email;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, which runs before onCreateView calls upload, so upload and the
        // callbacks can rely on it being non-null.
        enrollmentCounter = new ProcessCounterTask(REQUEST_TIME_LIMIT, 1000);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.progress_dialog_fragment, container);
        activityStatus = (TextView) view.findViewById(R.id.status);
        // This fragment fills each of the four listener slots, and the request is initialized
        // here, before upload can submit it.
        mSINetworkRequest = new SIDNetworkRequest(getActivity());
        mSINetworkRequest.setOnCompleteListener(this);
        mSINetworkRequest.setOnErrorListener(this);
        mSINetworkRequest.setOnUpdateListener(this);
        mSINetworkRequest.setOnEnrolledListener(this);
        mSINetworkRequest.initialize();

        // Without arguments, jobTag and email stay null and mIsReEnroll stays false, so the
        // first-enrollment path runs.
        if (getArguments() != null) {
            jobTag = getArguments().getString("USER_TAG_");
            mIsReEnroll = getArguments().getBoolean("re_enroll");
            email = getArguments().getString("email");
        }
        GifView gifImageView = (GifView) view.findViewById(R.id.progress_indicator);
        gifImageView.setImageResource(R.drawable.iclocker_1);
        activityStatus.setText(R.string.text_submitting);
        userId = AccountUtils.getUserId(getActivity());

        AccountUtils.setDoneOnBoarding(activity, false);

        // Upload starts as soon as the view is built, so each new view starts a new attempt.
        upload();
        return view;
    }

    /**
     * Takes one of the two enrollment paths only when the fragment is added and a network
     * connection exists. Otherwise the no-internet alert is the outcome and no counter starts.
     */
    private void upload() {
        if (isAdded() && getActivity() != null && SIDNetworkingUtils.haveNetworkConnection(getActivity())) {
            Timber.tag("enrollment").d("upload: mIsReEnroll-> %s", mIsReEnroll);
            // Stamped before the branch so that one value feeds the config, the timestamp extra
            // and the token.
            smileStartTime = System.currentTimeMillis();
            if (mIsReEnroll) {
                double savedValue = AccountUtils.getSavedValue(activity, "DEFAULT_TIMEOUT");
                Timber.tag("enrollment").d(String.valueOf(savedValue));
                //Number of minutes to milliseconds
                long timeLimit = (long) (savedValue * 60000);
                processCounterTask = new ProcessCounterTask(timeLimit, 1000);
                processCounterTask.setProcessWatcher(this);
                processCounterTask.start();
                // Re-enrollment runs as a scheduled background job with the stored ids, not
                // through mSINetworkRequest.
                doReEnrollment();
            } else {
                SIDConfig sidConfig = SIDRequestUtils.getEnrollConfig(activity, jobTag, userId, smileStartTime);
                // Writes to the shared SIDMetadata singleton before submit. It passes empty job
                // and user ids and puts the userId field in the uuid slot.
                setPartnerParams("", "", userId, smileStartTime);
                // On a first enrollment, the 60 s timeout shows the error dialog from
                // onProcessCountDownExceeded(String), not the background timeout alert.
                enrollmentCounter.setProcessWatcher(() -> {
                    Timber.tag("enrollment").d("Could not complete this process at this time.");
                    onProcessCountDownExceeded(activity.getString(R.string.failed_job_status_enroll));
                    enrollmentCounter.cancel();
                });
                enrollmentCounter.start();
                // Results come back through onUpdate, onComplete, onEnrolled and onError.
                mSINetworkRequest.submit(sidConfig);
            }
        } else {
            // Also reached when the fragment is not added. displayAlert then sets alertShowing but
            // returns without showing anything.
            displayAlert(getString(R.string.no_internet), "no_internet", false);
        }
    }

    /**
     * Schedules the re-enrollment worker with the job and user ids that an earlier successful
     * onEnrolled saved through AccountUtils.
     */
    private void doReEnrollment() {
        String smileUserId = AccountUtils.getSmileUserId(activity);
        String smileJobId = AccountUtils.getSmileJobId(activity);
        SmileIdEnrollmentWorker.Companion.scheduleEnrollmentJob(userId, smileJobId, smileUserId, jobTag, true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the title bar here because requestFeature must run before the dialog's content
        // is set.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Passes the dismissal on to the listener given to setOnDismiss, if there is one.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onComplete() {
        smileEndTime = System.currentTimeMillis();
        smileStartTime = System.currentTimeMillis();
    }

    @Override
    public void onEnrolled(SIDResponse response) {
        smileEndTime = System.currentTimeMillis();
        enrollmentCounter.cancel();

        if (response.isSuccess()) {
            // The user id comes from the response's partner params, not from the userId field; the
            // request itself carried an empty user id.
            String reusedUserId = response.getPartnerParams().getUserId();
            String smileJobId = response.getStatusResponse().getResult().getSmileJobID(); //always read the job id from the response
            Timber.tag("enrollment").d("onEnrolled: smileJobId->%s", smileJobId);
            Timber.tag("enrollment").d("onEnrolled: smileUserId->%s", reusedUserId);
            Timber.tag("enrollment").d("onEnrolled: userId->%s", userId);
            Timber.tag("enrollment").d("onEnrolled: raw->%s", response.getStatusResponse().getRawJsonString());

            // Saved so that a later re-enrollment can read them back in doReEnrollment.
            AccountUtils.setSmileJobId(activity, smileJobId);
            AccountUtils.setSmileUserId(activity, reusedUserId);

            UserViewModel userViewModel = new UserViewModel(activity.getApplication());
            // The lookup is asynchronous; the server notification below does not wait for the user
            // row to be updated. A missing user leaves the row unchanged.
            userViewModel.fetchSingleUser(userId, user -> {

                if (user != null) {
                    user.setSmileJobId(smileJobId);
                    user.setSmileId(reusedUserId);
                    user.setEnrolled(true);

                    userViewModel.updateSingleUser(user, () -> {
                    });
                }
            });
            // The server's answer shows the result alert.
            notifyOurServer(smileJobId, reusedUserId);
        } else {
            // Any non-success response shows a failure alert with success false, so dismissing it
            // leads back toward enrollment rather than onward.
            if (mIsReEnroll) {
                displayAlert(getString(R.string.re_enroll_fail), "error", false);
            } else {
                displayAlert(getString(R.string.enroll_fail), "error", false);
            }
        }
    }

    /**
     * Sends the stored base64 image and both ids to the app's backend. The call runs
     * asynchronously, and its callbacks pick the final alert.
     */
    private void notifyOurServer(String smileJobId, String smileUserId) {
        HttpClientBuilder client = new HttpClientBuilder(true);
        BioCloudClient service = client.createService(BioCloudClient.class);

        String imgBase64 = AccountUtils.getUserImage(activity);

        UserEnrollmentRequest enrollmentRequest = new UserEnrollmentRequest();
        enrollmentRequest.setUserId(userId);
        enrollmentRequest.setVerifiableImg(imgBase64);
        enrollmentRequest.setSmileJobId(smileJobId);
        enrollmentRequest.setSmileId(smileUserId);

        Call<EnrollUserResponse> call = service.enrollUser(enrollmentRequest);
        call.enqueue(new Callback<EnrollUserResponse>() {
            // Captured when the callback object is created at enqueue time, not when the response
            // arrives.
            private Context context = getContext();

            @Override
            public void onResponse(Call<EnrollUserResponse> call, Response<EnrollUserResponse> response) {
                enrollmentCounter.cancel();
                // A response with no body, such as a non-2xx HTTP status under Retrofit, counts as
                // a communication error.
                if (response.body() == null) {
                    displayAlert(activity.getString(R.string.text_communication_error), "warning", false);
                    return;
                }
                // Code 0 means success. Every other code, the listed negatives included, shows the
                // server's description both as a toast and as a warning alert.
                switch (response.body().getCode()) {
                    case 0: {
                        Timber.tag("enrollment").d("onResponse: user enrollment saved");
                        // workWithImage shows the success alert after it saves the image.
                        workWithImage(response.body().getDescription());
                    }

                    break;
                    case -1:
                    case -2:
                    case -3: {
                        Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
                        displayAlert(response.body().getDescription(), "warning", false);
                    }
                    break;
                    default: {
                        Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
                        displayAlert(response.body().getDescription(), "warning", false);
                    }
                    break;
                }
            }

            @Override
            public void onFailure(Call<EnrollUserResponse> call, Throwable t) {
                Crashlytics.logException(t);
                enrollmentCounter.cancel();
                Timber.tag("enrollment").d(t, "notifyOurServer onFailure");
                // A network or conversion failure is logged to Crashlytics and shown as a
                // communication error.
                displayAlert(activity.getString(R.string.text_communication_error), "warning", false);
            }
        });
    }

    /**
     * Decodes the base64 image stored by AccountUtils, writes it to external storage and into the
     * local user row, then shows the success alert. If the data decodes to no bitmap, the saving
     * is skipped but the alert still appears.
     */
    private void workWithImage(String message) {
        Timber.tag("enrollment").d("onResponse: user enrollment saved");
        byte[] img = Base64.decode(AccountUtils.getUserImage(activity), Base64.NO_WRAP);
        Bitmap image = BitmapFactory.decodeByteArray(img, 0, img.length);
        if (image != null) {
            storeImage(image);
            UserViewModel userViewModel = new UserViewModel(activity.getApplication());
            userViewModel.fetchSingleUser(userId, user -> {
                if (user != null) {
                    // The same byte array goes into both the selfie and the verifiable image
                    // fields.
                    byte[] imageByteArray = Utilities.getImageByteArray(image);
                    user.setSelfieImage(imageByteArray);
                    user.setVerifiableImage(imageByteArray);

                    userViewModel.updateSingleUser(user, () -> {
                    });
                }
            });
        }
        // A re-enrollment shows a fixed string and a first enrollment shows the server's
        // description. Either way success is true, so dismissing leads to MainActivity.
        if (mIsReEnroll) {
            displayAlert(getString(R.string.re_enroll_successful), "success", true);
        } else {
            displayAlert(message, "success", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.tag("enrollment").d("onSaveInstanceState: ");
    }

    /**
     * Builds <external storage>/Android/data/<package>/Files/<userId>.jpg, creating the directory
     * first. Returns null when the directory is missing and cannot be made. The name depends only
     * on userId, so a later save for the same user replaces the earlier file.
     */
    private File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/" + activity.getPackageName()
                + "/Files");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = userId + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + timeStamp);
    }


    /**
     * Writes the bitmap as PNG and does nothing if no file could be made. PNG is lossless, so the
     * quality value 100 does not change the output. IOExceptions from opening or closing the
     * stream are logged, not rethrown.
     */
    private void storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            Timber.d(e);
        }
    }

    /**
     * Failure callback from the SID request. The counter is cancelled and a single warning alert
     * is chosen from the exception's message.
     */
    @Override
    public void onError(SIDException e) {
        Timber.tag("enrollment").d(e, "onError");
        smileEndTime = System.currentTimeMillis();
        Timber.tag("enrollment").d(e, "onError: exception");

        String message = e.getMessage();
        Timber.tag("enrollment").d("onError: message--> %s", message);
        enrollmentCounter.cancel();
        // A message containing the already-enrolled text gets its own string. Any other error text
        // comes from Utilities' mapping of the exception.
        if (message.contains("This user is already enrolled")) {
            displayAlert(getString(R.string.reenroll_more_than_once), "warning", false);
        } else {
            displayAlert(getString(Utilities.getSIDErrorMessage(e)), "warning", false);
        }
    }

    @Override
    public void onUpdate(int progress) {
        // Progress is drawn only while the fragment still has an activity.
        if (getActivity() != null) {
            Utilities.showLoaderProgress(view, progress);
        }
        if (progress == 100) {
            smileEndTime = System.currentTimeMillis();
            long diffInMilli = smileEndTime - smileStartTime;
        }
    }

    /**
     * Shows the outcome dialog as a child of this fragment and sends the user on when it is
     * dismissed. Success, or a failed re-enrollment, goes back to MainActivity. A failed first
     * enrollment opens EnrollUserActivity on top of MainActivity. This fragment is then dismissed.
     */
    public void displayAlert(String title, String dialogType, boolean success) {
        if (alertShowing)
            return;
        // Set before the isAdded check, so a call made while the fragment is not added uses up the
        // single alert without showing it.
        alertShowing = true;
        Bundle args = new Bundle();
        args.putString("message", title);
        args.putString("dialog_type", dialogType);

        if (!isAdded())
            return;

        GenericDialog genericDialog = new GenericDialog();
        FragmentManager fm = getChildFragmentManager();
        // Not cancelable, so back presses and outside touches cannot close it.
        genericDialog.setCancelable(false);
        genericDialog.setArguments(args);
        genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        genericDialog.setOnDismiss(() -> {
            if (activity == null) {
                return;
            }
            if (success) {
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK with CLEAR_TOP reuses an existing MainActivity and clears the
                // activities above it; the host activity is then finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
            } else {
                if (mIsReEnroll) {
                    // CLEAR_TASK with NEW_TASK replaces the whole task with a fresh MainActivity.
                    startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                    activity.finish();
                } else {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent intent1 = new Intent(activity, EnrollUserActivity.class);
                        // startActivities stacks the two intents: EnrollUserActivity is shown,
                        // with a fresh MainActivity beneath it.
                        activity.startActivities(new Intent[]{intent, intent1});
                }
            }
            // A NullPointerException from dismiss is logged to Crashlytics instead of crashing the
            // callback.
            try {
                dismiss();
            } catch (NullPointerException npe) {
                Crashlytics.logException(npe);
            }
        });
        // show can throw IllegalStateException once the state has been saved. The exception is
        // logged and the alert is lost, while alertShowing stays set.
        try {
            genericDialog.show(fm, "gen_auth_alert");
        } catch (IllegalStateException ise) {
            Crashlytics.logException(ise);
        }
    }

    /**
     * Shares alertShowing with displayAlert and adds a description. Dismissing it always opens
     * MainActivity with the PROFILE extra set to true, then finishes the host.
     */
    public void displayTimeoutAlert(String title, String dialogType) {
        if (alertShowing)
            return;
        alertShowing = true;
        Bundle args = new Bundle();
        args.putString("message", title);
        args.putString("dialog_type", dialogType);
        args.putString("description", activity.getString(R.string.request_to_background_desc));

        if (!isAdded())
            return;

        GenericDialog genericDialog = new GenericDialog();
        FragmentManager fm = getChildFragmentManager();
        genericDialog.setCancelable(false);
        genericDialog.setArguments(args);
        genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        genericDialog.setOnDismiss(() -> {
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PROFILE", true);
            startActivity(intent);
            activity.finish();
            try {
                dismiss();
            } catch (NullPointerException e) {
                Timber.tag("enrollment").d(e);
            }
        });
        try {
            genericDialog.show(fm, "gen_auth_alert");
        } catch (IllegalStateException ise) {
            Crashlytics.logException(ise);
        }
    }

    /**
     * Called by processCounterTask when the re-enrollment time limit runs out. mIsReEnroll picks
     * the wording.
     */
    @Override
    public void onProcessCountDownExceeded() {
        if (activity == null) {
            return;
        }
        displayTimeoutAlert(mIsReEnroll ? activity.getString(R.string.reenrollment_to_background) :
                        activity.getString(R.string.enrollment_to_background),
                "warning");
    }

    /**
     * Timeout handler for a first enrollment. It logs the event with the 60000 ms limit and the
     * user id, then shows an error dialog. It neither checks nor sets alertShowing.
     */
    public void onProcessCountDownExceeded(String message) {
        if (activity == null)return;
        AnswersLog.logSmileErrorRequest("SMILE ON_TIMEOUT", "FROM=> NORMAL_USER", "Message=> " + message,
                "Duration => " + REQUEST_TIME_LIMIT + "ms", "UserID=> " + AccountUtils.getUserId(activity));
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("description", "");
        args.putString("dialog_type", "error");
        GenericDialog genericDialog = new GenericDialog();
        if (!isAdded())
            return;
        FragmentManager fm = getChildFragmentManager();
        genericDialog.setCancelable(false);
        genericDialog.setArguments(args);
        genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        // Dismissing it closes only this fragment; no activity is started.
        genericDialog.setOnDismiss(this::dismiss);
        try {
            genericDialog.show(fm, "auth_alert");
        } catch (IllegalStateException ise) {
            Crashlytics.logException(ise);
        }
    }

    /**
     * Inside this method, userId is the parameter, which hides the field of the same name. The
     * timestamp extra and the token both come from ts, so they match the config built from the
     * same smileStartTime.
     */
    private void setPartnerParams(String jobId, String userId, String uuid, Long ts) {
        PartnerParams partnerParams = SIDMetadata.INSTANCE.getPartnerParams();
        partnerParams.setUserId(userId);
        partnerParams.setEnrolledJobId(jobId);
        partnerParams.setJobType(4);
        partnerParams.additionalValue("timestamp", Long.toString(ts));
        // The data extra is the toString of an Enrollment built from the same user id, job id and
        // uuid.
        partnerParams.additionalValue("data", new Enrollment(userId, jobId, uuid).toString());
        partnerParams.additionalValue("token", SIDRequestUtils.getIclockerKey(activity, ts, uuid));
    }
}
