package com.github.mikephil.charting.data;

/**
 * Stand-in for the charting library's data point (not the real library): a value at an x index.
 */
public class Entry {
    public final float val;
    public final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
