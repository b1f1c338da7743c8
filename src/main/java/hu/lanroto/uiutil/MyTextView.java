/*
 * A text view that recovers from IndexOutOfBoundsExceptions thrown while measuring or drawing, and
 * adds cursor, selection and word-at-cursor helpers. When measuring fails, fixOnMeasure copies
 * spanned text and inserts spaces before and after its spans, one span at a time, until a measure
 * succeeds; it then removes the inserted spaces that turn out not to be needed. If no set of
 * spaces works, or the text has no spans, it measures the plain string instead. FixingResult
 * carries the spans that received spaces from the adding pass to the removing pass. The selection,
 * length and word helpers cast the text to Spannable, so they need the text held in that form.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import hu.lanroto.util.MyReturnInteger;
import hu.lanroto.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTextView extends AppCompatTextView {

    private static final String TAG = "MyTextView";

    /**
     * Static, so the draw-failure message appears at most once per process rather than once per
     * view.
     */
    private static boolean wasErrorMsg = false;


    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context) {
        super(context);
    }

    /**
     * Onmeasure
     *
     * Works around an IndexOutOfBoundsException thrown by the framework while measuring;
     * spanned text is retried with spaces inserted around the spans, other text as plain string.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        } catch (IndexOutOfBoundsException e) {

            // The repair replaces the view's text: with the spaced spanned text when that
            // measures, otherwise with the plain string, which drops the spans.
            fixOnMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fixOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence text = getText();

        if (text instanceof Spanned) {

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            fixSpannedWithSpaces(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);

        } else {

            fallbackToString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fixSpannedWithSpaces(SpannableStringBuilder spannableStringBuilder,
                                      int widthMeasureSpec, int heightMeasureSpec) {

        // methodtime:
        long t0 = System.currentTimeMillis();

        FixingResult fixingResult = addSpacesAroundSpansUntilFixed(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);

        if (fixingResult.fixed) {

            removeUnneededSpaces(widthMeasureSpec, heightMeasureSpec, spannableStringBuilder, fixingResult);

        } else {

            fallbackToString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Spans are taken in getSpans order, and the text is re-measured after each span's spaces,
     * stopping at the first success. For three spans where the measure first passes after the
     * second, only the first two get spaces. A space is inserted before a span unless the
     * character before it is already a space, and after it likewise; isNotSpace treats positions
     * outside the text as non-space, so spans at the very start or end also get one.
     */
    private FixingResult addSpacesAroundSpansUntilFixed(SpannableStringBuilder spannableStringBuilder,
                                                        int widthMeasureSpec, int heightMeasureSpec) {

        // spans:
        Object[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), Object.class);

        List<Object> spansWithSpacesBefore = new ArrayList<>(spans.length);
        List<Object> spansWithSpacesAfter = new ArrayList<>(spans.length);

        // iterate spans and add spaces around them

        for (Object span : spans) {

            int spanStart = spannableStringBuilder.getSpanStart(span);

            if (isNotSpace(spannableStringBuilder, spanStart - 1)) {

                spannableStringBuilder.insert(spanStart, " ");
                spansWithSpacesBefore.add(span);
            }

            // The end is read after the first insert because that insert can shift it.
            int spanEnd = spannableStringBuilder.getSpanEnd(span);

            if (isNotSpace(spannableStringBuilder, spanEnd)) {

                spannableStringBuilder.insert(spanEnd, " ");
                spansWithSpacesAfter.add(span);
            }

            // does it fix our problem below?
            try {
                // A success leaves the spaced text set on the view, since setTextAndMeasure
                // replaces the text before measuring.
                setTextAndMeasure(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                return FixingResult.fixed(spansWithSpacesBefore, spansWithSpacesAfter);
            } catch (IndexOutOfBoundsException e) {

                // ignore exception and fix string at another place
            }
        }

        // Every span got its spaces and measuring still failed.
        return FixingResult.notFixed();
    }

    private boolean isNotSpace(CharSequence spannableStringBuilder, int position) {
        return position < 0 || position >= spannableStringBuilder.length()
                || spannableStringBuilder.charAt(position) != ' ';
    }

    /**
     * Calls the superclass measure directly, so a failure reaches the caller instead of
     * re-entering the repair in onMeasure.
     */
    private void setTextAndMeasure(CharSequence charSequence, int widthMeasureSpec, int heightMeasureSpec) {

        setText(charSequence);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Trailing spaces are tried first, then leading ones. Each is deleted and the text
     * re-measured; a failure puts the space back, so only spaces whose removal breaks measuring
     * remain.
     */
    private void removeUnneededSpaces(int widthMeasureSpec, int heightMeasureSpec,
                                      SpannableStringBuilder spannableStringBuilder,
                                      FixingResult fixingResult) {

        // we managed to fix without the exception so far, running with minimal set of spaces

        // try to remove spaces which are not causing the exception

        for (Object span : fixingResult.spansWithSpacesAfter) {

            int position = spannableStringBuilder.getSpanEnd(span);

            // The trailing space was inserted at the span end, so it sits at that index.
            spannableStringBuilder.delete(position, position + 1); // remove space inserted before

            try {
                setTextAndMeasure(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
            } catch (IndexOutOfBoundsException e) {

                // oh, that is required; bring back
                spannableStringBuilder.insert(position, " ");
            }
        }

        // The view must end up measured with the final text. This records whether the last attempt
        // failed and put a space back, and it starts true so that an empty list of leading spaces
        // still ends with a measure.
        boolean needsRemeasure = true;

        for (Object span : fixingResult.spansWithSpacesBefore) {

            int position = spannableStringBuilder.getSpanStart(span);

            // The leading space lies just before the span start.
            spannableStringBuilder.delete(position - 1, position); // remove space inserted before

            try {
                setTextAndMeasure(spannableStringBuilder, widthMeasureSpec, heightMeasureSpec);
                needsRemeasure = false;
            } catch (IndexOutOfBoundsException e) {

                // oh, that is required; bring back
                spannableStringBuilder.insert(position - 1, " ");
                needsRemeasure = true;
            }
        }

        // the last measure attempt failed (or none was made): measure the current text again

        if (needsRemeasure) {

            setText(spannableStringBuilder);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Last resort: the text as a String without spans. If this measure also throws, the exception
     * leaves onMeasure.
     */
    private void fallbackToString(int widthMeasureSpec, int heightMeasureSpec) {

        CharSequence text = getText();
        setTextAndMeasure(text.toString(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
	protected void onDraw(Canvas theCanvas)  {

        // A draw failure switches the view to single-line mode and is reported, but only the first
        // failure in the process is reported.
        try {
            super.onDraw(theCanvas);
        } catch (IndexOutOfBoundsException e) {
            setSingleLine();
            if(!wasErrorMsg) {
                wasErrorMsg = true;
                MyUtil.msgError("It's a known bug in the Android framework", "", e);
            }
        }
    }

	public void setSelection(final int start, final int stop) {

		// Each selection helper requests focus first and then applies the selection to the current
		// text; the cast needs that text to be Spannable.
		requestFocus();

        Spannable str = (Spannable) getText();
        Selection.setSelection(str, start, stop);
    }

	public void setSelection(final int index) {

		requestFocus();

        Spannable str = (Spannable) getText();
        Selection.setSelection(str, index);
    }

	public void selectAll() {

		requestFocus();

        Spannable str = (Spannable) getText();
        Selection.selectAll(str);
    }

	public void extendSelection(final int index) {

		requestFocus();

        Spannable str = (Spannable) getText();
        Selection.extendSelection(str, index);
    }

	/**
	 * Rejects marquee and passes every other mode on to TextView.
	 */
	@Override
	public void setEllipsize(final TextUtils.TruncateAt where) {

        // MARQUEE is not supported
        if(where == TextUtils.TruncateAt.MARQUEE) {

            throw new IllegalArgumentException("EditText cannot use the ellipsize mode "
                    + "TextUtils.TruncateAt.MARQUEE");
        }

        // Call the TextView ellipsize method
        super.setEllipsize(where);
    }

	public int getTextLength() {

        // Length of the text as a String, the same count as the Spannable's own length.
        Spannable str = (Spannable) getText();
        String strString = str.toString();
        int l = strString.length();
        return l;
    }

    /**
     * Swaps a reversed range, then pulls a positive start or stop at or past the end back to the
     * last index. For "hello", getTextStr(2, 10) clamps stop to 4 and returns "ll". Negative
     * bounds are not clamped and go to substring as they are.
     */
    public String getTextStr(int start, int stop) {

        Spannable str = (Spannable) getText();
        String strString = str.toString();
        int strlength = strString.length();

        if(stop < start) {
            int h = stop;
            stop = start;
            start = h;
        }

        if(start > 0)
            if(start >= strlength)
                start = strlength-1;

        if(stop > 0)
            if(stop >= strlength)
                stop = strlength-1;

        return strString.substring(start, stop);
    }

    public String getTextAtCursor() {

		// Uses the selection start as the cursor and a fixed set of punctuation, whitespace, dash
		// and quote characters as word delimiters.
		return getTextAtCursor(this, getSelectionStart(), " ,.;/\\+%=|$#&@*\r\n\t\u00a0-\u2013\u00ad:?!\'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387");
    }

	public static String getTextAtCursor(TextView textView, int StartCursor, String DelimString) {

		// For callers that do not need the word's bounds.
		MyReturnInteger myReturnInteger1 = new MyReturnInteger();
		MyReturnInteger myReturnInteger2 = new MyReturnInteger();

		return getTextAtCursor(textView, StartCursor, DelimString, myReturnInteger1, myReturnInteger2);

	}

	/**
	 * Find the word at cursor
	 * 
	 * @param StartCursor cursor position
	 * @param DelimString
	 * @return the exact word
	 */
	public static String getTextAtCursor(TextView textView, int StartCursor, String DelimString, MyReturnInteger myReturnInteger1, MyReturnInteger myReturnInteger2) {
		
		// Scans left and right from the cursor. If the character under the cursor is a digit, the
		// word is a number: digits continue it both ways, and going left a G or H is also kept
		// when the character after it is a digit, while going right any non-digit ends it.
		// Otherwise digits and delimiters end the word. For "12H34" with the cursor on the 3 it
		// returns "12H34"; for "foo bar" with cursor 1 it returns "foo". The inclusive bounds are
		// written to the two MyReturnInteger values, which are reset to -1 first.
		String text = ((Spannable)textView.getText()).toString();

        String s;
        char s1;
        int j1 = 0;

        // strlength is the length of full string

        int strlength = text.length();
		myReturnInteger1.setValue(-1);
		myReturnInteger2.setValue(-1);

		try {

            char currentchar = ' ';
            char prevchar = ' ';

            // decimal?
	        boolean decimal = false;
            if(StartCursor >= 0 && StartCursor < strlength) {
	            s = text.substring(StartCursor, StartCursor+1);
	            if(s.length() > 0) {
		            s1 = s.charAt(0);
		            if(s1 >= '0' && s1 <= '9')
		            	decimal = true;
	            }
            }
            
            // find the start of the word

            j1 = StartCursor;
            while(j1 >= 0) {
            
	            s = text.substring(j1, j1+1);
	            currentchar = s.charAt(0);
                if(currentchar >= '0' && currentchar <= '9') {
		            if(!decimal) {
                        break;
			        }
	            } else {
		            if(DelimString.indexOf(currentchar) != -1 || s.equals("\n") || s.equals("\r") || s.equals("\t")) {
                        break;
			        }
			        // in a number only a G or H directly before a digit is kept
			        if(decimal)
			            if((currentchar != 'G' && currentchar != 'H') || prevchar < '0' || prevchar > '9')
                            break;
		        }

                prevchar = currentchar;
                j1--;
	        }
	        
	        // The left scan stops on the first character outside the word, so the start moves one
	        // right, unless the scan stopped on the cursor itself. In that case a delimiter under
	        // the cursor is returned as a one-character word, e.g. " " for cursor 3 in "foo bar".
	        if(j1 != StartCursor) {
                j1++;
            }
            // set the value into the reference
            myReturnInteger1.setValue(j1);
            
            // find the end of the word
            
	        int j2 = StartCursor;
        	while(j2 < strlength) {
        	
	            s = text.substring(j2, j2+1);
	            currentchar = s.charAt(0);
                if(currentchar >= '0' && currentchar <= '9') {
	        		if(!decimal) {
                        break;
			        }
            	} else if(DelimString.indexOf(currentchar) != -1 || s.equals("\n") || s.equals("\r") || s.equals("\t") || decimal) {
                    break;
				}
	        	j2++;
            }
            
            if(j2 != StartCursor) {
                j2--;
            }
            // set the value into the reference
            myReturnInteger2.setValue(j2);

            if(j1 > j2)
            	return "";
        	
            return text.substring(j1, j2+1);

	    	} catch (Throwable e) {  

	    	} 
            // Any exception ends in an empty string. A cursor equal to the text length gets here,
            // because substring(length, length + 1) is out of range.
            return "";
    }

    /**
     * getMyOffset()
     * 
     * @param x
     * @param y
     * @return the text offset at the given position
     */
    public int getMyOffset(int x, int y) throws Throwable {
	    // Turns view coordinates into content coordinates, clamps them into the area inside the
	    // padding, adds the scroll offset, and asks the Layout for the line and then the character
	    // offset nearest x. getLayout() returns null before the first layout, so this throws then;
	    // the caller catches it.
	    x -= this.getTotalPaddingLeft();
	    y -= this.getTotalPaddingTop();

        if (x < 0) {
            x = 0;
        } else if (x >= this.getWidth() - this.getTotalPaddingRight()) {
            x = this.getWidth() - this.getTotalPaddingRight() - 1;
        }

        if (y < 0) {
            y = 0;
        } else if (y >= this.getHeight() - this.getTotalPaddingBottom()) {
            y = this.getHeight() - this.getTotalPaddingBottom() - 1;
        }

        try {
            x += this.getScrollX();
            y += this.getScrollY();
        } catch (Throwable e) {
        }

        Layout layout = this.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset;
    }
    
    public void handleTouchPositionChange() {

		// Installs arrow-key cursor movement and a touch listener that moves the cursor to the
		// touched character. The listener returns false, so the view still handles the touch
		// itself.
		setMovementMethod(ArrowKeyMovementMethod.getInstance());

		setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                     handleTouchPositionChange(event);

                    return false;
                }
            }
        );

    }

    /**
     * If the offset cannot be computed, the cursor goes to the start. An offset at or past the end
     * is pulled back to the last character, so for text of length 5 a touch past the end puts the
     * cursor at offset 4.
     */
    public void handleTouchPositionChange(MotionEvent event) {

        int myOffset = -1;
        int x = (int)  event.getX();
        int y = (int)  event.getY();

        try {
            myOffset = getMyOffset(x, y);
        } catch (Throwable e) {

            // Move the cursor to start position
            try {
                setSelection(0, 0);
            } catch (Throwable e1) {
            }

            return;
        }

        if(getSelectionStart() != myOffset) {
            try {
                if(myOffset >= getTextLength())
                    myOffset = getTextLength()-1;
                setSelection(myOffset, myOffset);
            } catch (Throwable e) {
            }
        }

    }

    @Override
    public boolean performClick() {

        return super.performClick();
    }

    /**
     * Result of the space-adding pass. The lists name the spans that got a leading or a trailing
     * space, in insertion order. They are null when the text was not fixed, and are read only when
     * it was.
     */
    private static class FixingResult {

        public final boolean fixed;
        public final List<Object> spansWithSpacesBefore;
        public final List<Object> spansWithSpacesAfter;

        public static FixingResult fixed(List<Object> spansWithSpacesBefore,
                                         List<Object> spansWithSpacesAfter) {
            return new FixingResult(true, spansWithSpacesBefore, spansWithSpacesAfter);
        }

        public static FixingResult notFixed() {
            return new FixingResult(false, null, null);
        }

        private FixingResult(boolean fixed, List<Object> spansWithSpacesBefore,
                             List<Object> spansWithSpacesAfter) {

            this.fixed = fixed;
            this.spansWithSpacesBefore = spansWithSpacesBefore;
            this.spansWithSpacesAfter = spansWithSpacesAfter;
        }
    }


}
