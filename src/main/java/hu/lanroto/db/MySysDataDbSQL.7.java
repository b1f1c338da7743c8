package hu.lanroto.db;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MySysDataDbSQL extends MyDbSQL {
	
	private static String getDownloadUrlXMLPw() {
		return "DOWNLOAD_URL_XML_PW_PLACEHOLDER";
	}

	/**
	 * For every module code and CUSTOM, passes CLOSE to updateLearnStat2 when today's learn_stat
	 * row still has an open last operation.
	 */
	public void updateLearnStatCloseAll() throws Throwable {
		// last lezárása minden modulban
		Date today = MyUtil.getOnlyDate(MyUtil.getTodayNow());
		// The time part is dropped before formatting, so every call on the same day queries the
		// same learn_date string.
		String todayString = MyUtil.getInstallDateString(today);
		
		// Runs one more pass than wlCodeV has entries. Indices 0 to size-1 take module codes, and
		// the extra last pass uses CUSTOM. With 3 codes, i runs 0..3 and i=3 is CUSTOM. An empty
		// wlCodeV still checks CUSTOM.
		for (int i = 0; i < MyDbUtil.getInstance().wlCodeV.size() + 1; i++) {
			// utolso
			String moduleCode = i <= MyDbUtil.getInstance().wlCodeV.size() - 1 ?
					(String)MyDbUtil.getInstance().wlCodeV.get(i) : "CUSTOM";
			
			// Only today's rows for this module whose last operation is set and not CLOSE are
			// considered. LIMIT 0, 1 keeps at most one of them. The type vector holds one entry
			// per selected column, in order.
			MyDataStore dataStore = query("SELECT last_operation, category_code FROM learn_stat" +
					" WHERE learn_date=" + quote(todayString) + 
					" and module_code=" + quote(moduleCode) +
					" and last_operation<>'' and last_operation<>'CLOSE'" +
					" ORDER BY learn_date DESC LIMIT 0, 1", new MyVector().addAgain(3).addAgain(3));
			
			if (dataStore != null && dataStore.getRowCount() > 0) {
				String lastOperation = dataStore.getStringValueAt(0, 0);
				String categoryCode = dataStore.getStringValueAt(0, 1);
				// Rows with the empty default category_code are skipped and never get a CLOSE
				// here.
				if (MyUtil.isEmpty(categoryCode) == false && 
						"CLOSE".equals(lastOperation) == false) {
					updateLearnStat2(today, "CLOSE", moduleCode, categoryCode, "");
				}
			}
		}
	}
	
	/**
	 * Writes one learngame row keyed by game_id. Because game_id has a unique index, INSERT OR
	 * REPLACE drops an existing row with the same id and inserts a fresh one. Columns left out
	 * (mod_up_id or mod_dev_id when null) then take their default 0 rather than keeping the old
	 * value.
	 */
	public void setLearnGame(long gameId, String gamePin, String studentNickname,
			String name, String imageUrl, String isQuiz, String quizHeaderXml,
			String origModuleCode, String origCategoryCode, int taskCount, int playerCount,
			String gameXml, Date expirationDatetime, String gameResultXml,
			Date modifyDate, Long modUpId, Integer modDevId) throws Throwable {
		
		String installDateTime = MyUtil.getInstallDateTimeString(expirationDatetime);		
		String installDate = MyUtil.getInstallDateTimeString(modifyDate);		
		
		String sql = "";
		// The two column lists differ only in mod_up_id. The VALUES part below must append the
		// optional values in the same order (mod_up_id, then mod_dev_id), or they land in the
		// wrong columns.
		if (modUpId != null) {
			sql = "INSERT OR REPLACE INTO learngame (" +
				"game_id, " + 
				"game_pin, " +
				"student_nickname, " +
				"name, " +
				"image_url, " +
				"is_quiz, " +
				"quiz_header_xml, " +
				"orig_module_code, " +
				"orig_category_code, " +
				"task_count, " +
				"player_count, " +
				"game_xml, " +
				"expirationdatetime, " +
				"game_result_xml, " +
				"modify_date, " +
				"mod_up_id";
		} else {
			sql = "INSERT OR REPLACE INTO learngame (" +
			"game_id, " + 
			"game_pin, " +
			"student_nickname, " +
			"name, " +
			"image_url, " +
			"is_quiz, " +
			"quiz_header_xml, " +
			"orig_module_code, " +
			"orig_category_code, " +
			"task_count, " +
			"player_count, " +
			"game_xml, " +
			"expirationdatetime, " +
			"game_result_xml, " +
			"modify_date";			
		}
		
		if (modDevId != null) {
			sql += ", mod_dev_id";	
		}
		
		// Fifteen fixed values in the same order as the column list above. Numbers go in unquoted,
		// and text goes through quote().
		sql += ") VALUES (" + 
			gameId + ", " + 
			quote(gamePin) + ", " +
			quote(studentNickname) + ", " +
			quote(name) + ", " +
			quote(imageUrl) + ", " +
			quote(isQuiz) + ", " +
			quote(quizHeaderXml) + ", " +
			quote(origModuleCode) + ", " +
			quote(origCategoryCode) + ", " +
			taskCount + ", " +
			playerCount + ", " +
			" " + quote(gameXml) + ", " +
			" " + quote(installDateTime) + ", " +
			" " + quote(gameResultXml) + ", " +
			" " + quote(installDate);
			
		if (modUpId != null) {
			sql += ", " + modUpId;
		}		
			
		if (modDevId != null) {
			sql += ", " + modDevId;
		}		
			
		sql += ")";		
		
		execSQL(sql);
	}
	
	/**
	 * With syncDeleted, each matching game_id is written to sync_deleted under table name
	 * learngame before the row is removed. This must run before the DELETE, because afterwards the
	 * query finds nothing. If no row matches, nothing is recorded.
	 */
	public void deleteLearnGame(long gameId, boolean syncDeleted) throws Throwable {
		String wherePart = "game_id=" + gameId;
		
		if (syncDeleted) {
			MyDataStore dataStore = query(MyUtil.isEmpty(wherePart) == false ? "SELECT game_id" + 
					" FROM learngame WHERE  " + 
					wherePart : "SELECT game_id" + 
					" FROM learngame WHERE ", 
					new MyVector().addAgain(1));
			
			for (int i = 0; i < dataStore.getRowCount(); i++) {
				// game_id is read as an Integer and stored as text in table_unique_code.
				String gameCode = "" + dataStore.getIntegerValueAt(i, 0);
				execSQL("INSERT OR REPLACE INTO sync_deleted" +
						" (table_name, table_unique_code" + 
						") VALUES (" +
						"'learngame'" + 
						", " + quote(gameCode) + ")"); 
			}
		}
		
		execSQL(MyUtil.isEmpty(wherePart) == false ? "DELETE FROM learngame" + 
				" WHERE " + wherePart :
				"DELETE FROM learngame");
	}
	
	/**
	 * Returns learngame rows, newest modify_date first. With getFileXmlColumns, game_xml and
	 * game_result_xml come after the fifteen common columns, so columns 0 to 14 keep the same
	 * index in both shapes.
	 */
	public MyDataStore getLearnGames(long gameId, 
			boolean getFileXmlColumns) throws Throwable {
		String sql = getFileXmlColumns == false ? "SELECT " +
				"game_id, " +
				"game_pin, " +
				"student_nickname, " +
				"name, " +
				"image_url, " +
				"is_quiz, " +
				"quiz_header_xml, " +
				"orig_module_code, " +
				"orig_category_code, " +
				"task_count, " +
				"player_count, " +
				"expirationdatetime, " +
				"modify_date, " +
				"mod_up_id, " +
				"mod_dev_id" :
				
				"SELECT " +
				"game_id, " +
				"game_pin, " +
				"student_nickname, " +
				"name, " +
				"image_url, " +
				"is_quiz, " +
				"quiz_header_xml, " +
				"orig_module_code, " +
				"orig_category_code, " +
				"task_count, " +
				"player_count, " +
				"expirationdatetime, " +
				"modify_date, " +
				"mod_up_id, " +
				"mod_dev_id, " +
				"game_xml, " +
				"game_result_xml";
		
		sql += " FROM learngame";
		String wherePart = "";
		
		// If MyUtil.isEmpty treats gameId as empty, no filter is added and every game is returned.
		if (MyUtil.isEmpty(Long.valueOf(gameId)) == false) {
			wherePart = "game_id=" + gameId;
		}
		
		if (MyUtil.isEmpty(wherePart) == false) {
			sql += " WHERE " + wherePart;
		}
		sql += " ORDER BY modify_date DESC";
		
		// One type entry per selected column in the same order: 15 for the common columns. Adding
		// or moving a column in the SELECT means changing this list too.
		MyVector sqlTypes = new MyVector()
		.addAgain(5)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(1)
		.addAgain(1)
		.addAgain(3)
		.addAgain(3)
		.addAgain(5)
		.addAgain(1);

		// These two entries match game_xml and game_result_xml, which come last in the longer
		// SELECT.
		if (getFileXmlColumns) {
			sqlTypes.addAgain(3);
			sqlTypes.addAgain(3);
		}
		
		return query(sql, sqlTypes);
	}

	public static MyDbSQLTable getDownloadTable() {
		MyDbSQLTable res = new MyDbSQLTable("download");
		res.addDef("id" , "INTEGER");
		res.addDef("name" , "VARCHAR");
		res.addDef("xml_url" , "VARCHAR");
		res.addDef("refresh_prgversion" , "VARCHAR");
		res.addDef("refresh_date" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_download_1", new MyVector()
		.addAgain("id"));
		res.addIndex("UNIQUE INDEX", "IX_download_2", new MyVector()
		.addAgain("name"));
		return res;
	}

	public static MyDbSQLTable getDownloadDetailTable() {
		MyDbSQLTable res = new MyDbSQLTable("download_detail");
		res.addDef("id" , "INTEGER");
		res.addDef("download_id" , "INTEGER");
		res.addDef("module_code" , "VARCHAR");
		res.addDef("lang" , "VARCHAR");
		res.addDef("db_type" , "VARCHAR");
		res.addDef("shareware_type" , "VARCHAR");
		res.addDef("xml_content" , "VARCHAR");
		res.addDef("small_image_url" , "VARCHAR");
		res.addDef("large_image_url" , "VARCHAR");
		res.addDef("small_image" , "BLOB");
		res.addDef("large_image" , "BLOB");
		res.addDef("module_date" , "VARCHAR");
		res.addDef("refresh_date" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_download_detail_1", new MyVector()
		.addAgain("id"));
		// Non-unique, so several download_detail rows can share a module_code.
		res.addIndex("INDEX", "IX_download_detail_2", new MyVector()
		.addAgain("module_code"));
		return res;
	}
	
	private static String getPriceUrlXMLPw() {
		return "PRICE_URL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getPriceTable() {
		MyDbSQLTable res = new MyDbSQLTable("price");
		res.addDef("id" , "INTEGER");
		res.addDef("name" , "VARCHAR");
		res.addDef("xml_url" , "VARCHAR");
		res.addDef("refresh_prgversion" , "VARCHAR");
		res.addDef("refresh_date" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_price_1", new MyVector()
		.addAgain("id"));
		res.addIndex("UNIQUE INDEX", "IX_price_2", new MyVector()
		.addAgain("name"));
		return res;
	}

	private static String getPriceDetailXMLPw() {
		return "PRICE_DETAIL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getPriceDetailTable() {
		MyDbSQLTable res = new MyDbSQLTable("price_detail");
		res.addDef("id" , "INTEGER");
		res.addDef("price_id" , "INTEGER");
		res.addDef("code" , "VARCHAR");
		res.addDef("shareware_types" , "VARCHAR");
		res.addDef("xml_content" , "VARCHAR");
		res.addDef("small_image_url" , "VARCHAR");
		res.addDef("large_image_url" , "VARCHAR");
		res.addDef("small_image" , "BLOB");
		res.addDef("large_image" , "BLOB");
		res.addDef("refresh_date" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_price_detail_1", new MyVector()
		.addAgain("id"));
		// code is unique across all price_detail rows, not only within one price_id.
		res.addIndex("UNIQUE INDEX", "IX_price_detail_2", new MyVector()
		.addAgain("code"));
		return res;
	}

	private static String getRegWebXMLPw() {
		return "REG_WEB_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getRegTable() {
		MyDbSQLTable res = new MyDbSQLTable("reg");
		res.addDef("id" , "INTEGER");
		res.addDef("name" , "VARCHAR");
		res.addDef("xml_regweb" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_reg_1", new MyVector()
		.addAgain("id"));
		res.addIndex("UNIQUE INDEX", "IX_reg_2", new MyVector()
		.addAgain("name"));
		return res;
	}

	private static String getRegDetailXMLPw() {
		return "REG_DETAIL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getRegDetailTable() {
		MyDbSQLTable res = new MyDbSQLTable("reg_detail");
		res.addDef("id" , "INTEGER");
		res.addDef("reg_id" , "INTEGER");
		res.addDef("shareware_type" , "VARCHAR");
		res.addDef("xml_content" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_reg_detail_1", new MyVector()
		.addAgain("id"));
		// Unique on shareware_type alone, not together with reg_id, so each shareware type has one
		// reg_detail row across all reg rows.
		res.addIndex("UNIQUE INDEX", "IX_reg_detail_2", new MyVector()
		.addAgain("shareware_type"));
		return res;
	}

	public static MyDbSQLTable getBlogTable() {
		MyDbSQLTable res = new MyDbSQLTable("blog");
		res.addDef("id" , "INTEGER");
		res.addDef("code" , "VARCHAR");
		res.addDef("title" , "VARCHAR");
		res.addDef("subtitle" , "VARCHAR");
		res.addDef("text" , "VARCHAR");
		res.addDef("received_datetime" , "VARCHAR");
		res.addDef("valid_to_datetime" , "VARCHAR");
		res.addDef("is_notified" , "VARCHAR");
		res.addDef("is_read" , "VARCHAR");
		res.addDef("is_visible" , "VARCHAR");
		
		res.addDef("popup_from_datetime" , "VARCHAR");
		res.addDef("popup_to_datetime" , "VARCHAR");
		res.addDef("popup_days_from_install" , "INTEGER");
		res.addDef("popup_days_from_last_install" , "INTEGER");

		res.addIndex("UNIQUE INDEX", "IX_blog_1", new MyVector()
		.addAgain("id"));
		res.addIndex("UNIQUE INDEX", "IX_blog_2", new MyVector()
		.addAgain("code"));
		return res;
	}

	public static MyDbSQLTable getRecommTable() {
		MyDbSQLTable res = new MyDbSQLTable("recomm");
		res.addDef("id" , "INTEGER");
		res.addDef("group_name" , "VARCHAR", "", "''");
		res.addDef("group_image_url" , "VARCHAR");
		res.addDef("group_background_color" , "VARCHAR");
		res.addDef("name" , "VARCHAR");
		res.addDef("author" , "VARCHAR");
		res.addDef("author_image_url" , "VARCHAR");
		res.addDef("image_url" , "VARCHAR");
		res.addDef("task_count" , "INTEGER");
		res.addDef("orig_program_type" , "VARCHAR");
		res.addDef("orig_module_code" , "VARCHAR");
		res.addDef("orig_category_code" , "VARCHAR");
		res.addDef("orig_reg_email_id" , "INTEGER");
		res.addDef("lang1" , "VARCHAR", "NOT NULL", "''");
		res.addDef("lang2" , "VARCHAR", "NOT NULL", "''");
		res.addDef("is_quiz" , "VARCHAR", "NOT NULL", "N");
		res.addDef("order_num" , "INTEGER");

		res.addIndex("UNIQUE INDEX", "IX_recomm_1", new MyVector()
		.addAgain("id"));
		return res;
	}

	public static MyDbSQLTable getLearnWordTable() {
		MyDbSQLTable res = new MyDbSQLTable("learnword");
		res.addDef("word_code" , "VARCHAR");
		res.addDef("module_code" , "VARCHAR");
		
		res.addDef("displayed" , "INTEGER");
		res.addDef("displayed_datetime" , "VARCHAR");
		
		res.addDef("known_datetime" , "VARCHAR");
		res.addDef("checked_datetime" , "VARCHAR");
		res.addDef("checked_count" , "INTEGER");
		res.addDef("example_checked_datetime" , "VARCHAR");
		res.addDef("example_checked_count" , "INTEGER");
		res.addDef("example_checked_status" , "VARCHAR");
		
		res.addDef("modify_date" , "VARCHAR");
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		// word_code is unique on its own, across all modules. IX_learnword_2 serves lookups
		// filtered by module.
		res.addIndex("UNIQUE INDEX", "IX_learnword_1", new MyVector()
		.addAgain("word_code"));
		res.addIndex("INDEX", "IX_learnword_2", new MyVector()
		.addAgain("module_code")
		.addAgain("word_code"));
		res.addIndex("INDEX", "IX_learnword_3", new MyVector()
		.addAgain("mod_up_id"));
		return res;
	}
	
	public static MyDbSQLTable getLearnWordExtTable() {
		MyDbSQLTable res = new MyDbSQLTable("learnwordext");
		res.addDef("word_code" , "VARCHAR");
		res.addDef("word1" , "VARCHAR");
		res.addDef("word2" , "VARCHAR");
		res.addDef("word1_search" , "VARCHAR");
		res.addDef("word2_search" , "VARCHAR");
		res.addDef("source" , "VARCHAR");
		res.addDef("image_url" , "VARCHAR");
		res.addDef("image_author" , "VARCHAR");
		res.addDef("quiz_xml" , "VARCHAR");
		
		res.addDef("modify_date" , "VARCHAR");
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		res.addIndex("UNIQUE INDEX", "IX_learnwordext_1", new MyVector()
		.addAgain("word_code"));
		res.addIndex("INDEX", "IX_learnwordext_2", new MyVector()
		.addAgain("word1"));
		res.addIndex("INDEX", "IX_learnwordext_3", new MyVector()
		.addAgain("word2"));
		res.addIndex("INDEX", "IX_learnwordext_4", new MyVector()
		.addAgain("word1_search"));
		res.addIndex("INDEX", "IX_learnwordext_5", new MyVector()
		.addAgain("word2_search"));

		res.addIndex("INDEX", "IX_learnwordext_6", new MyVector()
		.addAgain("mod_up_id"));
		return res;
	}

	public static MyDbSQLTable getLearnCategoryTable() {
		MyDbSQLTable res = new MyDbSQLTable("learncategory");
		res.addDef("module_code" , "VARCHAR");
		res.addDef("category_code" , "VARCHAR");
		res.addDef("name" , "VARCHAR");
		res.addDef("description" , "VARCHAR");
		res.addDef("folder_name", "VARCHAR", "", "''");
		res.addDef("orig_program_type" , "VARCHAR");
		res.addDef("orig_module_code" , "VARCHAR");
		res.addDef("orig_category_code" , "VARCHAR");
		res.addDef("orig_reg_email_id" , "INTEGER");
		res.addDef("lang1" , "VARCHAR", "NOT NULL", "''");
		res.addDef("lang2" , "VARCHAR", "NOT NULL", "''");
		res.addDef("is_quiz" , "VARCHAR", "NOT NULL", "N");
		res.addDef("quiz_header_xml" , "VARCHAR");
		
		res.addDef("difficulty" , "VARCHAR", "NOT NULL", "''");
		res.addDef("primary_tag" , "VARCHAR", "NOT NULL", "''");
		res.addDef("tags" , "VARCHAR", "NOT NULL", "''");
		res.addDef("shared" , "VARCHAR", "NOT NULL", "N");
		res.addDef("order_num" , "INTEGER");
		res.addDef("subcategory" , "VARCHAR", "NOT NULL", "N");
		res.addDef("image_url" , "VARCHAR");
		res.addDef("image_author" , "VARCHAR");

		res.addDef("known" , "INTEGER", "NOT NULL", "0");
		res.addDef("checked" , "INTEGER", "NOT NULL", "0");
		res.addDef("example_checked" , "INTEGER", "NOT NULL", "0");
		res.addDef("word_count" , "INTEGER", "NOT NULL", "0");
		res.addDef("time_sec" , "INTEGER", "NOT NULL", "0");
		res.addDef("time_sec_learn" , "INTEGER", "NOT NULL", "0");
		res.addDef("time_sec_check" , "INTEGER", "NOT NULL", "0");
		
		res.addDef("modify_date" , "VARCHAR");
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		// category_code is unique only within its module_code.
		res.addIndex("UNIQUE INDEX", "IX_learncategory_1", new MyVector()
		.addAgain("module_code")
		.addAgain("category_code"));
		res.addIndex("INDEX", "IX_learncategory_2", new MyVector()
		.addAgain("mod_up_id"));
		return res;
	}
	
	public static MyDbSQLTable getLearnCategoryDetailTable() {
		MyDbSQLTable res = new MyDbSQLTable("learncategory_detail");
		res.addDef("module_code" , "VARCHAR");
		res.addDef("category_code" , "VARCHAR");
		res.addDef("word_code" , "VARCHAR");
		res.addDef("order_num" , "INTEGER", "NOT NULL", "0");
		res.addDef("subcategory_code" , "VARCHAR");
		
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		// A word can appear at most once per category of a module.
		res.addIndex("UNIQUE INDEX", "IX_learncategory_detail_1", new MyVector()
		.addAgain("module_code")
		.addAgain("category_code")
		.addAgain("word_code"));
		res.addIndex("INDEX", "IX_learncategory_detail_2", new MyVector()
		.addAgain("word_code"));		
		res.addIndex("INDEX", "IX_learncategory_detail_3", new MyVector()
		.addAgain("mod_up_id"));
		return res;
	}
	
	public static MyDbSQLTable getLearnStatTable() {
		MyDbSQLTable res = new MyDbSQLTable("learn_stat");
		res.addDef("learn_date" , "VARCHAR");
		res.addDef("module_code" , "VARCHAR");
		// NOT NULL with default '' lets rows without a category collide on IX_learn_stat_1. In
		// SQLite, NULLs count as distinct in a unique index, so NULL rows could repeat per day and
		// module.
		res.addDef("category_code" , "VARCHAR", "NOT NULL", "''");
		res.addDef("day_time_sec" , "INTEGER");
		res.addDef("day_time_sec_learn" , "INTEGER");
		res.addDef("day_time_sec_check" , "INTEGER");
		res.addDef("day_displayed_count" , "INTEGER");
		res.addDef("day_displayed_count_learn" , "INTEGER");
		res.addDef("day_displayed_count_check" , "INTEGER");
		res.addDef("day_known_count" , "INTEGER");
		res.addDef("day_known_count_ok" , "INTEGER");
		res.addDef("day_known_count_notok" , "INTEGER");
		res.addDef("day_checked_count" , "INTEGER");
		res.addDef("day_checked_count_ok" , "INTEGER");
		res.addDef("day_checked_count_notok" , "INTEGER");
		res.addDef("day_example_checked_count" , "INTEGER");
		res.addDef("day_example_checked_count_ok" , "INTEGER");
		res.addDef("day_example_checked_count_notok" , "INTEGER");
		res.addDef("last_operation" , "VARCHAR");
		res.addDef("last_operation_datetime" , "VARCHAR");
		res.addDef("last_operation_word_code" , "VARCHAR");

		res.addDef("word_count" , "INTEGER");
		res.addDef("word_known_count" , "INTEGER");
		res.addDef("word_checked_count" , "INTEGER");
		res.addDef("example_checked_count" , "INTEGER");

		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		// At most one row per day, module and category. A module can therefore have several rows
		// for one learn_date.
		res.addIndex("UNIQUE INDEX", "IX_learn_stat_1", new MyVector()
		.addAgain("learn_date")
		.addAgain("module_code")
		.addAgain("category_code"));
		return res;
	}

	public static MyDbSQLTable getLearnGameTable() {
		MyDbSQLTable res = new MyDbSQLTable("learngame");
		res.addDef("game_id", "INTEGER");
		res.addDef("game_pin", "VARCHAR");
		res.addDef("student_nickname", "VARCHAR");
		res.addDef("name", "VARCHAR");
		res.addDef("image_url", "VARCHAR");
		res.addDef("is_quiz", "VARCHAR");
		res.addDef("quiz_header_xml", "VARCHAR");
		res.addDef("orig_module_code", "VARCHAR");
		res.addDef("orig_category_code", "VARCHAR");
		res.addDef("task_count", "INTEGER");
		res.addDef("player_count", "INTEGER");
		res.addDef("game_xml", "VARCHAR");
		res.addDef("expirationdatetime", "VARCHAR");
		res.addDef("game_result_xml", "VARCHAR");
		res.addDef("modify_date", "VARCHAR");
		// setLearnGame omits these columns when given null, so the default 0 is what gets stored
		// then.
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		// This unique index is what makes INSERT OR REPLACE in setLearnGame overwrite instead of
		// adding a second row for the same game_id.
		res.addIndex("UNIQUE INDEX", "IX_learngame_1", new MyVector()
		.addAgain("game_id"));
		res.addIndex("INDEX", "IX_learngame_2", new MyVector()
		.addAgain("game_pin"));
		return res;
	}

	@Override
	public MyVector getTableDefs() {
		// This class's tables are appended after the ones returned by super.
		MyVector res = super.getTableDefs();
		res.add(getDownloadTable());
		res.add(getDownloadDetailTable());
		res.add(getPriceTable());
		res.add(getPriceDetailTable());
		res.add(getRegTable());
		res.add(getRegDetailTable());
		res.add(getBlogTable());
		res.add(getRecommTable());
		res.add(getLearnWordTable());
		res.add(getLearnWordExtTable());
		res.add(getLearnCategoryTable());
		res.add(getLearnCategoryDetailTable());
		res.add(getLearnStatTable());
		res.add(getLearnGameTable());
		return res;
	}	
	
	@Override
	public String getDefStruVersion() {
		return "3.9";
	}

	public void myInit() throws Throwable {
	}
		
}
