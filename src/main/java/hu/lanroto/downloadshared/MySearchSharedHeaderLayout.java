/*
 * Custom LinearLayout that shows a group header for shared-search results. Every constructor calls
 * myLayoutInit, which inflates the header layout resource, keeps references to its views and
 * centers the inflated layout inside this view. myValueInit then sets the header text, so it
 * relies on the text view found during construction.
 */
package hu.lanroto.downloadshared;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;

public class MySearchSharedHeaderLayout extends LinearLayout {

    LinearLayout searchSharedHeaderTopLinearLayout;
    TextView searchSharedHeaderTextView;
    LinearLayout searchSharedHeaderLayout;

    public MySearchSharedHeaderLayout(Context context) {
        super(context);
        myLayoutInit();
    }

    public MySearchSharedHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myLayoutInit();
    }

    public MySearchSharedHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myLayoutInit();
    }

    public MySearchSharedHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        myLayoutInit();
    }

    public void myLayoutInit() {
        searchSharedHeaderLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search_shared_header);
        searchSharedHeaderTopLinearLayout = (LinearLayout) searchSharedHeaderLayout.findViewById(R.id.searchSharedHeaderTopLinearLayout);
        searchSharedHeaderTextView = (TextView) searchSharedHeaderLayout.findViewById(R.id.searchSharedHeaderTextView);
        SpecUtil.addSubviewInCenter(this, searchSharedHeaderLayout);
    }

    /**
     * A Spanned value is shown as-is; any other value is turned into text by string concatenation
     * and parsed as HTML by MyDocument.fromHtml, so a null value becomes the literal text "null"
     * before parsing.
     */
    public void myValueInit(Object valueI) throws Throwable {
        if (valueI instanceof Spanned) {
            searchSharedHeaderTextView.setText((Spanned) valueI, TextView.BufferType.SPANNABLE);
        } else {
            searchSharedHeaderTextView.setText(MyDocument.fromHtml(valueI + "", searchSharedHeaderTextView), TextView.BufferType.SPANNABLE);
        }
    }
}
