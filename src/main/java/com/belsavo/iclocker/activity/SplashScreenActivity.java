/*
 * Entry screen that either handles a verification link or, after a two-second delay, routes by
 * stored account state. A link's query is parsed with UrlQuerySanitizer. With a token, the server
 * verify call chooses between completing sign-up and the email existence check; without one, the
 * existence check runs at once. The delayed routing sends a kept-signed-in admin to the attendee
 * list, a first-time user to the welcome screen, a notification tap for the current user to
 * MainActivity, and anyone else to the welcome screen.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ui.signup.CompleteSignUpActivity;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.enroll.VerifyUserResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.utils.AccountUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class SplashScreenActivity extends BaseActivity {
    private static final String logTag = "SplashScreenActivity";
    TextView version;
    /**
     * Read from the launching intent together with notificationUserId; MainActivity opens only
     * when the notification targets the user stored in AccountUtils.
     */
    boolean isNotificationView;
    String notificationUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);
        String versionText = "1.9.0".concat(" ").concat("production".equalsIgnoreCase("development") ? "test" : "");
        version = findViewById(R.id.tv_app_version);
        version.setText(versionText);

        AnswersLog.logPageView(logTag, "SplashScreen");

        Intent intent = getIntent();
        isNotificationView = intent.getBooleanExtra("NOTIFICATION_VIEW", false);
        notificationUserId = intent.getStringExtra("userId");


        String action = intent.getAction();
        Uri mData = intent.getData();
        if (mData != null) {
            Timber.tag("SPlash").d("action-> %s", action);
            Timber.tag("SPlash").d("data-> %s", mData.toString());

            // getValue returns null for a missing key, so email can be null when the link has no
            // "email" parameter.
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(mData.toString());
            List<UrlQuerySanitizer.ParameterValuePair> paramList = sanitizer.getParameterList();
            for (UrlQuerySanitizer.ParameterValuePair valuePair : paramList) {
                Timber.tag("SPlash").d("valuePair: key: %s\nvalue: %s", valuePair.mParameter, valuePair.mValue);
            }

            String email = sanitizer.getValue("email");
            // With a token the server decides the route; without one, only the local email lookup
            // runs, possibly with a null email.
            if (sanitizer.hasParameter("token")) {
                String token = sanitizer.getValue("token");
                completeVerification(email, token);

            } else checkIfEmailExists(email);


        } else {
            // Runs only when the intent carries no data; the 2000 ms delay keeps the splash
            // visible before routing.
            new Handler().postDelayed(() -> {

                // Checks run in priority order: a kept-signed-in admin wins over first-time state,
                // which wins over the notification check.
                if (AccountUtils.isKeepAdminSignedIn(SplashScreenActivity.this)) {
                    startActivity(new Intent(SplashScreenActivity.this, AttendeeListActivity.class));
                    finish();
                } else if (AccountUtils.isUserFirstTime(this)) {
                    Intent mIntent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(new Intent(mIntent));
                    finish();
                } else {
                    Intent mIntent = null;
                    // getUserId is null-checked before the case-insensitive compare; a null
                    // notificationUserId makes equalsIgnoreCase return false, so the user goes to
                    // WelcomeActivity.
                    if (isNotificationView && (AccountUtils.getUserId() != null)
                            && AccountUtils.getUserId().equalsIgnoreCase(notificationUserId)) {
                        mIntent = new Intent(this, MainActivity.class);
                        mIntent.putExtra("NOTIFICATION_VIEW", isNotificationView);
                    } else mIntent = new Intent(SplashScreenActivity.this, WelcomeActivity.class);

                    startActivity(mIntent);
                    finish();
                }

                finish();
            }, 2000);
        }
    }

    /**
     * Shows a non-cancellable dialog and calls verifyUser asynchronously; each callback path
     * dismisses the dialog before routing.
     */
    private void completeVerification(final String email, String token) {
        ProgressDialog progressDialog = new ProgressDialog(SplashScreenActivity.this);
        progressDialog.setMessage("Verifying...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HttpClientBuilder clientBuilder = new HttpClientBuilder(true);
        BioCloudClient client = clientBuilder.createService(BioCloudClient.class);
        Call<VerifyUserResponse> call = client.verifyUser(email, token);

        call.enqueue(new Callback<VerifyUserResponse>() {
            @Override
            public void onResponse(@NonNull Call<VerifyUserResponse> call, @NonNull Response<VerifyUserResponse> response) {
                VerifyUserResponse verifyUserResponse = response.body();
                if (verifyUserResponse != null) {
                    String message = verifyUserResponse.getDescription();
                    progressDialog.dismiss();
                    // Codes 0 and -22 are logged as success and go to completing sign-up; every
                    // other code, including -16, -2 and -3, is logged as a failure and falls back
                    // to the existence check.
                    switch (verifyUserResponse.getCode()) {
                        case 0:
                        case -22:
                            AnswersLog.logVerifyUserRequest(true, message);
                            goToSignUp(email);
                            break;
                        case -16:
                        case -2:
                        case -3:
                        default:
                            AnswersLog.logVerifyUserRequest(false, message);
                            checkIfEmailExists(email);
                            break;

                    }

                } else {
                    progressDialog.dismiss();
                    checkIfEmailExists(email);
                }
            }

            @Override
            public void onFailure(@NonNull Call<VerifyUserResponse> call, @NonNull Throwable t) {
                Timber.tag(logTag).e(t);
                AnswersLog.logVerifyUserRequest(false, t.getMessage());
                progressDialog.dismiss();
                checkIfEmailExists(email);
            }
        });
    }

    /**
     * Passes the email under the "email" extra and finishes the splash so Back does not return to
     * it.
     */
    private void goToSignUp(String email) {
        Intent intent = new Intent(SplashScreenActivity.this, CompleteSignUpActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }

    /**
     * Both outcomes leave this screen, unlike the sign-in screen's version: an exact email match
     * goes to SignInActivity, and anything else goes to SignUpActivity.
     */
    private void checkIfEmailExists(final String email) {

        new UserViewModel(getApplication()).fetchSingleUserByEmail(email, user -> {
            if (user != null) {
                if (!user.getEmail().equals(email)) {
                    startActivity(new Intent(SplashScreenActivity.this, SignUpActivity.class));
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, SignInActivity.class));
                }
            } else {
                startActivity(new Intent(SplashScreenActivity.this, SignUpActivity.class));
            }
            finish();
        });
    }
}
