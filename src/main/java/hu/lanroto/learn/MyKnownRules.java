/*
 * Places each learn word in a numbered box from its displayed, known and checked dates and its
 * checked count, and decides from the time since those dates whether it may move up. Each rule has
 * three entry points: a word code looked up and read from row 0, a data store row, and raw values,
 * all ending in getBoxNumberFull. levelUp, levelUpForce and levelDown then change the word's flags
 * through the system database.
 */
package hu.lanroto.learn;

import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

import java.util.Date;

public class MyKnownRules {

	/**
	 * Box of a word marked known but not yet checked; checkedBoxNumber (3) is the first box
	 * reached through checking.
	 */
	public static final int knownBoxNumber   = 2;
	public static final int checkedBoxNumber = knownBoxNumber + 1;

	/**
	 * Column positions shared by every store passed in, filled once by initNCols.
	 */
	private static int nchecked_count      = -1;
	private static int nchecked_datetime   = -1;
	private static int ndisplayed_datetime = -1;
	private static int nknown_datetime	   = -1;


	// ==============================
	private static void initNCols(MyDataStore dataStore) {

		// Positions come from the first data store seen and are reused for every later one, so all
		// stores passed in must share that column layout.
		if (ndisplayed_datetime == -1) {
			ndisplayed_datetime = dataStore.getColumnNumber("displayed_datetime");
			nknown_datetime     = dataStore.getColumnNumber("known_datetime");
			nchecked_datetime   = dataStore.getColumnNumber("checked_datetime");
			nchecked_count      = dataStore.getColumnNumber("checked_count");
		}
	}


	// -------------------------------
	public static int getBoxNumber(String trainWordCode) throws Throwable {

		MyDataStore   dataStore      = AppUtil.getSysDataDb().getLearnWords(trainWordCode);

		// A word with no row gets box 0, the same as a word never displayed.
		if (dataStore == null || dataStore.getRowCount() == 0)
			return 0;

		else {
			initNCols(dataStore);

			// A null result from MyUtil.getInstallDateTime counts as a missing date in
			// getBoxNumberFull.
			Date displayed_datetime = MyUtil.getInstallDateTime(dataStore.getStringValueAt(0, ndisplayed_datetime));
			Date known_datetime     = MyUtil.getInstallDateTime(dataStore.getStringValueAt(0, nknown_datetime));
			Date checked_datetime   = MyUtil.getInstallDateTime(dataStore.getStringValueAt(0, nchecked_datetime));
			int checked_count       = dataStore.getIntegerValueAt(0, nchecked_count);
			return getBoxNumberFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
		}
	}

	// -------------------------------
	public static int getBoxNumberDS(MyDataStore dataStore, int nrow) throws Throwable {
		// Same reading as getBoxNumber, but from any row, with no check that nrow exists.
		initNCols(dataStore);

		Date displayed_datetime = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, ndisplayed_datetime));
		Date known_datetime     = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nknown_datetime));
		Date checked_datetime   = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nchecked_datetime));
		int checked_count       = dataStore.getIntegerValueAt(nrow, nchecked_count);
		return getBoxNumberFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
	}	


	// -------------------------------
	public static boolean canLevelUp(String trainWordCode) throws Throwable {
		MyDataStore learnWords = AppUtil.getSysDataDb().getLearnWords(trainWordCode); 

		if (learnWords == null || learnWords.getRowCount() == 0)
			return false;

		else {
			return canLevelUpDS(learnWords, 0);
		}
	}

	// -------------------------------
	public static boolean canLevelUpDS(MyDataStore dataStore, int nrow) throws Throwable {
		initNCols(dataStore);
		
	    Date displayed_datetime = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, ndisplayed_datetime));
	    Date known_datetime     = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nknown_datetime));
		Date checked_datetime   = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nchecked_datetime));	 	    
		int checked_count       = dataStore.getIntegerValueAt(nrow, nchecked_count);
		return canLevelUpFull(displayed_datetime, known_datetime, checked_datetime, checked_count);	

	}


	// -------------------------------
	public static boolean canLevelUpFull(Date displayed_datetime, Date known_datetime, Date checked_datetime, int checked_count) throws Throwable {
		// Waits grow with the box: box 2 needs more than 8 hours since known, box 3 more than 9
		// days since checked, boxes 4 to 7 more than 20, 30, 60 and 120 days, and box 8 or above
		// more than 240 days; boxes 0 and 1 always pass.
		int boxNumber = getBoxNumberFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
		Date now      = MyUtil.getTodayNow();
		long displayed_since_minute  = MyUtil.getDateDiffInMinute (displayed_datetime, now);
		long known_since_minute      = MyUtil.getDateDiffInMinute (known_datetime    , now);
		long checked_since_minute    = MyUtil.getDateDiffInMinute (checked_datetime  , now);

		if (boxNumber < knownBoxNumber) { 
			return true;

		} else
			if (boxNumber == knownBoxNumber) {
				if (known_since_minute > 8 * 60)
					return true;

			} else
				if (boxNumber == checkedBoxNumber) {
					if (checked_since_minute > 9 * 24 * 60)
						return true;

				} else
					if (boxNumber == 4) {
						// Example: a box 4 word checked 21 days ago is 30240 minutes old, above
						// the 28800 limit, so this returns true.
						if (checked_since_minute > 20 * 24 * 60) 
							return true;

					} else
						if (boxNumber == 5) {
							if (checked_since_minute > 30 * 24 * 60) 
								return true;

						} else
							if (boxNumber == 6) {
								if (checked_since_minute > 2 * 30 * 24 * 60) 
									return true;

							} else
								if (boxNumber == 7) {
									if (checked_since_minute > 4 * 30 * 24 * 60) 
										return true;	

								} else
									if (boxNumber >= 8) {
										if (checked_since_minute > 240 * 24 * 60) 
											return true;	
									}
		return false;

	}
	
	// since displayed
	// -------------------------------
	public static boolean canLevelUpFromDisplayedDate(String trainWordCode) throws Throwable {
		MyDataStore learnWords = AppUtil.getSysDataDb().getLearnWords(trainWordCode); 

		if (learnWords == null || learnWords.getRowCount() == 0)
			return false;

		else {
			return canLevelUpFromDisplayedDateDS(learnWords, 0);
		}
	}
	
	// -------------------------------
	public static boolean canLevelUpFromDisplayedDateDS(MyDataStore dataStore, int nrow) throws Throwable {
		initNCols(dataStore);

	    Date displayed_datetime = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, ndisplayed_datetime));
	    Date known_datetime     = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nknown_datetime));
		Date checked_datetime   = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nchecked_datetime));
		int checked_count       = dataStore.getIntegerValueAt(nrow, nchecked_count);
		return canLevelUpFromDisplayedDateFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
	}


	// -------------------------------
	public static boolean canLevelUpFromDisplayedDateFull(Date displayed_datetime, Date known_datetime, Date checked_datetime, int checked_count) throws Throwable {
		// Starts from true and only too short a time since display can refuse: box 2 needs at
		// least 120 minutes, box 3 at least 360, and box 4 or above at least 2880 minutes (48
		// hours).
		int boxNumber = getBoxNumberFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
		long displayed_since_minute  = MyUtil.getDateDiffInMinute (displayed_datetime, MyUtil.getTodayNow());

		// Empty branch: boxes below knownBoxNumber fall through to true.
		if (boxNumber < knownBoxNumber) { 
		} else
			if (boxNumber == knownBoxNumber) {	
				if (displayed_since_minute < 2 * 60)
					return false;

			} else
				if (boxNumber == checkedBoxNumber) {
					if (displayed_since_minute < 3 * 120) 
						return false;

				} else
					if (boxNumber == checkedBoxNumber + 1) {
						if (displayed_since_minute < 24 * 120) 
							return false;

					} else
						if (boxNumber == checkedBoxNumber + 2) {
							if (displayed_since_minute < 24 * 120) 
								return false;

						} else
							if (boxNumber == checkedBoxNumber + 3) {
								if (displayed_since_minute < 24 * 120) 
									return false;

							} else
								if (boxNumber == checkedBoxNumber + 4) {
									if (displayed_since_minute < 24 * 120) 
										return false;

								} else
									if (boxNumber >= checkedBoxNumber + 5) {
										if (displayed_since_minute < 24 * 120) 
											return false;	
									}
		return true;	
	}
	
	// -------------------------------
	public static boolean canLevelUpMaxDS(MyDataStore dataStore, int nrow) throws Throwable {
		initNCols(dataStore);
		
	    Date displayed_datetime = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, ndisplayed_datetime));
	    Date known_datetime     = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nknown_datetime));
		Date checked_datetime   = MyUtil.getInstallDateTime(dataStore.getStringValueAt(nrow, nchecked_datetime));	 	    
		int checked_count       = dataStore.getIntegerValueAt(nrow, nchecked_count);
		return canLevelUpMaxFull(displayed_datetime, known_datetime, checked_datetime, checked_count);	

	}


	// -------------------------------
	public static boolean canLevelUpMaxFull(Date displayed_datetime, Date known_datetime, Date checked_datetime, int checked_count) throws Throwable {
		// Same shape as canLevelUpFull with longer waits: more than 2 days since known for box 2,
		// then more than 14, 30, 60, 120, 240 and 480 days since checked for boxes 3 to 7 and 8 or
		// above.
		int boxNumber = getBoxNumberFull(displayed_datetime, known_datetime, checked_datetime, checked_count);
		Date now      = MyUtil.getTodayNow();
		long displayed_since_minute  = MyUtil.getDateDiffInMinute (displayed_datetime, now);
		long known_since_minute      = MyUtil.getDateDiffInMinute (known_datetime    , now);
		long checked_since_minute    = MyUtil.getDateDiffInMinute (checked_datetime  , now);

		if (boxNumber < knownBoxNumber) { 
			return true;

		} else
			if (boxNumber == knownBoxNumber) {
				if (known_since_minute > 2 * 24 * 60)
					return true;

			} else
				if (boxNumber == checkedBoxNumber) {
					if (checked_since_minute > 14 * 24 * 60)
						return true;

				} else
					if (boxNumber == 4) {
						if (checked_since_minute > 30 * 24 * 60) 
							return true;

					} else
						if (boxNumber == 5) {
							if (checked_since_minute > 2 * 30 * 24 * 60) 
								return true;

						} else
							if (boxNumber == 6) {
								if (checked_since_minute > 4 * 30 * 24 * 60) 
									return true;

							} else
								if (boxNumber == 7) {
									if (checked_since_minute > 8 * 30 * 24 * 60) 
										return true;	

								} else
									if (boxNumber >= 8) {
										if (checked_since_minute > 16 * 30 * 24 * 60) 
											return true;	
									}
		return false;

	}
	
	
	// -------------------------------
	public static boolean levelUp(String trainWordCode, boolean onlyIfSinceDisplayed) throws Throwable {

		// Each check reloads the word from the database, and levelUpForce reads its box once more.
		if (!canLevelUp(trainWordCode))
			return false;
		else {
			// With onlyIfSinceDisplayed false the display-time rule is skipped.
			if (!onlyIfSinceDisplayed || (onlyIfSinceDisplayed && canLevelUpFromDisplayedDate(trainWordCode)))
				return levelUpForce(trainWordCode);
			else 
				return false;
		}  
	}

	
	
    // -------------------------------
	public static boolean levelUpForce(String trainWordCode) throws Throwable {
		
		// Ignores all waiting times; only the current box decides which flag calls are made.
		int boxNumber = getBoxNumber(trainWordCode);

		if (boxNumber < knownBoxNumber) {
			// Below box 2 only one call is made, setLearnWordKnownAndChecked(code, true, null).
			AppUtil.getSysDataDb().setLearnWordKnownAndChecked(trainWordCode, true, null);
			return true;
			
		} else
			if (boxNumber >= knownBoxNumber) {
				// From box 2 upward both calls run in this order: (true, null), then (null, true).
				AppUtil.getSysDataDb().setLearnWordKnownAndChecked(trainWordCode, true, null);
				AppUtil.getSysDataDb().setLearnWordKnownAndChecked(trainWordCode, null, true);
				return true;
			}
		return false;
	}


	// -------------------------------
	public static boolean levelDown(String trainWordCode) throws Throwable {
		// Boxes 0 and 1 have nothing to take away, so the method returns false without touching
		// the database.
		int boxNumber = getBoxNumber(trainWordCode);
		
		// Box 3 or above passes false for the second flag; box 2 passes false for the first.
		if (boxNumber >= checkedBoxNumber) {
			AppUtil.getSysDataDb().setLearnWordKnownAndChecked(trainWordCode, null, false);
			return true;
			
		} else
			if (boxNumber == knownBoxNumber) {
				AppUtil.getSysDataDb().setLearnWordKnownAndChecked(trainWordCode, false, null);
				return true;
			}
		return false;
	}


	// -------------------------------
	public static int getBoxNumberFull(Date displayed_datetime, Date known_datetime, Date checked_datetime, int checked_count) throws Throwable {

		// A checked date wins over the others: box = checked_count + 2, so a count of 1 gives box
		// 3 and a count of 4 gives box 6. Without it, a known date gives 2, a displayed date 1,
		// and no dates 0.
		if (checked_datetime != null)
			return checked_count + knownBoxNumber;		
		else
			if (known_datetime != null)  
				return knownBoxNumber;

			else 
				if (displayed_datetime != null)  
					return 1;

				else
					return 0;
	}

}
