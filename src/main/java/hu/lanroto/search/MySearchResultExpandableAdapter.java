/*
 * Supplies the views of the search results list: children of group 0 are the settings row, and
 * every other child is a MySearchItemLayout bound to one row of sourceDS. Children of the other
 * groups hold Integer indexes into sourceDS rather than word data, and getChildView resolves them
 * through groupDS. The match vectors and the click position are public fields that other code sets
 * and reads.
 */
package hu.lanroto.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hu.lanroto.uiutil.MyExpandableListAdapter;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 @noinspection UnusedDeclaration
 */
public class MySearchResultExpandableAdapter extends MyExpandableListAdapter {

    public MySearchResultExpandableAdapter(final Context context, final int start, final int end) {
        super(context, start, end);
        myInit();
    }

    public MySearchDataStore sourceDS;

    public void myInit() {
        sourceDS = new MySearchDataStore();
    }

    public MyVector toSearch_usV, toSearch_huV;     // for color us_search, hu_search
    public int lastClickedPosition = -1;

    public MySearchItemStartLayout startExternalLayout;

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        MySearchHeaderLayout searchHeaderLayout = (MySearchHeaderLayout) convertView;
        try {
            if (searchHeaderLayout == null) {
                searchHeaderLayout = new MySearchHeaderLayout(context);
            }
            searchHeaderLayout.myValueInit(getGroupTitle(groupPosition));
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
        return searchHeaderLayout;
    }


    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // Binding runs under a lock on a string literal, which is interned and so shared with any
        // other code synchronizing on the same literal.
        synchronized ("syncVar") {
            try {
                if (groupPosition == 0) {
                    // A recycled view is reused only if it has the expected class, otherwise a new
                    // one is built; a reused start row is refreshed through myValueInit.
                    if (convertView == null || !(convertView instanceof MySearchItemStartLayout)) {
                        convertView = new MySearchItemStartLayout(context);
                    } else {
                        ((MySearchItemStartLayout) convertView).myValueInit();
                    }
                    startExternalLayout = (MySearchItemStartLayout) convertView;

                } else {
                    MySearchItemLayout mySearchItemLayout =
                        (convertView == null || !(convertView instanceof MySearchItemLayout))
                            ? new MySearchItemLayout(context) : (MySearchItemLayout) convertView;
                    int currentPosition = (Integer) groupDS.getChildObj(groupPosition, childPosition);
                    mySearchItemLayout.myValueInit(sourceDS, currentPosition, toSearch_usV, toSearch_huV);
                    convertView = mySearchItemLayout;
                }
            } catch (Throwable t) {
                // Any failure is reported and an empty LinearLayout is returned, so the list still
                // gets a view.
                MyUtil.msgError(t);
                convertView = new LinearLayout(context);
            }
            return convertView;
        }
    }

    /**
     * Resets to a fresh empty store and -1, the same state as after construction.
     */
    public void clear() {
        myInit();
        lastClickedPosition = -1;
    }

}
