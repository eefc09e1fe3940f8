/*
 * Shows a dialog telling the user their location check failed, with a dismiss button, a continue
 * button and a tappable help link in the description. onViewCreated labels the continue button
 * from the shared MainFragment.buttonClickCount and the "actionType" argument. onClick either just
 * dismisses or, once the counter is at least 1, resets it and starts BioCloudSelfieActivity with
 * the location arguments. Every dismissal reports to the listener given through setOnDismiss, and
 * the help link needs setOnHelpDismiss called before it is tapped, because helpListener is
 * dereferenced with !!.
 */
package com.belsavo.iclocker.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.BioCloudSelfieActivity
import com.belsavo.iclocker.enums.ActionType
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.utils.OnDismissDialogListener

class WrongLocationDialogFragment : DialogFragment(), View.OnClickListener {
    internal var listener: OnDismissDialogListener? = null
    private var dismissButton: Button? = null
    private var continueButton: Button? = null
    internal var helpListener: OnHelpDismissDialogListener? = null
    internal var view: View? = null

    internal var activity: AppCompatActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if the host context is not an AppCompatActivity.
        activity = context as AppCompatActivity
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_wrong_location, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dismissButton = view.findViewById<Button>(R.id.btn_dismiss_dialog)
        continueButton = view.findViewById<Button>(R.id.btn_continue_clock_in)
        val descriptionText = view.findViewById<TextView>(R.id.wrong_location_description)

        val text = getString(R.string.wrong_location_description)
        val length = text.length

        val string1 = SpannableString(text)
        val helpClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                dismiss()
                helpListener!!.onHelpDismiss()
            }
        }

        // A count below 1 gives the retry label. Otherwise a null or missing actionType compares
        // unequal, so it falls to the clock-out label.
        if (MainFragment.buttonClickCount < 1.toShort()) {
            continueButton!!.text = getString(R.string.continue_retry)
        } else {
            val actionType = arguments?.getString("actionType")
            if (actionType.equals(ActionType.CLOCK_IN.name, ignoreCase = true)) {
                continueButton!!.text = getString(R.string.continue_clock_in)
            } else {
                continueButton!!.text = getString(R.string.continue_clock_out)
            }
        }

        dismissButton!!.setOnClickListener(this)
        continueButton!!.setOnClickListener(this)

        // The span covers indices length-6 up to length-1, which is the five characters before the
        // final one; for a 40-character string that is 34 to 38. A string shorter than 6
        // characters makes setSpan throw.
        string1.setSpan(helpClick, length - 6, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        descriptionText.text = string1
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        descriptionText.movementMethod = LinkMovementMethod.getInstance()
        AnswersLog.logPageView(TAG, "Wrong Location View")

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested here because the dialog's content has not been set yet.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog

    }

    fun setOnDismiss(listener: OnDismissDialogListener) {
        this.listener = listener
    }

    fun setOnHelpDismiss(listener: OnHelpDismissDialogListener) {
        helpListener = listener
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the help link, the dismiss button and the retry path
        // of the continue button.
        if (listener != null) {
            listener!!.onDismiss()
        }

    }

    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.btn_continue_clock_in) {
            // The counter is reset before the selfie screen opens, so the next dialog starts again
            // at the retry label.
            if (MainFragment.buttonClickCount >= 1.toShort()) {
                MainFragment.buttonClickCount = 0.toShort()
                openSelfieScreen()
            } else {
                dismiss()
            }

        } else if (id == R.id.btn_dismiss_dialog) {
            dismiss()
        }
    }

    private fun openSelfieScreen() {
        val bundle = this.arguments
        // Throws if the fragment has no arguments. A null LOCATION_ID is passed on as is, since
        // only LatLng and actionType decide whether the screen opens.
        val clockLocationId = bundle!!.getString("LOCATION_ID")
        val locationLatLng = bundle.getParcelable<LatLng>("LATLNG")
        val actionType = bundle.getString("actionType")
        if (locationLatLng != null && actionType != null) {
            val intent = Intent(activity, BioCloudSelfieActivity::class.java)
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false)
            intent.putExtra("com.demo.smileid.sid_sdk.EXTRA_HAS_ID", false)
            intent.putExtra("LOCATION_ID", clockLocationId)

            intent.putExtra("clockInType", actionType)


            intent.putExtra("LATLNG", locationLatLng)
            intent.putExtra("clockOutMessage", "Tried Location Fixes.")
            startActivity(intent)
        } else {
            // The dialog stays open here, so the user can press continue again once a location is
            // available.
            Toast.makeText(activity, R.string.getting_user_location_message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun displayAlert1() {
        val id = arguments!!.getString("LOCATION_ID")
        val latLng = arguments!!.getParcelable<LatLng>("LATLNG")
        val actionType = arguments!!.getString("actionType")

        val fragment = WrongLocationExemptionFragment()

        val fm = childFragmentManager

        val bundle = Bundle()
        bundle.putString("LOCATION_ID", id)
        bundle.putParcelable("LATLNG", latLng)
        bundle.putString("actionType", actionType)

        fragment.arguments = bundle
        fragment.isCancelable = false
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss)
        fragment.show(fm, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Implemented by the host to react when the help link closes the dialog.
     */
    interface OnHelpDismissDialogListener {
        fun onHelpDismiss()
    }


    companion object {
        /**
         * Used both as the page-view log name and as the fragment tag.
         */
        val TAG: String = WrongLocationDialogFragment::class.java.simpleName
    }

}
