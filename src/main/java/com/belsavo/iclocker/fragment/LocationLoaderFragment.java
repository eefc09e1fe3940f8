/*
 * Runs after sign-in to copy the user's organizations and locations from the server into local
 * storage and then move on to the next screen. The arguments carry a JSON-encoded BioUser and a
 * "pw" value. onViewCreated decodes the user, subscribes to Firebase topics and starts
 * loadUserOrgDetails. On a code 0 response, parseResponse clears the user's stored organizations
 * and locations, inserts the fresh ones, subscribes to each location's topic and schedules a
 * notification for the default location. Every path except a null body ends in proceed, which
 * chooses the password-change, license, enrollment or main screen from the user's flags.
 */
package com.belsavo.iclocker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ChangePassword;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.GdprLicenseActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.SignInActivity;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.rest.LocationResponse;
import com.belsavo.iclocker.rest.OrganizationResponse;
import com.belsavo.iclocker.rest.OrgsAndLocationResponse;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.services.FetchUserProfileImageService;
import com.belsavo.iclocker.services.FetchUserSingleHistoryService;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.FirebaseUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class LocationLoaderFragment extends Fragment {

    private static final String TAG = "LocationLoaderFragment";

    AVLoadingIndicatorView avi;
    /**
     * Static, so the value read from the most recent instance's "pw" argument is shared by every
     * instance of this class.
     */
    static String userPassword;
    BioUser bioUser;
    String ujn = "";

    private OnFragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userPassword = getArguments().getString("pw");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_loader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        // Without arguments there is no user to decode, so no request is sent and this fragment
        // never navigates anywhere.
        if (getArguments() != null) {
            FirebaseUtils.subscribeToAllDevices();
            String bio_user = getArguments().getString("bio_user");
            Gson gson = new Gson();
            // The user arrives as the JSON string under "bio_user". loadUserOrgDetails only
            // enqueues the request, so the Firebase calls below run before its result comes back.
            BioUser User = gson.fromJson(bio_user, BioUser.class);
            loadUserOrgDetails(User);
            FirebaseUtils.subscribeToUserDevices(User.getUserId());
            FirebaseUtils.pushDeviceTokenToServer(getActivity());
        }
    }

    public void onButtonPressed(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws at once.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The Activity is captured once, when the request starts. Both callbacks and all the static
     * helpers use that reference rather than getActivity(), so they still act on it even if this
     * fragment has detached by the time the response arrives.
     */
    private void loadUserOrgDetails(BioUser bioUser) {
        Activity activity = getActivity();
        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<OrgsAndLocationResponse> orgsAndLocationResponseCall = bioCloudClient.requestUserOrganizationLocations(bioUser.getEmail());

        orgsAndLocationResponseCall.enqueue(new Callback<OrgsAndLocationResponse>() {
            @Override
            public void onResponse(Call<OrgsAndLocationResponse> call, Response<OrgsAndLocationResponse> response) {
                if (response.body() != null) {
                    // Only code 0 refreshes local data. Codes -1 to -3 and any other value fall
                    // through to proceed and leave stored organizations and locations as they
                    // were.
                    switch (response.body().getCode()) {
                        case 0:
                            parseResponse(activity, response.body(), bioUser);
                            break;
                        case -3:
                        case -2:
                        case -1:
                        default:
                            proceed(activity, bioUser);
                            break;
                    }
                } else {
                    // A missing body is the only path that does not call proceed: the user is sent
                    // back to the sign-in screen and this activity is finished.
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, SignInActivity.class));
                    activity.finish();
                }
            }

            @Override
            public void onFailure(Call<OrgsAndLocationResponse> call, Throwable t) {
                // A network or parsing failure is logged and handled like a non-success code, so
                // the user still moves on with whatever local data already exists.
                Log.e(TAG, "onFailure", t);
                proceed(activity, bioUser);
            }
        });
    }

    /**
     * hasCompany is stored before the list is checked, so it is updated even when the organization
     * list is null. A null list leaves local data untouched. Any non-null list, even an empty one,
     * first deletes the user's organizations and then their locations. Inserts run only inside the
     * location delete's callback, so the deletes cannot remove the new rows. Every path through
     * this method calls proceed exactly once.
     */
    private static void parseResponse(Activity activity, OrgsAndLocationResponse response, BioUser bioUser) {
        boolean hasCompany = response.hasCompany();
        AccountUtils.setUserHasCompany(activity, hasCompany);
        List<OrganizationResponse> organizationResponseList = response.getOrganizations();
        if (organizationResponseList != null) {
            OrganizationViewModel organizationViewModel = new OrganizationViewModel(activity.getApplication());
            OrganizationLocationViewModel organizationLocationViewModel = new OrganizationLocationViewModel(activity.getApplication());
            String userId = bioUser.getUserId();
            organizationViewModel.deleteUserOrganization(userId, (orgId, orgDone) ->
                    organizationLocationViewModel.deleteUserLocation(userId, "", (locId, locDone) -> {
                        Timber.tag(TAG).e("parseResponse");

                        // An empty list still wipes the user's stored organizations and locations
                        // before moving on, so a user with no organizations ends up with none
                        // stored locally.
                        if (organizationResponseList.isEmpty()) {
                            proceed(activity, bioUser);
                            return;
                        }

                        for (OrganizationResponse organizationResponse : organizationResponseList) {
                            Organization organization = new Organization();
                            organization.setOrgId(organizationResponse.getOrgId());
                            organization.setOrgCode(organizationResponse.getOrgCode());
                            organization.setLogoUrl(organizationResponse.getLogo());
                            organization.setName(organizationResponse.getName());
                            // Every inserted row carries the same userId that the deletes above
                            // are given.
                            organization.setUserId(userId);

                            organizationViewModel.insertSingleOrganization(organization);

                            List<LocationResponse> organizationLocationResponseList = organizationResponse.getLocations();
                            if (organizationLocationResponseList != null) {
                                for (LocationResponse organizationLocationResponse : organizationLocationResponseList) {
                                    // Each location is converted, tagged with the user, subscribed
                                    // to as its own Firebase topic, and inserted with a completion
                                    // callback that does nothing.
                                    OrganizationLocation organizationLocation = organizationLocationResponse.toOrganizationLocation();
                                    organizationLocation.setUserId(userId);
                                    FirebaseUtils.subscribeToLocation(organizationLocation.getLocationId());
                                    organizationLocationViewModel.insertSingleLocation(organizationLocation, () -> {});
                                }
                                // setNotification runs once for each organization that has a
                                // location list, and sees only that organization's locations. An
                                // empty userId skips it.
                                if (!TextUtils.isEmpty(userId)) {
                                    setNotification(activity, userId, organizationLocationResponseList);
                                }
                            }
                        }
                        proceed(activity, bioUser);
                    }));
        } else {
            proceed(activity, bioUser);
        }
    }

    /**
     * Schedules one notification for the user's default location among the given locations. If a
     * default is stored, its id is matched against each location's id ignoring case, so a stored
     * "ab12" matches "AB12". Only the first match is scheduled, and no match means nothing is
     * scheduled. If no default is stored, the first location in the list becomes the default and
     * is scheduled.
     */
    private static void setNotification(Activity activity, String userId, List<LocationResponse> locationResponseList) {
        UserDefaultLocationViewModel userDefaultLocationViewModel =
                new UserDefaultLocationViewModel(activity.getApplication());

        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(userId,
                userDefaultLocation -> {
                    if (userDefaultLocation != null) {
                        String locationId = userDefaultLocation.getLocationId();
                        for (LocationResponse locationResponse : locationResponseList) {
                            if (locationId.equalsIgnoreCase(locationResponse.getLocId())) {
                                OrganizationLocation organizationLocation = locationResponse
                                        .toOrganizationLocation();
                                organizationLocation.setUserId(userId);
                                NotificationUtils.scheduleNotification(activity, organizationLocation);
                                break;
                            }
                        }
                    } else if (!locationResponseList.isEmpty()) {
                        // No default location yet: use the first one
                        LocationResponse locationResponse = locationResponseList.get(0);
                        // The stored default means that, once this insert completes, later lookups
                        // take the matching branch above instead of creating a new default.
                        UserDefaultLocation defaultUserLocation = new UserDefaultLocation();
                        defaultUserLocation.setUserId(userId);
                        defaultUserLocation.setLocationId(locationResponse.getLocId());
                        defaultUserLocation.setDateCreated(System.currentTimeMillis());
                        defaultUserLocation.setDateUpdated(System.currentTimeMillis());
                        userDefaultLocationViewModel.insertUserDefaultLocation(defaultUserLocation);

                        OrganizationLocation organizationLocation = locationResponse
                                .toOrganizationLocation();
                        organizationLocation.setUserId(userId);
                        NotificationUtils.scheduleNotification(activity, organizationLocation);
                    }
                });
    }

    /**
     * The user is stored on the application before any screen starts, so the next screen can read
     * it. The checks run in a fixed order: enrolled with a password reset goes to ChangePassword
     * whatever the license state; otherwise a user who has not accepted the license sees the
     * license screen; otherwise enrolled users reach MainActivity and unenrolled users go to
     * enrollment. For example, enrolled, no reset and license not accepted leads to
     * GdprLicenseActivity.
     */
    private static void proceed(Activity activity, BioUser bioUser) {
        MainApplication.getInstance().setBioUser(bioUser);
        Intent intent;
        if (bioUser.isEnrolled() && bioUser.isPasswordReset()) {
            proceedToChangePassword(activity, bioUser.getEmail());
        } else {
            if (bioUser.hasAcceptedLicense()) {
                if (bioUser.isEnrolled()) {
                    // Both jobs read local storage asynchronously and are only queued here; the
                    // main screen starts without waiting for them.
                    scheduleHistoryJob(activity, bioUser);
                    scheduleProfileImageJob(activity, bioUser);

                    intent = new Intent(activity, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
                    // pressing back from the main screen does not return to this loading screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    proceedToSelfie(activity, bioUser.getEmail());
                }
            } else {
                intent = new Intent(activity, GdprLicenseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // from_sign_up is false because this flow follows sign-in.
                intent.putExtra("from_sign_up", false);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    private static void proceedToSelfie(Activity activity, String email) {
        // The email is saved to account storage before this activity finishes and the enrollment
        // screen opens.
        AccountUtils.setUserEmail(activity, email);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Intent enrollerIntent = new Intent(activity, EnrollUserActivity.class);
        activity.finish();
        activity.startActivity(enrollerIntent);
    }

    private static void proceedToChangePassword(Activity activity, String email) {
        AccountUtils.setUserEmail(activity, email);
        Intent intent = new Intent(activity, ChangePassword.class);
        // The change-password screen receives the reset flag and the email as extras, and the
        // email is also saved to account storage first.
        intent.putExtra("isPasswordReset", true);
        intent.putExtra("RESET_PASSWORD_EMAIL", email);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The profile image job is scheduled only when a local user row exists and has no verifiable
     * image. If the image is already stored, the method just logs; if there is no row, it does
     * nothing. The view model is built from the application instance, not from the passed context.
     */
    public static void scheduleProfileImageJob(Context context, BioUser bioUser) {
        String userId = bioUser.getUserId();
        UserViewModel userViewModel = new UserViewModel(MainApplication.getInstance());
        userViewModel.fetchSingleUser(userId, (data) -> {
            if (data != null) {
                User user = (User) data;
                if (user.getVerifiableImage() == null) {
                    FetchUserProfileImageService.setProfileImageJob(context, bioUser);
                } else {
                    Log.e(TAG, "scheduleProfileImageJob: will not schedule image loading at all");
                }
            }
        });
    }

    /**
     * The history job needs the user's stored default location id. If no default exists when the
     * lookup completes, nothing is scheduled.
     */
    public static void scheduleHistoryJob(Context context, BioUser bioUser) {
        String userId = bioUser.getUserId();
        UserDefaultLocationViewModel userDefaultLocationViewModel =
                new UserDefaultLocationViewModel(MainApplication.getInstance());

        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(userId,
                userDefaultLocation -> {
                    if (userDefaultLocation != null) {
                        FetchUserSingleHistoryService.setHistoryRequestJob(context,
                                bioUser.getEmail(),
                                bioUser.getUserId(),
                                userDefaultLocation.getLocationId());
                    }
                });
    }
}
