/*
 * Shows the user's punctuality score for the current month as a donut chart, with a short list of
 * recent approved clock-in history below it. When the view is created, it looks up the user's
 * default location. It draws any score cached in preferences under the key user id plus location
 * id, then requests the live score, which overwrites the cache and redraws. History comes from the
 * server when a network connection exists, otherwise from the local database. Either way it is
 * sorted with HistoryComparator before it is bound to the RecyclerView. loadChartData draws into
 * monthDonutChart, which onViewCreated assigns and setUpMonthChart styles.
 */
package com.belsavo.iclocker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.HistoryActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.adapter.HistoryRecyclerAdapter;
import com.belsavo.iclocker.adapter.WrapContentLinearLayoutManager;
import com.belsavo.iclocker.database.viewmodel.HistoryViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.response.HistoryResponse;
import com.belsavo.iclocker.rest.response.PunctualityScoreResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.HistoryComparator;
import com.belsavo.iclocker.utils.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreHistoryFragment extends Fragment {

    /**
     * Used both as the log tag and as the page name sent to AnswersLog.
     */
    public static final String TAG = PreHistoryFragment.class.getSimpleName();

    PieChart monthDonutChart;
    TextView tvMonthPunctualityText, tvPunctualityMonth;
    String emailAddress;
    RecyclerView historyRecyclerView;
    ProgressBar progressBar;
    /**
     * Preferences key for the cached score, built in the default-location callback.
     * getUserPunctualityScore is only started after it is set, so the save there uses the same
     * key.
     */
    String prefKey;
    /**
     * Captured in onAttach and used as the Context for account lookups, intents, adapters and
     * UI-thread posting.
     */
    private Activity activity;
    private TextView noHistoryText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_pre_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Both history paths below query by this email.
        emailAddress = AccountUtils.getUserEmail(activity);

        // Returns only when the fragment is not added and the activity is also null.
        if (!isAdded() && activity == null) {
            return;
        }

        UserDefaultLocationViewModel userDefaultLocationViewModel = new UserDefaultLocationViewModel(MainApplication.getInstance());
        String  userId = AccountUtils.getUserId(activity);
        // If the user has no default location, neither the cached nor the live score is loaded,
        // and the chart keeps its empty styled state.
        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(userId, userDefaultLocation -> {
            // get saved info
            if (userDefaultLocation != null) {
                // Plain concatenation with no separator, e.g. user "u1" and location "L9" give the
                // key "u1L9".
                prefKey = userId + userDefaultLocation.getLocationId();
                // next fetch from local storage
                String saved = AccountUtils.getSavedInfo(activity, prefKey);
                if (!TextUtils.isEmpty(saved)) {
                    // The cached text is the String.valueOf(int) written by
                    // getUserPunctualityScore, so it parses back to the same score.
                    loadChartData(Integer.valueOf(saved));
                }

                //now fetch from API
                getUserPunctualityScore(userDefaultLocation.getOrganizationId(), userDefaultLocation.getLocationId());
            }
        });

        tvMonthPunctualityText = view.findViewById(R.id.tv_month_punctuality_text);
        tvPunctualityMonth = view.findViewById(R.id.tv_month_report_text);
        progressBar = view.findViewById(R.id.progressBar1);
        noHistoryText = view.findViewById(R.id.tv_no_history);
        // Label for the month of today's date, formatted by Utilities.DATE_FORMAT_MONTH.
        String month = Utilities.DATE_FORMAT_MONTH.format(new Date());
        tvPunctualityMonth.setText(month);

        monthDonutChart = view.findViewById(R.id.month_chart);
        setUpMonthChart(monthDonutChart);

        View btn = view.findViewById(R.id.tv_view_all);
        btn.setOnClickListener(v -> startActivity(new Intent(activity, HistoryActivity.class)));

        historyRecyclerView = view.findViewById(R.id.recycler_history);
        historyRecyclerView.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        historyRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, rebinding the list does not animate.
        historyRecyclerView.setItemAnimator(null);

        // fetch the history results
        if (Utilities.haveNetworkConnection(activity)) {
            // Online path: server history, whose callbacks also drive the progress bar and the
            // empty-state text.
            requestUserHistoryLog();
        } else {
            //get local database
            HistoryViewModel historyViewModel = new HistoryViewModel(MainApplication.getInstance());
            // Offline path: if the local list is null or empty, nothing is bound, the progress bar
            // stays visible and noHistoryText is not shown.
            historyViewModel.fetchFiveHistories(emailAddress, list -> {
                if (list != null && list.size() > 0) {
                    Collections.sort(list, new HistoryComparator());
                    HistoryRecyclerAdapter mAdapter = new HistoryRecyclerAdapter((AppCompatActivity) activity, list);
                    historyRecyclerView.setAdapter(mAdapter);
                    progressBar.setVisibility(View.GONE);
                }
            });

        }

        // log view
        AnswersLog.logPageView(TAG, "History page with graph");
    }

    /**
     * Styles the chart once and sets no data; loadChartData supplies the slices later. A hole
     * radius of 90 (percent of the chart radius) leaves a thin outer ring, and the center text
     * shows the score.
     */
    private void setUpMonthChart(PieChart mChart) {
        if (!isAdded() && activity == null) {
            return;
        }
        mChart.getDescription().setEnabled(false);
        mChart.setUsePercentValues(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(90f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        //legend
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        // The legend is disabled, so the alignment and spacing settings around it are not drawn.
        l.setEnabled(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        mChart.setEntryLabelColor(Color.BLACK);
        mChart.setEntryLabelTextSize(12f);
    }


    /**
     * Requests recent clock-in history for the user's email. It passes null for the other filter
     * arguments, the numbers 10 and 1, and Status.APPROVED, then fills the list or shows the empty
     * state.
     */
    private void requestUserHistoryLog() {

        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<HistoryResponse> userFeedsResponseCall = client.requestUserClockInHistory(emailAddress,
                null, null,
                null, null, null,
                null, 10, 1, Status.APPROVED);

        userFeedsResponseCall.enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<HistoryResponse> call, @NonNull Response<HistoryResponse> response) {

                if (!isAdded() && activity == null) {
                    return;
                }

                HistoryResponse resp = response.body();
                if (resp != null) {
                    // A non-zero code in the response body is treated as an error and shows the
                    // empty state.
                    if (resp.getCode() != 0) {

                        progressBar.setVisibility(View.GONE);
                        noHistoryText.setVisibility(View.VISIBLE);

                    } else {

                        List<SingleHistory> clockInHistory = resp.getClockInHistory();
                        // Each non-null server entry is converted with createDbHistory so the
                        // adapter gets the same item type as on the offline path; null entries are
                        // skipped.
                        List historyList = new ArrayList<>();
                        for (SingleHistory singleHistory : clockInHistory) {
                            // initialize a local list here and then populate the recyclerview
                            if (singleHistory != null) {

                                historyList.add(singleHistory.createDbHistory());

                            }
                        }

                        // Binding runs on the activity's UI thread; an empty converted list shows
                        // the no-history text instead.
                        activity.runOnUiThread(() -> {
                            if (historyList.size() > 0) {
                                Collections.sort(historyList, new HistoryComparator());
                                HistoryRecyclerAdapter mAdapter = new HistoryRecyclerAdapter((AppCompatActivity) activity, historyList);
                                historyRecyclerView.setAdapter(mAdapter);
                                progressBar.setVisibility(View.GONE);
                                noHistoryText.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                noHistoryText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {

                    // Retrofit returns a null body for unsuccessful HTTP responses, so these also
                    // show the empty state.
                    progressBar.setVisibility(View.GONE);
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<HistoryResponse> call, @NonNull Throwable t) {

                if (!isAdded() && activity == null) {
                    return;
                }

                // Network or parsing failures are reported to Crashlytics, then the empty state is
                // shown.
                Crashlytics.logException(t);

                progressBar.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only a response with code 0 has an effect: its score is cached under prefKey and drawn.
     * Errors and other codes leave the chart as it was, possibly showing the cached score.
     */
    private void getUserPunctualityScore(String orgId, String locationId) {
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<PunctualityScoreResponse> response = client.getPunctualityScore(
                AccountUtils.getUserEmail(activity),
                orgId,
                locationId
        );

        response.enqueue(new Callback<PunctualityScoreResponse>() {
            @Override
            public void onResponse(@NonNull Call<PunctualityScoreResponse> call, @NonNull Response<PunctualityScoreResponse> response) {

                if (!isAdded() && activity == null) {
                    return;
                }

                PunctualityScoreResponse resp = response.body();

                if (resp != null && resp.getCode() == 0) {
                    int punctuality = resp.getPunctualityScore();

                    // save to prefs
                    AccountUtils.saveInfo(activity, prefKey, String.valueOf(punctuality));

                    // load chart
                    loadChartData(punctuality);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PunctualityScoreResponse> call, @NonNull Throwable t) {

                if (!isAdded() && activity == null) {
                    return;
                }

                Crashlytics.logException(t);
                Log.e(TAG, "onFailure: error-> ", t);
            }
        });
    }

    /**
     * Builds two slices, the score and its remainder to 100. For example, 65 gives slices 65 and
     * 35, yellow for the score (50 to 69) and light grey for the rest. A score outside 1 to 100
     * adds no score color, so the chart cycles the single grey over both slices.
     */
    private void loadChartData(int punctuality) {
        // getString below needs an attached context, so a detached fragment draws nothing.
        if (getContext() == null) {
            return;
        }

        ArrayList<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(punctuality));
        entries.add(new PieEntry(100 - punctuality));

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        if (punctuality > 0 && punctuality <= 100) {
            if (punctuality < 50) {
                colors.add(ColorTemplate.rgb("#D53B05"));
            } else if (punctuality < 70) {
                colors.add(ColorTemplate.rgb("#F0D705"));
            } else {
                colors.add(ColorTemplate.rgb("#14A50E"));
            }
        }

        colors.add(ColorTemplate.rgb("#E9E9E9"));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // Slice values are hidden (text size 0); the score appears only as the center text.
        data.setValueFormatter(null);
        data.setValueTextSize(0f);
        data.setValueTextColor(Color.WHITE);

        //show center text
        String value = punctuality + getString(R.string.punctuality_value_text);
        monthDonutChart.setCenterText(value);
        monthDonutChart.setCenterTextSize(32f);

        monthDonutChart.setData(data);

        // undo all highlights
        monthDonutChart.highlightValues(null);

        monthDonutChart.invalidate();
    }


    @Override
    public void onResume() {
        // The cast requires the host activity to be MainActivity.
        super.onResume();

        ((MainActivity) activity).setToolbarTitle(R.string.history);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
