/*
 * Drives the shared word list screens under Robolectric against a local server. Each test starts
 * the app with a module installed and opens the shared list search panel. It then searches or taps
 * a recommendation, opens a list and saves, reports or tries it. The helpers openSharedLists,
 * search and open each wait until the panel they lead to is shown, or the search's progress bar is
 * gone, so later taps find their rows. search and open use the search panel that openSharedLists
 * shows, so they come after it; stopServer runs after every test.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import hu.lanroto.game.MyGameTeacherSubPanel;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.server.LocalServer;
import hu.lanroto.server.SharedLists;
import hu.lanroto.util.MyUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void theRecommendationLoadedAtStartUpOpensItsList() throws Throwable {
        AppTestSupport.startAppWithModule();
        openSharedLists();
        // A recommendation row is tapped with no search typed, so the list it opens comes from
        // what start-up loaded.
        AppTestSupport.tapText(AppUIUtil.mySearchSharedSubPanel, "For beginners (1)");
        open("Weather");
        String texts = AppTestSupport.texts(AppUIUtil.myDownloadSharedSubPanel);
        // The collected texts are the assertion message, so a failure shows what the panel held;
        // each bracketed piece is the text of one view.
        assertTrue(texts, texts.contains("[Weather]") && texts.contains("[sun] [nap]"));
    }

    @Test
    public void aFoundListIsSavedAsAnOwnListAndLearned() throws Throwable {
        AppTestSupport.startAppWithModule();
        openSharedLists();
        search("weather");
        open("Weather");
        AppTestSupport.tapText(AppUIUtil.myDownloadSharedSubPanel, "Save");
        // Saving asks for confirmation in a dialog and saves only after Yes.
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Yes");
        // The own-list row shows the name, the description and the word count, six words here.
        assertTrue(AppTestSupport.texts(AppUIUtil.myCategorySubPanel).contains("[Weather] [Sun, rain and wind] [6  word(s)]"));
        // The download counter is keyed by table kind and the list's unique code; one download of
        // this list is recorded as 1.
        assertEquals(Integer.valueOf(1), SharedLists.downloaded.get("CUSTOM|CODE7_1"));

        // Tapping the saved list must open its learning start page, which shows the copy is usable
        // for learning.
        AppTestSupport.tapText(AppUIUtil.myCategorySubPanel, "Weather");
        AppTestSupport.waitFor("the learn start page", () -> AppUIUtil.myLearnStartSubPanel != null && AppUIUtil.myLearnStartSubPanel.isShown());
    }

    @Test
    public void aFoundListIsReportedAsAProblemAndTriedAsAGame() throws Throwable {
        AppTestSupport.startAppWithModule();
        openSharedLists();
        search("kék");
        open("Colours");
        // The other-operations menu is opened by calling the panel's operation directly, not
        // through the options menu.
        AppUIUtil.myDownloadSharedSubPanel.operation_OTHER_MENU();
        // Each tap answers the next dialog in turn: the report option, the reason group, then the
        // reason itself.
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Report a problem");
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "It is inappropriate");
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "It contains spam");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reportDescriptionEditText)).setText("Only adverts");
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Send report");
        // Sending goes to the server and the thanks dialog appears only after the reply, so the
        // test waits for it.
        AppTestSupport.waitFor("the thanks", () -> AppTestSupport.dialogText().contains("Thank you for your report"));
        Map<String, String> report = SharedLists.reports.get(0);
        // The stored fields are joined with a bar: reason code SPAM, the list's unique code,
        // registration id 8 and the typed description.
        assertEquals("SPAM|CUSTOM|CODE8_3|8|Only adverts", report.get("reasoncode") + "|" + report.get("table_unique_code") + "|"
                + report.get("reg_email_id") + "|" + report.get("description"));

        // The thanks dialog is dismissed so the next tap reaches the panel beneath it.
        ShadowDialog.getLatestDialog().dismiss();
        AppTestSupport.tapText(AppUIUtil.myDownloadSharedSubPanel, "Try it");
        // Try it pushes a game panel on top of the stack; its texts show the list's 4 words.
        assertTrue(AppUIUtil.myAppMainPanel.getLastStackSubPanel() instanceof MyGameTeacherSubPanel);
        assertTrue(AppTestSupport.texts((View) AppUIUtil.myAppMainPanel.getLastStackSubPanel()).contains("[4  word(s)]"));
    }

    @Test
    public void theSearchSaysWhenNothingIsFoundAndWhenTheServerIsDown() throws Throwable {
        AppTestSupport.startAppWithModule();
        openSharedLists();
        search("volcano");
        assertTrue(AppTestSupport.texts(AppUIUtil.mySearchSharedSubPanel).contains("No search result"));

        // With the server stopped, the next search fails and a dialog shows the translated
        // internet-connection message.
        LocalServer.stop();
        search("weather");
        assertTrue(AppTestSupport.dialogText().contains(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)));
    }

    @Test
    public void savingAListAgainRefreshesTheOwnCopy() throws Throwable {
        AppTestSupport.startAppWithModule();
        openSharedLists();
        search("weather");
        // The first round saves the list fresh; the second finds an own copy, is offered Refresh,
        // and both rounds then answer No to the following dialog.
        for (String answer : new String[] {null, "Refresh"}) {
            open("Weather");
            AppTestSupport.tapText(AppUIUtil.myDownloadSharedSubPanel, "Save");
            if (answer != null) {
                AppTestSupport.tapText(AppTestSupport.dialogWindow(), answer);
            }
            AppTestSupport.tapText(AppTestSupport.dialogWindow(), "No");
        }
        // One CUSTOM category after two saves shows the second save refreshed the copy instead of
        // adding another.
        assertEquals(1, AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null).getRowCount());
    }

    private static void openSharedLists() throws Throwable {
        AppUIUtil.openAndLoadSearchSharedSubPanel();
        AppTestSupport.waitFor("the shared lists", () -> AppUIUtil.mySearchSharedSubPanel != null && AppUIUtil.mySearchSharedSubPanel.isShown());
    }

    private static void search(String text) {
        AppUIUtil.mySearchSharedSubPanel.searchSharedEditText.setText(text);
        AppUIUtil.mySearchSharedSubPanel.searchSharedImageButton.performClick();
        // The search field's progress bar goes back to GONE when the search has finished, so
        // results are on the panel after this wait.
        AppTestSupport.waitFor("the search", () -> AppUIUtil.mySearchSharedSubPanel.searchSharedEditTextX.progressBar.getVisibility() == View.GONE);
    }

    private static void open(String name) {
        AppTestSupport.tapText(AppUIUtil.mySearchSharedSubPanel, name);
        AppTestSupport.waitFor("the list " + name, () -> AppUIUtil.myDownloadSharedSubPanel != null && AppUIUtil.myDownloadSharedSubPanel.isShown());
    }
}
