/*
 * Shows a three-slide intro pager built on the welcome-screen library, unless the stored account
 * state allows going straight to the main screen. onStart checks three AccountUtils flags and,
 * when all hold, opens MainActivity and finishes. Otherwise the library renders the pages that
 * configuration() describes, and building that configuration also clears the first-time flag. A
 * result for request code 1 is only logged.
 */
package com.belsavo.iclocker.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.belsavo.iclocker.R;
import com.belsavo.iclocker.fragment.WelcomeFragment;
import com.belsavo.iclocker.utils.AccountUtils;
import com.stephentuso.welcome.FragmentWelcomePage;
import com.stephentuso.welcome.WelcomeConfiguration;

public class WelcomeActivity extends com.stephentuso.welcome.WelcomeActivity {
    @Override
    protected void onStart() {
        super.onStart();
        // The check runs on every start, not just on first creation, so returning to this screen
        // with all three flags set also forwards to MainActivity.
        boolean signed_in = AccountUtils.hasSignedIn(this);
        boolean has_enrolled = AccountUtils.hasEnrolled(this);
        boolean keep_signed_in = AccountUtils.isKeepSignedIn(this);

        if (signed_in && has_enrolled && keep_signed_in) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish() takes this screen off the back stack, so Back from MainActivity does not
            // land on the slides.
            finish();
        }
    }

    @Override
    protected WelcomeConfiguration configuration() {
        // Each slide fragment is built once here and captured by its page below, so repeated
        // fragment() calls hand back the same instance.
        WelcomeFragment fragment1 = WelcomeFragment.newInstance(getString(R.string.slide_one), R.drawable.group_547);
        WelcomeFragment fragment2 = WelcomeFragment.newInstance(getString(R.string.slide_two), R.drawable.company);
        WelcomeFragment fragment3 = WelcomeFragment.newInstance(getString(R.string.slide_three), R.drawable.smile);
        // The first-time flag is cleared as soon as the configuration is built, whether the user
        // later finishes, skips or leaves the slides.
        AccountUtils.setUserFirstTime(this, false);
        return new WelcomeConfiguration.Builder(this)
                .defaultBackgroundColor(R.color.white)
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        return fragment1;
                    }
                })
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        return fragment2;
                    }
                })
                .page(new FragmentWelcomePage() {
                    @Override
                    protected Fragment fragment() {
                        return fragment3;
                    }
                })
                .swipeToDismiss(false)
                .showPrevButton(true)
                .animateButtons(true)
                .showNextButton(true)
                .bottomLayout(WelcomeConfiguration.BottomLayout.INDICATOR_ONLY)
                .canSkip(true)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            // For request code 1, data must be non-null, because the extra is read before
            // resultCode is checked. The value is logged either way, and logged a second time on
            // RESULT_OK.
            String actionType = data.getStringExtra("welcome_screen_key");
            Log.e("WelcomeActivity", "onActivityResult: "+actionType );
            if (resultCode == RESULT_OK){
                Log.e("WelcomeActivity", "onActivityResult: "+actionType );
            }
        }
    }
}
