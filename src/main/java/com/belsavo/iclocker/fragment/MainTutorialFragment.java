package com.belsavo.iclocker.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavo.iclocker.R;

/**
 * The onboarding intro shown until the user has gone through the tour. "Begin" tells the listener
 * that was set, and the host activity or, when that does not listen, the parent fragment, then closes.
 */
public class MainTutorialFragment extends DialogFragment {

    private static final String ARG_DONE_ONBOARDING = "DONE_ONBOARDING_1";

    private OnFragmentInteractionListener listener;

    /**
     * @param doneOnboarding true when the user replays the guide from the profile
     * @param param2         unused
     */
    public static MainTutorialFragment newInstance(boolean doneOnboarding, String param2) {
        MainTutorialFragment fragment = new MainTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_DONE_ONBOARDING, doneOnboarding);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnFragmentInteractionListener(OnFragmentInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tutorial, container, false);
        boolean replay = getArguments() != null && getArguments().getBoolean(ARG_DONE_ONBOARDING);
        ((TextView) view.findViewById(R.id.tutorial_title))
                .setText(replay ? R.string.tutorial_replay_title : R.string.tutorial_title);
        view.findViewById(R.id.begin_tour).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBeginButtonClicked();
            }
            if (getActivity() instanceof OnFragmentInteractionListener) {
                ((OnFragmentInteractionListener) getActivity()).onBeginButtonClicked();
            } else if (getParentFragment() instanceof OnFragmentInteractionListener) {
                ((OnFragmentInteractionListener) getParentFragment()).onBeginButtonClicked();
            }
            dismiss();
        });
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onBeginButtonClicked();
    }
}
