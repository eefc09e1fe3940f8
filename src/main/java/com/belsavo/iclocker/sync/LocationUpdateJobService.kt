/*
 * Refreshes one organization location in the background under JobScheduler. onStartJob reads the
 * location id and retry count from the job extras and requests the location from BioCloudClient. A
 * usable reply goes to updateLocation, which saves it through OrganizationLocationViewModel; once
 * the save reports back, the user is notified and the job ends. A network failure goes through
 * jobFinishedAndRetry, which raises RETRY_COUNT and schedules the job again. An empty reply lets
 * JobScheduler reschedule with the count unchanged.
 */
package com.belsavo.iclocker.sync

import android.annotation.TargetApi
import android.app.job.JobParameters
import android.app.job.JobService
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.model.OrganizationLocation
import com.belsavo.iclocker.database.model.UserDefaultLocation
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.interfaces.SingleDefaultLocationListener
import com.belsavo.iclocker.interfaces.SingleLocationUpdatedListener
import com.belsavo.iclocker.notifications.NotificationUtils
import com.belsavo.iclocker.rest.LocationResponse
import com.belsavo.iclocker.rest.LocationUpdateResponse
import com.belsavo.iclocker.services.HttpClientBuilder
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.FirebaseUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@TargetApi(21)
class LocationUpdateJobService : JobService() {

    /**
     * Set in onStartJob and read by the later callbacks, because jobFinished must receive the
     * parameters of the job that is still open.
     */
    private var mJobParameters: JobParameters? = null

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        mJobParameters = jobParameters
        val bundle = jobParameters!!.extras
        // The extras must carry RETRY_COUNT as an Int and LOCATION_ID as a String, or these casts
        // throw. With maxRetryLimit 3, counts 0 through 3 send a request.
        val retryCount = bundle.get("RETRY_COUNT") as Int

        if (retryCount <= maxRetryLimit) {
            val locationId = bundle.get("LOCATION_ID") as String

            val bioCloudClient = HttpClientBuilder(true).createService(BioCloudClient::class.java)

            // The call is asynchronous, so onStartJob returns true while the job stays open, and
            // each path through the callback must end the job.
            bioCloudClient.requestLocationUpdate(locationId).enqueue(object : Callback<LocationUpdateResponse> {
                override fun onResponse(call: Call<LocationUpdateResponse>, response: Response<LocationUpdateResponse>) {
                    val locationUpdateResponse = response.body()
                    if (locationUpdateResponse != null) {
                        val locationResponse = locationUpdateResponse.location
                        if (locationResponse != null) {
                            updateLocation(locationResponse)
                        }else{
                            // Passing true asks JobScheduler to reschedule under its own backoff,
                            // and RETRY_COUNT stays as it was.
                            jobFinished(mJobParameters, true)
                        }
                    }else{
                        jobFinished(mJobParameters, true)
                    }

                }

                override fun onFailure(call: Call<LocationUpdateResponse>, t: Throwable) {
                    jobFinishedAndRetry()
                    Crashlytics.logException(t)
                }
            })
        } else {
            // False tells JobScheduler that nothing is pending, so a count of 4 ends the job
            // without a request.
            return false
        }
        return true
    }

    private fun updateLocation(locationResponse: LocationResponse) {
        // The current account's user id is stamped on the converted location before it is saved. A
        // null conversion throws at the !!.
        val organizationLocation = locationResponse.toOrganizationLocation()!!
        val userId: String = AccountUtils.getUserId(this)
        organizationLocation.userId = userId
        val organizationLocationViewModel = OrganizationLocationViewModel(MainApplication.getInstance())

        organizationLocationViewModel.updateSingleLocation(organizationLocation, object : SingleLocationUpdatedListener {
            override fun onSingleLocationUpdated() {
                val title = getString(R.string.location_updated)
                val description = getString(R.string.location_update_description, organizationLocation.name)
                checkIfItsUserLocation(organizationLocation)
                FirebaseUtils.notifyUserForUpdate(this@LocationUpdateJobService, title, description)
                // False means the job succeeded and needs no reschedule.
                jobFinished(mJobParameters, false)
            }
        })
    }

    private fun checkIfItsUserLocation(orgLocation: OrganizationLocation) {
        // The ids are compared ignoring letter case. A null fetched location matches only when
        // locationId is also null.
        UserDefaultLocationViewModel(MainApplication.getInstance()).fetchSingleUserDefaultLocation(orgLocation.userId, object : SingleDefaultLocationListener {
            // Only the user's default location gets its reminders scheduled again.
            override fun onSingleDefaultLocationFetched(location: UserDefaultLocation?) {
                //Proceed with scheduling notification
                if (location?.locationId.equals(orgLocation.locationId, true))
                    NotificationUtils.scheduleNotification(this@LocationUpdateJobService, orgLocation)
            }
        })
    }

    /**
     * Adds one to RETRY_COUNT in the job's own extras, reading 0 if it is missing. It ends the job
     * without JobScheduler's reschedule and passes the same parameters to scheduleJobAgain. For
     * example, 3 becomes 4, and the next onStartJob then returns false.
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
     * False means a job stopped by the system is dropped, not rescheduled.
     */
    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        return false
    }

    companion object {

        const val TAG = "LocationUpdateJobServic"
    }

    /**
     * This is the highest RETRY_COUNT that still sends a request, because the check in onStartJob
     * is inclusive.
     */
    private val maxRetryLimit = 3
}
