/*
 * Turns a broadcast carrying JSON notification details into a posted system notification.
 * onReceive parses the extra into NotificationExtras, builds the notification with
 * makeNotification, logs the details with Crashlytics, and posts it only if the user's preferences
 * allow notifications. Title, text, channel and long description come from the extras, while
 * vibration and sound come from stored preferences when it is built.
 */
package com.belsavo.iclocker.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.notifications.NotificationExtras;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PreferenceUtils;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The details arrive as a JSON string under the NOTIFICATION key and are turned back into
        // an object with Gson.
        String notificationExtras = intent.getStringExtra(NOTIFICATION);
        NotificationExtras notificationDetails = new Gson().fromJson(notificationExtras, NotificationExtras.class);

        Notification notification = makeNotification(context, notificationDetails);

        // Logged before the preference check, so a record is written even when the notification is
        // not shown.
        Crashlytics.log(String.format("Email: %s\nNotification with details: %s",
                AccountUtils.getUserEmail(context), notificationDetails));

        if (notificationManager != null && PreferenceUtils.canNotify(context)) {
                // The punctuality type is the key for posting, so a later notification with the
                // same type uses the same key as an earlier one.
                notificationManager.notify(notificationDetails.getPunctualityType(), notification);
        }
    }

    /**
     * Builds a high-priority, auto-cancelling notification on the channel named in the details,
     * with the big-text style showing the reminder description when expanded. A tap opens
     * MainActivity.
     */
    private static Notification makeNotification(Context context, NotificationExtras details) {

        String CHANNEL_ID = details.getChannelId();
        String title = details.getTitle();
        String message = details.getContentText();
        String messageDesc = details.getReminderDesc();
        String ticker = context.getString(R.string.notification_ticker);

        // Request code 0 and no flags, so each call asks for the same PendingIntent for
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(ticker)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setSmallIcon(R.drawable.ic_clocker_purple)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageDesc));

        if (PreferenceUtils.canVibrate(context)) {
            // The pattern alternates wait and vibrate times in milliseconds, starting with a wait:
            // wait 1 s, buzz 1 s, wait 1 s, buzz 1 s, wait 1 s. That gives two one-second buzzes.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        }
        // The ringtone preference is stored as a string and parsed into the Uri the builder needs.
        Uri alarmSound = Uri.parse(PreferenceUtils.getNotificationRingtone(context));

        builder.setSound(alarmSound);

        return builder.build();
    }
}
