package hu.lanroto.db;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Reads and updates the per-word learning state in learnword. A state counts as set when its
 * datetime column is non-null.
 */
public class MySysDataDbSQL extends MyDbSQL {

	public void addToLearnWordDisplayed(String wordCode, int displayed) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return;
		}
		Date now = MyUtil.getTodayNow();
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return;
		}
		
		int displayedOld = MyUtil.isNull(st.getIntegerValueAt(0, "displayed"), 0);
		Date displayed_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "displayed_datetime"));
		Date known_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		Date checked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "checked_datetime"));
		int checked = MyUtil.isNull(st.getIntegerValueAt(0, "checked_count"), 0);
		Date exampleChecked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "example_checked_datetime"));
		int exampleChecked = MyUtil.isNull(st.getIntegerValueAt(0, "example_checked_count"), 0);
		String exampleCheckedStatus = st.getStringValueAt(0, "example_checked_status");
		
		// Only the displayed count and the displayed date change, and every other column is
		// written back as read. A word with no row is not created.
		setLearnWord(null, wordCode, displayedOld + displayed, MyUtil.getTodayNow(), known_datetime, checked_datetime, checked, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
	}
	

	/**
	 * Returns null for an empty code, a missing row, or a word never displayed.
	 */
	public Date getLearnWordDisplayedDatetime(String wordCode) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return null;
		}
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return null;
		}
		
		Date displayed_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "displayed_datetime"));
		
		return displayed_datetimeOld;
	}
	
	
	//ha a known null akkor az nem változik
	//ha a checked null akkor az nem változik
	
	//ha checked-i kipip√°ljuk akkor knownban is benne kell lennie
	
	public void setLearnWordKnownAndChecked(String wordCode, Boolean known, Boolean checked) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return;
		}
		Date now = MyUtil.getTodayNow();
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return;
		}
		
		int displayedOld = MyUtil.isNull(st.getIntegerValueAt(0, "displayed"), 0);
		Date displayed_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "displayed_datetime"));
		Date known_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		Date checked_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "checked_datetime"));
		int checkedCountOld = MyUtil.isNull(st.getIntegerValueAt(0, "checked_count"), 0);
		Date exampleChecked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "example_checked_datetime"));
		int exampleChecked = MyUtil.isNull(st.getIntegerValueAt(0, "example_checked_count"), 0);
		String exampleCheckedStatus = st.getStringValueAt(0, "example_checked_status");
		
		Date known_datetime = known_datetimeOld;
		// This starts as null so that a count dropping to zero clears the date. The unchanged case
		// copies the old date back.
		Date checked_datetime = null;
		
		boolean isKnown = (known != null);
		boolean isKnownStateChanged = false;
		// Passing known=true refreshes known_datetime to now even when the word was already known.
		// The category counter moves only when the state really flips, by +1 or -1.
		if (isKnown) {
			//valtozik a known allapot
			isKnownStateChanged = (known ? (known_datetimeOld == null) : (known_datetimeOld != null));
			known_datetime = (known ? MyUtil.getTodayNow() : null); 
			
			// The old checked values are kept here. If checked is also non-null, the row is
			// written a second time below with this same known_datetime.
			setLearnWord(null, wordCode, displayedOld, MyUtil.getTodayNow(), known_datetime, checked_datetimeOld, checkedCountOld, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
			
			if (isKnownStateChanged) {
				updateLearnCategoryKnownCheckedPlus(wordCode, known ? 1 : -1, 0, 0);
			}
		}

		boolean isChecked = checked != null;
		int checkedCount = checkedCountOld;
		boolean isCheckedStateChanged = false;
		
		// Starting from a count of 0, checked=true gives 1, a new checked_datetime and +1 for the
		// category. checked=false leaves it at 0, so nothing changes and the old date is kept.
		if (isChecked) {
			if (checked.booleanValue()) {
				checkedCount = checkedCountOld + 1;
				
			} else {
				// The clamp keeps repeated unchecking from going below zero.
				checkedCount = checkedCountOld - 1;
				if (checkedCount < 0) {
					checkedCount = 0;
				}
			}
			
			if (checkedCount != checkedCountOld) {
				isCheckedStateChanged = true;
			}
			
			int changeCheckedCount = 0;
			
			if (isCheckedStateChanged) {
				// At zero checked_datetime stays null, so the write below clears the date. The
				// category count drops only if a date existed before.
				if (checkedCount == 0) {
					//ha 0-ra allt vissza akkor a datetime-okbol ki kell torolni
					if (checked_datetimeOld != null) {
						changeCheckedCount = -1;
					}
				} else {
					//ha az also korlatnal nagyobb szamra allt be a checked akkor knownba beallitjuk
					//a known beallitjuk hogy van-e
					if (checked_datetimeOld == null) {
						changeCheckedCount = 1;
					}
					// Any change that leaves the count above zero refreshes the checked date.
					// Going from 2 to 1 still stamps the current time, with a category change of
					// 0.
					checked_datetime = MyUtil.getTodayNow();
					//ha volt mar knownban akkor a datum valtozatlan marad
					if (known_datetime == null) {
						known_datetime = MyUtil.getTodayNow();
					}
				}
				updateLearnCategoryKnownCheckedPlus(wordCode, 0, changeCheckedCount, 0);
			} else {
				checked_datetime = checked_datetimeOld;
			}

			setLearnWord(null, wordCode, displayedOld, MyUtil.getTodayNow(), known_datetime, checked_datetime, checkedCount, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
		}
	}
	
	/**
	 * A word is known exactly when its known_datetime is set. An empty code or a missing row gives
	 * false.
	 */
	public boolean isLearnWordKnown(String wordCode) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return false;
		}
		boolean res = false;
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return res;
		}
		
		Date known_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		res = (known_datetimeOld != null);
		
		return res;
	}
	
	public Date getLearnWordKnownDatetime(String wordCode) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return null;
		}
		Date res = null;
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return res;
		}
		
		Date known_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		
		return known_datetimeOld;
	}
	
	/**
	 * A missing row or a null column reads as 0.
	 */
	public int getLearnWordCheckedCount(String wordCode) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return 0;
		}
		int res = 0;
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return res;
		}
		
		Integer tempI = st.getIntegerValueAt(0, "checked_count");
		res = (tempI == null ? 0 : tempI.intValue());
		
		return res;
	}

	public MyDataStore getLearnWords(MyModuleCategorySubCategory moduleCategorySubCategory, String wordCode, 
		boolean isDisplayed, boolean isNotDisplayed,
		boolean isKnown, boolean isNotKnown,
		boolean isChecked, boolean isNotChecked, int checkedCountMin, int checkedCountMax,
		boolean isExampleChecked, boolean isExampleNotChecked,
		boolean isExceptQuiz, boolean isOnlyQuiz,
		boolean isOrderByDisplayedDate,
		int limit) throws Throwable {
		
		// a module without a category always leaves the quiz words out
		boolean isNotFilterByCategoryAndSubCategory = false;
		// Only the first entry decides whether quiz words are dropped.
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstModuleCode())) {
			if (MyUtil.isEmpty(moduleCategorySubCategory.firstCategoryCode())) {
				isNotFilterByCategoryAndSubCategory = true;
			}
		}
		// This overrides whatever quiz flags the caller passed in.
		if (isNotFilterByCategoryAndSubCategory) {
			isOnlyQuiz = false;
			isExceptQuiz = true;
		}
		
		String wherePartModule = "";
		// The three code vectors are read by the same index, so the category and subcategory
		// vectors must be at least as long as moduleCodeV. An entry with an empty module code adds
		// nothing. The entries are OR-ed, and if none contributes, the whole table is searched.
		for (int i = 0; i < moduleCategorySubCategory.moduleCodeV.size(); i++) {
			String module_code = (String) moduleCategorySubCategory.moduleCodeV.get(i);
			String category_code = (String) moduleCategorySubCategory.categoryCodeV.get(i);
			String subcategory_code = (String) moduleCategorySubCategory.subCategoryCodeV.get(i);
			
			String whereSubPart = "";
			// The "**ByWordParentModule**" marker in the category slot matches the word's own
			// module_code instead of going through learncategory_detail.
			if (!MyUtil.isEmpty(module_code) && "**ByWordParentModule**".equals(category_code)) {
				whereSubPart = "module_code=" + quote(module_code);
			} else {
				if (!MyUtil.isEmpty(module_code) && !MyUtil.isEmpty(category_code) && !MyUtil.isEmpty(subcategory_code)) {
					whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + " and learncategory_detail.category_code=" + quote(category_code) + " and learncategory_detail.subcategory_code=" + quote(subcategory_code) + ")";
				} else {
					if (!MyUtil.isEmpty(module_code) && !MyUtil.isEmpty(category_code)) {
						whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + " and learncategory_detail.category_code=" + quote(category_code) + ")";
					} else {
						if (!MyUtil.isEmpty(module_code)) {
							whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + ")";
						}
					}
				}
			}
			if (!MyUtil.isEmpty(whereSubPart)) {
				if (!"".equals(wherePartModule)) {
					wherePartModule += " or ";
				}
				wherePartModule += "(" + whereSubPart + ")";
			}
		}
		if (!MyUtil.isEmpty(wherePartModule)) {
			wherePartModule = "(" + wherePartModule + ")";
		}
		
		String sqlWhere = "";
		if (!MyUtil.isEmpty(wherePartModule)) {
			sqlWhere = wherePartModule;
		}
		if (!MyUtil.isEmpty(wordCode)) {
			if (!"".equals(sqlWhere)) {
				sqlWhere += " and ";
			}
			sqlWhere += "word_code=" + quote(wordCode);
		}
		
		// Each pair of flags filters only when exactly one of them is true. Both true or both
		// false add no condition. For example isDisplayed=true, isNotDisplayed=false yields
		// "displayed_datetime IS NOT NULL".
		if (!isDisplayed || !isNotDisplayed) {
			if (isDisplayed) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "displayed_datetime IS NOT NULL";
				
			} else {
				if (isNotDisplayed) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "displayed_datetime IS NULL";
				}
			}
			
		}
		
		if (!isKnown || !isNotKnown) {
			if (isKnown) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "known_datetime IS NOT NULL";
				
			} else {
				if (isNotKnown) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "known_datetime IS NULL";
				}
			}
			
		}
		
		if (!isChecked || !isNotChecked) {
			if (isChecked) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "checked_datetime IS NOT NULL";
				
			} else {
				if (isNotChecked) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "checked_datetime IS NULL";
				}
			}
			
		}
		
		// Negative checkedCountMin or checkedCountMax means no bound on that side, and equal
		// non-negative values give an exact match. So -1, -1 turns the count filter off, and 2, 2
		// yields "learnword.checked_count = 2".
		if (checkedCountMin >= 0 || checkedCountMax >= 0) {
			if (checkedCountMin == checkedCountMax) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "learnword.checked_count = " + checkedCountMin;
				
			} else {
				if (checkedCountMin >= 0) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "learnword.checked_count >= " + checkedCountMin;
						
				} else {
					if (checkedCountMax >= 0) {
						if (!"".equals(sqlWhere)) {
							sqlWhere += " and ";
						}
						sqlWhere += "learnword.checked_count <= " + checkedCountMax;
					}
				}
			}
		}
		
		if (!isExampleChecked || !isExampleNotChecked) {
			if (isExampleChecked) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "example_checked_datetime IS NOT NULL";
				
			} else {
				if (isExampleNotChecked) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "example_checked_datetime IS NULL";
				}
			}			
		}
		
		if (!isExceptQuiz || !isOnlyQuiz) {
			if (isExceptQuiz) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "word_code not in (SELECT learncategory_detail.word_code FROM learncategory, learncategory_detail WHERE learncategory.module_code=learncategory_detail.module_code and learncategory.category_code=learncategory_detail.category_code and learncategory.is_quiz='Y')";
				
			} else {
				if (isOnlyQuiz) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "word_code in (SELECT learncategory_detail.word_code FROM learncategory, learncategory_detail WHERE learncategory.module_code=learncategory_detail.module_code and learncategory.category_code=learncategory_detail.category_code and learncategory.is_quiz='Y')";
				}
			}			
		}
		
		// category_code is a constant empty string, so rows from this query carry no category.
		String cols = "module_code, '' category_code, word_code, "
		+ "displayed, displayed_datetime, known_datetime, "
		+ "checked_datetime, checked_count, example_checked_datetime, "
		+ "example_checked_count, example_checked_status, modify_date, "
		+ "mod_up_id, mod_dev_id  ";
		
		String sql = "";
		if (!MyUtil.isEmpty(sqlWhere)) {
			sql  = "SELECT " + cols + " FROM learnword WHERE " + sqlWhere;
		} else {
			sql  = "SELECT " + cols + " FROM learnword";
		}
		sql += " ORDER BY module_code";
		if (isOrderByDisplayedDate) {
			//null adatok a regiek lesznek eloszor ezutan novekszik az ertek
			sql += ", displayed_datetime, displayed";
		} else {
			//csak aba betury vagy sorrendbe akkor kell
			sql += ", word_code";
		}
		
		// A limit of zero or less returns all matching rows.
		if (limit > 0) {
			sql += " LIMIT 0, " + limit;
		}
		
		// There is one type entry per column in cols, in the same order, 14 each. Adding or moving
		// a column needs a matching entry here.
		MyDataStore st = query(sql, new MyVector().addAgain(3).addAgain(3)
			.addAgain(3).addAgain(1).addAgain(3)
			.addAgain(3).addAgain(3).addAgain(1)
			.addAgain(3).addAgain(1).addAgain(3)
			.addAgain(3).addAgain(5).addAgain(1));
		
		return st;
	}
	
	/**
	 * Matches learnword.module_code directly, without going through learncategory_detail.
	 */
	public int getLearnWordCountByWordParentModule(String appParentModuleCode) throws Throwable 
	{
		
		int count = 0;
        MyDataStore s = query("SELECT count(*)  FROM learnword WHERE module_code=" + quote(appParentModuleCode),
                new MyVector().addAgain(1));

        if (s != null && s.getRowCount() > 0) {
            count = s.getIntegerValueAt(0, 0).intValue();
        }
        return count;
	}
	
	/**
	 * True when at least one learnword row has this code.
	 */
	public boolean isLearnWordExists(String wordCode) throws Throwable 
	{
		
		int count = 0;
        MyDataStore s = query("SELECT count(*)  FROM learnword WHERE word_code=" + quote(wordCode),
                new MyVector().addAgain(1));

        if (s != null && s.getRowCount() > 0) {
            count = s.getIntegerValueAt(0, 0).intValue();
        }
        boolean isExists = false;
        if (count > 0) {
        	isExists = true;
        }
        
        return isExists;
	}
	
	public int getLearnKnownWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// The flags are identical to getLearnKnownAndNotCheckedWordCount: known_datetime must be
		// set and checked_datetime must be null, so checked words are not counted.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false, 
			false, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownOrCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// Only known_datetime is tested, because both checked flags are true and add no condition.
		// Checking a word also sets its known date when it has none, so checked words normally
		// fall in here.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false, 
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory) throws Throwable 
	{
		return getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory, null, 
			true, true, 
			true, false, 
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownAndNotCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false,
			false, true, 
			-1, -1, 
			true, true);
	}
	
	/**
	 * A checked date is required. Negative bounds are ignored and equal bounds mean exactly that
	 * count.
	 */
	public int getLearnCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode, int checkedCountMin, int checkedCountMax) throws Throwable 
	{
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, false, 
			checkedCountMin, checkedCountMax, 
			true, true);
	}
	
	/**
	 * Counts words with an example checked date, with no other state condition.
	 */
	public int getLearnExampleCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, true, 
			-1, -1, 
			true, false);
	}
	
	public int getLearnWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory) throws Throwable 
	{
		return getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory, null, 
			true, true, 
			true, true,
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnWordCount(String moduleCode, String categoryCode, String subcategoryCode, String wordCode,
		boolean isDisplayed, boolean isNotDisplayed,
		boolean isKnown, boolean isNotKnown,
		boolean isChecked, boolean isNotChecked, int checkedCountMin, int checkedCountMax,
		boolean isExampleChecked, boolean isExampleNotChecked) throws Throwable {
		
		MyModuleCategorySubCategory moduleCategorySubCategory = new MyModuleCategorySubCategory(moduleCode, categoryCode, null, subcategoryCode);
		 
		return getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory, wordCode,
			isDisplayed, isNotDisplayed,
			isKnown, isNotKnown,
			isChecked, isNotChecked, checkedCountMin, checkedCountMax,
			isExampleChecked, isExampleNotChecked);
	}
	
	/**
	 * Unlike getLearnWords, this has no quiz filter, no limit and no parent-module marker
	 * handling. A "**ByWordParentModule**" category is matched as an ordinary category code.
	 */
	public int getLearnWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory, String wordCode,
		boolean isDisplayed, boolean isNotDisplayed,
		boolean isKnown, boolean isNotKnown,
		boolean isChecked, boolean isNotChecked, int checkedCountMin, int checkedCountMax,
		boolean isExampleChecked, boolean isExampleNotChecked) throws Throwable {
		
		int count = 0;
		
		String wherePartModule = "";
		for (int i = 0; i < moduleCategorySubCategory.moduleCodeV.size(); i++) {
			String module_code = (String) moduleCategorySubCategory.moduleCodeV.get(i);
			String category_code = (String) moduleCategorySubCategory.categoryCodeV.get(i);
			String subcategory_code = (String) moduleCategorySubCategory.subCategoryCodeV.get(i);
			
			String whereSubPart = "";
			if (!MyUtil.isEmpty(module_code) && !MyUtil.isEmpty(category_code) && !MyUtil.isEmpty(subcategory_code)) {
				whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + " and learncategory_detail.category_code=" + quote(category_code) + " and learncategory_detail.subcategory_code=" + quote(subcategory_code) + ")";
			} else {
				if (!MyUtil.isEmpty(module_code) && !MyUtil.isEmpty(category_code)) {
					whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + " and learncategory_detail.category_code=" + quote(category_code) + ")";
				} else {
					if (!MyUtil.isEmpty(module_code)) {
						whereSubPart = "word_code in (SELECT word_code FROM learncategory_detail WHERE learncategory_detail.module_code=" + quote(module_code) + ")";
					}
				}
			}
			if (!MyUtil.isEmpty(whereSubPart)) {
				if (!"".equals(wherePartModule)) {
					wherePartModule += " or ";
				}
				wherePartModule += "(" + whereSubPart + ")";
			}
		}
		if (!MyUtil.isEmpty(wherePartModule)) {
			wherePartModule = "(" + wherePartModule + ")";
		}
		
		String sqlWhere = "";
		if (!MyUtil.isEmpty(wherePartModule)) {
			sqlWhere = wherePartModule;
		}
		if (!MyUtil.isEmpty(wordCode)) {
			if (!"".equals(sqlWhere)) {
				sqlWhere += " and ";
			}
			sqlWhere += "word_code=" + quote(wordCode);
		}
		
		if (!isDisplayed || !isNotDisplayed) {
			if (isDisplayed) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "displayed_datetime IS NOT NULL";
				
			} else {
				if (isNotDisplayed) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "displayed_datetime IS NULL";
				}
			}
		}
		
		if (!isKnown || !isNotKnown) {
			if (isKnown) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "known_datetime IS NOT NULL";
				
			} else {
				if (isNotKnown) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "known_datetime IS NULL";
				}
			}
		}
		
		if (!isChecked || !isNotChecked) {
			if (isChecked) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "checked_datetime IS NOT NULL";
				
			} else {
				if (isNotChecked) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "checked_datetime IS NULL";
				}
			}
		}
		
		if (checkedCountMin >= 0 || checkedCountMax >= 0) {
			if (checkedCountMin == checkedCountMax) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "checked_count = " + checkedCountMin;
				
			} else {
				if (checkedCountMin >= 0) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "checked_count >= " + checkedCountMin;
						
				} else {
					if (checkedCountMax >= 0) {
						if (!"".equals(sqlWhere)) {
							sqlWhere += " and ";
						}
						sqlWhere += "checked_count <= " + checkedCountMax;
					}
				}
			}
		}
			
		String sql ="";
		
		if (!isExampleChecked || !isExampleNotChecked) {
			if (isExampleChecked) {
				if (!"".equals(sqlWhere)) {
					sqlWhere += " and ";
				}
				sqlWhere += "example_checked_datetime IS NOT NULL";
						
			} else {
				if (isExampleNotChecked) {
					if (!"".equals(sqlWhere)) {
						sqlWhere += " and ";
					}
					sqlWhere += "example_checked_datetime IS NULL";
				}
			}
		}
		
		if (!MyUtil.isEmpty(sqlWhere)) {
			sql = "SELECT count(*) FROM learnword WHERE " + sqlWhere;
		} else {
			sql = "SELECT count(*) FROM learnword";
		}
		
		MyDataStore s = query(sql,  
            new MyVector().addAgain(1));
        
        if (s != null && s.getRowCount() > 0) {
            count = s.getIntegerValueAt(0, 0).intValue();
        }
        
        return count;
	}

}
