/*
 * Robolectric tests for sign-in, forgot password and change password, run against a BioCloudServer
 * that a JUnit rule provides. Before each test, an account is created through the app's own
 * Retrofit client and made a member of org-1. Each test types into a screen and clicks, then pumps
 * the main looper with await until a started activity, toast or dialog appears. Results are
 * checked in the app's saved account state, in the offline user store, and by logging in again
 * through the client. The static helpers nameNetworks, await, awaitNextActivity and type are also
 * used by the other test classes here.
 */
package com.belsavo.iclocker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MD5EncryptHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalTime;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;
import bioserver.Mails;

/** Jobs 4, 8 and 9: sign in online, forgot/reset password, change password. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    /**
     * PASSWORD is the password the account is created with in setup, and the plain text tests hash
     * with MD5 to look up the offline copy of the user.
     */
    private static final String EMAIL = "ada@example.org", PASSWORD = "s3cret1";

    /**
     * AccountUtils and the view models read and write their state through this application object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    private BioCloudClient client;

    /**
     * Order matters: the organization and location must exist before the member is added, and the
     * account must exist before addMember links its email to org-1.
     */
    @Before
    public void startServerWithAccount() throws Exception {
        server = serverRule.server();
        server.seedOrganization("org-1", "Acme", "ACME01");
        server.seedLocation("org-1", "loc-1", "Head office", "1 Main St", 6.5, 3.4, 200,
                LocalTime.of(9, 0), 15, LocalTime.of(17, 0));
        // The tests use this client to prepare accounts and to check logins outside the screens.
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Ada");
        request.setlName("Lovelace");
        request.setEmail(EMAIL);
        request.setPassword(PASSWORD);
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        request.setGdprCompliance(true);
        // A code of 0 is success as these tests read it, so setup stops at once if the account
        // could not be created.
        assertEquals(0, client.createUser(request).execute().body().getCode());
        // This membership is what makes AccountUtils.userHasCompany true after sign-in in the
        // first test.
        server.addMember("org-1", EMAIL);
        nameNetworks(app);
    }

    /** Robolectric's networks have no type name, which a device's have and the app reads. */
    public static void nameNetworks(Context context) {
        // Each NetworkInfo gets "WIFI" when its type is TYPE_WIFI and "MOBILE" otherwise; the
        // field is set by reflection because NetworkInfo has no setter for it.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            String name = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
            ReflectionHelpers.setField(info, "mTypeName", name);
        }
    }

    /** Runs the main looper (Retrofit callbacks, AsyncTask results) until done, for at most 10 s. */
    static boolean await(BooleanSupplier done) {
        // The deadline is 10 000 ms from now.
        long end = System.currentTimeMillis() + 10_000;
        // idle runs all queued main-looper tasks, and yield gives network and database threads
        // time to post more, so the loop repeats until the condition holds.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // On timeout this returns false rather than failing, so callers choose whether to assert.
        return done.getAsBoolean();
    }

    /**
     * Peek waits without consuming the intent; getNextStartedActivity then consumes it, so a later
     * call finds the activity started after this one. If none is started within 10 s, this returns
     * null.
     */
    static Intent awaitNextActivity(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The view with this id must be an EditText, or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * setup takes the activity through create, start and resume. The click only starts the
     * sign-in, which finishes in the background, so callers must await its result.
     */
    private SignInActivity signIn(String password) {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(activity, R.id.input_email, EMAIL);
        type(activity, R.id.input_password, password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    /**
     * The callback's user is wrapped in an array so that a null user still makes found non-null:
     * "callback ran, nothing stored" can then be told apart from "not answered yet". The lookup
     * key is the MD5 hash of the plain password.
     */
    private User storedUser(String password) {
        AtomicReference<User[]> found = new AtomicReference<>();
        new UserViewModel(app).fetchSingleUserOffline(u -> found.set(new User[]{u}), EMAIL,
                MD5EncryptHelper.generateMD5Hash(password));
        assertTrue(await(() -> found.get() != null));
        return found.get()[0];
    }

    /**
     * A new account has no enrollment, so a successful sign-in is expected to lead to
     * EnrollUserActivity, with the email and company membership saved.
     */
    @Test
    public void signInStoresAccountAndLeadsUnenrolledUserToEnrollment() {
        SignInActivity activity = signIn(PASSWORD);

        Intent next = awaitNextActivity(activity);
        assertEquals(EnrollUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountUtils.hasSignedIn(app));
        assertEquals(EMAIL, AccountUtils.getUserEmail(app));
        assertTrue(AccountUtils.userHasCompany(app));
        assertNotNull("the user is kept for offline sign-in", storedUser(PASSWORD));
    }

    /**
     * The screen shows the error as a toast, starts no activity and keeps no user, so storedUser
     * returns an array holding null.
     */
    @Test
    public void wrongPasswordIsRefusedAndNothingStored() {
        SignInActivity activity = signIn("wrong99");

        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AccountUtils.hasSignedIn(app));
        assertNull(storedUser("wrong99"));
    }

    /**
     * Builds the activity with the given intent and takes it through create, start and resume.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills the current and new password fields and submits; the change itself completes in the
     * background.
     */
    private static void changePassword(ChangePassword activity, String current, String next) {
        type(activity, R.id.old_password, current);
        type(activity, R.id.new_password, next);
        activity.findViewById(R.id.change_password_btn).performClick();
    }

    /**
     * Success is shown as a DialogFragment tagged "alert". On timeout the assertion message is the
     * latest toast, which carries any error the screen showed.
     */
    private static DialogFragment awaitConfirmation(ChangePassword activity) {
        boolean shown = await(() -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), shown);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
    }

    /**
     * Logs in through the client and returns the server's code: 0 for a valid password, and -3 for
     * an old password, as the tests below expect.
     */
    private int loginCode(String password) throws Exception {
        return client.userLogin(EMAIL, password).execute().body().getCode();
    }

    /**
     * The flow is: the reset email is submitted and its AlertDialog confirmed, the temporary
     * password is read from the last mail after the given prefix, ChangePassword is opened with
     * the intent ForgotPassword started, and then the okay button of the confirmation is clicked.
     */
    @Test
    public void forgottenPasswordIsResetThenChangedAndUserSignedIn() throws Exception {
        ForgotPassword forgot = launch(ForgotPassword.class, new Intent(app, ForgotPassword.class));
        type(forgot, R.id.reset_email, EMAIL);
        forgot.findViewById(R.id.submit_btn).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String temporary = Mails.lastMail(server, EMAIL, "Your temporary password is ");

        ChangePassword change = launch(ChangePassword.class, awaitNextActivity(forgot));
        changePassword(change, temporary, "n3wpass");
        awaitConfirmation(change).getDialog().findViewById(R.id.okay_btn).performClick();

        Intent next = awaitNextActivity(change);
        assertEquals(EnrollUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountUtils.hasSignedIn(app));
        // Afterwards only the new password works and the temporary one is refused with -3.
        assertEquals(0, loginCode("n3wpass"));
        assertEquals(-3, loginCode(temporary));
    }

    /**
     * Setting the saved email is the precondition for a signed-in change, since no sign-in screen
     * runs here.
     */
    @Test
    public void signedInUserChangesPassword() throws Exception {
        AccountUtils.setUserEmail(app, EMAIL);
        ChangePassword change = launch(ChangePassword.class, new Intent(app, ChangePassword.class));
        changePassword(change, PASSWORD, "n3wpass");

        DialogFragment confirmation = awaitConfirmation(change);
        assertEquals(change.getString(R.string.password_updated),
                ((TextView) confirmation.getDialog().findViewById(R.id.tv_clockin_message)).getText().toString());
        assertEquals(0, loginCode("n3wpass"));
        assertEquals(-3, loginCode(PASSWORD));
    }

    /**
     * The toast text must match exactly, and the original password must still log in with code 0.
     */
    @Test
    public void wrongCurrentPasswordLeavesPasswordUnchanged() throws Exception {
        AccountUtils.setUserEmail(app, EMAIL);
        ChangePassword change = launch(ChangePassword.class, new Intent(app, ChangePassword.class));
        changePassword(change, "guess99", "n3wpass");

        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("The current password is wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(0, loginCode(PASSWORD));
    }
}
