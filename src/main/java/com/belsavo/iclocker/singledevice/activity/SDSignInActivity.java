/*
 * Runs the single-device sign-in screen, checking the email and password as the user types and
 * again when the login button is tapped, where the password is checked first and then the email.
 * When both pass, doLogin takes over. With a network connection it hands the credentials and the
 * open progress dialog to SignInUser. Without one it hashes the password with MD5 and looks up a
 * matching local user through UserViewModel. On a match it stores the user's identity in
 * AccountUtils. Admins are then offered a dialog to open the attendee list, and other users go to
 * MainActivity with EnrollUserActivity on top.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.activity.CreateUserActivity;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.ForgotPassword;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.SignInActivity;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.services.SignInUser;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MD5EncryptHelper;
import com.belsavo.iclocker.utils.Utilities;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDSignInActivity extends BaseActivity implements
		LocationLoaderFragment.OnFragmentInteractionListener {

    private static final String TAG = SDSignInActivity.class.getSimpleName();
	private EditText emailInput;
	private EditText passwordInput;
	/**
	 * Holds the dialog from the most recent showProgressDialog call. The online sign-in receives
	 * this same instance, and stopProgressDialog dismisses it.
	 */
	private ProgressDialog progressDialog;
	TextInputLayout email_layout;
    TextView tvSwitchToNormalMode, forgotPasswordBtn;
    Button loginButton;
    /**
     * Set by doLogin from the trimmed input; on the offline path it is overwritten with its MD5
     * hash before the local lookup.
     */
    String password;
    private String userEmail;
    TextInputLayout passwordLayout;

	public static Map<String, String> getQueryMap(String query) {
		String[] params = query.split("&");
		Map<String, String> map = new HashMap<>();
		for (String param : params) {

			String[] items = param.split("=");

			if (items.length == 2) {
				map.put(items[0], items[1]);
			}
		}

		return map;
	}

	/**
	 * matches() needs the whole string to be 6 to 20 characters drawn from letters, digits, space,
	 * "@", "*" and "#". For example "abc12#" passes, "abc12!" fails on "!", and "abc" fails on
	 * length.
	 */
	private static boolean isValidPassword(String password) {
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9 @*#]{6,20})");
		Matcher matcher = pattern.matcher(password);
		return !TextUtils.isEmpty(password) && matcher.matches();
	}

	private static boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile("^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$");
		Matcher matcher = pattern.matcher(email);
		return !TextUtils.isEmpty(email) && matcher.matches();
	}

	@Override
	protected void onStart() {
		super.onStart();
        // Runs on every start, not only the first, so the slide animation also plays when
        // returning to this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_device_sign_in);

        emailInput = findViewById(R.id.input_email);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.login_button);
        email_layout = findViewById(R.id.email_layout);
        tvSwitchToNormalMode = findViewById(R.id.tv_normal_mode_switch);
        passwordLayout = findViewById(R.id.password_layout);
        loginButton = (Button) findViewById(R.id.login_button);
        forgotPasswordBtn = (TextView) findViewById(R.id.forgot_password_id);

        // Each watcher keeps its own EditText so that afterTextChanged can choose the matching
        // validator by view id.
        TextWatcher emailTextWatcher = new MyTextWatcher(emailInput);
        emailInput.addTextChangedListener(emailTextWatcher);

        TextWatcher passwordTextWatcher = new MyTextWatcher(passwordInput);
        passwordInput.addTextChangedListener(passwordTextWatcher);

		// Clicks go through proceedToSignIn so that validation always runs before doLogin.
		loginButton.setOnClickListener(view -> {
			proceedToSignIn();
		});

		forgotPasswordBtn.setOnClickListener(view -> {
			handleForgotPassWord();
		});

        tvSwitchToNormalMode.setOnClickListener(view -> {
            handleNormalModeSwitch();
        });
	}

    /**
     * Opens the regular SignInActivity without finishing this one, so Back returns here.
     */
    private void handleNormalModeSwitch() {
        Intent intent = new Intent(this, SignInActivity.class);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        startActivity(intent);
    }


    private void checkIfEmailExists(String email) {
        UserViewModel userViewModel = new UserViewModel(getApplication());
        userViewModel.fetchSingleUserByEmail(email, user -> {
           if(user != null) {
               if(!user.getEmail().equals(email)) {
                   Intent intent = new Intent(SDSignInActivity.this, CreateUserActivity.class);
                   startActivity(intent);
               }
           }  else {
               Intent intent = new Intent(SDSignInActivity.this, CreateUserActivity.class);
               startActivity(intent);
           }
        });
    }

	private String getEmailFromUri(Uri uri) {
		Map<String, String> map = getQueryMap(uri.toString());
		String queriedEmail = "";
		if (map.containsKey("email")) {
			queriedEmail = map.get("email");
		} else {
			for (String key : map.values()) {
				if (key.contains("@")) {
					queriedEmail = key;
				}
			}
		}
		return queriedEmail;
	}

    /**
     * Ties one watcher to one field. IDs other than the email and password inputs fall through the
     * switch and do nothing.
     */
    class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Runs after every edit, so the error text and forced focus appear while the user is still
         * typing.
         */
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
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
	 * Expects proceedToSignIn to have validated both fields. Both values are trimmed here,
	 * matching the trimming the validators use.
	 */
	private void doLogin() {
		userEmail = emailInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		// The dialog is not cancelable, so it stays up until something dismisses it.
		showProgressDialog(getString(R.string.progress_login_message), false);
        // Online, the dialog is passed along and is not dismissed in this method.
        if (Utilities.haveNetworkConnection(this)) {
            SignInUser.doSingleDeviceSignIn(this, progressDialog, userEmail, password);
        } else {
            // Offline, the local lookup receives the MD5 hash and not the typed text.
            password = MD5EncryptHelper.generateMD5Hash(password);
            UserViewModel viewModel = new UserViewModel(getApplication());
            // A non-null user means the email and hashed password found a local account. Its
            // identity and enrollment flags are saved before choosing where to go next.
            viewModel.fetchSingleUserOffline(user -> {
                if (null != user) {
                    AccountUtils.setUserEmail(this, userEmail);
                    AccountUtils.setUserId(this, user.getUserId());
                    AccountUtils.setSmileUserId(this, user.getSmileId());
                    AccountUtils.setSmileJobId(this, user.getSmileJobId());
                    AccountUtils.setUserSignedIn(this, true);
                    AccountUtils.setUserEnrollment(this, user.isEnrolled());
                    // If user is an admin, then give option to move forward
                    if (user.isAdmin()) {
                        // The admin flag is written before the dialog appears, so it is kept even
                        // if the user cancels.
                        AccountUtils.setKeepAdminSignedIn(this, true);
                        SDSignInActivity activity = this;
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.existing_location_title)
                                .setMessage(R.string.existing_location_info)
                                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                                .setPositiveButton(R.string.continue_existing_location, (dialogInterface, i) -> {
                                    // Continuing opens the attendee list and finishes this screen
                                    // so Back does not return to sign-in.
                                    Intent intent = new Intent(activity, AttendeeListActivity.class);
                                    startActivity(intent);
                                    finish();
                                    dialogInterface.dismiss();
                                })
                                .setCancelable(true)
                                .create()
                                .show();
                        // Returning here keeps admins out of proceedToSelfie.
                        return;
                    }
                    proceedToSelfie(userEmail);
                } else {
                    // With no network and no local match, the user is sent to the internet
                    // settings.
                    Utilities.openInternetSettings(this);
                }
            }, userEmail, password);
            stopProgressDialog();

        }
	}

    private void handleForgotPassWord() {
        Intent intent = new Intent(this, ForgotPassword.class);
        startActivity(intent);
    }

	private void handleSignUp() {
		Intent intent = new Intent(this, CreateUserActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts two activities at once. MainActivity, flagged NEW_TASK|CLEAR_TASK, replaces the
	 * current task, and EnrollUserActivity is stacked on top of it, so enrollment shows first and
	 * Back leads to MainActivity.
	 */
	private void proceedToSelfie(String email) {
		AccountUtils.setUserEmail(this, email);
		Intent mainIntent = new Intent(SDSignInActivity.this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent enrollmentIntent = new Intent(SDSignInActivity.this, EnrollUserActivity.class);
		startActivities(new Intent[] {mainIntent, enrollmentIntent});
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Each call creates a new dialog and replaces the field reference.
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
    }

    /**
     * The null check covers calls made before any dialog has been shown.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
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
     * On failure the same blank-password message is shown for every cause and focus moves to the
     * field. On success setErrorEnabled(false) clears any earlier error.
     */
    private boolean validatePassword() {
        String pass = passwordInput.getText().toString().trim();
        if (pass.isEmpty() || pass.length() < 6 || !isValidPassword(pass)) {
            passwordLayout.setError(getString(R.string.blank_password));
            requestFocus(passwordInput);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Works like validatePassword, using the email pattern and the blank-email message.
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
     * The password is checked first, so if both fields are invalid only the password error is set
     * and focused on a click.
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

}
