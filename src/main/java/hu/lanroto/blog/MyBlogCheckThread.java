/*
 * Runs a background pass over all stored blog entries. It hides expired entries and picks one
 * entry to surface, as an in-app dialog when withPopup is true or as a system notification
 * otherwise. A popup run first downloads the blog list when the default site was not refreshed
 * today or an extra module is present. The chosen entry ends up in popupBlog, which
 * sendBlogNotification reads. An IOException from the download is swallowed silently.
 */
package hu.lanroto.blog;

import android.util.Log;

import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

import java.io.IOException;
import java.util.Date;

public class MyBlogCheckThread extends Thread {
    private MyBlog popupBlog = null;
    private boolean withPopup = false;

    public MyBlogCheckThread(boolean pWithPopup) {
        super();
        this.withPopup = pWithPopup;
    }

    @Override
    public void run() {
        try {

            Log.e("MyBlogCheckThread","start");

            // With no open system database, a popup run stops here, while a notification run
            // initializes properties and opens the databases itself.
            if (AppUtil.getSysDataDb() == null) {
                if (withPopup) return;
                AppUtil.initSysProperties();
                MyDbUtil.openDatabases();
            }

            int nRow = 0;
            boolean isOKtoPopup = true;
            // One timestamp is taken for the whole pass, so every entry is judged against the same
            // moment.
            Date curHungDateTime = MyUtil.getTodayNow();
            MyDownloadBlog curDownloadSite = MyDownloadBlog.getDefSite();

            // Popup esetén frissít, ha ma még nem volt frissítve, vagy van extra modul
            if (withPopup
                && ( !curDownloadSite.isTodayFreshed() || SpecUtil.isWithExtraModule())
                    ) {
                curDownloadSite.downloadXML(false);
            }

            popupBlog = null;
            MyDataStore dstBlog = AppUtil.getSysDataDb().getBlogs();
            for (nRow = 0; nRow < dstBlog.getRowCount(); nRow++) {
                MyBlog aBlog = new MyBlog(dstBlog, nRow);
                // Expiry check: an entry whose valid_to is earlier than now is hidden both in
                // memory and in the database, so the popup check below skips it.
                if (aBlog.isVisible
                        && aBlog.valid_to_datetime != null
                        && MyUtil.compare(aBlog.valid_to_datetime,curHungDateTime)<0 ) {
                    aBlog.isVisible = false;
                    AppUtil.getSysDataDb().setBlogVisible(aBlog.id, false);
                }

                // Popup candidates are visible, unread entries whose popup start has passed. Each
                // check below can only veto. A later qualifying row overwrites an earlier one, so
                // the last qualifying row in getBlogs order wins.
                if (aBlog.isVisible
                        && !aBlog.isRead
                        && aBlog.popup_from_datetime != null
                        && MyUtil.compare(curHungDateTime,aBlog.popup_from_datetime)>0 ) {
                    isOKtoPopup = true;
                    // Notification runs skip entries that were already notified, while popup runs
                    // keep showing them until they are read.
                    if (!withPopup) {
                        if (aBlog.isNotified) {
                            isOKtoPopup = false;
                        }
                    }
                    if (aBlog.popup_to_datetime != null
                            && MyUtil.compare(aBlog.popup_to_datetime,curHungDateTime)<0 ) {
                        isOKtoPopup = false;
                    }
                    // Example: popup_days_from_install 7 with 3 days since first install vetoes
                    // the entry; a value of 0 disables this check.
                    if (aBlog.popup_days_from_install > 0 &&
                            AppUtil.getDaysFromFirstInstall() < aBlog.popup_days_from_install) {
                        isOKtoPopup = false;
                    }
                    if (aBlog.popup_days_from_last_install > 0 &&
                            AppUtil.getDaysFromLastInstall() < aBlog.popup_days_from_last_install) {
                        isOKtoPopup = false;
                    }
                    if (isOKtoPopup) {
                        popupBlog = aBlog;
                    }
                }
            }

            if (popupBlog == null){
                Log.e("MyBlogCheckThread","popupBlog: null");
            } else {
                Log.e("MyBlogCheckThread","popupBlog: "+popupBlog.title+" "+popupBlog.isRead+" "+popupBlog.isNotified);
            }


            if (popupBlog != null) {
                if (this.withPopup) {
                    MyUtil.post(() -> {
                        MyBlogDialog curBlogDialog;
                        try {
                            curBlogDialog = new MyBlogDialog(MyUtil.curContext, popupBlog);
                            curBlogDialog.show();
                        } catch (Throwable e) {
                            MyUtil.msgError(e);
                        }
                    });
                } else {
                    // The notification path marks the entry notified, so the next notification run
                    // skips it.
                    sendBlogNotification();
                }
            }

        } catch (IOException e) {
            // Ilyenkor nincs net, elnyeljük.
        } catch (Throwable e) {
            Log.e("MyBlogCheckThread","error:"+MyUtil.getExceptionFullText(e));
            MyUtil.msgError(e);
        }
    }

    /**
     * Requires popupBlog to be set by run. Writes the notified flag to the database before sending
     * the notification that carries the entry title.
     */
    public void sendBlogNotification() throws Throwable {
        AppUtil.getSysDataDb().setBlogNotified(popupBlog.id, true);
        popupBlog.isNotified = true;
        String newsTitle = popupBlog.title;
        MyNotificationUtil.sendNotification(MyUtil.curContext, newsTitle, true);
    }
}
