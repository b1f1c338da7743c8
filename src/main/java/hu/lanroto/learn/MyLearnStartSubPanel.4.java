package hu.lanroto.learn;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import hu.lanroto.R;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyCollapseLinearLayout;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyUtil;

import java.util.Date;

/**
 * Start panel of a word list. It picks a learning, checking, game or edit mode and then opens the
 * matching panel. Each entry point catches every Throwable and reports it with MyUtil.msgError, so
 * no error reaches the caller.
 */
public class MyLearnStartSubPanel extends LinearLayout implements MyStackSubPanelInterface {

    private Runnable goToParametersPanelSaveRunnable;

    private LinearLayout playLayout;

    private MyStackMainPanel myStackMainPanel;

    private String learnMode = "";

    private MyLearnProperties learnProperties;

    private String category_image_url;
    private String category_is_quiz;

    /**
     * The GUI values are copied into learnProperties first, so the save stores what is on screen.
     * Any failure is thrown to the caller.
     */
    public void saveParameters() throws Throwable {
        fillParametersFromGUI();
        learnProperties.saveParameters();
    }

    /**
     * The arrow follows the current visibility of the collapsible area. A visible area gives the
     * down arrow.
     */
    public void setOtherButtonBackground() {
        MyCollapseLinearLayout myCollapseLinearLayout = playLayout.findViewById(R.id.myCollapseLinearLayout);
        boolean expand = myCollapseLinearLayout.getVisibility() == View.VISIBLE;
        setOtherButtonBackground(expand);
    }

    public void setOtherButtonBackground(boolean expand) {
        Button otherButton = playLayout.findViewById(R.id.otherButton);
        // The tool bar button is only used to build the icon drawable. It is never added to the
        // layout.
        MyToolBarButton toolButton = new MyToolBarButton(getContext(), "");
        if (expand) {
            toolButton.setImageResource(SpecUtil.getArrowDown2_24Icon());
        } else {
            toolButton.setImageResource(SpecUtil.getArrowNext2_24Icon());
        }
        otherButton.setCompoundDrawablesWithIntrinsicBounds(null, null, toolButton.getDrawable(), null);
    }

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

    public void selectEdit() {
        try {
            // This panel is left first, so the edit panel opens from the previous stack level. It
            // opens for the first module and category only.
            myStackMainPanel.goBack();
            AppUIUtil.openCategoryEditSubPanel();
            AppUIUtil.myCategoryEditSubPanel.loadCategoryEditSubPanel(learnProperties.firstModuleCode(), learnProperties.firstCategoryCode());
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    public void selectLearnCheck() {
        try {
            myStackMainPanel.goBack();
            AppUIUtil.openLearnPlaySubPanel(() -> {
                try {
                    // Unlike selectLearnCar, this path does not pass learnProperties. The play
                    // panel gets only the word list and guidedMode.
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

    public void selectLearnCar() {
        try {
            // The three flags are set after the saved LEARNCAR parameters are loaded, so whatever
            // is saved for them is overridden every time.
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
     * Parameters are saved before leaving this panel, so the launched panel reads the values shown
     * on screen. When goToParametersPanelSaveRunnable is set, it replaces startPlay2, and this
     * method never starts a learn panel itself.
     */
    public void startPlay() {
        try {
            saveParameters();
            myStackMainPanel.goBack();
            // The next step is handed to MyUtil.post instead of being called directly, so it is
            // queued behind goBack rather than run inside it.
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
     * Any learnMode not matched below, including the initial empty string and the CHECK,
     * CHECKEXAMPLE and other select_LEARN values, opens the play panel. learnProperties is handed
     * over by reference, so the target panel works on this same object.
     */
    public void startPlay2() {
        try {
            // This runs before any panel is opened, on every launch path of this method, whatever
            // the mode.
            AppUtil.getSysDataDb().updateLearnStatCloseAll();
            if ("LEARNWRITE".equals(learnMode)) {
                AppUIUtil.openLearnWriteSubPanel();
                // LEARNWRITE and CHECKWRITE open the same write panel and differ only in
                // enhuWordMode, which must be set before loadLearnWriteSubPanel reads
                // learnProperties.
                learnProperties.enhuWordMode = true;
                AppUIUtil.myLearnWriteSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnWriteSubPanel.loadLearnWriteSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("CHECKWRITE".equals(learnMode)) {
                AppUIUtil.openLearnWriteSubPanel();
                learnProperties.enhuWordMode = false;
                AppUIUtil.myLearnWriteSubPanel.learnProperties = learnProperties;
                AppUIUtil.myLearnWriteSubPanel.loadLearnWriteSubPanel(learnProperties.moduleCategorySubCategory, true);
            } else if ("LEARNCHOOSE".equals(learnMode)) {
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
                // The recognizer and play panels receive their work through a callback. Their
                // fields are set inside it, which needs its own try, because it can run after the
                // outer try has ended.
                AppUIUtil.openLearnRecognizerSubPanel(() -> {
                    try {
                        AppUIUtil.myLearnRecognizerSubPanel.learnProperties = learnProperties;
                        AppUIUtil.myLearnRecognizerSubPanel.loadLearnRecognizerSubPanel(learnProperties.moduleCategorySubCategory, true);
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                });
            } else {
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

    public void select_GAME(boolean afterEndCheck, boolean teacher) {
        try {
            myStackMainPanel.goBack();
            Date deadLine = null;
            // When afterEndCheck is true the deadline stays null and is passed to the game panel
            // as null.
            if (!afterEndCheck) {
                // 10 days from now, at 23:59:59
                deadLine = MyUtil.getTodayNow();
                deadLine = MyUtil.getDateAfterNDay(deadLine, 10);
                deadLine = MyUtil.getDateWithHours(deadLine, 23);
                deadLine = MyUtil.getDateWithMinutes(deadLine, 59);
                deadLine = MyUtil.getDateWithSeconds(deadLine, 59);
            }
            AppUIUtil.openGameTeacherSubPanel(learnProperties.moduleCategorySubCategory, deadLine, teacher, category_image_url, null, null, category_is_quiz, null, null);
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

    public void select_CHECK() {
        try {
            learnProperties.fillParametersFromSavedParameters("CHECK", learnProperties.firstModuleCode());
            // Counts the words the saved CHECK settings would show. The -1 arguments are passed
            // the same way by every select method.
            int learnWordCount = AppUtil.getSysDataDb().getLearnWordCountFromModuleCategorySubCategory(
                    learnProperties.moduleCategorySubCategory, null,
                    true, true,
                    learnProperties.displayKnown, learnProperties.displayUnknown,
                    learnProperties.displayChecked, learnProperties.displayUnchecked,
                    -1, -1,
                    learnProperties.displayCheckedExample, learnProperties.displayUncheckedExample);
            DialogInterface.OnClickListener yesListener = (dialog, which) -> {
                try {
                    learnMode = "CHECK";
                    loadLearnStartParamSubPanel();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            };
            // With nothing to check, a second count tells apart a list with no learned words at
            // all from one whose learned words are all already checked. In both cases the user may
            // still go on.
            if (learnWordCount == 0) {
                int knownOrCheckedWordCount = AppUtil.getSysDataDb().getLearnKnownOrCheckedWordCountFromModuleCategorySubCategory(learnProperties.moduleCategorySubCategory);
                if (knownOrCheckedWordCount == 0) {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_learned_word_in_this_word_list_yet_that_can_be_checked___First_you_should_mark_some_words_as_learned_in_one_of_the_learning_modes__Are_you_sure_you_want_to_continue_), yesListener, null);
                } else {
                    MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_learned_word_in_this_word_list_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_words__Are_you_sure_you_want_to_continue_), yesListener, null);
                }
            } else {
                // When words are available, the listener is called directly with a null dialog, so
                // it must never use its dialog argument. learnMode changes only when this listener
                // runs. A No answer leaves it untouched.
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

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
            // Example checking has one warning only. It does not look for known or checked words
            // first.
            if (learnWordCount == 0) {
                MyUtil.msgYesNo("", MyUtil.fordit(R.string.There_is_no_more_example_sentence_in_this_word_list_that_can_be_checked___In__Other_settings__you_can_select_displaying_checked_example_sentences__Are_you_sure_you_want_to_continue_), yesListener, null);
            } else {
                yesListener.onClick(null, 0);
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }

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
            // The saved settings for learn_param are loaded before counting, so the count follows
            // the filters of the chosen mode and not the previous one.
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

    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public void operation_NEXT() throws Throwable {
    }

    @Override
    public void operation_PREVIOUS() throws Throwable {
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return null;
    }

    @Override
    public void activateSubPanel() throws Throwable {
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
    }

    @Override
    public void closeSubPanel() throws Throwable {
    }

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
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        // Every key other than the two volume keys keeps the default LinearLayout handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }
}
