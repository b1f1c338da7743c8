package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for the charting library's line chart (not the real library): each series is a line
 * through its values with a circle at each point and the value above it.
 */
public class LineChart extends BaseChart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Path path = new Path();
        for (int s = 0; s < data.dataSets.size(); s++) {
            LineDataSet dataSet = data.dataSets.get(s);
            path.reset();
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < dataSet.entries.size(); i++) {
                Entry entry = dataSet.entries.get(i);
                float x = xFor(entry.xIndex);
                float y = yFor(entry.val);
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (dataSet.drawCubic) {
                    float midX = (prevX + x) / 2f;
                    // Both control points sit at the horizontal midpoint between the two points in
                    // this stub, whereas the library offsets them from each point by its cubic
                    // intensity times the distance between that point's neighbours.
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(dataSet.lineWidth));
            paint.setColor(dataSet.color);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
            for (Entry entry : dataSet.entries) {
                paint.setColor(dataSet.circleColor);
                canvas.drawCircle(xFor(entry.xIndex), yFor(entry.val), dp(dataSet.circleSize), paint);
                if (dataSet.drawValues) {
                    drawValue(canvas, dataSet, s, entry, xFor(entry.xIndex), yFor(entry.val) - dp(dataSet.circleSize) - dp(2f));
                }
            }
        }
    }
}
