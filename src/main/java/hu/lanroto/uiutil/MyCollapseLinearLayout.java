/*
 * Animates a view's height between zero and its natural height over 200 ms by rewriting the
 * layout-params height on every frame and requesting layout. At the end the height goes back to
 * WRAP_CONTENT, so later content changes resize the view normally. expand measures the view first
 * to learn its target height; collapse starts from the current laid-out height and sets the view
 * GONE at the end. Only a MyCollapseLinearLayout keeps its running animator in heightAnimator, so
 * that the next call can cancel it before starting another.
 */
package hu.lanroto.uiutil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout that opens and closes with a short height animation. expand makes the view
 * VISIBLE at once; collapse leaves it VISIBLE while it shrinks and GONE at the end.
 */
public class MyCollapseLinearLayout extends LinearLayout {

    private ValueAnimator heightAnimator;

    public MyCollapseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void expand(View view) {
        // Cancelling first matters because a cancelled animator still runs its end listener, which
        // may set GONE and WRAP_CONTENT; the steps below then overwrite both.
        cancelHeightAnimation(view);

        View parent = (View) view.getParent();
        // With a laid-out parent the width is exact, so wrapping children measure at their real
        // width; without one the width is unconstrained.
        int widthSpec = ((parent == null) || (parent.getWidth() == 0)) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(parent.getWidth(), MeasureSpec.EXACTLY);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // Height 0 goes in before VISIBLE, so the first frame does not show the full height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        animateHeight(view, 0, view.getMeasuredHeight(), false);
    }

    public static void collapse(View view) {
        cancelHeightAnimation(view);

        // getHeight is the last laid-out height, so a collapse that interrupts an expand shrinks
        // from wherever that expand had reached.
        animateHeight(view, view.getHeight(), 0, true);
    }

    private static void cancelHeightAnimation(View view) {
        if ((view instanceof MyCollapseLinearLayout) && (((MyCollapseLinearLayout) view).heightAnimator != null)) {
            ((MyCollapseLinearLayout) view).heightAnimator.cancel();
        }
    }

    private static void animateHeight(final View view, int from, int to, final boolean goneAtEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (goneAtEnd) {
                    view.setVisibility(View.GONE);
                }
                // WRAP_CONTENT is restored even after a collapse, so a later expand measures the
                // natural size.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });

        if (view instanceof MyCollapseLinearLayout) {
            ((MyCollapseLinearLayout) view).heightAnimator = animator;
        }
        animator.start();
    }
}
