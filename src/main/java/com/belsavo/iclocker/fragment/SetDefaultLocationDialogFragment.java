/*
 * Shows a titleless message dialog whose text comes from the argument stored by newInstance. Only
 * its okay button can close it. When it closes, it notifies the optional OnDismissDialogListener.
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
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class SetDefaultLocationDialogFragment extends DialogFragment {
    /**
     * The argument key that newInstance writes and onViewCreated reads.
     */
    public static final String MESSAGE_KEY = "Message key";
    OnDismissDialogListener listener;
    TextView okay_btn, tvMessage;
    View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.generic_dialog, container);
        okay_btn = view.findViewById(R.id.okay_btn);
        okay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Back press and outside touches do nothing; only the okay button dismisses. The fragment's
        // own flag is set, since DialogFragment copies it onto the dialog.
        setCancelable(false);
        tvMessage = view.findViewById(R.id.tv_clockin_message);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance rather than the bare constructor.
        tvMessage.setText(getArguments().getString(MESSAGE_KEY));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // Removing the title must happen before the dialog's content is set, so it is done
            // here.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    /**
     * Optional; when nothing is set, dismissing simply closes the dialog.
     */
    public void setOnDismiss(OnDismissDialogListener listener){
        this.listener = listener;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(listener != null) listener.onDismiss();
    }

    /**
     * Puts the message into the argument bundle, so the text is still available when the fragment
     * is recreated.
     */
    public static SetDefaultLocationDialogFragment newInstance(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(MESSAGE_KEY, msg);
        SetDefaultLocationDialogFragment fragment = new SetDefaultLocationDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

}
