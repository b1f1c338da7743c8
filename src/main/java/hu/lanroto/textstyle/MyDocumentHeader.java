package hu.lanroto.textstyle;

/**
 * Marks an open h1..h6 tag; mLevel 0 stands for h1 and 5 for h6.
 */
public class MyDocumentHeader {
	public int mLevel;

	public MyDocumentHeader(int level) {
		mLevel = level;
	}
}
