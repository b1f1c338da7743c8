/*
 * Handles an incoming broadcast by re-arming the daily notification alarm. If no shared MyUtil
 * context is set yet, it first stores the receiving context there. Any failure is logged and
 * swallowed, so onReceive never throws.
 */
package hu.lanroto.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import hu.lanroto.util.MyUtil;

/**
 * Reschedules the notification alarm when the broadcast is received (e.g. after boot).
 */
public class MyNotificationBootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context curContext, Intent intent) {
		Log.e("MyNotification", "MyNotificationBootBroadcastReceiver onReceive");
	    if (MyUtil.curContext == null) {
	      MyUtil.curContext = curContext;
	    }
	    
		try{
			MyNotificationUtil.setNotificationTime(curContext);
		}
		catch(Throwable e){
			Log.e("MyNotification", "setNotificationTime error:" + MyUtil.getExceptionFullText(e));
			e.printStackTrace();
		}
	}
}
