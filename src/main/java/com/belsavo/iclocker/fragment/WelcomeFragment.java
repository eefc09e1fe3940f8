/*
 * Shows one page of the welcome screens: a description and an image read from the arguments that
 * newInstance stores, and buttons leading to sign-up and sign-in. As a
 * WelcomePage.OnChangeListener it applies a parallax effect to its own view while pages are
 * scrolled.
 */
package com.belsavo.iclocker.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.SignInActivity;
import com.belsavo.iclocker.activity.SignUpActivity;
import com.belsavo.iclocker.events.AnswersLog;
import com.stephentuso.welcome.WelcomePage;
import com.stephentuso.welcome.WelcomeUtils;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WelcomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeFragment extends Fragment implements WelcomePage.OnChangeListener {
    /**
     * The argument keys that newInstance writes and onCreate reads back.
     */
    public static final String DESCRIPTION = "desc";
    public static final String IMAGE = "image";

    String description;
    /**
     * A drawable resource id. It stays 0 when the fragment has no arguments.
     */
    int imageDrawable;
    /**
     * Set in onAttach and used to load the drawable and to finish the host on sign-in.
     */
    AppCompatActivity activity;

    View mView;

    public static WelcomeFragment newInstance(String description, @DrawableRes int imageDrawable){
        WelcomeFragment fragment = new WelcomeFragment();

        Bundle args = new Bundle();
        args.putString(DESCRIPTION, description);
        args.putInt(IMAGE, imageDrawable);

        fragment.setArguments(args);

        return fragment;
    }

    public WelcomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            //Processing the params passed into the method
            description = getArguments().getString(DESCRIPTION);
            imageDrawable = getArguments().getInt(IMAGE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_welcome_fragment_one, container, false);

        ImageView imageView = view.findViewById(R.id.imageView);
        TextView tvDescription = view.findViewById(R.id.tv_description);

        View signUp_btn = view.findViewById(R.id.btn_sign_up);
        View signIn_btn = view.findViewById(R.id.btn_sign_in);

        tvDescription.setText(description);

        // Relies on onAttach having already set activity, which Android guarantees before
        // onCreateView runs.
        imageView.setImageDrawable(ContextCompat.getDrawable(activity, imageDrawable));

        // Logs a page view each time the view is created, tagged with this page's description.
        AnswersLog.logPageView("Welcome Page", "page: " + description);

        signUp_btn.setOnClickListener(v -> {
            // Sign-up leaves the welcome activity running underneath, so back returns to it.
            startActivity(new Intent(getContext(), SignUpActivity.class));
        });
        signIn_btn.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SignInActivity.class));
            // Sign-in finishes the host activity, so back from sign-in does not return to the
            // welcome pages.
            activity.finish();
        });
        // Kept so that the scroll callbacks can move this page's view.
        mView = view;
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onWelcomeScreenPageScrolled(int pageIndex, float offset, int offsetPixels) {
        // Hands this page's view and the pixel offset to the welcome library's parallax helper.
        // mView is only set after onCreateView has run.
        WelcomeUtils.applyParallaxEffect(mView, true, offsetPixels, 0.3f, 0.2f);
    }

    @Override
    public void onWelcomeScreenPageScrollStateChanged(int state, int oldState) {
    }

    @Override
    public void onWelcomeScreenPageSelected(int pageIndex, int prevIndex) {
    }


}
