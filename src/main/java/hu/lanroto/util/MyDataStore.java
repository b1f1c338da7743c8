package hu.lanroto.util;

import android.database.Cursor;

import hu.lanroto.db.MyCon;

import java.io.IOException;
import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;

/**
 * A table of rows: in memory (rowDatas, one MyVector of cell values per row, in column order), or
 * backed by a MyDataStoreFile (dataStoreFile, e.g. the stores of a module file). Cells are read and
 * written by column index or by case-insensitive column name.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyDataStore extends MyDataStoreBase {
    /** Type codes of the cursor constructor, one per selected column. */
    private static final int TYPE_INTEGER = 1, TYPE_NUMERIC = 2, TYPE_STRING = 3, TYPE_BYTES = 4, TYPE_LONG = 5;

    /** A row whose strings and arrays together hold more characters/bytes than this is not cached. */
    private static final int MAX_CACHED_ROW_SIZE = 64 * 1024;

    /** The live row list of an in-memory store. */
    public MyVector rowDatas = new MyVector();
    /** When not null, the rows live in this file and rowDatas is unused. */
    public MyDataStoreFile dataStoreFile = null;

    public MyDataStore () {
        super();
    }

    /**
     * Copies every row of the cursor, which its caller closes right after. typeCodes gives each
     * column's Java type (1 Integer, 2 Double, 3 String, 4 byte[], 5 Long); a column without a code
     * keeps the type SQLite stored (Long, Double, String or byte[]).
     */
    public MyDataStore (MyCon con, Cursor cursor, MyVector typeCodes) throws Throwable {
        super();
        String[] names = cursor.getColumnNames();
        int[] codes = new int[names.length];
        for (int col = 0; col < names.length; col++) {
            Object code = (typeCodes != null && col < typeCodes.size()) ? typeCodes.get(col) : null;
            codes[col] = code instanceof Number ? ((Number) code).intValue() : 0;
            switch (codes[col]) {
                case TYPE_INTEGER: addColumnDef(names[col], Integer.class, Types.INTEGER, "INTEGER"); break;
                case TYPE_NUMERIC: addColumnDef(names[col], Double.class, Types.NUMERIC, "NUMERIC"); break;
                case TYPE_STRING: addColumnDef(names[col], String.class, Types.VARCHAR, "VARCHAR"); break;
                case TYPE_BYTES: addColumnDef(names[col], byte[].class, Types.BLOB, "BLOB"); break;
                case TYPE_LONG: addColumnDef(names[col], Long.class, Types.BIGINT, "BIGINT"); break;
                default: addColumnDef(names[col], Object.class, Types.OTHER, ""); break;
            }
        }
        rowDatas.ensureCapacity(Math.max(cursor.getCount(), 0));
        while (cursor.moveToNext()) {
            MyVector row = new MyVector(names.length);
            for (int col = 0; col < names.length; col++) {
                row.add(readCell(cursor, col, codes[col]));
            }
            rowDatas.add(row);
        }
    }

    /** An in-memory store of the given column names, column classes (may be null) and rows. */
    public MyDataStore (MyVector columnNames, MyVector columnClasses, MyVector rows) {
        super();
        for (int col = 0; columnNames != null && col < columnNames.size(); col++) {
            Class clazz = (columnClasses != null && col < columnClasses.size()) ? (Class) columnClasses.get(col) : null;
            addColumn((String) columnNames.get(col), clazz == null ? Object.class : clazz);
        }
        if (rows != null) {
            rowDatas.addAll(rows);
        }
    }

    private static Object readCell (Cursor cursor, int col, int code) {
        if (cursor.isNull(col)) {
            return null;
        }
        switch (code) {
            case TYPE_INTEGER: return Integer.valueOf(cursor.getInt(col));
            case TYPE_NUMERIC: return Double.valueOf(cursor.getDouble(col));
            case TYPE_STRING: return cursor.getString(col);
            case TYPE_BYTES: return cursor.getBlob(col);
            case TYPE_LONG: return Long.valueOf(cursor.getLong(col));
            default:
                switch (cursor.getType(col)) {
                    case Cursor.FIELD_TYPE_INTEGER: return Long.valueOf(cursor.getLong(col));
                    case Cursor.FIELD_TYPE_FLOAT: return Double.valueOf(cursor.getDouble(col));
                    case Cursor.FIELD_TYPE_BLOB: return cursor.getBlob(col);
                    default: return cursor.getString(col);
                }
        }
    }

    /** Adds a column; the class is recorded but not enforced, any value can be stored in it. */
    public void addColumn (String name, Class clazz) {
        if (clazz == String.class) {
            addColumnDef(name, clazz, Types.VARCHAR, "VARCHAR");
        } else if (clazz == Integer.class) {
            addColumnDef(name, clazz, Types.INTEGER, "INTEGER");
        } else if (clazz == Long.class) {
            addColumnDef(name, clazz, Types.BIGINT, "BIGINT");
        } else if (Number.class.isAssignableFrom(clazz)) {
            addColumnDef(name, clazz, Types.NUMERIC, "NUMERIC");
        } else if (java.util.Date.class.isAssignableFrom(clazz)) {
            addColumnDef(name, clazz, Types.TIMESTAMP, "TIMESTAMP");
        } else if (clazz == Boolean.class) {
            addColumnDef(name, clazz, Types.BOOLEAN, "BOOLEAN");
        } else if (clazz == byte[].class) {
            addColumnDef(name, clazz, Types.BLOB, "BLOB");
        } else {
            addColumnDef(name, clazz, Types.JAVA_OBJECT, "OBJECT");
        }
    }

    /** "S" for text, "N" for numbers, "D" for dates and times, "" for any other java.sql.Types code. */
    public static String getShortColumnType (int dbType) {
        switch (dbType) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
            case Types.LONGNVARCHAR: case Types.CLOB:
                return "S";
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.FLOAT:
            case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
                return "N";
            case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
                return "D";
            default:
                return "";
        }
    }

    public int getRowCount () {
        if (dataStoreFile != null) {
            return dataStoreFile.getRowCount();
        }
        return rowDatas.size();
    }

    /** The row's own vector (not a copy). */
    public MyVector getFullRow (int row) {
        if (dataStoreFile != null) {
            return dataStoreFile.getRow(row);
        }
        return (MyVector) rowDatas.get(row);
    }

    /** null for a negative column (an absent name) and for a cell past the end of a short row. */
    public Object getValueAt (int row, int col) {
        if (col < 0) {
            return null;
        }
        MyVector rowV = getFullRow(row);
        if (rowV == null || col >= rowV.size()) {
            return null;
        }
        return rowV.get(col);
    }

    public String getStringValueAt (int row, int col) {
        Object value = getValueAt(row, col);
        return value == null ? null : value.toString();
    }

    public String getStringValueAt (int row, String columnName) {
        return getStringValueAt(row, getColumnNumber(columnName));
    }

    public Integer getIntegerValueAt (int row, int col) {
        Object value = getValueAt(row, col);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        Long longValue = toLong(value);
        return longValue == null ? null : Integer.valueOf(longValue.intValue());
    }

    public Integer getIntegerValueAt (int row, String columnName) {
        return getIntegerValueAt(row, getColumnNumber(columnName));
    }

    public Long getLongValueAt (int row, int col) {
        return toLong(getValueAt(row, col));
    }

    /** A number as Long, text parsed; null for null and for blank text. */
    private static Long toLong (Object value) {
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return Long.valueOf(((Number) value).longValue());
        }
        String s = value.toString().trim();
        return s.length() == 0 ? null : Long.valueOf(s);
    }

    public Long getLongValueAt (int row, String columnName) {
        return getLongValueAt(row, getColumnNumber(columnName));
    }

    /** A Boolean cell as it is; any other value is true when it reads "Y", "true" or "1". */
    public Boolean getBooleanValueAt (int row, int col) {
        Object value = getValueAt(row, col);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String s = value.toString().trim();
        return Boolean.valueOf("Y".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s) || "1".equals(s));
    }

    /** A short row is padded with nulls up to the column. */
    public void setValueAt (Object value, int row, int col) {
        if (dataStoreFile != null) {
            MyVector rowV = new MyVector();
            rowV.addAll(dataStoreFile.getRow(row));
            if (rowV.size() <= col) {
                rowV.setSize(col + 1);
            }
            rowV.set(col, value);
            dataStoreFile.setRow(rowV, row);
            return;
        }
        MyVector rowV = (MyVector) rowDatas.get(row);
        if (rowV.size() <= col) {
            rowV.setSize(col + 1);
        }
        rowV.set(col, value);
    }

    public void setValueAt (Object value, int row, String columnName) {
        setValueAt(value, row, getColumnNumber(columnName));
    }

    /** Appends the vector itself as a row; returns its index. */
    public int addRow (MyVector row) {
        if (dataStoreFile != null) {
            dataStoreFile.addRow(row);
            return dataStoreFile.getRowCount() - 1;
        }
        rowDatas.add(row);
        return rowDatas.size() - 1;
    }

    /** Appends a row of nulls, one per column; returns its index. */
    public int addRow () {
        MyVector row = new MyVector(getColumnCount());
        row.setSize(getColumnCount());
        return addRow(row);
    }

    public int addRowWithNulls () {
        return addRow();
    }

    /** Inserts the vector itself as row index; a file-backed store appends it. */
    public void insertRow (MyVector row, int index) {
        if (dataStoreFile != null) {
            dataStoreFile.insertRow(row, index);
            return;
        }
        rowDatas.add(index, row);
    }

    public void removeRow (int row) {
        if (dataStoreFile != null) {
            dataStoreFile.removeRow(row);
            return;
        }
        rowDatas.remove(row);
    }

    public void removeAllRows () {
        if (dataStoreFile != null) {
            dataStoreFile.removeAllRows();
            return;
        }
        rowDatas.clear();
    }

    /** Sorts the in-memory rows by the column; the sort is stable. */
    public void sort (int col, boolean isDescending) {
        sortNumColV(new MyVector().addAgain(Integer.valueOf(col)), isDescending);
    }

    /**
     * Sorts the in-memory rows by the columns in order (the first decides, the next breaks ties).
     * Cells compare as values: null first, numbers by value, text by String.compareTo.
     */
    public void sortNumColV (MyVector cols, boolean isDescending) {
        final int[] colArray = new int[cols.size()];
        for (int i = 0; i < colArray.length; i++) {
            colArray[i] = ((Number) cols.get(i)).intValue();
        }
        final int sign = isDescending ? -1 : 1;
        Collections.sort(rowDatas, new Comparator() {
            public int compare (Object o1, Object o2) {
                MyVector row1 = (MyVector) o1, row2 = (MyVector) o2;
                for (int col : colArray) {
                    int result = compareValues(col < row1.size() ? row1.get(col) : null, col < row2.size() ? row2.get(col) : null);
                    if (result != 0) {
                        return sign * result;
                    }
                }
                return 0;
            }
        });
    }

    private static int compareValues (Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            if ((v1 instanceof Double || v1 instanceof Float) || (v2 instanceof Double || v2 instanceof Float)) {
                return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
            }
            return Long.compare(((Number) v1).longValue(), ((Number) v2).longValue());
        }
        if (v1 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return ((Comparable) v1).compareTo(v2);
        }
        return v1.toString().compareTo(v2.toString());
    }

    /** A tag of the store (see tagHashMap). */
    public Object getProperty (String key) {
        return tagHashMap.get(key);
    }

    public Object getProperty (String key, Object defaultValue) {
        Object value = tagHashMap.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Opens the store saved at offset in a merged file (see MyDataStoreFile.loadMergedDb); the
     * columns and tags come from the file. Later stores of the same file share the first one's
     * writer variables.
     */
    public boolean loadMergedDb (MyDataStoreFile.MyDataStoreFileWriterVariables writerVariables, String fileName, long offset) throws Throwable {
        dataStoreFile = new MyDataStoreFile();
        dataStoreFile.parentDataStore = this;
        return dataStoreFile.loadMergedDb(writerVariables, fileName, offset);
    }

    /** Drops the rows (and closes the backing file); the store is not used afterwards. */
    public void myFinalize () {
        if (dataStoreFile != null) {
            try {
                dataStoreFile.close();
            } catch (IOException e) {
                MyUtil.printStackTrace(e);
            }
            dataStoreFile = null;
        }
        rowDatas.clear();
    }

    /** True when the row's strings and arrays are too large to keep in a row cache. */
    public static boolean isVectorTooBig (MyVector row) {
        long size = 0;
        for (int i = 0; i < row.size(); i++) {
            Object value = row.get(i);
            if (value instanceof String) {
                size += ((String) value).length();
            } else if (value instanceof byte[]) {
                size += ((byte[]) value).length;
            } else if (value instanceof short[]) {
                size += ((short[]) value).length * 2L;
            } else if (value instanceof int[]) {
                size += ((int[]) value).length * 4L;
            } else if (value instanceof String[]) {
                for (String s : (String[]) value) {
                    size += s == null ? 0 : s.length();
                }
            }
        }
        return size > MAX_CACHED_ROW_SIZE;
    }
}
