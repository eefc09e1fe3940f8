/*
 * Shows a dialog with no title whose description text comes from a MESSAGE string argument. An
 * image button closes it, and each dismissal is reported to an optional listener set through
 * setOnDismiss.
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
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class InviteRequestDialogFragment extends DialogFragment {
    View view;
    OnDismissDialogListener listener;
    ImageButton dismissDialogButton;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_invite_request, container);
        dismissDialogButton = view.findViewById(R.id.dismiss_dialog);
        // Closes only while the dialog is visible, so a late click on a hidden dialog is ignored.
        dismissDialogButton.setOnClickListener(view -> {
            if(isVisible())
                dismiss();
        });
          // Without arguments, the layout's own description stays; with arguments but no MESSAGE
          // key, the text is set from null.
          if(getArguments() != null){
              String message = getArguments().getString("MESSAGE");
              TextView msg = view.findViewById(R.id.clockin_successful_message_desc);
              msg.setText(message);
          }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature must be requested before the window gets content, so it is
        // requested here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if(dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener = listener;
    }

    /**
     * The listener, if set, hears every dismissal, whether or not the fragment is still added.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener == null)
            return;
        listener.onDismiss();
    }
}
