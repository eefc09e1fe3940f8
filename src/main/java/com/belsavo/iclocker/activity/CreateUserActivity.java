/*
 * Runs the sign-up screen. Text watchers check name, password and email as they change, and the
 * next button runs those checks again. It then requires the GDPR box and a network connection
 * before createBioCloudUser sends a CreateUserRequest and acts on the returned code. The Google
 * path opens the sign-in chooser with request code 100 and hands the ID token to
 * SocialAuthServiceSync. It then waits, with socialAuthPending set, for a local broadcast that
 * SocialAuthBroadcastReceiver turns into a LocationLoaderFragment or an error dialog. The checkbox
 * is filled from the license-accepted flag in AccountUtils, which is cleared in onCreate and
 * cleared again on each resume after being read.
 */
package com.belsavo.iclocker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.enums.Medium;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.SignInUser;
import com.belsavo.iclocker.services.SocialAuthServiceSync;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import org.apache.log4j.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen. An account is created either from the name, password and email fields through
 * BioCloudClient, or through Google sign-in. For Google sign-in, the ID token goes to
 * SocialAuthServiceSync and the outcome comes back as a "com.belsavo.iclocker.social_auth"
 * broadcast.
 */
public class CreateUserActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, LocationLoaderFragment.OnFragmentInteractionListener {


    public static final String TAG = "CreateUserActivity";
    private static final Logger logger = Logger.getLogger(CreateUserActivity.class);
    /**
     * Checked by startSelfieCapture before it opens BioCloudSelfieActivity; all four are requested
     * together under request code 1 when any is missing.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public CheckBox checkBoxGdpr;
    public TextView tvGdprText, signInButton;
    public EditText fieldUserName, fieldPassword, fieldEmail;
    public Button nextButton;
    public TextInputLayout nameLayoutTIL, password_layout, phone_layout, lastname_layout, emailLayout;
    Context context;
    int flag = 0;
    SignInButton btnGoogleSignIn;
    private ProgressDialog progressDialog;
    private GoogleApiClient googleApiClient;
    private GoogleSignInApi googleSignInApi;
    /**
     * Null until the first Google sign-in and replaced on each one; onStart registers and onStop
     * unregisters whichever instance this field holds at the time.
     */
    private SocialAuthBroadcastReceiver socialAuthReceiver;
    /**
     * True from the moment a Google token is handed off until the result broadcast arrives;
     * onStart reads it to decide whether the receiver must be registered again after the activity
     * was stopped.
     */
    private boolean socialAuthPending;
    /**
     * Shown with indefinite length while the token exchange runs, and dismissed only by the
     * receiver when the result arrives.
     */
    private Snackbar signingUpSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_profile);
        context = this;

        signInButton = (TextView) findViewById(R.id.sign_in);
        nextButton = (Button) findViewById(R.id.nextButon);
        fieldUserName = (EditText) findViewById(R.id.user_name);
        fieldPassword = (EditText) findViewById(R.id.input_password);
        fieldEmail = (EditText) findViewById(R.id.input_email);
        password_layout = (TextInputLayout) findViewById(R.id.password_layout);
        nameLayoutTIL = (TextInputLayout) findViewById(R.id.name_layout);
        emailLayout = (TextInputLayout) findViewById(R.id.email_layout);

        checkBoxGdpr = findViewById(R.id.gdpr_check_box);
        tvGdprText = findViewById(R.id.tv_gdpr_text);
        btnGoogleSignIn = findViewById(R.id.btnGoogleSignIn);

        AnswersLog.logPageView(TAG, "");


        ImageButton mImageButton = (ImageButton) findViewById(R.id.back_sign_in_btn);
        mImageButton.setOnClickListener(v -> {
                    Intent intents = new Intent(context, SignInActivity.class);
                    startActivity(intents);
                    finish();
                }
        );

        // Each watcher keeps its own field, so validateFields can choose the matching check by
        // view id.
        fieldUserName.addTextChangedListener(new CreateUserActivity.MyTextWatcher(fieldUserName));
        fieldPassword.addTextChangedListener(new CreateUserActivity.MyTextWatcher(fieldPassword));
        fieldEmail.addTextChangedListener(new CreateUserActivity.MyTextWatcher(fieldEmail));
        nextButton.setOnClickListener(v -> proceedToCapture());

        signInButton.setOnClickListener(v -> handleSignIn(v));
        // Reset on creation so the checkbox starts unticked; onResume later copies whatever value
        // is stored at that point into the checkbox.
        AccountUtils.setLicenseAccepted(this, false);

        tvGdprText.setClickable(true);
        tvGdprText.setOnClickListener(view -> {
            Intent intent = new Intent(CreateUserActivity.this, GdprLicenseActivity.class);
            intent.putExtra("from_sign_up", true);
            startActivity(intent);
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .requestEmail()
                .build();

        googleSignInApi = Auth.GoogleSignInApi;
        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // sends connection failures to onConnectionFailed, which ignores them.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .build();

        // Request code 100 is the value onActivityResult matches to pass the chooser result to
        // handleSignInResult.
        btnGoogleSignIn.setOnClickListener(view ->
                startActivityForResult(googleSignInApi.getSignInIntent(googleApiClient), 100)
        );
        Utilities.setUpGoogleBtn(this, btnGoogleSignIn,false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop removed the receiver, so it is registered again here with the same action and
        // DEFAULT category used in syncToken, but only while a Google result is still awaited.
        // Without this, a broadcast sent after the user comes back to the screen would be missed.
        if (socialAuthPending) {
            IntentFilter filter = new IntentFilter("com.belsavo.iclocker.social_auth");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(socialAuthReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored flag is copied into the checkbox and then reset, so a stored true ticks the
        // box on the next resume only.
        checkBoxGdpr.setChecked(AccountUtils.isLicenseAccepted(this));
        //Clear the flag to avoid usage later on.
        AccountUtils.setLicenseAccepted(this, false);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity in the task, so back from
     * SignInActivity does not come here; finish is also called explicitly.
     */
    private void handleSignIn(View view) {
        Intent intents = new Intent(this, SignInActivity.class);
        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intents);
        finish();

    }

    private void proceedToImageCapture() {
        if (!Utilities.haveNetworkConnection(this)) {
            Utilities.openInternetSettings(this);
            return;
        }

        createBioCloudUser();
    }

    /**
     * Start selfie capturing, requesting the required permissions first if needed
     *
     * @param withEnrollment - flag to enroll the selfie against user's
     *                       biometric clouds
     */
    private void startSelfieCapture(boolean withEnrollment) {
        if (!permissionGranted(requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            return;
        }

        Intent intent = new Intent(CreateUserActivity.this, BioCloudSelfieActivity.class);
        intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", withEnrollment);
        startActivity(intent);
    }

    /**
     * Below API 23 (M), or when the array is null, this reports true, because runtime permission
     * checks only exist from M on. Otherwise the first permission not granted makes it return
     * false.
     */
    private boolean permissionGranted(String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Relies on validateUserName having accepted the name as exactly two parts, because index 1 of
     * the split is read without a length check. The password is trimmed here just as in
     * validatePassword, so the value sent is the value that was checked.
     */
    private void createBioCloudUser() {
        // Not cancelable, so the dialog stays up for the whole request; both callbacks dismiss it
        // first.
        showProgressDialog(getString(R.string.creating_user_details), false);
        CreateUserRequest createUserRequest = new CreateUserRequest();
        String name = fieldUserName.getText().toString().trim();
        // Splits on a single space: "Ada Lovelace" gives firstName "Ada" and lastName "Lovelace".
        String firstName = name.split(" ")[0];
        String lastName = name.split(" ")[1];

        createUserRequest.setfName(firstName);
        createUserRequest.setlName(lastName);

        String EmailAddress = fieldEmail.getText().toString().trim();
        final String password = fieldPassword.getText().toString().trim();

        createUserRequest.setEmail(EmailAddress);
        createUserRequest.setPassword(password);
        createUserRequest.setCustomerType(CreateUserRequest.CustomerType.I);
        // The checkbox state is sent as is; proceedToCapture has already required it to be ticked.
        createUserRequest.setGdprCompliance(checkBoxGdpr.isChecked());
        createUserRequest.setDeviceType("DROID");

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient bioCloudClient = httpClientBuilder.createService(BioCloudClient.class);

        Call<LoginResponse> call = bioCloudClient.createUser(createUserRequest);
        // Retrofit's enqueue runs the request off the main thread and delivers onResponse or
        // onFailure on the Android main thread, which is why the callbacks can update the UI
        // directly.
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                // When the body is null, as with a non-2xx response, the generic unknown error is
                // logged and shown.
                stopProgressDialog();

                LoginResponse loginResponse = response.body();
                if (loginResponse != null) {

                    String message;
                    // Code 0 signs the user in. Codes -1, -3 and -9 show the server's own
                    // description. Any other code shows the generic unknown error, although its
                    // description is still logged.
                    switch (loginResponse.getCode()) {
                        case 0://Success
                            AnswersLog.logSignUpRequest(true, loginResponse.getDescription());
                            // Receives the same trimmed password that was sent in the request,
                            // together with the progressDialog field, which stopProgressDialog has
                            // just dismissed.
                            SignInUser.processSignIn(CreateUserActivity.this, progressDialog, loginResponse,
                                    password, true);

                            message = getString(R.string.user_account_created_succesfully);
                            Toast.makeText(CreateUserActivity.this, message, Toast.LENGTH_LONG).show();
                            break;

                        case -1:
                        case -3:
                        case -9:
                            AnswersLog.logSignUpRequest(false, loginResponse.getDescription());
                            message = loginResponse.getDescription();
                            Toast.makeText(CreateUserActivity.this, message, Toast.LENGTH_LONG).show();
                            break;

                        default:
                            AnswersLog.logSignUpRequest(false, loginResponse.getDescription());
                            Toast.makeText(CreateUserActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
                            break;
                    }
                } else {
                    String error = getString(R.string.unknown_error);
                    AnswersLog.logSignUpRequest(false, error);
                    Toast.makeText(CreateUserActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Retrofit calls onFailure when no HTTP response was obtained or the body could
                // not be converted; the throwable goes to Crashlytics before the generic error is
                // shown.
                Crashlytics.logException(t);
                stopProgressDialog();
                String error = getString(R.string.unknown_error);
                AnswersLog.logSignUpRequest(false, error);
                Toast.makeText(CreateUserActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Any dialog already held is dismissed first, so only one progress dialog is kept in the field
     * at a time.
     */
    public void showProgressDialog(String string, boolean cancelable) {
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(string);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog has been created. The field is not cleared after dismissal, so a
     * later call dismisses the same dialog again.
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
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Checks run in this order and stop at the first failure: empty, any digit,
     * Utilities.isValidFirstName, then exactly two parts when split on a single space. Only a full
     * pass clears the error. For example, "Ada Lovelace" gives two parts and passes, while "Ada"
     * gives one part and fails the count check.
     */
    private boolean validateUserName() {
        String userName = fieldUserName.getText().toString().trim();
        if (userName.isEmpty()) {
            nameLayoutTIL.setError(getString(R.string.no_name_error));
            requestFocus(fieldUserName);
            return false;
        }
        // Matches a name that contains at least one digit anywhere in it; unlike the other
        // failures, this one does not move focus.
        String str = ".*\\d+.*";
        if (userName.matches(str)) {
            nameLayoutTIL.setError(getString(R.string.name_length_error_1));
            return false;
        }

        if (!Utilities.isValidFirstName(userName)) {
            nameLayoutTIL.setError(getString(R.string.name_length_error_1));
            requestFocus(fieldUserName);
            return false;
        }

        String[] names = userName.split(" ");
        if (names.length != 2) {
            nameLayoutTIL.setError(getString(R.string.name_length_error));
            requestFocus(fieldUserName);
            return false;
        } else {
            nameLayoutTIL.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * An empty password and one rejected by Utilities.isValidPassword show the same message; the
     * check runs on the trimmed text.
     */
    private boolean validatePassword() {
        String pass = fieldPassword.getText().toString().trim();
        if (pass.isEmpty() || !Utilities.isValidPassword(pass)) {
            password_layout.setError(getString(R.string.blank_password_error));
            requestFocus(fieldPassword);
            return false;
        } else {
            password_layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * As with the password, an empty address and one rejected by Utilities.isValidEmail share one
     * error message.
     */
    private boolean validateEmail() {
        String email = fieldEmail.getText().toString().trim();
        if (email.isEmpty() || !Utilities.isValidEmail(email)) {
            emailLayout.setError(getString(R.string.blank_email_address));
            requestFocus(fieldEmail);
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Handler for the next button. Each validator sets its own field error and focus and returns
     * at the first failure. The GDPR box and the network are checked only after all three fields
     * pass. With no connection, the internet settings are opened and nothing is sent.
     */
    public void proceedToCapture() {
        if (!validateUserName()) {
            return;
        }
        if (!validatePassword()) {
            return;
        }
        if (!validateEmail()) {
            return;
        }
        if (!checkBoxGdpr.isChecked()) {
            Snackbar.make(nextButton, R.string.gdpr_not_accepted, Snackbar.LENGTH_SHORT).show();
            return;
        }
        if (!Utilities.haveNetworkConnection(this)) {
            Utilities.openInternetSettings(this);
            return;
        }
        createBioCloudUser();
    }

    /**
     * This method only ever enables the button; nothing in it disables the button again.
     */
    private void updateNextButtonState() {
        if (fieldUserName.getText() != null &&
                fieldEmail.getText() != null &&
                fieldPassword.getText() != null) {
            nextButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's code 100 is handled. getSignedInAccountFromIntent wraps both success
        // and failure in the task, which handleSignInResult then unpacks.
        if (requestCode == 100) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * An ApiException, which includes the user cancelling the chooser, is logged, shown and passed
     * on as null. syncToken then returns without doing anything.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            syncToken(account);
        } catch (ApiException e) {

            Log.e(TAG, "handleSignInResult: ", e);
            Snackbar.make(btnGoogleSignIn, R.string.sign_in_google_failed, Snackbar.LENGTH_LONG).show();
            syncToken(null);
        }
    }

    /**
     * Order matters here. The pending flag and the snackbar are set before the work is scheduled,
     * and a fresh receiver is registered only afterwards.
     */
    private void syncToken(GoogleSignInAccount account) {
        if (account == null) return;

        String token = account.getIdToken();

        Log.e(TAG, "syncToken: token received");
        signingUpSnackbar = Snackbar.make(btnGoogleSignIn, R.string.signing_up, Snackbar.LENGTH_INDEFINITE);
        signingUpSnackbar.show();
        // Set before the receiver is registered, so that if the activity stops before the
        // broadcast arrives, onStart knows it must register the receiver again.
        socialAuthPending = true;

        // The result of this background work comes back as the "com.belsavo.iclocker.social_auth"
        // broadcast handled by SocialAuthBroadcastReceiver.
        SocialAuthServiceSync.scheduleAuthWork(token, Medium.GOOGLE);

        // Recorded as soon as the work is scheduled, before its outcome is known.
        AccountUtils.saveInfo(this, "SIGNED_IN_GOOGLE", true);

        //Register the receiver
        IntentFilter filter = new IntentFilter("com.belsavo.iclocker.social_auth");
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // A new receiver is created on each sign-in, after the previous one is unregistered. The
        // field keeps only the latest one, and that is the one onStop unregisters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socialAuthReceiver);
        socialAuthReceiver = new SocialAuthBroadcastReceiver();

        // A registration error is only logged. The sign-in stays pending, so onStart tries to
        // register the same receiver again on the next start.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(socialAuthReceiver, filter);
        } catch (Exception e) {
            Log.e(TAG, "onStart", e);
        }

    }


    /**
     * Unregisters on every stop. IllegalArgumentException covers the case where this receiver was
     * never registered or was already removed. Result broadcasts sent after this point are not
     * received until onStart registers the receiver again for a pending sign-in.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(socialAuthReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onStop: ", e);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Runs the matching field check on every edit, so errors appear while the user types, and then
     * updates the next button.
     */
    class MyTextWatcher implements TextWatcher {
        private View watchedView;

        private MyTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Nothing to perform before text change
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateFields();
        }

        @Override
        public void afterTextChanged(Editable s) {
            //Validation will occur after the text changes
            validateFields();
        }

        /**
         * Called from both onTextChanged and afterTextChanged, so each edit runs the field's check
         * twice. An id that matches none of the three cases skips validation but still updates the
         * button.
         */
        private void validateFields() {
            switch (watchedView.getId()) {
                case R.id.input_password:
                    validatePassword();
                    break;

                case R.id.input_email:
                    validateEmail();
                    break;

                case R.id.user_name:
                    validateUserName();
                    break;
            }

            updateNextButtonState();
        }

    }

    /**
     * Handles the outcome of the Google token exchange. A non-empty bio_user extra swaps a
     * LocationLoaderFragment carrying that value into main_layout. An empty or missing value shows
     * the deactivated dialog, whose positive button starts a new CreateUserActivity. The STATE
     * extra is only logged.
     */
    private class SocialAuthBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belsavo.iclocker.social_auth".equals(intent.getAction())) {
                // Cleared first, so a later onStart does not register the receiver again for a
                // result that has already arrived.
                socialAuthPending = false;
                if (signingUpSnackbar != null) signingUpSnackbar.dismiss();
                Log.e(TAG, "onReceive: itWorked=>" + intent.getBooleanExtra("STATE", false));

                String bioUser = intent.getStringExtra("bio_user");
                if (!TextUtils.isEmpty(bioUser)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bio_user", bioUser);

                    //create fragment manager
                    try {
                        Fragment fragment = new LocationLoaderFragment();
                        fragment.setArguments(bundle);

                        FragmentManager manager = getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.main_layout, fragment);
                        // commit throws IllegalStateException once the activity has saved its
                        // state; that case is only logged and the fragment is not shown.
                        transaction.commit();
                    } catch (IllegalStateException e) {
                        Log.d(TAG, "Exception", e);
                    }

                } else {
                    new AlertDialog.Builder(CreateUserActivity.this)
                            .setTitle("Deactivated")
                            .setMessage("Service not available at this time. Please try again.")
                            .setNegativeButton("OK", (dialogInterface, i) -> dialogInterface.dismiss())
                            .setPositiveButton("Sign up again", (dialogInterface, i) -> startActivity(new Intent(context, CreateUserActivity.class)))
                            .setCancelable(true)
                            .create().show();
                }
            }
        }
    }
}
