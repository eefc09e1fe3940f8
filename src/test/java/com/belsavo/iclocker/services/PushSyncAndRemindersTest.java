/*
 * Tests the work that push messages start, and the clock reminders. push feeds a message straight
 * into ClockerFirebaseMessagingService with a /topics/ id and an event field. runPendingJob then
 * takes the platform job left pending under a fixed id (200 for one location, 202 for a user's
 * locations) and starts it by hand. Reminder tests go through the android-job JobManager: they
 * schedule SetReminderJob requests, or have the boot receiver do so, run one as PlatformJobService
 * would, and inspect NotificationManager. await pumps the main looper under a 15 second limit.
 */
package com.belsavo.iclocker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.notifications.SetReminderJob;
import com.belsavo.iclocker.receiver.BootCompletedReceiver;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.request.UserEnrollmentRequest;
import com.belsavo.iclocker.sync.AllLocationsUpdateJobService;
import com.belsavo.iclocker.sync.LocationUpdateJobService;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServerRule;

/** Jobs 23 and 21: push-driven profile sync, and the clock reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushSyncAndRemindersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();

    @Before
    public void start() {
        // Creates and registers MyWorkManagerInitializer under this authority before each test, as
        // the platform would at app start.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
    }

    /** Runs the main looper until the condition holds. */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once. A timeout fails at once with the given message.
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** A push as the messaging service receives it, for the topic of the given id. */
    private void push(String topicId, String event) {
        // Each push sets up a new service instance. The id is prefixed with /topics/, and the
        // event goes in the data under the key event.
        Robolectric.setupService(ClockerFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                "/topics/" + topicId, Collections.singletonMap("event", event)));
    }

    /** Runs the pending job as the system does, with a copy of the extras it was scheduled with. */
    private <T extends JobService> T runPendingJob(Class<T> service, int jobId) {
        // getPendingJob gives null when nothing is pending under that id, so a push that scheduled
        // nothing fails here on job.getId().
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(jobId);
        T running = Robolectric.setupService(service);
        // The extras are copied, so whatever the job does with its parameters leaves the pending
        // JobInfo as the test later reads it.
        running.onStartJob(new JobParameters(null, null, job.getId(), new PersistableBundle(job.getExtras()),
                null, null, 0, false, false, false, null, null, null));
        return running;
    }

    /** Signs the member up on the server and stores them on the device, as a sign-in does. */
    private String signUpAndStore(String email) throws Exception {
        CreateUserRequest signUp = new CreateUserRequest();
        signUp.setfName("Ada");
        signUp.setlName("Lovelace");
        signUp.setEmail(email);
        signUp.setPassword("pw");
        // The user id comes from the sign-up answer itself; there is no login.
        String userId = new HttpClientBuilder(true).createService(BioCloudClient.class)
                .createUser(signUp).execute().body().getBioUser().getUserId();
        AccountUtils.setUserId(app, userId);
        User stored = new User();
        stored.setUserId(userId);
        stored.setEmail(email);
        // The empty callback means the insert is not waited for here.
        new UserViewModel(app).insertUser(stored, () -> { });
        return userId;
    }

    @Test
    public void locationRefreshThatCannotReachTheServerIsScheduledAgainWithItsRetryCounted() throws Exception {
        push("loc-1", "LOCATION_UPDATED");
        // Port 0 picks a free port, and the socket is closed when the block ends, so the URL
        // points at a port nothing listens on. The push comes first, so the job is scheduled
        // before the URL changes.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("iclocker.server.url", "http://localhost:" + socket.getLocalPort() + "/");
        }
        runPendingJob(LocationUpdateJobService.class, 200);

        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // Passes once job 200 is pending again with RETRY_COUNT 1 in its extras, meaning the
        // failed run put itself back under the same id.
        await("scheduled again", () -> scheduler.getPendingJob(200).getExtras().getInt("RETRY_COUNT") == 1);
    }

    @Test
    public void locationRefreshReschedulesRemindersOnlyForTheUsersDefaultLocation() {
        serverRule.server().seedOrganization("org-1", "Acme", "ACME");
        serverRule.server().seedLocation("org-1", "loc-1", "Head office", "1 Main St", 0, 0, 100, LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        serverRule.server().seedLocation("org-1", "loc-2", "Depot", "2 Side St", 0, 0, 100, LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        AccountUtils.setUserId(app, "u-1");
        UserDefaultLocation defaultLocation = new UserDefaultLocation();
        defaultLocation.setUserId("u-1");
        defaultLocation.setOrganizationId("org-1");
        defaultLocation.setLocationId("loc-1");
        new UserDefaultLocationViewModel(app).insertUserDefaultLocation(defaultLocation);
        PersistableBundleCompat extras = new PersistableBundleCompat();
        // The reminder is due a minute ahead, so it is still pending while the refreshes run.
        extras.putLong("time", System.currentTimeMillis() + 60_000);
        SetReminderJob.scheduleExactJob(extras, false);
        JobManager jobs = JobManager.instance();
        // Keeps the id of the only reminder; next throws if none was scheduled.
        int reminder = jobs.getAllJobRequestsForTag(SetReminderJob.TAG).iterator().next().getJobId();

        // This reminder stands for the default location's: a refresh of another location leaves it,
        // a refresh of the default location schedules its reminders afresh.
        for (String locationId : new String[]{"loc-2", "loc-1"}) {
            push(locationId, "LOCATION_UPDATED");
            LocationUpdateJobService job = runPendingJob(LocationUpdateJobService.class, 200);
            await(locationId + " refreshed", () -> shadowOf(job).getIsJobFinished());
            // The job's default-location lookup answers before this later one.
            AtomicBoolean looked = new AtomicBoolean();
            new UserDefaultLocationViewModel(app).fetchSingleUserDefaultLocation("u-1", found -> looked.set(true));
            await("default location read", looked::get);
            // The message is the location id. The reminder must still exist after loc-2's refresh
            // and be gone after loc-1's.
            assertEquals(locationId, locationId.equals("loc-2"), jobs.getJobRequest(reminder) != null);
        }
    }

    @Test
    public void locationSyncWithNothingToApplyStillFinishesItsJob() throws Exception {
        // A user the device does not hold.
        push("u-unknown", "USER_REASSIGNED");
        AllLocationsUpdateJobService unknown = runPendingJob(AllLocationsUpdateJobService.class, 202);
        await("unknown user's sync finished", () -> shadowOf(unknown).getIsJobFinished());

        // A member of no organization, then of one that has no locations yet.
        String userId = signUpAndStore("ada@example.org");
        push(userId, "USER_REASSIGNED");
        // A fresh push is needed each time, since running a job is what consumes the pending 202.
        AllLocationsUpdateJobService noOrganization = runPendingJob(AllLocationsUpdateJobService.class, 202);
        await("sync without organizations finished", () -> shadowOf(noOrganization).getIsJobFinished());
        // The organization and membership are added only now, and no location is seeded, so the
        // third sync finds one organization and nothing under it.
        serverRule.server().seedOrganization("org-1", "Acme", "ACME");
        serverRule.server().addMember("org-1", "ada@example.org");
        push(userId, "USER_REASSIGNED");
        AllLocationsUpdateJobService noLocation = runPendingJob(AllLocationsUpdateJobService.class, 202);
        await("sync without locations finished", () -> shadowOf(noLocation).getIsJobFinished());
    }

    @Test
    public void enrollmentPushRefreshesTheStoredProfile() throws Exception {
        String userId = signUpAndStore("ada@example.org");
        BioCloudClient client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        UserEnrollmentRequest enrollment = new UserEnrollmentRequest();
        enrollment.setUserId(userId);
        enrollment.setVerifiableImg("aW1hZ2U=");
        enrollment.setSmileJobId("job-9");
        // A code of 0 is the server's success answer for the enrollment.
        assertEquals(0, client.enrollUser(enrollment).execute().body().getCode());

        push(userId, "ENROLLMENT_SUCCESSFUL");
        UserViewModel users = new UserViewModel(app);

        AtomicReference<User> read = new AtomicReference<>();
        // One read at a time: reads left queued would hold up the next test's database work.
        AtomicBoolean reading = new AtomicBoolean();
        await("profile refreshed", () -> {
            // A read starts only when none is in flight, because the callback clears the flag. The
            // profile may first come back not yet enrolled, so polling goes on until the enrolled
            // copy arrives.
            if (reading.compareAndSet(false, true)) {
                users.fetchSingleUser(userId, user -> {
                    read.set(user);
                    reading.set(false);
                });
            }
            shadowOf(Looper.getMainLooper()).idle();
            return read.get() != null && read.get().isEnrolled();
        });
        assertEquals("Ada", read.get().getFirstName());
        assertEquals("job-9", read.get().getSmileJobId());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The push also posts a notification under id 1901.
        assertNotNull(shadowOf(notifications).getNotification(1901));
    }

    @Test
    public void bootSchedulesTodaysRemindersAtTheSetOffsetAndTheyHonourTheVibrationSetting() throws Exception {
        // notification_time of 10 moves the early reminder ten minutes ahead of resumption;
        // vibration is switched off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notification_time", "10").putBoolean("notifications_vibrate", false).apply();
        // The location's zone is one where it is now 03:xx, so every reminder of the day is ahead.
        int offset = 3 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone zone = TimeZone.getTimeZone(String.format("GMT%+d", offset < -12 ? offset + 24 : offset));
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

        AccountUtils.setUserId(app, "u-1");
        OrganizationLocation location = new OrganizationLocation();
        location.locationId = "loc-1";
        location.organizationId = "org-1";
        location.setUserId("u-1");
        location.setName("Head office");
        location.setResumption(today + 9 * 3600_000L);       // 09:00 as the device shows it
        location.setClockOutTime(today + 17 * 3600_000L);    // 17:00
        location.setGracePeriodInMinutes(15);
        location.setResumptionTimezoneId(zone.getID());
        new OrganizationLocationViewModel(app).insertSingleLocation(location, () -> { });
        UserDefaultLocation defaultLocation = new UserDefaultLocation();
        defaultLocation.setUserId("u-1");
        defaultLocation.setOrganizationId("org-1");
        defaultLocation.setLocationId("loc-1");
        new UserDefaultLocationViewModel(app).insertUserDefaultLocation(defaultLocation);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        JobManager jobs = JobManager.instance();
        // Waits for three reminders under the reminder tag, then expects one more request under
        // CLOCK_OUT_LOG.
        await("reminders scheduled", () -> jobs.getAllJobRequestsForTag(SetReminderJob.TAG).size() == 3);
        assertEquals(1, jobs.getAllJobRequestsForTag(SetReminderJob.CLOCK_OUT_LOG).size());
        Set<JobRequest> reminders = jobs.getAllJobRequestsForTag(SetReminderJob.TAG);
        // A reminder without a time extra would count as 0 and be taken as the earliest.
        JobRequest early = Collections.min(reminders, Comparator.comparingLong(r -> r.getExtras().getLong("time", 0)));
        Calendar expected = Calendar.getInstance(zone);
        // 09:00 resumption less the 10 minutes gives 08:50 on the current date in the location's
        // zone.
        expected.set(Calendar.HOUR_OF_DAY, 8);
        expected.set(Calendar.MINUTE, 50);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), early.getExtras().getLong("time", 0));

        // Run the early reminder as the library's job service does when it falls due.
        new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), early.getJobId())
                .executeJobRequest(early, null);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The early reminder's channel is named from the location id and carries the vibration
        // setting.
        assertFalse(notifications.getNotificationChannel("loc-1_early").shouldVibrate());
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The expected count depends on today's weekday on the device: no notification on Saturday
        // or Sunday, one otherwise.
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        assertEquals(weekend ? 0 : 1, shadowOf(notifications).size());
    }

    @Test
    public void remindersSwitchedOffInSettingsPostNothing() {
        // With the reminders switch off, a reminder that runs must post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_message", false).apply();
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putLong("time", System.currentTimeMillis() + 60_000);
        SetReminderJob.scheduleExactJob(extras, false);

        JobRequest due = JobManager.instance().getAllJobRequestsForTag(SetReminderJob.TAG).iterator().next();
        // The job runs at once rather than at its due time, which is fine because only the switch
        // is under test.
        new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), due.getJobId())
                .executeJobRequest(due, null);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }
}
