/*
 * Runs a listen-and-repeat drill: for each selected word or example sentence it shows the text,
 * queues spoken audio and waits, and then listens to the user and compares what was heard with the
 * expected text. loadLearnRecognizerSubPanel (or loadLearnRecognizerPanel2PlayThenGoBack) sets up
 * the item list and calls loadLearnRecognizerPanel3, which builds the views and starts myPlayMp3.
 * Playback comes back through playNextPlus, which takes one queued operation per call; when the
 * queue is empty, loadNext moves the item and meaning indexes, and fillCurPlayList refills the
 * queue so that it ends with START_RECOGNIZER. The recognizer's result goes to
 * resultOfVoiceRecognizer, which compares texts through replaceCompValue and, on a match, moves on
 * after a delay guarded by itemChangeCount.
 */
package hu.lanroto.learn;

import static hu.lanroto.textstyle.MyDocument.fromHtml;
import static hu.lanroto.util.MyUtil.fordit;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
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
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyCompareText;
import hu.lanroto.textstyle.MyTextFormatHtmlTag;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.uiutil.MyVoiceanimationView;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the sub-panel's content view and also as the MyPlayMp3Interface target of the player it
 * creates in its constructor, so the player hooks further down all act on this panel's views and
 * fields.
 */
public class MyLearnRecognizerSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {
	private MyStackMainPanel myStackMainPanel;
	/**
	 * Read by checkRefreshSubPanel together with the main panel's flag, and reset to false only by
	 * refreshSubPanel.
	 */
	public boolean mustRefreshSubPanel = false;
	
	private ScrollView scrollView1;

	/**
	 * Filled from the module/category title in loadLearnRecognizerPanel3, then used for the action
	 * bar text and by getStackSubPanelTitle.
	 */
	public String curTitle = "";
	/**
	 * Holds the settings that every step reads (mode, repeat counts, sizes, filters).
	 * loadLearnRecognizerPanel2PlayThenGoBack replaces this object with the caller's instance, and
	 * operation_NEXT sets withStepToNextWord for a moment and then puts it back.
	 */
	public MyLearnProperties learnProperties = new MyLearnProperties();
	private LinearLayout playLayout;
	private LinearLayout messageLinearLayout;
	private LinearLayout imageLinearLayout;
	private ImageButton enWordFlagImageButton;
	private ImageButton huWordFlagImageButton;
	private ImageView messageKnownImageView;
	private ImageView imageImageView;
	private MyTextView enWordTextView;
	private MyTextView huWordTextView;
	private MyTextView messageTextView;
	private ImageView enWordKnownImageView;
	private ImageView huWordKnownImageView;
	private TextView playCountTextView;
	private ProgressBar playCountProgressBar;
	/**
	 * Empty after a reset and set from curWordData.word_code in fillCurPlayList; the known,
	 * unknown and checked operations return at once while it is empty.
	 */
	public String curWordCode;
	/**
	 * Stays unset until the first fillCurPlayList; loadNext reads hu_wordV from it only after the
	 * curPlayItemIndex < 0 test has failed.
	 */
	private MyWordData curWordData;
	private ImageButton playStopButton;
	/**
	 * -1 means no item has been shown yet, so the first loadNext increments it to 0. The progress
	 * bar shows this value plus one.
	 */
	private int curPlayItemIndex = -1;
	private MyLearnPanelInputs myLearnPanelInputs = new MyLearnPanelInputs();
	/**
	 * Set by operation_PREVIOUS and consumed once by the next loadNext, which clears it and steps
	 * back one item.
	 */
	private boolean isGoToPrevious = false;
	/**
	 * Index into the word's meanings and into its example vectors; it goes back to 0 whenever a
	 * different item is loaded.
	 */
	private int curMeaningIndex = 0;
	
	/**
	 * Only loadLearnRecognizerPanel2PlayThenGoBack sets this to true. In that case, running past
	 * the last item makes rePlay go back instead of restarting, and the progress bar uses the
	 * repeat drawable.
	 */
	private boolean isCloseAtReplay = false;
	/**
	 * Increased by every fillCurPlayList and every operation_NEXT. The delayed success runnable in
	 * resultOfVoiceRecognizer compares it with the value it captured and gives up if the item
	 * changed in the meantime.
	 */
	private int itemChangeCount = 0;
	private MyLearnPanelResults learnPanelResult;
	private MyVector allLearnPanelResultV;
	private MyVoiceanimationView myVoiceanimationView;
	/**
	 * Non-null only while a listening session belongs to this panel. startVoiceRecognizer uses it
	 * as a toggle, and stopVoiceRecognizer and cancelVoiceRecognizer both set it back to null.
	 */
	SpeechRecognizer recognizer = null;
	/**
	 * 0 means the size has not been captured yet. The value is taken only once, so each later
	 * multiplier applies to the first size and does not compound: with 20dp, "M" gives 26dp and a
	 * later "L" gives 32dp, not 41.6dp.
	 */
	private int originalTextSizeDp = 0; // eredeti érték (oldl TextView-on)
	
	public MyPlayMp3 myPlayMp3;
	
	/**
	 * If the player cannot be created, the error is reported and myPlayMp3 stays null.
	 */
	public MyLearnRecognizerSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
		super(activity);
		this.myStackMainPanel = myStackMainPanel;
		try {
			this.myPlayMp3 = new MyPlayMp3(this, ".test61.mp3", ".test62.mp3");
		} catch (Throwable t) {
			MyUtil.msgError(t);
		}
	}
	
	/**
	 * When loadWords is true, it resets the position, empties the play queue and loads the word
	 * list again; when false, it keeps the current playItemWordCodeV. If the list comes back
	 * empty, it shows a message, stops playback, goes back and returns before any layout is built.
	 * langEn and langHu are cleared before the layout code reads getLangEn and getLangHu.
	 */
	public void loadLearnRecognizerSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, boolean loadWords) throws Throwable {
		this.learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		this.learnProperties.langEn = null; // válasszon
		this.learnProperties.langHu = null;
		
		if (loadWords) {
			this.curPlayItemIndex = -1;
			this.curWordCode = "";
			
			// A fresh vector drops any operations left over from an earlier run, so they cannot
			// play before the first item.
			myPlayMp3.playOperationV = new MyVector();
	
			myLearnPanelInputs.clear();
			// The filter flags come from learnProperties; makePlayItemWordCodeV turns the returned
			// rows into the ordered word codes that curPlayItemIndex walks through.
			MyDataStore wordCodeDS = AppUtil.getSysDataDb().getLearnWords(this.learnProperties.moduleCategorySubCategory, null, true, true,
					this.learnProperties.displayKnown, this.learnProperties.displayUnknown, this.learnProperties.displayChecked, this.learnProperties.displayUnchecked,
					-1, -1,
					this.learnProperties.displayCheckedExample, this.learnProperties.displayUncheckedExample, true, true, true,
					-1);
			myLearnPanelInputs.playItemWordCodeV = this.learnProperties.makePlayItemWordCodeV(wordCodeDS);
			if (myLearnPanelInputs.playItemWordCodeV.size() == 0) {
				MyUtil.msgInfo(fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_));
				myPlayMp3.stopPlay();
				this.myStackMainPanel.goBack();
				return;
			}
		}
			
		loadLearnRecognizerPanel3();
	}

	/**
	 * Reuses the caller's properties and inputs as they are, with no word query, and sets
	 * isCloseAtReplay so that running past the last item closes this panel through rePlay and does
	 * not reload.
	 */
	public void loadLearnRecognizerPanel2PlayThenGoBack(MyLearnProperties learnProperties, MyLearnPanelInputs myLearnPanelInputs, MyLearnPanelResults learnPanelResult, MyVector allLearnPanelResultV) throws Throwable {
		this.learnProperties = learnProperties;
		this.myLearnPanelInputs = myLearnPanelInputs;
		this.learnPanelResult = learnPanelResult;
		this.allLearnPanelResultV = allLearnPanelResultV;
		
		this.curPlayItemIndex = -1;
		this.curWordCode = "";
		
		myPlayMp3.playOperationV = new MyVector();
		
		this.isCloseAtReplay = true;
		
		loadLearnRecognizerPanel3();
	}

	/**
	 * Inflates the layout, looks up every view, attaches the listeners and only then starts
	 * playback. Playback callbacks and fillCurPlayList use these view fields, so startAndPlayNext
	 * has to stay last.
	 */
	public void loadLearnRecognizerPanel3() throws Throwable {
		playLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_learnrecognizer);
		SpecUtil.addSubviewInCenter(this, playLayout);
		
		curTitle = this.learnProperties.moduleCategorySubCategory.getTitle();
		// Called after curTitle is set, because the action bar text is built from it.
		fillStackSubPanelTitleLayout();
		
		scrollView1 = (ScrollView)playLayout.findViewById(R.id.scrollView1);
		messageKnownImageView = (ImageView)playLayout.findViewById(R.id.messageKnownImageView);
		messageTextView = (MyTextView)playLayout.findViewById(R.id.messageTextView);
		messageLinearLayout = (LinearLayout)playLayout.findViewById(R.id.messageLinearLayout);
		// The message area stays hidden until the recognizer starts, and fillCurPlayList hides it
		// again for each new item.
		messageLinearLayout.setVisibility(View.GONE);
		messageKnownImageView.setVisibility(View.GONE);
		
		imageLinearLayout = (LinearLayout)playLayout.findViewById(R.id.imageLinearLayout);
		imageImageView = (ImageView)playLayout.findViewById(R.id.imageImageView);
		
		enWordTextView = (MyTextView)playLayout.findViewById(R.id.enWordTextView);
		huWordTextView = (MyTextView)playLayout.findViewById(R.id.huWordTextView);
		
		enWordTextView.setClickable(true);
		
		// The long-press dictionary search is attached only when isWORDZIEGO is false. Returning
		// true consumes the long press, so no other long-click handling follows.
		if (!AppConstants.isWORDZIEGO) {
			enWordTextView.setOnLongClickListener(new View.OnLongClickListener() {
			    public boolean onLongClick(View view) {
	            	try {
	        			String searchStr = enWordTextView.getTextAtCursor();
	    				MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true, searchStr);
	            	} catch (Throwable t) {
	            		MyUtil.msgError(t);
	            	}
	                return true;
	             }
			});
		}
		enWordTextView.handleTouchPositionChange();
		
		huWordTextView.setClickable(true);
		if (!AppConstants.isWORDZIEGO) {
			huWordTextView.setOnLongClickListener(new View.OnLongClickListener() {
			    public boolean onLongClick(View view) {
	            	try {
	        			String searchStr = huWordTextView.getTextAtCursor();
	    				MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, false, searchStr);
	            	} catch (Throwable t) {
	            		MyUtil.msgError(t);
	            	}
	                return true;
	             }
			});
		}
		huWordTextView.handleTouchPositionChange();

		messageTextView.setClickable(true);
		if (!AppConstants.isWORDZIEGO) {
			messageTextView.setOnLongClickListener(new View.OnLongClickListener() {
			    public boolean onLongClick(View view) {
	            	try {
	        			String searchStr = messageTextView.getTextAtCursor();
	    				// Searches with the same first-language flag as enWordTextView, because
	    				// this view shows the recognized text, which is compared with the
	    				// first-language text.
	    				MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, true, searchStr);
	            	} catch (Throwable t) {
	            		MyUtil.msgError(t);
	            	}
	                return true;
	             }
			});
		}
		messageTextView.handleTouchPositionChange();
		
		enWordKnownImageView = (ImageView)playLayout.findViewById(R.id.enWordKnownImageView);
		huWordKnownImageView = (ImageView)playLayout.findViewById(R.id.huWordKnownImageView);
		enWordKnownImageView.setVisibility(View.GONE);
		huWordKnownImageView.setVisibility(View.GONE);
		
		playCountTextView = (TextView)playLayout.findViewById(R.id.playCountTextView);
		playCountProgressBar = (ProgressBar)playLayout.findViewById(R.id.playCountProgressBar);
		
		myVoiceanimationView = (MyVoiceanimationView)playLayout.findViewById(R.id.voiceanimationView);
        // A record start goes to startVoiceRecognizer, which also acts as a toggle; a record
        // finish only stops listening, so a result can still arrive afterwards.
        myVoiceanimationView.setOnRecordListener(new MyVoiceanimationView.OnRecordListener() {
			@Override
			public void onRecordStart() {
				try {
					startVoiceRecognizer();
				} catch (Throwable t) {
					MyUtil.msgError(t);
				}
			}
			@Override
			public void onRecordFinish() {
				stopVoiceRecognizer();
			}
        });
		
        enWordFlagImageButton = (ImageButton)playLayout.findViewById(R.id.enWordFlagImageButton);
		huWordFlagImageButton = (ImageButton)playLayout.findViewById(R.id.huWordFlagImageButton);

        enWordFlagImageButton.setClickable(true);
        enWordFlagImageButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				try {
					// learnMode "LEARNRECOGNIZER_WORD" plays the word itself; any other mode plays
					// the example sentence at curMeaningIndex.
					if ("LEARNRECOGNIZER_WORD".equals(learnProperties.learnMode)) {
						MyLearnUtil.operation_PLAY_EN_WORD(learnProperties.getLangEn(), myPlayMp3, curWordData, false);
					} else {
						MyLearnUtil.operation_PLAY_EN_EXAMPLE(learnProperties.getLangEn(), myPlayMp3, curWordData, curMeaningIndex);
					}
				} catch (Throwable t) {
					MyUtil.msgError(t);
				}
			} 
		});
        enWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(this.learnProperties.getLangEn()));

        huWordFlagImageButton.setClickable(true);
        huWordFlagImageButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				try {
					if ("LEARNRECOGNIZER_WORD".equals(learnProperties.learnMode)) {
						MyLearnUtil.operation_PLAY_HU_WORD(learnProperties.getLangHu(), myPlayMp3, curWordData, curMeaningIndex);
					} else {
						MyLearnUtil.operation_PLAY_HU_EXAMPLE(learnProperties.getLangHu(), myPlayMp3, curWordData, curMeaningIndex);
					}
				} catch (Throwable t) {
					MyUtil.msgError(t);
				}
			} 
		}); 
        huWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(this.learnProperties.getLangHu()));
		
        playStopButton = (ImageButton)playLayout.findViewById(R.id.playStopButton);
        playStopButton.setClickable(true);
        playStopButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View arg0) {
				try {
					myPlayMp3.startOrPausePlay();
				} catch (Throwable t) {
					MyUtil.msgError(t);
				}
			} 
		}); 
        
        // Sizing needs the text and image views found above. The TTS engine is re-initialised
        // before startAndPlayNext starts the first item.
        setImageAndTextSize();
		changeOrientation(SpecUtil.isPortraitScreenOrientation());
		
		// TesztTTS/első lejátszás/next
		MyLearnUtil.reinitSpeakTTSWithErrorMsg();
        myPlayMp3.startAndPlayNext();
	}

	@Override 
	public String getStackSubPanelTitle() throws Throwable {
		return curTitle;
	}
	
	@ Override 
	public void fillStackSubPanelTitleLayout() throws Throwable {
		// Only the top sub-panel writes to the shared action bar and menus, so a panel lower in
		// the stack does not overwrite them.
		if (!this.myStackMainPanel.isLastStackSubPanel(this)) {
			return;
		}
		String oneWord_fordit = fordit(R.string.Game);
		
    	String actionBarTitle = oneWord_fordit +	" - " + curTitle;
		AppUIUtil.myAppMainPanel.setActionBarTitle(actionBarTitle);
		
		AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
		
		// The menus are static fields of the main panel, so these visibility changes last until
		// another panel sets them again.
		MyAppMainPanel.searchMenu.setVisible(false);
		MyAppMainPanel.readMenu.setVisible(false);
		MyAppMainPanel.specMenu.setVisible(false);
		MyAppMainPanel.downloadMenu.setVisible(false);
		MyAppMainPanel.otherMenu.setVisible(true);
		MyAppMainPanel.otherMenu.setTitle(fordit(R.string.Menu));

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
	public void	activateSubPanel() throws Throwable {
	}

	/**
	 * Cancels any listening session and pauses playback without stopping it, so the queued
	 * operations stay in place.
	 */
	@Override
	public void deactivateSubPanel() throws Throwable {
		if (this.recognizer != null) {
			cancelVoiceRecognizer();
		}

		if (this.myPlayMp3.isPlaying()) {
			this.myPlayMp3.pausePlay();
		}
	}
	
	@Override
	public boolean canCloseSubPanel() throws Throwable {
		return true;
	}
	
	/**
	 * Stops audio, ends listening, deletes the player's files, marks everything for refresh and
	 * writes the closing learning statistics.
	 */
	@Override
	public void closeSubPanel() throws Throwable {
		myPlayMp3.stopPlay();
		cancelVoiceRecognizer();
		myPlayMp3.deleteTestFiles();
		
		AppUIUtil.myAppMainPanel.mustRefreshAll();
		
		AppUtil.getSysDataDb().updateLearnStatCloseAll();
	}

	@Override 
	public void checkRefreshSubPanel() throws Throwable {
		if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
			refreshSubPanel();
		}
	}

	/**
	 * Only resets the resource language and clears the flag; the views already on screen are not
	 * rebuilt.
	 */
	@Override public void refreshSubPanel() throws Throwable {
		MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
		
		this.mustRefreshSubPanel = false;
	}
	
	/**
	 * Left empty, although loadLearnRecognizerPanel3 and the settings runnable both call it.
	 */
	@Override 
	public void changeOrientation(boolean isPortraitScreenOrientation) throws Throwable {
	}

	@Override 
	public void changeNightMode() throws Throwable {
	}

	@Override 
	public boolean handleKeyUp(int keyCode) throws Throwable {
		return false;
	}

	@Override 
	public boolean handleKeyDown(int keyCode) throws Throwable {
		return false;
	}

	// ----------------------------------------------- Own ----------------------------------------------------
	
	@Override
	public MyPlayMp3 getPlayMp3() throws Throwable {
		return myPlayMp3;
	}
	
	/**
	 * Switches the button to the pause icon and keeps the screen on while audio plays.
	 */
	@Override 
	public void startPlayPlus() {
		if (this.playStopButton != null) {
			this.playStopButton.setImageResource(R.drawable.icon_play_pause);
		}
		SpecUtil.addFlagKeepScreenOn();
	}

	/**
	 * Shows the play icon, or the forward icon when the queue is empty, and lets the screen turn
	 * off again.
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
	 * Dispatches one queued operation each time it is called. The head item is removed first, so
	 * any nested playNext sees the next one. byte[] items play as MP3. String items are matched by
	 * prefix for "WAIT:", the layout animation markers and "SPEAK", and exactly for "DISPLAYED",
	 * "START_RECOGNIZER" and "STOP". Any other object is skipped with playNext, and an empty queue
	 * goes to loadNext. A String that matches none of these tests is removed without any further
	 * call.
	 */
	@Override public void playNextPlus() throws Throwable {
		// Returns when playback was stopped or when another panel is now on top, so that no queued
		// operation runs in the background.
		if (this.myPlayMp3.isStoppedPlaying) {
			return;
		}

		if (!AppUIUtil.myAppMainPanel.isMyLearnRecognizerSubPanelLastOpened()) {
			return;
		}
		
		if (this.myPlayMp3.playOperationV.size() > 0) {
			Object second = this.myPlayMp3.playOperationV.get(0);
			this.myPlayMp3.playOperationV.removeAt(0); 
			
			if (second instanceof byte[]) {
				byte[] audioMp3Bytes = (byte[])second;
				myPlayMp3.playMp3Bytes(audioMp3Bytes);
			} else if (second instanceof String) {
				String second_str = (String)second;
	
				if (second_str.startsWith("WAIT:")) {
		    		MyLearnUtil.operation_PLAY_WAIT(this.myPlayMp3, second_str);
					
				} else if (second_str.startsWith("BEGIN_LAYOUT_ANIMATIONS")) { // elkezdi a layoutban változásokat
					// The view changes made between BEGIN_LAYOUT_ANIMATIONS and
					// STOP_LAYOUT_ANIMATIONS animate together; both markers move straight on to
					// the next operation.
					TransitionManager.beginDelayedTransition(this);
					myPlayMp3.playNext();

				} else if (second_str.startsWith("STOP_LAYOUT_ANIMATIONS")) { // beállítja a változásokat
					TransitionManager.endTransitions(this);
					myPlayMp3.playNext();

				} else if (second_str.startsWith("SPEAK")) {
		    		MyLearnUtil.operation_speakTTS(this.myPlayMp3, second_str);
				
		    	} else if (second_str.equals("DISPLAYED")) {
					// Quiz games do not count words as displayed and do not write the display
					// statistic.
					if (!this.learnProperties.isQuizGame) {
						AppUtil.getSysDataDb().addToLearnWordDisplayed(this.curWordCode, 1);
					}

					myPlayMp3.playNext();
					
					if (!this.learnProperties.isQuizGame) {
						AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", this.learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
					}
					
		    	} else if (second_str.equals("START_RECOGNIZER")) {
		    		
		    		// Only the button icon and the screen flag change here; the queue does not
		    		// advance until something else calls the player again, normally the next item
		    		// after a result.
		    		pausePlayPlus();
		    		startVoiceRecognizer();
					
				} else if (second_str.equals("STOP")) {
					pausePlayPlus();
				}
			} else {
				myPlayMp3.playNext();
				return;
			}
		} else {
			loadNext();
		}
	}
	
	/**
	 * Picks the next position. With withStepToNextWord off and an item already shown, it replays
	 * the same item. A pending "previous" step goes back one item, and falling below 0 restarts.
	 * Word mode moves to the next item. Example mode moves to the next meaning while one remains
	 * in hu_wordV, for example meaning 1 goes to 2 when there are 3 meanings, and meaning 2 goes
	 * to the next word at meaning 0. Moving past the last item calls rePlay.
	 */
	public void loadNext() throws Throwable {
		int kWordSize = this.myLearnPanelInputs.playItemWordCodeV.size();
		// A negative index forces this branch even when stepping is off, so that the first item
		// gets loaded.
		if (this.learnProperties.withStepToNextWord || this.curPlayItemIndex < 0) {
			if (this.isGoToPrevious) {
				this.isGoToPrevious = false;
				this.curPlayItemIndex--;
				this.curMeaningIndex = 0;
				
				if (this.curPlayItemIndex >= 0) {
					// When fillCurPlayList returns false it has already navigated away, so this
					// method must return without calling playNext.
					boolean ret = fillCurPlayList(this.curPlayItemIndex, 0);
							if (!ret) {
								return;
							}
					SpecUtil.addFlagKeepScreenOn();
					myPlayMp3.playNext(); // Next
				} else {
					rePlay();
				}
	
			} else {
				if ("LEARNRECOGNIZER_WORD".equals(this.learnProperties.learnMode)) {
					this.curPlayItemIndex++;
	    			
				} else {
					// The curPlayItemIndex < 0 test is checked first, so curWordData is not read
					// before any item has been loaded.
					if (this.curPlayItemIndex < 0 || curMeaningIndex + 1 > this.curWordData.hu_wordV.size() - 1) {
						this.curPlayItemIndex++;
						this.curMeaningIndex = 0;
					} else {
						this.curMeaningIndex++;
					}
				}
				
				// For example, with 3 items, index 2 becomes 3, which is above 2, so the list
				// restarts or the panel closes.
				if (this.curPlayItemIndex == -1 || this.curPlayItemIndex > kWordSize - 1) {
					rePlay();
				} else {
					boolean ret = fillCurPlayList(this.curPlayItemIndex, this.curMeaningIndex);
							if (!ret) {
								return;
							}
					SpecUtil.addFlagKeepScreenOn();
					myPlayMp3.playNext(); // Next
				}
			}
		} else {
			// Replay the current word
			boolean ret = fillCurPlayList(this.curPlayItemIndex, this.curMeaningIndex);
			if (!ret) {
				return;
			}
			SpecUtil.addFlagKeepScreenOn();
			myPlayMp3.playNext();
			return;
		}
		
		// Reached only after an advance that loaded an item; the replay branch and the false
		// returns skip the progress update.
		fillCurProgressBar();
	}

	public void addReplaceOperationV(String operationName) throws Throwable {
		addReplaceOperationV(operationName, true);
	}

	/**
	 * Gets the operation list for operationName from MyLearnUtil for the current word and appends
	 * it to the queue, or puts it in front of the queued items when enqueueAtEnd is false.
	 */
	public void addReplaceOperationV(String operationName, boolean enqueueAtEnd) throws Throwable {
		MyVector operationV = MyLearnUtil.getReplaceOperationV(learnProperties, curWordData, operationName);
		
		if (enqueueAtEnd) {
			myPlayMp3.playOperationV.addAll(operationV);
			
		} else {
			myPlayMp3.addOperationVAtStart(operationV);
		}
	}
	
	/**
	 * In the play-then-go-back mode it stops audio and listening and leaves the panel; otherwise
	 * it shows a restart message and reloads the word list from scratch.
	 */
	public void rePlay() throws Throwable {
		if (this.isCloseAtReplay) {
			myPlayMp3.stopPlay();
			cancelVoiceRecognizer();
			myStackMainPanel.goBack();
			
		} else {
			MyUtil.myToast(fordit(R.string.Restart) + " ...");
			this.loadLearnRecognizerSubPanel(this.learnProperties.moduleCategorySubCategory, true);
		}
	}
	
	public void fillCurProgressBar() {
		fillCurProgressBar(false);
	}
	
	/**
	 * Shows the position as index plus one out of the list size; for example, index 4 in 10 items
	 * draws 5 of 10.
	 */
	public void fillCurProgressBar(boolean forceAnimation) {
		int maxCount = this.myLearnPanelInputs.playItemWordCodeV.size();
		int actCount = this.curPlayItemIndex + 1;
		int progressDrawableId = R.drawable.progressbar_states;
		if (this.isCloseAtReplay) {
			progressDrawableId = R.drawable.progressbar_repeat_states;
		}
		
		SpecUtil.updateProgressBar(this.playCountProgressBar, maxCount, actCount, progressDrawableId, forceAnimation);
	}
	
	/**
	 * Shows one item and builds its play queue: DISPLAYED, BEGIN_LAYOUT_ANIMATIONS, the word
	 * voices, the example voices, STOP_LAYOUT_ANIMATIONS, then START_RECOGNIZER. It returns false,
	 * after already going back or calling operation_NEXT, when example mode has no example at this
	 * meaning index. Increasing itemChangeCount here cancels any pending success timer for the
	 * previous item.
	 */
	public boolean fillCurPlayList(int currPlayItemIndex, int currMeaningIndex) throws Throwable {
		scrollView1.setScrollY(0);
		this.itemChangeCount++;
		
		if (this.recognizer != null) {
			cancelVoiceRecognizer();
		}
		
		// initFull runs before initForSpeach, and both run before word_code and the text vectors
		// below are read.
		this.curWordData = this.myLearnPanelInputs.getMyWordData(currPlayItemIndex);
		this.curMeaningIndex = currMeaningIndex;
		this.curWordData.initFull();	

		this.curWordData.initForSpeach();

		this.curWordCode = curWordData.word_code;
		
		if ("LEARNRECOGNIZER_WORD".equals(this.learnProperties.learnMode)) {
			enWordTextView.setText(fromHtml(this.curWordData.us_word), TextView.BufferType.SPANNABLE);
			huWordTextView.setText(fromHtml(this.curWordData.hu_word), TextView.BufferType.SPANNABLE);

		} else {
			// Example mode needs an example on both sides at this index. If either side is missing
			// one, the last item ends the panel and any other item skips to the next one.
			if (this.curWordData.us_exampleV.size() - 1 < currMeaningIndex || this.curWordData.hu_exampleV.size() - 1 < currMeaningIndex) {
				if (this.curPlayItemIndex == this.myLearnPanelInputs.playItemWordCodeV.size() - 1) {
					SpecUtil.clearFlagKeepScreenOn();
					this.myStackMainPanel.goBack();
					return false;
				} else {
					operation_NEXT();
					return false;
				}
			}
			
			enWordTextView.setText(fromHtml((String)this.curWordData.us_exampleV.get(currMeaningIndex)), TextView.BufferType.SPANNABLE);
			huWordTextView.setText(fromHtml((String)this.curWordData.hu_exampleV.get(currMeaningIndex)), TextView.BufferType.SPANNABLE);
		}
		
		fillImage(this.curMeaningIndex);
 
		messageLinearLayout.setVisibility(View.GONE);
		messageKnownImageView.setVisibility(View.GONE);
 
		if (!this.learnProperties.isQuizGame) {
			AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", this.learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
		}
		myPlayMp3.playOperationV.add("DISPLAYED");
		myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
		
		// Runs at least one pass. Each side's voice is queued only while the pass number is within
		// that side's count, so a count of 0 queues nothing for that side. With repeatEnWordCount
		// 2 and repeatHuWordCount 1, pass 1 queues the first-language voice, a wait and the other
		// voice, and pass 2 queues a wait and the first-language voice again. A wait is skipped
		// when the previous important operation already is one.
		int repCount = Math.max(1, Math.max(this.learnProperties.repeatEnWordCount, this.learnProperties.repeatHuWordCount));
		for (int filling_loop = 1; filling_loop <= repCount; filling_loop++) {
			if (filling_loop == 1 || filling_loop <= this.learnProperties.repeatEnWordCount) {
				if (filling_loop <= this.learnProperties.repeatEnWordCount) {
					if (filling_loop != 1 && !myPlayMp3.isLastImportantOperationWait()) {
						addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");
					}
					addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
				}
			}

			if (filling_loop == 1 || filling_loop <= this.learnProperties.repeatHuWordCount) {
				if (filling_loop <= this.learnProperties.repeatHuWordCount) {
					if (!myPlayMp3.isLastImportantOperationWait()) {
						addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");
					}
				}
				if (filling_loop <= this.learnProperties.repeatHuWordCount) {
					addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:" + currMeaningIndex);
				}
			}
		}

		// This can be 0, and then no example audio is queued. A word with no examples on either
		// side gets "WAIT:1500" on a pass instead, unless the previous important operation is
		// already a wait. A side whose example vector has no entry at currMeaningIndex is skipped.
		repCount = Math.max(this.learnProperties.repeatEnExampleCount, this.learnProperties.repeatHuExampleCount);
		for (int filling_loop = 1; filling_loop <= repCount; filling_loop++) {
			if (this.curWordData.us_exampleV.size() <= 0 && this.curWordData.hu_exampleV.size() <= 0) {
				if (!myPlayMp3.isLastImportantOperationWait()) {
					myPlayMp3.playOperationV.add("WAIT:1500");
				}
			} else {
				if (filling_loop <= this.learnProperties.repeatEnExampleCount && currMeaningIndex <= this.curWordData.us_exampleV.size() - 1) {
					if (!myPlayMp3.isLastImportantOperationWait()) {
						addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
					}
					addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:" + currMeaningIndex);
				}
				
				if (filling_loop <= this.learnProperties.repeatHuExampleCount && currMeaningIndex <= this.curWordData.hu_exampleV.size() - 1) {
					if (!myPlayMp3.isLastImportantOperationWait()) {
						addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
					}
					addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:" + currMeaningIndex);
				}
			}
		}
		myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");
		myPlayMp3.playOperationV.add("START_RECOGNIZER");
		// Runs after the whole queue is built, so that every wait placed before a TTS entry is
		// seen.
		myPlayMp3.deleteWaitsBeforeTTS();
		
		// The counter gets a "+" only when displayUnknownCount is positive and equal to the list
		// size, for example "3/10+".
		String addChar = "";
		if (this.learnProperties.displayUnknownCount > 0) {
			if (this.learnProperties.displayUnknownCount == this.myLearnPanelInputs.playItemWordCodeV.size()) {
				addChar = "+";
			}
		}
		String playCountStr = (currPlayItemIndex + 1) + "/" + this.myLearnPanelInputs.playItemWordCodeV.size() + addChar;
		playCountTextView.setText(playCountStr);
		
		updateWordKnownImageView();
		
		return true;
	}

	/**
	 * Hides the image row when images are turned off ("0"), when the meaning index is negative or
	 * when the word has no image for that meaning.
	 */
	public void fillImage(int meaningIndex) {
		if ("0".equals(this.learnProperties.imageSize) || meaningIndex < 0 || !this.curWordData.hasImage(meaningIndex)) {
			imageLinearLayout.setVisibility(View.GONE);
			return;
		}

		imageLinearLayout.setVisibility(View.VISIBLE);

        MyImageDownload.displayImage(this.curWordData, meaningIndex, imageImageView, imageLinearLayout);
	}
	
	/**
	 * Both known markers use the same image, chosen from the checked count, and both are hidden
	 * while the word is not known.
	 */
	public void updateWordKnownImageView() throws Throwable {
		boolean isLearnWordKnown = AppUtil.getSysDataDb().isLearnWordKnown(this.curWordData.word_code);
		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordData.word_code);

		if (!isLearnWordKnown) {
			enWordKnownImageView.setVisibility(View.GONE);
			huWordKnownImageView.setVisibility(View.GONE);
		} else {
			int imageRes = AppUIUtil.getKnownCheckedImageId(checkedCount);
			enWordKnownImageView.setImageResource(imageRes);
			huWordKnownImageView.setImageResource(imageRes);
			
			enWordKnownImageView.setVisibility(View.VISIBLE);
			huWordKnownImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Scales all three text views from the first captured size; an unlisted textSize keeps the
	 * factor at 1.0. The image width is a fraction of the smaller screen dimension, with a 3:2
	 * aspect ratio: 1080 px at "M" gives 648 by 432. An unlisted imageSize uses the full width.
	 */
	public void setImageAndTextSize() {
		if (originalTextSizeDp == 0) {
			originalTextSizeDp = (int)SpecUtil.pxToDp(huWordTextView.getTextSize());
		}

		float screenSizeMultiplier = 1.0F;		    
		if ("XS".equals(this.learnProperties.textSize)) { // XS, S, M, L, XL
			screenSizeMultiplier = 0.7F;
		} else if ("S".equals(this.learnProperties.textSize)) {
			screenSizeMultiplier = 1.0F;
		} else if ("M".equals(this.learnProperties.textSize)) {
			screenSizeMultiplier = 1.3F;
		} else if ("L".equals(this.learnProperties.textSize)) {
			screenSizeMultiplier = 1.6F;
		} else if ("XL".equals(this.learnProperties.textSize)) {
			screenSizeMultiplier = 1.9F;
		}
		float newTextSize = screenSizeMultiplier * originalTextSizeDp;
		huWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
		enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSize);
		
		// Made visible first, so a change away from "0" shows the image again.
		imageImageView.setVisibility(View.VISIBLE);
		if ("0".equals(this.learnProperties.imageSize)) { // 0(Off), XS, S, M, L, XL
			imageImageView.setVisibility(View.GONE);
		} else {
			int screenWidthInPx = SpecUtil.getScreenWidthInPxMin();

			// Size in px
			int width = screenWidthInPx;
			if ("XS".equals(this.learnProperties.imageSize)) {
				width = (int)(screenWidthInPx * 0.4F);
				
			} else if ("S".equals(this.learnProperties.imageSize)) {
				width = (int)(screenWidthInPx * 0.5F);
				
			} else if ("M".equals(this.learnProperties.imageSize)) {
				width = (int)(screenWidthInPx * 0.6F);
				
			} else if ("L".equals(this.learnProperties.imageSize)) {
				width = (int)(screenWidthInPx * 0.7F);
				
			} else if ("XL".equals(this.learnProperties.imageSize)) {
				width = (int)(screenWidthInPx * 0.8F);
			}

			int height = (int)(width / 1.5F);
			
			SpecUtil.setLayoutWidthHeight(imageImageView, width, height); 
		}
	}
	
	/**
	 * Pauses playback and opens the options menu. Known and Unknown appear only when the checked
	 * count is 0, which matches the early returns in operation_KNOWN_WORD and
	 * operation_UNKNOWN_WORD, and only the one that fits the current state is offered.
	 */
	public void operation_OTHER_MENU() throws Throwable {
		if (this.myPlayMp3.isPlaying()) {
			this.myPlayMp3.pausePlay();
		}

		MyAlert alert = new MyAlert(fordit(R.string.Special_operations));
		
		alert.addButton(fordit(R.string.Search_in_dictionaries), new Runnable() {
	        public void run() {
	        	try {
	        		AppUIUtil.openAndLoadSearchSubPanel();
	        	} catch (Throwable t) {
	        		MyUtil.msgError(t);
	        	}
	        }
	    });
		alert.addButton(fordit(R.string.Add_to_your_own_word_list), new Runnable() {
	        public void run() {
	        	try {
	        		MyLearnUtil.operation_ADD_TO_LIST(curWordCode);
	        	} catch (Throwable t) {
	        		MyUtil.msgError(t);
	        	}
	        }
	    });
	    	alert.addButton(fordit(R.string.Previous), new Runnable() {
		        public void run() {
		        	try {
		        		operation_PREVIOUS();
		        	} catch (Throwable t) {
		        		MyUtil.msgError(t);
		        	}
		        }
		    });
	    	alert.addButton(fordit(R.string.Next), new Runnable() {
		        public void run() {
		        	try {
		        		operation_NEXT();
		        	} catch (Throwable t) {
		        		MyUtil.msgError(t);
		        	}
		        }
		    });

		int ownCheckedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordData.word_code);
		if (ownCheckedCount == 0) {
			boolean isLearnWordKnown = AppUtil.getSysDataDb().isLearnWordKnown(this.curWordData.word_code);
			if (isLearnWordKnown) {
				alert.addButton(fordit(R.string.Unknown), new Runnable() {
				    public void run() {
				    	try {
							operation_UNKNOWN_WORD();
				    	} catch (Throwable t) {
			        		MyUtil.msgError(t);
			        	}
				     }
				});
			} else {
				alert.addButton(fordit(R.string.Known), new Runnable() {
				    public void run() {
				    	try {
							operation_KNOWN_WORD();
				    	} catch (Throwable t) {
			        		MyUtil.msgError(t);
			        	}
				     }
				});
			}
		}
		
		alert.addButton(fordit(R.string.Other_settings___), new Runnable() {
			@Override
			public void run() {
		        try {
		        	operation_LEARN_PARAMETERS();
		        } catch (Throwable t) {
		        	MyUtil.msgError(t);
				}
			}
		});

		String addText = fordit(R.string.Android_Speech_Recognition_settings);
		alert.addButton(fordit(addText), new Runnable() {
	        public void run() {
	        	try {
	        		openSpeechRecognitionSettings();
	        	} catch (Throwable t) {
	        		MyUtil.msgError(t);
	        	}
	        }
	    });
		
		alert.addCancelButton();
		alert.show();
	}
	
	/**
	 * Tries the candidate settings screens in order and stops at the first startActivity that does
	 * not throw. Each failure is ignored, and an error is shown only when every candidate has
	 * failed.
	 */
	public void openSpeechRecognitionSettings() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean allSucc = false;
        ComponentName[] possibleSppeechRecognizerComponentNameA = {
     		   new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences"),
     		   new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.VoiceSearchPreferences"),
     		   new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"),
     		   new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences")
        };

        for (int i = 0; i < possibleSppeechRecognizerComponentNameA.length; i++) {
			ComponentName componentName = possibleSppeechRecognizerComponentNameA[i];
			try {
				intent.setComponent(componentName);
	            MyUtil.getCurActivity().startActivity(intent);
	            allSucc = true;
	            break;
			} catch (Exception ex) {
				// try the next candidate
			}
		}
        
        if (!allSucc) {
        	MyUtil.msgError("Unable to open Android Settings");
        }
	}	

	/**
	 * True when at least one activity on the device handles the speech recognition intent; here it
	 * only decides whether the enable hint is added to the preparing message.
	 */
	public static boolean isVoiceRecognitionAvailable() {
        PackageManager pm = MyUtil.getCurActivity().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            return false;
        }
        return true;
    }
	
	// LEARN_PARAMETERS
	public void operation_LEARN_PARAMETERS() throws Throwable {
		this.myPlayMp3.pausePlay();

        final Runnable applyRunnable = new Runnable() {
            public void run() {
            	try {
	            	myPlayMp3.stopPlay();
	            	cancelVoiceRecognizer();
	        		changeOrientation(SpecUtil.isPortraitScreenOrientation());
					setImageAndTextSize();
					fillCurPlayList(curPlayItemIndex, curMeaningIndex);
					myPlayMp3.startOrPausePlay();
				} catch (Throwable t) {
					MyUtil.msgError(t);
				}
            }
        };
		AppUIUtil.startLearnStartSubPanel(this.learnProperties.moduleCategorySubCategory, this.learnProperties, applyRunnable);
	}
	
	/**
	 * Stops audio, empties the queue, invalidates any pending success timer and ends listening. It
	 * then posts the restart, so it runs after the current call has returned. During
	 * startAndPlayNext, withStepToNextWord is forced to true, so that loadNext reached with the
	 * empty queue advances instead of replaying.
	 */
	@Override 
	public void operation_NEXT() throws Throwable {
		this.myPlayMp3.stopPlay();
		this.myPlayMp3.playOperationV.removeAllElements();
		this.itemChangeCount++;
		
		cancelVoiceRecognizer();
		
		MyUtil.post(new Runnable() {	
			@Override
			public void run() {
				try {
					boolean oldWithStepToNextWord = learnProperties.withStepToNextWord;

					learnProperties.withStepToNextWord = true;
					myPlayMp3.startAndPlayNext();
					learnProperties.withStepToNextWord = oldWithStepToNextWord;
					
				} catch (Throwable t) {
	        		MyUtil.msgError(t);
				}
			}
		});
		
	}

	/**
	 * Only sets the flag and reuses the next-item path; loadNext sees the flag and steps back one
	 * item.
	 */
	@Override 
	public void operation_PREVIOUS() throws Throwable {
		this.isGoToPrevious = true;
		operation_NEXT();
	}

	// KNOWN
	public void operation_KNOWN_WORD() throws Throwable {
		if (MyUtil.isEmpty(this.curWordCode) || AppUtil.getSysDataDb().isLearnWordKnown(this.curWordCode)) {
			return;
		}
		
		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode);
		if (checkedCount != 0) {
			return;
		}
		
		MyKnownRules.levelUp(this.curWordCode, false);
		updateWordKnownImageView();
		AppUtil.getSysDataDb().updateLearnStat("LEARN_KNOWN", this.learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode); 
	}

	// UNKNOWN
	public void operation_UNKNOWN_WORD() throws Throwable {
		if (MyUtil.isEmpty(this.curWordCode) || !AppUtil.getSysDataDb().isLearnWordKnown(this.curWordCode)) {
			return;
		}

		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode);
		if (checkedCount != 0) {
			return;
		}
		
		MyKnownRules.levelDown(this.curWordCode);
		updateWordKnownImageView();
		AppUtil.getSysDataDb().updateLearnStat("LEARN_UNKNOWN", this.learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
	}

	// CHECKED
	public void operation_CHECKED_WORD() throws Throwable {
		if (MyUtil.isEmpty(this.curWordCode)) {
			return;
		}

		boolean ret = MyKnownRules.levelUp(this.curWordCode, false);
		if (!ret) {
			MyUtil.myToast(fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));

		} else { // ok
			int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(this.curWordCode);
			if (checkedCount == 0) {
				if (!MyKnownRules.levelUpForce(this.curWordCode)) {
					MyUtil.myToast(fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
				}
			}
		}

		updateWordKnownImageView();

		AppUtil.getSysDataDb().updateLearnStat("CHECK_CHECKED", this.learnProperties.firstModuleCode(), this.learnProperties.firstCategoryCode(), this.curWordCode);
	}
	
	// ------------------------------------------------------- RECOGNIZER ---------------------------------------------------
	
	private void startVoiceRecognizer() throws Throwable {
	    if (this.recognizer != null) {
	    	stopVoiceRecognizer();
	    	
	    } else {
	    
			if (this.myPlayMp3.isPlaying()) {
				this.myPlayMp3.pausePlay();
			}

			messageLinearLayout.setVisibility(View.VISIBLE);
			messageKnownImageView.setVisibility(View.GONE);

			String message = "<font color=\"grey\">" + fordit(R.string.Preparation___);
			
			if (!isVoiceRecognitionAvailable()) {
				message += "<br>" + fordit(R.string.Please_enable_Android_Speech_Recognition_);
				message += "<br>https://support.google.com/accessibility/android/answer/6006983";
			}

			message += "</font>";
			
			// The link movement method and the autolink mask make the hint's address clickable
			// inside the message view.
			messageTextView.setMovementMethod(LinkMovementMethod.getInstance());  
			messageTextView.setAutoLinkMask(Linkify.ALL);
			messageTextView.setText(fromHtml(message), TextView.BufferType.SPANNABLE);
			messageTextView.setLinksClickable(true);
			
			// The animation view's states are set to 3 while preparing, 2 once ready for speech
			// and 0 after stop or cancel.
			myVoiceanimationView.setState(3);
			
			// The instance is kept in a final local so that the callbacks destroy their own
			// recognizer even after stopVoiceRecognizer has already cleared the field.
			final SpeechRecognizer newRecognizer = SpeechRecognizer.createSpeechRecognizer(this.getContext());
			this.recognizer = newRecognizer;
	        this.recognizer.setRecognitionListener(new RecognitionListener() {
				
				@Override public void onRmsChanged(float rmsdB) {}
				@Override public void onResults(Bundle results) {
					try {
						// Only the first result of the list is used; a null list becomes "", which
						// fails the comparison unless the expected text normalizes to "" as well.
						ArrayList<String> voiceResults = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
						String resultStr;
						if (voiceResults != null) {
							resultStr = voiceResults.get(0);
						} else {
							resultStr = "";
						}
						
						resultOfVoiceRecognizer(resultStr);
						newRecognizer.destroy();
					} catch (Throwable t) {
						MyUtil.msgError(t);
					}
				}
				
				@Override public void onReadyForSpeech(Bundle params) {
					try {
						messageLinearLayout.setVisibility(View.VISIBLE);
						messageKnownImageView.setVisibility(View.GONE);
						
						String message1 = "<font color=\"grey\">" + fordit(R.string.Repeat_what_you_heard_);
						message1 += "</font>";
						messageTextView.setText(fromHtml(message1), TextView.BufferType.SPANNABLE);

						myVoiceanimationView.setState(2);
						float maxRadius = myVoiceanimationView.mMaxRadius;
						myVoiceanimationView.animateRadius(maxRadius); 
					} catch (Throwable t) {
						MyUtil.msgError(t);
					}
				}
				
				@Override public void onPartialResults(Bundle partialResults) {}
				@Override public void onEvent(int eventType, Bundle params) {}
				// Turns the error code into a message: no match, speech timeout and unknown codes
				// get the localized try-again text, and the rest get fixed English text. It then
				// hides the message, shows the text, clears the field and destroys this
				// recognizer.
				@Override public void onError(int errorCodeInt) {
					try {
						String errorStr = null;
						switch (errorCodeInt) {
							case SpeechRecognizer.ERROR_AUDIO:
								errorStr = "Audio recording error";	
								break;
							case SpeechRecognizer.ERROR_CLIENT:
								errorStr = "Client side error";
								break;
							case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
								errorStr = "Insufficient permissions";	
								break;
							case SpeechRecognizer.ERROR_NETWORK:
								errorStr = "Network error";
								break;
							case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
								errorStr = "Network timeout";
								break;
							case SpeechRecognizer.ERROR_NO_MATCH:
								errorStr = fordit(R.string.Could_not_recognize_the_speech_) 
								+ " " + fordit(R.string.Please_try_again_ );	
								break;
							case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
								errorStr = "RecognitionService busy";	
								break;
							case SpeechRecognizer.ERROR_SERVER:
								errorStr = "Error from server";	
								break;
							case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
							default:
								errorStr = fordit(R.string.Could_not_recognize_the_speech_) + " " 
								 + fordit(R.string.Please_try_again_);	
								break;
						}
	
						messageLinearLayout.setVisibility(View.GONE);
						messageKnownImageView.setVisibility(View.GONE);
						MyUtil.myToast(errorStr);
						stopVoiceRecognizer();
						newRecognizer.destroy();
						
					} catch (Throwable t) {
						MyUtil.msgError(t);
					}
				}
				
				// Only stops listening; the final text still arrives later through onResults.
				@Override public void onEndOfSpeech() {
					stopVoiceRecognizer();
				}
				
				@Override public void onBufferReceived(byte[] buffer) {}
				@Override public void onBeginningOfSpeech() {}
				
			});
	        
	        String langStr = AppConstants.isEN() ? "en-US" : "de-DE";
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, langStr); 
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langStr); 
	      	intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Hi speak something");

	      	try {
	      		this.recognizer.startListening(intent);
			} catch (ActivityNotFoundException e) {
				MyUtil.msgError(e);
			}
	    }
  	}
	
	/**
	 * Ends listening without destroying the instance, so that results can still arrive; onResults
	 * or onError destroys it later. Nothing happens when no session exists.
	 */
	private void stopVoiceRecognizer() {
		try {
			if (this.recognizer != null) {
	        	this.recognizer.stopListening();
	            this.recognizer = null;
	            myVoiceanimationView.setState(0);
			}
		} catch (Throwable t) {
			MyUtil.msgError(t);
		}
	}

	/**
	 * Cancel and destroy together mean that no further result or error reaches the listener; this
	 * is used whenever the item changes or the panel leaves.
	 */
	private void cancelVoiceRecognizer() {
		try {
			if (this.recognizer != null) {
            	this.recognizer.cancel();
            	this.recognizer.destroy();
            	
            	this.recognizer = null;
            	myVoiceanimationView.setState(0);
			}
		} catch (Throwable t) {
			MyUtil.msgError(t);
		}
	}
	
	/**
	 * The expected text is the word, or in example mode the first-language example at
	 * curMeaningIndex. A match shows the recognized text with the known marker and schedules the
	 * next item. A mismatch shows a word-by-word diff with differing recognized words underlined,
	 * plus an accuracy note, and asks the user to try again.
	 */
	private void resultOfVoiceRecognizer(String resultStr) {
		try {		
			stopVoiceRecognizer();
			final String finalCompValueStr;
			
			String correctValueStr;
			if ("LEARNRECOGNIZER_WORD".equals(this.learnProperties.learnMode)) {
				correctValueStr = this.curWordData.us_word; 
			} else {
				correctValueStr = (String)this.curWordData.us_exampleV.get(this.curMeaningIndex);
			}
			// replaceBracket true also cuts a parenthesis that starts at index 5 or later, so this
			// variant drops a trailing note such as " (informal)".
			final String correctValueStr_withoutBraces = replaceCompValue(correctValueStr, /*replaceBraces*/ true);
			String correctCompValueStr = replaceCompValue(correctValueStr, /*replaceBraces*/ false);
			String resultCompValueStr = replaceCompValue(resultStr, /*replaceBraces*/ false);
			// Newlines become <br> because the text is shown as HTML; on a match this converted
			// raw text is shown as it is.
			String forditValueStr = MyUtil.replaceAll(resultStr, "\n", "<br>");

			// An answer is accepted when the normalized strings are equal. It is also accepted
			// when the recognized text starts with whole words that match the expected text after its
			// trailing parenthesized note is cut. This lets extra words after a correct answer still count.
			// The same test is repeated further down for the success branch.
			if (!resultCompValueStr.equals(correctCompValueStr) && !startsWithWholeWords(resultStr, correctValueStr_withoutBraces)) {
				// Both texts are lowercased and split on spaces; the recognized tokens are later
				// read back as MyTextFormatHtmlTag items.
				MyVector valueV1 = MyUtil.tokenize(correctValueStr.toLowerCase(), " ", true); 
				MyVector valueV2 = MyUtil.tokenize(forditValueStr.toLowerCase(), " ", true);
				
				MyCompareText compareText = new MyCompareText();
				compareText.compareTextHtmlTag(valueV1, valueV2, false);

				// Each token's comparison value is normalized in the same way as the whole
				// strings, so the word diff is as loose as the full match.
				for (int i = 0; i < compareText.compTag1V.size(); i++) {
					MyCompareText.MyCompareTextCompTag compTag = (MyCompareText.MyCompareTextCompTag)compareText.compTag1V.get(i);
					compTag.compValue = replaceCompValue(compTag.compValue, false);
				}
			
				for (int i = 0; i < compareText.compTag2V.size(); i++) {
					MyCompareText.MyCompareTextCompTag compTag = (MyCompareText.MyCompareTextCompTag)compareText.compTag2V.get(i);
					compTag.compValue = replaceCompValue(compTag.compValue, false);
				}
				
				compareText.determineTextDiff();

				if (!compareText.modifiedHtmlTagAttributes) {
					compareText.modifyHtmlTagAttributes();
				}
				
				// Underline the recognized words that differ from the expected text
				StringBuilder sb = new StringBuilder(100);
				for (int i = 0; i < valueV2.size(); i++) {
					MyTextFormatHtmlTag htmlTag = (MyTextFormatHtmlTag)valueV2.get(i);
					// A recognized token that received tag attributes from the diff is one that
					// differs, and it is wrapped in <u>.
					if (htmlTag.aSet == null || htmlTag.aSet.getAttributeCount() <= 0) {
						sb.append(htmlTag.str + " ");
					} else {
						sb.append("<u>");
						sb.append(htmlTag.str);
						sb.append("</u> ");
					}
				}
				
				forditValueStr = sb.toString() + "<br><br>";
				forditValueStr += "<small>(" + fordit(R.string.Please_note_that_the_accuracy_of_speech_recognition_is_not_perfect_at_this_time_) + ")</small>";
			}
			finalCompValueStr = forditValueStr;
			
			messageLinearLayout.setVisibility(View.VISIBLE);
			messageKnownImageView.setVisibility(View.GONE);
			messageTextView.setText(fromHtml(finalCompValueStr), TextView.BufferType.SPANNABLE);
			
			// Scroll once down
			scrollView1.smoothScrollTo(0, (int)(messageLinearLayout.getY() + messageLinearLayout.getHeight()));
			
			// On success, the known marker is shown, and after 3000 ms the panel moves on through
			// operation_NEXT, unless another item was shown meanwhile. That call also clears the
			// queue and any recognizer.
			if (resultCompValueStr.equals(correctCompValueStr) || startsWithWholeWords(resultStr, correctValueStr_withoutBraces)) {
				TransitionManager.beginDelayedTransition(this);
				
				messageKnownImageView.setVisibility(View.VISIBLE);
				// Captured so that the delayed step can tell whether fillCurPlayList or
				// operation_NEXT has changed the item during the 3000 ms.
				final int scheduledItemChangeCount = this.itemChangeCount;
				MyUtil.postDelayed(new Runnable() {
			        @Override public void run() {
			        	try {
			        		if (itemChangeCount != scheduledItemChangeCount) {
			        			return;
			        		}
							TransitionManager.endTransitions(MyLearnRecognizerSubPanel.this);
			        		operation_NEXT();
			    		} catch (Throwable t) {
			    			MyUtil.msgError(t);
			    		}
			        }
				}, 3000);
			} else {
				MyUtil.myToast(fordit(R.string.Please_try_again_));
			}
		} catch (Throwable t) {
			MyUtil.msgError(t);
		}
	}

	/**
	 * Grows a prefix one whitespace-separated word at a time and normalizes it each time,
	 * returning true at the first prefix equal to the expected value. With expected "go home", the
	 * result "go home now" fails at "go" and matches at "go home"; a partial word such as "go hom"
	 * never matches.
	 */
	private boolean startsWithWholeWords(String resultStr, String expectedCompValueStr) {
		String[] words = resultStr.trim().split("\\s+");
		StringBuilder prefix = new StringBuilder();
		for (String word : words) {
			prefix.append(word).append(' ');
			if (replaceCompValue(prefix.toString(), false).equals(expectedCompValueStr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Normalizes a phrase so the recognized text and the expected text compare loosely. Both sides
	 * always pass through the same steps, so any rewrite here must stay symmetric. The steps run
	 * in this order: article handling, removing braces and square brackets, lowercasing, an
	 * optional parenthesis cut, English "sb"/"sth" expansion, stripping the listed punctuation and
	 * whitespace characters, English spelling folds, and finally removing spaces.
	 */
	public String replaceCompValue(String str, boolean replaceBracket) {
		// A trailing space is added before the article helper and trimmed after it.
		str = MyWordData.getGermanWordWithDerDieDasWhenGermanLang(true, str + " ").trim();
		str = MyWordData.getWordWithoutBraces(str);

		str = MyWordData.getWordWithoutSquareBrackets(str);
		str = str.toLowerCase();

		if (replaceBracket) {
			// Ha legalább 5 karakter utánig ... mellé írva
			int pos = str.indexOf("(", 5);
			if (pos != -1) {
				str = str.substring(0, pos).trim();
			}
		}

		if (AppConstants.isEN()) {
			// The parenthesized forms are replaced first; once expanded, their parentheses are
			// stripped by the character loop below.
			str = MyUtil.replaceAll(str, "(sb)", "(somebody)");
			str = MyUtil.replaceAll(str, " sb", " somebody");
			str = MyUtil.replaceAll(str, "(sth)", "(something)");
			str = MyUtil.replaceAll(str, " sth", " something");
		}

		// Each character in this set is removed wherever it appears, not only at the ends.
		String endCharsStr = " ,.;/\\+%=|$#&@*\r\n\t\u00a0-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387";
		for (int i = 0; i < endCharsStr.length(); i++) {
			str = MyUtil.replaceAll(str, String.valueOf(endCharsStr.charAt(i)), "");
		}
	        
        if (AppConstants.isEN()) {
			// These folds run on both sides, so spelling variants become equal: "colour" and
			// "color" both give "color", and "centre" and "center" both end as "senter".
			str = MyUtil.replaceAll(str, "ll", "l");
	    	str = MyUtil.replaceAll(str, "re", "er");
			str = MyUtil.replaceAll(str, "za", "sa");
			str = MyUtil.replaceAll(str, "ze", "se");
			str = MyUtil.replaceAll(str, "ce", "se");
			
			// ou vs o
			str = MyUtil.replaceAll(str, "ou", "o");
        }
		str = MyUtil.replaceAll(str, " ", "");
		
		return str;
	}
}
