/*
 * Shows a dialog with no title from a fixed layout. Its only control is an image button that
 * closes it, and every dismissal is reported to an optional listener set through setOnDismiss.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class GpsDeclinedDialog extends DialogFragment {
    View view;
    OnDismissDialogListener listener;
    ImageButton dismissDialogButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gps_declined_dialog, container);
        dismissDialogButton = view.findViewById(R.id.dismiss_dialog);
        dismissDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the dialog is visible, so a click that arrives after it is
                // hidden does nothing.
                if(isVisible())
                    dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title removal has to be requested before the window gets content, hence right after the
        // base dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }


    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener = listener;
    }

    /**
     * The listener, if set, is called on every dismissal, even if the fragment is no longer added.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener == null)
            return;
        listener.onDismiss();
    }
}
