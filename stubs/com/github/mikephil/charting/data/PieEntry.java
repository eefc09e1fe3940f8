/*
 * Stand-in for MPAndroidChart's PieEntry (v3): one slice's value.
 */
package com.github.mikephil.charting.data;

public class PieEntry {

    final float value;

    public PieEntry(float value) {
        this.value = value;
    }
}
