/*
 * Hosts a web-browsing panel on the stack of sub-panels, where the user loads pages and looks up
 * the text they select in the word database. loadReadSubPanel builds the views, configures the
 * WebView and loads the last URL. A translation starts with operation_TRASLATE_SELECTED, which
 * reads the page selection through JavaScript. The selected text reaches displayText2 either as
 * the evaluateJavascript result or through the JavaScriptInterface callback. displayText2 stores
 * the text in lastSelectedText and posts the saved runnable, and operation_TRASLATE_SELECTED2 then
 * shows the first match from getWordDataForTranslate in a bottom PopupWindow. That popup is kept
 * in translationPopupWindow, which every closing path dismisses and sets back to null.
 */
package hu.lanroto.learn;

import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.search.MyEditTextX;
import hu.lanroto.search.MySearchNow;
import hu.lanroto.search.MySearchThread;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyReadSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {

    private MyStackMainPanel myStackMainPanel;

    private LinearLayout mainLayout;

    public MyPlayMp3 myPlayMp3;

    public boolean mustRefreshSubPanel = false;

    private String curTitle = "";
    public boolean readWebViewHasFocus = false;

    /**
     * The panel is created empty; loadReadSubPanel must run before any operation that touches the
     * views. If creating the player throws, the error is only reported and myPlayMp3 stays null.
     */
    public MyReadSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
        super(activity);
        this.myStackMainPanel = myStackMainPanel;
        try {
            this.myPlayMp3 = new MyPlayMp3(this, ".testR1.mp3", ".testR2.mp3");
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * The layout has to be inflated and attached first, because every findViewById below searches
     * mainLayout. The initial search at the end loads whatever was restored into the search field.
     */
    public void loadReadSubPanel()  throws Throwable {
        mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_read);
        SpecUtil.addSubviewInCenter(this,mainLayout);

        curTitle = MyUtil.fordit(R.string.Read);
        fillStackSubPanelTitleLayout();

        readBackImageButton =  mainLayout.findViewById(R.id.readBackImageButton);
        readBackImageButton.setClickable(true);
        // The popup is dismissed before navigating back so that a translation of the old page does
        // not stay over the new one.
        readBackImageButton.setOnClickListener(v -> {
            try {
                if (translationPopupWindow != null) {
                    translationPopupWindow.dismiss();
                    translationPopupWindow = null;
                }
                operation_WEBVIEW_GO_BACK();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });

        this.readSearchImageButton =  mainLayout.findViewById(R.id.readSearchImageButton);
        this.readSearchImageButton.setClickable(true);
        this.readSearchImageButton.setOnClickListener(v -> {
            SpecUtil.hideKeyboard();
            try {
                operation_START_SEARCH();
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        });

        this.readSearchEditTextX = mainLayout.findViewById(R.id.readSearchEditTextX);
        this.readSearchEditTextX.initEditTextXViews();
        this.readSearchEditText = this.readSearchEditTextX.editText;
        this.readSearchEditText.setEms(10);
        this.readSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.readSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.readSearchEditText.setImeOptions(this.readSearchEditText.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
        this.readSearchEditText.setHint(MyUtil.fordit(R.string.Search));
        this.readSearchEditText.setHintTextColor(SpecUtil.getWhite2());

        // The field starts with the stored READ_LAST_URL property, or the Google home page when
        // none is stored. So the initial operation_START_SEARCH reopens the last site.
        String lastSearchString = AppUtil.getSysDataDb().getProperty("READ_LAST_URL", "http://www.google.com");

        this.readSearchEditText.setText(lastSearchString);
        this.readSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Because && binds tighter than ||, DONE and SEARCH are accepted with any event.
                // IME_NULL (the Enter key) is accepted only with a non-null ACTION_DOWN event, so
                // the key-up of the same press is ignored.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL &&
                                event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {
                    try {
                        SpecUtil.hideKeyboard(MyUtil.getCurActivity(),readSearchEditText);
                        operation_START_SEARCH();
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                    return true;
                }
                return false;
            }
        });

        this.readWebView = mainLayout.findViewById(R.id.readWebView);

        WebSettings webSettings = readWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must be enabled, because displayText reads the selection by running a script
        // in the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The name registered here is the object the older-platform path in displayText calls as
        // javascriptinterface.callback(...).
        this.readWebView.addJavascriptInterface(new JavaScriptInterface(), "javascriptinterface");

        MyReadWebClient myReadWebClient = new MyReadWebClient();
        readWebView.setWebViewClient(myReadWebClient);

        this.readWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The flag only mirrors the WebView's focus state, so other code can read it
                // without asking the view.
                readWebViewHasFocus = hasFocus;
            }
        });

        changeOrientation(SpecUtil.isPortraitScreenOrientation());

        operation_START_SEARCH();

        String inform     = MyUtil.fordit(R.string.Here_you_can_read_websites_while_you_can_add_new_words_to_your_dictionary_);
        String informLong = MyUtil.fordit(R.string.Hold_your_finger_longer_on_the_unkown_word_);
        String informLong2 = MyUtil.fordit(R.string.This_part_of_the_program_is_chargeable_but_you_can_try_this_for_5_days_free_);

        String message = inform + " " + informLong + "\n\n" + informLong2;

        // The property key is handed to showPropertyDialog together with the informational text,
        // which includes the five-day trial notice.
        AppUIUtil.showPropertyDialog("", message, "QUESTION_READ_START_MESSAGE", true, false, null);
    }


    @Override
    public String getStackSubPanelTitle()  throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout()  throws Throwable {
        // Only the panel on top of the stack may change the shared action bar; a covered panel
        // returns without touching it.
        if (!myStackMainPanel.isLastStackSubPanel(this)) {
            return;
        }
        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        // All five global menus are hidden while this panel owns the action bar.
        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(false);

        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();

    }

    @Override
    public boolean handleKeyDown(int keyCode)  throws Throwable {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode)  throws Throwable {
        return false;
    }

    @Override
    public void changeOrientation(boolean portraitScreenOrientation)  throws Throwable {
    }

    @Override
    public void changeNightMode()  throws Throwable {
    }

    @Override
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }

    @Override
    public void checkRefreshSubPanel()  throws Throwable {
        // A refresh is triggered either by the main panel's global flag or by this panel's own
        // mustRefreshSubPanel.
        if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
            refreshSubPanel();
        }
    }

    @Override
    public void refreshSubPanel()   throws Throwable {
        // The current language code is reapplied to the resources. Only this panel's own flag is
        // cleared here, not the main panel's mustRefresh.
        String languageCode = MyLanguageUtil.getCurLanguageCode();
        MyLanguageUtil.setResourceLanguage(languageCode);
        mustRefreshSubPanel = false;
    }

    @Override
    public void deactivateSubPanel()   throws Throwable {
        // Playback is paused rather than stopped, and any open translation popup is closed, so
        // nothing from this panel stays active while another panel is shown.
        if (myPlayMp3.isPlaying()) {
            myPlayMp3.pausePlay();
        }

        if (translationPopupWindow != null) {
            try {
                translationPopupWindow.dismiss();
                translationPopupWindow = null;
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        }
    }

    @Override
    public void activateSubPanel()   throws Throwable {
    }

    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }

    @Override
    public void closeSubPanel()  throws Throwable {
        // On final close the player is stopped and its test files (the two names passed in the
        // constructor) are deleted.
        myPlayMp3.stopPlay();
        myPlayMp3.deleteTestFiles();
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

    /**
     * These view fields are assigned in loadReadSubPanel and are null until it runs.
     */
    private MyEditTextX readSearchEditTextX;
    public EditText readSearchEditText;

    private ImageButton readSearchImageButton;
    private ImageButton readBackImageButton;

    public MyReadWebView readWebView;
    /**
     * Holds at most one popup: each path that opens a new one or leaves the page dismisses the
     * previous one and resets this to null.
     */
    public PopupWindow translationPopupWindow;

    @Override
    public MyPlayMp3 getPlayMp3()  throws Throwable {
        return this.myPlayMp3;
    }

    @Override
    public void operation_NEXT()  throws Throwable {
    }

    @Override
    public void operation_PREVIOUS()   throws Throwable {
    }

    @Override
    public void stopPlayPlus() {
    }

    @Override
    public void pausePlayPlus()  {
    }

    @Override
    public void startPlayPlus()  {
    }

    @Override
    public void playNextPlus()   throws Throwable {
        // Only playNextPlus has behaviour among the player callbacks; it hands the choice of the
        // next step to MyLearnUtil.
        MyLearnUtil.interpretNextPlayOperation(this.myPlayMp3);
    }

    /**
     * The remembered selection is cleared first, because it belongs to the page being left. The
     * method returns true only when the WebView had history to go back to; otherwise a short toast
     * is shown and it returns false.
     */
    public boolean operation_WEBVIEW_GO_BACK() {
        this.lastSelectedText = null;
        if (readWebView.canGoBack()) {
            readWebView.goBack();
            return true;
        } else {
            MyUtil.myToast("---");
            return false;
        }
    }

    public void operation_START_SEARCH() throws Throwable {
        // Searches with the current text of the search field.
        String url = readSearchEditText.getText().toString();
        operation_START_SEARCH(url);
    }

    public void operation_START_SEARCH(String url) throws Throwable {

        if (url.indexOf(".") == -1) {
            url = "https://www.google.com/search?q=" + MyUtil.getURLEncoded(url);

        } else if (!url.startsWith("http")) {
            String ss = "http://" + url;
            if (URLUtil.isValidUrl(ss)) {
                url = ss;
            } else {
                url = "https://www.google.com/search?q=" + MyUtil.getURLEncoded(url);
            }
        }
        readWebView.loadUrl(url);
    }

    /**
     * The trimmed text of the latest page selection without its JSON quotes. It is set by
     * displayText2 and cleared when navigating back or when a new translation starts.
     */
    private String lastSelectedText = null;

    public void operation_TRASLATE_SELECTED() {
        // The old selection is cleared before the asynchronous read, so a failed read cannot reuse
        // a previous word. The read is posted, and the popup is built only after displayText2 has
        // stored the new text.
        lastSelectedText = null;
        MyUtil.post(() -> {
            displayText(()->{operation_TRASLATE_SELECTED2();});
        });
    }

    public void operation_TRASLATE_SELECTED2() {
        try {
            // The selection arrives asynchronously, so by then the user may have opened another
            // panel; in that case no popup is shown.
            if (!AppUIUtil.myAppMainPanel.isMyReadSubPanelLastOpened()) {
                return;
            }

            final View view = SpecUtil.loadViewFromXML(R.layout.layout_read_translation);

            LinearLayout searchWordLinearLayout = view.findViewById(R.id.searchWordLinearLayout);

            ImageButton enSearchWordFlagImageButton = view.findViewById(R.id.enSearchWordFlagImageButton);
            ImageButton huSearchWordFlagImageButton = view.findViewById(R.id.huSearchWordFlagImageButton);

            ImageButton registerImageButton = view.findViewById(R.id.registerImageButton);
            ImageButton searchAddImageButton = view.findViewById(R.id.searchAddImageButton);
            ImageButton searchImageButton = view.findViewById(R.id.searchImageButton);

            // This stays null and is passed to both flag image lookups below.
            String isEnglishStudyLanguage = null;
            String studyLanguage = MyLanguageUtil.getDefStudyLanguage();
            // Only one match is requested, and only the first entry of the result is shown.
            MyVector myVector = getWordDataForTranslate(studyLanguage,this.lastSelectedText, 1);

            final MyWordData wordData = myVector.size() > 0 ? (MyWordData) myVector.get(0) : null;


            String us_text = null;
            String hu_text = null;
            if (wordData != null) {
                // initSearch is called before the us_word and hu_word fields are read.
                wordData.initSearch(null, null);
                us_text = wordData.us_word;
                hu_text = wordData.hu_word;
            }
            // An empty English text counts as no result. The message replaces it, and the play and
            // add buttons are hidden, since they would need wordData.
            if (MyUtil.isEmpty(us_text)) {
                us_text = MyUtil.fordit(R.string.No_search_result__Try_different_keywords_);
                hu_text = "";

                enSearchWordFlagImageButton.setVisibility(View.GONE);
                huSearchWordFlagImageButton.setVisibility(View.GONE);
                searchAddImageButton.setVisibility(View.GONE);
            }

            TextView enSearchWordTextView = view.findViewById(R.id.enSearchWordTextView);
            TextView huSearchWordTextView = view.findViewById(R.id.huSearchWordTextView);
            enSearchWordTextView.setText(MyDocument.fromHtml(us_text), TextView.BufferType.SPANNABLE);
            huSearchWordTextView.setText(MyDocument.fromHtml(hu_text), TextView.BufferType.SPANNABLE);

            TextView translationMessageTextView = view.findViewById(R.id.translationMessageTextView);
            String sharewareSTUD = getSharewareSTUD();
            MyVector sharewareV = new MyVector();
            sharewareV.add(sharewareSTUD);
            // Registered users see neither the trial message nor the register button. Unregistered
            // users see the remaining trial days, with 0 shown once the shareware is no longer
            // available.
            boolean isReg = MyRegUtil.getMyReg().isRegisteredByShareware(sharewareSTUD);
            if (!isReg) {

                int remainingDays;

                String translationMessage = "";

                // When the trial has run out, the translation row and the add and search buttons
                // are hidden, so only the message and the register button remain.
                if (!MyRegUtil.getMyReg().isAvailableByShareware(sharewareSTUD)) {
                    remainingDays = 0;
                    translationMessage = MyUtil.fordit(R.string.Days_remaining_from_the_trial_period_) + " " + remainingDays;

                    searchAddImageButton.setVisibility(View.GONE);
                    searchImageButton.setVisibility(View.GONE);
                    searchWordLinearLayout.setVisibility(View.GONE);

                } else {
                    MyRegRecord record = MyRegUtil.getMyReg().getRecord(sharewareSTUD);
                    // A missing registry record is shown as 0 remaining days.
                    remainingDays = record != null ? record.days : 0;
                    translationMessage = MyUtil.fordit(R.string.Days_remaining_from_the_trial_period_) + " " + remainingDays;
                }

                translationMessageTextView.setText(MyDocument.fromHtml("<u>" + translationMessage + "</u>"), TextView.BufferType.SPANNABLE);

            } else {
                // regisztralva vagyunk --> nem kell ez az info
                translationMessageTextView.setVisibility(View.GONE);
                registerImageButton.setVisibility(View.GONE);
            }

            // Any earlier popup is dismissed here, so repeated selections never stack popups.
            if (translationPopupWindow != null) {
                try {
                    translationPopupWindow.dismiss();
                    translationPopupWindow = null;
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            }

            translationPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            translationPopupWindow.setTouchable(true);
            // The popup does not take focus, so the WebView underneath keeps it and stays
            // scrollable, while touches outside are still delivered.
            translationPopupWindow.setFocusable(false);

            translationPopupWindow.setOutsideTouchable(true);
            translationPopupWindow.update(0, 0, -1, -2);
            translationPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);


            enSearchWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(isEnglishStudyLanguage));
            enSearchWordFlagImageButton.setOnClickListener(v -> {
                try {
                    // Both flag buttons play the word through this panel's own player, so
                    // deactivateSubPanel and closeSubPanel also control this audio.
                    MyLearnUtil.operation_PLAY_EN_WORD(null, myPlayMp3, wordData, true);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });

            huSearchWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(isEnglishStudyLanguage));
            huSearchWordFlagImageButton.setOnClickListener(v -> {
                try {
                    MyLearnUtil.operation_PLAY_HU_WORD(null, myPlayMp3, wordData, 0);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });

            registerImageButton.setOnClickListener(v -> {
                try {
                    if (translationPopupWindow != null) {
                        translationPopupWindow.dismiss();
                        translationPopupWindow = null;
                    }
                    // sharewareV carries the single key from getSharewareSTUD, so the registration
                    // chooser is opened for this feature only. Tapping the message text below does
                    // the same.
                    AppUIUtil.registrationChooser(false, sharewareV);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });

            translationMessageTextView.setOnClickListener(v -> {
                try {
                    if (translationPopupWindow != null) {
                        translationPopupWindow.dismiss();
                        translationPopupWindow = null;
                    }
                    AppUIUtil.registrationChooser(false, sharewareV);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });

            searchAddImageButton.setOnClickListener(v -> {
                try {
                    if (translationPopupWindow != null) {
                        translationPopupWindow.dismiss();
                        translationPopupWindow = null;
                    }
                    // The word's code, English and Hungarian text are passed to the category
                    // chooser. The chosen category levels come back through the callback and are
                    // saved with addToCustomCategory.
                    AppUIUtil.openSearchAddToCustomCategorySubPanel(new MyCategoryChooserInterface() {
                        @Override
                        public void categoryChooserInterface(final String main_category, final String sub_category, final String subsub_category, final String topgroup, final String subgroup, final String subsubgroup, final String defspec, final String courses) {
                            try {
                                MyLearnUtil.addToCustomCategory(main_category, sub_category, null, subsub_category, topgroup, subgroup, subsubgroup, defspec, courses);
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    }, null, wordData.word_code, wordData.us_word, wordData.hu_word, null, null);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });

            searchImageButton.setOnClickListener(v -> {
                try {
                    // The text is copied into a local variable before the popup closes, because
                    // the search runs later, after the search sub-panel has loaded.
                    String searchStr = this.lastSelectedText;
                    if (translationPopupWindow != null) {
                        translationPopupWindow.dismiss();
                        translationPopupWindow = null;
                    }
                    AppUIUtil.openAndLoadSearchSubPanel(()->{
                        try {
                            AppUIUtil.mySearchSubPanel.operation_SEARCH(searchStr);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    },false);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }
            });
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * Collects candidate word records for a selection, removing duplicates by word_code through
     * hs, which every stage shares. Stage one searches the text with the last two boolean flags
     * true. Stage two runs only if fewer than maxDS were found: it searches the suffix-stripped
     * forms from getSearchWithoutEndRagV with a limit of 1 and stops after two forms that returned
     * rows. Stage three repeats the first search with the fourth argument false.
     */
    public static MyVector getWordDataForTranslate(String studyLanguage,String selectedText, int maxDS) throws Throwable {

        MyVector wordsV = new MyVector();
        MyVector simpleSearchWordsV = new MyVector();
        MyHashSet hs = new MyHashSet();

        // A null selection is handled as the empty string.
        String _selectedText = selectedText != null ? selectedText : "";
        // ha tobb szot adunk meg, egyelore levagjuk a masodik utan, + azzal probaljuk
        int spaceIndex_1 = _selectedText.indexOf(" ");
        // Only the first two words are kept. For example, "big red apple" has spaces at 3 and 7,
        // so the text becomes "big red". "red apple" has no second space and stays whole.
        if (spaceIndex_1 != -1) {
            int spaceIndex_2 = _selectedText.indexOf(" ", spaceIndex_1 + 1);
            if (spaceIndex_2 != -1) {
                _selectedText = _selectedText.substring(0, spaceIndex_2).trim();
            }
        }

        //====== 2 fele szoveggel keresunk
        for (int search_type = 1; search_type <= 2; search_type++) {

            boolean isLabels = true;
            boolean isValues = true;

            MySearchNow searchNow = new MySearchNow(_selectedText, isLabels, isValues, true,true, maxDS);
            if ((searchNow.sourceDS != null) && (searchNow.sourceDS.getRowCount() > 0)) {
                for (int i = 0; i < searchNow.sourceDS.getRowCount(); i++) {
                    final MyWordData wordData = searchNow.sourceDS.getWordData(i);
                    if (!hs.contains(wordData.word_code)) {
                        wordsV.add(wordData);
                        hs.add(wordData.word_code);
                    }
                    // This break only leaves the row loop of the current search.
                    if (wordsV.size() > maxDS) break;
                }
            }

            if (wordsV.size() < maxDS) {

                MyVector myVector = MySearchThread.getSearchWithoutEndRagV(studyLanguage,_selectedText);
                
                int v_size = 0;
                for (int i = 0; i < myVector.size(); i++) {
                    searchNow = new MySearchNow((String) myVector.get(i), isLabels, isValues, true,true, 1);
                    if ((searchNow.sourceDS != null) && (searchNow.sourceDS.getRowCount() > 0)) {
                        v_size++;
                        for (int k = 0; k < searchNow.sourceDS.getRowCount(); k++) {
                            final MyWordData wordData = searchNow.sourceDS.getWordData(k);
                            if (!hs.contains(wordData.word_code)) {
                                wordsV.add(wordData);
                                hs.add(wordData.word_code);
                            }
                            if (wordsV.size() > maxDS) break;
                        }
                    }
                    //max 2 talalat
                    if (v_size >= 2) break;
                }
            }

            if (wordsV.size() < maxDS) {
                searchNow = new MySearchNow(_selectedText, isLabels, isValues, false,true, maxDS);
                if ((searchNow.sourceDS != null) && (searchNow.sourceDS.getRowCount() > 0)) {
                    for (int i = 0; i < searchNow.sourceDS.getRowCount(); i++) {
                        final MyWordData wordData = searchNow.sourceDS.getWordData(i);
                        if (!hs.contains(wordData.word_code)) {
                            wordsV.add(wordData);
                            hs.add(wordData.word_code);
                        }
                        if (wordsV.size() > maxDS) break;
                    }
                }
            }

            // sima eset keres
            if ((wordsV.size() == 0) && (simpleSearchWordsV.size() < maxDS) && (_selectedText.length() >= 4)) {
                searchNow = new MySearchNow(_selectedText, isLabels, false,false,true, maxDS);
                if ((searchNow.sourceDS != null) && (searchNow.sourceDS.getRowCount() > 0)) {
                    for (int i = 0; i < searchNow.sourceDS.getRowCount(); i++) {
                        final MyWordData wordData = searchNow.sourceDS.getWordData(i);
                        if (!hs.contains(wordData.word_code)) {
                            simpleSearchWordsV.add(wordData);
                            hs.add(wordData.word_code);
                        }
                        if (simpleSearchWordsV.size() > maxDS) break;//elegendo
                    }
                }
            }

            // vegzodes nelkul

            if ((wordsV.size() == 0) && (simpleSearchWordsV.size() < maxDS)) {
                MyVector myVector = MySearchThread.getSearchWithoutEndRagV(studyLanguage,_selectedText);
                for (int i = 0; i < myVector.size(); i++) {
                    String searchString = (String) myVector.get(i);
                    if (searchString.length() >= 4) {
                        searchNow = new MySearchNow(searchString, isLabels, false,false,true, maxDS);
                        if ((searchNow.sourceDS != null) && (searchNow.sourceDS.getRowCount() > 0)) {
                            for (int k = 0; k < searchNow.sourceDS.getRowCount(); k++) {
                                final MyWordData wordData = searchNow.sourceDS.getWordData(k);
                                if (!hs.contains(wordData.word_code)) {
                                    simpleSearchWordsV.add(wordData);
                                    hs.add(wordData.word_code);
                                }
                                if (simpleSearchWordsV.size() > maxDS) break;//elegendo
                            }
                            // The first suffix-stripped form of 4 or more characters that returns
                            // rows ends this stage, whatever its rows added.
                            break;//csak 1 full match-et keresunk
                        }
                    }
                }
            }

            // ha nem talaltunk semmit, akkor probajuk az utolso szot levagva
            if ((wordsV.size() == 0) && (simpleSearchWordsV.size() < maxDS) && (search_type == 1) && (spaceIndex_1 != -1)) {
                _selectedText = _selectedText.substring(0, spaceIndex_1).trim();
            } else {
                break;
            }
        }//max 2 loop

        // Fallback results are returned only when the main stages found nothing, so they never mix
        // with main matches.
        if ((wordsV.size() == 0) && (simpleSearchWordsV.size() > 0)) {
            wordsV.addAll(simpleSearchWordsV);
        }

        return wordsV;
    }

    public static String getSharewareSTUD() throws Throwable {
        // The key is the program type followed by "STUD", with an empty prefix in the ENHU
        // version.
        String programType = AppConstants.isENHU_VERSION() ? "" : AppUtil.getProgramType();
        String sharewareSTUD = programType + "STUD";

        // The key is registered with MyRegUtil, passing 5, on every call, before the key is
        // returned for the registration checks.
        MyRegUtil.addShareware(sharewareSTUD, 5);

        return sharewareSTUD;
    }

    /**
     * The runnable is stored in a field instead of being passed along, because both result paths
     * end in displayText2. A second call before the first result arrives replaces it.
     */
    public void displayText(final Runnable runnable) {
        this.lastSelectedRunnable = runnable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The script returns the selection from whichever selection API the page supports.
            // evaluateJavascript hands back the result JSON-encoded, so a string arrives wrapped
            // in double quotes.
            readWebView.evaluateJavascript("(function () {" +
                            "var txt;" +
                            "if (window.getSelection) {" +
                            "    txt = window.getSelection().toString();" +
                            "} else if (window.document.getSelection) {" +
                            "    txt = window.document.getSelection().toString();" +
                            "} else if (window.document.selection) {" +
                            "    txt = window.document.selection.createRange().text;" +
                            "}" +
                            "return txt;})()",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            displayText2(s);
                        }
                    });
        } else {
            // On older platforms nothing is returned directly. The page calls the object
            // registered in loadReadSubPanel, which forwards the value to displayText2.
            readWebView.loadUrl("javascript:javascriptinterface.callback(window.getSelection().toString())");
        }
    }

    /**
     * Set by displayText and read by displayText2 to continue the flow once the selection is
     * known.
     */
    private Runnable lastSelectedRunnable = null;
    public void displayText2(String s) {
        this.lastSelectedText = s;

        // The surrounding quotes from the JSON-encoded result are removed. For example, "\"apple
        // \"" becomes "apple " and then "apple" after trimming. Values from the older callback
        // path normally arrive without quotes.
        if ((this.lastSelectedText != null) && this.lastSelectedText.startsWith("\"") && this.lastSelectedText.endsWith("\"")) {
            this.lastSelectedText = this.lastSelectedText.substring(1, this.lastSelectedText.length() - 1);
        }

        if (this.lastSelectedText != null) {
            this.lastSelectedText = this.lastSelectedText.trim();
        }

        if (lastSelectedRunnable != null) {
            // The continuation is posted rather than run directly, because the JavascriptInterface
            // callback is not delivered on the UI thread and the continuation builds views.
            MyUtil.post(()-> lastSelectedRunnable.run());
        }
    }


    public class JavaScriptInterface {

        @JavascriptInterface
        public void callback(String value) {
            displayText2(value);
        }
    }

}
