/*
 * Shows notification records in a RecyclerView and opens a details dialog when a row is tapped.
 * Binding builds each row's HTML message and relative time from the record's fields, and shades
 * rows by read state. Each row's tag stores its list position, and one shared click listener uses
 * that tag to find the record in notificationList. On tap, an unread record is marked read and
 * persisted, and the new read count is passed on. Callers that replace or reorder notificationList
 * must notify the adapter, because stored tags are indexes into it.
 */
package com.belsavo.iclocker.adapter

import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.belsavo.iclocker.MainApplication
import com.belsavo.iclocker.R
import com.belsavo.iclocker.database.viewmodel.NotificationDetailsViewModel
import com.belsavo.iclocker.dialog.NotificationDetailsDialogFragment
import com.belsavo.iclocker.dialog.NotificationForAttendanceDialog
import com.belsavo.iclocker.enums.LocationType
import com.belsavo.iclocker.enums.NotificationType
import com.belsavo.iclocker.enums.PunctualityType
import com.belsavo.iclocker.enums.Status
import com.belsavo.iclocker.interfaces.NotificationInterface
import com.belsavo.iclocker.interfaces.OnFragmentButtonsInteractionListener
import com.belsavo.iclocker.pojo.NotificationDetailsModel
import com.belsavo.iclocker.utils.OnDismissDialogListener
import com.belsavo.iclocker.utils.Utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class
/**
 * notificationList may be null; getItemCount then returns zero, so no row is bound or clicked
 * while it is null.
 */
NotificationRecyclerAdapter(
    private val activity: AppCompatActivity,
    var notificationList: MutableList<NotificationDetailsModel>?,
    private val fragmentInteraction: OnFragmentButtonsInteractionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TAG = NotificationRecyclerAdapter::class.java.simpleName
        /**
         * The only view type getItemViewType returns, so onCreateViewHolder ignores viewType and
         * always inflates the same layout.
         */
        const val VIEW_ITEM = 1
    }

    inner class NotificationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate: TextView = itemView.findViewById(R.id.notification_time)
        var tvMessage: TextView = itemView.findViewById<View>(R.id.notification_message) as TextView
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //Inflate layout with item
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.list_item_notification, parent, false)
        return NotificationItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is NotificationItemViewHolder) {
            // RecyclerView only binds positions below getItemCount, so the list is non-null here.
            val notifiList = notificationList!![position]

            // Uses a 12-hour clock with an AM/PM marker, in the device's default locale, for the
            // clock-in time shown inside attendance messages.
            val formatter = SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault())
            val timestamp = notifiList.created
            val clockinTimeStamp = notifiList.clockinTime

            val dateWithTime = formatter.format(Date(clockinTimeStamp))
            var title: PunctualityType? = null

            // Matches the stored punctuality text to an enum constant, ignoring case. If nothing
            // matches, title stays null and is passed to the string format as null.
            for (punctualityType in PunctualityType.values()) {
                if (punctualityType.name.equals(notifiList.punctualityType, true)) {
                    title = punctualityType
                    break
                }
            }

            val notificationType = notifiList.notifType
            val notificationStatus = notifiList.attendanceStatus
            // By default the relative time counts from the creation timestamp at minute
            // resolution, so a record created three minutes ago shows as "3 minutes ago".
            var notificationDate: CharSequence =
                DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
            val loc = notifiList.locName
            var message = activity.getString(R.string.notification_message_template, loc)
            // An empty type counts as an attendance notification. Later checks overwrite earlier
            // messages, so a declined status wins over a wrong location, which wins over the
            // punctuality text. The location check is case-sensitive, unlike the other
            // comparisons.
            if (NotificationType.ATTENDANCE_STATUS.name.equals(notificationType, true) || notificationType.isEmpty()
            ) {
                message = activity.getString(R.string.attendance_msg, title, dateWithTime, loc)
                if (LocationType.INVALID.name == notifiList.clockInLocationStatus) {
                    message = activity.getString(R.string.wrong_loc_msg, dateWithTime, loc)
                }
                if (Status.DECLINED.name.equals(notificationStatus, true)) {
                    message = activity.getString(R.string.declined_error_msg)
                }
                // Attendance rows measure the relative time from the clock-in time instead of the
                // creation time.
                notificationDate =
                    DateUtils.getRelativeTimeSpanString(
                        clockinTimeStamp,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS
                    )
            }
            // Rows are recycled, so both branches must set a color. Otherwise a reused view could
            // keep another record's shading.
            if (notifiList.readStatus) {
                viewHolder.itemView.setBackgroundColor(
                    activity.resources.getColor(R.color.text_color_hint)
                )
            } else {
                viewHolder.itemView.setBackgroundColor(activity.resources.getColor(R.color.white))
            }
            viewHolder.tvDate.text = notificationDate
            // The flagged overload exists only from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.tvMessage.text = Html.fromHtml(
                    message,
                    Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                viewHolder.tvMessage.text = Html.fromHtml(message)
            }
            viewHolder.itemView.setOnClickListener(notificationItemClickListener)
            // The tag is refreshed on every bind and holds the position at bind time. The click
            // listener reads it back as an Int.
            viewHolder.itemView.tag = position
        }
    }

    override fun getItemCount(): Int {
        return notificationList?.size ?: 0
    }

    // One listener instance is shared by every row. It relies on the tag set in onBindViewHolder
    // to find the tapped record.
    private val notificationItemClickListener = View.OnClickListener { view ->
        val mainApplicationInstance = MainApplication.getInstance()
        val notificationDetailsViewModel = NotificationDetailsViewModel(mainApplicationInstance)
        val notificationItem = notificationList!![view.tag as Int]
        // Only unread records are updated. The flag is set in memory before the update is
        // persisted. Once that update finishes, the user's read notifications are queried, and the
        // count from postCount is handed to Utilities.sendBroadcast.
        if (!notificationItem.readStatus) {
            notificationItem.readStatus = true
            notificationDetailsViewModel.updateSingleNotificationDetailsModel(notificationItem,
                object : NotificationInterface {
                    override fun postUpdate() {
                        notificationDetailsViewModel.getReadNotificationDetailsModel(notificationItem.userId,
                            object : NotificationInterface {
                                override fun postUpdate() {
                                }

                                override fun getNotification(details: NotificationDetailsModel?) {
                                }

                                override fun postCount(count: Int) {
                                    Utilities.sendBroadcast(true, activity, count)
                                }
                            })
                    }

                    override fun getNotification(details: NotificationDetailsModel?) {
                    }

                    override fun postCount(count: Int) {
                    }
                })
        }
        val fragmentManager = activity.supportFragmentManager
        val bundle = Bundle()
        val notificationDialogFragment: DialogFragment
        // Unlike binding, an empty notifType does not match here, so it opens
        // NotificationDetailsDialogFragment.
        if (notificationItem.notifType.equals(NotificationType.ATTENDANCE_STATUS.name, true)) {
            notificationDialogFragment = NotificationForAttendanceDialog()
            notificationDialogFragment.setOnDismiss(object : OnDismissDialogListener {
                override fun onDismiss() {
                }
            })
            notificationDialogFragment.setOnInteraction(fragmentInteraction)
        } else {
            notificationDialogFragment = NotificationDetailsDialogFragment()
            notificationDialogFragment.setOnDismiss(object : OnDismissDialogListener {
                override fun onDismiss() {
                }
            })
            notificationDialogFragment.setOnInteraction(fragmentInteraction)
        }
        // The same Bundle object is put into the record later, so the record is still in the
        // fragment's arguments.
        notificationDialogFragment.arguments = bundle
        notificationDialogFragment.isCancelable = true
        notificationDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details)
        // The dialog receives the whole record as Gson JSON under the key "NOTIFICATION_ITEM".
        bundle.putString("NOTIFICATION_ITEM", Gson().toJson(notificationItem))

        // show throws IllegalStateException if the activity has already saved its state. That
        // exception is logged to Crashlytics and the dialog is not shown.
        try {
            notificationDialogFragment.show(fragmentManager, "alert")
        } catch (exception: IllegalStateException) {
            Crashlytics.logException(exception)
        }
    }
}
