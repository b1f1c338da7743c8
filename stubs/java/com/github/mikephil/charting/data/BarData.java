package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the charting library's bar chart data (not the real library). groupSpace is the
 * room between two days' bar groups, in percent of one bar's width.
 */
public class BarData extends ChartData<BarDataSet> {
    public float groupSpace = 80f;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }
}
