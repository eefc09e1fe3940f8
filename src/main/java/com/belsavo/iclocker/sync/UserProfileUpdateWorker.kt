/*
 * Refreshes a user's profile through WorkManager. scheduleUserProfileUpdateWork first cancels
 * queued work with this tag, then enqueues one request that needs a connected network and carries
 * the user id. doWork enqueues the profile request and blocks on a CountDownLatch until a callback
 * counts it down. It returns RETRY when awaitReply gives false or the call failed, and SUCCESS
 * otherwise. A returned user goes to updateBioUser, which starts the image fetch and saves the
 * user. mContext and call are set in doWork and read by the helpers and onStopped.
 */
package com.belsavo.iclocker.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.viewmodel.UserViewModel
import com.belsavo.iclocker.fragment.LocationLoaderFragment
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.interfaces.SingleUserUpdatedListener
import com.belsavo.iclocker.rest.UserProfileUpdateResponse
import com.belsavo.iclocker.rest.response.login.BioUser
import com.belsavo.iclocker.services.FetchUserProfileImageService
import com.belsavo.iclocker.services.HttpClientBuilder
import com.belsavo.iclocker.utils.FirebaseUtils
import retrofit2.Call
import retrofit2.Response
import java.util.concurrent.CountDownLatch

class UserProfileUpdateWorker : Worker() {

    override fun doWork(): Result {
        // Kept in a field because updateBioUser, its listener and getString need a Context outside
        // doWork.
        mContext = applicationContext

        // The cast throws if userId is missing from the input data.
        val userId = inputData.getString("userId") as String

        val bioCloudClient = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        call = bioCloudClient.requestUserProfileUpdate(userId)
        val done = CountDownLatch(1)
        // Set on the callback thread and read only after the latch releases. Both callbacks count
        // down, so the wait can end either way.
        var failed = false
        call!!.enqueue(object : retrofit2.Callback<UserProfileUpdateResponse> {
            override fun onResponse(call: Call<UserProfileUpdateResponse>, response: Response<UserProfileUpdateResponse>) {
                val userUpdateResponse = response.body()
                if (userUpdateResponse != null) {
                    val responseUser = userUpdateResponse.user
                    if (responseUser != null) {
                        updateBioUser(responseUser)
                    }
                }
                // Counted down even when the body or user is null, so an empty reply still ends in
                // SUCCESS.
                done.countDown()
            }

            // A failure is logged and the work retried.
            override fun onFailure(call: Call<UserProfileUpdateResponse>, t: Throwable) {
                Crashlytics.logException(t)
                failed = true
                done.countDown()
            }
        })
        // Waits for the reply, so the work ends only once the response is handled.
        return if (!awaitReply(done) || failed) Result.RETRY else Result.SUCCESS
    }

    override fun onStopped(cancelled: Boolean) {
        super.onStopped(cancelled)
        // Cancels the pending request when WorkManager stops the work. call is still null if
        // doWork has not built it yet.
        call?.cancel()
    }

    private fun updateBioUser(bioUser: BioUser) {
        val userViewModel = UserViewModel(MainApplication.getInstance())

        //Start the job that fetches the user image.
        FetchUserProfileImageService.setProfileImageJob(mContext, bioUser)

        userViewModel.updateSingleUser(bioUser.getUser("", "", bioUser.isEnrolled()), object : SingleUserUpdatedListener {
            override fun onSingleUserUpdated() {
                val title = getString(R.string.user_profile_updated)
                val description = getString(R.string.user_profile_update_description)
                FirebaseUtils.notifyUserForUpdate(mContext, title, description)

                LocationLoaderFragment.scheduleProfileImageJob(mContext, bioUser)
            }
        })
    }

    companion object {

        const val TAG = "UserProfileUpdateWorker"

        /**
         * All requests share one tag, so cancelling first leaves at most one queued update.
         * Calling this for two users in a row keeps only the later one.
         */
        fun scheduleUserProfileUpdateWork(userId: String) {
            cancelExistingAttendeeListWork()

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val data = Data.Builder()
                    .putString("userId", userId)
                    .build()

            val request = OneTimeWorkRequest.Builder(UserProfileUpdateWorker::class.java)
                    .addTag(TAG)
                    .setInputData(data)
                    .setConstraints(constraints).build()

            WorkManager.getInstance().enqueue(request)
        }

        private fun cancelExistingAttendeeListWork() {
            WorkManager.getInstance().cancelAllWorkByTag(TAG)
        }
    }

    /**
     * Needs doWork to have set mContext first, otherwise the !! throws.
     */
    private fun getString(stringId: Int): String {
        return mContext!!.getString(stringId)
    }

    private var mContext: Context? = null

    private var call: Call<UserProfileUpdateResponse>? = null
}
