/*
 * After the device boots, reschedules the notification for the signed-in user's default location,
 * following the same chain the alarm receiver uses. The user id is read once and passed to both
 * lookups: first the user's default location, then the organization location with that id. Nothing
 * is scheduled if either result is null.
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

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Matched case-insensitively against the incoming action.
     */
    public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    /**
     * A second power-on action, accepted alongside the standard boot action and handled the same
     * way.
     */
    public static final String RESTART_COMPLETED = "android.intent.action.QUICKBOOT_POWERON";

    @Override
    public void onReceive(Context context, Intent intent) {
        // equalsIgnoreCase returns false for a null action, so an intent without an action is
        // ignored without an exception.
        if (BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())
            || RESTART_COMPLETED.equalsIgnoreCase(intent.getAction())) {

            String userId = AccountUtils.getUserId(context);

            // The location lookup runs inside the first callback because it needs
            // userDefaultLocation.getLocationId().
            new UserDefaultLocationViewModel(MainApplication.getInstance())
                    .fetchSingleUserDefaultLocation(userId,
                            userDefaultLocation -> {
                                if(userDefaultLocation != null){
                                    new OrganizationLocationViewModel(MainApplication.getInstance())
                                            .fetchSingleLocation(
                                                    userDefaultLocation.getLocationId(),
                                                    userId,
                                                    organizationLocation -> {
                                                        if(organizationLocation != null){
                                                            NotificationUtils.scheduleNotification(context, organizationLocation);
                                                        }
                                                    });
                                }
                            });
        }
    }


}
