/*
 * ListView subclass whose every constructor calls myInit, an empty hook that subclasses can
 * override to set up the list.
 */
package hu.lanroto.uiutil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
        myInit();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myInit();
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myInit();
    }

    /**
     * Runs during construction, so an override here sees subclass fields before they are
     * initialized.
     */
    public void myInit() {
    }

}
