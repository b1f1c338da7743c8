package hu.lanroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hu.lanroto.blog.MyBlogCheckThread;
import hu.lanroto.blog.MyBlogDialog;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.downloadshared.MyRecommCheckThread;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.search.MySearchItemStartLayout;
import hu.lanroto.server.LocalServer;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Starts LanroToActivity as the launcher does and runs its main looper until a condition holds. */
public final class AppTestSupport {

    /** The host device's locale, which a new process of the app starts with. */
    private static final Locale DEVICE_LOCALE = Locale.getDefault();

    private AppTestSupport() {
    }

    /** Starts the app in English, its interface language as the language chooser leaves it: the tests read its English texts. */
    public static LanroToActivity startApp() {
        return startApp("en");
    }

    /** Starts the app with its LANGUAGE setting stored first, unless language is null (then as on a device where it was never chosen, or as chosen before). */
    public static LanroToActivity startApp(String language) {
        newProcess();
        // the host device: external storage is mounted, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (language != null) {
            try {
                MyUtil.curContext = RuntimeEnvironment.getApplication();
                AppUtil.getSysDataDb().setProperty("LANGUAGE", language);
            } catch (Throwable t) {
                throw new AssertionError(t);
            }
            newProcess();
        }
        // its speech engine speaks English and Hungarian
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hu"));
        ActivityController<LanroToActivity> controller = Robolectric.buildActivity(LanroToActivity.class).setup();
        waitFor("the home panel", () -> AppUIUtil.myModuleSubPanel != null && AppUIUtil.myModuleSubPanel.isShown());
        closeBlogPopup();
        return controller.get();
    }

    /** Runs the main looper (and lets background threads work) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + dialogText() + errorLog());
            }
            idle();
        }
        idle();
    }

    /** The texts of the dialog on top, for a failure message. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder texts = new StringBuilder("; a dialog shows:");
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    public static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the app wrote to its error log, for a failure message. */
    public static String errorLog() {
        try {
            return "; error log:\n" + new String(Files.readAllBytes(Paths.get(MyUtil.getErrorLogName())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "; no error log";
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the local server in this process and points the app at it (the setting hu.lanroto.server). */
    public static String startServer() throws Throwable {
        String address = LocalServer.start();
        System.setProperty("hu.lanroto.server", address);
        return address;
    }

    /** After a test: stops the local server and clears the setting. */
    public static void stopServer() {
        LocalServer.stop();
        System.clearProperty("hu.lanroto.server");
    }

    /** Starts the server and the app, and downloads the sample module A1: learning tests begin with it in place. */
    public static LanroToActivity startAppWithModule() throws Throwable {
        startServer();
        LanroToActivity activity = startApp();
        downloadModule();
        return activity;
    }

    /** Taps the sample module A1 on the home panel as a new user does and downloads it, until its categories show. */
    public static void downloadModule() throws Throwable {
        AppUIUtil.openAndLoadModuleCategorySubPanel("A1");
        waitFor("the download chooser", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.downloadButton) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        waitFor("the categories of A1", () -> AppUIUtil.myModuleCategorySubPanel != null && AppUIUtil.myModuleCategorySubPanel.isShown());
    }

    /**
     * A test's app starts as in a new process on a new device: app classes keep static state between
     * tests, and the panels, storage folders, open databases, download sites, licence records,
     * language, locale and message flags kept from the previous test would be wrong here.
     */
    private static void newProcess() {
        try {
            if (AppUtil.isSysDataDbInitialized()) {
                AppUtil.getSysDataDb().close();
            }
            for (Field panel : AppUIUtil.class.getDeclaredFields()) {
                if (Modifier.isStatic(panel.getModifiers()) && !Modifier.isFinal(panel.getModifiers()) && !panel.getType().isPrimitive()) {
                    setStatic(AppUIUtil.class, null, panel.getName());
                }
            }
            setStatic(MyDbUtil.class, null, "internalUserHomePath", "internalRunPath", "internalSdcardRunPath", "instance");
            setStatic(AppUtil.class, null, "sysDataDb");
            AppUtil.mainAppContext = null;
            setStatic(MyRegUtil.class, null, "myReg");
            setStatic(MyUtil.class, false, "isMsgErrorDisplaying", "isMsgInfoDisplaying");
            setStatic(MyUtil.class, null, "internalToast");
            setStatic(MyUtil.class, new MyVector(), "nextMsgErrorV");
            MyRegUtil.installedRecordsV = null;
            MyDownloadSite.siteV.clear();
            MySearchItemStartLayout.searchCategoryToAdd_value = null;
            setStatic(MySyncDisplayThread.class, 0L, "lastSyncCheckTime");
            MySyncDisplayThread.wasCancelledSyncAsk = false;
            MyLanguageUtil.initCurLanguageCode();
            setStatic(MyLanguageUtil.class, null, "localeLanguageCode");
            Locale.setDefault(DEVICE_LOCALE); // the app sets the process's locale to its interface language
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }

    private static void setStatic(Class<?> owner, Object value, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
    }

    /** Lets the start-up's blog and recommendation checks finish and closes the blog pop-up they may show. */
    private static void closeBlogPopup() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof MyBlogCheckThread || thread instanceof MyRecommCheckThread) {
                try {
                    thread.join(30000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        idle();
        if (ShadowDialog.getLatestDialog() instanceof MyBlogDialog) {
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Taps the view under root that shows the text: the view itself, its clickable parent, or its row in a list. */
    public static void tapText(View root, String text) {
        idle();
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen" + dialogText());
        }
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    private static View findText(View view, String text) {
        return findText(view, t -> t.isShown() && text.equals(t.getText().toString()));
    }

    /** The first text view under view that matches. */
    static View findText(View view, Predicate<TextView> match) {
        if (view instanceof TextView && match.test((TextView) view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a dialog on top that holds the view id, and gives it. */
    public static Dialog dialogWith(int id) {
        waitFor("a dialog with " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Chooses an entry of the chooser on top (MyAlert), by its place. */
    public static void chooseEntry(int entry) {
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, entry, entry);
        idle();
    }

    /**
     * Fills the login dialog on top (MyRegCodeLoginDialog) as a user does and saves it: a new
     * account gets newPassword, an account the server holds is given its password.
     */
    public static void login(String email, String password, String newPassword) {
        Dialog login = dialogWith(R.id.saveButton);
        ((EditText) login.findViewById(R.id.nameEditText)).setText("Kati");
        EditText emailEditText = login.findViewById(R.id.emailEditText);
        emailEditText.setText(email);
        emailEditText.requestFocus();
        login.findViewById(R.id.nameEditText).requestFocus();
        if (newPassword != null) {
            waitFor("the new password fields", () -> login.findViewById(R.id.new1pwEditText).isShown());
            ((EditText) login.findViewById(R.id.new1pwEditText)).setText(newPassword);
            ((EditText) login.findViewById(R.id.new2pwEditText)).setText(newPassword);
        } else {
            idle();
            ((EditText) login.findViewById(R.id.oldpwEditText)).setText(password);
        }
        click(login, R.id.saveButton);
        waitFor("the login data saved", () -> !login.isShowing());
    }

    /** The panel on top of the app's panel stack. */
    public static Object topPanel() {
        try {
            return AppUIUtil.myAppMainPanel.getLastStackSubPanel();
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }

    /** The texts a view shows. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    /** The last shown dialog that holds the view. */
    public static Dialog shownDialogWith(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            if (dialogs.get(d).isShowing() && dialogs.get(d).findViewById(viewId) != null) {
                return dialogs.get(d);
            }
        }
        throw new AssertionError("no dialog shows " + viewId + dialogText());
    }

    /**
     * Taps, in the last shown dialog that offers it, the chooser item that starts with text or
     * the button that reads text.
     */
    public static void tap(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            Dialog dialog = dialogs.get(d);
            if (!dialog.isShowing()) {
                continue;
            }
            ListView list = (dialog instanceof AlertDialog) ? ((AlertDialog) dialog).getListView() : null;
            for (int i = 0; (list != null) && (i < list.getCount()); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).startsWith(text)) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
            View button = findTextIgnoringCase(dialog.getWindow().getDecorView(), text);
            if (button != null) {
                tap(button);
                return;
            }
        }
        throw new AssertionError("nothing to tap: " + text + dialogText());
    }

    /** Taps the text that a view (a panel) shows, as a finger does: its nearest clickable part. */
    public static void tap(View root, String text) {
        View view = findTextIgnoringCase(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in" + texts(root) + dialogText());
        }
        tap(view);
    }

    private static void tap(View view) {
        while (!view.hasOnClickListeners() && (view.getParent() instanceof View)) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findTextIgnoringCase(View view, String text) {
        return findText(view, t -> t.isShown() && text.equalsIgnoreCase(t.getText().toString()));
    }

    /** Picks an item of the action bar (MyAppMainPanel.specMenu, otherMenu, ...). */
    public static void menu(MenuItem item) {
        MyUtil.getCurActivity().onOptionsItemSelected(item);
        idle();
    }

    /** Starts the app with the sample module and taps the home panel's own lists tile. */
    public static void openOwnLists() throws Throwable {
        startAppWithModule();
        AppUIUtil.myModuleSubPanel.findViewById(R.id.ownModuleLinearLayout).performClick();
        waitFor("the own lists", () -> topPanel() == AppUIUtil.myCategorySubPanel);
    }

    /** Opens the own lists' new list dialog and types in the name and folder; returns the dialog. */
    public static Dialog newListDialog(String name, String folder) {
        menu(MyAppMainPanel.specMenu);
        Dialog dialog = dialogWith(R.id.newCategoryNameEditText);
        ((EditText) dialog.findViewById(R.id.newCategoryNameEditText)).setText(name);
        ((EditText) dialog.findViewById(R.id.newCategoryFolderNameEditText)).setText(folder);
        return dialog;
    }

    /** Makes a word list through the new list dialog, until its editor shows. */
    public static void newList(String name, String folder) {
        Dialog dialog = newListDialog(name, folder);
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        waitFor("the list editor", () -> topPanel() == AppUIUtil.myCategoryEditSubPanel);
    }

    /** The window of the dialog shown last. */
    public static View dialogWindow() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Makes the quiz list "Capitals" with its start page "Capital cities" through the new list dialog, until its editor shows. */
    public static void newQuiz() {
        Dialog dialog = newListDialog("Capitals", "");
        dialog.findViewById(R.id.newCategoryQuizRadioButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        dialog.findViewById(R.id.newCategoryQuizStartPageLinearLayout).performClick();
        Dialog startPage = shownDialogWith(R.id.titleEditText);
        ((EditText) startPage.findViewById(R.id.titleEditText)).setText("Capital cities");
        ((EditText) startPage.findViewById(R.id.descriptionEditText)).setText("Which city is it?");
        startPage.findViewById(R.id.okButton).performClick();
        dialog.findViewById(R.id.okNewCategoryButton).performClick();
        waitFor("the list editor", () -> topPanel() == AppUIUtil.myCategoryEditSubPanel);
    }
}
