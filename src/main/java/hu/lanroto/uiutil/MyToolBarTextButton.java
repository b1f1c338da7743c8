/*
 * Toolbar text button that shows its title on one marquee-ellipsized line, toasts the title on
 * long press, and dims its background while selected. Only the constructor taking a title runs
 * myInit, which sets up the marquee and long press and then shrinks the padding through
 * initPadding; the other constructors leave that to the caller. setImageResource borrows a
 * MyToolBarButton only to resolve a drawable, then puts it on the chosen sides.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyToolBarTextButton extends AppCompatButton implements View.OnLongClickListener {

    public String title;

    public Object tag1;

    /**
     * Counts long presses for the button's whole life; nothing shown resets it, so the toast stops
     * after the third.
     */
    private int longClickCount = 0;

    public boolean isDivider = false;

    MyToolBarButton compoundButton;

    /**
     * Padding in pixels, computed by initPadding and applied by myInit; each side is at least 1.
     */
    int padLeft = 0;
    int padTop = 0;
    int padRight = 0;
    int padBottom = 0;

    public MyToolBarTextButton(Context context) {
        super(context);
    }

    public MyToolBarTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyToolBarTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyToolBarTextButton(Context context, String title) {
        super(context);

        this.title = title;
        setText(title);

        myInit();
    }

    //==============================================================================================
    //myInit
    //==============================================================================================
    public void myInit() {

        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(1);
        setSingleLine(true);

        setLongClickable(true);
        setOnLongClickListener(this);

        // initPadding reads the current padding, so it must run before setPadding replaces it.
        initPadding();
        setPadding(padLeft, padTop, padRight, padBottom);
    }

    //==============================================================================================
    //initPadding
    //==============================================================================================
    public void initPadding() {

        // Each side loses the value SpecUtil.dpToPx returns for 10; if that is 30, a padding of 40
        // becomes 10 and a padding of 20 becomes -10, which the checks below raise to 1.
        padLeft = getPaddingLeft() - SpecUtil.dpToPx(10.0F);
        padTop = getPaddingTop() - SpecUtil.dpToPx(10.0F);
        padRight = getPaddingRight() - SpecUtil.dpToPx(10.0F);
        padBottom = getPaddingBottom() - SpecUtil.dpToPx(10.0F);

        if (padLeft < 1) {
            padLeft = 1;
        }
        if (padTop < 1) {
            padTop = 1;
        }
        if (padRight < 1) {
            padRight = 1;
        }
        if (padBottom < 1) {
            padBottom = 1;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Without a title the press is not consumed; with one it is always consumed, but the toast
        // appears only for the first three presses and only when MyUtil.isEmpty says the title is
        // not empty.
        if (title != null) {
            ++longClickCount;
            if (longClickCount <= 3) {
                if (!MyUtil.isEmpty(title)) {
                    MyUtil.myToast(getContext(), title + "  ", true);
                }
            }
            return true;
        }

        return false;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setImageResource(int resId, boolean left, boolean top, boolean right, boolean bottom) {

        compoundButton = new MyToolBarButton(getContext(), "");

        compoundButton.setImageResource(resId);

        // The same drawable object goes on every side whose flag is set; with all four flags false
        // the compound drawables are cleared.
        Drawable drawable = compoundButton.getDrawable();
        int imgWidth = drawable.getIntrinsicWidth();

        setCompoundDrawablesWithIntrinsicBounds(left ? drawable : null, top ? drawable : null,
                right ? drawable : null, bottom ? drawable : null);
    }

    @Override
    public void setSelected(boolean selected) {

        Drawable bg = getBackground();

        if (selected == true) {
            if (bg != null) {
                try {
                    // mutate() keeps this alpha change from reaching other views that share the
                    // background's state; 155 dims it while selected, 255 restores full opacity,
                    // and errors are swallowed so selection still goes ahead.
                    bg.mutate().setAlpha(155);
                    invalidate();
                } catch (Throwable e) {

                }
            }
        } else {
            try {
                if (bg != null) {
                    bg.mutate().setAlpha(255);
                    invalidate();
                }
            } catch (Throwable t) {
            }
        }

        super.setSelected(selected);
    }

}
