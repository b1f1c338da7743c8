package hu.lanroto.uiutil;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The speak button of the speech panel: a circle in the colour of the state (0 idle, 2 listening,
 * 3 preparing) with the word Speak on it and, while listening, a lighter ring around it whose radius pulses. A touch calls
 * onRecordStart; releasing after a long hold calls onRecordFinish.
 */
public class MyVoiceanimationView extends View {

    public interface OnRecordListener {
        void onRecordStart();
        void onRecordFinish();
    }

    public float mMaxRadius;
    private float mMinRadius;
    private float mCurRadius;

    private int mState = 0;
    private ValueAnimator mAnimator;
    private OnRecordListener mOnRecordListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyVoiceanimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMaxRadius = Math.min(w, h) / 2f;
        mMinRadius = mMaxRadius * 0.6f;
        mCurRadius = mMinRadius;
    }

    public void setState(int state) {
        mState = state;
        if (state != 2) {
            stopAnimation();
            mCurRadius = mMinRadius;
        }
        invalidate();
    }

    /**
     * Grows the ring to radius; while listening it keeps pulsing between the circle and radius.
     */
    public void animateRadius(float radius) {
        stopAnimation();

        mAnimator = ValueAnimator.ofFloat(mMinRadius, radius);
        mAnimator.setDuration(600);
        if (mState == 2) {
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int color;
        if (mState == 2) {
            color = 0xffe53935; // listening: red
        } else if (mState == 3) {
            color = 0xffff9800; // preparing: orange
        } else {
            color = 0xff607d8b; // idle: blue grey
        }

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        if (mCurRadius > mMinRadius) {
            mPaint.setColor(color & 0x55ffffff);
            canvas.drawCircle(cx, cy, mCurRadius, mPaint);
        }

        mPaint.setColor(color);
        canvas.drawCircle(cx, cy, mMinRadius, mPaint);

        // the word that says what the button does
        mPaint.setColor(0xffffffff);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mMinRadius / 2.5f);
        canvas.drawText("Speak", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnRecordListener != null) {
                mOnRecordListener.onRecordStart();
            }
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            // a long hold means push-to-talk: letting go ends the recording
            if ((event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) && (mOnRecordListener != null)) {
                mOnRecordListener.onRecordFinish();
            }
            return true;
        }

        return super.onTouchEvent(event);
    }
}
