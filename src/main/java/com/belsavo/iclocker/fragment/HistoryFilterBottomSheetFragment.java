/*
 * A bottom sheet that collects history filter choices (location, clock-in or clock-out,
 * punctuality and an optional date range) and hands them to its host as a HistoryFilter. The host
 * must implement OnFragmentInteractionListener, which onAttach checks. Locations arrive from
 * OrganizationLocationViewModel as observed data and fill the location spinner. The action spinner
 * and the date picker store their picks in fields. onDoneFilter reads those fields together with
 * the radio buttons, sends the filter to the listener and closes the sheet.
 */
package com.belsavo.iclocker.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.adapter.LocationSpinnerAdapter;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.pojo.HistoryFilter;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryFilterBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = "HistoryFilterBottomSheetFragment";
    Spinner locationSpinner, actionTypeInstanceSpinner;
    TextView tvFromDate, tvToDate;
    /**
     * Stays null until the action spinner reports a selection, and is passed to the filter as it
     * is.
     */
    ActionType actionType = null;
    Button btnDoneFilter;
    RadioButton lateRadioButton, onTimeRadioButton;
    private String userId;
    Activity activity;
    private OnFragmentInteractionListener listener;

    /**
     * Range bounds set by the date picker; both stay null until a range is picked.
     */
    Date startDate;
    Date endDate;

    public HistoryFilterBottomSheetFragment() {
        // Required empty public constructor
    }


    public static HistoryFilterBottomSheetFragment newInstance(String param1, String param2) {
        HistoryFilterBottomSheetFragment fragment = new HistoryFilterBottomSheetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       View  view = inflater.inflate(R.layout.fragment_history_filter_bottom_sheet,
                container, false);

        activity = getActivity();
        // The user id selects which organization locations are loaded below.
        userId = AccountUtils.getUserId(activity);

        locationSpinner = view.findViewById(R.id.location_spinner);
        actionTypeInstanceSpinner = view.findViewById(R.id.instance_spinner);
        btnDoneFilter = view.findViewById(R.id.btn_done_filter);
        lateRadioButton = view.findViewById(R.id.rb_late);
        onTimeRadioButton = view.findViewById(R.id.rb_on_time);
        tvFromDate = view.findViewById(R.id.tv_from_date);
        tvToDate = view.findViewById(R.id.tv_to_date);

        btnDoneFilter.setOnClickListener(this::onDoneFilter);
        //setup locationSpinner
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        OrganizationLocationViewModel locationViewModel = new OrganizationLocationViewModel(activity.getApplication());

        // Observed with this fragment as lifecycle owner. Each emitted list gets a placeholder
        // inserted at index 0 in place before it backs the spinner.
        locationViewModel.fetchAllLocations(userId).observe(this,locations -> {

       // When locations exist, the first entry reads "all locations" and the spinner is usable;
       // onDoneFilter maps that entry to no location id.
       if (locations != null && locations.size() > 0){
      OrganizationLocation organizationLocation = new OrganizationLocation();
      organizationLocation.setName(getString(R.string.all_locations));
      locations.add(0,organizationLocation);
      LocationSpinnerAdapter locationSpinnerAdapter = new LocationSpinnerAdapter(locations,getActivity());
      locationSpinner.setAdapter(locationSpinnerAdapter);
      locationSpinner.setEnabled(true);
      locationSpinner.setClickable(true);
      }else if (locations!= null && locations.size() == 0){
      OrganizationLocation organizationLocation = new OrganizationLocation();
      organizationLocation.setName(getString(R.string.no_locations));
      locations.add(0,organizationLocation);
      LocationSpinnerAdapter locationSpinnerAdapter = new LocationSpinnerAdapter(locations,getActivity());
      locationSpinner.setAdapter(locationSpinnerAdapter);
      locationSpinner.setEnabled(false);
      locationSpinner.setClickable(false);
      }else {
      Log.e(TAG,"onChanged: location values==>empty ");
      }
      });

        //setup actionTypeInstanceSpinner
        actionTypeInstanceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is taken as clock-in and any other position as clock-out, so the
                // spinner's entries must keep that order.
                Log.e(TAG, "onItemSelected: " +  i);
                if (i == 0)
                    actionType = ActionType.CLOCK_IN;
                else
                    actionType = ActionType.CLOCK_OUT;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }


    /**
     * Sends the filter to the host; after onDetach the listener is null and the call does nothing.
     */
    public void onDoneButtonPressed(HistoryFilter filter) {
        if (listener != null) {
            listener.onFragmentInteraction(filter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback interface, otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(HistoryFilter filter);
    }


    /**
     * Opens a range picker. Its callback stores both bounds and writes the formatted range onto
     * the clicked view, which must be a Button.
     */
    public void onSelectDate(View view){
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = SmoothDateRangePickerFragment
                .newInstance((view12, fromYear, fromMonth, fromDay, toYear, toMonth, toDay) -> {
                    /*for {year, month, day} startDate in Calendar, note that month starts at 0*/
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months start at 0. set() leaves seconds and milliseconds at the
                    // current time's values, so they are set explicitly.
                    calendar.set(fromYear, fromMonth, fromDay, 0, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    startDate = calendar.getTime();
                    /*and endDate*/
                    calendar = Calendar.getInstance();
                    // The end date is set to 23:59:59.999 so the range covers the last chosen
                    // day. For example, picking 3 to 5 gives 3 00:00 through 5 23:59:59.999.
                    calendar.set(toYear, toMonth, toDay, 23, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    endDate = calendar.getTime();

                    SimpleDateFormat noDayF = Utilities.DATE_FORMAT_NO_DAY;
                    SimpleDateFormat hourF = Utilities.TIME_FORMAT;
                    // Both bounds use the no-day date format, so the label reads as the start
                    // date, a dash, then the end date.
                    String start = noDayF.format(startDate);
                    String end = noDayF.format(endDate);
                    ((Button)view).setText(String.format("%s - %s", start, end));
                });
        // The picker is shown through the activity's framework FragmentManager, not through this
        // fragment's own manager.
        smoothDateRangePickerFragment.show(activity.getFragmentManager(), "smoothDateRangePicker");
    }

    public void onDoneFilter(View view){
        HistoryFilter filter = new HistoryFilter();

        String allLocations = getString(R.string.all_locations);
        // The item is an OrganizationLocation from LocationSpinnerAdapter, or null while the
        // spinner has no selectable item.
        OrganizationLocation selectedLocation = (OrganizationLocation) locationSpinner.getSelectedItem();
        // A name that contains the "all locations" text means no location restriction, so the id
        // is null; any other entry contributes its own id.
        String locationId = (selectedLocation!=null && !selectedLocation.getName().contains(allLocations)) ? selectedLocation.getLocationId() : null;
        boolean isLate = lateRadioButton.isChecked();

        filter.setActionType(actionType);
        // On time is applied first and late second, so if both report checked the punctuality is
        // LATE. With neither checked, it stays unset.
        if (onTimeRadioButton.isChecked())
            filter.setPunctualityType("ON_TIME");
        if (lateRadioButton.isChecked())
            filter.setPunctualityType("LATE");

        // The late flag is set apart from the punctuality string and is false whenever the late
        // button is unchecked.
        filter.setLate(isLate);
        filter.setLocationId(locationId);
        // A picked range narrows the search; without one the dates stay unset.
        if (startDate != null && endDate != null) {
            filter.setStartDate(startDate.getTime());
            filter.setEndDate(endDate.getTime());
        }
        // Every filter built here carries a fixed threshold of 10.
        filter.setThreshold(10);
        // The host receives the filter before the sheet is dismissed.
        onDoneButtonPressed(filter);
        dismiss();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }
}
