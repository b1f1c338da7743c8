package com.github.mikephil.charting.components;

/**
 * Stand-in for the charting library's x axis (not the real library): the labels stand below the
 * chart, with at least spaceBetweenLabels labels left out between two drawn ones.
 */
public class XAxis extends AxisBase {
    public int spaceBetweenLabels = 4;

    public enum XAxisPosition { BOTTOM }

    // BOTTOM is the only position drawn.
    public void setPosition(XAxisPosition position) {
    }

    public void setSpaceBetweenLabels(int spaceBetweenLabels) {
        this.spaceBetweenLabels = spaceBetweenLabels;
    }
}
