/*
 * An image button for toolbars whose title serves both as its accessibility content description
 * and as a short toast shown on long press; it can also carry an action command string and an icon
 * resource. The id passed to setImageResource is remembered in backgroundResourceId, and
 * setEnabled dims the icon while the button is disabled.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyToolBarButton extends AppCompatImageButton implements View.OnLongClickListener {

    public Object tag;

	public boolean isDivider = false;

    public String title;
    public String actionCommand;

    /**
     * Holds the last icon resource. Constructors without an icon pass -1, which myInit skips
     * because it only loads positive ids.
     */
    public int backgroundResourceId = 0;

    public String getActionCommand() {
		return actionCommand;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		setContentDescription(title);
	}

	public void setText(String title) {
		this.title = title;
		setContentDescription(title);
	}

	public void setToolTipText(String title) {
		this.title = title;
		setContentDescription(title);
	}

	public void setIcon(int resourceId) {
		setImageResource(resourceId);
	}

	@Override
	public void setImageResource(int resourceId) {
		super.setImageResource(resourceId);
		backgroundResourceId = resourceId;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public MyToolBarButton(final Context context) {
        this(context, null, -1, null);
	}

	public MyToolBarButton(Context context, String title, String actionCommand) {
        this(context, title, -1, actionCommand);
	}

	public MyToolBarButton(Context context, String title) {
        this(context, title, -1, null);
	}

	public MyToolBarButton(Context context, String title, int backgroundResourceId) {
		this(context, title, backgroundResourceId, null);
	}

	public MyToolBarButton(Context context, String title, int backgroundResourceId, String actionCommand) {

        super(context);

        this.title = title;

        this.actionCommand = actionCommand;
        this.backgroundResourceId = backgroundResourceId;

        setContentDescription(title);

        myInit();
    }


    public MyToolBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        myInit();
    }

    public MyToolBarButton(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        myInit();
    }

    /**
     * Called by every constructor. Each padding side shrinks by 5dp but keeps at least 1px: at 2x
     * density, 5dp is 10px, so a 12px padding becomes 2px and an 8px one becomes 1px. The view's
     * bounds then follow the image's aspect ratio.
     */
    public void myInit() {

        setLongClickable(true);
        setOnLongClickListener(this);

        if(backgroundResourceId > 0)
            setImageResource(backgroundResourceId);

        int newLeft, newTop, newRight, newBottom;

        newLeft = getPaddingLeft()-SpecUtil.dpToPx(5.0F);
        newTop = getPaddingTop()-SpecUtil.dpToPx(5.0F);
        newRight = getPaddingRight()-SpecUtil.dpToPx(5.0F);
        newBottom = getPaddingBottom()-SpecUtil.dpToPx(5.0F);

        if(newLeft < 1) newLeft = 1;
        if(newTop < 1) newTop = 1;
        if(newRight < 1) newRight = 1;
        if(newBottom < 1) newBottom = 1;

        setPadding(newLeft, newTop, newRight, newBottom);

        setAdjustViewBounds(true);

    }

    /**
     * A non-null title consumes the long click even when it is empty, in which case no toast
     * appears; a null title returns false and leaves the long click unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {

        if(title != null) {
            if(!MyUtil.isEmpty(title))
                Toast.makeText(getContext(), title + "  ", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Only an actual change touches the drawable: alpha 100 when disabled, 255 when enabled.
        // mutate() gives the drawable its own state, so the alpha change does not affect other
        // users of the same resource.
        if(isEnabled() != enabled) {

            int alpha = 255;

            if(!enabled)
                alpha = 100;

            Drawable drawable = getDrawable();

            if (drawable != null) {

                try {

                    drawable.mutate().setAlpha(alpha);
                    this.invalidate();

                } catch (Throwable e) {
                }
            }

        }

        super.setEnabled(enabled);
    }
}
