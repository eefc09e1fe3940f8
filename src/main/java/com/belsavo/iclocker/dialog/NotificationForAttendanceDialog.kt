/*
 * Shows a one-screen dialog describing an attendance notification: a JSON item passed in the
 * arguments is parsed with Gson, and its attendance status, clock-in location status and
 * punctuality type choose a title, an HTML message and an icon. The fields actionMessage and
 * actionTitle are shared state: onViewCreated sets defaults, getMessage and
 * getWrongLocationMessage overwrite them, and onViewCreated then renders them. The call order
 * matters: onAttach must store the host activity before onViewCreated, because every string lookup
 * goes through it. Any dismissal is passed on to the OnDismissDialogListener.
 */
package com.belsavo.iclocker.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.belsavo.iclocker.R
import com.belsavo.iclocker.enums.LocationType
import com.belsavo.iclocker.enums.PunctualityType
import com.belsavo.iclocker.enums.Status
import com.belsavo.iclocker.interfaces.OnFragmentButtonsInteractionListener
import com.belsavo.iclocker.pojo.NotificationDetailsModel
import com.belsavo.iclocker.utils.OnDismissDialogListener

class NotificationForAttendanceDialog : DialogFragment() {

    var listener: OnDismissDialogListener? = null
    var buttonsInteractionListener: OnFragmentButtonsInteractionListener? = null
    /**
     * Assigned in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activity: AppCompatActivity
    lateinit var mainView: View
    private lateinit var dismissDialogButton: Button
    var actionMessage: String? = null
    var actionTitle: String? = null

    fun setOnDismiss(listener: OnDismissDialogListener) {
        this.listener = listener
    }

    fun setOnInteraction(listener: OnFragmentButtonsInteractionListener) {
        this.buttonsInteractionListener = listener
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context, or null, makes this cast
        // throw.
        activity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        this.mainView = inflater.inflate(R.layout.dialog_view_notification_attendance, container)

        dismissDialogButton = mainView.findViewById(R.id.dismiss_dialog)

        // Fallback handler, used as is only when there are no arguments; onViewCreated replaces it
        // otherwise, since both look up the same dismiss_dialog button.
        dismissDialogButton.setOnClickListener {
            if (isVisible) dismiss()
        }
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val message = view.findViewById<TextView>(R.id.tv_action)
        val header = view.findViewById<TextView>(R.id.tv_confirm_header)
        val imageIcon = view.findViewById<ImageView>(R.id.tv_message)

        //setup title and messages
        if (arguments != null) {
            val notificationJson = arguments!!.getString("NOTIFICATION_ITEM")
            val notificationDetailsModel = Gson().fromJson(notificationJson, NotificationDetailsModel::class.java)
            // Defaults kept when no branch below matches, for example an unrecognised punctuality
            // type; in that case the icon keeps whatever the layout gives it.
            actionMessage = activity.getString(R.string.decline_msg)
            actionTitle = activity.getString(R.string.oops)

            // Matching is case-insensitive against the enum name, so "declined" matches too; a
            // null status does not match and falls through to getMessage.
            if (Status.DECLINED.name.equals(notificationDetailsModel.attendanceStatus, ignoreCase = true)) {
                actionMessage = activity.getString(R.string.decline_msg)
                actionTitle = activity.getString(R.string.oops)
                imageIcon.setImageResource(R.drawable.oops)
            } else {
                getMessage(notificationDetailsModel, imageIcon)
            }

            // API 24 and above use the mode-taking overload; older versions only have the
            // single-argument form.
            val actionMessageHTML: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(actionMessage, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(actionMessage)
            }

            message.text = actionMessageHTML
            header.text = actionTitle
            // Replaces the handler set in onCreateView, so setOnInteraction must have been called
            // before the user taps this button, or the !! throws.
            val dismissButton = view.findViewById<Button>(R.id.dismiss_dialog)
            dismissButton.setOnClickListener {
                buttonsInteractionListener!!.onRejectButtonClicked()
                dismiss()
            }
        }
    }

    /**
     * FEATURE_NO_TITLE has to be requested before the window gets content, which is why it is done
     * here rather than in onViewCreated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // request a window without the title
        if (dialog.window != null) {
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        return dialog
    }

    /**
     * Runs on every dismissal, whether from the button, the back key or an outside tap.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    private fun setViewFieldValue(view: LinearLayout, resField: Int, resValue: String?) {
        val label = view.findViewById<View>(R.id.field_label) as TextView
        label.setText(resField)
        val value = view.findViewById<View>(R.id.field_value) as TextView
        value.text = resValue
    }

    /**
     * An invalid clock-in location wins over punctuality: with location "INVALID" and punctuality
     * "LATE" the icon is oops and the message comes from getWrongLocationMessage, not late_msg.
     */
    private fun getMessage(notificationDetailsModel: NotificationDetailsModel, imageIcon: ImageView) {

        if (LocationType.INVALID.name.equals(notificationDetailsModel.clockInLocationStatus, ignoreCase = true)) {
            imageIcon.setImageResource(R.drawable.oops)
            getWrongLocationMessage(notificationDetailsModel)
            return
        }

        // Each branch sets the message, the title and the icon together; an unmatched type leaves
        // the defaults from onViewCreated.
        if (PunctualityType.LATE.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.late_msg)
            actionTitle = activity.getString(R.string.oops)
            imageIcon.setImageResource(R.drawable.oops)
        } else if (PunctualityType.GRACE_PERIOD.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.on_grace_msg)
            actionTitle = activity.getString(R.string.phew)
            imageIcon.setImageResource(R.drawable.pheew)
        } else if (PunctualityType.ON_TIME.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.on_time)
            actionTitle = activity.getString(R.string.well_done)
            imageIcon.setImageResource(R.drawable.thumbsup)
        }
    }

    /**
     * Sets only the title and message; the caller has already set the icon. GRACE_PERIOD and
     * ON_TIME both map to early_msg_wrong_location, and any other type keeps the default message.
     */
    private fun getWrongLocationMessage(notificationDetailsModel: NotificationDetailsModel) {
        actionTitle = activity.getString(R.string.oops)
        if (PunctualityType.LATE.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.late_msg_wrong_location)
        } else if (PunctualityType.GRACE_PERIOD.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.early_msg_wrong_location)
        } else if (PunctualityType.ON_TIME.name.equals(notificationDetailsModel.punctualityType, ignoreCase = true)) {
            actionMessage = activity.getString(R.string.early_msg_wrong_location)
        }
    }
}
