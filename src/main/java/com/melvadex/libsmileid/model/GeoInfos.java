/*
 * Holds one location reading in plain mutable fields, with one getter and one setter for each.
 * Nothing is validated, and UserGeoInfo fills a new instance on each call.
 */
package com.melvadex.libsmileid.model;

/**
 * The device location sent with a job's metadata. Zero values and no permission until set.
 */
public class GeoInfos {

    /**
     * Stays true after a successful check even when no fix follows, so it does not mean that
     * coordinates exist.
     */
    private boolean geoPermissionGranted;
    private double latitude;
    private double longitude;
    /**
     * Altitude in metres from Location.getAltitude, which gives zero when the fix has no altitude.
     */
    private double altitude;
    /**
     * Accuracy in metres from Location.getAccuracy; it is a float, unlike the double coordinates.
     */
    private float accuracy;
    /**
     * Stays zero when UserGeoInfo finds no cached fix.
     */
    private long lastUpdate;

    public boolean isGeoPermissionGranted() {
        return geoPermissionGranted;
    }

    public void setGeoPermissionGranted(boolean geoPermissionGranted) {
        this.geoPermissionGranted = geoPermissionGranted;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Time of the fix, in epoch milliseconds.
     */
    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
