/*
 * Wraps one row of a MyDbFile item store: setItem_id stores the database and row index, and each
 * accessor reads that row using the database's public column numbers, so initColumnNumbers must
 * have run first.
 */
package hu.lanroto.db;

public class MyDbItemFile implements MyDbItem {

    private MyDbFile myDb;
    
    private int item_id; // item_id: az itemDS sorindexe
    
    private Object cacheCode = null;
    private String cacheName = null;
    private String cacheDescription = null;

    public MyDbItemFile() {
        this.item_id = 0;
    }
    
    public int getItem_id() {
        return item_id;
    }
    
    public void setItem_id(MyDb dbNode, int aItem_id) {
        // The database must be a MyDbFile; any other MyDb fails the cast.
        this.myDb = (MyDbFile)dbNode;
        this.item_id = aItem_id;
    }
    
    public Object getCode() throws Throwable {
        // Without a CODE column the code is null; otherwise it is read once and cached, though a
        // null value is read again on each call.
        if (myDb.ITEM_CODE == -1) {
            return null;
        }
        if (cacheCode != null) {
            return cacheCode;
        }
        cacheCode = myDb.itemDS.getValueAt(item_id, myDb.ITEM_CODE);
        return cacheCode;
    }
 
    public String getName() throws Throwable {
        // The name is read from the row on every call, not taken from cacheName.
        cacheName = myDb.itemDS.getStringValueAt(item_id, myDb.ITEM_WORDSCRIPT);
        return cacheName;
    }
 
    public String getDbItemDescription() throws Throwable {
        cacheDescription = myDb.getDbItemDescription(item_id);
        return cacheDescription;
    }

    public String getDbItemDescription(int descriptionMaxLen) throws Throwable {
        return myDb.getDbItemDescription(item_id, descriptionMaxLen);
    }

    public String getEtymologyFrom() throws Throwable {
        return myDb.itemDS.getStringValueAt(item_id, "ETYMOLOGY_FROM");
    }
    
    public String getEtymologyTo() throws Throwable {
        return myDb.itemDS.getStringValueAt(item_id, "ETYMOLOGY_TO");
    }

}
