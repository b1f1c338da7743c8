package hu.lanroto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.server.LocalServer;
import hu.lanroto.util.MyUtil;

import java.lang.reflect.Field;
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
     * Each test is a new process on a new device: the app's process-wide caches (data paths, open
     * databases, download sites, licence records) start empty, as after a restart.
     */
    private static void newProcess() {
        try {
            for (String name : new String[] {"internalUserHomePath", "internalRunPath", "internalSdcardRunPath", "instance"}) {
                clearStatic(MyDbUtil.class, name);
            }
            clearStatic(AppUtil.class, "sysDataDb");
            clearStatic(MyRegUtil.class, "myReg");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MyRegUtil.installedRecordsV = null;
        MyDownloadSite.siteV.clear();
        // the activity clears the other panels; this one could still show in the old window
        AppUIUtil.myModuleCategorySubPanel = null;
    }

    private static void clearStatic(Class<?> clazz, String name) throws ReflectiveOperationException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
