/*
 * Measures great-circle distance with the haversine formula on a spherical Earth, and uses it to
 * test whether a point lies inside a circular geofence.
 */
package com.belsavo.iclocker.utils;

public class GeofenceHelper {

    public static double getDistanceBetween(double latitudeUser, double longitudeUser,
                                            double latitude, double longitude) {
        double radius = 6371;   //Radius of Earth in KM
        double diffLatitude = toRadians(latitude - latitudeUser);
        double diffLongitude = toRadians(longitude - longitudeUser);
        double haversineTransform1 = Math.sin(diffLatitude / 2) *
                Math.sin(diffLatitude / 2) + Math.cos(toRadians(latitudeUser)) *
                Math.cos(toRadians(latitude)) * Math.sin(diffLongitude / 2) * Math.sin(diffLongitude / 2);

        // The central angle in radians. Example: points one degree of latitude apart give π/180 ≈
        // 0.017453, so the result is 6371 × 0.017453 × 1000 ≈ 111,195 m.
        double haversineTransform2 = 2 * Math.atan2(Math.sqrt(haversineTransform1),
                Math.sqrt(1 - haversineTransform1));
        // Radius in km times the angle, scaled by 1000, so the result is in metres.
        return  radius * haversineTransform2 * 1000;
    }

    /**
     * Converts degree value to radian value
     */
    public static double toRadians(double degree) {
        return degree * (Math.PI / 180.0);
    }

    // A zero coordinate counts as inside the boundary.
    public static boolean isWithinCircleBoundary(double centerLatitude, double centerLongitude, double radiusInMeters,
                                                 double userLatitude, double userLongitude) {

        boolean isInUserLocation = true;

        // The test is skipped and the result stays true when any of the four values is exactly
        // 0.0, even for a point far outside a 50 m fence.
        if (centerLatitude != 0 && centerLongitude != 0 && userLatitude != 0 && userLongitude != 0) {
            double distanceFromSourceLocation = GeofenceHelper.getDistanceBetween(centerLatitude, centerLongitude,
                    userLatitude, userLongitude);

            // A distance equal to the radius counts as inside; only a strictly greater distance is
            // outside.
            isInUserLocation = !(distanceFromSourceLocation > radiusInMeters);
        }

        return isInUserLocation;
    }
}
