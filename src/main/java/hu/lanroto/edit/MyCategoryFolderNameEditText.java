/*
 * Auto-complete field for folder names in which a tap toggles a suggestion drop-down fed by
 * MyCategoryFolderNameHintAdapter. myInit must run before use: it creates the adapter and installs
 * the tokenizer and the touch and dismiss listeners, and until then hintAdapter is null and
 * filtering is suppressed. Filtering also runs on empty text because enoughToFilter returns true.
 * setMyText turns the adapter's flag off while it changes the text, so programmatic updates do not
 * filter.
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

public class MyCategoryFolderNameEditText extends AppCompatMultiAutoCompleteTextView
{
    /**
     * Wall-clock time in milliseconds of the last drop-down dismissal, set by the dismiss
     * listener; it stays 0 until the first dismissal.
     */
    private long                           lastDropDownHideTime;
    public MyCategoryFolderNameHintAdapter hintAdapter;
    
    public MyCategoryFolderNameEditText(Context context)
    {
        super(context);
    }
    
    public MyCategoryFolderNameEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MyCategoryFolderNameEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    public void myInit(String hintText)
    {
        setContentDescription(MyUtil.fordit("Search"));
        setHint(hintText);
        setHintTextColor(SpecUtil.getWhite2());
        setTextColor(SpecUtil.getGray2());
        // The bitwise OR keeps the existing IME options and adds the Next action.
        setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_NEXT);
        hintAdapter = new MyCategoryFolderNameHintAdapter(getContext());
        setAdapter(hintAdapter);
        setTokenizer(new MyCategorySearchHintSpaceTokenizer());
        setThreshold(1);
        setDropDownHeight(SpecUtil.dpToPx(100));
        
        setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A tap released within 200 ms of a dismissal is treated as the tap that
                    // closed the list. If the list was dismissed at t, a release at t+150 keeps it
                    // closed, while a release at t+300 filters again and reopens it.
                    if (System.currentTimeMillis() - lastDropDownHideTime < 200L)
                    {
                        // Prevent drop-down from reappearing when click to dismiss.
                        dismissDropDown();
                        
                    }
                    else
                    {
                        setFocusable(true);
                        requestFocus();
                        performFiltering(getText(), 0);
                        showDropDown();
                    }
                }
                
                MyUtil.post(() -> {
                });
                
                // bubbling onTouchEvent to the listeners
                return false;
            }
            
        });
        
        // The dismiss listener is set only on API 17 and later. Below that, lastDropDownHideTime
        // stays 0, so the 200 ms check never blocks reopening.
        if (Build.VERSION.SDK_INT >= 17)
        {
            setOnDismissListener(new AutoCompleteTextView.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    lastDropDownHideTime = System.currentTimeMillis();
                }
            });
        }
    }
    
    @Override
    protected void performFiltering(CharSequence text, int keyCode)
    {
        /*
         * before showDropDown() and keyboard showing we have to do:
         * AutoCompleteTextView|getFilter()|performFiltering(filterText, 0)
         */
        if (hintAdapter != null && hintAdapter.isEnabledHintDropDown)
            super.performFiltering(text, keyCode);
    }
    
    public void setMyText(CharSequence text)
    {
        if (hintAdapter != null)
            hintAdapter.isEnabledHintDropDown = false;
        // setText is skipped when the current text already equals the new value.
        if (!MyUtil.isNull(getText().toString(), "").equals(text))
            setText(text);
        // The flag is set back to true afterwards, whatever its value before the call.
        if (hintAdapter != null)
            hintAdapter.isEnabledHintDropDown = true;
    }
    
    @Override
    public boolean enoughToFilter()
    {
        return true;
    }
    
}
