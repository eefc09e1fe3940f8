/*
 * Shows a dialog with no title that cannot be cancelled, holding a message passed through
 * newInstance. Its okay button closes it and restarts the app at MainActivity in a fresh task,
 * flagged as coming from joining an institution. An optional listener set through setOnDismiss
 * hears each dismissal.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class JoinInstitutionDialogFragment extends DialogFragment {
    public static final String MESSAGE_KEY = "Message key";

    View view;
    OnDismissDialogListener listener;
    TextView tvMessage, okay_btn;

    /**
     * onViewCreated reads the message from the arguments this factory sets and expects them to be
     * present.
     */
    public static JoinInstitutionDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        JoinInstitutionDialogFragment dialog_fragment = new JoinInstitutionDialogFragment();
        dialog_fragment.setArguments(args);
        return dialog_fragment;

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view = inflater.inflate(R.layout.generic_dialog,  container);
        okay_btn = view.findViewById(R.id.okay_btn);
        // Dismisses first, then starts MainActivity. NEW_TASK together with CLEAR_TASK clears the
        // existing task so MainActivity starts as its only activity. The extra tells it where the
        // user came from.
        okay_btn.setOnClickListener(view -> {
            dismiss();
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FROM_JOIN_INSTITUTION", true);
            startActivity(intent);
        });

        // Cancelable is set on the Dialog itself, so back presses and outside touches do not close
        // it.
        getDialog().setCancelable(false);
        tvMessage = view.findViewById(R.id.tv_clockin_message);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is set here, after onCreateView has found tvMessage.
        tvMessage.setText(getArguments().getString(MESSAGE_KEY));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
     * The listener, if set, runs on every dismissal, including the one the okay button triggers
     * before MainActivity starts.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(listener == null)
            return;
        listener.onDismiss();
    }
}
