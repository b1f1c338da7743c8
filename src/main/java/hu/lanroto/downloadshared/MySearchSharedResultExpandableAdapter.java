/*
 * Expandable-list adapter for shared-search results: groups carry titles shown by
 * MySearchSharedHeaderLayout, and each child holds an int row index into sourceDS that
 * MySearchSharedItemLayout renders. Child row indexes must stay valid for the current sourceDS;
 * clear and myInit reset both together by replacing the data store and calling removeAll.
 */
package hu.lanroto.downloadshared;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import hu.lanroto.uiutil.MyExpandableListAdapter;
import hu.lanroto.util.MyUtil;

public class MySearchSharedResultExpandableAdapter extends MyExpandableListAdapter {
    public MySearchSharedDataStore sourceDS;
    private Context context;

    public MySearchSharedResultExpandableAdapter(Context context) {
        super(context, -1, -1);
        this.context = context;
        myInit();
    }

    public void myInit() {
        this.sourceDS = new MySearchSharedDataStore();
        super.removeAll();
    }

    @Override
    public View getGroupView(int groupPositionI, boolean isExpandedI, View convertViewI, ViewGroup parentI) {
        // convertView is cast directly, so a recycled group view must be a header layout; a new
        // one is created only when none is passed.
        MySearchSharedHeaderLayout headerLayoutT = (MySearchSharedHeaderLayout) convertViewI;
        try {
            if (headerLayoutT == null) {
                headerLayoutT = new MySearchSharedHeaderLayout(context);
            }
            // An out-of-range position returns the header without setting its text.
            if (groupPositionI < getGroupCount()) {
                headerLayoutT.myValueInit(getGroupTitle(groupPositionI));
            }
        } catch (Throwable eP) {
            MyUtil.msgError(eP);
        }
        return headerLayoutT;
    }

    @Override
    public View getChildView(int groupPositionI, int childPositionI, boolean lastChildI, View convertViewI, ViewGroup parentI) {
        View viewT = null;

        try {
            MySearchSharedItemLayout categoryItemLayoutT = (MySearchSharedItemLayout) ((convertViewI == null || !(convertViewI instanceof MySearchSharedItemLayout))
                    ? new MySearchSharedItemLayout(context) : convertViewI);

            if (groupPositionI < getGroupCount() && childPositionI < getChildrenCount(groupPositionI)) {
                // The child object is unboxed as an int row number and must index a row of
                // sourceDS.
                int rowT = (int) getChildObj(groupPositionI, childPositionI);
                categoryItemLayoutT.myValueInit(sourceDS, rowT);
                viewT = categoryItemLayoutT;
            }
        } catch (Throwable eP) {
            MyUtil.msgError(eP);
        }
        // Any failure or out-of-range position yields an empty LinearLayout, so the list is never
        // handed a null view.
        if (viewT == null) {
            viewT = new LinearLayout(context);
        }
        return viewT;
    }

    public void clear() {
        myInit();
    }

}
