/*
 * Asks the user why they are clocking out away from the expected location, offering a GPS problem
 * or another reason typed in by hand. The host activity must implement
 * OnClockOutWithExemptionFragmentListener; onAttach enforces this and onDetach drops the
 * reference. When the input is valid, the chosen reason goes to the host together with the
 * location id, coordinates and action type from the argument bundle, and the dialog closes. The
 * keys LOCATION_ID, LATLNG and actionType are read from that bundle directly, apart from the two
 * parameters that newInstance stores.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;

public class WrongLocationExemptionFragment extends DialogFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the param1 and param2 arguments in onCreate; nothing shown here reads them
     * afterwards.
     */
    private String firstParam;
    private String secondParam;
    private RadioButton gpsIssueButton, otherButton;
    EditText etExemptionMessage;
    TextInputLayout tilReasonLayout;
    TextView tvError;

    /**
     * Non-null only between onAttach and onDetach.
     */
    private OnClockOutWithExemptionFragmentListener exemptionListener;

    public WrongLocationExemptionFragment() {
        // Required empty public constructor
    }

    public static WrongLocationExemptionFragment newInstance(String param1, String param2) {
        WrongLocationExemptionFragment fragment = new WrongLocationExemptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
        Log.e("WrongLocationExemption", "onCreate: here" );
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removing the title must happen before the content is set, so it is done here when the
        // dialog is created.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wrong_location_exemption, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("WrongLocationExemption", "onViewCreated: here" );
        gpsIssueButton = view.findViewById(R.id.rb_gps_issue);
        otherButton = view.findViewById(R.id.rb_other);
        tilReasonLayout = view.findViewById(R.id.reason_layout);
        etExemptionMessage = view.findViewById(R.id.et_exemption_reason_text);
        tvError = view.findViewById(R.id.tv_error_text);

        // The typed-reason field is shown only while Other is checked and hidden otherwise.
        otherButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                tilReasonLayout.setVisibility(View.VISIBLE);
            else
                tilReasonLayout.setVisibility(View.GONE);
        });

        // Cancel closes the dialog without calling the host, so no clock-out happens.
        view.findViewById(R.id.btn_exemption_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_exemption_next).setOnClickListener(v -> onClockOutNextButtonClicked());
        AnswersLog.logPageView("Wrong Location Exemption", "Wrong Location Exemption View");
    }

    public void onClockOutNextButtonClicked() {
        boolean isButtonSelected = gpsIssueButton.isChecked() || otherButton.isChecked();
        String exemptionText = etExemptionMessage.getText().toString().trim();

        // This check runs first. With Other checked and "   " typed, the text trims to "", and the
        // field shows the required error.
        if (otherButton.isChecked() && TextUtils.isEmpty(exemptionText)) {
            etExemptionMessage.setError(getString(R.string.error_field_required));
            return;
        }

        // With neither option checked, the message goes to tvError and the host is not called.
        if (!isButtonSelected) {
            tvError.setText(getString(R.string.clock_out_options_error));
            return;
        }
        // Clears any earlier option error before passing the reason on.
        tvError.setText("");
        onNextButtonPressed(selectedButtonText());
    }

    /**
     * Without a listener, the dialog stays open. Without arguments, it closes without calling the
     * host.
     */
    public void onNextButtonPressed(String buttonText) {
        if (exemptionListener != null) {
            if(getArguments() != null){
                String locationId = getArguments().getString("LOCATION_ID");
                // LatLng is Parcelable, so the coordinates travel in the bundle as a parcelable.
                LatLng latLng = getArguments().getParcelable("LATLNG");
                String actionType = getArguments().getString("actionType");
                exemptionListener.onClockOutWithExemption(latLng, actionType, buttonText, locationId);
            }
            dismiss();
        }

    }

    /**
     * Returns the GPS button's label or the trimmed typed reason. If neither option is checked, it
     * sets an error on tvError and returns "".
     */
    private String selectedButtonText(){
        String textToReturn;
        if(gpsIssueButton.isChecked()) {
            textToReturn = gpsIssueButton.getText().toString().trim();
        } else if (otherButton.isChecked()){
            textToReturn = etExemptionMessage.getText().toString().trim();
        } else {
            tvError.setError(getString(R.string.clock_out_options_error));
            return "";
        }
        return textToReturn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException, rather than later when Next is pressed.
        if (context instanceof OnClockOutWithExemptionFragmentListener) {
            exemptionListener = (OnClockOutWithExemptionFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnClockOutWithExemptionFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means a Next press after detaching calls nothing.
        exemptionListener = null;
    }

    /**
     * The host activity implements this to receive the coordinates, action type, reason text and
     * location id.
     */
    public interface OnClockOutWithExemptionFragmentListener {
        void onClockOutWithExemption(LatLng latLng, String actionType, String buttonText, String locationId);
    }
}
