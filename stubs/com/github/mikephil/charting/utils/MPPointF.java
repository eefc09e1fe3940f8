/*
 * Stand-in for MPAndroidChart's MPPointF (v3): a point (here the icon offset, unused as no icons
 * are drawn).
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
