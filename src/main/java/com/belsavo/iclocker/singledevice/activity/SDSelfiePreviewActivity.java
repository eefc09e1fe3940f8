/*
 * Shows the captured selfie and lets the user either retake it or submit it for enrollment. The
 * image bytes, re-enroll flag, tag, email and user id arrive as extras from SDSelfieActivity.
 * Retake and back both reopen that activity with these values and finish this screen. Submitting
 * packs the tag, flag, email and user id into arguments for SDEnrollmentDialogFragment, which is
 * shown as a non-cancelable dialog.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.singledevice.fragment.SDEnrollmentDialogFragment;
import com.belsavo.iclocker.utils.Utilities;

public class SDSelfiePreviewActivity extends BaseActivity {
    CircularImageView previewSelfieImage;
    TextView retakeSelfie;
    private String userId, email;
    private boolean reEnroll,singleDevice;
    Button submit_selfie_btn;
    private String userTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enrollment_preview_activity);
        previewSelfieImage = findViewById(R.id.preview_image);
        retakeSelfie = findViewById(R.id.retake_selfie);
        reEnroll = getIntent().getBooleanExtra("re_enroll", false);
        singleDevice = getIntent().getBooleanExtra("SINGLE_DEVICE", false);
        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("userId");
        // The capture tag from SDSelfieActivity, forwarded on both retake and submit.
        userTag = getIntent().getStringExtra("USER_TAG_");
        submit_selfie_btn = findViewById(R.id.submit_selfie_btn);

        // SELFIE_IMAGE is not forwarded, so the new capture produces a fresh image; with no
        // enroll-mode extra, SDSelfieActivity defaults to enroll mode.
        retakeSelfie.setOnClickListener(v -> {
            Intent intent = new Intent(this, SDSelfieActivity.class);
            intent.putExtra("re_enroll", reEnroll);
            intent.putExtra("USER_TAG_", userTag);
            intent.putExtra("SINGLE_DEVICE", singleDevice);
            intent.putExtra("email", email);
            intent.putExtra("userId", userId);
            startActivity(intent);
            finish();
        });

        submit_selfie_btn.setOnClickListener(view -> {
            uploadData();
        });
        showSelfiePreview();
        AnswersLog.logPageView("SelfiePreviewActivity", "View for users to check their selfie before enrolling or re-enrolling");
    }

    /**
     * The image is decoded only when the extra is present, so a launch without one leaves the
     * view's default image in place.
     */
    public void showSelfiePreview() {
        Intent intent = getIntent();
        if (intent.hasExtra("SELFIE_IMAGE")) {
            byte[] bytes = intent.getByteArrayExtra("SELFIE_IMAGE");
            previewSelfieImage.setImageBitmap(Utilities.getImageBitmap(bytes));
        }
    }

    /**
     * The selfie bytes are not among these arguments; SDSelfieActivity already saved the image as
     * Base64 through AccountUtils before opening this screen.
     */
    public void uploadData() {
        SDEnrollmentDialogFragment dialogFragment = new SDEnrollmentDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("USER_TAG_", userTag);
        arguments.putBoolean("re_enroll", reEnroll);
        arguments.putString("email", email);
        arguments.putString("userId", userId);

        FragmentManager fm = getSupportFragmentManager();
        dialogFragment.setArguments(arguments);
        // Back presses and touches outside do not close this dialog.
        dialogFragment.setCancelable(false);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        dialogFragment.setOnDismiss(() -> {

        });
        dialogFragment.show(fm, "auth_alert");

    }

    /**
     * Back opens the camera again instead of just returning, and forwards the re-enroll flag,
     * tag, email and user id.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, SDSelfieActivity.class);
        intent.putExtra("re_enroll", reEnroll);
        intent.putExtra("USER_TAG_", userTag);
        intent.putExtra("email", email);
        intent.putExtra("userId", userId);
        startActivity(intent);
        finish();
    }

}
