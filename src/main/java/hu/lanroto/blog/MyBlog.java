/*
 * Holds one blog or news entry and fills it from a row of a MyDataStore: either a row passed in,
 * or the first row the system database returns from getBlogs for an id. fill reads each column by
 * name. Date columns are parsed with MyUtil.getInstallDateTime; a parse failure is reported
 * through MyUtil.msgError and leaves that date null instead of stopping the load. Empty flag
 * columns fall back to not notified, not read and visible.
 */
package hu.lanroto.blog;

import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

import java.text.ParseException;
import java.util.Date;

public class MyBlog {
    public int id = 0;
    public String title;
    public String subtitle;
    public String text;
    public String code;
    public Date valid_to_datetime;
    /**
     * Defaults to the current time only for entries built with the no-argument constructor; fill
     * resets it to null and sets it only from a parseable column value.
     */
    public Date received_datetime = MyUtil.getTodayNow();
    public boolean isNotified = false;
    public boolean isRead = false;
    public boolean isVisible = true;
    public Date popup_from_datetime;
    public Date popup_to_datetime;
    /**
     * Minimum days since first install before this entry may pop up; 0 means no minimum, and
     * MyBlogCheckThread checks only positive values.
     */
    public int popup_days_from_install = 0;
    public int popup_days_from_last_install = 0;

    public MyBlog() {
        super();
    }

    /**
     * Loads the entry with the given id. If the lookup returns null or no rows, the fields keep
     * their declared defaults, for example id stays 0 and isVisible stays true.
     */
    public MyBlog(int pID) throws Throwable {
        super();
        MyDataStore dstText = AppUtil.getSysDataDb().getBlogs(pID, null);
        if (dstText != null && dstText.getRowCount() > 0) {
            fill(dstText, 0);
        }
    }

    public MyBlog(MyDataStore pDstData, int nRow) throws Throwable {
        super();
        fill(pDstData, nRow);
    }

    /**
     * Overwrites every field from row nRow, so the same object shows nothing left over from an
     * earlier state.
     */
    private void fill(MyDataStore pDstData, int nRow) throws ParseException {
        String lVal = null;
        id = pDstData.getIntegerValueAt(nRow, "id");
        code = pDstData.getStringValueAt(nRow, "code");
        title = pDstData.getStringValueAt(nRow, "title");
        subtitle = pDstData.getStringValueAt(nRow, "subtitle");
        text = pDstData.getStringValueAt(nRow, "text");

        // Reset before reading, so an empty column or a failed parse leaves null rather than the
        // construction-time timestamp.
        received_datetime = null;
        lVal = pDstData.getStringValueAt(nRow, "received_datetime");
        if (!MyUtil.isEmpty(lVal)) {
            try {
                received_datetime = MyUtil.getInstallDateTime(lVal);
            } catch (Exception e) {
                MyUtil.msgError(e);
            }
        }

        valid_to_datetime = null;
        lVal = pDstData.getStringValueAt(nRow, "valid_to_datetime");
        if (!MyUtil.isEmpty(lVal)) {
            try {
                valid_to_datetime = MyUtil.getInstallDateTime(lVal);
            } catch (Exception e) {
                MyUtil.msgError(e);
            }
        }

        isNotified = false;
        lVal = pDstData.getStringValueAt(nRow, "is_notified");
        if (!MyUtil.isEmpty(lVal)) {
            isNotified = MyUtil.stringToBoolean(lVal);
        }

        isRead = false;
        lVal = pDstData.getStringValueAt(nRow, "is_read");
        if (!MyUtil.isEmpty(lVal)) {
            isRead = MyUtil.stringToBoolean(lVal);
        }

        // Visibility defaults to true, so a row with an empty is_visible still appears in the list
        // and can pop up.
        isVisible = true;
        lVal = pDstData.getStringValueAt(nRow, "is_visible");
        if (!MyUtil.isEmpty(lVal)) {
            isVisible = MyUtil.stringToBoolean(lVal);
        }

        popup_from_datetime = null;
        lVal = pDstData.getStringValueAt(nRow, "popup_from_datetime");
        if (!MyUtil.isEmpty(lVal)) {
            try {
                popup_from_datetime =  MyUtil.getInstallDateTime(lVal);
            } catch (Exception e) {
                MyUtil.msgError(e);
            }
        }

        popup_to_datetime = null;
        lVal = pDstData.getStringValueAt(nRow, "popup_to_datetime");
        if (!MyUtil.isEmpty(lVal)) {
            try {
                popup_to_datetime =  MyUtil.getInstallDateTime(lVal);
            } catch (Exception e) {
                MyUtil.msgError(e);
            }
        }

        // The integer columns are read directly, with no empty check like the string-based fields
        // above.
        popup_days_from_install = pDstData.getIntegerValueAt(nRow, "popup_days_from_install");
        popup_days_from_last_install = pDstData.getIntegerValueAt(nRow, "popup_days_from_last_install");

    }

}
