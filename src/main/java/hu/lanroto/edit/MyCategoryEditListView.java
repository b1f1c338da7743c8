/*
 * ListView for the category editor that creates its own MyCategoryEditListAdapter and keeps the
 * selected position in that adapter's public fields. setLastClickedPosition stores the position
 * and, when asked to scroll, reposts itself while the view is hidden, at most five times in a row.
 * It then scrolls and asks for an immediate refresh. The other helpers place the list relative to
 * the stored position or redraw it, either right away or through MyUtil.post.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyCategoryEditListView extends ListView
{
    /**
     * Counts consecutive reposts made while the view is hidden. If the view stays hidden for five
     * posts, the sixth call scrolls anyway and resets this to 0.
     */
    private int setLastClickedPositionCount = 0;

    public MyCategoryEditListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        myInit();
    }

    public MyCategoryEditListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        myInit();
    }

    public MyCategoryEditListView(Context context)
    {
        super(context);
        myInit();
    }

    public void myInit()
    {
        // A divider drawable is set, but with zero height it takes no space.
        setDivider(new ColorDrawable(SpecUtil.getWhite2()));
        setDividerHeight(0);

        // Items can take focus so the editable fields inside rows can receive input.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Set Items Can Focus
        setItemsCanFocus(true);

        // Enable ListView Focusable
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // The adapter starts with its own empty store; the owner still has to call
        // getMyAdapter().myInit.
        setAdapter(new MyCategoryEditListAdapter(getContext(), MyCategoryEditListView.this));
        // Sets 5 dp of left and right padding and keeps the existing top and bottom padding.
        setPadding(SpecUtil.dpToPx(5), getPaddingTop(), SpecUtil.dpToPx(5), getPaddingBottom());
    }

    public MyCategoryEditListAdapter getMyAdapter()
    {
        // The cast holds for the adapter set in myInit; after setAdapter with any other class,
        // this throws ClassCastException.
        return (MyCategoryEditListAdapter)getAdapter();
    }

    public void myRefresh()
    {
        myRefresh(true);
    }

    /**
     * true defers notifyDataSetChanged through MyUtil.post; false notifies at once, as
     * setLastClickedPosition does after scrolling.
     */
    public void myRefresh(boolean postAlso)
    {
        if (postAlso)
        {
            MyUtil.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        getMyAdapter().notifyDataSetChanged();
                    }
                    catch (Throwable e)
                    {
                        MyUtil.msgError(e);
                    }
                }
            });
        }
        else
        {
            getMyAdapter().notifyDataSetChanged();
        }
    }

    public int getPositionFromTop()
    {
        // The offset of the selected row from the first visible row. With position 2 selected and
        // row 5 first visible, this gives -3; with nothing selected it is -1 minus the first
        // visible position.
        return (getMyAdapter().lastClickedPosition - getFirstVisiblePosition());
    }

    public void setPositionToCenter()
    {
        // The check against getCount, which includes the header, skips -1 and positions beyond the
        // end.
        if (getMyAdapter().lastClickedPosition >= 0 && getMyAdapter().lastClickedPosition <= getCount() - 1)
        {
            int height = getHeight();
            // Puts the selected row's top edge halfway down the view, not its centre; with a
            // height of 800 px the row starts 400 px from the top.
            setSelectionFromTop(getMyAdapter().lastClickedPosition, height / 2);
        }
    }

    public void setPositionToTop()
    {
        if (getMyAdapter().lastClickedPosition >= 0 && getMyAdapter().lastClickedPosition <= getCount() - 1)
        {
            setSelectionFromTop(getMyAdapter().lastClickedPosition, 0);
        }
    }

    public void setLastClickedPosition(int newLastClickedPosition)
    {
        setLastClickedPosition(newLastClickedPosition, true);
    }

    /**
     * lastClickedView is cleared so that the next getView for that position sets it again. Without
     * scrolling, only the fields change and no refresh is requested.
     */
    public void setLastClickedPosition(final int newLastClickedPosition, final boolean scrollTo)
    {
        getMyAdapter().lastClickedPosition = newLastClickedPosition;
        getMyAdapter().lastClickedView = null;
        if (scrollTo)
        {
            final boolean isShown = isShown();
            // isShown is false while this view or an ancestor is not visible; scrolling is
            // postponed until it is shown or the retry count reaches 5.
            if (isShown == false && setLastClickedPositionCount < 5)
            {
                // Ha nincsen látszódásban
                setLastClickedPositionCount = setLastClickedPositionCount + 1;
                MyUtil.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            setLastClickedPosition(newLastClickedPosition, scrollTo);
                        }
                        catch (Throwable e)
                        {
                            MyUtil.msgError(e);
                        }
                    }
                });
            }
            else
            {
                setLastClickedPositionCount = 0;
                // No selection means scrolling to the very top; otherwise the selected row is
                // centred.
                if (getMyAdapter().lastClickedPosition == -1)
                {
                    setSelectionFromTop(0, 0);
                }
                else
                {
                    setPositionToCenter();
                }
                // Notifies the adapter at once rather than through a post, so the rebind that sets
                // lastClickedView is requested in this same call.
                myRefresh(false);
            }
        }
    }
}
