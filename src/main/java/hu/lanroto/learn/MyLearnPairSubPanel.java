/*
 * Runs a matching game, one board per word, over a list of word codes read from the database or
 * handed over by a caller. fillCurPlayList builds the board of the task word and its wrong-answer
 * words, then lays the same word objects out in two separately shuffled columns. Control runs
 * through the myPlayMp3 operation queue: fillCurPlayList queues the board's steps, and
 * playNextPlus takes them one at a time, pausing at CHECK_WAIT_CHOOSE until a tap. When the queue
 * is empty, loadNext moves on. Taps reach operation_DO_PAIR, which keeps the selected cell and the
 * pair and fault counts and queues the sounds and waits that follow. In quiz games a timer runs
 * per board, and results are recorded only when a caller supplied learnPanelResults.
 */
package hu.lanroto.learn;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.edit.MyQuizXml;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyTimer;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Arrays;

/**
 * Pair mode (LEARNPAIR). Each task word makes a board with its wrong-answer words: the English words stand on the left,
 * their Hungarian meanings (or images) shuffled on the right, and the user matches them one by one.
 */
public class MyLearnPairSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {

	// The task word and four more, as the teacher games build a pair board.
	private static final int BOARD_SIZE = 5;

	/**
	 * Checked together with the stack's own flag in checkRefreshSubPanel, and cleared by
	 * refreshSubPanel.
	 */
	public boolean mustRefreshSubPanel = false;
	/**
	 * loadLearnPairPanel2PlayThenGoBack replaces this with the caller's object, so setting changes
	 * made through the menu then reach the caller too.
	 */
	public MyLearnProperties learnProperties = new MyLearnProperties();

	private MyStackMainPanel myStackMainPanel;
	private MyPlayMp3 myPlayMp3;
	private String curTitle = "";

	private ImageButton playStopButton;
	private TextView playCountTextView;
	private ProgressBar playCountProgressBar;
	private FrameLayout timerFrameLayout;
	private ProgressBar timerProgressBar;
	private TextView timerTextView;
	private LinearLayout enWordsLinearLayout;
	private LinearLayout huWordsLinearLayout;
	private PopupWindow scorePopupWindow;

	private MyLearnPanelInputs myLearnPanelInputs = new MyLearnPanelInputs();
	/**
	 * Stays null unless loadLearnPairPanel2PlayThenGoBack sets it. Every result call checks for
	 * null, so a plain game records no results.
	 */
	private MyLearnPanelResults learnPanelResults;
	/**
	 * When true, running past either end of the list goes back to the caller instead of
	 * restarting, and the progress bar uses the repeat drawable.
	 */
	private boolean isCloseAtReplay = false;
	/**
	 * A one-shot flag: loadNext steps back once and clears it.
	 */
	private boolean isGoToPrevious = false;
	/**
	 * Starts at -1 so that the first loadNext moves to word 0.
	 */
	private int curPlayItemIndex = -1;
	private String curWordCode = "";
	private MyWordData curWordData;
	private MyVector boardV = new MyVector();	// The task word first, then its wrong-answer words.
	private boolean curHideHuText = false;
	private boolean enabledChoose = false;		// True while the board waits for pairs.
	private View selectedCell;					// The cell tapped first, waiting for its pair from the other column.
	private int pairedCount = 0;
	private int faultCount = 0;

	private MyTimer timeTimer;
	/**
	 * Set both when a board is laid out and when START_TIMER runs. In quiz games the measured time
	 * therefore starts after the count-down, and otherwise it starts at layout.
	 */
	private long startTimerTime = 0;
	/**
	 * Whole seconds from the inputs' millisecond limit, cut down: 12500 ms gives 12.
	 */
	private int maxTimerTimeSec = 50;

	public MyLearnPairSubPanel(AppCompatActivity myAppMainPanel, MyStackMainPanel myStackMainPanel) {
		super(myAppMainPanel);

		this.myStackMainPanel = myStackMainPanel;
		try {
			// An error while creating the player is shown, not thrown, so the panel is still
			// built.
			myPlayMp3 = new MyPlayMp3(this, ".test41.mp3", ".test42.mp3");
		} catch(Throwable t) {
			MyUtil.msgError(t);
		}
	}

	/**
	 * reInit reads the word list again and starts from its first word.
	 */
	public void loadLearnPairSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, boolean reInit) throws Throwable {

		learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		learnProperties.langEn = null;
		learnProperties.langHu = null;

		// Without reInit, the index, inputs and queue are kept, so play goes on from where the
		// queue stood.
		if (reInit) {
			curPlayItemIndex = -1;
			// A new, empty queue drops any operations still pending for an earlier board.
			myPlayMp3.playOperationV = new MyVector();
			myLearnPanelInputs.clear();
			myLearnPanelInputs.playItemWordCodeV = learnProperties.makePlayItemWordCodeV(AppUtil.getSysDataDb().getLearnWords(
					moduleCategorySubCategory, null, true, true, learnProperties.displayKnown, learnProperties.displayUnknown,
					learnProperties.displayChecked, learnProperties.displayUnchecked, -1, -1, learnProperties.displayCheckedExample,
					learnProperties.displayUncheckedExample, true, true, true, -1));

			// With no words, no board is built: a message is shown, play stops and the panel
			// leaves the stack.
			if (myLearnPanelInputs.playItemWordCodeV.size() == 0) {
				MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_));
				myPlayMp3.stopPlay();
				myStackMainPanel.goBack(false);
				return;
			}
		}

		loadLearnPairPanel3();
	}

	/**
	 * Plays the given words into the caller's results, then goes back.
	 */
	public void loadLearnPairPanel2PlayThenGoBack(
			MyLearnProperties learnProperties,
			MyLearnPanelInputs myLearnPanelInputs,
			MyLearnPanelResults learnPanelResults,
			MyVector allLearnPanelResultsV
			) throws Throwable {

		// The caller's objects are shared by reference, so results written during play are seen by
		// the caller.
		this.learnProperties = learnProperties;
		this.myLearnPanelInputs = myLearnPanelInputs;
		this.learnPanelResults = learnPanelResults;
		this.isCloseAtReplay = true;

		// With -1 and an empty queue, the first playNextPlus calls loadNext, which shows word 0.
		curPlayItemIndex = -1;
		myPlayMp3.playOperationV = new MyVector();

		loadLearnPairPanel3();
	}

	private void loadLearnPairPanel3() throws Throwable {

		LinearLayout playLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_learnpair);
		SpecUtil.addSubviewInCenter(this, playLayout);

		curTitle = learnProperties.moduleCategorySubCategory.getTitle();
		fillStackSubPanelTitleLayout();

		playStopButton = (ImageButton)playLayout.findViewById(R.id.playStopButton);
		playCountTextView = (TextView)playLayout.findViewById(R.id.playCountTextView);
		playCountProgressBar = (ProgressBar)playLayout.findViewById(R.id.playCountProgressBar);
		timerFrameLayout = (FrameLayout)playLayout.findViewById(R.id.timerFrameLayout);
		timerProgressBar = (ProgressBar)playLayout.findViewById(R.id.timerProgressBar);
		timerTextView = (TextView)playLayout.findViewById(R.id.timerTextView);
		enWordsLinearLayout = (LinearLayout)playLayout.findViewById(R.id.enWordsLinearLayout);
		huWordsLinearLayout = (LinearLayout)playLayout.findViewById(R.id.huWordsLinearLayout);

		// Quiz games run on the timer instead of the play button.
		playStopButton.setOnClickListener(v -> reportErrors(myPlayMp3::startOrPausePlay).run());
		playStopButton.setVisibility(learnProperties.isQuizGame ? View.GONE : View.VISIBLE);
		timerFrameLayout.setVisibility(learnProperties.isQuizGame ? View.VISIBLE : View.GONE);

		MyLearnUtil.reinitSpeakTTSWithErrorMsg();
		// After a reInit the queue is empty, so the first board is loaded on the same path as
		// every later one, via playNextPlus and loadNext.
		myPlayMp3.startAndPlayNext();
	}

	private void loadNext() throws Throwable {

		// Closes the score popup left over from the board before.
		hideScorePopupWindow();

		// From index 3, Previous gives 2. From index 0 it gives -1, which lands in rePlay below.
		curPlayItemIndex += isGoToPrevious ? -1 : 1;
		isGoToPrevious = false;

		int numberOfWords = myLearnPanelInputs.playItemWordCodeV.size();
		// Both ends lead to rePlay: stepping past the last word, or stepping back from the first.
		if (curPlayItemIndex < 0 || curPlayItemIndex >= numberOfWords) {
			rePlay();
			return;
		}

		fillCurPlayList(curPlayItemIndex);
		SpecUtil.updateProgressBar(playCountProgressBar, numberOfWords, curPlayItemIndex + 1,
				isCloseAtReplay ? R.drawable.progressbar_repeat_states : R.drawable.progressbar_states, false);
		// Starts the operations that fillCurPlayList has just queued for the new board.
		myPlayMp3.playNext();
	}

	private void rePlay() throws Throwable {

		// In replay mode the end of the list returns to the caller. Otherwise the word list is
		// read again with reInit and play restarts at word 0.
		if (isCloseAtReplay) {
			myPlayMp3.stopPlay();
			myStackMainPanel.goBack(false);
		} else {
			MyUtil.myToast(MyUtil.fordit(R.string.Restart) + " ...");
			loadLearnPairSubPanel(learnProperties.moduleCategorySubCategory, true);
		}
	}

	/**
	 * Lays out the board of the word at plItemIndex and queues its start.
	 */
	private void fillCurPlayList(int plItemIndex) throws Throwable {

		curWordData = myLearnPanelInputs.getMyWordData(plItemIndex);
		curWordData.initForSpeach();
		curWordCode = curWordData.word_code;
		// Hungarian text gives way to images only where the task word has one.
		curHideHuText = learnProperties.hideHuText && curWordData.hasImage();
		fillBoard();

		// Per-board state is reset, so each board starts with no selection and zero pairs and
		// faults.
		enabledChoose = true;
		selectedCell = null;
		pairedCount = 0;
		faultCount = 0;
		maxTimerTimeSec = myLearnPanelInputs.getMaxTimeMillisec(learnProperties.learnMode, curWordCode) / 1000;
		startTimerTime = System.currentTimeMillis();

		// The two columns hold the same words, each in its own random order.
		enWordsLinearLayout.removeAllViews();
		huWordsLinearLayout.removeAllViews();
		for (LinearLayout column : new LinearLayout[] {enWordsLinearLayout, huWordsLinearLayout}) {
			MyVector orderV = new MyVector();
			// The copy is shuffled, not boardV, so the task word stays at index 0 of boardV. Each
			// column gets its own order: a board A B C D E might show C A E B D on the left and B
			// D A E C on the right.
			orderV.addAll(boardV);
			MyUtil.shuffle(orderV);
			for (Object wordData : orderV) {
				addCell(column, (MyWordData) wordData);
			}
		}

		// The queue for a board is COUNT_DOWN (first word of a quiz only), then START_TIMER (quiz
		// only), then DISPLAYED, then CHECK_WAIT_CHOOSE, which pauses until a tap.
		if (learnProperties.isQuizGame) {
			if (plItemIndex == 0) {
				myPlayMp3.playOperationV.add("COUNT_DOWN");
			}
			myPlayMp3.playOperationV.add("START_TIMER");
		}
		myPlayMp3.playOperationV.add("DISPLAYED");
		myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");

		String plus = "";
		// With displayUnknownCount 10 and 10 words in the list, the counter reads, for example,
		// 3/10+.
		if (learnProperties.displayUnknownCount > 0 && learnProperties.displayUnknownCount == myLearnPanelInputs.playItemWordCodeV.size()) {
			plus = "+";
		}
		playCountTextView.setText("" + (plItemIndex + 1) + "/" + myLearnPanelInputs.playItemWordCodeV.size() + plus);
	}

	/**
	 * The wrong answers come from the inputs, else from a quiz word's own XML, else from the word lists.
	 */
	private void fillBoard() throws Throwable {

		// A new vector for each board, with the task word always first.
		boardV = new MyVector();
		boardV.add(curWordData);

		MyVector wrongAnswerV = myLearnPanelInputs.getWrongAnswerV(curWordCode);
		if ((wrongAnswerV == null || wrongAnswerV.size() == 0) && curWordData.isQuizWord()) {
			MyQuizXml quizXml = new MyQuizXml();
			quizXml.setQuizXml(curWordData.quiz_xml, curWordData.getEn(), curWordData.getHu(0));
			// A quiz word asks its XML for BOARD_SIZE - 1 = 4 wrong answers.
			wrongAnswerV = quizXml.getWrongAnswerV(curWordCode, BOARD_SIZE - 1);
		}

		if (wrongAnswerV != null && wrongAnswerV.size() > 0) {
			// A word given twice, or the task word among its wrong answers, stands on the board once.
			for (int i = 0; i < wrongAnswerV.size() && boardV.size() < BOARD_SIZE; i++) {
				MyWordData wordData = MyWordData.toMyWordData(wrongAnswerV.get(i));
				if (MyUtil.isEmpty(wordData.word_code) || boardV.stream().noneMatch(w -> wordData.word_code.equals(((MyWordData) w).word_code))) {
					boardV.add(wordData);
				}
			}
		} else {
			MyLearnUtil.completeMyWordDataV(BOARD_SIZE, boardV, learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(),
					learnProperties.firstSubCategoryCode(), null, myLearnPanelInputs.playItemWordCodeV, curHideHuText,
					learnProperties.isQuizGame, curWordData.isQuizWord());
		}
	}

	/**
	 * A cell shows the word's text. A Hungarian cell also shows the word's image when images are on; with the
	 * Hungarian text hidden, the image then stands alone until the pair is found.
	 */
	private void addCell(LinearLayout column, MyWordData wordData) throws Throwable {

		// The column tells the language. The tag carries the word object that operation_DO_PAIR
		// reads back, and both columns get the same objects from boardV.
		boolean isEn = column == enWordsLinearLayout;
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setTag(wordData);
		cell.setOnClickListener(v -> reportErrors(() -> operation_DO_PAIR(cell)).run());

		// English cells never get an image, and an imageSize of "0" turns images off for all
		// cells.
		Object image = isEn || "0".equals(learnProperties.imageSize) ? null : wordData.getImage(0);
		if (image != null) {
			ImageView imageView = new ImageView(getContext());
			// The height is a seventh of the smaller screen width, scaled, and the width is 1.5
			// times the height. For example, 1050 px with factor 1 gives 150 px high and 225 px
			// wide.
			int imageHeight = (int) (SpecUtil.getScreenWidthInPxMin() / 7 * getSizeFactor(learnProperties.imageSize));
			cell.addView(imageView, new LinearLayout.LayoutParams(imageHeight * 3 / 2, imageHeight));
			MyImageDownload.displayImage(image, imageView, cell);
		}

		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.CENTER);
		// TextView.setTextSize takes sp, so cells use 20 sp times the size factor.
		textView.setTextSize(20 * getSizeFactor(learnProperties.textSize));
		textView.setText(MyDocument.fromHtml(isEn ? wordData.getEn() : wordData.getHu(0)), TextView.BufferType.SPANNABLE);
		// Text is hidden only when the cell has an image and curHideHuText is set. English cells
		// have no image, so they always show their text.
		textView.setVisibility(image != null && curHideHuText ? View.GONE : View.VISIBLE);
		cell.addView(textView);

		// A height of 0 with weight 1 makes the cells share the column's height equally, so a
		// 5-word board gives each cell a fifth.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		int margin = SpecUtil.dpToPx(3);
		params.setMargins(margin, margin, margin, margin);
		column.addView(cell, params);
		SpecUtil.setViewRoundedCorner(cell, 10);
		setCellColor(cell, 0);
	}

	/**
	 * The first tap selects a cell (an English one is spoken); a tap in the other column pairs it with the selected one.
	 */
	private void operation_DO_PAIR(View cell) throws Throwable {

		// Taps are ignored after the board is finished or timed out, and on cells already paired,
		// which are disabled.
		if (!enabledChoose || !cell.isEnabled()) {
			return;
		}

		boolean isEn = cell.getParent() == enWordsLinearLayout;
		MyWordData wordData = (MyWordData) cell.getTag();
		MyVector operationV = new MyVector();

		// A tap starts a new selection when nothing is selected or when it is in the same column
		// as the current selection. Every unpaired cell is repainted plain, which also clears the
		// red mark of a wrong try.
		if (selectedCell == null || (selectedCell.getParent() == enWordsLinearLayout) == isEn) {

			for (LinearLayout column : new LinearLayout[] {enWordsLinearLayout, huWordsLinearLayout}) {
				for (int i = 0; i < column.getChildCount(); i++) {
					if (column.getChildAt(i).isEnabled()) {
						setCellColor(column.getChildAt(i), 0);
					}
				}
			}
			selectedCell = cell;
			setCellColor(cell, R.color.MyBlue2);
			// A Hungarian first tap is silent. An English one queues its voice as the repeat
			// settings ask, then waits again.
			if (!isEn) {
				return;
			}
			if (learnProperties.repeatEnWordCount != 0) {
				operationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, wordData, "ADD_OPERATION_US_WORD_VOICE"));
				if (learnProperties.withEnWordInHu) {
					operationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, wordData, "ADD_OPERATION_US_WORD_IN_HU_VOICE"));
					operationV.addAll(MyLearnUtil.getReplaceOperationV(learnProperties, wordData, "ADD_OPERATION_US_WORD_VOICE"));
				}
			}
			operationV.add("CHECK_WAIT_CHOOSE");
			playOperations(operationV);
			return;
		}

		// Whichever column was tapped first, these put the English and the Hungarian word in their
		// places.
		MyWordData enWordData = isEn ? wordData : (MyWordData) selectedCell.getTag();
		MyWordData huWordData = isEn ? (MyWordData) selectedCell.getTag() : wordData;
		// The first Hungarian word matched to each English word is what the game analyzer shows.
		if (learnPanelResults != null) {
			learnPanelResults.setFirstAnswerWordCode(curWordCode, enWordData.word_code, huWordData.word_code);
		}

		// Both columns hold the same objects, so a pair is found by identity. On a miss only the
		// tapped cell turns red, and the selection stays, so another cell in the other column can
		// be tried against it.
		if (enWordData != huWordData) {
			faultCount++;
			setCellColor(cell, R.color.MyRed3);
			return;
		}

		// Both cells are disabled and turned green, and their last child, the text view added
		// last, is made visible, which shows any hidden Hungarian text.
		for (View pairCell : new View[] {cell, selectedCell}) {
			pairCell.setEnabled(false);
			setCellColor(pairCell, R.color.MyGreen3);
			((ViewGroup) pairCell).getChildAt(((ViewGroup) pairCell).getChildCount() - 1).setVisibility(View.VISIBLE);
		}
		selectedCell = null;
		pairedCount++;

		// The board is done when every word is paired, for example 5 pairs on a 5-word board, or
		// fewer when fewer wrong answers were found.
		boolean isBoardDone = pairedCount == boardV.size();
		if (isBoardDone) {
			enabledChoose = false;
			stopTimeTimer();
			int score = 0;
			if (learnPanelResults != null) {
				// addResult gets the pair count, the time limit and the elapsed time in ms, plus
				// the faults, and returns the score shown in quiz games. Without results the score
				// stays 0.
				score = learnPanelResults.addResult(curWordCode, boardV.size(), maxTimerTimeSec * 1000,
						(int) (System.currentTimeMillis() - startTimerTime), faultCount);
			}
			if (learnProperties.isQuizGame) {
				operationV.add("SHOWSCORE:" + score);
			}
		}

		// The first Hungarian mp3 is played if the word has one. Otherwise the Hungarian text is
		// spoken, prefixed by the speak string for that language.
		if (learnProperties.repeatHuWordCount != 0) {
			if (huWordData.hu_word_mp3V != null && huWordData.hu_word_mp3V.size() > 0) {
				operationV.add(huWordData.hu_word_mp3V.get(0));
			} else {
				operationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu()) + huWordData.getHu(0));
			}
		}
		// A finished board waits (longer under a score), then the empty queue loads the next word.
		if (!isBoardDone) {
			operationV.add("CHECK_WAIT_CHOOSE");
		} else {
			// After the wait the queue is empty, so playNextPlus loads the next board.
			operationV.add(learnProperties.isQuizGame ? "WAIT:2500" : "WAIT:1500");
		}
		playOperations(operationV);
	}

	/**
	 * Replaces the queue with operationV and plays it.
	 */
	private void playOperations(MyVector operationV) {

		// Posted, so the change runs after the current tap or timer tick returns. The play is
		// stopped before the new operations go to the front and play starts again.
		MyUtil.post(reportErrors(() -> {
			myPlayMp3.stopPlay();
			myPlayMp3.addOperationVAtStart(operationV);
			myPlayMp3.startAndPlayNext();
		}));
	}

	/**
	 * colorId 0 gives the plain cell.
	 */
	private void setCellColor(View cell, int colorId) {
		// Colour 0 gives "#22000000", black at alpha 0x22. Any other resource colour is drawn at
		// alpha 150 of 255.
		cell.setBackgroundColor(colorId == 0 ? MyColor.getColor("#22000000") : MyColor.getColorWithAlpha(SpecUtil.getResourceColor(colorId), 150));
	}

	/**
	 * The text and image sizes XS, S, M, L and XL scale by 0.7 to 1.9; any other value keeps 1.
	 */
	private static float getSizeFactor(String size) {
		// Indexes 0 to 4 give factors 0.7, 1.0, 1.3, 1.6 and 1.9.
		int i = Arrays.asList("XS", "S", "M", "L", "XL").indexOf(size);
		return i < 0 ? 1f : 0.7f + 0.3f * i;
	}

	private void startTimeTimer() {

		// Any running timer is stopped first, so only one timer ticks. The start time is reset
		// here, so a quiz board counts from START_TIMER.
		stopTimeTimer();
		startTimerTime = System.currentTimeMillis();
		// Draws the bar full at the start.
		SpecUtil.updateProgressBar(timerProgressBar, 1, 1, R.drawable.progressbar_timer_states, true);
		timeTimer = new MyTimer();
		// The tick is handed to MyUtil.post and reportErrors before it touches the views.
		timeTimer.schedule(() -> MyUtil.post(reportErrors(this::fillTimeProgressBar)), 100);
	}

	private void stopTimeTimer() {

		if (timeTimer != null) {
			timeTimer.cancel();
			timeTimer = null;
		}
	}

	private void fillTimeProgressBar() throws Throwable {

		// A tick posted before the timer stopped is dropped.
		if (timeTimer == null) {
			return;
		}
		int maxMillisec = maxTimerTimeSec * 1000;
		// Clamped between 0 and the limit. With a 30000 ms limit and 12400 ms elapsed, 17600 ms
		// are left, and the text shows 18.
		int leftMillisec = (int) Math.max(0, Math.min(maxMillisec, maxMillisec - (System.currentTimeMillis() - startTimerTime)));
		SpecUtil.updateProgressBar(timerProgressBar, maxMillisec, leftMillisec, R.drawable.progressbar_timer_states, false);
		timerTextView.setText("" + Math.round(leftMillisec / 1000f));

		// At zero the board is recorded as not answered, then a 1.5 s wait runs. The empty queue
		// after the wait loads the next board.
		if (leftMillisec == 0) {
			stopTimeTimer();
			addNotAnsweredResult();
			MyVector operationV = new MyVector();
			operationV.add("WAIT:1500");
			playOperations(operationV);
		}
	}

	/**
	 * An unfinished board counts as not answered; a finished one keeps its result.
	 */
	private void addNotAnsweredResult() {

		// enabledChoose is true only while the board is unfinished. Setting it false afterwards
		// blocks further taps and any second record for the same board.
		if (enabledChoose && learnPanelResults != null) {
			learnPanelResults.addResult(curWordCode, boardV.size(), maxTimerTimeSec * 1000,
					MyLearnPanelResults.notAnsweredTimeValue, MyLearnPanelResults.notAnsweredFaultValue);
		}
		enabledChoose = false;
	}

	private void showScorePopupWindow(int score) {

		hideScorePopupWindow();
		View popupLayout = SpecUtil.loadViewFromXML(R.layout.layout_game_score);
		((TextView) popupLayout.findViewById(R.id.scoreTextView)).setText("+" + score);
		scorePopupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scorePopupWindow.setOutsideTouchable(true);
		// Stays at the bottom until the next loadNext or closeSubPanel closes it.
		scorePopupWindow.showAtLocation(this, Gravity.BOTTOM, 0, 0);
	}

	private void hideScorePopupWindow() {

		if (scorePopupWindow != null) {
			scorePopupWindow.dismiss();
			scorePopupWindow = null;
		}
	}

	public void operation_OTHER_MENU() throws Throwable {

		// Quiz games have no menu; fillStackSubPanelTitleLayout also hides the menu item for them.
		if (learnProperties.isQuizGame) {
			return;
		}
		// Play is paused so that nothing is spoken while the dialog is open.
		if (myPlayMp3.isPlaying()) {
			myPlayMp3.pausePlay();
		}

		MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Special_operations));
		myAlert.addButton(MyUtil.fordit(R.string.Search_in_dictionaries), reportErrors(AppUIUtil::openAndLoadSearchSubPanel));
		myAlert.addButton(MyUtil.fordit(R.string.Add_to_your_own_word_list), reportErrors(() -> MyLearnUtil.operation_ADD_TO_LIST(curWordCode)));
		myAlert.addButton(MyUtil.fordit(R.string.Previous), reportErrors(this::operation_PREVIOUS));
		myAlert.addButton(MyUtil.fordit(R.string.Next), reportErrors(this::operation_NEXT));
		// Known and Unknown switch a word that has not been checked yet.
		if (AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0) {
			// Read once when the menu is built; the button acts on that value.
			boolean isKnown = AppUtil.getSysDataDb().isLearnWordKnown(curWordCode);
			myAlert.addButton(isKnown ? MyUtil.fordit(R.string.Unknown) : MyUtil.fordit(R.string.Known), reportErrors(() -> {
				if (isKnown) {
					MyKnownRules.levelDown(curWordCode);
				} else {
					MyKnownRules.levelUp(curWordCode, false);
				}
				AppUtil.getSysDataDb().updateLearnStat(isKnown ? "LEARN_UNKNOWN" : "LEARN_KNOWN",
						learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
			}));
		}
		myAlert.addButton(MyUtil.fordit(R.string.Other_settings___), reportErrors(() -> {
			myPlayMp3.pausePlay();
			// The board is laid out again with the new settings.
			AppUIUtil.startLearnStartSubPanel(learnProperties.moduleCategorySubCategory, learnProperties, reportErrors(() -> {
				myPlayMp3.stopPlay();
				fillCurPlayList(curPlayItemIndex);
				myPlayMp3.startAndPlayNext();
			}));
		}));
		myAlert.addCancelButton();
		myAlert.show();
	}

	@Override
	public void operation_NEXT() throws Throwable {

		// The board is recorded before the timer stops. The empty queue then makes playNextPlus
		// call loadNext.
		addNotAnsweredResult();
		stopTimeTimer();
		// The empty queue makes playNextPlus load the next board.
		playOperations(new MyVector());
	}

	@Override
	public void operation_PREVIOUS() throws Throwable {

		// loadNext reads this flag and steps back one word instead of forward.
		isGoToPrevious = true;
		operation_NEXT();
	}

	@Override
	public void playNextPlus() throws Throwable {

		// Nothing moves on while another panel, e.g. the count-down, is on top.
		if (myPlayMp3.isStoppedPlaying || !myStackMainPanel.isLastStackSubPanel(this)) {
			return;
		}
		// An empty queue means the board's steps are over, so the next word is loaded.
		if (myPlayMp3.playOperationV.size() == 0) {
			loadNext();
			return;
		}

		// Sounds, waits and speech are played by MyLearnUtil; the panel's own operations follow.
		Object operation = myPlayMp3.playOperationV.get(0);
		// The head is read before this call. If MyLearnUtil took the operation, the panel returns
		// at once. Otherwise the panel removes it from the queue and acts on it below.
		if (MyLearnUtil.interpretNextPlayOperation(myPlayMp3)) {
			return;
		}
		myPlayMp3.playOperationV.removeAt(0);

		// CHECK_WAIT_CHOOSE and COUNT_DOWN return without playNext. A tap's playOperations
		// restarts play after the wait.
		if ("CHECK_WAIT_CHOOSE".equals(operation)) {
			myPlayMp3.pausePlay();
			return;
		} else if ("COUNT_DOWN".equals(operation)) {
			AppUIUtil.openAndLoadLearnCountDownSubPanel();
			return;
		} else if ("START_TIMER".equals(operation)) {
			startTimeTimer();
		} else if ("DISPLAYED".equals(operation) && (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents)) {
			AppUtil.getSysDataDb().addToLearnWordDisplayed(curWordCode, 1);
			AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
		} else if (operation instanceof String && ((String) operation).startsWith("SHOWSCORE:")) {
			showScorePopupWindow(MyUtil.stringToInt(((String) operation).substring("SHOWSCORE:".length())));
		}
		// Every other operation moves straight on to the next one in the queue.
		myPlayMp3.playNext();
	}

	@Override
	public void startPlayPlus() {

		// The button exists only after loadLearnPairPanel3 has run, so it may still be null here.
		if (playStopButton != null) {
			playStopButton.setImageResource(R.drawable.icon_play_pause);
		}
		SpecUtil.addFlagKeepScreenOn();
	}

	@Override
	public void stopPlayPlus() {
		pausePlayPlus();
	}

	@Override
	public void pausePlayPlus() {

		// With nothing queued the play button steps to the next board.
		if (playStopButton != null) {
			playStopButton.setImageResource(myPlayMp3.playOperationV.size() == 0 ? R.drawable.icon_play_forward : R.drawable.icon_play_play);
		}
		SpecUtil.clearFlagKeepScreenOn();
	}

	@Override
	public String getStackSubPanelTitle() throws Throwable {
		return curTitle;
	}

	@Override
	public void fillStackSubPanelTitleLayout() throws Throwable {

		// The action bar belongs to the top panel, so it is only set while this panel is on top.
		if (!myStackMainPanel.isLastStackSubPanel(this)) {
			return;
		}
		AppUIUtil.myAppMainPanel.setActionBarTitle(MyUtil.fordit(R.string.Game) + " - " + curTitle);
		AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
		for (MenuItem menuItem : new MenuItem[] {MyAppMainPanel.searchMenu, MyAppMainPanel.readMenu, MyAppMainPanel.specMenu, MyAppMainPanel.downloadMenu}) {
			menuItem.setVisible(false);
		}
		MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
		MyAppMainPanel.otherMenu.setVisible(!learnProperties.isQuizGame);
		SpecUtil.setActionBarColorResource();
		SpecUtil.showActionBar();
	}

	@Override
	public MyStackMainPanel getStackMainPanel() {
		return myStackMainPanel;
	}

	@Override
	public LinearLayout getStackSubPanelContentLayout() throws Throwable {
		return this;
	}

	@Override
	public MyPlayMp3 getPlayMp3() throws Throwable {
		return myPlayMp3;
	}

	@Override
	public void activateSubPanel() throws Throwable {
	}

	@Override
	public void deactivateSubPanel() throws Throwable {

		if (myPlayMp3.isPlaying()) {
			myPlayMp3.pausePlay();
		}
	}

	@Override
	public void checkRefreshSubPanel() throws Throwable {

		if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
			refreshSubPanel();
		}
	}

	@Override
	public void refreshSubPanel() throws Throwable {

		MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
		mustRefreshSubPanel = false;
	}

	/**
	 * In quiz games leaving needs a Yes; the dialog goes back itself, so false is returned.
	 */
	@Override
	public boolean canCloseSubPanel() throws Throwable {

		if (!learnProperties.isQuizGame) {
			return true;
		}
		String alertMessage = MyUtil.fordit(R.string.Are_you_sure_you_want_to_go_back_);
		if (!learnProperties.isQuizGamePractice) {
			alertMessage += "\n" + MyUtil.fordit(R.string.If_you_quit_now__the_game_will_be_interrupted_and_you_will_have_fewer_points_);
		}
		// Yes goes back through the stack, and No does nothing.
		MyUtil.msgYesNo("", alertMessage, (dialog, which) -> reportErrors(() -> myStackMainPanel.goBack(false)).run(), null);
		return false;
	}

	@Override
	public void closeSubPanel() throws Throwable {

		// Play is stopped before its test files are deleted, and the timer and popup are cleared
		// so nothing fires after closing.
		myPlayMp3.stopPlay();
		myPlayMp3.deleteTestFiles();
		AppUIUtil.myAppMainPanel.mustRefreshAll();
		AppUtil.getSysDataDb().updateLearnStatCloseAll();
		stopTimeTimer();
		hideScorePopupWindow();
	}

	@Override
	public void changeOrientation(boolean isVertical) throws Throwable {
		// The two columns and their weighted cells fit either orientation.
	}

	@Override
	public void changeNightMode() throws Throwable {
	}

	@Override
	public boolean handleKeyDown(int keyCode) throws Throwable {
		return false;
	}

	@Override
	public boolean handleKeyUp(int keyCode) throws Throwable {
		return false;
	}

	private interface MyThrowingRunnable {
		void run() throws Throwable;
	}

	/**
	 * Wraps an action for a listener or a post: its errors are shown instead of thrown.
	 */
	private static Runnable reportErrors(MyThrowingRunnable action) {
		// Each run catches its own errors and shows them, so one failing tap or tick does not end
		// the callbacks that follow.
		return () -> {
			try {
				action.run();
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}
		};
	}
}
