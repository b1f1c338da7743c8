package hu.lanroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import hu.lanroto.blog.MyBlogCheckThread;
import hu.lanroto.blog.MyBlogDialog;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.downloadshared.MyRecommCheckThread;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.server.LocalServer;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts LanroToActivity as the launcher does and runs its main looper until a condition holds. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static LanroToActivity startApp() {
        newProcess();
        // the host device: external storage is mounted, as on a phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
     * language and message flags kept from the previous test would be wrong here.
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
            setStatic(MyRegUtil.class, null, "myReg");
            setStatic(MyUtil.class, false, "isMsgErrorDisplaying", "isMsgInfoDisplaying");
            setStatic(MyUtil.class, new MyVector(), "nextMsgErrorV");
            MyRegUtil.installedRecordsV = null;
            MyDownloadSite.siteV.clear();
            MyLanguageUtil.initCurLanguageCode();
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
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown under the view, each in brackets. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    /** The window of the dialog shown last. */
    public static View dialogWindow() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
