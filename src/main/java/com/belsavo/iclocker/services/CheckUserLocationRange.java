/*
 * Picks one organization location for the signed-in user and passes it to check. check sets the
 * activity's action and clock button, and draws a marker and a radius circle only when a map
 * exists and the location has valid coordinates. execute finds the location through two view
 * models: first the default-location lookup, then that location by its id. If either step yields
 * nothing, it falls back to the first of all the user's locations.
 */
package com.belsavo.iclocker.services;

import android.app.Application;

import com.belsavo.iclocker.activity.MainContentActivity1;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MainFragmentUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;

/**
 * Re-checks the user's position against the default location for MainContentActivity1: shows
 * the location and its geofence on the map and updates the activity's clock action. The map may
 * still be null, and then only the action is updated.
 */
public class CheckUserLocationRange {

    private final GoogleMap googleMap;
    private final MainContentActivity1 activity;
    private final ActionType actionType;

    public CheckUserLocationRange(GoogleMap googleMap, LatLng userLatLng, MainContentActivity1 activity,
                                  ActionType actionType) {
        this.googleMap = googleMap;
        this.activity = activity;
        this.actionType = actionType;
    }

    /**
     * Delegates unchanged to MainFragmentUtil and reads no field, so callers need no instance.
     */
    public static String getResumptionTimeString(Calendar calendar, long timeMillis) {
        return MainFragmentUtil.getResumptionTimeString(calendar, timeMillis);
    }

    /**
     * Uses the user's default location, or the first of the user's locations without one.
     */
    public void execute() {
        Application application = activity.getApplication();
        String userId = AccountUtils.getUserId(activity);
        OrganizationLocationViewModel locationViewModel = new OrganizationLocationViewModel(application);
        new UserDefaultLocationViewModel(application).fetchSingleUserDefaultLocation(userId, defaultLocation -> {
            if (defaultLocation == null) {
                // Observed with the activity as lifecycle owner, so check runs for each list
                // emitted, not just once; a null or empty list does nothing.
                locationViewModel.fetchAllLocations(userId).observe(activity, locations -> {
                    if (locations != null && !locations.isEmpty()) {
                        check(locations.get(0));
                    }
                });
                return;
            }
            // A stored default can name a location that no longer resolves; a null result then
            // takes the same first-location fallback as having no default.
            locationViewModel.fetchSingleLocation(defaultLocation.getLocationId(), userId, location -> {
                if (location != null) {
                    check(location);
                } else {
                    locationViewModel.fetchAllLocations(userId).observe(activity, locations -> {
                        if (locations != null && !locations.isEmpty()) {
                            check(locations.get(0));
                        }
                    });
                }
            });
        });
    }

    private void check(OrganizationLocation location) {
        // Action and button are updated before the map checks, so the clock button changes even
        // when there is no map or the coordinates are unusable.
        activity.setActionType(actionType);
        activity.setClockInButtonType();
        if (googleMap == null || !location.hasValidCoordinates()) {
            return;
        }
        // A radiusThreshold of 0 counts as unset and becomes 5000 metres; any other value, for
        // example 150, is used as the circle radius unchanged.
        int radius = location.getRadiusThreshold() == 0 ? 5000 : location.getRadiusThreshold();
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(center).title(location.getName()));
        googleMap.addCircle(new CircleOptions().center(center).radius(radius));
    }
}
