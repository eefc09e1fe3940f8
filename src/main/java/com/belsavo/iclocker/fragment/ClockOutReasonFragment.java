/*
 * Shows a title-less dialog where the user picks a clock-out reason from five radio buttons, with
 * a free-text field shown only while the "other" option is checked. The Next button validates the
 * choice and turns it into a reason string. That string goes to the host activity together with
 * location, action type, user and location-correctness values read from the fragment's arguments
 * bundle. The host must implement the nested listener interface or attaching throws, and the
 * listener is held only between onAttach and onDetach.
 */
package com.belsavo.iclocker.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;

public class ClockOutReasonFragment extends DialogFragment {

    private String firstArgument;
    private String secondArgument;
    private RadioButton breakTimeButton;
    private RadioButton feelingUnwellButton;
    private RadioButton resumingAnotherButton;
    private RadioButton otherButton;
    EditText etClockOutReason;
    TextInputLayout tilReasonLayout;
    TextView tvError;
    /**
     * Set in onAttach and cleared in onDetach; while it is null, onNextButtonPressed neither calls
     * back nor dismisses the dialog.
     */
    private OnClockOutFragmentInteractionListener interactionListener;
    private RadioButton closingEarlyButton;

    public interface OnClockOutFragmentInteractionListener {
        /**
         * Called once per valid Next press; user is null when the arguments bundle has no "USER"
         * key.
         */
        void onClockOutFragmentInteraction(LatLng latLng, String actionType, String reason, String locationId, String user, boolean rightOrWrongLocation);
    }

    public ClockOutReasonFragment() {
    }

    /**
     * Stores the two strings under "param1" and "param2", which onCreate copies into fields.
     */
    public static ClockOutReasonFragment newInstance(String param1, String param2) {
        ClockOutReasonFragment fragment = new ClockOutReasonFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content view is set, which happens later
        // when the fragment attaches its view, so removing the title here takes effect.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_clock_out_reason, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        breakTimeButton = view.findViewById(R.id.rb_break_time);
        feelingUnwellButton = view.findViewById(R.id.rb_feeling_unwell);
        resumingAnotherButton = view.findViewById(R.id.rb_resuming_another);
        closingEarlyButton = view.findViewById(R.id.rb_closing_early);
        otherButton = view.findViewById(R.id.rb_other);
        tilReasonLayout = view.findViewById(R.id.reason_layout);
        etClockOutReason = view.findViewById(R.id.et_clock_out_reason_text);

        tvError = view.findViewById(R.id.tv_error_text);

        // Ties the free-text layout to the "other" option: GONE hides it and frees its space
        // whenever "other" is unchecked.
        otherButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                tilReasonLayout.setVisibility(View.VISIBLE);
            } else {
                tilReasonLayout.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.btn_clock_out_cancel).setOnClickListener(view1 -> dismiss());

        view.findViewById(R.id.btn_clock_out_next).setOnClickListener(view12 -> onClockOutNextButtonClicked());
    }

    public void onClockOutNextButtonClicked() {
        // True if at least one of the five options is checked.
        boolean radioButtonSelected = breakTimeButton.isChecked()
                || feelingUnwellButton.isChecked()
                || resumingAnotherButton.isChecked()
                || otherButton.isChecked()
                || closingEarlyButton.isChecked();

        String reason = etClockOutReason.getText().toString().trim();
        // This check runs before the general selection check, so an empty custom reason marks the
        // text field and stops. For example, "other" with "   " typed trims to "" and fails.
        if (otherButton.isChecked() && TextUtils.isEmpty(reason)) {
            etClockOutReason.setError(getString(R.string.error_field_required));
            return;
        }

        if (!radioButtonSelected) {
            tvError.setText(getString(R.string.clock_out_options_error));
            return;
        }
        // Clears any earlier options error before handing off the reason.
        tvError.setText("");
        onNextButtonPressed(selectedButtonText());
    }

    public void onNextButtonPressed(String reason) {
        if (interactionListener != null) {
            if (getArguments() != null) {
                // These values come from whatever arguments bundle the caller set, not from
                // newInstance's two strings. A missing key gives null, or false for the boolean.
                String locationID = getArguments().getString("LOCATION_ID");
                LatLng latLng = getArguments().getParcelable("LATLNG");
                String actionType = getArguments().getString("actionType");
                boolean rightOrWrongLocation = getArguments().getBoolean("RIGHT_LOCATION");
                // containsKey decides whether the stored user or an explicit null is passed.
                if (getArguments().containsKey("USER")){
                    String user = getArguments().getString("USER");
                    interactionListener.onClockOutFragmentInteraction(latLng, actionType, reason, locationID,
                            user, rightOrWrongLocation);
                }else {
                    interactionListener.onClockOutFragmentInteraction(latLng, actionType, reason, locationID,
                            null, rightOrWrongLocation);
                }
            }
            // Runs whenever a listener is attached, even when the arguments were null and no
            // callback was made.
            this.dismiss();
        }
    }

    /**
     * Checks the options in a fixed order and returns the first checked one's label, trimmed, or
     * the typed text for "other". If several are checked, the earlier one in this order wins.
     */
    private String selectedButtonText() {
        String reason;
        if (breakTimeButton.isChecked()) {
            reason = breakTimeButton.getText().toString().trim();
        } else if (feelingUnwellButton.isChecked()) {
            reason = feelingUnwellButton.getText().toString().trim();
        } else if (resumingAnotherButton.isChecked()) {
            reason = resumingAnotherButton.getText().toString().trim();
        } else if (otherButton.isChecked()) {
            reason = etClockOutReason.getText().toString().trim();
        } else if (closingEarlyButton.isChecked()) {
            reason = closingEarlyButton.getText().toString().trim();
        } else {
            // Reached only when no option is checked; sets an error on the error view and returns
            // "" as the reason.
            tvError.setError(getString(R.string.clock_out_options_error));
            return "";
        }
        return reason;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the host context to the interface is what lets onNextButtonPressed deliver
        // results. A host without it fails fast here.
        if (context instanceof OnClockOutFragmentInteractionListener) {
            interactionListener = (OnClockOutFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClockOutFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }
}
