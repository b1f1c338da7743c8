package hu.lanroto.textstyle;

/**
 * An open tag waiting for its end tag: the marker object and where it started.
 */
public class MySpanMark {
	public Object span;
	public int spanStart;
	public int spanEnd;

	public MySpanMark(Object span, int spanStart, int spanEnd) {
		this.span = span;
		this.spanStart = spanStart;
		this.spanEnd = spanEnd;
	}
}
