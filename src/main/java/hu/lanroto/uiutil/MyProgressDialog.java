/*
 * Shows a waiting dialog that cannot be cancelled, with an indeterminate spinner, an optional
 * status line and a cancel button that appears only when a stop interface is given. It runs a job
 * on a background thread once the dialog is shown. show() queues the start of MyThread, which runs
 * runRunnable and then calls closeMyDialog; a cancel click also calls closeMyDialog, after asking
 * the stop interface to stop. closeMyDialog lets only its first caller through, posts either
 * stoppedRunnable or okRunnable depending on isStoppedProcess(), and dismisses the dialog. Status
 * text and the callbacks go through MyUtil.post rather than running on the calling thread.
 */
package hu.lanroto.uiutil;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;

import static hu.lanroto.prgutil.SpecUtil.dpToPx;
import static hu.lanroto.util.MyUtil.curContext;
import static hu.lanroto.util.MyUtil.fordit;
import static hu.lanroto.util.MyUtil.msgError;
import static hu.lanroto.util.MyUtil.post;
import static hu.lanroto.util.MyUtil.replicate;

public final class MyProgressDialog extends MyDialog implements View.OnClickListener {

    /**
     * Optional; when null there is no cancel button, closing never calls stopTheProcess, and
     * stoppedRunnable is never run.
     */
    MyStopInterface withCancelButtonStopInterface;

    /**
     * Checked and set under this dialog's monitor in closeMyDialog, so a finishing job and a
     * cancel click that race each other close the dialog and run a callback only once.
     */
    private boolean isClosed = false;

    /**
     * MyThread reads this when it runs, so a value assigned after construction but before show()
     * takes effect; a null job makes the thread return without closing the dialog.
     */
    public Runnable runRunnable;
    public Runnable okRunnable;
    public Runnable stoppedRunnable;
    public boolean isStopped = false;

    public Button cancelButton;

    public ProgressBar mProgressBar;

    public TextView statusLabel;

    /**
     * Runs the job off the calling thread. An exception is reported through msgError and still
     * closes the dialog, so the ok or stopped callback also runs after a failed job.
     */
    private class MyThread extends Thread {
		@Override
		public void run() {
            try {
                if(runRunnable != null)
                    runRunnable.run();
            } catch (Throwable e) {
                // The finally clause closes the dialog even if msgError itself throws.
                try {
                    msgError(e);
                } finally {
                    if(runRunnable != null)
                        closeMyDialog();
                }
                return;
            }

            // With no job the dialog is left open; only the cancel button, if present, closes it.
            if(runRunnable == null)
                return;

            closeMyDialog();
        }
    }

    /**
     * @param statusLabelShow  The statusLabel is shown only in this case.
     */
    public MyProgressDialog(final boolean statusLabelShow, final MyStopInterface stopInterface, final Runnable runRunnable, final Runnable okRunnable, final Runnable stoppedRunnable) {

        super(curContext);

        // The back key cannot close the dialog, so closing normally happens through closeMyDialog.
        setCancelable(false);

        this.runRunnable = runRunnable;
        this.okRunnable = okRunnable;
        this.stoppedRunnable = stoppedRunnable;

        // to close the dialog (eg. if cancel button clicked)
        withCancelButtonStopInterface = stopInterface;

        setTitle( fordit(R.string.Waiting) + "..." );

        // cancel button

        cancelButton = new Button(curContext);

        cancelButton.setText( fordit(R.string.Cancel) );
        cancelButton.setOnClickListener(this);
        cancelButton.setBackgroundResource(R.drawable.selector_button_lightgray_background);

        int w;
        LinearLayout.LayoutParams prgLp;

        LinearLayout cancelButtonLinearLayout = null;

        // The cancel button goes into its own row with 5dp side margins, and the minimum width is
        // the measured width of 25 "x" characters in the button's font. Without a stop interface
        // the button is built but never added, and 10 "x" characters set the width.
        if (stopInterface != null) {

            // create a linear layout for the cancel button

            cancelButtonLinearLayout = new LinearLayout(curContext);

            cancelButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams prgLp1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            prgLp1.weight = 1;

            prgLp1.topMargin = dpToPx(4.0F);
            prgLp1.bottomMargin = dpToPx(2.0F);

            prgLp1.leftMargin = dpToPx(5.0F);
            prgLp1.rightMargin = dpToPx(5.0F);

            // cancel button only visible if stopInterface != null

            cancelButtonLinearLayout.addView(cancelButton, prgLp1);

            // with cancel button + 5 margin on each side
            w = SpecUtil.getStringWidth(cancelButton, replicate("x", 25));

            cancelButtonLinearLayout.setMinimumWidth(w);

        } else {

            w = SpecUtil.getStringWidth(cancelButton, replicate("x", 10));

        }

		        // ez a spinner amit mutatunk...

        	mProgressBar = new ProgressBar(curContext);
            mProgressBar.setIndeterminate(true);

            // status label

            statusLabel =  new MyTextView(curContext);

            statusLabel.setText(" ");
            statusLabel.setTextColor(SpecUtil.getGray2());

        // saving
        LinearLayout savingLinearLayout = new LinearLayout(curContext);

        savingLinearLayout.setOrientation(LinearLayout.VERTICAL);
  		savingLinearLayout.setBackgroundColor(Color.WHITE);

  		// spinner
        prgLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        prgLp.weight = 0;

        prgLp.leftMargin   = prgLp.rightMargin  = dpToPx(10.0F);
        prgLp.topMargin    = prgLp.bottomMargin = dpToPx(10.0F);

        prgLp.gravity = Gravity.CENTER_HORIZONTAL;

  		savingLinearLayout.addView( mProgressBar, prgLp);

        // statusLabel
        if (statusLabelShow) {

            // The label is always created, so setStatusLabelText can be called either way, but it
            // is only added to the layout when statusLabelShow is true.
            prgLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            prgLp.weight = 1;

            prgLp.leftMargin    = prgLp.rightMargin  = dpToPx(10.0F);
            prgLp.topMargin     = prgLp.bottomMargin = dpToPx(10.0F);

            savingLinearLayout.addView(statusLabel, prgLp);
        }

        // minimum width computed above
        savingLinearLayout.setMinimumWidth(w);

        // create a linear layout where we add the statusText, cancelButton
        LinearLayout dialogLinearLayout = new LinearLayout(curContext);

        dialogLinearLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLinearLayout.setBackgroundColor(SpecUtil.getResourceColor(R.color.MyWhite3));

        // add savingLinearLayout to dialogLinearLayout
        prgLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        prgLp.weight = 1;

        dialogLinearLayout.addView(savingLinearLayout, prgLp);

        if (stopInterface != null) {

            // add cancelButtonLinearLayout to dialogLinearLayout
            prgLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            prgLp.weight = 0;
            prgLp.topMargin = dpToPx(10.0F);
            prgLp.gravity = Gravity.BOTTOM;

            dialogLinearLayout.addView(cancelButtonLinearLayout, prgLp);

        }

        setContentView(dialogLinearLayout);

    }

    /**
     * Job-only dialog: no status label, no cancel button and no callback after closing.
     */
    public MyProgressDialog(final Runnable runnable) {
        this(false, null, runnable, null, null);
    }

    /**
     * Convenience constructor without ok and stopped callbacks.
     */
    public MyProgressDialog(final boolean statusLabelShow, final MyStopInterface stopInterface, final Runnable runnable) {
        this(statusLabelShow, stopInterface, runnable, null, null);
    }

    @Override
    public void show() {

        // The dialog is shown first and the thread start is queued through post; a failure to
        // start the thread is reported rather than thrown.
        super.show();

        // Start a new thread to do the job.
        post( () -> {
                try {
                    new MyThread().start();
                } catch (Throwable e) {
                    msgError(e);
                }
            }
        );
    }

    /**
     * May be called from the job thread; the update is handed to post instead of touching the
     * label directly.
     */
    public void setStatusLabelText(final String s) {

        post( () -> statusLabel.setText(s) );

    }

    /**
     * Only the first call passes the isClosed check; later calls, such as the job finishing after
     * a cancel, return at once without a callback or dismiss. If the stop interface reports a
     * stopped process, stoppedRunnable is posted; otherwise the process is told to stop and
     * okRunnable is posted. Callback exceptions go to msgError.
     */
    private void closeMyDialog() {

        synchronized (this) {
            if(isClosed)
                return;

            isClosed = true;
        }

        if(withCancelButtonStopInterface != null && withCancelButtonStopInterface.isStoppedProcess()) {

    		post( () -> {

                    try {
                        if(stoppedRunnable != null)
                            stoppedRunnable.run();
                    } catch (Throwable e) {
                        msgError(e);
                    }
                }
            );

        } else {

            if(withCancelButtonStopInterface != null)
                withCancelButtonStopInterface.stopTheProcess();


    		post( () -> {

                try {
                    if(okRunnable != null)
                        okRunnable.run();
                } catch (Throwable e) {
                    msgError(e);
                }
            });
        }

		dismiss();

	}

	/**
	 * A cancel click calls stopTheProcess first, so the following closeMyDialog chooses the
	 * stopped or the ok callback from whatever isStoppedProcess then reports.
	 */
	@Override
	public void onClick (View v)  {
		try{
			if (v == cancelButton) {

				if(withCancelButtonStopInterface != null)
					withCancelButtonStopInterface.stopTheProcess();

				closeMyDialog();
			}
		} catch (Throwable e) {
			msgError(e);
		}
	}

}
