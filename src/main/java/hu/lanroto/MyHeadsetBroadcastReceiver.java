/*
 * Maps headset media-button broadcasts onto the last stacked sub-panel. The play, pause, hook and
 * play/pause keys toggle its player, while next and previous call the sub-panel's own step
 * operations. Only key-down events act, so one press and release triggers once.
 */
package hu.lanroto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;

public class MyHeadsetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any Throwable below is swallowed without a message, so a failing button press leaves
		// playback as it was.
		try {
			// Broadcasts other than media-button ones are ignored.
			if (! Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
				return;
			
			KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			int keyCode = keyEvent.getKeyCode();
			int action = keyEvent.getAction();
			
			if (((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) || 
					(keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) &&
					(action == KeyEvent.ACTION_DOWN)) {

				// Only the last sub-panel on the stack is addressed; earlier ones never react to
				// the headset.
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();
				
				if (stackSubPanel != null) {
					if (stackSubPanel.getPlayMp3() != null)
						stackSubPanel.getPlayMp3().startOrPausePlay();
				}
			}

			if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) && (action == KeyEvent.ACTION_DOWN)) {
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();
				
				if (stackSubPanel != null) {
					stackSubPanel.operation_NEXT();
				}
			}

			if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) && (action == KeyEvent.ACTION_DOWN)) {
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();
				
				if (stackSubPanel != null) {
					stackSubPanel.operation_PREVIOUS();
				}
			}
		}
		catch (Throwable t) {
		}
	}
}
