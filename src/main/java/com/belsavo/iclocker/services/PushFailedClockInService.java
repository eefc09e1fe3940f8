package com.belsavo.iclocker.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

/**
 * Records a clock-in whose face did not match: posts the request given as "CLOCK_IN_REQ" to the
 * server, then stops. Nothing waits for the result.
 */
public class PushFailedClockInService extends IntentService {

    public PushFailedClockInService() {
        super("PushFailedClockInService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || !intent.hasExtra("CLOCK_IN_REQ")) {
            return;
        }
        ClockInRequest request = (ClockInRequest) intent.getSerializableExtra("CLOCK_IN_REQ");
        try {
            new HttpClientBuilder(true).createService(BioCloudClient.class).clockIn(request).execute();
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
    }
}
