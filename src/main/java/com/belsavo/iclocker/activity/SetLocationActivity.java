/*
 * Lets the signed-in user pick an organization and one of its active locations, then saves that
 * pair as their default location and schedules a notification for it. onCreate watches the user's
 * organizations and shows either an empty-state message or the spinner layout built by
 * initLocationViews. That method wires the organization spinner, fills the current-default labels
 * and binds the save button. Choosing an organization loads its locations into the second spinner.
 * Pressing the button reads both selections, updates the labels, creates or updates the stored
 * default and shows a confirmation dialog.
 */
package com.belsavo.iclocker.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.adapter.LocationSpinnerAdapter;
import com.belsavo.iclocker.adapter.OrganizationSpinnerAdapter;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.SetDefaultLocationDialogFragment;
import com.belsavo.iclocker.notifications.NotificationUtils;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SetLocationActivity extends BaseActivity {
    public static final String TAG = SetLocationActivity.class.getSimpleName();


    /**
     * orgSpinner stays null until initLocationViews runs, so the first observer in onCreate uses
     * it as a flag that the spinner layout already exists.
     */
    Spinner orgSpinner, locSpinner;
    TextView tvOrgDefault, tvLocDefaults;
    Button btnSetDefaultLocation;
    FrameLayout frameLayout;
    LayoutInflater layoutInflater;
    /**
     * Read once in onCreate and used by the spinner queries; setLocationDefaults and
     * setDefaultLocation read the user id again into locals of their own.
     */
    String userId;
    /**
     * Backs the organization spinner and is replaced on each emission. Index 0 holds the
     * placeholder, so a spinner position indexes this list directly.
     */
    public List<Organization> organizations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);

        Toolbar toolbar = findViewById(R.id.bctoolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.set_location);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must be set before the observer below fires, because initLocationViews and its spinner
        // queries use it.
        userId = AccountUtils.getUserId(this);
        toolbar.setNavigationOnClickListener((View view) -> finish());
        frameLayout = findViewById(R.id.set_location_frame);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        OrganizationViewModel viewModel = new OrganizationViewModel(getApplication());
        // This observer runs on every emission. Once the spinner layout is built it stays, and its
        // own observers follow later changes. Before that, a null or empty list shows the
        // empty-state layout; anything else builds the spinner layout.
        viewModel.fetchAllOrganizations(userId).observe(this, (List<Organization> organizations) -> {
            if (orgSpinner != null) return;
            frameLayout.removeAllViews();
            if (organizations == null || organizations.isEmpty()) {
                ViewGroup emptyLayout = (ViewGroup) layoutInflater.inflate(R.layout.layout_empty_location, frameLayout, true);
                TextView tvNoLoc = emptyLayout.findViewById(R.id.tv_no_location);
                // The empty-state wording depends only on whether the account belongs to a
                // company; both branches log which case the user saw.
                if (AccountUtils.userHasCompany(this)) {
                    tvNoLoc.setText(R.string.no_active_location_contact_admin);
                    AnswersLog.logPageView(TAG, "User has company but no location");
                } else {
                    tvNoLoc.setText(R.string.no_location_at_this_time);
                    AnswersLog.logPageView(TAG, "User has no company and no location");
                }
            } else {
                initLocationViews();
            }
        });
    }

    /**
     * inflate with attachToRoot true returns frameLayout itself, so the lookups below search the
     * freshly attached layout. Both spinners are assigned before organisationSpinner, which uses
     * them. The labels and button are assigned before setLocationDefaults and the click binding,
     * which need them.
     */
    private void initLocationViews() {
       ViewGroup containerLayout =  (ViewGroup) layoutInflater.inflate(R.layout.layout_set_location, frameLayout, true);

       orgSpinner = containerLayout.findViewById(R.id.org_spinner);
       locSpinner = containerLayout.findViewById(R.id.loc_spinner);

        organisationSpinner();

        tvOrgDefault = containerLayout.findViewById(R.id.tv_org_info);
        tvLocDefaults = containerLayout.findViewById(R.id.tv_location_info);
        btnSetDefaultLocation = containerLayout.findViewById(R.id.btn_set_default_location);

        setLocationDefaults();
        AnswersLog.logPageView(TAG, "View for user to check and change default location");

        btnSetDefaultLocation.setOnClickListener((View view) -> setDefaultLocation());
    }

    /**
     * Fills the two labels with the stored default. It re-observes the organization list and turns
     * the organization label into a red bold warning when a company user has none. It then follows
     * stored default, to location, to organization, and each step runs only when the step before
     * returned a non-null result; otherwise the labels keep whatever the layout set.
     */
    private void setLocationDefaults() {
        UserDefaultLocationViewModel userDefaultLocationViewModel = new UserDefaultLocationViewModel(getApplication());
        OrganizationViewModel orgViewModel = new OrganizationViewModel(getApplication());
        OrganizationLocationViewModel locationViewModel = new OrganizationLocationViewModel(getApplication());
        String userId = AccountUtils.getUserId(this);
        orgViewModel.fetchAllOrganizations(userId).observe(this, (List<Organization> organizations) -> {
            // This observer keeps running, so the warning styling is reapplied whenever an empty
            // list is emitted for a company user.
            if ((organizations == null || organizations.isEmpty()) && AccountUtils.userHasCompany(this)) {
                tvOrgDefault.setText(R.string.no_active_location_contact_admin);
                tvOrgDefault.setTextSize(24);
                tvOrgDefault.setTypeface(null, Typeface.BOLD);
                tvOrgDefault.setTextColor(ContextCompat.getColor(this, R.color.red));
            }
        });

        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(userId, (UserDefaultLocation userDefaultLocation) -> {
            if (userDefaultLocation != null && userDefaultLocation.getLocationId() != null) {

                locationViewModel.fetchSingleLocation(userDefaultLocation.getLocationId(), userId, (OrganizationLocation orgLocation) -> {
                    if (orgLocation != null) {
                        tvLocDefaults.setText(getString(R.string.loc_text, orgLocation.getName()));
                        orgViewModel.fetchSingleOrganization(orgLocation.getOrganizationId(), userId, (Organization organization) -> {
                            if (organization != null) {
                                // Example: an organization named North with code N1 gives "North
                                // (N1)", which is then inserted into the org_text string.
                                tvOrgDefault.setText(getString(R.string.org_text, String.format("%s (%s)", organization.getName(), organization.getOrgCode())));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Installs the selection listener first and then observes the organizations. The listener
     * indexes organizations by spinner position, which works because the adapter is built from the
     * very list assigned to that field.
     */
    private void organisationSpinner() {
        organizations = new ArrayList<>();
        orgSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 is the placeholder, which gets only a name and an empty code here. An
                // entry whose id is null or empty clears the location spinner instead of querying.
                String orgId = organizations.get(position).getOrgId();
                if (!TextUtils.isEmpty(orgId)) {
                    populateLocationSpinner(orgId);
                } else {
                    locSpinner.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        OrganizationViewModel orgViewModel = new OrganizationViewModel(getApplication());
        // Each emission rebuilds the adapter. The placeholder is inserted into the emitted list
        // itself, so the field and the adapter share one order: with two organizations, position 2
        // is the second one.
        orgViewModel.fetchAllOrganizations(userId).observe(this, (List<Organization> orgs) -> {
            if (orgs != null) {
                organizations = orgs;
                Organization organization = new Organization();
                organization.setName(getString(R.string.select_company));
                organization.setOrgCode("");
                orgs.add(0, organization);
                OrganizationSpinnerAdapter organizationAdapter = new OrganizationSpinnerAdapter(orgs, this);
                orgSpinner.setAdapter(organizationAdapter);
            }
        });

    }

    /**
     * Clearing the adapter first stops the previous organization's locations from showing while
     * the new ones load. The listener set here does nothing on selection.
     */
    private void populateLocationSpinner(String orgId) {
        locSpinner.setAdapter(null);
        locSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each call adds another observer tied to the activity, and earlier ones stay registered.
        // The check below drops emissions whose organization id no longer matches the current
        // selection, so a slower earlier query cannot overwrite the spinner.
        OrganizationLocationViewModel viewModel = new OrganizationLocationViewModel(getApplication());
        viewModel.fetchOrgLocations(orgId, userId).observe(this, (List<OrganizationLocation> locations) -> {
            Organization selectedOrg = (Organization) orgSpinner.getSelectedItem();
            if (selectedOrg == null || !orgId.equals(selectedOrg.getOrgId())) return;
            if (locations != null) {
                List<OrganizationLocation> thatList = new ArrayList<>();
                // Only active locations reach the spinner. For example, three locations with one
                // inactive give a placeholder plus two entries.
                for (OrganizationLocation location : locations) {
                    if (location.isActive()) thatList.add(location);
                }

                // The placeholder has only a name and no location id.
                OrganizationLocation organizationLocation = new OrganizationLocation();
                organizationLocation.setName("Select a location...");
                locations.add(0, organizationLocation);
                thatList.add(0, organizationLocation);

                LocationSpinnerAdapter locationAdapter = new LocationSpinnerAdapter(thatList, this);
                locSpinner.setAdapter(locationAdapter);
            }
        });
    }

    /**
     * Both spinners need a selected item, or the "select an organization" toast is shown.
     * Placeholder choices are rejected by comparing names, ignoring case, with resource strings
     * before anything is stored.
     */
    private void setDefaultLocation() {
        Organization selectedOrganization = (Organization) orgSpinner.getSelectedItem();
        OrganizationLocation selectedOrganizationLocation = (OrganizationLocation) locSpinner.getSelectedItem();
        String defaultLocationText = "";
        if (selectedOrganizationLocation != null && selectedOrganization != null) {
            if (selectedOrganization.getName().equalsIgnoreCase(getString(R.string.select_an_org))) {
                Toast.makeText(this, R.string.select_an_org_to_continue, Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedOrganizationLocation.getName().equalsIgnoreCase(getString(R.string.select_a_loc))) {
                Toast.makeText(this, R.string.select_a_loc_to_continue, Toast.LENGTH_SHORT).show();
                return;
            }
            String locationId = selectedOrganizationLocation.getLocationId();
            String organizationId = selectedOrganization.getOrgId();

            // The dialog text prefers the location name and falls back to its address when the
            // name is empty.
            defaultLocationText = !TextUtils.isEmpty(selectedOrganizationLocation.getName()) ? selectedOrganizationLocation.getName() : selectedOrganizationLocation.getAddress();
            // The labels change right away, before the storage write and even when the location id
            // turns out to be empty below.
            tvOrgDefault.setText(getString(R.string.org_text, String.format("%s (%s)", selectedOrganization.getName(), selectedOrganization.getOrgCode())));
            tvLocDefaults.setText(getString(R.string.loc_text, selectedOrganizationLocation.getName()));

            // Without a location id nothing is stored, no notification is scheduled and no dialog
            // appears.
            if (!TextUtils.isEmpty(locationId)) {
                String userId = AccountUtils.getUserId(this);
                UserDefaultLocationViewModel viewModel = new UserDefaultLocationViewModel(getApplication());
                // Upsert by user: an existing row is updated with the new location and
                // organization; otherwise a new row is inserted, stamped with the current time.
                viewModel.fetchSingleUserDefaultLocation(userId, (UserDefaultLocation userDefaultLocation) -> {
                    if (userDefaultLocation != null) {
                        viewModel.updateSingleUser(userId, locationId, organizationId);
                    } else {
                        UserDefaultLocation userDefaultLocationA = new UserDefaultLocation();
                        userDefaultLocationA.setUserId(userId);
                        userDefaultLocationA.setLocationId(locationId);
                        userDefaultLocationA.setDateUpdated(System.currentTimeMillis());
                        userDefaultLocationA.setOrganizationId(organizationId);
                        viewModel.insertUserDefaultLocation(userDefaultLocationA);
                    }
                });
                OrganizationLocationViewModel orgLocViewModel = new OrganizationLocationViewModel(getApplication());
                // The notification is scheduled from a fresh lookup of the location rather than
                // from the spinner item.
                orgLocViewModel.fetchSingleLocation(locationId, userId, (OrganizationLocation location) -> NotificationUtils.scheduleNotification(this, location));
                // The dialog is shown at once and does not wait for the save or the notification
                // callbacks.
                setDefaultLocationDialogFragment(getString(R.string.default_location_set, defaultLocationText));
            }
        } else {
            Toast.makeText(this, R.string.select_an_org_to_continue, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog is not cancelable, so the back key and outside touches do not close it. Its
     * dismiss listener does nothing, and it is shown under the tag "alert".
     */
    public void setDefaultLocationDialogFragment(String message) {
        SetDefaultLocationDialogFragment defaultLocationDialogFragment = SetDefaultLocationDialogFragment.newInstance(message);
        FragmentManager fm = getSupportFragmentManager();
        defaultLocationDialogFragment.setCancelable(false);
        defaultLocationDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
        defaultLocationDialogFragment.setOnDismiss(new OnDismissDialogListener() {
            @Override
            public void onDismiss() {
            }

        });
        defaultLocationDialogFragment.show(fm, "alert");
    }

}
