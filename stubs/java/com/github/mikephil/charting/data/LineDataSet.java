package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for the charting library's line series (not the real library). Widths and sizes are in
 * dp; a cubic line is drawn as smooth curves between the points.
 */
public class LineDataSet extends DataSet<Entry> {
    public float lineWidth = 1f;
    public float circleSize = 4f;
    public int circleColor = color;
    public boolean drawCubic = false;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setCircleSize(float circleSize) {
        this.circleSize = circleSize;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public void setDrawCubic(boolean drawCubic) {
        this.drawCubic = drawCubic;
    }
}
