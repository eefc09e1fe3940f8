/*
 * Shows a progress dialog while it submits a face authentication request for the user tag passed
 * in its arguments, then acts on the score that comes back. The SIDNetworkRequest object calls
 * back into this fragment, which registers itself as every listener in onCreateView. It also
 * follows the fragment lifecycle through onResume and onPause. A successful result scoring above
 * 70 opens EnrollmentDialogFragment in re-enroll mode. A lower score sends a PENDING re-enrollment
 * to the server through Retrofit, using the default location if its lookup has already answered.
 * Failures, a lack of network and server replies all end in displayAlert, which shows at most one
 * alert; dismissing that alert returns the app to MainActivity.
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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.sidNet.SIDNetworkingUtils;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.ReEnrollment;
import com.belsavo.iclocker.rest.response.ReEnrollResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.RetryOnFailurePolicy;
import com.melvadex.libsmileid.core.SIDConfig;
import com.melvadex.libsmileid.core.SIDNetworkRequest;
import com.melvadex.libsmileid.core.SIDResponse;
import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.model.SIDNetData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lal.adhish.gifprogressbar.GifView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements all four request listener interfaces, so the request object reports progress, errors,
 * completion and the authentication result straight to this fragment.
 */
public class ReEnrollmentDialogFragment extends DialogFragment implements SIDNetworkRequest.OnAuthenticatedListener, SIDNetworkRequest.OnCompleteListener, SIDNetworkRequest.OnErrorListener, SIDNetworkRequest.OnUpdateListener {
    /**
     * One-way flag: once the first alert is shown, it stays true for this instance, and every
     * later displayAlert call is dropped.
     */
    private boolean alertShown = false;
    TextView activityStatus;
    SIDNetworkRequest mSINetworkRequest;
    View view;
    OnDismissDialogListener listener;
    /**
     * Set in onAttach and used for the fragment manager, the stored image and the navigation after
     * the alert. These paths therefore need the fragment to have been attached.
     */
    AppCompatActivity activity;
    /**
     * Read from the "USER_TAG_" argument. It stays null when the fragment has no arguments, and
     * upload then builds the config with that null.
     */
    String userTag;
    String userId;
    /**
     * Filled in later by the asynchronous location lookup. It stays null until that lookup answers
     * with a non-null location.
     */
    UserDefaultLocation defaultLocation;
    User thisUser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.progress_dialog_fragment, container);

        activityStatus = view.findViewById(R.id.status);
        // The listeners are set and initialize is called before upload submits anything, so every
        // callback the request makes already has a target.
        mSINetworkRequest = new SIDNetworkRequest(getActivity());
        mSINetworkRequest.setOnCompleteListener(this);
        mSINetworkRequest.setOnErrorListener(this);
        mSINetworkRequest.setOnUpdateListener(this);
        mSINetworkRequest.setOnAuthenticatedListener(this);
        mSINetworkRequest.initialize();
        GifView gifView = view.findViewById(R.id.builciv);
        gifView.setImageResource(R.drawable.iclocker_1);
        activityStatus.setText(R.string.text_submitting);
        // Without arguments, userTag stays null.
        if(getArguments() != null){
            userTag = getArguments().getString("USER_TAG_");
        }
        thisUser = MainApplication.getInstance().getStoredUser();

        UserDefaultLocationViewModel viewModel = new UserDefaultLocationViewModel(MainApplication.getInstance());
        // This lookup answers through a callback. If no location has arrived before a
        // low-confidence result, notifyOurServer sends the request without one. thisUser must be
        // non-null here too.
        viewModel.fetchSingleUserDefaultLocation(thisUser.getUserId(), defaultLocation -> {
            if(defaultLocation != null)
                this.defaultLocation = defaultLocation;
        });

        // The submission starts while the view is being built, right after the location lookup has
        // begun, so the two race each other.
        upload();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void upload() {
        // Submits only when the fragment is attached and a connection exists; otherwise the single
        // alert reports "no_internet" instead.
        if (isAdded() && getActivity() != null && SIDNetworkingUtils.haveNetworkConnection(getActivity())) {

            SIDNetData sidNetData = new SIDNetData();
            sidNetData.setAuthUrl("api/smile/auth");
            sidNetData.setPartnerUrl("https://timekeeper.example/bc/service-providers/");
            sidNetData.setPartnerPort("8080");
            sidNetData.setLambdaUrl("https://api-gateway.example/prod/");
            sidNetData.setSidAddress("melvadex");
            sidNetData.setSidPort("8443");
            // Kept in a field, because workWithImage and getOutputMediaFile later use it as the
            // user key and the file name.
            userId = AccountUtils.getUserId(getActivity());
            // The config runs in AUTHENTICATION mode with the retry policy below and is built for
            // userTag.
            SIDConfig config = new SIDConfig.Builder(getActivity())
                    .setMode(SIDConfig.Mode.AUTHENTICATION)
                    .setSmileIdNetData(sidNetData)
                    .setRetryOnfailurePolicy(getRetryOnFailurePolicy())
                    .build(userTag);
            mSINetworkRequest.submit(config);
        } else {
            displayAlert(getString(R.string.no_internet), "no_internet");
        }
    }

    /**
     * Allows 10 retries with a timeout of TimeUnit.SECONDS.toMillis(15) = 15000 ms.
     */
    private RetryOnFailurePolicy getRetryOnFailurePolicy() {
        RetryOnFailurePolicy retryOnFailurePolicy = new RetryOnFailurePolicy();
        retryOnFailurePolicy.setRetryCount(10);
        retryOnFailurePolicy.setRetryTimeout(TimeUnit.SECONDS.toMillis(15));
        return retryOnFailurePolicy;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before the dialog gets its content, which is why it is done
            // here as soon as the dialog is created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister in onPause, so each resume registers the listeners once and
        // each pause removes them.
        mSINetworkRequest.registerListeners();
    }

    @Override
    public void onPause() {
        super.onPause();

        mSINetworkRequest.unregisterListeners();
    }

    /**
     * Left empty without calling super, so nothing is written to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Left empty; the outcome is handled in onAuthenticated.
     */
    @Override
    public void onComplete() {
    }

    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss listener is optional and is only called when setOnDismiss has supplied one.
        if(listener != null) listener.onDismiss();
    }

    @Override
    public void onAuthenticated(SIDResponse sidResponse) {
        if(sidResponse.isSuccess()) {
            // A confidence of 71 opens the enrollment dialog. A confidence of exactly 70 or less,
            // for example 65, goes to notifyOurServer(65) instead.
            if(sidResponse.getConfidenceValue() > 70){
                EnrollmentDialogFragment enrollmentDialogFragment = new EnrollmentDialogFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                Bundle bd = new Bundle();
                bd.putString("USER_TAG_", userTag);
                // The enrollment dialog gets the same tag and a re_enroll flag of true, and it
                // cannot be cancelled.
                bd.putBoolean("re_enroll", true);
                enrollmentDialogFragment.setArguments(bd);
                enrollmentDialogFragment.setCancelable(false);
                enrollmentDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
                enrollmentDialogFragment.setOnDismiss(() -> {

                });
                enrollmentDialogFragment.show(fm, "re_auth_alert");
            } else {
                // Passes the raw confidence value along as the match accuracy.
                notifyOurServer(sidResponse.getConfidenceValue());
            }
        } else {
            displayAlert(getString(R.string.not_verified), "warning");
        }
    }

    /**
     * Sends a PENDING re-enrollment with the stored image and the score as text, e.g. 65 becomes
     * "65". It reads thisUser, and defaultLocation when one is set.
     */
    private void notifyOurServer(int matchAccuracy){
        // Builds a Retrofit service for BioCloudClient through the project's HttpClientBuilder.
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        String userImage = AccountUtils.getUserImage(activity);
        ReEnrollment reEnrollment = new ReEnrollment();
        reEnrollment.setUserId(thisUser.getUserId());
        reEnrollment.setEmail(thisUser.getEmail());
        reEnrollment.setImg(userImage);
        if(defaultLocation != null){
            reEnrollment.setOrgId(defaultLocation.getOrganizationId());
            reEnrollment.setLocId(defaultLocation.getLocationId());
        }
        reEnrollment.setStatus(Status.PENDING);
        reEnrollment.setMatchAccuracy(String.valueOf(matchAccuracy));
        Call<ReEnrollResponse> call = client.requestReEnrollmentForUser(reEnrollment);
        call.enqueue(new Callback<ReEnrollResponse>() {
            // Captured once, when the callback object is created, and used later for the toasts.
            Context context = getContext();
            @Override
            public void onResponse(Call<ReEnrollResponse> call, Response<ReEnrollResponse> response) {
                // A null body produces no alert and no toast, so the progress dialog stays as it
                // is.
                if(response.body() != null) {
                    switch (response.body().getCode()){
                        // Code 0 shows a success alert. Codes -1, -2 and -3, and any other code,
                        // show the server's description as a toast and in a warning alert.
                        case 0:
                            Log.d("enrollment", "onResponse: user enrollment saved");
                            displayAlert(response.body().getDescription(), "success");
                            break;
                        case -1:
                        case -2:
                        case -3:
                            Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
                            displayAlert(response.body().getDescription(), "warning");
                            break;
                        default:
                            Toast.makeText(context, response.body().getDescription(), Toast.LENGTH_SHORT).show();
                            displayAlert(response.body().getDescription(), "warning");
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ReEnrollResponse> call, Throwable t) {
                // Network or conversion failures are logged with Crashlytics, and the user sees
                // the communication error alert.
                Crashlytics.logException(t);
                displayAlert(getString(R.string.text_communication_error), "warning");
            }
        });

    }
    private void workWithImage() {
        // Decodes the stored image as NO_WRAP Base64. BitmapFactory returns null if the bytes are
        // not an image, and in that case nothing is stored or updated.
        byte[] decodedString = Base64.decode(AccountUtils.getUserImage(activity), Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        if (bitmap != null){
            storeImage(bitmap);
            UserViewModel viewModel = new UserViewModel(activity.getApplication());
            // Looks up the user by userId and writes the bitmap's bytes into the selfie field, but
            // only if that user exists.
            viewModel.fetchSingleUser(userId, user -> {
                if (user != null){
                    user.setSelfieImage(Utilities.getImageByteArray(bitmap));
                    viewModel.updateSingleUser(user, () -> {
                    });
                }
            });
        }
    }

    private File getOutputMediaFile() {
        // Builds the path /Android/data/<package>/Files under external storage and creates the
        // folders when they are missing.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + activity.getPackageName()
                + "/Files");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                // Returns null if the folders could not be created, and storeImage then skips
                // writing.
                return null;
            }
        }
        // Produces one file per user, named after userId, so each new write replaces the old one.
        String fileName = userId + ".jpg";
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    private void storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // Writes the image as PNG. PNG is lossless, so the quality value of 100 has no effect
            // on it.
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("File not found: ", e.getMessage());
        } catch (IOException e) {
            Log.d("Error accessing file ", e.getMessage());
        }
    }
    @Override
    public void onError(SIDException e) {
        Log.e("enrollment", "onError: exception--> " + e);
        // Utilities maps the exception to a string resource, which is shown as a warning through
        // the single alert.
        displayAlert(getString(Utilities.getSIDErrorMessage(e)), "warning");
    }

    @Override
    public void onUpdate(int i) {
        // Updates the progress loader only while the fragment is attached to an activity.
        if(getActivity() != null)
            Utilities.showLoaderProgress(view, i);
    }


    /**
     * Only the first call shows a non-cancelable alert, hosted by the child fragment manager.
     * Dismissing it starts MainActivity, finishes the host and
     * closes this dialog.
     */
    public void displayAlert(String message, String dialog_type) {
        if(alertShown) return;
        alertShown = true;
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("dialog_type", dialog_type);
        GenericDialog genericDialog = new GenericDialog();
        // Hosts the alert in the child fragment manager, so it belongs to this dialog fragment.
        FragmentManager fm = getChildFragmentManager();
        genericDialog.setCancelable(false);
        genericDialog.setArguments(bundle);
        genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        // Dismissing the alert opens MainActivity, finishes the current activity and then closes
        // this dialog as well.
        genericDialog.setOnDismiss(() -> {
            Intent mainIntent = new Intent(activity, MainActivity.class);
            activity.startActivity(mainIntent);
            activity.finish();
            dismiss();
        });
        genericDialog.show(fm, "gen_auth_alert");
    }
}
