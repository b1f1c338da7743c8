/*
 * Runs a four-choice vocabulary drill as a stacked sub-panel. A prompt word is shown at the top,
 * up to four candidate answers fill boxes below it, and the user taps the one that matches.
 * Progress is driven by the operation queue myPlayMp3.playOperationV: fillCurPlayList appends
 * display, voice, timer and pause markers for the current word, playNextPlus takes them from the
 * head one at a time, and an empty queue makes loadNext pick the next word. A correct tap in
 * operation_DO_CHOOSE, or timeIsUp, replaces the queue with a short answer sequence, so the next
 * word follows once that sequence runs out. Quiz games add a countdown timer, a score popup and
 * learnPanelResults bookkeeping to the same loop. loadLearnChoosePanel3 must run before any method
 * that touches the view fields it looks up.
 */
package hu.lanroto.learn;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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

import com.transitionseverywhere.TransitionManager;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.edit.MyQuizHeaderXml;
import hu.lanroto.edit.MyQuizXml;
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
import hu.lanroto.util.MyColor;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyTimer;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyLearnChooseSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {
	
	/**
	 * When true, checkRefreshSubPanel calls refreshSubPanel, which sets it back to false.
	 */
	public boolean mustRefreshSubPanel = false;
	/**
	 * Title of the chosen word list, copied in loadLearnChoosePanel3 and shown in the action bar
	 * after the translated Game label.
	 */
	public String  curTitle = "";
	
	private MyStackMainPanel myStackMainPanel;
	
	/**
	 * Drill settings such as modes, repeat counts, sizes and filters;
	 * loadLearnChoosePanel2PlayThenGoBack replaces this instance with the caller's object.
	 */
	public MyLearnProperties 	learnProperties = new MyLearnProperties();
	/**
	 * True for the current word only while answer text is hidden behind images; recomputed in
	 * fillCurPlayList and passed on to the distractor lookup in init4MyWordData.
	 */
	private boolean 			curHideHuText = false;

	/**
	 * Root view inflated from layout_learnchoose; every other view field is looked up inside it,
	 * so all of them are null until loadLearnChoosePanel3 has run.
	 */
	private LinearLayout playLayout;
	
	private MyTextView   enWordTextView;
	private ImageView   enWordKnownImageView;
	private TextView 	playCountTextView;  
	private ProgressBar playCountProgressBar;
	private ImageButton playStopButton;
	private ImageButton enWordFlagImageButton;
	/**
	 * Despite its name this holds the FrameLayout around the quiz timer bar and text; it is
	 * visible only in quiz games.
	 */
	private FrameLayout timerLinearLayout;
	private ProgressBar timerProgressBar;
	private TextView    timerTextView;
	
	private LinearLayout   containerLinearLayout;
	private MyTextView   messageTextView;
	private LinearLayout   imageLinearLayout;
	private ImageView   imageImageView;
	/**
	 * The four answer slots, numbered 1..4 for positions 0..3. The plain layouts are sized and
	 * hidden per slot, the a layouts carry the image height rules in fillImage, and the b layouts
	 * carry the feedback tint.
	 */
	private LinearLayout   huWordLinearLayout1;
	private LinearLayout   huWordLinearLayout2;
	private LinearLayout   huWordLinearLayout3;
	private LinearLayout   huWordLinearLayout4;
	private LinearLayout   huWordLinearLayout1a;
	private LinearLayout   huWordLinearLayout2a;
	private LinearLayout   huWordLinearLayout3a;
	private LinearLayout   huWordLinearLayout4a;
	private LinearLayout   huWordLinearLayout1b;
	private LinearLayout   huWordLinearLayout2b;
	private LinearLayout   huWordLinearLayout3b;
	private LinearLayout   huWordLinearLayout4b;
	private TextView    huWordTextView1;
	private TextView    huWordTextView2;
	private TextView    huWordTextView3;
	private TextView    huWordTextView4;
	private ImageView   huWordImageView1;
	private ImageView   huWordImageView2;
	private ImageView   huWordImageView3;
	private ImageView   huWordImageView4;
	
	public MyPlayMp3 myPlayMp3;
	/**
	 * Index into myLearnPanelInputs.playItemWordCodeV of the word on screen; -1 before the first
	 * word, which makes loadNext step forward to index 0 even when withStepToNextWord is false.
	 */
	private int curPlayItemIndex = -1;
	/**
	 * word_code of the word on screen; set to empty on reinit and used as the key for stats,
	 * results and known-state lookups.
	 */
	public String curWordCode;
	/**
	 * Word list and per-word extras (wrong answers, time limits) for this run; cleared and
	 * refilled when the list is reloaded with reInit true.
	 */
	private MyLearnPanelInputs myLearnPanelInputs = new MyLearnPanelInputs();
	private boolean isGoToPrevious = false;	// Lépjen az elozo szora.
	private int curMeaningIndex = 0;		// Ez mutatja az aktuális hu_word jelentés sorszámát.
	/**
	 * Gate for operation_DO_CHOOSE: opened in fillCurPlayList and closed once the correct answer
	 * is chosen or the timer runs out, so later taps do nothing.
	 */
	private boolean enabledChoose = false;
	/**
	 * When true the run plays once and then leaves the panel instead of restarting; set only by
	 * loadLearnChoosePanel2PlayThenGoBack, and it also selects the repeat progress-bar drawable.
	 */
	private boolean isCloseAtReplay = false;
	/**
	 * Reset to 0 for each word in fillCurPlayList and handed to learnPanelResults.addResult when
	 * the correct box is finally tapped.
	 */
	private int faultCount = 0;				// Hibák száma.
	// Az aktuális szóra adott időkorlát mp-ben:
	private int maxTimerTimeSec = 20;	
	// Az aktuális szóról számol átlag és pontszám számolást:
	private MyLearnPanelResults learnPanelResults;
	private MyVector allLearnPanelResultsV;
	/**
	 * Optional quiz header; when it is non-empty, the first word queues START_PAGE_MESSAGE to show
	 * its title, description and image.
	 */
	private MyQuizHeaderXml curQuizHeaderXml;
	/**
	 * Score popup opened for SHOWSCORE; showScorePopupWindow hides any previous one first, so at
	 * most one exists at a time.
	 */
	private PopupWindow scorePopupWindow;
	/**
	 * Timer created in startTimeTimer with 100 as its interval argument; null whenever the
	 * countdown is stopped.
	 */
	private MyTimer timeTimer;
	/**
	 * Wall-clock millis at which the current countdown started; also the base for the taken time
	 * in operation_DO_CHOOSE.
	 */
	private long startTimerTime = 0;
	/**
	 * Non-null only when the current word carries quiz_xml; then its images and wrong answers
	 * replace the word's own, and the flag button is hidden.
	 */
	private MyQuizXml curQuizXml;
	private MyWordData curWordData;			// Az aktuálisan látott szó.
	/**
	 * Index 0 holds the correct word only until the shuffle; after it, getOkLastWordDataIndex
	 * gives the correct position.
	 */
	private MyVector last4MyWordData = new MyVector();	// Ez a négy szó amit egymás mellé ki kell párosítani, közül egyet jól kell választani.

	/**
	 * Builds only the player. The views do not exist until loadLearnChoosePanel3, and the two file
	 * names passed here are the ones deleteTestFiles later removes in closeSubPanel.
	 */
	public MyLearnChooseSubPanel(AppCompatActivity myAppMainPanel, MyStackMainPanel myStackMainPanel) {
		super(myAppMainPanel);

		this.myStackMainPanel = myStackMainPanel;
		
		try {
			myPlayMp3 = new MyPlayMp3(this, ".test31.mp3", ".test32.mp3");
		} catch(Throwable t) {
			MyUtil.msgError(t);
		}			
	}

	
	/**
	 * Entry point for a normal drill. With reInit false it only rebuilds the UI for the existing
	 * list; with reInit true it resets the queue and position and queries words under the current
	 * display filters. The language fields are cleared to null on every call.
	 */
	public void loadLearnChooseSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, boolean reInit) throws Throwable {
		
		learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		
		learnProperties.langEn = null;
		learnProperties.langHu = null;

		if (reInit) {
			curPlayItemIndex = -1;
			curWordCode = "";
			myPlayMp3.playOperationV = new MyVector();
			
			myLearnPanelInputs.clear();
			last4MyWordData = new MyVector();
			
			MyDataStore learnWords = AppUtil.getSysDataDb().getLearnWords(
					learnProperties.moduleCategorySubCategory, 
					null, 
					true,
					true,
					learnProperties.displayKnown,
					learnProperties.displayUnknown,
					learnProperties.displayChecked, 
					learnProperties.displayUnchecked, 
					-1, 
					-1, 
					learnProperties.displayCheckedExample, 
					learnProperties.displayUncheckedExample, 
					true, 
					true, 
					true,
					-1);
			
			// In enhu mode with hidden answer text, words that have images are preferred.
			// Imageless rows are dropped from the back while more than min(limit, 20) rows remain.
			// Example: 30 rows, 12 of them imageless, displayUnknownCount 0, so the limit is 100
			// and the floor 20; imageless rows are removed from the end until 20 rows are left or
			// the scan reaches row 0.
			if (learnProperties.enhuWordMode && learnProperties.hideHuText) {
				
				// Korlátozzuk a szavak számát, de azért maradjon minimum 20 has kép van:
				int newWordMaxCount = 100;
				if (learnProperties.displayUnknownCount > 0) {
					newWordMaxCount = learnProperties.displayUnknownCount;					
				}
				
				// Hátulról kezdve kivesszük a kép nélküli szavakat:
				int wordColNum = learnWords.getColumnNumber("word_code");
				for (int p = learnWords.getRowCount()-1; p >= 0; p--) {
					if (learnWords.getRowCount() > Math.min(newWordMaxCount, 20)) {														
						String mpWordCode = learnWords.getStringValueAt(p, wordColNum);
						if (!MyWordData.isImageExists(mpWordCode)) {
							learnWords.removeRow(p);
						}
					} else {
						break;
					}
				}
				// Ha kell akkor viszont a szószámot a legfelső limitre redukáljuk:
				while(learnWords.getRowCount() > newWordMaxCount) {
					learnWords.removeRow(0);
				}								
			}
			
			// Applies the requested word count in every mode, again trimming from the front of the
			// list.
			if (learnProperties.displayUnknownCount > 0) {
				while(learnWords.getRowCount() > learnProperties.displayUnknownCount) {
					learnWords.removeRow(0);
				}				
			}
			
			myLearnPanelInputs.playItemWordCodeV = learnProperties.makePlayItemWordCodeV(learnWords);
			
			// An empty list leaves nothing to drill, so the player is stopped and the panel closes
			// before any view is built.
			if (myLearnPanelInputs.playItemWordCodeV.size() == 0) {
				MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_));
				myPlayMp3.stopPlay();
				myStackMainPanel.goBack(false);
				return;
			}			
		}
		
		// Inflates a fresh layout on every call, including the restart through rePlay.
		loadLearnChoosePanel3();
	}
	
	// Lejátssza a megadott szavakat, a végén visszalép.
	public void loadLearnChoosePanel2PlayThenGoBack(
			MyLearnProperties learnProperties, 
			MyLearnPanelInputs myLearnPanelInputs,
			MyLearnPanelResults learnPanelResults,
			MyVector allLearnPanelResultsV,
			MyQuizHeaderXml curQuizHeaderXml
			) throws Throwable {
		
		// Takes over the caller's settings, inputs and results objects as shared references, so
		// scores added here land in the caller's learnPanelResults.
		this.learnProperties = learnProperties;
		this.myLearnPanelInputs = myLearnPanelInputs;
		this.learnPanelResults = learnPanelResults;
		this.allLearnPanelResultsV = allLearnPanelResultsV;
		this.curQuizHeaderXml = curQuizHeaderXml;
		
		// Resets the position and the queue but keeps the supplied word list, so playback starts
		// again from its first word.
		curPlayItemIndex = -1;
		curWordCode = "";
		myPlayMp3.playOperationV = new MyVector();
		
		// Makes rePlay close the panel once the supplied list is exhausted.
		this.isCloseAtReplay = true;
		
		loadLearnChoosePanel3();
	}
	
	/**
	 * Inflates the layout, looks up every view and wires the listeners, then sizes the boxes and
	 * starts the player on the queue the callers reset. Every method that touches a view field
	 * depends on this having run.
	 */
	public void loadLearnChoosePanel3() throws Throwable {
		
		playLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_learnchoose);
		SpecUtil.addSubviewInCenter(this, playLayout);
		
		curTitle = learnProperties.moduleCategorySubCategory.getTitle();
		fillStackSubPanelTitleLayout();		
		
		containerLinearLayout = (LinearLayout)playLayout.findViewById(R.id.containerLinearLayout);
		
		messageTextView =  (MyTextView)playLayout.findViewById(R.id.messageTextView);
		
		imageLinearLayout =  (LinearLayout)playLayout.findViewById(R.id.imageLinearLayout);
		
		imageImageView = (ImageView)playLayout.findViewById(R.id.imageImageView);
				
		enWordTextView = (MyTextView)playLayout.findViewById(R.id.enWordTextView);
		enWordTextView.setClickable(true);
		// The long-press search on the prompt is wired only when AppConstants.isWORDZIEGO is
		// false; it searches the text returned by getTextAtCursor.
		if (!AppConstants.isWORDZIEGO) {
			enWordTextView.setOnLongClickListener((View.OnLongClickListener)v -> {
				try {
					String cursorText = enWordTextView.getTextAtCursor();
					MyLearnUtil.opearation_SEARCH_DIALOG(myPlayMp3, learnProperties.enhuWordMode, cursorText);
				} catch(Throwable t) {
					MyUtil.msgError(t);
				}			
				return true;
			});
		}        
		enWordTextView.handleTouchPositionChange();
		
		huWordLinearLayout1 =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout1);
		huWordLinearLayout2 =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout2);
		huWordLinearLayout3 =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout3);
		huWordLinearLayout4 =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout4);
		huWordLinearLayout1a =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout1a);
		huWordLinearLayout2a =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout2a);
		huWordLinearLayout3a =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout3a);
		huWordLinearLayout4a =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout4a);
		huWordLinearLayout1b =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout1b);
		huWordLinearLayout2b =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout2b);
		huWordLinearLayout3b =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout3b);
		huWordLinearLayout4b =(LinearLayout)playLayout.findViewById(R.id.huWordLinearLayout4b);
		
		huWordTextView1 = (TextView)playLayout.findViewById(R.id.huWordTextView1);
		huWordTextView2 = (TextView)playLayout.findViewById(R.id.huWordTextView2);
		huWordTextView3 = (TextView)playLayout.findViewById(R.id.huWordTextView3);
		huWordTextView4 = (TextView)playLayout.findViewById(R.id.huWordTextView4);
		
		huWordImageView1 = (ImageView)playLayout.findViewById(R.id.huWordImageView1);
		huWordImageView2 = (ImageView)playLayout.findViewById(R.id.huWordImageView2);
		huWordImageView3 = (ImageView)playLayout.findViewById(R.id.huWordImageView3);
		huWordImageView4 = (ImageView)playLayout.findViewById(R.id.huWordImageView4);
		
		// Each answer image starts with the empty icon, so a slot without a picture does not keep
		// an earlier one.
		huWordImageView1.setImageResource(SpecUtil.getEmptyIcon());
		huWordImageView2.setImageResource(SpecUtil.getEmptyIcon());
		huWordImageView3.setImageResource(SpecUtil.getEmptyIcon());
		huWordImageView4.setImageResource(SpecUtil.getEmptyIcon());
	
		huWordImageView1.setBackgroundResource(R.drawable.selector_layout_transparent_background);
		huWordImageView2.setBackgroundResource(R.drawable.selector_layout_transparent_background);
		huWordImageView3.setBackgroundResource(R.drawable.selector_layout_transparent_background);
		huWordImageView4.setBackgroundResource(R.drawable.selector_layout_transparent_background);
		
		huWordImageView1.setFocusable(true);
		huWordImageView2.setFocusable(true);
		huWordImageView3.setFocusable(true);
		huWordImageView4.setFocusable(true);
		
		huWordImageView1.setClickable(true);
		huWordImageView2.setClickable(true);
		huWordImageView3.setClickable(true);
		huWordImageView4.setClickable(true);
		
		// Taps map the four image views to positions 0..3 of last4MyWordData; operation_DO_CHOOSE
		// ignores them while enabledChoose is false.
		huWordImageView1.setOnClickListener((View.OnClickListener)v-> {
			try {
				operation_DO_CHOOSE(0);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}
		});
		
		huWordImageView2.setOnClickListener((View.OnClickListener)v-> {
			try {
				operation_DO_CHOOSE(1);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}			
		});
		
		huWordImageView3.setOnClickListener((View.OnClickListener)v-> {
			try {
				operation_DO_CHOOSE(2);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}			
		});
		
		huWordImageView4.setOnClickListener((View.OnClickListener)v-> {
			try {
				operation_DO_CHOOSE(3);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}	
		});
		
		// A long press opens the options dialog for that position instead of choosing directly;
		// operation_DO_CHOOSE_DIALOG returns at once in quiz games.
		huWordImageView1.setOnLongClickListener((View.OnLongClickListener)v-> {
			try {
				operation_DO_CHOOSE_DIALOG(0);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}	
			return true;
		});
		
		huWordImageView2.setOnLongClickListener((View.OnLongClickListener)v-> {
			try {
				operation_DO_CHOOSE_DIALOG(1);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}	
			return true;
		});
		
		huWordImageView3.setOnLongClickListener((View.OnLongClickListener)v-> {
			try {
				operation_DO_CHOOSE_DIALOG(2);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}	
			return true;
		});
		
		huWordImageView4.setOnLongClickListener((View.OnLongClickListener)v-> {
			try {
				operation_DO_CHOOSE_DIALOG(3);
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}	
			return true;
		});
		
		enWordKnownImageView = (ImageView) playLayout.findViewById(R.id.enWordKnownImageView);
		enWordKnownImageView.setVisibility(View.GONE);
		
		playCountTextView = (TextView)playLayout.findViewById(R.id.playCountTextView);
		playCountProgressBar = (ProgressBar)playLayout.findViewById(R.id.playCountProgressBar);
		
		playStopButton =  (ImageButton)playLayout.findViewById(R.id.playStopButton);
		playStopButton.setClickable(true);
		playStopButton.setOnClickListener((View.OnClickListener)v-> {
			try {
				myPlayMp3.startOrPausePlay();
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}			
		});
		// Quiz games hide manual play control and show the timer instead, so the pace comes from
		// the queue and the countdown alone.
		if (learnProperties.isQuizGame) {
			playStopButton.setVisibility(View.GONE);
		}
		
		timerLinearLayout = (FrameLayout)playLayout.findViewById(R.id.timerFrameLayout);
		timerProgressBar = (ProgressBar)playLayout.findViewById(R.id.timerProgressBar);
		timerTextView = (TextView)playLayout.findViewById(R.id.timerTextView);
		
		if (learnProperties.isQuizGame) {
			timerLinearLayout.setVisibility(View.VISIBLE);
		} else {
			timerLinearLayout.setVisibility(View.GONE);		
		}
		
		// The flag shows the prompt side's language: the en flag in enhu mode, the hu flag
		// otherwise.
		enWordFlagImageButton = (ImageButton) playLayout.findViewById(R.id.enWordFlagImageButton);
		if (learnProperties.enhuWordMode) {	
			enWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(learnProperties.getLangEn()));
		} else  {
			enWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(learnProperties.getLangHu()));
		}
		enWordFlagImageButton.setClickable(true);
		// Tapping the flag replays the prompt word; in enhu mode with hidden prompt text it also
		// reveals that text.
		enWordFlagImageButton.setOnClickListener((View.OnClickListener)v-> {
			try {
    			if (learnProperties.enhuWordMode) {
    				MyLearnUtil.operation_PLAY_EN_WORD(learnProperties.getLangEn(), myPlayMp3, curWordData, true);
    				if (learnProperties.hideEnText) {
    					enWordTextView.setText(MyDocument.fromHtml(curWordData.us_word),TextView.BufferType.SPANNABLE);
    				}
    			} else {
    				MyLearnUtil.operation_PLAY_HU_WORD(learnProperties.getLangHu(), myPlayMp3, curWordData, curMeaningIndex);
    			}
            } catch(Throwable t) {
    			MyUtil.msgError(t);
    		}
		});		

        // Text sizes are set before changeOrientation, because changeBoxSize measures
        // enWordTextView and the measured height depends on the text size.
        setImageAndTextSize();
        
		changeOrientation(SpecUtil.isPortraitScreenOrientation());
	
		MyLearnUtil.reinitSpeakTTSWithErrorMsg();
			
		myPlayMp3.startAndPlayNext();
		
	}

	@Override
	public String getStackSubPanelTitle() throws Throwable {
		return curTitle;
	}
	
	@Override
	public void fillStackSubPanelTitleLayout() throws Throwable {
		
		// Only the panel on top of the stack updates the action bar, so a panel lower down cannot
		// overwrite the visible title and menus.
		if (!myStackMainPanel.isLastStackSubPanel(this)) {
			return;
		}
		
		String subTitle = MyUtil.fordit(R.string.Game) + " - ";		
		AppUIUtil.myAppMainPanel.setActionBarTitle(subTitle + curTitle);
		AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
    	
    	MyAppMainPanel.searchMenu.setVisible(false);
    	MyAppMainPanel.readMenu.setVisible(false);
    	MyAppMainPanel.specMenu.setVisible(false);
    	MyAppMainPanel.downloadMenu.setVisible(false);
    	
    	// otherMenu is the only menu left visible here, titled Menu; in quiz games it is hidden as
    	// well.
    	MyAppMainPanel.otherMenu.setVisible(true);
    	MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
		if (learnProperties.isQuizGame) {
			MyAppMainPanel.otherMenu.setVisible(false);
		}		
		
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
	public void activateSubPanel() throws Throwable {
	}
	
	@Override
	public void checkRefreshSubPanel() throws Throwable {
		
		if (myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
			refreshSubPanel();
		}
	}
	
	/**
	 * Reapplies the current language to the resources and clears the refresh flag; no view content
	 * is rebuilt here.
	 */
	@Override
	public void refreshSubPanel() throws Throwable {

		MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());				
		mustRefreshSubPanel = false;
	}
	
	@Override
	public void deactivateSubPanel() throws Throwable {
		
		// Leaving the panel pauses instead of stopping, so the queued operations are kept.
		if (myPlayMp3.isPlaying()) {
			myPlayMp3.pausePlay();			
		}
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
	
	@Override
	public boolean canCloseSubPanel() throws Throwable {

		// Normal drills close at once. Quiz games return false and ask for confirmation; the Yes
		// handler calls goBack itself, and games that are not practice add a warning about losing
		// points.
		if (learnProperties.isQuizGame) {
		
			DialogInterface.OnClickListener listener1 = (DialogInterface.OnClickListener)(dialog, which)-> {
				try {
					myStackMainPanel.goBack(false);
				} catch(Throwable t) {
					MyUtil.msgError(t);
				}
			};
			
			String alertMessage = MyUtil.fordit(R.string.Are_you_sure_you_want_to_go_back_);			
			if (!learnProperties.isQuizGamePractice) {
				alertMessage += "\n" + 
					MyUtil.fordit(R.string.If_you_quit_now__the_game_will_be_interrupted_and_you_will_have_fewer_points_);			
			}
			
			MyUtil.msgYesNo("", alertMessage, listener1, null, 
					MyUtil.fordit(R.string.Yes), 
					MyUtil.fordit(R.string.No));

			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void closeSubPanel() throws Throwable {

		// Audio is stopped before its test files are deleted; after the stats are closed, the
		// countdown timer and the score popup are removed as well.
		myPlayMp3.stopPlay();
		myPlayMp3.deleteTestFiles();

		AppUIUtil.myAppMainPanel.mustRefreshAll();
		
		AppUtil.getSysDataDb().updateLearnStatCloseAll();
		stopTimeTimer();
		hideScorePopupWindow();
	}
	
	@Override
	public void changeOrientation(boolean isVertical) throws Throwable {

		// Portrait stacks prompt and answers vertically, landscape puts them side by side; the box
		// sizes are then recomputed for that arrangement.
		if (isVertical) {
			containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			containerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		}
		changeBoxSize(isVertical);
	}	
		
	/**
	 * Derives one width and height shared by all four answer boxes from the screen size, the
	 * prompt text and the upper image, then caps the height against the width.
	 */
	public void changeBoxSize(boolean isVertical) {
		
		int huBoxWidth = 0;
		int huBoxHeight = 0;
		int withImageWidthHeight = 0;

		float screenWidth  = (float)SpecUtil.getScreenWidthInPxMin();
		float screenHeight = (float)SpecUtil.getScreenHeightInPxMax();
		
		// Portrait: two boxes per row share the shorter screen side less 50dp. Example at 3 px per
		// dp: (1080 - 150) / 2 = 465 px wide, and the height starts from the same 465.
		if (isVertical) {
			huBoxWidth = ((int)screenWidth - SpecUtil.dpToPx(50)) / 2;
			withImageWidthHeight = huBoxWidth;
			// When the upper picture shows, half its height comes off the box height. The height
			// is tried from the laid-out view, then from the layout params, then from an
			// unconstrained measure, because getHeight is 0 before the first layout pass.
			if (isUpperImageVisible()) {
				int upperImageHeight = imageImageView.getHeight();
				if (upperImageHeight <= 0) {
					upperImageHeight = SpecUtil.getLayoutHeight(imageImageView);
				}
				if (upperImageHeight <= 0) {
					imageLinearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					upperImageHeight = imageImageView.getMeasuredHeight();
				}
				withImageWidthHeight -= upperImageHeight / 2;
			}
			// The prompt is measured at the available width to find how tall its wrapped text will
			// be.
			int myWidthMeasureSpec = 
					View.MeasureSpec.makeMeasureSpec(SpecUtil.getScreenWidthInPxMin() - SpecUtil.dpToPx(50), View.MeasureSpec.AT_MOST);
			int myHeightMeasureSpec = 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			
			enWordTextView.measure(myWidthMeasureSpec, myHeightMeasureSpec);
						
			// 30dp of the measured height is not counted, and the rest is clamped to 0..150dp
			// before half of it is taken off. Example at 3 px per dp: 300 px measured gives 210
			// px, under the 450 px cap, so the box height drops by 105 px.
			int enWordTextHeight = enWordTextView.getMeasuredHeight() - SpecUtil.dpToPx(30);
			
			int adj = 150;
			if (enWordTextHeight > SpecUtil.dpToPx(adj)) {
				enWordTextHeight = SpecUtil.dpToPx(adj);
			}
			if (enWordTextHeight < 0) {
				enWordTextHeight = 0;
			}
			
			withImageWidthHeight = withImageWidthHeight - (enWordTextHeight / 2);
		} else {
			// Landscape: the width comes from half the longer side less 46dp (86dp in quiz games)
			// and is split between two boxes; the height is half of what the shorter side leaves
			// after 36dp, the action bar and the quiz allowance.
			int opt = 0; 
			if (learnProperties.isQuizGame) {
				opt = 40;
			}
			huBoxWidth = (int)((screenHeight / 2.0f) - SpecUtil.dpToPx(46+opt)) / 2;
			
			int actionBarHeight = SpecUtil.getActionBarHeightInPx(true);		
			int enWordTextHeight = (int)screenWidth - SpecUtil.dpToPx(36) - actionBarHeight - 
					SpecUtil.dpToPx(opt);
			withImageWidthHeight = enWordTextHeight/2;
		}
		
		
		// A doboz magasságát a szélességhez mérten is korlátozzuk, nem enhu módban jobban:
		int maxBoxHeight = huBoxWidth;
		// Example: a width of 465 in portrait outside enhu mode caps the height at 279; in
		// landscape the factor is 0.9.
		if (!learnProperties.enhuWordMode) {
			if (isVertical) {
				maxBoxHeight = (int)((double)huBoxWidth * 0.6d);
			} else {
				maxBoxHeight = (int)((double)huBoxWidth * 0.9d);				
			}
		}
		
		huBoxHeight = withImageWidthHeight;

		// The smaller of the derived height and the cap wins.
		if (maxBoxHeight <= huBoxHeight) {
			huBoxHeight = maxBoxHeight;
		}
		
		// All four slots get identical sizes whether or not they are visible.
		SpecUtil.setLayoutWidthHeight(huWordImageView1, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordImageView2, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordImageView3, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordImageView4, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordLinearLayout1, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordLinearLayout2, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordLinearLayout3, huBoxWidth, huBoxHeight);
		SpecUtil.setLayoutWidthHeight(huWordLinearLayout4, huBoxWidth, huBoxHeight);
		
		SpecUtil.setViewRoundedCorner(huWordLinearLayout1, 10);
		SpecUtil.setViewRoundedCorner(huWordLinearLayout2, 10);
		SpecUtil.setViewRoundedCorner(huWordLinearLayout3, 10);
		SpecUtil.setViewRoundedCorner(huWordLinearLayout4, 10);
		SpecUtil.setViewRoundedCorner(huWordImageView1, 3);
		SpecUtil.setViewRoundedCorner(huWordImageView2, 3);
		SpecUtil.setViewRoundedCorner(huWordImageView3, 3);
		SpecUtil.setViewRoundedCorner(huWordImageView4, 3);		
		
	}
	
	@Override
	public MyPlayMp3 getPlayMp3() throws Throwable {
		return myPlayMp3;
	}
	
	@Override
	public void startPlayPlus() {

		// Player callback: while audio runs the button shows pause and the screen is kept on.
		if (playStopButton != null) {
			playStopButton.setImageResource(R.drawable.icon_play_pause);
		}
		SpecUtil.addFlagKeepScreenOn();
	}

	@Override
	public void stopPlayPlus() {
		
		if (playStopButton != null) {
    		// When the queue is empty the play icon is replaced by the forward icon; the keep-on
    		// flag is cleared in both cases.
    		playStopButton.setImageResource(R.drawable.icon_play_play);
    		if (myPlayMp3.playOperationV.size() == 0) {
    			playStopButton.setImageResource(R.drawable.icon_play_forward);
    		}
		}
		SpecUtil.clearFlagKeepScreenOn();
	}
	
	@Override
	public void pausePlayPlus() {
		
		if (playStopButton != null) {
    		playStopButton.setImageResource(R.drawable.icon_play_play);
    		if (myPlayMp3.playOperationV.size() == 0) {
    			playStopButton.setImageResource(R.drawable.icon_play_forward);
    		}
		}
		SpecUtil.clearFlagKeepScreenOn();
	}

	/**
	 * Runs the next queued operation. Steps that finish at once call playNext themselves so the
	 * queue keeps moving; audio, WAIT and SPEAK are handed to the player helpers, while
	 * CHECK_WAIT_CHOOSE, START_TIMER, START_PAGE_MESSAGE, COUNT_DOWN and STOP do not call playNext
	 * here.
	 */
	@Override
	public void playNextPlus() throws Throwable {

		// Nothing runs after a stop, or while isMyLearnChooseSubPanelLastOpened reports false.
		if (myPlayMp3.isStoppedPlaying) {
			return;
		}
		
		if (!AppUIUtil.myAppMainPanel.isMyLearnChooseSubPanelLastOpened()) {
			return;
		}
		
		if (myPlayMp3.playOperationV.size() > 0) {
			
			// Removes from the head, so operations run in the order they were queued; byte arrays
			// are audio data played directly.
			Object curOperation = myPlayMp3.playOperationV.get(0);
			myPlayMp3.playOperationV.removeAt(0);
			
			if (curOperation instanceof byte[]) {

				byte[] speachData = (byte[]) curOperation;
				myPlayMp3.playMp3Bytes(speachData);
				
			} else if (curOperation instanceof String) {

				String operationStr = (String) curOperation;
					    			       				
    			if (operationStr.startsWith("WAIT:")) {
    			
					MyLearnUtil.operation_PLAY_WAIT(myPlayMp3, operationStr);
					
    			} else if (operationStr.startsWith("BEGIN_LAYOUT_ANIMATIONS")) {
        				
        			TransitionManager.beginDelayedTransition(this);
        			myPlayMp3.playNext();
        				
    			} else if (operationStr.startsWith("STOP_LAYOUT_ANIMATIONS")) {

        			TransitionManager.endTransitions(this);
        			myPlayMp3.playNext();
        			
        		} else if (operationStr.startsWith("SPEAK")) {
        			
    				MyLearnUtil.operation_speakTTS(myPlayMp3, operationStr);
            			
        		} else if (operationStr.equals("DISPLAYED")) {
        			// Stats are written only outside quiz games or in games against computer
        			// opponents; playNext is called between the two writes.
        			if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents) {
        				AppUtil.getSysDataDb().addToLearnWordDisplayed(curWordCode, 1);
        			} 
        			myPlayMp3.playNext();
        			if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents) {
            			AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
        			}
        		} else  if (operationStr.equals("CHECK_WAIT_CHOOSE")) {
        			// Halts the queue where an answer is awaited; operation_DO_CHOOSE and timeIsUp
        			// later replace the queue and restart it.
        			myPlayMp3.pausePlay();
        		} else  if (operationStr.startsWith("SHOWSCORE:")) {
        			// The score follows the 10-character prefix, so SHOWSCORE:35 shows +35.
        			int score = MyUtil.stringToInt(operationStr.substring(10));
        			showScorePopupWindow(score);
        			myPlayMp3.playNext();
        		} else  if (operationStr.equals("START_TIMER")) {
        			startTimeTimer();        			
        		} else  if (operationStr.equals("START_PAGE_MESSAGE")) {
        			AppUIUtil.openAndLoadLearnMessageSubPanel(
        					curQuizHeaderXml.quiz_start_page_title, 
        					curQuizHeaderXml.quiz_start_page_description, 
        					curQuizHeaderXml.quiz_start_page_image_url);
        		} else  if (operationStr.equals("COUNT_DOWN")) {   
        			AppUIUtil.openAndLoadLearnCountDownSubPanel();
        		} else  if (operationStr.equals("STOP")) {   
        			pausePlayPlus();
        		}
        		
			} else {
				
				// Objects of any other type are skipped.
				myPlayMp3.playNext();
			}
			
		} else {

			// An empty queue means the current word's sequence is finished, so the next word is
			// loaded.
			loadNext();
		}
	}

	/**
	 * Chooses the next word and meaning, fills the queue for it and restarts playback. While
	 * withStepToNextWord is false and a word has been shown, the same word is shown again;
	 * operation_NEXT sets the flag for one call to force a step.
	 */
	public void loadNext() throws Throwable {
		
		hideScorePopupWindow();
		
		int numberOfWords = myLearnPanelInputs.playItemWordCodeV.size();

		if (learnProperties.withStepToNextWord || curPlayItemIndex < 0) {

			// Previous: step back one word at meaning 0; stepping back from the first word
			// restarts the run through rePlay.
			if (isGoToPrevious) {

				isGoToPrevious = false;

				curPlayItemIndex = curPlayItemIndex - 1;
				curMeaningIndex = 0;

				if (curPlayItemIndex >= 0) {

					boolean hasValidWord =
							fillCurPlayList(curPlayItemIndex, curMeaningIndex);
					if (!hasValidWord) {
						return;
					}

					SpecUtil.addFlagKeepScreenOn();
					myPlayMp3.playNext();

				} else {

					rePlay();
				}

			} else {

				// Outside quiz games every further meaning of a word is drilled before moving on.
				// Example: a word with 3 hu meanings goes through meanings 0, 1 and 2, then the
				// next word starts at meaning 0.
				if (!learnProperties.isQuizGame
						&& curPlayItemIndex >= 0
						&& curMeaningIndex + 1 <= curWordData.hu_wordV.size()-1
						) {
					curMeaningIndex = curMeaningIndex + 1;
				} else {
					curPlayItemIndex++;
					curMeaningIndex = 0;
				}

				// Past the last word the run ends through rePlay, which restarts or closes
				// depending on isCloseAtReplay.
				if (curPlayItemIndex != -1 && curPlayItemIndex <= numberOfWords-1) {

					boolean hasValidWord =
							fillCurPlayList(curPlayItemIndex, curMeaningIndex);
					if (!hasValidWord) {
						return;
					}

					SpecUtil.addFlagKeepScreenOn();
					myPlayMp3.playNext();

				} else {

					rePlay();
				}
			}

		} else {

			// Repeat mode: the current word and meaning are shown again and their sequence is
			// queued anew.
			int curPlayItemIndexOld = curPlayItemIndex;
			boolean hasValidWord =
					fillCurPlayList(curPlayItemIndexOld, curMeaningIndex);
			if (!hasValidWord) {
				return;
			}

			SpecUtil.addFlagKeepScreenOn();
			myPlayMp3.playNext();
			return;
		}

		// Reached only after a step forward or back; the repeat branch returns before updating the
		// bar.
		fillCurProgressBar();
	}	
	
	public void addReplaceOperationV(String mpCurOperationStr) throws Throwable {	
		addReplaceOperationV(mpCurOperationStr, true);
	}	

	/**
	 * Expands a placeholder name into concrete operations for the current word via
	 * MyLearnUtil.getReplaceOperationV; isAdd true appends them at the tail, false puts them ahead
	 * of everything queued.
	 */
	public void addReplaceOperationV(String mpCurOperationStr, boolean isAdd) throws Throwable {	
		
		MyVector mpOperationV = 
				MyLearnUtil.getReplaceOperationV(learnProperties, curWordData, mpCurOperationStr);
		
		if (isAdd) {
			myPlayMp3.playOperationV.addAll(mpOperationV);
		} else {
			myPlayMp3.addOperationVAtStart(mpOperationV);
		}
	}	
		
	public void rePlay() throws Throwable {
		
		// A one-shot replay leaves the panel; otherwise a Restart toast is shown and the word list
		// is rebuilt with reInit true.
		if (isCloseAtReplay) {
			myPlayMp3.stopPlay();
			myStackMainPanel.goBack(false);
		} else {		
			MyUtil.myToast(MyUtil.fordit(R.string.Restart) + " ...");
			loadLearnChooseSubPanel(learnProperties.moduleCategorySubCategory, true);		
		}
	}
		
	public void fillCurProgressBar() {
		fillCurProgressBar(false);
	}
	
	/**
	 * Shows words reached out of the total: at index 4 of 10 the bar is at 5 of 10.
	 */
	public void fillCurProgressBar(boolean isAnimation) {
		
		int maxValue = myLearnPanelInputs.playItemWordCodeV.size();
		int curValue = curPlayItemIndex + 1;
		
		int dynamickProgressResouceId;
		if (isCloseAtReplay) {
			dynamickProgressResouceId = R.drawable.progressbar_repeat_states;
		} else {
			dynamickProgressResouceId = R.drawable.progressbar_states;
		}
		SpecUtil.updateProgressBar(playCountProgressBar, maxValue, curValue, dynamickProgressResouceId, isAnimation);
	}
	
	/**
	 * Remaining time is the limit minus the elapsed time, clamped to 0..limit. Example: a 20 s
	 * limit with 8000 ms elapsed gives 12000 of 20000 and the text 12. At 0 the timer is stopped
	 * before timeIsUp runs.
	 */
	public void fillTimeProgressBar(boolean isAnimation) throws Throwable {
		
		int maxValue = maxTimerTimeSec * 1000;
		long curValueLong = (maxTimerTimeSec * 1000) - (System.currentTimeMillis() - startTimerTime);

		if (curValueLong < 0) {
			curValueLong = 0;
		}

		if (curValueLong > maxTimerTimeSec * 1000) {
			curValueLong = maxTimerTimeSec * 1000;
		}
 
		int dynamickProgressResouceId = R.drawable.progressbar_timer_states;
		SpecUtil.updateProgressBar(timerProgressBar, maxValue, (int)curValueLong, dynamickProgressResouceId, isAnimation);
		
		Double currentSec = new Double(curValueLong) / 1000;
		currentSec = MyUtil.round(currentSec, 0);
		
		// Csak hátralévő mp-et tegyük ki!!!!
		String timerTextStr = "" + currentSec.intValue();
		timerTextView.setText(timerTextStr);
		
		if (curValueLong <= 0) {
			stopTimeTimer();
			timeIsUp();
		}			
	}
	
	/**
	 * Any running timer is cancelled and the start time reset, then the bar is drawn full before
	 * the ticks begin; each tick passes the refresh to MyUtil.post instead of touching the views
	 * from the timer callback.
	 */
	public void startTimeTimer() throws Throwable {

		timerTextView.setText("");
		
		if (timeTimer != null) {
			stopTimeTimer();
		}
		
		startTimerTime = System.currentTimeMillis();
		fillTimeProgressBar(true);
		
		timeTimer = new MyTimer();
		timeTimer.schedule(
				()-> {
					MyUtil.post(()-> {
						try {fillTimeProgressBar(false);} catch(Throwable t){MyUtil.msgError(t);}
						});
					}, 100);			
	}
	
	public void stopTimeTimer() {
		
		// With no timer this only clears the text; the null check on timerTextView covers calls
		// such as closeSubPanel before the layout exists.
		if (timeTimer != null) {
			timeTimer.cancel();
			timeTimer = null;
		}	
		
		if (timerTextView != null) {
			timerTextView.setText("");
		}
	}
	
	/**
	 * Records an unanswered result, locks the choices, tints the correct box, and replaces the
	 * queue with the correct answer's voice followed by a 1.5 s wait, so the word then advances on
	 * its own.
	 */
	public void timeIsUp() throws Throwable {
		
		if (learnPanelResults != null) {
			int timeoutTime = maxTimerTimeSec * 1000;
			learnPanelResults.addResult(
					curWordCode, 
					last4MyWordData.size(), 
					timeoutTime,
					MyLearnPanelResults.notAnsweredTimeValue, 
					MyLearnPanelResults.notAnsweredFaultValue
					);
		}
		
		enabledChoose = false;
		
		getObjectPosLayoutb(getOkLastWordDataIndex()).setBackgroundColor(MyColor.getColor("#22007700"));

		MyVector operationV = new MyVector();

		// In enhu mode the correct hu meaning is played from its mp3 when one exists for
		// curMeaningIndex, otherwise spoken by TTS, and quiz words skip it; in the other mode the
		// en word is used. A repeat count of 0 leaves the answer silent.
		if (learnProperties.enhuWordMode) {
			if (curQuizXml == null && learnProperties.repeatHuWordCount != 0) {	
    			if (curWordData.hu_word_mp3V.size() > 0 && curMeaningIndex <= curWordData.hu_word_mp3V.size()-1) {
    				operationV.add(curWordData.hu_word_mp3V.get(curMeaningIndex));
    		   	} else {
    		   		operationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu()) + curWordData.hu_wordV.get(curMeaningIndex));
    		   	}								
	    	}	    
		} else {
			if (learnProperties.repeatEnWordCount != 0) {
				if (curWordData.us_word_mp3 != null) {
					operationV.add(curWordData.us_word_mp3);
	   		   	} else {
	   		   		operationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangEn()) + curWordData.us_word);
	   		   	}							
			}
		}

		operationV.add("WAIT:1500");

		if (learnProperties.isQuizGame) {
			stopTimeTimer();
		}
			
		// The swap is posted: the player is stopped, emptied and restarted with the new sequence
		// at its head, so no leftover step of the word's sequence runs after it.
		MyUtil.post(()-> {
			try {
				myPlayMp3.stopPlay();
				myPlayMp3.playOperationV.removeAllElements();
				myPlayMp3.addOperationVAtStart(operationV);
				myPlayMp3.startAndPlayNext();
			} catch(Throwable t) {
				MyUtil.msgError(t);
			}			
		});		
	}
	
	
	/**
	 * Position of the correct word after the shuffle, or -1 if it is absent; callers use it as a
	 * slot index.
	 */
	public int getOkLastWordDataIndex() {		
		return getLastWordDataIndex(curWordData);
	}
	
	/**
	 * Matches on word_code, not identity, and the first match wins.
	 */
	public int getLastWordDataIndex(MyWordData myWordData) {		
		// Adjuk vissza a MyWordData sorszámát az Obejct listából.
		for (int p = 0; p < last4MyWordData.size(); p++) {
			MyWordData mp = (MyWordData) last4MyWordData.get(p);
			if (mp.word_code.equals(myWordData.word_code)) {
				return p;
			}
		}
		return -1;
	}
	
	/**
	 * Builds up to four choices with the correct word included, from three sources in priority
	 * order, each ending with a shuffle: the wrong answers prepared in the inputs, then the quiz's
	 * stored wrong answers, then vocabulary words added by completeMyWordDataV.
	 */
	public void init4MyWordData() throws Throwable {
		
		last4MyWordData.removeAllElements();
		curWordData.initForSpeach();
		
		// Első a jó válasz:
		last4MyWordData.add(curWordData);
		
		// Az előre megadott rossz válaszok ehhez a szóhoz:
		MyVector almostWordDataV = myLearnPanelInputs.getWrongAnswerV(curWordData.word_code);
		
		if (almostWordDataV != null && almostWordDataV.size() > 0) {
			
			// Stops at four choices; a candidate whose word_code is empty skips the duplicate
			// check and is always added while there is room.
			for (int p = 0; p < almostWordDataV.size() && last4MyWordData.size() < 4; p++) {

				MyWordData mp1 = MyWordData.toMyWordData(almostWordDataV.get(p));

				// Ne legyen már a last4MyWordData-ban ez a szó:
				boolean isDuplicate = false;
				if (!MyUtil.isEmpty(mp1.word_code)) {
					for (int p1 = 0; p1 < last4MyWordData.size(); p1++) {
						MyWordData mp = (MyWordData) last4MyWordData.get(p1);
						if (mp.word_code.equals(mp1.word_code)) {
							isDuplicate = true;
							break;
						}
					}
				}

				if (!isDuplicate) {
					last4MyWordData.add(mp1);
				}
			}	
			
			MyUtil.shuffle(last4MyWordData);
			
			return;
		}
		
		// Ha ez egy speciális QUIZ szó, akkor a mentett rossz válaszait használjuk:
		if (curQuizXml != null) {
		
			// Asks the quiz for its wrong answers with 4 as the limit argument, and appends all
			// that it returns.
			almostWordDataV = curQuizXml.getWrongAnswerV(curWordData.word_code, 4);
    		if (almostWordDataV != null && almostWordDataV.size() > 0) {
    			
    			last4MyWordData.addAll(almostWordDataV);
    			MyUtil.shuffle(last4MyWordData);

    			return;
    		}
		}
		
		// Ha ide jöttünk akkor a szókincsből kell összerakni a hiányzó szavakat.
		String secondaryModulesCode = MyLearnUtil.getSecondaryModulesCode(almostWordDataV);

		// Fills last4MyWordData up to 4 from the list's module, category and subcategory, given
		// the words in play and the hide-text, quiz and quiz-word flags.
		MyLearnUtil.completeMyWordDataV(
				4, 
				last4MyWordData,
				learnProperties.firstModuleCode(),
				learnProperties.firstCategoryCode(),
				learnProperties.firstSubCategoryCode(),
				secondaryModulesCode,
				myLearnPanelInputs.playItemWordCodeV,
				this.curHideHuText,
				this.learnProperties.isQuizGame,
				curWordData.isQuizWord()
				);

		MyUtil.shuffle(last4MyWordData);
	}

	/**
	 * Prepares word plItemIndex at meaning curMeaningIndex: resets the per-word state, renders the
	 * prompt and answer boxes, then appends the word's operation sequence; callers call playNext
	 * afterwards to begin it. It returns true on every path.
	 */
	public boolean fillCurPlayList(final int plItemIndex, int curMeaningIndex) throws Throwable {		
		
		enabledChoose = true;
		faultCount = 0;
		
		this.curWordData = myLearnPanelInputs.getMyWordData(plItemIndex);
		this.curMeaningIndex = curMeaningIndex;
		curWordData.initForSpeach();
		curWordCode = curWordData.word_code;

		curQuizXml = null;
		// A quiz word gets its own MyQuizXml, parsed from quiz_xml together with the en text and
		// the first hu text.
		if (curWordData.isQuizWord()) {
			curQuizXml = new MyQuizXml();
			curQuizXml.setQuizXml(curWordData.quiz_xml, curWordData.getEn(), curWordData.getHu(0));
		}
		
		messageTextView.setVisibility(View.GONE);
		
		if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents) {
			AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
		} 

		if (curQuizXml != null) {
			enWordFlagImageButton.setVisibility(View.GONE);
		} else {
			enWordFlagImageButton.setVisibility(View.VISIBLE);	
		}
		
		// Integer division truncates the limit, so 15500 ms becomes 15 s.
		maxTimerTimeSec = myLearnPanelInputs.getMaxTimeMillisec(learnProperties.learnMode, curWordCode) / 1000;
		
		// Starts a transition so the text and box changes below animate.
		TransitionManager.beginDelayedTransition(this);
		
		if (learnProperties.enhuWordMode) {
			// With hideEnText the prompt shows ? until the flag is tapped or an answer is chosen.
			if (learnProperties.hideEnText) {
				enWordTextView.setText(MyDocument.fromHtml("?"),TextView.BufferType.SPANNABLE);
			} else {
				enWordTextView.setText(MyDocument.fromHtml(curWordData.us_word),TextView.BufferType.SPANNABLE);
			}
		} else {
			// In the other direction the prompt is the hu meaning at curMeaningIndex.
			enWordTextView.setText(MyDocument.fromHtml((String) curWordData.hu_wordV.get(this.curMeaningIndex)),TextView.BufferType.SPANNABLE);
		}
		
		// Clears the feedback tints left by the previous word.
		huWordLinearLayout1b.setBackgroundColor(Color.TRANSPARENT);
		huWordLinearLayout2b.setBackgroundColor(Color.TRANSPARENT);
		huWordLinearLayout3b.setBackgroundColor(Color.TRANSPARENT);
		huWordLinearLayout4b.setBackgroundColor(Color.TRANSPARENT);
					
		// Answer text is hidden only in enhu hide mode and only when the current meaning has an
		// image, so text-only words stay readable.
		curHideHuText = false;
		if (learnProperties.enhuWordMode && learnProperties.hideHuText) {
			curHideHuText = true;				
		}
		if (!curWordData.hasImage(curMeaningIndex)) {
			curHideHuText = false;
		}
		
		// Called after curQuizXml and curHideHuText are set, since init4MyWordData reads both.
		init4MyWordData();
		
		setImageAndTextSize();		
		changeBoxSize(SpecUtil.isPortraitScreenOrientation());			

		// Az aktuális, helyes képet rakjuk a felsö nagy Image-ba.
		MyWordData okMyData = (MyWordData) last4MyWordData.get(getOkLastWordDataIndex());
		fillUpperImage(okMyData, 0);
		
		// Slots beyond the number of choices become INVISIBLE, not GONE, so the grid keeps its
		// shape; only the correct word uses curMeaningIndex, distractors use meaning 0.
		for (int p = 0; p <= 3; p++) {				
			if (p <= last4MyWordData.size()-1) {

				getObjectPosLayout(p).setVisibility(View.VISIBLE);
				fillImage((MyWordData)last4MyWordData.get(p), p, p == getOkLastWordDataIndex() ? this.curMeaningIndex : 0);
				fillText((MyWordData)last4MyWordData.get(p), p, p == getOkLastWordDataIndex() ? this.curMeaningIndex : 0, curHideHuText);
				
			} else {					
				getObjectPosLayout(p).setVisibility(View.INVISIBLE);
			}				
		}
		
		// The intro page and the countdown are queued only for the first word of the list.
		if (curQuizHeaderXml != null && !curQuizHeaderXml.isEmpty() && plItemIndex == 0) {
			myPlayMp3.playOperationV.add("START_PAGE_MESSAGE");
		}
		
		if (learnProperties.isQuizGame && plItemIndex == 0) {
			myPlayMp3.playOperationV.add("COUNT_DOWN");
		}
		
		if (learnProperties.isQuizGame) {
			myPlayMp3.playOperationV.add("START_TIMER");
		}
		
		// Sequence order: optional intro, countdown and timer, then DISPLAYED for stats, start of
		// animations, voice steps, end of animations, and CHECK_WAIT_CHOOSE to wait for a tap.
		myPlayMp3.playOperationV.add("DISPLAYED");
		myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
		
		if (learnProperties.enhuWordMode) {
			
    		if (curQuizXml == null) {
    			// The prompt voice repeats repeatEnWordCount times, with a wait placeholder
    			// between repeats unless the last important operation is already a wait; the first
    			// pass may add the br recording, and the en word in hu voice followed by the en
    			// word again.
    			for (int p = 1; p <= learnProperties.repeatEnWordCount; p++) {
	    			if (p != 1 && !myPlayMp3.isLastImportantOperationWait()) {
	    				addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");
	    			}
					addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
    				if (p == 1) {

    					if (curWordData.br_word_mp3 != null) {
    						myPlayMp3.playOperationV.add("WAIT:500");
    						addReplaceOperationV("ADD_OPERATION_BR_WORD_VOICE");
    					}
    					
    					if (learnProperties.withEnWordInHu) {
    						myPlayMp3.playOperationV.add("WAIT:500");
    						addReplaceOperationV("ADD_OPERATION_US_WORD_IN_HU_VOICE");
    						addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
    					}
    				}
    			}
    		}
    		
	    	// Examples are queued only when one exists for the current meaning index.
	    	for (int p = 1; p <= learnProperties.repeatEnExampleCount; p++) {	    		
	    		if (curWordData.us_exampleV.size() > 0 && curMeaningIndex <= curWordData.us_exampleV.size()-1) {
	    			
	    			if (!myPlayMp3.isLastImportantOperationWait()) {
	    				addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
	    			}			    				
	    			
	    			addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:" + curMeaningIndex);
	    			
	    		}
	    	}
		} else {
			
			// Same pattern for the other direction, using hu words and hu examples.
			for (int p = 1; p <= learnProperties.repeatHuWordCount; p++) {
    			if (p != 1 && !myPlayMp3.isLastImportantOperationWait()) {
    				addReplaceOperationV("ADD_OPERATION_WAIT_BETWEEN_HU_HU_WORDS");
    			}
				addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:" + curMeaningIndex);
			}

	    	for (int p = 1; p <= learnProperties.repeatHuExampleCount; p++) {	    		
	    		if (curWordData.hu_exampleV.size() > 0 && curMeaningIndex <= curWordData.hu_exampleV.size()-1) {
	    			
	    			if (!myPlayMp3.isLastImportantOperationWait()) {
	    				addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");
	    			}			    				
	    			
	    			addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:" + curMeaningIndex);
	    			
	    		}
	    	}
	    }
		myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");
		myPlayMp3.playOperationV.add("CHECK_WAIT_CHOOSE");
		// Runs after the whole sequence is queued, so it sees every wait next to a TTS step.
		myPlayMp3.deleteWaitsBeforeTTS();			
		
		String plus = "";
		// The plus appears when the list size equals displayUnknownCount, for example 3/10+.
		if (learnProperties.displayUnknownCount > 0 && learnProperties.displayUnknownCount == myLearnPanelInputs.playItemWordCodeV.size()) {
			plus = "+";
		}
		String tText = "" + (plItemIndex + 1) + "/" + myLearnPanelInputs.playItemWordCodeV.size() + plus;
		playCountTextView.setText(tText);
		
		updateWordKnownImageView();
		
		return true;
	}

	/**
	 * Maps positions 0..3 to a slot's view; any other position yields null, as do the three
	 * lookups below.
	 */
	public TextView getObjectPosTextView(int p) {
		
		TextView layout = null;
		
		if (p == 0) {
			layout = huWordTextView1;
		} else if (p == 1) {
			layout = huWordTextView2;
		} else if (p == 2) {
			layout = huWordTextView3;
		} else if (p == 3) {
			layout = huWordTextView4;
		}
		
		return layout;
	}	
	
	public LinearLayout getObjectPosLayout(int p) {
		
		LinearLayout layout = null;
		
		if (p == 0) {
			layout = huWordLinearLayout1;
		} else if (p == 1) {
			layout = huWordLinearLayout2;
		} else if (p == 2) {
			layout = huWordLinearLayout3;
		} else if (p == 3) {
			layout = huWordLinearLayout4;
		}
		
		return layout;
	}	
	
	public LinearLayout getObjectPosLayouta(int p) {
		
		LinearLayout layout = null;
		
		if (p == 0) {
			layout = huWordLinearLayout1a;
		} else if (p == 1) {
			layout = huWordLinearLayout2a;
		} else if (p == 2) {
			layout = huWordLinearLayout3a;
		} else if (p == 3) {
			layout = huWordLinearLayout4a;
		}
		
		return layout;
	}
	
	public LinearLayout getObjectPosLayoutb(int p) {
		
		LinearLayout layout = null;
		
		if (p == 0) {
			layout = huWordLinearLayout1b;
		} else if (p == 1) {
			layout = huWordLinearLayout2b;
		} else if (p == 2) {
			layout = huWordLinearLayout3b;
		} else if (p == 3) {
			layout = huWordLinearLayout4b;
		}
		
		return layout;
	}	
	
	public ImageView getObjectPosImageView(int p) {
		
		ImageView iv = null;
		
		if (p == 0) {
			iv = huWordImageView1;
		} else if (p == 1) {
			iv = huWordImageView2;
		} else if (p == 2) {
			iv = huWordImageView3;
		} else if (p == 3) {
			iv = huWordImageView4;
		}
		
		return iv;
	}	
	
	/**
	 * Quiz words show the upper picture when their first image URL is non-empty; other words show
	 * it only outside enhu mode, where the answer boxes carry no images.
	 */
	public boolean isUpperImageVisible() {
		if (curQuizXml != null) {
			return !MyUtil.isEmpty(curQuizXml.image_url(0));
		} else {
			return !learnProperties.enhuWordMode;
		}
	}
	
	public void fillUpperImage(MyWordData inMyWordData, int myMeaningIndex){
				
		if (isUpperImageVisible()) {
			
			// For the current quiz word the quiz's image 0 replaces the word's own, with an empty
			// URL treated as none; an imageSize of 0 or a missing image collapses the area.
			Object inImage = inMyWordData.getImage(myMeaningIndex);
			if (curQuizXml != null && inMyWordData == curWordData) {
				inImage = curQuizXml.image_url(0);
				if ("".equals(inImage)) {
					inImage = null;
				}
			}
			
			if (!"0".equals(learnProperties.imageSize) && inImage != null) {
				
				imageLinearLayout.setVisibility(View.VISIBLE);
				
				MyImageDownload.displayImage(inImage, imageImageView, imageLinearLayout);
				
			} else {
				
				imageLinearLayout.setVisibility(View.GONE);
			}			
		} else {
			imageLinearLayout.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * In enhu mode a slot with an image wraps its height to the picture; without one, or in the
	 * other mode, it shows the empty icon and fills its parent. The current quiz word uses the
	 * quiz's image 1.
	 */
	public void fillImage(MyWordData inMyWordData, int inHuWordIndex, int myMeaningIndex){
		
		LinearLayout layout = getObjectPosLayouta(inHuWordIndex);
		ImageView iv = getObjectPosImageView(inHuWordIndex);

		if (learnProperties.enhuWordMode) {
			
    		Object inImage = inMyWordData.getImage(myMeaningIndex);
    		if (curQuizXml != null && inMyWordData == curWordData) {
				inImage = curQuizXml.image_url(1);
				if ("".equals(inImage)) {
					inImage = null;
				}
			}
    		
    		if (!"0".equals(learnProperties.imageSize) && inImage != null) {
				
    			MyImageDownload.displayImage(inImage, iv, layout);
    			
    			layout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
			} else {
				
				iv.setImageResource(SpecUtil.getEmptyIcon());
				
    			layout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
		} else {

			iv.setImageResource(SpecUtil.getEmptyIcon());

			layout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		}		
	}
	
	/**
	 * Blanks the answer text only when both the word-level curHideHuText and the isHideHuText
	 * argument are true and that choice has an image; operation_DO_CHOOSE passes false to reveal
	 * it. The other mode shows en words as answers.
	 */
	public void fillText(final MyWordData inMyWordData, int inHuWordIndex, int myMeaningIndex, boolean isHideHuText) throws Throwable {
		
		TextView tv1 = getObjectPosTextView(inHuWordIndex);
		
		if (learnProperties.enhuWordMode) {
			
			if (curHideHuText && isHideHuText) {
				
				// Ha képes a szó, a szövegét elrejtjük:
				if (inMyWordData.hasImage(myMeaningIndex)) {
					tv1.setText("");
				} else {
					tv1.setText(MyDocument.fromHtml((String) inMyWordData.hu_wordV.get(myMeaningIndex)),TextView.BufferType.SPANNABLE);
				}
				
			} else {
				tv1.setText(MyDocument.fromHtml((String) inMyWordData.hu_wordV.get(myMeaningIndex)),TextView.BufferType.SPANNABLE);
			}
			
		} else {

			tv1.setText(MyDocument.fromHtml(inMyWordData.us_word),TextView.BufferType.SPANNABLE);
        }
	}

	/**
	 * Shows the known badge, chosen by the checked count, only for words the database marks as
	 * known.
	 */
	public void updateWordKnownImageView() throws Throwable {
		
		boolean isKnown = AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code);
		int checkedCount = AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);

		if (!isKnown) {
			enWordKnownImageView.setVisibility(View.GONE);
		} else {
			int checkedImageResId = AppUIUtil.getKnownCheckedImageId(checkedCount);
			enWordKnownImageView.setImageResource(checkedImageResId);
			enWordKnownImageView.setVisibility(View.VISIBLE);
		}			
	}		
	
	/**
	 * Base prompt text size in dp, captured from the layout the first time sizing runs; scaling
	 * always starts from it, so repeated calls do not compound.
	 */
	private int originalTextSizeDp = 0;
	public void setImageAndTextSize() throws Throwable {
		
		if (originalTextSizeDp == 0) {
			// Na itt elég figyeni hogy a design dinnen milyen méretü lesz
			// mert a szoveget változtathatjuk, és ahhoz kell a bázis:
			originalTextSizeDp = (int) SpecUtil.pxToDp(enWordTextView.getTextSize());
		}
    	
        // Example: a base of 20 dp with M gives 26 dp for the answers; a prompt or first answer
        // text over 100 characters multiplies the prompt by 0.8, and a visible upper image by
        // another 0.8, so the prompt gets 26 × 0.64 = 16.64 dp.
        float changeToFloat = 1.0f;
        if ("XS".equals(learnProperties.textSize)) {
        	changeToFloat = 0.7f;
        }
        if ("S".equals(learnProperties.textSize)) {
        	changeToFloat = 1.0f;
        }
        if ("M".equals(learnProperties.textSize)) {
        	changeToFloat = 1.3f;
        }
        if ("L".equals(learnProperties.textSize)) {
        	changeToFloat = 1.6f;
        }
        if ("XL".equals(learnProperties.textSize)) {
        	changeToFloat = 1.9f;
        }        
        
        changeToFloat = changeToFloat * originalTextSizeDp;
        
        float curSize = 1.0f; 
    	if (curWordData != null) {
        	String enText = curWordData.getEn();
        	if (enText != null && enText.length() > 100) {
        		curSize = 0.8f;
        	}
        	String huText = curWordData.getHu(0);
        	if (huText != null && huText.length() > 100) {
        		curSize = 0.8f;
        	}        	
			if (isUpperImageVisible()) {
        		curSize = curSize * 0.8f;
        	}        	
    	}
    	
    	// EN szó méret:
    	enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeToFloat * curSize);
    	
        // HU szó méret:
        huWordTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeToFloat);
        huWordTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeToFloat);
        huWordTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeToFloat);
        huWordTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, changeToFloat);

        // Felsö nagy kép méret:
        imageImageView.setVisibility(View.VISIBLE);
        if ("0".equals(learnProperties.imageSize)) {
        	imageImageView.setVisibility(View.GONE);
        } else {
        	// The upper image width is a share of the shorter screen side at a 3:2 aspect, so 1080
        	// px at S gives 540 × 360; an unrecognised size code keeps the full width.
        	int imageNewWidth = SpecUtil.getScreenWidthInPxMin();
        	
        	String calcImageSize = learnProperties.imageSize;
        	// Quiz images whose first author string contains a particular site name are forced to
        	// the smallest size.
        	if (curQuizXml != null) {
        		String imageAuthor = curQuizXml.image_author(0);
        		if (imageAuthor != null && imageAuthor.indexOf("grammar-quizzes.com") != -1) {
        			calcImageSize = "XXS";
        		}
        	}
        	
        	if ("XXS".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.3f);
        	} else if ("XS".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.4f);
        	} else if ("S".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.5f);
        	} else if ("M".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.6f);
        	} else if ("L".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.7f);
        	} else if ("XL".equals(calcImageSize)) {
            	imageNewWidth = (int)(imageNewWidth * 0.8f);
        	}
            	
        	int imageNewHeight = (int)(imageNewWidth / 1.5f);
        	SpecUtil.setLayoutWidthHeight(imageImageView, imageNewWidth, imageNewHeight);
        }        
	}
		
	/**
	 * Options dialog for one slot: choose it, choose it and mark it known when the word is neither
	 * known nor checked, and search parts of the slot's text; it is not shown in quiz games.
	 */
	public void operation_DO_CHOOSE_DIALOG(int jId) throws Throwable {
		
		if (learnProperties.isQuizGame) {
			return;
		}
		
		if (myPlayMp3.isPlaying()) {
			myPlayMp3.pausePlay();
		}
		
		MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Special_operations));
		
		myAlert.addButton(MyUtil.replaceAll(MyUtil.fordit(R.string.Select_), ":", ""), 
				()-> {try {operation_DO_CHOOSE(jId);} catch(Throwable t) {MyUtil.msgError(t);}});

		if (!AppUtil.getSysDataDb().isLearnWordKnown(curWordCode) && 
				AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0) {
			myAlert.addButton(MyUtil.replaceAll(MyUtil.fordit(R.string.Select_), ":", "") + " + " + 
					MyUtil.fordit(R.string.Known), 
					()-> {try {operation_DO_CHOOSE(jId, true);} catch(Throwable t) {MyUtil.msgError(t);}});
		}	
		
		if (!AppConstants.isWORDZIEGO) {
		
			TextView tv1 = getObjectPosTextView(jId);
			if (tv1 != null) {
				
				String searchStr = tv1.getText().toString();
				// Splits the slot's text into searchable parts, one button each; the flag passed
				// is the negation of enhuWordMode.
				MyVector searchStrV = MySearchableTextParts.getSearchableParts(!learnProperties.enhuWordMode, searchStr);
				for (int p = 0; p < searchStrV.size(); p++) {
					
					String curSearchStr = (String) searchStrV.get(p);
					myAlert.addButton(MyUtil.fordit(R.string.Search) + ": "+ curSearchStr, 
							()-> {try {MyLearnUtil.opearation_SEARCH(!learnProperties.enhuWordMode, curSearchStr);} catch(Throwable t) {MyUtil.msgError(t);}});
				}
			}
		}		
		
		myAlert.addCancelButton();
		myAlert.show();				
	}	
	
	public void operation_DO_CHOOSE(int jId) throws Throwable {
		
		operation_DO_CHOOSE(jId, false);
	}

	/**
	 * Handles a tap on slot jId. A wrong tap adds a fault and a red tint but keeps choosing open;
	 * the correct tap records the result with elapsed time and faults, tints the slot green, can
	 * mark the word known, and swaps the queue for the score, the answer voice and waits, so the
	 * next word follows.
	 */
	public void operation_DO_CHOOSE(int jId, boolean setToKnown) throws Throwable {
		
		if (!enabledChoose) {
			return;
		}
		
		if (learnProperties.enhuWordMode) {
			if (learnProperties.hideEnText) {
				enWordTextView.setText(MyDocument.fromHtml(curWordData.us_word),TextView.BufferType.SPANNABLE);
			}
			// In hide mode the tapped slot's text is revealed, with the correct slot showing
			// curMeaningIndex.
			if (curHideHuText) {
				if (jId == 0) {
					fillText((MyWordData) last4MyWordData.get(0), 0, getOkLastWordDataIndex() == 0 ? curMeaningIndex : 0, false);
				}
				if (jId == 1) {
					fillText((MyWordData) last4MyWordData.get(1),1, 1 == getOkLastWordDataIndex() ? curMeaningIndex : 0, false);
	            }
				if (jId == 2) {
					fillText((MyWordData) last4MyWordData.get(2),2, 2 == getOkLastWordDataIndex() ? curMeaningIndex : 0, false);
	            }
				if (jId == 3) {
					fillText((MyWordData) last4MyWordData.get(3),3, 3 == getOkLastWordDataIndex() ? curMeaningIndex : 0, false);
	            }
			}
		}
		
		boolean isCorrect = jId == getOkLastWordDataIndex() ? true : false;

		if (learnPanelResults != null) {
			MyWordData mdData = (MyWordData) last4MyWordData.get(jId);
			// Every tap, right or wrong, is passed to setFirstAnswerWordCode.
			learnPanelResults.setFirstAnswerWordCode(curWordCode, mdData.word_code);
		}		

		if (!isCorrect) {
			faultCount++;
			getObjectPosLayoutb(jId).setBackgroundColor(
					MyColor.getColorWithAlpha(
							SpecUtil.getResourceColor(R.color.MyRed3), 150));
		} else {

			int score = 0;
			if (learnPanelResults != null) {
				int timeoutTime = maxTimerTimeSec * 1000;
				int takenTime = (int) (System.currentTimeMillis() - startTimerTime);		
				score = learnPanelResults.addResult(
						curWordCode, 
						last4MyWordData.size(), 
						timeoutTime, 
						takenTime, 
						faultCount
						);
			}
			enabledChoose = false;

			getObjectPosLayoutb(jId).setBackgroundColor(MyColor.getColorWithAlpha(SpecUtil.getResourceColor(R.color.MyGreen3), 150));
			if (setToKnown) {
				operation_KNOWN_WORD(); 
			}

			MyVector operationV = new MyVector();

			// Quiz sequence: score popup, answer voice, an extra 1 s wait, then 1.5 s; other modes
			// skip the score and the extra wait.
			if (learnProperties.isQuizGame) {
				operationV.add("SHOWSCORE:" + score);
			}

			if (learnProperties.enhuWordMode) {
				if (curQuizXml == null && learnProperties.repeatHuWordCount != 0) {	
	    			if (curWordData.hu_word_mp3V.size() > 0 && curMeaningIndex <= curWordData.hu_word_mp3V.size()-1) {
	    				operationV.add(curWordData.hu_word_mp3V.get(curMeaningIndex));
	    		   	} else {
	    		   		operationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu()) + curWordData.hu_wordV.get(curMeaningIndex));
	    		   	}								
		    	}	    
			} else {
				if (learnProperties.repeatEnWordCount != 0) {
					if (curWordData.us_word_mp3 != null) {
						operationV.add(curWordData.us_word_mp3);
		   		   	} else {
		   		   		operationV.add(MyLearnUtil.getSpeakStr(learnProperties.getLangEn()) + curWordData.us_word);
		   		   	}							
				}
			}

			if (learnProperties.isQuizGame) {
				operationV.add("WAIT:1000");
			}

			operationV.add("WAIT:1500");

			if (learnProperties.isQuizGame) {
				stopTimeTimer();
			}
				
			MyUtil.post(()-> {
				try {
					myPlayMp3.stopPlay();
					myPlayMp3.playOperationV.removeAllElements();
					myPlayMp3.addOperationVAtStart(operationV);
					myPlayMp3.startAndPlayNext();
				} catch(Throwable t) {
					MyUtil.msgError(t);
				}			
			});		
			
			return;
		}		
	}	

	/**
	 * Menu for normal drills: search, add to own list, previous, next, a known or unknown toggle
	 * offered only while the checked count is 0, and settings.
	 */
	public void operation_OTHER_MENU() throws Throwable {
		
		if (learnProperties.isQuizGame) {
			return;
		}		

		if (myPlayMp3.isPlaying()) {
			myPlayMp3.pausePlay();
		}
		
		MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Special_operations));
		
		myAlert.addButton(MyUtil.fordit(R.string.Search_in_dictionaries),
				()-> {try {AppUIUtil.openAndLoadSearchSubPanel();} catch(Throwable t) {MyUtil.msgError(t);}});	
		
		myAlert.addButton(MyUtil.fordit(R.string.Add_to_your_own_word_list), 
				()-> {try {MyLearnUtil.operation_ADD_TO_LIST(curWordCode);} catch(Throwable t) {MyUtil.msgError(t);}});
		
		myAlert.addButton(MyUtil.fordit(R.string.Previous), 
				()-> {try {operation_PREVIOUS();} catch(Throwable t) {MyUtil.msgError(t);}});
				
		myAlert.addButton(MyUtil.fordit(R.string.Next), 
				()-> {try {operation_NEXT();} catch(Throwable t) {MyUtil.msgError(t);}});

		if (AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code) == 0) {
			if (AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code)) {
				myAlert.addButton(MyUtil.fordit(R.string.Unknown), 
						()-> {try {operation_UNKNOWN_WORD();} catch(Throwable t) {MyUtil.msgError(t);}});
			} else {
				myAlert.addButton(MyUtil.fordit(R.string.Known), 
						()-> {try {operation_KNOWN_WORD();} catch(Throwable t) {MyUtil.msgError(t);}});
			}
		}
		
		myAlert.addButton(MyUtil.fordit(R.string.Other_settings___), 
				()-> {try {operation_LEARN_PARAMETERS();} catch(Throwable t) {MyUtil.msgError(t);}});
		
		myAlert.addCancelButton();
		myAlert.show();
	}
	
	/**
	 * Pauses and opens the settings panel; on return the player is stopped, layout and sizes are
	 * reapplied, the current word's queue is rebuilt, and startOrPausePlay is called.
	 */
	public void operation_LEARN_PARAMETERS() throws Throwable {
		
		myPlayMp3.pausePlay();
		
		Runnable runAfterClose = 
			() -> {
				try {
	                myPlayMp3.stopPlay();
	                changeOrientation(SpecUtil.isPortraitScreenOrientation());
	                setImageAndTextSize();
	        		fillCurPlayList(curPlayItemIndex, curMeaningIndex);
	    			myPlayMp3.startOrPausePlay();
				} catch(Throwable t) {
					MyUtil.msgError(t);
				}
	        };            
	        
		AppUIUtil.startLearnStartSubPanel(learnProperties.moduleCategorySubCategory, learnProperties, runAfterClose);		
	}
	
	/**
	 * A skip counts as not answered. The queue is cleared and the player restarted in a posted
	 * task with withStepToNextWord forced true, so loadNext moves on instead of repeating; the
	 * flag is restored once startAndPlayNext returns.
	 */
	@Override
	public void operation_NEXT() throws Throwable {
		
		if (learnPanelResults != null) {
			int timeoutTime = maxTimerTimeSec * 1000;
			learnPanelResults.addResult(
					curWordCode, 
					last4MyWordData.size(), 
					timeoutTime,
					MyLearnPanelResults.notAnsweredTimeValue, 
					MyLearnPanelResults.notAnsweredFaultValue
					);
		}
		
        myPlayMp3.stopPlay();
        myPlayMp3.playOperationV.removeAllElements();
        
		MyUtil.post(()-> {	
    		try {
    			boolean old_learnProperties_withStepToNextWord = learnProperties.withStepToNextWord;
    			learnProperties.withStepToNextWord = true; 	// Ne adódjon vissza a kezdö szó!!!
    			myPlayMp3.startAndPlayNext();
    			learnProperties.withStepToNextWord = old_learnProperties_withStepToNextWord;    			
    		} catch(Throwable t){
    			MyUtil.msgError(t);
    		}
    	});
	}
	
	@Override
	public void operation_PREVIOUS() throws Throwable {
		
		// Sets the flag that makes loadNext step back, then follows the same path as next.
		isGoToPrevious = true;
		operation_NEXT();        		
	}
	
	/**
	 * Levels the word up only when it is neither known nor checked, then refreshes the badge and
	 * logs LEARN_KNOWN.
	 */
	public void operation_KNOWN_WORD() throws Throwable {
		if (!MyUtil.isEmpty(curWordCode)) {
			if (!AppUtil.getSysDataDb().isLearnWordKnown(curWordCode) &&
					AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0) {
				MyKnownRules.levelUp(curWordCode, false);
				updateWordKnownImageView();
	            AppUtil.getSysDataDb().updateLearnStat("LEARN_KNOWN", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
			}			
		}
	}
	
	/**
	 * Mirror of operation_KNOWN_WORD: levels down only a known word with a checked count of 0,
	 * then logs LEARN_UNKNOWN.
	 */
	public void operation_UNKNOWN_WORD() throws Throwable {
		if (!MyUtil.isEmpty(curWordCode)) {
			if (AppUtil.getSysDataDb().isLearnWordKnown(curWordCode) && 
					AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode) == 0) {
				MyKnownRules.levelDown(curWordCode);
				updateWordKnownImageView();
	            AppUtil.getSysDataDb().updateLearnStat("LEARN_UNKNOWN", learnProperties.firstModuleCode(), learnProperties.firstCategoryCode(), curWordCode);
			}			
		}
	}	
	
	/**
	 * Replaces any open popup and shows +score full-width at the bottom; it is not focusable, and
	 * loadNext removes it when the next word loads.
	 */
	public void showScorePopupWindow(int score) {
		
		hideScorePopupWindow();
		
		View popupLayout = SpecUtil.loadViewFromXML(R.layout.layout_game_score);
		TextView scoreTextView = (TextView)popupLayout.findViewById(R.id.scoreTextView);
		scoreTextView.setText("+" + score);
		scorePopupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scorePopupWindow.setTouchable(true);
        scorePopupWindow.setFocusable(false);
        scorePopupWindow.setOutsideTouchable(true);
        scorePopupWindow.update(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scorePopupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
	}
	
	public void hideScorePopupWindow() {
		
		// Dismisses the popup and drops the reference, so a second call does nothing.
		if (scorePopupWindow != null) {
			scorePopupWindow.dismiss();					
			scorePopupWindow = null;
		}		
	}
	
	
}
