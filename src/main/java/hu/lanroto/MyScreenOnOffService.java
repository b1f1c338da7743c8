/*
 * Runs as a foreground service while the screen is off during playback, showing a notification
 * with the last sub-panel's title. On API 26 and above, onCreate creates the notification channel
 * if it is missing, builds the notification and calls startForeground; below 26 it posts nothing.
 * The service cannot be bound, and MyScreenOnOffBroadcastReceiver stops it through the intent it
 * kept.
 */
package hu.lanroto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.util.MyUtil;

public class MyScreenOnOffService extends Service {

	/**
	 * Id that the screen receiver cancels when the screen turns on.
	 */
	public static int				notificationId			= 998;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start requests do no extra work; all setup happens once in onCreate.
		return 1;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onCreate() {
		try {
			super.onCreate();

			if (Build.VERSION.SDK_INT >= 26) {
				final Context context = MyUtil.curContext;

				// The channel name also serves as the notification title: the translated app name
				// followed by " Screen Off".
				String channelName = MyUtil.fordit(context, R.string.app_name_enhu) + " Screen Off";
				// Stays empty when the stack has no sub-panel, which gives a notification without
				// body text.
				String title = "";
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();

				if (stackSubPanel != null)
					title = stackSubPanel.getStackSubPanelTitle();

				long when = System.currentTimeMillis();

				String NOTIFICATION_CHANNEL_ID = "screen_on_off_channel_id";
				// The intent to launch when the user clicks the expanded notification
				Intent intent = new Intent(context, LanroToActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent; tapping
				// the notification reopens LanroToActivity and clears the activities above it.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

				// The channel is created only when missing. Once it exists, Android keeps its
				// importance, sound and vibration settings, so changes here do not reach devices
				// that already have the channel.
				if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);

					notificationChannel.enableVibration(true);
					notificationChannel.setSound(null, null);
					// The later call wins, so the channel ends up with no sound and no vibration.
					notificationChannel.enableVibration(false);
					notificationChannel.setShowBadge(false);
					mNotificationManager.createNotificationChannel(notificationChannel);
				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
				builder.setContentTitle(channelName)
						.setContentText(title)
						.setSmallIcon(R.drawable.ic_launcher_enhu)
						.setAutoCancel(true)
						.setWhen(when)
						.setContentIntent(pendingIntent)
						.setTicker(title)
						.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(MyUtil.fordit(context, R.string.app_name_enhu))
								.bigText(title));
				Notification notification = builder.build();
				// Only the first posting alerts; later updates with the same id stay quiet.
				notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

				startForeground(1, notification);
			}
		}
		catch (Throwable t) {
						// Errors go to MyUtil.msgError instead of escaping onCreate.
						MyUtil.msgError(t);
		}
	}
}
