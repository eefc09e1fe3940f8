/*
 * Dialog where the user enters a code sent to the email address given in its arguments. A
 * completed code or a resend tap shows a progress dialog the user cannot cancel and calls
 * CodeVerificationViewModel. Two LiveData observers close that dialog and show the result as a
 * toast. A verification response with code 0 opens CompleteSignUpActivity with the email, -16
 * opens SignInActivity, and both of these end this dialog; any other code also shows an alert. The
 * host activity must be an AppCompatActivity.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.app.Dialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.SignInActivity
import com.belsavo.iclocker.editcodeview.EditCodeListener
import com.belsavo.iclocker.rest.response.enroll.VerifyCodeResponse
import com.belsavo.iclocker.utils.Utilities
import kotlinx.android.synthetic.main.code_verification_fragment.*
import timber.log.Timber

class CodeVerificationFragment : DialogFragment() {

    companion object {
        fun newInstance() = CodeVerificationFragment()
        val TAG = "CodeVerificationFragment"
    }

    private lateinit var viewModel: CodeVerificationViewModel
    private lateinit var activity: AppCompatActivity
    private lateinit var progressDialog: ProgressDialog

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not an AppCompatActivity. The
        // reference is kept for building dialogs, intents and toasts.
        activity = context as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.code_verification_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the arguments bundle is missing, or if "email" is absent or not a String.
        val userEmail = arguments!!.get("email") as String

        viewModel = ViewModelProviders.of(this)
            .get(CodeVerificationViewModel::class.java)

        // A new progress dialog is created each time the view is created. It is non-cancelable, so
        // it stays up until an observer or onDestroyView removes it.
        progressDialog = ProgressDialog(activity)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Verifying...")

        // Reports resend results. Only a non-null message closes the progress dialog and is shown
        // as a toast.
        viewModel.validateUserEmail.observe(this,
            Observer<SignUpMessage> {

                if (it != null) {
                    progressDialog.cancel()

                    Timber.tag(TAG).e(it.message)
                    showToastMessage(it.message)
                }

            })


        viewModel.validateCode.observe(this,
            Observer<VerifyCodeResponse?> {

                // Null values are ignored, so the progress dialog stays up until a real response
                // arrives.
                if (it != null) {

                    progressDialog.cancel()

                    Timber.tag(TAG).e(it.description)
                    showToastMessage(it.description)

                    when (it.code) {
                        0 -> {

                            val intent = Intent(activity, CompleteSignUpActivity::class.java)
                            // NEW_TASK together with CLEAR_TASK wipes the current task, so
                            // pressing back cannot return to the sign-up screens.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            intent.putExtra("email", userEmail)
                            startActivity(intent)

                            dismiss()
                        }
                        -16 -> {

                            val intent = Intent(activity, SignInActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            startActivity(intent)
                            dismiss()
                        }

                        else -> {

                            // For example, a response with code 5 shows its description both as a
                            // toast and in this alert, and the code dialog stays open so the user
                            // can try again.
                            Utilities.showAlertDialog(activity, "Code Verification", it.description)
                        }


                    }
                }

            })




        btnBack.setOnClickListener {
            viewModel.goBack(this)
        }

        val htmlString =
            getString(R.string.digit_confirmation_message, userEmail)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)

        } else {
            tvMessage.text = Html.fromHtml(htmlString)

        }

        tvResend.setOnClickListener {

            // Hidden again when validateUserEmail emits a non-null value or the view is destroyed.
            progressDialog.show()
            viewModel.resendCode(userEmail)

        }

        tvResend.paintFlags = tvResend.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Fires once the code view reports a complete code. That code and the email are then
        // posted for verification.
        editCodeView.setEditCodeListener(object : EditCodeListener {
            override fun onCodeReady(code: String) {

                progressDialog.show()
                viewModel.postCodeToServer(userEmail, code)
            }

        })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


    }

    private fun showToastMessage(message: String) {
        Toast.makeText(
            activity,
            message,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away so its window does not outlive the view. The next
        // onViewCreated builds a fresh dialog.
        progressDialog.dismiss()
        super.onDestroyView()

    }

}
