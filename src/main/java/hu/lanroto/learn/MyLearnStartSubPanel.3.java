package hu.lanroto.learn;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.util.MyUtil;

/**
 * Stack sub panel holding the options for a learning session. It copies values between
 * learnProperties and its widgets. The learnMode values "CHECK", "CHECKWRITE" and "CHECKEXAMPLE"
 * override several of the user's choices when the values are read back.
 */
public class MyLearnStartSubPanel extends LinearLayout implements MyStackSubPanelInterface {

    public String curTitle = "";
    private MyStackMainPanel myStackMainPanel;
    private CheckBox isExampleCheckCheckBox;
    private MyLearnProperties learnProperties;
    private CheckBox displayCheckedExampleCheckBox;
    private MyComboBox repeatMinutesMyComboBox;
    private CheckBox displayKnownCheckBox;
    private RadioButton enhuWordModeRadioButton;
    private CheckBox hideHuTextCheckBox;
    private MyComboBox waitBetweenEnHuExamplesMyComboBox;
    private MyComboBox waitBetweenEnHuWordsMyComboBox;
    private CheckBox withGame5CheckBox;
    private RadioButton enhuExampleModeRadioButton;
    private CheckBox hideEnTextCheckBox;
    private RadioButton huenExampleModeRadioButton;
    private CheckBox displayUnknownCheckBox;
    private MyComboBox repeatEnExampleCountMyComboBox;
    private MyComboBox repeatHuExampleCountMyComboBox;
    private RadioButton huenWordModeRadioButton;
    private MyComboBox firstWaitBetweenEnHuExamplesMyComboBox;
    private MyComboBox repeatEnWordCountMyComboBox;
    private MyComboBox repeatHuWordCountMyComboBox;
    private MyComboBox textSizeMyComboBox;
    private CheckBox withRepeat5CheckBox;
    private MyComboBox displayUnknownCountMyComboBox;
    private MyComboBox waitBeforeExampleRepeatsMyComboBox;
    private MyComboBox firstWaitBetweenEnHuWordsMyComboBox;
    private CheckBox displayCheckedCheckBox;
    private MyComboBox imageSizeMyComboBox;
    private CheckBox withEnWordInHuCheckBox;
    private RadioButton randomOrderRadioButton;
    private MyComboBox waitBeforeWordRepeatsMyComboBox;
    private String learnMode = "";
    private RadioButton timeOrderRadioButton;
    private MyComboBox withStepToNextWordMyComboBox;
    private RadioButton abcOrderRadioButton;

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        // Only the topmost panel may set the action bar. Otherwise a panel lower in the stack
        // would overwrite the title and menus of the visible one.
        if (!myStackMainPanel.isLastStackSubPanel(this)) return;
        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_cancel);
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

        LinearLayout selectLinearLayout = (LinearLayout) findViewById(R.id.selectLinearLayout);

        // The layout may be absent from this panel's view. Then nothing is resized.
        if (selectLinearLayout != null) {
            SpecUtil.setLayoutWidth(selectLinearLayout, SpecUtil.getModuleLayoutWidth());
        }

    }

    /**
     * Builds the Menu dialog. The word list view is hidden for locked modules, and rename and
     * delete appear only for custom lists. Cancel is always added last.
     */
    public void operation_OTHER_MENU() throws Throwable {
        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));

        // The word list view is offered unless the module is locked for unregistered shareware use
        boolean isLockedModule = (learnProperties.firstModuleCode() != null
                && MyDbUtil.isA1A2B1B2TOURECON(learnProperties.firstModuleCode())
                && !MyRegUtil.getMyReg().isRegisteredByShareware(learnProperties.firstModuleCode()));

        if (!isLockedModule) {
            alert.addButton(MyUtil.fordit(R.string.View_the_word_list_in_the_search_panel),
                    () -> {
                        try {
                            // This panel is popped before the search panel is opened, so the
                            // search panel does not end up on top of it.
                            myStackMainPanel.goBack();
                            customCategoryViewInSearcPanelOperatorChooser();
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });
        }

        // Renaming and deleting are offered only for a CUSTOM module with a category code.
        // Comparing from the literal keeps a null module code from throwing.
        if ("CUSTOM".equals(learnProperties.firstModuleCode())
                && !MyUtil.isEmpty(learnProperties.firstCategoryCode())) {

            alert.addButton(MyUtil.fordit(R.string.Modify_the_name_of_word_list),
                    () -> {
                        try {
                            myStackMainPanel.goBack();

                            AppUIUtil.myCategorySubPanel.modifyCategoryNameInDialog(
                                    learnProperties.firstCategoryCode());
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }
                    });

            alert.addButton(MyUtil.fordit(R.string.Delete_word_list),
                    () -> MyLearnStartSubPanel.this.deleteCategoryWithDialog());
        }

        alert.addCancelButton();
        alert.show();
    }

    public void deleteCategoryWithDialog() {

        // Order: delete, update the search panel's button text if that panel exists, flag
        // everything for refresh, then go back. An exception skips the remaining steps, so after a
        // failed delete this panel stays open and the error is shown.
        DialogInterface.OnClickListener onOk = (DialogInterface dialog, int which) -> {
            try {
                MyLearnUtil.deleteCategory(learnProperties.firstCategoryCode(), true);

                if (AppUIUtil.mySearchSubPanel != null) {
                    AppUIUtil.mySearchSubPanel.refreshSearchCategoryToAddButtonText();
                }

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

    public void customCategoryViewInSearcPanelOperatorChooser() throws Throwable {

        int wordCount = AppUtil.getSysDataDb().getLearnCategoryDetailCount(
                learnProperties.firstModuleCode(),
                learnProperties.firstCategoryCode(),
                null);

        // An empty category skips the filter menu and loads the full list directly, with all four
        // flags true.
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
            MyAlert alert = new MyAlert(MyUtil.fordit(R.string.View_the_word_list_in_the_search_panel));

            // Each filter below differs from "All words" (all four flags true) by clearing exactly
            // one flag. Known words clears the second, Unknown words the first, Checked words the
            // fourth and Unchecked words the third.
            alert.addButton(MyUtil.fordit(R.string.All_words),
                    () -> {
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

    public void fillParametersFromSavedParameters() throws Throwable {

        // The current learnMode and first module code are passed in, so the widgets show the
        // values loaded for that mode and module.
        learnProperties.fillParametersFromSavedParameters(learnMode, learnProperties.firstModuleCode());

        fillGUIFromParameters();
    }

    /**
     * Pushes learnProperties into the widgets. Each radio pair is set from one flag and its
     * negation, so exactly one button of a pair is checked.
     */
    public void fillGUIFromParameters() throws Throwable {

        enhuWordModeRadioButton.setChecked(learnProperties.enhuWordMode);
        huenWordModeRadioButton.setChecked(!learnProperties.enhuWordMode);

        isExampleCheckCheckBox.setChecked(learnProperties.isExampleCheck);

        enhuExampleModeRadioButton.setChecked(learnProperties.enhuExampleMode);
        huenExampleModeRadioButton.setChecked(!learnProperties.enhuExampleMode);

        // The combos hold their values as strings, so numbers are concatenated onto "" here.
        // fillParametersFromGUI turns them back into numbers with stringToInt.
        repeatEnWordCountMyComboBox.setSelectedItem("" + learnProperties.repeatEnWordCount);
        repeatHuWordCountMyComboBox.setSelectedItem("" + learnProperties.repeatHuWordCount);
        repeatEnExampleCountMyComboBox.setSelectedItem("" + learnProperties.repeatEnExampleCount);
        repeatHuExampleCountMyComboBox.setSelectedItem("" + learnProperties.repeatHuExampleCount);

        withEnWordInHuCheckBox.setChecked(learnProperties.withEnWordInHu);

        repeatMinutesMyComboBox.setSelectedItem("" + learnProperties.repeatMinutes);

        withStepToNextWordMyComboBox.setSelectedItem(
                MyLearnProperties.getYesNoStr(learnProperties.withStepToNextWord));

        imageSizeMyComboBox.setSelectedItem(learnProperties.imageSize);

        textSizeMyComboBox.setSelectedItem(learnProperties.textSize);

        displayUnknownCheckBox.setChecked(learnProperties.displayUnknown);
        displayKnownCheckBox.setChecked(learnProperties.displayKnown);
        displayCheckedCheckBox.setChecked(learnProperties.displayChecked);

        displayUnknownCountMyComboBox.setSelectedItem("" + learnProperties.displayUnknownCount);

        // While known words are shown, the unknown count combo is locked at "0".
        // fillParametersFromGUI enforces the same rule, so the stored value matches what is
        // displayed.
        if (displayKnownCheckBox.isChecked()) {
            displayUnknownCountMyComboBox.setEnabled(false);
            displayUnknownCountMyComboBox.setSelectedItem("0");
        } else {
            displayUnknownCountMyComboBox.setEnabled(true);
        }

        displayCheckedExampleCheckBox.setChecked(learnProperties.displayCheckedExample);

        // An orderType outside these three values leaves all three radios unchecked. Reading back
        // then yields "RANDOM".
        timeOrderRadioButton.setChecked("TIME".equals(learnProperties.orderType));
        abcOrderRadioButton.setChecked("ABC".equals(learnProperties.orderType));
        randomOrderRadioButton.setChecked("RANDOM".equals(learnProperties.orderType));

        withRepeat5CheckBox.setChecked(learnProperties.withRepeat5);

        withGame5CheckBox.setChecked(learnProperties.withGame5);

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
     * Reads every widget into learnProperties. Each mode override must stay after the widget read
     * of the same field, or the widget value would win over the forced one.
     */
    public void fillParametersFromGUI() throws Throwable {

        learnProperties.learnMode = learnMode;

        learnProperties.enhuWordMode = enhuWordModeRadioButton.isChecked();
        learnProperties.isExampleCheck = isExampleCheckCheckBox.isChecked();

        // CHECKEXAMPLE always checks examples, even if the checkbox is cleared.
        if ("CHECKEXAMPLE".equals(learnMode)) learnProperties.isExampleCheck = true;

        // Example direction follows word direction unless the mode is CHECK or CHECKEXAMPLE, where
        // the example radio decides.
        learnProperties.enhuExampleMode = learnProperties.enhuWordMode;

        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.enhuExampleMode = enhuExampleModeRadioButton.isChecked();
        }

        learnProperties.repeatEnWordCount = MyUtil.stringToInt((String) repeatEnWordCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatHuWordCount = MyUtil.stringToInt((String) repeatHuWordCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatEnExampleCount = MyUtil.stringToInt((String) repeatEnExampleCountMyComboBox.getSelectedItemCode());
        learnProperties.repeatHuExampleCount = MyUtil.stringToInt((String) repeatHuExampleCountMyComboBox.getSelectedItemCode());

        learnProperties.withEnWordInHu = withEnWordInHuCheckBox.isChecked();

        learnProperties.repeatMinutes = MyUtil.stringToInt((String) repeatMinutesMyComboBox.getSelectedItemCode());

        // The check modes run without a repeat interval, so any minutes chosen in the combo are
        // discarded.
        if ("CHECK".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.repeatMinutes = 0;
        }

        // The start time is stamped on every read from the GUI, so it marks when the session was
        // started, not when it was configured.
        learnProperties.startTime = MyUtil.getTodayNow();

        learnProperties.withStepToNextWord = MyUtil.stringToBoolean(
                (String) withStepToNextWordMyComboBox.getSelectedItemCode());

        // All three check modes force stepping to the next word, whatever the combo shows.
        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.withStepToNextWord = true;
        }

        learnProperties.imageSize = (String) imageSizeMyComboBox.getSelectedItemCode();

        learnProperties.textSize = (String) textSizeMyComboBox.getSelectedItemCode();

        learnProperties.displayUnknown = displayUnknownCheckBox.isChecked();
        learnProperties.displayKnown = displayKnownCheckBox.isChecked();
        // No widget controls the unchecked flags, so they are always true.
        learnProperties.displayUnchecked = true;
        learnProperties.displayChecked = displayCheckedCheckBox.isChecked();

        learnProperties.displayUncheckedExample = true;
        learnProperties.displayCheckedExample = true;

        // The checked-example checkbox only counts in the check modes. In every other mode checked
        // examples are always shown.
        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.displayCheckedExample = displayCheckedExampleCheckBox.isChecked();
        }

        learnProperties.displayUnknownCount = MyUtil.stringToInt(
                (String) displayUnknownCountMyComboBox.getSelectedItemCode());

        // The check modes never pad the session with unknown words, so the count is forced to 0
        // here.
        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.displayUnknownCount = 0;
        }

        // This is the same rule fillGUIFromParameters applies: once known words are shown, the
        // unknown count is 0.
        if (displayKnownCheckBox.isChecked()) learnProperties.displayUnknownCount = 0;

        // This is the fallback when no order radio is checked. It happens when orderType held a
        // value other than TIME, ABC or RANDOM, because fillGUIFromParameters then checks none of
        // them.
        learnProperties.orderType = "RANDOM";

        if (timeOrderRadioButton.isChecked()) learnProperties.orderType = "TIME";
        else if (abcOrderRadioButton.isChecked()) learnProperties.orderType = "ABC";
        else if (randomOrderRadioButton.isChecked()) learnProperties.orderType = "RANDOM";

        learnProperties.withRepeat5 = withRepeat5CheckBox.isChecked();

        // The check modes never use withRepeat5, whatever the checkbox says.
        if ("CHECK".equals(learnMode) || "CHECKWRITE".equals(learnMode) || "CHECKEXAMPLE".equals(learnMode)) {
            learnProperties.withRepeat5 = false;
        }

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

}
