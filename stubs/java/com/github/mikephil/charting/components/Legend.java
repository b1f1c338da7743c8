package com.github.mikephil.charting.components;

/**
 * Stand-in for the charting library's legend (not the real library): one coloured square and
 * label per series, in a row below the chart on the left. Sizes are in dp.
 */
public class Legend extends ComponentBase {
    public float formSize = 8f;
    public float xEntrySpace = 6f;

    public enum LegendPosition { BELOW_CHART_LEFT }

    public enum LegendForm { SQUARE }

    // BELOW_CHART_LEFT is the only position drawn.
    public void setPosition(LegendPosition position) {
    }

    // SQUARE is the only form drawn.
    public void setForm(LegendForm form) {
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public void setXEntrySpace(float xEntrySpace) {
        this.xEntrySpace = xEntrySpace;
    }
}
