package bioserver;

import com.belsavo.iclocker.database.BioCloudDatabase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * For tests: the server replacement on a free port with the app pointed at it; afterwards it is
 * stopped and the app's database closed, so the next test starts on a fresh server and database.
 */
public final class BioCloudServerRule extends ExternalResource {

    private BioCloudServer server;

    @Override
    protected void before() {
        server = BioCloudServer.start(0);
        System.setProperty("iclocker.server.url", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("iclocker.server.url");
        server.stop();
        BioCloudDatabase database = BioCloudDatabase.getDatabase(RuntimeEnvironment.getApplication());
        database.close();
        database.destroyInstance();
    }

    public BioCloudServer server() {
        return server;
    }
}
