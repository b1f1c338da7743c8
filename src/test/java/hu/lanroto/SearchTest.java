/*
 * Tests the dictionary search on the downloaded module: the hits and their counts, the other
 * search direction, copy and speech, adding a word to a new own list and taking it off, whole word
 * matching, and the calculator that word list expressions use. openSearch starts the app with its
 * module, opens the search panel through the main menu and keeps it in the panel field, so it has
 * to run before search or any check on that panel. search types the text and waits until the hit
 * count text no longer ends in "?". addToNewList makes a new list from the chooser and returns the
 * panel that adds the word.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.search.MySearchAddToCustomCategorySubPanel;
import hu.lanroto.search.MySearchItemStartLayout;
import hu.lanroto.search.MySearchSubPanel;
import hu.lanroto.util.MyCalc;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyVector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dictionary search in the downloaded module: results, their actions, adding to an own list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by openSearch and read by search and the tests.
     */
    private MySearchSubPanel panel;

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void aWordFoundInTheModuleIsAddedToANewOwnListAndTakenOffAgain() throws Throwable {
        openSearch();
        search("house");
        String found = AppTestSupport.texts(panel);
        // One hit, grouped under the A1 list with its count of 1.
        assertTrue(found, found.contains("[Hit(s): 1]") && found.contains("[A1 - Beginner words (1)] [house] [ház]"));

        // Tapping the translation of a word not yet in any own list opens the list chooser.
        AppTestSupport.tap(panel, "ház");
        MySearchAddToCustomCategorySubPanel add = addToNewList("Home");
        String offered = AppTestSupport.texts(add);
        // The add panel offers the word with the name of the new list.
        assertTrue(offered, offered.contains("[house] [(Own word list: Home)]"));
        add.findViewById(R.id.okButton).performClick();
        AppTestSupport.idle();
        // After OK the search panel is on top again, and the new list holds the word under code
        // 10006.
        assertEquals(panel, AppTestSupport.topPanel());
        String list = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null).getStringValueAt(0, "category_code");
        assertEquals(1, AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", list, "10006"));

        // Tapping it again, now that it is in a list, asks to remove the pair; Yes empties the
        // list.
        AppTestSupport.tap(panel, "ház");
        assertTrue(AppTestSupport.dialogText().contains("(house/ház)"));
        AppTestSupport.tap("Yes");
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", list, null));
    }

    @Test
    public void shortSearchesWaitTheOtherDirectionFindsCopyAndSpeakWorkAndPaidWordsStayOut() throws Throwable {
        openSearch();
        // A full search first, so the check below sees the short text clear its hits.
        search("tej");
        // One letter is too short to search: the count is hidden and the result data has no rows.
        panel.searchEditText.setText("h");
        AppTestSupport.idle();
        assertEquals(View.GONE, MySearchItemStartLayout.searchCountTextView_visibility);
        assertEquals(0, panel.mySearchResultExpandableAdapter.sourceDS.getRowCount());

        // Switches the search direction, after which the Hungarian "alma" finds the pair
        // apple/alma.
        panel.enhuSearchImageButton.performClick();
        search("alma");
        assertTrue(AppTestSupport.texts(panel).contains("[apple] [alma]"));

        // A long press on the word row opens a menu with a copy entry, and the copied word becomes
        // the clipboard's primary clip.
        panel.findViewById(R.id.searchWordLinearLayout).performLongClick();
        AppTestSupport.tap("Copy: apple");
        ClipboardManager clipboard = (ClipboardManager) panel.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("apple", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The English flag speaks the word; the wait polls until the speech engine exists and its
        // last spoken text is "apple".
        panel.findViewById(R.id.enSearchWordFlagImageButton).performClick();
        AppTestSupport.waitFor("the word spoken", () -> MyPlayMp3.curTTS != null && "apple".equals(shadowOf(MyPlayMp3.curTTS).getLastSpokenText()));

        // apple is in the paid list of A1: it is offered for purchase, not added
        AppTestSupport.tap(panel, "apple");
        // Adding it to a new list ends in the purchase offer, and the count with no list and no
        // word shows no custom row was written.
        addToNewList("Fruit").findViewById(R.id.okButton).performClick();
        AppTestSupport.waitFor("the purchase offer", () -> AppTestSupport.dialogText().contains("This word belongs to the not free part"));
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", null, null));
    }

    @Test
    public void wholeWordsOnlyFindsAnOwnWordThatIsJustTheWordSearched() throws Throwable {
        openSearch();
        // A custom list L1 named "Own" is set up directly in the database, and "zebra" added to it
        // as its own word with the same text on both sides.
        AppUtil.getSysDataDb().updateLearnCategoryName("CUSTOM", "L1", "Own", "");
        MyLearnUtil.addToCustomCategory("L1", "Own", null, null, "zebra", "zebra", null, null, null);
        // The flag is static, so finally clears it and later searches are not held to whole words.
        MySearchItemStartLayout.searchWholeWordsOnlyCheckBox_checked = true;
        try {
            search("zebra");
            // With whole words only, the own word still shows because it is just the word
            // searched.
            assertTrue(AppTestSupport.texts(panel), AppTestSupport.texts(panel).contains("[zebra] [zebra]"));
        } finally {
            MySearchItemStartLayout.searchWholeWordsOnlyCheckBox_checked = false;
        }
    }

    /** The expressions that word list stores are filtered with: a leading minus, a row count. */
    @Test
    public void expressionsTakeALeadingMinusAndCountARangeOfRows() throws Throwable {
        // Five rows whose column A holds 0 to 4, as the data the expression sees.
        MyDataStore rows = new MyDataStore();
        rows.addColumn("A", Integer.class);
        for (int i = 0; i < 5; i++) {
            rows.addRow(new MyVector().addAgain(Integer.valueOf(i)));
        }
        MyCalc calc = new MyCalc("");
        // parentDataStore gives the expression the rows that COUNTRANGE counts.
        calc.parentDataStore = rows;
        // The leading minus applies to 3 alone: -3 + 5 = 2.
        calc.setExpression("-3+5");
        assertEquals(2, ((Number) calc.calculate()).intValue());
        // COUNTRANGE(1,3) counts rows 1 to 3 of the five, both ends included, giving 3.
        calc.setExpression("COUNTRANGE(1,3)");
        assertEquals(3, ((Number) calc.calculate()).intValue());
    }

    private void openSearch() throws Throwable {
        LanroToActivity activity = AppTestSupport.startAppWithModule();
        // The search menu item goes through the activity's options handler, as a menu tap would.
        activity.onOptionsItemSelected(MyAppMainPanel.searchMenu);
        AppTestSupport.waitFor("the search panel", () -> AppTestSupport.topPanel() == AppUIUtil.mySearchSubPanel);
        panel = AppUIUtil.mySearchSubPanel;
    }

    private void search(String text) {
        panel.searchEditText.setText(text);
        // The wait ends once the hit count text no longer ends in "?".
        AppTestSupport.waitFor("the hits of " + text, () -> !MySearchItemStartLayout.searchCountTextView_text.endsWith("?"));
    }

    /** In the list chooser that adding a word opens, makes a new list; returns the panel that adds the word. */
    private static MySearchAddToCustomCategorySubPanel addToNewList(String name) {
        AppTestSupport.tap("(New word list)");
        // The dialog is found by its name field, which is filled before the two confirming clicks.
        Dialog dialog = AppTestSupport.shownDialogWith(R.id.newCategoryNameEditText);
        ((EditText) dialog.findViewById(R.id.newCategoryNameEditText)).setText(name);
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        // The add panel is on top once the new list is made, and it is returned from there.
        AppTestSupport.waitFor("the add to own list panel", () -> AppTestSupport.topPanel() instanceof MySearchAddToCustomCategorySubPanel);
        return (MySearchAddToCustomCategorySubPanel) AppTestSupport.topPanel();
    }
}
