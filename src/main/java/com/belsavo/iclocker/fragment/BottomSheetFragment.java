/*
 * Shows a bottom sheet that tells the user which setup steps remain and offers buttons to start
 * them. When its view is built, it wires the enroll and join buttons and then runs two lookups.
 * Each button closes the sheet and opens its screen. The user lookup reveals the enroll button and
 * adds a notice to the intro when the stored user is not enrolled. The location lookups reveal the
 * join button and add a notice when the user has no default location and no locations. Both
 * lookups write their answers into static flags, which the enrollment check reads to decide
 * whether to close the sheet.
 */
package com.belsavo.iclocker.fragment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.JoinInstitutionActivity;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.utils.AccountUtils;

import java.util.List;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = BottomSheetFragment.class.getSimpleName();
    Button enrollButton;
    TextView tvDialogIntro;
    Button joinInstitutionButton;
    /**
     * Both flags are static, so their values outlive a fragment instance and are shared by every
     * instance in the process. They start false.
     */
    static boolean hasJoinedInstitution;
    static boolean isEnrolled;

    private OnFragmentInteractionListener interactionListener;
    Activity activity;

    public BottomSheetFragment() {
        // Required empty public constructor
    }

    public static BottomSheetFragment newInstance(String param1, String param2) {
        BottomSheetFragment fragment = new BottomSheetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
        activity = getActivity();
        enrollButton = view.findViewById(R.id.btn_enroll);
        tvDialogIntro = view.findViewById(R.id.tv_dialog_intro);
        joinInstitutionButton = view.findViewById(R.id.btn_join_institution);

        // Each button dismisses the sheet first and then starts its activity, using the activity
        // captured above as the Intent context.
        enrollButton.setOnClickListener(view1 -> {
            dismiss();
            startActivity(new Intent(activity, EnrollUserActivity.class));
        });
        joinInstitutionButton.setOnClickListener(view1 -> {
            dismiss();
            startActivity(new Intent(activity, JoinInstitutionActivity.class));
        });

        // Both checks append to tvDialogIntro, so when both notices apply, their order is the
        // order in which the two callbacks run.
        checkIfUserIsEnrolled();
        checkIfUserBelongsToOrg();

        return view;
    }

    /**
     * Looks up the user whose id AccountUtils returns. A null user changes nothing. An unenrolled
     * user gets the enroll button and the need_to_enroll text appended to the intro. The flag
     * records the answer in either case.
     */
    private void checkIfUserIsEnrolled() {
        String userId = AccountUtils.getUserId(activity);

        UserViewModel userViewModel = new UserViewModel(activity.getApplication());
        userViewModel.fetchSingleUser(userId, user -> {
            if (user != null)
                if (!user.isEnrolled()) {
                    enrollButton.setVisibility(View.VISIBLE);
                    String text = tvDialogIntro.getText().toString() + getString(R.string.need_to_enroll);
                    tvDialogIntro.setText(text);
                    isEnrolled = false;
                } else
                    isEnrolled = true;

        });
        Log.e(TAG, "checkIfUserIsEnrolled: isEnrolled-> " + isEnrolled);
        Log.e(TAG, "checkIfUserIsEnrolled: hasJoinedInstitution-> " + hasJoinedInstitution);


        // Reads the static flags as they stand when this line runs, which can include values left
        // by earlier callbacks or an earlier instance. The sheet closes only when both are true.
        if (isEnrolled && hasJoinedInstitution) {
            getDialog().dismiss();
        }
    }

    /**
     * Prefers the user's default location: when one with a location id exists, any answer from the
     * single-location fetch marks the user as joined. Otherwise it observes all of the user's
     * locations with the host activity as lifecycle owner. That cast requires the host to
     * implement LifecycleOwner, and the observer fires again on later changes while the activity
     * is active.
     */
    private void checkIfUserBelongsToOrg() {
        Log.e(TAG, "checkIfUserBelongsToOrg: 0");
        OrganizationLocationViewModel viewModel = new OrganizationLocationViewModel(activity.getApplication());
        UserDefaultLocationViewModel defaultLocationViewModel = new UserDefaultLocationViewModel(activity.getApplication());
        String userId = AccountUtils.getUserId(activity);

        defaultLocationViewModel.fetchSingleUserDefaultLocation(userId, defaultLocation -> {
            if (defaultLocation != null && defaultLocation.getLocationId() != null) {
                Log.e(TAG, "checkIfUserBelongsToOrg: 2");
                viewModel.fetchSingleLocation(defaultLocation.getLocationId(), userId, location -> {
                    hasJoinedInstitution = true;
                });
            } else {
                Log.e(TAG, "checkIfUserBelongsToOrg: 4");
                LiveData<List<OrganizationLocation>> allLocations = viewModel.fetchAllLocations(userId);
                allLocations.observe((LifecycleOwner) activity, locations -> {
                    // A null list leaves the view and the flag untouched. An empty list shows the
                    // join button and appends need_to_join; for example, zero locations gives
                    // false, and three gives true.
                    if (locations != null) {
                        if (locations.size() == 0) {
                            joinInstitutionButton.setVisibility(View.VISIBLE);
                            String text = tvDialogIntro.getText().toString() + getString(R.string.need_to_join);
                            tvDialogIntro.setText(text);
                            hasJoinedInstitution = false;
                        } else
                            hasJoinedInstitution = true;
                    }
                });
            }
        });
    }


    /**
     * Writes nothing into outState and does not call the superclass method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Forwards the uri only while a host listener is set, that is, between onAttach and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; attaching to any other host throws here.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed does nothing once the fragment has left its host.
        interactionListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
