package hu.lanroto.db;

import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyUtilBase;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Data access for the reg, reg_detail, blog, recomm and learnword tables. Every statement is built
 * as a string, with text values passed through quote() and numbers appended as they are. In each
 * query the type list has one entry per selected column, in column order, so adding or moving a
 * column means changing both.
 */
public class MySysDataDbSQL extends MyDbSQL {

	public int getRegMaxId() throws Throwable {
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		// On an empty table max(id) gives one row holding NULL, which is turned into 0 below.
		MyDataStore ds = query("SELECT max(id) FROM reg", vTypes);
		if(ds.getRowCount() == 0)
			return 0;
		Integer iVal = ds.getIntegerValueAt(0, 0);
		return ((iVal != null) ? iVal.intValue() : 0);
	}

	/**
	 * New ids are the current maximum plus one: max 7 gives 8, an empty table gives 1. The value
	 * is read and used in separate statements, so two writers doing this at once can get the same
	 * id.
	 */
	public int getRegNextId() throws Throwable {
		return (getRegMaxId() + 1);
	}

	public MyDataStore getRegs() throws Throwable {
		return getRegs(0, null);
	}

	/**
	 * A regId of 0 or less and an empty name each drop their filter. Both set gives "id=5 and
	 * name='x'", neither returns every reg.
	 */
	public MyDataStore getRegs(int regId, String name) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(regId > 0) {
			whereSQL = "id=" + regId;
		}
		if(!MyUtil.isEmpty(name)) {
			if(!"".equals(whereSQL)) {
				whereSQL += " and ";
			}
			whereSQL += "name=" + quote(name);
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id, name  FROM reg WHERE " + whereSQL;
		} else {
			sql = "SELECT id, name  FROM reg";
		}
		sql += " ORDER BY name";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		return query(sql, vTypes);
	}

	/**
	 * Returns -1 when nothing matches or the id is NULL. An empty name does not filter, so the
	 * first id in name order is returned.
	 */
	public int getRegId(String name) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(!MyUtil.isEmpty(name)) {
			whereSQL = "name=" + quote(name);
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id  FROM reg WHERE " + whereSQL;
		} else {
			sql = "SELECT id  FROM reg";
		}
		sql += " ORDER BY name";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		Integer iVal = Integer.valueOf(-1);
		if(ds != null && ds.getRowCount() > 0) {
			iVal = ds.getIntegerValueAt(0, 0);
			iVal = ((iVal != null) ? iVal : -1);
		}
		return iVal;
	}

	/**
	 * Looks up the existing row for this reg and shareware type so that INSERT OR REPLACE
	 * overwrites it rather than adding another. A null record writes nothing and returns -1.
	 */
	public int setRegDetail(int regId, MyRegRecord regRec) throws Throwable {
		if(regRec == null)
			return -1;
		int id = getRegDetailId(regId, regRec.shareware);
		String xmlContent = regRec.getXML();
		return setRegDetail(regId, id, regRec.shareware, xmlContent);
	}

	public int setRegDetail(int regId, int id, String sharewareType,
	  String xmlContent) throws Throwable {
		// Without a shareware type nothing is written and -1 is returned.
		if(MyUtil.isEmpty(sharewareType))
			return -1;
		id = ((id > 0) ? id : getRegDetailNextId());
		// The XML is stored encrypted with the same password that getRegDetails uses to decrypt
		// it, so both must keep going through these two helpers.
		xmlContent = getEncryptedRegDetailXML(xmlContent);
		String sql = "INSERT OR REPLACE INTO reg_detail" +
		  " (reg_id, id, shareware_type, xml_content)" +
		  " VALUES (" + regId + "," + id +
		  ", " + quote(sharewareType) + ", " + quote(xmlContent) + ")";
		execSQL(sql);
		return id;
	}

	private static String getEncryptedRegDetailXML(String xmlContent) {
		return MyUtilBase.stringToEncryptedBase64String(xmlContent, getRegDetailXMLPw());
	}

	private static String getDecryptedRegDetailXML(String xmlContent) {
		return MyUtilBase.encryptedBase64StringToString(xmlContent, getRegDetailXMLPw());
	}

	public void deleteRegDetails(int regId) throws Throwable {
		execSQL("DELETE FROM reg_detail WHERE reg_id=" + regId);
	}

	public void deleteRegDetails() throws Throwable {
		execSQL("DELETE FROM reg_detail");
	}

	public int getRegDetailMaxId() throws Throwable {
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query("SELECT max(id) FROM reg_detail", vTypes);
		if(ds.getRowCount() == 0)
			return 0;
		Integer iVal = ds.getIntegerValueAt(0, 0);
		return ((iVal != null) ? iVal.intValue() : 0);
	}

	public int getRegDetailNextId() throws Throwable {
		return (getRegDetailMaxId() + 1);
	}

	/**
	 * A regId of 0 or less returns the details of all regs. The xml_content values are decrypted
	 * in the returned store, so callers always get plain XML.
	 */
	public MyDataStore getRegDetails(int regId) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(regId > 0) {
			whereSQL = "reg_id=" + regId;
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id, shareware_type, xml_content  FROM reg_detail WHERE " + whereSQL;
		} else {
			sql = "SELECT id, shareware_type, xml_content  FROM reg_detail";
		}
		sql += " ORDER BY id";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		MyDataStore ds = query(sql, vTypes);
		if(ds != null) {
			for(int i = 0; i < ds.getRowCount(); i ++) {
				String xmlContent = ds.getStringValueAt(i, "xml_content");
				xmlContent = getDecryptedRegDetailXML(xmlContent);
				ds.setValueAt(xmlContent, i, "xml_content");
			}
		}
		return ds;
	}

	/**
	 * A regId of 0 or less searches all regs. With several matches the lowest id wins because of
	 * the ordering.
	 */
	public int getRegDetailId(int regId, String sharewareType) throws Throwable {
		String whereSQL = "shareware_type=" + quote(sharewareType);
		if(regId > 0) {
			whereSQL += " and reg_id=" + regId;
		}
		String sql = "SELECT id  FROM reg_detail WHERE " + whereSQL;
		sql += " ORDER BY id";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		Integer iVal = Integer.valueOf(-1);
		if(ds != null && ds.getRowCount() > 0) {
			iVal = ds.getIntegerValueAt(0, 0);
			iVal = ((iVal != null) ? iVal : -1);
		}
		return iVal;
	}

	/**
	 * An id of 0 or less inserts a row under a new id. A positive id only updates, so if no row
	 * has that id nothing is written, yet the id is still returned.
	 */
	public int setBlog(int id, String code, String title,
	  String subtitle, String text,
	  Date receivedDatetime, Date validToDatetime,
	  boolean isNotified, boolean isRead, boolean isVisible,
	  Date popupFromDatetime, Date popupToDatetime,
	  int popupDaysFromInstall, int popupDaysFromLastInstall) throws Throwable {
		int iId = ((id > 0) ? id : getBlogNextId());
		String receivedDatetimeStr = MyUtil.getInstallDateTimeString(receivedDatetime);
		String validToDatetimeStr = MyUtil.getInstallDateTimeString(validToDatetime);
		String popupFromDatetimeStr = MyUtil.getInstallDateTimeString(popupFromDatetime);
		String popupToDatetimeStr = MyUtil.getInstallDateTimeString(popupToDatetime);
		// Flags are stored as the text 'yes' or 'no'. getBlogUnreadCount compares against 'yes',
		// so the stored form must stay the same.
		String isNotifiedFieldValue = (isNotified ? "yes" : "no");
		String isReadFieldValue = (isRead ? "yes" : "no");
		String isVisibleFieldValue = (isVisible ? "yes" : "no");
		if(id <= 0) {
			String sql = "INSERT INTO blog" +
			  " (id, code, title, subtitle, text, received_datetime" +
			  ", valid_to_datetime, is_notified, is_read, is_visible" +
			  ", popup_from_datetime, popup_to_datetime, popup_days_from_install, popup_days_from_last_install)" +
			  " VALUES (" + iId +
			  ", " + quote(code) + ", " + quote(title) +
			  ", " + quote(subtitle) + ", " + quote(text) +
			  ", " + quote(receivedDatetimeStr) + ", " + quote(validToDatetimeStr) +
			  ", " + quote(isNotifiedFieldValue) + ", " + quote(isReadFieldValue) +", " + quote(isVisibleFieldValue) +
			  ", " + quote(popupFromDatetimeStr) + ", " + quote(popupToDatetimeStr) +
			  ", " + popupDaysFromInstall + ", " + popupDaysFromLastInstall + ")";
			execSQL(sql);
		} else {
			String sql = "UPDATE blog SET" +
			  " code=" + quote(code) + ", title=" + quote(title) +
			  ", subtitle=" + quote(subtitle) + ", text=" + quote(text) +
			  ", received_datetime=" + quote(receivedDatetimeStr) +
			  ", valid_to_datetime=" + quote(validToDatetimeStr) +
			  ", is_notified=" + quote(isNotifiedFieldValue) + ", is_read=" + quote(isReadFieldValue) +
			  ", is_visible=" + quote(isVisibleFieldValue) +
			  ", popup_from_datetime=" + quote(popupFromDatetimeStr) +
			  ", popup_to_datetime=" + quote(popupToDatetimeStr) +
			  ", popup_days_from_install=" + popupDaysFromInstall +
			  ", popup_days_from_last_install=" + popupDaysFromLastInstall;
			sql += " WHERE id = " + iId;
			execSQL(sql);
		}
		return iId;
	}

	public void setBlogNotified(int id, boolean notified) throws Throwable {
		String sql = "UPDATE blog SET" +
		  " is_notified=" + quote(notified ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	/**
	 * A missing row or an empty value gives false.
	 */
	public boolean isBlogNotified(int id) throws Throwable {
		String sql = "SELECT is_notified FROM" +
		  " blog WHERE id=" + id;
		MyVector vTypes = new MyVector();
		vTypes.addAgain(3);
		MyDataStore ds = query(sql, vTypes);
		boolean notified = false;
		if(ds != null && ds.getRowCount() > 0) {
			String value = ds.getStringValueAt(0, 0);
			if(!MyUtil.isEmpty(value)) {
				notified = MyUtil.stringToBoolean(value);
			}
		}
		return notified;
	}

	public void setBlogRead(int id, boolean read) throws Throwable {
		String sql = "UPDATE blog SET" +
		  " is_read=" + quote(read ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	/**
	 * A missing row or an empty value gives false.
	 */
	public boolean isBlogRead(int id) throws Throwable {
		String sql = "SELECT is_read FROM" +
		  " blog WHERE id=" + id;
		MyVector vTypes = new MyVector();
		vTypes.addAgain(3);
		MyDataStore ds = query(sql, vTypes);
		boolean read = false;
		if(ds != null && ds.getRowCount() > 0) {
			String value = ds.getStringValueAt(0, 0);
			if(!MyUtil.isEmpty(value)) {
				read = MyUtil.stringToBoolean(value);
			}
		}
		return read;
	}

	public void setBlogVisible(int id, boolean visible) throws Throwable {
		String sql = "UPDATE blog SET" +
		  " is_visible=" + quote(visible ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	/**
	 * A missing row or an empty value gives false.
	 */
	public boolean isBlogVisible(int id) throws Throwable {
		String sql = "SELECT is_visible FROM" +
		  " blog WHERE id=" + id;
		MyVector vTypes = new MyVector();
		vTypes.addAgain(3);
		MyDataStore ds = query(sql, vTypes);
		boolean visible = false;
		if(ds != null && ds.getRowCount() > 0) {
			String value = ds.getStringValueAt(0, 0);
			if(!MyUtil.isEmpty(value)) {
				visible = MyUtil.stringToBoolean(value);
			}
		}
		return visible;
	}

	public void deleteBlog(int id) throws Throwable {
		execSQL("DELETE FROM blog WHERE id=" + id);
	}

	public void deleteBlogs() throws Throwable {
		execSQL("DELETE FROM blog");
	}

	public int getBlogMaxId() throws Throwable {
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query("SELECT max(id) FROM blog", vTypes);
		if(ds.getRowCount() == 0)
			return 0;
		Integer iVal = ds.getIntegerValueAt(0, 0);
		return ((iVal != null) ? iVal.intValue() : 0);
	}

	public int getBlogNextId() throws Throwable {
		return (getBlogMaxId() + 1);
	}

	public MyDataStore getBlogs() throws Throwable {
		return getBlogs(0, null);
	}

	/**
	 * Filters work as in getRegs. An id of 0 or less with an empty code returns all blogs.
	 */
	public MyDataStore getBlogs(int id, String code) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(id > 0) {
			whereSQL = "id=" + id;
		}
		if(!MyUtil.isEmpty(code)) {
			if(!"".equals(whereSQL)) {
				whereSQL += " and ";
			}
			whereSQL += "code=" + quote(code);
		}
		String fieldNames = "id, code, title, subtitle, text, received_datetime" +
		  ", valid_to_datetime, is_notified, is_read, is_visible" +
		  ", popup_from_datetime, popup_to_datetime"+
		  ", popup_days_from_install, popup_days_from_last_install";
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT " + fieldNames + "   FROM blog WHERE " + whereSQL;
		} else {
			sql = "SELECT " + fieldNames + "   FROM blog";
		}
		sql += " ORDER BY received_datetime";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(1);
		vTypes.addAgain(1);
		return query(sql, vTypes);
	}

	/**
	 * Returns -1 when nothing matches. With an empty code any blog row matches, and no order is
	 * given.
	 */
	public int getBlogId(String code) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(!MyUtil.isEmpty(code)) {
			whereSQL = "code=" + quote(code);
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id  FROM blog WHERE " + whereSQL;
		} else {
			sql = "SELECT id  FROM blog";
		}
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		Integer iVal = Integer.valueOf(-1);
		if(ds != null && ds.getRowCount() > 0) {
			iVal = ds.getIntegerValueAt(0, 0);
			iVal = ((iVal != null) ? iVal : -1);
		}
		return iVal;
	}

	public int getBlogCount() throws Throwable {
		// count(*) always yields one row, so the 0 fallback only covers a null store.
		String sql = "SELECT count(*)  FROM blog";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		return ds != null && ds.getRowCount() > 0 ? ds.getIntegerValueAt(0, 0).intValue() : 0;
	}

	public int getBlogUnreadCount() throws Throwable {
		// A row whose is_read is NULL is not counted, because the <> test on NULL is not true.
		String sql = "SELECT count(*)" +
		  "  FROM blog " +
		  " WHERE is_visible='yes' and is_read<>'yes'";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		return ds != null && ds.getRowCount() > 0 ? ds.getIntegerValueAt(0, 0).intValue() : 0;
	}

	/**
	 * A positive id replaces any existing row with that id as a whole. Columns not passed in are
	 * not kept.
	 */
	public int setRecomm(int id, String groupName,
	  String groupImageUrl, String groupBackgroundColor,
	  String name, String author, String authorImageUrl, String imageUrl,
	  int taskCount, String origProgramType, String origModuleCode,
	  String origCategoryCode, int origRegEmailId,
	  String lang1, String lang2, String isQuiz, int orderNum) throws Throwable {
		id = ((id > 0) ? id : getRecommNextId());
		String sql = "INSERT OR REPLACE INTO recomm" +
		  " (id, group_name, group_image_url, group_background_color" +
		  ", name, author, author_image_url, image_url" +
		  ", task_count, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id" +
		  ", lang1, lang2, is_quiz, order_num)" +
		  " VALUES (" + id +
		  ", " + quote(groupName) + ", " + quote(groupImageUrl) + ", " + quote(groupBackgroundColor)+
		  ", " + quote(name) + ", " + quote(author) + ", " + quote(authorImageUrl)+", " + quote(imageUrl)+
		  ", " + taskCount + ", " + quote(origProgramType) + ", " + quote(origModuleCode) + ", " + quote(origCategoryCode)+", " + origRegEmailId+
		  ", " + quote(lang1) + ", " + quote(lang2) + ", " + quote(isQuiz) + ", " + orderNum+ ")";
		execSQL(sql);
		return id;
	}

	public void deleteRecomm(int id) throws Throwable {
		execSQL("DELETE FROM recomm WHERE id=" + id);
	}

	public void deleteRecomms() throws Throwable {
		execSQL("DELETE FROM recomm");
	}

	public int getRecommMaxId() throws Throwable {
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query("SELECT max(id) FROM recomm", vTypes);
		if(ds.getRowCount() == 0)
			return 0;
		Integer iVal = ds.getIntegerValueAt(0, 0);
		return ((iVal != null) ? iVal.intValue() : 0);
	}

	public int getRecommNextId() throws Throwable {
		return (getRecommMaxId() + 1);
	}

	public MyDataStore getRecomms() throws Throwable {
		return getRecomms(0);
	}

	public MyDataStore getRecomms(int id) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(id > 0) {
			whereSQL = "id=" + id;
		}
		String fieldNames = "id, group_name, group_image_url, group_background_color" +
		  ", name, author, author_image_url, image_url" +
		  ", task_count, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id" +
		  ", lang1, lang2, is_quiz, order_num";
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT " + fieldNames + "   FROM recomm WHERE " + whereSQL;
		} else {
			sql = "SELECT " + fieldNames + "   FROM recomm";
		}
		sql += " ORDER BY id";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		vTypes.addAgain(1);
		return query(sql, vTypes);
	}
	
	/**
	 * Either filter may be empty. With both empty any recomm row matches, and -1 means no row was
	 * found.
	 */
	public int getRecommId(String groupName, String name) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(!MyUtil.isEmpty(groupName)) {
			whereSQL = "group_name=" + quote(groupName);
		}
		if(!MyUtil.isEmpty(name)) {
			if(!"".equals(whereSQL)) {
				whereSQL += " and ";
			}
			whereSQL += "name=" + quote(name);
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id  FROM recomm WHERE " + whereSQL;
		} else {
			sql = "SELECT id  FROM recomm";
		}
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		Integer iVal = Integer.valueOf(-1);
		if(ds != null && ds.getRowCount() > 0) {
			iVal = ds.getIntegerValueAt(0, 0);
			iVal = ((iVal != null) ? iVal : -1);
		}
		return iVal;
	}

	/**
	 * All progress fields go in as zero, null or empty. A row that conflicts is replaced as a
	 * whole, so its progress is reset.
	 */
	public void setLearnWord(String moduleCode, String word,
	  Date modifyDate, Long modUpId, Integer modDevId) throws Throwable {
		setLearnWord(moduleCode, word, 0, null,
		  null, null, 0, null, 0, "", modifyDate, modUpId, modDevId);
	}

	public void setLearnWord(String moduleCode, String word,
	  int displayed, Date displayedDateTime, Date knownDateTime,
	  Date checkedDateTime, int checkedCount,
	  Date exampleCheckedDateTime, int exampleCheckedCount,
	  String exampleCheckedStatus, Date modifyDate, Long modUpId,
	  Integer modDevId) throws Throwable {
		// The module code is resolved in this order: the given code, the code derived from the
		// word, then CUSTOM. If it is still empty the method throws.
		if(MyUtil.isEmpty(moduleCode)) {
			moduleCode = MyLearnUtil.getDbFileWordModuleCode(word, true, false);
		}
		// non-numeric words without a module belong to the custom module
		if(MyUtil.isEmpty(moduleCode) && !MyLearnUtil.isNumericWordCode(word)) {
			moduleCode = "CUSTOM";
		}
		// Under this flag numeric word codes also fall back to CUSTOM instead of throwing.
		if(MyUtil.isEmpty(moduleCode) && AppConstants.isWORDZIEGO) {
			moduleCode = "CUSTOM";
		}
		if(MyUtil.isEmpty(moduleCode))
			throw new Exception("Empty module_code 'setLearnWord': " + word);
		String displayedDateTimeStr = MyUtil.getInstallDateTimeString(displayedDateTime);
		String knownDateTimeStr = MyUtil.getInstallDateTimeString(knownDateTime);
		String checkedDateTimeStr = MyUtil.getInstallDateTimeString(checkedDateTime);
		String exampleCheckedDateTimeStr = MyUtil.getInstallDateTimeString(exampleCheckedDateTime);
		String modifyDateStr = MyUtil.getInstallDateTimeString(modifyDate);
		String sql = "";
		// mod_up_id and mod_dev_id are listed only when they are non-null. The column list and the
		// value list must then add them in the same order. For example, modUpId null and modDevId
		// 3 give "..., modify_date, mod_dev_id)" and "..., '<date>', 3)".
		if(modUpId != null) {
			sql = "INSERT OR REPLACE INTO learnword" +
			  " (module_code, word_code, displayed" +
			  ", displayed_datetime, known_datetime, checked_datetime, checked_count" +
			  ", example_checked_datetime, example_checked_count, example_checked_status" +
			  ", modify_date, mod_up_id";
		} else {
			sql = "INSERT OR REPLACE INTO learnword" +
			  " (module_code, word_code, displayed" +
			  ", displayed_datetime, known_datetime, checked_datetime, checked_count" +
			  ", example_checked_datetime, example_checked_count, example_checked_status" +
			  ", modify_date";
		}
		sql += ((modDevId != null) ? ", mod_dev_id" : "") + ")";
		sql += " VALUES (" + quote(moduleCode) + "," + quote(word) +
		  "," + displayed +
		  ", " + quote(displayedDateTimeStr) + ", " + quote(knownDateTimeStr) +
		  ", " + quote(checkedDateTimeStr) + ", " + checkedCount +
		  ", " + quote(exampleCheckedDateTimeStr) + ", " + exampleCheckedCount +
		  ", " + quote(exampleCheckedStatus) +
		  ", " + quote(modifyDateStr);
		sql += ((modUpId != null) ? ", " + modUpId : "");
		sql += ((modDevId != null) ? ", " + modDevId : "") + ")";
		execSQL(sql);
	}

	/**
	 * With isSync, every matching word_code is first recorded in sync_deleted, so the query must
	 * run before the delete.
	 */
	public void deleteLearnWord(String word, boolean isSync) throws Throwable {
		if(isSync) {
			MyVector vTypes = new MyVector();
			vTypes.addAgain(3);
			String sqlMod = "SELECT word_code" +
			  " FROM learnword" +
			  " WHERE word_code=" + quote(word);
			MyDataStore dsMod = query(sqlMod, vTypes);
			String uniqueKey = null;
			for(int i = 0; i < dsMod.getRowCount(); i ++) {
				uniqueKey = dsMod.getStringValueAt(i, 0);
				execSQL("INSERT OR REPLACE INTO sync_deleted" +
				  " (table_name, table_unique_code)" +
				  " VALUES ('learnword', " + quote(uniqueKey)+ ")");
			}
		}
		execSQL("DELETE FROM learnword WHERE word_code=" + quote(word));
	}

	public void deleteLearnWordsByWordParentModule(String wordParentModuleCode) throws Throwable {
		execSQL("DELETE FROM learnword WHERE module_code=" + quote(wordParentModuleCode));
	}

	/**
	 * Selects words whose checked_count is 0 and that no CUSTOM category detail refers to. Without
	 * the flag only generated word codes, matched by their prefix, are considered. Each one is
	 * removed from learnword and through deleteLearnWordExt, using the same isSync.
	 */
	public void deleteLearnWordsUnusedCustom(boolean isSync) throws Throwable {
		String sqlMod = "";
		if(!AppConstants.isWORDZIEGO) {
			sqlMod = "SELECT word_code" +
			  " FROM learnword" +
			  " WHERE word_code like '" +
			  MyLearnUtil.getStartStringOfGeneratedWordCode() + "%' and ";
		} else {
			sqlMod = "SELECT word_code" +
			  " FROM learnword" +
			  " WHERE ";
		}
		sqlMod += "checked_count=0" +
		  " and word_code not in (SELECT word_code from learncategory_detail" +
		  " WHERE module_code='CUSTOM')";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(3);
		MyDataStore ds = query(sqlMod, vTypes);
		String word;
		for(int i = 0; i < ds.getRowCount(); i ++) {
			word = ds.getStringValueAt(i, 0);
			deleteLearnWord(word, isSync);
			deleteLearnWordExt(word, isSync);
		}
	}

	//get ALL words of the parent module
	public MyDataStore getLearnWordsByWordParentModule(String wordParentModuleCode, boolean sync) throws Throwable {
		// The category code is passed as the literal "**ByWordParentModule**". There is no word,
		// known and not-known values are -1, and textType is -1.
		return getLearnWords(wordParentModuleCode, "**ByWordParentModule**",
		  null, null, true, true, true, true,
		  true, true, -1, -1, true, true, true, true, sync, -1);
	}

	public MyDataStore getLearnWords(String word) throws Throwable {
		// Every check flag and sync are true, and known and not-known values are -1, so only the
		// word narrows the search.
		return getLearnWords(null, null,
		  null, word, true, true, true, true,
		  true, true, -1, -1, true, true, true, true, true, -1);
	}

	public MyDataStore getLearnWords(String moduleCode, String categoryCode,
	  String subCategoryCode, String word, boolean checkModule,
	  boolean checkCategory, boolean checkSubcategory, boolean checkWord,
	  boolean checkPrepared, boolean checkDisplayed, int knownValue, int notKnownValue,
	  boolean checkChecked, boolean checkExample, boolean checkModifiedValue,
	  boolean checkModifiedDevice, boolean sync, int textType) throws Throwable {
		// The third constructor argument is always null here.
		MyModuleCategorySubCategory mod_cat_subcat = new MyModuleCategorySubCategory(moduleCode, categoryCode, null, subCategoryCode);
		return getLearnWords(mod_cat_subcat, word, checkModule,
		  checkCategory, checkSubcategory, checkWord, checkPrepared,
		  checkDisplayed, knownValue, notKnownValue,
		  checkChecked, checkExample, checkModifiedValue, checkModifiedDevice, sync, textType);
	}

}
