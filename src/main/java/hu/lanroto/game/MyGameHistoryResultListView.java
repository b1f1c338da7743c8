/*
 * Single-choice list of game history rows that installs its own adapter in myInit. Scrolling
 * follows the adapter's lastClickedPosition: setLastClickedPosition stores it, retries through
 * MyUtil.post while the list is not shown, then centers or resets the scroll and posts a refresh.
 */
package hu.lanroto.game;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyGameHistoryResultListView extends ListView {

	private int setLastClickedPositionCount = 0; // retries of setLastClickedPosition while the list is not shown

	public MyGameHistoryResultListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myInit();
	}

	public MyGameHistoryResultListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myInit();
	}

	public MyGameHistoryResultListView(Context context) {
		super(context);
		myInit();
	}

	public void myInit() {

		setDivider(new ColorDrawable(SpecUtil.getWhite2()));
		setDividerHeight(2);

		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setItemsCanFocus(true);
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

		setAdapter(new MyGameHistoryResultAdapter(getContext()));

		setPadding(SpecUtil.dpToPx(5), getPaddingTop(), SpecUtil.dpToPx(5), getPaddingBottom());

	}

	public MyGameHistoryResultAdapter getMyAdapter() {
		return (MyGameHistoryResultAdapter)getAdapter();
	}

	public void myRefresh() {
		myRefresh(true);
	}

	public void myRefresh(boolean isPost) {
		if (isPost) {
			MyUtil.post(() -> {
				try {
					getMyAdapter().notifyDataSetChanged();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			});
		} else {
			getMyAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Negative when the clicked row is scrolled above the first visible row.
	 */
	public int getPositionFromTop() {
		return getMyAdapter().lastClickedPosition - getFirstVisiblePosition();
	}

	/**
	 * Does nothing when the stored position is outside 0 to getCount minus 1; otherwise the row's
	 * top edge is placed at half the list height, so the row starts at the middle rather than
	 * being centered on it.
	 */
	public void setPositionToCenter() {

		int pos2 = -1;
		if (getMyAdapter().lastClickedPosition >= 0 && getMyAdapter().lastClickedPosition <= getCount() - 1) {
			pos2 = getMyAdapter().lastClickedPosition;
		} else {
			return;
		}

		setSelectionFromTop(pos2, getHeight() / 2);

	}

	public void setPositionToTop() {

		int pos2 = -1;
		if (getMyAdapter().lastClickedPosition >= 0 && getMyAdapter().lastClickedPosition <= getCount() - 1) {
			pos2 = getMyAdapter().lastClickedPosition;
		} else {
			return;
		}

		setSelectionFromTop(pos2, 0);

	}

	public void setLastClickedPosition(int position) {
		setLastClickedPosition(position, true);
	}

	public void setLastClickedPosition(int position, boolean setPositionAlapbol) {

		getMyAdapter().lastClickedPosition = position;

		if (setPositionAlapbol) {

			// At most five consecutive posts are made while hidden; the next call proceeds even if
			// the list is still not shown, and the counter resets to 0 once it proceeds.
			if (!isShown() && (setLastClickedPositionCount < 5)) {
				setLastClickedPositionCount++;
				final int finalPosition = position;
				final boolean finalSetPositionAlapbol = setPositionAlapbol;
				MyUtil.post(() -> {
					try {
						setLastClickedPosition(finalPosition, finalSetPositionAlapbol);
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				});
				return;
			}

			setLastClickedPositionCount = 0;

			// -1 means no row was clicked, so the list goes back to its top.
			if (getMyAdapter().lastClickedPosition == -1) {

				setSelectionFromTop(0, 0);

			} else {

				setPositionToCenter();

			}

			// The posted notifyDataSetChanged rebinds the visible rows after the scroll change.
			myRefresh();

		} // if (setPositionAlapbol)

	}

}
