/*
 * Shows one vocabulary word at a time and drives its spoken playback through a queue of operations
 * held in myPlayMp3.playOperationV. The view shows the foreign word, one selected meaning, a
 * prompt message with an optional example sentence and memorizing ideas, and an optional image.
 * Either loadLearnTellSubPanel builds the word list from the database or
 * loadLearnTellPanel2PlayThenGoBack takes a prepared one, and both then call loadLearnTellPanel3,
 * which inflates the layout, wires the buttons and starts the player. playNextPlus takes one
 * queued item per step (byte arrays are played, strings are commands), and when the queue is
 * empty, loadNext picks the next word or meaning and fillCurPlayList refills the queue. The shared
 * state is curPlayItemIndex, curMeaningIndex, curWordData, isGoToPrevious and the queue; at the
 * end of the list, rePlay either reloads the list or closes the panel.
 */
package hu.lanroto.learn;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.transitionseverywhere.TransitionManager;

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
import hu.lanroto.search.MySearchableTextParts;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Lives as a sub panel on a MyStackMainPanel and receives the player's start, stop, pause and
 * next-step notifications through MyPlayMp3Interface.
 */
public class MyLearnTellSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {

    private MyStackMainPanel myStackMainPanel;
    private LinearLayout playLayout;
    private ImageButton huWordFlagImageButton;
    private ImageButton enWordFlagImageButton;
    private MyTextView huWordTextView;
    private MyTextView enWordTextView;
    private ImageButton playStopButton;
    private TextView playCountTextView;
    private ProgressBar playCountProgressBar;
    private Button nextButton;
    private MyTextView messageTextView;
    public MyPlayMp3 myPlayMp3;
    private ScrollView scrollView1;
    private LinearLayout imageLinearLayout;
    private ImageView imageImageView;
    private ImageView huWordKnownImageView;
    private ImageView enWordKnownImageView;
    /**
     * Code of the word being shown, set by fillCurPlayList; it is empty until the first word is
     * loaded, and the known, unknown and checked operations do nothing while it is empty.
     */
    public String curWordCode;

    /**
     * Word shown now, with all its meaning and example lists; the flag buttons and the menu read
     * it when clicked, so it must be loaded before they are used.
     */
    private MyWordData curWordData;
    private MyLearnPanelResults learnPanelResults;
    public MyLearnProperties learnProperties;
    /**
     * Set from outside to ask for a refresh; checkRefreshSubPanel tests it and refreshSubPanel
     * clears it.
     */
    public boolean mustRefreshSubPanel;
    /**
     * Position in myLearnPanelInputs.playItemWordCodeV of the word shown now; -1 means no word
     * yet, so the first forward step in loadNext lands on 0.
     */
    private int curPlayItemIndex;
    private MyLearnPanelInputs myLearnPanelInputs;
    private MyVector allLearnPanelResultsV;
    public String curTitle;
    /**
     * One-shot request set by operation_PREVIOUS and consumed by the next loadNext, which then
     * steps back instead of forward.
     */
    private boolean isGoToPrevious;
    /**
     * Index into curWordData.hu_wordV of the meaning being shown; loadNext moves through every
     * meaning of a word before going to the next word.
     */
    private int curMeaningIndex;
    /**
     * True only in the play-then-go-back mode, where finishing the list closes the panel instead
     * of restarting, and the progress bar uses the repeat style.
     */
    private boolean isCloseAtReplay;
    /**
     * Base text size in dp, taken once from the layout; 0 means it has not been taken yet.
     */
    private int originalTextSizeDp;

    /**
     * Sets the starting state (no word chosen, index -1, first meaning) and creates the player;
     * the two file names are passed to MyPlayMp3 as they are.
     */
    public MyLearnTellSubPanel(AppCompatActivity context, MyStackMainPanel myStackMainPanel) {
        super(context);
        this.mustRefreshSubPanel = false;
        this.curTitle = "";

        this.learnProperties = new MyLearnProperties();

        this.curPlayItemIndex = -1;

        myLearnPanelInputs = new MyLearnPanelInputs();
        this.isGoToPrevious = false;
        this.curMeaningIndex = 0;
        this.isCloseAtReplay = false;
        originalTextSizeDp = 0;

        this.myStackMainPanel = myStackMainPanel;

        // A failure to create the player is reported through msgError instead of thrown, so
        // construction still finishes.
        try {
            this.myPlayMp3 = new MyPlayMp3(this, ".test61.mp3", ".test62.mp3");
        } catch (Throwable ex) {
            MyUtil.msgError(ex);
        }
    }

    /**
     * With isReloadModuleCatSubCat false, the current list, position and queue are kept and only
     * the layout is built again; with true, everything is reset and the word list is queried anew.
     */
    public void loadLearnTellSubPanel(MyModuleCategorySubCategory moduleCatSubCat, boolean isReloadModuleCatSubCat) throws Throwable {
        learnProperties.moduleCategorySubCategory = moduleCatSubCat;
        // The language fields are cleared so that the flag icons set in loadLearnTellPanel3 go
        // through getLangEn and getLangHu for this selection rather than keeping values from an
        // earlier one.
        learnProperties.langEn = null;
        learnProperties.langHu = null;

        if (isReloadModuleCatSubCat) {
            // Resetting the index to -1 and the queue to empty makes the first loadNext start at
            // the first word of the new list.
            this.curPlayItemIndex = -1;
            this.curWordCode = "";
            this.myPlayMp3.playOperationV = new MyVector();

            this.myLearnPanelInputs.clear();

            // Only words that pass the display filters in learnProperties (known, unknown,
            // checked, unchecked and their example variants) are returned; makePlayItemWordCodeV
            // turns them into the ordered list of word codes.
            MyDataStore words = AppUtil.getSysDataDb().getLearnWords(learnProperties.moduleCategorySubCategory, null,
                    true, true, learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked, -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample,
                    true, true, true, -1);

            this.myLearnPanelInputs.playItemWordCodeV = learnProperties.makePlayItemWordCodeV(words);

            // With no matching words, the player is stopped and the panel goes back before any
            // layout is inflated, so none of the view fields are set in this case.
            if(this.myLearnPanelInputs.playItemWordCodeV.size() == 0) {
                MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_));
                this.myPlayMp3.stopPlay();
                this.myStackMainPanel.goBack();
                return;
            }
        }

        loadLearnTellPanel3();
    }

    /**
     * Takes the caller's properties, inputs and result objects instead of querying the database,
     * and sets isCloseAtReplay so that running past the last word closes the panel.
     */
    public void loadLearnTellPanel2PlayThenGoBack(MyLearnProperties learnProperties, MyLearnPanelInputs myLearnPanelInputs,
                                                  MyLearnPanelResults learnPanelResults, MyVector allLearnPanelResultsV) throws Throwable {
        this.learnProperties = learnProperties;
        this.myLearnPanelInputs = myLearnPanelInputs;
        this.learnPanelResults = learnPanelResults;
        this.allLearnPanelResultsV = allLearnPanelResultsV;

        // Same reset as a reload: no current word and an empty queue, so playback begins with the
        // first word of the given list.
        this.curPlayItemIndex = -1;
        this.curWordCode = "";
        this.myPlayMp3.playOperationV = new MyVector();

        this.isCloseAtReplay = true;

        loadLearnTellPanel3();
    }

    /**
     * Builds the whole view and must run before fillCurPlayList, fillImage or setImageAndTextSize,
     * because those use the view fields found here; it ends by starting the player.
     */
    public void loadLearnTellPanel3() throws Throwable {
        // Each call inflates a fresh layout and adds it to this panel, and all view fields below
        // are then rebound to the new views.
        playLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_learntell);
        SpecUtil.addSubviewInCenter(this, this.playLayout);

        this.curTitle = learnProperties.moduleCategorySubCategory.getTitle();
        fillStackSubPanelTitleLayout();

        scrollView1 = (ScrollView) playLayout.findViewById(R.id.scrollView1);

        messageTextView = (MyTextView) playLayout.findViewById(R.id.messageTextView);

        imageLinearLayout = (LinearLayout) playLayout.findViewById(R.id.imageLinearLayout);
        imageImageView = (ImageView) playLayout.findViewById(R.id.imageImageView);

        enWordTextView = (MyTextView) playLayout.findViewById(R.id.enWordTextView);
        huWordTextView = (MyTextView) playLayout.findViewById(R.id.huWordTextView);

        enWordTextView.setClickable(true);
        // Long-press search is wired only when isWORDZIEGO is false; the text under the touch
        // point is sent to the search dialog, with true for the English-side views and false for
        // the meaning view.
        if(!AppConstants.isWORDZIEGO) {
            enWordTextView.setOnLongClickListener(v -> {
                try {
                    String text = enWordTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true, text);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
                return true;
            });
        }

        enWordTextView.handleTouchPositionChange();

        huWordTextView.setClickable(true);
        if(!AppConstants.isWORDZIEGO) {
            huWordTextView.setOnLongClickListener(v -> {
                try {
                    String text = huWordTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, false, text);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
                return true;
            });
        }

        huWordTextView.handleTouchPositionChange();

        messageTextView.setClickable(true);
        if(!AppConstants.isWORDZIEGO) {
            messageTextView.setOnLongClickListener(v -> {
                try {
                    String text = messageTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true, text);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
                return true;
            });
        }

        messageTextView.handleTouchPositionChange();

        // Both known marks start hidden and are shown only by updateWordKnownImageView once a word
        // is loaded.
        enWordKnownImageView = (ImageView) playLayout.findViewById(R.id.enWordKnownImageView);
        huWordKnownImageView = (ImageView) playLayout.findViewById(R.id.huWordKnownImageView);
        enWordKnownImageView.setVisibility(View.GONE);
        huWordKnownImageView.setVisibility(View.GONE);

        playCountTextView = (TextView) playLayout.findViewById(R.id.playCountTextView);
        playCountProgressBar = (ProgressBar) playLayout.findViewById(R.id.playCountProgressBar);

        enWordFlagImageButton = (ImageButton) playLayout.findViewById(R.id.enWordFlagImageButton);
        huWordFlagImageButton = (ImageButton) playLayout.findViewById(R.id.huWordFlagImageButton);
        enWordFlagImageButton.setClickable(true);
        // The flag buttons read curWordData and curMeaningIndex when clicked, so they always speak
        // the word and meaning on screen at that moment.
        enWordFlagImageButton.setOnClickListener(v -> {
            try {
                MyLearnUtil.operation_PLAY_EN_WORD(learnProperties.getLangEn(), myPlayMp3, curWordData, true);
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });
        enWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(learnProperties.getLangEn()));
        huWordFlagImageButton.setClickable(true);
        huWordFlagImageButton.setOnClickListener(v -> {
            try {
                MyLearnUtil.operation_PLAY_HU_WORD(learnProperties.getLangHu(), myPlayMp3, curWordData, this.curMeaningIndex);
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });
        huWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(learnProperties.getLangHu()));

        playStopButton = (ImageButton) playLayout.findViewById(R.id.playStopButton);
        playStopButton.setClickable(true);
        // Play/stop toggles the player; the icon itself is changed in startPlayPlus, stopPlayPlus
        // and pausePlayPlus.
        playStopButton.setOnClickListener(v -> {
            try {
                myPlayMp3.startOrPausePlay();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        nextButton = (Button) playLayout.findViewById(R.id.nextButton);
        nextButton.setClickable(true);
        nextButton.setOnClickListener(v -> {
            try {
                operation_NEXT();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        // Has to follow the findViewById calls, because it reads huWordTextView to take the base
        // text size.
        setImageAndTextSize();

        changeOrientation(SpecUtil.isPortraitScreenOrientation());

        // Text-to-speech is set up again before playback, because the queue can hold SPEAK
        // commands.
        MyLearnUtil.reinitSpeakTTSWithErrorMsg();

        // When the queue is empty, the first step reaches loadNext through playNextPlus, which
        // loads the word at curPlayItemIndex + 1.
        this.myPlayMp3.startAndPlayNext();
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return this.myPlayMp3;
    }

    @Override
    public void changeNightMode() throws Throwable {
    }

    @Override
    public void changeOrientation(boolean isPortrait) throws Throwable {
    }

    /**
     * Shows the pause icon while sound plays and keeps the screen on for the length of playback.
     */
    @Override
    public void startPlayPlus() {
        if (this.playStopButton != null) {
            this.playStopButton.setImageResource(R.drawable.icon_play_pause);
        }

        SpecUtil.addFlagKeepScreenOn();
    }

    /**
     * A forward icon instead of play marks that the queue for this word is used up; the
     * keep-screen-on flag is released.
     */
    @Override
    public void stopPlayPlus() {
        if (this.playStopButton != null) {
            this.playStopButton.setImageResource(R.drawable.icon_play_play);
            if (this.myPlayMp3.playOperationV.size() == 0) {
                this.playStopButton.setImageResource(R.drawable.icon_play_forward);
            }
        }

        SpecUtil.clearFlagKeepScreenOn();
    }

    /**
     * Same icon rule as stopPlayPlus; the STOP command at the end of each word's queue also comes
     * through here.
     */
    @Override
    public void pausePlayPlus() {
        if (this.playStopButton != null) {
            this.playStopButton.setImageResource(R.drawable.icon_play_play);
            if (this.myPlayMp3.playOperationV.size() == 0) {
                this.playStopButton.setImageResource(R.drawable.icon_play_forward);
            }
        }

        SpecUtil.clearFlagKeepScreenOn();
    }

    /**
     * Takes one step of the queue; nothing happens once the player reports it has stopped, or
     * while another panel is on top, so a hidden panel never advances.
     */
    @Override
    public void playNextPlus() throws Throwable {
        if(this.myPlayMp3.isStoppedPlaying) {
            return;
        }
        if(!AppUIUtil.myAppMainPanel.isMyLearnTellSubPanelLastOpened()) {
            return;
        }

        // The head item is removed before it is handled, so every item runs once; commands that do
        // not call playNext themselves (WAIT, SPEAK and the byte path aside) leave the chain to
        // continue from elsewhere.
        if (this.myPlayMp3.playOperationV.size() > 0) {
            Object object = this.myPlayMp3.playOperationV.get(0);
            this.myPlayMp3.playOperationV.removeAt(0);
            // Raw byte arrays are played as mp3 audio; objects that are neither bytes nor strings
            // are skipped by moving on to the next step.
            if (object instanceof byte[]) {
                byte[] bytes = (byte[]) object;
                this.myPlayMp3.playMp3Bytes(bytes);
            } else if (object instanceof String) {
                String operation = (String) object;

                if (operation.startsWith("WAIT:")) {
                    MyLearnUtil.operation_PLAY_WAIT(this.myPlayMp3, operation);
                } else if(operation.startsWith("BEGIN_LAYOUT_ANIMATIONS")) {
                    TransitionManager.beginDelayedTransition(this);
                    this.myPlayMp3.playNext();
                } else if(operation.startsWith("STOP_LAYOUT_ANIMATIONS")) {
                    TransitionManager.endTransitions(this);
                    this.myPlayMp3.playNext();
                } else if (operation.startsWith("SPEAK")) {
                    MyLearnUtil.operation_speakTTS(this.myPlayMp3, operation);
                } else if (operation.equals("DISPLAYED")) {
                    if(!this.learnProperties.isQuizGame) {
                        AppUtil.getSysDataDb().addToLearnWordDisplayed(this.curWordCode, 1);
                    }

                    this.myPlayMp3.playNext();

                    if(!this.learnProperties.isQuizGame) {
                        AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED",
                                learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
                    }
                } else if (operation.equals("STOP")) {
                    this.pausePlayPlus();
                }
            } else {
                this.myPlayMp3.playNext();
            }
        } else {
            // An empty queue means the current word's sequence is over, so the next word or
            // meaning is loaded.
            loadNext();
        }
    }

    /**
     * Chooses the next word and meaning, refills the queue through fillCurPlayList and starts it.
     * For example, with three words where the current one has two meanings: from index -1 it goes
     * to word 0 meaning 0, then to word 0 meaning 1 (0 + 1 <= 2 - 1), then to word 1 meaning 0 (1
     * + 1 <= 1 fails), and after the last word, index 3 > 3 - 1, so rePlay runs.
     */
    public void loadNext() throws Throwable {
        int playItemIndex;

        int listSize = this.myLearnPanelInputs.playItemWordCodeV.size();

        // Without stepping, the current word is played again
        if (!this.learnProperties.withStepToNextWord && this.curPlayItemIndex >= 0) {
            // The same index and meaning are refilled, so the word repeats until operation_NEXT
            // forces a step by setting withStepToNextWord.
            if (!fillCurPlayList(this.curPlayItemIndex, this.curMeaningIndex)) {
                return;
            }

            SpecUtil.addFlagKeepScreenOn();
            this.myPlayMp3.playNext();
            return;
        }

        // Going back always returns to the first meaning of the previous word; stepping back from
        // the first word (index becomes -1) restarts or closes through rePlay.
        if (isGoToPrevious) {
            this.isGoToPrevious = false;
            this.curPlayItemIndex--;
            this.curMeaningIndex = 0;
            playItemIndex = this.curPlayItemIndex;
            if (playItemIndex >= 0) {
                if (!fillCurPlayList(playItemIndex, 0)) {
                    return;
                }

                SpecUtil.addFlagKeepScreenOn();
                this.myPlayMp3.playNext();
            } else {
                rePlay();
            }
        } else {
            // Step to the next meaning of the word, or to the next word
            if (this.curPlayItemIndex >= 0 && this.curMeaningIndex + 1 <= this.curWordData.hu_wordV.size() - 1) {
                this.curMeaningIndex++;
            } else {
                this.curPlayItemIndex++;
                this.curMeaningIndex = 0;
            }
            playItemIndex = this.curPlayItemIndex;
            if (playItemIndex != -1 && playItemIndex <= listSize - 1) {
                if (!fillCurPlayList(playItemIndex, this.curMeaningIndex)) {
                    return;
                }

                SpecUtil.addFlagKeepScreenOn();
                this.myPlayMp3.playNext();
            } else {
                rePlay();
            }
        }

        // Updates the bar after the index has moved; the repeat-same-word branch returns earlier
        // because its index does not change.
        fillCurProgressBar();
    }

    /**
     * Appends the expansion of the named operation to the end of the queue.
     */
    public void addReplaceOperationV(String operation) throws Throwable {
        addReplaceOperationV(operation, true);
    }

    /**
     * Expands a named operation, such as a voice or wait, into concrete queue items for the
     * current word and learnProperties; false puts them at the front of the queue so they play
     * next.
     */
    public void addReplaceOperationV(String operation, boolean isToEndThanToStart) throws Throwable {
        MyVector operationV = MyLearnUtil.getReplaceOperationV(this.learnProperties, this.curWordData, operation);
        if(isToEndThanToStart) {
            this.myPlayMp3.playOperationV.addAll(operationV);
        } else {
            this.myPlayMp3.addOperationVAtStart(operationV);
        }
    }

    /**
     * In the play-then-go-back mode, the end of the list stops playback and leaves the panel;
     * otherwise the list is queried again from the database with a full reset, which also inflates
     * a new layout.
     */
    public void rePlay() throws Throwable {
        if(this.isCloseAtReplay) {
            this.myPlayMp3.stopPlay();
            this.myStackMainPanel.goBack();
        } else {
            MyUtil.myToast(MyUtil.fordit(R.string.Restart) + " ...");

            this.loadLearnTellSubPanel(learnProperties.moduleCategorySubCategory, true);
        }
    }

    public void fillCurProgressBar() {
        fillCurProgressBar(false);
    }

    /**
     * Shows progress as the 1-based position of the current word; for example, index 2 in a list
     * of 5 gives 3 of 5. isFirst is passed on to updateProgressBar.
     */
    public void fillCurProgressBar(boolean isFirst) {
        int max = this.myLearnPanelInputs.playItemWordCodeV.size();
        int progress = this.curPlayItemIndex + 1;

        int styleId = R.drawable.progressbar_states;
        if(this.isCloseAtReplay) {
            styleId = R.drawable.progressbar_repeat_states;
        }

        SpecUtil.updateProgressBar(this.playCountProgressBar, max, progress, styleId, isFirst);
    }

    /**
     * Loads word wordI with meaning curMeaningIndex into the views and appends that word's full
     * playback sequence to the queue. Both indexes must be in range for playItemWordCodeV and
     * hu_wordV. It only appends, so callers start from an empty queue (loadNext runs when it is
     * empty, and operation_NEXT clears it).
     */
    public boolean fillCurPlayList(int wordI, int curMeaningIndex) throws Throwable {
        scrollView1.setScrollY(0);

        this.curWordData = this.myLearnPanelInputs.getMyWordData(wordI);
        this.curMeaningIndex = curMeaningIndex;

        // Both init calls come before any list or voice field of the word is read here or by
        // getReplaceOperationV.
        this.curWordData.initFull();
        this.curWordData.initForSpeach();
        this.curWordCode = this.curWordData.word_code;

        enWordTextView.setText(MyDocument.fromHtml(this.curWordData.us_word), TextView.BufferType.SPANNABLE);
        huWordTextView.setText(MyDocument.fromHtml((String) this.curWordData.hu_wordV.get(this.curMeaningIndex)), TextView.BufferType.SPANNABLE);

        fillImage(this.curMeaningIndex);

        // The message is HTML, with <br> line breaks, and is converted by MyDocument.fromHtml at
        // the end.
        String message = MyUtil.fordit(R.string.What_comes_to_your_mind_when_you_hear_this_word_) + " "
            + MyUtil.fordit(R.string.Start_saying_an_arbitrary_sentence_out_loud_) + " "
            + MyUtil.fordit(R.string.It_is_OK_to_make_mistakes_now_) + "<br>";

        // An example sentence pair is added only when both the English and the meaning example
        // lists have an entry at the current meaning index.
        if(this.curWordData.us_exampleV.size() - 1 >= this.curMeaningIndex && this.curWordData.hu_exampleV.size() - 1 >= this.curMeaningIndex) {
            message += MyUtil.fordit(R.string.You_can_also_use_the_following_sentence_) + "<br><br>";
            message += this.curWordData.us_exampleV.get(this.curMeaningIndex) + "<br>";
            message += this.curWordData.hu_exampleV.get(this.curMeaningIndex) + "<br>";
        }

        // The bracketed (), {} and [] blocks are passed through getWithoutBlock, double spaces are
        // replaced and the result is trimmed before the text is split into searchable parts for
        // the memorizing ideas.
        String searchUsWord = this.curWordData.us_word;
        searchUsWord = MySearchableTextParts.getWithoutBlock(searchUsWord, "(", ")");
        searchUsWord = MySearchableTextParts.getWithoutBlock(searchUsWord, "{", "}");
        searchUsWord = MySearchableTextParts.getWithoutBlock(searchUsWord, "[", "]");
        searchUsWord = MyUtil.replaceAll(searchUsWord, "  ", " ").trim();

        MySearchableTextParts searchableTextParts = new MySearchableTextParts(true, searchUsWord);

        if(searchableTextParts.displayableV.size() > 0) {
            message += "<br>";
            MyVector ideaV = new MyVector();
            for (int w = 0; w < searchableTextParts.displayableV.size(); w++) {
                // Each displayable part is split on "+"; blank tokens are copied as they are,
                // searchable tokens appear bare, and other tokens are wrapped in parentheses, all
                // joined by " + ".
                MyVector wordV = MyUtil.tokenize((String) searchableTextParts.displayableV.get(w), "+", true);
                String displayString = "";
                for (int i = 0; i < wordV.size(); i++) {
                    String word = (String) wordV.get(i);
                    if (MyUtil.isEmpty(word.trim())) {
                        displayString += word;
                    } else {
                        if (!searchableTextParts.searchableV.contains(word)) {
                            if (!MyUtil.isEmpty(displayString)) {
                                displayString += " + ";
                            }
                            displayString += "(" + word + ")";
                        } else {
                            if (!MyUtil.isEmpty(displayString)) {
                                displayString += " + ";
                            }
                            displayString += word;
                        }
                    }
                }
                // Removing ") + (" merges neighbouring parenthesised tokens, so "(a) + (b)"
                // becomes "(ab)"; addUnique stops the same idea from being listed twice.
                ideaV.addUnique(MyUtil.replaceAll(displayString, ") + (", ""));
            }

            message += MyUtil.fordit(R.string.Ideas_for_memorizing_) + "<br>";
            for (int i = 0; i < ideaV.size(); i++) {
                message += ideaV.get(i) + "<br>";
            }

            message += "<br>";
        }

        messageTextView.setText(MyDocument.fromHtml(message), TextView.BufferType.SPANNABLE);

        // Outside quiz mode, showing the word is recorded as a LEARN_DISPLAYED statistic at once,
        // and DISPLAYED in the queue records it again when playback reaches it.
        if(!this.learnProperties.isQuizGame) {
            AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED",
                    learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
        }

        // Queue order for a word: DISPLAYED, BEGIN_LAYOUT_ANIMATIONS, the word voices, the example
        // voices, STOP_LAYOUT_ANIMATIONS, STOP.
        this.myPlayMp3.playOperationV.add("DISPLAYED");
        this.myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");

        // Passes run as many times as the larger of the two repeat counts, and at least once. For
        // example, with English 2 and meaning 1: pass 1 queues the English word (plus extras), a
        // wait and the meaning voice; pass 2 queues a wait and the English word only. With both
        // counts 0, nothing is queued.
        int repeatCount = Math.max(1, Math.max(this.learnProperties.repeatEnWordCount, this.learnProperties.repeatHuWordCount));

        for (int r = 1; r <= repeatCount; r++) {
            if (r == 1 || r <= this.learnProperties.repeatEnWordCount) {
                if (r <= this.learnProperties.repeatEnWordCount) {
                    // A wait is added only when the last important item is not already a wait, so
                    // pauses never double up.
                    if (r != 1 && !myPlayMp3.isLastImportantOperationWait()) {
                        addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");
                    }
                    addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");

                    // The British recording, and the English word read in the meaning language
                    // followed by the English word again, are added on the first pass only.
                    if (r == 1) {
                        if (this.curWordData.br_word_mp3 != null) {
                            this.myPlayMp3.playOperationV.add("WAIT:500");
                            addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
                        }

                        if (this.learnProperties.withEnWordInHu) {
                            this.myPlayMp3.playOperationV.add("WAIT:500");
                            addReplaceOperationV("ADD_OPERATION_US_WORD_IN_HU_VOICE");
                            addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                        }
                    }
                }
            }

            if (r == 1 || r <= this.learnProperties.repeatHuWordCount) {
                // The meaning voice uses the current meaning number, so each meaning of a word is
                // spoken on its own loadNext step.
                if (r <= this.learnProperties.repeatHuWordCount && !myPlayMp3.isLastImportantOperationWait()) {
                    addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");
                }
                if (r <= this.learnProperties.repeatHuWordCount) {
                    addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:" + curMeaningIndex);
                }
            }
        }

        // This count may be 0, and then no example section is queued at all.
        repeatCount = Math.max(this.learnProperties.repeatEnExampleCount, this.learnProperties.repeatHuExampleCount);

        for (int r = 1; r <= repeatCount; r++) {
            // For a word with no examples, each pass would add WAIT:1500, but the wait check lets
            // only the first one in, so there is a single pause.
            if (this.curWordData.us_exampleV.size() <= 0 && this.curWordData.hu_exampleV.size() <= 0) {
                if (!myPlayMp3.isLastImportantOperationWait())
                {
                    myPlayMp3.playOperationV.add("WAIT:1500");
                }
            }
            else
            {
                // On the first pass, for a word with several meanings, the English word and the
                // current meaning are spoken again before the examples; the inner loop runs
                // exactly once, for the current meaning.
                if(r == 1 && this.curWordData.hu_wordV.size() > 1) {
                    if (!myPlayMp3.isLastImportantOperationWait()) {
                        addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                    }
                    addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");

                    if (this.curMeaningIndex <= this.curWordData.hu_wordV.size() - 1) {
                        if (!myPlayMp3.isLastImportantOperationWait()) {
                            addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                        }

                        for(int i = curMeaningIndex; i < curMeaningIndex+1; i++) {
                            if (!myPlayMp3.isLastImportantOperationWait()) {
                                addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_HU_HU_WORDS");
                            }
                            addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:" + i);
                        }
                    }
                }
                // Each example voice is queued only for passes within its own repeat count and
                // only when an example exists at the current meaning index.
                if (r <= this.learnProperties.repeatEnExampleCount && this.curMeaningIndex <= this.curWordData.us_exampleV.size() - 1) {
                    if (!myPlayMp3.isLastImportantOperationWait()) {
                        addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                    }
                    addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:" + this.curMeaningIndex);
                }
                if (r <= this.learnProperties.repeatHuExampleCount && this.curMeaningIndex <= this.curWordData.hu_exampleV.size() - 1) {
                    if (!myPlayMp3.isLastImportantOperationWait()) {
                        addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                    }
                    addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:" + this.curMeaningIndex);
                }
            }
        }

        // The closing STOP pauses the player, so playback halts after each word.
        this.myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");
        this.myPlayMp3.playOperationV.add("STOP");

        this.myPlayMp3.deleteWaitsBeforeTTS();

        // The counter gets a trailing "+" when the list length equals a positive
        // displayUnknownCount; for example, the first of 20 words with displayUnknownCount 20
        // shows "1/20+".
        String plusSign = "";
        if(learnProperties.displayUnknownCount > 0 && learnProperties.displayUnknownCount == this.myLearnPanelInputs.playItemWordCodeV.size()) {
            plusSign = "+";
        }

        String strWaitCount = (wordI + 1) + "/" + this.myLearnPanelInputs.playItemWordCodeV.size() + plusSign;
        playCountTextView.setText(strWaitCount);

        AppUtil.getSysDataDb().isLearnWordKnown(this.curWordCode);
        // Updates the known marks for the newly loaded word, so they never show the previous
        // word's state.
        updateWordKnownImageView();

        return true;
    }

    /**
     * The image area is hidden when the image size setting is "0", the meaning index is negative,
     * or the word has no image for that meaning.
     */
    public void fillImage(int meaningI) {
        if(!"0".equals(learnProperties.imageSize)
                && meaningI >= 0 && this.curWordData.hasImage(meaningI)) {
            imageLinearLayout.setVisibility(View.VISIBLE);
            MyImageDownload.displayImage(this.curWordData, meaningI, imageImageView, imageLinearLayout);
        } else {
            imageLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The marks show only for known words; their icon is chosen from the checked count, and both
     * views always show the same state.
     */
    public void updateWordKnownImageView() throws Throwable {
        boolean isKnown = AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code);
        int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);
        if (!isKnown) {
            enWordKnownImageView.setVisibility(View.GONE);
            huWordKnownImageView.setVisibility(View.GONE);
        } else {
            int resId = AppUIUtil.getKnownCheckedImageId(checkedCount);
            enWordKnownImageView.setImageResource(resId);
            huWordKnownImageView.setImageResource(resId);
            enWordKnownImageView.setVisibility(View.VISIBLE);
            huWordKnownImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the text from the base size taken once on the first call, so repeated calls after a
     * settings change never compound. For example, a 20dp base with "L" gives 32dp, and an unknown
     * code keeps the factor 1.
     */
    public void setImageAndTextSize() {
        if(originalTextSizeDp == 0) {
            originalTextSizeDp = (int) SpecUtil.pxToDp(huWordTextView.getTextSize());
        }

        float sizeKoeff = 1;
        if("XS".equals(learnProperties.textSize)) {
            sizeKoeff = (float) 0.7;
        } else if("S".equals(learnProperties.textSize)) {
            sizeKoeff = (float) 1;
        } else if("M".equals(learnProperties.textSize)) {
            sizeKoeff = (float) 1.3;
        } else if("L".equals(learnProperties.textSize)) {
            sizeKoeff = (float) 1.6;
        } else if("XL".equals(learnProperties.textSize)) {
            sizeKoeff = (float) 1.9;
        }

        huWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalTextSizeDp * sizeKoeff);
        enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalTextSizeDp * sizeKoeff);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, originalTextSizeDp * sizeKoeff);

        imageImageView.setVisibility(View.VISIBLE);

        // Image width is a fraction of getScreenWidthInPxMin, and height is width / 1.5; for
        // example, 1080px with "M" gives 648 by 432. A size code other than "0" that is not
        // recognised keeps the full width.
        if("0".equals(learnProperties.imageSize)) {
            imageImageView.setVisibility(View.GONE);
        } else {
            int width = SpecUtil.getScreenWidthInPxMin();
            if ("XS".equals(learnProperties.imageSize)) {
                width = (int)((float) width * 0.4F);
            } else if ("S".equals(learnProperties.imageSize)) {
                width = (int)((float) width * 0.5F);
            } else if ("M".equals(learnProperties.imageSize)) {
                width = (int)((float) width * 0.6F);
            } else if ("L".equals(learnProperties.imageSize)) {
                width = (int)((float) width * 0.7F);
            } else if ("XL".equals(learnProperties.imageSize)) {
                width = (int)((float) width * 0.8F);
            }
            int height = (int)(width/(float) 1.5);
            SpecUtil.setLayoutWidthHeight(imageImageView, width, height);
        }
    }

    /**
     * Pauses playback and offers the special operations for the current word; these read
     * curWordData, so a word must be loaded first.
     */
    public void operation_OTHER_MENU() throws Throwable {
        if(this.myPlayMp3.isPlaying()) {
            this.myPlayMp3.pausePlay();
        }
        MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Special_operations));

        myAlert.addButton(MyUtil.fordit(R.string.Search_in_dictionaries), () -> {
            try {
                AppUIUtil.openAndLoadSearchSubPanel();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        myAlert.addButton(MyUtil.fordit(R.string.Add_to_your_own_word_list), () -> {
            try {
                MyLearnUtil.operation_ADD_TO_LIST(curWordCode);
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        myAlert.addButton(MyUtil.fordit(R.string.Previous), () -> {
            try {
                operation_PREVIOUS();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        myAlert.addButton(MyUtil.fordit(R.string.Next), () -> {
            try {
                operation_NEXT();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        // The Known/Unknown toggle is offered only for words that have never been checked, and
        // shows the opposite of the word's current known state.
        if(AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordData.word_code) == 0) {
            if (AppUtil.getSysDataDb().isLearnWordKnown(this.curWordData.word_code)) {
                myAlert.addButton(MyUtil.fordit(R.string.Unknown), () -> {
                    try {
                        operation_UNKNOWN_WORD();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            } else {
                myAlert.addButton(MyUtil.fordit(R.string.Known), () -> {
                    try {
                        operation_KNOWN_WORD();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            }
        }

        myAlert.addButton(MyUtil.fordit(R.string.Other_settings___), () -> {
            try {
                operation_LEARN_PARAMETERS();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });

        myAlert.addCancelButton();
        myAlert.show();
    }

    /**
     * Pauses and opens the settings panel with this panel's learnProperties; the callback then
     * reapplies sizes and rebuilds the current word's queue at the same word and meaning before
     * toggling playback.
     */
    public void operation_LEARN_PARAMETERS() throws Throwable {
        this.myPlayMp3.pausePlay();

        Runnable runnable = () -> {
            try {
                this.myPlayMp3.stopPlay();
                changeOrientation(SpecUtil.isPortraitScreenOrientation());
                setImageAndTextSize();
                fillCurPlayList(this.curPlayItemIndex, this.curMeaningIndex);
                this.myPlayMp3.startOrPausePlay();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        };

        AppUIUtil.startLearnStartSubPanel(learnProperties.moduleCategorySubCategory, learnProperties, runnable);
    }

    //soron kovetkezore ugrik
    @Override
    public void operation_NEXT() throws Throwable {
        this.myPlayMp3.stopPlay();
        this.myPlayMp3.playOperationV.removeAllElements();

        MyUtil.post(() -> {
            boolean oldValue = this.learnProperties.withStepToNextWord;
            try {
                this.learnProperties.withStepToNextWord = true;
                this.myPlayMp3.startAndPlayNext();
                // The original step setting is put back after the restart call returns.
                this.learnProperties.withStepToNextWord = oldValue;
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        });
    }

    @Override
    public void operation_PREVIOUS() throws Throwable {
        this.isGoToPrevious = true;
        operation_NEXT();
    }

    /**
     * Marks the current word as known only if it is not already known and has never been checked,
     * then refreshes the marks and records LEARN_KNOWN.
     */
    public void operation_KNOWN_WORD() throws Throwable {
        if(!MyUtil.isEmpty(this.curWordCode)) {
            if(!AppUtil.getSysDataDb().isLearnWordKnown(this.curWordCode)) {
                if(AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode) == 0) {
                    MyKnownRules.levelUp(this.curWordCode, false);
                    updateWordKnownImageView();
                    AppUtil.getSysDataDb().updateLearnStat("LEARN_KNOWN",
                            learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
                }
            }
        }
    }

    /**
     * Reverses a known mark under the same never-checked rule, then refreshes the marks and
     * records LEARN_UNKNOWN.
     */
    public void operation_UNKNOWN_WORD() throws Throwable {
        if(!MyUtil.isEmpty(this.curWordCode)) {
            if(AppUtil.getSysDataDb().isLearnWordKnown(this.curWordCode)) {
                if(AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode) == 0) {
                    MyKnownRules.levelDown(this.curWordCode);
                    updateWordKnownImageView();
                    AppUtil.getSysDataDb().updateLearnStat("LEARN_UNKNOWN",
                            learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
                }
            }
        }
    }

    /**
     * Tries a normal level-up and shows a toast if it is refused; for a word never checked before,
     * a successful level-up is followed by a forced one. The marks are refreshed and CHECK_CHECKED
     * is recorded in both cases.
     */
    public void operation_CHECKED_WORD() throws Throwable {
        if(!MyUtil.isEmpty(this.curWordCode)) {
            if(!MyKnownRules.levelUp(this.curWordCode, false)) {
                MyUtil.myToast(MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
            } else {
                //Possible to level up
                if(AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode) == 0) {
                    //First time checking
                    if(!MyKnownRules.levelUpForce(this.curWordCode)) {
                        MyUtil.myToast(MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
                    }
                }
            }

            updateWordKnownImageView();
            AppUtil.getSysDataDb().updateLearnStat("CHECK_CHECKED",
                    learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
        }
    }

    /// MyStackSubPanelInterface bol oroklodve
    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return this.curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        if(!this.myStackMainPanel.isLastStackSubPanel(this)) {
            return;
        }

        String str = MyUtil.fordit(R.string.Game) + " - ";
        AppUIUtil.myAppMainPanel.setActionBarTitle(str + this.curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);

        MyAppMainPanel.otherMenu.setVisible(true);
        MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));

        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
    }

    @Override
    public MyStackMainPanel getStackMainPanel() {
        return this.myStackMainPanel;
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

    @Override
    public void checkRefreshSubPanel() throws Throwable {
        if (this.myStackMainPanel.mustRefresh || this.mustRefreshSubPanel) {
            this.refreshSubPanel();
        }
    }

    @Override
    public void refreshSubPanel() throws Throwable {
        MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
        this.mustRefreshSubPanel = false;
    }

    @Override
    public void activateSubPanel() throws Throwable {
    }

    /**
     * Leaving the panel pauses sound that is playing, so it can be resumed later.
     */
    @Override
    public void deactivateSubPanel() throws Throwable {
        if (this.myPlayMp3.isPlaying()) {
            this.myPlayMp3.pausePlay();
        }
    }

    @Override
    public void closeSubPanel() throws Throwable {
        this.myPlayMp3.stopPlay();
        this.myPlayMp3.deleteTestFiles();
        AppUIUtil.myAppMainPanel.mustRefreshAll();
        AppUtil.getSysDataDb().updateLearnStatCloseAll();
    }

    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false;
    }
}
