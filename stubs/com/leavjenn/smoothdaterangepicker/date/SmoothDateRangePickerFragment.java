/*
 * Stand-in for SmoothDateRangePicker's picker (com.leavjenn.smoothdaterangepicker 0.2.0), which no
 * registry serves. A framework dialog with a date picker: the first OK takes the start date, the
 * second the end date (not before the start), and the listener gets the range (months from 0).
 */
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class SmoothDateRangePickerFragment extends DialogFragment {

    private OnDateRangeSetListener listener;
    private int[] start;

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePicker picker = new DatePicker(getActivity());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Start date")
                .setView(picker)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The OK button is handled here so that the dialog stays open after the start date.
        dialog.setOnShowListener(shown -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            int[] picked = {picker.getYear(), picker.getMonth(), picker.getDayOfMonth()};
            if (start == null) {
                start = picked;
                Calendar calendar = Calendar.getInstance();
                calendar.set(picked[0], picked[1], picked[2], 0, 0, 0);
                picker.setMinDate(calendar.getTimeInMillis());
                dialog.setTitle("End date");
                return;
            }
            if (listener != null) {
                listener.onDateRangeSet(this, start[0], start[1], start[2], picked[0], picked[1], picked[2]);
            }
            dismiss();
        }));
        return dialog;
    }

    public interface OnDateRangeSetListener {

        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart, int dayStart,
                            int yearEnd, int monthEnd, int dayEnd);
    }
}
