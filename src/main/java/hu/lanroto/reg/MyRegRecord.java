/*
 * Turns one registration record into a single self-closing XML tag and back, and packs several
 * records into UTF-8 text with one record per line. getXML writes the attributes through addText
 * and addDate, and importXML reads them back through getFirstTag, getText and getDate, so both
 * sides must use the same attribute names. getBytes and getRecordsFromBytes wrap that pair for
 * whole files. getParsedString1 uses the same first-tag lookup to turn string1Str into a map, and
 * compareTo orders records by shareware.
 */
package hu.lanroto.reg;

import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyHtmlElementAttribute;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * One licence or trial record of MyReg, keyed by shareware name. getXML gives the reg_detail
 * row's content, getBytes the same XML as one line of a reg file. A new record is unregistered:
 * empty userEmail, no expiration date and no days left.
 */
public class MyRegRecord implements Comparable {
    /**
     * The record's key: getRecordsFromBytes drops any line whose imported shareware is empty, so a
     * record saved with an empty name is lost when reloaded.
     */
    public String shareware = "";
    public int days = 0;
    public int startDays = 0;
    public int counter = 0;
    /**
     * A null date means not set; addDate then writes no attribute, and getDate turns a missing or
     * empty attribute back into null.
     */
    public Date maxDate;
    public Date lastDate;
    public Date expirationDate;
    public String productNumber = "";
    public String userName = "";
    public String userEmail = "";
    public String host1 = "";
    public String host2 = "";
    public String salesperson = "";
    public String string1Str = "";
    public String string2Str = "";
    public String maxProgramVersion = "";
    public boolean suspended = false;
    public boolean needReregister = false;
    public boolean decreaseOnlyOneDay = false;

    public MyRegRecord() {
    }

    public MyRegRecord(String shareware) {
        this.shareware = shareware;
    }

    /**
     * Copies field by field, so the Date objects become shared with rec and changing one in place
     * changes both records.
     */
    public void valuesFrom(MyRegRecord rec) {
        shareware = rec.shareware;
        days = rec.days;
        startDays = rec.startDays;
        counter = rec.counter;
        maxDate = rec.maxDate;
        lastDate = rec.lastDate;
        expirationDate = rec.expirationDate;
        productNumber = rec.productNumber;
        userName = rec.userName;
        userEmail = rec.userEmail;
        host1 = rec.host1;
        host2 = rec.host2;
        salesperson = rec.salesperson;
        string1Str = rec.string1Str;
        string2Str = rec.string2Str;
        maxProgramVersion = rec.maxProgramVersion;
        suspended = rec.suspended;
        needReregister = rec.needReregister;
        decreaseOnlyOneDay = rec.decreaseOnlyOneDay;
    }

    /**
     * One self-closing regrecord element. Texts are URL-encoded, so they never break the tag;
     * dates use the install date-time format and are left out when null.
     */
    public String getXML() throws Throwable {
        // 500 is only the starting capacity; the builder grows for longer records.
        StringBuilder xml = new StringBuilder(500);
        xml.append("<regrecord");
        addText(xml, "shareware", shareware);
        // Numbers go out as plain decimals without encoding, and importXML reads them back with
        // MyUtil.stringToInt.
        xml.append(" days=\"" + days + "\"");
        xml.append(" startDays=\"" + startDays + "\"");
        xml.append(" counter=\"" + counter + "\"");
        addDate(xml, "maxDate", maxDate);
        addDate(xml, "lastDate", lastDate);
        addDate(xml, "expirationDate", expirationDate);
        addText(xml, "productNumber", productNumber);
        addText(xml, "userName", userName);
        addText(xml, "userEmail", userEmail);
        addText(xml, "host1", host1);
        addText(xml, "host2", host2);
        addText(xml, "salesperson", salesperson);
        // The attribute names string1 and string2 differ from the field names, and importXML must
        // read them under these same names.
        addText(xml, "string1", string1Str);
        addText(xml, "string2", string2Str);
        addText(xml, "maxProgramVersion", maxProgramVersion);
        // Flags are written as Y or N; importXML counts anything except exactly "Y" as false.
        xml.append(" suspended=\"" + (suspended ? "Y" : "N") + "\"");
        xml.append(" needReregister=\"" + (needReregister ? "Y" : "N") + "\"");
        xml.append(" decreaseOnlyOneDay=\"" + (decreaseOnlyOneDay ? "Y" : "N") + "\"");
        xml.append("/>");
        return xml.toString();
    }

    private static void addText(StringBuilder xml, String name, String value) throws Throwable {
        xml.append(" " + name + "=\"" + MyUtil.getURLEncoded(value) + "\"");
    }

    private static void addDate(StringBuilder xml, String name, Date value) {
        if (value != null) {
            xml.append(" " + name + "=\"" + MyUtil.getInstallDateTimeString(value) + "\"");
        }
    }

    /**
     * Reads what getXML wrote. A missing attribute leaves the default: empty text, 0, false, null.
     */
    public void importXML(String xml) throws Throwable {
        // An empty string or one with no start tag leaves every field as it was, so a blank line
        // in a reg file produces a fresh record with an empty shareware, which getRecordsFromBytes
        // skips.
        MyHtmlElement elem = getFirstTag(xml);
        if (elem == null) {
            return;
        }
        // From here every field is overwritten, so values from an earlier import or from
        // valuesFrom do not survive a successful parse.
        shareware = getText(elem, "shareware");
        days = MyUtil.stringToInt(getText(elem, "days"));
        startDays = MyUtil.stringToInt(getText(elem, "startDays"));
        counter = MyUtil.stringToInt(getText(elem, "counter"));
        maxDate = getDate(elem, "maxDate");
        lastDate = getDate(elem, "lastDate");
        expirationDate = getDate(elem, "expirationDate");
        productNumber = getText(elem, "productNumber");
        userName = getText(elem, "userName");
        userEmail = getText(elem, "userEmail");
        host1 = getText(elem, "host1");
        host2 = getText(elem, "host2");
        salesperson = getText(elem, "salesperson");
        string1Str = getText(elem, "string1");
        string2Str = getText(elem, "string2");
        maxProgramVersion = getText(elem, "maxProgramVersion");
        suspended = "Y".equals(elem.getAttributeValue("suspended"));
        needReregister = "Y".equals(elem.getAttributeValue("needReregister"));
        decreaseOnlyOneDay = "Y".equals(elem.getAttributeValue("decreaseOnlyOneDay"));
    }

    private static String getText(MyHtmlElement elem, String name) throws Throwable {
        String value = elem.getAttributeValue(name);
        // A missing attribute becomes "" rather than null, so text fields stay non-null after an
        // import.
        return value == null ? "" : MyUtil.getURLDecoded(value);
    }

    private static Date getDate(MyHtmlElement elem, String name) throws Throwable {
        String value = elem.getAttributeValue(name);
        // Empty and missing both map to null, which mirrors addDate leaving null dates out.
        return MyUtil.isEmpty(value) ? null : MyUtil.getInstallDateTime(value);
    }

    private static MyHtmlElement getFirstTag(String xml) {
        if (MyUtil.isEmpty(xml)) {
            return null;
        }
        MyHTMLParser htmlParser = new MyHTMLParser();
        htmlParser.isDecodeHtml = true;
        htmlParser.parse(xml);
        // Only the first start tag counts; an end tag or a second tag on the same line is ignored.
        for (int i = 0; i < htmlParser.elemV.size(); i++) {
            MyHtmlElement elem = (MyHtmlElement) htmlParser.getElem(i);
            if (elem.isStartTag) {
                return elem;
            }
        }
        return null;
    }

    /**
     * A reg file is the records' XML, one line each.
     */
    public byte[] getBytes() throws Throwable {
        // The trailing newline is what getRecordsFromBytes splits on, so the byte arrays of
        // several records can be concatenated into one reg file.
        return (getXML() + "\n").getBytes(StandardCharsets.UTF_8);
    }

    public static MyVector getRecordsFromBytes(byte[] bytes) throws Throwable {
        MyVector recordV = new MyVector();
        // String.split drops trailing empty strings, so "A\nB\n" gives ["A","B"]; the trim below
        // also removes the "\r" left by CRLF line ends.
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\n");
        for (int i = 0; i < lines.length; i++) {
            MyRegRecord rec = new MyRegRecord();
            rec.importXML(lines[i].trim());
            if (!MyUtil.isEmpty(rec.shareware)) {
                recordV.add(rec);
            }
        }
        // Records stay in file order and duplicates are kept; sorting is left to callers through
        // compareTo.
        return recordV;
    }

    /**
     * string1 comes with the product number from the server: one tag whose attributes describe an
     * extra module (module_code, module_start_url, module_title, module_description). Each
     * attribute becomes a key in lower case.
     */
    public MyHashMap getParsedString1() {
        // The map stays empty when string1Str is empty or holds no start tag.
        MyHashMap map = new MyHashMap();
        MyHtmlElement elem = getFirstTag(string1Str);
        if (elem != null) {
            for (int i = 0; i < elem.getAttributeCount(); i++) {
                MyHtmlElementAttribute att = elem.getAttributeAtIndex(i);
                // For example, an attribute named Module_Code is stored under module_code.
                map.put(att.attrName.toLowerCase(), att.attrValue);
            }
        }
        return map;
    }

    /**
     * Records sort by shareware name.
     */
    public int compareTo(Object o) {
        // String.compareTo is case sensitive, so "Zeta" sorts before "alpha"; a non-MyRegRecord
        // argument throws ClassCastException.
        return shareware.compareTo(((MyRegRecord) o).shareware);
    }
}
