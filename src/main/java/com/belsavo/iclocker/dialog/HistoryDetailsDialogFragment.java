/*
 * Shows a no-title dialog with the details of one history record that arrives as a JSON string
 * under the "history_item" argument. onViewCreated decodes it with Gson, formats its time into a
 * date and a time, and picks clock-in or clock-out labels from the action type. It shows
 * punctuality only for a valid location status and fills each labelled row through
 * setViewFieldValue. The company row is filled later, when an asynchronous organization lookup
 * returns. Dismissing, whether by the button or otherwise, notifies an optional listener set
 * through setOnDismiss.
 */
package com.belsavo.iclocker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.PunctualityType;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the details of a single history item passed in as JSON.
 */
public class HistoryDetailsDialogFragment extends DialogFragment {

    AppCompatActivity activity;
    Button dismissDialogButton;
    View view;
    /**
     * Optional; onDismiss skips the callback while this is null.
     */
    OnDismissDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException; the
        // activity is kept so its Application can be handed to the ViewModel.
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_view_history_details, container);

        dismissDialogButton = view.findViewById(R.id.dismiss_dialog);

        dismissDialogButton.setOnClickListener(view -> {
            // Only dismisses while the dialog is visible, so a click arriving after it is hidden
            // does nothing.
            if (isVisible()) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout locationLayout = view.findViewById(R.id.detail_location);
        LinearLayout companyLayout = view.findViewById(R.id.detail_company);
        LinearLayout dateLayout = view.findViewById(R.id.detail_date);
        LinearLayout clockInTimeLayout = view.findViewById(R.id.detail_clock_in_time);
        LinearLayout punctualityLayout = view.findViewById(R.id.detail_punctuality);
        LinearLayout clockInAddressLayout = view.findViewById(R.id.detail_clock_in_address);
        LinearLayout actionTypeLayout = view.findViewById(R.id.action_type);
        LinearLayout locationStatusLayout = view.findViewById(R.id.location_status);

        // Both formats follow the device locale; for example, a time of 14:05 formats as "02:05
        // PM" under the hh:mm a pattern in an English locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

        if (getArguments() != null) {
            // The caller must store the record as JSON under this key; Gson maps its fields onto
            // History.
            String historyItemjson = getArguments().getString("history_item");
            //convert from json to object
            Gson gson = new Gson();
            History historyItem = gson.fromJson(historyItemjson, History.class);

            String locationName = historyItem.getLocationName();
            // The stored time is treated as epoch milliseconds, since it goes straight into new
            // Date.
            long timeOfAction = historyItem.getTime();
            String date = dateFormat.format(new Date(timeOfAction));
            String time = timeFormat.format(new Date(timeOfAction));
            String address = historyItem.getAddress();

            //punctuality
            PunctualityType punctuality = PunctualityType.fromString(historyItem.getPunctualityType());

            //fetch orgnization to gather other details
            OrganizationViewModel organizationViewModel = new OrganizationViewModel(activity.getApplication());
            String userId = AccountUtils.getUserId(getContext());
            // The organization arrives through a callback, so the company row may stay empty until
            // it returns, and it stays empty if none is found.
            organizationViewModel.fetchSingleOrganization(historyItem.getOrgId(), userId, organization -> {
                if (organization != null) {
                    setViewFieldValue(companyLayout, R.string.text_company_name, organization.getName());
                }
            });

            setViewFieldValue(locationLayout, R.string.text_location, locationName);
            setViewFieldValue(dateLayout, R.string.text_date, date);
            String actionType = historyItem.getActionType();
            String actionName = null;

            // An empty or null action type counts as a clock-in. Only a case-insensitive match
            // with CLOCK_OUT's name shows clock-out labels, and any other value falls back to
            // clock-in.
            if (TextUtils.isEmpty(actionType)) {
                actionName = getString(R.string.clockin_text);
                setViewFieldValue(clockInTimeLayout, R.string.text_clock_in_time, time);
            } else if (actionType.equalsIgnoreCase(ActionType.CLOCK_OUT.getName())) {
                actionName = getString(R.string.clock_out_text);
                setViewFieldValue(clockInTimeLayout, R.string.text_clock_out_time, time);
            } else {
                actionName = getString(R.string.clockin_text);
                setViewFieldValue(clockInTimeLayout, R.string.text_clock_in_time, time);

            }

            setViewFieldValue(actionTypeLayout, R.string.action_type, actionName);

            String locationStatus = historyItem.getClockInLocationStatus();
            setViewFieldValue(locationStatusLayout, R.string.location_status, locationStatus);

            // Punctuality applies only to a valid location status; a missing status shows N/A.
            if(!getString(R.string.valid).equalsIgnoreCase(locationStatus)){
                setViewFieldValue(punctualityLayout, R.string.text_punctuality, "N/A");
            }else{
                setViewFieldValue(punctualityLayout, R.string.text_punctuality, punctuality.getDescription());
            }
            setViewFieldValue(clockInAddressLayout, R.string.text_address, address);


        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removes the title bar here because Window.requestFeature only takes effect if it is
        // called before the dialog's content is set.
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
    public void onDismiss(DialogInterface dialog) {
        // The base dismissal runs first, then the optional listener is told.
        super.onDismiss(dialog);
        if(listener != null){
            listener.onDismiss();
        }
    }

    /**
     * Each row layout must contain field_label and field_value TextViews; the label takes a string
     * resource id and the value takes the text, which may be null.
     */
    private void setViewFieldValue(LinearLayout linearLayout, int id, String value){
        TextView fieldLabel = linearLayout.findViewById(R.id.field_label);
        fieldLabel.setText(id);
        TextView fieldValue = linearLayout.findViewById(R.id.field_value);
        fieldValue.setText(value);
    }
}
