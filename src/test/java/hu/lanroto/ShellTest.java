/*
 * Drives a real LanroToActivity through AppTestSupport and Robolectric shadows, one user action at
 * a time. Private helpers turn taps, keys and menu picks into shadow calls and advance the main
 * looper, with drawn frames where the drawer animates. shown gathers the visible dialogs' texts,
 * the activity started last and the top panel's class into one string for the assertions.
 * closeDialogs and other bring the app back to a known panel before the next step. The local
 * server is stopped after each test.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import hu.lanroto.dialogs.MyAboutDialog;
import hu.lanroto.dialogs.MyRateIt;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.setting.MySettingActivity;
import hu.lanroto.util.MyProperties;
import hu.lanroto.util.MyUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The app shell: the drawer, menus and keys, settings, reminder, language, about, shared text, playback, error report, rating. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void drawerEntriesReachWhatTheyName() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        AppUIUtil.handleBackKey();
        // Each pair holds a drawer label and a text expected in shown(): a panel class name, a
        // dialog text, an activity class or part of the started intent's string, as for Website
        // and Facebook.
        String[][] entries = {
            {"Search in dictionaries", "MySearchSubPanel"}, {"Download shared word lists", "MySearchSharedSubPanel"},
            {"Game history", "MyGameHistorySubPanel"}, {"Read", "MyReadSubPanel"},
            {"Interface language", "Magyar (Hungarian)"}, {"Registration", "Registration after purchase"},
            {"Synchronization", "Start synchronization"}, {"Settings", "MySettingActivity"}, {"About", "Licenc"},
            {"Blog", "Welcome"}, {"Website", "act=android.intent.action.VIEW"}, {"Facebook", "facebook.com"}};
        // After each entry, dialogs are closed and frames run, and one back key is sent if needed,
        // so that every entry starts from the module panel; the assertion checks that return.
        for (String[] entry : entries) {
            clickDrawerEntry(a, entry[0]);
            String shown = shown(a);
            assertTrue(entry[0] + " -> " + shown, shown.contains(entry[1]));
            closeDialogs();
            frames(a);
            if (!AppUIUtil.myAppMainPanel.isMyModuleSubPanelLastOpened()) {
                key(a, KeyEvent.KEYCODE_BACK);
            }
            assertTrue(entry[0], AppUIUtil.myAppMainPanel.isMyModuleSubPanelLastOpened());
        }
        // Exit is tried last because it finishes the activity.
        clickDrawerEntry(a, "Exit");
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsMenuHomeButtonAndKeys() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        String[] panels = {"MySearchSharedSubPanel", "MySearchSubPanel", "MyReadSubPanel"};
        // The menu item id also indexes panels: ids 1 to 3 map in order to item - 1.
        for (int item = 1; item <= 3; item++) {
            shadowOf(a).clickMenuItem(item);
            assertTrue("item " + item, shown(a).contains(panels[item - 1]));
            closeDialogs();
            AppUIUtil.openAndLoadHomeSubPanel();
        }
        // Item 4 is checked on the own-list category panel, where it opens the New word list
        // dialog.
        AppUIUtil.openAndLoadCategorySubPanel();
        shadowOf(a).clickMenuItem(4);
        assertTrue(shown(a).contains("New word list"));
        closeDialogs();

        // From a subpanel, home returns to the module panel; pressed there, it opens the sliding
        // menu.
        shadowOf(a).clickMenuItem(android.R.id.home);
        frames(a);
        assertTrue(AppUIUtil.myAppMainPanel.isMyModuleSubPanelLastOpened());
        shadowOf(a).clickMenuItem(android.R.id.home);
        frames(a);
        assertTrue(AppUIUtil.slidingMenu.isMenuShowing());
        // Back closes the open menu, and the menu key toggles it each time it is pressed.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(AppUIUtil.slidingMenu.isMenuShowing());
        key(a, KeyEvent.KEYCODE_MENU);
        assertTrue(AppUIUtil.slidingMenu.isMenuShowing());
        key(a, KeyEvent.KEYCODE_MENU);
        assertFalse(AppUIUtil.slidingMenu.isMenuShowing());

        // The search key opens the dictionary search panel.
        key(a, KeyEvent.KEYCODE_SEARCH);
        assertTrue(shown(a).contains("MySearchSubPanel"));
        AppUIUtil.openAndLoadHomeSubPanel();

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5, two ups and one down give 6, so each key moves the music stream by one
        // step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back on the home panel asks for confirmation before exiting.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(shown(a).contains("Are you sure that you want to exit?"));
        closeDialogs();
    }

    @Test
    public void otherMenuItemOffersTheOperationsOfTheLearnPanelsTheListEditorAndASharedList() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        // On the free list's start page, the other item offers an operation chooser; in each learn
        // mode it offers special operations.
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        other(a, "Please select an operation");
        String[] modes = {"LEARN", "LEARNWRITE", "LEARNCHOOSE", "LEARNPAIR", "LEARNTELL", "LEARNRECOGNIZER_WORD"};
        for (String mode : modes) {
            learn(a, mode);
            other(a, "Special operations");
        }

        // A new own list opens in its editor, whose other item offers deleting the list.
        AppUIUtil.openAndLoadCategorySubPanel();
        AppTestSupport.newList("Home", "");
        other(a, "Delete word list");

        AppUIUtil.openAndLoadSearchSharedSubPanel();
        AppTestSupport.tapText(AppUIUtil.mySearchSharedSubPanel, "For beginners (1)");
        AppTestSupport.tapText(AppUIUtil.mySearchSharedSubPanel, "Weather");
        AppTestSupport.waitFor("the shared list", () -> AppTestSupport.topPanel() == AppUIUtil.myDownloadSharedSubPanel);
        other(a, "Report a problem");
    }

    @Test
    public void settingsSwitchTheReminderSetItsTimeGoFullScreenAndMoveTheData() throws Throwable {
        LanroToActivity a = AppTestSupport.startApp();
        // The settings activity is built alone; the assertions show preference 0 switches the
        // reminder, 1 sets its time, 2 the data directory and 3 full screen.
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();

        // Switching the reminder off stores N and sets the summary to Off.
        change(screen.getPreference(0), false);
        assertEquals("N", MyNotificationUtil.getNotificationProperties().getProperty("NEED_NOTIFICATION"));
        assertEquals("Off", screen.getPreference(0).getSummary());

        // A time given as "9:5" switches the reminder back on, is shown zero-padded as 09:05, and
        // schedules the alarm for 9:05.
        change(screen.getPreference(1), "9:5");
        assertEquals("Y", MyNotificationUtil.getNotificationProperties().getProperty("NEED_NOTIFICATION"));
        assertEquals("09:05", screen.getPreference(1).getSummary());
        Calendar at = alarmTime(a);
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // The full-screen flag is stored and, after the looper runs, set on the activity's window.
        change(screen.getPreference(3), true);
        AppTestSupport.idle();
        assertEquals("Y", AppUtil.getSysDataDb().getProperty("FULL_SCREEN"));
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The old data directory is kept to check later that its database was removed.
        File from = new File(MyDbUtil.getDataDirModePath());
        // Choosing RUNDIR asks for confirmation; button1 confirms and the move then runs until the
        // summary shows the run path.
        change(screen.getPreference(2), "RUNDIR");
        AppTestSupport.idle();
        answer(android.R.id.button1);
        AppTestSupport.waitFor("the data moved", () -> screen.getPreference(2).getSummary().toString().contains(MyDbUtil.getRunPath()));
        File to = new File(MyDbUtil.getDataDirModePath());
        // After the move, the data directory is the run path, the system database lives there and
        // not in the old place, and the full-screen setting survives.
        assertEquals(new File(MyDbUtil.getRunPath()), to);
        assertTrue(new File(to, "CONFIG/MySysData.db").isFile());
        assertFalse(new File(from, "CONFIG/MySysData.db").exists());
        assertEquals("Y", AppUtil.getSysDataDb().getProperty("FULL_SCREEN"));
    }

    @Test
    public void reminderAlarmPostsTheNotificationOnceADayAndBootArmsItAgain() throws Throwable {
        LanroToActivity a = AppTestSupport.startApp();
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Start-up alone schedules the reminder for 18 o'clock.
        assertEquals(18, alarmTime(a).get(Calendar.HOUR_OF_DAY));

        // Firing the alarm posts one notification and schedules a next alarm.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppTestSupport.idle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // After the notification is cleared, a second fire posts none, so the reminder does not
        // show again on the same day.
        notifications.cancelAll();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        AppTestSupport.idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With every alarm cancelled, only the boot broadcast can schedule the reminder again,
        // again at 18 o'clock.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        a.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppTestSupport.idle();
        assertEquals(18, alarmTime(a).get(Calendar.HOUR_OF_DAY));
    }

    /** A properties table saved without conversion reads its values back unchanged. */
    @Test
    public void unconvertedPropertiesKeepABackslashInAValue() throws Throwable {
        MyProperties saved = new MyProperties(false);
        // The backslashes stand before n and d, pairs that a load which reads escapes would
        // change; the round trip through a string must keep them.
        saved.setProperty("DIR", "C:\\new\\dir");
        MyProperties loaded = new MyProperties(false);
        loaded.loadFromString(saved.saveToString());
        assertEquals("C:\\new\\dir", loaded.getProperty("DIR"));
    }

    @Test
    public void languageChooserSetsTheInterfaceLanguageOfTheNextStart() throws Throwable {
        AppTestSupport.startApp(null); // never chosen: the build's own interface language, Hungarian
        assertTrue(AppTestSupport.texts(AppUIUtil.myModuleSubPanel).contains("[A1 kezdő szint]"));
        // Entry 1 picks English; the restart notice is still in Hungarian, and button2 closes it
        // once the language is stored as en.
        AppUIUtil.languageChooser();
        AppTestSupport.chooseEntry(1);
        assertTrue(AppTestSupport.dialogText().contains("A változtatások érvénybe lépéséhez indítsa újra a programot."));
        answer(android.R.id.button2);
        assertEquals("en", AppUtil.getSysDataDb().getProperty("LANGUAGE"));

        // Starting with null again reads the stored language, so the interface and the locale are
        // English.
        LanroToActivity restarted = AppTestSupport.startApp(null);
        assertEquals("en", restarted.getResources().getConfiguration().locale.getLanguage());
        assertTrue(AppTestSupport.texts(AppUIUtil.myModuleSubPanel).contains("[A1 starter level]"));
        AppUIUtil.languageChooser();
        // Entry 0 goes back to Hungarian, asked in English this time.
        AppTestSupport.chooseEntry(0);
        assertTrue(AppTestSupport.dialogText().contains("Please restart the program"));
        answer(android.R.id.button2);
        AppTestSupport.startApp(null);
        assertTrue(AppTestSupport.texts(AppUIUtil.myModuleSubPanel).contains("[A1 kezdő szint]"));
    }

    @Test
    public void aboutDialogShowsTheLicenceAndTheInstalledModuleAndDeletesIt() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        new MyAboutDialog(a).show();
        AppTestSupport.idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.dialogText().contains("This program is distributed under the terms its author gives."));
        Spinner modules = about.findViewById(R.id.dbSpinner);
        // The spinner holds two entries with the installed A1 module second; while the first is
        // selected the delete button is hidden.
        assertEquals(2, modules.getCount());
        assertEquals(View.GONE, about.findViewById(R.id.deleteButton).getVisibility());

        // Selecting the module shows its details; deleting it after Yes drops the entry, the
        // database and its A1.wl file.
        modules.setSelection(1);
        AppTestSupport.idle();
        String details = AppTestSupport.texts(about.getWindow().getDecorView());
        assertTrue(details, details.contains("Module name: A1 - Beginner words") && details.contains("A1.wl") && details.contains("free to use"));
        about.findViewById(R.id.deleteButton).performClick();
        AppTestSupport.idle();
        AppTestSupport.tap("Yes");
        assertEquals(1, modules.getCount());
        assertNull(MyDbUtil.getWordDb("A1"));
        assertFalse(new File(MyDbUtil.getDatabasePath(), "A1.wl").exists());

        about.dismiss();
        AppUIUtil.openAndLoadHomeSubPanel();
        // Downloading the module again must register A1 as a word database once more.
        AppTestSupport.downloadModule();
        assertNotNull(MyDbUtil.getWordDb("A1"));
    }

    @Test
    public void sharedTextFindsTheModulesWordsAndASharedUrlOpensInTheReader() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        // Shared plain text starts a search of the module's words, and the activity clears
        // sharedText once it is used.
        a.onNewIntent(share("house"));
        AppTestSupport.waitFor("the hits", () -> AppTestSupport.texts(AppUIUtil.mySearchSubPanel).contains("[house] [ház]"));
        assertEquals(AppUIUtil.mySearchSubPanel, AppTestSupport.topPanel());
        assertNull(a.sharedText);

        // A shared web address opens the reader panel on that page.
        a.onNewIntent(share("https://example.com/page"));
        AppTestSupport.waitFor("the reader", () -> AppTestSupport.topPanel() == AppUIUtil.myReadSubPanel);
        WebView web = AppUIUtil.myReadSubPanel.readWebView;
        assertEquals("https://example.com/page", web.getUrl());
        closeDialogs();

        AppUIUtil.myReadSubPanel.readSearchEditText.setText("example.com/next");
        AppUIUtil.myReadSubPanel.findViewById(R.id.readSearchImageButton).performClick();
        assertEquals("http://example.com/next", web.getUrl());
        // the host's web view keeps no history and, laid out without a size, takes no focus: as on a
        // device, both pages are in its history and a touch on the page gives it the focus
        shadowOf(web).pushEntryToHistory("https://example.com/page");
        shadowOf(web).pushEntryToHistory(web.getUrl());
        web.getOnFocusChangeListener().onFocusChange(web, true);
        // With the web view focused and two pages in its history, back goes to the previous page
        // and the reader stays on top.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals("https://example.com/page", web.getUrl());
        assertEquals(AppUIUtil.myReadSubPanel, AppTestSupport.topPanel());
    }

    @Test
    public void wordAudioPausesForMediaButtonsAndCallsAndKeepsAServiceWhileTheScreenIsOff() throws Throwable {
        LanroToActivity a = AppTestSupport.startAppWithModule();
        learn(a, "LEARN");
        // Starting the LEARN mode starts the word audio, so the player is playing here.
        MyPlayMp3 player = AppUIUtil.myLearnPlaySubPanel.getPlayMp3();
        assertTrue(player.isPlaying());

        // A media button broadcast pauses playback; the play-pause key then resumes it, and speech
        // must go on.
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        a.sendBroadcast(mediaButton);
        AppTestSupport.idle();
        assertFalse(player.isPlaying());
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitForMoreWords(player);

        TelephonyManager phone = (TelephonyManager) a.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the player, and an idle call state resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        waitForMoreWords(player);

        // Screen off starts MyScreenOnOffService; Robolectric only records the start, so the
        // service is built from that intent to check its foreground notification.
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppTestSupport.idle();
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(MyScreenOnOffService.class.getName(), started.getComponent().getClassName());
        Service service = Robolectric.buildService(MyScreenOnOffService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Screen on stops the same service component.
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppTestSupport.idle();
        assertEquals(started.getComponent(), shadowOf(a.getApplication()).getNextStoppedService().getComponent());

        // Audio paused by the user stays paused when a call ends.
        player.pausePlay();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void errorDialogSendsABugReportWithTheErrorLog() throws Throwable {
        LanroToActivity a = AppTestSupport.startApp();
        // The error dialog shows the message; button2 leads to a started chooser whose
        // EXTRA_INTENT holds the email.
        MyUtil.msgError(new IllegalStateException("test failure"));
        AppTestSupport.idle();
        assertTrue(AppTestSupport.dialogText().contains("test failure"));
        answer(android.R.id.button2);

        Intent email = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: test failure"));
        Uri log = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The error log is attached through the app's content provider, and reading it back gives
        // the error text.
        assertEquals("hu.lanroto.provider", log.getAuthority());
        // read, not closed: closing needs java.io opened to Robolectric on this JDK
        InputStream in = a.getContentResolver().openInputStream(log);
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("test failure"));
    }

    @Test
    public void rateItAndFeedbackDialogsOpenTheStoreAndTheSurvey() throws Throwable {
        LanroToActivity a = AppTestSupport.startApp();
        // a new, unregistered install is not asked
        assertNull(AppUtil.getSysDataDb().getProperty(MyRateIt.getPROP_QUESTION_RATE_ANSWER()));
        assertEquals("", AppTestSupport.dialogText());

        // Round 0 answers satisfied with button1, is asked to rate and opens a market link; round
        // 1 answers with button2, is asked for feedback and opens an https survey; each stores its
        // answer.
        int[] satisfied = {android.R.id.button1, android.R.id.button2};
        String[] asked = {"would you mind taking a moment to rate it?", "Please give us feedback!"};
        String[] opened = {"market", "https"};
        String[] answers = {"RATE_YES", "FEEDBACK_YES"};
        for (int i = 0; i < 2; i++) {
            MyRateIt.askSatisfaction();
            AppTestSupport.idle();
            answer(satisfied[i]);
            assertTrue(AppTestSupport.dialogText().contains(asked[i]));
            answer(android.R.id.button1);
            assertEquals(opened[i], shadowOf(a).getNextStartedActivity().getData().getScheme());
            assertEquals(answers[i], AppUtil.getSysDataDb().getProperty(MyRateIt.getPROP_QUESTION_RATE_ANSWER()));
        }
    }

    /**
     * The drawer is opened only when closed, with frames so its slide ends before rows are
     * searched.
     */
    private static void clickDrawerEntry(Activity a, String text) throws Throwable {
        if (!AppUIUtil.slidingMenu.isMenuShowing()) {
            AppUIUtil.toggleSlidingMenu();
            frames(a);
        }
        View row = find(a.findViewById(R.id.left_drawer), text);
        assertNotNull(text, row);
        ((View) row.getParent()).performClick();
        if ("Exit".equals(text)) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // the exit itself is posted after it
        } else {
            AppTestSupport.idle();
        }
    }

    private static View find(View view, String text) {
        // Matching by prefix lets a label find a row whose text starts with it.
        return AppTestSupport.findText(view, t -> t.getText().toString().startsWith(text));
    }

    /** The texts of every dialog on screen and the activity started last. */
    private static String shown(Activity a) {
        // The looper runs first so dialogs and panels posted by the last action are on screen.
        AppTestSupport.idle();
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                AppTestSupport.collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // activities started since the previous one, and null when there are none.
        return texts + " " + shadowOf(a).getNextStartedActivity() + " " + AppTestSupport.topPanel().getClass().getSimpleName();
    }

    /** Closes the dialogs as a user does: OK where it is offered, otherwise back. */
    private static void closeDialogs() {
        // Dialogs already closed are skipped; OK is clicked only when shown and labelled OK,
        // otherwise the dialog is dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView ok = dialog.findViewById(android.R.id.button1);
            if (!dialog.isShowing()) {
                continue;
            } else if (ok != null && ok.isShown() && "OK".equalsIgnoreCase(ok.getText().toString())) {
                ok.performClick();
            } else {
                dialog.dismiss();
            }
            AppTestSupport.idle();
        }
    }

    /** The clock runs with drawn frames, as on a screen, so that the drawer's slide finishes. */
    private static void frames(Activity a) {
        // A 1 by 1 bitmap is enough to run draw; 20 frames of 50 ms move the clock by one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void key(Activity a, int keyCode) {
        // A full down and up pair is sent, then frames, so what the key starts has time to settle.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(a);
    }

    /** Presses a button of the dialog on top. */
    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AppTestSupport.idle();
    }

    private static void change(Preference preference, Object value) {
        // Only the change listener runs, as the preference would call it; the tests check what the
        // listener does.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    private static Calendar alarmTime(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The calendar uses the default time zone, so the hour and minute read match the local
        // times set.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        return at;
    }

    /** Picks item 5 (other) of the options menu on the panel on top; its chooser offers the operation. */
    private static void other(Activity a, String operation) throws Throwable {
        // The panel on top is kept only to name it in a failure message.
        Object panel = AppTestSupport.topPanel();
        shadowOf(a).clickMenuItem(MyAppMainPanel.OPTIONS_MENU_OTHER);
        assertTrue(panel + shown(a), shown(a).contains(operation));
        closeDialogs();
        // Back to the A1 module panel; a learn panel may ask to confirm leaving, answered Yes.
        AppUIUtil.openAndLoadModuleCategorySubPanel("A1");
        AppTestSupport.idle();
        if (AppTestSupport.dialogText().contains("Are you sure you want to go back?")) {
            AppTestSupport.tap("Yes");
        }
    }

    /** Starts learning the free list of A1 in a mode from its start page; the microphone was allowed before. */
    private static void learn(Activity a, String mode) {
        // The microphone is granted first so the recognizer mode can start without a permission
        // prompt.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppTestSupport.tapText(AppUIUtil.myModuleCategorySubPanel, "Basic words");
        AppUIUtil.myLearnStartSubPanel.select_LEARN(mode);
        AppUIUtil.myLearnStartSubPanel.startPlay();
        // Learning has started once the module category panel is no longer on top.
        AppTestSupport.waitFor(mode, () -> AppTestSupport.topPanel() != AppUIUtil.myModuleCategorySubPanel);
    }

    /** The player plays and goes on to speak what comes next. */
    private static void waitForMoreWords(MyPlayMp3 player) throws Throwable {
        assertTrue(player.isPlaying());
        // The fingerprint joins the current speech engine and its count of spoken texts, so a new
        // engine or a newly spoken text changes it.
        String spoken = MyPlayMp3.curTTS + " " + shadowOf(MyPlayMp3.curTTS).getSpokenTextList().size();
        AppTestSupport.waitFor("the next words", () -> !spoken.equals(MyPlayMp3.curTTS + " " + shadowOf(MyPlayMp3.curTTS).getSpokenTextList().size()));
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
