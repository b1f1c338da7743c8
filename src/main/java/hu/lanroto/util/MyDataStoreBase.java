/*
 * Keeps the column metadata of a table, the rows' value access being left to subclasses through
 * getRowCount and getValueAt. Each metadata vector holds one element per column at the column's
 * index. addColumnDef appends to all of them at once, while each setter replaces a single vector,
 * so the caller must keep their lengths equal. Lookup by name goes through a lazily built
 * upper-case map, which is dropped whenever the names change through addColumnDef or
 * setColumnNames.
 */
package hu.lanroto.util;

import java.util.HashMap;

/**
 * Column metadata and tags of a table; MyDataStore holds the rows. MyDataStoreFile saves and loads
 * every metadata vector (one element per column) with the rows, and MyCalc reads cells by name.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class MyDataStoreBase {
    /** Free key/value tags saved with the store, e.g. DATASTORE_TYPE in the module files. */
    public HashMap tagHashMap = new HashMap();

    private MyVector columnHeaders = new MyVector(), columnNames = new MyVector(), columnSqlNames = new MyVector();
    private MyVector columnClasses = new MyVector(), columnDisplaySizes = new MyVector(), columnDbTypes = new MyVector();
    private MyVector columnDbTypeNames = new MyVector(), columnPrecisions = new MyVector(), columnScales = new MyVector();
    private MyVector columnNullables = new MyVector(), columnAutoIncrements = new MyVector(), columnRowIdentifiers = new MyVector();
    // The count is kept apart from the vectors; setColumnCount can make it differ from their size.
    private int columnCount = 0;
    private String catalogName = "", schemaName = "", tableName = "", sql = "", charsetName = "";

    /** Upper-case column name -> Integer index, built on first use. */
    private HashMap columnNumberMap = null;

    public abstract int getRowCount ();

    public abstract Object getValueAt (int row, int col);

    public Object getValueAt (int row, String columnName) {
        return getValueAt(row, getColumnNumber(columnName));
    }

    /** The index of the column, the name matched case-insensitively; -1 when there is none. */
    public int getColumnNumber (String columnName) {
        if (columnName == null) {
            return -1;
        }
        // The map is read into a local variable, so the lookup uses one consistent map even if the
        // cache is dropped meanwhile.
        HashMap map = columnNumberMap;
        if (map == null) {
            map = new HashMap();
            // Walking from the last column to the first means that, for names equal when
            // upper-cased, the lowest index is put last and wins. For example, columns "id" and
            // "ID" map "ID" to 0.
            for (int col = columnNames.size() - 1; col >= 0; col--) {
                Object name = columnNames.get(col);
                // A column with a null name is left out of the map, so no name lookup can find it.
                if (name != null) {
                    map.put(name.toString().toUpperCase(), Integer.valueOf(col));
                }
            }
            // The cache is not rebuilt when the vector returned by getColumnNames is changed in
            // place; only addColumnDef and setColumnNames clear it.
            columnNumberMap = map;
        }
        // Both sides are upper-cased with the same default-locale toUpperCase, so "Name", "NAME"
        // and "name" all match.
        Integer col = (Integer) map.get(columnName.toUpperCase());
        return col == null ? -1 : col.intValue();
    }

    /** Appends one column to every metadata vector. */
    protected void addColumnDef (String name, Class clazz, int dbType, String dbTypeName) {
        columnHeaders.add(name);
        columnNames.add(name);
        columnSqlNames.add(name);
        columnClasses.add(clazz);
        // The new column gets neutral defaults: display size, precision and scale 0, nullable 1,
        // not auto-increment and not a row identifier.
        columnDisplaySizes.add(Integer.valueOf(0));
        columnDbTypes.add(Integer.valueOf(dbType));
        columnDbTypeNames.add(dbTypeName);
        columnPrecisions.add(Integer.valueOf(0));
        columnScales.add(Integer.valueOf(0));
        columnNullables.add(Integer.valueOf(1));
        columnAutoIncrements.add(Boolean.FALSE);
        columnRowIdentifiers.add(Boolean.FALSE);
        columnCount++;
        columnNumberMap = null;
    }

    public int getColumnCount () {
        return columnCount;
    }

    public void setColumnCount (int pcolumnCount) {
        columnCount = pcolumnCount;
    }

    public String getColumnName (int col) {
        return (String) columnNames.get(col);
    }

    public int getColumnDbType (int col) {
        Object dbType = columnDbTypes.get(col);
        // A null type element reads as java.sql.Types.OTHER rather than failing on unboxing.
        return dbType == null ? java.sql.Types.OTHER : ((Number) dbType).intValue();
    }

    public MyVector getColumnHeaders () {
        return columnHeaders;
    }

    public void setColumnHeaders (MyVector v) {
        columnHeaders = v;
    }

    public MyVector getColumnNames () {
        return columnNames;
    }

    public void setColumnNames (MyVector v) {
        columnNames = v;
        columnNumberMap = null;
    }

    public MyVector getColumnSqlNames () {
        return columnSqlNames;
    }

    public void setColumnSqlNames (MyVector v) {
        columnSqlNames = v;
    }

    public MyVector getColumnClasses () {
        return columnClasses;
    }

    public void setColumnClasses (MyVector v) {
        columnClasses = v;
    }

    public MyVector getColumnDisplaySizes () {
        return columnDisplaySizes;
    }

    public void setColumnDisplaySizes (MyVector v) {
        columnDisplaySizes = v;
    }

    public MyVector getColumnDbTypes () {
        return columnDbTypes;
    }

    public void setColumnDbTypes (MyVector v) {
        columnDbTypes = v;
    }

    public MyVector getColumnDbTypeNames () {
        return columnDbTypeNames;
    }

    public void setColumnDbTypeNames (MyVector v) {
        columnDbTypeNames = v;
    }

    public MyVector getColumnPrecisions () {
        return columnPrecisions;
    }

    public void setColumnPrecisions (MyVector v) {
        columnPrecisions = v;
    }

    public MyVector getColumnScales () {
        return columnScales;
    }

    public void setColumnScales (MyVector v) {
        columnScales = v;
    }

    public MyVector getColumnNullables () {
        return columnNullables;
    }

    public void setColumnNullables (MyVector v) {
        columnNullables = v;
    }

    public MyVector getColumnAutoIncrements () {
        return columnAutoIncrements;
    }

    public void setColumnAutoIncrements (MyVector v) {
        columnAutoIncrements = v;
    }

    public MyVector getColumnRowIdentifiers () {
        return columnRowIdentifiers;
    }

    public void setColumnRowIdentifiers (MyVector v) {
        columnRowIdentifiers = v;
    }

    public String getCatalogName () {
        return catalogName;
    }

    public void setCatalogName (String s) {
        catalogName = s;
    }

    public String getSchemaName () {
        return schemaName;
    }

    public void setSchemaName (String s) {
        schemaName = s;
    }

    public String getTableName () {
        return tableName;
    }

    /** With isSetSQL the store's SQL becomes a select of the whole table. */
    public void setTableName (String s, boolean isSetSQL) {
        tableName = s;
        if (isSetSQL) {
            // For example, setTableName("orders", true) sets the SQL to "SELECT * FROM orders";
            // with false the SQL is left unchanged.
            sql = "SELECT * FROM " + s;
        }
    }

    public String getSQL () {
        return sql;
    }

    public void setSQL (String s) {
        sql = s;
    }

    public String getCharsetName () {
        return charsetName;
    }

    public void setCharsetName (String s) {
        charsetName = s;
    }
}
