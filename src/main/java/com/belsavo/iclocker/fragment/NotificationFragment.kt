/*
 * Shows the signed-in user's stored notifications in a pull-to-refresh list and lets the user
 * confirm their current location against one of them. A view-model LiveData feeds updateView,
 * which refills the adapter. Confirm presses from the adapter reach uploadLocationInfo, which
 * schedules background work using the newest LocationManager fix. Results come back as
 * activity-registered broadcasts: a location-confirmation result shows a snackbar and may delete
 * the notification, and a fetch broadcast stops the spinner. onAttach must run before
 * onViewCreated, receivers live from onViewCreated to onDetach, and location updates run from
 * onResume to onPause.
 */
package com.belsavo.iclocker.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.github.arturogutierrez.Badges
import com.github.arturogutierrez.BadgesNotSupportedException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.MainActivity
import com.belsavo.iclocker.adapter.NotificationRecyclerAdapter
import com.belsavo.iclocker.database.viewmodel.NotificationDetailsViewModel
import com.belsavo.iclocker.interfaces.NotificationInterface
import com.belsavo.iclocker.interfaces.OnFragmentButtonsInteractionListener
import com.belsavo.iclocker.pojo.LocationConfirmation
import com.belsavo.iclocker.pojo.NotificationDetailsModel
import com.belsavo.iclocker.services.FetchAttendeeLocationSetupStatus
import com.belsavo.iclocker.services.LauncherNotificationService
import com.belsavo.iclocker.services.PushLocationCoordinateConfirmation
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.PermissionUtils
import com.belsavo.iclocker.utils.Utilities

import java.util.ArrayList
import java.util.Date

import me.leolin.shortcutbadger.ShortcutBadger

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 * Use the [NotificationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class NotificationFragment : Fragment(), LocationListener, OnFragmentButtonsInteractionListener {

    /**
     * Newest fix from either LocationManager provider. It stays null until the first fix arrives,
     * and uploadLocationInfo will not upload while it is null.
     */
    private var currentLocation: LatLng? = null
    /**
     * Minimum movement in meters between LocationManager updates, paired with updateInterval in
     * onResume.
     */
    private val minDistance = 10f
    /**
     * Minimum time in milliseconds between LocationManager updates; it is converted to Long at
     * each call site.
     */
    private val updateInterval = 3000

    /**
     * Assigned in onAttach from the host context. Every later use, including the title, the
     * receivers, the system services and the snackbar colors, depends on onAttach having run
     * first.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Filled lazily by getLocationManager. The !! uses in onResume are reached only after the
     * condition has called getLocationManager.
     */
    private var locationManager: LocationManager? = null

    private lateinit var adapter: NotificationRecyclerAdapter
    private var interactionListener: OnFragmentInteractionListener? = null

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * The notification whose confirm button was pressed most recently. The confirmation receiver
     * deletes this model after a successful result.
     */
    private var viewedNotification: NotificationDetailsModel? = null

    /**
     * Read from AccountUtils in onViewCreated. It keys both the notification query and the refresh
     * work.
     */
    private lateinit var userId: String

    /**
     * Called by the adapter's confirm button. The model is stored before the upload, so a later
     * success broadcast knows what to delete.
     */
    override fun onConfirmButtonClicked(notificationDetailsModel: NotificationDetailsModel) {
        Log.e(TAG, "onConfirmButtonClicked")
        viewedNotification = notificationDetailsModel
        uploadLocationInfo(notificationDetailsModel)
    }

    override fun onRejectButtonClicked() {
        Log.e(TAG, "onRejectButtonClicked")
    }

    /**
     * Both providers registered in onResume deliver here, and each call overwrites currentLocation
     * with whichever fix came last.
     */
    override fun onLocationChanged(location: Location?) {
        val latitude = location!!.latitude
        val longitude = location.longitude
        currentLocation = LatLng(latitude, longitude)
    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }


    private var firstParam: String? = null
    private var secondParam: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without newInstance; in that case both
        // params stay null.
        arguments?.let {
            firstParam = it.getString(ARG_PARAM1)
            secondParam = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notification, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on activity having been set in onAttach.
        activity.title = getString(R.string.notification)
        this.mRecyclerView = view.findViewById<RecyclerView>(R.id.recycler_notification)
        mRecyclerView.layoutManager = LinearLayoutManager(activity)

        userId = AccountUtils.getUserId(context)
        emptyTextView = view.findViewById<TextView>(R.id.tv_empty_list)
        //pull to refresh view layout
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // The spinner starts off and is turned on only by a user pull.
        mSwipeRefreshLayout.isRefreshing = false

        mSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // isRefreshed drops overlapping pulls. A second pull is ignored until
                // notificationFetchReceiver clears the flag.
                if (!isRefreshed) {
                    isRefreshed = true
                    mSwipeRefreshLayout.isRefreshing = true
                    // Enqueues background work. Completion is not returned here; only a
                    // notification.fetch broadcast clears the spinner.
                    FetchAttendeeLocationSetupStatus.scheduleLocationStatusFetchWork(userId)
                }
            }
        })

        removeBadge()

        // The adapter starts empty and is filled by updateAdapter on each LiveData emission. This
        // fragment is passed in as its confirm/reject listener.
        this.adapter = NotificationRecyclerAdapter(activity,
                ArrayList(), this)
        mRecyclerView.adapter = adapter

        val application: Application = MainApplication.getInstance()

        // A new view model instance is created on every onViewCreated call. updateView and the
        // confirmation receiver then use this field.
        notificationViewModel = NotificationDetailsViewModel(application)
        // Each emission of this LiveData stops the spinner and redraws the whole list through
        // updateView.
        val data: LiveData<List<NotificationDetailsModel>> = notificationViewModel.fetchAllNotifications(userId)

        // The observer is bound to this view's lifecycle, so a recreated view does not leave
        // the old one observing.
        data.observe(viewLifecycleOwner, object : Observer<List<NotificationDetailsModel>> {
            override fun onChanged(t: List<NotificationDetailsModel>?) {
                mSwipeRefreshLayout.isRefreshing = false
                updateView(t)
            }
        })

        // These receivers are registered on the activity rather than tied to the view, so they
        // stay registered across view recreation until onDetach.
        val filter = IntentFilter("com.belsavo.iclocker.location.confirmation")
        activity.registerReceiver(locationConfirmationReceiver, filter)

        val fetchFilter = IntentFilter("com.belsavo.iclocker.notification.fetch")
        activity.registerReceiver(notificationFetchReceiver, fetchFilter)

        // The return value is ignored; the call only fills locationManager.
        getLocationManager()
        // This may show a rationale dialog or the system prompt. The user's answer arrives later
        // in onRequestPermissionsResult.
        this.haveDeviceRequirementsBeenMet(activity)

        // updateLocation uses this request. Both intervals are in milliseconds, so fused updates
        // come at most every 12 seconds.
        locationRequest = LocationRequest.create().apply {
            interval = 12000
            fastestInterval = 12000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Replaces the adapter's contents wholesale and redraws every row. Because notificationList is
     * nullable, a null list leaves the rows untouched but still triggers the notify call.
     */
    private fun updateAdapter(data: List<NotificationDetailsModel>) {
        adapter.notificationList?.clear()
        adapter.notificationList?.addAll(data)
        adapter.notifyDataSetChanged()
    }

    private fun createDummyNotifications(): List<NotificationDetailsModel> {
        val notifications: ArrayList<NotificationDetailsModel> = ArrayList()
        for (i in 1 until 5) {
            notifications.add(NotificationDetailsModel(Utilities.getRandomUUIDString(),
                    Utilities.getRandomUUIDString(), "Location:" + i,
                    Utilities.getRandomUUIDString(), "LOCATION_NAME",
                    Utilities.getRandomUUIDString(), "LOCATION_NAME",
                    Date().time, "", "", 0, "",false))
        }
        return notifications
    }

    fun onButtonPressed(uri: Uri) {
        interactionListener?.onFragmentInteraction(uri)
    }

    /**
     * Uses the same action that notificationFetchReceiver listens for, so each call also stops the
     * spinner and resets isRefreshed.
     */
    private fun sendBroadcast(notificationCount: Int) {
        val intent = Intent("com.belsavo.iclocker.notification.fetch")
        intent.putExtra("notification_count", notificationCount)
        activity.sendBroadcast(intent)
    }

    /**
     * Creates the manager on first use and returns the cached instance afterwards.
     */
    private fun getLocationManager(): LocationManager {
        if (locationManager == null) {
            locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
        return locationManager!!
    }

    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            if (getActivity() != null) {
                val locationList = locationResult!!.locations
                for (location in locationList) {
                }
            }
        }
    }

    private var locationRequest: LocationRequest? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Uses the same lazy pattern. onPause reads the field directly, so fused updates are removed
     * only if updateLocation has created the client.
     */
    private fun getFusedLocationClient(): FusedLocationProviderClient {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        }
        return fusedLocationClient!!
    }

    /**
     * activity is cast before the listener check. A host that is not an AppCompatActivity fails
     * with ClassCastException, and one lacking the listener gets the RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as AppCompatActivity
        if (context is OnFragmentInteractionListener) {
            interactionListener = context
        } else {
            throw RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener")
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which
     * happens if the view was never created. That case is caught and logged so detaching
     * continues.
     */
    override fun onDetach() {
        super.onDetach()
        interactionListener = null
        if (locationConfirmationReceiver != null) {
            try {
                activity.unregisterReceiver(locationConfirmationReceiver)
            } catch (ex: IllegalArgumentException) {
                Log.e(TAG, "onDestroy: ", ex)
            }
        }
        if (notificationFetchReceiver != null) {
            try {
                activity.unregisterReceiver(notificationFetchReceiver)
            } catch (ex: IllegalArgumentException) {
                Log.e(TAG, "onDestroy: ", ex)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setToolbarTitle(R.string.notification)
        // Updates are requested only when the permission is held and GPS is on. The GPS check also
        // makes sure locationManager is non-null for the !! below.
        if (PermissionUtils.checkHasLocationPermission(activity) && PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
            try {
                locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        updateInterval.toLong(),
                        minDistance,
                        this)
                locationManager!!.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        updateInterval.toLong(),
                        minDistance,
                        this)
            } catch (e: IllegalArgumentException) {
                Crashlytics.logException(e)
            } finally {
                // The finally block starts fused updates even if one of the provider requests
                // threw.
                updateLocation()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // onResume asks for both kinds of updates again.
        locationManager?.removeUpdates(this)
        // If updateLocation never ran, the client is null and there is nothing to remove.
        fusedLocationClient?.removeLocationUpdates(locationCallback)
    }

    /**
     * Becomes true once the first permission answer comes back. After that, a denial without a
     * rationale is sent to the permanent-denial dialog instead of prompting again.
     */
    private var permissionResultReceived = false
    /**
     * This  method implementation confirms every set up required to obtain the user location
     * confirms :
     * 1. GPS is enabled on user's device
     * 2. Location permission has been granted, asking the user for it otherwise
     */
    private fun haveDeviceRequirementsBeenMet(activity: Activity): Boolean {
        // GPS is checked first, so with GPS off no permission prompt or dialog appears at all.
        if (!PermissionUtils.isDeviceGPSEnabled(getLocationManager())) {
            return false
        } else if (!PermissionUtils.checkHasLocationPermission(activity)) {
            // The rationale is shown if the system asks for one for either fine or coarse
            // location.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionUtils.showPermissionRationale(activity, REQUEST_LOCATION,
                        getString(R.string.text_dialog_message_location_permission_rationale), *PermissionUtils.LOCATION_PERMISSIONS)
            } else if (permissionResultReceived) {
                PermissionUtils.showPermissionRationaleForPermanentDenials(activity,
                        getString(R.string.text_dialog_message_location_permission_after_rationale_shown))
            } else {
                // This branch is reached only before any answer has arrived and when no rationale
                // is due. The result returns under REQUEST_LOCATION.
                ActivityCompat.requestPermissions(activity, PermissionUtils.LOCATION_PERMISSIONS, REQUEST_LOCATION)
            }
        } else {
            // All requirements have been met!
            return true
        }

        // Every unmet branch falls through to false.
        return false
    }

    /**
     * Only REQUEST_LOCATION results are handled; other request codes are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            REQUEST_LOCATION -> {
                doLocationUpdate(grantResults)
            }
        }
    }

    /**
     * For example, [GRANTED, DENIED] stops at the DENIED entry and reruns the check, which may now
     * show the permanent-denial dialog, and no updates start. An empty array, as from a cancelled
     * prompt, only sets the flag.
     */
    private fun doLocationUpdate(grantResults: IntArray) {
        permissionResultReceived = true
        if (grantResults.isNotEmpty()) {
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    this.haveDeviceRequirementsBeenMet(activity)
                    return
                }
            }
            //Permission has been granted
            if (this.haveDeviceRequirementsBeenMet(activity)) {
                updateLocation()
            }
        }
    }

    /**
     * The lint warning is suppressed because the first line checks the permission at runtime.
     */
    @SuppressLint("MissingPermission")
    private fun updateLocation() {
        if (!PermissionUtils.checkHasLocationPermission(activity)) return
        // Results go to locationCallback on the calling thread's looper. That thread is the main
        // thread when this is called from onResume or a permission result.
        getFusedLocationClient().requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * Without a fix, an indefinite snackbar offers to open the system location settings and
     * nothing is uploaded.
     */
    private fun uploadLocationInfo(notificationDetailsModel: NotificationDetailsModel) {
        Log.e(TAG, "uploadLocationInfo=>" + currentLocation)
        if (currentLocation == null) {
            val snackbar = Snackbar.make(mRecyclerView, "Switch On Location Services",
                Snackbar.LENGTH_INDEFINITE).setAction("Fix Now", object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
            })
            snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white_color))
            snackbar.show()
            return
        }
        // The confirmation carries the notification's org, location and user ids plus the newest
        // fix; status starts empty.
        val confirmation = LocationConfirmation()
        confirmation.orgId = notificationDetailsModel.orgId
        confirmation.locId = notificationDetailsModel.locId
        confirmation.latitude = currentLocation!!.latitude
        confirmation.longitude = currentLocation!!.longitude
        confirmation.userId = notificationDetailsModel.userId
        confirmation.status = ""

        // The outcome arrives through locationConfirmationReceiver. The indefinite Uploading
        // snackbar stays until another snackbar, such as the result one, replaces it.
        PushLocationCoordinateConfirmation.schedulePushLocationWork(confirmation)
        Snackbar.make(mRecyclerView, "Uploading...", Snackbar.LENGTH_INDEFINITE).show()
    }

    /**
     * Registered in onViewCreated and unregistered in onDetach. It reports each upload result in a
     * snackbar that stays until OK is pressed.
     */
    internal var locationConfirmationReceiver: BroadcastReceiver? = object : BroadcastReceiver() {

        var mContext: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.mContext = context
            val action = intent.action
            if (action != null && action == "com.belsavo.iclocker.location.confirmation") {
                // A broadcast with no status extra counts as success, because the default is true.
                val confirmed = intent.getBooleanExtra("status", true)
                Log.e(TAG, "Location confirmation Done $confirmed")
                val msg = if (confirmed) getString(R.string.location_confirmation_success)
                else getString(R.string.location_confirmation_failed)
                val snackbar = Snackbar.make(mSwipeRefreshLayout, msg, Snackbar.LENGTH_INDEFINITE)
                // After a success the OK action deletes viewedNotification, which is the
                // notification whose confirm button was pressed last, not necessarily the one this
                // result belongs to.
                snackbar.setAction(R.string.ok) {
                    snackbar.dismiss()
                    // A failed confirmation keeps the notification, so the user can confirm again.
                    if (confirmed && viewedNotification != null) {
                        notificationViewModel.deleteSingleNotificationDetailsModel(viewedNotification as NotificationDetailsModel)
                    }
                }
                snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white_color))
                snackbar.show()
            }
        }
    }

    /**
     * Fires on any broadcast with this action, including the ones sendBroadcast sends from this
     * fragment. Either kind ends the refresh state.
     */
    internal var notificationFetchReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        var mContext: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.mContext = context
            val action = intent.action
            if (action != null && action == "com.belsavo.iclocker.notification.fetch") {
                Log.e(TAG, "Fetching notification task completed")
                mSwipeRefreshLayout.isRefreshing = false
                isRefreshed = false
            }
        }
    }

    /**
     * True from a user pull until the next notification.fetch broadcast arrives.
     */
    var isRefreshed: Boolean = false

    /**
     * Writes the system NotificationManager into LauncherNotificationService's shared field and
     * cancels notification 1000. On O and later it turns off badges on the shared channel if one
     * exists. On older versions it clears the count through ShortcutBadger, or through Badges when
     * ShortcutBadger does not support the launcher, logging the error if neither does.
     */
    private fun removeBadge() {
        LauncherNotificationService.notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        LauncherNotificationService.notificationManager.cancel(1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (LauncherNotificationService.notificationChannel != null) {
                LauncherNotificationService.notificationChannel.setShowBadge(false)
            }
        } else {
            if (ShortcutBadger.isBadgeCounterSupported(getActivity())) {
                ShortcutBadger.removeCount(getActivity())
            } else {
                try {
                    Badges.removeBadge(MainApplication.getContext())
                } catch (e: BadgesNotSupportedException) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * Both branches refill the adapter, so an empty result clears stale rows. Only a non-empty
     * list asks the view model for read notifications, passing notificationInterface, whose
     * postCount rebroadcasts the count.
     */
    private fun updateView(values: List<NotificationDetailsModel>?) {
        mSwipeRefreshLayout.isRefreshing = false
        if (values!!.isEmpty()) {
            emptyTextView.visibility = View.VISIBLE
            updateAdapter(values)
        } else {
            emptyTextView.visibility = View.GONE
            updateAdapter(values)
            notificationViewModel.getReadNotificationDetailsModel(userId, notificationInterface)
        }
    }


    private lateinit var notificationViewModel: NotificationDetailsViewModel


    private lateinit var emptyTextView: TextView

    /**
     * Only postCount acts; it forwards the count to sendBroadcast.
     */
    internal var notificationInterface: NotificationInterface = object : NotificationInterface {
        override fun postCount(count: Int) {
            sendBroadcast(count)
        }

        override fun postUpdate() {}

        override fun getNotification(model: NotificationDetailsModel) {

        }
    }

    /**
     * The host activity must implement this, as enforced in onAttach.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Request code that onRequestPermissionsResult matches for location prompts.
         */
        private const val REQUEST_LOCATION = 101

        val TAG: String = NotificationFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(param1: String, param2: String): NotificationFragment {
            val fragment = NotificationFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

    }
}
