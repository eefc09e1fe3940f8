/*
 * Runs the kiosk screens under Robolectric against the BioCloudServer that serverRule supplies and
 * the SidServer that identityServiceRule supplies. setUp seeds one organization with one location,
 * creates an admin and Bob through the app's own REST client, and starts every test with Wi-Fi on
 * and permissions granted. The helpers drive activities directly and then poll, through waitFor,
 * until the server, Room or the fragment manager shows the result. Enrollment has to come first:
 * kioskEnrollBob makes Bob enrolled on the server, bobInList waits for Room to show that, and only
 * then does kioskClock have an Attendee to clock.
 */
package com.belsavo.iclocker.singledevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ClockJobsTest;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.OfflineAuth;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.database.viewmodel.OfflineAuthViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.services.FetchAttendeeListWorker;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.melvadex.libsmileid.core.SelfieFrames;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;
import sidserver.IdentityServiceRule;
import sidserver.SidServer;

/**
 * Kiosk mode: an admin signs in and binds the device to a location (job 24), attendees clock in and
 * out online and offline (job 25) and enroll (job 26), against the server replacement and the
 * identity-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskSetupTest {

    /**
     * Every lookup of Bob on the server, in Room or in the selfie intents uses this address, so it
     * has to match the account created in setUp.
     */
    private static final String BOB = "bob@example.org";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final IdentityServiceRule identityServiceRule = new IdentityServiceRule();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    private SidServer identityService;
    private BioCloudClient client;

    @Before
    public void setUp() throws Exception {
        // Creates and attaches MyWorkManagerInitializer under this authority before any test
        // schedules work, such as FetchAttendeeListWorker in bobInList.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        server = serverRule.server();
        server.seedOrganization("org-1", "Acme", "ACME01");
        // These coordinates are the same ones kioskClock sends as LATLNG, so the kiosk clocks
        // happen at the seeded location.
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        // Both accounts get the password secret12, which the sign-in test types in. The last name
        // is the text before '@', for example "bob" for Bob.
        for (String email : new String[]{"admin@example.org", "bob@example.org"}) {
            CreateUserRequest request = new CreateUserRequest();
            request.setfName("Pat");
            request.setlName(email.substring(0, email.indexOf('@')));
            request.setEmail(email);
            request.setPassword("secret12");
            // execute() blocks until the call finishes, and the response is not inspected.
            client.createUser(request).execute();
        }
        // The admin is the account that signs in and binds the device. Bob is only a member, and
        // he is the attendee who enrolls and clocks.
        server.addAdmin("org-1", "admin@example.org");
        server.addMember("org-1", "bob@example.org");
        // Wi-Fi starts on, so clocks post online. offlineKioskClockInIsUploadedLater switches it
        // off partway through.
        ClockJobsTest.setWifi(true);
        AccountUtils.setUserFirstTime(app, false);
        identityService = identityServiceRule.service();
        // Both permission sets are granted up front, so the selfie and location screens find them
        // already held.
        shadowOf(app).grantPermissions(PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
        shadowOf(app).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);
    }

    /** Lets the main looper run, its clock keeping pace, until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop checks the condition before each round, so a condition that is already true
        // returns at once. Otherwise it runs up to 2000 rounds. Each round moves the looper clock
        // on by 10 ms and also sleeps 10 ms of real time, which lets network and database threads
        // make progress. That gives the 20 s limit. met keeps the last result, so the assertion
        // fails only when the condition never held.
        boolean met = false;
        for (int i = 0; i < 2000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    private static void select(Spinner spinner, int position) throws InterruptedException {
        // Waits until the adapter holds more than position entries. For position 1 that means at
        // least two.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // Runs what the selection posted to the main looper, so the spinner's listener has reacted
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bob as the server has him. */
    private BioUser bobOnServer() {
        try {
            // Each call makes a fresh synchronous request. IOException is rethrown unchecked so
            // these helpers can be used inside waitFor lambdas.
            return client.requestUserProfileUpdate(BOB).execute().body().getUser();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<SingleHistory> bobsHistory() {
        try {
            // Passes null for every argument after the email.
            return client.requestUserClockInHistory(BOB, null, null, null, null, null, null, null,
                    null, null).execute().body().getClockInHistory();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bob enrolls his selfie on the kiosk (SDSelfieActivity, then SDSelfiePreviewActivity's submit). */
    private void kioskEnrollBob() throws Exception {
        // Uses Bob's real server id, then polls the server, one profile request per check, until
        // it reports him enrolled.
        kioskEnroll(bobOnServer().getUserId());
        waitFor(() -> bobOnServer().isEnrolled());
    }

    /** Submits Bob's kiosk selfie for the user id and gives the enrollment dialog. */
    private Fragment kioskEnroll(String userId) throws Exception {
        // The email and userId extras tell the selfie screen whose enrollment this is.
        // kioskEnrollmentTheServerRefusesShowsTheRefusal passes an id the server does not know.
        Intent intent = new Intent(app, SDSelfieActivity.class).putExtra("email", BOB)
                .putExtra("userId", userId);
        SDSelfieActivity selfie = Robolectric.buildActivity(SDSelfieActivity.class, intent).setup().get();
        // Stores the selfie frames under the activity's own tag before onComplete, so the
        // submission that follows finds them.
        SelfieFrames.capture(app, selfie.tag);
        selfie.onComplete(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The preview screen is built from the intent the selfie screen started, so it receives
        // the extras that screen passed on.
        SDSelfiePreviewActivity preview = Robolectric.buildActivity(SDSelfiePreviewActivity.class,
                shadowOf(selfie).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.submit_selfie_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the dialog the submit left under "auth_alert". The refusal test later looks
        // inside its child fragments.
        return preview.getSupportFragmentManager().findFragmentByTag("auth_alert");
    }

    /** Bob in Room after the attendee list's refresh (FetchAttendeeListWorker), once he shows enrolled. */
    private Attendee bobInList() throws InterruptedException {
        // Schedules the attendee-list refresh for org-1 and loc-1. The row Room then holds for Bob
        // is what the tests read.
        FetchAttendeeListWorker.scheduleAttendeeListWork("org-1", "loc-1");
        AtomicReference<Attendee> bob = new AtomicReference<>();
        // The observer is never removed. It keeps overwriting bob with each value the query emits.
        new LocationAttendeeViewModel(app).fetchSingleAttendee("loc-1", BOB).observeForever(bob::set);
        // Waiting for the enrolled flag, not just for a row, guards against a read of Bob taken
        // before his enrollment reached the list.
        waitFor(() -> bob.get() != null && bob.get().isEnrolled());
        return bob.get();
    }

    /** Bob's selfie clock on the kiosk, as AttendeeDetailFragment opens SDSelfieActivity for it. */
    private void kioskClock(Attendee bob, ActionType action) throws Exception {
        // EXTRA_ENROLL_MODE false opens the selfie screen for a clock rather than an enrollment.
        // USER carries bob.toString(), and clockInType carries the action's name.
        Intent intent = new Intent(app, SDSelfieActivity.class)
                .putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false)
                .putExtra("USER", bob.toString()).putExtra("clockInType", action.getName())
                .putExtra("LATLNG", new LatLng(6.5, 3.4)).putExtra("LOCATION_ID", "loc-1");
        SDSelfieActivity selfie = Robolectric.buildActivity(SDSelfieActivity.class, intent).setup().get();
        SelfieFrames.capture(app, selfie.tag);
        selfie.onComplete(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // Runs the work posted to the main looper. The posted clock is then checked by polling the
        // server's history.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adminSignInBindsDeviceAndDownloadsAttendees() throws Exception {
        SDSignInActivity signIn = Robolectric.buildActivity(SDSignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.input_email)).setText("admin@example.org");
        ((EditText) signIn.findViewById(R.id.input_password)).setText("secret12");
        signIn.findViewById(R.id.login_button).performClick();
        // A one-element array lets the lambda inside waitFor hand the started intent back to the
        // test.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        assertEquals(AttachDeviceToLocationActivity.class.getName(), next[0].getComponent().getClassName());
        // A successful admin sign-in must leave the keep-admin-signed-in flag set.
        assertTrue(AccountUtils.isKeepAdminSignedIn(app));

        // Built from the intent the sign-in screen started, so the binding screen gets whatever
        // extras sign-in passed.
        AttachDeviceToLocationActivity attach = Robolectric.buildActivity(AttachDeviceToLocationActivity.class, next[0]).setup().get();
        // select waits for each adapter in turn, so the location spinner is only set once it holds
        // at least two entries.
        select(attach.findViewById(R.id.org_spinner), 1);
        select(attach.findViewById(R.id.loc_spinner), 1);
        attach.findViewById(R.id.btn_set_default_location).performClick();

        AtomicReference<List<Attendee>> attendees = new AtomicReference<>();
        new LocationAttendeeViewModel(app).fetchAllAttendees("loc-1").observeForever(attendees::set);
        // Expects two attendees at loc-1, one for each account setUp added to org-1.
        waitFor(() -> attendees.get() != null && attendees.get().size() == 2);
        AtomicReference<UserDefaultLocation> bound = new AtomicReference<>();
        // The binding is looked up for the signed-in admin's user id.
        new UserDefaultLocationViewModel(app).fetchSingleUserDefaultLocation(AccountUtils.getUserId(app), bound::set);
        waitFor(() -> bound.get() != null);
        assertEquals("loc-1", bound.get().getLocationId());

        // The list screen is only started once the looper clock has moved on, and three seconds of
        // looper time covers that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent list = shadowOf(attach).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(AttendeeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("loc-1", list.getStringExtra("LOCATION_ID"));
    }

    @Test
    public void kioskEnrollmentReachesServerAndList() throws Exception {
        kioskEnrollBob();
        Attendee bob = bobInList();
        assertEquals(bobOnServer().getSmileId(), bob.getSmileId());
    }

    @Test
    public void kioskEnrollmentTheServerRefusesShowsTheRefusal() throws Exception {
        // The server does not know u-unknown, so it refuses the enrollment.
        Fragment dialog = kioskEnroll("u-unknown");
        AtomicReference<Fragment> alert = new AtomicReference<>();
        waitFor(() -> {
            alert.set(dialog.getChildFragmentManager().findFragmentByTag("gen_auth_alert"));
            return alert.get() != null;
        });
        // The message is expected to be the server's refusal text, which includes the id it was
        // sent.
        assertEquals("Unknown user u-unknown", alert.get().getArguments().getString("message"));
    }

    @Test
    public void kioskClockInAndOutArePostedOnline() throws Exception {
        kioskEnrollBob();
        Attendee bob = bobInList();
        kioskClock(bob, ActionType.CLOCK_IN);
        // Waiting for the first record before clocking out keeps the two posts in order.
        waitFor(() -> bobsHistory().size() == 1);
        kioskClock(bob, ActionType.CLOCK_OUT);
        waitFor(() -> bobsHistory().size() == 2);
        for (SingleHistory record : bobsHistory()) {
            // Wi-Fi stayed on, so each record must have been posted online.
            assertEquals("ONLINE", record.getClockInMode());
        }
    }

    @Test
    public void offlineKioskClockInIsUploadedLater() throws Exception {
        kioskEnrollBob();
        Attendee bob = bobInList();
        // With Wi-Fi off, the clock-in is queued on the device instead of being posted.
        ClockJobsTest.setWifi(false);
        kioskClock(bob, ActionType.CLOCK_IN);
        // The queued OfflineAuth row is uploaded by OfflineJobUploadWorker.
        waitFor(() -> !bobsHistory().isEmpty());
        // The mode recorded on the server shows that the clock-in came from the offline queue.
        assertEquals("OFFLINE", bobsHistory().get(0).getClockInMode());
        AtomicReference<List<OfflineAuth>> queued = new AtomicReference<>();
        // The row is deleted once the clock-in's response arrives, which can be just after the
        // server shows the clock-in.
        for (int i = 0; i < 100 && (queued.get() == null || !queued.get().isEmpty()); i++) {
            queued.set(null);
            new OfflineAuthViewModel(app).fetchOfflineAuthJob(queued::set);
            waitFor(() -> queued.get() != null);
        }
        assertTrue(queued.get().isEmpty());
    }
}
