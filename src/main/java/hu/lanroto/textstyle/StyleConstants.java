package hu.lanroto.textstyle;

import android.graphics.Color;

/**
 * Reads and sets the attributes of a SimpleAttributeSet. The names are the string literals that
 * MyDocument compares with ==, so they must stay literals.
 */
public class StyleConstants {

	/**
	 * Black when the set has no foreground.
	 */
	public static int getForeground(SimpleAttributeSet a) {
		Integer color = (Integer)a.getAttribute("foreground");
		return (color == null) ? Color.BLACK : color;
	}

	/**
	 * Black when the set has no background.
	 */
	public static int getBackground(SimpleAttributeSet a) {
		Integer color = (Integer)a.getAttribute("background");
		return (color == null) ? Color.BLACK : color;
	}

	/**
	 * 12 when the set has no size.
	 */
	public static int getFontSize(SimpleAttributeSet a) {
		Integer size = (Integer)a.getAttribute("size");
		return (size == null) ? 12 : size;
	}

	/**
	 * "Default" (the program's font) when the set has no family.
	 */
	public static String getFontFamily(SimpleAttributeSet a) {
		String family = (String)a.getAttribute("family");
		return (family == null) ? "Default" : family;
	}

	public static void setBold(SimpleAttributeSet a, boolean b) {
		a.addAttribute("bold", b);
	}

	public static void setItalic(SimpleAttributeSet a, boolean b) {
		a.addAttribute("italic", b);
	}
}
