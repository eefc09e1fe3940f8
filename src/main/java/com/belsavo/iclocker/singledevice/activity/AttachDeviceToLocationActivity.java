/*
 * Lets a signed-in admin choose an organization and one of its active locations as this device's
 * default, then opens the attendee list. onCreate takes the user from a JSON "USER" extra or from
 * the local database by stored id. It then requests that admin's organizations and locations from
 * the server, and parseResponse replaces the user's stored rows with the server's data. The
 * organization spinner observes the stored organizations, and picking one loads that
 * organization's stored locations into the location spinner. setDefaultLocation saves or updates
 * the default-location row, schedules the attendee-list job and, after three seconds, starts
 * AttendeeListActivity.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.adapter.LocationSpinnerAdapter;
import com.belsavo.iclocker.adapter.OrganizationSpinnerAdapter;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.LocationResponse;
import com.belsavo.iclocker.rest.OrganizationResponse;
import com.belsavo.iclocker.rest.OrgsAndLocationResponse;
import com.belsavo.iclocker.services.FetchAttendeeListWorker;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.FirebaseUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachDeviceToLocationActivity extends BaseActivity {
    public static final String TAG = AttachDeviceToLocationActivity.class.getSimpleName();
    /**
     * Spinner positions index straight into this list, so the placeholder must sit at index 0
     * whenever an adapter built from it is set.
     */
    public List<Organization> organizations;
    /**
     * Comes from the intent extra or the database; later sent on to AttendeeListActivity through
     * toString.
     */
    User user;
    Button btnSetDefaultLocation;
    Spinner orgSpinner;
    Spinner locSpinner;
    private ProgressDialog progressDialog;
    /**
     * Holds the latest chosen organization so location results for an earlier choice can be
     * dropped.
     */
    private String selectedOrgId;
    /**
     * Assigned in onCreate before organisationSpinner reads it; if empty, organizations are never
     * observed.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_device_to_location);

        btnSetDefaultLocation = findViewById(R.id.btn_set_default_location);
        if (getIntent().hasExtra("USER")) {
            String user1 = getIntent().getStringExtra("USER");
            Gson gson = new Gson();
            // The extra must hold a User serialized to JSON.
            user = gson.fromJson(user1, User.class);
        }
        orgSpinner = findViewById(R.id.org_spinner);
        locSpinner = findViewById(R.id.loc_spinner);

        //check for active session
        if (!AccountUtils.isKeepAdminSignedIn(this)) {
            // Without a kept admin session, the sign-in screen opens; nothing is fetched or set up.
            Intent signInIntent = new Intent(AttachDeviceToLocationActivity.this, SDSignInActivity.class);
            startActivity(signInIntent);
            finish();
            return;
        }

        // The dialog cannot be cancelled. It is dismissed from parseResponse, or for codes -1 to -3.
        showProgressDialog("Fetching locations");
        // Both branches set userId synchronously, so it is ready before organisationSpinner runs
        // below.
        if (user != null) {
            userId = user.getUserId();
            /*Request the admin's organizations and locations*/
            getLocationsForUser(this, user);
        } else {
            userId = AccountUtils.getUserId(this);
            UserViewModel userViewModel = new UserViewModel(getApplication());
            // The lambda parameter shadows the field; the fetched user replaces the field before
            // the server request starts.
            userViewModel.fetchSingleUser(userId, user -> {
                this.user = user;
                getLocationsForUser(AttachDeviceToLocationActivity.this, user);
            });
        }

        //set up organisation spinner...
        organisationSpinner();
        btnSetDefaultLocation.setOnClickListener(v -> setDefaultLocation());

        findViewById(R.id.tv_log_out).setOnClickListener(v -> AccountUtils.logOutSingleDevice(this));
    }

    private void organisationSpinner() {
        organizations = new ArrayList<>();
        orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder at index 0 is built without setOrgId, so when its id is empty,
                // choosing it takes the else branch and clears the location spinner.
                Organization organization = organizations.get(position);
                String orgId = organization.getOrgId();
                if (!TextUtils.isEmpty(orgId)) {
                    populateLocationSpinner(orgId);
                } else {
                    //default
                    selectedOrgId = null;
                    locSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        OrganizationViewModel orgViewModel = new OrganizationViewModel(getApplication());
        if (!TextUtils.isEmpty(userId)) {
            // The observer runs on every change to the stored organizations, for example after
            // parseResponse inserts them. Each run adds a fresh placeholder at index 0 and
            // installs a new adapter.
            orgViewModel.fetchAllOrganizations(userId).observe(this, organizations -> {
                // An empty or null result keeps the previous list and adapter.
                if (organizations != null && organizations.size() > 0) {
                    this.organizations = organizations;
                    Organization organization = new Organization();
                    organization.setName(getString(R.string.select_company));
                    organization.setOrgCode("");
                    organizations.add(0, organization);
                    OrganizationSpinnerAdapter organizationSpinnerAdapter = new OrganizationSpinnerAdapter(organizations, AttachDeviceToLocationActivity.this);
                    orgSpinner.setAdapter(organizationSpinnerAdapter);
                }
            });
        }
    }

    private void populateLocationSpinner(String orgId) {
        locSpinner.setAdapter(null);
        // Set before observing so that late results are ignored. Example: pick org A, then org B;
        // when A's locations arrive, A does not equal the selected B and they are skipped.
        selectedOrgId = orgId;
        OrganizationLocationViewModel locViewModel = new OrganizationLocationViewModel(getApplication());
        locViewModel.fetchOrgLocations(orgId, userId).observe(this, organizationLocations -> {
            if (orgId.equals(selectedOrgId) && organizationLocations != null && !organizationLocations.isEmpty()) {
                // Only active locations are offered in the spinner
                List<OrganizationLocation> filteredLocList = new ArrayList<>();
                for (OrganizationLocation location : organizationLocations) {
                    if (location.isActive()) {
                        filteredLocList.add(location);
                    }
                }
                OrganizationLocation orgLoc = new OrganizationLocation();
                orgLoc.setName("Select a location...");
                organizationLocations.add(0, orgLoc);
                // With no active locations, the spinner shows only this placeholder.
                filteredLocList.add(0, orgLoc);
                LocationSpinnerAdapter locationSpinnerAdapter = new LocationSpinnerAdapter(filteredLocList, AttachDeviceToLocationActivity.this);
                locSpinner.setAdapter(locationSpinnerAdapter);
            }
        });
    }

    private void setDefaultLocation() {
        // getSelectedItem returns null when a spinner has no adapter or no items, which leads to
        // the else branch's toast.
        Organization organization = (Organization) orgSpinner.getSelectedItem();
        OrganizationLocation organizationLocation = (OrganizationLocation) locSpinner.getSelectedItem();

        if (organizationLocation != null && organization != null) {

            // Placeholders are recognised by name only, compared case-insensitively.
            if (organization.getName().equalsIgnoreCase(getString(R.string.select_an_org))) {
                Toast.makeText(this, R.string.select_an_org_to_continue, Toast.LENGTH_SHORT).show();
                return;
            }
            if (getString(R.string.select_a_loc).equalsIgnoreCase(organizationLocation.getName())) {
                Toast.makeText(this, R.string.select_a_loc_to_continue, Toast.LENGTH_SHORT).show();
                return;
            }

            String locationId = organizationLocation.getLocationId();
            String orgId = organization.getOrgId();
            String locationName = organizationLocation.getName();
            // Falls back to the address so a location without a name still gets a stored
            // LOCATION_NAME.
            if (TextUtils.isEmpty(locationName)) {
                locationName = organizationLocation.getAddress();
            }
            // An empty location id does nothing, and no message is shown.
            if (!TextUtils.isEmpty(locationId)) {
                FirebaseUtils.subscribeToLocation(locationId);
                // Reads the stored user id rather than the field, which can hold the id from the
                // USER extra.
                String userId = AccountUtils.getUserId(this);
                UserDefaultLocationViewModel userViewModel = new UserDefaultLocationViewModel(getApplication());
                String finalLocationId = locationId;
                // Works as an upsert: an existing row for the user is updated, otherwise a new row
                // is inserted with the current time.
                userViewModel.fetchSingleUserDefaultLocation(userId, userDefaultLocation -> {
                    if (userDefaultLocation != null) {
                        userViewModel.updateSingleUser(userId, finalLocationId, orgId);
                    } else {
                        UserDefaultLocation userDefaultLoc = new UserDefaultLocation();
                        userDefaultLoc.setUserId(userId);
                        userDefaultLoc.setLocationId(finalLocationId);
                        userDefaultLoc.setDateUpdated(System.currentTimeMillis());
                        userDefaultLoc.setOrganizationId(orgId);
                        userViewModel.insertUserDefaultLocation(userDefaultLoc);
                    }
                });
                // Saved right away, without waiting for the database callback above.
                AccountUtils.saveInfo(this, "LOCATION_NAME", locationName);
                fetchLocationAttendees(orgId, locationId);
            }


        } else {
            Toast.makeText(this, R.string.select_an_org_to_continue, Toast.LENGTH_SHORT).show();

        }
    }

    private void fetchLocationAttendees(String orgId, String locationId) {
        FirebaseUtils.subscribeToLocation(locationId);
        // The job is only scheduled here; the list screen opens after a fixed 3000 ms delay,
        // whether or not the job has finished.
        FetchAttendeeListWorker.scheduleAttendeeListWork(orgId, locationId);
        Snackbar.make(btnSetDefaultLocation, R.string.fetching_attendees, Snackbar.LENGTH_SHORT).show();
        btnSetDefaultLocation.setText(R.string.fetching_attendees);
        final Handler handler = new Handler();
        handler.postDelayed(() -> {
            Intent intent1 = new Intent(AttachDeviceToLocationActivity.this, AttendeeListActivity.class);
            intent1.putExtra("LOCATION_ID", locationId);
            intent1.putExtra("orgId", orgId);
            // The receiving screen gets the User's toString form under "USER".
            intent1.putExtra("USER", user.toString());
            startActivity(intent1);
            finish();
        }, 3000);
    }

    public void showProgressDialog(String loadingText) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(loadingText);
        // Not cancellable, so the user cannot interact with the screen until a result arrives.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        // Guards against dismissing before any dialog was shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Results go to the given activity. Codes -1 to -3 only dismiss the progress dialog. Code 0
     * stores the data. Any other code, or an empty body, shows a message and returns to
     * sign-in.
     */
    private void getLocationsForUser(Activity activity, User user) {
        BioCloudClient cloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        cloudClient.requestAdminOrganizationLocations(user.getEmail()).enqueue(new Callback<OrgsAndLocationResponse>() {
            // A single sign-in intent is shared by every failure path of this request.
            Intent intent = new Intent(activity, SDSignInActivity.class);

            @Override
            public void onFailure(@NonNull Call<OrgsAndLocationResponse> call, @NonNull Throwable t) {
                // A transport failure returns to sign-in without the task-clearing flags used for
                // server errors.
                Crashlytics.logException(t);
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                activity.startActivity(intent);
                activity.finish();
            }

            @Override
            public void onResponse(@NonNull Call<OrgsAndLocationResponse> call, @NonNull Response<OrgsAndLocationResponse> response) {
                OrgsAndLocationResponse body = response.body();
                if (body != null) {
                    switch (body.getCode()) {
                        // These codes only dismiss the dialog and leave the screen on whatever
                        // data is already stored.
                        case -1:
                        case -2:
                        case -3:
                            stopProgressDialog();
                            break;
                        case 0:
                            parseResponse(user, body);
                            break;
                        default:
                            // Clears the task and starts sign-in as its new root, so Back cannot
                            // return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            Toast.makeText(activity, body.getDescription(), Toast.LENGTH_SHORT).show();
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Replaces stored data rather than merging it. Example: two organizations with three locations
     * each delete the user's organizations, insert two, and for each one delete its user locations
     * and insert three.
     */
    private void parseResponse(User user, OrgsAndLocationResponse body) {
        List<OrganizationResponse> orgsFromServer = body.getOrganizations();
        if (orgsFromServer != null && orgsFromServer.size() > 0) {
            //add organizations to database
            OrganizationViewModel organizationViewModel = new OrganizationViewModel(MainApplication.getInstance());
            String userId = user.getUserId();
            // Inserting and dismissing the dialog happen only when the delete reports success.
            organizationViewModel.deleteUserOrganization(userId, (message, success) -> {
                if (success) {
                    for (OrganizationResponse organizationResponse : orgsFromServer) {
                        Organization organization = new Organization();
                        organization.setOrgId(organizationResponse.getOrgId());
                        organization.setOrgCode(organizationResponse.getOrgCode());
                        organization.setLogoUrl(organizationResponse.getLogo());
                        organization.setName(organizationResponse.getName());
                        organization.setUserId(userId);
                        organizationViewModel.insertSingleOrganization(organization);
                        OrganizationLocationViewModel viewModel = new OrganizationLocationViewModel(MainApplication.getInstance());
                        // Each organization's locations are deleted and reinserted inside its own
                        // callback, after its organization row has been inserted.
                        viewModel.deleteUserLocation(userId, organizationResponse.getOrgId(), (s, aBoolean) -> {
                            List<LocationResponse> locations = organizationResponse.getLocations();
                            if (aBoolean && locations != null) {
                                for (LocationResponse response : locations) {
                                    OrganizationLocation location = response.toOrganizationLocation();
                                    location.setUserId(userId);
                                    viewModel.insertSingleLocation(location, () -> {
                                    });
                                }
                            }
                        });
                    }
                    // Dismissed once the loop has issued the organization inserts, without waiting
                    // for the location callbacks.
                    stopProgressDialog();
                }
            });
        } else {
            // An empty or missing organization list dismisses the dialog and leaves stored data
            // untouched.
            stopProgressDialog();
        }
    }
}
