package com.belsavo.iclocker.singledevice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ClockJobsTest;
import com.belsavo.iclocker.database.model.Attendee;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.LocationAttendeeViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServer;

/** Kiosk mode: an admin signs in and binds the device to a location (job 24). */
@RunWith(RobolectricTestRunner.class)
public class KioskSetupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BioCloudServer server;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        server = BioCloudServer.start(0);
        server.seedOrganization("org-1", "Acme", "ACME01");
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        System.setProperty("iclocker.server.url", server.baseUrl());
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        for (String email : new String[]{"admin@example.org", "bob@example.org"}) {
            CreateUserRequest request = new CreateUserRequest();
            request.setfName("Pat");
            request.setlName(email.substring(0, email.indexOf('@')));
            request.setEmail(email);
            request.setPassword("secret12");
            client.createUser(request).execute();
        }
        server.addAdmin("org-1", "admin@example.org");
        server.addMember("org-1", "bob@example.org");
        ClockJobsTest.setWifi(true);
        AccountUtils.setUserFirstTime(app, false);
    }

    @After
    public void tearDown() {
        System.clearProperty("iclocker.server.url");
        server.stop();
        BioCloudDatabase database = BioCloudDatabase.getDatabase(RuntimeEnvironment.getApplication());
        database.close();
        database.destroyInstance();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 2000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    private static void select(Spinner spinner, int position) throws InterruptedException {
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adminSignInBindsDeviceAndDownloadsAttendees() throws Exception {
        SDSignInActivity signIn = Robolectric.buildActivity(SDSignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.input_email)).setText("admin@example.org");
        ((EditText) signIn.findViewById(R.id.input_password)).setText("secret12");
        signIn.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        assertEquals(AttachDeviceToLocationActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(AccountUtils.isKeepAdminSignedIn(app));

        AttachDeviceToLocationActivity attach = Robolectric.buildActivity(AttachDeviceToLocationActivity.class, next[0]).setup().get();
        select(attach.findViewById(R.id.org_spinner), 1);
        select(attach.findViewById(R.id.loc_spinner), 1);
        attach.findViewById(R.id.btn_set_default_location).performClick();

        AtomicReference<List<Attendee>> attendees = new AtomicReference<>();
        new LocationAttendeeViewModel(app).fetchAllAttendees("loc-1").observeForever(attendees::set);
        waitFor(() -> attendees.get() != null && attendees.get().size() == 2);
        AtomicReference<UserDefaultLocation> bound = new AtomicReference<>();
        new UserDefaultLocationViewModel(app).fetchSingleUserDefaultLocation(AccountUtils.getUserId(app), bound::set);
        waitFor(() -> bound.get() != null);
        assertEquals("loc-1", bound.get().getLocationId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent list = shadowOf(attach).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(AttendeeListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("loc-1", list.getStringExtra("LOCATION_ID"));
    }
}
