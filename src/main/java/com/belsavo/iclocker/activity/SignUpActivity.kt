/*
 * Hosts the sign-up flow: once Dagger has injected the factory, it builds the SignUpViewModel
 * through that factory and, on a fresh start only, places SignUpFragment into the container. It
 * also takes location loader callbacks and ignores them.
 */
package com.belsavo.iclocker.activity

import android.net.Uri
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.ui.signup.SignUpFragment
import com.belsavo.iclocker.activity.ui.signup.SignUpViewModel
import com.belsavo.iclocker.di.ViewModelFactory
import com.belsavo.iclocker.fragment.LocationLoaderFragment
import dagger.android.AndroidInjection
import javax.inject.Inject

class SignUpActivity : BaseActivity(), LocationLoaderFragment.OnFragmentInteractionListener {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onFragmentInteraction(uri: Uri?) {}


    private lateinit var viewModel: SignUpViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the ViewModelProviders call below reads viewModelFactory;
        // otherwise the lateinit access throws.
        AndroidInjection.inject(this)
        setContentView(R.layout.activity_sign_up)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SignUpViewModel::class.java)

        // After a recreation the fragment manager restores the existing fragment, so adding
        // another one here would stack a duplicate. commitNow applies the transaction
        // synchronously.
        if (savedInstanceState == null) {
            val signUpFragment = SignUpFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, signUpFragment).commitNow()
        }
    }

}
