/*
 * Requests a user's approved clock-in history for one location and stores the first returned entry
 * as a local ClockInLog. setHistoryRequestJob queues a one-time run that needs a network and
 * carries the email, user id and location id. doWork reads them and calls fetchUserHistory, which
 * enqueues the Retrofit call and blocks on a latch until one callback counts it down. The
 * requestFailed flag, set only on failure or interruption, then picks between RETRY and SUCCESS.
 */
package com.belsavo.iclocker.services;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.database.model.ClockInLog;
import com.belsavo.iclocker.database.viewmodel.ClockInLogViewModel;
import com.belsavo.iclocker.enums.Status;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.response.HistoryResponse;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchUserSingleHistoryService extends Worker {

    public static final String TAG = "FetchUserSingleHistory";
    String userId;
    private Data inputData;
    /**
     * Volatile because it is written on the callback thread and read by doWork on the worker
     * thread.
     */
    private volatile boolean requestFailed;

    public FetchUserSingleHistoryService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Looper.prepare throws if this thread already has a looper, hence the check.
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }
        inputData = getInputData();
        String locId = inputData.getString("LOCATION_ID");
        // Blocks until a callback fires, so the return below sees the final requestFailed.
        fetchUserHistory(locId);
        // Waits for the reply. Network failures are logged and retried.
        return requestFailed ? Result.RETRY : Result.SUCCESS;
    }

    @Override
    public void onStopped(boolean cancelled) {
        super.onStopped(cancelled);
    }

    public static final long REQUEST_TIME_LIMIT = 1000 * 60 * 2; // 2 minutes

    public void fetchUserHistory(String locId) {

        // Guards direct calls made before doWork has stored the input data.
        if(inputData == null)
            return;

        final String userId = inputData.getString("userId");
        String email = inputData.getString("email");

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient apiService = httpClientBuilder.createService(BioCloudClient.class);

        Call<HistoryResponse> call = apiService.requestUserClockInHistory(email, locId, null,
                null, null, null, null,
                1, null, Status.APPROVED);
        final CountDownLatch latch = new CountDownLatch(1);
        call.enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<HistoryResponse> call, @NonNull Response<HistoryResponse> response) {
                // Any body is saved whatever its contents. A reply without one still counts as
                // success, so only transport failures lead to RETRY.
                if (response.body() != null) {
                    saveClockInHistory(response, userId);
                }
                latch.countDown();
            }

            @Override
            public void onFailure(@NonNull Call<HistoryResponse> call, @NonNull Throwable t) {
                Crashlytics.logException(t);
                requestFailed = true;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupted wait is treated like a failed request, and the interrupt flag is
            // restored.
            requestFailed = true;
            Thread.currentThread().interrupt();
        }
    }

    private void saveClockInHistory(@NonNull Response<HistoryResponse> response, final String userId) {
        HistoryResponse historyResponse = response.body();
        if (historyResponse == null) {
            return;
        }
        ClockInLog clockInLog = new ClockInLog();
        clockInLog.setUserId(userId);

        List<SingleHistory> singleHistoryList = historyResponse.getClockInHistory();
        // Only the first entry of the list is stored. An empty or missing list stores nothing.
        if(singleHistoryList != null &&  singleHistoryList.size() > 0) {
            SingleHistory singleHistory = singleHistoryList.get(0);
            clockInLog.setLocationId(singleHistory.getLocId());
            clockInLog.setTimeOfAction(singleHistory.getTime());
            clockInLog.setActionType(singleHistory.getActionType());
            clockInLog.setStatus(singleHistory.getStatus());

            ClockInLogViewModel clockInLogViewModel = new ClockInLogViewModel(MainApplication.getInstance());
            clockInLogViewModel.insertSingleClockInLog(clockInLog);
        }
    }


    public static void setHistoryRequestJob(Context context, String email, String userId, String locId) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // The keys must match those read in doWork and fetchUserHistory. No earlier work is
        // cancelled, so repeated calls queue separate runs.
        Data data = new Data.Builder().putInt("RETRY_COUNT", 0).putString("email", email)
                .putString("userId", userId)
                .putString("LOCATION_ID", locId).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FetchUserSingleHistoryService.class)
                .addTag(TAG)
                .setInputData(data)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance()
                .enqueue(workRequest);
    }

}
