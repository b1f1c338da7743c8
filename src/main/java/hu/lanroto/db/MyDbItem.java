/*
 * Declares the contract for one database item: setItem_id binds it to a database and an id, after
 * which the accessors read code, name, description and etymology, each allowed to throw.
 */
package hu.lanroto.db;

public interface MyDbItem {

    String specDelim = "";

    public final static int FIELD_TYPE_CODE = 1;
    public final static int FIELD_TYPE_NAME = 2;
    public final static int FIELD_TYPE_DESCRIPTION = 3;
    public final static int FIELD_TYPE_COMMENT = 4;
    public final static int FIELD_TYPE_INSERTED = 5;
    public final static int FIELD_TYPE_FILENAME = 6;
    public final static int FIELD_TYPE_ETYMOLOGYFROM = 7;
    public final static int FIELD_TYPE_ETYMOLOGYTO = 8;
    
    int getItem_id();
    void setItem_id(MyDb dbNode, int id);

    Object getCode() throws Throwable;
 
    String getName() throws Throwable;
 
    String getDbItemDescription() throws Throwable;

    /**
     * The argument is a maximum length for the returned text.
     */
    String getDbItemDescription(int descriptionMaxLen) throws Throwable;

    String getEtymologyFrom() throws Throwable;
    String getEtymologyTo() throws Throwable;
}
