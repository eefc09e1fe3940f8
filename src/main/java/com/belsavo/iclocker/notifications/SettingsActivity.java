/*
 * Puts a single preference fragment, filled from the pref_notification XML, into the activity's
 * whole content area. isValidFragment accepts only that fragment's class name and refuses every
 * other name.
 */
package com.belsavo.iclocker.notifications;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.belsavo.iclocker.R;

/**
 * The notification settings. Its preferences write the keys that utils/PreferenceUtils reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Using replace, not add, means a fragment the framework restores on recreation is swapped
        // out instead of stacked under a second copy.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new NotificationPreferenceFragment())
                .commit();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
        }
    }
}
