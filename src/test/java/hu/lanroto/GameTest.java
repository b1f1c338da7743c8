/*
 * End-to-end tests of group games driven through MyGameTeacherSubPanel. Taps on its texts move it
 * through stages that its windowType field names, such as "JOIN", "RESULT", "SCORE" and "INVITE".
 * The local server's Games.games map, keyed by game PIN, shows the server's side of each game.
 * ask() sends the requests that another device would send, with values Base64-encoded and then
 * URL-encoded. top() gives the sub panel last opened on the main panel's stack, and play() answers
 * learning tasks until that panel leaves the top.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.lanroto.game.MyGameTeacherSubPanel;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.server.Games;
import hu.lanroto.server.LocalServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Before
    public void soundsPlay() {
        // the host's media player plays the game's sounds (Robolectric's knows no sound file by itself)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void aTeacherGameRunsFromCreatingToTheAnalyzerWithinThePlayerLicence() throws Throwable {
        AppTestSupport.startAppWithModule();
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        AppTestSupport.tapText(top(), "Group game");
        AppTestSupport.tapText(top(), "Teacher game");
        MyGameTeacherSubPanel game = (MyGameTeacherSubPanel) top();
        AppTestSupport.tapText(game, "Learn by pairing");
        // Choosing "Learn by pairing" sets the maximum player count to 3, and that value reaches
        // the server when the game is created.
        assertEquals("3", ((TextView) game.findViewById(R.id.gameMaxPlayerCountTextView)).getText().toString());
        AppTestSupport.tapText(game, "Create game");
        AppTestSupport.waitFor("the waiting panel", () -> "JOIN".equals(game.windowType));
        // The panel shows the PIN in the grouped form that getGamePinText gives, not in raw
        // digits.
        assertTrue(AppTestSupport.texts(game).contains("[" + MyGameTeacherSubPanel.getGamePinText(game.game_pin) + "]"));
        assertEquals(3, Games.games.get(game.game_pin).maxPlayerCount);

        // The PIN and nickname are Base64-encoded and then URL-encoded, while game_id is sent as
        // it is.
        String player = "game_pin=" + b64(game.game_pin) + "&game_id=" + game.game_id + "&game_nickname=" + b64("Anna");
        // Anna logs in through the server as a second device would, under the same PIN and game
        // id.
        ask("gamelogin.php?" + player + "&h1=" + b64("tablet2") + "&h2=" + b64("tablet2"));
        // The click on the player count area is what the test uses to have the panel show the
        // joined player.
        game.findViewById(R.id.gamePlayerCountLinearLayout).performClick();
        AppTestSupport.waitFor("Anna to join", () -> AppTestSupport.texts(game).contains("[Anna]"));
        AppTestSupport.tapText(game, "The game can begin");
        AppTestSupport.waitFor("the question", () -> AppTestSupport.dialogText().contains("Can the group competition start?"));
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Yes");
        AppTestSupport.waitFor("the results panel", () -> "RESULT".equals(game.windowType));
        // After the teacher answers Yes, the server's game status is START.
        assertEquals("START", Games.games.get(game.game_pin).status);

        // Anna reports a score of 120 with an empty detailed result, so "[1.] [Anna] [120]" is the
        // only row expected on the scoreboard.
        ask("gameresult.php?" + player + "&game_score=120&game_result=");
        game.findViewById(R.id.gameResultCountLinearLayout).performClick();
        AppTestSupport.waitFor("the scoreboard", () -> "SCORE".equals(game.windowType));
        assertTrue(AppTestSupport.texts(game).contains("[1.] [Anna] [120]"));
        assertEquals("END", Games.games.get(game.game_pin).status);
        AppTestSupport.tapText(game, "Evaluate");
        // Evaluate opens the analyzer, whose buttons are Practice and Close.
        assertTrue(AppTestSupport.texts(game).contains("[Practice] [Close]"));
    }

    @Test
    public void aStudentJoinsWithThePinPlaysAndSeesTheScoreboard() throws Throwable {
        AppTestSupport.startAppWithModule();
        // The game XML has one header element and two rows. Every attribute value is Base64, the
        // form in which the server and app exchange them.
        String xml = "<game module_code=\"" + base64("A1") + "\" category_code=\"" + base64("FREE") + "\" category_name=\""
                + base64("Alapszavak") + "\" learnMode=\"LEARNCHOOSE\" enhuWordMode=\"ENHU\" />\n" + task("hello", "szia") + task("water", "víz");
        // The dot-all regex keeps only the digits of game_pin="…" from the reply; if the reply has
        // no such attribute, replaceAll returns the whole reply unchanged.
        String pin = ask("gamecreate.php?game=" + b64(xml) + "&maxplayercount=3").replaceAll("(?s).*game_pin=\"(\\d+)\".*", "$1");
        // The teacher's query carries the id that the server gave the game, read from its map, so
        // later teacher requests refer to the same game.
        String teacher = "game_pin=" + b64(pin) + "&game_id=" + Games.games.get(pin).id;
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Game");
        MyGameTeacherSubPanel game = (MyGameTeacherSubPanel) top();
        ((EditText) game.findViewById(R.id.gameNickNameEditText)).setText("Bob");
        ((EditText) game.findViewById(R.id.gamePINEditText)).setText("000 000");
        AppTestSupport.tapText(game, "Join");
        AppTestSupport.waitFor("NO_PIN", () -> AppTestSupport.dialogText().contains("Game ID does not exist!"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) game.findViewById(R.id.gamePINEditText)).setText(pin);
        AppTestSupport.tapText(game, "Join");
        AppTestSupport.waitFor("the start", () -> "JOIN".equals(game.windowType));
        // The teacher lets the game start through the server, which is what lets the student's
        // "Ready!" lead to the tasks.
        ask("gamecanstart.php?" + teacher);
        AppTestSupport.tapText(game, "Ready!");
        AppTestSupport.waitFor("the tasks", () -> top() == AppUIUtil.myLearnChooseSubPanel);
        play();
        AppTestSupport.waitFor("the result sent", () -> "RESULT".equals(game.windowType));
        int score = Games.games.get(pin).players.get("Bob").score;
        // play() taps every answer of each task in turn, so the score is read from the server's
        // player record instead of being assumed, and the test only requires it to be
        // non-negative.
        assertTrue(score >= 0);

        // The teacher ends the game on the server, which lets the student go to the end result.
        ask("gameend.php?" + teacher);
        AppTestSupport.tapText(game, "Go to the end result");
        AppTestSupport.waitFor("the scoreboard", () -> "SCORE".equals(game.windowType));
        String scoreboard = AppTestSupport.texts(game);
        assertTrue(scoreboard, scoreboard.contains("[1.] [Bob] [" + score + "]"));
    }

    @Test
    public void aGameAgainstTheComputerNeedsNoServer() throws Throwable {
        AppTestSupport.startAppWithModule();
        // The server is stopped after the module download, so everything after this point runs
        // without it.
        LocalServer.stop();
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        AppTestSupport.tapText(top(), "Game against the computer");
        MyGameTeacherSubPanel game = (MyGameTeacherSubPanel) top();
        AppTestSupport.tapText(game, "Create game");
        AppTestSupport.waitFor("the name", () -> game.findViewById(R.id.gameNickNameEditText) != null);
        ((EditText) game.findViewById(R.id.gameNickNameEditText)).setText("Cecil");
        AppTestSupport.tapText(game, "Join");
        AppTestSupport.waitFor("the opponents", () -> game.findViewById(R.id.gameStartButton).isEnabled());
        // The player count shows 6 once the start button is enabled.
        assertEquals("6", ((TextView) game.findViewById(R.id.gamePlayerCountTextView)).getText().toString());
        AppTestSupport.tapText(game, "Ready!");
        AppTestSupport.waitFor("the tasks", () -> top() == AppUIUtil.myLearnChooseSubPanel);
        play();
        AppTestSupport.waitFor("the scoreboard", () -> "SCORE".equals(game.windowType));
        String scoreboard = AppTestSupport.texts(game);
        // With 6 players, a fifth place exists, and Cecil must appear somewhere on the board.
        assertTrue(scoreboard, scoreboard.contains("[5.] ") && scoreboard.contains("[Cecil]"));
    }

    @Test
    public void aHomeworkGameIsSharedAndTheGameHistoryListsOpensAndDeletesIt() throws Throwable {
        LanroToActivity activity = AppTestSupport.startAppWithModule();
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        AppTestSupport.tapText(top(), "Group game");
        AppTestSupport.tapText(top(), "Homework game");
        MyGameTeacherSubPanel game = (MyGameTeacherSubPanel) top();
        // The default deadline date is kept to check how the history row writes it.
        String deadline = ((TextView) game.findViewById(R.id.gameExpirationDateButton)).getText().toString();
        game.findViewById(R.id.gameExpirationTimeButton).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 18:30 and confirmed; the history row later writes this time as "6:30"
        // after the kept date.
        timePicker.updateTime(18, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.tapText(game, "Create game");
        AppTestSupport.waitFor("the invitation", () -> "INVITE".equals(game.windowType));
        AppTestSupport.tapText(game, "Share");
        // The started activity carries the real share intent in EXTRA_INTENT, and its text must
        // contain the game PIN.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(game.game_pin));
        AppTestSupport.tapText(game, "Close");
        // Closing the invitation asks for confirmation, which is answered Yes.
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Yes");

        AppUIUtil.openAndLoadGameHistorySubPanel();
        AppTestSupport.waitFor("the history", () -> top() == AppUIUtil.myGameHistorySubPanel);
        String row = AppTestSupport.texts(top());
        // In the history row, the PIN is written in the same grouped form as in the game, inside
        // angle brackets.
        assertTrue(row, row.contains(deadline + ", 6:30") && row.contains("[<" + MyGameTeacherSubPanel.getGamePinText(game.game_pin) + ">]"));
        AppTestSupport.tapText(top(), "A1 - Beginner words / Basic words");
        AppTestSupport.waitFor("the game's scoreboard", () -> top() instanceof MyGameTeacherSubPanel
                && "SCORE".equals(((MyGameTeacherSubPanel) top()).windowType));
        AppTestSupport.tapText(top(), "Close");

        // A long click on the row opens its menu. Delete is followed by a Yes confirmation, after
        // which the list shows its empty text.
        AppUIUtil.myGameHistorySubPanel.findViewById(R.id.categoryItemMain2Layout).performLongClick();
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Delete");
        AppTestSupport.tapText(AppTestSupport.dialogWindow(), "Yes");
        assertTrue(AppTestSupport.texts(top()).contains("You have no completed group games yet."));
    }

    /** Plays the tasks to their end: taps each task's answers in turn until the right one. */
    private static void play() {
        // All four answer images are tapped, so the right one is always among them whatever its
        // position.
        int[] answers = {R.id.huWordImageView1, R.id.huWordImageView2, R.id.huWordImageView3, R.id.huWordImageView4};
        while (top() == AppUIUtil.myLearnChooseSubPanel) {
            String task = ((TextView) top().findViewById(R.id.playCountTextView)).getText().toString();
            for (int answer : answers) {
                top().findViewById(answer).performClick();
            }
            // The loop waits until the task counter changes or the panel closes, so that the taps
            // of the next round go to the next task.
            AppTestSupport.waitFor("the next task", () -> top() != AppUIUtil.myLearnChooseSubPanel
                    || !task.equals(((TextView) top().findViewById(R.id.playCountTextView)).getText().toString()));
        }
    }

    /** A game row: the word and its meaning, with "yes" as the wrong answer. */
    private static String task(String en, String hu) {
        // The right answer's code is the English word itself, and every row has the same wrong
        // answer, "yes" / "igen".
        return "<gamerow word_code=\"" + base64(en) + "\" word1=\"" + base64(en) + "\" word2=\"" + base64(hu) + "\" word_code1=\""
                + base64("yes") + "\" word11=\"" + base64("yes") + "\" word21=\"" + base64("igen") + "\" />\n";
    }

    /** A request to the local server, as another device sends it. */
    private static String ask(String pathAndQuery) throws Exception {
        // The base address is taken from the hu.lanroto.server system property, and the request
        // goes under /sync/. The whole reply body is read as UTF-8.
        try (InputStream is = new URL(System.getProperty("hu.lanroto.server") + "/sync/" + pathAndQuery).openStream()) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String b64(String text) {
        // Base64 output may contain '+', '/' and '=', which would change meaning in a query string
        // unless percent-encoded.
        return URLEncoder.encode(base64(text), StandardCharsets.UTF_8);
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static View top() {
        try {
            // Any throwable from the stack lookup becomes an AssertionError, so the wait lambdas
            // that call top() need no throws clause.
            return (View) AppUIUtil.myAppMainPanel.getLastStackSubPanel();
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }
}
