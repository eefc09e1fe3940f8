/*
 * Shows clock-in and clock-out history in a RecyclerView, where a null entry in the list stands
 * for a loading row. getItemViewType picks the row kind from whether the entry is null, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder formats the entry's time and
 * chooses an icon from the action, punctuality and location status. Tapping a row serializes its
 * History to JSON and opens a details dialog with it.
 */
package com.belsavo.iclocker.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.dialog.HistoryDetailsDialogFragment;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.PunctualityType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter {

    public static final String TAG = HistoryRecyclerAdapter.class.getSimpleName();
    private AppCompatActivity activity;
    private List<History> histories;
    /**
     * These are the viewType values onCreateViewHolder receives. Any value other than VIEW_PROG
     * inflates a history row.
     */
    public static final int VIEW_PROG = 0;
    public static final int VIEW_ITEM = 1;

    /**
     * One listener serves all rows. It reads the History from the tapped row's tag, so it depends
     * on onBindViewHolder having set that tag.
     */
    private View.OnClickListener onItemClickListener = view -> {
        HistoryDetailsDialogFragment dialogFragment = new HistoryDetailsDialogFragment();
        FragmentManager fm = activity.getSupportFragmentManager();
        History history = (History) view.getTag();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The entry reaches the dialog as a Gson JSON string under "history_item". Reading it back
        // means parsing that key's JSON into a History.
        String historyJsonString = gson.toJson(history);
        bundle.putString("history_item", historyJsonString);
        dialogFragment.setArguments(bundle);

        // The dialog cannot be dismissed with Back or an outside tap, and it uses the
        // history-details dialog style.
        dialogFragment.setCancelable(false);
        dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);
        try {
            dialogFragment.show(fm, "alert");
        } catch (IllegalStateException exception) {
            Crashlytics.logException(exception);
        }
    };

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAction;
        TextView tvClockInTime;
        TextView tvClockInDate;
        TextView tvClockInMonth;
        TextView tvLocation;

        HistoryViewHolder(View itemView) {
            super(itemView);
            ivAction = (ImageView) itemView.findViewById(R.id.img_action);
            tvClockInTime = (TextView) itemView.findViewById(R.id.clock_in_time);
            tvClockInDate = (TextView) itemView.findViewById(R.id.clock_in_date);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_expected_location);
        }
    }

    public HistoryRecyclerAdapter(AppCompatActivity activity, List<History> histories) {
        this.activity = activity;
        this.histories = histories;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        if (viewType == VIEW_PROG) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.loading_more, parent, false);
            vh = new ProgressViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.history_item_row, parent, false);
            vh = new HistoryViewHolder(itemView);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {



        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            History history = histories.get(position);
            // The date shows a three-letter month, a two-digit day and the full year, since a y
            // count other than two prints the year in full. The time reads like "9:05 PM". All
            // formats use the device's default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyy", Locale.getDefault());
            SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
            long historyTime = history.getTime();
            String historyDate = simpleDateFormat.format(new Date(historyTime));
            String monthOfTheYear = simpleDateFormatMonth.format(new Date(historyTime));
            String clockTime = simpleTimeFormat.format(new Date(historyTime));
            String actionType = history.getActionType();
            // A missing action type is treated as a clock-in.
            actionType = TextUtils.isEmpty(actionType) ? ActionType.CLOCK_IN.getName() : actionType;

            // Clock-outs always get the clock-out icon and skip the punctuality and location
            // checks.
            if (actionType.equalsIgnoreCase(ActionType.CLOCK_OUT.getName())) {
                viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_out));
            } else {
                // This icon stays when the location status matches neither the valid nor the
                // invalid string, or when the punctuality falls to the default branch.
                viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_in));
                PunctualityType punctualityType = PunctualityType.fromString(history.getPunctualityType());
                String validLocation = activity.getString(R.string.valid);
                String invalidLocation = activity.getString(R.string.invalid);
                // A null from fromString is treated as UNKNOWN, which is then judged by location
                // status alone.
                if (punctualityType == null) {
                    punctualityType = PunctualityType.UNKNOWN;
                }
                switch (punctualityType) {

                    case UNKNOWN:
                        // The location status is compared, ignoring case, with the localized valid
                        // and invalid strings. An invalid location shows the issue icon whatever
                        // the punctuality.
                        if (validLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_in));
                        } else if (invalidLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_issue));
                        }
                        break;
                    case ON_TIME:
                    case GRACE_PERIOD:
                        if (validLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_in));
                        } else if (invalidLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_issue));
                        }
                        break;
                    // Only LATE with a valid location gets the late icon; LATE with an invalid
                    // status shows the issue icon instead.
                    case LATE:
                        if (validLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_in_late));
                        } else if (invalidLocation.equalsIgnoreCase(history.getClockInLocationStatus())) {
                            viewHolder.ivAction.setImageDrawable(activity.getResources().getDrawable(R.drawable.clock_issue));
                        }
                        break;
                    default:
                        break;
                }
            }

            viewHolder.tvClockInTime.setText(clockTime);
            viewHolder.tvClockInDate.setText(historyDate);
            viewHolder.tvLocation.setText(history.getLocationName());

            holder.itemView.setOnClickListener(onItemClickListener);
            holder.itemView.setTag(histories.get(position));

        } else {
            ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
            viewHolder.progressBar.setIndeterminate(false);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show up here once the
     * adapter is notified.
     */
    public List<History> getHistoriesList() {
        return histories;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no row is ever requested.
        if (histories != null) {
            return histories.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row. For example, [a, b, null] shows two history rows
        // followed by a progress row.
        return histories.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
}
