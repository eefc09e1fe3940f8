/*
 * Stand-in for MPAndroidChart's PieData (v3): a data set to draw. The stand-in chart writes no
 * values on the slices (the app hides them with a text size of 0), so the value text settings
 * are not used.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
    }

    public void setValueTextSize(float sizeDp) {
    }

    public void setValueTextColor(int color) {
    }

    // Read by the stand-in PieChart.

    public int sliceCount() {
        return dataSet.entries.size();
    }

    public float sliceValue(int index) {
        return dataSet.entries.get(index).value;
    }

    public int sliceColor(int index) {
        List<Integer> colors = dataSet.colors;
        return colors.isEmpty() ? 0xFF888888 : colors.get(index % colors.size());
    }

    public float sliceSpaceDp() {
        return dataSet.sliceSpace;
    }
}
