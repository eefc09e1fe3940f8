/*
 * Inflates the dialog, decodes its argument into a NotificationDetailsModel, shows the location
 * name in the confirmation text and wires the two buttons. Each button calls the interaction
 * listener first and then dismisses the dialog. Every dismissal, by button or otherwise, reaches
 * the dismiss listener. Both listeners are plain fields that the host sets through
 * setOnInteraction and setOnDismiss, so they must be set again if the system recreates the
 * fragment.
 */
package com.belsavo.iclocker.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.interfaces.OnFragmentButtonsInteractionListener;
import com.belsavo.iclocker.pojo.NotificationDetailsModel;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.google.gson.Gson;

/**
 * Asks the user to confirm their location for a VERIFY_LOCATION notification, passed as the JSON
 * argument "NOTIFICATION_ITEM". Confirm and reject go to the interaction listener.
 */
public class NotificationDetailsDialogFragment extends DialogFragment {

    private OnDismissDialogListener dismissListener;
    private OnFragmentButtonsInteractionListener interactionListener;

    public void setOnDismiss(OnDismissDialogListener listener) {
        this.dismissListener = listener;
    }

    public void setOnInteraction(OnFragmentButtonsInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notification_details, container, false);
        // The arguments must contain "NOTIFICATION_ITEM". Gson returns null for a null string, and
        // model.getLocName() below then throws NullPointerException.
        NotificationDetailsModel model = new Gson().fromJson(
                getArguments().getString("NOTIFICATION_ITEM"), NotificationDetailsModel.class);

        TextView message = view.findViewById(R.id.tv_action);
        message.setText(getString(R.string.confirm_location_message, model.getLocName()));

        // The model reaches the listener before dismiss() runs, and the dialog closes even when no
        // listener is set.
        view.findViewById(R.id.confirm_location).setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onConfirmButtonClicked(model);
            }
            dismiss();
        });
        view.findViewById(R.id.dismiss_dialog).setOnClickListener(v -> {
            if (interactionListener != null) {
                interactionListener.onRejectButtonClicked();
            }
            dismiss();
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // FEATURE_NO_TITLE has to be requested before the dialog gets its content, and the
            // content is added only after onCreateDialog returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
