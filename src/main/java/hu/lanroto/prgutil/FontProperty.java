/*
 * Stores and reads per-key display settings (foreground and background colours, font name, style
 * and size) as string properties in the database returned by AppUtil.getSysDataDb(), and picks
 * installed font families from ordered candidate lists. Public accessors build a property key from
 * an optional prefix tag plus the key, then private helpers append a per-attribute suffix, plus
 * "_NIGHTMODE" for colours, with each colour split into three decimal channel entries. The readers
 * return computed defaults while the database is not initialized or the entry is absent.
 * Font-family choices and the two program colours are cached in static fields after their first
 * computation. The nested TTFAnalyzer reads a TrueType file's name table to obtain its full font
 * name.
 */
package hu.lanroto.prgutil;

import android.graphics.Color;

import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FontProperty {

	/**
	 * Values passed as key; the default-colour methods compare against these by value to choose
	 * toolbar or program defaults.
	 */
	public static final String PROGRAMBACKGROUND = "PROGRAMBACKGROUND";
	public static final String PROGRAMFOREGROUND = "PROGRAMFOREGROUND";
	public static final String TOOLBARBACKGROUND = "TOOLBARBACKGROUND";
	public static final String TOOLBARFOREGROUND = "TOOLBARFOREGROUND";

	/**
	 * Filled by the program-colour getters on their first call; null means not yet computed, and
	 * setting a field back to null makes the next call read the database again.
	 */
	public static Integer programDefaultForeground = null;
	public static Integer programDefaultBackground = null;

	/**
	 * True only when the database is initialized and a font name is stored under additionalTeg +
	 * key. The getters use this to choose the tagged key or the bare key, so a tag's colours,
	 * style and size are read only once its font name is set.
	 */
	public static boolean isInitializedFont(String key, String additionalTeg) throws Throwable {
		return getPropertyFontName(additionalTeg + key, null) != null;
	}

	/**
	 * Writes under the tagged key without checking isInitializedFont, so the value is read back
	 * through the tag only after a font name exists for it.
	 */
	public static void setForeground(String key, String additionalTeg, int c) throws Throwable {
		setForeground(key, additionalTeg, c, SpecUtil.isNightMode());
	}

	public static void setForeground(String key, String additionalTeg, int c, boolean nightMode) throws Throwable {
		setPropertyForeground(additionalTeg + key, c, nightMode);
	}

	public static int getForeground(String key, String additionalTeg) throws Throwable {
		return getForeground(key, additionalTeg, SpecUtil.isNightMode());
	}

	/**
	 * Example: key PROGRAMFOREGROUND, tag "A" and no "APROGRAMFOREGROUND_FONT_NAME" entry, so the
	 * PROGRAMFOREGROUND entries are read, and the default is used if those are absent too.
	 */
	public static int getForeground(String key, String additionalTeg, boolean nightMode) throws Throwable {
		return getPropertyForeground((isInitializedFont(key, additionalTeg) ? additionalTeg : "") + key, getDefaultForeground(key, additionalTeg, nightMode), nightMode);
	}

	/**
	 * The condition holds for every key except TOOLBARFOREGROUND, so only that key gets the fixed
	 * 0xFFDDDDDD whatever the mode; all others get LTGRAY at night and BLACK by day. additionalTeg
	 * is not used.
	 */
	public static int getDefaultForeground(String key, String additionalTeg, boolean nightMode) {
		if (key.equals(PROGRAMFOREGROUND) || !key.equals(TOOLBARFOREGROUND)) {
			if (nightMode) {
				return Color.LTGRAY;
			} else {
				return Color.BLACK;
			}
		} else {
			return 0xFFDDDDDD;
		}
	}

	public static void removeForeground(String key, String additionalTeg) throws Throwable {
		removeForeground(key, additionalTeg, SpecUtil.isNightMode());
	}

	/**
	 * Removes only the entries of the given mode; the other mode's stored colour stays.
	 */
	public static void removeForeground(String key, String additionalTeg, boolean nightMode) throws Throwable {
		removePropertyForeground(additionalTeg + key, nightMode);
	}

	public static void setBackground(String key, String additionalTeg, int c) throws Throwable {
		setBackground(key, additionalTeg, c, SpecUtil.isNightMode());
	}

	public static void setBackground(String key, String additionalTeg, int c, boolean nightMode) throws Throwable {
		setPropertyBackground(additionalTeg + key, c, nightMode);
	}

	public static int getBackground(String key, String additionalTeg) throws Throwable {
		return getBackground(key, additionalTeg, SpecUtil.isNightMode());
	}

	public static int getBackground(String key, String additionalTeg, boolean nightMode) throws Throwable {
		return getPropertyBackground((isInitializedFont(key, additionalTeg) ? additionalTeg : "") + key, getDefaultBackground(key, additionalTeg, nightMode), nightMode);
	}

	/**
	 * Every key except TOOLBARBACKGROUND gets BLACK at night and WHITE by day; TOOLBARBACKGROUND
	 * gets DKGRAY in both modes.
	 */
	public static int getDefaultBackground(String key, String additionalTeg, boolean nightMode) {
		if (key.equals(PROGRAMBACKGROUND) || !key.equals(TOOLBARBACKGROUND)) {
			if (nightMode) {
				return Color.BLACK;
			} else {
				return Color.WHITE;
			}
		} else {
			return Color.DKGRAY;
		}
	}

	public static void removeBackground(String key, String additionalTeg, boolean nightMode) throws Throwable {
		removePropertyBackground(additionalTeg + key, nightMode);
	}

	/**
	 * Storing a name is what makes isInitializedFont true for this key and tag, which switches all
	 * getters for the tag to the tagged entries.
	 */
	public static void setFontName(String key, String additionalTeg, String fontName) throws Throwable {
		setPropertyFontName(additionalTeg + key, fontName);
	}

	public static String getFontName(String key, String additionalTeg) throws Throwable {
		return getPropertyFontName((isInitializedFont(key, additionalTeg) ? additionalTeg : "") + key, getDefaultFontName(key, additionalTeg));
	}

	/**
	 * Ignores both arguments and returns the family cached by getGeorgia.
	 */
	public static String getDefaultFontName(String key, String additionalTeg) throws Throwable {
		return getGeorgia();
	}

	/**
	 * Removing the name sends the tag's getters back to the bare key's entries, although the tag's
	 * colour, style and size entries stay stored.
	 */
	public static void removeFontName(String key, String additionalTeg) throws Throwable {
		removePropertyFontName(additionalTeg + key);
	}

	public static void setFontStyle(String key, String additionalTeg, int fontStyle) throws Throwable {
		setPropertyFontStyle(additionalTeg + key, fontStyle);
	}

	public static int getFontStyle(String key, String additionalTeg) throws Throwable {
		return getPropertyFontStyle((isInitializedFont(key, additionalTeg) ? additionalTeg : "") + key, getDefaultFontStyle(key, additionalTeg));
	}

	public static void removeFontStyle(String key, String additionalTeg) throws Throwable {
		removePropertyFontStyle(additionalTeg + key);
	}

	private static void setFontSize(String key, String additionalTeg, int s) throws Throwable {
		setPropertyFontSize(additionalTeg + key, s);
	}

	public static int getFontSize(String key, String additionalTeg) throws Throwable {
		return getPropertyFontSize((isInitializedFont(key, additionalTeg) ? additionalTeg : "") + key, getDefaultFontSize(key, additionalTeg));
	}

	/**
	 * Base 16, plus 4 on Android, plus a further 5 on a 10-inch-or-larger screen or else 3 on a
	 * 7-inch-or-larger one. That gives 25 on a 10-inch Android screen, 23 on a 7-inch one, 20 on
	 * other Android devices and 16 elsewhere. The 10-inch test comes first, so a device that meets
	 * both tests gets only the +5.
	 */
	public static int getDefaultFontSize(String key, String additionalTeg) {
		int defaultSize = 0;
		
		if (MyUtil.isAndroid()) {
			defaultSize = defaultSize + 4;

			if (SpecUtil.isMin10Inch()) {
				defaultSize = defaultSize + 5;
			} else if (SpecUtil.isMin7Inch()) {
				defaultSize = defaultSize + 3;
			}
		}
		
		defaultSize = defaultSize + 16;
		
		return defaultSize;
	}

	public static int getDefaultFontStyle(String key, String additionalTeg) {
		return 0;
	}

	public static void removeFontSize(String key, String additionalTeg) throws Throwable {
		removePropertyFontSize(additionalTeg + key);
	}

	/**
	 * Stores the colour as three decimal strings from 0 to 255, one per channel, under key, then
	 * "_NIGHTMODE" if set, then "_FOREGROUND_RED", "_GREEN" or "_BLUE". Alpha is not stored, so
	 * Color.rgb reads the colour back opaque. Example: PROGRAMFOREGROUND at night with 0xFF102030
	 * writes 16, 32 and 48.
	 */
	private static void setPropertyForeground(String key, int c, boolean nightMode) throws Throwable {
		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_FOREGROUND_RED", "" + Color.red(c));
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_FOREGROUND_GREEN", "" + Color.green(c));
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_FOREGROUND_BLUE", "" + Color.blue(c));
	}

	/**
	 * Returns the default unchanged until the database is initialized. Only the red entry is
	 * tested for presence; when it exists, all three channels are parsed and recombined.
	 */
	private static int getPropertyForeground(String key, int defaultForegroundColor, boolean nightMode) throws Throwable {
		int color;

		if (!AppUtil.isSysDataDbInitialized()) {
			return defaultForegroundColor;
		}

		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		String r = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_FOREGROUND_RED");
		String g = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_FOREGROUND_GREEN");
		String b = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_FOREGROUND_BLUE");

		if (r != null) {
			color = Color.rgb(MyUtil.stringToInt(r), MyUtil.stringToInt(g), MyUtil.stringToInt(b));
		} else {
			color = defaultForegroundColor;
		}

		return color;
	}

	/**
	 * Clears all three channel entries of one mode, after which the getter falls back to the
	 * default for that mode.
	 */
	private static void removePropertyForeground(String key, boolean nightMode) throws Throwable {
		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_FOREGROUND_RED");
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_FOREGROUND_GREEN");
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_FOREGROUND_BLUE");
	}

	/**
	 * Same layout as the foreground helpers but with "_BACKGROUND_" in the key, so a key's two
	 * colours never share entries.
	 */
	private static void setPropertyBackground(String key, int c, boolean nightMode) throws Throwable {
		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_BACKGROUND_RED", "" + Color.red(c));
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_BACKGROUND_GREEN", "" + Color.green(c));
		AppUtil.getSysDataDb().setProperty(key + nightModeText + "_BACKGROUND_BLUE", "" + Color.blue(c));
	}

	private static int getPropertyBackground(String key, int defaultBackgroundColor, boolean nightMode) throws Throwable {
		int color;

		if (!AppUtil.isSysDataDbInitialized()) {
			return defaultBackgroundColor;
		}

		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		String r = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_BACKGROUND_RED");
		String g = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_BACKGROUND_GREEN");
		String b = AppUtil.getSysDataDb().getProperty(key + nightModeText + "_BACKGROUND_BLUE");

		if (r != null) {
			color = Color.rgb(MyUtil.stringToInt(r), MyUtil.stringToInt(g), MyUtil.stringToInt(b));
		} else {
			color = defaultBackgroundColor;
		}

		return color;
	}

	private static void removePropertyBackground(String key, boolean nightMode) throws Throwable {
		String nightModeText = nightMode ? "_NIGHTMODE" : "";
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_BACKGROUND_RED");
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_BACKGROUND_GREEN");
		AppUtil.getSysDataDb().removeProperty(key + nightModeText + "_BACKGROUND_BLUE");
	}

	/**
	 * Font name, style and size entries carry no night-mode suffix, so one value serves both
	 * modes.
	 */
	private static void setPropertyFontName(String key, String fontName) throws Throwable {
		AppUtil.getSysDataDb().setProperty(key + "_FONT_NAME", fontName);
	}

	/**
	 * isInitializedFont also calls this with a null default, so a null result there means nothing
	 * is stored or the database is not ready.
	 */
	private static String getPropertyFontName(String key, String defaultFontName) throws Throwable {
		if (!AppUtil.isSysDataDbInitialized()) {
			return defaultFontName;
		}

		String s = AppUtil.getSysDataDb().getProperty(key + "_FONT_NAME");
		if (s != null) {
			return s;
		} else {
			return defaultFontName;
		}
	}

	private static void removePropertyFontName(String key) throws Throwable {
		AppUtil.getSysDataDb().removeProperty(key + "_FONT_NAME");
	}

	private static void setPropertyFontStyle(String key, int fontStyle) throws Throwable {
		AppUtil.getSysDataDb().setProperty(key + "_FONT_STYLE", "" + fontStyle);
	}

	/**
	 * The stored string is parsed with MyUtil.stringToInt; the shown code puts no range on the
	 * style value.
	 */
	private static int getPropertyFontStyle(String key, int defaultFontStyle) throws Throwable {
		if (!AppUtil.isSysDataDbInitialized()) {
			return defaultFontStyle;
		}

		String s = AppUtil.getSysDataDb().getProperty(key + "_FONT_STYLE");
		if (s != null) {
			return MyUtil.stringToInt(s);
		} else {
			return defaultFontStyle;
		}
	}

	private static void removePropertyFontStyle(String key) throws Throwable {
		AppUtil.getSysDataDb().removeProperty(key + "_FONT_STYLE");
	}

	private static void setPropertyFontSize(String key, int s) throws Throwable {
		AppUtil.getSysDataDb().setProperty(key + "_FONT_SIZE", "" + s);
	}

	/**
	 * A stored size is accepted only if it parses to more than 2. For example, "2" or "0" yields
	 * the default, while "14" yields 14.
	 */
	private static int getPropertyFontSize(String key, int defaultFontSize) throws Throwable {
		if (!AppUtil.isSysDataDbInitialized()) {
			return defaultFontSize;
		}

		String s = AppUtil.getSysDataDb().getProperty(key + "_FONT_SIZE");
		if (s != null) {
			int i = MyUtil.stringToInt(s);
			if (i > 2) {
				return i;
			} else {
				return defaultFontSize;
			}
		} else {
			return defaultFontSize;
		}
	}

	private static void removePropertyFontSize(String key) throws Throwable {
		AppUtil.getSysDataDb().removeProperty(key + "_FONT_SIZE");
	}

	/**
	 * Scans the candidates in list order and returns the first one found among the installed
	 * families, or null if none is found, so list order sets preference. Every element must be a
	 * String because of the cast.
	 */
	public static String getFont(MyVector v) {
		for (int i = 0; i < v.size(); i++) {
			String s = (String)v.get(i);
			if (containsInFonts(s)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Cached result of getGeorgia; once set, even to the getDialog fallback, it is not recomputed.
	 */
	private static String georgia = null;

	/**
	 * Georgia is a candidate only on Windows. Otherwise the first installed of Helvetica, Sans and
	 * Arial is used, else the getDialog name.
	 */
	public static String getGeorgia() {
		if (georgia == null) {
			MyVector v = new MyVector();
			if (MyUtil.isWindowsPlatform())
				v.add("Georgia");
			v.add("Helvetica");
			v.add("Sans");
			v.add("Arial");
			georgia = getFont(v);
			if (georgia == null) {
				georgia = getDialog();
			}
		}
		return georgia;
	}

	private static String arial = null;

	/**
	 * Same lazy pattern with its own cache field and the order Helvetica, Arial, Times New Roman,
	 * Serif.
	 */
	public static String getArial() {
		if (arial == null) {
			MyVector v = new MyVector();
			v.add("Helvetica");
			v.add("Arial");
			v.add("Times New Roman");
			v.add("Serif");
			arial = getFont(v);
			if (arial == null) {
				arial = getDialog();
			}
		}
		return arial;
	}

	private static String hebrewTransliterationFontName = null;

	public static String getHebrewTransliterationFont() {
		if (hebrewTransliterationFontName == null) {
			MyVector v = new MyVector();
			v.add("Code2000");
			v.add("Tahoma");
			v.add("Microsoft Sans Serif");
			v.add("TITUS Cyberbit Basic");
			v.add("Gentium");
			hebrewTransliterationFontName = getFont(v);
			if (hebrewTransliterationFontName == null) {
				hebrewTransliterationFontName = getDialog();
			}
		}
		return hebrewTransliterationFontName;
	}

	private static String hebrewFontName = null;

	public static String getHebrewFont() {
		if (hebrewFontName == null) {
			MyVector v = new MyVector();
			v.add("Ezra SIL");
			v.add("Cardo");
			v.add("Vusillus Old Face");
			v.add("Code2000");
			v.add("Lucida Sans");
			v.add("Lucida Sans Unicode");
			hebrewFontName = getFont(v);
			if (hebrewFontName == null) {
				hebrewFontName = getDialog();
			}
		}
		return hebrewFontName;
	}

	private static String greekFontName = null;

	/**
	 * "Georgia Greek" joins the list only on Windows, placed before the two general fallbacks
	 * Microsoft Sans Serif and Tahoma.
	 */
	public static String getGreekFont() {
		if (greekFontName == null) {
			MyVector v = new MyVector();
			v.add("Galatia SIL");
			v.add("Palatino Linotype");
			v.add("Code2000");
			v.add("MgOpen Canonica");
			v.add("Vusillus Old Face");
			v.add("Athena Unicode");
			v.add("Cardo");
			v.add("DejaVu Sans");
			v.add("DejaVu Sans Condensed");
			v.add("DejaVu Sans Light");
			v.add("DejaVu Sans Mono");
			v.add("DejaVu Serif");
			v.add("DejaVu Serif Condensed");
			v.add("Gentium");
			v.add("GentiumAlt");
			v.add("New Athena Unicode");
			v.add("Segoe UI");
			v.add("TITUS Cyberbit Basic");
			if (MyUtil.isWindowsPlatform())
				v.add("Georgia Greek");
			v.add("Microsoft Sans Serif");
			v.add("Tahoma");
			greekFontName = getFont(v);
			if (greekFontName == null) {
				greekFontName = getDialog();
			}
		}
		return greekFontName;
	}

	private static String koreanFontName = null;

	/**
	 * Uses the same two candidates as getChineseFont in the opposite order, so the two can resolve
	 * to different families when both are installed.
	 */
	public static String getKoreanFont() {
		if (koreanFontName == null) {
			MyVector v = new MyVector();
			v.add("NanumGothic");
			v.add("Code2000");
			koreanFontName = getFont(v);
			if (koreanFontName == null) {
				koreanFontName = getDialog();
			}
		}
		return koreanFontName;
	}

	private static String chineseFontName = null;

	public static String getChineseFont() {
		if (chineseFontName == null) {
			MyVector v = new MyVector();
			v.add("Code2000");
			v.add("NanumGothic");
			chineseFontName = getFont(v);
			if (chineseFontName == null) {
				chineseFontName = getDialog();
			}
		}
		return chineseFontName;
	}

	private static String code2000FontName = null;

	/**
	 * With a single candidate, this yields Code2000 when it is installed and the getDialog name
	 * otherwise.
	 */
	public static String getCode2000Font() {
		if (code2000FontName == null) {
			MyVector v = new MyVector();
			v.add("Code2000");
			code2000FontName = getFont(v);
			if (code2000FontName == null) {
				code2000FontName = getDialog();
			}
		}
		return code2000FontName;
	}

	/**
	 * Fallback family used by every cached lookup above: "Default" on Android, "Dialog" elsewhere.
	 */
	public static String getDialog() {
		if (MyUtil.isAndroid()) {
			return "Default";
		} else {
			return "Dialog";
		}
	}

	/**
	 * Loaded on the first containsInFonts call and kept, so families installed later are not seen.
	 */
	private static String[] availableFontFamilyNames;

	/**
	 * Exact, case-sensitive linear match. s must not be null, because s.equals is called on it.
	 */
	public static boolean containsInFonts(String s) {
		if (availableFontFamilyNames == null) {
			availableFontFamilyNames = MyUtil.getAvailableFontFamilyNames();
		}

		for (int i = 0; i < availableFontFamilyNames.length; i++)
			if (s.equals(availableFontFamilyNames[i])) {
				return true;
			}
		return false;
	}

	public static int getProgramForeground() throws Throwable {
		return getProgramForeground(SpecUtil.isNightMode());
	}

	/**
	 * The nightMode argument matters only on the first call. Later calls return the cached colour
	 * whatever mode is passed, until programDefaultForeground is reset to null.
	 */
	public static int getProgramForeground(boolean nightMode) throws Throwable {
		if (programDefaultForeground == null) {
			programDefaultForeground = getForeground(PROGRAMFOREGROUND, "", nightMode);
		}
		return programDefaultForeground;
	}

	public static int getProgramBackground() throws Throwable {
		return getProgramBackground(SpecUtil.isNightMode());
	}

	/**
	 * Caches like getProgramForeground, using programDefaultBackground.
	 */
	public static int getProgramBackground(boolean nightMode) throws Throwable {
		if (programDefaultBackground == null) {
			programDefaultBackground = getBackground(PROGRAMBACKGROUND, "", nightMode);
		}
		return programDefaultBackground;
	}

	/**
	 * A fixed colour, not read from the database; getBadgeBackground derives from it.
	 */
	public static int getNavBarForeground() throws Throwable {
		return MyColor.getColor("#13586c");
	}

	/**
	 * Derived from the cached program foreground, so it follows that cache rather than the current
	 * night mode.
	 */
	public static int getBadgeForeground() throws Throwable {
		return MyColor.brighter(MyColor.toBrightThird(getProgramForeground()));
	}

	public static int getBadgeBackground() throws Throwable {
		return MyColor.brighter(MyColor.toDark(FontProperty.getNavBarForeground()));
	}

	/**
	 * The offset goes to MyColor.getColorPlus as +35 when MyColor.isDarkColor judges the
	 * background dark and as -35 otherwise; the foreground variant below uses 40.
	 */
	public static int getProgramBackgroundBrighterColor() throws Throwable {
		int backgroundColor = getProgramBackground();
		int brighterColor;
		if (MyColor.isDarkColor(backgroundColor)) {
			brighterColor = 35;
		} else {
			brighterColor = -35;
		}
		return MyColor.getColorPlus(backgroundColor, brighterColor);
	}

	public static int getProgramForegroundBrighterColor() throws Throwable {
		int foregroundColor = getProgramForeground();
		int brighterColor;
		if (MyColor.isDarkColor(foregroundColor)) {
			brighterColor = 40;
		} else {
			brighterColor = -40;
		}
		return MyColor.getColorPlus(foregroundColor, brighterColor);
	}

	// BEGIN class TTFAnalyzer
	static public class TTFAnalyzer {
		/**
		 * The file being parsed. Each getTtfFontName call opens a new one here and closes it in
		 * finally, so one instance must not parse two files at once.
		 */
		private RandomAccessFile m_file = null;

		public TTFAnalyzer() {
			super();
		}

		/**
		 * Returns the first record that matches and fits within the table, or null if the version
		 * check fails, no record qualifies, or an IOException occurs.
		 */
		public String getTtfFontName(String filename) {
			try {
				m_file = new RandomAccessFile(filename, "r");
				// Read the OffsetTable data
				int ver1 = readDword();
				// Rejects files whose first four bytes match neither accepted version value.
				if (ver1 != 0x74727565 && ver1 != 0x00010000) {
					return null;
				}
				// nTables is a 16-bit count. The three words after it complete the 12-byte offset
				// table header and are skipped to reach the first directory entry.
				int nTables = readWord();
				readWord();
				readWord();
				readWord();

				int i = 0;
				// Read each table directory
				while (i < nTables) {
					// Each directory entry is four big-endian dwords: tag, checksum, offset from
					// the file start, and byte length.
					int tag = readDword();
					readDword(); // checksum
					int offset = readDword();
					int size = readDword();

					// For the name table, the whole table is read into memory from its absolute
					// offset. read throws if the file ends early, and the catch turns that into
					// null.
					if (tag == 0x6E616D65) {
						byte[] table = new byte[size];
						m_file.seek(offset);
						read(table);
						// The table header holds the record count at byte 2 and the start of
						// string storage at byte 4. Records are 12 bytes each starting at byte 6,
						// with the platform ID at +0, name ID at +6, length at +8 and string
						// offset at +10. For example, record 2 starts at 30, so its name ID is at
						// 36.
						int count = getWord(table, 2);
						int string_offset = getWord(table, 4);

						for (int record = 0; record < count; record++) {
							int platformId = getWord(table, 6 + 12 * record);
							int nameId = getWord(table, 6 + 12 * record + 6);
							// Macintosh platform record holding the full font name
							if ((platformId == 1) && (nameId == 4))
							{
								int name_length = getWord(table, 6 + 12 * record + 8);
								int name_offset = getWord(table, 6 + 12 * record + 10);
								// Offsets are relative to string storage, and the bounds check
								// keeps new String inside the table. Example: storage at 100,
								// offset 20 and length 12 give bytes 120 to 131, accepted when
								// size is at least 132. The bytes are decoded with the platform
								// default charset.
								int name_addr = string_offset + name_offset;

								if ((name_addr >= 0) && (name_addr + name_length <= size)) {
									return new String(table, name_addr, name_length);
								}
							}
						}
					} // "name"
					i++;
				} // entries of table
			} catch (IOException e) {
			} finally {
				if (m_file != null) {
					try {
						m_file.close();
					} catch (IOException e) {
					}
				}
			}

			return null;
		}

		/**
		 * Masks the result to the range 0 to 255.
		 */
		private int readByte() throws IOException {
			return (0xff & m_file.read());
		}

		/**
		 * Big-endian unsigned 16-bit value; for example, bytes 0x01 and 0x02 give 258.
		 */
		private int readWord() throws IOException {
			int b1 = readByte();
			int b2 = readByte();

			return b1 << 8 | b2;
		}

		/**
		 * Big-endian 32-bit value. A first byte of 0x80 or more makes it negative, which still
		 * compares correctly with the constants since only the bit pattern matters.
		 */
		private int readDword() throws IOException {
			int b1 = readByte();
			int b2 = readByte();
			int b3 = readByte();
			int b4 = readByte();

			return b1 << 24 | b2 << 16 | b3 << 8 | b4;
		}

		/**
		 * Requires one read call to fill the whole array, otherwise it throws IOException.
		 */
		private void read(byte[] array) throws IOException {
			if (m_file.read(array) != array.length) {
				throw new IOException();
			}
		}

		/**
		 * Array counterpart of readWord; offset + 1 must lie inside the array.
		 */
		private int getWord(byte[] array, int offset) {
			int b1 = (0xff & array[offset]);
			int b2 = (0xff & array[offset + 1]);

			return b1 << 8 | b2;
		}
	} // end class TTFAnalyzer
	// END class TTFAnalyzer
}
