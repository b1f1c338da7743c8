package hu.lanroto.learn;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import hu.lanroto.R;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

/*

    Tanulás - Kezdő panel

 */
public class MyLearnStartSubPanel extends LinearLayout implements MyStackSubPanelInterface {

	private MyStackMainPanel myStackMainPanel; // Fő stack objektum

	public String curTitle = "";

	private MyLearnProperties learnProperties;

	private LinearLayout playLayout;

	private LinearLayout extraLinearLayout;

	private Runnable goToParametersPanelSaveRunnable;

	/**
	 * This defaults to false, so the choose panel opens in check mode unless a learn button set
	 * it.
	 */
	private boolean learnChoosed = false;
	/**
	 * This stays empty unless the parameters panel is opened, which copies it from the properties.
	 */
	private String learnMode = "";
	private boolean guidedMode = false;

	public MyLearnStartSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
		super(activity);
		this.myStackMainPanel = myStackMainPanel;
	}

	/**
	 * This overload always opens the entry page with no parameters runnable and guided mode off.
	 */
	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties) throws Throwable {
		loadStartSubPanel(moduleCategorySubCategory, learnProperties, null, false);
	}

	/**
	 * Guided mode is always off through this overload.
	 */
	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties, Runnable goToParametersPanelSaveRunnable) throws Throwable {
		loadStartSubPanel(moduleCategorySubCategory, learnProperties, goToParametersPanelSaveRunnable, false);
	}

	public void loadStartSubPanel(MyModuleCategorySubCategory moduleCategorySubCategory, MyLearnProperties learnProperties, Runnable goToParametersPanelSaveRunnable, boolean guidedMode) throws Throwable {

        this.learnProperties = learnProperties;
        learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;

		this.goToParametersPanelSaveRunnable = goToParametersPanelSaveRunnable;

		this.guidedMode = guidedMode;

		learnProperties.moduleCategorySubCategory = moduleCategorySubCategory;
		// Both language fields are cleared on every load, so a new selection never inherits the
		// languages chosen for the previous one.
		learnProperties.langEn = null;
		learnProperties.langHu = null;

		// Both image values are reset before the lookup. An empty category code, a null result or
		// zero rows then keep these defaults rather than values left from an earlier load. With
		// "N", the quiz branch that hides buttons is skipped.
		category_image_url = null;
		category_is_quiz = "N";
		if (!MyUtil.isEmpty(moduleCategorySubCategory.firstCategoryCode())) {
			// Only the first row of the result is read.
			MyDataStore categoryDs = AppUtil.getSysDataDb().getLearnCategories(moduleCategorySubCategory.firstModuleCode(), moduleCategorySubCategory.firstCategoryCode(), 1);
			if ((categoryDs != null) && (categoryDs.getRowCount() > 0)) {
				category_image_url = categoryDs.getStringValueAt(0, "image_url");
				category_is_quiz = categoryDs.getStringValueAt(0, "is_quiz");
			}
		}

		// A non-null runnable opens the parameters panel and takes its mode from the properties.
		// Null, which the two shorter overloads always pass, opens the entry page instead.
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
	private String category_is_quiz;

	private LinearLayout isExampleCheckLinearLayout;
	private CheckBox isExampleCheckCheckBox;

	// Ábra méret módosítgatások
	private MyComboBox imageSizeMyComboBox;

	private LinearLayout exampleModeLinearLayout;
	private RadioButton enhuWordModeRadioButton;
	private RadioButton huenWordModeRadioButton;

	private RadioButton randomOrderRadioButton;
	private RadioButton abcOrderRadioButton;
	private RadioButton timeOrderRadioButton;

	private CheckBox displayKnownCheckBox;
	private CheckBox displayUnknownCheckBox;
	private MyComboBox displayUnknownCountMyComboBox;
	private CheckBox withEnWordInHuCheckBox;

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

	private MyComboBox withStepToNextWordMyComboBox;

	private MyComboBox repeatMinutesMyComboBox;

    /**
     * This needs loadStartSubPanel to have run first, because learnProperties is null until then.
     */
    public String getTitleStr() throws Throwable {
        return learnProperties.moduleCategorySubCategory.getTitle();
    }

	public void loadLearnStartMainSubPanel() throws Throwable {

		// The title is assigned before the title layout is filled, so the fill uses this screen's
		// title.
		curTitle = MyUtil.fordit(R.string.Word_learning_startup_screen);
		fillStackSubPanelTitleLayout();

		LinearLayout learnStartMainSubPanelLinearLayout = (LinearLayout) SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_main);
		SpecUtil.addSubviewInCenter(this, learnStartMainSubPanelLinearLayout);

		LinearLayout imageLinearLayout = (LinearLayout) learnStartMainSubPanelLinearLayout.findViewById(R.id.imageLinearLayout);
        ImageView imageImageView = learnStartMainSubPanelLinearLayout.findViewById(R.id.imageImageView);

        int imageWidth = SpecUtil.getScreenWidthInPxMin();

        double ratio = 1.9;
        // In portrait the box is the screen's shorter side wide and about half as high: 1080 px
        // divided by 1.9 gives 568 px, where the cast truncates 568.42.
        int imageHeight = (int)((double)imageWidth / ratio);
		if (!SpecUtil.isPortraitScreenOrientation()) {
			// In landscape the box is wider and flatter than in portrait: a 2400 px side divided
			// by 3.8 gives 631 px, where the cast truncates 631.57.
			imageWidth = SpecUtil.getScreenHeightInPxMax(); // Ez width, mert akkor nem portrait...
            ratio = 3.8;
            imageHeight = (int)((double)imageWidth / ratio);
		}
		SpecUtil.setLayoutWidthHeight(imageImageView, imageWidth, imageHeight);

        // The fallback resource comes from the first category code, so it is available even when
        // the image URL is null.
        int defaultResId = AppUIUtil.getCategoryResId(learnProperties.firstCategoryCode());
        MyImageDownload.downloadAndFillImage(imageImageView, category_image_url, defaultResId, imageWidth, imageHeight);

        // Tanítandó tárgy részletek
        TextView categoryItemTitleTextView = (TextView) learnStartMainSubPanelLinearLayout.findViewById(R.id.categoryItemTitleTextView);
        categoryItemTitleTextView.setText(getTitleStr());

		// Modulok, kategóriák, alkategóriák kiválasztása
		Button selectEditButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectEditButton);
		selectEditButton.setClickable(true);
		selectEditButton.setOnClickListener(v -> selectEdit());

        // FELHASZNÁLÓ által szerkeszthető szótárba csak "Szerkesztés" gombbal lehet belépni
        if ((learnProperties.moduleCategorySubCategory.moduleCodeV.size() != 1) ||
                !"CUSTOM".equals(learnProperties.moduleCategorySubCategory.firstModuleCode())  ||
                MyUtil.isEmpty(learnProperties.moduleCategorySubCategory.firstCategoryCode())  ||
                !MyUtil.isEmpty(learnProperties.moduleCategorySubCategory.firstSubCategoryCode())) {
            selectEditButton.setVisibility(View.GONE);
        }

		// Szavak tanulás + ellenőrzés
        Button selectLearnCheckButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnCheckButton);
		selectLearnCheckButton.setClickable(true);
		selectLearnCheckButton.setOnClickListener(v -> selectLearnCheck());
		selectLearnCheckButton.setText(MyUtil.fordit(R.string.Learn) + " + " + MyUtil.fordit(R.string.Check).toLowerCase());

        Button selectLearnCarButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnCarButton);
		selectLearnCarButton.setClickable(true);
		selectLearnCarButton.setOnClickListener(v -> selectLearnCar());

		// Szavak tanulás
        Button selectLearnButton = (Button) learnStartMainSubPanelLinearLayout.findViewById(R.id.selectLearnButton);
		selectLearnButton.setClickable(true);
		selectLearnButton.setOnClickListener(v -> {
			// onClick cannot throw a checked Throwable, so the panel loader's errors are caught
			// here and shown as a message.
			try {
                // The flag must be set before the choose panel loads, because that panel reads it
                // for its title and for which buttons it shows.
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
			// onClick cannot throw a checked Throwable, so errors are caught here and shown as a
			// message.
			try {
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
			// Errors from starting the game are caught and shown as a message rather than leaving
			// the listener.
			try {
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
                loadLearnStartGameGroupSubPanel();
            } catch (Throwable ex) {
                MyUtil.msgError(ex);
            }
		});

        // Quiz categories keep only the edit and game entries. The four word learning and checking
        // buttons are hidden.
        if (MyUtil.stringToBoolean(category_is_quiz)) {
            // Kvízek: nincs szótanulás és ellenőrzés!
            selectLearnCheckButton.setVisibility(View.GONE);
            selectLearnCarButton.setVisibility(View.GONE);
            selectLearnButton.setVisibility(View.GONE);
            selectCheckButton.setVisibility(View.GONE);
        }

	}

	public void loadLearnStartChooseSubPanel() throws Throwable {

		// The learn flag splits the panel into two sets. True shows the learn buttons and hides
		// the check buttons, and false does the reverse.
		curTitle = learnChoosed ? MyUtil.fordit(R.string.Learn) : MyUtil.fordit(R.string.Check);
		fillStackSubPanelTitleLayout();

		LinearLayout learnStartChooseSubPanelLinearLayout = (LinearLayout) SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_choose);
		SpecUtil.addSubviewInCenter(this, learnStartChooseSubPanelLinearLayout);

        LinearLayout imageLinearLayout = (LinearLayout) learnStartChooseSubPanelLinearLayout.findViewById(R.id.imageLinearLayout);
        ImageView imageImageView = learnStartChooseSubPanelLinearLayout.findViewById(R.id.imageImageView);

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
        learnQuickButton.setOnClickListener(v -> select_LEARN("LEARNQUICK"));
        if (!learnChoosed) learnQuickButton.setVisibility(View.GONE);

		Button learnButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnButton);
		learnButton.setClickable(true);
		learnButton.setOnClickListener(v -> select_LEARN("LEARN"));
		if (!learnChoosed) learnButton.setVisibility(View.GONE);

        Button learnExampleButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.learnExampleButton);
        learnExampleButton.setClickable(true);
        learnExampleButton.setOnClickListener(v -> select_LEARN("LEARNEXAMPLE"));
        if (!learnChoosed) learnExampleButton.setVisibility(View.GONE);
        // This flag hides the example-based button in learn mode too, whatever the learn flag
        // says.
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
        // This flag hides the example recognizer in learn mode too, whatever the learn flag says.
        if (AppConstants.isWORDZIEGO) learnRecognizerExampleButton.setVisibility(View.GONE);

		// ============== Ellenőrzések
        Button checkWordButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkWordButton);
		checkWordButton.setClickable(true);
		checkWordButton.setOnClickListener(v -> select_CHECK());
		if (learnChoosed) checkWordButton.setVisibility(View.GONE);

		Button checkWriteButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkWriteButton);
		checkWriteButton.setClickable(true);
		checkWriteButton.setOnClickListener(v -> select_CHECKWRITE());
		if (learnChoosed) checkWriteButton.setVisibility(View.GONE);

		Button checkExampleButton = learnStartChooseSubPanelLinearLayout.findViewById(R.id.checkExampleButton);
		checkExampleButton.setClickable(true);
		checkExampleButton.setOnClickListener(v -> select_CHECKEXAMPLE());
		if (learnChoosed) checkExampleButton.setVisibility(View.GONE);
        // This flag hides the example check as well, whatever the learn flag says.
        if (AppConstants.isWORDZIEGO) checkExampleButton.setVisibility(View.GONE);

	}

	public void loadLearnStartGameGroupSubPanel() throws Throwable {

		curTitle = MyUtil.fordit(R.string.Game);
		fillStackSubPanelTitleLayout();

		LinearLayout learnStartGameSubPanelLinearLayout = (LinearLayout) SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_game);
		SpecUtil.addSubviewInCenter(this, learnStartGameSubPanelLinearLayout);

		// Szaktanár
		LinearLayout learnStartGameTeacherLinearLayout = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameTeacherLinearLayout);
		// The card and its button get the same call, so a tap anywhere on the card acts like the
		// button.
		learnStartGameTeacherLinearLayout.setClickable(true);
		learnStartGameTeacherLinearLayout.setOnClickListener(v -> select_GAME(true, false));
		SpecUtil.setViewRoundedCorner(learnStartGameTeacherLinearLayout, 10.0F);
		Button learnStartGameTeacherButton = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameTeacherButton);
		learnStartGameTeacherButton.setClickable(true);
		learnStartGameTeacherButton.setOnClickListener(v -> select_GAME(true, false));

		// Otthoni tanulás
		LinearLayout learnStartGameHomeworkLinearLayout = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameHomeworkLinearLayout);
		// The card and its button get the same call, so a tap anywhere on the card acts like the
		// button.
		learnStartGameHomeworkLinearLayout.setClickable(true);
		learnStartGameHomeworkLinearLayout.setOnClickListener(v -> select_GAME(false, false));
		SpecUtil.setViewRoundedCorner(learnStartGameHomeworkLinearLayout, 10.0F);
		Button learnStartGameHomeworkButton = learnStartGameSubPanelLinearLayout.findViewById(R.id.learnStartGameHomeworkButton);
		learnStartGameHomeworkButton.setClickable(true);
		learnStartGameHomeworkButton.setOnClickListener(v -> select_GAME(false, false));

	}

}
