/*
 * Stand-in for the welcome screen library's WelcomeConfiguration: the pages and their background.
 * Only the indicator-only bottom layout is rebuilt, which shows no buttons, so the button settings
 * are accepted and not used.
 */
package com.stephentuso.welcome;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the pages and the background colour. Unlike the library, its builder ignores the
 * context and the skip, swipe, button and bottom-layout settings.
 */
public final class WelcomeConfiguration {

    public enum BottomLayout { INDICATOR_ONLY }

    final List<WelcomePage> pages;
    final int backgroundColorRes;

    private WelcomeConfiguration(Builder builder) {
        pages = new ArrayList<>(builder.pages);
        backgroundColorRes = builder.backgroundColorRes;
    }

    public static final class Builder {

        private final List<WelcomePage> pages = new ArrayList<>();
        private int backgroundColorRes;

        public Builder(Context context) {
        }

        public Builder defaultBackgroundColor(int colorRes) {
            backgroundColorRes = colorRes;
            return this;
        }

        public Builder page(WelcomePage page) {
            pages.add(page);
            return this;
        }

        public Builder swipeToDismiss(boolean swipeToDismiss) {
            return this;
        }

        public Builder showPrevButton(boolean show) {
            return this;
        }

        public Builder animateButtons(boolean animate) {
            return this;
        }

        public Builder showNextButton(boolean show) {
            return this;
        }

        public Builder bottomLayout(BottomLayout layout) {
            return this;
        }

        public Builder canSkip(boolean canSkip) {
            return this;
        }

        public WelcomeConfiguration build() {
            return new WelcomeConfiguration(this);
        }
    }
}
