/*
 * Rebuilds the current user's reminders once a day. The job looks up the user's default location,
 * loads that organization location and passes it to NotificationUtils.scheduleNotification.
 * schedulePeriodic registers the job under TAG, which BackgroundJobCreator maps back to this
 * class.
 */
package com.belsavo.iclocker.notifications;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.utils.AccountUtils;

import java.util.concurrent.TimeUnit;

public class SetReminderJobDaily extends Job {

    public static final String TAG = "SetReminderJobDaily";
    public static final String NOTIFICATION = "notification";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        PersistableBundleCompat bundle = params.getExtras();

        String userId = AccountUtils.getUserId(getContext());

        UserDefaultLocationViewModel viewModel = new UserDefaultLocationViewModel(MainApplication.getInstance());
        // Each lookup goes on only when its result is non-null. A user with no default location,
        // or a location that is not found, leaves existing reminders untouched.
        viewModel.fetchSingleUserDefaultLocation(userId, userDefaultLocation -> {
            if(userDefaultLocation != null) {
                OrganizationLocationViewModel viewModel1 = new OrganizationLocationViewModel(MainApplication.getInstance());
                viewModel1.fetchSingleLocation(userDefaultLocation.getLocationId(), userId, vlocation -> {
                    if(vlocation != null) {
                        NotificationUtils.scheduleNotification(getContext(), vlocation);
                    }
                });
            }
        });

        return Result.SUCCESS;
    }


    public static void schedulePeriodic(PersistableBundleCompat bundle) {

        // The period of 1440 minutes is 24 hours, with a 5-minute flex window.
        // setUpdateCurrent(true) replaces a job already scheduled under this tag instead of adding
        // a second one.
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(1440), TimeUnit.MINUTES.toMillis(5))
                .setUpdateCurrent(true)
                .setExtras(bundle)
                .build()
                .schedule();
    }

}
