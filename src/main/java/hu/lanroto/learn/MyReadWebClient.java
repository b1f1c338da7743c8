/*
 * Keeps the reader panel in step with its web page. Each navigation step writes the current URL
 * into the read panel's search field and closes any open translation popup. Each finished page is
 * saved under READ_LAST_URL in the system data db, and load errors are shown as toasts.
 */
package hu.lanroto.learn;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyUtil;

public class MyReadWebClient extends WebViewClient {

	 @Override
	 public boolean shouldOverrideUrlLoading(WebView view, String url){
		 displayUrl(url);
	     // Handing back the superclass result keeps the WebView's default loading after the URL is
	     // shown.
	     return super.shouldOverrideUrlLoading(view, url);
	 }
	 
	 @Override
	 public void onPageStarted(WebView view, String url, Bitmap favicon){
		displayUrl(url);
	     super.onPageStarted(view, url, favicon);
	 }
	 
	 @Override
	 public void onPageFinished(WebView view, String url) {
		 displayUrl(url);
		 try {
			// This runs after every finished load, so the stored value is always the latest page;
			// a failure is reported and the page still completes.
			AppUtil.getSysDataDb().setProperty("READ_LAST_URL", url);
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	     super.onPageFinished(view, url);
	 }
	 
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		MyUtil.myToast(description);
	}
	
	/**
	 * Reads the static AppUIUtil.myReadSubPanel, so that panel must exist before any page loads.
	 */
	public void displayUrl(String url){
		AppUIUtil.myReadSubPanel.readSearchEditText.setText(url);
		if(AppUIUtil.myReadSubPanel.translationPopupWindow != null){
			try {
				AppUIUtil.myReadSubPanel.translationPopupWindow.dismiss();
				// Clearing the reference makes later calls skip the dismiss.
				AppUIUtil.myReadSubPanel.translationPopupWindow = null;
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		}
	}
}
