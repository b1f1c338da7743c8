package hu.lanroto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyUtil;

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
        assertTrue(new File(MyDbUtil.getDataDirModePath(), "CONFIG/MySysData.db").isFile());
        assertTrue(AppUIUtil.myModuleSubPanel.getChildCount() > 0);
        assertFalse(AppTestSupport.dialogText() + AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }
}
