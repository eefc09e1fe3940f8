/*
 * Sends a location confirmation to the server in the background and reports the outcome by
 * broadcast. schedulePushLocationWork first cancels any work already tagged with TAG. It then
 * enqueues a one-time WorkManager request that waits for a network connection and carries the
 * confirmation's toString text under "LOCATION_CONFIRMATION". doWork rebuilds the object from that
 * text, posts it through Retrofit asynchronously and returns at once. The server's answer reaches
 * listeners only as an intent with action "com.belsavo.iclocker.location.confirmation" and a
 * boolean "status" extra.
 */
package com.belsavo.iclocker.services

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.pojo.LocationConfirmation
import com.belsavo.iclocker.rest.LocationConfirmationResponse

import retrofit2.Call
import retrofit2.Callback

class PushLocationCoordinateConfirmation(private val mContext: Context, workerParams: WorkerParameters) : Worker(mContext, workerParams) {
    /**
     * Set in doWork before submitData reads it.
     */
    private var locationConfirmation: LocationConfirmation? = null

    /**
     * Returns SUCCESS as soon as the request is enqueued, so WorkManager does not retry on a
     * server or network error; it returns FAILURE only when the input text is missing.
     */
    override fun doWork(): Result {
        Log.e(TAG, "doWork: oncreate Work")
        val data = inputData
        val job = data.getString("LOCATION_CONFIRMATION")
        if (job != null) {
            locationConfirmation = LocationConfirmation.toLocationConfirmation(job)
            submitData()
            return Result.SUCCESS
        } else {
            return Result.FAILURE
        }
    }

    private fun submitData() {
        HttpClientBuilder(true).createService(BioCloudClient::class.java)
                .postLocationCoordinates(locationConfirmation).enqueue(object: Callback<LocationConfirmationResponse> {
                    override fun onResponse(call: Call<LocationConfirmationResponse>, response: retrofit2.Response<LocationConfirmationResponse>) {
                        val responseData = response.body()
                        Log.e(TAG, "submitData: $responseData")
                        if (responseData != null) {
                            // Only code 0 counts as success; any other code, or an empty body,
                            // broadcasts false.
                            if (responseData.getCode() != 0) {
                                sendBroadcast(false, "")
                            } else {
                                sendBroadcast(true, "")
                            }
                        } else {
                            sendBroadcast(false, "")
                        }

                    }

                    // Transport or conversion errors are reported to Crashlytics and broadcast as
                    // failure.
                    override fun onFailure(call: Call<LocationConfirmationResponse>, t: Throwable) {
                        Crashlytics.logException(t)
                        sendBroadcast(false, "")
                    }
                })
    }

    private fun parseResponse(response: com.belsavo.iclocker.rest.response.Response) {
        sendBroadcast(true, null)
    }

    override fun onStopped(cancelled: Boolean) {
        super.onStopped(cancelled)
    }

    /**
     * Sends a global broadcast through the worker's context; every caller in submitData passes an
     * empty location id.
     */
    private fun sendBroadcast(toSend: Boolean, locationId: String?) {
        Log.e(TAG, "sendBroadcast: Location confirmation Done")
        val localIntent = Intent("com.belsavo.iclocker.location.confirmation")
        localIntent.putExtra("LOCATION_ID", locationId)
        localIntent.putExtra("status", toSend)
        mContext.sendBroadcast(localIntent)
    }

    companion object {
        val TAG = "PushLocationCoordinateConfirmation"
        fun schedulePushLocationWork(locationConfirmation: LocationConfirmation) {
            cancelExistingOfflineWork()
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val data = Data.Builder()
            // The worker reads this key back with LocationConfirmation.toLocationConfirmation, so
            // both sides must agree on the string format.
            data.putString("LOCATION_CONFIRMATION", locationConfirmation.toString())
            val workRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(PushLocationCoordinateConfirmation::class.java)
                    .addTag(TAG)
                    .setInputData(data.build())
                    .setConstraints(constraints)
                    .build()
            WorkManager.getInstance().enqueue(workRequest)
        }

        private fun cancelExistingOfflineWork() {
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
        }
    }

}
