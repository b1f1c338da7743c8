/*
 * Holds the program's process-wide static state and its start-up routines. The constructor binds
 * the current activity and drops cached panels. getSysDataDb opens the system database on demand,
 * or creates it, and most other methods read or write stored properties through it.
 * initSysProperties creates directories, applies proxy settings, records install times and runs
 * one-time data migrations chosen by the last recorded version. The remaining helpers check
 * licences by building registration codes from the program type, map language codes to flag
 * drawables, scan font folders into two parallel vectors, and test directories for write access.
 */
package hu.lanroto.prgutil;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.PowerManager;

import hu.lanroto.LanroToActivity;
import hu.lanroto.R;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnProperties;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.module.MyModule;
import hu.lanroto.paygoogle.MyInAppBilling;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.textstyle.SimpleAttributeSet;
import hu.lanroto.textstyle.StyleConstants;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Apart from the constructor, every member is static, so all state here is shared by the whole
 * process rather than by an instance.
 */
public final class AppUtil {

    public static final boolean testVersion = false;

    public static boolean appStarted = false;

    public static boolean isProgramDestroyed = false;

    /**
     * Holds whichever activity was constructed last; a later construction overwrites it.
     */
    public static LanroToActivity mainAppContext = null;

    public static String oldTitle = "";

    /**
     * Cached database handle. getSysDataDb replaces it when it is null or reports closed.
     */
    private static MySysDataDbSQL sysDataDb = null;

    /**
     * Parallel to fontV: the name at index i belongs to the typeface at index i, because
     * initAndroidFonts adds to both together.
     */
    private static MyVector fontCodeV = null;

    private static MyVector fontV = null;

    public static PowerManager.WakeLock wakeLock = null;

    public static PowerManager powerManager = null;

    public static Intent screenOnOffServiceIntent = null;

    public static BroadcastReceiver screenOnOffBroadcastReceiver = null;

    /**
     * Created when the class loads; the constructor makes a new one only if this has been set to
     * null.
     */
    public static MyInAppBilling myInAppBilling = new MyInAppBilling();


    /**
     * Because the fields are static, each new activity rebinds the shared context here rather than
     * getting its own copy.
     */
    public AppUtil(LanroToActivity aContext) {
        super();
        mainAppContext = aContext;

        MyUtil.curContext = aContext;

        // Every panel reference is dropped so that a newly constructed activity does not keep
        // panels created for an earlier one.
        AppUIUtil.slidingMenu = null;
        AppUIUtil.myAppMainPanel = null;
        AppUIUtil.myModuleSubPanel = null;
        AppUIUtil.myCategorySubPanel = null;
        AppUIUtil.myLearnPlaySubPanel = null;
        AppUIUtil.myLearnWriteSubPanel = null;
        AppUIUtil.myLearnChooseSubPanel = null;
        AppUIUtil.myLearnPairSubPanel = null;
        AppUIUtil.myLearnTellSubPanel = null;
        AppUIUtil.myLearnRecognizerSubPanel = null;
        AppUIUtil.mySearchSubPanel = null;
        AppUIUtil.mySearchSharedSubPanel = null;

        // the exit disposes of the billing client; a new activity of the same process needs one again
        if (myInAppBilling == null) {
            myInAppBilling = new MyInAppBilling();
        }
    }


    /**
     * True as soon as a handle has been assigned, even if it has since been closed; unlike
     * getSysDataDb, this never opens anything.
     */
    public static boolean isSysDataDbInitialized() {
        return (sysDataDb != null);
    }


    /**
     * Opens the database on the first call, and again whenever the cached handle reports closed. A
     * missing file gets a new schema, while an existing file is opened as it is. Any failure is
     * rethrown as a plain Exception whose message has the path and the original message, so the
     * original exception type is lost. The field is assigned only after success, so a failed call
     * leaves the old value and the next call tries again.
     */
    public static MySysDataDbSQL getSysDataDb() throws Throwable {
        if ((sysDataDb == null) || sysDataDb.isClosed()) {
            String sysDataDbPath = MyDbUtil.getConfigSysDataDbPath();
            try {
                File f = new File(sysDataDbPath);
                // Deleting the zero-length file makes the exists() check below take the create
                // branch instead of opening an empty file.
                if (f.exists() && (f.length() == 0)) {
                    // an empty file is recreated as a new database
                    f.delete();
                }
                MySysDataDbSQL dbSysData = null;
                if (!f.exists()) {
                    // Only a freshly created file gets createDb followed by myInit, and both run
                    // before the handle is cached.
                    dbSysData = new MySysDataDbSQL(sysDataDbPath, true);
                    dbSysData.createDb("MySysData", "MySysData", null);
                    dbSysData.myInit();
                } else {
                    dbSysData = new MySysDataDbSQL(sysDataDbPath);
                }
                sysDataDb = dbSysData;
            } catch (Throwable e) {
                // The path and the exception message are joined with no separator between them.
                String newMsg = "No system database.\n\n" + sysDataDbPath + MyUtil.getExceptionMessage(e);
                throw new Exception(newMsg);
            }
        }
        return sysDataDb;
    }


    /**
     * Either getter triggers one scan that fills both vectors. initAndroidFonts assigns new
     * non-null vectors before scanning, so a scan that fails part-way leaves a partial list that
     * is not rescanned later; the error is only reported.
     */
    public static MyVector getFontCodeV() {
        if (fontCodeV == null) {
            try {
                initAndroidFonts();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        }
        return fontCodeV;
    }

    /**
     * Shares the scan with getFontCodeV, so whichever getter is called first fills both vectors.
     */
    public static MyVector getFontV() {
        if (fontV == null) {
            try {
                initAndroidFonts();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        }
        return fontV;
    }


    /**
     * The first true edition flag wins, checked in the same order as getProgramType; when none is
     * set, the enhu name is used.
     */
    public static String getProgramNameStr() {
        StringBuilder sb = new StringBuilder();
        if (AppConstants.isWORDZIEGO) {
            sb.append(MyUtil.fordit(R.string.app_name_wgo));
        } else if (AppConstants.isENRU_VERSION){
            sb.append(MyUtil.fordit(R.string.app_name_enru));
        } else if (AppConstants.isENDE_VERSION){
            sb.append(MyUtil.fordit(R.string.app_name_ende));
        } else if (AppConstants.isENSK_VERSION){
            sb.append(MyUtil.fordit(R.string.app_name_ensk));
        } else if (AppConstants.isDEHU_VERSION){
            sb.append(MyUtil.fordit(R.string.app_name_dehu));
        } else {
            sb.append(MyUtil.fordit(R.string.app_name_enhu));
        }
        return sb.toString();
    }


    /**
     * Returns a fixed literal; nothing else feeds the builder.
     */
    public static String getAuthorStr() {
        StringBuilder sb = new StringBuilder();
        sb.append("Sample Author");

        return sb.toString();
    }


    /**
     * Run at start-up. The directories and the calls up to setInternetProxy sit outside any try,
     * so their exceptions reach the caller. Each later block has its own try, so a failing
     * migration, cache cleanup or registration update is reported and the rest still run. The
     * first getSysDataDb call, inside setInternetProxy, opens or creates the database.
     */
    public static void initSysProperties() throws Throwable {
        // mkdirs also creates missing parents, and its result is ignored; a directory that cannot
        // be created shows up later when something writes into it.
        File f = new File(MyDbUtil.getConfigPath());
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(MyDbUtil.getImagePath());
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(MyDbUtil.getImagePathForSync(true));
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(MyDbUtil.getImageCachePath());
        if (!f.exists()) {
            f.mkdirs();
        }

        // Called only for its effect; the returned code is discarded.
        MyLanguageUtil.getCurLanguageCode();


        MyUtil.getHostNameRandomID();

        MyLanguageUtil.initCurLocale();

        // Passing true means proxy system properties are set only when a proxy host is stored.
        setInternetProxy(true);

        // Captured once so the install times written during this run all use the same instant.
        Date now = MyUtil.getTodayNow();

        try {
            // INSTALL_DATETIME is written only while empty, so it keeps the first recorded
            // install. It is taken from the data directory's last-modified time when that
            // directory exists, otherwise from now, and INSTALL_VERSION is stamped in the same
            // pass.
            String propertyValue = AppUtil.getSysDataDb().getProperty("INSTALL_DATETIME");
            if (MyUtil.isEmpty(propertyValue)) {
                String dataDirModePath = MyDbUtil.getDataDirModePath();
                f = new File(dataDirModePath);
                Date installDatetime = now;
                if (f.exists()) {
                        installDatetime = MyUtil.getDateTime(f.lastModified());
                }
                AppUtil.getSysDataDb().setProperty("INSTALL_DATETIME", MyUtil.getInstallDateTimeString(installDatetime));
                AppUtil.getSysDataDb().setProperty("INSTALL_VERSION", "13.3.0");
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }

        try {
            // Each migration block below runs when the stored last version is non-empty and not
            // above the block's threshold, compared through getProgramVersionToCompare. Example: a
            // stored 8.0.0 runs the 8.0.0, 8.6.0, 9.8.0, 11.2.0, 11.3.0 and 11.9.0 blocks but
            // skips 6.6.0 and 7.5.0. An empty value, as on a first install, runs none of them.
            String installLastDateTimePropertyValue = AppUtil.getSysDataDb().getProperty("INSTALL_LAST_DATETIME");
            String installLastVersionPropertyValue = AppUtil.getSysDataDb().getProperty("INSTALL_LAST_VERSION");
            // When this flag is set, every migration is skipped, including the unconditional
            // custom-category cleanup further down.
            if (!AppConstants.isWORDZIEGO) {
                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("6.6.0")) <= 0) {

                    MyVector params = null;
                    params = new MyVector().addAgain(1);
                    // If even one download_detail row has a module_date outside the range in the
                    // query, all download details and all downloads are deleted, not just the
                    // matching rows.
                    MyDataStore ds = AppUtil.getSysDataDb().query("SELECT count(*) FROM download_detail WHERE module_date > '2030-01-01' OR module_date < '2010-01-01'", params);
                    int rt = 0;
                    if ((ds != null) && (ds.getRowCount() > 0)) {
                        rt = ds.getIntegerValueAt(0, 0).intValue();
                    }
                    if (rt > 0) {
                        AppUtil.getSysDataDb().deleteDownloadDetails();
                        AppUtil.getSysDataDb().deleteDownloads();
                    }
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("7.5.0")) <= 0) {
                    // The repeat-count properties are removed for every learn mode except the
                    // three taken out of the local vector first; those three keep theirs.
                    MyVector learnModeV = MyLearnProperties.getLearnModeV();
                    learnModeV.removeElement("LEARN");
                    learnModeV.removeElement("LEARNQUICK");
                    learnModeV.removeElement("LEARNCAR");
                    for (int i = 0; i < learnModeV.size(); i++) {
                        String curMode = (String) learnModeV.get(i);
                        AppUtil.getSysDataDb().removeProperty(curMode + "_REPEATENWORDCOUNT");
                        AppUtil.getSysDataDb().removeProperty(curMode + "_REPEATHUWORDCOUNT");
                        AppUtil.getSysDataDb().removeProperty(curMode + "_REPEATENEXAMPLECOUNT");
                        AppUtil.getSysDataDb().removeProperty(curMode + "_REPEATHUEXAMPLECOUNT");
                    }
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("8.0.0")) <= 0) {
                    // The databases are opened only when the wlV list is missing or empty. The
                    // same check is repeated before each later block that follows it, so every
                    // block works whether or not an earlier one ran.
                    if ((MyDbUtil.getInstance().wlV == null) || (MyDbUtil.getInstance().wlV.size() == 0)) {
                        MyDbUtil.openDatabases();
                    }
                    MyLearnUtil.recalculateAllCategories(null, true);
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("8.6.0")) <= 0) {
                    if ((MyDbUtil.getInstance().wlV == null) || (MyDbUtil.getInstance().wlV.size() == 0)) {
                        MyDbUtil.openDatabases();
                    }
                    // Torlom azokat, amik ures nevuek, es uresek is:
                    MyDataStore dataStore = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null, 1);
                    // A category is deleted only when it has a non-empty code, a blank name and
                    // zero detail rows; named categories and categories that have details stay.
                    for (int i = 0; i < dataStore.getRowCount(); i++) {
                        String curCategoryCodeValue = dataStore.getStringValueAt(i, "category_code");
                        if (MyUtil.isEmpty(dataStore.getStringValueAt(i, "name"))
                                && !MyUtil.isEmpty(curCategoryCodeValue)) {
                            int cntDetail = AppUtil.getSysDataDb().getLearnCategoryDetailCount("CUSTOM", curCategoryCodeValue, null);
                            if (cntDetail == 0) {
                                AppUtil.getSysDataDb().deleteLearnCategory("CUSTOM", curCategoryCodeValue, true);
                            }
                        }
                    }

                    MyLearnUtil.recalculateAllCategories("CUSTOM", true);
                }

                // From here to the recalculation, the code runs on every start for editions
                // without the flag, whatever the stored version is.
                if ((MyDbUtil.getInstance().wlV == null) || (MyDbUtil.getInstance().wlV.size() == 0)) {
                    MyDbUtil.openDatabases();
                }
                // Torlom azokat, amik null category_code-unak vannak:
                AppUtil.getSysDataDb().execSQL("DELETE FROM learncategory WHERE module_code='CUSTOM' and (category_code IS NULL or category_code='')");
                MyLearnUtil.recalculateAllCategories("CUSTOM", true);

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("9.8.0")) <= 0) {
                    // Only when no USERPWBC value exists yet: the stored USERPW is decrypted and
                    // its bcrypt hash is saved as USERPWBC. An existing USERPWBC is never
                    // overwritten, and USERPW itself is left in place.
                    String useremail_passwordBC_PropertyValue = AppUtil.getSysDataDb().getProperty("USERPWBC");
                    if (MyUtil.isEmpty(useremail_passwordBC_PropertyValue)) {
                        String useremail_password_PropertyValue = AppUtil.getSysDataDb().getProperty("USERPW");
                        if (!MyUtil.isEmpty(useremail_password_PropertyValue)) {
                            String useremail_password_DecryptedValue = MyRegWeb.getDecryptedEmailPassword(useremail_password_PropertyValue);
                            useremail_passwordBC_PropertyValue = MyRegWeb.getBCryptHashedEmailPassword(useremail_password_DecryptedValue);
                            AppUtil.getSysDataDb().setProperty("USERPWBC", useremail_passwordBC_PropertyValue);
                        }
                    }
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("11.2.0")) <= 0) {

                    if ((MyDbUtil.getInstance().wlV == null) || (MyDbUtil.getInstance().wlV.size() == 0)) {
                        MyDbUtil.openDatabases();
                    }

                    // The target category is the stored LAST_SEARCH_CATEGORY_TO_ADD. If that is
                    // empty, it falls back to the category_code in the last row of the CUSTOM
                    // categories query.
                    String LAST_SEARCH_CATEGORY_TO_ADD_PropertyValue = getSysDataDb().getProperty("LAST_SEARCH_CATEGORY_TO_ADD");
                    if (MyUtil.isEmpty(LAST_SEARCH_CATEGORY_TO_ADD_PropertyValue)) {
                        MyDataStore ds = getSysDataDb().getLearnCategories("CUSTOM", null, 2);
                        if (ds != null) {
                            if (ds.getRowCount() > 0) {
                                LAST_SEARCH_CATEGORY_TO_ADD_PropertyValue = ds.getStringValueAt(ds.getRowCount() -1, "category_code");
                            }
                        }
                    }

                    // Each detail filed under the placeholder code **EMPTY_CATEGORY_CODE** is
                    // deleted there and re-added under the target, keeping its word code, order
                    // number and subcategory. With no target, the details stay where they are.
                    if (!MyUtil.isEmpty(LAST_SEARCH_CATEGORY_TO_ADD_PropertyValue)) {
                        MyDataStore ds = getSysDataDb().getLearnCategoryDetails("CUSTOM", "**EMPTY_CATEGORY_CODE**", null, false);
                        for (int i=0; i<ds.getRowCount();i++) {
                            String wc = ds.getStringValueAt(i, "word_code");
                            Integer orderNum = ds.getIntegerValueAt(i, "order_num");
                            String subCCode = ds.getStringValueAt(i, "subcategory_code");
                            getSysDataDb().deleteLearnCategoryDetail("CUSTOM", "**EMPTY_CATEGORY_CODE**", wc, true);
                            getSysDataDb().setLearnCategoryDetail("CUSTOM", LAST_SEARCH_CATEGORY_TO_ADD_PropertyValue, wc, orderNum, subCCode, 0L, 0, true);
                        }
                    }
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("11.3.0")) <= 0) {

                    // Only the three editions listed here have their stored language and resource
                    // language forced to en; initCurLanguageCode runs before the property is
                    // written.
                    if (AppConstants.isENRU_VERSION || AppConstants.isENDE_VERSION || AppConstants.isENSK_VERSION) {
                        MyLanguageUtil.initCurLanguageCode();
                        getSysDataDb().setProperty("LANGUAGE", "en");
                        MyLanguageUtil.setResourceLanguage("en");
                    }
                }

                if (!MyUtil.isEmpty(installLastVersionPropertyValue) &&
                        MyUtil.compare(MyRegUtil.getProgramVersionToCompare(installLastVersionPropertyValue), MyRegUtil.getProgramVersionToCompare("11.9.0")) <= 0) {

                    // Rows whose is_quiz holds the text 'true' are changed to 'Y', and the same
                    // rows have both mod id columns reset to 0.
                    getSysDataDb().execSQL("UPDATE learncategory SET is_quiz='Y', mod_up_id = 0, mod_dev_id = 0 WHERE is_quiz = 'true'");
                }



            }

            // True on a first run and whenever the stored last version differs from 13.3.0. Once
            // 13.3.0 is stored, every migration threshold above is lower, so none of them runs
            // again. Example: a stored 11.2.0 runs the 11.2.0, 11.3.0 and 11.9.0 blocks once, and
            // the value then becomes 13.3.0.
            if (MyUtil.isEmpty(installLastDateTimePropertyValue) || MyUtil.isEmpty(installLastVersionPropertyValue) || !"13.3.0".equals(installLastVersionPropertyValue)) {
                // ezeket csak egyszer hivom meg, ha valtozott a verzio:

                AppUtil.getSysDataDb().setProperty("INSTALL_LAST_DATETIME", MyUtil.getInstallDateTimeString(now));
                AppUtil.getSysDataDb().setProperty("INSTALL_LAST_VERSION", "13.3.0");

                AppUtil.getSysDataDb().updateEmptyDisplayedDateTime();

            }

        } catch (Throwable e) {
            MyUtil.msgError(e);
        }

        // torlom a nem szukseges cache file-okat
        try {
            MyImageDownload.deleteUnnecessaryImageCache(200, 300);
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }

        try {
            // Runs on every call to initSysProperties, so each start-up counts once against each
            // registration record.
            AppUtil.decreaseRegDays();
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }

        // Both cached default colours are cleared as the last step of start-up.
        FontProperty.programDefaultForeground = null;
        FontProperty.programDefaultBackground = null;
    }


    /**
     * Returns 0 when INSTALL_LAST_DATETIME is empty or cannot be parsed. Otherwise it is the day
     * difference from that stored moment to now, which resets each time the version changes.
     */
    public static int getDaysFromLastInstall() throws Throwable {
        int retVal = 0;
        String installLastDateTimePropertyValue = AppUtil.getSysDataDb().getProperty("INSTALL_LAST_DATETIME");
        if (!MyUtil.isEmpty(installLastDateTimePropertyValue)) {
            Date installLastDateTime = MyUtil.getInstallDateTime(installLastDateTimePropertyValue);
            if (installLastDateTime != null) {
                retVal = MyUtil.getDateDiffInDay(installLastDateTime, MyUtil.getTodayNow());
            }
        }
        return retVal;
    }


    /**
     * Same as getDaysFromLastInstall, but based on INSTALL_DATETIME, which is written only once
     * and so counts from the first recorded install.
     */
    public static int getDaysFromFirstInstall() throws Throwable {
        int retVal = 0;
        String installDateTimePropertyValue = AppUtil.getSysDataDb().getProperty("INSTALL_DATETIME");
        if (!MyUtil.isEmpty(installDateTimePropertyValue)) {
            Date installDateTime = MyUtil.getInstallDateTime(installDateTimePropertyValue);
            if (installDateTime != null) {
                retVal = MyUtil.getDateDiffInDay(installDateTime, MyUtil.getTodayNow());
            }
        }
        return retVal;
    }


    /**
     * Copies the four stored http.* proxy values into JVM system properties of the same names,
     * with null stored values written as empty strings. With true, nothing is set when no host is
     * stored, so any existing system values stay. With false, the values are always written, even
     * when empty. Any error, including a failure to open the database, is reported and swallowed.
     */
    public static void setInternetProxy(boolean isProxySetUsed){

        try {
            String proxyHost    = getSysDataDb().getProperty("http.proxyHost");
            String proxyPort    = getSysDataDb().getProperty("http.proxyPort");
            String proxyUser    = getSysDataDb().getProperty("http.proxyUser");
            String proxyPasswor = getSysDataDb().getProperty("http.proxyPassword");

            boolean doSetProxy = true;

            if (isProxySetUsed) {
                if (MyUtil.isEmpty(proxyHost)) {
                    doSetProxy = false;
                }
            }

            if (doSetProxy) {
                System.setProperty("http.proxyHost", MyUtil.isNull(proxyHost, ""));
                System.setProperty("http.proxyPort", MyUtil.isNull(proxyPort, ""));
                System.setProperty("http.proxyUser", MyUtil.isNull(proxyUser, ""));
                System.setProperty("http.proxyPassword", MyUtil.isNull(proxyPasswor, ""));
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }


    /**
     * Null and empty input come back as they are. Tokens equal to a single space are copied
     * unchanged, so spacing is kept, and each other token gets its first character upper-cased and
     * the rest lower-cased, using the default locale. Example: "mARY  aNN" becomes "Mary  Ann".
     */
    public static String getInitalsToUppercase(String text) {
        if (text == null) return text;
        if ("".equals(text)) return text;

        MyVector arr = MyUtil.tokenizeWithDelims(text, " ", false);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i=0; i<arr.size(); i++) {
            String value = (String) arr.get(i);
            if (!" ".equals(value)) {
                StringBuilder sbValue = new StringBuilder();
                sbValue.append(value.substring(0,1).toUpperCase());
                sbValue.append(value.length() > 1 ? value.substring(1).toLowerCase() : "");
                value = sbValue.toString();
            }
            sb.append(value);
        }
        return sb.toString();
    }


    /**
     * Both attributes are always set explicitly, so flags left over from an earlier style are
     * cleared. Example: 3 gives bold and italic; 2 gives italic with bold set to false; 0 clears
     * both.
     */
    public static void styleConstantsSetFontStyle(SimpleAttributeSet simpleAttributeSet, int curFontStyle) {
        // bit 1: bold, bit 2: italic
        if ((curFontStyle & 1) == 1) {
            StyleConstants.setBold(simpleAttributeSet, true);
        } else {
            StyleConstants.setBold(simpleAttributeSet, false);
        }
        if ((curFontStyle & 2) == 2) {
            StyleConstants.setItalic(simpleAttributeSet, true);
        } else {
            StyleConstants.setItalic(simpleAttributeSet, false);
        }
    }


    /**
     * Replaces both vectors before scanning, then looks through the database path and three system
     * font folders in order. A folder that does not exist, or whose listing returns null, is
     * skipped.
     */
    private static void initAndroidFonts() throws Throwable {
        fontCodeV = new MyVector();
        fontV = new MyVector();

        File f=null;

        String[] fontDirsA = {MyDbUtil.getDatabasePath(), "/system/fonts", "/system/font", "/data/fonts"};

        Typeface typeFace;
        FontProperty.TTFAnalyzer ttfA = new FontProperty.TTFAnalyzer();

        for (int i=0; i<fontDirsA.length; i++) {
            String curPath = fontDirsA[i];
            f = new File(curPath);
            if (!f.exists()) {
                continue;
            }
            File[] files = f.listFiles();
            if (files == null) {
                continue;
            }
            for (int j=0;j<files.length;j++) {
                // Only .ttf files are considered, matched case-insensitively.
                if (!files[j].getName().toLowerCase().endsWith(".ttf")) {
                    continue;
                }
                try {
                    String absPath = files[j].getAbsolutePath();
                    String fontName = ttfA.getTtfFontName(absPath);
                    if (fontName == null) {
                        continue;
                    }
                    // Faces whose name ends in " bold" or " italic" are left out, so only base
                    // faces are listed. A name found in two folders is added twice.
                    if (fontName.toLowerCase().endsWith(" bold") || fontName.toLowerCase().endsWith(" italic")) {
                        continue;
                    }

                    // Name and typeface are added only together, which keeps the two vectors
                    // index-aligned.
                    typeFace = Typeface.createFromFile(absPath);
                    if (typeFace != null) {
                        fontCodeV.add(fontName);
                        fontV.add(typeFace);
                    }
                } catch (Throwable  e) {
                }

            }
        }
    }

    /**
     * Each of the three wrappers resolves its configured path to an absolute path and hands it to
     * isDirWritable.
     */
    public static boolean isDatabaseDirWritable(boolean isAlertMessage) throws Throwable {
        return isDirWritable(MyUtil.getAbsolutePath(MyDbUtil.getDatabasePath()), isAlertMessage);
    }

    public static boolean isRunDirWritable(boolean isAlertMessage) {
        return isDirWritable(MyUtil.getAbsolutePath(MyDbUtil.getRunPath()), isAlertMessage);
    }

    public static boolean isRunConfigDirWritable(boolean isAlertMessage) throws Throwable {
        return isDirWritable(MyUtil.getAbsolutePath(MyDbUtil.getConfigRunPath()), isAlertMessage);
    }

    public static boolean isDirWritable(String dirName, boolean isAlertMessage) {
        File f = null;
        f = new File(dirName);
        return isDirWritableFromFile(f, isAlertMessage);
    }

    /**
     * Tests writability by actually writing four bytes to tempPermission.temp in the directory.
     * Any leftover probe file is deleted first, and the probe is deleted again after closing. A
     * missing directory or a permission error makes the open or write throw, which yields false.
     * When isAlertMessage is set, the user is shown the directory and the error text.
     */
    public static boolean isDirWritableFromFile(File f, boolean isAlertMessage) {
        boolean retVal = true;

        String errorMessage = "";

        String dirName = MyUtil.getAbsolutePath(f);
        File f2 = new File(dirName + File.separator + "tempPermission.temp");
        try {
            f2.delete();
        } catch (Throwable e) {
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f2, false);
            byte[] testBufA = "test".getBytes();
            fos.write(testBufA);
        } catch (Throwable e) {
            errorMessage = MyUtil.getExceptionMessage(e);
            retVal = false;
        } finally {
            if (fos != null) {
                try {fos.close();f2.delete();} catch (Throwable e) {}
            }
        }

        if (!retVal && isAlertMessage) {
            StringBuilder sb = new StringBuilder();
            sb.append(MyUtil.fordit(R.string.You_don_t_have_permissions_to_write_into_the_following_directory_));
            sb.append("\n");
            sb.append(dirName);
            sb.append("\n\n");
            sb.append(errorMessage);
            MyUtil.msgInfo("", sb.toString());
        }
        return retVal;
    }


    /**
     * The code is the program type followed by STUD, with no prefix on the ENHU edition:
     * "ENDESTUD" on ENDE, plain "STUD" on ENHU.
     */
    public static boolean hasStudentLicence() {
        StringBuilder sb = new StringBuilder();
        if (!AppConstants.isENHU_VERSION()) {
            sb.append(AppUtil.getProgramType());
        }
        sb.append("STUD");
        String regCode = sb.toString();
        return (MyRegUtil.getMyReg().isRegisteredByShareware(regCode));
    }


    /**
     * getGamePlayerCountLicence returns exactly the minimum of 3 only when no code is registered,
     * and at least 50 otherwise. So this is true exactly when at least one of its six codes is
     * registered.
     */
    public static boolean hasTeacherLicence() {
        return (AppUtil.getGamePlayerCountLicence() > AppUtil.getGamePlayerCountMinimumLicence());
    }


    public static int getGamePlayerCountMinimumLicence() {
        return 3;
    }


    /**
     * Each registered code adds to the total: TCRP adds 300, and each of TCR, SC50, BU50, BU20 and
     * BU20M adds 50. Example: TCR and TCRP together give 350. With none registered, the result
     * falls back to the minimum of 3.
     */
    public static int getGamePlayerCountLicence() {
        int retVal = 0;
        StringBuilder sb = new StringBuilder();
        int maxPlayerCountLicenceOrig = 50;

        if (!AppConstants.isENHU_VERSION()) {
            sb.append(AppUtil.getProgramType());
        }
        String TCRreg = sb.toString() + "TCR";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(TCRreg)) {
            retVal = retVal + maxPlayerCountLicenceOrig;
        }
        String TCRPreg = sb.toString() + "TCRP";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(TCRPreg)) {
            retVal = retVal + 300;
        }
        String SC50reg = sb.toString() + "SC50";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(SC50reg)) {
            retVal = retVal + maxPlayerCountLicenceOrig;
        }
        String BU50reg = sb.toString() + "BU50";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(BU50reg)) {
            retVal = retVal + maxPlayerCountLicenceOrig;
        }
        String BU20reg = sb.toString() + "BU20";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(BU20reg)) {
            retVal = retVal + maxPlayerCountLicenceOrig;
        }
        String BU20Mreg = sb.toString() + "BU20M";
        if (MyRegUtil.getMyReg().isRegisteredByShareware(BU20Mreg)) {
            retVal = retVal + maxPlayerCountLicenceOrig;
        }

        if (retVal == 0) {
            retVal = getGamePlayerCountMinimumLicence();
        }
        return retVal;
    }

    /**
     * Uses the same flag order as getProgramNameStr, with ENHU as the fallback; this string
     * prefixes the licence codes above.
     */
    public static String getProgramType() {
        String retVal = "";
        if (AppConstants.isWORDZIEGO) {
            retVal = "WGO";
        } else if (AppConstants.isENRU_VERSION) {
            retVal = "ENRU";
        } else if (AppConstants.isENDE_VERSION) {
            retVal = "ENDE";
        } else if (AppConstants.isENSK_VERSION) {
            retVal = "ENSK";
        } else if (AppConstants.isDEHU_VERSION) {
            retVal = "DEHU";
        } else {
            retVal = "ENHU";
        }
        return retVal;
    }


    /**
     * Synchronizing on a string literal uses the single interned instance, so any code that locks
     * on "syncVar" shares this lock.
     */
    public static void decreaseRegDays() {
        synchronized("syncVar") {
            try {
                // Pending record changes are saved, and the cached installed list is cleared,
                // before getAllRecords is read.
                MyRegUtil.getMyReg().saveRecordsIfChanged();
                MyRegUtil.installedRecordsV = null;
                MyVector registrations = MyRegUtil.getAllRecords();
                MyRegRecord regrecord = null;
                for (int i=0; i<registrations.size(); i++) {
                    regrecord = (MyRegRecord) registrations.get(i);
                    // the program's own record is skipped when it is not in shareware mode
                    boolean isToCheck = !((MyModule.getPrgSharewareType()).equals(regrecord.shareware) && !MyRegUtil.isPrgRegModeShareware());
                    if (isToCheck) {
                        // For every checked record, one day is taken off and the counter is
                        // raised, both keyed by the record's shareware code; the changes are saved
                        // once after the loop.
                        MyRegUtil.getMyReg().decreaseDay(regrecord.shareware);
                        MyRegUtil.getMyReg().increaseCounter(regrecord.shareware);
                    }
                }
                MyRegUtil.getMyReg().saveRecordsIfChanged();
            } catch (Throwable e1) {
                MyUtil.msgError(e1);
            }
        }
    }

    /**
     * Except in the flag edition, an empty code is replaced by the default study language before
     * the lookup.
     */
    public static int getEnFlagImageResource(String studyLangCodeParam) {
        String studyLangCode = studyLangCodeParam;
        if (!AppConstants.isWORDZIEGO) {
            if (MyUtil.isEmpty(studyLangCode)) {
                studyLangCode = MyLanguageUtil.getDefStudyLanguage();
            }
        }

        return getFlagImageResource(studyLangCode);
    }


    /**
     * Same as getEnFlagImageResource, but the fallback is the default interface language.
     */
    public static int getHuFlagImageResource(String prgLangCodeParam) {
        String prgLangCode = prgLangCodeParam;
        if (!AppConstants.isWORDZIEGO) {
            if (MyUtil.isEmpty(prgLangCode)) {
                prgLangCode = MyLanguageUtil.getDefPrgInterfaceLanguage();
            }
        }
        return getFlagImageResource(prgLangCode);
    }


    /**
     * Matching ignores case. Null or an unknown code gives icon_empty. "in" and "iw" are the codes
     * Java's Locale traditionally uses for Indonesian and Hebrew.
     */
    public static int getFlagImageResource(String langCode) {
        int imageResourceId = R.drawable.icon_empty;
        if ("en".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_en_us;
        } else if ("ru".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ru;
        } else if ("de".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_de;
        } else if ("sk".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_sk;
        } else if ("hu".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_hu;

        } else if ("ar".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ar;
        } else if ("bg".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_bg;
        } else if ("bn".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_bn;
        } else if ("cs".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_cs;
        } else if ("da".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_da;
        } else if ("el".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_el;
        } else if ("es".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_es;
        } else if ("fa".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_fa;
        } else if ("fi".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_fi;
        } else if ("fr".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_fr;
        } else if ("hi".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_hi;
        } else if ("hr".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_hr;
        } else if ("in".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_in;
        } else if ("it".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_it;
        } else if ("iw".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_iw;
        } else if ("ja".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ja;
        } else if ("ko".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ko;
        } else if ("nb".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_nb;
        } else if ("nl".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_nl;
        } else if ("nn".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_nn;
        } else if ("pl".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_pl;
        } else if ("pt".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_pt;
        } else if ("ro".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ro;
        } else if ("sr".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_sr;
        } else if ("sv".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_sv;
        } else if ("sw".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_sw;
        } else if ("th".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_th;
        } else if ("tr".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_tr;
        } else if ("uk".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_uk;
        } else if ("ur".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_ur;
        } else if ("vi".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_vi;
        } else if ("zh".equalsIgnoreCase(langCode)) {
            imageResourceId = R.drawable.flag_zh;
        }
        return imageResourceId;
    }


    /**
     * The stored USEREMAIL, with null treated as empty, is compared case-insensitively with three
     * fixed addresses. Any error while reading the property gives false.
     */
    public static boolean isAdminUser() {
        try {
            String USEREMAIL = AppUtil.getSysDataDb().getProperty("USEREMAIL");
            USEREMAIL = (USEREMAIL == null) ? "" : USEREMAIL;
            if (USEREMAIL.equalsIgnoreCase("owner@mail-one.example")) {
                return true;
            }
            if (USEREMAIL.equalsIgnoreCase("info@vendor-one.example")) {
                return true;
            }
            if (USEREMAIL.equalsIgnoreCase("info@vendor-two.example")) {
                return true;
            }
        } catch (Throwable e) {}
        return false;
    }




}
