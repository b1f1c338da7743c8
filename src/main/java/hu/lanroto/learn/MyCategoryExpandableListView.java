/*
 * Expandable list view whose refresh tells the adapter its data changed, either directly or as a
 * runnable posted through MyUtil.post.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;

import hu.lanroto.uiutil.MyExpandableListView;
import hu.lanroto.util.MyUtil;

public class MyCategoryExpandableListView extends MyExpandableListView
{

    public MyCategoryExpandableListView(Context context
            , AttributeSet attrs
            , int defStyleAttr) throws Throwable
    {
        super(context, attrs, defStyleAttr);
    }

    public MyCategoryExpandableListView(Context context
            , AttributeSet attrs) throws Throwable
    {
        super(context, attrs);
    }

    public MyCategoryExpandableListView(Context context) throws Throwable
    {
        super(context);
    }


    /**
     * Defaults to the posted form.
     */
    public void myRefresh()
    {
        myRefresh(true);
    }

    /**
     * The adapter must be a BaseExpandableListAdapter for the cast to succeed. In the posted form,
     * errors are reported inside the runnable. In the direct form they propagate to the caller.
     */
    public void myRefresh(boolean async)
    {
        if (async)
        {
            MyUtil.post(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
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
            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

}
