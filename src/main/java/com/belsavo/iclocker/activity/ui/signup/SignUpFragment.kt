/*
 * Runs a sign-up screen that offers two routes: typing an email, or signing in with a Google
 * account. Every edit to the email field re-checks it and shows an error on its layout, and the
 * validate button sends a well-formed, trimmed address to CompleteSignUpActivity. For Google,
 * onViewCreated builds an auto-managed GoogleApiClient, and the button starts its sign-in intent.
 * onActivityResult then passes the returned account's ID token to a scheduled background auth job
 * and listens for a local broadcast. That broadcast either swaps in LocationLoaderFragment or
 * opens AlertDialogActivity. The receiver is unregistered before each new registration and again
 * in onDestroyView.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.app.ProgressDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.AlertDialogActivity
import com.belsavo.iclocker.enums.Medium
import com.belsavo.iclocker.fragment.LocationLoaderFragment
import com.belsavo.iclocker.services.SocialAuthServiceSync
import com.belsavo.iclocker.utils.AccountUtils
import com.belsavo.iclocker.utils.Utilities

import kotlinx.android.synthetic.main.fragment_sign_up.*

import timber.log.Timber

class SignUpFragment : Fragment(), GoogleApiClient.OnConnectionFailedListener {

    private lateinit var viewModel: SignUpViewModel
    private lateinit var progressDialog: ProgressDialog
    /**
     * Set in onAttach from the context, so the host must be an AppCompatActivity or the cast there
     * throws ClassCastException.
     */
    private lateinit var activity: AppCompatActivity
    private var googleApiClient: GoogleApiClient? = null
    /**
     * Created only once a Google account comes back, so code that unregisters it must first check
     * isInitialized.
     */
    private lateinit var authBroadcastReceiver: SocialAuthBroadcastReceiver
    /**
     * Holds the indefinite "signing up" bar so the broadcast receiver can dismiss it when the auth
     * job reports back.
     */
    private var signingUpSnackbar: Snackbar? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sign_up, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.activity = context as AppCompatActivity
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        // Not cancelable, so the user cannot close it by tapping back; the click handler below
        // closes it in code.
        progressDialog = ProgressDialog(activity)
        progressDialog.setCancelable(false)
        progressDialog.setMessage(activity.getString(R.string.loading))
        btnValidateEmail.setOnClickListener {
            progressDialog.show()
            // Runs before the dialog is cancelled, so the dialog is only up for the duration of
            // this synchronous check.
            val validate = viewModel.validateEmail(etInputEmail.text.toString().trim())
            progressDialog.cancel()
            if (validate) {
                val intent = Intent(activity, CompleteSignUpActivity::class.java)
                // Starts the next screen in a fresh task, so pressing back from it does not return
                // to this fragment.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("email", etInputEmail.text.toString().trim())
                startActivity(intent)
            }
        }
        etInputEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The return value is ignored here; the call only refreshes the error shown on
                // emailLayout.
                validateEmail()
            }
        })
        toolbar.setNavigationOnClickListener {
            Timber.e("Button clicker")
            activity.finish()
        }

        // Asking for an ID token with the configured client ID puts a token on the returned
        // account, and syncToken sends that token on.
        val gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(
                        getString(R.string.client_id)
                ).requestEmail().build()
        val googleSignInClient = Auth.GoogleSignInApi
        // enableAutoManage ties connect and disconnect to the activity's lifecycle, and connection
        // failures come to this fragment's onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(activity).enableAutoManage(
                activity,
                this
        ).addApi(
                Auth.GOOGLE_SIGN_IN_API,
                gso
        )
                .build()
        connectWithGoogleButton.setOnClickListener {
            val signInIntent = googleSignInClient.getSignInIntent(googleApiClient)
            // The same request code must match the case in onActivityResult, or the sign-in result
            // is dropped.
            startActivityForResult(signInIntent, 100)
        }
        Utilities.setUpGoogleBtn(activity, connectWithGoogleButton, false)
    }

    private fun validateEmail(): Boolean {
        val email = etInputEmail.text.toString().trim { it <= ' ' }
        return if (email.isEmpty() || !Utilities.isValidEmail(email)) {
            // An empty field and a malformed address both show the same error text.
            emailLayout.error = getString(R.string.blank_email_address)
            requestFocus(etInputEmail)
            false
        } else {
            emailLayout.isErrorEnabled = false
            true
        }
    }

    private fun requestFocus(view: View) {
        // requestFocus returns false when the view cannot take focus, and then the soft keyboard
        // mode is left unchanged.
        if (view.requestFocus()) {
            activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }


    companion object {
        val TAG = "SignUpFragment"

        fun newInstance(): SignUpFragment = SignUpFragment()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders scopes the instance to this fragment, so this lookup returns the same
        // view model obtained in onViewCreated.
        viewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                handleSignInResult(task)
            }
        }
    }

    private fun handleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // A failed sign-in is rethrown as ApiException and shown, and syncToken(null) then
            // does nothing.
            syncToken(task.getResult(ApiException::class.java))
        } catch (e: ApiException) {
            Timber.tag(TAG).d(e, "handleSignInResult: ")
            Snackbar.make(connectWithGoogleButton, R.string.sign_in_google_failed, Snackbar.LENGTH_LONG).show()
            syncToken(null)
        }
    }

    /**
     * A null account does nothing, which is how the failed-sign-in path ends without starting any
     * work.
     */
    private fun syncToken(signInAccount: GoogleSignInAccount?) {
        signInAccount?.let {
            val token = it.idToken
            // LENGTH_INDEFINITE keeps the bar on screen until the receiver dismisses it.
            signingUpSnackbar = Snackbar.make(connectWithGoogleButton, R.string.signing_up, Snackbar.LENGTH_INDEFINITE)
            signingUpSnackbar?.show()
            SocialAuthServiceSync.scheduleAuthWork(token, Medium.GOOGLE)
            AccountUtils.saveInfo(activity, "SIGNED_IN_GOOGLE", true)

            val intentFilter = IntentFilter("com.belsavo.iclocker.social_auth")
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
            // Dropping the previous receiver before making a new one means repeated sign-ins never
            // leave two receivers handling the same broadcast.
            unregisterAuthReceiver()
            this@SignUpFragment.authBroadcastReceiver = SocialAuthBroadcastReceiver()
            try {
                LocalBroadcastManager.getInstance(activity)
                        .registerReceiver(authBroadcastReceiver, intentFilter)
            } catch (e: Exception) {
                Timber.tag(TAG).d(e, "onStart")
            }
        }
    }

    private fun unregisterAuthReceiver() {
        if (::authBroadcastReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(authBroadcastReceiver)
        }
    }

    private fun showToastMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }


    /**
     * Inner, so it can reach the fragment's snackbar and fragment manager.
     */
    private inner class SocialAuthBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.belsavo.iclocker.social_auth" == action) {
                // Only logged; which screen opens next depends on bio_user alone.
                val itWorked = intent.getBooleanExtra("STATE", false)
                Timber.tag(TAG).d("onReceive: itWorked=>$itWorked")
                signingUpSnackbar?.dismiss()
                val bioUser = intent.getStringExtra("bio_user")
                val code = intent.getIntExtra("code", 0)
                // TextUtils.isEmpty is true for both a missing extra and an empty string, and
                // either case opens AlertDialogActivity instead.
                if (!TextUtils.isEmpty(bioUser)) {
                    val args = Bundle()
                    args.putString("bio_user", bioUser)
                    try {
                        val fragment = LocationLoaderFragment()
                        fragment.arguments = args
                        // The manager is null once the fragment is detached, and the safe calls
                        // then skip the transaction.
                        val fragmentManager = this@SignUpFragment.fragmentManager
                        val transaction = fragmentManager?.beginTransaction()
                        transaction?.replace(R.id.container, fragment)
                        transaction?.commit()
                    } catch (e: IllegalStateException) {
                        Timber.d(e, "Exception")
                    }
                } else
                    context.startActivity(
                        Intent(
                            context,
                            AlertDialogActivity::class.java
                        )
                    )
            }
        }
    }

    override fun onDestroyView() {
        // Unregistering here stops broadcasts from reaching a fragment whose views, like
        // connectWithGoogleButton, no longer exist.
        unregisterAuthReceiver()
        super.onDestroyView()
    }

}
