/*
 * Runs the app's user interface from startup to exit. initApp checks the storage permission, and
 * initAppMain builds the main panel, services and receivers. After that, the open…SubPanel methods
 * push screens onto the main panel's stack. The static fields keep the main panel and some earlier
 * sub-panels, so those screens can be pushed back instead of rebuilt. Screens that need downloaded
 * content go through runWithDownloadCheck, which may show refresh and chooser dialogs before it
 * continues through the caller's runnables. Dialog helpers, chooser menus, orientation and
 * night-mode settings share the property store from AppUtil.getSysDataDb().
 */
package hu.lanroto.prgutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.LanroToActivity;
import hu.lanroto.MyAppMainPanel;
import hu.lanroto.MyHeadsetBroadcastReceiver;
import hu.lanroto.MyPhoneStateListener;
import hu.lanroto.MyScreenOnOffBroadcastReceiver;
import hu.lanroto.R;
import hu.lanroto.blog.MyBlogCheckThread;
import hu.lanroto.blog.MyBlogDialog;
import hu.lanroto.blog.MyDownloadBlog;
import hu.lanroto.db.MyWordData;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.dialogs.MyRateIt;
import hu.lanroto.download.MyDownloadModuleChooserDialog;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.download.MyDownloadStatus;
import hu.lanroto.download.MyDownloadXMLRefreshDialog;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.downloadshared.MyDownloadSharedSubPanel;
import hu.lanroto.downloadshared.MyRecommCheckThread;
import hu.lanroto.downloadshared.MySearchSharedSubPanel;
import hu.lanroto.edit.MyCategoryEditSubPanel;
import hu.lanroto.game.MyGameHistorySubPanel;
import hu.lanroto.game.MyGameTeacherSubPanel;
import hu.lanroto.learn.MyCategoryChooserInterface;
import hu.lanroto.learn.MyCategorySubPanel;
import hu.lanroto.learn.MyLearnChooseSubPanel;
import hu.lanroto.learn.MyLearnPairSubPanel;
import hu.lanroto.learn.MyLearnPlaySubPanel;
import hu.lanroto.learn.MyLearnProperties;
import hu.lanroto.learn.MyLearnRecognizerSubPanel;
import hu.lanroto.learn.MyLearnStartSubPanel;
import hu.lanroto.learn.MyLearnTellSubPanel;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyLearnWriteSubPanel;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.learn.MyModuleCategorySubPanel;
import hu.lanroto.learn.MyModuleSubPanel;
import hu.lanroto.learn.MyReadSubPanel;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.navigationdrawer.MyNavigationDrawerManager;
import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.pay.MyPaySharewareOptionsDialog;
import hu.lanroto.pay.MySharewareUtil;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.reg.MyRegCodeManageDialog;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.search.MySearchSubPanel;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.sync.MySyncSettingsDialog;
import hu.lanroto.sync.MySyncStartDialog;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * Every member is static, so state set here lasts for the whole process and is shared by all
 * callers. The panel-opening steps are guarded by a null check on myAppMainPanel, so they only
 * have an effect after initAppMain has created it.
 */
public class AppUIUtil {

    /**
     * Root of the visible UI. It stays null until the posted part of initAppMain builds it. After
     * that it is the stack that the open methods push sub-panels onto.
     */
    public static MyAppMainPanel myAppMainPanel = null;
    /**
     * This field and the category, search, shared-search, game-history and read fields keep their
     * panel after its first creation. Their openers push the cached instance back onto the stack
     * instead of creating a new one, so content loaded on the first visit is not loaded again.
     */
    public static MyModuleSubPanel myModuleSubPanel;
    /**
     * Unlike myModuleSubPanel, this field and the category-edit, learn and shared-download fields
     * get a new instance on every open, so each only points at the most recent panel of its kind.
     */
    public static MyModuleCategorySubPanel myModuleCategorySubPanel;
    public static MyCategorySubPanel myCategorySubPanel;
    public static MyCategoryEditSubPanel myCategoryEditSubPanel;
    public static MyLearnStartSubPanel myLearnStartSubPanel;
    public static MyLearnPlaySubPanel myLearnPlaySubPanel;
    public static MyLearnWriteSubPanel myLearnWriteSubPanel;
    public static MyLearnChooseSubPanel myLearnChooseSubPanel;
    public static MyLearnPairSubPanel myLearnPairSubPanel;
    public static MyLearnTellSubPanel myLearnTellSubPanel;
    public static MyLearnRecognizerSubPanel myLearnRecognizerSubPanel;
    public static MySearchSubPanel mySearchSubPanel;
    public static MySearchSharedSubPanel mySearchSharedSubPanel;
    public static MyDownloadSharedSubPanel myDownloadSharedSubPanel;
    public static MyGameHistorySubPanel myGameHistorySubPanel;
    public static MyReadSubPanel myReadSubPanel;
    /**
     * Holds the call-state listener registered in initAppMain, so a reference to it stays in a
     * static field.
     */
    private static MyPhoneStateListener myPhoneStateListener;

    /**
     * Entry point of startup. In the "USERHOME" data-directory mode the write-storage permission
     * is asked for first, and initAppMain runs only from the permission callbacks, so
     * afterLoadFunction may run well after this method returns. Any other mode calls initAppMain
     * directly. Failures inside the callbacks are shown with msgError rather than thrown, because
     * no caller is left on the stack to catch them.
     */
    public static void initApp(final Runnable afterLoadFunction) throws Throwable {

        if ("USERHOME".equals(MyDbUtil.getDataDirMode())) {

            MyUtil.checkPermissionAsyncAndRun_WRITE_EXTERNAL_STORAGE(new Runnable() {
                public void run() {
                    try {
                        initAppMain(afterLoadFunction);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            }, new Runnable() {
                public void run() {
                    try {
                        // Refusal path. Above API level 29 the data directory is switched to
                        // "SDRUNDIR" and startup continues from that call's runnable. At level 29
                        // or lower the activity is finished and the process exits, so no UI is
                        // built.
                        if (Build.VERSION.SDK_INT > 29) {
                            MyDbUtil.setDataDirMode3("SDRUNDIR", null, new Runnable() {
                                public void run() {
                                    try {
                                        initAppMain(afterLoadFunction);
                                    } catch (Throwable t) {
                                        MyUtil.msgError(t);
                                    }
                                }
                            });
                        } else {
                            AppUtil.mainAppContext.finish();
                            System.exit(0);
                        }
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });
        } else {
            initAppMain(afterLoadFunction);
        }
    }

    /**
     * Works in two stages. Settings and services that need no view are set up at once, each in its
     * own try block, so a failure is shown and the next step still runs. The view-building stage
     * is queued with MyUtil.post. If external storage is neither mounted nor mounted read-only,
     * nothing is set up and only an info dialog is queued, whose OK button exits the process.
     */
    public static void initAppMain(final Runnable afterLoadFunction) throws Throwable {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

            // Warns when less than 50 MB is free; startup goes on whatever the result is.
            checkFreeSpace(50);

            try {
                AppUtil.initSysProperties();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            try {
                // Passing false keeps setScreenOrientation away from the panels, which do not
                // exist yet at this point; only the activity's requested orientation is set.
                AppUIUtil.setScreenOrientation(false);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            try {
                AppUtil.powerManager = (PowerManager) AppUtil.mainAppContext.getSystemService(Context.POWER_SERVICE);
                // The partial wake lock is created and stored in AppUtil here; this method does
                // not acquire it.
                AppUtil.wakeLock = AppUtil.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hu.lanroto:WakelockTag");
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            // The screen on/off receiver is registered on the main activity context and kept in
            // AppUtil.screenOnOffBroadcastReceiver.
            try {
                IntentFilter screenStateFilter = new IntentFilter();
                screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                AppUtil.screenOnOffBroadcastReceiver = new MyScreenOnOffBroadcastReceiver();
                AppUtil.mainAppContext.registerReceiver(AppUtil.screenOnOffBroadcastReceiver, screenStateFilter);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            // TOOLBARBUTTONSVISIBILITY is set to "MY" only when the property is empty, so a value
            // that is already stored is kept.
            try {
                if (MyUtil.isEmpty(AppUtil.getSysDataDb().getProperty("TOOLBARBUTTONSVISIBILITY"))) {
                    AppUtil.getSysDataDb().setProperty("TOOLBARBUTTONSVISIBILITY", "MY");
                }
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            try {
                MyAd.initializeAd();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            try {
                MyPlayMp3.createTTS();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

            // The view work is posted, so it runs after this method has returned. Its order
            // matters: appStarted is set first, then myAppMainPanel is created, the home sub-panel
            // is loaded into it, and only then does its layout become the content view and the
            // action bar get configured.
            MyUtil.post(new Runnable() {
                public void run() {

                    try {

                        try {
                            SpecUtil.clearFlagFullScreen();

                            if (MyUtil.stringToBoolean(AppUtil.getSysDataDb().getProperty("KEEP_SCREEN_ON", "false"))) {
                                SpecUtil.addFlagKeepScreenOn();
                            } else {
                                SpecUtil.clearFlagKeepScreenOn();
                            }
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        // Set before the panel is built. windowClosing reads this flag to decide
                        // whether to update the registration data.
                        AppUtil.appStarted = true;

                        AppUtil.mainAppContext.splashImageView = null;

                        // Must be assigned before openAndLoadHomeSubPanel, which does nothing
                        // while myAppMainPanel is null.
                        myAppMainPanel = new MyAppMainPanel(AppUtil.mainAppContext);

                        AppUIUtil.openAndLoadHomeSubPanel();

                        AppUtil.mainAppContext.setContentView(AppUIUtil.myAppMainPanel.mainLayout);
                        AppUtil.mainAppContext.getSupportActionBar().show();
                        AppUtil.mainAppContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        AppUtil.mainAppContext.getSupportActionBar().setHomeButtonEnabled(true);
                        AppUtil.mainAppContext.getSupportActionBar().setElevation(0);

                        try {
                            // Posted once more, so the blog and recommendation threads start only
                            // after the first screen is in place. Their exceptions are ignored, so
                            // a failed check never interrupts startup.
                            MyUtil.post(new Runnable() {
                                public void run() {

                                    try {
                                        MyBlogCheckThread myBlogCheckThread = new MyBlogCheckThread(true);
                                        myBlogCheckThread.start();
                                    } catch (Throwable t) {
                                        // ignored, the check is optional
                                    }

                                    try {
                                        MyRecommCheckThread myRecommCheckThread = new MyRecommCheckThread();
                                        myRecommCheckThread.start();
                                    } catch (Throwable t) {
                                        // ignored, the check is optional
                                    }
                                }
                            });
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            // Created after the main panel and content view. Until then
                            // slidingMenu is null, and toggleSlidingMenu, handleBackKey and
                            // setScreenOrientation skip it.
                            AppUIUtil.slidingMenu = new MyNavigationDrawerManager();
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            AudioManager audioManager = (AudioManager) AppUtil.mainAppContext.getSystemService(Context.AUDIO_SERVICE);
                            audioManager.registerMediaButtonEventReceiver(new ComponentName(AppUtil.mainAppContext.getPackageName(), MyHeadsetBroadcastReceiver.class.getName()));
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            // Sync status is refreshed and checked 1000 ms later, outside the
                            // current run of the posted startup code.
                            MyUtil.postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        MySyncDisplayThread.afterSync(false);
                                        MySyncDisplayThread.checkSync();
                                    } catch (Throwable t) {
                                        MyUtil.msgError(t);
                                    }
                                }
                            }, 1000);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            // The rate-it prompt is checked only in the builds marked by these two
                            // version flags.
                            if (AppConstants.isENHU_VERSION() || AppConstants.isDEHU_VERSION) {
                                MyRateIt.checkRateIt();
                            }
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            // Earlier notifications are cancelled first and the notification time
                            // is set afterwards, both with the current context.
                            MyNotificationUtil.cancelPreviousNotifications(MyUtil.curContext);
                            MyNotificationUtil.setNotificationTime(MyUtil.curContext);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        try {
                            // The listener is registered with the telephony service for call-state
                            // changes only.
                            myPhoneStateListener = new MyPhoneStateListener();
                            TelephonyManager telephonyManager = (TelephonyManager) AppUtil.mainAppContext.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        // Text shared to the app through the launching intent is read and handled
                        // only once the main panel and content view exist.
                        AppUtil.mainAppContext.sharedText = AppUtil.mainAppContext.getSharedText(AppUtil.mainAppContext.getIntent());
                        AppUtil.mainAppContext.handleShareText();

                        if (AppConstants.isWORDZIEGO && "hu.lanroto".equals(AppUtil.mainAppContext.getPackageName())) {
                            MyUtil.post(new Runnable() {
                                public void run() {
                                    MyUtil.myToast("WORDZIE GO VERSION    WORDZIE GO VERSION");
                                }
                            });
                        }

                        // The caller's follow-up runs last, after the whole UI stage. An exception
                        // from it is caught by the outer block and shown with msgError.
                        if (afterLoadFunction != null) {
                            afterLoadFunction.run();
                        }

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });


        } else {
            // Storage-unavailable path. The message includes the storage state and the SD card
            // path, and its OK button exits the process through a posted System.exit.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyUtil.post(new Runnable() {
                        public void run() {
                            System.exit(0);
                        }
                    });
                }
            };

            MyUtil.post(new Runnable() {
                public void run() {
                    try {
                        MyUtil.msgInfo("", MyUtil.fordit(R.string.Your_SD_Card_is_not_accessible_or_not_mounted_) + " (" + state + ")\n" + MyDbUtil.getSdcardPath(), listener);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });
        }
    }

    private static void showTestVersionToast() {
        MyUtil.myToast("TEST VERSION    TEST VERSION");
    }

    /**
     * Returns false and shows an error when free space on external storage is below minLimitsMByte
     * megabytes. On API levels above 29 no check is made and true is returned. An exception is
     * shown and leaves the result true.
     */
    public static boolean checkFreeSpace(int minLimitsMByte) {

        boolean result = true;

        if (Build.VERSION.SDK_INT <= 29) {
            try {

                StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());

                long blockCount = fs.getAvailableBlocks();
                long blockSize = fs.getBlockSize();

                // Free space is available blocks times block size, divided by 1,048,576 and cut to
                // whole megabytes. For example, 12,800 blocks of 4,096 bytes make 52,428,800
                // bytes, which is 50 MB and passes a limit of 50. One block fewer makes 52,424,704
                // bytes, which gives 49 and fails.
                long freeSpaceInMByte = (blockCount * blockSize) / (1024 * 1024);

                if (freeSpaceInMByte < minLimitsMByte) {

                    String message = "";
                    message += MyUtil.fordit(R.string.Your_SD_card_is_full_) + " ";
                    message += MyUtil.fordit(R.string.Please_free_up_space_on_your_SD_card_) + "\n";
                    message += MyUtil.fordit(R.string.Low_free_storage_space_can_result_in_software_failing_to_work_properly_) + "\n\n";
                    message += MyUtil.fordit(R.string.Required) + ": " + minLimitsMByte + " MB" + "\n";
                    message += MyUtil.fordit(R.string.Available) + ": " + freeSpaceInMByte + " MB" + "\n";

                    MyUtil.msgError(message);

                    result = false;
                }
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        }

        return result;
    }

    /**
     * Does the shutdown bookkeeping and can also exit. Once the app has started, decreaseRegDays
     * runs on every call, even with exit false, while the registration records are saved only when
     * exiting. Errors in that part are only logged, so they never block the exit. With a
     * finalMessage the exit waits for the user's OK; without one it happens at once.
     */
    public static void windowClosing(boolean exit, String finalMessage) {

        try {
            if (AppUtil.appStarted) {

                AppUtil.decreaseRegDays();

                if (exit) {
                    MyRegUtil.getMyReg().saveRecordsIfChanged();
                }
            }
        } catch (Throwable t) {
            MyUtil.errorLog(t);
        }

        if (exit) {

            if (finalMessage != null) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // doOnDestory and finish run first. System.exit is posted, so it only runs
                        // after this click handler has returned.
                        LanroToActivity.doOnDestory();
                        AppUtil.mainAppContext.finish();
                        MyUtil.post(new Runnable() {
                            public void run() {
                                System.exit(0);
                            }
                        });
                    }
                };

                MyUtil.msgInfo("", finalMessage, listener);
            } else {
                // Same order as the message path: destroy handling, finish, then a posted
                // System.exit.
                LanroToActivity.doOnDestory();
                AppUtil.mainAppContext.finish();
                MyUtil.post(new Runnable() {
                    public void run() {
                        System.exit(0);
                    }
                });
            }
        }
    }

    /**
     * Shorter form: the dialog is not cancelable and has no OK listener.
     */
    public static int showPropertyDialog(final String title, final String message, final String propertyName, final boolean showCheckBox) throws Throwable {
        return showPropertyDialog(title, message, propertyName, showCheckBox, false, null);
    }

    /**
     * Shows a message the user can turn off through the property named propertyName; a missing
     * property counts as "YES". Any other stored value means the dialog is suppressed: the OK
     * listener is called at once with a null dialog and 0, and -1 is returned. Otherwise 0 is
     * returned and the listener runs later from the OK button. Callers must therefore continue
     * their flow inside the listener, not after this call.
     */
    public static int showPropertyDialog(final String title, final String message, final String propertyName, final boolean showCheckBox, boolean Cancelable,
            final DialogInterface.OnClickListener onClickListenerOk) throws Throwable {

        if (!AppUtil.getSysDataDb().getProperty(propertyName, "YES").equals("YES")) {
            if (onClickListenerOk != null) {
                onClickListenerOk.onClick(null, 0);
            }
            return -1;
        }

        Context curContext = MyUtil.curContext;

        // The checkbox starts checked, matching the "YES" value that let the dialog appear. It is
        // added to the layout only when showCheckBox is true.
        final CheckBox checkBox = new CheckBox(curContext);
        checkBox.setText(MyUtil.fordit(R.string.Show_this_dialog_in_the_future));
        checkBox.setBackgroundColor(Color.WHITE);
        checkBox.setTextColor(SpecUtil.getGray2());
        checkBox.setChecked(true);
        // Each click flips the stored value instead of reading the box. Starting from "YES", the
        // first click writes "NO" and a second click writes "YES" again, so box and property stay
        // in step as long as the value starts at "YES".
        checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String value = "YES";
                    if (AppUtil.getSysDataDb().getProperty(propertyName, "YES").equals("YES")) {
                        value = "NO";
                    } else {
                        value = "YES";
                    }

                    AppUtil.getSysDataDb().setProperty(propertyName, value);

                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        });

        TextView textView = new MyTextView(curContext);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(SpecUtil.getGray2());

        // HTML messages are rendered through MyDocument.fromHtml. Plain text gets its web URLs
        // turned into links by Linkify instead.
        if (MyUtil.isHtml(message)) {
            textView.setText(MyDocument.fromHtml(message), TextView.BufferType.SPANNABLE);
        } else {
            SpannableString spannableString = new SpannableString(message);
            Linkify.addLinks(spannableString, Linkify.WEB_URLS);
            textView.setText(spannableString);
        }

        // LinkMovementMethod makes the links from either branch clickable. The text size is 18 in
        // dip units, and the padding is 10 dp converted to pixels.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        int padding = SpecUtil.dpToPx(10);
        textView.setPadding(padding, padding, padding, padding);

        LinearLayout layout = new LinearLayout(curContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(textView);

        if (showCheckBox) {
            layout.addView(checkBox);
        }

        // The text and checkbox are wrapped in a ScrollView, so long messages can scroll inside
        // the dialog.
        ScrollView scrollView = new ScrollView(curContext);
        scrollView.addView(layout);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(curContext);
        alertDialogBuilder.setView(scrollView);
        alertDialogBuilder.setCancelable(Cancelable);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setPositiveButton(MyUtil.fordit(R.string.Ok), onClickListenerOk);

        // The dialog is created and shown directly on the main thread. From any other thread that
        // work is posted, and the method returns 0 before the dialog is visible.
        if (MyUtil.isInMainThread()) {

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        } else {

            MyUtil.post(new Runnable() {
                public void run() {
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }

        return 0;
    }

    /**
     * Brings the module list to the top of the stack in one of three cases. If it is still on the
     * stack, every panel opened after it is closed. If it was opened earlier but closed, the
     * cached instance is pushed back and its orientation updated. On the first call a new panel is
     * opened and loaded. checkRefreshPanel runs in every case. The category, search,
     * shared-search, game-history and read openers use the same pattern.
     */
    public static void openAndLoadModuleSubPanel() throws Throwable {

        if (myAppMainPanel != null) {

            MyModuleSubPanel curMyModuleSubPanel = myAppMainPanel.getMyModuleSubPanel();

            if (curMyModuleSubPanel == null) { // nem nyitva, korábban nyitva

                if (myModuleSubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(myModuleSubPanel);
                    myModuleSubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    myModuleSubPanel = myAppMainPanel.openMyModuleSubPanel();
                    myModuleSubPanel.loadModuleSubPanel();
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMyModuleSubPanel);
            }

            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * Opens one module's category list once the needed content is present. Codes accepted by
     * MyDbUtil.isA1A2B1B2TOURECON skip the "MIN" check; any other code first passes
     * runWithDownloadCheck for "MIN". Either way the second stage then checks the module itself,
     * and cancelling returns to the module list.
     */
    public static void openAndLoadModuleCategorySubPanel(final String module_code) throws Throwable {

        if (MyDbUtil.isA1A2B1B2TOURECON(module_code)) { // nem kell check, hogy legyen letoltve ez a modul, meg lehet nyitni panelt

            AppUIUtil.openAndLoadModuleCategorySubPanel2(module_code);

        } else { // check, hogy le legyen e toltve ez a modul

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    try {

                        openAndLoadModuleCategorySubPanel2(module_code);

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            Runnable afterCancelFunction = new Runnable() {
                public void run() {
                    try {
                        openAndLoadModuleSubPanel();
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            runWithDownloadCheck(afterLoadFunction, afterCancelFunction, "MIN", true);
        }
    }

    /**
     * Second stage: runs the download check for the module's own code and opens the category panel
     * in the third stage. Cancelling here also falls back to the module list.
     */
    private static void openAndLoadModuleCategorySubPanel2(final String module_code) throws Throwable {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    try {

                        openAndLoadModuleCategorySubPanel3(module_code);

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            Runnable afterCancelFunction = new Runnable() {
                public void run() {
                    try {
                        openAndLoadModuleSubPanel();
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            // "CUSTOM" is checked as the empty code "", and any other code is checked unchanged.
            // The third stage still receives the original code.
            String moduleCode = module_code;

            if ("CUSTOM".equals(moduleCode)) {
                moduleCode = "";
            }

            runWithDownloadCheck(afterLoadFunction, afterCancelFunction, moduleCode, true);
    }
    
    /**
     * Final stage: a new category panel is opened on every call and loaded with the original code,
     * "CUSTOM" included. Nothing is taken from the earlier myModuleCategorySubPanel.
     */
    private static void openAndLoadModuleCategorySubPanel3(String module_code) throws Throwable {

        if (myAppMainPanel != null) {

            myModuleCategorySubPanel = myAppMainPanel.openMyModuleCategorySubPanel();
            myModuleCategorySubPanel.loadCategorySubPanel(module_code);

            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * The home screen is the category list when AppConstants.isWORDZIEGO is true and the module
     * list otherwise. handleBackKey uses the same split to decide when back means exit.
     */
    public static void openAndLoadHomeSubPanel() throws Throwable {

        if (AppConstants.isWORDZIEGO) {
            openAndLoadCategorySubPanel();
        } else {
            openAndLoadModuleSubPanel();
        }
    }

    /**
     * Same three-case pattern as openAndLoadModuleSubPanel, applied to the category list. On first
     * creation it is loaded with the "CUSTOM" code.
     */
    public static void openAndLoadCategorySubPanel() throws Throwable {

        if (myAppMainPanel != null) {

            MyCategorySubPanel curMyCategorySubPanel = myAppMainPanel.getMyCategorySubPanel();

            if (curMyCategorySubPanel == null) { // nem nyitva, korábban nyitva

                if (myCategorySubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(myCategorySubPanel);
                    myCategorySubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    myCategorySubPanel = myAppMainPanel.openMyCategorySubPanel();
                    myCategorySubPanel.loadCategorySubPanel("CUSTOM");
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMyCategorySubPanel);
            }

            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * Opens a new category editor on every call; nothing is loaded into it here.
     */
    public static void openCategoryEditSubPanel() throws Throwable {

        if (myAppMainPanel != null) {

            myCategoryEditSubPanel = myAppMainPanel.openMyCategoryEditSubPanel();
        }
    }

    /**
     * Starts learning a chosen category after access checks. For a module other than "CUSTOM", its
     * word database must already exist, and a paid category needs a matching registration. If
     * either fails, an error or a purchase dialog appears and no learn panel opens. For "CUSTOM"
     * only the "MIN" download check runs, with no cancel callback. Each successful path passes a
     * fresh MyLearnProperties and no finish function.
     */
    public static void startLearnStartSubPanel(final MyModuleCategorySubCategory myModuleCategorySubCategory) throws Throwable {

        if (!"CUSTOM".equals(myModuleCategorySubCategory.firstModuleCode())) { // normal modul, letöltést ellenörzünk

            MyWordLearningDbFile myWordLearningDbFile = MyDbUtil.getWordDb(myModuleCategorySubCategory.firstModuleCode());

            // No download is offered here: a missing database ends the call with an error that
            // names the module code.
            if (myWordLearningDbFile == null) {
                MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " + myModuleCategorySubCategory.firstModuleCode());
                return;
            }

            // ha fizetös
            String is_free = "N";

            // The category counts as paid unless its row says "Y". An unknown category code (row
            // -1) keeps the default "N". For example, "Y" skips registration entirely, while "N"
            // leads into the check below.
            int idxRecord = myWordLearningDbFile.getCategoryCodeRowID(myModuleCategorySubCategory.firstCategoryCode());
            if (idxRecord != -1) {
                is_free = myWordLearningDbFile.englishCategoryDS.getStringValueAt(idxRecord, "is_free");
            }

            if (!"Y".equals(is_free)) { // fizetös

                boolean useReg = false;

                if (myWordLearningDbFile != null) {
                    useReg = MyRegUtil.getMyReg().isRegisteredByShareware(myWordLearningDbFile.getSharewareType());

                    // For modules where isSharewareModuleExt is true, the category's is_free value
                    // replaces the module's shareware type as the registration key, overwriting
                    // the result from the line above.
                    if (myWordLearningDbFile.isSharewareModuleExt()) { // onaállóban lehet hasznalni az is_free = 'Y' beállitást is, és akkor a sharewareType-nál megadott TYPE kódot is meg lehet hasznalni az is_free -re
                        useReg = MyRegUtil.getMyReg().isRegisteredByShareware(is_free);
                    }
                }

                if (!useReg) {

                    // An unregistered extended-shareware module only gets an error. Other modules
                    // get the purchase options dialog, whose callback returns to the home screen.
                    // In both cases the method returns without opening a panel.
                    if (myWordLearningDbFile.isSharewareModuleExt()) {
                        MyUtil.msgError(MyUtil.fordit("To_use_pay_categories_please_register_the_module_after_purchase_"));
                    } else {

                        Runnable callbackFunc = new Runnable() {
                            public void run() {
                                try {
                                    AppUIUtil.openAndLoadHomeSubPanel();
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        };

                        MyPaySharewareOptionsDialog myRegChooseDialog = new MyPaySharewareOptionsDialog(MyUtil.curContext, myModuleCategorySubCategory.firstModuleCode(), callbackFunc);
                        myRegChooseDialog.show();

                    }

                    return;
                }
            }

            MyLearnProperties myLearnProperties = new MyLearnProperties();
            startLearnStartSubPanel(myModuleCategorySubCategory, myLearnProperties, null);

        } else { // szöveges modul, checked letöltés ellenörzés

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    try {
                        MyLearnProperties myLearnProperties = new MyLearnProperties();
                        startLearnStartSubPanel(myModuleCategorySubCategory, myLearnProperties, null);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", true);
        }
    }

    /**
     * Same as the four-argument form with guidedMode false.
     */
    public static void startLearnStartSubPanel(final MyModuleCategorySubCategory myModuleCategorySubCategory, final MyLearnProperties myLearnProperties, final Runnable finishFunction) throws Throwable {
        startLearnStartSubPanel(myModuleCategorySubCategory, myLearnProperties, finishFunction, false);
    }

    /**
     * Opens a new start panel on every call and passes it the category, properties, finish
     * function and guided flag. Does nothing while myAppMainPanel is null.
     */
    public static void startLearnStartSubPanel(final MyModuleCategorySubCategory myModuleCategorySubCategory, final MyLearnProperties myLearnProperties, final Runnable finishFunction, boolean guidedMode) throws Throwable {

        if (myAppMainPanel != null) {

            myLearnStartSubPanel = myAppMainPanel.openMyLearnStartSubPanel();
            myLearnStartSubPanel.loadStartSubPanel(myModuleCategorySubCategory, myLearnProperties, finishFunction, guidedMode);
        }
    }

    /**
     * The play panel is opened from the RECORD_AUDIO permission callback, so it appears only after
     * the permission request has finished.
     */
    public static void openLearnPlaySubPanel(final Runnable finishFunction) throws Throwable {

        Runnable success = new Runnable() {
            public void run() {
                try {
                    openLearnPlaySubPanel2(finishFunction);
                    
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        };

        Runnable fail = success; // bal esetbol is mehet ugyanide
        MyUtil.checkPermissionAsyncAndRun_RECORD_AUDIO(success, fail);
    }
    
    /**
     * finishFunction runs right after the panel opens and the main panel is refreshed, and only
     * when myAppMainPanel exists.
     */
    private static void openLearnPlaySubPanel2(final Runnable finishFunction) throws Throwable {

        if (myAppMainPanel != null) {
            myLearnPlaySubPanel = myAppMainPanel.openMyLearnPlaySubPanel();
            myAppMainPanel.checkRefreshPanel();
            if (finishFunction != null) {
                finishFunction.run();
            }
        }
    }

    /**
     * The write, choose, pair and tell panels open as new instances without a permission request
     * and are refreshed at once.
     */
    public static void openLearnWriteSubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myLearnWriteSubPanel = myAppMainPanel.openMyLearnWriteSubPanel();
            myAppMainPanel.checkRefreshPanel();
        }
    }

    public static void openLearnChooseSubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myLearnChooseSubPanel = myAppMainPanel.openMyLearnChooseSubPanel();
            myAppMainPanel.checkRefreshPanel();
        }
    }

    public static void openLearnPairSubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myLearnPairSubPanel = myAppMainPanel.openMyLearnPairSubPanel();
            myAppMainPanel.checkRefreshPanel();
        }
    }

    public static void openLearnTellSubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myLearnTellSubPanel = myAppMainPanel.openMyLearnTellSubPanel();
            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * Unlike the play panel, the recognizer opens only when RECORD_AUDIO is granted. On refusal an
     * error toast appears and finishFunction never runs.
     */
    public static void openLearnRecognizerSubPanel(final Runnable finishFunction) throws Throwable {

        Runnable success = new Runnable() {
            public void run() {
                try {
                    openLearnRecognizerSubPanel2(finishFunction);

                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        };

        Runnable fail = new Runnable() {
            public void run() {
                MyUtil.myToast(MyUtil.fordit(R.string.Error));
            }
        };

        MyUtil.checkPermissionAsyncAndRun_RECORD_AUDIO(success, fail);
    }
    
     private static void openLearnRecognizerSubPanel2(final Runnable finishFunction) throws Throwable {

        if (myAppMainPanel != null) {
            myLearnRecognizerSubPanel = myAppMainPanel.openMyLearnRecognizerSubPanel();
            myAppMainPanel.checkRefreshPanel();
            if (finishFunction != null) {
                finishFunction.run();
            }
        }
    }

    /**
     * Uses no finish function and gives the search field focus.
     */
    public static void openAndLoadSearchSubPanel() throws Throwable {
        openAndLoadSearchSubPanel(null, true);
    }

    /**
     * Playback is paused first. If the default site's "MIN" content must be downloaded, the rest
     * waits for runWithDownloadCheck and is then posted; otherwise the second stage runs at once.
     * In both cases the panel appears only after the second stage has handled the module
     * databases.
     */
    public static void openAndLoadSearchSubPanel(final Runnable finishFunction, final boolean requestFocus) throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.pausePlay();
        }

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.mustDownload("MIN")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadSearchSubPanel2(finishFunction, requestFocus);

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", false);

        } else {

            openAndLoadSearchSubPanel2(finishFunction, requestFocus);
        }
    }

    /**
     * Second stage, repeated in the shared-search, game-student and game-history openers. Every
     * loaded module is first passed to checkAndUpdateCurrentDb with false, and the loop goes on
     * after a true result, so every module is called. Only if at least one returns true are all of
     * them called again with true inside a MyProgressDialog, after which the third stage is
     * posted. Otherwise the third stage runs directly.
     */
    private static void openAndLoadSearchSubPanel2(final Runnable finishFunction, final boolean requestFocus) throws Throwable {

        boolean refreshNeeded = false;

        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
            boolean r = MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), false);
            if (r) {
                refreshNeeded = true;
            }
        }

        if (refreshNeeded) {

            Runnable run = new Runnable() {

                public void run() {
                    try {
                        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
                            MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), true);
                        }
                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    openAndLoadSearchSubPanel3(finishFunction, requestFocus);
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            MyProgressDialog myProgressDialog = new MyProgressDialog(run);
            myProgressDialog.show();

        } else {
            openAndLoadSearchSubPanel3(finishFunction, requestFocus);
        }
    }

    /**
     * Third stage, using the three-case pattern of openAndLoadModuleSubPanel for the search panel.
     * When no external dictionaries are loaded (dictV is empty), the option to search in them is
     * unchecked. Focus, keyboard and finishFunction are posted, so they run after the current
     * panel work.
     */
    private static void openAndLoadSearchSubPanel3(final Runnable finishFunction, final boolean requestFocus) throws Throwable {

        if (myAppMainPanel != null) {

            MySearchSubPanel curMySearchSubPanel = myAppMainPanel.getMySearchSubPanel();
            if (curMySearchSubPanel == null) { // nem nyitva, korábban nyitva

                if (mySearchSubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(mySearchSubPanel);
                    mySearchSubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    mySearchSubPanel = myAppMainPanel.openMySearchSubPanel();
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMySearchSubPanel);
            }

            myAppMainPanel.checkRefreshPanel();
        }

        if (MyDbUtil.getInstance().dictV.size() == 0) {
            mySearchSubPanel.operation_set_searchInExternalDictionariesCheckBox_checked(false);
        }

        MyUtil.post(new Runnable() {
            public void run() {

                try {
                    if (requestFocus) {
                        mySearchSubPanel.searchEditText.requestFocus();
                        SpecUtil.showKeyboard(MyUtil.getCurActivity(), mySearchSubPanel.searchEditText);
                    }

                    if (finishFunction != null) {
                        finishFunction.run();
                    }
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        });
    }

    /**
     * Same flow as openAndLoadSearchSubPanel, but without pausing playback, focus handling or a
     * finish callback.
     */
    public static void openAndLoadSearchSharedSubPanel() throws Throwable {

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.mustDownload("MIN")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadSearchSharedSubPanel2();

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", false);

        } else {

            openAndLoadSearchSharedSubPanel2();
        }
    }

    /**
     * Second stage of the shared search: the same database pass as openAndLoadSearchSubPanel2,
     * ending in openAndLoadSearchSharedSubPanel3.
     */
    private static void openAndLoadSearchSharedSubPanel2() throws Throwable {

        boolean refreshNeeded = false;

        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
            boolean r = MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), false);
            if (r) {
                refreshNeeded = true;
            }
        }

        if (refreshNeeded) {

            Runnable run = new Runnable() {

                public void run() {
                    try {
                        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
                            MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), true);
                        }
                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    openAndLoadSearchSharedSubPanel3();
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            MyProgressDialog myProgressDialog = new MyProgressDialog(run);
            myProgressDialog.show();

        } else {
            openAndLoadSearchSharedSubPanel3();
        }
    }

    /**
     * Third stage; unlike the other third stages it is public. It uses the three-case pattern of
     * openAndLoadModuleSubPanel and loads nothing extra on first creation.
     */
    public static void openAndLoadSearchSharedSubPanel3() throws Throwable {

        if (myAppMainPanel != null) {

            MySearchSharedSubPanel curMySearchSharedSubPanel = myAppMainPanel.getMySearchSharedSubPanel();
            if (curMySearchSharedSubPanel == null) { // nem nyitva, korábban nyitva

                if (mySearchSharedSubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(mySearchSharedSubPanel);
                    mySearchSharedSubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    mySearchSharedSubPanel = myAppMainPanel.openMySearchSharedSubPanel();
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMySearchSharedSubPanel);
            }

            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * Opens a new shared-download panel on every call.
     */
    public static void openDownloadSharedSubPanel() throws Throwable {

        if (myAppMainPanel != null) {

            myDownloadSharedSubPanel = myAppMainPanel.openMyDownloadSharedSubPanel();
        }
    }

    /**
     * The key is cleaned in two steps: braces are removed first, then square brackets are removed
     * from that result. The image search gets the cleaned word, and null as its last argument.
     */
    public static void openImageSearchSubPanel(String search_type, String key, MyImageSearchSelectDialogInterface imageSearchSelectDialogInterface) throws Throwable {

        if (myAppMainPanel != null) {

            String keyWithoutBraces = MyWordData.getWordWithoutBraces(key);
            String key2 = MyWordData.getWordWithoutSquareBrackets(keyWithoutBraces);
            myAppMainPanel.openMyImageSearchSubPanel().loadImageSearchSubPanel(search_type, key2, imageSearchSelectDialogInterface, null);
        }
    }

    /**
     * Works in two steps. With no customCategory the user first picks one through
     * categoryCustomChooser. Its callback calls this method again with the chosen category but the
     * original word_code, en, hu, image_url and image_author, ignoring the word data the chooser
     * passes back. With a category given, the add panel opens and receives only the interface,
     * category, word_code, en and hu.
     */
    public static void openSearchAddToCustomCategorySubPanel(final MyCategoryChooserInterface myCategoryChooserInterface, String customCategory, final String word_code, final String en, final String hu, final String image_url, final String image_author) throws Throwable {

        if (MyUtil.isEmpty(customCategory)) { // add to category - select category

            MyCategoryChooserInterface myCategoryChooserInterface2 = new MyCategoryChooserInterface() {
                @Override
                public void categoryChooserInterface(String category, String word_code2, String en2, String hu2, String part_of_speech, String article, String pronounciation, String image_authorshipData) {

                    try {
                        AppUIUtil.openSearchAddToCustomCategorySubPanel(myCategoryChooserInterface, category, word_code, en, hu, image_url, image_author);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            MyLearnUtil.categoryCustomChooser(word_code, en, hu, image_url, image_author, null, myCategoryChooserInterface2);

        } else {

            if (myAppMainPanel != null) {

                myAppMainPanel.openMySearchAddToCustomCategorySubPanel().loadSearchAddToCustomCategorySubPanel(myCategoryChooserInterface, customCategory, word_code, en, hu);
            }
        }
    }

    /**
     * Opens a new teacher panel and passes every argument unchanged to loadGameTeacherMainLayout.
     */
    public static void openGameTeacherSubPanel(MyModuleCategorySubCategory myModuleCategorySubCategory, Date gameExpiresDate, boolean publicGame, String passwordMask, String jatekosokListaja, String cim, String szoveg, String eredmenyLathato, MyVector idiomList) throws Throwable {

        if (myAppMainPanel != null) {

            MyGameTeacherSubPanel myGameTeacherSubPanel = myAppMainPanel.openMyGameTeacherSubPanel();
            myGameTeacherSubPanel.loadGameTeacherMainLayout(myModuleCategorySubCategory, gameExpiresDate, publicGame, passwordMask, jatekosokListaja, cim, szoveg, eredmenyLathato, idiomList);
        }
    }

    /**
     * Calls the full form with idJatek 0 and backToGameHistory false.
     */
    public static void openAndLoadGameStudentSubPanel() throws Throwable {
        openAndLoadGameStudentSubPanel(0, false);
    }

    /**
     * Same three stages as openAndLoadSearchSubPanel: pause playback, the "MIN" download check,
     * the module database pass, then the student panel.
     */
    public static void openAndLoadGameStudentSubPanel(final long idJatek, final boolean backToGameHistory) throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.pausePlay();
        }

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.mustDownload("MIN")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadGameStudentSubPanel2(idJatek, backToGameHistory);

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", false);

        } else {

            openAndLoadGameStudentSubPanel2(idJatek, backToGameHistory);
        }
    }

    private static void openAndLoadGameStudentSubPanel2(final long idJatek, final boolean backToGameHistory) throws Throwable {

        boolean refreshNeeded = false;

        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
            boolean r = MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), false);
            if (r) {
                refreshNeeded = true;
            }
        }

        if (refreshNeeded) {

            Runnable run = new Runnable() {

                public void run() {
                    try {
                        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
                            MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), true);
                        }
                        MyUtil.post(new Runnable() {
                            public void run() {

                                try {
                                    openAndLoadGameStudentSubPanel3(idJatek, backToGameHistory);

                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            MyProgressDialog myProgressDialog = new MyProgressDialog(run);
            myProgressDialog.show();

        } else {
            openAndLoadGameStudentSubPanel3(idJatek, backToGameHistory);
        }
    }

    private static void openAndLoadGameStudentSubPanel3(final long idJatek, final boolean backToGameHistory) throws Throwable {

        if (myAppMainPanel != null) {

            MyGameTeacherSubPanel myGameTeacherSubPanel = myAppMainPanel.openMyGameTeacherSubPanel();
            // The teacher panel is set to student mode before loading, so
            // loadGameStudentMainLayout works on a panel already in that mode.
            myGameTeacherSubPanel.setStudent(true);
            myGameTeacherSubPanel.loadGameStudentMainLayout(idJatek, backToGameHistory);
        }
    }

    /**
     * Game history follows the same three stages, ending in the three-case pattern of
     * openAndLoadModuleSubPanel.
     */
    public static void openAndLoadGameHistorySubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.pausePlay();
        }

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.mustDownload("MIN")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadGameHistorySubPanel2();

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", false);

        } else {

            openAndLoadGameHistorySubPanel2();
        }
    }

    private static void openAndLoadGameHistorySubPanel2() throws Throwable {

        boolean refreshNeeded = false;

        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
            boolean r = MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), false);
            if (r) {
                refreshNeeded = true;
            }
        }

        if (refreshNeeded) {

            Runnable run = new Runnable() {

                public void run() {
                    try {
                        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
                            MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), true);
                        }
                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    openAndLoadGameHistorySubPanel3();
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };

            MyProgressDialog myProgressDialog = new MyProgressDialog(run);
            myProgressDialog.show();

        } else {
            openAndLoadGameHistorySubPanel3();
        }
    }

    private static void openAndLoadGameHistorySubPanel3() throws Throwable {

        if (myAppMainPanel != null) {

            MyGameHistorySubPanel curMyGameHistorySubPanel = myAppMainPanel.getMyGameHistorySubPanel();
            if (curMyGameHistorySubPanel == null) { // nem nyitva, korábban nyitva

                if (myGameHistorySubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(myGameHistorySubPanel);
                    myGameHistorySubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    myGameHistorySubPanel = myAppMainPanel.openMyGameHistorySubPanel();
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMyGameHistorySubPanel);
            }

            myAppMainPanel.checkRefreshPanel();
        }
    }

    /**
     * Opens a new message panel and loads the title, message and mp3 file into it.
     */
    public static void openAndLoadLearnMessageSubPanel(String title, String finalMessage, String mp3File) throws Throwable {

        if (myAppMainPanel != null) {

            myAppMainPanel.openMyLearnMessageSubPanel().loadLearnMessageMainLayout(title, finalMessage, mp3File);
        }
    }

    /**
     * Opens a new count-down panel and loads its layout.
     */
    public static void openAndLoadLearnCountDownSubPanel() throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.openMyLearnCountDownSubPanel().loadLearnCountDownMainLayout();
        }
    }

    /**
     * Passes no search text, so the read panel opens without starting a search.
     */
    public static void openAndLoadReadSubPanel() throws Throwable {
        openAndLoadReadSubPanel(null);
    }

    /**
     * The read panel needs two download checks in a row: first the default site's "MIN" content,
     * then in the second stage its empty module code. Each deferred stage is posted once
     * runWithDownloadCheck lets it continue.
     */
    public static void openAndLoadReadSubPanel(final String searchText) throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.pausePlay();
        }

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.mustDownload("MIN")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadReadSubPanel2(searchText);

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "MIN", false);

        } else {

            openAndLoadReadSubPanel2(searchText);
        }
    }

    /**
     * Playback is paused again, so it is paused even when this stage runs straight from the first.
     * Unlike the other second stages, no database pass happens here: isNeedToDownload is asked
     * about the empty code, and runWithDownloadCheck gets that same code.
     */
    private static void openAndLoadReadSubPanel2(final String searchText) throws Throwable {

        if (myAppMainPanel != null) {
            myAppMainPanel.pausePlay();
        }

        MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

        if (myDownloadStatus.isNeedToDownload("")) {

            Runnable afterLoadFunction = new Runnable() {
                public void run() {

                    MyUtil.post(new Runnable() {
                        public void run() {
                            try {
                                openAndLoadReadSubPanel3(searchText);

                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    });
                }
            };

            runWithDownloadCheck(afterLoadFunction, null, "", false);

        } else {

            openAndLoadReadSubPanel3(searchText);
        }
    }

    /**
     * Third stage, using the three-case pattern of openAndLoadModuleSubPanel; the read panel is
     * loaded only when first created. A non-empty searchText then starts a search after the
     * refresh, while null or empty text leaves the panel as it is.
     */
    private static void openAndLoadReadSubPanel3(final String searchText) throws Throwable {

        if (myAppMainPanel != null) {

            MyReadSubPanel curMyReadSubPanel = myAppMainPanel.getMyReadSubPanel();

            if (curMyReadSubPanel == null) { // nem nyitva, korábban nyitva

                if (myReadSubPanel != null) { // korábban nyitva
                    myAppMainPanel.addStackSubPanel(myReadSubPanel);
                    myReadSubPanel.changeOrientation(SpecUtil.isPortraitScreenOrientation());
                } else { // elsö alkalom 
                    myReadSubPanel = myAppMainPanel.openMyReadSubPanel();
                    myReadSubPanel.loadReadSubPanel();
                }
            } else { // mar nyitva
                // ok, lezarja a tobbi panelt
                myAppMainPanel.closeStackSubPanelsAfter(curMyReadSubPanel);
            }
            myAppMainPanel.checkRefreshPanel();

            if (!MyUtil.isEmpty(searchText)) {
                myReadSubPanel.operation_START_SEARCH(searchText);
            }

        }
    }

    /**
     * The blog dialog is shown at once. Download and refresh start only if the default blog site
     * was not refreshed today, so the dialog is already visible when any download begins.
     */
    public static void openBlogWindow() throws Throwable {

        MyBlogDialog myBlogDialog = new MyBlogDialog(MyUtil.curContext);
        myBlogDialog.show();

        MyDownloadBlog myDownloadBlog = MyDownloadBlog.getDefSite();
        if (!myDownloadBlog.isTodayFreshed()) {
            myBlogDialog.downloadAndRefresh();
        }
    }

    /**
     * Navigation drawer manager. It stays null until the posted stage of initAppMain creates it
     * after the main panel.
     */
    public static MyNavigationDrawerManager slidingMenu;

    /**
     * Does nothing before the drawer exists.
     */
    public static void toggleSlidingMenu() {
        if (slidingMenu != null) {
            slidingMenu.toggleSlidingMenu();
        }
    }

    /**
     * Handles the back key in priority order. An open drawer is closed and the key handling ends.
     * Otherwise the keyboard is hidden; on the home panel the user is asked to confirm exit, and
     * on any other panel the main panel goes back one step. While myAppMainPanel is null only the
     * keyboard is hidden.
     */
    public static void handleBackKey() throws Throwable {

        if (slidingMenu != null && slidingMenu.isMenuShowing()) {

            MyUtil.post(new Runnable() {
                public void run() {
                    try {
                        // The drawer state is checked again inside the posted runnable, since the
                        // drawer may have closed before it runs.
                        if (slidingMenu.isMenuShowing()) {
                            slidingMenu.showContent();
                        }
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });
            return;
        }

        SpecUtil.hideKeyboard();

        if (myAppMainPanel != null) {

            // Home is the category panel when AppConstants.isWORDZIEGO is true and the module
            // panel otherwise, matching openAndLoadHomeSubPanel.
            boolean isCurrentActivity = AppConstants.isWORDZIEGO ? myAppMainPanel.isMyCategorySubPanelLastOpened() : myAppMainPanel.isMyModuleSubPanelLastOpened();
            if (isCurrentActivity) {

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        windowClosing(true, null);
                    }
                };

                // Yes leads to a full exit through windowClosing. No has no listener, so the app
                // keeps running.
                MyUtil.msgYesNo("", MyUtil.fordit(R.string.Are_you_sure_that_you_want_to_exit_), listener, null);

            } else { // megnyitja vagy visszamegy az elozö panelhez

                myAppMainPanel.goBack();
            }
        }
    }

    /**
     * Makes sure the content for module_code is present before afterLoadFunction runs. An unknown
     * code shows a toast, and neither runnable runs. If the site holds no modules in memory, its
     * module and price lists are loaded first. A refresh dialog is shown when
     * alwaysCheckDownloadExpl is true or download_id is not positive, unless the site has an id
     * and both lists were refreshed today. Every other case goes straight to the second stage. Any
     * exception is shown and ends the flow.
     */
    public static void runWithDownloadCheck(final Runnable afterLoadFunction, final Runnable afterCancelFunction, final String module_code, final boolean alwaysCheckDownloadExpl) {

        try {
            MyDownloadSite myDownloadSite = MyDownloadSite.getDownloadSiteForModuleCode(module_code);

            if (myDownloadSite == null) {
                MyUtil.myToast("Error, unknown module: " + module_code);
                return;
            }

            // stopInterface is cleared at the start of each check, here and again in the second
            // stage.
            myDownloadSite.stopInterface = null;

            if (myDownloadSite.downloadedModuleV.size() == 0) {
                myDownloadSite.loadModuleXML();
                myDownloadSite.loadPriceXML();
            }

            if (alwaysCheckDownloadExpl || myDownloadSite.download_id <= 0) {

                // Example: with download_id 7 and both the price and module lists refreshed today,
                // no dialog appears even when alwaysCheckDownloadExpl is true. With download_id 0
                // a refresh dialog is always shown.
                if (myDownloadSite.download_id > 0 && myDownloadSite.isTodayFreshedPrice() && myDownloadSite.isTodayFreshedModule()) {
                    // skip
                    runWithDownloadCheck2(afterLoadFunction, afterCancelFunction, myDownloadSite, module_code);

                } else {

                    // Both refresh dialogs continue into the second stage through this wrapper, so
                    // the download status is worked out after the refresh.
                    Runnable afterLoadFunction_local = new Runnable() {
                        public void run() {

                            try {
                                runWithDownloadCheck2(afterLoadFunction, afterCancelFunction, myDownloadSite, module_code);
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    };

                    MyWordLearningDbFile myWordLearningDbFile = null;

                    if (!"CUSTOM".equals(module_code)) {
                        myWordLearningDbFile = MyDbUtil.getWordDb(module_code);
                    }

                    // First-use case: the site lists no downloaded modules, the code is not
                    // "CUSTOM", and the module's word database is missing or has no rows. This
                    // dialog gets both boolean flags true and afterCancelFunction as its cancel
                    // path, so cancelling skips the second stage. In the other case both dialog
                    // callbacks are the wrapper, so even a cancelled refresh goes on to the second
                    // stage.
                    if (myDownloadSite.downloadedModuleV.size() <= 0 && !"CUSTOM".equals(module_code) && (myWordLearningDbFile == null || myWordLearningDbFile.englishWordDS.getRowCount() <= 0)) {
                        MyDownloadXMLRefreshDialog myDownloadXMLRefreshDialog = new MyDownloadXMLRefreshDialog(MyUtil.curContext, myDownloadSite, true, afterLoadFunction_local, afterCancelFunction, true);
                        myDownloadXMLRefreshDialog.show();

                    } else {
                        MyDownloadXMLRefreshDialog myDownloadXMLRefreshDialog = new MyDownloadXMLRefreshDialog(MyUtil.curContext, myDownloadSite, false, afterLoadFunction_local, afterLoadFunction_local, false);
                        myDownloadXMLRefreshDialog.show();
                    }
                }

            } else {

                // The site has a download id and no check was forced, so no refresh dialog is
                // shown.
                runWithDownloadCheck2(afterLoadFunction, afterCancelFunction, myDownloadSite, module_code);
            }

        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * Second stage. When neither the "MIN" set nor module_code needs downloading,
     * afterLoadFunction runs directly if it was given, and no dialog appears. Otherwise the module
     * chooser dialog opens with afterLoadFunction and a second callback chosen below.
     */
    private static void runWithDownloadCheck2(final Runnable afterLoadFunction, final Runnable afterCancelFunction, final MyDownloadSite myDownloadSite, final String module_code) {
        try {
            myDownloadSite.stopInterface = null;

            MyDownloadStatus myDownloadStatus = new MyDownloadStatus(myDownloadSite);

            if (!myDownloadStatus.isNeedToDownload("MIN") && !myDownloadStatus.isNeedToDownload(module_code)) {
                if (afterLoadFunction != null) {
                    afterLoadFunction.run();
                }
                return;
            }

            Runnable afterChooseFunction = afterLoadFunction;

            // When mustDownload is true for module_code, the chooser's second callback is
            // afterCancelFunction instead of afterLoadFunction. That runnable may be null, as
            // several callers pass null.
            if (myDownloadStatus.mustDownload(module_code)) {
                afterChooseFunction = afterCancelFunction;
            }

            MyDownloadModuleChooserDialog myDownloadModuleChooserDialog = new MyDownloadModuleChooserDialog(MyUtil.curContext, myDownloadSite, myDownloadStatus, module_code, afterLoadFunction, afterChooseFunction);
            myDownloadModuleChooserDialog.show();

        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * Builds a language menu from two parallel lists of titles and codes. Picking an entry stores
     * it as LANGUAGE, marks all download and price lists for refresh, and asks for a restart;
     * confirming exits through windowClosing. Cancel changes nothing.
     */
    public static void languageChooser() {

        MyVector titleV = new MyVector();
        MyVector valueV = new MyVector();

        String systemLanguage = MyLanguageUtil.getLocaleLanguage();

        // When AppConstants.isWORDZIEGO is true, English is always listed, and the device language
        // is added only when it equals "hu" ignoring case. Other builds offer the default
        // interface language and the default study language.
        if (AppConstants.isWORDZIEGO) {

            titleV.add(MyLanguageUtil.getLangName("en") + " (English)");
            valueV.add("en");

            if ("hu".equalsIgnoreCase(systemLanguage)) {
                titleV.add(MyLanguageUtil.getLangName(systemLanguage));
                valueV.add(systemLanguage);
            }

        } else {

            titleV.add(MyLanguageUtil.getDefPrgInterfaceLanguageName());
            valueV.add(MyLanguageUtil.getDefPrgInterfaceLanguage());
            titleV.add(MyLanguageUtil.getLangName(MyLanguageUtil.getDefStudyLanguage()));
            valueV.add(MyLanguageUtil.getDefStudyLanguage());
        }

        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Interface_language));

        for (int i = 0; i < titleV.size(); i++) {

            // title and value are declared inside the loop, so each button's runnable keeps its
            // own language code.
            String title = (String) titleV.get(i);
            String value = (String) valueV.get(i);

            alert.addButton(title, new Runnable() {
                public void run() {

                    try {

                        AppUtil.getSysDataDb().setProperty("LANGUAGE", value);

                        // The parameter is deleted and the refresh marks are set before the
                        // restart question. They are therefore stored even if the user chooses not
                        // to exit now.
                        AppUtil.getSysDataDb().deleteDbParameter("RECOMM_REFRESH_PRGVERSION");

                        AppUtil.getSysDataDb().markAllDownloadsToRefresh();
                        AppUtil.getSysDataDb().markAllPricesToRefresh();

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                windowClosing(true, null);
                            }
                        };

                        MyUtil.msgYesNo("", MyUtil.fordit(R.string.Please_restart_the_program_for_the_changes_to_take_effect_) + "\n\n" + MyUtil.fordit(R.string.Are_you_sure_that_you_want_to_exit_), listener, null);

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });
        }
        alert.addCancelButton();
        alert.show();
    }

    /**
     * Shows the full menu, including the entries that need login.
     */
    public static void registrationChooser() throws Throwable {
        registrationChooser(true, null);
    }

    /**
     * Builds the registration menu. The purchase-registration and purchase-information entries are
     * always present. Login data, the product number list and, in three builds, billing data
     * appear only when login is true. myVector goes to the purchase-information dialog. The
     * entries that use AppUIUtil.myAppMainPanel expect initAppMain to have created it.
     */
    public static void registrationChooser(boolean login, final MyVector myVector) throws Throwable {

        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));

        // The UI is refreshed and taken to the home screen before quick registration starts, and
        // taken home again when it finishes.
        alert.addButton(MyUtil.fordit(R.string.Registration_after_purchase), new Runnable() {
            public void run() {

                try {
                    AppUIUtil.myAppMainPanel.mustRefreshAll();
                    AppUIUtil.openAndLoadHomeSubPanel();

                    Runnable afterLoadFunction = new Runnable() {
                        public void run() {
                            try {
                                AppUIUtil.openAndLoadHomeSubPanel();
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    };

                    MySharewareUtil.quickRegistration(afterLoadFunction);

                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        });

        if (login) {
            alert.addButton(MyUtil.fordit(R.string.Login_data), new Runnable() {

                public void run() {
                    try {
                        AppUIUtil.myAppMainPanel.mustRefreshAll();
                        AppUIUtil.openAndLoadHomeSubPanel();

                        Runnable afterRegSuccesfullRunnable = new Runnable() {
                            public void run() {
                            }
                        };

                        MyRegCodeLoginDialog myRegCodeLoginDialog = new MyRegCodeLoginDialog(MyUtil.curContext, afterRegSuccesfullRunnable);
                        myRegCodeLoginDialog.show();

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });

            // Without a stored registration email the user logs in first, and the code manage
            // dialog opens from the login success. With an email it opens at once. Both routes
            // return to the home screen afterwards.
            alert.addButton(MyUtil.fordit(R.string.Product_number_list), new Runnable() {

                public void run() {
                    try {
                        AppUIUtil.myAppMainPanel.mustRefreshAll();
                        AppUIUtil.openAndLoadHomeSubPanel();

                        Runnable afterLoginRunnable = new Runnable() {
                            public void run() {
                                try {
                                    AppUIUtil.openAndLoadHomeSubPanel();
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        };

                        if (MyUtil.isEmpty(MyRegWeb.getDefRegWeb().email)) {

                            Runnable afterRegSuccesfullRunnable = new Runnable() {

                                public void run() {

                                    try {
                                        MyRegCodeManageDialog myRegCodeManageDialog = new MyRegCodeManageDialog(MyUtil.curContext, afterLoginRunnable);
                                        myRegCodeManageDialog.show();
                                    } catch (Throwable t) {
                                        MyUtil.msgError(t);
                                    }
                                }
                            };

                            MyRegCodeLoginDialog myRegCodeLoginDialog = new MyRegCodeLoginDialog(MyUtil.curContext, afterRegSuccesfullRunnable);
                            myRegCodeLoginDialog.show();

                        } else {

                            MyRegCodeManageDialog myRegCodeManageDialog = new MyRegCodeManageDialog(MyUtil.curContext, afterLoginRunnable);
                            myRegCodeManageDialog.show();
                        }

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            });
        }

        alert.addButton(MyUtil.fordit(R.string.Purchase__information), new Runnable() {
            public void run() {

                try {

                    Runnable afterLoadFunction = new Runnable() {
                        public void run() {
                            try {
                                AppUIUtil.openAndLoadHomeSubPanel();
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    };

                    MyPaySharewareModulesDialog myPaySharewareModulesDialog = new MyPaySharewareModulesDialog(MyUtil.curContext, myVector, null, afterLoadFunction);
                    myPaySharewareModulesDialog.show();

                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        });

        if (login) {
            // Billing data is offered only in the builds marked by these three version flags.
            if (AppConstants.isENRU_VERSION || AppConstants.isENDE_VERSION || AppConstants.isENSK_VERSION) {

                alert.addButton(MyUtil.fordit(R.string.Billing_data), new Runnable() {
                    public void run() {
                        MyPaySharewareModulesDialog.billingData(null);
                    }
                });
            }
        }

        alert.addCancelButton();
        alert.show();
    }

    /**
     * Sync menu whose title adds the registered email in parentheses after two spaces; a null or
     * empty email leaves the plain title. Each entry posts its work, so it runs after the menu's
     * click handling.
     */
    public static void syncChooser() throws Throwable {
        String title = MyRegWeb.getDefRegWeb().email;

        title = MyUtil.isNull(title, "");

        if (!MyUtil.isEmpty(title)) {
            title = "  " + "(" + title + ")";
        }

        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation) + title);

        // The UI is refreshed and taken home, then the login dialog opens; a successful login
        // opens the sync start dialog.
        alert.addButton(MyUtil.fordit(R.string.Login_data), new Runnable() {

            public void run() {
                MyUtil.post(new Runnable() {

                    public void run() {
                        try {
                            AppUIUtil.myAppMainPanel.mustRefreshAll();
                            AppUIUtil.openAndLoadHomeSubPanel();

                            Runnable afterRegSuccesfullRunnable = new Runnable() {
                                public void run() {
                                    try {
                                        MySyncStartDialog mySyncStartDialog = new MySyncStartDialog(MyUtil.curContext, false);
                                        mySyncStartDialog.show();
                                    } catch (Throwable t) {
                                        MyUtil.msgError(t);
                                    }
                                }
                            };

                            MyRegCodeLoginDialog myRegCodeLoginDialog = new MyRegCodeLoginDialog(MyUtil.curContext, afterRegSuccesfullRunnable);
                            myRegCodeLoginDialog.show();

                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
                });
            }
        });

        alert.addButton(MyUtil.fordit(R.string.Settings), new Runnable() {

            public void run() {
                MyUtil.post(new Runnable() {

                    public void run() {
                        try {
                            MySyncSettingsDialog mySyncSettingsDialog = new MySyncSettingsDialog(MyUtil.curContext);
                            mySyncSettingsDialog.show();

                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
                });
            }

        });

        alert.addButton(MyUtil.fordit(R.string.Start_synchronization), new Runnable() {

            public void run() {
                MyUtil.post(new Runnable() {

                    public void run() {
                        try {
                            MySyncDisplayThread.startSync(false);

                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
                });
            }
        });
        alert.addCancelButton();
        alert.show();
    }

    public static void setToolbarButtonsVisibility() {
    }

    /**
     * Full form, which also lays out the panels again.
     */
    public static void setScreenOrientation() throws Throwable {
        setScreenOrientation(true);
    }

    /**
     * Applies the ORIENTATION property (default "AUTO"). The activity is locked only for
     * "PORTRAIT" or "LANDSCAPE"; "AUTO" and any other value leave it unspecified. For the layout
     * step the effective orientation is used: "AUTO" becomes the current screen orientation, and
     * other values are used as stored. Example: "AUTO" on a portrait screen unlocks rotation and
     * lays the panels out as portrait, while an unknown value "X" unlocks rotation and skips the
     * layout. Nothing happens without a property store.
     */
    public static void setScreenOrientation(boolean changePanelOrientation) throws Throwable {

        if (AppUtil.getSysDataDb() != null) {

            String requestedOrientation = AppUtil.getSysDataDb().getProperty("ORIENTATION", "AUTO");
            String actualOrientation;

            if ("AUTO".equals(requestedOrientation)) {
                // check mode
                if (SpecUtil.isPortraitScreenOrientation()) { // eredeti orientáció meghatározása
                    actualOrientation = "PORTRAIT";
                } else {
                    actualOrientation = "LANDSCAPE";
                }
            } else {
                actualOrientation = requestedOrientation;
            }

            // force manual mode
            if ("PORTRAIT".equals(requestedOrientation)) {
                AppUtil.mainAppContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if ("LANDSCAPE".equals(requestedOrientation)) {
                AppUtil.mainAppContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else { // szabad mód
                AppUtil.mainAppContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            // With changePanelOrientation true, the main panel is laid out for the effective
            // orientation. An open drawer is then closed through a posted runnable that checks its
            // state again before closing.
            if ("PORTRAIT".equals(actualOrientation)) {
                if (changePanelOrientation) {
                    if (myAppMainPanel != null) {
                        myAppMainPanel.changeOrientation(true);
                    }

                    if (slidingMenu != null) {

                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    if (slidingMenu.isMenuShowing()) {
                                        slidingMenu.showContent();
                                    }
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    }
                }

            } else if ("LANDSCAPE".equals(actualOrientation)) {

                if (changePanelOrientation) {
                    if (myAppMainPanel != null) {
                        myAppMainPanel.changeOrientation(false);
                    }

                    if (slidingMenu != null) {

                        MyUtil.post(new Runnable() {
                            public void run() {
                                try {
                                    if (slidingMenu.isMenuShowing()) {
                                        slidingMenu.showContent();
                                    }
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Used for activities other than the main one. Unlike setScreenOrientation, "AUTO" here locks
     * the activity to the orientation the screen has at the time of the call. An unrecognised
     * stored value leaves the activity's orientation untouched.
     */
    public static void setActivityScreenOrientation(AppCompatActivity appCompatActivity) throws Throwable {
        if (AppUtil.getSysDataDb() != null) {

            String actualOrientation = AppUtil.getSysDataDb().getProperty("ORIENTATION", "AUTO");

            if ("AUTO".equals(actualOrientation)) {

                if (SpecUtil.isPortraitScreenOrientation()) {
                    actualOrientation = "PORTRAIT";
                } else {
                    actualOrientation = "LANDSCAPE";
                }
            }

            if ("PORTRAIT".equals(actualOrientation)) {
                appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if ("LANDSCAPE".equals(actualOrientation)) {
                appCompatActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * The default program foreground and background are reset to null before switching, so no
     * colour chosen for the previous mode is kept. NIGHTMODE is then stored as "Y" or "N". This
     * needs the property store to exist.
     */
    public static void setNightMode(boolean isNightMode) throws Throwable {

        FontProperty.programDefaultForeground = null;
        FontProperty.programDefaultBackground = null;

        SpecUtil.setNightMode(isNightMode);

        String s = "N";
        if (isNightMode) {
            s = "Y";
        }

        AppUtil.getSysDataDb().setProperty("NIGHTMODE", s);
    }

    /**
     * Maps a category code to its drawable using case-sensitive comparisons. Unknown codes and
     * null fall back to category_other, since equals on a literal is false for null; the empty
     * code maps to category_all. Example: "FAMILY" gives category_family, while "family" gives
     * category_other.
     */
    public static int getCategoryResId(String category) {
        int resId = R.drawable.category_other;
        if ("FAMILY".equals(category)) {
            resId = R.drawable.category_family;
        } else if ("PEOPLE".equals(category)) {
            resId = R.drawable.category_people;
        } else if ("JOBS".equals(category)) {
            resId = R.drawable.category_jobs;
        } else if ("GEOGRAPHY".equals(category)) {
            resId = R.drawable.category_geography;
        } else if ("WEATHER".equals(category)) {
            resId = R.drawable.category_weather;
        } else if ("SCHOOL".equals(category)) {
            resId = R.drawable.category_school;
        } else if ("BOOKS".equals(category)) {
            resId = R.drawable.category_books;
        } else if ("TRANSPORTATION".equals(category)) {
            resId = R.drawable.category_transportation;
        } else if ("HOUSE".equals(category)) {
            resId = R.drawable.category_house;
        } else if ("MATH".equals(category)) {
            resId = R.drawable.category_math;
        } else if ("OFFICE".equals(category)) {
            resId = R.drawable.category_office;
        } else if ("CALENDAR".equals(category)) {
            resId = R.drawable.category_calendar;
        } else if ("GRAMMAR".equals(category)) {
            resId = R.drawable.category_grammar;
        } else if ("COUNTRIES".equals(category)) {
            resId = R.drawable.category_countries;
        } else if ("IRREGULAR".equals(category)) {
            resId = R.drawable.category_irregular;
        } else if ("CLOTHES".equals(category)) {
            resId = R.drawable.category_clothes;
        } else if ("SPORTS".equals(category)) {
            resId = R.drawable.category_sports;

        } else if ("HOBBY".equals(category)) {
            resId = R.drawable.category_hobby;
        } else if ("COMPUTERS".equals(category)) {
            resId = R.drawable.category_computers;
        } else if ("COLORS".equals(category)) {
            resId = R.drawable.category_colors;

        } else if ("BODY".equals(category)) {
            resId = R.drawable.category_body;
        } else if ("SCIENCE".equals(category)) {
            resId = R.drawable.category_science;
        } else if ("TRAVEL".equals(category)) {
            resId = R.drawable.category_travel;
        } else if ("CITY".equals(category)) {
            resId = R.drawable.category_city;
        } else if ("MUSIC".equals(category)) {
            resId = R.drawable.category_music;
        } else if ("ANIMALS".equals(category)) {
            resId = R.drawable.category_animals;
        } else if ("EATING".equals(category)) {
            resId = R.drawable.category_eating;
        } else if ("FEELINGS".equals(category)) {
            resId = R.drawable.category_feelings;
        } else if ("CELEBRATIONS".equals(category)) {
            resId = R.drawable.category_celebrations;
        } else if ("BUSINESS".equals(category)) {
            resId = R.drawable.category_business;
        } else if ("".equals(category)) {
            resId = R.drawable.category_all;
        } else if ("AMERICAN".equals(category)) {
            resId = R.drawable.category_american;
        } else if ("FREE".equals(category)) {
            resId = R.drawable.category_free;
        } else if ("NOTCATEGORIZED".equals(category)) {
            resId = R.drawable.category_notcategorized;

        } else if ("NOVENYEK".equals(category)) {
            resId = R.drawable.category_plants;
        } else if ("VENDEGLATO_IPAR".equals(category)) {
            resId = R.drawable.category_catering;
        } else if ("ETELEK_ES_ITALOK".equals(category)) {
            resId = R.drawable.category_foodanddrink;
        } else if ("SUTES_FOZES".equals(category)) {
            resId = R.drawable.category_cooking;
        } else if ("SZALLAS".equals(category)) {
            resId = R.drawable.category_hotel;
        } else if ("LATVANYOSSAG".equals(category)) {
            resId = R.drawable.category_sights;
        } else if ("VALLAS".equals(category)) {
            resId = R.drawable.category_religion;
        } else if ("TURIZMUS".equals(category)) {
            resId = R.drawable.category_tourism;
        } else if ("TURIZMUS_FAJTAK".equals(category)) {
            resId = R.drawable.category_tourismtype;
        } else if ("TERMESZET".equals(category)) {
            resId = R.drawable.category_nature;
        } else if ("EGESZSEG".equals(category)) {
            resId = R.drawable.category_health;
        } else if ("UTAZAS_FAJTAK".equals(category)) {
            resId = R.drawable.category_transport;
        } else if ("SZORAKOZAS".equals(category)) {
            resId = R.drawable.category_entertainment;
        } else if ("TORTENELEM".equals(category)) {
            resId = R.drawable.category_history;
        } else if ("GAZDASAGI".equals(category)) {
            resId = R.drawable.category_economic;
        } else if ("POLITIKAI".equals(category)) {
            resId = R.drawable.category_political;
        } else if ("VALLALKOZASI FORMAK".equals(category)) {
            resId = R.drawable.category_businessforms;
        } else if ("EU".equals(category)) {
            resId = R.drawable.category_eu;
        } else if ("KERESKEDELEM".equals(category)) {
            resId = R.drawable.category_commerce;
        } else if ("TERMELES".equals(category)) {
            resId = R.drawable.category_factory;
        } else if ("JOG".equals(category)) {
            resId = R.drawable.category_law;
        } else if ("RESZVENY".equals(category)) {
            resId = R.drawable.category_stockexchange;
        } else if ("ELEMZES".equals(category)) {
            resId = R.drawable.category_analysis;
        } else if ("VAGYON".equals(category)) {
            resId = R.drawable.category_property;
        } else if ("BANK".equals(category)) {
            resId = R.drawable.category_bank;
        } else if ("MARKETING".equals(category)) {
            resId = R.drawable.category_marketing;
        } else if ("DEMOGRAFIA".equals(category)) {
            resId = R.drawable.category_demography;
        } else if ("ADO".equals(category)) {
            resId = R.drawable.category_tax;
        } else if ("SZERZODES".equals(category)) {
            resId = R.drawable.category_contract;
        } else if ("VALLALKOZAS".equals(category)) {
            resId = R.drawable.category_undertaking;
        } else if ("BEFEKTETES".equals(category)) {
            resId = R.drawable.category_investment;
        } else if ("MINDENNAPOK".equals(category)) {
            resId = R.drawable.category_everydays;
        }
        return resId;
    }

    /**
     * Maps a known level to an icon. Levels 0 to 4 each have their own drawable, every value of 5
     * or more shares the level-5 icon, and negative values get icon_empty. Example: 7 gives
     * icon_learn_known_5, and -1 gives icon_empty.
     */
    public static int getKnownCheckedImageId(int knownLevel) {
        int resourceId = R.drawable.icon_empty;

        if (knownLevel == 0) {
            resourceId = R.drawable.icon_learn_known;
        } else if (knownLevel == 1) {
            resourceId = R.drawable.icon_learn_known_1;
        } else if (knownLevel == 2) {
            resourceId = R.drawable.icon_learn_known_2;
        } else if (knownLevel == 3) {
            resourceId = R.drawable.icon_learn_known_3;
        } else if (knownLevel == 4) {
            resourceId = R.drawable.icon_learn_known_4;
        } else if (knownLevel >= 5) {
            resourceId = R.drawable.icon_learn_known_5;
        }
        return resourceId;
    }

}
