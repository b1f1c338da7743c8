package hu.lanroto.db;

import hu.lanroto.sync.MySyncTable;
import hu.lanroto.sync.MySyncTables;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MySysDataDbSQL extends MyDbSQL {
	
	//Feltétel: tetszőleges index
	public void setLearnExampleChecked(String word_code, int index, int example_max_count, boolean checked) throws Throwable	{
		
		if (MyUtil.isEmpty(word_code)) return;
		
		if (index < 0) return;
		
		if (index >= example_max_count) return;
		
		Date modify_date = MyUtil.getTodayNow();
				
		// 0. Kijelölés
		MyDataStore learnwords = getLearnWords(word_code);
		
		// 1. Már létezik a szó?
		if (learnwords == null || learnwords.getRowCount() < 1) return;
		
		int displayed = MyUtil.isNull(learnwords.getIntegerValueAt(0, "displayed"),0);
		Date displayed_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "displayed_datetime"));
		Date known_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "known_datetime"));
		Date checked_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "checked_datetime"));
		int checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "checked_count"),0);
		Date example_checked_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "example_checked_datetime"));
		int example_checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "example_checked_count"),0);
		String example_checked_status = learnwords.getStringValueAt(0, "example_checked_status");
		if (example_checked_status == null) example_checked_status = "";
				
		//example_checked: true: példa pipálva, false: egyébként
		int example_checked_count_old = example_checked_count; 
		int isNotExist = 0; // van még pipálatlan példa
		// example_checked_status holds one "index," token per checked example, e.g. "0,2,". A full
		// round of checks clears it and adds one to example_checked_count.
		String index_outerUsage = index + ",";
		//ha nem volt eddig, akkor bejegyzés
		if (checked)
		{			
			int ii;
			if (example_checked_status.indexOf(index_outerUsage) == -1) 
				example_checked_status += index_outerUsage;
			
			// Every index from 0 to example_max_count-1 must have its token for the round to count
			// as complete. For example, with a max of 3 and status "0,2,", checking 1 gives
			// "0,2,1,", which is complete, so the count goes up by one and the status becomes "".
			for (ii=0; ii<example_max_count; ii++) 
				if (example_checked_status.indexOf(ii + ",") != -1)
				{}
				else { isNotExist = 1; break; } // TUDOM, hogy van még pipálatlan
			
			// minden példa pipálva: a számláló nő, a pipák törlődnek
			if (isNotExist == 0)
			{
				example_checked_count++;
				example_checked_status = "";
			}
		}
		else
		{
			example_checked_status = example_checked_status.trim();
			// Unchecking right after a completed round: take the round back and restore every
			// token (for a max of 3, "0,1,2,"), so the removal below leaves the other examples
			// checked.
			if (example_checked_count > 0)
				if (MyUtil.isEmpty(example_checked_status)) 
				{
					example_checked_count--;
					example_checked_status = "";
					
					int ii;
					for (ii=0;ii<example_max_count;ii++) example_checked_status += ii + ",";
				}			
			
			if (example_checked_status.indexOf(index_outerUsage) != -1) example_checked_status = MyUtil.replaceAll(example_checked_status, index_outerUsage, "").trim();
			else 
			{
				// The index was not checked, so one finished round is taken away and all checks
				// are dropped. The count never goes below 0.
				example_checked_count--;
				example_checked_status = "";
				if (example_checked_count < 0) example_checked_count = 0;
			}
		}
		
		// learncategory, ha szükséges
		if (example_checked_count != example_checked_count_old)
		{
			// The value passed on is -1 when the word drops to zero finished rounds while it had a
			// date, +1 when it gets its first date, and 0 otherwise.
			int example_checked_plus = -1;

			if (example_checked_count == 0) 
			{
				if (example_checked_datetime == null) example_checked_plus = 0;
				example_checked_datetime = null;
			}
			else
			{
				example_checked_plus = (example_checked_datetime == null) ? 1 : 0;
				example_checked_datetime = MyUtil.getTodayNow();
			}
			//example_checked_datetime, example_checked_count
			updateLearnCategoryKnownCheckedPlus(word_code, 0, 0, example_checked_plus);
		}
		
		// 2. Egyébként módosít
		setLearnWord(null, word_code, 
				displayed, MyUtil.getTodayNow(), known_datetime, checked_datetime, checked_count, example_checked_datetime, 
				example_checked_count, example_checked_status, 
				modify_date, (long) 0, 0);		
	}
	
	/**
	 * Returns the number of finished rounds, plus one if index is checked in the current round.
	 * For example, a count of 2 with status "1," and index 1 gives 3. An empty word_code or a
	 * missing row gives 0 or only the status part.
	 */
	public int getLearnExampleCheckedCount(String word_code, int index) throws Throwable	{
		
		if (MyUtil.isEmpty(word_code)) return 0;
		
		// 0. Kijelölés
		MyDataStore learnwords = getLearnWords(word_code);
		
		// 1. Bejegyzes
		int example_checked_count = 0;
		String example_checked_status = "";
		
		if (!(learnwords == null || learnwords.getRowCount() < 1))
		{		
			example_checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "example_checked_count"),0);
			example_checked_status = learnwords.getStringValueAt(0, "example_checked_status");
		}
		
		if (example_checked_status == null) example_checked_status = "";
				
		int pipa_count = example_checked_count;
		
		if (example_checked_status.indexOf(index + ",") != -1) pipa_count += 1;
			
		return pipa_count;
	}
	
	public void updateEmptyDisplayedDateTime() throws Throwable	{
		// Fills in a missing displayed_datetime with the current time for words already displayed,
		// so later reads always find a date for them.
		String sql = "UPDATE learnword SET displayed_datetime = " + quote(MyUtil.getInstallDateTimeString(MyUtil.getTodayNow())) + 
				" WHERE displayed>0 and displayed_datetime IS null";
		execSQL(sql);
	}
	
	/**
	 * Sets mod_up_id to -100 on non-CUSTOM rows that hold no learning progress. The
	 * mod_up_id<>-100 condition skips rows already marked, so a rerun changes nothing.
	 */
	public void updateLearnwordRowsDoNotNeedToSynchronize() throws Throwable {
		String sql;
		
		//1. Learnword
		sql = "UPDATE learnword SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100 and displayed=0 and displayed_datetime is null and " +
				"checked_count=0 and example_checked_count=0";
		execSQL(sql);
		
		//2. learncategory
		sql = "UPDATE learncategory SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100 and known=0 and checked=0 and example_checked=0";
		execSQL(sql);
		
		//3. learncategory_detail
		sql = "UPDATE learncategory_detail SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100";
		execSQL(sql);
	}
	
	/**
	 * Sets mod_up_id and mod_dev_id to 0 in every table listed in MySyncTables, each through that
	 * table's own db.
	 */
	void markToSyncAll() throws Throwable {
		MySyncTables syncTables = new MySyncTables();
		MyVector syncTableV = syncTables.syncTableV; 
		
		int table_count = syncTableV.size();
		int ii;
		for (ii=0;ii<table_count;ii++) 
		{
			MySyncTable syncTable = (MySyncTable) syncTableV.get(ii);
			String sql = "UPDATE " + syncTable.table + " SET mod_up_id = 0, mod_dev_id = 0";
			if (!MyUtil.isEmpty(syncTable.plusWhere)) sql += " and " + syncTable.plusWhere;
			syncTable.db.execSQL(sql);
		}
		
	}
	
	//Lekérdezett learnword rekorddal vagy anélkül
	public void setLearnWordExt(String word_code, MyDataStore learnwordextStore, boolean reset_mod_up_id_dev_id) throws Throwable
	{
		Date modify_date = MyUtil.getTodayNow();
		String word1 = null;
		String word2 = null;
		String word1_search = null;
		String word2_search = null;
		String source = null;
		String image_url = null;
		String image_author = null;
		String quiz_xml = null;
		long mod_up_id = 0;
		int mod_dev_id = 0;
				
		if (!(learnwordextStore == null || learnwordextStore.getRowCount() <= 0))
		{
			word1 = learnwordextStore.getStringValueAt(0, "word1"); 
			word2 = learnwordextStore.getStringValueAt(0, "word2");
			word1_search = learnwordextStore.getStringValueAt(0, "word1_search");
			word2_search = learnwordextStore.getStringValueAt(0, "word2_search");
			source = learnwordextStore.getStringValueAt(0, "source");
			image_url = learnwordextStore.getStringValueAt(0, "image_url");
			image_author = learnwordextStore.getStringValueAt(0, "image_author");
			quiz_xml = learnwordextStore.getStringValueAt(0, "quiz_xml");
			modify_date = MyUtil.getInstallDateTime(learnwordextStore.getStringValueAt(0, "modify_date"));
			mod_up_id = MyUtil.isNull(learnwordextStore.getLongValueAt(0, "mod_up_id"), Long.valueOf(0L));
			mod_dev_id = MyUtil.isNull(learnwordextStore.getIntegerValueAt(0, "mod_dev_id"),0);
		}
		
		if (reset_mod_up_id_dev_id)
		{
			modify_date = MyUtil.getTodayNow();
			mod_up_id = 0;
			mod_dev_id = 0;
		}
		
		// check_before_save is false, so the row is always written.
		setLearnWordExt(word_code, word1, word2, word1_search, word2_search, source, image_url, image_author, quiz_xml, modify_date, (long) mod_up_id, mod_dev_id, false);
	}
	
	/**
	 * With check_before_save, the write is skipped when an existing row matches on all content
	 * fields. modify_date, mod_up_id and mod_dev_id are not compared, so a change only to those is
	 * not saved. A missing row is always written.
	 */
	public void setLearnWordExt(String word_code, String word1, String word2, String word1_search, String word2_search, String source, String image_url, String image_author, String quiz_xml, Date modify_date, Long mod_up_id, Integer mod_dev_id, boolean check_before_save) throws Throwable	{
				
		// 1. Check
		if (check_before_save)
		{
			boolean changed = true;
			MyDataStore learnWordExtStore = getLearnWordExts(word_code);
			if (!(learnWordExtStore == null || learnWordExtStore.getRowCount() <= 0))
			{
				changed = false;
				String learnWordExtStore_word1 = learnWordExtStore.getStringValueAt(0, "word1"); 
				String learnWordExtStore_word2 = learnWordExtStore.getStringValueAt(0, "word2");
				String learnWordExtStore_word1_search = learnWordExtStore.getStringValueAt(0, "word1_search"); 
				String learnWordExtStore_word2_search = learnWordExtStore.getStringValueAt(0, "word2_search"); 
				String learnWordExtStore_source = learnWordExtStore.getStringValueAt(0, "source");
				String leaerWordExtStore_image_url = learnWordExtStore.getStringValueAt(0, "image_url");
				String leaerWordExtStore_image_author = learnWordExtStore.getStringValueAt(0, "image_author");
				String learnWordExtStore_quiz_xml = learnWordExtStore.getStringValueAt(0, "quiz_xml");
				
				if (MyUtil.compare(word1, learnWordExtStore_word1) != 0) changed = true;
				if (MyUtil.compare(word2, learnWordExtStore_word2) != 0) changed = true;
				if (MyUtil.compare(word1_search, learnWordExtStore_word1_search) != 0) changed = true;
				if (MyUtil.compare(word2_search, learnWordExtStore_word2_search) != 0) changed = true;
				if (MyUtil.compare(source, learnWordExtStore_source) != 0) changed = true;
				if (MyUtil.compare(image_url, leaerWordExtStore_image_url) != 0) changed = true;
				if (MyUtil.compare(image_author, leaerWordExtStore_image_author) != 0) changed = true; 
				if (MyUtil.compare(quiz_xml, learnWordExtStore_quiz_xml) != 0) changed = true;
			}
						
			if (!changed) return;
		} // if (check_before_save)
				
		// 2. Save
		String modify_date_str = MyUtil.getInstallDateTimeString(modify_date);
		
		// INSERT OR REPLACE deletes and re-inserts the row. A mod column left out because it is
		// null takes the column default, not the earlier value.
		String _sql = "INSERT OR REPLACE INTO learnwordext (word_code, word1, word2, word1_search, word2_search, source, image_url, image_author, quiz_xml, modify_date";
		// a mod_up_id és a mod_dev_id mindegyike hiányozhat
		
		if (mod_up_id != null) _sql += ", mod_up_id";
		if (mod_dev_id != null) _sql += ", mod_dev_id"; 
		_sql += ") VALUES (" +		
			quote(word_code) + "," +
			quote(word1) + "," +
			quote(word2) + "," +
			quote(word1_search) + "," +
			quote(word2_search) + "," +
			quote(source) + "," +			 
			quote(image_url) + "," +
			quote(image_author) + "," +
			quote(quiz_xml) + "," +
			" " + quote(modify_date_str);
		
		if (mod_up_id != null) _sql += ", " + ((long)(mod_up_id));
		if (mod_dev_id != null) _sql += ", " + ((int)(mod_dev_id));
		_sql += ")"; 
		
		execSQL(_sql);
	}
	
	/**
	 * Creates an empty learnwordext row first if none exists, so row 0 can be read below. Only a
	 * real change is saved, and it is saved with reset sync ids.
	 */
	public void updateLearnWordExtImageUrl(String word_code, String image_url, String image_author)	throws Throwable		
	{
		MyDataStore learnwordExtList = getLearnWordExts(word_code);
		if (learnwordExtList == null || learnwordExtList.getRowCount() == 0) 
		{
			setLearnWordExt(word_code, null, true);
			learnwordExtList = getLearnWordExts(word_code);
		}
		
		String image_url_old = learnwordExtList.getStringValueAt(0, "image_url");
		String image_author_old = learnwordExtList.getStringValueAt(0, "image_author");
		
		boolean changed = false;
		if (MyUtil.compare(image_url, image_url_old) != 0) changed = true;
		if (MyUtil.compare(image_author, image_author_old) != 0) changed = true;
		if (!changed) return;
				
		learnwordExtList.setValueAt(image_url, 0, "image_url");
		learnwordExtList.setValueAt(image_author, 0, "image_author");
		setLearnWordExt(word_code, learnwordExtList, true);
	}
	
	/**
	 * Same pattern as updateLearnWordExtImageUrl, for quiz_xml.
	 */
	public void updateLearnWordExtQuizXml(String word_code, String quiz_xml)	throws Throwable		
	{
		
		MyDataStore learnwordExtList = getLearnWordExts(word_code);
		if (learnwordExtList == null || learnwordExtList.getRowCount() == 0) 
		{
			setLearnWordExt(word_code, null, true);
			learnwordExtList = getLearnWordExts(word_code);
		}
		String quiz_xml_old = learnwordExtList.getStringValueAt(0, "quiz_xml");
		
		boolean changed = false;
		if (MyUtil.compare(quiz_xml, quiz_xml_old) != 0) changed = true;
		if (!changed) return;
				
		learnwordExtList.setValueAt(quiz_xml, 0, "quiz_xml");
		setLearnWordExt(word_code, learnwordExtList, true);
	}
	
	/**
	 * With register, every learnwordext row found for word_code is logged in sync_deleted before
	 * the delete. The lookup must run first, because afterwards nothing is left to find.
	 */
	public void deleteLearnWordExt(String word_code, boolean register) throws Throwable
	{	
		if (register)
		{
			String sql_get = "SELECT word_code FROM learnwordext WHERE word_code=" + quote(word_code);
			// oszlop típuskódok
			MyVector sql_get_types = new MyVector().addAgain(3);
			MyDataStore ds = query(sql_get, sql_get_types);
			
			int ii;
			for (ii=0;ii<ds.getRowCount();ii++)
			{
				String sql_reg_delete = "INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learnwordext', " + 
					quote(ds.getStringValueAt(ii, 0)) + ")";
				execSQL(sql_reg_delete);
			}
		}
		
		String sql = "DELETE FROM learnwordext WHERE word_code=" + quote(word_code);
		execSQL(sql);
	}
	
	public MyDataStore getLearnWordExts(String word_code) throws Throwable	{
		return getLearnWordExts(word_code, null, 0);
	}

	/**
	 * Returns null when both word_code and where_right are empty. Otherwise where_right is
	 * appended to the WHERE clause as raw SQL, after "and" if word_code is also given. top_numb <=
	 * 0 means no LIMIT.
	 */
	public MyDataStore getLearnWordExts(String word_code, String where_right, int top_numb) throws Throwable	{
		
		if (MyUtil.isEmpty(word_code) && MyUtil.isEmpty(where_right)) return null;
		
		String where_part = "";
		if (!MyUtil.isEmpty(word_code)) where_part += "word_code=" + quote(word_code);			
		if (!MyUtil.isEmpty(where_right))
		{
			if (!"".equals(where_part)) where_part += " and ";
			where_part += where_right;
		}
		
		String SQL = "SELECT word_code, word1, word2, word1_search, word2_search, source, image_url, image_author, quiz_xml, modify_date, mod_up_id, mod_dev_id " +
				"  FROM learnwordext WHERE " + where_part;
		SQL += " ORDER BY word_code";
		
		if (top_numb > 0) SQL += " LIMIT 0, " + top_numb;
		
		// oszlop típuskódok
		MyVector sqlTypesV = new MyVector();
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(3);
		sqlTypesV.addAgain(5);
		sqlTypesV.addAgain(1);
		MyDataStore ds = query(SQL, sqlTypesV);
		return ds;
	}
	
	public boolean isLearnWordExtExists(String word_code) throws Throwable {
		String SQL = "SELECT count(*)  FROM learnwordext WHERE word_code=" + quote(word_code);		
		MyVector sqlTypesV = new MyVector();
		sqlTypesV.addAgain(1);		
		
		MyDataStore ds = query(SQL, sqlTypesV);
		
		int count = 0;
		if (!(ds == null || ds.getRowCount() <= 0))
			count = ds.getIntegerValueAt(0, 0);
		
		return count > 0 ? true : false;		
	}
	
	/**
	 * Writes a learncategory row from the first row of learnCategoryStore, using the defaults
	 * below when the store is null or empty. When the store has a row with a null order_num, the
	 * value becomes 0, not the default 1.
	 */
	public void setLearnCategory(String module_code, String category_code, MyDataStore learnCategoryStore, boolean reset_mod_up_id_dev_id) throws Throwable	{
		Date modify_date = MyUtil.getTodayNow();
		String name = "";
		String description = "";
		String folder_name = "";
		long mod_up_id = 0;
		int mod_dev_id = 0;
		String orig_program_type = null;
		String orig_module_code = null;
		String orig_category_code = null;
		int orig_reg_email_id = 0;
		String lang1 = "";
		String lang2 = "";
		String is_quiz = "N";
		String quiz_header_xml = null;
		String difficulty = "";
		String primary_tag = "";
		String tags = "";
		String shared = "N";
		int order_num = 1;
		String subcategory = "N";
		String image_url = null;
		String image_author = null;
		int known = 0;
		int checked = 0;
		int example_checked = 0;
		int word_count = 0;
		int time_sec = 0;
		int time_sec_learn = 0;
		int time_sec_check = 0;
				
		if (!(learnCategoryStore == null || learnCategoryStore.getRowCount() <= 0))
		{
			name = learnCategoryStore.getStringValueAt(0, "name"); 
			description = learnCategoryStore.getStringValueAt(0, "description");
			folder_name = learnCategoryStore.getStringValueAt(0, "folder_name");			
			if (folder_name == null) folder_name = "";
			
			orig_program_type = learnCategoryStore.getStringValueAt(0, "orig_program_type"); 
			orig_module_code = learnCategoryStore.getStringValueAt(0, "orig_module_code"); 
			orig_category_code = learnCategoryStore.getStringValueAt(0, "orig_category_code");
			orig_reg_email_id = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "orig_reg_email_id"),0);
			lang1 = learnCategoryStore.getStringValueAt(0, "lang1"); 
			lang2 = learnCategoryStore.getStringValueAt(0, "lang2");
			
			is_quiz = MyUtil.isNull(learnCategoryStore.getStringValueAt(0, "is_quiz"), "N"); 
			quiz_header_xml = learnCategoryStore.getStringValueAt(0, "quiz_header_xml");
			
			difficulty = learnCategoryStore.getStringValueAt(0, "difficulty");
			
			primary_tag = learnCategoryStore.getStringValueAt(0, "primary_tag");
			tags = learnCategoryStore.getStringValueAt(0, "tags");
			shared = learnCategoryStore.getStringValueAt(0, "shared");
			
			order_num =  MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "order_num"),0);
			
			subcategory = learnCategoryStore.getStringValueAt(0, "subcategory");
			
			image_url = learnCategoryStore.getStringValueAt(0, "image_url"); 
			image_author = learnCategoryStore.getStringValueAt(0, "image_author");
			
			known = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "known"),0);
			checked = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "checked"),0);
			example_checked = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "example_checked"),0);
			word_count = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "word_count"),0);
			
			time_sec =  MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "time_sec"),0);
			time_sec_learn = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "time_sec_learn"),0);
			time_sec_check = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "time_sec_check"),0);
						
			modify_date = MyUtil.getInstallDateTime(learnCategoryStore.getStringValueAt(0, "modify_date"));
			mod_up_id = MyUtil.isNull(learnCategoryStore.getLongValueAt(0, "mod_up_id"), Long.valueOf(0L));
			mod_dev_id = MyUtil.isNull(learnCategoryStore.getIntegerValueAt(0, "mod_dev_id"),0);
		}
		
		if (reset_mod_up_id_dev_id)
		{
			modify_date = MyUtil.getTodayNow();
			mod_up_id = 0;
			mod_dev_id = 0;
		}
		
		setLearnCategory(module_code, category_code, name, description, folder_name,
				orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id, lang1, lang2, is_quiz, quiz_header_xml,  
				difficulty, primary_tag, tags, shared, order_num, subcategory, image_url, image_author, known, checked, example_checked, word_count, 
				time_sec, time_sec_learn, time_sec_check, 
				modify_date, (long) mod_up_id, (int) mod_dev_id);
	}
	
	/**
	 * Null folder_name, lang1, lang2, difficulty, primary_tag and tags are stored as "". Null
	 * is_quiz, shared and subcategory are stored as "N". Other text fields can stay NULL. The mod
	 * columns behave as in setLearnWordExt: a null one is left out of the insert.
	 */
	public void setLearnCategory(String module_code, String category_code, String name, String description, String folder_name,
			String orig_program_type, String orig_module_code, String orig_category_code, int orig_reg_email_id, String lang1, String lang2, 
			String is_quiz, String quiz_header_xml, 
			String difficulty, String primary_tag, String tags, String shared, int order_num, String subcategory, String image_url, String image_author, 
			int known, int checked, int example_checked, int word_count,			
			int time_sec, int time_sec_learn, int time_sec_check, 
			Date modify_date, Long mod_up_id, Integer mod_dev_id) throws Throwable	
	{
		
		String modify_date_str = MyUtil.getInstallDateTimeString(modify_date);
				
		if (folder_name == null) folder_name = "";
		if (lang1 == null) lang1 = "";
		if (lang2 == null) lang2 = "";
		
		if (is_quiz == null) is_quiz = "N";
		
		if (difficulty == null) difficulty = "";
		
		if (primary_tag == null) primary_tag = "";
		if (tags == null) tags = "";
		if (shared == null) shared = "N";
		
		if (subcategory == null) subcategory = "N";
		
		//a mod_* mindegyike hiányozhat
		String _sql = "INSERT OR REPLACE INTO learncategory " +
				"(module_code, category_code, name, description, " +
				"folder_name, orig_program_type, orig_module_code, orig_category_code, "  +
				"orig_reg_email_id, lang1, lang2, " +
				"is_quiz, quiz_header_xml, " +
				"difficulty, primary_tag, tags, shared, order_num, subcategory, " +
				"image_url, image_author, known, checked, example_checked, word_count, " +				
				"time_sec, time_sec_learn, time_sec_check, " +
				"modify_date";
		
		if (mod_up_id != null) _sql += ", mod_up_id";
		if (mod_dev_id != null) _sql += ", mod_dev_id";
		_sql += ") VALUES (" +
				quote(module_code) + "," +
				quote(category_code) + "," +
				quote(name) + "," +
				quote(description) + "," +				
				quote(folder_name) + "," +
				quote(orig_program_type) + "," +
				quote(orig_module_code) + "," +
				quote(orig_category_code) + "," +
				orig_reg_email_id + "," +
				quote(lang1) + "," +
				quote(lang2) + "," +
				quote(is_quiz) + "," +
				quote(quiz_header_xml) + "," +
				quote(difficulty) + "," + 
				quote(primary_tag) + "," + quote(tags) + "," +
				quote(shared) + "," + order_num + "," +
				quote(subcategory) + "," + 
				quote(image_url) + "," + quote(image_author) + "," +  
				known + "," +
				" " + checked + "," + example_checked + "," + word_count + "," +
				" " + time_sec + "," + time_sec_learn + "," + time_sec_check + "," +
				quote(modify_date_str);
		if (mod_up_id != null) _sql += ", " + ((long)(mod_up_id));
		if (mod_dev_id != null) _sql += ", " + ((int)(mod_dev_id));
		_sql += ")"; 
		
		execSQL(_sql);
	}
	
	public void updateLearnCategoryName(String module_code, String category_code, String name, String description) throws Throwable	{
		
		MyDataStore learnCategoryList = getLearnCategories(module_code, category_code);
		if (learnCategoryList == null || learnCategoryList.getRowCount() == 0) 
		{
			// learnCategoryList is null or empty here, so a row with default values is created
			// before the name is compared.
			setLearnCategory(module_code, category_code, learnCategoryList, true);
			learnCategoryList = getLearnCategories(module_code, category_code);
		}
		
		String name_old = learnCategoryList.getStringValueAt(0, "name");
		String description_old = learnCategoryList.getStringValueAt(0, "description");
		
		boolean changed = false;
		if (MyUtil.compare(name, name_old) != 0) changed = true;
		if (MyUtil.compare(description, description_old) != 0) changed = true;
		// Only a real change to name or description is written. The write resets the sync ids and
		// the date.
		if (!changed) return;
				
		learnCategoryList.setValueAt(name, 0, "name");
		learnCategoryList.setValueAt(description, 0, "description");
		setLearnCategory(module_code, category_code, learnCategoryList, true);
	}
	
}
