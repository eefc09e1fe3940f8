/*
 * Shows a dialog-styled form for requesting to join an institution by code, optionally prefilled
 * from the data URI of the launching intent. Submitting sends the trimmed code and the user's
 * email behind a blocking progress dialog. A code-0 reply clears the field and shows a
 * non-cancelable confirmation fragment whose dismissal finishes the activity; any other reply or
 * failure shows an alert and leaves the form open for another try.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.fragment.InviteRequestDialogFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinInstitutionActivityDialog extends BaseActivity {

    private static final String TAG = "JoinInstitutionActivityDialog";

    EditText etInstitutionCode;
    /**
     * Kept so the Retrofit callbacks can pass the activity as a context to the alert and progress
     * dialogs.
     */
    private final JoinInstitutionActivityDialog selfActivity = this;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requesting to turn the title OFF
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_join_institution_dialog);
        // Touches outside the window do nothing, so the form closes only through the close icon,
        // up navigation or the success dialog.
        setFinishOnTouchOutside(false);
        // Set a Toolbar to replace the ActionBar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.bctoolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etInstitutionCode = findViewById(R.id.et_institution_code);


        // The close icon replaces the default up arrow, and its click finishes directly.
        toolbar.setNavigationIcon(R.drawable.ic_close_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        final Intent intent = getIntent();

        // Only intents that carry an action are examined; a plain launch leaves the field empty.
        if (intent.getAction() != null) {

                intent.getAction();

                // Might be Custom URL scheme link.
                final Uri data = intent.getData();
                if (data != null) {

                    // The text after the first '=' is taken as the code, so a link ending in
                    // "?code=ABC123" gives "ABC123"; with no '=' there is only one part and the
                    // code is empty.
                    String[] parts = data.toString().split("=");
                    String code = parts.length > 1 ? parts[1] : "";

                    // An empty code leaves the field blank and only sets the hint.
                    if (TextUtils.isEmpty(code)) {
                        etInstitutionCode.setHint(R.string.institution_code_hint);
                    } else {
                        etInstitutionCode.setText(code);
                    }
                }

        }
    }

    @Override
    public boolean onNavigateUp() {
        //finish activity when back to calling activity
        finish();
        return true;
    }

    public void requestJoinInstitution(View sender) {
        String code = etInstitutionCode.getText().toString().trim();
        String userEmail = AccountUtils.getUserEmail(this);

        showProgressDialog(getString(R.string.progress_invite_message));

        HttpClientBuilder httpClientBuilder = new HttpClientBuilder(true);
        BioCloudClient service = httpClientBuilder.createService(BioCloudClient.class);
        service.requestInviteToOrg(code, userEmail).enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse(@NonNull Call<InviteResponse> call,
                                   @NonNull Response<InviteResponse> response) {

                stopProgressDialog();
                if (response.body() != null) {
                    //parse the response code
                    String errorTitle = getString(R.string.invitation);
                    // Only code 0 leads to parseResponse; -1, -2, -3 and any other code show the
                    // server's description under the invitation title while the form stays open to
                    // edit the code.
                    switch (response.body().getCode()) {

                        case -1:
                        case -2:
                        case -3:

                            Utilities.showAlertDialog(selfActivity, errorTitle, response.body().getDescription());
                            response.message();
                            break;

                        case 0:
                            parseResponse(response.body());
                            break;

                        default:
                            Utilities.showAlertDialog(selfActivity, errorTitle,
                                    response.body().getDescription());
                    }

                } else {
                    // A null body, from a non-2xx reply or an empty payload, gets the generic
                    // error alert.
                    Utilities.showAlertDialog(selfActivity, getString(R.string.error),
                            getString(R.string.unknown_error));
                }

            }

            @Override
            public void onFailure(@NonNull Call<InviteResponse> call, @NonNull Throwable t) {

                String error = getString(R.string.unknown_error);
                // Failures are logged to Crashlytics, and the user sees only the generic
                // unknown-error message.
                Crashlytics.logException(t);
                String errorTitle = getString(R.string.error);
                Utilities.showAlertDialog(selfActivity, errorTitle, error);
                stopProgressDialog();
            }
        });
    }

    /**
     * Passes the server's description to the fragment under the "MESSAGE" key. The fragment is not
     * cancelable, so this activity finishes only when its dismiss callback runs, which also
     * dismisses the fragment itself.
     */
    private void parseResponse(InviteResponse response) {

        etInstitutionCode.setText("");

        InviteRequestDialogFragment dialogFragment = new InviteRequestDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", response.getDescription());

        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(false);
        dialogFragment.setOnDismiss(() -> {

            dialogFragment.dismiss();
            finish();
        });
        dialogFragment.show(getSupportFragmentManager(), getString(R.string.invitation_successful));
    }

    public void showProgressDialog(String message) {

        // Dismissing the previous dialog first keeps repeated submits from stacking dialogs.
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
}
