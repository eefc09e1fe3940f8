/*
 * Runs LocationLoaderFragment the way the sign-in screen hosts it after a login. It works against
 * an in-process BioCloudServer that startServer seeds with one organization and one location. Each
 * test creates a user and logs in through the REST client, and stores the user id. runLoader then
 * hands the fragment the user as JSON plus the password, and pumps the main looper until some
 * screen is started. The first test reads the cached organization, location and default location
 * back through the view models with await.
 */
package com.belsavo.iclocker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.EnrollUserActivity;
import com.belsavo.iclocker.activity.GdprLicenseActivity;
import com.belsavo.iclocker.activity.SignInActivity;
import com.belsavo.iclocker.database.model.Organization;
import com.belsavo.iclocker.database.model.OrganizationLocation;
import com.belsavo.iclocker.database.model.UserDefaultLocation;
import com.belsavo.iclocker.database.viewmodel.OrganizationLocationViewModel;
import com.belsavo.iclocker.database.viewmodel.OrganizationViewModel;
import com.belsavo.iclocker.database.viewmodel.UserDefaultLocationViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.rest.response.login.BioUser;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;

/** Job 6: LocationLoaderFragment, as the sign-in screen hosts it after a successful login. */
@RunWith(RobolectricTestRunner.class)
public class PostLoginSetupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    /**
     * Set in startServer before any seeding; tests may still add members to it at run time, as the
     * first test does.
     */
    private BioCloudServer server;
    private BioCloudClient client;

    @Before
    public void startServer() {
        server = serverRule.server();
        server.seedOrganization("org-1", "Acme", "ACME01");
        // The 200 is the radius threshold the first test reads back from the cache, and loc-1 is
        // org-1's only location.
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
    }

    /** Signs the user up and in on the server; returns the user as the login answers it. */
    private BioUser signUpAndLogIn(String email, boolean acceptedTerms) throws Exception {
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Ada");
        request.setlName("Lovelace");
        request.setEmail(email);
        request.setPassword("s3cret!");
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        request.setGdprCompliance(acceptedTerms);
        request.setDeviceType("DROID");
        // The sign-up answer is not checked, so a failed sign-up shows up at the login on the next
        // line.
        client.createUser(request).execute();
        BioUser user = client.userLogin(email, "s3cret!").execute().body().getBioUser();
        AccountUtils.setUserId(app, user.getUserId()); // as SignInUser stores it
        return user;
    }

    /** Shows the fragment in SignInActivity's main_layout as SignInUser does; returns the next screen. */
    private Intent runLoader(SignInActivity activity, BioUser user) {
        Bundle args = new Bundle();
        // The user goes in as a Gson JSON string under bio_user, with the password beside it under
        // pw.
        args.putString("bio_user", new Gson().toJson(user));
        args.putString("pw", "s3cret!");
        LocationLoaderFragment fragment = new LocationLoaderFragment();
        fragment.setArguments(args);
        // commit only queues the transaction, so the fragment is not attached until the main
        // looper is idled below.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment).commit();
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to ten seconds and stops at the first started activity. idle runs what is
        // queued on the main looper, and yield gives background network or database threads a
        // turn. peek leaves the intent for getNextStartedActivity to take.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", next);
        return next;
    }

    /** Runs the main looper until the view model's listener has given its value. */
    private static <T> T await(Consumer<Consumer<T>> query) {
        // The one-element array lets a listener that answers null still end the wait: a null
        // reference means not called yet, and an array holding null is returned as null.
        AtomicReference<Object[]> result = new AtomicReference<>();
        query.accept(value -> result.set(new Object[]{value}));
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("listener was not called", result.get());
        // Unchecked, so a value of another type fails only at the caller's assignment, with a
        // ClassCastException.
        @SuppressWarnings("unchecked") T value = (T) result.get()[0];
        return value;
    }

    @Test
    public void memberOrganizationsAndLocationsAreCachedThenUnenrolledUserGoesToEnroll() throws Exception {
        // Membership is added by email before the account exists, so the loader finds org-1 for
        // this user.
        server.addMember("org-1", "ada@example.org");
        BioUser user = signUpAndLogIn("ada@example.org", true);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        Intent next = runLoader(activity, user);

        assertEquals(EnrollUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountUtils.userHasCompany(app));
        String userId = user.getUserId();
        // l::accept adapts await's Consumer to the view model's own listener type, and each await
        // builds a fresh view model.
        Organization org = await(l -> new OrganizationViewModel(app)
                .fetchSingleOrganization("org-1", userId, l::accept));
        assertEquals("Acme", org.getName());
        assertEquals("ACME01", org.getOrgCode());
        OrganizationLocation loc = await(l -> new OrganizationLocationViewModel(app)
                .fetchSingleLocation("loc-1", userId, l::accept));
        assertEquals("Head office", loc.getName());
        assertEquals("org-1", loc.getOrganizationId());
        assertEquals(200, loc.getRadiusThreshold());
        // The only location becomes the user's default.
        UserDefaultLocation defaultLocation = await(l -> new UserDefaultLocationViewModel(app)
                .fetchSingleUserDefaultLocation(userId, l::accept));
        assertEquals("loc-1", defaultLocation.getLocationId());
    }

    @Test
    public void userWhoHasNotAcceptedTheTermsIsSentToThemFirst() throws Exception {
        // No membership is added, and the terms are not accepted at sign-up.
        BioUser user = signUpAndLogIn("bob@example.org", false);
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        Intent next = runLoader(activity, user);

        assertEquals(GdprLicenseActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing, so it checks that
        // from_sign_up is both present and false.
        assertFalse(next.getBooleanExtra("from_sign_up", true));
        assertFalse(AccountUtils.userHasCompany(app));
    }
}
