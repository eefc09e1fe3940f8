/*
 * Robolectric tests for creating an account and verifying its email, run against the
 * BioCloudServer from the rule and reusing await, awaitNextActivity and type from SignInJobsTest.
 * No account exists at the start; tests that need a registered email first call createAccount,
 * which uses the app's client. fillSignUp walks the two sign-up screens. The verification tests
 * open SplashScreenActivity with a VIEW intent carrying a link. The Google test hands
 * CreateUserActivity a made-up sign-in result. Outcomes are checked through started activities,
 * toasts, the offline user store, the saved account state and further client calls.
 */
package com.belsavo.iclocker.activity;

import static com.belsavo.iclocker.activity.SignInJobsTest.await;
import static com.belsavo.iclocker.activity.SignInJobsTest.awaitNextActivity;
import static com.belsavo.iclocker.activity.SignInJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.activity.ui.signup.CompleteSignUpActivity;
import com.belsavo.iclocker.database.model.User;
import com.belsavo.iclocker.database.viewmodel.UserViewModel;
import com.belsavo.iclocker.interfaces.BioCloudClient;
import com.belsavo.iclocker.rest.request.CreateUserRequest;
import com.belsavo.iclocker.services.HttpClientBuilder;
import com.belsavo.iclocker.utils.AccountUtils;
import com.belsavo.iclocker.utils.MD5EncryptHelper;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import bioserver.BioCloudServer;
import bioserver.BioCloudServerRule;
import bioserver.Mails;

/** Jobs 2 and 3: create an account, verify its email from the link. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

    /**
     * The password both for createAccount and for the form, so a duplicate registration uses
     * identical data apart from the path it takes.
     */
    private static final String EMAIL = "grace@example.org", PASSWORD = "s3cret1";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();
    private BioCloudServer server;
    private BioCloudClient client;

    /**
     * Unlike SignInJobsTest, no organization is seeded and no account is created here.
     */
    @Before
    public void startServer() {
        server = serverRule.server();
        client = new HttpClientBuilder(true).createService(BioCloudClient.class);
        SignInJobsTest.nameNetworks(app);
    }

    /**
     * Registers EMAIL through the client, bypassing the screens, and fails at once unless the code
     * is 0. The server is then expected to send a verification mail that the verification tests
     * read.
     */
    private void createAccount() throws Exception {
        CreateUserRequest request = new CreateUserRequest();
        request.setfName("Grace");
        request.setlName("Hopper");
        request.setEmail(EMAIL);
        request.setPassword(PASSWORD);
        request.setCustomerType(CreateUserRequest.CustomerType.I);
        assertEquals(0, client.createUser(request).execute().body().getCode());
    }

    /** SignUpActivity's email step, then CompleteSignUpActivity's form, as the user fills them. */
    private CompleteSignUpActivity fillSignUp() {
        // setup takes the screen through create, start and resume before typing.
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.etInputEmail, EMAIL);
        signUp.findViewById(R.id.btnValidateEmail).performClick();
        // The started intent is read at once, with no await, so this relies on the email step
        // starting CompleteSignUpActivity within the click itself. That intent carries the email
        // into the second screen.
        Intent next = shadowOf(signUp).getNextStartedActivity();
        CompleteSignUpActivity complete = Robolectric.buildActivity(CompleteSignUpActivity.class, next).setup().get();
        type(complete, R.id.etInputFullName, "Grace Hopper");
        type(complete, R.id.etPhoneNumber, "8031234567");
        type(complete, R.id.inputPassword, PASSWORD);
        // Creating the account runs in the background, so callers await its outcome.
        complete.findViewById(R.id.btnCreateAccount).performClick();
        return complete;
    }

    /**
     * The intent names SplashScreenActivity explicitly and carries the link as data with
     * ACTION_VIEW, as a tapped link would arrive. The email and token travel as query parameters.
     */
    private Intent verificationLink(String token) {
        Uri link = Uri.parse("https://app.example/verify?email=" + EMAIL + "&token=" + token);
        return new Intent(Intent.ACTION_VIEW, link, app, SplashScreenActivity.class);
    }

    /**
     * Returns the server's code for verifying the token: 0 the first time and -22 once the email
     * is already verified, as the tests below read it.
     */
    private int verifyCode(String token) throws Exception {
        return client.verifyUser(EMAIL, token).execute().body().getCode();
    }

    /**
     * Success is checked four ways: the next screen is enrollment, the password logs in through
     * the client, the saved state says signed in, and the offline user found under the MD5 hash of
     * the password holds the typed phone number. The array wrapper lets a null user end the wait.
     */
    @Test
    public void createdAccountIsSignedInAndGoesToEnrollment() throws Exception {
        CompleteSignUpActivity complete = fillSignUp();

        Intent next = awaitNextActivity(complete);
        assertEquals(EnrollUserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, client.userLogin(EMAIL, PASSWORD).execute().body().getCode());
        assertTrue(AccountUtils.hasSignedIn(app));
        AtomicReference<User[]> stored = new AtomicReference<>();
        new UserViewModel(app).fetchSingleUserOffline(u -> stored.set(new User[]{u}), EMAIL,
                MD5EncryptHelper.generateMD5Hash(PASSWORD));
        assertTrue(await(() -> stored.get() != null));
        assertNotNull(stored.get()[0]);
        assertEquals("8031234567", stored.get()[0].getPhone());
    }

    /**
     * The email is registered before the form is sent, so the server refuses it, the toast shows
     * its message and no screen follows.
     */
    @Test
    public void emailAlreadyRegisteredIsRefused() throws Exception {
        createAccount();
        CompleteSignUpActivity complete = fillSignUp();

        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("An account with this email already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountUtils.hasSignedIn(app));
        assertNull(shadowOf(complete).getNextStartedActivity());
    }

    /**
     * The token is the text after the prefix in the last mail to EMAIL. Verifying it again
     * afterwards returns -22, which shows the splash screen really verified the email before
     * opening CompleteSignUpActivity with the email extra.
     */
    @Test
    public void verificationLinkVerifiesEmailAndOpensCompleteSignUp() throws Exception {
        createAccount();
        String token = Mails.lastMail(server, EMAIL, "Your verification code is ");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, verificationLink(token)).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(CompleteSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, next.getStringExtra("email"));
        assertEquals("already verified", -22, verifyCode(token));
    }

    /**
     * The wrong token always differs from the real one: "000000" is used unless the real token is
     * "000000", in which case "111111" is used. The real token then still verifies with code 0, so
     * the wrong one changed nothing.
     */
    @Test
    public void wrongTokenVerifiesNothingAndOpensSignUp() throws Exception {
        createAccount();
        String token = Mails.lastMail(server, EMAIL, "Your verification code is ");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                verificationLink(token.equals("000000") ? "111111" : "000000")).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, verifyCode(token));
    }

    /**
     * The WorkManager initializer provider is set up before the activity starts.
     */
    @Test
    public void googleSignUpOnCreateUserReachesThePostLoginScreen() throws Exception {
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(R.id.btnGoogleSignIn)).getChildAt(0).performClick();
        // Google's answer: an account whose ID token (a JWT) names the email.
        String claims = Base64.getUrlEncoder().encodeToString(("{\"email\":\"" + EMAIL + "\"}").getBytes());
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"tokenId\":\"h." + claims
                + ".s\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g\",\"grantedScopes\":[]}");
        // The extras use the keys under which the Google sign-in result is read from the returned
        // intent, and they report success.
        Intent answer = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Delivers the answer to onActivityResult as the result of the intent that the button
        // click started.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);

        // A new Google user is expected to reach the GDPR licence screen next, with the token's
        // email saved as the user's email.
        Intent next = awaitNextActivity(activity);
        assertEquals(GdprLicenseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EMAIL, AccountUtils.getUserEmail(app));
    }
}
