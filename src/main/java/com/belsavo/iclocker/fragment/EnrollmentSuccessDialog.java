/*
 * Shows a profile-created message with a continue button that opens MainActivity and finishes the
 * host activity. The MESSAGE argument fills the text, and a CODE of 0 swaps in the success icon.
 * Dismissal is passed on to a listener set through setOnDismiss.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

public class EnrollmentSuccessDialog extends DialogFragment {

    ImageButton dismissDialogButton;
    TextView tvClockInMessage;
    ImageView ivIcon;
    View view;
    TextView continueBtn;
    /**
     * Optional. Set through setOnDismiss and called after every dismissal.
     */
    OnDismissDialogListener listener;
    AppCompatActivity activity;


    public EnrollmentSuccessDialog() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity; the continue button finishes it.
        activity = (AppCompatActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.profile_created_dialog, container);
        ivIcon = view.findViewById(R.id.success_icon);
        tvClockInMessage = view.findViewById(R.id.clockin_successful_message_desc);
        continueBtn = view.findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity with no extra flags, then finishes the host that this dialog
                // belongs to.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                activity.finish();
            }
        });



        // With no arguments, the layout's own text and icon stay as they are.
        if (getArguments() != null){
            String displayMessage = getArguments().getString("MESSAGE");
            tvClockInMessage.setText(displayMessage);

            // getInt returns 0 when CODE is missing, so a bundle holding only MESSAGE still shows
            // the success icon. Any other code keeps the layout's default icon.
            int code = getArguments().getInt("CODE");
            if (code == 0){
                ivIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.success_clock_in));
            }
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
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            // The title bar is removed here because this runs before the content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    public void setOnDismiss(OnDismissDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the dismissal on to the listener, if one was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }


}
