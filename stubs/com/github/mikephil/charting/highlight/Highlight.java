/*
 * Stand-in for MPAndroidChart's Highlight (v3): a selected value. The stand-in chart highlights
 * nothing.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
