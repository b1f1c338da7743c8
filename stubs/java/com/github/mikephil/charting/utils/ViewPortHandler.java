package com.github.mikephil.charting.utils;

/**
 * Stand-in for the charting library's view port (not the real library): the chart hands one to
 * value formatters; it holds nothing here.
 */
public class ViewPortHandler {
}
