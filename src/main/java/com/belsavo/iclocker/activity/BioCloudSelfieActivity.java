/*
 * Captures a smiling selfie with SmartSelfieManager and routes the picture by mode. onCreate
 * checks permissions, builds the manager and starts capture into the preview, while face-state
 * callbacks update the prompt text. When onComplete delivers the bitmap, enroll mode saves the
 * Base64 image and hands the raw bytes to SelfiePreviewActivity. The other mode packs the image
 * with location and clock extras from the launching intent into an AuthenticationDialogFragment.
 * The tag created in onCreate travels with both paths.
 */
package com.belsavo.iclocker.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.AuthenticationDialogFragment;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.melvadex.libsmileid.core.CameraSourcePreview;
import com.melvadex.libsmileid.core.SmartSelfieManager;
import com.melvadex.libsmileid.core.captureCallback.FaceState;
import com.melvadex.libsmileid.core.captureCallback.OnFaceStateChangeListener;

public class BioCloudSelfieActivity extends BaseActivity implements SmartSelfieManager.OnCompleteListener, OnFaceStateChangeListener {
    private static final String TAG = "BioCloudSelfieActivity";
    CameraSourcePreview mPreview;
    private SmartSelfieManager selfieManager;
    private boolean enrollMode;
    private TextView promptView;
    private boolean reEnroll;
    String tag;

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sid_activity_selfie);

        // A launch without this extra defaults to enroll mode.
        enrollMode = getIntent().getBooleanExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", true);
        reEnroll = getIntent().getBooleanExtra("re_enroll", false);

        promptView = findViewById(R.id.prompt_tv);

        // Camera permissions are required in both modes, location permissions only outside enroll
        // mode; if any is missing the activity finishes without capturing.
        if(!PermissionUtils.arePermissionsGranted(this, PermissionUtils.SMILE_DETECTOR_PERMISSIONS) ||
                (!enrollMode && !PermissionUtils.arePermissionsGranted(this, PermissionUtils.LOCATION_PERMISSIONS))) {
            finish();
        } else {
            // The current time in milliseconds makes the tag, e.g. "USER_TAG_" followed by the
            // millis; it is passed to capture and forwarded with the result.
            tag = "USER_TAG_" + System.currentTimeMillis();
            // If starting the camera throws, the no-camera alert is shown instead of crashing.
            try {
                getSmartSelfieManager().captureSelfie(this, tag, mPreview);
            } catch (RuntimeException e) {
                Utilities.showAlertDialog(this, getString(R.string.no_camera), getString(R.string.no_camera_message));
            }
        }
        AnswersLog.logPageView(TAG, "Smile Camera View");

    }

    /**
     * Java evaluates this receiver call before its argument, so mPreview is assigned here before
     * captureSelfie receives it in onCreate.
     */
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

    @Override
    public void onFaceStateChange(FaceState faceState) {
        // Face states without a case leave the prompt text unchanged.
        switch (faceState) {

            case DO_SMILE_MORE:
                promptView.setText(getString(R.string.default_toast_smile_more));
                break;
            case NO_FACE_FOUND:
                promptView.setText(R.string.default_toast_face_in_oval);
                break;
            case DO_SMILE:
                promptView.setText(getString(R.string.default_toast_smile));
                break;
            case DO_MOVE_CLOSER:
                promptView.setText(getString(R.string.default_toast_text_move_closer));
                break;
            case CAPTURING:
                promptView.setText("");
                break;
        }
    }

    private void setBrightnessToMax() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Brightness ranges from 0 to 1, so 1 is full brightness; the keep-screen-on flag stops
        // the display dimming during capture.
        params.screenBrightness = 1;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the capture when the activity leaves the foreground.
        selfieManager.stop();
    }


    @Override
    public void onComplete(Bitmap bitmap) {
        // NO_WRAP keeps the encoded image on one line with no line breaks.
        String encodedImage = Base64.encodeToString(Utilities.getImageByteArray(bitmap), Base64.NO_WRAP);

        // Integer division reports uncompressed bitmap bytes, e.g. 3,145,728 bytes logs "3072KB",
        // not the size of the encoded image.
        Log.d(TAG, "Image Size: " + bitmap.getByteCount()/1024 + "KB");

        // Enroll mode stores the encoded string, then sends freshly converted bytes to the
        // preview; otherwise the activity stays open under the upload dialog.
        if (enrollMode){
            AccountUtils.setUserImage(this, encodedImage);//saves image to settings
            startEnrollMode(Utilities.getImageByteArray(bitmap));
            finish();
        }else {
            uploadData(encodedImage);
        }
        selfieManager.stop();
    }

    @Override
    public void onError(Throwable throwable) {
        // Capture errors go to Crashlytics and reuse the alert shown when the camera fails to
        // start.
        Crashlytics.logException(throwable);
        Utilities.showAlertDialog(this, getString(R.string.no_camera), getString(R.string.no_camera_message));
    }
    /**
     * The preview screen receives the raw bytes, the re-enroll flag and the same tag.
     */
    private void startEnrollMode(byte[] byteArray) {
        Intent in = new Intent(this, SelfiePreviewActivity.class);
        in.putExtra("SELFIE_IMAGE", byteArray);
        in.putExtra("re_enroll", reEnroll);
        in.putExtra("USER_TAG_", tag);
        startActivity(in);
        finish();
    }

    /**
     * Extras missing from the launching intent default to an empty string, or null for LATLNG, so
     * the bundle always carries all six keys.
     */
    public void uploadData(String encodedImage) {

        Intent lastIntent = getIntent();
        String locationId = "";
        LatLng latLng = null;
        String clockInType = "";
        String clockOutMessage = "";

        if(lastIntent.hasExtra("LOCATION_ID")) {
            locationId = getIntent().getStringExtra("LOCATION_ID");

        }

        if(lastIntent.hasExtra("LATLNG")) {
            latLng = getIntent().getParcelableExtra("LATLNG");
        }

        if(lastIntent.hasExtra("clockInType")) {
            clockInType = getIntent().getStringExtra("clockInType");
        }

        if(lastIntent.hasExtra("clockOutMessage")) {
            clockOutMessage = getIntent().getStringExtra("clockOutMessage");
            Log.e(TAG, "uploadData: lastIntent->"+clockOutMessage);
        }


        Bundle data = new Bundle();
        data.putString("USER_TAG_", tag);
        data.putParcelable("LATLNG", latLng);
        data.putString("LOCATION_ID", locationId);
        data.putString("clockInType", clockInType);
        data.putString("SELFIE_IMAGE", encodedImage);
        data.putString("clockOutMessage", clockOutMessage);

        AuthenticationDialogFragment progressDialogFragment = new AuthenticationDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        // The dialog cannot be closed with back or an outside touch while it handles the upload.
        progressDialogFragment.setCancelable(false);

        progressDialogFragment.setArguments(data);

        progressDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        // The dismiss callback is empty, so this activity takes no action when the dialog closes.
        progressDialogFragment.setOnDismiss(() -> {
        });
        progressDialogFragment.show(fm, "auth_alert");

    }



}
