/*
 * Dialog that shows a message built around the email address passed in its arguments, and hands
 * the back, open-email and login taps to BlankViewModel. The view model is fetched in
 * onActivityCreated, after onViewCreated has registered the listeners. The listeners only read it
 * when they are clicked.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.belsavo.iclocker.R
import kotlinx.android.synthetic.main.blank_fragment.*

class BlankFragment : DialogFragment() {

    companion object {
        fun newInstance() = BlankFragment()
    }

    private lateinit var viewModel: BlankViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.blank_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar. The feature must be requested before the dialog's content is set,
        // which is why it happens while the dialog is being created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The `!!` throws if no arguments bundle is set, and newInstance() sets none, so the
        // caller must attach one with "email". The value stays untyped and is used only as a
        // format argument.
        val userEmail = arguments!!.get("email")

        btnBack.setOnClickListener {
            viewModel.goBack(this)
        }

        val htmlString =
            getString(R.string.validate_email_address, userEmail)

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY only exists from API 24 (N). Older
        // devices fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvValidEmailMessage.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)

        } else {
            tvValidEmailMessage.text = Html.fromHtml(htmlString)

        }

        btnOpenEmail.setOnClickListener { _ ->
            viewModel.openEmail(this)
        }

        // OR-ing in UNDERLINE_TEXT_FLAG keeps the paint flags already set and adds the underline.
        tvLogin.paintFlags = tvLogin.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tvLogin.setOnClickListener {
            viewModel.login(this )
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BlankViewModel::class.java)

    }
}
