/*
 * Drives a word list's start screens inside the stack panel: an entry screen, a screen listing
 * learning or checking modes, a game screen and a parameters screen. Each select method loads the
 * chosen mode's saved settings into the shared learnProperties and counts the matching words. On a
 * non-zero count, or once the user agrees, it sets learnMode and builds the parameters screen.
 * That screen copies learnProperties into its widgets. Its start button copies them back, stores
 * them, pops this panel and opens the play, write, choose, pair, tell or recognizer panel that
 * fits learnMode. loadStartSubPanel must run first, because every other method reads the state it
 * sets.
 */
package hu.lanroto.learn;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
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
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyCollapseLinearLayout;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/*

    Tanulás - Kezdő panel

 */
/**
 * A LinearLayout sub-panel of the stack panel that shows the parameters of one learning mode
 * before it starts. The learnMode string decides the title prefix, which list entries exist and
 * which controls are hidden. With a save runnable set, the start button is labelled Save instead.
 *
 * Stack sub panel holding the options for a learning session. It copies values between
 * learnProperties and its widgets. The learnMode values "CHECK", "CHECKWRITE" and "CHECKEXAMPLE"
 * override several of the user's choices when the values are read back.
 *
 * Start panel of a word list. It picks a learning, checking, game or edit mode and then opens the
 * matching panel. Each entry point catches every Throwable and reports it with MyUtil.msgError, so
 * no error reaches the caller.
 */
public class MyLearnStartSubPanel extends LinearLayout implements MyStackSubPanelInterface {

	private MyStackMainPanel myStackMainPanel; // Fő stack objektum

	/**
	 * Title of whichever screen was built last. Each load method sets it before calling
	 * fillStackSubPanelTitleLayout, and getStackSubPanelTitle hands it to the stack panel, so the
	 * title stays right even when the screen was rebuilt while another panel was on top.
	 */
	public String curTitle = "";

	/**
	 * Shared settings object received in loadStartSubPanel. The select methods reload it for one
	 * mode, fillGUIFromParameters and fillParametersFromGUI copy it to and from the widgets, and
	 * startPlay2 and selectLearnCar hand this same instance to the panel they open.
	 */
	private MyLearnProperties learnProperties;

	/**
	 * Root view of the parameters screen. setOtherButtonBackground and toggleOtherButtonCollapse
	 * find their views through it, so they can only run after loadLearnStartParamSubPanel has
	 * assigned it.
	 */
	private LinearLayout playLayout;

	/**
	 * Extra options block of the parameters screen. It is looked up on every build, and only
	 * LEARNPAIR and LEARNTELL hide it.
	 */
	private LinearLayout extraLinearLayout;

	/**
	 * When this is not null the parameters screen acts as a settings editor. The start button
	 * reads Save, the collapsed section opens by itself, and startPlay queues this runnable in
	 * place of starting a session.
	 */
	private Runnable goToParametersPanelSaveRunnable;

	/**
	 * Set to true by the Learn button and to false by the Check button before the choose screen is
	 * built. That screen reads it to pick its title and to show only the learning buttons or only
	 * the checking buttons.
	 */
	private boolean learnChoosed = false;
	/**
	 * This stays empty unless the parameters panel is opened, which copies it from the properties.
	 *
	 * Compared only against exact literals such as "LEARN" or "CHECKWRITE"; the empty default
	 * matches none of them.
	 */
	private String learnMode = "";
	/**
	 * Only the four-argument loadStartSubPanel sets this. The parameters screen reads it in the
	 * checking block and in the listening block to hide the word filters, the unknown-count list
	 * and the game option, and in the listening modes the repeat-five option too.
	 */
	private boolean guidedMode = false;

	/**
	 * Keeps only the stack panel. Nothing is shown until one of the loadStartSubPanel overloads
	 * builds a screen into this layout.
	 */
	public MyLearnStartSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
		super(activity);
		this.myStackMainPanel = myStackMainPanel;
	}

	/**
	 * Plain entry point with no save runnable and guided mode off, so the entry screen with the
	 * mode buttons is what appears.
	 */
	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties) throws Throwable {
		loadStartSubPanel(moduleCategorySubCategory, learnProperties, null, false);
	}

	/**
	 * Same as the full overload with guided mode off. A non-null runnable skips the entry screen
	 * and opens the parameters screen for the mode already stored in learnProperties.learnMode.
	 */
	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties, Runnable goToParametersPanelSaveRunnable) throws Throwable {
		loadStartSubPanel(moduleCategorySubCategory, learnProperties, goToParametersPanelSaveRunnable, false);
	}

	/**
	 * Stores the shared state, clears both language fields on the properties, reads the category's
	 * image URL and quiz flag, and then builds the first screen. Unlike the button handlers, this
	 * method catches nothing, so any Throwable from the lookup or the layout goes to the caller.
	 */
	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties, Runnable goToParametersPanelSaveRunnable, boolean guidedMode) throws Throwable {

        this.learnProperties = learnProperties;
        learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;

		this.goToParametersPanelSaveRunnable = goToParametersPanelSaveRunnable;

		this.guidedMode = guidedMode;

		learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		// langEn and langHu are cleared on every load, so no value left on these two fields by an
		// earlier list survives into this one.
		learnProperties.langEn = null;
		learnProperties.langHu = null;

		// These defaults stay in place when the list has no first category code or the lookup
		// finds no row: a null image URL goes on to downloadAndFillImage together with the default
		// resource id, and the quiz flag is "N".
		category_image_url = null;
		category_is_quiz = "N";
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstCategoryCode())) {
			// Only the first module and category codes are used for the lookup, and only row 0 of
			// the result is read. A null store or a row count of 0 leaves both defaults above
			// untouched.
			MyDataStore categoryDs = AppUtil.getSysDataDb().getLearnCategories(moduleCategorySubCategory.firstModuleCode(), moduleCategorySubCategory.firstCategoryCode(), 1);
			if ((categoryDs != null) && (categoryDs.getRowCount() > 0)) {
				category_image_url = categoryDs.getStringValueAt(0, "image_url");
				category_is_quiz = categoryDs.getStringValueAt(0, "is_quiz");
			}
		}

		// On the editor path learnMode is copied from the properties here. On the entry path it
		// keeps its earlier value until a select method sets it inside its yes listener.
		if (goToParametersPanelSaveRunnable != null) {
			learnMode = learnProperties.learnMode;
			loadLearnStartParamSubPanel();
		} else {
			// Belépőoldal
			loadLearnStartMainSubPanel();
		}

	}

	// Image adatok
	private String category_image_url;
	/**
	 * Quiz flag of the first category, read in loadStartSubPanel. On the entry screen it hides the
	 * word learning buttons, and select_GAME passes it on to the game panel together with
	 * category_image_url.
	 */
	private String category_is_quiz;

	/**
	 * Row and checkbox for checking examples. The row stays visible only in CHECK among the listed
	 * modes, so only CHECK's choice reaches isExampleCheck, and fillParametersFromGUI forces true
	 * for CHECKEXAMPLE.
	 */
	private LinearLayout isExampleCheckLinearLayout;
	private CheckBox isExampleCheckCheckBox;

	// Ábra méret módosítgatások
	private MyComboBox imageSizeMyComboBox;

	/**
	 * The example direction row and its word direction counterparts. Only enhuWordModeRadioButton
	 * and, in CHECK or CHECKEXAMPLE, enhuExampleModeRadioButton are read back; each huen button is
	 * just the complement of its pair.
	 */
	private LinearLayout exampleModeLinearLayout;
	private RadioButton enhuWordModeRadioButton;
	private RadioButton huenWordModeRadioButton;

	/**
	 * Order radios, matched to the orderType strings RANDOM, ABC and TIME in both copy methods.
	 */
	private RadioButton randomOrderRadioButton;
	private RadioButton abcOrderRadioButton;
	private RadioButton timeOrderRadioButton;

	/**
	 * Word filter widgets. While displayKnownCheckBox is ticked the unknown-count combo is
	 * disabled and held at "0".
	 */
	private CheckBox displayKnownCheckBox;
	private CheckBox displayUnknownCheckBox;
	private MyComboBox displayUnknownCountMyComboBox;
	private CheckBox withEnWordInHuCheckBox;

	/**
	 * Timing and repeat widgets of the parameters screen. The wait combos carry millisecond codes
	 * and the repeat combos carry counts, both as strings.
	 */
	private TextView wordModeTextView;
	private MyComboBox firstWaitBetweenEnHuWordsMyComboBox;
	private MyComboBox waitBetweenEnHuWordsMyComboBox;
	private TextView repeatWordsTextView;
	private TextView repeatHuWordCountTextView;
	private MyComboBox repeatHuWordCountMyComboBox;
	private TextView repeatEnWordCountTextView;
	private MyComboBox repeatEnWordCountMyComboBox;
	private MyComboBox waitBeforeWordRepeatsMyComboBox;

	private RadioButton enhuExampleModeRadioButton;
	private RadioButton huenExampleModeRadioButton;

	private CheckBox displayCheckedCheckBox;

	/**
	 * Text size combo, whose codes XS to XL are stored unchanged in learnProperties.textSize.
	 */
	private MyComboBox textSizeMyComboBox;

	private TextView exampleModeTextView;
	private MyComboBox firstWaitBetweenEnHuExamplesMyComboBox;
	private MyComboBox waitBetweenEnHuExamplesMyComboBox;
	private CheckBox hideEnTextCheckBox;
	private CheckBox hideHuTextCheckBox;
	private TextView repeatExamplesTextView;
	private TextView repeatHuExampleCountTextView;
	private MyComboBox repeatHuExampleCountMyComboBox;
	private TextView repeatEnExampleCountTextView;
	private MyComboBox repeatEnExampleCountMyComboBox;
	private MyComboBox waitBeforeExampleRepeatsMyComboBox;

	private CheckBox displayCheckedExampleCheckBox;

	// Ismétlés mód
	private CheckBox withRepeat5CheckBox;
	// Ismétlős játék mód
	private CheckBox withGame5CheckBox;

	/**
	 * Step mode combo with the codes YES and NO, turned to and from a boolean by the copy methods.
	 */
	private MyComboBox withStepToNextWordMyComboBox;

	/**
	 * Time limit combo, where code "0" means playing without end and the other codes are minutes.
	 */
	private MyComboBox repeatMinutesMyComboBox;

    /**
     * List title as given by moduleCategorySubCategory. It is the heading on the entry and choose
     * screens and the part after the mode label in the parameters title.
     */
    public String getTitleStr() throws Throwable {
        return learnProperties.moduleCategorySubCategory.getTitle();
    }

	/**
	 * Builds the entry screen: header image, list title and the mode buttons. Handlers either move
	 * to another screen of this panel (Learn, Check, Game group) or leave it through selectEdit,
	 * selectLearnCheck, selectLearnCar or select_GAME.
	 */
	public void loadLearnStartMainSubPanel() throws Throwable {

		curTitle = MyUtil.fordit(R.string.Word_learning_startup_screen);
		fillStackSubPanelTitleLayout();

		// The layout is loaded and added to this panel before any lookup, because every
		// findViewById below searches inside it.
		LinearLayout learnStartMainSubPanelLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_main);
		SpecUtil.addSubviewInCenter(this, learnStartMainSubPanelLinearLayout);

		LinearLayout imageLinearLayout = (LinearLayout) learnStartMainSubPanelLinearLayout.findViewById(R.id.imageLinearLayout);
        ImageView imageImageView = learnStartMainSubPanelLinearLayout.findViewById(R.id.imageImageView);

        // Portrait: the width is the shorter screen side and the height is width/1.9, so 1080 px
        // gives (int)(1080/1.9) = 568 px. Landscape: the width is the longer side and the ratio
        // 3.8 makes a flatter strip, so 2340 px gives (int)(2340/3.8) = 615 px.
        int imageWidth = SpecUtil.getScreenWidthInPxMin();

        double ratio = 1.9;
        int imageHeight = (int)((double)imageWidth / ratio);
		if (!SpecUtil.isPortraitScreenOrientation()) {
			imageWidth = SpecUtil.getScreenHeightInPxMax(); // Ez width, mert akkor nem portrait...
            ratio = 3.8;
            imageHeight = (int)((double)imageWidth / ratio);
		}
		SpecUtil.setLayoutWidthHeight(imageImageView, imageWidth, imageHeight);

        // The category's built-in resource id goes to downloadAndFillImage next to the URL read in
        // loadStartSubPanel, which may be null.
        int defaultResId = AppUIUtil.getCategoryResId(learnProperties.firstCategoryCode());
        MyImageDownload.downloadAndFillImage(imageImageView, category_image_url, defaultResId, imageWidth, imageHeight);

        // Tanítandó tárgy részletek
        TextView categoryItemTitleTextView = (TextView) learnStartMainSubPanelLinearLayout.findViewById(R.id.categoryItemTitleTextView);
        categoryItemTitleTextView.setText(getTitleStr());

		// Modulok, kategóriák, alkategóriák kiválasztása
		Button selectEditButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectEditButton);
		selectEditButton.setClickable(true);
		// Edit leaves this panel for the category editor; the check below decides whether the
		// button is shown at all.
		selectEditButton.setOnClickListener(v -> selectEdit());

        // FELHASZNÁLÓ által szerkeszthető szótárba csak "Szerkesztés" gombbal lehet belépni
        if ((learnProperties.moduleCategorySubCategory.moduleCodeV.size() != 1) ||
                !"CUSTOM".equals(learnProperties.moduleCategorySubCategory.firstModuleCode())  ||
                MyUtil.isEmpty(learnProperties.moduleCategorySubCategory.firstCategoryCode())  ||
                !MyUtil.isEmpty(learnProperties.moduleCategorySubCategory.firstSubCategoryCode())) {
            // The edit button stays only when the selection holds exactly one module code, that
            // code is "CUSTOM", a category code is set and no subcategory code is. Any other case,
            // such as two modules or a CUSTOM subcategory, hides it.
            selectEditButton.setVisibility(View.GONE);
        }

		// Szavak tanulás + ellenőrzés
        Button selectLearnCheckButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnCheckButton);
		selectLearnCheckButton.setClickable(true);
		selectLearnCheckButton.setOnClickListener(v -> selectLearnCheck());
		// The combined label is built at runtime: the translated Learn text, " + ", and then the
		// translated Check text in lower case.
		selectLearnCheckButton.setText(MyUtil.fordit(R.string.Learn) + " + " + MyUtil.fordit(R.string.Check).toLowerCase());

        Button selectLearnCarButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnCarButton);
		selectLearnCarButton.setClickable(true);
		// Car mode skips the parameters screen entirely; selectLearnCar sets its fixed options
		// itself.
		selectLearnCarButton.setOnClickListener(v -> selectLearnCar());

		// Szavak tanulás
        Button selectLearnButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnButton);
		selectLearnButton.setClickable(true);
		selectLearnButton.setOnClickListener(v -> {
			try {
                // learnChoosed must be set before the choose screen is built, because that method
                // reads it to decide its title and which buttons it shows.
                learnChoosed = true;
                loadLearnStartChooseSubPanel();
			} catch (Throwable ex) {
				MyUtil.msgError(ex);
			}
		});

		// Ellenőrzés
        Button selectCheckButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectCheckButton);
		selectCheckButton.setClickable(true);
		selectCheckButton.setOnClickListener(v -> {
			try {
                // False here turns the same choose screen into the checking list.
                learnChoosed = false;
				loadLearnStartChooseSubPanel();
			} catch (Throwable ex) {
				MyUtil.msgError(ex);
			}
		});

		// JÁTÉK generátor menü választása
		Button selectGameComputerButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectGameComputerButton);
		selectGameComputerButton.setClickable(true);
		selectGameComputerButton.setOnClickListener(v -> {
			try {
				// The entry screen's game button passes afterEndCheck true and teacher true, so
				// select_GAME sends no deadline and marks the game as a teacher game.
				select_GAME(true,true);
			} catch (Throwable ex) {
				MyUtil.msgError(ex);
			}
		});

		// Játék csoport választás
        Button selectGameGroupButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectGameGroupButton);
		selectGameGroupButton.setClickable(true);
		selectGameGroupButton.setOnClickListener(v -> {
            try {
                // The game group screen offers the two other select_GAME combinations, both with
                // teacher false.
                loadLearnStartGameGroupSubPanel();
            } catch (Throwable ex) {
                MyUtil.msgError(ex);
            }
		});

        // For a quiz category the four word learning and checking buttons are hidden, which leaves
        // the game buttons and, where its own rule allows, the edit button.
        if (MyUtil.stringToBoolean(category_is_quiz)) {
            // Kvízek: nincs szótanulás és ellenőrzés!
            selectLearnCheckButton.setVisibility(View.GONE);
            selectLearnCarButton.setVisibility(View.GONE);
            selectLearnButton.setVisibility(View.GONE);
            selectCheckButton.setVisibility(View.GONE);
        }

	}

	/**
	 * Builds either the learning list or the checking list, as learnChoosed decides. Learning
	 * buttons call select_LEARN with a mode string that later becomes learnMode. The three
	 * checking buttons call their own select methods, which also look at whether any learned word
	 * exists.
	 */
	public void loadLearnStartChooseSubPanel() throws Throwable {

		curTitle = learnChoosed ? MyUtil.fordit(R.string.Learn) : MyUtil.fordit(R.string.Check);
		fillStackSubPanelTitleLayout();

		LinearLayout learnStartChooseSubPanelLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_choose);
		SpecUtil.addSubviewInCenter(this, learnStartChooseSubPanelLinearLayout);

        LinearLayout imageLinearLayout = (LinearLayout) learnStartChooseSubPanelLinearLayout.findViewById(R.id.imageLinearLayout);
        ImageView imageImageView = learnStartChooseSubPanelLinearLayout.findViewById(R.id.imageImageView);

        // Same sizing rule as the entry screen, so both screens show the header image at the same
        // size for one orientation.
        int imageWidth = SpecUtil.getScreenWidthInPxMin();
        double ratio = 1.9;
        int imageHeight = (int)((double)imageWidth / ratio);
		if (!SpecUtil.isPortraitScreenOrientation()) {
			imageWidth = SpecUtil.getScreenHeightInPxMax(); // Ez width, mert akkor nem portrait...
            ratio = 3.8;
            imageHeight = (int)((double)imageWidth / ratio);
		}
		SpecUtil.setLayoutWidthHeight(imageImageView, imageWidth, imageHeight);

        int defaultResId = AppUIUtil.getCategoryResId(learnProperties.firstCategoryCode());
        MyImageDownload.downloadAndFillImage(imageImageView, category_image_url, defaultResId, imageWidth, imageHeight);

        // Választott tárgy
        TextView categoryItemTitleTextView = (TextView) learnStartChooseSubPanelLinearLayout.findViewById(R.id.categoryItemTitleTextView);
        categoryItemTitleTextView.setText(getTitleStr());

        Button learnQuickButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnQuickButton);
        learnQuickButton.setClickable(true);
        // Every learning button passes its own mode string; select_LEARN copies it into learnMode
        // only once the user goes on.
        learnQuickButton.setOnClickListener(v -> select_LEARN("LEARNQUICK"));
        // Each learning button is hidden when learnChoosed is false. The two sentence-based ones,
        // learnExampleButton and learnRecognizerExampleButton, are also hidden whenever
        // AppConstants.isWORDZIEGO is set, whatever learnChoosed says.
        if (!learnChoosed) learnQuickButton.setVisibility(View.GONE);

		Button learnButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnButton);
		learnButton.setClickable(true);
		learnButton.setOnClickListener(v -> select_LEARN("LEARN"));
		if (!learnChoosed) learnButton.setVisibility(View.GONE);

        Button learnExampleButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnExampleButton);
        learnExampleButton.setClickable(true);
        learnExampleButton.setOnClickListener(v -> select_LEARN("LEARNEXAMPLE"));
        if (!learnChoosed) learnExampleButton.setVisibility(View.GONE);
        if (AppConstants.isWORDZIEGO) learnExampleButton.setVisibility(View.GONE);

		Button learnWriteButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnWriteButton);
		learnWriteButton.setClickable(true);
		learnWriteButton.setOnClickListener(v -> select_LEARN("LEARNWRITE"));
		if (!learnChoosed) learnWriteButton.setVisibility(View.GONE);

		Button learnChooseButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnChooseButton);
		learnChooseButton.setClickable(true);
		learnChooseButton.setOnClickListener(v -> select_LEARN("LEARNCHOOSE"));
		if (!learnChoosed) learnChooseButton.setVisibility(View.GONE);

		Button learnPairButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnPairButton);
		learnPairButton.setClickable(true);
		learnPairButton.setOnClickListener(v -> select_LEARN("LEARNPAIR"));
		if (!learnChoosed) learnPairButton.setVisibility(View.GONE);

		Button learnTellButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnTellButton);
		learnTellButton.setClickable(true);
		learnTellButton.setOnClickListener(v -> select_LEARN("LEARNTELL"));
		if (!learnChoosed) learnTellButton.setVisibility(View.GONE);

		Button learnRecognizerWordButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnRecognizerWordButton);
		learnRecognizerWordButton.setClickable(true);
		learnRecognizerWordButton.setOnClickListener(v -> select_LEARN("LEARNRECOGNIZER_WORD"));
		if (!learnChoosed) learnRecognizerWordButton.setVisibility(View.GONE);

        Button learnRecognizerExampleButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnRecognizerExampleButton);
        learnRecognizerExampleButton.setClickable(true);
        learnRecognizerExampleButton.setOnClickListener(v -> select_LEARN("LEARNRECOGNIZER_EXAMPLE"));
        if (!learnChoosed) learnRecognizerExampleButton.setVisibility(View.GONE);
        if (AppConstants.isWORDZIEGO) learnRecognizerExampleButton.setVisibility(View.GONE);

		// ============== Ellenőrzések
        Button checkWordButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkWordButton);
		checkWordButton.setClickable(true);
		checkWordButton.setOnClickListener(v -> select_CHECK());
		// The checking buttons follow the opposite rule and are hidden when learnChoosed is true.
		if (learnChoosed) checkWordButton.setVisibility(View.GONE);

		Button checkWriteButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkWriteButton);
		checkWriteButton.setClickable(true);
		checkWriteButton.setOnClickListener(v -> select_CHECKWRITE());
		if (learnChoosed) checkWriteButton.setVisibility(View.GONE);

		Button checkExampleButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkExampleButton);
		checkExampleButton.setClickable(true);
		checkExampleButton.setOnClickListener(v -> select_CHECKEXAMPLE());
		if (learnChoosed) checkExampleButton.setVisibility(View.GONE);
        // Under AppConstants.isWORDZIEGO the sentence check is hidden as well, leaving only the
        // word check and the writing check on the checking list.
        if (AppConstants.isWORDZIEGO) checkExampleButton.setVisibility(View.GONE);

	}

	/**
	 * Game screen with two choices, each reachable through either its rounded card or its button.
	 * Both lead to select_GAME with teacher false and differ only in afterEndCheck.
	 */
	public void loadLearnStartGameGroupSubPanel() throws Throwable {

		curTitle = MyUtil.fordit(R.string.Game);
		fillStackSubPanelTitleLayout();

		LinearLayout learnStartGameSubPanelLinearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_game);
		SpecUtil.addSubviewInCenter(this, learnStartGameSubPanelLinearLayout);

		// Szaktanár
		LinearLayout learnStartGameTeacherLinearLayout = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameTeacherLinearLayout);
		learnStartGameTeacherLinearLayout.setClickable(true);
		// Teacher card and button: afterEndCheck true, so no deadline is passed.
		learnStartGameTeacherLinearLayout.setOnClickListener(v -> select_GAME(true, false));
		SpecUtil.setViewRoundedCorner(learnStartGameTeacherLinearLayout, 10.0F);
		Button learnStartGameTeacherButton = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameTeacherButton);
		learnStartGameTeacherButton.setClickable(true);
		learnStartGameTeacherButton.setOnClickListener(v -> select_GAME(true, false));

		// Otthoni tanulás
		LinearLayout learnStartGameHomeworkLinearLayout = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameHomeworkLinearLayout);
		learnStartGameHomeworkLinearLayout.setClickable(true);
		// Homework card and button: afterEndCheck false, so select_GAME computes a deadline.
		learnStartGameHomeworkLinearLayout.setOnClickListener(v -> select_GAME(false, false));
		SpecUtil.setViewRoundedCorner(learnStartGameHomeworkLinearLayout, 10.0F);
		Button learnStartGameHomeworkButton = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameHomeworkButton);
		learnStartGameHomeworkButton.setClickable(true);
		learnStartGameHomeworkButton.setOnClickListener(v -> select_GAME(false, false));

	}

	/**
	 * Builds the parameters screen for learnMode in a fixed order: title, option lists, per-mode
	 * hiding, saved values, help dialog. The combo boxes get their items before
	 * fillParametersFromSavedParameters selects values in them, and on the editor path the extra
	 * section is opened last.
	 */
	public void loadLearnStartParamSubPanel() throws Throwable {
		String title = getTitleStr();
		// The title is the mode's translated label, then ": ", then the list title; learnMode
		// "CHECK" on a list titled Animals gives the Checking_words text followed by ": Animals".
		// A mode not named in this chain keeps the bare list title.
		if("LEARN".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Learn) + ": " + title;
		} else if("LEARNEXAMPLE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Learn_with_example_sentences) + ": " + title;
		} else if("LEARNQUICK".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Quick_listening) + ": " + title;
		} else if("LEARNCAR".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Car_mode) + ": " + title;
		} else if("LEARNWRITE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Learn_by_writing) + ": " + title;
		} else if("LEARNCHOOSE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Learn_by_choosing) + ": " + title;
		} else if("LEARNPAIR".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Learn_by_pairing) + ": " + title;
		} else if("LEARNTELL".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Make_example_sentences) + ": " + title;
		} else if("LEARNRECOGNIZER_WORD".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Speech_test_with_words) + ": " + title;
		} else if("LEARNRECOGNIZER_EXAMPLE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Speech_test_with_sentences) + ": " + title;
		} else if("CHECK".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Checking_words) + ": " + title;
		} else if("CHECKWRITE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Test_by_writing) + ": " + title;
		} else if("CHECKEXAMPLE".equals(learnMode)) {
			title = MyUtil.fordit(R.string.Checking_example_sentences) + ": " + title;
		}
		// Stored before the title bar is filled, because fillStackSubPanelTitleLayout reads
		// curTitle.
		curTitle = title;
		fillStackSubPanelTitleLayout();

		// playLayout is assigned right after loading, since the handlers set below and later calls
		// to setOtherButtonBackground find their views through it.
		LinearLayout linearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_parameters);
		SpecUtil.addSubviewInCenter(this, linearLayout);
		playLayout = linearLayout;

		// The same button starts a session or, on the editor path, saves. startPlay repeats that
		// choice by checking goToParametersPanelSaveRunnable.
		Button startPlayButton = (Button) playLayout.findViewById(R.id.startPlayButton);
		startPlayButton.setClickable(true);
		startPlayButton.setOnClickListener(v -> startPlay());
		if(goToParametersPanelSaveRunnable != null) {
			startPlayButton.setText(MyUtil.fordit(R.string.Save));
		}

		ImageButton resetParametersImageButton = (ImageButton) playLayout.findViewById(R.id.resetParametersImageButton);
		resetParametersImageButton.setClickable(true);
		// Resets the mode through learnProperties.resetParameters, then reloads with
		// fillParametersFromSavedParameters, which also refreshes every widget, and only then
		// shows the toast.
		resetParametersImageButton.setOnClickListener(v -> {
			try {
				learnProperties.resetParameters();
				fillParametersFromSavedParameters();
				MyUtil.myToast(MyUtil.fordit(R.string.Settings_of_this_mode_have_been_restored_to_the_default_values));
			} catch(Throwable th) {
				MyUtil.msgError(th);
			}
		});
		
		LinearLayout enhuWordModeLinearLayout = (LinearLayout) playLayout.findViewById(R.id.enhuWordModeLinearLayout);
		
		wordModeTextView = (TextView) playLayout.findViewById(R.id.wordModeTextView);
		enhuWordModeRadioButton = (RadioButton) playLayout.findViewById(R.id.enhuWordModeRadioButton);
		// Radio labels are built from the two language names: enhu names getLangEn first and
		// getLangHu second, huen the reverse. Only enhuWordModeRadioButton is read back, so the
		// huen choice is stored as enhuWordMode false.
		enhuWordModeRadioButton.setText(MyUtil.fordit(R.string.First_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangEn()) +
				", " + MyUtil.fordit(R.string.Then_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangHu()));
		huenWordModeRadioButton = (RadioButton) playLayout.findViewById(R.id.huenWordModeRadioButton);
		huenWordModeRadioButton.setText(MyUtil.fordit(R.string.First_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangHu()) +
				", " + MyUtil.fordit(R.string.Then_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangEn()));

		hideEnTextCheckBox = (CheckBox) playLayout.findViewById(R.id.hideEnTextCheckBox);
		hideHuTextCheckBox = (CheckBox) playLayout.findViewById(R.id.hideHuTextCheckBox);

		withRepeat5CheckBox = (CheckBox) playLayout.findViewById(R.id.withRepeat5CheckBox);
		withGame5CheckBox = (CheckBox) playLayout.findViewById(R.id.withGame5CheckBox);
		
		isExampleCheckLinearLayout = (LinearLayout) playLayout.findViewById(R.id.isExampleCheckLinearLayout);
		isExampleCheckCheckBox = (CheckBox) playLayout.findViewById(R.id.isExampleCheckCheckBox);
		
		// Lookups here use linearLayout, the same view that playLayout points to.
		Button otherButton = (Button) linearLayout.findViewById(R.id.otherButton);
		otherButton.setClickable(true);
		otherButton.setOnClickListener(v -> toggleOtherButtonCollapse());

		MyCollapseLinearLayout myCollapseLinearLayout = (MyCollapseLinearLayout) linearLayout.findViewById(R.id.myCollapseLinearLayout);
		// The extra section starts collapsed with the "next" arrow icon. toggleOtherButtonCollapse
		// opens it on tap, or by itself at the end of this method on the editor path.
		myCollapseLinearLayout.setVisibility(View.GONE);
		setOtherButtonBackground(false);
		
		LinearLayout repeatLinearLayout = (LinearLayout) playLayout.findViewById(R.id.repeatLinearLayout);
		repeatWordsTextView = (TextView) playLayout.findViewById(R.id.repeatWordsTextView);
		
		repeatHuWordCountTextView = (TextView) playLayout.findViewById(R.id.repeatHuWordCountTextView);
		// Each repeat label names the language its combo refers to: the Hu widgets use getLangHu
		// and the En widgets use getLangEn.
		repeatHuWordCountTextView.setText(MyUtil.fordit(R.string.Read_words) + ": " + MyLanguageUtil.getLangName(learnProperties.getLangHu()));

		repeatHuExampleCountTextView = (TextView) playLayout.findViewById(R.id.repeatHuExampleCountTextView);
		repeatHuExampleCountTextView.setText(MyUtil.fordit(R.string.Read_example_sentences) + ": " + MyLanguageUtil.getLangName(learnProperties.getLangHu()));

		repeatEnWordCountTextView = (TextView) playLayout.findViewById(R.id.repeatEnWordCountTextView);
		repeatEnWordCountTextView.setText(MyUtil.fordit(R.string.Read_words) + ": " + MyLanguageUtil.getLangName(learnProperties.getLangEn()));

		repeatEnExampleCountTextView = (TextView) playLayout.findViewById(R.id.repeatEnExampleCountTextView);
		repeatEnExampleCountTextView.setText(MyUtil.fordit(R.string.Read_example_sentences) + ": " + MyLanguageUtil.getLangName(learnProperties.getLangEn()));

		repeatExamplesTextView = (TextView) playLayout.findViewById(R.id.repeatExamplesTextView);
		
		exampleModeLinearLayout = (LinearLayout) playLayout.findViewById(R.id.exampleModeLinearLayout);

		exampleModeTextView = (TextView) playLayout.findViewById(R.id.exampleModeTextView);
		enhuExampleModeRadioButton = (RadioButton) playLayout.findViewById(R.id.enhuExampleModeRadioButton);
		enhuExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangEn()) +
				", " + MyUtil.fordit(R.string.Then_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangHu()));
		huenExampleModeRadioButton = (RadioButton) playLayout.findViewById(R.id.huenExampleModeRadioButton);
		// Only the huen example option carries the Difficult_level note in brackets.
		huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangHu()) +
				", " + MyUtil.fordit(R.string.Then_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangEn())
				+" (" + MyUtil.fordit(R.string.Difficult_level) + ")");
		
		repeatEnWordCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatEnWordCountMyComboBox);
		repeatEnWordCountMyComboBox.clearItems();
		// Repeat counts use the codes "0" to "10" as strings and are parsed back with stringToInt.
		// CHECK, CHECKWRITE, CHECKEXAMPLE and LEARNPAIR get only "0" and "1" in this list, and
		// every other mode gets the full range from 0 to 10.
		repeatEnWordCountMyComboBox.addItem("0", MyUtil.fordit(R.string.No_repeat) + " (0x)");
		repeatEnWordCountMyComboBox.addItem("1", MyUtil.fordit(R.string.Repeat_a_few_times) + " (1x)");
		if(!"CHECK".equals(learnMode) && !"CHECKWRITE".equals(learnMode) && !"CHECKEXAMPLE".equals(learnMode) && !"LEARNPAIR".equals(learnMode)) {
			repeatEnWordCountMyComboBox.addItem("2", MyUtil.fordit(R.string.Repeat_a_few_times) + " (2x)");
			repeatEnWordCountMyComboBox.addItem("3", MyUtil.fordit(R.string.Normal_repeat_number) + " (3x)");
			repeatEnWordCountMyComboBox.addItem("4", MyUtil.fordit(R.string.Normal_repeat_number) + " (4x)");
			repeatEnWordCountMyComboBox.addItem("5", MyUtil.fordit(R.string.Repeat_many_times) + " (5x)");
			repeatEnWordCountMyComboBox.addItem("6", MyUtil.fordit(R.string.Repeat_many_times) + " (6x)");
			repeatEnWordCountMyComboBox.addItem("7", MyUtil.fordit(R.string.Repeat_many_times) + " (7x)");
			repeatEnWordCountMyComboBox.addItem("8", MyUtil.fordit(R.string.Repeat_many_times) + " (8x)");
			repeatEnWordCountMyComboBox.addItem("9", MyUtil.fordit(R.string.Repeat_many_times) + " (9x)");
			repeatEnWordCountMyComboBox.addItem("10", MyUtil.fordit(R.string.Repeat_many_times) + " (10x)");
		}

		repeatHuWordCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatHuWordCountMyComboBox);
		repeatHuWordCountMyComboBox.clearItems();
		repeatHuWordCountMyComboBox.addItem("0", MyUtil.fordit(R.string.No_repeat) + " (0x)");
		repeatHuWordCountMyComboBox.addItem("1", MyUtil.fordit(R.string.Repeat_a_few_times) + " (1x)");
		// The Hu word list limits CHECK, CHECKEXAMPLE and LEARNPAIR but not CHECKWRITE, so
		// CHECKWRITE can repeat the Hu side up to 10 times while its En combo, limited above, is
		// hidden anyway.
		if(!"CHECK".equals(learnMode) && !"CHECKEXAMPLE".equals(learnMode) && !"LEARNPAIR".equals(learnMode)) {
			repeatHuWordCountMyComboBox.addItem("2", MyUtil.fordit(R.string.Repeat_a_few_times) + " (2x)");
			repeatHuWordCountMyComboBox.addItem("3", MyUtil.fordit(R.string.Normal_repeat_number) + " (3x)");
			repeatHuWordCountMyComboBox.addItem("4", MyUtil.fordit(R.string.Normal_repeat_number) + " (4x)");
			repeatHuWordCountMyComboBox.addItem("5", MyUtil.fordit(R.string.Repeat_many_times) + " (5x)");
			repeatHuWordCountMyComboBox.addItem("6", MyUtil.fordit(R.string.Repeat_many_times) + " (6x)");
			repeatHuWordCountMyComboBox.addItem("7", MyUtil.fordit(R.string.Repeat_many_times) + " (7x)");
			repeatHuWordCountMyComboBox.addItem("8", MyUtil.fordit(R.string.Repeat_many_times) + " (8x)");
			repeatHuWordCountMyComboBox.addItem("9", MyUtil.fordit(R.string.Repeat_many_times) + " (9x)");
			repeatHuWordCountMyComboBox.addItem("10", MyUtil.fordit(R.string.Repeat_many_times) + " (10x)");
		}

		repeatEnExampleCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatEnExampleCountMyComboBox);
		repeatEnExampleCountMyComboBox.clearItems();
		repeatEnExampleCountMyComboBox.addItem("0", MyUtil.fordit(R.string.No_repeat) + " (0x)");
		repeatEnExampleCountMyComboBox.addItem("1", MyUtil.fordit(R.string.Repeat_a_few_times) + " (1x)");
		// The En example list uses the same four limited modes as the En word list.
		if(!"CHECK".equals(learnMode) && !"CHECKWRITE".equals(learnMode) && !"CHECKEXAMPLE".equals(learnMode) && !"LEARNPAIR".equals(learnMode)) {
			repeatEnExampleCountMyComboBox.addItem("2", MyUtil.fordit(R.string.Repeat_a_few_times) + " (2x)");
			repeatEnExampleCountMyComboBox.addItem("3", MyUtil.fordit(R.string.Normal_repeat_number) + " (3x)");
			repeatEnExampleCountMyComboBox.addItem("4", MyUtil.fordit(R.string.Normal_repeat_number) + " (4x)");
			repeatEnExampleCountMyComboBox.addItem("5", MyUtil.fordit(R.string.Repeat_many_times) + " (5x)");
			repeatEnExampleCountMyComboBox.addItem("6", MyUtil.fordit(R.string.Repeat_many_times) + " (6x)");
			repeatEnExampleCountMyComboBox.addItem("7", MyUtil.fordit(R.string.Repeat_many_times) + " (7x)");
			repeatEnExampleCountMyComboBox.addItem("8", MyUtil.fordit(R.string.Repeat_many_times) + " (8x)");
			repeatEnExampleCountMyComboBox.addItem("9", MyUtil.fordit(R.string.Repeat_many_times) + " (9x)");
			repeatEnExampleCountMyComboBox.addItem("10", MyUtil.fordit(R.string.Repeat_many_times) + " (10x)");
		}
		
		repeatHuExampleCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatHuExampleCountMyComboBox);
		repeatHuExampleCountMyComboBox.clearItems();
		repeatHuExampleCountMyComboBox.addItem("0", MyUtil.fordit(R.string.No_repeat) + " (0x)");
		repeatHuExampleCountMyComboBox.addItem("1", MyUtil.fordit(R.string.Repeat_a_few_times) + " (1x)");
		// The Hu example list follows the Hu word list's rule, so CHECKWRITE keeps the full 0 to
		// 10 range here too.
		if(!"CHECK".equals(learnMode) && !"CHECKEXAMPLE".equals(learnMode) && !"LEARNPAIR".equals(learnMode)) {
			repeatHuExampleCountMyComboBox.addItem("2", MyUtil.fordit(R.string.Repeat_a_few_times) + " (2x)");
			repeatHuExampleCountMyComboBox.addItem("3", MyUtil.fordit(R.string.Normal_repeat_number) + " (3x)");
			repeatHuExampleCountMyComboBox.addItem("4", MyUtil.fordit(R.string.Normal_repeat_number) + " (4x)");
			repeatHuExampleCountMyComboBox.addItem("5", MyUtil.fordit(R.string.Repeat_many_times) + " (5x)");
			repeatHuExampleCountMyComboBox.addItem("6", MyUtil.fordit(R.string.Repeat_many_times) + " (6x)");
			repeatHuExampleCountMyComboBox.addItem("7", MyUtil.fordit(R.string.Repeat_many_times) + " (7x)");
			repeatHuExampleCountMyComboBox.addItem("8", MyUtil.fordit(R.string.Repeat_many_times) + " (8x)");
			repeatHuExampleCountMyComboBox.addItem("9", MyUtil.fordit(R.string.Repeat_many_times) + " (9x)");
			repeatHuExampleCountMyComboBox.addItem("10", MyUtil.fordit(R.string.Repeat_many_times) + " (10x)");
		}

		// withEnWordInHu is read back in every mode, including those where CHECKWRITE or
		// CHECKEXAMPLE hide it.
		withEnWordInHuCheckBox = (CheckBox) playLayout.findViewById(R.id.withEnWordInHuCheckBox);
		
		repeatMinutesMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatMinutesMyComboBox);
		repeatMinutesMyComboBox.clearItems();
		// Code "0" means playing without end; the other codes are 10 to 90 minutes in steps of 10.
		// The label template has "##" replaced by the number, so code "30" gets the template with
		// 30 in it.
		repeatMinutesMyComboBox.addItem("0", MyUtil.fordit(R.string.Neverending_playing));
		repeatMinutesMyComboBox.addItem("10", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "10"));
		repeatMinutesMyComboBox.addItem("20", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "20"));
		repeatMinutesMyComboBox.addItem("30", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "30"));
		repeatMinutesMyComboBox.addItem("40", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "40"));
		repeatMinutesMyComboBox.addItem("50", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "50"));
		repeatMinutesMyComboBox.addItem("60", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "60"));
		repeatMinutesMyComboBox.addItem("70", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "70"));
		repeatMinutesMyComboBox.addItem("80", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "80"));
		repeatMinutesMyComboBox.addItem("90", MyUtil.replaceAll(MyUtil.fordit(R.string.___minutes_learning__sleep_mode_), "##", "90"));

		withStepToNextWordMyComboBox = (MyComboBox) playLayout.findViewById(R.id.withStepToNextWordMyComboBox);
		withStepToNextWordMyComboBox.clearItems();
		// The codes YES and NO are turned into a boolean by stringToBoolean in
		// fillParametersFromGUI and produced from the boolean by MyLearnProperties.getYesNoStr in
		// fillGUIFromParameters.
		withStepToNextWordMyComboBox.addItem("YES", MyUtil.fordit(R.string.Automatically_jump_to_the_next_word));
		withStepToNextWordMyComboBox.addItem("NO", MyUtil.fordit(R.string.Jump_with_the__next__button));

		imageSizeMyComboBox = (MyComboBox) playLayout.findViewById(R.id.imageSizeMyComboBox);
		imageSizeMyComboBox.clearItems();
		// Image size codes are "0" for no images and XS to XL for the sizes. These lists hand
		// English text straight to fordit in place of a string resource id.
		imageSizeMyComboBox.addItem("0", MyUtil.fordit("Don't display images"));
		imageSizeMyComboBox.addItem("XS", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Extra small size"));
		imageSizeMyComboBox.addItem("S", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Small size"));
		imageSizeMyComboBox.addItem("M", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Medium size"));
		imageSizeMyComboBox.addItem("L", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Large size"));
		imageSizeMyComboBox.addItem("XL", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Extra large size"));

		textSizeMyComboBox = (MyComboBox) playLayout.findViewById(R.id.textSizeMyComboBox);
		textSizeMyComboBox.clearItems();
		// Text size has no "0" entry, so every stored textSize must be one of XS, S, M, L or XL to
		// find a matching code.
		textSizeMyComboBox.addItem("XS", MyUtil.fordit("Text size") + ": " + MyUtil.fordit("Extra small size"));
		textSizeMyComboBox.addItem("S", MyUtil.fordit("Text size") + ": " + MyUtil.fordit("Small size"));
		textSizeMyComboBox.addItem("M", MyUtil.fordit("Text size") + ": " + MyUtil.fordit("Medium size"));
		textSizeMyComboBox.addItem("L", MyUtil.fordit("Text size") + ": " + MyUtil.fordit("Large size"));
		textSizeMyComboBox.addItem("XL", MyUtil.fordit("Text size") + ": " + MyUtil.fordit("Extra large size"));
		
		extraLinearLayout = (LinearLayout) playLayout.findViewById(R.id.extraLinearLayout);
		
		displayUnknownCheckBox = (CheckBox) playLayout.findViewById(R.id.displayUnknownCheckBox);
		displayKnownCheckBox = (CheckBox) playLayout.findViewById(R.id.displayKnownCheckBox);
		displayCheckedCheckBox = (CheckBox) playLayout.findViewById(R.id.displayCheckedCheckBox);
		displayCheckedExampleCheckBox = (CheckBox) playLayout.findViewById(R.id.displayCheckedExampleCheckBox);
		displayUnknownCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.displayUnknownCountMyComboBox);
		displayUnknownCountMyComboBox.clearItems();
		// Code "0" means all unknown words; the other codes 10, 25, 50, 75, 100, 125 and 150 are
		// the labelled counts of last unknown words.
		displayUnknownCountMyComboBox.addItem("0", MyUtil.fordit(R.string.All_unknown_words));
		displayUnknownCountMyComboBox.addItem("10", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "10"));
		displayUnknownCountMyComboBox.addItem("25", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "25"));
		displayUnknownCountMyComboBox.addItem("50", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "50"));
		displayUnknownCountMyComboBox.addItem("75", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "75"));
		displayUnknownCountMyComboBox.addItem("100", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "100"));
		displayUnknownCountMyComboBox.addItem("125", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "125"));
		displayUnknownCountMyComboBox.addItem("150", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "150"));
		// While known words are shown the unknown count has no use, so the combo is disabled and
		// set back to "0", and it is enabled again when the box is cleared. fillParametersFromGUI
		// keeps the same rule by storing 0 whenever the box is ticked.
		displayKnownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(displayKnownCheckBox.isChecked()) {
					displayUnknownCountMyComboBox.setEnabled(false);
					displayUnknownCountMyComboBox.setSelectedItem("0");
				} else {
					displayUnknownCountMyComboBox.setEnabled(true);
				}
			}
		});
		
		// The order radios are only looked up here; their state comes from fillGUIFromParameters.
		timeOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.timeOrderRadioButton);
		abcOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.abcOrderRadioButton);
		randomOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.randomOrderRadioButton);
		
		// One shared table of 21 waits from 0 to 10000 ms in 500 ms steps: the code is
		// milliseconds and the label shows seconds, so code "2500" has the label "2.5" plus the
		// seconds text. Values below 2000 use the _1_second text and 2000 and above use
		// _2_seconds.
		MyVector waitItemValues = new MyVector();
		MyVector waitItemLabels = new MyVector();
		waitItemValues.add("0");
		waitItemLabels.add("0 " + MyUtil.fordit(R.string._1_second) );
		waitItemValues.add("500");
		waitItemLabels.add("0.5 " + MyUtil.fordit(R.string._1_second) );
		waitItemValues.add("1000");
		waitItemLabels.add("1 " + MyUtil.fordit(R.string._1_second) );
		waitItemValues.add("1500");
		waitItemLabels.add("1.5 " + MyUtil.fordit(R.string._1_second) );
		waitItemValues.add("2000");
		waitItemLabels.add("2 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("2500");
		waitItemLabels.add("2.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("3000");
		waitItemLabels.add("3 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("3500");
		waitItemLabels.add("3.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("4000");
		waitItemLabels.add("4 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("4500");
		waitItemLabels.add("4.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("5000");
		waitItemLabels.add("5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("5500");
		waitItemLabels.add("5.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("6000");
		waitItemLabels.add("6 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("6500");
		waitItemLabels.add("6.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("7000");
		waitItemLabels.add("7 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("7500");
		waitItemLabels.add("7.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("8000");
		waitItemLabels.add("8 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("8500");
		waitItemLabels.add("8.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("9000");
		waitItemLabels.add("9 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("9500");
		waitItemLabels.add("9.5 " + MyUtil.fordit(R.string._2_seconds) );
		waitItemValues.add("10000");
		waitItemLabels.add("10 " + MyUtil.fordit(R.string._2_seconds) );

		waitBeforeWordRepeatsMyComboBox = (MyComboBox) playLayout.findViewById(R.id.waitBeforeWordRepeatsMyComboBox);
		waitBeforeWordRepeatsMyComboBox.clearItems();
		// Each of the six wait combos gets its own entries from the same two vectors. Index i in
		// waitItemValues pairs with index i in waitItemLabels, so both vectors must grow together.
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			waitBeforeWordRepeatsMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		firstWaitBetweenEnHuWordsMyComboBox = (MyComboBox) playLayout.findViewById(R.id.firstWaitBetweenEnHuWordsMyComboBox);
		firstWaitBetweenEnHuWordsMyComboBox.clearItems();
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			firstWaitBetweenEnHuWordsMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		waitBetweenEnHuWordsMyComboBox = (MyComboBox) playLayout.findViewById(R.id.waitBetweenEnHuWordsMyComboBox);
		waitBetweenEnHuWordsMyComboBox.clearItems();
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			waitBetweenEnHuWordsMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		waitBeforeExampleRepeatsMyComboBox = (MyComboBox) playLayout.findViewById(R.id.waitBeforeExampleRepeatsMyComboBox);
		waitBeforeExampleRepeatsMyComboBox.clearItems();
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			waitBeforeExampleRepeatsMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		firstWaitBetweenEnHuExamplesMyComboBox = (MyComboBox) playLayout.findViewById(R.id.firstWaitBetweenEnHuExamplesMyComboBox);
		firstWaitBetweenEnHuExamplesMyComboBox.clearItems();
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			firstWaitBetweenEnHuExamplesMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		waitBetweenEnHuExamplesMyComboBox = (MyComboBox) playLayout.findViewById(R.id.waitBetweenEnHuExamplesMyComboBox);
		waitBetweenEnHuExamplesMyComboBox.clearItems();
		for(int i = 0; i < waitItemValues.size(); i++ ) {
			waitBetweenEnHuExamplesMyComboBox.addItem(waitItemValues.get(i), (String)waitItemLabels.get(i) );
		}

		// Container of the six wait combos; many modes hide it as a whole instead of hiding each
		// combo.
		LinearLayout waitLinearLayout = (LinearLayout) playLayout.findViewById(R.id.waitLinearLayout);
		
		// Both checking modes share this block. CHECKEXAMPLE also hides all word repeat controls,
		// withEnWordInHu, the game option, the word direction row and the example check row.
		if("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
			wordModeTextView.setText(MyUtil.fordit(R.string.Mode_of_word_checking_));

			if("CHECKEXAMPLE".equals(learnMode)) {
				repeatWordsTextView.setVisibility(View.GONE);
				repeatEnWordCountTextView.setVisibility(View.GONE);
				repeatEnWordCountMyComboBox.setVisibility(View.GONE);
				withEnWordInHuCheckBox.setVisibility(View.GONE);
				repeatHuWordCountTextView.setVisibility(View.GONE);
				repeatHuWordCountMyComboBox.setVisibility(View.GONE);
			}

			// The time limit and the step mode are hidden for CHECK and CHECKEXAMPLE.
			// fillParametersFromGUI matches this by forcing repeatMinutes to 0 and
			// withStepToNextWord to true for these modes.
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			displayUnknownCheckBox.setEnabled(true);
			if("CHECKEXAMPLE".equals(learnMode)) {
				displayUnknownCheckBox.setEnabled(true);
			}
			displayKnownCheckBox.setEnabled(true);
			if("CHECKEXAMPLE".equals(learnMode)) {
				displayKnownCheckBox.setEnabled(true);
			}
			// The count combo is hidden for both checking modes, and fillParametersFromGUI stores
			// 0 for them whatever the combo holds.
			displayUnknownCountMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			if("CHECKEXAMPLE".equals(learnMode)) {
				withGame5CheckBox.setVisibility(View.GONE);
			}
			if("CHECKEXAMPLE".equals(learnMode)) {
				enhuWordModeLinearLayout.setVisibility(View.GONE);
				isExampleCheckLinearLayout.setVisibility(View.GONE);
			}
			// In guided mode the filter boxes are hidden but still filled and read back, so a
			// guided check runs with the saved filter values.
			if(guidedMode) {
				displayUnknownCountMyComboBox.setVisibility(View.GONE);
				withGame5CheckBox.setVisibility(View.GONE);
				displayUnknownCheckBox.setVisibility(View.GONE);
				displayKnownCheckBox.setVisibility(View.GONE);
				displayCheckedCheckBox.setVisibility(View.GONE);
				displayCheckedExampleCheckBox.setVisibility(View.GONE);
			}
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}
		
		// The four listening modes hide the example checked box, the example direction row, the
		// example check row and both hide-text options.
		if("LEARN".equals(learnMode) || "LEARNEXAMPLE".equals(learnMode) || "LEARNQUICK".equals(learnMode) || "LEARNCAR".equals(learnMode)) {
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			if("LEARNQUICK".equals(learnMode)) {
				displayCheckedExampleCheckBox.setVisibility(View.GONE);
			}
			if("LEARNEXAMPLE".equals(learnMode)) {
				displayCheckedExampleCheckBox.setVisibility(View.GONE);
			}
			// LEARNCAR also hides repeat-five, game-five and the step mode; selectLearnCar forces
			// those same three values when car mode starts from the entry screen.
			if("LEARNCAR".equals(learnMode)) {
				withGame5CheckBox.setVisibility(View.GONE);
				withRepeat5CheckBox.setVisibility(View.GONE);
				withStepToNextWordMyComboBox.setVisibility(View.GONE);
			}
			// The same guided hiding as in the checking block, with the repeat-five option added.
			if(guidedMode) {
				displayUnknownCountMyComboBox.setVisibility(View.GONE);
				withRepeat5CheckBox.setVisibility(View.GONE);
				withGame5CheckBox.setVisibility(View.GONE);
				displayUnknownCheckBox.setVisibility(View.GONE);
				displayKnownCheckBox.setVisibility(View.GONE);
				displayCheckedCheckBox.setVisibility(View.GONE);
				displayCheckedExampleCheckBox.setVisibility(View.GONE);
			}
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}
		
		// LEARNCHOOSE keeps the word direction, the repeat counts and the filters, and hides the
		// time limit, the waits, the step mode and both five-word options.
		if("LEARNCHOOSE".equals(learnMode)) {
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
		}
		
		// LEARNPAIR hides the example repeats, the word direction, the extras, the time limit, the
		// waits and the En hide-text option. It keeps the word repeat combos, which were limited
		// to 0 and 1 above, and the Hu hide-text option.
		if("LEARNPAIR".equals(learnMode)) {
			repeatExamplesTextView.setVisibility(View.GONE);
			repeatEnExampleCountTextView.setVisibility(View.GONE);
			repeatEnExampleCountMyComboBox.setVisibility(View.GONE);
			repeatHuExampleCountTextView.setVisibility(View.GONE);
			repeatHuExampleCountMyComboBox.setVisibility(View.GONE);
			
			wordModeTextView.setVisibility(View.GONE);
			enhuWordModeRadioButton.setVisibility(View.GONE);
			huenWordModeRadioButton.setVisibility(View.GONE);
			
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			extraLinearLayout.setVisibility(View.GONE);
			
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
		}
		
		// LEARNTELL hides the word direction row, the extras, the time limit, the step mode, both
		// five-word options, the waits and both hide-text options.
		if("LEARNTELL".equals(learnMode)) {
			enhuWordModeLinearLayout.setVisibility(View.GONE);
			extraLinearLayout.setVisibility(View.GONE);
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}

		// The two recognizer modes hide exactly the same set as each other, so their screens
		// differ only in the title.
		if("LEARNRECOGNIZER_WORD".equals(learnMode)) {
			enhuWordModeLinearLayout.setVisibility(View.GONE);
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}

		// Sentence recognizer: the same set as the word recognizer block above.
		if("LEARNRECOGNIZER_EXAMPLE".equals(learnMode)) {
			enhuWordModeLinearLayout.setVisibility(View.GONE);
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}

		// LEARNWRITE hides the recognizer set. No direction is chosen here because startPlay2 sets
		// enhuWordMode to true before opening the write panel.
		if("LEARNWRITE".equals(learnMode)) {
			displayCheckedExampleCheckBox.setVisibility(View.GONE);
			enhuWordModeLinearLayout.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}

		// CHECKWRITE hides the En repeat controls and withEnWordInHu but keeps the Hu repeat
		// counts and the filters; startPlay2 later fixes enhuWordMode to false for it.
		if("CHECKWRITE".equals(learnMode)) {
			repeatEnWordCountTextView.setVisibility(View.GONE);
			repeatEnWordCountMyComboBox.setVisibility(View.GONE);
			withEnWordInHuCheckBox.setVisibility(View.GONE);
			repeatEnExampleCountTextView.setVisibility(View.GONE);
			repeatEnExampleCountMyComboBox.setVisibility(View.GONE);

			enhuWordModeLinearLayout.setVisibility(View.GONE);
			isExampleCheckLinearLayout.setVisibility(View.GONE);
			exampleModeLinearLayout.setVisibility(View.GONE);
			repeatMinutesMyComboBox.setVisibility(View.GONE);
			withStepToNextWordMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			withGame5CheckBox.setVisibility(View.GONE);
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}

		// Values are filled only after every list has its items. Hidden widgets are filled too and
		// fillParametersFromGUI reads them back, so an option hidden in a mode keeps its saved
		// value unless a mode rule overrides it.
		fillParametersFromSavedParameters();
		
		// A localized HTML help dialog appears only for LEARNQUICK, LEARN, LEARNEXAMPLE, CHECK and
		// CHECKEXAMPLE. The version flags pick the text, and the last else supplies the default.
		// Under AppConstants.isWORDZIEGO, and for all other modes, no dialog appears. The key
		// "QUESTION_STARTPLAY_" plus learnMode, such as "QUESTION_STARTPLAY_CHECK", differs for
		// each mode.
		if(!AppConstants.isWORDZIEGO) {
			if(AppConstants.isENRU_VERSION) {
				if("LEARNQUICK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Описание применения режима 'Быстро прослушать'</h3>";
					info += "<br>";
					info += "В режиме 'Быстро прослушать' те слова, которые Вы уже знаете (например учили в школе) <b>можете наметить быстро знаемыми</b>. Те слова, которые Вы не наметили знаемыми, стоит позднее выучить в другом учебном режиме (например учёба с примерными предложениями).";
					info += "<br>";
					info += "<br>";
					info += "Отличается от других учебных режимах тем, что в основном положении:";
					info += "<br>";
					info += "- только один раз повторяет слова и примерные предложения,";
					info += "<br>";
					info += "- и нет заново повторения после каждых пяти незнакомых слов.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARN".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Описание применения режима 'Учить с повторением'</h3>";
					info += "<br>";
					info += "Польза применения режима 'Учить с повторением' в том, что программа <b>глубоко закладывает в память еще не знакомые нам слова</b>. Выученные слова надо наметить знакомыми, потому что только знакомые слова можно позднее опросить с помощью программы.";
					info += "<br>";
					info += "<br>";
					info += "Отличается от режима 'Быстро прослушать' в том, что в основном положении:";
					info += "<br>";
					info += "- много раз повторяет слова и примерные предложения,";
					info += "<br>";
					info += "- а также заново повторяет 5 последних незнакомых слов (по группам), для того, чтобы лучше  запомнилось значение.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARNEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Описание применения режима 'Учить с примерными предложениями'</h3>";
					info += "<br>";
					info += "Режим 'Учить с примерными предложениями' старается научить нам слова с <b>многочисленным повторением английских примерных предложений<b>. На опыте проверено, что эффективней и легче выучить целое предложение, чем одно слово. Таким образом слова сразу можем применять, потому что они уже находятся в предложении. Легче так запомнить слова, если они связываются с одним чувством, характерным местом и т.д.";
					info += "<br>";
					info += "<br>";
					info += "Режим 'Учить с повторением' отличается в том, что в основном положении:";
					info += "<br>";
					info += "- не много раз повторяет слова,";
					info += "<br>";
					info += "- но много раз повторяет английские примерные предложения.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Описание применения режима 'Опрашивание'</h3>";
					info += "<br>";
					info += "Режим 'Опрашивание' <b>опрашивает намеченные знакомыми слова</b>. Опрашивает также принадлежащие к слову примерные предложения, из-за этого еще лучше фиксируется значение слова. Стоит в тот же день опросить слова, когда выучили их.";
					info += "<br>";
					info += "<br>";
					info += "В основном положении опрос выполняется в случайной очереди следующим образом:";
					info += "<br>";
					info += "- Сначала показывает русское слово (специально наоборот, как в режимах учения).";
					info += "<br>";
					info += "- После этого программа останавливается и ждёт того, чтобы мы угадали (сказали вслух) английское значение слова.";
					info += "<br>";
					info += "- Нажимая кнопку 'Дальше' программа показывает и говорит английское значение слова. После этого мы можем определить, что действительно знаем ли слово: кнопка галочка , если знали; кнопка вопрос, если нет. Кнопка вопрос поставит слова обратно к еще обучаемым словам.";
					info += "<br>";
					info += "- После этого следует опрос принадлежащих к слову предложений похожим методом.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECKEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Описание применения режима 'Опрашивание примерных предложений' </h3>";
					info += "<br>";
					info += "В независимости от слов <b>опрашивает только примерные предложения</b>. Развивает переводные навыки. Развивает определение значения незнакомых слов из состава предложения.";
					info += "<br>";
					info += "<br>";
					info += "В основном положении опрос выполняется в случайной очереди следующим образом:";
					info += "<br>";
					info += "- Сначала показывает английское примерное предложение.";
					info += "<br>";
					info += "- После этого программа останавливается и ждёт того, чтобы мы угадали (сказали вслух) русский перевод.";
					info += "<br>";
					info += "- Нажимая кнопку 'Дальше' программа показывает и говорит русское примерное предложение, после этого мы можем определить, что действительно хорошо делали ли перевод. Кнопка галочка , если знали; кнопка вопрос, если нет.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				}
			} else if(AppConstants.isENDE_VERSION) {
				if("LEARNQUICK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Modusbeschreibung „Schnell anhören”</h3>";
					info += "<br>";
					info += "Im Modus ’Schnell anhören’ können schon bekannte Wörter (z.B. bereits in der Schule gelernte) <b>schnell als ’bekannt’ gekennzeichnet werden</b>. Die als ’nicht bekannt’ gekennzeichneten Wörter sollten später besser in einer anderen Lernart gelernt werden. (z.B. beim Lernen mit Beispielsätzen)";
					info += "<br>";
					info += "<br>";
					info += "Der Unterschied zu den anderen Lernarten besteht darin, dass:";
					info += "<br>";
					info += "- die Wörter und Beispielsätze nur einmal wiederholt werden,";
					info += "<br>";
					info += "- nicht nach jedem fünften Wort wiederholt wird.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARN".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Modusbeschreibung „Lernen mit Wiederholung”</h3>";
					info += "<br>";
					info += "Der Vorteil des Modus „Lernen mit Wiederholung” besteht darin, dass vom Programm <b>die noch unbekannten Wörter eingedrillt werden</b>. Die gelernten Wörter müssen als ’bekannt’ gekennzeichnet werden, da später nur diese vom Programm abgefragt werden können.";
					info += "<br>";
					info += "<br>";
					info += "Der Unterschied zum Modus „Schnell anhören” besteht darin, dass:";
					info += "<br>";
					info += "- die Wörter und Beispielsätze mehrmals wiederholt werden,";
					info += "<br>";
					info += "- die letzten 5 unbekannten Wörter (als Gruppe) zur besseren Vertiefung nochmals wiederholt werden.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARNEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Modusbeschreibung „Lernen mit Beispielsätzen”</h3>";
					info += "<br>";
					info += "Der Modus „Lernen mit Beispielsätzen” bemüht sich durch mehrmaliges Wiederholen der englischen Beispielsätze die Wörter zu lehren. Erfahrungen zeigen, dass es wirksamer und leichter ist, einen ganzen Satz zu lernen als ein einziges Wort. So können die Wörter sofort benutzt werden, da sie in Sätzen formuliert sind. Man kann sie sich auch leichter merken, da sie mit einem Gefühl, einer bestimmten Situation, etc. verbunden sind.";
					info += "<br>";
					info += "<br>";
					info += "Der Unterschied zum Modus „Lernen mit Wiederholung” besteht darin, dass:";
					info += "<br>";
					info += "- die Wörter weniger wiederholt werden,";
					info += "<br>";
					info += "- die Beispielsätze jedoch öfter wiederholt werden.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Modusbeschreibung „Abfragen”</h3>";
					info += "<br>";
					info += "Hier werden die im Lernmodus als schon ’bekannt’ gekennzeichneten Wörter abgefragt. Es werden auch die zum Wort gehörenden Beispielsätze abgefragt, wodurch sich die Bedeutung des Wortes noch besser einprägt. Es ist besser, die Wörter nicht am selben Tag abzufragen, an dem sie gelernt wurden.";
					info += "<br>";
					info += "<br>";
					info += "Das Abfragen in zufälliger Reihenfolge geschieht wie folgt:";
					info += "<br>";
					info += "- Zuerst erscheint das deutsche Wort (genau umgekehrt wie im Lernmodus).";
					info += "<br>";
					info += "- Dann stoppt das Programm und wartet, dass die englische Bedeutung gefunden (ausgesprochen) wird.";
					info += "<br>";
					info += "- Beim Drücken der Taste ’weiter’ wird die englische Bedeutung gezeigt und ausgesprochen. Danach kann entschieden werden, ob man das Wort wusste: wenn ja: Taste ’abhaken’, wenn nein: Taste ’Fragezeichen’. Durch die Taste ’Fragezeichen’ gelangt das Wort wieder zurück in die Liste der zu lernenden Wörter.";
					info += "<br>";
					info += "- Dann erfolgt in gleicher Weise das Abfragen des zum Wort gehörenden Beispielsatzes.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECKEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Modusbeschreibung „Abfragen der Beispielsätze”</h3>";
					info += "<br>";
					info += "Hier werden unabhängig von den Wörtern nur die Beispielsätze abgefragt. Es wird die Fähigkeit zum Übersetzen sowie das Schlussfolgern der Bedeutung unbekannter Wörter aus den Kontext entwickelt.";
					info += "<br>";
					info += "<br>";
					info += "Das Abfragen in zufälliger Reihenfolge geschieht wie folgt:";
					info += "<br>";
					info += "- Zuerst erscheint der englische Beispielsatz.";
					info += "<br>";
					info += "- Dann stoppt das Programm und wartet, dass die deutsche Übersetzung gefunden (ausgesprochen) wird.";
					info += "<br>";
					info += "- Beim Drücken der Taste ’weiter’ erscheint der deutsche Beispielsatz und wird ausgesprochen. Danach kann entschieden werden, ob richtig übersetzt wurde: Taste ’abhaken’ = richtig, Taste ’Fragezeichen’ = falsch.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				}
			} else if(AppConstants.isENSK_VERSION) {
				if("LEARNQUICK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Návod na používanie režimu „Rýchle vypočutie”</h3>";
					info += "<br>";
					info += "V režime „Rýchle vypočutie” si môžete vypočuť tie slová, ktoré už poznáte (napr. osvojili ste ich v škole) <b> môžete vyznačiť za rýchlo známe </b>. Nevyznačené slová za známe navrhujeme sa naučiť neskôr, v\u00a0inom režime (napr. učenie s vetami).";
					info += "<br>";
					info += "<br>";
					info += "Od režimu iné učenie sa líši v tom, že zásadne:";
					info += "<br>";
					info += "- slová a vety zopakuje len raz,";
					info += "<br>";
					info += "- nie je opakovanie po každých 5 neznámych slovách.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARN".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Návod na používanie režimu „Výučba s opakovaním”</h3>";
					info += "<br>";
					info += "Výhodou režimu „Výučba s opakovaním” je, že program <b>do nás dostane  pre nás ešte neznáme slová </b>. Osvojené slová si treba označiť za známe, lebo program nás preskúša len zo známych slov.";
					info += "<br>";
					info += "<br>";
					info += "Od režimu „rýchle vypočutie” sa líši v tom, že zásadne:";
					info += "<br>";
					info += "- viackrát zopakuje slová a\u00a0vety,";
					info += "<br>";
					info += "- znova zopakuje  5 posledných neznámych slov (skupinovo), aby sa význam ešte viac zafixoval.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARNEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Návod na používanie režimu „Výučba s vetami”</h3>";
					info += "<br>";
					info += "Režim „Výučba s vetami” nám pomáha naučiť sa slová <b> s\u00a0viacnásobným zopakovaním viet </b> v\u00a0slovenskom jazyku. Podľa skúseností je účinnejšie a ľahšie sa naučiť celú vetu ako jedno slovo. Takto slová vieme hneď aj použiť, pretože sa nachádzajú vo vete. Slová sa ľahšie zapamätajú, ak sú pripojené k určitému pocitu, charakteristickej situácii, pod.";
					info += "<br>";
					info += "<br>";
					info += "Od režimu „výučba s opakovaním” sa líši v tom, že zásadne:";
					info += "<br>";
					info += "- slová zopakuje menej,";
					info += "<br>";
					info += "- ale viackrát zopakuje slovenské vety.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Návod na používanie režimu „Preskúšanie”</h3>";
					info += "<br>";
					info += "V režime výučby <b> preskúša slová už označené za známe </b>. Preskúša aj vety patriace k slovu, tým sa význam slova lepšie zafixuje. Navrhuje sa slová nepreskúšať v ten istý deň, v ktorý sa osvojili.";
					info += "<br>";
					info += "<br>";
					info += "Preskúšanie zásadne prebieha v náhodnom poradí, nasledovne:";
					info += "<br>";
					info += "- Najprv sa objaví slovenské slovo (naschvál opačne ako v režime výučby)";
					info += "<br>";
					info += "- Následne program zastane a čaká, aby sme uhádli (vyslovili) slovenský význam.";
					info += "<br>";
					info += "- Stlačením tlačidla ďalej program znázorní a vysloví slovenský význam. Môžeme sa rozhodnúť,  či sme slovo skutočne vedeli: tlačidlo fajka, ak áno; tlačidlo otáznik, ak nie. Tlačidlo otáznik vráti slovo späť medzi tie, ktoré sa ešte neosvojili.";
					info += "<br>";
					info += "- Potom prichádza k preskúšaniu viet patriacich k slovu, podobným spôsobom. ";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECKEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>Návod na používanie režimu „Preskúšanie viet”</h3>";
					info += "<br>";
					info += "Nezávisle od slov <b>  preskúša len z viet </b>. Rozvíja prekladateľskú kompetenciu. Podporuje zistenie významu neznámeho slova z kontextu.";
					info += "<br>";
					info += "<br>";
					info += "Preskúšanie zásadne prebieha v náhodnom poradí, nasledovne:";
					info += "<br>";
					info += "- Najprv sa objaví slovenská veta.";
					info += "<br>";
					info += "- Následne program zastane a čaká, aby sme uhádli (vyslovili) slovenský preklad.";
					info += "<br>";
					info += "- Stlačením tlačidla ďalej program znázorní a vysloví slovenskú vetu. Môžeme sa rozhodnúť,  či sme naozaj dobre prekladali. Tlačidlo fajka, ak sme vedeli; tlačidlo otáznik, ak nie.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				}
			} else if(AppConstants.isDEHU_VERSION) {
				if("LEARNQUICK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Gyors végighallgatás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "A 'gyors végighallgatás' üzemmódban azokat a szavakat, amelyeket már ismer (pl. iskolában megtanulta) <b>gyorsan ismertnek tudja jelölni</b>. Az ismertnek nem bejelölt szavakat később más tanulás üzemmóddal érdemes megtanulni. (pl. példamondatokkal tanulással)";
					info += "<br>";
					info += "<br>";
					info += "A többi tanulás üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- csak egyszer ismétli a szavakat és a példamondatokat,";
					info += "<br>";
					info += "- és nincs újra ismétlés minden 5 ismeretlen szó után.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARN".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Ismétléssel tanulás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "Az 'ismétléssel tanulás' üzemmód előnye, hogy a program <b>mélyen belénk sulykolja a még nem ismert szavakat</b>. A megtanult szavakat be kell jelölni ismertnek, mert csak az ismert szavakat lehet később kikérdeztetni a programmal.";
					info += "<br>";
					info += "<br>";
					info += "A 'gyors végighallgatás' üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- többször ismétli a szavakat és a példamondatokat,";
					info += "<br>";
					info += "- valamint újra ismételi az 5 utolsó ismeretlen szót (csoportonként), hogy még jobban elmélyüljön a jelentés.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARNEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Példamondatokkal tanulás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "A 'példamondatokkal tanulás' üzemmód a német nyelvű <b>példamondatok sokszori ismétlésén keresztül</b> igyekszik megtanítani a szavakat. Tapasztalat az, hogy hatékonyabb és könnyebb megtanulni egy egész mondatot, mint egyetlen szót. Így a szavakat rögtön használni is tudjuk, mert mondatba vannak foglalva. Könnyebb így megjegyezni a szavakat, mert hozzá vannak kapcsolva egy érzéshez, jellemző helyzethez, stb.";
					info += "<br>";
					info += "<br>";
					info += "Az 'ismétléssel tanulás' üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- kevesebbszer ismétli a szavakat,";
					info += "<br>";
					info += "- de többször ismétli a német példamondatokat.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Kikérdezés üzemmód' használati leírása</h3>";
					info += "<br>";
					info += "A tanulási üzemmódban <b>már ismertnek bejelölt szavakat kérdezi ki</b>. A szóhoz tartozó példamondatokat is kikérdezi, amely által még jobban rögzül a szó jelentése. Érdemes nem ugyanazon a napon kikérdezni a szavakat, mint amelyen megtanultuk.";
					info += "<br>";
					info += "<br>";
					info += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:";
					info += "<br>";
					info += "- Először a magyar szót jeleníti meg (direkt fordítva, mint a tanulás üzemmódokban).";
					info += "<br>";
					info += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a német jelentést.";
					info += "<br>";
					info += "- A tovább gombot megnyomva a program megjeleníti és kimondja a német jelentést. Ezután eldönthetjük, hogy valóban tudtuk-e a szót: pipa gomb, ha tudtuk; kérdőjel gomb, ha nem. A kérdőjel gomb visszateszi a szót a megtanulandók közé.";
					info += "<br>";
					info += "- Ezután a szóhoz tartozó példamondat kikérdezése következik hasonló módon.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECKEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Példamondatok kikérdezése' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "Szavaktól függetlenül <b>csak a példamondatokat kikérdezi ki</b>. Fejleszti a fordítási készséget. Fejleszti az ismeretlen szavak jelentésének kikövetkeztetését a mondatkörnyezetből.";
					info += "<br>";
					info += "<br>";
					info += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:";
					info += "<br>";
					info += "- Először a német példamondatot jeleníti meg.";
					info += "<br>";
					info += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a magyar fordítását.";
					info += "<br>";
					info += "- A tovább gombot megnyomva a program megjeleníti és kimondja a magyar példamondatot, ezután eldönthetjük, hogy valóban jól fordítottuk-e le. Pipa gomb, ha tudtuk; kérdőjel gomb, ha nem.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				}
			} else {
				if("LEARNQUICK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Gyors végighallgatás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "A 'gyors végighallgatás' üzemmódban azokat a szavakat, amelyeket már ismer (pl. iskolában megtanulta) <b>gyorsan ismertnek tudja jelölni</b>. Az ismertnek nem bejelölt szavakat később más tanulás üzemmóddal érdemes megtanulni. (pl. példamondatokkal tanulással)";
					info += "<br>";
					info += "<br>";
					info += "A többi tanulás üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- csak egyszer ismétli a szavakat és a példamondatokat,";
					info += "<br>";
					info += "- és nincs újra ismétlés minden 5 ismeretlen szó után.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARN".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Ismétléssel tanulás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "Az 'ismétléssel tanulás' üzemmód előnye, hogy a program <b>mélyen belénk sulykolja a még nem ismert szavakat</b>. A megtanult szavakat be kell jelölni ismertnek, mert csak az ismert szavakat lehet később kikérdeztetni a programmal.";
					info += "<br>";
					info += "<br>";
					info += "A 'gyors végighallgatás' üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- többször ismétli a szavakat és a példamondatokat,";
					info += "<br>";
					info += "- valamint újra ismételi az 5 utolsó ismeretlen szót (csoportonként), hogy még jobban elmélyüljön a jelentés.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("LEARNEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Példamondatokkal tanulás' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "A 'példamondatokkal tanulás' üzemmód az angol nyelvű <b>példamondatok sokszori ismétlésén keresztül</b> igyekszik megtanítani a szavakat. Tapasztalat az, hogy hatékonyabb és könnyebb megtanulni egy egész mondatot, mint egyetlen szót. Így a szavakat rögtön használni is tudjuk, mert mondatba vannak foglalva. Könnyebb így megjegyezni a szavakat, mert hozzá vannak kapcsolva egy érzéshez, jellemző helyzethez, stb.";
					info += "<br>";
					info += "<br>";
					info += "Az 'ismétléssel tanulás' üzemmódtól abban különbözik, hogy alapértelmezetten:";
					info += "<br>";
					info += "- kevesebbszer ismétli a szavakat,";
					info += "<br>";
					info += "- de többször ismétli az angol példamondatokat.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECK".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Kikérdezés üzemmód' használati leírása</h3>";
					info += "<br>";
					info += "A tanulási üzemmódban <b>már ismertnek bejelölt szavakat kérdezi ki</b>. A szóhoz tartozó példamondatokat is kikérdezi, amely által még jobban rögzül a szó jelentése. Érdemes nem ugyanazon a napon kikérdezni a szavakat, mint amelyen megtanultuk.";
					info += "<br>";
					info += "<br>";
					info += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:";
					info += "<br>";
					info += "- Először a magyar szót jeleníti meg (direkt fordítva, mint a tanulás üzemmódokban).";
					info += "<br>";
					info += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) az angol jelentést.";
					info += "<br>";
					info += "- A tovább gombot megnyomva a program megjeleníti és kimondja az angol jelentést. Ezután eldönthetjük, hogy valóban tudtuk-e a szót: pipa gomb, ha tudtuk; kérdőjel gomb, ha nem. A kérdőjel gomb visszateszi a szót a megtanulandók közé.";
					info += "<br>";
					info += "- Ezután a szóhoz tartozó példamondat kikérdezése következik hasonló módon.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				} else if("CHECKEXAMPLE".equals(learnMode)) {
					String info = "<html>";
					info += "<h3>'Példamondatok kikérdezése' üzemmód használati leírása</h3>";
					info += "<br>";
					info += "Szavaktól függetlenül <b>csak a példamondatokat kikérdezi ki</b>. Fejleszti a fordítási készséget. Fejleszti az ismeretlen szavak jelentésének kikövetkeztetését a mondatkörnyezetből.";
					info += "<br>";
					info += "<br>";
					info += "Alapértelmezetten véletlen sorrendben történik a kikérdezés a következő módon:";
					info += "<br>";
					info += "- Először az angol példamondatot jeleníti meg.";
					info += "<br>";
					info += "- Utána megáll a program és vár, hogy kitaláljuk (kimondjuk) a magyar fordítását.";
					info += "<br>";
					info += "- A tovább gombot megnyomva a program megjeleníti és kimondja a magyar példamondatot, ezután eldönthetjük, hogy valóban jól fordítottuk-e le. Pipa gomb, ha tudtuk; kérdőjel gomb, ha nem.";
					info += "<br>";
					info += "</html>";
					AppUIUtil.showPropertyDialog("", info, "QUESTION_STARTPLAY_" + learnMode, true, false, null);
				}
			}
		}
		
		// On the editor path the extra section is opened with MyUtil.post instead of directly, so
		// the toggle is queued instead of running inside this build.
		if(goToParametersPanelSaveRunnable != null) {
			MyUtil.post(() -> {
				toggleOtherButtonCollapse();
			});
		}
	}

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        // Only the top panel of the stack may change the action bar. A screen rebuilt while
        // another panel covers it still records its title in curTitle.
        if (!myStackMainPanel.isLastStackSubPanel(this)) return;
        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_cancel);
        // The search, read, spec and download menus are hidden on every start screen; only the
        // other menu stays, labelled with the translated Menu text.
        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(true);
        MyAppMainPanel.otherMenu.setTitle(MyUtil.fordit(R.string.Menu));
        SpecUtil.setActionBarColorResource(R.color.MyOrange3);
        SpecUtil.showActionBar();
    }

    @Override
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }

    @Override
    public void changeOrientation(boolean isPortraitMode) throws Throwable {

        // selectLinearLayout is not present in every loaded layout, hence the null check; when
        // found it is set to the module layout width. The header image keeps the size computed
        // when the screen was built.
        LinearLayout selectLinearLayout = (LinearLayout) findViewById(R.id.selectLinearLayout);

        if (selectLinearLayout != null) {
            SpecUtil.setLayoutWidth(selectLinearLayout, SpecUtil.getModuleLayoutWidth());
        }

    }

    /**
     * Builds an action list whose buttons depend on the list and its module; it always ends with a
     * cancel button, so even a list with no actions can be dismissed.
     */
    public void operation_OTHER_MENU() throws Throwable {
        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));

        // The word list view is offered unless the module is locked for unregistered shareware use
        boolean isLockedModule = (learnProperties.firstModuleCode() != null
                && MyDbUtil.isA1A2B1B2TOURECON(learnProperties.firstModuleCode())
                && !MyRegUtil.getMyReg().isRegisteredByShareware(learnProperties.firstModuleCode()));

        if (!isLockedModule) {
            // The handler calls goBack first and then opens the search panel with the chosen view.
            alert.addButton(MyUtil.fordit(R.string.View_the_word_list_in_the_search_panel),
                    () -> {
                        try {
                            myStackMainPanel.goBack();
                            customCategoryViewInSearcPanelOperatorChooser();
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });
        }

        // Renaming and deleting are offered only for a CUSTOM list with a category code. The
        // subcategory is not checked here, unlike on the entry screen's edit button.
        if ("CUSTOM".equals(learnProperties.firstModuleCode())
                && !MyUtil.isEmpty(learnProperties.firstCategoryCode())) {

            alert.addButton(MyUtil.fordit(R.string.Modify_the_name_of_word_list),
                    () -> {
                        try {
                            myStackMainPanel.goBack();

                            // The rename dialog runs on the category panel after goBack and
                            // receives only the category code.
                            AppUIUtil.myCategorySubPanel.modifyCategoryNameInDialog(
                                    learnProperties.firstCategoryCode());
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            // Deletion goes through a confirmation dialog; no goBack happens unless the user
            // confirms.
            alert.addButton(MyUtil.fordit(R.string.Delete_word_list),
                    () -> MyLearnStartSubPanel.this.deleteCategoryWithDialog());
        }

        alert.addCancelButton();
        alert.show();
    }

    /**
     * Asks for confirmation and names the list through firstCategoryName. Only the OK path acts:
     * it deletes the category, refreshes the search panel's button text, flags the main panel for
     * a full refresh and leaves this panel. The null no-listener changes nothing.
     */
    public void deleteCategoryWithDialog() {

        DialogInterface.OnClickListener onOk = (DialogInterface dialog, int which) -> {
            try {
                MyLearnUtil.deleteCategory(learnProperties.firstCategoryCode(), true);

                // The search panel may not exist yet, hence the null check before refreshing its
                // text.
                if (AppUIUtil.mySearchSubPanel != null) {
                    AppUIUtil.mySearchSubPanel.refreshSearchCategoryToAddButtonText();
                }

                // The refresh flag is set before goBack, which leaves this panel, whose category
                // was just deleted.
                AppUIUtil.myAppMainPanel.mustRefreshAll();
                myStackMainPanel.goBack();

            } catch (Throwable t) {
                MyUtil.msgError(t);
            }
        };

        MyUtil.msgYesNo(
                "",
                MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_word_list_)
                        + " (" + learnProperties.firstCategoryName() + ")",
                onOk,
                null);
    }

    /**
     * With no detail rows for the category there is nothing to filter, so the search panel opens
     * at once with all four flags true; otherwise a menu offers five views. The list is loaded
     * inside the callback given to openAndLoadSearchSubPanel.
     */
    public void customCategoryViewInSearcPanelOperatorChooser() throws Throwable {

        int wordCount = AppUtil.getSysDataDb().getLearnCategoryDetailCount(
                learnProperties.firstModuleCode(),
                learnProperties.firstCategoryCode(),
                null);

        if (wordCount == 0) {

            AppUIUtil.openAndLoadSearchSubPanel(
                    () -> {
                        try {
                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                    learnProperties.firstModuleCode(),
                                    learnProperties.firstCategoryCode(),
                                    learnProperties.firstSubCategoryCode(),
                                    true, true, true, true);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    },
                    false);
        } else {
            // Unlike operation_OTHER_MENU, this menu adds no cancel button before show.
            MyAlert alert = new MyAlert(MyUtil.fordit(R.string.View_the_word_list_in_the_search_panel));

            // Each filtered button differs from All words by one false flag among the four
            // booleans given to loadModuleWordList: Known words clears the second, Unknown words
            // the first, Checked words the fourth and Unchecked words the third.
            alert.addButton(MyUtil.fordit(R.string.All_words),
                    () -> {
                        // The outer try covers opening the search panel and the inner try covers
                        // loading its list in the callback; each reports its own failure.
                        try {
                            AppUIUtil.openAndLoadSearchSubPanel(
                                    () -> {
                                        try {
                                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                                    learnProperties.firstModuleCode(),
                                                    learnProperties.firstCategoryCode(),
                                                    learnProperties.firstSubCategoryCode(),
                                                    true, true, true, true);
                                        } catch (Throwable t) {
                                            MyUtil.msgError(t);
                                        }
                                    },
                                    false);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.addButton(MyUtil.fordit(R.string.Known_words),
                    () -> {
                        try {
                            AppUIUtil.openAndLoadSearchSubPanel(
                                    () -> {
                                        try {
                                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                                    learnProperties.firstModuleCode(),
                                                    learnProperties.firstCategoryCode(),
                                                    learnProperties.firstSubCategoryCode(),
                                                    true, false, true, true);
                                        } catch (Throwable t) {
                                            MyUtil.msgError(t);
                                        }
                                    },
                                    false);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.addButton(MyUtil.fordit(R.string.Unknown_words),
                    () -> {
                        try {
                            AppUIUtil.openAndLoadSearchSubPanel(
                                    () -> {
                                        try {
                                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                                    learnProperties.firstModuleCode(),
                                                    learnProperties.firstCategoryCode(),
                                                    learnProperties.firstSubCategoryCode(),
                                                    false, true, true, true);
                                        } catch (Throwable t) {
                                            MyUtil.msgError(t);
                                        }
                                    },
                                    false);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.addButton(MyUtil.fordit(R.string.Checked_words),
                    () -> {
                        try {
                            AppUIUtil.openAndLoadSearchSubPanel(
                                    () -> {
                                        try {
                                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                                    learnProperties.firstModuleCode(),
                                                    learnProperties.firstCategoryCode(),
                                                    learnProperties.firstSubCategoryCode(),
                                                    true, true, true, false);
                                        } catch (Throwable t) {
                                            MyUtil.msgError(t);
                                        }
                                    },
                                    false);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.addButton(MyUtil.fordit(R.string.Unchecked_words),
                    () -> {
                        try {
                            AppUIUtil.openAndLoadSearchSubPanel(
                                    () -> {
                                        try {
                                            AppUIUtil.mySearchSubPanel.loadModuleWordList(
                                                    learnProperties.firstModuleCode(),
                                                    learnProperties.firstCategoryCode(),
                                                    learnProperties.firstSubCategoryCode(),
                                                    true, true, false, true);
                                        } catch (Throwable t) {
                                            MyUtil.msgError(t);
                                        }
                                    },
                                    false);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.show();
        }
    }

    /**
     * Loads the saved values for the current learnMode into learnProperties, then mirrors them
     * into the widgets; the reset button and loadLearnStartParamSubPanel both rely on this pair of
     * steps.
     */
    public void fillParametersFromSavedParameters() throws Throwable {

        // The saved set is looked up by learnMode together with the first module code.
        learnProperties.fillParametersFromSavedParameters(learnMode, learnProperties.firstModuleCode());

        fillGUIFromParameters();
    }

    /**
     * Precondition: the parameters screen has been built, since every widget field is assigned
     * only there. Numbers become combo codes by string concatenation, so repeatEnWordCount 3
     * selects code "3". In a mode whose list holds only "0" and "1", a saved 3 has no matching
     * code.
     */
    public void fillGUIFromParameters() throws Throwable {

        // Each radio pair is set as complements, so enhuWordMode false checks the huen button.
        enhuWordModeRadioButton.setChecked(learnProperties.enhuWordMode);
        huenWordModeRadioButton.setChecked(!learnProperties.enhuWordMode);

        isExampleCheckCheckBox.setChecked(learnProperties.isExampleCheck);

        // enhuExampleMode is restored in every mode, even where its row is hidden; only CHECK and
        // CHECKEXAMPLE read it back.
        enhuExampleModeRadioButton.setChecked(learnProperties.enhuExampleMode);
        huenExampleModeRadioButton.setChecked(!learnProperties.enhuExampleMode);

        repeatEnWordCountMyComboBox.setSelectedItem("" + learnProperties.repeatEnWordCount);
        repeatHuWordCountMyComboBox.setSelectedItem("" + learnProperties.repeatHuWordCount);
        repeatEnExampleCountMyComboBox.setSelectedItem("" + learnProperties.repeatEnExampleCount);
        repeatHuExampleCountMyComboBox.setSelectedItem("" + learnProperties.repeatHuExampleCount);

        withEnWordInHuCheckBox.setChecked(learnProperties.withEnWordInHu);

        // A repeatMinutes value other than 0 or 10 to 90 in steps of 10 has no matching code in
        // this list.
        repeatMinutesMyComboBox.setSelectedItem("" + learnProperties.repeatMinutes);

        withStepToNextWordMyComboBox.setSelectedItem(
                MyLearnProperties.getYesNoStr(learnProperties.withStepToNextWord));

        // imageSize and textSize are stored as the codes themselves, such as "M", so no conversion
        // is needed in either direction.
        imageSizeMyComboBox.setSelectedItem(learnProperties.imageSize);

        textSizeMyComboBox.setSelectedItem(learnProperties.textSize);

        displayUnknownCheckBox.setChecked(learnProperties.displayUnknown);
        displayKnownCheckBox.setChecked(learnProperties.displayKnown);
        displayCheckedCheckBox.setChecked(learnProperties.displayChecked);

        displayUnknownCountMyComboBox.setSelectedItem("" + learnProperties.displayUnknownCount);

        // Repeats the listener's rule, because setChecked fires the change listener only when the
        // state really changes; this covers a box that already had the saved state.
        if (displayKnownCheckBox.isChecked()) {
            displayUnknownCountMyComboBox.setEnabled(false);
            displayUnknownCountMyComboBox.setSelectedItem("0");
        } else {
            displayUnknownCountMyComboBox.setEnabled(true);
        }

        displayCheckedExampleCheckBox.setChecked(learnProperties.displayCheckedExample);

        // At most one order radio is checked. A value other than TIME, ABC or RANDOM leaves all
        // three unchecked, and fillParametersFromGUI then stores RANDOM.
        timeOrderRadioButton.setChecked("TIME".equals(learnProperties.orderType));
        abcOrderRadioButton.setChecked("ABC".equals(learnProperties.orderType));
        randomOrderRadioButton.setChecked("RANDOM".equals(learnProperties.orderType));

        withRepeat5CheckBox.setChecked(learnProperties.withRepeat5);

        withGame5CheckBox.setChecked(learnProperties.withGame5);

        // Waits are stored in milliseconds and match the codes directly, so 1500 selects "1500"; a
        // value off the 500 ms grid or above 10000 has no matching code.
        waitBeforeWordRepeatsMyComboBox.setSelectedItem("" + learnProperties.waitBeforeWordRepeats);
        firstWaitBetweenEnHuWordsMyComboBox.setSelectedItem("" + learnProperties.firstWaitBetweenEnHuWords);
        waitBetweenEnHuWordsMyComboBox.setSelectedItem("" + learnProperties.waitBetweenEnHuWords);

        waitBeforeExampleRepeatsMyComboBox.setSelectedItem("" + learnProperties.waitBeforeExampleRepeats);
        firstWaitBetweenEnHuExamplesMyComboBox.setSelectedItem("" + learnProperties.firstWaitBetweenEnHuExamples);
        waitBetweenEnHuExamplesMyComboBox.setSelectedItem("" + learnProperties.waitBetweenEnHuExamples);

        hideEnTextCheckBox.setChecked(learnProperties.hideEnText);
        hideHuTextCheckBox.setChecked(learnProperties.hideHuText);
    }

    /**
     * Reverse of fillGUIFromParameters plus the mode rules: it records learnMode and startTime and
     * overrides several values for the checking modes, whatever the widgets show. For CHECK:
     * repeatMinutes 0, withStepToNextWord true, displayUnknownCount 0 and withRepeat5 false, while
     * enhuExampleMode comes from its own radio button.
     */
    public void fillParametersFromGUI() throws Throwable {

        learnProperties.learnMode = learnMode;

        learnProperties.enhuWordMode = enhuWordModeRadioButton.isChecked();
        learnProperties.isExampleCheck = isExampleCheckCheckBox.isChecked();

        // CHECKEXAMPLE always checks examples, even though its example check row is hidden.
        if ("CHECKEXAMPLE".equals(learnMode)) learnProperties.isExampleCheck = true;

        // Outside CHECK and CHECKEXAMPLE the example direction simply follows the word direction,
        // since the example radio is not read in other modes.
        learnProperties.enhuExampleMode = learnProperties.enhuWordMode;

        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.enhuExampleMode = enhuExampleModeRadioButton.isChecked();
        }

        // Combo codes are strings; stringToInt turns "5" into 5 and "2500" into 2500.
        learnProperties.repeatEnWordCount = MyUtil.stringToInt((String) repeatEnWordCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatHuWordCount = MyUtil.stringToInt((String) repeatHuWordCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatEnExampleCount = MyUtil.stringToInt((String) repeatEnExampleCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatHuExampleCount = MyUtil.stringToInt((String) repeatHuExampleCountMyComboBox.getSelectedItemCode());

        learnProperties.withEnWordInHu = withEnWordInHuCheckBox.isChecked();

        learnProperties.repeatMinutes = MyUtil.stringToInt((String) repeatMinutesMyComboBox.getSelectedItemCode());

        // CHECKWRITE is not in this override, so its repeatMinutes comes from the hidden combo,
        // which holds the saved value.
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.repeatMinutes = 0;
        }

        // startTime is stamped here, when the parameters are read back just before the session
        // opens.
        learnProperties.startTime = MyUtil.getTodayNow();

        learnProperties.withStepToNextWord = MyUtil.stringToBoolean(
                (String) withStepToNextWordMyComboBox.getSelectedItemCode());

        // All three checking modes step on automatically, whatever the hidden step combo holds.
        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.withStepToNextWord = true;
        }

        // Size codes are copied without parsing.
        learnProperties.imageSize = (String) imageSizeMyComboBox.getSelectedItemCode();

        learnProperties.textSize = (String) textSizeMyComboBox.getSelectedItemCode();

        learnProperties.displayUnknown = displayUnknownCheckBox.isChecked();
        learnProperties.displayKnown = displayKnownCheckBox.isChecked();
        // displayUnchecked is always true from this screen, so unchecked words are never filtered
        // out by it.
        learnProperties.displayUnchecked = true;
        learnProperties.displayChecked = displayCheckedCheckBox.isChecked();

        // Both example flags start true; displayCheckedExample takes the checkbox only in the
        // three checking modes.
        learnProperties.displayUncheckedExample = true;
        learnProperties.displayCheckedExample = true;

        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.displayCheckedExample = displayCheckedExampleCheckBox.isChecked();
        }

        learnProperties.displayUnknownCount = MyUtil.stringToInt(
                (String) displayUnknownCountMyComboBox.getSelectedItemCode());

        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.displayUnknownCount = 0;
        }

        // Showing known words forces the count to 0 as well, so a ticked known box with a combo
        // still on "50" stores 0.
        if (displayKnownCheckBox.isChecked()) learnProperties.displayUnknownCount = 0;

        // RANDOM is the fallback, and the first checked button among TIME, ABC and RANDOM wins.
        learnProperties.orderType = "RANDOM";

        if (timeOrderRadioButton.isChecked()) learnProperties.orderType = "TIME";
        else if (abcOrderRadioButton.isChecked()) learnProperties.orderType = "ABC";
        else if (randomOrderRadioButton.isChecked()) learnProperties.orderType = "RANDOM";

        learnProperties.withRepeat5 = withRepeat5CheckBox.isChecked();

        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.withRepeat5 = false;
        }

        // withGame5 is taken as shown in every mode; no checking-mode override applies to it,
        // unlike withRepeat5 above.
        learnProperties.withGame5 = withGame5CheckBox.isChecked();

        learnProperties.waitBeforeWordRepeats = MyUtil.stringToInt(
                (String) waitBeforeWordRepeatsMyComboBox.getSelectedItemCode());

        learnProperties.firstWaitBetweenEnHuWords = MyUtil.stringToInt(
                (String) firstWaitBetweenEnHuWordsMyComboBox.getSelectedItemCode());

        learnProperties.waitBetweenEnHuWords = MyUtil.stringToInt(
                (String) waitBetweenEnHuWordsMyComboBox.getSelectedItemCode());

        learnProperties.waitBeforeExampleRepeats = MyUtil.stringToInt(
                (String) waitBeforeExampleRepeatsMyComboBox.getSelectedItemCode());

        learnProperties.firstWaitBetweenEnHuExamples = MyUtil.stringToInt(
                (String) firstWaitBetweenEnHuExamplesMyComboBox.getSelectedItemCode());

        learnProperties.waitBetweenEnHuExamples = MyUtil.stringToInt(
                (String) waitBetweenEnHuExamplesMyComboBox.getSelectedItemCode());

        learnProperties.hideEnText = hideEnTextCheckBox.isChecked();
        learnProperties.hideHuText = hideHuTextCheckBox.isChecked();
    }

    /**
     * Must run while the parameters screen exists: it reads every widget into learnProperties and
     * then persists them through learnProperties.saveParameters.
     */
    public void saveParameters() throws Throwable {
        fillParametersFromGUI();
        learnProperties.saveParameters();
    }

    /**
     * Derives the icon state from the section's visibility, so only a VISIBLE section counts as
     * expanded.
     */
    public void setOtherButtonBackground() {
        MyCollapseLinearLayout myCollapseLinearLayout = playLayout.findViewById(R.id.myCollapseLinearLayout);
        boolean expand = myCollapseLinearLayout.getVisibility() == View.VISIBLE;
        setOtherButtonBackground(expand);
    }

    /**
     * A MyToolBarButton is created only to produce the arrow drawable: down when expanded, "next"
     * when collapsed. The drawable goes into the right slot of the button's compound drawables,
     * and the other three slots are cleared.
     */
    public void setOtherButtonBackground(boolean expand) {
        Button otherButton = playLayout.findViewById(R.id.otherButton);
        MyToolBarButton toolButton = new MyToolBarButton(getContext(), "");
        if (expand) {
            toolButton.setImageResource(SpecUtil.getArrowDown2_24Icon());
        } else {
            toolButton.setImageResource(SpecUtil.getArrowNext2_24Icon());
        }
        otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, toolButton.getDrawable(), null);
    }

    /**
     * Reads the current visibility to choose the direction, so a GONE or INVISIBLE section is
     * expanded and a VISIBLE one collapsed.
     */
    public void toggleOtherButtonCollapse() {
        MyCollapseLinearLayout myCollapseLinearLayout = playLayout.findViewById(R.id.myCollapseLinearLayout);
        boolean expanded = myCollapseLinearLayout.getVisibility() == View.VISIBLE;
        // the icon shows the state after the toggle
        setOtherButtonBackground(!expanded);
        if (expanded) {
            MyCollapseLinearLayout.collapse(myCollapseLinearLayout);
        } else {
            MyCollapseLinearLayout.expand(myCollapseLinearLayout);
        }
    }

    /**
     * Leaves this panel, opens the category editor and loads it with the first module and category
     * codes. The entry screen shows this button only for a single CUSTOM category without a
     * subcategory.
     */
    public void selectEdit() {
        try {
            myStackMainPanel.goBack();
            AppUIUtil.openCategoryEditSubPanel();
            AppUIUtil.myCategoryEditSubPanel.loadCategoryEditSubPanel(learnProperties.firstModuleCode(), learnProperties.firstCategoryCode());
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Starts the guided learn-and-check session on the play panel. Unlike startPlay2, it does not
     * hand over learnProperties; the play panel is loaded inside the callback given to
     * openLearnPlaySubPanel.
     */
    public void selectLearnCheck() {
        try {
            myStackMainPanel.goBack();
            AppUIUtil.openLearnPlaySubPanel(() -> {
                try {
                    // guidedMode is set before the load call, so loadLearnPlaySubPanel already
                    // runs with it.
                    AppUIUtil.myLearnPlaySubPanel.guidedMode = true;
                    AppUIUtil.myLearnPlaySubPanel.loadLearnPlaySubPanel(learnProperties.moduleCategorySubCategory, true);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Car mode starts at once without the parameters screen: the LEARNCAR saved set is loaded,
     * repeat-five and game-five are turned off and step-to-next is turned on. These overrides are
     * not stored, because saveParameters is not called on this path.
     */
    public void selectLearnCar() {
        try {
            learnProperties.fillParametersFromSavedParameters("LEARNCAR", learnProperties.firstModuleCode());
            learnProperties.withRepeat5 = false;
            learnProperties.withGame5 = false;
            learnProperties.withStepToNextWord = true;
            myStackMainPanel.goBack();
            AppUIUtil.openLearnPlaySubPanel(() -> {
                try {
                    // autó megnyitás
                    AppUIUtil.myLearnPlaySubPanel.learnProperties = learnProperties;
                    AppUIUtil.myLearnPlaySubPanel.needScrollToEngishText = true;
                    AppUIUtil.myLearnPlaySubPanel.loadLearnPlaySubPanel(learnProperties.moduleCategorySubCategory, true);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Saves first, then calls goBack. Either the editor's runnable or startPlay2 is then queued
     * with MyUtil.post instead of being called inline. Any failure, including one while saving, is
     * reported with msgError, and nothing is queued.
     */
    public void startPlay() {
        try {
            saveParameters();
            myStackMainPanel.goBack();
            // The editor's runnable replaces the session start completely, so on that path
            // startPlay2 never runs.
            if (goToParametersPanelSaveRunnable != null) {
                MyUtil.post(goToParametersPanelSaveRunnable);
            } else {
                MyUtil.post(() -> {
                    startPlay2();
                });
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Opens the panel that fits learnMode and gives it this same learnProperties. LEARN,
     * LEARNQUICK, LEARNEXAMPLE, LEARNCAR, CHECK, CHECKEXAMPLE and any other mode fall through to
     * the play panel, and the two recognizer modes share one panel.
     */
    public void startPlay2() {
        try {
            // Learning statistics are closed before any panel opens, whatever the mode.
            AppUtil.getSysDataDb().updateLearnStatCloseAll();
            if ("LEARNWRITE".equals(learnMode)) {
                AppUIUtil.openLearnWriteSubPanel();
                // The direction is forced after saveParameters has already run, so the write panel
                // gets true while the stored value stays as the radio left it; CHECKWRITE below
                // gets false in the same way.
                learnProperties.enhuWordMode = true;
                AppUIUtil.myLearnWriteSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnWriteSubPanel.loadLearnWriteSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("CHECKWRITE".equals(learnMode)) {
                AppUIUtil.openLearnWriteSubPanel();
                learnProperties.enhuWordMode = false;
                AppUIUtil.myLearnWriteSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnWriteSubPanel.loadLearnWriteSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("LEARNCHOOSE".equals(learnMode)) {
                // Choose, pair and tell panels are opened and then loaded in the same call, while
                // the recognizer and play panels are loaded inside the callback given to their
                // open method.
                AppUIUtil.openLearnChooseSubPanel();
                AppUIUtil.myLearnChooseSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnChooseSubPanel.loadLearnChooseSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("LEARNPAIR".equals(learnMode)) {
                AppUIUtil.openLearnPairSubPanel();
                AppUIUtil.myLearnPairSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnPairSubPanel.loadLearnPairSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("LEARNTELL".equals(learnMode)) {
                AppUIUtil.openLearnTellSubPanel();
                AppUIUtil.myLearnTellSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnTellSubPanel.loadLearnTellSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("LEARNRECOGNIZER_WORD".equals(learnMode) || "LEARNRECOGNIZER_EXAMPLE".equals(learnMode)) {
                // Both recognizer modes use one panel; it tells them apart through
                // learnProperties.learnMode, set by fillParametersFromGUI.
                AppUIUtil.openLearnRecognizerSubPanel(() -> {
                    try {
                        AppUIUtil.myLearnRecognizerSubPanel.learnProperties = learnProperties;
                        AppUIUtil.myLearnRecognizerSubPanel.loadLearnRecognizerSubPanel(learnProperties.moduleCategorySubCategory, true);
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            } else {
                // Default branch: every mode not matched above ends on the play panel.
                AppUIUtil.openLearnPlaySubPanel(() -> {
                    try {
                        AppUIUtil.myLearnPlaySubPanel.learnProperties = learnProperties;
                        AppUIUtil.myLearnPlaySubPanel.loadLearnPlaySubPanel(learnProperties.moduleCategorySubCategory, true);
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Leaves this panel and opens the game teacher panel with the list, the deadline, the teacher
     * flag and the category image URL and quiz flag read in loadStartSubPanel. With afterEndCheck
     * true the deadline stays null.
     */
    public void select_GAME(boolean afterEndCheck, boolean teacher) {
        try {
            myStackMainPanel.goBack();
            Date deadLine = null;
            if (!afterEndCheck) {
                // 10 days from now, at 23:59:59
                deadLine = MyUtil.getTodayNow();
                // Worked case: started at 14:05 on the 3rd, the chain gives the 13th at 23:59:59.
                deadLine = MyUtil.getDateAfterNDay(deadLine, 10);
                deadLine = MyUtil.getDateWithHours(deadLine, 23);
                deadLine = MyUtil.getDateWithMinutes(deadLine, 59);
                deadLine = MyUtil.getDateWithSeconds(deadLine, 59);
            }
            // The four null arguments are passed as they are for every game started from this
            // panel.
            AppUIUtil.openGameTeacherSubPanel(learnProperties.moduleCategorySubCategory, deadLine, teacher, category_image_url, null, null, category_is_quiz, null, null);
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Loads the CHECK saved filters first, so the word count uses the same filters the session
     * would. A positive count goes straight on by calling the yes listener with a null dialog,
     * which the listener never reads; a count of zero asks first.
     */
    public void select_CHECK() {
        try {
            learnProperties.fillParametersFromSavedParameters("CHECK", learnProperties.firstModuleCode());
            // The two true values, the null and the -1 pair are the same for all three checks and
            // for select_LEARN; only the saved filters change between modes.
            int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(
                    learnProperties.moduleCategorySubCategory, null,
                    true, true,
                    learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked,
                    -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample);
            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    // learnMode changes only when the user says yes, so a no leaves both this
                    // screen and learnMode as they were.
                    learnMode = "CHECK";
                    loadLearnStartParamSubPanel();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            // A count of zero means no word passes the saved CHECK filters, and the user must
            // confirm before the parameters screen opens.
            if (learnWordCount == 0) {
                // A second count, of known or checked words, picks the message: none known or
                // checked at all, or some exist but none pass the current filters.
                int knownOrCheckedWordCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(learnProperties.moduleCategorySubCategory);
                if (knownOrCheckedWordCount == 0) {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_learned_word_in_this_word_list_yet_that_can_be_checked___First_you_should_mark_some_words_as_learned_in_one_of_the_learning_modes__Are_you_sure_you_want_to_continue_), yesListener, null);
                } else {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_learned_word_in_this_word_list_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_words__Are_you_sure_you_want_to_continue_), yesListener, null);
                }
            } else {
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Same flow as select_CHECK, with the CHECKWRITE saved set and mode.
     */
    public void select_CHECKWRITE() {
        try {
            learnProperties.fillParametersFromSavedParameters("CHECKWRITE", learnProperties.firstModuleCode());
            int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(
                    learnProperties.moduleCategorySubCategory, null,
                    true, true,
                    learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked,
                    -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample);
            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    learnMode = "CHECKWRITE";
                    loadLearnStartParamSubPanel();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            if (learnWordCount == 0) {
                int knownOrCheckedWordCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(learnProperties.moduleCategorySubCategory);
                if (knownOrCheckedWordCount == 0) {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_learned_word_in_this_word_list_yet_that_can_be_checked___First_you_should_mark_some_words_as_learned_in_one_of_the_learning_modes__Are_you_sure_you_want_to_continue_), yesListener, null);
                } else {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_learned_word_in_this_word_list_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_words__Are_you_sure_you_want_to_continue_), yesListener, null);
                }
            } else {
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Sentence variant: it shows only one zero-count message, because no count of known or checked
     * words is taken.
     */
    public void select_CHECKEXAMPLE() {
        try {
            learnProperties.fillParametersFromSavedParameters("CHECKEXAMPLE", learnProperties.firstModuleCode());
            int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(
                    learnProperties.moduleCategorySubCategory, null,
                    true, true,
                    learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked,
                    -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample);
            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    learnMode = "CHECKEXAMPLE";
                    loadLearnStartParamSubPanel();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            // Zero here counts sentences under the CHECKEXAMPLE filters, and the message points to
            // the setting for showing checked sentences.
            if (learnWordCount == 0) {
                MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_example_sentence_in_this_word_list_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_example_sentences__Are_you_sure_you_want_to_continue_), yesListener, null);
            } else {
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Shared by every learning button; learn_param becomes learnMode on yes. The yes listener is
     * created before the saved set is loaded, which changes nothing, since it only runs later. A
     * count of zero under the mode's filters gives a single warning.
     */
    public void select_LEARN(String learn_param) {
        try {
            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    learnMode = learn_param;
                    loadLearnStartParamSubPanel();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            // The mode's own saved filters decide the count, so LEARNQUICK and LEARN can give
            // different counts for one list.
            learnProperties.fillParametersFromSavedParameters(learn_param, learnProperties.firstModuleCode());
            int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(
                    learnProperties.moduleCategorySubCategory, null,
                    true, true,
                    learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked,
                    -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample);
            if (learnWordCount == 0) {
                MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_unknown_word_in_this_word_list_that_you_can_learn___In__Other_settings__you_can_select_displaying_known_words__Are_you_sure_you_want_to_continue_), yesListener, null);
            } else {
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    /**
     * Keys are not handled here; false reports them as unused.
     */
    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false;
    }

    /**
     * These screens have no next or previous step, so both operations do nothing.
     */
    @Override
    public void operation_NEXT() throws Throwable {
    }

    @Override
    public void operation_PREVIOUS() throws Throwable {
    }

    /**
     * No audio belongs to these screens, so no player is returned.
     */
    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return null;
    }

    /**
     * Nothing is started by these screens, so activation, deactivation and closing have no work to
     * do.
     */
    @Override
    public void activateSubPanel() throws Throwable {
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
    }

    @Override
    public void closeSubPanel() throws Throwable {
    }

    /**
     * The panel can always be closed; no check for unsaved parameters is made.
     */
    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }

    @Override
    public void refreshSubPanel() throws Throwable {
    }

    @Override
    public void changeNightMode() throws Throwable {
    }

    /**
     * The panel itself is its content layout, and every screen is added into it.
     */
    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

    @Override
    public void checkRefreshSubPanel() throws Throwable {
    }

    // volume keys are handled by the activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume codes are passed on with the original event, and the activity's return value
        // decides whether the event counts as handled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key up mirrors onKeyDown, so the activity sees both halves of each volume key press.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

}
