/*
 * Shows an attendee's details and history as two fragments, each given the attendee email from the
 * launching intent. It also answers clock-out requests from ClockOutReasonFragment by opening a
 * clock-out dialog. The fragments are added only on first creation, because saved state restores
 * them.
 */
package com.belsavo.iclocker.singledevice.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.BaseActivity;
import com.belsavo.iclocker.fragment.ClockOutDialogFragment;
import com.belsavo.iclocker.fragment.ClockOutReasonFragment;
import com.belsavo.iclocker.singledevice.fragment.AttendeeDetailFragment;
import com.belsavo.iclocker.singledevice.fragment.SDAttendeeListFragment;

public class AttendeeDetailActivity extends BaseActivity implements ClockOutReasonFragment.OnClockOutFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_detail);

        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            //attendee email is what we would receive
            bundle.putString("ARG_ATTENDEE_EMAIL", getIntent().getStringExtra("ARG_ATTENDEE_EMAIL"));
            AttendeeDetailFragment fragment = new AttendeeDetailFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.item_detail_container, fragment)
                    .commit();

            SDAttendeeListFragment sdAttendeeListFragment = new SDAttendeeListFragment();
            sdAttendeeListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.attendee_history_fragment, sdAttendeeListFragment)
                    .commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own and returns the superclass result.
        boolean value = super.onCreateOptionsMenu(menu);

        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClockOutFragmentInteraction(LatLng latLng, String reason, String clockOutDescription, String locationId, String organizationId, boolean isClockoutOnly) {
        // Without coordinates the request is ignored and no dialog opens.
        if (latLng != null) {
            //coordinates are available
            Bundle bundle = new Bundle();
            bundle.putParcelable("LATLNG", latLng);
            bundle.putString("LOCATION_ID", locationId);
            bundle.putString("clockInType", reason);
            bundle.putString("clockOutMessage", clockOutDescription);
            // The organization id travels under the "USER" key, so the dialog must read it there.
            bundle.putString("USER", organizationId);
            bundle.putBoolean("SINGLE_DEVICE", true);

            ClockOutDialogFragment dialogFragment = new ClockOutDialogFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Not cancellable, so only the dialog's own actions can close it.
            dialogFragment.setCancelable(false);
            dialogFragment.setArguments(bundle);
            dialogFragment.setStyle(ClockOutDialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);
            // Nothing happens here when the dialog is dismissed.
            dialogFragment.setOnDismiss(() -> {
            });
            if (fragmentManager != null) {
                // Shown under the "auth_alert" tag.
                dialogFragment.show(fragmentManager, "auth_alert");
            }
        }
    }
}
