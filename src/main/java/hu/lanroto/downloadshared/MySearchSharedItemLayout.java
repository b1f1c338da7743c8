/*
 * One row view in the shared-search result list, built in myLayoutInit, which every constructor
 * calls. myValueInit fills it from one row of a MySearchSharedDataStore: title, optional
 * description, word count, a downloaded image sized to the image view, language flags and a color
 * stripe chosen from the row index. The adapter reuses these views, so myValueInit sets every
 * visibility it touches in both branches rather than relying on the inflated defaults.
 */
package hu.lanroto.downloadshared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

public class MySearchSharedItemLayout extends LinearLayout {

    public LinearLayout categoryItemLayout;
    public TextView categoryItemTitleTextView;
    public TextView categoryItemSubtitleTextView;
    public ImageView lockImageView;
    public LinearLayout categoryItemImageLayout;
    public ImageView categoryItemImageView;
    public TextView categoryWordCountTextView;
    public ImageView huSearchWordFlagImageView;
    public ImageView enSearchWordFlagImageView;
    public ImageView colorImageView;

    public MySearchSharedItemLayout(Context context) {
        super(context);
        myLayoutInit();
    }

    public MySearchSharedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myLayoutInit();
    }

    public MySearchSharedItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        myLayoutInit();
    }

    public MySearchSharedItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        myLayoutInit();
    }

    public void myLayoutInit() {
        categoryItemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search_shared_item);
        categoryItemTitleTextView = (TextView) categoryItemLayout.findViewById(R.id.categoryItemTitleTextView);
        categoryItemSubtitleTextView = (TextView) categoryItemLayout.findViewById(R.id.categoryItemSubtitleTextView);
        lockImageView = (ImageView) categoryItemLayout.findViewById(R.id.lockImageView);
        categoryItemImageLayout = (LinearLayout) categoryItemLayout.findViewById(R.id.categoryItemImageLayout);
        categoryItemImageView = (ImageView) categoryItemLayout.findViewById(R.id.categoryItemImageView);
        categoryWordCountTextView = (TextView) categoryItemLayout.findViewById(R.id.categoryWordCountTextView);
        enSearchWordFlagImageView = categoryItemLayout.findViewById(R.id.enSearchWordFlagImageView);
        huSearchWordFlagImageView = categoryItemLayout.findViewById(R.id.huSearchWordFlagImageView);
        colorImageView = (ImageView) categoryItemLayout.findViewById(R.id.colorImageView);
        // The stripe is rounded once here, since myValueInit only changes its background color.
        SpecUtil.setViewRoundedCorner(colorImageView, 5f,true, false, false, true);
        SpecUtil.addSubviewInCenter(this, categoryItemLayout);
    }

    public void myValueInit(MySearchSharedDataStore sharedDsI, int rowI) {
        String titleT = sharedDsI.getStringValueAt(rowI,MySearchSharedDataStore.nNAME);
        String subtitleT = sharedDsI.getStringValueAt(rowI,MySearchSharedDataStore.nDESCRIPTION);
        Integer wordCountT = sharedDsI.getIntegerValueAt(rowI,MySearchSharedDataStore.nWORD_COUNT);
        String imageT = sharedDsI.getStringValueAt(rowI,MySearchSharedDataStore.nIMAGE_URL);
        String lang1T = sharedDsI.getStringValueAt(rowI,MySearchSharedDataStore.nLANG1);
        String lang2T = sharedDsI.getStringValueAt(rowI,MySearchSharedDataStore.nLANG2);
        // MyUtil.isNull with 0 supplies the count used in the label when the row has no word
        // count.
        wordCountT = MyUtil.isNull(wordCountT, 0);
        categoryItemTitleTextView.setText(titleT);
        if (!MyUtil.isEmpty(subtitleT)) {
            categoryItemSubtitleTextView.setText(subtitleT);
            categoryItemSubtitleTextView.setVisibility(VISIBLE);
        } else {
            categoryItemSubtitleTextView.setVisibility(GONE);
        }
        // The lock icon is hidden on every bind, including on reused views.
        lockImageView.setVisibility(GONE);
        categoryWordCountTextView.setText(wordCountT +" "+ MyUtil.fordit(R.string._word_s_));
        // képméret: tényleges, layout szerinti, végül mért érték

        int w1 = categoryItemImageView.getWidth();
        int h1 = categoryItemImageView.getHeight();
        if (w1 <= 0 || h1 <= 0) {
            w1 = SpecUtil.getLayoutWidth(categoryItemImageView);
            h1 = SpecUtil.getLayoutHeight(categoryItemImageView);
        }
        if (w1 <= 0 || h1 <= 0) {
            // Measuring with UNSPECIFIED on both axes asks the image layout for its natural size
            // without a parent limit; if this also yields 0, the download is still called with
            // those 0 sizes.
            categoryItemImageLayout.measure(ViewGroup.MeasureSpec.makeMeasureSpec(0, ViewGroup.MeasureSpec.UNSPECIFIED), ViewGroup.MeasureSpec.makeMeasureSpec(0, ViewGroup.MeasureSpec.UNSPECIFIED));
            w1 = categoryItemImageView.getMeasuredWidth();
            h1 = categoryItemImageView.getMeasuredHeight();
        }
        // The download targets the image view with the row's image URL, passing the
        // icon_downloadshared drawable and the size found above.
        MyImageDownload.downloadAndFillImage(categoryItemImageView, imageT, R.drawable.icon_downloadshared, w1, h1);
        // Flags appear when isWORDZIEGO is set or either language differs, ignoring case, from the
        // defaults: with a default study language of "en", lang1 "EN" counts as equal, while a
        // null lang1 makes equalsIgnoreCase return false and so shows the flags.
        boolean needFlagT = AppConstants.isWORDZIEGO
                || !MyLanguageUtil.getDefStudyLanguage().equalsIgnoreCase(lang1T)
                || !MyLanguageUtil.getDefPrgInterfaceLanguage().equalsIgnoreCase(lang2T);
        if (needFlagT) {
            enSearchWordFlagImageView.setVisibility(VISIBLE);
            // lang1 goes to the en flag view and lang2 to the hu flag view, each resolved by its
            // own AppUtil resource lookup.
            enSearchWordFlagImageView.setImageResource(AppUtil.getEnFlagImageResource(lang1T));
            huSearchWordFlagImageView.setVisibility(VISIBLE);
            huSearchWordFlagImageView.setImageResource(AppUtil.getHuFlagImageResource(lang2T));
        } else {
            enSearchWordFlagImageView.setVisibility(GONE);
            huSearchWordFlagImageView.setVisibility(GONE);
        }
        // The stripe color depends only on the row index, so the same row keeps its color across
        // rebinds.
        colorImageView.setBackgroundColor(SpecUtil.getColorForIndex(rowI));
    }

}
