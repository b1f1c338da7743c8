package com.github.mikephil.charting.data;

/**
 * Stand-in for the charting library's bar value (not the real library).
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
