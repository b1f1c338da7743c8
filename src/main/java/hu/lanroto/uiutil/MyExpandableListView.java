/*
 * ExpandableListView that applies the program's group indicator and child divider when it is
 * constructed, and that expands or collapses every group the adapter reports.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;

public class MyExpandableListView extends ExpandableListView {

    public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) throws Throwable {
        super(context, attrs, defStyle);
        myInit();
    }

    public MyExpandableListView(Context context, AttributeSet attrs) throws Throwable {
        super(context, attrs);
        myInit();
    }

    public MyExpandableListView(Context context) throws Throwable {
        super(context);
        myInit();
    }

    public void myInit() throws Throwable {
        changeNightMode();
    }

    /**
     * Fetches both drawables from SpecUtil again, so a later call refreshes the indicator and
     * divider after a theme change. The constructors reach it through myInit and pass on any
     * Throwable.
     */
    public void changeNightMode() throws Throwable {
        setGroupIndicator(SpecUtil.getDrawable(R.drawable.selector_expandable_listview_group_indicator));
        setChildDivider(SpecUtil.getSeparatorDrawable());
    }

    /**
     * Expand all groups.
     */
    public void expandAllGroups() {
        // An adapter must be set first: getExpandableListAdapter returns null otherwise, and
        // getGroupCount would then throw.
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int cnt = adapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            expandGroup(i);
        }
    }

    /**
     * Collapse all groups.
     */
    public void collapseAllGroups() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int cnt = adapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            collapseGroup(i);
        }
    }

}
