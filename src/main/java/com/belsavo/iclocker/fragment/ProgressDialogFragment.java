/*
 * Behaves exactly like ProfileCreatedSuccessDialog. It inflates the same profile_created_dialog
 * layout without a title bar, closes from its dismiss button, and calls the optional
 * OnDismissDialogListener on each dismissal.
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

public class ProgressDialogFragment extends DialogFragment {

    ImageButton dismissDialogButton;
    View view;
    OnDismissDialogListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the profile_created_dialog layout, so the dismiss_dialog button found below comes
        // from that layout.
        view = inflater.inflate(R.layout.profile_created_dialog, container);

        dismissDialogButton = (ImageButton) view.findViewById(R.id.dismiss_dialog);
        dismissDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while the fragment is visible.
                if(isVisible()){
                    dismiss();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must run before content is set, which holds inside onCreateDialog.
        if (dialog.getWindow() != null) {
            //Add NO_TITLE since some OEMs use a default Title
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * The listener lives only in this field, not in saved state, so recreation drops it.
     */
    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Called after the framework completes its own dismissal handling.
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
