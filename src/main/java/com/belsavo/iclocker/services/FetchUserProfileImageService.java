/*
 * Downloads a user's verifiable image from the server and saves it onto the locally stored user.
 * It retries through Firebase JobDispatcher when the request fails or takes too long. Either
 * setProfileImageJob overload schedules the same one-shot job under a fixed tag, with the user id
 * and a RETRY_COUNT of 0 in its extras. onStartJob runs fetchUserImage, which arms a
 * ProcessCounterTask before calling the server. Whichever comes first (the response, the failure
 * or the counter's onProcessCountDownExceeded) decides how jobFinished is called.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.ImageRequestResponse;
import com.belsavo.iclocker.utils.ProcessCounterTask;
import com.belsavo.iclocker.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchUserProfileImageService extends JobService implements ProcessCounterTask.ProcessWatcher {

    public static final String TAG = "FetchUserProfileImage";
    String userId;
    private JobParameters mJobParameters;
    /**
     * Created anew on each onStartJob with REQUEST_TIME_LIMIT. This service is its watcher, so
     * exceeding the limit ends the job with a retry.
     */
    private ProcessCounterTask processCounterTask;

    public static final long REQUEST_TIME_LIMIT = 1000 * 60 * 2; // 2 minutes

    public static void setProfileImageJob(Context context, BioUser user) {
        Bundle bundle = new Bundle();
        bundle.putInt("RETRY_COUNT", 0);
        bundle.putString("userId", user.getUserId());
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // setReplaceCurrent(true) with the fixed tag means a new schedule replaces a pending job
        // rather than adding a second one.
        Job job = dispatcher.newJobBuilder()
                .setService(FetchUserProfileImageService.class)
                .setTag(TAG)
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();

        dispatcher.schedule(job);
    }

    /**
     * Schedules the same job as the BioUser overload, for callers that hold only the id.
     */
    public static void setProfileImageJob(Context context, String userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("RETRY_COUNT", 0);
        bundle.putString("userId", userId);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job job = dispatcher.newJobBuilder()
                .setService(FetchUserProfileImageService.class)
                .setTag(TAG)
                .setRecurring(false)
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .setExtras(bundle)
                .build();

        dispatcher.schedule(job);
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        // Kept for the asynchronous callbacks, which need it to call jobFinished.
        this.mJobParameters = job;
        processCounterTask = new ProcessCounterTask(REQUEST_TIME_LIMIT, 1000L);
        processCounterTask.setProcessWatcher(this);
        if (job.getExtras() != null) {
            fetchUserImage();
        }
        // True tells JobDispatcher the work continues in the background until jobFinished is
        // called. With no extras, false ends the job at once.
        return job.getExtras() != null;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Stopping the timer keeps it from calling jobFinishedAndRetry after the job was stopped.
        // Returning false asks JobDispatcher not to reschedule.
        if (processCounterTask != null) processCounterTask.cancel();
        return false;
    }

    public void fetchUserImage() {
        Bundle bundle = mJobParameters.getExtras();
        if (bundle == null) {
            return;
        }
        final String userId = bundle.getString("userId");

        // The timer starts before the request, so the two-minute limit covers the whole network
        // call.
        processCounterTask.start();

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient apiService = httpClientBuilder.createService(BioCloudClient.class);

        Call<ImageRequestResponse> call = apiService.requestUserImage(userId);
        call.enqueue(new Callback<ImageRequestResponse>() {
            @Override
            public void onResponse(@NonNull Call<ImageRequestResponse> call, @NonNull Response<ImageRequestResponse> response) {
                // Both callbacks stop the timer first, so a late timeout does not finish the job a
                // second time.
                processCounterTask.cancel();
                if (response.body() != null) {
                    saveUserImage(response, userId);
                } else {
                    // A reply with no body ends the job without a retry.
                    jobFinished(mJobParameters, false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ImageRequestResponse> call, @NonNull Throwable t) {
                processCounterTask.cancel();
                // Network errors end the job with a reschedule request, under the exponential
                // back-off set when scheduling.
                jobFinishedAndRetry();
                Crashlytics.logException(t);
            }
        });
    }

    private void saveUserImage(@NonNull Response<ImageRequestResponse> response, final String userId) {
        ImageRequestResponse imageRequestResponse = response.body();
        if (imageRequestResponse == null) {
            return;
        }

        ImageRequestResponse.Data data = imageRequestResponse.getData();
        if (data != null) {
            final String verifiableImg = data.getVerifiableImg();
            final UserViewModel userViewModel = new UserViewModel(MainApplication.getInstance());
            userViewModel.fetchSingleUser(userId, user -> {
                // A missing user or an empty image string finishes the job without saving and
                // without a broadcast.
                if (user != null && !TextUtils.isEmpty(verifiableImg)) {
                    user.setVerifiableImage(Utilities.convertStringToByte(verifiableImg));
                    // The IMAGE_LOADED broadcast and jobFinished are sent only after the insert
                    // reports completion.
                    userViewModel.insertUser(user, () -> {
                        Intent intent = new Intent("com.belsavo.iclocker.broadcast.IMAGE_LOADED");
                        sendBroadcast(intent);
                        jobFinished(mJobParameters, false);
                    });
                } else {
                    jobFinished(mJobParameters, false);
                }
            });
        } else {
            jobFinished(mJobParameters, false);
        }
    }

    private void jobFinishedAndRetry() {
        Bundle bundle = mJobParameters.getExtras();
        if (bundle != null) {
            // RETRY_COUNT is incremented in the job's extras before the job finishes with a
            // reschedule request. If the extras are null, jobFinished is not called here.
            int retryCount = bundle.getInt("RETRY_COUNT", 0);
            retryCount++;
            bundle.putInt("RETRY_COUNT", retryCount);
            jobFinished(mJobParameters, true);
        }
    }

    @Override
    public void onProcessCountDownExceeded() {
        jobFinishedAndRetry();
    }
}
