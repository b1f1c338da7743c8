package hu.lanroto.textstyle;

/**
 * Marks an open <font> tag with the properties read from its attributes and style; null means not given.
 */
public class MyDocumentFont {
	public String mColor;
	public String mBgColor;
	public String mFace;
	public Boolean mBold;
	public Boolean mItalic;
	public Integer mFontSize;

	public MyDocumentFont(String color, String bgColor, String face, Boolean bold, Boolean italic, Integer fontSize) {
		mColor = color;
		mBgColor = bgColor;
		mFace = face;
		mBold = bold;
		mItalic = italic;
		mFontSize = fontSize;
	}
}
