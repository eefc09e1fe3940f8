/*
 * Builds a GeoInfos snapshot from the freshest cached location among the enabled providers,
 * without requesting a new fix. getInstance hands out one shared instance. getGeoInformation keeps
 * no state between calls and returns a new object each time, so it can be called repeatedly.
 */
package com.belsavo.iclocker.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.belsavo.iclocker.MainApplication;
import com.melvadex.libsmileid.model.GeoInfos;

/**
 * The device's latest known position, for the metadata of the face-capture jobs.
 */
public class UserGeoInfo {

    private static final UserGeoInfo INSTANCE = new UserGeoInfo();

    public static UserGeoInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the newest last-known fix of the device's providers. Without the location permission
     * or any fix, only the permission flag is filled in.
     */
    public GeoInfos getGeoInformation() {
        Context context = MainApplication.getContext();
        GeoInfos geoInfos = new GeoInfos();
        // Only the fine-location permission is checked; without it no provider is queried, and the
        // result carries a false flag and zero coordinates.
        boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        geoInfos.setGeoPermissionGranted(granted);
        if (!granted) {
            return geoInfos;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers; one with no cached fix returns null and
        // is skipped.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // Chooses by fix time, not accuracy: a fix stamped 5000 ms replaces one stamped 3000
            // ms even if it is less precise.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // With no cached fix the coordinates and lastUpdate stay zero while the permission flag is
        // true.
        if (newest != null) {
            geoInfos.setLatitude(newest.getLatitude());
            geoInfos.setLongitude(newest.getLongitude());
            geoInfos.setAltitude(newest.getAltitude());
            geoInfos.setAccuracy(newest.getAccuracy());
            geoInfos.setLastUpdate(newest.getTime());
        }
        return geoInfos;
    }
}
