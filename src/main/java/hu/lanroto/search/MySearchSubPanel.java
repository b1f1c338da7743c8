/*
 * Builds and runs the dictionary search screen, which sits as one panel in a MyStackMainPanel
 * stack. Each edit of the search field calls textChanged. It flags any running MySearchThread as
 * stopped and starts a new one, and the thread hands its rows back through initSearchResults. The
 * rows live in the adapter's sourceDS, and initListView rebuilds the expandable groups from them
 * through splitResult. Clicks on result rows lead to playWord, operationChooser or
 * searchAddToCustomCategory. Search options sit in static fields of MySearchItemStartLayout; the
 * operation_set_* methods write those fields and copy them into the adapter's start layout when
 * one exists.
 */
package hu.lanroto.search;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.learn.MyCategoryChooserInterface;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyReadSubPanel;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyAd;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * One panel class plays three roles: the stack calls it through MyStackSubPanelInterface for
 * title, activation and closing; MyPlayMp3 calls back through MyPlayMp3Interface while a queue
 * plays; MySearchThread reports results through MySearchThreadInterface.
 */
public class MySearchSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface, MySearchThreadInterface {

    // Fields
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************

    private MyStackMainPanel myStackMainPanel;

    /**
     * checkRefreshSubPanel calls refreshSubPanel when this flag or the stack's mustRefresh is set,
     * and refreshSubPanel only clears this flag again.
     */
    public boolean mustRefreshSubPanel = false;
    /**
     * Set once in loadSearchSubPanel; getStackSubPanelTitle returns it and
     * fillStackSubPanelTitleLayout puts it on the action bar.
     */
    public String curTitle = "";

    // Search delimiters
    public static final String initNonSearchableDelimsStr = " ,.;/\\+%=|$#&@*\r\n\t\u00A0";
    /**
     * Delimiter characters kept apart from initNonSearchableDelimsStr; initSearchDelimsStr below
     * repeats both sets.
     */
    public static final String initSearchableDelimsStr = "-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387";
    /**
     * Holds exactly initNonSearchableDelimsStr followed by initSearchableDelimsStr, so a change to
     * either of those strings must be made here too.
     */
    public static final String initSearchDelimsStr = " ,.;/\\+%=|$#&@*\r\n\t\u00A0-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387";

    /**
     * Filled from the layout's adView; changeOrientation reapplies its visibility after rotation.
     */
    public AdView myAdView;
    public LinearLayout searchItemsLinearLayout;
    /**
     * The inner EditText of the MyEditTextX wrapper; textChanged reads the query from it, and
     * operation_CLEAR and operation_SEARCH write to it.
     */
    public EditText searchEditText;
    public ImageButton searchImageButton;
    /**
     * Each tap flips isSearchEnglish and reruns the search; operation_set_enhuSearch swaps its
     * image between the English and the Hungarian flag.
     */
    public ImageButton enhuSearchImageButton;

    /**
     * Items are long-clickable and have no dividers; activateSubPanel and textChanged redraw it
     * through myRefresh.
     */
    public MySearchResultExpandableListView searchResultExpandableListView;
    /**
     * Owns sourceDS, the result rows, plus the group and child lists that splitResult builds from
     * them; the operation_set_* methods also reach the start layout through it.
     */
    public MySearchResultExpandableAdapter mySearchResultExpandableAdapter;

    /**
     * Shown with the hint text when the panel loads; initSearchResults hides it once a search has
     * reported back.
     */
    public LinearLayout searchCommentLinearLayout;
    public TextView searchCommentTextView;

    /**
     * Passed to every new MySearchThread. It starts true, matching the English flag set in
     * loadSearchSubPanel.
     */
    public boolean isSearchEnglish = true;

    /**
     * Holds at most the newest thread; textChanged sets isStopped on the old one and drops the
     * reference before it starts another.
     */
    private MySearchThread searchThread;

    /**
     * playWord fills its playOperationV queue. deactivateSubPanel pauses it and closeSubPanel
     * stops it and deletes its files.
     */
    public MyPlayMp3 myPlayMp3;

    // Constructor
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    public MySearchSubPanel(AppCompatActivity appCompatActivity, MyStackMainPanel myStackMainPanel) {
        // The activity becomes this LinearLayout's context, which the adapter and dialogs later
        // read through getContext().
        super(appCompatActivity);

        // Stored before the layout loads, because the title and refresh methods ask this stack
        // whether the panel is on top.
        this.myStackMainPanel = myStackMainPanel;

        // A failure here is only reported through msgError. If loadSearchSubPanel throws,
        // myPlayMp3 is never assigned, because it is built after the layout.
        try {
            // Load layout
            loadSearchSubPanel();

            // The panel is passed as the MyPlayMp3Interface callback target, so playNextPlus below
            // drives the queue; closeSubPanel deletes the two files named here through
            // deleteTestFiles.
            myPlayMp3 = new MyPlayMp3(this, ".test3.mp3",".test4.mp3");

        } catch (Throwable e) {
            MyUtil.msgError(e);

        }

    }

    // Load Search Screen Layout
    //
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    public void loadSearchSubPanel()  throws Throwable {

        // Load layout
        LinearLayout lastSearchLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_search);

        // The same translated text serves as panel title and as the edit field's hint.
        curTitle = MyUtil.fordit(R.string.Search_in_dictionaries);


        // Clear keepScreenOn
        SpecUtil.clearFlagKeepScreenOn();

        // searchItemsLinearLayout
        searchItemsLinearLayout = (LinearLayout) lastSearchLayout.findViewById(R.id.searchItemsLinearLayout);

        // searchImageButton
        searchImageButton = (ImageButton) lastSearchLayout.findViewById(R.id.searchImageButton);
        // The button only hides the keyboard, since the text watcher already searches on every
        // change.
        searchImageButton.setClickable(true);
        // No search is started here; the query already runs as it is typed.
        searchImageButton.setOnClickListener(v -> {
            SpecUtil.hideKeyboard();
        });


        // enhuSearchImageButton
        enhuSearchImageButton = (ImageButton) lastSearchLayout.findViewById(R.id.enhuSearchImageButton);
        // The flag button switches the search direction without clearing the typed text.
        enhuSearchImageButton.setClickable(true);
        // Any error in the toggle or in the search restart is shown through msgError and the panel
        // stays open.
        enhuSearchImageButton.setOnClickListener(v -> {
            try {

                // Flips the direction and swaps the flag image in one call.
                operation_set_enhuSearch(!isSearchEnglish);

                // Reruns the search at once, because results from the old thread were built for
                // the other direction.
                textChanged();

            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        // Kezdetben UK zászló
        int countryImageResource = AppUtil.getEnFlagImageResource(null);
        // English flag at start, to match isSearchEnglish = true.
        enhuSearchImageButton.setImageResource(countryImageResource);

        // editText
        MyEditTextX myEditTextX = (MyEditTextX) lastSearchLayout.findViewById(R.id.searchEditTextX);
        // Run before the editText field is read on the next lines.
        myEditTextX.initEditTextXViews();

        searchEditText = myEditTextX.editText;
        // Sets the field's width to 10 ems.
        searchEditText.setEms(10);
        // Plain text input with no suggestions, so the keyboard's suggestion strip is off while
        // words are typed.
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The size is in scaled pixels, so it follows the user's font-size setting.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Keeps the existing IME options and adds DONE to them.
        searchEditText.setImeOptions(searchEditText.getImeOptions() | EditorInfo.IME_ACTION_DONE);
        // Shown while the field is empty.
        searchEditText.setHint(MyUtil.fordit(R.string.Search_in_dictionaries));
        // Hint colour comes from SpecUtil, not from the layout.
        searchEditText.setHintTextColor(SpecUtil.getWhite2());

        // The Done key or Enter only closes the keyboard; the search has already run on each text
        // change.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stays false for any action that is not caught below, so the system handles it as
                // usual.
                boolean handled = false;
                // Catches the DONE and SEARCH IME actions, and Enter sent as UNSPECIFIED with a
                // key event, but only on ACTION_DOWN; the matching key-up is not consumed.
                if ((actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        && event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // A failure while hiding the keyboard is reported, but the event is still
                    // marked as handled.
                    try {
                        // We got an event for pressing the ENTER key down or an
                        // IME action.

                        SpecUtil.hideKeyboard(
                                MyUtil.getCurActivity()
                                , searchEditText
                        );

                    } catch (Throwable e) {
                        // Errors are reported through MyUtil.msgError, not thrown back into the
                        // listener.
                        MyUtil.msgError(e);
                    }

                    // Consume the event
                    handled = true;

                }
                // true stops further handling of this action.
                return handled;
            }
        });


        // The listener sits on the MyEditTextX wrapper; each change of the text restarts the
        // search.
        myEditTextX.addTextChangedListener(new TextWatcher() {

            // Unused: the search starts from onTextChanged.
            @Override
            public void afterTextChanged(Editable s) {
            }

            // Unused.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every typed or deleted character and on programmatic setText calls, such as
            // operation_CLEAR and operation_SEARCH.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An exception in the search restart is shown as a message and does not reach the
                // EditText.
                try {

                    // Reads the full current text itself, so the start, before and count values
                    // are not needed.
                    textChanged();

                } catch (Throwable e) {
                    // Reports through MyUtil.msgError.
                    MyUtil.msgError(e);

                }

            }

        });


        // searchResultExpandableListView
        this.searchResultExpandableListView = (MySearchResultExpandableListView) lastSearchLayout.findViewById(R.id.searchResultExpandableListView);
        // Long clicks on result rows are turned on here.
        this.searchResultExpandableListView.setLongClickable(true);
        // No divider lines between list rows.
        this.searchResultExpandableListView.setDividerHeight(0);
        // The adapter gets the group-header and child-item layouts; it must exist before
        // splitResult and before any operation_set_* call, because they all read it.
        this.mySearchResultExpandableAdapter = new MySearchResultExpandableAdapter(getContext(), R.layout.layout_search_header, R.layout.layout_search_item);
        // Attached before the first splitResult call so the groups built there show up at once.
        searchResultExpandableListView.setAdapter(mySearchResultExpandableAdapter);

        // Listens only to scroll-state changes.
        this.searchResultExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The scroll listener is used to hide the keyboard when scrolls are
            // performed.

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle, whether a touch drag or a fling, hides the keyboard
                // so it does not cover the results.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    SpecUtil.hideKeyboard();
            }

            // Not needed: only the scroll state matters.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });


        //
        splitResult();

        // Read last search category to add
        try {
            // Restores the custom category chosen in an earlier session from the stored property
            // LAST_SEARCH_CATEGORY_TO_ADD.
            String last_search_category_to_add_code = AppUtil.getSysDataDb().getProperty("LAST_SEARCH_CATEGORY_TO_ADD");
            // An empty or missing value leaves the static category setting as it is.
            if (!MyUtil.isEmpty(last_search_category_to_add_code)) {
                // Runs after the adapter is created, because this setter reads
                // mySearchResultExpandableAdapter.startExternalLayout.
                operation_set_searchCategoryToAdd_value( last_search_category_to_add_code);
            }
        } catch (Throwable e) {
            // A failed property read is reported but does not stop the layout from loading.
            MyUtil.msgError(e);
        }


        // === Initialize AdView (a banner reklam objektum inicializálása) ===
        try {
            // Ad loading and visibility are wrapped in their own try, so an ad failure does not
            // stop the hint and the layout from being added.
            myAdView = (AdView) lastSearchLayout.findViewById(R.id.adView);
            // Loads the banner into the view found above.
            MyAd.loadAd(myAdView);
            // Whether the banner shows is decided by MyAd, and changeOrientation reapplies it.
            MyAd.adVisibility(myAdView);
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }


        // Hint area shown under the field until a result arrives.
        searchCommentLinearLayout = (LinearLayout) lastSearchLayout.findViewById(R.id.searchCommentLinearLayout);
        // The TextView that gets the hint text built below.
        searchCommentTextView = (TextView) lastSearchLayout.findViewById(R.id.searchCommentTextView);
        // Made visible here; initSearchResults sets it to GONE.
        searchCommentLinearLayout.setVisibility(VISIBLE);

        // Built up step by step below.
        String stSearchComment = "";

        // The translated hint text.
        stSearchComment += MyUtil.fordit(R.string.Type_in_an_unknown_foreign_word_);

        // Two line breaks after the hint.
        stSearchComment += "\n";

        // Second line break.
        stSearchComment += "\n";

        // Only text is set; the TextView's layout and style come from the layout XML.
        searchCommentTextView.setText(stSearchComment);

        // Puts the loaded layout into this panel, which getStackSubPanelContentLayout returns as
        // the content.
        SpecUtil.addSubviewInCenter(this, lastSearchLayout);

        // Focus the search field
        MyUtil.post(() -> {
            // The focus request goes through MyUtil.post and is not made straight away, after the
            // layout has been added to this panel.
            searchEditText.requestFocus();
        });

    } // END loadSearchSubPanel()



    // SUBPANEL INTERFACES
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public String getStackSubPanelTitle() throws Throwable {
        // Same value that fillStackSubPanelTitleLayout puts on the action bar.
        return curTitle;
    }

    /**
     * Only the top panel of the stack may change the shared action bar, so a panel lower down
     * returns at once.
     */
    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {

        // Check is this the last stack subpanel
        if (!myStackMainPanel.isLastStackSubPanel(this)) return;

        // Initialize ActionBar
        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        // The back icon shows the panel can be closed and returns to the panel below.
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        // Hide menu icons
        MyAppMainPanel.searchMenu.setVisible(false);
        // This and the lines around it hide the five shared menu items of MyAppMainPanel; any
        // other panel that needs them must show them again.
        MyAppMainPanel.readMenu.setVisible(false);
        // Hidden as well.
        MyAppMainPanel.specMenu.setVisible(false);
        // Hidden as well.
        MyAppMainPanel.downloadMenu.setVisible(false);
        // Hidden as well.
        MyAppMainPanel.otherMenu.setVisible(false);

        // Color
        SpecUtil.setActionBarColorResource();

        // Show ActionBar
        SpecUtil.showActionBar();

    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        // The panel is its own content view, since loadSearchSubPanel added the layout to it.
        return this;
    }


    // ----------------------------------------------------------------------------------------------------------

    @Override
    public MyStackMainPanel getStackMainPanel() {
        // The stack passed to the constructor.
        return myStackMainPanel;
    }

    @Override
    public boolean canCloseSubPanel() throws Throwable {
        // No unsaved state blocks closing: the stack may always close this panel.
        return true;
    }

    /**
     * Called by the stack; the work is done only when a refresh was asked for.
     */
    @Override
    public void checkRefreshSubPanel() throws Throwable {
        // Check refresh subpanel
        if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
            // refreshSubPanel below only resets the flag, so no results are reloaded.
            refreshSubPanel();
        }

    }

    @Override
    public void refreshSubPanel() throws Throwable {
        // Clearing the flag is all the refresh does; the current results stay.
        mustRefreshSubPanel = false;
    }


    /**
     * Called when the panel comes to the top again, for example after another panel closes.
     */
    @Override
    public void activateSubPanel() throws Throwable {

        // The list is null if loadSearchSubPanel failed in the constructor.
        if (searchResultExpandableListView != null) {
            // Redraws the rows so that changes made on other panels, such as words added to a
            // category, show up.
            searchResultExpandableListView.myRefresh();
        }
    }

    /**
     * Pauses, and does not stop, so playback can go on later.
     */
    @Override
    public void deactivateSubPanel() throws Throwable {

        // Pause play
        if (myPlayMp3.isPlaying()) {
            // Pauses only when something is playing.
            myPlayMp3.pausePlay();
        }
    }

    /**
     * Steps run in order; only the sync check is guarded, so an exception in the earlier steps
     * goes to the stack.
     */
    @Override
    public void closeSubPanel() throws Throwable {


        // Stop all play
        myPlayMp3.stopPlay();

        // Removes the files whose names were given to MyPlayMp3 in the constructor.
        myPlayMp3.deleteTestFiles();

        // End all learn activities
        AppUtil.getSysDataDb().updateLearnStatCloseAll();


        // Check sync
        try {
            // A sync failure is shown as a message and does not block closing.
            MySyncDisplayThread.checkSync();
        } catch (Throwable e) {
            // Reports through msgError.
            MyUtil.msgError(e);
        }

    } // END closeSubPanel


    /**
     * The landscapeOrientation flag is not read; both steps use values from MyAd and SpecUtil.
     */
    @Override
    public void changeOrientation(boolean landscapeOrientation) throws Throwable {

        // === Change advertisement visibility (a reklám láthatósága állapota) ===
        MyAd.adVisibility(myAdView);

        // Reapplies the module width to the search row after rotation.
        SpecUtil.setLayoutWidth(searchItemsLinearLayout, SpecUtil.getModuleLayoutWidth());


    }

    // OPERATION_NEXT
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public void operation_NEXT() throws Throwable {
    }

    // OPERATION_PREVIOUS
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public void operation_PREVIOUS() throws Throwable {

    }

    // HANDLE_KEY_DOWN
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        // Key not handled here, so it goes on to the default handling.
        return false;
    }

    // HANDLE_KEY_UP
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        // Same for key releases: never handled here.
        return false;
    }


    // CHANGE_NIGHT_MODE
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    @Override
    public void changeNightMode() throws Throwable {
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        // Lets shared code reach this panel's player through the interface.
        return myPlayMp3;
    }

    // SEARCH (ANGOL - MAGYAR KERESŐ)
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************

    // ON TEXT CHANGED
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    public void textChanged() throws Throwable {

        // Current search text
        String actCommonSearchWord = searchEditText.getText().toString().trim();

        // Stop prevoious thread
        if (searchThread != null) {
            // The old thread is only flagged with isStopped, not interrupted; with the reference
            // dropped, only the newest thread is kept.
            searchThread.isStopped = true;
            searchThread = null;
        }


        // The clearing and the thread start run inside one block synchronized on a string
        // constant.
        synchronized ("syncVar") {

            // Empty?
            if (MyUtil.isEmpty(actCommonSearchWord)) {
                // Empty text redraws the list but leaves the adapter rows as they are, so the last
                // results stay on screen.
                searchResultExpandableListView.myRefresh();

                // No thread is started for empty input.
                return;
            }


            // Length of the trimmed text, so spaces at either end do not count.
            int actCommonSearchWord_L = actCommonSearchWord.length();
            // One-character queries start no thread: "a" clears the list and hides the counter,
            // while "ab" starts a search.
            if (actCommonSearchWord_L < 2) {
                // Drops the old result rows.
                mySearchResultExpandableAdapter.clear();
                // Redraws the now empty list.
                searchResultExpandableListView.myRefresh();

                // ListView
                initListView();

                // searchCountTextView
                operation_set_searchCountTextView_visibility(GONE);

                // No thread for a single character.
                return;

            }

            // Reset list
            mySearchResultExpandableAdapter.clear();
            // Clears and redraws before the new thread starts, so rows from the earlier query do
            // not stay while the new one runs.
            searchResultExpandableListView.myRefresh();

            // "Keresés..."
            operation_set_searchCountTextView_text(MyUtil.fordit(R.string.Hit_s_) + ": ?");

            // Start new thread
            searchThread = new MySearchThread();
            // The arguments are the trimmed text, the direction, the whole-words option, false,
            // the example-sentence option, the external-dictionary option, true, -1, and this
            // panel as the target for initSearchResults.
            searchThread.myInit(
                    actCommonSearchWord,
                    isSearchEnglish,
                    MySearchItemStartLayout.searchWholeWordsOnlyCheckBox_checked,
                    false,
                    MySearchItemStartLayout.searchInExampleSentencesCheckBox_checked,
                    MySearchItemStartLayout.searchInExternalDictionariesCheckBox_checked,
                    true,
                    -1, this);
            // The result comes back later through initSearchResults.
            searchThread.start();


        } // END synchronized


    } // END textChanged()


    /**
     * Fills the result list straight from the learn database for one category, without a search
     * thread, and then draws it with initListView.
     */
    public void loadModuleWordList(
            String category_type,
            String category_code,
            String subcategory_code,
            boolean ignoreLesson,
            boolean ignoreLearnedOK,
            boolean onlyExerciseTestSentences,
            boolean forgetOnly
    ) throws Throwable {

        // Ha fajl-szavak listajat todod, automatikusan az egyedi modulba irjon be szavakat
        if ("CUSTOM".equals(category_type)) {
            // Loading a CUSTOM category also makes it the target for words added from this screen.
            operation_set_searchCategoryToAdd_value(category_code);
        }


        // Reset results
        mySearchResultExpandableAdapter.clear();

        // Get words
        MyVector word_code_V = new MyVector();
        // One row per word of the category; only the word_code column is read below.
        MyDataStore reviewDS = AppUtil.getSysDataDb().getLearnWords(
                category_type, category_code, subcategory_code, null, true, true,
                ignoreLesson, ignoreLearnedOK, onlyExerciseTestSentences, forgetOnly, -1, -1,
                true, true, true, true, false
                , -1
        );
        // The column index is looked up once, outside the loop.
        int word_code_I = reviewDS.getColumnNumber("word_code");
        // Collects all codes first, then builds the result rows in a second loop.
        for (int r = 0; r < reviewDS.getRowCount(); r++) {
            // Codes are kept as strings in order.
            word_code_V.add(reviewDS.getStringValueAt(r, word_code_I));
        }

        // One result row for each code, in database order.
        for (int w = 0; w < word_code_V.size(); w++) {
            // Cast back from the untyped MyVector.
            String word_code = (String) word_code_V.get(w);

            // Ha a kategoria fleres, akkor a fajlbol mindig meg kell keresni!
            String db_file_module_code = category_type;
            // Words in a CUSTOM category get their own module code from MyLearnUtil, so they are
            // grouped under the module the word really comes from.
            if ("CUSTOM".equals(category_type)) {
                // Looks up the module code for this word.
                db_file_module_code = MyLearnUtil.getDbFileWordModuleCode(word_code, true, true);
                // An empty result falls back to the category type, so the row is still given a
                // module code.
                if (MyUtil.isEmpty(db_file_module_code)) {
                    // Nem talan, akkor viszont az eredeti category-t vesszuk
                    db_file_module_code = category_type;
                }
            }

            // Builds a row in the same layout the search thread uses, with the module code first;
            // splitResult groups rows by that module code.
            MyVector myVector = MySearchDataStore.makeRow(db_file_module_code, -1, word_code, false);
            // Appends to the sourceDS that was cleared above.
            mySearchResultExpandableAdapter.sourceDS.addRow(myVector);
        }

        // The category bar is shown even when the category has no words.
        operation_set_searchCategoryLinearLayout_visibility(VISIBLE);

        // Draw Result
        initListView();

    } // END loadModuleWordList

    // INIT SEARCH RESULTS
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    @Override
    public void initSearchResults(MySearchDataStore resultDS, MyVector toSearch_usV, boolean search_eng_hun) throws Throwable {
        // Any failure while showing results is reported here and not passed back to the search
        // thread.
        try {


            // comment
            searchCommentLinearLayout.setVisibility(GONE);


            // Reset results
            mySearchResultExpandableAdapter.sourceDS = resultDS;


            // category
            if (mySearchResultExpandableAdapter.sourceDS.getRowCount() > 0) {
                // The category bar shows only when there is at least one row.
                operation_set_searchCategoryLinearLayout_visibility(VISIBLE);
            } else {
                // Hidden for an empty result.
                operation_set_searchCategoryLinearLayout_visibility(GONE);
            }

            // Draw Result
            initListView();


            // These are assigned after initListView, because initListView sets both vectors to
            // null; in the reverse order they would be wiped.
            if (search_eng_hun) {
                // English-to-Hungarian search stores the search terms in the us field.
                mySearchResultExpandableAdapter.toSearch_usV = toSearch_usV;
            } else {
                // The other direction stores the same vector in the hu field.
                mySearchResultExpandableAdapter.toSearch_huV = toSearch_usV;
            }

        } catch (Throwable e) {
            // Reports through MyUtil.msgError.
            MyUtil.msgError(e);
        }

    } // END initSearchResults

    // SPLIT RESULT
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    public void splitResult() throws Throwable {

        // Param
        String maxPlusStr = "";
        // With 300 or more rows every group title gets a "+": a group of 12 children in a 300-row
        // result reads "(12+)".
        if (mySearchResultExpandableAdapter.sourceDS.getRowCount() >= 300) maxPlusStr += "+";

        // Option submenu
        String optionsTxt = MyUtil.fordit(R.string.Settings);
        // A settings group always comes first, with one child, whether or not there are rows.
        int option_group_i = mySearchResultExpandableAdapter.addGroup(optionsTxt, null, null);
        // The child of the settings group carries no row index.
        mySearchResultExpandableAdapter.addChild(option_group_i, "TESZT", null, null, null);

        // Starts empty, so the first row with a non-empty module code starts its own group.
        String prev_module_code = "";
        // The checks against 0 below skip titling the group at index 0.
        int now_group_i = option_group_i;

        // Rows are grouped in the order they arrive, so the source must keep the rows of one
        // module together; rows in order A, B, A give three groups.
        if (mySearchResultExpandableAdapter.sourceDS.getRowCount() > 0) {
            // One pass over all rows, each becoming a child.
            for (int i = 0; i < mySearchResultExpandableAdapter.sourceDS.getRowCount(); i++) {
                // Column 0 holds the module code of the row.
                String module_code_r = mySearchResultExpandableAdapter.sourceDS.getStringValueAt(i, 0);

                //  New?
                if (module_code_r == null || !module_code_r.equals(prev_module_code)) {

                    // Set prev number
                    if (now_group_i != 0)
                        mySearchResultExpandableAdapter.setGroupTitle(
                                now_group_i,
                                MyLearnUtil.getModuleName(prev_module_code, true)
                                        // Kezdetben arra vagyunk kivancsiak, hogy hany van! Nem hanyadik.
                                        + " (" + mySearchResultExpandableAdapter.getChildrenCount(now_group_i) + maxPlusStr + ")"
                        );

                    // Make linearLayout module object
                    now_group_i = mySearchResultExpandableAdapter.addGroup(module_code_r, null, null);

                    //
                    prev_module_code = module_code_r;
                }

                // The child stores the row index i, so the item clicks can find the row again in
                // sourceDS.
                mySearchResultExpandableAdapter.addChild(now_group_i, "TESZT2", i, null, null);
            }

            // Set prev number
            if (now_group_i != 0)
                mySearchResultExpandableAdapter.setGroupTitle(
                        now_group_i,
                        MyLearnUtil.getModuleName(prev_module_code, true)
                                // Kezdetben arra vagyunk kivancsiak, hogy hany van! Nem hanyadik.
                                + " (" + mySearchResultExpandableAdapter.getChildrenCount(now_group_i) + maxPlusStr + ")"
                );

            // All groups open, settings included.
            searchResultExpandableListView.expandAllGroups();

        } else {
            // Nil search result
            searchResultExpandableListView.expandAllGroups();
        }


    } // END splitResult


    // INIT LIST VIEW
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    @Override
    public void initListView() throws Throwable {

        // Empty
        mySearchResultExpandableAdapter.removeAll();

        // Split
        splitResult();

        // Scroll UP
        searchResultExpandableListView.scrollTo(0, 0);

        // "# talalat"
        operation_set_searchCountTextView_visibility(VISIBLE);
        // The counter shows the total row count with the same 300-row "+" rule as the group
        // titles.
        operation_set_searchCountTextView_text(MyUtil.fordit(R.string.Hit_s_) + ": " + mySearchResultExpandableAdapter.sourceDS.getRowCount()
                        + ((mySearchResultExpandableAdapter.sourceDS.getRowCount() >= 300) ? "+" : "")
        );


        // Clear
        mySearchResultExpandableAdapter.toSearch_usV = null;
        // Both search-term vectors are cleared on every redraw; initSearchResults sets one of them
        // again afterwards.
        mySearchResultExpandableAdapter.toSearch_huV = null;

        // Show Result
        searchResultExpandableListView.myRefresh(false);


    } //  END initListView

    // SEARCH ADD TO CUSTOM CATEGORY
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    public void searchAddToCustomCategory(String word_code) throws Throwable {


        // Get last add category (from MySearchItemStartLayout.)
        String category_type = MySearchItemStartLayout.searchCategoryToAdd_value;


        // Check module exists
        MyDataStore categoryDS = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", category_type);
        // Filled only when the stored category still exists.
        String category_name = "";
        // A category deleted since it was chosen, or never set, counts as empty, so the chooser
        // opens below.
        if ((categoryDS == null) || categoryDS.getRowCount() <= 0) {
            // if not exists, reset cat ID
            category_type = "";
        } else {
            // Name taken from the first matching row.
            category_name = categoryDS.getStringValueAt(0, "name");
        }

        // With no usable category the user picks one first, and the add goes on inside the
        // callback.
        if (MyUtil.isEmpty(category_type)) {
            // Open category chooser
            MyLearnUtil.categoryCustomChooser(
                    word_code,
                    null, null, null, null, null,
                    new MyCategoryChooserInterface() {
                        // Called once the user has chosen a category.
                        @Override
                        public void categoryChooserInterface(String category_type, String category_name, String word_code, String header_title, String header_note, String hrefFileCode, String hrefFileDesc, String word_ds_file_code) {
                            // Errors inside the callback are shown as messages, since nothing
                            // outside catches them.
                            try {

                                // The chosen category becomes the new default for later adds.
                                operation_set_searchCategoryToAdd_value( category_type);

                                // Redraws the rows for the new default.
                                searchResultExpandableListView.myRefresh();

                                // Frissitjuk the CUSTOM oldalt
                                // Szavas oldal frissitese: uj szot vettunk fel.
                                AppUIUtil.myAppMainPanel.mustRefreshAll();

                                // Continue for that category
                                searchAddToCustomCategory2(category_type, category_name, word_code);
                            } catch (Throwable e) {
                                // Reports through MyUtil.msgError.
                                MyUtil.msgError(e);
                            }
                        }
                    }
            );
        } else {
            // The stored category still exists, so no chooser is needed.
            searchAddToCustomCategory2(category_type, category_name, word_code);
        }

    } //END searchAddToCustomCategory


    /**
     * Either asks for the entry's wording and adds the word, or, when the word is already in the
     * category, asks before calling addToCustomCategory again.
     */
    public void searchAddToCustomCategory2(String category_type, String category_name, String word_code) throws Throwable {

        // Alapertelmezett kategoria szo
        MyWordData myWordData = new MyWordData(word_code, false, false);
        // Called before us_word and hu_word are read below.
        myWordData.initTextWord();
        // Second step of the same setup, also before the fields are read.
        myWordData.initTextToVector();
        // Kept in locals, because the callbacks below use them.
        String us_word = myWordData.us_word;
        // Same for the Hungarian text.
        String hu_word = myWordData.hu_word;

        // Ha nem saját gener. kod, ellenorizzuk, hogy letezik-e ilyen szoveg is
        String try_custom_generated_word_code = null;
        // Stays 0 for numeric and custom-generated codes, so only the original code is checked for
        // those.
        int wordCount = 0;
        // Other codes may already be in the category under a code built from their text, so that
        // code is checked as well.
        if (!MyLearnUtil.isNumericWordCode(myWordData.word_code) && !MyLearnUtil.isCustomGeneratedCode(myWordData.word_code)) {
            // Built from the English and Hungarian text of the word.
            try_custom_generated_word_code = MyLearnUtil.generateWordCode(myWordData.us_word, myWordData.hu_word);
            wordCount = AppUtil.getSysDataDb().getLearnCategoryDetailCount(
                    "CUSTOM",
                    category_type,
                    try_custom_generated_word_code
            );
        }

        // Check if already down there ?
        int originalDetectedWordCount = AppUtil.getSysDataDb().getLearnCategoryDetailCount(
                "CUSTOM",
                category_type,
                word_code
        );

        // If not, add
        if (originalDetectedWordCount <= 0 && wordCount <= 0) {

            // Ask original text form
            AppUIUtil.openSearchAddToCustomCategorySubPanel(
                    new MyCategoryChooserInterface() {
                        // Runs when the add-to-category panel returns.
                        @Override
                        public void categoryChooserInterface(String chosen_category_type, String chosen_category_name, String word_code, String header_title, String header_note, String hrefFileCode, String hrefFileDesc, String word_ds_file_code) {

                            // The entry is added to the category_type and category_name of the
                            // outer method; the chosen_* arguments are not used.
                            try {
                                // Header, link and file values come from the panel's callback.
                                MyLearnUtil.addToCustomCategory(
                                        category_type,
                                        category_name,
                                        null,
                                        word_code,
                                        header_title,
                                        header_note,
                                        hrefFileCode,
                                        hrefFileDesc,
                                        word_ds_file_code);
                            } catch (Throwable e) {
                                // Reports through MyUtil.msgError.
                                MyUtil.msgError(e);
                            }

                        }
                    },
                    category_type,
                    word_code,
                    us_word,
                    hu_word,
                    null,
                    null
            );

        } else {

            // Picks the code under which the word already exists in the category.
            String finalWordCode2;
            // The original code wins when it is present; the generated one is used otherwise.
            if (originalDetectedWordCount > 0)
                finalWordCode2 = word_code;
            else
                finalWordCode2 = try_custom_generated_word_code;
            // Runs only when the user answers yes.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Errors from the add and the refresh are shown as messages.
                    try {

                        // Passes the English and Hungarian text where the other branch passes
                        // header title and note.
                        MyLearnUtil.addToCustomCategory(
                                category_type,
                                category_name,
                                null,
                                finalWordCode2,
                                us_word,
                                hu_word,
                                null,
                                null,
                                null);

                        // Redraws the result rows.
                        searchResultExpandableListView.myRefresh();

                        // Marks all panels for a refresh.
                        AppUIUtil.myAppMainPanel.mustRefreshAll();

                    } catch (Throwable e) {
                        // Reports through MyUtil.msgError.
                        MyUtil.msgError(e);
                    }

                }
            };


            // The message names both texts, for example "(house/ház)"; no listener is given for
            // no, so that answer does nothing.
            MyUtil.msgYesNo("", MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_item_)
                            + " (" + us_word + "/" + hu_word + ")"
                    , dialogClickListener, null);


        }

    } // END searchAddToCustomCategory2


    // PLAY WORD (SEARCH SCREEN)
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    public void playWord(String word_code, boolean is_en_word, boolean is_example) throws Throwable {

        // The speech engine is set up again before any text may be queued for it.
        MyLearnUtil.reinitSpeakTTSWithErrorMsg();

        // Clear
        boolean usedSpeachGenerator = false;

        // Loaded fresh by code for each play request.
        MyWordData myWordData = new MyWordData(word_code, false, false);
        // Loads the data for this word code.
        myWordData.initSearch(null, null);

        // The queue is cleared first so items from an earlier play do not run before this word.
        myPlayMp3.playOperationV.removeAllElements();
        // When initAudio succeeds, recorded files are used where there are enough of them and
        // speech fills the gaps.
        if (myWordData.initAudio()) {

            // Play
            if (!is_example) {
                // A single English headword.
                if (is_en_word) {
                    // A recording, when present, goes straight into the queue.
                    if (myWordData.us_word_mp3 != null) {
                        // The recorded file.
                        myPlayMp3.playOperationV.add(myWordData.us_word_mp3);
                    } else {
                        // Marked so the user is told that speech was used.
                        usedSpeachGenerator = true;
                        // A queue entry for speech is the language prefix from MyLearnUtil joined
                        // to the text; interpretNextPlayOperation reads it later.
                        myPlayMp3.playOperationV.add(MyLearnUtil.get_EN_DefStudyLanguage_SpeakStr() + myWordData.us_word);
                    }
                    // Starts playing the queue built above.
                    myPlayMp3.startAndPlayNext();
                } else {
                    // Hungarian has one entry per meaning; when hu_word_mp3V is null nothing is
                    // queued and playback is not started.
                    if (myWordData.hu_word_mp3V != null) {
                        // Walks the meanings, not the recordings, so every meaning gets an entry.
                        for (int e = 0; e < myWordData.hu_wordV.size(); e++) {
                            // Meaning e uses recording e if there is one: with 3 meanings and 2
                            // recordings the queue is file, file, speech.
                            if (myWordData.hu_word_mp3V.size() > 0 && e <= myWordData.hu_word_mp3V.size() - 1)
                                myPlayMp3.playOperationV.add(myWordData.hu_word_mp3V.get(e));
                            else {
                                // Marked for the toast.
                                usedSpeachGenerator = true;
                                // Speech entry for a meaning that has no recording.
                                myPlayMp3.playOperationV.add(MyLearnUtil.get_HU_DefPrgLanguage_SpeakStr() + myWordData.hu_wordV.get(e));
                            }
                        }
                        // Starts the Hungarian queue.
                        myPlayMp3.startAndPlayNext();
                    }
                }
            } else {
                // example sentence
                if (is_en_word) {
                    // With no list of example recordings, nothing is queued for English examples.
                    if (myWordData.us_example_mp3V != null) {
                        // One entry per English example sentence.
                        for (int e = 0; e < myWordData.us_exampleV.size(); e++) {
                            // Examples beyond the recording count fall back to speech, the same
                            // way as meanings.
                            if (e <= myWordData.us_example_mp3V.size() - 1)
                                myPlayMp3.playOperationV.add(myWordData.us_example_mp3V.get(e));
                            else {
                                // Marked for the toast.
                                usedSpeachGenerator = true;
                                // Speech entry for an English example.
                                myPlayMp3.playOperationV.add(MyLearnUtil.get_EN_DefStudyLanguage_SpeakStr() + myWordData.us_exampleV.get(e));
                            }
                        }
                        // Starts the English example queue.
                        myPlayMp3.startAndPlayNext();
                    }
                } else {
                    // Same rule for Hungarian examples.
                    if (myWordData.hu_example_mp3V != null) {
                        // One entry per Hungarian example sentence.
                        for (int e = 0; e < myWordData.hu_exampleV.size(); e++) {
                            // Recording e is used while one exists.
                            if (e <= myWordData.hu_example_mp3V.size() - 1) {
                                // The recorded file.
                                myPlayMp3.playOperationV.add(myWordData.hu_example_mp3V.get(e));
                            } else {
                                // Marked for the toast.
                                usedSpeachGenerator = true;
                                // Speech entry for a Hungarian example.
                                myPlayMp3.playOperationV.add(MyLearnUtil.get_HU_DefPrgLanguage_SpeakStr() + myWordData.hu_exampleV.get(e));
                            }
                        }
                        // Starts the Hungarian example queue.
                        myPlayMp3.startAndPlayNext();
                    }
                }
            }

        } else {
            // Nincs anyagunkban hangmajanlat?
            // Akkor angol/magyar nyelvu hangszintetizator keszitse
            usedSpeachGenerator = true;

            // Loads the text used for speech; in this branch every entry is spoken.
            myWordData.initForSpeach();

            // The structure matches the branch above, but every entry is speech.
            if (!is_example) {
                // English headword.
                if (is_en_word) {
                    // A single speech entry.
                    myPlayMp3.playOperationV.add(MyLearnUtil.get_EN_DefStudyLanguage_SpeakStr() + myWordData.us_word);
                    // Starts the queue.
                    myPlayMp3.startAndPlayNext();
                } else {
                    // One speech entry per Hungarian meaning.
                    for (int e = 0; e < myWordData.hu_wordV.size(); e++) {
                        // Language prefix joined to the meaning.
                        myPlayMp3.playOperationV.add(MyLearnUtil.get_HU_DefPrgLanguage_SpeakStr() + myWordData.hu_wordV.get(e));
                    }
                    // Starts the queue.
                    myPlayMp3.startAndPlayNext();
                }
            } else {
                // Example sentences.
                if (is_en_word) {
                    // One speech entry per English example.
                    for (int e = 0; e < myWordData.us_exampleV.size(); e++) {
                        // Language prefix joined to the sentence.
                        myPlayMp3.playOperationV.add(MyLearnUtil.get_EN_DefStudyLanguage_SpeakStr() + myWordData.us_exampleV.get(e));
                    }
                    // Starts the queue.
                    myPlayMp3.startAndPlayNext();
                } else {
                    // One speech entry per Hungarian example.
                    for (int e = 0; e < myWordData.hu_exampleV.size(); e++) {
                        // Language prefix joined to the sentence.
                        myPlayMp3.playOperationV.add(MyLearnUtil.get_HU_DefPrgLanguage_SpeakStr() + myWordData.hu_exampleV.get(e));
                    }
                    // Starts the queue.
                    myPlayMp3.startAndPlayNext();
                }
            }
        }

        // A single toast, shown when at least one entry is spoken and not played from a file.
        if (usedSpeachGenerator) MyUtil.myToast(MyUtil.fordit(R.string.Speech_generator));

    } // END playWord


    /**
     * Gives the word or example text for one side as trimmed plain text; operationChooser uses it
     * for copying.
     */
    public String getWord(String word_code, boolean is_en_word, boolean is_example) throws Throwable {
        // Get word or example text
        MyWordData myWordData = new MyWordData(word_code, false, false);
        // Loads the data for this code.
        myWordData.initSearch(null, null);
        // Fills the text fields read below.
        myWordData.initForSpeach();
        // Default value before the cases below.
        String wordAsStr = "";
        if (!is_example) {
            // The headword of the chosen language.
            wordAsStr = (is_en_word) ? myWordData.us_word : myWordData.hu_word;
        } else {
            // The example of the chosen language.
            wordAsStr = (is_en_word) ? myWordData.us_example : myWordData.hu_example;
        }

        // Return as plain text
        wordAsStr = MyUtil.htmlToPlain(wordAsStr).trim();

        // HTML markup has been stripped and outer spaces trimmed.
        return wordAsStr;

    }


    /**
     * MyPlayMp3 calls this after each item; the next queue entry is read and played.
     */
    @Override
    public void playNextPlus() throws Throwable {
        // Decides between a file and speech for the next entry.
        MyLearnUtil.interpretNextPlayOperation(myPlayMp3);
    }

    /**
     * Nothing extra is needed when playback starts.
     */
    @Override
    public void startPlayPlus() {

    }

    /**
     * Nothing extra on pause.
     */
    @Override
    public void pausePlayPlus() {

    }

    /**
     * Nothing extra on stop.
     */
    @Override
    public void stopPlayPlus() {

    }

    /**
     * Shows a dialog with one copy button for the English text and one for each numbered Hungarian
     * meaning.
     */
    public void operationChooser(String taskReviewType, String word_code, boolean is_example) throws Throwable {

        // The dialog title.
        MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));

        // ENG
        String usText = getWord(word_code, true, is_example);
        // The label shows only the first 30 characters, but the full text is copied.
        myAlert.addButton(MyUtil.fordit(R.string.Copy) + ": " + MyUtil.left(usText, 30), () -> {
            // A clipboard error is shown as a message.
            try {
                // Copies the English text.
                SpecUtil.clipboardCopy(usText);
                // Confirms the copy.
                MyUtil.myToast(MyUtil.fordit(R.string.Ok));
            } catch (Throwable e) {
                // Reports through MyUtil.msgError.
                MyUtil.msgError(e);
            }

        });

        // HUN
        String huText = getWord(word_code, false, is_example);

        // Split into numbered meanings
        MyVector huTextPersacksV = MyWordData.tokenizeNumberedText(huText, true);
        // One button per numbered meaning: "1. ház 2. otthon" becomes two buttons.
        for (int e = 0; e < huTextPersacksV.size(); e++) {
            // A fresh local per pass, so each button copies its own meaning.
            String actPersack = (String) huTextPersacksV.get(e);

            // Unlike the English label, this one is not shortened.
            myAlert.addButton(MyUtil.fordit(R.string.Copy) + ": " + actPersack, () -> {
                // A clipboard error is shown as a message.
                try {
                    // Copies this meaning.
                    SpecUtil.clipboardCopy(actPersack);
                    // Confirms the copy.
                    MyUtil.myToast(MyUtil.fordit(R.string.Ok));
                } catch (Throwable e2) {
                    // Reports through MyUtil.msgError.
                    MyUtil.msgError(e2);
                }

            });
        }

        // CANCEL
        myAlert.addCancelButton();

        // Shown after all buttons, including cancel, have been added.
        myAlert.show();


    } // END operationChooser

    // SEARCH ITEM CLICKED
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************
    // ***************************************************************************************************************************************

    public void operation_CLEAR() {
        // Clearing fires the text watcher, and textChanged then takes its empty-text path.
        searchEditText.setText("");
    }

    public void operation_SEARCH(String searchText) throws Throwable {
        // This form skips the shareware check.
        this.operation_SEARCH(searchText, false);
    }

    /**
     * Sets the search text, which the text watcher turns into a search; with checkShareware set,
     * an expired trial opens the payment dialog and leaves the text as it is.
     */
    public void operation_SEARCH(String searchText, boolean checkShareware) throws Throwable {

        // Shareware
        if (checkShareware) {

            // Code of the shareware module checked below.
            String paySharewareCode = MyReadSubPanel.getSharewareSTUD();

            // Not registered yet?
            if (!MyRegUtil.getMyReg().isRegisteredByShareware(paySharewareCode)) {
                // Maybe still can run as a shareware
                if (MyRegUtil.getMyReg().isAvailableByShareware(paySharewareCode)) {
                    // Ellenorizzuk az erteket
                    MyRegRecord regRecord = MyRegUtil.getMyReg().getRecord(paySharewareCode);
                    // Stays 0 when there is no record.
                    int daysRemaining = 0;
                    // Days left, from the stored record.
                    if (regRecord != null) daysRemaining = regRecord.days;

                    // Message with the remaining day count.
                    String daysRemainingMessage = MyUtil.fordit(R.string.Days_remaining_from_the_trial_period_) + " " + daysRemaining;
                    // Underlined through HTML tags.
                    String daysRemainingMessage2 = "<u>" + daysRemainingMessage + "</u>";
                    // Shown after 2000 ms, while the search runs.
                    MyUtil.postDelayed(() -> MyUtil.myToast(daysRemainingMessage2), 2000);
                } else {
                    // Shown in the payment dialog as zero days left.
                    String message3 = MyUtil.fordit(R.string.Days_remaining_from_the_trial_period_) + " 0";

                    // Registration
                    MyVector localRegisterV = new MyVector();
                    // The list holds the single code offered in the dialog.
                    localRegisterV.addAgain(paySharewareCode);

                    // The dialog is opened through MyUtil.post.
                    MyUtil.post(() -> {
                        // Built with this panel's context.
                        MyPaySharewareModulesDialog myRegisterDialog = new MyPaySharewareModulesDialog(getContext(), localRegisterV, message3, null);
                        // Shows the payment dialog.
                        myRegisterDialog.show();
                    });

                    // Returns without setting the text, so no search starts.
                    return;
                }
            }
        }


        // Setting the text fires the text watcher, which starts the search.
        searchEditText.setText(searchText);
    }

    // Properties
    // **********************************************************************************************************
    // **********************************************************************************************************
    // **********************************************************************************************************
    // counter
    public void operation_set_searchCountTextView_text(String changeValue) {
        // Static property
        MySearchItemStartLayout.searchCountTextView_text = changeValue;

        // Pillanatnyilag ervenyben levo view modositasa, ha van (akkor is, ha csak bekerult)
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // The static field keeps the value even when no start layout exists; when one does,
            // its counter is updated at once.
            mySearchResultExpandableAdapter.startExternalLayout.searchCountTextView.setText(changeValue);
        }
    }

    public void operation_set_searchCountTextView_visibility(int changeValue) {
        // Static property
        MySearchItemStartLayout.searchCountTextView_visibility = changeValue;

        // Pillanatnyilag ervenyben levo view modositasa, ha van (akkor is, ha csak bekerult)
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // Same rule for the counter's visibility.
            mySearchResultExpandableAdapter.startExternalLayout.searchCountTextView.setVisibility(changeValue);
        }
    }

    // visibility
    public void operation_set_searchCategoryLinearLayout_visibility(int changeValue) {
        // Static property
        MySearchItemStartLayout.searchCategoryLinearLayout_visibility = changeValue;

        // Pillanatnyilag ervenyben levo view modositasa, ha van (akkor is, ha csak bekerult)
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // Same rule for the category bar.
            mySearchResultExpandableAdapter.startExternalLayout.searchCategoryLinearLayout.setVisibility(changeValue);
        }
    }

    // checked
    public void operation_set_searchWholeWordsOnlyCheckBox_checked(boolean changeValue) {
        // Static property
        MySearchItemStartLayout.searchWholeWordsOnlyCheckBox_checked = changeValue;

        // Pillanatnyilag ervenyben levo view modositasa, ha van (akkor is, ha csak bekerult)
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // The next search started by textChanged reads the static field.
            mySearchResultExpandableAdapter.startExternalLayout.searchWholeWordsOnlyCheckBox.setChecked(changeValue);
        }
    }

    // checked
    public void operation_set_searchInExampleSentences_checked(boolean changeValue) {
        // Global property
        MySearchItemStartLayout.searchInExampleSentencesCheckBox_checked = changeValue;

        // Modify active bottom search screen, if any
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // textChanged also reads this static field for each new thread.
            mySearchResultExpandableAdapter.startExternalLayout.searchInExampleSentencesCheckBox.setChecked(changeValue);
        }
    }

    // checked
    public void operation_set_searchInExternalDictionariesCheckBox_checked(boolean changeValue) {
        // Global property
        MySearchItemStartLayout.searchInExternalDictionariesCheckBox_checked = changeValue;

        // Modify active bottom search screen, if any
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // Same for the external-dictionary option.
            mySearchResultExpandableAdapter.startExternalLayout.searchInExternalDictionariesCheckBox.setChecked(changeValue);
        }
    }


    /**
     * Sets the category that searchAddToCustomCategory adds words to, and refreshes the button
     * label when the start layout exists.
     */
    public void operation_set_searchCategoryToAdd_value(String changeValue) {

        // Global property
        MySearchItemStartLayout.searchCategoryToAdd_value = changeValue;

        // Modify active bottom search screen, if any
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {
            // The layout builds its button text from the static value.
            mySearchResultExpandableAdapter.startExternalLayout.refreshSearchCategoryToAddButtonText();
        }

    }

    // Refresh alulso layout, with globalproperty = mySearchSubPanel->SearchCategoryToAdd
    public void refreshSearchCategoryToAddButtonText() throws Throwable {

        // Modify active bottom search screen, if any
        if (mySearchResultExpandableAdapter.startExternalLayout != null) {

            // Refreshes the label only; the stored value is not changed.
            mySearchResultExpandableAdapter.startExternalLayout.refreshSearchCategoryToAddButtonText();
        }
    }


    /**
     * Sets the direction and the flag; it does not start a new search, so callers call
     * textChanged.
     */
    public void operation_set_enhuSearch(boolean isSearchEnglish2) throws Throwable {

        // The next thread started by textChanged gets this value.
        this.isSearchEnglish = isSearchEnglish2;

        // The flag follows the value just set.
        if (this.isSearchEnglish) {
            // Angol zászló
            enhuSearchImageButton.setImageResource(AppUtil.getEnFlagImageResource(null));
        } else {
            // Magyar zászló
            enhuSearchImageButton.setImageResource(AppUtil.getHuFlagImageResource(null));
        }
    }


    // *********************************************************************************************************************
    // =====================================================================================================================
    // *********************************************************************************************************************
    public void searchAddImageButtonClicked(int searchResultExpandableListViewCviewPosition) throws Throwable {
        // The position is a row index into sourceDS, as stored in each child by splitResult.
        searchAddToCustomCategory(mySearchResultExpandableAdapter.sourceDS.getWordData(searchResultExpandableListViewCviewPosition).word_code);
    }

    /**
     * Plays the English side of the tapped row.
     */
    public void enSearchWordTextViewClicked(int searchResultExpandableListViewCviewPosition) throws Throwable {

        // Translate
        boolean isExample = mySearchResultExpandableAdapter.sourceDS.getBooleanValueAt(searchResultExpandableListViewCviewPosition, 3);

        // Play word
        playWord(mySearchResultExpandableAdapter.sourceDS.getWordData(searchResultExpandableListViewCviewPosition).word_code, true, isExample);

    }

    /**
     * Plays the Hungarian side of the tapped row.
     */
    public void huSearchWordTextViewClicked(int searchResultExpandableListViewCviewPosition) throws Throwable {

        // Translate
        boolean isExample = mySearchResultExpandableAdapter.sourceDS.getBooleanValueAt(searchResultExpandableListViewCviewPosition, 3);

        // Play word
        playWord(mySearchResultExpandableAdapter.sourceDS.getWordData(searchResultExpandableListViewCviewPosition).word_code, false, isExample);

    }


} // END class
