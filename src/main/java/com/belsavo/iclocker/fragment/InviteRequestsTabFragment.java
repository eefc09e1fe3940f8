/*
 * Lists the invite requests for the signed-in user's email, fetched from the server with Retrofit.
 * getInvitationRequest runs once after the view is created and again on each swipe-to-refresh.
 * While the call is in flight, it hides the list and shows a loader. The callback either renders
 * the returned list or shows a message in a text view that is otherwise hidden. showError is the
 * one place that text is shown or hidden.
 */
package com.belsavo.iclocker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class InviteRequestsTabFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AppCompatActivity activity;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView noRequestText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AppCompatActivity, since any other context fails this cast; it also
        // serves as the context for the email lookup and the layout manager.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invites_request_view, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.invites_request_list);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        noRequestText = view.findViewById(R.id.tv_no_request);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> getInvitationRequest());
        // Starts with the loader and the message hidden; the fetch below shows the loader again.
        loadingIndicator.hide();
        //hide
        showError("", false);

        getInvitationRequest();

    }

    private void getInvitationRequest() {
        String userEmail = AccountUtils.getUserEmail(activity);
        // A fresh client and call are built on every request, so a refresh never reuses a finished
        // Call.
        HttpClientBuilder clientBuilder = new HttpClientBuilder(true);
        BioCloudClient client = clientBuilder.createService(BioCloudClient.class);
        Call<InviteResponse> call = client.getInvites(userEmail);
        loadingIndicator.smoothToShow();
        // The list stays hidden until a successful, non-empty response makes it visible again.
        recyclerView.setVisibility(View.GONE);

        call.enqueue(new Callback<InviteResponse>() {
            @Override
            public void onResponse(Call<InviteResponse> call, Response<InviteResponse> response) {
                loadingIndicator.smoothToHide();
                swipeRefreshLayout.setRefreshing(false);
                // A null body only stops the loader and refresh spinner, leaving the list hidden
                // and no message shown. A non-zero code is treated as an error, and its
                // description becomes the message.
                if (response.body() != null){
                    if (response.body().getCode() != 0){
                        showError(response.body().getDescription(), true);
                    } else{
                        renderInvitationList(response.body());
                    }
                }

            }

            @Override
            public void onFailure(Call<InviteResponse> call, Throwable t) {
                loadingIndicator.smoothToHide();
                swipeRefreshLayout.setRefreshing(false);

                // getString needs an attached fragment, so the message is skipped once the
                // fragment has left its activity.
                if (getActivity() != null) {
                    showError(getString(R.string.error_in_network_communication), true);
                }

            }
        });
    }

    private void showError(String message, boolean visible) {
        noRequestText.setText(message);
        noRequestText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * A non-empty list gets a new adapter, is shown, and the message is hidden. Null or empty data
     * shows the no-invite text instead, as long as the fragment is still attached.
     */
    private void renderInvitationList(InviteResponse response) {
        if (response.getData() != null && response.getData().size() > 0){
            InviteRequestAdapter requestAdapter = new InviteRequestAdapter(getActivity(), response.getData());
            recyclerView.setAdapter(requestAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            showError("",false);
        }else if (getActivity() != null) {
            showError(getString(R.string.text_no_invite_request), true);
        }
    }
}
