/*
 * Keeps the notification settings and learning dates in Notification.properties under the config
 * path. It schedules the one-shot alarm that triggers the send receiver, decides whether a
 * notification may be sent, and posts it. Each reader reloads the file and each saver loads,
 * changes one key and writes it back, so no in-memory state is shared between calls.
 * saveLastLearnAndStreakStartDateTime records learning and streak start dates, using learn
 * statistics from the database. getStreakDays and getLastNotLearnDays turn those stored dates into
 * day counts for the send receiver.
 */
package hu.lanroto.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import hu.lanroto.LanroToActivity;
import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyProperties;
import hu.lanroto.util.MyUtil;

import java.util.Date;

/**
 * A notification ability of this application.
 * The notification alarm is scheduled:
 * 
 * 1. At boot: MyNotificationBootBroadcastReceiver
 * 2. At notification time: MyNotificationSendBroadcastReceiver
 *
 */
public class MyNotificationUtil {
  /**
   * Every notification, blog or regular, is posted under this one id, so a new one replaces the
   * one still shown.
   */
  private final static int notificationId = 999;

  /**
   * cancelAll removes every notification of the app, not only the one posted under notificationId;
   * errors are only printed.
   */
  public static void cancelPreviousNotifications(Context curContext) throws Throwable {
    try {
      // Cancel all the notification pending from previous calls
      NotificationManagerCompat nm = NotificationManagerCompat.from(curContext);
      
      nm.cancelAll();
    }
    catch(Throwable e){
      e.printStackTrace();
    }
  }
  
  /**
   * Schedules the next notification alarm at the notification time read from the Notification.properties file.
   *  
   * @param curContext
   * @throws Throwable
   */
  public static void setNotificationTime(Context curContext) throws Throwable {
    // NOTIFICATION_TIME is expected as hours and minutes, since ":00" is appended; "18:00" becomes
    // today's date plus " 18:00:00".
    MyProperties prop = getNotificationProperties();
    String notificationTimeStr = prop.getProperty("NOTIFICATION_TIME", "18:00");

    // Date of the notification must be the today.
    Date tempDateTime = MyUtil.getInstallDateTime(
        MyUtil.getInstallDateString(MyUtil.getTodayNow()) + " " + notificationTimeStr + ":00");

    // If the notification time less then now, set notification date to tomorrow (it the occasional case when
    // notification time was set to an earlier time than now)
    if (MyUtil.compare(MyUtil.getTodayNow(), tempDateTime) >= 0) {
      tempDateTime = MyUtil.getDateAfterNDay(tempDateTime, 1);
    }

    Log.e("MyNotification", "setNotificationTime: " + MyUtil.getInstallDateTimeString(tempDateTime));

    Intent broadcastIntent = new Intent(curContext, MyNotificationSendBroadcastReceiver.class);
    // The same component and request code 0 give a matching PendingIntent on each call, so cancel
    // and set below replace the earlier alarm and at most one stays pending.
    PendingIntent notifyPendingIntent =
        PendingIntent.getBroadcast(curContext, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmManager = (AlarmManager) curContext.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.cancel(notifyPendingIntent);
      // RTC_WAKEUP uses wall-clock time and wakes the device; from API 19 set is inexact, so
      // delivery may come somewhat later.
      alarmManager.set(AlarmManager.RTC_WAKEUP, tempDateTime.getTime(), notifyPendingIntent);// notificationDate-en lesz futtatva az settings szerint beállított időben
    }
  }

  /**
   * Returns true if all condition of when notification can be send.
   * 
   * @return true if all condition of when notification can be send.
   */
  public static boolean canSendNotification() {
    // Refuses when notifications are switched off, a notification was already sent today, or
    // learning already started today. Any load or parse error also counts as a refusal.
    boolean ok;
    try {
      MyProperties prop = getNotificationProperties();
      boolean isSetNotification = MyUtil.stringToBoolean(
          prop.getProperty("NEED_NOTIFICATION", "Y"));
      // The dates are parsed before NEED_NOTIFICATION is checked, so a bad date value leads to
      // false through the catch even when notifications are enabled.
      Date sendDate = MyUtil.getInstallDateTime(prop.getProperty("LAST_NOTIFICATION_DATETIME"));
      Date learnDate = MyUtil.getInstallDateTime(prop.getProperty("LAST_LEARN_START_DATETIME"));
      
      if (isSetNotification == false) {
        return false;
      }
  
      if (MyUtil.isToday(sendDate)) {
        // At today was sent a notification.
        return false;
      }
  
      if (MyUtil.isToday(learnDate)) {
        // At today was learned.
        return false;
      }
      
      ok = true;
    }
    catch(Throwable e){
      ok = false;
      Log.e("MyNotification", "canSendNotification error:" + MyUtil.getExceptionFullText(e));
      e.printStackTrace();
    }
    
    return ok;
  }

  /**
   * Shows the notification with the given message.
   * 
   * @param curContext
   * @param message
   * @param isBlog
   */
  public static void sendNotification(Context curContext, String message, boolean isBlog) {
    Log.e("MyNotification", "MyNotificationUtil sendNotification");

    long nowTimeMillis = System.currentTimeMillis();
    Intent intent = new Intent(curContext, LanroToActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Tapping the notification opens LanroToActivity; CLEAR_TOP reuses an existing instance,
    // closing activities stacked above it.
    PendingIntent pendingIntent = PendingIntent.getActivity(curContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    String channelName = MyUtil.fordit(curContext, R.string.app_name_enhu);
    if(isBlog) {
      channelName +=  " Blog";
    }
    // Blog and regular notifications use separate channels with separate names, so each can be
    // configured on its own in system settings.
    String channelId;
    if(isBlog) {
      channelId = "my_channel_blog_id";
    }
    else {
      channelId = "my_channel_id";
    }
    
    // From Android 8.0 (26) the notification needs a notification channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) curContext.getSystemService(Context.NOTIFICATION_SERVICE);
      // A channel is created only once; later calls keep the existing channel's importance and
      // vibration, because Android does not apply these settings to an existing channel.
      if(notificationManager.getNotificationChannel(channelId) == null) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{ 800, 800, 800 });
        notificationManager.createNotificationChannel(channel);
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(curContext, channelId);
      builder.setContentTitle(channelName)
      .setContentText(message)
      .setSmallIcon(R.drawable.ic_launcher_enhu)
      .setDefaults(Notification.DEFAULT_ALL)
      .setSound(soundUri)
      .setAutoCancel(true)
      .setWhen(nowTimeMillis)
      .setContentIntent(pendingIntent)
      .setTicker(message)
      .setStyle(new NotificationCompat.BigTextStyle()
          .setBigContentTitle(MyUtil.fordit(curContext, R.string.app_name_enhu))
          .bigText(message))
      .setVibrate(new long[]{ 800, 800, 800 });

      Notification notification = builder.build();
      // With ONLY_ALERT_ONCE, re-posting under the same id while the notification is still shown
      // updates it without sounding or vibrating again.
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

      notificationManager.notify(notificationId, notification);
    }
    else {
      // Before API 26 there are no channels, so the builder gets no channel id, and this branch
      // sets neither defaults nor a ticker.
      NotificationManagerCompat nm = NotificationManagerCompat.from(curContext);
      
      NotificationCompat.Builder builder = new NotificationCompat.Builder(curContext);
      builder.setContentTitle(channelName)
          .setContentText(message)
          .setSmallIcon(R.drawable.ic_launcher_enhu)
          .setSound(soundUri)
          .setAutoCancel(true)
          .setWhen(nowTimeMillis)
          .setContentIntent(pendingIntent)
          .setStyle(new NotificationCompat.BigTextStyle()
              .setBigContentTitle(MyUtil.fordit(curContext, R.string.app_name_enhu))
              .bigText(message))
          .setVibrate(new long[]{ 800, 800, 800 });
      
      Notification notification = builder.build();
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
      nm.notify(notificationId, notification);
    }
    
    // Runs for blog notifications too, so a blog notification also blocks the daily reminder for
    // the rest of that day through canSendNotification.
    saveLastNotificationDateTime();
  }

  // ----------- PROPERTIES --------------------
  /**
   * Return the properties file name about notification.
   * 
   * @return properties file name about notification.
   * @throws Throwable
   */
  public static String getNotificationPropertiesFileName() throws Throwable {
    // The file name is appended directly to the config path.
    return MyDbUtil.getConfigPath() + "Notification.properties";
  }

  public static MyProperties getNotificationProperties() throws Throwable {
    String fileName = getNotificationPropertiesFileName();
    // Each call reads the file afresh, so values saved by the save methods are seen by the next
    // reader.
    MyProperties prop = new MyProperties(true);
    prop.loadFromFile("Notification", fileName);
    return prop;
  }

  /**
   * Load, change one key, save: keys written by other savers are kept. On failure the stack trace
   * is printed and nothing is reported to the caller.
   */
  public static void saveNeedNotificationTime(boolean needNotificationTime) {
    try {
      MyProperties prop = getNotificationProperties();
      prop.setProperty("NEED_NOTIFICATION", needNotificationTime ? "Y" : "N");
      prop.saveToFile(getNotificationPropertiesFileName(), false, false);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * The value must be in the hours:minutes form that setNotificationTime expects.
   */
  public static void saveNotificationTime(String notificationTime) {
    try {
      MyProperties prop = getNotificationProperties();
      prop.setProperty("NOTIFICATION_TIME", notificationTime);
      prop.saveToFile(getNotificationPropertiesFileName(), false, false);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  public static void saveLastNotificationDateTime() {
    try {
      MyProperties prop = getNotificationProperties();
      prop.setProperty("LAST_NOTIFICATION_DATETIME", MyUtil.getInstallDateTimeString(MyUtil.getTodayNow()));
      prop.saveToFile(getNotificationPropertiesFileName(), false, false);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns -1 if either date is missing or the last learning day lies 2 or more days before
   * today. Otherwise it returns the day difference from streak start to last learning day, both
   * truncated to dates. Example: streak started three days before the last learning day, which was
   * yesterday, returns 3.
   */
  public static int getStreakDays(MyProperties prop) throws Throwable {
    Date learnDate = MyUtil.getInstallDateTime(prop.getProperty("LAST_LEARN_START_DATETIME"));    
    if(learnDate == null) {
      return -1;
    }
    
    Date streakDate = MyUtil.getInstallDateTime(prop.getProperty("LAST_STREAK_START_DATETIME"));
    if(streakDate == null) {
      return -1;
    }
    
    learnDate = MyUtil.getOnlyDate(learnDate);
    int ketosztottan = MyUtil.getDateDiffInDay(learnDate, MyUtil.getOnlyDate(MyUtil.getTodayNow()));
    if(ketosztottan >= 2) {
      // volt kihagyott tanulás. Erre mondjuk most dicsérettel nem illik reagálni.
      return -1;
    }
    
    streakDate = MyUtil.getOnlyDate(streakDate);
    int napokSzama = MyUtil.getDateDiffInDay(streakDate, learnDate);
    return napokSzama;
  }
  
  /**
   * With no learning date stored the value counts as today, so the result is 0; learning last done
   * three days ago gives 3.
   */
  public static int getLastNotLearnDays(MyProperties prop) throws Throwable {
    Date learnDate = MyUtil.getInstallDateTime(prop.getProperty("LAST_LEARN_START_DATETIME"));    
    if(learnDate == null) {
      learnDate = MyUtil.getTodayNow();
    }
    
    learnDate = MyUtil.getOnlyDate(learnDate);
     
    int napokota = MyUtil.getDateDiffInDay(learnDate, MyUtil.getOnlyDate(MyUtil.getTodayNow()));
    return napokota;
  }  
  
  /**
   * Meant to run when learning starts. The streak is read from the old LAST_LEARN_START_DATETIME
   * before it is overwritten. The streak start is rewritten only while the streak is below 2 (-1,
   * 0 or 1), taken from the database run or now. From 2 upward it stays fixed.
   */
  public static void saveLastLearnAndStreakStartDateTime() {
    try {
      MyProperties prop = getNotificationProperties();
      int napokSzama = getStreakDays(prop);
      if(napokSzama < 2) {
        Date lastStreakDate = getLastStreakStartDateTime();
        prop.setProperty("LAST_STREAK_START_DATETIME", MyUtil.getInstallDateTimeString(lastStreakDate == null ? MyUtil.getTodayNow() : lastStreakDate));
      }
      
      prop.setProperty("LAST_LEARN_START_DATETIME", MyUtil.getInstallDateTimeString(MyUtil.getTodayNow()));
      
      prop.saveToFile(getNotificationPropertiesFileName(), false, false);
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the first day of the run of consecutive studied days that ends today
   * (or yesterday, if today was not studied); null if neither today nor yesterday was studied.
   * 
   * @return
   * @throws Throwable
   */
  public static Date getLastStreakStartDateTime() throws Throwable {    
    Date lastDate = MyUtil.getOnlyDate(MyUtil.getTodayNow()); 
    // Learn statistics for today and yesterday decide where the run ends; a day counts as studied
    // when its result has at least one row.
    MyDataStore dData = AppUtil.getSysDataDb().getLearnStats(lastDate, null, null, false, false);
    Date dMinusOne = MyUtil.getDateAfterNDay(lastDate, -1);    
    MyDataStore dMinusOneData = AppUtil.getSysDataDb().getLearnStats(dMinusOne, null, null, false, false);
    
    Date beginDate; 
    if(dData != null && dData.getRowCount() > 0) {
      beginDate = lastDate;
    }
    else if(dMinusOneData != null && dMinusOneData.getRowCount() > 0) {
      beginDate = dMinusOne;
    }
    else {
      return null;
    }
    
    lastDate = beginDate;
    // Walks back one day per step, with one database query per step, until a day without rows, and
    // returns the earliest studied day. Example: rows exist for today, yesterday and two days ago
    // but not three days ago, so it returns two days ago after four queries in the loop.
    while(true) {
      Date dayLess = MyUtil.getDateAfterNDay(lastDate, -1);
      MyDataStore dayLessData = AppUtil.getSysDataDb().getLearnStats(dayLess, null, null, false, false);
      if(dayLessData == null || dayLessData.getRowCount() <= 0) {
        return lastDate;
      }
      
      lastDate = dayLess;      
    }
  }
}
