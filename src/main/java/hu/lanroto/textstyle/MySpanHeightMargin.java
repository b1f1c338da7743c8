package hu.lanroto.textstyle;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

/**
 * Adds spaceAbove pixels above the first line of the span and spaceBelow below its last line.
 */
public class MySpanHeightMargin implements LineHeightSpan {
	private final int mSpaceAbove;
	private final int mSpaceBelow;

	public MySpanHeightMargin(int spaceAbove, int spaceBelow) {
		mSpaceAbove = spaceAbove;
		mSpaceBelow = spaceBelow;
	}

	@Override
	public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
		Spanned spanned = (Spanned)text;

		if (start <= spanned.getSpanStart(this)) {
			fm.ascent -= mSpaceAbove;
			fm.top -= mSpaceAbove;
		}

		if (end >= spanned.getSpanEnd(this)) {
			fm.descent += mSpaceBelow;
			fm.bottom += mSpaceBelow;
		}
	}
}
