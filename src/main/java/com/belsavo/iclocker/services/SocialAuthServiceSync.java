/*
 * Schedules and runs a one-off WorkManager job that sends a social sign-in token and medium to the
 * server, then turns the reply into stored account state and a local broadcast. scheduleAuthWork
 * cancels any job with the same tag, then enqueues a new one that waits for a connected network
 * and carries the token and the medium's title as input. doWork starts the asynchronous Retrofit
 * call and then blocks on a one-count latch. sendBroadcast releases the latch from inside the
 * callback, so the worker thread stays alive until an outcome exists. sendBroadcast also writes
 * the STATE output, runs processSignIn on success and sends the intent, while onStopped cancels
 * the call still in flight.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.enums.Medium;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.SocialAuth;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.utils.AccountUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.concurrent.CountDownLatch;

/**
 * Background job that sends a social sign-in token to the server, stores the signed-in user on
 * success, and reports the outcome as a local broadcast on "com.belsavo.iclocker.social_auth".
 */
public class SocialAuthServiceSync extends Worker {

    /**
     * Serves as both the log tag and the WorkManager tag that scheduleAuthWork uses to cancel
     * earlier requests.
     */
    public static final String TAG = SocialAuthServiceSync.class.getSimpleName();
    /**
     * Assigned before enqueue so that onStopped can cancel the request; Retrofit reports a
     * cancelled call to onFailure, which still releases the latch.
     */
    Call<LoginResponse> call;
    /**
     * Set at the start of doWork, before the request is made; sendBroadcast and processSignIn both
     * need it.
     */
    private Context mContext;
    /**
     * Kept so that sendBroadcast can hand the same token to processSignIn as the access token.
     */
    private String token;
    /**
     * Count of one: every branch of both callbacks calls sendBroadcast exactly once, and that call
     * counts it down.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /**
     * Only the medium's title is stored; the worker later applies Medium.valueOf to it, so the
     * title must equal an enum constant's name.
     */
    public static void scheduleAuthWork(String token, Medium medium) {
        // Cancelling by tag first leaves only the newest sign-in request queued.
        cancelExistingAttendeeListWork();
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        Data data = new Data.Builder().putString("token", token).putString("medium", medium.getTitle()).build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(SocialAuthServiceSync.class)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints).build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);
    }

    private static void cancelExistingAttendeeListWork() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }

    @NonNull
    @Override
    public Result doWork() {
        mContext = getApplicationContext();
        Log.e(TAG, "doWork: oncreate Work");
        makeInternetCall();
        try {
            // If interrupted, the interrupt flag is restored and the method returns without
            // waiting for the reply.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // This result does not say whether sign-in worked; the broadcast and the STATE output
        // carry that.
        return Result.SUCCESS;
    }

    private void makeInternetCall() {
        Data data = getInputData();
        // The "medium" input is read into a local named email and passed on as the medium
        // argument.
        String email = data.getString("medium");
        token = data.getString("token");
        fetchLocationAttendees(email, token);
    }

    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
        if (call != null) {
            call.cancel();
        }
    }

    private void fetchLocationAttendees(String medium, String token) {
        BioCloudClient service = new HttpClientBuilder(true).createService(BioCloudClient.class);
        SocialAuth socialAuth = new SocialAuth();
        socialAuth.setDeviceType("DROID");
        socialAuth.setMedium(Medium.valueOf(medium));
        socialAuth.setToken(token);
        // The request is built from the token, the medium string and the "DROID" device type
        // passed directly as arguments.
        call = service.doSocialAuth(token, medium, "DROID");
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(@NonNull Call<LoginResponse> call, @NonNull Response<LoginResponse> response) {
                // Retrofit gives a null body for non-2xx replies, so those fall through to the
                // failure broadcast.
                LoginResponse socialAuthResponse = response.body();
                if (socialAuthResponse != null) {
                    BioUser bioUser = socialAuthResponse.getBioUser();
                    int code = socialAuthResponse.getCode();
                    // Codes -9 and 0 both count as success; any other code is reported as a
                    // failure.
                    switch (code) {
                        case -9:
                        case 0:
                            sendBroadcast(socialAuthResponse, true);
                            break;
                        default:
                            sendBroadcast(socialAuthResponse, false);
                            break;
                    }

                } else {
                    sendBroadcast(null, false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResponse> call, @NonNull Throwable t) {
                // Network or parsing errors are logged and reported as a failure with no response.
                Crashlytics.logException(t);
                sendBroadcast(null, false);
            }
        });
    }

    private void sendBroadcast(LoginResponse response, boolean state) {
        // The output data mirrors the intent's STATE extra.
        setOutputData(new Data.Builder().putBoolean("STATE", state).build());
        Intent socialAuthIntent = new Intent("com.belsavo.iclocker.social_auth");
        socialAuthIntent.putExtra("STATE", state);
        if (state) {
            // A true state only comes from the -9/0 branch, which passes a non-null response. The
            // account flags are written before the broadcast goes out.
            processSignIn(response, token);
            Gson gson = new Gson();
            // The user is sent as a JSON string, so receivers must parse it back with Gson.
            socialAuthIntent.putExtra("bio_user", gson.toJson(response.getBioUser()));
            socialAuthIntent.putExtra("code", response.getCode());
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(socialAuthIntent);
        // Counting down last means doWork returns only after the broadcast has been sent.
        done.countDown();
    }

    private void processSignIn(LoginResponse response, String accessToken) {
        if (response != null) {
            User user = User.setUser(response, accessToken);
            // An inactive user stores nothing, yet the broadcast still reports STATE true.
            if (user.isActive()) {
                UserViewModel userViewModel = new UserViewModel(MainApplication.getInstance());
                userViewModel.insertUser(user, () -> {
                });
                BioUser bioUser = response.getBioUser();
                String email = bioUser.getEmail();
                String userId = bioUser.getUserId();
                LocationLoaderFragment.scheduleProfileImageJob(mContext, bioUser);
                AccountUtils.setUserEmail(mContext, email);
                AccountUtils.setUserId(mContext, userId);
                AccountUtils.setUserSignedIn(mContext, true);
                AccountUtils.setUserEnrollment(mContext, user.isEnrolled());
                // Smile ids are written only when non-empty, so any values stored earlier are kept
                // otherwise.
                if (!TextUtils.isEmpty(bioUser.getSmileId())) {
                    AccountUtils.setSmileUserId(mContext, bioUser.getSmileId());
                }
                if (!TextUtils.isEmpty(bioUser.getSmileJobId())) {
                    AccountUtils.setSmileJobId(mContext, bioUser.getSmileJobId());
                }
            }
        }
    }

}
