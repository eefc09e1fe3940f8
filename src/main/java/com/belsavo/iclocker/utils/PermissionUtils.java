/*
 * Runtime-permission and location-settings helpers for activities. They check grants and show
 * alert dialogs that re-request permissions, open the location-source settings, or open this app's
 * details page. haveSmileDetectorPermissionsBeenGranted chooses among these using
 * shouldShowRequestPermissionRationale and a static flag on AttendeeListActivity. Permission
 * results arrive later in the activity's onRequestPermissionsResult, tagged with the request code
 * that was passed.
 */
package com.belsavo.iclocker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;

public class PermissionUtils {

    /**
     * Request codes tell permission callbacks apart, so they must stay distinct from each other.
     */
    public static final int SMILE_DETECTOR_PERMISSION_REQUEST_CODE = 100;
    public static final int LOCATION_REQUEST_CODE = 101;
    /**
     * All three are needed for the smile detector. A single missing grant counts as not granted.
     */
    public static final String[] SMILE_DETECTOR_PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Both fine and coarse location have to be granted for checkHasLocationPermission to return
     * true.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * A null activity makes this do nothing. OK re-requests exactly the permissions passed, under
     * requestCode. Dismiss only closes the dialog, so no request is made and no permission
     * callback follows.
     */
    public static void showPermissionRationale(final Activity activity, final int requestCode, final String rationale, final String... permissions) {

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.text_title_permission_request);
        builder.setMessage(rationale);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, permissions, requestCode));
        builder.setNegativeButton(R.string.dismiss, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Sends the user to the system location-source settings. The app gets no result back from
     * this, so GPS state has to be checked again afterwards.
     */
    public static void showEnableGPSDialog(final Activity activity){
        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.enable_gps_dialog_title);
        builder.setMessage(R.string.enable_gps_dialog_content);
        builder.setPositiveButton(R.string.enable, (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(intent);
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.dismiss, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Used once the system permission dialog will no longer appear. The only way left to grant is
     * the app's details page in system settings.
     */
    public static void showPermissionRationaleForPermanentDenials(final Activity activity, final String rationale) {

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.text_title_permission_request);
        builder.setMessage(rationale);
        builder.setPositiveButton(R.string.open_app_settings, (dialog, which) -> {
            Intent appSettingsIntent = new Intent();
            appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI selects this app's own details page.
            appSettingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The settings screen opens in its own task and is kept out of the back stack and the
            // recents list.
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(appSettingsIntent);
        });
        builder.setNegativeButton(R.string.dismiss, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Returns false for a null activity. Below API 23, or when permissions is null or empty, it
     * returns true, since there are no runtime grants to check. Otherwise it stops at the first
     * denied permission: with CAMERA granted and READ_EXTERNAL_STORAGE denied, it returns false
     * without checking WRITE_EXTERNAL_STORAGE.
     */
    public static boolean arePermissionsGranted(final Activity activity, final String... permissions) {

        if (activity == null) return false;

        boolean permissionsGranted = true;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (permissions != null)) {
            for (String permission : permissions) {
                permissionsGranted = ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if (!permissionsGranted) {
                    break;
                }
            }
        }

        return permissionsGranted;
    }

    public static boolean isDeviceGPSEnabled(LocationManager locationManager) {
        // True if either the GPS or the network provider is on, so network-only location counts as
        // enabled. A null manager gives false.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean checkHasLocationPermission(final Activity activity) {
        return arePermissionsGranted(activity, LOCATION_PERMISSIONS);
    }

    public static boolean checkHaveSmileDetectorPermissons(final Activity activity) {
        return arePermissionsGranted(activity, SMILE_DETECTOR_PERMISSIONS);
    }


    /**
     * Returns true if the smile detector permissions are granted; otherwise asks for them,
     * shows the rationale, or points to the app settings after permanent denials.
     */
    public static boolean haveSmileDetectorPermissionsBeenGranted(Activity activity) {

        // When everything is already granted, returns true at once and shows no UI. Every other
        // branch returns false, even after starting a request, because the grant result only
        // arrives later through the permission callback.
        boolean haveSmileDetectionPermissionsBeenGranted = arePermissionsGranted(activity, SMILE_DETECTOR_PERMISSIONS);

        if (!haveSmileDetectionPermissionsBeenGranted) {
            boolean shouldShowRationaleForCamera = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
            boolean shouldShowRationaleForStorage = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean shouldShowRationaleForWritingStorage = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // If any one of the three permissions needs a rationale, the rationale dialog is
            // shown. Its OK button re-requests all three.
            if (shouldShowRationaleForCamera || shouldShowRationaleForStorage || shouldShowRationaleForWritingStorage) {
                showPermissionRationale(activity, SMILE_DETECTOR_PERMISSION_REQUEST_CODE, activity.getString(R.string.text_title_smile_detector_permission_rationale), SMILE_DETECTOR_PERMISSIONS);
            } else {

                // No rationale after earlier requests is treated as a permanent denial, so the
                // user is sent to app settings. Before any request has been made, the system
                // dialog is asked for directly.
                if (AttendeeListActivity.haveSmileDetectorPermissionRequestsBeenMade) {
                    showPermissionRationaleForPermanentDenials(activity, activity.getString(R.string.text_title_smile_detector_message_after_rationale_shown));
                } else {
                    ActivityCompat.requestPermissions(activity, SMILE_DETECTOR_PERMISSIONS, SMILE_DETECTOR_PERMISSION_REQUEST_CODE);
                }
            }
        }

        return haveSmileDetectionPermissionsBeenGranted;
    }
}
