/*
 * Collects the full name, phone country code, phone number and password for a user whose email
 * comes from the host activity's intent, then submits them through CompleteSignUpViewModel and
 * signs the user in on success. Each input is validated as it is typed through a text watcher, and
 * all of them are validated again when the create-account button is pressed. The country code
 * starts from the entry with phone code 234 in the bundled countries JSON, and
 * CountryCodeSelectorActivity can replace it; the chosen entry returns as Gson JSON. Lifecycle
 * order matters: onAttach sets the activity, onCreate reads the email, and onActivityCreated
 * creates the view model and progress dialog before any listener can use them.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.CountryCodeSelectorActivity
import com.belsavo.iclocker.activity.WelcomeActivity
import com.belsavo.iclocker.pojo.CountryCode
import com.belsavo.iclocker.rest.CountryCodeResponse
import com.belsavo.iclocker.services.SignInUser
import com.belsavo.iclocker.utils.Utilities

import timber.log.Timber

/**
 * Shown as a dialog without a title; the view model's signUpUser LiveData carries the submit
 * result back into the observer set up in onActivityCreated.
 */
class CompleteSignUpFragment : DialogFragment() {
    private lateinit var viewModel: CompleteSignUpViewModel
    /**
     * Read from the host intent's "email" extra, so the host must supply it before this fragment
     * is created.
     */
    private lateinit var userEmail: String
    /**
     * Set in onAttach. The cast requires the host to be an AppCompatActivity, otherwise it throws
     * ClassCastException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var activityHelper: CompleteSignUpActivityHelper
    /**
     * One dialog instance is shared by the submit button, the result observer, the sign-in call
     * and onDestroyView.
     */
    private lateinit var progressDialog: ProgressDialog
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as AppCompatActivity
        activityHelper = CompleteSignUpActivityHelper(activity, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userEmail = activity.intent.getStringExtra("email")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.complete_sign_up_fragment, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is requested here, before the dialog receives its content view,
        // because window features must be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it and its
        // LiveData survive configuration changes.
        viewModel = ViewModelProviders.of(this)[CompleteSignUpViewModel::class.java]
        progressDialog = ProgressDialog(activity)
        // Not cancelable, so the user cannot dismiss it while the request runs; it closes only
        // through the result observer, the sign-in call or onDestroyView.
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Completing sign up\nPlease wait...")

        // Observed with this fragment as lifecycle owner, and null values are ignored. On success
        // the password is read again from the field and the still-visible progress dialog is
        // passed to doSignIn. On failure the dialog is cancelled here. In both cases the message
        // is logged and shown as a toast.
        viewModel.signUpUser.observe(this, Observer { signUpMessage ->
            if (signUpMessage != null) {
                Timber.tag(CodeVerificationFragment.TAG).e(signUpMessage.message)
                showToastMessage(signUpMessage.message)
                if (signUpMessage.status) {
                    val password = view!!.findViewById<EditText>(R.id.inputPassword).text.toString().trim()
                    SignInUser.doSignIn(activity, progressDialog, userEmail, password)
                } else {
                    progressDialog.cancel()
                }
            }
        })


        // Fills the header string resource's placeholder with the user's email.
        view!!.findViewById<TextView>(R.id.headerText).text = activity.getString(R.string.complete_the_details_below,userEmail)

        //set up default flag
        setupDefaultFlag()

        view!!.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            val intent = Intent(context, WelcomeActivity::class.java)
            // NEW_TASK together with CLEAR_TASK clears the existing task, so WelcomeActivity
            // starts as the only screen and the finished host cannot be returned to.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }

        view!!.findViewById<EditText>(R.id.countryCodeView).setOnClickListener { view: View? ->
            val i = Intent(activity, CountryCodeSelectorActivity::class.java)
            // Started from the fragment rather than the activity, so the result is delivered to
            // this fragment's onActivityResult under COUNTRY_SELECTOR_CODE.
            startActivityForResult(i, COUNTRY_SELECTOR_CODE)
        }

        view!!.findViewById<Button>(R.id.btnCreateAccount).setOnClickListener {
            // Nothing is submitted unless all three validators pass. The country code is sent as
            // the field's text, including its "+" prefix.
            if (shouldProceed()) {
                val fullName = view!!.findViewById<EditText>(R.id.etInputFullName).text.toString()
                        .trim()

                val countryCode = view!!.findViewById<EditText>(R.id.countryCodeView).text.toString()
                        .trim()

                val password = view!!.findViewById<EditText>(R.id.inputPassword).text.toString()
                        .trim()

                val phoneNumber = view!!.findViewById<EditText>(R.id.etPhoneNumber).text.toString()
                        .trim()

                // Shown before the request starts; the signUpUser observer or the sign-in call
                // closes it.
                progressDialog.show()
                viewModel.proceed(activity, fullName, countryCode, password, phoneNumber, userEmail)
            }
        }

        //add textwatchers for validation
        view!!.findViewById<EditText>(R.id.etPhoneNumber).addTextChangedListener(object: TextWatcher {
            // All three callbacks run the validator, so it checks the text both before and after
            // each edit, and the error shows while the user types.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                validatePhoneField()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validatePhoneField()
            }

            override fun afterTextChanged(s: Editable) {
                validatePhoneField()
            }
        })
        view!!.findViewById<EditText>(R.id.etInputFullName).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                validateNameField()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validateNameField()
            }

            override fun afterTextChanged(s: Editable) {
                validateNameField()
            }
        })
        view!!.findViewById<EditText>(R.id.inputPassword).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                validatePasswordField()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                validatePasswordField()
            }

            override fun afterTextChanged(s: Editable) {
                validatePasswordField()
            }
        })
    }

    private fun showToastMessage(string: String){
        Toast.makeText(activity, string, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == COUNTRY_SELECTOR_CODE && resultCode == Activity.RESULT_OK) {
            // The "RESULT" extra is expected to hold a CountryCode serialized as JSON.
            val resultString = data?.getStringExtra("RESULT")
            Timber.tag("Utilities").e("onActivityResult: resultString->$resultString")
            val countryCode = Gson().fromJson(resultString, CountryCode::class.java)
            val countryCode2Digits = countryCode.countryCode
            val finalPhoneCode = countryCode.phoneCode
            // The two-letter code selects the flag drawable, which is drawn at the start of the
            // country code field.
            val drawable = viewModel.loadFlagImages(activity, countryCode2Digits)
            view!!.findViewById<EditText>(R.id.countryCodeView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

            var phoneCode = finalPhoneCode
            // A "+" is added only when it is missing: "44" becomes "+44", and "+44" stays as it
            // is.
            if (!phoneCode.contains("+")) {
                phoneCode = String.format("+%s", finalPhoneCode)
            }
            view!!.findViewById<EditText>(R.id.countryCodeView).setText(phoneCode)

        }
    }

    /**
     * Accepts 5 to 15 characters, all digits, after trimming. For example, "12345" passes, "1234"
     * is too short and "12a45" fails the digit check. Both failures show the same message. An
     * empty field returns false without setting or clearing the error.
     */
    private fun validatePhoneField():Boolean{
        val phoneNumber = view!!.findViewById<EditText>(R.id.etPhoneNumber).text.toString().trim()
        // The limits are parsed from strings and also passed as text into the error message.
        val minLimit = ("5").toInt()
        val maxLimit = ("15").toInt()
        if (TextUtils.isEmpty(phoneNumber)) {
            return false
        }
        val blankPhoneNumber = getString(R.string.blank_phone_error, minLimit.toString(), maxLimit.toString())
        if (phoneNumber.length > maxLimit || phoneNumber.length < minLimit) {
            view!!.findViewById<TextInputLayout>(R.id.phoneLayout).error = blankPhoneNumber
            Timber.tag("Utilities").e(blankPhoneNumber)
            return false
        } else if (!phoneNumber.matches("\\d+".toRegex())) {
            view!!.findViewById<TextInputLayout>(R.id.phoneLayout).error = blankPhoneNumber
            return false
        }
        view!!.findViewById<TextInputLayout>(R.id.phoneLayout).isErrorEnabled = false
        return true
    }

    /**
     * The checks run in order: non-empty, then Utilities.isValidFirstName, then no digits
     * anywhere, then exactly two space-separated parts. The first failure sets its error and
     * returns false.
     */
    private fun validateNameField():Boolean{
        val fullName = view!!.findViewById<EditText>(R.id.etInputFullName).text.toString().trim()
        // Check empty name
        if (fullName.isEmpty()) {
            view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).error = activity.getString(R.string.no_name_error)
            view!!.findViewById<EditText>(R.id.etInputFullName).requestFocus()
            return false
        } else if (!Utilities.isValidFirstName(fullName)) {
            view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).error = activity.getString(R.string.name_length_error_1)
            view!!.findViewById<EditText>(R.id.etInputFullName).requestFocus()
            return false
        } else if (fullName.matches(".*\\d+.*".toRegex())) {
            view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).error = activity.getString(R.string.name_length_error_1)
            return false
        }
        //Check if the fullname has only 2 names
        val nameRegex = " "
        // The split uses one space as the separator. "Ada Lovelace" gives 2 parts and passes. "Ada
        // Lovelace" gives ["Ada", "", "Lovelace"], which is 3 parts and fails. Trimming leaves no
        // trailing empties for dropLastWhile to remove.
        val nameParts =
                fullName.split(nameRegex.toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
        if (nameParts.size != 2) {
            view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).error = activity.getString(R.string.name_length_error)
            view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).requestFocus()
            return false
        }
        view!!.findViewById<TextInputLayout>(R.id.fullNameLayout).isErrorEnabled = false
        return true
    }

    private fun validatePasswordField():Boolean{
        val password = view!!.findViewById<EditText>(R.id.inputPassword).text.toString().trim()
        val isEmpty = password.isEmpty()
        // Both an empty password and one rejected by Utilities.isValidPassword show the same
        // error.
        if (!Utilities.isValidPassword(password) || isEmpty) {
            view!!.findViewById<TextInputLayout>(R.id.passwordLayout).error = activity.getString(R.string.blank_password_error)
            view!!.findViewById<EditText>(R.id.inputPassword).requestFocus()
            return false
        }
        view!!.findViewById<TextInputLayout>(R.id.passwordLayout).isErrorEnabled = false
        return true
    }

    private fun shouldProceed():Boolean{
        // The non-short-circuit and evaluates every validator, so each invalid field shows its
        // error at once. Focus ends on the last failing field that requests it: the password
        // field, then the name field. The phone validator never requests focus.
        return (validateNameField() and validatePasswordField() and validatePhoneField())
    }


    /**
     * Picks the first country whose phone code equals "234", sets its flag and the text "+234",
     * then stops. If no entry matches, the field keeps its layout defaults.
     */
    private fun setupDefaultFlag(){
        val countries = countriesList
        for (countryCode in countries) {
            val phoneCode = countryCode.phoneCode
            if ("234".equals(phoneCode, ignoreCase = true)) {
                val countryCode2Digits = countryCode.countryCode
                val drawable = viewModel.loadFlagImages(activity, countryCode2Digits)
                view!!.findViewById<EditText>(R.id.countryCodeView).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                val formattedPhoneCode = String.format("+%s", phoneCode)
                view!!.findViewById<EditText>(R.id.countryCodeView).setText(formattedPhoneCode)
                break
            }
        }
    }

    /**
     * Reads and parses the countries file again on every access; nothing is cached.
     */
    private val countriesList: List<CountryCode>
        get() {
            val countries = Utilities.getCountriesJsonFromFile(activity)
            val countryCodeResponse = Gson().fromJson(countries, CountryCodeResponse::class.java)
            return countryCodeResponse.countryCodeList
        }

    override fun onDestroyView() {
        // Dismissed when the view is destroyed, so the progress window does not outlive the
        // fragment's view.
        progressDialog.dismiss()
        super.onDestroyView()
    }


    companion object {
        fun newInstance(): CompleteSignUpFragment {
            return CompleteSignUpFragment()
        }

        /**
         * The request code that onActivityResult matches against; COUNTRY_SELECTOR_CODE exposes it
         * read-only.
         */
        private const val countrySelectorRequestCode = 20
        val COUNTRY_SELECTOR_CODE: Int
            get() = countrySelectorRequestCode
    }
}
