/*
 * Builds a list dialog: addButton appends a title and a Runnable to two parallel vectors, and show
 * turns the titles into dialog rows, where the tapped row's index picks the Runnable to run.
 */
package hu.lanroto.uiutil;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import hu.lanroto.R;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * A chooser dialog on MyUtil.curContext: one row per addButton, each running its Runnable after
 * the dialog closes, and an optional Cancel button.
 */
public class MyAlert {

    private String title;
    /**
     * titleV and runnableV must stay the same length; only addButton appends to them, always to
     * both together.
     */
    private MyVector titleV = new MyVector();
    private MyVector runnableV = new MyVector();
    private boolean withCancelButton = false;

    public MyAlert() {
        this(null);
    }

    public MyAlert(String title) {
        this.title = title;
    }

    public void addButton(String buttonTitle, Runnable runnable) {
        titleV.add(buttonTitle);
        runnableV.add(runnable);
    }

    public void addCancelButton() {
        withCancelButton = true;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyUtil.curContext);

        // A null or empty title leaves the dialog without a title.
        if ((title != null) && (title.length() != 0)) {
            builder.setTitle(title);
        }

        // The titles are copied when show runs, so buttons added later never appear in this
        // dialog.
        String[] items = new String[titleV.size()];
        titleV.toArray(items);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the action runs, and any error the action throws
                // goes to MyUtil.msgError instead of reaching the caller.
                dialog.dismiss();
                try {
                    ((Runnable) runnableV.get(which)).run();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }
        });

        if (withCancelButton) {
            // A null listener means Cancel just closes the dialog and runs none of the Runnables.
            builder.setNegativeButton(MyUtil.fordit(R.string.Cancel), null);
        }

        builder.create().show();
    }
}
