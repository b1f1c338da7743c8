/*
 * Inflates the search header layout from XML in every constructor and adds it centered in this
 * view, keeping its text view for later use. myValueInit then sets the header text: a Spanned
 * value is shown as it is, while any other value is first turned into a string and passed through
 * MyDocument.fromHtml with the text view.
 */
package hu.lanroto.search;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;

public class MySearchHeaderLayout extends LinearLayout
{
	LinearLayout searchHeaderLayout;
	LinearLayout searchHeaderTopLinearLayout;
	TextView searchHeaderTextView;
		
	public MySearchHeaderLayout(Context context)
	{
		super(context);
		myLayoutInit();
	}
	
	public MySearchHeaderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		myLayoutInit();
	}

	public MySearchHeaderLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		myLayoutInit();
	}

	public MySearchHeaderLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);
		myLayoutInit();
	}

	public void myLayoutInit()
	{
		searchHeaderLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search_header);
		
		searchHeaderTopLinearLayout = (LinearLayout) searchHeaderLayout.findViewById(R.id.searchHeaderTopLinearLayout);
		searchHeaderTextView = (TextView) searchHeaderLayout.findViewById(R.id.searchHeaderTextView);
		
		SpecUtil.addSubviewInCenter(this, searchHeaderLayout);
	}
	
	public void myValueInit(Object text) 
	throws Throwable
	{
		// For non-Spanned input, text + "" turns any object into a string, and null into "null",
		// before HTML conversion.
		if (text instanceof Spanned)
			searchHeaderTextView.setText((Spanned) text, TextView.BufferType.SPANNABLE);
		else 
			searchHeaderTextView.setText(MyDocument.fromHtml(text + "", searchHeaderTextView), TextView.BufferType.SPANNABLE);
	}
}
