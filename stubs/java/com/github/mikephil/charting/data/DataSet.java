package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Stand-in for the charting library's data series (not the real library): the entries, a label
 * for the legend and how the series and its value labels look. Text sizes are in dp.
 */
public class DataSet<T extends Entry> {
    public final List<T> entries;
    public final String label;
    public int color = Color.rgb(0x33, 0x66, 0x99);
    public boolean drawValues = true;
    public ValueFormatter valueFormatter;
    public Typeface valueTypeface = Typeface.DEFAULT;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.DKGRAY;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public void setValueTypeface(Typeface valueTypeface) {
        this.valueTypeface = valueTypeface;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }
}
