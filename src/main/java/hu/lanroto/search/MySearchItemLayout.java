/*
 * Builds and fills one search-result row: myLayoutInit inflates layout_search_item, keeps its
 * child views in public fields and wires their clicks to the shared search panel, and myValueInit
 * then binds one row of a MySearchDataStore. Binding sets the word or example text and shows a
 * badge and dictionary label chosen from the module code. It also asks the system database whether
 * the word is already in the chosen custom category and whether it is known, and loads an optional
 * image. The position and word that myValueInit stores are what the click handlers later pass on,
 * so a row must be bound before its clicks refer to a real word.
 */
package hu.lanroto.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 @noinspection UnusedDeclaration
 */
public class MySearchItemLayout extends LinearLayout {

    public MySearchItemLayout(final Context context) {
        super(context);
        myLayoutInit();
    }

    public MySearchItemLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        myLayoutInit();
    }

    public MySearchItemLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        myLayoutInit();
    }

    public MySearchItemLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        myLayoutInit();
    }

    /**
     * Root inflated from layout_search_item; every other view field is looked up inside it, and it
     * is attached to this view at the end of myLayoutInit.
     */
    public LinearLayout mainLayout;                          // layout_search_item.xml
    public LinearLayout searchWordLinearLayout;
    public ImageView    colorImageView;
    public LinearLayout imageLinearLayout;
    public ImageView    imageImageView;
    public ImageView    searchModuleImageView;
    public ImageView    searchKnownImageView;

    public ImageButton enSearchWordFlagImageButton, huSearchWordFlagImageButton, searchAddImageButton;

    public TextView enSearchWordTextView, huSearchWordTextView;
    public TextView dictionaryTextView;
    /**
     * Row index set by myValueInit; every click handler passes it to the search panel, so before
     * the first bind they report row 0.
     */
    private int     position = 0;
    /**
     * Read from column 3 of the bound data store row; true makes the row show the example sentence
     * pair instead of the word pair, and the long-click handler passes it on.
     */
    private boolean is_example = false;
    /**
     * Word of the bound row, null until myValueInit binds a position within range; a long click
     * before that ends in the catch block and is reported through MyUtil.msgError.
     */
    private MyWordData myWordData;


    /**
     * Called from every constructor, so views and listeners exist before any binding; each
     * listener wraps its panel call in try/catch and reports failures through MyUtil.msgError
     * instead of letting them escape the click.
     */
    public void myLayoutInit() {
        mainLayout=SpecUtil.loadLayoutFromXML(R.layout.layout_search_item);
        mainLayout.setLongClickable(true);
        searchWordLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.searchWordLinearLayout);
        // Tapping the word area makes the same searchAddImageButtonClicked call as the add button
        // and the image area, with the row position.
        searchWordLinearLayout.setOnClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.searchAddImageButtonClicked(position);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        // Long press opens the operation chooser with the bound word's module code, word code and
        // example flag; returning true marks the event as consumed even when the call fails.
        searchWordLinearLayout.setOnLongClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.operationChooser(myWordData.getModule_code(), myWordData.word_code, is_example);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
            return true;
        });
        searchModuleImageView = (ImageView) mainLayout.findViewById(R.id.searchModuleImageView);
        searchKnownImageView = (ImageView) mainLayout.findViewById(R.id.searchKnownImageView);
        searchAddImageButton = (ImageButton) mainLayout.findViewById(R.id.searchAddImageButton);
        searchAddImageButton.setOnClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.searchAddImageButtonClicked(position);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        enSearchWordFlagImageButton = (ImageButton) mainLayout.findViewById(R.id.enSearchWordFlagImageButton);
        enSearchWordFlagImageButton.setClickable(true);
        // Each flag button sends the row position to the matching en or hu handler of the panel.
        enSearchWordFlagImageButton.setOnClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.enSearchWordTextViewClicked(position);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        huSearchWordFlagImageButton = (ImageButton) mainLayout.findViewById(R.id.huSearchWordFlagImageButton);
        huSearchWordFlagImageButton.setClickable(true);
        huSearchWordFlagImageButton.setOnClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.huSearchWordTextViewClicked(position);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        enSearchWordTextView = (TextView) mainLayout.findViewById(R.id.enSearchWordTextView);
        huSearchWordTextView = (TextView) mainLayout.findViewById(R.id.huSearchWordTextView);
        imageLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.imageLinearLayout);
        imageImageView = (ImageView) mainLayout.findViewById(R.id.imageImageView);
        colorImageView = (ImageView) mainLayout.findViewById(R.id.colorImageView);
        SpecUtil.setViewRoundedCorner(colorImageView, 5f, true, false, false, true);
        imageLinearLayout.setOnClickListener(v -> {
            try {
                AppUIUtil.mySearchSubPanel.searchAddImageButtonClicked(position);
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        dictionaryTextView = (TextView) mainLayout.findViewById(R.id.dictionaryTextView);
        // Attaches the inflated tree to this view; until this runs none of the views built above
        // is shown.
        SpecUtil.addSubviewInCenter(this, mainLayout);
    }

    /**
     * Binds row position of searchDS into the views; toSearch_usV and toSearch_huV go to the
     * word's initSearch before its text fields are read and set.
     */
    public void myValueInit(MySearchDataStore searchDS, int position, MyVector toSearch_usV, MyVector toSearch_huV) throws Throwable {
        this.position = position;
        // A position at or past getRowCount binds nothing, so a recycled row keeps what it showed
        // before, although position has already been stored for the click handlers.
        if (position < searchDS.getRowCount()) {
            enSearchWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(null));
            huSearchWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(null));
            is_example = searchDS.getBooleanValueAt(position, 3);
            myWordData = searchDS.getWordData(position);
            // Both branches call initSearch with the same vectors; they differ only in reading
            // hu_word/us_word or hu_example/us_example, each parsed through MyDocument.fromHtml as
            // spannable text.
            if (is_example == false) {
                myWordData.initSearch(toSearch_usV, toSearch_huV);
                huSearchWordTextView.setText(MyDocument.fromHtml(myWordData.hu_word), TextView.BufferType.SPANNABLE);
                enSearchWordTextView.setText(MyDocument.fromHtml(myWordData.us_word), TextView.BufferType.SPANNABLE);
            } else {
                myWordData.initSearch(toSearch_usV, toSearch_huV);
                huSearchWordTextView.setText(MyDocument.fromHtml(myWordData.hu_example), TextView.BufferType.SPANNABLE);
                enSearchWordTextView.setText(MyDocument.fromHtml(myWordData.us_example), TextView.BufferType.SPANNABLE);
            }
            searchModuleImageView.setVisibility(View.VISIBLE);
            // Six fixed module codes each map to their own badge; otherwise a word whose
            // playTextDb reports isSharewareModuleExt gets the custom badge, and any other word
            // hides the badge with GONE so it takes no space.
            if ("A1".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_a1);
            } else if ("A2".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_a2);
            } else if ("B1".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_b1);
            } else if ("B2".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_b2);
            } else if ("TOUR".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_tour);
            } else if ("ECON".equals(myWordData.getModule_code())) {
                searchModuleImageView.setImageResource(R.drawable.image_econ);
            } else if (myWordData.playTextDb != null && myWordData.playTextDb.isSharewareModuleExt()) {
                searchModuleImageView.setImageResource(R.drawable.image_custom);
            } else {
                searchModuleImageView.setVisibility(View.GONE);
            }
            // setSearchAddImageButtonImage
            String libraryCode = "CUSTOM";
            String domainCode = MySearchItemStartLayout.searchCategoryToAdd_value;
            // Membership is counted in the CUSTOM library under the category chosen in
            // MySearchItemStartLayout, passed as it stands even when that static value is null.
            int count1 = AppUtil.getSysDataDb().getLearnCategoryDetailCount(libraryCode, domainCode, myWordData.word_code);
            int count2 = 0;
            // Codes that are numeric or already custom-generated are counted as they are; any
            // other word is also counted under a code generated from us_word and hu_word, and a
            // hit under either code decides the icon.
            if (MyLearnUtil.isNumericWordCode(myWordData.word_code) || MyLearnUtil.isCustomGeneratedCode(myWordData.word_code)) {
                // already a stored word code, no generated code to check
            } else {
                String generatedTemporaryCode = MyLearnUtil.generateWordCode(myWordData.us_word, myWordData.hu_word);
                count2 = AppUtil.getSysDataDb().getLearnCategoryDetailCount(libraryCode, domainCode, generatedTemporaryCode);
            }
            searchAddImageButton.setClickable(true);
            // Example: count1 0 and count2 1 still shows the remove icon, because the word is
            // present under its generated code.
            if (count1 > 0 || count2 > 0) {
                searchAddImageButton.setImageResource(R.drawable.icon_search_remove_small);
            } else {
                searchAddImageButton.setImageResource(R.drawable.icon_search_add_small);
            }
            // The label starts hidden and is shown only for words outside the six fixed modules
            // that have a playTextDb: shareware-extension modules show the bare module name,
            // others the translated External_dictionary text, a colon and the name.
            dictionaryTextView.setVisibility(View.GONE);
            if ("A1".equals(myWordData.getModule_code())
                    || "A2".equals(myWordData.getModule_code())
                    || "B1".equals(myWordData.getModule_code())
                    || "B2".equals(myWordData.getModule_code())
                    || "TOUR".equals(myWordData.getModule_code())
                    || "ECON".equals(myWordData.getModule_code())) {
                // built-in module: no dictionary label
            } else if (myWordData.playTextDb != null && myWordData.playTextDb.isSharewareModuleExt()) {
                dictionaryTextView.setVisibility(View.VISIBLE);
                dictionaryTextView.setText(myWordData.playTextDb.getModuleName());
            } else if (myWordData.playTextDb != null) {
                dictionaryTextView.setVisibility(View.VISIBLE);
                dictionaryTextView.setText(MyUtil.fordit(R.string.External_dictionary) + ": " + myWordData.playTextDb.getModuleName());
            }
            // setSearchKnownImageViewImage
            boolean isKnown = AppUtil.getSysDataDb().isLearnWordKnown(myWordData.word_code);
            // The checked count is read for every word but used only when the word is known, to
            // pick the star image through getKnownCheckedImageId.
            int earnedStar = AppUtil.getSysDataDb().getLearnWordCheckedCount(myWordData.word_code);
            if (isKnown == false) {
                searchKnownImageView.setVisibility(View.GONE);
            } else {
                int star = AppUIUtil.getKnownCheckedImageId(earnedStar);
                searchKnownImageView.setImageResource(star);
                searchKnownImageView.setVisibility(View.VISIBLE);
            }
            // initImg runs before hasImage is asked; the image area is made visible before
            // displayImage, which receives both the image view and its container.
            myWordData.initImg();
            if (myWordData.hasImage()) {
                imageLinearLayout.setVisibility(View.VISIBLE);
                MyImageDownload.displayImage(myWordData, 0, imageImageView, imageLinearLayout);
            } else {
                imageLinearLayout.setVisibility(View.GONE);
            }
            // The color strip is picked from the row position alone through getColorForIndex.
            colorImageView.setBackgroundColor(SpecUtil.getColorForIndex(this.position));
        }
    }


}
