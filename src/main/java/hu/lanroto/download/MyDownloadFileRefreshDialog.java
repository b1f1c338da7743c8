/*
 * Shows a dialog that cannot be cancelled by the back key and downloads, one at a time on a
 * background thread, the modules in status.needToDownloadModuleV that the status allows. It then
 * reports the result through okRunnable or errorRunnable. The constructor builds the view and
 * registers the dialog as the site's stopInterface, and show() starts the RefreshThread. The
 * thread filters the modules, runs a MyDownloadTask for each one with this dialog passed in, and
 * stops at the first failure or once isStopped is set. The ended flag lets the body of end() run
 * at most once; it unregisters the dialog, reopens the databases, runs the matching callback and
 * dismisses.
 */
package hu.lanroto.download;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.concurrent.atomic.AtomicBoolean;

final public class MyDownloadFileRefreshDialog extends MyDialog implements MyStopInterface {
    Context context;
    MyDownloadSite site;
    MyDownloadStatus status;
    Runnable okRunnable, errorRunnable;

    Button cancelButton;

    TextView downloadProgressBarTextView;

    ProgressBar downloadProgressBar;

    TextView downloadTextView;

    RefreshThread thread;

    /**
     * Set by cancel, by a failed task and by end(); the worker loop reads it through
     * isStoppedProcess before each module, and volatile makes writes from other threads visible to
     * that loop.
     */
    volatile boolean isStopped = false;

    /**
     * Whichever caller reaches end() first (the Cancel button, the thread's final post or its
     * catch block) does the work; later calls return at once.
     */
    private final AtomicBoolean ended = new AtomicBoolean(false);

    public MyDownloadFileRefreshDialog(Context context, MyDownloadSite site, MyDownloadStatus status, Runnable okRunnable, Runnable errorRunnable) {
        super(context);

        this.setCancelable(false);

        this.context = context;
        this.site = site;
        this.status = status;
        this.okRunnable = okRunnable;
        this.errorRunnable = errorRunnable;
        // Kept only while this dialog runs; end() sets it back to null.
        site.stopInterface = this;

        this.isStopped = false;

        this.setTitle(MyUtil.fordit(R.string.Download));

        LinearLayout ll = SpecUtil.loadLayoutFromXML(R.layout.layout_download_file_refresh_dialog);

        cancelButton = ll.findViewById(R.id.cancelButton); cancelButton.setText(MyUtil.fordit(R.string.Cancel));
        // Cancel goes through end(false), which sets isStopped, so the worker loop does not start
        // another module after the current task.run() returns.
        cancelButton.setOnClickListener((v -> end(false) ));

        downloadProgressBarTextView= ll.findViewById(R.id.downloadProgressBarTextView);
        downloadProgressBar= ll.findViewById(R.id.downloadProgressBar);

        downloadTextView = ll.findViewById(R.id.downloadTextView);
        downloadTextView.setText(" ");

        this.setContentView(ll);
        // Minimum width is the measured width of fifty "x" characters in the button's font.
        ll.setMinimumWidth(SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x",50)));

        // Created here but started only in show().
        thread= new RefreshThread();
    };

    public class RefreshThread extends Thread {
        @Override
        public void run() {
            try {
                // Keeps the screen on for the whole download; end() clears the flag.
                MyUtil.post(() -> { try {
                    SpecUtil.addFlagKeepScreenOn();
                    } catch (Throwable e) { MyUtil.msgError(e); }});

                MyVector modules= new MyVector();
                for (int i=0;i<status.needToDownloadModuleV.size();i++) {
                    MyModule module= (MyModule)status.needToDownloadModuleV.get(i);
                    String moduleRealType= status.getModuleRealType(module);
                    String moduleCode= status.getAssociatedModuleCode(module);
                    // A "wdic" module is checked under the empty code, the one the chooser's
                    // external dictionary box sets, and a "wl" module is taken whatever
                    // canDownload says. For example, a module whose associated code is "A1" is
                    // kept only if canDownload("A1") is true.
                    if ("wdic".equals(moduleRealType)) {
                        moduleCode= "";
                    }
                    boolean isCanDownload= status.canDownload(moduleCode);
                    if ("wl".equals(moduleRealType)) {
                        isCanDownload= true;
                    }
                    if (isCanDownload) {
                        modules.add(module);
                    }
                }

                MyUtil.post(() -> {
                    SpecUtil.updateProgressBar(downloadProgressBar,modules.size(),0, R.drawable.progressbar_states,true);
                    downloadProgressBarTextView.setText(downloadProgressBar.getProgress()+"/"+downloadProgressBar.getMax());
                });

                int i=0;
                while (i<modules.size() && !isStoppedProcess()) {
                    // The bar is advanced before the task runs, so with three modules it reads 1/3
                    // while the first one downloads.
                    final int progress= i+1; // csak a lambda miatt
                    MyUtil.post(() -> {
                        SpecUtil.updateProgressBar(downloadProgressBar,modules.size(),progress, R.drawable.progressbar_states,false);
                        downloadProgressBarTextView.setText(downloadProgressBar.getProgress()+"/"+downloadProgressBar.getMax());});

                    MyModule module= (MyModule)modules.get(i);
                    MyDownloadTask task = new MyDownloadTask(context, MyDownloadFileRefreshDialog.this, module, MyDbUtil.getDatabasePath());
                    task.run();
                    // The first failed task skips all remaining modules, and the final post below
                    // then sees the stop flag and calls end(false).
                    if (!task.success) {
                        MyDownloadFileRefreshDialog.this.isStopped = true;
                        break;
                    };

                    i=progress;
                }

                // Success means the loop ran to its end without a cancel or a failure; an empty
                // module list therefore ends with end(true).
                MyUtil.post(() -> { try {
                    boolean success= !isStoppedProcess();
                    end(success);
                    } catch (Throwable e) { MyUtil.msgError(e); }});
                } catch (Throwable e) { MyUtil.msgError(e); end(false);}
            }
    }

    /**
     * Call only once per dialog, because Thread.start throws IllegalThreadStateException on a
     * second start.
     */
    public void show() {
        super.show();
        thread.start();
    }

    @Override
    public void stopTheProcess() {
        this.isStopped = true;
    }

    @Override
    public boolean isStoppedProcess() {
        return this.isStopped;
    }

    @Override
    public void displayMessage(String type, String fk, String message, Object data) {
        String newMsg= "";
        if ("DOWNLOAD".equals(type)) {
            newMsg= message.trim();
        } else if ("NUZIP".equals(type)) {
            newMsg= fk+"   "+message;
        } else if ("STATUS".equals(type)) {
            newMsg= "";
        } else {
            newMsg= message.trim();
        }
        final String newMsg2= newMsg;
        MyUtil.post(() -> {try {
            downloadTextView.setText(newMsg2);
        } catch (Throwable e) { MyUtil.msgError(e); }});
    }

    /**
     * On success, the module and price XML of the site are reloaded before okRunnable runs; on
     * failure, errorRunnable runs. The screen flag and the database reopening are queued before
     * either callback.
     */
    public void end(boolean isNext) {
        if (!ended.compareAndSet(false, true)) return;
        site.stopInterface= null;
        MyUtil.post(() -> { try {
            SpecUtil.clearFlagKeepScreenOn();
            MyDbUtil.openDatabases();
            } catch (Throwable e) { MyUtil.msgError(e); }});
        if (isNext) {
            if (okRunnable!=null) {
                MyUtil.post(() -> { try {
                    site.loadModuleXML();
                    site.loadPriceXML();
                    okRunnable.run();} catch (Throwable e) { MyUtil.msgError(e); }});
                }
        } else {
            if (errorRunnable!=null) {
                MyUtil.post(() -> { try {
                    errorRunnable.run(); } catch (Throwable e) { MyUtil.msgError(e); }});
            }};
        // Also stops a worker loop that is still running after a cancel, at its next check.
        this.isStopped= true;
        MyUtil.post(() -> { try { dismiss();} catch (Throwable e) { MyUtil.msgError(e); }});
    }
}
