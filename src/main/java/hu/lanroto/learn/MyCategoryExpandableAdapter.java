/*
 * Expandable list adapter for categories. Group rows become MyCategoryHeaderLayout headers and
 * child rows become MyCategoryItemLayout items, both filled from the base adapter's groupDS. Each
 * child gets the owning MyCategorySubPanel together with its module and category codes.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hu.lanroto.uiutil.MyExpandableListAdapter;
import hu.lanroto.util.MyUtil;

public class MyCategoryExpandableAdapter extends MyExpandableListAdapter
{

    private MyCategorySubPanel parentPanel;

    public MyCategoryExpandableAdapter(Context context)
    {
        super(context);
    }

    /**
     * moduleNumb and categoryNumber are passed unchanged to the base adapter.
     */
    public MyCategoryExpandableAdapter(
            Context context
            , MyCategorySubPanel parentPanel
            , int moduleNumb
            , int categoryNumber)
    {
        super(context, moduleNumb, categoryNumber);
        this.parentPanel = parentPanel;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View wView, ViewGroup parent)
    {

        // reuses the recycled header layout if there is one
        MyCategoryHeaderLayout myHeaderLayout = (MyCategoryHeaderLayout) wView;
        //-----------------------------------------------------------
        try
        {

            // A new header is built only when no view is recycled. It then gets the group title,
            // and the group's two objects are read as the quiz id and the nickname.
            if (myHeaderLayout == null)
            {
                myHeaderLayout = new MyCategoryHeaderLayout(this.context);
            }

            Object group = getGroupTitle(groupPosition);
            String groupQuizId = (String) this.groupDS.getGroupObj(groupPosition);
            String groupNickname = (String) this.groupDS.getGroupObj2(groupPosition);

            myHeaderLayout.myValueInit(group, groupNickname, groupQuizId);
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }

        return myHeaderLayout;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View wView, ViewGroup parent)
    {

        // reuses the recycled item layout if there is one
        MyCategoryItemLayout myItemLayout = null;
        //-----------------------------------------------------------
        try
        {
            // A recycled view is reused only if it is already an item layout; anything else gets a
            // fresh one. The child's subtitle is used as the module code and its object as the
            // category code.
            if (wView == null || !(wView instanceof MyCategoryItemLayout))
            {
                myItemLayout = new MyCategoryItemLayout(this.context);
            }
            else
            {
                myItemLayout = (MyCategoryItemLayout) wView;
            }

            // 1. title - az értéket legelsőre beteszi
            String title = (String) this.groupDS.getChildTitle(groupPosition, childPosition);

            String moduleCode = (String) this.groupDS.getChildSubTitle(groupPosition, childPosition);
            String categoryCode = (String) this.groupDS.getChildObj(groupPosition, childPosition);

            myItemLayout.myValueInit(this.parentPanel, title, moduleCode, categoryCode);

        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
            // On failure an empty layout is returned, so the list still receives a view for the
            // row.
            return new LinearLayout(context);
        }

        return myItemLayout;

    }
}
