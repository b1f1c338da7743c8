/*
 * Robolectric tests for downloading a learning module from the local server. The first test checks
 * what a successful first download leaves behind: the category names in the panel, one word's
 * texts read back from the module data, and no error log. The second test makes the download fail,
 * checks the message and that the module panel stays open, then restarts the server and downloads
 * again.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.lanroto.db.MyWordData;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.server.LocalServer;
import hu.lanroto.util.MyUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void firstTapOnTheSampleModuleDownloadsItAndShowsItsCategories() throws Throwable {
        AppTestSupport.startAppWithModule();
        StringBuilder texts = new StringBuilder();
        AppTestSupport.collectTexts(AppUIUtil.myModuleCategorySubPanel, texts);
        assertTrue(texts.toString(), texts.indexOf("Basic words") != -1 && texts.indexOf("Food and drink") != -1);
        // Word "10001" of the sample module is loaded from what was just downloaded, proving that
        // its texts were stored and not only listed.
        MyWordData word = new MyWordData("10001", false);
        word.initText();
        assertEquals("hello", word.us_word);
        assertEquals("Szia, hogy vagy?", word.hu_example);
        // The error log's contents are the failure message, so a broken download shows its logged
        // cause.
        assertFalse(AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    @Test
    public void withTheServerDownTheAppSaysSoAndARetryDownloads() throws Throwable {
        AppTestSupport.startServer();
        // The server is started and stopped at once, so the app's requests to it fail.
        LocalServer.stop();
        AppTestSupport.startApp();
        AppUIUtil.openAndLoadModuleCategorySubPanel("A1");
        String message = MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_);
        // The expected text is the app's own translated message, so the check does not depend on
        // the wording of one language.
        AppTestSupport.waitFor("the error message", () -> AppTestSupport.dialogText().contains(message));
        assertTrue(AppUIUtil.myModuleSubPanel.isShown());

        // The error dialog is dismissed before the retry, so later dialog checks do not see it.
        ShadowDialog.getLatestDialog().dismiss();
        AppTestSupport.startServer();
        AppTestSupport.downloadModule();
    }
}
