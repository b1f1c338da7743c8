/*
 * Runs when the scheduled alarm fires, in three independent steps. It may send one encouraging
 * notification, then re-arms the alarm for the next notification time, then starts a blog check
 * thread. Each step has its own try block, so a failure in one does not stop the others.
 * sendEncouragingNotification switches the locale to the interface language and gates on
 * canSendNotification and a back-off by days without learning. It then builds the text from fixed
 * pools using a time-seeded random and posts it through MyNotificationUtil.
 */
package hu.lanroto.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import hu.lanroto.R;
import hu.lanroto.blog.MyBlogCheckThread;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyProperties;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Locale;
import java.util.Random;

/**
 * Send the notification at the notification time.
 */
public class MyNotificationSendBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // Only the encouraging notification depends on this flag; rescheduling and the blog check
      // below run either way.
      if (!AppConstants.isWORDZIEGO) {
        sendEncouragingNotification(context);
      }
    }
    catch (Throwable e) {
      Log.e("MyNotification", "onReceive error1:" + MyUtil.getExceptionFullText(e));
      e.printStackTrace();
    }

    // The alarm is set with AlarmManager.set, which fires once, so without this call no later
    // notification fires until the boot receiver schedules one again.
    try {
      MyNotificationUtil.setNotificationTime(context);
    }
    catch (Throwable e) {
      Log.e("MyNotification", "onReceive error2:" + MyUtil.getExceptionFullText(e));
      e.printStackTrace();
    }
    
    // Any failure while creating or starting the blog check thread is ignored without logging.
    try {  
      MyBlogCheckThread uj = new MyBlogCheckThread(false);
      uj.start();
    }
    catch(Throwable e){        
    }
  }

  /**
   * May return without sending: when canSendNotification refuses, or when the back-off below skips
   * the day. Throws on property or resource errors, which onReceive catches.
   */
  public static void sendEncouragingNotification(Context curContext) throws Throwable {
    Log.e("MyNotification", "sendEncouragingNotification onReceive");

    if (MyUtil.curContext == null) {
      MyUtil.curContext = curContext;
    }

    // The configuration and the JVM default locale are both set to the interface language before
    // any text is looked up below.
    Resources res = curContext.getResources();
    Configuration conf = res.getConfiguration();
    String langName = MyLanguageUtil.getDefPrgInterfaceLanguage();
    conf.locale = new Locale(langName);
    Locale.setDefault(conf.locale);
    res.updateConfiguration(conf, res.getDisplayMetrics());

    MyProperties prop = MyNotificationUtil.getNotificationProperties();
    // Holds -1 when there is no current streak; otherwise the day difference from the streak start
    // to the last learning day.
    int napokSzama = MyNotificationUtil.getStreakDays(prop);
    
    if (MyNotificationUtil.canSendNotification() == false) {
      return;
    }

    // Back-off by days since the last learning day: up to 5 it sends daily; from 6 to 14 only on
    // multiples of 3 (10 skips, 12 sends); above 14 only on multiples of 6 (16 skips, 18 sends).
    int napokota = MyNotificationUtil.getLastNotLearnDays(prop);
    
    if(napokota > 14) {
      if(napokota % 6 != 0) {
        return;
      }
    }
    else if(napokota > 5) {
      if(napokota % 3 != 0) {
        return;
      }
    }
    
    // Holds four reminders, whose second and third variants depend on AppConstants.isEN.
    MyVector<String> reminderTexts = new MyVector<String>();
    reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.It_is_time_to_learn_));
    if(AppConstants.isEN()) { 
      reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.It_is_time_to_learn_English_));
    }
    else {
      reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.It_is_time_to_learn_German_));
    }
    if(AppConstants.isEN()) {
      reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.Don_t_forget_to_learn_English_today_));
    }
    else {
      reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.Don_t_forget_to_learn_German_today_));
    }
    reminderTexts.addAgain(MyUtil.fordit(curContext, R.string.Continue_studying_));
    
    MyVector<String> praiseTexts = new MyVector<String>();
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Congratulations_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Fantastic_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Super_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Amazing_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Awesome_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Keep_going_));
    praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Don_t_give_up_));
    
    // A long streak adds two stronger texts, growing the praise pool from 7 to 9 entries.
    if(napokSzama >= 10) {
      praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.You_are_amazing_));
      praiseTexts.addAgain(MyUtil.fordit(curContext, R.string.Remarkable_achievement_));
    }
    
    MyVector<String> streakTexts = new MyVector<String>();
    // Each streak text carries the placeholder "55", which is later replaced with the actual day
    // count.
    streakTexts.addAgain(MyUtil.fordit(curContext, R.string.You_have_a_55_day_streak_today__Do_not_end_it_now_));
    streakTexts.addAgain(MyUtil.fordit(curContext, R.string.You_have_kept_your_streak_for_55_days__Don_t_end_it_today_));
    streakTexts.addAgain(MyUtil.fordit(curContext, R.string.You_are_on_a_55_day_streak__Do_not_stop_learning_));

    MyVector<String> quoteTexts = new MyVector<String>();// idézet / quote
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_I_never_teach_my_pupils));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_If_you_think_education_is_expensive));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_If_you_treat_an_individual_as_he_is));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_Knowing_things_is_boring));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_What_we_learn_with_pleasure));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_I_have_no_special_talent));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_Anyone_who_stops_learning_is_old));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_You_need_to_learn_a_lot));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_Knowledge_is_the_wing));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_The_roots_of_education_are_bitter));
    quoteTexts.addAgain(MyUtil.fordit(curContext, R.string.quote_Money_spent_on_a_book));
    
    
    // Every pool is non-empty and each nextInt bound is that pool's size, so all four indexes are
    // in range.
    Random rand = new Random(MyUtil.getTodayNow().getTime());

    int reminderIdx = rand.nextInt(reminderTexts.size());
    int streakIdx = rand.nextInt(streakTexts.size());
    int praiseIdx = rand.nextInt(praiseTexts.size());
    int quoteIdx = rand.nextInt(quoteTexts.size());

    String notificationStr;
    // Worked cases: streak -1 or 1 gives a reminder text; 3 gives the streak text with "55"
    // replaced by "3"; 7 gives a praise text, a space, then the streak text with "7".
    if (napokSzama >= 2) {
      notificationStr = "";
      if (napokSzama >= 5) {
        notificationStr = praiseTexts.get(praiseIdx) + " ";// Fantastic 
      } 
      notificationStr += MyUtil.replaceAll(streakTexts.get(streakIdx), "55", "" + napokSzama);// You have a 15 day streak today. Do not end it now.
    }
    else {
      notificationStr = "" + reminderTexts.get(reminderIdx);// It's time to learn German.
    }
    
    // A quote is always appended after a space and a line break, whatever the first part is.
    notificationStr += " \n" + quoteTexts.get(quoteIdx);
    
    // sendNotification also records the send time, which makes canSendNotification refuse for the
    // rest of the day.
    MyNotificationUtil.sendNotification(curContext, notificationStr, false);
  }
}
