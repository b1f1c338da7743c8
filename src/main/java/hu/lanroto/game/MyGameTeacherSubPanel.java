/*
 * Runs a group vocabulary quiz for both the game creator and the joining players inside one
 * stacked LinearLayout. It swaps that layout's content between the screens named in windowType.
 * createGame picks words and wrong answers and, for real games, registers the game with a sync
 * server to get a PIN. Players log in with PIN and nickname in loadGame2, play in a learn sub
 * panel, and upload their results when activateSubPanel sees START again. Every server reply goes
 * through importGameStatisticsXML, which refills the shared player, result and status fields that
 * the polling timers and refreshStat3 redraw from. A computer-opponent mode skips the server and
 * invents joiners and results.
 */
package hu.lanroto.game;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.db.MyWordData;
import hu.lanroto.downloadshared.MySearchSharedThread;
import hu.lanroto.edit.MyQuizHeaderXml;
import hu.lanroto.edit.MyQuizXml;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnPanelInputs;
import hu.lanroto.learn.MyLearnPanelResults;
import hu.lanroto.learn.MyLearnProperties;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegCodeLoginDialog;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;
import java.util.Date;

/**
 * Implements MyStackSubPanelInterface so MyStackMainPanel can push, activate and close it, and
 * MyPlayMp3Interface so the player calls back into playNextPlus and getPlayMp3. Most methods load
 * a new screen into mainLayout and then wire its buttons.
 */
public class MyGameTeacherSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface
	{
	/**
	 * Owner stack. It is used for goBack, for the activity that hosts the picker dialogs, and to
	 * check that this panel is still the last opened before a timer poll runs.
	 */
	public MyStackMainPanel myStackMainPanel;
	/**
	 * First module, category and sub-category of the game. The creator screen sets it,
	 * importGameDetailXML replaces it whenever game details arrive, and it is read for names,
	 * languages, word queries and the fallback image.
	 */
	public MyModuleCategorySubCategory moduleCategorySubCategory;
	/**
	 * Created in the constructor with two test file names, which closeSubPanel later deletes. It
	 * plays the waiting and result music and also runs the scripted fake-joiner steps in
	 * computer-opponent mode.
	 */
	public MyPlayMp3 myPlayMp3;

	/**
	 * Action bar title. Each layout loader sets it before calling fillStackSubPanelTitleLayout,
	 * and getStackSubPanelTitle returns it.
	 */
	public String curTitle = "";
	/**
	 * The polling timers continue only while this is JOIN or RESULT, and refreshStat3 picks which
	 * list to draw from it. activateSubPanel uploads results only on START, and canCloseSubPanel
	 * closes without asking on MAIN. The player's waiting-for-start screen also uses JOIN.
	 */
	public String windowType = ""; 	// MAIN / INVITE / JOIN / 
									// RESULT / SCORE / ANALYZER / START
	public boolean isStudent = false;
	/**
	 * Created anew by startGameStudent and handed by reference to the learn sub panel, which fills
	 * it. uploadGameStudentResult then reads its score and XML.
	 */
	public MyLearnPanelResults learnPanelResults; // eredmény ehhez, csak ha STUDENT

	/**
	 * Number of tasks. increaseTaskCount keeps it between 0 and maxTaskCount, while loadGame2 and
	 * loadExistingGame overwrite it with the received or stored count.
	 */
	public int task_count = 5;
	public int maxTaskCount = 0;
	/**
	 * Player limit sent as maxplayercount when the game is created. displayMaxPlayerCount reloads
	 * it and may raise it to 50.
	 */
	public int gamePlayerCountLicence = 0;
	
	/**
	 * Server id of the game, 0 until importGamePinXML or importGameLoginXML sets it. Every later
	 * server call sends it next to game_pin, and the local database looks up saved games by it.
	 */
	public long 	game_id = 0;
	/**
	 * Limit reported by the login reply; it is only quoted in the TOO_MANY_PLAYERS message.
	 */
	public int game_maxplayercount = 0;
	public boolean 	game_needstudentlogin = false;
	public String 	game_pin;
	/**
	 * Set by loadExistingGame. The scoreboard then lists every result instead of five and skips
	 * both saving and the result sound. canCloseSubPanel also closes without a question.
	 */
	public boolean  isFromSavedGame = false;
	/**
	 * Raw text of the last statistics reply, kept by importGameStatisticsXML. saveGameToDatabase
	 * writes it to the database, so a saved game can be shown again from storage.
	 */
	private String  last_game_result_xml;
	/**
	 * Deadline. A non-null value is what makes isHomeworkGame true, which switches the flow to the
	 * invite screen, the immediate scoreboard and kept repeat counts.
	 */
	public Date 	expirationDateTime;
	public Date 	game_createdate;
	/**
	 * Status from the last gamestatus element. START lets waiting players begin. END sends them to
	 * the scoreboard, or tells a late joiner the game is over.
	 */
	public String	game_status;
	/**
	 * Player name sent on login, stats polls and result upload. On the scoreboard and analyzer it
	 * marks which row belongs to the current player.
	 */
	public String game_student_nickname;

	public String category_image_url;
	public String category_is_quiz;
	public String category_lang1;
	public String category_lang2;
	public String category_quiz_header_xml;
	/**
	 * Optional preselected word list. When it is non-null it sets maxTaskCount and replaces the
	 * database query in createGame.
	 */
	public MyVector playItemWordCodeV;
	public LinearLayout mainLayout;

	public MyLearnPanelInputs myLearnPanelInputs = new MyLearnPanelInputs();
	public MyLearnProperties  learnProperties = new MyLearnProperties();

	/**
	 * Names of joined players from the latest statistics reply. In computer mode it holds the
	 * player's own nickname first, then the invented joiners.
	 */
	public MyVector loginStudentNameV = new MyVector();
	/**
	 * Points to the list from the previous reply, swapped in by importGameStatisticsXML. The
	 * timers compare its size with the current one to detect joins and deletions.
	 */
	public MyVector last_loginStudentNameV = new MyVector(); // közben le is csökkenhet, törlés miatt

	public String error_code;
	/**
	 * Parallel lists by index: nickname, per-player data, score and parsed results. Only players
	 * with a result are added. sort4VectorsOneDimension reorders all four together, so the indexes
	 * stay aligned.
	 */
	public MyVector resultStudentNameV = new MyVector();
	public MyVector last_resultStudentNameV = new MyVector(); // közben le is csökkenhet, törlés miatt
	public MyVector resultStudentDataV = new MyVector(); 
	public MyVector resultStudentNameGameScoreV = new MyVector(); 
	public MyVector resultStudentNameGameResultsV = new MyVector(); 

	/**
	 * Action bar colour applied by fillStackSubPanelTitleLayout: blue for most screens, green for
	 * the player login and orange for the scoreboard.
	 */
	public int actionBarColorResID = R.color.MyBlue4;
	public boolean isQuizGameAgainstComputerOpponents = false; // ellenfélként csak virtuális játékosok szerepelnek = számítógépes ellenfelek
	public String  game_teacher_email;
	
	/**
	 * Remaining rounds of the join poll. -1 means no poll chain is running, so
	 * restartWaitingForJoinTimer may start one.
	 */
	public int waitingForJoinTimerCount = -1;
	/**
	 * Same counter for the result poll driven by waitingForResultsTimer.
	 */
	public int waitingForResultsTimerCount = -1;
	/**
	 * startStudentPractice sets it, and operation_SPEC_MENU refuses a replay while it is false.
	 */
	public boolean  wasPractive = false; // volt gyakorlás után teszt kitöltési esélye a user-nek
	
	public MyGameTeacherSubPanel(AppCompatActivity ctx, MyStackMainPanel myStackMainPanel, boolean isStudent) 
		{
		super(ctx);
		this.myStackMainPanel = myStackMainPanel;
		this.isStudent = isStudent;
		
		try
			{
			// A failure building the player is reported through msgError instead of being thrown
			// out of the panel constructor.
			myPlayMp3 = new MyPlayMp3(this, ".testT1.mp3", ".testT2.mp3");
			}
		catch (Throwable e) 
			{
			MyUtil.msgError(e);
			}
		}

	public void setStudent(boolean isStudent) 
		{ 
		this.isStudent = isStudent; 
		}

	public boolean isStudent() { return isStudent; }
	
	// MAIN ---------------------------------------------------------------------------------------
	public void loadGameTeacherMainLayout(
						MyModuleCategorySubCategory moduleCategorySubCategory, 
						Date expirationDateTime,
						boolean isQuizGameAgainstComputerOpponents,
						String category_image_url, String category_lang1, String category_lang2,
						String category_is_quiz, String category_quiz_header_xml,
						MyVector playItemWordCodeV 
						) throws Throwable
		{
		// Caller values are stored first. For a real category, the database row below may then
		// replace the image, the quiz flag and the quiz header.
		this.moduleCategorySubCategory = moduleCategorySubCategory;
		this.expirationDateTime = expirationDateTime;
		this.isQuizGameAgainstComputerOpponents = isQuizGameAgainstComputerOpponents;
		this.category_image_url = category_image_url;
		this.category_is_quiz = category_is_quiz;
		this.category_lang1 = category_lang1;
		this.category_lang2 = category_lang2;
		this.category_quiz_header_xml = category_quiz_header_xml;
		this.playItemWordCodeV = playItemWordCodeV;
		
		// The creator screen's title depends on whether the opponents are simulated.
		windowType = "MAIN";
		if (isQuizGameAgainstComputerOpponents) this.curTitle = MyUtil.fordit(R.string.Game_against_computer);
		else                                    this.curTitle = MyUtil.fordit(R.string.Create_a_group_game);
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();
		
		// An empty quiz flag becomes N, so the stringToBoolean checks and the exported game XML
		// get a definite value.
		if (MyUtil.isEmpty(this.category_is_quiz)) this.category_is_quiz = "N";
		
		// With a first category code, the first database row overrides the caller's image URL,
		// quiz flag and header. When no row comes back, the caller's values stay.
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstCategoryCode()))
			{
			MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(
					moduleCategorySubCategory.firstModuleCode(),
					moduleCategorySubCategory.firstCategoryCode(), 1);
			if (ds != null && ds.getRowCount() > 0)
				{
				this.category_image_url      = ds.getStringValueAt(0, "image_url");
				this.category_is_quiz        = ds.getStringValueAt(0, "is_quiz");
				this.category_quiz_header_xml = ds.getStringValueAt(0, "quiz_header_xml");
				}
			}
		
		// The layout must be attached before increaseTaskCount and the findViewById calls below,
		// because they all read from it.
		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_main);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		// The task range is the category's word count, unless a preselected list exists, in which
		// case the list's size wins. Example: the default 5 with only 3 words gives task_count 3.
		// increaseTaskCount(0) then redraws the count and the estimate.
		maxTaskCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(moduleCategorySubCategory);
		if (playItemWordCodeV != null) maxTaskCount = playItemWordCodeV.size();
		if (task_count > maxTaskCount) task_count = maxTaskCount;
		increaseTaskCount(0);

		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(maxTaskCount+" "+MyUtil.fordit(R.string._word_s_));

		fillImageImageView();

		ImageButton gameTaskCountMinusImageButton = (ImageButton) mainLayout.findViewById(R.id.gameTaskCountMinusImageButton);
		gameTaskCountMinusImageButton.setOnClickListener(
				new View.OnClickListener()
				{
				public void onClick(View v) 	{ increaseTaskCount(-1); }
				});

		ImageButton gameTaskCountPlusImageButton = (ImageButton) mainLayout.findViewById(R.id.gameTaskCountPlusImageButton);
		gameTaskCountPlusImageButton.setOnClickListener(
				new View.OnClickListener()
				{
				public void onClick(View v) 	{ increaseTaskCount(1); }
				});
		
		// Mode labels show the direction as lower-case language codes. For study language DE and
		// interface language EN, the first choose button ends in " (de/en)" and the second in "
		// (en/de)".
		String study_lang = MyLanguageUtil.getDefStudyLanguage().toLowerCase();
		String int_lang = MyLanguageUtil.getDefPrgInterfaceLanguage().toLowerCase();
		String studyIntText   = " ("+study_lang+"/"+int_lang+")";
		String intStudyText   = " ("+int_lang+"/"+study_lang+")";

		// Every mode radio button and the hide checkbox call taskTypeChanged. That updates the
		// hide checkbox visibility, the time estimate and the player limit together.
		RadioButton learnChooseEnHuRadioButton = (RadioButton) findViewById(R.id.learnChooseEnHuRadioButton);
		learnChooseEnHuRadioButton.setText(MyUtil.fordit(R.string.Learn_by_choosing)+studyIntText);
		setRadioButtonCircleColor(learnChooseEnHuRadioButton);
		learnChooseEnHuRadioButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { taskTypeChanged(); }
			});	
		
		RadioButton learnChooseHuEnRadioButton = (RadioButton) findViewById(R.id.learnChooseHuEnRadioButton);
		learnChooseHuEnRadioButton.setText(MyUtil.fordit(R.string.Learn_by_choosing)+intStudyText);
		setRadioButtonCircleColor(learnChooseHuEnRadioButton);
		learnChooseHuEnRadioButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { taskTypeChanged(); }
			});	
		
		RadioButton learnPairRadioButton = (RadioButton) findViewById(R.id.learnPairRadioButton);
		setRadioButtonCircleColor(learnPairRadioButton);
		learnPairRadioButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { taskTypeChanged(); }
			});	

		RadioButton learnWriteRadioButton = (RadioButton) findViewById(R.id.learnWriteHuEnRadioButton);
		learnWriteRadioButton.setText(MyUtil.fordit(R.string.Learn_by_writing));
		setRadioButtonCircleColor(learnWriteRadioButton);
		learnWriteRadioButton.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { taskTypeChanged(); }
			});	
		
		CheckBox hideHuTextCheckBox = (CheckBox) findViewById(R.id.hideHuTextCheckBox);
		hideHuTextCheckBox.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) { taskTypeChanged(); }
			});	
		setCheckBoxCircleColor(hideHuTextCheckBox);

		// The second hide checkbox is reset to unchecked and gets no listener here; createGame
		// still reads its state.
		CheckBox hideEnTextCheckBox = (CheckBox) findViewById(R.id.hideEnTextCheckBox);
		hideEnTextCheckBox.setChecked(false);

		CheckBox needStudentLoginCheckBox = (CheckBox) findViewById(R.id.needStudentLoginCheckBox);
		setCheckBoxCircleColor(needStudentLoginCheckBox);
		// Simulated games have no real players who could log in, so the login option and its
		// heading are hidden.
		if (isQuizGameAgainstComputerOpponents) 
			{ 
			needStudentLoginCheckBox.setVisibility(View.GONE); 
			((TextView)findViewById(R.id.optionsTextView)).setVisibility(View.GONE);
			}

		// Quiz categories are fixed to the first choose mode and use every word. The mode picker
		// is hidden and task_count jumps to maxTaskCount.
		if (MyUtil.stringToBoolean(this.category_is_quiz)) 
			{
			learnChooseEnHuRadioButton.setChecked(true);
			((LinearLayout)findViewById(R.id.learnModeLinearLayout)).setVisibility(View.GONE);
			task_count = maxTaskCount;
			increaseTaskCount(0);
			}
		
		// Called after the quiz branch so the limit reflects the forced mode. On a fresh panel
		// gamePlayerCountLicence is still 0 here, so no toast appears.
		displayMaxPlayerCount();

		ImageButton gameMaxPlayerCountImageButton = (ImageButton) findViewById(R.id.gameMaxPlayerCountImageButton);
		gameMaxPlayerCountImageButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{ operation_BUY_GAME_USER_LICENSE(); }
			});
		
		// Create runs createGame through MyProgressDialog. An IOException is shown as a connection
		// message; anything else goes through msgError.
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Create_game));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				Runnable myRunnable = new Runnable()
					{
					public void run()
						{
						try
							{
							createGame();
							} 
						catch (IOException e) 
							{
							MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
							} 
						catch (Throwable e) 
							{
							MyUtil.msgError(e);
							}
						}
					};
				MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
				myProgressDialog.show();
				}
			});
		
		// Simulated games have no deadline or player limit, so both rows and their icons are
		// hidden.
		if (isQuizGameAgainstComputerOpponents)
			{
			((LinearLayout)mainLayout.findViewById(R.id.gameExpirationLinearLayout)).setVisibility(View.GONE);
			((ImageView)mainLayout.findViewById(R.id.gameExpirationImageView)).setVisibility(View.GONE);
			((LinearLayout)mainLayout.findViewById(R.id.gameMaxPlayerCountLinearLayout)).setVisibility(View.GONE);
			((ImageView)mainLayout.findViewById(R.id.gameMaxPlayerCountImageView)).setVisibility(View.GONE);
			}
		
		// Fills the date and time labels; fillExpirationDateTimeButtons does nothing when there is
		// no deadline.
		fillExpirationDateTimeButtons();
		// The date picker is wired only for homework games, whose expirationDateTime is non-null.
		if (this.expirationDateTime != null)
			{
			Button gameExpirationDateButton = (Button) mainLayout.findViewById(R.id.gameExpirationDateButton);
			gameExpirationDateButton.setOnClickListener(
				new View.OnClickListener()
				{
				public void onClick(View v) 	
					{
					try
						{
						DatePickerDialog.OnDateSetListener OnDateSetListener = new DatePickerDialog.OnDateSetListener()
							{
							public void onDateSet(DatePicker picker, final int year, final int month, final int day)	
								{
								// The picker month is zero-based, so MyUtil.getDate receives
								// month+1. The old hours, minutes and seconds are kept.
								MyGameTeacherSubPanel.this.expirationDateTime = MyUtil.getDate(year, month+1, day, MyGameTeacherSubPanel.this.expirationDateTime.getHours(), MyGameTeacherSubPanel.this.expirationDateTime.getMinutes(), MyGameTeacherSubPanel.this.expirationDateTime.getSeconds());

								// Clamps the deadline to at most 60 days ahead. Picking a day 90
								// days out is replaced by the day 60 days out at the same time of
								// day, with a toast.
								Date today_plus60 = MyUtil.getDateAfterNDay(MyUtil.getTodayNow(), 60);
								if (MyUtil.compare(MyGameTeacherSubPanel.this.expirationDateTime, today_plus60) > 0)
									{
									MyGameTeacherSubPanel.this.expirationDateTime = MyUtil.getDate(today_plus60.getYear()+1900, today_plus60.getMonth()+1, today_plus60.getDate(), MyGameTeacherSubPanel.this.expirationDateTime.getHours(), MyGameTeacherSubPanel.this.expirationDateTime.getMinutes(), MyGameTeacherSubPanel.this.expirationDateTime.getSeconds());
									MyUtil.myToast(MyUtil.fordit(R.string.Date_is_too_long_));
									}
								// A day before today is moved to today, keeping the chosen time,
								// and a toast explains it.
								Date todayNow = MyUtil.getTodayNow();
								if (MyUtil.compare(MyGameTeacherSubPanel.this.expirationDateTime, todayNow) < 0)
									{
									MyGameTeacherSubPanel.this.expirationDateTime = MyUtil.getDate(todayNow.getYear()+1900, todayNow.getMonth()+1, todayNow.getDate(), MyGameTeacherSubPanel.this.expirationDateTime.getHours(), MyGameTeacherSubPanel.this.expirationDateTime.getMinutes(), MyGameTeacherSubPanel.this.expirationDateTime.getSeconds());
									MyUtil.myToast(MyUtil.fordit(R.string.Date_is_too_short_));
									}
									
								fillExpirationDateTimeButtons();
								}
							};					
						// These are java.util.Date getters: getYear counts years since 1900 and
						// getMonth is zero-based. After 1900 is added to the year, they match what
						// DatePickerDialog expects.
						int year = MyGameTeacherSubPanel.this.expirationDateTime.getYear(); int month = MyGameTeacherSubPanel.this.expirationDateTime.getMonth(); int day = MyGameTeacherSubPanel.this.expirationDateTime.getDate();
						DatePickerDialog dp = new DatePickerDialog(myStackMainPanel.getActivity(), OnDateSetListener, year+1900, month, day);
						dp.show();
						}
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				});
			}
		
		// Without a deadline the expiration row is hidden. With one, the time button opens a
		// 24-hour TimePickerDialog that changes only the hour and minute, keeping the date and
		// seconds.
		if (this.expirationDateTime == null)
			{
			((LinearLayout)mainLayout.findViewById(R.id.gameExpirationLinearLayout)).setVisibility(View.GONE);
			((ImageView)mainLayout.findViewById(R.id.gameExpirationImageView)).setVisibility(View.GONE);
			}
		else
			{
			Button gameExpirationTimeButton = (Button) mainLayout.findViewById(R.id.gameExpirationTimeButton);
			gameExpirationTimeButton.setText(MyUtil.getInstallTimeString(this.expirationDateTime));
			gameExpirationTimeButton.setOnClickListener(
				new View.OnClickListener()
				{
				public void onClick(View v) 	
					{
					try
						{
						TimePickerDialog.OnTimeSetListener OnTimeSetListener = new TimePickerDialog.OnTimeSetListener() 
							{
						    public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) 
						    	{
								MyGameTeacherSubPanel.this.expirationDateTime = MyUtil.getDate(MyGameTeacherSubPanel.this.expirationDateTime.getYear()+1900, MyGameTeacherSubPanel.this.expirationDateTime.getMonth()+1, MyGameTeacherSubPanel.this.expirationDateTime.getDate(), hourOfDay, minute, MyGameTeacherSubPanel.this.expirationDateTime.getSeconds());
								fillExpirationDateTimeButtons();
						    	}
						    };
						int hourOfDay = MyGameTeacherSubPanel.this.expirationDateTime.getHours(); int minute = MyGameTeacherSubPanel.this.expirationDateTime.getMinutes();
						boolean is24HourView = true;
						TimePickerDialog dp = new TimePickerDialog(myStackMainPanel.getActivity(), OnTimeSetListener, hourOfDay, minute, is24HourView);
						dp.show();
						}
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				});
			}
		
		// Keeps the screen on while the game screens show; closeSubPanel clears the flag.
		SpecUtil.addFlagKeepScreenOn();
		}

	/**
	 * Opens the purchase dialog for two product ids, made by appending TCR and TCRP to the program
	 * type; in the isENHU_VERSION build the prefix is empty. On iOS an extra notice is shown, but
	 * only for categories that are not quizzes.
	 */
	public void operation_BUY_GAME_USER_LICENSE()
		{
		boolean isEnhuVersionPro = AppConstants.isENHU_VERSION();
		String shopProductId = "";
		if (!isEnhuVersionPro) shopProductId = AppUtil.getProgramType();
		MyVector programIdV = (new MyVector()).addAgain(shopProductId+"TCR")
											  .addAgain(shopProductId+"TCRP");
		String notice = "";
		if (MyUtil.isIOS())
			{
			String notice_ios = MyUtil.fordit(R.string.Given_the_virus_situation__distance_learning_is_now_free__so_the_game_is_not_for_3__but_for_50_users_regardless_of_the_listing_);
			if (!MyUtil.stringToBoolean(this.category_is_quiz)) notice = notice_ios;
			}
		
		MyPaySharewareModulesDialog myPaySharewareModulesDialog = 
				new MyPaySharewareModulesDialog(getContext(), 
						programIdV, 
						notice,
						null);
		myPaySharewareModulesDialog.show();
		}

	/**
	 * Builds the display name "module name / category name / sub-category code". The module part
	 * is left out for the CUSTOM module, and the last part is left out when there is no
	 * sub-category code. Example: a module named X, category name C and no sub-category give "X /
	 * C".
	 */
	public String getGameName() throws Throwable
		{
		String gameName = "";
		if (!(""+"CUSTOM").equals(moduleCategorySubCategory.firstModuleCode()))
			gameName += MyLearnUtil.getModuleName(moduleCategorySubCategory.firstModuleCode())+" / ";
		gameName += moduleCategorySubCategory.firstCategoryName();
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstSubCategoryCode()))
			gameName += " / "+moduleCategorySubCategory.firstSubCategoryCode();
		
		return gameName;
		}

	/**
	 * Reads the buttons from mainLayout, so it only has an effect while the creator screen is
	 * shown.
	 */
	public void fillExpirationDateTimeButtons() 
		{ 
		if (expirationDateTime != null)
			{
			Button gameExpirationDateButton = (Button) mainLayout.findViewById(R.id.gameExpirationDateButton);
			gameExpirationDateButton.setText(MyUtil.getLocalSystemDateString(expirationDateTime));

			Button gameExpirationTimeButton = (Button) mainLayout.findViewById(R.id.gameExpirationTimeButton);
			gameExpirationTimeButton.setText(MyUtil.getInstallTimeString(expirationDateTime)); 
			}
		}

	/**
	 * A deadline alone marks a homework game. createGame, the choice of the next screen, the
	 * result flow and the closing message all read this.
	 */
	public boolean isHomeworkGame() { return expirationDateTime != null; }

	/**
	 * Tints the button on API 21 and newer. The first state set, with the negated state_checked
	 * attribute, matches unchecked buttons; the second matches checked ones. Older versions keep
	 * the default look.
	 */
	public void setRadioButtonCircleColor(RadioButton button) 
		{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
			button.setButtonTintList(new ColorStateList(
					new int[][]{
					new int[]{-android.R.attr.state_checked},
					new int[]{android.R.attr.state_checked}}, 
	                new int[] {SpecUtil.getWhite3(), SpecUtil.getWhite4()}));
			}
		}
	
	/**
	 * Applies the same two-state tint as setRadioButtonCircleColor, to a checkbox.
	 */
	public void setCheckBoxCircleColor(CheckBox checkBox) 
		{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{
			checkBox.setButtonTintList(new ColorStateList(
					new int[][]{
					new int[]{-android.R.attr.state_checked},
					new int[]{android.R.attr.state_checked}}, 
	                new int[] {SpecUtil.getWhite3(), SpecUtil.getWhite4()}));
			}
		}
	
	/**
	 * Applies the step, clamps to 0..maxTaskCount, and redraws the count and the time estimate.
	 * The buttons pass -1 and +1; other callers pass 0 only to refresh.
	 */
	public void increaseTaskCount(int difference)
		{
		task_count += difference;
		if (task_count > maxTaskCount) task_count = maxTaskCount;
		if (task_count < 0) task_count = 0;
		TextView gameTaskCountTextView = (TextView) mainLayout.findViewById(R.id.gameTaskCountTextView);
		gameTaskCountTextView.setText(""+task_count);

		CheckBox hideHuTextCheckBox = (CheckBox) findViewById(R.id.hideHuTextCheckBox);
		float hide_weight=1; // ha el van rejtve a magyar szavak, akkor picit tovább tart
		if (hideHuTextCheckBox.isChecked()) hide_weight=1.2f;

		RadioButton learnPairRadioButton = (RadioButton) findViewById(R.id.learnPairRadioButton);
		RadioButton learnWriteHuEnRadioButton = (RadioButton) findViewById(R.id.learnWriteHuEnRadioButton);

		// The estimate in minutes assumes 35 seconds per task for pair and write and 12 seconds
		// for choose. It is multiplied by the hide weight and rounded to whole minutes. Example:
		// 10 pair tasks with hiding give 35*10/60*1.2 = 7 minutes, and 5 choose tasks give exactly
		// 1.
		int estimatedMinutes;
		if      (learnPairRadioButton.isChecked())       estimatedMinutes = (int) (MyUtil.round((float) 35 * task_count / 60 * hide_weight, 0));
		else if (learnWriteHuEnRadioButton.isChecked())  estimatedMinutes = (int) (MyUtil.round((float) 35 * task_count / 60 * hide_weight, 0));
		else                                             estimatedMinutes = (int) (MyUtil.round((float) 12 * task_count / 60 * hide_weight, 0));//learnChoose
		// If rounding gives 0 for a non-zero count, as for 2 choose tasks (0.4 minutes), 1 minute
		// is shown instead.
		if (task_count != 0 && estimatedMinutes == 0) estimatedMinutes=1;
		
		TextView gameTaskEstimatedTimeTextView = (TextView) mainLayout.findViewById(R.id.gameTaskEstimatedTimeTextView);
		gameTaskEstimatedTimeTextView.setText("~"+MyUtil.getNumberStr(estimatedMinutes, MyUtil.fordit(R.string._1_min_), MyUtil.fordit(R.string._2_mins_)));
		}

	/**
	 * The hide checkbox is offered for both choose modes and for pair, and hidden for write; when
	 * no radio is checked its visibility is left as it is. It then refreshes the estimate, whose
	 * weight depends on the mode and checkbox, and the player limit, which depends on the first
	 * choose mode.
	 */
	public void taskTypeChanged()
		{
		RadioButton learnChooseEnHuRadioButton = (RadioButton) findViewById(R.id.learnChooseEnHuRadioButton);
		RadioButton learnChooseHuEnRadioButton = (RadioButton) findViewById(R.id.learnChooseHuEnRadioButton);
		RadioButton learnPairRadioButton = (RadioButton) findViewById(R.id.learnPairRadioButton);
		RadioButton learnWriteHuEnRadioButton = (RadioButton) findViewById(R.id.learnWriteHuEnRadioButton);
		CheckBox hideHuTextCheckBox = (CheckBox) findViewById(R.id.hideHuTextCheckBox);
		if      (learnChooseEnHuRadioButton.isChecked())  hideHuTextCheckBox.setVisibility(View.VISIBLE);
		else if (learnChooseHuEnRadioButton.isChecked())  hideHuTextCheckBox.setVisibility(View.VISIBLE);
		else if (learnPairRadioButton.isChecked())        hideHuTextCheckBox.setVisibility(View.VISIBLE);
		else if (learnWriteHuEnRadioButton.isChecked())   hideHuTextCheckBox.setVisibility(View.GONE);
			
		increaseTaskCount(0);
		displayMaxPlayerCount();
		}

	/**
	 * Reloads the licensed player count. The first choose mode is allowed at least 50 players, and
	 * on iOS a licence of 3 is raised to 50 and shown as "50 (3)". Example: with licence 3 on
	 * Android, write mode shows 3. Switching to the first choose mode shows 50 with a toast, since
	 * the earlier value was non-zero and differs.
	 */
	public void displayMaxPlayerCount()
		{
		int game_maxplayercount_before = gamePlayerCountLicence;
		gamePlayerCountLicence = AppUtil.getGamePlayerCountLicence(); 
		
		RadioButton learnChooseEnHuRadioButton = (RadioButton) findViewById(R.id.learnChooseEnHuRadioButton);
		if (learnChooseEnHuRadioButton.isChecked() && gamePlayerCountLicence < 50) gamePlayerCountLicence = 50;
	
		TextView gameMaxPlayerCountTextView = (TextView) findViewById(R.id.gameMaxPlayerCountTextView);
		String maxPlayerStr = gamePlayerCountLicence+"";
		if (MyUtil.isIOS() && "3".equals(maxPlayerStr)) 
			{
			gamePlayerCountLicence = 50;
			maxPlayerStr = "50 (3)";
			}
		gameMaxPlayerCountTextView.setText(maxPlayerStr);
		if (game_maxplayercount_before > 0 && game_maxplayercount_before != gamePlayerCountLicence)
			MyUtil.myToast(MyUtil.fordit(R.string.Players_max__number_)+" "+gamePlayerCountLicence);
		}
	
	/**
	 * Builds the play inputs and learning settings from the creator screen, registers the game
	 * with the server unless the opponents are simulated, and then moves to the next screen. It
	 * runs inside MyProgressDialog from the Create button.
	 */
	public void createGame() throws Throwable
		{
		// Zero tasks stop here with a message before any state is changed.
		if (task_count == 0)
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Please_enter_at_least_1_task_));
			return;
			}

		RadioButton learnChooseEnHuRadioButton = (RadioButton) findViewById(R.id.learnChooseEnHuRadioButton);
		RadioButton learnChooseHuEnRadioButton = (RadioButton) findViewById(R.id.learnChooseHuEnRadioButton);
		RadioButton learnPairRadioButton = (RadioButton) findViewById(R.id.learnPairRadioButton);
		RadioButton learnWriteHuEnRadioButton = (RadioButton) findViewById(R.id.learnWriteHuEnRadioButton);
		CheckBox hideEnTextBox = (CheckBox) findViewById(R.id.hideEnTextCheckBox);
		CheckBox hideHuTextBox = (CheckBox) findViewById(R.id.hideHuTextCheckBox);
		CheckBox needStudentLoginBox = (CheckBox) findViewById(R.id.needStudentLoginCheckBox);

		// Maps the checked mode to learn mode, wrong-answer count and word direction. First choose
		// button: LEARNCHOOSE/3/ENHU. Second: LEARNCHOOSE/3/HUEN. Pair: LEARNPAIR/4/ENHU. Write:
		// LEARNWRITE/0/HUEN.
		String learnModeStr = "";
		int    learnAnswerCount = 0;
		String enhuWordMode = "";
		if (learnChooseEnHuRadioButton.isChecked())
			{ learnModeStr = "LEARNCHOOSE"; learnAnswerCount = 3; enhuWordMode = "ENHU"; }
		else if (learnChooseHuEnRadioButton.isChecked())
			{ learnModeStr = "LEARNCHOOSE"; learnAnswerCount = 3; enhuWordMode = "HUEN"; }
		else if (learnPairRadioButton.isChecked())
			{ learnModeStr = "LEARNPAIR";   learnAnswerCount = 4; enhuWordMode = "ENHU"; }
		else if (learnWriteHuEnRadioButton.isChecked())
			{ learnModeStr = "LEARNWRITE";  learnAnswerCount = 0; enhuWordMode = "HUEN"; }
		else
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Error)+" (learnMode:"+"?"+")");
			}
		
		// The two hide options become Y/N strings for learnProperties and the exported XML.
		boolean hide_hu_in_wordpair = false;
		String ssMode_global_hide_en_word = "";
		if (hideEnTextBox.isChecked())
			{
			hide_hu_in_wordpair = true;
			ssMode_global_hide_en_word = "Y";
			}
		else ssMode_global_hide_en_word = "N";
		String ssMode_global_hide_hu_word = "";
		if (hideHuTextBox.isChecked())
			{
			hide_hu_in_wordpair = true;
			ssMode_global_hide_hu_word = "Y";
			}
		else ssMode_global_hide_hu_word = "N";

		// The flag passed to answer completion below ends up equal to the hide-hu checkbox alone.
		hide_hu_in_wordpair = MyUtil.stringToBoolean(ssMode_global_hide_hu_word);
		
		game_needstudentlogin = false; // ettol nem kell bejelentkezni
		if (needStudentLoginBox.isChecked())
			game_needstudentlogin = true;
		else                               
			game_needstudentlogin = false; // ettol nem kell bejelentkezni

		// Candidate words come from the database query, called with 300 as its last argument, or
		// from the preselected list when one was given.
		MyVector test_word_codeV = new MyVector();
		if (this.playItemWordCodeV == null)
			{
			MyDataStore ds = AppUtil.getSysDataDb().getLearnWords(
					this.moduleCategorySubCategory, null, 
					true, true, true, true, true, true,
					-1, -1,
					true, true, true, true, true,
					300);
			
			int columnNumber = ds.getColumnNumber("word_code");
			for (int i=0; i < ds.getRowCount(); i++)
				test_word_codeV.add(ds.getStringValueAt(i, columnNumber));
			}
		else
			{
			test_word_codeV.addAll(this.playItemWordCodeV);
			}

		// Shuffling and then dropping from the end leaves a random subset of task_count words.
		// Example: 40 candidates and task_count 5 leave 5 random words in shuffled order.
		MyUtil.shuffle(test_word_codeV);
		while (test_word_codeV.size() > task_count)
			test_word_codeV.removeAt(test_word_codeV.size()-1);

		// Fresh inputs replace any earlier ones, and each chosen word becomes a MyWordData row in
		// playItemWordCodeV.
		this.myLearnPanelInputs = new MyLearnPanelInputs();
		for (int row_idx=0; row_idx < test_word_codeV.size(); row_idx++)
			{
			MyWordData myWordData = MyWordData.toMyWordData(test_word_codeV.get(row_idx));
			this.myLearnPanelInputs.playItemWordCodeV.add(myWordData);

			MyVector answerV = new MyVector();
			
			// Only choose and pair modes get wrong answers. For ordinary words, MyLearnUtil
			// completes the list, given the first module, category and sub-category codes, the
			// test words and a module list derived from them. The hide flag applies only when the
			// word has an image.
			if (learnAnswerCount > 0)
				{
				if (!myWordData.isQuizWord())
					{
					String only_modules_code = MyLearnUtil.getSecondaryModulesCode(test_word_codeV);
					MyLearnUtil.completeMyWordDataV(learnAnswerCount, answerV,
							this.moduleCategorySubCategory.firstModuleCode(), 
							this.moduleCategorySubCategory.firstCategoryCode(), 
							this.moduleCategorySubCategory.firstSubCategoryCode(),
							only_modules_code, 
							test_word_codeV,
							hide_hu_in_wordpair&&myWordData.hasImage(),
								true, // image megjelenithato
								false); // audio nem jatszhato le
					}
				else
					{
					// Quiz words take wrong answers from their own quiz XML. If that yields none,
					// the word alone is handed to completeMyWordDataV to fill the list from the
					// category.
					MyQuizXml myQuizXml = new MyQuizXml();
					myQuizXml.setQuizXml(myWordData.quiz_xml, myWordData.getEn(), myWordData.getHu(0));
					answerV = myQuizXml.getWrongAnswerV(myWordData.word_code, learnAnswerCount);
					if (answerV.size()==0) // ilyen eset-ben kell!!
						{
						MyVector temp_word10V = new MyVector();
						temp_word10V.add(myWordData);
						MyLearnUtil.completeMyWordDataV(learnAnswerCount, answerV, 
								this.moduleCategorySubCategory.firstModuleCode(), 
								this.moduleCategorySubCategory.firstCategoryCode(), 
								this.moduleCategorySubCategory.firstSubCategoryCode(),
								null,
								temp_word10V, 
								hide_hu_in_wordpair&&myWordData.hasImage(), 
								true, true);
						}

					
					// A positive time limit in the quiz XML, given in seconds, becomes a per-word
					// limit in milliseconds: 20 becomes 20000.
					int time_sec = MyUtil.stringToInt(myQuizXml.getTimeSec());
					if (time_sec > 0)
						{
						this.myLearnPanelInputs.setMaxTimeMillisec(myWordData.word_code, time_sec*1000);
						}
					}
				
				MyUtil.shuffle(answerV);
				}
			// Each word code maps to its shuffled wrong-answer list. When the list is empty, as in
			// write mode, the loop body does not run and no entry is stored for that word.
			for (int answer_idx=0; answer_idx < answerV.size(); answer_idx++)
				{
				this.myLearnPanelInputs.wrongAnswerHashMap.put(myWordData.word_code, answerV);
				}
			}

		/** * Ez a modul és kategória kijátszásához kell. */
		this.learnProperties = new MyLearnProperties();
		// Settings start from the saved parameters for the chosen learn mode. Direction, languages
		// and hide flags are then set from the screen.
		this.learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		this.learnProperties.fillParametersFromSavedParameters(learnModeStr, moduleCategorySubCategory.firstModuleCode(), true);
		if (("ENHU").equals(enhuWordMode)) this.learnProperties.enhuWordMode = true;
		else                               this.learnProperties.enhuWordMode = false;

		// Languages come from the category fields when they are set, otherwise from the database
		// for the first module and category.
		this.learnProperties.langEn = this.category_lang1;
		if (MyUtil.isEmpty(this.learnProperties.langEn))
			this.learnProperties.langEn = AppUtil.getSysDataDb().getLearnCategoryLang1(moduleCategorySubCategory.firstModuleCode(), moduleCategorySubCategory.firstCategoryCode());
		this.learnProperties.langHu = this.category_lang2;
		if (MyUtil.isEmpty(this.learnProperties.langHu))
			this.learnProperties.langHu = AppUtil.getSysDataDb().getLearnCategoryLang2(moduleCategorySubCategory.firstModuleCode(), moduleCategorySubCategory.firstCategoryCode());
		this.learnProperties.hideEnText = MyUtil.stringToBoolean(ssMode_global_hide_en_word);
		this.learnProperties.hideHuText = MyUtil.stringToBoolean(ssMode_global_hide_hu_word);
		// Live group games turn off every repeat count; homework and simulated games keep the
		// saved values.
		if (!isHomeworkGame()&&!isQuizGameAgainstComputerOpponents)
			{
			this.learnProperties.repeatEnWordCount = 0;
			this.learnProperties.repeatHuWordCount = 0;
			this.learnProperties.repeatEnExampleCount = 0;
			this.learnProperties.repeatHuExampleCount = 0;
			}

		// These flags travel with learnProperties into the learn sub panel and mark a real quiz
		// run, not practice.
		this.learnProperties.isQuizGame = true;
		this.learnProperties.isQuizGameAgainstComputerOpponents = isQuizGameAgainstComputerOpponents;
		this.learnProperties.isQuizGamePractice = false;
		
		// Simulated games need no server, so the creator becomes the player and continues to the
		// nickname screen.
		if (isQuizGameAgainstComputerOpponents)
			{
			// ez itt minden, a game elindulhat
			isStudent = true;
			}
		else
			{
			// The detail XML is Base64-encoded and then URL-encoded into gamecreate. Homework
			// games also send canstart=Y and the encoded deadline. Every request sends the player
			// limit and the device identifiers.
			String game_detail_xml = exportGameDetailXML();
		
			StringBuilder urlStb = new StringBuilder(500);
			urlStb.append("https://sync-server.example/");
			urlStb.append("sync/gamecreate.php");
			urlStb.append("?game="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_detail_xml)));
			if (isHomeworkGame()) 
				{
				urlStb.append("&canstart=Y");
				urlStb.append("&expirationdatetime="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(MyUtil.getInstallDateTimeString(this.expirationDateTime))));
				}
			urlStb.append("&maxplayercount="+gamePlayerCountLicence);
	
			urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());
			
			// If displayErrorMsgError reports an error, the method stops. Otherwise the reply must
			// carry a game_pin, or an error is shown and the screen does not change.
			String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
			if (MySearchSharedThread.displayErrorMsgError(urlData)) return;
			importGamePinXML(urlData);
			if (MyUtil.isEmpty(game_pin))
				{
				MyUtil.msgError(MyUtil.fordit("Error"));
				return;
				}
			}

		// The next screen is chosen only after all state is ready: simulated games go to the
		// nickname screen, homework to the invite screen and live games to the join waiting list.
		// The change is queued with MyUtil.post.
		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					if (isQuizGameAgainstComputerOpponents)
						loadGameStudentMainLayout(0, true);
					else if (isHomeworkGame()) 
						loadGameTeacherInviteLayout();
					else 
						loadGameTeacherWaitingForJoinLayout();
					} 
				catch (Throwable e) 
					{
					MyUtil.msgError(e);
					}
				}
			};
		MyUtil.post(myRunnable);
		}

	/**
	 * Serialises the game as one self-closing game element followed by one row per played word
	 * from getWordCodeXML. Codes, names, image URL and quiz fields are Base64-encoded, while mode,
	 * direction, hide and login flags are plain. Languages are added only when set, and the
	 * deadline only for homework; importGameDetailXML reads this format back.
	 */
	public String exportGameDetailXML() throws Throwable
		{
		String enhuWordMode = "";
		if (this.learnProperties.enhuWordMode) enhuWordMode = "ENHU";
		else                                   enhuWordMode = "HUEN";
		String ssMode_global_hide_en_word = "";
		if (this.learnProperties.hideEnText) ssMode_global_hide_en_word = "Y";
		else                                 ssMode_global_hide_en_word = "N";
		String ssMode_global_hide_hu_word = "";
		if (this.learnProperties.hideHuText) ssMode_global_hide_hu_word = "Y";
		else                                 ssMode_global_hide_hu_word = "N";
		
		StringBuilder xmlStb = new StringBuilder(2000);
		xmlStb.append("<game");
		xmlStb.append(" module_code=\""+MyUtil.officialStringToBase64(moduleCategorySubCategory.firstModuleCode())+"\"");
		xmlStb.append(" category_code=\""+MyUtil.officialStringToBase64(moduleCategorySubCategory.firstCategoryCode())+"\"");
		xmlStb.append(" subcategory_code=\""+MyUtil.officialStringToBase64(moduleCategorySubCategory.firstSubCategoryCode())+"\"");
		xmlStb.append(" category_name=\""+MyUtil.officialStringToBase64(moduleCategorySubCategory.firstCategoryName())+"\"");
		xmlStb.append(" category_image_url=\""+MyUtil.officialStringToBase64(this.category_image_url)+"\"");
		xmlStb.append(" category_is_quiz=\""+MyUtil.officialStringToBase64(this.category_is_quiz)+"\"");
		xmlStb.append(" category_quiz_header_xml=\""+MyUtil.officialStringToBase64(this.category_quiz_header_xml)+"\"");
		xmlStb.append(" learnMode=\""+this.learnProperties.learnMode+"\"");
		xmlStb.append(" enhuWordMode=\""+enhuWordMode+"\"");
		xmlStb.append(" hideEnText=\""+ssMode_global_hide_en_word+"\"");
		xmlStb.append(" hideHuText=\""+ssMode_global_hide_hu_word+"\"");
		xmlStb.append(" needstudentlogin=\""+(!this.game_needstudentlogin?"N":"Y")+"\"");
		if (!MyUtil.isEmpty(this.learnProperties.langEn)) xmlStb.append(" lang1=\""+this.learnProperties.langEn+"\"");
		if (!MyUtil.isEmpty(this.learnProperties.langHu)) xmlStb.append(" lang2=\""+this.learnProperties.langHu+"\"");
		if (isHomeworkGame()) 
			{
			xmlStb.append("  expirationdatetime=\""+MyUtil.getInstallDateTimeString(this.expirationDateTime)+"\"");
			}
		xmlStb.append(" />\n");
		
		for (int row_idx=0; row_idx < this.myLearnPanelInputs.playItemWordCodeV.size(); row_idx++)
			{
			MyWordData myWordData = this.myLearnPanelInputs.getMyWordData(row_idx);
			xmlStb.append(this.myLearnPanelInputs.getWordCodeXML(myWordData));
			}

		return xmlStb.toString();	
		}
	
	/**
	 * Parses game details in the exportGameDetailXML format, as stored in the database or
	 * Base64-wrapped in a login reply. Only start tags are read, and absent or empty attributes
	 * leave the current values. Each gamerow element is appended to myLearnPanelInputs, so callers
	 * clear the inputs first.
	 */
	public void importGameDetailXML(String xml) throws Throwable
		{
		String module_code = null;
		String category_code = null;
		String category_name = null;
		String subcategory_code = null;
		
		if (xml == null) xml = "";
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = false;
		htmlParser.parse(xml);
		for (int i=0; i < htmlParser.elemV.size(); i++)
			{
			MyHtmlElement elem = htmlParser.getElem(i);
			if (!elem.isStartTag) continue;
			if (elem.tagName.equals("game"))
				{
				String attributeValue;
				attributeValue = elem.getAttributeValue("module_code");
				if (!MyUtil.isEmpty(attributeValue)) module_code = MyUtil.officialBase64ToString(attributeValue);
				attributeValue = elem.getAttributeValue("category_code");
				if (!MyUtil.isEmpty(attributeValue)) category_code = MyUtil.officialBase64ToString(attributeValue);
				attributeValue = elem.getAttributeValue("subcategory_code");
				if (!MyUtil.isEmpty(attributeValue)) subcategory_code = MyUtil.officialBase64ToString(attributeValue);
				attributeValue = elem.getAttributeValue("category_name");
				if (!MyUtil.isEmpty(attributeValue)) category_name = MyUtil.officialBase64ToString(attributeValue);

				attributeValue = elem.getAttributeValue("category_image_url");
				if (!MyUtil.isEmpty(attributeValue)) this.category_image_url = MyUtil.officialBase64ToString(attributeValue);
				attributeValue = elem.getAttributeValue("category_is_quiz");
				if (!MyUtil.isEmpty(attributeValue)) this.category_is_quiz  = MyUtil.officialBase64ToString(attributeValue);
				attributeValue = elem.getAttributeValue("category_quiz_header_xml");
				if (!MyUtil.isEmpty(attributeValue)) this.category_quiz_header_xml = MyUtil.officialBase64ToString(attributeValue);

				// A learnMode attribute replaces learnProperties entirely, so it is handled before
				// the languages, direction and hide flags that would otherwise be lost. Repeat
				// counts are zeroed unless a deadline is already known.
				attributeValue = elem.getAttributeValue("learnMode");
				if (!MyUtil.isEmpty(attributeValue))
					{
					this.learnProperties = new MyLearnProperties();
					this.learnProperties.fillParametersFromSavedParameters(attributeValue, module_code, true);
					if (!isHomeworkGame())
						{
						this.learnProperties.repeatEnWordCount = 0;
						this.learnProperties.repeatHuWordCount = 0;
						this.learnProperties.repeatEnExampleCount = 0;
						this.learnProperties.repeatHuExampleCount = 0;
						}

					this.learnProperties.isQuizGame = true;
					this.learnProperties.isQuizGameAgainstComputerOpponents = isQuizGameAgainstComputerOpponents;
					this.learnProperties.isQuizGamePractice = false;
					}
				
				attributeValue = elem.getAttributeValue("lang1");
				if (!MyUtil.isEmpty(attributeValue)) this.learnProperties.langEn = attributeValue;
				attributeValue = elem.getAttributeValue("lang2");
				if (!MyUtil.isEmpty(attributeValue)) this.learnProperties.langHu = attributeValue;
				attributeValue = elem.getAttributeValue("enhuWordMode");
				if (!MyUtil.isEmpty(attributeValue)) 
					{
					if (("ENHU").equals(attributeValue)) this.learnProperties.enhuWordMode = true;
					else                                 this.learnProperties.enhuWordMode = false;
					}
				attributeValue = elem.getAttributeValue("hideEnText");
				if (!MyUtil.isEmpty(attributeValue)) this.learnProperties.hideEnText = MyUtil.stringToBoolean(attributeValue);
				attributeValue = elem.getAttributeValue("hideHuText");
				if (!MyUtil.isEmpty(attributeValue)) this.learnProperties.hideHuText = MyUtil.stringToBoolean(attributeValue);
				attributeValue = elem.getAttributeValue("needstudentlogin");
				if (!MyUtil.isEmpty(attributeValue)) this.game_needstudentlogin = MyUtil.stringToBoolean(attributeValue);
				attributeValue = elem.getAttributeValue("expirationDateTime");
				if (!MyUtil.isEmpty(attributeValue)) 
					this.expirationDateTime = MyUtil.getInstallDateTime(attributeValue);
				}
			else if (elem.tagName.equals("gamerow"))
				{
				this.myLearnPanelInputs.setWordCodeXML(elem);
				}
			}
		
		// After the loop, the decoded codes form a new moduleCategorySubCategory shared with
		// learnProperties. Codes missing from the XML stay null.
		this.moduleCategorySubCategory = new MyModuleCategorySubCategory(module_code, category_code, category_name, subcategory_code);
		this.learnProperties.moduleCategorySubCategory =  this.moduleCategorySubCategory;
		
		// A quiz first word marks the whole game as a quiz, whatever the category attribute said.
		if (this.myLearnPanelInputs.isFirstWordDataQuiz()) this.category_is_quiz = "Y";
		}

	/**
	 * Reads game_pin and game_id from the create reply. Both are reset first, so a reply without a
	 * game_pin element leaves game_pin null and createGame reports the error.
	 */
	public void importGamePinXML(String xml) throws Throwable
		{
		if (xml == null) xml = "";
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = false;
		htmlParser.parse(xml);
		
		game_id = 0;
		game_pin = null;
		for (int i=0; i < htmlParser.elemV.size(); i++)
			{
			MyHtmlElement elem = htmlParser.getElem(i);
			if (!elem.isStartTag) continue;
			if (elem.tagName.equals("game_pin"))
				{
				String attributeValue;
				attributeValue = elem.getAttributeValue("game_pin");
				if (!MyUtil.isEmpty(attributeValue)       ) game_pin = attributeValue;
				attributeValue = elem.getAttributeValue("game_id");
				if (!MyUtil.isEmpty(attributeValue)       ) game_id = MyUtil.stringToLong(attributeValue);
				}
			}
		}

	/** Stores the game in the local database. */
	public void saveGameToDatabase() throws Throwable
		{
		// Stores the game's detail XML together with its names, counts, deadline and the last
		// statistics reply, under game_id.
		String game_detail_xml = exportGameDetailXML();

		// A creation date already known, such as one from the login reply, is kept. Otherwise it
		// comes from an existing database row's modify_date, or failing that the current time.
		if (this.game_createdate == null)
			{
			MyDataStore dataStore = AppUtil.getSysDataDb().getLearnGames(this.game_id, false);
			if (dataStore != null && dataStore.getRowCount() > 0) 
				this.game_createdate = MyUtil.getInstallDateTime(dataStore.getStringValueAt(0, "modify_date"));
			}
		if (this.game_createdate == null) this.game_createdate = MyUtil.getTodayNow();
		
		// Flags the history panel, if it exists, to reload on its next refresh.
		if (AppUIUtil.myGameHistorySubPanel != null)
			AppUIUtil.myGameHistorySubPanel.mustRefreshSubPanel = true;
		
		// The task count stored is the number of played words, and the player count is the current
		// login list size.
		AppUtil.getSysDataDb().setLearnGame(game_id, game_pin, game_student_nickname,
				  getGameName(), 
				  this.category_image_url, this.category_is_quiz, this.category_quiz_header_xml,
				  this.moduleCategorySubCategory.firstModuleCode(), 
				  this.moduleCategorySubCategory.firstCategoryCode(), 
				  this.myLearnPanelInputs.playItemWordCodeV.size(),
				  loginStudentNameV.size(),
				  game_detail_xml, 
				  this.expirationDateTime,
				  this.last_game_result_xml,
				  this.game_createdate, 0L, 0);
		}

	// HOMEWORK INVITE ---------------------------------------------------------------------------------
	public void loadGameTeacherInviteLayout() throws Throwable
		{
		// Homework screen. The game is saved first so it appears in the history. The waiting
		// layout is then reused with the player counters hidden and the player list replaced by an
		// invite block with a share button.
		windowType = "INVITE";
		curTitle = MyUtil.fordit(R.string.Share);
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();
		saveGameToDatabase();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		TextView gamePinMessageTextView = (TextView) mainLayout.findViewById(R.id.gamePinMessageTextView);
		gamePinMessageTextView.setText(MyUtil.fordit(R.string.Students_enter_this_code_));

		TextView gamePinTextView = (TextView) mainLayout.findViewById(R.id.gamePinTextView);
		gamePinTextView.setText(getGamePinText());
		
		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(MyUtil.getNumberStr(this.task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase()));		

		fillImageImageView();
		
		LinearLayout gamePlayers0LinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gamePlayers0LinearLayout);
		gamePlayers0LinearLayout.setVisibility(View.GONE);
		LinearLayout gamePlayerCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gamePlayerCountLinearLayout);
		gamePlayerCountLinearLayout.setVisibility(View.GONE);
		LinearLayout gameResultCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gameResultCountLinearLayout);
		// INVISIBLE rather than GONE keeps the space of the results counter.
		gameResultCountLinearLayout.setVisibility(View.INVISIBLE);
		
		// Close simply goes back; the game is already in the local database from the save above.
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Close));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					myStackMainPanel.goBack();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		
		LinearLayout gameInviteLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting_invite);
		LinearLayout gamePlayersLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.gamePlayersLinearLayout);
		gamePlayersLinearLayout.removeAllViews();
		SpecUtil.addSubviewInCenter(gamePlayersLinearLayout, gameInviteLayout);
		
		Button gameInviteShareButton = (Button) gameInviteLayout.findViewById(R.id.gameInviteShareButton);
		gameInviteShareButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					operation_SHARE();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		
		SpecUtil.addFlagKeepScreenOn();
		}

	// JOIN -------------------------------------------------------------------------------------
	public void operation_SHARE()
		{
		// Shares the game id as plain text through the system chooser. Subject and body both
		// contain game_pin, and some builds append a local-language help line.
		String subject = MyUtil.fordit(R.string.New_challenge)+". "+MyUtil.fordit(R.string.Game_ID)+": "+game_pin;
		
		String tagline = MyUtil.fordit(R.string.You_have_been_challenged_to_play_a_Wordzie_quiz_)+"\n"+
			MyUtil.fordit(R.string.Game_ID)+": "+game_pin;
		
		if (		   AppConstants.isENHU_VERSION()
				|| AppConstants.isDEHU_VERSION
				) 
			tagline += "\n\nA b\u0151vebb le\u00edr\u00e1st itt tal\u00e1lod, hogy mit kell tenned az angol/n\u00e9met h\u00e1zi feladat elv\u00e9gz\u00e9s\u00e9hez: "+
				"http://homework-help.example/instructions";

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, tagline);
		
		Intent chooserIntent = Intent.createChooser(shareIntent, subject);

		MyUtil.curContext.startActivity(chooserIntent);
		}

	// WAITING LIST -------------------------------------------------------------------------------------
	public void loadGameTeacherWaitingForJoinLayout() throws Throwable
		{
		// Creator's live waiting list. The two callbacks differ only in prompts: the silent one
		// runs after each poll and on the player-count tap, and the prompting one after the start
		// button. Both call restartWaitingForJoinTimer(this), so whichever runs first starts the
		// 10-round poll.
		windowType = "JOIN";
		curTitle = MyUtil.fordit(R.string.Waiting_for_players_to_join);
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		TextView gamePinMessageTextView = (TextView) mainLayout.findViewById(R.id.gamePinMessageTextView);
		gamePinMessageTextView.setText(MyUtil.fordit(R.string.Students_enter_this_code_));

		TextView gamePinTextView = (TextView) mainLayout.findViewById(R.id.gamePinTextView);
		
		gamePinTextView.setText(getGamePinText());
		
		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(MyUtil.getNumberStr(this.task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase()));		

		fillImageImageView();
		
		this.waitingForJoinTimerCount = -1;
		
		final Runnable checkStatJoinRunnable = 
			new Runnable()
			{
			public void run() 
				{
				restartWaitingForJoinTimer(this);
				checkToLoadWaitingForResults(false);
				}
			};

		final Runnable checkToLoadWaitingForResults = 
			new Runnable()
			{
			public void run() 
				{
				restartWaitingForJoinTimer(this);
				checkToLoadWaitingForResults(true);
				}
			};

		LinearLayout gamePlayerCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gamePlayerCountLinearLayout);
		gamePlayerCountLinearLayout.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkStatJoinRunnable);
				}
			});
		
		LinearLayout gameResultCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gameResultCountLinearLayout);
		gameResultCountLinearLayout.setVisibility(View.GONE);
		
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.The_game_can_begin));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkToLoadWaitingForResults);
				}
			});

		// The initial draw uses the lists already held, without a network call. It also runs the
		// silent callback, which starts the poll chain.
		refreshStat3(checkStatJoinRunnable);
		
		// Stops any music before the waiting screen shows.
		myPlayMp3.stopPlay();
		
		SpecUtil.addFlagKeepScreenOn();
		}
	
	public String getGamePinText() { return getGamePinText(this.game_pin); }
	/**
	 * Formats a PIN by inserting a thin space (U+2009) after the third character when it is longer
	 * than 4. "123456" becomes "123", a thin space, then "456"; "1234" stays as it is, and null or
	 * empty gives "".
	 */
	public static String getGamePinText(String game_pin2) 
		{ 
		if (MyUtil.isEmpty(game_pin2)) return "";
		if (game_pin2.length() > 4)
			return game_pin2.substring(0,3)+"\u2009"+game_pin2.substring(3);
		else
			return game_pin2;	
		}
	
	/**
	 * Creator only; without isShowError nothing happens. With it, zero joined players give an
	 * error. Otherwise a yes/no dialog shows the player count, and yes runs gameCanStart under a
	 * progress dialog.
	 */
	public void checkToLoadWaitingForResults(boolean isShowError)
		{
		try
			{
			if (isStudent()) return;
			if (isShowError)
				{
				if (this.loginStudentNameV.size() == 0)
					{
					MyUtil.msgError(MyUtil.fordit(R.string.Not_a_single_player_has_joined__Please_tell_the_players_to_log_in_by_entering_the_code_));
					return;
					}
				DialogInterface.OnClickListener dialogOnClickListener = 
						new DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int which) 	
							{
							Runnable myRunnable = new Runnable()
								{
								public void run()
									{
									try
										{
										gameCanStart();
										} 
									catch (IOException e) 
										{
										MyUtil.msgInfo(
												MyUtil.fordit(R.string.Error), 
												MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
										} 
									catch (Throwable e) 
										{
										MyUtil.msgError(e);
										}
									}
								};
							MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
							myProgressDialog.show();
							}
						};
				MyUtil.msgYesNo("", 
					MyUtil.fordit(R.string.Are_all_players_joined__Can_the_group_competition_start_)+"\n"+
					MyUtil.getNumberStr(this.loginStudentNameV.size(), 
							MyUtil.fordit(R.string._1_player).toLowerCase(), 
							MyUtil.fordit(R.string._2_players).toLowerCase())
					, 
					dialogOnClickListener, null);
				}
			}
		catch (Throwable e) 
			{
			MyUtil.msgError(e);
			}
		}
	
	/**
	 * Tells the server that the joined players may start. error_code is checked before
	 * importGameStatisticsXML, because that parse resets error_code too. On success the same reply
	 * refills the lists and the result waiting screen is queued.
	 */
	public void gameCanStart() throws Throwable
		{
		StringBuilder urlStb = new StringBuilder(500);
		urlStb.append("https://sync-server.example/");
		urlStb.append("sync/gamecanstart.php");
		urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
		urlStb.append("&game_id="+game_id);
		
		urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());
		
		String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
		if (MySearchSharedThread.displayErrorMsgError(urlData)) return;
		
		importGameStartXML(urlData);
		if ("NO_PIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Game_ID_does_not_exist_)+" ("+game_pin+")");
			return;
			}
		else if ("GAME_OVER".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.This_game_is_over_));
			return;
			}
		else
			{
			importGameStatisticsXML(urlData);
			Runnable myRunnable = new Runnable()
				{
				public void run()
					{
					try
						{
						loadWaitingForResultsLayout();
						} 
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				};
			MyUtil.post(myRunnable);
			}
		}

	/**
	 * Reads only the error code; gamestart elements carry nothing used here. error_code is reset
	 * to null first, so an earlier error does not linger.
	 */
	public void importGameStartXML(String xml) throws Throwable
		{
		if (xml == null) xml = "";
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = false;
		htmlParser.parse(xml);
		
		this.error_code    = null;
		for (int i=0; i < htmlParser.elemV.size(); i++)
			{
			MyHtmlElement elem = htmlParser.getElem(i);
			if (!elem.isStartTag) continue;
			if (elem.tagName.equals("gamestart"))
				{
				}
			else if (elem.tagName.equals("error"))
				{
				String attributeValue;
				attributeValue = elem.getAttributeValue("error_code");
				if (!MyUtil.isEmpty(attributeValue)) this.error_code = attributeValue;
				}
			}
		}

	// RESULT WAITING ---------------------------------------------------------------------
	public void gameOver() throws Throwable
		{
		// Ends the game on the server. Unless the reply says NO_PIN, its statistics are imported
		// and the scoreboard is queued. checkToLoadScoreboard calls it once all joined players
		// have results, or after the creator confirms.
		StringBuilder urlStb = new StringBuilder(500);
		urlStb.append("https://sync-server.example/");
		urlStb.append("sync/gameend.php");
		urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
		urlStb.append("&game_id="+game_id);
		
		urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());
		
		String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
		if (MySearchSharedThread.displayErrorMsgError(urlData)) return;
		
		importGameStartXML(urlData);
		if ("NO_PIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Game_ID_does_not_exist_)+" ("+game_pin+")");
			return;
			}
		else
			{
			importGameStatisticsXML(urlData);
			Runnable myRunnable = new Runnable()
				{
				public void run()
					{
					try
						{
						loadScoreboardLayout();
						} 
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				};
			MyUtil.post(myRunnable);
			}
		}

	// STUDENT LOGIN --------------------------------------------------------------------------------------
	public void loadGameStudentMainLayout(long existing_game_id, boolean isQuizGameAgainstComputerOpponents) throws Throwable
		{
		// A positive id reopens a stored game instead of showing the login form. The
		// simulated-game mode is recorded first, because loadExistingGame and the later screens
		// read it.
		this.isQuizGameAgainstComputerOpponents = isQuizGameAgainstComputerOpponents;
		if (existing_game_id > 0) 
			{
			loadExistingGame(existing_game_id);
			return;
			}
		
		// Player login screen with nickname, PIN, info and history. Simulated games hide the PIN
		// row, the info button and the history button.
		windowType = "MAIN";
		if (isQuizGameAgainstComputerOpponents) this.curTitle = MyUtil.fordit(R.string.Name_in_the_game);
		else                                    this.curTitle = MyUtil.fordit(R.string.Join_a_group_game);
		actionBarColorResID = R.color.MyGreen4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_student_login);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		if (isQuizGameAgainstComputerOpponents)
			{
			LinearLayout gamePinLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.gamePinLinearLayout);
			gamePinLinearLayout.setVisibility(View.GONE);
			}
		
		EditText gameNickNameEditText = (EditText) mainLayout.findViewById(R.id.gameNickNameEditText);
		// The nickname last used, stored under GAME_NICKNAME by loadGame, prefills the field.
		this.game_student_nickname = AppUtil.getSysDataDb().getProperty("GAME_NICKNAME");
		if (!MyUtil.isEmpty(this.game_student_nickname))
			gameNickNameEditText.setText(this.game_student_nickname);
		EditText gamePINEditText = (EditText) mainLayout.findViewById(R.id.gamePINEditText);
		// The hint shows the same 3+3 grouping with a thin space that getGamePinText produces.
		gamePINEditText.setHint("000\u2009000");
		
		ImageButton gameInfoImageButton = (ImageButton) mainLayout.findViewById(R.id.gameInfoImageButton);
		gameInfoImageButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				MyUtil.msgInfo(
						MyUtil.fordit(R.string.First__a_group_game_must_be_created_on_the_game_s_launch__teacher__tablet_phone__by_selecting_any_word_list___to_which_players__students__can_join_in_)+" "+
						MyUtil.fordit(R.string.The_game_launcher_will_receive_a_game_ID_from_the_program__which_is_needed_to_be_shared_with_the_players__either_verbally_or_e_g__written_on_a_blackboard__Players_will_need_to_type_this_code_in_this_window_)
					);
				}
			});
		if (isQuizGameAgainstComputerOpponents) gameInfoImageButton.setVisibility(View.GONE);
		
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Join));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					loadGame();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		
		Button historyButton = (Button) mainLayout.findViewById(R.id.gameHistoryButton);
		historyButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					AppUIUtil.openAndLoadGameHistorySubPanel();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		
		if (isQuizGameAgainstComputerOpponents) historyButton.setVisibility(View.GONE);
		
		SpecUtil.addFlagKeepScreenOn();
		}

	/**
	 * Reopens a game from the database for review, assuming getLearnGames returned at least one
	 * row. moduleCategorySubCategory is set from the row here, but importGameDetailXML below
	 * replaces it with the codes in game_xml.
	 */
	public void loadExistingGame(long game_id2) throws Throwable
		{
		this.isFromSavedGame = true;
		
		MyDataStore ds = null;
		ds = AppUtil.getSysDataDb().getLearnGames(game_id2, true);
		this.game_id                       = game_id2;
		this.game_pin                      = ds.getStringValueAt(0, "game_pin");
		this.game_student_nickname         = ds.getStringValueAt(0, "student_nickname");
		String orig_category_code    = ds.getStringValueAt(0, "orig_category_code");
		String name                  = ds.getStringValueAt(0, "name");
		this.moduleCategorySubCategory = new MyModuleCategorySubCategory(
													"CUSTOM", orig_category_code, 
													name,
													null);

		this.category_image_url       = ds.getStringValueAt(0, "image_url");
		this.category_is_quiz         = ds.getStringValueAt(0, "is_quiz");
		this.category_quiz_header_xml = ds.getStringValueAt(0, "quiz_header_xml");
		
		this.task_count                    = MyUtil.isNull(ds.getIntegerValueAt(0, "task_count"), Integer.valueOf(0));
		String game_xml                    = ds.getStringValueAt(0, "game_xml");
		String last_game_result_xml_from_database = ds.getStringValueAt(0, "game_result_xml");
		// Inputs are cleared so that importGameDetailXML's gamerow rows are not appended to an
		// earlier game's words.
		this.myLearnPanelInputs.clear();

		if (MyUtil.isEmpty(this.game_student_nickname)) this.isStudent = false; // Teacher review

		// Details must be imported before statistics, because the result parsing uses the
		// learnProperties.learnMode set here.
		importGameDetailXML(game_xml);
		importGameStatisticsXML(last_game_result_xml_from_database);
		// Runs once the data is ready. A homework game with no error is saved again so the
		// database holds the latest results, then the scoreboard is queued with MyUtil.post.
		Runnable runAfter = new Runnable()
			{
			public void run()
				{
				MyUtil.post(new Runnable() 
					{
					public void run() 
						{
						try
							{
							if (isHomeworkGame() && MyUtil.isEmpty(error_code)) 
								{
								saveGameToDatabase();
								}
							
							loadScoreboardLayout();
							}
						catch (Throwable e) { MyUtil.msgError(e); }
						}
					});
				}
			};

		// Fetches fresh statistics for homework games when the network is up, or whenever nothing
		// was stored; otherwise the stored results are shown directly.
		if ((isHomeworkGame() && SpecUtil.isNetworkConnected())
		      || resultStudentNameV.size() == 0)
			refreshStat(runAfter);
		else
			runAfter.run();
		}

	/**
	 * Validates the login form and starts loadGame2 under a progress dialog. An all-blank nickname
	 * is rejected, and the nickname is saved as a property before the PIN is checked. Ordinary
	 * spaces are removed from the PIN, so "123 456" becomes "123456".
	 */
	public void loadGame() throws Throwable
		{
		SpecUtil.hideKeyboard();

		EditText nickNameEditText = (EditText)mainLayout.findViewById(R.id.gameNickNameEditText);
		this.game_student_nickname = nickNameEditText.getText().toString();
		if (MyUtil.isEmpty(this.game_student_nickname.trim()))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_)+" ("+MyUtil.fordit("Name_in_the_game")+")");
			nickNameEditText.requestFocus();
			return;
			}
		AppUtil.getSysDataDb().setProperty("GAME_NICKNAME", this.game_student_nickname);
		
		if (!this.isQuizGameAgainstComputerOpponents)
			{
			EditText pinEditText = (EditText)mainLayout.findViewById(R.id.gamePINEditText);
			this.game_pin = pinEditText.getText().toString();
			this.game_pin = MyUtil.replaceAll(this.game_pin, " ", "");
			if (MyUtil.isEmpty(this.game_pin))
				{
				MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_)+" ("+MyUtil.fordit("Game_ID")+")");
				pinEditText.requestFocus();
				return;
				}
			}

		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					loadGame2(false);
					} 
				catch (IOException e) 
					{
					MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			};
		MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
		myProgressDialog.show();
		}
	
	/**
	 * For real games, logs the player into the server game; simulated games only prepare the local
	 * inputs. Either way the waiting-for-start screen is queued at the end. isReplay is true for a
	 * second attempt from the spec menu, and it skips the own-result shortcut and the END check.
	 */
	public void loadGame2(boolean isReplay) throws Throwable
		{
		if (!this.isQuizGameAgainstComputerOpponents)
			{
			StringBuilder urlStb = new StringBuilder(500);
			urlStb.append("https://sync-server.example/");
			urlStb.append("sync/gamelogin.php");
			urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
			urlStb.append("&game_nickname="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_student_nickname)));
			urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());

			String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
			if (MySearchSharedThread.displayErrorMsgError(urlData)) return;

			// The login reply replaces the game details, id, creation date and limit. Errors are
			// then checked in order; the expiry test is local and records EXPIRED in error_code.
			importGameLoginXML(urlData);
			
			if ("NO_PIN".equals(this.error_code))
				{
				MyUtil.msgError(MyUtil.fordit(R.string.Game_ID_does_not_exist_));
				return;
				}
			else if ("SAME_NAME".equals(this.error_code))
				{
				MyUtil.msgError(MyUtil.fordit(R.string.This_name_is_already_in_use_));
				return;
				}
			else if ("TOO_MANY_PLAYERS".equals(this.error_code))
				{
				MyUtil.msgError(MyUtil.fordit(R.string.Too_many_participants__The_game_starter__teacher__permission_must_be_extended__Based_on_the_game_start_permission__max__number_of_participants_)+" "+this.game_maxplayercount);
				return;
				}
			else if (		this.expirationDateTime != null
							&& MyUtil.compare(this.expirationDateTime, MyUtil.getTodayNow()) < 0
						)
				{
				this.error_code = "EXPIRED";
				MyUtil.msgError(MyUtil.fordit(R.string.Task_deadline_has_expired_)+" ("+MyUtil.getLocalSystemDateTimeString(this.expirationDateTime)+")");
				return;
				}
			else if (this.game_needstudentlogin
					&& (MyUtil.isEmpty(AppUtil.getSysDataDb().getProperty("USEREMAIL"))))
				{
				MyUtil.post(new Runnable() 
					{
					public void run() 
						{
						DialogInterface.OnClickListener okClickListener = 
								new DialogInterface.OnClickListener()
								{
								public void onClick(DialogInterface dialog, int which) 	
									{
									try
										{
										MyRegCodeLoginDialog myRegCodeLoginDialog = new MyRegCodeLoginDialog(MyUtil.curContext, null);
										myRegCodeLoginDialog.show();
										} 
									catch (Throwable e) 
										{
										MyUtil.msgError(e);
										}
									}
								};
						MyUtil.msgInfo("", MyUtil.fordit(R.string.You_must_login_to_play_this_game), okClickListener);
						}
					});
				return;
				}
			
			// The same login reply also carries statistics, which refill the player and result
			// lists.
			importGameStatisticsXML(urlData);

			// On a first join, a stored result whose host1 and host2 both equal this device's
			// values means the player already finished. Their old nickname is adopted and the
			// scoreboard is shown instead of a new attempt.
			if (!isReplay)
				{
				String host1 = MyUtil.getHostName();
				String host2 = MyUtil.getHostName2();
				boolean found = false;
				for (int i=0; i < this.resultStudentDataV.size(); i++)
					{
					MyGameResultStudentData myGameResultStudentData = (MyGameResultStudentData) this.resultStudentDataV.get(i);
					if (		host1 != null && host1.equals(myGameResultStudentData.host1)
							&&  host2 != null && host2.equals(myGameResultStudentData.host2)
						)
						{
						this.game_student_nickname = myGameResultStudentData.nickname;
						found = true;
						break;
						}
					}
				if (found) 
					{
					MyUtil.post(new Runnable() 
						{
						public void run() 
							{
							try
								{
								loadScoreboardLayout();
								}
							catch (Throwable e) { MyUtil.msgError(e); }
							}
						});
					return;
					}

				if ("END".equals(this.game_status))
					{
					MyUtil.msgError(MyUtil.fordit(R.string.This_game_is_over_));
					return;
					}
				}
			}
		
		// task_count follows the received word list.
		this.task_count = this.myLearnPanelInputs.playItemWordCodeV.size(); 
		
		// Preloads images for every played word and its wrong answers. String references starting
		// with IMG_ are downloaded only when the word has no built-in image; other strings are
		// always downloaded, and non-string images are skipped.
		for (int row_idx=this.myLearnPanelInputs.playItemWordCodeV.size()-1; row_idx >= 0; row_idx--)
			{
			MyWordData myWordData = this.myLearnPanelInputs.getMyWordData(row_idx);
			Object image_objO= myWordData.getImage(0);
			if (image_objO instanceof String)
				{
				String image = (String) image_objO;
				if (image.startsWith("IMG_"))
					{
					if (!myWordData.hasBuiltInImage())
						MyImageDownload.downloadAndFillImage(null, image, R.drawable.icon_empty, 0, 0);
					}
				else
					MyImageDownload.downloadAndFillImage(null, image, R.drawable.icon_empty, 0, 0);
				}

			MyVector answerV = this.myLearnPanelInputs.getWrongAnswerV(myWordData.word_code);
			if (answerV != null)
				{
				for (int answer_idx=0; answer_idx < answerV.size(); answer_idx++)
					{
					MyWordData myWordDataAnswer = MyWordData.toMyWordData(answerV.get(answer_idx));
					image_objO = myWordDataAnswer.getImage(0);
					if (image_objO instanceof String)
						{
						String image = (String) image_objO;
						if (image.startsWith("IMG_"))
							{
							if (!myWordDataAnswer.hasBuiltInImage())
								MyImageDownload.downloadAndFillImage(null, image, R.drawable.icon_empty, 0, 0);
							}
						else
							MyImageDownload.downloadAndFillImage(null, image, R.drawable.icon_empty, 0, 0);
						}
					}
				}
			}
		
		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					loadGameStudentWaitingForStartLayout(); 
					} 
				catch (Throwable e) 
					{
					MyUtil.msgError(e);
					}
				}
			};
		MyUtil.post(myRunnable);
		}
	
	/**
	 * Parses the gamelogin reply. Game fields, quiz flags and inputs are reset before reading, so
	 * nothing from a previous game survives. The game attribute is Base64 detail XML handed to
	 * importGameDetailXML.
	 */
	public void importGameLoginXML(String xml) throws Throwable
		{
		if (xml == null) xml = "";
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = false;
		htmlParser.parse(xml);
		
		this.error_code    = null;
		this.category_image_url = null;
		this.category_is_quiz    = "N";
		this.category_quiz_header_xml = null;
		this.myLearnPanelInputs.clear();
		this.game_maxplayercount = 0;
		this.game_needstudentlogin = false;
		for (int i=0; i < htmlParser.elemV.size(); i++)
			{
			MyHtmlElement elem = htmlParser.getElem(i);
			if (!elem.isStartTag) continue;
			if (elem.tagName.equals("gamelogin"))
				{
				String attributeValue;
				attributeValue = elem.getAttributeValue("game");
				if (!MyUtil.isEmpty(attributeValue)       ) importGameDetailXML(MyUtil.officialBase64ToString(attributeValue));
				attributeValue = elem.getAttributeValue("game_id");
				if (!MyUtil.isEmpty(attributeValue))        this.game_id = MyUtil.stringToLong(attributeValue);
				attributeValue = elem.getAttributeValue("createdate");
				if (!MyUtil.isEmpty(attributeValue))        this.game_createdate = MyUtil.getInstallDateTime(MyUtil.officialBase64ToString(attributeValue));
				attributeValue = elem.getAttributeValue("maxplayercount");
				if (!MyUtil.isEmpty(attributeValue))        this.game_maxplayercount = MyUtil.stringToInt(attributeValue);
				}
			else if (elem.tagName.equals("error"))
				{
				String attributeValue;
				attributeValue = elem.getAttributeValue("error_code");
				if (!MyUtil.isEmpty(attributeValue)) this.error_code = attributeValue;
				}
			}
		}
	
	// WAITING FOR START ----------------------------------------------------------------------------
	public void loadGameStudentWaitingForStartLayout() throws Throwable
		{
		// Player's screen while waiting for the start signal. It uses windowType JOIN so that the
		// join poll keeps checking game_status.
		windowType = "JOIN";
		curTitle = MyUtil.fordit(R.string.Start);
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		TextView gamePinMessageTextView = (TextView) mainLayout.findViewById(R.id.gamePinMessageTextView);
		gamePinMessageTextView.setVisibility(View.GONE);

		TextView gamePinTextView = (TextView) mainLayout.findViewById(R.id.gamePinTextView);
		gamePinTextView.setText(getGamePinText());
		
		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(MyUtil.getNumberStr(this.task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase()));		

		fillImageImageView();
		
		this.waitingForJoinTimerCount = -1;

		// Ready-button callback: checks the status and shows a toast while the game has not
		// started.
		final Runnable checkStatJoinRunnable = 
			new Runnable()
			{
			public void run() 
				{
				if (!isQuizGameAgainstComputerOpponents)
					restartWaitingForJoinTimer(this);
				checkToStartGameStudent(true);
				}
			};
		// Silent callback run after each poll. In simulated games it advances myPlayMp3's
		// operation list instead, which is how the initial refreshStat3 call below starts the
		// fake-joiner script.
		final Runnable checkStatRunnable = 
			new Runnable()
			{
			public void run() 
				{
				if (isQuizGameAgainstComputerOpponents)
					{
					try
						{
						myPlayMp3.playNext();
						}
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				else
					{
					restartWaitingForJoinTimer(this);
					checkToStartGameStudent(false);
					}
				}
			};

		if (isQuizGameAgainstComputerOpponents)
			{
			LinearLayout gamePinLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.gamePinLinearLayout);
			gamePinLinearLayout.setVisibility(View.GONE);
			}
		
		// A tap on the counter polls only for real games.
		LinearLayout gamePlayerCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gamePlayerCountLinearLayout);
		gamePlayerCountLinearLayout.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				if (isQuizGameAgainstComputerOpponents) return;

				refreshStat(checkStatRunnable);
				}
			});
		LinearLayout gameResultCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gameResultCountLinearLayout);
		gameResultCountLinearLayout.setVisibility(View.GONE);
		
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Ready_));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkStatJoinRunnable);
				}
			});

		// Simulated games keep Ready disabled until the last scripted joiner appears.
		if (this.isQuizGameAgainstComputerOpponents)
			{
			startButton.setEnabled(false);
			}
		
		if (this.isQuizGameAgainstComputerOpponents)
			{
			// Name pool for the simulated opponents.
			final MyVector playerV = new MyVector();
			playerV.add("James");
			playerV.add("David");
			playerV.add("Christopher");
			playerV.add("George");
			playerV.add("Ronald");
			playerV.add("John");
			playerV.add("Richard");
			playerV.add("Daniel");
			playerV.add("Kenneth");
			playerV.add("Anthony");
			playerV.add("Robert");
			playerV.add("Charles");
			playerV.add("Paul");
			playerV.add("Steven");
			playerV.add("Kevin");
			
			playerV.add("Santa Claus");
			playerV.add("Kowalski");
			playerV.add("Rico");
			playerV.add("King Julien");
			playerV.add("Mort");
			playerV.add("Garfield");
			playerV.add("Jon Q. Arbuckle");
			playerV.add("Spider man");
			playerV.add("Batman");
			playerV.add("Ironman");
			playerV.add("Bugs Bunny");
			playerV.add("SpongeBob SquarePants");
			playerV.add("Mr. Bean");
			playerV.add("Snoopy");
			playerV.add("Simba");
			playerV.add("Pink Panther");
			playerV.add("Patrick Starfish");
			
			playerV.add("Mary");
			playerV.add("Jennifer");
			playerV.add("Lisa");
			playerV.add("Sandra");
			playerV.add("Michelle");
			playerV.add("Patricia");
			playerV.add("Maria");
			playerV.add("Nancy");
			playerV.add("Donna");
			playerV.add("Laura");
			playerV.add("Linda");
			playerV.add("Susan");
			playerV.add("Karen");
			playerV.add("Carol");
			playerV.add("Sarah");
			
			// The player's own nickname goes first in the login list; gameStudentFinished relies
			// on this to use the real results at index 0. It is also removed from the pool so it
			// cannot be drawn again.
			this.loginStudentNameV.add(game_student_nickname);
			playerV.removeObject(game_student_nickname);
			
			// Five pairs are queued, each a WAIT:200 entry followed by an addNewJoiner step, for
			// MyLearnUtil.interpretNextPlayOperation; the last step also enables Ready. Each
			// addNewJoiner posts playNext to move on to the next entry.
			myPlayMp3.playOperationV.add("WAIT:200");
			myPlayMp3.playOperationV.add(new Runnable() {
				@Override
				public void run() {
						addNewJoiner(playerV);						
				}
			});
			myPlayMp3.playOperationV.add("WAIT:200");
			myPlayMp3.playOperationV.add(new Runnable() {
				@Override
				public void run() {
					addNewJoiner(playerV);						
				}
			});
			myPlayMp3.playOperationV.add("WAIT:200");
			myPlayMp3.playOperationV.add(new Runnable() {
				@Override
				public void run() {
					addNewJoiner(playerV);						
				}
			});
			myPlayMp3.playOperationV.add("WAIT:200");
			myPlayMp3.playOperationV.add(new Runnable() {
				@Override
				public void run() {
					addNewJoiner(playerV);						
				}
			});
			myPlayMp3.playOperationV.add("WAIT:200");
			myPlayMp3.playOperationV.add(new Runnable() {
				@Override
				public void run() {
					addNewJoiner(playerV);						
					startButton.setEnabled(true);
				}
			});
			}
		
		refreshStat3(checkStatRunnable);

		SpecUtil.addFlagKeepScreenOn();
		}
	
	/**
	 * Draws a random name from the pool and removes it, so names do not repeat, then adds it to
	 * the login list. It redraws without a callback and posts playNext to continue the script.
	 */
	public void addNewJoiner(MyVector playerV)
		{ 
		try
			{
			int index = MyUtil.getRandomInt(playerV.size());
			String newPlayer = (String) playerV.get(index);
			playerV.removeAt(index);
			this.loginStudentNameV.add(newPlayer);
			refreshStat3(null);
			Runnable myRunnable = new Runnable()
				{
				public void run()
					{
					try
						{
						myPlayMp3.playNext();
						} 
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				};
			MyUtil.post(myRunnable);
			}
		catch (Throwable e) 
			{
			MyUtil.msgError(e);
			}
		}
		
	/**
	 * Starts the quiz when the last reply said START, or at once for simulated games. Otherwise
	 * only the prompting call shows a toast.
	 */
	public void checkToStartGameStudent(boolean isShowError)
		{ 
		try
			{
			if ("START".equals(this.game_status) || this.isQuizGameAgainstComputerOpponents)
				{
				startGameStudent();
				}
			else if (isShowError)
				{
				MyUtil.myToast(MyUtil.fordit(R.string.You_can_t_start_yet__We_are_still_waiting_for_others_to_join__You_can_begin_once_the_game_launcher__teacher__says_you_can_start_), false);
				}
			}
		catch (Throwable e) 
			{
			MyUtil.msgError(e);
			}
		}
	
	/**
	 * Hands the prepared inputs to the learn sub panel for the mode. learnProperties gets a
	 * title-only moduleCategorySubCategory carrying the game name. The fresh learnPanelResults is
	 * passed by reference so the learn panel's scoring lands here, and only the choose panel
	 * receives the quiz header.
	 */
	public void startGameStudent() throws Throwable
		{
		this.learnProperties.moduleCategorySubCategory = new MyModuleCategorySubCategory(null, null, getGameName(), null);
		MyQuizHeaderXml myQuizHeaderXml = null;
		if (!MyUtil.isEmpty(this.category_quiz_header_xml)) 
			{
			myQuizHeaderXml = new MyQuizHeaderXml();
			myQuizHeaderXml.setQuizHeaderXml(this.category_quiz_header_xml);
			}
			
		// START must be set before the learn panel opens. When that panel returns and this one is
		// activated again, activateSubPanel sees START and calls gameStudentFinished.
		windowType = "START";
		this.learnPanelResults = new MyLearnPanelResults(this.learnProperties.learnMode);
		
		MyVector myLearnPanelResultsV = new MyVector();
		myLearnPanelResultsV.add(this.learnPanelResults);
		if ("LEARNCHOOSE".equals(this.learnProperties.learnMode))
			{
			AppUIUtil.openLearnChooseSubPanel();
			AppUIUtil.myLearnChooseSubPanel.loadLearnChoosePanel2PlayThenGoBack(this.learnProperties, this.myLearnPanelInputs, 
					this.learnPanelResults, 
					myLearnPanelResultsV,
					myQuizHeaderXml);
			}
		else if ("LEARNPAIR".equals(this.learnProperties.learnMode))
			{
			AppUIUtil.openLearnPairSubPanel();
			AppUIUtil.myLearnPairSubPanel.loadLearnPairPanel2PlayThenGoBack(this.learnProperties, this.myLearnPanelInputs, 
					this.learnPanelResults, 
					myLearnPanelResultsV);
			}
		else if ("LEARNWRITE".equals(this.learnProperties.learnMode))
			{
			AppUIUtil.openLearnWriteSubPanel();
			AppUIUtil.myLearnWriteSubPanel.loadLearnWritePanel2PlayThenGoBack(this.learnProperties, this.myLearnPanelInputs, 
					this.learnPanelResults, 
					myLearnPanelResultsV);
			}
		else
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Error)+" (learnMode:"+this.learnProperties.learnMode+")");
			}
			
		}
		
	/**
	 * Runs after play, under a progress dialog. Real games upload the result, then the next screen
	 * is queued: simulated games build a local result table, homework games show the scoreboard,
	 * and live games wait for the others. A lost connection offers Again, which calls this method
	 * anew.
	 */
	public void gameStudentFinished()
		{
		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					if (!MyGameTeacherSubPanel.this.isQuizGameAgainstComputerOpponents)
						{
						uploadGameStudentResult();
						}

					Runnable myRunnable = new Runnable()
						{
						public void run()
							{
							try
								{
							    if (isQuizGameAgainstComputerOpponents)
							    	{
									// Simulated results: index 0 uses the player's real
									// learnPanelResults, every other name gets random results from
									// addRandomResults, and all rows carry this device's host
									// names.
									resultStudentNameV           = new MyVector();
									resultStudentDataV           = new MyVector(); 
									resultStudentNameGameScoreV  = new MyVector(); 
									resultStudentNameGameResultsV= new MyVector(); 
									MyLearnPanelResults myLearnPanelResults;
									for (int i=0; i < loginStudentNameV.size(); i++)
										{
										MyGameResultStudentData myGameResultStudentData = new MyGameResultStudentData();
										myGameResultStudentData.nickname = (String) loginStudentNameV.get(i);
										myGameResultStudentData.email = null;
										myGameResultStudentData.host1 = MyUtil.getHostName();
										myGameResultStudentData.host2 = MyUtil.getHostName2();
										if (i==0)
											{
											myLearnPanelResults = learnPanelResults;
											}
										else
											{
											myLearnPanelResults = new MyLearnPanelResults(learnProperties.learnMode);
											myLearnPanelResults.addRandomResults(myLearnPanelInputs);
											}
										int game_score = myLearnPanelResults.getScore();
										resultStudentNameV.add(myGameResultStudentData.nickname);
										resultStudentDataV.add(myGameResultStudentData);
										resultStudentNameGameScoreV.add(game_score);
										resultStudentNameGameResultsV.add(myLearnPanelResults);
										}
								    	loadScoreboardLayout();
							    	}
							    else if (isHomeworkGame())
									loadScoreboardLayout();
								else
									loadWaitingForResultsLayout();
								} 
							catch (Throwable e) 
								{
								MyUtil.msgError(e);
								}
							}
						};
					MyUtil.post(myRunnable);
					} 
				catch (IOException e) 
					{
					//elmegy a connection, kell megint kuldeni
					DialogInterface.OnClickListener okClickListener = 
							new DialogInterface.OnClickListener()
							{
							public void onClick(DialogInterface dialog, int which) 	
								{
								gameStudentFinished();
								}
							};
					MyUtil.msgInfo(
						MyUtil.fordit(R.string.Error), 
						MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")",
						okClickListener, 
						MyUtil.fordit(R.string.Again)
						);
					} 
				catch (Throwable e) 
					{
					MyUtil.msgError(e);
					}
				}
			};
		MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
		myProgressDialog.show();
		}
	
	/**
	 * Sends the score and the Base64 result XML. The reply is parsed as statistics, which also
	 * sets error_code for the NO_PIN and NO_LOGIN messages.
	 */
	public void uploadGameStudentResult() throws Throwable
		{
		int game_score = this.learnPanelResults.getScore();
		String game_result = this.learnPanelResults.getXML(this.learnProperties.learnMode, this.myLearnPanelInputs);

		StringBuilder urlStb = new StringBuilder(500);
		urlStb.append("https://sync-server.example/");
		urlStb.append("sync/gameresult.php");
		urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
		urlStb.append("&game_id="+game_id);
		urlStb.append("&game_nickname="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_student_nickname)));
		urlStb.append("&game_score="+game_score);
		urlStb.append("&game_result="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_result)));

		urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());

		String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
		if (MySearchSharedThread.displayErrorMsgError(urlData)) return;

		importGameStatisticsXML(urlData);

		if ("NO_PIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Game_ID_does_not_exist_));
			return;
			}
		else if ("NO_LOGIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.You_haven_t_logged_in_to_the_game_yet_));
			return;
			}
		}
	
	// --------------- COMMON
	public void fillImageImageView() 
		{ 
		// Sizes the header image from the screen. In portrait it uses the narrower screen side
		// with height width/1.9, in landscape the longer side with height width/3.8, and the
		// height is at least 150 dp. Example: a 1080 px portrait width gives 1080 x 568. The
		// category's built-in resource is the fallback image.
		LinearLayout imageLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.imageLinearLayout);
		ImageView imageImageView = (ImageView)mainLayout.findViewById(R.id.imageImageView);
		
		int imageLinearLayoutWidth = SpecUtil.getScreenWidthInPxMin();
		int imageLinearLayoutHeight = (int) ((double)imageLinearLayoutWidth / 1.9);
		if (!SpecUtil.isPortraitScreenOrientation()) 
			{
			imageLinearLayoutWidth = SpecUtil.getScreenHeightInPxMax();
			imageLinearLayoutHeight = (int) ((double)imageLinearLayoutWidth / 3.8);
			}

		int max_height = SpecUtil.dpToPx(150.0F);
		if (imageLinearLayoutHeight < max_height) imageLinearLayoutHeight = max_height;
		
		SpecUtil.setLayoutWidthHeight(imageImageView, imageLinearLayoutWidth, imageLinearLayoutHeight);

		MyImageDownload.downloadAndFillImage(imageImageView, this.category_image_url, AppUIUtil.getCategoryResId(moduleCategorySubCategory.firstCategoryCode()), imageLinearLayoutWidth, imageLinearLayoutHeight);
		}

	// --------------- WAITING FOR RESULTS 
	public void importGameStatisticsXML(String last_game_result_xml) throws Throwable
		{
		// Parses a statistics reply and rebuilds the shared lists. The old login and result lists
		// are kept as last_* for the timers' change check before new lists replace them.
		if (last_game_result_xml == null) last_game_result_xml = "";
		
		this.last_game_result_xml = last_game_result_xml;
		
		MyHTMLParser htmlParser = new MyHTMLParser();
		htmlParser.isDecodeHtml = false;
		htmlParser.parse(last_game_result_xml);
		
		synchronized ("syncVar") 
			{
			this.error_code    = null;
			this.game_status   = null;
			this.game_teacher_email = null;
			
			this.last_loginStudentNameV = this.loginStudentNameV;
			this.last_resultStudentNameV = this.resultStudentNameV;
			this.loginStudentNameV = new MyVector();
			this.resultStudentNameV = new MyVector();
			this.resultStudentDataV = new MyVector(); 
			this.resultStudentNameGameScoreV = new MyVector(); 
			this.resultStudentNameGameResultsV = new MyVector(); 
			for (int i=0; i < htmlParser.elemV.size(); i++)
				{
				MyHtmlElement elem = htmlParser.getElem(i);
				if (!elem.isStartTag) continue;
				// gamestatus carries the status and the creator email; if Base64 decoding of the
				// email throws, the raw value is kept.
				if (elem.tagName.equals("gamestatus"))
					{
					String attributeValue;
					attributeValue = elem.getAttributeValue("game_status");
					if (!MyUtil.isEmpty(attributeValue)) this.game_status = attributeValue;
					attributeValue = elem.getAttributeValue("email");
					if (!MyUtil.isEmpty(attributeValue)) 
						{
						try { attributeValue = MyUtil.officialBase64ToString(attributeValue); } catch (Throwable e) {}
						this.game_teacher_email = attributeValue;
						}
					}
				else if (elem.tagName.equals("gamestatlogin"))
					{
					// Each gamestatlogin element is a joined player, and a non-empty nickname is
					// added to the login list. Its results are parsed with the current learnMode,
					// so details must already be imported.
					MyGameResultStudentData myGameResultStudentData = new MyGameResultStudentData();
					
					String attributeValue;
					myGameResultStudentData.nickname = elem.getAttributeValue("nickname");
					if (!MyUtil.isEmpty(myGameResultStudentData.nickname)) { myGameResultStudentData.nickname  = MyUtil.officialBase64ToString(myGameResultStudentData.nickname);  this.loginStudentNameV.add(myGameResultStudentData.nickname); }
	
					myGameResultStudentData.email = elem.getAttributeValue("email");
					if (!MyUtil.isEmpty(myGameResultStudentData.email)) { myGameResultStudentData.email    = MyUtil.officialBase64ToString(myGameResultStudentData.email); }
	
					myGameResultStudentData.host1 = elem.getAttributeValue("host1");
					if (!MyUtil.isEmpty(myGameResultStudentData.host1)) { myGameResultStudentData.host1    = MyUtil.officialBase64ToString(myGameResultStudentData.host1); }
					myGameResultStudentData.host2 = elem.getAttributeValue("host2");
					if (!MyUtil.isEmpty(myGameResultStudentData.host2)) { myGameResultStudentData.host2    = MyUtil.officialBase64ToString(myGameResultStudentData.host2); }
					
					attributeValue = elem.getAttributeValue("result_count");
					myGameResultStudentData.result_count = MyUtil.stringToInt(attributeValue); 

					attributeValue = elem.getAttributeValue("game_score");
					int game_score = MyUtil.stringToInt(attributeValue); 
	
					attributeValue = elem.getAttributeValue("game_result");
					String game_result = attributeValue;
					MyLearnPanelResults myLearnPanelResults = new MyLearnPanelResults(this.learnProperties.learnMode);
					myLearnPanelResults.setXML(game_result, this.learnProperties.learnMode);
					
					// Only rows whose game_score is 0 or more join the four result lists, so
					// joined players without a result count as logins only.
					if (game_score >= 0) 
						{
						resultStudentNameV.add(myGameResultStudentData.nickname);
						resultStudentDataV.add(myGameResultStudentData);
						resultStudentNameGameScoreV.add(game_score);
						resultStudentNameGameResultsV.add(myLearnPanelResults);
						}
					}
				else if (elem.tagName.equals("error"))
					{
					String attributeValue;
					attributeValue = elem.getAttributeValue("error_code");
					if (!MyUtil.isEmpty(attributeValue)) this.error_code = attributeValue;
					}
				}
			}	
		}

	/**
	 * Starts the poll chain only when none is running (-1). The callbacks call this after every
	 * poll, so without the check parallel chains would start.
	 */
	public void restartWaitingForJoinTimer(final Runnable checkStatRunnable) 
		{		
		if (this.waitingForJoinTimerCount == -1)
			{
			this.waitingForJoinTimerCount = 10; // mindenkepen ennyi db 10mp = 200mp-ig veje mindenkepen
			waitingForJoinTimer(checkStatRunnable);
			}
		}

	/**
	 * One poll round. A count at or below 0 ends the chain and marks it idle with -1. The first
	 * round waits 10 s and later rounds 20 s, but a change in logins plus results between the last
	 * two replies resets the count to 10 and the wait to 10 s. Example: 3 players, then 4 after a
	 * poll, give a 10 s wait and 10 fresh rounds.
	 */
	public void waitingForJoinTimer(final Runnable checkStatRunnable) 
		{		
		if (this.waitingForJoinTimerCount <= 0) 
			{
			this.waitingForJoinTimerCount = -1; 
			return;
			}

		int milliSec = 20000;
		if (this.waitingForJoinTimerCount == 10)
			milliSec = 10000;
		else
			{
			int last_size  = this.last_loginStudentNameV.size()+this.last_resultStudentNameV.size();
			int login_size = this.loginStudentNameV.size() +this.resultStudentNameV.size();
			if (last_size != login_size) 
				{
				this.waitingForJoinTimerCount = 10; // uj jelentkezo miatt vissza kell allitni
				milliSec = 10000;
				}
			}
		MyUtil.postDelayed(new Runnable()
			{
			public void run() 
				{
				try
					{
					// The poll runs only while the join screen is shown and this panel is on top.
					// refreshStat2 goes through runInThread, and its continuation runs the check,
					// decrements the count and schedules the next round.
					if ("JOIN".equals(windowType)
							&&
							myStackMainPanel.isMyGameTeacherSubPanelLastOpened()
						)
						{	
						Runnable myRunnable = new Runnable()
							{
							public void run() 
								{
								try
									{
									refreshStat2(new Runnable()
										{
										public void run() 
											{
											checkStatRunnable.run();
											waitingForJoinTimerCount--;
											waitingForJoinTimer(checkStatRunnable);
											}
	
										});
									} 
								catch (IOException e) 
									{
									MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
									} 
								catch (Throwable e) { MyUtil.msgError(e); }
								}
							};
						MyUtil.runInThread(myRunnable);
						}
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			}, milliSec);
		}
	
	// ---------------------- COMMON
	public void refreshStat(final Runnable checkStatRunnable) 
		{
		// Polls once under a progress dialog and reports connection errors; used for button taps.
		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					refreshStat2(checkStatRunnable);
					} 
				catch (IOException e) 
					{
					MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
					} 
				catch (Throwable e) 
					{
					MyUtil.msgError(e);
					}
				}
			};
		MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
		myProgressDialog.show();
		}

	/**
	 * Fetches statistics for real games, and players add their nickname. When displayErrorMsgError
	 * reports an error, the continuation is not run. Otherwise the redraw and the continuation are
	 * queued through refreshStat3.
	 */
	public void refreshStat2(final Runnable checkStatRunnable) throws Throwable
		{
		if (!this.isQuizGameAgainstComputerOpponents)
			{
			StringBuilder urlStb = new StringBuilder(500);
			urlStb.append("https://sync-server.example/");
			urlStb.append("sync/gamestat.php");
			urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
			urlStb.append("&game_id="+game_id);
			if (this.isStudent()) urlStb.append("&game_nickname="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_student_nickname)));
			
			urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());
			
			String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
			if (MySearchSharedThread.displayErrorMsgError(urlData)) return;
			
			importGameStatisticsXML(urlData);
			}

		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					refreshStat3(checkStatRunnable);
					} 
				catch (IOException e) 
					{
					MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
					} 
				catch (Throwable e) 
					{
					MyUtil.msgError(e);
					}
				}
			};
		MyUtil.post(myRunnable);
		}
	
	/**
	 * Redraws the waiting screens from the current lists and then runs the callback. NO_PIN shows
	 * a message but still redraws. NO_LOGIN sends a player back to the login form, or the creator
	 * out of the panel, and skips the callback.
	 */
	public void refreshStat3(final Runnable checkStatRunnable) throws Throwable
		{
		if ("NO_PIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.Game_ID_does_not_exist_)+" ("+game_pin+")");
			}
		else if ("NO_LOGIN".equals(this.error_code))
			{
			MyUtil.msgError(MyUtil.fordit(R.string.You_have_not_logged_in_to_the_game_yet_or_your_previous_login_has_been_deleted_));
			if (isStudent())
				loadGameStudentMainLayout(0, this.isQuizGameAgainstComputerOpponents);
			else 
				myStackMainPanel.goBack(false);
			return;
			}
			
		if (mainLayout != null)
			{
			LinearLayout gamePlayersLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.gamePlayersLinearLayout);
			if (gamePlayersLinearLayout != null)
				{
				gamePlayersLinearLayout.removeAllViews();
				// A player waiting for results sees their own score. The praise message is hidden
				// when the score is under half of getMaxScorePerTask times task_count. Example:
				// with 5 tasks and a per-task maximum of M, scores below 5M/2 (integer division)
				// hide it.
				if (isStudent() && "RESULT".equals(windowType))
					{
					int index = this.resultStudentNameV.indexOf(game_student_nickname);
					int score = 0;
					if (index != -1)
						score = (Integer) this.resultStudentNameGameScoreV.get(index);
					LinearLayout gameScoreLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting_score);
					TextView gameScoreTextView = (TextView) gameScoreLinearLayout.findViewById(R.id.gameScoreTextView);
					gameScoreTextView.setText(""+score);
					TextView gameScoreTextTextView = (TextView) gameScoreLinearLayout.findViewById(R.id.gameScoreTextTextView);
					gameScoreTextTextView.setText(score>1?MyUtil.fordit(R.string._2_scores):MyUtil.fordit(R.string._1_score));
					if (score < (MyLearnPanelResults.getMaxScorePerTask()*this.task_count)/2)
						{
						TextView gameScoreMessageTextView = (TextView) gameScoreLinearLayout.findViewById(R.id.gameScoreMessageTextView);
						gameScoreMessageTextView.setVisibility(View.GONE);
						}
					
					SpecUtil.addSubviewInCenter(gamePlayersLinearLayout, gameScoreLinearLayout);
					}
				else if ("JOIN".equals(windowType))
					{
					for (int i=0; i < this.loginStudentNameV.size(); i++)
						{
						final String nickname = (String) this.loginStudentNameV.get(i);
						LinearLayout gamePlayerLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting_item);
						TextView gamePlayerTextView = (TextView) gamePlayerLinearLayout.findViewById(R.id.gamePlayerTextView);
						gamePlayerTextView.setText(nickname);
						if (!this.isStudent())
							{
							gamePlayerTextView.setOnClickListener(
								new View.OnClickListener()
								{
								public void onClick(View v) 	
									{
									DialogInterface.OnClickListener myOnClickListener = 
										new DialogInterface.OnClickListener()
										{
										public void onClick(DialogInterface dialog, int which) 	
											{
											try
												{
												deletePlayer(nickname);
												} 
											catch (Throwable e) { MyUtil.msgError(e); }
											}
										};
									MyUtil.msgYesNo(nickname, 
											MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_the_player_),
											myOnClickListener, null, MyUtil.fordit(R.string.Delete), MyUtil.fordit(R.string.No));
									}
								});
							}
						SpecUtil.addSubviewBelow(gamePlayersLinearLayout, gamePlayerLinearLayout);
						}
					SpecUtil.addSubviewBelowFinish(gamePlayersLinearLayout);
					}
				else
					{
					// Other screens list the names that already have results.
					for (int i=0; i < this.resultStudentNameV.size(); i++)
						{
						final String nickname = (String) this.resultStudentNameV.get(i);
						LinearLayout gamePlayerLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting_item);
						TextView gamePlayerTextView = (TextView) gamePlayerLinearLayout.findViewById(R.id.gamePlayerTextView);
						gamePlayerTextView.setText(nickname);
						SpecUtil.addSubviewBelow(gamePlayersLinearLayout, gamePlayerLinearLayout);
						}
					SpecUtil.addSubviewBelowFinish(gamePlayersLinearLayout);
					}
				}
			
			// The counter views are null-checked because not every layout placed into mainLayout
			// contains them. A count of 0 or 1 uses the singular label.
			TextView gamePlayerCountTextView = (TextView) this.mainLayout.findViewById(R.id.gamePlayerCountTextView);
			if (gamePlayerCountTextView != null)
				gamePlayerCountTextView.setText(""+this.loginStudentNameV.size());
			TextView gamePlayerCountTextTextView = (TextView) this.mainLayout.findViewById(R.id.gamePlayerCountTextTextView);
			if (gamePlayerCountTextTextView != null)
				{
				if (this.loginStudentNameV.size() <= 1)
					gamePlayerCountTextTextView.setText(MyUtil.fordit(R.string._1_player));
				else
					gamePlayerCountTextTextView.setText(MyUtil.fordit(R.string._2_players));
				}
			
			TextView gameResultCountTextView = (TextView) this.mainLayout.findViewById(R.id.gameResultCountTextView);
			if (gameResultCountTextView != null)
				gameResultCountTextView.setText(""+this.resultStudentNameV.size());
			TextView gameResultCountTextTextView = (TextView) this.mainLayout.findViewById(R.id.gameResultCountTextTextView);
			if (gameResultCountTextTextView != null)
				{
				if (this.resultStudentNameV.size() <= 1)
					gameResultCountTextTextView.setText(MyUtil.fordit(R.string._1_result));
				else
					gameResultCountTextTextView.setText(MyUtil.fordit(R.string._2_results));
				}
			}
		
		if (checkStatRunnable != null) checkStatRunnable.run();
		}
	
	// GO DELETE PLAYER ----------------------------------------------------------------------------
	public void deletePlayer(final String deleteNickname) throws Throwable
		{
		// Runs deletePlayer2 under a progress dialog, after the confirmation shown in
		// refreshStat3.
		Runnable myRunnable = new Runnable()
			{
			public void run()
				{
				try
					{
					deletePlayer2(deleteNickname);
					} 
				catch (IOException e) 
					{
					MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			};
		MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
		myProgressDialog.show();
		}

	/**
	 * Asks the server to remove the player, then calls refreshStat2(null), which polls fresh
	 * statistics and redraws without a continuation.
	 */
	public void deletePlayer2(String deleteNickname) throws Throwable
		{
		StringBuilder urlStb = new StringBuilder(500);
		urlStb.append("https://sync-server.example/");
		urlStb.append("sync/gamedeleteplayer.php");
		urlStb.append("?game_pin="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(game_pin)));
		urlStb.append("&game_id="+game_id);
		urlStb.append("&delete_nickname="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(deleteNickname)));
		
		urlStb.append(MySearchSharedThread.getDeviceIdentifiersForURL());
		
		String urlData = MyUtil.getHttpUrlData(urlStb.toString(), "UTF-8", null, true);
		if (MySearchSharedThread.displayErrorMsgError(urlData)) return;
		
		refreshStat2(null);
		}
	
	// RESULT WAITING ----------------------------------------------------------------------------
	public void loadWaitingForResultsLayout() throws Throwable
		{
		// Waiting for results. As on the join screen there are two callbacks: counter taps and
		// polls use the silent check, the button uses the prompting one, and the first to run
		// starts the result poll. The button reads Go to the end result for players and Close game
		// for the creator.
		windowType = "RESULT";
		curTitle = MyUtil.fordit(R.string.Waiting_for_results_to_be_submitted);
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_waiting);
		SpecUtil.addSubviewInCenter(this, mainLayout);
		
		TextView gamePinMessageTextView = (TextView) mainLayout.findViewById(R.id.gamePinMessageTextView);
		gamePinMessageTextView.setVisibility(View.GONE);

		TextView gamePinTextView = (TextView) mainLayout.findViewById(R.id.gamePinTextView);
		gamePinTextView.setText(getGamePinText());
		
		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(MyUtil.getNumberStr(this.task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase()));		

		fillImageImageView();
		
		this.waitingForResultsTimerCount = -1;
		
		final Runnable checkStatRunnable = 
			new Runnable()
			{
			public void run() 
				{
				restartWaitingForResultsTimer(this);
				checkToLoadScoreboard(false);
				}
			};

		final Runnable checkStatRunnable2 = 
			new Runnable()
			{
			public void run() 
				{
				restartWaitingForResultsTimer(this);
				checkToLoadScoreboard(true);
				}
			};
		
		LinearLayout gamePlayerCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gamePlayerCountLinearLayout);
		gamePlayerCountLinearLayout.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkStatRunnable);
				}
			});
		LinearLayout gameResultCountLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gameResultCountLinearLayout);
		gameResultCountLinearLayout.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkStatRunnable);
				}
			});
		
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		if (isStudent()) startButton.setText(MyUtil.fordit(R.string.Go_to_the_end_result));
		else             startButton.setText(MyUtil.fordit(R.string.Close_game));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				refreshStat(checkStatRunnable2);
				}
			});
		
		refreshStat3(checkStatRunnable); 
		
		myPlayMp3.stopPlay();
		// Only the creator's device plays waiting music, one of three looping assets picked with
		// getRandomInt(3).
		if (!isStudent())
			{
			int rand = MyUtil.getRandomInt(3); 
			AssetFileDescriptor resultFd;
			if      (rand==0) resultFd = MyUtil.curContext.getAssets().openFd("audio/thinking3_1_loop.mp3");
			else if (rand==1) resultFd = MyUtil.curContext.getAssets().openFd("audio/thinking4_1_loop.mp3");
			else              resultFd = MyUtil.curContext.getAssets().openFd("audio/thinking4_2_loop.mp3");
			myPlayMp3.playMp3File(resultFd, 0, 0, false, true);
			}

		SpecUtil.addFlagKeepScreenOn();
		}
	
	/**
	 * Players move to the scoreboard once the status is END. For the creator, the game ends as
	 * soon as at least one player has joined and every joined player has a result. Example: 4
	 * joined and 4 results end it on the next poll, while 4 and 3 end it only after the close
	 * button and a confirmation.
	 */
	public void checkToLoadScoreboard(boolean isShowError)
		{
		try
			{
			if (isStudent())
				{
				if ("END".equals(this.game_status))
					{
					loadScoreboardLayout();
					}
				else if (isShowError)
					{
					MyUtil.myToast(MyUtil.fordit(R.string.Not_everyone_has_submitted_their_results_yet__We_have_to_wait_a_bit_for_the_end_result_), false);
					}
				}
			else
				{
				if (this.loginStudentNameV.size() > 0 
						&& this.loginStudentNameV.size() == this.resultStudentNameV.size())
					{
					Runnable myRunnable = new Runnable()
						{
						public void run()
							{
							try
								{
								gameOver();
								} 
							catch (IOException e) 
								{
								MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
								} 
							catch (Throwable e) { MyUtil.msgError(e); }
							}
						};
					MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
					myProgressDialog.show();
					}
				else if (isShowError)
					{
					DialogInterface.OnClickListener dialogOnClickListener = 
							new DialogInterface.OnClickListener()
							{
							public void onClick(DialogInterface dialog, int which) 	
								{
								Runnable myRunnable = new Runnable()
									{
									public void run()
										{
										try
											{
											gameOver();
											} 
										catch (IOException e) 
											{
											MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
											} 
										catch (Throwable e) { MyUtil.msgError(e); }
										}
									};
								MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
								myProgressDialog.show();
								}
							};
					MyUtil.msgYesNo("", 
						MyUtil.fordit(R.string.Not_everyone_has_submitted_their_results_yet__Are_you_sure_you_want_to_close_the_game_)
						, 
						dialogOnClickListener, null);
					}
				}
			}
		catch (Throwable e) 
			{
			MyUtil.msgError(e);
			}
		}
	
	/**
	 * Same single-chain guard as restartWaitingForJoinTimer, for the result poll.
	 */
	public void restartWaitingForResultsTimer(final Runnable checkStatRunnable) 
		{		
		if (this.waitingForResultsTimerCount == -1)
			{
			this.waitingForResultsTimerCount = 10; // mindenkepen ennyi db 10mp = 200mp-ig veje mindenkepen
			waitingForResultsTimer(checkStatRunnable);
			}
		}

	/**
	 * Same round logic as waitingForJoinTimer: 10 s for the first round and after any change in
	 * logins plus results, 20 s otherwise. It stops at 0 and continues only while RESULT is shown
	 * and this panel is on top.
	 */
	public void waitingForResultsTimer(final Runnable checkStatRunnable) 
		{		
		if (this.waitingForResultsTimerCount <= 0) 
			{
			this.waitingForResultsTimerCount = -1;
			return;
			}

		int milliSec = 20000;
		if (this.waitingForResultsTimerCount == 10)
			milliSec = 10000;
		else
			{
			int last_size  = this.last_loginStudentNameV.size()+this.last_resultStudentNameV.size();
			int login_size = this.loginStudentNameV.size() +this.resultStudentNameV.size();
			if (last_size != login_size) 
				{
				this.waitingForResultsTimerCount = 10; // uj jelentkezo miatt vissza kell allitni
				milliSec = 10000;
				}
			}
		MyUtil.postDelayed(new Runnable()
			{
			public void run() 
				{
				try
					{
					if ("RESULT".equals(windowType)
							&&
							myStackMainPanel.isMyGameTeacherSubPanelLastOpened()
						)
						{	
						Runnable myRunnable = new Runnable()
							{
							public void run() 
								{
								try
									{
									refreshStat2(new Runnable()
										{
										public void run() 
											{
											checkStatRunnable.run();
											waitingForResultsTimerCount--;
											waitingForResultsTimer(checkStatRunnable);
											}
	
										});
									} 
								catch (IOException e) 
									{
									MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
									} 
								catch (Throwable e) { MyUtil.msgError(e); }
								}
							};
						MyUtil.runInThread(myRunnable);
						}
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			}, milliSec);
		}
	
	// SCORE ------------------------------------------------------------
	public void loadScoreboardLayout() throws Throwable
		{
		// Shows the ranking. A game not reopened from storage and not simulated is saved to the
		// database first, with the latest statistics.
		windowType = "SCORE";
		curTitle = MyUtil.fordit(R.string.Game)+": "+getGamePinText();
		actionBarColorResID = R.color.MyOrange4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_scoreboard);
		SpecUtil.addSubviewInCenter(this, mainLayout);

		TextView scoreboardHeaderTextView = (TextView)mainLayout.findViewById(R.id.scoreboardHeaderTextView);
		scoreboardHeaderTextView.setText(MyUtil.fordit(R.string.Result));
		
		LinearLayout scoreboardLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.scoreboardLinearLayout);
		scoreboardLinearLayout.removeAllViews();
		
		if (this.resultStudentNameV != null)
			{
			if (!isFromSavedGame && !isQuizGameAgainstComputerOpponents) saveGameToDatabase();

			// All four result lists are reordered together by score. The loop reads from the last
			// index and numbers places 1, 2, 3 in that order, so the sort order decides who is
			// shown first.
			MyUtil.sort4VectorsOneDimension(this.resultStudentNameGameScoreV, this.resultStudentNameV, this.resultStudentDataV, this.resultStudentNameGameResultsV);
			int nextNumber = 0;
			boolean youShown = false;
			for (int i=this.resultStudentNameV.size()-1; i >= 0; i--)
				{
				String nickname = (String) this.resultStudentNameV.get(i);
				int game_score = (Integer)this.resultStudentNameGameScoreV.get(i);
				nextNumber++;
				
				LinearLayout scoreLinearLayout;
				if (nickname.equals(this.game_student_nickname))
					{
					youShown = true;
					scoreLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_scoreboard_item2);
					}
				else
					scoreLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_scoreboard_item);
				TextView placeTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardPlaceTextView);
				placeTextView.setText(nextNumber+".");
				TextView nameTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardNameTextView);
				nameTextView.setText(nickname);
				TextView scoreTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardScoreTextView);
				scoreTextView.setText(game_score+"");
				SpecUtil.addSubviewBelow(scoreboardLinearLayout, scoreLinearLayout);
				// Results from a game played now stop after five rows; a stored game lists
				// everyone.
				if (!isFromSavedGame && nextNumber >= 5)
					break;
				}
			// A player outside the shown rows gets an extra highlighted row with their real place,
			// size minus index: 8 results and index 2 give place 6.
			if (isStudent() && !youShown)
				{
				int index = this.resultStudentNameV.indexOf(this.game_student_nickname);
				if (index != -1)
					{
					String nickname = (String) this.resultStudentNameV.get(index);
					int game_score = (Integer)this.resultStudentNameGameScoreV.get(index);
					nextNumber = this.resultStudentNameV.size() - index;
					LinearLayout scoreLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_teacher_scoreboard_item2);
					TextView placeTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardPlaceTextView);
					placeTextView.setText(nextNumber+".");
					TextView nameTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardNameTextView);
					nameTextView.setText(nickname);
					TextView scoreTextView = (TextView) scoreLinearLayout.findViewById(R.id.scoreboardScoreTextView);
					scoreTextView.setText(game_score+"");
					SpecUtil.addSubviewBelow(scoreboardLinearLayout, scoreLinearLayout);
					}
				}
				
			SpecUtil.addSubviewBelowFinish(scoreboardLinearLayout);
			}	
	
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Close));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					myStackMainPanel.goBack();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});

		Button gameAnalyzerButton = (Button) mainLayout.findViewById(R.id.gameAnalyzerButton);
		gameAnalyzerButton.setText(MyUtil.fordit(R.string.Evaluate));
		gameAnalyzerButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					loadGameAnalyzerLayout();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		
		myPlayMp3.stopPlay();
		// The creator hears the result sound only for a game played now, not for one reopened from
		// storage.
		if (!isStudent() && !isFromSavedGame)
			{
			AssetFileDescriptor resultFd = MyUtil.curContext.getAssets().openFd("audio/result1_1.mp3");
			myPlayMp3.playMp3File(resultFd, 0, 0, false);
			}
		
		SpecUtil.addFlagKeepScreenOn();
		}
	
	// ANALYZER ---------------------------------------
	public void loadGameAnalyzerLayout() throws Throwable
		{
		// Per-task answer analysis. Each task row shows the prompt, the share of players who
		// answered right, and a tap-to-open list of the answers chosen with their counts. The
		// current player's own answer is highlighted, and answeredWordV/bestScoreV collect each
		// word's score, or -1 when wrong, for the Practice button.
		windowType = "ANALYZER";
		curTitle = MyUtil.fordit(R.string.Game)+": "+getGamePinText();
		actionBarColorResID = R.color.MyBlue4;
		fillStackSubPanelTitleLayout();

		mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_analyzer);
		SpecUtil.addSubviewInCenter(this, mainLayout);

		TextView categoryItemTitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemTitleTextView);
		categoryItemTitleTextView.setText(getGameName());
		
		TextView categoryItemSubtitleTextView = (TextView) mainLayout.findViewById(R.id.categoryItemSubtitleTextView);
		categoryItemSubtitleTextView.setText(MyUtil.getNumberStr(this.task_count, MyUtil.fordit(R.string._1_task).toLowerCase(), MyUtil.fordit(R.string._2_tasks).toLowerCase()));		

		fillImageImageView();

		LinearLayout gameResultsLinearLayout = (LinearLayout)mainLayout.findViewById(R.id.gameResultsLinearLayout);
		gameResultsLinearLayout.removeAllViews();

		MyVector allWordCodeV = new MyVector();
		MyVector pairWord10V = new MyVector();

		// Rows to analyse: choose and write use each played word. Pair uses each played word and
		// each of its wrong answers, and pairWord10V records, at the same index, the played word
		// that row belongs to.
		if ("LEARNCHOOSE".equals(this.learnProperties.learnMode))
			{
			MyVector learnWord10V = this.myLearnPanelInputs.playItemWordCodeV;
			allWordCodeV.addAll(learnWord10V);
			}
		else if ("LEARNPAIR".equals(this.learnProperties.learnMode))
			{
			for (int row_idx=0; row_idx < this.myLearnPanelInputs.playItemWordCodeV.size(); row_idx++)
				{
				MyWordData myWordData = this.myLearnPanelInputs.getMyWordData(row_idx);
				allWordCodeV.add(myWordData);
				pairWord10V.add(myWordData);

				MyVector wrongAnswerV = this.myLearnPanelInputs.getWrongAnswerV(myWordData.word_code);
				allWordCodeV.addAll(wrongAnswerV);
				for (int answer_idx=0; answer_idx < wrongAnswerV.size(); answer_idx++)
					{
					pairWord10V.add(myWordData);
					}
				}
			}
		else if ("LEARNWRITE".equals(this.learnProperties.learnMode))
			{
			MyVector learnWord10V = this.myLearnPanelInputs.playItemWordCodeV;
			allWordCodeV.addAll(learnWord10V);
			}

		MyVector answeredWordV = new MyVector();
		MyVector bestScoreV = new MyVector();
		
		for (int row_idx=0; row_idx < allWordCodeV.size(); row_idx++)
			{
			MyWordData myWordData = this.myLearnPanelInputs.getMyWordDataForWordCode(allWordCodeV.get(row_idx));
			MyWordData pairMyWordData = null;
			if ("LEARNPAIR".equals(this.learnProperties.learnMode))
				{
				pairMyWordData = this.myLearnPanelInputs.getMyWordDataForWordCode(pairWord10V.get(row_idx));
				}
			
			LinearLayout taskResultItemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_analyzer_item);
			SpecUtil.addSubviewBelow(gameResultsLinearLayout, taskResultItemLayout);
				
			final LinearLayout final_taskResultItemLayout = taskResultItemLayout;
			taskResultItemLayout.setOnClickListener(
					new View.OnClickListener()
					{
					public void onClick(View v) 	
						{
						LinearLayout finalAnswerLinearLayout = (LinearLayout)final_taskResultItemLayout.findViewById(R.id.gameResultAnswersLinearLayout);
						if (finalAnswerLinearLayout.getVisibility() == View.GONE) finalAnswerLinearLayout.setVisibility(View.VISIBLE);
						else                                                      finalAnswerLinearLayout.setVisibility(View.GONE);
							
						}
					});
			
			TextView enWordTextView = (TextView) taskResultItemLayout.findViewById(R.id.enWordTextView);
			String tt = "";
			if (this.learnProperties.enhuWordMode) tt = myWordData.getEn();
			else                                   tt = myWordData.getHu(0);
			enWordTextView.setText(MyDocument.fromHtml(tt), TextView.BufferType.SPANNABLE);
			LinearLayout wrongTaskImageLayout = (LinearLayout)taskResultItemLayout.findViewById(R.id.imageLinearLayout);
			ImageView taskEnImageView = (ImageView)taskResultItemLayout.findViewById(R.id.imageImageView);
			if (!myWordData.hasImage(0))
				taskEnImageView.setImageResource(R.drawable.icon_newimage);
			else
				MyImageDownload.displayImage(myWordData, 0, taskEnImageView, 
							wrongTaskImageLayout);
			
			LinearLayout taskResultLinearLayout = (LinearLayout)taskResultItemLayout.findViewById(R.id.yourAnswerLinearLayout);
			TextView taskResultTextView = (TextView)taskResultItemLayout.findViewById(R.id.yourAnswerTextView);
			ImageView taskResultImageView = (ImageView)taskResultItemLayout.findViewById(R.id.yourAnswerImageView);
			taskResultLinearLayout.setVisibility(View.GONE);

			LinearLayout wrongAnswerLinearLayout = (LinearLayout)taskResultItemLayout.findViewById(R.id.gameResultAnswersLinearLayout);
			wrongAnswerLinearLayout.removeAllViews();
			wrongAnswerLinearLayout.setVisibility(View.GONE);
			
			MyVector wrongAnswerCountV = new MyVector();
			MyVector wrongAnswerWordCodeV = new MyVector();
			
			MyVector wrongAnswerV;
			// Candidate answers: pair and choose use the stored wrong answers, while write uses
			// three synthetic entries for 1, 2, and 3 or more typing errors.
			if ("LEARNPAIR".equals(this.learnProperties.learnMode))
				wrongAnswerV = this.myLearnPanelInputs.getWrongAnswerV(pairMyWordData.word_code);
			else if ("LEARNWRITE".equals(this.learnProperties.learnMode))
				{ 
				wrongAnswerV = new MyVector();
				wrongAnswerV.add(new MyWordData(MyUtil.fordit(R.string.Typing_error)+" "+"1x")); 
				wrongAnswerV.add(new MyWordData(MyUtil.fordit(R.string.Typing_error)+" "+"2x")); 
				wrongAnswerV.add(new MyWordData(MyUtil.fordit(R.string.Typing_error)+" "+"3x,..")); 
				}
			else
				wrongAnswerV = this.myLearnPanelInputs.getWrongAnswerV(myWordData.word_code);
			String wrongData;
			int goodAnswerCount = 0;
			// Index -2 is the correct candidate, -1 the didn't-answer bucket, and 0 onward the
			// wrong candidates. Each candidate is counted over all players.
			for (int wrongAnswer_idx=-2; wrongAnswer_idx < wrongAnswerV.size(); wrongAnswer_idx++)
				{
				int answerCount = 0;
				
				MyWordData wordData;
				if (wrongAnswer_idx==-2)
					{
					if ("LEARNPAIR".equals(this.learnProperties.learnMode))
						{
						wordData = pairMyWordData;
						}
					else
						{
						wordData = myWordData;
						}
					}
				else if (wrongAnswer_idx==-1)
					wordData = null; // ez a "nem válaszolt" miatt kell
				else 
					wordData = (MyWordData)wrongAnswerV.get(wrongAnswer_idx);
				
				for (int student_idx=0; student_idx < this.resultStudentNameGameResultsV.size(); student_idx++)
					{
					String nickname = (String) this.resultStudentNameV.get(student_idx);
					MyLearnPanelResults studentResults = (MyLearnPanelResults) this.resultStudentNameGameResultsV.get(student_idx);
					String answer_word_code = null;
					// Finds each player's answer code. Pair and choose take the first answer
					// given. Write maps the fault count: 0 gives the correct code, 1 and 2 the
					// matching synthetic entries, the not-answered value null, and more faults the
					// third entry.
					if ("LEARNPAIR".equals(this.learnProperties.learnMode))
						{
						answer_word_code = studentResults.getFirstAnswerWordCode(pairMyWordData.word_code, myWordData.word_code);
						}
					else if ("LEARNWRITE".equals(this.learnProperties.learnMode))
						{
						int faultCount = studentResults.getFaultCountFromWordCode(myWordData.word_code);
						if (faultCount == 0)
							answer_word_code = myWordData.word_code;
						else if (faultCount == 1)
							answer_word_code = ((MyWordData) wrongAnswerV.get(0)).word_code;
						else if (faultCount == 2)
							answer_word_code = ((MyWordData) wrongAnswerV.get(1)).word_code;
						else if (faultCount == MyLearnPanelResults.notAnsweredFaultValue)
							answer_word_code = null;
						else
							answer_word_code = ((MyWordData) wrongAnswerV.get(2)).word_code;
						}
					else
						{
						answer_word_code = studentResults.getFirstAnswerWordCode(myWordData.word_code);
						}
						
					// The bucket counts players with no answer, and the other candidates count
					// exact code matches. goodAnswerCount grows only when the match is the row's
					// own word.
					if (wordData == null)
						{
						// ha még nem válaszolt...
						if (MyUtil.isEmpty(answer_word_code))
							answerCount++;
						}
					else
						{
						if (wordData.word_code.equals(answer_word_code))
							{
							answerCount++; 
							if (myWordData.word_code.equals(answer_word_code))
								goodAnswerCount++;
							}

						MyWordData answerWordData = this.myLearnPanelInputs.getMyWordDataForWordCode(answer_word_code);
						if (answerWordData == null)
							{
							wrongData = "("+MyUtil.fordit(R.string.Didn_t_answer)+")";
							}
						else
							{
							if ("LEARNWRITE".equals(this.learnProperties.learnMode))
								{
								int faultCount = studentResults.getFaultCountFromWordCode(myWordData.word_code);
								if (faultCount == 0)
									{
									if (this.learnProperties.enhuWordMode) wrongData = answerWordData.getHu(0);
									else                                   wrongData = answerWordData.getEn();
									}
								else 
									wrongData = answer_word_code;
								}
							else
								{
								if (this.learnProperties.enhuWordMode) wrongData = answerWordData.getHu(0);
								else                                   wrongData = answerWordData.getEn();
								}
							}
						
						// For the current player, the own-answer box turns green and records their
						// task score, or red and records -1. If the word was already recorded, a
						// lower score replaces the stored one and a wrong answer sets -1.
						if (nickname.equals(this.game_student_nickname))
							{
							taskResultLinearLayout.setVisibility(View.VISIBLE);
							taskResultTextView.setText(MyDocument.fromHtml(wrongData), TextView.BufferType.SPANNABLE);

							if (myWordData.word_code.equals(answer_word_code))
								{
								//good
								taskResultLinearLayout.setBackgroundResource(R.drawable.shape_rounded5_green4);
								taskResultImageView.setImageResource(R.drawable.icon_ok);
								int score = studentResults.getScoreFromWordCode(myWordData.word_code);
								int finded_idx = answeredWordV.indexOf(myWordData);
								if (finded_idx == -1)
									{
									answeredWordV.add(myWordData);
									bestScoreV.add(score);
									}
								else
									{
									int score2 = (Integer) bestScoreV.get(finded_idx);
									if (score2 > score) bestScoreV.set(finded_idx, score);
									}
								}
							else
								{
								taskResultLinearLayout.setBackgroundResource(R.drawable.shape_rounded5_red4);
								taskResultImageView.setImageResource(R.drawable.icon_cancel);
								int finded_idx = answeredWordV.indexOf(myWordData);
								if (finded_idx == -1)
									{
									answeredWordV.add(myWordData);
									bestScoreV.add(-1);
									}
								else
									{
									bestScoreV.set(finded_idx, -1);
									}
								}
							}

						}
					}
									
				// The correct and wrong candidates are listed even at zero; the didn't-answer
				// bucket is listed only when someone skipped.
				if (wordData != null || answerCount != 0)
					{
					wrongAnswerCountV.add(answerCount);
					wrongAnswerWordCodeV.add(wordData);
					}
				} // WRONG ANSWERS
			
			FrameLayout statFrameLayout = (FrameLayout)taskResultItemLayout.findViewById(R.id.userStatFrameLayout);
			ProgressBar statProgressBar = (ProgressBar)taskResultItemLayout.findViewById(R.id.userStatProgressBar);
			
			TextView percentTextView = (TextView)taskResultItemLayout.findViewById(R.id.userStatGoodAnswerPercentTextView);
			TextView commentTextView = (TextView)taskResultItemLayout.findViewById(R.id.userStatTextView);

			// Percent of players who answered right, rounded; 100 is shown as 99 unless everyone
			// was right. Example: 199 of 200 gives 99.5, which rounds to 100 and is shown as 99; 2
			// of 3 gives 67%. The bar uses 50 units per player and fills at least 1 unit.
			int max   = this.resultStudentNameV.size();
			float mmValue = 0;
			if (max   != 0) mmValue = MyUtil.round(((float)goodAnswerCount/(float)max)*100, 0);
			if (mmValue == 100 && max   != goodAnswerCount) mmValue = 99;
			percentTextView.setText((int)mmValue+"%");
			
			max *= 50;
			int mm    = goodAnswerCount*50; if (mm == 0) mm = 1;
			SpecUtil.updateProgressBar(statProgressBar, max, mm, R.drawable.progressbar_game_analyzer_userstat_states , true);


			// Candidates are sorted by count and drawn from the last index. The correct
			// candidate's bar uses the good-answer drawable.
			MyUtil.sort2VectorsOneDimension(wrongAnswerCountV, wrongAnswerWordCodeV);

			for (int user_idx=wrongAnswerCountV.size()-1; user_idx >= 0; user_idx--)
				{
				MyWordData wrongWordData = (MyWordData) wrongAnswerWordCodeV.get(user_idx);
				int wrongAnswercount = (Integer) wrongAnswerCountV.get(user_idx);

				LinearLayout wrongAnswerLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_game_analyzer_item_wronganswers);
				SpecUtil.addSubviewBelow(wrongAnswerLinearLayout, wrongAnswerLayout);
				
				if (wrongWordData == null)
					wrongData = "("+MyUtil.fordit(R.string.Didn_t_answer)+")";
				else
					{
					if ("LEARNWRITE".equals(this.learnProperties.learnMode))
						{
						if (wrongWordData == myWordData)
							{
							if (this.learnProperties.enhuWordMode) wrongData = wrongWordData.getHu(0);
							else                                   wrongData = wrongWordData.getEn();
							}
						else
							wrongData = wrongWordData.word_code;
						}
					else
						{
						if (this.learnProperties.enhuWordMode) wrongData = wrongWordData.getHu(0);
						else                                   wrongData = wrongWordData.getEn();
						}
					}
				TextView wrongAnswerTextView = (TextView)wrongAnswerLayout.findViewById(R.id.wrongAnswerTextView);
				wrongAnswerTextView.setText(MyDocument.fromHtml(wrongData), TextView.BufferType.SPANNABLE);

				TextView wrongAnswerPercentTextView = (TextView)wrongAnswerLayout.findViewById(R.id.wrongAnswerPercentTextView);
				ProgressBar wrongAnswerCountProgressBar = (ProgressBar)wrongAnswerLayout.findViewById(R.id.wrongAnswerCountProgressBar);
				
				// Each candidate gets the same rounding and 99 rule, and a non-zero count is
				// appended, as in "33% (1)".
				int maxT   = this.resultStudentNameGameResultsV.size();
				float mmT = 0;
				if (maxT   != 0) mmT = MyUtil.round(((float)wrongAnswercount/(float)maxT)*100, 0);
				if (mmT == 100 && maxT   != wrongAnswercount) mmT = 99;
				String mmValueDrawable = (int)mmT+"%";
				if (wrongAnswercount != 0) mmValueDrawable += " ("+wrongAnswercount+")";
				wrongAnswerPercentTextView.setText(mmValueDrawable);
					
				maxT *= 50  ;
				int mmTT    = wrongAnswercount*50; if (mmTT == 0) mmTT = 1;
				if (wrongWordData == myWordData) 
					SpecUtil.updateProgressBar(wrongAnswerCountProgressBar, maxT, mmTT, R.drawable.progressbar_game_analyzer_good_answer_states, true);
				else
					SpecUtil.updateProgressBar(wrongAnswerCountProgressBar, maxT, mmTT, R.drawable.progressbar_game_analyzer_wrong_answer_states, true);
				}
			SpecUtil.addSubviewBelowFinish(wrongAnswerLinearLayout);
			} // USER ANSWERS
		
		SpecUtil.addSubviewBelowFinish(gameResultsLinearLayout);

		// Reorders the practice words by best score, with -1 for wrong answers;
		// startStudentPractice takes its words from the front of this order.
		MyUtil.sort2VectorsOneDimension(bestScoreV, answeredWordV);
		
		Button startButton = (Button) mainLayout.findViewById(R.id.gameStartButton);
		startButton.setText(MyUtil.fordit(R.string.Close));
		startButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					myStackMainPanel.goBack();
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});

		Button gameAnalyzerButton = (Button) mainLayout.findViewById(R.id.gamePracticeButton);
		gameAnalyzerButton.setText(MyUtil.fordit(R.string.Practice));
		gameAnalyzerButton.setOnClickListener(
			new View.OnClickListener()
			{
			public void onClick(View v) 	
				{
				try
					{
					startStudentPractice(answeredWordV);
					} 
				catch (Throwable e) { MyUtil.msgError(e); }
				}
			});
		// Practice is for players only, and quiz categories hide it.
		if (!isStudent()) gameAnalyzerButton.setEnabled(false);
		
		if (MyUtil.stringToBoolean(this.category_is_quiz)) gameAnalyzerButton.setVisibility(View.GONE);

		myPlayMp3.stopPlay();

		SpecUtil.addFlagKeepScreenOn();
		}

	/**
	 * Opens a plain LEARN session for the words passed in. Languages come from the database,
	 * repeat counts are zeroed unless this is homework, the game5/repeat5 extras are off, and the
	 * practice flag is on. wasPractive is set before opening, which unlocks the replay in
	 * operation_SPEC_MENU.
	 */
	public void startStudentPractice(MyVector bestpart_yourWordCodeV) throws Throwable
		{
		MyLearnProperties myLearnProperties = new MyLearnProperties();

		String fix_learnMode = "LEARN";
		myLearnProperties.fillParametersFromSavedParameters(fix_learnMode, this.moduleCategorySubCategory.firstModuleCode(), true);

		myLearnProperties.langEn = AppUtil.getSysDataDb().getLearnCategoryLang1(
				moduleCategorySubCategory.firstModuleCode(), 
				moduleCategorySubCategory.firstCategoryCode());
		myLearnProperties.langHu = AppUtil.getSysDataDb().getLearnCategoryLang2(
				moduleCategorySubCategory.firstModuleCode(), 
				moduleCategorySubCategory.firstCategoryCode());
		
		if (!isHomeworkGame())
			{
			myLearnProperties.repeatEnWordCount = 0;
			myLearnProperties.repeatHuWordCount = 0;
			myLearnProperties.repeatEnExampleCount = 0;
			myLearnProperties.repeatHuExampleCount = 0;
			}

		myLearnProperties.withGame5 = false;
		myLearnProperties.withRepeat5 = false;

		myLearnProperties.isQuizGame = true;
		myLearnProperties.isQuizGameAgainstComputerOpponents = this.isQuizGameAgainstComputerOpponents;
		myLearnProperties.isQuizGamePractice = true;
			

		MyLearnPanelInputs playLearnPanelInputs = new MyLearnPanelInputs();
		// at most the first 3 words are practised
		for (int i=0; i < bestpart_yourWordCodeV.size(); i++)
			{
			playLearnPanelInputs.playItemWordCodeV.add(bestpart_yourWordCodeV.get(i));
			if (playLearnPanelInputs.playItemWordCodeV.size() >= 3) break;
			}
		
		myLearnProperties.moduleCategorySubCategory = new MyModuleCategorySubCategory(
				null,
				null,
				this.moduleCategorySubCategory.firstCategoryName(),
				null);
		
		this.wasPractive = true;
		AppUIUtil.openLearnPlaySubPanel(
				new Runnable()
				{
				public void run() 
					{
					try
						{
						AppUIUtil.myLearnPlaySubPanel.loadLearnPlayPanel2PlayThenGoBack(myLearnProperties, playLearnPanelInputs);
						}
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				});
		}
	
	// --------------- 
	@Override
	public String getStackSubPanelTitle() throws Throwable
		{
		return this.curTitle;
		}

	@Override
	public void fillStackSubPanelTitleLayout() throws Throwable
		{
		// Updates the shared action bar only when this panel is on top: title, cancel icon, and
		// every menu hidden. The spec menu comes back as a replay button for a player's homework
		// analyzer, but the later quiz check hides it again for quiz categories.
		if (!this.myStackMainPanel.isLastStackSubPanel(this)) return;
		
		AppUIUtil.myAppMainPanel.setActionBarTitle(this.curTitle);
		
		AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_cancel);
		MyAppMainPanel.searchMenu.setVisible(false);
		MyAppMainPanel.readMenu.setVisible(false);
		MyAppMainPanel.specMenu.setVisible(false);
		MyAppMainPanel.downloadMenu.setVisible(false);
		MyAppMainPanel.otherMenu.setVisible(false);
		
		if ("ANALYZER".equals(this.windowType) && isStudent() && isHomeworkGame())
			{
			MyAppMainPanel.specMenu.setIcon(R.drawable.icon_actionbar_replay_once);
			MyAppMainPanel.specMenu.setVisible(true);
			}
		if (MyUtil.stringToBoolean(this.category_is_quiz)) MyAppMainPanel.specMenu.setVisible(false);
		
		SpecUtil.setActionBarColorResource(this.actionBarColorResID);
		SpecUtil.showActionBar();
		}

	/**
	 * Replays a homework test from the analyzer. It needs a stored result from this device (host1
	 * and host2 both matching), a result_count of at most 1, and a practice run in this panel.
	 * Then loadGame2(true) logs in again and skips the already-finished shortcut. Example:
	 * result_count 1 allows one more attempt; 2 refuses.
	 */
	public void operation_SPEC_MENU()
		{
		if ("ANALYZER".equals(this.windowType)				
				&& isStudent())
			{
			String host1 = null;
			String host2 = null;
			int result_count = 0;
			String host1_current = MyUtil.getHostName();
			String host2_current = MyUtil.getHostName2();
			for (int i=0; i < this.resultStudentDataV.size(); i++)
				{
				MyGameResultStudentData myGameResultStudentData = (MyGameResultStudentData) this.resultStudentDataV.get(i);
				if (		host1_current != null
						&&  host1_current.equals(myGameResultStudentData.host1)
						&&  host2_current != null 
						&&  host2_current.equals(myGameResultStudentData.host2)
					)
					{
					host1 = myGameResultStudentData.host1;
					host2 = myGameResultStudentData.host2;
					result_count = myGameResultStudentData.result_count;
					break;
					}
				}
			if (host1 == null)
				{
				MyUtil.msgError(
							MyUtil.fordit(R.string.Filling_test_again),
							MyUtil.fordit(R.string.You_can_only_re_fill_the_test_on_the_same_device_as_previously_completed_)
							);
				return;
				}
			if (result_count > 1)
				{
				MyUtil.msgError(
						MyUtil.fordit(R.string.Filling_test_again),
						MyUtil.fordit(R.string.The_test_cannot_be_re_filled_more_than_once_)
						);
				return;
				}
			if (!this.wasPractive)
				{
				MyUtil.msgError(
							MyUtil.fordit(R.string.Filling_test_again),
							MyUtil.fordit(R.string.There_has_been_no_practice_yet__The_test_can_only_be_filled_again_after_practice_)
							);
				return;
				}
				
			Runnable myRunnable = new Runnable()
				{
				public void run()
					{
					try
						{
						loadGame2(true);
						} 
					catch (IOException e) 
						{
						MyUtil.msgInfo(MyUtil.fordit(R.string.Error), MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)+"\n\n("+MyUtil.getExceptionMessage(e)+")");
						} 
					catch (Throwable e) { MyUtil.msgError(e); }
					}
				};
			MyProgressDialog myProgressDialog = new MyProgressDialog(myRunnable);
			myProgressDialog.show();

			return;
			}
		}
	
	@Override
	public MyStackMainPanel getStackMainPanel()
		{
		return this.myStackMainPanel;
		}

	/**
	 * The learn panel goes back to this panel after play, so START here means a finished attempt
	 * and the player's result is uploaded. The screens loaded afterwards set another windowType.
	 */
	@Override
	public void activateSubPanel() throws Throwable
		{
		if ("START".equals(this.windowType))
			{
			if (isStudent()) gameStudentFinished();
			}
		}

	@Override
	public void deactivateSubPanel() throws Throwable
		{
		// Pauses the music while another panel covers this one.
		if(myPlayMp3.isPlaying()) myPlayMp3.pausePlay();
		}

	public void loadNext() throws Throwable
		{
		}

	@Override
	public void refreshSubPanel() throws Throwable
		{
		}

	/**
	 * Returns true without asking on the creator's first screen, for reopened games and for
	 * simulated games. Otherwise it shows a question and returns false; yes sends a player back to
	 * the login form and the creator out of the panel without another check.
	 */
	@Override
	public boolean canCloseSubPanel() throws Throwable
		{ 
		if ( 
			   "MAIN".equals(this.windowType)
			|| isFromSavedGame // erre mindenkepen kerdes nelkul kilep
			|| isQuizGameAgainstComputerOpponents
			) return true;
		
		DialogInterface.OnClickListener myOnClickListener = 
				new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int which) 	
					{
					try
						{
						if (isQuizGameAgainstComputerOpponents)
							myStackMainPanel.goBack(false);
						else if (isStudent())
							loadGameStudentMainLayout(0, isQuizGameAgainstComputerOpponents);
						else 
							myStackMainPanel.goBack(false);
						} 
					catch (Throwable e) 
						{
						MyUtil.msgError(e);
						}
					}
				};
		// Creators are told whether the homework can be checked later or the live game will be
		// interrupted. Players on result screens learn that they can reopen the results with the
		// same game id.
		String message = MyUtil.fordit(R.string.Are_you_sure_you_want_to_go_back_);
		if (!isStudent())
			{
			message += "\n";
			if (isHomeworkGame())
				message += MyUtil.fordit(R.string.You_can_view_the_results_from_your_game_history_later_);
			else
				message += MyUtil.fordit(R.string.If_you_quit_now__the_game_will_be_interrupted_);
			}
		else if ("RESULT".equals(this.windowType) || "SCORE".equals(this.windowType) || "ANALYZER".equals(this.windowType))
			{
			message += "\n";
			message += MyUtil.fordit(R.string.You_can_view_the_game_results_again_later_by_logging_in_with_the_same_game_ID_);
			}
		MyUtil.msgYesNo("",message, 
				myOnClickListener, null, MyUtil.fordit(R.string.Yes), MyUtil.fordit(R.string.No));
		return false;
		}

	@Override
	public void closeSubPanel() throws Throwable
		{
		// Stops the music, deletes the test files given to MyPlayMp3, flags the history panel for
		// reload and clears keep-screen-on.
		myPlayMp3.stopPlay();
		myPlayMp3.deleteTestFiles();
		
		if (AppUIUtil.myGameHistorySubPanel != null)
			AppUIUtil.myGameHistorySubPanel.mustRefreshSubPanel = true;
		
		SpecUtil.clearFlagKeepScreenOn();
		}

	@Override
	public LinearLayout getStackSubPanelContentLayout() throws Throwable
		{
		return this;
		}

	@Override
	public void checkRefreshSubPanel() throws Throwable
		{
		}

	@Override
	public void changeOrientation(boolean isPortraitScreenOrientation) throws Throwable
		{
		// Only some screens contain these width containers, hence the null checks.
		LinearLayout gameWidthLinearLayout = (LinearLayout)findViewById(R.id.gameWidthLinearLayout);
		if (gameWidthLinearLayout != null)
			SpecUtil.setLayoutWidth(gameWidthLinearLayout, SpecUtil.getModuleLayoutWidth());

		LinearLayout width3LinearLayout = (LinearLayout)findViewById(R.id.gameButtonsWidthLinearLayout);
		if (width3LinearLayout != null)
			SpecUtil.setLayoutWidth(width3LinearLayout, SpecUtil.getModuleLayoutWidth());
		}
	
	@Override
	public void changeNightMode() throws Throwable
		{
		}
	// ------------------------------------------ 

	@Override
	public MyPlayMp3 getPlayMp3() throws Throwable
		{
		return myPlayMp3;
		}

	@Override
	public void operation_PREVIOUS() throws Throwable
		{
		}

	@Override
	public void operation_NEXT() throws Throwable
		{
		}

	@Override
	public void pausePlayPlus()
		{
		}

	@Override
	public void startPlayPlus()
		{
		}

	@Override
	public void stopPlayPlus()
		{
		}

	@Override
	public void playNextPlus() throws Throwable
		{
		// The queued play operations advance only while the player is not stopped and this panel
		// is the last opened, so the fake-joiner script does not move on while another panel is on
		// top.
		if (myPlayMp3.isStoppedPlaying) return;
		if (!AppUIUtil.myAppMainPanel.isMyGameTeacherSubPanelLastOpened()) return;
		MyLearnUtil.interpretNextPlayOperation(myPlayMp3);
		}

	// --------------------- dummy -------------------------------
	@Override
	public boolean handleKeyDown(int keyCode) throws Throwable { return false; }
	@Override
	public boolean handleKeyUp(int keyCode) throws Throwable { return false; }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
		{
		// Volume keys are passed to the current activity; other keys go to the LinearLayout
		// default.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
			{
			return MyUtil.getCurActivity().onKeyDown(keyCode, event);
			}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
			{
			return MyUtil.getCurActivity().onKeyDown(keyCode, event);
			}
		else
			return super.onKeyDown(keyCode, event);
		}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
		{
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
			{
			return MyUtil.getCurActivity().onKeyUp(keyCode, event);
			}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
			{
			return MyUtil.getCurActivity().onKeyUp(keyCode, event);
			}
		else
			return super.onKeyUp(keyCode, event);
		}
	}
