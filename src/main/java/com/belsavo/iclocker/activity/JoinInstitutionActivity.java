/*
 * Shows a screen where a signed-in user enters an institution code to ask to join. On open it
 * hides the form behind a loading indicator while it asks the server for the user's pending
 * invites, then restores the form and picks the greeting and whether the see-requests button
 * shows. It also watches the user's stored organizations and closes itself as soon as any exist.
 * Submitting sends the trimmed code with the user's email while a blocking progress dialog is up,
 * and each reply ends in a dialog whose dismissal clears the field and finishes the activity.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.dialog.InviteRequestListDialogFragment;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.fragment.JoinInstitutionDialogFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinInstitutionActivity extends BaseActivity {

    private static final String TAG = "JoinInstitutionActivity";
    EditText etInstitutionCode;

    /**
     * Anonymous Retrofit callbacks use this as the activity context, since `this` inside them
     * refers to the callback object.
     */
    private final JoinInstitutionActivity selfActivity = this;
    /**
     * Only the most recent dialog is tracked; showProgressDialog dismisses any earlier one before
     * replacing it.
     */
    private ProgressDialog progressDialog;
    LinearLayout parentView;
    AVLoadingIndicatorView avi;
    TextView tvWelcomeGreeting;
    private Button seeRequestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newuser_activity_join_institution);
        // Set a Toolbar to replace the ActionBar
        Toolbar toolbar = findViewById(R.id.bctoolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        AnswersLog.logPageView(TAG, "View for users to request to join a company");
        etInstitutionCode = findViewById(R.id.et_institution_code);
        seeRequestButton = findViewById(R.id.btn_see_request);
        tvWelcomeGreeting = findViewById(R.id.welcome_greeting);
        parentView = findViewById(R.id.parent_view);
        avi = findViewById(R.id.avi);

        // Opens the list of the user's invite requests; the button is shown only after renderPage
        // finds a pending invite or a request returns code 0.
        seeRequestButton.setOnClickListener(v -> {
            //use dialog fragment
            InviteRequestListDialogFragment newFragment = new InviteRequestListDialogFragment();
            FragmentManager ft = getSupportFragmentManager();
            newFragment.setCancelable(true);
            newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);
            newFragment.show(ft, "alert");

        });

        OrganizationViewModel organizationViewModel = new OrganizationViewModel(getApplication());
        // The observer fires on every emission while the activity is started; a non-empty list
        // means the user already belongs to an organization, so this screen is no longer needed. A
        // null or empty list leaves it open.
        organizationViewModel.fetchAllOrganizations(AccountUtils.getUserId(this)).observe(this, organizationEntities -> {

            if (organizationEntities != null && !organizationEntities.isEmpty()){
                finish();
            }

        });

        // Runs after every view is bound, because both callbacks reach renderPage, which writes to
        // the greeting, the button, the parent view and the indicator.
        getInvitationRequest();
    }

    @Override
    public boolean onNavigateUp() {
        //finish activity when back to calling activity
        finish();
        return true;
    }

    public void requestJoinInstitution(View sender){
        BioCloudClient service = new HttpClientBuilder(true).createService(BioCloudClient.class);
        // The code is not checked here, so an empty string is still sent and the server's reply
        // decides the outcome.
        String code = etInstitutionCode.getText().toString().trim();
        String userEmail = AccountUtils.getUserEmail(this);

        // Every outcome hides this dialog: onResponse stops it first, onFailure stops it after
        // showing its alert.
        showProgressDialog(getString(R.string.progress_invite_message));
        service.requestInviteToOrg(code,userEmail).enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse (@NonNull Call<InviteResponse> call,
                                    @NonNull Response<InviteResponse> response){

                stopProgressDialog();
                // Retrofit leaves the body null for non-2xx replies or an empty payload, and both
                // land in the generic error alert.
                if (response.body() != null) {
                    //parse the response code
                    switch (response.body().getCode()){

                        case -1:
                        case -2:
                        case -3:

                            showJoinInstitutionDialogFragment(response.body().getDescription());
                            response.message();
                            break;

                        case 0:
                            showJoinInstitutionDialogFragment(response.body().getDescription());
                            seeRequestButton.setVisibility(View.VISIBLE);
                            break;

                        default:
                            showJoinInstitutionDialogFragment(response.body().getDescription());
                    }

                } else {
                    Utilities.showAlertDialog(selfActivity, getString(R.string.error),
                            getString(R.string.unknown_error));
                }

            }

            @Override
            public void onFailure(@NonNull Call<InviteResponse> call, @NonNull Throwable t) {

                // Network or parsing failures are logged to Crashlytics and shown to the user only
                // as the generic unknown-error text.
                String error = getString(R.string.unknown_error);
                Crashlytics.logException(t);
                String errorTitle = getString(R.string.error);
                Utilities.showAlertDialog(selfActivity, errorTitle, error);
                stopProgressDialog();
            }
        });
    }

    /**
     * The fragment is not cancelable, so it closes only through its own dismiss action, which
     * triggers the callback that clears the code and finishes this activity. It shares the "alert"
     * tag with the invite-request list fragment.
     */
    public void showJoinInstitutionDialogFragment(String message) {

        JoinInstitutionDialogFragment newFragment = JoinInstitutionDialogFragment.newInstance(message);
        FragmentManager ft = getSupportFragmentManager();
        newFragment.setCancelable(false);
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Dismiss);

        newFragment.setOnDismiss(() -> {
            etInstitutionCode.setText("");
            finish();
        });
        newFragment.show(ft, "alert");
    }

    /**
     * Both callbacks end in renderPage, which calls stopPendingRequestProgress, so the indicator
     * shown here is always hidden again and the form restored, whatever the outcome.
     */
    private void getInvitationRequest(){

        showPendingRequestProgress();
        String userEmail = AccountUtils.getUserEmail(this);
        BioCloudClient service = new HttpClientBuilder(true).createService(BioCloudClient.class);
        Call<InviteResponse> call = service.getInvites(userEmail);
        call.enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse(Call<InviteResponse> call, Response<InviteResponse> response) {

                if (response.body() != null) {

                    // Welcome-back appears only when the code is 0 and the data list is non-empty;
                    // for example code -1, code 0 with an empty list, a null body or a failure all
                    // render the plain welcome.
                    if (response.body().getCode() != 0){
                        renderPage(false);
                    } else {

                        if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                            renderPage(true);
                        } else {
                            renderPage(false);
                        }
                    }
                } else {
                    renderPage(false);
                }
            }

            @Override
            public void onFailure(Call<InviteResponse> call, Throwable t) {
                renderPage(false);
            }
        });
    }

    /**
     * Hiding parentView keeps the code field and buttons out of reach until the invite lookup
     * finishes.
     */
    private void showPendingRequestProgress() {

        avi.smoothToShow();
        parentView.setVisibility(View.GONE);
    }

    private void stopPendingRequestProgress() {

        avi.smoothToHide();
        parentView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the greeting and the see-requests button together, then reveals the page, so the page
     * never shows with a stale greeting.
     */
    private void renderPage(boolean hasPendingInvite) {


        if (hasPendingInvite) {
            tvWelcomeGreeting.setText(R.string.text_welcome_back_to);
            seeRequestButton.setVisibility(View.VISIBLE);

        } else {
            tvWelcomeGreeting.setText(R.string.welcome_to);
            seeRequestButton.setVisibility(View.GONE);
        }

        stopPendingRequestProgress();
    }

    /**
     * Dismissing first means a second request never leaves an earlier dialog on screen without a
     * reference to close it.
     */
    public void showProgressDialog(String message) {

        stopProgressDialog();
        progressDialog = new ProgressDialog(selfActivity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    public void stopProgressDialog() {

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window is no longer attached to this activity.
            }
        }
    }

    /**
     * Does not call super; instead it opens MainActivity with NEW_TASK and CLEAR_TASK, which
     * clears the current task, this activity included, and flags the extra so MainActivity can
     * tell where it came from.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("FROM_JOIN_INSTITUTION", true);
        startActivity(intent);
    }
}
