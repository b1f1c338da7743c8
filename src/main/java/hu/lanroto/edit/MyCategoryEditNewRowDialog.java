/*
 * Dialog that creates or edits one row of a MyCategoryEditDataStore, where a sourceRow of -1 means
 * a new row. The constructor builds the form at once, embedding either a quiz item layout or a
 * word item layout depending on the quiz flag, each loaded from the same store and row. OK calls
 * saveRow. It appends a row if needed, lets the layout validate, writes the values into fixed
 * store columns, flags the change through the callback interface, and then refreshes the list and
 * selects the row. Cancel only dismisses, and show() moves focus to the English or Hungarian field
 * for word rows.
 */
package hu.lanroto.edit;

import android.widget.Button;
import android.widget.LinearLayout;

import hu.lanroto.R;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.uiutil.MyDialog;
import hu.lanroto.util.MyUtil;

public final class MyCategoryEditNewRowDialog extends MyDialog
{
    
    /**
     * Store that the embedded layout reads the row from and that saveRow writes the edited values
     * back into.
     */
    private MyCategoryEditDataStore                categoryEditDS;
    private String                                 langEn;
    private String                                 langHu;
    
    /**
     * Parsed from the constructor's string argument and never reassigned; it decides which of the
     * two layouts below loadForm builds, and the other layout stays null.
     */
    private boolean                                isQuiz           = false;
    /**
     * -1 means a new row: it sets the "New" title and makes saveRow append a row. Any other value
     * is the index of the row being modified.
     */
    private int                                    sourceRow        = 0;
    private MyCategoryEditItemLayout               myCategoryEditItemLayout;
    private MyCategoryEditItemQuizLayout           myCategoryEditItemQuizLayout;
    
    private MyCategoryEditItemLayoutInterface      myCategoryEditItemLayoutInterface;   // lásd a CategoryItemLayout-nál
                                                                                       
    /**
     * Decides whether show() focuses the English or the Hungarian search field; quiz dialogs
     * ignore it.
     */
    private boolean                                startWithEn      = false;
    
    /**
     * The form is built inside the constructor, so any Throwable from loadForm propagates out of
     * it.
     */
    public MyCategoryEditNewRowDialog(String langEn, String langHu, String isQuiz, MyCategoryEditDataStore categoryEditDS,
                                      int sourceRow, MyCategoryEditItemLayoutInterface myCategoryEditItemLayoutInterface, boolean startWithEn) throws Throwable
    {
        super(MyUtil.curContext);
        this.langEn = langEn;
        this.langHu = langHu;
        this.isQuiz = MyUtil.stringToBoolean(isQuiz);
        this.categoryEditDS = categoryEditDS;
        this.sourceRow = sourceRow;
        this.myCategoryEditItemLayoutInterface = myCategoryEditItemLayoutInterface;
        this.startWithEn = startWithEn;
        loadForm();
    }
    
    public void loadForm() throws Throwable
    {
        // title
        if (sourceRow == -1)
            this.setTitle(MyUtil.fordit(R.string.New));
        else
            this.setTitle(MyUtil.fordit(R.string.Modify));
        
        // layout row item
        LinearLayout xl = SpecUtil.loadLayoutFromXML(R.layout.layout_category_edit_new_row_dialog);
        this.setContentView(xl);
        LinearLayout newRowLinearLayout = xl.findViewById(R.id.newRowLinearLayout);
        if (isQuiz)
        {
            myCategoryEditItemQuizLayout = new MyCategoryEditItemQuizLayout(MyUtil.curContext);
            myCategoryEditItemQuizLayout.myLayoutInit(true, langEn, langHu, myCategoryEditItemLayoutInterface);
            myCategoryEditItemQuizLayout.myValueInit(categoryEditDS, sourceRow);
            SpecUtil.addSubviewInCenter(newRowLinearLayout, myCategoryEditItemQuizLayout);
        }
        else
        {
            myCategoryEditItemLayout = new MyCategoryEditItemLayout(MyUtil.curContext);
            // Inside this branch isQuiz is false, so the flag string passed here is "N".
            myCategoryEditItemLayout.myLayoutInit(true, langEn, langHu, ((isQuiz) ? ("Y") : ("N")), myCategoryEditItemLayoutInterface, true);
            myCategoryEditItemLayout.myValueInit(categoryEditDS, sourceRow);
            SpecUtil.addSubviewInCenter(newRowLinearLayout, myCategoryEditItemLayout);
        }
        
        // cancel gomb
        Button cancelButton = xl.findViewById(R.id.cancelButton);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(v -> dismiss());
        
        // OK gomb
        Button okButton = xl.findViewById(R.id.okButton);
        okButton.setClickable(true);
        okButton.setOnClickListener(v -> saveRow());
        
        // The minimum width is the rendered width of 50 "x" characters in the OK button's text
        // style, so the dialog grows with the font size. Quiz dialogs take the same value as their
        // minimum height, which makes them at least square.
        int wi = SpecUtil.getStringWidth(okButton, MyUtil.replicate("x", 50));
        xl.setMinimumWidth(wi);
        if (isQuiz)
        {
            xl.setMinimumHeight(wi);
        }
    }
    
    public void saveRow()
    {
        try
        {
            if (isQuiz)
            {
                if (sourceRow == -1)
                {
                    // addRowWithNulls returns the index of the appended row, and it is copied into
                    // the layout so both refer to the same row. The row is appended before
                    // validation, so after a failed validation it remains and a later OK reuses it
                    // rather than appending another.
                    sourceRow = categoryEditDS.addRowWithNulls();
                    myCategoryEditItemQuizLayout.sourceRow = sourceRow;
                }
                
                // When validation fails, nothing is written and the dialog stays open.
                if (myCategoryEditItemQuizLayout.checkCategoryItemWord() == false)
                {
                    return;
                }
                
                // shrink all images
                myCategoryEditItemQuizLayout.shrink();
                
                // check filenames, create files as necessary, save
                for (int i = 0; i <= 6; i++)
                {
                    // The loop visits image slots 0 to 6, seven in all, and reads each slot's
                    // temporary file name, data and author from myQuizXml.
                    String tmpfn = myCategoryEditItemQuizLayout.myQuizXml.image_tmpfilename(i);
                    byte[] tmpdt = myCategoryEditItemQuizLayout.myQuizXml.image_tmpdata(i);
                    myCategoryEditItemQuizLayout.myQuizXml.image_url(i);
                    String iauthor = myCategoryEditItemQuizLayout.myQuizXml.image_author(i);
                    
                    // Only slots with a temporary file name are written. Their data goes through
                    // convertBigImage(MyImageDownload.maxImageWidth, maxImageLength) and is saved
                    // under the file name derived from tmpfn. fileChanged then records that name
                    // with the slot's author.
                    if (!MyUtil.isEmpty(tmpfn))
                    {
                        MyUtil.saveToFile(SpecUtil.convertBigImage(tmpdt, MyImageDownload.maxImageWidth, MyImageDownload.maxImageLength), MyImageDownload.getImageFileName(tmpfn, true), false);
                        // állítsuk az uj fájl nevet a resulthoz
                        myCategoryEditItemQuizLayout.fileChanged(i, null, null, tmpfn, iauthor);
                    }
                }
                
                // Quiz rows store no word code, so column 0 is cleared. Only image slot 0 goes
                // into the single-image columns 10 to 13, and the string from getQuizXml goes into
                // column 15.
                categoryEditDS.setValueAt(null, sourceRow, 0);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.getEn(), sourceRow, 2);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.getHu(), sourceRow, 3);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.myQuizXml.image_tmpfilename(0), sourceRow, 10);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.myQuizXml.image_tmpdata(0), sourceRow, 11);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.myQuizXml.image_url(0), sourceRow, 12);
                categoryEditDS.setValueAt(myCategoryEditItemQuizLayout.myQuizXml.image_author(0), sourceRow, 13);
                String quizXml = myCategoryEditItemQuizLayout.getQuizXml();
                categoryEditDS.setValueAt(quizXml, sourceRow, 15);
                
            }
            else
            {
                if (sourceRow == -1)
                {
                    sourceRow = categoryEditDS.addRowWithNulls();
                    myCategoryEditItemLayout.sourceRow = sourceRow;
                }
                
                myCategoryEditItemLayout.enTextChanged(); // force actualizing
                myCategoryEditItemLayout.huTextChanged(); // force actualizing
                
                if (myCategoryEditItemLayout.checkCategoryItemWord() == false)
                {
                    return;
                }
                
                // Column layout shared with the quiz branch: 0 is the word code, 2 English, 3
                // Hungarian, and 10 to 13 the image temp file name, temp data, URL and author.
                // Column 14 holds "Y" or "N" for whether the temp image was edited.
                categoryEditDS.setValueAt(myCategoryEditItemLayout.word_code, sourceRow, 0);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.getEn(), sourceRow, 2);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.getHu(), sourceRow, 3);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.image_tmpfilename, sourceRow, 10);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.image_tmpdata, sourceRow, 11);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.image_url, sourceRow, 12);
                categoryEditDS.setValueAt(myCategoryEditItemLayout.image_author, sourceRow, 13);
                categoryEditDS.setValueAt((myCategoryEditItemLayout.image_tmp_is_edited ? ("Y") : ("N")), sourceRow, 14);
            }
            
            // This point is reached only after a successful write. The list is then refreshed, and
            // position sourceRow + 1 is marked and selected, so store row 4 becomes list position
            // 5.
            myCategoryEditItemLayoutInterface.setCategoryItemChanged(true);
                        
            ((MyCategoryEditListView) myCategoryEditItemLayoutInterface.getCategoryEditListView()).myRefresh(false);
            ((MyCategoryEditListView) myCategoryEditItemLayoutInterface.getCategoryEditListView()).setLastClickedPosition(sourceRow + 1);
            ((MyCategoryEditListView) myCategoryEditItemLayoutInterface.getCategoryEditListView()).setSelection(sourceRow + 1);
            
            // Dismissal happens only on success. A validation failure returns early and an
            // exception lands in the catch, and both leave the dialog open.
            dismiss();
            
        }
        catch (Throwable e)
        {
            // Any Throwable from saving, including the image file writes, is reported through
            // msgError instead of leaving the click handler.
            MyUtil.msgError(e);
        }
    }
    
    @Override
    public void show()
    {
        super.show();
        // Focus and the keyboard are requested in a task posted after super.show(). Quiz dialogs
        // skip this because only the word layout is consulted for search fields.
        MyUtil.post(() -> {
            if (!isQuiz)
            {
                if (startWithEn)
                {
                    myCategoryEditItemLayout.enSearchWordEditText.requestFocus();
                    SpecUtil.showKeyboard(MyUtil.curContext, myCategoryEditItemLayout.enSearchWordEditText);
                }
                else
                {
                    myCategoryEditItemLayout.huSearchWordEditText.requestFocus();
                    SpecUtil.showKeyboard(MyUtil.curContext, myCategoryEditItemLayout.huSearchWordEditText);
                }
            }
        });
        
    }
    
}
