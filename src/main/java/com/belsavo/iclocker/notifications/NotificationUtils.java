/*
 * Schedules a location's punctuality reminders and shows an indeterminate progress notification.
 * scheduleNotification cancels pending reminder jobs, reads the resumption, grace period and
 * clock-out times from an OrganizationLocation, and builds a NotificationExtras for each alert
 * through the get*Notification helpers and makeNotification. It then passes each one, with its
 * trigger Calendar, to setAlarm, which packs them into a PersistableBundleCompat for
 * SetReminderJob. showProgressNotification stands apart: it posts directly through
 * NotificationManager, creating its channel first on Android O and later.
 */
package com.belsavo.iclocker.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.SplashScreenActivity;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.receiver.NotificationReceiver;
import com.belsavo.iclocker.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class NotificationUtils {

    public static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Distinct notification IDs, so notifications posted under different ones do not replace each
     * other.
     */
    public static final int UPDATE_NOTIFICATION_ID = 1000;
    public static final int OFFLINE_AUTH_NOTIFICATION = 1001;
    public static final int SD_OFFLINE_AUTH_NOTIFICATION = 1010;
    public static final int AUTH_NOTIFICATION = 1900;
    public static final int ENROLLMENT_NOTIFICATION = 1901;
    public static final int RE_ENROLLMENT_NOTIFICATION = 1902;


    /**
     * Package-private bundle keys written by setAlarm, so other classes in this package can read
     * the reminder bundle back with the same keys.
     */
    static final String TITLE = "title";
    static final String TEXT = "text";
    static final String DESCRIPTION = "desc";
    static final String TIME = "time";
    static final String ID = "id";
    static final String CHANNEL = "channel";


    /**
     * Replaces the location's reminders with up to four exact jobs on today's date in the
     * location's time zone: early, grace period, lateness and closing time. The grace reminder is
     * set only when isValidGracePeriod passes.
     */
    public static void scheduleNotification(Context context, OrganizationLocation vlocation) {
        // cancel existing jobs first
        JobManager.instance().cancelAllForTag(SetReminderJob.TAG);
        // Both tags are cancelled before the checks below, so a location with no resumption time
        // or time zone is left with no pending reminders at all.
        JobManager.instance().cancelAllForTag(SetReminderJob.CLOCK_OUT_LOG);

        // User-chosen lead time, in minutes, for the early reminder; it is clamped to 0 below when
        // it falls outside 0 to 30.
        int reminderOffset = PreferenceUtils.getNotificationTime(context);

        if (vlocation.getResumption() <= 0 || vlocation.getResumptionTimezoneId() == null)
            return;

        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, rather than failing.
        TimeZone tz = TimeZone.getTimeZone(vlocation.getResumptionTimezoneId());

        // No zone is set on this formatter, so it uses the device's default zone. Hour and minute
        // are read as device wall-clock time and then applied to calendars in the location's zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Date originalDate;
        Calendar calendar1;

        calendar1 = Calendar.getInstance(tz);

        Timber.tag(TAG).d("scheduleNotification: timezone %s", vlocation.getResumption());
        originalDate = new Date(vlocation.getResumption());

        String formattedTimeResumption = dateFormat.format(originalDate);

        // Splitting the "HH:mm" text gives the hour and minute, e.g. "09:05" gives 9 and 5.
        String hh = formattedTimeResumption.split(":")[0];
        String mm = formattedTimeResumption.split(":")[1];

        int hour = Integer.parseInt(hh);
        int minute = Integer.parseInt(mm);

        int reminder = reminderOffset;

        // For example, an offset of 45 is out of range and becomes 0, so the early reminder fires
        // at the resumption time itself.
        if (reminderOffset < 0 || reminderOffset > 30)
            reminder = 0;

        calendar1.set(Calendar.HOUR_OF_DAY, hour);
        // Calendar is lenient by default, so a negative minute borrows from the hour: resumption
        // 09:05 with a 10-minute offset sets minute -5, which normalises to 08:55.
        calendar1.set(Calendar.MINUTE, minute - reminder);
        calendar1.set(Calendar.SECOND, 0);
        calendar1.set(Calendar.MILLISECOND, 0);

        Timber.tag(TAG).d("scheduleNotification: resumption time--> %s", dateFormat.format(calendar1.getTime()));

        setAlarm(calendar1, getEarlyNotification(context, vlocation), false);


        hh = formattedTimeResumption.split(":")[0];
        mm = formattedTimeResumption.split(":")[1];

        hour = Integer.parseInt(hh);
        minute = Integer.parseInt(mm);

        // From here, reminder holds the grace period and becomes the lateness delay.
        // reminderOffset is 1 only for a valid grace period, which puts the grace reminder one
        // minute after resumption.
        reminder = vlocation.getGracePeriodInMinutes();
        reminderOffset = isValidGracePeriod(reminder) ? 1 : 0;

        //grace period
        if (isValidGracePeriod(reminder)) {
            calendar1 = Calendar.getInstance(tz);
            calendar1.set(Calendar.HOUR_OF_DAY, hour);
            // Example: resumption 09:00 with a grace period of 6 gives a grace reminder at 09:01.
            calendar1.set(Calendar.MINUTE, minute + reminderOffset);

            Timber.tag(TAG).d("scheduleNotification: grace period time--> %s", dateFormat.format(calendar1.getTime()));

            setAlarm(calendar1, getGracePeriodNotification(context, vlocation), false);
        }


        // The lateness reminder always fires grace-period minutes after resumption: 09:00 with 6
        // gives 09:06. With a grace period of 0 or 1 it fires at 09:00 or 09:01, and no grace
        // reminder is set.
        calendar1 = Calendar.getInstance(tz);
        calendar1.set(Calendar.HOUR_OF_DAY, hour);
        calendar1.set(Calendar.MINUTE, minute + reminder);

        Timber.tag(TAG).d("scheduleNotification: lateness time--> %s", dateFormat.format(calendar1.getTime()));

        setAlarm(calendar1, getLateNotification(context, vlocation), false);


        //closing time
        String formattedTimeClose = dateFormat.format(new Date(vlocation.getClockOutTime()));
        // Closing time is read from getClockOutTime in the same way, with no offset applied.
        hh = formattedTimeClose.split(":")[0];
        mm = formattedTimeClose.split(":")[1];

        hour = Integer.parseInt(hh);
        minute = Integer.parseInt(mm);

        calendar1 = Calendar.getInstance(tz);
        calendar1.set(Calendar.HOUR_OF_DAY, hour);
        calendar1.set(Calendar.MINUTE, minute);

        Timber.tag(TAG).d("scheduleNotification: closing time--> %s", dateFormat.format(calendar1.getTime()));

        // Only this reminder passes true, marking it as the clock-out alert when
        // SetReminderJob.scheduleExactJob schedules it.
        setAlarm(calendar1, getCOBNotification(context, vlocation), true);

    }


    /**
     * Copies the extras and the trigger time into a bundle under the keys above and hands it to
     * SetReminderJob.scheduleExactJob, which does the scheduling.
     */
    private static void setAlarm(Calendar calendar, NotificationExtras extras, boolean clock_out) {

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString(TITLE, extras.getTitle());
        bundle.putString(TEXT, extras.getContentText());
        bundle.putString(DESCRIPTION, extras.getReminderDesc());
        // getTimeInMillis is an absolute epoch time, so from here on the trigger no longer depends
        // on the calendar's zone.
        bundle.putLong(TIME, calendar.getTimeInMillis());
        bundle.putInt(ID, extras.getPunctualityType());
        bundle.putString(CHANNEL, extras.getChannelId());

        SetReminderJob.scheduleExactJob(bundle, clock_out);

    }


    /**
     * Posts the extras, as Gson JSON, through a broadcast to NotificationReceiver. The punctuality
     * type is the request code, so with FLAG_UPDATE_CURRENT a later call with the same type reuses
     * the PendingIntent and overwrites its extras.
     */
    private static void setAlarm(Context context, Calendar calendar, NotificationExtras extras) {
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("notification-id", extras.getPunctualityType());
        notificationIntent.putExtra("notification", new Gson().toJson(extras));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, extras.getPunctualityType(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, calendar.getTimeInMillis(), pendingIntent);
        }
    }


    private static NotificationExtras getEarlyNotification(Context context, OrganizationLocation location) {
        // Channel IDs are per location and per alert kind: the location ID followed by "_early",
        // "_grace", "_late" or "_cob".
        String channelId = location.getLocationId() + "_early";
        String title = context.getString(R.string.notification_on_time_title);
        String contentText = context.getString(R.string.notification_on_time_text, location.getName());
        String desc = contentText;
        int type = 200;

        return makeNotification(channelId, title, contentText, desc, type);
    }

    private static NotificationExtras getGracePeriodNotification(Context context, OrganizationLocation location) {
        String channelId = location.getLocationId() + "_grace";
        String title = context.getString(R.string.notification_grace_period_title);
        // Removes the one-minute offset that places the grace reminder after resumption, so a
        // grace period of 6 shows 5 minutes. When the result is not positive, text2 is used, which
        // has no minute count.
        int gracePeriod = location.getGracePeriodInMinutes() - 1; //remove offset
        String contentText = gracePeriod > 0 ?
                context.getString(R.string.notification_grace_period_text, gracePeriod, location.getName()) :
                context.getString(R.string.notification_grace_period_text2, location.getName());

        String desc = contentText;
        int type = 200;
        return makeNotification(channelId, title, contentText, desc, type);
    }

    private static NotificationExtras getLateNotification(Context context, OrganizationLocation location) {
        String channelId = location.getLocationId() + "_late";
        String title = context.getString(R.string.notification_late_title);
        String contentText = context.getString(R.string.notification_late_text, location.getName());
        String desc = contentText;
        int type = 200;
        return makeNotification(channelId, title, contentText, desc, type);
    }


    private static NotificationExtras getCOBNotification(Context context, OrganizationLocation location) {
        String channelId = location.getLocationId() + "_cob";
        String title = context.getString(R.string.notification_cob_title);
        String contentText = context.getString(R.string.notification_cob_text);
        String desc = contentText;
        // The closing-time alert's type differs from the 200 shared by the three arrival alerts.
        int type = 203;
        return makeNotification(channelId, title, contentText, desc, type);
    }

    private static NotificationExtras makeNotification(String channelId, String title, String contentText, String desc, int type) {
        NotificationExtras extras = new NotificationExtras();
        extras.setChannelId(channelId);
        extras.setTitle(title);
        extras.setContentText(contentText);
        extras.setReminderDesc(desc);
        extras.setPunctualityType(type);
        return extras;
    }

    /**
     * Posts a high-priority notification with an indeterminate progress bar that opens
     * SplashScreenActivity when tapped. Calling it again with the same id replaces the earlier
     * notification.
     */
    public static void showProgressNotification(Context context, String title, String message, int id) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "offline_upload_channel";
        String appName = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // No channel is given here; setChannelId below sets it after the channel has been created
        // on Android O and later.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, null)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_clocker_purple)
                .setContentIntent(pendingIntent)
                .setContentText(message);

        // Channels exist only from Android O; older versions instead get priority, auto-cancel and
        // big-text style from the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = channelId;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, appName, importance);
            notificationChannel.setDescription(title);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(notificationChannel);
        } else {
            mBuilder.setPriority(Notification.PRIORITY_HIGH)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        }

        // A max of 0, a progress of 0 and indeterminate true draw a bar with no measured progress.
        mBuilder.setProgress(0, 0, true);
        mBuilder.setChannelId(channelId);

        Notification notification = mBuilder.build();

        // When getSystemService returns null, no channel is created and nothing is posted.
        if (mNotificationManager != null)
            mNotificationManager.notify(id, notification);

    }


    /**
     * True only for periods of 2 minutes or more: 1 gives 1 - 1 = 0, which fails the second test,
     * and 0 or less fails the first.
     */
    private static boolean isValidGracePeriod(int gracePeriod) {
        return gracePeriod > 0 && (gracePeriod - 1) > 0;
    }


}
