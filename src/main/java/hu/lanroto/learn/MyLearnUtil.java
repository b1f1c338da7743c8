/*
 * Static helpers that keep a learner's per-word and per-category progress in the system database
 * in step with the installed word modules, manage the user's own "CUSTOM" word lists, pick extra
 * words for exercises, and build and run the audio play queue. Methods that change the database
 * lock on the shared "syncVar" string and, when asked, wrap their work in a transaction of
 * AppUtil.getSysDataDb(). Calls made inside an already open transaction start none of their own:
 * recalculateCategories, recalculateAllCategories with false, and saveCustomCategoryItem with
 * false. Audio work flows as queue entries: getSpeakStr and getReplaceOperationV produce "WAIT:n"
 * and "SPEAK:LANG\ttext" strings next to recorded mp3 entries, the operation_PLAY_* methods put
 * them on a MyPlayMp3, and interpretNextPlayOperation takes them off one at a time. Search helpers
 * query MySearchNow to suggest words and to link custom entries to dictionary words.
 */
package hu.lanroto.learn;

import hu.lanroto.R;
import hu.lanroto.db.MyDb;
import hu.lanroto.db.MyWordData;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.edit.MyCategoryNewDialog;
import hu.lanroto.edit.MyCategoryNewDialogInterface;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.search.MySearchNow;
import hu.lanroto.search.MySearchableTextParts;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Holds only static methods and two static fields. Every synchronized block locks on the literal
 * "syncVar"; string literals are interned, so all of these blocks share one monitor across the
 * app. Java monitors are re-entrant, so a locked method can call another locked one
 * (checkAndUpdateCurrentDb calls recalculateCategories) without blocking itself.
 */
public class MyLearnUtil {


	/**
	 * Decides whether a word may be shown under the current registration. The word is located in
	 * the installed word-learning files only, not in dictionaries; an unknown code, or no file
	 * returned for its module, gives false. A word passes when the registration covers its
	 * module's shareware type or when it sits in the module's "FREE" category. For modules whose
	 * isSharewareModuleExt is true it also passes when isRegisteredByShareware accepts the is_free
	 * value of the word's category. Exceptions from the lookups propagate to the caller.
	 */
	public static boolean isWordAvailable(String wordCode) throws Throwable {
		
		String moduleCode = getDbFileWordModuleCode(wordCode, true, false);
		if (moduleCode != null) {
			MyWordLearningDbFile module = MyDbUtil.getWordDb(moduleCode);
			if (module != null) {
				if (MyRegUtil.getMyReg().isRegisteredByShareware(module.getSharewareType())) {
					return true;
				} else {
					// getCategoryDetailRowID returns -1 when the word is not listed under "FREE";
					// any other row id means the word is free.
					if (module.getCategoryDetailRowID("FREE", wordCode) != -1) {
						return true;
					} else if (module.isSharewareModuleExt()) {
						// is the category of the word free?
						int rowId = module.getCategoryDetailRowIDForWordCode(wordCode);
						// There are two lookups. The word's category detail row gives
						// CATEGORY_CODE, and that code's row in the category table gives is_free.
						// A -1 at either step leaves the word unavailable.
						if (rowId != -1) {
							String categoryCode = module.englishCategoryDetailDS.getStringValueAt(rowId, "CATEGORY_CODE");
							rowId = module.getCategoryCodeRowID(categoryCode);
							if (rowId != -1) {
								String isFree = module.englishCategoryDS.getStringValueAt(rowId, "is_free");
								// The is_free text goes to the same registration check as a
								// shareware type, so the category counts as free exactly when that
								// check accepts the value.
								if (MyRegUtil.getMyReg().isRegisteredByShareware(isFree)) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}
	
	
	/**
	 * Brings the system database's learning rows for one module (words, categories and
	 * category-to-word details) into line with the module's data file. It first detects a change:
	 * a category count that differs, a word or detail count that differs (counted only for modules
	 * where isA1A2B1B2TOURECON is true), or a file version unlike the stored
	 * REFRESH_VERSION_<module code> property. With reallyUpdate false it only reports that result.
	 * With true and a change found, it rewrites the three tables in one transaction and keeps each
	 * row's progress values. "CUSTOM" and null codes return false; so does every call with
	 * reallyUpdate true, including on errors, which are shown and rolled back.
	 */
	public static boolean checkAndUpdateCurrentDb(String moduleCode, boolean reallyUpdate) {
	
		synchronized ("syncVar") {
			boolean isChange = false;
			try {
				if (moduleCode != null) {
					if ("CUSTOM".equals(moduleCode)) {
						return false;
					} else {
						MyWordLearningDbFile db = MyDbUtil.getWordDb(moduleCode);
						if (db == null) { 
							// A module with no loaded file cannot be compared, so the user is told
							// and nothing changes.
							MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " + moduleCode);
							return false; 
						}
						
						boolean a1_a2_b1_b2_tou_econ = MyDbUtil.isA1A2B1B2TOURECON(moduleCode);
						
						// word
						int rowCount1 = db.englishWordDS.getRowCount();
						int rowCount2 = AppUtil.getSysDataDb().getLearnWordCountByWordParentModule(moduleCode);
						// Example: the file has 1200 words while the system database holds 1195
						// for the module, so a refresh is needed. For modules where the flag is
						// false, a word count difference alone does not trigger it.
						if (a1_a2_b1_b2_tou_econ && rowCount1 != rowCount2) isChange = true;

						// category

						if (db.englishCategoryDS.getRowCount() != AppUtil.getSysDataDb().getLearnCategoryCount(moduleCode))
						{
							isChange = true;
						}
						
						// category detail
						
						int detailRowCount1 = db.englishCategoryDetailDS.getRowCount();
						int detailRowCount2 = AppUtil.getSysDataDb().getLearnCategoryDetailCount(moduleCode, null, null);
						if (a1_a2_b1_b2_tou_econ && detailRowCount1 != detailRowCount2) isChange = true;
						
						// refresh version

						String newVersion = db.getModuleVersion();
						// The stored version defaults to "", so a module never refreshed before
						// counts as changed whenever its file reports a non-empty version.
						String oldVersion = AppUtil.getSysDataDb().getProperty("REFRESH_VERSION_" + db.getModuleCode(), "");
						if (! oldVersion.equals(newVersion)) {
							isChange = true;
						}
						
						// Check-only mode ends here without touching the database.
						if (! reallyUpdate) return isChange;
						
						if (isChange) {
							// All three tables are deleted and refilled inside this transaction.
							// The catch block rolls it back, so a failure leaves the old rows in
							// place.
							AppUtil.getSysDataDb().beginTransaction();
							
							// word
							
							MyDataStore ds = AppUtil.getSysDataDb().getLearnWordsByWordParentModule(moduleCode, false);
							// Existing progress rows are read before deletion and sorted by
							// word_code, because MyUtil.binaryFind below needs the data store
							// ordered on the searched column.
							int cI = ds.getColumnNumber("word_code"); ds.sort(cI, false);
							int dI = ds.getColumnNumber("displayed");
							int dDtI = ds.getColumnNumber("displayed_datetime");
							int kDtI = ds.getColumnNumber("known_datetime");
							int cDtI = ds.getColumnNumber("checked_datetime");
							int cCI = ds.getColumnNumber("checked_count");
							int eDtI = ds.getColumnNumber("example_checked_datetime");
							int eCI = ds.getColumnNumber("example_checked_count");
							int eSI = ds.getColumnNumber("example_checked_status");
							int modifyDate2I = ds.getColumnNumber("modify_date");
							int modUpId2I = ds.getColumnNumber("mod_up_id");
							int modDevId2I = ds.getColumnNumber("mod_dev_id");
							
							int cI2 = db.englishWordDS.getColumnNumber("WORD_CODE");
							
							int rowCount = db.englishWordDS.getRowCount();
							
							// These are parallel vectors with one entry per word of the module
							// file, in file order; index i of each vector belongs to the same
							// word. The values must be collected before
							// deleteLearnWordsByWordParentModule runs, since that call drops the
							// rows they come from.
							MyVector wordCode_v = new MyVector(rowCount);
							MyVector displayed_v = new MyVector(rowCount);
							MyVector displayed_datetime_v = new MyVector(rowCount);
							MyVector known_datetime_v = new MyVector(rowCount);
							MyVector checked_datetime_v = new MyVector(rowCount);
							MyVector checked_count_v = new MyVector(rowCount);
							MyVector example_checked_datetime_v = new MyVector(rowCount);
							MyVector example_checked_count_v = new MyVector(rowCount);
							MyVector example_checked_status_v = new MyVector(rowCount);
							MyVector modify_date_v = new MyVector(rowCount);
							MyVector mod_up_id_v = new MyVector(rowCount);
							MyVector mod_dev_id_v = new MyVector(rowCount);

							for (int row = 0; row < rowCount; row++) {
								
								String wordCode = db.englishWordDS.getStringValueAt(row, cI2);

								int r;
								Integer displayed;
								Date displayed_datetime;
								Date known_datetime;
								Date checked_datetime;
								Integer checked_count;
								Date example_checked_datetime;
								Integer example_checked_count;
								String example_checked_status;
								Date modify_date;
								long mod_up_id;
								int mod_dev_id;
								
								// Defaults for a word with no stored row: never displayed, no
								// dates, zero counts, an empty example status, and the current
								// time as modify date.
								displayed = 0;
								displayed_datetime = null;
								known_datetime = null;
								checked_datetime = null;
								checked_count = 0;
								example_checked_datetime = null;
								example_checked_count = 0;
								example_checked_status = "";
								modify_date = MyUtil.getTodayNow();
								mod_up_id = 0;
								mod_dev_id = 0;
								
								// The short-circuit keeps binaryFind off an empty store. r is
								// assigned only inside the condition, so it is read only in the
								// else branch.
								if (ds.getRowCount() == 0 || (r = MyUtil.binaryFind(ds, cI, wordCode)) == -1) {
									// not stored yet: defaults stay
								} else {
									displayed = MyUtil.isNull(ds.getIntegerValueAt(r, dI), 0);
									displayed_datetime = MyUtil.getInstallDateTime(ds.getStringValueAt(r, dDtI));
									known_datetime = MyUtil.getInstallDateTime(ds.getStringValueAt(r, kDtI));
									checked_datetime = MyUtil.getInstallDateTime(ds.getStringValueAt(r, cDtI));
									checked_count = ds.getIntegerValueAt(r, cCI);
									if (checked_count == null) checked_count = 0;
									// A stored check date with a missing or zero count is read as
									// one check: checked_datetime set and checked_count null gives
									// 1. The example counters follow the same rule.
									if (checked_datetime != null && checked_count == 0) checked_count = 1;										
									example_checked_datetime = MyUtil.getInstallDateTime(ds.getStringValueAt(r, eDtI));
									example_checked_count = ds.getIntegerValueAt(r, eCI);
									if (example_checked_count == null) example_checked_count = 0;
									if (example_checked_datetime != null && example_checked_count == 0) example_checked_count = 1;																		
									example_checked_status = ds.getStringValueAt(r, eSI);
									modify_date = MyUtil.getInstallDateTime(ds.getStringValueAt(r, modifyDate2I));
									mod_up_id = MyUtil.isNull(ds.getLongValueAt(r, modUpId2I), 0L);
									mod_dev_id = MyUtil.isNull(ds.getIntegerValueAt(r, modDevId2I), 0);
								}
								
								
								wordCode_v.add(wordCode);
								displayed_v.add(displayed);
								displayed_datetime_v.add(displayed_datetime);
								known_datetime_v.add(known_datetime);
								checked_datetime_v.add(checked_datetime);
								checked_count_v.add(checked_count);
								example_checked_datetime_v.add(example_checked_datetime);
								example_checked_count_v.add(example_checked_count);
								example_checked_status_v.add(example_checked_status);
								modify_date_v.add(modify_date);
								mod_up_id_v.add(mod_up_id);
								mod_dev_id_v.add(mod_dev_id);
								
								
							}
							
							// Removal happens only after every value is held in the vectors. The
							// reinsert below restores progress for words still in the module file
							// and starts new words at the defaults; stored words no longer in the
							// file are not written back.
							AppUtil.getSysDataDb().deleteLearnWordsByWordParentModule(moduleCode);
							
							for (int row = 0; row < wordCode_v.size(); row++) {
								
								String wordCode = (String)wordCode_v.get(row);
								int displayed = ((Integer)displayed_v.get(row)).intValue();
								Date displayed_datetime = (Date)displayed_datetime_v.get(row);
								Date known_datetime = (Date)known_datetime_v.get(row);
								Date checked_datetime = (Date)checked_datetime_v.get(row);
								int checked_count = ((Integer)checked_count_v.get(row)).intValue();
								Date example_checked_datetime = (Date)example_checked_datetime_v.get(row);
								int example_checked_count = ((Integer)example_checked_count_v.get(row)).intValue();
								String example_checked_status = (String)example_checked_status_v.get(row);
								Date modify_date = (Date)modify_date_v.get(row);
								long mod_up_id = ((Long)mod_up_id_v.get(row)).longValue();
								int mod_dev_id = ((Integer)mod_dev_id_v.get(row)).intValue();
								
								// For modules where the flag is false, word codes that
								// MyUtil.compare places from "100000" through "999999" are left
								// out of the reinsert, so they lose their progress rows for this
								// module. For flagged modules every word is written back.
								boolean removeWordAlreadyIsFromLecs = a1_a2_b1_b2_tou_econ ? false : (
										MyUtil.compare(wordCode, "100000") >= 0 && MyUtil.compare(wordCode, "999999") <= 0
										);
								
								if (! removeWordAlreadyIsFromLecs) {
									AppUtil.getSysDataDb().setLearnWord(moduleCode, wordCode, 
											displayed, displayed_datetime, known_datetime, checked_datetime, checked_count, 
											example_checked_datetime, example_checked_count, example_checked_status, 
											modify_date, mod_up_id, mod_dev_id);
								}
							}
							
							// category
							
							ds = AppUtil.getSysDataDb().getLearnCategories(moduleCode, null);
							
							// Stored category rows are sorted by category_code for the binary
							// search, as with the words.
							cI = ds.getColumnNumber("category_code"); ds.sort(cI, false);
							int oI = ds.getColumnNumber("order_num");
							int kI = ds.getColumnNumber("known");
							int acI = ds.getColumnNumber("checked");
							int eI = ds.getColumnNumber("example_checked");
							int wcI = ds.getColumnNumber("word_count");
							int tI = ds.getColumnNumber("time_sec");
							int tLI = ds.getColumnNumber("time_sec_learn");
							int tCI = ds.getColumnNumber("time_sec_check");
							int modifyDateI = ds.getColumnNumber("modify_date");
							int modUpIdI = ds.getColumnNumber("mod_up_id");
							int modDevIdI = ds.getColumnNumber("mod_dev_id");
							
							cI2 = db.englishCategoryDS.getColumnNumber("CATEGORY_CODE");

							int rowCount3 = db.englishCategoryDS.getRowCount();
							
							MyVector category_code_v = new MyVector(rowCount3);
							MyVector order_num_v = new MyVector(rowCount3);
							MyVector known_v = new MyVector(rowCount3);
							MyVector ac_v = new MyVector(rowCount3);
							MyVector e_v = new MyVector(rowCount3);
							MyVector word_count_v = new MyVector(rowCount3);
							MyVector time_sec_v = new MyVector(rowCount3);
							MyVector time_sec_learn_v = new MyVector(rowCount3);
							MyVector time_sec_check_v = new MyVector(rowCount3);
							MyVector modify_date3_v = new MyVector(rowCount3);
							MyVector mod_up_id3_v = new MyVector(rowCount3);
							MyVector mod_dev_id3_v = new MyVector(rowCount3);

							for (int row = 0; row < rowCount3; row++) {
								String categoryCode = db.englishCategoryDS.getStringValueAt(row, cI2);
								
								// Defaults for a category not stored yet. Counts and times start
								// at zero, and recalculateCategories later fills the counts.
								int   order_num = 0;
								int   known = 0;
								int   ac = 0;
								int   e = 0;
								int   word_count = 0;
								int   time_sec = 0;
								int   time_sec_learn = 0;
								int   time_sec_check = 0;
								Date modify_date3 = MyUtil.getTodayNow();
								long   mod_up_id = 0;
								int   mod_dev_id = 0;
								
								int r;
								
								if (ds.getRowCount() == 0 || (r = MyUtil.binaryFind(ds, cI, categoryCode)) == -1) {
									// not stored yet: defaults stay
								} else {
									order_num = MyUtil.isNull(ds.getIntegerValueAt(r, oI), 0);
									known = MyUtil.isNull(ds.getIntegerValueAt(r, kI), 0);
									ac = MyUtil.isNull(ds.getIntegerValueAt(r, acI), 0);
									e = MyUtil.isNull(ds.getIntegerValueAt(r, eI), 0);
									word_count = MyUtil.isNull(ds.getIntegerValueAt(r, wcI), 0);
									time_sec = MyUtil.isNull(ds.getIntegerValueAt(r, tI), 0);
									time_sec_learn = MyUtil.isNull(ds.getIntegerValueAt(r, tLI), 0);
									time_sec_check = MyUtil.isNull(ds.getIntegerValueAt(r, tCI), 0);
									modify_date3 = MyUtil.getInstallDateTime(ds.getStringValueAt(r, modifyDateI));
									mod_up_id = MyUtil.isNull(ds.getLongValueAt(r, modUpIdI), 0L);
									mod_dev_id = MyUtil.isNull(ds.getIntegerValueAt(r, modDevIdI), 0);
								}
								
								category_code_v.add(categoryCode);
								order_num_v.add(order_num);
								known_v.add(known);
								ac_v.add(ac);
								e_v.add(e);
								word_count_v.add(word_count);
								time_sec_v.add(time_sec);
								time_sec_learn_v.add(time_sec_learn);
								time_sec_check_v.add(time_sec_check);
								modify_date3_v.add(modify_date3);
								mod_up_id3_v.add(mod_up_id);
								mod_dev_id3_v.add(mod_dev_id);

							}

							// Deletion follows collection for the same reason as with the words.
							AppUtil.getSysDataDb().deleteLearnCategory(moduleCode, null, false);
							
							for (int row = 0; row < category_code_v.size(); row++) {
								
								String categoryCode = (String)category_code_v.get(row);
								int orderNum = ((Integer)order_num_v.get(row)).intValue();
								int known = ((Integer)known_v.get(row)).intValue();
								int ac = ((Integer)ac_v.get(row)).intValue();
								int e = ((Integer)e_v.get(row)).intValue();
								int wordCount = ((Integer)word_count_v.get(row)).intValue();
								int timeSec = ((Integer)time_sec_v.get(row)).intValue();
								int timeSecLearn = ((Integer)time_sec_learn_v.get(row)).intValue();
								int timeSecCheck = ((Integer)time_sec_check_v.get(row)).intValue();
								Date modifyDate3 = (Date)modify_date3_v.get(row);
								long modUpId3 = ((Long)mod_up_id3_v.get(row)).longValue();
								int modDevId3 = ((Integer)mod_dev_id3_v.get(row)).intValue();

								// Only the code, the order number, the "N" flag, the progress
								// counts, the times and the sync fields are carried over. The
								// other text and date fields are written as "" or null, so values
								// they held before are not restored by this call.
								AppUtil.getSysDataDb().setLearnCategory(moduleCode, categoryCode, "", "", 
										null, null, null, null, 0, "", "", null, 
										null, null, null, null, 
										"N",
										orderNum, 
										null, null, null,
										known, ac, e, wordCount, timeSec, timeSecLearn, timeSecCheck,
										modifyDate3, modUpId3, modDevId3);
							}
							
							// categoryDetail
							
							ds = AppUtil.getSysDataDb().getLearnCategoryDetails(moduleCode, null, null, false);
							
							// keyCI_v holds column numbers 1 and 2. The store is sorted on both
							// together and later searched with the key (categoryCode, wordcode),
							// so those two columns must hold category code and word code in that
							// order.
							MyVector keyCI_v = new MyVector();
							keyCI_v.addAgain(1);
							keyCI_v.addAgain(2);
							
							ds.sortNumColV(keyCI_v, false);
							
							int modUpId4I = ds.getColumnNumber("mod_up_id");
							int modDevId4I = ds.getColumnNumber("mod_dev_id");

							MyVector categoryCode_v2 = new MyVector();
							MyVector wordcode_v2 = new MyVector();
							MyVector orderNum_v2 = new MyVector();
							MyVector mod_up_id_v2 = new MyVector();
							MyVector mod_dev_id_v2 = new MyVector();									

							int categoryCodeCol = db.englishCategoryDetailDS.getColumnNumber("CATEGORY_CODE");
							int wordCodeCol = db.englishCategoryDetailDS.getColumnNumber("WORD_CODE");
							int orderNumCol = db.englishCategoryDetailDS.getColumnNumber("ORDER_NUM");
							
							// rowCount is reused here for the detail table.
							rowCount = db.englishCategoryDetailDS.getRowCount();
							
							for (int row = 0; row < rowCount; row++) {
								
								String categoryCode = db.englishCategoryDetailDS.getStringValueAt(row, categoryCodeCol);
								String wordcode = db.englishCategoryDetailDS.getStringValueAt(row, wordCodeCol);
								// A module file without an ORDER_NUM column gives every detail
								// order 0.
								int orderNum = (orderNumCol == -1) ? 0 : db.englishCategoryDetailDS.getIntegerValueAt(row, orderNumCol).intValue();
								long mod_up_id;
								int mod_dev_id;
								
								int r;
								if (ds.getRowCount() == 0 || ((r = MyUtil.binaryFind(ds, keyCI_v, 
										new MyVector(2).addAgain(categoryCode).addAgain(wordcode), false, false, null, -1, -1)
										)
										== -1)) {
									// Details not stored yet start with zero sync ids.
									mod_up_id = 0;
									mod_dev_id = 0;
								} else {
									mod_up_id = MyUtil.isNull(ds.getLongValueAt(r, modUpId4I), 0L);
									mod_dev_id = MyUtil.isNull(ds.getIntegerValueAt(r, modDevId4I), 0);
								}
								
								categoryCode_v2.add(categoryCode);
								wordcode_v2.add(wordcode);
								orderNum_v2.add(orderNum);
								mod_up_id_v2.add(mod_up_id);
								mod_dev_id_v2.add(mod_dev_id);
							}
							
							// The module's details are cleared after collection and then written
							// back in file order.
							AppUtil.getSysDataDb().deleteLearnCategoryDetail(moduleCode, null, null, false);
							
							for (int row = 0; row < categoryCode_v2.size(); row++) {
								String categoryCode = (String)categoryCode_v2.get(row);
								String wordcode = (String)wordcode_v2.get(row);
								int orderNum = ((Integer)orderNum_v2.get(row)).intValue();
								long mod_up_id = ((Long)mod_up_id_v2.get(row)).longValue();
								int mod_dev_id = ((Integer)mod_dev_id_v2.get(row)).intValue();
								
								AppUtil.getSysDataDb().setLearnCategoryDetail(moduleCode, categoryCode, wordcode, orderNum, null, mod_up_id, mod_dev_id);
								
							}
							
							// Category counters are recomputed only after words and details are
							// rewritten, since they are counted from those rows. This runs in the
							// same transaction and under the same re-entrant lock.
							recalculateCategories(moduleCode);
							
							AppUtil.getSysDataDb().updateLearnwordRowsDoNotNeedToSynchronize();
							// The new version is saved last, inside the transaction. If any step
							// before commit fails, the rollback keeps the old version and the next
							// check detects the change again.
							AppUtil.getSysDataDb().setProperty("REFRESH_VERSION_" + db.getModuleCode(), newVersion);
							
							AppUtil.getSysDataDb().commitTransaction();
						}
						
					}
				} else {
					MyUtil.msgError(MyUtil.fordit("Unexpected app error: empty module code for database check"));
				}
				
			} catch (Throwable e) {
				// A rollback is attempted for any error and its own failure is only printed. The
				// original error is shown to the user instead of being thrown.
				try {
					AppUtil.getSysDataDb().rollbackTransaction();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				MyUtil.msgError(e);
			}
		} // end synchronized
		return false;
	}	
	
	/**
	 * Recomputes the per-category counters of one module. When moduleCode is empty, it does this
	 * for every module that has stored categories, plus "CUSTOM". With separateTran each module
	 * gets its own transaction, so earlier modules stay committed if a later one fails; with
	 * false, any transaction must come from the caller. Errors are shown through MyUtil.msgError
	 * and not thrown.
	 */
	public static void recalculateAllCategories(String moduleCode, boolean separateTran) {
		synchronized ("syncVar") {
			try {
				MyVector recalculateModule_v = new MyVector();
				
				if (MyUtil.isEmpty(moduleCode)) {
					MyDataStore ds = AppUtil.getSysDataDb().getLearnCategoryModules();
					for (int row = 0; row < ds.getRowCount(); row++) {
						// addUnique keeps a module from being recalculated twice. "CUSTOM" is
						// added at the end and is not duplicated if the store already lists it.
						recalculateModule_v.addUnique(ds.getStringValueAt(row, 0));
					}
					recalculateModule_v.addUnique("CUSTOM");
				} else {
					recalculateModule_v.addUnique(moduleCode);
				}
				
				for (int i_module = 0; i_module < recalculateModule_v.size(); i_module++) {
					String curModuleCode = (String)recalculateModule_v.get(i_module);
					
					if (separateTran) AppUtil.getSysDataDb().beginTransaction();
					recalculateCategories(curModuleCode);	
					if (separateTran) AppUtil.getSysDataDb().commitTransaction();
				}
			} catch (Throwable e) {
				// Only the transaction of the module that failed is rolled back.
				if (separateTran) try {AppUtil.getSysDataDb().rollbackTransaction();} catch (Throwable e1) {e1.printStackTrace();}
				MyUtil.msgError(e);
			}
		}
	}
	
	/**
	 * Refreshes the known, checked, example-checked and word-count columns of each category of a
	 * module by counting learn-word rows. For "CUSTOM" the categories come from the system
	 * database; for other modules they come from the module file, and a module with no loaded file
	 * returns at once. A category is written only when one of its four counts differs. The method
	 * starts no transaction, so callers wrap it in one; a null code shows an error message and
	 * changes nothing.
	 */
	public static void recalculateCategories(String moduleCode) throws Throwable {
		synchronized ("syncVar") {
			if (moduleCode != null) {
				if ("CUSTOM".equals(moduleCode)) {
					MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null);
					int cI = ds.getColumnNumber("category_code");
					int kI = ds.getColumnNumber("known");
					int acI = ds.getColumnNumber("checked");
					int eI = ds.getColumnNumber("example_checked");
					int wcI = ds.getColumnNumber("word_count");
					for (int row = 0; row < ds.getRowCount(); row++) { 
						String category = ds.getStringValueAt(row, cI);
						int known = MyUtil.isNull(ds.getIntegerValueAt(row, kI), 0);
						int checked = MyUtil.isNull(ds.getIntegerValueAt(row, acI), 0);
						int ex_checked = MyUtil.isNull(ds.getIntegerValueAt(row, eI), 0);
						int wordCount = MyUtil.isNull(ds.getIntegerValueAt(row, wcI), 0);
						
						// The four counts use the same query and differ only in which flag is
						// false: the eighth argument for known, the tenth for checked, the
						// fourteenth for example-checked, and none for the word count.
						int known2 = AppUtil.getSysDataDb().getLearnWordCount("CUSTOM", category, null, null, true, true, true, false, true, true, -1, -1, true, true);  
						int check2 = AppUtil.getSysDataDb().getLearnWordCount("CUSTOM", category, null, null, true, true, true, true, true, false, -1, -1, true, true); 
						int example_check2 = AppUtil.getSysDataDb().getLearnWordCount("CUSTOM", category, null, null, true, true, true, true, true, true, -1, -1, true, false); 
						int word_count2 = AppUtil.getSysDataDb().getLearnWordCount("CUSTOM", category, null, null, true, true, true, true, true, true, -1, -1, true, true); 
						
						if (known != known2 || checked != check2 || ex_checked != example_check2 || wordCount != word_count2) {
							AppUtil.getSysDataDb().updateLearnCategoryKnowChecked("CUSTOM", category, known2, check2, example_check2, word_count2);
						}
					} // end-for
				} else {
					MyWordLearningDbFile db = MyDbUtil.getWordDb(moduleCode);
					if (db == null) return;
					MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(moduleCode, null);
					int cI = ds.getColumnNumber("category_code");
					int kI = ds.getColumnNumber("known");
					int acI = ds.getColumnNumber("checked");
					int eI = ds.getColumnNumber("example_checked");
					int wcI = ds.getColumnNumber("word_count");
					
					ds.sort(cI, false);
					
					int cI2 = db.englishCategoryDS.getColumnNumber("CATEGORY_CODE");
					
					// Iterating the file's categories means a category stored in the system
					// database but gone from the file keeps its old counters.
					for (int row = 0; row < db.englishCategoryDS.getRowCount(); row++) { 
						String category = db.englishCategoryDS.getStringValueAt(row, cI2);
						
						int r = MyUtil.binaryFind(ds, cI, category);
						
						int known = 0;
						int checked = 0;
						int ex_checked= 0; 
						int wordCount = 0;
						
						// A category missing from the stored rows is compared as all zeros, so it
						// is written whenever any computed count is non-zero.
						if (r != -1) {
							known = MyUtil.isNull(ds.getIntegerValueAt(r, kI), 0); 
							checked = MyUtil.isNull(ds.getIntegerValueAt(r, acI), 0); 
							ex_checked = MyUtil.isNull(ds.getIntegerValueAt(r, eI), 0); 
							wordCount = MyUtil.isNull(ds.getIntegerValueAt(r, wcI), 0); 
						}
						
						int known2 = AppUtil.getSysDataDb().getLearnWordCount(moduleCode, category, null, null, true, true, true, false, true, true, -1, -1, true, true); 
						int check2 = AppUtil.getSysDataDb().getLearnWordCount(moduleCode, category, null, null, true, true, true, true, true, false, -1, -1, true, true);
						int example_check2 = AppUtil.getSysDataDb().getLearnWordCount(moduleCode, category, null, null, true, true, true, true, true, true, -1, -1, true, false);
						int word_count2 = AppUtil.getSysDataDb().getLearnWordCount(moduleCode, category, null, null, true, true, true, true, true, true, -1, -1, true, true);
						
						if ((known != known2) || (checked != check2) || (ex_checked != example_check2) || (wordCount != word_count2)) {
							AppUtil.getSysDataDb().updateLearnCategoryKnowChecked(moduleCode, category, known2, check2, example_check2, word_count2);
						}
						
					}
					
				}
				
				// Both module branches end by removing custom category details and custom words no
				// longer in use.
				AppUtil.getSysDataDb().deleteLearnCategoryDetailsUnusedCustom(true);
				AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);
			}  else {
				MyUtil.msgError(MyUtil.fordit("Unexpected app error: empty module code for database check"));
			}
		}
	}
	
	/**
	 * Keeps the learning-time totals per category consistent with the learning statistics, using
	 * the MIN_LEARN_TIME property as the last known total. While the current sum of category times
	 * is at least half of that value, the sum is stored as the new reference and nothing else
	 * changes. When the property is empty, the sum is stored as the first reference on the first
	 * install day or once it exceeds 3600. Otherwise every category's time is rebuilt from the
	 * statistics in one transaction, and the new total becomes the reference.
	 */
	public static void recalculateCategoriesTimes() throws Throwable {
		synchronized ("syncVar") {
			try {
				String minLearnTimeStr = AppUtil.getSysDataDb().getProperty("MIN_LEARN_TIME");
				int minLearn = MyUtil.stringToInt(minLearnTimeStr);
				// Cell (0,0) of the time-sum query is the total, taken as 0 when null.
				int sumLearn = MyUtil.isNull(AppUtil.getSysDataDb().getLearnCategoryTimeSum(null, null).getIntegerValueAt(0, 0), 0);
				
				if (MyUtil.isEmpty(minLearnTimeStr)) {
					// Example with no reference yet: on day 3 after install with a total of 1800,
					// neither branch returns and the times are rebuilt; with a total of 4000 that
					// value is simply stored.
					if (AppUtil.getDaysFromFirstInstall() < 1) { 
						AppUtil.getSysDataDb().setProperty("MIN_LEARN_TIME", Integer.toString(sumLearn));
						return;
					} else if (sumLearn > 3600) {
						AppUtil.getSysDataDb().setProperty("MIN_LEARN_TIME", Integer.toString(sumLearn));
						return;
					}
					
				} else {
					// the stored times are kept unless the sum fell below half of the last known value
					if (sumLearn >= minLearn / 2) {
						// Example: with a reference of 5000, a current sum of 2600 passes (2600 >=
						// 2500) and is stored, while a sum of 2400 falls through to the rebuild.
						// Integer division rounds an odd reference down: 5001 / 2 = 2500.
						AppUtil.getSysDataDb().setProperty("MIN_LEARN_TIME", Integer.toString(sumLearn));
						return;
					}
				}
				
				AppUtil.getSysDataDb().beginTransaction();
				
				MyVector recalculateModule_v = new MyVector();
				
				MyDataStore ds_module = AppUtil.getSysDataDb().getLearnCategoryModules();
				for (int row = 0; row < ds_module.getRowCount(); row++) {
					recalculateModule_v.addUnique(ds_module.getStringValueAt(row, 0));
				}
				
				int sumLearn_new = 0;
				for (int i_module = 0; i_module < recalculateModule_v.size(); i_module++) {
					String moduleCode = (String)recalculateModule_v.get(i_module);
					
					// times without category are shared among the categories
					MyDataStore ds2 = AppUtil.getSysDataDb().getLearnStatSum(moduleCode, "**EMPTY_CATEGORY_CODE**");
					// Column 1 of a statistics row is the known time and column 2 the checked
					// time. The row for the special code "**EMPTY_CATEGORY_CODE**" holds time
					// recorded without a category.
					int prise_known = MyUtil.isNull(ds2.getIntegerValueAt(0, 1), 0);
					int prize_checked = MyUtil.isNull(ds2.getIntegerValueAt(0, 2), 0);
					
					MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(moduleCode, "");
					
					// The module totals of the known and checked counters are needed first, as the
					// denominators of each category's share.
					int sum_known_learn = 0;
					int sum_checked_learn = 0;
					
					for (int row = 0; row < ds.getRowCount(); row++) {
						int known_learn = MyUtil.isNull(ds.getIntegerValueAt(row, "known"), 0);
						int checked2_learn = MyUtil.isNull(ds.getIntegerValueAt(row, "checked"), 0);
						sum_known_learn += known_learn;
						sum_checked_learn += checked2_learn;
					}					
					
					for (int row = 0; row < ds.getRowCount(); row++) {
						String category = ds.getStringValueAt(row, "category_code");
						
						ds2 = AppUtil.getSysDataDb().getLearnStatSum(moduleCode, category);
						int prise_known2 = MyUtil.isNull(ds2.getIntegerValueAt(0, 1), 0);
						int prize_checked2 = MyUtil.isNull(ds2.getIntegerValueAt(0, 2), 0);
						int known_learn = MyUtil.isNull(ds.getIntegerValueAt(row, "known"), 0);
						int checked2_learn = MyUtil.isNull(ds.getIntegerValueAt(row, "checked"), 0);
						
						int prise_known3 = 0;
						int prize_checked3 = 0;
						
						// A category's share of the uncategorised time is proportional to its
						// counter. With 600 uncategorised known seconds and a category holding 10
						// of the module's 40 known words, it gets (int)(600 * 0.25) = 150. The
						// cast truncates, so shares can add up to slightly less than the pool. A
						// zero counter or a zero total gives no share and avoids division by zero.
						if (sum_known_learn != 0 && known_learn != 0) {
							prise_known3 = (int)(prise_known * (known_learn / (float)sum_known_learn));
						}
						
						if (sum_checked_learn != 0 && checked2_learn != 0) {
							prize_checked3 = (int)(prize_checked * (checked2_learn / (float)sum_checked_learn));
						}						
						
						int prize_known_all = prise_known3 + prise_known2;
						int prize_checked_all = prize_checked3 + prize_checked2;
						// A category's total is its share of the uncategorised pool plus its own
						// recorded time, for both known and checked. The sum over all categories
						// becomes the new MIN_LEARN_TIME.
						int prize_all = prise_known3 + prize_checked3 + prise_known2 + prize_checked2;
						sumLearn_new += prize_all;
						
						AppUtil.getSysDataDb().updateLearnCategoryTime(moduleCode, category, prize_all, prize_known_all, prize_checked_all);
					}					
					
				} // end-for
				
				AppUtil.getSysDataDb().setProperty("MIN_LEARN_TIME", Integer.toString(sumLearn_new));
				
				AppUtil.getSysDataDb().commitTransaction();
				
			} catch (Throwable t) {
				// If the rollback itself throws, that exception leaves the method and msgError is
				// not reached.
				AppUtil.getSysDataDb().rollbackTransaction();
				MyUtil.msgError(t);
			}
		}
	}


	/**
	 * Expands one placeholder tag of a play template into zero or more queue operations for the
	 * given word. Wait tags add "WAIT:<ms>" only for a positive time. Voice tags add the recorded
	 * mp3 when there is one, and otherwise a "SPEAK:<LANG>\t<text>" string from getSpeakStr.
	 * Numbered tags carry an index after the colon: "ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:1"
	 * reads the second example. An unknown tag yields an empty vector.
	 */
	public static MyVector getReplaceOperationV(MyLearnProperties learnProperties, MyWordData wordData,
			String tag) throws Throwable {

		MyVector ret_v = new MyVector();

		// the order of the checks matters: longer tags sharing a prefix come first

		if (tag.startsWith("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS")) {
			if (learnProperties.waitBeforeWordRepeats > 0)
				ret_v.add("WAIT:" + learnProperties.waitBeforeWordRepeats);
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS_FIRST_DIFF")) {
			// Example: firstWaitBetweenEnHuWords 1500 and waitBeforeWordRepeats 500 add
			// "WAIT:1000"; a difference of zero or less adds nothing.
			if (learnProperties.firstWaitBetweenEnHuWords - learnProperties.waitBeforeWordRepeats > 0)
				ret_v.add("WAIT:" + (learnProperties.firstWaitBetweenEnHuWords - learnProperties.waitBeforeWordRepeats)); 
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS")) {
			if (learnProperties.waitBetweenEnHuWords > 0)
				ret_v.add("WAIT:" + learnProperties.waitBetweenEnHuWords);
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_HU_HU_WORDS")) {
			// Hungarian-to-Hungarian gaps reuse waitBetweenEnHuWords, just as the example variant
			// reuses waitBetweenEnHuExamples.
			if (learnProperties.waitBetweenEnHuWords > 0)
				ret_v.add("WAIT:" + learnProperties.waitBetweenEnHuWords);
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS")) {
			if (learnProperties.waitBeforeExampleRepeats > 0)
				ret_v.add("WAIT:" + learnProperties.waitBeforeExampleRepeats);
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES_FIRST_DIFF")) {
			if (learnProperties.firstWaitBetweenEnHuExamples - learnProperties.waitBeforeExampleRepeats > 0)
				ret_v.add("WAIT:" + (learnProperties.firstWaitBetweenEnHuExamples - learnProperties.waitBeforeExampleRepeats)); 
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES")) {
			if (learnProperties.waitBetweenEnHuExamples > 0)
				ret_v.add("WAIT:" + (learnProperties.waitBetweenEnHuExamples));
		} else if (tag.startsWith("ADD_OPERATION_WAIT_BETWEEN_HU_HU_EXAMPLES")) { 
			if (learnProperties.waitBetweenEnHuExamples > 0)
				ret_v.add("WAIT:" + (learnProperties.waitBetweenEnHuExamples));
		} else if (tag.startsWith("ADD_OPERATION_US_WORD_VOICE")) {
			// mp3 if present, otherwise TTS
			if (wordData.us_word_mp3 != null) {
				ret_v.add(wordData.us_word_mp3);
			} else {
				ret_v.add(getSpeakStr(learnProperties.getLangEn()) + wordData.us_word);
			}
		} else if (tag.startsWith("ADD_OPERATION_BR_WORD_VOICE")) {
			if (wordData.br_word_mp3 != null) {
				ret_v.add(wordData.br_word_mp3);
			} else {
				// The British spelling is spoken with en-GB whatever the study language setting
				// is.
				ret_v.add(get_ENGB_SpeakStr() + wordData.br_word);
			}
		} else if (tag.startsWith("ADD_OPERATION_US_WORD_IN_HU_VOICE")) {
			// short words are spelled letter by letter too
			ret_v.add(getSpeakStr(learnProperties.getLangHu()) + MyUtil.replaceAll(wordData.us_word, " ", ", "));
			// Example: "cat" is spoken, then after 200 ms spelled as "c, a, t, ", then after
			// another 200 ms spoken once more. Text of several words gets ", " between them.
			if (wordData.us_word.length() < 10) {
				String wordLetters = "";
				for (int i = 0; i < wordData.us_word.length(); i++) {
					wordLetters += wordData.us_word.charAt(i) + ", ";
				}
				ret_v.add("WAIT:200");
				ret_v.add(getSpeakStr(learnProperties.getLangHu()) + wordLetters);
				ret_v.add("WAIT:200");
				ret_v.add(getSpeakStr(learnProperties.getLangHu()) + MyUtil.replaceAll(wordData.us_word, " ", ", "));
			}
		}
		else if (tag.startsWith("ADD_OPERATION_HU_WORD_VOICE_NUMBER:")) {
			int rowId = MyUtil.stringToInt(tag.substring("ADD_OPERATION_HU_WORD_VOICE_NUMBER:".length()));
			// The mp3 at that index is used only when the mp3 vector is long enough. Otherwise the
			// text at the same index is spoken, which throws if the index is also beyond hu_wordV.
			if (wordData.hu_word_mp3V.size() > 0 && rowId <= wordData.hu_word_mp3V.size() - 1) {
				ret_v.add(wordData.hu_word_mp3V.get(rowId));
			} else {
				ret_v.add(getSpeakStr(learnProperties.getLangHu()) + wordData.hu_wordV.get(rowId));
			}
		} else if (tag.equals("ADD_OPERATION_HU_WORD_VOICES")) {
			for (int i = 0; i < wordData.hu_wordV.size(); i++) {
				// A Hungarian-to-Hungarian wait goes between meanings, never before the first one.
				if (i > 0)
					ret_v.addAll(getReplaceOperationV(learnProperties, wordData, "ADD_OPERATION_WAIT_BETWEEN_HU_HU_WORDS"));
				if (wordData.hu_word_mp3V.size() > 0 && i <= wordData.hu_word_mp3V.size() - 1) {
					ret_v.add(wordData.hu_word_mp3V.get(i));
				} else {
					ret_v.add(getSpeakStr(learnProperties.getLangHu()) + wordData.hu_wordV.get(i));
				}
			}
		} else if (tag.startsWith("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:")) {
			int rowId = MyUtil.stringToInt(tag.substring("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:".length()));
			if (wordData.us_example_mp3V.size() > 0 && rowId <= wordData.us_example_mp3V.size() - 1) {
				ret_v.add(wordData.us_example_mp3V.get(rowId));
			} else {
				ret_v.add(getSpeakStr(learnProperties.getLangEn()) + wordData.us_exampleV.get(rowId));
			}
		} else if (tag.startsWith("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:")) {
			int rowId = MyUtil.stringToInt(tag.substring("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:".length()));
			if (wordData.hu_example_mp3V.size() > 0 && rowId <= wordData.hu_example_mp3V.size() - 1) {
				ret_v.add(wordData.hu_example_mp3V.get(rowId));
			} else {
				ret_v.add(getSpeakStr(learnProperties.getLangHu()) + wordData.hu_exampleV.get(rowId));
			}
		}

		return ret_v;
	}

	/**
	 * Masks an example sentence that may contain HTML. The parser decodes entities, text elements
	 * are masked word by word with getExampleWithOnlyStartCharacters2, and tag text is copied
	 * unchanged, so markup survives around the hints.
	 */
	public static String getExampleWithOnlyStartCharacters(String example, boolean original,
			boolean originalWithHintLength) {

		MyHTMLParser hs = new MyHTMLParser();
		hs.isDecodeHtml = true;
		hs.parse(example);

		StringBuilder ret_sb = new StringBuilder(example.length());

		for (int i = 0; i < hs.elemV.size(); i++) {
			MyHtmlElement elem = hs.getElem(i);
			if (elem.isText) {
				String ex = getExampleWithOnlyStartCharacters2(elem.text, original, originalWithHintLength);
				ret_sb.append(ex);
			} else {
				ret_sb.append(elem.tagText);
			}
		}

		return ret_sb.toString();
	}

	/**
	 * Function words that stay readable when original is true. The list is filled on first use
	 * from AppConstants.isEN() with either the English or the German words, and kept for the rest
	 * of the process.
	 */
	private static MyVector simpleWordsV = null;

	/**
	 * Turns a word or phrase into a hint. Each token keeps its first letter and long tokens keep
	 * one or two more, punctuation and digits stay, and all other letters become "_". With
	 * original set, tokens in the simple-word list and the token "(Br:" are copied whole. Tokens
	 * come from MyUtil.tokenizeWithDelims over spaces, line breaks, common punctuation and quote
	 * marks.
	 */
	public static String getExampleWithOnlyStartCharacters2(String word, boolean original,
			boolean originalWithHintLength) {

		// everything from the first "{" is dropped
		int hatvanIx = word.indexOf("{");
		if (hatvanIx != -1) {
			word = word.substring(0, hatvanIx).trim();
		}
		
		if (simpleWordsV == null) {

			if (AppConstants.isEN()) {
				simpleWordsV = new MyVector();
				simpleWordsV.add("is");
				simpleWordsV.add("are");
				simpleWordsV.add("not");
				simpleWordsV.add("to");
				simpleWordsV.add("the");
				simpleWordsV.add("a");
				simpleWordsV.add("an");
				simpleWordsV.add("of");
				simpleWordsV.add("i");
				simpleWordsV.add("you");
				simpleWordsV.add("he");
				simpleWordsV.add("she");
				simpleWordsV.add("it");
				simpleWordsV.add("we");
				simpleWordsV.add("they");
				simpleWordsV.add("me");
				simpleWordsV.add("him");
				simpleWordsV.add("her");
				simpleWordsV.add("us");
				simpleWordsV.add("them");
				simpleWordsV.add("my");
				simpleWordsV.add("your");
				simpleWordsV.add("his");
				simpleWordsV.add("her");
				simpleWordsV.add("its");
				simpleWordsV.add("our");
				simpleWordsV.add("their");
				simpleWordsV.add("sb");
				simpleWordsV.add("sg");
				simpleWordsV.add("sy");
				simpleWordsV.add("sth");
				simpleWordsV.add("somebody");
				simpleWordsV.add("someone");
			} else {
				simpleWordsV = new MyVector();
				simpleWordsV.add("ihnen");
				simpleWordsV.add("ihr");
				simpleWordsV.add("sich");
				simpleWordsV.add("sie");
				simpleWordsV.add("das");
				simpleWordsV.add("dein");
				simpleWordsV.add("dem");
				simpleWordsV.add("den");
				simpleWordsV.add("denen");
				simpleWordsV.add("der");
				simpleWordsV.add("deren");
				simpleWordsV.add("derer");
				simpleWordsV.add("des");
				simpleWordsV.add("dessen");
				simpleWordsV.add("dich");
				simpleWordsV.add("die");
				simpleWordsV.add("dies");
				simpleWordsV.add("diese");
				simpleWordsV.add("diesem");
				simpleWordsV.add("diesen");
				simpleWordsV.add("dieser");
				simpleWordsV.add("dieses");
				simpleWordsV.add("dir");
				simpleWordsV.add("du");
				simpleWordsV.add("er");
				simpleWordsV.add("es");
				simpleWordsV.add("es");
				simpleWordsV.add("euch");
				simpleWordsV.add("euer");
				simpleWordsV.add("ich");
				simpleWordsV.add("ihm");
				simpleWordsV.add("ihn");
				simpleWordsV.add("ihnen");
				simpleWordsV.add("ihr");
				simpleWordsV.add("mein");
				simpleWordsV.add("mich");
				simpleWordsV.add("mir");
				simpleWordsV.add("sein");
				simpleWordsV.add("sich");
				simpleWordsV.add("sie");
				simpleWordsV.add("uns");
				simpleWordsV.add("unser");
				simpleWordsV.add("wir");
			}

		}

		MyVector builder_v = MyUtil.tokenizeWithDelims(word, 
				" \r\n,;.!?'\"\u201e\u201d\u201c",
				false);

		StringBuilder ret_sb = new StringBuilder(word.length());
		
		for (int i = 0; i < builder_v.size(); i++) {
			String row = (String) builder_v.get(i);
			
			if ("(Br:".equals(row)) {
				ret_sb.append(row);
				continue;
			}
			
			// The lookup is case-insensitive through toLowerCase, so "The" is kept when original
			// is true.
			if (original && simpleWordsV.contains(row.toLowerCase())) {
				ret_sb.append(row);
				continue;
			}
			
			// the first (for long words the first 2 or 3) characters stay, the other letters become "_"
			for (int j = 0; j < row.length(); j++) {
				
				char ch = row.charAt(j);
				
				// Examples without hint length: "because" (7 letters) gives "b______", "important"
				// (9) gives "im_______", and "international" (13) gives "int__________". With
				// originalWithHintLength, a 6-letter token keeps two letters ("before" gives
				// "be____") and a 10-letter token keeps three.
				if (j == 0) {
					ret_sb.append(ch);
				} else if (originalWithHintLength && (j <= 1) && row.length() >= 6) {
					ret_sb.append(ch);
				} else if ((j <= 1) && row.length() >= 8) {
					ret_sb.append(ch);
				} else if (originalWithHintLength && (j <= 2) && row.length() >= 10) {
					ret_sb.append(ch);
				} else if ((j <= 2) && row.length() >= 12) {
					ret_sb.append(ch);
				} else if (" ,.;/\\+%=|$#&@*\r\n\t\u00a0-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387"
						.indexOf(ch) != -1) {
					// Separator and punctuation characters inside a token are copied as they are,
					// so apostrophes and hyphens stay visible.
					ret_sb.append(ch);
				} else if (ch >= '0' && ch <= '9') {
					ret_sb.append(ch);
				} else {
					ret_sb.append('_');
				}
			}
			
			// "\240" - Non-breaking space			
			if (" ".equals(row)) {
				// A token that is a single space is first copied by the loop and then followed by
				// a non-breaking space, so each such space becomes two characters in the result.
				ret_sb.append("\u00a0");
			}
			
		}
		
		return ret_sb.toString();
	}

	/**
	 * Guesses the main level module of a word collection. It counts numeric word codes by their
	 * module among "A1", "A2", "B1" and "B2", and returns the first level to reach six words as
	 * soon as that happens. Example: if the sixth A2 word turns up before any other level has six,
	 * "A2" is returned even if more B1 words follow. Null input, or no level reaching six, gives
	 * null.
	 */
	public static String getSecondaryModulesCode(MyVector exampleDataV) throws Throwable {

		if (exampleDataV == null) return null;
		
		int a1_cnt = 0;
		int a2_cnt = 0;
		int b1_cnt = 0;
		int b2_cnt = 0;

		for (int row = 0; row < exampleDataV.size(); row++) {
			String wordCode = MyWordData.toWordCode(exampleDataV.get(row));
			String moduleCode = null;

			// Only numeric codes are looked up, so generated custom codes never count toward a
			// level.
			if (isNumericWordCode(wordCode)) {
				moduleCode = getDbFileWordModuleCode(wordCode, true, false);

				if ("A1".equals(moduleCode)) {
					a1_cnt++;
					if (a1_cnt > 5)
						return moduleCode;
				} else if ("A2".equals(moduleCode)) {
					a2_cnt++;
					if (a2_cnt > 5)
						return moduleCode;
				} else if ("B1".equals(moduleCode)) {
					b1_cnt++;
					if (b1_cnt > 5)
						return moduleCode;
				} else if ("B2".equals(moduleCode)) {
					b2_cnt++;
					if (b2_cnt > 5)
						return moduleCode;
				}
			}
		}

		return null;
	}



	/**
	 * Fills exampleDataV as completeMyWordDataV does, with no synonym filter and no later-shown
	 * new words. It returns the word codes of the whole vector, including entries that were
	 * already there. A null vector is replaced by a new local one, so the caller then gets its
	 * codes only through the result.
	 */
	public static MyVector completeMyWordDataAndGetWordCodeV(int total_count, MyVector exampleDataV, String moduleCode,
			String category_codes_for_filter_useBy_primaryModule, String subCategoryCode,
			String secondaryModuleCode, MyVector useNotHaveAsExampleDataV, boolean isHavePictureGuaranted)
			throws Throwable {

		if (exampleDataV == null) {
			exampleDataV = new MyVector();
		}
		
		completeMyWordDataV(total_count, exampleDataV, 
				
				moduleCode,
				category_codes_for_filter_useBy_primaryModule,
				subCategoryCode,
				secondaryModuleCode,
				useNotHaveAsExampleDataV,
				
				isHavePictureGuaranted,
				false, false);

		MyVector ret_v = new MyVector();
		for (int i = 0; i < exampleDataV.size(); i++) {
			MyWordData data = MyWordData.toMyWordData(exampleDataV.get(i));
			ret_v.add(data.word_code);
		}

		return ret_v;
	}


	/**
	 * Adds words to exampleDataV until it holds total_count entries or eight rounds have run,
	 * loosening the query a little each round. Each round reads learn words from the system
	 * database with the current module, category, part-of-speech and status filters, shuffles
	 * them, and adds fully loaded MyWordData objects that pass the duplicate checks. A word is
	 * skipped if its code is already present or listed in useNotHaveAsExampleDataV, if it was
	 * shown today, if it lacks a required image, or if it repeats an existing English or Hungarian
	 * text of three or more characters. Some of these checks are dropped in later rounds. Nothing
	 * happens when the vector is already full.
	 */
	public static void completeMyWordDataV(int total_count, MyVector exampleDataV, 
			
			String moduleCode,
			String category_codes_for_filter_useBy_primaryModule, 
			String subCategoryCode,
			String secondaryModuleCode,
			MyVector useNotHaveAsExampleDataV,
			
			boolean isHavePictureGuaranted,
			boolean synonyms_or_near_HungarianWords,
			boolean show_new_elements_later) throws Throwable {
		
		if (exampleDataV.size() < total_count) {
			
			// The module for the later rounds comes first from the words already chosen, then from
			// the excluded words, and finally from the B2 database if one is loaded.
			if (MyUtil.isEmpty(secondaryModuleCode)) secondaryModuleCode = getSecondaryModulesCode(exampleDataV);
			if (MyUtil.isEmpty(secondaryModuleCode)) secondaryModuleCode = getSecondaryModulesCode(useNotHaveAsExampleDataV);
			if (MyUtil.isEmpty(secondaryModuleCode)) {
				MyDb b2Db = MyDbUtil.getDb("B2");
				if (b2Db != null) secondaryModuleCode = b2Db.getModuleCode();
			}

			if (MyUtil.isEmpty(moduleCode)) moduleCode = secondaryModuleCode;

			MyVector useNotHaveAsExampleUs_v = new MyVector();
			MyVector useNotHaveAsExampleHu_v = new MyVector();
			// In synonym mode the English text and first Hungarian meaning of each excluded word
			// are kept, so that words with the same text can be rejected later.
			if (synonyms_or_near_HungarianWords) {
				for (int row = 0; row < useNotHaveAsExampleDataV.size(); row++) {
					MyWordData data = MyWordData.toMyWordData(useNotHaveAsExampleDataV.get(row));
					useNotHaveAsExampleUs_v.add(data.getEn());
					useNotHaveAsExampleHu_v.add(data.getHu(0));
				}
			}
			
			String extraCategory_hk1 = category_codes_for_filter_useBy_primaryModule;
			String partOfSpeech_hk1 = subCategoryCode;
			String extraModule_hk1 = moduleCode;
			
			// These filter values carry over from round to round. Each round changes only some of
			// them, so a value set in one round stays until a later round changes it.
			int learnStatus = 100;
			boolean additionalNewWord = true;
			boolean additionalTesting = true;
			boolean additionalOther = true;
			
			// rounds 1..8 loosen the filters step by step until enough words are collected
			for (int i = 1; i <= 8 && exampleDataV.size() < total_count; i++) {
				
				// Round 1 uses learnStatus 100 with only the 'other' flag on; synonym mode skips
				// it.
				if (i == 1) {
					additionalNewWord = false; 
					additionalTesting = false; 
					additionalOther = true; 
					if (synonyms_or_near_HungarianWords) {
						continue;
					}
				} else if (i == 2) {
					// Round 2 raises learnStatus to 400. Outside synonym mode only the testing
					// flag is on; in synonym mode all three are on.
					learnStatus = 400;
					if (! synonyms_or_near_HungarianWords) {
						additionalNewWord = false;
						additionalTesting = true;
						additionalOther = false;
					} else {
						additionalNewWord = true;
						additionalTesting = true;
						additionalOther = true;
					}
				} else if (i == 3) { 
					
					// Rounds 3 to 7 are skipped when show_new_elements_later is set.
					if (show_new_elements_later) {
						continue;
					}
					
					// Round 3 moves to the secondary module when the current one is "CUSTOM" or
					// empty. It uses the whole module if the registration covers it, otherwise
					// only its free category. When no module, file or free category is available,
					// it sets learnStatus to 400 and skips the round.
					String moduleIsbn = "CUSTOM".equals(extraModule_hk1) ? secondaryModuleCode : extraModule_hk1;
					if (MyUtil.isEmpty(moduleIsbn)) moduleIsbn = secondaryModuleCode;
					if (MyUtil.isEmpty(moduleIsbn)) {
						learnStatus = 400;
						continue;
					}
					
					if (MyRegUtil.getMyReg().isRegisteredByShareware(moduleIsbn) ) {
						extraCategory_hk1 = null;
						extraModule_hk1 = moduleIsbn;
						partOfSpeech_hk1 = null;
					} else {
						// unregistered: only the free category of the module
						MyWordLearningDbFile db = MyDbUtil.getWordDb(moduleIsbn);
						if (db == null) {
							learnStatus = 400;
							continue;
						}
						
						int row = db.getFreeCategoryCodeRowID();
						if (row == -1) {
							learnStatus = 400;
							continue;
						}
						
						extraModule_hk1 = moduleIsbn;
						extraCategory_hk1 = db.englishCategoryDS.getStringValueAt(row, "CATEGORY_CODE");
						partOfSpeech_hk1 = null;
					}
					
					learnStatus = 400;
					
				} else if (i == 4) {
					
					if (show_new_elements_later) {
						continue;
					}
					
					// Round 4 returns to the caller's module and category with learnStatus 200 and
					// the testing and other flags on; the new-word flag keeps its round-2 value.
					extraCategory_hk1 = category_codes_for_filter_useBy_primaryModule;
					partOfSpeech_hk1 = null;
					extraModule_hk1 = moduleCode;
					learnStatus = 200;
					additionalTesting = true;
					additionalOther = true;
				} else if (i == 5) {
					
					if (show_new_elements_later) {
						continue;
					}
					
					// Round 5 also admits new words.
					additionalNewWord = true;
				} else if (i == 6) {
					
					if (show_new_elements_later) {
						continue;
					}
					
					// Round 6 repeats the round-3 module switch but keeps learnStatus 200 and the
					// flags of rounds 4 and 5. When nothing is available it just skips, leaving
					// the filters unchanged.
					String moduleIsbn = "CUSTOM".equals(extraModule_hk1) ? secondaryModuleCode : extraModule_hk1;
					if (MyUtil.isEmpty(moduleIsbn)) moduleIsbn = secondaryModuleCode;
					if (MyUtil.isEmpty(moduleIsbn)) {
						continue;
					}

					if (MyRegUtil.getMyReg().isRegisteredByShareware(moduleIsbn) ) {
						extraCategory_hk1 = null;
					} else {
						MyWordLearningDbFile db = MyDbUtil.getWordDb(moduleIsbn);
						if (db == null) continue;
						int row = db.getFreeCategoryCodeRowID();
						if (row == -1) continue;
						extraCategory_hk1 = db.englishCategoryDS.getStringValueAt(row, "CATEGORY_CODE");
					}
					extraModule_hk1 = moduleIsbn;
					partOfSpeech_hk1 = null;

				} else if (i == 7) {
					
					if (show_new_elements_later) {
						continue;
					}
					
					// Round 7 raises learnStatus to 400 again; in this round the exclusion list
					// and the image requirement are not applied.
					learnStatus = 400;
				}
				
				MyDataStore ds = AppUtil.getSysDataDb().getLearnWords(
						extraModule_hk1,
						extraCategory_hk1, partOfSpeech_hk1,
						null,
						true,
						additionalNewWord,
						additionalTesting,
						additionalOther,
						true, true,
						-1, -1,
						true, true,
						! show_new_elements_later, 
						show_new_elements_later, 
						true,
						learnStatus
						);
				
				MyUtil.shuffle(ds.rowDatas);
				
				// Round 8 keeps nothing from the query: its rows are replaced by the excluded
				// words in shuffled order, so as a last resort those words may be used after all.
				// Row indexes then match the shuffled list, which the data lookup below relies on.
				if (i == 8) {
					// last round: the excluded words themselves
					ds.removeAllRows();
					MyUtil.shuffle(useNotHaveAsExampleDataV);
					for (int j = 0; j < useNotHaveAsExampleDataV.size(); j++) {
						int rowId = ds.addRowWithNulls();
						ds.setValueAt(MyWordData.toWordCode(useNotHaveAsExampleDataV.get(j)), rowId, "word_code");
					}
				}
				
				// In rounds 2 and 3 outside synonym mode, words for which
				// MyKnownRules.canLevelUpMaxDS is true are dropped. The loop runs backwards so
				// that removing a row does not shift rows still to be checked.
				if (! synonyms_or_near_HungarianWords && (i == 2 || i == 3)) {
					for (int row = ds.getRowCount() - 1 ; row >= 0; row--) {
						if (MyKnownRules.canLevelUpMaxDS(ds, row)) ds.removeRow(row);
					}
				}
				
				for (int row = 0; row < ds.getRowCount() && exampleDataV.size() < total_count; row++) {
					String word_code = ds.getStringValueAt(row, "word_code");
					boolean isExists = false;
					
					if (i != 8) {
						for (int j = 0; j < exampleDataV.size(); j++) {
							if (MyWordData.toMyWordData(exampleDataV.get(j)).word_code.equals(word_code)) {
								isExists = true;
								break;
							}
						}
					}
					
					// The exclusion list is not checked in rounds 7 and 8.
					if (! isExists && i != 7 && i != 8) { 
						for (int j = 0; j < useNotHaveAsExampleDataV.size(); j++) {
							if (MyWordData.toWordCode(useNotHaveAsExampleDataV.get(j)).equals(word_code)) {
								isExists = true;
								break;
							}
						}
					}

					if (! isExists && ! synonyms_or_near_HungarianWords && i <= 4) {
						// skip words already displayed today
						String first_displayed = ds.getStringValueAt(row, "displayed_datetime");
						String today = MyUtil.getInstallDateString(MyUtil.getTodayNow());
						// A displayed_datetime that starts with today's date string from
						// MyUtil.getInstallDateString excludes the word. Only rounds 1 to 4
						// outside synonym mode use this check.
						if (!MyUtil.isEmpty(first_displayed) && first_displayed.startsWith(today)) {
							isExists = true;
						}
					}

					if (! isExists) {
						
						MyWordData data;
						
						if (i != 8) {
							// Words from the query are loaded fully here; in round 8 the caller's
							// own objects are reused.
							data = new MyWordData(word_code, false, false);
							data.initFull();
						} else {
							data = MyWordData.toMyWordData(useNotHaveAsExampleDataV.get(row));
						}
						
						// The image check applies in every round except 7, including round 8; a
						// word without an image is skipped with continue.
						if (i != 7 && isHavePictureGuaranted && ! data.hasImage()) {
							continue;
						} 

						data.initForSpeach();
						
						for (int j = 0; j < exampleDataV.size(); j++) {
							MyWordData data2 = MyWordData.toMyWordData(exampleDataV.get(j));
							// Text duplicates shorter than three characters are allowed, so two
							// different words whose English text is "go" are both kept.
							if ( 
								(data2.us_word != null && data2.us_word.length() >= 3 && data2.us_word.equals(data.us_word)) ||
								(data2.hu_word != null && data2.hu_word.length() >= 3 && data2.hu_word.equals(data.hu_word))
								) {
								isExists = true;
								break;
							}
						}

						if (synonyms_or_near_HungarianWords && i != 8) {
							for (int j = 0; j < useNotHaveAsExampleUs_v.size(); j++) {
								String word = (String)useNotHaveAsExampleUs_v.get(j);
								if (word != null && word.length() >= 3 && word.equals(data.us_word)) {
									isExists = true;
									break;
								}
							}
							
							for (int j = 0; j < useNotHaveAsExampleHu_v.size(); j++) {
								String word = (String)useNotHaveAsExampleHu_v.get(j);
								if (word != null && word.length() >= 3 && word.equals(data.hu_word)) {
									isExists = true;
									break;
								}
							}
						}

						if ( ! isExists) {
							exampleDataV.add(data);
						}
					}
				}
				
			}
		}
	}


	/**
	 * Runs the head of the player's queue if it can. An mp3 byte array is played, a Runnable is
	 * run, "WAIT..." starts a timed wait, "SPEAK..." is spoken by TTS, and "STOP" is just removed.
	 * Each handled entry is removed before it runs. Returns true when an entry was handled, or
	 * when playback is stopped (then nothing is removed). Returns false when the queue is empty or
	 * the head is of another kind, in which case it stays in the queue.
	 */
	public static boolean interpretNextPlayOperation(MyPlayMp3 mp3) {
		
		if (mp3.isStoppedPlaying) return true;
		
		if (mp3.playOperationV.size() > 0) {
			
			Object obj = mp3.playOperationV.get(0);
			
			if (obj instanceof byte[]) {
				mp3.playOperationV.removeAt(0);
				mp3.playMp3Bytes((byte[])obj);
				return true;
			} else if (obj instanceof Runnable) {
				mp3.playOperationV.removeAt(0);
				((Runnable)obj).run();
				return true;
			} else if (obj instanceof String) {
				String mp3OperStr = (String)obj;
				if (mp3OperStr.startsWith("WAIT")) {
					mp3.playOperationV.removeAt(0);
					operation_PLAY_WAIT(mp3, mp3OperStr);
					return true;
				} else if (mp3OperStr.startsWith("SPEAK")) {
					mp3.playOperationV.removeAt(0);
					operation_speakTTS(mp3, mp3OperStr);
					return true;
				} else if (mp3OperStr.equals("STOP")) {
					mp3.playOperationV.removeAt(0);
					return true;
				}
				
			}
		}
		return false;
	}

	public static void operation_PLAY_WAIT(MyPlayMp3 mp3, String mp3OperStr) {
		// Example: "WAIT:250" skips the five characters "WAIT:" and waits 250 ms.
		int miliSeconds = MyUtil.stringToInt(mp3OperStr.substring("WAIT".length()+1));
		operation_PLAY_WAIT(mp3, miliSeconds);
	}
	
 	/**
 	 * The wait runs on a new WaitAndPlayNextThread stored in the player's field, which replaces
 	 * the reference to any earlier one.
 	 */
 	public static void operation_PLAY_WAIT(MyPlayMp3 Mp3, int miliSeconds) {
		Mp3.waitAndPlayNextThread = Mp3.new WaitAndPlayNextThread(miliSeconds);
		Mp3.waitAndPlayNextThread.start();
	}

 	// languages for which the TTS error message was already shown
	public static MyHashSet speakTTSWithErrorMsg = new MyHashSet();
	/**
	 * The operation_PLAY_* methods call this before each manual playback, so a failing TTS
	 * language shows its error again once per such playback.
	 */
	public static void reinitSpeakTTSWithErrorMsg() {
		speakTTSWithErrorMsg.clear();
	}
	
	/**
	 * Parses a "SPEAK:<LANG>\t<text>" entry: "SPEAK:EN-GB\thello" gives locale "EN-GB" and text
	 * "\thello". The tab is kept and passed to MyWordData.getWordForSpeach. The error message is
	 * requested only the first time a language fails; after a failure, a 1000 ms wait is posted on
	 * the player.
	 */
	public static void operation_speakTTS(MyPlayMp3 Mp3, String mp3OperStr) {
		String v = mp3OperStr.substring("SPEAK".length()+1);
		int tabIndex = v.indexOf("\t");
		String locale_lang = v.substring(0, tabIndex).toUpperCase();
		boolean isCorrect = Mp3.speakTTS(locale_lang, MyWordData.getWordForSpeach(v.substring(tabIndex)), ! speakTTSWithErrorMsg.contains(locale_lang));
		if (! isCorrect) {
			speakTTSWithErrorMsg.add(locale_lang);
			MyUtil.post(() -> {try {
				operation_PLAY_WAIT(Mp3, 1000);
			} catch (Throwable e) {MyUtil.msgError(e);}});
		}		
	}	
	
	/**
	 * Builds the prefix that operation_speakTTS parses: "SPEAK:" plus the upper-cased locale plus
	 * a tab, so "en-GB" gives "SPEAK:EN-GB\t". The caller appends the text to speak.
	 */
	static public String getSpeakStr(String locale_lang) {
		return "SPEAK:" + locale_lang.toUpperCase() + ("\t");
	}
	
	static public String get_EN_DefStudyLanguage_SpeakStr() {
		return getSpeakStr(MyLanguageUtil.getDefStudyLanguage());
	}	
	
	static public String get_ENGB_SpeakStr() {
		return getSpeakStr("en-GB");
	}
	
	
	static public String get_HU_DefPrgLanguage_SpeakStr() {
		return getSpeakStr(MyLanguageUtil.getDefPrgInterfaceLanguage());
	}	
	

	/**
	 * Plays the English word on demand. It pauses the player, then, on the posted task, queues the
	 * US mp3 or a TTS entry, plus the British mp3 when withBritishMp3 is set. These go to the
	 * front of the queue and the next item starts. An empty enLanguage falls back to the default
	 * study language. A null wordData queues nothing but still calls playNext.
	 */
	public static void operation_PLAY_EN_WORD(String enLanguage, MyPlayMp3 parent, MyWordData wordData, boolean withBritishMp3) throws Throwable {

		String speakStr = getSpeakStr(
				MyUtil.isEmpty(enLanguage) ? MyLanguageUtil.getDefStudyLanguage() : enLanguage
				);

		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();		

		// The queue is built on a posted task after pausePlay; errors there are shown, not thrown
		// to the caller.
		MyUtil.post(() -> {try { 
			
			MyVector operation_v = new MyVector();

			if (wordData != null) {
				if (wordData.us_word_mp3 != null)
					operation_v.add(wordData.us_word_mp3);
				else
					operation_v.add(speakStr + wordData.us_word);
				// The British mp3 is added only when withBritishMp3 is set. There is no TTS fallback for it.
				if (withBritishMp3 && wordData.br_word_mp3 != null)
					operation_v.add(wordData.br_word_mp3);
			}
			
			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();	
			
		} catch (Throwable e) {MyUtil.msgError(e);}});		
		
	}
	
	/**
	 * Same pattern for a Hungarian meaning followed by the English word. It queues the meaning at
	 * huRowId (mp3 if the mp3 vector is long enough, else TTS in the interface language), then the
	 * US mp3 or TTS, then the British mp3 whenever one exists. An index beyond hu_wordV throws
	 * inside the posted task and is shown by msgError.
	 */
	public static void operation_PLAY_HU_EN_WORD(String enLanguage, String prgInterfaceLanguage, MyPlayMp3 parent,
			MyWordData wordData, int huRowId) throws Throwable {

		String studyLanguage = MyUtil.isEmpty(enLanguage) ? MyLanguageUtil.getDefStudyLanguage() : enLanguage;
		String prgLanguage = MyUtil.isEmpty(prgInterfaceLanguage) ? MyLanguageUtil.getDefPrgInterfaceLanguage() : prgInterfaceLanguage;
		
		String studySpeak = getSpeakStr(studyLanguage);
		String prgSpeak = getSpeakStr(prgLanguage);
		
		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();		
		
		MyUtil.post(() -> {try {
			
			MyVector operation_v = new MyVector();
			
			if (wordData != null) {
				if (wordData.hu_word_mp3V != null && wordData.hu_word_mp3V.size() > 0 && huRowId <= wordData.hu_word_mp3V.size() - 1) {
					operation_v.add(wordData.hu_word_mp3V.get(huRowId));
				} else {
					operation_v.add(prgSpeak + wordData.hu_wordV.get(huRowId));
				}
				if (wordData.us_word_mp3 != null) {
					operation_v.add(wordData.us_word_mp3);
				} else {
					operation_v.add(studySpeak + wordData.us_word);
				}
				if (wordData.br_word_mp3 != null) {
					operation_v.add(wordData.br_word_mp3);
				}		
			}
			
			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();	
			
		} catch (Throwable e) {MyUtil.msgError(e);}});
		
	}

	/**
	 * Queues only the Hungarian meaning at huRowId, with the same mp3-or-TTS choice; a null
	 * wordData or a null meaning vector queues nothing.
	 */
	public static void operation_PLAY_HU_WORD(String prgInterfaceLanguage, MyPlayMp3 parent, MyWordData wordData, int huRowId)
			throws Throwable {
		
		String prgLanguage = MyUtil.isEmpty(prgInterfaceLanguage) ? MyLanguageUtil.getDefPrgInterfaceLanguage() : prgInterfaceLanguage;

		String prgSpeak = getSpeakStr(prgLanguage);
		
		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			
			MyVector operation_v = new MyVector();
			
			if (wordData != null && wordData.hu_wordV != null) {
				if (wordData.hu_word_mp3V != null && wordData.hu_word_mp3V.size() > 0 && huRowId <= wordData.hu_word_mp3V.size() - 1) {
					operation_v.add(wordData.hu_word_mp3V.get(huRowId));
				} else {
					operation_v.add(prgSpeak + wordData.hu_wordV.get(huRowId) );
				}
			}
			
			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();	
			
		} catch (Throwable e) {MyUtil.msgError(e);}});
		
	}

	/**
	 * Queues every Hungarian meaning in order, with no waits between them. Each is the mp3 when
	 * the mp3 vector reaches its index, and TTS otherwise.
	 */
	public static void operation_PLAY_HU_WORDS(String prgInterfaceLanguage, MyPlayMp3 parent, MyWordData wordData)
			throws Throwable {

		String prgLanguage = MyUtil.isEmpty(prgInterfaceLanguage) ? MyLanguageUtil.getDefPrgInterfaceLanguage() : prgInterfaceLanguage;

		String prgSpeak = getSpeakStr(prgLanguage);
		
		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			
			MyVector operation_v = new MyVector();
			
			if (wordData != null && wordData.hu_wordV != null) {
				for (int i = 0; i < wordData.hu_wordV.size(); i++) {
					if (wordData.hu_word_mp3V != null && wordData.hu_word_mp3V.size() > 0 && i <= wordData.hu_word_mp3V.size() - 1) {
						operation_v.add(wordData.hu_word_mp3V.get(i));
					} else {
						operation_v.add(prgSpeak + wordData.hu_wordV.get(i));
					}
				}
			}
			
			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();	
			
		} catch (Throwable e) {MyUtil.msgError(e);}});		
	}	
	
	
	/**
	 * Queues the English example at exampleId, recorded or spoken. It reads us_example_mp3V
	 * without a null check, so wordData must have that vector set.
	 */
	public static void operation_PLAY_EN_EXAMPLE(String enLanguage, MyPlayMp3 parent, MyWordData wordData, int exampleId)
			throws Throwable {

		String studySpeak = getSpeakStr(MyUtil.isEmpty(enLanguage) ? MyLanguageUtil.getDefStudyLanguage() : enLanguage);

		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			MyVector operation_v = new MyVector();

			if (wordData != null) {
				if (wordData.us_example_mp3V.size() > 0 && exampleId <= wordData.us_example_mp3V.size() - 1) {
					operation_v.add(wordData.us_example_mp3V.get(exampleId));
				} else {
					operation_v.add(studySpeak + wordData.us_exampleV.get(exampleId));
				}
			}

			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		});
	}

	/**
	 * Hungarian counterpart of operation_PLAY_EN_EXAMPLE, using the interface language for TTS.
	 */
	public static void operation_PLAY_HU_EXAMPLE(String prgInterfaceLanguage, MyPlayMp3 parent, MyWordData wordData, int exampleId) throws Throwable
		 {

		String prgLanguage = MyUtil.isEmpty(prgInterfaceLanguage) ? MyLanguageUtil.getDefPrgInterfaceLanguage() : prgInterfaceLanguage;
		
		String prgSpeak = getSpeakStr(prgLanguage);

		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			MyVector operation_v = new MyVector();

			if (wordData != null) {
				if (wordData.hu_example_mp3V.size() > 0 && exampleId <= wordData.hu_example_mp3V.size() - 1) {
					operation_v.add(wordData.hu_example_mp3V.get(exampleId));
				} else {
					operation_v.add(prgSpeak + wordData.hu_exampleV.get(exampleId));
				}
			}

			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		});
	}	
	

	/**
	 * Queues all English examples in order, with the same per-index mp3-or-TTS choice.
	 */
	public static void operation_PLAY_EN_EXAMPLES(String enLanguage, MyPlayMp3 parent, MyWordData wordData)
			throws Throwable {
		
		String studySpeak = getSpeakStr(MyUtil.isEmpty(enLanguage) ? MyLanguageUtil.getDefStudyLanguage() : enLanguage);

		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			MyVector operation_v = new MyVector();

			if (wordData != null) {
				for (int i = 0; i < wordData.us_exampleV.size(); i++) {
					if (wordData.us_example_mp3V.size() > 0 && i <= wordData.us_example_mp3V.size() - 1) {
						operation_v.add(wordData.us_example_mp3V.get(i));
					} else {
						operation_v.add(studySpeak + wordData.us_exampleV.get(i));
					}
				}
			}

			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
		});	
	}	
	
	/**
	 * Queues all Hungarian examples in order, spoken in the interface language when no mp3 reaches
	 * the index.
	 */
	public static void operation_PLAY_HU_EXAMPLES(String prgInterfaceLanguage, MyPlayMp3 parent,  MyWordData wordData) throws Throwable {
		
		String prgLanguage = MyUtil.isEmpty(prgInterfaceLanguage) ? MyLanguageUtil.getDefPrgInterfaceLanguage() : prgInterfaceLanguage;
		
		String prgSpeak = getSpeakStr(prgLanguage);
		
		reinitSpeakTTSWithErrorMsg();
		parent.pausePlay();
		
		MyUtil.post(() -> {try {
			MyVector operation_v = new MyVector();

			if (wordData != null) {
				for (int i = 0; i < wordData.hu_exampleV.size(); i++) {
					if (wordData.hu_example_mp3V.size() > 0 && i <= wordData.hu_example_mp3V.size() - 1) {
						operation_v.add(wordData.hu_example_mp3V.get(i));
					} else {
						operation_v.add(prgSpeak + wordData.hu_exampleV.get(i));
					}
				}
			}

			parent.addOperationVAtStartAndPause(operation_v);
			parent.playNext();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}});
	}		
		
	/**
	 * True only for a non-null code that MyUtil.isNumberString accepts; generated codes start with
	 * "W==" and so do not qualify.
	 */
	static public boolean isNumericWordCode(String wordCode) {

		if (wordCode == null) {
			return false;
		}

		if (MyUtil.isNumberString(wordCode)) {
			return true;
		}
		
		return false;
	}	
	
	/**
	 * Returns the module code of the first loaded file that contains the word code. Word-learning
	 * files are searched before dictionaries when both flags are set, so list order decides when a
	 * code exists in several files. Null input, or no match, gives null; null list entries are
	 * skipped.
	 */
	static public String getDbFileWordModuleCode(String wordCode, boolean processWordLearning, boolean processDictionaries) throws Throwable {
				
		if (wordCode == null) {
			return null;
		}
		
		int rowid;
		
		if (processWordLearning) {

			for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
				MyWordLearningDbFile db = MyDbUtil.getInstance().wlV.get(i);
				if (db == null) continue;
				rowid = db.getWordCodeRowID(wordCode);
				if (rowid != -1) return db.getModuleCode();
			}
			
		}
		
		if (processDictionaries) {
			for (int i = 0; i < MyDbUtil.getInstance().dictV.size(); i++) {
				MyWordLearningDbFile db = (MyWordLearningDbFile)MyDbUtil.getInstance().dictV.get(i);
				if (db == null) continue;
				rowid = db.getWordCodeRowID(wordCode);
				if (rowid != -1) return db.getModuleCode();
			}
		}
		
		return null;
	}	
	
	/**
	 * Generated custom codes start with "W==" and quiz codes with "W==Q==", so every quiz code is
	 * also a generated code.
	 */
	static public boolean isCustomGeneratedCode(String wordCode) {
		
		if (wordCode == null) {
			return false;
		}
		
		if (wordCode.startsWith(MyLearnUtil.getStartStringOfGeneratedWordCode())) {
			return true;
		}
		
		return false;
	}
	
	static public boolean isCustomGeneratedQuizCode(String wordCode) {
		
		if (! isCustomGeneratedCode(wordCode)) return false;
		
		if (wordCode.startsWith(MyLearnUtil.getStartStringOfGeneratedQuizWordCode())) {
			return true;
		}
		
		return false;
		
	}
	
	static public String generateWordCode(String us_word, String hu_word) throws Throwable {
		return generateWordCode(us_word, hu_word, false);
	}
	
	
	/**
	 * Builds a code for a custom word from its two texts. HTML is turned into plain text; each
	 * text is trimmed, lower-cased and passed through getConvertedGeneratedWord; the two are
	 * joined with "==". Example: "Apple" and "alma" give "W==apple==alma". Quiz codes add the
	 * device id and a random number so that equal texts still get different codes, such as
	 * "W==Q==3-1234567==apple==alma" for DEV_ID 3. Both texts empty gives null.
	 */
	static public String generateWordCode(String us_word, String hu_word, boolean isQuiz) throws Throwable {
		
		if (MyUtil.isEmpty(us_word) && MyUtil.isEmpty(hu_word)) return null;
		
		if (us_word == null) us_word = "";
		if (hu_word == null) hu_word = "";
		
		if (us_word.indexOf("<") != -1) us_word = MyUtil.htmlToPlain(us_word);
		if (hu_word.indexOf("<") != -1) hu_word = MyUtil.htmlToPlain(hu_word);
		
		String strt = isQuiz ? MyLearnUtil.getStartStringOfGeneratedQuizWordCode() : MyLearnUtil.getStartStringOfGeneratedWordCode();

		if (isQuiz) {
			// quiz codes are made unique with the device id and a random number
			int ix = MyUtil.stringToInt(AppUtil.getSysDataDb().getProperty("DEV_ID", "0"));
			strt += ix + "-";
			strt += MyUtil.getRandomInt(10000000);
			strt += "==";
		}
		
		String code = strt + getConvertedGeneratedWord(us_word.trim().toLowerCase()) + "==";		
		
		code += getConvertedGeneratedWord(hu_word.trim().toLowerCase());
		
		code = MyUtil.replaceAll(code, "|", "-");
		code = MyUtil.replaceAll(code, "%", "-");
		code = MyUtil.replaceAll(code, "_", "-");
		
		// Codes longer than 100 characters are cut to 90 and given a suffix from
		// MyUtil.getRandomInt(10000000), so two long texts that share their first 90 characters
		// are told apart by the random part.
		if (code.length() > 100) {
			code = code.substring(0, 90) + MyUtil.getRandomInt(10000000);
		}
		
		return code;
	}	
	
	/**
	 * Text made only of printable ASCII, characters 160 to 591, tabs and line breaks is kept as it
	 * is. At the first other character the rest is Base64 encoded through
	 * MyUtil.officialStringToBase64. If that character sits after index 8 the readable prefix is
	 * kept, so a character at index 10 keeps the first ten characters; at index 8 or earlier the
	 * whole text is encoded.
	 */
	private static String getConvertedGeneratedWord(String wordStr) throws Throwable {

		// from the first character outside ASCII and Latin-1/Latin Extended the rest is Base64 encoded
		for (int char_i = 0; char_i < wordStr.length(); char_i++) {
			char ch = wordStr.charAt(char_i);
			if (ch != '\n' && ch != '\r' && ch != '\t') {
				if ((ch >= 32 && ch <= 126) || (ch >= 160 && ch <= 591)) {
					continue;
				} else {

					if (char_i > 8) {
						return wordStr.substring(0, char_i)
								+ MyUtil.officialStringToBase64(wordStr.substring(char_i));
					}

					return MyUtil.officialStringToBase64(wordStr);
				}
			}
		}

		return wordStr;
	}
	
	/**
	 * Stores one entry of a custom word list. It writes a learn-word row for the code if none
	 * exists, the word's texts for non-numeric codes (or for every code when
	 * AppConstants.isWORDZIEGO), and the category detail with the given order number. With isTran
	 * it runs in its own transaction; otherwise the caller's transaction covers it. Errors are
	 * rethrown after any rollback.
	 */
	static public void saveCustomCategoryItem(String category_code, int orderNumber, String detail_info, String word_code, 
			String en, String hu, String image_url, String image_author,
			String quiz_xml, boolean isTran) throws Throwable {
		
		synchronized ("syncVar") {
			
			try {
				
				if (isTran) AppUtil.getSysDataDb().beginTransaction();
				
				Date modify_date = MyUtil.getTodayNow();
				if (! AppUtil.getSysDataDb().isLearnWordExists(word_code)) {
					
					// A new row starts with no module and zero sync ids.
					AppUtil.getSysDataDb().setLearnWord(null, word_code, modify_date, 0L, 0);
				}
				if (! isNumericWordCode(word_code) || AppConstants.isWORDZIEGO) {
					// Accent-free copies of both texts are stored beside the texts themselves.
					String en_removeAccents = MyWordLearningDbFile.withoutAccents(en);
					String hu_removeAccents = MyWordLearningDbFile.withoutAccents(hu);					
					String source_code = null;
					// When the dictionary search finds a word with a matching meaning that has a
					// playTextDb, the reference "<module code>|<word code>" is stored as
					// source_code.
					MyWordData sourceWordData = getSourceWordData(en, hu);
					if (sourceWordData != null && sourceWordData.playTextDb != null) {
						source_code = sourceWordData.getModule_code() + "|" + sourceWordData.word_code;
					}
					AppUtil.getSysDataDb().setLearnWordExt(word_code, en, hu, 
							en_removeAccents, hu_removeAccents, source_code,
							image_url, image_author, quiz_xml,
							modify_date, 0L, 0, 
							true);
				}
				
				String wordForAddLearnCategoryDetail = "CUSTOM|" + category_code + "|" + word_code;
				
				// The combined key "CUSTOM|<category>|<word code>" may be at most 130 characters;
				// a 97-character word code leaves 25 characters for the category code.
				if (wordForAddLearnCategoryDetail.length() > 130) {
					throw new Exception("ERROR: internal error: unique code length > 130 : " + wordForAddLearnCategoryDetail);
				}
				AppUtil.getSysDataDb().setLearnCategoryDetail("CUSTOM", category_code,
						word_code, orderNumber,
						detail_info, 0L, 0, true);
				
				if (isTran) AppUtil.getSysDataDb().commitTransaction();
			} catch (Throwable e) {
				if (isTran) AppUtil.getSysDataDb().rollbackTransaction();
				throw e;
			}
		} // end synchronized
	}

	/**
	 * Searches MySearchNow for en with a limit of 20 and returns the first hit whose loaded
	 * Hungarian text contains hu, both in lower case. An empty hu matches the first hit, since
	 * every string contains "". Both texts empty, or no match, gives null.
	 */
	public static MyWordData getSourceWordData(String en, String hu) throws Throwable {
		if (MyUtil.isEmpty(en) && MyUtil.isEmpty(hu)) return null;
		
		if (en == null) en = "";
		if (hu == null) hu = "";
		en = en.trim().toLowerCase();
		hu = hu.trim().toLowerCase();

		MySearchNow searchNow = new MySearchNow(en, true, true, true, true, 20);
		if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
			for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
				MyWordData data = searchNow.sourceDS.getWordData(row);
				data.initTextWord();
				if (data.hu_word.toLowerCase().indexOf(hu) != -1) {
					return data;
				}
			}
		}
		return null;
		
	}	
	
	
	/**
	 * Looks for an existing word for the pair. First it tries a search hit with a numeric code
	 * whose Hungarian text equals hu ignoring case; then a generated custom code for en and hu
	 * that already has stored texts. Otherwise it returns null. A null hu never matches a hit,
	 * since equalsIgnoreCase(null) is false.
	 */
	public static String getMatchingWordCode(String en, String hu) throws Throwable {
		if (MyUtil.isEmpty(en) && MyUtil.isEmpty(hu)) return null;
		
		String searchWord = en == null ? "" : en.trim().toLowerCase();

		MySearchNow searchNow = new MySearchNow(searchWord, true, true, true, true, 20);
		if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
			for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
				MyWordData data = searchNow.sourceDS.getWordData(row);
				data.initTextWord();
				if (
						data.hu_word.equalsIgnoreCase(hu)
						 && isNumericWordCode(data.word_code)
						 ) {

					return data.word_code;
				}
			}
		}

		String word_code = generateWordCode(en, hu);
		if (AppUtil.getSysDataDb().isLearnWordExtExists(word_code)) return word_code;
		return null;	
	}

	/**
	 * Toggles a word in a custom list. If the list already holds the code, the detail is removed,
	 * the counters are recalculated and unused custom words are deleted; otherwise the word is
	 * added at the end of the list. A toast names the list either way. On the add path, a quiz
	 * code without quiz XML, an empty code, or a non-numeric code that is not generated is
	 * replaced by generateWordCode(en, hu). Inner calls start no transaction, so with isTran the
	 * whole toggle commits or rolls back as one.
	 */
	static public void saveOrRemoveCustomCategoryItem(String category_code, String category_name, 
			String detail_info,
			String word_code, 
			String en, 
			String hu, 
			String image_url, 
			String image_author,
			String quiz_xml,
			boolean isTran) throws Throwable {

		synchronized ("syncVar") {

			try {

				if (isTran)
					AppUtil.getSysDataDb().beginTransaction();
				
				if (AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", category_code, word_code) > 0) {

					AppUtil.getSysDataDb().deleteLearnCategoryDetail("CUSTOM", category_code, word_code, true);
					recalculateAllCategories("CUSTOM", false);
					AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);
					MyUtil.myToast(MyUtil.fordit(R.string.The_word_HAS_BEEN_REMOVED_from_this_word_list_) + "\n"
							+ MyUtil.fordit(R.string.Word_list) + ": " + category_name);

				} else {

					if (isCustomGeneratedQuizCode(word_code)) {
						if (MyUtil.isEmpty(quiz_xml)) word_code = null;
					}
					
					if (MyUtil.isEmpty(word_code) || ! isNumericWordCode(word_code)) {
						if (! isCustomGeneratedCode(word_code)) {
							word_code = generateWordCode(en, hu);
						}
					}

					int lrI = AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", category_code, null);
					// Example: a list with 4 details gets the new word at order 5.
					int next_orderNumber = lrI + 1;

					// Numeric codes get only the category detail; other codes, or every code when
					// isWORDZIEGO, go through saveCustomCategoryItem, which also stores the texts.
					if (isNumericWordCode(word_code) && ! AppConstants.isWORDZIEGO) {
						AppUtil.getSysDataDb().setLearnCategoryDetail("CUSTOM", category_code, word_code,
								next_orderNumber, detail_info, 0L, 0);
					} else {

						// without a given image the stored one is kept
						String word_image_url;
						String word_image_author;
						MyDataStore ds;
						if (MyUtil.isEmpty(image_url) && (ds = AppUtil.getSysDataDb().getLearnWordExts(word_code)) != null
								&& ds.getRowCount() > 0) {
							word_image_url = ds.getStringValueAt(0, "image_url");
							word_image_author = ds.getStringValueAt(0, "image_author");
						} else {
							word_image_url = image_url;
							word_image_author = image_author;
						}

						saveCustomCategoryItem(category_code, next_orderNumber, detail_info,
						
								word_code,
								en,
								hu,
						
								word_image_url,
								word_image_author,
								quiz_xml,
								
								false);

					}

					MyLearnUtil.recalculateAllCategories("CUSTOM", false);

					MyUtil.myToast(MyUtil.fordit(R.string.The_word_has_been_added_to_this_word_list_) + "\n"
							+ MyUtil.fordit(R.string.Word_list) + ": " + category_name);
				}

				if (isTran)
					AppUtil.getSysDataDb().commitTransaction();

			} catch (Throwable e) {
				if (isTran)
					AppUtil.getSysDataDb().rollbackTransaction();

				throw e;
			}

		} // end synchronized
	}
	
	/**
	 * Deletes a custom list together with its details and the custom words left unused. It then
	 * recalculates the custom counters in a separate transaction, after the deletion is committed,
	 * or right away when isTran is false.
	 */
	public static void deleteCategory(String category_code, boolean isTran) throws Throwable {
		synchronized ("syncVar") {

			try {
				if (isTran)
					AppUtil.getSysDataDb().beginTransaction();

				AppUtil.getSysDataDb().deleteLearnCategoryDetail("CUSTOM", category_code, null, true);
				AppUtil.getSysDataDb().deleteLearnCategory("CUSTOM", category_code, true);

				AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);

				if (isTran)
					AppUtil.getSysDataDb().commitTransaction();

			} catch (Throwable e) {

				if (isTran)
					AppUtil.getSysDataDb().rollbackTransaction();

				throw e;
			}

			// This call sits outside the try, so a failed deletion skips it; errors of the
			// recalculation itself are only shown.
			recalculateAllCategories("CUSTOM", true);

		}
	}

	/**
	 * Collects suggestion texts for an edit popup. With enHuSearch it suggests English words:
	 * first from popupText when no Hungarian text is given, then the English words of hits whose
	 * Hungarian meanings include huWord exactly (and whose English contains enWord, if given).
	 * Otherwise it suggests Hungarian meanings: from popupText when enWord is empty, then from
	 * hits for enWord, filtered by huWord. Most searches run twice, once with one MySearchNow flag
	 * on and once with it off. enWord and huWord must not be null, since they are trimmed at once.
	 */
	public static MyVector getSearchHitV(String popupText, boolean enHuSearch, String enWord, String huWord)
			throws Throwable {
		int LENGOTH_FOR_SEARCH = 2;
		enWord = enWord.trim().toLowerCase();
		huWord = huWord.trim().toLowerCase();

		MyVector ret_v = new MyVector();

		if (enHuSearch) {
			if (popupText != null) {
				// Searching from the popup text needs at least LENGOTH_FOR_SEARCH (2) characters;
				// the English word being edited is not offered back.
				if (popupText.length() >= LENGOTH_FOR_SEARCH && huWord.length() == 0) {
					popupText = popupText.toString();
					popupText = popupText.toLowerCase();
					// first pass with the second search flag on, second pass with it off
					for (int pass = 1; pass <= 2; pass++) {
						MySearchNow searchNow = new MySearchNow(popupText, true, pass == 1, false, true, 30);
						if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
							for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
								MyWordData data = searchNow.sourceDS.getWordData(row);
								data.initTextWord();
								if (!MyUtil.isEmpty(data.br_word)) {
									String br_word = data.br_word;
									if (!br_word.equalsIgnoreCase(enWord)) {
										ret_v.addUnique(br_word);
									}
								}

								if (!MyUtil.isEmpty(data.us_word)) {
									String us_word = data.us_word;
									if (!us_word.equalsIgnoreCase(enWord)) {
										ret_v.addUnique(us_word);
									}
								}

								// Collection stops at 20 suggestions; both the row loop and the
								// pass loop check the size.
								if (ret_v.size() >= 20)
									break;
							}
						}
						if (ret_v.size() >= 20)
							break;
					}
				}
			}
			if (huWord.length() >= LENGOTH_FOR_SEARCH) {
				for (int pass = 1; pass <= 2; pass++) {
					MySearchNow searchNow = new MySearchNow(huWord, false, true, pass == 1, true, 30);
					if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
						for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
							MyWordData data = searchNow.sourceDS.getWordData(row);
							data.initTextWord();

							MyVector word_v = new MyVector();
							word_v.addUnique(data.us_word);
							if (!MyUtil.isEmpty(data.br_word)) {
								word_v.addUnique(data.br_word);
							}
							for (int i = 0; i < word_v.size(); i++) {
								String word = (String) word_v.get(i);

								if (!(MyUtil.isEmpty(enWord) || word.toLowerCase().indexOf(enWord) != -1)) {
									continue;
								}
								// For modules where isA1A2B1B2TOURECON is true and the Hungarian
								// text has several numbered meanings, the full text is also
								// offered as the first candidate.
								MyVector hu_v = MyWordData.tokenizeNumberedText(data.hu_word, true);
								if (hu_v.size() > 1 && MyDbUtil.isA1A2B1B2TOURECON(data.getModule_code())) {
									hu_v.insertElementAt(data.hu_word, 0);
								}
								boolean isAddFullWord = false;
								for (int j = 0; j < hu_v.size(); j++) {
									if (((String) hu_v.get(j)).equalsIgnoreCase(huWord)) {
										isAddFullWord = true;
										break;
									}
								}

								if (isAddFullWord) {
									ret_v.addUnique(word);
								}

							}

							// This limit of 5 ends only the row loop of the current pass, so the
							// second pass can still add more.
							if (ret_v.size() >= 5)
								break;
						}
					}
				}
			}
		} else {

			if (MyUtil.isEmpty(enWord) && popupText != null) {
				if (popupText.length() >= LENGOTH_FOR_SEARCH) {
					popupText = popupText.toString();
					popupText = popupText.toLowerCase();
					for (int pass = 1; pass <= 2; pass++) {
						MySearchNow searchNow = new MySearchNow(popupText, false, pass == 1, false, true, 30);
						if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
							for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
								MyWordData data = searchNow.sourceDS.getWordData(row);
								data.initTextWord();

								MyVector hu_v = MyWordData.tokenizeNumberedText(data.hu_word, true);

								if (hu_v.size() > 1 && MyDbUtil.isA1A2B1B2TOURECON(data.getModule_code())) {
									hu_v.insertElementAt(data.hu_word, 0);
								}
								for (int j = 0; j < hu_v.size(); j++) {
									String hu_word = (String) hu_v.get(j);
									// An empty huWord matches every meaning here, since
									// indexOf("") is 0.
									if (hu_word.toLowerCase().indexOf(huWord) != -1) {
										ret_v.addUnique(hu_word);
									}
								}

								if (ret_v.size() >= 20)
									break;
							}
						}
						if (ret_v.size() >= 20)
							break;
					}
				}
			}

			if (enWord.length() >= LENGOTH_FOR_SEARCH) {
				MySearchNow searchNow = new MySearchNow(enWord, true, true, true, true, 30);
				if (searchNow.sourceDS != null && searchNow.sourceDS.getRowCount() > 0) {
					for (int row = 0; row < searchNow.sourceDS.getRowCount(); row++) {
						MyWordData data = searchNow.sourceDS.getWordData(row);
						data.initTextWord();

						MyVector hu_v = MyWordData.tokenizeNumberedText(data.hu_word, true);

						if (hu_v.size() > 1 && MyDbUtil.isA1A2B1B2TOURECON(data.getModule_code())) {
							hu_v.insertElementAt(data.hu_word, 0);
						}
						for (int j = 0; j < hu_v.size(); j++) {
							String hu_word = (String) hu_v.get(j);
							if (MyUtil.isEmpty(huWord)) {
								ret_v.addUnique(hu_word);
							} else {
								if (hu_word.toLowerCase().indexOf(huWord) != -1) {
									ret_v.addUnique(hu_word);
								}
							}

						}

						// This is a single search pass, stopped after a row once 5 suggestions are
						// held.
						if (ret_v.size() >= 5)
							break;
					}
				}
			}
		}

		return ret_v;
	}

	/**
	 * Offers one search button per searchable part of popupText, pausing playback first. Each
	 * button runs opearation_SEARCH for its own part in the same search direction.
	 */
	public static void opearation_SEARCH_DIALOG(MyPlayMp3 mp3, boolean enhuSearch, String popupText) throws Throwable {
		
		if (mp3.isPlaying()) mp3.pausePlay();
		
		MyVector partV = MySearchableTextParts.getSearchableParts(enhuSearch, popupText);

		MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Special_operations));
		for (int i = 0; i < partV.size(); i++) {
			
			String part = (String)partV.get(i);
			
				alert.addButton(MyUtil.fordit(R.string.Search) + ": " + part, 
						() -> {try {MyLearnUtil.opearation_SEARCH(enhuSearch, part);} catch (Throwable e) {MyUtil.msgError(e);}});				
			
		}
		alert.addCancelButton();
		alert.show();
	}
	
	/**
	 * Opens the search panel and, from the runnable handed to openAndLoadSearchSubPanel, resets it
	 * and searches the text as whole words. The search covers external dictionaries but not
	 * example sentences.
	 */
	public static void opearation_SEARCH(boolean enhuSearch, String fullWordOrFullExample) throws Throwable {
		
		Runnable runnable = new Runnable() {
			public void run(){
				try {
					AppUIUtil.mySearchSubPanel.operation_CLEAR();
					AppUIUtil.mySearchSubPanel.operation_set_searchInExampleSentences_checked(false);
					AppUIUtil.mySearchSubPanel.operation_set_searchInExternalDictionariesCheckBox_checked(true);
					AppUIUtil.mySearchSubPanel.operation_set_searchWholeWordsOnlyCheckBox_checked(true);
					AppUIUtil.mySearchSubPanel.operation_set_enhuSearch(enhuSearch);
					AppUIUtil.mySearchSubPanel.operation_SEARCH(fullWordOrFullExample);
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}	
		};
		
		AppUIUtil.openAndLoadSearchSubPanel(runnable, false);
		
	}	

	/**
	 * Adds a word to a custom list, or removes it if already there (see
	 * saveOrRemoveCustomCategoryItem), in one transaction. It then marks the main panel for a full
	 * refresh and refreshes the search results if the search panel exists. When only a word code
	 * is given, the English and Hungarian texts and the quiz XML are read from the word. Nothing
	 * happens when the code and both texts are empty.
	 */
	public static void addToCustomCategory(String category_code, String category_name, 
			String detail_info,
			String word_code, 
			
			String en, 
			String hu, 
			
			String image_url, 
			String image_author, 
			String quiz_xml) throws Throwable {
		
		if (MyUtil.isEmpty(word_code) && MyUtil.isEmpty(en) && MyUtil.isEmpty(hu)) return;
		
		// only the word code is given: the texts come from the word
		if (! MyUtil.isEmpty(word_code) && MyUtil.isEmpty(en) && MyUtil.isEmpty(hu)) {
			MyWordData data = new MyWordData(word_code, false, false);
			data.initTextWord();
			data.initTextToVector();
			
			en = data.us_word;
			hu = data.hu_word;
			quiz_xml = data.quiz_xml;
		}
		
		MyLearnUtil.saveOrRemoveCustomCategoryItem(category_code, category_name, detail_info, word_code, en, hu,
				image_url, image_author, quiz_xml,
				true);
		
		AppUIUtil.myAppMainPanel.mustRefreshAll();
		if (AppUIUtil.mySearchSubPanel != null) {
			AppUIUtil.mySearchSubPanel.searchResultExpandableListView.myRefresh();
		}
	}
	
	/**
	 * Lets the user pick a custom list for a word given only by code, and toggles the word there;
	 * errors in the callback are shown, not thrown.
	 */
	public static void operation_ADD_TO_LIST(String word_code) throws Throwable {

		categoryCustomChooser(word_code, null, null, null, null, null,
				new MyCategoryChooserInterface() {
					@Override
					public void categoryChooserInterface(String category_code, String category_name,
							String word_code, String en, String hu,
							String image_url, String image_author, String quiz_xml) {
						try {
							MyLearnUtil.addToCustomCategory(category_code, category_name, null, word_code,
									en, hu, image_url, image_author,
									quiz_xml);
							AppUIUtil.myAppMainPanel.mustRefreshAll();
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				});
	}
	
	/**
	 * Shows one button per custom list plus a button that creates a new list, and passes the
	 * chosen list with the word's data to the callback. Lists already holding the word get " (-)"
	 * after their name, and that marked name is what the callback receives. An empty code is
	 * looked up as "*TEMP*".
	 */
	public static void categoryCustomChooser(String word_code, String en, String hu, 
			
			String image_url, 
			String image_author, 
			String quiz_xml, 
			
			MyCategoryChooserInterface categoryChooserInterface) throws Throwable {

		MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_a_word_list));

		MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null, 1);
		
		for (int row = 0; row < ds.getRowCount(); row++) {
			String category_code = ds.getStringValueAt(row, "category_code");
			String category_name = ds.getStringValueAt(row, "name");
			String key_wordCode = word_code;
			if (MyUtil.isEmpty(key_wordCode)) key_wordCode = "*TEMP*";
			// lists already containing the word are marked
			if (AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", category_code, key_wordCode) > 0) {
				category_name += " (-)";
			}

			String category_name_for_button = category_name;

			alert.addButton(category_name_for_button,
					
					() -> {
						categoryChooserInterface.categoryChooserInterface(category_code, category_name_for_button,
								word_code, en, hu,
								image_url, image_author, quiz_xml
								);								
					}
					);
		}
	
		// A new list is created in MyCategoryNewDialog on a posted task; its code and name go to
		// the same callback.
		alert.addButton("(" + MyUtil.fordit(R.string.New_word_list) + ")",
				
				() -> { MyUtil.post(() -> { try {
				
				MyCategoryNewDialogInterface categoryNewDialogInterface = new MyCategoryNewDialogInterface() {
					@Override
					public void resultOfMyCategoryNewDialogInterface(String category_code, String category_name, String category_extra) throws Throwable {
						try {
							categoryChooserInterface.categoryChooserInterface(category_code, category_name,
									word_code, en, hu,
									image_url, image_author, quiz_xml
									);
						} catch (Throwable e) {
							MyUtil.msgError(e);
						}
					}
				};

				new MyCategoryNewDialog(MyUtil.curContext, categoryNewDialogInterface, null).show();
				
				} catch (Throwable e) {MyUtil.msgError(e);}});
			
		}
		);
		alert.addCancelButton();
		alert.show();
	}
	
	/**
	 * Expanded is the default state, so expanding removes the property and collapsing stores "N".
	 * The code "abc" uses the key CATEGORY_FOLDER_EXPANDED_ABC; because the key is upper-cased,
	 * codes that differ only in case share one setting.
	 */
	public static void setCategoryFolderExpanded(String category_code, boolean isExpanded) throws Throwable {
		
		if (MyUtil.isEmpty(category_code)) return;
		
		String propertyCode = "CATEGORY_FOLDER_EXPANDED_" + category_code.toUpperCase();

		if (isExpanded) {
			AppUtil.getSysDataDb().removeProperty(propertyCode);
		} else {
			AppUtil.getSysDataDb().setProperty(propertyCode, "N");
		}

	}
	
	/**
	 * A missing property means expanded, and an empty code also counts as expanded. Any stored
	 * value other than "Y", such as "N", means collapsed.
	 */
	public static boolean isCategoryFolderExpanded(String category_code) throws Throwable {
		
		if (MyUtil.isEmpty(category_code)) return true;
		
		String propertyCode = "CATEGORY_FOLDER_EXPANDED_" + category_code.toUpperCase();
		
		String val = AppUtil.getSysDataDb().getProperty(propertyCode, "Y");

		return "Y".equals(val);
		
	}
	
	/**
	 * Builds the next custom category code for this device: "CODE<DEV_ID>_" plus one more than the
	 * highest numeric suffix in use. Example: with DEV_ID 7 and the codes CODE7_3 and CODE7_12,
	 * the result is CODE7_13; with none, it is CODE7_1. Codes of other devices, such as CODE70_5,
	 * do not match the prefix and do not count.
	 */
	public static String getNewCategoryCode() throws Throwable {

		String startStr = "CODE" + MyUtil.stringToInt(AppUtil.getSysDataDb().getProperty("DEV_ID", "0"))  + "_";
		int ix = 0;
		
		MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null);
		for (int row = 0; row < ds.getRowCount(); row++) {
			String newCode = ds.getStringValueAt(row, "category_code");
			if (newCode != null && newCode.startsWith(startStr)) {
				int int_str = MyUtil.stringToInt(newCode.substring(startStr.length()));
				if (int_str > ix) ix = int_str;
			}
		}
		
		ix++;
		String newWordCode = startStr + ix;
		
		return newWordCode;
	}	
	
	public static String getModuleName(String module_code) throws Throwable {
		return getModuleName(module_code, false);
	}

	/**
	 * Gives the display name of a module. "CUSTOM" gets the translated "Own" text. A loaded module
	 * gets its file's name, prefixed as an external dictionary when extPrefix is set and the
	 * module is not one of the isA1A2B1B2TOURECON modules. A module with no loaded file gets its
	 * code.
	 */
	public static String getModuleName(String module_code, boolean extPrefix) throws Throwable {
		if ("CUSTOM".equals(module_code)) {
			return MyUtil.fordit(R.string.Own);
		} else {
			MyWordLearningDbFile db = MyDbUtil.getWordDb(module_code);
			if (db != null) {
				if (extPrefix && ! MyDbUtil.isA1A2B1B2TOURECON(module_code)) {
					return MyUtil.fordit(R.string.External_dictionary) + ": " + db.getModuleName();
				} else {
					return db.getModuleName();
				}
			}
		}
		
		return module_code;
		
	}
	
	/**
	 * Looks the category name up in the loaded file of the module and, when that gives nothing, in
	 * the system database; an empty category code means all words. The file search stops at the
	 * first file with the module code, even if the category is not in it.
	 */
	public static String getCategoryName(String module_code, String category_code) throws Throwable {

		if (MyUtil.isEmpty(category_code)) {
			return MyUtil.fordit(R.string.All_words);
		} else {
			
			String category_name = null;
			
			MyVector v = MyDbUtil.getDbs();
			for (int i = 0; i < v.size(); i++) {
				MyWordLearningDbFile db = (MyWordLearningDbFile)v.get(i);
				if (db == null) continue;
				if (db.getModuleCode().equals(module_code)) {
					int row = db.getCategoryCodeRowID(category_code);
					if (row != -1) category_name = db.englishCategoryDS.getStringValueAt(row, "NAME");
					break;
				}
			}
			
			if (MyUtil.isEmpty(category_name)) {
				category_name = AppUtil.getSysDataDb().getLearnCategoryName(module_code, category_code);
			}

			return category_name;
		}

	}	
	
	/**
	 * The quiz prefix "W==Q==" extends the generated prefix, which isCustomGeneratedQuizCode
	 * depends on.
	 */
	public static String getStartStringOfGeneratedQuizWordCode() {
		return getStartStringOfGeneratedWordCode() + "Q==";
	}
	
	
	public static String getStartStringOfGeneratedWordCode() {
		return "W==";
	}
	
}
