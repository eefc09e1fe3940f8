/*
 * Static helpers for the app's screens and background work, plus the shared string keys, actions
 * and formats they use. The helpers show dialogs, notifications and styled buttons, and check
 * network, foreground state, mock locations and automatic time settings. They also convert images
 * to and from Base64, split URL queries, turn SIDException codes into retry decisions and
 * messages, and validate form input. No method keeps state between calls; the only shared objects
 * are the static SimpleDateFormat instances. Each int-resource overload looks up its strings and
 * then hands off to the String overload, so both overloads always show the same dialog.
 */
package com.belsavo.iclocker.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.JoinCompanyActivity;
import com.belsavo.iclocker.activity.SplashScreenActivity;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.fragment.GenericDialog;
import com.melvadex.libsmileid.exception.SIDException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class Utilities {

    /**
     * Milliseconds in one minute: 1000 * 60 = 60000, computed in int and widened to long. For
     * example, 5 * MILLIS_MULTIPLIER gives 300000 ms.
     */
    public static final long MILLIS_MULTIPLIER =  1000 * 60;
    public static final String STATUS = "status";
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String ACTIVE = "active";
    public static final String USER_ID = "userId";
    public static final String EXTRA_MESSAGE = "clockOutMessage";
    public static final String USER_TAG = "USER_TAG_";
    public static final String OFFLINE_AUTH_JOB = "OFFLINE_AUTH_JOB";
    public static final String TAG = "Utilities";
    public static final String SIGNED_IN_GOOGLE = "SIGNED_IN_GOOGLE";
    public static final String ACTION_TYPE = "actionType";
    public static final String CLOCK_TYPE = "clockInType";
    public static final String PUNCTUALITY_TYPE = "punctualityType";
    public static final String DEVICE_TYPE_NAME = "deviceType";
    public static final String LATE = "late";
    public static final String MEDIUM = "medium";
    public static final String DEVICE_TYPE = "DROID";
    public static final String TOKEN = "token";
    /**
     * Charset form of UTF-8. getCountriesJsonFromFile uses the String name UTF8_ENCODING instead.
     */
    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    public static final String DEFAULT_TIMEOUT = "DEFAULT_TIMEOUT";
    public static final String IMAGE_DOWNLOAD_BROADCAST_RECEIVER = "com.belsavo.iclocker.broadcast.IMAGE_LOADED";

    public static final String SOCIAL_AUTH_ACTION = "com.belsavo.iclocker.social_auth";
    public static final String SIGNED_IN_LINKEDIN = "SIGNED_IN_LINKEDIN";

    public static final String LICENSE_URL = "https://timeclock.example/as/terms.html";

    public static final String TIMESTAMP = "timestamp";
    public static final String HTTPS = "https://";

    public static final String WITH_IMAGE = "withImage";
    public static final String NIGERIA_PHONE_CODE = "234";
    public static final String NIGERIA_PHONE_CODE_STRING = "+234";
    public static final String CUSTOMER_TYPE = "I";

    public static final String FROM_SIGN_UP = "from_sign_up";

    /**
     * All of these formats use the device's default locale, so month and day names follow the
     * user's language.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_REPORT = new SimpleDateFormat("EEE, MMMM d, yyyy hh:mm a", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_NO_DAY = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_MONTH = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * The pattern letters hh give the 12-hour clock hour.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MMMM d, yyyy hh:mm", Locale.getDefault());
    /**
     * Uses 24-hour HH with colon separators; timeHasPassed relies on splitting this output on ':'
     * into hour, minute and second.
     */
    public static final SimpleDateFormat TIME_ONLY_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static final String STATE = "STATE";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SPECIFIC_ADDRESS = "SPECIFIC_ADDRESS";
    public static final String COUNTRY = "COUNTRY";
    public static final String USER = "USER";
    public static final String USER_ID_OR_EMAIL = "userIdOrEmail";
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String PAGE_SIZE = "pageSize";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String LATLNG = "LATLNG";
    public static final String ORGANIZATION_ID = "orgId";
    public static final String ORGANIZATION_CODE = "orgCode";
    public static final String LOC_ID = "locId";
    public static final String RESULT = "RESULT";
    public static final String LOCATION_CONFIRMATION = "LOCATION_CONFIRMATION";
    public static final String RIGHT_LOCATION = "RIGHT_LOCATION";
    public static final String FROM_JOIN_INSTITUTION = "FROM_JOIN_INSTITUTION";

    public static final String LOCATION_ID = "LOCATION_ID";
    public static final String LOCATION_NAME = "LOCATION_NAME";
    public static final String NOTIFIER_ACTION = "com.belsavo.iclocker.NOTIFY";
    public static final String NOTIFICATION_ITEM = "NOTIFICATION_ITEM";

    public static final String HISTORY_ITEM = "history_item";
    public static final String PAGE_NO = "pageNo";
    public static final String AUTH_IMAGE = "auth_image";
    public static final String MATCH = "match";
    public static final String BIO_USER = "bio_user";
    public static final String USER_EMAIL = "userEmail";
    public static final String CLOCK_IN_REQUEST = "CLOCK_IN_REQ";
    public static final String EMAIL = "email";
    public static final String LOADED_ACTION = "com.belsavo.iclocker.attendee_list.loaded";

    public static final String PASSWORD = "pw";
    public static final String PARAM = "param";


    public static final String OLD_PASSWORD = "oldPw";
    public static final String NEW_PASSWORD = "newPw";
    public static final int NOTIFICATION_ID = 1000;
    public static final int TIMEOUT_ID = 1001;

    public static final String RE_ENROLL = "re_enroll";
    public static final String SELFIE_IMAGE = "SELFIE_IMAGE";

    public static final String PROFILE = "PROFILE";

    public static final int AUTH_JOB_TYPE = 2;
    public static final int ENROLL_JOB_TYPE = 4;

    public static final String BELSAVO_AUTH_SUCCESS = "com.belsavo.iclocker.clock-in.success";
    public static final String BELSAVO_AUTH_ERROR = "com.belsavo.iclocker.clock-in.error";
    public static final String PUSH_LOCATION_CONFIRMATION = "com.belsavo.iclocker.location.confirmation";
    public static final int HISTORY_THRESHOLD = 10;
    public static final int RE_ENROLLMENT_THRESHOLD = 70;

    public static final String JOB_REQUEST_TYPE = "JOB_REQUEST_TYPE";
    public static final int JOB_BEFORE_COB_ID = 100;
    public static final int NORMAL_JOB_ID = 101;

    /**
     * Used by sendBroadcast below as the intent action; STATUS and NOTIFICATION_COUNT are the
     * extra keys it carries.
     */
    public static final String FETCH_NOTIFICATION = "com.belsavo.iclocker.notification.fetch";
    public static final String NOTIFICATION_COUNT = "notification_count";

    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final String NOTIFICATION_VIEW = "NOTIFICATION_VIEW";
    public static final String SINGLE_DEVICE = "SINGLE_DEVICE";

    public static final String SMILE_ID_UPLOAD_ACTION = "com.belsavo.iclocker.smile.upload";
    public static final String SMILE_ID_UPLOAD_ON_AUTH = "com.belsavo.iclocker.smile.upload.auth";
    public static final String SMILE_ID_UPLOAD_ON_ENROLL = "com.belsavo.iclocker.smile.upload.enroll";
    public static final String SMILE_ID_UPLOAD_ON_RE_ENROLL =
            "com.belsavo.iclocker.smile.upload.re_enroll";
    public static final String SMILE_ID_UPLOAD_ON_ERROR = "com.belsavo.iclocker.smile.upload.error";
    public static final String SMILE_ID_UPLOAD_ON_UPDATE = "com.belsavo.iclocker.smile.upload.update";
    public static final String SMILE_ID_UPLOAD_ON_TIMEOUT =
            "com.belsavo.iclocker.smile.upload.timeout";
    public static final String SMILE_ID_UPLOAD_ON_UPDATE_PROGRESS =
            "com.belsavo.iclocker.smile.upload.update.progress";
    public static final String SMILE_ID_UPLOAD_EXTRA_MESSAGE_1 =
            "com.belsavo.iclocker.smile.upload.message.one";
    public static final String SMILE_ID_UPLOAD_EXTRA_MESSAGE_2 =
            "com.belsavo.iclocker.smile.upload.message.two";

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * Display a simple dialog to the user
     */
    public static void showAlertDialog(@NonNull final Context context, @StringRes int title, @StringRes int message) {
        // Resolves both resource ids to text first so the String overload below builds the dialog.
        String messageS = context.getString(message);
        String titleS = context.getString(title);

        showAlertDialog(context, titleS, messageS);
    }

    /**
     * Display a simple dialog to the user
     */
    public static void showAlertDialog(Context context, String title, String message){
        // The OK button dismisses the dialog, and setCancelable(true) also lets back or an outside
        // tap close it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (di, i) -> {
                    di.dismiss();
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * The positive button starts JoinCompanyActivity from the given context; the negative button
     * only dismisses.
     */
    public static void showJoinInstitutionDialog(Context context){
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_default_locations)
                .setMessage(R.string.no_locations_yet)
                .setPositiveButton(R.string.join_institution, (dialog, which) -> {
                    context.startActivity(new Intent(context, JoinCompanyActivity.class));
                })
                .setNegativeButton(R.string.later, (di, i) -> di.dismiss())
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Checks every network from getAllNetworkInfo and matches type names "WIFI" and "MOBILE"
     * ignoring case. A connected network of any other type does not count. Returns true if at
     * least one network of either type is connected.
     */
    public static boolean haveNetworkConnection(@NonNull Context context) {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) haveConnectedWifi = true;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) haveConnectedMobile = true;
            }
        }

        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Returns true only when a running process whose name equals this package is at
     * IMPORTANCE_FOREGROUND. A missing ActivityManager or a null process list gives false.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager == null ? null : activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver.
     */
    public static String getDeviceId(@NonNull Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Shows only an informational dialog whose "Alright" button dismisses it; no settings screen
     * is launched here.
     */
    public static void openInternetSettings(Context context){
        new AlertDialog.Builder(context)
                .setTitle(R.string.internet_connection)
                .setMessage(R.string.internet_connection_message)
                .setPositiveButton("Alright", (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Compresses to PNG, which is lossless, so the quality value 100 has no effect on the bytes.
     */
    public static byte[] getImageByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
     */
    public static Bitmap getImageBitmap(byte[] byteArray) {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * NO_WRAP means the text has no line breaks; convertBytesToString uses the same flag, so the
     * two round-trip.
     */
    public static byte[] convertStringToByte(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static String convertBytesToString(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * Chains Base64 decoding with bitmap decoding; text from
     * convertBytesToString(getImageByteArray(b)) gives back an equal image.
     */
    public static Bitmap convertStringToBitmap(String imageString) {
        return getImageBitmap(convertStringToByte(imageString));
    }

    /**
     * Returns a list of String:list(String) pairs.
     *
     * @param url the URL to parse
     *
     * @throws UnsupportedEncodingException If the URL could not be decoded into UTF-8
     */
    public static Map<String, List<String>> splitQueryToList(URL url)
            throws UnsupportedEncodingException {
        // The URL must have a query part. LinkedHashMap keeps keys in first-seen order, and
        // repeated keys collect their values in one list. For example, "a=1&a=2&b&c=" gives
        // a:[1,2], b:[null], c:[null].
        final Map<String, List<String>> queryPairs = new LinkedHashMap<>();
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // A key is decoded only when '=' appears after position 0. A pair with no '=', or one
            // that starts with '=', is used raw as the key. So "=x" becomes key "=x" with a null
            // value.
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!queryPairs.containsKey(key)) {
                queryPairs.put(key, new LinkedList<>());
            }
            // A value exists only when something follows the '='; an empty value is stored as
            // null, not as "".
            final String value =
                    idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1),
                            "UTF-8") : null;
            queryPairs.get(key).add(value);
        }
        return queryPairs;
    }

    /**
     * Every pair must contain '=' and the URL must have a query. A repeated key keeps its last
     * value, so "a=1&a=2" gives a=2. An empty value decodes to "".
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, String> query_pairs = new LinkedHashMap<>();
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                    URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return query_pairs;
    }

    /**
     * A null location counts as not mocked; otherwise it defers to the platform's mock-provider
     * flag.
     */
    public static boolean isMockLocation(Location location) {
        if(location != null){
            return location.isFromMockProvider();
        }

        return false;
    }

    /**
     * Both automatic time and automatic time zone must be on. A setting that cannot be read
     * defaults to 0, which counts as off.
     */
    public static boolean isTimeSettingsAutomatic(Context context){
        boolean autoTime = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME, 0) == 1;
        boolean autoTimeZone = Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AUTO_TIME_ZONE, 0) == 1;

        return autoTime && autoTimeZone;
    }

    public static void showTimeSettingsDialog(final Context context, ActionType actionType){
        // Uses the clock-in wording by default. The clock-out wording is chosen only for a
        // non-null action that is not a clock-in, so null gets the clock-in text.
        int messageId = R.string.date_time_settings_message;
        if(actionType != null && !actionType.isClockIn()){
            messageId = R.string.date_time_settings_message_out;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.date_time_settings_title)
                .setMessage(messageId)
                .setIcon(R.drawable.ic_process_error)
                .setPositiveButton(R.string.enable, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                    // Opens the system date settings only if some activity can handle the intent;
                    // otherwise it shows a toast instead of risking ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }else{
                        Toast.makeText(context, R.string.cannot_complete_action, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Returns true for exactly these six error codes. Five of them have their own message in
     * getSIDErrorMessage; code 1 has no case there, so it shows unknown_error.
     */
    public static boolean satisfiesRetry(SIDException sidException){
        int errorCode = sidException.getErrorCode();
        return (errorCode == 17 || errorCode == 210 || errorCode == 218 || errorCode == 24
                || errorCode == 1 || errorCode == 13);
    }

    /**
     * Maps the exception's error code to a string resource id. Any code not listed, including 1,
     * falls through to R.string.unknown_error.
     */
    public static int getSIDErrorMessage(SIDException sidException){
        int errorCode = sidException.getErrorCode();
        int res;

        switch (errorCode) {
            case -1:
                res = R.string.image_unusable;
                break;
            case 12:
                res = R.string.failed_to_submit_link;
                break;
            case 13:
                res = R.string.unable_to_create_zip;
                break;
            case 15:
                res = R.string.auth_failed;
                break;
            case 17:
                res = R.string.request_failed_try_again;
                break;
            case 19:
                res = R.string.failed_job_status;
                break;
            case 22:
                res = R.string.enroll_failed;
                break;
            case 24:
                res = R.string.unable_to_submit_bad_request;
                break;
            case 26:
                res = R.string.enroll_not_found;
                break;
            case 28:
                res = R.string.tag_not_found;
                break;
            case 210:
                res = R.string.unable_to_submit;
                break;
            case 218:
                res = R.string.failed_job_status_auth;
                break;
            default:
                res = R.string.unknown_error;
                break;
        }

        return res;
    }

    /**
     * Picks the status text from four inclusive progress bands: 0–25, 26–50, 51–75 and 76–100. For
     * example, 60 shows the validating text. Values outside 0–100 leave the text unchanged. The
     * view must contain a TextView with id R.id.status.
     */
    public static void showLoaderProgress(View view, int number){
        TextView statusTextView = view.findViewById(R.id.status);
        if (isBetween(number, 0, 25)) {
            statusTextView.setText(R.string.text_submitting);
        } else if (isBetween(number, 26, 50)) {
            statusTextView.setText(R.string.text_upload_in_progress);
        } else if (isBetween(number, 51, 75)) {
            statusTextView.setText(R.string.text_validating);
        } else if (isBetween(number, 76, 100)) {
            statusTextView.setText(R.string.text_just_a_second);
        }
    }

    /**
     * Compares only the hour and minute of the timestamp against the current moment, after placing
     * them on today's date; the timestamp's own date is ignored. For example, at 14:30 a timestamp
     * at 09:15 on any day gives true, and one at 16:00 gives false.
     */
    public static boolean timeHasPassed(long timestamp1){
        String time1 = TIME_ONLY_FORMAT.format(new Date());

        String[] parts1 = time1.split(":");
        String hr_ = parts1[0];
        String min_ = parts1[1];

        int hr = Integer.parseInt(hr_);
        int min = Integer.parseInt(min_);
        Calendar dateToCompare = Calendar.getInstance();
        Date time1Date = dateToCompare.getTime();

        String time2 = TIME_ONLY_FORMAT.format(new Date(timestamp1));

        String[] parts2 = time2.split(":");
        int hr2 = Integer.parseInt(parts2[0]);
        int min2 = Integer.parseInt(parts2[1]);

        // Created after the current-time Calendar, so it keeps later seconds and milliseconds. A
        // timestamp in the current minute is therefore never before now, and the method returns
        // false.
        Calendar datePassed = Calendar.getInstance();
        datePassed.set(Calendar.HOUR_OF_DAY, hr2);
        datePassed.set(Calendar.MINUTE,min2);
        Date time2Date = datePassed.getTime();

        return time2Date.before(time1Date);
    }

    /**
     * Both ends are inclusive, so 25 falls in the first band of showLoaderProgress and 26 in the
     * second.
     */
    private static boolean isBetween(int val, int p1, int p2){
        return val >= p1 && val <= p2;
    }

    /**
     * Reads the raw countries resource as UTF-8 text in 1024-character chunks into a string. An
     * IOException is swallowed, so the result may be partial or empty instead of an exception.
     */
    public static String getCountriesJsonFromFile(Activity context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.countries);

        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, UTF8_ENCODING));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            //do nothing
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                //do nothing
            }
        }
        return writer.toString();
    }

    /**
     * @param context Context of activity
     * @param title title of notification
     * @param message message of notification
     */
    public static void showNotificationSD(Context context, String title, String message) {
        // Builds a notification that opens SplashScreenActivity in a fresh task. It always posts
        // under id 600, so each call replaces the previous notification from this method.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String channelName = context.getString(R.string.app_name) ;

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags. showNotification builds a matching intent, so both methods
        // share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);

        // Passes no channel here; the channel id is set after the version branch so it applies on
        // every API level.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, null)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_clocker_purple)
                .setContentIntent(pendingIntent)
                .setContentText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // On Android O and later, the channel carries importance, lights and vibration, and
            // vibration follows the user's preference. Creating it again on each call keeps it
            // present before notify.
            NotificationChannel mChannel = new NotificationChannel("offline_upload_channel", channelName, importance);
            mChannel.setDescription(title);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(PreferenceUtils.canVibrate(context));
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        else {

            // Below Android O, priority, sound, auto-cancel and expanded text go on the
            // notification itself, because channels do not exist there.
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message));

            // The sound comes from the ringtone URI string stored in PreferenceUtils.
            mBuilder.setSound(Uri.parse(PreferenceUtils.getNotificationRingtone(context)));
        }

        // The same channel id as the one created above. On Android O and later, a notification
        // without a valid channel is not shown.
        mBuilder.setChannelId("offline_upload_channel");

        Notification notification = mBuilder.build();
        if (mNotificationManager != null) {
            mNotificationManager.notify(600, notification);
        }


    }

    /**
     * @param context Context of activity
     * @param title title of notification
     * @param message message of notification
     */
    public static void showNotification(Context context, String title, String message, int requestCode) {
        // Same construction as showNotificationSD, but the caller picks the notification id. Calls
        // with different requestCode values show separate notifications, and a repeated code
        // replaces the earlier one.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        String channelName = context.getString(R.string.app_name) ;

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent,0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, null)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_clocker_purple)
                .setContentIntent(pendingIntent)
                .setContentText(message);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel =
                    new NotificationChannel("offline_upload_channel", channelName, importance);
            mChannel.setDescription(title);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(PreferenceUtils.canVibrate(context));
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        else {

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message));

            mBuilder.setSound(Uri.parse(PreferenceUtils.getNotificationRingtone(context)));
        }

        mBuilder.setChannelId("offline_upload_channel");

        Notification notification = mBuilder.build();
        if (mNotificationManager != null) {
            mNotificationManager.notify(requestCode, notification);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. In every other case it returns false,
     * and it also shows the platform's fix-it dialog when the error is user-resolvable. That
     * dialog reports back to the activity with request code 2404.
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Ceiling division by |b|. For example, 25 and 10 give x = 2 with remainder 5 > 0, so the
     * result is 3; 20 and 10 give exactly 2. A negative a is not rounded up: -25 and 10 give -2. A
     * b of 0 throws.
     */
    public static int loopCount(int a, int b) {
        if (b == 0) throw new IllegalArgumentException("Argument 'denominator' is 0");
        if (b < 0) b = -b;
        int x = a / b;
        if ((a - (b * x)) > 0) x++;
        return x;
    }

    /**
     * Accepts only 5 to 15 digits with nothing else, so "+234…" or spaces fail. matches() requires
     * the whole string to fit.
     */
    public static boolean isValidPhone(String phone) {
        String expression = "[0-9]{5,15}";
        CharSequence inputStr = phone;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return !Utilities.isEmpty(phone) && matcher.matches();
    }

    public static boolean isValidEmail(String email) {
        String expression = "^([_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*"
                + "@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{1,6}))?$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return !Utilities.isEmpty(email) && matcher.matches();
    }

    public static boolean isValidLastName(String name) {
        // Requires exactly one space between two runs of letters or hyphens, and either run may be
        // empty. "Mary Jane" and "Smith-Doe Jr" pass, "Mary" fails for lacking a space, and a lone
        // " " passes.
        String expression = "[A-Za-z\\-]* [A-Za-z\\-]*";
        CharSequence inputStr = name;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return !Utilities.isEmpty(name) && matcher.matches();
    }

    public static boolean isValidPassword(String password) {
        // Accepts 6 to 20 characters drawn from letters, digits, space, '@', '*' and '#'. "abc12"
        // fails on length, and "abc123!" fails on '!'.
        String expression = "^([a-zA-Z0-9 @*#]{6,20})";
        CharSequence inputStr = password;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return !Utilities.isEmpty(password) && matcher.matches();
    }

    public static boolean isValidFirstName(String name) {
        // Same rule as isValidLastName: one space splitting two letter-or-hyphen runs.
        String expression = "[A-Za-z\\-]* [A-Za-z\\-]*";
        CharSequence inputStr = name;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return !Utilities.isEmpty(name) && matcher.matches();
    }

    public static String getRandomUUIDString() {
        return UUID.randomUUID().toString();
    }

    /**
     * @param str String to be validated
     * @return String is null or empty
     */
    public static boolean isEmpty(CharSequence str) {
        // Only null or zero length counts as empty; "   " is not empty here.
        return (str == null || str.length() == 0);
    }

    /**
     * Styles only the first TextView child of the sign-in button and then stops. It loads the
     * Ubuntu bold font from assets on each call and sets the sign-in or sign-up text from the
     * flag.
     */
    public static void setUpGoogleBtn(Context context, SignInButton btn, boolean signInGoogle){
        int size = btn.getChildCount();
        for(int i =0; i < size;i++){
            View v = btn.getChildAt(i);
            if(v instanceof TextView){
                TextView tv = (TextView) v;
                tv.setTextSize(14);
                tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/ubuntu-bold.ttf"));

                if(signInGoogle){
                    tv.setText(R.string.sign_in_google);
                }else{
                    tv.setText(R.string.sign_up_google);
                }

                tv.setTextColor(Color.parseColor("#707070"));
                tv.setSingleLine(true);
                tv.setPadding(15, 15, 15, 15);
                break;
            }
        }
    }

    public static void displayAlert(final AppCompatActivity activity, @StringRes int message,
            @StringRes int description, String type) {
        // Resolves both resource ids and delegates with fromSubscription false.
        String des = activity.getString(description);
        displayAlert(activity, activity.getString(message), des, type, false);
    }

    public static void displayAlert(final AppCompatActivity activity, String message,
            String description, String type, boolean fromSubscription) {
        try {
            // Passes the texts and dialog type to GenericDialog through its argument bundle; the
            // bundle's FROM_SUBSCRIPTION entry is always true.
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            bundle.putString("description", description);
            bundle.putString("dialog_type", type);
            bundle.putBoolean("FROM_SUBSCRIPTION", true);
            GenericDialog genericDialog = new GenericDialog();

            FragmentManager fm = activity.getSupportFragmentManager();
            // Non-cancelable, so the user must use the dialog's own controls. It is shown under
            // the fragment tag "message_alert".
            genericDialog.setCancelable(false);
            genericDialog.setArguments(bundle);
            genericDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            genericDialog.setOnDismiss(() -> {
            });
            genericDialog.show(fm, "message_alert");
        }catch (Exception e){
            Timber.tag(TAG).d(e);
        }

    }

    public static void sendBroadcast(boolean status, AppCompatActivity activity,
            int notificationCount) {
        // Sends nothing when status is false, so any broadcast received always carries status true
        // along with the notification count.
        if(status) {
            Intent intent = new Intent(Utilities.FETCH_NOTIFICATION);
            intent.putExtra(Utilities.STATUS, status);
            intent.putExtra(Utilities.NOTIFICATION_COUNT, notificationCount);

            activity.sendBroadcast(intent);
        }
    }
}
