/*
 * Drives sync end to end through the app's own dialogs against a local test server. Each test
 * signs in from the drawer's sync menu, starts a sync and waits until the app writes a new last
 * sync time, then checks the device's database or the count SyncRoute reports. newDevice closes
 * the databases and wipes the app's files and settings but leaves the server alone, so the steps
 * after it act as a second device on the same account.
 */
package hu.lanroto;

import static hu.lanroto.AppTestSupport.click;
import static hu.lanroto.AppTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.server.SyncRoute;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.util.MyUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void ownListsAndLearningStateGoUpAndASecondDeviceGetsThemBack() throws Throwable {
        AppTestSupport.startAppWithModule();
        makeOwnList();
        // Word 10001 is marked known and checked on the first device, and the second device must
        // report it known at the end.
        AppUtil.getSysDataDb().setLearnWordKnownAndChecked("10001", true, null);
        // A new account, sent with titok as its password.
        signIn("kati@example.com", null, "titok");
        startSync();

        newDevice();
        AppTestSupport.startApp();
        // The fresh install needs the module again, since the first device got it from
        // startAppWithModule.
        AppTestSupport.downloadModule();
        // The account now exists, so its current password is given and no new one.
        signIn("kati@example.com", "titok", null);
        sync(() -> {
            click(dialogWith(R.id.syncOnCheckBox), R.id.okButton);
            // the first-sync question: the server holds data, the device has never synced
            Dialog ask = dialogWith(R.id.syncWithDownloadLocalRadioButton);
            click(ask, R.id.syncWithDownloadLocalRadioButton);
            click(ask, R.id.okButton);
        });
        // The known mark has come back from the server.
        assertTrue(AppUtil.getSysDataDb().isLearnWordKnown("10001"));
        AppUIUtil.openAndLoadHomeSubPanel();
        AppUIUtil.myModuleSubPanel.findViewById(R.id.ownModuleLinearLayout).performClick();
        // The category panel may fill after the click returns, so the test polls until the own
        // list's name shows there.
        AppTestSupport.waitFor("the own list", () -> AppTestSupport.texts(AppUIUtil.myCategorySubPanel).contains("Saját szavak"));
    }

    @Test
    public void settingsDeleteTheLocalDataAndTheDataOnTheServer() throws Throwable {
        AppTestSupport.startAppWithModule();
        makeOwnList();
        signIn("kati@example.com", null, "titok");
        startSync();
        assertEquals(1, SyncRoute.count("kati@example.com", "ENHU_LCD"));

        deleteInSettings(R.id.deleteLocalDataButton);
        // After the local delete, no row is left for the own list's category SYNC1.
        assertEquals(0, AppUtil.getSysDataDb().getLearnCategories("CUSTOM", "SYNC1").getRowCount());
        deleteInSettings(R.id.deleteServerDataButton);
        // A sync started from menu entry 2 runs before the server count is checked again.
        sync(() -> syncMenu(2));
        assertEquals(0, SyncRoute.count("kati@example.com", "ENHU_LCD"));
        assertFalse(AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    @Test
    public void aWrongPasswordAnsweredByTheServerShowsTheLoginDialogAgain() throws Throwable {
        AppTestSupport.startAppWithModule();
        signIn("kati@example.com", null, "titok");
        // Signing in opens the dialog with the sync switch, which is closed here without use.
        dialogWith(R.id.syncOnCheckBox).dismiss();
        // the password was changed on another device
        AppUtil.getSysDataDb().setProperty("USERPWBC", MyRegWeb.getBCryptHashedEmailPassword("régi"));
        // Entry 2 starts a sync, and because the stored hash is now for régi, the app shows a
        // login dialog with an old password field.
        syncMenu(2);
        Dialog login = dialogWith(R.id.saveButton);
        ((EditText) login.findViewById(R.id.oldpwEditText)).setText("rossz");
        click(login, R.id.saveButton);
        // The expected text is read from the string resource through MyUtil.fordit, as the app
        // shows it.
        String incorrect = MyUtil.fordit(R.string.Incorrect_password);
        AppTestSupport.waitFor("the server's answer", () -> AppTestSupport.dialogText().contains(incorrect));
        // Only the message dialog is closed, so the login dialog stays open for the second try.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) login.findViewById(R.id.oldpwEditText)).setText("titok");
        click(login, R.id.saveButton);
        AppTestSupport.waitFor("the saved login data", () -> !login.isShowing());
        sync(() -> syncMenu(2));
    }

    private static void makeOwnList() throws Throwable {
        // Names category SYNC1 of the CUSTOM group and puts the pair apple and alma into it,
        // giving the own list these tests sync.
        AppUtil.getSysDataDb().updateLearnCategoryName("CUSTOM", "SYNC1", "Saját szavak", "");
        MyLearnUtil.addToCustomCategory("SYNC1", "Saját szavak", null, null, "apple", "alma", null, null, null);
    }

    /** Settings of the sync menu, its other options, and a delete confirmed with the code it shows. */
    private static void deleteInSettings(int button) {
        syncMenu(1);
        Dialog settings = dialogWith(R.id.syncOtherButton);
        click(settings, R.id.syncOtherButton);
        click(settings, button);
        Dialog confirm = dialogWith(R.id.chaptaTextView);
        EditText code = confirm.findViewById(R.id.chaptaEditText);
        // The confirm dialog shows its code in a text view, and copying that code into the field
        // passes the check.
        code.setText(((TextView) confirm.findViewById(R.id.chaptaTextView)).getText());
        click(confirm, R.id.okButton);
    }

    /** Login data from the sync menu: the password of a new account, or of the account the server holds. */
    private static void signIn(String email, String password, String newPassword) {
        syncMenu(0);
        AppTestSupport.login(email, password, newPassword);
    }

    private static void startSync() {
        sync(() -> click(dialogWith(R.id.syncOnCheckBox), R.id.okButton));
    }

    /** Starts a sync and waits for its end, when the app notes the time of the last sync. */
    private static void sync(Runnable start) {
        try {
            // Clearing the last sync time first means the wait below can end only on the time this
            // sync writes, not on one left by an earlier sync.
            AppUtil.getSysDataDb().setProperty("LAST_SYNC_DATETIME", "");
        } catch (Throwable e) {
            // Checked failures are turned into assertion errors because this helper declares no
            // checked exception.
            throw new AssertionError(e);
        }
        start.run();
        // The display thread field must also be cleared before the sync counts as ended, not only
        // the time written.
        AppTestSupport.waitFor("the end of the sync", () -> MySyncDisplayThread.currentThread == null
                && !property("LAST_SYNC_DATETIME").isEmpty());
    }

    private static String property(String name) {
        try {
            return AppUtil.getSysDataDb().getProperty(name, "");
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the sync menu of the drawer and chooses its entry: login data, settings, start. */
    private static void syncMenu(int entry) {
        try {
            AppUIUtil.syncChooser();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
        AppTestSupport.chooseEntry(entry);
    }

    /** Another device with the same account: the app's data and settings cleared, the server kept. */
    private static void newDevice() throws Throwable {
        // Both databases are closed first because their files are deleted below.
        MyDbUtil.getInstance().closeDatabases();
        AppUtil.getSysDataDb().close();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        for (File dir : new File[] {app.getFilesDir().getParentFile(), app.getExternalFilesDir(null), Environment.getExternalStorageDirectory()}) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                // Reverse path order deletes each file before the folder that holds it, since
                // File.delete removes only empty folders: for d/a/x.db the order is d/a/x.db, then
                // d/a, then d.
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }
}
