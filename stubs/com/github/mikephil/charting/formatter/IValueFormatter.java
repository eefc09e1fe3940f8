/*
 * Stand-in for MPAndroidChart's IValueFormatter (v3): formats a slice's value as text.
 */
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {

    String getFormattedValue(float value);
}
