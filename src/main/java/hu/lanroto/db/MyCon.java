/*
 * Wraps one SQLite database handle: getConnection opens it, sqlExecute and getFirstResultSet run
 * statements against it, and close releases it. The statement calls serialize on a shared lock
 * object and need getConnection to have succeeded first, since db is null until then.
 */
package hu.lanroto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

public class MyCon implements Cloneable {

    /**
     * Shallow copy: the clone shares the same db handle, so closing either one closes both.
     */
    public Object clone() {
        try {
            return (MyCon) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(); // we do support clone.
        }
    }   //clone

    SQLiteDatabase db;

    /**
     * A string literal, so every MyCon instance locks the same interned object and statements on
     * different instances are serialized too.
     */
    public static final String syncVar = "syncVar";
    //
    // Connection functions
    //

    public boolean getConnection(String fileName, boolean openOrCreate) throws Throwable {
        // Directory creation failures are ignored; the open below reports the real error.
        if (openOrCreate) {
            try {
                String directoryName = MyUtil.getDirectoryNameFromFileName(fileName);
                File directory = new File(directoryName);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            } catch (Throwable t) {
            }
            try {
                db = SQLiteDatabase.openOrCreateDatabase(fileName, null);
            } catch (Throwable t) {
                // If create-or-open throws, this tries to open an existing file read-write, and a
                // failure here propagates.
                db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } else {
            db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
        }
        return true;
    }

    public boolean sqlExecute(String sql, Context context) throws Throwable {
        synchronized (syncVar) {
            db.execSQL(sql);
        }   //synchronized
        return true;
    }


    public MyDataStore getFirstResultSet(String sql, MyVector parameters) throws Throwable {
        synchronized (syncVar) {
            MyDataStore ds = null;
            Cursor cursor = null;
            try {
                // The parameters vector is not bound into the SQL; it is only handed to
                // MyDataStore.
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    ds = new MyDataStore(this, cursor, parameters);
                }
            } finally {
                // The cursor is closed before returning, also when MyDataStore throws, so the
                // store must have read what it needs during construction.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return ds;
        }   //synchronized
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public boolean isClosed() {
        if (db != null) {
            return !db.isOpen();
        }
        // A connection that was never opened counts as closed.
        return true;
    }
}
