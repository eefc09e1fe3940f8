/*
 * Shows a message in a titleless dialog that only its okay button can close, and reports every
 * dismissal to an optional listener. The message travels through the arguments bundle that
 * newInstance fills, and it is put into the text view once the view exists.
 */
package com.belsavo.iclocker.fragment;

import android.annotation.SuppressLint;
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
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class ChangePasswordDialogFragment extends DialogFragment {
    public static final String MESSAGE_KEY = "Message key";
    TextView okay_btn, tvMessage;
    View view;
    OnDismissDialogListener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.generic_dialog, container);

        okay_btn = view.findViewById(R.id.okay_btn);
        okay_btn.setOnClickListener(view1 -> dismiss());
        // Back presses and outside touches do not close the dialog, so the okay button's dismiss()
        // is the only way out.
        setCancelable(false);

        tvMessage = view.findViewById(R.id.tv_clockin_message);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tvMessage was found in onCreateView, which runs before this method. Without arguments,
        // the layout's own text stays.
        if (getArguments() != null)
            tvMessage.setText(getArguments().getString(MESSAGE_KEY));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog gets its content, which happens
        // after this method returns, so it is requested here.
        @SuppressLint("PrivateResource")
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener runs after the superclass handling, on every dismissal, including the one
        // triggered by the okay button.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Stores the message under MESSAGE_KEY, the same key that onViewCreated reads back.
     */
    public static ChangePasswordDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, message);
        ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
        changePasswordDialogFragment.setArguments(bundle);
        return changePasswordDialogFragment;
    }
}
