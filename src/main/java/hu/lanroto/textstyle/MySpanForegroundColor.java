/*
 * Colours the spanned text like ForegroundColorSpan, but as its own span type.
 */
package hu.lanroto.textstyle;

import android.text.style.ForegroundColorSpan;

public class MySpanForegroundColor extends ForegroundColorSpan {

	public MySpanForegroundColor(int color) {
		super(color);
	}
}
