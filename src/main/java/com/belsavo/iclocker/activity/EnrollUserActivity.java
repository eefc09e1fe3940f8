/*
 * Shows the enrollment instructions. Once every permission in
 * PermissionUtils.SMILE_DETECTOR_PERMISSIONS is granted, it opens BioCloudSelfieActivity in enroll
 * mode and finishes. The re_enroll extra, read in onCreate, is passed on to the selfie screen and
 * also chooses which warning back shows. Permission handling goes back and forth between
 * haveSmileDetectorPermissionsBeenGranted and onRequestPermissionsResult under request code 100,
 * and permissionsResponded tells a first request apart from a denial that comes back again.
 */
package com.belsavo.iclocker.activity;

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
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;

public class EnrollUserActivity extends BaseActivity {

    public static final String TAG = EnrollUserActivity.class.getSimpleName();

    private TextView enrollButton;
    boolean isReEnrollment;
    /**
     * Becomes true after the first result for code 100. From then on, a denial with no rationale
     * to show goes to showPermissionRationaleForPermanentDenials instead of a new request.
     */
    private boolean permissionsResponded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_instruction_activity);
        isReEnrollment = getIntent().getBooleanExtra("re_enroll", false);
        enrollButton = findViewById(R.id.enroll_user_btn);
        enrollButton.setOnClickListener(view -> {
            enrollUserSelfie();
        });

        AnswersLog.logPageView(TAG, "View where users can enroll");
    }

    /**
     * Back never leaves at once: it always shows a confirmation whose positive button only closes
     * the dialog. For re-enrollment, the negative button just finishes this screen. For a first
     * enrollment, it restarts the task at SignInActivity, which clears everything behind it.
     */
    @Override
    public void onBackPressed() {
        // The email is used only in the first-enrollment message.
        String email = AccountUtils.getUserEmail(this);

        if(isReEnrollment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_title_cancel_reenroll_warning);
            builder.setMessage(getString(R.string.text_dialog_message_user_cancel_re_enrollment));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.text_continue_with_re_enrollment, null);
            builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                this.finish();
            });

            builder.show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_title_cancel_enroll_warning);
        builder.setMessage(String.format(getString(R.string.text_dialog_message_user_cancel_enrollment), email));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.text_continue_with_enrollment, null);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

                    //Go to Sign IN and the finish this activity
                    Intent intent = new Intent(this, SignInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    EnrollUserActivity.this.finish();
                }
        );
        builder.show();
    }

    @Override
    public boolean onNavigateUp() {
        this.finish();
        return true;
    }

    /**
     * When permissions are missing, only the prompts run; onRequestPermissionsResult calls this
     * again once all are granted. Calling finish after startActivity keeps this screen out of the
     * back stack.
     */
    private void enrollUserSelfie() {

        //Check permissions first, then launch the selfie capture
        if (haveSmileDetectorPermissionsBeenGranted(this)) {
            Intent intent = new Intent(EnrollUserActivity.this, BioCloudSelfieActivity.class);
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", true);
            intent.putExtra("re_enroll", isReEnrollment);
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);
            startActivity(intent);
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled, the code this class passes to both requestPermissions and
        // showPermissionRationale. An empty grantResults, which Android returns when the request
        // is interrupted, leaves everything unchanged.
        if (requestCode == 100) {
            //Permissions responded was gotten so set this: permissionsResponded
            permissionsResponded = true;

            //Result was gotten
            if (grantResults.length > 0) {
                //check if they were all granted.
                for (int permissionCheck :
                        grantResults) {
                    //look for any denied, ie not PERMISSION_GRANTED
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        //A permission was NOT granted, so check again to show the rationale or request
                        haveSmileDetectorPermissionsBeenGranted(this);
                        return;
                    }
                }
                //All was granted, so start the capture
                enrollUserSelfie();
            }

        }
    }

    /**
     * Returns true only when every permission is already granted; every other path prompts and
     * returns false. If a rationale should be shown for the camera or either storage permission,
     * PermissionUtils shows one under code 100. Otherwise a first call requests directly, and a
     * call made after a result has come back is treated as a permanent denial.
     */
    private boolean haveSmileDetectorPermissionsBeenGranted(Activity activity) {
        //Start by doing a pre-check, to see if permissions have been granted
        if (PermissionUtils.arePermissionsGranted(activity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS)) {
            return true;
        }

        //Permissions are not granted.
        //Check if permission rationale here should be displayed.
        //Condition will return true if a user previously denied permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            //REQUEST CAMERA AND STORAGE
            PermissionUtils.showPermissionRationale(activity, 100, getString(R.string.text_title_smile_detector_permission_rationale), PermissionUtils.SMILE_DETECTOR_PERMISSIONS);

        } else {
            if (permissionsResponded) {
                //presumably permissions were requested, but denied.
                PermissionUtils.showPermissionRationaleForPermanentDenials(activity, getString(R.string.text_title_smile_detector_message_after_rationale_shown));
            } else {
                ActivityCompat.requestPermissions(this, PermissionUtils.SMILE_DETECTOR_PERMISSIONS,
                        100);
            }
        }
        return false;
    }
}
