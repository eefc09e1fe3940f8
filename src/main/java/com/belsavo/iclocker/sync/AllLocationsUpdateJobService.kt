/*
 * Refreshes one user's stored organizations and locations from the server as a background job, and
 * then tells the user about the update. onStartJob reads the retry count, user id and event type
 * from the job extras and looks up the stored user. fetchLocationUpdate then requests that user's
 * organizations by email, and parseLocationResponse replaces the stored rows: it deletes the
 * organizations, unsubscribes and deletes the locations, and then re-inserts everything through
 * workWithOrgDetails. setNotification schedules a location notification, sends the update notice
 * and ends the job. Every step runs in an asynchronous callback, so mJobParameters, userId,
 * userEmail and eventType are kept in fields between the steps.
 */
package com.belsavo.iclocker.sync

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.model.Organization
import com.belsavo.iclocker.database.model.OrganizationLocation
import com.belsavo.iclocker.database.model.User
import com.belsavo.iclocker.database.model.UserDefaultLocation
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel
import com.belsavo.iclocker.database.viewmodel.UserViewModel
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.interfaces.DeleteUserObjectListener
import com.belsavo.iclocker.interfaces.LocationIdListListener
import com.belsavo.iclocker.interfaces.SingleDefaultLocationListener
import com.belsavo.iclocker.interfaces.SingleLocationUpdatedListener
import com.belsavo.iclocker.interfaces.SingleUserListener
import com.belsavo.iclocker.notifications.NotificationUtils
import com.belsavo.iclocker.pojo.FirebaseEventType
import com.belsavo.iclocker.rest.LocationResponse
import com.belsavo.iclocker.rest.OrganizationResponse
import com.belsavo.iclocker.rest.OrgsAndLocationResponse
import com.belsavo.iclocker.services.HttpClientBuilder
import com.belsavo.iclocker.utils.FirebaseUtils
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

/**
 * Each step hands off to the next from inside a database or network callback, so onStartJob
 * returns before the work is done.
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class AllLocationsUpdateJobService : JobService() {
    val TAG = "AllLocationsUpdateJob"
    /**
     * Set from the extras in onStartJob and read again in parseLocationResponse for the second
     * user lookup.
     */
    var userId: String = ""
    /**
     * Filled in fetchLocationUpdate from the stored user. It is used both as the request key and
     * as the argument of the description strings in getDescription.
     */
    var userEmail: String = ""
    private val mContext: Context = this
    /**
     * Stays null until onStartJob parses the extra, and getDescription sends null to its else
     * branch.
     */
    private var eventType: FirebaseEventType? = null
    /**
     * The check in onStartJob uses <=, so a job whose RETRY_COUNT is 3 still runs, while one whose
     * count is 4 returns false at once.
     */
    private val maxRetryLimit = 3//retry for this many times for every failure
    /**
     * Kept so that later callbacks can call jobFinished with the same parameters, and so that
     * jobFinishedAndRetry can rewrite the extras bundle.
     */
    private var mJobParameters: JobParameters? = null

    /**
     * Returning true tells JobScheduler the work goes on after this method returns, so every path
     * that starts work has to end with a jobFinished call somewhere down the callback chain.
     */
    override fun onStartJob(p0: JobParameters?): Boolean {
        this.mJobParameters = p0
        val params = p0!!.extras
        // The extras must hold RETRY_COUNT as an Int, because the cast is unchecked apart from the
        // language's own cast check.
        val retriesCount = params.get("RETRY_COUNT") as Int

        if (retriesCount <= maxRetryLimit) {
            userId = params.get("userId") as String
            val passedValue = params.get("event_type") as String
            eventType = FirebaseEventType.fromTitle(passedValue)
            Timber.tag(TAG).e("EVENT TYPE->$passedValue")
            Timber.tag(TAG).e("EVENT TYPE->$eventType")
            // The user lookup is asynchronous, and its callback decides whether the network
            // request is made at all.
            UserViewModel(MainApplication.getInstance()).fetchSingleUser(
                userId,
                object : SingleUserListener {
                    override fun onSingleUserFetched(user: User?) {
                        if (user != null) {
                            fetchLocationUpdate(user)
                        } else {
                            // With no stored user there is nothing to refresh, so the job ends
                            // without asking to be rescheduled.
                            jobFinished(mJobParameters, false)
                        }
                    }

                })
        } else {
            return false
        }
        return true
    }

    private fun fetchLocationUpdate(dbUser: User) {
        // The service is built fresh on each run, and nothing is cached between jobs.
        val bioCloudClient = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        userEmail = dbUser.email
        // The request is keyed by email rather than by userId. enqueue returns at once and the
        // result arrives in one of the two callbacks below.
        val locationsCall = bioCloudClient.requestUserOrganizationLocations(userEmail)
        locationsCall.enqueue(object : retrofit2.Callback<OrgsAndLocationResponse> {
            override fun onResponse(
                call: Call<OrgsAndLocationResponse>,
                response: Response<OrgsAndLocationResponse>
            ) {
                // Retrofit gives a null body for non-2xx responses, so this also covers server
                // errors.
                val responseObject = response.body()
                if (responseObject != null) {
                    parseLocationResponse(responseObject)
                } else {
                    // Passing true lets JobScheduler reschedule with its own backoff. This path
                    // does not raise RETRY_COUNT, so maxRetryLimit does not cap it.
                    jobFinished(mJobParameters, true)
                }
            }

            override fun onFailure(call: Call<OrgsAndLocationResponse>, t: Throwable) {
                // Transport failures take the counted retry path instead, so they stop after the
                // limit in onStartJob.
                jobFinishedAndRetry()
                Crashlytics.logException(t)
            }
        })
    }

    /**
     * Follows a replace-all strategy. Stored organizations and locations are removed and the
     * response is written back, with each stage started only from the previous stage's callback so
     * that deletes finish before inserts.
     */
    private fun parseLocationResponse(body: OrgsAndLocationResponse) {

        val organizations = body.organizations

        if (organizations != null) {
            // A null or empty organization list skips the whole chain and ends the job at the
            // bottom, leaving the stored data as it was.
            if (organizations.size > 0) {
                val application: Application = MainApplication.getInstance()
                val organizationViewModel = OrganizationViewModel(application)
                val userViewModel =
                    UserViewModel(MainApplication.getInstance())

                val orgLocationViewModel =
                    OrganizationLocationViewModel(MainApplication.getInstance())

                userViewModel.fetchSingleUser(userId, object : SingleUserListener {
                    override fun onSingleUserFetched(user: User?) {
                        // jobFinished returns Unit, so the elvis return both ends the job and
                        // leaves the callback when the user or its id is missing.
                        val localUserId = user?.userId ?: return jobFinished(mJobParameters, false)
                        organizationViewModel.deleteUserOrganization(localUserId,
                            object : DeleteUserObjectListener {
                                override fun onDeleteUserObject(objectId: String?, success: Boolean) {
                                    // Locations are only touched once the organization delete
                                    // reports success.
                                    if (success) {
                                        //delete user locations from database
                                        orgLocationViewModel.fetchLocationIds(localUserId,
                                            object : LocationIdListListener {
                                                override fun onLocationIdListFetched(locationIds: List<String>?) {
                                                    //unsubscribe from locations
                                                    locationIds?.forEach {
                                                        FirebaseUtils.unsubscribeFromTopic(it)
                                                    }
                                                    //delete all locations for user
                                                    orgLocationViewModel.deleteUserLocation(
                                                        localUserId,
                                                        "",
                                                        object : DeleteUserObjectListener {
                                                            override fun onDeleteUserObject(
                                                                objectId: String?,
                                                                success: Boolean
                                                            ) {
                                                                //then insert all locations

                                                                organizations.forEach {
                                                                    // Each organization and its locations are
                                                                    // re-inserted, and every location topic is
                                                                    // subscribed again.
                                                                    workWithOrgDetails(
                                                                        it,
                                                                        localUserId,
                                                                        organizationViewModel
                                                                    )
                                                                }
                                                                // flatMap joins all organizations' locations in
                                                                // response order. For example, organizations with 2
                                                                // and 3 locations give a 5-item list whose first
                                                                // item, the first organization's first location, is
                                                                // the fallback default in setNotification.
                                                                setNotification(localUserId, organizations.flatMap { it.locations })
                                                            }
                                                        })
                                                }

                                            })
                                    }
                                }

                            })
                    }

                })
                return
            }
        }
        jobFinished(mJobParameters, false)
    }

    /**
     * Maps one organization response to an Organization row and each of its locations to an
     * OrganizationLocation, tagging all of them with userID so that later per-user deletes find
     * them.
     */
    internal fun workWithOrgDetails(
        orgResponse: OrganizationResponse,
        userID: String,
        viewModel: OrganizationViewModel
    ) {
        //SAVE NEW ORGANIZATIONS
        val organization = Organization()
        organization.orgId = orgResponse.orgId
        organization.orgCode = (orgResponse.orgCode)
        organization.logoUrl = (orgResponse.logo)
        organization.name = (orgResponse.name)
        organization.userId = (userID)
        viewModel.insertSingleOrganization(organization)
        //SAVE NEW LOCATIONS
        val viewModel = OrganizationLocationViewModel(MainApplication.getInstance())

        // The inserts are started without waiting, because the listener is empty, so
        // setNotification may run before every location row is written.
        orgResponse.locations.forEach {
            val orgLocation = it.toOrganizationLocation()
            orgLocation.userId = userID
            FirebaseUtils.subscribeToLocation(orgLocation.locationId)
            viewModel.insertSingleLocation(orgLocation, object : SingleLocationUpdatedListener {
                override fun onSingleLocationUpdated() {
                }
            })
        }
    }

    /**
     * Schedules a notification for the user's default location and sends the update notice, which
     * is the last step of a successful run.
     */
    private fun setNotification(userID: String, locationsList: List<LocationResponse>) {
        val userDefaultLocationViewModel =
            UserDefaultLocationViewModel(MainApplication.getInstance())
        //this should pick the selected default or location to set notification passed on the same returned id
        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(
            userID,
            object : SingleDefaultLocationListener {
                override fun onSingleDefaultLocationFetched(userDefaultLocation: UserDefaultLocation?) {
                    if (userDefaultLocation != null) {
                        val defaultLocationId = userDefaultLocation.locationId
                        // The stored default id is compared case-insensitively, and only the first
                        // match is scheduled. If the default is no longer in the list, no location
                        // notification is scheduled.
                        for (response in locationsList) {
                            val defaultLocation = defaultLocationId
                            if (defaultLocation.equals(response.locId, true)) {
                                //schedule notification for this location
                                val mLocation = response.toOrganizationLocation()
                                mLocation.userId = userID
                                NotificationUtils.scheduleNotification(mContext, mLocation)
                                break
                            }
                        }

                    } else if (locationsList.isNotEmpty()) {
                        //get the first location and set as default
                        val response = locationsList[0]
                        val mUserDefaultLocation = UserDefaultLocation()
                        mUserDefaultLocation.userId = (userID)
                        mUserDefaultLocation.locationId = (response.locId)
                        // Both timestamps come from separate calls, so they can differ by a
                        // millisecond.
                        mUserDefaultLocation.dateCreated = (System.currentTimeMillis())
                        mUserDefaultLocation.dateUpdated = (System.currentTimeMillis())

                        userDefaultLocationViewModel.insertUserDefaultLocation(
                            mUserDefaultLocation
                        )

                        //schedule notification for this location
                        val organizationLocation = response.toOrganizationLocation()
                        organizationLocation.userId = userID
                        NotificationUtils.scheduleNotification(
                            mContext, organizationLocation
                        )
                    }
                    // This notice is sent on every branch, including when there is no default and
                    // the list is empty.
                    val title = "User Location Update"
                    val description = getDescription(eventType)
                    FirebaseUtils.notifyUserForUpdate(
                        this@AllLocationsUpdateJobService,
                        title,
                        description
                    )
                    // Normal end of the job. Passing false means no reschedule.
                    jobFinished(mJobParameters, false)
                }

            })
    }

    /**
     * Only USER_REASSIGNED gets its own text. Every other type, and null, uses the newly-added
     * string with userEmail.
     */
    private fun getDescription(eventType: FirebaseEventType?): String {
        return when (eventType) {
            FirebaseEventType.USER_REASSIGNED -> getString(R.string.user_reassigned, userEmail)
            FirebaseEventType.USER_ADDED_TO_NEW_LOCATION -> this.getString(
                R.string.user_newly_added,
                userEmail
            )
            else -> this.getString(R.string.user_newly_added, userEmail)
        }
    }

    /**
     * Checks the descriptions in the order written, case-insensitively. Any unmatched text maps to
     * USER_REASSIGNED, and a null argument throws at the !!.
     */
    private fun getFirebaseEventType(description: String?): FirebaseEventType {
        return when {
            FirebaseEventType.LOCATION_UPDATED.description.equals(description!!, true) -> FirebaseEventType.LOCATION_UPDATED
            FirebaseEventType.USER_PROFILE_UPDATED.description.equals(
                description,
                true
            ) -> FirebaseEventType.USER_PROFILE_UPDATED
            FirebaseEventType.USER_ADDED_TO_NEW_LOCATION.description.equals(
                description,
                true
            ) -> FirebaseEventType.USER_ADDED_TO_NEW_LOCATION
            else -> FirebaseEventType.USER_REASSIGNED
        }
    }

    /**
     * Schedules the notification whatever the lookup returns, so the fetch only delays the
     * scheduling.
     */
    private fun assignNotificationForDefaultLocation(orgLocation: OrganizationLocation) {
        val userDefaultLocationViewModel =
            UserDefaultLocationViewModel(MainApplication.getInstance())
        userDefaultLocationViewModel.fetchSingleUserDefaultLocation(
            orgLocation.userId,
            object : SingleDefaultLocationListener {
                override fun onSingleDefaultLocationFetched(userDefaultLocation: UserDefaultLocation?) {
                    //schedule notification for this location whether or not a default exists
                    NotificationUtils.scheduleNotification(
                        this@AllLocationsUpdateJobService,
                        orgLocation
                    )
                }
            })
    }

    /**
     * JobScheduler calls this when it stops the job before jobFinished. The user is still
     * notified, with the update title, and returning false asks for no reschedule.
     */
    override fun onStopJob(p0: JobParameters?): Boolean {
        val title = getString(R.string.location_update_title)
        val description = getDescription(eventType)

        FirebaseUtils.notifyUserForUpdate(this, title, description)
        return false
    }


    /**
     * Bumps the count that onStartJob compares with maxRetryLimit, then schedules the job again.
     */
    private fun jobFinishedAndRetry() {
        // The count defaults to 0 if it is missing. It is written back into the same extras bundle
        // before scheduleJobAgain runs, so the next run sees the count plus one.
        val retries = mJobParameters!!.extras.getInt("RETRY_COUNT", 0)
        mJobParameters!!.extras.putInt("RETRY_COUNT", retries + 1)
        // Passing false here keeps JobScheduler from adding its own reschedule on top of the
        // explicit one below.
        jobFinished(mJobParameters, false)
        FirebaseUtils.scheduleJobAgain(this, mJobParameters!!)
    }

}
