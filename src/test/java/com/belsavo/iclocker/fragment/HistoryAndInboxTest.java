/*
 * Robolectric tests for the history tab and full history, the punctuality score, the notifications
 * inbox and its unread badge, verify-location notices and the launcher notification. Setup seeds
 * org-1 and its location and creates Ada through the app's client. It then sets the saved account
 * state to that of a signed-in, enrolled, returning member with her server user id. Clock-ins are
 * posted to the server directly through the client. Tests then open screens and wait with this
 * class's own await, which fails after 15 s, for list rows, database rows, broadcasts or the
 * posted notification. WorkKeepingJobScheduler lets the last test capture the work the app
 * enqueues for LauncherNotificationService.
 */
package com.belsavo.iclocker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.StartProgram;
import com.belsavo.iclocker.activity.SignInJobsTest;
import com.belsavo.iclocker.activity.HistoryActivity;
import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.HistoryViewModel;
import com.belsavo.iclocker.database.viewmodel.NotificationDetailsViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.pojo.NotificationDetailsModel;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.LauncherNotificationService;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;

/** Jobs 18, 17 and 16: history and punctuality, the notifications inbox, location confirmation. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndInboxTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    private BioCloudClient client;
    /**
     * The server's user id for Ada, returned when the account is created. It is also the key
     * prefix for her saved punctuality score.
     */
    private String userId;

    /**
     * The order matters: networks are named and WorkManager is initialised before any activity
     * starts, and Ada must exist on the server before her id is saved locally.
     */
    @Before
    public void signedInMember() throws Exception {
        server = serverRule.server();
        server.seedOrganization("org-1", "Acme", "ACME01");
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        SignInJobsTest.nameNetworks(app);
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);

        userId = signUpMember("Ada", "Lovelace", "ada@example.org");

        // These five flags are the saved state the screens read for a signed-in member. Without
        // them an activity could route to sign-up or enrollment instead.
        AccountUtils.setUserFirstTime(app, false);
        AccountUtils.setUserId(app, userId);
        AccountUtils.setUserEmail(app, "ada@example.org");
        AccountUtils.setUserSignedIn(app, true);
        AccountUtils.setUserEnrollment(app, true);
    }

    /** A clock-in at the location yesterday at hh:mm UTC (the server counts after 09:15 as late). */
    private void clockIn(int hour, int minute) throws Exception {
        clockIn("ada@example.org", hour, minute);
    }

    /**
     * Posts an online, matched CLOCK_IN at loc-1's seeded coordinates, 6.5 and 3.4. The time is
     * yesterday's UTC date at hour:minute in epoch milliseconds; clockIn(8, 50), for example,
     * gives yesterday 08:50 UTC. The server must answer with code 0.
     */
    private void clockIn(String email, int hour, int minute) throws Exception {
        ClockInRequest request = new ClockInRequest();
        request.setEmail(email);
        request.setLocationId("loc-1");
        request.setLatitude(6.5);
        request.setLongitude(3.4);
        request.setMatch(true);
        request.setActionType(ActionType.CLOCK_IN);
        request.setClockInMode(ClockInRequest.ClockInMode.ONLINE);
        request.setClockInTime(LocalDate.now(ZoneOffset.UTC).minusDays(1).atTime(hour, minute)
                .toInstant(ZoneOffset.UTC).toEpochMilli());
        assertEquals(0, client.clockIn(request).execute().body().getCode());
    }

    /** Runs the main looper until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Counts 0 while the list has no adapter yet, so waits can begin before a screen has attached
     * one.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * One clock-in at 08:50 is on time and one at 09:40 is late, so one of two is punctual and the
     * saved score is "50". It is stored under userId + "loc-1". The default location row ties Ada
     * to org-1 and loc-1 before MainActivity opens.
     */
    @Test
    public void historyTabListsServerClockInsAndKeepsThePunctualityScore() throws Exception {
        clockIn(8, 50);  // on time
        clockIn(9, 40);  // late
        UserDefaultLocation defaultLocation = new UserDefaultLocation();
        defaultLocation.setUserId(userId);
        defaultLocation.setOrganizationId("org-1");
        defaultLocation.setLocationId("loc-1");
        new UserDefaultLocationViewModel(app).insertUserDefaultLocation(defaultLocation);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Acts as a tap on the history item of the drawer; the idle then runs the resulting
        // fragment transaction.
        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_history, 0);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.recycler_history);
        await("history listed", () -> rows(list) == 2);
        await("score saved", () -> "50".equals(AccountUtils.getSavedInfo(app, userId + "loc-1")));

        // "View all" opens the full list, which keeps a copy in the database for offline use.
        activity.findViewById(R.id.tv_view_all).performClick();
        // The full list opens with the intent that the "View all" click started.
        HistoryActivity all = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView fullList = all.findViewById(R.id.recycler_history);
        await("full history listed", () -> rows(fullList) >= 2);
        AtomicInteger stored = new AtomicInteger();
        // One read at a time: reads left queued would hold up the next test's database work.
        AtomicBoolean reading = new AtomicBoolean();
        // The condition starts a database read only when none is pending: compareAndSet claims the
        // slot, and the callback records the count and frees it. Each check idles the looper so
        // the callback can run, and the wait ends once two rows are stored.
        await("history stored", () -> {
            if (reading.compareAndSet(false, true)) {
                new HistoryViewModel(app).fetchFiveHistories("ada@example.org", h -> {
                    stored.set(h.size());
                    reading.set(false);
                });
            }
            shadowOf(Looper.getMainLooper()).idle();
            return stored.get() == 2;
        });
    }

    /** Signs a user up through the app's client, makes them a member of org-1 and gives their user id. */
    private String signUpMember(String firstName, String lastName, String email) throws Exception {
        CreateUserRequest request = new CreateUserRequest();
        request.setfName(firstName);
        request.setlName(lastName);
        request.setEmail(email);
        request.setPassword("pw");
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        String id = client.createUser(request).execute().body().getBioUser().getUserId();
        server.addMember("org-1", email);
        return id;
    }

    /** Number of history rows stored on the device for the email. */
    private int storedHistory(String email) {
        // It starts at -1, because 0 is a valid count and could not mark "not answered yet".
        AtomicInteger stored = new AtomicInteger(-1);
        new HistoryViewModel(app).fetchFiveHistories(email, h -> stored.set(h.size()));
        await("stored history read", () -> stored.get() >= 0);
        return stored.get();
    }

    /**
     * Ada's own history is listed and stored first as one row. Opening Bob's history in kiosk
     * mode, with SINGLE_DEVICE and his email, stores his two rows. Ada's stored count is then
     * checked again to be still 1.
     */
    @Test
    public void kioskHistoryOfAnAttendeeKeepsTheSignedInUsersStoredHistory() throws Exception {
        clockIn(8, 50);
        RecyclerView ownList = Robolectric.buildActivity(HistoryActivity.class).setup().get()
                .findViewById(R.id.recycler_history);
        await("own history listed", () -> rows(ownList) >= 1);
        await("own history stored", () -> storedHistory("ada@example.org") == 1);

        signUpMember("Bob", "Brown", "bob@example.org");
        clockIn("bob@example.org", 8, 40);
        clockIn("bob@example.org", 9, 5);

        // The kiosk's attendee list opens an attendee's history this way.
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("SINGLE_DEVICE", true)
                .putExtra("userEmail", "bob@example.org");
        RecyclerView list = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get()
                .findViewById(R.id.recycler_history);
        await("attendee history listed", () -> rows(list) >= 2);
        await("attendee history stored", () -> storedHistory("bob@example.org") == 2);

        assertEquals(1, storedHistory("ada@example.org"));
    }

    /**
     * The NOTIFICATION_VIEW extra makes MainActivity open on the inbox; the launcher
     * notification's intent carries the same extra, as the last test checks.
     */
    private MainActivity openInbox() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("NOTIFICATION_VIEW", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Each of the two clock-ins is expected to produce a stored notification, so the inbox lists
     * two rows. The drawer badge, in the notification item's action view, reads "2".
     */
    @Test
    public void inboxShowsTheNotificationsTheWorkerStoresAndCountsThemUnread() throws Exception {
        clockIn(8, 50);
        clockIn(9, 40);

        MainActivity activity = openInbox();

        RecyclerView list = activity.findViewById(R.id.recycler_notification);
        await("notifications listed", () -> rows(list) == 2);
        TextView badge = activity.<NavigationView>findViewById(R.id.nav_view).getMenu()
                .findItem(R.id.nav_notification).getActionView().findViewById(R.id.notification_count);
        await("unread count shown", () -> "2".equals(badge.getText().toString()));
    }

    /**
     * Location permissions are granted before the inbox opens so that NotificationFragment
     * registers itself for location updates. Switching to the clock-in tab must remove that
     * listener.
     */
    @Test
    public void leavingTheInboxStopsItsLocationUpdates() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = openInbox();
        LocationManager locations = app.getSystemService(LocationManager.class);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof NotificationFragment));

        activity.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(R.id.nav_clock_in, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().stream().anyMatch(l -> l instanceof NotificationFragment));
    }

    /**
     * org-1 is the organization Ada belongs to, so the server's broadcast answer carries status
     * true.
     */
    @Test
    public void confirmingAVerifyLocationNoticeSendsTheDevicePositionToTheServer() {
        confirmVerifyLocationNotice("org-1");
        assertTrue(confirmationAnswer());
    }

    @Test
    public void aRefusedLocationConfirmationKeepsTheNoticeForAnotherTry() throws Exception {
        // org-2 was never seeded, so the confirmation is refused.
        MainActivity activity = confirmVerifyLocationNotice("org-2");
        assertFalse(confirmationAnswer());
        // The inbox's snackbar shows once the main screen's own short one is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The snackbar's OK action is found by its text, then picked by the snackbar_action id so
        // that other views with the same text are skipped.
        ArrayList<View> actions = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(actions, app.getString(R.string.ok),
                View.FIND_VIEWS_WITH_TEXT);
        actions.stream().filter(v -> v.getId() == R.id.snackbar_action).findFirst().get().performClick();
        // There is no condition to wait on, so the looper is idled 100 times with 20 ms sleeps,
        // about 2 s, to let any removal of the notice finish. The notice must still be the single
        // row.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, rows(activity.findViewById(R.id.recycler_notification)));
    }

    /** Confirms, from the inbox, a verify-location notice of the organization and waits for the server's answer. */
    private MainActivity confirmVerifyLocationNotice(String orgId) {
        // The notice is a VERIFY_LOCATION for loc-1 addressed to Ada, with the given organization
        // as its fourth argument.
        new NotificationDetailsViewModel(app).insertSingleNotificationDetailsModel(new NotificationDetailsModel(
                "n-1", userId, "Acme", orgId, "VERIFY_LOCATION", "loc-1", "Head office",
                System.currentTimeMillis(), "", "", 0, "", false));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = openInbox();
        // The simulated position is 0.0001 degrees north and east of the seeded 6.5, 3.4: about 11
        // m in each direction, or roughly 16 m in all.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.5001);
        here.setLongitude(3.4001);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);

        RecyclerView list = activity.findViewById(R.id.recycler_notification);
        // getChildCount counts the rows laid out on screen, so the notice has been bound before it
        // is clicked.
        await("notice listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click opens the confirmation as a DialogFragment tagged "alert" once the looper has
        // run.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        dialog.getView().findViewById(R.id.confirm_location).performClick();

        // The broadcast list is copied before it is streamed, so the check reads a snapshot. The
        // wait ends when any location-confirmation broadcast has been sent.
        await("server answered", () -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i ->
                "com.belsavo.iclocker.location.confirmation".equals(i.getAction())));
        return activity;
    }

    /**
     * Reads the "status" extra of the first location-confirmation broadcast, false when the extra
     * is absent. The get throws if no such broadcast was sent.
     */
    private boolean confirmationAnswer() {
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i ->
                "com.belsavo.iclocker.location.confirmation".equals(i.getAction())).findFirst().get()
                .getBooleanExtra("status", false);
    }

    /** Robolectric's JobScheduler keeps no enqueued work; this one keeps it by the service its job names. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Keyed by the class name of the job's service, so later work for the same service
         * replaces earlier work. The map is static and outlives a single test.
         */
        static final Map<String, Intent> work = new ConcurrentHashMap<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before the normal shadow behaviour runs, so scheduling
            // otherwise works as before.
            work.put(job.getService().getClassName(), item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Test
    @Config(shadows = WorkKeepingJobScheduler.class)
    public void unreadNotificationsShowTheLauncherNotificationWithTheirCountAndItOpensTheInbox() throws Exception {
        // JobIntentService keeps the scheduler of an earlier test; this test's one keeps the work.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Two clock-ins give two unread notifications for the launcher notification to count.
        clockIn(8, 50);
        clockIn(9, 40);
        Robolectric.buildActivity(MainActivity.class).setup();

        String service = LauncherNotificationService.class.getName();
        // Starting MainActivity leads to work being enqueued for LauncherNotificationService; the
        // test waits until that work has been captured.
        await("work enqueued", () -> WorkKeepingJobScheduler.work.containsKey(service));
        // The system hands the enqueued work to the service.
        ReflectionHelpers.callInstanceMethod(Robolectric.setupService(LauncherNotificationService.class),
                "onHandleWork", ClassParameter.from(Intent.class, WorkKeepingJobScheduler.work.get(service)));
        // After onHandleWork has run on the captured intent, the notification is expected under id
        // 1000, with the unread count in its text.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1000);
        assertEquals("You've 2  new notification(s).", shadowOf(notification).getContentText());

        // The notification's content intent is followed to the activity it opens, which must be
        // MainActivity with NOTIFICATION_VIEW set, the same extra openInbox uses.
        Activity opened = StartProgram.follow(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(MainActivity.class, opened.getClass());
        assertTrue(opened.getIntent().getBooleanExtra("NOTIFICATION_VIEW", false));
    }
}
