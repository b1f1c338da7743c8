package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Stand-in for the charting library's axis and legend settings (not the real library): whether
 * the part is drawn and how its text looks. Text sizes are in dp.
 */
public class ComponentBase {
    public boolean enabled = true;
    public Typeface typeface = Typeface.DEFAULT;
    public float textSize = 10f;
    public int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
