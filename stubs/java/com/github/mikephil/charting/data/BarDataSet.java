package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the charting library's bar series (not the real library). barSpacePercent is the
 * part of a bar's width left empty.
 */
public class BarDataSet extends DataSet<BarEntry> {
    public float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarSpacePercent(float barSpacePercent) {
        this.barSpacePercent = barSpacePercent;
    }
}
