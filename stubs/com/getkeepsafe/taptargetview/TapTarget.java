/*
 * Stand-in for TapTargetView's TapTarget (com.getkeepsafe.taptargetview 1.12), which no registry
 * serves in a fitting version (later ones take AndroidX toolbars): what to highlight and how.
 * Colours are colour resources; sizes are sp (text) and dp (radius). Shadows and tinting of the
 * target are not drawn.
 */
package com.getkeepsafe.taptargetview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

public class TapTarget {

    final CharSequence title;
    final CharSequence description;
    private final View view;
    private final Rect bounds;
    private boolean navigationIcon;
    int outerCircleColor;
    float outerCircleAlpha = 0.96f;
    int targetCircleColor;
    int targetRadius = 44;
    int titleTextSize = 20;
    int titleTextColor;
    int descriptionTextSize = 18;
    int descriptionTextColor;
    Typeface typeface;
    int dimColor;
    boolean cancelable = true;
    boolean transparentTarget;

    private TapTarget(View view, Rect bounds, CharSequence title, CharSequence description) {
        this.view = view;
        this.bounds = bounds;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, null, title, description);
    }

    public static TapTarget forToolbarNavigationIcon(Toolbar toolbar, CharSequence title, CharSequence description) {
        TapTarget target = new TapTarget(toolbar, null, title, description);
        target.navigationIcon = true;
        return target;
    }

    public static TapTarget forBounds(Rect bounds, CharSequence title, CharSequence description) {
        return new TapTarget(null, new Rect(bounds), title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColor = colorRes;
        return this;
    }

    /**
     * Any alpha is stored here, where the library throws for a value outside 0 to 1.
     */
    public TapTarget outerCircleAlpha(float alpha) {
        outerCircleAlpha = alpha;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColor = colorRes;
        return this;
    }

    public TapTarget targetRadius(int radiusDp) {
        targetRadius = radiusDp;
        return this;
    }

    /**
     * A negative size is kept here, where the library throws for it; descriptionTextSize is the
     * same.
     */
    public TapTarget titleTextSize(int sizeSp) {
        titleTextSize = sizeSp;
        return this;
    }

    public TapTarget titleTextColor(int colorRes) {
        titleTextColor = colorRes;
        return this;
    }

    public TapTarget descriptionTextSize(int sizeSp) {
        descriptionTextSize = sizeSp;
        return this;
    }

    public TapTarget descriptionTextColor(int colorRes) {
        descriptionTextColor = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        titleTextColor = colorRes;
        descriptionTextColor = colorRes;
        return this;
    }

    /**
     * A null typeface is kept here, where the library rejects it with an exception.
     */
    public TapTarget textTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TapTarget dimColor(int colorRes) {
        dimColor = colorRes;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        return this;
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget tintTarget(boolean tint) {
        return this;
    }

    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    /** The view to draw inside the target circle, if any. */
    View view() {
        if (navigationIcon) {
            Toolbar toolbar = (Toolbar) view;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    return child;
                }
            }
        }
        return view;
    }

    /** The target's bounds on screen. */
    Rect screenBounds() {
        View target = view();
        if (target == null) {
            return new Rect(bounds);
        }
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
    }

    static int color(Context context, int colorRes, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(context, colorRes);
    }
}
