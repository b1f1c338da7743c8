/*
 * Runs one word-learning session on screen as a sub-panel of a stack. It picks the session's word
 * codes from the learning database, turns each word into a queue of operation strings and audio
 * items in myPlayMp3.playOperationV, and playNextPlus executes that queue one item at a time. A
 * step may update the four text rows, the image and the buttons, play or speak audio, pause for
 * the user, or hand words to another learning sub-panel for a short game, and most steps end by
 * telling myPlayMp3 to go on. When the queue is empty, loadNext chooses the next word, a previous
 * word, a repeat round or a timed game, and fillCurPlayList builds the new queue for the current
 * learnMode. Button tags carry action names, so queued operations can re-purpose the known and
 * next buttons, and handleMyTag sends each press to the operation_ method that records the
 * verdict.
 */
package hu.lanroto.learn;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.transitionseverywhere.TransitionManager;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.MyScreenOnOffBroadcastReceiver;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

// ======================================= MyLearnPlaySubPanel =========================================
public class MyLearnPlaySubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface
{
	/**
	 * The stack that owns this panel. It is asked whether this panel is the topmost one before the
	 * title bar is touched, and goBack(false) on it ends the session: after an empty word list, a
	 * confirmed back press, or a replay in hand-over mode.
	 */
	private   MyStackMainPanel    myStackMainPanel;
	private   LinearLayout        playLayout;
    /**
     * One-shot action stored just before another learning sub-panel is opened for a mini-game.
     * activateSubPanel runs it when this panel becomes active again, which restarts the queue that
     * was paused for the game.
     */
    private   Runnable            activateSubPanelRunnable;
	/**
	 * Set from outside to ask checkRefreshSubPanel for a refresh; refreshSubPanel resets it to
	 * false after the resource language has been re-applied.
	 */
	public    boolean             mustRefreshSubPanel = false;
	public    String              curTitle          = "";
    /**
     * Player that owns the operation queue playOperationV. This panel both fills that queue and
     * reacts to its items, and is passed to the player's constructor as its callback interface.
     */
    public    MyPlayMp3           myPlayMp3;
    /**
     * The three control buttons are re-read from the layout by addButtonsLayout. Their tag strings
     * name the action handleMyTag runs on a click, and queued startImageButton:, knownImageButton:
     * and nextImageButton: operations change those tags while a check runs.
     */
    private   ImageButton         startImageButton;
    private   ImageButton         knownImageButton;
    private   ImageButton         nextImageButton;
    private   FrameLayout         playLinearLayout;
    private   ProgressBar         playCountProgressBar;
    private   TextView            playCountTextView;
    private   MyTextView          messageTextView;
    private   ScrollView          playScrollView;
    private   LinearLayout        imageLinearLayout;
    private   ImageView           imageImageView;
    private   LinearLayout        enWordLinearLayout;
    private   LinearLayout        huWordLinearLayout;
    private   LinearLayout        enExampleLinearLayout;
    private   LinearLayout        huExampleLinearLayout;
    private   MyTextView          enWordTextView;
    private   MyTextView          huWordTextView;
    private   MyTextView          enExampleTextView;
    private   MyTextView          huExampleTextView;
    private   ImageView           enWordKnownImageView;
    private   ImageView           huWordKnownImageView;
    private   ImageView           enExampleKnownImageView;
    private   ImageView           huExampleKnownImageView;
    private   ImageButton         enWordFlagImageButton;
    private   ImageButton         huWordFlagImageButton;
    private   ImageButton         enExampleFlagImageButton;
    private   ImageButton         huExampleFlagImageButton;
    /**
     * Settings of the running session: learn mode, which words and examples to include, repeat
     * counts, wait lengths, text and image sizes and game options. Replaced as a whole when
     * another panel hands over a session through loadLearnPlayPanel2PlayThenGoBack.
     */
    public    MyLearnProperties   learnProperties = new MyLearnProperties();
    /**
     * When true, loadLearnPlaySubPanel picks LEARN or CHECK parameters itself from today's
     * statistics and fillGuidedLearnProperties overrides the word filters; it also adds the
     * levelling-up hint to the empty-list message and triggers the example-check calculation per
     * word.
     */
    public    boolean             guidedMode = false;
    /**
     * Text after "STATUS:" in the last status operation, for example "WORD" or "EXAMPLE:2".
     * EXAMPLE_IMAGE_STATUS parses the number after its first eight characters, and the
     * special-operations menu offers example buttons only while it starts with "EXAMPLE:".
     */
    private   String              processStatus = "";
    /**
     * Word code of the word whose queue is playing; set in fillCurPlayList and used for every
     * statistics update. The operation_ methods return at once while it is empty, which is the
     * state right after a session reset.
     */
    public    String              curWordCode;
    /**
     * Read by the EN_EXAMPLE_SCROLL step; when false that step only advances the queue and leaves
     * the scroll position alone.
     */
    public    boolean             needScrollToEngishText = false;
    /**
     * Full data of the current word as loaded by fillCurPlayList. It supplies the texts, audio
     * bytes and example lists from which operations are built, and the flag buttons replay its
     * audio.
     */
    private   MyWordData          curWordData;
    /**
     * True while the panel replays the items collected in repeatPlayItemIndexV. In this mode word
     * and example repeat counts are halved (minimum 1), the known button stays hidden, the counter
     * shows "Repeat: n/5" and the progress bar counts against five.
     */
    private   boolean             isInRepeatMode = false;
    /**
     * Value of isInRepeatMode at the last progress bar update, so fillCurProgressBar can force a
     * full redraw when the mode flips between normal and repeat.
     */
    private   boolean             lastIsInRepeatMode = false;
    /**
     * Indices into the session word list played since the last repeat round, without duplicates.
     * When it holds five entries, or at least one at the last word, loadNext starts a repeat round
     * or game series from it; words the user marks or skips are removed so they are not repeated.
     */
    private   MyVector            repeatPlayItemIndexV = new MyVector();
    /**
     * Pool of RANDOM_ game operations for variedGame. Refilled and shuffled when empty, then one
     * entry is taken per call, so each game type comes once before any type comes again.
     */
    public    MyVector            variedGameOpV = new MyVector();
    /**
     * Start of the timer for timed games in loadNext; null means the timer restarts at the next
     * loadNext call. Initialised to construction time.
     */
    public    Date                variedGameStartDate = MyUtil.getTodayNow();
    /**
     * Index of the current word in myLearnPanelInputs.playItemWordCodeV; -1 before the first word
     * so that the first forward step of loadNext lands on 0.
     */
    private   int                 curPlayItemIndex = -1;
    /**
     * Meaning or example number the panel is on: 0 during the word part and n after
     * "STATUS:EXAMPLE:n". The example known and unknown actions and the menu use it as the example
     * position.
     */
    private   int                 curMeaningIndex = 0;
	/**
	 * Whether the current word still needs its example sentences checked. True by default in learn
	 * modes, computed by needCheckExamples in guided or CHECK sessions; when true,
	 * ADD_OPERATION_EN_HU_EXAMPLE_DISPLAY skips the example lines and
	 * ADD_OPERATION_EXAMPLE_CHECK_IF_NECESSARY inserts example quizzes.
	 */
	private   boolean             curNeedCheckExamples = false;
	/**
	 * Word list of the session and the source of MyWordData for each index; the size of its
	 * playItemWordCodeV is the session length used by counters and progress.
	 */
	private   MyLearnPanelInputs  myLearnPanelInputs = new MyLearnPanelInputs();
    /**
     * Set by operation_PREVIOUS and consumed by the next loadNext, which then steps the index back
     * one place instead of forward.
     */
    private   boolean             isGoToPrevious = false;
    /**
     * Word codes passed as input to the REPEAT_ mini-games. Filled with the repeat-round words in
     * loadNext, or with the handed-over words in loadLearnPlayPanel2PlayThenGoBack.
     */
    private   MyVector            learnOutsideV = new MyVector();
    /**
     * Shared list to which each launched mini-game appends its result object; reset at the start
     * of each game series by repeat5Game and variedGame.
     */
    private   MyVector            learnPanelResultsV = new MyVector();
    /**
     * True when the session was handed over by another panel. The end of the list then closes the
     * panel instead of restarting, and loading starts with a game series.
     */
    private   boolean             isCloseAtReplay = false;
    /**
     * Text size of the word row in dp as first laid out, 0 until captured. It is captured once so
     * text-size changes always scale from this base and never compound on an already scaled size.
     */
    private   int                 originalTextSizeDp = 0;

	// ----------------------------- MyLearnPlaySubPanel ----------------------------------------------
	public MyLearnPlaySubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel)
	{
		super(activity);
        this.myStackMainPanel = myStackMainPanel;
        try {
            // The player gets this panel as its callback and two file names that closeSubPanel
            // later removes through deleteTestFiles. A failure here is only reported with
            // msgError, and construction of the panel goes on.
            myPlayMp3 = new MyPlayMp3(this, ".test.mp3", ".test2.mp3");
        } catch(Throwable th){ MyUtil.msgError(th); }
	}

    // --------------- loadLearnPlaySubPanel --------------------------------------------------------
    public void loadLearnPlaySubPanel(MyModuleCategorySubCategory moduleCategorySubCategory,
                                      boolean pPlay)
      throws Throwable
    {
        // The new word source is stored and both language fields are cleared before any layout
        // work reads them through getLangEn and getLangHu.
        learnProperties.moduleCategorySubCategory  = moduleCategorySubCategory;
        learnProperties.langEn = null;
        learnProperties.langHu = null;
        // With play false nothing is selected or reset: only loadLearnPlayPanel3 runs and rebuilds
        // the views around the existing session state.
        boolean play = pPlay;
        MyVector playItemWordCodeV;
        if (play)
        {
            // A new session starts from scratch: no current word, an empty operation queue,
            // cleared inputs, no repeat round and no collected repeat indices, so the first
            // forward step of loadNext goes to index 0.
            curPlayItemIndex = -1;
            curWordCode = "";
            myPlayMp3.playOperationV = new MyVector();
            myLearnPanelInputs.clear();
            isInRepeatMode = false;
            lastIsInRepeatMode = false;
            repeatPlayItemIndexV = new MyVector();
            boolean learnUpLevelWord = false;
            MyDataStore learnUpWordDS = null;

            // Guided mode chooses between a level-up check session over words that are ready to
            // move up and an ordinary learning session, based on today's statistics for the first
            // module and category.
            if (guidedMode)  // <editor-fold>
            {
                int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(learnProperties.moduleCategorySubCategory);
                int learnKnownOrCheckedWordCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(learnProperties.moduleCategorySubCategory);
                // Words of the list that are neither known nor checked yet; for example 50 listed
                // words with 18 known or checked give 32.
                int unlearnedCount = learnWordCount - learnKnownOrCheckedWordCount;

                    // Ha szintlépésnél tartunk

                MyDataStore learnUpWordDS2 = AppUtil.getSysDataDb().getLearnStats(MyUtil.getTodayNow(), learnProperties.firstModuleCode(),
                                                                                  learnProperties.firstCategoryCode(), false, false);

                // Without a statistics row for today the learning flag stays false.
                if (learnUpWordDS2.getRowCount() > 0)
                {
                    // Missing column values count as 0, so an empty statistic never satisfies the
                    // thresholds below.
                    int day_known_count      = MyUtil.isNull(learnUpWordDS2.getIntegerValueAt(0, "day_known_count"), 0);
                    int day_checked_count    = MyUtil.isNull(learnUpWordDS2.getIntegerValueAt(0, "day_checked_count"), 0);
                    int day_time_sec_check   = MyUtil.isNull(learnUpWordDS2.getIntegerValueAt(0, "day_time_sec_check"), 0);

                    // True means many checks today but few known results. With 30 unlearned words,
                    // 15 checked, 4 known and 200 seconds spent, 30>20, 15>10, 4<10, 4<15/3=5 and
                    // 200>180 all hold, so the session switches to learning and
                    // displayUnknownCount is later set to 10.
                    learnUpLevelWord = unlearnedCount > 20 && day_checked_count > 10 && day_known_count < 10 &&
                                       day_known_count < (day_checked_count / 3) && day_time_sec_check > 60 * 3;
                }

                // Level-up candidates are fetched only when the learning flag is off and enough
                // words are known or checked, either more than ten or more than the unlearned
                // ones.
                if (! learnUpLevelWord && (learnKnownOrCheckedWordCount > 10 || learnKnownOrCheckedWordCount > unlearnedCount))
                {
                        // Hozzuk a szintlépésre alkalmas szavakat

                    learnUpWordDS = AppUtil.getSysDataDb().getLearnWords(learnProperties.moduleCategorySubCategory, null, true, true, true, false, true, true, -1, -1,
                                                                         true, true, true, true, true,-1);
                    int box5WordCount = 0;
                    int box4WordCount = 0;
                    int box3WordCount = 0;
                    int notMaxLevelWordCount = 0;

                    // Walks backwards so removeRow does not shift rows still to be visited. Rows
                    // that cannot level up now, or cannot yet by their displayed date, are
                    // dropped; the rest are counted by box number and by the result of
                    // canLevelUpMaxDS.
                    for(int rowIndex = learnUpWordDS.getRowCount() - 1; rowIndex >= 0; rowIndex--)
                        if (! MyKnownRules.canLevelUpDS(learnUpWordDS, rowIndex) || ! MyKnownRules.canLevelUpFromDisplayedDateDS(learnUpWordDS, rowIndex))
                            learnUpWordDS.removeRow(rowIndex);
                        else
                        {
                            // The box 3, 4 and 5-or-more counts are taken on the filtered rows
                            // before any pruning; they decide below which groups may be removed.
                            int boxNumber = MyKnownRules.getBoxNumberDS(learnUpWordDS, rowIndex);

                            if (boxNumber == 3)
                                box3WordCount++;
                            else if (boxNumber == 4)
                                box4WordCount++;
                            else if (boxNumber >= 5)
                                box5WordCount++;

                            if (! MyKnownRules.canLevelUpMaxDS(learnUpWordDS, rowIndex))
                                notMaxLevelWordCount++;
                        }

                        // Vegyük el az utolsó szinteken lévő szavakat, hogy viszonylagos mennyiség maradjon

                    if (learnUpWordDS.getRowCount() - box5WordCount > 10)
                        for(int rowIndex = learnUpWordDS.getRowCount() - 1; rowIndex >= 0; rowIndex--)
                            if (MyKnownRules.getBoxNumberDS(learnUpWordDS, rowIndex) >= 5)
                                learnUpWordDS.removeRow(rowIndex);

                    // Four pruning passes remove, in turn, rows in box 5 or more, box 4, box 3 and
                    // rows for which canLevelUpMaxDS is false, each when the current row count
                    // minus that group's count from the first loop exceeds ten. With 25 rows of
                    // which 8 are in box 5 or more, 25-8=17>10, so those 8 go and 17 rows remain.
                    if (learnUpWordDS.getRowCount() - box4WordCount > 10)
                        for(int rowIndex = learnUpWordDS.getRowCount() - 1; rowIndex >= 0; rowIndex--)
                            if (MyKnownRules.getBoxNumberDS(learnUpWordDS, rowIndex) == 4)
                                learnUpWordDS.removeRow(rowIndex);

                    if (learnUpWordDS.getRowCount() - box3WordCount > 10)
                        for(int rowIndex = learnUpWordDS.getRowCount() - 1; rowIndex >= 0; rowIndex--)
                            if (MyKnownRules.getBoxNumberDS(learnUpWordDS, rowIndex) == 3)
                                learnUpWordDS.removeRow(rowIndex);

                    // The count compared here comes from the first loop, taken before the box
                    // passes removed any rows.
                    if (learnUpWordDS.getRowCount() - notMaxLevelWordCount > 10)
                        for(int rowIndex = learnUpWordDS.getRowCount() - 1; rowIndex >= 0; rowIndex--)
                            if (! MyKnownRules.canLevelUpMaxDS(learnUpWordDS, rowIndex))
                                learnUpWordDS.removeRow(rowIndex);

                        // Ha nincs elég szó, akkor ne javasoljunk szintlépést

                    if (learnUpWordDS != null && learnUpWordDS.getRowCount() < 10 && learnKnownOrCheckedWordCount < unlearnedCount)
                        learnUpWordDS = null;

                    // Too few candidates, fewer than ten while unlearned words outnumber the known
                    // or checked ones, or none at all, clear the result so the session falls back
                    // to learning.
                    if (learnUpWordDS != null && learnUpWordDS.getRowCount() == 0)
                        learnUpWordDS = null;
                }

                // A candidate set leads to a CHECK session over exactly those rows; otherwise
                // LEARN parameters are loaded, the guided presets applied, and if the learning
                // flag was set the unknown-word count is lowered to 10.
                if (learnUpWordDS != null && ! learnUpLevelWord)
                {
                    learnProperties.fillParametersFromSavedParameters("CHECK", learnProperties.firstModuleCode());
                    fillGuidedLearnProperties();
                }
                else
                {
                    learnProperties.fillParametersFromSavedParameters("LEARN", learnProperties.firstModuleCode());
                    fillGuidedLearnProperties();

                    if (learnUpLevelWord)
                        learnProperties.displayUnknownCount = 10;

                    // The candidate set is dropped so the query below runs with the LEARN filters.
                    learnUpWordDS = null;
                }
            }  // </editor-fold>

            // Without a candidate set the words are queried with the current display filters; in a
            // guided CHECK session the already pruned candidate rows are used as they are.
            MyDataStore ds = learnUpWordDS == null ?  // <editor-fold>
                             AppUtil.getSysDataDb().getLearnWords(learnProperties.moduleCategorySubCategory, null, true, true,
                                                                  learnProperties.displayKnown, learnProperties.displayUnknown,
                                                                  learnProperties.displayChecked, learnProperties.displayUnchecked,
                                                                  -1, -1, learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample,
                                                                  true, true, true, -1) : learnUpWordDS;
                // </editor-fold>

            playItemWordCodeV = learnProperties.makePlayItemWordCodeV(ds, guidedMode && learnUpLevelWord);
            // makePlayItemWordCodeV turns the rows into the ordered word-code list that defines
            // the session; its second argument is true only in guided sessions that switched to
            // learning.
            myLearnPanelInputs.playItemWordCodeV = playItemWordCodeV;

            // An empty list ends the session at once: an info message, with the levelling-up hint
            // in guided mode, then playback is stopped and the panel closed.
            if (playItemWordCodeV.size() == 0)
            {
                String errorStr = "";

                if (guidedMode)
                    errorStr = MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_)
                               + "\n\n ";
                errorStr += MyUtil.fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_);
                MyUtil.msgInfo(errorStr);
                myPlayMp3.stopPlay();
                myStackMainPanel.goBack(false);
                return;
            }
        }
        // Reached both for a new session and for a plain layout rebuild; the play flag decides
        // whether playback starts.
        loadLearnPlayPanel3(play);
    }

    // ---- loadLearnPlayPanel2PlayThenGoBack -----------------------------------------------------
    public void loadLearnPlayPanel2PlayThenGoBack (MyLearnProperties pLearnProperties,
                                                   MyLearnPanelInputs pMyLearnPanelInputs)
      throws Throwable
    {
        // Another panel hands over its settings and inputs. Session state is reset as in
        // loadLearnPlaySubPanel, but no words are queried.
        learnProperties    = pLearnProperties;
        myLearnPanelInputs = pMyLearnPanelInputs;
        curPlayItemIndex = -1;
        curWordCode = "";
        myPlayMp3.playOperationV = new MyVector();
        isInRepeatMode = false;
        lastIsInRepeatMode = false;
        repeatPlayItemIndexV = new MyVector();
        // Makes rePlay close the panel at the end of the list and makes loadLearnPlayPanel3 start
        // a game series right away.
        isCloseAtReplay = true;

        // The handed-over word codes become the game input; the reference is taken before clear is
        // called on the inputs object.
        learnOutsideV = pMyLearnPanelInputs.playItemWordCodeV;
        pMyLearnPanelInputs.clear();
        // play is false so no word queue is started; repeat5Game at the end of loadLearnPlayPanel3
        // queues the games instead.
        loadLearnPlayPanel3(false);
    }

  // ---- loadLearnPlayPanel3 ---------------------------------------------------------------
  public void loadLearnPlayPanel3( boolean play )
      throws Throwable
    {
        // Each call inflates a fresh layout, and every view field below is rebound to it.
        playLayout =  SpecUtil.loadLayoutFromXML(R.layout.layout_learnplay);
        playLinearLayout =         playLayout.findViewById(R.id.playLinearLayout);

        // Needs playLayout, so it comes right after inflation; it binds the three buttons and
        // carries over their state from a previous layout if one existed.
        addButtonsLayout(SpecUtil.isPortraitScreenOrientation());

        SpecUtil.addSubviewInCenter(this, playLayout);

        curTitle = learnProperties.moduleCategorySubCategory.getTitle();
        // The title is filled after curTitle is set; it changes the action bar only when this
        // panel is on top of the stack.
        fillStackSubPanelTitleLayout();

        playScrollView =           playLayout.findViewById(R.id.playScrollView);
        playCountProgressBar =     playLayout.findViewById(R.id.playCountProgressBar);
        playCountTextView =        playLayout.findViewById(R.id.playCountTextView);
        messageTextView =          playLayout.findViewById(R.id.messageTextView);
        imageLinearLayout =        playLayout.findViewById(R.id.imageLinearLayout);
        imageImageView =           playLayout.findViewById(R.id.imageImageView);
        enWordLinearLayout =       playLayout.findViewById(R.id.enWordLinearLayout);
        huWordLinearLayout =       playLayout.findViewById(R.id.huWordLinearLayout);
        enExampleLinearLayout =    playLayout.findViewById(R.id.enExampleLinearLayout);
        huExampleLinearLayout =    playLayout.findViewById(R.id.huExampleLinearLayout);
        // The rows are reordered only when words or examples are asked in the reverse direction;
        // otherwise the XML order stays.
        if (! learnProperties.enhuWordMode || ! learnProperties.enhuExampleMode)
            swapLayouts();
        enWordTextView =           playLayout.findViewById(R.id.enWordTextView);
        huWordTextView =           playLayout.findViewById(R.id.huWordTextView);
        enExampleTextView =        playLayout.findViewById(R.id.enExampleTextView);
        huExampleTextView =        playLayout.findViewById(R.id.huExampleTextView);

        // A long press on any of the four text rows opens the dictionary search with the text
        // returned by getTextAtCursor; the boolean is true for the English rows and false for the
        // Hungarian ones. No long-press listeners are set while AppConstants.isWORDZIEGO is true.
        enWordTextView.setClickable(true);
        if (!AppConstants.isWORDZIEGO)
            enWordTextView.setOnLongClickListener(view ->
            {
                try
                {
                    String selectedText = enWordTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true,
                            selectedText);
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
                return true;
            });
        enWordTextView.handleTouchPositionChange();

        huWordTextView.setClickable(true);
        if (!AppConstants.isWORDZIEGO)
            huWordTextView.setOnLongClickListener(view ->
            {
                try
                {
                    String selectedText = huWordTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, false,
                            selectedText);
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
                return true;
            });
        huWordTextView.handleTouchPositionChange();

        enExampleTextView.setClickable(true);
        if (!AppConstants.isWORDZIEGO)
            enExampleTextView.setOnLongClickListener(view ->
            {
                try
                {
                    String selectedText = enExampleTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true,
                            selectedText);
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
                return true;
            });
        enExampleTextView.handleTouchPositionChange();

        huExampleTextView.setClickable(true);
        if (!AppConstants.isWORDZIEGO)
            huExampleTextView.setOnLongClickListener(view ->
            {
                try
                {
                    String selectedText = huExampleTextView.getTextAtCursor();
                    MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, false,
                            selectedText);
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
                return true;
            });
        huExampleTextView.handleTouchPositionChange();

        enWordKnownImageView =     playLayout.findViewById(R.id.enWordKnownImageView);
        huWordKnownImageView =     playLayout.findViewById(R.id.huWordKnownImageView);
        enExampleKnownImageView =  playLayout.findViewById(R.id.enExampleKnownImageView);
        huExampleKnownImageView =  playLayout.findViewById(R.id.huExampleKnownImageView);

        // The known-state badges start hidden; updateWordKnownImageView and
        // updateExampleKnownImageView show them per word and per example.
        enWordKnownImageView.setVisibility(View.GONE);
        huWordKnownImageView.setVisibility(View.GONE);
        enExampleKnownImageView.setVisibility(View.GONE);
        huExampleKnownImageView.setVisibility(View.GONE);

        enWordFlagImageButton =    playLayout.findViewById(R.id.enWordFlagImageButton);
        huWordFlagImageButton =    playLayout.findViewById(R.id.huWordFlagImageButton);
        enExampleFlagImageButton = playLayout.findViewById(R.id.enExampleFlagImageButton);
        huExampleFlagImageButton = playLayout.findViewById(R.id.huExampleFlagImageButton);

        // Each flag button replays the audio of its own row for curWordData and shows the flag of
        // the session's language for that side.
        enWordFlagImageButton.setClickable(true);
        enWordFlagImageButton.setOnClickListener(view ->
        {
            try
            {
                MyLearnUtil.operation_PLAY_EN_WORD(learnProperties.getLangEn(),
                        myPlayMp3, curWordData, true);
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        });
        enWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(learnProperties.getLangEn()));

        huWordFlagImageButton.setClickable(true);
        huWordFlagImageButton.setOnClickListener(view ->
        {
            try
            {
                MyLearnUtil.operation_PLAY_HU_WORDS(learnProperties.getLangHu(),
                        myPlayMp3, curWordData);
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        });
        huWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(learnProperties.getLangHu()));

        enExampleFlagImageButton.setClickable(true);
        enExampleFlagImageButton.setOnClickListener(view ->
        {
            try
            {
				MyLearnUtil.operation_PLAY_EN_EXAMPLES(learnProperties.getLangEn(),
                        myPlayMp3, curWordData);
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        });
        enExampleFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(learnProperties.getLangEn()));

        huExampleFlagImageButton.setClickable(true);
        huExampleFlagImageButton.setOnClickListener(view ->
        {
            try
            {
				MyLearnUtil.operation_PLAY_HU_EXAMPLES(learnProperties.getLangHu(),
                        myPlayMp3, curWordData);
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        });
        huExampleFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(learnProperties.getLangHu()));

        // Runs after the text views are bound because it reads the first text size from
        // enWordTextView.
        setImageAndTextSize();

        boolean portrait = SpecUtil.isPortraitScreenOrientation();
        // changeOrientation calls addButtonsLayout a second time; since the layout is the same,
        // the buttons keep the state set just above.
        changeOrientation(portrait);

        // Only new sessions start playing; speech output is reinitialised first so SPEAK
        // operations in the queue can run.
        if (play)
        {
            MyLearnUtil.reinitSpeakTTSWithErrorMsg();
            myPlayMp3.startAndPlayNext();
        }

        // Stores the time of this learning activity for the notification logic.
        MyNotificationUtil.saveLastLearnAndStreakStartDateTime();

        // In hand-over mode a game series is the first thing to play, in place of a word queue.
        if (isCloseAtReplay)
            repeat5Game();
    }

	// ---- getStackSubPanelTitle --------------------------------------------------------------
	public String getStackSubPanelTitle()
		throws Throwable
	{   return curTitle;
	}

	// ---- fillStackSubPanelTitleLayout ----------------------------------------------------------
	public void fillStackSubPanelTitleLayout()
		throws Throwable
	{
        // Other panels stacked on top own the action bar, so nothing is changed unless this panel
        // is the last one.
        if (! myStackMainPanel.isLastStackSubPanel(this)) return;

        String stepStr = "";

        // Prefix for the title: "Learn - ", "Check - " or "Game - " by session type, and nothing
        // when none of them applies.
        if (learnProperties != null)
            if (learnProperties.isLearn())
                stepStr = MyUtil.fordit(R.string.Learn) + " - ";
            else if (learnProperties.isCheck())
                stepStr = MyUtil.fordit(R.string.Check) + " - ";
            else if (learnProperties.isGame())
                stepStr = MyUtil.fordit(R.string.Game) + " - ";

        AppUIUtil.myAppMainPanel.setActionBarTitle(stepStr + curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
        // Only the other-operations menu is shown, titled Menu; the search, read, special and
        // download menus are hidden while this panel is on top.
        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(true);
        MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
	}

    // ---- getStackMainPanel ---------------------------------------------------------------
    public MyStackMainPanel getStackMainPanel()
    {   return myStackMainPanel;
    }

    // ---- checkRefreshSubPanel ---------------------------------------------------------------
    public void checkRefreshSubPanel()
            throws Throwable
    {
        // Refreshes when either the stack or this panel asked for it.
        if (myStackMainPanel.mustRefresh || mustRefreshSubPanel)
            refreshSubPanel();
    }

    // ---- refreshSubPanel ---------------------------------------------------------------
    public void refreshSubPanel()
            throws Throwable
    {
        // Re-applies the current language to the resources; the flag is cleared afterwards.
        MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
        mustRefreshSubPanel = false;
    }

    // ---- activateSubPanel ---------------------------------------------------------------
	public void activateSubPanel()
		throws Throwable
	{
        // The runnable is cleared before it runs so it fires only once per activation, even when
        // running it fails.
        if (activateSubPanelRunnable != null)
        {   Runnable runnable = activateSubPanelRunnable;
            activateSubPanelRunnable = null;
            runnable.run();
        }
	}

	// ---- deactivateSubPanel ---------------------------------------------------------------
	public void deactivateSubPanel()
		throws Throwable
	{
        // Animations stop and playing audio pauses whenever the panel is deactivated; playback is
        // resumed through activateSubPanelRunnable, not by a matching call on activation.
        stopAnimations();
        if (myPlayMp3.isPlaying() )
            myPlayMp3.pausePlay();
	}

	// ---- canCloseSubPanel ---------------------------------------------------------------
	public boolean canCloseSubPanel()
      throws Throwable
	{
        // Pressing Yes closes the panel through goBack(false).
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) ->
        {
            try
            {
                myStackMainPanel.goBack(false);
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        };

        MyUtil.msgYesNo("", MyUtil.fordit( R.string.Are_you_sure_you_want_to_go_back_) , dialogClickListener, null,
                        MyUtil.fordit(R.string.Yes), MyUtil.fordit(R.string.No));
		// Returns false in every case, so the stack does not close the panel now; closing happens
		// only if the user answers Yes in the dialog above.
		return false;
	}

	// ---- closeSubPanel ---------------------------------------------------------------
	public void closeSubPanel()
		throws Throwable
	{
        // On close the playback stops, the player's files are deleted, all panels are told to
        // refresh, open learning statistics are closed in the database and a synchronisation check
        // runs; a sync failure is only reported.
        myPlayMp3.stopPlay();
        myPlayMp3.deleteTestFiles();

        AppUIUtil.myAppMainPanel.mustRefreshAll();
        AppUtil.getSysDataDb().updateLearnStatCloseAll();

        try
        {   MySyncDisplayThread.checkSync();
        } catch(Throwable th){ MyUtil.msgError(th); }
	}

	// ---- changeOrientation ---------------------------------------------------------------
	public void changeOrientation( boolean portrait )
      throws Throwable
	{
        // Runs before the buttons are re-read so no badge animation or layout transition is left
        // running on the old state.
        stopAnimations();
        addButtonsLayout(portrait);
	}

	// ---- changeNightMode ---------------------------------------------------------------
	public void changeNightMode()
		throws Throwable
	{
    }

    // ---- getStackSubPanelContentLayout  ---------------------------------------------------------------
    public LinearLayout getStackSubPanelContentLayout() throws Throwable
    {
        // The panel itself is the content view shown by the stack.
        return this;
    }

	// ---- handleKeyDown ---------------------------------------------------------------
	public boolean handleKeyDown( int keyCode )
		throws Throwable
	{
		// Returns false, leaving the key to the stack.
		return false;
	}

	// ---- handleKeyUp ---------------------------------------------------------------
	public boolean handleKeyUp( int keyCode )
		throws Throwable
	{
		return false;
	}

    // ---- getPlayMp3 ---------------------------------------------------------------
    public MyPlayMp3 getPlayMp3()
      throws Throwable
    {
        return myPlayMp3;
    }

    // ---- startPlayPlus ----------------------------------------------------------------
    public void startPlayPlus()
    {   if (startImageButton != null)
            startImageButton.setImageResource(R.drawable.icon_play_pause);
        // Keeps the screen on while the queue plays; stopPlayPlus and pausePlayPlus clear the flag
        // again. The null check allows calls before addButtonsLayout has bound the button.
        SpecUtil.addFlagKeepScreenOn();
    }

    // ---- stopPlayPlus ----------------------------------------------------------------
    public void stopPlayPlus()
    {
        if (startImageButton != null)
            startImageButton.setImageResource(R.drawable.icon_play_play);
        SpecUtil.clearFlagKeepScreenOn();
    }

    // ---- pausePlayPlus  ----------------------------------------------------------------
    public void pausePlayPlus()
    {
        // After a pause the start button is shown with the play icon so the user can resume; game
        // launches call this directly to leave the panel in that paused look.
        if (startImageButton != null)
        {
            startImageButton.setVisibility(View.VISIBLE);
            startImageButton.setImageResource(R.drawable.icon_play_play);
        }
        SpecUtil.clearFlagKeepScreenOn();
    }

    // ---- playNextPlus ----------------------------------------------------------------
    public void playNextPlus()
            throws Throwable
    {
        // Nothing is run after the player has been stopped.
        if (myPlayMp3.isStoppedPlaying) return;

        // Ellenőrizzük, hogy a jelenleg megnyitott az aktuális tevékenység

        if (! AppUIUtil.myAppMainPanel.isMyLearnPlaySubPanelLastOpened()) return;

        // Takes the head of the queue; an empty queue means the current word is finished, and
        // loadNext then picks what comes next.
        if (myPlayMp3.playOperationV.size() > 0)
        {
            Object object = myPlayMp3.playOperationV.get(0);
            // The item is removed before it is handled, so operations that insert at the front
            // through addOperationVAtStart put their items ahead of what followed it.
            myPlayMp3.playOperationV.removeAt(0);

            // In learn modes the known button is updated at every step: hidden during a repeat
            // round or for words already known, shown for words not yet known.
            if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
                "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
                if (isInRepeatMode)
                    knownImageButton.setVisibility(View.INVISIBLE);
                else if (! AppUtil.getSysDataDb().isLearnWordKnown(curWordCode))
                    knownImageButton.setVisibility(View.VISIBLE);
                else
                    knownImageButton.setVisibility(View.INVISIBLE);

            // Raw byte arrays are audio clips played directly; any other non-string item is
            // skipped by moving on.
            if (object instanceof byte[])    // <editor-fold>
                myPlayMp3.playMp3Bytes((byte[])object);
            else
            if (! (object instanceof String))
                myPlayMp3.playNext();
            else  // </editor-fold>
            {
                String operation = (String)object;

                // CLEAR hides all four rows and empties their text before a new word or example
                // round; unlike the display steps it continues with startAndPlayNext rather than
                // playNext.
                if (operation.equals("CLEAR") )  // <editor-fold>
                {
                    stopAnimations();

                    enWordLinearLayout.setVisibility(View.GONE);
                    huWordLinearLayout.setVisibility(View.GONE);
                    enExampleLinearLayout.setVisibility(View.GONE);
                    huExampleLinearLayout.setVisibility(View.GONE);

                    enWordTextView.setText("");
                    huWordTextView.setText("");
                    enExampleTextView.setText("");
                    huExampleTextView.setText("");
                    myPlayMp3.startAndPlayNext();
                }
                else
                if (operation.startsWith("BEGIN_LAYOUT_ANIMATIONS") )
                {
                    // Starts a delayed transition on the scroll view so the visibility and text
                    // changes of the following steps animate; STOP_LAYOUT_ANIMATIONS ends it.
                    TransitionManager.beginDelayedTransition(playScrollView);
                    myPlayMp3.playNext();
                }
                else
                if (operation.startsWith("STOP_LAYOUT_ANIMATIONS") )
                {
                    TransitionManager.endTransitions(playScrollView);
                    myPlayMp3.playNext();
                }
                else
                if (operation.startsWith("EN_DISPLAY") )
                {
                    // The text after the 11-character prefix "EN_DISPLAY:" is HTML, so
                    // "EN_DISPLAY:cat" shows "cat". Values beginning with "?" are the question
                    // placeholder or the first-letter hint queued in check mode.
                    String enDisplayText = operation.substring(11);
                    enWordLinearLayout.setVisibility(View.VISIBLE);
                    enWordTextView.setText(MyDocument.fromHtml(enDisplayText), TextView.BufferType.SPANNABLE);
                    myPlayMp3.playNext();
                }
                else
                if (operation.startsWith("HU_DISPLAY") )
                {
                    // Same 11-character prefix length as EN_DISPLAY, here for the Hungarian word
                    // row.
                    String huDisplayText = operation.substring(11);
                    huWordLinearLayout.setVisibility(View.VISIBLE);
                    huWordTextView.setText(MyDocument.fromHtml(huDisplayText), TextView.BufferType.SPANNABLE);
                    myPlayMp3.playNext();
                }
                else
                if (operation.startsWith("EN_EXAMPLE_DISPLAY") )
                {
                    // "EN_EXAMPLE_DISPLAY:" is 19 characters long, so substring(19) yields the
                    // example HTML; "HU_EXAMPLE_DISPLAY:" below has the same length.
                    String enDisplayText = operation.substring(19);
                    enExampleLinearLayout.setVisibility(View.VISIBLE);
                    enExampleTextView.setText(MyDocument.fromHtml(enDisplayText), TextView.BufferType.SPANNABLE);
                    myPlayMp3.playNext();
                }
                else
                if (operation.startsWith("HU_EXAMPLE_DISPLAY") )
                {
                    String huDisplayText = operation.substring(19);
                    huExampleLinearLayout.setVisibility(View.VISIBLE);
                    huExampleTextView.setText(MyDocument.fromHtml(huDisplayText), TextView.BufferType.SPANNABLE);
                    myPlayMp3.playNext();
                }  // </editor-fold>
                else
                if (operation.startsWith("WAIT:") ) // <editor-fold>
                    MyLearnUtil.operation_PLAY_WAIT(myPlayMp3, operation);
                else
                if ( operation.startsWith( "EN_EXAMPLE_SCROLL") )
                {
                    // Posted so the scroll runs after the new example text has been laid out and
                    // has its final position.
                    if (needScrollToEngishText )
                        MyUtil.post(() -> scrollExampleTextOnVisibleArea());
                    myPlayMp3.playNext();
                }
                else
                if ( operation.startsWith( "EXAMPLE_IMAGE_STATUS") )
                {
                    // Relies on a preceding "STATUS:EXAMPLE:n": with processStatus "EXAMPLE:2",
                    // substring(8) is "2", so the badge and image of example 2 are shown.
                    // fillCurPlayList and addOperationExampleCheckIfNecessary queue the two steps
                    // in that order.
                    updateExampleKnownImageView(MyUtil.stringToInt(processStatus.substring(8)));
                    myPlayMp3.playNext();
                }
                else  // </editor-fold>
                if ( operation.startsWith( "SPEAK") )   // <editor-fold desc="SPEAK">
                    MyLearnUtil.operation_speakTTS(myPlayMp3, operation);
                else
                if (operation.equals("CHECK_WAIT_THINKING") )  // <editor-fold>
                {
                    // Pauses without advancing: the queue continues only when the user presses
                    // start, after which the hint or answer that follows is shown.
                    myPlayMp3.pausePlay();
                    startImageButton.setVisibility(View.VISIBLE);
                    knownImageButton.setVisibility(View.INVISIBLE);
                    nextImageButton.setVisibility(View.INVISIBLE);
                }
                else if (operation.equals("CHECK_WAIT_CHOOSE") )
                {
                    // Pauses with start hidden and the known and next buttons shown; their tags,
                    // set by earlier operations, decide whether a press records a checked or
                    // unchecked word or example, and those handlers resume the queue.
                    myPlayMp3.pausePlay();
                    startImageButton.setVisibility(View.INVISIBLE);
                    knownImageButton.setVisibility(View.VISIBLE);
                    nextImageButton.setVisibility(View.VISIBLE);
                }  // </editor-fold>
                else
                if ( operation.equals("DISPLAYED") )   // <editor-fold desc="DISPLAYED">
                {
                        // Kvízjátékban csak gépi ellenfelek ellen számoljuk a megjelenítést

                    if (! learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents  )
                        AppUtil.getSysDataDb().addToLearnWordDisplayed(curWordCode, 1);

                    // The display of the current word is counted unless this is a quiz game that
                    // is not against computer opponents; the statistic goes under the learn or the
                    // check category by learnMode.
                    myPlayMp3.playNext();

                    if (! learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents )
                        if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
                            "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
                            AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", learnProperties.firstModuleCode(),
                                                                   learnProperties.firstCategoryCode(), curWordCode);
                        else
                            AppUtil.getSysDataDb().updateLearnStat("CHECK_DISPLAYED", learnProperties.firstModuleCode(),
                                                                   learnProperties.firstCategoryCode(), curWordCode);
                } // </editor-fold>
                else
                if ( operation.startsWith( "startImageButton:") )  // <editor-fold desc="startImageButton:">
                {
                    // "startImageButton:" is 17 characters, so "startImageButton:START_STOP"
                    // leaves "START_STOP" as the new tag that handleMyTag will dispatch.
                    String operationDescription = operation.substring(17);
                    startImageButton.setTag(operationDescription);
                    myPlayMp3.playNext();
                }
                else
                if ( operation.startsWith( "knownImageButton:") )
                {
                    // "knownImageButton:" is also 17 characters; the check sequences set
                    // "CHECKED_WORD" or "CHECKED_EXAMPLE" here.
                    String operationDescription = operation.substring(17);
                    knownImageButton.setTag(operationDescription);
                    myPlayMp3.playNext();
                }
                else
                if ( operation.startsWith( "nextImageButton:") )
                {
                    // "nextImageButton:" is 16 characters, one shorter than the two prefixes
                    // above.
                    String operationDescription = operation.substring(16);
                    nextImageButton.setTag(operationDescription);
                    myPlayMp3.playNext();
                }  // </editor-fold>
                else
                if (operation.startsWith("STATUS:") ) // <editor-fold desc="STATUS:">
                {
                    // Keeps the text after "STATUS:"; a value starting with "WORD" resets the
                    // meaning index to 0 and "EXAMPLE:n" sets it to n, so "STATUS:EXAMPLE:1" gives
                    // curMeaningIndex 1.
                    processStatus = operation.substring(7);
                    if (processStatus.startsWith("WORD"))
                        curMeaningIndex = 0;
                    else
                    if (processStatus.startsWith("EXAMPLE:"))
                        curMeaningIndex = MyUtil.stringToInt(processStatus.substring(8));

                    // Playback goes on after a status change; a "STOP" operation, by contrast,
                    // does nothing at all, so the queue halts until a button press restarts it.
                    myPlayMp3.playNext();
                } // </editor-fold>
                else
                if ( operation.equals("STOP")) ;  // <editor-fold desc="STOP">
                else if (operation.equals("REPEAT_LEARNCHOOSE_HUEN") || operation.equals("RANDOM_LEARNCHOOSE_HUEN") ||  // <editor-fold desc="REPEAT_LEARNCHOOSE_HUEN">
                         operation.equals("REPEAT_LEARNCHOOSE_ENHU") || operation.equals("RANDOM_LEARNCHOOSE_ENHU")  ||  // </editor-fold>
                         operation.equals("REPEAT_LEARNCHOOSE_ENHU_HIDEHUTEXT") || operation.equals("RANDOM_LEARNCHOOSE_ENHU_HIDEHUTEXT") ||
                         operation.equals("REPEAT_LEARNCHOOSE_ENHU_HIDEENTEXT") || operation.equals("RANDOM_LEARNCHOOSE_ENHU_HIDEENTEXT") )
                {
                    // Launches the choose game on fresh settings loaded from the saved LEARNCHOOSE
                    // parameters; the HUEN variants ask from Hungarian, so enhuWordMode is false
                    // for them and true for the rest.
                    MyLearnProperties operationLearnProperties = new MyLearnProperties();
                    operationLearnProperties.moduleCategorySubCategory = learnProperties.moduleCategorySubCategory;
                    operationLearnProperties.fillParametersFromSavedParameters("LEARNCHOOSE", operationLearnProperties.firstModuleCode());
                    operationLearnProperties.enhuWordMode = operation.equals("REPEAT_LEARNCHOOSE_HUEN") || operation.equals("RANDOM_LEARNCHOOSE_HUEN") ? false : true ;

                    // Only when this session plays no word audio, both word repeat counts being 0,
                    // are its word and example repeat counts copied, so the game stays as quiet as
                    // the session; otherwise the game keeps its saved counts.
                    if (learnProperties.repeatEnWordCount  == 0 &&
                        learnProperties.repeatHuWordCount  == 0 )
                    {
                        operationLearnProperties.repeatEnWordCount = learnProperties.repeatEnWordCount;
                        operationLearnProperties.repeatHuWordCount = learnProperties.repeatHuWordCount;
                        operationLearnProperties.repeatEnExampleCount = learnProperties.repeatEnExampleCount;
                        operationLearnProperties.repeatHuExampleCount = learnProperties.repeatHuExampleCount;
                    }

                    // The result object is named after the operation and joins the shared result
                    // list that the game panel also receives.
                    MyLearnPanelResults learnPanelResults = new MyLearnPanelResults(operation);
                    learnPanelResultsV.add(learnPanelResults);
                    // REPEAT_ variants use the repeat-round or handed-over words; RANDOM_ variants
                    // get a new list from completeMyWordDataAndGetWordCodeV with a count of
                    // getRandomInt(3)+2, the module, category and subcategory, and the session
                    // list as a further argument.
                    MyVector learnItemWordCodeV = learnOutsideV;
                    MyLearnPanelInputs operationMyLearnPanelInputs = new MyLearnPanelInputs();

                    operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    if (operation.indexOf("RANDOM") != -1)
                    {   learnItemWordCodeV = MyLearnUtil.completeMyWordDataAndGetWordCodeV(MyUtil.getRandomInt(3) + 2,
                                                                                           null,
                                                                                           operationLearnProperties.firstModuleCode(),
                                                                                           operationLearnProperties.firstCategoryCode(),
                                                                                           operationLearnProperties.firstSubCategoryCode(),
                                                                                           null, this.myLearnPanelInputs.playItemWordCodeV, false);
                        operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    }

                    operationLearnProperties.hideEnText = false;
                    if (operation.equals("REPEAT_LEARNCHOOSE_ENHU_HIDEENTEXT") || operation.equals("RANDOM_LEARNCHOOSE_ENHU_HIDEENTEXT") )
                        operationLearnProperties.hideEnText = true;
                    operationLearnProperties.hideHuText = false;
                    if (operation.equals("REPEAT_LEARNCHOOSE_ENHU_HIDEHUTEXT") || operation.equals("RANDOM_LEARNCHOOSE_ENHU_HIDEHUTEXT") )
                        operationLearnProperties.hideHuText = true;
                    operationLearnProperties.isQuizGame =                        learnProperties.isQuizGame;
                    operationLearnProperties.isQuizGameAgainstComputerOpponents = learnProperties.isQuizGameAgainstComputerOpponents;
                    operationLearnProperties.isQuizGamePractice =                learnProperties.isQuizGamePractice;
                    // Playback pauses here without advancing while the game panel takes over the
                    // screen.
                    pausePlayPlus();

                    // Stored for activateSubPanel, so when this panel becomes active again after
                    // the game the queue restarts from its next item; the action goes through the
                    // panel held in AppUIUtil.myLearnPlaySubPanel.
                    activateSubPanelRunnable = () ->
                    {
                        try
                        {
                            AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    };

                    // The game panel is opened first and then loaded with the game settings,
                    // inputs, its result object and the shared result list.
                    AppUIUtil.openLearnChooseSubPanel();
                    AppUIUtil.myLearnChooseSubPanel.loadLearnChoosePanel2PlayThenGoBack(operationLearnProperties, operationMyLearnPanelInputs,
                                                                                        learnPanelResults, learnPanelResultsV, null);
                }  // </editor-fold>
                else
                if (operation.equals("REPEAT_LEARNPAIR") || operation.equals("RANDOM_LEARNPAIR") ||  // <editor-fold desc="REPEAT_LEARNPAIR">
                    operation.equals("REPEAT_LEARNPAIR_HIDEHUTEXT") || operation.equals("RANDOM_LEARNPAIR_HIDEHUTEXT") )
                {
                    // Pair game: loads saved LEARNPAIR parameters and copies repeat counts and
                    // quiz flags under the same rules as the choose game; RANDOM_ uses
                    // getRandomInt(2)+1 words and the HIDEHUTEXT variants set hideHuText.
                    MyLearnProperties operationLearnProperties = new MyLearnProperties();
                    operationLearnProperties.moduleCategorySubCategory = learnProperties.moduleCategorySubCategory;
                    operationLearnProperties.fillParametersFromSavedParameters("LEARNPAIR", operationLearnProperties.firstModuleCode());

                    if (learnProperties.repeatEnWordCount  == 0 &&
                        learnProperties.repeatHuWordCount  == 0)
                    {
                        operationLearnProperties.repeatEnWordCount = learnProperties.repeatEnWordCount;
                        operationLearnProperties.repeatHuWordCount = learnProperties.repeatHuWordCount;
                        operationLearnProperties.repeatEnExampleCount = learnProperties.repeatEnExampleCount;
                        operationLearnProperties.repeatHuExampleCount = learnProperties.repeatHuExampleCount;
                    }

                    MyLearnPanelResults learnPanelResults = new MyLearnPanelResults(operation);
                    learnPanelResultsV.add(learnPanelResults);
                    MyVector learnItemWordCodeV = learnOutsideV;
                    MyLearnPanelInputs operationMyLearnPanelInputs = new MyLearnPanelInputs();

                    operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    if (operation.indexOf("RANDOM") != -1)
                    {   learnItemWordCodeV = MyLearnUtil.completeMyWordDataAndGetWordCodeV(MyUtil.getRandomInt(2) + 1,
                                                                                           null,
                                                                                           operationLearnProperties.firstModuleCode(),
                                                                                           operationLearnProperties.firstCategoryCode(),
                                                                                           operationLearnProperties.firstSubCategoryCode(),
                                                                                           null, this.myLearnPanelInputs.playItemWordCodeV, false);
                        operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    }

                    operationLearnProperties.hideHuText = false;
                    if (operation.equals("REPEAT_LEARNPAIR_HIDEHUTEXT") || operation.equals("RANDOM_LEARNPAIR_HIDEHUTEXT") )
                        operationLearnProperties.hideHuText = true;
                    operationLearnProperties.isQuizGame =                        learnProperties.isQuizGame;
                    operationLearnProperties.isQuizGameAgainstComputerOpponents = learnProperties.isQuizGameAgainstComputerOpponents;
                    operationLearnProperties.isQuizGamePractice =                learnProperties.isQuizGamePractice;
                    pausePlayPlus();

                    activateSubPanelRunnable = () ->
                    {
                        try
                        {
                            AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    };

                    AppUIUtil.openLearnPairSubPanel();
                    AppUIUtil.myLearnPairSubPanel.loadLearnPairPanel2PlayThenGoBack(operationLearnProperties, operationMyLearnPanelInputs,
                                                                                    learnPanelResults, learnPanelResultsV );
                }  // </editor-fold>
                else
                if (operation.equals("REPEAT_LEARNWRITE_ENEN") || operation.equals("RANDOM_LEARNWRITE_ENEN") ||  // <editor-fold desc="REPEAT_LEARNWRITE">
                    operation.equals("REPEAT_LEARNWRITE_HUEN") || operation.equals("RANDOM_LEARNWRITE_HUEN") )
                {
                    // Write game: HUEN variants set enhuWordMode false, ENEN variants true; the
                    // rest of the setup matches the choose game, with getRandomInt(2)+1 words for
                    // RANDOM_.
                    MyLearnProperties operationLearnProperties = new MyLearnProperties();
                    operationLearnProperties.moduleCategorySubCategory = learnProperties.moduleCategorySubCategory;
                    operationLearnProperties.fillParametersFromSavedParameters("LEARNWRITE", operationLearnProperties.firstModuleCode());

                    if (operation.equals("REPEAT_LEARNWRITE_HUEN") || operation.equals("RANDOM_LEARNWRITE_HUEN") )
                        operationLearnProperties.enhuWordMode = false;
                    else
                        operationLearnProperties.enhuWordMode = true;

                    if (learnProperties.repeatEnWordCount  == 0 &&
                        learnProperties.repeatHuWordCount  == 0)
                    {
                        operationLearnProperties.repeatEnWordCount = learnProperties.repeatEnWordCount;
                        operationLearnProperties.repeatHuWordCount = learnProperties.repeatHuWordCount;
                        operationLearnProperties.repeatEnExampleCount = learnProperties.repeatEnExampleCount;
                        operationLearnProperties.repeatHuExampleCount = learnProperties.repeatHuExampleCount;
                    }

                    operationLearnProperties.isQuizGame =                        learnProperties.isQuizGame;
                    operationLearnProperties.isQuizGameAgainstComputerOpponents = learnProperties.isQuizGameAgainstComputerOpponents;
                    operationLearnProperties.isQuizGamePractice =                learnProperties.isQuizGamePractice;
                    MyLearnPanelResults learnPanelResults = new MyLearnPanelResults(operation);
                    learnPanelResultsV.add(learnPanelResults);
                    MyVector learnItemWordCodeV = learnOutsideV;
                    MyLearnPanelInputs operationMyLearnPanelInputs = new MyLearnPanelInputs();

                    operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    if (operation.indexOf("RANDOM") != -1)
                    {   learnItemWordCodeV = MyLearnUtil.completeMyWordDataAndGetWordCodeV(MyUtil.getRandomInt(2) + 1,
                                                                                           null,
                                                                                           operationLearnProperties.firstModuleCode(),
                                                                                           operationLearnProperties.firstCategoryCode(),
                                                                                           operationLearnProperties.firstSubCategoryCode(),
                                                                                           null, this.myLearnPanelInputs.playItemWordCodeV, false);
                        operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    }

                    pausePlayPlus();

                    activateSubPanelRunnable = () ->
                    {
                        try
                        {
                            AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    };

                    AppUIUtil.openLearnWriteSubPanel();
                    AppUIUtil.myLearnWriteSubPanel.loadLearnWritePanel2PlayThenGoBack(operationLearnProperties, operationMyLearnPanelInputs,
                                                                                      learnPanelResults, learnPanelResultsV );
                }  // </editor-fold>
                else
                if (operation.equals("REPEAT_LEARNTELL") || operation.equals("RANDOM_LEARNTELL") )  // <editor-fold desc="REPEAT_LEARNTELL">
                {
                    // Tell game: same setup as the others, with exactly one new word in the
                    // RANDOM_ variant.
                    MyLearnProperties operationLearnProperties = new MyLearnProperties();
                    operationLearnProperties.moduleCategorySubCategory = learnProperties.moduleCategorySubCategory;
                    operationLearnProperties.fillParametersFromSavedParameters("LEARNTELL", operationLearnProperties.firstModuleCode());

                    if (learnProperties.repeatEnWordCount  == 0 &&
                        learnProperties.repeatHuWordCount  == 0)
                    {
                        operationLearnProperties.repeatEnWordCount = learnProperties.repeatEnWordCount;
                        operationLearnProperties.repeatHuWordCount = learnProperties.repeatHuWordCount;
                        operationLearnProperties.repeatEnExampleCount = learnProperties.repeatEnExampleCount;
                        operationLearnProperties.repeatHuExampleCount = learnProperties.repeatHuExampleCount;
                    }

                    operationLearnProperties.isQuizGame =                        learnProperties.isQuizGame;
                    operationLearnProperties.isQuizGameAgainstComputerOpponents = learnProperties.isQuizGameAgainstComputerOpponents;
                    operationLearnProperties.isQuizGamePractice =                learnProperties.isQuizGamePractice;
                    MyLearnPanelResults learnPanelResults = new MyLearnPanelResults(operation);
                    learnPanelResultsV.add(learnPanelResults);
                    MyVector learnItemWordCodeV = learnOutsideV;
                    MyLearnPanelInputs operationMyLearnPanelInputs = new MyLearnPanelInputs();

                    operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    if (operation.indexOf("RANDOM") != -1)
                    {   learnItemWordCodeV = MyLearnUtil.completeMyWordDataAndGetWordCodeV(1,
                                                                                           null,
                                                                                           operationLearnProperties.firstModuleCode(),
                                                                                           operationLearnProperties.firstCategoryCode(),
                                                                                           operationLearnProperties.firstSubCategoryCode(),
                                                                                           null, this.myLearnPanelInputs.playItemWordCodeV, false);
                        operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    }
                    pausePlayPlus();

                    activateSubPanelRunnable = () ->
                    {
                        try
                        {
                            AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    };

                    AppUIUtil.openLearnTellSubPanel();
                    AppUIUtil.myLearnTellSubPanel.loadLearnTellPanel2PlayThenGoBack(operationLearnProperties, operationMyLearnPanelInputs,
                                                                                    learnPanelResults, learnPanelResultsV);
                }  // </editor-fold>
                else
                if (operation.equals("REPEAT_LEARNRECOGNIZER_WORD") || operation.equals("RANDOM_LEARNRECOGNIZER_WORD") || // <editor-fold desc="REPEAT_LEARNRECOGNIZER_WORD">
                    operation.equals("REPEAT_LEARNRECOGNIZER_EXAMPLE") || operation.equals("RANDOM_LEARNRECOGNIZER_EXAMPLE") )
                {
                    MyLearnProperties operationLearnProperties = new MyLearnProperties();
                    operationLearnProperties.moduleCategorySubCategory = learnProperties.moduleCategorySubCategory;

                    // Word and example variants load different saved parameter sets.
                    if (operation.equals("REPEAT_LEARNRECOGNIZER_WORD") || operation.equals("RANDOM_LEARNRECOGNIZER_WORD") )
                        operationLearnProperties.fillParametersFromSavedParameters("LEARNRECOGNIZER_WORD", operationLearnProperties.firstModuleCode());
                    else
                        operationLearnProperties.fillParametersFromSavedParameters("LEARNRECOGNIZER_EXAMPLE", operationLearnProperties.firstModuleCode());

                    if (learnProperties.repeatEnWordCount == 0 &&
                        learnProperties.repeatHuWordCount == 0)
                    {
                        operationLearnProperties.repeatEnWordCount = learnProperties.repeatEnWordCount;
                        operationLearnProperties.repeatHuWordCount = learnProperties.repeatHuWordCount;
                        operationLearnProperties.repeatEnExampleCount = learnProperties.repeatEnExampleCount;
                        operationLearnProperties.repeatHuExampleCount = learnProperties.repeatHuExampleCount;
                    }

                    operationLearnProperties.isQuizGame =                        learnProperties.isQuizGame;
                    operationLearnProperties.isQuizGameAgainstComputerOpponents = learnProperties.isQuizGameAgainstComputerOpponents;
                    operationLearnProperties.isQuizGamePractice =                learnProperties.isQuizGamePractice;

                    MyLearnPanelResults learnPanelResults = new MyLearnPanelResults(operation);
                    learnPanelResultsV.add(learnPanelResults);
                    MyVector learnItemWordCodeV = learnOutsideV;
                    MyLearnPanelInputs operationMyLearnPanelInputs = new MyLearnPanelInputs();

                    operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    if (operation.indexOf("RANDOM") != -1)
                    {   int pairCount = MyUtil.getRandomInt(2) + 1;
                        if (operation.equals("REPEAT_LEARNRECOGNIZER_WORD") || operation.equals("RANDOM_LEARNRECOGNIZER_WORD"))
                            pairCount = MyUtil.getRandomInt(3) + 2;

                        learnItemWordCodeV = MyLearnUtil.completeMyWordDataAndGetWordCodeV(pairCount,
                                                                                           null,
                                                                                           operationLearnProperties.firstModuleCode(),
                                                                                           operationLearnProperties.firstCategoryCode(),
                                                                                           operationLearnProperties.firstSubCategoryCode(),
                                                                                           null, this.myLearnPanelInputs.playItemWordCodeV, false);
                        operationMyLearnPanelInputs.playItemWordCodeV = learnItemWordCodeV;
                    }
                    pausePlayPlus();

                    activateSubPanelRunnable = () ->
                    {
                        try
                        {
                            AppUIUtil.myLearnPlaySubPanel.myPlayMp3.startAndPlayNext();
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    };

                    // Unlike the other games, the recognizer panel is loaded inside a callback
                    // passed to openLearnRecognizerSubPanel rather than right after opening.
                    AppUIUtil.openLearnRecognizerSubPanel(() ->
                    {
                        try
                        {
                            AppUIUtil.myLearnRecognizerSubPanel.loadLearnRecognizerPanel2PlayThenGoBack(operationLearnProperties, operationMyLearnPanelInputs,
                                                                                                        learnPanelResults, learnPanelResultsV );
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    });
                }  // </editor-fold>
                else
                if (operation.equals("ADD_OPERATION_EN_HU_EXAMPLE_DISPLAY") ) // <editor-fold desc="ADD_OPERATION_EN_HU_EXAMPLE_DISPLAY">
                {
                    // When no example check is pending for this word, its general English and
                    // Hungarian example lines are inserted at the front of the queue so they show
                    // next; with a check pending they are held back for the example quiz.
                    if (! curNeedCheckExamples)
                    {
                        MyVector addOperationV = new MyVector();

                        if (! MyUtil.isEmpty(curWordData.us_example))
                            addOperationV.add("EN_EXAMPLE_DISPLAY:" + curWordData.us_example);
                        if (! MyUtil.isEmpty(curWordData.hu_example))
                            addOperationV.add("HU_EXAMPLE_DISPLAY:" + curWordData.hu_example);
                        myPlayMp3.addOperationVAtStart(addOperationV);
                    }

                    // Advances in both cases; the ADD_OPERATION_EXAMPLE_CHECK_IF_NECESSARY item
                    // handled next leaves advancing to addOperationExampleCheckIfNecessary.
                    myPlayMp3.playNext();
                }  // </editor-fold>
                else
                if ( operation.equals("ADD_OPERATION_EXAMPLE_CHECK_IF_NECESSARY") )  // <editor-fold desc="ADD_OPERATION_EXAMPLE_CHECK_IF_NECESSARY">
                    addOperationExampleCheckIfNecessary();  // </editor-fold>
            }
        }
        else
            loadNext();
    }

    // ---- needCheckExamples ------------------------------------------------------------------------------
	public boolean needCheckExamples()
	  throws Throwable
	{   int exampleCheckedCount = -1;

        // Finds the highest example-checked count across the word's positions; hu_wordV sets how
        // many positions are looked at.
        for(int examplePos = 0; examplePos < curWordData.hu_wordV.size(); examplePos++)
		{
			int examCheckedCount = AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordData.word_code, examplePos);

			if (exampleCheckedCount == -1 || exampleCheckedCount < examCheckedCount)
				exampleCheckedCount = examCheckedCount;
		}

		// A word with no positions counts as 0.
		if (exampleCheckedCount == -1) exampleCheckedCount = 0;
		int wordCheckedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);

		// Integer halving: 5 word checks give 2, and 1 gives 0.
		wordCheckedCount = wordCheckedCount / 2;
		// Examples need a check while the best example count is below half the word checks, or
		// below 1 when example checks are enabled and that half is 0. With 5 word checks and a
		// best example count of 1, 1<2 gives true; with 1 word check and example checks off the
		// threshold is 0 and the result is false.
		boolean result = exampleCheckedCount < (learnProperties.isExampleCheck && wordCheckedCount == 0 ? 1 : wordCheckedCount);

		return result;
	}

	// ---- needExampleCheck ------------------------------------------------------------------------------
	public boolean needExampleCheck( int exampleIndex )
	  throws Throwable
	{	int exampleCheckedCount = AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordData.word_code, exampleIndex);
		// Same rule as needCheckExamples, applied to one example position instead of the best over
		// all positions.
		int wordCheckedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);

		wordCheckedCount = wordCheckedCount / 2;
		boolean result = exampleCheckedCount < (learnProperties.isExampleCheck && wordCheckedCount == 0 ? 1 : wordCheckedCount);

		return result;
	}

	// ---- stopAnimations ------------------------------------------------------------------------------
	public void stopAnimations()
	{
        // Null checks let this run before loadLearnPlayPanel3 has bound the views.
        if (enWordKnownImageView != null)
            enWordKnownImageView.clearAnimation();
        if (huWordKnownImageView != null)
            huWordKnownImageView.clearAnimation();
        if (enExampleKnownImageView != null)
            enExampleKnownImageView.clearAnimation();
        if (huExampleKnownImageView != null)
            huExampleKnownImageView.clearAnimation();
        if (playScrollView != null)
            TransitionManager.endTransitions(playScrollView);
	}

	// ---- repeat5Game ------------------------------------------------------------------------------
	public void repeat5Game()
      throws Throwable
	{
        // Games are queued only while the screen is on; either way the queue advances at the end.
        if (MyScreenOnOffBroadcastReceiver.isScreenOn)
        {
            // Tell, speech and write games are added only when the session plays word audio.
            boolean getGame = learnProperties.repeatEnWordCount  != 0 ||
                              learnProperties.repeatHuWordCount  != 0;

            // A new game series starts with an empty result list.
            learnPanelResultsV = new MyVector();
            MyVector addOperationV = new MyVector();

            // One pair game, with the Hungarian text shown or hidden at random.
            if (MyUtil.getRandomInt(2) == 0)
                addOperationV.add("REPEAT_LEARNPAIR");
            else
                addOperationV.add("REPEAT_LEARNPAIR_HIDEHUTEXT");

            // The Hungarian-to-English choose game is added to every list before trimming; the
            // English-to-Hungarian one is plain without word audio and hides one side at random
            // with it.
            addOperationV.add("REPEAT_LEARNCHOOSE_HUEN");
            if (! getGame)
                addOperationV.add("REPEAT_LEARNCHOOSE_ENHU");
            else
                if (MyUtil.getRandomInt(2) == 0)
                    addOperationV.add("REPEAT_LEARNCHOOSE_ENHU_HIDEHUTEXT");
                else
                    addOperationV.add("REPEAT_LEARNCHOOSE_ENHU_HIDEENTEXT");

            if (getGame && MyUtil.getRandomInt(2) == 0)
                addOperationV.add("REPEAT_LEARNTELL");

            // Speech games require voice recognition; the example variant is also skipped while
            // AppConstants.isWORDZIEGO is true.
            if (getGame && MyLearnRecognizerSubPanel.isVoiceRecognitionAvailable())
            {
                addOperationV.add("REPEAT_LEARNRECOGNIZER_WORD");
                if (!AppConstants.isWORDZIEGO)
                    addOperationV.add("REPEAT_LEARNRECOGNIZER_EXAMPLE");
            }

            // The write game is appended after the shuffle so it comes last outside check
            // sessions.
            MyUtil.shuffle(addOperationV);

            if (getGame )
                addOperationV.add("REPEAT_LEARNWRITE_ENEN");

            // Check sessions shuffle again and keep the first three. With word audio, recognition
            // available and the tell game drawn, seven games are listed and four are dropped, so
            // the write game may or may not remain.
            if ("CHECK".equals(learnProperties.learnMode))
            {
                MyUtil.shuffle(addOperationV);
                while (addOperationV.size() > 3)
                    addOperationV.removeAt(addOperationV.size() - 1);
            }

            // Inserted at the front so the games play before anything else still in the queue.
            myPlayMp3.addOperationVAtStart(addOperationV);
        }
		myPlayMp3.playNext();
	}

	// ---- variedGame ------------------------------------------------------------------------------
	public void variedGame()
      throws Throwable
	{   variedGameStartDate = null;
		// Clearing the start date makes loadNext restart the timer after this game.
		learnPanelResultsV = new MyVector();

		// Refill: the full set of RANDOM_ games, speech ones only with voice recognition, shuffled
		// once; each call then takes the first remaining entry.
		if (variedGameOpV.size() == 0)
		{   variedGameOpV = new MyVector();
			variedGameOpV.add("RANDOM_LEARNPAIR");
			variedGameOpV.add("RANDOM_LEARNPAIR_HIDEHUTEXT");
			variedGameOpV.add("RANDOM_LEARNCHOOSE_HUEN");
			variedGameOpV.add("RANDOM_LEARNCHOOSE_ENHU");
			variedGameOpV.add("RANDOM_LEARNCHOOSE_ENHU_HIDEHUTEXT");
			variedGameOpV.add("RANDOM_LEARNCHOOSE_ENHU_HIDEENTEXT");
			variedGameOpV.add("RANDOM_LEARNTELL");
			if (MyLearnRecognizerSubPanel.isVoiceRecognitionAvailable())
			{
				variedGameOpV.add("RANDOM_LEARNRECOGNIZER_WORD");
                if (!AppConstants.isWORDZIEGO)
                    variedGameOpV.add("RANDOM_LEARNRECOGNIZER_EXAMPLE");
            }
			variedGameOpV.add("RANDOM_LEARNWRITE_HUEN");
			variedGameOpV.add("RANDOM_LEARNWRITE_ENEN");
			MyUtil.shuffle(variedGameOpV);
		}

		String opName = (String)variedGameOpV.get(0);
		variedGameOpV.removeAt(0);
		MyVector addOperationV = new MyVector();
		addOperationV.add(opName);

		// The single game goes in front of the queue and starts by advancing.
		myPlayMp3.addOperationVAtStart(addOperationV);
		myPlayMp3.playNext();
	}

    // ---- loadNext ------------------------------------------------------------------------------
    public void loadNext()
      throws Throwable
    {
            // <editor-fold>
        if (learnProperties.withGame5 && ! isInRepeatMode &&
            MyScreenOnOffBroadcastReceiver.isScreenOn)
        {
            // Timed games: outside repeat rounds and with the screen on, the first call starts the
            // timer and any call one minute or more later plays a varied game instead of the next
            // word. Started at 10:00, a call at 10:01 gives a difference of 1 and runs variedGame.
            if (variedGameStartDate == null)
                variedGameStartDate = MyUtil.getTodayNow();

            long dateDiffInMinute = MyUtil.getDateDiffInMinute(variedGameStartDate, MyUtil.getTodayNow());
            if (dateDiffInMinute >= 1)
            {   variedGame();
                return;
            }
        }

        // Number of words in the session.
        int size = myLearnPanelInputs.playItemWordCodeV.size();

        // Without stepping to the next word the current item is rebuilt and replayed;
        // operation_NEXT sets the flag while it steps forward.
        if (! learnProperties.withStepToNextWord && curPlayItemIndex >= 0)
        {   if (! fillCurPlayList(curPlayItemIndex) ) return;
            SpecUtil.addFlagKeepScreenOn();
            myPlayMp3.playNext();
            return;
        }

        // Repeat rounds (withRepeat5) and game series (withGame5) are both driven by the collected
        // index list.
        if ((learnProperties.withRepeat5 || learnProperties.withGame5))
        {
            // A finished repeat round leaves repeat mode; with games enabled a game series over
            // the repeated words runs before the next new word.
            if ( isInRepeatMode && repeatPlayItemIndexV.size() == 0 )
            {   isInRepeatMode = false;
                variedGameStartDate = null;

                if (learnProperties.withGame5)
                {   repeat5Game();
                    return;
                }
            }

            // A round starts when five indices have been collected, or at the last word with at
            // least one collected. With 12 words, items 0 to 4 fill the list to five; with 7
            // words, items 5 and 6 start a round at index 6.
            if (! isInRepeatMode && (repeatPlayItemIndexV.size() >=  5 ||
                (repeatPlayItemIndexV.size() >= 1 && curPlayItemIndex == size - 1)))
            {
                if (learnProperties.withRepeat5)
                    isInRepeatMode = true;
                // The round's word codes are copied in collection order as input for the games.
                learnOutsideV = new MyVector();
                for(int playIndex = 0; playIndex < repeatPlayItemIndexV.size(); playIndex++)
                {
                    int itemIndex = (Integer)repeatPlayItemIndexV.get(playIndex);
                    learnOutsideV.add(myLearnPanelInputs.playItemWordCodeV.get(itemIndex));
                }

                // With games but no repeat rounds, the list is emptied and the games play right
                // away.
                if (! learnProperties.withRepeat5)
                {   repeatPlayItemIndexV.removeAllElements();
                    repeat5Game();
                    return;
                }
            }
        }

        // In a repeat round the oldest collected index is replayed and removed; curPlayItemIndex
        // of the normal pass is left as it is.
        if ((learnProperties.withRepeat5 && isInRepeatMode) )
        {   int itemIndex = (Integer)repeatPlayItemIndexV.get(0);
            if (! fillCurPlayList(itemIndex))
                return;
            SpecUtil.addFlagKeepScreenOn();

            repeatPlayItemIndexV.removeObject(itemIndex);
            myPlayMp3.playNext();
        }
        else
            if (isGoToPrevious)
            {
                // Steps back one place; the flag is single-use.
                isGoToPrevious = false;
                curPlayItemIndex--;

                // Stepping back from the first word restarts or closes the session through rePlay.
                if (curPlayItemIndex >= 0 )
                {
                    if (! fillCurPlayList(curPlayItemIndex))
                        return;

                    // addUnique means a word revisited this way is listed for repeating only once.
                    repeatPlayItemIndexV.addUnique(curPlayItemIndex);
                    SpecUtil.addFlagKeepScreenOn();
                    myPlayMp3.playNext();
                }
                else
                    rePlay();
            }
            else
            {
                curPlayItemIndex++;

                // Past the last word the session restarts or closes through rePlay.
                if (curPlayItemIndex == -1 || curPlayItemIndex > size - 1)
                    rePlay();
                else
                {
                    if (! fillCurPlayList(curPlayItemIndex)) return;

                    // A word that produced no operations ends the session with the same message as
                    // an empty list.
                    if (myPlayMp3.playOperationV.size() == 0)
                    {
                        String msgStr = "";
                        if (guidedMode)
                            msgStr += MyUtil.fordit( R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_) +
                                      "\n\n ";
                        msgStr += MyUtil.fordit( R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_);

                        MyUtil.msgInfo(msgStr);
                        myPlayMp3.stopPlay();
                        myStackMainPanel.goBack(false);
                        return;
                    }

                    repeatPlayItemIndexV.addUnique(curPlayItemIndex);
                    SpecUtil.addFlagKeepScreenOn();

                    if (curPlayItemIndex <= 1)   // Az első elemeknél közvetlenül, utána post-tal indul a lejátszás
                        myPlayMp3.playNext();
                    else
                     MyUtil.post(() ->
                     {
                         try
                         {
                             myPlayMp3.playNext();
                         }
                         catch(Throwable th){ MyUtil.msgError(th); }
                     });
                }
            }
        // Runs for every path that did not return early, including after rePlay.
        fillCurProgressBar();
    } // </editor-fold>

	// ---- isInRepeatMode ------------------------------------------------------------------------------
	public boolean isInRepeatMode()
	{   return isInRepeatMode;
	}

	// ---- addReplaceOperationV ------------------------------------------------------------------------------
	public void addReplaceOperationV(String operationName)
      throws Throwable
    {
        // Appends by default.
        addReplaceOperationV(operationName, true);
    }

	// ---- addReplaceOperationV ------------------------------------------------------------------------------
	public void addReplaceOperationV(String operationName, boolean add)
      throws Throwable
	{   MyVector operationV =
                    MyLearnUtil.getReplaceOperationV(learnProperties, curWordData, operationName);
		// Expands the named operation into concrete steps for the current word; add true appends
		// them, false inserts them at the front so they play next.
		if (add)
            myPlayMp3.playOperationV.addAll(operationV);
		else
            myPlayMp3.addOperationVAtStart(operationV);
	}

	// ---- rePlay ------------------------------------------------------------------------------
	public void rePlay()
	  throws Throwable
	{
        // A handed-over session returns to the panel that started it; otherwise the same word
        // source is selected and played again after a short Restart message.
        if (isCloseAtReplay)
        {
            myPlayMp3.stopPlay();
            myStackMainPanel.goBack(false);
        }
        else
        {
            MyUtil.myToast(MyUtil.fordit( R.string.Restart) + " ...");

            loadLearnPlaySubPanel(learnProperties.moduleCategorySubCategory, true);
        }
	}

	// ---- fillCurProgressBar ---------------------------------------------------------------------------------
	public void fillCurProgressBar()
    {
		// Redraws fully only if the mode changed.
		fillCurProgressBar(false);
    }

	// ---- fillCurProgressBar ---------------------------------------------------------------------------------
	public void fillCurProgressBar( boolean refresh )
	{
        if (isInRepeatMode)
        {   int curCount = 5 - repeatPlayItemIndexV.size();
            SpecUtil.updateProgressBar(playCountProgressBar, 5, curCount,
                    R.drawable.progressbar_repeat_states,
                    isInRepeatMode != lastIsInRepeatMode || refresh);
            lastIsInRepeatMode = isInRepeatMode;
        }
        else
        {   int size = myLearnPanelInputs.playItemWordCodeV.size();
            // Normal progress: at index 4 of 12 the bar shows 5 of 12; a full redraw is forced
            // when the mode flipped or refresh is true.
            int curCount = curPlayItemIndex + 1;
            SpecUtil.updateProgressBar(playCountProgressBar, size, curCount,
                    R.drawable.progressbar_states,
                    isInRepeatMode != lastIsInRepeatMode || refresh);
            lastIsInRepeatMode = isInRepeatMode;
        }
    }

    // ---- fillImage ---------------------------------------------------------------------------------
    public void fillImage()
	{
		fillImage(curMeaningIndex);
	}

	// ---- fillImage ---------------------------------------------------------------------------------
	public void fillImage(int examplePos)
	{
		// The image shows only if images are not switched off with size "0", the position is not
		// negative and the word has an image for it; otherwise the image row collapses.
		if (! "0".equals(learnProperties.imageSize) &&
    		examplePos >= 0 && curWordData.hasImage(examplePos))
		{
			imageLinearLayout.setVisibility(View.VISIBLE);
            MyImageDownload.displayImage(curWordData, examplePos, imageImageView, imageLinearLayout);
		}
		else
			imageLinearLayout.setVisibility(View.GONE);
	}

    // ---- scrollExampleTextOnVisibleArea ---------------------------------------------------------------------------------
    public void scrollExampleTextOnVisibleArea()
    {

        // Rect of the scroll view's currently visible content.
        Rect scrollBounds = new Rect();
        playScrollView.getDrawingRect(scrollBounds);

        float top = huExampleLinearLayout.getY();
        float bottom = top + huExampleLinearLayout.getHeight();

        // If the Hungarian example block is not strictly inside the visible area, the view scrolls
        // so the English example block sits at the top.
        if (!(scrollBounds.top < top && scrollBounds.bottom > bottom))
            playScrollView.smoothScrollTo(0, (int) enExampleLinearLayout.getY());
    }

	// ---- addOperationExampleCheckIfNecessary ------------------------------------------------------------------------------
	public void addOperationExampleCheckIfNecessary()
      throws Throwable
    {
        // Runs only when the current word still needs an example check and has English examples;
        // the quiz is inserted at the front, and in every case the queue then advances.
        if (curNeedCheckExamples && curWordData.us_exampleV.size() > 0)
        {
            MyVector addOperationV = new MyVector();
            // The word display is counted once before the quizzes.
            addOperationV.add("DISPLAYED");

            // One quiz per position, limited to examples never checked unless checked examples are
            // also shown.
            for(int examplePos = 0; examplePos < curWordData.hu_wordV.size(); examplePos++)
                if (learnProperties.displayCheckedExample || AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordData.word_code, examplePos) <= 0)
                {
                    // Each quiz clears the rows, retags known and next to record the example
                    // result, and sets the status so the badge, image and curMeaningIndex refer to
                    // this example.
                    addOperationV.add("CLEAR");

                    addOperationV.add("knownImageButton:CHECKED_EXAMPLE");
                    addOperationV.add("nextImageButton:UNCHECKED_EXAMPLE");
                    addOperationV.add("STATUS:EXAMPLE:" + examplePos);
                    addOperationV.add("EXAMPLE_IMAGE_STATUS");

                    // The question is the English example when enhuExampleMode is set and the
                    // Hungarian one otherwise, shown only if that side has an example at this
                    // position.
                    if (learnProperties.enhuExampleMode)
                    {
                        if (examplePos <= curWordData.us_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            addOperationV.add("EN_EXAMPLE_DISPLAY:" + curWordData.us_exampleV.get(examplePos));
                        }
                    }
                    else
                    {
                        if (examplePos <= curWordData.hu_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            addOperationV.add("HU_EXAMPLE_DISPLAY:" + curWordData.hu_exampleV.get(examplePos));
                        }
                    }

                    // Question audio plays only with a non-zero repeat count for that side; a wait
                    // goes before it unless the last important operation already is one.
                    if (learnProperties.enhuExampleMode)
                    {
                        if (learnProperties.repeatEnExampleCount != 0 &&
                                (examplePos <= curWordData.us_exampleV.size() - 1))
                        {
                            if ( ! MyPlayMp3.isLastImportantOperationWait(addOperationV))
                                addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                        "ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS"));

                            addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                    "ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER" + ":" + examplePos));
                        }
                    }
                    else
                    {
                        if ((examplePos <= curWordData.hu_exampleV.size() - 1) &&
                                learnProperties.repeatHuExampleCount != 0)
                        {
                            if ( ! MyPlayMp3.isLastImportantOperationWait(addOperationV))
                                addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                        "ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS"));

                            addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                    "ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER" + ":" + examplePos));
                        }
                    }

                        // Kezdés

                    if (learnProperties.enhuExampleMode)
                        addOperationV.add("HU_EXAMPLE_DISPLAY:?");
                    else
                        addOperationV.add("EN_EXAMPLE_DISPLAY:?");

                    // After the "?" placeholder on the answer side comes a short wait and a first
                    // pause for thinking.
                    addOperationV.add("WAIT:500");
                    addOperationV.add("CHECK_WAIT_THINKING");

                        // Legelső szóelem

                    if (learnProperties.enhuExampleMode)
                    {
                        if (examplePos <= curWordData.hu_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            // Hint: the answer example reduced by
                            // getExampleWithOnlyStartCharacters, prefixed with "?  ", with the
                            // last flag from MyDbUtil.isA1A2 for the first module.
                            addOperationV.add("HU_EXAMPLE_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters((String)curWordData.hu_exampleV.get(examplePos),false,
                                                                            MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
                        }
                    }
                    else
                    {
                        if (examplePos <= curWordData.us_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            addOperationV.add("EN_EXAMPLE_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters((String)curWordData.us_exampleV.get(examplePos), true,
                                                                            MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
                        }
                    }

                    // A second thinking pause comes before the full answer is shown.
                    addOperationV.add("WAIT:500");
                    addOperationV.add("CHECK_WAIT_THINKING");

                    if (learnProperties.enhuExampleMode)
                    {
                        if (examplePos <= curWordData.hu_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            addOperationV.add("HU_EXAMPLE_DISPLAY:" + curWordData.hu_exampleV.get(examplePos));
                        }
                    }
                    else
                    {
                        if (examplePos <= curWordData.us_exampleV.size() - 1)
                        {
                            addOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            addOperationV.add("EN_EXAMPLE_DISPLAY:" + curWordData.us_exampleV.get(examplePos));
                        }
                    }

                    // Answer audio follows the same repeat-count and wait rules as the question
                    // audio, for the other side.
                    if (learnProperties.enhuExampleMode)
                    {
                        if ((learnProperties.repeatHuExampleCount != 0) &&  examplePos <= curWordData.hu_exampleV.size() - 1)
                        {
                            if ( ! MyPlayMp3.isLastImportantOperationWait(addOperationV))
                                addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                        "ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES"));

                            addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                    "ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER" + ":" + examplePos));
                        }
                    }
                    else
                    {
                        if (learnProperties.repeatEnExampleCount != 0 &&
							(examplePos <= curWordData.us_exampleV.size() - 1))
                        {
                            if ( ! MyPlayMp3.isLastImportantOperationWait(addOperationV))
                                addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                        "ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES"));

                            addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                                    "ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER" + ":" + examplePos));
                        }
                    }
                    // The user's choice is awaited here; the retagged buttons call
                    // operation_CHECKED_EXAMPLE or operation_UNCHECKED_EXAMPLE, which resume the
                    // queue, and the animation ends after a further 1.5-second wait.
                    addOperationV.add("CHECK_WAIT_CHOOSE");
                    addOperationV.add("WAIT:1500");
                    addOperationV.add("STOP_LAYOUT_ANIMATIONS");
                }
        myPlayMp3.addOperationVAtStart(addOperationV);
        }

        myPlayMp3.playNext();
	}

	// ---- fillCurPlayList ---------------------------------------------------------------------------------
	public boolean fillCurPlayList( int playIndex )
		throws Throwable
	{
            // <editor-fold desc="ALVÁS">
		if ( learnProperties.repeatMinutes > 0 &&
		     MyUtil.getDateDiffInMinute(learnProperties.startTime, MyUtil.getTodayNow()) >= learnProperties.repeatMinutes)
		{
			// Sleep limit: once a positive repeatMinutes have passed since startTime, a toast
			// shows the minutes, the screen may turn off, the timer restarts and false tells the
			// caller not to play. With repeatMinutes 20 and a start 20 minutes ago this branch is
			// taken.
			MyUtil.myToast(MyUtil.replaceAll(MyUtil.fordit( R.string.___minutes_learning__sleep_mode_),
					                         "##", learnProperties.repeatMinutes + ""));
            SpecUtil.clearFlagKeepScreenOn();
			learnProperties.startTime = MyUtil.getTodayNow();
			return false;
		}

        // Loads the word data for the index and prepares its full content before any operation
        // below reads it.
        curWordData = myLearnPanelInputs.getMyWordData(playIndex);
        curWordData.isAddBrWordToUsWord = true;
        curWordData.initFull();  // </editor-fold>

		curWordCode = curWordData.word_code;
        // Example checks are assumed needed in learn modes; guided and CHECK sessions calculate
        // them.
        curNeedCheckExamples = true;
        if (guidedMode || "CHECK".equals(learnProperties.learnMode))
            curNeedCheckExamples = needCheckExamples();

        // Status and the message line left from the previous word are cleared.
        processStatus = "";
        messageTextView.setVisibility(View.GONE);

        // Same statistics rule as the DISPLAYED operation, applied when the word is prepared.
        if (! learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents )
            if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
                "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
                AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", learnProperties.firstModuleCode(),
                                                       learnProperties.firstCategoryCode(), curWordCode);
            else
                AppUtil.getSysDataDb().updateLearnStat("CHECK_DISPLAYED", learnProperties.firstModuleCode(),
                                                       learnProperties.firstCategoryCode(), curWordCode);

            // ------------   LEARN módok műveletsor összeállítása

        if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
            "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
        {
            // Learn modes: per pass, show and speak the asking side, count it displayed, maybe
            // show a hint, show and speak the answer and the general examples; then go through
            // each position's examples.
            myPlayMp3.playOperationV.add("CLEAR");
            myPlayMp3.playOperationV.add("STATUS:WORD");
            // Word passes follow the larger word repeat count, at least 1: counts 3 and 2 give 3
            // passes, or 1 in a repeat round since 3/2=1; counts 0 and 0 give one pass with text
            // only.
            int wordRepeatMax = Math.max(1, Math.max(learnProperties.repeatEnWordCount,
                                                     learnProperties.repeatHuWordCount));

            if (isInRepeatMode)  wordRepeatMax = Math.max(1, wordRepeatMax / 2);

            for ( int wordRepeatCount = 1; wordRepeatCount <= wordRepeatMax; wordRepeatCount++ )
            {
                if (learnProperties.enhuWordMode)  // <editor-fold desc="ENHUWORDMODE">
                {
                    // Pass 1 always shows the text; audio plays only while the pass number is
                    // within repeatEnWordCount.
                    if (! (wordRepeatCount == 1 || wordRepeatCount <= learnProperties.repeatEnWordCount))
                        ; // ne legyen semmi
                    else
                    {
                        if ( wordRepeatCount == 1 )
                            myPlayMp3.playOperationV.add("EN_DISPLAY:" + curWordData.us_word);

                        if ( wordRepeatCount <= learnProperties.repeatEnWordCount )
                        {
                            // Extra passes are separated by a wait unless the last important
                            // operation already is one.
                            if (wordRepeatCount != 1 && ! myPlayMp3.isLastImportantOperationWait())
                                addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");

                            addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                            // First pass only: British audio if present and the English word in
                            // Hungarian when withEnWordInHu is set, each after half a second.
                            if (wordRepeatCount == 1)
                            {
                                if (curWordData.br_word_mp3 != null)
                                {
                                    myPlayMp3.playOperationV.add("WAIT:500");
                                    addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
                                }
                                if (learnProperties.withEnWordInHu)
                                {
                                    myPlayMp3.playOperationV.add("WAIT:500");
                                    addReplaceOperationV("ADD_OPERATION_US_WORD_IN_HU_VOICE");
                                    addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                                }
                            }
                        }
                    }
                } // </editor-fold>
                else  // <editor-fold desc="ENHUWORDMODE">
                {
                    if (! (wordRepeatCount == 1 || wordRepeatCount <= learnProperties.repeatHuWordCount))
                        ; // ne legyen semmi
                    else
                    {
                        if (wordRepeatCount == 1)
                            myPlayMp3.playOperationV.add("HU_DISPLAY:" + curWordData.hu_word);

                        if (wordRepeatCount <= learnProperties.repeatHuWordCount)
                        {
                            if (wordRepeatCount != 1 && ! myPlayMp3.isLastImportantOperationWait())
                                addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");

                            addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICES");
                        }
                    }
                } // </editor-fold>

                // The word is counted as displayed once, after the first prompt.
                if ( wordRepeatCount == 1 )
                    myPlayMp3.playOperationV.add("DISPLAYED");

                // The first-letter hint is shown only when the first gap before the answer exceeds
                // the wait between repeats by more than 1000 ms; 3000 ms against 1500 ms gives
                // 1500, so it is shown.
                if (learnProperties.firstWaitBetweenEnHuWords - learnProperties.waitBeforeWordRepeats > 1000)
                    if (learnProperties.enhuWordMode)
                    {   if ( wordRepeatCount == 1 )
                        {
                            myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            myPlayMp3.playOperationV.add("HU_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters(curWordData.hu_word, false,
                                                                            MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
                        }
                    }
                    else
                    {   if ( wordRepeatCount == 1 )
                        {
                            myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                            myPlayMp3.playOperationV.add("EN_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters(curWordData.us_word, true,
                                                                            MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
                        }
                    }

                // Answer side: a wait unless one is already last, the extra first-pass wait, and
                // the answer text on pass 1.
                if (learnProperties.enhuWordMode ) // <editor-fold desc="ENHUWORDMODE">
                {
                    if (! (wordRepeatCount <= learnProperties.repeatHuWordCount))
                        ; // ne legyen semmi
                    else
                    {
                        if (! myPlayMp3.isLastImportantOperationWait())
                            addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS");
                        if ( wordRepeatCount == 1 )
                            addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS_FIRST_DIFF");
                    }

                    if ( wordRepeatCount == 1 )
                    {
                        myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                        myPlayMp3.playOperationV.add("HU_DISPLAY:" + curWordData.hu_word);
                    }
                } // </editor-fold>
                else  // <editor-fold desc="ENHUWORDMODE">
                {
                    if (! (wordRepeatCount <= learnProperties.repeatEnWordCount))
                        ; // ne legyen semmi
                    else
                    {
                        if (! myPlayMp3.isLastImportantOperationWait())
                            addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS");
                        if ( wordRepeatCount == 1 )
                            addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS_FIRST_DIFF" );
                    }

                    if ( wordRepeatCount == 1 )
                    {
                        myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
						myPlayMp3.playOperationV.add("EN_DISPLAY:" + curWordData.us_word);
					}
                } // </editor-fold>

                // Answer audio per pass, as long as the pass is within that side's repeat count.
                if (learnProperties.enhuWordMode) // <editor-fold desc="ENHUWORDMODE">
                {
                    if (! (wordRepeatCount <= learnProperties.repeatHuWordCount))
						; // ne legyen semmi
					else
						addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICES");

				} // </editor-fold>
				else // <editor-fold desc="ENHUWORDMODE">
				{
					if (! (wordRepeatCount <= learnProperties.repeatEnWordCount))
						; // ne legyen semmi
					else
					{	addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
						if ( wordRepeatCount == 1 )
						{
                            if (curWordData.br_word_mp3 != null)
                            {
                                myPlayMp3.playOperationV.add("WAIT:500");
                                addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
                            }
                            if (learnProperties.withEnWordInHu)
                            {
                                myPlayMp3.playOperationV.add("WAIT:500");
                                addReplaceOperationV("ADD_OPERATION_US_WORD_IN_HU_VOICE");
                                addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                            }
						}

                    }
				} // </editor-fold>

                // The general example lines are shown once, on pass 1.
                if ( wordRepeatCount == 1 )
                {
                    if (! MyUtil.isEmpty(curWordData.us_example))
                    {
                        myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
                        myPlayMp3.playOperationV.add("EN_EXAMPLE_DISPLAY:" + curWordData.us_example);
                    }
                    if (! MyUtil.isEmpty(curWordData.hu_example))
                        myPlayMp3.playOperationV.add("HU_EXAMPLE_DISPLAY:" + curWordData.hu_example);
				}
			}

				// Példák

			for ( int examplePos = 0; examplePos < curWordData.hu_wordV.size(); examplePos++)
			{
				// Each position gets its own status and badge-and-image step.
				myPlayMp3.playOperationV.add("STATUS:EXAMPLE:" + examplePos);
				myPlayMp3.playOperationV.add("EXAMPLE_IMAGE_STATUS");

				// Example passes follow the larger example repeat count, halved in repeat rounds;
				// counts 0 and 0 give no passes and so no scroll or audio for that position.
				int exampleRepeatCount = Math.max(learnProperties.repeatEnExampleCount, learnProperties.repeatHuExampleCount);
                if (isInRepeatMode)  exampleRepeatCount = Math.max(1, exampleRepeatCount / 2);

                for ( int exampleRepeatNr = 1; exampleRepeatNr <= exampleRepeatCount; exampleRepeatNr++ )
				{
					if ( exampleRepeatNr == 1 )
						myPlayMp3.playOperationV.add("EN_EXAMPLE_SCROLL");

					// Words without any examples get a 1.5-second pause per pass instead.
					if (curWordData.us_exampleV.size() <= 0 && curWordData.hu_exampleV.size() <= 0)
					{
						if (! myPlayMp3.isLastImportantOperationWait())
							myPlayMp3.playOperationV.add("WAIT:1500");
					}
					else
                    {
                        if (learnProperties.enhuWordMode)
                        {
                            // With more than one meaning and English first, pass 1 replays the
                            // English word and then the Hungarian meaning of this position before
                            // its examples; the inner loop runs once, with huWordPos equal to
                            // examplePos.
                            if (exampleRepeatNr == 1 && curWordData.hu_wordV.size() > 1)
                            {
                                if (! myPlayMp3.isLastImportantOperationWait() )
                                    addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                                addReplaceOperationV( "ADD_OPERATION_US_WORD_VOICE");
                                if (examplePos <= curWordData.hu_wordV.size() - 1)
                                {
                                    if (! myPlayMp3.isLastImportantOperationWait())
                                        addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_WORDS");
                                    for (int huWordPos = examplePos; huWordPos < examplePos + 1; huWordPos++)
                                    {
                                        if (! myPlayMp3.isLastImportantOperationWait())
                                            addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_HU_HU_WORDS");
                                        addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER" + ":" + huWordPos);
                                    }
                                }
                            }
                        }

						// Asking side first: English then Hungarian example audio with
						// enhuWordMode, the reverse otherwise; each plays only within its repeat
						// count and if that side has an example at this position.
						if (learnProperties.enhuWordMode)
						{	if (! (exampleRepeatNr <= learnProperties.repeatEnExampleCount &&
								   examplePos <= curWordData.us_exampleV.size() - 1))
								; // ne legyen semmi
							else
							{
								if ( ! myPlayMp3.isLastImportantOperationWait())
									addReplaceOperationV( "ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
								addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER" + ":" + examplePos);
							}

							if (! (exampleRepeatNr <= learnProperties.repeatHuExampleCount &&
                                   examplePos <= curWordData.hu_exampleV.size() - 1))
								; // ne legyen semmi
							else
							{
								if ( ! myPlayMp3.isLastImportantOperationWait())
								{	addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES");
									if ( exampleRepeatNr == 1 )
										addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES_FIRST_DIFF");
								}
								addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER" + ":" + examplePos);
							}
						}
						else
                        {
                            if (! (exampleRepeatNr <= learnProperties.repeatHuExampleCount &&
                                  examplePos <= curWordData.hu_exampleV.size() - 1))
                                ; // ne legyen semmi
                            else
                            {
                                if ( ! myPlayMp3.isLastImportantOperationWait())
                                    addReplaceOperationV( "ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
                                addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER" + ":" + examplePos);
							}

							if (! (exampleRepeatNr <= learnProperties.repeatEnExampleCount &&
								   examplePos <= curWordData.us_exampleV.size() - 1))
								; // ne legyen semmi
							else
							{
								if ( ! myPlayMp3.isLastImportantOperationWait())
								{	addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES");
                                    if ( exampleRepeatNr == 1 )
                                        addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_EN_HU_EXAMPLES_FIRST_DIFF");
                                }
								addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER" + ":" + examplePos);
							}
						}
					}
				}
			}

			// A final pause and the end of the layout animation close the word.
			if (! myPlayMp3.isLastImportantOperationWait())
				myPlayMp3.playOperationV.add("WAIT:1500");
			myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");

			// With all four repeat counts zero the queue ends in STOP, so the word stays on screen
			// until the user goes on.
			if ((learnProperties.repeatEnWordCount == 0 &&
				 learnProperties.repeatHuWordCount == 0 &&
				 learnProperties.repeatEnExampleCount == 0 &&
				 learnProperties.repeatHuExampleCount == 0))
				myPlayMp3.playOperationV.add("STOP");
		}

			// ------------   CHECK mód műveletsor összeállítása

		if ("CHECK".equals(learnProperties.learnMode))
		{   myPlayMp3.playOperationV.add("CLEAR");
			// Check mode: show and speak the asking side, put "?" on the answer side, think, show
			// a hint, think, show the answer, count it displayed, speak it, maybe add examples,
			// then wait for the user's choice.
			myPlayMp3.playOperationV.add("STATUS:WORD");
			// The buttons now record a checked word or an unchecked word with repeats.
			myPlayMp3.playOperationV.add("knownImageButton:CHECKED_WORD");
			myPlayMp3.playOperationV.add("nextImageButton:UNCHECKED_WORD_ONLY_REPEAT");

			if (learnProperties.enhuWordMode)
			{
				myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("EN_DISPLAY:" + curWordData.us_word);

				if (! (learnProperties.repeatEnWordCount != 0))
					; // ne legyen semmi
				else
				{
					addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                    if (curWordData.br_word_mp3 != null)
                    {
                        myPlayMp3.playOperationV.add("WAIT:500");
                        addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
                    }
				}
			}
			else
			{   myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("HU_DISPLAY:" + curWordData.hu_word);

				if (! (learnProperties.repeatHuWordCount != 0))
					; // ne legyen semmi
				else
					addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICES");
			}

			// Kezdés

			if (learnProperties.enhuWordMode)
				myPlayMp3.playOperationV.add("HU_DISPLAY:?");
			else
				myPlayMp3.playOperationV.add("EN_DISPLAY:?");

			// A short wait, then a pause until start is pressed.
			myPlayMp3.playOperationV.add("WAIT:500");
			myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");

			// Első szóelem

			if (learnProperties.enhuWordMode)
			{	myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("HU_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters(curWordData.hu_word, false,
                    MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
			}
			else
			{   myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("EN_DISPLAY:?  " + MyLearnUtil.getExampleWithOnlyStartCharacters(curWordData.us_word, true,
                    MyDbUtil.isA1A2(learnProperties.firstModuleCode())));
			}

			myPlayMp3.playOperationV.add("WAIT:500");
			myPlayMp3.playOperationV.add("CHECK_WAIT_THINKING");
			if (learnProperties.enhuWordMode)
			{   myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("HU_DISPLAY:" + curWordData.hu_word);
			}
			else
			{   myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
				myPlayMp3.playOperationV.add("EN_DISPLAY:" + curWordData.us_word);
			}

			// Counted as displayed only after the answer is visible.
			myPlayMp3.playOperationV.add("DISPLAYED");

			if (learnProperties.enhuWordMode)
			{  if (! (learnProperties.repeatHuWordCount != 0))
					; // ne legyen semmi
				else
					addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICES");
			}
			else
			{   if (! (learnProperties.repeatEnWordCount != 0))
					; // ne legyen semmi
				else
				{   addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
                    if (curWordData.br_word_mp3 != null)
                    {
                        myPlayMp3.playOperationV.add("WAIT:500");
                        addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
                    }
                }

			}

			// Resolved when played: the examples are shown only if no example check is pending.
			myPlayMp3.playOperationV.add("ADD_OPERATION_EN_HU_EXAMPLE_DISPLAY" );
			myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
			myPlayMp3.playOperationV.add("WAIT:2500");
			myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");
		}

        // Both check modes end with the optional example quiz; for CHECKEXAMPLE it is the only
        // operation this method queues.
        if ("CHECK".equals(learnProperties.learnMode) || "CHECKEXAMPLE".equals(learnProperties.learnMode))
			myPlayMp3.playOperationV.add("ADD_OPERATION_EXAMPLE_CHECK_IF_NECESSARY");

		myPlayMp3.deleteWaitsBeforeTTS();

        String countStr = "";
        // Repeat rounds show "(Repeat: n/5)", with n as 5 minus the indices left plus 1; with 3
        // left it reads 3/5.
        if (isInRepeatMode)
            countStr = " (" + MyUtil.fordit( R.string.Repeat) + ": " + (5 - repeatPlayItemIndexV.size() + 1) + "/" + 5 + ")";
        else
        {	String sizeStr = learnProperties.displayUnknownCount > 0 &&
                             learnProperties.displayUnknownCount == myLearnPanelInputs.playItemWordCodeV.size() ? "+" : "";
            // Normal counter such as "5/30", with "+" appended when the list length equals a
            // positive displayUnknownCount.
            countStr = (playIndex + 1) + "/" + myLearnPanelInputs.playItemWordCodeV.size() + sizeStr;
        }
        playCountTextView.setText(countStr);

        // The known button gets the icon matching the word's known state but stays hidden;
        // playNextPlus shows it in learn modes for words not yet known.
        if (! AppUtil.getSysDataDb().isLearnWordKnown(curWordCode))
        {	knownImageButton.setImageResource(R.drawable.icon_learn_known);
            knownImageButton.setVisibility(View.INVISIBLE);
        }
        else
        {	knownImageButton.setImageResource(R.drawable.icon_learn_unknown);
            knownImageButton.setVisibility(View.INVISIBLE);
        }

        updateWordKnownImageView();
		updateExampleKnownImageView(0);

        // Check modes start with only the start button visible; known and next appear at
        // CHECK_WAIT_CHOOSE.
        if ("CHECK".equals(learnProperties.learnMode) || "CHECKEXAMPLE".equals(learnProperties.learnMode))
        {   knownImageButton.setImageResource(R.drawable.icon_learn_known);
            knownImageButton.setVisibility(View.INVISIBLE);
            nextImageButton.setImageResource(R.drawable.icon_learn_unknown);
            nextImageButton.setVisibility(View.INVISIBLE);
            startImageButton.setVisibility(View.VISIBLE);
        }

        // Check mode tells when the word was marked known today, or failing that when it was
        // displayed today; otherwise the message stays hidden.
        if ("CHECK".equals(learnProperties.learnMode))
        {
            Date datetime = AppUtil.getSysDataDb().getLearnWordKnownDatetime(curWordData.word_code);

            if (MyUtil.isToday(datetime))
            {   String dateStr = MyUtil.getLocalSystemDateTimeString(datetime);
                messageTextView.setText(MyUtil.fordit(R.string.Known) + ": " + dateStr + " !");
                messageTextView.setVisibility(View.VISIBLE);
            }
            else
            {
                    // Ha ma nem lett ismert, akkor a mai megjelenítés idejét mutatjuk

                datetime = AppUtil.getSysDataDb().getLearnWordDisplayedDatetime(curWordData.word_code);

                if (MyUtil.isToday(datetime))
                {   String dateStr = MyUtil.getLocalSystemDateTimeString(datetime);
                    messageTextView.setText(MyUtil.fordit(R.string.Displayed) + ": " + dateStr + " !");
                    messageTextView.setVisibility(View.VISIBLE);
                }
            }

        }

		// True lets the caller go on and play the new queue.
		return true;
	}

    // ---- updateWordKnownImageView ------------------------------------------------------------------
    public void updateWordKnownImageView()
        throws Throwable
    {
        // The badge shows on both word rows only for known words, with an image chosen by the
        // checked count.
        boolean known = AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code);
		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);

		if (! known)
		{   enWordKnownImageView.setVisibility(View.GONE);
			huWordKnownImageView.setVisibility(View.GONE);
		}
		else
		{   int imageId = AppUIUtil.getKnownCheckedImageId(checkedCount);

            enWordKnownImageView.setImageResource(imageId);
			huWordKnownImageView.setImageResource(imageId);
			enWordKnownImageView.setVisibility(View.VISIBLE);
			huWordKnownImageView.setVisibility(View.VISIBLE);
		}
    }

	// ---- updateExampleKnownImageView ------------------------------------------------------------------
	public void updateExampleKnownImageView( int examplePos )
        throws Throwable
    {
        int checkedCount = AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordData.word_code, examplePos);

		// Shown first and hidden again for a count of 0; a count of 1 or more picks the badge
		// image, and any other count leaves them visible with their previous image.
		enExampleKnownImageView.setVisibility(View.VISIBLE);
		huExampleKnownImageView.setVisibility(View.VISIBLE);

		if (checkedCount == 0)
		{   enExampleKnownImageView.setVisibility(View.GONE);
			huExampleKnownImageView.setVisibility(View.GONE);
		}
		else if (checkedCount >= 1)
		{
            int imageId = AppUIUtil.getKnownCheckedImageId(checkedCount);

            enExampleKnownImageView.setImageResource(imageId);
			huExampleKnownImageView.setImageResource(imageId);
		}

		// The image follows the same example position.
		fillImage(examplePos);
    }

	// ---- addButtonsLayout ---------------------------------------------------------------------------------
	public void addButtonsLayout(boolean portrait)
	{
        // The old buttons are kept so their state can be copied after rebinding; after
        // loadLearnPlayPanel3 has inflated a new layout they still point to the previous one.
        final ImageButton startImageButton2 = startImageButton;
        final ImageButton nextImageButton2 = nextImageButton;
        final ImageButton knownImageButton2 = knownImageButton;

        LinearLayout layoutLearnButtonsLinearLayout =  playLayout.findViewById(R.id.buttonsLinearLayout);

        LinearLayout playTitleLayout = playLayout.findViewById(R.id.topLinearLayout);
        // Buttons are re-read from the current layout on each call.
        startImageButton =  playLayout.findViewById(R.id.startImageButton);
        knownImageButton =  playLayout.findViewById(R.id.knownImageButton);
        nextImageButton =  playLayout.findViewById(R.id.nextImageButton);

        // Defaults: all visible, forward icon on next, tags by mode; the copy below overrides them
        // when old buttons exist.
        startImageButton.setVisibility(View.VISIBLE);
        knownImageButton.setVisibility(View.VISIBLE);
        nextImageButton.setVisibility(View.VISIBLE);
        nextImageButton.setImageResource(R.drawable.icon_play_forward);

        startImageButton.setClickable(true);
        // Clicks dispatch the button's current tag, so changing the tag changes the action without
        // new listeners.
        startImageButton.setOnClickListener(v -> handleMyTag((String)v.getTag()));
        startImageButton.setTag("START_STOP");
        startImageButton.setOnLongClickListener(view -> {
			longClickToast((String)startImageButton.getTag());
			return true;
		});

        knownImageButton.setClickable(true);
        knownImageButton.setOnClickListener(v -> handleMyTag((String)v.getTag()));
        // Learn modes mark a word known; other modes record a checked word.
        if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
            "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
            knownImageButton.setTag("KNOWN_WORD");
        else
            knownImageButton.setTag("CHECKED_WORD");
        knownImageButton.setOnLongClickListener(view -> {
            longClickToast((String)knownImageButton.getTag());
            return true;
        });

		nextImageButton.setClickable(true);
        nextImageButton.setOnClickListener(v -> handleMyTag((String)v.getTag()));
        // Learn modes skip to the next word; other modes record an unchecked word.
        if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
            "LEARNQUICK".equals(learnProperties.learnMode) || "LEARNCAR".equals(learnProperties.learnMode))
            nextImageButton.setTag("NEXT");
        else
            nextImageButton.setTag("UNCHECKED_WORD_ONLY_REPEAT");
        nextImageButton.setOnLongClickListener(view -> {
            longClickToast((String)nextImageButton.getTag());
            return true;
        });


        // Copies visibility, enabled state, image and tag; with the same layout this copies each
        // button onto itself.
        if (startImageButton2 != null)
        {
            startImageButton.setVisibility(startImageButton2.getVisibility());
            startImageButton.setEnabled(startImageButton2.isEnabled());
            startImageButton.setImageDrawable(startImageButton2.getDrawable());
            startImageButton.setTag(startImageButton2.getTag());
        }

        if (nextImageButton2 != null)
        {
            nextImageButton.setVisibility(nextImageButton2.getVisibility());
            nextImageButton.setEnabled(nextImageButton2.isEnabled());
            nextImageButton.setImageDrawable(nextImageButton2.getDrawable());
            nextImageButton.setTag(nextImageButton2.getTag());
        }

        if (knownImageButton2 != null)
        {
            knownImageButton.setVisibility(knownImageButton2.getVisibility());
            knownImageButton.setEnabled(knownImageButton2.isEnabled());
            knownImageButton.setImageDrawable(knownImageButton2.getDrawable());
            knownImageButton.setTag(knownImageButton2.getTag());
        }
	}

	// ---- longClickToast ---------------------------------------------------------------------------------
	public void longClickToast (String tag)
	{
        // Shows the action name for a tag; unknown tags show nothing.
        if ("START_STOP".equals(tag))
			MyUtil.myToast(MyUtil.fordit(R.string.Start) + "/" + MyUtil.fordit(R.string.Stop));
        else if ("KNOWN_WORD".equals(tag))
            MyUtil.myToast(MyUtil.fordit(R.string.Known));
        else if ("CHECKED_WORD".equals(tag))
            MyUtil.myToast(MyUtil.fordit(R.string.Checked));
        else if ("UNCHECKED_WORD_ONLY_REPEAT".equals(tag))
            MyUtil.myToast(MyUtil.fordit(R.string.Unchecked));
        else if ("CHECKED_EXAMPLE".equals(tag))
            MyUtil.myToast(MyUtil.fordit(R.string.Checked));
        else if ("UNCHECKED_EXAMPLE".equals(tag))
            MyUtil.myToast(MyUtil.fordit(R.string.Unchecked));
		else if ("NEXT".equals(tag))
			MyUtil.myToast(MyUtil.fordit(R.string.Next));
    }

	// ---- setImageAndTextSize --------------------------------------------------------------------------------
	public void setImageAndTextSize()
	{   float factor = 1;

		// Captured only on first use, in dp, from the layout's initial size.
		if (originalTextSizeDp == 0)
			originalTextSizeDp = (int)SpecUtil.pxToDp(enWordTextView.getTextSize());

		// Scale factors run from 0.7 for XS to 1.9 for XL, and any other value keeps 1. With a 20
		// dp base and size L the rows get 32 dp.
		if ("XS".equals(learnProperties.textSize))
			factor = 0.7F;
		else if ("S".equals(learnProperties.textSize))
			factor = 1F;
		else if ("M".equals(learnProperties.textSize))
			factor = 1.3F;
		else if ("L".equals(learnProperties.textSize))
			factor = 1.6F;
		else if ("XL".equals(learnProperties.textSize))
			factor = 1.9F;

		float textSizeDp = originalTextSizeDp * factor;

		enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        huWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        enExampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        huExampleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);

		// Images are hidden with size "0".
		imageImageView.setVisibility(View.VISIBLE);

		if ("0".equals(learnProperties.imageSize))
			imageImageView.setVisibility(View.GONE);
		else
		{
            // Width comes from the smaller screen side: with 1080 px and size M the image is 648
            // by 432 px, a 3:2 shape; unknown sizes use the full width.
            int screenWidth = SpecUtil.getScreenWidthInPxMin();
			int imageSize;

			if ("XS".equals(learnProperties.imageSize))
				imageSize = (int)(screenWidth * 0.4F);
			else if ("S".equals(learnProperties.imageSize))
				imageSize = (int)(screenWidth * 0.5F);
			else if ("M".equals(learnProperties.imageSize))
                imageSize = (int)(screenWidth * 0.6F);
			else if ("L".equals(learnProperties.imageSize))
                imageSize = (int)(screenWidth * 0.7F);
			else if ("XL".equals(learnProperties.imageSize))
                imageSize = (int)(screenWidth * 0.8F);
			else
				imageSize = screenWidth;

			SpecUtil.setLayoutWidthHeight(imageImageView, imageSize, (int)(imageSize / 1.5F));
		}
	}

	// ---- swapLayouts ---------------------------------------------------------------------------------
	public void swapLayouts()
	{
        // Takes the four rows out and adds them back in asking-then-answer order, words before
        // examples.
        LinearLayout layout = playLayout.findViewById(R.id.containerLinearLayout);

		layout.removeView(enWordLinearLayout);
		layout.removeView(huWordLinearLayout);
        layout.removeView(enExampleLinearLayout);
		layout.removeView(huExampleLinearLayout);
		MyVector swappedV = new MyVector();

		if (learnProperties.enhuWordMode)
		{   swappedV.add(enWordLinearLayout);
			swappedV.add(huWordLinearLayout);
		}
		else
		{   swappedV.add(huWordLinearLayout);
			swappedV.add(enWordLinearLayout);
		}

		if (learnProperties.enhuExampleMode)
		{   swappedV.add(enExampleLinearLayout);
			swappedV.add(huExampleLinearLayout);
		}
		else
		{   swappedV.add(huExampleLinearLayout);
			swappedV.add(enExampleLinearLayout);
		}

		for(int qq=0; qq < swappedV.size(); qq++)
		{   LinearLayout linearLayout = (LinearLayout)swappedV.get(qq);

			// Each row fills the width with 5 dp above and below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
																			 ViewGroup.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = SpecUtil.dpToPx(5);
			params.leftMargin = 0;
			params.rightMargin = 0;
			params.topMargin = SpecUtil.dpToPx(5);

			// The first example row, in third place, gets a 15 dp top margin to set it apart from
			// the words.
			if ( qq == 2 )
				params.topMargin = SpecUtil.dpToPx(15);
			layout.addView(linearLayout, params);
		}
	}

	// ---- fillGuidedLearnProperties ---------------------------------------------------------------------------------
	public void fillGuidedLearnProperties()
	{   // <editor-fold desc="LEARNPROPERTIES">
        // Guided presets: learning uses displayUnknownCount 30 with unknown words, repeat rounds
        // and games; other modes use 20 with known words and games. Both include checked and
        // unchecked words and examples.
        if ("LEARN".equals(learnProperties.learnMode))
            {
                learnProperties.displayUnknownCount =  30;
                learnProperties.withRepeat5 =           true;  // 5 szavanként ismétlés
                learnProperties.withGame5 =             true;  // Játék
                learnProperties.displayUnknown =        true;  // Nem ismert szavak
                learnProperties.displayKnown =          false; // Ismert szavak
                learnProperties.displayChecked =        true;  // Ellenőrzött szavak
                learnProperties.displayUnchecked =      true;  // Nem ellenőrzött szavak
                learnProperties.displayCheckedExample = true; // Ellenőrzött példa mondatok
                learnProperties.displayUncheckedExample = true; // Nem ellenőrzött példa mondatok
            }
            else
            {
                learnProperties.displayUnknownCount =   20;
                learnProperties.withGame5 =             true;  // Játék
                learnProperties.displayUnknown =        false; // Nem ismert szavak
                learnProperties.displayKnown =          true;  // Ismert szavak
                learnProperties.displayChecked =        true;  // Ellenőrzött szavak
                learnProperties.displayUnchecked =      true;  // Nem ellenőrzött szavak
                learnProperties.displayCheckedExample = true; // Ellenőrzött példa mondatok
                learnProperties.displayUncheckedExample = true; // Nem ellenőrzött példa mondatok
            } // </editor-fold>
	}

	// ---- operation_OTHER_MENU ---------------------------------------------------------------------
	public void operation_OTHER_MENU()
      throws Throwable
	{
        // Playing audio pauses before the menu opens.
        if ( myPlayMp3.isPlaying() )
            myPlayMp3.pausePlay();

        MyAlert alert = new MyAlert(MyUtil.fordit( R.string.Special_operations));
        alert.addButton(MyUtil.fordit( R.string.Search_in_dictionaries ), () -> {
			try {
                AppUIUtil.openAndLoadSearchSubPanel();
			} catch (Throwable th) { MyUtil.msgError(th); }
		});
		alert.addButton( MyUtil.fordit(R.string.Add_to_your_own_word_list), () -> {
			try {   MyLearnUtil.operation_ADD_TO_LIST(curWordCode);
			} catch (Throwable th) { MyUtil.msgError(th); }
		});
		alert.addButton( MyUtil.fordit( R.string.Previous), () -> {
			try {   operation_PREVIOUS();
			} catch (Throwable th) { MyUtil.msgError(th); }
		});
		alert.addButton( MyUtil.fordit( R.string.Next), () -> {
			try {   operation_NEXT();
			} catch (Throwable th) { MyUtil.msgError(th); }
		});

        // Word buttons are not offered in CHECKEXAMPLE sessions. A word never checked toggles
        // between Known and Unknown by its known state; a word checked at least once can only be
        // set to Unknown.
        if (! "CHECKEXAMPLE".equals(learnProperties.learnMode))
        {
            int wordCheckedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);
            if ( wordCheckedCount == 0)
                if ( AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code))
                    alert.addButton( MyUtil.fordit(R.string.Unknown) + " (" +  MyUtil.fordit( R.string.Words) + ")", () -> {
                        try {   operation_UNKNOWN_UNCHECKED_WORD();
                        } catch (Throwable th) { MyUtil.msgError(th); }
                    });
                else
                    alert.addButton( MyUtil.fordit( R.string.Known) + " (" +  MyUtil.fordit( R.string.Words) + ")", () -> {
                        try {   operation_KNOWN_WORD();
                        } catch (Throwable th) { MyUtil.msgError(th); }
                    });
            else
                alert.addButton( MyUtil.fordit( R.string.Unknown) + " (" +  MyUtil.fordit( R.string.Words) + ")", () -> {
                    try {   operation_UNKNOWN_UNCHECKED_WORD();
                    } catch (Throwable th) { MyUtil.msgError(th); }
                });
        }
		// Example buttons appear only in the example phase, and Unknown only for an example
		// already checked at least once.
		if (processStatus.startsWith("EXAMPLE:"))
		{   alert.addButton( MyUtil.fordit( R.string.Known) + " (" +  MyUtil.fordit( R.string.Example_sentences) + ")", () -> {
				try {   operation_CHECKED_EXAMPLE();
				} catch (Throwable th) { MyUtil.msgError(th); }
			});
			if ( AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordData.word_code, curMeaningIndex) > 0)
				alert.addButton( MyUtil.fordit( R.string.Unknown) + " (" +  MyUtil.fordit( R.string.Example_sentences) + ")", () -> {
					try {   operation_UNCHECKED_EXAMPLE();
					} catch (Throwable th) { MyUtil.msgError(th); }
				});
		}

		alert.addButton(MyUtil.fordit(R.string.Other_settings___), () -> {
            try {   operation_LEARN_PARAMETERS();
            } catch (Throwable th) { MyUtil.msgError(th); }
        });
		alert.addCancelButton();
		alert.show();
	}

	// ---- operation_LEARN_PARAMETERS ---------------------------------------------------------------------
	public void operation_LEARN_PARAMETERS()
      throws Throwable
    {
		// The parameter panel is opened with a callback that runs on return.
		myPlayMp3.pausePlay();

        // On return: guided presets are re-applied, playback stops, sizes, buttons and row order
        // are refreshed, the current word's queue is rebuilt with the new settings and playback
        // starts or pauses.
        Runnable backFromStartSubPanel = () ->
        {
            try
            {
                if (guidedMode)
                    fillGuidedLearnProperties();

                myPlayMp3.stopPlay();
                setImageAndTextSize();
                changeOrientation(SpecUtil.isPortraitScreenOrientation());
                swapLayouts();
                fillCurPlayList(curPlayItemIndex);
                myPlayMp3.startOrPausePlay();
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
        };

		AppUIUtil.startLearnStartSubPanel(learnProperties.moduleCategorySubCategory, learnProperties, backFromStartSubPanel,
                                            guidedMode);
    }

	// ---- operation_NEXT ---------------------------------------------------------------------
	public void operation_NEXT()
      throws Throwable
    {
        // Stops everything, drops the current word from the repeat list outside repeat rounds, and
        // empties the queue so the restart moves on.
        stopAnimations();
		myPlayMp3.stopPlay();

		if (! isInRepeatMode)
			repeatPlayItemIndexV.removeObject(curPlayItemIndex);
        startImageButton.setVisibility(View.VISIBLE);

		myPlayMp3.playOperationV.removeAllElements();
		// Posted so the restart runs after the stop; withStepToNextWord is true only while
		// startAndPlayNext runs, so loadNext steps even in stay-on-word sessions.
		MyUtil.post(() -> {
			try
            {
                boolean oldStepToNextWord = learnProperties.withStepToNextWord;
				learnProperties.withStepToNextWord = true;
				myPlayMp3.startAndPlayNext();
				learnProperties.withStepToNextWord = oldStepToNextWord;
			}
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }

		});
    }

	// ---- operation_PREVIOUS ---------------------------------------------------------------------
	public void operation_PREVIOUS()
      throws Throwable
    {
		// Ignored during repeat rounds; the flag makes the next loadNext step back.
		if (! isInRepeatMode)
		{   isGoToPrevious = true;
            operation_NEXT();
        }
    }

	// ---- operation_KNOWN_WORD ---------------------------------------------------------------------
	public void operation_KNOWN_WORD()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        // A word the user marks is taken out of the next repeat round.
        if (! isInRepeatMode)
            repeatPlayItemIndexV.removeObject(curPlayItemIndex);

        boolean known = AppUtil.getSysDataDb().isLearnWordKnown(curWordCode);

		// Only a word that is neither known nor checked is levelled up; in learn modes the known
		// button hides if levelUp succeeded, the badge bounces and LEARN_KNOWN is counted.
		if ( ! known && AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0)
		{
			if (MyKnownRules.levelUp(curWordCode, false))
				if (! "CHECK".equals(learnProperties.learnMode) && ! "CHECKEXAMPLE".equals(learnProperties.learnMode))
					knownImageButton.setVisibility(View.INVISIBLE);

            updateWordKnownImageView();

            MyBounceInterpolator.startBounceAnimation(huWordKnownImageView);
            MyBounceInterpolator.startBounceAnimation(enWordKnownImageView);

            // <editor-fold desc="RE STATS">
            AppUtil.getSysDataDb().updateLearnStat("LEARN_KNOWN", learnProperties.firstModuleCode(),
                                                   learnProperties.firstCategoryCode(), curWordCode);
            // </editor-fold>
        }

		// A running wait is cut to zero so playback moves on at once.
		if (myPlayMp3.waitAndPlayNextThread != null)
			myPlayMp3.waitAndPlayNextThread.waitMillis = 0;

		// In LEARN, LEARNEXAMPLE and LEARNCAR the first WAIT among the next three operations
		// becomes "WAIT:0"; LEARNQUICK keeps its waits.
		if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
            "LEARNCAR".equals(learnProperties.learnMode))
			for(int qq=0; qq <= 2; qq++)
			 if (myPlayMp3.playOperationV.size() > qq)
			 {	Object object = myPlayMp3.playOperationV.get(qq);
				 if (object instanceof String && ((String)object).startsWith("WAIT"))
				 {
					 myPlayMp3.playOperationV.setElementAt("WAIT:0", qq);
					 return;
				 }
			 }
    }

	// ---- operation_UNKNOWN_UNCHECKED_WORD ---------------------------------------------------------------------
	public void operation_UNKNOWN_UNCHECKED_WORD()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        if (! isInRepeatMode)
            repeatPlayItemIndexV.removeObject(curPlayItemIndex);

        // levelDown reports whether the word became unknown; in learn modes the known button is
        // then shown again.
        boolean unknown = MyKnownRules.levelDown(curWordCode);

		if (unknown && ! "CHECK".equals(learnProperties.learnMode) && ! "CHECKEXAMPLE".equals(learnProperties.learnMode))
				knownImageButton.setVisibility(View.VISIBLE);

        updateWordKnownImageView();

        // <editor-fold desc="RE STATS">
        AppUtil.getSysDataDb().updateLearnStat("LEARN_UNKNOWN", learnProperties.firstModuleCode(),
        									   learnProperties.firstCategoryCode(), curWordCode);
		// </editor-fold>

		if (myPlayMp3.waitAndPlayNextThread != null)
			myPlayMp3.waitAndPlayNextThread.waitMillis = 0;

		// Here the first WAIT among the next three operations is removed instead of set to zero.
		if ("LEARN".equals(learnProperties.learnMode) || "LEARNEXAMPLE".equals(learnProperties.learnMode) ||
            "LEARNCAR".equals(learnProperties.learnMode))
			for(int qq=0; qq <= 2; qq++)
			 if (myPlayMp3.playOperationV.size() > qq)
			 {	Object object = myPlayMp3.playOperationV.get(qq);
				 if (object instanceof String && ((String)object).startsWith("WAIT"))
				 {
					 myPlayMp3.playOperationV.removeAt(qq);

					 return;
				 }
			 }
    }

	// ---- operation_CHECKED_WORD ---------------------------------------------------------------------
	public void operation_CHECKED_WORD()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        if (! isInRepeatMode)
            repeatPlayItemIndexV.removeObject(curPlayItemIndex);

        boolean success = true;

		// A failing levelUp means the required time has not passed; a word never checked also
		// needs levelUpForce. The badge bounces only if both succeed, and CHECK_CHECKED is counted
		// in every case.
		if (! MyKnownRules.levelUp(curWordCode, false))
		{
            MyUtil.myToast(MyUtil.fordit( R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
			success = false;
		}
		else if (AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0)
		{
			if (! MyKnownRules.levelUpForce(curWordCode))
			{
                MyUtil.myToast(MyUtil.fordit( R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
				success = false;
			}
		}

        updateWordKnownImageView();

        if (success)
        {   MyBounceInterpolator.startBounceAnimation(huWordKnownImageView);
            MyBounceInterpolator.startBounceAnimation(enWordKnownImageView);
        }

        // <editor-fold desc="RE STATS">
        AppUtil.getSysDataDb().updateLearnStat("CHECK_CHECKED", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
        // </editor-fold>

		knownImageButton.setVisibility(View.INVISIBLE);
		// Only start stays visible, and the queue resumes immediately.
		nextImageButton.setVisibility(View.INVISIBLE);
        startImageButton.setVisibility(View.VISIBLE);

		if (myPlayMp3.waitAndPlayNextThread != null)
			myPlayMp3.waitAndPlayNextThread.waitMillis = 0;

		myPlayMp3.startAndPlayNext();
    }

	// ---- operation_UNCHECKED_WORD_ONLY_REPEAT ---------------------------------------------------------------------
	public void operation_UNCHECKED_WORD_ONLY_REPEAT()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        updateWordKnownImageView();

        // <editor-fold desc="RE STATS">
        AppUtil.getSysDataDb().updateLearnStat("CHECK_UNCHECKED", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
        // </editor-fold>

		knownImageButton.setVisibility(View.INVISIBLE);
		nextImageButton.setVisibility(View.INVISIBLE);
        startImageButton.setVisibility(View.VISIBLE);

		// Queues three extra rounds at the front: English audio each round when English repeats
		// are on, British audio in round 1, all Hungarian meanings in round 1 only, and a 1-second
		// gap per round with English repeats.
		MyVector addOperationV = new MyVector();

		for(int count = 1; count <= 3; count++)
		{
			if (! (learnProperties.repeatEnWordCount != 0))
				; // ne legyen semmi
			else
			{   addOperationV.add("WAIT:500");
				if (curWordData.us_word_mp3 != null)
					addOperationV.add(curWordData.us_word_mp3);
				else
					addOperationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangEn()) + curWordData.us_word);

                if (count == 1)
                    if (curWordData.br_word_mp3 != null)
                    {
                        addOperationV.add("WAIT:500");
                        addOperationV.add(curWordData.br_word_mp3);
                    }
			}

			if (! (learnProperties.repeatHuWordCount != 0 && count == 1))
				; // ne legyen semmi
			else
			{	addOperationV.add("WAIT:500");
				for(int qq = 0; qq < curWordData.hu_wordV.size(); qq++)
				{
					// A 1-second gap between meanings is added only when Hungarian audio files
					// exist.
					if (qq > 0 && curWordData.hu_word_mp3V.size() > 0)
						addOperationV.add("WAIT:1000");

					// Meanings without a recorded file are spoken with text-to-speech through the
					// speak prefix.
					if (! (curWordData.hu_word_mp3V.size() > 0 && qq <= curWordData.hu_word_mp3V.size() - 1))
						addOperationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu()) + curWordData.hu_wordV.get(qq));
					else
						addOperationV.add(curWordData.hu_word_mp3V.get(qq));
				}
			}

			if (learnProperties.repeatEnWordCount != 0)
				addOperationV.add("WAIT:1000");
		}

		myPlayMp3.addOperationVAtStart(addOperationV);
		myPlayMp3.playNext();
		myPlayMp3.startAndPlayNext();
    }

	// ---- operation_CHECKED_EXAMPLE ---------------------------------------------------------------------
	public void operation_CHECKED_EXAMPLE()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        // The example position comes from the last "STATUS:EXAMPLE:n".
        int examplePos = curMeaningIndex;

		// Marks the example checked, passing the example count along, then updates badge and
		// image, bounces them, counts CHECK_EXAMPLE_CHECKED and resumes.
		AppUtil.getSysDataDb().setLearnExampleChecked(curWordCode, examplePos, curWordData.us_exampleV.size(), true);
		updateExampleKnownImageView(examplePos);
        MyBounceInterpolator.startBounceAnimation(huExampleKnownImageView);
        MyBounceInterpolator.startBounceAnimation(enExampleKnownImageView);

		// <editor-fold desc="RE STATS">
		AppUtil.getSysDataDb().updateLearnStat("CHECK_EXAMPLE_CHECKED", learnProperties.firstModuleCode(),
				learnProperties.firstCategoryCode(), curWordCode);
		// </editor-fold>

		knownImageButton.setVisibility(View.INVISIBLE);
		nextImageButton.setVisibility(View.INVISIBLE);
		myPlayMp3.startAndPlayNext();
    }

	// ---- operation_UNCHECKED_EXAMPLE ---------------------------------------------------------------------
	public void operation_UNCHECKED_EXAMPLE()
        throws Throwable
    {
        if (MyUtil.isEmpty(curWordCode)) return;

        int examplePos = curMeaningIndex;

		AppUtil.getSysDataDb().setLearnExampleChecked(curWordCode, examplePos, curWordData.us_exampleV.size(), false);
		updateExampleKnownImageView(examplePos);

        // <editor-fold desc="RE STATS">
        AppUtil.getSysDataDb().updateLearnStat("CHECK_EXAMPLE_UNCHECKED", learnProperties.firstModuleCode(),
        									   learnProperties.firstCategoryCode(), curWordCode);
        // </editor-fold>

		knownImageButton.setVisibility(View.INVISIBLE);
		nextImageButton.setVisibility(View.INVISIBLE);
        startImageButton.setVisibility(View.VISIBLE);

		MyVector addOperationV = new MyVector();

		// The English example is replayed once with a 1-second wait after it when English example
		// repeats are on; the queue then resumes.
		if (learnProperties.repeatEnExampleCount != 0)
		{   addOperationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, curWordData,
                         "ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER" + ":" + examplePos));
			addOperationV.add("WAIT:1000");
		}

		myPlayMp3.addOperationVAtStart(addOperationV);
		myPlayMp3.startAndPlayNext();
    }

	// ---- handleMyTag ---------------------------------------------------------------------
	public void handleMyTag( String action )
	{
        try {
            // Unknown or null tags do nothing; failures are shown as an error.
            if ("START_STOP".equals(action))
                myPlayMp3.startOrPausePlay();
            else if ("NEXT".equals(action))
                operation_NEXT();
            else if ("KNOWN_WORD".equals(action))
                operation_KNOWN_WORD();
            else if ("CHECKED_WORD".equals(action))
                operation_CHECKED_WORD();
            else if ("UNCHECKED_WORD_ONLY_REPEAT".equals(action))
                operation_UNCHECKED_WORD_ONLY_REPEAT();
            else if ("CHECKED_EXAMPLE".equals(action))
                operation_CHECKED_EXAMPLE();
            else if ("UNCHECKED_EXAMPLE".equals(action))
                operation_UNCHECKED_EXAMPLE();
        }
        catch (Throwable th)
        {
            MyUtil.msgError(th);
        }
    }
}
