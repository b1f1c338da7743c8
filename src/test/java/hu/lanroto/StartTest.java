/*
 * Starts the app in Robolectric and checks a first start: the action bar is showing, the system
 * database file exists, the module panel has entries, and no error log was written. It then checks
 * that a structure upgrade right after start finds nothing to rebuild in any table.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.lanroto.db.MyDbSQLTable;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesTheHomePanel() throws Throwable {
        LanroToActivity activity = AppTestSupport.startApp();
        assertTrue(activity.getSupportActionBar().isShowing());
        // The first start must have created the system database in the CONFIG folder of the data
        // directory.
        assertTrue(new File(MyDbUtil.getDataDirModePath(), "CONFIG/MySysData.db").isFile());
        assertTrue(AppUIUtil.myModuleSubPanel.getChildCount() > 0);
        // The failure message carries the open dialog's text and the error log.
        assertFalse(AppTestSupport.dialogText() + AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    /** A structure upgrade compares each table with its definition, default values included. */
    @Test
    public void tablesThatMatchTheirDefinitionsAreNotRebuilt() throws Throwable {
        AppTestSupport.startApp();
        MySysDataDbSQL db = AppUtil.getSysDataDb();
        MyVector tableDefs = db.getTableDefs();
        for (int i = 0; i < tableDefs.size(); i++) {
            MyDbSQLTable tableDef = (MyDbSQLTable) tableDefs.get(i);
            // Each table must need no upgrade steps, and the table name labels any failure.
            assertEquals(tableDef.tableName, 0, db.getUpdateTableRuns(tableDef).size());
        }
    }
}
