package com.belsavo.iclocker.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows one scheduled reminder built from the bundle packed in NotificationUtils.
 */
public class SetReminderJob extends Job {

    public static final String TAG = "SetReminderJob";
    public static final String CLOCK_OUT_LOG = "SetReminderJobLogOut";
    public static final String NOTIFICATION = "notification";

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        PersistableBundleCompat bundle = params.getExtras();
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each read has a default, so a missing key gives a blank notification instead of failing.
        // Only the channel falls back to "notification".
        String channelId = bundle.getString(NotificationUtils.CHANNEL, NOTIFICATION);
        String appName = getContext().getString(R.string.app_name);
        String title = bundle.getString(NotificationUtils.TITLE, "");
        String description = bundle.getString(NotificationUtils.DESCRIPTION, "");
        long time = bundle.getLong(NotificationUtils.TIME, 0);
        int notificationId = bundle.getInt(NotificationUtils.ID, 0);
        String messageTxt = bundle.getString(NotificationUtils.TEXT, "");
        Context context = getContext();
        String ticker = context.getString(R.string.notification_ticker);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with no flags means all reminders share one PendingIntent that opens
        // MainActivity in a new task.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, null)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_clocker_purple)
                .setContentIntent(pendingIntent)
                .setContentText(messageTxt);

        long[] vibrator = new long[]{1000, 1000, 1000, 1000, 1000};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = channelId;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists only updates its name and description. The
            // vibration setting from the first creation stays.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, appName, importance);
            notificationChannel.setDescription(title);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            // A non-empty pattern turns vibration on, so the setting is applied after it.
            notificationChannel.setVibrationPattern(vibrator);
            notificationChannel.enableVibration(PreferenceUtils.canVibrate(context));
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Before Android O, sound, vibration and ticker come from the builder and the user's
            // preferences.
            mBuilder.setTicker(ticker)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description));

            if (PreferenceUtils.canVibrate(context))
                mBuilder.setVibrate(vibrator);

            mBuilder.setSound(Uri.parse(PreferenceUtils.getNotificationRingtone(context)));

        }

        mBuilder.setChannelId(channelId);

        Notification notification = mBuilder.build();

        // Reminders are still scheduled on weekends but are not shown. The job reports success
        // either way.
        if (mNotificationManager != null && !isWeekend() && PreferenceUtils.canNotify(context))
            mNotificationManager.notify(notificationId, notification);

        return Result.SUCCESS;
    }


    /**
     * Schedules a reminder after the delay until TIME. A TIME now or in the past, or missing (0),
     * schedules nothing.
     */
    public static void scheduleExactJob(PersistableBundleCompat bundleCompat, boolean clock_out) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        long time = bundleCompat.getLong(NotificationUtils.TIME, 0);
        // TIME 08:45 with the clock at 08:00 gives a delay of 2,700,000 ms.
        long diff = time - System.currentTimeMillis();
        if (diff > 0) {
            // The tag decides which cancelAllForTag call in NotificationUtils removes this job.
            if (clock_out) {
                new JobRequest.Builder(CLOCK_OUT_LOG)
                        .setExact(diff)
                        .setExtras(bundleCompat)
                        .build()
                        .schedule();
            } else {
                new JobRequest.Builder(TAG)
                        .setExact(diff)
                        .setExtras(bundleCompat)
                        .build()
                        .schedule();
            }
        }

    }


    private Notification makeNotification(NotificationExtras notificationExtras) {
        Context context = getContext();
        String channelId = notificationExtras.getChannelId();
        String title = notificationExtras.getTitle();
        String contentText = notificationExtras.getContentText();
        String desc = notificationExtras.getReminderDesc();
        String ticker = context.getString(R.string.notification_ticker);
        String appName = getContext().getString(R.string.app_name);

        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(ticker)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setSmallIcon(R.drawable.ic_clocker_purple)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(desc));


        if (PreferenceUtils.canVibrate(context))
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        builder.setSound(Uri.parse(PreferenceUtils.getNotificationRingtone(context)));

        return builder.build();
    }


    /**
     * Uses the device's default zone and the moment the job runs, not the location's zone.
     */
    private boolean isWeekend() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }
}
