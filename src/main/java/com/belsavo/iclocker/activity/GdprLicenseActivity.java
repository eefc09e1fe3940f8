/*
 * Shows the license terms in a WebView and records the user's answer in one of two modes chosen by
 * the from_sign_up extra. In sign-up mode, accept and reject store the choice locally through
 * AccountUtils and close the screen, and the toolbar close icon just finishes. Otherwise a single
 * Okay button, enabled only once MyWebViewClient reports the page loaded, posts a Gdpr record to
 * the server through acceptLicense. A success code moves on to MainActivity. Back in that mode
 * leads to the sign-in screen.
 */
package com.belsavo.iclocker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.events.AnswersLog;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.Gdpr;
import com.belsavo.iclocker.rest.response.GdprResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GdprLicenseActivity extends BaseActivity {
    Button btnAcceptLicense, btnRejectLicense;
    Toolbar toolbar;
    WebView mainWebView;
    /**
     * Read once in onCreate; it selects the button listeners and the back behaviour.
     */
    boolean fromSignUp;
    ProgressBar progressBar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_license);

        setSupportActionBar(toolbar);

        btnAcceptLicense = findViewById(R.id.btn_gdpr_accept);
        btnRejectLicense = findViewById(R.id.btn_gdpr_reject);
        toolbar = findViewById(R.id.bctoolbar);
        mainWebView = findViewById(R.id.wv_gdpr_main_text);
        progressBar = findViewById(R.id.pb_progressbar);

        AnswersLog.logPageView("GDPR View", "GDPR License Page");

        toolbar.setTitle(R.string.gdpr_title);
        setSupportActionBar(toolbar);

        //Initialize WebView
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.loadUrl("https://terms.example/as/terms.html");
        // MyWebViewClient sends every tapped link to an external viewer and enables the accept
        // button when loading ends.
        mainWebView.setWebViewClient(new MyWebViewClient());
        AnswersLog.logPageView("GDPR View", "GDPR License Page");
        // Defaults to false, so a missing extra selects the server-reporting mode.
        fromSignUp = getIntent().getBooleanExtra("from_sign_up",false);

        //If fromSignUp is true, attach the toolbar navigation listener and the accept/reject listeners that store the choice
        //If fromSignUp is false, change accept button text to okay, hide reject button and disable the accept button
        if (fromSignUp) {
            //Attach NavigationOnClick for the toolbar
            toolbar.setNavigationIcon(R.drawable.ic_close_black);
            toolbar.setNavigationOnClickListener(v -> {
                finish();
            });

            btnAcceptLicense.setOnClickListener(v -> {
                // In this mode the choice is only stored locally; no request is sent.
                AccountUtils.setLicenseAccepted(this, true);
                finish();
            });
            btnRejectLicense.setOnClickListener(v -> {
                AccountUtils.setLicenseAccepted(this, false);
                finish();
            });
        } else {
            btnAcceptLicense.setText(R.string.okay);
            btnRejectLicense.setVisibility(View.GONE);
            btnAcceptLicense.setOnClickListener(v->{
                sendStatusToServer();
            });
            btnRejectLicense.setOnClickListener(v->{
            });
            // Stays disabled until onPageFinished enables it, so the terms cannot be confirmed
            // before they have loaded.
            btnAcceptLicense.setEnabled(false);
        }
    }
    private void sendStatusToServer() {
        // Built from the stored user email and the fixed platform tag "DROID"; it is serialized to
        // JSON here only for the log line.
        Gdpr gdpr = new Gdpr(AccountUtils.getUserEmail(this), "DROID");
        Log.e("GDPR", "sendStatusToServer: " + new Gson().toJson(gdpr));
        showProgressDialog();
        // Captured because `this` inside the Callback refers to the callback, not the activity.
        GdprLicenseActivity activity = this;
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        client.acceptLicense(gdpr).enqueue(new Callback<GdprResponse>() {
            @Override
            public void onResponse(@NonNull Call<GdprResponse> call, @NonNull Response<GdprResponse> response) {
                GdprResponse gdprResponse = response.body();
                if (gdprResponse != null) {
                    stopProgressDialog();
                    // 0 shows the server message and proceeds; -1, -3 and -9 show the server's
                    // description and leave the user here to try again; any other code shows
                    // unknown_error.
                    switch (gdprResponse.getCode()) {
                        case 0:
                            Toast.makeText(activity,gdprResponse.getDescription(),Toast.LENGTH_LONG).show();
                            proceedToMain();
                            break;
                        case -1:
                        case -3:
                        case -9:
                            Toast.makeText(activity,gdprResponse.getDescription(),Toast.LENGTH_LONG).show();
                            break;
                        default:
                            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A null body gives the same generic message as an unknown code.
                    Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                    stopProgressDialog();
                }

            }

            @Override
            public void onFailure(@NonNull Call<GdprResponse> call, @NonNull Throwable t) {
                // Transport or conversion failure: generic message, exception logged, dialog
                // closed.
                Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_LONG).show();
                Crashlytics.logException(t);
                stopProgressDialog();
            }
        });
    }

    private void proceedToMain() {
        // Finishing means back from MainActivity does not return to the license screen.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    public void showProgressDialog() {
        stopProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.gdpr_loading));
        // Not cancelable, so the request cannot be sent twice while one is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void stopProgressDialog() {
        if (progressDialog != null) {
            try{
                // An IllegalArgumentException from dismiss is caught and logged instead of
                // crashing the activity.
                progressDialog.dismiss();
            }catch (IllegalArgumentException e){
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity by default; outside sign-up mode
        // SignInActivity is also started so the user lands on login.
        super.onBackPressed();
        //Send user to login page, when not coming from sign up
        if(!fromSignUp){
            finish();
            startActivity(new Intent(this,SignInActivity.class));
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after launching ACTION_VIEW keeps the WebView on the terms page; any
            // link the user taps opens in whatever app handles the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the spinner and unlocks the accept button; in sign-up mode the button was
            // never disabled, so only the spinner changes.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                btnAcceptLicense.setEnabled(true);
            }
        }
    }
}
