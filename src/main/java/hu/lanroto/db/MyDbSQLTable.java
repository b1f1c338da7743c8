/*
 * Holds a table schema in memory and turns it into SQL. Columns are kept in columnV as
 * four-element vectors [name, type, nullability text, default] and indexes in indexV as
 * three-element vectors [keyword text, name, column-name vector]. The getters read these
 * positions, so entries added without the add methods must follow the same layout.
 * fillTableNameFromDb loads the definition from an open SQLite connection, and getCreateTableRuns,
 * getDropTable and getColumnNames produce statements for recreating the table and copying its
 * shared columns.
 */
package hu.lanroto.db;

import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyDbSQLTable  {
    
    public String tableName;
    /**
     * Each entry: name, type, nullability text ("NOT NULL" or empty), default value or null.
     */
    public MyVector columnV = new MyVector();
    /**
     * Each entry: index keyword text, index name, vector of column names.
     */
    public MyVector indexV = new MyVector();

    public MyDbSQLTable(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName(int index) {
        MyVector column = (MyVector)columnV.get(index);
        String columnName = (String)column.get(0);
        return columnName;
    }

    public String getColumnType(int index) {
        MyVector column = (MyVector)columnV.get(index);
        String columnType = (String)column.get(1);
        return columnType;
    }

    /**
     * Maps the declared type, case-insensitively, to a numeric type code: INTEGER gives 1 (5 for a
     * column named mod_up_id), NUMERIC and REAL give 2, VARCHAR, TEXT, CHAR and LONGVARCHAR give
     * 3, BLOB gives 4, and any other or null type gives 3.
     */
    public int getColumnDSType(int index) {
        int ret;
        String columnType = getColumnType(index);
        if ("INTEGER".equalsIgnoreCase(columnType)) {
            // a mod_up_id oszlop kulon tipust kap
            if ("mod_up_id".equalsIgnoreCase(getColumnName(index))) {
                ret = 5;
            } else {
                ret = 1;
            }
        } else if ("NUMERIC".equalsIgnoreCase(columnType)) {
            ret = 2;
        } else if ("REAL".equalsIgnoreCase(columnType)) {
            ret = 2;
        } else if ("VARCHAR".equalsIgnoreCase(columnType)) {
            ret = 3;
        } else if ("TEXT".equalsIgnoreCase(columnType)) {
            ret = 3;
        } else if ("CHAR".equalsIgnoreCase(columnType)) {
            ret = 3;
        } else if ("LONGVARCHAR".equalsIgnoreCase(columnType)) {
            ret = 3;
        } else if ("BLOB".equalsIgnoreCase(columnType)) {
            ret = 4;
        } else {
            ret = 3;
        }
        return ret;
    }

    public boolean isColumnNullable(int index) {
        MyVector column = (MyVector)columnV.get(index);
        String columnNullable = (String)column.get(2);
        // Only the exact, case-sensitive text "NOT NULL" makes a column non-nullable; empty or
        // null text counts as nullable.
        return !"NOT NULL".equals(columnNullable);
    }

    public String getColumnDefaultValue(int index) {
        MyVector column = (MyVector)columnV.get(index);
        String columnDefaultValue = (String)column.get(3);
        return columnDefaultValue;
    }

    public int getColumnCount() {
        return columnV.size();
    }

    public void addDef(String columnName, String columnType) {
        // Defaults: empty nullability text, so nullable, and no default value.
        addDef(columnName, columnType, "");
    }
    
    public void addDef(String columnName, String columnType, String columnNullable) {
        addDef(columnName, columnType, columnNullable, null);
    }
    
    public void addDef(String columnName, String columnType, String columnNullable, String columnDefaultValue) {
        MyVector column = new MyVector(4);
        column.add(columnName);
        column.add(columnType);
        column.add(columnNullable);
        column.add(columnDefaultValue);
        columnV.add(column);
    }
    
    /**
     * The unique argument is written verbatim after CREATE, so it must carry the INDEX keyword,
     * e.g. "UNIQUE INDEX" or "INDEX".
     */
    public void addIndex(String unique, String indexName, MyVector columnV) {
        MyVector index = new MyVector();
        index.add(unique);
        index.add(indexName);
        index.add(columnV);
        indexV.add(index);
    }
    
    public String getDropTable() {
        return "DROP TABLE "+tableName+" \n";
    }

    /**
     * Columns appear in insertion order, separated by ",\n"; nullability and default are written
     * only when MyUtil.isEmpty reports them non-empty. E.g. ("id", "INTEGER", "NOT NULL", "0")
     * renders as "id INTEGER NOT NULL default 0", indented by eight spaces.
     */
    public String getCreateTable() {
        StringBuilder ret = new StringBuilder();
        ret.append("CREATE TABLE "+tableName+" (\n");
        for (int i = 0; i < columnV.size(); i++) {
            if (i != 0) {
                ret.append(",\n");
            }
            MyVector column = (MyVector)columnV.get(i);
            String columnName = (String)column.get(0);
            String columnType = (String)column.get(1);
            String columnNullable = (String)column.get(2);
            String columnDefaultValue = (String)column.get(3);
            ret.append("        "+columnName+" "+columnType);
            if (!MyUtil.isEmpty(columnNullable)) {
                ret.append(" "+columnNullable);
            }
            if (!MyUtil.isEmpty(columnDefaultValue)) {
                ret.append(" default "+columnDefaultValue);
            }
        }
        ret.append(")\n");
        return ret.toString();
    }

    public String getIndexUnique(int index) {
        MyVector myIndex = (MyVector)indexV.get(index);
        String ret = (String)myIndex.get(0);
        return ret;
    }

    public boolean isIndexUnique(int index) {
        String indexUnique = getIndexUnique(index);
        // Uniqueness is a case-sensitive search for "UNIQUE" in the keyword text.
        boolean ret = indexUnique.contains("UNIQUE");
        return ret;
    }

    public String getIndexName(int index) {
        MyVector myIndex = (MyVector)indexV.get(index);
        String ret = (String)myIndex.get(1);
        return ret;
    }

    public MyVector getIndexColumnV(int index) {
        MyVector myIndex = (MyVector)indexV.get(index);
        MyVector ret = (MyVector)myIndex.get(2);
        return ret;
    }

    public int getIndexCount() {
        return indexV.size();
    }
    
    /**
     * Compares case-insensitively against the columns of every unique index.
     */
    public boolean isColumnPartOfUniqueIndex(String columnName) {
        for (int i = 0; i < indexV.size(); i++) {
            if (isIndexUnique(i)) {
                MyVector columnV = getIndexColumnV(i);
                for (int j = 0; j < columnV.size(); j++) {
                    String column = (String)columnV.get(j); 
                    if (column.equalsIgnoreCase(columnName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public String getCreateIndex(int index) {
        StringBuilder ret = new StringBuilder();
        MyVector myIndex = (MyVector)indexV.get(index);
        String unique = (String)myIndex.get(0);
        String indexName = (String)myIndex.get(1);
        MyVector columnV = (MyVector)myIndex.get(2);
        // E.g. keyword "UNIQUE INDEX", name ix_a and columns a and b on table t give "CREATE
        // UNIQUE INDEX ix_a ON t( a,  b)".
        ret.append("CREATE "+unique+" "+indexName+" ON "+tableName);
        ret.append("(");
        for (int i = 0; i < columnV.size(); i++) {
            if (i != 0) {
                ret.append(", ");
            }
            ret.append(" "+columnV.get(i));
        }
        ret.append(")");
        return ret.toString();
    }

    /**
     * Lists, in this table's column order, the names that toTable also has (compared
     * case-insensitively), joined by ", "; an empty string means no shared columns.
     */
    public String getColumnNames(MyDbSQLTable toTable) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < columnV.size(); i++) {
            MyVector column = (MyVector)columnV.get(i);
            String columnName = (String)column.get(0);
            if (toTable.isCoulmnExist(columnName)) {
                if (ret.length() != 0) {
                    ret.append(", ");
                }
                ret.append(columnName);
            }
        }
        return ret.toString();
    }

    public boolean isCoulmnExist(String columnName) {
        for (int i = 0; i < columnV.size(); i++) {
            MyVector column = (MyVector)columnV.get(i);
            String tmpColumnName = (String)column.get(0);
            if (columnName.equalsIgnoreCase(tmpColumnName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The CREATE TABLE statement comes first, then each index in insertion order, since the
     * indexes need the table to exist.
     */
    public MyVector getCreateTableRuns() {
        MyVector ret = new MyVector();
        ret.add(getCreateTable());
        for (int i = 0; i < indexV.size(); i++) {
            ret.add(getCreateIndex(i));
        }
        return ret;
    }
    
    /**
     * Appends one column definition per column of the live table, so calling it on an object that
     * already has definitions duplicates them.
     */
    public void fillTableNameFromDb(MyDbSQL dbSQLNode) throws Throwable {
        MyVector parameterValues;
        String sql;
        MyDataStore myData;
        sql = "PRAGMA table_info("+tableName+")";
        parameterValues = null;
        myData = dbSQLNode.getMyCon().getFirstResultSet(sql, parameterValues);
        int columnNumber1 = myData.getColumnNumber("name");
        int columnNumber2 = myData.getColumnNumber("type");
        int columnNumber3 = myData.getColumnNumber("notnull");
        int columnNumber4 = myData.getColumnNumber("dflt_value");

        MyDataStore myData2;
        // The always-false WHERE returns no rows but still reports the column names, which set the
        // order of the definitions.
        sql = "SELECT * FROM "+tableName+" WHERE 0=1";
        myData2 = dbSQLNode.getMyCon().getFirstResultSet(sql, parameterValues);
        for (int line = 0; line < myData2.getColumnCount(); line++) {
            String columnName = myData2.getColumnName(line);
            // a mezo tipusat a PRAGMA table_info eredmenyebol keresi ki
            String fieldName;
            String fieldType;
            String fieldNullable;
            String fieldDefaultValue;
            if (myData != null) {
                int row;
                for (row = 0; row < myData.getRowCount(); row++) {
                    fieldName = myData.getStringValueAt(row, columnNumber1);
                    // Column names are matched case-insensitively; when none matches, the loop
                    // leaves row equal to the row count.
                    if (columnName.equalsIgnoreCase(fieldName)) {
                        break;
                    }
                }
                if (row < myData.getRowCount()) {
                    fieldName = myData.getStringValueAt(row, columnNumber1);
                    fieldType = myData.getStringValueAt(row, columnNumber2);
                    Integer notnullInteger = myData.getIntegerValueAt(row, columnNumber3);
                    // A notnull value of 1 becomes "NOT NULL"; 0 or null leaves the column
                    // nullable.
                    if (notnullInteger != null && notnullInteger.intValue() == 1) {
                        fieldNullable = "NOT NULL";
                    } else {
                        fieldNullable = "";
                    }
                    fieldDefaultValue = myData.getStringValueAt(row, columnNumber4);
                } else {
                    fieldNullable = "";
                    fieldType = "VARCHAR";
                    fieldDefaultValue = null;
                }
            } else {
                fieldNullable = "";
                fieldType = "VARCHAR";
                fieldDefaultValue = null;
            }
            addDef(columnName, fieldType, fieldNullable, fieldDefaultValue);
        }
    }
    
}
