/*
 * Shows a full-screen dialog listing the invitation requests for the signed-in user's email.
 * onViewCreated wires the views and the toolbar, then getInvitationRequest calls the remote
 * getInvites service asynchronously. Its callback either fills the RecyclerView through
 * renderInvitationList or puts a message in the no-request text through showError.
 * Swipe-to-refresh reruns the same request. The host activity reference is kept between onAttach
 * and onDetach, and callbacks that find it cleared skip all view updates.
 */
package com.belsavo.iclocker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.adapter.InviteRequestAdapter;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteRequestListDialogFragment extends DialogFragment {

    private RecyclerView recyclerView;
    /**
     * Non-null only between onAttach and onDetach; the network callbacks and showError check it to
     * tell whether the fragment is still attached.
     */
    private AppCompatActivity appActivity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noRequestText;
    Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.appActivity = (AppCompatActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.appActivity = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_invites_request_view, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.invites_request_list);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        loadingIndicator = view.findViewById(R.id.avi);
        noRequestText = view.findViewById(R.id.tv_no_request);
        toolbar = view.findViewById(R.id.bctoolbar);
        // The dialog's toolbar becomes the host activity's support action bar, and its up button
        // is routed through onOptionsItemSelected to dismiss the dialog.
        appActivity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        ActionBar actionBar = appActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(appActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A pull reruns the full request, spinner included.
        swipeRefreshLayout.setOnRefreshListener(() -> getInvitationRequest());
        loadingIndicator.hide();
        // Starts with the message hidden; an empty string with false just clears and hides the
        // text.
        showError("", false);
        getInvitationRequest();
    }

    private void getInvitationRequest() {
        String email = AccountUtils.getUserEmail(appActivity);
        Call<InviteResponse> getInvitations = new HttpClientBuilder(true).createService(BioCloudClient.class).getInvites(email);
        // Each request shows the spinner and hides both the list and the message until the
        // callback decides which one to show.
        loadingIndicator.smoothToShow();
        recyclerView.setVisibility(View.GONE);
        showError("", false);
        getInvitations.enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse(@NonNull Call<InviteResponse> call, @NonNull Response<InviteResponse> response) {
                // Skips every view update if the fragment was detached while the call was in
                // flight.
                if (appActivity == null) {
                    return;
                }
                loadingIndicator.smoothToHide();
                swipeRefreshLayout.setRefreshing(false);
                InviteResponse genericResponse = response.body();
                // A code other than 0 is an error whose description is shown, and code 0 goes to
                // the list renderer. With a null body neither branch runs, so the spinner stops
                // while the list and the message both stay hidden.
                if (genericResponse != null && genericResponse.getCode() != 0) {
                    showError(response.body().getDescription(), true);
                } else if (genericResponse != null && genericResponse.getCode() == 0) {
                    renderInvitationList(response.body());
                }

            }

            @Override
            public void onFailure(@NonNull Call<InviteResponse> call, @NonNull Throwable t) {
                if (appActivity == null) {
                    return;
                }
                loadingIndicator.smoothToHide();
                swipeRefreshLayout.setRefreshing(false);
                // Any transport failure shows one generic network-error message.
                showError(getString(R.string.error_in_network_communication), true);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }


    @Override
    public void onResume() {
        //get display metrics
        Window window = getDialog().getWindow();
        Point size = new Point();

        // Store dimensions of the screen in `size`
        Display display = null;
        // Sizes the window to the full display before super.onResume; for example, a 1080 by 1920
        // display gives a 1080 by 1920 dialog, since the factor is 1.0.
        if (window != null) {
            display = window.getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // Make the dialog fill the whole screen
            window.setLayout((int) (size.x * 1.0), (int) (size.y * 1.0));
            window.setGravity(Gravity.CENTER);
        }

        super.onResume();
    }

    private void renderInvitationList(InviteResponse responseMessage) {

        // A null or empty data list shows the no-invite message instead of an adapter; a non-empty
        // one gets a new adapter on each load.
        if (responseMessage.getData() != null && responseMessage.getData().size() > 0) {
            InviteRequestAdapter inviteRequestAdapter = new InviteRequestAdapter(getActivity(), responseMessage.getData());
            recyclerView.setAdapter(inviteRequestAdapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            showError(getString(R.string.text_no_invite_request), true);
        }
    }

    private void showError(String message, boolean show) {
        if (appActivity == null) {
            return;
        }
        noRequestText.setText(message);
        // The show flag decides visibility; the text is set either way, so even a hidden message
        // is replaced.
        noRequestText.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the up button is handled here; other items go to the default handling.
        if (itemId == android.R.id.home) {
            dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
