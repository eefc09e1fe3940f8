/*
 * Lets a user change their password, either after a reset using a temporary password or from a
 * signed-in account. The isPasswordReset extra chooses the field hint and the email source:
 * RESET_PASSWORD_EMAIL from the intent or the stored account email. Submitting validates both
 * fields, then calls changePassword on BioCloudClient through Retrofit under a non-cancelable
 * progress dialog. A zero response code opens a confirmation dialog whose dismissal clears the
 * fields and, after a reset, signs the user in with the new password.
 */
package com.belsavo.iclocker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.ChangePasswordDialogFragment;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.ChangePasswordResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.SignInUser;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePassword extends BaseActivity implements
        LocationLoaderFragment.OnFragmentInteractionListener {
    Button submit;
    EditText userEmailView;
    EditText currentPasswordView;
    EditText newPasswordView;
    String newPassword;
    String currentPassword;
    String userEmail;
    String resetEmail;
    ProgressDialog progressDialog;
    private final ChangePassword self = this;
    /**
     * Stays false when the launching intent has no isPasswordReset extra, which selects the
     * account email.
     */
    private boolean passwordReset;
    TextInputLayout textInputLayout;
    Intent lastIntent;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        Toolbar toolbar = findViewById(R.id.bctoolbar);
        setSupportActionBar(toolbar);
        AnswersLog.logPageView("Change Password", "Change Password View");

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((view) -> finish());

        textInputLayout = findViewById(R.id.current_password);
        AnswersLog.logPageView("Change Password", "Change Password View");

        //Get Intent
        lastIntent = getIntent();
        // Without the extra the layout's own hint is kept.
        if (lastIntent.hasExtra("isPasswordReset")) {
            passwordReset = lastIntent.getBooleanExtra("isPasswordReset", true);

            if (passwordReset) {
                textInputLayout.setHint(getString(R.string.temp_password_hint));
            } else {
                textInputLayout.setHint(getString(R.string.current_password_hint));
            }
        }
        submit = findViewById(R.id.change_password_btn);
        currentPasswordView = findViewById(R.id.old_password);
        newPasswordView = findViewById(R.id.new_password);

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                changePasswordHandler();
            }
        });
    }


    /**
     * This method calls the change password web service
     */
    private void changePassword(String email, String current, String next) {

        // The call runs asynchronously through enqueue, and Retrofit on Android delivers its
        // callbacks on the main thread, where touching views and dialogs is allowed.
        Call<ChangePasswordResponse> call = new HttpClientBuilder(true)
                .createService(BioCloudClient.class)
                .changePassword(email, current, next);
        showProgressDialog(getString(R.string.progress_wait), false);

        call.enqueue(new retrofit2.Callback<ChangePasswordResponse>() {
            @Override
            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                // The dialog is dismissed for every response. A null body then shows a general error.
                stopProgressDialog();
                if (response.body() != null) {

                    // A non-zero code means the server rejected the change, and its description is
                    // shown as given.
                    if (response.body().getCode() != 0) {
                        Toast.makeText(ChangePassword.this, response.body().getDescription(), Toast.LENGTH_LONG).show();
                    } else {
                        changePasswordDialogFragment(getString(R.string.password_updated));
                    }
                } else {
                    Toast.makeText(ChangePassword.this, R.string.text_communication_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                // Network or parsing failures are logged and shown with the same general error as
                // an empty body.
                Crashlytics.logException(t);
                stopProgressDialog();
                Toast.makeText(ChangePassword.this, R.string.text_communication_error, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * This method validates the change password form
     */
    private void changePasswordHandler() {

        // Trimming makes a field of only spaces count as blank.
        newPassword = newPasswordView.getText().toString().trim();
        currentPassword = currentPasswordView.getText().toString().trim();

        // The reset email is read again on every submit, so it stays unset when the extra is
        // absent.
        if (lastIntent.hasExtra("RESET_PASSWORD_EMAIL")) {
            resetEmail = lastIntent.getStringExtra("RESET_PASSWORD_EMAIL");
        }

        if (passwordReset) {
            userEmail = resetEmail;
        } else {
            userEmail = AccountUtils.getUserEmail(this);
        }

        // Checks run in order: blank fields, then identical passwords, then length. E.g. current
        // "Secret1" and new "secret1" are rejected as the same.
        if (newPassword.length() < 1 || newPassword == null || currentPassword.length() < 1 || currentPassword == null) {

            //Error with password change
            Toast.makeText(ChangePassword.this, R.string.blank_password_error, Toast.LENGTH_LONG).show();
            return;
        } else if (currentPassword.equalsIgnoreCase(newPassword)) {

            //The new password cannot be the same as the old/temp password
            Toast.makeText(ChangePassword.this, R.string.text_same_password_error, Toast.LENGTH_LONG).show();
            return;
        } else if (newPassword.length() < 6 || currentPassword.length() < 6) {
            Toast.makeText(ChangePassword.this, String.format(getString(R.string.wrong_password_length_error), 6), Toast.LENGTH_LONG).show();
            return;
        }
        //password can be changed at this point

        //Call the api for changing password
        changePassword(userEmail, currentPassword, newPassword);
    }


    /**
     * start a progress dialog
     *
     * @param msg message to show
     * @param flag whether the dialog can be cancelled
     */
    public void showProgressDialog(String msg, boolean flag) {
        // Dismissing any earlier dialog first means the field holds only the dialog now on screen.
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(flag);
        progressDialog.show();
    }

    /**
     * stop the progress dialog
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window is no longer attached to this activity.
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    /**
     * Shows the success dialog; it cannot be cancelled, so its own dismiss action triggers the
     * listener.
     */
    public void changePasswordDialogFragment(String data) {
        ChangePasswordDialogFragment alert = ChangePasswordDialogFragment.newInstance(data);
        FragmentManager fm = getSupportFragmentManager();
        alert.setCancelable(false);
        alert.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        alert.setOnDismiss(new OnDismissDialogListener() {
            @Override
            public void onDismiss() {
                //Reset the fields
                currentPasswordView.setText("");
                newPasswordView.setText("");

                // Clearing the views leaves newPassword unchanged, so sign-in uses the value just
                // submitted; the new progress dialog is passed to SignInUser.
                if (passwordReset) {
                    showProgressDialog(getString(R.string.progress_wait), false);
                    SignInUser.doSignIn(ChangePassword.this, progressDialog, userEmail, newPassword);
                }
            }
        });
        alert.show(fm, "alert");
    }

}
