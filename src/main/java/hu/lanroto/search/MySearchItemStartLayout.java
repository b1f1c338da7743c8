/*
 * Builds the settings row shown above the search results: a result counter, a button choosing the
 * custom word list new words go to, and three checkboxes for whole words, example sentences and
 * external dictionaries. Its state lives in public static fields, so every instance, including
 * rows the list rebuilds or reuses, restores the same values through myValueInit, and
 * MySearchItemLayout reads searchCategoryToAdd_value from here. Each checkbox click writes its
 * static flag and calls the shared panel's textChanged; turning external dictionaries on may first
 * start a download and reload the panel. The category button opens a chooser whose callback saves
 * the pick, passes it to the panel and refreshes the result list.
 */
package hu.lanroto.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.download.MyDownloadStatus;
import hu.lanroto.learn.MyCategoryChooserInterface;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyUtil;

/**
 @noinspection UnusedDeclaration
 */
public class MySearchItemStartLayout extends LinearLayout {

    /**
     * Root inflated from layout_search_item_start_external; it holds all the controls below and is
     * attached to this view at the end of myLayoutInit.
     */
    public LinearLayout mainLayout;           // layout_search_item_start_external.xml

    public MySearchItemStartLayout(final Context context) {
        super(context);
        myLayoutInit();
    }

    public MySearchItemStartLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        myLayoutInit();
    }

    public MySearchItemStartLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        myLayoutInit();
    }

    public MySearchItemStartLayout(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        myLayoutInit();
    }


    public TextView   searchCountTextView;
    public LinearLayout searchCategoryLinearLayout;
    public Button searchCategoryToAddButton;
    public CheckBox   searchWholeWordsOnlyCheckBox;
    public CheckBox   searchInExampleSentencesCheckBox;
    public CheckBox   searchInExternalDictionariesCheckBox;


    /**
     * Called by every constructor; it ends with myValueInit, so a freshly built row shows the
     * current static settings rather than the XML defaults.
     */
    public void myLayoutInit() {
        mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search_item_start_external);
        searchCategoryLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.searchCategoryLinearLayout);
        searchCategoryToAddButton = (Button) mainLayout.findViewById(R.id.searchCategoryToAddButton);
        searchCategoryToAddButton.setOnClickListener(v -> headerCategoryCustomChooser());
        searchWholeWordsOnlyCheckBox = (CheckBox) mainLayout.findViewById(R.id.searchWholeWordsOnlyCheckBox);
        // The flag is written inside the posted task, reading isChecked when the task runs, and
        // textChanged is called after it so the panel sees the new value.
        searchWholeWordsOnlyCheckBox.setOnClickListener(v -> {
            MyUtil.post(() -> {
                try {
                    MySearchItemStartLayout.searchWholeWordsOnlyCheckBox_checked = searchWholeWordsOnlyCheckBox.isChecked();
                    AppUIUtil.mySearchSubPanel.textChanged();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });
        });
        searchInExampleSentencesCheckBox = (CheckBox) mainLayout.findViewById(R.id.searchInExampleSentencesCheckBox);
        searchInExampleSentencesCheckBox.setOnClickListener(v -> {
            MyUtil.post(() -> {
                try {
                    MySearchItemStartLayout.searchInExampleSentencesCheckBox_checked = searchInExampleSentencesCheckBox.isChecked();
                    AppUIUtil.mySearchSubPanel.textChanged();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });
        });
        searchInExternalDictionariesCheckBox = (CheckBox) mainLayout.findViewById(R.id.searchInExternalDictionariesCheckBox);
        // Unlike the other two boxes, this handler stores the flag at once; only turning the box
        // on leads to a check of whether dictionaries must be fetched first.
        searchInExternalDictionariesCheckBox.setOnClickListener(v -> {
            try {
                MySearchItemStartLayout.searchInExternalDictionariesCheckBox_checked = searchInExternalDictionariesCheckBox.isChecked();
                if(searchInExternalDictionariesCheckBox.isChecked()) {
                    boolean downloadFlag = false;
                    // An empty dictV always forces a download; otherwise the download status built
                    // for the empty module code decides whether a download or a refresh is due.
                    if(MyDbUtil.getInstance().dictV.size()==0) {
                        downloadFlag = true;
                    }
                    else {
                        MyDownloadSite downloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
                        MyDownloadStatus initialDownloadStatus = new MyDownloadStatus(downloadSite);
                        if(initialDownloadStatus.isNeedToDownload("") || initialDownloadStatus.isNeedToRefresh("")) {
                            downloadFlag = true;
                        }
                    }

                    // When a download is due, the same runnable goes to runWithDownloadCheck as
                    // both arguments, except that the second is null while dictV is empty; its
                    // posted task calls openDatabases before loadSearchSubPanel.
                    if(downloadFlag) {
                        //download (background) and load
                        Runnable runnable = () -> {
                            MyUtil.post(() -> {
                                try {
                                    MyDbUtil.openDatabases();
                                    AppUIUtil.mySearchSubPanel.loadSearchSubPanel();
                                } catch (Throwable t) {
                                    MyUtil.msgError(t);
                                }
                            });
                        };
                        // download dictionaries and load searchSubPanel
                        AppUIUtil.runWithDownloadCheck(runnable, MyDbUtil.getInstance().dictV.size()==0 ? null : runnable, "", true);
                    }
                    else {
                        // When no download is due, the panel only gets a posted textChanged call,
                        // as it does below when the box is turned off.
                        MyUtil.post(() -> {
                            try {
                                AppUIUtil.mySearchSubPanel.textChanged();
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        });
                    }
                }
                else {
                    MyUtil.post(() -> {
                        try {
                            AppUIUtil.mySearchSubPanel.textChanged();
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });
                }
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });
        searchCountTextView = (TextView) mainLayout.findViewById(R.id.searchCountTextView);
        SpecUtil.addSubviewInCenter(this, mainLayout);
        myValueInit();
    }

    /**
     * Opens the custom-category chooser with every preset argument null; of the eight values the
     * callback receives, only the first is used.
     */
    public void headerCategoryCustomChooser() {
        try {
            MyCategoryChooserInterface callback = new MyCategoryChooserInterface() {
                @Override
                public void categoryChooserInterface(String category, String category2, String category3, String category4, String category5, String category6, String category7, String category8) {
                    try {
                        // The pick is saved under LAST_SEARCH_CATEGORY_TO_ADD, passed to the panel
                        // and followed by a list refresh; the static value and the button text are
                        // updated last.
                        AppUtil.getSysDataDb().setProperty("LAST_SEARCH_CATEGORY_TO_ADD", category);
                        AppUIUtil.mySearchSubPanel.operation_set_searchCategoryToAdd_value(category);
                        // refresh list view
                        AppUIUtil.mySearchSubPanel.searchResultExpandableListView.myRefresh();
                        MySearchItemStartLayout.searchCategoryToAdd_value = category;
                        refreshSearchCategoryToAddButtonText();
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                }
            };
            MyLearnUtil.categoryCustomChooser(null, null, null, null, null, null, callback);
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }


    /**
     * Static, so these values outlive any single row view and are shared by all instances;
     * myValueInit copies them into the controls.
     */
    public static int searchCountTextView_visibility;
    public static String searchCountTextView_text;
    public static int searchCategoryLinearLayout_visibility;
    public static boolean searchWholeWordsOnlyCheckBox_checked;
    public static boolean searchInExampleSentencesCheckBox_checked;
    /**
     * External dictionaries default to on; the other two flags start false and the counter text
     * starts null.
     */
    public static boolean searchInExternalDictionariesCheckBox_checked = true;       //default: true

    static {
        // The counter and the category area both start hidden until other code changes these
        // values.
        searchCountTextView_visibility = View.GONE;
        searchCategoryLinearLayout_visibility = View.GONE;
    }

    /**
     * Custom category code new words are added to; MySearchItemLayout counts membership against it
     * and refreshSearchCategoryToAddButtonText looks up its name. It stays null until the chooser
     * callback or other code sets it.
     */
    public static String searchCategoryToAdd_value;


    /**
     * Pushes every static setting into the controls; the adapter calls it again when it reuses a
     * start row, so changes made meanwhile are shown.
     */
    public void myValueInit() {
        searchCountTextView.setVisibility(searchCountTextView_visibility);
        searchCountTextView.setText(searchCountTextView_text);
        searchCategoryLinearLayout.setVisibility(searchCategoryLinearLayout_visibility);
        searchWholeWordsOnlyCheckBox.setChecked(searchWholeWordsOnlyCheckBox_checked);
        searchInExampleSentencesCheckBox.setChecked(searchInExampleSentencesCheckBox_checked);
        searchInExternalDictionariesCheckBox.setChecked(searchInExternalDictionariesCheckBox_checked);
        refreshSearchCategoryToAddButtonText();
    }

    /**
     * With no name for the current code the translated title is shown with its colons removed,
     * otherwise the title, a space and the name; both forms get two spaces on each side, e.g.
     * title "Own word list:" and name "Travel" give "  Own word list: Travel  ".
     */
    public void refreshSearchCategoryToAddButtonText() {
        try {
            String categoryTitle= MyUtil.fordit(R.string.Own_word_list_);       // Own word List:
            String categoryName = AppUtil.getSysDataDb().getLearnCategoryName("CUSTOM", searchCategoryToAdd_value);
            String text = "  " + (MyUtil.isEmpty(categoryName) ? MyUtil.replaceAll(categoryTitle, ":", "") : (categoryTitle + " " + categoryName)) + "  ";
            searchCategoryToAddButton.setText(text);
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }
}
