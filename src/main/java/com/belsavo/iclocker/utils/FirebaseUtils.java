/*
 * Routes Firebase Cloud Messaging work for the app: it subscribes the device to topics, sends the
 * FCM token to the backend over Retrofit, and turns each incoming push event type into local work.
 * scheduleUpdate is the hub. Location and profile events become JobScheduler jobs on API 21 and
 * up, or worker tasks below that. Clock events refresh the signed-in user's history and location
 * setup status, and failure or verification events post notifications. Jobs carry their inputs and
 * a RETRY_COUNT in a persisted extras bundle, and scheduleJobAgain re-queues a running job with
 * its current extras under the same id. The static methods keep no state between calls.
 */
package com.belsavo.iclocker.utils;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.interfaces.SingleDefaultLocationListener;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.pojo.FirebaseEventType;
import com.belsavo.iclocker.rest.response.FirebaseTokenPostResponse;
import com.belsavo.iclocker.services.FetchAttendeeLocationSetupStatus;
import com.belsavo.iclocker.services.FetchUserProfileImageService;
import com.belsavo.iclocker.services.FetchUserSingleHistoryService;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.sync.AllLocationsUpdateJobService;
import com.belsavo.iclocker.sync.AllLocationsUpdateWorker;
import com.belsavo.iclocker.sync.FetchLocationUpdateWorker;
import com.belsavo.iclocker.sync.LocationUpdateJobService;
import com.belsavo.iclocker.sync.UserProfileUpdateJobService;
import com.belsavo.iclocker.sync.UserProfileUpdateWorker;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseUtils {
    public static final String TAG = "FirebaseUtils";
    public static final String DEVICE_TOKEN = "deviceToken";

    public static final String ALL_LOCATION = "all_locations";
    public static final String EVENT_TYPE = "event_type";

    Activity activity;

    public static final String TOPIC_ALL_DEVICES = "allDevices";

    //Subscribe to Topic
    public static void subscribeToLocation(String location){
        // The completion result is not inspected, and the method returns before the subscription
        // finishes; the same holds for the three topic methods below.
        FirebaseMessaging.getInstance().subscribeToTopic(location)
                .addOnCompleteListener(task -> {

                });
    }

    //Subscribe to all devices
    public static void subscribeToAllDevices(){
        // One shared topic name, so every install that calls this receives the same broadcast
        // pushes.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL_DEVICES)
                .addOnCompleteListener(task -> {

                });
    }

    //Subscribe to the user's devices
    public static void subscribeToUserDevices(String userUid){
        // The user id itself is the topic name, so every device subscribed with the same id
        // receives the same user-targeted pushes.
        FirebaseMessaging.getInstance().subscribeToTopic(userUid)
                .addOnCompleteListener(task -> {

                });
    }

    //UnSubscribe from Topic
    public static void unsubscribeFromTopic(String location){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(location)
                .addOnCompleteListener(task -> {

                });
    }

    //Send Token to Server
    public static void pushDeviceTokenToServer(Activity activity){
        // The listener is scoped to the activity, so it is dropped if the activity stops before
        // the instance ID arrives. When it fires, a saved device_token takes precedence over the
        // fresh token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, instanceIdResult -> {
            //Get Token and Push To Server
            String newToken = instanceIdResult.getToken();
            String userId = AccountUtils.getUserId(activity);
            String deviceToken = AccountUtils.getSavedInfo(activity, "device_token");
            pushDeviceTokenToServer(userId,
                    TextUtils.isEmpty(deviceToken) ? newToken : deviceToken);
        });

        // Runs at once without waiting for Firebase. With a saved token, the server gets it here
        // and again from the listener above; with none, only the listener sends, using the new
        // token.
        String userId = AccountUtils.getUserId(activity);
        String deviceToken = AccountUtils.getSavedInfo(activity, "device_token");
        if (!TextUtils.isEmpty(deviceToken)) {
            pushDeviceTokenToServer(userId, deviceToken);
        }
    }


    public static void pushDeviceTokenToServer(String userId, String deviceToken){
        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient client = httpClientBuilder.createService(BioCloudClient.class);

        Call<FirebaseTokenPostResponse> call = client.postTokenToServer(userId, deviceToken);
        // enqueue sends asynchronously and returns immediately, so callers get no result; the
        // callbacks run later.
        call.enqueue(new Callback<FirebaseTokenPostResponse>() {
            @Override
            public void onResponse(@NonNull Call<FirebaseTokenPostResponse> call, @NonNull Response<FirebaseTokenPostResponse> response) {
                // Retrofit gives a null body for unsuccessful responses, and those are skipped.
                FirebaseTokenPostResponse message = response.body();
                if (message != null){
                    switch (message.getCode()){
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<FirebaseTokenPostResponse> call, @NonNull Throwable t) {
                // Network or conversion failures only go to Crashlytics; the token is not sent
                // again.
                Crashlytics.logException(t);
            }
        });
    }


    /**
     * context is used for job scheduling and the broadcast, while notifications use the
     * application context from MainApplication. historyId is read only by the four
     * clock-processing cases.
     */
    public static void scheduleUpdate(Context context, FirebaseEventType eventType, String userId, String historyId) {
        switch (eventType){
            case LOCATION_UPDATED:
                scheduleLocationUpdateJob(context, userId);
                break;
            // Both events share one all-locations job, told apart by the event title stored in its
            // extras.
            case USER_ADDED_TO_NEW_LOCATION:
            case USER_REASSIGNED:
                scheduleAllLocationUpdateJob(context, eventType, userId);
                break;
            case USER_PROFILE_UPDATED:
                scheduleUserUpdateJob(context, userId);
                break;
            case ENROLLMENT_SUCCESSFUL:
                Utilities.showNotification(MainApplication.getContext(), "You have successfully enrolled on iClocker.", "", NotificationUtils.ENROLLMENT_NOTIFICATION);
                // Schedules the profile worker directly, without the API-level split that
                // scheduleUserUpdateJob makes.
                UserProfileUpdateWorker.Companion.scheduleUserProfileUpdateWork(userId);
                break;
            case IMAGE_UPDATE_SUCCESSFUL:
                Utilities.showNotification(MainApplication.getContext(), "You have successfully re-enrolled.", "", NotificationUtils.RE_ENROLLMENT_NOTIFICATION);
                FetchUserProfileImageService.setProfileImageJob(MainApplication.getContext(), userId);
                break;
            case IMAGE_UPDATE_FAILED:
                Utilities.showNotification(MainApplication.getContext(), "Unfortunately your re-enrollment failed.", "Please try again.", NotificationUtils.RE_ENROLLMENT_NOTIFICATION);
                break;
            case PROCESSING_CLOCK_IN:
                pullLatestHistory(userId, historyId);
                retrieveNotification();
                break;
            case PROCESSING_CLOCK_OUT:
                pullLatestHistory(userId, historyId);
                retrieveNotification();
                break;
            case CLOCK_IN_PROCESSED:
                // In single-device mode the device also joins the user's own topic, so later
                // pushes aimed at this user reach it.
                if (MainApplication.getSingleDeviceMode()) {
                    subscribeToUserDevices(userId);
                }
                pullLatestHistory(userId, historyId);
                retrieveNotification();
                break;
            // Unlike CLOCK_IN_PROCESSED, no location setup status fetch is queued here.
            case CLOCK_OUT_PROCESSED:
                if (MainApplication.getSingleDeviceMode()) {
                    subscribeToUserDevices(userId);
                }
                pullLatestHistory(userId, historyId);
                break;
            case CLOCK_IN_FAILED:
                Utilities.showNotification(MainApplication.getContext(), "Something went wrong", "We are unable to confirm your clock-in. Please try again.", NotificationUtils.AUTH_NOTIFICATION);
                break;
            case CLOCK_OUT_FAILED:
                Utilities.showNotification(MainApplication.getContext(), "Something went wrong", "We are unable to confirm your clock-out. Please try again.", NotificationUtils.AUTH_NOTIFICATION);
                break;
            case CANNOT_VERIFY_USER:
                // The broadcast lets any registered receiver react to the failed verification, on
                // top of the notification.
                sendBroadCast(context);
                Utilities.showNotification(MainApplication.getContext(), eventType.getTitle(), eventType.getDescription(), NotificationUtils.AUTH_NOTIFICATION);
                retrieveNotification();
                break;
            case POSSIBLE_SPOOF:
                Utilities.showNotification(MainApplication.getContext(), "Is that you?", "We couldn't verify that was you.", 1900);
                break;
            case NO_FACE_FOUND:
                Utilities.showNotification(MainApplication.getContext(), "Couldn't match your face against any records.", "Please try again.", 1900);
                break;
            // Any other event type shows its own title and description.
            default:
                Utilities.showNotification(MainApplication.getContext(), eventType.getTitle(), eventType.getDescription(), 1901);
                break;
        }
    }

    private static void showAttendanceNotification(final FirebaseEventType eventType) {
        Utilities.showNotification(MainApplication.getContext(),
                eventType.getTitle(),
                String.format("%s", eventType.getDescription()), 1900);
    }

    /**
     * Only refreshes history for the user signed in on this device; pushes for other users do
     * nothing. userId is dereferenced first, so it must not be null.
     */
    private static void pullLatestHistory(String userId, String historyId) {
        if (userId.equals(AccountUtils.getUserId())) {
            FetchUserSingleHistoryService.setHistoryRequestJob(null, AccountUtils.getUserEmail(), userId, historyId);
        }
    }

    /**
     * Schedules a job of these push updates again with its extras as they are now, such as a
     * raised RETRY_COUNT. A job finished with reschedule set reruns with the extras it was first
     * scheduled with.
     */
    public static void scheduleJobAgain(JobService service, JobParameters params) {
        // The component is built from the service's runtime class, so the same JobService runs
        // again under the id it was scheduled with: 200, 201 or 202 here.
        scheduleJob(service, params.getJobId(), new ComponentName(service, service.getClass()), params.getExtras());
    }

    /** Schedules a job of these push updates to run on any network, kept across reboots. */
    private static void scheduleJob(Context context, int jobId, ComponentName componentName, PersistableBundle bundle) {
        // If the scheduler lookup returns null, nothing is scheduled and no error is raised.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(bundle)
                .setPersisted(true)
                .build();
        if (jobScheduler != null)
            jobScheduler.schedule(info);
    }

    private static void scheduleLocationUpdateJob(Context context, String data) {
        // JobScheduler exists only from API 21, so older devices use the worker instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName componentName = new ComponentName(context, LocationUpdateJobService.class);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("LOCATION_ID", data);
            bundle.putInt("RETRY_COUNT", 0);
            // The job id is fixed, and JobScheduler replaces a pending job with the same id. A
            // second location update before the first runs therefore leaves only the latest
            // LOCATION_ID to fetch.
            scheduleJob(context, 200, componentName, bundle);
        } else {
            FetchLocationUpdateWorker.scheduleLocationUpdateWork(data);
        }
    }

    private static void scheduleAllLocationUpdateJob(Context context, FirebaseEventType message, String userId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName componentName = new ComponentName(context, AllLocationsUpdateJobService.class);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("RETRY_COUNT", 0);
            bundle.putString("userId", userId);
            // The job stores the event's title under "event_type", the same value as EVENT_TYPE,
            // while the worker path below receives the enum itself.
            bundle.putString("event_type", message.getTitle());
            scheduleJob(context, 202, componentName, bundle);
        } else {
            AllLocationsUpdateWorker.Companion.scheduleAllLocationUpdateWork(userId, message);
        }
    }

    private static void scheduleUserUpdateJob(Context context, String userId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ComponentName componentName = new ComponentName(context, UserProfileUpdateJobService.class);
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("userId", userId);
            bundle.putInt("RETRY_COUNT", 0);
            // Fixed id 201, so a newer profile update for another user replaces a pending one.
            scheduleJob(context, 201, componentName, bundle);
        } else {
            UserProfileUpdateWorker.Companion.scheduleUserProfileUpdateWork(userId);
        }
    }


    public static void notifyUserForUpdate(Context context, String title, String msg) {
        Utilities.showNotification(context, title, msg, 1000);
    }

    /**
     * context must also be a LifecycleOwner, such as an activity, or the cast below throws
     * ClassCastException.
     */
    public static void insertUpdatedLocation(Context context, OrganizationLocation location) {
        OrganizationLocationViewModel organizationLocationViewModel = new OrganizationLocationViewModel(MainApplication.getInstance());
        String userId = AccountUtils.getUserId(context);

        // The insert runs inside the delete callback, so the old row for this user and location is
        // removed before the new one is written. The insert does not check the delete's success
        // flag.
        organizationLocationViewModel.deleteSingleLocationForUser(userId, location.getLocationId(), (message, isSuccess) -> {
            organizationLocationViewModel.insertSingleLocation(location, () -> { });
        });

        organizationLocationViewModel.fetchAllLocations(userId).observe((LifecycleOwner) context, new Observer<List<OrganizationLocation>>() {
            @Override
            public void onChanged(@Nullable List<OrganizationLocation> organizationLocations) {
                //nothing
            }
        });


        UserDefaultLocationViewModel locationViewModel = new UserDefaultLocationViewModel(MainApplication.getInstance());
        locationViewModel.fetchSingleUserDefaultLocation(userId, new SingleDefaultLocationListener() {
            @Override
            public void onSingleDefaultLocationFetched(UserDefaultLocation userDefaultLocation) {

            }
        });


        UserViewModel userViewModel = new UserViewModel(MainApplication.getInstance());
        userViewModel.fetchSingleUserByEmail("", user -> {

        });
    }

    private static void sendBroadCast(Context context) {
        // The action is the enum constant's name, so receivers must filter on
        // FirebaseEventType.CANNOT_VERIFY_USER.name().
        Intent intent = new Intent(FirebaseEventType.CANNOT_VERIFY_USER.name());
        context.sendBroadcast(intent);
    }

    private static void retrieveNotification() {
        String userId = AccountUtils.getUserId();
        // Does nothing when no user id is stored; otherwise it queues the worker that fetches the
        // attendee's location setup status.
        if (userId == null || userId.isEmpty()) {
            return;
        }
        FetchAttendeeLocationSetupStatus.scheduleLocationStatusFetchWork(userId);
    }
}
