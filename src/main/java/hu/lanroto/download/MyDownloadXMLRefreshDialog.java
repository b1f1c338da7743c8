/*
 * Shows a modal, non-cancelable dialog with a spinning progress bar and a status line while a
 * background thread downloads the module XML and then the price XML through a MyDownloadSite. The
 * constructor builds the views and registers the dialog as the site's stop interface, show starts
 * RefreshThread, and the thread reports progress through displayMessage, which hands the text to
 * the UI thread. Every outcome (finished, cancelled, failed) goes through end, which runs only
 * once, posts either the success or the error callback, then posts the dismissal. The cancel
 * button and end both set isStopped, which the thread checks after each download.
 */
package hu.lanroto.download;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

// ----------------------------------------------------------------------------------
// RefreshDialog osztály
// ----------------------------------------------------------------------------------
public final class MyDownloadXMLRefreshDialog extends MyDialog implements View.OnClickListener, MyStopInterface {

  /**
   * Volatile so that a cancel made on the UI thread is seen by RefreshThread at its next check.
   */
  volatile boolean isStopped  = false;
  /**
   * Makes end run only once, even when the cancel button and the worker thread both call it.
   */
  private final AtomicBoolean ended = new AtomicBoolean(false);
  Context context;
  MyDownloadSite site;
  boolean forceRefresh;
  Runnable okRunnable;
  Runnable errorRunnable;
  Button cancelButton;
  RefreshThread thread;
  /**
   * When true, an IOException shows an error message and runs the error callback; when false, it
   * is treated like a finished download.
   */
  boolean displayIOException;

  ProgressBar mProgressBar;
  TextView statusLabel;

  /**
   * Together with stopTheProcess this implements MyStopInterface; the site gets this dialog as its
   * stopInterface until end clears it.
   */
  public boolean isStoppedProcess() {
    return isStopped;
  }
  public void stopTheProcess() {
    isStopped = true;
  }

  public MyDownloadXMLRefreshDialog(Context context, MyDownloadSite site, boolean forceRefresh, Runnable okRunnable, Runnable errorRunnable, boolean displayIOException) {
    super(context);

    // A Cancel gomb ne záródjon be háttérre kattintéskor!
    //----------------------------------------------------
    setCancelable(false);

    this.context           = context;
    this.site              = site;
    this.forceRefresh      = forceRefresh;
    this.okRunnable        = okRunnable;
    this.errorRunnable     = errorRunnable;
    this.displayIOException= displayIOException;
    // Registration is undone in end by setting the field back to null.
    this.site.stopInterface= this;
    this.isStopped         = false;

    if (forceRefresh) setTitle(MyUtil.fordit(R.string.Refresh));
    else              setTitle(MyUtil.fordit(R.string.Check_updates));

    cancelButton = new Button(context);
    cancelButton.setText(MyUtil.fordit(R.string.Cancel));
    cancelButton.setOnClickListener(this);
    cancelButton.setBackgroundResource(R.drawable.selector_button_lightgray_background);

    LinearLayout buttonsLayout = new LinearLayout(context);
    buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);

    LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(-1, -2);
    buttonLayoutParams.weight = 1;
    buttonLayoutParams.topMargin    = SpecUtil.dpToPx(4);
    buttonLayoutParams.bottomMargin = SpecUtil.dpToPx(2);
    buttonLayoutParams.leftMargin   = SpecUtil.dpToPx(5);
    buttonLayoutParams.rightMargin  = SpecUtil.dpToPx(5);

    buttonsLayout.addView(cancelButton, buttonLayoutParams);

    // Width of fifty "x" characters in the button's font, used as the minimum width of both the
    // button row and the content area so the dialog keeps a steady size.
    final int buttonsLayoutWidth = SpecUtil.getStringWidth(cancelButton, MyUtil.replicate("x", 50));

    buttonsLayout.setMinimumWidth(buttonsLayoutWidth);

    // A dialóg tartalma
    //----------------------------------------------------------------------------------------
    mProgressBar = new ProgressBar(context);
    mProgressBar.setIndeterminate(true);

    statusLabel = new MyTextView(context);
    statusLabel.setText(" ");
    statusLabel.setBackgroundColor(Color.WHITE);
    statusLabel.setTextColor(SpecUtil.getGray2());

    LinearLayout centerLayout = new LinearLayout(context);
    centerLayout.setOrientation(LinearLayout.VERTICAL);
    centerLayout.setBackgroundColor(Color.WHITE);

    // a ProgressBarnak egy méret legyen, hogy ne nyújtózkodjon se oda se vissza, amikor az üzenet hossza változik
    //-------------------------------------------------------------------------------------------------------------
    LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-2, -2); ll.weight = 0; ll.leftMargin = SpecUtil.dpToPx(10); ll.topMargin = SpecUtil.dpToPx(10); ll.gravity = Gravity.CENTER_HORIZONTAL;
    centerLayout.addView(mProgressBar, ll);

    ll = new LinearLayout.LayoutParams(-1, -2); ll.weight = 1; ll.leftMargin = SpecUtil.dpToPx(10); ll.topMargin = SpecUtil.dpToPx(10);
    centerLayout.addView(statusLabel, ll);
    centerLayout.setMinimumWidth(buttonsLayoutWidth);

    LinearLayout l = new LinearLayout(context);
    l.setOrientation(LinearLayout.VERTICAL);

    ll = new LinearLayout.LayoutParams(-1, -1); ll.weight = 1; ll.leftMargin = 3; ll.topMargin = SpecUtil.dpToPx(10);
    l.addView(centerLayout, ll);

    ll = new LinearLayout.LayoutParams(-1, -2); ll.weight = 0; ll.topMargin = SpecUtil.dpToPx(10); ll.gravity = Gravity.BOTTOM;
    l.addView(buttonsLayout, ll);

    setContentView(l);

    // Created here but started only in show, so the download begins once the dialog is on screen.
    thread = new RefreshThread();
  }

  public void show() {
    super.show();
    thread.start();
  }

  // --------------------------------------------------------------------------
  // RefreshThread - háttérszálban fut
  // --------------------------------------------------------------------------
  public class RefreshThread extends Thread {
    /**
     * Each stop check returns right after end(false), so the second download is skipped and the
     * error callback runs unless end has already run.
     */
    public void run() {
      try {
        // Letöltöm a module.xml fájlt a szerverről
        //------------------------------------------
        site.downloadModuleXML(forceRefresh);
        // A cancel between the two downloads skips the price file; end(false) runs the error
        // callback unless end has already run.
        if (isStoppedProcess()) { end(false); return; }
        // An empty "CLEAR" message blanks the status line once a file is done.
        displayMessage("CLEAR", "", "", null);

        // Letöltöm a price.xml fájlt a szerverről
        //-------------------------------------------
        site.downloadPriceXML(true);
        if (isStoppedProcess()) { end(false); return; }
        displayMessage("CLEAR", "", "", null);

        // ok
        //----
        MyUtil.post(() -> {
          try {
            end(!isStoppedProcess());
          } catch (Throwable ee) {
            MyUtil.msgError(ee);
          }
        });
      }
      catch(final IOException e) {
        // With displayIOException set, the error callback and dialog dismissal are queued before
        // the error message is shown.
        if (displayIOException) {
          end(false);
          MyUtil.msgError(MyUtil.fordit(R.string.Refresh),
                   MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_) + "\n" + MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n\n(" + MyUtil.getExceptionMessage(e) + ")",  null);
        }
        else {
          // Runs the same success path as a finished download, including loadModuleXML and
          // loadPriceXML.
          end(true);
        }
      }
      catch(Throwable e) {
        // Any other failure is reported and then ends the dialog as failed.
        MyUtil.msgError(e);
        end(false);
      }
    }
  }

  /**
   * Turns an operation and stage into status text, with any unmatched case giving an empty line
   * that clears the label. For example "getHttpUrlData" with otherData "120" gives the translated
   * Download text plus "  (120 KByte)"; "importXML" sets text only at stage "START" and blanks it
   * otherwise; "refreshDb" shows the stage after the Refresh text.
   */
  public void displayMessage(String operation, String stage, String otherData, Object data) {
    String message = "";
    if (!"loadAndimportXML".equals(operation)) {
      if      ("getHttpUrlData".equals(operation)) {
        if (!MyUtil.isEmpty(otherData)) {
          message = MyUtil.fordit(R.string.Download) +  "  (" + otherData + " KByte)";
        }
      }
      else if ("importXML".equals(operation)) {
        if ("START".equals(stage))
          message = MyUtil.fordit(R.string.Import);
      }
      else if ("refreshDb".equals(operation))  { message =  MyUtil.fordit(R.string.Refresh) + ": " + stage; }
      else if ("CLEAR".equals(operation))      { }
    }

    final String lambdaMessage = message;
    // Called from the background thread, so the label is changed only inside a posted task on the
    // UI thread.
    MyUtil.post(() -> {
      try {
        statusLabel.setText(lambdaMessage);
      } catch (Throwable e) {
        MyUtil.msgError(e);
      }
    });

  }

  // --------------------------------------------------------------------------
  // end: refresh dialog bezárása
  // --------------------------------------------------------------------------
  public void end(boolean isOK) {
    // Makes later calls return at once; the first call decides success or failure.
    if (!ended.compareAndSet(false, true)) return;
    // Clears the registration made in the constructor.
    site.stopInterface = null;
    if (isOK) {
      if (okRunnable != null) {
        MyUtil.post(() -> {
          try {
            // The downloaded files are loaded before okRunnable, so the callback sees the new
            // data; with a null okRunnable this loading does not happen.
            site.loadModuleXML();
            site.loadPriceXML();
            okRunnable.run();
          }
          catch(Throwable ee) { MyUtil.msgError(ee); }
        });
      }
    }
    else {
      if (errorRunnable != null) {
        MyUtil.post(() -> {
          try {
            errorRunnable.run();
          }
          catch(Throwable ee) { MyUtil.msgError(ee); }
        });
      }
    }
    // Stops the worker at its next check when end was reached by the cancel button.
    isStopped = true;

    // Dismissal is posted after the callback, not performed directly, so it also works when end is
    // called from the background thread.
    MyUtil.post(() -> {
      try {
        MyDownloadXMLRefreshDialog.this.dismiss();
      }
      catch(Throwable e) { MyUtil.msgError(e); }
    });
  }

  // --------------------------------------------------------------------------
  // Cancel gomb: a dialog bezárása
  // --------------------------------------------------------------------------
  public void onClick(View v) {
    try {
      // Ends at once as failed; the worker keeps running until its next stop check, and its own
      // end call then does nothing.
      if (v == cancelButton) end(false);
    }
    catch(Throwable e) { MyUtil.msgError(e); }
  }

}
