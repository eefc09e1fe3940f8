/*
 * Shows a title-less dialog asking the user to turn on location: one button opens the system
 * location settings screen and the other dismisses the dialog. Every dismissal passes through
 * onDismiss, which calls the listener given to setOnDismiss unconditionally, so that listener has
 * to be set before the dialog is dismissed. enableGpsButton opens a separate dialog fragment.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class EnableGpsDialogFragment extends DialogFragment {
    Button cancelGps, turn_gps_on;
    View view;

    OnDismissDialogListener listener;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.turn_on_gps_dialog, container);

        cancelGps = view.findViewById(R.id.cancel_gps);
        turn_gps_on = view.findViewById(R.id.turn_gps_on);

        turn_gps_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system location settings screen without dismissing this dialog, so it
                // is still shown when the user returns.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

        cancelGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only when the fragment is added and its view is visible.
                if (isVisible()){
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener =  listener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Forwards each dismissal, whether from the cancel button or other dismiss paths, to the
        // registered listener.
        listener.onDismiss();
    }

    /**
     * Shows a new EnableGpsButtonDialogFragment through this fragment's FragmentManager under the
     * tag "alert".
     */
    public void enableGpsButton(){
        EnableGpsButtonDialogFragment dialogFragment = new EnableGpsButtonDialogFragment();
        dialogFragment.show(getFragmentManager(),"alert");
    }

}
