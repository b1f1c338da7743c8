/*
 * Expandable list that shows search results: myRefresh tells its adapter the data changed, and
 * changeNightMode reloads the group indicator and child divider drawables.
 */
package hu.lanroto.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyExpandableListView;
import hu.lanroto.util.MyUtil;

/**
  @noinspection UnusedDeclaration
 */
public class MySearchResultExpandableListView extends MyExpandableListView {
    public MySearchResultExpandableListView(final Context context) throws Throwable {
        super(context);
        myInit();
    }

    public MySearchResultExpandableListView(final Context context, final AttributeSet attrs) throws Throwable {
        super(context, attrs);
        myInit();
    }

    public MySearchResultExpandableListView(final Context context, final AttributeSet attrs, final int defStyle) throws Throwable {
        super(context, attrs, defStyle);
        myInit();
    }


    public void myRefresh() {
        myRefresh(true);
    }

    /**
     * With is_post true the notify call goes through MyUtil.post and its failures are reported by
     * MyUtil.msgError; with false it runs at once on the caller's thread and nothing here catches
     * errors. Both paths require the adapter to be a BaseExpandableListAdapter.
     */
    public void myRefresh(boolean is_post) {
        if (is_post) {
            MyUtil.post(() -> {
                try {
                    ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });
        } else {
            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void changeNightMode() throws Throwable {
        this.setGroupIndicator(SpecUtil.getDrawable(R.drawable.selector_search_expandable_listview_group_indicator));
        this.setChildDivider(SpecUtil.getSeparatorDrawable());
    }

}
