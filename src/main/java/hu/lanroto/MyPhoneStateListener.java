/*
 * Pauses the last sub-panel's player when a call rings and, once the phone is idle again, resumes
 * it, but only if it was playing when the ring began.
 */
package hu.lanroto;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;

public class MyPhoneStateListener extends PhoneStateListener {

	/**
	 * Remembers whether playback was on at the last ring. For example, a ring during playback sets
	 * it true and pauses; the off-hook state is ignored; the later idle state toggles playback on
	 * once and clears the flag, so further idle events do nothing.
	 */
	private boolean	isPlayed	= false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		try {
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (isPlayed) {
					isPlayed = false;
					MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();

					if (stackSubPanel != null) {
						if (stackSubPanel.getPlayMp3() != null)
							stackSubPanel.getPlayMp3().startOrPausePlay();
					}
				}
			}
			else if (state == TelephonyManager.CALL_STATE_RINGING) {
				isPlayed = false;
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();

				if (stackSubPanel != null) {
					if (stackSubPanel.getPlayMp3() != null) {
						isPlayed = stackSubPanel.getPlayMp3().isPlaying();
						stackSubPanel.getPlayMp3().pausePlay();
					}
				}
			}
		}
		catch (Throwable t) {
		}
	}
}
