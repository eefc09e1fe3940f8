/*
 * Before each test, starts a SidServer, points the app's partner and lambda URLs at it through
 * system properties, and swaps in an HTTPS socket factory from the server's client SSL context;
 * after the test it restores the saved factory, clears the properties and stops the server.
 */
package sidserver;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.rules.ExternalResource;

/** For tests: the identity-service stand-in on a free port, the app pointed at it and trusting it; stopped afterwards. */
public final class IdentityServiceRule extends ExternalResource {

    private SidServer service;
    private SSLSocketFactory defaultSockets;

    @Override
    protected void before() {
        // Port 0 lets the server pick a free port. The URLs are read back from it.
        service = SidServer.start(0);
        System.setProperty("iclocker.sid.partner.url", service.partnerUrl());
        System.setProperty("iclocker.sid.lambda.url", service.lambdaUrl());
        // The previous default is saved so that after() can restore it.
        defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(service.clientSslContext().getSocketFactory());
    }

    @Override
    protected void after() {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets);
        System.clearProperty("iclocker.sid.partner.url");
        System.clearProperty("iclocker.sid.lambda.url");
        service.stop();
    }

    public SidServer service() {
        return service;
    }
}
