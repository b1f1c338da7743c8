/*
 * Drives the own word list screens through AppTestSupport helpers that open panels, tap texts and
 * wait, then checks what was stored through AppUtil.getSysDataDb(). The steps inside each test
 * follow a set order: a list is saved with the special menu and left with the back key before the
 * own lists panel shows it, and a list is reopened from the learn start page to read back what was
 * saved. The local helpers add word rows through the editor's new row dialog, fill quiz answer
 * fields, and find a list's code by its shown name, so checks never depend on codes the app
 * assigns. One test reads a quiz XML back without any panel, to check the place of each answer.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import hu.lanroto.edit.MyQuizXml;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyDataStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Own word lists: the new list dialog, the list editor, save, rename, delete, folders. */
@RunWith(RobolectricTestRunner.class)
public class OwnListsTest {

    /**
     * Runs after every test, passed or failed, to stop the server that AppTestSupport uses.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void anOwnListIsMadeInAFolderFilledSavedAndLearned() throws Throwable {
        AppTestSupport.openOwnLists();
        // Makes the list "Animals" in the folder "Pets"; the own lists panel later shows that
        // folder in capitals, as "[PETS]".
        AppTestSupport.newList("Animals", "Pets");
        // Two rows go in through the editor's new row dialog, and the database check below tells
        // the module's word from the list's own by them.
        addRow("dog", "kutya");
        addRow("house", "ház");
        // The special menu saves the edited list before the editor is left.
        AppTestSupport.menu(MyAppMainPanel.specMenu);

        // Back from the editor puts the own lists panel on top; idle lets the queued UI work
        // finish before it is checked.
        AppUIUtil.handleBackKey();
        AppTestSupport.idle();
        assertEquals(AppUIUtil.myCategorySubPanel, AppTestSupport.topPanel());
        String ownLists = AppTestSupport.texts(AppUIUtil.myCategorySubPanel);
        // The expected text has the folder and name side by side and a count of 2 rows, written
        // with two spaces as the app shows it.
        assertTrue(ownLists, ownLists.contains("[PETS] [Animals]") && ownLists.contains("[2  word(s)]"));
        // the word typed as the module has it is the module's word; the other one is the list's own
        MyDataStore words = AppUtil.getSysDataDb().getLearnCategoryDetails("CUSTOM", listCode("Animals"), null, true);
        assertEquals("10006", words.getStringValueAt(1, "word_code"));
        // Row 0 is the own word: its code leads to the extension rows, whose word1 holds the typed
        // "dog".
        assertEquals("dog", AppUtil.getSysDataDb().getLearnWordExts(words.getStringValueAt(0, "word_code")).getStringValueAt(0, "word1"));

        // Tapping the list name opens its learn start page, and the Learn text there shows the
        // saved list can be learned.
        AppTestSupport.tap(AppUIUtil.myCategorySubPanel, "Animals");
        AppTestSupport.waitFor("the learn start page", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnStartSubPanel);
        assertTrue(AppTestSupport.texts(AppUIUtil.myLearnStartSubPanel).contains("[Learn]"));

        AppTestSupport.menu(MyAppMainPanel.searchMenu);
        AppTestSupport.waitFor("the search panel", () -> AppTestSupport.topPanel() == AppUIUtil.mySearchSubPanel);
        // Setting the text starts the search with no button; the wait ends once the own pair
        // "dog"/"kutya" is among the hits.
        AppUIUtil.mySearchSubPanel.searchEditText.setText("dog"); // the search finds the list's own words too
        AppTestSupport.waitFor("the own word found", () -> AppTestSupport.texts(AppUIUtil.mySearchSubPanel).contains("[dog] [kutya]"));
    }

    @Test
    public void aQuizKeepsItsAnswersAndIsRenamedAndDeletedThroughTheMenus() throws Throwable {
        AppTestSupport.openOwnLists();
        // newQuiz makes a quiz list, later found under the name "Capitals".
        AppTestSupport.newQuiz();

        // In a quiz list the add button opens the quiz row dialog, told apart from the word pair
        // dialog by its subitem layout.
        AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.addRowButton).performClick();
        Dialog row = AppTestSupport.shownDialogWith(R.id.quizSubitem0LinearLayout);
        // Subitem 0 holds the question and subitem 1 the right answer.
        answer(row, R.id.quizSubitem0LinearLayout, "Capital of France?");
        answer(row, R.id.quizSubitem1LinearLayout, "Paris");
        // The wrong answers button opens subitems 2 and 3, so it is clicked before they are
        // filled.
        row.findViewById(R.id.wrongAnswersButton).performClick();
        answer(row, R.id.quizSubitem2LinearLayout, "Lyon");
        answer(row, R.id.quizSubitem3LinearLayout, "Nice");
        row.findViewById(R.id.okButton).performClick();
        // Save and then back, as in the word list test, so the quiz shows on the own lists panel.
        AppTestSupport.menu(MyAppMainPanel.specMenu);
        AppUIUtil.handleBackKey();
        AppTestSupport.idle();

        AppTestSupport.tap(AppUIUtil.myCategorySubPanel, "Capitals");
        AppTestSupport.waitFor("the learn start page", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnStartSubPanel);
        AppTestSupport.menu(MyAppMainPanel.otherMenu);
        // The rename entry of the other menu opens the new list dialog filled with the current
        // name, which the assertion below checks.
        AppTestSupport.tap("Modify the name of word list");
        Dialog dialog = AppTestSupport.shownDialogWith(R.id.okNewCategoryButton);
        EditText name = dialog.findViewById(R.id.newCategoryNameEditText);
        assertEquals("Capitals", name.getText().toString());
        name.setText("World capitals");
        // Two clicks: the dialog has a step after the name, and the second click confirms it.
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.texts(AppUIUtil.myCategorySubPanel).contains("[World capitals]"));

        AppTestSupport.tap(AppUIUtil.myCategorySubPanel, "World capitals");
        AppTestSupport.waitFor("the learn start page", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnStartSubPanel);
        // The editor opens again from the learn start page, so the answers below are read back
        // from what was saved.
        AppTestSupport.tap(AppUIUtil.myLearnStartSubPanel, "Edit word list");
        AppTestSupport.waitFor("the list editor", () -> AppTestSupport.topPanel() == AppUIUtil.myCategoryEditSubPanel);
        // Scrolls the editor's list so the quiz row is laid out before its text is tapped.
        AppUIUtil.myCategoryEditSubPanel.categoryEditListView.setSelection(1);
        AppTestSupport.idle();
        AppTestSupport.tap(AppUIUtil.myCategoryEditSubPanel, "Capital of France?");
        String answers = AppTestSupport.texts(AppTestSupport.shownDialogWith(R.id.quizSubitem0LinearLayout).getWindow().getDecorView());
        // The answers come back in their places: the question, the right answer, then the two
        // wrong ones after their heading.
        assertTrue(answers, answers.contains("[Capital of France?]") && answers.contains("[Paris] [Wrong answers:] [Lyon] [Nice]"));
        AppTestSupport.shownDialogWith(R.id.quizSubitem0LinearLayout).dismiss();

        // The word code of the first row is taken before the delete, so the check afterwards can
        // look for its extension rows.
        String word = AppUtil.getSysDataDb().getLearnCategoryDetails("CUSTOM", listCode("World capitals"), null, true).getStringValueAt(0, "word_code");
        AppTestSupport.menu(MyAppMainPanel.otherMenu);
        AppTestSupport.tap("Delete word list");
        // Confirming the delete puts the own lists panel on top, with no custom list left and no
        // extension rows of the deleted quiz word.
        AppTestSupport.tap("Yes");
        assertEquals(AppUIUtil.myCategorySubPanel, AppTestSupport.topPanel());
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategoryCount("CUSTOM"));
        assertEquals(0, AppUtil.getSysDataDb().getLearnWordExts(word).getRowCount());
    }

    @Test
    public void aQuizRowWithoutAQuestionKeepsEachAnswerInItsPlace() throws Throwable {
        // Only the app start is needed: the quiz XML is built and read with no panel open.
        AppTestSupport.startApp();
        MyQuizXml quiz = new MyQuizXml();
        // Rows 1 and 2 are set and row 0, the question, is left out; "Paris" is marked as the good
        // answer.
        quiz.setRowQuiz(1, "Paris", true, null, null, null, null);
        quiz.setRowQuiz(2, "Lyon", false, null, null, null, null);
        MyQuizXml read = new MyQuizXml();
        // Reading back into a new object shows that a missing row 0 shifts nothing: text(0) stays
        // null and the answers stay at 1 and 2.
        read.setQuizXml(quiz.getQuizXml(), null, null);
        assertEquals(null, read.text(0));
        assertEquals("Paris", read.text(1));
        assertTrue(read.isGoodAnswer(1));
        assertEquals("Lyon", read.text(2));
    }

    @Test
    public void aListWithoutANameAndHalfFilledRowsAreRefused() throws Throwable {
        AppTestSupport.openOwnLists();
        // On the own lists panel the special menu opens the new list dialog.
        AppTestSupport.menu(MyAppMainPanel.specMenu);
        Dialog dialog = AppTestSupport.shownDialogWith(R.id.okNewCategoryButton);
        EditText name = dialog.findViewById(R.id.newCategoryNameEditText);
        name.setText(""); // the suggested name taken away
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        AppTestSupport.idle();
        // The empty name is refused only after both clicks, with a message naming the Name field;
        // the dialog stays open and no list is stored.
        assertTrue(AppTestSupport.dialogText().contains("You must fill in this field! (Name)"));
        AppTestSupport.tap("OK");
        assertTrue(dialog.isShowing());
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategoryCount("CUSTOM"));

        dialog.findViewById(R.id.cancelNewCategoryButton).performClick(); // "Previous": back to the name
        name.setText("Colours");
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        AppTestSupport.waitFor("the list editor", () -> AppTestSupport.topPanel() == AppUIUtil.myCategoryEditSubPanel);

        // Each entry holds the English text, the Hungarian text and the expected message: an empty
        // Hungarian side is a missing field, and "1. red 2. blue" is refused at its numbered item
        // with a syntax error.
        for (String[] mistake : new String[][] {{"red", "", "You must fill in this field!"}, {"1. red 2. blue", "piros", "Syntax error: '1.'"}}) {
            Dialog row = addRow(mistake[0], mistake[1]);
            assertTrue(AppTestSupport.dialogText(), AppTestSupport.dialogText().contains(mistake[2]));
            AppTestSupport.tap("OK");
            // A refused row keeps its dialog open, so it is dismissed by hand before the next try.
            assertTrue(row.isShowing());
            row.dismiss();
        }
        addRow("red", "piros");
        // Brings the top of the editor's list, where the list name field is, into view before that
        // field is looked up.
        AppUIUtil.myCategoryEditSubPanel.categoryEditListView.setSelection(0);
        AppTestSupport.idle();
        EditText listName = AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.newCategoryNameEditText);
        listName.setText("");
        // Saving with the name cleared is refused with a message about the word list name, and the
        // count of 0 shows the valid row was not written either.
        AppTestSupport.menu(MyAppMainPanel.specMenu);
        assertTrue(AppTestSupport.dialogText().contains("You must fill in this field! (Word list name)"));
        AppTestSupport.tap("OK");
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", listCode("Colours"), null));
    }

    /** Adds a row through the editor's new row dialog; returns the dialog. */
    private static Dialog addRow(String en, String hu) {
        AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.addRowButton).performClick();
        // The word pair dialog is found by its new row layout; a quiz row dialog would be found by
        // its subitem layout instead.
        Dialog row = AppTestSupport.shownDialogWith(R.id.newRowLinearLayout);
        ((EditText) row.findViewById(R.id.enSearchWordEditText)).setText(en);
        ((EditText) row.findViewById(R.id.huSearchWordEditText)).setText(hu);
        // The dialog is returned even after OK, so a caller can check whether it stayed open on a
        // refused row.
        row.findViewById(R.id.okButton).performClick();
        AppTestSupport.idle();
        return row;
    }

    /**
     * Every quiz subitem has an answer field with the same id, so the field is looked up inside
     * the given subitem rather than in the whole dialog.
     */
    private static void answer(Dialog row, int subitem, String text) {
        ((EditText) ((ViewGroup) row.findViewById(subitem)).findViewById(R.id.answerSearchWordEditText)).setText(text);
    }

    /**
     * Scans the custom lists row by row and returns the code of the first one whose name matches;
     * no match fails the test with an AssertionError.
     */
    private static String listCode(String name) throws Throwable {
        MyDataStore lists = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null);
        for (int row = 0; row < lists.getRowCount(); row++) {
            if (name.equals(lists.getStringValueAt(row, "name"))) {
                return lists.getStringValueAt(row, "category_code");
            }
        }
        throw new AssertionError("no list " + name);
    }
}
