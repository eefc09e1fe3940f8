/*
 * Instruction screen before selfie enrollment: its button checks the camera and storage permission
 * set and, once granted, opens SDSelfieActivity in enroll mode with the email and userId from the
 * starting intent. A permission result calls enrollUserSelfie again, so granting goes straight on
 * to the selfie screen. Back asks for confirmation, and cancelling returns to
 * SDEnrollSignInActivity as the root of a new task.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;

public class SDAttendeeEnrollActivity extends BaseActivity {
    public static final String TAG = "SDAttendeeEnrollActivity";
    private static final int SMILE_DETECTOR_PERMISSION_REQUEST_CODE = 100;
    /**
     * Taken from the starting intent and passed on to the selfie screen.
     */
    String email;
    String userId;
    boolean isReEnrollment;
    /**
     * An instance field, unlike the static flag in AttendeeListActivity, so each new instance asks
     * the system again before showing the permanent-denial dialog.
     */
    private boolean haveSmileDetectorPermissionRequestsBeenMade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_instruction_activity);

        TextView btnEnroll = findViewById(R.id.enroll_user_btn);
        btnEnroll.setOnClickListener(view -> enrollUserSelfie());

        email = getIntent().getStringExtra("email");
        userId = getIntent().getStringExtra("userId");
        AnswersLog.logPageView(TAG, "View where users can enroll");
    }

    @Override
    public void onBackPressed() {
        // This local email comes from AccountUtils and hides the field; it is the one shown in the
        // dialog and forwarded on cancel.
        String email = AccountUtils.getUserEmail(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_title_cancel_enroll_warning);
        builder.setMessage(String.format(getString(R.string.text_dialog_message_user_cancel_enrollment), email));
        builder.setCancelable(true);
        // A null listener means "continue" only dismisses the dialog.
        builder.setPositiveButton(R.string.text_continue_with_enrollment, null);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            Intent intent = new Intent(SDAttendeeEnrollActivity.this, SDEnrollSignInActivity.class);
            // NEW_TASK with CLEAR_TASK clears the back stack, so the sign-in screen becomes its
            // root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("email", email);
            intent.putExtra("userId", userId);
            startActivity(intent);
            finish();
        });
        builder.show();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /**
     * Opens the selfie screen only when the permissions are already held; otherwise the helper
     * starts a rationale or request and the result callback retries.
     */
    private void enrollUserSelfie() {
        if (haveSmileDetectorPermissionsBeenGranted(this)) {
            Intent intent = new Intent(this, SDSelfieActivity.class);
            // Selfie extras: enroll mode on and no ID document.
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", true);
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);
            intent.putExtra("email", email);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode ==  SMILE_DETECTOR_PERMISSION_REQUEST_CODE) {
            // The flag is set before rechecking, so a second denial shows the permanent-denial
            // dialog; an empty grantResults does nothing.
            haveSmileDetectorPermissionRequestsBeenMade = true;
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result !=  PackageManager.PERMISSION_GRANTED) {
                        haveSmileDetectorPermissionsBeenGranted(this);
                        return;
                    }
                }

                enrollUserSelfie();
            }
        }
    }

    /**
     * Returns true only when the permission set is granted; otherwise it shows the rationale, the
     * permanent-denial dialog or the system request, and returns false.
     */
    private boolean haveSmileDetectorPermissionsBeenGranted(Activity fromActivity) {
        if (PermissionUtils.arePermissionsGranted(fromActivity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS)) {
            return true;
        }else if (ActivityCompat.shouldShowRequestPermissionRationale(fromActivity, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            PermissionUtils.showPermissionRationale(fromActivity, SMILE_DETECTOR_PERMISSION_REQUEST_CODE,
                    getString(R.string.text_title_smile_detector_permission_rationale),
                    PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
        } else {
            if (haveSmileDetectorPermissionRequestsBeenMade) {
                PermissionUtils.showPermissionRationaleForPermanentDenials(fromActivity,
                        getString(R.string.text_title_smile_detector_message_after_rationale_shown));
            } else {
                ActivityCompat.requestPermissions(this,
                        PermissionUtils.SMILE_DETECTOR_PERMISSIONS,
                        SMILE_DETECTOR_PERMISSION_REQUEST_CODE);
            }
        }
        return false;
    }
}
