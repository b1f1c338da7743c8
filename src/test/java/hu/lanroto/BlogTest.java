/*
 * Robolectric tests for the blog and news features, each run against the local server, which is
 * started inside the test and stopped after it by stopServer. The first test follows one entry. It
 * pops up at start-up, is counted as unread in the drawer, and is marked read once it is opened in
 * the blog dialog. That mark survives a fresh download of the feed. The second test seeds entries
 * directly in the system database, runs the check thread by hand and expects only the one entry
 * that is due to pop up.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import hu.lanroto.blog.MyBlogCheckThread;
import hu.lanroto.blog.MyBlogDialog;
import hu.lanroto.blog.MyDownloadBlog;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyUtil;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void startUpPopsUpTheNewsAndTheBlogMarksWhatIsRead() throws Throwable {
        AppTestSupport.startServer();
        LanroToActivity activity = AppTestSupport.startApp();
        // A MyBlogDialog is picked from all dialogs shown so far, because others may open at
        // start-up; get() throws if there is none, which fails the test.
        Dialog popup = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyBlogDialog).findFirst().get();
        assertEquals("Welcome", title(popup));
        String drawer = drawerTexts(activity);
        // The drawer's texts are joined in brackets, so "[1]" right after the label is the single
        // unread entry.
        assertTrue(drawer, drawer.contains("[Blog, news] [1]"));

        AppTestSupport.tapText(activity.findViewById(R.id.left_drawer), "Blog, news");
        Dialog blog = ShadowDialog.getLatestDialog();
        assertTrue(blog instanceof MyBlogDialog && blog.isShowing());
        AppTestSupport.tapText(blog.getWindow().getDecorView(), "Shared word lists");
        assertEquals("Shared word lists", title(blog));
        blog.dismiss();
        drawer = drawerTexts(activity);
        // Once the only entry is read, the row's second text is "Website" instead of a count.
        assertTrue(drawer, drawer.contains("[Blog, news] [Website]"));

        // The feed is downloaded again to prove that the download does not reset the read mark.
        MyDownloadBlog.getDefSite().downloadXML(true);
        assertEquals(0, AppUtil.getSysDataDb().getBlogUnreadCount());
    }

    @Test
    public void onlyAnUnreadEntryInItsPopUpTimePopsUpAndAnExpiredOneIsHidden() throws Throwable {
        AppTestSupport.startServer();
        AppTestSupport.startApp();
        MySysDataDbSQL sys = AppUtil.getSysDataDb();
        Date now = MyUtil.getTodayNow();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day either side of now.
        Date yesterday = new Date(now.getTime() - 86400000L);
        Date tomorrow = new Date(now.getTime() + 86400000L);
        // Each entry differs from DUE in one argument: EXPIRED's seventh is yesterday, OVER's
        // twelfth is yesterday, LATER's eleventh is tomorrow and OLDUSERS' thirteenth is 30. Only
        // EXPIRED's id is kept, for the visibility check.
        int expired = sys.setBlog(0, "EXPIRED", "Expired", null, "x", now, yesterday, false, false, true, yesterday, null, 0, 0);
        sys.setBlog(0, "OVER", "Over", null, "x", now, null, false, false, true, yesterday, yesterday, 0, 0);
        sys.setBlog(0, "LATER", "Later", null, "x", now, null, false, false, true, tomorrow, null, 0, 0);
        sys.setBlog(0, "OLDUSERS", "For old users", null, "x", now, null, false, false, true, yesterday, null, 30, 0);
        sys.setBlog(0, "DUE", "Due", null, "x", now, null, false, false, true, yesterday, null, 0, 0);

        // run() is called on the test thread instead of start(), so the check is finished before
        // idle() runs the UI work it queued.
        new MyBlogCheckThread(true).run();
        AppTestSupport.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Due", title(popup));
        assertFalse(sys.isBlogVisible(expired));

        popup.dismiss();
        new MyBlogCheckThread(true).run();
        AppTestSupport.idle();
        // DUE has been shown once, so a second check opens no new dialog, and the latest dialog is
        // still the dismissed one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.titleCurrentTextView)).getText().toString();
    }

    /** Opens the drawer anew, as its menu button does, and returns its texts. */
    private static String drawerTexts(LanroToActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is closed without animation first, so that the toggle below opens it instead
        // of closing it.
        drawer.closeDrawer(GravityCompat.START, false);
        AppUIUtil.toggleSlidingMenu();
        AppTestSupport.idle();
        // the host runs no animation frames: the drawer is put in its open place at once
        drawer.openDrawer(GravityCompat.START, false);
        AppTestSupport.idle();
        StringBuilder texts = new StringBuilder();
        AppTestSupport.collectTexts(activity.findViewById(R.id.left_drawer), texts);
        return texts.toString();
    }
}
