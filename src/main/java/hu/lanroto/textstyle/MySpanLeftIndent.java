package hu.lanroto.textstyle;

import android.text.style.LeadingMarginSpan;

/**
 * Indents every line of the paragraph by leftIndent pixels.
 */
public class MySpanLeftIndent extends LeadingMarginSpan.Standard {

	public MySpanLeftIndent(int leftIndent) {
		super(leftIndent);
	}
}
