package hu.lanroto.textstyle;

/**
 * A piece of text with the attributes set on it; aSet stays null while it has none.
 */
public class MyTextFormatHtmlTag {
	public String str;
	public SimpleAttributeSet aSet;

	public MyTextFormatHtmlTag(String str) {
		this.str = str;
	}
}
