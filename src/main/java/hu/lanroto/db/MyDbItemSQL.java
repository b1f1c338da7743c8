/*
 * Represents one item of a MyDbSQL database and fetches its name and description lazily with SQL
 * queries on the item and item_content tables, caching each result. Binding through
 * setItem_id(MyDb, int) replaces the database and clears the caches. The code is always the empty
 * string, and etymologies are null.
 */
package hu.lanroto.db;

import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyDbItemSQL implements MyDbItem {

    private MyDbSQL myDbSQL;
    
    private int item_id;
    
    private String cacheCode = null;
    private String cacheName = null;
    private String cacheDescription = null;

    public MyDbItemSQL() {
        this.item_id = 0;
    }

    public int getItem_id() {
        return item_id;
    }

    /**
     * Changes only the id and leaves any cached name or description in place.
     */
    public void setItem_id(int aItem_id) {
        this.item_id = aItem_id;
    }
    
    public void setItem_id(MyDb dbNode, int aItem_id) {
        this.myDbSQL = (MyDbSQL)dbNode;
        this.item_id = aItem_id;
        cacheCode = null;
        cacheName = null;
        cacheDescription = null;
    }
    
    public Object getCode() throws Throwable {
        if (cacheCode != null) {
            return cacheCode;
        }
        if (cacheCode == null) {
          cacheCode = "";
        }
        return cacheCode;
    }
 
    public String getName() throws Throwable {
        if (cacheName != null) {
            return cacheName;
        }
        // The id is an int, so concatenating it yields a plain number in the SQL. An empty result
        // or a null value gives an empty name, which is then cached.
        String sql = "SELECT name FROM item WHERE id="+item_id;
        MyVector headerIndexList = new MyVector().addAgain(3);
        MyDataStore ds = myDbSQL.query(sql, headerIndexList);
        if (ds.getRowCount() > 0) {
            cacheName = ds.getStringValueAt(0, 0);
        }
        if (cacheName == null) {
            cacheName = "";
        }
        return cacheName;
    }
 
    public String getDbItemDescription() throws Throwable {
        if (cacheDescription != null) {
            return cacheDescription;
        }
        // Only the first returned row's data column is used; no row or a null value gives an empty
        // description.
        String sql = "SELECT data FROM item_content WHERE item_id="+item_id;
        MyVector headerIndexList = new MyVector().addAgain(3);
        MyDataStore ds = myDbSQL.query(sql, headerIndexList);
        if (ds.getRowCount() > 0) {
            cacheDescription = ds.getStringValueAt(0, 0);
        }
        if (cacheDescription == null) {
            cacheDescription = "";
        }
        return cacheDescription;
    }

    public String getDbItemDescription(int descriptionMaxLen) throws Throwable {
        String s = getDbItemDescription();
        // Zero or negative lengths mean no limit; otherwise the text is cut to descriptionMaxLen,
        // a trailing partial tag and line ends are removed, and "..." is appended even when the
        // text was already short enough.
        if (descriptionMaxLen > 0) {
            s = MyDbFile.cutLineEnds(MyDbFile.cutOpenedHtml(MyUtil.left(s, descriptionMaxLen)))+"...";
        }
        return s;
    }

    public String getEtymologyFrom() throws Throwable {
        return null;
    }
    
    public String getEtymologyTo() throws Throwable {
        return null;
    }

}
