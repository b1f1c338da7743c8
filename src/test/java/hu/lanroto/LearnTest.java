/*
 * Tests learning on module A1, partly through the screens and partly by calling MyKnownRules,
 * MyLearnProperties and the system database directly. The start helper registers English and
 * Hungarian speech and grants the microphone before the app starts, so the speech and recognizer
 * modes never stop at a prompt. play, click, category and leave walk the category list and start
 * page into a mode and back out. spoken reads the texts said by two static TextToSpeech fields of
 * MyPlayMp3 through reflection, and waitForSpeech waits for that list to grow. After each test the
 * player is stopped and the server shut down.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BaseChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import hu.lanroto.circleprogress.ArcProgress;
import hu.lanroto.db.MyWordData;
import hu.lanroto.learn.MyCategoryItemLayout;
import hu.lanroto.learn.MyKnownRules;
import hu.lanroto.learn.MyLearnProperties;
import hu.lanroto.learn.MyModuleItemLayout;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.pay.MyPaySharewareOptionsDialog;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.stat.MyStatisticsDialog;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.util.MyUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Learning on the sample module A1 (its free list "Basic words", words 10001-10007). */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    @After
    public void stop() throws Throwable {
        // The main panel is still null when a test never reached start, as in the first part of
        // the known-rules test.
        if (AppUIUtil.myAppMainPanel != null) {
            // Stops playback so no speech or timers carry over into the next test.
            AppUIUtil.myAppMainPanel.stopPlay();
        }
        AppTestSupport.stopServer();
    }

    /** The app with A1 downloaded, on a phone with English and Hungarian speech and the microphone allowed. */
    private static void start() throws Throwable {
        // The speech languages and the microphone grant are set before the app starts, so the app
        // finds them from its first screen.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hu"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppTestSupport.startAppWithModule();
    }

    @Test
    public void homeShowsTheKnownPartOfEachModuleAndTheWeekChart() throws Throwable {
        start();
        // getOnlyDate keeps just the date, so the stats below fall on whole days before today.
        Date today = MyUtil.getOnlyDate(MyUtil.getTodayNow());
        // Writes one learning-stat row for A1 on each of the five days before today, so the week
        // chart has past days to draw.
        for (int day = 1; day <= 5; day++) {
            AppUtil.getSysDataDb().setLearnStat(MyUtil.getDateAfterNDay(today, -day), "A1", "FREE", 600, 600, 0, 5, 5, 0,
                    1, 1, 0, 0, 0, 0, 0, 0, 0, "LEARN_KNOWN", today, "10001", null, null);
        }
        // Marking one word known in play adds today's learning to the rows above.
        play(R.id.selectLearnButton, R.id.learnButton);
        waitForSpeech();
        AppUIUtil.myLearnPlaySubPanel.findViewById(R.id.knownImageButton).performClick();
        leave();
        AppUIUtil.openAndLoadHomeSubPanel();
        AppTestSupport.idle();

        MyModuleItemLayout a1 = null;
        // The home list shows one tile per module; only the A1 tile is kept.
        for (MyModuleItemLayout tile : find(AppUIUtil.myModuleSubPanel, MyModuleItemLayout.class)) {
            if ("A1".equals(tile.dbcode)) {
                a1 = tile;
            }
        }
        // If no A1 tile exists, a1 is null and this line fails with a NullPointerException.
        assertEquals("13 " + MyUtil.fordit(R.string._word_s_), a1.percentTextView.getText().toString());
        // 100 / 13 is about 7.69; the arc progress must match it to within 0.01.
        assertEquals(100f / 13, (Float) field(a1.moduleItemArcProgress, ArcProgress.class, "progress"), 0.01f);
        assertEquals(1, find(AppUIUtil.myModuleSubPanel, LineChart.class).size());
    }

    @Test
    public void categoriesShowFreeAndPaidListsAndAPaidListOffersThePurchase() throws Throwable {
        start();
        String texts = AppTestSupport.texts(AppUIUtil.myModuleCategorySubPanel);
        // The text starts with the free header in upper case, the free list with its subtitle and
        // word count (note the two spaces in "7  word(s)"), then the paid header and the all-words
        // entry.
        assertTrue(texts, texts.startsWith(" [" + MyUtil.fordit(R.string.Free_word_lists).toUpperCase() + "] [Basic words] [The first words] [7  word(s)] ["
                + MyUtil.fordit(R.string.Pay_word_lists).toUpperCase() + "] [" + MyUtil.fordit(R.string.All_words) + "]"));
        MyCategoryItemLayout free = category("Basic words");
        MyCategoryItemLayout food = category("Food and drink");
        // Only paid lists show the lock.
        assertFalse(free.lockLinearLayout.isShown());
        assertTrue(food.lockLinearLayout.isShown());

        // Tapping a paid list opens the purchase dialog over the category panel, which stays
        // shown.
        food.categoryItemMain2Layout.performClick();
        AppTestSupport.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyPaySharewareOptionsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppUIUtil.myModuleCategorySubPanel.isShown());
        ShadowDialog.getLatestDialog().dismiss();

        // several lists are picked by long presses; a paid one is refused
        free.categoryItemMain2Layout.performLongClick();
        food.categoryItemMain2Layout.performLongClick();
        assertEquals(MyUtil.fordit(R.string.Unregistered), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppUIUtil.myModuleCategorySubPanel.selectedCategoryV.size());
        View select = AppUIUtil.myModuleCategorySubPanel.findViewById(R.id.nextButton);
        assertTrue(select.isShown());
        // The next button opens the start page for the selection, titled with the module and the
        // list.
        select.performClick();
        AppTestSupport.idle();
        assertTrue(AppUIUtil.myLearnStartSubPanel.isShown());
        assertEquals("A1 - Beginner words / Alapszavak", ((TextView) AppUIUtil.myLearnStartSubPanel.findViewById(R.id.categoryItemTitleTextView)).getText());

        // a closed group stays closed when the list is built again
        AppUIUtil.myAppMainPanel.goBack();
        // Group 0 holds "Basic words"; after it is collapsed and the list rebuilt, it stays closed
        // while the paid group stays open.
        AppUIUtil.myModuleCategorySubPanel.myCategoryExpandableListView.collapseGroup(0);
        AppUIUtil.myModuleCategorySubPanel.refreshSubPanel();
        AppTestSupport.idle();
        texts = AppTestSupport.texts(AppUIUtil.myModuleCategorySubPanel);
        assertTrue(texts, !texts.contains("Basic words") && texts.contains("Food and drink"));
    }

    @Test
    public void learnStartSavesTheParametersOfAModeAndResetsThem() throws Throwable {
        start();
        // Opens the start page for the list directly, without a tap.
        category("Basic words").doOnCategoryClick();
        click(R.id.selectLearnButton);
        // Under Learn the check buttons are hidden.
        assertFalse(AppUIUtil.myLearnStartSubPanel.findViewById(R.id.checkWordButton).isShown());
        click(R.id.learnButton);
        // Choosing this mode shows a dialog first, and it must be dismissed before the start page
        // can be used.
        ShadowDialog.getLatestDialog().dismiss();
        MyComboBox enRepeat = AppUIUtil.myLearnStartSubPanel.findViewById(R.id.repeatEnWordCountMyComboBox);
        // The start page offers the default of 2 until a value is saved.
        assertEquals("2", enRepeat.getSelectedItemCode());
        enRepeat.setSelectedItem("5");
        click(R.id.startPlayButton);
        AppTestSupport.waitFor("the play panel", () -> AppUIUtil.myLearnPlaySubPanel != null && AppUIUtil.myLearnPlaySubPanel.isShown());
        // Starting saves the changed value under the mode's property key, and the play panel uses
        // it.
        assertEquals("5", AppUtil.getSysDataDb().getProperty("LEARN_REPEATENWORDCOUNT"));
        assertEquals(5, AppUIUtil.myLearnPlaySubPanel.learnProperties.repeatEnWordCount);

        // Returns from play to the parameter page, which shows the saved 5 again.
        AppUIUtil.myLearnPlaySubPanel.operation_LEARN_PARAMETERS();
        AppTestSupport.idle();
        enRepeat = AppUIUtil.myLearnStartSubPanel.findViewById(R.id.repeatEnWordCountMyComboBox);
        assertEquals("5", enRepeat.getSelectedItemCode());
        click(R.id.resetParametersImageButton);
        assertEquals("2", enRepeat.getSelectedItemCode());
        click(R.id.startPlayButton);
        // After a reset, starting removes the saved property instead of storing the default.
        assertEquals(null, AppUtil.getSysDataDb().getProperty("LEARN_REPEATENWORDCOUNT"));
        assertTrue(AppUIUtil.myLearnPlaySubPanel.isShown());
        // The error log must not exist; when it does, its text becomes the failure message.
        assertFalse(AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    @Test
    public void playShowsAndSpeaksTheWordsInEachModeAndMarksThemByTheKnownRules() throws Throwable {
        start();
        play(R.id.selectLearnButton, R.id.learnButton);
        waitForSpeech();
        // The word on screen is read before it is marked known, so it can be checked afterwards.
        String word = AppUIUtil.myLearnPlaySubPanel.curWordCode;
        AppUIUtil.myLearnPlaySubPanel.findViewById(R.id.knownImageButton).performClick();
        assertEquals(MyKnownRules.knownBoxNumber, MyKnownRules.getBoxNumber(word));
        leave();

        // the word learned is asked at once, but it may be checked only hours later
        play(R.id.selectCheckButton, R.id.checkWordButton);
        assertEquals(word, AppUIUtil.myLearnPlaySubPanel.curWordCode);
        View known = AppUIUtil.myLearnPlaySubPanel.findViewById(R.id.knownImageButton);
        // Twice, for the question and then for the first letters, the player stops with the known
        // button hidden and the start button continues.
        for (String step : new String[] {"the question", "the first letters"}) {
            AppTestSupport.waitFor(step, () -> AppUIUtil.myLearnPlaySubPanel.myPlayMp3.isStoppedPlaying);
            assertFalse(known.isShown());
            AppUIUtil.myLearnPlaySubPanel.findViewById(R.id.startImageButton).performClick();
        }
        // Only the full answer brings up the known button.
        AppTestSupport.waitFor("the answer", known::isShown);
        known.performClick();
        // The word became known only moments ago, so the click is refused with this toast and its
        // box stays at known.
        assertEquals(MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_), ShadowToast.getTextOfLatestToast());
        assertEquals(MyKnownRules.knownBoxNumber, MyKnownRules.getBoxNumber(word));
        leave();

        // Each pair is a main button and a mode button; 0 means the mode has no second button, and
        // play then skips the mode and Start clicks.
        int[][] modes = {{R.id.selectLearnButton, R.id.learnQuickButton}, {R.id.selectLearnButton, R.id.learnExampleButton},
            {R.id.selectLearnCarButton, 0}, {R.id.selectCheckButton, R.id.checkExampleButton}, {R.id.selectLearnCheckButton, 0}};
        for (int[] mode : modes) {
            // Each mode must start, say something and be left without writing the error log.
            play(mode[0], mode[1]);
            waitForSpeech();
            leave();
        }
        assertFalse(AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    @Test
    public void writingAWordLearnedYesterdayChecksIt() throws Throwable {
        start();
        // Twenty hours back, so the word's dates lie well before now.
        Date yesterday = new Date(System.currentTimeMillis() - 20 * 3600 * 1000L);
        // Stores a learn record for word 10007 of A1 with its dates set to twenty hours ago, so it
        // is old enough for check mode to ask.
        AppUtil.getSysDataDb().setLearnWord("A1", "10007", 1, yesterday, yesterday, null, 0, null, 0, "", yesterday, null, null);
        category("Basic words").doOnCategoryClick();
        click(R.id.selectCheckButton);
        click(R.id.checkWriteButton);
        click(R.id.startPlayButton);
        AppTestSupport.waitFor("the write panel", () -> AppUIUtil.myLearnWriteSubPanel != null && AppUIUtil.myLearnWriteSubPanel.isShown()
                && "10007".equals(AppUIUtil.myLearnWriteSubPanel.curWordCode));
        // The write panel shows the Hungarian side, and the English word is typed.
        assertEquals("víz", ((TextView) AppUIUtil.myLearnWriteSubPanel.findViewById(R.id.huWordTextView)).getText().toString());

        // a wrong key shows the right letter; then the word is typed to its end
        TextView written = AppUIUtil.myLearnWriteSubPanel.findViewById(R.id.enWordTextView);
        // The shown word has U+2006 spaces between its letters; with those removed, the first "_"
        // is the position of the next letter, as in "wa___" giving index 2, the letter 't' of
        // "water".
        char next = "water".charAt(written.getText().toString().replace("\u2006", "").indexOf('_'));
        // Any key other than the right one makes the panel show the right letter in a toast.
        key(letter -> letter != next);
        assertEquals(String.valueOf(next), ShadowToast.getTextOfLatestToast());
        // Each loop types the letter for the first blank until no "_" is left.
        while (written.getText().toString().contains("_")) {
            char letter = "water".charAt(written.getText().toString().replace("\u2006", "").indexOf('_'));
            key(key -> key == letter);
        }
        // The finished word is shown without the separating spaces.
        assertEquals("water", written.getText().toString());
        // A complete and correct spelling moves the word to the checked box.
        assertEquals(MyKnownRules.checkedBoxNumber, MyKnownRules.getBoxNumber("10007"));
    }

    @Test
    public void choosingTheMeaningGoesOnToTheNextWordAndCanMarkItKnown() throws Throwable {
        start();
        category("Basic words").doOnCategoryClick();
        click(R.id.selectLearnButton);
        click(R.id.learnChooseButton);
        click(R.id.startPlayButton);
        // The word code is empty until the first word is loaded, so the wait checks for that too.
        AppTestSupport.waitFor("the choose panel", () -> AppUIUtil.myLearnChooseSubPanel != null && AppUIUtil.myLearnChooseSubPanel.isShown()
                && !MyUtil.isEmpty(AppUIUtil.myLearnChooseSubPanel.curWordCode));
        String first = AppUIUtil.myLearnChooseSubPanel.curWordCode;
        // A wrong answer leaves the same word on the panel.
        answer(false).performClick();
        assertEquals(first, AppUIUtil.myLearnChooseSubPanel.curWordCode);
        // A right answer speaks, moves to another word and leaves the first in box 1.
        answer(true).performClick();
        waitForSpeech();
        AppTestSupport.waitFor("the next word", () -> !first.equals(AppUIUtil.myLearnChooseSubPanel.curWordCode));
        assertEquals(1, MyKnownRules.getBoxNumber(first));

        // a long press offers "select + known"
        String second = AppUIUtil.myLearnChooseSubPanel.curWordCode;
        answer(true).performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the long-press menu is the "select + known" entry.
        options.getListView().performItemClick(null, 1, 1);
        AppTestSupport.idle();
        // This choice puts the word straight into the known box.
        assertEquals(MyKnownRules.knownBoxNumber, MyKnownRules.getBoxNumber(second));
    }

    @Test
    public void statisticsShowTheCountsAndChartsOfTheLearning() throws Throwable {
        start();
        play(R.id.selectLearnButton, R.id.learnButton);
        waitForSpeech();
        AppUIUtil.myLearnPlaySubPanel.findViewById(R.id.knownImageButton).performClick();
        leave();
        // Tapping the list's percent area opens the statistics dialog.
        category("Basic words").percentLinearLayout.performClick();
        AppTestSupport.idle();

        MyStatisticsDialog dialog = (MyStatisticsDialog) ShadowDialog.getLatestDialog();
        String texts = AppTestSupport.dialogText();
        // One known word of the list's 7 is 14.3 percent, which the dialog shows as 14%.
        assertTrue(texts, texts.contains(MyUtil.fordit(R.string.Known) + ": 1" + MyUtil.fordit(R.string._word_s_) + ", 14%"));
        List<LineChart> lines = find(dialog.getWindow().getDecorView(), LineChart.class);
        // The dialog holds nine line charts and one bar chart.
        assertEquals(9, lines.size());
        assertEquals(1, find(dialog.getWindow().getDecorView(), BarChart.class).size());
        // the chart of words shown: 60 days, today last, with the words the play showed
        ChartData<?> shown = (ChartData<?>) field(lines.get(3), BaseChart.class, "data");
        List<? extends Entry> days = shown.dataSets.get(0).entries;
        assertEquals(60, days.size());
        // The last of the 60 entries is today and counts at least the one word shown in play.
        assertTrue(days.get(59).val >= 1);
    }

    @Test
    public void knownRulesLevelWordsUpOnlyAfterTheirWaits() throws Throwable {
        Date now = new Date();
        long hour = 3600 * 1000L;
        long day = 24 * hour;
        // Nine hours ago is past the 8-hour wait for a known word and is used on both sides of the
        // 2-hour display rule.
        Date hoursAgo9 = new Date(now.getTime() - 9 * hour);
        // boxes: displayed 1, known 2, checked n times n + 2
        assertEquals(0, MyKnownRules.getBoxNumberFull(null, null, null, 0));
        // A display date alone gives box 1; adding a known date gives 2; checked three times gives
        // 3 + 2 = 5.
        assertEquals(1, MyKnownRules.getBoxNumberFull(now, null, null, 0));
        assertEquals(2, MyKnownRules.getBoxNumberFull(now, now, null, 0));
        assertEquals(5, MyKnownRules.getBoxNumberFull(now, now, now, 3));
        // a known word may be checked after 8 hours, a word checked once after 9 days, three times after 30 days
        assertFalse(MyKnownRules.canLevelUpFull(now, new Date(now.getTime() - 7 * hour), null, 0));
        assertTrue(MyKnownRules.canLevelUpFull(now, hoursAgo9, null, 0));
        // A word checked once waits 9 days: 8 days is too early, 10 days enough.
        assertFalse(MyKnownRules.canLevelUpFull(now, now, new Date(now.getTime() - 8 * day), 1));
        assertTrue(MyKnownRules.canLevelUpFull(now, now, new Date(now.getTime() - 10 * day), 1));
        // Checked three times the wait is 30 days: 29 fails, 31 passes.
        assertFalse(MyKnownRules.canLevelUpFull(now, now, new Date(now.getTime() - 29 * day), 3));
        assertTrue(MyKnownRules.canLevelUpFull(now, now, new Date(now.getTime() - 31 * day), 3));
        // and only 2 hours after it was last shown
        assertFalse(MyKnownRules.canLevelUpFromDisplayedDateFull(new Date(now.getTime() - hour), hoursAgo9, null, 0));
        assertTrue(MyKnownRules.canLevelUpFromDisplayedDateFull(new Date(now.getTime() - 3 * hour), hoursAgo9, null, 0));

        // on the sample module: up to known, not checked at once, checked after the wait, and down again
        start();
        // The first level-up takes the unshown word to known, box 2; a second call right away is
        // refused.
        assertTrue(MyKnownRules.levelUp("10001", false));
        assertEquals(2, MyKnownRules.getBoxNumber("10001"));
        assertFalse(MyKnownRules.levelUp("10001", false));
        // Rewrites the record: last shown one hour ago, known nine hours ago.
        AppUtil.getSysDataDb().setLearnWord("A1", "10001", 1, new Date(now.getTime() - hour), hoursAgo9, null, 0, null, 0, "", now, null, null);
        // With these dates the call with true is refused and the call with false moves the word up
        // to box 3.
        assertFalse(MyKnownRules.levelUp("10001", true));
        assertTrue(MyKnownRules.levelUp("10001", false));
        assertEquals(3, MyKnownRules.getBoxNumber("10001"));
        // Two level-downs take the word from box 3 to box 1; a third is refused.
        assertTrue(MyKnownRules.levelDown("10001"));
        assertTrue(MyKnownRules.levelDown("10001"));
        assertEquals(1, MyKnownRules.getBoxNumber("10001"));
        assertFalse(MyKnownRules.levelDown("10001"));
    }

    @Test
    public void learnParametersAreSavedPerModeAndOnlyWhereTheyDifferFromTheDefault() throws Throwable {
        start();
        MyLearnProperties learn = new MyLearnProperties();
        learn.moduleCategorySubCategory.add("A1", "FREE", "Alapszavak", null);
        // With nothing saved, LEARN loads its defaults, which the next line checks.
        learn.fillParametersFromSavedParameters("LEARN", "A1");
        assertTrue(learn.enhuWordMode && learn.withRepeat5 && learn.displayUnknown && !learn.displayKnown);
        learn.repeatEnWordCount = 5;
        learn.displayKnown = true;
        // Saves only the values that differ from the mode's defaults: the repeat count is stored,
        // the unchanged English-Hungarian mode is not.
        learn.saveParameters();
        assertEquals("5", AppUtil.getSysDataDb().getProperty("LEARN_REPEATENWORDCOUNT"));
        assertEquals(null, AppUtil.getSysDataDb().getProperty("LEARN_ENHUMODE"));

        MyLearnProperties other = new MyLearnProperties();
        other.moduleCategorySubCategory = learn.moduleCategorySubCategory;
        other.fillParametersFromSavedParameters("LEARN", "A1");
        // A second properties object reads the saved value back.
        assertEquals(5, other.repeatEnWordCount);
        assertEquals(0, other.displayUnknownCount);
        // Parameters are per mode: LEARNQUICK has its own default of 1 despite the saved LEARN
        // value.
        other.fillParametersFromSavedParameters("LEARNQUICK", "A1");
        assertEquals(1, other.repeatEnWordCount);
        // check modes start from the Hungarian side, ask known words and never repeat by fives
        AppUtil.getSysDataDb().setProperty("CHECK_WITHREPEAT5", "YES");
        other.fillParametersFromSavedParameters("CHECK", "A1");
        assertTrue(!other.enhuWordMode && other.displayKnown && !other.displayUnknown && !other.withRepeat5);
        other.fillParametersFromSavedParameters("LEARNCAR", "A1");
        assertTrue(!other.withRepeat5 && !other.withGame5);

        // A reset removes the saved values, so LEARN reads its default 2 again.
        learn.resetParameters();
        other.fillParametersFromSavedParameters("LEARN", "A1");
        assertEquals(2, other.repeatEnWordCount);
    }

    /** Taps the first key of the write panel's keyboard whose letter fits. */
    private static void key(IntPredicate fits) {
        // Only shown buttons with a one-letter label count as keys; the first that fits is tapped
        // and the search stops there.
        for (Button key : find(AppUIUtil.myLearnWriteSubPanel, Button.class)) {
            if (key.isShown() && key.getText().length() == 1 && fits.test(key.getText().charAt(0))) {
                key.performClick();
                AppTestSupport.idle();
                return;
            }
        }
        // Reached when no shown key fits the predicate.
        throw new AssertionError("no such key");
    }

    /** The box of the right (or a wrong) answer on the choose panel. */
    private static View answer(boolean right) throws Throwable {
        // Loads the texts of the current word so the boxes can be compared with both its English
        // and its Hungarian text.
        MyWordData word = new MyWordData(AppUIUtil.myLearnChooseSubPanel.curWordCode, false);
        word.initText();
        int[] texts = {R.id.huWordTextView1, R.id.huWordTextView2, R.id.huWordTextView3, R.id.huWordTextView4};
        int[] boxes = {R.id.huWordImageView1, R.id.huWordImageView2, R.id.huWordImageView3, R.id.huWordImageView4};
        for (int i = 0; i < 4; i++) {
            String text = ((TextView) AppUIUtil.myLearnChooseSubPanel.findViewById(texts[i])).getText().toString();
            // right == matches picks the first box showing one of the word's texts when right is
            // true, and otherwise the first box showing neither.
            if (right == (text.equals(word.us_word) || text.equals(word.hu_word))) {
                return AppUIUtil.myLearnChooseSubPanel.findViewById(boxes[i]);
            }
        }
        throw new AssertionError("no such answer");
    }

    /** Taps the free list, then the buttons of a mode on the start pages and Start, until the play panel shows a word. */
    private static void play(int mainButton, int chooseButton) throws Throwable {
        category("Basic words").doOnCategoryClick();
        // The main button picks the group on the start page, such as learn or check.
        click(mainButton);
        if (chooseButton != 0) {
            click(chooseButton);
            // Some modes show a dialog when picked; it is dismissed so Start can be clicked.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            click(R.id.startPlayButton);
        }
        // Waits until the play panel is shown and has a word code, the sign that a word is being
        // played.
        AppTestSupport.waitFor("a word to play", () -> AppUIUtil.myLearnPlaySubPanel != null && AppUIUtil.myLearnPlaySubPanel.isShown()
                && !MyUtil.isEmpty(AppUIUtil.myLearnPlaySubPanel.curWordCode));
    }

    /** Back to the list of categories, as the Yes to "go back?" does, past the sync offer. */
    private static void leave() throws Throwable {
        // Passing false goes back the same way the Yes to the "go back?" question does.
        AppUIUtil.myAppMainPanel.goBack(false);
        AppTestSupport.idle();
        // Going back may offer a sync in a dialog; it is dismissed so the category list can be
        // used.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Runs the app until its speech engines say one more text. */
    private static void waitForSpeech() throws Throwable {
        // The count is taken before waiting, so only a text spoken after this call ends the wait.
        int said = spoken().size();
        AppTestSupport.waitFor("speech", () -> spoken().size() > said);
    }

    /** What the two speech engines of the player have said (they live as long as the process). */
    private static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        try {
            for (String name : new String[] {"cache1TTS", "cache2TTS"}) {
                // The fields are static, so null is passed as the object, and an engine not
                // created yet is skipped.
                TextToSpeech tts = (TextToSpeech) field(null, MyPlayMp3.class, name);
                if (tts != null) {
                    texts.addAll(shadowOf(tts).getSpokenTextList());
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test with the reflection error as the cause.
            throw new IllegalStateException(e);
        }
        return texts;
    }

    private static void click(int id) {
        // Clicks on the start page and runs the looper so the result is on screen before the next
        // step.
        AppUIUtil.myLearnStartSubPanel.findViewById(id).performClick();
        AppTestSupport.idle();
    }

    private static MyCategoryItemLayout category(String title) {
        for (MyCategoryItemLayout item : find(AppUIUtil.myModuleCategorySubPanel, MyCategoryItemLayout.class)) {
            // contentEquals compares the title's CharSequence with the string, whatever its
            // CharSequence type.
            if (title.contentEquals(item.categoryItemTitleTextView.getText())) {
                return item;
            }
        }
        // Fails when the list with this title is not among the current category items.
        throw new AssertionError(title + " is not on the screen");
    }

    /**
     * Walks the tree depth-first, root first, and keeps every view of the type, in layout order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A value the view keeps to itself (it draws it but gives no getter). */
    private static Object field(Object object, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the class given, not in its superclasses, so the caller
        // names the class that declares the field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
