/*
 * Header row view for the category list: each constructor inflates layout_category_header and adds
 * it centred into itself, and myValueInit sets the header text. exportRecomm shows an alert whose
 * export action writes an XML file to recomm.xml under the sdcard path. The file lists every
 * custom category in one folder with its origin data and word count.
 */
package hu.lanroto.learn;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

public class MyCategoryHeaderLayout extends LinearLayout
{

    LinearLayout categoryHeaderTopLinearLayout;
    TextView categoryHeaderTextView;

    /**
     * Inflated header layout; the two fields above are views looked up inside it by myLayoutInit.
     */
    LinearLayout categoryHeaderLayout;

    /**
     * All four constructors call myLayoutInit, so the header content exists however the view is
     * created.
     */
    public MyCategoryHeaderLayout(Context context)
    {
        super(context);

        //
        this.myLayoutInit();
        //

    }

    public MyCategoryHeaderLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        //
        this.myLayoutInit();
        //

    }

    public MyCategoryHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        //
        this.myLayoutInit();
        //

    }

    public MyCategoryHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        //
        this.myLayoutInit();
        //

    }

    public void myLayoutInit()
    {

        categoryHeaderLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_category_header);
        categoryHeaderTopLinearLayout = (LinearLayout) categoryHeaderLayout.findViewById(R.id.categoryHeaderTopLinearLayout);
        categoryHeaderTextView = (TextView) categoryHeaderLayout.findViewById(R.id.categoryHeaderTextView);

        // adds the loaded layout to this view
        SpecUtil.addSubviewInCenter(this, categoryHeaderLayout);

    }

    /**
     * A Spanned value is shown as it is. Any other value is turned into a string with value + "",
     * so null becomes the text null, and then passed through MyDocument.fromHtml. Both paths use
     * the SPANNABLE buffer type.
     */
    public void myValueInit(Object value, String groupNickname, String groupQuizId) throws Throwable
    {

        if (value instanceof Spanned)
        {
            this.categoryHeaderTextView.setText((Spanned) value, TextView.BufferType.SPANNABLE);
        }
        else
        {
            this.categoryHeaderTextView.setText(MyDocument.fromHtml(value + "", this.categoryHeaderTextView), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Shows an alert whose export button builds the whole XML in memory, saves it and shows a
     * toast with the path; cancel does nothing. Errors during export are reported, and nothing is
     * saved if building fails first.
     */
    public void exportRecomm(String folder_name)
    {

        MyAlert alert = new MyAlert();
        //----------------------------------------------------------------
        final String _folder_name = folder_name;
        {
            alert.addButton("Export shared XML", () ->
            {
                String orig_module_code = "";
                try
                {
                    String recommString = "";

                    // The root element carries the folder name escaped with htmlEncode, plus fixed
                    // image and colour attributes.
                    recommString = recommString + "<recomm"
                            + " group_name=\"" + MyUtil.htmlEncode(_folder_name) + "\""
                            + " group_image_url=\"...\""
                            + " group_background_color=\"MyBlue2\""

                            + " >\n";

                    //
                    Integer reg_email_id = MyUtil.stringToInt(AppUtil.getSysDataDb().getProperty("REG_EMAIL_ID", "0"));

                    // Only the CUSTOM learn categories are scanned. REG_EMAIL_ID, read just above
                    // with the default "0", becomes the origin id for rows that have no recorded
                    // origin.
                    String tableName = "CUSTOM";

                    MyDataStore ds = AppUtil.getSysDataDb().getLearnCategories(tableName, null);

                    for (int i = 0; i < ds.getRowCount(); i++)
                    {
                        String r_folder_name = ds.getStringValueAt(i, "folder_name");
                        // A null folder name becomes empty so that equalsIgnoreCase can be called
                        // on it. The match ignores case, so a row in folder animals matches the
                        // folder name Animals.
                        if (r_folder_name == null)
                        {
                            r_folder_name = "";
                        }

                        // ha egyenlő folder - el
                        if (r_folder_name.equalsIgnoreCase(_folder_name))
                        {
                            String module_code = ds.getStringValueAt(i, "module_code");
                            String category_code = ds.getStringValueAt(i, "category_code");
                            String name = ds.getStringValueAt(i, "name");
                            String lang1 = ds.getStringValueAt(i, "lang1");
                            String lang2 = ds.getStringValueAt(i, "lang2");
                            String is_quiz = ds.getStringValueAt(i, "is_quiz");
                            String image_url = ds.getStringValueAt(i, "image_url");
                            String orig_program_type = ds.getStringValueAt(i, "orig_program_type");
                            orig_module_code = ds.getStringValueAt(i, "orig_module_code");
                            String orig_category_code = ds.getStringValueAt(i, "orig_category_code");
                            Integer orig_reg_email_id = ds.getIntegerValueAt(i, "orig_reg_email_id");

                            //
                            if (MyUtil.isEmpty(orig_module_code))
                            {
                                // A row without a recorded origin module is its own origin. For
                                // module M1 and category C1, it exports orig_module_code M1,
                                // orig_category_code C1, the current program type and the stored
                                // REG_EMAIL_ID.
                                orig_module_code = module_code;
                                orig_category_code = category_code;
                                orig_program_type = AppUtil.getProgramType();
                                orig_reg_email_id = reg_email_id;
                            }

                            //
                            if (image_url == null)
                            {
                                // Null strings are replaced with empty ones, because concatenation
                                // would otherwise write the text null into the attributes.
                                image_url = "";
                            }

                            if (orig_program_type == null)
                            {
                                orig_program_type = "";
                            }

                            if (orig_module_code == null)
                            {
                                orig_module_code = "";
                            }

                            if (orig_category_code == null)
                            {
                                orig_category_code = "";
                            }

                            //
                            if (MyUtil.isEmpty(lang1))
                            {
                                // A missing language falls back to the default study language for
                                // lang1 and the default interface language for lang2.
                                lang1 = MyLanguageUtil.getDefStudyLanguage();
                            }

                            if (MyUtil.isEmpty(lang2))
                            {
                                lang2 = MyLanguageUtil.getDefPrgInterfaceLanguage();
                            }

                            //
                            name = MyUtil.htmlEncode(MyUtil.replaceAll(name, "\"", "'"));

                            // task_count records the category's word count from getLearnWordCount,
                            // called with null as the third argument. The name above had its
                            // double quotes turned into apostrophes before encoding.
                            int studyWordCount = AppUtil.getSysDataDb().getLearnWordCount(module_code, category_code, null);

                            //
                            recommString = recommString + "<item"
                                    + " name=\"" + name + "\""
                                    + " lang1=\"" + lang1 + "\""
                                    + " lang2=\"" + lang2 + "\""
                                    + " is_quiz=\"" + is_quiz + "\""
                                    + " image_url=\"" + MyUtil.htmlEncode(image_url) + "\""
                                    + " task_count=\"" + studyWordCount + "\""
                                    + " orig_program_type=\"" + orig_program_type + "\""
                                    + " orig_module_code=\"" + orig_module_code + "\""
                                    + " orig_category_code=\"" + orig_category_code + "\""
                                    + " orig_reg_email_id=\"" + orig_reg_email_id + "\""
                                    + " />\n";
                        }
                    }

                    //
                    recommString = recommString + "</recomm>\n";

                    //
                    final String outPath = MyDbUtil.getSdcardPath() + "/LanroTo/recomm.xml";

                    // Saved as UTF-8 to recomm.xml under the sdcard path, and the toast shows the
                    // full path.
                    MyUtil.saveToFile(recommString, outPath, "UTF-8", false);
                    MyUtil.myToast(MyUtil.fordit("Exported") + " : " + outPath);
                    //
                }
                catch (Throwable e)
                {
                    MyUtil.msgError(e);
                }
            });
            //------------------------------------------------------------------
        }

        {

            alert.addCancelButton();
            alert.show();
        }

    }

}
