/*
 * Draws a progress gauge as two stroked arcs over the same bounds: first the whole track in the
 * unfinished colour, then the finished part on top of it, with the value centred inside. Each
 * setter stores its value and calls invalidate. onDraw reads every field afresh, so any mix of
 * setter calls shows on the next frame. The two Paint objects and the RectF are reused across
 * draws, so onDraw sets their bounds, size and colour before each use.
 */
package hu.lanroto.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An open ring (270 degrees, the gap at the bottom) whose finished part shows progress out of
 * max. The progress stands in the middle as a whole number, followed by a smaller "%" in the sub
 * text colour.
 */
public class ArcProgress extends View {
    /**
     * Canvas angles run clockwise from the positive x axis, so 135 degrees is the lower left.
     * Sweeping 270 degrees ends at 405, which is 45 degrees (the lower right), and leaves a
     * 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final String SUFFIX_TEXT = "%";

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    private int max = 100;
    private float progress = 0f;
    /**
     * These hold pixel values as Paint uses them. The constructor fills them from Utils.sp2px and
     * Utils.dp2px, while the setters store their value unchanged.
     */
    private float textSize;
    private float strokeWidth;
    private float suffixTextPadding;
    private int finishedStrokeColor = Color.rgb(0x44, 0x99, 0x44);
    private int unfinishedStrokeColor = Color.rgb(0xdd, 0xdd, 0xdd);
    private int textColor = Color.rgb(0x44, 0x99, 0x44);
    private int subTextColor = Color.GRAY;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = Utils.sp2px(getResources(), 18f);
        strokeWidth = Utils.dp2px(getResources(), 4f);
        suffixTextPadding = Utils.dp2px(getResources(), 2f);
        // STROKE makes drawArc draw only the outline of the arc instead of a filled wedge. ROUND
        // caps extend each end by half the stroke width.
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    /**
     * Progress is not clamped here. onDraw clamps it for the arc only, so 150 out of 100 draws a
     * full arc but shows the text 150.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSubTextColor(int color) {
        subTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn in the largest centred square; the stroke stays inside it.
        float size = Math.min(getWidth(), getHeight());
        // For a 300 by 200 view with a 4 px stroke, size is 200, left is 52 and top is 2, so the
        // rectangle spans 52..248 by 2..198. The stroke is centred on that outline and just
        // reaches the edges of the square.
        float left = (getWidth() - size) / 2f + strokeWidth / 2f;
        float top = (getHeight() - size) / 2f + strokeWidth / 2f;
        arcRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // Progress 25 of max 100 gives 270 * 25 / 100 = 67.5 degrees. Negative progress clamps to
        // 0. A max of 0 or less gives no finished arc and no division.
        float finished = max > 0 ? SWEEP_ANGLE * Math.max(0f, Math.min(progress, max)) / max : 0f;
        if (finished > 0f) {
            arcPaint.setColor(finishedStrokeColor);
            canvas.drawArc(arcRect, START_ANGLE, finished, false, arcPaint);
        }

        // The number is cut, not rounded, so 99.6 shows 99 and only a full arc shows 100.
        String text = String.valueOf((int) progress);
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        // ascent is negative and descent is positive, so subtracting half their sum lowers the
        // baseline until the middle of the text box sits on the centre. It is measured at full
        // size, and the suffix reuses it.
        float baseline = arcRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
        textPaint.setTextSize(textSize / 2f);
        float suffixWidth = textPaint.measureText(SUFFIX_TEXT);
        float x = arcRect.centerX() - (textWidth + suffixTextPadding + suffixWidth) / 2f;

        // One Paint serves both pieces, so its size and colour are set again before each drawText.
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        canvas.drawText(text, x, baseline, textPaint);
        textPaint.setTextSize(textSize / 2f);
        textPaint.setColor(subTextColor);
        canvas.drawText(SUFFIX_TEXT, x + textWidth + suffixTextPadding, baseline, textPaint);
    }
}
