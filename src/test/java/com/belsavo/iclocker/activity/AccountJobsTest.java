/*
 * Drives account screens under Robolectric against the server from BioCloudServerRule, checking
 * both what the screens show and what the server then holds. The @Before method creates a user
 * through the app's own Retrofit client and writes the signed-in flags that later screens read, so
 * each test starts signed in. Tests launch an activity, act on its views, and use awaitUntil to
 * run the main looper while server replies and view-model callbacks arrive. Afterwards the same
 * client reads the server's state back, such as the license flag or the invites.
 */
package com.belsavo.iclocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.webkit.WebView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.BioCloudDatabase;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.fragment.MainFragment;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.InviteRequestItem;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;

/** Jobs 7, 19, 20 and 22: accept terms, join an organization, set the default location, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String EMAIL = "ada@example.org";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    /**
     * Built with the app's HttpClientBuilder; tests use it to create the user and to read the
     * server's state directly.
     */
    private BioCloudClient client;

    @Before
    public void start() throws Exception {
        server = serverRule.server();
        // The join tests' code ACME01 and the location test's org-1 both refer to this seeded
        // organization.
        server.seedOrganization("org-1", "Acme", "ACME01");
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Ada");
        request.setlName("Lovelace");
        request.setEmail(EMAIL);
        request.setPassword("s3cret!");
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        request.setGdprCompliance(false);
        request.setDeviceType("DROID");
        // The server assigns the user id; it is read from the creation response and stored as the
        // signed-in account below.
        String userId = client.createUser(request).execute().body().getBioUser().getUserId();
        // The signed-in account, as sign-in stores it.
        AccountUtils.setUserId(app, userId);
        AccountUtils.setUserEmail(app, EMAIL);
        AccountUtils.setUserSignedIn(app, true);
        AccountUtils.setUserEnrollment(app, true);
        AccountUtils.setKeepSignedIn(app, true);
    }

    /** Runs the main looper (and so Retrofit and view-model callbacks) until the condition holds. */
    private static void awaitUntil(BooleanSupplier condition) {
        // Ten-second deadline from now; each pass idles the main looper and yields, so background
        // threads such as network calls can make progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // The condition is read once more after the loop, so one that turns true on the last pass
        // still passes, and a timeout fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void acceptingTheTermsIsSentToTheServerThenMainOpens() throws Exception {
        Intent intent = new Intent(app, GdprLicenseActivity.class).putExtra("from_sign_up", false);
        GdprLicenseActivity activity = Robolectric.buildActivity(GdprLicenseActivity.class, intent).setup().get();
        Button ok = activity.findViewById(R.id.btn_gdpr_accept);
        // The button is disabled before the terms page loads; the simulated load below comes
        // between this check and the click.
        assertFalse(ok.isEnabled());

        // Fires the WebView client's callbacks for a successful page load, without any real page
        // being fetched.
        shadowOf((WebView) activity.findViewById(R.id.wv_gdpr_main_text)).performSuccessfulPageLoadClientCallbacks();
        ok.performClick();

        // peek leaves the started intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        awaitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh login shows that the acceptance was stored on the server, not only on the
        // device.
        assertTrue(client.userLogin(EMAIL, "s3cret!").execute().body().getBioUser().hasAcceptedLicense());
    }

    /**
     * Shared by both join tests: opens the screen, enters the code, presses the join button, and
     * returns once an alert fragment exists, whatever the outcome.
     */
    private JoinInstitutionActivity requestToJoin(String code) {
        JoinInstitutionActivity activity = Robolectric.buildActivity(JoinInstitutionActivity.class).setup().get();
        // Waits for parent_view to become visible before typing; the join button is also looked up
        // inside that view.
        awaitUntil(() -> activity.findViewById(R.id.parent_view).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.et_institution_code)).setText(code);
        // The button is found by its label, the join_institution string, rather than by its id.
        findButton(activity.findViewById(R.id.parent_view), activity.getString(R.string.join_institution)).performClick();
        awaitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        return activity;
    }

    /**
     * Depth-first search that returns the first Button, in child order, whose text equals text. It
     * returns null for a view that is neither a matching Button nor a group, and for a tree with
     * no match.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void joiningByCodeLeavesAPendingInvite() throws Exception {
        JoinInstitutionActivity activity = requestToJoin("ACME01");

        // For a bad code, unknownCodeLeavesNoInvite expects this same button to be GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_see_request).getVisibility());
        List<InviteRequestItem> invites = client.getInvites(EMAIL).execute().body().getData();
        assertEquals(1, invites.size());
        assertEquals("Acme", invites.get(0).getOrgName());
        // Compared ignoring case, so both PENDING and pending pass.
        assertTrue("PENDING".equalsIgnoreCase(invites.get(0).getStatus()));
    }

    @Test
    public void leavingTheJoinTabWhileItsRequestRunsStillLeavesThePendingInvite() throws Exception {
        // A different screen from JoinInstitutionActivity, with its own code field and button; its
        // result is checked on the server the same way.
        ActivityController<JoinCompanyActivity> join = Robolectric.buildActivity(JoinCompanyActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) join.get().findViewById(R.id.et_company_code)).setText("ACME01");
        join.get().findViewById(R.id.btn_join_institution).performClick();
        // The activity is torn down right after the click, with no idle in between, so the request
        // outlives its screen.
        join.pause().stop().destroy();
        // The invite is polled on the server; IOException is rethrown unchecked because
        // BooleanSupplier.getAsBoolean cannot throw checked exceptions.
        awaitUntil(() -> {
            try {
                return client.getInvites(EMAIL).execute().body().getData().size() == 1;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // The reply reaches the detached tab.
        for (int i = 0; i < 50; i++) {
            // Fifty passes of idle plus a 20 ms sleep give the late reply about one second to
            // arrive; the test passes if handling it on the destroyed screen throws nothing.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void unknownCodeLeavesNoInvite() throws Exception {
        JoinInstitutionActivity activity = requestToJoin("NOPE");

        // A code that no seeded organization has, here NOPE, leaves the see-request button GONE
        // and no invite on the server.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_see_request).getVisibility());
        assertTrue(client.getInvites(EMAIL).execute().body().getData().isEmpty());
    }

    @Test
    public void chosenLocationBecomesTheDefault() {
        // The organization and its location are written to the local database under the signed-in
        // user's id, as a sign-in would write them.
        String userId = AccountUtils.getUserId(app);
        Organization organization = new Organization();
        organization.setOrgId("org-1");
        organization.setName("Acme");
        organization.setOrgCode("ACME01");
        organization.setUserId(userId);
        new OrganizationViewModel(app).insertSingleOrganization(organization);
        OrganizationLocation location = new OrganizationLocation();
        location.locationId = "loc-7";
        location.organizationId = "org-1";
        location.setName("Head office");
        location.setUserId(userId);
        location.setActive(true);
        // Only the location insert takes a completion callback, so this flag marks when seeding is
        // done; the organization insert before it is not awaited.
        AtomicReference<Boolean> seeded = new AtomicReference<>(false);
        new OrganizationLocationViewModel(app).insertSingleLocation(location, () -> seeded.set(true));
        awaitUntil(seeded::get);
        // Stored at an earlier sign-in: reopened, the database has no pending change to report.
        BioCloudDatabase.getDatabase(app).close();
        // The instance is dropped after closing, so the activity opens a new one.
        BioCloudDatabase.getDatabase(app).destroyInstance();

        SetLocationActivity activity = Robolectric.buildActivity(SetLocationActivity.class).setup().get();
        // With the one seeded organization, the spinner is awaited at two entries and the second
        // one, index 1, is then picked. The location spinner below follows the same pattern.
        awaitUntil(() -> activity.findViewById(R.id.org_spinner) != null
                && ((Spinner) activity.findViewById(R.id.org_spinner)).getCount() == 2);
        ((Spinner) activity.findViewById(R.id.org_spinner)).setSelection(1);
        Spinner locations = activity.findViewById(R.id.loc_spinner);
        awaitUntil(() -> locations.getAdapter() != null && locations.getCount() == 2);
        locations.setSelection(1);
        activity.findViewById(R.id.btn_set_default_location).performClick();

        // The screen stores it from its own lookup's callback, so the first read may come first.
        UserDefaultLocation stored = null;
        // Up to three reads. The callback stores its value inside an Object[], so a null result
        // still marks the read as finished, and the loop then tries again.
        for (int i = 0; i < 3 && stored == null; i++) {
            AtomicReference<Object[]> read = new AtomicReference<>();
            new UserDefaultLocationViewModel(app).fetchSingleUserDefaultLocation(userId, d -> read.set(new Object[]{d}));
            awaitUntil(() -> read.get() != null);
            stored = (UserDefaultLocation) read.get()[0];
        }
        assertNotNull(stored);
        assertEquals("loc-7", stored.getLocationId());
        assertEquals("org-1", stored.getOrganizationId());
        // Saving the default also leaves an alert fragment on the screen.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert"));
    }

    @Test
    public void drawerLogoutClearsTheAccount() {
        // The manifest's provider, as the device installs it before the app's screens.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView bottom = activity.findViewById(R.id.navigation_drawer_bottom);
        // Runs the bottom drawer's logout item directly, without opening the drawer; it raises a
        // confirmation dialog, whose positive button is pressed next.
        bottom.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the signed-in flag clears; the other account fields are then expected at
        // their defaults.
        awaitUntil(() -> !AccountUtils.hasSignedIn(app));
        assertEquals(AccountUtils.DEFAULT_USER_ID, AccountUtils.getUserId(app));
        assertFalse(AccountUtils.isKeepSignedIn(app));
        assertFalse(AccountUtils.hasEnrolled(app));
        assertEquals(app.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beginBuildsTheTourOnce() {
        // Same setup as the logout test: the provider first, then MainActivity, then an idle so
        // that MainFragment and its tutorial dialog are attached.
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MainFragment main = (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        // The tutorial is a child fragment of MainFragment under the tag tutorial; its begin_tour
        // button is pressed once.
        DialogFragment tutorial = (DialogFragment) main.getChildFragmentManager().findFragmentByTag("tutorial");
        tutorial.getView().findViewById(R.id.begin_tour).performClick();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counts the TapTargetView children placed directly on the decor view. Exactly one means a
        // single press built a single tour; a second overlay would make the count 2.
        int shown = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            shown += decor.getChildAt(i) instanceof TapTargetView ? 1 : 0;
        }
        assertEquals(1, shown);
    }
}
