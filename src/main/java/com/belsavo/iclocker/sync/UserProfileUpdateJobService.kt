/*
 * Refreshes a user's profile in the background under JobScheduler. onStartJob takes userId and
 * RETRY_COUNT from the extras and requests the profile. A returned user is saved through
 * UserViewModel in updateBioUser. Only after the save reports back does it notify the user,
 * schedule the profile image job and finish. A failed request goes through jobFinishedAndRetry,
 * which raises the count and schedules the job again. mJobParameters lets each asynchronous
 * callback end the same job.
 */
package com.belsavo.iclocker.sync

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.viewmodel.UserViewModel
import com.belsavo.iclocker.fragment.LocationLoaderFragment
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.interfaces.SingleUserUpdatedListener
import com.belsavo.iclocker.rest.UserProfileUpdateResponse
import com.belsavo.iclocker.rest.response.login.BioUser
import com.belsavo.iclocker.services.HttpClientBuilder
import com.belsavo.iclocker.utils.FirebaseUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@TargetApi(21)
class UserProfileUpdateJobService : JobService() {

    private var mJobParameters: JobParameters? = null
    private var mBioUser: BioUser? = null

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        mJobParameters = jobParameters
        val bundle = jobParameters!!.extras

        val userId = bundle.get("userId") as String
        // Both extras must be present with these types, or the casts throw.
        val retryCount = bundle.get("RETRY_COUNT") as Int

        if (retryCount <= maxRetryLimit) {
            val bioCloudClient = HttpClientBuilder(true).createService(BioCloudClient::class.java)

            bioCloudClient.requestUserProfileUpdate(userId).enqueue(object : Callback<UserProfileUpdateResponse> {
                override fun onResponse(call: Call<UserProfileUpdateResponse>, response: Response<UserProfileUpdateResponse>) {
                    // An empty body reschedules without raising RETRY_COUNT.
                    val bioUser = response.body()
                    Log.e(TAG, "onResponse: inside here " + bioUser?.user)
                    val responseUser = bioUser?.user
                    if (responseUser != null) {
                        updateBioUser(responseUser)
                    } else {
                        // True asks JobScheduler to reschedule under its own backoff.
                        jobFinished(mJobParameters, true)
                    }
                }

                override fun onFailure(call: Call<UserProfileUpdateResponse>, t: Throwable) {
                    jobFinishedAndRetry()
                    Crashlytics.logException(t)
                }
            })
        }
        // This repeats the guard above. True keeps the job open for the pending callback, while
        // false, for a count of 4 or more, ends it at once with no request sent.
        return retryCount <= maxRetryLimit
    }

    private fun updateBioUser(bioUser: BioUser) {
        val userViewModel = UserViewModel(MainApplication.getInstance())

        // The listener fires after the local save, so notification and the image job follow the
        // stored update.
        userViewModel.updateSingleUser(bioUser.getUser("", "", bioUser.isEnrolled()), object : SingleUserUpdatedListener {
            override fun onSingleUserUpdated() {
                val title = getString(R.string.user_profile_updated)
                val description = getString(R.string.user_profile_update_description)
                FirebaseUtils.notifyUserForUpdate(this@UserProfileUpdateJobService, title, description)
                LocationLoaderFragment.scheduleProfileImageJob(this@UserProfileUpdateJobService, bioUser)
                // False marks success, so JobScheduler does not reschedule.
                jobFinished(mJobParameters, false)
            }
        })
    }

    /**
     * Adds one to RETRY_COUNT, reading 0 if it is missing, and writes it back into the same
     * extras. It finishes without JobScheduler's reschedule and hands those parameters to
     * scheduleJobAgain. For example, 3 becomes 4, which the next onStartJob turns away.
     */
    private fun jobFinishedAndRetry() {
        val bundle = mJobParameters!!.extras
        var retryCount = bundle.getInt("RETRY_COUNT", 0)
        retryCount += 1
        mJobParameters!!.extras.putInt("RETRY_COUNT", retryCount)
        jobFinished(mJobParameters, false)
        FirebaseUtils.scheduleJobAgain(this, mJobParameters!!)
    }

    /**
     * False drops a job that the system stops.
     */
    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        return false
    }

    companion object {

        var TAG = "UserProfileUpdateJobService"
    }

    private val maxRetryLimit = 3
}
