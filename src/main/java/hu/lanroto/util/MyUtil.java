/*
 * Static helpers for an Android app. They translate UI text through string resources, append crash
 * details to a log file, and show error, info and yes/no dialogs and toasts by posting work to a
 * shared Handler. Dialogs, toasts, badges and permission requests use the static curContext set by
 * the constructor, while translation and some fallbacks use AppUtil.mainAppContext. Error dialogs
 * and info dialogs are each serialized: while one is open, further calls are queued, and the OK
 * handler of the open dialog shows the next one. Host identifiers are cached in statics and
 * persisted as properties in the system data database. Permission checks keep their callbacks in
 * static fields until the activity forwards its result to onRequestPermissionsResult.
 */
package hu.lanroto.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyBadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public final class MyUtil extends MyUtilBase {

    /**
     * Shared context for dialogs, toasts, badge views and permission requests. Each constructor
     * call overwrites it, so the most recently constructed instance decides which context new
     * dialogs use. checkPermissionAsyncAndRun casts it to Activity.
     */
    public static Context curContext;
    
    public static final String COPY = "COPY";
    public static final String CUT = "CUT";
    public static final String PASTE = "PASTE";
    
    /**
     * Base directory of the default error log. With the initial "." the log path is "." followed
     * by fileSeparator() and "errorLog.log".
     */
    public static String installPath = ".";
    /**
     * An empty value means no log name has been chosen yet, and getErrorLogName derives it lazily
     * from installPath.
     */
    private static String errorLogName = "";
    public static final String DEBUG_ID = "hu.lanroto";
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first initialises this class. Everything passed to post and postDelayed, including all
     * dialog building below, runs on that thread.
     */
    private static final Handler mHandler = new Handler();
    /**
     * Cached line separator; null or empty makes getEndOfLine compute it again.
     */
    private static String eolStr = null;
    /**
     * The last toast actually shown and the time it was shown. myToast uses them to decide whether
     * to swap the view of a visible toast or to create a new one.
     */
    private static Toast internalToast;
    private static long internalToastTime;
    /**
     * Per-process caches for getHostName and getHostName2; null triggers the lookup on the next
     * call.
     */
    private static String hostName;
    private static String hostName2;
    
    /**
     * Records only the context; all other state in this class is static.
     */
    public MyUtil(AppCompatActivity context) {
        curContext = context;
    }
    
    /**
     * Returns curContext when it is an AppCompatActivity, for example an activity that constructed
     * this class. Otherwise, such as when curContext holds an application context, it falls back
     * to AppUtil.mainAppContext.
     */
    public static AppCompatActivity getCurActivity() {
        if (curContext instanceof AppCompatActivity) {
            return (AppCompatActivity) curContext;
        }
        return AppUtil.mainAppContext;
    }
    
    /**
     * Looks up a string resource directly by id, using the main app context.
     */
    public static String fordit(int resId) {
        return fordit(AppUtil.mainAppContext, resId);
    }
    
    /**
     * Until AppUtil.mainAppContext is set there are no resources to search, so the text is
     * returned untranslated.
     */
    public static String fordit(String str) {
        if (AppUtil.mainAppContext == null) {
            return str;
        }
        return fordit(AppUtil.mainAppContext, str);
    }

    /**
     * Translates free text by turning it into a resource name and looking up a string resource
     * with that name. Null, empty and "@@" all yield "", and text with no matching resource is
     * returned as given.
     */
    public static String fordit(Context context, String str) {
        if ((str == null) || ("@@".equals(str)) || ("".equals(str))) {
            return "";
        }

        String origStr = str;

        // Each listed punctuation character becomes an underscore, so "Select your email client"
        // is looked up as "Select_your_email_client" and "Error !" as "Error__".
        str = replaceAll(str, " ", "_");
        str = replaceAll(str, ".", "_");
        str = replaceAll(str, ",", "_");
        str = replaceAll(str, "?", "_");
        str = replaceAll(str, "!", "_");
        str = replaceAll(str, "'", "_");
        str = replaceAll(str, "(", "_");
        str = replaceAll(str, ")", "_");
        str = replaceAll(str, "-", "_");
        str = replaceAll(str, ":", "_");
        str = replaceAll(str, "*", "_");
        str = replaceAll(str, "<", "_");
        str = replaceAll(str, ">", "_");

        str = replaceAll(str, "\"", "_");
        str = replaceAll(str, "\\", "_");
        str = replaceAll(str, "/", "_");

        // "@" and "#" map to longer tokens so they stay distinct from the punctuation that
        // collapses to a single underscore, e.g. "a@b" becomes "a_a_b".
        str = replaceAll(str, "@", "_a_");
        str = replaceAll(str, "#", "_X_");

        // Resource names cannot start with a digit, so "10 seconds" is looked up as
        // "NUM_10_seconds". charAt(0) is safe because empty input was rejected above and no
        // replacement shortens the string.
        if ((str.charAt(0) >= '0') && (str.charAt(0) <= '9')) {
            str = "NUM_" + str;
        }

        // getIdentifier returns 0 when no string resource has that name, and then the original,
        // unmodified text is returned.
        int resId = context.getResources().getIdentifier(str, "string", context.getPackageName());
        if (resId == 0) {
            return origStr;
        }
        return fordit(context, resId);
    }

    public static String fordit(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static void setErrorLogName(String aValue) {
        errorLogName = aValue;
    }

    /**
     * The default name is built on first use, so installPath must be set before the first log
     * write for the log to land there.
     */
    public static String getErrorLogName() {
        if ("".equals(errorLogName)) {
            errorLogName = installPath+fileSeparator()+"errorLog.log";
        }
        return errorLogName;
    }

    public static void errorLog(Throwable t) {
        errorLog("", "", "", t);
    }

    public static void errorLog(String title, Throwable t) {
        errorLog(title, "", "", t);
    }

    /**
     * Appends one entry, framed by a star line, to the given log file or to the default file when
     * the name is null or empty. Errors while writing are only printed through printStackTrace and
     * are never thrown to the caller.
     */
    public static void errorLog(String title, String msg, String errorLogName0, Throwable t) {
        PrintStream pw = null;
        FileOutputStream fos = null;
        if ((errorLogName0 == null) || ("".equals(errorLogName0))) {
            errorLogName0 = getErrorLogName();
        }
        // The file's existence is read before it is opened, because opening in append mode creates
        // it. A false value marks a brand-new log, which receives the Java system property header
        // once.
        boolean fn = false;
        try {
            File f = new File(errorLogName0);
            fn = f.exists();
        } catch (Throwable z1) {
            printStackTrace(z1);
        }
        try {
            // Append mode keeps earlier entries, so the file grows with every call.
            fos = new FileOutputStream(errorLogName0, true);
            pw = new PrintStream(fos);
            pw.println("********************");
            
            Date t1 = getDateTime(System.currentTimeMillis());
            pw.println("Date: "+ getLocalSystemDateTimeFormatter().format(t1));

            if (!fn) {
                try {
                    pw.println("java.version: " + System.getProperty("java.version"));
                    pw.println("java.runtime.name: " + System.getProperty("java.runtime.name"));
                    pw.println("java.vm.name: " + System.getProperty("java.vm.name"));
                    pw.println("java.vm.version: " + System.getProperty("java.vm.version"));
                    pw.println("java.runtime.version: " + System.getProperty("java.runtime.version"));
                    pw.println("java.vm.vendor: " + System.getProperty("java.vm.vendor"));
                    pw.println("java.vm.info: " + System.getProperty("java.vm.info"));
                    pw.println("java.awt.graphicsenv: " + System.getProperty("java.awt.graphicsenv"));
                    pw.println("os.arch: " + System.getProperty("os.arch"));
                    pw.println("os.name: " + System.getProperty("os.name"));
                    pw.println("os.version: " + System.getProperty("os.version"));
                    pw.println("user.country: " + System.getProperty("user.country"));
                    pw.println("user.language: " + System.getProperty("user.language"));
                    pw.println("user.dir: " + System.getProperty("user.dir"));
                    pw.println("user.home: " + System.getProperty("user.home"));
                    pw.println("user.name: " + System.getProperty("user.name"));
                    pw.println("java.library.path: " + System.getProperty("java.library.path"));
                    pw.println("java.class.path: " + System.getProperty("java.class.path"));
                    pw.println("java.ext.dirs: " + System.getProperty("java.ext.dirs"));
                    pw.println("sun.boot.class.path: " + System.getProperty("sun.boot.class.path"));
                    pw.println("java.home: " + System.getProperty("java.home"));
                    pw.println("file.encoding: " + System.getProperty("file.encoding"));
                    pw.println("sun.io.unicode.encoding: " + System.getProperty("sun.io.unicode.encoding"));
                    pw.println("-----------");
                } catch (Throwable z1) {
                    printStackTrace(z1);
                }
            }

            pw.println("Title: " + title);
            pw.println("Message: " + msg);
            pw.println("Program version:   v" + MyRegUtil.getProgramVersion());
            
            // Device details are wrapped separately so that a failure here still leaves the title,
            // message and stack trace in the entry.
            try {
                pw.println("OS API Level: " + Build.VERSION.SDK + " (" + Build.VERSION.RELEASE + ")");
                pw.println("OS Version: " + SpecUtil.getOSName() + " " + SpecUtil.getOSVersion() 
                        + " (" + Build.VERSION.INCREMENTAL + ")");
                pw.println("Device: " + Build.DEVICE);
                pw.println("Model and Product: " + Build.MANUFACTURER + "  " + Build.MODEL 
                        + " (" + Build.PRODUCT + ")");
            }
            catch (Throwable z1) {
            }
            // The display size needs AppUtil.mainAppContext and its window manager; if either is
            // unavailable the line is silently skipped.
            try {
                Display display = AppUtil.mainAppContext.getWindowManager().getDefaultDisplay(); 
                pw.println("Display: " + display.getWidth() + "x" + display.getHeight());
            }
            catch (Throwable z1) {
            }

            // The trace goes both into the file and to the console through printStackTrace.
            if (t != null) {
                pw.println("Exception: ");
                t.printStackTrace(pw);
                printStackTrace(t);
            }

            pw.println("");
            if (pw != null) {
                pw.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (Throwable z1) {
            printStackTrace(z1);

        } finally {
            // Runs on both the normal and the failure path. Closing the PrintStream also closes
            // fos, and the separate fos.close covers the case where the PrintStream was never
            // created.
            if (pw != null) {
                pw.close();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    printStackTrace(ex);
                }
            }
        }
    }

    // short message (strips leading [...] parts from the message)
    static public String getExceptionMessageStart(String s) {
        // Null yields "" so callers can concatenate the result directly.
        if (s == null) {
            return "";
        }
        // Repeats until no bracket group is left at the front. For "[db][driver] Table missing",
        // the first pass cuts up to the first "]" to give "[driver] Table missing", the second
        // gives " Table missing", and the trimmed result is "Table missing".
        while (true) {
            int p0 = s.indexOf("[");
            // Only a "[" at index 0 or 1 counts as a prefix, so "Error [42] here" is returned
            // unchanged apart from trimming.
            if ((p0 == 0) || (p0 == 1)) {
                int p1 = s.indexOf("]");
                // An opening bracket with no "]" anywhere stops the stripping and returns the
                // trimmed text.
                if (p1 != -1) {
                    s = s.substring(p1 + 1);
                    continue;
                } else {
                    return s.trim();
                }
            } else {
                return s.trim();
            }
        }
    }
    
    public static String getExceptionMessage(Exception e) {
        return getExceptionMessage((Throwable)e);
    }

    /**
     * Builds a readable message. For SQL warning and SQL exception chains it emits one line per
     * chained item. For other throwables it uses a short fixed text or the message, plus one level
     * of cause. A disk-full hint is put in front when the text mentions running out of space.
     */
    public static String getExceptionMessage(Throwable t) {
        String ret = "";
        if (t != null) {
            boolean isSQL = false;            
            boolean isWarning = false;            
            // SQLWarning is a subclass of SQLException, so it has to be tested first or warnings
            // would be reported as SQL errors.
            if (t instanceof SQLWarning) {
                isWarning = true;
                SQLWarning r = (SQLWarning) t;
                // Each warning in the chain adds one line. A failure while reading the next
                // warning ends the walk instead of losing the text collected so far.
                while (r != null) {
                    ret = ret + "SQL warning:";
                    ret = ret + "  "
                            + getExceptionMessageStart(r.getMessage()) + "\n";
                    try {
                        r = r.getNextWarning();
                    } catch (Throwable t2) {
                        r = null;
                    }
                }
            } else if (t instanceof SQLException) {
                isSQL = true;
                SQLException r = (SQLException) t;
                while (r != null) {
                    ret = ret + "SQL error:";
                    ret = ret + "  "
                            + getExceptionMessageStart(r.getMessage());
                    // The newline is added only when the driver message does not already end with
                    // one, so chained errors stay one per line.
                    if (!ret.endsWith("\n")) {
                        ret = ret + "\n";
                    }
                    r = r.getNextException();
                }
            }
            
            // Set only for non-SQL throwables; SQL chains get neither the fixed texts nor the
            // cause.
            if ((!isSQL) && (!isWarning)) {
                if (t instanceof NullPointerException) {
                    ret = ret + "Null pointer exception";
                }
                else if (t instanceof UnsupportedOperationException) {
                    ret = ret + "Unsupported operation";
                }
                else if (t instanceof OutOfMemoryError) {
                    // Besides the advice text, this also calls gc(20) to try to recover memory.
                    ret = ret + "Out of memory error. Some feature will be wrong. You need to exit the program and restart it.";
                    gc(20);
                }
                else {
                    String msg = t.getMessage();
                    // When the message is empty or the literal "null", toString is used instead,
                    // which yields at least the class name.
                    if (isEmpty(msg) || "null".equalsIgnoreCase(msg)) {
                        ret = ret + t.toString();
                    }
                    else {
                        ret = ret + msg;
                    }
                }
                // Only the direct cause is added, without a separator before it, followed by a
                // newline.
                Throwable r0 = t.getCause();
                if (r0 != null) {
                    String msg = r0.getMessage();
                    if (isEmpty(msg) || "null".equalsIgnoreCase(msg)) {
                        ret = ret + r0.toString();
                    }
                    else {
                        ret = ret + msg;
                    }
                    ret = ret + "\n";
                }
            }
        }
        // Checked after all branches, so the hint is also added to SQL messages. The hint is
        // translated when possible and is followed by a blank line and the original text.
        if ((ret != null) && (ret.indexOf("No space left on") != -1)) {
            String s = "Please free up space on your SD card.";
            try {
                s = fordit("Please free up space on your SD card.");
            }
            catch (Throwable z1) {
            }
            ret = s+"\n\n"+ret;
        }
        return ret; 
    }

    /**
     * Full stack trace as a string, or "" for null; used when a dialog would otherwise have no
     * text and for the bug report body.
     */
    public static String getExceptionFullText(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * True from the moment an error dialog is claimed until one of its buttons is pressed or
     * building it fails. It is claimed under the nextMsgErrorV lock.
     */
    private static volatile boolean isMsgErrorDisplaying = false;
    public static void msgError(String message) {
        msgError(fordit("Error") + " !", message);
    }

    public static void msgError(Throwable t) {
        msgError(fordit("Error") + " !", "", t);
    }

    /**
     * The given title becomes the message line under the standard "Error !" title.
     */
    public static void msgError(String title, Throwable t) {
        msgError(fordit("Error") + " !", title, t);
    }

    public static void msgError(String title, String message) {
        msgError(title, message, null);
    }

    /**
     * Shows one modal error dialog at a time. If one is already open, the call is queued and
     * replayed by nextMsgError when the user presses OK or Bug report.
     */
    public static void msgError(String title, String message, Throwable t) {
        // Checking and setting the flag under one lock means that when two threads call at once,
        // exactly one opens the dialog and the other queues.
        synchronized (nextMsgErrorV) {
            if (isMsgErrorDisplaying) {
                nextMsgErrorV.add(new NextMsgErrorObj(title, message, t));
                return;
            }
            isMsgErrorDisplaying = true;
        }
        // The context is captured now, so the posted dialog uses the activity current at call time
        // even if curContext changes before it runs.
        Context context = curContext;

        if (message == null) {
            message = "";
        }

        // With message "Saving failed" and an exception reading "Disk full", the text becomes
        // "Saving failed\nDisk full\n". The full stack trace is used only if all of this stays
        // empty.
        if (t != null) {
            if (!isEmpty(message)) {
                message = message + "\n";
            }
            String s = getExceptionMessage(t);
            if (!isEmpty(s)) {
                message = message + s;
            }

            if (!isEmpty(message)) {
                message = message + "\n";
            }
            if (isEmpty(message)) {
                message = message + getExceptionFullText(t);
            }
        }

        final Throwable finalT = t;
        // Every error that carries a throwable is written to the default log before the dialog is
        // scheduled.
        if (t != null) {
            errorLog(title, message, "", t);
        }

        // Messages longer than 120 characters are passed through lineTokenize with a width of 120
        // before display.
        if (message.length() > 120) {
            message = lineTokenize(message, 120);
        }

        final String finalMessage = message;
        
        isMsgErrorDisplaying = true;
        
        // Dialog creation is posted to the handler's thread. If building or showing the dialog
        // throws, the flag is cleared so later errors are not stuck in the queue.
        post(() -> {
            try {
                // OK releases the flag and then shows the next queued error, in this order, so
                // that nextMsgError's call to msgError sees the flag cleared.
                DialogInterface.OnClickListener activityOnClickErrorOK = (DialogInterface dialog, int id) -> {
                    isMsgErrorDisplaying = false;
                    nextMsgError();
                };

                // Builds a plain-text email containing the version, the time, device and display
                // details, free external storage, the full stack trace and a placeholder
                // description. It then opens an app chooser for it and finally shows the next
                // queued error.
                DialogInterface.OnClickListener activityOnClickErrorBugReport = (DialogInterface dialog, int id) -> {
                    isMsgErrorDisplaying = false;

                    final Throwable t1 = finalT;
                    Date t_ = getDateTime(System.currentTimeMillis());
                    SimpleDateFormat dateFormat = getLocalSystemDateTimeFormatter();
                    String msg_ = dateFormat.format(t_);
                    String productVersion = AppUtil.getProgramNameStr() + "  v" + MyRegUtil.getProgramVersion();

                    String text = "\n" + fordit("Bug report") + "\n\n";
                    
                    text = text + fordit("Version") + ": " + productVersion+"\n";
                    
                    text = text + msg_ + "\n\n";

                    try {
                    text = text + "Debug data:\n";
                    text = text + "OS API Level: " + Build.VERSION.SDK + " (" + Build.VERSION.RELEASE + ")\n";
                    text = text + "OS Version: " + SpecUtil.getOSName() + " " + SpecUtil.getOSVersion() 
                            + " (" + Build.VERSION.INCREMENTAL + ")\n";
                    text = text + "Device: " + Build.DEVICE+"\n";
                    text = text + "Model and Product: " + Build.MANUFACTURER + "  " + Build.MODEL 
                            + " (" + Build.PRODUCT + ")\n";
                    }
                    catch (Throwable z1) { }

                    try {
                        Display display = AppUtil.mainAppContext.getWindowManager().getDefaultDisplay(); 
                        text = text + "Display: " + display.getWidth() + "x" + display.getHeight() + "\n\n";
                    }
                    catch (Throwable z1) { }

                    try {
                        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                        // The block size is cast to long before multiplying so large volumes
                        // cannot overflow int. For example, 4096-byte blocks × 262144 available
                        // blocks = 1073741824 bytes, which is 1024 MB.
                        long bytesAvailable = ((long) stat.getBlockSize()) * stat.getAvailableBlocks();
                        long megAvailable = bytesAvailable / (1024 * 1024);
                        text = text + "SDCard memory available: " + megAvailable + " MB" + "\n\n";
                    }
                    catch (Throwable z1) { }
                    
                    text = text + getExceptionFullText(t1) + "\n\n";

                    text = text + fordit("Description") + ": " + "... ?"+"\n\n";

                    // The recipient is built from MyHomePageUtil.getMyShortHomePage() and is also
                    // put into EXTRA_EMAIL so that mail clients fill in the address field.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:info@" + MyHomePageUtil.getMyShortHomePage()));
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@" + MyHomePageUtil.getMyShortHomePage()});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, fordit("Bug report") + ": " + productVersion + " (Android)");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "\"" + text + "\"");

                    try {
                        // The file errorlog.txt is attached only if it exists in the data
                        // directory, and any failure while attaching is ignored so the mail still
                        // goes out without it.
                        File file = new File(MyDbUtil.getDataDirModePath()+File.separator+"errorlog.txt");
                        if (file.exists()) {
                            if (Build.VERSION.SDK_INT >= 24) {//Build.VERSION_CODES.N
                                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        MyUtil.curContext, MyUtil.curContext.getApplicationContext().getPackageName()+".provider", file));
                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            else {
                                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+getAbsolutePath(file)));
                            }
                        }
                    }
                    catch (Throwable z1) { }

                    context.startActivity(Intent.createChooser(emailIntent,
                            fordit("Select your email client") + " (" + fordit("Bug report") + ")"));
                    nextMsgError();
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                // An empty title or the marker "**" produces a dialog without a title.
                if (!isEmpty(title) && !"**".equals(title)) {
                    alert.setTitle(title);
                }
                // The dialog cannot be dismissed with Back or an outside tap, because only its
                // buttons release the flag and advance the queue.
                alert.setCancelable(false);
                alert.setMessage(finalMessage);
                alert.setPositiveButton(fordit("Ok"), activityOnClickErrorOK);
                // The Bug report button appears only when there is a throwable to report.
                if (finalT != null) {
                    alert.setNegativeButton(fordit("Bug report"), activityOnClickErrorBugReport);
                }

                alert.create();
                alert.show();
            } catch (Throwable z1) {
                isMsgErrorDisplaying = false;
            }
        });
    }

    /**
     * FIFO queue of error dialogs waiting for the current one to close; nextMsgErrorV also serves
     * as the lock for isMsgErrorDisplaying.
     */
    static private MyVector nextMsgErrorV = new MyVector();
    public static class NextMsgErrorObj {
        String title;
        String message2;
        Throwable e;
        public NextMsgErrorObj(String title, String message, Throwable error) {
            this.title = title;
            this.message2 = message;
            this.e = error;
        }
    }
    /**
     * Removes the oldest queued error and shows it. msgError locks the same monitor again, which
     * Java allows because monitors are reentrant.
     */
    static private void nextMsgError() {
        synchronized (nextMsgErrorV) {
            if (nextMsgErrorV.size() > 0) {
                NextMsgErrorObj o = (NextMsgErrorObj) nextMsgErrorV.get(0);
                nextMsgErrorV.removeAt(0);
                msgError(o.title, o.message2, o.e);
            }
        }
    }

    static public void msgYesNo(String title, final String message2, final DialogInterface.OnClickListener onYes, final DialogInterface.OnClickListener onNo) {
        msgYesNo(title, message2, onYes, onNo, null, null);
    }
    
    /**
     * Shows a modal two-button dialog. The listeners run when the user picks a button. A null
     * button label falls back to the translated "Yes" or "No".
     */
    static public void msgYesNo(String title, final String message2, final DialogInterface.OnClickListener onYes, final DialogInterface.OnClickListener onNo, final String yesTitle, final String noTitle) {
        final Context context = curContext;

        final TextView messageText = new TextView(context);
        // Text starting with "<html>" is rendered through MyDocument.fromHtml. Other text is shown
        // as-is, with web URLs turned into links that the LinkMovementMethod below makes
        // clickable.
        if (message2.startsWith("<html>")) {
            try {
                messageText.setText(MyDocument.fromHtml(message2), TextView.BufferType.SPANNABLE);
            } catch (Throwable t) {
                msgError(t);
            }
        } else {
            SpannableString s2 = new SpannableString(message2);
            Linkify.addLinks(s2, Linkify.WEB_URLS);
            messageText.setText(s2);
        }

        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text is 18 dp; the padding is converted
        // from 7 dp to pixels.
        messageText.setTextSize(1, 18.0f);
        messageText.setPadding(
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7)
        );
        messageText.setBackgroundColor(Color.WHITE); // background color
        messageText.setTextColor(Color.DKGRAY);

        // The text is wrapped in a ScrollView so long messages scroll inside the dialog instead of
        // pushing the buttons off screen.
        final ScrollView sv = new ScrollView(context);
        sv.addView(messageText);

        post(() -> {
            try {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

              // Not cancellable, so the dialog closes only through one of the buttons and exactly
              // one listener decides the outcome.
              dialogBuilder.setCancelable(false);
              dialogBuilder.setTitle(title);
              dialogBuilder.setView(sv);

              dialogBuilder.setPositiveButton(yesTitle == null ? fordit("Yes") : yesTitle, onYes);
              dialogBuilder.setNegativeButton(noTitle == null ? fordit("No") : noTitle, onNo);

              dialogBuilder.create().show();
            } catch (Throwable z) {
            }
        });
    }

    /**
     * Same layout as msgYesNo with a third, neutral button, which defaults to the translated
     * "Cancel" when cancelTitle is null.
     */
    static public void msgYesNoCancel(String title, final String message2, final DialogInterface.OnClickListener onYes, final DialogInterface.OnClickListener onNo, final DialogInterface.OnClickListener onCancel, final String yesTitle, final String noTitle, final String cancelTitle) {
        final Context context = curContext;

        final TextView messageText = new TextView(context);
        if (message2.startsWith("<html>")) {
            try {
                messageText.setText(MyDocument.fromHtml(message2), TextView.BufferType.SPANNABLE);
            } catch (Throwable t) {
                msgError(t);
            }
        } else {
            SpannableString s2 = new SpannableString(message2);
            Linkify.addLinks(s2, Linkify.WEB_URLS);
            messageText.setText(s2);
        }

        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setTextSize(1, 18.0f);
        messageText.setPadding(
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7)
        );
        messageText.setBackgroundColor(Color.WHITE); // background color
        messageText.setTextColor(Color.DKGRAY);

        final ScrollView sv = new ScrollView(context);
        sv.addView(messageText);

        post(() -> {
            try {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

              dialogBuilder.setCancelable(false);
              dialogBuilder.setTitle(title);
              dialogBuilder.setView(sv);

              dialogBuilder.setPositiveButton(yesTitle == null ? fordit("Yes") : yesTitle, onYes);
              dialogBuilder.setNegativeButton(noTitle == null ? fordit("No") : noTitle, onNo);
              dialogBuilder.setNeutralButton(cancelTitle == null ? fordit("Cancel") : cancelTitle, onCancel);

              dialogBuilder.create().show();
            } catch (Throwable z) {
            }
        });
    }

    /**
     * True from the moment an info dialog is scheduled until its button is pressed or building it
     * fails; calls made in between are queued.
     */
    static private boolean isMsgInfoDisplaying = false;
    
    /**
     * FIFO queue of info dialogs waiting for the current one to close.
     */
    static private MyVector nextMsgInfoV = new MyVector();
    public static class NextMsgInfoObj {
        String title;
        String message2;
        Context context;
        DialogInterface.OnClickListener okListener;
        public NextMsgInfoObj(String title, String message, Context context, DialogInterface.OnClickListener okListener) {
            this.title = title;
            this.message2 = message;
            this.context = context;
            this.okListener = okListener;
        }
    }

    /**
     * Replays the oldest queued dialog through the three-argument overload. The replay therefore
     * uses the translated "Ok" label and the current curContext, not the context stored in the
     * entry.
     */
    static private void nextMsgInfo() {
        if (nextMsgInfoV.size() > 0) {
            NextMsgInfoObj o = (NextMsgInfoObj)nextMsgInfoV.get(0);
            nextMsgInfoV.removeAt(0);
            msgInfo(o.title, o.message2, o.okListener);
        }
    }

    public static void msgInfo(final String message) {
        msgInfo("", message);
    }

    public static void msgInfo(final String title, final String message2) {
        msgInfo(title, message2, null);
    }
    
    public static void msgInfo(final String title, final String message2, DialogInterface.OnClickListener okListener) {
        msgInfo(title, message2, okListener, fordit("Ok"));
    }

    /**
     * Shows a modal single-button message with the given button text. While another info dialog is
     * open, the call is queued instead.
     */
    public static void msgInfo(final String title, final String message2, DialogInterface.OnClickListener okListener, String text) {
        if (isMsgInfoDisplaying) {
            nextMsgInfoV.add(new NextMsgInfoObj(title, message2, MyUtil.curContext, okListener));
            return;
        }
        
        final Context context = curContext;

        final TextView messageText = new TextView(context);
        if (message2.startsWith("<html>")) {
            try {
                messageText.setText(MyDocument.fromHtml(message2), TextView.BufferType.SPANNABLE);
            } catch (Throwable t) {
                msgError(t);
            }
        } else {
            SpannableString s2 = new SpannableString(message2);
            Linkify.addLinks(s2, Linkify.WEB_URLS);
            messageText.setText(s2);
        }

        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setTextSize(1, 18.0f);
        messageText.setPadding(
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7),
                SpecUtil.dpToPx(7)
        );
        messageText.setBackgroundColor(Color.WHITE); // background color
        messageText.setTextColor(Color.DKGRAY);

        final ScrollView sv = new ScrollView(context);
        sv.addView(messageText);
        
        // The flag is set before posting, so any msgInfo call made before the dialog appears is
        // queued rather than opening a second dialog.
        isMsgInfoDisplaying = true;
        
        // The caller's listener runs first; then the flag is cleared and the next queued info
        // dialog is shown.
        DialogInterface.OnClickListener myOnClickListener = (DialogInterface dialog, int id) -> {
            if (okListener != null) {
                okListener.onClick(dialog, id);
            }
            isMsgInfoDisplaying = false;
            nextMsgInfo();
        };

        post(() -> {
            try {
              AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

              dialogBuilder.setView(sv);

              dialogBuilder.setCancelable(false);
              dialogBuilder.setTitle(title);

              dialogBuilder.setPositiveButton(text, myOnClickListener);
              dialogBuilder.create().show();
            } catch (Throwable z) {
                // A failure while building the dialog clears the flag, so that later msgInfo calls
                // are shown directly.
                isMsgInfoDisplaying = false;
            }
        });
    }

    /**
     * Returns a host identifier that stays stable for the install. The stored "HNAME" property is
     * kept if it equals either device ID or the random ID. Otherwise, or when it is empty, it is
     * replaced by a device ID and saved. Any failure is logged, and "NOHOST" is returned when
     * nothing was found.
     */
    public static String getHostName() {
        if (hostName == null) {
            String hName = null;
            try {
                hName = AppUtil.getSysDataDb().getProperty("HNAME");
                boolean needSave = false;

                // Two device ID variants come from SpecUtil.getDeviceId with opposite flags, and a
                // stored name matching either one, ignoring case, is kept as is.
                String hName4 = SpecUtil.getDeviceId(true, false);
                String hName5 = SpecUtil.getDeviceId(false, true);
                // A stored name matching neither device ID nor the random ID is replaced. The
                // first device ID is preferred, and the second is used when the first is empty.
                if (!isEmpty(hName) && !hName.equalsIgnoreCase(hName4)
                        && !hName.equalsIgnoreCase(hName5)) {
                    String hNameRandomId = getHostNameRandomID();
                    if (!hName.equals(hNameRandomId)) {
                        needSave = true;

                        if (!isEmpty(hName4)) {
                            hName = hName4;
                        } else {
                            hName = hName5;
                        }
                    }
                }

                if (isEmpty(hName)) {
                    hName = hName4;
                    needSave = true;
                }

                // The trimmed value is saved only when it changed, so later calls to this method
                // find it in the property store.
                if (needSave) {
                    hName = hName.trim();
                    AppUtil.getSysDataDb().setProperty("HNAME", hName);
                }
            } catch (Throwable t) {
                errorLog(t);
            }
            hostName = hName;
        }
        if (hostName == null) {
            hostName = "NOHOST";
        }

        return hostName;
    }

    /**
     * Returns the second device ID variant, cached for the process. A failure is logged and leaves
     * the value empty rather than null.
     */
    public static String getHostName2() {
        if (hostName2 == null) {
            String hName2 = "";
            try {
                hName2 = SpecUtil.getDeviceId(false, true);
            } catch (Throwable t) {
                errorLog(t);
            }
            hostName2 = hName2;
        }
        if (hostName2 == null) {
            hostName2 = "";
        }

        return hostName2;
    }

    /**
     * Returns the random ID stored under "RANDOM", creating and storing it on first use. Later
     * calls return the same value until the property is cleared.
     */
    public static String getHostNameRandomID() throws Throwable {
        String s = AppUtil.getSysDataDb().getProperty("RANDOM");
        if (isEmpty(s)) {
            Random r = new Random();
            while (true) {
                // nextInt(8000000) yields 0 to 7999999, so the ID is a seven-digit number from
                // 1000000 to 8999999. Any draw containing "66", such as 1066123, is rejected and
                // drawn again.
                s = "" + (1000000 + r.nextInt(8000000));
                if (s.indexOf("66") == -1) {
                    break;
                }
            }
            AppUtil.getSysDataDb().setProperty("RANDOM", s);
        }
        return s;
    }
    
    public static String getComputerName() {
        return Build.MANUFACTURER + "  " + Build.MODEL;
    }
    
    public static void reloadEndOfLine() {
        eolStr = null;
    }

    /**
     * Computed once and cached: "\r\n" when isWindowsPlatform() is true, otherwise "\n".
     * reloadEndOfLine forces the value to be recomputed.
     */
    public static String getEndOfLine() {
        if ((eolStr == null) || ("".equals(eolStr))) {
            eolStr = "\n";
            if (isWindowsPlatform()) {
                eolStr = "\r\n";
            }
        }
        return eolStr;
    }
    
    /**
     * An empty URL does nothing. Otherwise the URL is opened with an ACTION_VIEW intent started
     * from AppUtil.mainAppContext.
     */
    public static void callInternetBrowser(String url) {
        if (!isEmpty(url)) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AppUtil.mainAppContext.startActivity(browserIntent);
        }
    }
    
    /**
     * Returns the fixed font names in a set order, followed by every entry of
     * AppUtil.getFontCodeV() when that list exists; duplicates are not removed.
     */
    public static String[] getAvailableFontFamilyNames() {
        MyVector v = new MyVector();

        v.add("Default");
        v.add("System default");
        
        v.add("Cardo");
        v.add("Ezra SIL");
        v.add("Galatia SIL");
        v.add("Gentium");
        v.add("Monospace");
        v.add("Roboto");
        v.add("Sans");
        v.add("Serif");
        v.add("Source Sans Pro");
        
        if (AppUtil.getFontCodeV() != null) {
            for (int i = 0; i < AppUtil.getFontCodeV().size(); i++) {
                v.add(AppUtil.getFontCodeV().get(i));
            }
        }
        return vectorToStringArray(v);
    }

    public static void myToastInit() {
        internalToast = null;
    }
    
    public static void myToast(String message) {
        myToast(message, true);
    }
    
    public static void myToast(String message, boolean isShort) {
        myToast(curContext.getApplicationContext(), message, isShort, 0);
    }
    
    public static void myToast(Context context, String message, boolean isShort) {
        myToast(context, message, isShort, 0);
    }
    
    public static void myToast(Context context, String message, boolean isShort, int mytoastImageID) {
        myToast(context, message, isShort, SpecUtil.getDrawable(mytoastImageID));
    }
    
    /**
     * Shows a toast with the custom layout, an optional image, and HTML or plain text. When not on
     * the main thread it reposts itself to the handler. If the previous toast counts as in use,
     * only that toast's view is replaced.
     */
    public static void myToast(Context context, String message, boolean isShort, Drawable mytoastDrawable) {
        if (isInMainThread()) {
            try {
                long t = System.currentTimeMillis();
                boolean inUse = false;
                if ((internalToast != null) && (internalToast.getView() != null)) {
                    if (internalToast.getView().isShown()) {
                        inUse = true;
                    }
                }
                // More than 3 seconds after the last real show, a toast that still reports itself
                // as shown is treated as finished and replaced.
                if ((internalToast != null) && ((t-internalToastTime) > 3000)) {
                    inUse = false;
                }
                // This test runs last and wins. Within 1 second of the last real show, the
                // existing toast is always reused: a call 500 ms after the previous one only swaps
                // the view, while one 4000 ms later creates and shows a new toast.
                if ((internalToast != null) && (t != 0) && ((t-internalToastTime) < 1000)) {
                    inUse = true;
                }

                View toastView = SpecUtil.loadViewFromXML(context, R.layout.layout_mytoast);

                ImageView image =  toastView.findViewById(R.id.mytoast_image);
                if (mytoastDrawable == null) {
                    image.setVisibility(View.GONE);
                }
                else {
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(mytoastDrawable);
                }
                
                TextView messageTextView = toastView.findViewById(R.id.toast_TextView);
                if ((message != null) && (isHtml(message))) {
                    messageTextView.setText(MyDocument.fromHtml(message), TextView.BufferType.SPANNABLE);
                }
                else {
                    messageTextView.setText(message);
                }
                messageTextView.setContentDescription(message);

                // Reusing keeps the old toast's duration and does not reset internalToastTime, so
                // the 1-second and 3-second windows are measured from the last toast that was
                // actually shown.
                if (inUse) {
                    internalToast.setView(toastView);
                    return;
                }

                internalToastTime = t;

                // The message passed to makeText is replaced by the custom view at once; the
                // view's content description carries the message text.
                internalToast = Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                internalToast.setView(toastView);
                internalToast.show();
                
            } catch (Throwable t2) {
                msgError(t2);
            }
        }
        else {
            post(() -> {
                myToast(context, message, isShort, mytoastDrawable);
            });
        }
    }

    public static void println(String line)
    {
        Log.d(DEBUG_ID, line);
    }
    
    /**
     * Runs r later on the handler's thread, even when the caller is already on that thread.
     */
    public static void post(Runnable r) {
        mHandler.post(r);
    }
    
    public static void postDelayed(Runnable r, int delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }
    
    /**
     * Starts a new, unpooled thread for each call.
     */
    public static void runInThread(Runnable r) {
        final Thread thread = new Thread(r);
        thread.start();
    }
    
    /**
     * Runs r immediately on the main thread, or otherwise queues it through the handler.
     */
    public static void runInMainThread(Runnable r) {
        if (isInMainThread()) {
            r.run();
        }
        else {
            MyUtil.post(r);
        }
    }

    /**
     * Moves work off the main thread by starting a new thread; on any other thread it runs inline.
     */
    public static void runInNotMainThread(Runnable r) {
        if (isInMainThread()) {
            MyUtil.runInThread(r);
        }
        else {
            r.run();
        }
    }

    public static boolean isInMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Tries, in order, the network country from TelephonyManager, the country of the resources'
     * configuration locale and the default Locale. Failures in the first two are swallowed, and
     * the first non-empty result wins.
     */
    public static String getCountry() {
        String ret = "";
        if (isEmpty(ret)) {
            try {
                TelephonyManager tm = (TelephonyManager)(curContext.getSystemService(Context.TELEPHONY_SERVICE));
                ret = tm.getNetworkCountryIso();
            }
            catch (Throwable z1) {
            }
        }
        if (isEmpty(ret)) {
            try {
                String s2 = curContext.getResources().getConfiguration().locale.getCountry();
                ret = s2;
            }
            catch (Throwable z1) {
            }
        }
        if (isEmpty(ret)) {
            ret = Locale.getDefault().getCountry();
        }
        return ret;
    }
    
    public static void setBadgeViewText(Context context, final View anchor, String text) {
        setBadgeViewText(context, anchor, text, 0, 0, 0);
    }
    
    /**
     * Attaches a MyBadgeView to the anchor on the first call and reuses it later, then sets its
     * text, size and colours. The badge is shown through the handler.
     */
    public static void setBadgeViewText(Context context, final View anchor, String text, int textSize, int badgeBackgroundColor, int textColor) {
        // The badge is stored as a view tag under the R.string.Text_size id, because keyed tags
        // need a resource id. That id ties each anchor to a single badge.
        Object tag = anchor.getTag(R.string.Text_size);
        MyBadgeView myBadgeView;
        if (tag == null) {
            myBadgeView = new MyBadgeView(context, anchor);
            anchor.setTag(R.string.Text_size, myBadgeView);
        }
        else {
            myBadgeView = (MyBadgeView)tag;
            // A reused badge loses its previous background first, so a colour chosen earlier does
            // not stay under a new default drawable.
            myBadgeView.setBackgroundDrawable(null);
        }
        
        myBadgeView.setText(text);

        // A size of 0 or less means the default of 13 dp; unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        myBadgeView.setTextSize(1,(textSize <= 0 ? 13 : textSize));

        // Zero selects the default: the rounded orange drawable for the background and white for
        // the text. Because of this, Color.TRANSPARENT, which is also 0, cannot be requested.
        if (badgeBackgroundColor == 0) {
            myBadgeView.setBackgroundResource(R.drawable.shape_rounded5_orange4);
        }
        else {
            myBadgeView.setBadgeBackgroundColor(badgeBackgroundColor);
        }
        if (textColor == 0) {
            myBadgeView.setTextColor(Color.WHITE);
        }
        else {
            myBadgeView.setTextColor(textColor);
        }
        
        final MyBadgeView myBadgeView2 = myBadgeView;
        post(() -> {
            try {
                myBadgeView2.show();
            } catch (Throwable t) {
                msgError(t);
            }
        });
    }

    /**
     * Does nothing if no badge was ever attached to this anchor.
     */
    public static void hideBadgeViewText(Context context, final View anchor) {
        Object tag = anchor.getTag(R.string.Text_size);
        if (tag != null) {
            ((MyBadgeView)tag).hide();
        }
    }
    
    /**
     * Returns the explanation shown before requesting one of the three known permissions. Any
     * other permission gets "", which makes checkPermissionAsyncAndRun request it directly.
     */
    public static String getPermissionInfoText(String permissionName) {
        if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return fordit(R.string.Write_External_Storage_permission___);
        } else if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {
            return fordit(R.string.Read_Phone_State_permission___);
        } else if (permissionName.equals(Manifest.permission.RECORD_AUDIO)) {
            return fordit(R.string.Record_Audio_permission___);
        } else {
            return "";
        }
    }
    
    /**
     * From API 30 on, this checks all-files access with isExternalStorageManager and runs the
     * matching callback at once, without any request dialog. Lower levels use the normal runtime
     * permission flow.
     */
    public static void checkPermissionAsyncAndRun_WRITE_EXTERNAL_STORAGE(Runnable yesRequestPermissionResultRunnable, Runnable noRequestPermissionResultRunnable) {
        if (Build.VERSION.SDK_INT > 29) { // android 11:   Build.VERSION_CODES.R
			if (Build.VERSION.SDK_INT >= 30) { // android 11:   Build.VERSION_CODES.R
				if (Environment.isExternalStorageManager()) {
					if (yesRequestPermissionResultRunnable != null) {
						yesRequestPermissionResultRunnable.run();
					}
				} else {
					if (noRequestPermissionResultRunnable != null) {
						noRequestPermissionResultRunnable.run();
					}
				}
			}
        }
        else {
            MyUtil.checkPermissionAsyncAndRun(Manifest.permission.WRITE_EXTERNAL_STORAGE, MyUtil.getPermissionInfoText(Manifest.permission.WRITE_EXTERNAL_STORAGE), yesRequestPermissionResultRunnable, noRequestPermissionResultRunnable);
        }
    }

    public static void checkPermissionAsyncAndRun_READ_PHONE_STATE(Runnable yesRequestPermissionResultRunnable, Runnable noRequestPermissionResultRunnable) {
        MyUtil.checkPermissionAsyncAndRun(Manifest.permission.READ_PHONE_STATE, MyUtil.getPermissionInfoText(Manifest.permission.READ_PHONE_STATE), yesRequestPermissionResultRunnable, noRequestPermissionResultRunnable);
    }

    public static void checkPermissionAsyncAndRun_RECORD_AUDIO(Runnable yesRequestPermissionResultRunnable, Runnable noRequestPermissionResultRunnable) {
        MyUtil.checkPermissionAsyncAndRun(Manifest.permission.RECORD_AUDIO, MyUtil.getPermissionInfoText(Manifest.permission.RECORD_AUDIO), yesRequestPermissionResultRunnable, noRequestPermissionResultRunnable);
    }

    /**
     * Callbacks of the single pending permission request. A second request made before the result
     * arrives overwrites them, and onRequestPermissionsResult clears them.
     */
    public static Runnable yesRequestPermissionResultRunnable;
    public static Runnable noRequestPermissionResultRunnable;
    
    /**
     * If the permission is already granted, the yes callback runs synchronously and nothing is
     * stored. Otherwise the callbacks are stored and the request is started, preceded by an
     * explanation dialog when infoText is not empty. The activity must forward its result to
     * onRequestPermissionsResult.
     */
    public static void checkPermissionAsyncAndRun(String permissionName, String infoText, Runnable yesRequestPermissionResultRunnable0, Runnable noRequestPermissionResultRunnable0) {
        if (ContextCompat.checkSelfPermission(curContext, permissionName) != PackageManager.PERMISSION_GRANTED) {
            yesRequestPermissionResultRunnable = yesRequestPermissionResultRunnable0;
            noRequestPermissionResultRunnable = noRequestPermissionResultRunnable0;
            if (!isEmpty(infoText)) {
                MyUtil.msgInfo("", infoText, (DialogInterface dialog, int whichButton) -> {
                    // The system request starts only after the user presses the explanation
                    // dialog's Continue button, so the two dialogs never overlap.
                    ActivityCompat.requestPermissions((Activity) curContext, new String[]{permissionName}, 12121);
                }, fordit(R.string.Continue));
            }
            else {
                // curContext must be an Activity at this point; request code 12121 ties the result
                // back to onRequestPermissionsResult.
                ActivityCompat.requestPermissions((Activity) curContext, new String[]{permissionName}, 12121);
            }
        }
        else {
            if (yesRequestPermissionResultRunnable0 != null) {
                yesRequestPermissionResultRunnable0.run();
            }
        }
    }
    
    /**
     * Only request code 12121 runs a callback, and only the first grant result is examined. An
     * empty result array, which the system sends when the request is interrupted, runs the no
     * callback.
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 12121) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (yesRequestPermissionResultRunnable != null) {
                    yesRequestPermissionResultRunnable.run();
                }
            } else {
                if (noRequestPermissionResultRunnable != null) {
                    noRequestPermissionResultRunnable.run();
                }
            }
            // The callbacks are cleared after running so a later result cannot fire them a second
            // time.
            yesRequestPermissionResultRunnable = null;
            noRequestPermissionResultRunnable = null;
        } else if (requestCode == 22223) {
            yesRequestPermissionResultRunnable = null;
            noRequestPermissionResultRunnable = null;
        }
    }

}
