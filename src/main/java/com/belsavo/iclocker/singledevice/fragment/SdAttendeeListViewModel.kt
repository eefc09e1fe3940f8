/*
 * Requests a user's approved clock-in history from the server through Retrofit. On a successful
 * reply, it replaces that user's locally stored history with the fetched entries. This ViewModel
 * is the callback for every call it enqueues. onResponse hands the list to saveHistoryLog, which
 * deletes the stored history and inserts each entry once the delete reports back.
 */
package com.belsavo.iclocker.singledevice.fragment

import android.arch.lifecycle.ViewModel

import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.database.viewmodel.HistoryViewModel
import com.belsavo.iclocker.enums.Status
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener
import com.belsavo.iclocker.rest.SingleHistory
import com.belsavo.iclocker.rest.response.HistoryResponse
import com.belsavo.iclocker.services.HttpClientBuilder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SdAttendeeListViewModel : ViewModel(), Callback<HistoryResponse> {

    /**
     * Overwritten by every request and set back to that request's email when its response arrives.
     * saveHistoryLog deletes and refills the history for whatever value it holds at that point.
     */
    lateinit var userEmail: String

    /**
     * Holds each enqueued call together with the email it was made for. A response to a call
     * missing from the map is ignored, and a failure just drops its entry.
     */
    private val pendingEmails = mutableMapOf<Call<HistoryResponse>, String>()

    override fun onResponse(call: Call<HistoryResponse>, response: Response<HistoryResponse>) {
        userEmail = pendingEmails.remove(call) ?: return
        val historyResponse = response.body()
        // Only a non-null body with code 0 is stored. Any other code, or a missing body, leaves
        // the local history unchanged.
        if (historyResponse != null && historyResponse.code == 0) {
            val historyList = historyResponse.clockInHistory
            saveHistoryLog(historyList)
        }
    }

    override fun onFailure(call: Call<HistoryResponse>, t: Throwable) {
        pendingEmails.remove(call)

    }

    fun requestUserHistoryLog(emailAddress: String, locationId: String) {
        userEmail = emailAddress
        val service = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        val call = service.requestUserClockInHistory(
            emailAddress,
            locationId,
            null,
            null,
            null,
            null,
            null,
            10,
            1,
            Status.APPROVED
        )
        // The call is registered before it is enqueued, so the map already holds it when the
        // callback runs.
        pendingEmails[call] = emailAddress
        call.enqueue(this)
    }

    private fun saveHistoryLog(clockInHistory: List<SingleHistory>) {
        val viewModel = HistoryViewModel(MainApplication.getInstance())
        // An empty list returns before the delete, so the existing local history is kept.
        if (clockInHistory.isEmpty())
            return

        // Replace the user's stored history with the freshly fetched entries
        viewModel.deleteUserHistory(userEmail, object : DeleteUserObjectListener {
            override fun onDeleteUserObject(data: String?, success: Boolean) {
                for (history in clockInHistory) {
                    viewModel.insertSingleHistory(history.createDbHistory())
                }
            }
        })
    }

}
