/*
 * Declares a helper that takes an activity and a fragment but stores neither.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.support.v7.app.AppCompatActivity

class CompleteSignUpActivityHelper(activity: AppCompatActivity, signUpFragment: CompleteSignUpFragment) {

}
