/*
 * Declares a tag and three geofence action strings for use elsewhere; its receive callback has an
 * empty body, so a broadcast delivered here has no effect.
 */
package com.belsavo.iclocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceReceiver extends BroadcastReceiver {
    public static final String TAG = "GeofenceReceiver";
    /**
     * Exit and enter actions share the GEOFENCE prefix and differ only in the last segment.
     */
    public static final String EXIT_GEOFENCE = "com.belsavo.iclocker.geofence.EXIT";
    public static final String ENTERED_GEOFENCE = "com.belsavo.iclocker.geofence.ENTER";
    public static final String GEOFENCE = "com.belsavo.iclocker.geofence";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
