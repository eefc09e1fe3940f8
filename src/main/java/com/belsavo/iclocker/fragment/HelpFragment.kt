/*
 * Inflates a fixed help layout and sets the host's toolbar title each time the fragment resumes.
 * While attached, it keeps the host as a listener, but only when the host implements the nested
 * interface.
 */
package com.belsavo.iclocker.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belsavo.iclocker.R
import com.belsavo.iclocker.activity.MainActivity

/**
 * The help screen of the drawer. Its host may listen for interactions; one that does not is fine.
 */
class HelpFragment : Fragment() {

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    /**
     * Setting the title on every resume, not once, puts the title back each time this fragment
     * returns to the front.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarTitle(R.string.help)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The safe cast gives null for a host that does not listen, so attaching never fails on
        // the cast.
        listener = context as? OnFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach so no reference to the departed host is kept.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        val TAG: String = HelpFragment::class.java.simpleName
    }
}
