package hu.lanroto.learn;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import hu.lanroto.R;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyCollapseLinearLayout;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * A LinearLayout sub-panel of the stack panel that shows the parameters of one learning mode
 * before it starts. The learnMode string decides the title prefix, which list entries exist and
 * which controls are hidden. With a save runnable set, the start button is labelled Save instead.
 */
public class MyLearnStartSubPanel extends LinearLayout implements MyStackSubPanelInterface
{
	/**
	 * After loading, holds the mode prefix, ": " and the getTitleStr() text; it stays "" until
	 * then.
	 */
	public String curTitle="";
    /**
     * Compared only against exact literals such as "LEARN" or "CHECKWRITE"; the empty default
     * matches none of them.
     */
    private String learnMode = "";
	/**
	 * Read only while loading, and only in the CHECK/CHECKEXAMPLE block and the LEARN group block,
	 * where it hides the display filter controls.
	 */
	private boolean guidedMode = false;

	private LinearLayout playLayout;
	private MyLearnProperties learnProperties;

	private RadioButton enhuWordModeRadioButton;
	private RadioButton huenWordModeRadioButton;

	private TextView wordModeTextView;
	private TextView repeatWordsTextView;
	private TextView repeatExamplesTextView;
	private TextView exampleModeTextView;
	private LinearLayout exampleModeLinearLayout;
	private LinearLayout extraLinearLayout;
	private LinearLayout isExampleCheckLinearLayout;
	private CheckBox withGame5CheckBox;

	private CheckBox withRepeat5CheckBox;
	private MyComboBox waitBeforeWordRepeatsMyComboBox;
	private MyComboBox firstWaitBetweenEnHuWordsMyComboBox;
	private MyComboBox waitBetweenEnHuWordsMyComboBox;
	private MyComboBox repeatHuWordCountMyComboBox;
	private MyComboBox repeatEnWordCountMyComboBox;
	private RadioButton enhuExampleModeRadioButton;
	private RadioButton huenExampleModeRadioButton;
	private CheckBox isExampleCheckCheckBox;
	private MyComboBox waitBeforeExampleRepeatsMyComboBox;
	private MyComboBox firstWaitBetweenEnHuExamplesMyComboBox;
	private MyComboBox waitBetweenEnHuExamplesMyComboBox;
	private MyComboBox repeatHuExampleCountMyComboBox;
	private MyComboBox displayUnknownCountMyComboBox;
	private MyComboBox repeatEnExampleCountMyComboBox;
	private MyComboBox withStepToNextWordMyComboBox;
	private MyComboBox repeatMinutesMyComboBox;

	private TextView repeatHuWordCountTextView;
	private TextView repeatHuExampleCountTextView;
	private TextView repeatEnWordCountTextView;
	private TextView repeatEnExampleCountTextView;

	private CheckBox withEnWordInHuCheckBox;
	private RadioButton timeOrderRadioButton;
	private RadioButton abcOrderRadioButton;
	private RadioButton randomOrderRadioButton;
	private MyComboBox imageSizeMyComboBox;
	private MyComboBox textSizeMyComboBox;
	private CheckBox hideEnTextCheckBox;
	private CheckBox hideHuTextCheckBox;
	private CheckBox displayUnknownCheckBox;
	private CheckBox displayKnownCheckBox;
	private CheckBox displayCheckedCheckBox;
	private CheckBox displayCheckedExampleCheckBox;
	/**
	 * When non-null, the start button reads Save and the extra section is opened after loading.
	 */
	private Runnable goToParametersPanelSaveRunnable;

	/**
	 * Builds the parameter screen for the current learnMode. In order, it sets the title, inflates
	 * the parameter layout and fills every list. It then hides the controls the mode does not use,
	 * restores saved values and may show a mode description dialog. learnProperties, learnMode and
	 * guidedMode must be set before the call. They are read only while building, so changing them
	 * later does not rebuild the controls. Any Throwable from the helpers passes to the caller.
	 */
	public void loadLearnStartParamSubPanel() throws Throwable {
		String title = getTitleStr();
		// This is an exact, case-sensitive match on the mode string. A mode not listed here,
		// including the empty default, keeps the plain getTitleStr() text with no prefix. For
		// "LEARN" and a title "X", the result is the Learn text followed by ": X".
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
		// curTitle is assigned before fillStackSubPanelTitleLayout, so it already holds the
		// prefixed title when that method runs.
		curTitle = title;
		fillStackSubPanelTitleLayout();

		LinearLayout linearLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_startlearn_parameters);
		SpecUtil.addSubviewInCenter(this, linearLayout);
		// All later lookups go through playLayout. It is the same object as linearLayout, which
		// the otherButton and collapse lookups use.
		playLayout = linearLayout;

		Button startPlayButton = (Button) playLayout.findViewById(R.id.startPlayButton);
		startPlayButton.setClickable(true);
		startPlayButton.setOnClickListener(v -> startPlay());
		// A non-null save runnable changes only the button label here; the click still goes to
		// startPlay.
		if(goToParametersPanelSaveRunnable != null) {
			startPlayButton.setText(MyUtil.fordit(R.string.Save));
		}

		ImageButton resetParametersImageButton = (ImageButton) playLayout.findViewById(R.id.resetParametersImageButton);
		resetParametersImageButton.setClickable(true);
		// A click callback cannot throw a checked Throwable, so failures are caught here and shown
		// with msgError. After resetParameters, the controls are refilled from the saved
		// parameters so the screen shows the restored defaults. The toast appears only when both
		// steps succeed.
		resetParametersImageButton.setOnClickListener(v -> {
			try {
				learnProperties.resetParameters();
				fillParametersFromSavedParameters();
				MyUtil.myToast(MyUtil.fordit(R.string.Settings_of_this_mode_have_been_restored_to_the_default_values));
			} catch(Throwable th) {
				MyUtil.msgError(th);
			}
		});
		
		// Kept as a local because several mode blocks below hide this whole row.
		LinearLayout enhuWordModeLinearLayout = (LinearLayout) playLayout.findViewById(R.id.enhuWordModeLinearLayout);
		
		wordModeTextView = (TextView) playLayout.findViewById(R.id.wordModeTextView);
		enhuWordModeRadioButton = (RadioButton) playLayout.findViewById(R.id.enhuWordModeRadioButton);
		// The En and Hu names are slots. The label text uses whatever languages learnProperties
		// returns from getLangEn and getLangHu, and the reverse label swaps the two.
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
		
		Button otherButton = (Button) linearLayout.findViewById(R.id.otherButton);
		otherButton.setClickable(true);
		otherButton.setOnClickListener(v -> toggleOtherButtonCollapse());

		MyCollapseLinearLayout myCollapseLinearLayout = (MyCollapseLinearLayout) linearLayout.findViewById(R.id.myCollapseLinearLayout);
		// The extra section always starts hidden, and the other button background is set to its
		// closed look to match.
		myCollapseLinearLayout.setVisibility(View.GONE);
		setOtherButtonBackground(false);
		
		LinearLayout repeatLinearLayout = (LinearLayout) playLayout.findViewById(R.id.repeatLinearLayout);
		repeatWordsTextView = (TextView) playLayout.findViewById(R.id.repeatWordsTextView);
		
		// Each count label is the Read_words or Read_example_sentences text, then ": " and the
		// language name from learnProperties.
		repeatHuWordCountTextView = (TextView) playLayout.findViewById(R.id.repeatHuWordCountTextView);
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
		// Only the Hu-first example option carries the difficulty suffix in parentheses.
		huenExampleModeRadioButton.setText(MyUtil.fordit(R.string.First_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangHu()) +
				", " + MyUtil.fordit(R.string.Then_) + " " + MyLanguageUtil.getLangName(learnProperties.getLangEn())
				+" (" + MyUtil.fordit(R.string.Difficult_level) + ")");
		
		repeatEnWordCountMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatEnWordCountMyComboBox);
		repeatEnWordCountMyComboBox.clearItems();
		repeatEnWordCountMyComboBox.addItem("0", MyUtil.fordit(R.string.No_repeat) + " (0x)");
		repeatEnWordCountMyComboBox.addItem("1", MyUtil.fordit(R.string.Repeat_a_few_times) + " (1x)");
		// The En word count list offers only 0x and 1x for CHECK, CHECKWRITE, CHECKEXAMPLE and
		// LEARNPAIR. Every other mode, including an empty learnMode, gets the full 0 to 10 list.
		// The stored values are digit strings, e.g. "3" for the 3x entry.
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
		// Unlike the En list, this condition leaves CHECKWRITE out, so CHECKWRITE keeps the full 0
		// to 10 list for the Hu word count.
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
		// Same mode set as the En word count list; CHECKWRITE also hides this combo further down.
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
		// Same mode set as the Hu word count list, so CHECKWRITE again keeps 0 to 10 here.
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

		withEnWordInHuCheckBox = (CheckBox) playLayout.findViewById(R.id.withEnWordInHuCheckBox);
		
		// Values are minutes. "0" uses the Neverending_playing text, and the rest share one
		// template with "##" replaced by the number, so "30" gets the template with 30 in place of
		// "##".
		repeatMinutesMyComboBox = (MyComboBox) playLayout.findViewById(R.id.repeatMinutesMyComboBox);
		repeatMinutesMyComboBox.clearItems();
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
		// Stored as the strings "YES" and "NO" rather than as a boolean.
		withStepToNextWordMyComboBox.addItem("YES", MyUtil.fordit(R.string.Automatically_jump_to_the_next_word));
		withStepToNextWordMyComboBox.addItem("NO", MyUtil.fordit(R.string.Jump_with_the__next__button));

		imageSizeMyComboBox = (MyComboBox) playLayout.findViewById(R.id.imageSizeMyComboBox);
		imageSizeMyComboBox.clearItems();
		// "0" is the only image size value that turns images off. The text size list below has no
		// such entry and starts at "XS".
		imageSizeMyComboBox.addItem("0", MyUtil.fordit("Don't display images"));
		imageSizeMyComboBox.addItem("XS", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Extra small size"));
		imageSizeMyComboBox.addItem("S", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Small size"));
		imageSizeMyComboBox.addItem("M", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Medium size"));
		imageSizeMyComboBox.addItem("L", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Large size"));
		imageSizeMyComboBox.addItem("XL", MyUtil.fordit("Image size") + ": " + MyUtil.fordit("Extra large size"));

		textSizeMyComboBox = (MyComboBox) playLayout.findViewById(R.id.textSizeMyComboBox);
		textSizeMyComboBox.clearItems();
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
		// "0" is the All_unknown_words entry. The other values are the counts put into the "##"
		// place of the label, e.g. "25".
		displayUnknownCountMyComboBox.addItem("0", MyUtil.fordit(R.string.All_unknown_words));
		displayUnknownCountMyComboBox.addItem("10", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "10"));
		displayUnknownCountMyComboBox.addItem("25", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "25"));
		displayUnknownCountMyComboBox.addItem("50", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "50"));
		displayUnknownCountMyComboBox.addItem("75", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "75"));
		displayUnknownCountMyComboBox.addItem("100", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "100"));
		displayUnknownCountMyComboBox.addItem("125", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "125"));
		displayUnknownCountMyComboBox.addItem("150", MyUtil.replaceAll(MyUtil.fordit(R.string.Last____unknown_words), "##", "150"));
		// This listener is attached before fillParametersFromSavedParameters runs. Android calls
		// an OnCheckedChangeListener whenever setChecked changes the state, so restoring a checked
		// displayKnownCheckBox also fires it. While the box is checked, the count combo is forced
		// to "0" and locked. Unchecking re-enables it but leaves "0" selected rather than going
		// back to the earlier count.
		displayKnownCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box itself instead of the isChecked argument; inside this callback
				// both give the same value.
				if(displayKnownCheckBox.isChecked()) {
					displayUnknownCountMyComboBox.setEnabled(false);
					displayUnknownCountMyComboBox.setSelectedItem("0");
				} else {
					displayUnknownCountMyComboBox.setEnabled(true);
				}
			}
		});
		
		timeOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.timeOrderRadioButton);
		abcOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.abcOrderRadioButton);
		randomOrderRadioButton = (RadioButton) playLayout.findViewById(R.id.randomOrderRadioButton);
		
		// One shared list feeds all six wait combos. The values are milliseconds as strings, from
		// "0" to "10000" in steps of 500, 21 entries in all. Each label is the value in seconds,
		// e.g. "2500" gets "2.5 " followed by the seconds text. Values and labels are two parallel
		// vectors read by the same index below, so an entry added to one must go into the other at
		// the same position.
		MyVector waitItemValues = new MyVector();
		MyVector waitItemLabels = new MyVector();
		waitItemValues.add("0");
		// Values below 2 seconds take the _1_second text, and values from 2 seconds up take
		// _2_seconds.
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
		// Each wait combo is cleared and then filled from the shared vectors in order, so all six
		// offer the identical list.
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

		// Kept as a local because the mode blocks hide the whole wait section at once instead of
		// the six combos one by one.
		LinearLayout waitLinearLayout = (LinearLayout) playLayout.findViewById(R.id.waitLinearLayout);
		
		// The mode blocks only ever hide controls and never make one visible again, so anything
		// they leave alone keeps the visibility from the XML layout. Every listed mode passes
		// through exactly one of these blocks. An unknown mode passes through none and keeps the
		// full layout.
		if("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
			wordModeTextView.setText(MyUtil.fordit(R.string.Mode_of_word_checking_));

			// For CHECKEXAMPLE the word repeat labels, both word count combos and
			// withEnWordInHuCheckBox are hidden, while the example counts stay.
			if("CHECKEXAMPLE".equals(learnMode)) {
				repeatWordsTextView.setVisibility(View.GONE);
				repeatEnWordCountTextView.setVisibility(View.GONE);
				repeatEnWordCountMyComboBox.setVisibility(View.GONE);
				withEnWordInHuCheckBox.setVisibility(View.GONE);
				repeatHuWordCountTextView.setVisibility(View.GONE);
				repeatHuWordCountMyComboBox.setVisibility(View.GONE);
			}

			// Neither check mode shows the time limit, the step-to-next choice or the
			// unknown-count combo.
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
			displayUnknownCountMyComboBox.setVisibility(View.GONE);
			withRepeat5CheckBox.setVisibility(View.GONE);
			if("CHECKEXAMPLE".equals(learnMode)) {
				withGame5CheckBox.setVisibility(View.GONE);
			}
			if("CHECKEXAMPLE".equals(learnMode)) {
				enhuWordModeLinearLayout.setVisibility(View.GONE);
				isExampleCheckLinearLayout.setVisibility(View.GONE);
			}
			// In guided mode the check modes also hide the display filter checkboxes and
			// withGame5CheckBox.
			if(guidedMode) {
				displayUnknownCountMyComboBox.setVisibility(View.GONE);
				withGame5CheckBox.setVisibility(View.GONE);
				displayUnknownCheckBox.setVisibility(View.GONE);
				displayKnownCheckBox.setVisibility(View.GONE);
				displayCheckedCheckBox.setVisibility(View.GONE);
				displayCheckedExampleCheckBox.setVisibility(View.GONE);
			}
			// Hiding the wait section removes all six wait combos in CHECK and CHECKEXAMPLE.
			waitLinearLayout.setVisibility(View.GONE);
			hideEnTextCheckBox.setVisibility(View.GONE);
			hideHuTextCheckBox.setVisibility(View.GONE);
		}
		
		// These four modes hide the example mode choice and the example check option, and keep the
		// wait section.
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
			// LEARNCAR additionally hides withGame5CheckBox, withRepeat5CheckBox and the
			// step-to-next choice.
			if("LEARNCAR".equals(learnMode)) {
				withGame5CheckBox.setVisibility(View.GONE);
				withRepeat5CheckBox.setVisibility(View.GONE);
				withStepToNextWordMyComboBox.setVisibility(View.GONE);
			}
			// Guided mode here hides the same filters as in the check modes, plus
			// withRepeat5CheckBox.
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
		
		// LEARNCHOOSE hides the timing, wait and game controls but keeps the word mode row and
		// both hide-text checkboxes.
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
		
		// LEARNPAIR hides the example counts, the word mode radios and the extra section. Among
		// the controls handled here, this leaves the word count combos (limited to 0x and 1x
		// above), withEnWordInHuCheckBox and hideHuTextCheckBox.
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
		
		// LEARNTELL hides the word mode row and the extra section together with the wait and
		// timing controls, while the repeat count combos stay.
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

		// Both speech modes hide the same set of controls.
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

		// LEARNWRITE hides the same set as the speech modes, so the repeat count combos and the
		// extra section remain.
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

		// CHECKWRITE hides every En repeat control and withEnWordInHuCheckBox. Of the repeat
		// counts, only the Hu ones show, with the full 0 to 10 lists built above.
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

		// The saved settings are applied only after every combo box has been cleared and refilled
		// and the mode blocks have run, because clearItems on a combo would drop any selection
		// made before it. The selection is therefore made against the list built for the current
		// mode, which for CHECK, CHECKEXAMPLE and LEARNPAIR holds only "0" and "1" in every repeat
		// count combo.
		fillParametersFromSavedParameters();
		
		// Mode descriptions are skipped entirely when isWORDZIEGO is set. Otherwise the first true
		// flag, checked in the order isENRU_VERSION, isENDE_VERSION, isENSK_VERSION,
		// isDEHU_VERSION, picks the text set, and any other build falls to the last branch. Only
		// LEARNQUICK, LEARN, LEARNEXAMPLE, CHECK and CHECKEXAMPLE have a description; every other
		// mode shows nothing here.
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
					// The dialog key is "QUESTION_STARTPLAY_" plus the mode, e.g.
					// "QUESTION_STARTPLAY_LEARNQUICK", so each mode passes its own key. The dialog
					// call comes after the saved parameters have been filled in.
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
				// These fallback texts match the isDEHU_VERSION ones except for the language named
				// in the LEARNEXAMPLE, CHECK and CHECKEXAMPLE texts. The LEARNQUICK and LEARN
				// texts are identical in both branches.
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
		
		// In save mode the extra section is opened by a single toggle from the hidden state set
		// near the top of this method. The toggle goes through MyUtil.post instead of being called
		// here directly.
		if(goToParametersPanelSaveRunnable != null) {
			MyUtil.post(() -> {
				toggleOtherButtonCollapse();
			});
		}
	}

}
