/*
 * Runs the enrollment, clock-in and clock-out screens under Robolectric against the backend from
 * BioCloudServerRule and the identity service from IdentityServiceRule. It checks both what the
 * screens show and what the backend then records. setUp seeds an organization with one location,
 * creates and locally stores the user, grants permissions, connects Wi-Fi and writes the signed-in
 * flags. Helpers chain screens by hand, building each started intent into the next activity.
 * waitFor idles the main looper until an alert message or the server's state appears.
 * setWifi(false) sends the same flows down their offline, queued paths.
 */
package com.belsavo.iclocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.enums.ActionType;
import com.belsavo.iclocker.fragment.ClockOutReasonFragment;
import com.belsavo.iclocker.fragment.LocationLoaderFragment;
import com.belsavo.iclocker.fragment.MainFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.SingleHistory;
import com.belsavo.iclocker.rest.request.ClockInRequest;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.rest.response.login.LoginResponse;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.services.OfflineJobUploadService;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;
import com.belsavo.iclocker.utils.PermissionUtils;
import com.melvadex.libsmileid.core.SelfieFrames;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;
import bioserver.Subscriptions;
import sidserver.IdentityServiceRule;
import sidserver.SidServer;

/**
 * Enrolling a face (job 10), clocking in with a selfie (job 12), early clock-out with a reason
 * (job 13), the offline clock-in uploaded later (job 14) and re-enrolling (job 11), against the
 * server replacement and the identity-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest {

    private static final String EMAIL = "ada@example.org";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final IdentityServiceRule identityServiceRule = new IdentityServiceRule();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    private SidServer identityService;
    private BioCloudClient client;
    /**
     * The id the server assigned when setUp created the user.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Installed before any screen is built, as a device installs it.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        server = serverRule.server();
        server.seedOrganization("org-1", "Acme", "ACME01");
        // loc-1 is seeded at 6.5, 3.4; the helpers below send this same point, so their clock-ins
        // happen at the seeded location.
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Ada");
        request.setlName("Lovelace");
        request.setEmail(EMAIL);
        request.setPassword("s3cret!");
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        LoginResponse created = client.createUser(request).execute().body();
        userId = created.getBioUser().getUserId();
        // The user is added to org-1 on the server by email, so no join request is needed.
        server.addMember("org-1", EMAIL);
        // The user is also stored in the local database with its password; the insert's callback
        // is empty and is not awaited.
        new UserViewModel(app).insertUser(User.setUser(created, "s3cret!"), () -> {
        });
        identityService = identityServiceRule.service();
        // Granted up front, so the selfie and location screens go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(PermissionUtils.SMILE_DETECTOR_PERMISSIONS);
        shadowOf(app).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);

        setWifi(true);
        AccountUtils.setUserFirstTime(app, false);
        AccountUtils.setUserId(app, userId);
        AccountUtils.setUserEmail(app, EMAIL);
        AccountUtils.setUserSignedIn(app, true);
        AccountUtils.setUserEnrollment(app, true);
        AccountUtils.setKeepSignedIn(app, true);
    }

    /** Named Wi-Fi (on or off) and mobile (off) networks: the shadow's default ones have no type name. */
    public static void setWifi(boolean connected) {
        // Only the per-type network infos are replaced. Mobile is always disconnected, so
        // setWifi(false) leaves neither named network connected.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        // Both networks are marked available; only the state follows connected. mTypeName is
        // written by reflection because newInstance takes no name.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Lets the main looper run until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // met keeps the last reading. After 2000 passes of idle and a 10 ms sleep, about 20 s, the
        // loop stops without reading the condition again.
        boolean met = false;
        for (int i = 0; i < 2000 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(met);
    }

    private List<SingleHistory> history() throws Exception {
        // Only the email is given; the other nine arguments are null.
        return client.requestUserClockInHistory(EMAIL, null, null, null, null, null, null, null,
                null, null).execute().body().getClockInHistory();
    }

    /** The message of the alert a progress dialog shows under the child tag. */
    private static String alertMessage(Fragment dialog, String tag) {
        // Null while the child alert has not been added yet, which lets waitFor poll it; otherwise
        // the alert's message argument.
        Fragment alert = dialog.getChildFragmentManager().findFragmentByTag(tag);
        return alert == null ? null : alert.getArguments().getString("message");
    }

    /** Captures a selfie on BioCloudSelfieActivity in enroll mode and submits it on SelfiePreviewActivity. */
    private Fragment submitSelfie(boolean reEnroll) throws Exception {
        // The flag is false for a first enrollment and true in reEnrollmentIsNotifiedAndStored.
        Intent intent = new Intent(app, BioCloudSelfieActivity.class).putExtra("re_enroll", reEnroll);
        BioCloudSelfieActivity selfie = Robolectric.buildActivity(BioCloudSelfieActivity.class, intent).setup().get();
        // Frames are captured under the activity's tag before onComplete receives a blank 64 by 64
        // ARGB bitmap as the finished selfie.
        SelfieFrames.capture(app, selfie.tag);
        selfie.onComplete(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // The preview screen is built from the intent the selfie screen started, so that intent's
        // extras reach it.
        SelfiePreviewActivity preview = Robolectric.buildActivity(SelfiePreviewActivity.class,
                shadowOf(selfie).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.submit_selfie_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned right after a single idle; the alert inside it arrives later, and the caller
        // waits for it.
        return preview.getSupportFragmentManager().findFragmentByTag("auth_alert");
    }

    /** Enrolls the selfie and waits for the enrollment dialog's alert. */
    private String enrollFace() throws Exception {
        // The result is the alert text, for example Enrollment saved on success, or the server's
        // Unknown user message.
        Fragment dialog = submitSelfie(false);
        waitFor(() -> alertMessage(dialog, "gen_auth_alert") != null);
        return alertMessage(dialog, "gen_auth_alert");
    }

    /** The user as the server has it. */
    private BioUser serverUser() {
        try {
            // IOException is rethrown unchecked so that this can run inside the BooleanSupplier
            // that waitFor polls.
            return client.requestUserProfileUpdate(userId).execute().body().getUser();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The selfie screen as MainFragment opens it for a clock-in, with the selfie captured. */
    private Fragment clockInWithSelfie() throws Exception {
        // Extras for a clock-in at loc-1, sent from loc-1's seeded point, with enroll mode off.
        return clockInWithSelfie(new Intent(app, BioCloudSelfieActivity.class)
                .putExtra("com.demo.smileid.sid_sdk.EXTRA_ENROLL_MODE", false)
                .putExtra("LOCATION_ID", "loc-1")
                .putExtra("LATLNG", new LatLng(6.5, 3.4))
                .putExtra("clockInType", ActionType.CLOCK_IN.getName()));
    }

    /** Opens the selfie screen with the given intent, captures the selfie and waits for the clock-in dialog's alert. */
    private Fragment clockInWithSelfie(Intent intent) throws Exception {
        BioCloudSelfieActivity activity = Robolectric.buildActivity(BioCloudSelfieActivity.class, intent).setup().get();
        SelfieFrames.capture(app, activity.tag);
        activity.onComplete(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        // The auth_alert dialog is read from the activity; its child under the same tag holds the
        // outcome message.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("auth_alert");
        waitFor(() -> alertMessage(dialog, "auth_alert") != null);
        return dialog;
    }

    @Test
    public void enrolledFaceIsSavedForTheUser() throws Exception {
        assertEquals("Enrollment saved", enrollFace());
        // The identity-service user id the app kept after enrolling is checked in three places:
        // the service, the local user row and the server's profile.
        String smileUserId = AccountUtils.getSmileUserId(app);
        assertTrue(identityService.isEnrolled(smileUserId));
        AtomicReference<User> stored = new AtomicReference<>();
        // observeForever delivers LiveData updates without a lifecycle owner; the row may only be
        // written after the alert appears, hence the wait.
        new UserViewModel(app).fetchSingleUserLive(userId).observeForever(stored::set);
        waitFor(() -> stored.get() != null && stored.get().isEnrolled());
        assertEquals(smileUserId, stored.get().getSmileId());
        // The server's copy is polled as well, since it may be updated later than the alert shows.
        waitFor(() -> serverUser().isEnrolled());
        assertEquals(smileUserId, serverUser().getSmileId());
    }

    @Test
    public void enrollmentTheServerRefusesShowsTheRefusal() throws Exception {
        // An id the server does not know makes it refuse, and its refusal text is shown as it is.
        AccountUtils.setUserId(app, "u-unknown");
        assertEquals("Unknown user u-unknown", enrollFace());
    }

    @Test
    public void enrollSelfieScreenOpensOnADeviceWithAFrontCamera() {
        // One front camera, id 0, is registered so that the selfie screen finds a camera when it
        // opens.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        EnrollUserActivity enroll = Robolectric.buildActivity(EnrollUserActivity.class).setup().get();
        enroll.findViewById(R.id.enroll_user_btn).performClick();
        Intent next = shadowOf(enroll).getNextStartedActivity();
        assertEquals(BioCloudSelfieActivity.class.getName(), next.getComponent().getClassName());
        BioCloudSelfieActivity selfie = Robolectric.buildActivity(BioCloudSelfieActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is still running after the idle, so it did not finish on start.
        assertFalse(selfie.isFinishing());
    }

    @Test
    public void selfieClockInIsMatchedAndPosted() throws Exception {
        // Enrolling first gives the identity service a face to match the clock-in selfie against.
        enrollFace();
        Fragment dialog = clockInWithSelfie();
        assertEquals(app.getString(R.string.text_success_clockin), alertMessage(dialog, "auth_alert"));
        List<SingleHistory> records = history();
        assertEquals(1, records.size());
        assertEquals("CLOCK_IN", records.get(0).getActionType());
        assertEquals("ONLINE", records.get(0).getClockInMode());
    }

    @Test
    public void offlineSelfieClockInIsUploadedLater() throws Exception {
        enrollFace();
        // Wi-Fi goes off only after enrolling, so enrollment runs online and only the clock-in
        // meets no network.
        setWifi(false);
        Fragment dialog = clockInWithSelfie();
        assertEquals(app.getString(R.string.no_internet_try_later), alertMessage(dialog, "auth_alert"));
        // The queued OfflineJobUploadServiceKitkat runs the auth job, then posts the clock-in.
        waitFor(() -> {
            try {
                return !history().isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The OFFLINE mode marks this record as the queued upload rather than a direct post.
        assertEquals("OFFLINE", history().get(0).getClockInMode());
    }

    /** Caches the organization's locations through the post-login loader, as after sign-in. */
    private void cacheLocationsAsAfterSignIn() throws Exception {
        // SignInActivity only hosts the loader; its main_layout container receives the fragment.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        Bundle args = new Bundle();
        // The loader receives the BioUser from a real login on the server, as JSON under bio_user.
        args.putString("bio_user", new Gson().toJson(client.userLogin(EMAIL, "s3cret!").execute().body().getBioUser()));
        LocationLoaderFragment loader = new LocationLoaderFragment();
        loader.setArguments(args);
        signIn.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, loader).commit();
        // The loader counts as done once the sign-in screen starts its next activity.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
    }

    /** MainActivity with the device at the given place, once its location field has settled. */
    private MainActivity mainScreenAt(double latitude, double longitude) throws Exception {
        // Both settings are written as 1 before MainActivity is built, so they are already in
        // place for anything the screen reads at start.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The simulated fix is sent to the GPS provider only after the screen has been set up.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        AutoCompleteTextView field = main.findViewById(R.id.act_location);
        // The field counts as ready once it has both an adapter and a tag; a further second then
        // passes before the field is used.
        waitFor(() -> field.getAdapter() != null && field.getTag() != null);
        long settled = System.currentTimeMillis() + 1000; // the screen settles on the default location
        waitFor(() -> System.currentTimeMillis() > settled);
        shadowOf(app).clearNextStartedActivities(); // the screens opened so far are not followed
        return main;
    }

    @Test
    public void clockButtonOpensTheSelfieScreenOnlyForAPaidOrganization() throws Exception {
        cacheLocationsAsAfterSignIn();
        enrollFace();
        MainActivity activity = mainScreenAt(6.5, 3.4);
        // The test waits for the static MainFragment.isInRightLocation check before clicking, so
        // the outcome turns on the subscription alone.
        waitFor(MainFragment::isInRightLocation);

        activity.findViewById(R.id.clock_in_button).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("message_alert") != null);
        // While unpaid, the expired-subscription title appears in message_alert and nothing is
        // started. Marking org-1 paid then lets the same button open the selfie screen.
        assertEquals(app.getString(R.string.expired_subscription_title), activity.getSupportFragmentManager()
                .findFragmentByTag("message_alert").getArguments().getString("message"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        Subscriptions.markPaid(server, "org-1");
        activity.findViewById(R.id.clock_in_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(BioCloudSelfieActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Gives an early clock-out reason through the dialog MainFragment.doClockOutWithReason shows, and waits for the clock-out dialog's alert. */
    private static Fragment clockOutWithReason(MainActivity activity, int reasonButton) throws Exception {
        // The reason dialog with the arguments MainFragment.doClockOutWithReason gives it.
        Bundle data = new Bundle();
        // The data the clock-out path passes: loc-1, its seeded point, the clock-out action and
        // RIGHT_LOCATION true.
        data.putString("LOCATION_ID", "loc-1");
        data.putParcelable("LATLNG", new LatLng(6.5, 3.4));
        data.putString("actionType", ActionType.CLOCK_OUT.getName());
        data.putBoolean("RIGHT_LOCATION", true);
        ClockOutReasonFragment reason = new ClockOutReasonFragment();
        reason.setArguments(data);
        reason.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_History_Details);
        FragmentManager fm = activity.getSupportFragmentManager();
        reason.show(fm, "clockOutReasonFragment");
        shadowOf(Looper.getMainLooper()).idle();

        ((RadioButton) reason.getView().findViewById(reasonButton)).setChecked(true);
        reason.getView().findViewById(R.id.btn_clock_out_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The clock-out dialog is found in the activity's manager under auth_alert, and its child
        // alert with the same tag carries the result.
        Fragment clockOut = fm.findFragmentByTag("auth_alert");
        waitFor(() -> alertMessage(clockOut, "auth_alert") != null);
        return clockOut;
    }

    @Test
    public void earlyClockOutWithReasonIsPostedWithoutSelfie() throws Exception {
        // No enrollment or subscription step comes first: an early clock-out with a reason goes
        // through without a selfie.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment clockOut = clockOutWithReason(activity, R.id.rb_feeling_unwell);
        assertEquals(activity.getString(R.string.text_success_clock_out_before_cob), alertMessage(clockOut, "auth_alert"));
        List<SingleHistory> records = history();
        assertEquals(1, records.size());
        assertEquals("CLOCK_OUT", records.get(0).getActionType());
        assertEquals("loc-1", records.get(0).getLocId());
    }

    @Test
    public void offlineEarlyClockOutsAtDifferentTimesAreBothQueued() throws Exception {
        setWifi(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment first = clockOutWithReason(activity, R.id.rb_feeling_unwell);
        assertEquals(app.getString(R.string.no_internet_try_later_clock_out), alertMessage(first, "auth_alert"));
        // The first result alert is closed with its okay button before the second reason dialog is
        // shown.
        first.getChildFragmentManager().findFragmentByTag("auth_alert").getView().findViewById(R.id.okay_btn).performClick();
        Fragment second = clockOutWithReason(activity, R.id.rb_closing_early);
        assertEquals(app.getString(R.string.no_internet_try_later_clock_out), alertMessage(second, "auth_alert"));

        // Both offline requests wait for the network as their own OfflineJobUploadService job.
        List<Long> queuedTimes = app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .filter(job -> OfflineJobUploadService.class.getName().equals(job.getService().getClassName()))
                .map(job -> ClockInRequest.getClockInRequest(job.getExtras().getString("CLOCK_IN_REQ")).getClockInTime())
                .sorted()
                .collect(Collectors.toList());
        // Each queued job's CLOCK_IN_REQ extra is parsed back into a ClockInRequest and the
        // clock-in times are sorted. Two entries, the first strictly smaller, show two separate
        // requests, neither replacing the other.
        assertEquals(2, queuedTimes.size());
        assertTrue(queuedTimes.get(0) < queuedTimes.get(1));
    }

    /** Types into the main screen's location field and gives the names its dropdown then lists. */
    private static List<String> typeLocation(AutoCompleteTextView field, String text) throws InterruptedException {
        field.setText(text);
        // The text gets 300 ms before the adapter's items are read back as OrganizationLocation
        // names.
        long filtered = System.currentTimeMillis() + 300; // the filter runs on its own thread
        waitFor(() -> System.currentTimeMillis() > filtered);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            names.add(((OrganizationLocation) field.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void clockInIsRecordedAtTheLocationTypedAndPickedInMain() throws Exception {
        String[][] locations = {{"loc-2", "Harbour Yard"}, {"loc-3", "East Dock"}, {"loc-4", "Branch"}};
        // Three more locations share the point 6.6, 3.5, where the main screen is then placed.
        for (String[] location : locations) {
            server.seedLocation("org-1", location[0], location[1], "2 High St", 6.6, 3.5, 200,
                    LocalTime.of(8, 0), 10, LocalTime.of(16, 0));
        }
        // Marked paid before the main screen opens, so the clock button goes on to the selfie
        // screen.
        Subscriptions.markPaid(server, "org-1");
        cacheLocationsAsAfterSignIn();
        enrollFace();
        MainActivity main = mainScreenAt(6.6, 3.5);
        AutoCompleteTextView field = main.findViewById(R.id.act_location);
        // Matching is not prefix-only. ar lies inside Harbour Yard, not at its start, and still
        // lists it. Dock and Do list only East Dock, and zz lists nothing.
        assertEquals(Arrays.asList("East Dock"), typeLocation(field, "Dock"));
        assertEquals(Arrays.asList("East Dock"), typeLocation(field, "Do"));
        assertEquals(Collections.emptyList(), typeLocation(field, "zz"));
        assertEquals(Arrays.asList("Harbour Yard"), typeLocation(field, "ar"));
        assertEquals("loc-3", clockInAtPicked(main, "Dock").getLocId());
    }

    /** Picks the first location the typed text lists, takes the clock button's selfie and gives the server's record of it. */
    private SingleHistory clockInAtPicked(MainActivity main, String typed) throws Exception {
        AutoCompleteTextView field = main.findViewById(R.id.act_location);
        typeLocation(field, typed);
        field.showDropDown();
        // The popup is read from the field's mPopup by reflection, and position 0, the first
        // listed location, is clicked in it.
        ListView choices = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        main.findViewById(R.id.clock_in_button).performClick();

        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The intent the main screen started carries the picked location, and the selfie flow runs
        // from that intent.
        clockInWithSelfie(shadowOf(main).getNextStartedActivity());
        // Index 0 is the record returned; the test that has two records expects it to be the newer
        // one.
        return history().get(0);
    }

    @Test
    public void clockInIsRecordedAtThePickedLocationWhileTheDefaultOneHasAClockIn() throws Exception {
        // The framework clock is set to the system clock before any clock-in is stored.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // DateUtils.isToday reads the framework's clock
        // loc-3 is seeded at 7.5, 4.4, apart from loc-1, and the main screen is later placed at
        // that point.
        server.seedLocation("org-1", "loc-3", "East Dock", "3 Quay Rd", 7.5, 4.4, 200,
                LocalTime.of(8, 0), 10, LocalTime.of(16, 0));
        Subscriptions.markPaid(server, "org-1");
        cacheLocationsAsAfterSignIn();
        enrollFace();
        clockInWithSelfie(); // logged at the default location, Head office, which now shows "Clock out"
        SingleHistory record = clockInAtPicked(mainScreenAt(7.5, 4.4), "Dock");
        assertEquals("loc-3", record.getLocId());
        assertEquals("CLOCK_IN", record.getActionType());
    }

    @Test
    public void reEnrollmentIsNotifiedAndStored() throws Exception {
        enrollFace();
        // The first enrollment's job id, kept so the check below can show that re-enrolling stored
        // a new one.
        String firstJobId = AccountUtils.getSmileJobId(app);
        // The re-enrollment's result alert is not awaited here; the broadcast and notification
        // below are.
        submitSelfie(true);
        // SmileIdEnrollmentWorker runs the update-image job.
        waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> "com.belsavo.iclocker.smile.upload.re_enroll".equals(i.getAction())));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.getNotification(1901) != null && app.getString(R.string.enrollment_successful)
                .equals(String.valueOf(notifications.getNotification(1901).extras.getCharSequence(Notification.EXTRA_TEXT))));
        AtomicReference<User> stored = new AtomicReference<>();
        new UserViewModel(app).fetchSingleUserLive(userId).observeForever(stored::set);
        // Waits until the local row's job id differs from the first one, then checks that it
        // matches the id AccountUtils now holds.
        waitFor(() -> stored.get() != null && !firstJobId.equals(stored.get().getSmileJobId()));
        assertEquals(AccountUtils.getSmileJobId(app), stored.get().getSmileJobId());
    }
}
