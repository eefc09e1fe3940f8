/*
 * Runs a face-capture session with SmartSelfieManager and hands the resulting image to the next
 * step. onCreate checks permissions and then starts capture on the preview view. Face-state
 * callbacks update the on-screen prompt until onComplete delivers a bitmap. In enroll mode the
 * image is stored as Base64 and passed as bytes to SDSelfiePreviewActivity, along with the tag,
 * email and user id. Otherwise the intent's clock-in extras are packed into a bundle for
 * SDAuthenticationDialogFragment. The selfieManager field is created in getSmartSelfieManager and
 * stopped both in onStop and after completion.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.singledevice.fragment.SDAuthenticationDialogFragment;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.CameraSourcePreview;
import com.melvadex.libsmileid.core.SmartSelfieManager;
import com.melvadex.libsmileid.core.captureCallback.FaceState;
import com.melvadex.libsmileid.core.captureCallback.OnFaceStateChangeListener;

public class SDSelfieActivity extends BaseActivity implements SmartSelfieManager.OnCompleteListener, OnFaceStateChangeListener {

    private static final String logTag = SDSelfieActivity.class.getSimpleName();
    private SmartSelfieManager selfieManager;
    private TextView promptView;
    CameraSourcePreview mPreview;
    private Bitmap selfieBitmap;

    Attendee mAttendee;
    /**
     * The capture tag, built in onCreate as "USER_TAG_" plus the current milliseconds, for example
     * USER_TAG_1700000000000, and forwarded to either next step.
     */
    String tag;
    private boolean enrollMode;
    private boolean reEnroll;
     String email,userId;




    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sid_activity_selfie);

        // A missing extra defaults to enroll mode, so a relaunch from SDSelfiePreviewActivity,
        // which does not send this extra, captures in enroll mode.
        enrollMode = getIntent().getBooleanExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", true);

        reEnroll = getIntent().getBooleanExtra("re_enroll", false);;
        // Without a USER extra, Gson returns null here and mAttendee stays null.
        mAttendee = new Gson().fromJson(getIntent().getStringExtra("USER"), Attendee.class);
        promptView = findViewById(R.id.prompt_tv);

        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("userId");

        // Detector permissions are always required, while location permissions are required only
        // outside enroll mode. If either check fails, the screen finishes without capturing.
        if (PermissionUtils.arePermissionsGranted(this, PermissionUtils.SMILE_DETECTOR_PERMISSIONS) &&
                (enrollMode || PermissionUtils.arePermissionsGranted(this, PermissionUtils.LOCATION_PERMISSIONS))) {
            tag = "USER_TAG_" + System.currentTimeMillis();
            try {
                // getSmartSelfieManager() runs before the arguments are evaluated and assigns
                // mPreview, so the preview passed here is the view it just looked up. A
                // RuntimeException from starting the camera is shown as a no-camera alert.
                getSmartSelfieManager().captureSelfie(this, tag, mPreview);
            } catch (RuntimeException ex) {
                Utilities.showAlertDialog(this, getString(R.string.no_camera), getString(R.string.no_camera_message));
            }
        } else {
            Log.e(logTag, "onCreateView: here");
            finish();
        }
        AnswersLog.logPageView(logTag, "SingleDevice Smile Camera View");
    }


    private SmartSelfieManager getSmartSelfieManager() {
        mPreview = findViewById(R.id.previewCamera);
        mPreview.invalidate();
        selfieManager = new SmartSelfieManager();
        selfieManager.setOnCompleteListener(this);
        selfieManager.setOnFaceStateChangeListener(this);
        selfieManager.setFlashScreenOnShutter(true);
        setBrightnessToMax();
        return selfieManager;
    }

    /**
     * CAPTURING clears the prompt, and any state not listed leaves the current prompt unchanged.
     */
    @Override
    public void onFaceStateChange(FaceState faceState) {
        switch (faceState) {
            case CAPTURING:
                promptView.setText("");
                break;
            case NO_FACE_FOUND:
                promptView.setText(R.string.default_toast_face_in_oval);
                break;
            case DO_MOVE_CLOSER:
                promptView.setText(getString(R.string.default_toast_text_move_closer));
                break;
            case DO_SMILE:
                promptView.setText(getString(R.string.default_toast_smile));
                break;
            case DO_SMILE_MORE:
                promptView.setText(getString(R.string.default_toast_smile_more));
                break;
        }
    }

    /**
     * Full brightness and keep-screen-on apply only to this activity's window, not to the system
     * setting.
     */
    private void setBrightnessToMax() {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Stops the capture session whenever the screen leaves view.
     */
    @Override
    protected void onStop() {
        super.onStop();
        selfieManager.stop();
    }

    /**
     * In enroll mode the bitmap is turned into bytes by Utilities.getImageByteArray, saved as
     * Base64 without line breaks through AccountUtils, and forwarded. In any other mode the
     * authentication dialog is shown instead. The manager is stopped in both cases.
     */
    @Override
    public void onComplete(Bitmap selfieBitmap) {
        if (enrollMode) {
            this.selfieBitmap = selfieBitmap;
            AccountUtils.setUserImage(this, Base64.encodeToString(Utilities.getImageByteArray(selfieBitmap), Base64.NO_WRAP));
            startEnrollMode(Utilities.getImageByteArray(selfieBitmap));
            finish();
        }else
            uploadData();
        selfieManager.stop();
    }

    @Override
    public void onError(Throwable e) {
        Crashlytics.logException(e);
        Utilities.showAlertDialog(this, getString(R.string.no_camera), getString(R.string.no_camera_message));
    }

    /**
     * Sends raw bytes rather than the bitmap, and SDSelfiePreviewActivity decodes them back for
     * display.
     */
    private void startEnrollMode(byte[] selfieBytes) {
        Intent intent = new Intent(this, SDSelfiePreviewActivity.class);
        intent.putExtra("SELFIE_IMAGE", selfieBytes);
        intent.putExtra("re_enroll", reEnroll);
        intent.putExtra("SINGLE_DEVICE", true);
        intent.putExtra("USER_TAG_", tag);
        intent.putExtra("email", email);
        intent.putExtra("userId", userId);
        startActivity(intent);
        finish();
    }

    /**
     * An absent extra falls back to an empty string, or to null for LATLNG, so the fragment always
     * receives every key. SINGLE_DEVICE is always true, and the tag is the one built in onCreate.
     */
    public void uploadData() {

        String user = "";
        String clockInType = "";
        String clockOutMessageString = "";
        String locationId = "";
        LatLng latLng = null;
        Intent intent = getIntent();

        if (intent.hasExtra("USER")) {
            user = intent.getStringExtra("USER");
        }

        if (intent.hasExtra("LATLNG")) {
            latLng = intent.getParcelableExtra("LATLNG");
            Log.e(logTag, "uploadData: latlng --> " + latLng);
        }

        if (intent.hasExtra("clockInType")) {
            clockInType = intent.getStringExtra("clockInType");
            Log.e(logTag, "uploadData: clockInType --> " + clockInType);
        }

        if (intent.hasExtra("LOCATION_ID")) {
            locationId = intent.getStringExtra("LOCATION_ID");
            Log.e(logTag, "uploadData: locationId --> " + locationId);
        }

        if (intent.hasExtra("clockOutMessage")) {
            clockOutMessageString = intent.getStringExtra("clockOutMessage");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("LATLNG", latLng);
        bundle.putString("USER", user);
        bundle.putString("clockInType", clockInType);
        bundle.putString("clockOutMessage", clockOutMessageString);
        bundle.putString("LOCATION_ID", locationId);
        bundle.putString("USER_TAG_", tag);
        bundle.putBoolean("SINGLE_DEVICE", true);

        SDAuthenticationDialogFragment dialogFragment = new SDAuthenticationDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        // Not cancelable, so neither back nor a touch outside closes the dialog.
        dialogFragment.setCancelable(false);
        dialogFragment.setArguments(bundle);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        dialogFragment.setOnDismiss(() -> {

        });
        dialogFragment.show(fm, "auth_alert");

    }


}
