/*
 * Each bar here is a plain rectangle whose width comes from the group space and bar space
 * percents. The shadow is a fixed faint black, whereas the library draws it in the series' bar
 * shadow color.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Stand-in for the charting library's bar chart (not the real library): for each x value the
 * series' bars stand side by side, with their values above them.
 */
public class BarChart extends BaseChart<BarData> {
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setDrawValueAboveBar(boolean drawValueAboveBar) {
        this.drawValueAboveBar = drawValueAboveBar;
    }

    @Override
    protected void drawData(Canvas canvas) {
        int sets = data.dataSets.size();
        float barWidth = slotWidth / (sets + data.groupSpace / 100f);
        for (int s = 0; s < sets; s++) {
            BarDataSet dataSet = data.dataSets.get(s);
            float gap = barWidth * dataSet.barSpacePercent / 100f;
            for (BarEntry entry : dataSet.entries) {
                float left = xFor(entry.xIndex) - barWidth * sets / 2f + barWidth * s + gap / 2f;
                float right = left + barWidth - gap;
                float top = yFor(entry.val);
                if (drawBarShadow) {
                    paint.setColor(Color.argb(0x20, 0, 0, 0));
                    canvas.drawRect(left, content.top, right, content.bottom, paint);
                }
                paint.setColor(dataSet.color);
                canvas.drawRect(left, top, right, content.bottom, paint);
                if (dataSet.drawValues) {
                    float y = drawValueAboveBar ? top - dp(2f) : top + dp(dataSet.valueTextSize) + dp(2f);
                    drawValue(canvas, dataSet, s, entry, (left + right) / 2f, y);
                }
            }
        }
    }
}
