/*
 * Reads the device's position from Android's LocationManager and passes later fixes to a callback.
 * The two-argument constructor stores the context and WifiManager and calls getLocation at once.
 * getLocation checks GPS, Wi-Fi and connectivity, registers this object for updates every 60 s or
 * 10 m, and reads the last known fix. Later fixes arrive in onLocationChanged and go to the
 * UpdateLocation listener, and stopUsingGPS unregisters them. getLocationAccuracy separately
 * reports the system location mode as text.
 */
package com.belsavo.iclocker.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;

public class LocationUtils extends Service implements LocationListener{

    public static final String TAG = "LocationUtils";
    private final Context context;
    protected LocationManager locationManager;
    boolean isGPSEnabled = false;
    boolean canGetLocationNow = false;
    /**
     * latitude and longitude stay 0.0 until a fix is read, which isWithinCircleBoundary treats as
     * inside any fence.
     */
    double latitude;
    double longitude;
    Location location;

    WifiManager wifiManager;

    UpdateLocation updateLocation;

    public LocationUtils(){
        // Android needs this constructor to create the service; the service itself becomes the
        // context and wifiManager stays null.
        this.context = this;
    }

    public LocationUtils(Context context, WifiManager wifiManager){
        this.context = context;
        this.wifiManager = wifiManager;

        // Registration for updates happens here, so an instance keeps receiving fixes until
        // stopUsingGPS is called.
        getLocation();
    }

    public Location getLocation() {

        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            //Check GPS status
            if (locationManager != null) {

                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            }
            // Wi-Fi counts only when ACCESS_WIFI_STATE is granted; otherwise it stays false.
            boolean isWifiEnabled = false;
            //Check Wifi Status
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)
                    == PackageManager.PERMISSION_GRANTED){

                 isWifiEnabled = wifiManager.isWifiEnabled();
            }

            //Network Status
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(CONNECTIVITY_SERVICE);

            //Check Network Status
            if (connectivityManager != null) {

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // True if GPS, Wi-Fi or an active connection is available. It is set only when
                // ConnectivityManager is found, and otherwise keeps its previous value.
                canGetLocationNow = isGPSEnabled || isWifiEnabled
                        || (networkInfo != null && networkInfo.isConnected());

                // First get location from Network Provider
                if (networkInfo != null && networkInfo.isConnected()) {

                    // Without fine or coarse location permission the method returns null early,
                    // leaving location, latitude and longitude as they were.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return null;
                    }

                    // Asks for updates at most every 60,000 ms and only after 10 m of movement,
                    // delivered to this object.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000L,
                            10.0F, this);

                    Log.d(TAG, "network"); //makes for easy tracking

                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }

            // With Wi-Fi on, the network provider is requested again, and its last fix overwrites
            // any read above.
            if(isWifiEnabled){
                // First get location from Network Provider
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 10.0F, this);
                Log.d(TAG, "network"); //makes for easy tracking

                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                // GPS is tried only when neither network path produced a last known fix, so a
                // network fix is preferred.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000L, 10.0F, this);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            }

            // Coordinates are cached only for a non-null fix; otherwise the previous values
            // remain.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

        } catch (Exception e){
            // Any exception is logged to Crashlytics, and the method still returns whatever fix
            // was read before it.
            Crashlytics.logException(e);
        }

        return location;
    }

    /**
     * Stop using GPS listener
     * Calling this function will stop using GPS in your app
     * */
    public void stopUsingGPS(){
        if(locationManager != null){
            // Unregisters this listener from every provider it was registered with, network and
            // GPS alike.
            locationManager.removeUpdates(LocationUtils.this);
        }
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude(){
        // location is set only by getLocation, so this returns that fix's coordinate, not one from
        // later onLocationChanged updates.
        if(location != null){
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude(){

        // Same rule as getLatitude.
        if(location != null){
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Check if location status is enabled and returns boolean
     * */
    public boolean canGetLocation() {
        // Reflects the state at the last getLocation call, not the current settings.
        return this.canGetLocationNow;
    }

    public void setUpdateLocation(UpdateLocation updateLocation) {
        this.updateLocation = updateLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // With no listener set, the context must implement UpdateLocation or this cast throws
        // ClassCastException. The cast result is kept for later calls.
        if(updateLocation == null) updateLocation = (UpdateLocation) context;
        updateLocation.onUserLocationUpdated(location);
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public interface UpdateLocation {
        void onUserLocationUpdated(Location location);
    }

    public static String getLocationAccuracy() {
        // A missing setting falls back to LOCATION_MODE_OFF and so reads "Off".
        int locationMode = Settings.Secure.getInt(MainApplication.getContext().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        switch (locationMode) {
            case Settings.Secure.LOCATION_MODE_OFF:
                return "Off";
            case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                return "Battery Saving";
            case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                return "High";
            // Any other value, including sensors-only mode, maps to "Sensors Only".
            default:
                return "Sensors Only";
        }
    }
}
