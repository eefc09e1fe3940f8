/*
 * Profile screen that shows a header with the user's name, email, phone and photo from the locally
 * stored user row. Its buttons open the join-company, change-password, set-location, settings,
 * onboarding guide and re-enrollment screens. An options menu offers edit, logout and settings.
 * The header is observed live, so edits saved elsewhere refresh it without recreating the
 * fragment.
 */
package com.belsavo.iclocker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ChangePassword;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.JoinCompanyActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.ProfileEditorActivity;
import com.belsavo.iclocker.activity.SetLocationActivity;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.notifications.SettingsActivity;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

public class ProfileFragment extends Fragment{

    /**
     * Captured in onCreate and used for the default avatar, logout and the toolbar title.
     */
    Activity activity;

    public static final String TAG = ProfileFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);

        activity = getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button joinInstitution = (Button)view.findViewById(R.id.join_InstituitionBtn);

        Button changePassword = (Button)view.findViewById(R.id.changePassWord);

        Button setLocation = (Button)view.findViewById(R.id.setLocation);

        Button openSettings = view.findViewById(R.id.btn_open_settings);

        Button openGuideBtn = view.findViewById(R.id.btn_open_guide);

        Button reEnrollButton = view.findViewById(R.id.btn_reenroll);

        setupHeader(view);

        joinInstitution.setOnClickListener(v -> handleJoinInstitution(v));
        changePassword.setOnClickListener(v -> changePassword(v));
        setLocation.setOnClickListener(v -> handleSetLocation(v));
        openSettings.setOnClickListener(v -> openSettings(v));
        openGuideBtn.setOnClickListener(v -> openGuide(v));
        reEnrollButton.setOnClickListener(this::openReEnrollment);

        AnswersLog.logPageView(TAG, "Main User Profile View");
    }

    /**
     * Clears the done-onboarding flag, then restarts MainActivity as the root of a fresh task. The
     * task flags clear every existing activity, and the extra DONE_ONBOARDING_1 is set to true.
     */
    private void openGuide(View v) {
        //onBoarding
        AccountUtils.setDoneOnBoarding(getContext(), false);

        Intent i = new Intent(getContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("DONE_ONBOARDING_1", true);
        startActivity(i);
    }


    private void handleJoinInstitution(View view) {
        startActivity(new Intent(getContext(), JoinCompanyActivity.class));

    }

    private void changePassword(View view) {
        startActivity(new Intent(getContext(), ChangePassword.class));

    }

    private void handleSetLocation(View view) {
        startActivity(new Intent(getContext(), SetLocationActivity.class));
    }

    private void openSettings(View view) {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    /**
     * Fills the header views from the stored user with the current user id. A null result leaves
     * the views unchanged.
     */
    private void setupHeader(View view) {

        TextView name = view.findViewById(R.id.name);
        TextView email = view.findViewById(R.id.email);
        TextView phone = view.findViewById(R.id.phone_number);
        ImageView profileImage = view.findViewById(R.id.profile_image);

        UserViewModel userViewModel = new UserViewModel(MainApplication.getInstance());
        // Observed with the fragment's view as lifecycle owner, so the header refreshes whenever the
        // stored user row changes while the view is active.
        userViewModel.fetchSingleUserLive(AccountUtils.getUserId(getContext()))
                .observe(getViewLifecycleOwner(), result -> {

                    if (result != null) {

                        name.setText(result.getFirstName() + " " + result.getLastName());
                        email.setText(result.getEmail());

                        String phoneNumberValue = result.getPhone();
                        String phoneCode = result.getPhoneCode();
                        // The phone is shown only when a number exists. A code with "+" is used as
                        // is, a code without it gets "+" prepended, and an empty code defaults to
                        // "+234". For example, code "234" and number "8012345678" give
                        // "+2348012345678".
                        if (!TextUtils.isEmpty(phoneNumberValue)) {
                            if (!TextUtils.isEmpty(phoneCode)) {
                                if (phoneCode.contains("+")) {
                                    phone.setText(String.format("%s%s", phoneCode, phoneNumberValue));
                                } else {
                                    phone.setText(String.format("+%s%s", phoneCode, phoneNumberValue));
                                }
                            } else {
                                phone.setText(String.format("%s%s", "+234", phoneNumberValue));
                            }
                        }

                        byte[] imageBytes = result.getVerifiableImage();
                        // Stored image bytes are decoded with Utilities.getImageBitmap; otherwise
                        // the generic account icon is shown.
                        if (imageBytes != null) {
                            profileImage.setImageBitmap(Utilities.getImageBitmap(imageBytes));
                        } else {
                            Drawable accountIcon = ContextCompat.getDrawable(activity, R.drawable.ic_account_circle_black_48dp);
                            profileImage.setImageDrawable(accountIcon);
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only MainActivity has a toolbar title to set.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setToolbarTitle(R.string.profile);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, including unmatched ones, returns true, so none is passed on for further
        // handling.
        int itemId = item.getItemId();

        switch (itemId) {
            case R.id.action_edit:
                goToEdit();
                break;

            case R.id.action_logout:
                // Logging out is delegated entirely to AccountUtils.logOut with the host activity.
                AccountUtils.logOut(activity);
                break;

            case R.id.action_settings:
                gotoSettings();
                break;
        }

        return true;
    }

    private void gotoSettings() {
        startActivity(new Intent(getContext(), SettingsActivity.class));
    }

    private void goToEdit() {
        startActivity(new Intent(getContext(), ProfileEditorActivity.class));

    }

    /**
     * Public and bound as a method reference in onViewCreated. It opens enrollment with the
     * re_enroll extra set to true.
     */
    public void openReEnrollment(View v) {
        Intent intent = new Intent(getActivity(), EnrollUserActivity.class);
        intent.putExtra("re_enroll", true);
        startActivity(intent);
    }
}
