/*
 * Shows the attendees of the saved location in a searchable list and keeps the device's location
 * permission, camera and storage permissions and location settings in place. onCreate sends a
 * device without a kept admin sign-in to SDSignInActivity and stops; otherwise it can schedule an
 * attendee fetch, builds the location request, starts the permission and settings checks, fetches
 * remote config and binds the list. setupRecyclerView observes the view model's attendees for the
 * saved LOCATION_ID and rebuilds the adapter and search handlers on each emission, while a null
 * emission schedules FetchAttendeeListWorker. A receiver for the "attendee_list.loaded" broadcast,
 * registered in onStart and onResume, rebinds the list and stops the refresh spinner. Static
 * flags, shared by every instance, record which permission requests and device checks have already
 * run and so decide which dialog comes next.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.activity.CreateUserActivity;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.services.FetchAttendeeListWorker;
import com.belsavo.iclocker.singledevice.adapter.AttendeesRecyclerViewAdapter;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AttendeeListActivity extends BaseActivity implements LocationListener {

    private static final String logTag = "AttendeeListActivity";
    /**
     * Static, so it outlives this instance; set when the location permission result arrives, after
     * which haveDeviceRequirementsBeenMet shows the permanent-denial dialog instead of asking the
     * system again.
     */
    public static boolean hasLocationPermissionRequestBeenMade = false;
    /**
     * Same role as the location flag, for the camera and storage permission set: once set, a
     * missing permission without a rationale leads to the permanent-denial dialog.
     */
    public static boolean haveSmileDetectorPermissionRequestsBeenMade = false;
    /**
     * Set by the first onResume so its requirement check runs once; onDestroy clears it so the
     * next instance checks again.
     */
    public static boolean haveDeviceChecksBeenMade = false;
    /**
     * Latest fix delivered to onLocationChanged by the LocationManager providers; null until the
     * first fix and readable from anywhere as a static.
     */
    public static LatLng deviceLocationLatLng;

    /**
     * Request Code for permission checks
     */
    private static final int MY_LOCATION_PERMISSION_REQUEST_CODE = 101;
    /**
     * The two request codes tell onRequestPermissionsResult which branch handles a result; the
     * rationale dialogs are passed the same codes.
     */
    private static final int SMILE_DETECTOR_PERMISSION_REQUEST_CODE = 100;

    /**
     * Location Checks
     */
    private GoogleApiClient googleApiClient;
    /**
     * Lazily created by getLocationManager and getFusedLocationClient; the fields stay null until
     * those getters run, which onPause and onDestroy check for.
     */
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * True only when the layout contains item_detail_container; passed to every adapter built
     * here.
     */
    private boolean twoPane;
    private TextView emptyListView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Adapter over the full list of the latest emission; the search view's close listener puts it
     * back.
     */
    private AttendeesRecyclerViewAdapter attendeesAdapter;
    /**
     * Parsed from the USER extra and null without it; forwarded when changing location.
     */
    private User user;

    SearchView attendeeSearchView;
    /**
     * Replaced by a new instance in onCreate, onStart and onResume; unregistering an instance that
     * isn't registered throws IllegalArgumentException, so every unregister call is wrapped.
     */
    AttendeeListBroadcastReceiver listBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_list);

        refreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.item_list);
        emptyListView = findViewById(R.id.tv_empty_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The saved location name goes into the custom title view; clearing the toolbar title
        // keeps the default title from showing beside it.
        String locationName = AccountUtils.getSavedInfo(this, "LOCATION_NAME");
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(locationName);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Pull-to-refresh schedules a fetch; the spinner is stopped by the loaded broadcast or by
        // the next non-null list emission.
        refreshLayout.setOnRefreshListener(() -> {
            refreshAttendeeList();
        });

        attendeeSearchView = findViewById(R.id.attendee_search);
        // Keeps the search field expanded, then clearFocus stops the query field from holding
        // focus when the screen opens.
        attendeeSearchView.setActivated(true);
        attendeeSearchView.onActionViewExpanded();
        attendeeSearchView.setIconified(false);
        attendeeSearchView.clearFocus();

        // users must be signed in
        if (!AccountUtils.isKeepAdminSignedIn(this)) {
            // Returning right after finish keeps the rest of the setup from running for a
            // signed-out device.
            startActivity(new Intent(this, SDSignInActivity.class));
            finish();
            return;
        }

        // started with a new location id
        if (getIntent().hasExtra("LOCATION_ID")) {
            String locationId = getIntent().getStringExtra("LOCATION_ID");
            // Takes the organisation id from the intent's orgId extra, while refreshAttendeeList
            // reads it from saved info.
            FetchAttendeeListWorker.scheduleAttendeeListWork(getIntent().getStringExtra("orgId"), locationId);
            refreshLayout.setRefreshing(true);
        }

        MainApplication.setSingleDeviceMode(true);

        // High-accuracy updates every 12000 ms (12 s). The same request feeds the fused updates
        // and the settings check, so it must exist before haveDeviceRequirementsBeenMet,
        // updateLocation and checkIfGPSEnabledOrIgnore run below.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(12000)
                .setFastestInterval(12000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (findViewById(R.id.item_detail_container) != null) {
            // If the detail container view is present, then the
            // activity should be in two-pane mode.
            twoPane = true;
        }

        // Connects the client that checkIfGPSEnabledOrIgnore passes to checkLocationSettings.
        getGoogleApiClient().connect();
        haveDeviceRequirementsBeenMet(this);
        // The camera and storage request waits until location permission is held or its request
        // was answered; otherwise onRequestPermissionsResult makes it after the location result.
        if (checkHasLocationPermission() || hasLocationPermissionRequestBeenMade) {
            haveSmileDetectorPermissionsBeenGranted(this);
        }
        updateLocation();
        checkIfGPSEnabledOrIgnore();

        if (getIntent().hasExtra("USER")) {
            String userJson = getIntent().getStringExtra("USER");
            // Gson maps the JSON extra onto User; without the extra user stays null.
            user = new Gson().fromJson(userJson, User.class);
        }

        setupFirebaseConfig();

        // This filter and receiver are not registered here; onStart builds and registers a fresh
        // receiver.
        IntentFilter intentFilter = new IntentFilter("com.belsavo.iclocker.attendee_list.loaded");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        listBroadcastReceiver = new AttendeeListBroadcastReceiver();
        // Spinner stays on until the first non-null list emission or the loaded broadcast.
        refreshLayout.setRefreshing(true);
        setupRecyclerView();
    }

    /**
     * Sets a default DEFAULT_TIMEOUT of 1 and fetches with a cache expiry of 0 seconds. On success
     * it activates the fetched values and saves getDouble("DEFAULT_TIMEOUT") in AccountUtils; with
     * no remote value getDouble returns the default, so 1.0 is saved. A failure is ignored,
     * leaving any previously saved value.
     */
    private void setupFirebaseConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);

        Map<String,Object> defaults = new HashMap<>();
        defaults.put("DEFAULT_TIMEOUT", 1l);
        firebaseRemoteConfig.setDefaults(defaults);

        firebaseRemoteConfig.fetch(0)
                .addOnSuccessListener(this, aVoid -> {
                    firebaseRemoteConfig.activateFetched();
                    double remoteValue = firebaseRemoteConfig.getDouble("DEFAULT_TIMEOUT");
                    AccountUtils.saveInfo(this, "DEFAULT_TIMEOUT", remoteValue);
                    Timber.tag(logTag).d("Remote config value->%f", remoteValue);
                })
                .addOnFailureListener(this, e -> {

                });
    }

    /**
     * Runs from onCreate, onStart, onResume, onConfigurationChanged and the receiver. Each call
     * builds a view model and observes fetchAllAttendees for the saved LOCATION_ID with this
     * activity as lifecycle owner, and each emission rebuilds the adapter and search listeners
     * around that emission's list.
     */
    private void setupRecyclerView() {
        Timber.tag(logTag).e( "setupRecyclerView");
        LocationAttendeeViewModel viewModel = new LocationAttendeeViewModel(MainApplication.getInstance());
        String locationId = AccountUtils.getSavedInfo(this, "LOCATION_ID");
        viewModel.fetchAllAttendees(locationId).observe(this, attendees -> {
            if (attendees != null) {
                // Sorts in place by last name ignoring case, so Zulu, adams, Mensah becomes adams,
                // Mensah, Zulu.
                Collections.sort(attendees, (o1, o2) -> {
                    String lName1 = o1.getLastName();
                    String lName2 = o2.getLastName();
                    return lName1.compareToIgnoreCase(lName2);
                });
                if (attendees.isEmpty()) {
                    emptyListView.setVisibility(View.VISIBLE);
                } else {
                    emptyListView.setVisibility(View.GONE);
                }

                // setHasStableIds must come before setAdapter, because RecyclerView rejects the
                // call once the adapter has observers.
                attendeesAdapter = new AttendeesRecyclerViewAdapter(this, attendees, twoPane);
                attendeesAdapter.setHasStableIds(true);
                recyclerView.setAdapter(attendeesAdapter);
                recyclerView.invalidate();

                refreshLayout.setRefreshing(false);

                // Closing the search restores the full-list adapter; returning false lets the
                // search view's default close handling still run.
                attendeeSearchView.setOnCloseListener(() -> {
                    recyclerView.setAdapter(attendeesAdapter);
                    return false;
                });

                // The listener captures this emission's attendees list; a later emission installs
                // a new listener over the new list.
                attendeeSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Filtering already happens on every change, so submit is only consumed.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        searchDb(newText);
                        return true;
                    }

                    void searchDb(String query) {

                        if (query.length() > 0) {
                            List<Attendee> myResult = new ArrayList<>();

                            for (int i = 0; i < attendees.size(); i++) {
                                boolean status1 = attendees.get(i).getEmail().contains(query.toLowerCase());
                                boolean status2 = attendees.get(i).getName().toLowerCase().contains(query.toLowerCase());

                                if (status1 || status2) {
                                    myResult.add(attendees.get(i));
                                }
                            }

                            // Each keystroke builds a new adapter over the matches, without stable
                            // ids.
                            AttendeesRecyclerViewAdapter attendeesAdapter2 = new AttendeesRecyclerViewAdapter(AttendeeListActivity.this, myResult,
                                    twoPane);
                            recyclerView.setAdapter(attendeesAdapter2);
                        } else {
                            AttendeesRecyclerViewAdapter attendeesAdapter2 = new AttendeesRecyclerViewAdapter(AttendeeListActivity.this,
                                    attendees,
                                    twoPane);
                            recyclerView.setAdapter(attendeesAdapter2);
                        }
                    }
                });
            } else {
                // A null emission schedules a fetch, and the spinner stays on until data arrives.
                refreshAttendeeList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_attendee_list, menu);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_menu_refresh:
                refreshAttendeeList();
                break;
            case R.id.action_enroll:
                startActivity(new Intent(this, SDEnrollSignInActivity.class));
                break;
            case R.id.action_sign_up:
                startActivity(new Intent(this, CreateUserActivity.class));
                break;

            // Forwards user as user.toString() when present, then finishes so this list leaves the
            // back stack.
            case R.id.action_change_location:
                Intent intent = new Intent(this, AttachDeviceToLocationActivity.class);
                if (user != null) {
                    intent.putExtra("USER", user.toString());
                }
                startActivity(intent);
                finish();
                break;

            case R.id.action_log_out:
                AccountUtils.logOutSingleDevice(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the organisation and location ids from saved info, shows the spinner and schedules the
     * worker; the loaded broadcast or the next non-null emission turns the spinner off.
     */
    private void refreshAttendeeList() {
        String organisationId = AccountUtils.getSavedInfo(this, "orgId");
        String locationId = AccountUtils.getSavedInfo(this, "LOCATION_ID");

        refreshLayout.setRefreshing(true);
        FetchAttendeeListWorker.scheduleAttendeeListWork(organisationId, locationId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_LOCATION_PERMISSION_REQUEST_CODE:
                // The flag is set first so that, on a denial, the check below shows the
                // permanent-denial dialog instead of asking again. An empty grantResults does
                // nothing beyond setting the flag.
                hasLocationPermissionRequestBeenMade = true;
                if (grantResults.length > 0) {
                    // Whatever the location outcome, the camera and storage request follows here.
                    haveSmileDetectorPermissionsBeenGranted(this);
                    for (int result : grantResults) {
                        // At the first denied entry, e.g. the second of [GRANTED, DENIED], the
                        // requirement check reruns to show a rationale or permanent-denial dialog,
                        // and the method returns.
                        if (result !=  PackageManager.PERMISSION_GRANTED) {
                            haveDeviceRequirementsBeenMet(this);
                            return;
                        }
                    }
                    // With every permission granted, fused updates start only if GPS is also on.
                    if (haveDeviceRequirementsBeenMet(this)) {
                        updateLocation();
                    }
                }
                break;

            case SMILE_DETECTOR_PERMISSION_REQUEST_CODE:
                haveSmileDetectorPermissionRequestsBeenMade = true;
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        // A denial reruns the helper, which shows the rationale or
                        // permanent-denial dialog; when all are granted the permission check runs
                        // and its result is discarded.
                        if (result !=  PackageManager.PERMISSION_GRANTED) {
                            haveSmileDetectorPermissionsBeenGranted(this);
                            return;
                        }
                    }

                    checkHaveSmileDetectorPermissons();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix from the network or GPS provider overwrites the shared static location.
        deviceLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Required by LocationListener; provider status, enable and disable events are not acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Receives the fused updates but uses none of them; only onLocationChanged updates
     * deviceLocationLatLng.
     */
    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
            }
        }
    };

    /**
     * Check if all necessary permissions have been granted and the GPS is turned on.
     *
     * @param activity the context from which this will be called.
     *                 If the GPS is turned off, a {@link android.app.Dialog} is shown asking the
     *                 user to turn on the GPS.
     *                 Otherwise, a request for location permission is made.
     */
    private boolean haveDeviceRequirementsBeenMet(Activity activity) {
        // With GPS off, the settings check may show the system dialog and the method returns false
        // without touching permissions.
        if (PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
            if (!checkHasLocationPermission()) {
                // Shows the app's rationale when the system asks for one; otherwise a request
                // already answered leads to the permanent-denial dialog, and a first attempt goes
                // straight to the system request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionUtils.showPermissionRationale(activity, MY_LOCATION_PERMISSION_REQUEST_CODE,
                            getString(R.string.text_dialog_message_location_permission_rationale),
                            PermissionUtils.LOCATION_PERMISSIONS);
                } else {
                    if (hasLocationPermissionRequestBeenMade) {
                        PermissionUtils.showPermissionRationaleForPermanentDenials(activity,
                                getString(R.string.text_dialog_message_location_permission_after_rationale_shown));
                    } else {
                        ActivityCompat.requestPermissions(activity, PermissionUtils.LOCATION_PERMISSIONS, MY_LOCATION_PERMISSION_REQUEST_CODE);
                    }
                }
                // False whenever permission is missing; the grant result arrives later in
                // onRequestPermissionsResult.
                return false;
            }
        } else {
            checkIfGPSEnabledOrIgnore();
            return false; // location is not on; the user is shown the gps dialog
        }
        // True only when GPS is on and the location permission is held.
        return true;
    }

    public boolean checkHasLocationPermission() {
        return PermissionUtils.arePermissionsGranted(this, PermissionUtils.LOCATION_PERMISSIONS);
    }

    public boolean checkHaveSmileDetectorPermissons() {
        return PermissionUtils.arePermissionsGranted(this, PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
    }


    /**
     * Same three-way logic as the location check. It returns true only when the permission set is
     * already granted; false means a rationale, permanent-denial dialog or system request was
     * started instead.
     */
    private boolean haveSmileDetectorPermissionsBeenGranted(Activity fromActivity) {
        if (PermissionUtils.arePermissionsGranted(fromActivity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS)) {
            return true;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(fromActivity, Manifest.permission.CAMERA)
                || ActivityCompat.shouldShowRequestPermissionRationale(fromActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(fromActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            PermissionUtils.showPermissionRationale(fromActivity, SMILE_DETECTOR_PERMISSION_REQUEST_CODE,
                    getString(R.string.text_title_smile_detector_permission_rationale),
                    PermissionUtils.SMILE_DETECTOR_PERMISSIONS);

        } else {
            if (haveSmileDetectorPermissionRequestsBeenMade) {
                PermissionUtils.showPermissionRationaleForPermanentDenials(fromActivity,
                        getString(R.string.text_title_smile_detector_message_after_rationale_shown));

            } else {

                ActivityCompat.requestPermissions(fromActivity,
                        PermissionUtils.SMILE_DETECTOR_PERMISSIONS,
                        SMILE_DETECTOR_PERMISSION_REQUEST_CODE);
            }
        }
        return false;
    }

    /**
     * Both getters create their client on first use and return the same one afterwards.
     */
    private LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    private FusedLocationProviderClient getFusedLocationClient() {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        return fusedLocationClient;
    }

    /**
     * Needs the location permission; Looper.myLooper() is the thread calling this, so from the
     * lifecycle methods the callback runs on the main thread.
     */
    public void updateLocation() {
        if (checkHasLocationPermission() && getFusedLocationClient() != null) {
            getFusedLocationClient().requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Fused updates stop while the screen is paused; onResume starts them again through
        // updateLocation.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        try {
            unregisterReceiver(listBroadcastReceiver);
        } catch (IllegalArgumentException irg) {
            Log.e(logTag, "onPause", irg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the static flag makes the next instance's onResume run the requirement check
        // again.
        haveDeviceChecksBeenMade = false;
        if (locationManager != null) {
            // Removes the LocationManager listener registered in onResume, which onPause leaves
            // running.
            locationManager.removeUpdates(this);
        }
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        try {
            unregisterReceiver(listBroadcastReceiver);
        } catch (IllegalArgumentException irg) {
            Log.e(logTag, "onDestroy", irg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.belsavo.iclocker.attendee_list.loaded");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // Drops the receiver registered in onStart before a fresh one is registered, so one
            // stays registered while resumed.
            unregisterReceiver(listBroadcastReceiver);
        } catch (IllegalArgumentException irg) {
            Log.e(logTag, "onResume", irg);
        }
        listBroadcastReceiver = new AttendeeListBroadcastReceiver();
        registerReceiver(listBroadcastReceiver, intentFilter);

        // Runs once until onDestroy clears the flag; fused updates start only when GPS is on and
        // permission is held.
        if (!haveDeviceChecksBeenMade) {
            haveDeviceChecksBeenMade = true;
            if (haveDeviceRequirementsBeenMet(this)) {
                if (checkHasLocationPermission()) {
                    getFusedLocationClient().requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
                }
            }
        }

        // Registers this activity with both the network and GPS providers, at most every 3000 ms
        // and 10 m, feeding onLocationChanged. The field is set because getLocationManager ran in
        // the condition.
        if (checkHasLocationPermission() && PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, this);
            updateLocation();
        }

        // Lets Play Services prompt the user to install or update it when it is unavailable.
        if (!Utilities.isGooglePlayServicesAvailable(this)) {
            //Check for google play availability on the device
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            api.makeGooglePlayServicesAvailable(this);
        }

        Log.e(logTag, "onResume: " );

        setupRecyclerView();

    }

    /**
     * Lazily built client for the location API; its connection callbacks do nothing, and it serves
     * connect, disconnect and the settings check.
     */
    private GoogleApiClient getGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                    })
                    .build();
        }
        return googleApiClient;
    }

    /**
     * Checks the device settings against locationRequest. setAlwaysShow(true) shows the dialog
     * without a "never" option. Only RESOLUTION_REQUIRED is acted on, by launching the system
     * dialog with request code 1000; other codes and a failed launch are ignored.
     */
    public void checkIfGPSEnabledOrIgnore() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.
                checkLocationSettings(getGoogleApiClient(), builder.build());
        result.setResultCallback(locationSettingsResult -> {
            final Status status = locationSettingsResult.getStatus();

            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        status.startResolutionForResult(this, 1000);
                    } catch (IntentSender.SendIntentException ex) { }
                    break;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers a fresh receiver each start; any registration error is only logged.
        IntentFilter intentFilter = new IntentFilter("com.belsavo.iclocker.attendee_list.loaded");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        listBroadcastReceiver = new AttendeeListBroadcastReceiver();
        try {
            registerReceiver(listBroadcastReceiver, intentFilter);
        } catch (Exception irg) {
            Log.e(logTag, "onStart", irg);
        }
        Log.e(logTag, "onStart: " );

        setupRecyclerView();
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // A failed unregister is reported to Crashlytics instead of being logged locally.
            unregisterReceiver(listBroadcastReceiver);
        } catch (IllegalArgumentException irg) {
            Crashlytics.logException(irg);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e(logTag, "onConfigurationChanged: " );

        // Rebinds the list after a configuration change is delivered to this activity.
        setupRecyclerView();
    }

    /**
     * An inner class, so it can reach the activity's views and setupRecyclerView directly.
     */
    private class AttendeeListBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.belsavo.iclocker.attendee_list.loaded".equals(action)) {
                boolean isAllPresentState = intent.getBooleanExtra("STATE", false);

                Log.e(logTag, "onReceive: " );

                // Rebinds the list from the view model, then stops the spinner started by a
                // refresh.
                setupRecyclerView();

                refreshLayout.setRefreshing(false);
            }
        }
    }
}
