/*
 * Refreshes one user's organizations and locations from the server as a WorkManager job, then
 * rebuilds the local rows, the Firebase topic subscriptions and the location notification.
 * scheduleAllLocationUpdateWork enqueues the job with a user id and event type. doWork loads the
 * user, asks the server for that user's organizations and locations, and blocks on a latch until
 * the HTTP callback answers. A non-null response starts a chain of database callbacks: delete the
 * old organizations, unsubscribe from and delete the old locations, insert and subscribe to the
 * new ones, then pick a default location to notify about. doWork sets the context, user id and
 * event type, and fetchLocationUpdate sets the email; the callbacks and onStopped read these
 * fields.
 */
package com.belsavo.iclocker.sync

import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker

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
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CountDownLatch

import timber.log.Timber

class AllLocationsUpdateWorker : Worker() {

    val TAG = "AllLocationsUpdateJob"
    /**
     * Null until doWork runs; getString and onStopped dereference it with !!, so both depend on
     * doWork having started.
     */
    private var mContext: Context? = null
    var userId: String = ""
    /**
     * Filled from the fetched user in fetchLocationUpdate and used as the format argument of every
     * notification description.
     */
    var userEmail: String = ""
    private var eventType: FirebaseEventType? = null
    /**
     * Count of one. Each outcome counts it down exactly once: no local user, an HTTP response, or
     * an HTTP failure.
     */
    private val done = CountDownLatch(1)
    /**
     * Written only by onFailure. It makes doWork return RETRY even though the latch was released.
     */
    private var failed = false

    override fun doWork(): Result {

        mContext = applicationContext
        // Throws if the input has no user id; scheduleAllLocationUpdateWork always puts one.
        userId = inputData.getString(USER_ID)!!
        val retryCount:Int = inputData.getInt(RETRY_COUNT, 0)
        // The scheduler stores eventType.title under EVENT_TYPE, so fromTitle maps it back to the
        // enum.
        eventType = FirebaseEventType.fromTitle(inputData.getString(EVENT_TYPE)!!)
        Timber.tag(TAG).e("userId received from Firebase is $userId")

        val application = MainApplication.getInstance()

        val userVM = UserViewModel(application)

        // The user fetch and the network call below finish through callbacks. The work waits for
        // the server's answer and is retried when the request fails.
        userVM.fetchSingleUser(userId, object : SingleUserListener {
            override fun onSingleUserFetched(user: User?) {
                if (user != null){
                    fetchLocationUpdate(user)
                } else {
                    done.countDown()
                }
            }
        })
        // RETRY comes only from awaitReply returning false or a failed request. A missing user or
        // an empty body still gives SUCCESS.
        return if (!awaitReply(done) || failed) Result.RETRY else Result.SUCCESS
    }

    private fun fetchLocationUpdate(dbUser: User) {
        val httpClient = HttpClientBuilder(true)

        val client = httpClient.createService(BioCloudClient::class.java)

        userEmail = dbUser.email

        // Asynchronous call; the result arrives in the callback below, not on the worker thread.
        val postListCall = client.requestUserOrganizationLocations(userEmail)
        postListCall.enqueue(object : Callback<OrgsAndLocationResponse> {
            override fun onResponse(
                call: Call<OrgsAndLocationResponse>,
                response: Response<OrgsAndLocationResponse>
            ) {
                // Retrofit gives a null body for non-2xx replies too. That path only logs and
                // leaves failed unset, so an HTTP error status ends in SUCCESS, not a retry.
                val body = response.body()
                if (body != null) {
                    parseLocationResponse(body)
                } else {

                    Log.e(TAG, "fetchLocationUpdate: empty response here"  )
                }
                // Counted down only after parseLocationResponse returns. The database callbacks it
                // starts keep running after doWork may already have returned.
                done.countDown()
            }

            override fun onFailure(call: Call<OrgsAndLocationResponse>, t: Throwable) {
            Log.e(TAG, "onFailure: ", t )
                // Set before countDown so the value is already written when doWork reads it.
                failed = true
                done.countDown()
            }
        })
    }

    /**
     * Does nothing when organizations is null. Otherwise each step starts only inside the previous
     * step's callback, so the order delete, unsubscribe, delete, insert, notify is kept.
     */
    private fun parseLocationResponse(body: OrgsAndLocationResponse) {
        val organizations: List<OrganizationResponse>? = body.organizations
        if (organizations != null) {
            val application = MainApplication.getInstance()
            val orgViewModel = OrganizationViewModel(application)
            val userViewModel = UserViewModel(application)
            val locationViewModel = OrganizationLocationViewModel(application)

//            get user from db using the user id
            userViewModel.fetchSingleUser(userId, object : SingleUserListener {

                override fun onSingleUserFetched(user: User?) {
//                    delete all organizations associated with this user and delete all locations associated with this user
                    val localUserId = user?.userId ?: return
                    orgViewModel.deleteUserOrganization(localUserId, object : DeleteUserObjectListener {
                        override fun onDeleteUserObject(error: String?, success: Boolean) {
                            // If deleting the organizations fails, the chain stops here and
                            // neither the old locations nor the subscriptions are touched.
                            if (success){
//                                unsubscribe from the topics of all locations associated with the user
                                locationViewModel.fetchLocationIds(localUserId, object : LocationIdListListener {
                                    override fun onLocationIdListFetched(locationIds: MutableList<String>?) {
                                        if (locationIds != null) {
                                            for (id in locationIds){
                                                FirebaseUtils.unsubscribeFromTopic(id)
                                            }
                                        }
                                        locationViewModel.deleteUserLocation(localUserId, "", object : DeleteUserObjectListener {
                                            // Runs whether or not the location delete succeeded,
                                            // since success is not checked.
                                            override fun onDeleteUserObject(error: String?, success: Boolean) {
                                                for (organization in organizations) {
                                                    workWithOrgDetails(organization, localUserId, orgViewModel)
                                                }
                                                if (organizations.isNotEmpty()) {
                                                    // Locations are flattened org by org. Two
                                                    // organizations with 2 and 3 locations give a list
                                                    // of 5, first the 2 then the 3. Organizations that
                                                    // exist but have no locations give an empty list.
                                                    setNotification(localUserId, organizations.flatMap { it.locations }.toMutableList())
                                                }
                                            }

                                        })
                                    }

                                })

                            }
                        }

                    })

                }
            })

        }
    }

    /**
     * Maps one organization response to an Organization row tied to userId and inserts it. Then
     * each of its locations is converted, tagged with userId, subscribed to by locationId and
     * inserted.
     */
    fun workWithOrgDetails(
        orgResponse: OrganizationResponse,
        userId: String?,
        organizationViewModel: OrganizationViewModel
    ){
        val organization = Organization()
        organization.orgId = orgResponse.orgId
        organization.orgCode = orgResponse.orgCode
        organization.logoUrl = orgResponse.logo
        organization.name = orgResponse.name
        organization.userId = userId

//                    insert into the DB
        organizationViewModel.insertSingleOrganization(organization)
//                    insert all the locations here too
        val locationViewModel = OrganizationLocationViewModel(MainApplication.getInstance())
        val locations = orgResponse.locations
        for (locationResponse in locations) {
            val orgLocation = locationResponse.toOrganizationLocation()
            orgLocation.userId = userId
            FirebaseUtils.subscribeToLocation(orgLocation.locationId)

            // The listener is empty, so nothing waits for these inserts before setNotification
            // runs.
            locationViewModel.insertSingleLocation(orgLocation, object : SingleLocationUpdatedListener {
                override fun onSingleLocationUpdated() {
                }

            })
        }

    }

    /**
     * The userId!! holds because parseLocationResponse passes a non-null id. After the
     * default-location lookup, a user-facing update notification is always posted, in every
     * branch.
     */
    private fun setNotification(userId: String?, locationsList: MutableList<LocationResponse>) {
        val defaultLocationViewModel = UserDefaultLocationViewModel(MainApplication.getInstance())
        defaultLocationViewModel.fetchSingleUserDefaultLocation(userId!!, object : SingleDefaultLocationListener {

            override fun onSingleDefaultLocationFetched(defaultLocation: UserDefaultLocation?) {
                if (defaultLocation != null) {
                    val defaultLocationId = defaultLocation.locationId
                    for (locationResponse in locationsList) {
                        // Default ids match without regard to case. Only the first match is
                        // scheduled. If no location matches the stored default, no location
                        // notification is scheduled and the default is left unchanged.
                        if (defaultLocationId.equals(locationResponse.locId, ignoreCase = true)) {
//                            set notification here
                            val orgLocation = locationResponse.toOrganizationLocation()
                            orgLocation.userId = userId
                            NotificationUtils.scheduleNotification(mContext, orgLocation)
                            break
                        }
                    }
                } else if (locationsList.isNotEmpty()) {
//                set default location here
                    val locationResponse = locationsList[0]
                    val userDefLoc = UserDefaultLocation()
                    userDefLoc.userId = userId
                    userDefLoc.locationId = locationResponse.locId
                    userDefLoc.dateCreated = System.currentTimeMillis()
                    userDefLoc.dateUpdated = System.currentTimeMillis()

                    defaultLocationViewModel.insertUserDefaultLocation(userDefLoc)

                    val orgLocation = locationResponse.toOrganizationLocation()
                    orgLocation.userId = userId
                    NotificationUtils.scheduleNotification(mContext, orgLocation)
                }

                // Runs after either branch, even when the list is empty and nothing was scheduled.
                val description = getDescription(eventType)
                FirebaseUtils.notifyUserForUpdate(mContext,
                    "User Location Update",
                    description
                )
            }
        })
    }

    /**
     * USER_REASSIGNED selects the reassigned text. USER_ADDED_TO_NEW_LOCATION, every other type
     * and null all fall through to the newly-added text.
     */
    private fun getDescription(eventType: FirebaseEventType?): String {
        if (eventType != null) {
            when(eventType){
                FirebaseEventType.USER_REASSIGNED -> return getString(R.string.user_reassigned, userEmail!!)
                FirebaseEventType.USER_ADDED_TO_NEW_LOCATION -> return getString(R.string.user_newly_added, userEmail!!)
                else -> {}
            }
        }

        return getString(R.string.user_newly_added, userEmail!!)
    }

    private fun getString(stringId : Int, arg : String) : String{
        // Throws if mContext is still null, that is, before doWork has run.
        return mContext!!.getString(stringId, arg)
    }

    /**
     * Matches description to the enum descriptions, ignoring case. Any description that matches
     * none of the three checked types maps to USER_REASSIGNED, and a null description throws.
     */
    private fun getFirebaseEventType(description: String?): FirebaseEventType {

        return if (FirebaseEventType.LOCATION_UPDATED.description.equals(description!!, ignoreCase = true)){

        FirebaseEventType.LOCATION_UPDATED
    } else if (FirebaseEventType.USER_PROFILE_UPDATED.description.equals(description, ignoreCase = true)){

        FirebaseEventType.USER_PROFILE_UPDATED
    } else if (FirebaseEventType.USER_ADDED_TO_NEW_LOCATION.description.equals(description, ignoreCase = true)){

        FirebaseEventType.USER_ADDED_TO_NEW_LOCATION
    } else{

        FirebaseEventType.USER_REASSIGNED
        }
    }

    private fun assignNotificationForDefaultLocation(orgLocation: OrganizationLocation) {
        val defaultLocationViewModel = UserDefaultLocationViewModel(MainApplication.getInstance())
        // The fetched default is ignored. The notification for orgLocation is scheduled once the
        // lookup answers, whatever it returns.
        defaultLocationViewModel.fetchSingleUserDefaultLocation(orgLocation.userId, object : SingleDefaultLocationListener {

            override fun onSingleDefaultLocationFetched(defaultLocation: UserDefaultLocation?) {
                NotificationUtils.scheduleNotification(mContext, orgLocation)
            }
        })
    }

    /**
     * Called when WorkManager stops the job. It posts the update notification with the event's
     * description, using the email as far as it was loaded.
     */
    override fun onStopped(cancelled: Boolean) {
        super.onStopped(cancelled)
        val notifiationTitle = mContext!!.getString(R.string.location_update_title)
        val description = getDescription(eventType)
        FirebaseUtils.notifyUserForUpdate(mContext, notifiationTitle, description)
    }

    companion object {

        private val USER_ID = "userId"
        private val RETRY_COUNT = "RETRY_COUNT"
        private val EVENT_TYPE = "event_type"


        /**
         * Input keys are the ones doWork reads back; RETRY_COUNT always starts at 0 here. The
         * request runs only with a connected network.
         */
        fun scheduleAllLocationUpdateWork(userId: String, eventType: FirebaseEventType) {
            // Cancels all work tagged Utilities before enqueueing a new request with the same tag,
            // so a new schedule replaces any pending run.
            cancelExistingAttendeeListWork()

            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            val data = Data.Builder()
                    .putString(USER_ID, userId)
                    .putInt(RETRY_COUNT, 0)
                    .putString(EVENT_TYPE, eventType.title)
                    .build()

            val request = OneTimeWorkRequest.Builder(AllLocationsUpdateWorker::class.java)
                .addTag("Utilities")
                    .setInputData(data)
                    .setConstraints(constraints)
                    .build()

            WorkManager.getInstance().enqueue(request)
        }

        private fun cancelExistingAttendeeListWork() {
            WorkManager.getInstance().cancelAllWorkByTag("Utilities")
        }
    }
}
