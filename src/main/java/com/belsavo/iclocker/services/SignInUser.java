/*
 * doSignIn and doSingleDeviceSignIn both run login, differing only in the singleDevice flag. That
 * flag chooses the analytics event and, on success, whether processSignIn or
 * processSingleDeviceSignIn handles the reply. Every reply path ends by dismissing the caller's
 * ProgressDialog. Successful paths first persist the user through storeUser, which inserts the
 * database row and writes the AccountUtils account flags.
 */
package com.belsavo.iclocker.services;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.singledevice.activity.AttachDeviceToLocationActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Online sign-in with email and password, shared by the sign-in, sign-up and password screens.
 * Each host implements LocationLoaderFragment.OnFragmentInteractionListener and has a main_layout
 * container, where the post-login LocationLoaderFragment is placed.
 */
public class SignInUser {

    public static void doSignIn(AppCompatActivity activity, ProgressDialog dialog, String email,
                                String password) {
        login(activity, dialog, email, password, false);
    }

    /**
     * Same login call, but a successful admin is sent to bind the device instead of loading
     * locations.
     */
    public static void doSingleDeviceSignIn(AppCompatActivity activity, ProgressDialog dialog,
                                            String email, String password) {
        login(activity, dialog, email, password, true);
    }

    /**
     * Codes -3 to -1 show the server's description, 0 signs in, anything else or a failed call
     * shows the generic error.
     */
    private static void login(AppCompatActivity activity, ProgressDialog dialog, String email,
                              String password, boolean singleDevice) {
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        client.userLogin(email, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // A missing body, as Retrofit gives for non-2xx replies, maps to
                // Integer.MIN_VALUE. That matches neither 0 nor -3 to -1, so it reaches fail
                // without dereferencing a null response.
                int code = loginResponse == null ? Integer.MIN_VALUE : loginResponse.getCode();
                if (code == 0) {
                    // The event is logged before the user is stored or the screen changes.
                    logLogIn(singleDevice, true, loginResponse.getDescription());
                    if (singleDevice) {
                        processSingleDeviceSignIn(activity, dialog, loginResponse, password);
                    } else {
                        processSignIn(activity, dialog, loginResponse, password, false);
                    }
                } else if (code >= -3 && code <= -1) {
                    logLogIn(singleDevice, false, loginResponse.getDescription());
                    Toast.makeText(activity, loginResponse.getDescription(), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                } else {
                    fail(activity, dialog, singleDevice);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Network and conversion failures are reported to Crashlytics and then handled
                // like an unexpected code.
                Crashlytics.logException(t);
                fail(activity, dialog, singleDevice);
            }
        });
    }

    private static void fail(AppCompatActivity activity, ProgressDialog dialog, boolean singleDevice) {
        // The logged message is the resolved unknown_error text, so analytics and the toast carry
        // the same wording.
        logLogIn(singleDevice, false, activity.getString(R.string.unknown_error));
        Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Keeps single-device logins counted under their own event, apart from normal ones.
     */
    private static void logLogIn(boolean singleDevice, boolean successful, String message) {
        if (singleDevice) {
            AnswersLog.logSingleDeviceLogInRequest(successful, message);
        } else {
            AnswersLog.logLogInRequest(successful, message);
        }
    }

    /**
     * Stores the user and the account settings, then opens LocationLoaderFragment with the
     * signed-in user ("bio_user") and the password ("pw").
     */
    public static void processSignIn(AppCompatActivity activity, ProgressDialog dialog,
                                     LoginResponse response, String password, boolean newAccount) {
        // The user row and account flags are written before the fragment is built.
        storeUser(activity, response, password);
        BioUser bioUser = response.getBioUser();
        LocationLoaderFragment.scheduleProfileImageJob(activity, bioUser);
        AccountUtils.setLastUserIn(activity, bioUser.getUserId());

        Bundle args = new Bundle();
        // The BioUser travels as Gson JSON because a Bundle cannot hold the object directly; the
        // password goes alongside it exactly as typed.
        args.putString("bio_user", new Gson().toJson(bioUser));
        args.putString("pw", password);
        LocationLoaderFragment fragment = new LocationLoaderFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_layout, fragment);
        // Allows the replace even when the callback arrives after the activity saved its state,
        // where commit would throw IllegalStateException.
        transaction.commitAllowingStateLoss();
        dialog.dismiss();
    }

    /**
     * An admin keeps the device signed in and goes on to bind it to a location; anyone else signs
     * in as on the normal sign-in screen.
     */
    private static void processSingleDeviceSignIn(AppCompatActivity activity, ProgressDialog dialog,
                                                  LoginResponse response, String password) {
        // getBioUser is read without a null check, so a success reply must carry a user.
        if (!response.getBioUser().isAdmin()) {
            processSignIn(activity, dialog, response, password, false);
            return;
        }
        // Dismissed before storing and navigating, because this activity finishes right
        // afterwards.
        dialog.dismiss();
        User user = storeUser(activity, response, password);
        AccountUtils.setKeepAdminSignedIn(activity, true);
        Intent intent = new Intent(activity, AttachDeviceToLocationActivity.class);
        // The binding screen receives the stored User as its toString text under the key USER.
        intent.putExtra("USER", user.toString());
        activity.startActivity(intent);
        // Finishing removes the sign-in screen, so Back from the binding screen does not return to
        // it.
        activity.finish();
    }

    private static User storeUser(AppCompatActivity activity, LoginResponse response, String password) {
        BioUser bioUser = response.getBioUser();
        // The row is built from the response and the password, and the insert gets an empty
        // completion callback, so nothing here waits for it.
        User user = User.setUser(response, password);
        new UserViewModel(activity.getApplication()).insertUser(user, () -> {
        });
        AccountUtils.setUserEmail(activity, bioUser.getEmail());
        AccountUtils.setUserId(activity, bioUser.getUserId());
        AccountUtils.setUserSignedIn(activity, true);
        // Overwritten on every sign-in with the server's value, whether true or false.
        AccountUtils.setUserEnrollment(activity, bioUser.isEnrolled());
        // Smile ids are saved only when present, so an empty value never replaces a stored one.
        if (!TextUtils.isEmpty(bioUser.getSmileId())) {
            AccountUtils.setSmileUserId(activity, bioUser.getSmileId());
        }
        if (!TextUtils.isEmpty(bioUser.getSmileJobId())) {
            AccountUtils.setSmileJobId(activity, bioUser.getSmileJobId());
        }
        return user;
    }
}
