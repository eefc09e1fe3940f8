/*
 * Checks which activity the app's start-up routing ends on, starting from SplashScreenActivity,
 * for account flags written through AccountUtils before launch. Each test writes its flags and
 * then calls startedScreen. That runs StartProgram.startFromSplash to follow the activities the
 * app starts itself, and returns the class of the last one.
 */
package com.belsavo.iclocker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belsavo.iclocker.activity.MainActivity;
import com.belsavo.iclocker.activity.WelcomeActivity;
import com.belsavo.iclocker.singledevice.activity.AttendeeListActivity;
import com.belsavo.iclocker.utils.AccountUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bioserver.BioCloudServerRule;

/** Where the app's own routing leads from SplashScreenActivity, by the account's state. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final BioCloudServerRule serverRule = new BioCloudServerRule();

    /**
     * Only the final activity's class is compared, so the screens passed through on the way are
     * not checked.
     */
    private Class<?> startedScreen() {
        return StartProgram.startFromSplash().getClass();
    }

    @Test
    public void firstStartShowsWelcome() {
        assertEquals(WelcomeActivity.class, startedScreen());
    }

    @Test
    public void signedInEnrolledUserKeptSignedInGoesToMain() {
        // Both tests that end past the welcome screen write first-time false first; the first test
        // writes nothing before launching.
        AccountUtils.setUserFirstTime(app, false);
        AccountUtils.setUserId(app, "u-1");
        AccountUtils.setUserEmail(app, "ada@example.org");
        AccountUtils.setUserSignedIn(app, true);
        AccountUtils.setUserEnrollment(app, true);
        AccountUtils.setKeepSignedIn(app, true);
        assertEquals(MainActivity.class, startedScreen());
    }

    @Test
    public void singleDeviceAdminKeptSignedInGoesToAttendeeList() {
        AccountUtils.setUserFirstTime(app, false);
        AccountUtils.setKeepAdminSignedIn(app, true);
        assertEquals(AttendeeListActivity.class, startedScreen());
    }
}
