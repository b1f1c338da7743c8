/*
 * Runs the editing screen for one word list (a category within a module) as one panel in a stack
 * of sub-panels. loadCategoryEditSubPanel2 reads the header fields and word rows from the system
 * database into an in-memory MyCategoryEditDataStore, which MyCategoryEditListView displays. The
 * header and item layouts read and write this panel's state through the callback interfaces, and
 * each edit sets isChanged. saveCategory validates with checkCategory, then writes the header,
 * images and rows in one database transaction that is rolled back on any Throwable. Leaving the
 * screen, the action-bar menus, sharing, deleting and text import or export all start from here
 * and use the same row store.
 */
package hu.lanroto.edit;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.dialogs.MyReportProblem;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Sub-panel that owns the edit state of one word list and serves as the callback target for its
 * header and item layouts. It also holds a MyPlayMp3 instance whose playback it pauses, stops and
 * advances.
 */
public class MyCategoryEditSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface, MyCategoryEditHeaderLayoutInterface, MyCategoryEditItemLayoutInterface {
    public FrameLayout categoryItemsLinearLayout;
    public MyCategoryEditListView categoryEditListView;
    Button addRowButton;

    /**
     * An empty curCategoryCode marks a list that has not been saved yet; saveCategory then
     * generates a code and stores it here only after the commit succeeds.
     */
    private String curModuleCode;
    private String curCategoryCode;

    private String category_name;
    private String category_description;
    private String category_folder_name;
    /**
     * These defaults stay in effect when getLearnCategories returns no row, which is the case for
     * a new list.
     */
    private String category_lang1 = "";
    private String category_lang2 = "";
    private String category_is_quiz = "N";
    private String category_difficulty = "";
    private String category_primary_tag = "";
    private String category_tags = "";
    private String category_shared = "N";
    /**
     * A picked header image that is held only in memory; saveCategory writes it to a file, moves
     * the name into category_image_url and clears both fields.
     */
    private String category_image_tmpfilename;
    private byte[] category_image_tmpdata;
    private String category_image_url;
    private String category_image_author;
    private String category_quiz_header_xml;

    /**
     * Origin identifiers read from the category row; the Report a problem menu entry is offered
     * only when orig_module_code and orig_category_code are both non-empty.
     */
    private String orig_program_type = null;
    private String orig_module_code = null;
    private String orig_category_code = null;
    private Integer orig_reg_email_id = null;

    /**
     * In-memory rows, column by column as this class uses them: 0 is the current word code, 1 the
     * order number, 2 and 3 the two word texts, 8 the word code as last loaded or saved, 9 the
     * subcategory code, 10 and 11 a pending image name and its bytes, 12 and 13 the image URL and
     * author, and 15 the quiz XML.
     */
    private MyCategoryEditDataStore categoryEditDS;
    /**
     * Word codes queued for removal from this category on save. saveCategory takes a code back out
     * of this vector when a stored row still uses it, so a code is deleted only when no such row
     * remains.
     */
    MyVector deletedWordCodeV = new MyVector();

    private MyStackMainPanel myStackMainPanel;
    public boolean mustRefreshSubPanel = false;
    public String curTitle = "";

    /**
     * Set by every header and item edit and cleared after loading and after a successful save;
     * canCloseSubPanel asks about saving only while it is true.
     */
    public boolean isChanged = false;

    public MyPlayMp3 myPlayMp3;

    public MyCategoryEditSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
        super(activity);
        this.myStackMainPanel = myStackMainPanel;
        try {
            // A failure while creating the player is shown through msgError rather than thrown, so
            // construction still completes.
            myPlayMp3 = new MyPlayMp3(this, ".testEd.mp3", ".testEd.mp3");
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }

        // Only on API level 23 is the soft keyboard switched to pan mode for the activity window;
        // other versions keep their existing input mode.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            myStackMainPanel.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Wraps the real loader in runWithDownloadCheck. The first runnable loads the panel and the
     * second leaves it with goBack(false); errors in either one are reported and not rethrown.
     */
    public void loadCategoryEditSubPanel(final String moduleCode, final String categoryCode) throws Throwable {

        AppUIUtil.runWithDownloadCheck(
                () -> {
                    try {
                        loadCategoryEditSubPanel2(moduleCode, categoryCode);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                },
                () -> {
                    try {
                        myStackMainPanel.goBack(false);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                },
                "MIN", true);

    }


    public void loadCategoryEditSubPanel2(final String moduleCode, final String categoryCode) throws Throwable {

        // Sets the resource language before the layout is inflated and any translated strings are
        // read.
        MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());

        curModuleCode = moduleCode;
        curCategoryCode = categoryCode;

        LinearLayout ll = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit);

        curTitle = MyUtil.fordit(R.string.Own_word_lists);
        // The action bar and screen flags belong to the top panel, so they change only when this
        // panel is last on the stack.
        if (myStackMainPanel.isLastStackSubPanel(this)) {
            AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
            SpecUtil.clearFlagKeepScreenOn();
        }
        this.fillStackSubPanelTitleLayout();

        MyDataStore learnCategories = AppUtil.getSysDataDb().getLearnCategories(curModuleCode, curCategoryCode);
        int catTimeSec = 0;
        // With no category row, catTimeSec stays 0 and category_shared stays "N", so the share
        // offer further down never appears for a new list.
        if (learnCategories != null && learnCategories.getRowCount() > 0) {
            category_name = learnCategories.getStringValueAt(0, "name");
            category_description = learnCategories.getStringValueAt(0, "description");
            category_folder_name = learnCategories.getStringValueAt(0, "folder_name");
            category_lang1 = learnCategories.getStringValueAt(0, "lang1");
            category_lang2 = learnCategories.getStringValueAt(0, "lang2");
            category_is_quiz = learnCategories.getStringValueAt(0, "is_quiz");
            category_quiz_header_xml = learnCategories.getStringValueAt(0, "quiz_header_xml");
            category_difficulty = learnCategories.getStringValueAt(0, "difficulty");
            category_primary_tag = learnCategories.getStringValueAt(0, "primary_tag");
            category_tags = learnCategories.getStringValueAt(0, "tags");
            category_shared = learnCategories.getStringValueAt(0, "shared");
            category_image_url = learnCategories.getStringValueAt(0, "image_url");
            category_image_author = learnCategories.getStringValueAt(0, "image_author");
            catTimeSec = learnCategories.getIntegerValueAt(0, "time_sec");
            orig_program_type = learnCategories.getStringValueAt(0, "orig_program_type");
            orig_module_code = learnCategories.getStringValueAt(0, "orig_module_code");
            orig_category_code = learnCategories.getStringValueAt(0, "orig_category_code");
            orig_reg_email_id = learnCategories.getIntegerValueAt(0, "orig_reg_email_id");
        }

        addRowButton = ll.findViewById(R.id.addRowButton);
        addRowButton.setOnClickListener(view1 -> {
            try {
                // Position -1 is passed for the new-row dialog, and the dialog works on the same
                // categoryEditDS that the list shows.
                MyCategoryEditNewRowDialog dialog = new MyCategoryEditNewRowDialog(
                        category_lang1, category_lang2, category_is_quiz, categoryEditDS, -1, this, true
                );
                dialog.show();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });


        // Each detail row is copied into the edit store. The word code goes into both column 0 and
        // column 8, so saveCategory can detect a row whose code was changed by comparing the two.
        MyDataStore myDS = AppUtil.getSysDataDb().getLearnCategoryDetails(curModuleCode, curCategoryCode, null, true);
        int wordCodeIndex = myDS.getColumnNumber("word_code");
        int orderNumIndex = myDS.getColumnNumber("order_num");
        int subcatCodeIndex = myDS.getColumnNumber("subcategory_code");
        categoryEditDS = new MyCategoryEditDataStore();
        for (int i = 0; i < myDS.getRowCount(); i++) {
            int newRow = categoryEditDS.addRowWithNulls();
            String wordCode = myDS.getStringValueAt(i, wordCodeIndex);
            categoryEditDS.setValueAt(wordCode, newRow, 0);
            categoryEditDS.setValueAt(wordCode, newRow, 8);
            String subcategoryCode = myDS.getStringValueAt(i, subcatCodeIndex);
            categoryEditDS.setValueAt(subcategoryCode, newRow, 9);
            Integer orderNum = myDS.getIntegerValueAt(i, orderNumIndex);
            categoryEditDS.setValueAt(orderNum, newRow, 1);

            // Word texts, image data and quiz XML are loaded only for custom-generated codes, or
            // for every row when isWORDZIEGO is set; other rows keep null texts, and exportToCSV
            // fills those texts from MyWordData.
            if (MyLearnUtil.isCustomGeneratedCode(wordCode) || AppConstants.isWORDZIEGO) {
                MyDataStore myDSWord = AppUtil.getSysDataDb().getLearnWordExts(wordCode);
                if (myDSWord != null && myDSWord.getRowCount() > 0) {
                    String word1 = myDSWord.getStringValueAt(0, "word1");
                    String word2 = myDSWord.getStringValueAt(0, "word2");
                    categoryEditDS.setValueAt(word1, newRow, 2);
                    categoryEditDS.setValueAt(word2, newRow, 3);

                    String image_url = myDSWord.getStringValueAt(0, "image_url");
                    String image_author = myDSWord.getStringValueAt(0, "image_author");
                    categoryEditDS.setValueAt(image_url, newRow, 12);
                    categoryEditDS.setValueAt(image_author, newRow, 13);

                    String quiz_xml = myDSWord.getStringValueAt(0, "quiz_xml");
                    categoryEditDS.setValueAt(quiz_xml, newRow, 15);
                }
            }

        }

        categoryItemsLinearLayout = ll.findViewById(R.id.categoryItemsLinearLayout);
        categoryEditListView = ll.findViewById(R.id.categoryEditListView);
        // An empty list starts with two blank rows to type into. saveCategory skips rows with a
        // null code and empty texts, so these rows are never stored unless filled in.
        if (categoryEditDS.getRowCount() == 0) {
            categoryEditDS.addRowWithNulls();
            categoryEditDS.addRowWithNulls();
        }
        categoryEditListView.getMyAdapter().myInit(categoryEditDS, this, this, true);

        SpecUtil.addSubviewInCenter(this, ll);
        // Building the rows and header is not counted as an edit, so the flag is reset after
        // setup.
        isChanged = false;

        // Offer to share a well-built list
        if (categoryEditDS.getRowCount() >= 15 && categoryEditDS.getRowCount() <= 1000
                && catTimeSec > 1200 && "N".equals(category_shared)
         ) {
            // The offer is posted so that it opens after the panel is laid out. It is keyed per
            // category; answering No stores "NO" under the key, and the question is not asked
            // again while that value is non-empty. Example: 20 rows, time_sec 1500 and shared "N"
            // trigger the offer, while 14 rows or time_sec 1200 do not.
            MyUtil.post(() -> {
               try {
                   String property_key = "QUESTION_SHARE_" + this.curCategoryCode;
                   String value = AppUtil.getSysDataDb().getProperty(property_key);
                   if (MyUtil.isEmpty(value)) {
                       DialogInterface.OnClickListener yes =
                               (dialog1, which) -> {
                                   try {
                                       // Accepting only flags the list as shared in memory;
                                       // nothing is written until the user saves, and saving then
                                       // enforces the stricter shared-list checks.
                                       this.operation_SHARE();
                                   } catch (Throwable t) {
                                       MyUtil.msgError(t);
                                   }
                               };
                       DialogInterface.OnClickListener no =
                               (dialog1, which) -> {
                                   try {
                                       AppUtil.getSysDataDb().setProperty(property_key, "NO");
                                   } catch (Throwable t) {
                                       MyUtil.msgError(t);
                                   }
                               };
                       String msg = MyUtil.fordit(R.string.Congratulations__It_seems_like_you_have_built_a_great_word_list_) + "\n"
                               + MyUtil.fordit(R.string.Would_you_like_to_contribute_to_other_people_s_learning_process_) + "\n\n"
                               + MyUtil.fordit(R.string.Would_you_please_adjust_your_list_to_be_shared_);
                       String title = MyUtil.fordit(R.string.Share);
                       String titleYes = MyUtil.fordit(R.string.Share);
                       String titleNo = MyUtil.fordit(R.string.No);
                       MyUtil.msgYesNo(title, msg, yes, no, titleYes, titleNo);
                   }
               } catch (Throwable t) {
                   MyUtil.msgError(t);
               }
            });

        }
    }

    /**
     * Marks the list as shared and refreshes the list view so the header shows the new state; the
     * database is updated only by saveCategory.
     */
    public void operation_SHARE() {
        category_shared = "Y";
        isChanged = true;
        this.categoryEditListView.myRefresh();
    }

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {

        // Panels below the top of the stack must not touch the action bar or the shared menus.
        if (!myStackMainPanel.isLastStackSubPanel(this)) {
            return;
        }

        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);

        // The spec menu becomes the Save action, which operation_SPEC_MENU handles by calling
        // saveCategory.
        MyAppMainPanel.specMenu.setIcon(R.drawable.alt_save);
        MyAppMainPanel.specMenu.setVisible(true);
        MyAppMainPanel.specMenu.setTitle(MyUtil.fordit(R.string.Save));

        MyAppMainPanel.downloadMenu.setVisible(false);

        MyAppMainPanel.otherMenu.setVisible(true);
        MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));

        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
    }

    @Override
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }


    @Override
    public void activateSubPanel() throws Throwable {
    }

    @Override
    public void checkRefreshSubPanel() throws Throwable {
        // refreshSubPanel only clears the flag, so a refresh request does not reload any data
        // here.
        if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
            refreshSubPanel();
        }
    }

    @Override
    public void refreshSubPanel() throws Throwable {
        mustRefreshSubPanel = false;
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
        // Playback pauses but is not stopped when another panel covers this one; closeSubPanel
        // stops it for good.
        if (myPlayMp3.isPlaying()) {
            myPlayMp3.pausePlay();
        }
    }

    @Override
    public boolean canCloseSubPanel() throws Throwable {
        // With unsaved changes this returns false and opens a three-way dialog instead of closing.
        // Save goes back only when saveCategory returns true, so a failed validation keeps the
        // panel open. No clears isChanged first, so this method then returns true. Cancel has a
        // null listener and leaves the panel as it is.
        if (isChanged) {
            DialogInterface.OnClickListener yes =
                    (dialog, which) -> {
                        try {
                            if (this.saveCategory()) {
                                isChanged = false;
                                myStackMainPanel.goBack();
                            }
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    };
            DialogInterface.OnClickListener no =
                    (dialog, which) -> {
                        try {
                            isChanged = false;
                            myStackMainPanel.goBack();
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    };
            String title = MyUtil.fordit(R.string.Save);
            String msg = MyUtil.fordit(R.string.Would_you_like_to_save_the_changes_);
            MyUtil.msgYesNoCancel(title, msg, yes, no, null, MyUtil.fordit(R.string.Save), MyUtil.fordit(R.string.No), MyUtil.fordit(R.string.Cancel));
            return false;
        }
        return true;
    }

    @Override
    public void closeSubPanel() throws Throwable {
        // Closing stops the player, deletes its test files and runs updateLearnStatCloseAll; a
        // failure in the sync check is reported without stopping the close.
        myPlayMp3.stopPlay();
        myPlayMp3.deleteTestFiles();
        AppUtil.getSysDataDb().updateLearnStatCloseAll();
        try {
            MySyncDisplayThread.checkSync();
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    @Override
    public void changeOrientation(boolean isLand) throws Throwable {
        // The orientation flag is not used; the list container always takes the current module
        // layout width.
        int width = SpecUtil.getModuleLayoutWidth();
        SpecUtil.setLayoutWidth(categoryItemsLinearLayout, width);
    }

    @Override
    public void changeNightMode() throws Throwable {
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return myPlayMp3;
    }

    @Override
    public void startPlayPlus() {
    }

    @Override
    public void pausePlayPlus() {
    }

    @Override
    public void stopPlayPlus() {
    }

    @Override
    public void playNextPlus() throws Throwable {
        // Choosing the next playback step is left to MyLearnUtil, which works on this panel's
        // player.
        MyLearnUtil.interpretNextPlayOperation(myPlayMp3);
    }

    @Override
    public void operation_NEXT() throws Throwable {
    }

    @Override
    public void operation_PREVIOUS() throws Throwable {
    }

    @Override
    public ListView getCategoryEditListView() throws Throwable {
        return this.categoryEditListView;
    }

    @Override
    public void setCategoryHeaderNameChanged(String NewValue) {
        // Each header setter stores the value in memory and marks the panel changed; the category
        // row is updated only on save.
        category_name = NewValue;
        isChanged = true;
    }

    @Override
    public void setCategoryHeaderDescriptionChanged(String NewValue) {
        category_description = NewValue;
        isChanged = true;
    }

    @Override
    public void setCategoryHeaderFolderNameChanged(String NewValue) {
        category_folder_name = NewValue;
        isChanged = true;
    }

    @Override
    public String getCategoryHeaderName() {
        return category_name;
    }

    @Override
    public String getCategoryHeaderDescription() {
        return category_description;
    }

    @Override
    public String getCategoryHeaderFolderName() {
        return category_folder_name;
    }

    @Override
    public String getSharedState() {
        return category_shared;
    }

    @Override
    public void setCategorySharedStateChanged(String isShared) {
        category_shared = isShared;
        isChanged = true;
    }

    @Override
    public void setCategoryHeaderFileChanged(String fileName, byte[] fileData, String imageUrl, String imageAuthor) {
        // The URL and author take effect at once, but while a pending file name is set
        // saveCategory replaces category_image_url with that file name.
        category_image_tmpfilename = fileName;
        category_image_tmpdata = fileData;
        category_image_url = imageUrl;
        category_image_author = imageAuthor;
        isChanged = true;
    }

    @Override
    public String getCategoryHeaderImageTmpFileName() {
        return category_image_tmpfilename;
    }

    @Override
    public byte[] getCategoryHeaderImageTmpData() {
        return category_image_tmpdata;
    }

    @Override
    public String getCategoryHeaderImageUrl() {
        return category_image_url;
    }

    @Override
    public String getCategoryHeaderImageAuthor() {
        return category_image_author;
    }


    @Override
    public String getCategoryHeaderLangEn() {
        return category_lang1;
    }

    @Override
    public String getCategoryHeaderLangHu() {
        return category_lang2;
    }

    @Override
    public String getCategoryHeaderIsQuiz() {
        return category_is_quiz;
    }

    @Override
    public void setCategoryItemChanged(boolean isChanged) {
        // Unlike the header setters, this one can also clear the flag, depending on the value the
        // item layout passes.
        this.isChanged = isChanged;
    }

    @Override
    public void deleteEditItemLayout(final int lastClickedPosition) {
        // Only the last-saved code in column 8 is queued, so a row that has never been saved is
        // simply dropped; addUnique keeps a repeated code from being queued twice.
        String wordCode = categoryEditDS.getStringValueAt(lastClickedPosition, 8);
        if (!MyUtil.isEmpty(wordCode)) {
            deletedWordCodeV.addUnique(wordCode);
        }
        categoryEditDS.removeRow(lastClickedPosition);
        this.setCategoryItemChanged(true);
        categoryEditListView.myRefresh();
    }

    /**
     * getHitRect fills rect, and getLocalVisibleRect then overwrites it and reports whether any
     * part of the view is visible. Only when none is visible does a posted smooth scroll move to
     * the view's bottom edge.
     */
    public static void scrollToView(final ScrollView scrollViewParent, final View view) {

        Rect rect = new Rect();
        scrollViewParent.getHitRect(rect);
        boolean isInView = view.getLocalVisibleRect(rect);
        if (!isInView) {
            MyUtil.post(() -> {
                scrollViewParent.smoothScrollTo(0, view.getBottom());
            });
        }
    }


    public boolean checkCategory() {
        // A name is always required. On failure the list selects row 0, and the focus request is
        // posted so that it runs after the header view has become lastClickedView.
        if (MyUtil.isEmpty(category_name)) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.replaceAll(MyUtil.fordit(R.string.Word_list_name_), ":", "") + ")");

            categoryEditListView.setLastClickedPosition(0);
            categoryEditListView.setSelection(0);
            MyUtil.post(() -> {
                if (categoryEditListView.getMyAdapter().lastClickedView != null && categoryEditListView.getMyAdapter().lastClickedView instanceof MyCategoryEditHeaderLayout
                ) {
                    ((MyCategoryEditHeaderLayout)categoryEditListView.getMyAdapter().lastClickedView).newCategoryNameEditText.requestFocus();
                }
            });

            return false;
        }

        // Shared lists face two more rules: the name must not be made only of digits and the
        // characters "- .:,;", and an image URL must be set. Example: "12 - 3" is rejected, while
        // "Fruits 2" passes because it contains letters.
        if ("Y".equals(category_shared)) {

            // cat name
            if (MyUtil.isConsistOf(category_name, "0123456789- .:,;")) {
                MyUtil.msgError("", MyUtil.fordit(R.string.Please__name_your_word_list_according_to_its_content_));
                categoryEditListView.setLastClickedPosition(0);
                categoryEditListView.setSelection(0);
                MyUtil.post(() -> {
                    if (categoryEditListView.getMyAdapter().lastClickedView != null && categoryEditListView.getMyAdapter().lastClickedView instanceof MyCategoryEditHeaderLayout
                    ) {
                        ((MyCategoryEditHeaderLayout)categoryEditListView.getMyAdapter().lastClickedView).newCategoryNameEditText.requestFocus();
                    }
                });
                return false;
            }

            // image

            if (MyUtil.isEmpty(category_image_url)) {
                // Unlike the name checks, a missing image selects the header row but requests no
                // focus.
                MyUtil.msgError("", MyUtil.fordit(R.string.Please__pick_an_image_for_the_word_list_));
                categoryEditListView.setLastClickedPosition(0);
                categoryEditListView.setSelection(0);
                return false;
            }
        }

        return true;
    }


    public boolean saveCategory() throws Throwable {
        // The whole save is serialized with any other code that locks the same interned string
        // literal.
        synchronized ("syncVar") {

            if (checkCategory()) {

                // A new list gets its code here, but curCategoryCode is updated only after the
                // commit, so a rolled-back save of a new list generates a fresh code on the next
                // attempt.
                String newCategoryCode = curCategoryCode;
                if (MyUtil.isEmpty(newCategoryCode)) {
                    newCategoryCode = MyLearnUtil.getNewCategoryCode();
                }

                // The category is marked as having subcategories as soon as one row carries a
                // subcategory code; if none does, it is written as "N".
                String hasSubCategory = "N";
                for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
                    String subCat = categoryEditDS.getStringValueAt(i, 9);
                    if (MyUtil.isEmpty(subCat)) {
                        continue;
                    }
                    hasSubCategory = "Y";
                    break;
                }

                try {
                    // Every header and row write up to commitTransaction belongs to this one
                    // transaction; the catch below rolls it back and rethrows.
                    AppUtil.getSysDataDb().beginTransaction();

                    AppUtil.getSysDataDb().updateLearnCategoryName(curModuleCode, newCategoryCode, category_name, category_description);
                    AppUtil.getSysDataDb().updateLearnCategoryFolderName(curModuleCode, newCategoryCode, category_folder_name);
                    AppUtil.getSysDataDb().updateLearnCategoryLangsAndTags(curModuleCode, newCategoryCode, category_lang1, category_lang2, category_is_quiz, category_quiz_header_xml, category_difficulty, category_primary_tag, category_tags);
                    AppUtil.getSysDataDb().updateLearnCategoryShared(curModuleCode, newCategoryCode, category_shared);
                    AppUtil.getSysDataDb().updateLearnCategorySubcategory(curModuleCode, newCategoryCode, hasSubCategory);

                    if (!MyUtil.isEmpty(category_image_tmpfilename)) {
                        // A newly picked header image is resized to the download size limits and
                        // saved under a file name built from its temporary name; that name then
                        // becomes the stored image URL, and the in-memory buffers are dropped.
                        category_image_tmpdata = SpecUtil.convertBigImage(category_image_tmpdata, MyImageDownload.maxImageWidth, MyImageDownload.maxImageLength);

                        String localFileName = MyImageDownload.getImageFileName(category_image_tmpfilename, true);
                        MyUtil.saveToFile(category_image_tmpdata, localFileName, false);
                        category_image_url = category_image_tmpfilename;
                        category_image_tmpdata = null;
                        category_image_tmpfilename = null;
                    }
                    AppUtil.getSysDataDb().updateLearnCategoryImageUrl(curModuleCode, newCategoryCode, category_image_url, category_image_author);

                    // order_num counts only rows that are actually stored, so numbers stay
                    // consecutive. Example: rows A, blank, B are saved as A=1 and B=2.
                    int order_num = 0;
                    for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
                        String category_item_word_code = categoryEditDS.getStringValueAt(i, 0);
                        String word1 = categoryEditDS.getStringValueAt(i, 2);
                        String word2 = categoryEditDS.getStringValueAt(i, 3);
                        String category_item_word_code_orig = categoryEditDS.getStringValueAt(i, 8);
                        String subcategoryCode = categoryEditDS.getStringValueAt(i, 9);
                        String image_tmpfilename = categoryEditDS.getStringValueAt(i, 10);
                        byte[] image_tmpdata = (byte[]) categoryEditDS.getValueAt(i, 11);
                        String image_url = categoryEditDS.getStringValueAt(i, 12);
                        String image_author = categoryEditDS.getStringValueAt(i, 13);

                        // create image url and image file if new image picture derived
                        if (!MyUtil.isEmpty(image_tmpfilename)) {
                            // The row image is handled like the header image, and columns 10 and
                            // 11 are cleared so the same image is not written again on the next
                            // save.
                            image_tmpdata = SpecUtil.convertBigImage(image_tmpdata, MyImageDownload.maxImageWidth, MyImageDownload.maxImageLength);
                            String localFileName = MyImageDownload.getImageFileName(image_tmpfilename, true);
                            MyUtil.saveToFile(image_tmpdata, localFileName, false);
                            categoryEditDS.setValueAt(null, i, 10);
                            categoryEditDS.setValueAt(null, i, 11);
                            categoryEditDS.setValueAt(image_tmpfilename, i, 12);
                            image_url = image_tmpfilename;
                        }

                        String quiz_xml = categoryEditDS.getStringValueAt(i, 15);

                        // delete word code if changed
                        if (category_item_word_code_orig != null && !category_item_word_code_orig.equals(category_item_word_code)) {
                            boolean didFind = false;
                            for (int j = 0; j < categoryEditDS.getRowCount(); j++) {
                                String category_item_word_codeCheck = categoryEditDS.getStringValueAt(j, 0);
                                if (category_item_word_code_orig.equals(category_item_word_codeCheck)) {
                                    didFind = true;
                                    break;
                                }
                            }
                            if (!didFind) {
                                AppUtil.getSysDataDb().deleteLearnCategoryDetail(curModuleCode, newCategoryCode, category_item_word_code_orig, true);
                            }
                        }

                        // Only rows with no code and both texts empty are skipped; a row that has
                        // a code is saved even with empty texts.
                        if (category_item_word_code == null && MyUtil.isEmpty(word1) && MyUtil.isEmpty(word2)) {
                            continue;
                        }

                        // A stored row reclaims its code from the delete queue, so a code deleted
                        // and later added back (for example by import) survives the save.
                        deletedWordCodeV.removeElement(category_item_word_code);
                        order_num++;

                        if (category_item_word_code == null) {
                            // A new row gets a code generated from its two texts and the quiz
                            // flag, and the code is written back to column 0 so it is kept after
                            // the save.
                            category_item_word_code = MyLearnUtil.generateWordCode(word1, word2, MyUtil.stringToBoolean(category_is_quiz));
                            categoryEditDS.setValueAt(category_item_word_code, i, 0);
                        }
                        MyLearnUtil.saveCustomCategoryItem(newCategoryCode, order_num, subcategoryCode, category_item_word_code, word1, word2, image_url, image_author, quiz_xml, false);
                    }

                    // Whatever is still queued after the row loop is no longer used by any stored
                    // row and is removed from this category.
                    for (int i = 0; i < deletedWordCodeV.size(); i++) {
                        String category_item_word_code = (String)deletedWordCodeV.get(i);
                        AppUtil.getSysDataDb().deleteLearnCategoryDetail(curModuleCode, newCategoryCode, category_item_word_code, true);
                    }

                    // Unused custom details and words are removed once the category's own rows are
                    // final, followed by a recalculation for the module.
                    AppUtil.getSysDataDb().deleteLearnCategoryDetailsUnusedCustom(true);
                    AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);

                    MyLearnUtil.recalculateCategories(curModuleCode);

                    AppUtil.getSysDataDb().commitTransaction();

                    this.curCategoryCode = newCategoryCode;
                    // After the commit, column 8 is brought in line with column 0, so the next
                    // save does not treat these rows as having changed codes.
                    for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
                        String category_item_word_code = categoryEditDS.getStringValueAt(i, 0);
                        String category_item_word_code_orig = categoryEditDS.getStringValueAt(i, 8);
                        if (MyUtil.compare(category_item_word_code, category_item_word_code_orig) != 0) {
                            categoryEditDS.setValueAt(category_item_word_code, i, 8);
                        }
                    }
                    isChanged = false;

                } catch (Throwable t) {
                    // Fields already changed in memory before the failure, such as cleared image
                    // buffers or newly generated row codes, are not restored by the rollback.
                    AppUtil.getSysDataDb().rollbackTransaction();
                    throw t;
                }

                // Other panels are only flagged to refresh; the search result list, if one exists,
                // is refreshed right away.
                AppUIUtil.myAppMainPanel.mustRefreshAll();
                if (AppUIUtil.mySearchSubPanel != null) {
                    AppUIUtil.mySearchSubPanel.searchResultExpandableListView.myRefresh();
                }

                MyUtil.myToast(MyUtil.fordit(R.string.Ok));


                return true;
            }
        }

        // Returned only when checkCategory fails; the check has already shown its message.
        return false;
    }

    public void deleteCategoryWithDialog(String categoryCode) throws Throwable {
        String title = "";
        // The list name goes into the confirmation text and stays empty if the category row is not
        // found.
        MyDataStore learnCategories = AppUtil.getSysDataDb().getLearnCategories(curModuleCode, categoryCode);
        if (learnCategories != null && learnCategories.getRowCount() > 0) {
            title = learnCategories.getStringValueAt(0, "name");
        }
        DialogInterface.OnClickListener yesListener = (dialog, id) -> {
            try {
                // Confirming deletes the whole list, updates the search panel's add button text if
                // that panel exists, and leaves this panel with goBack(false). Declining has no
                // listener and does nothing.
                MyLearnUtil.deleteCategory(categoryCode, true);

                if (AppUIUtil.mySearchSubPanel != null) {
                    AppUIUtil.mySearchSubPanel.refreshSearchCategoryToAddButtonText();
                }

                AppUIUtil.myAppMainPanel.mustRefreshAll();
                myStackMainPanel.goBack(false);
            } catch (final Throwable t) {
                MyUtil.msgError(t);
            }
        };

        String msg = MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_word_list_) + " (" + title + ")";

        MyUtil.msgYesNo("", msg, yesListener, null);
    }

    /**
     * Replaces every row with lines read as UTF-8 from a tab-separated text file in the user home
     * path. All last-saved codes are queued for deletion first, so on the next save any code that
     * the import does not bring back leaves the category. Nothing is written to the database until
     * the user saves.
     */
    public void importFromCSV() throws Throwable {

        String fileName = MyDbUtil.getUserHomePath() + "/ESVJohn11-21_words.txt";
        for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
            String origWordCode = categoryEditDS.getStringValueAt(i, 8);
            if (!MyUtil.isEmpty(origWordCode)) {
                deletedWordCodeV.addUnique(origWordCode);
            }
        }
        categoryEditDS.removeAllRows();
        MyVector lines = MyUtil.getFileInMyVector(fileName, "UTF-8", -1);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.get(i);
            // Each line has char 7 removed and is trimmed. Empty lines and lines whose first field
            // starts with "#" are skipped. Fields are word1, word2 and an optional code, for
            // example "a\tb\t123".
            line = MyUtil.replaceAll(line, "" + ((char)7), "").trim();
            MyVector v = MyUtil.tokenize(line, "\t");
            if (v.size() == 0) {
                continue;
            }
            String word1 = (String)v.get(0);
            if (word1.startsWith("#")) {
                continue;
            }
            String word2 = v.size() > 1 ? (String)v.get(1) : null;
            String word_code = null;
            String tmpWordCode = null;
            if (v.size() > 2) {
                tmpWordCode = (String)v.get(2);
            }
            // A third field is kept as the code only if isNumericWordCode accepts it; otherwise
            // the code stays null and saveCategory generates one.
            if (MyLearnUtil.isNumericWordCode(tmpWordCode)) {
                word_code = tmpWordCode;
            }
            int newRowIndex = categoryEditDS.addRowWithNulls();
            // Column 8 is left null, so imported rows never trigger the changed-code deletion in
            // saveCategory; removals depend only on the queue filled above.
            categoryEditDS.setValueAt(word_code, newRowIndex, 0);
            categoryEditDS.setValueAt(word1, newRowIndex, 2);
            categoryEditDS.setValueAt(word2, newRowIndex, 3);
        }
        this.setCategoryItemChanged(true);
        categoryEditListView.myRefresh();

    }

    /**
     * Writes each row as word1, tab, word2, tab, code, tab and newline, replacing any existing
     * file. The writer is closed in the finally block even when a write fails.
     */
    public void exportToCSV() throws Throwable {
        String fileName = MyDbUtil.getSdcardPath() + "/LanroTo/ESVJohn1_words_x.txt";
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false)));
        try {

        for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
            String word_code = categoryEditDS.getStringValueAt(i, 0);
            String word1_orig = categoryEditDS.getStringValueAt(i, 2);
            String word2_orig = categoryEditDS.getStringValueAt(i, 3);

            MyWordData myWordData = new MyWordData(word_code, false);
            myWordData.initTextWord();
            myWordData.initTextToVector();
            String word1 = word1_orig;
            String word2 = word2_orig;
            // A row whose two texts are both empty, as happens for rows loaded without custom
            // data, takes its texts from MyWordData, with each "<br>" turned into a space so the
            // entry stays on one line.
            if (MyUtil.isEmpty(word1) && MyUtil.isEmpty(word2)) {
                word1 = myWordData.us_word;
                word2 = myWordData.hu_word;
                word1 = MyUtil.replaceAll(word1, "<br>", " ");
                word2 = MyUtil.replaceAll(word2, "<br>", " ");
            }
            out.write(word1 + "\t" + word2 + "\t" + word_code + "\t");

            out.write("\n");
        }

        out.flush();
        } finally {
            out.close();
        }
    }

    public void operation_SPEC_MENU() throws Throwable {
        saveCategory();
    }

    /**
     * The menu lists only the actions that make sense: removing subcategories when any row has
     * one, deleting only for a list already saved, and reporting a problem only when the origin
     * codes are known. Cancel is always offered.
     */
    public void operation_OTHER_MENU() throws Throwable {
        MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));
        boolean hasSubcategory = false;
        for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
            if (!MyUtil.isEmpty(categoryEditDS.getStringValueAt(i, 9))) {
                hasSubcategory = true;
                break;
            }
        }
        if (hasSubcategory) {
            myAlert.addButton(MyUtil.fordit(R.string.Without_subcategories),
                    () -> {
                        try {
                            // Clearing column 9 on every row means the next save writes
                            // hasSubCategory as "N" and stores each row with a null subcategory.
                            for (int i = 0; i < categoryEditDS.getRowCount(); i++) {
                                categoryEditDS.setValueAt(null, i, 9);
                            }
                            categoryEditListView.myRefresh();
                            isChanged = true;
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
                    );
        }
        if (!MyUtil.isEmpty(curCategoryCode)) {
            myAlert.addButton(MyUtil.fordit(R.string.Delete_word_list),
                    () -> {
                        try {
                            this.deleteCategoryWithDialog(curCategoryCode);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
            );

        }
        if (!MyUtil.isEmpty(orig_module_code) && !MyUtil.isEmpty(orig_category_code)) {
            myAlert.addButton(MyUtil.fordit(R.string.Report_a_problem),
                    () -> {
                        try {
                            MyReportProblem.reportProblem(orig_reg_email_id, orig_program_type, orig_module_code, orig_category_code);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    }
            );
        }
        myAlert.addCancelButton();
        myAlert.show();
    }

    /**
     * Runs importFromCSV and shows any error to the user instead of throwing it.
     */
    private void importFromCSVSafely() {
        try {
            importFromCSV();
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

}
