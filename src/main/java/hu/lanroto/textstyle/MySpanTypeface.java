package hu.lanroto.textstyle;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the text with a given typeface. A bold or italic style that the paint already had and the
 * typeface lacks is kept as fake bold or skew.
 */
public class MySpanTypeface extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public MySpanTypeface(Typeface typeface) {
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(Paint paint) {
		Typeface old = paint.getTypeface();
		int oldStyle = (old == null) ? Typeface.NORMAL : old.getStyle();
		int missing = oldStyle & ~mTypeface.getStyle();

		if ((missing & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
		if ((missing & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);

		paint.setTypeface(mTypeface);
	}

	/**
	 * A new span with the same typeface, for the second half of a split span.
	 */
	@Override
	public MySpanTypeface clone() {
		return new MySpanTypeface(mTypeface);
	}
}
