/*
 * Runs a two-page Android dialog that creates a custom learning category, or edits one when an old
 * category code is given. Page one (layout1) holds the type radios, name, description and folder
 * name. Page two (layout2) holds the two languages, difficulty, primary tag, tags and the quiz
 * start page. The constructor calls loadForm, which builds both pages, fills them from the
 * database when editing, and shows page one. The OK and cancel buttons move between pages through
 * layoutNumber. OK on page two validates, writes the category through the sys data db, reports to
 * the callback and dismisses.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyCodeString;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * The title, labels and field contents depend on which type radio is checked. The chosen languages
 * live in fields rather than views, so every display method reads the radios and fields each time
 * it runs.
 */
public final class MyCategoryNewDialog extends MyDialog {

	private			LinearLayout	newCategoryLangLinearLayout;
	private			ImageView	newCategoryFlagLangHuImageView;
	private			ImageView	newCategoryFlagLangEnImageView;
	private			TextView	newCategoryLangHu1TextView;
	private			TextView	newCategoryLangHu2TextView;
	private			TextView	newCategoryLangEn1TextView;
	private			TextView	newCategoryLangEn2TextView;
	private MyCategoryFolderNameEditText newCategoryFolderNameEditText;
	private EditText	newCategoryDescriptionEditText;
	private EditText	newCategoryNameEditText;
	/**
	 * Called once after a successful save with the category code, name and folder name. A null
	 * value is allowed and is simply skipped.
	 */
	private MyCategoryNewDialogInterface okRunnable;
	private Button cancelNewCategoryButton;
	private Button okNewCategoryButton;
	private RadioButton newCategoryLanguageQuizRadioButton;
	private MyComboBox		newCategoryDifficultyLlevelMyComboBox;
	private MyComboBox		newCategoryPrimaryTagMyComboBox;
	private EditText	newCategoryTagsEditText;
	private	RadioButton	newCategoryQuizRadioButton;
	private RadioButton newCategoryWordlistRadioButton;
	private	LinearLayout newCategoryQuizStartPageLinearLayout;
	private TextView newCategoryQuizStartPageTextView;
	private	ScrollView		newCategoryScrollView;

	/**
	 * Stays 0 until loadForm calls initLayout1; after that it is 1 or 2 and decides what both
	 * buttons do.
	 */
	private	int				layoutNumber	= 0;
	private	LinearLayout	layout1;
	private	LinearLayout	layout2;
	private	LinearLayout	newCategoryLinearLayout;
	private	LinearLayout	newCategoryLangEnLinearLayout;
	private	LinearLayout	newCategoryLangHuLinearLayout;
	
	/**
	 * Holds the quiz start page title, description and image, and is handed to the start page
	 * dialog. Its XML is saved only when a quiz type is chosen.
	 */
	private	MyQuizHeaderXml	myQuizHeaderXml		= new MyQuizHeaderXml();
	/**
	 * While false, the next primary tag selection event is swallowed and sets the flag back to
	 * true, so selections made by code do not append tags.
	 */
	private	boolean			primaryTagComboBoxSelectedEventEnabled	= false;
	
	/**
	 * First language code, shown with the flag above the second. An empty value means unset: it
	 * shows "?" and blocks saving.
	 */
	private	String			langEn;
	/**
	 * Second language code. It may stay empty for quizzes, but not for word lists.
	 */
	private	String			langHu;
	
	/**
	 * An empty or null value means create a new category; otherwise it is the code of the CUSTOM
	 * category to load and overwrite.
	 */
	private String			old_category_code;

	Context					context;

	// CONSTRUCTOR
	public MyCategoryNewDialog(	final Context						context,
								final MyCategoryNewDialogInterface	okRunnable,
								final String old_category_code ) throws Throwable {
		super(context);

		this.context	= context;
		this.okRunnable	= okRunnable;
		// This must be assigned before loadForm, because loadForm reads it to decide whether to
		// load existing data.
		this.old_category_code = old_category_code;

		loadForm();

		return;
	}
	// CONSTRUCTOR /e

	public void initLayout1() {

		// Shows page one: it swaps layout1 into the shared container, relabels the buttons
		// Next/Cancel and sets the title from the type radios.
		SpecUtil.hideKeyboard();

		newCategoryScrollView.scrollTo(0, 0);

		newCategoryLinearLayout.removeAllViews();
		SpecUtil.addSubviewInCenter(newCategoryLinearLayout, layout1);

		okNewCategoryButton		.setText(MyUtil.fordit(R.string.Next));
		cancelNewCategoryButton	.setText(MyUtil.fordit(R.string.Cancel));

		layoutNumber	= 1;
		if (	newCategoryQuizRadioButton.isChecked() ||
				newCategoryLanguageQuizRadioButton.isChecked() )	setTitle(MyUtil.fordit(R.string.New_quiz));
		else															setTitle(MyUtil.fordit(R.string.New_word_list));
	}

	/**
	 * Shows page two. It fills in missing languages, relabels the buttons and shows the start page
	 * row only for the two quiz types.
	 */
	public void initLayout2() throws Throwable {

		SpecUtil.hideKeyboard();

		newCategoryScrollView.scrollTo(0, 0);

		// A language quiz with no primary tag chosen gets "LANGUAGES" preselected, the same tag
		// loadForm uses to tell a language quiz from a plain quiz.
		if (newCategoryLanguageQuizRadioButton.isChecked() && MyUtil.isEmpty((String) newCategoryPrimaryTagMyComboBox.getSelectedItemCode())) {
			newCategoryPrimaryTagMyComboBox.setSelectedItem("LANGUAGES");
		}

		// Remembered languages only fill empty values, so languages loaded for modification or
		// picked earlier survive page changes. Outside this branch, the defaults likewise fill
		// only empty values.
		if (AppConstants.isWORDZIEGO)
		{	if (MyUtil.isEmpty(langEn))		langEn = AppUtil.getSysDataDb().getProperty("LAST_NEW_CATEGORY_LANGUAGE1");
			// If the remembered second language is also empty, the default interface language is
			// used. The first language has no such fallback in this branch and may stay empty.
			if (MyUtil.isEmpty(langHu))
				if (MyUtil.isEmpty(langHu = AppUtil.getSysDataDb().getProperty("LAST_NEW_CATEGORY_LANGUAGE2")))
					langHu	= MyLanguageUtil.getDefPrgInterfaceLanguage();
		}
		else
		{	if (MyUtil.isEmpty(langEn))		langEn	= MyLanguageUtil.getDefStudyLanguage();
			if (MyUtil.isEmpty(langHu))		langHu	= MyLanguageUtil.getDefPrgInterfaceLanguage();
		}

		newCategoryLinearLayout.removeAllViews();
		SpecUtil.addSubviewInCenter(newCategoryLinearLayout, layout2);

		// Editing always shows Modify; otherwise the label names the kind of item that will be
		// created.
		if		(!MyUtil.isEmpty(old_category_code))	okNewCategoryButton.setText(MyUtil.fordit(R.string.Modify));
		else if (	newCategoryQuizRadioButton.isChecked() ||
					newCategoryLanguageQuizRadioButton.isChecked() )	okNewCategoryButton.setText(MyUtil.fordit(R.string.New_quiz));
		else																okNewCategoryButton.setText(MyUtil.fordit(R.string.New_word_list));
		cancelNewCategoryButton	.setText(MyUtil.fordit(R.string.Previous));

		layoutNumber	= 2;

		displayLangEn();
		displayLangHu();

		if (	newCategoryQuizRadioButton.isChecked() ||
				newCategoryLanguageQuizRadioButton.isChecked() ) {
			setTitle(MyUtil.fordit(R.string.New_quiz));
			newCategoryQuizStartPageLinearLayout.setVisibility(View.VISIBLE);
		}
		else {
			setTitle(MyUtil.fordit(R.string.New_word_list));
			newCategoryQuizStartPageLinearLayout.setVisibility(View.GONE);
		}

		displayStartPage();

		// Disarms the tag-append listener for a second (or until one event has been swallowed)
		// after the page is rebuilt.
		primaryTagComboBoxSelectedEventEnabled = false;
		MyUtil.postDelayed(() -> {primaryTagComboBoxSelectedEventEnabled = true;}, 1000);

		return;
	}

	/**
	 * Builds both pages once and wires the buttons, language rows and combo boxes. When editing,
	 * it then loads the stored row into the fields before the first display calls.
	 */
	public void loadForm() throws Throwable {
		
		final LinearLayout layout = SpecUtil.loadLayoutFromXML(R.layout.layout_category_new_dialog);
		
		newCategoryScrollView	= (ScrollView)layout.findViewById(R.id.newCategoryScrollView);
		
		this.setContentView(layout);
		
		// Both pages are inflated up front and kept; initLayout1/initLayout2 only swap which one
		// sits in newCategoryLinearLayout, so typed values survive page changes.
		layout1	= SpecUtil.loadLayoutFromXML(R.layout.layout_category_new_dialog_item1);
		layout2	= SpecUtil.loadLayoutFromXML(R.layout.layout_category_new_dialog_item2);
		
		newCategoryLinearLayout			= (LinearLayout)layout			.findViewById(R.id.newCategoryLinearLayout);
		
		cancelNewCategoryButton			= (Button)		layout			.findViewById(R.id.cancelNewCategoryButton);
		cancelNewCategoryButton			.setClickable(true);
		// On page one this dismisses the dialog; on page two it goes back (see closeDialog).
		cancelNewCategoryButton			.setOnClickListener(view -> {closeDialog();});
		
		okNewCategoryButton				= (Button)		layout			.findViewById(R.id.okNewCategoryButton);
		okNewCategoryButton				.setClickable(true);
		// On page one this advances to page two; on page two it validates and saves.
		okNewCategoryButton				.setOnClickListener(view -> {addOrModifyCategory();});

		newCategoryNameEditText			= (EditText)		layout1			.findViewById(R.id.newCategoryNameEditText);
		// New categories start with today's date string as a name, so the required name check
		// passes unless the user clears it.
		newCategoryNameEditText			.setText(MyUtil.getInstallDateString(MyUtil.getTodayNow()));

		newCategoryDescriptionEditText	= (EditText)		layout1			.findViewById(R.id.newCategoryDescriptionEditText);
		newCategoryFolderNameEditText	= (MyCategoryFolderNameEditText)layout1			.findViewById(R.id.newCategoryFolderNameEditText);
		newCategoryFolderNameEditText	.myInit("");
	
		newCategoryLangEnLinearLayout	= (LinearLayout)	layout2	.findViewById(R.id.newCategoryLangEnLinearLayout);
		newCategoryLangEnLinearLayout	.setOnClickListener(view -> {langChooser(true);});

		newCategoryLangHuLinearLayout	= (LinearLayout)	layout2	.findViewById(R.id.newCategoryLangHuLinearLayout);
		newCategoryLangHuLinearLayout	.setOnClickListener(view -> {langChooser(false);});
		
		newCategoryLangLinearLayout		= (LinearLayout)	layout2	.findViewById(R.id.newCategoryLangLinearLayout);

		newCategoryLangEn1TextView		= (TextView)		layout2	.findViewById(R.id.newCategoryLangEn1TextView);
		newCategoryLangEn2TextView		= (TextView)		layout2	.findViewById(R.id.newCategoryLangEn2TextView);
		newCategoryLangHu1TextView		= (TextView)		layout2	.findViewById(R.id.newCategoryLangHu1TextView);
		newCategoryLangHu2TextView		= (TextView)		layout2	.findViewById(R.id.newCategoryLangHu2TextView);

		newCategoryFlagLangEnImageView	= (ImageView)		layout2	.findViewById(R.id.newCategoryFlagLangEnImageView);
		newCategoryFlagLangHuImageView	= (ImageView)		layout2	.findViewById(R.id.newCategoryFlagLangHuImageView);

		newCategoryWordlistRadioButton	= (RadioButton)		layout1	.findViewById(R.id.newCategoryWordlistRadioButton);
		newCategoryQuizRadioButton		= (RadioButton)		layout1	.findViewById(R.id.newCategoryQuizRadioButton);
		newCategoryLanguageQuizRadioButton		= (RadioButton)		layout1	.findViewById(R.id.newCategoryLanguageQuizRadioButton);
		// Word list is the default type; loaded data below switches to a quiz radio only when
		// is_quiz is true.
		newCategoryWordlistRadioButton	.setChecked(true);

		newCategoryDifficultyLlevelMyComboBox	= (MyComboBox)					layout2	.findViewById(R.id.newCategoryDifficultyLlevelMyComboBox);
		newCategoryDifficultyLlevelMyComboBox	.clearItems();
		// The empty code means "not specified". The others run 10 to 50 in steps of 10, from very
		// easy to very hard, and loaded difficulties are matched by these codes.
		newCategoryDifficultyLlevelMyComboBox	.addItem("",	"(" + MyUtil.fordit(R.string.Not_specified) + ")");
		newCategoryDifficultyLlevelMyComboBox	.addItem("10",	MyUtil.fordit(R.string.Very_easy));
		newCategoryDifficultyLlevelMyComboBox	.addItem("20",	MyUtil.fordit(R.string.Easy));
		newCategoryDifficultyLlevelMyComboBox	.addItem("30",	MyUtil.fordit(R.string.Medium));
		newCategoryDifficultyLlevelMyComboBox	.addItem("40",	MyUtil.fordit(R.string.Hard));
		newCategoryDifficultyLlevelMyComboBox	.addItem("50",	MyUtil.fordit(R.string.Very_hard));
		newCategoryDifficultyLlevelMyComboBox	.setSelectedIndex(0);

		MyVector	primary_tag_codes	= new MyVector();
		MyVector	primary_tag_names	= new MyVector();
		
		primary_tag_codes	.add("MATHEMATICS");				primary_tag_names	.add(MyUtil.fordit(R.string.Mathematics));
		primary_tag_codes	.add("PHYSICS");					primary_tag_names	.add(MyUtil.fordit(R.string.Physics));
		primary_tag_codes	.add("CHEMISTRY");					primary_tag_names	.add(MyUtil.fordit(R.string.Chemistry));
		primary_tag_codes	.add("BIOLOGY");					primary_tag_names	.add(MyUtil.fordit(R.string.Biology));
		primary_tag_codes	.add("SCIENCE");					primary_tag_names	.add(MyUtil.fordit(R.string.Science));
		primary_tag_codes	.add("COMPUTERS");					primary_tag_names	.add(MyUtil.fordit(R.string.Computers));
		primary_tag_codes	.add("GEOGRAPHY");					primary_tag_names	.add(MyUtil.fordit(R.string.Geography));
		primary_tag_codes	.add("LANGUAGES");					primary_tag_names	.add(MyUtil.fordit(R.string.Languages));
		primary_tag_codes	.add("HISTORY");					primary_tag_names	.add(MyUtil.fordit(R.string.History));
		primary_tag_codes	.add("SOCIAL STUDIES");				primary_tag_names	.add(MyUtil.fordit(R.string.Social_studies));
		primary_tag_codes	.add("PHYSICAL EDUCATION");			primary_tag_names	.add(MyUtil.fordit(R.string.Physical_education));
		primary_tag_codes	.add("ARTS");						primary_tag_names	.add(MyUtil.fordit(R.string.Arts));
		primary_tag_codes	.add("FUN");						primary_tag_names	.add(MyUtil.fordit(R.string.Fun));
		primary_tag_codes	.add("DEVELOPMENT");				primary_tag_names	.add(MyUtil.fordit(R.string.Development));
		primary_tag_codes	.add("ARCHITECTURE");				primary_tag_names	.add(MyUtil.fordit(R.string.Architecture));
		primary_tag_codes	.add("BUSINESS");					primary_tag_names	.add(MyUtil.fordit(R.string.Business));
		primary_tag_codes	.add("DESIGN");						primary_tag_names	.add(MyUtil.fordit(R.string.Design));
		primary_tag_codes	.add("EDUCATION");					primary_tag_names	.add(MyUtil.fordit(R.string.Education));
		primary_tag_codes	.add("TECHNOLOGY");					primary_tag_names	.add(MyUtil.fordit(R.string.Technology));
		primary_tag_codes	.add("JOURNALISM");					primary_tag_names	.add(MyUtil.fordit(R.string.Journalism));
		primary_tag_codes	.add("PHILOSOPHY");					primary_tag_names	.add(MyUtil.fordit(R.string.Philosophy));
		primary_tag_codes	.add("RELIGIOUS");					primary_tag_names	.add(MyUtil.fordit(R.string.Religious));
		primary_tag_codes	.add("PSYCHOLOGY");					primary_tag_names	.add(MyUtil.fordit(R.string.Psychology));
		primary_tag_codes	.add("SOCIOLOGY");					primary_tag_names	.add(MyUtil.fordit(R.string.Sociology));
		primary_tag_codes	.add("MUSIC");						primary_tag_names	.add(MyUtil.fordit(R.string.Music));
		primary_tag_codes	.add("LITERATURE");					primary_tag_names	.add(MyUtil.fordit(R.string.Literature));
		primary_tag_codes	.add("HEALTH");						primary_tag_names	.add(MyUtil.fordit(R.string.Health));
		primary_tag_codes	.add("ETHICS");						primary_tag_names	.add(MyUtil.fordit(R.string.Ethics));
		primary_tag_codes	.add("LIFE_SKILLS");				primary_tag_names	.add(MyUtil.fordit(R.string.Life_skills));
		primary_tag_codes	.add("OTHER");						primary_tag_names	.add(MyUtil.fordit(R.string.Other));

		// Names and codes are passed together to the sort, and the loop below pairs them by index,
		// so the display order follows the names.
		MyUtil.sort2VectorsOneDimension(primary_tag_names,primary_tag_codes);

		// Inserted after sorting so "Not specified", with the empty code, always stays first
		// whatever the names sort to.
		primary_tag_codes	.add(0,"");							primary_tag_names	.add(0,"(" + MyUtil.fordit(R.string.Not_specified) + ")");

		newCategoryPrimaryTagMyComboBox			= (MyComboBox)					layout2	.findViewById(R.id.newCategoryPrimaryTagMyComboBox);
		newCategoryPrimaryTagMyComboBox			.clearItems();
		for (int i = 0; i < primary_tag_codes.size(); i++)
			newCategoryPrimaryTagMyComboBox		.addItem(primary_tag_codes.get(i),(String)primary_tag_names.get(i));
		newCategoryPrimaryTagMyComboBox			.setSelectedIndex(0);

		newCategoryTagsEditText							= (EditText)					layout2	.findViewById(R.id.newCategoryTagsEditText);

		newCategoryQuizStartPageLinearLayout			= (LinearLayout)					layout2	.findViewById(R.id.newCategoryQuizStartPageLinearLayout);
		newCategoryQuizStartPageLinearLayout			.setOnClickListener(view -> {
			try {
				chooseQuizStartPage();
			} catch (Throwable e) {
				MyUtil.msgError(e);
			}
		});

		newCategoryQuizStartPageTextView				= (TextView)					layout2	.findViewById(R.id.newCategoryQuizStartPageTextView);

		// Page one is shown before loading data, so the title set here is overwritten below when
		// editing.
		initLayout1();

		if (!MyUtil.isEmpty(old_category_code)) {
			setTitle(MyUtil.fordit(R.string.Modify_word_list));
			// Only the first row is used. If no row is found, the form keeps its defaults while
			// getCategoryCode still returns the old code, so saving writes to that code.
			final MyDataStore data = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", old_category_code);
			if (data != null && data.getRowCount() > 0) {
				newCategoryNameEditText.setText(data.getStringValueAt(0, "name"));
				newCategoryDescriptionEditText.setText(data.getStringValueAt(0, "description"));
				newCategoryFolderNameEditText.setText(data.getStringValueAt(0, "folder_name"));
				langEn = data.getStringValueAt(0, "lang1");
				langHu = data.getStringValueAt(0, "lang2");
				final String is_quiz = data.getStringValueAt(0, "is_quiz");
				final String quiz_header_xml = data.getStringValueAt(0, "quiz_header_xml");
				final String difficulty = data.getStringValueAt(0, "difficulty");
				final String primary_tag = data.getStringValueAt(0, "primary_tag");
				final String tags = data.getStringValueAt(0, "tags");
				if (!MyUtil.isEmpty(difficulty)) newCategoryDifficultyLlevelMyComboBox.
					setSelectedItem(difficulty);
				if (!MyUtil.isEmpty(primary_tag)) newCategoryPrimaryTagMyComboBox.setSelectedItem(primary_tag);
				if (!MyUtil.isEmpty(tags)) newCategoryTagsEditText.setText(tags);
				// A stored quiz with primary tag "LANGUAGES" reopens as a language quiz, and any
				// other stored quiz as a plain quiz. Non-quizzes keep the word list default.
				if (MyUtil.stringToBoolean(is_quiz)) {
					if (!"LANGUAGES".equals(primary_tag)) newCategoryQuizRadioButton.setChecked(true);
					else newCategoryLanguageQuizRadioButton.setChecked(true);
				}
				myQuizHeaderXml.setQuizHeaderXml(quiz_header_xml);
			}
		}

		// These refresh the page two labels for the loaded or default values, even though page two
		// is not yet visible.
		displayLangEn();
		displayLangHu();
		displayStartPage();

		primaryTagComboBoxSelectedEventEnabled = false;
		MyUtil.postDelayed(() -> {primaryTagComboBoxSelectedEventEnabled = true;}, 1000);
		// Adds the chosen primary tag's display text to the free tags field unless it is already
		// there. For example, tags "math" plus Physics gives "math, Physics"; "math," gives
		// "math,Physics"; empty gives "Physics".
		newCategoryPrimaryTagMyComboBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, View view, final int position, final long id) {
				if (!primaryTagComboBoxSelectedEventEnabled) {
					primaryTagComboBoxSelectedEventEnabled = true;
					return;
				}

				final MyCodeString primaryTag = (MyCodeString) newCategoryPrimaryTagMyComboBox.getSelectedItem();
				// The "Not specified" entry has an empty code, so picking it never changes the
				// tags.
				if (primaryTag == null || MyUtil.isEmpty((String) primaryTag.code)) return;

				String primary_tag_text = primaryTag.text;
				if (MyUtil.isEmpty(primary_tag_text)) return;

				final String tagsCurrent = newCategoryTagsEditText.getText().toString();
				// The check is a case-insensitive substring test, so tags "astrophysics" already
				// block adding "Physics".
				if (tagsCurrent.toLowerCase().indexOf(primary_tag_text.toLowerCase()) != -1) return;

				final String tags1 = (!MyUtil.isEmpty(tagsCurrent) && !tagsCurrent.endsWith(","))? tagsCurrent + ", ":tagsCurrent;
				final String tags2 = tags1 + primary_tag_text;

				newCategoryTagsEditText.setText(tags2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				return;
			}

		});

		// The width of forty "x" characters in the button's font is used as both the minimum width
		// and the minimum height, giving a square floor size.
		final int width = SpecUtil.getStringWidth(okNewCategoryButton, MyUtil.replicate("x", 40));

		layout.setMinimumWidth(width);
		layout.setMinimumHeight(width);

		return;
	}

	/**
	 * Opens the start page dialog on the shared header object. The callback copies all six
	 * returned values back into that object and refreshes the label.
	 */
	public void chooseQuizStartPage() throws Throwable {

		final MyCategoryNewQuizStartPageDialogInterface resultOfStartPageDialog = (
				final String	quizStartPageTitle,
				final String	quizStartPageDescription,
				final String	quiz_start_page_image_tmpfilename,
				final byte[]	quiz_start_page_image_tmpdata,
				final String	quiz_start_page_image_url,
				final String	quiz_start_page_image_author ) -> {
			// Each field is overwritten, including with null or empty values, so clearing an item
			// in the start page dialog clears it here too.
			myQuizHeaderXml.quiz_start_page_title				= quizStartPageTitle;
			myQuizHeaderXml.quiz_start_page_description			= quizStartPageDescription;
			myQuizHeaderXml.quiz_start_page_image_tmpfilename	= quiz_start_page_image_tmpfilename;
			myQuizHeaderXml.quiz_start_page_image_tmpdata		= quiz_start_page_image_tmpdata;
			myQuizHeaderXml.quiz_start_page_image_url			= quiz_start_page_image_url;
			myQuizHeaderXml.quiz_start_page_image_author		= quiz_start_page_image_author;

			displayStartPage();

		};

		new MyCategoryNewQuizStartPageDialog(resultOfStartPageDialog, myQuizHeaderXml).show();

	}

	/**
	 * With title "Intro" the label reads the Start_page text plus " (Intro)"; with no title it
	 * reads the Start_page text plus ": " and the None text.
	 */
	public void displayStartPage() {
		String start_page_text = MyUtil.fordit(R.string.Start_page);
		if (!MyUtil.isEmpty(myQuizHeaderXml.quiz_start_page_title)) {
			start_page_text = start_page_text + " (" + myQuizHeaderXml.quiz_start_page_title + ")";
		} else {
			start_page_text = start_page_text + ": " + MyUtil.fordit(R.string.None);
		}
		newCategoryQuizStartPageTextView.setText(start_page_text);
	}

	/**
	 * The left label depends on type: Word_to_study for word lists, or the Language text plus "
	 * 1." for either quiz. The value is "?" when unset; for example, code "de" shows its language
	 * name plus " (de)".
	 */
	public void displayLangEn() {

		String langText = (!newCategoryQuizRadioButton.isChecked() && !newCategoryLanguageQuizRadioButton.isChecked())?
				MyUtil.fordit(R.string.Word_to_study):
				MyUtil.fordit(R.string.Language) + " 1.";
		langText	= langText + ":";
		newCategoryLangEn1TextView.setText(langText);

		langText							= MyUtil.isEmpty(langEn)? "?":MyLanguageUtil.getLangName(langEn) + " (" + langEn + ")";
		
		newCategoryLangEn2TextView			.setText(langText);
		newCategoryFlagLangEnImageView		.setImageResource(AppUtil.getFlagImageResource(langEn));

		return;
	}

	/**
	 * Same as displayLangEn for the second language. Word lists label it Translation/Description,
	 * and quizzes use the Language text plus " 2.".
	 */
	public void displayLangHu() {

		String langText = (!newCategoryQuizRadioButton.isChecked() && !newCategoryLanguageQuizRadioButton.isChecked())?
				MyUtil.fordit(R.string.Translation)	+ "/" + MyUtil.fordit(R.string.Description):
				MyUtil.fordit(R.string.Language) + " 2.";
		langText	= langText + ":";
		newCategoryLangHu1TextView.setText(langText);

		langText							= MyUtil.isEmpty(langHu)? "?":MyLanguageUtil.getLangName(langHu) + " (" + langHu + ")";
		newCategoryLangHu2TextView			.setText(langText);
		newCategoryFlagLangHuImageView		.setImageResource(AppUtil.getFlagImageResource(langHu));

		return;
	}

	/**
	 * Opens a list of languages that sets langEn when isEnglish is true and langHu otherwise, then
	 * redraws both language rows.
	 */
	public void langChooser(final boolean isEnglish) {

		final MyAlert alert	= new MyAlert(MyUtil.fordit(R.string.Language));
	
		final MyHashMap		languages	= MyLanguageUtil.getLanguages();
		final MyVector		langCodes	= languages.keysToMyVector();
		final MyVector		langNames	= new MyVector();
		for (int i = 0; i < langCodes.size(); i++) {
			String code	= (String) langCodes.get(i);
			langNames.add(languages.get(code));
		}
		// Languages are sorted by name; the entries inserted at index 0 afterwards stay above that
		// sorted list.
		MyUtil.sort2VectorsOneDimension(langNames, langCodes);
		
		// Each insertion at index 0 pushes earlier ones down. With locale "de" the final order is
		// Not specified, de, en, then the sorted list; with locale "en" it is Not specified, en,
		// then the sorted list.
		langCodes	.add(0, "en");
		langNames	.add(0, MyLanguageUtil.getLangName("en"));
		
		final String langForLocale = MyLanguageUtil.getLocaleLanguage();
		if (!"en".equalsIgnoreCase(langForLocale))
		{	langCodes	.add(0, langForLocale);
			langNames	.add(0, MyLanguageUtil.getLangName(langForLocale));
		}
		
		langCodes		.add(0,""); 
		langNames		.add(0,"(" + MyUtil.fordit(R.string.Not_specified) + ")"); 

		for (int i = 0; i < langCodes.size(); i++) {
			final String	code	= (String) langCodes.get(i);
			String			name	= (String) langNames.get(i);

			// The "Not specified" entry shows no code suffix; choosing it stores an empty code,
			// which displays as "?".
			if (!MyUtil.isEmpty(code))
				name	+= " (" + code + ")";

			// Each button captures its own code, so the click assigns the code of the row pressed.
			alert.addButton(name,	() -> {
				try {
					if (isEnglish) langEn = code;
					else		langHu = code;
					displayLangEn();
					displayLangHu();
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			});
		}

		alert.addCancelButton();
		alert.show();

		return;
	}

	/**
	 * Returns a freshly generated code when creating and the original code when editing. It is
	 * called once per save.
	 */
	public String getCategoryCode() throws Throwable {
		return MyUtil.isEmpty(old_category_code)? MyLearnUtil.getNewCategoryCode():old_category_code;
	}

	
	/**
	 * Page two backs out to page one rather than closing, so only cancel on page one dismisses.
	 */
	public void closeDialog() {
		if (layoutNumber == 1)		dismiss();
		else						initLayout1();
		return;
	}

	/**
	 * Any Throwable from page switching, image saving or the database writes is shown as an error
	 * and leaves the dialog open.
	 */
	public void addOrModifyCategory() {

		try {

			if (layoutNumber == 1) {
				
				initLayout2();
				
			} else {
			
				// check language codes
				
				if (MyUtil.isEmpty(langEn)) {
					MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.fordit(R.string.Language) + " )");
					return;
				
				}
				
				// The second language is required only for word lists; either quiz type may leave
				// it empty.
				if (MyUtil.isEmpty(langHu) && (!newCategoryQuizRadioButton.isChecked() && !newCategoryLanguageQuizRadioButton.isChecked())) {
					MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.fordit(R.string.Language) + " 2.)");
					return;
				
				}
				
				// check name
				
				final String	categoryName	= newCategoryNameEditText.getText().toString();
				
				if (MyUtil.isEmpty(categoryName)) {
					MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " (" + MyUtil.fordit(R.string.Name) + ")");					
					return;
				
				}

				final String	categoryDescription	= newCategoryDescriptionEditText.getText().toString();
				final String	folderName			= newCategoryFolderNameEditText.getText().toString();
				
				// A temporary start page image is downscaled to MyImageDownload's maximum width
				// and length, then written to disk. This happens before the header XML is built
				// below, so that XML sees the url set and the temp data cleared.
				if (!MyUtil.isEmpty(myQuizHeaderXml.quiz_start_page_image_tmpfilename)) {
						
					myQuizHeaderXml.quiz_start_page_image_tmpdata	= SpecUtil.convertBigImage(
							myQuizHeaderXml.quiz_start_page_image_tmpdata,
							MyImageDownload.maxImageWidth, MyImageDownload.maxImageLength);

					final String imageFileName	= MyImageDownload.getImageFileName(myQuizHeaderXml.quiz_start_page_image_tmpfilename, true);
						
					MyUtil.saveToFile(myQuizHeaderXml.quiz_start_page_image_tmpdata, imageFileName, false);

					// After saving, the temp file name becomes the image url and the temp fields
					// are cleared, so a later save does not write the image again.
					myQuizHeaderXml.quiz_start_page_image_url		= myQuizHeaderXml.quiz_start_page_image_tmpfilename;
					myQuizHeaderXml.quiz_start_page_image_tmpdata	= null;
					myQuizHeaderXml.quiz_start_page_image_tmpfilename	= null;
				}

				final String	category_code	= getCategoryCode();
				
				String is_quiz					= "N";
				String quiz_header_xml			= null;
				// Only the quiz types store header XML; a word list stores "N" and a null header,
				// even if start page data was entered.
				if (newCategoryQuizRadioButton.isChecked() || newCategoryLanguageQuizRadioButton.isChecked()) {
					is_quiz			= "Y";
					quiz_header_xml	= myQuizHeaderXml.getQuizHeaderXml();
				}

				final String	difficulty	= (String) newCategoryDifficultyLlevelMyComboBox.getSelectedItemCode();
				final String	primary_tag	= (String) newCategoryPrimaryTagMyComboBox.getSelectedItemCode();
				final String	tags		= newCategoryTagsEditText.getText().toString();

				// Three separate updates write to the same CUSTOM category code; an exception
				// partway leaves the earlier writes in place, and the dialog stays open.
				AppUtil.getSysDataDb().updateLearnCategoryName(
						"CUSTOM", category_code,
						categoryName, categoryDescription);
				AppUtil.getSysDataDb().updateLearnCategoryFolderName(
						"CUSTOM", category_code, folderName);
				AppUtil.getSysDataDb().updateLearnCategoryLangsAndTags(
						"CUSTOM", category_code,
						langEn, langHu, is_quiz, quiz_header_xml, difficulty, primary_tag, tags);

				// Only in this branch are the languages remembered, and only non-empty ones;
				// initLayout2 reads them back for the next new category.
				if (AppConstants.isWORDZIEGO)
				{	if (!MyUtil.isEmpty(langEn))	AppUtil.getSysDataDb().setProperty("LAST_NEW_CATEGORY_LANGUAGE1", langEn);
					if (!MyUtil.isEmpty(langHu))	AppUtil.getSysDataDb().setProperty("LAST_NEW_CATEGORY_LANGUAGE2", langHu);
				}
				
				if (okRunnable != null)
					okRunnable.resultOfMyCategoryNewDialogInterface(category_code, categoryName, folderName);
			
			
				// Dismissal comes only after every write and the callback succeed; any failure
				// jumps to the catch with the dialog still on page two.
				dismiss();
			}
			
			return;
		} catch (Throwable e) {
			MyUtil.msgError(e);
		}
	}



}
