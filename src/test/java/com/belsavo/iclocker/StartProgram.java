package com.belsavo.iclocker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsavo.iclocker.activity.SplashScreenActivity;
import com.belsavo.iclocker.utils.MyWorkManagerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import bioserver.BioCloudServer;
import sidserver.SidServer;

/**
 * The program's start in its host, Robolectric: with the server replacement and the
 * identity-service stand-in running on this machine and the app pointed at them, it launches
 * SplashScreenActivity, follows the activities the app starts itself, clicks nothing, and prints
 * the screen that shows with its visible texts. Run it with
 * mvn -B -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() {
        BioCloudServer server = BioCloudServer.start(0);
        SidServer identityService = SidServer.start(0);
        System.setProperty("iclocker.server.url", server.baseUrl());
        System.setProperty("iclocker.sid.partner.url", identityService.partnerUrl());
        System.setProperty("iclocker.sid.lambda.url", identityService.lambdaUrl());
        HttpsURLConnection.setDefaultSSLSocketFactory(identityService.clientSslContext().getSocketFactory());
        try {
            Activity screen = startFromSplash();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : visibleTexts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            identityService.stop();
            server.stop();
        }
    }

    /**
     * Does what the device does before the app's first screen: installs the manifest's content
     * provider (MyWorkManagerInitializer), then launches SplashScreenActivity and follows on.
     */
    static Activity startFromSplash() {
        Robolectric.setupContentProvider(MyWorkManagerInitializer.class, "com.belsavo.iclocker.workmanager-init");
        return follow(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    /**
     * Launches the intent's activity and each activity it goes on to start, letting the main
     * looper run as time passes, and returns the last one.
     */
    public static Activity follow(Intent intent) {
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = nextAppScreen(activity);
        }
        return activity;
    }

    /** The next screen of the app the activity started; other apps' screens (settings) are left. */
    private static Intent nextAppScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
