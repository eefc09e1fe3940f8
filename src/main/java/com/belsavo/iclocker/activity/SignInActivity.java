/*
 * Runs the sign-in screen: email/password login, Google sign-in, link handling and a switch to
 * single-device mode. onCreate wires the views and a GoogleApiClient. A link's email goes to an
 * existence check, and a plain launch skips straight to MainActivity when the stored flags say the
 * user is signed in, enrolled and kept signed in. Password login validates both fields, then signs
 * in online through SignInUser or, with no network, looks up a locally stored user by an MD5 hash
 * of the password. Google sign-in comes back through onActivityResult, schedules server auth work
 * with the ID token and waits for a local broadcast; socialAuthPending carries that wait across
 * onStop and onStart.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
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

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.enums.Medium;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.services.SignInUser;
import com.belsavo.iclocker.services.SocialAuthServiceSync;
import com.belsavo.iclocker.singledevice.activity.SDSignInActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MD5EncryptHelper;
import com.belsavo.iclocker.utils.Utilities;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Also listens for Google API connection failures, security provider install results and
 * LocationLoaderFragment callbacks; the connection and fragment callbacks do nothing here.
 */
public class SignInActivity extends BaseActivity
        implements GoogleApiClient.OnConnectionFailedListener, ProviderInstaller.ProviderInstallListener,
        LocationLoaderFragment.OnFragmentInteractionListener {

    private static final String logTag = "SignInActivity";
    SignInButton btnGoogleSignIn;
    Button btnSignInWithLinkedIn;
    CheckBox mRememberMeCheckBox;
    Button loginButton;
    String password;
    TextView signUpBtn;
    TextView forgotPasswordBtn, tvSwitchToSingleDevice;
    TextInputLayout email_layout, passwordLayout;
    private EditText emailInput, passwordInput;
    private String email;
    /**
     * Set when the provider error dialog (request code 1) returns, so onPostResume retries the
     * provider install once.
     */
    private boolean providerInstallPending;
    private ProgressDialog progressDialog;
    private GoogleApiClient googleApiClient;
    private GoogleSignInApi googleSignInApi;

    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String[] nameValuePair = param.split("=");

            if (nameValuePair.length == 2) {
                String name = nameValuePair[0];
                String value = nameValuePair[1];

                map.put(name, value);
            }
        }

        return map;
    }

    /**
     * Request code matched in onActivityResult to route the Google account picker's result.
     */
    public static final int GOOGLE_SIGN_IN = 100;
    private SocialAuthBroadcastReceiver socialAuthReceiver;
    /**
     * True from syncToken until the social-auth broadcast arrives; onStart re-registers the
     * receiver only while it is true.
     */
    private boolean socialAuthPending;
    /**
     * Indefinite snackbar shown while waiting for the social-auth broadcast; the receiver
     * dismisses it.
     */
    private Snackbar signingInSnackbar;

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // onStop unregisters the receiver on every stop, so it is registered again here while a
        // social sign-in result is still outstanding; this filter must match the one in syncToken
        // and the action the receiver checks.
        if (socialAuthPending) {
            IntentFilter filter = new IntentFilter("com.belsavo.iclocker.social_auth");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(socialAuthReceiver, filter);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.login_button);
        email_layout = findViewById(R.id.email_layout);
        tvSwitchToSingleDevice = findViewById(R.id.tv_single_device_switch);

        passwordLayout = findViewById(R.id.password_layout);
        signUpBtn = findViewById(R.id.sign_up);

        signUpBtn.setPaintFlags(signUpBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpBtn.setText(getString(R.string.sign_up));
        btnGoogleSignIn = findViewById(R.id.btnGoogleSignIn);
        btnSignInWithLinkedIn = findViewById(R.id.connectWithLinkedInButton);

        // Requests an ID token for the client ID held in resources, plus the email; syncToken
        // forwards that ID token.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .requestEmail()
                .build();
        googleSignInApi = Auth.GoogleSignInApi;

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports unresolved failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();

        // The sign-in intent is built before the network check; with no connection the user is
        // sent to internet settings and the picker never opens.
        btnGoogleSignIn.setOnClickListener(v -> {
            Intent signInIntent = googleSignInApi.getSignInIntent(googleApiClient);
            if (Utilities.haveNetworkConnection(SignInActivity.this)) {
                startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
            } else Utilities.openInternetSettings(this);
        });
        Utilities.setUpGoogleBtn(this, btnGoogleSignIn, true);


        boolean hasSignedIn = AccountUtils.hasSignedIn(this);
        boolean hasEnrolled = AccountUtils.hasEnrolled(this);
        boolean keepSignedIn = AccountUtils.isKeepSignedIn(this);

        AnswersLog.logPageView(logTag, "");
        // Starts the security provider update in the background; the outcome arrives in
        // onProviderInstalled or onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(this, this);

        Intent intent = getIntent();
        // Any intent with a non-null action takes the link path and skips the auto-forward, even
        // when it carries no data; only an action-less intent can forward to MainActivity.
        if (intent.getAction() != null) {
            Uri mUri = intent.getData();

            if (mUri != null) {
                Log.i(logTag, "onCreate: data->" + mUri);
                String email = getEmailFromUri(mUri);
                // getEmailFromUri returns an empty string rather than null when nothing matches,
                // so trim works and the empty check skips the lookup.
                email = email.trim();
                if (!TextUtils.isEmpty(email))
                    checkIfEmailExists(email);
            }

        } else {
            // All three stored flags must be true; finish removes this screen so Back from
            // MainActivity does not return here, though the rest of onCreate still runs.
            if (hasSignedIn && hasEnrolled && keepSignedIn) {
                startActivity(new Intent(SignInActivity.this, MainActivity.class));
                finish();
            }
        }
        mRememberMeCheckBox = findViewById(R.id.cb_remember_me);
        loginButton = findViewById(R.id.login_button);
        forgotPasswordBtn = findViewById(R.id.forgot_password_id);

        emailInput.addTextChangedListener(new MyTextWatcher(emailInput));
        passwordInput.addTextChangedListener(new MyTextWatcher(passwordInput));
        loginButton.setOnClickListener((view) -> proceedToSignIn());
        forgotPasswordBtn.setOnClickListener((view) -> handleForgotPassWord());
        signUpBtn.setOnClickListener((view) -> handleSignUp());
        tvSwitchToSingleDevice.setOnClickListener((view) -> handleSingleDeviceSwitch());

        // Created up front so onStart and onStop always have a receiver instance to register or
        // unregister.
        socialAuthReceiver = new SocialAuthBroadcastReceiver();
    }

    /**
     * The transition is set before startActivity, and this screen stays in the back stack behind
     * the single-device sign-in.
     */
    private void handleSingleDeviceSwitch() {
        Intent mIntent = new Intent(this, SDSignInActivity.class);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

        startActivity(mIntent);

    }

    /**
     * Looks up a stored user by email asynchronously; no user, or one whose email is not exactly
     * equal (case-sensitive), opens CreateUserActivity, while an exact match leaves the user on
     * this screen.
     */
    private void checkIfEmailExists(final String email) {

        new UserViewModel(getApplication()).fetchSingleUserByEmail(email, user -> {
            if (user != null) {
                if (!user.getEmail().equals(email)) {
                    startActivity(new Intent(SignInActivity.this, CreateUserActivity.class));
                }
            } else startActivity(new Intent(SignInActivity.this, CreateUserActivity.class));
        });
    }

    /**
     * Prefers an "email" key, but because getQueryMap keeps the scheme and path in the first key,
     * an email sent as the first query parameter lands in the fallback. The fallback takes the
     * last value containing '@' in HashMap iteration order, so with several such values the pick
     * is not fixed.
     */
    private String getEmailFromUri(Uri mData) {
        Map<String, String> mMap = getQueryMap(mData.toString());
        String email = "";
        if (mMap.containsKey("email")) {
            email = mMap.get("email");
        } else {
            for (String s : mMap.values()) {
                if (s.contains("@")) email = s;
            }

        }
        return email;
    }

    /**
     * Revalidates a field on every edit, chosen by view id, so errors appear and clear as the user
     * types; a failing check also moves focus to that field.
     */
    class MyTextWatcher implements TextWatcher {

        private View watchedView;

        private MyTextWatcher(View view) {
            watchedView = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (watchedView.getId()) {
                case R.id.input_password:
                    validatePassword();
                    break;
                case R.id.input_email:
                    validateEmail();
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // required override
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Both fields are trimmed, so leading or trailing spaces in the password are not used. The
     * remember-me choice is saved before either branch, so it applies to online and offline
     * sign-in alike, and online sign-in is handed the open progress dialog.
     */
    private void doLogin() {
        email = emailInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        showProgressDialog(getString(R.string.progress_login_message), false);
        AccountUtils.setKeepSignedIn(this, mRememberMeCheckBox.isChecked());

        if (Utilities.haveNetworkConnection(this)) {
            SignInUser.doSignIn(SignInActivity.this, progressDialog, email, password);
        } else {
            // Offline, the lookup compares against an MD5 hash of the trimmed password, not the
            // plain text.
            password = MD5EncryptHelper.generateMD5Hash(password);
            // On a match, the stored user's ids and enrollment flag are copied into AccountUtils
            // before routing: enrolled users go to MainActivity, others to enrollment through
            // proceedToSelfie. With no match the user is sent to internet settings.
            new UserViewModel(getApplication()).fetchSingleUserOffline(user -> {
                if (user != null) {
                    AccountUtils.setUserEmail(SignInActivity.this, email);
                    AccountUtils.setUserId(SignInActivity.this, user.getUserId());
                    AccountUtils.setSmileUserId(SignInActivity.this, user.getSmileId());
                    AccountUtils.setSmileJobId(SignInActivity.this, user.getSmileJobId());
                    AccountUtils.setUserSignedIn(SignInActivity.this, true);
                    AccountUtils.setUserEnrollment(SignInActivity.this, user.isEnrolled());

                    if (user.isEnrolled()) {
                        startActivity(new Intent(SignInActivity.this, MainActivity.class));
                        finish();
                    } else proceedToSelfie(email);
                } else Utilities.openInternetSettings(SignInActivity.this);
            }, email, password);
            stopProgressDialog();
        }
    }

    private void handleForgotPassWord() {
        startActivity(new Intent(SignInActivity.this, ForgotPassword.class));
    }


    private void handleSignUp() {
        startActivity(new Intent(SignInActivity.this, SignUpActivity.class));

    }


    /**
     * Starts a fresh task with MainActivity at the bottom and EnrollUserActivity on top, because
     * CLEAR_TASK with NEW_TASK on the first intent clears the old task. Finishing enrollment then
     * returns to MainActivity, and this sign-in screen is gone.
     */
    private void proceedToSelfie(String email) {
        //Note that order of the intent activities created in the following statement is important.
        AccountUtils.setUserEmail(this, email);
        Intent mainActivity = new Intent(this, MainActivity.class);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivities(new Intent[]{mainActivity, new Intent(this, EnrollUserActivity.class)});
    }

    /**
     * Dismisses any dialog still showing before replacing the field, so only one is open at a
     * time; stopProgressDialog and SignInUser act on whatever the field holds.
     */
    public void showProgressDialog(String message, boolean cancellable) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancellable);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created; the field keeps the dismissed dialog.
     */
    public void stopProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Needs at least 6 characters after trimming and a pass from Utilities.isValidPassword; for
     * example "12345" fails on length before that check runs. Every failure shows the same error
     * text and focuses the password field.
     */
    private boolean validatePassword() {
        String passwordInput = this.passwordInput.getText().toString().trim();
        if (passwordInput.isEmpty()
                || passwordInput.length() < 6
                || (!Utilities.isValidPassword(passwordInput))) {
            passwordLayout.setError(getString(R.string.blank_password));
            requestFocus(this.passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Needs a non-empty trimmed value that Utilities.isValidEmail accepts; a failure shows the
     * error on the email layout and focuses that field.
     */
    private boolean validateEmail() {
        String emailInput = this.emailInput.getText().toString().trim();
        if (emailInput.isEmpty() || (!Utilities.isValidEmail(emailInput))) {
            email_layout.setError(getString(R.string.blank_email_address));
            requestFocus(this.emailInput);
            return false;
        } else {
            email_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks the password first and stops at the first failure, so with both fields bad only the
     * password is revalidated here and focus goes to it.
     */
    public void proceedToSignIn() {
        if (!validatePassword()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        doLogin();
    }

    /**
     * Request code 1 is the one passed to the error dialog in onProviderInstallFailed; its result
     * only sets a flag, and the retry runs in onPostResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            providerInstallPending = true;
        } else if (requestCode == GOOGLE_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    /**
     * getResult throws ApiException when the sign-in is cancelled or fails; a snackbar then
     * reports it, and syncToken(null) returns at once, so nothing is scheduled.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> result) {
        try {
            GoogleSignInAccount account = result.getResult(ApiException.class);
            syncToken(account);
        } catch (ApiException e) {
            Log.e(logTag, "handleSignInResult: ", e);
            Snackbar.make(signUpBtn, R.string.sign_in_google_failed, Snackbar.LENGTH_LONG).show();
            syncToken(null);
        }
    }

    /**
     * Sends the Google ID token to SocialAuthServiceSync as background work, records the Google
     * sign-in in stored info, then waits on the local broadcast.
     */
    private void syncToken(GoogleSignInAccount account) {
        if (account == null) return;

        String token = account.getIdToken();

        Log.e(logTag, "syncToken: token received");

        signingInSnackbar = Snackbar.make(signUpBtn, R.string.signing_in, Snackbar.LENGTH_INDEFINITE);
        signingInSnackbar.show();
        // Set before scheduling, so that if the activity stops and restarts before the reply,
        // onStart registers the receiver again.
        socialAuthPending = true;
        SocialAuthServiceSync.scheduleAuthWork(token, Medium.GOOGLE);
        AccountUtils.saveInfo(this, "SIGNED_IN_GOOGLE", true);

        IntentFilter mIntentFilter = new IntentFilter("com.belsavo.iclocker.social_auth");
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // The old receiver is removed and a new one registered, so only one receiver listens even
        // if onStart had already registered one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socialAuthReceiver);
        socialAuthReceiver = new SocialAuthBroadcastReceiver();

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(socialAuthReceiver, mIntentFilter);
        } catch (Exception ex) {
            Log.e(logTag, "onStart", ex);
        }

    }


    /**
     * Unregisters on every stop, even with nothing pending; broadcasts sent while stopped do not
     * reach this receiver, but socialAuthPending stays true so onStart listens again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(socialAuthReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(logTag, "onStop: ", ex);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Only logs; nothing here waits on this callback.
     */
    @Override
    public void onProviderInstalled() {

        Log.e(logTag, "onProviderInstalled: provider installed already");
    }

    /**
     * Retries the provider install once after the error dialog returns, then clears the flag so
     * later resumes skip it.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (providerInstallPending)
            ProviderInstaller.installIfNeededAsync(this, this);

        providerInstallPending = false;
    }

    /**
     * A user-resolvable error shows the Google Play services dialog with request code 1, whose
     * result comes back to onActivityResult; cancelling that dialog, or an unresolvable error,
     * only logs.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        if (availability.isUserResolvableError(errorCode)) {
            availability.showErrorDialogFragment(this,
                    errorCode,
                    1,
                    dialog -> onProviderInstallerNotAvailable());
        } else
            onProviderInstallerNotAvailable();
    }

    private void onProviderInstallerNotAvailable() {
        Log.e(logTag, "onProviderInstallerNotAvailable: cannot update provider");
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Handles the social-auth broadcast by clearing the pending flag and the snackbar. When a
     * "bio_user" value is present it swaps LocationLoaderFragment into main_layout with that
     * value; otherwise it shows an error dialog. The "STATE" extra is only logged, and the branch
     * depends on "bio_user" alone.
     */
    private class SocialAuthBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belsavo.iclocker.social_auth".equals(intent.getAction())) {
                socialAuthPending = false;
                if (signingInSnackbar != null) signingInSnackbar.dismiss();
                boolean itWorked = intent.getBooleanExtra("STATE", false);
                Timber.d("onReceive: itWorked=>%s", itWorked);

                String biometricUser = intent.getStringExtra("bio_user");
                if (!TextUtils.isEmpty(biometricUser)) {
                    Bundle args = new Bundle();
                    args.putString("bio_user", biometricUser);
                    // commit throws IllegalStateException once the activity's state has been
                    // saved; it is logged here and the fragment is not shown.
                    try {
                        final LocationLoaderFragment newFragment = new LocationLoaderFragment();
                        newFragment.setArguments(args);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                        // Replace whatever is in the main layout with this fragment
                        transaction.replace(R.id.main_layout, newFragment);
                        transaction.commit();
                    } catch (IllegalStateException ex) {
                        Timber.d(ex, "Exception");
                    }
                }else {
                    // The negative button only closes the dialog, the positive one opens
                    // CreateUserActivity, and Back or an outside touch also closes it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SignInActivity.this)
                            .setTitle("Error")
                            .setMessage("Service not available at this time. Please try again.")
                            .setNegativeButton("OK", (dialog, which) -> {dialog.dismiss();})
                            .setPositiveButton("Sign up again", (dialog, which) -> {
                                Intent signUpAgain = new Intent(context, CreateUserActivity.class);
                                context.startActivity(signUpAgain);
                            })
                            .setCancelable(true);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            }

        }
    }
}
