/*
 * Shows image search results in a single-choice grid with its own MyImageSearchResultAdapter, two
 * columns in portrait and three in landscape. myRefresh tells the adapter that its data changed,
 * and getPositionFromTop gives the last clicked item's offset from the first visible one.
 */
package hu.lanroto.downloadimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyImageSearchResultGridView extends GridView  {

  public MyImageSearchResultGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    myInit();
  }

  public MyImageSearchResultGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    myInit();
  }

  public MyImageSearchResultGridView(Context context) {
    super(context);
    myInit();
  }

  public void myInit() {
    setChoiceMode(GridView.CHOICE_MODE_SINGLE);
    setClickable(true);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setAdapter(new MyImageSearchResultAdapter(getContext()));

    myInitColumns();
    setPadding(SpecUtil.dpToPx(5), getPaddingTop(), SpecUtil.dpToPx(5), getPaddingBottom());
  }

  public MyImageSearchResultAdapter getMyAdapter() {
    return ((MyImageSearchResultAdapter)getAdapter());
  }

  public void myInitColumns() {
    // Matches the cell widths in MyImageSearchItemLayout, which are half the screen in portrait
    // and a third in landscape.
    if (SpecUtil.isPortraitScreenOrientation()) { setNumColumns(2); }
    else                                        { setNumColumns(3); }
  }

  public void myRefresh() {
    myRefresh(true);
  }
  /**
   * With true the notification is posted to the UI thread; with false it runs directly, so the
   * caller must already be on the UI thread.
   */
  public void myRefresh(boolean ifInMainThread) {
    if (ifInMainThread) {
      MyUtil.post(() -> {
        try {
          ((MyImageSearchResultAdapter)getAdapter()).notifyDataSetChanged();
        }
        catch(Throwable e) { MyUtil.msgError(e); }
      });
    }
    else {
      ((MyImageSearchResultAdapter)getAdapter()).notifyDataSetChanged();
    }
  }

  /**
   * For example a last click at position 10 with position 6 first on screen gives 4; with no click
   * recorded lastClickedPosition is -1 and the result is negative.
   */
  public int getPositionFromTop() {
    int firstVisiblePosition = getFirstVisiblePosition();
    int lastSelectPosition = getMyAdapter().lastClickedPosition;
    return lastSelectPosition - firstVisiblePosition;
  }

}
