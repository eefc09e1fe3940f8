/*
 * Shows the clock-in history of one attendee and offers a button that opens the full history
 * screen. The attendee's email comes from the fragment arguments. onViewCreated looks the attendee
 * up by that email and, if found, loadAttendeeData observes the stored history for that email and
 * the attendee's location. Non-empty data is sorted and shown in a horizontal list. Empty data
 * shows a no-history message and, when online, asks SdAttendeeListViewModel to fetch the history
 * from the server. The observer is bound to the host activity, so onDestroyView removes it.
 */
package com.belsavo.iclocker.singledevice.fragment

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.HistoryActivity
import com.belsavo.iclocker.adapter.HistoryRecyclerAdapter
import com.belsavo.iclocker.database.model.Attendee
import com.belsavo.iclocker.database.model.History
import com.belsavo.iclocker.database.viewmodel.HistoryViewModel
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.interfaces.SingleAttendeeListener
import com.belsavo.iclocker.utils.Utilities
import com.belsavo.iclocker.utils.horizontal

import kotlinx.android.synthetic.main.sdattendee_list_fragment.*

import timber.log.Timber

class SDAttendeeListFragment : Fragment() {

    private lateinit var viewModel: SdAttendeeListViewModel
    private lateinit var emailAddress: String
    private lateinit var mActivity: AppCompatActivity
    private var historyLiveData: LiveData<List<History>>? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context makes this cast throw.
        mActivity = context as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (null != args) {
            // emailAddress is lateinit, so without this key the first read in onViewCreated throws
            // UninitializedPropertyAccessException.
            if (args.containsKey("ARG_ATTENDEE_EMAIL")) {
                emailAddress = args.getString("ARG_ATTENDEE_EMAIL")!!
                Timber.tag(TAG).e("email address %s", emailAddress)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sdattendee_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders scopes this instance to the fragment. It is assigned after
        // onViewCreated has run, and it is only read later, inside the history observer.
        viewModel = ViewModelProviders.of(this).get(SdAttendeeListViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.btnViewAll).setOnClickListener {
            startHistoryActivity()
        }

        // If the lookup yields a null attendee, nothing is loaded and the view keeps its inflated
        // state.
        val attendeeViewModel = LocationAttendeeViewModel(MainApplication.getInstance())
        attendeeViewModel.fetchAttendee(
            emailAddress,
            object : SingleAttendeeListener {
                override fun onSingleAttendeeFetched(attendee: Attendee?) {
                    if (attendee != null) {
                        loadAttendeeData(view, attendee)
                    }
                }
            })

        AnswersLog.logPageView(TAG, "History Page on Single Device");
    }

    private fun loadAttendeeData(view: View, attendee: Attendee) {
        val historyViewModel = HistoryViewModel(MainApplication.getInstance())
        // Observation is bound to the activity's lifecycle and removed when this fragment's view is destroyed.
        val liveData: LiveData<List<History>> = historyViewModel.fetchFiveLiveHistories(emailAddress, attendee.locationId)
        historyLiveData = liveData
        // Because the owner is the activity rather than the fragment, this observer outlives the
        // fragment's view unless onDestroyView removes it.
        liveData
            .observe(mActivity, Observer<List<History>> { data ->
                if (data != null && !data.isEmpty()) {
                    // Sorts ascending by time, and by location name when times are equal. For
                    // example, two entries at the same time named "B" and "A" end up as A, B.
                    val sortedList = data.sortedWith(compareBy( { it.time }, { it.locationName }))
                    progressBar.visibility = View.GONE
                    tvNoHistory.visibility = View.GONE

                    view.findViewById<RecyclerView>(R.id.recyclerAttendeeHistory)
                        .horizontal()

                    view.findViewById<RecyclerView>(R.id.recyclerAttendeeHistory).apply {
                        layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                        // A new adapter is built on every emission, so each update rebinds the
                        // whole list.
                        adapter = HistoryRecyclerAdapter(mActivity, sortedList)
                    }
                } else {
                    // This branch covers both a null and an empty list.
                    tvNoHistory.visibility = View.VISIBLE
                    // Nothing stored locally yet: fetch the history from the server when online
                    if (Utilities.haveNetworkConnection(mActivity)) {
                        viewModel.requestUserHistoryLog(emailAddress, attendee.locationId)
                    } else {
                        // Offline, the spinner is hidden because no request will arrive. Online,
                        // it is left as it is while the request runs.
                        progressBar.visibility = View.GONE
                    }
                }
            })
    }

    private fun startHistoryActivity() {
        val startHistoryActivity = Intent(mActivity, HistoryActivity::class.java)
        // HistoryActivity receives the single-device flag and the user's email as extras.
        startHistoryActivity.putExtra("SINGLE_DEVICE", true)
        startHistoryActivity.putExtra("userEmail", emailAddress)
        mActivity.startActivity(startHistoryActivity)
    }

    override fun onDestroyView() {
        // This runs before super, so observers registered with the activity on this LiveData stop
        // touching the views of the destroyed layout, such as progressBar and tvNoHistory.
        historyLiveData?.removeObservers(mActivity)
        historyLiveData = null
        super.onDestroyView()
    }

    companion object {
        /**
         * TAG is used as the Timber tag and as the page name logged to AnswersLog.
         */
        const val TAG = "SDAttendeeListFragment"
        fun newInstance(): SDAttendeeListFragment {
            return SDAttendeeListFragment()
        }
    }

}
