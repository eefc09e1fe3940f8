/*
 * Builds an alert dialog with a message and one positive button. Pressing that button sends the
 * user to the system location-source settings screen. Nothing is read back when the user returns.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belsavo.iclocker.R;

/**
 * A dialog with one button that opens the device's location settings.
 */
public class EnableGpsButtonDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity is the builder context. The button uses the fragment's own
        // startActivity, and AlertDialog closes the dialog by default after a positive click.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.enable_gps_dialog_content)
                .setPositiveButton(R.string.enable, (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .create();
    }
}
