/*
 * Lets a signed-in user ask to join an organization by typing its code. The join button calls
 * requestJoinInstitution, which reads the trimmed code and the stored account email, shows a
 * non-cancelable progress dialog and sends the invite request asynchronously through Retrofit. The
 * callback dismisses the progress dialog and then shows either the server's description in a
 * non-cancelable child dialog or a generic error alert. Closing that result dialog clears the code
 * field for the next attempt. The progressDialog field is the state that showProgressDialog and
 * stopProgressDialog share between the click and the callback.
 */
package com.belsavo.iclocker.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.JoinCompanyActivity;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.OnDismissDialogListener;
import com.belsavo.iclocker.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinInstitutionTabFragment extends Fragment {

    View view;
    Button joinBtn;
    EditText etCompanyCode;

    private static final String TAG = JoinCompanyActivity.class.getSimpleName();
    private final JoinInstitutionTabFragment self = this;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.join_company_tab_fragment,container,false);

        // joinBtn and etCompanyCode must be assigned here before any click, because
        // requestJoinInstitution and the result dialog's dismiss listener both read etCompanyCode.
        joinBtn = (Button) view.findViewById(R.id.btn_join_institution);
        etCompanyCode = (EditText) view.findViewById(R.id.et_company_code);

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestJoinInstitution(view);
            }
        });

        return view;
    }

    /**
     * The code is trimmed, so "  AB12 " is sent as "AB12", and an empty field is still sent as an
     * empty string. A new client is built for every request. The progress dialog is shown before
     * the call is enqueued, so it is already up when either callback dismisses it.
     */
    public void requestJoinInstitution(View view){

        BioCloudClient bioCloudClient = new HttpClientBuilder(true).createService(BioCloudClient.class);
        String code = etCompanyCode.getText().toString().trim();
        String email = AccountUtils.getUserEmail(getActivity());

        showProgressDialog(getString(R.string.progress_invite_message));
        Call<InviteResponse> inviteResponseCall = bioCloudClient.requestInviteToOrg(code,email);

        inviteResponseCall.enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse(Call<InviteResponse> call, Response<InviteResponse> response) {
                // Dismissed first so the non-cancelable progress dialog never stays up. Once the
                // host is gone nothing else is done. A null body shows the generic error.
                stopProgressDialog();
                if (getActivity() == null) return;
                if(response.body() != null) {
                    String title = getString(R.string.invitation);
                    // Every branch of this switch shows the server's description in the same
                    // dialog: code 0, codes -1 to -3 and any other value all look the same to the
                    // user.
                    switch (response.body().getCode()) {
                        case 0:
                            JoinInstitutionDialogFragment(response.body().getDescription());
                            break;
                        case -1:
                        case -2:
                        case -3:
                            JoinInstitutionDialogFragment(response.body().getDescription());
                            response.message();
                            break;
                        default:
                            JoinInstitutionDialogFragment(response.body().getDescription());
                            break;
                    }
                } else {
                    // Reached when Retrofit produced no parsed body, for example on a non-2xx HTTP
                    // status, so there is no server description to show.
                    Utilities.showAlertDialog(getContext(), getString(R.string.error), getString(R.string.unknown_error));
                }
            }

            @Override
            public void onFailure(Call<InviteResponse> call, Throwable t) {
                // Once the host is gone nothing is done, since getString needs it attached.
                // The exception goes to Crashlytics. The user only sees a generic error message.
                if (getActivity() == null) return;
                String message = getString(R.string.unknown_error);
                Crashlytics.logException(t);
                String error = getString(R.string.error);
                Utilities.showAlertDialog(getContext(), error, message);
                stopProgressDialog();
            }
        });
    }

    /**
     * The dialog goes through the child fragment manager, which ties it to this fragment's
     * lifecycle. Because it is not cancelable, back presses and outside taps do not close it, so
     * the user must close it through the dialog itself, which fires the dismiss listener below.
     */
    public void JoinInstitutionDialogFragment(String message){
        JoinInstitutionDialogFragment Dialog = JoinInstitutionDialogFragment.newInstance(message);
        FragmentManager fragmentManager = getChildFragmentManager();
        Dialog.setCancelable(false);
        Dialog.setStyle(DialogFragment.STYLE_NORMAL,R.style.Dialog_Dismiss);
        Dialog.setOnDismiss(new OnDismissDialogListener() {
            @Override
            public void onDismiss() {
                // Clears the code only once the user closes the result dialog, whatever the server
                // answered, so a new code can be typed without deleting the old one.
                etCompanyCode.setText("");
            }
        });

        Dialog.show(fragmentManager,"alert");
    }

    /**
     * stopProgressDialog runs first so that a second request does not leave an earlier dialog on
     * screen with no field still pointing to it. The new dialog cannot be cancelled by the user,
     * so it stays until stopProgressDialog is called.
     */
    public void showProgressDialog(String message){
        stopProgressDialog();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgressDialog(){
        // Does nothing before the first dialog is created. The field keeps the last dialog even
        // after it is dismissed, so a later call dismisses it again.
        if(progressDialog != null) progressDialog.dismiss();
    }
}
