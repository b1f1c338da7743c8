package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Stand-in for the charting library's y axis (not the real library): labelCount labels from 0 to
 * the top, evenly spaced.
 */
public class YAxis extends AxisBase {
    public YAxisValueFormatter valueFormatter;
    public int labelCount = 6;

    public void setValueFormatter(YAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    // The labels are always evenly spaced, so force changes nothing.
    public void setLabelCount(int labelCount, boolean force) {
        this.labelCount = labelCount;
    }
}
