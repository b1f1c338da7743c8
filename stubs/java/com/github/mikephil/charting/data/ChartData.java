package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/**
 * Stand-in for the charting library's chart data (not the real library): the x labels and the
 * series. The value settings given here go to every series.
 */
public class ChartData<T extends DataSet<? extends Entry>> {
    public final List<String> xVals;
    public final List<T> dataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        for (T dataSet : dataSets) {
            dataSet.setValueFormatter(valueFormatter);
        }
    }

    public void setValueTextSize(float valueTextSize) {
        for (T dataSet : dataSets) {
            dataSet.setValueTextSize(valueTextSize);
        }
    }

    public void setValueTypeface(Typeface valueTypeface) {
        for (T dataSet : dataSets) {
            dataSet.setValueTypeface(valueTypeface);
        }
    }

    public void setValueTextColor(int valueTextColor) {
        for (T dataSet : dataSets) {
            dataSet.valueTextColor = valueTextColor;
        }
    }
}
