/*
 * Stand-in for MPAndroidChart's Description (com.github.PhilJay:MPAndroidChart v3), which no
 * registry serves. The stand-in chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}
