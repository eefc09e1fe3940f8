/*
 * Periodically pulls a user's notifications from the server, stores those newer than the latest
 * stored one, and announces the result. scheduleLocationStatusFetchWork registers one uniquely
 * named periodic run that needs a network and carries the user id. Each run's doWork only enqueues
 * the request. The response flows into parseResponse, which compares timestamps against stored
 * data and inserts new rows through insertNotification. It then asks the view model for read
 * notifications through the notificationInterface field, whose postCount starts
 * LauncherNotificationService for a positive count and sends the fetch broadcast.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.viewmodel.NotificationDetailsViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.interfaces.NotificationInterface;
import com.belsavo.iclocker.pojo.NotificationDetails;
import com.belsavo.iclocker.pojo.NotificationDetailsModel;
import com.belsavo.iclocker.pojo.NotificationDetailsResponse;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchAttendeeLocationSetupStatus extends Worker {
    private Context mContext;
    public static final String TAG = FetchAttendeeLocationSetupStatus.class.getSimpleName();
    /**
     * Set in doWork and used later by the callbacks and insertNotification, so it must be assigned
     * before the request is made.
     */
    private String userId;
    /**
     * Number of notifications inserted by the latest parseResponse, reset at the start of each
     * parse.
     */
    int count = 0;

    /**
     * Receives the answer of getReadNotificationDetailsModel. Only postCount acts, and the count
     * it broadcasts is the value the view model passes, not the count field.
     */
    private NotificationInterface notificationInterface = new NotificationInterface() {
        @Override
        public void getNotification(NotificationDetailsModel notificationDetailsModel) {}

        @Override
        public void postCount(int value){
            if(value > 0){
                // A positive count hands off to LauncherNotificationService with job id 1000. The
                // broadcast below is sent for zero as well.
                Intent notificationService = new Intent(mContext, LauncherNotificationService.class);
                notificationService.putExtra("notification_count", value);
                LauncherNotificationService.enqueueWork(mContext, LauncherNotificationService.class, 1000, notificationService);
            }
            sendBroadcast(true, "", value);
        }

        @Override
        public void postUpdate() {

        }
    };

    public FetchAttendeeLocationSetupStatus(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }


    public static void scheduleLocationStatusFetchWork(String userId) {

        // Cancels tagged runs first. The unique enqueue below then uses KEEP, which leaves any
        // existing unfinished work of that name untouched.
        cancelExistingOfflineWork();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        Data data = new Data.Builder().putString("userId", userId).build();

        // WorkManager raises periodic intervals below its 15-minute minimum, so the 3-minute value
        // does not make runs that frequent.
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(FetchAttendeeLocationSetupStatus.class,
                TimeUnit.MINUTES.toMillis(3), TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints)
                .build();

        // KEEP matches on this unique name, not on the tag.
        WorkManager.getInstance()
                .enqueueUniquePeriodicWork("Retrieve Notification", ExistingPeriodicWorkPolicy.KEEP, workRequest);
    }

    private static void cancelExistingOfflineWork() {
        WorkManager.getInstance().cancelAllWorkByTag(TAG);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "doWork: oncreate Work");
        Data data = getInputData();
        userId = data.getString("userId");
        // fetchLocationAttendees returns as soon as the call is enqueued. SUCCESS is therefore
        // reported before any response arrives, and the rest happens in the callbacks.
        fetchLocationAttendees(userId);
        return Result.SUCCESS;
    }

    private void fetchLocationAttendees(String userId) {

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient apiService = httpClientBuilder.createService(BioCloudClient.class);

        Call<NotificationDetailsResponse> call = apiService.requestUserNotification(userId, null, null);
        call.enqueue(new Callback<NotificationDetailsResponse>() {
            @Override
            public void onResponse(@NonNull Call<NotificationDetailsResponse> call, @NonNull Response<NotificationDetailsResponse> response) {
                NotificationDetailsResponse notificationDetailsResponse = response.body();
                if(notificationDetailsResponse != null){
                    // A non-zero code is still broadcast as status true with a count of 0, the
                    // same as an empty body below.
                    if(notificationDetailsResponse.getCode() != 0){
                        sendBroadcast(true, "", 0);
                    }else{
                        parseResponse(notificationDetailsResponse.getNotificationList());
                        Gson gson = new Gson();
                        Log.e(TAG, "onResponse: "+gson.toJson(notificationDetailsResponse));
                    }
                }else{
                    sendBroadcast(true, "", 0);
                }
            }

            @Override
            public void onFailure(@NonNull Call<NotificationDetailsResponse> call, @NonNull Throwable t) {
                Crashlytics.logException(t);
                // sendBroadcast drops false results, so a network failure produces no broadcast at
                // all.
                sendBroadcast(false, "", 0);
            }
        });
    }

    private void parseResponse(List<NotificationDetails> notificationDetailsList) {

        count = 0;

        // A null or empty list broadcasts a zero count without touching the database.
        if(notificationDetailsList == null || notificationDetailsList.isEmpty()){
            sendBroadcast(true, "", count);
            return;
        }
        NotificationDetailsViewModel viewModel = new NotificationDetailsViewModel(MainApplication.getInstance());
        // The latest stored notification for this user is the cut-off for what counts as new.
        viewModel.getLatestNotificationDetailsModel(userId, new NotificationInterface() {
            @Override
            public void getNotification(NotificationDetailsModel notificationDetailsModel) {
                // With nothing stored yet for this user, every fetched notification is inserted
                // and counted.
                if(notificationDetailsModel == null){
                    for(NotificationDetails notificationModel : notificationDetailsList) {
                        insertNotification(notificationModel, viewModel);
                    }
                    count = notificationDetailsList.size();
                }else {
                    long lastTimeCreated = notificationDetailsModel.getCreated();
                    for(NotificationDetails notificationModel : notificationDetailsList) {
                        // Only strictly newer notifications pass, so one with the same created
                        // time as the stored latest is skipped. Example: a stored latest of 1000
                        // and fetched times 900, 1000 and 1200 insert only the 1200 one, leaving
                        // count at 1.
                        if (notificationModel.getCreated() > lastTimeCreated) {
                            insertNotification(notificationModel, viewModel);
                            count = count + 1;
                        }
                    }
                }

                // Runs after the inserts have been issued. Its answer arrives in the
                // notificationInterface field, which drives the notification service and the
                // broadcast.
                viewModel.getReadNotificationDetailsModel(userId, notificationInterface);

            }

            @Override
            public void postCount(int count) {

            }

            @Override
            public void postUpdate() {

            }
        });
    }

    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
    }

    private void sendBroadcast(boolean value, String attendeeAttendeeLocationStatus, int count){

        // Only true results are broadcast, carrying the status and notification_count extras.
        if(value) {
            Intent intent = new Intent("com.belsavo.iclocker.notification.fetch");
            intent.putExtra("status", value);
            intent.putExtra("notification_count", count);
            mContext.sendBroadcast(intent);
        }
    }

    private void insertNotification(NotificationDetails notificationDetails, NotificationDetailsViewModel viewModel){
        // A fresh random id is made for each insert, so the entity id never comes from the server
        // data.
        String entityId = UUID.randomUUID().toString();
        String attendeePunctualityStatus = notificationDetails.getPunctualityType();

        // Null punctuality, attendance and lock-in strings are stored as empty strings. The user
        // id stored is the worker's, not one taken from the notification.
        NotificationDetailsModel notificationDetailsModel = new NotificationDetailsModel(entityId, userId,
                notificationDetails.getOrgName(),
                notificationDetails.getOrgId(),
                notificationDetails.getNotifType(),
                notificationDetails.getLocId(),
                notificationDetails.getLocName(),
                notificationDetails.getCreated(),
                (attendeePunctualityStatus == null) ? "":attendeePunctualityStatus,
                (notificationDetails.getAttendanceStatus() == null)? "":notificationDetails.getAttendanceStatus(),
                notificationDetails.getClockinTime(),
                (notificationDetails.getLockInLocationStatus() == null)? "":notificationDetails.getLockInLocationStatus(),
                false);
        viewModel.insertSingleNotificationDetailsModel(notificationDetailsModel);

    }
}
