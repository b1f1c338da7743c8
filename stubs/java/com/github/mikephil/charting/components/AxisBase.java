package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Stand-in for the charting library's axis (not the real library): grid lines drawn at the
 * labels.
 */
public class AxisBase extends ComponentBase {
    public boolean drawGridLines = true;
    public int gridColor = Color.LTGRAY;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }
}
