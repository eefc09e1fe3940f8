/*
 * Stand-in for the welcome screen library's WelcomeUtils.
 */
package com.stephentuso.welcome;

import android.view.View;
import android.view.ViewGroup;

public final class WelcomeUtils {

    private WelcomeUtils() {
    }

    /**
     * Moves the children of a page sideways by a share of the page's scroll offset, growing by
     * parallaxInterval from one child to the next (and into nested groups when recursive), so they
     * lag behind the page as it scrolls. Does nothing for a missing view.
     */
    public static void applyParallaxEffect(View view, boolean recursive, int offsetPixels,
                                           float startParallaxFactor, float parallaxInterval) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            float factor = startParallaxFactor + i * parallaxInterval;
            if (recursive && child instanceof ViewGroup) {
                applyParallaxEffect(child, true, offsetPixels, factor, parallaxInterval);
            } else {
                child.setTranslationX(offsetPixels * factor);
            }
        }
    }
}
