/*
 * Feeds image search rows from a MyImageSearchDataStore to a grid, creating a
 * MyImageSearchItemLayout for each cell or refilling a recycled one.
 */
package hu.lanroto.downloadimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.lanroto.util.MyUtil;

public class MyImageSearchResultAdapter extends BaseAdapter {
  public MyImageSearchDataStore sourceDS;
  private Context context;

  public int lastClickedPosition = -1;

  public MyImageSearchResultAdapter(Context context) {
    super();
    this.context = context;
    myInit();
  }

  public void myInit() {
    sourceDS = new MyImageSearchDataStore();
  }

  /**
   * Returns no item, so callers read row data from sourceDS by position.
   */
  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {

    // itt megy fel dinamikusan a mylabel
    // --------------------------------------
    MyImageSearchItemLayout iLayout = (MyImageSearchItemLayout)convertView;

    // Locks on the same string literal the download queue uses, so filling a cell never overlaps
    // queue changes.
    synchronized ("syncVar") {
      try {
        if (iLayout == null) {
          iLayout = new MyImageSearchItemLayout(context);
        }

        // For a position past the end of the data the cell is returned unchanged.
        if (position < sourceDS.getRowCount()) {
          iLayout.myValueInit(sourceDS, position);
        }
      }
      catch(Throwable e) { MyUtil.msgError(e); }
    }

    return iLayout;
  }

  public int getCount() {
    return sourceDS.getRowCount();
  }


  /**
   * Replaces the data with an empty store and resets the click position; the grid shows this only
   * after a refresh.
   */
  public void clear() {
    myInit();
    this.lastClickedPosition = -1;
  }

}
