/*
 * Decides whether to show one of three chained prompts (satisfaction, rating, feedback) and
 * records the user's choice. checkRateIt runs only for a registered install at least three days
 * old. It reads the last answer code and its date from the system property store, then picks a
 * prompt from that answer and the days elapsed. Each ask method's buttons write a new answer code
 * plus a timestamp, so the next checkRateIt call continues from there. Yes to satisfaction leads
 * straight to the rating prompt, and No leads to the feedback prompt.
 */
package hu.lanroto.dialogs;

import android.content.DialogInterface;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MyRateIt {

	/**
	 * Property keys for the last answer code and its timestamp string; every read and write in
	 * this class goes through these two getters.
	 */
	public static String getPROP_QUESTION_RATE_ANSWER() { return "QUESTION_RATE_ANSWER"; }
	public static String getPROP_QUESTION_RATE_DATE() { return "QUESTION_RATE_DATE"; }

	public static void checkRateIt() {
		try {
			MyRegUtil.installedRecordsV = null;
			MyVector installedRecords = MyRegUtil.getInstalledRecords();
			boolean bRegisted = false;
			// One registered installed record is enough; if none is registered the method returns
			// without showing any prompt.
			for (int x = 0; x < installedRecords.size(); x++) {
				if (MyRegUtil.getMyReg().isRegistered((MyRegRecord)installedRecords.get(x))) {
					bRegisted = true;
					break;
				}
			}
			if (!bRegisted) {
				return;
			}
			
			// Requires at least three days since first install, so on the second day nothing is
			// asked.
			boolean bContinue = AppUtil.getDaysFromFirstInstall() >= 3;
			if (!bContinue) {
				return;
			}
			String PROP_QUESTION_RATE_ANSWER = AppUtil.getSysDataDb().getProperty(getPROP_QUESTION_RATE_ANSWER());
			String PROP_QUESTION_RATE_DATE = AppUtil.getSysDataDb().getProperty(getPROP_QUESTION_RATE_DATE());
			// A null date is treated below as no stored prompt outcome, which leads to the
			// satisfaction question.
			Date date = MyUtil.getInstallDateTime(PROP_QUESTION_RATE_DATE);
			
			// Convert the old QUESTION_RATE2 flag into the NEW state with a randomized date
			if (date == null && AppUtil.getSysDataDb().getProperty("QUESTION_RATE2") != null) {
				AppUtil.getSysDataDb().removeProperty("QUESTION_RATE2");
				// The migrated date lies 3 plus a random number of days in the future. Because of
				// the absolute difference below and the 30-day NEW rule, a date 10 days ahead
				// reads 10 today and first reaches 30 thirty days after it has passed, 40 days
				// from now.
				date = MyUtil.getDateAfterNDay(MyUtil.getTodayNow(), 3 + MyUtil.getRandomInt(20));
				PROP_QUESTION_RATE_DATE = MyUtil.getInstallDateTimeString(date);
				PROP_QUESTION_RATE_ANSWER = "NEW";
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), PROP_QUESTION_RATE_ANSWER);
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), PROP_QUESTION_RATE_DATE);
			}
			
			int daysFromLast = date != null ? MyUtil.getDateDiffInDay((MyUtil.getTodayNow()), date) : 0;
			// The sign of the difference is dropped, so past and future dates both count as
			// distance in days.
			daysFromLast = Math.abs(daysFromLast);
	
			if (date == null) {
				askSatisfaction();
			} else if ("SATISFACTION_YES".equals(PROP_QUESTION_RATE_ANSWER)) {
				askRate();
			} else if ("SATISFACTION_NO".equals(PROP_QUESTION_RATE_ANSWER)) {
				askFeedback();
			} else if ("SATISFACTION_LATER".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 2) {
					askSatisfaction();
				}
			} else if ("RATE_YES".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 30 * 6) {
					askSatisfaction();
				}
			} else if ("RATE_NO".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 2) {
					askFeedback();
				}
			} else if ("RATE_LATER".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 2) {
					askRate();
				}
			} else if ("FEEDBACK_YES".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 30 * 3) {
					askSatisfaction();
				}
			} else if ("FEEDBACK_NO".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 30 * 3) {
					askFeedback();
				}
			} else if ("FEEDBACK_LATER".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 3) {
					askFeedback();
				}
			} else if ("NEW".equals(PROP_QUESTION_RATE_ANSWER)) {
				if (daysFromLast >= 30) {
					askSatisfaction();
				}
			} else {
				if (daysFromLast >= 30 * 6) {
					askSatisfaction();
				}
			}
		}
		catch (final Throwable e) {
			MyUtil.msgError(e);
		}
	}

	/**
	 * The timestamp is taken when the dialog is built, so each button stores the time the prompt
	 * appeared, not the click time.
	 */
	public static void askSatisfaction() {
		final String date = MyUtil.getInstallDateTimeString(MyUtil.getTodayNow());
    	DialogInterface.OnClickListener otClickYes = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "SATISFACTION_YES");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
				// The answer is stored before chaining, so the next check resumes with the rating
				// prompt if no rating answer gets stored.
				askRate();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickNo = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "SATISFACTION_NO");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
				askFeedback();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickCancel = (dialog, id) -> {
			try {
				// Remind later only records the answer; checkRateIt asks again once two days have
				// passed.
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "SATISFACTION_LATER");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
			}
			catch (final Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	// The three handlers are paired in order with the last three labels: Yes, Not really,
    	// Remind later.
    	MyUtil.msgYesNoCancel(MyUtil.fordit(R.string.Rate_this_app),
    			MyUtil.fordit(R.string.Enjoy_using_this_app_) + "\n" + MyUtil.fordit(R.string.Thank_you_for_your_support_),
    			otClickYes, otClickNo, otClickCancel,
				MyUtil.fordit(R.string.Yes_),
				MyUtil.fordit(R.string.Not_really),
				MyUtil.fordit(R.string.Remind_later));
	}

	public static void askRate() {
		final String date = MyUtil.getInstallDateTimeString(MyUtil.getTodayNow());
    	DialogInterface.OnClickListener otClickYes = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "RATE_YES");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);

				// RATE_YES and its date are written before rateButtonClicked runs, so an error
				// there still leaves them stored.
				MyFeedbackDialog.rateButtonClicked();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickNo = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "RATE_NO");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
			}
			catch (final Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickCancel = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "RATE_LATER");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
			}
			catch (final Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	MyUtil.msgYesNoCancel(MyUtil.fordit(R.string.Rate_this_app),
    			MyUtil.fordit(R.string.If_you_enjoy_using_this_app__would_you_mind_taking_a_moment_to_rate_it__Thank_you_for_your_support_),
    			otClickYes, otClickNo, otClickCancel,
				MyUtil.fordit(R.string.Rate_now),
				MyUtil.fordit(R.string.No__thanks),
				MyUtil.fordit(R.string.Remind_later));
	}

	public static void askFeedback() {
		final String date = MyUtil.getInstallDateTimeString(MyUtil.getTodayNow());
    	DialogInterface.OnClickListener otClickYes = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "FEEDBACK_YES");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);

				// FEEDBACK_YES is stored first, which suppresses prompts for 90 days before
				// satisfaction is asked again.
				MyFeedbackDialog.feedbackButtonClicked();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickNo = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "FEEDBACK_NO");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
			}
			catch (final Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	DialogInterface.OnClickListener otClickCancel = (dialog, id) -> {
			try {
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_ANSWER(), "FEEDBACK_LATER");
				AppUtil.getSysDataDb().setProperty(getPROP_QUESTION_RATE_DATE(), date);
			}
			catch (final Throwable e) {
				MyUtil.msgError(e);
			}
		};
    	MyUtil.msgYesNoCancel(MyUtil.fordit(R.string.Feedback),
    			MyUtil.fordit(R.string.Is_there_any_imperfect_feature_in_the_app_the_you_would_like_to_see_improve_) + "\n" + MyUtil.fordit(R.string.Please_give_us_feedback_),
    			otClickYes, otClickNo, otClickCancel,
				MyUtil.fordit(R.string.Feedback),
				MyUtil.fordit(R.string.No__thanks),
				MyUtil.fordit(R.string.Remind_later));
	}
}
