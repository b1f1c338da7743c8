/*
 * Builds and refreshes a stack panel that lists the word-list categories of one learning module,
 * or of the user's own lists when the module code is "CUSTOM". The lists sit in an expandable list
 * grouped into free, paid and named folder groups. loadCategorySubPanel does the main work: it
 * prepares the databases, works out the module's registration state, inflates the layout, wires
 * the navigation items, fills the adapter from the stored category rows, and restores folder
 * expansion and scroll position. The stack callbacks (refresh, activate, deactivate, close, title)
 * reuse that method and the fields it sets, so it must have run before changeOrientation or the
 * select-mode methods touch the views. Multi-selection collects tab-separated category paths in
 * selectedCategoryV, and operation_selectMultiple turns them into a learning session.
 */
package hu.lanroto.learn;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.edit.MyCategoryNewDialog;
import hu.lanroto.edit.MyCategoryNewDialogInterface;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/**
 * The panel is both the view that hosts the inflated category layout and the stack callback
 * object, which is why getStackSubPanelContentLayout returns this.
 */
public class MyCategorySubPanel extends LinearLayout implements MyStackSubPanelInterface {
    
    /**
     * When true, checkRefreshSubPanel reloads the panel; refreshSubPanel clears only this flag,
     * not the stack's mustRefresh.
     */
    public boolean mustRefreshSubPanel = false;
    
    private MyStackMainPanel myStackMainPanel;
    
    /**
     * Module being shown; the literal "CUSTOM" selects the user's own word lists, which have no
     * module word database.
     */
    String curModuleCode;
    /**
     * Module code of the previous load; the saved scroll position is reapplied only when a reload
     * shows that same module again.
     */
    String oldcurModuleCode;
    LinearLayout categoryLayout;  
    
    Button nextButton;
    
    FrameLayout categoryItemsLinearLayout;
    public MyCategoryExpandableListView myCategoryExpandableListView;
    public MyCategoryExpandableAdapter myCategoryExpandableAdapter;

    LinearLayout commentLinearLayout;
    
    /**
     * Rebuilt on every load, for example "Module: " plus the module name; returned by
     * getStackSubPanelTitle and pushed to the action bar.
     */
    public String curTitle = "";
    
    public boolean isSelectMode = false;
    /**
     * Selected entries as tab-separated strings of category code, folder name and subcategory
     * code, parsed in operation_selectMultiple; emptied when select mode ends and on every load.
     */
    public MyVector selectedCategoryV = new MyVector();
    /**
     * Vertical scroll offset of the list, saved by operation_selectMultiple before a learning
     * session starts and reapplied by the next load of the same module.
     */
    public int lastCategoryScrollPosition=0;
    
    //*****************************************************
    
    public MyCategorySubPanel(AppCompatActivity pApp, MyStackMainPanel pMyStackMainPanel) {
        // Only stores the owning stack; nothing is inflated until loadCategorySubPanel runs, so
        // every view field stays null until then.
        super(pApp);
        myStackMainPanel = pMyStackMainPanel;
    }

    //*****************************************************

    public void loadCategorySubPanel(String pCurModuleCode) throws Throwable     {

        //***

        MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
        
        //***
        
        if(MyDbUtil.getInstance().wlV == null || MyDbUtil.getInstance().wlV.size() == 0) {
            // The databases are opened only when the word-list vector is missing or empty, so
            // later loads reuse the ones already open.
            MyDbUtil.openDatabases();
        }
        
        //******************** check tanulás napok száma *******************
        
        try {
            // csökkenti a regisztrációs napokat
            AppUtil.decreaseRegDays();
        } catch(Throwable t) {
            // A failure while decreasing the registration days is reported but does not stop the
            // panel from loading.
            MyUtil.msgError(t);
        }
    
        
        //*********************
        
        MyWordLearningDbFile cur_wl = null;

        // Own lists have no word database, so cur_wl stays null for "CUSTOM", and every later
        // registration and IS_FREE lookup is skipped.
        if("CUSTOM".equals(pCurModuleCode) == false) {
            
            cur_wl = MyDbUtil.getWordDb(pCurModuleCode);
            if(cur_wl == null) {
                // With no downloaded files for the module, the error is shown and the method
                // returns before the layout is touched, leaving the panel as it was.
                MyUtil.msgError(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) + " " + pCurModuleCode);
                return;
            }
        } 
        
        
        // ha még nem volt kiszámolva a statisztika akkor most kiszámolja
        String recalculateStr = AppUtil.getSysDataDb().getProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        // Category statistics are recalculated when the system flag asks for it, and the flag is
        // set back to "N" only after the recalculation returns, so an exception leaves it set for
        // the next load.
        if("Y".equals(recalculateStr)) {
            MyLearnUtil.recalculateAllCategories(null, true);

            AppUtil.getSysDataDb().setProperty("NEED_RECALCULATE_LEARNCATEGORY", "N");
        }
        
        curModuleCode = pCurModuleCode;
        // The current module's database is checked first; unless isA1A2B1B2TOURECON is true for
        // that module, every loaded word database is checked as well.
        MyLearnUtil.checkAndUpdateCurrentDb(pCurModuleCode, true);

        if(MyDbUtil.isA1A2B1B2TOURECON(pCurModuleCode) == false) {
            for(int i=0; i<MyDbUtil.getInstance().wlV.size(); i++) {
                MyLearnUtil.checkAndUpdateCurrentDb(MyDbUtil.getInstance().wlV.get(i).getModuleCode(), true);
            }
        }

        //**** Ha WORDLEARNING modult nézi
        
        Date expirationDate = null;
        
        // isRegistered decides whether "Y" rows may go to the free group, while isRegistered2 only
        // picks the paid group's title; for multi-type modules isRegistered starts false and is
        // reassigned per row further down.
        boolean isRegistered = false;
        
        boolean isRegistered2 = false; // valamelyik kiskapus regisztráció

        // Parallel vectors: index i of the date vector holds the expiration date of the shareware
        // type at index i of registeredExtV.
        MyVector registeredExtV = new MyVector();
        MyVector registeredExpirationDateExtV = new MyVector();
        
        
        if(cur_wl != null) {
            // A module carrying several shareware types counts as registered for the title if any
            // one of them is registered; expirationDate ends as the last non-null date in list
            // order, whether or not that type is registered.
            if(cur_wl.isSharewareModuleExt() == true) {
                // ShareWare modul benne van a WordLearning modulban
                MyVector sharewareTypeExtV = cur_wl.getSharewareTypeExtV();
                for(int iii=0; iii< sharewareTypeExtV.size(); iii++) { 
                    String shareWareType = (String)sharewareTypeExtV.get(iii);
                    boolean isRegistered_ext = MyRegUtil.getMyReg().isRegisteredByShareware(shareWareType);
                    Date expirationDate_ext = MyRegUtil.getMyReg().getExpirationDateByShareware(shareWareType);

                    if(isRegistered_ext == true) {
                        registeredExtV.add(shareWareType);
                        registeredExpirationDateExtV.add(expirationDate_ext);
                    }
                    if(isRegistered_ext == true) {
                        isRegistered2 = true;
                    }
                    if(expirationDate_ext != null) {
                        expirationDate = expirationDate_ext;
                    }
                } // for

            } else {
                // A module with a single shareware type uses that type for both flags and for the
                // expiration date.
                isRegistered = MyRegUtil.getMyReg().isRegisteredByShareware(cur_wl.getSharewareType());
                isRegistered2 = isRegistered;
                expirationDate = MyRegUtil.getMyReg().getExpirationDateByShareware(cur_wl.getSharewareType()); 
                if(expirationDate == null) {
                    expirationDate = null; // nem regisztrált
                }
            }
        }
        
        //**** Betölti a layout xml-t
        
        categoryLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_category);

        // The navigation items (home, own, download, game) each open another panel; errors from
        // those calls are shown instead of thrown out of the click handler.
        LinearLayout homeModuleLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.homeModuleLinearLayout);
        homeModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AppUIUtil.openAndLoadHomeSubPanel();
                    
                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
        });

        // The home item takes the highlight colour for any real module, and always when
        // AppConstants.isWORDZIEGO is set, in which case its label becomes the "Own" text; the own
        // item is highlighted only for "CUSTOM".
        if("CUSTOM".equals(pCurModuleCode) == false || AppConstants.isWORDZIEGO == true ) {
            ImageView homeModuleImageView = (ImageView)categoryLayout.findViewById(R.id.homeModuleImageView);
            homeModuleImageView.setImageDrawable(SpecUtil.getColorizedDrawable(homeModuleImageView.getDrawable(), SpecUtil.getResourceColor(R.color.MyBlue2)));
            
            TextView homeModuleTextView = (TextView)categoryLayout.findViewById(R.id.homeModuleTextView);
            homeModuleTextView.setTextColor(SpecUtil.getResourceColor(R.color.MyBlue2));

            if(AppConstants.isWORDZIEGO == true ) {
                // Saját	
                homeModuleTextView.setText(MyUtil.fordit(R.string.Own));
            }
        }

        LinearLayout ownModuleLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.ownModuleLinearLayout);
        ownModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AppUIUtil.openAndLoadCategorySubPanel();

                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
        });

        if("CUSTOM".equals(pCurModuleCode) == true) {
            ImageView ownModuleImageView = (ImageView)categoryLayout.findViewById(R.id.ownModuleImageView);
            ownModuleImageView.setImageDrawable(SpecUtil.getColorizedDrawable(ownModuleImageView.getDrawable(), SpecUtil.getResourceColor(R.color.MyBlue2)));

            TextView ownModuleTextView = (TextView)categoryLayout.findViewById(R.id.ownModuleTextView);
            ownModuleTextView.setTextColor(SpecUtil.getResourceColor(R.color.MyBlue2));
        }
        
        if(AppConstants.isWORDZIEGO == true) {
            // Saját menupont ne legyen
            ownModuleLinearLayout.setVisibility(View.GONE);
        }
    
        LinearLayout downloadModuleLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.downloadModuleLinearLayout);
        downloadModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AppUIUtil.openAndLoadSearchSharedSubPanel();
                    
                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
        });

        LinearLayout gameModuleLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.gameModuleLinearLayout);
        gameModuleLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    AppUIUtil.openAndLoadGameStudentSubPanel();
                    
                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
        });
        
        
        categoryItemsLinearLayout = (FrameLayout)categoryLayout.findViewById(R.id.categoryItemsLinearLayout);
        
        nextButton = (Button)categoryLayout.findViewById(R.id.nextButton);
        // The translated "Select:" text is used without its colon; the button stays hidden until
        // operation_selectMode(true) shows it.
        nextButton.setText(MyUtil.replaceAll(MyUtil.fordit(R.string.Select_), ":", ""));
        nextButton.setVisibility(View.GONE);

        // Each load builds a new adapter, so any earlier selection is dropped and select mode is
        // reset to match the hidden button.
        selectedCategoryV.clear();
        isSelectMode = false;
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                operation_selectMultiple();
            }
        });
        
        // ***** MyListView-k ********************************************************************************************************

        myCategoryExpandableListView = (MyCategoryExpandableListView)categoryLayout.findViewById(R.id.myCategoryExpandableListView);
        myCategoryExpandableListView.setDividerHeight(0);

        // The adapter receives this panel and the group and item layouts; every group and child
        // below is added through it.
        myCategoryExpandableAdapter =new MyCategoryExpandableAdapter(getContext(), this, R.layout.layout_expandable_group, R.layout.layout_category_item);
        myCategoryExpandableListView.setAdapter(myCategoryExpandableAdapter);

        // ***********************************************
        
        String freeWordKeyTitle = MyUtil.fordit(R.string.Free_word_lists);
        if("CUSTOM".equals(curModuleCode) == true) {
            freeWordKeyTitle = MyUtil.fordit(R.string.Own_word_lists);
        }

        // The free and paid groups are created first, with source keys built from the module code,
        // for example "ABC_FREE" and "ABC_NOTFREE"; those keys are also the names under which
        // folder expansion state is stored. Only the free group gets the "WHITEBG" object.
        int freeWordListGroupNumber = myCategoryExpandableAdapter.addGroup(freeWordKeyTitle.toUpperCase(), curModuleCode + "_FREE", null);
        myCategoryExpandableAdapter.setGroupObj(freeWordListGroupNumber, "WHITEBG");
        
        int payWordListGroupNumber = myCategoryExpandableAdapter.addGroup(MyUtil.fordit(R.string.Pay_word_lists).toUpperCase(), curModuleCode + "_NOTFREE", null);
        myCategoryExpandableAdapter.setGroupObj(payWordListGroupNumber, "");
        
        // Maps a trimmed folder name to its group number, so every category in the same folder
        // lands in one group.
        MyHashMap folderPositionHM = new MyHashMap(); // mappanév -> csoport sorszáma

        /////// Click group - csak akkor történik meg ha kattintott rá
        
        myCategoryExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so when only one group exists it cannot be
                // collapsed; a collapsed group, or any click while two or more groups exist, is
                // left to the default expand or collapse.
                if(myCategoryExpandableListView.isGroupExpanded(groupPosition) == true && myCategoryExpandableAdapter.groupDS.getGroupCount() <= 1) {
                    return true;  // ekkor a mappának nem lehet zárni (ha kevesebb mint 2 mappa van)
                }
                
                return false;
            }
        });

        myCategoryExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                try {
                    // The collapsed state is persisted under the group's source key; the bounds
                    // check skips positions outside the current groupDS.
                    if(groupPosition >= 0 && groupPosition < myCategoryExpandableAdapter.groupDS.getGroupCount()) {
                        String folderName = (String)myCategoryExpandableAdapter.groupDS.getGroupSource(groupPosition);

                        // beállítja, hogy milyen mappák vannak lezárva
                        MyLearnUtil.setCategoryFolderExpanded(folderName, false);
                    }
                    
                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
         });
        
        myCategoryExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                try {
                    // Mirrors the collapse listener, storing the same source key as expanded.
                    if(groupPosition >= 0 && groupPosition < myCategoryExpandableAdapter.groupDS.getGroupCount()) {

                        String folderName = (String)myCategoryExpandableAdapter.groupDS.getGroupSource(groupPosition);
                        
                        // beállítja, hogy milyen mappák vannak lezárva
                        MyLearnUtil.setCategoryFolderExpanded(folderName, true);
                    }
                    
                } catch (Throwable t)    {
                    MyUtil.msgError(t);
                }
            }
         });
        
        
        //***
       
        if("CUSTOM".equals(curModuleCode) == true) {
            // Own lists show their title plus the program name; modules show "Module: " and the
            // module name.
            curTitle = MyUtil.fordit(R.string.Own_word_lists);
            curTitle += " - " + AppUtil.getProgramNameStr();
        } else {
            curTitle = MyUtil.fordit(R.string.Module) + ": " + MyLearnUtil.getModuleName(curModuleCode);
        }
        
        // Only the topmost panel of the stack may change the action bar title or clear the
        // keep-screen-on flag.
        if(myStackMainPanel.isLastStackSubPanel(this) == true) {
            AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        
            SpecUtil.clearFlagKeepScreenOn();
            
        }
        
        fillStackSubPanelTitleLayout();
       
        //*** Category
       
        int forBoughtCheckColumnNumber = -1; // alapból
        // For real modules the free flag comes from the IS_FREE column of the module's category
        // table; for "CUSTOM" the index stays -1 and is not read, because every own list is marked
        // "Y" below.
        if(!"CUSTOM".equals(pCurModuleCode) && cur_wl != null) {
            forBoughtCheckColumnNumber = cur_wl.englishCategoryDS.getColumnNumber("IS_FREE"); 
        }

        //***
        
        boolean isCustom = "CUSTOM".equals(curModuleCode) ? true : false;
        
        // The third argument is 1 for own lists and 0 for modules.
        MyDataStore categorySumDS = AppUtil.getSysDataDb().getLearnCategories(curModuleCode, null, isCustom?1:0);
        
        // Adapter col-k ***
        
        int category_code_col = categorySumDS.getColumnNumber("category_code");
        int folder_name_col = categorySumDS.getColumnNumber("folder_name");
        int subcategory_col = categorySumDS.getColumnNumber("subcategory");
        
        // ahol subcategory = Y, ott minden alkategóriához külön sor kell
        
        MyHashMap extra_categoryCodesForExtraRowHM = new MyHashMap(); // key = sor hozzáadás után (azért + 1), value = subcategory_code
        
        // The loop bound is re-read on each pass, so inserted rows extend it, and the row += 1
        // steps skip over them. Example: if row 3 has subcategory "Y" with codes A and B, a copy
        // of row 3 goes to index 4 (4 mapped to A) and row becomes 4. A second copy goes to 5 (5
        // mapped to B), row becomes 5, and the loop continues at 6, the former row 4. The original
        // row 3 keeps no subcategory code.
        for(int row=0; row<categorySumDS.getRowCount(); row++) {
            String category_code = categorySumDS.getStringValueAt(row, category_code_col);
            
            String subcategory = categorySumDS.getStringValueAt(row, subcategory_col);
            
            if("Y".equals(subcategory) == true) {
                // categorycode

                MyDataStore subCategoryDS = AppUtil.getSysDataDb().getLearnCategoryDetailSubcategories(curModuleCode, category_code);
                
                for(int iii=0; iii<subCategoryDS.getRowCount(); iii++) {
                    String subcategory_code_value = subCategoryDS.getStringValueAt(iii, "subcategory_code");
                    if(MyUtil.isEmpty(subcategory_code_value) == false) {
                        MyVector rowV = categorySumDS.getFullRow(row);
                        // The row vector is cloned so the inserted copy does not share its vector
                        // with the original row.
                        rowV = (MyVector)rowV.clone();
                        categorySumDS.insertRow(rowV, row + 1);
                        
                        extra_categoryCodesForExtraRowHM.put(row + 1, subcategory_code_value);
                        
                        row += 1;
                    }
                }
            }
        }
        
        // The count is taken after the expansion, so the inserted subcategory rows are included.
        int rowNumber = categorySumDS.getRowCount();

        //***
        
        for(int row=-1; row<rowNumber; row++) {
            String category_code = null;
            String folder_name = null;
            String forBought = null; // Y vagy N
            
            // That extra child is left out when isWORDZIEGO is set, for own lists with fewer than
            // two categories, and for multi-type shareware modules. It is marked "Y" for own lists
            // and "N" for modules, so for a module it lands in the paid group.
            if(row == -1) {
                
                if(AppConstants.isWORDZIEGO == true ) {
                    continue;
                }
                
                if("CUSTOM".equals(curModuleCode) == true) {
                    
                    int categoryNumber = AppUtil.getSysDataDb().getLearnCategoryCount("CUSTOM");
                    if(categoryNumber < 2) {
                        continue;
                    }

                    forBought = "Y";
                    category_code = "";
                } else {
                    if(cur_wl != null && cur_wl.isSharewareModuleExt() == true) {
                        continue;
                    }
                
                    category_code = "";
                    forBought = "N";
                }
                
            } else {
                category_code = categorySumDS.getStringValueAt(row, category_code_col);
                folder_name = categorySumDS.getStringValueAt(row, folder_name_col);
                
                // Every own list counts as "Y"; a module category missing from the module's table
                // counts as "N".
                if("CUSTOM".equals(curModuleCode) == true) {
                    forBought = "Y";
                } else {
                    if(cur_wl != null) {
                       int category_rowid = cur_wl.getCategoryCodeRowID(category_code);
                       
                       if(category_rowid != -1) {
                           forBought = cur_wl.englishCategoryDS.getStringValueAt(category_rowid, forBoughtCheckColumnNumber);
                       } else {
                           forBought = "N";
                       }
                   } else {
                       forBought = "N";
                   }
               }
            }
            
            // Only rows inserted by the expansion loop have a subcategory code; original rows and
            // row -1 get null.
            String subCategory_code = (String)extra_categoryCodesForExtraRowHM.get(row);

            int groupNumber = -1;
            
            // A "Y" row goes to the free group only while isRegistered is false. With a registered
            // single-type module every row lands in the paid group, whose title then reads as
            // purchased.
            if("Y".equals(forBought) == true && isRegistered == false) {
                groupNumber = freeWordListGroupNumber;
            } else {
                
                // For multi-type modules the row's forBought value is searched among the
                // registered shareware types, and isRegistered is set from the result; that value
                // then decides the free/paid test for the following rows.
                if(cur_wl != null && cur_wl.isSharewareModuleExt() == true) {
                    int pos = registeredExtV.indexOf(forBought);
                    if(pos != -1) {
                        Date expirationDate_ext = (Date)registeredExpirationDateExtV.get(pos);
                        isRegistered = true;
                    } else {
                        isRegistered = false;
                    }
                }
                
                groupNumber = payWordListGroupNumber;
            }

            // A non-empty folder name overrides the free/paid choice: the row joins a folder group
            // created the first time the trimmed name appears. For example, folder " Food " in
            // module ABC becomes group "FOOD" with source key "ABC_FOOD" and the trimmed name as
            // its second object.
            if(MyUtil.isEmpty(folder_name) == false) {
                folder_name = folder_name.trim();
                
                if(folderPositionHM.containsKey(folder_name) == true) {
                    groupNumber = ((Integer)folderPositionHM.get(folder_name)).intValue();
                } else {
                    groupNumber = myCategoryExpandableAdapter.addGroup(folder_name.toUpperCase(), curModuleCode + "_" + folder_name.toUpperCase(), null);
                    myCategoryExpandableAdapter.setGroupObj(groupNumber, "WHITEBG");
                    myCategoryExpandableAdapter.setGroupObj2(groupNumber, folder_name);
                    
                    folderPositionHM.put(folder_name, groupNumber);
                }
            }
            
            // The child carries the module and subcategory code; its category code is stored as
            // the child subtitle, using the child index that addChild returned.
            int childResult = myCategoryExpandableAdapter.addChild(groupNumber, curModuleCode, subCategory_code, null, null); 
            
            myCategoryExpandableAdapter.groupDS.setChildSubTitle(groupNumber, childResult, category_code);                       
        }
        
        //*** 
        
        String payWordListTitle = MyUtil.fordit(R.string.Pay_word_lists).toUpperCase();
        // The paid group's title says purchased if any shareware type is registered, and an
        // expiration date adds a second, smaller line in HTML markup with the localized date.
        if(isRegistered2 == true) {
            payWordListTitle = MyUtil.fordit(R.string.Purchased_word_lists).toUpperCase();
        }

        if(expirationDate != null) {
            payWordListTitle += " <br>" + "<small>" + MyUtil.fordit("Available") + ": " + MyUtil.getLocalSystemDateString(expirationDate) + "</small>";
        }
        
        myCategoryExpandableAdapter.groupDS.setGroupTitle(payWordListGroupNumber, payWordListTitle);
        
        //***
        
        if(myCategoryExpandableAdapter.groupDS.getChildrenCount(payWordListGroupNumber) == 0) {
            myCategoryExpandableAdapter.groupDS.removeRow(payWordListGroupNumber);
        }
        if(myCategoryExpandableAdapter.groupDS.getChildrenCount(freeWordListGroupNumber) == 0) {
            myCategoryExpandableAdapter.groupDS.removeRow(freeWordListGroupNumber);
        }
            
        // ha csak 1 mappa volt, akkor azt lezárni nem szabad
        if(myCategoryExpandableAdapter.groupDS.getGroupCount() == 1) {
            // That single group is stored as expanded, so the loop below opens it, matching the
            // click listener that refuses to collapse it.
            MyLearnUtil.setCategoryFolderExpanded((String)myCategoryExpandableAdapter.groupDS.getGroupSource(0), true);
        }
    
        // visszaállítja a megnyitott és becsukott mappákat
        for(int iii=0; iii<myCategoryExpandableAdapter.getGroupCount(); iii++) {
            String folderName = (String)myCategoryExpandableAdapter.getGroupSource(iii);
            if(MyLearnUtil.isCategoryFolderExpanded(folderName) == true) {
                myCategoryExpandableListView.expandGroup(iii);
            } else {
                myCategoryExpandableListView.collapseGroup(iii);
            }
        }
        
        //*** ha nincs listája

        commentLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.commentLinearLayout);
        
        // With no groups at all, the list is hidden and a help layout is shown instead. Its
        // buttons are looked up through categoryLayout only after addSubviewInCenter has placed
        // that help layout inside commentLinearLayout, which is part of categoryLayout.
        if(myCategoryExpandableAdapter.getGroupCount() == 0) {
            commentLinearLayout.removeAllViews();
            commentLinearLayout.setVisibility(View.VISIBLE);
            
            categoryItemsLinearLayout.setVisibility(View.GONE);
            
            //***
            
            LinearLayout myCategoryCommentLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_category_comment); 

            SpecUtil.addSubviewInCenter(commentLinearLayout, myCategoryCommentLayout);
            
            // Adding a list opens the same new-list dialog as the spec menu item.
            LinearLayout addCategoryLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.addWordListLinearLayout);
            addCategoryLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    newCategoryNameInDialog();
                }
            });
            
            LinearLayout downloadSharedWordListLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.downloadSharedWordListLinearLayout);
            downloadSharedWordListLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppUIUtil.openAndLoadSearchSharedSubPanel();
                        
                    } catch (Throwable t)    {
                        MyUtil.msgError(t);
                    }
                }
            });
            
            LinearLayout readLinearLayout = (LinearLayout)categoryLayout.findViewById(R.id.readLinearLayout);
            readLinearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppUIUtil.openAndLoadReadSubPanel();
                        
                    } catch (Throwable t)    {
                        MyUtil.msgError(t);
                    }
                }
            });

            if(AppConstants.isWORDZIEGO == true) {
                // ne legyen Olvasás menüpont
                readLinearLayout.setVisibility(View.GONE);
            }
            
         } else {
            commentLinearLayout.setVisibility(View.GONE);
            
            categoryItemsLinearLayout.setVisibility(View.VISIBLE);
         }

        // categoryLayout is attached to this panel here; changeOrientation finds its views through
        // this, so it can only run after this step.
        SpecUtil.addSubviewInCenter(MyCategorySubPanel.this, categoryLayout);
    
        //***

        if(oldcurModuleCode != null) {
            // ugyanaz a modul kijelölve
            if(oldcurModuleCode.equals(curModuleCode) == true) {
                // The scroll is applied at once and again in a posted Runnable, so it also takes
                // effect once the freshly attached list has been laid out.
                myCategoryExpandableListView.scrollTo(0, lastCategoryScrollPosition);
            
                MyUtil.post(new Runnable() {
                    public void run() {
                        try {
                            myCategoryExpandableListView.scrollTo(0, lastCategoryScrollPosition);
                            
                        } catch (Throwable t)    {
                            MyUtil.msgError(t);
                        }
                    }
                });
            }
        }
        
        // Stored after the comparison, so the next load can tell whether the same module is shown
        // again.
        oldcurModuleCode = curModuleCode;

        //***
        
        changeOrientation(SpecUtil.isPortraitScreenOrientation());
    }
    
    //*****************************************************
    
    public static String getTimeStr(int totalTime_p) {
        // Formats a count of seconds as hours:minutes:seconds, with hours unpadded and minutes and
        // seconds passed through MyUtil.strZero with width 2. Example: 3725 gives hour 1, leaving
        // 125 seconds, so min is 2 and sec is 5.
        long totalTime = totalTime_p;
        
        int hour = (int)(totalTime / 60 / 60);
        
        totalTime = totalTime - hour * 60 * 60;
        
        int min = (int)(totalTime / 60);
        int sec = (int)(totalTime - min * 60);
        
        String result;
        
        result = "" + hour + ":";
        result += "" + MyUtil.strZero(min, 2) + ":";
        result += "" + MyUtil.strZero(sec, 2);
        
        return result;
    }

    @Override
    public String getStackSubPanelTitle() throws Throwable {
    
        return this.curTitle;
    }
    
    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {

        // Title and menu changes are made only for the topmost panel, so a panel hidden under
        // others never overwrites the action bar.
        if(myStackMainPanel.isLastStackSubPanel(this) == false) {
            return;
        }
        
        AppUIUtil.myAppMainPanel.setActionBarTitle(this.curTitle);
        
        if(AppConstants.isWORDZIEGO == true ) {
            // hamburger ikon
            AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_actionbar_menu);
        } else {
            // vissza ikon
            AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
        }
        
        // The search item is shown with its title, then hidden again when isWORDZIEGO is set; the
        // read item needs API level 21 or higher and is also hidden under that flag.
        MyAppMainPanel.searchMenu.setVisible(true);
        MyAppMainPanel.searchMenu.setTitle(MyUtil.fordit(R.string.Search_in_dictionaries));
        if(AppConstants.isWORDZIEGO == true ) {
            MyAppMainPanel.searchMenu.setVisible(false);
        }    
        
        if(Build.VERSION.SDK_INT >= 21) {
            MyAppMainPanel.readMenu.setVisible(true);
        } else {
            MyAppMainPanel.readMenu.setVisible(false);
        }
        if(AppConstants.isWORDZIEGO == true ) {
            MyAppMainPanel.readMenu.setVisible(false);
        }

        // The spec item, titled as a new word list, is shown only for own lists;
        // operation_SPEC_MENU answers it by opening the new-list dialog.
        MyAppMainPanel.specMenu.setIcon(R.drawable.icon_actionbar_add);        
        
        if("CUSTOM".equals(this.curModuleCode) == true) {
            MyAppMainPanel.specMenu.setVisible(true);
        } else {
            MyAppMainPanel.specMenu.setVisible(false);
        }    

        MyAppMainPanel.specMenu.setTitle(MyUtil.fordit(R.string.New_word_list));

        // The download and other items are always hidden on this panel.
        MyAppMainPanel.downloadMenu.setVisible(false);

        MyAppMainPanel.otherMenu.setVisible(false);
       
        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
    }
    
    
    @Override
    public MyStackMainPanel getStackMainPanel() {
    
        return myStackMainPanel;
    }
    

    @Override
    public boolean canCloseSubPanel() throws Throwable {
    
        return true;
    }

    @Override
    public void changeNightMode() throws Throwable {
    }
    
    @Override
    public void checkRefreshSubPanel() throws Throwable {
    
        // Reloads when either the stack-wide flag or this panel's own flag is set.
        if(myStackMainPanel.mustRefresh == true || mustRefreshSubPanel == true ) {
            refreshSubPanel();        
        }    
    }
    
    
    @Override
    public void refreshSubPanel() throws Throwable {
    
        // Before the first successful load curModuleCode is empty and nothing is reloaded; the
        // panel's flag is cleared even then, while the stack's mustRefresh is left as it is.
        if(MyUtil.isEmpty(curModuleCode) == false) {
            loadCategorySubPanel(curModuleCode);
        }

        mustRefreshSubPanel = false;
    }
    
    @Override
    public void activateSubPanel() throws Throwable {

        // The list is null until the first load, hence the check.
        if(myCategoryExpandableListView != null) {
            myCategoryExpandableListView.myRefresh();
        }    
    }
    
    @Override
    public void deactivateSubPanel() throws Throwable {
        
        // Leaving the panel ends select mode, which hides the select button and empties the
        // selection.
        operation_selectMode(false);
    }
    
    @Override
    public void closeSubPanel() throws Throwable {

        // Learning statistics are closed first, and an exception there propagates; a sync failure
        // afterwards is only reported.
        AppUtil.getSysDataDb().updateLearnStatCloseAll();

        try {
        
            MySyncDisplayThread.checkSync();
        
        } catch(Throwable t) {
            MyUtil.msgError(t);
        }        
    }
    
    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {

        // Keys are not consumed by this panel, in either key handler.
        return false;
    }
    
    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {

        return false;
    }
    
    // *******************************************************************************

    @Override
    public void operation_NEXT() throws Throwable {

    }

    @Override
    public void operation_PREVIOUS() throws Throwable {

    }
    
    @Override
    public void changeOrientation(boolean isPortraitScreenOrientation) throws Throwable {
        // The views are looked up through this panel, so they exist only after
        // loadCategorySubPanel has attached categoryLayout; before that these lookups return null.
        LinearLayout categoryLinearLayout = (LinearLayout)findViewById(R.id.categoryLinearLayout);
        LinearLayout moduleButtonLinearLayout = (LinearLayout)findViewById(R.id.moduleButtonLinearLayout);

        Space module1Space = (Space)findViewById(R.id.module1Space);
        Space module2Space = (Space)findViewById(R.id.module2Space);
        Space module3Space = (Space)findViewById(R.id.module3Space);
        Space module4Space = (Space)findViewById(R.id.module4Space);
        Space module5Space = (Space)findViewById(R.id.module5Space);
        
        // Portrait stacks the category area vertically, with a horizontal bar of module buttons
        // whose spacers stretch in width; landscape swaps both, so the buttons form a full-height
        // column whose spacers stretch in height.
        if(isPortraitScreenOrientation == true) {
            // álló
            
            categoryLinearLayout.setOrientation(LinearLayout.VERTICAL);
 
            moduleButtonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            SpecUtil.setLayoutWidthHeight(moduleButtonLinearLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            SpecUtil.setLayoutWidthHeight(module1Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SpecUtil.setLayoutWidthHeight(module2Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SpecUtil.setLayoutWidthHeight(module3Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SpecUtil.setLayoutWidthHeight(module4Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            SpecUtil.setLayoutWidthHeight(module5Space, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        } else {
            // fekvő
            
            categoryLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            moduleButtonLinearLayout.setOrientation(LinearLayout.VERTICAL);
            SpecUtil.setLayoutWidthHeight(moduleButtonLinearLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            SpecUtil.setLayoutWidthHeight(module1Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            SpecUtil.setLayoutWidthHeight(module2Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            SpecUtil.setLayoutWidthHeight(module3Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            SpecUtil.setLayoutWidthHeight(module4Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            SpecUtil.setLayoutWidthHeight(module5Space, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }
    
    // ******************************************

    public void newCategoryNameInDialog() {
       // A null category code tells the dialog to create a new list instead of renaming one.
       modifyCategoryNameInDialog(null);
    }
    
    public void modifyCategoryNameInDialog(final String category_code_modify_p) {
        MyCategoryNewDialogInterface interfaceCallBack = new MyCategoryNewDialogInterface() {

            @Override
            public void resultOfMyCategoryNewDialogInterface(String category_code, String category_name, String folder_name) throws Throwable {
                try {
                    // After the dialog completes, the search panel's add-button text is refreshed
                    // if that panel exists, and this panel reloads so the new or renamed list
                    // appears. Only a newly created list is then opened in the edit panel, using
                    // the code the dialog returned.
                    if(AppUIUtil.mySearchSubPanel != null) {
                        AppUIUtil.mySearchSubPanel.refreshSearchCategoryToAddButtonText();
                    }

                    refreshSubPanel();
                    
                    if(MyUtil.isEmpty(category_code_modify_p) == true) {
                        // ha új létrehozás és nem módosítás akkor nyissa meg
                        
                        AppUIUtil.openCategoryEditSubPanel();
                        AppUIUtil.myCategoryEditSubPanel.loadCategoryEditSubPanel("CUSTOM", category_code); 
                    }

                } catch(Throwable t) {
                    MyUtil.msgError(t);
                }
            }        
            
        };
       
        
        try {
        
            // The dialog is built on MyUtil.curContext; any error while creating or showing it is
            // reported instead of thrown.
            MyCategoryNewDialog myDialog = new MyCategoryNewDialog(MyUtil.curContext, interfaceCallBack, category_code_modify_p);
            
            myDialog.show();
            
        } catch(Throwable t) {
            MyUtil.msgError(t);
        } 
    }
   

    public void operation_SPEC_MENU() throws Throwable {
        // Opens the same new-list dialog as the help layout's add button.
        newCategoryNameInDialog();
    }

    /*****************************************************/
    
    public void operation_selectMode(boolean mode) {
        // Calls that would not change the mode return early, so repeated calls are harmless; only
        // leaving select mode clears selectedCategoryV.
        if(mode == true) {
            if(this.isSelectMode == true) {
                return;
            }
            
            nextButton.setVisibility(View.VISIBLE);
        } else {
            if(this.isSelectMode == false) {
                return;
            }
            
            nextButton.setVisibility(View.GONE);
            this.selectedCategoryV.clear();
        }

        this.isSelectMode = mode;
    }
    
    public void operation_selectMultiple() {
        try {

            if(AppUIUtil.myCategorySubPanel != null) {
                // The scroll positions of both category panels referenced from AppUIUtil are
                // saved, so whichever one is reloaded for the same module returns to the same
                // place.
                AppUIUtil.myCategorySubPanel.lastCategoryScrollPosition = AppUIUtil.myCategorySubPanel.myCategoryExpandableListView.getScrollY();
            }
            if(AppUIUtil.myModuleCategorySubPanel != null) {
                AppUIUtil.myModuleCategorySubPanel.lastCategoryScrollPosition = AppUIUtil.myModuleCategorySubPanel.myCategoryExpandableListView.getScrollY();
            }

            //***
            
            MyModuleCategorySubCategory categoryCodeFolderHM = new MyModuleCategorySubCategory();
            
            for(int iii=0; iii<this.selectedCategoryV.size(); iii++) {
                String selectedCategoryCodePathStr = (String)this.selectedCategoryV.get(iii);
                // Each selected entry is split on tabs into category code, folder name and
                // subcategory code; fields missing from the string stay null, and an empty
                // subcategory code is turned into null.
                MyVector categoryPathV = MyUtil.myTokenize(selectedCategoryCodePathStr, "\t", true);
                
                String the_category_code = null;
                if(categoryPathV.size() > 0) {
                    the_category_code = (String)categoryPathV.get(0);
                }

                String the_folder_name = null;
                if(categoryPathV.size() > 1) {
                    the_folder_name = (String)categoryPathV.get(1);
                }
                String the_subcategory_code = null;
                if(categoryPathV.size() > 2) {
                    the_subcategory_code = (String)categoryPathV.get(2);
                }
                
                // The display name is looked up from the code and folder before the entry is added
                // to the map handed to the learning panel.
                String the_category_name = MyLearnUtil.getCategoryName(the_category_code, the_folder_name);
                if("".equals(the_subcategory_code) == true) {
                    the_subcategory_code = null;
                }
                
                categoryCodeFolderHM.add(the_category_code, the_folder_name, the_category_name, the_subcategory_code);
            }
            
            // After the learning panel starts, select mode ends, which clears the selection, and
            // the list is redrawn with myRefresh(true).
            AppUIUtil.startLearnStartSubPanel(categoryCodeFolderHM);
            
            //***
            
            operation_selectMode(false);
            
            myCategoryExpandableListView.myRefresh(true);
            
        } catch(Throwable t) {
            MyUtil.msgError(t);
        }
    }
    
    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        
        // No audio player belongs to this panel.
        return null;
    }   

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
    
        // The panel itself is the content view the stack displays.
        return this;
    }

}
