/*
 * Creates a new account from the sign-up form and reports the outcome through signUpUser. proceed
 * splits the full name, fills a CreateUserRequest and enqueues createUser. Its callback posts a
 * SignUpMessage whose flag is true only for code 0 and logs the same result through AnswersLog.
 * loadFlagImages separately turns a country code into a flag drawable read from the app's assets.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.graphics.drawable.BitmapDrawable
import android.support.v7.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.belsavo.iclocker.R
import com.belsavo.iclocker.events.AnswersLog
import com.belsavo.iclocker.interfaces.BioCloudClient
import com.belsavo.iclocker.rest.request.CreateUserRequest
import com.belsavo.iclocker.rest.response.login.LoginResponse
import com.belsavo.iclocker.services.HttpClientBuilder
import com.belsavo.iclocker.utils.FileUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteSignUpViewModel : ViewModel() {


    /**
     * Gets one SignUpMessage per proceed call. Failures carry the server description, or the
     * unknown_error string when there is no body or the request fails.
     */
    var signUpUser: MutableLiveData<SignUpMessage> = MutableLiveData()

    fun loadFlagImages(activity: AppCompatActivity, countryCode: String): BitmapDrawable {
        // The code is lowercased to match the asset file name, so "GB" reads flags/gb.png.
        val flagName = countryCode.toLowerCase()
        val bitmapFromAsset = FileUtils.getBitmapFromAsset(activity, "flags/$flagName.png")
        return BitmapDrawable(activity.getResources(), bitmapFromAsset);
    }

    fun proceed(
        activity: AppCompatActivity, fullName: String,
        countryCodeText: String,
        password: String,
        phoneNumber: String,
        userEmail: String) {


        val request = CreateUserRequest()
        // Trims and splits on runs of spaces: "Jane Doe" and "Jane  Doe" both give ["Jane", "Doe"].
        val names = fullName.trim().split(Regex(" +")).dropLastWhile { it.isEmpty() }.toTypedArray()

        // The first word is the first name and the remaining words form the last name, so "Jane
        // Mary Doe" sends last name "Mary Doe"; a single word sends an empty last name.
        val first = names.getOrElse(0) { "" }
        val last = names.drop(1).joinToString(" ")
        // An empty or all-space name leaves no words, so getOrElse and drop both give empty
        // strings and the request goes out with blank names.
        request.setfName(first)
        request.setlName(last)
        request.setEmail(userEmail)
        request.setPassword(password)
        // The address is always sent empty, and customer type I, GDPR compliance and device type
        // DROID are fixed. Only the name, email, password and phone come from the form.
        request.setAddress("")
        request.setCustomerType(CreateUserRequest.CustomerType.I)
        request.setGdprCompliance(true)
        request.setDeviceType("DROID");
        request.setPhone(phoneNumber)
        request.setPhoneCode(countryCodeText)
        // The call is enqueued, so proceed returns at once and the result comes back only through
        // signUpUser.
        val mService = HttpClientBuilder(true).createService(BioCloudClient::class.java)
        mService.createUser(request).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                // A null body, as with an error status, posts a generic failure to signUpUser.
                response.body()?.let {
                    // The -3, -9 and -1 branch does the same as else, so every nonzero code is a
                    // failure carrying the server's description.
                    when (it.code) {
                        0 -> {
                            signUpUser.postValue(SignUpMessage(true, it.description))
                            AnswersLog.logSignUpRequest(true, it.description)
                        }
                        -3, -9, -1 -> {
                            signUpUser.postValue(SignUpMessage(false, it.description))
                            AnswersLog.logSignUpRequest(false, it.description)
                        }
                        else -> {
                            signUpUser.postValue(SignUpMessage(false, it.description))
                            AnswersLog.logSignUpRequest(false, it.description)
                        }

                    }
                } ?: run {
                    // The text is read from the activity given to proceed. A missing body and a
                    // transport failure post the same generic message.
                    val msg = activity.getString(R.string.unknown_error)
                    AnswersLog.logSignUpRequest(false, msg)
                    signUpUser.postValue(SignUpMessage(false, msg))
                }

            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                // Only transport failures are reported to Crashlytics; server rejections are only
                // logged through AnswersLog.
                Crashlytics.logException(t)
                val msg = activity.getString(R.string.unknown_error)
                AnswersLog.logSignUpRequest(false, msg)
                signUpUser.postValue(SignUpMessage(false, msg))
            }
        })
    }


}
