/*
 * Handles screen off and on broadcasts. When the screen turns off while the last sub-panel's
 * player is playing, it starts MyScreenOnOffService. When the screen turns on, it cancels the
 * notification and stops that service.
 */
package hu.lanroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.util.MyUtil;

public class MyScreenOnOffBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Static flag updated on every screen broadcast this receiver handles.
	 */
	public static boolean	isScreenOn		= true;
	/**
	 * Only the intent this instance started is stopped later, so screenOn on another instance
	 * leaves a running service alone.
	 */
	private Intent serviceIntent = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOn = false;

				if (AppUIUtil.myAppMainPanel != null) {
					MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();

					if (stackSubPanel != null) {
						// No service is started when the screen turns off without audio playing.
						if ((stackSubPanel.getPlayMp3() != null) && stackSubPanel.getPlayMp3().isPlaying())
							screenOff();
					}
				}
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOn = true;
				screenOn();
			}
		}
		catch (Throwable t) {
						MyUtil.msgError(t);
		}
	}

	public void screenOn() {
		try {
			if (MyUtil.curContext != null) {
				NotificationManagerCompat notificationManager = NotificationManagerCompat.from(MyUtil.curContext);
				// Runs on every screen-on, even when no service was started; cancelling a
				// notification that is not shown has no effect.
				notificationManager.cancel(MyScreenOnOffService.notificationId);

				if (this.serviceIntent != null) {
					MyUtil.curContext.stopService(this.serviceIntent);
					serviceIntent = null;
				}
			}
		}
		catch (Throwable t) {
						MyUtil.msgError(t);
		}
	}

	public void screenOff() {
		try {
			this.serviceIntent = new Intent(MyUtil.curContext, MyScreenOnOffService.class);

			// From API 26 a service started this way must soon call startForeground, and the
			// service's onCreate does so on those versions.
			if (Build.VERSION.SDK_INT >= 26)
				MyUtil.curContext.startForegroundService(this.serviceIntent);
			else 
				MyUtil.curContext.startService(this.serviceIntent);
		}
		catch (Throwable t) {
						MyUtil.msgError(t);
		}
	}
}
