/*
 * Drives the main clock-in screen: a map with the user's position, a location picker filled from
 * the local database, a green or red range indicator, and a button that runs a chain of checks
 * before opening a selfie capture or a clock-out reason dialog. Position fixes come from the
 * platform LocationManager, the fused provider callback and a LocationUtils listener, and each of
 * them goes through showUserLocationMarker, which stores userLatLng and re-runs the range check.
 * The chosen OrganizationLocation is kept as the tag of the auto-complete view, and actionType
 * holds whether the next press clocks in or out; the clock-in path reads both. The range result
 * sits in a static flag, so every instance shares it. The permission and GPS checks prompt the
 * user and return false until their requirements hold.
 */
package com.belsavo.iclocker.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BioCloudSelfieActivity;
import com.belsavo.iclocker.activity.JoinInstitutionActivity;
import com.belsavo.iclocker.activity.LocationHelperActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.adapter.DashboardLocationSpinnerAdapter;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.database.viewmodel.NotificationDetailsViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.dialog.NotificationDetailsDialogFragment;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.interfaces.BeginOnboarding;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.interfaces.OnFragmentButtonsInteractionListener;
import com.belsavo.iclocker.interfaces.SingleUserListener;
import com.belsavo.iclocker.pojo.FirebaseEventType;
import com.belsavo.iclocker.pojo.LocationConfirmation;
import com.belsavo.iclocker.pojo.NotificationDetailsModel;
import com.belsavo.iclocker.receiver.GeofenceReceiver;
import com.belsavo.iclocker.rest.response.SubscriptionStatusResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.PushLocationCoordinateConfirmation;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.LocationUtils;
import com.belsavo.iclocker.utils.MainFragmentUtil;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements LocationListener for platform fixes and OnMapReadyCallback for the map, along with
 * the tutorial, onboarding, dialog-button and LocationUtils callbacks. The host must be an
 * AppCompatActivity that implements OnFragmentInteractionListener, or onAttach throws. onResume
 * and the tutorial methods also cast it to MainActivity.
 */
public class MainFragment extends Fragment implements LocationListener,
		OnMapReadyCallback,
		MainTutorialFragment.OnFragmentInteractionListener,
		BeginOnboarding,
		OnFragmentButtonsInteractionListener,
		LocationUtils.UpdateLocation {
	public static final String TAG = "MainFragment";
	private Marker userMarker;
	private GoogleApiClient locationClient;
	private AppCompatActivity activity;
	private ActionType actionType;
	private LatLng userLatLng;
	private Location userLocation;
	private boolean mapReady;
	private OnFragmentInteractionListener mListener;
	private String userId = "";
	private String dateText;
	private Date date = new Date();
	GeofenceReceiver receiver;
	/**
	 * Static, so every instance in the process shares one count. showWrongLocationDialogFragment
	 * adds one each time it is about to show the wrong-location dialog, and only when a fragment
	 * manager is present.
	 */
	public static short buttonClickCount;
	TextView tvExtension;
	TextView tvExpectedTime;
	Handler handler;
	View indicatorView;
	CardView orgNameLayout;
	/**
	 * Recomputed from each fix in showUserLocationMarker and onMapReady. The clock-in and
	 * clock-out paths do not read this field; they call Utilities.isMockLocation on the stored
	 * Location themselves.
	 */
	boolean isLocationMocked = false;
	/**
	 * Static, so the last range result written by changeIndicator is shared by every instance and
	 * stays set until the next check. authUserSelfie and doClockOutWithReason read it through
	 * isInRightLocation.
	 */
	private static boolean inRightLocation;
	/**
	 * Set when the first location permission result arrives. From then on, a missing permission
	 * with no rationale to show leads to the permanent-denial dialog instead of another system
	 * request.
	 */
	private boolean locationPermissionRequested = false;
	/**
	 * The same rule as the location flag, applied to the camera and storage permissions in
	 * haveSmileDetectorPermissionsBeenGranted.
	 */
	private boolean smilePermissionRequested = false;
	/**
	 * Only onDestroy clears this flag, so the guarded block in onResume requests fused updates at
	 * most once for each fragment instance.
	 */
	private boolean locationUpdatesRequested = false;

	/**
	 * Geofence radius in metres. makeInternetCall sets it from the location's threshold before the
	 * geofence, the distance check and the map circle use it. A threshold of 0 becomes 5000.
	 */
	private float radius = 0F;
	/**
	 * The one geofence circle kept on the map. Each successful geofence add removes it before
	 * drawing a new one, so circles do not pile up when the location is selected again.
	 */
	private Circle geofenceCircle;

	private LocationRequest locationRequest;
	LocationUtils locationUtils;

	/**
	 * Stores the two strings in the argument bundle under the keys "param1" and "param2", so the
	 * platform can restore them when it re-creates the fragment.
	 */
	public static MainFragment newInstance(String param1, String param2) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Get new instance of the class
	 */
	public MainFragment() {
		// Formatted once, at construction, in the device's default locale: short weekday, full
		// month name, day and four-digit year. The date label therefore shows the day the fragment
		// was built, not the day it is viewed.
		dateText = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.getDefault()).format(date);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate and sets activity, so LocationUtils is normally built
		// here. It gets the Wi-Fi manager from the application context and reports fixes back
		// through onUserLocationUpdated.
		if (activity != null) {
			WifiManager mWifiManager = (WifiManager) activity.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			locationUtils = new LocationUtils(activity, mWifiManager);
			locationUtils.setUpdateLocation(this);
		}

		// Bound to the main looper. The cannotVerifyUser receiver posts its button text change
		// through it.
		handler = new Handler(Looper.getMainLooper());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onViewCreated(@NonNull View mainView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(mainView, savedInstanceState);
		this.mainView = mainView;

		// Read before any view-model query, because every database lookup below is keyed by this
		// user id.
		userId = AccountUtils.getUserId(activity);

		indicatorView = this.mainView.findViewById(R.id.view_indicator);
		orgNameLayout = this.mainView.findViewById(R.id.layout_org_name);

		// When Play services are missing or out of date, this asks the platform to prompt the user
		// to install or update them. The map and the fused location calls depend on them.
		if (!Utilities.isGooglePlayServicesAvailable(activity)) {
			GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
		}

		gpsButton = mainView.findViewById(R.id.gps_btn);
		LinearLayout displayContainer = mainView.findViewById(R.id.org_display);
		footerLayout = mainView.findViewById(R.id.ll_footer_view);
		tvExtension = mainView.findViewById(R.id.extension);
		tvExpectedTime = mainView.findViewById(R.id.expected_clock_in_time);
		mMapView = mainView.findViewById(R.id.mapView);
		// If initialisation fails, the exception goes to Crashlytics and view setup carries on, so
		// the rest of the screen still builds.
		try {
			MapsInitializer.initialize(activity);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		// The MapView must get onCreate before getMapAsync. The GoogleMap then arrives
		// asynchronously in onMapReady, which sets up location requests and geofence receivers.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMapAsync(this);

		isBelongToAnOrganization();

		haveDeviceRequirementsBeenMet(activity);

		// On a press anywhere in the container while the location field has focus, this checks the
		// touch point against the field's on-screen rectangle. A press outside it clears focus,
		// hides the cursor and closes the soft keyboard.
		displayContainer.setOnTouchListener((v, event) -> {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (locationAutoComplete.isFocused()) {
							Rect outRect = new Rect();
							locationAutoComplete.getGlobalVisibleRect(outRect);
							if (!Objects.requireNonNull(outRect).contains((int) event.getRawX(),
									(int) event.getRawY())) {
								locationAutoComplete.clearFocus();
								locationAutoComplete.setCursorVisible(false);
								InputMethodManager imm = (InputMethodManager) v.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm != null) {
									imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								}
							}
						}
					}
					// Returning false leaves the event unconsumed, so child views inside the
					// container still get their touches.
					return false;
				}
		);

		TextView clockInDate = mainView.findViewById(R.id.clock_in_date);
		clockInDate.setText(dateText);
		clockInButton = mainView.findViewById(R.id.clock_in_button);
		// Starts disabled. A new location fix in showUserLocationMarker or a clock-in log lookup
		// in setClockInButtonType enables it.
		clockInButton.setEnabled(false);

		locationAutoComplete = mainView.findViewById(R.id.act_location);
		locationAutoComplete.clearFocus();
		locationAutoComplete.setCursorVisible(false);


		clockInButton.setOnClickListener(view -> {
					// The && stops at the first gate that fails. A user missing both sets of
					// permissions is asked for location on one tap and for camera and storage on a
					// later tap. clockInUser runs only when both return true.
					if (haveDeviceRequirementsBeenMet(activity) && haveSmileDetectorPermissionsBeenGranted(activity)) {
						clockInUser();
					}
				}
		);

		UserViewModel userViewModel = new UserViewModel(activity.getApplication());
		// The observer follows the activity's lifecycle and fires again whenever the user row
		// changes. An unenrolled user sees the bottom sheet on each such change.
		userViewModel.fetchSingleUserLive(userId).observe(activity, user -> {
			if (user != null) {
				if (!user.isEnrolled())
					showBottomSheetDialogFragment();
			}
		});

		if (locationAutoComplete != null) {
			checkUserLocationRange();
		}

		setClockInButtonType();

		// Registered with the activity, not with LocalBroadcastManager. These receivers show the
		// outcome of an uploaded location confirmation and handle a CANNOT_VERIFY_USER event by
		// undoing a pending clock-in.
		IntentFilter filter = new IntentFilter("com.belsavo.iclocker.location.confirmation");
		activity.registerReceiver(locationConfirmationReceiver, filter);

		IntentFilter cannotVerifyUserFilter = new IntentFilter(FirebaseEventType.CANNOT_VERIFY_USER.name());
		activity.registerReceiver(cannotVerifyUser, cannotVerifyUserFilter);

		// First-run tutorial. When the launching intent carries DONE_ONBOARDING_1, its boolean is
		// passed to the tutorial; otherwise the default instance is shown in the child fragment
		// manager.
		if (!AccountUtils.hasOnBoarded(activity)) {
			MainTutorialFragment tutorialFragment;
			if (activity.getIntent().hasExtra("DONE_ONBOARDING_1")) {
				tutorialFragment = MainTutorialFragment.newInstance(
						activity.getIntent().getBooleanExtra("DONE_ONBOARDING_1",
								false), "");
			} else {
				tutorialFragment = new MainTutorialFragment();
			}
			tutorialFragment.setOnFragmentInteractionListener(() -> {
			});
			tutorialFragment.show(getChildFragmentManager(), "tutorial");
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated. If no GoogleMap has been delivered yet, it looks the MapView
		// up again and repeats getMapAsync so onMapReady can still fire.
		MapsInitializer.initialize(activity);
		if (mMapView != null) {
			mMapView.onCreate(savedInstanceState);
		}
		if (googleMap == null) {
			mMapView = mainView.findViewById(R.id.mapView);
			mMapView.getMapAsync(this);
		}
	}

	public void setClockInButtonType() {
		if (!isAdded() && activity == null) {
			return;
		}

		// The tag holds the location picked in the auto-complete, or the one set by
		// checkIfUserIsWithinRange. With no tag, nothing changes and the button keeps its current
		// state.
		OrganizationLocation organizationLocation = (OrganizationLocation)
				locationAutoComplete.getTag();

		if (organizationLocation != null) {
			ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(activity.getApplication());
			clockInLogViewModel.fetchSingleClockInLog(organizationLocation.getLocationId(),
					userId).observe(activity, clockInLog -> {
				if (clockInLog != null) {
					// Saves the type shown before the log is applied. setLocationDefaults calls
					// back into this method, so it runs only when the type changed. On the second
					// pass the type is equal and the calls stop.
					ActionType shown = actionType;
					setClockInButtonText(organizationLocation, clockInLog);
					if (actionType != shown) {
						setLocationDefaults(organizationLocation);
					}
				} else {
					// No log for this location and user means the next action is a clock-in.
					actionType = ActionType.CLOCK_IN;
					clockInButton.setText(R.string.am_in);
				}
				setActionType(actionType);
				// Enabled here whichever branch ran, which undoes the disable done in
				// proceedToClockIn once the log observer fires again.
				clockInButton.setEnabled(true);
				clockInButton.setFocusable(true);
			});
		}
	}

	/**
	 * @param orgLoc   the organization location
	 * @param clockLog the clock in log info
	 */
	private void setClockInButtonText(OrganizationLocation orgLoc, ClockInLog clockLog) {
		// Takes the type from the latest log. Any type for which isClockIn is false shows the
		// clock-out label and, when the location has a clock-out time, that time in the location's
		// resumption time zone; without one the footer is hidden. A clock-in type resets
		// actionType to CLOCK_IN.
		actionType = clockLog.getLogActionType();
		if (!actionType.isClockIn()) {
			clockInButton.setText(R.string.clock_out_text);
			if (orgLoc.hasClockOutTime()) {
				tvExpectedTime.setVisibility(View.VISIBLE);
				tvExtension.setVisibility(View.GONE);
				final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(orgLoc.getResumptionTimezoneId()));
				String hourMinute = MainFragmentUtil.getResumptionTimeString(calendar, orgLoc.getClockOutTime());
				String startTime = activity.getString(R.string.dashboard_clock_out_text, String.valueOf(hourMinute));
				tvExpectedTime.setText(startTime);
				tvExpectedTime.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		} else {
			actionType = ActionType.CLOCK_IN;
			clockInButton.setText(R.string.am_in);
		}
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType type) {
		actionType = type;
	}

	private LocationManager locationManager;

	/**
	 * Created lazily from the activity on first use and then reused; onResume and the device
	 * checks depend on it.
	 */
	private LocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}

	private FusedLocationProviderClient fusedLocationClient;

	private FusedLocationProviderClient getFusedLocationClient() {
		if (fusedLocationClient == null) {
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
		}

		return fusedLocationClient;
	}

	/**
	 * The fused provider can deliver several fixes in one result. Each is drawn in turn, so the
	 * last fix in the batch is the one kept in userLocation and userLatLng. Results that arrive
	 * after the fragment has left its activity are dropped.
	 */
	LocationCallback mLocationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			if (getActivity() == null) {
				return;
			}

			List<Location> locationList = locationResult.getLocations();
			for (Location location : locationList) {
				showUserLocationMarker(location);
			}
		}
	};

	View mainView;

	private GoogleMap googleMap;

	private GoogleApiClient googleApiClient;

	MapView mMapView;

	private Button clockInButton;
	private View gpsButton;
	LinearLayout footerLayout;

	/**
	 * Auto complete text view for org name
	 */
	private AutoCompleteTextView locationAutoComplete;

	/**
	 * Request code passed to startResolutionForResult when the location settings dialog is shown.
	 */
	private static final int LOCATION_RESULT_CODE = 1000;

	/**
	 * onRequestPermissionsResult uses 101 for location and 100 for the selfie permissions to tell
	 * the two results apart.
	 */
	private static final int LOCATION_PERMISSION_REQUEST_CODE = 101;

	private static final int SMILE_PERMISSION_REQUEST_CODE = 100;

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}

		super.onPause();

		// Stops fused updates while the screen is not visible. onResume requests them again
		// through updateLocation once GPS is on and permission is held.
		if (fusedLocationClient != null) {
			fusedLocationClient.removeLocationUpdates(mLocationCallback);
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so that exception is swallowed here. Nulling the field makes later pauses
		// skip the call.
		try {
			if (gpsLocationReceiver != null) {
				activity.unregisterReceiver(gpsLocationReceiver);
				gpsLocationReceiver = null;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Shown when the user is not enrolled. It needs the parent fragment manager; with none,
	 * nothing is shown.
	 */
	public void showBottomSheetDialogFragment() {
		BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
		if (getFragmentManager() != null) {
			bottomSheetFragment.show(getFragmentManager(), bottomSheetFragment.getTag());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	@Override public void onDestroy() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}

		super.onDestroy();

		// Cleared so that a new instance, or a re-created view, requests fused updates again in
		// onResume.
		locationUpdatesRequested = false;
		locationManager.removeUpdates(this);

		// The geofence receiver was registered with LocalBroadcastManager in onMapReady, so it
		// must be unregistered there as well. The geofences are then removed through the same
		// pending intent used to add them.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
		if (receiver != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		activity.unregisterReceiver(cannotVerifyUser);

		MainFragmentUtil.removeGeofences(activity, MainFragmentUtil.createGeofencePendingIntent(activity));
	}

	BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
		Context mContext;

		@Override
		public void onReceive(Context context, Intent intent) {
			mContext = context;

			String stringAction = intent.getAction();
			Timber.d(stringAction);

			// Reacts to the system broadcast that reports a change in location providers. When
			// location mode is off and the app is in the foreground, it only writes a log entry.
			if (stringAction != null && stringAction.matches("android.location.PROVIDERS_CHANGED")) {
				int option = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
						Settings.Secure.LOCATION_MODE_OFF);

				//Check if user does not have device location turned on and who's in app currently
				if (option == Settings.Secure.LOCATION_MODE_OFF && Utilities.isAppOnForeground(context)) {
					Log.e(TAG, "onReceive: user GPS not on");
				}
			}
		}
	};

	BroadcastReceiver locationConfirmationReceiver = new BroadcastReceiver() {
		Context mContext;
		@Override
		public void onReceive(Context context, Intent intent) {
			mContext = context;
			String action = intent.getAction();

			if (action != null && action.matches("com.belsavo.iclocker.location.confirmation")) {
				// An intent without a "status" extra counts as success, because the default value
				// is true.
				boolean status = intent.getBooleanExtra("status", true);

				if (status) {
					Snackbar.make(mainView, activity.getString(R.string.location_confirmation_success),
							Snackbar.LENGTH_SHORT).show();

				} else {
					Snackbar.make(mainView, activity.getString(R.string.location_confirmation_failed),
							Snackbar.LENGTH_SHORT).show();
				}
			}

		}
	};

	BroadcastReceiver cannotVerifyUser = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action == null) {
				return;
			}

			// A CANNOT_VERIFY_USER broadcast undoes a clock-in that is still waiting. It fetches
			// the log for the selected location and user, and only when that log is a clock-in in
			// PENDING status does it delete the log and reset the button to the clock-in label.
			if (action.matches(FirebaseEventType.CANNOT_VERIFY_USER.name())) {
				OrganizationLocation organizationLocation = (OrganizationLocation) locationAutoComplete.getTag();

				if (organizationLocation == null) {
					return;
				}

				ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(activity.getApplication());

				clockInLogViewModel.fetchSingleClockInLog(organizationLocation.getLocationId(), userId)
						.observe(activity, clockInLog -> {
							if (clockInLog == null) {
								return;
							}

							if (clockInLog.getActionType().equalsIgnoreCase(ActionType.CLOCK_IN.getName()) &&
									clockInLog.getStatus().equalsIgnoreCase(Status.PENDING.name())) {

								clockInLogViewModel.deleteSingleClockInLog(clockInLog);

								// Posted to the main looper so the button text and redraw happen
								// on the UI thread, whichever thread the observer ran on.
								handler.post(() -> {
									clockInButton.setText(R.string.am_in);
									clockInButton.invalidate();
								});
							}
						});
			}

		}
	};

	@Override
	public void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}

		super.onResume();

		//Update top title
		((MainActivity) activity).setToolbarTitle(R.string.app_name);

		if (locationAutoComplete != null) {
			checkUserLocationRange();
		}

		// The flag stops repeated requests on later resumes. The updateLocation call below still
		// requests fused updates when permission is held and GPS is on.
		if (!locationUpdatesRequested) {
			locationUpdatesRequested = true;
			if (haveDeviceRequirementsBeenMet(activity) && checkHasLocationPermission()) {
				getFusedLocationClient().requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
			}
		}

		// Asks both the network and GPS providers for fixes at most every 3000 ms, and only after
		// the device moves 10 m. A missing provider throws IllegalArgumentException, which goes to
		// Crashlytics. The finally block runs updateLocation whether or not the calls succeeded.
		if (checkHasLocationPermission() && PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
			try {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, this);
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, this);
			} catch (IllegalArgumentException e) {
				Crashlytics.logException(e);
			} finally {
				updateLocation();
			}
		}

		if (!Utilities.isGooglePlayServicesAvailable(activity)) {
			GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
		}

		// Runs again on each resume so the label matches the latest log after a selfie or
		// clock-out screen returns.
		setClockInButtonType();
	}

	/**
	 * Built lazily with the location API and no-op callbacks. onMapReady connects it, and
	 * checkIfGPSEnabledOrIgnore uses it for the SettingsApi check.
	 */
	private GoogleApiClient getGoogleApiClient() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(activity)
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

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (!isAdded() && activity == null) {
			return;
		}

		// Set before anything else. showMarkerAngGeoFence returns early while this is false, so no
		// geofence is added before the map exists.
		mapReady = true;
		this.googleMap = googleMap;
		this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		this.googleMap.getUiSettings().setCompassEnabled(true);

		checkUserLocationRange();

		getGoogleApiClient().connect();

		// Created here, so updateLocation and the onResume request have no request to use until
		// the map is ready. It asks for high-accuracy fixes every 12000 ms, with the fastest
		// interval also at 12000 ms.
		locationRequest = LocationRequest.create();
		locationRequest.setInterval(12000);
		locationRequest.setFastestInterval(12000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		checkIfGPSEnabledOrIgnore();

		// Listens for the geofence ENTER and EXIT actions through LocalBroadcastManager. onDestroy
		// unregisters the receiver.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
		receiver = new GeofenceReceiver();
		IntentFilter filter = new IntentFilter(
				"com.belsavo.iclocker.geofence.ENTER"
		);
		filter.addAction("com.belsavo.iclocker.geofence.EXIT");
		broadcastManager.registerReceiver(receiver, filter);

		// A fix that arrived before the map was ready has no marker yet, so one is drawn here from
		// the stored location at zoom 15.
		if (userLocation != null) {
			if (activity != null && this.googleMap != null) {
				isLocationMocked = Utilities.isMockLocation(userLocation);
				MarkerOptions markerOptions = new MarkerOptions();
				userLatLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
				markerOptions.position(userLatLng);
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user));
				markerOptions.title(activity.getString(R.string.your_location));
				userMarker = this.googleMap.addMarker(markerOptions);
				this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15f));

			}
		}

		// On Marshmallow and later the fused request and the built-in my-location layer are turned
		// on only when permission is held. Earlier versions go through updateLocation, which
		// checks the same permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkHasLocationPermission()) {
				getFusedLocationClient().requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
				this.googleMap.setMyLocationEnabled(true);
			}
		} else {
			updateLocation();
		}

		NotificationDetailsViewModel viewModel = new NotificationDetailsViewModel(MainApplication.getInstance());
		// Shows only the first stored notification. The item is serialised with Gson under
		// NOTIFICATION_ITEM, and this fragment is the dialog's button listener. The
		// MainApplication flag stops it showing again while the flag stays set. show can throw
		// IllegalStateException after the state is saved, and that is logged.
		viewModel.fetchAllNotifications(userId).observe(activity, (final List<NotificationDetailsModel> notificationDetailsModels) -> {

			if (notificationDetailsModels != null && !notificationDetailsModels.isEmpty()) {

				NotificationDetailsModel detailsItem = notificationDetailsModels.get(0);

				final NotificationDetailsDialogFragment dialogFragment = new NotificationDetailsDialogFragment();
				FragmentManager fm = activity.getSupportFragmentManager();
				Bundle args = new Bundle();
				Gson gson = new Gson();
				args.putString("NOTIFICATION_ITEM", gson.toJson(detailsItem));
				dialogFragment.setArguments(args);
				dialogFragment.setCancelable(true);
				dialogFragment.setOnDismiss(() -> {

				});
				dialogFragment.setOnInteraction(this);
				dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);

				try {
					if (!MainApplication.isLocationConfirmationShown()) {
						dialogFragment.show(fm, "alert");
						MainApplication.setLocationConfirmationShown(true);
					}
				} catch (IllegalStateException ise) {
					Log.e(TAG, "Catch IllegalStateException", ise);
				}
			}
		});
	}

	@Override
	public void onConfirmButtonClicked(@NotNull NotificationDetailsModel notificationDetailsModel) {
		Log.e(TAG, "uploadLocationInfo=>" + "latLng=>" + userLatLng);
		// With no fix yet, an indefinite snackbar offers to open the system location settings
		// instead of uploading.
		if (userLatLng == null) {

			Snackbar snackbar = Snackbar.make(mainView, "Switch On Location Services", Snackbar.LENGTH_INDEFINITE)
					.setAction("Fix Now", view -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
			snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white_color));
			snackbar.show();
		} else {
			// Builds the confirmation from the notification's organisation, location and user ids
			// and the current coordinates, then hands it to scheduled background work. The outcome
			// comes back through the location confirmation broadcast.
			LocationConfirmation confirmation = new LocationConfirmation();
			confirmation.setOrgId(notificationDetailsModel.getOrgId());
			confirmation.setLocId(notificationDetailsModel.getLocId());
			confirmation.setLatitude(userLatLng.latitude);
			confirmation.setLongitude(userLatLng.longitude);
			confirmation.setUserId(notificationDetailsModel.getUserId());
			confirmation.setStatus("");

			PushLocationCoordinateConfirmation.Companion.schedulePushLocationWork(confirmation);
			Snackbar.make(mainView, "Uploading...", Snackbar.LENGTH_INDEFINITE).show();
		}
	}

	/**
	 * @param location The location coordinate
	 */
	private void showUserLocationMarker(Location location) {
		// Every fix source ends here. The location is stored even when the map is not ready, so
		// onMapReady can draw it later. The old marker is removed so only one user marker remains.
		this.userLocation = location;
		if (userMarker != null) {
			userMarker.remove();
		}

		isLocationMocked = Utilities.isMockLocation(location);

		if (googleMap != null) {
			userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(userLatLng);
			if (mapReady) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user));
			}
			markerOptions.title(activity.getString(R.string.your_location));
			userMarker = googleMap.addMarker(markerOptions);
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 15f));
			// A fix is now known, so the GPS button is hidden and the clock-in button enabled. The
			// range check runs again, which lets the indicator follow the user as they move.
			gpsButton.setVisibility(View.GONE);
			clockInButton.setEnabled(true);
			checkUserLocationRange();
		}
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Routes by request code. Results with any other code are ignored.
		if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
			doLocationUpdate(grantResults);
		} else if (requestCode == SMILE_PERMISSION_REQUEST_CODE) {
			doSmilePermissionCheck(grantResults);
		}
	}

	private void doSmilePermissionCheck(@NonNull int[] grantResults) {
		// Set before the results are read, so a later denial shows the permanent-denial dialog. An
		// empty result array, as from a cancelled request, does nothing. Any denied entry sends
		// the user back through the permission prompt; when all are granted the clock-in flow
		// starts again.
		smilePermissionRequested = true;

		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					haveSmileDetectorPermissionsBeenGranted(activity);
					return;
				}
			}

			if (checkHaveSmileDetectorPermissons()) {
				clockInUser();
			}
		}
	}

	private void doLocationUpdate(@NonNull int[] grantResults) {
		// Same shape as the selfie check. When every permission is granted and GPS is on, updates
		// are requested at once instead of waiting for the next resume.
		locationPermissionRequested = true;

		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					haveDeviceRequirementsBeenMet(activity);
					return;
				}
			}

			if (haveDeviceRequirementsBeenMet(activity)) {
				updateLocation();
			}
		}
	}

	private void checkIfUserIsEnrolled(SingleUserListener singleUserListener) {
		UserViewModel userViewModel = new UserViewModel(activity.getApplication());
		// The lookup is asynchronous, so the listener passed in runs later with the user, or with
		// null when none is found.
		userViewModel.fetchSingleUser(userId, singleUserListener);
	}

	public void updateLocation() {
		// Does nothing until permission is held, the map is ready and onMapReady has built
		// locationRequest. Turning off the built-in my-location layer leaves the marker from
		// showUserLocationMarker as the only position shown.
		if (checkHasLocationPermission() && getFusedLocationClient() != null && googleMap != null &&
				locationRequest != null && mLocationCallback != null) {
			getFusedLocationClient().requestLocationUpdates(locationRequest, mLocationCallback, Looper.myLooper());
			googleMap.setMyLocationEnabled(false);
		}
	}

	/**
	 * True only when both fine and coarse location are granted.
	 */
	public boolean isPermissionGranted() {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public void gpsDisabledDialog() {
		GpsDeclinedDialog gpsDeclinedDialog = new GpsDeclinedDialog();
		FragmentManager fragmentManager = getFragmentManager();
		// Not cancelable by touch or back; only its own dismiss callback closes it.
		gpsDeclinedDialog.setCancelable(false);
		gpsDeclinedDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
		gpsDeclinedDialog.setOnDismiss(gpsDeclinedDialog::dismiss);
		if (fragmentManager != null) {
			gpsDeclinedDialog.show(fragmentManager, "alert");
		}
	}


	/**
	 * Proceed with step three process
	 *
	 * @param locationId the location unique identifier
	 */
	private void authUserSelfie(String locationId) {
		// Checks in this order: the range flag, then GPS and permissions, then a mocked location,
		// then whether a fix and an action type exist. A user out of range sees the wrong-location
		// dialog before any permission prompt.
		if (!isInRightLocation()) {
			showWrongLocationDialogFragment(locationId);
		} else {
			if (haveDeviceRequirementsBeenMet(activity) && haveSmileDetectorPermissionsBeenGranted(activity)) {
				if (Utilities.isMockLocation(userLocation)) {
					Utilities.showAlertDialog(activity, getString(R.string.mocked_location_title),
							getString(R.string.mocked_location_text));

					return;
				}

				if (userLatLng != null && actionType != null) {
					// The selfie activity gets the location id, the action name and the
					// coordinates as a parcelable LatLng, with both selfie mode flags set to
					// false.
					Intent intent = new Intent(activity, BioCloudSelfieActivity.class);
					intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false);
					intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);
					intent.putExtra("LOCATION_ID", locationId);
					intent.putExtra("clockInType", actionType.getName());
					intent.putExtra("LATLNG", userLatLng);
					startActivity(intent);
				} else {
					// No fix or action type yet. After the toast, the settings check and update
					// request run so that a later tap can go ahead.
					Toast.makeText(activity, R.string.getting_user_location_message,
							Toast.LENGTH_SHORT).show();
					checkIfGPSEnabledOrIgnore();
					updateLocation();
				}

			}
		}
	}

	/**
	 * Display the clock out reason dialog fragment
	 *
	 * @param locationId location id
	 */
	private void doClockOutWithReason(String locationId) {
		if (!isAdded() && activity == null) {
			return;
		}

		// The clock-out reason dialog needs the same GPS, permission and mock-location checks as
		// the selfie path.
		if (haveDeviceRequirementsBeenMet(activity) && haveSmileDetectorPermissionsBeenGranted(activity)) {
			if (Utilities.isMockLocation(userLocation)) {
				Utilities.showAlertDialog(activity, activity.getString(R.string.mocked_location_title),
						activity.getString(R.string.mocked_location_text));

				return;
			}

			ClockOutReasonFragment clockOutFragment = new ClockOutReasonFragment();

			Bundle data = new Bundle();
			data.putString("LOCATION_ID", locationId);
			data.putParcelable("LATLNG", userLatLng);
			data.putString("actionType", actionType.getName());
			// The range result is passed to the dialog instead of blocking here, so an early
			// clock-out is not stopped by being out of range.
			data.putBoolean("RIGHT_LOCATION", isInRightLocation());
			clockOutFragment.setArguments(data);
			clockOutFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);
			if (getFragmentManager() != null) {
				try {
					clockOutFragment.show(getFragmentManager(), "clockOutReasonFragment");
				} catch (Exception error) {
					Timber.tag(TAG).d("Exception happened.");
				}
			}
		}
	}

	public void showWrongLocationDialogFragment(String locationId) {
		WrongLocationDialogFragment wrongLocationDialogFragment = new WrongLocationDialogFragment();

		Bundle data = new Bundle();
		data.putString("LOCATION_ID", locationId);
		data.putParcelable("LATLNG", userLatLng);
		// The dialog gets the location, the coordinates and the pending action. Its help option
		// opens LocationHelperActivity with the same coordinates.
		data.putString("actionType", actionType.getName());

		wrongLocationDialogFragment.setArguments(data);
		wrongLocationDialogFragment.setOnHelpDismiss(() -> {
			Intent nextIntent = new Intent(activity, LocationHelperActivity.class);
			nextIntent.putExtra("LATLNG", userLatLng);
			startActivity(nextIntent);
		});

		try {
			if (getFragmentManager() != null) {
				buttonClickCount++;
				wrongLocationDialogFragment.show(getFragmentManager(), wrongLocationDialogFragment.getTag());
			}
		} catch (IllegalStateException ise) {
			Timber.d(ise);
		}
	}

	/**
	 * Check if user belongs to an organization
	 */
	private void isBelongToAnOrganization() {
		if (!isAdded() && activity == null) {
			return;
		}

		// A user who has just come from the join screen is skipped, and the button keeps its
		// label. Otherwise the label is set from the stored organisations.
		boolean fromJoinInstitution = Objects.requireNonNull(getActivity()).getIntent().getBooleanExtra("FROM_JOIN_INSTITUTION",
				false);
		if (fromJoinInstitution) {
			return;
		}

		OrganizationViewModel organizationViewModel = new OrganizationViewModel(activity.getApplication());
		organizationViewModel.fetchAllOrganizations(userId).observe(this, organizations -> {
			if (organizations != null && !organizations.isEmpty()) {
				// Stored organisations, or a company flag in the account, give the clock-in label.
				// Only a user with neither sees the join-company label.
				clockInButton.setText(R.string.am_in);
			} else if (userHasNoCompany()) {
				clockInButton.setText(R.string.text_join_company);
			} else {
				clockInButton.setText(R.string.am_in);
			}
		});


	}

	private boolean haveDeviceRequirementsBeenMet(Activity activity) {
		// Returns true only when GPS is on and the location permissions are granted. Otherwise it
		// prompts and returns false: GPS off starts the settings check; a missing permission shows
		// the rationale when the system asks for one, the permanent-denial dialog after an earlier
		// request, or else the system request. Callers must treat false as "not yet", not as a
		// final refusal.
		if (PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
			if (!checkHasLocationPermission()) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
						||
						ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
								Manifest.permission.ACCESS_COARSE_LOCATION)) {

					PermissionUtils.showPermissionRationale(activity, LOCATION_PERMISSION_REQUEST_CODE,
							getString(R.string.text_dialog_message_location_permission_rationale),
							PermissionUtils.LOCATION_PERMISSIONS);
				} else {
					if (locationPermissionRequested) {
						PermissionUtils.showPermissionRationaleForPermanentDenials(activity,
								getString(R.string.text_dialog_message_location_permission_after_rationale_shown));
					} else {
						ActivityCompat.requestPermissions(this.activity, PermissionUtils.LOCATION_PERMISSIONS,
								LOCATION_PERMISSION_REQUEST_CODE);
					}
				}

				return false;
			}

			return true;
		} else {
			checkIfGPSEnabledOrIgnore();
			return false;
		}
	}

	private boolean checkHasLocationPermission() {
		return PermissionUtils.arePermissionsGranted(activity, PermissionUtils.LOCATION_PERMISSIONS);
	}

	private boolean checkHaveSmileDetectorPermissons() {
		return PermissionUtils.arePermissionsGranted(activity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
	}

	private boolean haveSmileDetectorPermissionsBeenGranted(Activity activity) {
		// Covers camera and storage. The rationale is shown if any one of the three permissions
		// needs it; the fallbacks follow the same order as the location check.
		if (PermissionUtils.arePermissionsGranted(activity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS)) {
			return true;
		}

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// show rationale
			PermissionUtils.showPermissionRationale(activity, SMILE_PERMISSION_REQUEST_CODE,
					getString(R.string.text_title_smile_detector_permission_rationale),
					PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
		} else {
			if (smilePermissionRequested) {
				PermissionUtils.showPermissionRationaleForPermanentDenials(activity,
						getString(R.string.text_title_smile_detector_message_after_rationale_shown));
			} else {
				ActivityCompat.requestPermissions(this.activity, PermissionUtils.SMILE_DETECTOR_PERMISSIONS,
						SMILE_PERMISSION_REQUEST_CODE);
			}
		}

		return false;
	}


	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is cast to AppCompatActivity before the listener check, so a host that is
		// not an AppCompatActivity fails with ClassCastException even when it implements the
		// listener.
		activity = (AppCompatActivity) context;
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new IllegalStateException(
					context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Check if gps service is enabled
	 */
	public void checkIfGPSEnabledOrIgnore() {
		if (!isAdded() && activity == null) {
			return;
		}

		// setAlwaysShow(true) asks for the dialog without a "never" option. The result comes back
		// asynchronously on the client built by getGoogleApiClient.
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);
		PendingResult<LocationSettingsResult> result =
				LocationServices.SettingsApi.checkLocationSettings(getGoogleApiClient(), builder.build());
		result.setResultCallback(locationSettingsResult -> {
			final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();

			int statusCode = status.getStatusCode();
			// A success or SETTINGS_CHANGE_UNAVAILABLE does nothing. RESOLUTION_REQUIRED, and any
			// other code through default, starts the system resolution dialog with request code
			// 1000. A failure to send that intent is ignored.
			switch (statusCode) {
				case LocationSettingsStatusCodes.SUCCESS:
					// All location settings are satisfied. The client can initialize location
					// requests here.
					break;
				case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
					// Location setting are not satisfied. But could be fixed by showing the
					// user a dialog.
					try {
						// Show the dialog by calling startResolutionForResult(),
						// and check the result in onActivityResult().
						status.startResolutionForResult(activity, LOCATION_RESULT_CODE);
					} catch (IntentSender.SendIntentException e) {
						// Ignore the error.
					}
					break;
				default:
					try {
						// Show the dialog by calling startResolutionForResult(),
						// and check the result in onActivityResult().
						status.startResolutionForResult(activity, LOCATION_RESULT_CODE);
					} catch (IntentSender.SendIntentException e) {
						// Ignore the error.
					}
					break;
				case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
					break;
			}
		});
	}

	public void clockInUser() {
		if (!isAdded() && activity == null) {
			return;
		}

		// Enrollment is checked first, through an asynchronous lookup. Only a user found and
		// marked unenrolled gets the bottom sheet; a null user goes on to the location checks.
		checkIfUserIsEnrolled(user -> {
			if (user != null && !user.isEnrolled()) {
				showBottomSheetDialogFragment();
			} else {
				OrganizationLocation organizationLocation = (OrganizationLocation) locationAutoComplete.getTag();
				String enteredLocationName = locationAutoComplete.getText().toString().trim();

				// No location selected. A user without a company is sent to join one; otherwise an
				// alert tells them to contact an admin.
				if (organizationLocation == null) {
					if (userHasNoCompany()) {
						startActivity(new Intent(activity, JoinInstitutionActivity.class));

					} else {
						Utilities.showAlertDialog(activity, R.string.no_location_title,
								R.string.no_active_location_contact_admin);
					}
					return;
				}

				// The typed text must match the tagged location's name, compared trimmed and
				// without regard to case. For example, " Main Gate " typed against a tag named
				// "main gate" passes. Text edited after a selection no longer matches, which stops
				// the stale tag from being used.
				if (!enteredLocationName.equalsIgnoreCase(organizationLocation.getName().trim())) {
					Snackbar.make(clockInButton, R.string.no_locations_with_name_text, Snackbar.LENGTH_LONG).show();
					return;
				}

				//default the action type to clock in if not set
				if (actionType == null) {
					actionType = ActionType.CLOCK_IN;
				}

				// Clock-ins need automatic network time. When it is off, the time settings dialog
				// is shown and the flow stops.
				if (!Utilities.isTimeSettingsAutomatic(activity)) {
					Utilities.showTimeSettingsDialog(activity, actionType);
					return;
				}

				if (!organizationLocation.isActive()) {
					Snackbar.make(clockInButton, R.string.deactivated_location, Snackbar.LENGTH_LONG).show();
					return;
				}

				// With a connection, the subscription is checked on the server first. Offline, the
				// flow goes straight to proceedToClockIn.
				if (Utilities.haveNetworkConnection(activity)) {
					getOrgSubscriptionStatus(organizationLocation);
				} else {
					proceedToClockIn(organizationLocation);
				}
			}
		});

	}

	@Override public void onLocationChanged(Location location) {
		if (!isAdded() && activity == null) {
			return;
		}

		// Platform LocationManager fixes take the same path as the fused and LocationUtils fixes.
		showUserLocationMarker(location);
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override public void onUserLocationUpdated(Location location) {
		if (!isAdded() && activity == null) {
			return;
		}

		showUserLocationMarker(location);
	}

	@Override
	public void onBeginButtonClicked() {
		// Runs the tutorial highlight sequence over the indicator, the organisation card, the map,
		// the toolbar and the clock-in button. startTutorials below runs the same sequence.
		MainFragmentUtil.createTargetSequence(activity, indicatorView, orgNameLayout,
				mMapView, ((MainActivity) activity).getToolbar(), clockInButton);
	}

	/**
	 * Show all tutorials for the
	 * 1. Organization name banner
	 * 2. Google map location services
	 * 3. Toolbar
	 * 4. Clock in button
	 */
	@Override
	public void startTutorials() {
		MainFragmentUtil.createTargetSequence(activity, indicatorView, orgNameLayout,
				mMapView, ((MainActivity) activity).getToolbar(), clockInButton);
	}

	/**
	 * Populates the dropdown spinner with locations
	 * Retrieves all locations from database
	 */
	private void checkUserLocationRange() {
		if (!isAdded() && activity == null) {
			return;
		}

		OrganizationLocationViewModel organizationLocationViewModel =
				new OrganizationLocationViewModel(activity.getApplication());

		// Each call adds a new observer to the activity lifecycle, and every database change
		// rebuilds the adapter. The dropdown holds only active locations, while the whole list is
		// scanned.
		organizationLocationViewModel.fetchAllLocations(userId).observe(activity, organizationLocations -> {
			if (organizationLocations == null) {
				return;
			}

			List<String> locationNames = new ArrayList<>();
			List<OrganizationLocation> activatedLocations = new ArrayList<>();
			for (OrganizationLocation location : organizationLocations) {
				locationNames.add(location.getName());
				if (location.isActive()) {
					activatedLocations.add(location);
				}
			}

			if (locationAutoComplete != null) {
				// Suggestions start after one typed character.
				locationAutoComplete.setThreshold(1);
				DashboardLocationSpinnerAdapter adapter = new DashboardLocationSpinnerAdapter(activatedLocations, activity);
				locationAutoComplete.setAdapter(adapter);
				locationAutoComplete.setOnClickListener(v -> locationAutoComplete.setCursorVisible(true));
				// A selection sets both the text and the tag, and the clock-in checks later
				// compare these two. Footer defaults are applied right away, and the range check
				// runs only once a fix exists.
				locationAutoComplete.setOnItemClickListener((parent, view, position, id) -> {
					OrganizationLocation location = adapter.getItem(position);
					if (location != null) {
						String locationName = location.getName();
						Log.e(TAG, "initAutoComplete: locationName-> " + locationName);
						locationAutoComplete.setText(locationName);
						locationAutoComplete.setTag(location);
						setLocationDefaults(location);
						if (userLatLng != null) {
							makeInternetCall(location);
						}
					}
				});
				locationAutoComplete.clearFocus();
			}
		});

		// Runs once per call, separately from the observer, to pick the default location or fall
		// back to the first stored one.
		checkIfUserIsWithinRange();
	}

	/**
	 * Display spinner information about the set attendance interval based on ui design
	 *
	 * @param location location information
	 */
	private void setLocationDefaults(OrganizationLocation location) {
		if (!isAdded() && activity == null) {
			return;
		}

		// A typed name that is not empty is written back to the field, and the card is shown. The
		// footer then shows the expected start time in the location's time zone, and the grace
		// period when it is above zero.
		CardView orgNameLayout = mainView.findViewById(R.id.layout_org_name);

		String locationName = location.getName();
		if (!TextUtils.isEmpty(locationName)) {
			locationAutoComplete.setText(locationName);
			locationAutoComplete.clearFocus();
			locationAutoComplete.setCursorVisible(false);
			orgNameLayout.setVisibility(View.VISIBLE);
		}

		final long millis = location.getResumption();
		final String timeZoneId = location.getResumptionTimezoneId();

		// With no time zone the footer is hidden, and the method returns before the button type is
		// refreshed.
		if (TextUtils.isEmpty(timeZoneId)) {
			footerLayout.setVisibility(View.GONE);
			return;
		}

		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));

		if (!isAdded() || activity == null) {
			return;
		}

		// A resumption value of 0 means no start time is shown, so the footer is hidden.
		if (millis == 0) {
			footerLayout.setVisibility(View.GONE);
		} else {
			String hourMinute = MainFragmentUtil.getResumptionTimeString(calendar, millis);
			String startTime = activity.getString(R.string.expected_clock_in_time, hourMinute);
			tvExpectedTime.setText(startTime);
			footerLayout.setVisibility(View.VISIBLE);

			int gracePeriodInMins = location.getGracePeriodInMinutes();
			// A grace period of 15 shows the extension line; 0 or less hides it.
			if (gracePeriodInMins > 0) {
				String extensionPeriod = activity.getString(R.string.extension_period, String.valueOf(gracePeriodInMins));
				tvExtension.setText(extensionPeriod);
				footerLayout.setVisibility(View.VISIBLE);
			} else {
				tvExtension.setVisibility(View.GONE);
			}
		}

		// For a pending clock-out, the clock-out time replaces the start time and the grace line
		// is hidden. A location without a clock-out time hides the footer.
		if (ActionType.CLOCK_OUT.equals(actionType)) {
			if (location.hasClockOutTime()) {
				final long clockOutTime = location.getClockOutTime();
				String hourMinute = MainFragmentUtil.getResumptionTimeString(calendar, clockOutTime);
				tvExpectedTime.setVisibility(View.VISIBLE);
				tvExtension.setVisibility(View.GONE);
				String message = activity.getString(R.string.dashboard_clock_out_text, String.valueOf(hourMinute));
				tvExpectedTime.setText(message);
				tvExpectedTime.setGravity(Gravity.CENTER_HORIZONTAL);
			} else {
				footerLayout.setVisibility(View.GONE);
			}
		}

		// Refreshes the button label from the clock-in log. setClockInButtonType calls back here
		// only when the action type changes.
		setClockInButtonType();
	}

	/**
	 * check if user is within the formation location area
	 * based on the already selected location or default location
	 */
	private void checkIfUserIsWithinRange() {

		OrganizationLocationViewModel organizationLocationViewModel = new
				OrganizationLocationViewModel(activity.getApplication());

		UserDefaultLocationViewModel userDefaultLocationViewModel =
				new UserDefaultLocationViewModel(activity.getApplication());

		// Prefers the user's stored default location. If that id no longer matches a stored
		// location, the first of all the user's locations is used. A user with no default does
		// nothing here.
		userDefaultLocationViewModel.fetchSingleUserDefaultLocation(userId, userDefaultLocation -> {
			if (userDefaultLocation == null) {
				return;
			}

			organizationLocationViewModel.fetchSingleLocation(userDefaultLocation.getLocationId(), userId, location -> {
				if (location != null) {
					locationAutoComplete.setTag(location);
					setLocationDefaults(location);
					if (userLatLng != null) {
						makeInternetCall(location);
					}
				} else {
					organizationLocationViewModel.fetchAllLocations(userId).observe(activity, orgLocations -> {
						if (orgLocations != null && !orgLocations.isEmpty()) {
							OrganizationLocation loc = orgLocations.get(0);
							locationAutoComplete.setTag(loc);
							setLocationDefaults(loc);
							if (userLatLng != null) {
								makeInternetCall(loc);
							}
						}
					});
				}
			});
		});
	}

	/**
	 * This checks if user is within the specified geolocation range
	 *
	 * @param location {@link OrganizationLocation}
	 */
	private void makeInternetCall(OrganizationLocation location) {
		// The radius is set before anything else, so the geofence and distance check use it. A
		// threshold of 0 becomes 5000 m; a threshold of 300 stays 300 m.
		int radius = location.getRadiusThreshold();
		this.radius = radius == 0 ? 5000 : radius;

		// Offline, the indicator is left as it was.
		if (Utilities.haveNetworkConnection(activity)) {
			// A location with coordinates uses a map marker, a geofence and a distance check.
			// Without coordinates, the user's current position is reverse-geocoded and the region
			// is compared instead.
			if (location.hasValidCoordinates()) {
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				showMarkerAngGeoFence(location.getName(), latLng);

			} else {
				String countryName = location.getCountryName();
				String stateName = location.getStateName();

				Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
				try {
					// Asks for up to three addresses and uses only the first. It needs userLatLng,
					// which every caller checks before calling.
					List<Address> addressList = geocoder.getFromLocation(userLatLng.latitude, userLatLng.longitude, 3);
					if (addressList == null) {
						Log.e(TAG, "makeInternetCall: no address found");
						return;
					}

					if (!(addressList.isEmpty())) {
						Address address = addressList.get(0);

						// COUNTRY locations match on country name. STATE locations need both
						// country and state names and match on country and admin area. Any other
						// type, or missing names, leaves the indicator unchanged.
						if (location.getLocationType().equals("COUNTRY") && !TextUtils.isEmpty(countryName)) {
							boolean areInTheSameRegion = countryName.equalsIgnoreCase(address.getCountryName());
							changeIndicator(areInTheSameRegion);
						} else {
							boolean hasCountryAndState = !TextUtils.isEmpty(countryName) &&
									!TextUtils.isEmpty(
											stateName);
							if (location.getLocationType().equals("STATE") && hasCountryAndState) {
								boolean areInTheSameRegion = countryName.equalsIgnoreCase(address.getCountryName()) &&
										stateName.equalsIgnoreCase(address.getAdminArea());
								changeIndicator(areInTheSameRegion);
							}
						}

					} else {
						Timber.d("makeInternetCall: address size  in else %s", addressList.size());
					}
				} catch (IOException e) {
					// if an exception still occur for unable to connect to host server
					Timber.d(e, "makeInternetCall: IOException");
				}
			}
		}
	}

	/**
	 * Change the location indicator to red if areInTheSameRegion value is false or green if otherwise
	 *
	 * @param areInTheSameRegion boolean state to determine current location state
	 */
	private void changeIndicator(boolean areInTheSameRegion) {
		// The shared flag is updated before the view lookup, so the clock-in checks see the result
		// even when the indicator view is not found.
		setInRightLocation(areInTheSameRegion);
		View view = mainView.findViewById(R.id.view_indicator);
		if (view == null) {
			return;
		}

		if (areInTheSameRegion) {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.green_circle_indicator));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setBackground(ContextCompat.getDrawable(activity, R.drawable.red_circle_indicator));
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * method to add marker and geofence areas
	 *
	 * @param locationName the name of the location
	 * @param latLng       latitude and longitude
	 */
	private void showMarkerAngGeoFence(String locationName, LatLng latLng) {
		if (!mapReady) {
			return;
		}

		MarkerOptions options = new MarkerOptions();
		// Adds a green marker each time. Earlier markers for the same location stay on the map.
		options.position(latLng)
				.position(latLng)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
				.title(locationName);
		googleMap.addMarker(options);

		GeofencingRequest geofenceRequest = MainFragmentUtil.createGeofenceRequest(MainFragmentUtil.createGeofence(latLng, radius));
		addGeofence(geofenceRequest, latLng);

		// The two Location objects exist only to measure distance; their provider name is not
		// used.
		Location userLocation = new Location("");
		Location geofenceCenterLocation = new Location("");

		userLocation.setLatitude(userLatLng.latitude);
		userLocation.setLongitude(userLatLng.longitude);

		geofenceCenterLocation.setLatitude(latLng.latitude);
		geofenceCenterLocation.setLongitude(latLng.longitude);

		// Distance in metres from the location's centre to the user. With a radius of 5000, a
		// distance of 4800 turns the indicator green and 5200 turns it red.
		changeIndicator(geofenceCenterLocation.distanceTo(userLocation) <= radius);
	}

	/**
	 * use geofence request to register geofence transitions to system settings
	 *
	 * @param geofenceRequest method to request geofenceRequest to register to a system settings
	 * @param latLng          latitude and longitude
	 */
	private void addGeofence(GeofencingRequest geofenceRequest, LatLng latLng) {
		// Geofences need fine location permission. Without it, this returns and no circle is
		// drawn.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
				.PERMISSION_GRANTED) {
			return;
		}

		LocationServices.getGeofencingClient(activity)
				.addGeofences(geofenceRequest, MainFragmentUtil.createGeofencePendingIntent(activity))
				.addOnSuccessListener(aVoid -> {
					// Runs only after the system has accepted the geofence. The old circle is
					// replaced by a grey circle whose radius, in metres, matches the geofence,
					// with a translucent stroke and fill.
					if (geofenceCircle != null) {
						geofenceCircle.remove();
					}

					CircleOptions circleOptions = new CircleOptions()
							.center(latLng)
							.strokeColor(Color.argb(50, 70, 70, 70))
							.fillColor(Color.argb(100, 150, 150, 150))
							.radius(radius);

					geofenceCircle = googleMap.addCircle(circleOptions);

				})
				.addOnFailureListener(e -> Log.e(TAG, "addGeofence: request failed " + String.valueOf(e)));
	}

	public static boolean isInRightLocation() {
		// Static, so any caller gets the last result from any instance. It is false until a first
		// check completes.
		return inRightLocation;
	}

	/**
	 * set flag that defines if user is at a right location
	 *
	 * @param b boolean value that defines user location coordinate.
	 *          false if user is not in the right location.
	 *          true if user is at a right location
	 */
	private static void setInRightLocation(boolean b) {
		inRightLocation = b;
	}

	private boolean userHasNoCompany() {
		return !AccountUtils.userHasCompany(activity);
	}

	/**
	 * Request this subscription status
	 */
	private void getOrgSubscriptionStatus(OrganizationLocation location) {
		final ProgressDialog progressDialog;
		// A modal spinner that cannot be cancelled covers the request, and both callbacks dismiss
		// it.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Please wait...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();

		BioCloudClient httpClientBuilder = new HttpClientBuilder(true).createService(BioCloudClient.class);
		Call<SubscriptionStatusResponse> call =
				httpClientBuilder.requestOrgSubscriptionStatus(location.getOrganizationId());

		// Retrofit calls back on the main thread on Android. A network failure only closes the
		// dialog, so the user must tap again.
		call.enqueue(new Callback<SubscriptionStatusResponse>() {

			@Override
			public void onResponse(@NonNull Call<SubscriptionStatusResponse> call,
			                       Response<SubscriptionStatusResponse> response) {
				progressDialog.dismiss();
				parseResponse(response, location);
			}

			@Override
			public void onFailure(@NonNull Call<SubscriptionStatusResponse> call, @NonNull Throwable t) {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Parse server response
	 *
	 * @param response The server resolved response
	 * @param location The organization location object retrieved remotely
	 */
	private void parseResponse(Response<SubscriptionStatusResponse> response,
	                           OrganizationLocation location) {
		SubscriptionStatusResponse statusResponse = response.body();
		if (statusResponse != null) {
			Timber.tag(TAG).d(String.valueOf(response.toString()));
			// Codes -1, -2 and -3 show the server's description. Code 0 clocks in only when the
			// subscription is active and otherwise shows the expired alert. Any other code just
			// leaves the dialog closed, and the flow stops.
			switch (statusResponse.getCode()) {
				case -1:
				case -2:
				case -3:
					Timber.tag(TAG).d("Subscription is not active");
					Snackbar.make(mainView, statusResponse.getDescription(),
							Snackbar.LENGTH_LONG).show();
					break;
				case 0:
					if (statusResponse.isActive()) {
						Timber.tag(TAG).d("Subscription is active");
						proceedToClockIn(location);
					} else {
						Timber.tag(TAG).d("Subscription is not active");
						if (activity != null) {
							Utilities.displayAlert(activity, R.string.expired_subscription_title,
									R.string.expired_subscription_message, "error");
						}
					}
					break;
			}
		} else {
			// A response with no body, such as an HTTP error, shows a generic error toast.
			Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Proceed to actually clocking in user
	 *
	 * @param location the organization location
	 */
	private void proceedToClockIn(OrganizationLocation location) {
		// Disabled before branching so a second tap cannot start the flow twice.
		// setClockInButtonType enables it again when the log observer next fires.
		clockInButton.setEnabled(false);
		clockInButton.setFocusable(false);
		String locationId = location.getLocationId();
		// A clock-in, any unlisted type, a clock-out with no set time, or a clock-out past its set
		// time goes to the selfie. Only a clock-out before the location's clock-out time opens the
		// reason dialog.
		switch (actionType) {
			case CLOCK_IN:
				authUserSelfie(locationId);
				break;
			case CLOCK_OUT:
				if (!location.hasClockOutTime()) {
					authUserSelfie(locationId);
				} else {
					if (location.isPastClockOutTime()) {
						authUserSelfie(locationId);
					} else {
						doClockOutWithReason(locationId);
					}
				}
				break;
			default:
				authUserSelfie(locationId);
				break;
		}
	}

	@Override public void onRejectButtonClicked() {

	}

}
