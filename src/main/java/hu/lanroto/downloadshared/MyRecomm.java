/*
 * Holds one recommendation record as public fields, loaded either by id through the system data
 * database or from a given row of an already fetched MyDataStore. Both loading constructors go
 * through fill, which copies each column by its lowercase name; the no-argument constructor leaves
 * every field at its default of 0 or null.
 */
package hu.lanroto.downloadshared;

import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyDataStore;

import java.text.ParseException;

public class MyRecomm {

    public int id = 0;
    public String group_name = null;
    public String group_image_url = null;
    public String group_background_color = null;
    public String name = null;
    public String author = null;
    public String author_image_url = null;
    public String image_url = null;
    public int task_count = 0;
    public String orig_program_type = null;
    public String orig_module_code = null;
    public String orig_category_code = null;
    public int orig_reg_email_id = 0;
    public String lang1 = null;
    public String lang2 = null;
    public String is_quiz = null;
    public int order_num = 0;


    public MyRecomm() {
    }

    /**
     * Only the first row of the lookup result is used; when the database returns null or no rows,
     * the object keeps its defaults, so a missing record shows up as id 0 and null strings rather
     * than as an exception.
     */
    public MyRecomm(int idI) throws Throwable {
        MyDataStore dsT = AppUtil.getSysDataDb().getRecomms(idI);
        if ((dsT != null) && (dsT.getRowCount()>0)) {
            fill(dsT,0);
        }
    }

    public MyRecomm(MyDataStore dsI, int rowIndexI) throws Throwable {
        fill(dsI,rowIndexI);
    }

    /**
     * A ParseException raised while reading stops filling part-way, leaving the later fields at
     * their earlier values.
     */
    private void fill(MyDataStore dsI, int rowIndexI) throws ParseException {
        id = dsI.getIntegerValueAt(rowIndexI, "id");
        group_name = dsI.getStringValueAt(rowIndexI, "group_name");
        group_image_url = dsI.getStringValueAt(rowIndexI, "group_image_url");
        group_background_color = dsI.getStringValueAt(rowIndexI, "group_background_color");
        name = dsI.getStringValueAt(rowIndexI, "name");
        author = dsI.getStringValueAt(rowIndexI, "author");
        author_image_url = dsI.getStringValueAt(rowIndexI, "author_image_url");
        image_url = dsI.getStringValueAt(rowIndexI, "image_url");
        task_count = dsI.getIntegerValueAt(rowIndexI, "task_count");
        orig_program_type = dsI.getStringValueAt(rowIndexI, "orig_program_type");
        orig_module_code = dsI.getStringValueAt(rowIndexI, "orig_module_code");
        orig_category_code = dsI.getStringValueAt(rowIndexI, "orig_category_code");
        orig_reg_email_id = dsI.getIntegerValueAt(rowIndexI, "orig_reg_email_id");
        lang1 = dsI.getStringValueAt(rowIndexI, "lang1");
        lang2 = dsI.getStringValueAt(rowIndexI, "lang2");
        is_quiz = dsI.getStringValueAt(rowIndexI, "is_quiz");
        order_num = dsI.getIntegerValueAt(rowIndexI, "order_num");
    }

}
