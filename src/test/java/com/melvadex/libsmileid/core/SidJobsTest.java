package com.melvadex.libsmileid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belsavo.iclocker.utils.SIDRequestUtils;

import sidserver.SidServer;

/** Enroll and authentication jobs through SIDNetworkRequest against the identity-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SidJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private SidServer server;
    private SSLSocketFactory defaultSockets;
    private SIDNetworkRequest request;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() {
        server = SidServer.start(0);
        System.setProperty("iclocker.sid.partner.url", server.partnerUrl());
        System.setProperty("iclocker.sid.lambda.url", server.lambdaUrl());
        defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        request = new SIDNetworkRequest(context);
        request.setOnEnrolledListener(results::add);
        request.setOnAuthenticatedListener(results::add);
        request.set0nErrorListener(results::add);
        request.initialize();
        request.registerListeners();
    }

    @After
    public void stopServer() {
        request.cancel();
        request.unregisterListeners();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets);
        System.clearProperty("iclocker.sid.partner.url");
        System.clearProperty("iclocker.sid.lambda.url");
        server.stop();
    }

    /** Stores eight face frames and a preview for the tag, as SmartSelfieManager does. */
    private void capture(String tag) throws Exception {
        AppData.getInstance(context).createReferenceId(tag);
        List<FrameData> frames = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            FrameData frame = new FrameData(i, new byte[64 * 64], 0.9, DateTimeUtils.getCurrentDateTime());
            frame.setRight(64);
            frame.setBottom(64);
            frames.add(frame);
        }
        SmileIDSingleton.getInstance().setFramesList(frames);
        SmileIDSingleton.getInstance().setPreviewFrame(new FrameData(8, new byte[16], 0.9, DateTimeUtils.getCurrentDateTime()));
        new SaveSelfieImagesService(context, new Intent()).start();
    }

    /** A job's configuration as the app builds it, pointed at the stand-in. */
    private SIDConfig config(String tag, SIDConfig.Mode mode) {
        return mode == SIDConfig.Mode.ENROLL
                ? SIDRequestUtils.getEnrollConfig(context, tag, "user-7", System.currentTimeMillis())
                : SIDRequestUtils.getAuthSidConfig(context, tag, "user-7", System.currentTimeMillis());
    }

    private Object submitAndWait(SIDConfig config) throws InterruptedException {
        results.clear();
        request.submit(config);
        for (int i = 0; i < 1500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(results.isEmpty());
        return results.get(0);
    }

    @Test
    public void enrollThenAuthenticationComplete() throws Exception {
        capture("enroll-1");
        SIDResponse enrolled = (SIDResponse) submitAndWait(config("enroll-1", SIDConfig.Mode.ENROLL));
        assertTrue(enrolled.isSuccess());
        String userId = enrolled.getPartnerParams().getUserId();
        assertTrue(server.isEnrolled(userId));

        capture("auth-1");
        SIDResponse authenticated = (SIDResponse) submitAndWait(config("auth-1", SIDConfig.Mode.AUTHENTICATION));
        assertTrue(authenticated.isSuccess());
        assertEquals(userId, authenticated.getPartnerParams().getUserId());
    }

    @Test
    public void refusedUploadReachesTheErrorListener() throws Exception {
        server.refuseUploads(true);
        capture("enroll-2");
        SIDException error = (SIDException) submitAndWait(config("enroll-2", SIDConfig.Mode.ENROLL));
        assertEquals(17, error.getErrorCode());
        assertFalse(server.isEnrolled(AppData.getInstance(context).getUserId("")));
    }
}
