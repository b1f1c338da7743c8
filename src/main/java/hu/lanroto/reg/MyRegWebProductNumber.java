/*
 * Holds one product number's license data as returned by the web registration, with the computers
 * already registered under it. License counts come from licensenumber, which defaults to 2, and
 * the size of computerV. The static getSharewareTypes turns a product number into at most one
 * shareware type by taking the part before the dash and removing the "X", "PC", "AND" or "DEV"
 * prefixes; the instance version caches that result.
 */
package hu.lanroto.reg;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MyRegWebProductNumber {
    public int reglevel = 0;
    public String productnumber;
    public Date createdate;
    public int licensenumber = 0;
    public Date requestDate;
    public String salesperson;
    public Date expirationDate;
    public String string1Str;

    private SharewareTypes sharewareTypes;
    public MyVector computerV = new MyVector(2);

    public MyRegWebProductNumber() {
    }

    /**
     * True if any registered computer matches this machine by checksum or host name.
     */
    public boolean isThisCoumputer() {
        for (int i = 0; i < computerV.size(); i++) {
            MyRegWebProductNumberComputer computer = (MyRegWebProductNumberComputer) computerV.get(i);
            if (computer.isThisCoumputer()) {
                return true;
            }
        }
        return false;
    }

    public int getMaxLicenseNumber() {
        // A value of zero or below is replaced by 2 and written back into the field.
        if (licensenumber <= 0) licensenumber = 2;
        return licensenumber;
    }

    public int getUsedLicenseNumber() {
        return computerV.size();
    }

    public int getAvailableLicenseNumber() {
        // Can be negative if computerV has more entries than the license allows.
        return getMaxLicenseNumber() - getUsedLicenseNumber();
    }

    public SharewareTypes getSharewareTypes() {
        // Cached after the first call, so a later change to productnumber is not seen here.
        if (sharewareTypes == null) {
            sharewareTypes = getSharewareTypes(productnumber);
        }
        return sharewareTypes;
    }

    /**
     * E.g. "XPCAB-12C-34D-56E" takes "XPCAB", drops the leading "X" (only when more than two
     * characters remain) and then "PC", giving "AB". An 8-character "CD…" number without a dash
     * gives "CD". An empty result leaves the vector empty.
     */
    static public SharewareTypes getSharewareTypes(String productnumber) {
        SharewareTypes res = new SharewareTypes();

        String cur = "";

        String productnumberUpr = (productnumber==null?"":productnumber).toUpperCase();

        int p = productnumberUpr.indexOf("-");
        if (p != -1) {
            cur = productnumberUpr.substring(0, p);
        } else if (productnumberUpr.startsWith("CD") && productnumberUpr.length() == 8) {
            cur = "CD";
        }

        res.sharewareTypeV = new MyVector(1);
        if (cur.startsWith("X") && cur.length() > 2) {
            cur = cur.substring(1);
        }

        // Strip the PC, AND and DEV prefixes
        if (cur.startsWith("PC") && cur.length() > 2) {
            cur = cur.substring(2);
        } else if (cur.startsWith("AND")) {
            cur = cur.substring(3);
        } else if (cur.startsWith("DEV")) {
            cur = cur.substring(3);
        }

        if (!MyUtil.isEmpty(cur)) {
            if (res.sharewareTypeV.size() == 0) {
                res.sharewareTypeV.addAll(new String[]{cur});
            }
        }

        return res;
    }

    public String toString() {
        return productnumber;
    }

    static public class SharewareTypes {
        public MyVector sharewareTypeV;

        public String toString() {
            return "" + sharewareTypeV;
        }
    }
}
