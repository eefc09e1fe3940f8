/*
 * A background job that takes a notification count from its work intent and posts one
 * notification, id 1000. Tapping it opens the splash screen in notification-view mode for the
 * current user. It posts only when a stored user id other than the placeholder "user-id" exists,
 * or when an email is stored and the count is positive. On Android O and later it creates a
 * high-importance channel and relies on the notification number for the badge. Earlier versions
 * also set a launcher badge through ShortcutBadger, falling back to Badges. The manager and
 * channel are static fields shared by all instances.
 */
package com.belsavo.iclocker.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.SplashScreenActivity;
import com.belsavo.iclocker.utils.AccountUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherNotificationService extends JobIntentService {

    /**
     * Taken from the latest work intent, defaulting to 0 when the extra is absent.
     */
    int launcherNotificationCount;
    public static NotificationManager notificationManager;
    public static NotificationChannel notificationChannel;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        launcherNotificationCount = intent.getIntExtra("notification_count", 0);

        // A real user id alone is enough, so a notification reading 0 new notifications can be
        // posted when the count is 0.
        if((AccountUtils.getUserId() != null && !AccountUtils.getUserId().equalsIgnoreCase("user-id"))
                || (AccountUtils.getUserEmail() != null && launcherNotificationCount > 0)){
            displayCount();
        }

    }

    /*
     *Display Number of notifications via android launcher
     */
    public void displayCount(){

        Intent intent = new Intent(MainApplication.getContext(), SplashScreenActivity.class);
        intent.putExtra("NOTIFICATION_VIEW", true);
        intent.putExtra("userId", AccountUtils.getUserId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused each
        // time, with its extras replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The first call only fetches the manager. Later calls cancel the previous notification
        // 1000 before posting the new one.
        if(notificationManager == null)
            notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        else
            notificationManager.cancel(1000);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            String appId = getString(R.string.default_notification_channel_id);
            String appName = getString(R.string.default_notification_channel_name);;

            // Re-creating a channel with an existing id is allowed, so repeated runs do not fail
            // here.
            notificationChannel = new NotificationChannel(appId, appName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, appId)
                    .setContentTitle("New Notification")
                    .setContentText("You've "+launcherNotificationCount+"  new notification(s).")
                    .setSmallIcon(R.drawable.ic_clocker_purple)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setChannelId(appId)
                    .setNumber(launcherNotificationCount)
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager.notify(1000, notification);

        } else {

            // The builder without a channel id is valid only below Android O, which is the only
            // case that reaches this branch.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("New Notification")
                    .setContentText("You've "+launcherNotificationCount+"  new notification(s).")
                    .setSmallIcon(R.drawable.ic_clocker_purple)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setNumber(launcherNotificationCount)
                    .setContentIntent(pendingIntent)
                    .build();

            notificationManager.notify(1000, notification);

            // Pre-O launchers need an explicit badge count. When neither library supports the
            // launcher, the notification is still posted and only the badge is missing.
            if (ShortcutBadger.isBadgeCounterSupported(this))
                ShortcutBadger.applyCount(this, launcherNotificationCount);
            else {
                try {
                    Badges.setBadge(this, launcherNotificationCount);
                } catch (BadgesNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
