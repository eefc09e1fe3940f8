/*
 * Signs an existing user in for single-device enrollment and routes them by their enrollment
 * state. The sign-in button first validates both fields. doLogin then reads the trimmed input,
 * shows a blocking progress dialog and, when a network is available, posts the credentials through
 * an asynchronous Retrofit call. The callback maps the server code either to a toast or to
 * processSingleDeviceSignIn. That method opens the enrollment screen for users not yet enrolled
 * and shows a dialog for enrolled or missing users. The progressDialog field is shared by all of
 * these paths, and each one that leaves the user on this screen dismisses it.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.activity.CreateUserActivity;
import com.belsavo.iclocker.activity.ForgotPassword;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SDEnrollSignInActivity extends BaseActivity implements LocationLoaderFragment.OnFragmentInteractionListener {

    /**
     * Used both as the log tag and as the page name for analytics.
     */
    private static final String logTag = SDEnrollSignInActivity.class.getSimpleName();
    private EditText emailInput, passwordInput;
    TextInputLayout email_layout, passwordLayout;
    /**
     * Holds the last submitted, trimmed email; doLogin overwrites it on every attempt.
     */
    private String email;
    private ProgressDialog progressDialog;
    String password;
    CheckBox mRememberMeCheckBox;
    Button loginButton;
    TextView forgotPasswordBtn;


    /**
     * Accepts 6 to 20 characters drawn only from letters, digits, space, @, * and #. For example
     * "pass#12" passes, while "abc12" (5 characters) and "pass!word" (contains !) fail.
     */
    private static boolean isValidPassword(String value) {
        Pattern pattern = Pattern.compile("^([a-zA-Z0-9 @*#]{6,20})");
        Matcher matcher = pattern.matcher(value);
        return (!TextUtils.isEmpty(value) && matcher.matches());
    }

    private static boolean isValidEmail(String value) {
        Pattern pattern = Pattern.compile("^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$");
        Matcher matcher = pattern.matcher(value);
        return (!TextUtils.isEmpty(value) && matcher.matches());
    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_device_enroll_sign_in);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        loginButton = (Button) findViewById(R.id.login_button);
        email_layout = findViewById(R.id.email_layout);
        passwordLayout = findViewById(R.id.password_layout);
        AnswersLog.logPageView(logTag, "");

        mRememberMeCheckBox = findViewById(R.id.cb_remember_me);
        loginButton = findViewById(R.id.login_button);
        forgotPasswordBtn = findViewById(R.id.forgot_password_id);

        // Each watcher re-validates only its own field on every edit, so the error text clears as
        // soon as that input becomes valid.
        emailInput.addTextChangedListener(new MyTextWatcher(emailInput));
        passwordInput.addTextChangedListener(new MyTextWatcher(passwordInput));

        loginButton.setOnClickListener(v -> {
            proceedToSignIn();
        });

        forgotPasswordBtn.setOnClickListener(v -> {
            handleForgotPassWord();
        });
    }

    /**
     * The remember-me choice is stored before the connectivity check, so it is saved even when no
     * request is sent. With no network, the dialog is dismissed and the system internet settings
     * open instead.
     */
    private void doLogin() {
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        showProgressDialog(getString(R.string.progress_login_message), false);
        AccountUtils.setKeepSignedIn(this, mRememberMeCheckBox.isChecked());

        if (!Utilities.haveNetworkConnection(this)) {
            stopProgressDialog();
            Utilities.openInternetSettings(this);
        } else {
            doSingleDeviceSignIn(email, password);
        }
    }

    /**
     * Builds a new client for each attempt. Retrofit on Android delivers onResponse and onFailure
     * on the main thread, which the toasts and dialogs below require. The local activity variable
     * lets the anonymous callback refer to this screen.
     */
    public void doSingleDeviceSignIn(String email, String password) {
        SDEnrollSignInActivity activity = this;
        HttpClientBuilder builder = new HttpClientBuilder(true);
        BioCloudClient client = builder.createService(BioCloudClient.class);
        Call<LoginResponse> call = client.userLogin(email, password);

        call.enqueue(new Callback<LoginResponse>() {


            // The generic message used for unrecognised codes, missing bodies and transport
            // failures.
            private final int errorMessageRes = R.string.unknown_error;

            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {

                LoginResponse loginResponse = response.body();

                // Retrofit returns a null body for unsuccessful HTTP statuses, and that case falls
                // to the else branch with the generic error.
                if (loginResponse != null) {

                    String responseString = loginResponse.getDescription();
                    Log.e(logTag, "onResponse: response == " + responseString);
                    int code = loginResponse.getCode();

                    // Codes -1 to -3 show the server's own description, 0 is success, and any
                    // other code gets the generic message. For example, code -2 toasts the
                    // returned description, while code 5 toasts the unknown-error string.
                    switch (code) {
                        case -3:
                        case -2:
                        case -1:
                            AnswersLog.logSingleDeviceLogInRequest(false, responseString);
                            Toast.makeText(activity, responseString, Toast.LENGTH_LONG).show();
                            stopProgressDialog();
                            break;

                        case 0:
                            AnswersLog.logSingleDeviceLogInRequest(true, responseString);
                            Log.e(logTag, "onResponse: response ==> " + response.toString());
                            // On success the progress dialog stays up until
                            // processSingleDeviceSignIn dismisses it.
                            processSingleDeviceSignIn(activity, loginResponse);
                            break;

                        default:
                            AnswersLog.logSingleDeviceLogInRequest(false, responseString);
                            Toast.makeText(activity, errorMessageRes, Toast.LENGTH_SHORT).show();
                            stopProgressDialog();
                            break;
                    }
                } else {
                    AnswersLog.logSingleDeviceLogInRequest(false, activity.getString(errorMessageRes));
                    Toast.makeText(activity, errorMessageRes, Toast.LENGTH_SHORT).show();
                    stopProgressDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                Toast.makeText(activity, errorMessageRes, Toast.LENGTH_SHORT).show();
                AnswersLog.logSingleDeviceLogInRequest(false, activity.getString(errorMessageRes));
                stopProgressDialog();
                // The failure is reported to Crashlytics after the user has already seen the error
                // and the dialog is gone.
                Crashlytics.logException(t);


            }
        });
    }

    /**
     * Chooses the next screen from the returned user. An unenrolled user goes straight to
     * enrollment, and an enrolled user sees a notice whose OK button closes this screen. When the
     * response has no user, a dialog offers the sign-up screen. The progress dialog is dismissed
     * in both branches before the alert or the next screen appears.
     */
    private void processSingleDeviceSignIn(Activity activity, LoginResponse loginResponse) {
        if (loginResponse == null || activity == null) {
            return;
        }

        BioUser bioUser = loginResponse.getBioUser();

        if (bioUser != null) {

            boolean hasEnrolled = bioUser.isEnrolled();
            stopProgressDialog();

            if (!hasEnrolled) {

                Timber.tag(logTag).e("%s", bioUser.toString());
                // The email and id forwarded here come from the server's user record, not from the
                // typed input.
                proceedToSelfie(bioUser.getEmail(), bioUser.getUserId());

            } else {

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.enrollment_exist_title)
                        .setMessage(R.string.enrollment_exist)
                        .setNegativeButton("OK", (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        }).setCancelable(true)
                        .create()
                        .show();
            }

        } else {

            stopProgressDialog();

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_user_title)
                    .setMessage(R.string.no_user_desc)
                    .setNegativeButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton("Sign up again", (dialog, which) -> {
                        // Sign-up opens on top of this screen, which stays in the back stack.
                        activity.startActivity(new Intent(activity, CreateUserActivity.class));
                    })
                    .setCancelable(true)
                    .create()
                    .show();

        }
    }

    private void handleForgotPassWord() {
        startActivity(new Intent(SDEnrollSignInActivity.this, ForgotPassword.class));
    }

    /**
     * The user id and email are saved through AccountUtils as well as sent as extras, and then
     * this screen finishes.
     */
    private void proceedToSelfie(String email, String userId) {
        Intent intent = new Intent(this, SDAttendeeEnrollActivity.class);
        // start enrollment in a fresh task so the sign-in screens are not returned to
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("email", email);
        intent.putExtra("userId", userId);
        AccountUtils.saveInfo(this, "userId", userId);
        AccountUtils.saveInfo(this, "email", email);
        startActivity(intent);
        finish();
    }

    /**
     * Any dialog already showing is dismissed before the field is replaced, so repeated calls
     * leave one dialog on screen.
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
    }

    /**
     * The reference is kept after dismissing, and calling this again on a dismissed dialog has no
     * further effect.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Routes text-change events by the id of the view the watcher was built for; any view other
     * than the two inputs is ignored.
     */
    class MyTextWatcher implements TextWatcher {

        private View watchedView;

        private MyTextWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            switch (watchedView.getId()) {
                case R.id.input_email:
                    validateEmail();
                    break;
                case R.id.input_password:
                    validatePassword();
                    break;
            }
        }
    }

    /**
     * Moves focus to the failing field and forces the soft keyboard visible for this window, but
     * only when the focus request succeeds.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Input is trimmed first, so "  abc123  " is checked as "abc123". An empty value, one under 6
     * characters or one failing isValidPassword sets the error and focuses the field; otherwise
     * the error is cleared.
     */
    private boolean validatePassword() {
        String name = passwordInput.getText().toString().trim();

        if (name.isEmpty() || name.length() < 6 || !isValidPassword(name)) {
            passwordLayout.setError(getString(R.string.blank_password));
            requestFocus(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The value is trimmed and then checked by isValidEmail. On failure the error text is set and
     * the field takes focus; on success the error is cleared.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            email_layout.setError(getString(R.string.blank_email_address));
            requestFocus(emailInput);
            return false;
        } else {
            email_layout.setErrorEnabled(false);
        }
        return true;
    }


    /**
     * The password is checked first and the method stops at the first failure. If both fields are
     * invalid, only the password error appears and the email is not checked.
     */
    public void proceedToSignIn() {
        if (!validatePassword())
            return;

        if (!validateEmail())
            return;

        doLogin();
    }
}
