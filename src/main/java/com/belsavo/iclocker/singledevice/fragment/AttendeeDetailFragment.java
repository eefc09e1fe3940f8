/*
 * Shows one attendee, looked up by the email passed in the arguments, and starts a clock-in or
 * clock-out for them. The attendee comes back through a view-model callback, which fills the
 * toolbar title and profile fields. The same callback sets the button from the locally stored
 * clock-in log, and when online it also fetches the last action from the server and stores it. A
 * tap finds the attendee's organization location and checks the subscription when online. It then
 * opens either a clock-out reason dialog or the selfie screen, passing the location, coordinates
 * and action. The userActionType field is shared state: the log observer and the history response
 * write it, and the tap path reads it.
 */
package com.belsavo.iclocker.singledevice.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.fragment.ClockOutReasonFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.response.HistoryResponse;
import com.belsavo.iclocker.rest.response.SubscriptionStatusResponse;
import com.belsavo.iclocker.rest.response.login.ImageRequestResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.singledevice.activity.SDSelfieActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.belsavo.iclocker.utils.Utilities;

import android.arch.lifecycle.LiveData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Needs an ARG_ATTENDEE_EMAIL argument and an AppCompatActivity host; the views are only filled
 * once the attendee lookup returns a non-null record.
 */
public class AttendeeDetailFragment extends Fragment {
    public static final String TAG = "AttendeeDetailFragment";
    /**
     * Without this argument attendeeEmail stays null and that null is what the lookup in
     * onCreateView receives.
     */
    public static final String ARG_ATTENDEE_EMAIL = "ARG_ATTENDEE_EMAIL";
    TextView tvAttendeeName;
    ImageView mProfileImage;
    TextView tvAttendeeEmail;
    TextView tvAttendeePhone;
    Button btnAttendeeClockIn;
    AppCompatActivity activity;
    /**
     * Action the button will perform, kept to CLOCK_IN or CLOCK_OUT by every writer. It is reset
     * from the stored log or the fetched history and sent on as its name to the selfie screen or
     * the reason dialog.
     */
    ActionType userActionType;
    private Attendee attendee;
    private String attendeeEmail;
    /**
     * Kept so a later setClockInButtonType call can remove this fragment's earlier observers
     * before subscribing to a new query.
     */
    private LiveData<ClockInLog> clockInLogLiveData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException when the
        // fragment is attached.
        activity = (AppCompatActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default until a stored or fetched log says the attendee is already clocked in.
        userActionType = ActionType.CLOCK_IN;
        // With no arguments or no email key the field stays null.
        if (getArguments() != null && getArguments().containsKey(ARG_ATTENDEE_EMAIL)) {
            attendeeEmail = getArguments().getString(ARG_ATTENDEE_EMAIL);
            Timber.tag(TAG).e("email address %s", attendeeEmail);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_attendee_detail, container, false);
        tvAttendeeName = rootView.findViewById(R.id.attendee_name);
        mProfileImage = rootView.findViewById(R.id.attendee_profile_image);
        tvAttendeeEmail = rootView.findViewById(R.id.attendee_email);
        tvAttendeePhone = rootView.findViewById(R.id.attendee_phone);
        btnAttendeeClockIn = rootView.findViewById(R.id.btn_attendee_clock_in);
        // Views are bound above first because loadFetchedAttendee, passed as the callback here,
        // writes into them.
        LocationAttendeeViewModel attendeeViewModel = new LocationAttendeeViewModel(activity.getApplication());
        attendeeViewModel.fetchAttendee(attendeeEmail, this::loadFetchedAttendee);

        // Taps before the attendee has loaded, or before the device location is known, do nothing.
        btnAttendeeClockIn.setOnClickListener(v -> clockIn());
        return rootView;
    }

    /**
     * Requires attendee to be set. The phone row is hidden when the number is empty. A stored
     * image is decoded and shown, and if it is not marked as the main image the server copy is
     * requested to replace it. With no stored image the default account icon is used and no server
     * request is made.
     */
    private void loadUserInfo() {
        tvAttendeeName.setText(attendee.getName());
        tvAttendeeEmail.setText(attendee.getEmail());
        String phoneNumber = attendee.getPhoneNumber();
        if(!TextUtils.isEmpty(phoneNumber)) {
            tvAttendeePhone.setText(phoneNumber);
        }else {
            tvAttendeePhone.setVisibility(View.GONE);
        }
        String userImage = attendee.getUserImage();
        if(!TextUtils.isEmpty(userImage)) {
            mProfileImage.setImageBitmap(Utilities.convertStringToBitmap(userImage));
            if(!attendee.isMainImage()){
                setProfileImage(attendee.getEmail());
            }
        }else {
            mProfileImage.setImageDrawable(ContextCompat.getDrawable(MainApplication.getContext(),
                    R.drawable.ic_account_circle_black_48dp));
        }
    }

    /**
     * A null result is ignored, leaving the views unfilled and the tap path blocked by the null
     * attendee.
     */
    private void loadFetchedAttendee(Attendee att) {
        if(att != null){
            attendee = att;
            Timber.tag(TAG).e("onCreateView %s", attendee.getUserImage());
            Toolbar toolbar = activity.findViewById(R.id.detail_toolbar);
            if(toolbar != null){
                TextView tvToolBarTitle = toolbar.findViewById(R.id.toolbar_title);
                tvToolBarTitle.setText(R.string.title_attendee_detail);
            }

            // Both branches observe the stored log. Online, the history request can then overwrite
            // the button text and store a newer log.
            if(Utilities.haveNetworkConnection(activity)){
                setClockInButtonType(attendee);
                getUserLastAction(attendee);
            }else {
                setClockInButtonType(attendee);
            }

            loadUserInfo();
        }
    }

    /**
     * Reads the device position kept statically by AttendeeListActivity; while it is null the tap
     * is ignored without any message.
     */
    private void clockIn() {
        final LatLng deviceLocationLatLng = AttendeeListActivity.deviceLocationLatLng;
        if(deviceLocationLatLng != null && userActionType!= null && attendee != null){
            OrganizationLocationViewModel locationViewModel = new OrganizationLocationViewModel(MainApplication.getInstance());
            locationViewModel.fetchSingleLocation(attendee.getLocationId(), AccountUtils.getUserId(activity), this::processLocation);
        }
    }

    /**
     * Offline, the subscription check is skipped and the clock action goes straight to doClockIn.
     */
    private void processLocation(OrganizationLocation location) {
        if(location != null){
            if(Utilities.haveNetworkConnection(activity)){
                getOrgSubscriptionStatus(location);
            }else {
                doClockIn(location);
            }
        }else {
            Timber.d("clockIn: location is null");
        }
    }

    /**
     * Chooses the next screen. For example, a location with a clock-out time that has not yet
     * passed, with userActionType CLOCK_OUT, opens the reason dialog. CLOCK_IN, a passed clock-out
     * time, or no clock-out time at all goes to the selfie check.
     */
    private void doClockIn(OrganizationLocation location) {
        Timber.d("clockIn: location--> %s", location.hasClockOutTime());
        Timber.d("clockIn: userActionType--> %s", userActionType);

        // Reads the shared device position again at the moment of the decision, after the location
        // lookup and any network check.
        final LatLng deviceLocationLatLng = AttendeeListActivity.deviceLocationLatLng;
        if(location.hasClockOutTime()) {
            boolean pastClockOutTime = location.isPastClockOutTime();
            if(ActionType.CLOCK_OUT.equals(userActionType) && !pastClockOutTime) {
                doClockOutWithReason(deviceLocationLatLng, location.getLocationId());
            }else {
                performAuthTask(deviceLocationLatLng, location.getLocationId());
            }
        }else {
            performAuthTask(deviceLocationLatLng, location.getLocationId());
        }
    }

    private void getOrgSubscriptionStatus(OrganizationLocation location) {
        // Non-cancellable, so the user waits until one of the two callbacks dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<SubscriptionStatusResponse> call = bioCloudClient.requestOrgSubscriptionStatus(location.getOrganizationId());
        call.enqueue(new Callback<SubscriptionStatusResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionStatusResponse> call, Response<SubscriptionStatusResponse> response) {
                progressDialog.dismiss();
                parseResponse(response, location);
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionStatusResponse> call, @NonNull Throwable t) {
                // A failed request only closes the dialog; no clock action follows and no message
                // is shown.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Codes -3 to -1 show the server's description in a snackbar. Code 0 clocks in only when the
     * subscription is active, otherwise an expired-subscription alert is shown. Any other code
     * does nothing. A response with no body shows the unknown-error toast instead.
     */
    private void parseResponse(Response<SubscriptionStatusResponse> response, OrganizationLocation location) {
        SubscriptionStatusResponse statusResponse = response.body();
        if (statusResponse != null) {
            Timber.tag(TAG).d(response.toString());
            switch (statusResponse.getCode()) {
                case -3:
                case -2:
                case -1:
                    Timber.tag(TAG).d("Subscription is not active");
                    Snackbar.make(btnAttendeeClockIn, statusResponse.getDescription(), Snackbar.LENGTH_SHORT).show();
                    break;
                case 0:
                    if (statusResponse.isActive()) {
                        Timber.tag(TAG).d("Subscription is active");
                        doClockIn(location);
                    } else {
                        Timber.tag(TAG).d("Subscription is not active");
                        // The alert needs the host activity, so it is skipped when none is held.
                        if(activity != null)
                            Utilities.displayAlert(activity, R.string.expired_subscription_title, R.string.expired_subscription_message, "error");
                    }
                    break;
                default:
                    break;
            }
        }else {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the selfie screen only when the face-detector permissions are already granted;
     * otherwise a toast is shown and nothing starts. The attendee is passed as its toString text,
     * the action as its name, plus the coordinates and location id.
     */
    private void performAuthTask(LatLng latLng, String localID) {
        if (PermissionUtils.haveSmileDetectorPermissionsBeenGranted(activity)) {
            Intent selfieIntent = new Intent(activity, SDSelfieActivity.class);
            selfieIntent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false);
            selfieIntent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false);
            selfieIntent.putExtra("USER", attendee.toString());
            selfieIntent.putExtra("clockInType", userActionType.getName());
            selfieIntent.putExtra("LATLNG", latLng);
            selfieIntent.putExtra("LOCATION_ID", localID);
            startActivity(selfieIntent);
        }else {
            Toast.makeText(activity, R.string.getting_user_location_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void doClockOutWithReason(LatLng latLng, String localID) {
        if (!isAdded() && activity == null) return;

        // Wraps the coordinates in a Location with an empty provider name so
        // Utilities.isMockLocation can check them; a mocked position shows an alert and stops
        // before the dialog.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        if(Utilities.isMockLocation(location)){
            String title = activity.getString(R.string.mocked_location_title);
            String dialogText = activity.getString(R.string.mocked_location_text);
            Utilities.showAlertDialog(activity, title, dialogText);
            return;
        }
        // Carries the same location id, coordinates, action name and attendee text as the selfie
        // intent, but under the key actionType.
        ClockOutReasonFragment clockOutReasonFragment = new ClockOutReasonFragment();
        Bundle args = new Bundle();
        args.putString("LOCATION_ID", localID);
        args.putParcelable("LATLNG", latLng);
        args.putString("actionType", userActionType.getName());
        args.putString("USER", attendee.toString());
        clockOutReasonFragment.setArguments(args);
        clockOutReasonFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);

        // The dialog is only shown while a fragment manager is available.
        if (getFragmentManager() != null) {
            clockOutReasonFragment.show(getFragmentManager(), "clockOutReasonFragment");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks Google Play Services to become available when it is not, so map and location
        // features can work.
        if (!Utilities.isGooglePlayServicesAvailable(activity)) {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button from the server each time the fragment resumes after the attendee
        // has loaded; the first load goes through loadFetchedAttendee.
        if(attendee != null)
            getUserLastAction(attendee);
    }

    /**
     * Requests clock-in history for the attendee's email and location; only the first entry of the
     * returned list is used. A null body is ignored, and a failure falls back to the stored log.
     */
    void getUserLastAction(final Attendee attendee) {
        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<HistoryResponse> call = bioCloudClient.requestUserClockInHistory(attendee.getEmail(), attendee.getLocationId(),
                null, null, null, null, null, 1, 1, null);
        call.enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<HistoryResponse> call, @NonNull Response<HistoryResponse> response) {
                if (null == response.body()) return;
                String user_id = attendee.getUserId();
                saveClockInHistory(response, user_id);
            }

            @Override
            public void onFailure(@NonNull Call<HistoryResponse> call, @NonNull Throwable t) {
                // Uses the fragment's attendee field rather than the parameter.
                setClockInButtonType(AttendeeDetailFragment.this.attendee);
            }
        });
    }

    /**
     * Stores the newest history entry as a local log, using the attendee's user id and the entry's
     * location id, then sets the button from it. For example, a latest entry whose action is not a
     * clock-in makes the button read clock out. An empty or missing list resets the button to
     * clock in without storing anything.
     */
    private void saveClockInHistory(@NonNull Response<HistoryResponse> response, String userId) {
        HistoryResponse historyResponse = response.body();
        if (null == historyResponse) return;

        ClockInLog clockInLog = new ClockInLog();
        clockInLog.setUserId(userId);
        List<SingleHistory> historyList = historyResponse.getClockInHistory();
        if (historyList != null && historyList.size() > 0) {
            SingleHistory history = historyList.get(0);
            Timber.e("status is %s", history.getStatus());
            clockInLog.setLocationId(history.getLocId());
            clockInLog.setTimeOfAction(history.getTime());
            clockInLog.setActionType(history.getActionType());
            clockInLog.setStatus(history.getStatus());
            ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(MainApplication.getInstance());
            clockInLogViewModel.insertSingleClockInLog(clockInLog);

            // Any action that is not a clock-in is treated as CLOCK_OUT, so the next tap does the
            // opposite of the last recorded action.
            userActionType = clockInLog.getLogActionType();
            if (!userActionType.isClockIn()) {
                userActionType = ActionType.CLOCK_OUT;
                btnAttendeeClockIn.setText(R.string.clock_out_text);
            }else {
                userActionType = ActionType.CLOCK_IN;
                btnAttendeeClockIn.setText(R.string.am_in);
            }
        } else {
            // No history means the attendee has no open clock-in, so the next action is CLOCK_IN.
            userActionType = ActionType.CLOCK_IN;
            btnAttendeeClockIn.setText(R.string.am_in);
        }
    }

    public void setClockInButtonType(final Attendee attendee) {
        // Returns when detached, since the view model needs the activity's application and the
        // observer needs a live fragment.
        if(!isAdded() || getActivity() == null) return;
        ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(getActivity().getApplication());
        // Each call replaces the previous observer with one tied to this fragment's lifecycle. The
        // button is then updated on every change to that log while the fragment lives.
        if(clockInLogLiveData != null) clockInLogLiveData.removeObservers(this);
        clockInLogLiveData = clockInLogViewModel.fetchSingleClockInLog(attendee.getLocationId(), attendee.getUserId());
        clockInLogLiveData.observe(this, (clockInLog) -> {
            // Same mapping as saveClockInHistory: a log whose action is not a clock-in sets
            // CLOCK_OUT, and anything else sets CLOCK_IN.
            if(clockInLog != null){
                userActionType = clockInLog.getLogActionType();
                if (!userActionType.isClockIn()) {
                    userActionType = ActionType.CLOCK_OUT;
                    btnAttendeeClockIn.setText(R.string.clock_out_text);
                }else {
                    Timber.tag(TAG).e("setClockInButtonType clockInLog is null 0");
                    userActionType = ActionType.CLOCK_IN;
                    btnAttendeeClockIn.setText(R.string.am_in);
                }
            }else {
                // No stored log for this location and user is treated as never clocked in.
                Timber.tag(TAG).e("setClockInButtonType clockInLog is null");
                userActionType = ActionType.CLOCK_IN;
                btnAttendeeClockIn.setText(R.string.am_in);
            }
        });
    }

    /**
     * On a non-empty verifiable image the bitmap replaces the shown picture and is written back to
     * the local attendee record. An empty body or image, or a failed request, leaves the stored
     * image in place.
     */
    void setProfileImage(String email) {
        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<ImageRequestResponse> call = bioCloudClient.requestUserImage(email);
        call.enqueue(new Callback<ImageRequestResponse>() {
            @Override
            public void onResponse(@NonNull Call<ImageRequestResponse> call, @NonNull Response<ImageRequestResponse> response) {
                ImageRequestResponse imageRequest = response.body();
                if(imageRequest != null){
                    ImageRequestResponse.Data data = imageRequest.getData();
                    if(data != null){
                        String verifiableImg = data.getVerifiableImg();
                        if(!TextUtils.isEmpty(verifiableImg)){
                            Bitmap bitmap = Utilities.convertStringToBitmap(verifiableImg);
                            mProfileImage.setImageBitmap(bitmap);
                            updateAttendeeObject(email, verifiableImg);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ImageRequestResponse> call, @NonNull Throwable t) {

            }
        });
    }

    /**
     * Request code 100 retries the tap only when every result is granted and the face-detector
     * permissions then check out. Code 101 takes no further action either way. Empty result
     * arrays, which Android can send when a request is cancelled, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
            {
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        // A single denial ends the handling, so no clock action starts.
                        if (grantResult != PackageManager.PERMISSION_GRANTED) return;
                    }
                    boolean haveSmilePermission =
                            PermissionUtils.checkHaveSmileDetectorPermissons(activity);
                    if(haveSmilePermission)clockIn();
                }
            }break;
            case 101:
            {
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) return;
                    }
                }
            }break;
            default:
                break;
        }
    }

    /**
     * Looks up the attendee again by email and saves the new image for that email only when the
     * record exists. The result callback is empty, so a failed save is not reported.
     */
    private void updateAttendeeObject(String email, String verifiableImg) {
        LocationAttendeeViewModel attendeeViewModel = new LocationAttendeeViewModel(activity.getApplication());
        attendeeViewModel.fetchAttendee(email, att -> {
            if(att != null){
                att.setUserImage(verifiableImg);
                // Marks only the object returned by the lookup; the update call below is given
                // just the email and the image.
                att.setMainImage(true);
                attendeeViewModel.updateSingleLocationAttendeeImage(email, verifiableImg, status -> {});
            }
        });
    }
}
