/*
 * Stand-in for the welcome screen library's WelcomePage (com.stephentuso:welcome), which no
 * registry serves: one page of a WelcomeActivity.
 */
package com.stephentuso.welcome;

import android.support.v4.app.Fragment;

public abstract class WelcomePage {

    /** The fragment showing the page. */
    protected abstract Fragment fragment();

    /** Told about paging by WelcomeActivity, when a page's fragment implements it. */
    public interface OnChangeListener {

        void onWelcomeScreenPageScrolled(int pageIndex, float offset, int offsetPixels);

        void onWelcomeScreenPageSelected(int pageIndex, int prevIndex);

        void onWelcomeScreenPageScrollStateChanged(int state, int oldState);
    }
}
