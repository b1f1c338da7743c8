/*
 * Builds a styled Android SpannableStringBuilder and converts it to and from a small HTML dialect.
 * One path appends strings with attribute sets: setAttributeSetSpan turns each attribute into a
 * span on the text, or records it as a MySpanDocument in mySpanV. The other path, fromHtml, feeds
 * parsed elements to addHtml, which opens marks in spanMarkV on start tags and turns them into
 * real spans on matching end tags. toHtml reads the text back by nesting alignment divs,
 * blockquotes, lines and character tags, and removeAttributeSetSpan trims or splits existing style
 * spans over a range. All paths share spannableText, mySpanV and the default font and color
 * fields.
 */
package hu.lanroto.textstyle;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import hu.lanroto.db.MyDb;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.FontProperty;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Enumeration;

/**
 * One instance holds one text buffer plus its span bookkeeping; fromHtml reuses the instance by
 * replacing spannableText and mySpanV at the start of each call.
 */
public class MyDocument {
	
	// ------------------------- ----------------------
	
	public AttributeSet lastParapraphASet;
	
	/**
	 * Every append and setSpan call writes here; myInit, fromHtml and setSpannableText replace the
	 * whole buffer.
	 */
	private SpannableStringBuilder spannableText;

	/**
	 * -1 is the unset marker; createSpan and removeAttributeSetSpan compare attribute values
	 * against these defaults to decide whether a color span is needed.
	 */
	public Integer defaultFOREGROUND = -1;
	/**
	 * initDefaults sets this to the program background when the attribute set defines no
	 * background.
	 */
	public Integer defaultBACKGROUND = -1;
	
	/**
	 * -1 means unset, in which case getRealDefaultFONTSIZE asks FontProperty instead.
	 */
	public Integer defaultFONTSIZE = -1; 
	/**
	 * Null or empty means unset; getRealDefaultFONTNANE then falls back to the FontProperty
	 * default.
	 */
	public String defaultFONTNAME = null;
	
	// ---------------------------------------------------

	public boolean isEditable = false;
	/**
	 * Built from the MyDb given to fromHtml; startImg uses it to turn an img src into a Drawable,
	 * and it stays null until fromHtml has run once.
	 */
	private MyDocumentImageGetter mImageGetter;

	/**
	 * Creates a non-editable document.
	 */
	public MyDocument() {
		this(false);
	}

	/**
	 * On a non-editable document, the first non-empty append attaches this object as a span over
	 * the appended characters, so the document travels with its text.
	 */
	public MyDocument(boolean yesNo) {
		isEditable = yesNo;
		myInit();
	}
	
	/**
	 * Resets the text, mySpanV and the paragraph flags; the default font and color fields and
	 * spanMarkV keep their values.
	 */
	public void myInit() {
		spannableText = new SpannableStringBuilder();	
		mySpanV = new MyVector(25);
		isAnyParagraph = false;
		isInParagraph = false;		
	}
	
	/**
	 * Returns defaultFONTNAME unless it is null or empty. Otherwise it uses the FontProperty
	 * default; if that lookup throws, the trace is printed and the unset value is returned.
	 */
	public String getRealDefaultFONTNANE() {
		String fontName = "";
		
		fontName = defaultFONTNAME;
		
		if (MyUtil.isEmpty(fontName)) {
			try {
				fontName = FontProperty.getDefaultFontName("", "");	
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		return fontName;	
	}
	
	/**
	 * Compares the unboxed value with -1, so an unset size is replaced by the FontProperty
	 * default, and any other value is returned as stored.
	 */
	public Integer getRealDefaultFONTSIZE() {
		Integer intValue = defaultFONTSIZE;
		
		if (intValue == -1) {
			intValue = FontProperty.getDefaultFontSize("", "");
		}
		
		return intValue;	
	}
	
	/**
	 * The attribute spans cover exactly the characters just appended, start to end; for example,
	 * appending "abc" to a 5-character text styles 5..8.
	 */
	public void addInsertString(String insertString, SimpleAttributeSet attrSet) {
		int start = spannableText.length();
		
		spannableText.append(insertString);
		
		int end = spannableText.length();
		
		// Only the first append into an empty document adds the self span, e.g. 0..3 for "abc";
		// being exclusive at both ends, that span does not grow over later appends.
		if (!isEditable) {
			// case: empty document
			if ((start == 0) && (end != 0)) {
				spannableText.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}			
		}
		
		// A null attribute set leaves the appended text with no style spans.
		if (attrSet != null) {		
			setAttributeSetSpan(attrSet, start, end);
		}

	}
	
	/**
	 * Appends one unstyled newline, following the same first-append rule for the self span as
	 * addInsertString.
	 */
	public void addLineFeed(SimpleAttributeSet attrSet) {
		int start = spannableText.length();
		
		spannableText.append("\n");
		
		int end = spannableText.length();
		
		if (!isEditable) {
			// case: empty document
			if ((start == 0) && (end != 0)) {
				spannableText.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}			
		}		
		
	}
	
	/**
	 * Same as addLineFeed, but without taking an attribute set.
	 */
	public void addLineEnd() {
		int start = spannableText.length();
		
		spannableText.append("\n");
		
		if (!isEditable) {
			int end = spannableText.length();
			// case: empty document
			if ((start == 0) && (end != 0)) {
				spannableText.setSpan(this, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}			
		}
		
	}	
	
	public int getLength() {
		return spannableText.length();
	}
	
	// ---------- spans vector ----------
	
	public boolean isAnyParagraph;
	public boolean isInParagraph;

	/**
	 * Holds MySpanDocument records, each with spanStart and an exclusive spanEndPlus1.
	 * setAttributeSetSpan adds them for attributes that have no visual span, and endA and endNameA
	 * add them for link targets.
	 */
	public MyVector mySpanV;
	
	// ---------------------------------------------------
	
	// includes paragraph styles and character styles, but not font-family
	public String toHtml() {
		// Converts the current buffer with the static converter.
		return toHtml(spannableText);
	}
	
	// includes paragraph styles and character styles, but not font-family
	public static String toHtml(Spanned text) {		
		// 500 is only the initial capacity; the builder grows as needed.
		StringBuilder out = new StringBuilder(500);
		withinHtml(out, text);
		return out.toString();
	}

	/**
	 * Splits the text at every ParagraphStyle boundary. Each AlignmentSpan in a run prepends one
	 * align attribute to the div, so a centered run is written as <div align="center"  > around
	 * whatever withinDiv produces. Runs with no alignment get no div.
	 */
	private static void withinHtml(StringBuilder out, Spanned text) {
		int next;
		
		int len = text.length();
		
		for (int i = 0; i < text.length(); i = next) {
			// nextSpanTransition returns a position greater than i while i is below len, so each
			// pass moves forward and the loop ends at the text length.
			next = text.nextSpanTransition(i, len, ParagraphStyle.class);
			ParagraphStyle[] style = text.getSpans(i, next,	ParagraphStyle.class);
			String elements = " ";
			boolean needDiv = false;

			for (int j = 0; j < style.length; j++) {
				if (style[j] instanceof AlignmentSpan) {
					Layout.Alignment align = ((AlignmentSpan) style[j]).getAlignment();
					needDiv = true;
					if (align == Layout.Alignment.ALIGN_CENTER) {
						elements = "align=\"center\" " + elements;
					} else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
						elements = "align=\"right\" " + elements;
					} else {
						elements = "align=\"left\" " + elements;
					}
				}
			}
			if (needDiv) {
				out.append("<div " + elements + ">");
			}

			withinDiv(out, text, i, next);

			if (needDiv) {
				out.append("</div>");
			}
		}
	}

	/**
	 * Splits the div range at QuoteSpan boundaries and writes one blockquote per QuoteSpan
	 * covering the run, so two overlapping quotes give two nested blockquote tags around the same
	 * text.
	 */
	private static void withinDiv(StringBuilder out, Spanned text, int start, int end) {
		int next;
		for (int i = start; i < end; i = next) {
			next = text.nextSpanTransition(i, end, QuoteSpan.class);
			QuoteSpan[] quotes = text.getSpans(i, next, QuoteSpan.class);

			for (QuoteSpan quote : quotes) {
				out.append("<blockquote>");
			}

			withinBlockquote(out, text, i, next);

			for (QuoteSpan quote : quotes) {
				out.append("</blockquote>\n");
			}
		}
	}

	private static void withinBlockquote(StringBuilder out, Spanned text, int start, int end) {
		for (int i = start; i < end;) {
			int next = TextUtils.indexOf(text, '\n', i, end);
			if (next < 0) {
				next = end;
			}

			int count = 0;

			for (int j = next; j < end; j++) {
				if (text.charAt(j) == '\n') {
					count++;
				} else {
					break;
				}
			}

			// next skips past the whole newline run, so the next line starts after it, while
			// withinParagraph gets the text end without the newlines.
			next += count;
			withinParagraph(out, text, i, next - count, count, next == end);
			i = next;
		}
	}

	/**
	 * Opens tags for each CharacterStyle in the run in array order, writes the escaped text, then
	 * closes the tags in reverse order so they nest. After all runs, nl line breaks are written.
	 */
	private static void withinParagraph(StringBuilder out, Spanned text, int start, int end, int nl,
			boolean last) {
		int next;
		for (int i = start; i < end; i = next) {
			next = text.nextSpanTransition(i, end, CharacterStyle.class);
			CharacterStyle[] style = text.getSpans(i, next,	CharacterStyle.class);

			// Reset for each run, so the composing check for underlines applies only to the run
			// where it fires.
			boolean underlineComposingText = false;
			for (int j = 0; j < style.length; j++) {
				if (style[j] instanceof StyleSpan) {
					int s = ((StyleSpan) style[j]).getStyle();

					if ((s & Typeface.BOLD) != 0) {
						out.append("<b>");
					}
					if ((s & Typeface.ITALIC) != 0) {
						out.append("<i>");
					}
				}
				if (style[j] instanceof TypefaceSpan) {
					String s = ((TypefaceSpan) style[j]).getFamily();

					// Only the family "monospace" becomes tt; any other family name writes no tag.
					if (s.equals("monospace")) {
						out.append("<tt>");
					}
				}
				if (style[j] instanceof SuperscriptSpan) {
					out.append("<sup>");
				}
				if (style[j] instanceof SubscriptSpan) {
					out.append("<sub>");
				}
				if (style[j] instanceof UnderlineSpan) {
					// An underline is left out when the text is a SpannableStringBuilder, its
					// selection ends at this run's end, and some span in the run prints a name
					// containing "ComposingText". The test depends only on the run, and the
					// closing loop reads the same flag, so <u> and </u> stay paired.
					if (text instanceof SpannableStringBuilder) {
						SpannableStringBuilder ssb = (SpannableStringBuilder) text;
						if (Selection.getSelectionEnd(ssb) == next) {
							Object[] style_underline = text.getSpans(i, next, Object.class);
							for (int j2 = 0; j2 < style_underline.length; j2++) {
								String sout = style_underline[j2].toString();
								if (sout.indexOf("ComposingText") != -1) {
									underlineComposingText = true;
									break;
								}
							}
						}
					}

					if (!underlineComposingText) {
						out.append("<u>");
					}
				}
				if (style[j] instanceof StrikethroughSpan) {
					out.append("<strike>");
				}
				if (style[j] instanceof URLSpan) {
					out.append("<a href=\"");
					out.append(((URLSpan)style[j]).getURL());
					out.append("\">");
				}
				// Setting i to next makes withinStyle write nothing for this run, so the object
				// character under the image and the rest of the run's text are not written.
				if (style[j] instanceof ImageSpan) {
					out.append("<img src=\"");
					out.append(((ImageSpan)style[j]).getSource());
					out.append("\">");
					
					// Don't output the dummy character underlying the image.
					i = next;
				}
				if (style[j] instanceof AbsoluteSizeSpan) {
					out.append("<font size =\"");
					// Integer division by 6: a size of 24 is written as "4", and any size under 6
					// is written as "0".
					out.append(((AbsoluteSizeSpan)style[j]).getSize() / 6);
					out.append("\">");
				}
				if (style[j] instanceof ForegroundColorSpan) {
					out.append("<font color =\"#");
					// Adding 0x1000000 lets the alpha byte overflow when it is 0xFF, leaving the
					// six RGB digits. Red 0xFFFF0000 becomes 0x00FF0000, written "ff0000"; black
					// 0xFF000000 becomes 0, written "0" and padded to "000000".
					String colorS = Integer.toHexString(0x1000000 +	((ForegroundColorSpan)style[j]).getForegroundColor());
					while (colorS.length() < 6) {
						colorS = "0" + colorS;
					}

					out.append(colorS);
					out.append("\">");
				}
				if (style[j] instanceof BackgroundColorSpan) {
					out.append("<font bgcolor =\"#");
					// Same alpha-dropping and zero-padding rule as for the foreground color.
					String colorS = Integer.toHexString(0x1000000 +	((BackgroundColorSpan)style[j]).getBackgroundColor());
					while (colorS.length() < 6) {
						colorS = "0" + colorS;
					}

					out.append(colorS);
					out.append("\">");
				}
			}

			withinStyle(out, text, i, next);

			// Walks the styles backward so each closing tag matches the most recent opening tag
			// from the loop above.
			for (int j = style.length - 1; j >= 0; j--) {
				if (style[j] instanceof BackgroundColorSpan) {
					out.append("</font>");
				}
				if (style[j] instanceof ForegroundColorSpan) {
					out.append("</font>");
				}
				if (style[j] instanceof AbsoluteSizeSpan) {
					out.append("</font>");
				}
				if (style[j] instanceof URLSpan) {
					out.append("</a>");
				}
				if (style[j] instanceof StrikethroughSpan) {
					out.append("</strike>");
				}
                if (style[j] instanceof UnderlineSpan) {
                    if (!underlineComposingText) {
                        out.append("</u>");
                    }
                }
				if (style[j] instanceof SubscriptSpan) {
					out.append("</sub>");
				}
				if (style[j] instanceof SuperscriptSpan) {
					out.append("</sup>");
				}
				if (style[j] instanceof TypefaceSpan) {
					String s = ((TypefaceSpan) style[j]).getFamily();

					if (s.equals("monospace")) {
						out.append("</tt>");
					}
				}
				if (style[j] instanceof StyleSpan) {
					int s = ((StyleSpan) style[j]).getStyle();

					if ((s & Typeface.BOLD) != 0) {
						out.append("</b>");
					}
					if ((s & Typeface.ITALIC) != 0) {
						out.append("</i>");
					}
				}
			}
		}
		// Each newline counted by withinBlockquote becomes one <br> followed by a real newline.
		for (int i = nl; i > 0; i--) {
			out.append("<br>\n");
		}
	}
	
	/**
	 * Escapes only <, > and &, plus the space runs handled below; every other character, including
	 * non-ASCII ones, is copied unchanged.
	 */
	private static void withinStyle(StringBuilder out, Spanned text,
			int start, int end) {
		for (int i = start; i < end; i++) {
			char c = text.charAt(i);

			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (c == ' ') {
				// In a run of spaces, every space but the last becomes &nbsp; so HTML does not
				// collapse them: "a   b" becomes "a&nbsp;&nbsp; b".
				while (i + 1 < end && text.charAt(i + 1) == ' ') {
					out.append("&nbsp;");
					i++;
				}

				out.append(' ');
			} else {
				out.append(c);
			}
		}
	}	
	
	/**
	 * Parses with a fresh document, with no database and no defaults.
	 */
	public static SpannableStringBuilder fromHtml(String htmlString) throws Throwable {
		return fromHtml(htmlString, null, null, null, null);
	}

	public static SpannableStringBuilder fromHtml(String htmlString, TextView txtView) throws Throwable {
		Integer defaultFONTSIZE = null;
		
		// getTextSize is in pixels; the cast truncates it, so 42.5 becomes a default size of 42. A
		// null view leaves the size unset.
		if (txtView != null) defaultFONTSIZE = (int)txtView.getTextSize(); 
		
		return fromHtml(htmlString, null, defaultFONTSIZE, null, null);
	}

	public static SpannableStringBuilder fromHtml(String htmlString, String fontName, Integer fontSize, 
			Integer foreground, Integer background) throws Throwable {
		// A new MyDocument per call means no state carries over between calls; the null MyDb is
		// what the image getter receives.
		return (new MyDocument()).fromHtml(null, htmlString, fontName, fontSize, foreground, background);
	}
	
	public SpannableStringBuilder fromHtml(MyDb myDb, String htmlString) throws Throwable {
		return fromHtml(myDb, htmlString, null, null, null, null);
	}

	/**
	 * Each call replaces the text and mySpanV. Only non-null arguments overwrite the defaults, so
	 * a null keeps the value from an earlier call or from initDefaults.
	 */
	public SpannableStringBuilder fromHtml(MyDb myDb, String htmlString,
			String defaultFONTNAME, Integer defaultFONTSIZE, 
			Integer defaultFOREGROUND, Integer defaultBACKGROUND) throws Throwable {
		
	      mImageGetter = new MyDocumentImageGetter(myDb);
	      
	      spannableText = new SpannableStringBuilder();		
	      mySpanV = new MyVector(25);

	      if (defaultFONTNAME != null) this.defaultFONTNAME = defaultFONTNAME;
	      if (defaultFONTSIZE != null) this.defaultFONTSIZE = defaultFONTSIZE;

	      if (defaultFOREGROUND != null) this.defaultFOREGROUND = defaultFOREGROUND;
	      if (defaultBACKGROUND != null) this.defaultBACKGROUND = defaultBACKGROUND;
		
		isLastAWithName = false;
		
		MyDocument myStyledDoc = this;
		
		// parse and show
		MyHTMLParser htmlParser = new MyHTMLParser();
		// The flag is set on the parser before parse runs; elemV is then read in document order.
		htmlParser.isFixElement = true;
		
		htmlParser.parse(htmlString);
		
		int size = htmlParser.elemV.size();
		
		// Elements are applied strictly in order, since each start tag records its mark at the
		// current text length.
		for(int i = 0; i < size; i++) {
			MyHtmlElement elem = (MyHtmlElement)(htmlParser.elemV.get(i));
			addHtml(elem);
		}
		
		// Marks for tags that never closed are dropped here and produce no span, so leftovers
		// cannot reach a later call.
		spanMarkV.clear();
		
		// mySpanV gets entries only from ranges that had spanStart != now, so the text then has at
		// least one character and the 0..1 self span is in range.
		if (mySpanV.size() != 0) {
			spannableText.setSpan(myStyledDoc, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		}
		
		return spannableText;
	}
	
	/**
	 * Text elements are appended as they are. The start-tag and end-tag branches are separate ifs,
	 * so an element flagged as both runs both. br and hr act only on the end flag.
	 */
	public void addHtml(MyHtmlElement htmlElem) throws Throwable {
		if (htmlElem.isText) {
			spannableText.append(htmlElem.textNonHtml);
		} else {
			String tagName = htmlElem.tagName;
			
			// The tag name is lowercased, so tags match case-insensitively.
			if (tagName != null) tagName = tagName.toLowerCase();
			
			// em, b and strong all open a MyDocumentBold mark; cite, dfn and i all open
			// MyDocumentItalic. Each pair of start and end branches below must use the same mark
			// class.
			if ((htmlElem.isStartTag) && 
				(!tagName.equals("br")) && 
				(!tagName.equals("hr"))) {
					
				if (tagName.equals("p")) {
					handleP();					
				} else if (tagName.equals("li")) {
					handleP();
				} else if (tagName.equals("div")) {
					handleP();
				} else if (tagName.equals("em")) {
					startHtmlTag(new MyDocumentBold());
				} else if (tagName.equals("b")) {
					startHtmlTag(new MyDocumentBold());
				} else if (tagName.equals("strong")) {
					startHtmlTag(new MyDocumentBold());
				} else if (tagName.equals("cite")) {
					startHtmlTag(new MyDocumentItalic());
				} else if (tagName.equals("dfn")) {
					startHtmlTag(new MyDocumentItalic());
				} else if (tagName.equals("i")) {
					startHtmlTag(new MyDocumentItalic());
				} else if (tagName.equals("big")) {
					startHtmlTag(new MyDocumentBig());
				} else if (tagName.equals("small")) {
					startHtmlTag(new MyDocumentSmall());
				} else if (tagName.equals("font")) {
					startFont(htmlElem);
				} else if (tagName.equals("blockquote")) {
					// The paragraph break comes before the mark, so the quote range starts on a
					// fresh line.
					handleP();
					startHtmlTag(new MyDocumentBlockquote());
				} else if (tagName.equals("tt")) {
					startHtmlTag(new MyDocumentMonospace());
				} else if (tagName.equals("a")) {
					// A non-empty name attribute takes the name-based path. The single
					// isLastAWithName flag then picks the end handler, so with nested anchors the
					// most recent start decides it.
					if (!MyUtil.isEmpty(htmlElem.getAttributeValue("name"))) {
						startNameA(htmlElem);
						isLastAWithName = true;
					} else {
						startA(htmlElem);
						isLastAWithName = false;
					}
				} else if (tagName.equals("u")) {
					startHtmlTag(new MyDocumentUnderline());
				} else if (tagName.equals("s")) {
					startHtmlTag(new MyDocumentStrikeThrough());
				} else if (tagName.equals("sup")) {
					startHtmlTag(new MyDocumentSup());
				} else if (tagName.equals("sub")) {
					startHtmlTag(new MyDocumentSub());
				} else if (tagName.length() == 2 &&
						Character.toLowerCase(tagName.charAt(0)) == 'h' &&
						tagName.charAt(1) >= '1' && tagName.charAt(1) <= '6') {
	                handleP();
	                // The digit picks the level: h2 gives '2' - '0' - 1 = 1, which indexes 1.4f in
	                // HEADER_SIZES; h1 to h6 give 0 to 5.
	                int level = tagName.charAt(1) - '0' - 1;
	                startHtmlTag(new MyDocumentHeader(level));
				} else if (tagName.equals("img")) {
					// The image is inserted right away at the start tag, so nothing is kept open
					// for it.
					startImg(htmlElem, mImageGetter);
				} else if (tagName.equals("center")) {
					startHtmlTag(new MyDocumentCenter());
				}
				
			}

			// Each endHtmlTag call names the mark class to close and supplies the real span to set
			// over the range.
			if (htmlElem.isEndTag) {
				if (tagName.equals("br")) {
					handleBr();
				} else if (tagName.equals("hr")) {
					handleBr();
				} else if (tagName.equals("p")) {
					handleP();
				} else if (tagName.equals("li")) {
					handleP();
				} else if (tagName.equals("div")) {
					handleP();
				} else if (tagName.equals("em")) {
					endHtmlTag(MyDocumentBold.class, new StyleSpan(Typeface.BOLD));
				} else if (tagName.equals("b")) {
					endHtmlTag(MyDocumentBold.class, new StyleSpan(Typeface.BOLD));
				} else if (tagName.equals("strong")) {
					endHtmlTag(MyDocumentBold.class, new StyleSpan(Typeface.BOLD));
				} else if (tagName.equals("cite")) {
					endHtmlTag(MyDocumentItalic.class, new StyleSpan(Typeface.ITALIC));
				} else if (tagName.equals("dfn")) {
					endHtmlTag(MyDocumentItalic.class, new StyleSpan(Typeface.ITALIC));
				} else if (tagName.equals("i")) {
					endHtmlTag(MyDocumentItalic.class, new StyleSpan(Typeface.ITALIC));
				} else if (tagName.equals("big")) {
					endHtmlTag(MyDocumentBig.class, new RelativeSizeSpan(1.25f));
				} else if (tagName.equals("small")) {
					endHtmlTag(MyDocumentSmall.class, new RelativeSizeSpan(0.8f));
				} else if (tagName.equals("font")) {
					endFont();
				} else if (tagName.equals("blockquote")) {
					handleP();
					endHtmlTag(MyDocumentBlockquote.class, new QuoteSpan());
				} else if (tagName.equals("tt")) {
					endHtmlTag(MyDocumentMonospace.class, new TypefaceSpan("monospace"));
				} else if (tagName.equals("a")) {
					if (isLastAWithName) endNameA(this);
					else endA(this);
				} else if (tagName.equals("u")) {
					endHtmlTag(MyDocumentUnderline.class, new UnderlineSpan());
				} else if (tagName.equals("s")) {
					endHtmlTag(MyDocumentStrikeThrough.class, new StrikethroughSpan());
				} else if (tagName.equals("sup")) {
					endHtmlTag(MyDocumentSup.class, new SuperscriptSpan());
				} else if (tagName.equals("sub")) {
					endHtmlTag(MyDocumentSub.class, new SubscriptSpan());
				} else if (tagName.length() == 2 &&
						Character.toLowerCase(tagName.charAt(0)) == 'h' &&
						tagName.charAt(1) >= '1' && tagName.charAt(1) <= '6') {
					handleP();
					endHeader();
				} else if (tagName.equals("img")) {
					// no need to handle because startImg considers it immediate tag
				} else if (tagName.equals("th")) {
					// th and tr end with a newline, while td ends with a space, a tab and a space,
					// so table cells run across one line.
					handleBr();
				} else if (tagName.equals("tr")) {
					handleBr();
				} else if (tagName.equals("td")) {
					// Cell separators are appended even for empty cells.
					spannableText.append(" \t ");
				} else if (tagName.equals("center")) {
					 endHtmlTag(MyDocumentCenter.class, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
				}				

			}
			
		}
		
		
	}
	
	// ---------------------------------------------------
	
	private boolean isLastAWithName;
	
	/**
	 * A stack of open tag marks; searching it from the end by class means nested tags of one kind
	 * close innermost first.
	 */
	private MyVector spanMarkV = new MyVector();

	// ---------- 

	private void addSpanMark(Object span, int spanStart, int spanEnd) {
		// The end position stored here equals the start; end handlers use the text length at close
		// time instead.
		MySpanMark spanMark = new MySpanMark(span, spanStart, spanEnd);
		spanMarkV.add(spanMark);
	}
	
	/**
	 * Matches the exact runtime class, so subclasses do not match. Returns null when no mark of
	 * that class is open, as with a stray </b>, and the caller then does nothing.
	 */
	private MySpanMark getAndRemoveLastSpanMark(Class docSpanClass) {
		MySpanMark spanMark = null;
		
		for(int i = spanMarkV.size() - 1; i >= 0; i--) {
			spanMark = (MySpanMark)spanMarkV.get(i);

			if (spanMark.span.getClass() == docSpanClass) {
				spanMarkV.removeAt(i);
				
				return spanMark;				
			}
		}
		
		return null;
	}
	
	// ---------------

	private void startHtmlTag(Object newSpan) {
		// Nothing is appended; the mark only records where the styled range will start.
		int now = spannableText.length();
		
		addSpanMark(newSpan, now, now);
	}

	private void endHtmlTag(Class docSpanClass, Object newSpan) {	
		int now = spannableText.length();

		MySpanMark spanMark = getAndRemoveLastSpanMark(docSpanClass);
		
		if (spanMark == null) return;
		
		// If no text was added between the start and end tag, no span is set.
		if (spanMark.spanStart != now) {
			spannableText.setSpan(newSpan, spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
	}

	
	/**
	 * Makes the text end with exactly one blank line. "abc" becomes "abc\n\n", "abc\n" gets one
	 * more newline, "abc\n\n" is left alone, and empty text stays empty, so a leading <p> adds no
	 * blank lines.
	 */
	private void handleP() {
		int len = spannableText.length();
		
		if (len >= 1 && spannableText.charAt(len - 1) == '\n') {
			if (len >= 2 && spannableText.charAt(len - 2) == '\n') {
				return;
			}
			
			spannableText.append("\n");
			
			return;
		}
		
		if (len != 0) {
			spannableText.append("\n\n");
		}
	}

	/**
	 * Appends unconditionally, so consecutive breaks add consecutive newlines.
	 */
	private void handleBr() {
		spannableText.append("\n");
	}

	/**
	 * Asks the image getter for the src. Otherwise it uses the platform default button drawable
	 * with bounds set to its intrinsic size, then appends the object replacement character U+FFFC
	 * and spans a MySpanImage over that single character.
	 */
	private void startImg(MyHtmlElement htmlElem, MyDocumentImageGetter imageGetter) throws Throwable {
		String src = htmlElem.getAttributeValue("src");
		
		Drawable drawable = null;
		
		if (imageGetter != null) {
			// When addHtml runs before any fromHtml call, imageGetter is null and the fallback
			// drawable is always used.
			drawable = imageGetter.getDrawable(src);
		}

		if (drawable == null) {
			drawable = SpecUtil.getDrawable(android.R.drawable.btn_default);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}

		int len = spannableText.length();
		
		spannableText.append("\uFFFC");

		MySpanImage mySpanImage = new MySpanImage(drawable, src);
		spannableText.setSpan(mySpanImage, len, spannableText.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void startFont(MyHtmlElement htmlElem) {
		// Plain color, bgcolor and face attributes are read first, and any matching declaration in
		// the style attribute replaces them.
		String color = htmlElem.getAttributeValue("color");
		String bgcolor = htmlElem.getAttributeValue("bgcolor");
		String face = htmlElem.getAttributeValue("face");

		String style = htmlElem.getAttributeValue("style");
		
		Boolean bold = null;
		Boolean italic = null;
		Integer fontSize = null;
		
		if (!MyUtil.isEmpty(style)) {
			// Each token is matched with startsWith, so a property name must begin the token
			// exactly as MyUtil.tokenize returns it.
			MyVector v = MyUtil.tokenize(style, ";");
			
			int size = v.size();
			
			for(int i = 0; i < size; i++) {
				String elem = ((String)v.get(i));
				
				if (elem.startsWith("font-family:")) {
					// Each substring offset is the length of its prefix: 12 for "font-family:" and
					// "font-weight:", 11 for "font-style:", 10 for "font-size:", 6 for "color:"
					// and 17 for "background-color:".
					face = elem.substring(12).trim();
				} else if (elem.startsWith("font-weight:")) {
					String idValue = elem.substring(12).trim();
					// Only the literal values "bold" and "italic" turn these on; anything else
					// leaves them null.
					if (idValue.equals("bold")) bold = true;	
				} else if (elem.startsWith("font-style:")) {
					String idValue = elem.substring(11).trim();
					if (idValue.equals("italic")) italic = true;	
				} else if (elem.startsWith("font-size:")) {
					String idValue = elem.substring(10).trim();
					idValue = MyUtil.replaceAll(idValue, "pt", "");
					idValue = MyUtil.replaceAll(idValue, "px", "");
					// Units are removed before parsing: " 14pt" trims to "14pt", then becomes
					// "14", then 14.
					fontSize = MyUtil.stringToInt(idValue);
					// A parsed size of 0 is treated as no size, so no size span is set later.
					if (fontSize == 0) fontSize = null;
				} else if (elem.startsWith("color:")) {
					color = elem.substring(6).trim();
				} else if (elem.startsWith("background-color:")) {
					bgcolor = elem.substring(17).trim();
				}
			}
		}
		
		int len = spannableText.length();

		// insert first empty span then collect properties and finally insert span
		this.addSpanMark(new MyDocumentFont(color, bgcolor, face, bold, italic, fontSize), len, len);
	}
	
	/**
	 * Closes the innermost open font mark and applies its properties over start..now in a fixed
	 * order: foreground, background, face, then size. An empty range sets nothing.
	 */
	private void endFont() {		
		int now = spannableText.length();

		MySpanMark spanMark = getAndRemoveLastSpanMark(MyDocumentFont.class);
		
		if (spanMark == null) return;
				
		if (spanMark.spanStart != now) {
			MyDocumentFont font = (MyDocumentFont)spanMark.span;
			
			if (!MyUtil.isEmpty(font.mColor)) {
				// A color of the form "@name" looks up a color resource of that name in the
				// platform resources and applies it through a TextAppearanceSpan; a name that
				// resolves to id 0 adds nothing.
				if (font.mColor.startsWith("@")) {
					Resources systemResources = Resources.getSystem();
					String colorResourceName = font.mColor.substring(1);
					int colorId = systemResources.getIdentifier(colorResourceName, "color", "android");
					if (colorId != 0) {
						ColorStateList colors = systemResources.getColorStateList(colorId);
						spannableText.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}					
				} else {
					// getColorFromHtmlColor returns -1 for names and numbers it cannot read, and
					// then no foreground span is set.
					int foregroundColor = getColorFromHtmlColor(font.mColor);
					
					// an already set foreground color wins in case of overlapping
					if (foregroundColor != -1) {	
						// Only MySpanForegroundColor spans count as already set. Because now is
						// the text length, the query end spanStart + now lies at or past the text
						// end, so the search covers spanStart to the end of the text.
						MySpanForegroundColor[] oldSpans = spannableText.getSpans(spanMark.spanStart, spanMark.spanStart + now, MySpanForegroundColor.class);
						
						if (oldSpans.length == 0) {
							// OR-ing in 0xff000000 makes the color opaque: "#ff0000" parses to
							// 0x00FF0000 and is set as 0xFFFF0000.
							spannableText.setSpan(new MySpanForegroundColor(foregroundColor | 0xff000000), spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}					
				}
			}
			
			if (!MyUtil.isEmpty(font.mBgColor)) {					
				int backgroundColor = getColorFromHtmlColor(font.mBgColor);
				
				// The background gets the same opaque alpha; no overlap check is made here.
				if (backgroundColor != -1) {	
					spannableText.setSpan(new BackgroundColorSpan(backgroundColor | 0xff000000), spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);					 
				}		
			}	
			
			// The face is combined with the style bold and italic into one Typeface; getFont
			// returns null for an unknown name when the program font list is null, and then no
			// span is added.
			if (font.mFace != null ) {
				Typeface typeface = getFont(font.mFace, font.mBold, font.mItalic);

				MySpanTypeface mySpanTypeface = null;

			    if (typeface != null) {
			    	mySpanTypeface = new MySpanTypeface(typeface);
			    }
			    	
			    if (mySpanTypeface != null) {
				    spannableText.setSpan(mySpanTypeface, spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  	
			    }
			}	

			if (font.mFontSize != null ) {					
				// A size span is set whenever no default size is given, or when the size differs
				// from the default; with a default of 16, font-size:16 adds nothing.
				if ((defaultFONTSIZE == -1) || (!getRealDefaultFONTSIZE().equals(font.mFontSize))) {
						// With the dip flag set, the size is in density-independent pixels.
						AbsoluteSizeSpan absoluteSpan = new AbsoluteSizeSpan(font.mFontSize, true /* dip */);
						spannableText.setSpan(absoluteSpan, spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);				}
			}
		}
	}

	private void startA(MyHtmlElement htmlElem) {
		// The href may be null, in which case endA sets no span.
		String href = htmlElem.getAttributeValue("href");
		
		int len = spannableText.length();
		
		this.addSpanMark(new MyDocumentHref(href), len, len);
	}

	/**
	 * Always receives this from addHtml; the records go into that document's mySpanV.
	 */
	private void endA(MyDocument myStyledDoc) {
		int now = spannableText.length();
		
		MySpanMark spanMark = getAndRemoveLastSpanMark(MyDocumentHref.class);
		
		if (spanMark == null) return;
		
		if (spanMark.spanStart != now) {
			MyDocumentHref docHref = (MyDocumentHref)spanMark.span;		
			
			if (docHref.mHref != null) {
				// dictionary word reference
				if (docHref.mHref.startsWith("#d")) {
					MySpanDocument mySpanDocument = new MySpanDocument();
					
					mySpanDocument.spanStart = spanMark.spanStart;
					mySpanDocument.spanEndPlus1 = now;

					mySpanDocument.type = "DICTREF";
					mySpanDocument.value = docHref.mHref.substring(2);

					myStyledDoc.mySpanV.add(mySpanDocument);						
				// strong number reference
				} else if (docHref.mHref.startsWith("#s")) {
					MySpanDocument mySpanDocument = new MySpanDocument();
					
					mySpanDocument.spanStart = spanMark.spanStart;
					mySpanDocument.spanEndPlus1 = now;

					mySpanDocument.type = "STRONG";
					mySpanDocument.value = docHref.mHref.substring(2);

					myStyledDoc.mySpanV.add(mySpanDocument);		
				// bible reference
				} else if (docHref.mHref.startsWith("#b")) {
					MySpanDocument mySpanDocument = new MySpanDocument();
					
					mySpanDocument.spanStart = spanMark.spanStart;
					mySpanDocument.spanEndPlus1 = now;

					mySpanDocument.type = "BIBLEREF";
					mySpanDocument.value = docHref.mHref.substring(2);

					myStyledDoc.mySpanV.add(mySpanDocument);		
				// operation
				} else if (docHref.mHref.startsWith("#OP;")) {
					MySpanDocument mySpanDocument = new MySpanDocument();
					
					mySpanDocument.spanStart = spanMark.spanStart;
					mySpanDocument.spanEndPlus1 = now;

					mySpanDocument.type = "OPERATION";
					mySpanDocument.value = docHref.mHref.substring(4);

					myStyledDoc.mySpanV.add(mySpanDocument);		
					// internet link
				} else if (docHref.mHref.startsWith("http://")) {
					MySpanDocument mySpanDocument = new MySpanDocument();
					
					mySpanDocument.spanStart = spanMark.spanStart;
					mySpanDocument.spanEndPlus1 = now;

					mySpanDocument.type = "INTERNET";
					mySpanDocument.value = docHref.mHref;

					myStyledDoc.mySpanV.add(mySpanDocument);											
				}
				
				// Every non-null href gets a URLSpan, whether or not a record was added.
				spannableText.setSpan(new URLSpan(docHref.mHref), spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);						
			}
		}
	}
	
	private void startNameA(MyHtmlElement htmlElem) {
		String value = htmlElem.getAttributeValue("name");
		
		String key = "";
		
		// Splits at the first ';' only: "STRONG;12;DICTREF;x" gives key "STRONG" and value
		// "12;DICTREF;x". A name without ';' gives two empty strings.
		int ind = value.indexOf(";");
		
		if (ind != -1) {
			key = value.substring(0, ind);
			value = value.substring(ind + 1);
		} else {
			key = "";
			value = "";
		}
		
		int len = spannableText.length();
		
		this.addSpanMark(new MyDocumentNameHref(key, value), len, len);
	}

	/**
	 * Adds no visible span; it only records type and value pairs from the anchor name into mySpanV
	 * over the anchor text.
	 */
	private void endNameA(MyDocument myStyledDoc) {
		int now = spannableText.length();

		MySpanMark spanMark = getAndRemoveLastSpanMark(MyDocumentNameHref.class);
		
		if (spanMark == null) return;
		
		if (spanMark.spanStart != now) {
			MyDocumentNameHref docNameHref = (MyDocumentNameHref)spanMark.span;		
			
			if ((docNameHref != null) && (docNameHref.key != null)) {

				// "type;value;type;value..." pairs
				MyVector nameHrefV = MyUtil.tokenize(docNameHref.key + ";" + docNameHref.value, ";");
				
				// Rejoining key and value gives back the full list, which is read in pairs:
				// "STRONG;12;DICTREF;x" gives STRONG=12 and DICTREF=x.
				int size = nameHrefV.size();

				for(int i = 0; i < size; i+= 2) {
					String type = ((String)nameHrefV.get(i));
					
					// Checks that i + 1 is a valid index; a trailing type without a value stops
					// the loop.
					if ((nameHrefV.size() - 1 >= i + 1)) {
						String value = ((String)nameHrefV.get(i + 1));
						
						MySpanDocument mySpanDocument = new MySpanDocument();
						
						mySpanDocument.spanStart = spanMark.spanStart;
						mySpanDocument.spanEndPlus1 = now;

						mySpanDocument.type = type;
						mySpanDocument.value = value;

						myStyledDoc.mySpanV.add(mySpanDocument);								
					} else {
						break;
					}
				}

			}
		}
	}

	private void endHeader() {
		  int now = spannableText.length();
		  
		  MySpanMark spanMark = getAndRemoveLastSpanMark(MyDocumentHeader.class);
		  
		  if (spanMark == null) return;

		  // Back off so that trailing newlines are not included
		  while (now > spanMark.spanStart && spannableText.charAt(now - 1) == '\n') {
		    now--;
		  }
		  // After </h1>, handleP has turned "Title" into "Title\n\n", so now backs off from 7 to 5
		  // and the header spans cover only the five letters.
		  if (spanMark.spanStart != now) {
		      MyDocumentHeader header = (MyDocumentHeader)spanMark.span;		
		      
		      // The level was checked to be 0 to 5 when the mark was made, so HEADER_SIZES is
		      // indexed in range.
		      spannableText.setSpan(
		        new RelativeSizeSpan(HEADER_SIZES[header.mLevel]),
		        spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		      
		      spannableText.setSpan(
		        new StyleSpan(Typeface.BOLD),
		        spanMark.spanStart, now, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		  }
	}
	
	/**
	 * Indexed by header level 0 to 5 for h1 to h6; h6 keeps normal size but is still made bold by
	 * endHeader.
	 */
	private static final float[] HEADER_SIZES = {
		  1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f,
	};

	// --------------- colors

	private static int getColorFromHtmlColor(String htmlColor) {
		// Named colors are looked up in lowercase first, so "Red" and "red" resolve the same way.
		Integer  namedColor = MyColor.getColor(htmlColor.toLowerCase());
		
		if (namedColor != null) return namedColor;

		try {
			// Numeric forms go through convertValueToInt: "#ff0000" is hex and gives 0xFF0000. An
			// unparsable string gives -1 through the caught NumberFormatException.
			int backgroundColor = convertValueToInt(htmlColor, -1);
			
			return backgroundColor;
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}	
	
	/**
	 * Returns defaultValue only for null input. Otherwise it reads an optional '-', then "0x" or
	 * "0X" as hex, a leading "0" as octal, '#' as hex, or else decimal: "#1A" gives 26, "010"
	 * gives 8, "-0x10" gives -16, and "0" returns 0 early.
	 */
	public static final int convertValueToInt(
			CharSequence charSequence, int defaultValue) {
		if (null == charSequence) 
			return defaultValue;

		String nm = charSequence.toString();

		// base
		int base = 10;
		// sign
		int sign = 1;
		
		int start = 0;

		if ('-' == nm.charAt(0)) {
			sign = -1;
			start++;
		}

		if ('0' == nm.charAt(start)) {
			// may be base 16 or 8
			if (start == (nm.length() - 1)) 
				return 0;

			char cX = nm.charAt(start + 1);

			if ('x' == cX || 'X' == cX) { // base 16
				start += 2;
				base = 16;
			} else { // base 8
				start++;
				base = 8;
			}
		} else if ('#' == nm.charAt(start)) {
			start++;
			base = 16;
		}

		// Integer.parseInt throws NumberFormatException for bad digits or values above
		// Integer.MAX_VALUE, so an eight-digit "#ffffffff" fails here.
		return sign * Integer.parseInt(nm.substring(start), base);
	}	
	
	// ---------------------------------------------------
	
	public void initDefaults(SimpleAttributeSet defaultAttr) throws Throwable {
		// Both colors are taken from the attribute set first; the background is then replaced when
		// the set does not define one.
		defaultFOREGROUND = StyleConstants.getForeground(defaultAttr);
		defaultBACKGROUND = StyleConstants.getBackground(defaultAttr);
		
		if (!defaultAttr.isDefined("background")) defaultBACKGROUND = FontProperty.getProgramBackground();

		// Size and family overwrite the defaults only when the set defines them, so earlier values
		// stay otherwise.
		if (defaultAttr.isDefined("size")) defaultFONTSIZE = StyleConstants.getFontSize(defaultAttr); 
		
		if (defaultAttr.isDefined("family")) defaultFONTNAME = StyleConstants.getFontFamily(defaultAttr);
	}
	
	// ---------------------------------------------------
	
	public SpannableStringBuilder getSpannableText() {
		// Returns the live buffer, so later appends through this document change the returned
		// object.
		return spannableText;
	}

	public void setSpannableText(SpannableStringBuilder spannableText) {
		// Replaces only the buffer; mySpanV and the defaults keep their values.
		this.spannableText = spannableText;
	}
	
	// ---------------------------------------------------
		
	public static Typeface getFont(String fontFamily) {
		// Looks the font up with normal style.
		return getFont(fontFamily, 0);
	}	
	
	/**
	 * Null flags count as false; bold and italic together map to BOLD_ITALIC.
	 */
	public static Typeface getFont(String fontFamily, Boolean bold, Boolean italic) {
		Boolean funcBold = bold;
		Boolean funcItalic = italic;

		if (funcBold == null)  funcBold = false;
		if (funcItalic == null)  funcItalic = false;
	
		int fontStyle = Typeface.NORMAL;
		
		if (funcBold && funcItalic) {
			fontStyle = Typeface.BOLD_ITALIC;
		} else if (funcBold) {
			fontStyle = Typeface.BOLD;
		} else if (funcItalic) {
			fontStyle = Typeface.ITALIC;
		}

		return getFont(fontFamily, fontStyle);
	}
	
	/**
	 * Returns null for a null name. Sans, Serif and Monospace match ignoring case, and "System
	 * default" matches exactly. Any other name, "Default" included, is looked up in the program
	 * font list when that list exists. A non-normal style is applied through Typeface.create.
	 */
	public static Typeface getFont(String requestedFontName, int requestedFontStyle) {
	    Typeface typeface = null;
	    
	    if (requestedFontName != null) {
			if ("Sans".equalsIgnoreCase(requestedFontName)) {
				if (requestedFontStyle == Typeface.NORMAL) {
					typeface = Typeface.SANS_SERIF;	
				} else {
					typeface = Typeface.create(Typeface.SANS_SERIF, requestedFontStyle);
				}	
			} else if ("Serif".equalsIgnoreCase(requestedFontName)) {
				if (requestedFontStyle == Typeface.NORMAL) {
					typeface = Typeface.SERIF;	
				} else {
					typeface = Typeface.create(Typeface.SERIF, requestedFontStyle);
				}		
			} else if ("Monospace".equalsIgnoreCase(requestedFontName)) {
				if (requestedFontStyle == Typeface.NORMAL) {
					typeface = Typeface.MONOSPACE;	
				} else {
					typeface = Typeface.create(Typeface.MONOSPACE, requestedFontStyle);
				}		
			} else if ("System default".equals(requestedFontName)) {
				if (requestedFontStyle == Typeface.NORMAL) {
					typeface = Typeface.DEFAULT;	
				} else {
					typeface = Typeface.create(Typeface.DEFAULT, requestedFontStyle);
				}		
			} else if ("Default".equals(requestedFontName)) {
				// resolved by the font list lookup below
			}
	    	
			// look up the program's own font list
			if ((typeface == null) &&(AppUtil.getFontCodeV() != null)) {
				
				// The code list and the font list must line up, since the index found in the first
				// picks the typeface in the second.
				int requestedFontIndex = AppUtil.getFontCodeV().indexOf(requestedFontName);
		    
				if (requestedFontIndex != -1) { 
					typeface = 	((Typeface)AppUtil.getFontV().get(requestedFontIndex));
				} else {
					// A name missing from the program list falls back to the platform default
					// typeface.
					typeface = Typeface.DEFAULT;
				}
				
				if (requestedFontStyle != Typeface.NORMAL) {
					typeface = Typeface.create(typeface, requestedFontStyle);
				}
			}
	    }    
	    
	    return typeface;
	}
		
	/**
	 * Maps one attribute to a span, or returns null when no span is needed. Names are compared
	 * with ==, so they match only when they are the same String instances as these literals. A
	 * name that matches none of them becomes a MySpanDocument, which the caller records in
	 * mySpanV.
	 */
	private Object createSpan(String attrName, Object attrValue) {
		Object newSpan = null;
		
		// -----------------------------------------------------------
		
		if (attrName == "family") {	  
			// No typeface span is made when the family equals defaultFONTNAME, so text in the
			// default font carries no extra span.
			if ((defaultFONTNAME == null) || 
					((defaultFONTNAME != null)&& (!defaultFONTNAME.equals(attrValue)))) {					
				
				Typeface typeface = getFont((String)attrValue);
				
				if (typeface != null) {
					newSpan = new MySpanTypeface(typeface);	
				}
			}
		} else if (attrName == "size") {
			// A size equal to the effective default gives null; with a default of 18, a size of 18
			// adds no span.
			if ((defaultFONTSIZE == -1) || (!getRealDefaultFONTSIZE().equals(attrValue))) {
		         newSpan = new AbsoluteSizeSpan((Integer)attrValue, true /* dip */);					
			}
		} else if (attrName == "bold") {
			if ((Boolean)attrValue) newSpan = new StyleSpan(Typeface.BOLD);					
		} else if (attrName == "italic") {
			if ((Boolean)attrValue) newSpan = new StyleSpan(Typeface.ITALIC);					
		} else if (attrName == "underline") {
			if ((Boolean)attrValue) newSpan = new UnderlineSpan();					
		} else if (attrName == "superscript") {
			if ((Boolean)attrValue) newSpan = new SuperscriptSpan();					
		} else if (attrName == "foreground") {
			// A color equal to the set default gives no span, and -1 as the default lets every
			// color through.
			if ((defaultFOREGROUND == -1) || (!defaultFOREGROUND.equals(attrValue))) {
				newSpan = new MySpanForegroundColor((Integer)attrValue);
			}
		} else if (attrName == "background") {
			if ((defaultBACKGROUND == -1) || (!defaultBACKGROUND.equals(attrValue))) {
				newSpan = new BackgroundColorSpan((Integer)attrValue);
			}
		// -----------------------------------------------------------
		} else if (attrName == "icon") {
			// The value is a drawable resource id; the bitmap comes from the font-size-scaled
			// cache.
			Bitmap bitmap = getImageBitmap((Integer)attrValue);
			newSpan = new MySpanImage(bitmap, DynamicDrawableSpan.ALIGN_BASELINE);					
		} else if (attrName == "SpaceAbove") {
			// Zero spacing and zero indent give null, so no span is added for them.
			int spaceAbove = ((java.lang.Number)attrValue).intValue();
			if (spaceAbove != 0) newSpan = new MySpanHeightMargin(spaceAbove, 0);					
		} else if (attrName == "SpaceBelow") {
			int spaceBelow = ((java.lang.Number)attrValue).intValue();
			if (spaceBelow != 0) newSpan = new MySpanHeightMargin(0, spaceBelow);					
		} else if (attrName == "LeftIndent") { // paragraph
			int leftIndent = ((java.lang.Number)attrValue).intValue();
			if (leftIndent != 0) newSpan = new MySpanLeftIndent(leftIndent);					
		} else if (attrName == "Alignment") {
			int valueInt = ((java.lang.Number)attrValue).intValue();
			
			// 1: center, 0: left, 2: right
			if (valueInt == 1) {
				newSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);													
			} else if (valueInt == 0) {
				newSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);													
			} else if (valueInt == 2) {
				newSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);													
			}
		// -----------------------------------------------------------
		} else {
			MySpanDocument myDocSpan = new MySpanDocument();
			newSpan = myDocSpan;
			
			myDocSpan.type = attrName;
			myDocSpan.value = attrValue;					
		}	
		
		return newSpan;
	}
	
	/**
	 * The font size the cache was built for; it starts at 0, so the first call resets the cache.
	 */
	private static int bitmapFontSize;
	
	/**
	 * Static, so every document shares one cache of scaled bitmaps keyed by resource id.
	 */
	private static MyHashMap bitmapHashMap = new MyHashMap();
	
	private static Bitmap getImageBitmap(int resourceId) {
		try {
			// if font size changed, clear bitmap cache !
			if (bitmapFontSize != FontProperty.getFontSize("", "")) {
				// When the FontProperty size changes, the old bitmaps, scaled for the old size,
				// are dropped. If FontProperty throws, the old cache and size stay.
				bitmapFontSize = FontProperty.getFontSize("", "");
				
				bitmapHashMap = new MyHashMap();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		Bitmap myBitmap = (Bitmap)bitmapHashMap.get(resourceId);
		
		if (myBitmap == null) {
			Resources res = AppUtil.mainAppContext.getResources();
			Bitmap temp = BitmapFactory.decodeResource(res, resourceId);
			
			// Scales by font size / 20: a size of 30 gives 1.5 times, and 20 leaves the bitmap as
			// it is.
			myBitmap = SpecUtil.getScaledBitmap(temp, ((float)bitmapFontSize)/20);
			
			bitmapHashMap.put(resourceId, myBitmap);
		}
		
		return myBitmap;
	}
	
	// ---------------------------------------------------

	public void setAttributeSetSpan(SimpleAttributeSet attrSet, int initialStart, int initialEnd) {
		setAttributeSetSpan(attrSet, initialStart, initialEnd, false);
	}
	
	public void setAttributeSetSpan(SimpleAttributeSet attrSet, int initialStart, int initialEnd, boolean combine) {
		int start = initialStart;
		int end = initialEnd;
		
		// Accepts the range in either order: 8..3 is treated as 3..8.
		if (initialStart > initialEnd) {
			start = initialEnd;
			end = initialStart;
		}
		
		// Both ends are clamped to the text length, so a range past the end styles up to the end.
		int documentTextLength = spannableText.length();
		
		// if don't have content, we are not able to set style
		if (documentTextLength == 0) return; 
		
		if (start > documentTextLength) start = documentTextLength;
		if (end > documentTextLength) end = documentTextLength;
		
		// special handling of FontFamily
		
		String fontFamilyToSet = (String)attrSet.getAttribute("family");

		// Reduces to: defaultFONTNAME is set and equals the family; for example, default "Serif"
		// with family "Serif" drops the family so no typeface span is set for it.
		if ((defaultFONTNAME != null) && ((defaultFONTNAME == null) || (defaultFONTNAME.equals(fontFamilyToSet)))) {
			fontFamilyToSet = null;
		}
		
		Boolean boldToSet = (Boolean)attrSet.getAttribute("bold");
		
		if (boldToSet == null) {
			boldToSet = false;
		}
		
		Boolean italicToSet = (Boolean)attrSet.getAttribute("italic");
		
		if (italicToSet == null) {
			italicToSet = false;
		}
		
		// With combine, the family, or the effective default name when there is none, is merged
		// with bold and italic into one typeface span. The bold and italic attributes still pass
		// through createSpan below and add StyleSpans as well.
		if (combine) {
			if ((fontFamilyToSet != null) || boldToSet || italicToSet) {
				if (fontFamilyToSet == null) {
					fontFamilyToSet = getRealDefaultFONTNANE();
				}
				
				Typeface typeface = getFont(fontFamilyToSet, boldToSet, italicToSet);
				
				if (typeface != null) {
					MySpanTypeface mySpanTypeface = new MySpanTypeface(typeface);
					spannableText.setSpan(mySpanTypeface, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
		} else {
			if (fontFamilyToSet != null) {
				Typeface typeface = getFont(fontFamilyToSet);
				
				if (typeface != null) {
					MySpanTypeface mySpanTypeface = new MySpanTypeface(typeface);
					spannableText.setSpan(mySpanTypeface, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
		}
	
		// OK, create spans
		Enumeration names = attrSet.getAttributeNames();
		
		while (names.hasMoreElements()) {
			String attrName = (String)names.nextElement();
			
			boolean isDocumentAttribute = true;

			// The family is skipped only when it was applied as a typeface above; when it was
			// dropped as the default, createSpan also declines it.
			if ((fontFamilyToSet != null) && (attrName == "family")) {
				isDocumentAttribute = false;
			}
			
			Object newSpan = null;
			
			if (isDocumentAttribute) newSpan = createSpan(attrName, attrSet.getAttribute(attrName));
				
			if (newSpan != null) {
				// MySpanDocument records are not placed on the text; they go into mySpanV with end
				// as the exclusive end.
				if (newSpan instanceof MySpanDocument) {
					MySpanDocument mySpanDocument = (MySpanDocument)newSpan;
							
					mySpanDocument.spanStart = start;
					mySpanDocument.spanEndPlus1 = end;
					
					mySpanV.add(mySpanDocument);					
				} else {
					spannableText.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
		}		
		
	}

	// ---------------------------------------------------
	
	public void removeAttributeSetSpan(SimpleAttributeSet attrSet, int initialStart, int initialEnd) {
		// Collects the overlapping spans once, before any attribute is handled. For each
		// attribute, a probe span from createSpan shows which kind of span to remove; matching
		// spans inside the range are removed, spans crossing one edge are trimmed, and spans
		// covering both edges are split.
		int start = initialStart;
		int end = initialEnd;
		
		if (initialStart > initialEnd) {
			start = initialEnd;
			end = initialStart;
		}
		
		// retrieve all existing spans, only surrounding set select area
		
		Object[] outerSpans = spannableText.getSpans(start, end, Object.class);		
		
		// analyze outer spans, if it has similar type and style, remove or split to 2 parts
		
		// OK, create temporal spans
		Enumeration names = attrSet.getAttributeNames();
		
		while (names.hasMoreElements()) {
			String attrName = (String)names.nextElement();
			
			Object temporalValue = attrSet.getAttribute(attrName);
			
  			// force a value for which createSpan returns a span of the same kind
			if (attrName == "bold") temporalValue = true;
			else if (attrName == "italic") temporalValue = true;
			else if (attrName == "underline") temporalValue = true;
			else if (attrName == "superscript") temporalValue = true;
			else if (attrName == "foreground") temporalValue =	defaultFOREGROUND + 1;
			else if (attrName == "background") temporalValue =	defaultBACKGROUND + 1;
			
			Object temporalSpan = null;
  				
			// Bold, italic, underline and superscript are forced to true, and the colors to
			// default + 1, so createSpan returns a probe rather than null. Family and size keep
			// their real values, so a family or size equal to the default removes nothing.
			temporalSpan = createSpan(attrName, temporalValue);
			
			// if it is non style type span, ignore
			
			if (temporalSpan == null) continue;
			if (temporalSpan instanceof MySpanDocument) continue;
			
			for(int i1 = 0; i1 < outerSpans.length; i1++) {
				Object outerSpan = outerSpans[i1];
				
				boolean removeSpan = false;
				
				// Any typeface span matches regardless of font, and color spans match regardless
				// of color; StyleSpans match only the same style, so BOLD does not remove
				// BOLD_ITALIC.
				if ((temporalSpan instanceof MySpanTypeface) && (outerSpan instanceof MySpanTypeface)) {
					removeSpan = true; 
				} else if ((temporalSpan instanceof StyleSpan) && (outerSpan instanceof StyleSpan)) {
					removeSpan = (((StyleSpan)temporalSpan).getStyle() == ((StyleSpan)outerSpan).getStyle());
				} else if ((temporalSpan instanceof UnderlineSpan) && (outerSpan instanceof UnderlineSpan)) {
					removeSpan = true; 
				} else if ((temporalSpan instanceof SuperscriptSpan) && (outerSpan instanceof SuperscriptSpan)) {
					removeSpan = true;
				} else if ((temporalSpan instanceof ForegroundColorSpan) && (outerSpan instanceof ForegroundColorSpan)) {
					removeSpan = true;
				} else if ((temporalSpan instanceof BackgroundColorSpan) && (outerSpan instanceof BackgroundColorSpan)) {
					removeSpan = true;
				}
				
				if (!removeSpan) continue;
				
				// calculate surrounding area that must be deleted
				
				int outerSpanStart = spannableText.getSpanStart(outerSpan);
				int outerSpanEnd = spannableText.getSpanEnd(outerSpan);
				
				int intersectionStart = outerSpanStart;
				int intersectionEnd = outerSpanEnd;
				
				// Clamps the span to the target range to find where the two overlap.
				if (intersectionStart < start) intersectionStart = start;
				if (intersectionEnd > end) intersectionEnd = end;
				
				// the span intersects the area
				
				if (intersectionStart <= intersectionEnd) {
					
					// remove spans or make smaller by resetting
					
					outerSpanStart = spannableText.getSpanStart(outerSpan);
					outerSpanEnd = spannableText.getSpanEnd(outerSpan);
					
					// A span wholly inside the range is removed.
					if ((outerSpanStart >= start) && (outerSpanEnd <= end)) {
						spannableText.removeSpan(outerSpan);

					// span reaches out on one side only, keep the outside part
					} else if (((outerSpanStart >= start) && (outerSpanEnd > end)) ||
							   ((outerSpanStart < start) && (outerSpanEnd <= end))) {
						
						// Keeps the outside part: with range 5..10, a span at 3..8 becomes 3..5,
						// and one at 7..12 becomes 10..12.
						int newOuterSpanStart = outerSpanStart;
						int newOuterSpanEnd = outerSpanEnd;
						
						if ((outerSpanStart >= start) && (outerSpanEnd > end)) {
							newOuterSpanStart = end;
						} else {
							newOuterSpanEnd = start;
						}
						
						spannableText.removeSpan(outerSpan);
						
						spannableText.setSpan(outerSpan,
							newOuterSpanStart, newOuterSpanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);												
					} else {
						// Splits a span that covers both edges: with range 5..10, a span at 2..15
						// shrinks to 2..5, and a copy is set on 10..15.
						int outerSpanEndBackup = spannableText.getSpanEnd(outerSpan);
						
						// shrink current
						spannableText.removeSpan(outerSpan);
											
						spannableText.setSpan(outerSpan,
								outerSpanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						// create similar new, with different starting and ending
						
						Object reproducedSpan = null;
						
						// These branches cover the same six kinds that can set removeSpan, so a
						// copy is made for each span that reaches here.
						if (outerSpan instanceof MySpanTypeface) {
							reproducedSpan = ((MySpanTypeface)outerSpan).clone();
						} else if (outerSpan instanceof StyleSpan) {
							reproducedSpan = new StyleSpan(((StyleSpan)outerSpan).getStyle());
						} else if (outerSpan instanceof UnderlineSpan) {
							reproducedSpan = new UnderlineSpan();
						} else if (outerSpan instanceof SuperscriptSpan) {
							reproducedSpan = new SuperscriptSpan();
						} else if (outerSpan instanceof ForegroundColorSpan) {
							reproducedSpan = new MySpanForegroundColor(((ForegroundColorSpan)outerSpan).getForegroundColor());
						} else if (outerSpan instanceof BackgroundColorSpan) {
							reproducedSpan = new BackgroundColorSpan(((BackgroundColorSpan)outerSpan).getBackgroundColor());
						} 
						
						// The copy takes the original end saved before the span was shrunk, so the
						// tail keeps its old extent.
						spannableText.setSpan(reproducedSpan, end,
								outerSpanEndBackup, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				
				}				
			}
		}		
	}
	
}
