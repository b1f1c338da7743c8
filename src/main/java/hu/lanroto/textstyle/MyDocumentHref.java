package hu.lanroto.textstyle;

/**
 * Marks an open <a href> tag.
 */
public class MyDocumentHref {
	public String mHref;

	public MyDocumentHref(String href) {
		mHref = href;
	}
}
