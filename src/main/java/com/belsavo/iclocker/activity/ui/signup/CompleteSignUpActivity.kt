/*
 * Hosts the final sign-up step. It inflates the activity layout and, only on first creation,
 * places a new CompleteSignUpFragment in the container.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.belsavo.iclocker.R
import com.belsavo.iclocker.fragment.LocationLoaderFragment

class CompleteSignUpActivity : AppCompatActivity(),LocationLoaderFragment.OnFragmentInteractionListener {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.complete_sign_up_activity)
        // This is skipped after recreation, where the fragment manager restores the existing
        // fragment; adding another would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, CompleteSignUpFragment.newInstance())
                    .commitNow()
        }
    }

    /**
     * Required by the listener interface; interaction callbacks are ignored.
     */
    override fun onFragmentInteraction(uri: Uri?) {

    }

}
