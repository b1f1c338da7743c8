package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Stand-in for the charting library's y axis label formatter (not the real library).
 */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
