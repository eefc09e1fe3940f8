/*
 * Checks email format locally and also serves as a Retrofit callback for user verification,
 * turning every outcome into a SignUpMessage posted to validateUserEmail. Each outcome is also
 * logged through AnswersLog, and failures are logged through Crashlytics as well.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.R
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.rest.response.enroll.VerifyUserResponse
import com.belsavo.iclocker.utils.Utilities

import javax.inject.Inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpViewModel @Inject constructor() : ViewModel(), Callback<VerifyUserResponse> {

    /**
     * postValue is used throughout, so callers can update it from any thread and observers get the
     * value later on the main thread.
     */
    var validateUserEmail: MutableLiveData<SignUpMessage> = MutableLiveData()

    override fun onFailure(call: Call<VerifyUserResponse>, throwable: Throwable) {
        Crashlytics.logException(throwable)
        // A throwable with no message yields the text "null" here, since toString is called on the
        // nullable message.
        val failMsg = SignUpMessage(false, throwable.message.toString())
        validateUserEmail.postValue(failMsg)
        AnswersLog.logCreateVerificationRequest(false, throwable.message.toString())
    }

    override fun onResponse(call: Call<VerifyUserResponse>, response: Response<VerifyUserResponse>) {
        response.body()?.let {
            // A body code of 0 counts as success; any other code, such as 3, is posted as a
            // failure along with that code and the server's description.
            if (it.code != 0) {
                val msg = SignUpMessage(false, it.description, it.code)
                validateUserEmail.postValue(msg)
                AnswersLog.logCreateVerificationRequest(false, it.description)
            } else {
                val msg = SignUpMessage(true, it.description, it.code)
                validateUserEmail.postValue(msg)
                AnswersLog.logCreateVerificationRequest(true, it.description)
            }
        } ?: run {
            // Retrofit gives a null body for non-2xx replies, so those end up here with the
            // generic text and the default code.
            val failMsg = SignUpMessage(false, message())
            validateUserEmail.postValue(failMsg)
            AnswersLog.logCreateVerificationRequest(false, message())
        }
    }

    fun validateEmail(email: String): Boolean {
        // Only posts on failure; a valid address returns true and leaves the LiveData unchanged.
        return if (!Utilities.isValidEmail(email)) {
            val emailMsg = SignUpMessage(false, "Not a valid email.")
            validateUserEmail.postValue(emailMsg)
            false
        } else true
    }

    fun openFragment(signUpFragment: SignUpFragment, email: String) {
        val blankFragment = BlankFragment()
        val b = Bundle()
        b.putString("email", email)
        blankFragment.arguments = b
        blankFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme)
        // This resolves to the fragment's getActivity, and the !! throws if the fragment is not
        // attached.
        blankFragment.show(signUpFragment.activity!!.supportFragmentManager, "DialogFragment")
    }

    private fun message() = "Something went wrong"

}
