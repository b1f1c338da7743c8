/*
 * Feeds MyCategoryEditListView with a header row at position 0 followed by one
 * MyCategoryEditItemLayout per row of a MyCategoryEditDataStore. getView reuses a recycled view
 * only when it has the right class, runs layout setup once on new views and binds values on every
 * call. The owner must call myInit before the list draws, because the constructor leaves both
 * interfaces null and getView uses them. lastClickedPosition is a list position that counts the
 * header and is set by the list view; getView stores the view bound at that position in
 * lastClickedView.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import hu.lanroto.util.MyUtil;

public class MyCategoryEditListAdapter extends BaseAdapter
{
    private Context context = null;
    private MyCategoryEditListView listView = null;
    private MyCategoryEditDataStore sourceDS = null;
    private MyCategoryEditHeaderLayoutInterface myCategoryEditHeaderLayoutInterface = null;
    private MyCategoryEditItemLayoutInterface myCategoryEditItemLayoutInterface = null;
    private boolean canEdit = false;

    /**
     * -1 means no row is selected. Position 0 is the header and position 1 is the first store row.
     */
    public int lastClickedPosition = -1;
    public View lastClickedView;

    public MyCategoryEditListAdapter(Context newcontext, MyCategoryEditListView newlistView)
    {
        context = newcontext;
        listView = newlistView;
        // A store exists from construction, so getCount and getView can run before myInit replaces
        // it.
        sourceDS = new MyCategoryEditDataStore();
    }

    public void myInit(MyCategoryEditDataStore newsourceDS, MyCategoryEditHeaderLayoutInterface newMyCategoryEditHeaderLayoutInterface, MyCategoryEditItemLayoutInterface newMyCategoryEditItemLayoutInterface, boolean newCanEdit)
    {
        sourceDS = newsourceDS;
        myCategoryEditHeaderLayoutInterface = newMyCategoryEditHeaderLayoutInterface;
        myCategoryEditItemLayoutInterface = newMyCategoryEditItemLayoutInterface;
        canEdit = newCanEdit;
    }

    @Override
    public int getCount()
    {
        // The extra 1 is the header. List positions 1..n map to store rows 0..n-1, so a store with
        // 3 rows gives 4 list entries.
        return sourceDS.getRowCount() + 1;
    }

    @Override
    public Object getItem(int itemIdx)
    {
        // No item objects are exposed; rows are reached by position through the store.
        return null;
    }

    @Override
    public long getItemId(int itemIdx)
    {
        // The list position doubles as the id.
        return itemIdx;
    }

    @Override
    public int getViewTypeCount() {
        return 2;  // Returns the number of types of Views that will be created by getView(int, View, ViewGroup).
    }
    /**
     * Declaring two view types lets the ListView recycle headers only into the header slot and
     * items only into item slots. getView still checks the class before reusing a view.
     */
    @Override
    public int getItemViewType(int position) {
        // 0: header, 1: item
        if (position == 0) return 0;
        else return 1;
    }
    @Override
    public View getView(int itemIdx, View observedView, ViewGroup viewGroup)
    {
        View resultView = null;
        synchronized ("syncVar")
        {
            try
            {
                // A header is built and wired only when no suitable recycled view is given. Its
                // values are reloaded from the interface on every call.
                if (itemIdx == 0)
                {
                    if (observedView == null || (!(observedView instanceof MyCategoryEditHeaderLayout)))
                    {
                        // HEADER (0. elem)
                        observedView = new MyCategoryEditHeaderLayout(context);
                        ((MyCategoryEditHeaderLayout) observedView).myLayoutInit(myCategoryEditHeaderLayoutInterface, canEdit);
                    }
                    ((MyCategoryEditHeaderLayout) observedView).myValueInit();
                    // Set the control's data
                    resultView = observedView;
                    // Records the header view when the header itself is the selected position.
                    if (itemIdx == lastClickedPosition)
                    {
                        lastClickedView = resultView;
                    }
                }
                else
                {
                    // ITEM (1. elemtől)
                    // A -1 a header miatt fontos
                    int sourceItemIdx = itemIdx - 1;

                    // Ne próbálkozzon nem létező elemekkel
                    if (sourceItemIdx < 0) {  }
                    else if (sourceItemIdx > (sourceDS.getRowCount() - 1)) {  }
                    else
                    {
                        // The languages and quiz flag are read from the header interface and
                        // passed only when an item view is created. A recycled item keeps the
                        // values it was built with, and myValueInit then binds the given store
                        // row.
                        if (observedView == null || (!(observedView instanceof MyCategoryEditItemLayout)))
                        {
                            observedView = new MyCategoryEditItemLayout(context);

                            String lang1 = myCategoryEditHeaderLayoutInterface.getCategoryHeaderLangEn();
                            String lang2 = myCategoryEditHeaderLayoutInterface.getCategoryHeaderLangHu();
                            String isQuiz = myCategoryEditHeaderLayoutInterface.getCategoryHeaderIsQuiz();
                            ((MyCategoryEditItemLayout) observedView).myLayoutInit(false, lang1, lang2, isQuiz, myCategoryEditItemLayoutInterface, false);
                        }
                        ((MyCategoryEditItemLayout) observedView).myValueInit(sourceDS, sourceItemIdx);
                        // Set the control's data
                        resultView = observedView;
                        // sourceItemIdx + 1 is the list position, so this is the same test as in
                        // the header branch.
                        if ((sourceItemIdx + 1) == lastClickedPosition)
                        {
                            lastClickedView = resultView;
                        }
                    }
                }
            }
            catch (Throwable e)
            {
                // Errors are shown through MyUtil.msgError, and observedView is still returned.
                MyUtil.msgError(e);
            }
        }
        // resultView only feeds lastClickedView; the ListView receives observedView.
        return observedView;
    }

    /**
     * Replaces the store with an empty one and clears the selection. The list shows the change
     * only after the adapter is notified, for example through myRefresh.
     */
    public void clear()
    {
        // minimum 1 row
        sourceDS = new MyCategoryEditDataStore();
        lastClickedPosition = -1;
    }
}
