/*
 * Shows a shared word list or quiz offered for download as a stack sub-panel, and lets the user
 * try it in the learning game or save it as an own custom category. The caller passes the header
 * values and the row data store to loadDownloadSharedSubPanel, which stores them and then, through
 * a download check, either builds the view or pops the panel. The stored header fields and the
 * data store are shared state: the list adapter reads them through the header and item interfaces,
 * and the try button and the save path read them too. Saving looks for an earlier download from
 * the same origin, asks whether to refresh it or create a new list, and writes everything in one
 * database transaction. It then reports the download and offers to open the saved list.
 */
package hu.lanroto.downloadshared;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.dialogs.MyReportProblem;
import hu.lanroto.edit.MyCategoryEditDataStore;
import hu.lanroto.edit.MyCategoryEditHeaderLayoutInterface;
import hu.lanroto.edit.MyCategoryEditItemLayoutInterface;
import hu.lanroto.edit.MyCategoryEditListView;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.uiutil.MyToolBarTextButton;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Serves as a stack sub-panel, as the host of an mp3 player, and as the header and item callback
 * target of the category edit list. The item-change and delete callbacks are empty, so row edits
 * are not tracked here.
 */
@SuppressLint("ViewConstructor")
public class MyDownloadSharedSubPanel extends LinearLayout implements 
        MyStackSubPanelInterface, MyPlayMp3Interface, 
        MyCategoryEditHeaderLayoutInterface,
        MyCategoryEditItemLayoutInterface{
    
    private MyStackMainPanel myStackMainPanel;
    
    /**
     * The orig_* values identify where the shared list came from. They are used to find an earlier
     * download, are stored on the saved category, are sent with the download report and are passed
     * to problem reporting.
     */
    private Integer orig_reg_email_id;
    private String orig_program_type;
    private String orig_module_code;
    private String orig_category_code;
    private String category_name;
    private String category_description;
    private String category_folder_name;
    /**
     * Pending header image, set only through setCategoryHeaderFileChanged. When the file name is
     * non-empty, saving writes the image to disk and then clears both fields.
     */
    private String category_image_tmpfilename;
    private byte[] category_image_tmpdata;
    private String category_image_url;
    private String category_image_author;             
    /**
     * These defaults last only until loadDownloadSharedSubPanel overwrites them. category_shared
     * is never overwritten, because setCategorySharedStateChanged ignores its argument, so every
     * saved copy is stored with "N".
     */
    private String category_lang1 = "";
    private String category_lang2 = "";
    private String category_is_quiz = "N";
    private String category_quiz_header_xml;
    private String category_difficulty = "";
    private String category_primary_tag = "";
    private String category_tags = "";
    private String category_shared = "N";
         
    public boolean mustRefreshSubPanel = false;
    public String curTitle = "";
    public MyPlayMp3 myPlayMp3;    
    
    /**
     * The rows are read by column index: 0 is the word code, 2 and 3 are the two words, 9 is the
     * subcategory, 12 is the special characters, 13 is the speech part and 15 is the mp3 or dialog
     * code. The store is sorted on column 1 when the view is built, and saving writes generated
     * word codes back into column 0.
     */
    private MyCategoryEditDataStore downloadSharedDS;
    public MyCategoryEditListView downloadSharedListView;
            
    /**
     * If the player cannot be created, the error is shown and construction still finishes.
     */
    public MyDownloadSharedSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel){
        super(activity);
        this.myStackMainPanel = myStackMainPanel;
        try{
          myPlayMp3 = new MyPlayMp3(this, 
                  ".testEd.mp3", ".testEd.mp3");
        }catch(Throwable th){MyUtil.msgError(th);}
    }    
    
    /**
     * Must be called before the panel is shown. The fields are copied before the download check
     * runs, so both check callbacks and every later interface callback see the new values.
     */
    public void loadDownloadSharedSubPanel(
            Integer orig_reg_email_id,
            String orig_program_type,
            String orig_module_code,
            String orig_category_code,
            String category_name,
            String category_description,
            String category_folder_name,
            String category_image_url,
            String category_image_author,            
            String category_lang1,
            String category_lang2,
            String category_is_quiz,
            String category_quiz_header_xml,
            String category_difficulty,
            String category_primary_tag,            
            String category_tags,  
            MyCategoryEditDataStore downloadSharedDS
    ) throws Throwable{
      this.orig_reg_email_id = orig_reg_email_id;
      this.orig_program_type = orig_program_type;
      this.orig_module_code = orig_module_code;   
      this.orig_category_code = orig_category_code;
      this.category_name = category_name;
      this.category_description = category_description;
      this.category_folder_name = category_folder_name;
      this.category_image_url = category_image_url;
      this.category_image_author = category_image_author;     
      this.category_lang1 = category_lang1;
      this.category_lang2 = category_lang2;
      this.category_is_quiz = category_is_quiz;
      this.category_quiz_header_xml = category_quiz_header_xml;
      this.category_difficulty = category_difficulty;
      this.category_primary_tag = category_primary_tag;
      this.category_tags = category_tags;
      this.downloadSharedDS = downloadSharedDS;      
      
      // The first runnable builds the view and the second takes this panel off the stack. Errors
      // in either are shown to the user instead of being thrown to the caller.
      AppUIUtil.runWithDownloadCheck(
        () -> {
          try{
            loadDownloadSharedSubPanel2();
          }catch(Throwable th){MyUtil.msgError(th);}
        }, 
        () -> {
          try{
            myStackMainPanel.goBack(false);
          }catch(Throwable th){MyUtil.msgError(th);}
        }, 
        "MIN",    
        true    
      );      
    }    
    
    /**
     * The resource language is set first so that every fordit string below comes out in the
     * current UI language.
     */
    public void loadDownloadSharedSubPanel2() throws Throwable{
        MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
        
        LinearLayout mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_download_shared);
        
        curTitle = MyUtil.fordit(R.string.Download_shared_word_lists_quizzes);
        // Only the top sub-panel owns the action bar, so the title and the screen flag change only
        // when this panel is the last one.
        if (myStackMainPanel.isLastStackSubPanel(this)){
          AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
          SpecUtil.clearFlagKeepScreenOn();
        }
        
        fillStackSubPanelTitleLayout();    
        
        MyToolBarTextButton saveSharedButton = (MyToolBarTextButton)mainLayout.findViewById(R.id.saveSharedButton);
        saveSharedButton.myInit();
        saveSharedButton.setOnClickListener((View v) -> {
          try{
            saveAndLearnCategory();
          }catch(Throwable th){MyUtil.msgError(th);}
        });
        
        MyToolBarTextButton trySharedButton = (MyToolBarTextButton)mainLayout.findViewById(R.id.trySharedButton);
        trySharedButton.myInit();
        trySharedButton.setOnClickListener((View v) -> {
          try{
            // For a quiz, trying it counts as a download and is reported at once. A word list is
            // reported only when it is saved.
            if (MyUtil.stringToBoolean(category_is_quiz)){
              setToDownloaded();
            }
            MyVector learnWordVector = new MyVector();
            String word_code;
            String en_word;
            String hu_word;
            String en_spec_chars;
            String speech_part;
            String detail_mp3_code;
            MyWordData curWordData;
            // Each row first loads the stored word by its code. If that word lacks either side,
            // the row's own column values are used instead. Rows that still lack a side are
            // dropped, so the game receives only complete pairs; for example, an unknown code with
            // an empty column 3 is skipped.
            for(int i=0; i<downloadSharedDS.getRowCount(); i++){
              word_code = downloadSharedDS.getStringValueAt(i, 0);
              en_word = downloadSharedDS.getStringValueAt(i, 2);
              hu_word = downloadSharedDS.getStringValueAt(i, 3);
              en_spec_chars = downloadSharedDS.getStringValueAt(i, 12);
              speech_part = downloadSharedDS.getStringValueAt(i, 13);              
              detail_mp3_code = downloadSharedDS.getStringValueAt(i, 15);              
              curWordData = new MyWordData(word_code);
              curWordData.initFull();
              // Fall back to the edited row data when the stored word is incomplete
              if (MyUtil.isEmpty(curWordData.us_word) || 
                  MyUtil.isEmpty(curWordData.hu_word)){
                curWordData = new MyWordData(word_code, en_word, hu_word, en_spec_chars, detail_mp3_code);
              }
              if (!MyUtil.isEmpty(curWordData.us_word) && !MyUtil.isEmpty(curWordData.hu_word)){
                learnWordVector.add(curWordData);           
              }
            }
            // The game runs on this in-memory vector under a CUSTOM category, so trying a list
            // saves nothing.
            AppUIUtil.openGameTeacherSubPanel(
                new MyModuleCategorySubCategory("CUSTOM", null, null, null),  
                null, true, 
                category_image_url, 
                category_lang1, 
                category_lang2, 
                category_is_quiz, 
                category_quiz_header_xml, 
                learnWordVector);
          }catch(Throwable th){MyUtil.msgError(th);}
        });

        downloadSharedListView = (MyCategoryEditListView)mainLayout.findViewById(R.id.downloadSharedListView);
        // The sort reorders downloadSharedDS itself. The list shows rows in this order, and
        // saveAndLearnCategory2 numbers the saved items in the same order.
        downloadSharedDS.sort(1, false);
        downloadSharedListView.getMyAdapter().myInit(downloadSharedDS, this, this, false);
        downloadSharedListView.myRefresh();
        
        SpecUtil.addSubviewInCenter( this, mainLayout );
    }
    
    public MyStackMainPanel getStackMainPanel(){
      return myStackMainPanel;
    }
    
    /**
     * A refresh is needed when either the main panel or this panel has flagged one.
     */
    public void checkRefreshSubPanel() throws Throwable{
      if (myStackMainPanel.mustRefresh || mustRefreshSubPanel){
        refreshSubPanel();
      }
    }
    
    /**
     * Only the flag is cleared; the view is not rebuilt.
     */
    public void refreshSubPanel() throws Throwable{
      mustRefreshSubPanel = false;
    }
    
    public void activateSubPanel() throws Throwable{
    }
    
    /**
     * Playback is paused when another panel takes over, so audio does not keep running behind it.
     */
    public void deactivateSubPanel() throws Throwable{
      if (myPlayMp3.isPlaying()){
        myPlayMp3.pausePlay();
      }
    }
    
    public boolean canCloseSubPanel() throws Throwable{
      return true;
    }
    
    /**
     * Closing stops playback for good and removes the player's test files.
     */
    public void closeSubPanel() throws Throwable{       
      myPlayMp3.stopPlay();
      myPlayMp3.deleteTestFiles();
      try{
        // A failure in the sync check is shown, but closing still completes.
        MySyncDisplayThread.checkSync();
      }catch(Throwable th){MyUtil.msgError(th);}
    }
    
    public LinearLayout getStackSubPanelContentLayout() throws Throwable{
      return this;
    }

    @Override
    public String getStackSubPanelTitle() throws Throwable{
      return curTitle;
    }
    
    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable{
      // Only the top panel may set the action bar. This panel hides the search, spec, download and
      // read menus and leaves only the other menu, which opens operation_OTHER_MENU.
      if (myStackMainPanel.isLastStackSubPanel(this)){ 
        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(true);
        MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
      }
    }
    
    public void changeOrientation(boolean landScapeMode) throws Throwable{
    }
    
    public void changeNightMode() throws Throwable{
    }    
    
    public MyPlayMp3 getPlayMp3() throws Throwable{
      return myPlayMp3;
    }
        
    public void startPlayPlus(){
    }
    
    /**
     * Called by the player after each item, and hands the choice of the next play step to
     * MyLearnUtil.
     */
    public void playNextPlus() throws Throwable{
      MyLearnUtil.interpretNextPlayOperation(myPlayMp3);
    }
    
    public void stopPlayPlus(){
    }
      
    public void pausePlayPlus(){
    }
    
    public void setCategoryItemChanged(boolean changed){
    }    
    
    public void deleteEditItemLayout(int editItemPos){
    }    
    
    public ListView getCategoryEditListView() throws Throwable{
      return downloadSharedListView;
    }
    
    /**
     * The header row writes the user's edits back through these setters, and saveAndLearnCategory2
     * saves the edited values.
     */
    public void setCategoryHeaderNameChanged(String category_name){
      this.category_name = category_name;
    }    

    public void setCategoryHeaderDescriptionChanged(String category_description){
      this.category_description = category_description;
    }
    
    public void setCategoryHeaderFolderNameChanged(String category_folder_name){
      this.category_folder_name = category_folder_name;
    }    
        
    public String getCategoryHeaderName(){
      return category_name;
    }
    
    public String getCategoryHeaderDescription(){
      return category_description;
    }

    public String getCategoryHeaderFolderName(){
      return category_folder_name;
    }
    
    public String getSharedState(){
      return category_shared;
    }
    
    public void setCategorySharedStateChanged(String category_shared){
    }    

    /**
     * Keeps the new image until saving. The URL and author take effect at once, and the file data
     * is written only when the list is saved.
     */
    public void setCategoryHeaderFileChanged(String category_image_tmpfilename, 
            byte[] category_image_tmpdata, 
            String category_image_url,
            String category_image_author)
    {
      this.category_image_tmpfilename = category_image_tmpfilename;
      this.category_image_tmpdata = category_image_tmpdata;
      this.category_image_url = category_image_url;
      this.category_image_author = category_image_author;
    }    
    
    public String getCategoryHeaderImageTmpFileName(){
      return category_image_tmpfilename;
    }
    
    public byte[] getCategoryHeaderImageTmpData(){
      return category_image_tmpdata;
    }
    
    public String getCategoryHeaderImageUrl(){
      return category_image_url;
    }
    
    public String getCategoryHeaderImageAuthor(){
      return category_image_author;
    }
        
    /**
     * The first language serves as the En side and the second as the Hu side of the header.
     */
    public String getCategoryHeaderLangEn(){
      return category_lang1;
    }
    
    public String getCategoryHeaderLangHu(){
      return category_lang2;
    }
    
    public String getCategoryHeaderIsQuiz(){
      return category_is_quiz;
    }
    
    /**
     * A name is required. When it is empty, an error is shown, position 0 of the list is marked as
     * last clicked, and saving stops.
     */
    public boolean checkCategory(){
      if (MyUtil.isEmpty(category_name)){
        MyUtil.msgError(
            MyUtil.fordit(R.string.You_must_fill_in_this_field_)+" ("+
            MyUtil.replaceAll(MyUtil.fordit(R.string.Word_list_name_), ":", "")+")"
        );
        downloadSharedListView.setLastClickedPosition(0);
        return false;
      }
      return true;
    }
    
    /**
     * Finds an earlier download by matching the origin program type, module, category and
     * registration id.
     */
    public void saveAndLearnCategory() throws Throwable{
      MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(
          null, null, 
          orig_program_type, orig_module_code, 
          orig_category_code, orig_reg_email_id, 
          0
      );
      final String category_code;
      // A null store or zero rows means there is no earlier copy, and so does an empty code.
      if (ds != null && ds.getRowCount()>0){
        category_code = ds.getStringValueAt(0, "category_code");
      }else{
        category_code = null;
      }
      if (MyUtil.isEmpty(category_code)){
        saveAndLearnCategory2(null);
      }else{
        DialogInterface.OnClickListener refreshOnClickListener = 
            (dialog, id) -> {
          try{
            saveAndLearnCategory2(category_code);
          }catch(Throwable th){MyUtil.msgError(th);}
        };
        DialogInterface.OnClickListener newOnClickListener = 
            (dialog, id) -> {
          try{
            saveAndLearnCategory2(null);
          }catch(Throwable th){MyUtil.msgError(th);}
        };
        // Refresh overwrites the existing category under its old code, Download creates a new
        // category, and Cancel has no listener, so nothing is saved.
        MyUtil.msgYesNoCancel (
            MyUtil.fordit(R.string.Save), 
            MyUtil.fordit(R.string.This_word_list_have_been_already_downloaded_), 
            refreshOnClickListener, 
            newOnClickListener, 
            null,
            MyUtil.fordit(R.string.Refresh), 
            MyUtil.fordit(R.string.Download), 
            MyUtil.fordit(R.string.Cancel)
        );
      }
    }
    
    /**
     * A null or empty prev_category_code creates a new category; otherwise the category with that
     * code is overwritten.
     */
    public void saveAndLearnCategory2(String prev_category_code) throws Throwable{
      if (!checkCategory()){
        return;
      }
      MyHashSet prevWordCodes = new MyHashSet();
      
      String category_code = prev_category_code;
      
      // Collects the word codes already in the old category. Each saved row removes its own code,
      // and whatever remains at the end is deleted, so the refreshed category holds exactly the
      // current rows.
      if (!MyUtil.isEmpty(prev_category_code)){
        MyDataStore prevDS = 
            AppUtil.getSysDataDb().getLearnCategoryDetails(
                "CUSTOM", 
                category_code, 
                null, true);
        int curCol = prevDS.getColumnNumber("word_code");
        for(int rowi=0; rowi<prevDS.getRowCount(); rowi++){
          prevWordCodes.add(prevDS.getStringValueAt(rowi, curCol));
        }            
      }else{
        category_code = MyLearnUtil.getNewCategoryCode();
      }
      String subcategory_flag = "N";
      // The category is flagged as having subcategories as soon as any row has a non-empty column
      // 9.
      for(int rowi=0; rowi<downloadSharedDS.getRowCount(); rowi++){
        if (!MyUtil.isEmpty(downloadSharedDS.getStringValueAt(rowi, 9))){
          subcategory_flag = "Y";
          break;
        }
      }
      try{    
        // All header updates, the image, the items and the deletions commit together. On any
        // failure they are rolled back and the error is rethrown, so the UI steps after the try
        // block run only after a successful commit.
        AppUtil.getSysDataDb().beginTransaction();
        
        AppUtil.getSysDataDb().updateLearnCategoryName(
            "CUSTOM", 
            category_code, category_name, 
            category_description);
        AppUtil.getSysDataDb().updateLearnCategoryFolderName(
            "CUSTOM", 
            category_code, category_folder_name);
        AppUtil.getSysDataDb().updateLearnCategoryLangsAndTags(
            "CUSTOM", 
            category_code, 
            category_lang1, 
            category_lang2, 
            category_is_quiz,
            category_quiz_header_xml,
            category_difficulty,
            category_primary_tag,
            category_tags);
        AppUtil.getSysDataDb().updateLearnCategoryShared(
            "CUSTOM",
            category_code, category_shared);
        AppUtil.getSysDataDb().updateLearnCategoryOrig(
            "CUSTOM",
            category_code, 
            orig_program_type,
            orig_module_code, 
            orig_category_code, 
            orig_reg_email_id);
        AppUtil.getSysDataDb().updateLearnCategorySubcategory
            ("CUSTOM", category_code, subcategory_flag);

        // The image is shrunk to fit the maximum size and saved. The temporary file name becomes
        // the stored URL, and the pending data is cleared so a later save does not write the image
        // again.
        if (!MyUtil.isEmpty(category_image_tmpfilename)){
          category_image_tmpdata = SpecUtil.convertBigImage(category_image_tmpdata, 
              MyImageDownload.maxImageWidth, 
              MyImageDownload.maxImageLength);
          String toCategoryImageFileName = MyImageDownload.getImageFileName(category_image_tmpfilename, true);
          MyUtil.saveToFile(category_image_tmpdata, toCategoryImageFileName, false);
          category_image_url = category_image_tmpfilename;
          category_image_tmpdata = null;
          category_image_tmpfilename = null;
        }
        AppUtil.getSysDataDb().updateLearnCategoryImageUrl("CUSTOM",
          category_code, category_image_url, category_image_author
        );

        String word_code;      
        String en_word;
        String hu_word;
        String en_spec_chars;
        String speech_part;
        String dialog_code;        
        String subcategory;
        int itemNo = 0;
        for(int rowi=0; rowi<downloadSharedDS.getRowCount(); rowi++){
          word_code = downloadSharedDS.getStringValueAt(rowi, 0);
          en_word = downloadSharedDS.getStringValueAt(rowi, 2);
          hu_word = downloadSharedDS.getStringValueAt(rowi, 3);
          subcategory = downloadSharedDS.getStringValueAt(rowi, 9);
          en_spec_chars = downloadSharedDS.getStringValueAt(rowi, 12);
          speech_part = downloadSharedDS.getStringValueAt(rowi, 13);          
          dialog_code = downloadSharedDS.getStringValueAt(rowi, 15);          
          // A numeric code with no local word is treated as new, unless isWORDZIEGO is set. For
          // example, an unknown numeric code with the words "cat" and "macska" is cleared and then
          // regenerated from those two words.
          if (MyLearnUtil.isNumericWordCode(word_code) && !AppConstants.isWORDZIEGO
              && !AppUtil.getSysDataDb().isLearnWordExists(word_code)){
            word_code = null;
          }
          // A row with no code and neither word carries nothing to save.
          if (word_code == null && MyUtil.isEmpty(en_word) && MyUtil.isEmpty(hu_word)){
            continue;
          }
          // A custom-generated code whose words have both been emptied is skipped as well, so its
          // old entry stays in prevWordCodes and is deleted.
          if (MyLearnUtil.isCustomGeneratedCode(word_code) && MyUtil.isEmpty(en_word) && MyUtil.isEmpty(hu_word)){
            continue;
          }
          // itemNo counts only the rows that are written, so item numbers have no gaps. If the row
          // at index 1 of three is skipped, the others get items 1 and 2.
          itemNo = itemNo + 1;
          if (word_code == null){
            word_code = 
                MyLearnUtil.generateWordCode(en_word, hu_word, MyUtil.stringToBoolean(category_is_quiz));
            // The generated code is written back into the store, so a repeated save on this panel
            // reuses it instead of generating another.
            downloadSharedDS.setValueAt(word_code, rowi, 0);
          }
          MyLearnUtil.saveCustomCategoryItem(category_code, itemNo, subcategory, 
              word_code, en_word, hu_word, en_spec_chars, speech_part, dialog_code, false);
          if (!MyUtil.isEmpty(word_code)){
            prevWordCodes.remove(word_code);          
          }
        }    
        
        // Codes still in the set were in the old category but not among the saved rows.
        Iterator it = prevWordCodes.iterator();
        while (it.hasNext()){
          word_code = (String)it.next();
          AppUtil.getSysDataDb().deleteLearnCategoryDetail(
              "CUSTOM", 
              category_code, word_code, true);
        }
        // After the explicit deletes, the unused custom details and words are cleaned up and the
        // custom category data is recalculated, all inside the same transaction.
        AppUtil.getSysDataDb().deleteLearnCategoryDetailsUnusedCustom(true);
        AppUtil.getSysDataDb().deleteLearnWordsUnusedCustom(true);
        MyLearnUtil.recalculateCategories("CUSTOM");
        
        AppUtil.getSysDataDb().commitTransaction();        
      }catch(Throwable th){
        AppUtil.getSysDataDb().rollbackTransaction();        
        throw th;
      }
      // After the commit, every panel is marked for refresh, and the search results are redrawn
      // when that panel exists.
      AppUIUtil.myAppMainPanel.mustRefreshAll();   
      if (AppUIUtil.mySearchSubPanel != null){
        AppUIUtil.mySearchSubPanel.searchResultExpandableListView.myRefresh();
      }
      MyUtil.myToast(MyUtil.fordit(R.string.Own_word_list_)+" "+category_name);
      // This panel leaves the stack before the download is reported and before the question about
      // viewing the list is posted.
      myStackMainPanel.goBack();
      setToDownloaded();      
      askToViewDownloadedWordlist();
    }
    /**
     * Guards each panel instance. The flag is set before the request starts, so a second try or
     * save never sends the report again, even if the first request failed.
     */
    private boolean isDownloaded = false;
    // Notifies the server once that this shared list was downloaded
    public void setToDownloaded(){
      if (isDownloaded){
        return;
      }
      isDownloaded = true;
      Runnable runnable = () -> {
        try{
          // The module and category codes are joined with "|". Each value is Base64-encoded and
          // then URL-encoded before it goes into the query. Errors in the request are ignored, so
          // a failed report never reaches the user.
          String table_unique_code = orig_module_code + "|" + orig_category_code;          
          StringBuilder urldata = new StringBuilder(500);
          urldata.append("https://www.vocabsync.example/");
          urldata.append("sync/downloaded.php");
          urldata.append("?program_type="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(AppUtil.getProgramType())));
          urldata.append("&reg_email_id="+orig_reg_email_id);         
          urldata.append("&table_unique_code="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(table_unique_code)));
          urldata.append(MySearchSharedThread.getDeviceIdentifiersForURL());
          MyUtil.getHttpUrlData(urldata.toString());
        }catch(Throwable th){}
      };
      MyProgressDialog myProgressDialog = new MyProgressDialog(runnable);
      myProgressDialog.show();            
    }
    
    public void askToViewDownloadedWordlist(){
      // Posting lets the question appear after the panel change has finished. While the
      // QUESTION_DOWNLOAD_SHARED property is "YES" (which is also its default), the question is
      // asked. Never ask again stores "NO", and No only closes the dialog.
      MyUtil.post(
        () -> {
          try{
            String propertyName = "QUESTION_DOWNLOAD_SHARED";
            if (AppUtil.getSysDataDb().getProperty(propertyName, "YES").equals("YES")){
              DialogInterface.OnClickListener yesaction = 
                  (dialog, id) -> {
                try{
                  AppUIUtil.openAndLoadCategorySubPanel();
                }catch(Throwable th){MyUtil.msgError(th);}
              };
              DialogInterface.OnClickListener neveraction = 
                  (dialog, id) -> {
                try{                  
                  AppUtil.getSysDataDb().setProperty(propertyName, "NO");
                }catch(Throwable th){MyUtil.msgError(th);}                
              };
              MyUtil.msgYesNoCancel (
                  MyUtil.fordit(R.string.Own_word_list_)+" "+category_name, 
                  MyUtil.fordit(R.string.View_the_downloaded_word_list), 
                  yesaction, 
                  null, 
                  neveraction, 
                  MyUtil.fordit(R.string.Yes), 
                  MyUtil.fordit(R.string.No), 
                  MyUtil.fordit(R.string.Never_ask_again)
              );
            }
          }catch(Throwable th){}
        }
      );      
    }
    
    /**
     * Returning false leaves every key to the default handling.
     */
    public boolean handleKeyDown(int keyCode) throws Throwable{
      return false;
    }
    public boolean handleKeyUp(int keyCode) throws Throwable{
      return false;
    }

    /**
     * The only extra operation is a problem report, which carries the four origin identifiers of
     * the shared list.
     */
    public void operation_OTHER_MENU() throws Throwable{
      MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));
      myAlert.addButton(MyUtil.fordit(R.string.Report_a_problem), () -> { 
        try{
          MyReportProblem.reportProblem(orig_reg_email_id, orig_program_type, orig_module_code, orig_category_code); 
        }catch(Throwable th){MyUtil.msgError(th);}
      });
      myAlert.addCancelButton();
      myAlert.show();
    }
    public void operation_SPEC_MENU() throws Throwable{
    }
    public void operation_PREVIOUS() throws Throwable{
    }
    public void operation_NEXT() throws Throwable{
    }
}
