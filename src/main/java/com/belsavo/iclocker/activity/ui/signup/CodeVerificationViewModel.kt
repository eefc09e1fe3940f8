/*
 * Sends the two email-verification requests of sign-up and turns their outcomes into LiveData for
 * an observing screen. resendCode asks the server for a code and passes this object as its
 * Retrofit callback, so onResponse and onFailure report into validateUserEmail as a SignUpMessage.
 * postCodeToServer checks an entered code and reports into validateCode as a VerifyCodeResponse.
 * Every outcome, success or failure, is also logged through AnswersLog with the same success flag
 * and text.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.rest.response.enroll.VerifyCodeResponse
import com.belsavo.iclocker.rest.response.enroll.VerifyUserResponse
import com.belsavo.iclocker.services.HttpClientBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CodeVerificationViewModel : ViewModel(), Callback<VerifyUserResponse> {

    /**
     * Gets one SignUpMessage per resendCode call. The flag is true only when the server answers
     * with code 0; otherwise the text is the server description, the HTTP message or the exception
     * message.
     */
    var validateUserEmail: MutableLiveData<SignUpMessage> = MutableLiveData()
    /**
     * Gets the server's VerifyCodeResponse as it is, or one built with code -1 when there is no
     * body or the request fails, so observers read success from its code.
     */
    var validateCode: MutableLiveData<VerifyCodeResponse> = MutableLiveData()

    override fun onFailure(call: Call<VerifyUserResponse>, t: Throwable) {
        Crashlytics.logException(t)
        // Calling toString on a null message gives the text "null", so the posted message is never
        // null.
        val msg = t.message.toString()
        validateUserEmail.postValue(SignUpMessage(false, msg))
        AnswersLog.logCreateVerificationRequest(false, msg)
    }

    override fun onResponse(call: Call<VerifyUserResponse>, response: Response<VerifyUserResponse>) {
        val resp = response.body()
        // A null body, as with an error status, is posted as a failure with the HTTP message.
        if (resp == null) {
            val msg = response.message()
            validateUserEmail.postValue(SignUpMessage(false, msg))
            AnswersLog.logCreateVerificationRequest(false, msg)
        }
        resp?.let {
            // Any nonzero code, negative or positive, counts as a failure. For example, code -3
            // posts SignUpMessage(false, description).
            if (it.code != 0) {
                validateUserEmail.postValue(SignUpMessage(false, it.description))
                AnswersLog.logCreateVerificationRequest(false, it.description)
            } else {
                validateUserEmail.postValue(SignUpMessage(true, it.description))
                AnswersLog.logCreateVerificationRequest(true, it.description)
            }
        }
    }

    /**
     * Only closes the fragment's dialog; LiveData values already posted stay in place.
     */
    fun goBack(codeFragment: CodeVerificationFragment) {
        codeFragment.dialog.cancel()
    }

    /**
     * Builds a fresh client and enqueues the call, so the reply arrives later through this class's
     * onResponse or onFailure. Calling it twice queues two requests and posts two messages.
     */
    fun resendCode(userEmail: String) {
        val client = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        val call = client.verifyUser(userEmail)
        call.enqueue(this)
    }

    /**
     * Either argument may be null and is passed to the request unchanged; the result arrives only
     * through validateCode.
     */
    fun postCodeToServer(email: String?, verificationCode: String?) {
        val client = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        val call = client.verifyCode(email, verificationCode)
        call.enqueue(object : Callback<VerifyCodeResponse> {
            override fun onResponse(call: Call<VerifyCodeResponse>, result: Response<VerifyCodeResponse>) {
                val response = result.body()
                // The let runs only when both the body and its code are non-null. Both branches
                // post the same body and differ only in the success flag that is logged.
                response?.code?.let { if (it == 0) {
                    validateCode.postValue(response)
                    AnswersLog.logCodeVerificationRequest(true, response.description)
                } else {
                    validateCode.postValue(response)
                    AnswersLog.logCodeVerificationRequest(false, response?.description)
                }

                } ?: kotlin.run {
                    // A null body, as with an error status, is posted with code -1 and the HTTP
                    // message, like a transport failure.
                    val failed = response ?: VerifyCodeResponse().apply { code = -1; description = result.message() }
                    // When the body exists but its code is null, the elvis keeps that body, so it
                    // is posted unchanged and logged as a failure.
                    validateCode.postValue(failed)
                    AnswersLog.logCodeVerificationRequest(false, failed.description)
                }
            }

            override fun onFailure(call: Call<VerifyCodeResponse>, throwable: Throwable) {
                // Gives a transport error the same shape as a rejected code, -1 plus the exception
                // message, so observers handle both in one path.
                val response = VerifyCodeResponse()
                response.code = -1
                response.description = throwable.message
                validateCode.postValue(response)
                AnswersLog.logCodeVerificationRequest(false, throwable.message)
            }
        })
    }
}
