/*
 * Serves as a base that the library itself does not have, since there bar and line charts build on
 * BarLineChartBase. Here the base measures, lays out and paints everything in onDraw and moves the
 * window of x values, and each chart supplies only drawData.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for the charting library's bar and line charts (not the real library): a plain view
 * that keeps the data given and draws it simply, with y labels on the left, x labels below, the
 * legend and the description under them. When fewer x values are visible than there are, a
 * horizontal drag moves the window. Zooming and highlighting are not drawn.
 */
public abstract class BaseChart<D extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected D data;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The plot area, set by each draw. */
    protected final RectF content = new RectF();
    protected final float density;
    protected float yMax = 1f;
    protected int firstVisibleX = 0;
    protected float slotWidth = 1f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * This axis is kept for the app's settings but never drawn here, whereas the library draws a
     * right axis by default.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String description = "";
    private int descriptionColor = Color.BLACK;
    private float extraBottomOffset = 0f;
    private int visibleXRangeMaximum = 0;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private float lastTouchX;

    public BaseChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionColor(int descriptionColor) {
        this.descriptionColor = descriptionColor;
    }

    public void setExtraBottomOffset(float extraBottomOffset) {
        this.extraBottomOffset = extraBottomOffset;
    }

    public void setVisibleXRangeMaximum(float visibleXRangeMaximum) {
        this.visibleXRangeMaximum = (int) visibleXRangeMaximum;
        invalidate();
    }

    /** The window starts at x, or ends at the last value when x is too far right. */
    public void moveViewToX(float x) {
        firstVisibleX = (int) x;
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * This and the next four setters ignore their flag, so pinch zoom, scaling, tap highlighting
     * and a grid background stay off here whatever the app asks, whereas in the library these
     * setters change the chart.
     */
    public void setPinchZoom(boolean pinchZoom) {
    }

    public void setScaleEnabled(boolean scaleEnabled) {
    }

    public void setScaleYEnabled(boolean scaleYEnabled) {
    }

    public void setHighlightPerTapEnabled(boolean highlightPerTapEnabled) {
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
    }

    protected float dp(float value) {
        return value * density;
    }

    protected float xFor(int xIndex) {
        return content.left + (xIndex - firstVisibleX + 0.5f) * slotWidth;
    }

    protected float yFor(float value) {
        return content.bottom - value / yMax * content.height();
    }

    protected void setTextStyle(ComponentBase component) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(component.typeface);
        paint.setTextSize(dp(component.textSize));
        paint.setColor(component.textColor);
    }

    /** The value label of an entry, through the series' formatter when it has one. */
    protected void drawValue(Canvas canvas, DataSet<? extends Entry> dataSet, int dataSetIndex, Entry entry, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(dataSet.valueTypeface);
        paint.setTextSize(dp(dataSet.valueTextSize));
        paint.setColor(dataSet.valueTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = dataSet.valueFormatter != null
                ? dataSet.valueFormatter.getFormattedValue(entry.val, entry, dataSetIndex, viewPortHandler)
                : String.valueOf(entry.val);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Draws the series inside content; the canvas is clipped to the plot area (and the room above it). */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(200f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.xVals.isEmpty()) {
            return;
        }
        int count = data.xVals.size();
        int visible = visibleXRangeMaximum > 0 ? Math.min(visibleXRangeMaximum, count) : count;
        firstVisibleX = Math.max(0, Math.min(firstVisibleX, count - visible));

        // The top is a round multiple of the label steps, so the labels fall on whole numbers.
        int steps = Math.max(1, axisLeft.labelCount - 1);
        float max = 0f;
        for (DataSet<? extends Entry> dataSet : data.dataSets) {
            for (Entry entry : dataSet.entries) {
                max = Math.max(max, entry.val);
            }
        }
        yMax = Math.max(steps, (float) Math.ceil(max / steps) * steps);

        setTextStyle(axisLeft);
        float labelWidth = 0f;
        for (int i = 0; i <= steps; i++) {
            labelWidth = Math.max(labelWidth, paint.measureText(yLabel(yMax * i / steps)));
        }
        setTextStyle(xAxis);
        float xLabelHeight = paint.getFontSpacing();
        setTextStyle(legend);
        float legendHeight = paint.getFontSpacing() * 1.5f;
        content.set(axisLeft.enabled ? labelWidth + dp(6f) : dp(6f), dp(16f), getWidth() - dp(8f),
                getHeight() - xLabelHeight - legendHeight - dp(extraBottomOffset));
        slotWidth = content.width() / visible;

        paint.setStrokeWidth(1f);
        for (int i = 0; i <= steps; i++) {
            float value = yMax * i / steps;
            float y = yFor(value);
            if (axisLeft.drawGridLines) {
                paint.setColor(axisLeft.gridColor);
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axisLeft.enabled) {
                setTextStyle(axisLeft);
                canvas.drawText(yLabel(value), content.left - dp(4f) - paint.measureText(yLabel(value)), y + paint.getTextSize() / 3f, paint);
            }
        }

        setTextStyle(xAxis);
        float widest = 0f;
        for (String label : data.xVals) {
            widest = Math.max(widest, paint.measureText(label));
        }
        int labelStep = Math.max(xAxis.spaceBetweenLabels + 1, (int) Math.ceil((widest + dp(4f)) / slotWidth));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = firstVisibleX; i < firstVisibleX + visible; i++) {
            if ((i - firstVisibleX) % labelStep == 0) {
                if (xAxis.drawGridLines) {
                    paint.setColor(xAxis.gridColor);
                    canvas.drawLine(xFor(i), content.top, xFor(i), content.bottom, paint);
                    paint.setColor(xAxis.textColor);
                }
                canvas.drawText(data.xVals.get(i), xFor(i), content.bottom + xLabelHeight, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);

        canvas.save();
        canvas.clipRect(content.left, 0f, content.right, content.bottom);
        drawData(canvas);
        canvas.restore();

        setTextStyle(legend);
        float x = content.left;
        float baseline = content.bottom + xLabelHeight + legendHeight - paint.descent();
        for (DataSet<? extends Entry> dataSet : data.dataSets) {
            paint.setColor(dataSet.color);
            canvas.drawRect(x, baseline - dp(legend.formSize), x + dp(legend.formSize), baseline, paint);
            x += dp(legend.formSize) + dp(4f);
            paint.setColor(legend.textColor);
            canvas.drawText(dataSet.label, x, baseline, paint);
            x += paint.measureText(dataSet.label) + dp(legend.xEntrySpace);
        }

        if (description != null && description.length() > 0) {
            paint.setColor(descriptionColor);
            canvas.drawText(description, getWidth() - dp(8f) - paint.measureText(description), getHeight() - dp(2f), paint);
        }
    }

    private String yLabel(float value) {
        return axisLeft.valueFormatter != null ? axisLeft.valueFormatter.getFormattedValue(value, axisLeft) : String.valueOf((int) value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || visibleXRangeMaximum <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A drag here moves the window by whole slots only and keeps the leftover pixels in
            // lastTouchX, whereas the library pans continuously.
            int shift = (int) ((lastTouchX - event.getX()) / slotWidth);
            if (shift != 0) {
                firstVisibleX += shift;
                lastTouchX -= shift * slotWidth;
                invalidate();
            }
        }
        return true;
    }
}
