/*
 * Decides when to synchronize, runs the sync on a background thread and reports progress as
 * toasts. checkSync throttles itself, estimates pending uploads and either starts a silent sync or
 * shows a start dialog. startSync ensures an email is set and hands off to startSync2, which
 * recalculates learn categories and applies module database updates before starting a thread. run
 * lets only one thread work at a time through the static currentThread, uploads images, then runs
 * MySync with itself passed in; displayMessage turns 'Sync' events into toasts and calls afterSync
 * on END. Properties in the system data store carry state between these steps.
 */
package hu.lanroto.sync;

import android.database.SQLException;

import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;
import java.util.Date;

public class MySyncDisplayThread extends Thread implements MyStopInterface {
  /**
   * The thread now syncing, or null; run claims it under the class lock and clears it on each of
   * its own exit paths, so a second thread finds it set and quits with a toast.
   */
  public static volatile MySyncDisplayThread currentThread = null;

  /**
   * When true, checkSync shows no start dialog; it has no effect when SYNC_AUTO is ON.
   */
  public static boolean wasCancelledSyncAsk = false;

  /**
   * Time in ms of the last check that started a sync or showed the dialog; checks that found
   * nothing to do leave it unchanged, so the next call evaluates again.
   */
  private static long lastSyncCheckTime = 0;

  boolean isSilent = false;

  public MySyncDisplayThread(boolean isSilent) {
    this.isSilent = isSilent;
  }

  public static void checkSync() {
    try {
      long nowCheckTime = System.currentTimeMillis();
      // 5 * 60 * 1000 = 300000 ms, so at most one sync start or dialog per five minutes.
      if (nowCheckTime - lastSyncCheckTime < 5 * 60 * 1000) {
        return;
      }

      Date lastSyncDateTime = null;
      String lastSyncDateTimeStr = AppUtil.getSysDataDb().getProperty("LAST_SYNC_DATETIME");
      if (!MyUtil.isEmpty(lastSyncDateTimeStr)) {
        lastSyncDateTime = MyUtil.getInstallDateTime(lastSyncDateTimeStr);
      }

      boolean needSync = false;
      int syncCount = 0;
      // After an earlier sync: count learnword rows that are known and pending upload; if none,
      // count all pending learnword rows but treat fewer than 5 as 0. For example 0 known and 3
      // pending gives 0, while 0 known and 7 pending gives 7 and a sync.
      if (!MyUtil.isEmpty(lastSyncDateTimeStr)) {
        syncCount = MySyncDisplayThread.getSyncUploadCount(true, true);
        if (syncCount == 0) {
          syncCount = MySyncDisplayThread.getSyncUploadCount(true, false);
          if (syncCount < 5) {
            syncCount = 0;
          }
        }
      }
      else {
        // Never synced: pending rows across all tables are counted, with the known filter applied
        // to learnword alone.
        syncCount = MySyncDisplayThread.getSyncUploadCount(false, true);
      }

      if (syncCount > 0) {
        needSync = true;
      }

      if (lastSyncDateTime != null) {
        long diffM = MyUtil.getDateDiffInMinute(lastSyncDateTime, MyUtil.getTodayNow());
        // 180 minutes since the last sync forces a sync even with nothing to upload.
        if (diffM >= 3 * 60) {
          needSync = true;
        }
      }

      // SYNC_AUTO defaults to OFF; ON starts a silent sync, otherwise the start dialog is offered
      // when SYNC_AUTO_ASK (default YES) allows and wasCancelledSyncAsk is false.
      if ("ON".equals(AppUtil.getSysDataDb().getProperty("SYNC_AUTO",
                                                         "OFF"))) {
        if (needSync) {
          lastSyncCheckTime = nowCheckTime;
          MySyncDisplayThread.startSync(true);
        }
      }
      else {
        if (!MySyncDisplayThread.wasCancelledSyncAsk && "YES".equals(
          AppUtil.getSysDataDb()
            .getProperty("SYNC_AUTO_ASK",
                         "YES"))) {
          if (needSync) {
            lastSyncCheckTime = nowCheckTime;

            MySyncStartDialog syncStartDialog = new MySyncStartDialog(MyUtil.curContext,
                                                                      true);
            syncStartDialog.show();
          }
        }
      }
    }
    catch (Throwable ex) {
      MyUtil.msgError(MyUtil.fordit("Synchronization"),
                      ex);
    }
  }

  public static void startSync(boolean isSilent) {
    try {
      // Without a user email the sync cannot start: the login dialog is given endRunnable, which
      // calls startSync again with the same isSilent value.
      if (MyUtil.isEmpty(AppUtil.getSysDataDb().getProperty("USEREMAIL"))) {
        MyUtil.msgError(MyUtil.fordit("Synchronization"),
                        MyUtil.fordit(R.string.You_must_fill_in_the_email_field_));

        Runnable endRunnable = () -> {
          try {
            MySyncDisplayThread.startSync(isSilent);
          }
          catch (Throwable ex) {
            MyUtil.msgError(MyUtil.fordit("Synchronization"),
                            ex);
          }
        }
        ;

        MyRegCodeLoginDialog reqCodeLoginDialog = new MyRegCodeLoginDialog(MyUtil.curContext,
                                                                           endRunnable);
        reqCodeLoginDialog.show();

        return;
      }

      // startSync2 is passed as the first runnable and a full refresh plus reopening the home
      // panel as the second; the 'MIN' and false arguments are passed as they stand.
      AppUIUtil.runWithDownloadCheck(() -> {
        try {
          MySyncDisplayThread.startSync2(isSilent);
        }
        catch (Throwable ex) {
          MyUtil.msgError(ex);
        }
      }, () -> {
        try {
          AppUIUtil.myAppMainPanel.mustRefreshAll();
          AppUIUtil.openAndLoadHomeSubPanel();
        }
        catch (Throwable ex) {
          MyUtil.msgError(ex);
        }
      }, "MIN",
                                  false);
    }
    catch (Throwable ex) {
      MyUtil.msgError(MyUtil.fordit("Synchronization"),
                      ex);
    }
  }

  public static void startSync2(boolean isSilent) {
    try {
      // Unless isWORDZIEGO is set, an empty word-learning file list is reported as a failed sync
      // and no thread starts.
      if (!AppConstants.isWORDZIEGO && MyDbUtil.getInstance().wlV.size() == 0) {
        MyUtil.msgError(MyUtil.fordit(R.string.Synchronization_failed));
        return;
      }

      // Category recalculation flagged by displayMessage for changed learncategory tables is done
      // before syncing, and the flag is reset to N.
      boolean needRecalculateLearnCategory = "Y".equals(AppUtil.getSysDataDb().getProperty("NEED_RECALCULATE_LEARNCATEGORY",
                                                                                          "N"));
      if (needRecalculateLearnCategory) {
        MyLearnUtil.recalculateAllCategories(null,
                                             true);
        AppUtil.getSysDataDb().setProperty("NEED_RECALCULATE_LEARNCATEGORY",
                                           "N");
      }

      boolean updateFound = false;
      // Probes each module with false and stops at the first that reports an update.
      for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
        MyWordLearningDbFile wlf = MyDbUtil.getInstance().wlV.get(i);
        if (MyLearnUtil.checkAndUpdateCurrentDb(wlf.getModuleCode(),
                                                false)) {
          updateFound = true;
          break;
        }
      }

      if (updateFound) {
        // Updates run inside a progress dialog with true for every module, then startSync is
        // posted again, so the email check, this probe and the thread start all run anew.
        Runnable startRunnable = () -> {
          try {
            for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
              MyWordLearningDbFile wlf = MyDbUtil.getInstance().wlV.get(
                i);

              MyLearnUtil.checkAndUpdateCurrentDb(wlf.getModuleCode(),
                                                  true);
            }

            MyUtil.post(() -> {
              try {
                MySyncDisplayThread.startSync(isSilent);
              }
              catch (Throwable ex) {
                MyUtil.msgError(ex);
              }
            });
          }
          catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        };

        MyProgressDialog progdlg = new MyProgressDialog(startRunnable);
        progdlg.show();
      }
      else {
        // No update pending: the sync runs on a new background thread.
        MySyncDisplayThread syncDisplayThread = new MySyncDisplayThread(isSilent);
        syncDisplayThread.start();
      }
    }
    catch (Throwable ex) {
      MyUtil.msgError(MyUtil.fordit("Synchronization"),
                      ex);
    }
  }

  /**
   * Always false, and stopTheProcess does nothing, so the sync this object is handed to is never
   * told to stop through it.
   */
  public boolean isStoppedProcess() {
    return false;
  }

  public void stopTheProcess() {
  }

  public void run() {
    try {
      // The class lock makes checking and claiming currentThread one step, so two threads starting
      // together can't both run; the one that loses returns without clearing a slot it doesn't
      // own.
      synchronized (MySyncDisplayThread.class) {
        if (currentThread != null) {
          MyUtil.myToast(MyUtil.fordit(R.string.Synchronization));
          return;
        }
        currentThread = this;
      }
      setPriority(MIN_PRIORITY);

      // Images are synced before the table data; stop if that fails
      if (!MySyncSpec.syncImageUpload()) {
        // Cleared here because this return skips the reset at the end of run.
        currentThread = null;
        return;
      }

      MySyncTables syncTables = new MySyncTables();
      // The table list and this thread are handed to MySync, which performs the actual sync.
      MySync dataSync = new MySync(syncTables.syncTableV,
                                   this);
      dataSync.sync();
    }
    catch (IOException ex) {
      // Network failures always show a failed toast on the UI thread; the dialog asking to check
      // the connection appears only for non-silent syncs.
      MyUtil.post(() -> {
        MyUtil.myToastInit();
        MyUtil.myToast(MyUtil.fordit(R.string.Synchronization_failed));
      });

      if (!this.isSilent) {
        MyUtil.msgError("" + MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_));
      }
    }
    catch (SQLException ex) {
      String exText = MyUtil.getExceptionFullText(ex);
      if (exText != null) {
        // A 'no such column' SQL error gets a hint to update the app prepended to its text.
        int idx = exText.toLowerCase().indexOf("no such column");
        if (idx != -1) {
          exText = "This software version can be an old version. You should update this software. \n\n " + exText;
        }
      }

      MyUtil.msgError(exText);
    }
    catch (Throwable ex) {
      MyUtil.msgError(ex);
    }
    // Reached after normal completion and after each caught exception, freeing the slot for the
    // next sync.
    currentThread = null;
  }

  public void displayMessage(String category,
                             String action,
                             String message,
                             Object obj) {
    try {
      // Only 'Sync' events are handled. Each action maps to a toast text; CHANGEDTABLE only sets
      // the recalculation flag for learncategory or learncategory_detail, and IMPORTSTART,
      // IMPORTEND and unknown actions show nothing.
      if (!"Sync".equals(category)) {
        return;
      }
      String syncMsg = "";
      if ("CONNECT".equals(action)) {
        syncMsg = MyUtil.fordit(R.string.Synchronization) + "\n" + MyUtil.fordit(R.string.Connect);
      }
      else if ("UPLOAD".equals(action)) {
        syncMsg = MyUtil.fordit(R.string.Synchronization) + "\n" + MyUtil.fordit(R.string.Upload);
      }
      else if ("DOWNLOAD".equals(action)) {
        syncMsg = MyUtil.fordit(R.string.Synchronization) + "\n" + MyUtil.fordit(R.string.Download);

        AppUIUtil.myAppMainPanel.mustRefreshAll();
      }
      else if ("CHANGEDTABLE".equals(action)) {
        if ("learncategory".equalsIgnoreCase(message)
            ||
            "learncategory_detail".equalsIgnoreCase(message)) {
          AppUtil.getSysDataDb().setProperty("NEED_RECALCULATE_LEARNCATEGORY",
                                             "Y");
        }

        return;
      }
      else if ("DELETE".equals(action)) {
        syncMsg = MyUtil.fordit(R.string.Synchronization) + "\n" + MyUtil.fordit(R.string.Delete);
      }
      else if ("IMPORTSTART".equals(action)) {
        return;
      }
      else if ("IMPORTEND".equals(action)) {
        return;
      }
      else if ("END".equals(action)) {
        // END resets the toast state on the UI thread, refreshes the panels and runs
        // afterSync(true).
        MyUtil.post(MyUtil::myToastInit);
        syncMsg = MyUtil.fordit(R.string.Synchronization_is_finished);

        AppUIUtil.myAppMainPanel.mustRefreshAll();

        afterSync(true);
      }

      if (!MyUtil.isEmpty(syncMsg)) {
        // A non-empty message is appended after a colon to the action text.
        if (!MyUtil.isEmpty(message)) {
          syncMsg += ": " + message;
        }

        // Copied to a final variable because the lambda needs an effectively final value and
        // syncMsg is reassigned above.
        final String syncMsg2 = syncMsg;

        MyUtil.post(() -> {
          MyUtil.myToast(syncMsg2);
        });
      }
    }
    catch (Throwable ex) {
      MyUtil.msgError(ex);
    }
  }

  public static int getSyncUploadCount() throws Throwable {
    // Pending learnword rows, with no known filter.
    return MySyncDisplayThread.getSyncUploadCount(true, false);
  }

  /**
   * Counts rows to upload: a row is pending when mod_up_id is 0 or greater than the stored
   * DEV_UP_ID (default 0). With DEV_UP_ID 120, rows with 0 or 121 and up count, while 50 and 120
   * don't. onlyLearnWordTable limits the query to learnword, and selectIsKnown adds known_datetime
   * IS NOT NULL for learnword only.
   */
  public static int getSyncUploadCount(boolean onlyLearnWordTable, boolean selectIsKnown) throws Throwable {
    MySyncTables syncTables = new MySyncTables();
    String modupidFrom = AppUtil.getSysDataDb().getProperty("DEV_UP_ID",
                                                            "0");

    int learnWordUploadCount = 0;

    MyVector syncTableV = syncTables.syncTableV;
    for (int i = 0; i < syncTableV.size(); i++) {
      MySyncTable syncTable = (MySyncTable)syncTableV.get(i);

      // DEV_UP_ID and plusWhere are joined into the SQL as text.
      String sql = "SELECT count(*) " +
        " FROM " + syncTable.table +
        " WHERE (mod_up_id = 0 or mod_up_id > " + modupidFrom + ")";

      if (!MyUtil.isEmpty(syncTable.plusWhere)) {
        sql += " and " + syncTable.plusWhere;
      }

      if (!onlyLearnWordTable || "learnword".equalsIgnoreCase(syncTable.table)) {
        // OK
      }
      else {
        continue;
      }

      if (selectIsKnown) {
        if ("learnword".equalsIgnoreCase(syncTable.table)) {
          sql += " and known_datetime IS NOT NULL";
        }
      }

      MyVector whereCondV = new MyVector();
      whereCondV.addAgain(1);

      MyDataStore ds = syncTable.db.query(sql,
                                          whereCondV);

      int rowCnt = 0;
      // An empty or missing result counts as 0 for that table.
      if (ds != null && ds.getRowCount() > 0) {
        rowCnt = ds.getIntegerValueAt(0, 0).intValue();
      }

      learnWordUploadCount += rowCnt;
    }

    return learnWordUploadCount;
  }

  /**
   * Recalculates learn categories if displayMessage flagged a changed category table, then posts a
   * panel refresh check to the UI thread in both branches; with isEnd, category times are also
   * recalculated on the UI thread.
   */
  public static void afterSync(boolean isEnd) {
    try {
      boolean needRecalculateLearnCategory = "Y".equals(AppUtil.getSysDataDb().getProperty("NEED_RECALCULATE_LEARNCATEGORY",
                                                                                          "N"));
      if (needRecalculateLearnCategory) {
        MyLearnUtil.recalculateAllCategories(null,
                                             true);
        AppUtil.getSysDataDb().setProperty("NEED_RECALCULATE_LEARNCATEGORY",
                                           "N");

        AppUIUtil.myAppMainPanel.mustRefreshAll();

        MyUtil.post(() -> {
          try {
            AppUIUtil.myAppMainPanel.checkRefreshPanel();
          }
          catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        });
      }
      else {
        MyUtil.post(() -> {
          try {
            AppUIUtil.myAppMainPanel.checkRefreshPanel();
          }
          catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        });
      }

      if (isEnd) {
        MyUtil.post(() -> {
          try {
            MyLearnUtil.recalculateCategoriesTimes();
          }
          catch (Throwable ex) {
            MyUtil.msgError(ex);
          }
        });
      }
    }
    catch (Throwable ex) {
      MyUtil.msgError(MyUtil.fordit("Synchronization"),
                      ex);
    }
  }

  public static void showSyncAskForDelete(MyHashMap serverCntHash, MyHashMap localCntHash) {
    // Builds and shows the ask-start dialog on the UI thread with both count hashes, so it can be
    // requested from a background thread.
    MyUtil.post(() -> {
      try {
        MySyncAskStartDialog syncAskStartDialog = new MySyncAskStartDialog(MyUtil.curContext,
                                                                           serverCntHash,
                                                                           localCntHash);
        syncAskStartDialog.show();
      }
      catch (Throwable ex) {
        MyUtil.msgError(MyUtil.fordit("Synchronization"),
                        ex);
      }
    });
  }
}
