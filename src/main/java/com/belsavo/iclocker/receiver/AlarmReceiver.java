/*
 * Reacts to the app's own notify broadcast by finding the signed-in user's default location and
 * scheduling that location's notification. Two asynchronous lookups are chained, and the second
 * uses the location id that the first returns. If either lookup yields null, the chain stops and
 * nothing is scheduled.
 */
package com.belsavo.iclocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.utils.AccountUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Compares with the constant on the left, so an intent with no action is skipped rather
        // than throwing.
        if ("com.belsavo.iclocker.NOTIFY".equals(action)) {
            String userId = AccountUtils.getUserId(context);

            // View models are built on the application instance instead of the receiver's context,
            // which keeps them tied to the application.
            new UserDefaultLocationViewModel(MainApplication.getInstance())
                    .fetchSingleUserDefaultLocation(userId, userDefaultLocation -> {
                        // The second lookup needs this record's location id, so it starts only
                        // after this callback runs.
                        if(userDefaultLocation != null){
                            new OrganizationLocationViewModel(MainApplication.getInstance())
                                    .fetchSingleLocation(
                                            userDefaultLocation.getLocationId(),
                                            userId,
                                            organizationLocation -> {
                                                if(organizationLocation != null){
                                                    // Receives the receiver's original context, which is
                                                    // captured by both lambdas and used after the
                                                    // callbacks return.
                                                    NotificationUtils.scheduleNotification(context, organizationLocation);
                                                }
                                            });
                        }
                    });
        }
    }
}
