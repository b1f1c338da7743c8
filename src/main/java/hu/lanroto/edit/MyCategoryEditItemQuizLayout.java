/*
 * Edits one quiz entry: a question in slot 0, a locked good answer in slot 1, and up to five wrong
 * answers in slots 2 to 6, each with optional text, an image and a time limit, all kept in a
 * MyQuizXml. myLayoutInit must run first: it inflates the form, caches the seven row layouts and
 * wires every button. myValueInit or setQuizXml then parses quiz XML into myQuizXml and pushes it
 * into the widgets. Texts and checkboxes live in the widgets until updateQuiz copies them back,
 * while images go straight into myQuizXml through fileChanged. getQuizXml therefore syncs first
 * and then serializes. Row visibility is recomputed from content after loads and deletes.
 */
package hu.lanroto.edit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.downloadimage.MyImageSearchSelectDialogInterface;
import hu.lanroto.downloadimage.MyImageSearchSubPanelDialog;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.pay.MyPaySharewareModulesDialog;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.uiutil.MyComboBox;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * The view inflates nothing on construction, so every other method depends on myLayoutInit having
 * filled the row and control fields.
 */
public class MyCategoryEditItemQuizLayout extends LinearLayout {
    /**
     * Language code whose flag is put on slot 0; langHu supplies the flag for slots 1 to 6, and
     * all seven flags are then hidden anyway.
     */
    private String langEn;
    private String langHu;
    private LinearLayout categoryItemMainLayout;
    private LinearLayout quizSubitem0LinearLayout;
    private LinearLayout quizSubitem1LinearLayout;
    private LinearLayout quizSubitem2LinearLayout;
    private LinearLayout quizSubitem3LinearLayout;
    private LinearLayout quizSubitem4LinearLayout;
    private LinearLayout quizSubitem5LinearLayout;
    private LinearLayout quizSubitem6LinearLayout;
    private Button wrongAnswersButton;
    private TextView wrongAnswersTextView;
    private ImageButton addAnswerImageButton;
    private MyComboBox timeMyComboBox;
    private MyComboBox questionTypeMyComboBox;
    /**
     * Chooses how the image search opens: as a MyImageSearchSubPanelDialog when true, through
     * AppUIUtil otherwise.
     */
    private boolean inDialog = false;
    private MyCategoryEditItemLayoutInterface myCategoryEditItemLayoutInterface;
    /**
     * Data store holding the whole word list; myValueInit reads the edited row from it, and
     * canAddImage counts images across all of its rows.
     */
    public MyCategoryEditDataStore sourceDS;
    /**
     * Row of sourceDS being edited; a negative value skips loading. It is also used to scroll the
     * list before an image search.
     */
    public int sourceRow = 0;
    /**
     * Working model of the quiz; it owns each slot's image (temp file name, bytes, URL, author),
     * while texts and good flags only reach it through updateQuiz.
     */
    public MyQuizXml myQuizXml = new MyQuizXml();

    public MyCategoryEditItemQuizLayout(Context context) {
        super(context);
    }

    public MyCategoryEditItemQuizLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCategoryEditItemQuizLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyCategoryEditItemQuizLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must be called once before any value is loaded, since setQuizXml and the visibility helpers
     * dereference the row fields set here.
     */
    public void myLayoutInit(boolean inDialog, String langEn, String langHu, MyCategoryEditItemLayoutInterface myCategoryEditItemLayoutInterface) throws Throwable {
        this.myCategoryEditItemLayoutInterface = myCategoryEditItemLayoutInterface;
        this.inDialog = inDialog;
        this.langEn = langEn;
        this.langHu = langHu;

        LinearLayout form = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit_item_quiz);

        // The seven row layouts are cached here; every per-slot getter looks up its child view
        // inside one of these, so they must be set before the setup below.
        quizSubitem0LinearLayout = form.findViewById(R.id.quizSubitem0LinearLayout);
        quizSubitem1LinearLayout = form.findViewById(R.id.quizSubitem1LinearLayout);
        quizSubitem2LinearLayout = form.findViewById(R.id.quizSubitem2LinearLayout);
        quizSubitem3LinearLayout = form.findViewById(R.id.quizSubitem3LinearLayout);
        quizSubitem4LinearLayout = form.findViewById(R.id.quizSubitem4LinearLayout);
        quizSubitem5LinearLayout = form.findViewById(R.id.quizSubitem5LinearLayout);
        quizSubitem6LinearLayout = form.findViewById(R.id.quizSubitem6LinearLayout);

        // ----------------------------------------------------------------

        getAnswerSearchWordEditText(0).myInit(true, getAnswerSearchWordEditText(0), getAnswerSearchWordEditText(1), MyUtil.fordit(R.string.Question));
        // Slots 0 and 1 are both given the question and the good-answer edits, pairing them
        // through MyCategorySearchEditText's own init.
        getAnswerSearchWordEditText(1).myInit(false, getAnswerSearchWordEditText(0), getAnswerSearchWordEditText(1), MyUtil.fordit(R.string.Good_answer));

        // The question row carries no good flag and cannot be deleted.
        getGoodAnswerCheckBox(0).setVisibility(GONE);
        getDeleteAnswerImageButton(0).setVisibility(GONE);
        getAnswerSearchWordEditText(0).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(1).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(2).setHint("(" + MyUtil.fordit(R.string.Answer) + " 2)");
        getAnswerSearchWordEditText(2).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(3).setHint("(" + MyUtil.fordit(R.string.Answer) + " 3)");
        getAnswerSearchWordEditText(3).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(4).setHint("(" + MyUtil.fordit(R.string.Answer) + " 4)");
        getAnswerSearchWordEditText(4).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(5).setHint("(" + MyUtil.fordit(R.string.Answer) + " 5)");
        getAnswerSearchWordEditText(5).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(6).setHint("(" + MyUtil.fordit(R.string.Answer) + " 6)");
        getAnswerSearchWordEditText(6).setHintTextColor(SpecUtil.getWhite2());

        getAnswerSearchWordEditText(0).setImeOptions(6);
        getAnswerSearchWordEditText(1).setImeOptions(6);
        getAnswerSearchWordEditText(2).setImeOptions(6);
        getAnswerSearchWordEditText(3).setImeOptions(6);
        getAnswerSearchWordEditText(4).setImeOptions(6);
        getAnswerSearchWordEditText(5).setImeOptions(6);
        getAnswerSearchWordEditText(6).setImeOptions(6);

        getWordFlagImageButton(0).setImageResource(AppUtil.getEnFlagImageResource(langEn));
        getWordFlagImageButton(1).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(2).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(3).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(4).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(5).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(6).setImageResource(AppUtil.getEnFlagImageResource(langHu));
        getWordFlagImageButton(0).setVisibility(GONE);
        getWordFlagImageButton(1).setVisibility(GONE);
        getWordFlagImageButton(2).setVisibility(GONE);
        getWordFlagImageButton(3).setVisibility(GONE);
        getWordFlagImageButton(4).setVisibility(GONE);
        getWordFlagImageButton(5).setVisibility(GONE);
        getWordFlagImageButton(6).setVisibility(GONE);

        // Slot 1 is always the good answer: its box is checked and locked, and it has no delete
        // button.
        getGoodAnswerCheckBox(1).setChecked(true);
        getGoodAnswerCheckBox(1).setEnabled(false);
        getDeleteAnswerImageButton(1).setVisibility(GONE);

        // Wrong-answer boxes are hidden but still hold a checked state, which setQuizXml sets and
        // updateQuiz writes back unchanged.
        getGoodAnswerCheckBox(2).setVisibility(GONE);
        getGoodAnswerCheckBox(3).setVisibility(GONE);
        getGoodAnswerCheckBox(4).setVisibility(GONE);
        getGoodAnswerCheckBox(5).setVisibility(GONE);
        getGoodAnswerCheckBox(6).setVisibility(GONE);

        // ----------------------------------------------------------------

        {
            // Each image view opens the image menu for its own slot; the index is fixed in each
            // listener, so it must match the row it belongs to.
            getAnswerImageImageView(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(0);
                }
            });
            getAnswerImageImageView(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(1);
                }
            });
            getAnswerImageImageView(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(2);
                }
            });
            getAnswerImageImageView(3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(3);
                }
            });
            getAnswerImageImageView(4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(4);
                }
            });
            getAnswerImageImageView(5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(5);
                }
            });
            getAnswerImageImageView(6).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    operation_SELECT_IMAGE_CHOOSER(6);
                }
            });
        }


        // ----------------------------------------------------------------

        categoryItemMainLayout = form.findViewById(R.id.categoryItemMainLayout);

        // Pressing this reveals rows 2 to 4 for manual wrong answers; until then the label
        // explains that wrong answers come from other list items.
        wrongAnswersButton = (Button) form.findViewById(R.id.wrongAnswersButton);
        wrongAnswersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                visibleFirst4Answers();
            }
        });

        wrongAnswersTextView = (TextView) form.findViewById(R.id.wrongAnswersTextView);

        addAnswerImageButton = (ImageButton) form.findViewById(R.id.addAnswerImageButton);
        addAnswerImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addAnswer();
            }
        });


        // Only rows 2 to 6 get delete handlers, because the delete buttons of rows 0 and 1 are
        // hidden above.
        getDeleteAnswerImageButton(2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAnswer(2);
            }
        });
        getDeleteAnswerImageButton(3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAnswer(3);
            }
        });
        getDeleteAnswerImageButton(4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAnswer(4);
            }
        });
        getDeleteAnswerImageButton(5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAnswer(5);
            }
        });
        getDeleteAnswerImageButton(6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteAnswer(6);
            }
        });


        // ----------------------------------------------------------------

        timeMyComboBox = form.findViewById(R.id.timeMyComboBox);
        // Item codes are seconds as strings and "0" means no limit; "20" is only a default, which
        // setQuizXml replaces with the stored time.
        timeMyComboBox.clearItems();
        timeMyComboBox.addItem("0", MyUtil.fordit(R.string.Not_specified));
        timeMyComboBox.addItem("5", "5 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("10", "10 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("15", "15 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("20", "20 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("30", "30 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("40", "40 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("50", "50 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("60", "60 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("70", "70 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("80", "80 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("90", "90 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("100", "100 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("110", "110 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("120", "120 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("150", "150 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("180", "180 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("210", "210 " + MyUtil.fordit(R.string._2_secs_));
        timeMyComboBox.addItem("240", "240 " + MyUtil.fordit(R.string._2_secs_));

        timeMyComboBox.setSelectedItem("20");

        questionTypeMyComboBox = form.findViewById(R.id.questionTypeMyComboBox);
        // There is a single question type, coded "Q"; the build flag changes only its label.
        questionTypeMyComboBox.clearItems();
        if (AppConstants.isWORDZIEGO)
            questionTypeMyComboBox.addItem("Q", MyUtil.fordit(R.string.Quiz));
        else
            questionTypeMyComboBox.addItem("Q", MyUtil.fordit(R.string.Language_quiz));
        questionTypeMyComboBox.setSelectedItem("Q");

        // ----------------------------------------------------------------

        visibleNotEmptyAnswers();

        SpecUtil.addSubviewInCenter(this, form);
    }

    /**
     * Loads the row into the widgets, then decides from row 0 whether the manual wrong-answer rows
     * start opened.
     */
    public void myValueInit(MyCategoryEditDataStore sourceDS, int sourceRow) throws Throwable {
        this.sourceDS = sourceDS;
        this.sourceRow = sourceRow;
        myQuizXml.clear();
        // columns: 15 = quiz xml, 2 = word, 3 = translation
        if (sourceRow >= 0)
            setQuizXml(sourceDS.getStringValueAt(sourceRow, 15), sourceDS.getStringValueAt(sourceRow, 2), sourceDS.getStringValueAt(sourceRow, 3));

        // ----------------------------------------------------------

        if (sourceDS.getRowCount() > 0) {
            // Row 0 is always parsed here, whatever sourceRow is. If any of its slots 2 to 6 holds
            // text or an image URL, rows 2 to 4 are opened for this item too.
            String quizXml_0 = sourceDS.getStringValueAt(0, 15);
            String en_0 = sourceDS.getStringValueAt(0, 2);
            String hu_0 = sourceDS.getStringValueAt(0, 3);
            MyQuizXml myQuizXmls = new MyQuizXml();
            myQuizXmls.setQuizXml(quizXml_0, en_0, hu_0);
            boolean ok = false;
            // Stops at the first non-empty slot. For example, if only slot 5 has an image URL, ok
            // becomes true at z = 5.
            for (int z = 2; z <= 6; z++) {
                String textz = myQuizXmls.text(z);
                String image_urlz = myQuizXmls.image_url(z);
                if ((MyUtil.isEmpty(textz)) && (MyUtil.isEmpty(image_urlz))) {
                    //ok
                } else {
                    ok = true;
                    break;
                }
            }
            if (ok)
                visibleFirst4Answers();
        }

        // ----------------------------------------------------------

        SpecUtil.setLayoutWidth(categoryItemMainLayout, SpecUtil.getModuleLayoutWidth());
    }

    /**
     * Refreshes one slot's image view from myQuizXml, trying in-memory bytes first, then a
     * download by URL, and finally the blank "new image" icon.
     */
    private void myImageInit(int z) throws Throwable {
        int width = getAnswerImageImageView(z).getWidth();
        int height = getAnswerImageImageView(z).getHeight();
        // Before layout the view reports zero size, so the size is taken from its layout params to
        // scale or download at the right size.
        if ((width <= 0) || (height <= 0)) {
            width = SpecUtil.getLayoutWidth(getAnswerImageImageView(z));
            height = SpecUtil.getLayoutHeight(getAnswerImageImageView(z));
        }

        // -------------------------------------------------------------------

        if (myQuizXml.image_tmpdata(z) != null) {
            // Bytes picked in this session win over the URL, so a fresh selection shows without a
            // second download.
            BitmapDrawable drawable = SpecUtil.getScaledImage(myQuizXml.image_tmpdata(z), width, height);
            getAnswerImageImageView(z).setImageDrawable(drawable);
            return;
        }

        // -------------------------------------------------------------------

        if (MyUtil.isEmpty(myQuizXml.image_url(z)) == false) {
            // A failed download shows the error icon rather than the blank placeholder.
            MyImageDownload.downloadAndFillImage(getAnswerImageImageView(z), myQuizXml.image_url(z), R.drawable.icon_newimageerror, width, height);
            return;
        }

        // -------------------------------------------------------------------

        getAnswerImageImageView(z).setImageResource(R.drawable.icon_newimage);
    }

    /**
     * Removes wrong answer z by shifting every later slot down by one, moving text, good flag and
     * image alike, then clears slot 6 and hides the bottom visible row. With texts A,B,C,D,E in
     * slots 2 to 6, deleting 3 leaves A,C,D,E and an empty slot 6.
     */
    private void deleteAnswer(int z) {
        try {
            if (z < 6) {
                for (int i = z; i <= 5; i++) {
                    // Text is taken from the edit widget, while the image comes from myQuizXml via
                    // fileChanged, because images are stored only there.
                    String text_nm = getAnswerSearchWordEditText(i + 1).getText().toString();
                    getAnswerSearchWordEditText(i).setText(text_nm);
                    boolean isGood_nm = getGoodAnswerCheckBox(i + 1).isChecked();
                    getGoodAnswerCheckBox(i).setChecked(isGood_nm);
                    fileChanged(i, myQuizXml.image_tmpfilename(i + 1), myQuizXml.image_tmpdata(i + 1), myQuizXml.image_url(i + 1), myQuizXml.image_author(i + 1));
                }
            }
            // After any shift, the last slot is emptied so its old content does not appear
            // twice or stay saved.
            getAnswerSearchWordEditText(6).setText("");
            getGoodAnswerCheckBox(6).setChecked(false);
            fileChanged(6, null, null, null, null);

            // ---------------------------------------------------

            for (int i = 6; i >= 2; i--)
                if (getQuizSubitemLinearLayout(i).getVisibility() == View.VISIBLE) {
                    getQuizSubitemLinearLayout(i).setVisibility(View.GONE);
                    if (i == 2)
                        visibleNotEmptyAnswers();
                    break;
                }
        } catch (Throwable ex) {
            MyUtil.msgError(ex);
        }
    }

    /**
     * Compacts wrong answers so that empty slots (no text and no image URL) sit at the end, then
     * writes the widgets into myQuizXml.
     */
    public void shrink() {
        // Going from 6 down to 2 means each delete only pulls up slots that were already checked.
        // For 2..6 = "",A,"",B,"" the result is A,B and three empty slots.
        for (int z = 6; z >= 2; z--) {
            String text = text(z);
            String image_url = myQuizXml.image_url(z);
            if ((MyUtil.isEmpty(text)) && (MyUtil.isEmpty(image_url))) {
                deleteAnswer(z);
            }
        }
        // Row visibility follows the compacted content, whichever rows the deletes hid.
        visibleNotEmptyAnswers();
        updateQuiz();
    }

    // ----------------------------------------------------------

    private void visibleFirst4Answers() {
        // Row 1 is never hidden, so together with rows 2 to 4 this shows four answer rows. Rows 5
        // and 6 are left as they are.
        getQuizSubitemLinearLayout(2).setVisibility(View.VISIBLE);
        getQuizSubitemLinearLayout(3).setVisibility(View.VISIBLE);
        getQuizSubitemLinearLayout(4).setVisibility(View.VISIBLE);
        wrongAnswersButton.setVisibility(View.GONE);
        wrongAnswersTextView.setText(MyUtil.fordit(R.string.Wrong_answers_));
        addAnswerImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the first hidden row among 2 to 4. Rows 5 and 6 are never opened here, only by content
     * through visibleNotEmptyAnswer.
     */
    private void addAnswer() {
        for (int i = 2; i <= 4; i++)
            if (getQuizSubitemLinearLayout(i).getVisibility() == View.GONE) {
                getQuizSubitemLinearLayout(i).setVisibility(View.VISIBLE);
                break;
            }
        // The label and button switch to manual mode even when rows 2 to 4 were already all
        // visible.
        wrongAnswersButton.setVisibility(View.GONE);
        wrongAnswersTextView.setText(MyUtil.fordit(R.string.Wrong_answers_));
    }

    // ----------------------------------------------------------

    private void visibleNotEmptyAnswers() {
        boolean isVisible = false;
        // The loop never breaks, because each visibleNotEmptyAnswer call also sets its own row's
        // visibility.
        for (int i = 2; i <= 6; i++) {
            if (visibleNotEmptyAnswer(i))
                isVisible = true;
        }

        // ------------------------------------------------------

        if (isVisible == false) {
            wrongAnswersButton.setVisibility(View.VISIBLE);
            wrongAnswersTextView.setText(MyUtil.fordit(R.string.Wrong_answers_are_formed_from_other_items_in_the_list));
            addAnswerImageButton.setVisibility(View.GONE);
        } else {
            wrongAnswersButton.setVisibility(View.GONE);
            wrongAnswersTextView.setText(MyUtil.fordit(R.string.Wrong_answers_));
            addAnswerImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A row counts as filled when it has text or an image URL. Image bytes alone without a URL do
     * not count.
     */
    private boolean visibleNotEmptyAnswer(int i) {
        String text = text(i);
        String image_url = myQuizXml.image_url(i);
        if ((MyUtil.isEmpty(text)) && (MyUtil.isEmpty(image_url))) {
            getQuizSubitemLinearLayout(i).setVisibility(View.GONE);
            return false;
        } else {
            getQuizSubitemLinearLayout(i).setVisibility(View.VISIBLE);
            return true;
        }
    }

    // ----------------------------------------------------------

    private LinearLayout getQuizSubitemLinearLayout(int z) {
        // Any index other than 0 to 5, including negatives or values above 6, falls through to row
        // 6.
        if (z == 0)
            return quizSubitem0LinearLayout;
        else if (z == 1)
            return quizSubitem1LinearLayout;
        else if (z == 2)
            return quizSubitem2LinearLayout;
        else if (z == 3)
            return quizSubitem3LinearLayout;
        else if (z == 4)
            return quizSubitem4LinearLayout;
        else if (z == 5)
            return quizSubitem5LinearLayout;
        else
            return quizSubitem6LinearLayout;
    }

    private ImageButton getWordFlagImageButton(int z) {
        return (ImageButton) getQuizSubitemLinearLayout(z).findViewById(R.id.wordFlagImageButton);
    }

    private CheckBox getGoodAnswerCheckBox(int z) {
        return (CheckBox) getQuizSubitemLinearLayout(z).findViewById(R.id.goodAnswerCheckBox);
    }

    private MyCategorySearchEditText getAnswerSearchWordEditText(int z) {
        return (MyCategorySearchEditText) getQuizSubitemLinearLayout(z).findViewById(R.id.answerSearchWordEditText);
    }

    private ImageButton getDeleteAnswerImageButton(int z) {
        return (ImageButton) getQuizSubitemLinearLayout(z).findViewById(R.id.deleteAnswerImageButton);
    }

    private ImageView getAnswerImageImageView(int z) {
        return (ImageView) getQuizSubitemLinearLayout(z).findViewById(R.id.answerImageImageView);
    }

    // ----------------------------------------------------------

    private String text(int z) {
        // Reads the live edit text, not myQuizXml, so it reflects unsaved typing.
        return getAnswerSearchWordEditText(z).getText().toString();
    }

    private boolean isGoodAnswer(int z) {
        return getGoodAnswerCheckBox(z).isChecked();
    }

    // ----------------------------------------------------------

    public String getEn() {
        // The question text, slot 0.
        return (text(0));
    }

    public String getHu() {
        // The good answer text, slot 1.
        return (text(1));
    }

    // ----------------------------------------------------------

    public void fileChanged(int z, String tmpFileName, byte[] tmpData, String url, String author) throws Throwable {
        myQuizXml.setImage(z, tmpFileName, tmpData, url, author);
        myImageInit(z);
    }

    // ----------------------------------------------------------

    public void updateQuiz() {
        String timeSec = (String) timeMyComboBox.getSelectedItemCode();
        myQuizXml.setTimeSec(timeSec);

        for (int z = 0; z <= 6; z++) {
            myQuizXml.setText(z, text(z));
            myQuizXml.setGood(z, isGoodAnswer(z));
        }
    }

    // ----------------------------------------------------------

    public String getQuizXml() throws Throwable {
        // Syncing first makes the returned XML include any edits made since the last load.
        updateQuiz();
        return (myQuizXml.getQuizXml());
    }

    /**
     * Parses the XML, with word and translation passed alongside, then pushes time, texts, flags
     * and images into the widgets in slot order, and only afterwards recomputes visibility, which
     * reads those texts.
     */
    public void setQuizXml(String quizxml, String word, String translation) throws Throwable {
        myQuizXml.setQuizXml(quizxml, word, translation);

        // ---------------------------------------------------------------

        timeMyComboBox.setSelectedItem(myQuizXml.getTimeSec());
        for (int z = 0; z <= 6; z++) {
            getAnswerSearchWordEditText(z).setText(myQuizXml.text(z));
            getGoodAnswerCheckBox(z).setChecked(myQuizXml.isGoodAnswer(z));
            // The values are read back from myQuizXml and passed to fileChanged, which stores them
            // again and redraws each slot's image.
            fileChanged(z, myQuizXml.image_tmpfilename(z), myQuizXml.image_tmpdata(z), myQuizXml.image_url(z), myQuizXml.image_author(z));
        }
        visibleNotEmptyAnswers();
    }

    // ----------------------------------------------------------

    public boolean checkCategoryItemWord() {
        // Fails only when both the question and the good answer are empty. A single filled field
        // is accepted.
        String en = getEn();
        String hu = getHu();

        // --------------------------------------------------------

        if ((MyUtil.isEmpty(en)) && (MyUtil.isEmpty(hu))) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_));
            getAnswerSearchWordEditText(0).requestFocus();
            return false;
        }

        // --------------------------------------------------------

        return true;
    }

    // ----------------------------------------------------------

    private boolean canAddImage(int z) {
        // The module key is the program type plus "IMG", with an empty prefix in the ENHU build;
        // operation_BUY_IMAGE builds the same key.
        String programType = "";
        if (AppConstants.isENHU_VERSION() == false)
            programType = AppUtil.getProgramType();
        if (MyRegUtil.getMyReg().isRegisteredByShareware(programType + "IMG"))
            return (true);

        // -----------------------------------------------------------------------------------

        if ((sourceRow > 0) && (MyUtil.isEmpty(myQuizXml.image_url(z)) == false))
            return (true);

        // -----------------------------------------------------------------------------------

        // free mode: at most 10 images per word list (column 12 = image url)
        int size = 0;
        // Stops as soon as ten rows with a column 12 URL are found. With exactly ten, the check
        // fails at the tenth; with nine, the loop ends and an image is allowed.
        for (int i = 0; i < sourceDS.getRowCount(); i++) {
            String image_url = sourceDS.getStringValueAt(i, 12);
            if (MyUtil.isEmpty(image_url) == false)
                size++;
            if (size >= 10)
                return (false);
        }
        return (true);
    }

    /**
     * Opens the image menu for slot z. When images are allowed and the slot is empty, it skips the
     * menu and goes straight to the search.
     */
    private void operation_SELECT_IMAGE_CHOOSER(final int z) {
        MyAlert myAlert = new MyAlert(MyUtil.fordit(R.string.Image));

        if (canAddImage(z)) {
            if (MyUtil.isEmpty(myQuizXml.image_url(z))) {
                try {
                    operation_SELECT_IMAGE(z);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
                return;
            }

            // -----------------------------------------------------------------------------------

            myAlert.addButton(MyUtil.replaceAll(MyUtil.fordit(R.string.Pick_image), ":", "") + " - Pixabay.com", () -> {
                try {
                    operation_SELECT_IMAGE(z);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });
        } else
            myAlert.addButton(MyUtil.fordit(R.string.Pick_image), () -> {
                try {
                    operation_BUY_IMAGE();
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });

        // -----------------------------------------------------------------------------------

        if (MyUtil.isEmpty(myQuizXml.image_url(z)) == false)
            myAlert.addButton(MyUtil.fordit(R.string.Information), () -> operation_IMAGE_INFORMATION(z));

        // -----------------------------------------------------------------------------------


        if (MyUtil.isEmpty(myQuizXml.image_url(z)) == false)
            myAlert.addButton(MyUtil.fordit(R.string.Delete), () -> {
                try {
                    operation_DELETE_IMAGE(z);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            });

        // -----------------------------------------------------------------------------------

        myAlert.addCancelButton();
        myAlert.show();
    }

    /**
     * Shows the slot's image URL under "Name" and its stored author under "Information".
     */
    private void operation_IMAGE_INFORMATION(final int z) {
        String infoStr = "";

        // --------------------------------------------------------

        infoStr = infoStr + MyUtil.fordit(R.string.Name) + ": " + myQuizXml.image_url(z) + "\n";
        infoStr = infoStr + MyUtil.fordit(R.string.Information) + ": " + myQuizXml.image_author(z) + "\n";

        // --------------------------------------------------------

        MyUtil.msgInfo(MyUtil.fordit(R.string.Image), infoStr);
    }

    /**
     * Clearing all four image fields resets the view to the blank icon through myImageInit.
     */
    private void operation_DELETE_IMAGE(final int z) throws Throwable {
        fileChanged(z, null, null, null, null);
    }

    private void operation_SELECT_IMAGE(final int z) throws Throwable {
        // Scrolls the edit list to position sourceRow + 1 before the search opens.
        myCategoryEditItemLayoutInterface.getCategoryEditListView().setSelection(sourceRow + 1);

        // ---------------------------------------------------------------

        MyImageSearchSelectDialogInterface myImageSearchSelectDialogInterface = new MyImageSearchSelectDialogInterface() {
            @Override
            public void resultOfMyImageSearchSelectDialogInterface(String tmpFileName, byte[] tmpData, String url, String author) {
                try {
                    fileChanged(z, tmpFileName, tmpData, url, author);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }
        };

        // ---------------------------------------------------------------

        String autoComplete = text(z);
        // Only single-word text is passed as the search prefill. For example, "apple" is kept,
        // while "red apple" becomes null.
        if ((autoComplete != null) && (MyUtil.isContains(autoComplete, " ")))
            autoComplete = null;

        // ---------------------------------------------------------------

        if (inDialog)
            new MyImageSearchSubPanelDialog("", autoComplete, myImageSearchSelectDialogInterface).show();
        else
            AppUIUtil.openImageSearchSubPanel("", autoComplete, myImageSearchSelectDialogInterface);
    }

    /**
     * Opens the purchase dialog for the same module key that canAddImage checks, so both must
     * change together.
     */
    private void operation_BUY_IMAGE() throws Throwable {
        String programType = "";
        if (AppConstants.isENHU_VERSION() == false)
            programType = AppUtil.getProgramType();
        MyVector myVector = new MyVector().addAgain(programType + "IMG");
        MyPaySharewareModulesDialog myPaySharewareModulesDialog = new MyPaySharewareModulesDialog(getContext(), myVector, MyUtil.fordit(R.string.In_free_mode__max__10_pictures_per_word_list_can_be_set), null);
        myPaySharewareModulesDialog.show();
    }

    // ----------------------------------------------------------

}
