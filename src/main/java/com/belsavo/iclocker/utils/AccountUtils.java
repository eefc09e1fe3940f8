/*
 * Keeps the signed-in user's account state and other app values in the default shared preferences,
 * one key per constant, with typed setter and getter pairs. Each getter supplies a fallback when
 * its key is missing. Setters use apply, which updates the in-memory values at once and writes to
 * disk in the background. clearAccount ties these together on sign-out by unsubscribing the user's
 * messaging topics, then resetting the session keys and the in-memory user. logOut and
 * logOutSingleDevice wrap that in a confirmation dialog, delete the messaging instance ID and
 * return to the matching sign-in screen.
 */
package com.belsavo.iclocker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.SignInActivity;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.singledevice.activity.SDSignInActivity;

import java.io.IOException;

import timber.log.Timber;

public class AccountUtils {

    /**
     * Keys are stored under these exact strings, so renaming one leaves values saved under the old
     * name unreachable.
     */
    public static final String USER_SIGNED_IN = "user_signed_in";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_ORGANIZATION = "user_org";
    public static final String USER_PROFILE_IMAGE = "enroll_instruction_activity";
    public static final String LATEST_VERSION = "LATEST_VERSION";
    public static final String SMILE_JOB_ID = "smile_job_id";
    public static final String SMILE_USER_ID = "smile_user_id";
    public static final String FCM_DEVICE_TOKEN = "device_token";
    /**
     * Fallback that getUserId returns while no ID is stored, including after clearAccount, because
     * storing a null string removes the key.
     */
    public static final String DEFAULT_USER_ID = "user-id";
    public static final String LAST_USER_IN = "last_user_in";
    public static final String USER_IMAGE = "user_image";
    public static final String USER_ENROLLED = "user_enroll";
    public static final String DONE_ONBOARDING = "DONE_ONBOARDING";
    public static final String USER_FIRST_TIME = "user_first_time";
    public static final String USER_KEEP_SIGNED_IN = "keep_signed_in";
    public static final String HAS_COMPANY = "HAS_COMPANY";
    public static final String USER_KEEP_ADMIN_SIGNED_IN = "USER_KEEP_ADMIN_SIGNED_IN";
    public static final String LICENSE_ACCEPTED = "license_accepted";


    /**
     * Passing null removes the key, so getUserId then returns DEFAULT_USER_ID.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_ID, userId).apply();
    }

    /**
     * Same lookup as getUserId(Context), with the context taken from MainApplication for callers
     * that have none.
     */
    public static String getUserId(){
        return getUserId(MainApplication.getContext());
    }

    /**
     * Returns the fallback string rather than null when unset, so a null check cannot tell whether
     * a user is signed in.
     */
    public static String getUserId(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        return pref.getString(USER_ID, DEFAULT_USER_ID);
    }

    public static void setSmileJobId(Context context, String jobId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SMILE_JOB_ID, jobId).apply();
    }

    public static String getSmileJobId(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Empty string when unset, or after clearAccount has stored null.
        return pref.getString(SMILE_JOB_ID, "");
    }

    public static void setSmileUserId(Context context, String userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(SMILE_USER_ID, userId).apply();
    }

    public static String getSmileUserId(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        return pref.getString(SMILE_USER_ID, "");
    }

    public static void setProfileImage(Context context, String profileImage) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_PROFILE_IMAGE, profileImage).apply();
    }

    public static String getProfileImage(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        // Falls back to a placeholder text, not to an empty string as the image and Smile getters
        // do.
        return pref.getString(USER_PROFILE_IMAGE, "user-profile-image");
    }

    public static void setUserName(Context context, String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_NAME, name).apply();
    }

    public static String getUserName(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getString(USER_NAME, "User Name");
    }

    public static void setUserEmail(Context context, String mUserEmail) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_EMAIL, mUserEmail).apply();
    }

    public static String getUserEmail(){
        return getUserEmail(MainApplication.getContext());
    }

    public static String getUserEmail(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // After clearAccount stores null the key is gone, so this returns the placeholder default.
        return pref.getString(USER_EMAIL, "user@email.com");
    }

    public static void setUserOrganization(Context context, String organization) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_ORGANIZATION, organization).apply();
    }

    public static String getUserOrganization(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getString(USER_ORGANIZATION, "User OrganizationResponse");
    }

    public static void setUserSignedIn(Context context, boolean signedIn) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_SIGNED_IN, signedIn).apply();
    }

    /**
     * False until setUserSignedIn(true) is called; clearAccount sets it back to false after its
     * other resets.
     */
    public static boolean hasSignedIn(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(USER_SIGNED_IN, false);
    }

    /**
     * Writes the same fixed value on every call; until it has run, getLatestVersion returns a
     * different fixed fallback.
     */
    public static void setLatestVersion(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(LATEST_VERSION, 190).apply();
    }

    public static int getLatestVersion(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getInt(LATEST_VERSION, 100);
    }

    public static void setUserEnrollment(Context context, boolean isEnrolled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_ENROLLED, isEnrolled).apply();
    }

    public static boolean hasEnrolled(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(USER_ENROLLED, false);
    }

    public static void setDoneOnBoarding(Context context, boolean doneOnBoarding) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(DONE_ONBOARDING, doneOnBoarding).apply();
    }

    public static boolean hasOnBoarded(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(DONE_ONBOARDING, false);
    }

    public static void setLastUserIn(Context context, String userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(LAST_USER_IN, userId).apply();
    }

    public static String getLastUserIn(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getString(LAST_USER_IN, "");
    }

    public static void setUserImage(Context context, String imageUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_IMAGE, imageUrl).apply();
    }

    public static String getUserImage(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getString(USER_IMAGE, "");
    }

    /**
     * The user ID is read before anything is reset, because both the per-user topic and the
     * location lookup need it.
     */
    public static void clearAccount(Activity activity) {
        OrganizationLocationViewModel model = new OrganizationLocationViewModel(activity.getApplication());
        //unsubscribe all location topics
        String userId  = AccountUtils.getUserId(activity);
        FirebaseUtils.unsubscribeFromTopic(userId);

        // Every reset below runs only inside this callback, after the location IDs have been
        // fetched; a null list skips unsubscribing but the resets still happen.
        model.fetchLocationIds(userId, ids -> {
            if (ids != null) {
                for (String id : ids) {
                    FirebaseUtils.unsubscribeFromTopic(id);
                }
            }

            // Read before the resets and written back after them, so the first-time flag keeps its
            // value through sign-out.
            boolean userFirstTime = isUserFirstTime(activity);
            // Null string values remove their keys, so the matching getters return their fallbacks
            // afterwards.
            setSmileUserId(activity, null);
            setSmileJobId(activity, null);
            setUserId(activity, null);
            setKeepSignedIn(activity, false);
            setLicenseAccepted(activity, false);
            setUserEnrollment(activity, false);
            setUserEmail(activity, null);
            setProfileImage(activity, null);
            setUserFirstTime(activity, userFirstTime);
            setKeepAdminSignedIn(activity, false);

            setUserSignedIn(activity, false);

            // Clears the user objects the application holds in memory as well as the stored keys.
            MainApplication.getInstance().setBioUser(null);
            MainApplication.getInstance().setUser(null);
        });
    }

    public static void setUserFirstTime(Context context, boolean firstTime) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_FIRST_TIME, firstTime).apply();
    }

    public static boolean isUserFirstTime(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install counts as a first-time user.
        return pref.getBoolean(USER_FIRST_TIME, true);
    }

    public static void setKeepSignedIn(Context context, boolean signedIn) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_KEEP_SIGNED_IN, signedIn).apply();
    }

    public static boolean isKeepSignedIn(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(USER_KEEP_SIGNED_IN, false);
    }

    /**
     * Stored per user: for user ID 42 the key becomes HAS_COMPANY_42. Called before any user ID is
     * saved, it lands under the fallback ID's key instead.
     */
    public static void setUserHasCompany(Context context, boolean hasCompany) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String userId = AccountUtils.getUserId(context);
        editor.putBoolean(HAS_COMPANY+"_"+userId, hasCompany).apply();
    }

    /**
     * Reads the key for whichever user ID is current, so each user sees their own value, or false
     * if it was never set.
     */
    public static boolean userHasCompany(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String userId = AccountUtils.getUserId(context);
        return pref.getBoolean(HAS_COMPANY+"_"+userId, false);
    }

    public static void setKeepAdminSignedIn(Context context, boolean signedIn) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(USER_KEEP_ADMIN_SIGNED_IN, signedIn).apply();
    }

    public static boolean isKeepAdminSignedIn(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(USER_KEEP_ADMIN_SIGNED_IN, false);
    }

    public static void setLicenseAccepted(Context context, boolean signedIn) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(LICENSE_ACCEPTED, signedIn).apply();
    }

    public static boolean isLicenseAccepted(Context context) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getBoolean(LICENSE_ACCEPTED, false);
    }

    /**
     * Caller-chosen keys share the same preferences file as the account constants, so a key with
     * the same name overwrites account state.
     */
    public static void setClockLogInfo(Context context, String key, String value) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value).apply();
    }

    public static String getClockLogInfo(Context context, String key) {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        return pref.getString(key, "");
    }

    public static void saveInfo(Context context, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(key, value).apply();
    }

    public static String getSavedInfo(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(key, "");
    }

    /**
     * Doubles are stored as text, so 2.5 becomes the string 2.5, which getSavedValue parses back.
     */
    public static void saveInfo(Context context, String key, double value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString(key, String.valueOf(value)).apply();
    }

    /**
     * A missing key gives 0.0. Stored text that is not a number throws NumberFormatException, and
     * a key saved with another type makes getString throw ClassCastException.
     */
    public static double getSavedValue(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return Double.parseDouble(pref.getString(key, "0"));
    }

    public static void saveInfo(Context context, String key, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putBoolean(key, value).apply();
    }

    public static boolean getSavedBoolean(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, false);
    }

    public static void saveInfo(Context context, String key, long value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putLong(key, value).apply();
    }

    public static long getSavedLong(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives 1, not 0.
        return pref.getLong(key, 1);
    }

    /**
     * On Yes, leaves single-device mode, starts deleting the messaging instance ID, clears the
     * account and opens the single-device sign-in screen, then finishes this activity. The dialog
     * cannot be dismissed without a choice.
     */
    public static void logOutSingleDevice(Activity activity) {
        String title = activity.getString(R.string.log_out_title);
        String message = activity.getString(R.string.log_out);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("No", ((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }))
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    MainApplication.setSingleDeviceMode(false);
                    disconnectFromFirebase();
                    clearAccount(activity);
                    Toast.makeText(activity, R.string.logged_out, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, SDSignInActivity.class);
                    // CLEAR_TOP closes any activities above an existing sign-in screen in the
                    // task, and finish then removes this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setCancelable(false).create().show();
    }

    /**
     * deleteInstanceId is a blocking network call, so it runs on an AsyncTask background thread.
     * An IOException is only printed, and the completion log is written either way.
     */
    private static void disconnectFromFirebase() {
        new AsyncTask<Void,Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Timber.d("User has been disconnected from all notifications");
            }
        }.execute();
    }

    /**
     * Same flow as logOutSingleDevice except that single-device mode is left unchanged. The
     * account is cleared before the instance ID is deleted, and the regular sign-in screen opens.
     */
    public static void logOut(Activity activity) {
        String title = activity.getString(R.string.log_out_title);
        String message = activity.getString(R.string.log_out);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("No", ((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                }))
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    clearAccount(activity);
                    disconnectFromFirebase();
                    Toast.makeText(activity, R.string.logged_out, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, SignInActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                })
                .setCancelable(false).create().show();
    }
}
