package hu.lanroto.textstyle;

/**
 * A non-visual attribute of the text (link target, reference, other attribute) with its
 * [spanStart, spanEndPlus1) range, kept in MyDocument.mySpanV.
 */
public class MySpanDocument {
	public int spanStart;
	public int spanEndPlus1;

	public String type;
	public Object value;
}
