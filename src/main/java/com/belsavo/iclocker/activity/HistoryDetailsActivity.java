/*
 * Shows one history record passed in the intent as a serializable extra under history_item:
 * location, date and time derived from its time value, punctuality, clock-in mode and address,
 * plus an organization name that is looked up asynchronously. When the extra is absent, the views
 * stay empty.
 */
package com.belsavo.iclocker.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.utils.AccountUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HistoryDetailsActivity extends BaseActivity {

    public static final String TAG = HistoryDetailsActivity.class.getSimpleName();

    Toolbar toolbar;

    TextView tvLocationText;

    TextView tvDateText;

    TextView tvTimeText;


    TextView tvOrganization;

    TextView tvPunctuality;

    TextView tvClockInMode;

    TextView tvAddress;

    /**
     * Both formats follow the device's default locale; hh gives a 12-hour clock with a leading
     * zero and a adds the AM or PM marker.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    /**
     * Must run after setContentView, because it looks the views up in the inflated layout.
     */
    void initViews(){
        toolbar = findViewById(R.id.bctoolbar);
        tvLocationText = findViewById(R.id.tv_location_text);
        tvDateText = findViewById(R.id.tv_date_text);
        tvTimeText = findViewById(R.id.tv_time_text);
        tvOrganization = findViewById(R.id.tv_organization);
        tvPunctuality = findViewById(R.id.tv_punctuality);
        tvClockInMode = findViewById(R.id.tv_clock_in_mode);
        tvAddress = findViewById(R.id.tv_address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details);

        initViews();

        toolbar.setNavigationIcon(R.drawable.ic_close_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });


        History history = (History) getIntent().getSerializableExtra("history_item");
        Log.e(TAG, "onCreate: " + history);

        AnswersLog.logPageView(TAG, "History Details Page");
        if (history != null) {
            tvLocationText.setText(history.getLocationName());

            // The stored time is read as epoch milliseconds by new Date, and one Date feeds both
            // the date and the time text.
            long time = history.getTime();
            Date historyDate = new Date(time);
            String date = dateFormat.format(historyDate);
            String timeText = timeFormat.format(historyDate);

            tvDateText.setText(date);
            tvTimeText.setText(timeText);

            String userId = AccountUtils.getUserId(this);

            OrganizationViewModel model = new OrganizationViewModel(getApplication());
            // The organization name fills in later, and only if the lookup by org id and user id
            // returns an organization.
            model.fetchSingleOrganization(history.getOrgId(), userId, org -> {
                if (org != null) {
                    tvOrganization.setText(org.getName());
                }
            });


            String punctualityType = history.getPunctualityType();

            // An empty punctuality shows N/A and ON_TIME shows the early string resource; any
            // other value is shown as stored.
            if (TextUtils.isEmpty(punctualityType)) {
                punctualityType = "N/A";
            } else if (punctualityType.equals("ON_TIME")) {
                punctualityType = getString(R.string.early);
            }

            tvPunctuality.setText(punctualityType);

            tvClockInMode.setText(history.getClockInMode());

            tvAddress.setText(history.getAddress());
        }

    }
}
