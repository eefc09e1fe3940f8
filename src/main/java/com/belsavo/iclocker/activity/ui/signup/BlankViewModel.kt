/*
 * Carries out BlankFragment's actions on the fragment it is handed: it cancels the fragment's
 * dialog, starts SignInActivity, or launches an email app.
 */
package com.belsavo.iclocker.activity.ui.signup

import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.support.design.widget.Snackbar
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.SignInActivity

class BlankViewModel : ViewModel() {

    fun goBack(blankFragment: BlankFragment) {
        blankFragment.dialog.cancel()
    }

    fun login(blankFragment: BlankFragment) {
        // The `!!` throws if the fragment is no longer attached to a context.
        val context = blankFragment.context!!
        val myIntent = Intent(context, SignInActivity::class.java)
        context.startActivity(myIntent)
    }

    fun openEmail(blankFragment: BlankFragment) {
        val activity = blankFragment.activity!!
        // Builds a launcher intent for whichever app is registered for the email app category,
        // started in a new task.
        val intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A null result means no installed app handles that category. In that case a Snackbar on
        // the fragment's view shows the no_mail_client text.
        if (intent.resolveActivity(activity.packageManager) != null) {
            val startIntent = Intent.createChooser(intent, "Open Email")
            activity.startActivity(startIntent)
        } else {
            Snackbar.make(
                blankFragment.view!!,
                activity.getString(R.string.no_mail_client),
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}
