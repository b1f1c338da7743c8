/*
 * Drives the learning modes of the sample module through the real screens under Robolectric. Each
 * test opens a mode, usually by tapping through the free list and the learn start page, then
 * checks the panel on top, its visible texts or the results object it fills. The static helpers
 * keep no state of their own. They read the panels held in AppUIUtil's static fields, so each
 * works only once its panel has been opened. The pair helpers find cells through the MyWordData
 * tag on each child view, and the microphone helper answers both the app's own question and the
 * system permission request.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import hu.lanroto.db.MyWordData;
import hu.lanroto.learn.MyLearnCountDownSubPanel;
import hu.lanroto.learn.MyLearnPanelInputs;
import hu.lanroto.learn.MyLearnPanelResults;
import hu.lanroto.learn.MyLearnProperties;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/** Learning modes on the sample module: pair, tell, speech, the quiz start page and count-down. */
@RunWith(RobolectricTestRunner.class)
public class LearnModesTest {

    /**
     * Runs after every test, passing or failing, so the server that AppTestSupport started is not
     * left running into the next test.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void pairBoardsFromTheLearnStartPage() throws Throwable {
        // After this call the start page has been left and the mode is starting; waitFor then
        // polls until the pair panel is the top panel.
        startMode(R.id.learnPairButton);
        AppTestSupport.waitFor("the pair panel", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnPairSubPanel);
        ViewGroup en = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.enWordsLinearLayout);
        ViewGroup hu = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.huWordsLinearLayout);
        // boardCodes fails on any code shown twice in a column, so a size of 5 means five
        // different words on the English side.
        assertEquals(5, boardCodes(en).size());
        // Equal code sets on both sides mean each English cell has exactly one Hungarian partner
        // on this board.
        assertEquals(boardCodes(en), boardCodes(hu));
        assertTrue(AppTestSupport.texts(AppUIUtil.myLearnPairSubPanel).contains("[1/7]"));

        // The Hungarian partner of the second English word is looked up before any click, so
        // clicking it after English word 0 is sure to be a mismatch.
        View wrong = cellOf(hu, code(en.getChildAt(1)));
        en.getChildAt(0).performClick();
        wrong.performClick();
        // A wrong pair leaves both cells enabled, so they can still be paired.
        assertTrue(wrong.isEnabled() && en.getChildAt(0).isEnabled());
        cellOf(hu, code(en.getChildAt(0))).performClick();
        // The right pair disables the English cell, and pairAll later skips disabled cells.
        assertFalse(en.getChildAt(0).isEnabled());

        // Clearing the first board moves the counter from [1/7] to [2/7].
        pairAll();
        AppTestSupport.waitFor("the next board", () -> AppTestSupport.texts(AppUIUtil.myLearnPairSubPanel).contains("[2/7]"));
    }

    @Test
    public void pairAsAMiniGameOfPlayGoesBackToPlay() throws Throwable {
        startMode(R.id.learnButton);
        answerMicrophone(false); // play asks for the microphone and goes on without it
        AppTestSupport.waitFor("the play panel", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnPlaySubPanel);
        // the game that variedGame queues once a minute
        MyVector game = new MyVector();
        // Putting this operation at the head of the player's queue and starting the player runs
        // the pair game at once instead of waiting for the play loop to queue it.
        game.add("RANDOM_LEARNPAIR");
        AppUIUtil.myLearnPlaySubPanel.myPlayMp3.addOperationVAtStart(game);
        AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
        AppTestSupport.waitFor("the pair game", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnPairSubPanel);

        // waitFor polls this condition again and again, so the condition also does the work: on
        // each poll it pairs whatever board is on top until control passes back to the play panel.
        AppTestSupport.waitFor("the play panel again", () -> {
            if (AppTestSupport.topPanel() == AppUIUtil.myLearnPairSubPanel) {
                pairAll(); // one or two boards
            }
            return AppTestSupport.topPanel() == AppUIUtil.myLearnPlaySubPanel;
        });
        AppTestSupport.waitFor("play going on", () -> {
            // isPlaying may throw a checked Throwable, which the condition cannot pass on, so it
            // is wrapped in an AssertionError and fails the test.
            try {
                return AppUIUtil.myLearnPlaySubPanel.myPlayMp3.isPlaying();
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
        });
    }

    @Test
    public void aPairBoardHoldsEachWordOnceAndKeepsItsFaultsAndFirstAnswers() throws Throwable {
        // Goes through no start page: the test builds the properties, inputs and results itself
        // and hands them to the pair panel directly.
        AppTestSupport.startAppWithModule();
        MyLearnProperties properties = new MyLearnProperties();
        properties.moduleCategorySubCategory = new MyModuleCategorySubCategory("A1", "FREE", "Alapszavak", null);
        MyLearnPanelInputs inputs = new MyLearnPanelInputs();
        inputs.playItemWordCodeV.add("10006"); // house
        // as a game hands them over: the task word and a repeated word among the wrong answers
        MyVector wrong = new MyVector();
        // The list holds the task word 10006 itself and 10002 twice, so the board has to drop
        // these duplicates to show each word once.
        for (String code : new String[] {"10001", "10006", "10002", "10002", "10003", "10004"}) {
            wrong.add(MyWordData.toMyWordData(code));
        }
        // The wrong answers are keyed by the code of the task word they belong to.
        inputs.wrongAnswerHashMap.put("10006", wrong);
        MyLearnPanelResults results = new MyLearnPanelResults("LEARNPAIR");
        AppUIUtil.openLearnPairSubPanel();
        AppUIUtil.myLearnPairSubPanel.loadLearnPairPanel2PlayThenGoBack(properties, inputs, results, new MyVector());
        AppTestSupport.idle();

        ViewGroup en = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.enWordsLinearLayout);
        ViewGroup hu = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.huWordsLinearLayout);
        // Compared as sets because the order of the cells on the board is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("10001", "10002", "10003", "10004", "10006")), new HashSet<>(boardCodes(en)));
        assertEquals(boardCodes(en), boardCodes(hu));
        cellOf(en, "10006").performClick();
        cellOf(hu, "10001").performClick(); // house - szia: a fault
        pairAll();

        // One results entry for the single task word, even though five words were on the board.
        assertEquals(1, results.size());
        assertEquals(5, results.getAnswerCountFromWordCode("10006"));
        assertEquals(1, results.getFaultCountFromWordCode("10006"));
        int score = results.getScoreFromWordCode("10006");
        assertTrue("score " + score, score >= 250 && score <= 500); // one fault: 250 and half the time bonus
        // The wrong first pick is kept as the first answer although the word was paired correctly
        // afterwards; the second call with the same code returns the same value.
        assertEquals("10001", results.getFirstAnswerWordCode("10006"));
        assertEquals("10001", results.getFirstAnswerWordCode("10006", "10001"));
        AppTestSupport.waitFor("the caller again", () -> AppTestSupport.topPanel() == AppUIUtil.myModuleCategorySubPanel);
    }

    @Test
    public void tellShowsAWordAndWaitsForNext() throws Throwable {
        startMode(R.id.learnTellButton);
        AppTestSupport.waitFor("the tell panel", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnTellSubPanel);
        // The tell panel shows its prompt sentence once the first word has been told.
        AppTestSupport.waitFor("the word told", () -> AppTestSupport.texts(AppUIUtil.myLearnTellSubPanel).contains("Start saying an arbitrary sentence out loud!"));
        assertTrue(AppTestSupport.texts(AppUIUtil.myLearnTellSubPanel).contains("[1/7]"));

        // Next moves the counter from [1/7] to [2/7].
        AppTestSupport.tap(AppUIUtil.myLearnTellSubPanel, "Next");
        AppTestSupport.waitFor("the next word", () -> AppTestSupport.texts(AppUIUtil.myLearnTellSubPanel).contains("[2/7]"));
    }

    @Test
    public void simulatedPlayersGetResultsForAWordWithoutWrongAnswers() throws Throwable {
        MyLearnPanelInputs inputs = new MyLearnPanelInputs();
        // No wrongAnswerHashMap entry is given for 10006, so each simulated player must get by
        // without wrong answers.
        inputs.playItemWordCodeV.add("10006");
        // Assuming the existing one-in-five rate, 200 runs all missing the fault branch has a
        // chance of 0.8^200, about 4e-20, so that branch is practically sure to run.
        for (int run = 0; run < 200; run++) { // faults are drawn at random, in about one run of five
            MyLearnPanelResults results = new MyLearnPanelResults("LEARNCHOOSE");
            // Each run uses a new results object, so the one entry asserted below belongs to this
            // run alone.
            results.addRandomResults(inputs);
            assertEquals(1, results.size());
        }
    }

    @Test
    public void speechNeedsTheMicrophoneAndJudgesWhatWasSaid() throws Throwable {
        startMode(R.id.learnRecognizerWordButton);
        // A denied microphone shows the toast "Error" and leaves the category panel on top, as the
        // next two lines check.
        answerMicrophone(false);
        assertEquals("Error", toast());
        assertEquals(AppUIUtil.myModuleCategorySubPanel, AppTestSupport.topPanel());

        // openMode and not startMode, because the app is already running from the first attempt.
        openMode(R.id.learnRecognizerWordButton);
        answerMicrophone(true);
        AppTestSupport.waitFor("the speech panel", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnRecognizerSubPanel);
        assertTrue(AppTestSupport.texts(AppUIUtil.myLearnRecognizerSubPanel).contains("[1/7]"));
        String word = ((TextView) AppUIUtil.myLearnRecognizerSubPanel.findViewById(R.id.enWordTextView)).getText().toString();

        // A sentence that merely contains the word is rejected; the recognizer intent asked for US
        // English, the panel shows the heard text and a retry toast.
        ShadowSpeechRecognizer recognizer = speak("the houses");
        assertEquals("en-US", recognizer.getLastRecognizerIntent().getStringExtra("android.speech.extra.LANGUAGE"));
        assertEquals("Please try again!", toast());
        assertTrue(AppTestSupport.texts(AppUIUtil.myLearnRecognizerSubPanel).contains("[the houses"));
        speak(word + "s"); // a longer word that only begins with it is not the word
        // The known mark stays hidden after a miss.
        assertEquals(View.GONE, AppUIUtil.myLearnRecognizerSubPanel.findViewById(R.id.messageKnownImageView).getVisibility());

        // Upper case plus a trailing "!" still matches, so the known mark shows.
        speak(word.toUpperCase() + "!"); // case and punctuation do not count
        assertEquals(View.VISIBLE, AppUIUtil.myLearnRecognizerSubPanel.findViewById(R.id.messageKnownImageView).getVisibility());
        // Advances the paused main looper by three seconds so delayed work runs before the wait
        // for the second word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.waitFor("the next word", () -> AppTestSupport.texts(AppUIUtil.myLearnRecognizerSubPanel).contains("[2/7]"));
    }

    @Test
    public void aQuizGameOpensWithItsStartPageAndACountDown() throws Throwable {
        AppTestSupport.openOwnLists();
        // makeQuiz leaves the list editor, so "Capitals" is on the category panel to be tapped.
        makeQuiz();
        AppTestSupport.tap(AppUIUtil.myCategorySubPanel, "Capitals");
        AppTestSupport.waitFor("the learn start page", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnStartSubPanel);
        // A quiz list hides the Learn choice on the start page; only the game buttons are offered.
        assertFalse(AppUIUtil.myLearnStartSubPanel.findViewById(R.id.selectLearnButton).isShown());
        AppUIUtil.myLearnStartSubPanel.findViewById(R.id.selectGameComputerButton).performClick();
        // The computer game puts its own panel on top, and it is kept for the steps below.
        View game = (View) AppTestSupport.topPanel();
        // The first tap of gameStartButton brings up the nickname field, and the second, after a
        // name is typed, starts the game.
        game.findViewById(R.id.gameStartButton).performClick();
        AppTestSupport.waitFor("the name", () -> game.findViewById(R.id.gameNickNameEditText) != null);
        ((EditText) game.findViewById(R.id.gameNickNameEditText)).setText("Kati");
        game.findViewById(R.id.gameStartButton).performClick();
        AppTestSupport.waitFor("the players", () -> AppTestSupport.texts(game).contains("[Ready!]"));
        AppTestSupport.tap(game, "Ready!");

        // texts joins every visible text as " [text]", so this matches the start page's title, its
        // question and its Next button in that order.
        AppTestSupport.waitFor("the start page", () -> AppTestSupport.texts((View) AppTestSupport.topPanel()).contains("[Capital cities] [Which city is it?] [Next]"));
        AppTestSupport.tap((View) AppTestSupport.topPanel(), "Next");
        AppTestSupport.waitFor("the count-down", () -> AppTestSupport.topPanel() instanceof MyLearnCountDownSubPanel);
        View countDown = (View) AppTestSupport.topPanel();
        // Each step must be the only text on the count-down panel, since texts is compared with
        // equals, not contains.
        for (String step : new String[] {"[3]", "[2]", "[1]", "[GO]"}) {
            AppTestSupport.waitFor("the count-down " + step, () -> AppTestSupport.texts(countDown).equals(" " + step));
        }
        // The choose panel shows a question from the quiz, both of which begin with "Capital of".
        AppTestSupport.waitFor("the first question", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnChooseSubPanel
                && AppTestSupport.texts(AppUIUtil.myLearnChooseSubPanel).contains("[Capital of "));
        TextView timer = AppUIUtil.myLearnChooseSubPanel.findViewById(R.id.timerTextView);
        AppTestSupport.waitFor("the timer running", () -> timer.isShown() && timer.getText().length() > 0);
        // The timer text must parse as a number above zero once the question is up.
        assertTrue(MyUtil.stringToInt(timer.getText().toString()) > 0);
    }

    /** Starts the app with the sample module and the mode on its free list. */
    private static void startMode(int modeButton) throws Throwable {
        AppTestSupport.startAppWithModule();
        openMode(modeButton);
    }

    /** Opens the free list of the sample module, Learn, the mode's button and Start. */
    private static void openMode(int modeButton) {
        // Starts from the category panel, where "Basic words" is the free list of the sample
        // module.
        AppTestSupport.tap(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        AppTestSupport.waitFor("the learn start page", () -> AppTestSupport.topPanel() == AppUIUtil.myLearnStartSubPanel);
        // The order matters: Learn shows the mode buttons, the mode button picks the mode, and
        // only then Start opens it.
        AppUIUtil.myLearnStartSubPanel.findViewById(R.id.selectLearnButton).performClick();
        AppUIUtil.myLearnStartSubPanel.findViewById(modeButton).performClick();
        AppUIUtil.myLearnStartSubPanel.findViewById(R.id.startPlayButton).performClick();
        // Runs the main looper so the click handlers finish before the caller checks the screen.
        AppTestSupport.idle();
    }

    /** Answers the app's microphone question, and then the system's, as a user does. */
    private static void answerMicrophone(boolean allow) {
        // The app asks in its own dialog first; only "Continue" there leads to the system request.
        AppTestSupport.waitFor("the microphone question", () -> AppTestSupport.dialogText().contains("Record Audio permission"));
        AppTestSupport.tap("Continue");
        ShadowActivity activity = shadowOf(MyUtil.getCurActivity());
        // Reads the permissions the activity asked for, and the next line requires that this is
        // only RECORD_AUDIO.
        String[] asked = activity.getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        if (allow) {
            // Granting in the shadow application makes later permission checks agree with the
            // answer given below; on a denial nothing is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The result carries the requested names and one grant or denial code under the extras a
        // permission request returns.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Delivers the answer as the result of the activity started for the request, so the app
        // handles it as the user's reply to the system request.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        AppTestSupport.idle();
    }

    /** The text of the app's toast on screen (a toast shown again soon after only gets a new text). */
    private static String toast() {
        // Reads the text view inside the app's own toast layout; a toast without that layout would
        // make this throw.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_TextView)).getText().toString();
    }

    /** Touches the speak button and lets the recognizer hear the text. */
    private static ShadowSpeechRecognizer speak(String text) {
        // The same uptime serves as both the down time and the event time of the touch.
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN at (1, 1) on the voice view is what starts listening.
        AppUIUtil.myLearnRecognizerSubPanel.findViewById(R.id.voiceanimationView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The touch creates or reuses a recognizer; the latest one is the one listening now.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // Ready-for-speech comes before the results, in the order a real recognizer reports them.
        recognizer.triggerOnReadyForSpeech(new Bundle());
        Bundle results = new Bundle();
        // A single candidate, so the panel judges exactly this text.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        recognizer.triggerOnResults(results);
        AppTestSupport.idle();
        return recognizer;
    }

    /** Pairs each English word left on the pair board with its Hungarian cell. */
    private static void pairAll() {
        ViewGroup en = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.enWordsLinearLayout);
        ViewGroup hu = AppUIUtil.myLearnPairSubPanel.findViewById(R.id.huWordsLinearLayout);
        // Disabled English cells were paired before and are skipped, so this can be called on a
        // board already half done.
        for (int i = 0; i < en.getChildCount(); i++) {
            if (en.getChildAt(i).isEnabled()) {
                en.getChildAt(i).performClick();
                // The code is read again from the English cell clicked just now, and its Hungarian
                // partner is found by that code.
                cellOf(hu, code(en.getChildAt(i))).performClick();
            }
        }
        // Lets the panel react after the last pair, for example by moving on to the next board.
        AppTestSupport.idle();
    }

    private static String code(View cell) {
        // Each cell's tag must be a MyWordData; another tag would fail the cast.
        return ((MyWordData) cell.getTag()).word_code;
    }

    private static View cellOf(ViewGroup column, String code) {
        // Linear search by word code; a missing code fails the test with an AssertionError instead
        // of returning null.
        for (int i = 0; i < column.getChildCount(); i++) {
            if (code.equals(code(column.getChildAt(i)))) {
                return column.getChildAt(i);
            }
        }
        throw new AssertionError("no cell of " + code);
    }

    private static Set<String> boardCodes(ViewGroup column) {
        Set<String> codes = new HashSet<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            // Set.add returns false for a code already present, so a duplicate cell fails here
            // with the code in the message.
            assertTrue("twice on the board: " + code(column.getChildAt(i)), codes.add(code(column.getChildAt(i))));
        }
        return codes;
    }

    /** Makes the quiz list "Capitals" with a start page and two questions in the list editor, and saves it. */
    private static void makeQuiz() throws Throwable {
        // Opens an empty quiz in the list editor, which the loop fills one row at a time.
        AppTestSupport.newQuiz();
        for (String[] quiz : new String[][] {{"Capital of France?", "Paris", "Lyon", "Nice"}, {"Capital of Italy?", "Rome", "Milan", "Turin"}}) {
            AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.addRowButton).performClick();
            Dialog row = AppTestSupport.shownDialogWith(R.id.quizSubitem0LinearLayout);
            // The wrong-answer button is pressed before the four texts are typed.
            row.findViewById(R.id.wrongAnswersButton).performClick();
            int[] items = {R.id.quizSubitem0LinearLayout, R.id.quizSubitem1LinearLayout, R.id.quizSubitem2LinearLayout, R.id.quizSubitem3LinearLayout};
            // Texts go in order: the question in subitem 0, then the three answers in subitems 1
            // to 3.
            for (int i = 0; i < items.length; i++) {
                ((EditText) row.findViewById(items[i]).findViewById(R.id.answerSearchWordEditText)).setText(quiz[i]);
            }
            row.findViewById(R.id.okButton).performClick();
        }
        // The menu action on the editor comes before the back key, so the list is kept when the
        // editor is left.
        AppTestSupport.menu(MyAppMainPanel.specMenu);
        AppUIUtil.handleBackKey();
        AppTestSupport.idle();
    }
}
