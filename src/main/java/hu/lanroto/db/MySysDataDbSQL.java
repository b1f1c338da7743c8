package hu.lanroto.db;

import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyUtilBase;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Access layer for the system data tables: download, price, reg and their detail tables. URL,
 * price XML and reg XML columns are stored encrypted and decrypted on read. New ids are the
 * current max(id) + 1, so a deleted highest id can be handed out again.
 */
public class MySysDataDbSQL extends MyDbSQL {
	
	private long remainTimeMillisSec = 0;



	/*
	 * init
	 */
	
	public MySysDataDbSQL(String dbFileName) throws Throwable {
		this(dbFileName, false);
	}
	
	public MySysDataDbSQL(String dbFileName, boolean asReadOnly) throws Throwable {
		super(dbFileName, asReadOnly);
		// A read-only connection skips myInit().
		if (!asReadOnly) {
			myInit();
		}
	}
	
	@Override
	public void updateDb() throws Throwable {
		// Falls back to "1.0" when the stored version cannot be read, which compares below "1.6",
		// so the learnword migration below still runs.
		String prevVersion = "1.0";
		// The version is read before super.updateDb() so the comparison uses the value found when
		// the file was opened, not whatever the upgrade steps leave behind.
		try {
			prevVersion = getStruVersion();
		} catch (Throwable e) {
			// do nothing
		}
		
		super.updateDb();
		
		// Runs only when upgrading from a version below 1.6. Files already at 1.6 or later skip
		// this step.
		if (MyUtil.compare(prevVersion, "1.6") < 0) {
			updateLearnwordRowsDoNotNeedToSynchronize();
		}
	}

	@Override
	public void close() {
		// Close errors are reported through msgError instead of being thrown, so a caller's
		// cleanup code carries on.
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
		// The base tables are cleared first, then the system data tables handled by this class.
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
		
		// An id of zero or below means a new row. With rows 1, 2 and 5 present, the new id is 6.
		if (id <= 0) id = getDownloadNextId();
		
		// Only the encrypted form goes into the table. getDownloads decrypts it back.
		String encXmlUrl = getEncryptedDownloadUrlXML(xmlUrl);
		
		// INSERT OR REPLACE overwrites a row with a matching key instead of failing.
		// refresh_prgversion is stamped with "13.3.0", and markAllDownloadsToRefresh resets it to
		// "0.0.0".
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
		return MyUtilBase.stringToEncryptedBase64String(s, getDownloadUrlXMLPw());
	}
	
	private static String getDecryptedDownloadUrlXML(String s) {
		return MyUtilBase.encryptedBase64StringToString(s, getDownloadUrlXMLPw());
	}

	public void deleteDownload(int id) throws Throwable {
		String SQL = "DELETE FROM download WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deleteDownloads() throws Throwable {
		String SQL = "DELETE FROM download";
		execSQL(SQL);
	}

	public int getDownloadMaxId() throws Throwable {
		String SQL = "SELECT max(id) FROM download";
		
		// One type code per selected column, in select order. The count must match the column
		// list.
		MyVector typeVect = new MyVector().addAgain(1);
		
		MyDataStore data = query(SQL, typeVect);
		
		// max(id) on an empty table yields one row holding NULL. That becomes 0 here, so the first
		// id handed out is 1.
		Integer maxId = 0;
		if (data.getRowCount() != 0) {
			maxId = data.getIntegerValueAt(0, 0);
			if (maxId == null) maxId = 0;
		}
		
		return maxId.intValue();
	}
	
	public int getDownloadNextId() throws Throwable {
		return getDownloadMaxId() + 1;
	}

	public MyDataStore getDownloads() throws Throwable {
		return getDownloads(0, null);
	}
	
	public MyDataStore getDownloads(int id, String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
		// With id <= 0 and an empty name there is no WHERE clause, and every row is returned.
		if (id > 0) {
			extraWhere = "id=" + id;
		}
		
		if (!MyUtil.isEmpty(name)) {
			if (!"".equals(extraWhere)) extraWhere += " and ";
			extraWhere += "name=" + quote(name);
		}
		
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
		
		MyVector typeVect = new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
		MyDataStore data = query(SQL, typeVect);
		
		// Each xml_url is decrypted in place, so callers only ever see the plain URL.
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
		
		
		
		// An empty name leaves the query unfiltered, so the id of the first row by name is
		// returned.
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

		// -1 means not found. This also covers a NULL id.
		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public Date getDownloadRefreshDate(int id) throws Throwable {
		// Returns null for a non-positive id or a missing row.
		if (id <= 0) return null;
		
		MyDataStore download = getDownloads(id, null);
		if ((download == null) || (download.getRowCount() <= 0)) return null;
		
		String dateTimeStr = download.getStringValueAt(0, "refresh_date");
		
		return MyUtil.getInstallDateTime(dateTimeStr);
	}

	public String getDownloadRefreshPrgVersion(int id) throws Throwable {
		if (id <= 0) return null;

		MyDataStore download = getDownloads(id, null);
		if ((download == null) || (download.getRowCount() <= 0)) return null;

		return download.getStringValueAt(0, "refresh_prgversion");
	}

	public void markAllDownloadsToRefresh() throws Throwable {
		String SQL;
		
		SQL="UPDATE download SET refresh_prgversion='0.0.0'";
		
		execSQL(SQL);
	}

	/**
	 * Stamps the row with the current time as refresh date and serialises the module to XML via
	 * getModuleXML.
	 */
	public int setDownloadDetail(
			int downloadId, int id,
			MyModule module)
					throws Throwable {
		String xml = MyModule.getModuleXML(module);
		Date refreshDate = MyUtil.getTodayNow();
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
		
		// An id of zero or below takes max(id) + 1 from download_detail.
		if (id <= 0) id = getDownloadDetailNextId();
		
		// INSERT OR REPLACE always writes null into small_image and large_image, so any stored
		// images for this id are lost. setDownloadDetailImage must be called after this, not
		// before.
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
		
		// A non-positive id changes nothing.
		if (id <= 0) return;
		
		String smallImageSql;
		// A null array clears the column. Otherwise the bytes go in as an SQL blob literal x'...'
		// built from their hex text.
		if (smallImage == null) smallImageSql = "null";
		else smallImageSql = "x'" + MyUtil.toHexFromBytes(smallImage) + "'";
		
		String largeImageSql;
		if (largeImage == null) largeImageSql = "null";
		else largeImageSql = "x'" + MyUtil.toHexFromBytes(largeImage) + "'";
		
		SQL = "UPDATE download_detail"
			+ " SET small_image=" + smallImageSql
			+ ", large_image=" + largeImageSql
			+ " WHERE id=" + id
			;
		
		execSQL(SQL);
	}

	public MyDataStore getDownloadDetails(int downloadId, int id, String sharewareType) throws Throwable {
		String SQL;
		
		SQL = "SELECT id, download_id, module_code, lang, db_type, shareware_type, small_image_url, large_image_url, xml_content, module_date, refresh_date "
			+ " FROM download_detail";

		SQL += " WHERE ";
		
		String extraWhere="";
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
		
		SQL += " ORDER BY module_code";
		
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
	
	/**
	 * There is no ORDER BY, so when a module code appears under several downloads, which
	 * download_id comes back is not fixed.
	 */
	public int getDownloadIdByModuleCode(String moduleCode) throws Throwable {
		String SQL;
		
		SQL = "SELECT download_id "
			+ " FROM download_detail"
			+ " WHERE module_code=" + quote(moduleCode);
		
		MyVector typeVect = new MyVector().addAgain(1);
		MyDataStore data = query(SQL, typeVect);

		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public String getDownloadNameByModuleCode(String moduleCode) throws Throwable {
		int downloadId = getDownloadIdByModuleCode(moduleCode);
		
		// Returns an empty string, never null, when the module code or its download is not found.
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
		
		// A downloadId of zero or below searches every download. The lowest matching id wins.
		if (downloadId > 0) {
			SQL += " and download_id=" + downloadId;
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
	
	public Date getDownloadDetailModuleDate(int id) throws Throwable {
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
		
		MyVector typeVect = new MyVector().addAgain(4);
		MyDataStore data = query(SQL, typeVect);

		if ((data == null) || (data.getRowCount() <= 0)) return null;
		
		// The column is fetched with type code 4, so the cell is expected to hold a byte array. It
		// is null when the column is NULL.
		return (byte[])data.getValueAt(0, 0);
	}
	
	public byte[] getDownloadDetailLargeImage(int id) throws Throwable {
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
		String SQL = "DELETE FROM download_detail WHERE id = " + id;
		
		execSQL(SQL);
	}
	
	public void deleteDownloadDetails() throws Throwable {
		String SQL = "DELETE FROM download_detail";
		
		execSQL(SQL);
	}

	public void deleteDownloadDetails(int downloadId) throws Throwable {
		// Passing 0 as the id deletes every detail row of this download.
		deleteDownloadDetail(downloadId, 0);
	}
	
	public void deleteDownloadDetail(int downloadId, int id) throws Throwable {
		String SQL = "DELETE FROM download_detail WHERE download_id = " + downloadId;
		
		// Without a positive id, every detail row of the download is removed.
		if (id > 0) {
			SQL += " and id = " + id;
		}
		
		execSQL(SQL);
	}
	
	public int getDownloadDetailMaxId() throws Throwable {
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
		return getDownloadDetailMaxId() + 1;
	}
	
	
	/*
	 * price
	 */

	public int setPrice(int id, String name, String xmlUrl, Date refreshDate) throws Throwable {
		String SQL;
		
		if (id <= 0) id = getPriceNextId();
		
		String encXmlUrl = getEncryptedPriceUrlXML(xmlUrl);
		
		// Same scheme as setDownload: encrypted URL, fixed "13.3.0" stamp, and replacement of a
		// row with a matching key.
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
		return MyUtilBase.stringToEncryptedBase64String(s, getPriceUrlXMLPw());
	}
	
	private static String getDecryptedPriceUrlXML(String s) {
		return MyUtilBase.encryptedBase64StringToString(s, getPriceUrlXMLPw());
	}

	public void deletePrice(int id) throws Throwable {
		String SQL = "DELETE FROM price WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deletePrices() throws Throwable {
		String SQL = "DELETE FROM price";
		execSQL(SQL);
	}

	public int getPriceMaxId() throws Throwable {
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
		return getPriceMaxId() + 1;
	}

	public MyDataStore getPrices() throws Throwable {
		return getPrices(0, null);
	}
	
	public MyDataStore getPrices(int id, String name) throws Throwable {
		String SQL;
		
		String extraWhere="";
		
		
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
		
		MyVector typeVect = new MyVector().addAgain(1).addAgain(3).addAgain(3).addAgain(3).addAgain(3);
		MyDataStore data = query(SQL, typeVect);
		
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

		Integer id = -1;
		if ((data != null) && (data.getRowCount() > 0)) {
			id = data.getIntegerValueAt(0, 0);
			
			if (id == null) id = -1;
		}
		
		return id;
	}
	
	public Date getPriceRefreshDate(int id) throws Throwable {
		if (id <= 0) return null;
		
		MyDataStore price = getPrices(id, null);
		if ((price == null) || (price.getRowCount() <= 0)) return null;
		
		String dateTimeStr = price.getStringValueAt(0, "refresh_date");
		
		return MyUtil.getInstallDateTime(dateTimeStr);
	}

	public String getPriceRefreshPrgVersion(int id) throws Throwable {
		if (id <= 0) return null;

		MyDataStore price = getPrices(id, null);
		if ((price == null) || (price.getRowCount() <= 0)) return null;

		return price.getStringValueAt(0, "refresh_prgversion");
	}

	public void markAllPricesToRefresh() throws Throwable {
		String SQL;
		
		SQL="UPDATE price SET refresh_prgversion='0.0.0'";
		
		execSQL(SQL);
		
		// Along with the version reset, the billing object's cached curSite and wasQuery are
		// cleared, when that object exists.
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
		
		if (id <= 0) id = getPriceDetailNextId();
		
		// Unlike download_detail, images are written in the same statement. A null array stores
		// NULL.
		String smallImageSql;
		if (smallImage == null) smallImageSql = "null";
		else smallImageSql = "x'" + MyUtil.toHexFromBytes(smallImage) + "'";
		
		String largeImageSql;
		if (largeImage == null) largeImageSql = "null";
		else largeImageSql = "x'" + MyUtil.toHexFromBytes(largeImage) + "'";
		
		// xml_content is stored encrypted. getPriceDetails decrypts it in place.
		String encXmlContent = getEncryptedPriceDetailXML(xmlContent);
		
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
		return MyUtilBase.stringToEncryptedBase64String(s, getPriceDetailXMLPw());
	}
	
	private static String getDecryptedPriceDetailXML(String s) {
		return MyUtilBase.encryptedBase64StringToString(s, getPriceDetailXMLPw());
	}

	public void deletePriceDetails(int priceId) throws Throwable {
		String SQL = "DELETE FROM price_detail WHERE price_id=" + priceId;
		
		execSQL(SQL);
	}
	
	public void deletePriceDetails() throws Throwable {
		String SQL = "DELETE FROM price_detail";
		
		execSQL(SQL);
	}
	
	public int getPriceDetailMaxId() throws Throwable {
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
		
		SQL = "SELECT id, shareware_types, xml_content, refresh_date, small_image_url, large_image_url";
		// The two image columns and their two type codes below must be added or left out together,
		// or the type list will not match the columns.
		if (withImage) SQL += ", small_image, large_image";
		SQL += "  FROM price_detail";

		String extraWhere = "";
		
		// A priceId of zero or below returns the details of all prices.
		if (priceId > 0) {
			extraWhere = "price_id=" + priceId;
		}

		if (!MyUtil.isEmpty(extraWhere)) {
			SQL += " WHERE " + extraWhere;
		}
		
		SQL += " ORDER BY id";
		
		MyVector typeVect = new MyVector()
		.addAgain(1)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3)
		.addAgain(3);
		
		if (withImage) {
			typeVect.add(Integer.valueOf(4));
			typeVect.add(Integer.valueOf(4));
		}
		
		MyDataStore data = query(SQL, typeVect);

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
		
		if (id <= 0) id = getRegNextId();
		
		// Replacing an existing reg row also resets xml_regweb to the empty initial value, so
		// setRegXmlRegWeb has to be called again afterwards.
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
		// Only the encrypted form of the XML is stored. getRegXmlRegWeb decrypts it.
		String SQL="UPDATE reg SET xml_regweb="
				+ quote(getEncryptedRegWebXML(regWebUserXml))
				+ " WHERE id=" + id;
		
		execSQL(SQL);
	}
	
	public String getRegXmlRegWeb(int id) throws Throwable {
		String SQL = "SELECT xml_regweb"
				+ "  FROM reg WHERE id=" + id;
		
		MyVector typeVect = new MyVector()
		.addAgain(3)
		;
		
		MyDataStore data = query(SQL, typeVect);
		// Stays null when no row has this id. That null is passed on to decryption as is.
		String s = null;
		if (data.getRowCount() != 0) {
			s = (String)data.getValueAt(0, 0);
		}
		
		return getDecryptedRegWebXML(s);
	}

	private static String getEncryptedRegWebXML(String s) {
		return MyUtilBase.stringToEncryptedBase64String(s, getRegWebXMLPw());
	}
	
	private static String getDecryptedRegWebXML(String s) {
		return MyUtilBase.encryptedBase64StringToString(s, getRegWebXMLPw());
	}

	public void deleteReg(int id) throws Throwable {
		String SQL = "DELETE FROM reg WHERE id=" + id;
		execSQL(SQL);
	}
	
	public void deleteRegs() throws Throwable {
		String SQL = "DELETE FROM reg";
		execSQL(SQL);
	}
}
