/*
 * Supplies the game history list from a vector of game ids, one row per id. getView reuses the
 * passed view when there is one and rebinds it with myValueInit. lastClickedPosition is stored
 * here for the list view's scrolling code, and clear resets it with the ids.
 */
package hu.lanroto.game;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyGameHistoryResultAdapter extends BaseAdapter {

	private Context context;
	public MyVector sourceV; // game_id vektor
	public int lastClickedPosition = -1;

	public MyGameHistoryResultAdapter(Context c) {
		context = c;
		myInit();
	}

	public void myInit() {
		sourceV = new MyVector();
	}

	@Override
	public int getCount() {
		return sourceV.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyGameHistoryItemLayout v = (MyGameHistoryItemLayout)convertView;

		synchronized("syncVar") {
			try {
				if (v == null) v = new MyGameHistoryItemLayout(context);
				// The bound check skips binding when the position is past the vector's end;
				// binding errors are shown through msgError and the view is returned anyway.
				if (position < sourceV.size()) v.myValueInit(sourceV, position);
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		}

		return v;

	}

	public void clear() {
		myInit();
		lastClickedPosition = -1;
	}

}
