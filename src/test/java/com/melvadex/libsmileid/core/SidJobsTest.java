/*
 * Runs SIDNetworkRequest submissions against the SidServer from IdentityServiceRule and checks the
 * error each one ends in. The three listeners all add to one list, and submitAndWait returns
 * whichever result comes first. setUp initializes the request and then registers its listeners,
 * and tearDown cancels it and then unregisters them.
 */
package com.melvadex.libsmileid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.melvadex.libsmileid.exception.SIDException;
import com.melvadex.libsmileid.utils.AppData;
import com.melvadex.libsmileid.utils.SIDError;

import java.net.ServerSocket;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belsavo.iclocker.utils.SIDRequestUtils;

import sidserver.IdentityServiceRule;
import sidserver.SidServer;

/** Jobs through SIDNetworkRequest that the identity service refuses or cannot be reached for. */
@RunWith(RobolectricTestRunner.class)
public class SidJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final IdentityServiceRule identityServiceRule = new IdentityServiceRule();
    private SidServer server;
    private SIDNetworkRequest request;
    /**
     * Enrolled, authenticated and error results all land here, so the first entry is whichever
     * listener fired first.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void startServer() {
        server = identityServiceRule.service();
        request = new SIDNetworkRequest(context);
        request.setOnEnrolledListener(results::add);
        request.setOnAuthenticatedListener(results::add);
        request.setOnErrorListener(results::add);
        // initialize runs before registerListeners, and tearDown undoes the two in reverse order.
        request.initialize();
        request.registerListeners();
    }

    @After
    public void stopServer() {
        request.cancel();
        request.unregisterListeners();
    }

    private Object submitAndWait(SIDConfig config) throws InterruptedException {
        results.clear();
        request.submit(config);
        // Runs the main looper and sleeps 10 ms for up to 1500 rounds, about 15 s, until any
        // listener has answered.
        for (int i = 0; i < 1500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(results.isEmpty());
        return results.get(0);
    }

    @Test
    public void refusedUploadReachesTheErrorListener() throws Exception {
        server.refuseUploads(true);
        SelfieFrames.capture(context, "enroll-2");
        SIDException error = (SIDException) submitAndWait(
                SIDRequestUtils.getEnrollConfig(context, "enroll-2", "user-7", System.currentTimeMillis()));
        assertEquals(17, error.getErrorCode());
        // The refused upload must not leave the stored user enrolled on the server.
        assertFalse(server.isEnrolled(AppData.getInstance(context).getUserId("")));
    }

    @Test
    public void unreachableAuthServiceReachesTheErrorListener() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket leaves that port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Overrides the partner URL the rule set, and the rule's after() clears it again.
        System.setProperty("iclocker.sid.partner.url", "https://localhost:" + closedPort + "/partner/");
        SelfieFrames.capture(context, "auth-3");
        SIDException error = (SIDException) submitAndWait(
                SIDRequestUtils.getAuthSidConfig(context, "auth-3", "user-7", System.currentTimeMillis()));
        assertEquals(SIDError.AUTH_SMILE_REQUEST_FAILED, error.getErrorCode());
    }
}
