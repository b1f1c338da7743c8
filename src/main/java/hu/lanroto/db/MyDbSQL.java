/*
 * Keeps items, their verse links, properties, highlights, content and commentary references, plus
 * files, modules and name/value parameters, in an SQLite database reached through a MyCon
 * connection. Every statement is built as a string and sent through execSQL or query. Both methods
 * lock on the interned literal "syncVar", so all instances in the JVM run their statements one at
 * a time, and a static counter tracks open transactions. New ids and order numbers come from
 * cached maximums that initCache clears after bulk changes. Opening an existing file runs
 * updateDb, which rebuilds any table whose columns differ from getTableDefs.
 */
package hu.lanroto.db;

import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Extends MyDb, whose fileName field and getModuleName, getStruVersion and initStruVersion methods
 * are used here; the rest of the class works only through its own MyCon connection.
 */
public class MyDbSQL extends MyDb {

	/*
	 * dbparameter DICT_TYPE
	 * dbparameter MODULE_NAME
	 * dbparameter STRU_VERSION
	 * 
	 */

	// static constants
	public static final int ITEM_ORDERBY_ID = 0;
	/**
	 * Sort keys accepted by reorderItems(int); reorderItems() with no argument uses
	 * ITEM_ORDERBY_NAME, and in each case the id is added as a tie-breaker except for
	 * ITEM_ORDERBY_ID.
	 */
	public static final int ITEM_ORDERBY_NAME = 1;
	public static final int ITEM_ORDERBY_MODIFY_DATE = 2;

	// variables
	private MyCon myCon;
	/**
	 * Holds the statement currently running and is reset to "" only after it succeeds, so after an
	 * exception it still names the statement that failed.
	 */
	public String lastSQL = "";

	/**
	 * Remembered so that clone can open a second connection to the same database file.
	 */
	private String path;

	// cache
	private int cacheItemRowCount = -1;
	/**
	 * Each cache field holds -1 until it is first read from the database; initCache puts every one
	 * of them back to -1. The NextId methods increment their max-id field in memory, so ids handed
	 * out before a row is written do not repeat.
	 */
	public int cacheItemMaxId = -1;
    private int cacheItemVerseMaxId = -1;
    private int cacheItemOrderNum = -1;
    private int cacheItemHighlightMaxId = -1;
    private int cacheItemPropertyMaxId = -1;
    private int cachePropertyMaxId = -1;
    private int cacheFileMaxId = -1;
    private int cachePropertyOrderNum = -1;
    /**
     * Item id for which cacheItemVerseOrderNum is valid; getItemVerseMaxOrderNum queries again
     * when a different item is asked for.
     */
    private int cacheItemVerseItem_id = -1;
    private int cacheItemVerseOrderNum = -1;
    
	/**
	 * Single-entry cache used by getDbItem; write methods for items and content set it to null so
	 * the next read builds a fresh object.
	 */
	private MyDbItemSQL cacheDbItem = null;

	/**
	 * Parameter values by name, including names that have no row; setDbParameter and
	 * deleteDbParameter drop the entry before writing, and initCache leaves this map alone.
	 */
	private MyHashMap cacheDbParameterHashMap = new MyHashMap();
	
	/**
	 * Static, so every instance adds to the same count; the transaction methods only print a
	 * message when the count is unexpected and never refuse to run.
	 */
	private static int openedTransactions = 0;
	
	/**
	 * Key buffer shared by all instances; it is created on first use and then partly overwritten
	 * for each file id.
	 */
	private static byte[] fileContentPasswArray = null;

	// constructor
	public MyDbSQL(String pFileName, boolean pCreateNew) throws Throwable {
		// fileName comes from MyDb and path from this class; both must be set before openDatabase,
		// because clone reads path later.
		fileName = pFileName;
		path = pFileName;
		myCon = new MyCon();

		if (openDatabase(pFileName, pCreateNew) == false)
			throw new Exception("Database error: " + pFileName);

		// Only an existing file gets a structure check. A new file is expected to be filled by
		// createDb instead.
		if (pCreateNew == false) {
			try {
				updateDb();
			} catch (Throwable t) {
				// The connection is closed before the updateDb error is rethrown, so a failed
				// upgrade leaves no open handle behind; a failure during the close is ignored so
				// the original error is the one rethrown.
				try {
					myCon.close();
				} catch (Throwable t2) {
				}
				throw t;
			}
		}

		try {
			myCon.getFirstResultSet("PRAGMA journal_mode = DELETE", null);
		} catch (Throwable t) {
		}
	}

	/**
	 * Opens an existing database and upgrades its structure when needed.
	 */
	public MyDbSQL(String pFileName) throws Throwable {
		this(pFileName, false);
	}

	// methods
	public Object clone() {
		// Clears the cached maximums on the original first, so both copies start from the
		// database. The copy then gets its own MyCon on the same path. Any failure, including a
		// failed open, ends in InternalError.
		try {
			initCache();
			MyDbSQL newObject = (MyDbSQL) super.clone();
			newObject.myCon = new MyCon();

			if (newObject.openDatabase(newObject.path, false) == false)
				throw new Exception("Database error: " + newObject.path);

			return newObject;
		} catch (Throwable e) {
		}
		throw new InternalError();
	}

	/**
	 * Trades durability for speed: writes are no longer flushed with sync and the rollback journal
	 * lives in memory, so a crash during a write can damage the file.
	 */
	public void turboOn() throws Throwable {
		execSQL("PRAGMA synchronous=OFF");
		execSQL("PRAGMA journal_mode = MEMORY");
	}
	
	/**
	 * Escapes and wraps a value for direct use in SQL text.
	 */
	public static String quote(String pStr) {
		return quote(pStr, true);
	}

	/**
	 * Doubles each single quote, so it's becomes 'it''s'. A null gives the bare word null so that
	 * the SQL stores NULL, whatever pWithQuotes says.
	 */
	public static String quote(String pStr, boolean pWithQuotes) {
		if (pStr == null)
			return "null";

		String tmpStr = MyUtil.replaceAll(pStr, "'", "''");

		if (pWithQuotes)
			return "'" + tmpStr + "'";
		else
			return tmpStr;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns whatever MyCon.getConnection reports. path is updated even when the open fails.
	 */
	public boolean openDatabase(String pFileName, boolean pCreateNew)
			throws Throwable {
		path = pFileName;
		boolean openOk = myCon.getConnection(pFileName, pCreateNew);

		if (openOk == false) {
			return false;
		}

		return true;
	}

	/**
	 * BEGIN EXCLUSIVE takes the write lock at once. If a transaction is already open, SQLite
	 * rejects the second BEGIN and the exception propagates before the counter is raised.
	 */
	public void beginTransaction() throws Throwable {
		if (openedTransactions != 0)
			MyUtil.println("beginTransaction openedTransactions:" + openedTransactions);

		synchronized ("syncVar") {
			execSQL("BEGIN EXCLUSIVE;");
			openedTransactions++;
		}
	}

	/**
	 * The counter is lowered only after COMMIT succeeds, so a failed commit still counts as open
	 * and can be followed by rollbackTransaction.
	 */
	public void commitTransaction() throws Throwable {
		if (openedTransactions != 1)
			MyUtil.println("commitTransaction openedTransactions:" + openedTransactions);

		synchronized ("syncVar") {
			execSQL("COMMIT;");
			openedTransactions--;
		}
	}

	/**
	 * Never throws. A failed ROLLBACK is swallowed and leaves the counter unchanged, which lets
	 * createDb and updateDb call it from their catch blocks and then rethrow the original error.
	 */
	public void rollbackTransaction() {
		if (openedTransactions != 1)
			MyUtil.println("rollbackTransaction openedTransactions:" + openedTransactions);
		
		synchronized ("syncVar") {
			try {
				execSQL("ROLLBACK;");
				openedTransactions--;
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Runs one statement that returns no rows, holding the shared lock, with MyUtil.curContext
	 * passed on to MyCon.
	 */
	public void execSQL(String sqlStr) throws Throwable {
		
		synchronized ("syncVar") {
			lastSQL = sqlStr;
			myCon.sqlExecute(sqlStr , MyUtil.curContext);
			lastSQL = "";
		}
	}

	/**
	 * Runs the statement and ignores any failure; lastSQL then still holds the statement that
	 * failed.
	 */
	public void execSQLWithoutError(String pSQLStr) {
		synchronized ("syncVar") {
			try {
				execSQL(pSQLStr);
			} catch (Throwable e1) {
			}
		}
	}

	/**
	 * Returns only the first result set. sqlTypeV gives one type code per selected column, in
	 * column order, so a changed SELECT list needs a matching change to the vector.
	 */
	public MyDataStore query(String sqlStr, MyVector sqlTypeV) throws Throwable {
		MyDataStore result;
		
		synchronized ("syncVar") {
			lastSQL = sqlStr;
			result = myCon.getFirstResultSet(sqlStr, sqlTypeV);
			lastSQL = "";
		}
		
		return result;
	}

	/**
	 * Child tables are cleared before item, and all cached maximums are reset afterwards. The
	 * file, commentary and sync_deleted tables are left as they are.
	 */
	public void emptyDb() throws Throwable {
			execSQL("DELETE FROM item_verse");
			execSQL("DELETE FROM item_highlight");
			execSQL("DELETE FROM item_property");
			execSQL("DELETE FROM item_content");
			execSQL("DELETE FROM item");
			execSQL("DELETE FROM property");
			execSQL("DELETE FROM module");
			execSQL("DELETE FROM dbparameter");
			
			initCache();
	}

	/**
	 * Forgets the cached item and every cached count and maximum, so the next request reads them
	 * again.
	 */
	public void initCache() throws Throwable {
		cacheDbItem = null;
		cacheItemRowCount = -1;
		cacheItemMaxId = -1;
	    cacheItemVerseMaxId = -1;
	    cacheItemOrderNum = -1;
	    cacheItemHighlightMaxId = -1;
	    cacheItemPropertyMaxId = -1;
	    cachePropertyMaxId = -1;
	    cacheFileMaxId = -1;
	    cachePropertyOrderNum = -1;
	    cacheItemVerseItem_id = -1;
	    cacheItemVerseOrderNum = -1;
	}


	/**
	 * Taken from the current language setting in MyLanguageUtil, not from the database.
	 */
	public String getLanguage() throws Throwable {
		return MyLanguageUtil.getCurLanguageCode();
	}

	public void close() throws Throwable {
		myCon.close();
	}

	public boolean isClosed() throws Throwable {
		return myCon.isClosed();
	}

	// dbparameter
	public Object getDbParameter(String pName) throws Throwable {
		// A name already in the map is answered from memory, even when it was stored as null
		// because no row existed.
		if (cacheDbParameterHashMap.containsKey(pName))
			return cacheDbParameterHashMap.get(pName);
		
		MyDataStore tmpDS = query("SELECT value FROM dbparameter"
				+ " WHERE name=" + quote(pName), new MyVector().addAgain(3));
		
		Object  value = null;
		
		if (tmpDS.getRowCount() != 0)
			value = tmpDS.getValueAt(0, 0);

		// Missing parameters are cached as null too, so repeated lookups of an absent name do not
		// query again.
		cacheDbParameterHashMap.put(pName, value);
		
		return value;
	}

	public void setDbParameter(String pName, String pValue) throws Throwable {
		// The entry is removed before the write, so the next getDbParameter reads the new value
		// back from the table.
		cacheDbParameterHashMap.remove(pName);

		// INSERT OR REPLACE relies on the unique index IX_parameter_1 on name, so an existing name
		// gets its value replaced instead of a second row.
		execSQL("INSERT OR REPLACE INTO dbparameter (name, value) VALUES ("
				+ quote(pName) + "," + quote(pValue) + ")");
	}

	public void deleteDbParameter(String pName) throws Throwable {
		cacheDbParameterHashMap.remove(pName);
		execSQL("DELETE FROM dbparameter WHERE name=" + quote(pName));
	}

	public String getProperty(String pName) throws Throwable {
		return getProperty(pName, null);
	}

	/**
	 * Casts the stored value to String and falls back to pDefValue when the parameter is absent or
	 * NULL.
	 */
	public String getProperty(String pName, String pDefValue) throws Throwable {
		String propertyValue;
		propertyValue = (String) getDbParameter(pName);
		if (propertyValue != null)
			return propertyValue;
		return pDefValue;
	}

	public void setProperty(String pName, String pValue) throws Throwable {
		setDbParameter(pName, pValue);
	}

	public void removeProperty(String pName) throws Throwable {
		deleteDbParameter(pName);
	}

	// getDbItemDescription
	public String getDbItemDescription(int pItem_id, int pMaxLength) throws Throwable {
		// Goes through getDbItem, so calls repeated for the same id reuse the cached item object.
		return getDbItem(pItem_id).getDbItemDescription(pMaxLength);
	}
	
	// module
	public int getModuleId(String pModuleType, boolean pCreateIfNotExist) throws Throwable {
		
		// An empty type gives -1 without touching the database, and so does an unknown type when
		// pCreateIfNotExist is false.
		if (MyUtil.isEmpty(pModuleType))
			return -1;
		
		int moduleId = -1;
		Integer longValue;

		MyDataStore tmpDS = query("SELECT id FROM module"
				+ " WHERE module_type=" + quote(pModuleType), new MyVector()
				.addAgain(1));

		if (tmpDS.getRowCount() != 0) {
			longValue = (tmpDS.getIntegerValueAt(0, 0));
			if (longValue != null)
				moduleId = longValue.intValue();
		} else if (pCreateIfNotExist) {
			// A new module gets max(id)+1; in an empty table max(id) is NULL, maxId stays 0 and
			// the first module gets id 1.
			int maxId = 0;

			// read maxid
			MyDataStore tmpDS2 = query("SELECT max(id) FROM module",
					new MyVector().addAgain(1));

			if (tmpDS2.getRowCount() != 0) {
				longValue = (tmpDS2.getIntegerValueAt(0, 0));
				if (longValue != null)
					maxId = longValue.intValue();
			}

			moduleId = maxId + 1;

			execSQL("INSERT INTO module (id, module_type)"
					+ " VALUES (" + moduleId + "," + quote(pModuleType)
					+ ")");
		}
		
		return moduleId;
	}

	public String getModuleName() throws Throwable {
		// The two built-in module names are passed through MyUtil.fordit; any other name is
		// returned unchanged.
		String moduleName = super.getModuleName();

		if ("MyNote".equals(moduleName))
			return MyUtil.fordit("Note");
		
		if ("MyCommentary".equals(moduleName))
			return MyUtil.fordit("Commentary");
		
		return moduleName;
	}
	
	public String getModuleNameForModuleId(int pModuleId) throws Throwable {
		// Returns null without a query when MyUtil.isEmpty treats the boxed id as empty, and also
		// when no module row has this id.
		if (MyUtil.isEmpty(Integer.valueOf(pModuleId)))
			return null;
		
		MyDataStore tmpDS = query("SELECT module_type FROM module"
				+ " WHERE id=" + pModuleId,
				new MyVector().addAgain(3));

		if (tmpDS.getRowCount() != 0) {
			String moduleName = (tmpDS.getStringValueAt(0, 0));

			if (moduleName != null)
				return moduleName;
		}
		
		return null;
	}
	
	// item
	public MyDbItem getDbItem(int pItem_id) {
		// update cacheDbItem
		if (cacheDbItem == null || cacheDbItem.getItem_id() != pItem_id) {
			// The cache holds one item. Switching between two ids builds a new MyDbItemSQL on
			// every switch.
			MyDbItemSQL myDbItemSQL = new MyDbItemSQL();
			myDbItemSQL.setItem_id(this, pItem_id);
			cacheDbItem = myDbItemSQL;
		}

		return cacheDbItem;
	}

	/**
	 * Adds each existing item id in the inclusive range as a key with a null value. Keys already
	 * present have their values overwritten with null.
	 */
	public void searchingFillHashMap(MyHashMap pResultHM, int pStartItem_id, int pEndItem_id) throws Throwable {
		MyDataStore nameDS = query(
				"SELECT id FROM item WHERE id>=" + pStartItem_id
						+ " and id<=" + pEndItem_id + " ORDER BY id",
				new MyVector().addAgain(1));

		// fill resultHM
		for (int i = 0; i < nameDS.getRowCount(); i++) {
			pResultHM.put(nameDS.getIntegerValueAt(i, 0), null);
		}
	}

	// convert itemIndex to Id
	public int convertItemIndexToId(int pRow) throws Throwable {
		// Maps a row position to an item id through order_num, which reorderItems numbers from 0.
		// Returns -1 when no item has that position.
		int retValue = -1;

		MyDataStore tmpDS = query("SELECT id FROM item WHERE order_num=" + pRow,
				new MyVector().addAgain(1));

		if (tmpDS.getRowCount() != 0)
			retValue = tmpDS.getIntegerValueAt(0, 0).intValue();

		return retValue;
	}

	// convert Id to itemIndex
	public int convertItemIdToIndex(int pItem_id) throws Throwable {
		// Reverse of convertItemIndexToId; returns -1 for an unknown id.
		int retValue = -1;

		MyDataStore tmpDS = query("SELECT order_num FROM item WHERE id=" + pItem_id,
				new MyVector().addAgain(1));

		if (tmpDS.getRowCount() != 0)
			retValue = tmpDS.getIntegerValueAt(0, 0).intValue();

		return retValue;
	}

	public MyDataStore getItems(boolean pOrderNum) throws Throwable {
		// Five type codes, one for each column in the SELECT below.
		MyVector sqlTypeV = new MyVector().addAgain(1)
				.addAgain(3)
				.addAgain(1)
				.addAgain(5)
				.addAgain(1);

		// When pOrderNum is true the rows come in display order, otherwise alphabetically by name.
		String sqlStr = "SELECT id, name, order_num, mod_up_id, mod_dev_id  FROM item";

		if (pOrderNum)
			sqlStr = sqlStr + " ORDER BY order_num";
		else
			sqlStr = sqlStr + " ORDER BY name";

		return query(sqlStr, sqlTypeV);
	}
	
	/**
	 * Inserts when pId <= 0 and returns the new id; otherwise updates the row with that id and
	 * returns pId.
	 */
	public int setItem(int pId, String pName, int pOrderNum, boolean pDoReorderItems) throws Throwable {
		cacheDbItem = null;
		
		int itemId;
		
		// New ids come from getItemNextId, which advances the in-memory maximum so that two
		// inserts in a row get different ids.
		if (pId <= 0)
			itemId = getItemNextId();
		else
			itemId = pId;
		
		// A new item always goes last and the passed order number is ignored. With order_num 0..4
		// present the max is 4, so the new item gets 5. In an empty table the max stays -1 and the
		// first item gets 0.
		if (pId <= 0) {
			// insert item
			pOrderNum = getItemMaxOrderNum() + 1;
			cacheItemOrderNum = pOrderNum;
		}

		String modifyDate = getModifyDateStr();
		
		if (pId <= 0) {
			String sql = "INSERT INTO item (id, name, modify_date, order_num, mod_up_id) VALUES ("
				+ itemId + ", " + quote(pName) + "," + quote(modifyDate)
				+ "," + pOrderNum;
			// mod_up_id is written as 0 on every insert and update in this class.
			sql = sql + ", " + 0;
			sql = sql + ")";

			execSQL(sql);
			// The cached count is raised only when it was already loaded; otherwise the next
			// getItemRowCount counts the rows afresh.
			if (cacheItemRowCount != -1)
				cacheItemRowCount++;
		} else {
			// modify item
			String sql = "UPDATE item SET name=" + quote(pName) + ", modify_date="
			+ quote(modifyDate);

			// Passing -1 keeps the current position and changes only the name, the date and
			// mod_up_id.
			if (pOrderNum != -1)
				sql = sql + ", order_num=" + pOrderNum;

			sql = sql + ", " + "mod_up_id=" + 0;
			
			sql = sql + " WHERE id = " + itemId;

			execSQL(sql);
		}

		// Optional because reorderItems rewrites every order_num by name, which undoes a position
		// given explicitly.
		if (pDoReorderItems)
			reorderItems();

		return itemId;
	}
	
	public void deleteItem(int pId, boolean pDoReorderItems, boolean pInsertIntoSyncDeleted) throws Throwable {
		// Child rows go first and the item row last. The sync_deleted copy for the item must be
		// taken before the DELETE, because its INSERT ... SELECT reads the row that is about to be
		// removed.
		cacheDbItem = null;
		
		// item_verse category
		deleteItemVerses(pId, true, true, pInsertIntoSyncDeleted);
		
		// item_property category
		deleteItemProperties(pId, pInsertIntoSyncDeleted);

		// highlight category
		deleteItemHighlights(pId, pInsertIntoSyncDeleted);

		// content category
		deleteItemContent(pId, pInsertIntoSyncDeleted);

		// item_commentary category
		deleteCommentary(pId, pInsertIntoSyncDeleted);

		// insert into sync_deleted
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item', id"
					+ " FROM item"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		// delete item
		execSQL("DELETE FROM item WHERE " + "id=" + pId);
		
		// Deleting can lower the maxima and the row count, so all caches are cleared before any
		// reordering reads them.
		initCache();
	
		if (pDoReorderItems)
			reorderItems();
	}

	/**
	 * Renumbers items alphabetically by name.
	 */
	public void reorderItems() throws Throwable {
		reorderItems(ITEM_ORDERBY_NAME);
	}

	/**
	 * Gives items the positions 0..n-1 in the chosen sort order. For example, B (id 3, order 0)
	 * and A (id 5, order 1) sorted by name become A=0 and B=1, and both rows are updated.
	 */
	public void reorderItems(int pOrderBy) throws Throwable {
		cacheDbItem = null;
		
		MyDataStore tmpDS;

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						1);

		// The id added after name or modify_date keeps the order stable when those values are
		// equal.
		String sqlStr = "SELECT id, order_num FROM item ORDER BY";

		if (pOrderBy == ITEM_ORDERBY_ID)
			sqlStr = sqlStr + " id";
		else if (pOrderBy == ITEM_ORDERBY_NAME)
			sqlStr = sqlStr + " name, id";
		else if (pOrderBy == ITEM_ORDERBY_MODIFY_DATE)
			sqlStr = sqlStr + " modify_date, id";

		tmpDS = query(sqlStr, sqlTypeV);

		// reorder
		for (int i = 0; i < tmpDS.getRowCount(); i++) {
			int 		item_id = tmpDS.getIntegerValueAt(i, 0);
			int 		order_num = tmpDS.getIntegerValueAt(i, 1);

			// Only rows whose stored position differs are written, so a list that is already in
			// order costs no updates.
			if (i != order_num) {
				execSQL("UPDATE item SET order_num=" + i
					+ " WHERE id = " + item_id);
			}
		}

		// Resets the cached max order number, which the renumbering may have changed.
		initCache();
	}

	/**
	 * Returns the cached count when it is loaded; setItem raises it on insert and initCache resets
	 * it.
	 */
	public int getItemRowCount() throws Throwable {
		if (cacheItemRowCount == -1) {
			MyDataStore tmpDS = query("SELECT count(*) FROM item",
				new MyVector().addAgain(1));

			// count(*) always returns one row, so row 0 can be read without a check.
			cacheItemRowCount = (tmpDS.getIntegerValueAt(0, 0));
		}
		
		return cacheItemRowCount;
	}

	/**
	 * Returns 0 for an empty table, so that getItemNextId starts at 1.
	 */
	public int getItemMaxId() throws Throwable {
		Integer longValue;
		
		if (cacheItemMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM item",
					new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheItemMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemMaxId = 0;
				else
					cacheItemMaxId = longValue.intValue();
			}
		}

		return cacheItemMaxId;
	}

	/**
	 * Unlike the id maxima, an empty table gives -1 here, so that max+1 gives position 0 and
	 * matches the 0-based numbering of reorderItems.
	 */
	public int getItemMaxOrderNum() throws Throwable {
		Integer longValue;
		
		if (cacheItemOrderNum == -1) {
			MyDataStore tmpDS = query("SELECT max(order_num) FROM item",
					new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheItemOrderNum = -1;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemOrderNum = -1;
				else
					cacheItemOrderNum = longValue.intValue();
			}
		}

		return cacheItemOrderNum;
	}

	/**
	 * With a stored maximum of 10 the calls return 11, then 12, and so on, even before any row is
	 * written.
	 */
	public int getItemNextId() throws Throwable {
		cacheItemMaxId = getItemMaxId() + 1;		
		return cacheItemMaxId;
	}

	/**
	 * Returns the first item with this exact name, or -1. pNotItemId lets a caller look for
	 * another item with the same name, such as when renaming.
	 */
	public int getItemId(String pName, int pNotItemId) throws Throwable {
		int retId = -1;
		
		String sqlStr = "SELECT id FROM item " + " WHERE name=" + quote(pName);
		
		// -1 means no item is excluded.
		if (pNotItemId != -1)
			sqlStr = sqlStr + " and id != " + pNotItemId;

		MyDataStore tmpDS = query(sqlStr, new MyVector().addAgain(1));

		if (tmpDS.getRowCount() != 0) {
			Integer longValue = (tmpDS.getIntegerValueAt(0, 0));
			if (longValue != null)
				retId = longValue.intValue();
		}

		return retId;
	}

	// item_commentary
	public void setCommentary(int pItemId, int pBook, int pChapter, int pVerse)
			throws Throwable {
		
		// One commentary row per item: the unique index IX_commentary_1 on item_id makes INSERT OR
		// REPLACE overwrite an earlier reference. verse_end and word are not written.
		String sql = "INSERT OR REPLACE INTO commentary"
			+ " (item_id, book, chapter, verse, mod_up_id) VALUES ("
			+ pItemId
			+ ", " + pBook
			+ ", " + pChapter
			+ ", " + pVerse;
		sql = sql + ", " + 0;
		sql = sql + ")";

		execSQL(sql);
	}

	/**
	 * Records the item id in sync_deleted only for rows whose mod_dev_id is not 0, then removes
	 * the item's commentary rows.
	 */
	public void deleteCommentary(int pItemId, boolean pInsertIntoSyncDeleted) throws Throwable {
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'commentary', item_id"
					+ " FROM commentary"
					+ " WHERE item_id=" + pItemId
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM commentary WHERE item_id = "+pItemId);
	}

	/**
	 * Returns at most one row, since item_id is unique in commentary.
	 */
	public MyDataStore getCommentary(int pItem_id) throws Throwable {
		String sql = "SELECT item_id, book, chapter, verse, mod_up_id, mod_dev_id"
				+ " FROM commentary " + " WHERE item_id=" + pItem_id;

		MyVector sqlTypeV = new MyVector().addAgain(1)
				.addAgain(1).addAgain(
						1).addAgain(
						1).addAgain(
						5).addAgain(
						1);

		return query(sql, sqlTypeV);
	}

	/**
	 * Book is always matched. A negative chapter or verse is not filtered, so chapter -1 finds the
	 * first commentary anywhere in the book, in book, chapter and verse order.
	 */
	public int getCommentaryItemId(int pBook, int pChapter, int pVerse, int pNotItemId) throws Throwable {
		int retId = -1;

		String sqlStr = "SELECT item_id FROM commentary " + " WHERE book="+pBook;
		
		if (pChapter >= 0) 
			sqlStr = sqlStr + " and chapter=" + pChapter;
		if (pVerse >= 0) 
			sqlStr = sqlStr + " and verse=" + pVerse;
		
		if (pNotItemId != -1) 
			sqlStr = sqlStr + " and item_id != " + pNotItemId;

		// The ordering decides which item is returned when several match; only the first row is
		// read.
		sqlStr = sqlStr + " ORDER BY book, chapter, verse";
		
		MyDataStore tmpDS = query(sqlStr, new MyVector().addAgain(1));

		if (tmpDS.getRowCount() != 0) {
			Integer longValue = (tmpDS.getIntegerValueAt(0, 0));
			if (longValue != null)
				retId = longValue.intValue();
		}

		return retId;
	}
	
	// item_content
	public void setItemContent(int pItem_id, String pData) throws Throwable {
		// The unique index on item_id keeps one content row per item, so this call replaces any
		// earlier text.
		cacheDbItem = null;
		
		String sql = "INSERT OR REPLACE INTO item_content"
			+ " (item_id, data, mod_up_id) VALUES (" 
			+ pItem_id
			+ ", " + quote(pData);
		sql = sql + ", " + 0;
		sql = sql + ")";

		execSQL(sql);
	}

	/**
	 * Records the item id in sync_deleted only for rows whose mod_dev_id is not 0, then deletes
	 * the item's content.
	 */
	public void deleteItemContent(int pItem_id, boolean pInsertIntoSyncDeleted) throws Throwable {
		cacheDbItem = null;

		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_content', item_id"
					+ " FROM item_content"
					+ " WHERE item_id=" + pItem_id
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM item_content WHERE item_id = " + pItem_id);
	}

	// item_property
	public int setItemProperty(int pItem_id, int pId, int pProperty_id) throws Throwable {
		// Before writing, every other property row of the item is deleted and logged in
		// sync_deleted, so the item ends up with exactly one property row. For an insert pId is <=
		// 0 and matches no stored id, so all of the item's existing rows go.
		deleteItemPropertiesExcept(pItem_id, pId, true);

		int itemPropertyId;

		// New ids come from getItemPropertyNextId, which keeps its own in-memory maximum.
		if (pId <= 0)
			itemPropertyId = getItemPropertyNextId();
		else
			itemPropertyId = pId;
	
		if (pId <= 0) {
			// insert item property
			String sql = "INSERT INTO item_property"
				+ " (id, item_id, property_id, mod_up_id) VALUES ("
				+ itemPropertyId
				+ ", " + pItem_id
				+ "," + pProperty_id;
			sql = sql + ", " + 0;
			sql = sql + ")";
			execSQL(sql);
		} else {
			// modify item property
			String sql = "UPDATE item_property SET "
					+ "item_id="
					+ pItem_id
					+ ", property_id="
					+ pProperty_id;
			sql = sql + ", " + "mod_up_id="
					+ 0;
			sql = sql + " WHERE id=" + itemPropertyId;

			execSQL(sql);
		}

		return itemPropertyId;
	}

	/**
	 * Deletes a single property link by its own id, logging it in sync_deleted first when
	 * mod_dev_id is not 0.
	 */
	public void deleteItemPropertyId(int pId, boolean pInsertIntoSyncDeleted) throws Throwable {
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_property', id"
					+ " FROM item_property"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		// delete property
		execSQL("DELETE FROM item_property WHERE " + "id = " + pId);
	}

	/**
	 * Property id 0 turns off the property filter, so every property link of the item is removed.
	 */
	public void deleteItemProperties(int pItem_id, boolean pInsertIntoSyncDeleted) throws Throwable {
		deleteItemProperties(pItem_id, 0, pInsertIntoSyncDeleted);
	}

	/**
	 * The same WHERE text is used for the sync_deleted copy and for the DELETE, so exactly the
	 * rows deleted are the ones logged.
	 */
	public void deleteItemProperties(int pItem_id, int pProperty_id, boolean pInsertIntoSyncDeleted) throws Throwable {

		String whereCond = "item_id = " + pItem_id;

		// Only a positive property id narrows the delete to links to that property.
		if (pProperty_id > 0)
			whereCond = whereCond + " and property_id = " + pProperty_id;

		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_property', id"
					+ " FROM item_property"
					+ " WHERE " + whereCond
					+ " and mod_dev_id" + "<>" + 0);

		// delete property
		execSQL("DELETE FROM item_property WHERE " + whereCond);
	}

	/**
	 * Removes all of the item's links except the one with pExceptId; setItemProperty uses it to
	 * keep a single link per item.
	 */
	public void deleteItemPropertiesExcept(int pItem_id, int pExceptId, boolean pInsertIntoSyncDeleted) throws Throwable {
		String whereCond = "item_id = " + pItem_id 
				+ " and id<>" + pExceptId;

		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_property', id"
					+ " FROM item_property"
					+ " WHERE " + whereCond
					+ " and mod_dev_id" + "<>" + 0);

		// delete property
		execSQL("DELETE FROM item_property WHERE " + whereCond);
	}

	/**
	 * Joins each link to its property, so links pointing at a missing property are left out. Rows
	 * come in link-id order.
	 */
	public MyDataStore getItemProperties(int pItem_id) throws Throwable {
		MyDataStore tmpDS;

		// Both tables have id, mod_up_id and mod_dev_id, so those columns are qualified or
		// aliased, and the eleven type codes below follow this column order.
		String sqlStr = "SELECT item_property.id item_property_id"
				+ ", property.id property_id"
				+ ", name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num, item_property.mod_up_id, item_property.mod_dev_id"
				+ " FROM item_property, property"
				+ " WHERE item_property.item_id = " + pItem_id + " and item_property.property_id = property.id ";

		sqlStr = sqlStr + " ORDER BY item_property.id";

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						1).addAgain(
						3).addAgain(
						1).addAgain(
						3).addAgain(
						1).addAgain(
						3).addAgain(
						1).addAgain(
						1).addAgain(
						5).addAgain(
						1);

		tmpDS = query(sqlStr, sqlTypeV);
		
		return tmpDS;
	}

	/**
	 * Returns 0 for an empty table, so the first link id is 1.
	 */
	public int getItemPropertyMaxId() throws Throwable {
		Integer longValue;
		
		if (cacheItemPropertyMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM item_property",
				new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheItemPropertyMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemPropertyMaxId = 0;
				else
					cacheItemPropertyMaxId = longValue.intValue();
			}
		}
		
		return cacheItemPropertyMaxId;
	}

	/**
	 * Advances the cached maximum so that successive inserts get distinct ids.
	 */
	public int getItemPropertyNextId() throws Throwable {
		cacheItemPropertyMaxId = getItemPropertyMaxId() + 1;		
		return cacheItemPropertyMaxId;
	}

	// item_highlight
	public int setItemHighlight(int pItem_id, int pId, int pModuleId, int pModuleItem_id, int pPos, int pPosEnd, int pHighlightType, String pHighlightValue) throws Throwable {
		// New highlights get the next id from the cached maximum; for an existing highlight every
		// column is rewritten from the arguments.
		int itemHighlightId;

		if (pId <= 0)
			itemHighlightId = getItemHighlightNextId();
		else
			itemHighlightId = pId;
		
		// The same timestamp format as the other tables, produced by getModifyDateStr.
		String modifyDate = getModifyDateStr();
		
		if (pId <= 0) {
			// insert highlight
			String sql = "INSERT OR REPLACE INTO item_highlight"
				+ " (id, item_id, module_id, module_item_id, pos, pos_end, highlight_type, highlight_value, modify_date, mod_up_id) VALUES ("
				+ itemHighlightId
				+ ", " + pItem_id
				+ "," + pModuleId
				+ "," + pModuleItem_id
				+ "," + pPos
				+ "," + pPosEnd
				+ "," + pHighlightType
				+ "," + quote(pHighlightValue)
				+ "," + quote(modifyDate);
			sql = sql + ", " + 0;
			sql = sql + ")";
			execSQL(sql);
		} else {
			// modify highlight
			String sql = "UPDATE item_highlight SET item_id="
					+ pItem_id + ", module_id="
					+ pModuleId + ", module_item_id="
					+ pModuleItem_id + ", pos="
					+ pPos + ", pos_end="
					+ pPosEnd + ", highlight_type="
					+ pHighlightType + ", highlight_value="
					+ quote(pHighlightValue) + ", modify_date="
					+ quote(modifyDate);
			sql = sql + ", " + "mod_up_id="
					+ 0;
			sql = sql + " WHERE id=" + itemHighlightId;

			execSQL(sql);
		}

		return itemHighlightId;
	}

	/**
	 * Logs the highlight id in sync_deleted first when mod_dev_id is not 0, then deletes that
	 * single highlight.
	 */
	public void deleteItemHighlightId(int pId, boolean pInsertIntoSyncDeleted) throws Throwable {
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_highlight', id"
					+ " FROM item_highlight"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM item_highlight WHERE id = " + pId);
	}

	/**
	 * Removes all highlights of one item, logging those with mod_dev_id not 0.
	 */
	public void deleteItemHighlights(int pItem_id, boolean pInsertIntoSyncDeleted) throws Throwable {
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_highlight', id"
					+ " FROM item_highlight"
					+ " WHERE item_id=" + pItem_id
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM item_highlight WHERE item_id = " + pItem_id);
	}

	/**
	 * Returns 0 for an empty table, so the first highlight id is 1.
	 */
	public int getItemHighlightMaxId() throws Throwable {
		Integer longValue;
		
		if (cacheItemHighlightMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM item_highlight",
				new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheItemHighlightMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemHighlightMaxId = 0;
				else
					cacheItemHighlightMaxId = longValue.intValue();
			}
		}
		
		return cacheItemHighlightMaxId;
	}

	/**
	 * Advances the cached maximum so that successive inserts get distinct ids.
	 */
	public int getItemHighlightNextId() throws Throwable {
		cacheItemHighlightMaxId = getItemHighlightMaxId() + 1;		
		return cacheItemHighlightMaxId;
	}

	// item_verse
	public int setItemVerse(int pItem_id, int pId, int pModuleId,
			int pBook, int pChapter, int pVerse, int pVerseEnd, 
			int pIsInternal, int pOrderNum, boolean pDoReorder) throws Throwable {
		
		// Inserts when pId <= 0, otherwise updates that verse row; returns the row id either way.
		int itemVerseId;

		if (pId <= 0)
			itemVerseId = getItemVerseNextId();
		else
			itemVerseId = pId;
		
		// A new verse, or an existing one given order number 0, is placed after the item's last
		// verse. With order numbers up to 2 it gets 3; for an item with no verses max is 0 and it
		// gets 1.
		if (pOrderNum == 0 || pId <= 0) {
			pOrderNum = getItemVerseMaxOrderNum(pItem_id) + 1;
			// Storing the new number lets the next insert for the same item continue from it
			// without a query, since cacheItemVerseItem_id already names that item.
			cacheItemVerseOrderNum = pOrderNum;
		}
		
		String modifyDate = getModifyDateStr();
		
		if (pId <= 0) {
			String sql = "INSERT INTO item_verse"
				+ " (id, item_id, module_id, book, chapter, verse, verse_end, is_internal, order_num, modify_date, mod_up_id) VALUES ("
				+ itemVerseId
				+ ", " + pItem_id
				+ "," + pModuleId
				+ "," + pBook
				+ "," + pChapter
				+ "," + pVerse
				+ "," + pVerseEnd
				+ "," + pIsInternal
				+ "," + pOrderNum
				+ "," + quote(modifyDate);
			sql = sql + ", " + 0;
			sql = sql + ")";
			execSQL(sql);
		} else {
			String sql = "UPDATE item_verse SET "
					+ "module_id="
					+ pModuleId
					+ ", book="
					+ pBook
					+ ", chapter="
					+ pChapter
					+ ", verse="
					+ pVerse
					+ ", verse_end="
					+ pVerseEnd
					+ ", is_internal="
					+ pIsInternal
					+ ", modify_date="
					+ quote(modifyDate);
		
			// On update a positive order number is written as given; after the step above, 0 has
			// already become max+1.
			if (pOrderNum > 0)
				sql = sql + ", order_num=" + pOrderNum;

			sql = sql + ", " + "mod_up_id="
					+ 0;

			sql = sql + " WHERE id=" + itemVerseId;
			
			execSQL(sql);
		}

		// When requested, reorderItemVerses renumbers the item's external verses afterwards, which
		// can override the number just written.
		if (pDoReorder)
			reorderItemVerses(pItem_id);
		
		return itemVerseId;
	}

	/**
	 * Deletes one verse by row id and, when requested, renumbers the verses of the item it
	 * belonged to.
	 */
	public void deleteItemVerseId(int pId, boolean pDoReorder, boolean pInsertIntoSyncDeleted) throws Throwable {
		// -1 means no verse, and the call does nothing.
		if (pId == -1)
			return;

		int itemId = 0;
		
		// The owning item has to be read before the DELETE, because afterwards the row is gone and
		// the lookup would return -1.
		if (pDoReorder)
			itemId = getItemVerseItemId(pId);
		
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_verse', id"
					+ " FROM item_verse"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		// Runs after the sync_deleted copy, which needs the row still present.
		execSQL("DELETE FROM item_verse WHERE id=" + pId);
		
		if (pDoReorder)
			reorderItemVerses(itemId);
	}

	/**
	 * Negative book, chapter or verse values are not filtered. Book 5 with chapter -1 removes
	 * every verse link of the item into book 5.
	 */
	public void deleteItemVerse(int pItem_id, int pBook, int pChapter, int pVerse, boolean pDoReorder, boolean pInsertIntoSyncDeleted) throws Throwable {
		
		String whereCond = "item_id=" + pItem_id;
		
		if (pBook >= 0)
			whereCond = whereCond + " and book=" + pBook;
			
		if (pChapter >= 0)
			whereCond = whereCond + " and chapter=" + pChapter;
			
		if (pVerse >= 0)
			whereCond = whereCond + " and verse=" + pVerse;
		
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_verse', id"
					+ " FROM item_verse"
					+ " WHERE " + whereCond
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM item_verse WHERE " + whereCond);
		
		if (pDoReorder)
			reorderItemVerses(pItem_id);
	}

	/**
	 * Chooses which links of the item go: both flags true removes all of them, one flag removes
	 * only is_internal 1 or only is_internal 0, and both false does nothing.
	 */
	public void deleteItemVerses(int pItem_id, boolean pInternal, boolean pExternal, boolean pInsertIntoSyncDeleted) throws Throwable {
		
		if (pInternal == false && pExternal == false)
			return;
		
		String whereCond = "item_id=" + pItem_id;

		if (pInternal && pExternal == false)
			whereCond = whereCond + " and is_internal = 1";
		else if (pInternal == false && pExternal)
			whereCond = whereCond + " and is_internal = 0";

		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'item_verse', id"
					+ " FROM item_verse"
					+ " WHERE " + whereCond
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM item_verse WHERE " + whereCond);
	}

	/**
	 * Renumbers the external verses of every item, one item at a time, in name order.
	 */
	public void reorderItemVerses() throws Throwable {
		MyDataStore tmpDS = getItems(false);
		
		for(int i=0; i<tmpDS.getRowCount(); i++) {
			reorderItemVerses(tmpDS.getIntegerValueAt(i, "id"));
		}
	}

	/**
	 * Only external links (is_internal 0) get positions 0..n-1, in book, chapter, verse and id
	 * order; internal links keep their numbers.
	 */
	public void reorderItemVerses(int pItem_id) throws Throwable {
		MyDataStore tmpDS;

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						1);

		String sqlStr = "SELECT id, order_num FROM item_verse WHERE item_id="
				+ pItem_id
				+ " and is_internal = 0 ORDER BY book, chapter, verse, id";

		tmpDS = query(sqlStr, sqlTypeV);

		// reorder
		for (int i = 0; i < tmpDS.getRowCount(); i++) {
			int 		item_verse_id = tmpDS.getIntegerValueAt(i, 0);
			int 		order_num = tmpDS.getIntegerValueAt(i, 1);

			// Rows already at the right position are not rewritten.
			if (i != order_num) {
				execSQL("UPDATE item_verse SET order_num=" + i
					+ " WHERE id = " + item_verse_id);
			}
		}

		// Clears all caches, including the per-item max order number that the renumbering may have
		// changed.
		initCache();
	}

	/**
	 * Returns 0 for an empty table, so the first verse id is 1.
	 */
	public int getItemVerseMaxId() throws Throwable {
		Integer longValue;
		
		if (cacheItemVerseMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM item_verse",
					new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheItemVerseMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemVerseMaxId = 0;
				else
					cacheItemVerseMaxId = longValue.intValue();
			}
		}

		return cacheItemVerseMaxId;
	}

	/**
	 * Advances the cached maximum so that successive inserts get distinct ids.
	 */
	public int getItemVerseNextId() throws Throwable {
		cacheItemVerseMaxId = getItemVerseMaxId() + 1;		
		return cacheItemVerseMaxId;
	}

	/**
	 * Cached for one item at a time; asking for another item, or finding the cache reset to -1,
	 * runs the max(order_num) query for that item.
	 */
	public int getItemVerseMaxOrderNum(int pItem_id) throws Throwable {
		Integer longValue;
		
		if (	pItem_id != cacheItemVerseItem_id
				|| cacheItemVerseOrderNum == -1) {
			MyDataStore tmpDS = query("SELECT max(order_num) FROM item_verse"
					+ " WHERE item_id=" + pItem_id,
					new MyVector().addAgain(1));
			
			if (tmpDS.getRowCount() == 0)
				cacheItemVerseOrderNum = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheItemVerseOrderNum = 0;
				else
					cacheItemVerseOrderNum = longValue.intValue();
			}

			// Records which item the cached value belongs to; without this the next call for
			// another item would reuse the wrong maximum.
			cacheItemVerseItem_id = pItem_id;
		}

		return cacheItemVerseOrderNum;
	}

	/**
	 * Every filter is set to -1, so all verse links of the item are returned.
	 */
	public MyDataStore getItemVerses(int pItem_id) throws Throwable {
		return getItemVerses(pItem_id, -1, -1, -1, -1);
	}

	public MyDataStore getItemVerses(int pItem_id, int pId) throws Throwable {
		return getItemVerses(pItem_id, pId, -1, -1, -1);
	}

	/**
	 * pId, book, chapter or verse below 0 leaves that column unfiltered. Results are in order_num
	 * order, and the eleven type codes below follow the column list.
	 */
	public MyDataStore getItemVerses(int pItem_id, int pId, int pBook, int pChapter, int pVerse) throws Throwable {
		MyDataStore tmpDS;

		String sqlStr = "SELECT id, module_id, book, chapter, verse, verse_end, is_internal, modify_date, order_num, mod_up_id, mod_dev_id"
				+ " FROM item_verse"
				+ " WHERE item_id = " + pItem_id;
		
		if (pId >= 0)
			sqlStr = sqlStr + " and id=" + pId;
		
		if (pBook >= 0)
			sqlStr = sqlStr + " and book=" + pBook;
		
		if (pChapter >= 0)
			sqlStr = sqlStr + " and chapter=" + pChapter;
		
		if (pVerse >= 0)
			sqlStr = sqlStr + " and verse=" + pVerse;

		sqlStr = sqlStr + " ORDER BY order_num";

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						1).addAgain(
						5).addAgain(
						1);

		
		tmpDS = query(sqlStr, sqlTypeV);
		
		return tmpDS;
	}

	/**
	 * count(*) always yields one row, so an item without verses gives 0.
	 */
	public int getItemVerseRowCount(int pItem_id) throws Throwable {
		Integer longValue;

		MyDataStore tmpDS = query("SELECT count(*) FROM item_verse WHERE "
				+ "item_id = " + pItem_id, new MyVector().addAgain(1));
		
		longValue = (tmpDS.getIntegerValueAt(0, 0));

		return longValue.intValue();
	}

	/**
	 * Returns the id of the first link that matches book, chapter and verse exactly, or -1.
	 */
	public int getItemVerseId(int pItem_id, int pBook, int pChapter, int pVerse) throws Throwable {
		MyDataStore tmpDS = getItemVerses(pItem_id, -1, pBook, pChapter, pVerse);
		int id;
		
		for (int i=0; i<tmpDS.getRowCount(); i++) {
			id = tmpDS.getIntegerValueAt(i, "id");

			// Checked again in Java because negative arguments are dropped from the SQL filter;
			// book -1 then matches no stored row here, so wildcards never produce a hit.
			if (tmpDS.getIntegerValueAt(i, "book") != pBook
					|| tmpDS.getIntegerValueAt(i, "chapter") != pChapter
					|| tmpDS.getIntegerValueAt(i, "verse") != pVerse)
				continue;

			return id;
		}

		return -1;
	}

	/**
	 * Returns the item that owns the verse link, or -1 when the link does not exist.
	 */
	public int getItemVerseItemId(int pId) throws Throwable {
		Integer longValue;
		
		MyDataStore tmpDS = query("SELECT item_id FROM item_verse"
				+ " WHERE id="+pId, new MyVector().addAgain(1));
		
		if (tmpDS.getRowCount() != 0) {
			longValue = (tmpDS.getIntegerValueAt(0, 0));

			if (longValue != null)
				return longValue.intValue();
		}

		return -1;
	}

	// category
	public void deletePropertyType(int pId, boolean pInsertIntoSyncDeleted) throws Throwable {
		// Removes only the property definition after logging it; item_property rows that point at
		// it are not touched here.
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'property', id"
					+ " FROM property"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM property WHERE id = "+pId);
	}


	/**
	 * Inserts when pId <= 0, otherwise updates; returns the property id.
	 */
	public int setPropertyType(int pId, String pName, int pHighlightType1, String pHighlightValue1, int pHighlightType2, String pHighlightValue2, int pOrderNum) throws Throwable {
		int propertyTypeId;

		if (pId <= 0)
			propertyTypeId = getPropertyTypeNextId();
		else
			propertyTypeId = pId;
		
		// A new property, or an update with order number 0, goes after the last one. With max 4 it
		// gets 5; in an empty table max is 0 and it gets 1.
		if (pOrderNum == 0 || pId <= 0) {
			pOrderNum = getPropertyTypeMaxOrderNum() + 1;
			cachePropertyOrderNum = pOrderNum;
		}
		
		String modifyDate = getModifyDateStr();
		
		if (pId <= 0) {
			String sql = "INSERT INTO property"
				+ " (id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num, mod_up_id) VALUES ("
				+ propertyTypeId
				+ ", " + quote(pName)
				+ "," + pHighlightType1
				+ "," + quote(pHighlightValue1)
				+ "," + pHighlightType2
				+ "," + quote(pHighlightValue2)
				+ "," + quote(modifyDate)
				+ "," + pOrderNum;
			sql = sql + ", " + 0;
			sql = sql + ")";
			execSQL(sql);
		} else {
			String sql = "UPDATE property SET name="
					+ quote(pName) + ", highlight_type1="
					+ pHighlightType1 + ", highlight_value1="
					+ quote(pHighlightValue1) + ", highlight_type2="
					+ pHighlightType2 + ", highlight_value2="
					+ quote(pHighlightValue2) + ", modify_date="
					+ quote(modifyDate);

			// On update, only a positive order number is written; after the step above that is
			// always the case.
			if (pOrderNum > 0)
				sql = sql + ", order_num=" + pOrderNum;

			sql = sql + ", " + "mod_up_id="
					+ 0;
			
			sql = sql + " WHERE id = " + propertyTypeId;

			execSQL(sql);
		}

		return propertyTypeId;
	}

	public MyDataStore getPropertyType(int pId) throws Throwable {
		// If pId >= 0 then select that record
		MyDataStore tmpDS;

		String sqlStr;
		
		if (pId >= 0)
			sqlStr = "SELECT id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num, mod_up_id, mod_dev_id"
					+ " FROM property "
					+ "  WHERE id = " + pId;
		else
			sqlStr = "SELECT id, name, highlight_type1, highlight_value1, highlight_type2, highlight_value2, modify_date, order_num, mod_up_id, mod_dev_id"
					+ " FROM property";

		// Rows always come in name order, so with pId < 0 this lists every property
		// alphabetically. internal_category_type is not selected.
		sqlStr = sqlStr + " ORDER BY name";

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						3).addAgain(
						1).addAgain(
						3).addAgain(
						1).addAgain(
						3).addAgain(
						3).addAgain(
						1).addAgain(
						5).addAgain(
						1);

		tmpDS = query(sqlStr, sqlTypeV);
		
		return tmpDS;
	}

	/**
	 * Returns 0 when there are no properties, so the first order number given out is 1.
	 */
	public int getPropertyTypeMaxOrderNum() throws Throwable {
		Integer longValue;
		
		if (cachePropertyOrderNum == -1) {
			MyDataStore tmpDS = query("SELECT max(order_num) FROM property",
				new MyVector().addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cachePropertyOrderNum = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cachePropertyOrderNum = 0;
				else
					cachePropertyOrderNum = longValue.intValue();
			}
		}

		return cachePropertyOrderNum;
	}
	
	/**
	 * Returns 0 for an empty table, so the first property id is 1.
	 */
	public int getPropertyTypeMaxId() throws Throwable {
		Integer longValue;

		if (cachePropertyMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM property", new MyVector()
					.addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cachePropertyMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cachePropertyMaxId = 0;
				else
					cachePropertyMaxId = longValue.intValue();
			}
		}
		
		return cachePropertyMaxId;
	}

	/**
	 * Advances the cached maximum so that successive inserts get distinct ids.
	 */
	public int getPropertyTypeNextId() throws Throwable {
		cachePropertyMaxId = getPropertyTypeMaxId() + 1;		
		return cachePropertyMaxId;
	}

	// file
	public void deleteFile(int pId, boolean pInsertIntoSyncDeleted) throws Throwable {
		// Logs the file id in sync_deleted when mod_dev_id is not 0, then deletes that one file
		// row.
		if (pInsertIntoSyncDeleted)
			execSQL("INSERT OR REPLACE INTO sync_deleted"
					+ " (table_name, table_unique_code)"
					+ " SELECT 'file', id"
					+ " FROM file"
					+ " WHERE id=" + pId
					+ " and mod_dev_id" + "<>" + 0);

		execSQL("DELETE FROM file WHERE id = "+pId);
	}

	/**
	 * Reads every file without its content, then deletes each file whose reference text appears in
	 * no item_content row.
	 */
	public void deleteUnusedFiles(boolean pInsertIntoSyncDeleted) throws Throwable {
		MyDataStore fileDS = getFile(-1, "", false);
		int fileId;

		for (int i=0; i<fileDS.getRowCount(); i++) {
			fileId = fileDS.getIntegerValueAt(i, "id");
			
			String findStr = "\"myfile://"+fileId+"\"";

			MyDataStore tmpDS;
			// LIKE with % on both sides scans the whole content text for the reference.
			tmpDS = query("SELECT count(*) FROM item_content"
					+ " WHERE data like '%" + findStr + "%'",
					new MyVector().addAgain(1));

			int rowCount = 0;
			if (tmpDS != null && tmpDS.getRowCount() > 0)
				rowCount = tmpDS.getIntegerValueAt(0, 0).intValue();
			
			// A file is removed only when the count is 0, including when the query returned no
			// rows.
			if (rowCount == 0) 
				deleteFile(fileId, pInsertIntoSyncDeleted);
		}
	}

	/**
	 * Inserts when pId <= 0, otherwise updates every column; pModifyDate is stored as text in the
	 * same format as getModifyDateStr.
	 */
	public int setFile(int pId, String pName, Date pModifyDate,
			String pType, byte[] pContent) throws Throwable {
		int fileId;
		
		if (pId <= 0)
			fileId = getFileNextId();
		else
			fileId = pId;

		String modifyDate = getModifyDateStr(pModifyDate);
		
		String contentStr;
		// A null array stores SQL NULL. Otherwise the bytes go in as a blob literal x'…' built
		// from MyUtil.toHexFromBytes, so no quoting is needed.
		if (pContent == null)
			contentStr = "null";
		else
			contentStr = "x'" + MyUtil.toHexFromBytes(pContent) + "'";
		
		if (pId <= 0) {
			String sql = "INSERT INTO file"
					+ " (id, name, modify_date, type, content, mod_up_id) VALUES ("
					+ fileId
					+ ", " + quote(pName)
					+ "," + quote(modifyDate)
					+ "," + quote(pType)
					+ ", " + contentStr;
			sql = sql + ", " + 0;
			sql = sql + ")";
			execSQL(sql);
		} else {
			String sql = "UPDATE file SET name=" + quote(pName)
					+ ", modify_date=" + quote(modifyDate)
					+ ", type=" + quote(pType)
					+ ", content= " + contentStr;
			sql = sql + ", " + "mod_up_id="
					+ 0;
			sql = sql + " WHERE id = " + fileId;

			execSQL(sql);
		}

		return fileId;
	}

	/**
	 * pId below 0 and an empty name both turn off their filter, so getFile(-1, "", false) lists
	 * every file, sorted by name.
	 */
	public MyDataStore getFile(int pId, String pName, boolean pWithContent) throws Throwable {
		MyDataStore tmpDS;

		String sqlStr;
		
		if (pWithContent)
			sqlStr = "SELECT id, name, modify_date, type, mod_up_id, mod_dev_id, content";
		else
			sqlStr = "SELECT id, name, modify_date, type, mod_up_id, mod_dev_id";

		sqlStr = sqlStr + " FROM file";
		
		String whereCond = "";
		
		if (pId >= 0)
			whereCond = whereCond + " id = " + pId;

		// When an id filter is already present, the name condition is joined with "and".
		if (!MyUtil.isEmpty(pName)) {
			if (!"".equals(whereCond))
				whereCond = whereCond + " and";
			whereCond = whereCond + " name = " + quote(pName);
		}

		if (!"".equals(whereCond))
			sqlStr = sqlStr + " WHERE " + whereCond;

		sqlStr = sqlStr + " ORDER BY name";

		MyVector sqlTypeV = new MyVector()
				.addAgain(1).addAgain(
						3).addAgain(
						3).addAgain(
						3).addAgain(
						5).addAgain(
						1);

		// The blob column is last in the SELECT, so its type code is appended only when content is
		// selected.
		if (pWithContent)
			sqlTypeV.add(Integer.valueOf(4));

		tmpDS = query(sqlStr, sqlTypeV);
		
		return tmpDS;
	}
	
	/**
	 * Returns 0 for an empty table, so the first file id is 1.
	 */
	public int getFileMaxId() throws Throwable {
		Integer longValue;

		if (cacheFileMaxId == -1) {
			MyDataStore tmpDS = query("SELECT max(id) FROM file", new MyVector()
					.addAgain(1));

			if (tmpDS.getRowCount() == 0)
				cacheFileMaxId = 0;
			else {
				longValue = (tmpDS.getIntegerValueAt(0, 0));
				if (longValue == null)
					cacheFileMaxId = 0;
				else
					cacheFileMaxId = longValue.intValue();
			}
		}
		
		return cacheFileMaxId;
	}

	/**
	 * Advances the cached maximum so that successive inserts get distinct ids.
	 */
	public int getFileNextId() throws Throwable {
		cacheFileMaxId = getFileMaxId() + 1;		
		return cacheFileMaxId;
	}

	/**
	 * The key depends on fileId and is shared by all instances, so it is prepared right before
	 * MyUtil.encrypt runs over contentArray; another file's init between the two steps would
	 * change the key.
	 */
	public void encryptFileContent(int fileId, byte[] contentArray) {		
		initFileContentPasswArray(fileId);
		
		MyUtil.encrypt(contentArray, 0, -1, fileContentPasswArray, 0);
	}
	
	/**
	 * Builds the 15-byte buffer once. Every call then rewrites bytes 1 and 5 from the file id.
	 */
	public void initFileContentPasswArray(int fileId) {
		if (fileContentPasswArray == null) {
			fileContentPasswArray = new byte[15];
			
			// key bytes (placeholder values)
			int i=0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
			fileContentPasswArray[i++] = 0;
		}

		// Each byte is the id masked bit by bit, then cut to a byte: for id 7, 7 & 91 gives 3 and
		// 7 & 130 gives 2. For id 130 the second mask gives 130, which the byte cast turns into
		// -126.
		fileContentPasswArray[1] = (byte)(fileId & 91);
		fileContentPasswArray[5] = (byte)(fileId & 130);
	}
	
	// create and update
	public void createDb(String pDictType, String pModuleName, MyHashMap pDbParameterHM) throws Throwable {
		// Builds every table and index from getTableDefs and writes the parameters, all in one
		// exclusive transaction. On any error it rolls back and rethrows.
		try {
			MyVector tableDefV = getTableDefs();
			MyVector createTableRunsV;
			MyDbSQLTable tableDef;

			// Nothing is written before the transaction starts, so a failure leaves the file as it
			// was.
			beginTransaction();

			for(int i=0; i<tableDefV.size(); i++) {
				tableDef = (MyDbSQLTable) tableDefV.get(i);
				createTableRunsV = tableDef.getCreateTableRuns();

				for(int j=0; j<createTableRunsV.size(); j++) {
					execSQL((String)createTableRunsV.get(j));
				}
			}

			// A null type or module name is skipped, while STRU_VERSION is always written.
			if (pDictType != null)
				setDbParameter("DICT_TYPE", pDictType);
			if (pModuleName != null)
				setDbParameter("MODULE_NAME", pModuleName);

			// initStruVersion in MyDb runs before STRU_VERSION is stored, so the stored value is
			// the one from getDefStruVersion.
			initStruVersion();
			setDbParameter("STRU_VERSION", getDefStruVersion());

			if (pDbParameterHM != null) {
				for(Iterator i=pDbParameterHM.entrySet().iterator(); i.hasNext();) {
					Map.Entry me1 = (Map.Entry)i.next();
					setDbParameter((String)me1.getKey(), (String)me1.getValue());
				}
			}

			commitTransaction();
		} catch (Throwable t) {
			// rollbackTransaction swallows its own errors, so the error thrown is the one from the
			// failed step.
			rollbackTransaction();
			throw t;
		}
	}

	/**
	 * Asks sqlite_master for a table with this exact name; returns false when the count is 0 or
	 * NULL.
	 */
	public boolean isTableExist(String pTableName) throws Throwable {
		MyDataStore tmpDS = query("SELECT count(*) FROM sqlite_master"
				+ " WHERE type='table' and name=" + quote(pTableName),
				new MyVector().addAgain(1));
		int value;

		if (tmpDS.getRowCount() == 0)
			return false;
		else {
			Integer longValue = (tmpDS.getIntegerValueAt(0, 0));
			if (longValue == null)
				value = 0;
			else
				value = longValue.intValue();
		}
		
		return value != 0;
	}
	
	/**
	 * Builds the statements needed to bring a table in line with pTableDef but runs none of them.
	 * An empty vector means the columns already match.
	 */
	public MyVector getUpdateTableRuns(MyDbSQLTable pTableDef) throws Throwable {
		MyVector retV = new MyVector();
		
		// Filled from the live database by fillTableNameFromDb. Columns are compared by position,
		// as a list of name, type, constraint and default.
		MyDbSQLTable recentTableDef = new MyDbSQLTable(pTableDef.tableName);
		boolean isUpdateNeed = false;

		// fill recentTableDef
		recentTableDef.fillTableNameFromDb(this);
		
		// compare column size
		if (pTableDef.columnV.size() != recentTableDef.columnV.size())
			isUpdateNeed = true;

		// compare name, type, constraint, default value
		if (isUpdateNeed == false) { 
			// Any difference in column name (case ignored), type, constraint or default stops the
			// loop and triggers a rebuild.
			for(int i=0; i<pTableDef.columnV.size(); i++) {
				MyVector columnDef = (MyVector)pTableDef.columnV.get(i);
				MyVector columnRecentDef = (MyVector)recentTableDef.columnV.get(i);
				
				// compare name
				if (!((String)columnDef.get(0)).equalsIgnoreCase((String)columnRecentDef.get(0))) {
					isUpdateNeed = true;
					break;
				}
				
				// compare type
				String columnType = (String)columnDef.get(1); 
				String columnRecentType = (String)columnRecentDef.get(1); 
				if (MyUtil.compare(columnType, columnRecentType) != 0) {
					isUpdateNeed = true;
					break;
				}
				
				// compare constraint
				String columnConstraint = (String)columnDef.get(2); 
				String columnRecentConstraint = (String)columnRecentDef.get(2); 
				if (MyUtil.compare(columnConstraint, columnRecentConstraint) != 0) {
					isUpdateNeed = true;
					break;
				}

				// compare default value
				String columnDefault = (String)columnDef.get(3); 
				String columnRecentDefault = (String)columnRecentDef.get(3); 
				// For text types a missing default counts as "" and both defaults are quoted when
				// not already, so abc and 'abc' compare as equal. Two missing defaults both become
				// '' and match.
				if ("VARCHAR".equalsIgnoreCase(columnType)
						|| "TEXT".equalsIgnoreCase(columnType)
						|| "CHAR".equalsIgnoreCase(columnType)
						|| "LONGVARCHAR".equalsIgnoreCase(columnType)) {
					if (columnDefault == null)
						columnDefault = "";
					if (!columnDefault.startsWith("'"))
						columnDefault = quote(columnDefault);
					
					if (columnRecentDefault == null)
						columnRecentDefault = "";
					if (!columnRecentDefault.startsWith("'"))
						columnRecentDefault = quote(columnRecentDefault);
				}
				if (MyUtil.compare(columnDefault, columnRecentDefault) != 0) {
					isUpdateNeed = true;
					break;
				}
			}
		}
		
		// create run strings			
		if (isUpdateNeed) {
			// The rebuild copies the data into Temp_<name>0, drops the original and renames the
			// copy.
			String bPureTableName = pTableDef.tableName;
			String bTempTableName = "Temp_" + pTableDef.tableName + "0";

			// Drop Temp table if exist
			if (isTableExist(bTempTableName)) {
				// tableName is switched to the temp name only long enough to build the DROP and
				// CREATE text, then set back, because later statements use the real name.
				pTableDef.tableName = bTempTableName;
				String sqlStr = pTableDef.getDropTable();
				retV.add(sqlStr);
				pTableDef.tableName = bPureTableName;
			}
			
			// create Temp table
			pTableDef.tableName = bTempTableName;
			// Only the bare table is created here; the indexes are created after the rename, under
			// their final table name.
			String sqlStr = pTableDef.getCreateTable();
			retV.add(sqlStr);
			pTableDef.tableName = bPureTableName;
			
			// set default value to not collected values. 
			for(int i=0; i<recentTableDef.columnV.size(); i++) {
				// For each current column that still exists in pTableDef and goes from no
				// constraint to NOT NULL, its NULLs are filled with the default first, so that
				// copying them into the NOT NULL temp column does not fail.
				MyVector columnRecentDef = (MyVector)recentTableDef.columnV.get(i);

				// if exist bUpdatedColumnName
				String bUpdatedColumnName = (String)columnRecentDef.get(0);
				MyVector columnDef = null;
				for(int j=0; j<pTableDef.columnV.size(); j++) {
					columnDef = (MyVector)pTableDef.columnV.get(j);
					if (bUpdatedColumnName.equalsIgnoreCase((String)columnDef.get(0))) 
						break;
					columnDef = null;
				}
				
				if (columnDef == null)
					continue;
				
				// Type
				String columnType = (String)columnDef.get(1); 
				
				// comparing constraint
				String columnConstraint = (String)columnDef.get(2); 
				String columnRecentConstraint = (String)columnRecentDef.get(2); 
				if (MyUtil.isEmpty(columnRecentConstraint) 
						&& columnConstraint.equalsIgnoreCase("NOT NULL"))
				{
					// comparing default value
					String columnDefault = (String)columnDef.get(3); 
					String columnRecentDefault = (String)columnRecentDef.get(3); 
					if ("VARCHAR".equalsIgnoreCase(columnType)
							|| "TEXT".equalsIgnoreCase(columnType)
							|| "CHAR".equalsIgnoreCase(columnType)
							|| "LONGVARCHAR".equalsIgnoreCase(columnType)) {
						if (columnDefault == null)
							columnDefault = "";
						if (!columnDefault.startsWith("'"))
							columnDefault = quote(columnDefault);
					}
					
					// Emitted only when a default exists; for text types a missing default has
					// become '', so NULLs are set to the empty string.
					if (!MyUtil.isEmpty(columnDefault))
						retV.add("UPDATE " + pTableDef.tableName + " SET " 
								+ bUpdatedColumnName + " = " + columnDefault
								+ " WHERE " + bUpdatedColumnName + " IS NULL");
				}
			}
			
			// insert into
			String columnNames = pTableDef.getColumnNames(recentTableDef);
			// Rows are copied only for the column list from getColumnNames; when that list is
			// empty the new table starts without data.
			if (!MyUtil.isEmpty(columnNames)) {
				retV.add("INSERT INTO " + bTempTableName 
						+ "(" + columnNames + ")"
						+ "  SELECT " + columnNames + " FROM " + bPureTableName);
			}

			// pureTable dropping
			String dropSQL = pTableDef.getDropTable();
			// Dropping the original also removes its indexes, which is why every index of
			// pTableDef is recreated after the rename.
			retV.add(dropSQL);			

			// rename temp table
			String renameTableSQL = "ALTER TABLE " + bTempTableName
					+ " RENAME TO " + bPureTableName;
			retV.add(renameTableSQL);			

			// createIndex
			for(int i=0; i<pTableDef.indexV.size(); i++) {
				retV.add(pTableDef.getCreateIndex(i));
			}
		}
		
		return retV;
	}
	
	/**
	 * Runs when dbparameter is missing or STRU_VERSION differs from getDefStruVersion. All tables
	 * are then created or rebuilt in one exclusive transaction, and nothing is done when the
	 * versions match.
	 */
	public void updateDb() throws Throwable {
		String defStruVersion = getDefStruVersion();

		// A missing dbparameter table means there is no stored version to compare, so a full pass
		// is needed.
		boolean initialDb = !isTableExist("dbparameter");
		
		// using lower version
		if (!initialDb) 		
		{
			String curDbStruVersion = getStruVersion();
			
			// Any difference triggers the pass, not just an older value; stored "1.1" against
			// "1.2" does, and so would a newer value.
			if (defStruVersion.equals(curDbStruVersion) == false)	{
				initialDb = true;
			}
		}
	
		if (initialDb) {
			try {
				MyVector tableDefV = getTableDefs();
				MyVector createTableRunsV;
				MyVector updateTableRunsV;
				MyDbSQLTable tableDef;

				beginTransaction();

				for(int i=0; i<tableDefV.size(); i++) {
					tableDef = (MyDbSQLTable) tableDefV.get(i);

					// if table not exist create
					if (isTableExist(tableDef.tableName) == false) {
						// Missing tables are created together with their indexes.
						createTableRunsV = tableDef.getCreateTableRuns();
	
						for(int j=0; j<createTableRunsV.size(); j++) {
							execSQL((String)createTableRunsV.get(j));
						}
					}
					// else update table
					else {
						// Existing tables get the statements from getUpdateTableRuns, which
						// returns none when the columns already match.
						updateTableRunsV = getUpdateTableRuns(tableDef);
	
						for(int j=0; j<updateTableRunsV.size(); j++) {
							execSQL((String)updateTableRunsV.get(j));
						}
					}
				}
	
				// set current version
				initStruVersion();

				// update STRU_VERSION
				setDbParameter("STRU_VERSION", getDefStruVersion());

				// The new version is written inside the same transaction, so a failed upgrade
				// leaves the old version in place and runs again on the next open.
				commitTransaction();
			} catch (Throwable t) {
				rollbackTransaction();
				throw t;
			}
		}
	}
	
	// static methods

	public static String getModifyDateStr() {
		// Timestamp for the current moment, in the format used by every modify_date column.
		return getModifyDateStr(MyUtil.getTodayNow());
	}

	public static String getModifyDateStr(Date todayNow) {
		return MyUtil.getInstallDateTimeFormatter().format(todayNow);
	}

	/**
	 * Parses text written by getModifyDateStr; both use the same formatter from MyUtil, so a value
	 * round-trips.
	 */
	public static Date getModifyDate(String pStr) throws ParseException {
		return MyUtil.getInstallDateTimeFormatter().parse(pStr);
	}

	/**
	 * Exposes the live connection; closing it through this reference also closes it for this
	 * object.
	 */
	public MyCon getMyCon() {
		return myCon;
	}

	// dbTables defs static method
	public static MyDbSQLTable getDbparameterTable() {
		// The unique index on name is what lets setDbParameter replace rows with INSERT OR
		// REPLACE.
		MyDbSQLTable table = new MyDbSQLTable("dbparameter");
		table.addDef("name","VARCHAR", "NOT NULL");
		table.addDef("value","VARCHAR");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_parameter_1", new MyVector().addAgain("name"));
		
		return table;
	}

	public static MyDbSQLTable getFileTable() {
		MyDbSQLTable table = new MyDbSQLTable("file");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("name","VARCHAR");
		table.addDef("modify_date","VARCHAR");
		table.addDef("type","VARCHAR");
		table.addDef("content","BLOB");

		// Every synced table has mod_up_id and mod_dev_id as NOT NULL with default 0. Writes here
		// set mod_up_id to 0, and deletions are logged to sync_deleted only when mod_dev_id is not
		// 0.
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_file_1", new MyVector().addAgain("id"));
		// mod_up_id gets an index in each synced table, as it does here.
		table.addIndex("INDEX", "IX_file_2", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	/**
	 * order_num is indexed for the position lookups in convertItemIndexToId and the sorted
	 * listings.
	 */
	public static MyDbSQLTable getItemTable() {
		MyDbSQLTable table = new MyDbSQLTable("item");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("name","TEXT");
		table.addDef("order_num","INTEGER");
		table.addDef("modify_date","VARCHAR");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_item_1", new MyVector().addAgain("id"));
		table.addIndex("INDEX", "IX_item_2", new MyVector().addAgain("order_num"));
		table.addIndex("INDEX", "IX_item_3", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	/**
	 * The unique index on item_id is what lets setItemContent replace the text with INSERT OR
	 * REPLACE.
	 */
	public static MyDbSQLTable getItemContentTable() {
		MyDbSQLTable table = new MyDbSQLTable("item_content");
		table.addDef("item_id","INTEGER", "NOT NULL");
		table.addDef("data","TEXT");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_item_content_1", new MyVector().addAgain("item_id"));
		table.addIndex("INDEX", "IX_item_content_2", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	public static MyDbSQLTable getItemHighlightTable() {
		MyDbSQLTable table = new MyDbSQLTable("item_highlight");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("item_id","INTEGER");
		table.addDef("module_id","INTEGER");
		table.addDef("module_item_id","INTEGER");
		table.addDef("pos","INTEGER");
		table.addDef("pos_end","INTEGER");
		table.addDef("highlight_type","INTEGER");
		table.addDef("highlight_value","TEXT");
		table.addDef("modify_date","VARCHAR");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_highlight_1", new MyVector().addAgain("id"));
		// A two-column index on module_id and module_item_id.
		table.addIndex("INDEX", "IX_highlight_2", new MyVector().addAgain("module_id").addAgain("module_item_id"));
		table.addIndex("INDEX", "IX_highlight_3", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	/**
	 * Despite the method name, this defines the item_property link table; the property table
	 * itself comes from getPropertyTypeTable.
	 */
	public static MyDbSQLTable getItemPropertyTypeTable() {
		MyDbSQLTable table = new MyDbSQLTable("item_property");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("item_id","INTEGER");
		table.addDef("property_id","INTEGER");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_item_property_1", new MyVector().addAgain("id"));
		table.addIndex("INDEX", "IX_item_property_2", new MyVector().addAgain("item_id"));
		table.addIndex("INDEX", "IX_item_property_3", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	/**
	 * The book, chapter and verse index matches the filters and sort order used by getItemVerses
	 * and reorderItemVerses.
	 */
	public static MyDbSQLTable getItemVerseTable() {
		MyDbSQLTable table = new MyDbSQLTable("item_verse");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("item_id","INTEGER");
		table.addDef("module_id","INTEGER");
		table.addDef("book","INTEGER");
		table.addDef("chapter","INTEGER");
		table.addDef("verse","INTEGER");
		table.addDef("verse_end","INTEGER");
		table.addDef("is_internal","INTEGER");
		table.addDef("modify_date","VARCHAR");
		table.addDef("order_num","INTEGER");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_item_verse_1", new MyVector().addAgain("id"));
		table.addIndex("INDEX", "IX_item_verse_2", new MyVector().addAgain("item_id"));
		table.addIndex("INDEX", "IX_item_verse_3", new MyVector()
				.addAgain("book").addAgain("chapter").addAgain("verse"));
		table.addIndex("INDEX", "IX_item_verse_4", new MyVector().addAgain("module_id"));
		table.addIndex("INDEX", "IX_item_verse_5", new MyVector().addAgain("mod_up_id"));

		return table;
	}
	
	public static MyDbSQLTable getCommentaryTable() {
		MyDbSQLTable table = new MyDbSQLTable("commentary");
		// The unique index on item_id allows a single commentary row per item, as setCommentary
		// expects.
		table.addDef("item_id","INTEGER");
		table.addDef("book","INTEGER");
		table.addDef("chapter","INTEGER");
		table.addDef("verse","INTEGER");
		table.addDef("verse_end","INTEGER");
		table.addDef("word","INTEGER");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_commentary_1", new MyVector().addAgain("item_id"));
		table.addIndex("INDEX", "IX_commentary_2", new MyVector()
				.addAgain("book").addAgain("chapter").addAgain("verse"));
		table.addIndex("INDEX", "IX_commentary_3", new MyVector().addAgain("mod_up_id"));

		return table;
	}
	
	public static MyDbSQLTable getModuleTable() {
		MyDbSQLTable table = new MyDbSQLTable("module");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("module_type","TEXT");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_highlight_module_1", new MyVector().addAgain("id"));
		table.addIndex("INDEX", "IX_highlight_module_2", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	public static MyDbSQLTable getPropertyTypeTable() {
		MyDbSQLTable table = new MyDbSQLTable("property");
		table.addDef("id","INTEGER", "NOT NULL");
		table.addDef("name","VARCHAR");
		table.addDef("highlight_type1","INTEGER");
		table.addDef("highlight_value1","TEXT");
		table.addDef("highlight_type2","INTEGER");
		table.addDef("highlight_value2","TEXT");
		// internal_category_type is part of the schema, but no method here reads or writes it.
		table.addDef("internal_category_type","INTEGER");
		table.addDef("modify_date","VARCHAR");
		table.addDef("order_num","INTEGER");
		table.addDef("mod_up_id", "INTEGER", "NOT NULL", "0");
		table.addDef("mod_dev_id", "INTEGER", "NOT NULL", "0");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_category_1", new MyVector().addAgain("id"));
		table.addIndex("INDEX", "IX_category_2", new MyVector().addAgain("name"));
		table.addIndex("INDEX", "IX_category_3", new MyVector().addAgain("mod_up_id"));
		
		return table;
	}
	
	public static MyDbSQLTable getSyncDeletedTable() {
		MyDbSQLTable table = new MyDbSQLTable("sync_deleted");
		// The unique pair of table_name and table_unique_code keeps the deletion log free of
		// duplicates when the same row is logged more than once with INSERT OR REPLACE.
		table.addDef("table_name","VARCHAR", "NOT NULL");
		table.addDef("table_unique_code","VARCHAR", "NOT NULL");
		
		// index
		table.addIndex("UNIQUE INDEX", "IX_sync_deleted_1", new MyVector().addAgain("table_name")
				.addAgain("table_unique_code"));
		
		return table;
	}
	
	/**
	 * createDb and updateDb process the tables in this order; a table left out of this list is
	 * neither created nor upgraded.
	 */
	public MyVector getTableDefs() {
		MyVector retV = new MyVector();
		
		retV.add(getDbparameterTable());
		retV.add(getFileTable());
		retV.add(getItemTable());
		retV.add(getItemContentTable());
		retV.add(getItemHighlightTable());
		retV.add(getItemPropertyTypeTable());
		retV.add(getItemVerseTable());
		retV.add(getCommentaryTable());
		retV.add(getModuleTable());
		retV.add(getPropertyTypeTable());
		retV.add(getSyncDeletedTable());
		
		return retV;
	}

	// version changes
	public String getDefStruVersion() {
		// Changing this value makes updateDb check and rebuild the tables the next time each older
		// database is opened.
		return "1.2";
	}
}
