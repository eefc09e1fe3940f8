/*
 * Receives geofence events from Google Play services and turns enter and exit transitions into
 * in-process LocalBroadcastManager broadcasts. The static isInGeoFence flag, shared by every
 * instance in the process, suppresses repeated enter broadcasts until an exit clears it.
 */
package com.belsavo.iclocker.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceTransitionService extends IntentService {

    public static final String TAG = GeofenceTransitionService.class.getSimpleName();
    private static final int GEOFENCE_ID = 298;
    /**
     * Starts false in each new process, so the first enter after a restart is always broadcast.
     */
    public static boolean isInGeoFence = false;

    public GeofenceTransitionService() {
        super("GeofenceTransitionService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)
            return;

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Errored events are only logged. No broadcast is sent and the flag is unchanged.
        if(geofencingEvent.hasError()){
            Log.e(TAG, "error code: " + geofencingEvent.getErrorCode());
            Log.e(TAG, "transition: " + geofencingEvent.getGeofenceTransition());
            Log.e(TAG, "location: " + geofencingEvent.getTriggeringLocation());
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        Intent geofenceIntent;
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER){
            geofencingEvent.getTriggeringGeofences();
            // A second enter without an exit in between is dropped.
            if(isInGeoFence){
                return;
            }
            geofenceIntent = new Intent("com.belsavo.iclocker.geofence.ENTER");
            LocalBroadcastManager.getInstance(this).sendBroadcast(geofenceIntent);
            isInGeoFence = true;
        }else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT){
            geofencingEvent.getTriggeringGeofences();
            // Exit always broadcasts, even when no enter was seen.
            isInGeoFence = false;
            geofenceIntent = new Intent("com.belsavo.iclocker.geofence.EXIT");
            LocalBroadcastManager.getInstance(this).sendBroadcast(geofenceIntent);
        }else{
            // Transitions other than enter and exit, such as dwell, are only logged.
            Log.e(TAG, "Not my geofence" + geofenceTransition);
        }
    }
}
