/*
 * Runs a spelling game in which a word is shown with some of its letters replaced by underscores,
 * and the player rebuilds it on a twelve-key on-screen keyboard. Call loadLearnWriteSubPanel or
 * loadLearnWritePanel2PlayThenGoBack first, then loadLearnWritePanel3, which builds the views and
 * starts the player. Playback runs off myPlayMp3.playOperationV, a queue of sound bytes and
 * command strings consumed by playNextPlus. fillCurPlayList queues the cues for a word, ending
 * with CHECK_WAIT_WRITE, which pauses playback while the player types. Finishing, a timeout or a
 * skip replaces the queue, and once it drains loadNext moves to the next word.
 */
package hu.lanroto.learn;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyTextView;
import hu.lanroto.util.MyCodeString;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyTimer;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyLearnWriteSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface
{
	/**
	 * Set to request a refresh; checkRefreshSubPanel acts on it and refreshSubPanel clears it.
	 */
	public boolean mustRefreshSubPanel=false;
	private MyStackMainPanel myStackMainPanel;

	
	public MyPlayMp3 myPlayMp3;
	private MyWordData curWordData;
	public String curWordCode;
	public String curTitle="";

	public MyLearnProperties learnProperties=new MyLearnProperties();

	/**
	 * Index into myLearnPanelInputs.playItemWordCodeV of the word on screen; -1 means no word is
	 * loaded yet, so the next loadNext starts at index 0.
	 */
	private int curPlayItemIndex=-1;
	


	private MyLearnPanelInputs myLearnPanelInputs=new MyLearnPanelInputs();
	/**
	 * Set by operation_PREVIOUS so that the next loadNext steps back one word instead of forward;
	 * loadNext clears it.
	 */
	private boolean isGoToPrevious=false;
	/**
	 * True while the current word accepts an answer; timeIsUp clears it so that
	 * operation_FINISH_WRITING ignores a late completion.
	 */
	private boolean enabledChoose=false;
	/**
	 * When true, rePlay leaves the panel at the end of the list instead of reloading it, and the
	 * progress bar uses the repeat drawable.
	 */
	private boolean isCloseAtReplay=false;
	/**
	 * Penalty points for the current word: +1 for each wrong key and +2 each time the word's own
	 * pronunciation is played from the flag button. A total above 2 blocks the automatic
	 * known/checked promotion.
	 */
	private int faultCount=0;

	/**
	 * The twelve key buttons in fixed order, so index i here is the button for key i of
	 * keyboardTypeInV.
	 */
	private MyVector keyboardButtonV=new MyVector();
	/**
	 * Lower-case labels of the visible keys, without duplicates and sorted. It holds the word's
	 * hidden letters plus random filler letters, up to twelve in all.
	 */
	private MyVector keyboardTypeInV=new MyVector();
	/**
	 * Hidden characters still to type, in word order and original case; element 0 is always the
	 * next expected key.
	 */
	private MyVector nextKeyboardKeyV=new MyVector();
	/**
	 * One MyCodeString per character of the word: text is the character, and an empty code means
	 * it is still shown as an underscore.
	 */
	private MyVector displayCharV=new MyVector();

	private PopupWindow scorePopupWindow;
	
	/**
	 * Seconds allowed per word in quiz mode; fillCurPlayList sets it from the word's limit in
	 * milliseconds.
	 */
	private int maxTimerTimeSec=60;
    private MyTimer timeTimer;
    /**
     * Wall-clock start of the current answer, used both for the countdown and for the answer time
     * passed to addResult.
     */
    private long startTimerTime=0;
    
	private LinearLayout playLayout;
	private LinearLayout orientation1LinearLayout;
	private LinearLayout containerLinearLayout;
	private MyTextView messageTextView;
	private LinearLayout imageLinearLayout;
    private ImageView imageImageView;
	
	private TextView enWordTextView;
	private TextView huWordTextView;
	
	private ImageView enWordKnownImageView;
	private ImageView huWordKnownImageView;
	
	private TextView playCountTextView;
    private ProgressBar playCountProgressBar;
    private ImageButton playStopButton;
    
	private FrameLayout timerLinearLayout;
    private ProgressBar timerProgressBar;
    private TextView timerTextView;
    
	private MyLearnPanelResults learnPanelResults;
	private MyVector allLearnPanelResultsV;

	/**
	 * Text size of the Hungarian word as first read from the layout, captured once so that
	 * setImageAndTextSize always scales from the same base instead of compounding.
	 */
	private int originalTextSizeDp=0;
	
	/**
	 * Only builds the player, which uses this panel as its callback target and works with the two
	 * temporary mp3 file names that closeSubPanel deletes. Construction errors are reported rather
	 * than thrown, so myPlayMp3 is left unset if creation fails.
	 */
	public MyLearnWriteSubPanel(AppCompatActivity activity,MyStackMainPanel myStackMainPanel) 
{
	super(activity);
	this.myStackMainPanel=myStackMainPanel;
	try
	{


		myPlayMp3=new MyPlayMp3(this,".test51.mp3", ".test52.mp3");
	
	}
	catch (Throwable th)
		{MyUtil.msgError(th);}
}




/**
 * With reinitPlayList the playlist is rebuilt: index, queue and inputs are reset and the word list
 * is read again from the database using the display filters in learnProperties. An empty result
 * shows a message, stops the player and closes the panel before any layout is built. Without
 * reinitPlayList the current list and index are kept and only the views are rebuilt.
 */
public void loadLearnWriteSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, boolean reinitPlayList) throws Throwable
{

	this.learnProperties.moduleCategorySubCategory=moduleCategorySubCategory;
	learnProperties.langEn=null;
	learnProperties.langHu=null;
	
	if (reinitPlayList)
	{
		curPlayItemIndex=-1;

		curWordCode="";
		

			
		myPlayMp3.playOperationV=new MyVector();

		myLearnPanelInputs.clear();

		
		MyDataStore dataStore=AppUtil.getSysDataDb().getLearnWords(
					learnProperties.moduleCategorySubCategory,null, 
					true,true,
					learnProperties.displayKnown
					,learnProperties.displayUnknown
					,learnProperties.displayChecked
					,learnProperties.displayUnchecked
					,-1
					,-1
					,learnProperties.displayCheckedExample
				    ,learnProperties.displayUncheckedExample
					,true,true,true,-1);
		
		
		myLearnPanelInputs.playItemWordCodeV=learnProperties.makePlayItemWordCodeV(dataStore);
		

		if (myLearnPanelInputs.playItemWordCodeV.size()==0)
			{
			MyUtil.msgInfo(MyUtil.fordit(R.string.No__more__suitable_words_in_this_word_list_for_the_selected_terms_));
			myPlayMp3.stopPlay();
			myStackMainPanel.goBack(false);
			return;
			}
	
	}
	
	loadLearnWritePanel3();
		
}




/**
 * Replays a list that another panel has already prepared, sharing its inputs and result objects so
 * that scores are added to the caller's records. isCloseAtReplay makes the panel go back when the
 * list runs out instead of starting over.
 */
public void loadLearnWritePanel2PlayThenGoBack(MyLearnProperties learnProperties, MyLearnPanelInputs myLearnInputs,MyLearnPanelResults learnPanelResults, MyVector allLearnPanelResultsV) throws Throwable
{

	this.learnProperties=learnProperties;
	this.myLearnPanelInputs=myLearnInputs;
	this.learnPanelResults=learnPanelResults;
	this.allLearnPanelResultsV=allLearnPanelResultsV;

	
	curPlayItemIndex=-1;
	curWordCode="";
		

		
	myPlayMp3.playOperationV=new MyVector();

	isCloseAtReplay=true; 
	
	
	loadLearnWritePanel3();
	
}




/**
 * Inflates the game layout into this panel, binds every view and wires the buttons. It then starts
 * the player with whatever queue was left by the caller, which is empty on both entry paths, so
 * playNextPlus finds nothing queued and calls loadNext to show the first word.
 */
public void loadLearnWritePanel3() throws Throwable
{


	

	playLayout=SpecUtil.loadLayoutFromXML(R.layout.layout_learnwrite);
	SpecUtil.addSubviewInCenter(this,playLayout);

	
	
	curTitle=learnProperties.moduleCategorySubCategory.getTitle();
	fillStackSubPanelTitleLayout();

	containerLinearLayout=(LinearLayout)playLayout.findViewById(R.id.containerLinearLayout);
	orientation1LinearLayout=(LinearLayout)playLayout.findViewById(R.id.orientation1LinearLayout);

	messageTextView=(MyTextView)playLayout.findViewById(R.id.messageTextView);

	imageLinearLayout=(LinearLayout)playLayout.findViewById(R.id.imageLinearLayout);
	imageImageView=(ImageView)playLayout.findViewById(R.id.imageImageView);

	
	enWordTextView=(TextView)playLayout.findViewById(R.id.enWordTextView);
	huWordTextView=(TextView)playLayout.findViewById(R.id.huWordTextView);
	
	
	enWordKnownImageView=(ImageView)playLayout.findViewById(R.id.enWordKnownImageView);
	enWordKnownImageView.setVisibility(View.GONE);
	
	huWordKnownImageView=(ImageView)playLayout.findViewById(R.id.huWordKnownImageView);
	huWordKnownImageView.setVisibility(View.GONE);

	
    
    playCountTextView=(TextView)playLayout.findViewById(R.id.playCountTextView);

    playCountProgressBar=(ProgressBar)playLayout.findViewById(R.id.playCountProgressBar);
    
    playStopButton=(ImageButton)playLayout.findViewById(R.id.playStopButton);
    playStopButton.setClickable(true);
	// Toggles the shared player; its state callbacks switch this button's icon.
	playStopButton.setOnClickListener((View v) -> {
	try
		{
		  myPlayMp3.startOrPausePlay();
		}
	catch (Throwable th)
  		{MyUtil.msgError(th);}
    });
	


    // In quiz mode the player cannot be paused by hand, and the countdown is shown instead.
    if (learnProperties.isQuizGame)
	{playStopButton.setVisibility(View.GONE);}
    
	
	
	
	timerLinearLayout=(FrameLayout)playLayout.findViewById(R.id.timerFrameLayout);

    timerProgressBar=(ProgressBar)playLayout.findViewById(R.id.timerProgressBar);
    timerTextView=(TextView)playLayout.findViewById(R.id.timerTextView);

    if (learnProperties.isQuizGame)
    	{
    	timerLinearLayout.setVisibility(View.VISIBLE);
    	}
    else
    {
		timerLinearLayout.setVisibility(View.GONE);
    }
	

    ImageButton enWordFlagImageButton=(ImageButton)playLayout.findViewById(R.id.enWordFlagImageButton);
    enWordFlagImageButton.setImageResource(AppUtil.getEnFlagImageResource(learnProperties.getLangEn()));
    enWordFlagImageButton.setClickable(true);
    // Replaying the word that has to be written is a hint, so it costs two fault points.
    enWordFlagImageButton.setOnClickListener((View v) -> {
	try
		{
		MyLearnUtil.operation_PLAY_EN_WORD(learnProperties.getLangEn(),myPlayMp3,curWordData,true);
	    faultCount+=2;
		
		}
	catch (Throwable th)
  		{MyUtil.msgError(th);}
    });
	
    ImageButton huWordFlagImageButton=(ImageButton)playLayout.findViewById(R.id.huWordFlagImageButton);
    huWordFlagImageButton.setImageResource(AppUtil.getHuFlagImageResource(learnProperties.getLangHu()));
    huWordFlagImageButton.setClickable(true);
    // The Hungarian meaning can be replayed at no cost.
    huWordFlagImageButton.setOnClickListener((View v) -> {
	try
		{
		MyLearnUtil.operation_PLAY_HU_WORD(learnProperties.getLangHu(),myPlayMp3,curWordData,0);
		
		}
	catch (Throwable th)
  		{MyUtil.msgError(th);}
    });
	

    Button keyboard11Button=(Button)playLayout.findViewById(R.id.keyboard11Button);
    Button keyboard12Button=(Button)playLayout.findViewById(R.id.keyboard12Button);
    Button keyboard13Button=(Button)playLayout.findViewById(R.id.keyboard13Button);
    Button keyboard14Button=(Button)playLayout.findViewById(R.id.keyboard14Button);
    Button keyboard15Button=(Button)playLayout.findViewById(R.id.keyboard15Button);
    Button keyboard16Button=(Button)playLayout.findViewById(R.id.keyboard16Button);
    
    Button keyboard21Button=(Button)playLayout.findViewById(R.id.keyboard21Button);
    Button keyboard22Button=(Button)playLayout.findViewById(R.id.keyboard22Button);
    Button keyboard23Button=(Button)playLayout.findViewById(R.id.keyboard23Button);
    Button keyboard24Button=(Button)playLayout.findViewById(R.id.keyboard24Button);
    Button keyboard25Button=(Button)playLayout.findViewById(R.id.keyboard25Button);
    Button keyboard26Button=(Button)playLayout.findViewById(R.id.keyboard26Button);

    
    // Cleared first because this method can run again on the same panel; order 11..16, 21..26
    // fixes which key index each button gets.
    keyboardButtonV.clear();
    keyboardButtonV.add(keyboard11Button);
    keyboardButtonV.add(keyboard12Button);
    keyboardButtonV.add(keyboard13Button);
    keyboardButtonV.add(keyboard14Button);
    keyboardButtonV.add(keyboard15Button);
    keyboardButtonV.add(keyboard16Button);
    
    keyboardButtonV.add(keyboard21Button);
    keyboardButtonV.add(keyboard22Button);
    keyboardButtonV.add(keyboard23Button);
    keyboardButtonV.add(keyboard24Button);
    keyboardButtonV.add(keyboard25Button);
    keyboardButtonV.add(keyboard26Button);
    
	

	// Sizing and orientation run before playback starts, so that the first word is laid out for
	// the current screen.
	setImageAndTextSize();
	changeOrientation(SpecUtil.isPortraitScreenOrientation());

    MyLearnUtil.reinitSpeakTTSWithErrorMsg();
    

    
    
	myPlayMp3.startAndPlayNext();



}






/**
 * Handles a tap on key keyIndex against the next expected character, ignoring case. On a match,
 * the first still-hidden cell in displayCharV is revealed. The hidden cells and nextKeyboardKeyV
 * are built in the same order and thinned together, so that cell is always the character just
 * typed. Rebuilding the keys resets any red backgrounds, and an empty list of expected keys ends
 * the word. On a miss, only the tapped key turns red, one fault is counted and the expected
 * character is shown as a toast.
 */
public void keyboardTypeInChar(int keyIndex) throws Throwable
{

    String typeInKey=(String)keyboardTypeInV.get(keyIndex);
	String inputKey=(String)nextKeyboardKeyV.get(0);

	if (inputKey.equalsIgnoreCase(typeInKey))
	{
		
		for (int ia=0;ia<displayCharV.size();ia++)
			{
			MyCodeString myCodeString=(MyCodeString)displayCharV.get(ia);
			if (MyUtil.isEmpty((String)myCodeString.code))
				{
				myCodeString.code=myCodeString.text;
				break;
				}
			}
		enWordTextView.setText(getDisplayCharStr());
			
	    nextKeyboardKeyV.removeAt(0);
	
	    keyboardButtonsInit();
	        
	    if (nextKeyboardKeyV.size()==0)
	    	{
	    	operation_FINISH_WRITING();
	    	}
	    
	    
	}
	else
	{
		Button keyboardButton=(Button)keyboardButtonV.get(keyIndex);
		keyboardButton.setBackgroundResource(R.drawable.selector_button_red_background);
		keyboardButton.setPadding(0,0,0,0);
		faultCount+=1;
		

	    MyUtil.myToast(inputKey);
	    
	    
	}
	    
	
}




/**
 * Sizes and labels the twelve keys from keyboardTypeInV; keys beyond its size are hidden. The
 * width available is the narrower screen side in portrait, or half the longer side minus 20dp in
 * landscape, matching the column width set in changeOrientation. Six keys share a row after 8 ×
 * 10dp of margins, capped at 50dp. Example at 3 px/dp on a 1080 px portrait screen: (1080 - 240) /
 * 6 = 140 px, under the 150 px cap, with a 98 px font.
 */
public void keyboardButtonsInit()
{

	

    float layoutWidthPx;
    
  	layoutWidthPx=((float)SpecUtil.getScreenWidthInPxMin());
  	if (!SpecUtil.isPortraitScreenOrientation())
  		{layoutWidthPx=(float)SpecUtil.getScreenHeightInPxMax()/2-SpecUtil.dpToPx(20);}
    
  	// six keys per row, with margins around them
  	int nextButtonWidthPx=(int)((layoutWidthPx-SpecUtil.dpToPx(10)*8)/(float)6);
  	if (nextButtonWidthPx>SpecUtil.dpToPx(50))
  		{nextButtonWidthPx=SpecUtil.dpToPx(50);}


    for (int ia=0;ia<keyboardButtonV.size();ia++)
    	{
        Button keyboardButton=(Button)keyboardButtonV.get(ia);
        keyboardButton.setEnabled(true);
        
        SpecUtil.setLayoutWidth(keyboardButton,nextButtonWidthPx);
        SpecUtil.setLayoutHeight(keyboardButton,nextButtonWidthPx);
        keyboardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)((int)(nextButtonWidthPx*0.7)));
        keyboardButton.setAllCaps(false);
        
        
        
    	if (ia>keyboardTypeInV.size()-1)
    		{keyboardButton.setVisibility(View.GONE);}
    	else
    	{
    		keyboardButton.setVisibility(View.VISIBLE);
    	

    		keyboardButton.setBackgroundResource(R.drawable.selector_button_orange_background);
    		keyboardButton.setPadding(0,0,0,0);
    		
    		keyboardButton.setText((String)keyboardTypeInV.get(ia));
    		
			// A final copy of the loop index, so that each listener reports its own key.
			final int keyIndex=ia;
			
    		keyboardButton.setOnClickListener((View v) -> {

    			try
					{keyboardTypeInChar(keyIndex);}
				catch (Throwable th)
		  			{MyUtil.msgError(th);}
    			
    	    });
    	}

    	
    	}
    
   		 
    
}



/**
 * Buttons stay visible but ignore taps, so the word shows as ended after a finish or a timeout.
 */
public void keyboardButtonsDisabled()
{

	for (int ia=0;ia<keyboardButtonV.size();ia++)
	{
	    Button keyboardButton=(Button)keyboardButtonV.get(ia);
	    keyboardButton.setEnabled(false);
	}

	
	
}




/**
 * Builds the text shown for the word: revealed cells give their character, and hidden cells give
 * an underscore followed by a narrow space so that neighbouring blanks stay apart. Example: "cat"
 * with only "c" revealed gives "c", then two underscore cells.
 */
public String getDisplayCharStr()
{

	
	String str="";
	
	for (int ia=0;ia<displayCharV.size();ia++)
	{
	MyCodeString myCodeString=(MyCodeString)displayCharV.get(ia);
	if (MyUtil.isEmpty((String)myCodeString.code))
		{str=str+"_\u2006";}
	else
	{str=str+myCodeString.text;}
	}
	
	
	
	return str;
}




/**
 * Splits the current word into shown and hidden characters, then makes a keyboard of exactly
 * twelve keys. It must run after curWordData is set, and it rebuilds all three vectors from
 * scratch.
 */
public void keyboardTextInit()
{

	keyboardTypeInV.clear();
	nextKeyboardKeyV.clear();
	displayCharV.clear();

	String typeInKey;
	String displayCharStr;
	

	// The word to write is us_word; outside the EN setting it first goes through the German
	// article helper, and brace and square-bracket parts are then removed before splitting.
	String inputText1=curWordData.us_word.trim();
	if (!AppConstants.isEN())
		{inputText1=MyWordData.getGermanWordWithDerDieDasWhenGermanLang(true,inputText1);}
	
	String inputText2=MyWordData.getWordWithoutBraces(inputText1);
	inputText2=MyWordData.getWordWithoutSquareBrackets(inputText2);
	
	
    // Gives the hint string used to pre-reveal starting characters; non-breaking and double spaces
    // are normalised so that its length can match the word's length.
    String exampleWithOnlyStartCharacter=MyLearnUtil.getExampleWithOnlyStartCharacters(inputText2,true,false);
    exampleWithOnlyStartCharacter=MyUtil.replaceAll(exampleWithOnlyStartCharacter,"\u00a0"," ");
    exampleWithOnlyStartCharacter=MyUtil.replaceAll(exampleWithOnlyStartCharacter,"  "," ");

	
	for (int ia=0;ia<inputText2.length();ia++)
	{
	displayCharStr=""+inputText2.charAt(ia);
	
	// Words of five or more characters take the hint character at the same position when the hint
	// has the same length; any non-underscore hint there reveals the letter. Shorter words, or a
	// hint of another length, hide every letter.
	String start32CharacterStr="_";
	if (inputText2.length()>=5)
		{
		if (inputText2.length()==exampleWithOnlyStartCharacter.length())
			{start32CharacterStr=""+exampleWithOnlyStartCharacter.charAt(ia);}
		}

	// Spaces, punctuation, quotes and brackets are never hidden and never need typing.
	if (" ,.;/\\+%=|$#&@*\r\n\t\u00a0-\u2013\u00ad:?!'\"\u201e\u201d\u201c\u2026()[]<>{}\u00bb\u00ab\u00bf`\u2018\u2019\u201a\u201b\u2032\u2033\u2039\u203a\u2014\u037e\u0387".contains(""+displayCharStr))
		{
		displayCharV.add(new MyCodeString(displayCharStr,displayCharStr));
		}
	else
	{
		if (!start32CharacterStr.equals("_"))
			{
			displayCharV.add(new MyCodeString(displayCharStr,displayCharStr));
			}
		else
		{
			displayCharV.add(new MyCodeString("",displayCharStr));

			// Keys are stored in lower case and only once per letter, while nextKeyboardKeyV keeps
			// every occurrence in original case; the case-insensitive comparison in
			// keyboardTypeInChar bridges the two.
			typeInKey=displayCharStr.toLowerCase();
			
			if (!keyboardTypeInV.contains(typeInKey))
				{keyboardTypeInV.add(typeInKey);}
			
			nextKeyboardKeyV.add(displayCharStr);
			
		}
	}

	}
	


	
	String str="x";

	// reveal random letters until the keys and the missing characters fit the keyboard
	while(keyboardTypeInV.size()>12 || nextKeyboardKeyV.size()>10)
	{
		int delIndex=MyUtil.getRandomInt(keyboardTypeInV.size());
		str=(String)keyboardTypeInV.get(delIndex);
		
		for (int ib=0;ib<displayCharV.size();ib++)
			{
			MyCodeString myCodeString=(MyCodeString)displayCharV.get(ib);
			if (str.equalsIgnoreCase(myCodeString.text))
				{myCodeString.code=myCodeString.text;}
			}

		// Iterates backwards so that removeAt does not shift entries that have not been checked
		// yet.
		for (int ib=nextKeyboardKeyV.size()-1;ib>=0;ib--)
			{
			if (str.equalsIgnoreCase((String)nextKeyboardKeyV.get(ib)))
				{nextKeyboardKeyV.removeAt(ib);}
			}

		keyboardTypeInV.removeAt(delIndex);
		
	}


	// fill the keyboard with random letters of the study language
	if (keyboardTypeInV.size()<12)
	{
		MyVector charV=new MyVector();
		String curModuleLanguage=MyLanguageUtil.getDefStudyLanguage();
		
		int asciiStart=97;
		int asciiEnd=122;
		
		if ("ru".equals(curModuleLanguage))
			{
			asciiStart=1072;
			asciiEnd=1103;
			}
		else if ("hu".equals(curModuleLanguage))
			{
			charV.add("\u00e1");
			charV.add("\u00e9");
			charV.add("\u00ed");
			charV.add("\u00f3");
			charV.add("\u00f6");
			charV.add("\u0151");
			charV.add("\u00fa");
			charV.add("\u00fc");
			charV.add("\u0171");
			}
		
		for (int ia=asciiStart;ia<=asciiEnd;ia++)
		{
			str=""+(char)ia;
			charV.add(str);
		}
	
		
		while(keyboardTypeInV.size()<12)
		{
			
			str=(String)charV.get(MyUtil.getRandomInt(charV.size()));
			if (!keyboardTypeInV.contains(str.toLowerCase()))
				{
				typeInKey=str.toLowerCase();
				keyboardTypeInV.add(typeInKey);
				}
		}
		
	}

	
	
	String displayChars=getDisplayCharStr();
	enWordTextView.setText(displayChars);

	
	// Sorting hides the order in which the hidden letters must be typed; it must happen before
	// keyboardButtonsInit maps indexes to buttons.
	MyUtil.sortVectorOneDimension(keyboardTypeInV);
	
	
	keyboardButtonsInit();	
	


}




@Override
public String getStackSubPanelTitle() throws Throwable 
		 {
		 return curTitle;
		 }




@Override
public void fillStackSubPanelTitleLayout() throws Throwable 
		 {
		if (!myStackMainPanel.isLastStackSubPanel(this))
			{return;}
	
		 
		 
		 String title=MyUtil.fordit(R.string.Game)+" - ";
		 
		 AppUIUtil.myAppMainPanel.setActionBarTitle(title+curTitle);
		 AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
		 MyAppMainPanel.searchMenu.setVisible(false);
		 MyAppMainPanel.readMenu.setVisible(false);
		 MyAppMainPanel.specMenu.setVisible(false);
		 MyAppMainPanel.downloadMenu.setVisible(false);
		 MyAppMainPanel.otherMenu.setVisible(true);
		 MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
		 
		 // The quiz hides the extra menu as well, and operation_OTHER_MENU also refuses to open in
		 // quiz mode.
		 if (learnProperties.isQuizGame)
		 {MyAppMainPanel.otherMenu.setVisible(false);}
		 
		 SpecUtil.setActionBarColorResource();
		 SpecUtil.showActionBar();
		 }




@Override
public void activateSubPanel() throws Throwable 
		 {
		 
		 }




/**
 * Refreshes when either the stack-wide flag or this panel's own flag is set.
 */
@Override
public void checkRefreshSubPanel() throws Throwable 
		 {

		
		 if (myStackMainPanel.mustRefresh)
			 {refreshSubPanel();}
		 else
		 if (mustRefreshSubPanel)
			 {refreshSubPanel();}
		
		 }




@Override
public void refreshSubPanel() throws Throwable 
		 {	 
		MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());	 

		 mustRefreshSubPanel=false;
		 }




@Override
public void deactivateSubPanel() throws Throwable 
		 {
		if (myPlayMp3.isPlaying())
			{myPlayMp3.pausePlay();}
		
		 }




@Override
public boolean canCloseSubPanel() throws Throwable 
	 {

	if (learnProperties.isQuizGame)
		{
		DialogInterface.OnClickListener onYesListener=(DialogInterface d, int w) -> {
				
		    		try
						{
		    			myStackMainPanel.goBack(false);
						}
					catch (Throwable th)
						{MyUtil.msgError(th);}
					};
				
				
			String questionText=MyUtil.fordit(R.string.Are_you_sure_you_want_to_go_back_);
			
			if (!learnProperties.isQuizGamePractice)
				{
				questionText=questionText+"\n";
				
				questionText=questionText+MyUtil.fordit(R.string.If_you_quit_now__the_game_will_be_interrupted_and_you_will_have_fewer_points_);
				}
			
			MyUtil.msgYesNo("",questionText, onYesListener,null,MyUtil.fordit(R.string.Yes),MyUtil.fordit(R.string.No));
				


		return false;
		}
	
	
	return true; 
	 }




@Override
public void closeSubPanel() throws Throwable 
		 {
		myPlayMp3.stopPlay();
		myPlayMp3.deleteTestFiles();

		AppUIUtil.myAppMainPanel.mustRefreshAll();
		AppUtil.getSysDataDb().updateLearnStatCloseAll();

		stopTimeTimer();
		hideScorePopupWindow();
		}




@Override
public void changeOrientation(boolean isPortraitOrientation) throws Throwable 
		 {

		 if (isPortraitOrientation)
		 {
			containerLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			orientation1LinearLayout.getLayoutParams().width=LinearLayout.LayoutParams.MATCH_PARENT;
			((LinearLayout.LayoutParams)orientation1LinearLayout.getLayoutParams()).weight=1;
			orientation1LinearLayout.setLayoutParams(orientation1LinearLayout.getLayoutParams());
			
		}
		else
		{
			containerLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

			int screenHeightPx=SpecUtil.getScreenHeightInPxMax();
			orientation1LinearLayout.getLayoutParams().width=screenHeightPx/2;
			((LinearLayout.LayoutParams)orientation1LinearLayout.getLayoutParams()).weight=0;
			orientation1LinearLayout.setLayoutParams(orientation1LinearLayout.getLayoutParams());
			
		}
	

		keyboardButtonsInit();
		 
		}




@Override
public boolean handleKeyUp(int keyCode) throws Throwable 
		 {

		 return false;
		 }




@Override
public boolean handleKeyDown(int keyCode) throws Throwable 
		 {

		 return false;
		 }




@Override
public void changeNightMode() throws Throwable 
		 {
		}

@Override
public MyStackMainPanel getStackMainPanel() {
	return myStackMainPanel;
}




@Override
public LinearLayout getStackSubPanelContentLayout() throws Throwable 
		 {
		 return this;
		 }




@Override
public MyPlayMp3 getPlayMp3() throws Throwable 
	 {
	 return myPlayMp3;
	 }





@Override
public void startPlayPlus()
	{
	if (playStopButton!=null)
		{playStopButton.setImageResource(R.drawable.icon_play_pause);}

	SpecUtil.addFlagKeepScreenOn();
	}




@Override
public void stopPlayPlus() 
	{
	if (playStopButton!=null)
	{
		playStopButton.setImageResource(R.drawable.icon_play_play);
		if (myPlayMp3.playOperationV.size()==0)
			{playStopButton.setImageResource(R.drawable.icon_play_forward);}
	}
	
	SpecUtil.clearFlagKeepScreenOn();
	}




@Override
public void pausePlayPlus() 
	{
	if (playStopButton!=null)
	{
		playStopButton.setImageResource(R.drawable.icon_play_play);
		if (myPlayMp3.playOperationV.size()==0)
			{playStopButton.setImageResource(R.drawable.icon_play_forward);}
	}
	
	SpecUtil.clearFlagKeepScreenOn();
	}




@Override
public void playNextPlus() throws Throwable
{
	if (myPlayMp3.isStoppedPlaying)
		{return;}
	

	// Ignores callbacks while another panel is on top, so queued audio cannot drive this game in
	// the background.
	if (!AppUIUtil.myAppMainPanel.isMyLearnWriteSubPanelLastOpened())
		{return;}
	
	
	if (myPlayMp3.playOperationV.size()>0)
		{
		Object operation=myPlayMp3.playOperationV.get(0);
		myPlayMp3.playOperationV.removeAt(0);

		
		if (operation instanceof byte[])
			{
			byte[] mp3=(byte[])operation;
			myPlayMp3.playMp3Bytes(mp3);
			}
		else if (operation instanceof String)
			{
			
			String operationStr=(String)operation;
			
			if (operationStr.startsWith("WAIT:"))
				{MyLearnUtil.operation_PLAY_WAIT(myPlayMp3,operationStr);}

			else if (operationStr.startsWith("BEGIN_LAYOUT_ANIMATIONS"))
				{
				TransitionManager.beginDelayedTransition(this);
				myPlayMp3.playNext();
				}
			

			
			else if (operationStr.startsWith("STOP_LAYOUT_ANIMATIONS"))
				{
				TransitionManager.endTransitions(this);
				myPlayMp3.playNext();
				}

			else if (operationStr.startsWith("SPEAK"))
				{MyLearnUtil.operation_speakTTS(myPlayMp3,operationStr);}
			

			else if (operationStr.equals("DISPLAYED"))
				{
				if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents)
					{
					AppUtil.getSysDataDb().addToLearnWordDisplayed(curWordCode,1);	
					}
				
				myPlayMp3.playNext();
				
				if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents)
					{
					AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED",
									learnProperties.firstModuleCode(),
									learnProperties.firstCategoryCode(),
									curWordCode);
					}
				}
			else if (operationStr.equals("CHECK_WAIT_WRITE"))
				{

				myPlayMp3.pausePlay();
					
				}
			else if (operationStr.startsWith("SHOWSCORE:"))
				{
				// "SHOWSCORE:" is 10 characters long, so the number follows it; for example
				// "SHOWSCORE:35" shows "+35".
				int scoreValue=MyUtil.stringToInt(operationStr.substring(10));
				showScorePopupWindow(scoreValue);
				myPlayMp3.playNext();
				}
			
			else
			if (operationStr.equals("STOP"))
				{
				pausePlayPlus();
				return; 
				}
				
		
			}
		else
			{myPlayMp3.playNext();}	
		

		}
	else
	{
		loadNext();
		return; 
	}


	

	
	}



	


/**
 * Chooses the word to load after a sequence ends. When stepping is on, or no word has been loaded
 * yet, the index moves back for operation_PREVIOUS or forward otherwise; leaving the list at
 * either end calls rePlay. Example: with 3 words and index 2, stepping forward gives 3, which is
 * past the end, so rePlay runs. With stepping off, the same word is queued again. Only the
 * stepping branch reaches fillCurProgressBar.
 */
public void loadNext() throws Throwable 
{
	hideScorePopupWindow();


	int listSize=myLearnPanelInputs.playItemWordCodeV.size();
	
	if (learnProperties.withStepToNextWord || curPlayItemIndex<0)
	{
	
	if (isGoToPrevious)
		{
		isGoToPrevious=false;
		
		curPlayItemIndex--;
		if (curPlayItemIndex<0)
			{			
			rePlay();
			}
		else
		{
			if (!fillCurPlayList(curPlayItemIndex)) 
				{return;}
			SpecUtil.addFlagKeepScreenOn();
			myPlayMp3.playNext();

		}
		}
	
	else
	{
		curPlayItemIndex++;
		
		// The -1 test only matters if the index was below -1 before the increment; for an empty or
		// finished list the upper bound triggers rePlay.
		if (curPlayItemIndex==-1 || curPlayItemIndex>listSize-1)
			{
			rePlay();
			
			}
		else
		{
			if (!fillCurPlayList(curPlayItemIndex)) 
				{return;}
			SpecUtil.addFlagKeepScreenOn();
			myPlayMp3.playNext();
		}

	}
	
	}
	else
	{
		if (!fillCurPlayList(curPlayItemIndex)) 
			{return;}
		SpecUtil.addFlagKeepScreenOn();
		myPlayMp3.playNext();
		return;
	}
	
	fillCurProgressBar();

}



public void addReplaceOperationV(String repeatMp3TypeOperation) throws Throwable 
{
	addReplaceOperationV(repeatMp3TypeOperation,true);
}	


/**
 * Expands one named cue into concrete operations for the current word through MyLearnUtil. They
 * are appended to the queue, or put in front of it when addAtEnd is false.
 */
public void addReplaceOperationV(String repeatMp3TypeOperation, boolean addAtEnd) throws Throwable 
{

	
	MyVector newOperationV=MyLearnUtil.getReplaceOperationV(learnProperties,curWordData,repeatMp3TypeOperation);
	if (addAtEnd)
	{myPlayMp3.playOperationV.addAll(newOperationV);}
	else
	{myPlayMp3.addOperationVAtStart(newOperationV);}
	 

	
}




/**
 * Runs when the list is exhausted or stepped back past its start. It either closes the panel in
 * replay-then-go-back mode, or reloads the list with a fresh database query and rebuilds the
 * views.
 */
public void rePlay() throws Throwable
{
	if (isCloseAtReplay)
	{
		myPlayMp3.stopPlay();
		myStackMainPanel.goBack(false);
	}
	else
	{
		MyUtil.myToast(MyUtil.fordit(R.string.Restart)+" ...");
		loadLearnWriteSubPanel(learnProperties.moduleCategorySubCategory,true);
	}
	
	
}

public void fillCurProgressBar()
{
	fillCurProgressBar(false);
}

/**
 * Progress is one-based: index 0 in a list of 10 draws 1 of 10.
 */
public void fillCurProgressBar(boolean withInit)
{
	int MAX=myLearnPanelInputs.playItemWordCodeV.size();
	int PROGRESS=curPlayItemIndex+1;
	
	SpecUtil.updateProgressBar(playCountProgressBar,MAX, PROGRESS, isCloseAtReplay?R.drawable.progressbar_repeat_states:R.drawable.progressbar_states, withInit);

}






/**
 * Draws the remaining quiz time: max*1000 minus elapsed milliseconds, clamped to [0, max*1000].
 * The label rounds to whole seconds; for example, 60 s with 12,400 ms elapsed leaves 47,600 ms,
 * shown as "48". At zero the timer is cancelled before timeIsUp runs, so the timeout is handled
 * once.
 */
public void fillTimeProgressBar(boolean withInit) throws Throwable
{
	int MAX=maxTimerTimeSec*1000;

	
	long PROGRESSlong=(maxTimerTimeSec*1000)-(System.currentTimeMillis()-startTimerTime);
	if (PROGRESSlong<0) {PROGRESSlong=0;}
	if (PROGRESSlong>maxTimerTimeSec*1000) {PROGRESSlong=maxTimerTimeSec*1000;}
	
	int PROGRESS=(int)PROGRESSlong;	

	SpecUtil.updateProgressBar(timerProgressBar,MAX, PROGRESS, R.drawable.progressbar_timer_states, withInit);
	
	String numberStr=""+(int)MyUtil.round(new Double(PROGRESSlong)/new Double(1000),0);
	timerTextView.setText(numberStr);
	
	if (PROGRESSlong<=0)
		{
		stopTimeTimer();

		
		timeIsUp();
		}

}







/**
 * Cancels any running timer before restarting, so there is never more than one active countdown.
 * The full bar is drawn at once; later refreshes are handed to MyUtil.post rather than touching
 * views from the timer callback.
 */
public void startTimeTimer() throws Throwable
{
	timerTextView.setText("");
	
	if (timeTimer!=null)
		{stopTimeTimer();}
	
	startTimerTime=System.currentTimeMillis();
	
	fillTimeProgressBar(true);
	
	timeTimer=new MyTimer();
	timeTimer.schedule( () -> {
		MyUtil.post(() -> {
			try
				{
				fillTimeProgressBar(false);
				}
	  		catch (Throwable th)
	  			{MyUtil.msgError(th);}
			});
	}, 100);
}

/**
 * Safe to call at any time, including before the layout exists, because both fields are
 * null-checked.
 */
public void stopTimeTimer()
{
	if (timeTimer!=null)
	{
		timeTimer.cancel();
		timeTimer=null;
	}
	
	if (timerTextView!=null)
		{timerTextView.setText("");}

}



/**
 * Ends the current word as unanswered. The result is recorded with the not-answered time and fault
 * values, the keys are locked, and enabledChoose is cleared so that a late finish is ignored.
 */
public void timeIsUp() throws Throwable
{
	
	
if (learnPanelResults!=null)
	{
	int resultType=4;
				
	learnPanelResults.addResult(curWordCode,resultType,maxTimerTimeSec*1000,MyLearnPanelResults.notAnsweredTimeValue,MyLearnPanelResults.notAnsweredFaultValue);
	}


keyboardButtonsDisabled();
enabledChoose=false;



MyVector repeatMP3V=new MyVector();
// One pronunciation of the answer plays only if the matching repeat count is non-zero: the
// Hungarian word in enhu mode, otherwise the English one. A recorded mp3 is preferred over
// text-to-speech. A 1.5 s wait follows.
if (learnProperties.enhuWordMode)
{
if (learnProperties.repeatHuWordCount!=0)
	{
	if (curWordData.hu_word_mp3V.size()>0)
		{repeatMP3V.add(curWordData.hu_word_mp3V.get(0));}
	else
		{repeatMP3V.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu())+curWordData.hu_wordV.get(0));}
	}
}
else
{
	if (learnProperties.repeatEnWordCount!=0)
	{
	if (curWordData.us_word_mp3!=null)
		{repeatMP3V.add(curWordData.us_word_mp3);}
	else
		{repeatMP3V.add(MyLearnUtil.getSpeakStr(learnProperties.getLangEn())+curWordData.us_word);}
	}
}


repeatMP3V.add("WAIT:1500");


if (learnProperties.isQuizGame)
	{
	stopTimeTimer();
	}


// Queue replacement is posted rather than done inline. The queue is cleared before the new cues
// are put at its start, so nothing from the old word follows; when these cues drain, playNextPlus
// reaches loadNext.
MyUtil.post(() -> {
	try
		{
		myPlayMp3.stopPlay();
		myPlayMp3.playOperationV.removeAllElements();
		myPlayMp3.addOperationVAtStart(repeatMP3V);
		myPlayMp3.startAndPlayNext();
		}
		catch (Throwable th)
	  		{MyUtil.msgError(th);}
	});


}



	
	


/**
 * Prepares word curIndex: resets the fault count, opens it for input, loads its data, sets the
 * time limit, fills the text, image and keyboard, and appends its audio cues. The cues are
 * DISPLAYED, animation start, the spoken words and examples, animation stop, then CHECK_WAIT_WRITE
 * to wait for input. Every path shown returns true; callers still stop if false.
 */
public boolean fillCurPlayList(int curIndex) throws Throwable
{


	enabledChoose=true;
	faultCount=0;
	
	curWordData=myLearnPanelInputs.getMyWordData(curIndex);
	curWordData.initFull();
	curWordData.initForSpeach();
	curWordCode=curWordData.word_code;


		
	messageTextView.setVisibility(View.GONE);

	
	

	if (!learnProperties.isQuizGame || learnProperties.isQuizGameAgainstComputerOpponents)
		{
		AppUtil.getSysDataDb().updateLearnStat("LEARN_DISPLAYED",
			learnProperties.firstModuleCode(),
			learnProperties.firstCategoryCode(),
			curWordCode);
		}
	
	// Per-word limit in milliseconds turned into whole seconds; for example, 45,000 gives 45.
	maxTimerTimeSec=myLearnPanelInputs.getMaxTimeMillisec(learnProperties.learnMode,curWordCode).intValue()/1000;
	

	huWordTextView.setText(MyDocument.fromHtml(curWordData.hu_word),TextView.BufferType.SPANNABLE);
	fillImage();

	
	keyboardTextInit();
	

	


	myPlayMp3.playOperationV.add("DISPLAYED");

	
	myPlayMp3.playOperationV.add("BEGIN_LAYOUT_ANIMATIONS");
	
	
	
		


	// Outside enhu mode, the Hungarian word is spoken repeatHuWordCount times with 3 s after each;
	// both branches of the tt test queue the same cue. Each of the repeatHuExampleCount rounds
	// then queues the first Hungarian example if one exists.
	if (!learnProperties.enhuWordMode)
		{
		if (learnProperties.repeatHuWordCount!=0)
			{
			for (int tt=1;tt<=learnProperties.repeatHuWordCount;tt++)
				{
				if (tt==1)
				{							
					addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:0");

				
				
				}
				else
					{addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:0");}

					myPlayMp3.playOperationV.add("WAIT:3000");
				
				}
			}
	
	for (int tt=1;tt<=learnProperties.repeatHuExampleCount;tt++)
	{
		if (curWordData.hu_exampleV.size()>0)
		{
		if (!myPlayMp3.isLastImportantOperationWait())
			{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");}
		addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:0");
		
			if (!myPlayMp3.isLastImportantOperationWait())
				{myPlayMp3.playOperationV.add("WAIT:2000");}
		}
	}
	
	
	}
	else
	{	
	
		// The loop runs at least once even when both repeat counts are 0, so the example section
		// that follows always has a word cue before it.
		int repeatWordCount=Math.max(1,Math.max(learnProperties.repeatEnWordCount,learnProperties.repeatHuWordCount));
		

		for (int tt=1;tt<=repeatWordCount;tt++)
			{
			// Reduces to tt <= repeatEnWordCount. The British recording and the
			// English-in-Hungarian cues are added only in the first round. Example: en = 2 and hu
			// = 1 gives US, [BR], HU in round 1 and wait, US in round 2.
			if ((tt==1 || tt<=learnProperties.repeatEnWordCount) && tt<=learnProperties.repeatEnWordCount)
				{			
				if (tt!=1 && !myPlayMp3.isLastImportantOperationWait())
					{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");}
				
				addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
			
				if (tt==1)
				{
				if (curWordData.br_word_mp3!=null)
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

			if (tt==1 || tt<=learnProperties.repeatHuWordCount)
				{			
				if (tt<=learnProperties.repeatHuWordCount)
					{		
					if (!myPlayMp3.isLastImportantOperationWait())
						{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");}
					}
				
				if (tt<=learnProperties.repeatHuWordCount)
				{
				
				addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:0");
				}
				}
			}		
				
			
				
			// Rounds up to the larger example count. In round 1, when the word has more than one
			// Hungarian meaning, the US word and Hungarian word are queued again before the
			// examples. A word without any examples gets a single 1.5 s pause per round instead.
			for (int tt=1;tt<=Math.max(learnProperties.repeatEnExampleCount,learnProperties.repeatHuExampleCount);tt++)
			{		

				if (curWordData.us_exampleV.size()>0 || curWordData.hu_exampleV.size()>0) 
				{
				if (tt==1 && curWordData.hu_wordV.size()>1)
				{
					if (!myPlayMp3.isLastImportantOperationWait())
						{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_WORD_REPEATS");}
					addReplaceOperationV("ADD_OPERATION_US_WORD_VOICE");
					
					if (!myPlayMp3.isLastImportantOperationWait())
						{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");}
					addReplaceOperationV("ADD_OPERATION_HU_WORD_VOICE_NUMBER:0");
				}
				
				if (tt<=learnProperties.repeatEnExampleCount)
					{		
					if (!myPlayMp3.isLastImportantOperationWait())
						{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");}
					addReplaceOperationV("ADD_OPERATION_US_EXAMPLE_VOICE_NUMBER:0");
					}
				
				
				if (tt<=learnProperties.repeatHuExampleCount)
					{		
					if (!myPlayMp3.isLastImportantOperationWait())
						{addReplaceOperationV("ADD_OPERATION_WAIT_BEFORE_EXAMPLE_REPEATS");}
					addReplaceOperationV("ADD_OPERATION_HU_EXAMPLE_VOICE_NUMBER:0");
					}
				
				
				}
		    else
		    	{
		    	if (!myPlayMp3.isLastImportantOperationWait())
		    		{myPlayMp3.playOperationV.add("WAIT:1500");}
		    	}
	    	
		
			}
			


	}


	
	// STOP_LAYOUT_ANIMATIONS and CHECK_WAIT_WRITE must stay last, so that every cue above plays
	// before the game waits for typing.
	myPlayMp3.playOperationV.add("STOP_LAYOUT_ANIMATIONS");
	myPlayMp3.playOperationV.add("CHECK_WAIT_WRITE");

	
	myPlayMp3.deleteWaitsBeforeTTS();
	
	

	
	String more="";
	// A "+" follows the count when the unknown-word limit equals the list size; for example,
	// displayUnknownCount 10 with 10 words shows "3/10+".
	if (learnProperties.displayUnknownCount>0)
		{
		if (learnProperties.displayUnknownCount==myLearnPanelInputs.playItemWordCodeV.size())
			{more="+";}
		}
	
	String str=(curIndex+1)+"/"+myLearnPanelInputs.playItemWordCodeV.size()+more;
	
	playCountTextView.setText(str);
	
	
	updateWordKnownImageView();

	
	// In the quiz the countdown starts here, when the cues are queued, so the audio plays within
	// the time limit.
	if (learnProperties.isQuizGame)
		{startTimeTimer();}

	return true;
}




public void fillImage()
{
	// The image area is hidden when images are turned off ("0") or when the word has no first
	// image.
	if ("0".equals(learnProperties.imageSize) || !curWordData.hasImage(0))
	{
		imageLinearLayout.setVisibility(View.GONE);
	}
	else
	{
		imageLinearLayout.setVisibility(View.VISIBLE);
		MyImageDownload.displayImage(curWordData,0,imageImageView, imageLinearLayout);
	}

		
}



/**
 * The known badge shows only for known words; its picture depends on how many times the word was
 * checked.
 */
public void updateWordKnownImageView() throws Throwable
{
	boolean isWordKnown=AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code);
	int wordCheckedCount=AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code);
	
	if (!isWordKnown)
		{huWordKnownImageView.setVisibility(View.GONE);}
	else
		{
		int imageResourceId=AppUIUtil.getKnownCheckedImageId(wordCheckedCount);
		
		huWordKnownImageView.setImageResource(imageResourceId);
		huWordKnownImageView.setVisibility(View.VISIBLE);
		}
	

}




/**
 * Scales the Hungarian text by the size setting (XS 0.7 to XL 1.9; any other value keeps 1) and
 * sets the written word to 1.6 times that. Example: a 20dp base with "M" gives 26dp, and the word
 * to write gets (int)41.6 = 41dp. The image is a share of the narrower screen side (XS 0.4 to XL
 * 0.8) with a 3:2 ratio; "M" on 1080 px gives 648 × 432 px.
 */
public void setImageAndTextSize()
{
	int originalSizePx;


	
	
	if (originalTextSizeDp==0)
		{originalTextSizeDp=(int)SpecUtil.pxToDp(huWordTextView.getTextSize());}
	
	
	float newSizeDp;
	float multiplier=1;
	if ("XS".equals(learnProperties.textSize)) {
		multiplier=(float)0.7;
	} else if ("S".equals(learnProperties.textSize)) {
		multiplier=(float)1;
	} else if ("M".equals(learnProperties.textSize)) {
		multiplier=(float)1.3;
	} else if ("L".equals(learnProperties.textSize)) {
		multiplier=(float)1.6;
	} else if ("XL".equals(learnProperties.textSize)) {
		multiplier=(float)1.9;
	}
	
	
	newSizeDp=(float)originalTextSizeDp*multiplier;

	huWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,newSizeDp);

	enWordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(float)((int)(newSizeDp*1.6)));
	

	imageImageView.setVisibility(View.VISIBLE);

	
	if ("0".equals(learnProperties.imageSize))
		{imageImageView.setVisibility(View.GONE);}
	else
	{
		
		multiplier=(float)1;
		originalSizePx=(int)((float)SpecUtil.getScreenWidthInPxMin());		

		
		if ("XS".equals(learnProperties.imageSize))
			{
			multiplier=(float)0.4;
			originalSizePx=(int)((float)originalSizePx*multiplier);
			}
		else 
		if ("S".equals(learnProperties.imageSize))
			{
			multiplier=(float)0.5;
			originalSizePx=(int)((float)originalSizePx*multiplier);
			}
		else
		if ("M".equals(learnProperties.imageSize))
			{
			multiplier=(float)0.6;
			originalSizePx=(int)((float)originalSizePx*multiplier);
			}
		else
		if ("L".equals(learnProperties.imageSize))
			{
			multiplier=(float)0.7;
			originalSizePx=(int)((float)originalSizePx*multiplier);
			}
		else
		if ("XL".equals(learnProperties.imageSize))
			{
			multiplier=(float)0.8;
			originalSizePx=(int)((float)originalSizePx*multiplier);
			}
	
		
		int originalHeightPx=(int)((float)originalSizePx/(float)1.5);
		
		SpecUtil.setLayoutWidthHeight(imageImageView,originalSizePx,originalHeightPx);

	}

	
	
}





/**
 * Called when the last expected key is typed; enabledChoose guards against a finish after a
 * timeout. It records the answer time and faults, and gets the quiz score from addResult.
 */
public void operation_FINISH_WRITING() throws Throwable
{
	if (!enabledChoose)
		{return;}
	
	SpecUtil.hideKeyboard();
	  
	
	int i1,i2,i3;
	   
	keyboardButtonsDisabled();	
	


	int scoreValue=0;
	
	if (learnPanelResults!=null)
	{
		int resultType=4;
		int timeValue=(int)(System.currentTimeMillis()-startTimerTime);
			
		scoreValue=learnPanelResults.addResult(curWordCode,resultType,maxTimerTimeSec*1000,timeValue,faultCount);
	}
	
	

	// In enhu mode, a word answered with at most 2 faults becomes known outside the quiz. This
	// happens once at least three entries of allLearnPanelResultsV, other than the last, recorded
	// it without faults.
	if (learnProperties.enhuWordMode)
	{
	if (faultCount>2)
		{
		}
	else	
	{
	if (!learnProperties.isQuizGame && learnPanelResults!=null)
	{
				i2=0;
				for (i1=0;i1<allLearnPanelResultsV.size()-1;i1++)
				{
				i3=((MyLearnPanelResults)allLearnPanelResultsV.get(i1)).getFaultCountFromWordCode(curWordCode);
				if (i3==0) {i2++;}
				}
					
				if (i2>=3)
				{
					if (!AppUtil.getSysDataDb().isLearnWordKnown(curWordCode))
						{operation_KNOWN_WORD();}
					}
		}
		}
	}
		
	
	else
	{
		// Outside enhu mode, an answer with at most 2 faults in a non-quiz game marks the word
		// known if it is not, then runs the checked step.
		if (!learnProperties.enhuWordMode && faultCount>2)
		{
		}
		else
		{
		if (!learnProperties.enhuWordMode && !learnProperties.isQuizGame) 	
		{
		if (!AppUtil.getSysDataDb().isLearnWordKnown(curWordCode))
			{operation_KNOWN_WORD();}

		i1=AppUtil.getSysDataDb().getLearnExampleCheckedCount(curWordCode,0);
		if (i1==0 || i1>0)
			{operation_CHECKED_WORD();}
		}
		}
	}
	

	// The follow-up cues are the score popup (quiz only), the Hungarian word, the English word,
	// then a pause of 2 s, or 3 s in the quiz. Recordings are preferred over text-to-speech.
	MyVector repeatMP3V=new MyVector();

	if (learnProperties.isQuizGame)
	{repeatMP3V.add("SHOWSCORE:"+scoreValue);}
	
	if (curWordData.hu_word_mp3V.size()>0)
		{repeatMP3V.add(curWordData.hu_word_mp3V.get(0));}
	else
		{repeatMP3V.add(MyLearnUtil.getSpeakStr(learnProperties.getLangHu())+curWordData.hu_wordV.get(0));}

	
	
	
	if (curWordData.us_word_mp3!=null)
		{repeatMP3V.add(curWordData.us_word_mp3);}
	else
		{repeatMP3V.add(MyLearnUtil.getSpeakStr(learnProperties.getLangEn())+curWordData.us_word);}

	if (learnProperties.isQuizGame)	{repeatMP3V.add("WAIT:1000");}
		
	repeatMP3V.add("WAIT:2000");
		
		
	if (learnProperties.isQuizGame)
		{
		stopTimeTimer();
		}
		
		
	// The queue is replaced the same way as in timeIsUp: when these cues drain, loadNext moves on.
	MyUtil.post(() -> {
		try
			{
			myPlayMp3.stopPlay();
			myPlayMp3.playOperationV.removeAllElements();
			myPlayMp3.addOperationVAtStart(repeatMP3V);
			myPlayMp3.startAndPlayNext();
			}
			catch (Throwable th)
		  		{MyUtil.msgError(th);}
		});
		

	
}




/**
 * Opens the actions dialog outside the quiz only, pausing playback first. The Known/Unknown toggle
 * is offered only while the word has no checks, which matches the conditions operation_KNOWN_WORD
 * and operation_UNKNOWN_WORD require.
 */
public void operation_OTHER_MENU()  throws Throwable
{
	if (learnProperties.isQuizGame)
		{return;}
		
	if (myPlayMp3.isPlaying())
		{myPlayMp3.pausePlay();}

	
	MyAlert myAlert=new MyAlert(MyUtil.fordit(R.string.Special_operations));
	

	
	
	myAlert.addButton(MyUtil.fordit(R.string.Search_in_dictionaries),()->{
		
		
		try
			{
			AppUIUtil.openAndLoadSearchSubPanel();
			}
		catch (Throwable th)
			{MyUtil.msgError(th);}
		
		
		
		});
	
	myAlert.addButton(MyUtil.fordit(R.string.Add_to_your_own_word_list),()->{
		try
			{MyLearnUtil.operation_ADD_TO_LIST(curWordCode);}
		catch (Throwable th)
			{MyUtil.msgError(th);}
		
		});


	myAlert.addButton(MyUtil.fordit(R.string.Previous),()->{
		try
			{operation_PREVIOUS();}
		catch (Throwable th)
			{MyUtil.msgError(th);}
		
		});

	
	myAlert.addButton(MyUtil.fordit(R.string.Next),()->{
		try
			{operation_NEXT();}
		catch (Throwable th)
			{MyUtil.msgError(th);}
		
		});

	
	if (AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordData.word_code)==0)
	{
	if (AppUtil.getSysDataDb().isLearnWordKnown(curWordData.word_code))
		{myAlert.addButton(MyUtil.fordit(R.string.Unknown)
					,()->{
						try
							{operation_UNKNOWN_WORD();}
						catch (Throwable th)
							{MyUtil.msgError(th);}
			
		});}
	else
		{myAlert.addButton(MyUtil.fordit(R.string.Known)
					,()->{
						try
							{operation_KNOWN_WORD();}
						catch (Throwable th)
							{MyUtil.msgError(th);}
			
		});}
	
	}
	
	


	myAlert.addButton(MyUtil.fordit(R.string.Other_settings___)
			,()->{
				try
					{operation_LEARN_PARAMETERS();}
				catch (Throwable th)
					{MyUtil.msgError(th);}
				
		});
	
	
	

	myAlert.addCancelButton();
	
	myAlert.show();
	


}




/**
 * Opens the settings panel with the audio paused. On return it stops playback, re-applies
 * orientation and sizes, rebuilds the current word from scratch (fault count reset), and starts or
 * pauses the player.
 */
public void operation_LEARN_PARAMETERS() throws Throwable
{
	myPlayMp3.pausePlay();

	
	Runnable onClose=() -> {
		try
			{
			myPlayMp3.stopPlay();

			changeOrientation(SpecUtil.isPortraitScreenOrientation());			
			setImageAndTextSize();
			
			fillCurPlayList(curPlayItemIndex);
			      
			    
			
			myPlayMp3.startOrPausePlay();
			}
			catch (Throwable th)
				{MyUtil.msgError(th);}
		};
		
	
		
		
	AppUIUtil.startLearnStartSubPanel(learnProperties.moduleCategorySubCategory,learnProperties,onClose);
	
	
}





@Override
public void operation_NEXT() throws Throwable
{
	if (learnPanelResults!=null)
		{
		int resultType=4;

		learnPanelResults.addResult(curWordCode,resultType,maxTimerTimeSec*1000,MyLearnPanelResults.notAnsweredTimeValue,MyLearnPanelResults.notAnsweredFaultValue);
		}
	

    myPlayMp3.stopPlay();
	myPlayMp3.playOperationV.removeAllElements();
	

	MyUtil.post(() -> {
		try
			{	
			boolean savedWithStepToNextWord=learnProperties.withStepToNextWord;
			learnProperties.withStepToNextWord=true;

			myPlayMp3.startAndPlayNext();

			learnProperties.withStepToNextWord=savedWithStepToNextWord;
			}
			catch (Throwable th)
	  			{MyUtil.msgError(th);}
		});
	
}

@Override
public void operation_PREVIOUS() throws Throwable
{
	isGoToPrevious=true;
	operation_NEXT();
	
}




/**
 * Promotes the word only if it is not yet known and has no checks; the badge and statistics are
 * updated only then.
 */
public void operation_KNOWN_WORD() throws Throwable
{
	
	if (MyUtil.isEmpty(curWordCode))
		{return;}
	

	
	if (!AppUtil.getSysDataDb().isLearnWordKnown(curWordCode) && AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode)==0)
	{
	MyKnownRules.levelUp(curWordCode,false);
	
	
	updateWordKnownImageView();


	
	AppUtil.getSysDataDb().updateLearnStat("LEARN_KNOWN",
				learnProperties.firstModuleCode(),
				learnProperties.firstCategoryCode(),
				curWordCode);
	
	}
	

}




/**
 * The reverse of operation_KNOWN_WORD: a known word with no checks is moved down a level.
 */
public void operation_UNKNOWN_WORD() throws Throwable
{
	
	if (MyUtil.isEmpty(curWordCode))
		{return;}
	
	
	if (AppUtil.getSysDataDb().isLearnWordKnown(curWordCode) && AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode)==0)
	{
	MyKnownRules.levelDown(curWordCode);
	
	updateWordKnownImageView();

	
	AppUtil.getSysDataDb().updateLearnStat("LEARN_UNKNOWN",
				learnProperties.firstModuleCode(),
				learnProperties.firstCategoryCode(),
				curWordCode);
	
	}
	

}




/**
 * Tries a normal level-up first, and a toast reports when its waiting time has not passed. If it
 * succeeds but the word still has zero checks, a forced level-up follows. The badge and the
 * CHECK_CHECKED statistic are updated in every case.
 */
public void operation_CHECKED_WORD() throws Throwable
{
	
	if (MyUtil.isEmpty(curWordCode))
		{return;}
	
	
	boolean resultBoolean=MyKnownRules.levelUp(curWordCode,false);
	if (!resultBoolean)
		{
		MyUtil.myToast(MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
		}
	else
	{
	int wordCheckedCount=AppUtil.getSysDataDb().getLearnWordCheckedCount(curWordCode);
	if (wordCheckedCount==0)
		{
		resultBoolean=MyKnownRules.levelUpForce(curWordCode);
		if (!resultBoolean)
			{
			MyUtil.myToast(MyUtil.fordit(R.string.Levelling_up_is_not_possible_because_the_required_time_has_not_passed_yet_));
			}

		}
	}


	updateWordKnownImageView();

	AppUtil.getSysDataDb().updateLearnStat("CHECK_CHECKED",
							learnProperties.firstModuleCode(),
							learnProperties.firstCategoryCode(),
							curWordCode);
		
		
	

}








/**
 * Shows "+score" in a full-width popup at the bottom. It is not focusable, so it does not take
 * input from the panel, and any previous popup is dismissed first so that only one exists.
 */
public void showScorePopupWindow(int score) 
{
	
	hideScorePopupWindow();
	
	
	View scoreLayout=SpecUtil.loadViewFromXML(R.layout.layout_game_score);
	
	TextView layout_game_score_scoreTextView=(TextView)scoreLayout.findViewById(R.id.scoreTextView);
	layout_game_score_scoreTextView.setText("+"+score);

	
	
	scorePopupWindow=new PopupWindow(scoreLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	scorePopupWindow.setTouchable(true);
	scorePopupWindow.setFocusable(false);
	scorePopupWindow.setOutsideTouchable(true);
	scorePopupWindow.update(0, 0,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	scorePopupWindow.showAtLocation(scoreLayout, Gravity.BOTTOM, 0, 0);
	
	
}




/**
 * Null-safe dismissal, used before each new word and when closing.
 */
public void hideScorePopupWindow() 
{
	if (scorePopupWindow!=null)
	{
		scorePopupWindow.dismiss();
		scorePopupWindow=null;
	}
	
}




}
