/*
 * Search field whose autocomplete dropdown, backed by MyCategorySearchHintAdapter and a whole-text
 * tokenizer, opens on a tap even with nothing typed. myInit must be called first: it creates the
 * adapter, and until then performFiltering does nothing. The adapter's isEnabledHintDropDown flag
 * gates filtering, and setMyText turns it off while text is set from code.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MyCategorySearchEditText extends AppCompatMultiAutoCompleteTextView {
	private long 						lastDropDownHideTime;
	public MyCategorySearchHintAdapter 	hintAdapter;
	
	public MyCategorySearchEditText(Context context) {
		super(context);
	}

	public MyCategorySearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCategorySearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void myInit(boolean isSearchEnglish, final AppCompatMultiAutoCompleteTextView enEditText, final AppCompatMultiAutoCompleteTextView huEditText, String hint) {
		setContentDescription(MyUtil.fordit("Search"));
		setHint(hint);
		
		setHintTextColor(SpecUtil.getWhite2());
		setTextColor(SpecUtil.getGray2());
		
		int n = getImeOptions(); 
		// Adds IME_ACTION_NEXT to the existing options rather than replacing them.
		setImeOptions(n | EditorInfo.IME_ACTION_NEXT);

		// MyCategorySearchHintAdapter
		hintAdapter = new  MyCategorySearchHintAdapter(getContext(), isSearchEnglish, enEditText, huEditText);
		setAdapter(hintAdapter);
		
		MyCategorySearchHintSpaceTokenizer myhint = new MyCategorySearchHintSpaceTokenizer();
		setTokenizer(myhint);

		setThreshold(0);  // show completion hints without typing
		setDropDownHeight(SpecUtil.dpToPx(100)); 

		// on tap show the dropdown, unless it was hidden just now
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				if (action == MotionEvent.ACTION_UP) {
					// A tap arriving within 200 ms after the dropdown closed keeps it closed, so a
					// touch that dismissed it does not reopen it at once. Later taps focus the
					// field, filter the current text and show the list.
					if((System.currentTimeMillis() - lastDropDownHideTime) < 200) {
						dismissDropDown();
					} else {
						MyCategorySearchEditText.this.setFocusable(true);
						MyCategorySearchEditText.this.requestFocus();
						performFiltering(getText(), 0);
						showDropDown();
					}
				}  
				MyUtil.post(() -> {
				});
				// Returning false lets the view's own touch handling still run.
				return false;
			}
		});
			
		// remember when the dropdown was hidden //
		if (Build.VERSION.SDK_INT >= 17)
			setOnDismissListener( new AutoCompleteTextView.OnDismissListener() {
				@Override
				public void onDismiss()  {
					lastDropDownHideTime = System.currentTimeMillis();
				}
			} );		
	}

	 // performFiltering(CharSequence text, int keyCode) // Filter the list of autocomplete choices then display a list of the matching words.
	 @Override
	 protected void performFiltering(CharSequence text, int keyCode) {
		 if (hintAdapter != null && hintAdapter.isEnabledHintDropDown) {
			 super.performFiltering(text, keyCode);
		 }
	 }

	 /**
	  * Turns filtering off while setting text from code, so the change triggers no hint lookup. It
	  * skips setText when the current text string already equals the given text.
	  */
	 public void setMyText(CharSequence text) {
		if (hintAdapter != null)
			hintAdapter.isEnabledHintDropDown = false;
		if (!MyUtil.isNull(getText().toString(), "").equals(text))
			setText(text);
		if (hintAdapter != null)
			hintAdapter.isEnabledHintDropDown = true;
	 }

	 /**
	  * Always true, so together with threshold 0 filtering runs at any text length, including
	  * empty.
	  */
	 public boolean enoughToFilter() {
		 return true;
	 }

}
