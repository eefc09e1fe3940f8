package bioserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.InviteRequestItem;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.HistoryResponse;
import com.belsavo.iclocker.rest.response.InviteResponse;
import com.belsavo.iclocker.rest.response.SubscriptionStatusResponse;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Retrofit calls, as HttpClientBuilder makes them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private BioCloudServer server;
    private BioCloudClient client;

    @Before
    public void startServer() {
        server = BioCloudServer.start(0);
        server.seedOrganization("org-1", "Acme", "ACME01");
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200);
        System.setProperty("iclocker.server.url", server.baseUrl());
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
    }

    @After
    public void stopServer() {
        System.clearProperty("iclocker.server.url");
        server.stop();
    }

    private void signUp(String email, String password) throws Exception {
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Ada");
        request.setlName("Lovelace");
        request.setEmail(email);
        request.setPassword(password);
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        request.setGdprCompliance(true);
        request.setDeviceType("DROID");
        assertEquals(0, client.createUser(request).execute().body().getCode());
    }

    @Test
    public void createdUserLogsInWithItsPasswordOnly() throws Exception {
        signUp("ada@example.org", "s3cret!");

        LoginResponse ok = client.userLogin("ada@example.org", "s3cret!").execute().body();
        assertEquals(0, ok.getCode());
        assertEquals("ada@example.org", ok.getBioUser().getEmail());

        LoginResponse wrong = client.userLogin("ada@example.org", "guess").execute().body();
        assertNotEquals(0, wrong.getCode());
    }

    @Test
    public void inviteRequestedByOrgCodeIsPending() throws Exception {
        signUp("bob@example.org", "pw");
        assertEquals(0, client.requestInviteToOrg("ACME01", "bob@example.org").execute().body().getCode());
        assertNotEquals(0, client.requestInviteToOrg("NOPE", "bob@example.org").execute().body().getCode());

        InviteResponse invites = client.getInvites("bob@example.org").execute().body();
        assertEquals(1, invites.getData().size());
        InviteRequestItem item = invites.getData().get(0);
        assertEquals("Acme", item.getOrgName());
        assertTrue("PENDING".equalsIgnoreCase(item.getStatus()));
    }

    @Test
    public void clockInComesBackInHistoryAndCount() throws Exception {
        signUp("cy@example.org", "pw");
        server.addMember("org-1", "cy@example.org");

        ClockInRequest request = new ClockInRequest();
        request.setEmail("cy@example.org");
        request.setLocationId("loc-1");
        request.setLatitude(6.5);
        request.setLongitude(3.4);
        request.setMatch(true);
        request.setActionType(ActionType.CLOCK_IN);
        request.setClockInMode(ClockInRequest.ClockInMode.ONLINE);
        request.setClockInTime(System.currentTimeMillis());
        assertEquals(0, client.clockIn(request).execute().body().getCode());

        HistoryResponse history = client.requestUserClockInHistory("cy@example.org", null, null,
                null, null, null, null, null, null, null).execute().body();
        assertEquals(0, history.getCode());
        assertEquals(1, history.getClockInHistory().size());
        assertEquals("loc-1", history.getClockInHistory().get(0).getLocId());

        assertEquals(Integer.valueOf(1), client.clockInRecordCount("cy@example.org", null, null,
                null, null, null, null, null).execute().body().getTotal());
    }

    @Test
    public void subscriptionAnswersUnpaidUnlessTestMarksItPaid() throws Exception {
        SubscriptionStatusResponse status = client.requestOrgSubscriptionStatus("org-1").execute().body();
        assertEquals(0, status.getCode());
        assertFalse(status.isActive());

        server.paidOrganizations.add("org-1");
        assertTrue(client.requestOrgSubscriptionStatus("org-1").execute().body().isActive());
    }
}
