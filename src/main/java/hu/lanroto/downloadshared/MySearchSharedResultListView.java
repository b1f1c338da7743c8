/*
 * ExpandableListView subclass for shared-search results whose myRefresh tells the attached adapter
 * its data changed, either right away or posted through MyUtil.post; the no-argument form posts.
 */
package hu.lanroto.downloadshared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;

import hu.lanroto.uiutil.MyExpandableListView;
import hu.lanroto.util.MyUtil;

public class MySearchSharedResultListView extends MyExpandableListView {
    public MySearchSharedResultListView(Context contextI, AttributeSet attrsI, int style) throws Throwable {
        super(contextI, attrsI, style);
    }

    public MySearchSharedResultListView(Context contextI, AttributeSet attrsI) throws Throwable {
        super(contextI, attrsI);
    }

    public MySearchSharedResultListView(Context contextI) throws Throwable {
        super(contextI);
    }

    /**
     * The adapter must be a BaseExpandableListAdapter; posted refreshes report errors through
     * MyUtil.msgError, while the direct path lets exceptions reach the caller.
     */
    public void myRefresh(boolean postI) {
        if (postI) {
            MyUtil.post(() -> {
                try {
                    ((BaseExpandableListAdapter) this.getExpandableListAdapter()).notifyDataSetChanged();
                } catch (Throwable eP) {
                    MyUtil.msgError(eP);
                }
            });
        } else {
            ((BaseExpandableListAdapter) this.getExpandableListAdapter()).notifyDataSetChanged();
        }
    }

    public void myRefresh() {
        myRefresh(true);
    }

    public void setLastClickedPosition(int groupPositionI) {
    }

}
