package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import hu.lanroto.prgutil.SpecUtil;

/**
 * A small text badge over the top right corner of a target view. The target is put into a
 * FrameLayout in its place (same position and layout params) and the badge sits above it in that
 * frame. Hidden until show().
 */
public class MyBadgeView extends AppCompatTextView {

    public MyBadgeView(Context context, View target) {
        super(context);

        setGravity(Gravity.CENTER);
        setTypeface(Typeface.DEFAULT_BOLD);
        setPadding(SpecUtil.dpToPx(5), 0, SpecUtil.dpToPx(5), 0);
        setVisibility(View.GONE);

        if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();

            parent.removeViewAt(index);

            FrameLayout frame = new FrameLayout(context);
            parent.addView(frame, index, targetParams);

            frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }

    /**
     * A rounded background of the given colour.
     */
    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(SpecUtil.dpToPx(8));
        setBackground(background);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
