/*
 * Shows approved clock-in history as a list that loads ten records per page from the server, for
 * the signed-in user or for the email that arrives with a SINGLE_DEVICE intent. On start it asks
 * the server for the total record count, which caps how many pages load-more may fetch, and loads
 * page one. Without a network it shows locally stored history instead. A fresh load replaces both
 * the list and the local store, a load-more merges new records into the shared histories list, and
 * pull-to-refresh starts a fresh load again. The search button and the filter bottom sheet send
 * one-off filtered queries whose results replace the paged list with a plain adapter.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.adapter.HistoryRecyclerAdapter;
import com.belsavo.iclocker.adapter.WrapContentLinearLayoutManager;
import com.belsavo.iclocker.database.model.History;
import com.belsavo.iclocker.database.viewmodel.HistoryViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.HistoryFilterBottomSheetFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.HistoryFilter;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.response.HistoryResponse;
import com.belsavo.iclocker.rest.response.clockin.ClockInCountResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.HistoryComparator;
import com.belsavo.iclocker.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Acts both as the endless adapter's load-more listener and as the filter bottom sheet's callback
 * target.
 */
public class HistoryActivity extends BaseActivity implements EndlessRecyclerViewAdapter.RequestToLoadMoreListener, HistoryFilterBottomSheetFragment.OnFragmentInteractionListener {

    public static final String TAG = HistoryActivity.class.getSimpleName();

    RecyclerView historyRecyclerView;

    HistoryRecyclerAdapter recyclerAdapter;
    Button btnSearchHistory, btnOpenDateRangePicker;
    TextView tvNoHistory;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Page last requested by the paged loader; a fresh load sets it to 1 and each load-more raises
     * it by one.
     */
    int pageNumber = 0;
    /**
     * Holds the total number of approved records reported by the count request, not a per-page
     * size; it stays 0 until that request answers.
     */
    int pageSize;
    String userEmail = "";

    EndlessRecyclerViewAdapter mEndlessAdapter;
    /**
     * Backing list for the paged adapter; load-more appends to it in place, while a fresh load
     * assigns a new list.
     */
    List<History> histories;
    /**
     * Whole-day bounds chosen in the date range picker; null until a range is picked, and read
     * only when the search button is pressed.
     */
    Date startDate, endDate;

    /**
     * Replaced on each showProgressDialog call, so stopProgressDialog dismisses only the latest
     * dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // With the SINGLE_DEVICE extra the history belongs to the email passed in the intent,
        // otherwise to the signed-in account; every request below uses this email.
        if (getIntent().hasExtra("SINGLE_DEVICE")){
            userEmail = getIntent().getStringExtra("userEmail");
            AnswersLog.logPageView(TAG, "Main/Full History Page From Single Device");
        }else {
            userEmail = AccountUtils.getUserEmail();
            AnswersLog.logPageView(TAG, "Main/Full History Page");
        }

        tvNoHistory = findViewById(R.id.tv_no_history);
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);

        // Runs in parallel with the first page load; until it answers, pageSize is 0 and load-more
        // is not capped by a page count.
        getUserHistoryLogCount();

        pageNumber = 1;
        histories = new ArrayList<>();

        // Pull-to-refresh always restarts from page one and rebuilds the adapters.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getUserHistoryLog(0);
        });


        //recycler view
        this.historyRecyclerView = (RecyclerView) findViewById(R.id.recycler_history);
        historyRecyclerView.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.historyRecyclerView.setLayoutManager(layoutManager);
        historyRecyclerView.setItemAnimator(null);

        btnSearchHistory = findViewById(R.id.btn_search_history);
        btnOpenDateRangePicker = findViewById(R.id.btn_date_range_picker);

        // Builds a filter from the picked dates only; a bound that was never picked is sent as
        // null.
        btnSearchHistory.setOnClickListener(v -> {
            HistoryFilter historyFilter = new HistoryFilter();
            if (startDate != null) {
                historyFilter.setStartDate(startDate.getTime());
            } else {
                historyFilter.setStartDate(null);
            }
            if (endDate != null) {
                historyFilter.setEndDate(endDate.getTime());
            } else {
                historyFilter.setEndDate(null);
            }
            getUserHistoryLog(historyFilter);
        });

        btnOpenDateRangePicker.setOnClickListener(this::openDateRangePicker);
        HistoryViewModel model = new HistoryViewModel(getApplication());
        // Online, the server list is loaded and then written to the local store. Offline, the
        // local store is observed instead and no endless adapter is created, so load-more is not
        // available in that mode.
        if (Utilities.haveNetworkConnection(this)) {
            getUserHistoryLog(0);
        }else {
            // offline: show the locally stored history
            model.fetchAllHistories(userEmail).observe(this, histories -> {
                if (histories != null){
                    if (histories.size() > 0){
                        // Sorted with the same comparator as the online list, so both modes show
                        // the same order.
                        Collections.sort(histories,new HistoryComparator());
                        recyclerAdapter = new HistoryRecyclerAdapter(this,histories);
                        historyRecyclerView.setAdapter(recyclerAdapter);
                        tvNoHistory.setVisibility(View.GONE);
                    } else {
                        tvNoHistory.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.bctoolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the page counter whenever the activity returns to the foreground; the next
        // load-more increments from this value.
        pageNumber = 0;
    }

    /**
     * requestType 1 means load-more; any other value means a fresh load from page one.
     */
    public void getUserHistoryLog(int requestType) {
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);

        // The pre-increment updates the field before it is reassigned, so a load-more moves from
        // page n to n+1, while a fresh load resets the counter to 1.
        pageNumber = (requestType == 1 ? ++pageNumber : 1);

        if (pageSize > 0 && requestType == 1) {
            // Pages of ten, rounded up. For a total of 25: 25 / 10 = 2 full pages plus 25 % 10 = 5
            // left over, so pageCount is 3, and a request for page 4 tells the endless adapter
            // that no more data exists.
            int pageCount = pageSize / 10;
            int additionalPage = pageSize % 10;
            if (additionalPage > 0) {
                pageCount++;
            }
            if (pageNumber <= pageCount) {
                requestUserHistoryLog(requestType, userEmail, client, pageNumber);
            } else {
                mEndlessAdapter.onDataReady(false);
            }
        } else {
            // Reached when the total is still unknown (0) or on a fresh load. A load-more here
            // asks for the current page number.
            requestUserHistoryLog(requestType, userEmail, client, pageNumber);
        }
    }

    /**
     * Requests one page of ten approved records for the email, with every other filter null;
     * requestType is handed on so saveUserHistoryLog knows whether to merge or replace.
     */
    private void requestUserHistoryLog(int requestType, String userEmail, BioCloudClient client, int page) {
        client.requestUserClockInHistory(userEmail, null, null, null, null, null, null, 10, page, Status.APPROVED)
                .enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 0) {
                                saveUserHistoryLog(response.body(), requestType);
                            } else {
                                // A non-zero code, a missing body or a failure stops the loading
                                // row; the endless adapter is null until a fresh load has shown
                                // data.
                                if (mEndlessAdapter != null) {
                                    mEndlessAdapter.onDataReady(false);
                                }
                            }
                            // The pull-to-refresh spinner is stopped on every outcome.
                            mSwipeRefreshLayout.setRefreshing(false);
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (mEndlessAdapter != null) {
                                mEndlessAdapter.onDataReady(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        Crashlytics.logException(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                        if (mEndlessAdapter != null) {
                            mEndlessAdapter.onDataReady(false);
                        }

                    }
                });
    }

    /**
     * Merges or replaces the list according to requestType. An empty page with an endless adapter
     * present marks the end of data.
     */
    private void saveUserHistoryLog(HistoryResponse response, int requestType) {
        HistoryViewModel model = new HistoryViewModel(getApplication());
        List<SingleHistory> rawHistory = response.getClockInHistory();

        if (rawHistory.size() > 0) {
            if (requestType == 1) {

                List<History>oldHistories = new ArrayList<>();
                // Signals removal of every current row before the list grows; the insert and
                // full-change notifications below redraw them in sorted order.
                recyclerAdapter.notifyItemRangeRemoved(0,histories.size());
                // Snapshot of the rows shown before this page, so History.contains checks each new
                // record only against earlier pages, not against the rest of the same page.
                oldHistories.addAll(histories);

                for (SingleHistory singleHistory : rawHistory) {
                    if (singleHistory != null) {

                        History hi = createHistory(singleHistory);

                        if (hi.contains(oldHistories)) {
                            Timber.e("saveUserHistoryLog: contains");
                        } else {
                            histories.add(hi);
                        }
                    }
                }

                // Re-sorts the merged list so new records take their place in comparator order
                // rather than sitting at the end.
                Collections.sort(histories, new HistoryComparator());
                if (mEndlessAdapter != null) {
                    recyclerAdapter.notifyItemRangeInserted(0,histories.size());
                    recyclerAdapter.notifyDataSetChanged();
                    mEndlessAdapter.onDataReady(true);
                    // A page shorter than ten rows is the last one, so loading stops even if the
                    // count allows more. With 23 records, page 3 returns 3 rows and ends loading
                    // here.
                    if (rawHistory.size() < 10) {
                        mEndlessAdapter.onDataReady(false);
                    }
                }
            } else {
                // A fresh load starts a new list, dropping everything merged by earlier
                // load-mores.
                histories = new ArrayList<>();
                for (SingleHistory singleHistory : rawHistory) {
                    if (singleHistory != null) {
                        History hi = createHistory(singleHistory);
                        histories.add(hi);
                    }
                }

                // New adapters are built on each fresh load. The endless adapter wraps the paged
                // one and shows the loading_more layout while a page is pending, and the
                // first-load spinner layout is hidden.
                runOnUiThread(() -> {
                    if (histories.size() > 0) {
                        Collections.sort(histories, new HistoryComparator());
                        recyclerAdapter = new HistoryRecyclerAdapter(HistoryActivity.this, histories);
                        mEndlessAdapter = new EndlessRecyclerViewAdapter(recyclerAdapter, HistoryActivity.this);
                        mEndlessAdapter.setPendingViewId(R.layout.loading_more);
                        historyRecyclerView.setAdapter(mEndlessAdapter);
                        mEndlessAdapter.onDataReady(true);
                        tvNoHistory.setVisibility(View.GONE);
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    } else {
                        tvNoHistory.setVisibility(View.VISIBLE);
                    }
                });

                // replace the locally stored history with the fresh one
                model.deleteUserHistory(userEmail, (email, res) -> {
                    // Inserts only after the delete reports success, and iterates the histories
                    // field as it stands when this callback runs.
                    if (res){
                        for (History history : histories) {
                            if(history!=null){
                                model.insertSingleHistory(history);
                            }
                        }
                    }
                });
            }
        } else if (mEndlessAdapter != null) {
            mEndlessAdapter.onDataReady(false);
        }
    }

    /**
     * Copies a server record into the History model used by the adapter and by the local store.
     * The id becomes the record's timestamp; id and time stay unset when the record has no id
     * object.
     */
    @NonNull
    private History createHistory(SingleHistory history){
        History hi = new History();
        SingleHistory.HistoryId id = history.getId();
        if (id != null) {
            hi.setId(id.getTimestamp());
            hi.setTime(id.getTime());
        }
        hi.setLocationName(history.getLocationName());
        hi.setActive(history.isActive());
        hi.setAddress(history.getClockInAddress());
        hi.setOrgId(history.getOrgId());
        hi.setAuthMode(history.getAuthMode());
        hi.setClockInMode(history.getClockInMode());
        hi.setDeviceId(history.getDeviceId());
        hi.setEmail(history.getEmail());
        hi.setLastModified(history.getLastModified());
        hi.setLatitude(history.getLatitude());
        hi.setLocId(history.getLocId());
        hi.setLongitude(history.getLongitude());
        hi.setPunctualityType(history.getPunctualityType());
        hi.setClockInLocationStatus(history.getClockInLocationStatus());
        hi.setActionType(history.getActionType());

        return hi;
    }


    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here. It opens the bottom sheet, and the filter chosen
        // there comes back through onFragmentInteraction.
        if (item.getItemId() != R.id.menu_filter) {
            return super.onOptionsItemSelected(item);
        }
        HistoryFilterBottomSheetFragment historyFilterBottomSheetFragment = new HistoryFilterBottomSheetFragment();
        historyFilterBottomSheetFragment.show(getSupportFragmentManager(), historyFilterBottomSheetFragment.getTag());
        return true;
    }

    /**
     * Runs one unpaged filtered query: the filter's threshold is sent as the page size and the
     * page number as null, and the result replaces the paged list through useHistoryResult.
     */
    public void getUserHistoryLog(HistoryFilter historyFilter) {
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);

        String locationId = historyFilter.getLocationId();
        Long startDate = historyFilter.getStartDate();
        Long endDate = historyFilter.getEndDate();
        Integer pageSize = historyFilter.getThreshold();
        // When no action type is chosen, an empty string is sent rather than null.
        String actionType = "";
        ActionType type = historyFilter.getActionType();
        if (type != null) {
            actionType = type.getName();
        }
        String punctualityType = historyFilter.getPunctualityType();

        client.requestUserClockInHistory(userEmail, locationId, null, startDate, endDate, punctualityType, actionType, pageSize, null, Status.APPROVED)
                .enqueue(new Callback<HistoryResponse>() {
                    @Override
                    public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 0) {
                                useHistoryResult(historyFilter, response.body());
                                tvNoHistory.setVisibility(View.GONE);
                            } else {
                                Utilities.showAlertDialog(HistoryActivity.this, getString(R.string.history_filter_error), getString(R.string.no_history_text));
                            }
                            // stopProgressDialog is called on every outcome, including searches
                            // started by the button, which open no dialog.
                            stopProgressDialog();
                        } else {
                            // A missing body shows the alternate empty-history message.
                            tvNoHistory.setText(R.string.no_history_text_1);
                            tvNoHistory.setVisibility(View.VISIBLE);
                            stopProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        Crashlytics.logException(t);
                        stopProgressDialog();
                    }
                });
    }

    /**
     * Chooses which records to show. With an early/late filter, records with a valid location are
     * preferred, and the rest are shown only if none qualifies. Without that filter, every record
     * goes to the second list and all of them are shown.
     */
    private void useHistoryResult(HistoryFilter historyFilter, HistoryResponse response) {
        List<SingleHistory> rawHistory = response.getClockInHistory();
        List<History> validLocationHistory = new ArrayList<>();
        List<History> invalidLocationHistory = new ArrayList<>();
        for (SingleHistory singleHistory : rawHistory) {
            if (singleHistory != null) {
                History hi = createHistory(singleHistory);
                if (historyFilter.hasEarlyLate() && hi.hasValidLocation()) {
                    validLocationHistory.add(hi);
                } else {
                    invalidLocationHistory.add(hi);
                }
            }
        }

        if (historyFilter.hasEarlyLate() && validLocationHistory.size() > 0) {
            historyRecyclerView.setVisibility(View.VISIBLE);
            // These local adapter variables shadow the recyclerAdapter field, so the field and
            // mEndlessAdapter keep pointing at the paged list, which is no longer attached.
            HistoryRecyclerAdapter recyclerAdapter = new HistoryRecyclerAdapter(HistoryActivity.this, validLocationHistory);
            historyRecyclerView.setAdapter(recyclerAdapter);
            tvNoHistory.setVisibility(View.GONE);
        } else if (invalidLocationHistory.size() > 0) {
            historyRecyclerView.setVisibility(View.VISIBLE);
            HistoryRecyclerAdapter recyclerAdapter = new HistoryRecyclerAdapter(HistoryActivity.this, invalidLocationHistory);
            historyRecyclerView.setAdapter(recyclerAdapter);
            tvNoHistory.setVisibility(View.GONE);
        } else {
            // An empty result attaches an adapter with a null list and hides the recycler behind
            // the no-history message.
            HistoryRecyclerAdapter recyclerAdapter = new HistoryRecyclerAdapter(HistoryActivity.this, null);
            historyRecyclerView.setAdapter(recyclerAdapter);
            historyRecyclerView.setVisibility(View.GONE);
            tvNoHistory.setText(R.string.no_history_text);
            tvNoHistory.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onFragmentInteraction(HistoryFilter historyFilter) {
        showProgressDialog();
        getUserHistoryLog(historyFilter);
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading\nPlease wait...");
        // Not cancelable, so it closes only through stopProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window is no longer attached to this activity.
            }
        }
    }


    @Override
    public void onLoadMoreRequested() {
        getUserHistoryLog(1);
    }


    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    /**
     * Asks the server for the user's total approved record count and stores it with setPageSize,
     * and getUserHistoryLog uses it to cap load-more. On a failure or a non-zero code, pageSize
     * keeps its previous value.
     */
    private void getUserHistoryLogCount() {
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);

        client.clockInRecordCount(userEmail, null, null, null, null, 10, null, Status.APPROVED)
                .enqueue(new Callback<ClockInCountResponse>() {
                    @Override
                    public void onResponse(Call<ClockInCountResponse> call, Response<ClockInCountResponse> response) {
                        if (response.body() != null) {
                            if (response.body().getCode() == 0) {
                                ClockInCountResponse countResponse = response.body();
                                if (countResponse != null && countResponse.getTotal() != null) {
                                    setPageSize(countResponse.getTotal());
                                }
                            }
                            // Also stops the refresh spinner, since this request can finish after
                            // a pull-to-refresh has started.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ClockInCountResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);
                        Crashlytics.logException(t);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Shows a date range picker and saves the picked range to startDate and endDate. Nothing is
     * queried yet; the search button then filters by those bounds.
     */
    public void openDateRangePicker(View v) {

        final SmoothDateRangePickerFragment smoothDateRangePickerFragment =
                SmoothDateRangePickerFragment.newInstance(
                        (view, yearStart, monthStart,
                         dayStart, yearEnd, monthEnd,
                         dayEnd) -> {
                            Calendar startDateCal = Calendar.getInstance();
                            // The range covers whole days: start at 00:00:00.000, end at
                            // 23:59:59.999 of the chosen day. Seconds and milliseconds are set
                            // explicitly, since Calendar.set leaves them as they were.
                            startDateCal.set(yearStart, monthStart, dayStart, 0, 0);
                            startDateCal.set(Calendar.SECOND, 0);
                            startDateCal.set(Calendar.MILLISECOND, 0);
                            startDate = startDateCal.getTime();
                            Calendar endDateCal = Calendar.getInstance();
                            endDateCal.set(yearEnd, monthEnd, dayEnd, 23, 59);
                            endDateCal.set(Calendar.SECOND, 59);
                            endDateCal.set(Calendar.MILLISECOND, 999);
                            endDate = endDateCal.getTime();

                            SimpleDateFormat simpleDateFormat = Utilities.DATE_FORMAT_NO_DAY;
                            SimpleDateFormat timeFormat = Utilities.TIME_FORMAT;
                            String startText = simpleDateFormat.format(startDate);
                            String endText = simpleDateFormat.format(endDate);
                            ((Button) v).setText(String.format("%s - %s", startText, endText));
                            v.setTag(String.format("%s - %s", startText, endText));
                        });

        smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
    }

}
