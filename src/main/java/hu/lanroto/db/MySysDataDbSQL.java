/*
 * Stores and reads the app's local SQLite tables: download and price catalogues with their detail
 * rows, registration records, blog posts, recommendations, and the word-learning tables learnword,
 * learnwordext, learncategory, learncategory_detail, learn_stat and learngame. Static get…Table
 * methods declare the schemas, and getTableDefs hands them to the base class. Every statement is a
 * concatenated string run through the inherited execSQL or query, and results come back as
 * MyDataStore rows typed by a parallel list of codes. Word progress changes from
 * setLearnWordKnownAndChecked and setLearnExampleChecked are written through setLearnWord and then
 * applied to per-category counters by updateLearnCategoryKnownCheckedPlus, while updateLearnStat
 * adds per-day time and operation counts to learn_stat and mirrors the elapsed seconds into
 * learncategory. Most writes use INSERT OR REPLACE, which rewrites the whole row, so a column left
 * out of such a statement takes its declared default or NULL.
 */
package hu.lanroto.db;

import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.sync.MySync;
import hu.lanroto.sync.MySyncTable;
import hu.lanroto.sync.MySyncTables;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyUtilBase;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Access layer for the system data tables: download, price, reg and their detail tables. URL,
 * price XML and reg XML columns are stored encrypted and decrypted on read. New ids are the
 * current max(id) + 1, so a deleted highest id can be handed out again.
 *
 * Data access for the reg, reg_detail, blog, recomm and learnword tables. Every statement is built
 * as a string, with text values passed through quote() and numbers appended as they are. In each
 * query the type list has one entry per selected column, in column order, so adding or moving a
 * column means changing both.
 *
 * Reads and updates the per-word learning state in learnword. A state counts as set when its
 * datetime column is non-null.
 *
 * Adatbazis SQL utasitasok (MySysDataDb osztalyhoz is).
 */
public class MySysDataDbSQL extends MyDbSQL {
	
	/**
	 * Milliseconds left over when updateLearnStat2 turns an elapsed interval into whole seconds;
	 * they are added to the next interval measured on this same object. Example: 2500 ms gives 2 s
	 * and keeps 500; a following 1700 ms becomes 2200, gives 2 s and keeps 200. The value lives
	 * only in memory, so a new instance starts again from 0.
	 */
	private long remainTimeMillisSec = 0;



	/*
	 * init
	 */
	
	public MySysDataDbSQL(String dbFileName) throws Throwable {
		// Opens the file for writing, so the two-argument constructor also runs myInit.
		this(dbFileName, false);
	}
	
	public MySysDataDbSQL(String dbFileName, boolean asReadOnly) throws Throwable {
		super(dbFileName, asReadOnly);
		// A read-only connection skips myInit; in this class myInit has an empty body.
		if (!asReadOnly) {
			myInit();
		}
	}
	
	@Override
	public void updateDb() throws Throwable {
		// Fallback used when getStruVersion throws; "1.0" compares below "1.6", so such a database
		// also gets the learnword marking below.
		String prevVersion = "1.0";
		try {
			// Read before super.updateDb() runs, so the check at the end compares against the
			// value present before that call rather than any value the call leaves behind.
			prevVersion = getStruVersion();
		} catch (Throwable e) {
			// do nothing
		}
		
		super.updateDb();
		
		// A one-off data step tied to the structure version: only a database whose earlier version
		// MyUtil.compare ranks below "1.6" gets its untouched non-CUSTOM learning rows set to
		// mod_up_id -100.
		if (MyUtil.compare(prevVersion, "1.6") < 0) {
			updateLearnwordRowsDoNotNeedToSynchronize();
		}
	}

	@Override
	public void close() {
		// A failure while closing is reported through MyUtil.msgError and swallowed, so callers of
		// close never receive an exception from it.
		try {
			super.close();
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}
	
	
	
	/*
	 * Overridden
	 */
	
	@Override
	public void emptyDb() throws Throwable {
		// The base class tables are cleared first, then each table listed here in turn. Every
		// DELETE is a separate statement, so if one throws, the tables after it keep their rows.
		super.emptyDb();
		
		execSQL("DELETE FROM download");
		execSQL("DELETE FROM download_detail");
		
		execSQL("DELETE FROM price");
		execSQL("DELETE FROM price_detail");
		
		execSQL("DELETE FROM reg");
		execSQL("DELETE FROM reg_detail");
		
		execSQL("DELETE FROM meditation_category");
		execSQL("DELETE FROM meditation_task");
		
		execSQL("DELETE FROM blog");
		execSQL("DELETE FROM recomm");
		
		execSQL("DELETE FROM languagelearning");
		execSQL("DELETE FROM languagelearning_detail");
	}
	
	
	/*
	 * download
	 */

	public int setDownload(int id, String name, String xmlUrl, Date refreshDate) throws Throwable {
		String SQL;
		
		// An id of 0 or below requests a new one, max(id)+1 from getDownloadNextId. Example: with
		// ids 1, 2 and 5 present, the row gets 6. The id used is returned so the caller can link
		// detail rows to it.
		if (id <= 0) id = getDownloadNextId();
		
		// Only xml_url is encrypted. getDownloads decrypts it on read, so values obtained through
		// this class are plain text.
		String encXmlUrl = getEncryptedDownloadUrlXML(xmlUrl);
		
		// INSERT OR REPLACE runs against the unique indexes on id and on name (getDownloadTable).
		// A row with the same id is overwritten, and a row with the same name but another id is
		// deleted, because SQLite's REPLACE removes every conflicting row. refresh_prgversion is
		// always written as the literal "13.3.0"; markAllDownloadsToRefresh later lowers it to
		// '0.0.0'.
		SQL = "INSERT OR REPLACE INTO download (id, name, xml_url, refresh_prgversion, refresh_date)"
				+ " VALUES ("
				+ id
				+ ", " + quote(name) 
				+ ", " + quote(encXmlUrl) 
				+ ", " + quote("13.3.0")
				+ ", " + quote(MyUtil.getInstallDateTimeString(refreshDate))
				+ ")"
				;
		
		execSQL(SQL);
		
		return id;
	}

	private static String getEncryptedDownloadUrlXML(String s) {
		// Encrypts with the key from getDownloadUrlXMLPw and returns Base64 text so the result
		// fits the VARCHAR column. getDecryptedDownloadUrlXML must use the same key to read it
		// back.
		return MyUtilBase.stringToEncryptedBase64String(s, getDownloadUrlXMLPw());
	}
	
	private static String getDecryptedDownloadUrlXML(String s) {
		// Reverses getEncryptedDownloadUrlXML with the same key; every row returned by
		// getDownloads passes through here.
		return MyUtilBase.encryptedBase64StringToString(s, getDownloadUrlXMLPw());
	}

	public void deleteDownload(int id) throws Throwable {
		// Removes only the download row. Its download_detail rows stay until
		// deleteDownloadDetails(downloadId) is called.
		String SQL = "DELETE FROM download WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deleteDownloads() throws Throwable {
		// Clears every download row but no detail rows.
		String SQL = "DELETE FROM download";
		execSQL(SQL);
	}

	public int getDownloadMaxId() throws Throwable {
		// On an empty table max(id) still yields one row holding NULL, which becomes 0 below, so
		// the first id handed out is 1.
		String SQL = "SELECT max(id) FROM download";
		
		// One type code per selected column; this class uses code 1 for integer columns.
		MyVector typeVect = new MyVector().addAgain(1);
		
		MyDataStore data = query(SQL, typeVect);
		
		Integer maxId = 0;
		// The row-count check guards the read of row 0, and a NULL aggregate is mapped to 0.
		if (data.getRowCount() != 0) {
			maxId = data.getIntegerValueAt(0, 0);
			if (maxId == null) maxId = 0;
		}
		
		return maxId.intValue();
	}
	
	public int getDownloadNextId() throws Throwable {
		// Computed fresh on each call from the current maximum; nothing is stored or reserved
		// between calls.
		return getDownloadMaxId() + 1;
	}

	public MyDataStore getDownloads() throws Throwable {
		// Id 0 and a null name turn both filters off, so every download row is returned.
		return getDownloads(0, null);
	}
	
	public MyDataStore getDownloads(int id, String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
		// Each filter is added only when it is set: an id above 0 and a non-empty name. With both
		// set, the clauses are joined by "and", giving id=3 and name= followed by the quoted name.
		if (id > 0) {
			extraWhere = "id=" + id;
		}
		
		if (!MyUtil.isEmpty(name)) {
			if (!"".equals(extraWhere)) extraWhere += " and ";
			extraWhere += "name=" + quote(name);
		}
		
		// With no filter the statement has no WHERE clause, so all rows come back sorted by name.
		if (!MyUtil.isEmpty(extraWhere)) {
			SQL = "SELECT id, name, xml_url, refresh_prgversion, refresh_date "
				+ " FROM download"
				+ " WHERE " + extraWhere
				;
		} else {
			SQL = "SELECT id, name, xml_url, refresh_prgversion, refresh_date "
				+ " FROM download"
				;
		}
		SQL += " ORDER BY name";
		
		// Five codes for the five selected columns in order: id as integer (1) and the other four
		// as text (3). Adding or moving a column in the SELECT needs the same change here.
		MyVector typeVect = new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
		MyDataStore data = query(SQL, typeVect);
		
		// xml_url is decrypted in place row by row, so the returned store holds plain URLs.
		if (data != null) {
			for (int i=0; i<data.getRowCount(); i++) {
				String xml_url = data.getStringValueAt(i, "xml_url");
				xml_url = getDecryptedDownloadUrlXML(xml_url);
				
				data.setValueAt(xml_url, i, "xml_url");
			}
		}

		return data;
	}

	public int getDownloadId(String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
		
		// An empty name adds no WHERE clause. The query then returns every id ordered by name, and
		// the first one is returned: the download with the alphabetically lowest name.
		if (!MyUtil.isEmpty(name)) {
			extraWhere += "name=" + quote(name);
		}
		
		if (!MyUtil.isEmpty(extraWhere)) {
			SQL = "SELECT id "
				+ " FROM download"
				+ " WHERE " + extraWhere
				;
		} else {
			SQL = "SELECT id "
				+ " FROM download"
				;
		}
		SQL += " ORDER BY name";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		// -1 means no matching row or a NULL id.
		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public Date getDownloadRefreshDate(int id) throws Throwable {
		// Ids of 0 or below return null without a query. getDownloads treats 0 as no filter and
		// would return the first download by name.
		if (id <= 0) return null;
		
		// Reads the row through getDownloads, the same path that decrypts xml_url.
		MyDataStore download = getDownloads(id, null);
		if ((download == null) || (download.getRowCount() <= 0)) return null;
		
		String dateTimeStr = download.getStringValueAt(0, "refresh_date");
		
		// refresh_date is stored as text from MyUtil.getInstallDateTimeString and parsed back with
		// the matching getInstallDateTime.
		return MyUtil.getInstallDateTime(dateTimeStr);
	}

	public String getDownloadRefreshPrgVersion(int id) throws Throwable {
		// Same guards as getDownloadRefreshDate. Returns the marker last written, either "13.3.0"
		// by setDownload or '0.0.0' by markAllDownloadsToRefresh.
		if (id <= 0) return null;

		MyDataStore download = getDownloads(id, null);
		if ((download == null) || (download.getRowCount() <= 0)) return null;

		return download.getStringValueAt(0, "refresh_prgversion");
	}

	public void markAllDownloadsToRefresh() throws Throwable {
		String SQL;
		
		// Overwrites the marker on every row at once; setDownload writes "13.3.0" again the next
		// time a row is saved.
		SQL="UPDATE download SET refresh_prgversion='0.0.0'";
		
		execSQL(SQL);
	}

	public int setDownloadDetail(
			int downloadId, int id,
			MyModule module)
					throws Throwable {
		// Serialises the whole module through MyModule.getModuleXML. That text goes into
		// xml_content unencrypted, unlike the price detail and reg XML columns.
		String xml = MyModule.getModuleXML(module);
		// The refresh time is always the current moment; the module's own date is passed
		// separately as moduleDate.
		Date refreshDate = MyUtil.getTodayNow();
		// Arguments are passed by position. The image blobs are not among them, and the delegate
		// writes NULL for both, so images stored earlier with setDownloadDetailImage for this id
		// are cleared and must be written again.
		return setDownloadDetail(
				downloadId, id,
				module.moduleCode,
				module.lang,
				module.getDbXMLtype(),
				module.sharewareType,
				module.smallImageUrl,
				module.largeImageUrl,
				xml,
				module.moduleDate,
				refreshDate);
	}

	public int setDownloadDetail(
			int downloadId, int id,
			String moduleCode,
			String lang,
			String dbType,
			String sharewareType,
			String smallImageUrl,
			String largeImageUrl,
			String xmlContent,
			Date moduleDate,
			Date refreshDate)
					throws Throwable {
		String SQL;
		
		// Detail ids are max(id)+1 across the whole download_detail table, not per download, which
		// keeps them unique under IX_download_detail_1.
		if (id <= 0) id = getDownloadDetailNextId();
		
		// INSERT OR REPLACE is keyed on the unique id index only. module_code has a plain index,
		// so several rows can share a module code. small_image and large_image are written as NULL
		// on every call.
		SQL = "INSERT OR REPLACE INTO download_detail (download_id, id,"
			+ " module_code, lang, db_type, shareware_type, small_image_url, large_image_url, xml_content, module_date, refresh_date,"
			+ " small_image, large_image)"
			
			+ " VALUES ("
			
			+ downloadId
			+ "," + id
			
			+ "," + quote(moduleCode) 
			+ "," + quote(lang) 
			+ "," + quote(dbType) 
			+ "," + quote(sharewareType) 
			+ "," + quote(smallImageUrl) 
			+ "," + quote(largeImageUrl) 
			+ "," + quote(xmlContent) 
			+ "," + quote(MyUtil.getInstallDateTimeString(moduleDate))
			+ "," + quote(MyUtil.getInstallDateTimeString(refreshDate))
			+ ", null"
			+ ", null"
			+ ")"
			;
		
		execSQL(SQL);
		
		return id;
	}

	public void setDownloadDetailImage(
			int id,
			byte[] smallImage,
			byte[] largeImage)
					throws Throwable {
		String SQL;
		
		// Ids of 0 or below return silently without running any statement.
		if (id <= 0) return;
		
		String smallImageSql;
		// A null array becomes SQL NULL. Otherwise the bytes are written as SQLite's x'…' blob
		// literal built from their hex text, so they are stored as binary, not as a string.
		if (smallImage == null) smallImageSql = "null";
		else smallImageSql = "x'" + MyUtil.toHexFromBytes(smallImage) + "'";
		
		// The large image is handled the same way. Both columns are set on every call, so passing
		// null for one clears just that column.
		String largeImageSql;
		if (largeImage == null) largeImageSql = "null";
		else largeImageSql = "x'" + MyUtil.toHexFromBytes(largeImage) + "'";
		
		// This is an UPDATE, not an insert: if no detail row has this id, nothing changes.
		SQL = "UPDATE download_detail"
			+ " SET small_image=" + smallImageSql
			+ ", large_image=" + largeImageSql
			+ " WHERE id=" + id
			;
		
		execSQL(SQL);
	}

	public MyDataStore getDownloadDetails(int downloadId, int id, String sharewareType) throws Throwable {
		String SQL;
		
		// Eleven columns, matching the eleven type codes below. The image blobs are not selected
		// here; getDownloadDetailSmallImage and getDownloadDetailLargeImage read them.
		SQL = "SELECT id, download_id, module_code, lang, db_type, shareware_type, small_image_url, large_image_url, xml_content, module_date, refresh_date "
			+ " FROM download_detail";

		SQL += " WHERE ";
		
		String extraWhere="";
		// Filters are downloadId above 0, id above 0 and a non-empty shareware type, joined with
		// "and". Example: (4, 0, "full") filters on download_id=4 and shareware_type equal to the
		// quoted "full".
		if (downloadId > 0) {
			extraWhere = " download_id=" + downloadId;
		}
		if (id > 0) {
			if (!"".equals(extraWhere)) extraWhere += " and ";
			extraWhere += " id=" + id;
		}
		if (!MyUtil.isEmpty(sharewareType)) {
			if (!"".equals(extraWhere)) extraWhere += " and ";
			extraWhere += " shareware_type=" + quote(sharewareType);
		}
		
		// no filter given: return no rows
		if (MyUtil.isEmpty(extraWhere)) extraWhere = "1 = 0";
		SQL += extraWhere;
		
		// Rows come back sorted by module_code, and xml_content is returned exactly as stored,
		// with no decryption step.
		SQL += " ORDER BY module_code";
		
		// Two integer codes for id and download_id, then nine text codes.
		MyVector typeVect = new MyVector()
		.addAgain(1)
		.addAgain(1)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		;
		
		MyDataStore data = query(SQL, typeVect);

		return data;
	}
	
	public MyDataStore getDownloadDetailsImageUrl(int downloadDetailId) throws Throwable {
		String SQL;
		
		// A single id filter with no guard for ids of 0 or below; an id that matches nothing
		// yields an empty store.
		SQL = "SELECT id, download_id, small_image_url, large_image_url "
			+ " FROM download_detail";

		SQL += " WHERE id=" + downloadDetailId;
		
		SQL += " ORDER BY id";
		
		MyVector typeVect = new MyVector()
		.addAgain(1)
		.addAgain(1)
		
		.addAgain(3)
		.addAgain(3)
		;
		
		MyDataStore data = query(SQL, typeVect);

		return data;
	}
	
	public int getDownloadIdByModuleCode(String moduleCode) throws Throwable {
		String SQL;
		
		// There is no ORDER BY, so when several detail rows carry the module code, the id comes
		// from whichever row SQLite returns first.
		SQL = "SELECT download_id "
			+ " FROM download_detail"
			+ " WHERE module_code=" + quote(moduleCode);
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		// -1 when no detail row has the module code.
		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public String getDownloadNameByModuleCode(String moduleCode) throws Throwable {
		int downloadId = getDownloadIdByModuleCode(moduleCode);
		
		// -1 from getDownloadIdByModuleCode means no detail row. Callers get "" rather than null
		// both in that case and when the download row itself is gone.
		if (downloadId != -1) {
			MyDataStore downloads = getDownloads(downloadId, null);
			if ((downloads != null) && (downloads.getRowCount() > 0)) {
				return downloads.getStringValueAt(0, "name");
			}
		}

		return "";
	}
	
	public int getDownloadDetailId(int downloadId, String moduleCode) throws Throwable {
		String SQL;
		
		SQL = "SELECT id "
			+ " FROM download_detail"
			+ " WHERE module_code=" + quote(moduleCode);
		
		// A downloadId of 0 or below searches across all downloads.
		if (downloadId > 0) {
			SQL += " and download_id=" + downloadId;
		}
		
		// Ordered by id so the lowest matching detail id wins when a module code appears more than
		// once.
		SQL += " ORDER BY id";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public Date getDownloadDetailModuleDate(int id) throws Throwable {
		// Returns null for ids of 0 or below and for a missing row; otherwise the stored text is
		// parsed.
		if (id <= 0) return null;

		String SQL = "SELECT module_date "
			+ " FROM download_detail"
			+ " WHERE id=" + id;
		
		MyVector typeVect = new MyVector().addAgain(3);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		String moduleDateStr = data.getStringValueAt(0, 0);
		
		return MyUtil.getInstallDateTime(moduleDateStr);
	}
	
	public byte[] getDownloadDetailSmallImage(int id) throws Throwable {
		if (id <= 0) return null;

		String SQL = "SELECT small_image "
			+ " FROM download_detail"
			+ " WHERE id=" + id;
		
		// This class uses type code 4 for blob columns, and the stored value is cast straight to
		// byte[].
		MyVector typeVect = new MyVector().addAgain(4);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		return (byte[])data.getValueAt(0, 0);
	}
	
	public byte[] getDownloadDetailLargeImage(int id) throws Throwable {
		// Same as getDownloadDetailSmallImage, but for large_image.
		if (id <= 0) return null;

		String SQL = "SELECT large_image "
			+ " FROM download_detail"
			+ " WHERE id=" + id;
		
		MyVector typeVect = new MyVector().addAgain(4);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		return (byte[])data.getValueAt(0, 0);
	}

	public void deleteDownloadDetailId(int id) throws Throwable {
		// Deletes by detail id alone, whatever download the row belongs to.
		String SQL = "DELETE FROM download_detail WHERE id = " + id;
		
		execSQL(SQL);
	}
	
	public void deleteDownloadDetails() throws Throwable {
		// Clears every detail row of every download.
		String SQL = "DELETE FROM download_detail";
		
		execSQL(SQL);
	}

	public void deleteDownloadDetails(int downloadId) throws Throwable {
		// An id of 0 turns off the id filter in deleteDownloadDetail, so every detail row of that
		// download is removed.
		deleteDownloadDetail(downloadId, 0);
	}
	
	public void deleteDownloadDetail(int downloadId, int id) throws Throwable {
		// download_id is always part of the filter; id is added only when above 0. Example: (3, 0)
		// removes all details of download 3, while (3, 12) removes detail 12 only if it belongs to
		// download 3.
		String SQL = "DELETE FROM download_detail WHERE download_id = " + downloadId;
		
		if (id > 0) {
			SQL += " and id = " + id;
		}
		
		execSQL(SQL);
	}
	
	public int getDownloadDetailMaxId() throws Throwable {
		// Same NULL-to-0 handling as getDownloadMaxId, over the detail table.
		String SQL = "SELECT max(id) FROM download_detail";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		Integer maxId = 0;
		if (data.getRowCount() != 0) {
			maxId = data.getIntegerValueAt(0, 0);
			if (maxId == null) maxId = 0;
		}
		
		return maxId.intValue();
	}
	
	public int getDownloadDetailNextId() throws Throwable {
		// Used by setDownloadDetail when the given id is 0 or below.
		return getDownloadDetailMaxId() + 1;
	}
	
	
	/*
	 * price
	 */

	public int setPrice(int id, String name, String xmlUrl, Date refreshDate) throws Throwable {
		String SQL;
		
		// Same id rule as setDownload: 0 or below takes max(id)+1 from the price table.
		if (id <= 0) id = getPriceNextId();
		
		// Encrypted with the key from getPriceUrlXMLPw; getPrices decrypts it with the same key.
		String encXmlUrl = getEncryptedPriceUrlXML(xmlUrl);
		
		// Same INSERT OR REPLACE behaviour as setDownload: unique indexes on id and name, and the
		// fixed "13.3.0" marker in refresh_prgversion.
		SQL = "INSERT OR REPLACE INTO price (id, name, xml_url, refresh_prgversion, refresh_date)"
				+ " VALUES ("
				+ id
				+ ", " + quote(name) 
				+ ", " + quote(encXmlUrl) 
				+ ", " + quote("13.3.0")
				+ ", " + quote(MyUtil.getInstallDateTimeString(refreshDate))
				+ ")"
				;
		
		execSQL(SQL);
		
		return id;
	}

	private static String getEncryptedPriceUrlXML(String s) {
		// Encrypts and Base64-encodes with the price URL key.
		return MyUtilBase.stringToEncryptedBase64String(s, getPriceUrlXMLPw());
	}
	
	private static String getDecryptedPriceUrlXML(String s) {
		// Reverses getEncryptedPriceUrlXML with the same key.
		return MyUtilBase.encryptedBase64StringToString(s, getPriceUrlXMLPw());
	}

	public void deletePrice(int id) throws Throwable {
		// Leaves the matching price_detail rows in place; deletePriceDetails(priceId) removes
		// those.
		String SQL = "DELETE FROM price WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deletePrices() throws Throwable {
		String SQL = "DELETE FROM price";
		execSQL(SQL);
	}

	public int getPriceMaxId() throws Throwable {
		// An empty table gives NULL, which becomes 0, so the first price id is 1.
		String SQL = "SELECT max(id) FROM price";
		
		MyVector typeVect = new MyVector().addAgain(1);
		
		MyDataStore data = query(SQL, typeVect);
		
		Integer maxId = 0;
		if (data.getRowCount() != 0) {
			maxId = data.getIntegerValueAt(0, 0);
			if (maxId == null) maxId = 0;
		}
		
		return maxId.intValue();
	}
	
	public int getPriceNextId() throws Throwable {
		// Computed on each call; setPrice uses it for ids of 0 or below.
		return getPriceMaxId() + 1;
	}

	public MyDataStore getPrices() throws Throwable {
		// Both filters off: all price rows, sorted by name.
		return getPrices(0, null);
	}
	
	public MyDataStore getPrices(int id, String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
		// An id above 0 and a non-empty name each add a clause; with both set they are joined by
		// "and".
		if (id > 0) {
			extraWhere = "id=" + id;
		}
		
		if (!MyUtil.isEmpty(name)) {
			if (!"".equals(extraWhere)) extraWhere += " and ";
			extraWhere += "name=" + quote(name);
		}
		
		if (!MyUtil.isEmpty(extraWhere)) {
			SQL = "SELECT id, name, xml_url, refresh_prgversion, refresh_date "
				+ " FROM price"
				+ " WHERE " + extraWhere
				;
		} else {
			SQL = "SELECT id, name, xml_url, refresh_prgversion, refresh_date "
				+ " FROM price"
				;
		}
		SQL += " ORDER BY name";
		
		// Same five-column type list as getDownloads: one integer and four text.
		MyVector typeVect = new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
		MyDataStore data = query(SQL, typeVect);
		
		// Decrypts xml_url in place with the price key before returning.
		if (data != null) {
			for (int i=0; i<data.getRowCount(); i++) {
				String xml_url = data.getStringValueAt(i, "xml_url");
				xml_url = getDecryptedPriceUrlXML(xml_url);
				
				data.setValueAt(xml_url, i, "xml_url");
			}
		}
		
		return data;
	}

	public int getPriceId(String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
		
		// Without a name every id is selected, and the first one in name order is returned.
		if (!MyUtil.isEmpty(name)) {
			extraWhere += "name=" + quote(name);
		}
		
		if (!MyUtil.isEmpty(extraWhere)) {
			SQL = "SELECT id "
				+ " FROM price"
				+ " WHERE " + extraWhere
				;
		} else {
			SQL = "SELECT id "
				+ " FROM price"
				;
		}
		SQL += " ORDER BY name";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		// -1 when no row matches or the id is NULL.
		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public Date getPriceRefreshDate(int id) throws Throwable {
		// Guarded like getDownloadRefreshDate: an id of 0 would disable the filter in getPrices
		// and pick the first price by name.
		if (id <= 0) return null;
		
		MyDataStore price = getPrices(id, null);
		if ((price == null) || (price.getRowCount() <= 0)) return null;
		
		String dateTimeStr = price.getStringValueAt(0, "refresh_date");
		
		return MyUtil.getInstallDateTime(dateTimeStr);
	}

	public String getPriceRefreshPrgVersion(int id) throws Throwable {
		// Returns the stored marker text: "13.3.0" after setPrice, or '0.0.0' after
		// markAllPricesToRefresh.
		if (id <= 0) return null;

		MyDataStore price = getPrices(id, null);
		if ((price == null) || (price.getRowCount() <= 0)) return null;

		return price.getStringValueAt(0, "refresh_prgversion");
	}

	public void markAllPricesToRefresh() throws Throwable {
		String SQL;
		
		// Sets the marker on every price row in one statement.
		SQL="UPDATE price SET refresh_prgversion='0.0.0'";
		
		execSQL(SQL);
		
		// Besides the table, the in-app billing object, if one exists, has curSite cleared and
		// wasQuery set to false.
		if (AppUtil.myInAppBilling != null) {
			AppUtil.myInAppBilling.curSite=null;
			AppUtil.myInAppBilling.wasQuery = false;
		}
	}
	
	
	/*
	 * price_detail
	 */

	public int setPriceDetail(
			int priceId, int id,
			String code,
			String sharewareTypes,
			String xmlContent,
			String smallImageUrl,
			String largeImageUrl,
			byte[] smallImage,
			byte[] largeImage,
			Date refreshDate)
					throws Throwable {
		String SQL;
		
		// Detail ids are max(id)+1 over the whole price_detail table.
		if (id <= 0) id = getPriceDetailNextId();
		
		String smallImageSql;
		// Unlike download_detail, the image blobs are written in the same statement. null becomes
		// SQL NULL; otherwise the value is an x'…' blob literal built from the hex text.
		if (smallImage == null) smallImageSql = "null";
		else smallImageSql = "x'" + MyUtil.toHexFromBytes(smallImage) + "'";
		
		String largeImageSql;
		if (largeImage == null) largeImageSql = "null";
		else largeImageSql = "x'" + MyUtil.toHexFromBytes(largeImage) + "'";
		
		// xml_content is encrypted here and decrypted again by getPriceDetails.
		String encXmlContent = getEncryptedPriceDetailXML(xmlContent);
		
		// INSERT OR REPLACE with unique indexes on id and on code (getPriceDetailTable). Saving a
		// code under a new id deletes the older row with that code, even when that row belongs to
		// another price_id.
		SQL = "INSERT OR REPLACE INTO price_detail (price_id, id,"
			+ " code, shareware_types, xml_content, small_image_url, large_image_url, small_image, large_image, refresh_date)"
			
			+ " VALUES ("
			
			+ priceId
			+ "," + id
			
			+ ", " + quote(code)
			+ ", " + quote(sharewareTypes) 
			+ ", " + quote(encXmlContent) 
			+ ", " + quote(smallImageUrl)
			+ ", " + quote(largeImageUrl)
			
			+ ", " + smallImageSql
			+ ", " + largeImageSql
			
			+ ", " + quote(MyUtil.getInstallDateTimeString(refreshDate))
			+ ")"
			;
		
		execSQL(SQL);
		
		return id;
	}

	private static String getEncryptedPriceDetailXML(String s) {
		// Encrypts and Base64-encodes with the price detail key.
		return MyUtilBase.stringToEncryptedBase64String(s, getPriceDetailXMLPw());
	}
	
	private static String getDecryptedPriceDetailXML(String s) {
		// Reverses getEncryptedPriceDetailXML with the same key.
		return MyUtilBase.encryptedBase64StringToString(s, getPriceDetailXMLPw());
	}

	public void deletePriceDetails(int priceId) throws Throwable {
		// Removes every detail of one price.
		String SQL = "DELETE FROM price_detail WHERE price_id=" + priceId;
		
		execSQL(SQL);
	}
	
	public void deletePriceDetails() throws Throwable {
		// Removes every price detail row of every price.
		String SQL = "DELETE FROM price_detail";
		
		execSQL(SQL);
	}
	
	public int getPriceDetailMaxId() throws Throwable {
		// Same NULL-to-0 rule as the other max-id helpers.
		String SQL = "SELECT max(id) FROM price_detail";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		Integer maxId = 0;
		if (data.getRowCount() != 0) {
			maxId = data.getIntegerValueAt(0, 0);
			if (maxId == null) maxId = 0;
		}
		
		return maxId.intValue();
	}
	
	public int getPriceDetailNextId() throws Throwable {
		return getPriceDetailMaxId() + 1;
	}
	
	public MyDataStore getPriceDetails(int priceId, boolean withImage) throws Throwable {
		String SQL;
		
		// Six base columns. The two blob columns are added only when withImage is true, which
		// keeps image data out of the result when only text is needed.
		SQL = "SELECT id, shareware_types, xml_content, refresh_date, small_image_url, large_image_url";
		if (withImage) SQL += ", small_image, large_image";
		SQL += "  FROM price_detail";

		String extraWhere = "";
		
		// A priceId of 0 or below leaves out the WHERE clause and returns the details of every
		// price.
		if (priceId > 0) {
			extraWhere = "price_id=" + priceId;
		}

		if (!MyUtil.isEmpty(extraWhere)) {
			SQL += " WHERE " + extraWhere;
		}
		
		SQL += " ORDER BY id";
		
		// One integer code for id and five text codes, in SELECT order.
		MyVector typeVect = new MyVector()
		.addAgain(1)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3);
		
		// Two blob codes (4) follow the six base codes, matching the two extra columns; the column
		// list and this type list must grow together.
		if (withImage) {
			typeVect.add(Integer.valueOf(4));
			typeVect.add(Integer.valueOf(4));
		}
		
		MyDataStore data = query(SQL, typeVect);

		// xml_content is decrypted row by row before returning.
		if (data != null) {
			for (int i=0; i<data.getRowCount(); i++) {
				String xml_content = data.getStringValueAt(i, "xml_content");
				xml_content = getDecryptedPriceDetailXML(xml_content);
				
				data.setValueAt(xml_content, i, "xml_content");
			}
		}
		
		return data;
	}
	
	public int getPriceDetailId(int priceId, String code) throws Throwable {
		String SQL;
		
		// Because code has a unique index, at most one row matches; priceId above 0 only adds a
		// further condition on that row.
		SQL = "SELECT id "
			+ " FROM price_detail"
			+ " WHERE code=" + quote(code);
		
		if (priceId > 0) {
			SQL += " and price_id=" + priceId;
		}
		
		SQL += " ORDER BY id";
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public byte[] getPriceDetailSmallImage(int id) throws Throwable {
		// null for ids of 0 or below or when no row has the id; otherwise the blob cast to byte[].
		if (id <= 0) return null;

		String SQL = "SELECT small_image "
			+ " FROM price_detail"
			+ " WHERE id=" + id;
		
		MyVector typeVect = new MyVector().addAgain(4);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		return (byte[])data.getValueAt(0, 0);
	}
	
	public byte[] getPriceDetailLargeImage(int id) throws Throwable {
		// Mirror of getPriceDetailSmallImage for large_image.
		if (id <= 0) return null;

		String SQL = "SELECT large_image "
			+ " FROM price_detail"
			+ " WHERE id=" + id;
		
		MyVector typeVect = new MyVector().addAgain(4);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		return (byte[])data.getValueAt(0, 0);
	}
	
	
	/*
	 * reg
	 */

	public int setReg(int id, String name) throws Throwable {
		String SQL;
		
		// New ids are max(id)+1 over the reg table.
		if (id <= 0) id = getRegNextId();
		
		// xml_regweb is reset to an empty string on every call, including a replace of an existing
		// id, so the encrypted XML must be written again with setRegXmlRegWeb afterwards. Because
		// name has a unique index, a new id with an existing name deletes the older row.
		SQL = "INSERT OR REPLACE INTO reg (id, name, xml_regweb)"
				+ " VALUES ("
				+ id
				+ ", " + quote(name) 
				+ ", " + "''" // empty initial value
				+ ")"
				;
		
		execSQL(SQL);
		
		return id;
	}
	
	public void setRegXmlRegWeb(int id, String regWebUserXml) throws Throwable {
		// A plain UPDATE of one column: the XML is encrypted first, and an id with no reg row
		// changes nothing.
		String SQL="UPDATE reg SET xml_regweb="
				+ quote(getEncryptedRegWebXML(regWebUserXml))
				+ " WHERE id=" + id;
		
		execSQL(SQL);
	}
	
	public String getRegXmlRegWeb(int id) throws Throwable {
		String SQL = "SELECT xml_regweb"
				+ "  FROM reg WHERE id=" + id;
		
		// One text column is read back. When no row exists, s stays null and that null is passed
		// to the decrypt helper.
		MyVector typeVect = new MyVector()
		.addAgain(3)
		;
		
		MyDataStore data = query(SQL, typeVect);
		String s = null;
		if (data.getRowCount() != 0) {
			s = (String)data.getValueAt(0, 0);
		}
		
		// Decrypted with the same key that setRegXmlRegWeb used. A row created by setReg and never
		// updated holds an empty string, which also goes through decryption.
		return getDecryptedRegWebXML(s);
	}

	private static String getEncryptedRegWebXML(String s) {
		// Encrypts and Base64-encodes with the reg web key.
		return MyUtilBase.stringToEncryptedBase64String(s, getRegWebXMLPw());
	}
	
	private static String getDecryptedRegWebXML(String s) {
		// Reverses getEncryptedRegWebXML with the same key.
		return MyUtilBase.encryptedBase64StringToString(s, getRegWebXMLPw());
	}

	public void deleteReg(int id) throws Throwable {
		// Does not touch reg_detail; deleteRegDetails(regId) removes the details.
		String SQL = "DELETE FROM reg WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deleteRegs() throws Throwable {
		String SQL = "DELETE FROM reg";
		execSQL(SQL);
	}

	public int getRegMaxId() throws Throwable {
		// Returns 0 for an empty table (NULL max), so the first id is 1.
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query("SELECT max(id) FROM reg", vTypes);
		if(ds.getRowCount() == 0)
			return 0;
		Integer iVal = ds.getIntegerValueAt(0, 0);
		return ((iVal != null) ? iVal.intValue() : 0);
	}

	public int getRegNextId() throws Throwable {
		return (getRegMaxId() + 1);
	}

	public MyDataStore getRegs() throws Throwable {
		// All reg rows, ordered by name.
		return getRegs(0, null);
	}

	public MyDataStore getRegs(int regId, String name) throws Throwable {
		String whereSQL = "";
		String sql = "";
		// Only id and name are selected; xml_regweb is read only through getRegXmlRegWeb. Filters
		// work as in getDownloads: id above 0 and a non-empty name, joined by "and".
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

	public int getRegId(String name) throws Throwable {
		String whereSQL = "";
		String sql = "";
		// Without a name, the first id in name order is returned, as in getDownloadId.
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
		// -1 stands for no row.
		Integer iVal = Integer.valueOf(-1);
		if(ds != null && ds.getRowCount() > 0) {
			iVal = ds.getIntegerValueAt(0, 0);
			iVal = ((iVal != null) ? iVal : -1);
		}
		return iVal;
	}

	public int setRegDetail(int regId, MyRegRecord regRec) throws Throwable {
		// A null record returns -1 without writing anything.
		if(regRec == null)
			return -1;
		// Looks up the existing detail for this reg and shareware type, so saving the same record
		// again replaces that row instead of adding one. A -1 from the lookup makes the delegate
		// allocate a new id.
		int id = getRegDetailId(regId, regRec.shareware);
		String xmlContent = regRec.getXML();
		return setRegDetail(regId, id, regRec.shareware, xmlContent);
	}

	public int setRegDetail(int regId, int id, String sharewareType,
	  String xmlContent) throws Throwable {
		// An empty shareware type returns -1 before any id is allocated or anything is written.
		if(MyUtil.isEmpty(sharewareType))
			return -1;
		// The given id is used when above 0; otherwise max(id)+1.
		id = ((id > 0) ? id : getRegDetailNextId());
		// The XML is encrypted before it is quoted into the statement.
		xmlContent = getEncryptedRegDetailXML(xmlContent);
		// INSERT OR REPLACE with unique indexes on id and on shareware_type alone
		// (getRegDetailTable). One shareware type therefore holds a single row across all regs,
		// and saving it under another reg_id removes the earlier row.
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
		// All details of one reg.
		execSQL("DELETE FROM reg_detail WHERE reg_id=" + regId);
	}

	public void deleteRegDetails() throws Throwable {
		execSQL("DELETE FROM reg_detail");
	}

	public int getRegDetailMaxId() throws Throwable {
		// A NULL max on an empty table becomes 0.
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

	public MyDataStore getRegDetails(int regId) throws Throwable {
		String whereSQL = "";
		String sql = "";
		// A regId of 0 or below returns every detail row.
		if(regId > 0) {
			whereSQL = "reg_id=" + regId;
		}
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT id, shareware_type, xml_content  FROM reg_detail WHERE " + whereSQL;
		} else {
			sql = "SELECT id, shareware_type, xml_content  FROM reg_detail";
		}
		// Sorted by id; three columns, typed as one integer and two text.
		sql += " ORDER BY id";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		vTypes.addAgain(3);
		vTypes.addAgain(3);
		MyDataStore ds = query(sql, vTypes);
		// xml_content is decrypted in place before returning.
		if(ds != null) {
			for(int i = 0; i < ds.getRowCount(); i ++) {
				String xmlContent = ds.getStringValueAt(i, "xml_content");
				xmlContent = getDecryptedRegDetailXML(xmlContent);
				ds.setValueAt(xmlContent, i, "xml_content");
			}
		}
		return ds;
	}

	public int getRegDetailId(int regId, String sharewareType) throws Throwable {
		// The shareware type is always in the filter; regId narrows it only when above 0. The
		// unique index on shareware_type means at most one row matches either way.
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

	public int setBlog(int id, String code, String title,
	  String subtitle, String text,
	  Date receivedDatetime, Date validToDatetime,
	  boolean isNotified, boolean isRead, boolean isVisible,
	  Date popupFromDatetime, Date popupToDatetime,
	  int popupDaysFromInstall, int popupDaysFromLastInstall) throws Throwable {
		// A new id is taken only when id is 0 or below, and the same test decides between INSERT
		// and UPDATE below.
		int iId = ((id > 0) ? id : getBlogNextId());
		// Dates become text through getInstallDateTimeString. Flags are stored as "yes"/"no" text,
		// which the is… readers turn back into booleans.
		String receivedDatetimeStr = MyUtil.getInstallDateTimeString(receivedDatetime);
		String validToDatetimeStr = MyUtil.getInstallDateTimeString(validToDatetime);
		String popupFromDatetimeStr = MyUtil.getInstallDateTimeString(popupFromDatetime);
		String popupToDatetimeStr = MyUtil.getInstallDateTimeString(popupToDatetime);
		String isNotifiedFieldValue = (isNotified ? "yes" : "no");
		String isReadFieldValue = (isRead ? "yes" : "no");
		String isVisibleFieldValue = (isVisible ? "yes" : "no");
		if(id <= 0) {
			// A plain INSERT, not INSERT OR REPLACE, so a code already in the table violates the
			// unique index IX_blog_2 instead of replacing that row.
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
			// Updates every column for the given id. If no row has that id, the statement matches
			// nothing and no row is created, though the id is still returned.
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
		// Updates only is_notified; an id with no row changes nothing.
		String sql = "UPDATE blog SET" +
		  " is_notified=" + quote(notified ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	public boolean isBlogNotified(int id) throws Throwable {
		// A missing row or an empty value gives false; otherwise the stored "yes"/"no" text goes
		// through MyUtil.stringToBoolean.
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
		// Changes only is_read, which moves the post into or out of getBlogUnreadCount.
		String sql = "UPDATE blog SET" +
		  " is_read=" + quote(read ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	public boolean isBlogRead(int id) throws Throwable {
		// false for a missing row or an empty value.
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
		// Changes only is_visible; posts set to "no" drop out of getBlogUnreadCount.
		String sql = "UPDATE blog SET" +
		  " is_visible=" + quote(visible ? "yes" : "no");
		sql += " WHERE id = " + id;
		execSQL(sql);
	}

	public boolean isBlogVisible(int id) throws Throwable {
		// false for a missing row or an empty value.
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
		// Same NULL-to-0 rule, so the first blog id is 1.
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

	public MyDataStore getBlogs(int id, String code) throws Throwable {
		String whereSQL = "";
		String sql = "";
		// An id above 0 and a non-empty code each add a clause; with no filter, all posts are
		// returned.
		if(id > 0) {
			whereSQL = "id=" + id;
		}
		if(!MyUtil.isEmpty(code)) {
			if(!"".equals(whereSQL)) {
				whereSQL += " and ";
			}
			whereSQL += "code=" + quote(code);
		}
		// Fourteen columns matched by fourteen type codes: id as integer, twelve text columns, and
		// the two popup day counts as integers.
		String fieldNames = "id, code, title, subtitle, text, received_datetime" +
		  ", valid_to_datetime, is_notified, is_read, is_visible" +
		  ", popup_from_datetime, popup_to_datetime"+
		  ", popup_days_from_install, popup_days_from_last_install";
		if(!MyUtil.isEmpty(whereSQL)) {
			sql = "SELECT " + fieldNames + "   FROM blog WHERE " + whereSQL;
		} else {
			sql = "SELECT " + fieldNames + "   FROM blog";
		}
		// received_datetime is a text column, so the order is the text order of the stored date
		// strings.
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

	public int getBlogId(String code) throws Throwable {
		String whereSQL = "";
		String sql = "";
		// Without a code, the first id SQLite returns is used, since there is no ORDER BY.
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
		String sql = "SELECT count(*)  FROM blog";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		// count(*) yields exactly one row even on an empty table, so the result is 0 rather than
		// missing.
		return ds != null && ds.getRowCount() > 0 ? ds.getIntegerValueAt(0, 0).intValue() : 0;
	}

	public int getBlogUnreadCount() throws Throwable {
		// Counts visible posts not marked read. A row whose is_read is NULL is not counted,
		// because NULL<>'yes' is not true in SQL.
		String sql = "SELECT count(*)" +
		  "  FROM blog " +
		  " WHERE is_visible='yes' and is_read<>'yes'";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(1);
		MyDataStore ds = query(sql, vTypes);
		return ds != null && ds.getRowCount() > 0 ? ds.getIntegerValueAt(0, 0).intValue() : 0;
	}

	public int setRecomm(int id, String groupName,
	  String groupImageUrl, String groupBackgroundColor,
	  String name, String author, String authorImageUrl, String imageUrl,
	  int taskCount, String origProgramType, String origModuleCode,
	  String origCategoryCode, int origRegEmailId,
	  String lang1, String lang2, String isQuiz, int orderNum) throws Throwable {
		// An id of 0 or below takes max(id)+1; the only unique index is on id.
		id = ((id > 0) ? id : getRecommNextId());
		// Seventeen columns in one INSERT OR REPLACE. taskCount, origRegEmailId and orderNum are
		// appended unquoted; every other value goes through quote().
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
		// Same NULL-to-0 rule, so the first recommendation id is 1.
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
		// Id 0 disables the filter: every recommendation, ordered by id.
		return getRecomms(0);
	}

	public MyDataStore getRecomms(int id) throws Throwable {
		String whereSQL = "";
		String sql = "";
		if(id > 0) {
			whereSQL = "id=" + id;
		}
		// Seventeen columns. The type list below marks task_count, orig_reg_email_id and order_num
		// as integers (1) and the rest as text (3), position by position.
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
	
	public int getRecommId(String groupName, String name) throws Throwable {
		// groupName and name each filter when non-empty. With neither set, the first id SQLite
		// returns is used, since there is no ORDER BY.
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

	public void setLearnWord(String moduleCode, String word,
	  Date modifyDate, Long modUpId, Integer modDevId) throws Throwable {
		// Writes a row with no progress: displayed 0, every datetime null, counts 0 and an empty
		// example status. Because setLearnWord replaces the whole row, calling this on an existing
		// word resets its progress.
		setLearnWord(moduleCode, word, 0, null,
		  null, null, 0, null, 0, "", modifyDate, modUpId, modDevId);
	}

	public void setLearnWord(String moduleCode, String word,
	  int displayed, Date displayedDateTime, Date knownDateTime,
	  Date checkedDateTime, int checkedCount,
	  Date exampleCheckedDateTime, int exampleCheckedCount,
	  String exampleCheckedStatus, Date modifyDate, Long modUpId,
	  Integer modDevId) throws Throwable {
		// The module code is resolved in order: the given code, then the code
		// MyLearnUtil.getDbFileWordModuleCode derives from the word, then the two "CUSTOM"
		// fallbacks below. If it is still empty, the method throws and writes nothing.
		if(MyUtil.isEmpty(moduleCode)) {
			moduleCode = MyLearnUtil.getDbFileWordModuleCode(word, true, false);
		}
		// non-numeric words without a module belong to the custom module
		if(MyUtil.isEmpty(moduleCode) && !MyLearnUtil.isNumericWordCode(word)) {
			moduleCode = "CUSTOM";
		}
		// Reached only by numeric word codes. Outside WORDZIEGO they stay without a module and hit
		// the exception below.
		if(MyUtil.isEmpty(moduleCode) && AppConstants.isWORDZIEGO) {
			moduleCode = "CUSTOM";
		}
		if(MyUtil.isEmpty(moduleCode))
			throw new Exception("Empty module_code 'setLearnWord': " + word);
		// All dates go through getInstallDateTimeString. The displayed, known, checked and example
		// states are treated elsewhere as set when these columns are non-null.
		String displayedDateTimeStr = MyUtil.getInstallDateTimeString(displayedDateTime);
		String knownDateTimeStr = MyUtil.getInstallDateTimeString(knownDateTime);
		String checkedDateTimeStr = MyUtil.getInstallDateTimeString(checkedDateTime);
		String exampleCheckedDateTimeStr = MyUtil.getInstallDateTimeString(exampleCheckedDateTime);
		String modifyDateStr = MyUtil.getInstallDateTimeString(modifyDate);
		String sql = "";
		// mod_up_id and mod_dev_id are listed only when not null. INSERT OR REPLACE rewrites the
		// whole row, so a left-out column does not keep its old value; it takes the table default
		// of 0 from getLearnWordTable.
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
		// The column list and the value list are built by the same two null tests, so they always
		// have the same length.
		sql += ((modDevId != null) ? ", mod_dev_id" : "") + ")";
		// Example with modUpId 0 and modDevId null: the columns end with modify_date, mod_up_id
		// and the values with the quoted date and 0.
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

	public void deleteLearnWord(String word, boolean isSync) throws Throwable {
		// With isSync, the key is recorded in sync_deleted under 'learnword' before the row is
		// deleted. word_code is unique in learnword, so at most one key is written.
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
		// The delete runs whether or not isSync is set and whether or not the word exists.
		execSQL("DELETE FROM learnword WHERE word_code=" + quote(word));
	}

	public void deleteLearnWordsByWordParentModule(String wordParentModuleCode) throws Throwable {
		// Deletes by the module_code column itself, not through learncategory_detail, and records
		// nothing in sync_deleted.
		execSQL("DELETE FROM learnword WHERE module_code=" + quote(wordParentModuleCode));
	}

	public void deleteLearnWordsUnusedCustom(boolean isSync) throws Throwable {
		String sqlMod = "";
		// Outside WORDZIEGO, only word codes starting with the generated-code prefix from
		// MyLearnUtil are candidates; in WORDZIEGO every word is.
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
		// A candidate must never have been checked (checked_count 0) and must not appear in any
		// CUSTOM learncategory_detail row.
		sqlMod += "checked_count=0" +
		  " and word_code not in (SELECT word_code from learncategory_detail" +
		  " WHERE module_code='CUSTOM')";
		MyVector vTypes = new MyVector();
		vTypes.addAgain(3);
		MyDataStore ds = query(sqlMod, vTypes);
		String word;
		// Each word is removed from learnword and learnwordext, with sync_deleted entries for both
		// when isSync is true.
		for(int i = 0; i < ds.getRowCount(); i ++) {
			word = ds.getStringValueAt(i, 0);
			deleteLearnWord(word, isSync);
			deleteLearnWordExt(word, isSync);
		}
	}

	//get ALL words of the parent module
	public MyDataStore getLearnWordsByWordParentModule(String wordParentModuleCode, boolean sync) throws Throwable {
		// The marker "**ByWordParentModule**" in the category position makes getLearnWords filter
		// on learnword.module_code instead of learncategory_detail membership. The remaining
		// arguments reach the 16-argument overload by position: true pairs disable the state
		// filters, -1,-1 disables the count range, sync becomes isOrderByDisplayedDate and the
		// final -1 becomes limit, meaning no LIMIT.
		return getLearnWords(wordParentModuleCode, "**ByWordParentModule**",
		  null, null, true, true, true, true,
		  true, true, -1, -1, true, true, true, true, sync, -1);
	}

	public MyDataStore getLearnWords(String word) throws Throwable {
		// Looks up a single word with no module part, no state filters and no quiz filter (both
		// quiz flags true), ordered by displayed date and without a limit. Most of the
		// read-modify-write helpers below start from this call.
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
		// Wraps the three codes into a MyModuleCategorySubCategory and forwards the rest by
		// position. checkModule arrives as isDisplayed, checkCategory as isNotDisplayed,
		// checkSubcategory as isKnown, checkWord as isNotKnown, checkPrepared as isChecked,
		// checkDisplayed as isNotChecked, and knownValue and notKnownValue as the checked_count
		// range. checkChecked and checkExample become the example pair, the two modified flags
		// become the quiz pair, sync becomes isOrderByDisplayedDate and textType becomes limit.
		MyModuleCategorySubCategory mod_cat_subcat = new MyModuleCategorySubCategory(moduleCode, categoryCode, null, subCategoryCode);
		return getLearnWords(mod_cat_subcat, word, checkModule,
		  checkCategory, checkSubcategory, checkWord, checkPrepared,
		  checkDisplayed, knownValue, notKnownValue,
		  checkChecked, checkExample, checkModifiedValue, checkModifiedDevice, sync, textType);
	}

	public void addToLearnWordDisplayed(String wordCode, int displayed) throws Throwable {
		// Does nothing for an empty code or a word with no learnword row; it never creates a row.
		if (MyUtil.isEmpty(wordCode)) {
			return;
		}
		Date now = MyUtil.getTodayNow();
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return;
		}
		
		// Every stored field is read so the rewrite below can carry it over; setLearnWord replaces
		// the whole row, and any field not passed back would be lost.
		int displayedOld = MyUtil.isNull(st.getIntegerValueAt(0, "displayed"), 0);
		Date displayed_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "displayed_datetime"));
		Date known_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		Date checked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "checked_datetime"));
		int checked = MyUtil.isNull(st.getIntegerValueAt(0, "checked_count"), 0);
		Date exampleChecked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "example_checked_datetime"));
		int exampleChecked = MyUtil.isNull(st.getIntegerValueAt(0, "example_checked_count"), 0);
		String exampleCheckedStatus = st.getStringValueAt(0, "example_checked_status");
		
		// displayed grows by the given amount and displayed_datetime becomes now. The module code
		// is passed as null, so setLearnWord derives it again from the word instead of reusing the
		// stored one, and mod_up_id and mod_dev_id are written as 0. Example: a stored displayed
		// of 3 plus 1 stores 4.
		setLearnWord(null, wordCode, displayedOld + displayed, MyUtil.getTodayNow(), known_datetime, checked_datetime, checked, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
	}
	

	public Date getLearnWordDisplayedDatetime(String wordCode) throws Throwable {
		// null for an empty code, a missing row or a NULL displayed_datetime.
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
		// Nothing happens for an empty code or when the word has no learnword row.
		if (MyUtil.isEmpty(wordCode)) {
			return;
		}
		Date now = MyUtil.getTodayNow();
		
		MyDataStore st = getLearnWords(wordCode);
		if (st == null || st.getRowCount() < 1) {
			return;
		}
		
		// A snapshot of the whole row. Both writes below pass every unchanged field back, because
		// setLearnWord replaces the row.
		int displayedOld = MyUtil.isNull(st.getIntegerValueAt(0, "displayed"), 0);
		Date displayed_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "displayed_datetime"));
		Date known_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "known_datetime"));
		Date checked_datetimeOld = MyUtil.getInstallDateTime(st.getStringValueAt(0, "checked_datetime"));
		int checkedCountOld = MyUtil.isNull(st.getIntegerValueAt(0, "checked_count"), 0);
		Date exampleChecked_datetime = MyUtil.getInstallDateTime(st.getStringValueAt(0, "example_checked_datetime"));
		int exampleChecked = MyUtil.isNull(st.getIntegerValueAt(0, "example_checked_count"), 0);
		String exampleCheckedStatus = st.getStringValueAt(0, "example_checked_status");
		
		// known_datetime carries its value into the checked step, so a change made there is also
		// written by the second setLearnWord.
		Date known_datetime = known_datetimeOld;
		Date checked_datetime = null;
		
		boolean isKnown = (known != null);
		boolean isKnownStateChanged = false;
		// isKnownStateChanged is true only on a real flip: setting known when known_datetime was
		// null, or clearing it when it was set. known=true on a word already known still moves
		// known_datetime to now but leaves the category counter alone.
		if (isKnown) {
			//valtozik a known allapot
			isKnownStateChanged = (known ? (known_datetimeOld == null) : (known_datetimeOld != null));
			known_datetime = (known ? MyUtil.getTodayNow() : null); 
			
			// First write: only known_datetime and displayed_datetime (now) differ from the stored
			// row.
			setLearnWord(null, wordCode, displayedOld, MyUtil.getTodayNow(), known_datetime, checked_datetimeOld, checkedCountOld, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
			
			if (isKnownStateChanged) {
				// Adds 1 to or subtracts 1 from the known counter of every category that contains
				// the word.
				updateLearnCategoryKnownCheckedPlus(wordCode, known ? 1 : -1, 0, 0);
			}
		}

		// checked == null skips this block and leaves the checked state alone.
		boolean isChecked = checked != null;
		int checkedCount = checkedCountOld;
		boolean isCheckedStateChanged = false;
		
		if (isChecked) {
			// true adds one check; false removes one, never going below 0. Example: a count of 0
			// with checked=false stays 0, so nothing counts as changed.
			if (checked.booleanValue()) {
				checkedCount = checkedCountOld + 1;
				
			} else {
				checkedCount = checkedCountOld - 1;
				if (checkedCount < 0) {
					checkedCount = 0;
				}
			}
			
			if (checkedCount != checkedCountOld) {
				isCheckedStateChanged = true;
			}
			
			// Change passed to the categories' checked counter: +1 when the word goes from no
			// checked_datetime to one, -1 when the count falls to 0 on a word that had a
			// checked_datetime, and 0 otherwise.
			int changeCheckedCount = 0;
			
			if (isCheckedStateChanged) {
				// At 0, checked_datetime keeps the null it was initialised with, so the checked
				// state is cleared.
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
					// Any count above 0 refreshes checked_datetime to now.
					checked_datetime = MyUtil.getTodayNow();
					//ha volt mar knownban akkor a datum valtozatlan marad
					if (known_datetime == null) {
						known_datetime = MyUtil.getTodayNow();
					}
				}
				// Example: count 0 with checked=true gives count 1, checked_datetime now, +1 on
				// each category's checked counter, and known_datetime set to now if it was null.
				updateLearnCategoryKnownCheckedPlus(wordCode, 0, changeCheckedCount, 0);
			} else {
				// An unchanged count keeps the stored checked_datetime.
				checked_datetime = checked_datetimeOld;
			}

			// Second write, carrying the new count and datetimes plus the known_datetime from the
			// block above.
			setLearnWord(null, wordCode, displayedOld, MyUtil.getTodayNow(), known_datetime, checked_datetime, checkedCount, exampleChecked_datetime, exampleChecked, exampleCheckedStatus, now, 0L, 0);
		}
	}
	
	public boolean isLearnWordKnown(String wordCode) throws Throwable {
		if (MyUtil.isEmpty(wordCode)) {
			return false;
		}
		// true only when the word has a row and known_datetime parses to a date.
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
		// null for an empty code, a missing row or an unset known_datetime.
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
	
	public int getLearnWordCheckedCount(String wordCode) throws Throwable {
		// 0 for an empty code, a missing row or a NULL count.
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
		// When a module is given without a category, the quiz choice is overridden: quiz words are
		// always excluded, whatever isExceptQuiz and isOnlyQuiz say. The "**ByWordParentModule**"
		// marker counts as a category, so it does not trigger this.
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstModuleCode())) {
			if (MyUtil.isEmpty(moduleCategorySubCategory.firstCategoryCode())) {
				isNotFilterByCategoryAndSubCategory = true;
			}
		}
		if (isNotFilterByCategoryAndSubCategory) {
			isOnlyQuiz = false;
			isExceptQuiz = true;
		}
		
		String wherePartModule = "";
		// Each index i describes one module/category/subcategory triple, read in step from the
		// three vectors. The triples are joined with "or", and each restricts word_code through
		// learncategory_detail at the most specific level filled in.
		for (int i = 0; i < moduleCategorySubCategory.moduleCodeV.size(); i++) {
			String module_code = (String) moduleCategorySubCategory.moduleCodeV.get(i);
			String category_code = (String) moduleCategorySubCategory.categoryCodeV.get(i);
			String subcategory_code = (String) moduleCategorySubCategory.subCategoryCodeV.get(i);
			
			String whereSubPart = "";
			// The marker matches on learnword.module_code directly, so it takes the words owned by
			// the module rather than the words listed in its categories.
			if (!MyUtil.isEmpty(module_code) && "**ByWordParentModule**".equals(category_code)) {
				whereSubPart = "module_code=" + quote(module_code);
			} else {
				// Most specific first: module, category and subcategory all set; then module and
				// category; then module only. A triple with an empty module adds nothing.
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
		// The whole "or" group is wrapped in parentheses so that the "and" clauses added below
		// apply to all of it.
		if (!MyUtil.isEmpty(wherePartModule)) {
			wherePartModule = "(" + wherePartModule + ")";
		}
		
		String sqlWhere = "";
		if (!MyUtil.isEmpty(wherePartModule)) {
			sqlWhere = wherePartModule;
		}
		// A word code narrows the result further with "and".
		if (!MyUtil.isEmpty(wordCode)) {
			if (!"".equals(sqlWhere)) {
				sqlWhere += " and ";
			}
			sqlWhere += "word_code=" + quote(wordCode);
		}
		
		// Each state is a pair of flags. Both true or both false leave the state unfiltered; only
		// the first true keeps rows whose datetime is set; only the second true keeps rows where
		// it is NULL.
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
		
		// The known state uses known_datetime with the same two-flag rule.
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
		
		// The checked state uses checked_datetime the same way; the count range below is
		// independent of it.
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
		
		// -1 disables a bound. Equal bounds give an exact match; otherwise only one bound is used,
		// the minimum when it is 0 or more, else the maximum. Example: min 2 and max 5 give
		// checked_count >= 2 alone; min -1 and max 5 give checked_count <= 5.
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
		
		// example_checked_datetime follows the same two-flag rule.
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
		
		// Quiz words are those listed in learncategory_detail under a learncategory with is_quiz
		// 'Y'. isExceptQuiz alone excludes them, isOnlyQuiz alone keeps only them, and both true
		// or both false apply no quiz filter.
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
		
		// The constant '' category_code adds an empty category_code column to the result, since
		// learnword has no such column. The fourteen columns match the fourteen type codes below.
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
		// Always sorted by module first; the second key depends on isOrderByDisplayedDate.
		sql += " ORDER BY module_code";
		if (isOrderByDisplayedDate) {
			//null adatok a regiek lesznek eloszor ezutan novekszik az ertek
			sql += ", displayed_datetime, displayed";
		} else {
			//csak aba betury vagy sorrendbe akkor kell
			sql += ", word_code";
		}
		
		// A limit above 0 appends LIMIT 0, n, keeping the first n rows after sorting; 0 or -1
		// returns everything.
		if (limit > 0) {
			sql += " LIMIT 0, " + limit;
		}
		
		// Type codes in SELECT order: module_code, category_code and word_code as text, displayed
		// as integer, three datetimes as text, checked_count as integer, the example datetime as
		// text, example_checked_count as integer, status and modify_date as text, 5 for mod_up_id
		// and integer for mod_dev_id.
		MyDataStore st = query(sql, new MyVector().addAgain(3).addAgain(3)
			.addAgain(3).addAgain(1).addAgain(3)
			.addAgain(3).addAgain(3).addAgain(1)
			.addAgain(3).addAgain(1).addAgain(3)
			.addAgain(3).addAgain(5).addAgain(1));
		
		return st;
	}
	
	public int getLearnWordCountByWordParentModule(String appParentModuleCode) throws Throwable 
	{
		
		// Counts rows by learnword.module_code, the owning module, not by category membership; the
		// same selection as the "**ByWordParentModule**" marker in getLearnWords.
		int count = 0;
        MyDataStore s = query("SELECT count(*)  FROM learnword WHERE module_code=" + quote(appParentModuleCode),
                new MyVector().addAgain(1));

        if (s != null && s.getRowCount() > 0) {
            count = s.getIntegerValueAt(0, 0).intValue();
        }
        return count;
	}
	
	public boolean isLearnWordExists(String wordCode) throws Throwable 
	{
		
		// count(*) returns one row, so any existing row for the code gives true.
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
		// The flag pairs, in order, are displayed, known, checked and example. Here known is set
		// and checked is unset, so the result is words known but not yet checked, with no count
		// range.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false, 
			false, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownOrCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// Only known_datetime IS NOT NULL. Words checked through setLearnWordKnownAndChecked also
		// receive a known_datetime there, so they are included.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false, 
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory) throws Throwable 
	{
		// Same filter as getLearnKnownOrCheckedWordCount, applied to a prebuilt set of
		// module/category triples.
		return getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory, null, 
			true, true, 
			true, false, 
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnKnownAndNotCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// Same flags as getLearnKnownWordCount: known_datetime set and checked_datetime NULL.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, false,
			false, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode, int checkedCountMin, int checkedCountMax) throws Throwable 
	{
		// checked_datetime set, plus the checked_count range when either bound is 0 or more.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, false, 
			checkedCountMin, checkedCountMax, 
			true, true);
	}
	
	public int getLearnExampleCheckedWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// Only the example pair filters: example_checked_datetime set.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, true, 
			-1, -1, 
			true, false);
	}
	
	public int getLearnWordCount(String moduleCode, String categoryCode, String subcategoryCode) throws Throwable 
	{
		// All pairs true and no range: every word in the module, category or subcategory.
		return getLearnWordCount(moduleCode, categoryCode, subcategoryCode, null, 
			true, true, 
			true, true,
			true, true, 
			-1, -1, 
			true, true);
	}
	
	public int getLearnWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory) throws Throwable 
	{
		// Unfiltered count over every triple of the given set.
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
		
		// Builds a one-triple set and counts through the shared path.
		MyModuleCategorySubCategory moduleCategorySubCategory = new MyModuleCategorySubCategory(moduleCode, categoryCode, null, subcategoryCode);
		 
		return getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory, wordCode,
			isDisplayed, isNotDisplayed,
			isKnown, isNotKnown,
			isChecked, isNotChecked, checkedCountMin, checkedCountMax,
			isExampleChecked, isExampleNotChecked);
	}
	
	public int getLearnWordCountFromModuleCategorySubCategory(MyModuleCategorySubCategory moduleCategorySubCategory, String wordCode,
		boolean isDisplayed, boolean isNotDisplayed,
		boolean isKnown, boolean isNotKnown,
		boolean isChecked, boolean isNotChecked, int checkedCountMin, int checkedCountMax,
		boolean isExampleChecked, boolean isExampleNotChecked) throws Throwable {
		
		int count = 0;
		
		// Builds the same module clause as getLearnWords, but without the "**ByWordParentModule**"
		// branch and without any quiz filter or forced quiz exclusion; here the marker string
		// would be matched as a literal category code.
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
		
		// Same bound rules as in getLearnWords: equal bounds match exactly, otherwise the minimum
		// is used if set, else the maximum.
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
		
		// With no clause at all, the whole learnword table is counted.
		if (!MyUtil.isEmpty(sqlWhere)) {
			sql = "SELECT count(*) FROM learnword WHERE " + sqlWhere;
		} else {
			sql = "SELECT count(*) FROM learnword";
		}
		
		MyDataStore s = query(sql,  
            new MyVector().addAgain(1));
        
        // count(*) gives one row, so the result is the count itself.
        if (s != null && s.getRowCount() > 0) {
            count = s.getIntegerValueAt(0, 0).intValue();
        }
        
        return count;
	}
	
	//Feltétel: tetszőleges index
	public void setLearnExampleChecked(String word_code, int index, int example_max_count, boolean checked) throws Throwable	{
		
		// Rejects an empty code, and the next two checks reject any index outside 0 to
		// example_max_count-1, all without writing anything.
		if (MyUtil.isEmpty(word_code)) return;
		
		if (index < 0) return;
		
		if (index >= example_max_count) return;
		
		Date modify_date = MyUtil.getTodayNow();
				
		// 0. Kijelölés
		MyDataStore learnwords = getLearnWords(word_code);
		
		// 1. Már létezik a szó?
		if (learnwords == null || learnwords.getRowCount() < 1) return;
		
		// The full row is read so every field not about examples can be written back unchanged.
		int displayed = MyUtil.isNull(learnwords.getIntegerValueAt(0, "displayed"),0);
		Date displayed_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "displayed_datetime"));
		Date known_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "known_datetime"));
		Date checked_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "checked_datetime"));
		int checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "checked_count"),0);
		Date example_checked_datetime = MyUtil.getInstallDateTime(learnwords.getStringValueAt(0, "example_checked_datetime"));
		int example_checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "example_checked_count"),0);
		String example_checked_status = learnwords.getStringValueAt(0, "example_checked_status");
		// A NULL status counts as empty: no example ticked in the current round.
		if (example_checked_status == null) example_checked_status = "";
				
		//example_checked: true: példa pipálva, false: egyébként
		int example_checked_count_old = example_checked_count; 
		int isNotExist = 0; // van még pipálatlan példa
		// The status text is a list of ticked indexes, each followed by a comma; "0,2," means
		// indexes 0 and 2.
		String index_outerUsage = index + ",";
		//ha nem volt eddig, akkor bejegyzés
		if (checked)
		{			
			int ii;
			// Adds the index once; ticking an already ticked index leaves the text as it is.
			if (example_checked_status.indexOf(index_outerUsage) == -1) 
				example_checked_status += index_outerUsage;
			
			// Looks for the first index from 0 to example_max_count-1 missing from the list;
			// isNotExist stays 0 only if every index is ticked.
			for (ii=0; ii<example_max_count; ii++) 
				if (example_checked_status.indexOf(ii + ",") != -1)
				{}
				else { isNotExist = 1; break; } // TUDOM, hogy van még pipálatlan
			
			// minden példa pipálva: a számláló nő, a pipák törlődnek
			if (isNotExist == 0)
			{
				// Example: max 3, status "0,2," and a tick on 1 give "0,2,1,". All three are
				// present, so example_checked_count goes up by one and the list restarts empty.
				example_checked_count++;
				example_checked_status = "";
			}
		}
		else
		{
			// Unticking reverses a round. When the count is above 0 and the current list is empty,
			// the count drops by one and the list is refilled with every index, the state just
			// before that round completed.
			example_checked_status = example_checked_status.trim();
			if (example_checked_count > 0)
				if (MyUtil.isEmpty(example_checked_status)) 
				{
					example_checked_count--;
					example_checked_status = "";
					
					int ii;
					// Example: max 3 refills the list to "0,1,2,".
					for (ii=0;ii<example_max_count;ii++) example_checked_status += ii + ",";
				}			
			
			// A ticked index is removed from the list. Example: count 1, an empty list and an
			// untick of 1 give count 0 and list "0,1,2,", then "0,2,".
			if (example_checked_status.indexOf(index_outerUsage) != -1) example_checked_status = MyUtil.replaceAll(example_checked_status, index_outerUsage, "").trim();
			else 
			{
				// An index that is not in the list lowers the count by one more and clears the
				// list, never going below 0.
				example_checked_count--;
				example_checked_status = "";
				if (example_checked_count < 0) example_checked_count = 0;
			}
		}
		
		// learncategory, ha szükséges
		if (example_checked_count != example_checked_count_old)
		{
			// Change for the categories' example counter: +1 when the count rises on a word with
			// no example datetime, -1 when it falls to 0 on a word that had one, and 0 otherwise.
			int example_checked_plus = -1;

			if (example_checked_count == 0) 
			{
				// At 0 the datetime is cleared; if it was already null, the counter change is 0.
				if (example_checked_datetime == null) example_checked_plus = 0;
				example_checked_datetime = null;
			}
			else
			{
				example_checked_plus = (example_checked_datetime == null) ? 1 : 0;
				// Any count above 0 refreshes example_checked_datetime to now.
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
	
	public int getLearnExampleCheckedCount(String word_code, int index) throws Throwable	{
		
		// 0 for an empty code.
		if (MyUtil.isEmpty(word_code)) return 0;
		
		// 0. Kijelölés
		MyDataStore learnwords = getLearnWords(word_code);
		
		// 1. Bejegyzes
		int example_checked_count = 0;
		String example_checked_status = "";
		
		// A missing row leaves count 0 and an empty status.
		if (!(learnwords == null || learnwords.getRowCount() < 1))
		{		
			example_checked_count = MyUtil.isNull(learnwords.getIntegerValueAt(0, "example_checked_count"),0);
			example_checked_status = learnwords.getStringValueAt(0, "example_checked_status");
		}
		
		if (example_checked_status == null) example_checked_status = "";
				
		// Completed rounds plus one if the index is ticked in the current round. Example: count 2
		// with status "1," gives 3 for index 1 and 2 for index 0.
		int pipa_count = example_checked_count;
		
		if (example_checked_status.indexOf(index + ",") != -1) pipa_count += 1;
			
		return pipa_count;
	}
	
	public void updateEmptyDisplayedDateTime() throws Throwable	{
		// Fills in the current time for rows that were displayed but have no displayed_datetime,
		// so filters on displayed_datetime IS NOT NULL include them.
		String sql = "UPDATE learnword SET displayed_datetime = " + quote(MyUtil.getInstallDateTimeString(MyUtil.getTodayNow())) + 
				" WHERE displayed>0 and displayed_datetime IS null";
		execSQL(sql);
	}
	
	public void updateLearnwordRowsDoNotNeedToSynchronize() throws Throwable {
		// Three statements set mod_up_id to -100, and the test mod_up_id<>-100 skips rows already
		// holding it. Only non-CUSTOM rows are touched.
		String sql;
		
		//1. Learnword
		sql = "UPDATE learnword SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100 and displayed=0 and displayed_datetime is null and " +
				"checked_count=0 and example_checked_count=0";
		// In learnword, only rows with no recorded progress: never displayed, never checked, no
		// example checks.
		execSQL(sql);
		
		//2. learncategory
		sql = "UPDATE learncategory SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100 and known=0 and checked=0 and example_checked=0";
		// In learncategory, only rows whose known, checked and example_checked counters are all 0.
		execSQL(sql);
		
		//3. learncategory_detail
		sql = "UPDATE learncategory_detail SET mod_up_id = -100 WHERE module_code<>'CUSTOM' and mod_up_id<>-100";
		// In learncategory_detail, every non-CUSTOM row, whatever its content.
		execSQL(sql);
	}
	
	void markToSyncAll() throws Throwable {
		// Resets mod_up_id and mod_dev_id to 0 in every table listed by a new MySyncTables,
		// limited by each table's plusWhere when it has one. Each statement runs on syncTable.db,
		// so tables belonging to other database objects are reset too.
		MySyncTables syncTables = new MySyncTables();
		MyVector syncTableV = syncTables.syncTableV; 
		
		int table_count = syncTableV.size();
		int ii;
		for (ii=0;ii<table_count;ii++) 
		{
			MySyncTable syncTable = (MySyncTable) syncTableV.get(ii);
			String sql = "UPDATE " + syncTable.table + " SET mod_up_id = 0, mod_dev_id = 0";
			if (!MyUtil.isEmpty(syncTable.plusWhere)) sql += " WHERE " + syncTable.plusWhere;
			syncTable.db.execSQL(sql);
		}
		
	}
	
	//Lekérdezett learnword rekorddal vagy anélkül
	public void setLearnWordExt(String word_code, MyDataStore learnwordextStore, boolean reset_mod_up_id_dev_id) throws Throwable
	{
		// Defaults used when no stored row is given: all text null and modify_date now, so passing
		// null writes an empty learnwordext row for the word.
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
				
		// Copies every field of row 0 so that the save below keeps them; only row 0 is used.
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
		
		// A reset gives the row a new modify date and 0 for both sync ids; the update… helpers
		// below always request it after a change.
		if (reset_mod_up_id_dev_id)
		{
			modify_date = MyUtil.getTodayNow();
			mod_up_id = 0;
			mod_dev_id = 0;
		}
		
		// check_before_save is false, so the row is written even if nothing differs.
		setLearnWordExt(word_code, word1, word2, word1_search, word2_search, source, image_url, image_author, quiz_xml, modify_date, mod_up_id, mod_dev_id, false);
	}
	
	public void setLearnWordExt(String word_code, String word1, String word2, String word1_search, String word2_search, String source, String image_url, String image_author, String quiz_xml, Date modify_date, Long mod_up_id, Integer mod_dev_id, boolean check_before_save) throws Throwable	{
				
		// 1. Check
		if (check_before_save)
		{
			// Starts as changed, so a word without a learnwordext row is always written.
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
				
				// A difference in any of the eight content fields forces the save; modify_date and
				// the sync ids are not compared.
				if (MyUtil.compare(word1, learnWordExtStore_word1) != 0) changed = true;
				if (MyUtil.compare(word2, learnWordExtStore_word2) != 0) changed = true;
				if (MyUtil.compare(word1_search, learnWordExtStore_word1_search) != 0) changed = true;
				if (MyUtil.compare(word2_search, learnWordExtStore_word2_search) != 0) changed = true;
				if (MyUtil.compare(source, learnWordExtStore_source) != 0) changed = true;
				if (MyUtil.compare(image_url, leaerWordExtStore_image_url) != 0) changed = true;
				if (MyUtil.compare(image_author, leaerWordExtStore_image_author) != 0) changed = true; 
				if (MyUtil.compare(quiz_xml, learnWordExtStore_quiz_xml) != 0) changed = true;
			}
						
			// Unchanged content returns without a write, keeping the stored modify_date and sync
			// ids.
			if (!changed) return;
		} // if (check_before_save)
				
		// 2. Save
		String modify_date_str = MyUtil.getInstallDateTimeString(modify_date);
		
		// Optional sync columns follow the same pattern as setLearnWord: left out when null, so
		// the replaced row takes the default of 0.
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
		
		// The casts unbox the values; these lines run only after the null checks above.
		if (mod_up_id != null) _sql += ", " + ((long)(mod_up_id));
		if (mod_dev_id != null) _sql += ", " + ((int)(mod_dev_id));
		_sql += ")"; 
		
		execSQL(_sql);
	}
	
	public void updateLearnWordExtImageUrl(String word_code, String image_url, String image_author)	throws Throwable		
	{
		// Creates an empty row first if the word has none, then reads it again, so the code below
		// always has a row 0 to compare against.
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
		// No write when both values are unchanged; an empty row created just above then stays in
		// place.
		if (!changed) return;
				
		learnwordExtList.setValueAt(image_url, 0, "image_url");
		learnwordExtList.setValueAt(image_author, 0, "image_author");
		// Saves through the store path with reset, so after an image change modify_date becomes
		// now and both sync ids become 0.
		setLearnWordExt(word_code, learnwordExtList, true);
	}
	
	public void updateLearnWordExtQuizXml(String word_code, String quiz_xml)	throws Throwable		
	{
		
		// Same create-then-compare pattern as updateLearnWordExtImageUrl, for quiz_xml only.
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
	
	public void deleteLearnWordExt(String word_code, boolean register) throws Throwable
	{	
		// With register, the word_code is recorded in sync_deleted under 'learnwordext' before the
		// delete; word_code is unique, so at most one entry is written.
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
		
		// Runs whether or not a row exists.
		String sql = "DELETE FROM learnwordext WHERE word_code=" + quote(word_code);
		execSQL(sql);
	}
	
	public MyDataStore getLearnWordExts(String word_code) throws Throwable	{
		// No extra condition and no limit.
		return getLearnWordExts(word_code, null, 0);
	}

	public MyDataStore getLearnWordExts(String word_code, String where_right, int top_numb) throws Throwable	{
		
		// Returns null, not an empty store, when both word_code and where_right are empty, so
		// callers must check for null.
		if (MyUtil.isEmpty(word_code) && MyUtil.isEmpty(where_right)) return null;
		
		String where_part = "";
		// where_right is appended as raw SQL after an "and", so it must already be a complete
		// condition.
		if (!MyUtil.isEmpty(word_code)) where_part += "word_code=" + quote(word_code);			
		if (!MyUtil.isEmpty(where_right))
		{
			if (!"".equals(where_part)) where_part += " and ";
			where_part += where_right;
		}
		
		String SQL = "SELECT word_code, word1, word2, word1_search, word2_search, source, image_url, image_author, quiz_xml, modify_date, mod_up_id, mod_dev_id " +
				"  FROM learnwordext WHERE " + where_part;
		SQL += " ORDER BY word_code";
		
		// A top_numb above 0 keeps only the first n rows by word_code.
		if (top_numb > 0) SQL += " LIMIT 0, " + top_numb;
		
		// oszlop típuskódok
		MyVector sqlTypesV = new MyVector();
		// Ten text codes for word_code through modify_date, then 5 for mod_up_id and 1 for
		// mod_dev_id.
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
		// A count of 1 or more gives true; word_code is unique, so the count is 0 or 1.
		if (!(ds == null || ds.getRowCount() <= 0))
			count = ds.getIntegerValueAt(0, 0);
		
		return count > 0 ? true : false;		
	}
	
	public void setLearnCategory(String module_code, String category_code, MyDataStore learnCategoryStore, boolean reset_mod_up_id_dev_id) throws Throwable	{
		// Defaults for a category with no stored row. The text flags match the NOT NULL defaults
		// in getLearnCategoryTable ('N' and ''), and order_num starts at 1.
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
				
		// Copies every column of row 0. Integer columns read as NULL become 0, so a stored NULL
		// order_num becomes 0 while a missing row gives 1.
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
			
			// A NULL is_quiz becomes "N". Other text fields may stay null here; the long
			// setLearnCategory normalises them.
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
		
		// A reset stamps a new modify_date and zeroes both sync ids; every update… helper below
		// passes true.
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
				modify_date, mod_up_id, mod_dev_id);
	}
	
	public void setLearnCategory(String module_code, String category_code, String name, String description, String folder_name,
			String orig_program_type, String orig_module_code, String orig_category_code, int orig_reg_email_id, String lang1, String lang2, 
			String is_quiz, String quiz_header_xml, 
			String difficulty, String primary_tag, String tags, String shared, int order_num, String subcategory, String image_url, String image_author, 
			int known, int checked, int example_checked, int word_count,			
			int time_sec, int time_sec_learn, int time_sec_check, 
			Date modify_date, Long mod_up_id, Integer mod_dev_id) throws Throwable	
	{
		
		// modify_date is stored as install date-time text.
		String modify_date_str = MyUtil.getInstallDateTimeString(modify_date);
				
		// Nulls in columns declared NOT NULL are replaced before the insert: folder_name, lang1,
		// lang2, difficulty, primary_tag and tags with "", and is_quiz, shared and subcategory
		// with "N".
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
		
		// The two sync ids are optional columns. INSERT OR REPLACE replaces the whole row keyed by
		// the unique (module_code, category_code) index, so an omitted id falls back to 0.
		if (mod_up_id != null) _sql += ", mod_up_id";
		if (mod_dev_id != null) _sql += ", mod_dev_id";
		// Integer columns (orig_reg_email_id, order_num, the four counters and the three times)
		// are appended unquoted; everything else goes through quote().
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
		
		// The read-modify-write pattern shared by the update… helpers: read the category, create
		// an empty one through the store path if it is missing and read it again, compare the new
		// values, return early if nothing differs, else put them into row 0 and save the whole row
		// with reset set.
		MyDataStore learnCategoryList = getLearnCategories(module_code, category_code);
		if (learnCategoryList == null || learnCategoryList.getRowCount() == 0) 
		{
			setLearnCategory(module_code, category_code, learnCategoryList, true);
			learnCategoryList = getLearnCategories(module_code, category_code);
		}
		
		String name_old = learnCategoryList.getStringValueAt(0, "name");
		String description_old = learnCategoryList.getStringValueAt(0, "description");
		
		boolean changed = false;
		if (MyUtil.compare(name, name_old) != 0) changed = true;
		if (MyUtil.compare(description, description_old) != 0) changed = true;
		if (!changed) return;
				
		learnCategoryList.setValueAt(name, 0, "name");
		learnCategoryList.setValueAt(description, 0, "description");
		// The reset makes modify_date now and both sync ids 0, so only real changes touch those
		// fields.
		setLearnCategory(module_code, category_code, learnCategoryList, true);
	}
        // LEARN CATEGORY METHODS
       /**
        * Gyorsan megvaltoztat egy learncategory record folder_name mezojet SQL utasitas.
        */
       public void updateLearnCategoryFolderName(String module_code, String category_code, String folder_name)
           throws Throwable
           {
                   // null becomes "" and the value is trimmed before comparing, so " A " and "A"
                   // count as the same folder.
                   if (folder_name == null) folder_name="";
                   folder_name = folder_name.trim();
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;
                // A stored NULL folder is compared as "", so saving "" over NULL writes nothing.
                if (MyUtil.compare(folder_name, MyUtil.isNull(store.getStringValueAt(0, "folder_name"), "")) != 0) { change=true; }
                if (!change) return;

                store.setValueAt(folder_name, 0, "folder_name");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record tobb fontos mezojet SQL utasitas.
        */
       public void updateLearnCategoryLangsAndTags(String module_code, String category_code, String lang1, String lang2,
           String is_quiz, String quiz_header_xml, String difficulty, String primary_tag, String tags)
           throws Throwable
           {
                   // is_quiz is normalised to "Y" or "N": null becomes "N", and any text other
                   // than those two goes through MyUtil.stringToBoolean.
                   if (is_quiz==null) is_quiz = "N";
                   if (!is_quiz.equals("Y")&&!is_quiz.equals("N")) is_quiz = MyUtil.stringToBoolean(is_quiz) ? "Y" : "N";
                MyDataStore store = getLearnCategories(module_code, category_code);
                if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String lang1_old = store.getStringValueAt(0, "lang1");
                String lang2_old = store.getStringValueAt(0, "lang2");
                String is_quiz_old = store.getStringValueAt(0, "is_quiz");
                String quiz_header_xml_old = store.getStringValueAt(0, "quiz_header_xml");
                String difficulty_old = store.getStringValueAt(0, "difficulty");
                String primary_tag_old = store.getStringValueAt(0, "primary_tag");
                String tags_old = store.getStringValueAt(0, "tags");

                // A difference in any of the seven fields triggers a save of all seven.
                if (MyUtil.compare(lang1, lang1_old) != 0) { change=true; }
                if (MyUtil.compare(lang2, lang2_old) != 0) { change=true; }
                if (MyUtil.compare(is_quiz, is_quiz_old) != 0) { change=true; }
                if (MyUtil.compare(quiz_header_xml, quiz_header_xml_old) != 0) { change=true; }
                if (MyUtil.compare(difficulty, difficulty_old) != 0) { change=true; }
                if (MyUtil.compare(primary_tag, primary_tag_old) != 0) { change=true; }
                if (MyUtil.compare(tags, tags_old) != 0) { change=true; }

                if (!change) return;

                store.setValueAt(lang1, 0, "lang1");
                store.setValueAt(lang2, 0, "lang2");
                store.setValueAt(is_quiz, 0, "is_quiz");
                store.setValueAt(quiz_header_xml, 0, "quiz_header_xml");
                store.setValueAt(difficulty, 0, "difficulty");
                store.setValueAt(primary_tag, 0, "primary_tag");
                store.setValueAt(tags, 0, "tags");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record shared mezojet SQL utasitas.
        */
       public void updateLearnCategoryShared(String module_code, String category_code, String shared)
           throws Throwable
           {
                // Same pattern for the shared flag; a null shared is stored as "N" by
                // setLearnCategory.
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

				boolean change=false;
				if (MyUtil.compare(shared, store.getStringValueAt(0, "shared")) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(shared, 0, "shared");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record subcategory mezojet SQL utasitas.
        */
       public void updateLearnCategorySubcategory(String module_code, String category_code, String subcategory)
           throws Throwable
           {
                // Same pattern for subcategory; a null value is stored as "N".
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

				boolean change=false;
				if (MyUtil.compare(subcategory, store.getStringValueAt(0, "subcategory")) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(subcategory, 0, "subcategory");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record image_url mezojet SQL utasitas.
        */
       public void updateLearnCategoryImageUrl(String module_code, String category_code, String image_url, String image_author)
           throws Throwable
           {
                // image_url and image_author are compared and saved together.
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String image_url_old = store.getStringValueAt(0, "image_url");
                String image_author_old = store.getStringValueAt(0, "image_author");
                if (MyUtil.compare(image_url, image_url_old) != 0) { change=true; }
                if (MyUtil.compare(image_author, image_author_old) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(image_url, 0, "image_url");
                store.setValueAt(image_author, 0, "image_author");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record orig mezoit SQL utasitas.
        */
       public void updateLearnCategoryOrig(String module_code, String category_code,
               String orig_program_type, String orig_module_code, String orig_category_code, Integer orig_reg_email_id)
           throws Throwable
           {
                // All four orig fields are compared. orig_reg_email_id is compared as an Integer,
                // and a null put into row 0 is read back as 0 by setLearnCategory.
                MyDataStore store = getLearnCategories(module_code, category_code);
				if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                boolean change=false;

                String orig_program_type_old = store.getStringValueAt(0, "orig_program_type");
                String orig_module_code_old = store.getStringValueAt(0, "orig_module_code");
                String orig_category_code_old = store.getStringValueAt(0, "orig_category_code");
                Integer orig_reg_email_id_old = store.getIntegerValueAt(0, "orig_reg_email_id");
                if (MyUtil.compare(orig_program_type, orig_program_type_old) != 0) { change=true; }
                if (MyUtil.compare(orig_module_code, orig_module_code_old) != 0) { change=true; }
                if (MyUtil.compare(orig_category_code, orig_category_code_old) != 0) { change=true; }
                if (MyUtil.compare(orig_reg_email_id, orig_reg_email_id_old) != 0) { change=true; }
				if (!change) return;

                store.setValueAt(orig_program_type, 0, "orig_program_type");
                store.setValueAt(orig_module_code, 0, "orig_module_code");
                store.setValueAt(orig_category_code, 0, "orig_category_code");
                store.setValueAt(orig_reg_email_id, 0, "orig_reg_email_id");
                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record bizonyos mezoit SQL utasitas.
        */
       public void updateLearnCategoryKnowChecked(String module_code, String category_code, int known, int checked, int example_checked, int word_count)
           throws Throwable
           {
                   // Sets the four counters to absolute values. Stored NULLs compare as 0, so
                   // writing 0 over NULL counts as no change.
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                   Integer known_i = MyUtil.isNull(store.getIntegerValueAt(0, "known"), Integer.valueOf(0));
                   Integer checked_i = MyUtil.isNull(store.getIntegerValueAt(0, "checked"), Integer.valueOf(0));
                   Integer example_checked_i = MyUtil.isNull(store.getIntegerValueAt(0, "example_checked"), Integer.valueOf(0));
                   Integer word_count_i = MyUtil.isNull(store.getIntegerValueAt(0, "word_count"), Integer.valueOf(0));
                   int compare_res = 0;
                   if (MyUtil.compare(Integer.valueOf(known), known_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(checked), checked_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(example_checked), example_checked_i) != 0) { compare_res=1; }
                   if (MyUtil.compare(Integer.valueOf(word_count), word_count_i) != 0) { compare_res=1; }
                   if (compare_res==0) return;

                store.setValueAt(Integer.valueOf(known), 0, "known");
                store.setValueAt(Integer.valueOf(checked), 0, "checked");
                store.setValueAt(Integer.valueOf(example_checked), 0, "example_checked");
                store.setValueAt(Integer.valueOf(word_count), 0, "word_count");

                setLearnCategory(module_code, category_code, store, true);
           }

       /**
        * Gyorsan megvaltoztat egy learncategory record bizonyos mezoit SQL utasitas.
        */
       public void updateLearnCategoryTime(String module_code, String category_code, int time_sec, int time_sec_learn, int time_sec_check)
           throws Throwable
           {
                   // Sets the three time totals to absolute values, with NULL compared as 0.
                   MyDataStore store = getLearnCategories(module_code, category_code);
                   if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                   Integer time_sec_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec"), Integer.valueOf(0));
                   Integer time_sec_learn_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_learn"), Integer.valueOf(0));
                   Integer time_sec_check_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_check"), Integer.valueOf(0));
                   int compare_res = 0;
                   if (MyUtil.compare(Integer.valueOf(time_sec), time_sec_i) != 0) compare_res=1;
                   if (MyUtil.compare(Integer.valueOf(time_sec_learn), time_sec_learn_i) != 0) compare_res=1;
                   if (MyUtil.compare(Integer.valueOf(time_sec_check), time_sec_check_i) != 0) compare_res=1;
                   if (compare_res==0) return;

                store.setValueAt(Integer.valueOf(time_sec), 0, "time_sec");
                store.setValueAt(Integer.valueOf(time_sec_learn), 0, "time_sec_learn");
                store.setValueAt(Integer.valueOf(time_sec_check), 0, "time_sec_check");

                setLearnCategory(module_code, category_code, store, true);
           }


      /**
       * Gyorsan megnoveli egy learncategory record ido mezoit SQL utasitas (negativ eredmeny helyett 0).
       */
      public void updateLearnCategoryTimePlus(String module_code, String category_code, int time_sec, int time_sec_learn, int time_sec_check)
          throws Throwable
          {
                  // Adds the deltas to the stored totals, flooring each at 0. Example: time_sec
                  // 100 plus -150 stores 0, not -50. Unlike the absolute setters, it always
                  // writes, even for zero deltas.
                  MyDataStore store = getLearnCategories(module_code, category_code);
                  if (store == null || store.getRowCount() == 0) { setLearnCategory(module_code, category_code, store, true); store = getLearnCategories(module_code, category_code); }

                  Integer time_sec_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec"), Integer.valueOf(0));
                  Integer time_sec_learn_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_learn"), Integer.valueOf(0));
                  Integer time_sec_check_i = MyUtil.isNull(store.getIntegerValueAt(0, "time_sec_check"), Integer.valueOf(0));

                  time_sec_i += time_sec;
                  time_sec_learn_i += time_sec_learn;
                  if (time_sec_learn_i < 0) time_sec_learn_i = 0;
                  time_sec_check_i += time_sec_check;
                  if (time_sec_check_i < 0) time_sec_check_i = 0;

                  if (time_sec_i < 0) time_sec_i = 0;

               store.setValueAt(time_sec_i, 0, "time_sec");
               store.setValueAt(time_sec_learn_i, 0, "time_sec_learn");
               store.setValueAt(time_sec_check_i, 0, "time_sec_check");

               setLearnCategory(module_code, category_code, store, true);
          }


       /**
        * Gyorsan noveli a learncategory rekordok known, checked es example_checked mezojet SQL utasitas.
        * Az osszes olyan learncategory-n, amelynek reszletei kozott a megadott szo szerepel.
        */
       public void updateLearnCategoryKnownCheckedPlus(String word_code, int known_plus, int checked_plus, int example_checked_plus)
           throws Throwable
           {
        	   // Visits every learncategory_detail row for the word, in any module and category.
        	   // For each one, the category's known, checked and example_checked counters move by
        	   // the given deltas, floored at 0. A word listed in no category changes nothing.
        	   MyDataStore store = getLearnCategoryDetails(null, null, word_code, false);
        	   for(int i = 0; i < store.getRowCount(); i++)
        	   {
        		   String cat_module_code = store.getStringValueAt(i, "module_code");
        		   String cat_category_code = store.getStringValueAt(i, "category_code");

	               MyDataStore sub_store = getLearnCategories(cat_module_code, cat_category_code);
                       // A detail whose category row is missing gets an empty category created
                       // first, so its counters start from 0.
                       if (sub_store == null || sub_store.getRowCount() == 0) { setLearnCategory(cat_module_code, cat_category_code, sub_store, true); sub_store = getLearnCategories(cat_module_code, cat_category_code); }

	                   Integer known_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "known"), Integer.valueOf(0));
	                   Integer checked_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "checked"), Integer.valueOf(0));
	                   Integer example_checked_i = MyUtil.isNull(sub_store.getIntegerValueAt(0, "example_checked"), Integer.valueOf(0));

	                   // Example: checked 0 with checked_plus -1 stays 0.
	                   known_i += known_plus;
	                   if (known_i < 0) known_i = 0;
	                   checked_i += checked_plus;
	                   if (checked_i < 0) checked_i = 0;
	                   example_checked_i += example_checked_plus;
	                   if (example_checked_i < 0) example_checked_i = 0;

	                sub_store.setValueAt(known_i, 0, "known");
	                sub_store.setValueAt(checked_i, 0, "checked");
	                sub_store.setValueAt(example_checked_i, 0, "example_checked");

	                // Each category is saved with reset, so its modify_date and sync ids change as
	                // well.
	                setLearnCategory(cat_module_code, cat_category_code, sub_store, true);
        	   }

           }
       /**
        * Torol egy learncategory rekordot.
        * @param sync ha true, akkor a torolt CUSTOM rekordok kulcsait felveszi a sync_deleted tablaba.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        */
       public void deleteLearnCategory(String module_code, String category_code, boolean sync)
           throws Throwable
           {
              // Both codes empty means no WHERE clause: every category is deleted.
              String where = "";

              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              if (!MyUtil.isEmpty(category_code)) { if (!"".equals(where)) where+=" and "; where+="category_code="+quote(category_code); }


              // Only CUSTOM categories are recorded, with "module|category" as the key, such as
              // "CUSTOM|abc"; other matching rows are deleted below without a record.
              if (sync)
              {
            	  String sql = "SELECT module_code, category_code FROM learncategory WHERE module_code='CUSTOM'";
            	  if (!MyUtil.isEmpty(where)) sql += " and "+where;

                  MyVector datatypes = new MyVector(); datatypes.addAgain(3); datatypes.addAgain(3);
                  MyDataStore keys = query(sql, datatypes);

                  for(int i = 0; i < keys.getRowCount(); i++)
                  {
                	  String unique_code = keys.getStringValueAt(i, 0) + "|" + keys.getStringValueAt(i, 1);

                	  execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory', "+quote(unique_code)+")");
                  }
              }

              // Deletes categories only; their learncategory_detail rows remain.
              String sql = "";
              if (!MyUtil.isEmpty(where)) sql += "DELETE FROM learncategory WHERE "+where;
              else sql += "DELETE FROM learncategory";

              execSQL(sql);
           }


      /**
       * Torol minden learncategory rekordot.
       */
      public void deleteLearnCategories()
          throws Throwable
          {
            // Clears the whole table, with no sync_deleted records and no detail cleanup.
            String sql = "";

            sql+="DELETE FROM learncategory";


                    execSQL(sql);
          }

       /**
        * Visszadja az osszes (vagy modult/vagy category-t) learncategory-t a megadott modul es/vagy category szerint.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        */
       public MyDataStore getLearnCategories(String module_code, String category_code)
       throws Throwable
       {
    	   // order_by 0 sorts by module_code, then order_num.
    	   return getLearnCategories(module_code, category_code,0);
       }


       /**
        * Visszadja az osszes (vagy modult/vagy category-t) learncategory-t a megadott modul es/vagy category szerint.
        * Eleg vagy a module_code vagy a category_code, vagy mindketto.
        * @param order_by 0-> default order, 1-> folder_name order, 2-> modification order
        */
       public MyDataStore getLearnCategories(String module_code, String category_code, int order_by)
           throws Throwable
           {
        	   // No orig filter.
        	   return getLearnCategories(module_code, category_code, null, null, null, null, order_by);
           }

       /**
        * Visszadja az osszes (vagy modult/vagy category-t/vagy origot) learncategory-t a megadott modul es origot.
        * Az orig feltetelek csak akkor szamitanak, ha az orig_module_code nem ures.
        * @param order_by 0-> default order, 1-> folder_name order, 2-> modification order
        */
       public MyDataStore getLearnCategories(String module_code, String category_code,
               String orig_program_type, String orig_module_code, String orig_category_code, Integer orig_reg_email_id, int order_by)
           throws Throwable
           {
              // Module and category filters work as in deleteLearnCategory. The orig condition is
              // added only when orig_module_code is non-empty, and then all four orig columns must
              // match.
              String where = "";

              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              if (!MyUtil.isEmpty(category_code)) { if (!"".equals(where)) where+=" and "; where+="category_code="+quote(category_code); }
              if (!MyUtil.isEmpty(orig_module_code))
              {
                  // orig_reg_email_id is appended as it stands, so it must be non-null here: a
                  // null appends "=null", which SQL never treats as a match.
                  if (!"".equals(where)) where+=" and ";
                  where += "orig_program_type="+quote(orig_program_type)+" and orig_module_code="+quote(orig_module_code)+
                    " and orig_category_code="+quote(orig_category_code)+" and orig_reg_email_id="+orig_reg_email_id;
              }

              String sql = "";
              if (!MyUtil.isEmpty(where)) sql+="SELECT module_code, category_code, name, description, folder_name, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id, lang1, lang2, is_quiz, quiz_header_xml, difficulty, primary_tag, tags, shared, order_num, subcategory, image_url, image_author, known, checked, example_checked, word_count, time_sec, time_sec_learn, time_sec_check, modify_date, mod_up_id, mod_dev_id   FROM learncategory WHERE "+where;
              else sql+="SELECT module_code, category_code, name, description, folder_name, orig_program_type, orig_module_code, orig_category_code, orig_reg_email_id, lang1, lang2, is_quiz, quiz_header_xml, difficulty, primary_tag, tags, shared, order_num, subcategory, image_url, image_author, known, checked, example_checked, word_count, time_sec, time_sec_learn, time_sec_check, modify_date, mod_up_id, mod_dev_id   FROM learncategory";

                // order_by 0 sorts by order_num; 1 by folder, case-insensitive name and category
                // code; 2 by modify_date text. Any other value keeps module_code as the only key.
                sql += " ORDER BY module_code";
                if (order_by == 0) sql += ", order_num";
                else if (order_by == 1) sql += ", folder_name, UPPER(name), category_code";
                else if (order_by == 2) sql += ", modify_date";

              // oszloponkenti adattipus kodok
              MyVector datatypes = new MyVector(); datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(1); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(1);
              datatypes.addAgain(3); datatypes.addAgain(3);
              datatypes.addAgain(3); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(1); datatypes.addAgain(1);
              datatypes.addAgain(3); datatypes.addAgain(5); datatypes.addAgain(1);

              return query(sql, datatypes);
           }

       /**
        * Visszadja a rekordok szamat egy learncategory-ben.
        */
       public int getLearnCategoryCount(String module_code)
           throws Throwable
           {
                // Counts the categories of one module.
                String sql = "SELECT count(*)  FROM learncategory WHERE module_code="+quote(module_code);

                MyVector datatypes = new MyVector(); datatypes.addAgain(1);
                MyDataStore store = query(sql, datatypes);
                    if (store==null || store.getRowCount()<=0) return 0;
                    return store.getIntegerValueAt(0,0).intValue();
           }

       /**
        * Visszadja egy learncategory nevet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryName(String module_code, String category_code)
           throws Throwable
           {
                // null when the category does not exist.
                String sql = "SELECT name  FROM learncategory WHERE module_code="+quote(module_code)+
                  " and category_code="+quote(category_code);

                MyVector datatypes = new MyVector(); datatypes.addAgain(3);
                MyDataStore store = query(sql, datatypes);
                    if (store==null || store.getRowCount()<=0) return null;
                    return store.getStringValueAt(0,0);
           }


       /**
        * Visszadja egy learncategory lang1 mezojet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryLang1(String module_code, String category_code)
               throws Throwable
               {
                    // Falls back to MyLanguageUtil's default study language when the category is
                    // missing or its lang1 is empty.
                    MyDataStore store = getLearnCategories(module_code, category_code);
				    String ret = null;
                    if (store!=null && store.getRowCount()>0) { ret = store.getStringValueAt(0, "lang1"); }
                    if (MyUtil.isEmpty(ret)) ret = MyLanguageUtil.getDefStudyLanguage();
                    return ret;
               }

       /**
        * Visszadja egy learncategory lang2 mezojet egy megadott record primary key alapjan.
        */
       public String getLearnCategoryLang2(String module_code, String category_code)
               throws Throwable
               {
                    // Falls back to the default program interface language when the category is
                    // missing or its lang2 is empty.
                    MyDataStore store = getLearnCategories(module_code, category_code);
                    String ret = null;
  				    if (store!=null && store.getRowCount()>0) { ret = store.getStringValueAt(0, "lang2"); }
  				    if (MyUtil.isEmpty(ret)) ret = MyLanguageUtil.getDefPrgInterfaceLanguage();
                    return ret;
               }

       /**
        * Visszadja az osszes modul_code-ot amikre gyujtemenyek vannak.
        */
       public MyDataStore getLearnCategoryModules()
           throws Throwable
           {
        	    String sql = "";
                // GROUP BY gives one row per distinct module_code.
                sql+="SELECT module_code FROM learncategory GROUP by module_code";

                MyVector datatypes = new MyVector(); datatypes.addAgain(3);

                return query(sql, datatypes);

           }

       /**
        * Visszadja a learncategory record-ok idejenek osszegeit.
        */
       public MyDataStore getLearnCategoryTimeSum(String module_code, String except_module_code)
           throws Throwable
           {
              String where = "";

              // module_code selects one module and except_module_code leaves one out; the two can
              // be combined.
              if (!MyUtil.isEmpty(module_code)) where = "module_code="+quote(module_code);
              if (!MyUtil.isEmpty(except_module_code)) { if (!"".equals(where)) where+=" and "; where+="module_code<>"+quote(except_module_code); }

              String sql = "";
              // With no matching rows, SQL sum() still returns a single row, holding NULLs.
              if (!MyUtil.isEmpty(where)) sql+="SELECT sum(time_sec) time_sec, sum(time_sec_learn) time_sec_learn, sum(time_sec_check) time_sec_check  FROM learncategory WHERE "+where;
              else sql+="SELECT sum(time_sec) time_sec, sum(time_sec_learn) time_sec_learn, sum(time_sec_check) time_sec_check  FROM learncategory";


              MyVector datatypes = new MyVector();
              datatypes.addAgain(1);  datatypes.addAgain(1); datatypes.addAgain(1);

              return query(sql, datatypes);
           }

        /**
         * Beszur / frissit egy learncategory_detail rekordot.
         */
        public void setLearnCategoryDetail(String module_code, String category_code, String word_code, int order_num, String subcategory_code, Long mod_up_id, Integer mod_dev_id)
            throws Throwable
            {
            	// doCompare is false, so the row is always written.
            	setLearnCategoryDetail(module_code, category_code, word_code, order_num, subcategory_code, mod_up_id, mod_dev_id, false);
            }


        /**
         * Beszur / frissit egy learncategory_detail rekordot.
         * Nem CUSTOM modul eseten a mod_up_id -100 lesz.
         */
        public void setLearnCategoryDetail(String module_code, String category_code, String word_code, int order_num, String subcategory_code, Long mod_up_id, Integer mod_dev_id, boolean doCompare)
            throws Throwable
            {
        		// With doCompare, the write is skipped when a row already exists with the same
        		// order_num and subcategory_code; a missing row leaves diff at 1, so it is
        		// written.
        		if(doCompare)
        		{
	            	int diff = 1;
	            	MyDataStore store = getLearnCategoryDetails(module_code, category_code, word_code, true);
	            	if(store != null && store.getRowCount() > 0)
	            	{
	            		Integer old_order_num = store.getIntegerValueAt(0, "order_num");
	            		diff = MyUtil.compare(Integer.valueOf(order_num), old_order_num);
	            		if(MyUtil.compare(subcategory_code, store.getStringValueAt(0, "subcategory_code")) != 0)
	            			diff = 1;
	            	}

	            	if(diff == 0)
	            		return;
        		}

            	// Rows outside the CUSTOM module always get MySync.MOD_UP_ID_DONOTSEND as
            	// mod_up_id, overriding whatever the caller passed, including null.
            	if(!"CUSTOM".equals(module_code))
            		mod_up_id = MySync.MOD_UP_ID_DONOTSEND;

                String sql = "";
                // INSERT OR REPLACE on the unique (module_code, category_code, word_code) index;
                // the optional sync columns follow the same null rule used elsewhere.
                if (mod_up_id != null) sql+="INSERT OR REPLACE INTO learncategory_detail (module_code, category_code, word_code, order_num, subcategory_code, mod_up_id";
                else sql+="INSERT OR REPLACE INTO learncategory_detail (module_code, category_code, word_code, order_num, subcategory_code";
                if (mod_dev_id != null) sql += ", mod_dev_id";
                sql+=") VALUES ("+quote(module_code)+","+quote(category_code)+", "+quote(word_code)+", "+order_num+", "+quote(subcategory_code);
                if (mod_up_id != null) sql += ", "+mod_up_id;
                if (mod_dev_id != null) sql += ", "+mod_dev_id;
                sql+=")";

                execSQL(sql);
            }


  public void deleteLearnCategoryDetail(String p_moduleCode, String p_categoryCode, String p_wordCode,
                                        boolean p_recordDeletions) throws Throwable
  {
    String l_whereStr = "";

    // Filters are joined with "and". The marker "**EMPTY_CATEGORY_CODE**" selects rows whose
    // category is '' or NULL instead of matching literally.
    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    // Records keys only for the matching CUSTOM rows, in the form "module|category|word".
    if (p_recordDeletions) {
      // Only CUSTOM ones
      String l_sql = "SELECT module_code, category_code, word_code FROM learncategory_detail WHERE module_code='CUSTOM'";
      if (!MyUtil.isEmpty(l_whereStr)) {
        l_sql += " and " + l_whereStr;
      }
      MyDataStore l_dataStore = query(l_sql,
                                     new MyVector().addAgain(3)
                                             .addAgain(3)
                                             .addAgain(3));
      for (int l_row = 0; l_row < l_dataStore.getRowCount(); l_row++) {
        execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory_detail', " +
                quote(l_dataStore.getStringValueAt(l_row, 0) + "|" + l_dataStore.getStringValueAt(l_row, 1) + "|" +
                      l_dataStore.getStringValueAt(l_row, 2)) + ")");
      }
    }


    // With all three filters empty, every detail row is deleted.
    if (!MyUtil.isEmpty(l_whereStr)) {
      execSQL("DELETE FROM learncategory_detail WHERE " + l_whereStr);
    }
    else {
      execSQL("DELETE FROM learncategory_detail");
    }
  }


  public void deleteLearnCategoryDetailsUnusedCustom(boolean p_recordDeletions) throws Throwable
  {

    // Same recording rule, applied to CUSTOM details whose word has no learnword row or whose
    // category_code appears in no learncategory row.
    if (p_recordDeletions) {
      // Only CUSTOM ones
      String l_sql =
        "SELECT module_code, category_code, word_code FROM learncategory_detail " + "WHERE module_code='CUSTOM' and " +
        "(" + "(word_code not in (SELECT word_code from learnword))" + " OR " +
        "(category_code not in (SELECT category_code from learncategory))" + ")";
      MyDataStore l_dataStore = query(l_sql,
                                     new MyVector().addAgain(3)
                                             .addAgain(3)
                                             .addAgain(3));
      for (int l_row = 0; l_row < l_dataStore.getRowCount(); l_row++) {
        execSQL("INSERT OR REPLACE INTO sync_deleted (table_name, table_unique_code) VALUES ('learncategory_detail', " +
                quote(l_dataStore.getStringValueAt(l_row, 0) + "|" + l_dataStore.getStringValueAt(l_row, 1) + "|" +
                      l_dataStore.getStringValueAt(l_row, 2)) + ")");
      }
    }

    // category_code is checked against learncategory alone, so a category code present under any
    // module keeps the detail.
    String l_sql =
      "DELETE FROM learncategory_detail WHERE " + "module_code='CUSTOM' and " + "(" +
      "(word_code not in (SELECT word_code from learnword))" + " OR " +
      "(category_code not in (SELECT category_code from learncategory))" + ")";
    execSQL(l_sql);
  }


  public MyDataStore getLearnCategoryDetails(String p_moduleCode, String p_categoryCode, String p_wordCode,
                                             boolean p_orderByOrderNum) throws Throwable
  {
    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    // Seven columns: the three keys as text, order_num as integer, subcategory_code as text, 5 for
    // mod_up_id and integer for mod_dev_id.
    String l_sql = "SELECT module_code, category_code, word_code, " + "order_num, subcategory_code, " +
                   "mod_up_id, mod_dev_id " + " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }
    String l_orderByStr = "";
    // Ordering by order_num keeps the display order within a category; otherwise words are sorted
    // by code.
    if (p_orderByOrderNum) {
      l_orderByStr = " ORDER BY module_code, category_code, order_num, word_code";
    }
    else {
      l_orderByStr = " ORDER BY module_code, category_code, word_code";
    }
    l_sql += l_orderByStr;

    return query(l_sql,
                 new MyVector().addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(1).addAgain(3)
                         .addAgain(5).addAgain(1));
  }


  public int getLearnCategoryDetailCount(String p_moduleCode, String p_categoryCode, String p_wordCode) throws Throwable
  {

    // Plain literal filters: the empty-category marker is not recognised here and would be
    // compared as text.
    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    if (!MyUtil.isEmpty(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "category_code=" + quote(p_categoryCode);
    }
    if (!MyUtil.isEmpty(p_wordCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "word_code=" + quote(p_wordCode);
    }

    String l_sql = "SELECT count(*) ";
    l_sql += " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    MyDataStore l_dataStore = query(l_sql, new MyVector().addAgain(1));

    if ((l_dataStore != null) && (l_dataStore.getRowCount() > 0)) {
      return l_dataStore.getIntegerValueAt(0, 0).intValue();
    }

    return 0;
  }


  public MyDataStore getLearnCategoryDetailSubcategories(String p_moduleCode, String p_categoryCode) throws Throwable
  {

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    if (!MyUtil.isEmpty(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "category_code=" + quote(p_categoryCode);
    }

    // One row per distinct subcategory_code within the module and category; NULL subcategories
    // form a group of their own.
    String l_sql = "SELECT subcategory_code ";
    l_sql += " FROM learncategory_detail";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }
    l_sql += " GROUP BY subcategory_code";
    l_sql += " ORDER BY module_code, category_code, order_num";

    return query(l_sql, new MyVector().addAgain(3));
  }


  public void setLearnStat(Date p_day, String p_moduleCode, String p_categoryCode, int p_dayTimeSec,
                           int p_dayTimeSecLearn, int p_dayTimeSecCheck, int p_dayDisplayedCount,
                           int p_dayDisplayedCountLearn, int p_dayDisplayedCountCheck, int p_dayKnownCount,
                           int p_dayKnownCountOk, int p_dayKnownCountNotOk, int p_dayCheckedCount,
                           int p_dayCheckedCountOk, int p_dayCheckedCountNotOk, int p_dayExampleCheckedCount,
                           int p_dayExampleCheckedCountOk, int p_dayExampleCheckedCountNotOk, String p_lastOperation,
                           Date p_lastOperationDatetime, String p_lastOperationWordCode, Long p_modUpId,
                           Integer p_modDevId) throws Throwable
  {
    // learn_date holds only the date text. Under the unique index IX_learn_stat_1 each day, module
    // and category has a single row, and a second call for the same key replaces it.
    String l_learnDate = MyUtil.getInstallDateString(p_day);
    String l_operationDateTime = MyUtil.getInstallDateTimeString(p_lastOperationDatetime);

    // learn_stat's word_count, word_known_count, word_checked_count and example_checked_count
    // columns are not written here, so a replaced row has them as NULL.
    String l_sql = "INSERT OR REPLACE INTO learn_stat " +
                   "(learn_date, module_code, category_code, day_time_sec, day_time_sec_learn, day_time_sec_check, day_displayed_count, day_displayed_count_learn, day_displayed_count_check, day_known_count, day_known_count_ok, day_known_count_notok, day_checked_count, day_checked_count_ok, day_checked_count_notok, day_example_checked_count, day_example_checked_count_ok, day_example_checked_count_notok, last_operation, last_operation_datetime, last_operation_word_code";
    // Optional sync columns as elsewhere: left out when null, taking the default 0.
    if (p_modUpId != null) {
      l_sql += ", mod_up_id";
    }
    if (p_modDevId != null) {
      l_sql += ", mod_dev_id";
    }
    l_sql += ") VALUES (" + quote(l_learnDate) + "," + quote(p_moduleCode) + "," + quote(p_categoryCode) + "," +
             p_dayTimeSec + "," + p_dayTimeSecLearn + "," + p_dayTimeSecCheck + "," + p_dayDisplayedCount + "," +
             p_dayDisplayedCountLearn + "," + p_dayDisplayedCountCheck + "," + p_dayKnownCount + "," +
             p_dayKnownCountOk + "," + p_dayKnownCountNotOk + "," + p_dayCheckedCount + "," + p_dayCheckedCountOk +
             "," + p_dayCheckedCountNotOk + "," + p_dayExampleCheckedCount + "," + p_dayExampleCheckedCountOk + "," +
             p_dayExampleCheckedCountNotOk + "," + quote(p_lastOperation) + "," + quote(l_operationDateTime) + "," +
             quote(p_lastOperationWordCode);
    if (p_modUpId != null) {
      l_sql += ", " + p_modUpId;
    }
    if (p_modDevId != null) {
      l_sql += ", " + p_modDevId;
    }
    l_sql += ")";

    execSQL(l_sql);
  }


  public MyDataStore getLearnStats(Date p_day, String p_moduleCode, String p_categoryCode) throws Throwable
  {
    // The exact day only, with no first or last lookup.
    return getLearnStats(p_day, p_moduleCode, p_categoryCode, false, false);
  }


  public MyDataStore getLearnStats(Date p_day, String p_moduleCode, String p_categoryCode, boolean p_last,
                                   boolean p_first) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    String l_learnDate = MyUtil.getInstallDateString(p_day);

    // A null day adds no date condition. p_last keeps days up to the given one and later picks the
    // newest; p_first keeps days from it onward and picks the oldest; otherwise the day must match
    // exactly. p_last wins when both are set.
    if (p_day != null) {
      if (p_last) {
        l_whereStr += "learn_date<=" + quote(l_learnDate);
      }
      else if (p_first) {
        l_whereStr += "learn_date>=" + quote(l_learnDate);
      }
      else {
        l_whereStr += "learn_date=" + quote(l_learnDate);
      }
    }
    if (!MyUtil.isEmpty(p_moduleCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    // Twenty-three columns matched by the type list below: three text keys, fifteen integer
    // counters, three text fields, then codes 5 and 1 for the sync ids.
    l_sql =
      "SELECT learn_date, module_code, category_code, " + "day_time_sec, day_time_sec_learn, day_time_sec_check, " +
      "day_displayed_count, day_displayed_count_learn, day_displayed_count_check, " +
      "day_known_count, day_known_count_ok, day_known_count_notok, " +
      "day_checked_count, day_checked_count_ok, day_checked_count_notok, " +
      "day_example_checked_count, day_example_checked_count_ok, day_example_checked_count_notok, " +
      "last_operation, last_operation_datetime, " + "last_operation_word_code, " +
      "mod_up_id, mod_dev_id " + " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    String l_orderByStr = "";
    // LIMIT 0, 1 keeps one row: the latest day up to p_day, or the earliest day from it.
    if (p_last) {
      l_orderByStr = " ORDER BY learn_date DESC LIMIT 0, 1";
    }
    else if (p_first) {
      l_orderByStr = " ORDER BY learn_date LIMIT 0, 1";
    }
    else {
      l_orderByStr = " ORDER BY learn_date";
    }
    l_sql += l_orderByStr;

    return query(l_sql,
                 new MyVector().addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(1).addAgain(1).addAgain(1)
                         .addAgain(3).addAgain(3).addAgain(3)
                         .addAgain(5).addAgain(1));
  }


  public MyDataStore getLearnStatSum(String p_moduleCode, String p_categoryCode) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    // Sums the time columns across all matching days; with no match, the single row holds NULLs.
    l_sql = "SELECT sum(day_time_sec) day_time_sec, " +
            "sum(day_time_sec_learn) day_time_sec_learn, sum(day_time_sec_check) day_time_sec_check ";
    l_sql += " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    return query(l_sql, new MyVector().addAgain(1)
            .addAgain(1).addAgain(1));
  }


  public int getLearnStatCount(String p_moduleCode, String p_categoryCode) throws Throwable
  {
    String l_sql;

    String l_whereStr = "";

    // Counts matching rows; each row is one day for a module and category.
    if (!MyUtil.isEmpty(p_moduleCode)) {
      l_whereStr += "module_code=" + quote(p_moduleCode);
    }
    // Marker for rows without a category
    if ("**EMPTY_CATEGORY_CODE**".equals(p_categoryCode)) {
      if (!"".equals(l_whereStr)) {
        l_whereStr += " and ";
      }
      l_whereStr += " (category_code='' OR category_code IS NULL)";
    }
    else {
      if (!MyUtil.isEmpty(p_categoryCode)) {
        if (!"".equals(l_whereStr)) {
          l_whereStr += " and ";
        }
        l_whereStr += "category_code=" + quote(p_categoryCode);
      }
    }

    l_sql = "SELECT count(*) ";
    l_sql += " FROM learn_stat";
    if (!MyUtil.isEmpty(l_whereStr)) {
      l_sql += " WHERE " + l_whereStr;
    }

    MyDataStore l_dataStore = query(l_sql, new MyVector().addAgain(1));

    if ((l_dataStore != null) && (l_dataStore.getRowCount() > 0)) {
      return l_dataStore.getIntegerValueAt(0, 0).intValue();
    }

    return 0;
  }


  public void updateLearnStat(String p_operation, String p_moduleCode, String p_categoryCode,
                              String p_wordCode) throws Throwable
  {
    // First closes any open session in today's rows of every module, so time since an earlier
    // operation is booked before this one is recorded.
    updateLearnStatCloseAll();

    // The current date without its time is the day key.
    Date l_today = MyUtil.getOnlyDate(MyUtil.getTodayNow());
    updateLearnStat2(l_today, p_operation, p_moduleCode, p_categoryCode, p_wordCode);
  }


  private void updateLearnStat2(Date p_day, String p_operation, String p_moduleCode, String p_categoryCode,
                                String p_wordCode) throws Throwable
  {
    // Truncated again so that a caller passing a full date-time still lands on the day row.
    p_day = MyUtil.getOnlyDate(p_day);

    String l_dateStr = MyUtil.getInstallDateString(p_day);

      // Neither code given: nothing is recorded.
      if (MyUtil.isEmpty(p_moduleCode) && MyUtil.isEmpty(p_categoryCode)) {
        return;
      }

      // Module resolution is similar to setLearnWord, but a code that stays empty makes the method
      // return silently instead of throwing.
      if (MyUtil.isEmpty(p_moduleCode)) {
        p_moduleCode = MyLearnUtil.getDbFileWordModuleCode(p_wordCode, true, false);
      }
      // We have it at all?
      if (MyUtil.isEmpty(p_moduleCode)) {
        // Numeric word codes do not fall back to CUSTOM here
        if (MyLearnUtil.isNumericWordCode(p_wordCode)) {
          p_moduleCode = null;
        }
        else {
          p_moduleCode = "CUSTOM";
        }
      }
      // WORDZIEGO always falls back to CUSTOM
      if (MyUtil.isEmpty(p_moduleCode) && AppConstants.isWORDZIEGO) {
        p_moduleCode = "CUSTOM";
      }
      if (MyUtil.isEmpty(p_moduleCode)) {
        return;
      }

      // Without a category, the word's first category in the resolved module is used, in
      // category-code then word-code order.
      if (MyUtil.isEmpty(p_categoryCode)) {
         MyDataStore l_learnCategoryDetailsBySpecialCode =
           getLearnCategoryDetails(p_moduleCode, null, p_wordCode, false);
         if ((l_learnCategoryDetailsBySpecialCode != null) && (l_learnCategoryDetailsBySpecialCode.getRowCount() > 0)) {
           p_categoryCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "category_code");
         }
      }
      // Failing that, the word's first detail row in any module supplies both module and category.
      if (MyUtil.isEmpty(p_categoryCode)) {
        // AND then any
        MyDataStore l_learnCategoryDetailsBySpecialCode =
          getLearnCategoryDetails(null, null, p_wordCode, false);
        if ((l_learnCategoryDetailsBySpecialCode != null) && (l_learnCategoryDetailsBySpecialCode.getRowCount() > 0)) {
          p_moduleCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "module_code");
          p_categoryCode = l_learnCategoryDetailsBySpecialCode.getStringValueAt(0, "category_code");
        }
      }
      // If no category is found, nothing is recorded.
      if (MyUtil.isEmpty(p_categoryCode)) {
        return;
      }

    MyDataStore l_dayLearnStats = getLearnStats(p_day, p_moduleCode, p_categoryCode);

    // First operation of the day for this category. A zero row is created for the day with an
    // empty last_operation, so no time is counted on this call.
    if ((l_dayLearnStats == null) || (l_dayLearnStats.getRowCount() == 0)) {
      if ("CLOSE".equals(p_operation)) {
        MyDataStore l_allTimeLastDayLearnStat = query("SELECT learn_date, last_operation FROM learn_stat " +
                                                      "WHERE learn_date<" + quote(l_dateStr) + " and " +
                                                      "module_code=" + quote(p_moduleCode) + " and " +
                                                      "category_code=" + quote(p_categoryCode) + " " +
                                                      "ORDER BY learn_date DESC LIMIT 0, 1",
                                                      new MyVector().addAgain(3)
                                                              .addAgain(3));
        // For a CLOSE when the category has no earlier row at all, a zero row with last_operation
        // CLOSE is written on the day before.
        if ((l_allTimeLastDayLearnStat == null) || (l_allTimeLastDayLearnStat.getRowCount() <= 0)) {
          // No earlier stat for this category: record a CLOSE on the day before
          Date l_dayBefore = MyUtil.getDateAfterNDay(p_day, -1);
          setLearnStat(l_dayBefore, p_moduleCode, p_categoryCode, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "CLOSE",
                       null, "", 0L, 0);
        }
      }
      // Create the empty record of the given day, then read it back
      setLearnStat(p_day, p_moduleCode, p_categoryCode, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", null, "", 0L, 0);
      l_dayLearnStats = getLearnStats(p_day, p_moduleCode, p_categoryCode);
    }

    // The current day counters; they are incremented below and written back together.
    int l_dayTimeSec = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec").intValue();
    int l_dayTimeSecLearn = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec_learn").intValue();
    int l_dayTimeSecCheck = l_dayLearnStats.getIntegerValueAt(0, "day_time_sec_check").intValue();
    int l_dayDisplayedCount = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count").intValue();
    int l_dayDisplayedCountLearn = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count_learn").intValue();
    int l_dayDisplayedCountCheck = l_dayLearnStats.getIntegerValueAt(0, "day_displayed_count_check").intValue();
    int l_dayKnownCount = l_dayLearnStats.getIntegerValueAt(0, "day_known_count").intValue();
    int l_dayKnownCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_known_count_ok").intValue();
    int l_dayKnownCountNotOk = l_dayLearnStats.getIntegerValueAt(0, "day_known_count_notok").intValue();
    int l_dayCheckedCount = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count").intValue();
    int l_dayCheckedCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count_ok").intValue();
    int l_dayCheckedCountNotOk = l_dayLearnStats.getIntegerValueAt(0, "day_checked_count_notok").intValue();
    int l_dayExampleCheckedCount = l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count").intValue();
    int l_dayExampleCheckedCountOk = l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count_ok").intValue();
    int l_dayExampleCheckedCountNotOk =
      l_dayLearnStats.getIntegerValueAt(0, "day_example_checked_count_notok").intValue();
    String l_lastOperation = l_dayLearnStats.getStringValueAt(0, "last_operation");
    Date l_lastOperationDatetime = MyUtil.getInstallDateTime(l_dayLearnStats.getStringValueAt(0,
                                                                                             "last_operation_datetime"));
    l_dayLearnStats.getStringValueAt(0, "last_operation_word_code");

    Date l_now = MyUtil.getTodayNow();

    // Elapsed seconds since the previous operation of the day. It stays 0 when that operation was
    // empty or CLOSE, so a closed session adds no time.
    long l_timeSecDiff = 0;
    // Time since the last operation only counts when that operation was not CLOSE
    if (!MyUtil.isEmpty(l_lastOperation) && !l_lastOperation.equals("CLOSE")) {
      if (l_lastOperationDatetime != null) {
        long l_timeDiffMillisSec = l_now.getTime() - l_lastOperationDatetime.getTime();
        // The sub-second remainder is carried over to the next call
        l_timeSecDiff = l_timeDiffMillisSec + remainTimeMillisSec;
        // Example: 45300 ms with nothing carried gives 45 s and carries 300 ms to the next call.
        long l_timeSecDiffNew = l_timeSecDiff / 1000L;
        remainTimeMillisSec = l_timeSecDiff - l_timeSecDiffNew * 1000L;
        l_timeSecDiff = l_timeSecDiffNew;
      }

      // Capped at two minutes
      if (l_timeSecDiff > 120L) {
        // Example: a ten-minute gap counts as 120 s, and a negative gap from an earlier clock
        // value is raised to 0.
        l_timeSecDiff = 120L;
      }
      if (l_timeSecDiff < 0L) {
        l_timeSecDiff = 0L;
      }
    }

    // true books the elapsed time as check time in learncategory. Learn operations, and a CLOSE
    // after anything other than a check, set it to false.
    boolean l_countingCheck = true;

    // LEARN_… operations add the time to the total and to learn time; LEARN_KNOWN and
    // LEARN_UNKNOWN split the known count into ok and not ok.
    if ("LEARN_DISPLAYED".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayDisplayedCount++;
      l_dayDisplayedCountLearn++;
    }
    else if ("LEARN_KNOWN".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayKnownCount++;
      l_dayKnownCountOk++;
    }
    else if ("LEARN_UNKNOWN".equals(p_operation)) {
      l_countingCheck = false;
      l_dayTimeSec += l_timeSecDiff;
      l_dayTimeSecLearn += l_timeSecDiff;
      l_dayKnownCount++;
      l_dayKnownCountNotOk++;
    }
    else if ("CHECK_DISPLAYED".equals(p_operation)) {
      // CHECK_… operations add the time to the total and to check time; the checked and example
      // operations split their counts into ok and not ok.
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayDisplayedCount++;
      l_dayDisplayedCountCheck++;
      l_dayTimeSec += l_timeSecDiff;
    }
    else if ("CHECK_CHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayCheckedCount++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayCheckedCountOk++;
    }
    else if ("CHECK_UNCHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayCheckedCount++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayCheckedCountNotOk++;
    }
    else if ("CHECK_EXAMPLE_CHECKED".equals(p_operation)) {
      l_dayExampleCheckedCountOk++;
      l_dayTimeSec += l_timeSecDiff;
      l_dayExampleCheckedCount++;
      l_dayTimeSecCheck += l_timeSecDiff;
    }
    else if ("CHECK_EXAMPLE_UNCHECKED".equals(p_operation)) {
      l_dayTimeSecCheck += l_timeSecDiff;
      l_dayExampleCheckedCount++;
      l_dayExampleCheckedCountNotOk++;
      l_dayTimeSec += l_timeSecDiff;
    }
    else if ("CLOSE".equals(p_operation)) {
      l_dayTimeSec += l_timeSecDiff;
      // A CLOSE books the time according to the operation it closes: check time after a CHECK_
      // operation, learn time after anything else. No counter is incremented.
      if ((l_lastOperation != null) && l_lastOperation.startsWith("CHECK_")) {
        l_dayTimeSecCheck += l_timeSecDiff;
      }
      // CLOSE can occur during learning
      else {
        l_dayTimeSecLearn += l_timeSecDiff;
        l_countingCheck = false;
      }
    }
    else {
      // Any other operation throws; rows created above for the day stay in place.
      throw new Exception("Unknown 'updateLearnStat2' operation: " + p_operation);
    }

    // The day row is rewritten with this operation, the current time and the word as the new last
    // operation, and sync ids 0.
    setLearnStat(p_day, p_moduleCode, p_categoryCode, l_dayTimeSec, l_dayTimeSecLearn, l_dayTimeSecCheck,
                 l_dayDisplayedCount, l_dayDisplayedCountLearn, l_dayDisplayedCountCheck, l_dayKnownCount,
                 l_dayKnownCountOk, l_dayKnownCountNotOk, l_dayCheckedCount, l_dayCheckedCountOk,
                 l_dayCheckedCountNotOk, l_dayExampleCheckedCount, l_dayExampleCheckedCountOk,
                 l_dayExampleCheckedCountNotOk, p_operation, l_now, p_wordCode, 0L, 0);

    // The same elapsed seconds go to the category's total and to either its learn time or its
    // check time. The value is at most 120, so the int cast keeps it intact.
    updateLearnCategoryTimePlus(p_moduleCode, p_categoryCode, (int) l_timeSecDiff, l_countingCheck ? 0 : (int) l_timeSecDiff,
                                l_countingCheck ? (int) l_timeSecDiff : 0);
  }
	
	private static String getDownloadUrlXMLPw() {
		// Key shared by getEncryptedDownloadUrlXML and getDecryptedDownloadUrlXML; rows written
		// with one value must be read with the same value.
		return "DOWNLOAD_URL_XML_PW_PLACEHOLDER";
	}

	public void updateLearnStatCloseAll() throws Throwable {
		// last lezárása minden modulban
		Date today = MyUtil.getOnlyDate(MyUtil.getTodayNow());
		String todayString = MyUtil.getInstallDateString(today);
		
		// Runs once per code in MyDbUtil's wlCodeV and once more for CUSTOM. With two codes, i 0
		// and 1 take them and i 2 takes CUSTOM.
		for (int i = 0; i < MyDbUtil.getInstance().wlCodeV.size() + 1; i++) {
			// utolso
			String moduleCode = i <= MyDbUtil.getInstance().wlCodeV.size() - 1 ?
					(String)MyDbUtil.getInstance().wlCodeV.get(i) : "CUSTOM";
			
			// Finds today's row for the module whose last operation is still open (neither empty
			// nor CLOSE). When several categories qualify, only the first row SQLite returns is
			// closed on this call.
			MyDataStore dataStore = query("SELECT last_operation, category_code FROM learn_stat" +
					" WHERE learn_date=" + quote(todayString) + 
					" and module_code=" + quote(moduleCode) +
					" and last_operation<>'' and last_operation<>'CLOSE'" +
					" ORDER BY learn_date DESC LIMIT 0, 1", new MyVector().addAgain(3).addAgain(3));
			
			if (dataStore != null && dataStore.getRowCount() > 0) {
				String lastOperation = dataStore.getStringValueAt(0, 0);
				String categoryCode = dataStore.getStringValueAt(0, 1);
				if (MyUtil.isEmpty(categoryCode) == false && 
						"CLOSE".equals(lastOperation) == false) {
					// Books the time since that operation, up to 120 s, and marks the row CLOSE so
					// the next operation starts a fresh interval.
					updateLearnStat2(today, "CLOSE", moduleCode, categoryCode, "");
				}
			}
		}
	}
	
	public void setLearnGame(long gameId, String gamePin, String studentNickname,
			String name, String imageUrl, String isQuiz, String quizHeaderXml,
			String origModuleCode, String origCategoryCode, int taskCount, int playerCount,
			String gameXml, Date expirationDatetime, String gameResultXml,
			Date modifyDate, Long modUpId, Integer modDevId) throws Throwable {
		
		// Both dates are stored as install date-time text.
		String installDateTime = MyUtil.getInstallDateTimeString(expirationDatetime);		
		String installDate = MyUtil.getInstallDateTimeString(modifyDate);		
		
		String sql = "";
		// Optional sync columns as elsewhere. game_id is unique, so INSERT OR REPLACE replaces an
		// existing game with the same id.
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
		
		// gameId, taskCount and playerCount are appended unquoted; all text goes through quote().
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
	
	public void deleteLearnGame(long gameId, boolean syncDeleted) throws Throwable {
		// Deletes by game_id. With syncDeleted, the id is first recorded in sync_deleted under
		// 'learngame' as decimal text.
		String wherePart = "game_id=" + gameId;
		
		if (syncDeleted) {
			MyDataStore dataStore = query(MyUtil.isEmpty(wherePart) == false ? "SELECT game_id" + 
					" FROM learngame WHERE  " + 
					wherePart : "SELECT game_id" + 
					" FROM learngame WHERE ", 
					new MyVector().addAgain(1));
			
			for (int i = 0; i < dataStore.getRowCount(); i++) {
				// The id is read with the integer type code and written as text; game 42 gives the
				// key "42".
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
	
	public MyDataStore getLearnGames(long gameId, 
			boolean getFileXmlColumns) throws Throwable {
		// Without getFileXmlColumns, the large game_xml and game_result_xml columns are left out.
		// With it, they are appended last, so the first fifteen columns keep the same positions in
		// both forms.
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
		
		// The game_id filter is added unless MyUtil.isEmpty reports the boxed id as empty.
		if (MyUtil.isEmpty(Long.valueOf(gameId)) == false) {
			wherePart = "game_id=" + gameId;
		}
		
		if (MyUtil.isEmpty(wherePart) == false) {
			sql += " WHERE " + wherePart;
		}
		// Newest modification first, by the text of modify_date.
		sql += " ORDER BY modify_date DESC";
		
		// Fifteen codes: 5 for game_id and mod_up_id, integer for the two counts and mod_dev_id,
		// and text for the rest.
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

		// Two more text codes when the XML columns are selected.
		if (getFileXmlColumns) {
			sqlTypes.addAgain(3);
			sqlTypes.addAgain(3);
		}
		
		return query(sql, sqlTypes);
	}

	public static MyDbSQLTable getDownloadTable() {
		// Schema for download, with unique indexes on both id and name; these are what let INSERT
		// OR REPLACE in setDownload drop a row that shares either value.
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
		// id is unique and module_code only indexed; setDownloadDetailImage fills the two BLOB
		// columns.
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
		res.addIndex("INDEX", "IX_download_detail_2", new MyVector()
		.addAgain("module_code"));
		return res;
	}
	
	private static String getPriceUrlXMLPw() {
		// Key shared by the price xml_url encrypt and decrypt helpers.
		return "PRICE_URL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getPriceTable() {
		// Same shape and unique indexes as download.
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
		// Key for price_detail.xml_content; getPriceDetails needs the same value that
		// setPriceDetail used.
		return "PRICE_DETAIL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getPriceDetailTable() {
		// Unique on id and on code, so each price detail code exists only once across all prices.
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
		res.addIndex("UNIQUE INDEX", "IX_price_detail_2", new MyVector()
		.addAgain("code"));
		return res;
	}

	private static String getRegWebXMLPw() {
		// Key for reg.xml_regweb, used by both setRegXmlRegWeb and getRegXmlRegWeb.
		return "REG_WEB_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getRegTable() {
		// Unique on id and on name.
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
		// Key for reg_detail.xml_content on both write and read.
		return "REG_DETAIL_XML_PW_PLACEHOLDER";
	}
	
	public static MyDbSQLTable getRegDetailTable() {
		// The unique index on shareware_type alone limits the table to one row per shareware type
		// across all reg ids.
		MyDbSQLTable res = new MyDbSQLTable("reg_detail");
		res.addDef("id" , "INTEGER");
		res.addDef("reg_id" , "INTEGER");
		res.addDef("shareware_type" , "VARCHAR");
		res.addDef("xml_content" , "VARCHAR");

		res.addIndex("UNIQUE INDEX", "IX_reg_detail_1", new MyVector()
		.addAgain("id"));
		res.addIndex("UNIQUE INDEX", "IX_reg_detail_2", new MyVector()
		.addAgain("shareware_type"));
		return res;
	}

	public static MyDbSQLTable getBlogTable() {
		// Flags are stored as VARCHAR "yes"/"no". Unique on id and code, so setBlog's plain INSERT
		// cannot add a second post with the same code.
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
		// Only id is unique; lang1, lang2 and is_quiz are declared NOT NULL, each with the default
		// given as the fourth argument.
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
		// word_code is the unique key that INSERT OR REPLACE in setLearnWord works against. The
		// sync columns are NOT NULL with default 0, the value an omitted column takes.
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
		// One row per word_code; the word and search columns are indexed for lookups through
		// where_right.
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
		// Unique on the (module_code, category_code) pair, the key every setLearnCategory replace
		// works against.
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

		res.addIndex("UNIQUE INDEX", "IX_learncategory_1", new MyVector()
		.addAgain("module_code")
		.addAgain("category_code"));
		res.addIndex("INDEX", "IX_learncategory_2", new MyVector()
		.addAgain("mod_up_id"));
		return res;
	}
	
	public static MyDbSQLTable getLearnCategoryDetailTable() {
		// Unique on module, category and word. word_code is also indexed on its own for the
		// per-word lookups in updateLearnCategoryKnownCheckedPlus.
		MyDbSQLTable res = new MyDbSQLTable("learncategory_detail");
		res.addDef("module_code" , "VARCHAR");
		res.addDef("category_code" , "VARCHAR");
		res.addDef("word_code" , "VARCHAR");
		res.addDef("order_num" , "INTEGER", "NOT NULL", "0");
		res.addDef("subcategory_code" , "VARCHAR");
		
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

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
		// Unique on day, module and category. category_code defaults to '', so rows without a
		// category match the empty-category marker.
		MyDbSQLTable res = new MyDbSQLTable("learn_stat");
		res.addDef("learn_date" , "VARCHAR");
		res.addDef("module_code" , "VARCHAR");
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

		res.addIndex("UNIQUE INDEX", "IX_learn_stat_1", new MyVector()
		.addAgain("learn_date")
		.addAgain("module_code")
		.addAgain("category_code"));
		return res;
	}

	public static MyDbSQLTable getLearnGameTable() {
		// game_id is unique and game_pin is indexed.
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
		res.addDef("mod_up_id" , "INTEGER", "NOT NULL", "0");
		res.addDef("mod_dev_id" , "INTEGER", "NOT NULL", "0");

		res.addIndex("UNIQUE INDEX", "IX_learngame_1", new MyVector()
		.addAgain("game_id"));
		res.addIndex("INDEX", "IX_learngame_2", new MyVector()
		.addAgain("game_pin"));
		return res;
	}

	@Override
	public MyVector getTableDefs() {
		// The base class tables come first, followed by the fourteen declared here, in this order.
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
		// Structure version this class declares for its schema.
		return "3.9";
	}

	/**
	 * Empty hook, called by the constructors unless the database is opened read-only.
	 */
	public void myInit() throws Throwable {
	}
}
