/*
 * Tests the reader panel with the module loaded: a search in its web view, the translation popup
 * for a selected word, adding that word to a new own list, and the five day trial that limits
 * translation. translate plays the selection a long press makes and feeds the panel's JavaScript
 * callback the selected text, then returns the popup. openReader closes the trial notice when it
 * shows, and lastUsedDaysAgo moves the trial's last count back and opens the module lists so the
 * next translation shows fewer days.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import hu.lanroto.learn.MyReadSubPanel;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.search.MySearchAddToCustomCategorySubPanel;
import hu.lanroto.util.MyUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The reader: the web view, the translation of a selected word from the module, adding it to an own list; the trial. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Runs after every test to stop the server that AppTestSupport uses.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void aSelectedWordIsTranslatedFromTheModuleAndAddedToAnOwnList() throws Throwable {
        // The module has to be there, since translations are read from it.
        AppTestSupport.startAppWithModule();
        MyReadSubPanel reader = openReader();
        ShadowWebView page = shadowOf(reader.readWebView);
        // The reader starts at the Google home page.
        assertEquals("http://www.google.com", page.getLastLoadedUrl());
        page.performSuccessfulPageLoadClientCallbacks(); // pages load from now on
        reader.readSearchEditText.setText("kitchen words");
        // The search button turns the text into a Google query, the space becoming "+", and stores
        // that URL as READ_LAST_URL.
        reader.findViewById(R.id.readSearchImageButton).performClick();
        AppTestSupport.idle();
        assertEquals("https://www.google.com/search?q=kitchen+words", page.getLastLoadedUrl());
        assertEquals("https://www.google.com/search?q=kitchen+words", AppUtil.getSysDataDb().getProperty("READ_LAST_URL"));

        // The selected "houses" brings up the entry "house" with its translation, and a first use
        // shows 5 trial days.
        View popup = translate("houses");
        assertTrue(AppTestSupport.texts(popup), AppTestSupport.texts(popup).contains("[house] [ház] [Days remaining from the trial period: 5]"));
        // The add button opens the list chooser; its "(New word list)" entry opens the new list
        // dialog, confirmed with the two clicks its steps take.
        popup.findViewById(R.id.searchAddImageButton).performClick();
        AppTestSupport.tap("(New word list)");
        Dialog newList = AppTestSupport.shownDialogWith(R.id.okNewCategoryButton);
        newList.findViewById(R.id.okNewCategoryButton).performClick();
        newList.findViewById(R.id.okNewCategoryButton).performClick();
        AppTestSupport.waitFor("the add to own list panel", () -> AppTestSupport.topPanel() instanceof MySearchAddToCustomCategorySubPanel);
        ((View) AppTestSupport.topPanel()).findViewById(R.id.okButton).performClick();
        AppTestSupport.idle();
        // No own list existed before, so the new one is row 0; the word is stored under code
        // 10006.
        String list = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null).getStringValueAt(0, "category_code");
        assertEquals(1, AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", list, "10006"));
    }

    @Test
    public void theFiveDayTrialCountsDownThenTheTranslationClosesUntilRegistered() throws Throwable {
        AppTestSupport.startAppWithModule();
        openReader();
        // A first translation starts the trial at 5 days.
        assertTrue(AppTestSupport.texts(translate("water")).contains("[víz] [Days remaining from the trial period: 5]"));

        // Moving the last count 2 days back leaves 3 of the 5.
        lastUsedDaysAgo(2);
        openReader();
        assertTrue(AppTestSupport.texts(translate("water")).contains("[Days remaining from the trial period: 3]"));

        // 4 more days back from 3 left shows 0, not a negative count.
        lastUsedDaysAgo(4);
        openReader();
        for (int again = 0; again < 2; again++) { // a later look does not start the trial again
            View popup = translate("water");
            // Once the trial is over, the popup holds only the trial line; the word row and the
            // add button are hidden.
            assertEquals(" [Days remaining from the trial period: 0]", AppTestSupport.texts(popup));
            assertFalse(popup.findViewById(R.id.searchAddImageButton).isShown() || popup.findViewById(R.id.searchWordLinearLayout).isShown());
        }
        // Tapping the expired trial line leads to the registration message.
        AppTestSupport.tap(AppUIUtil.myReadSubPanel.translationPopupWindow.getContentView(), "Days remaining from the trial period: 0");
        assertTrue(AppTestSupport.dialogText().contains("Registration after purchase"));
    }

    /** Opens the reader from the home panel's read menu and closes its start message. */
    private static MyReadSubPanel openReader() throws Throwable {
        // The read menu puts the reader on top; a notice about the free days may come first and is
        // closed with OK when it is there.
        AppTestSupport.menu(MyAppMainPanel.readMenu);
        AppTestSupport.waitFor("the reader", () -> AppTestSupport.topPanel() == AppUIUtil.myReadSubPanel);
        if (AppTestSupport.dialogText().contains("you can try this for 5 days free")) {
            AppTestSupport.tap("OK");
        }
        return AppUIUtil.myReadSubPanel;
    }

    /** Selects the text on the page as a long press does, and gives the translation popup that shows. */
    private static View translate(String selected) {
        MyReadSubPanel reader = AppUIUtil.myReadSubPanel;
        // Robolectric's web view takes no focus (its stand-in engine refuses it): the focus a touch gives it on a phone is handed over here
        reader.readWebView.getOnFocusChangeListener().onFocusChange(reader.readWebView, true);
        // The action mode plays the part of a long press selecting text; the callback only accepts
        // the mode, and the panel reacts by asking the page for its selection.
        reader.readWebView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        AppTestSupport.idle();
        // The panel reads the selection with JavaScript; evaluateJavascript hands its result back
        // as JSON, so the word is returned wrapped in quotes.
        assertTrue(shadowOf(reader.readWebView).getLastEvaluatedJavascript().contains("getSelection()"));
        shadowOf(reader.readWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + selected + "\"");
        AppTestSupport.idle();
        return reader.translationPopupWindow.getContentView();
    }

    /** Sets the trial's last count days back, and opens the module's word lists, which count the days. */
    private static void lastUsedDaysAgo(int days) throws Throwable {
        // The trial record is found by the reader's shareware key, and only its lastDate is moved
        // back.
        MyRegRecord trial = MyRegUtil.getMyReg().getRecord(MyReadSubPanel.getSharewareSTUD());
        trial.lastDate = MyUtil.getDateAfterNDay(MyUtil.getTodayNow(), -days);
        AppUIUtil.openAndLoadModuleCategorySubPanel("A1");
        // Waits for the word lists panel, so the days have been counted before the reader opens
        // again.
        AppTestSupport.waitFor("the word lists", () -> AppTestSupport.topPanel() == AppUIUtil.myModuleCategorySubPanel);
    }
}
