/*
 * Lets a user request a password reset by email. onCreate wires the back button to the sign-in
 * screen and the submit button to resetPassword, which checks the field and sends the address
 * through a BioCloudClient service built by HttpClientBuilder. A non-cancelable progress dialog
 * covers the pending request and is closed in both callbacks. The response code decides the
 * outcome: a blocking dialog that leads to ChangePassword with the submitted email, a not-found
 * toast, or the server's own description.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.PasswordResetResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends BaseActivity {

    /**
     * Reference to the activity for use inside the anonymous Callback, where `this` means the
     * callback; it is passed to showForgotPwdAlertDialog.
     */
    private final ForgotPassword self = this;
    final String forgotPassword = "Password Reset";
    ForgotPassword activity;
    EditText usernameField;
    Button btnSubmit;
    /**
     * Set by resetPassword before the request is sent and read later by the dialog button, so it
     * holds the most recently submitted address.
     */
    String email;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        ImageButton btnAction = findViewById(R.id.back_sign_in);
        // Opens SignInActivity and finishes, so this screen does not stay on the back stack under
        // it.
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ForgotPassword.this, SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });

        AnswersLog.logPageView("Forgot Password", "View where users can request for password change");

        usernameField = findViewById(R.id.reset_email);
        btnSubmit = findViewById(R.id.submit_btn);
        btnSubmit.setOnClickListener(view -> resetPassword());
    }

    @Override
    public boolean onNavigateUp() {
        // Returning true marks the up navigation as handled after closing the screen.
        finish();
        return true;
    }

    private void resetPassword() {

        // Trimming means whitespace-only input such as "   " counts as empty, so it gets the toast
        // and no network call.
        email = usernameField.getText().toString().trim();
        if (email.isEmpty()) {
            Toast.makeText(this, R.string.text_email_field_empty, Toast.LENGTH_LONG).show();
            return;
        }
        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient client = httpClientBuilder.createService(BioCloudClient.class);
        Call<PasswordResetResponse> call = client.resetPassword(email);
        // Not cancelable, so the user cannot submit again while the request is pending.
        showProgressDialog(getString(R.string.progress_wait), false);
        call.enqueue(new Callback<PasswordResetResponse>() {
            @Override
            public void onResponse(Call<PasswordResetResponse> call, Response<PasswordResetResponse> response) {
                // Closed before the body is checked, so the dialog also goes away when the body is
                // null; a null body ends with no message.
                stopProgressDialog();
                if (response.body() != null) {
                    int code = response.body().getCode();

                    // 0 opens the success dialog, -7 shows the user_not_found string, and any
                    // other code shows the description from the response.
                    switch (code) {
                        case 0:
                            showForgotPwdAlertDialog(self, forgotPassword, getString(R.string.password_reset_message));
                            break;
                        case -7:
                            Toast.makeText(ForgotPassword.this, R.string.user_not_found, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(ForgotPassword.this, response.body().getDescription(), Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<PasswordResetResponse> call, Throwable t) {
                // Network or conversion failure: the throwable is logged and a generic
                // server_error toast is shown.
                stopProgressDialog();
                Crashlytics.logException(t);
                Toast.makeText(ForgotPassword.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();

            }
        });
    }

    private void showForgotPwdAlertDialog(ForgotPassword activity, String title, String message) {

        // Not cancelable, so the button is the only way out; it opens ChangePassword with
        // isPasswordReset true and the email under RESET_PASSWORD_EMAIL, then finishes this
        // activity.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton("Change password", (dialog, which) -> {

                    //Hooks into change password
                    Intent intent = new Intent(ForgotPassword.this, ChangePassword.class);
                    intent.putExtra("isPasswordReset", true);
                    intent.putExtra("RESET_PASSWORD_EMAIL", email);
                    startActivity(intent);
                    finish();

                }).setCancelable(false).create().show();
    }

    public void showProgressDialog(String message, boolean isCancellable) {
        // Closes any earlier dialog first so only one is shown and referenced at a time.
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancellable);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                // An IllegalArgumentException here is ignored; the field is nulled either way, so
                // later calls do nothing.
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window is no longer attached to this activity.
            }
        }
        progressDialog = null;
    }

    /**
     * Takes a View, which fits a click handler; unlike the back button it does not finish this
     * activity.
     */
    public void handleSignIn(View v) {
        Intent intent = new Intent(this, SignInActivity.class);
        startActivity(intent);
    }


}
