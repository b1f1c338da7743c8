/*
 * Shows a non-cancelable statistics dialog for word learning, with a text summary of word counts
 * and percentages above a stack of charts. Two combo boxes filter it, one by module and one by
 * category. The constructor fills the module list, then the category list for the given module,
 * then the statistics. Changing the module refills the categories with (All) selected and
 * recomputes; changing the category only recomputes. Two flags shared by the fill methods and the
 * listeners swallow the selection callback that follows each refill, and fillStatistics turns them
 * back on a second later.
 */
package hu.lanroto.stat;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

public final class MyStatisticsDialog extends MyDialog {
    Context context;
    LinearLayout mainLayout;
    TextView categoryCountTextView;
    LinearLayout statItemLinearLayout;
    MyComboBox statModuleCodeComboBox;
    MyComboBox statCategoryCodeComboBox;
    /**
     * While false, the module listener ignores its next callback and sets this back to true;
     * fillModuleComboBox clears it after attaching the listener, and the delayed task in
     * fillStatistics sets it.
     */
    private boolean statModuleCodeComboBoxSelectedEventEnabled = false;
    /**
     * Same gate for the category combo box, cleared by fillCategoryComboBox and set again by the
     * same delayed task.
     */
    private boolean statCategoryCodeComboBoxSelectedEventEnabled = false;

    /**
     * mode serves as the module code and mainCategoryCode as the category code for both the
     * initial selections and the first statistics. The combo boxes are filled before
     * fillStatistics because the fill methods clear the event flags and fillStatistics schedules
     * them to be set again.
     */
    public MyStatisticsDialog(Context context, String mode, String mainCategoryCode)
            throws Throwable {
        super(context);
        // Back press and outside touches do not close the dialog; the cancel button's dismiss call
        // does.
        setCancelable(false);
        this.context = context;
        setTitle(MyUtil.fordit(R.string.Statistics));
        mainLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_statistics);

        categoryCountTextView = (TextView) mainLayout.findViewById(R.id.categoryCountTextView);
        statItemLinearLayout = (LinearLayout) mainLayout.findViewById(R.id.statItemLinearLayout);
        statModuleCodeComboBox = (MyComboBox) mainLayout.findViewById(R.id.statModuleCodeComboBox);
        statCategoryCodeComboBox = (MyComboBox) mainLayout.findViewById(R.id.statCategoryCodeComboBox);

        fillModuleComboBox(mode);
        fillCategoryComboBox(mode, mainCategoryCode);

        fillStatistics(mode, mainCategoryCode);

        Button statCancelButton = (Button) mainLayout.findViewById(R.id.statCancelButton);
        statCancelButton.setClickable(true);
        statCancelButton.setOnClickListener(v -> dismiss());

        // The minimum width is fifty x characters as measured against the cancel button, so the
        // dialog keeps a usable width when its content is narrow.
        String longString = MyUtil.replicate("x", 50);
        int minWidth = SpecUtil.getStringWidth(statCancelButton, longString);
        mainLayout.setMinimumWidth(minWidth);

        setContentView(mainLayout);
    }

    /**
     * Reads every count from the system data database first, then writes the summary text and
     * replaces the charts. It is called from the constructor and from both combo box listeners.
     */
    public void fillStatistics(String mode, String mainCategoryCode) throws Throwable {
        String moduleCode = mode;
        String categoryCode = mainCategoryCode;

        int totalWordCount = AppUtil.getSysDataDb().getLearnWordCount(moduleCode, categoryCode, null);
        int knownAndNotCheckedWordCount = AppUtil.getSysDataDb().getLearnKnownAndNotCheckedWordCount(moduleCode, categoryCode, null);
        // Each bucket passes a pair of numbers, equal for the one-to-five buckets; the pair 6 and
        // -1 backs the bucket that the text below labels >5x.
        int known1CheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 1, 1);
        int known2CheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 2, 2);
        int known3CheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 3, 3);
        int known4CheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 4, 4);
        int known5CheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 5, 5);
        int knownMoreCheckedWordCount = AppUtil.getSysDataDb().getLearnCheckedWordCount(moduleCode, categoryCode, null, 6, -1);

        // Known is the sum of all checked buckets plus the known-but-not-checked count, and
        // unknown is whatever remains of the total; the example-sentence count belongs to neither.
        int knownWordCount = known1CheckedWordCount + known2CheckedWordCount + known3CheckedWordCount + known4CheckedWordCount + known5CheckedWordCount + knownMoreCheckedWordCount + knownAndNotCheckedWordCount;

        int exampleSentenceCheckedWordCount = AppUtil.getSysDataDb().getLearnExampleCheckedWordCount(moduleCode, categoryCode, null);

        int unknownWordCount = totalWordCount - knownWordCount;

        String text = MyUtil.fordit(R.string.Total) + ": " + totalWordCount + MyUtil.fordit(R.string._word_s_);
        // Each percentage is count / total * 100 plus 0.49, truncated by the int cast. For
        // example, 1 of 3 gives 33.33 + 0.49 = 33.82, shown as 33, and 2 of 3 gives 67.16, shown
        // as 67. An exact half rounds down: 1 of 8 gives 12.99, shown as 12. With a total of 0 the
        // division is 0.0/0.0, which is NaN, and the cast turns it into 0.
        text += "\n" + MyUtil.fordit(R.string.Unknown) + ": " + unknownWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) unknownWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Known) + ": " + knownWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) knownWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";

        // The breakdown percentages are also taken against the total, not against the known count,
        // so these lines add up to the Known percentage apart from rounding.
        text += "\n\n" + MyUtil.fordit(R.string.Known_and_not_checked) + ": " + knownAndNotCheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) knownAndNotCheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " 1x: " + known1CheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) known1CheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " 2x: " + known2CheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) known2CheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " 3x: " + known3CheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) known3CheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " 4x: " + known4CheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) known4CheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " 5x: " + known5CheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) known5CheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";
        text += "\n" + MyUtil.fordit(R.string.Checked) + " >5x: " + knownMoreCheckedWordCount +
                MyUtil.fordit(R.string._word_s_) + ", " +
                ((int) ((((double) knownMoreCheckedWordCount) / ((double) totalWordCount) * 100) + 0.49)) + "%";

        // Examples
        text += "\n\n" + MyUtil.fordit(R.string.Example_sentences) + ": ";
        // Example sentences get only a count, with no percentage.
        text += "\n" + MyUtil.fordit(R.string.Checked) + ": " +
                exampleSentenceCheckedWordCount + " " +
                MyUtil.fordit(R.string.example_sentence__s__for_the_words)
                + " ";

        categoryCountTextView.setText(text);

        // Clearing first keeps repeated calls from stacking a second set of charts under the
        // first.
        statItemLinearLayout.removeAllViews();


        // Charts are added in this fixed order, each built by MyStatisticsCharts from a type
        // string and the same module and category codes, with false as the last argument
        // throughout.
        addToLayout(MyStatisticsCharts.getLineChartLayout("TIME", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("TIME_KNOWN_CHECKED", moduleCode, categoryCode, false));

        addToLayout(MyStatisticsCharts.getBarChartLayout("DISPLAYED_KNOWN_CHECKED", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("DISPLAYED_KNOWN_CHECKED", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("DISPLAYED", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("KNOWN", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("CHECKED", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("CHECKED_KNOWN_UNKNOWN", moduleCode, categoryCode, false));

        addToLayout(MyStatisticsCharts.getLineChartLayout("EXAMPLE_CHECKED", moduleCode, categoryCode, false));
        addToLayout(MyStatisticsCharts.getLineChartLayout("EXAMPLE_CHECKED_KNOWN_UNKNOWN", moduleCode, categoryCode, false));

        // Re-enable the combo box selection events once the initial selections have settled
        MyUtil.postDelayed(() -> {
            // Both listeners swallow one callback while their flag is false. Setting both flags
            // here after 1000 ms means a later user selection is acted on even if the callback
            // that a refill was expected to produce never arrives.
            statModuleCodeComboBoxSelectedEventEnabled = true;
            statCategoryCodeComboBoxSelectedEventEnabled = true;
        }, 1000);
    }

    /**
     * Appends one chart at full width with its height wrapping its content, 10 dp above and below
     * and no side margins. Weight 1 gives each chart an equal share of any leftover space along
     * the container's orientation.
     */
    public void addToLayout(LinearLayout layout) {
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParameters.bottomMargin = SpecUtil.dpToPx(10.0f);
        layoutParameters.leftMargin = 0;
        layoutParameters.rightMargin = 0;
        layoutParameters.topMargin = SpecUtil.dpToPx(10.0f);
        layoutParameters.weight = 1.0f;

        statItemLinearLayout.addView(layout, layoutParameters);

    }

    /**
     * Rebuilds the module list: (All) with an empty code, CUSTOM for own word lists, then one
     * entry per loaded word database file, skipping null slots. The listener is removed while
     * items change, and the wanted code is selected before the new listener is attached. The new
     * listener's first callback is then swallowed by the flag cleared at the end.
     */
    public void fillModuleComboBox(String moduleCode) throws Throwable {
        // module_combo
        statModuleCodeComboBox.setOnItemSelectedListener(null);
        statModuleCodeComboBox.clearItems();
        statModuleCodeComboBox.addItem("", "(" + MyUtil.fordit(R.string.All) + ")");
        statModuleCodeComboBox.addItem("CUSTOM", MyUtil.fordit(R.string.Own_word_lists));

        for (int i = 0; i < MyDbUtil.getInstance().wlV.size(); i++) {
            MyWordLearningDbFile wordDBFile = MyDbUtil.getInstance().wlV.get(i);
            if (wordDBFile != null) {

                statModuleCodeComboBox.addItem(wordDBFile.getModuleCode(), wordDBFile.getModuleName());
            }
        }
        statModuleCodeComboBox.setSelectedItem(moduleCode);
        statModuleCodeComboBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!statModuleCodeComboBoxSelectedEventEnabled) {
                        statModuleCodeComboBoxSelectedEventEnabled = true;
                        return;
                    }

                    // A new module resets the category to the empty (All) code, refills the
                    // category list for that module and reloads statistics for the whole module.
                    String statModuleCode = (String) statModuleCodeComboBox.getSelectedItemCode();
                    String statCategoryCode = "";

                    fillCategoryComboBox(statModuleCode, statCategoryCode);
                    fillStatistics(statModuleCode, statCategoryCode);

                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        statModuleCodeComboBoxSelectedEventEnabled = false;
    }

    /**
     * An empty module code, which is the (All) module entry, leaves only the (All) category.
     * Otherwise the categories come from the system data database. Rows with no stored name take
     * NAME from the module's word database through the category's row ID, and rows that are still
     * empty show ??.
     */
    public void fillCategoryComboBox(String moduleCode, String categoryCode) throws Throwable {
        statCategoryCodeComboBox.setOnItemSelectedListener(null);
        statCategoryCodeComboBox.clearItems();
        statCategoryCodeComboBox.addItem("", "(" + MyUtil.fordit(R.string.All) + ")");

        String statModuleCode = moduleCode;
        if (!MyUtil.isEmpty(statModuleCode)) {
            // fill learn_categories
            MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(statModuleCode, null, 1);

            // fill category name

            for (int i = 0; i < ds.getRowCount(); i++) {
                String module_code = ds.getStringValueAt(i, "module_code");
                String category_code = ds.getStringValueAt(i, "category_code");
                String name = ds.getStringValueAt(i, "name");

                if (MyUtil.isEmpty(name)) {
                    MyWordLearningDbFile wDB = MyDbUtil.getWordDb(module_code);
                    if (wDB != null) {
                        int rowID = wDB.getCategoryCodeRowID(category_code);
                        // A row ID of -1 means the word database has no such category, so the name
                        // stays empty and falls through to the ?? placeholder.
                        if (rowID != -1) {
                            name = wDB.englishCategoryDS.getStringValueAt(rowID, "NAME");
                        }
                    }
                }

                if (MyUtil.isEmpty(name)) {
                    name = "??";
                }

                // The resolved name is written back before sorting, so fallback names and ??
                // entries are ordered together with stored names.
                ds.setValueAt(name, i, "name");
            }
            ds.sort(ds.getColumnNumber("name"), true);

            // Items are added in sorted row order, each keyed by category code with the resolved
            // name as its label.
            for (int i = 0; i < ds.getRowCount(); i++) {
                String module_code = ds.getStringValueAt(i, "module_code");
                String category_code = ds.getStringValueAt(i, "category_code");
                String name = ds.getStringValueAt(i, "name");
                statCategoryCodeComboBox.addItem(category_code, name);

            }
        }
        // When the module listener calls this, categoryCode is empty, so the (All) entry is
        // selected.
        statCategoryCodeComboBox.setSelectedItem(categoryCode);
        statCategoryCodeComboBox.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {

                    if (!statCategoryCodeComboBoxSelectedEventEnabled) {
                        statCategoryCodeComboBoxSelectedEventEnabled = true;
                        return;
                    }

                    // Both combo boxes are read at event time, so the statistics pair the module
                    // currently shown with the newly chosen category.
                    String statModuleCode = (String) statModuleCodeComboBox.getSelectedItemCode();
                    String statCategoryCode = (String) statCategoryCodeComboBox.getSelectedItemCode();

                    fillStatistics(statModuleCode, statCategoryCode);

                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // When the module listener refills this list, clearing the flag also swallows the category
        // callback the refill may cause, so the statistics are not computed a second time.
        statCategoryCodeComboBoxSelectedEventEnabled = false;
    }
}
