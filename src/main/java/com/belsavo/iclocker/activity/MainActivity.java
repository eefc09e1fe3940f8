/*
 * Hosts the app's main screen: a navigation drawer, a toolbar and a content container where one
 * fragment at a time is swapped in. onCreate builds the drawer and shows the first fragment. It
 * also registers three broadcast receivers and sets up Google sign-in, Crashlytics and a
 * remote-config timeout. Drawer clicks and startup both go through openFragment, which clears the
 * back stack before each swap and keeps the matching drawer item checked. Fragments call back
 * through the implemented listener interfaces: clock-out requests either open a confirmation
 * dialog or launch a selfie activity, and the onboarding button is forwarded to the current
 * MainFragment.
 */
package com.belsavo.iclocker.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.events.ClockInEvent;
import com.belsavo.iclocker.fragment.BottomSheetFragment;
import com.belsavo.iclocker.fragment.ClockOutDialogFragment;
import com.belsavo.iclocker.fragment.ClockOutReasonFragment;
import com.belsavo.iclocker.fragment.HelpFragment;
import com.belsavo.iclocker.fragment.MainFragment;
import com.belsavo.iclocker.fragment.MainTutorialFragment;
import com.belsavo.iclocker.fragment.NotificationFragment;
import com.belsavo.iclocker.fragment.PreHistoryFragment;
import com.belsavo.iclocker.fragment.ProfileFragment;
import com.belsavo.iclocker.fragment.WrongLocationExemptionFragment;
import com.belsavo.iclocker.interfaces.BeginOnboarding;
import com.belsavo.iclocker.services.FetchAttendeeLocationSetupStatus;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener,
        ProviderInstaller.ProviderInstallListener, BottomSheetFragment.OnFragmentInteractionListener, ClockOutReasonFragment.OnClockOutFragmentInteractionListener, HelpFragment.OnFragmentInteractionListener, MainFragment.OnFragmentInteractionListener, MainTutorialFragment.OnFragmentInteractionListener, NotificationFragment.OnFragmentInteractionListener, WrongLocationExemptionFragment.OnClockOutWithExemptionFragmentListener {

    private static final String LOG_TAG = "MainActivity";
    /**
     * Self-reference used as the Context and Application source in initUserDrawer,
     * userHasNoCompany and the drawer's join action.
     */
    private final MainActivity activity = this;
    private DrawerLayout drawerLayout;
    private MenuItem joinItem;
    private MenuItem clockInItem;
    private CircularImageView profileImage;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;
    Toolbar toolbar;
    /**
     * Assigned only when openFragment shows a fragment under MainFragment.TAG;
     * onBeginButtonClicked dereferences it without a null check.
     */
    BeginOnboarding beginOnboardingListener;

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(int title) {
        setTitle(title);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each IMAGE_LOADED broadcast re-runs
     * initUserDrawer so the header picks up the newly stored profile image.
     */
    BroadcastReceiver imageLoadedReceiver = new BroadcastReceiver() {
        Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            String action = intent.getAction();
            if (action != null && action.matches("com.belsavo.iclocker.broadcast.IMAGE_LOADED"))
                initUserDrawer();
        }
    };

    /**
     * Shows a snackbar on the navigation view for each location-confirmation broadcast.
     */
    BroadcastReceiver locationConfirmationReceiver = new BroadcastReceiver() {
        Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            String action = intent.getAction();
            if (action != null && action.matches("com.belsavo.iclocker.location.confirmation")) {
                // The "status" extra defaults to true, so a broadcast without it is reported as a
                // success.
                boolean isSuccessful = intent.getBooleanExtra("status", true);
                if (isSuccessful) {
                    Snackbar.make(navigationView, getString(R.string.location_confirmation_success), Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(navigationView, getString(R.string.location_confirmation_failed), Snackbar.LENGTH_SHORT).show();
                }

            }
        }
    };

    /**
     * Updates the drawer's notification badge from the "notification_count" extra; a missing extra
     * counts as 0 and hides the badge.
     */
    BroadcastReceiver notificationFetchReceiver = new BroadcastReceiver() {
        Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            String action = intent.getAction();
            if (action != null && action.matches("com.belsavo.iclocker.notification.fetch"))
                setNotificationCounter(intent.getIntExtra("notification_count", 0));
        }
    };

    /**
     * Drives the action view attached to the notification menu item; this requires that item's
     * layout to define an action view containing notification_count.
     */
    private void setNotificationCounter(int count) {
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_notification);
        if (menuItem != null) {
            View actionView = menuItem.getActionView();

            // Zero or negative counts hide the badge with INVISIBLE rather than GONE, so the row
            // keeps its width.
            if (count <= 0)
                actionView.setVisibility(View.INVISIBLE);
            else
                actionView.setVisibility(View.VISIBLE);

            TextView notificationCount = actionView.findViewById(R.id.notification_count);
            String messageCount = Integer.toString(count);
            // Caps the label at two digits: 42 shows "42", while 150 falls to the above_num
            // string. The text is set even when the badge is hidden.
            if (count < 100)
                notificationCount.setText(messageCount);
            else
                notificationCount.setText(getString(R.string.above_num));

        }
    }

    /**
     * Back closes an open drawer first; otherwise it finishes through the default handler when
     * nothing is stacked, or pops one fragment entry.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible in the toolbar.
        getMenuInflater().inflate(R.menu.side_navigation_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one and returns true, so the
                // default handling is skipped for the home button.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Fills the drawer header from the user record stored under the account's user id; the fetch
     * is asynchronous, so the header changes only when the callback runs.
     */
    @SuppressLint("SetTextI18n")
    private void initUserDrawer() {
        if (activity == null)
            return;

        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        TextView name = headerView.findViewById(R.id.name);
        TextView email = headerView.findViewById(R.id.input_email);
        TextView bioCloudID = headerView.findViewById(R.id.bio_cloud_id);
        profileImage = headerView.findViewById(R.id.profile_image);

        new UserViewModel(activity.getApplication()).fetchSingleUser(AccountUtils.getUserId(this), user -> {
            // A null user leaves the header as it was.
            if (user != null) {
                // The user is stored on the application object before the image bytes are read
                // back from it, so this order matters.
                MainApplication.getInstance().setUser(user);
                name.setText(user.getFirstName() + " " + user.getLastName());
                email.setText(user.getEmail());
                // The third header line is always blanked, never filled from the user.
                bioCloudID.setText("");

                byte[] imageByte = MainApplication.getInstance().getStoredUser().getVerifiableImage();

                // Without stored image bytes the generic account icon is shown, which also
                // replaces any image from an earlier user.
                if (imageByte != null) {
                    Bitmap bitmap = Utilities.getImageBitmap(imageByte);
                    profileImage.setImageBitmap(bitmap);
                } else {
                    Drawable defaultImage = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_account_circle_black_48dp);
                    profileImage.setImageDrawable(defaultImage);
                }

            }
        });


    }

    /**
     * Handles both drawer menus, since onCreate registers this method on the main and the bottom
     * navigation views.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Handle navigation view item clicks here.
        drawerLayout.closeDrawer(GravityCompat.START);
        // Unchecked first so that logout and unknown ids leave no item highlighted; each screen
        // case checks it again.
        menuItem.setChecked(false);
        switch (menuItem.getItemId()) {
            case R.id.nav_clock_in: {
                menuItem.setChecked(true);
                setTitle(R.string.app_name);
                openFragment(new MainFragment(), MainFragment.TAG);
                break;
            }

            case R.id.nav_history: {
                menuItem.setChecked(true);
                setTitle(R.string.history);
                openFragment(new PreHistoryFragment(), PreHistoryFragment.TAG);
                break;
            }

            case R.id.nav_help: {
                menuItem.setChecked(true);
                setTitle(R.string.help);
                String tag = HelpFragment.Companion.getTAG();
                openFragment(new HelpFragment(), tag);
                break;
            }

            case R.id.nav_notification: {
                menuItem.setChecked(true);
                setTitle(R.string.notification);
                openFragment(new NotificationFragment(), NotificationFragment.Companion.getTAG());
                break;
            }

            case R.id.nav_profile: {
                menuItem.setChecked(true);
                setTitle(R.string.profile);
                openFragment(new ProfileFragment(), ProfileFragment.TAG);
                break;
            }

            // Join opens a separate activity instead of swapping a fragment, so the content area
            // stays as it was.
            case R.id.nav_join: {
                menuItem.setChecked(true);
                setTitle(R.string.join_institution);
                Intent intent = new Intent(activity, JoinInstitutionActivity.class);
                startActivity(intent);
                break;
            }

            case R.id.nav_logout: {
                logOutDialog(MainActivity.this, getString(R.string.log_out_title), getString(R.string.log_out));
                break;
            }
            default:
                break;
        }
        // Returning true tells NavigationView the selection was handled.
        return true;
    }

    /**
     * Replaces the content area with the given fragment, keeps at most one fragment on the back
     * stack, and syncs the checked drawer item with the tag.
     */
    public void openFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // Queues one pop per existing entry, so the stack is emptied before this replace is
        // recorded.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_content, fragment, tag);

        // Any screen other than MainFragment is stacked under MainFragment's tag, so back undoes
        // that replace.
        if (!tag.equals(MainFragment.TAG)) {
            fragmentTransaction.addToBackStack(MainFragment.TAG);
        } else {
            // A fragment passed with MainFragment.TAG must really be a MainFragment, or this cast
            // throws ClassCastException.
            setBeginOnboardingListener((MainFragment)fragment);
        }

        MenuItem item;
        // Tags with no match, including MainFragment's, fall back to checking the clock-in item.
        if (tag.equals(HelpFragment.Companion.getTAG())) {
            item = navigationView.getMenu().findItem(R.id.nav_help);
        } else if (tag.equals(ProfileFragment.TAG)) {
            item = navigationView.getMenu().findItem(R.id.nav_profile);
        } else if (tag.equals(PreHistoryFragment.TAG)) {
            item = navigationView.getMenu().findItem(R.id.nav_history);
        } else if (tag.equals(NotificationFragment.Companion.getTAG())) {
            item = navigationView.getMenu().findItem(R.id.nav_notification);
        } else {
            item = navigationView.getMenu().findItem(R.id.nav_clock_in);
        }

        item.setChecked(true);
        fragmentTransaction.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each receiver is unregistered in its own try block, so one failure cannot skip the others.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoadedReceiver != null) {
            try {
                unregisterReceiver(imageLoadedReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "onDestroy: ", e);
            }
        }
        if (locationConfirmationReceiver != null) {
            try {
                unregisterReceiver(locationConfirmationReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "onDestroy: ", e);
            }
        }

        if (notificationFetchReceiver != null) {
            try {
                unregisterReceiver(notificationFetchReceiver);
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Failed to unregister notification fetch receiver", e);
            }
        }
    }

    /**
     * Refreshes the drawer header on every return to the foreground and asks the user to install
     * or update Google Play services when they are missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (activity != null)
            initUserDrawer();


        if (!Utilities.isGooglePlayServicesAvailable(this)) {
            GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
            googleAvailability.makeGooglePlayServicesAvailable(this);
        }
    }

    /**
     * A new fragment has no tag until it is added, so the tag passed here is null.
     */
    public void showBottomSheetDialogFragment() {
        BottomSheetFragment bottomSheetDialogFragment = new BottomSheetFragment();
        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both are set in onCreate and used only by the logout dialog to sign the user out of Google.
     */
    private GoogleSignInApi signInApi;
    private GoogleApiClient googleApiClient;

    /**
     * The order below matters: views and navigationView must exist before initUserDrawer,
     * setNotificationCounter and openFragment, which all read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the toolbar's drawer indicator with whether the drawer starts open or closed.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        NavigationView navigationViewBottom = findViewById(R.id.navigation_drawer_bottom);

        navigationView.setNavigationItemSelectedListener(this);
        navigationViewBottom.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        joinItem = menu.findItem(R.id.nav_join);
        clockInItem = menu.findItem(R.id.nav_clock_in);

        MenuItem helpItem = menu.findItem(R.id.nav_help);
        // Hidden, so help cannot be reached from the drawer even though openFragment still maps
        // its tag.
        helpItem.setVisible(false);

        initUserDrawer();

        // Resets a static counter on MainFragment each time this activity is created.
        MainFragment.buttonClickCount = 0;

        setNotificationCounter(0);
        //ensure user is part of an organization
        isBelongToAnOrganization();

        Intent intent = getIntent();
        boolean isNotificationView = false;
        if (intent != null)
            isNotificationView = intent.getBooleanExtra("NOTIFICATION_VIEW", false);
        // The NOTIFICATION_VIEW extra defaults to false; when it is set, the activity opens
        // straight to notifications instead of the main screen.
        if (isNotificationView) {
            setTitle(R.string.notification);
            openFragment(new NotificationFragment(), NotificationFragment.Companion.getTAG());
        } else
            openFragment(new MainFragment(), MainFragment.TAG);

        FetchAttendeeLocationSetupStatus.scheduleLocationStatusFetchWork(AccountUtils.getUserId((this)));

        registerReceiver(imageLoadedReceiver, new IntentFilter("com.belsavo.iclocker.broadcast.IMAGE_LOADED"));
        registerReceiver(locationConfirmationReceiver, new IntentFilter("com.belsavo.iclocker.location.confirmation"));
        registerReceiver(notificationFetchReceiver, new IntentFilter("com.belsavo.iclocker.notification.fetch"));
        // Updates the security provider in the background; the result arrives at
        // onProviderInstalled or onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(this, this);

        Fabric.with(
                new Fabric.Builder(this)
                        .kits(new Crashlytics())
                        .debuggable(true)
                        .build());


        // The ID token request uses the client id from string resources; the options are handed to
        // the API client below.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.client_id))
                .requestEmail().build();

        signInApi = Auth.GoogleSignInApi;

        // Auto-manage connects and disconnects the client with this activity's lifecycle and
        // routes connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this) /* OnConnectionFailedListener */
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        Map<String, Object> defaultConfigMap = new HashMap<>();
        // The local default for DEFAULT_TIMEOUT is 1, so a successful fetch without that key saves
        // 1.0.
        defaultConfigMap.put("DEFAULT_TIMEOUT", 1L);
        mFirebaseRemoteConfig.setDefaults(defaultConfigMap);
        // Expiration 0 means a cached result is never reused and every launch asks the server.
        long cacheExpiration = 0; // 0hr: do not batch, fetches immediately
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnSuccessListener(MainActivity.this, aVoid -> {
            // Make the fetched config available via FirebaseRemoteConfig get<type> calls.
            mFirebaseRemoteConfig.activateFetched();
            // Update remote config timeout
            double timeoutInSecs = mFirebaseRemoteConfig.getDouble("DEFAULT_TIMEOUT");
            // Stored as a double in account preferences; if the fetch fails, nothing is written
            // and the earlier value stays.
            AccountUtils.saveInfo(MainActivity.this, "DEFAULT_TIMEOUT", timeoutInSecs);
        }).addOnFailureListener(MainActivity.this, e -> {
        });
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; "Yes" clears the account, may sign out
     * of Google, then restarts at the sign-in screen.
     */
    private void logOutDialog(MainActivity activity, String title, String text) {
        AlertDialog builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)

                .setNegativeButton("No", (dialog, id) -> dialog.dismiss())
                .setPositiveButton("Yes", (dialog, id) -> {
                    AnswersLog.logSignOut(ClockInEvent.Report.SUCCESS);
                    AccountUtils.clearAccount(this);

                    // The Google sign-out runs only when the SIGNED_IN_GOOGLE flag is set; its
                    // status is only logged and not awaited.
                    if (AccountUtils.getSavedBoolean(this, "SIGNED_IN_GOOGLE")) {
                        signInApi.signOut(googleApiClient).addStatusListener(status -> {
                            if (status != null) {
                                Log.e(LOG_TAG, "logOutDialog: status -> " + status);
                            }
                        });
                    }


                    Toast.makeText(activity, R.string.logged_out, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, SignInActivity.class);
                    // The new-task and clear-top flags, plus finishAffinity, remove this task's
                    // activities, so back from the sign-in screen cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    finishAffinity();
                    startActivity(intent);
                    finish();
                })
                .setCancelable(false).create();
        builder.show();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Observes the user's organizations for as long as this activity is alive and toggles the join
     * and clock-in drawer items on each change.
     */
    private void isBelongToAnOrganization() {
        OrganizationViewModel model = new OrganizationViewModel(getApplication());

        model.fetchAllOrganizations(AccountUtils.getUserId(this)).observe(this, organizations -> {
            // With at least one organization, clock-in is shown and join is hidden.
            if (organizations != null && !organizations.isEmpty()) {
                joinItem.setVisible(false);
                clockInItem.setVisible(true);
            } else {
                // With no organizations, the saved company flag decides: no company shows join
                // only, while having a company still shows clock-in.
                boolean userHasNoCompany = userHasNoCompany();
                if (userHasNoCompany) {
                    joinItem.setVisible(true);
                    clockInItem.setVisible(false);

                } else {
                    joinItem.setVisible(false);
                    clockInItem.setVisible(true);
                }
            }
        });
    }

    private boolean userHasNoCompany() {
        return !AccountUtils.userHasCompany(activity);
    }

    /**
     * Only the drawer header is refreshed; extras on the new intent, such as NOTIFICATION_VIEW,
     * are not read here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initUserDrawer();
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Called with the clock-out details; a missing location shows a toast and a GPS check,
     * otherwise the details go to a confirmation dialog.
     */
    @Override
    public void onClockOutFragmentInteraction(LatLng latLng, String workType, String description,
                                              String organizationId, String userEmail,
                                              boolean isWrongLocation) {
        if (latLng == null) {
            Toast.makeText(MainActivity.this, R.string.getting_user_location_message, Toast.LENGTH_SHORT).show();
            MainFragment mainFragment = new MainFragment();
            mainFragment.checkIfGPSEnabledOrIgnore();
        } else {
            Bundle params = new Bundle();
            params.putParcelable("LATLNG", latLng);
            params.putString("LOCATION_ID", organizationId);
            params.putString("clockInType", workType);
            params.putString("clockOutMessage", description);
            params.putString("USER", userEmail);
            // The dialog reads isWrongLocation under the "RIGHT_LOCATION" key.
            params.putBoolean("RIGHT_LOCATION", isWrongLocation);


            ClockOutDialogFragment clockInFragment = new ClockOutDialogFragment();

            FragmentManager fm = getSupportFragmentManager();

            // The dialog cannot be cancelled; its dismiss callback does nothing.
            clockInFragment.setCancelable(false);
            clockInFragment.setArguments(params);
            clockInFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            clockInFragment.setOnDismiss(() -> {
            });

            if (fm != null) {
                clockInFragment.show(fm, "auth_alert");
            }
        }
    }

    /**
     * Both a location and a work type are needed; otherwise only a toast about fetching the
     * location is shown.
     */
    @Override
    public void onClockOutWithExemption(LatLng latLng, String workType, String description, String organizationId) {
        if (latLng != null && workType != null) {
            Intent intent = new Intent(this, BioCloudSelfieActivity.class);
            // The selfie activity is started in verification rather than enrollment mode, without
            // an ID.
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false);
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);
            intent.putExtra("LOCATION_ID", organizationId);
            intent.putExtra("clockInType", workType);
            intent.putExtra("LATLNG", latLng);
            intent.putExtra("clockOutMessage", description);

            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, R.string.getting_user_location_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProviderInstalled() {
        Log.e(LOG_TAG, "onProviderInstalled: provider installed already");
    }

    /**
     * For errors the user can resolve, Play services shows its own dialog with request code 1;
     * cancelling it, or an unresolvable error, ends in a log entry.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
        if (googleAvailability.isUserResolvableError(errorCode)) {
            googleAvailability.showErrorDialogFragment(
                    this,
                    errorCode,
                    1, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onProviderInstallerNotAvailable();
                        }
                    });
        } else {
            onProviderInstallerNotAvailable();
        }
    }
    private void onProviderInstallerNotAvailable() {
        Log.e(LOG_TAG, "onProviderInstallerNotAvailable: cannot update provider");
    }

    /**
     * Forwards the tutorial start to the MainFragment registered by the last openFragment call
     * with its tag.
     */
    @Override
    public void onBeginButtonClicked() {
        Timber.tag(LOG_TAG).e("onBeginButtonClicked ");
        beginOnboardingListener.startTutorials();

    }

    /**
     * Called by openFragment whenever MainFragment is shown, so the listener follows the most
     * recent instance.
     */
    public void setBeginOnboardingListener(BeginOnboarding listener){
        beginOnboardingListener = listener;
    }
}
