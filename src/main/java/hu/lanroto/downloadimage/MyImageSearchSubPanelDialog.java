/*
 * Hosts the image search panel in a dialog with no title, instead of on a panel stack. The panel
 * is built with a null MyStackMainPanel, so it shows its own cancel button. The closeRunnable
 * given to it dismisses this dialog, both on cancel and after an image is chosen.
 */
package hu.lanroto.downloadimage;

import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

public final class MyImageSearchSubPanelDialog extends MyDialog {

    private String lang;

    private MyImageSearchSelectDialogInterface imageSelectRunnable;

    private String word;


    public MyImageSearchSubPanelDialog(String lang,
                                       String word,
                                       MyImageSearchSelectDialogInterface imageSelectRunnable) throws Throwable {
        super(MyUtil.curContext);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        this.lang = lang;

        this.word = word;

        this.imageSelectRunnable = imageSelectRunnable;

        loadForm();
    }


    /**
     * The minimum width is the text width of 50 "x" characters, measured with a Button created for
     * that purpose. The minimum height is set to the same value, giving a square lower bound.
     */
    public void loadForm() throws Throwable {
        Runnable closeRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };

        MyImageSearchSubPanel myImageSearchSubPanel1 = new MyImageSearchSubPanel((AppCompatActivity) MyUtil.curContext, null);
        myImageSearchSubPanel1.loadImageSearchSubPanel(lang, word, imageSelectRunnable, closeRunnable);
        setContentView(myImageSearchSubPanel1);

        int minWidth = SpecUtil.getStringWidth(new Button(getContext()), MyUtil.replicate("x", 50));
        myImageSearchSubPanel1.setMinimumWidth(minWidth);

        int minHeight = minWidth;
        myImageSearchSubPanel1.setMinimumHeight(minHeight);
    }


}
