/*
 * A WebView that can take focus, also in touch mode, so a tap can give it keyboard input. Every
 * constructor first passes its context through getFixedContext before the superclass sees it, then
 * sets both focus flags.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyReadWebView extends WebView {

	public MyReadWebView(Context context) {
		super(getFixedContext(context));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public MyReadWebView(Context context, AttributeSet attrs) {
		super(getFixedContext(context), attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public MyReadWebView(Context context, AttributeSet attrs, int defStyle) {
		super(getFixedContext(context), attrs, defStyle);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	
	public MyReadWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// for API21 - API23 a substitute context is used
	private static Context getFixedContext(Context context) {
		// SDK 21 and 22 get a context built from an empty Configuration, SDK 23 gets the
		// application context, and every other level uses the given context unchanged.
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23)  
			return context.createConfigurationContext(new Configuration());
		else if (Build.VERSION.SDK_INT == 23)
        	return context.getApplicationContext();
        else
        	return context;
	}
}
