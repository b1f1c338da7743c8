/*
 * Handles registration and licensing for the program and its shareware plug-in modules. It lazily
 * builds one shared MyReg, creates trial records for modules found in the databases, and keeps the
 * freeware/shareware mode in the SFMODE system property with a cached flag. It also resolves
 * display names for shareware types from the price and module lists of the download site. It
 * validates product numbers and registration codes. Both are built by getSecretStr as
 * PREFIX-ddC-ddC-ddC, where each C is a letter from a weighted checksum, so validation works by
 * rebuilding the expected string and comparing it.
 */
package hu.lanroto.reg;

import hu.lanroto.R;
import hu.lanroto.db.MyDb;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.module.MyModule;
import hu.lanroto.module.MyModulePrice;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class MyRegUtil {
    static public final String programVersion = "13.3.0";

    /**
     * Created on first use by getMyReg; every other method here reaches the registry through that
     * getter.
     */
    static private MyReg myReg;
    static public boolean CD_VERSION = false;

    /**
     * Cache filled by getInstalledRecords; once set it is returned as is until something assigns
     * null to it.
     */
    static public MyVector installedRecordsV;

    /**
     * If the constructor throws, the error is shown through msgError and null is returned, so the
     * next call tries again; callers such as isPrgRegistered dereference the result.
     */
    static public MyReg getMyReg() {
        if (myReg == null) {
            try {
                myReg = new MyReg();
                myReg.myInit();
            } catch (Throwable e) {
                MyUtil.msgError(e);
            }
        }
        return myReg;
    }

    /**
     * Keeps the first four characters, so "13.3.0" gives "13.3".
     */
    static public String getProgramVersion() {
        return programVersion.substring(0, 4);
    }

    /**
     * Left-pads a single-digit major version so that plain string comparison orders versions, e.g.
     * "9.1" becomes "09.1" and sorts before "13.3".
     */
    static public String getProgramVersionToCompare(String version) {
        String versionToCompare = version;
        if (version.indexOf(".") == 1) {
            versionToCompare = "0" + versionToCompare;
        }
        return versionToCompare;
    }

    static public String getPrgRegMode() throws Throwable {
        // Falls back to "FW" (freeware) when the property is not set.
        return AppUtil.getSysDataDb().getProperty("SFMODE", "FW");
    }

    static private void setPrgRegMode(String prgRegMode) throws Throwable {
        AppUtil.getSysDataDb().setProperty("SFMODE", prgRegMode);
    }

    static public MyRegRecord getPrgRecord() {
        return getMyReg().getRecord(MyModule.getPrgSharewareType());
    }

    static public void setPrgRegModeFreeware() throws Throwable {
        setPrgRegMode("FW");
        // Clearing the cache makes the next isPrgRegModeShareware call read the stored property
        // again.
        isPrgRegModeShareware = null;
    }

    static public void setPrgRegModeShareware() throws Throwable {
        setPrgRegMode("SW");
        isPrgRegModeShareware = null;
    }

    /**
     * Null means not read yet; a Boolean is used so that null can be told apart from false.
     */
    static private Boolean isPrgRegModeShareware;

    static public boolean isPrgRegModeShareware() throws Throwable {
        if (isPrgRegModeShareware == null) {
            if ("SW".equals(getPrgRegMode())) {
                isPrgRegModeShareware = true;
            } else {
                isPrgRegModeShareware = false;
            }
        }
        return isPrgRegModeShareware;
    }

    static public boolean isPrgRegistered() {
        MyRegRecord record = getPrgRecord();
        return record != null && getMyReg().isRegistered(record);
    }

    /**
     * Tries sources in order: a price entry for exactly this type (or its "X"-prefixed form), then
     * a module name in the current language, then in English, then the first module's name, then
     * any price entry listing the type, and finally the type itself.
     */
    static public String getSharewareName(String productNumberType) throws Throwable {
        String sharewareName = productNumberType;

        MyDownloadSite downloadSite = MyDownloadSite.getDownloadSiteForModuleCode("");
        // The price list must be loaded before downloadedPriceV is read, both here and in the last
        // loop.
        downloadSite.loadPriceXML();
        for (int i = 0; i < downloadSite.downloadedPriceV.size(); i++) {
            MyModulePrice modulePrice = (MyModulePrice) downloadSite.downloadedPriceV.get(i);
            // Only entries covering a single type count at this stage, so a bundle title is used
            // only if nothing more specific is found.
            if (modulePrice.productNumberTypeV.size() == 1 && modulePrice.productNumberTypeV.contains(productNumberType)) {
                return modulePrice.title;
            }
            // Also accept the X-prefixed productNumberType
            if (modulePrice.productNumberTypeV.size() == 1 && modulePrice.productNumberTypeV.contains("X" + productNumberType)) {
                return modulePrice.title;
            }
        }

        // Load modules.xml and check name
        downloadSite.loadModuleXML();
        MyVector moduleV = downloadSite.getModulesForShareware(productNumberType);
        if (moduleV.size() > 0) {
            // First try to find out with the current language
            for (int i = 0; i < moduleV.size(); i++) {
                MyModule module = (MyModule) moduleV.get(i);
                if (!MyUtil.isEmpty(module.sharewareName) && MyLanguageUtil.getCurLanguageCode().equals(module.lang)) { // There is a module with this shareware and with name
                    return module.sharewareName;
                }
            }

            // There is no module with the actual language --> Try English
            for (int i = 0; i < moduleV.size(); i++) {
                MyModule module = (MyModule) moduleV.get(i);
                if (!MyUtil.isEmpty(module.sharewareName) && "en".equals(module.lang)) { // There is an English module with this shareware and with name
                    return module.sharewareName;
                }
            }

            // There is no English module --> Try the first in the vector
            MyModule module = (MyModule) moduleV.get(0);
            if (!MyUtil.isEmpty(module.sharewareName)) { // There is a module with this shareware and with name
                return module.sharewareName;
            }
        }

        for (int i = 0; i < downloadSite.downloadedPriceV.size(); i++) {
            MyModulePrice modulePrice = (MyModulePrice) downloadSite.downloadedPriceV.get(i);
            if (modulePrice.productNumberTypeV.contains(productNumberType)) {
                return modulePrice.title;
            }
            // Also accept the X-prefixed productNumberType
            if (modulePrice.productNumberTypeV.contains("X" + productNumberType)) {
                return modulePrice.title;
            }

        }
        return sharewareName;
    }

    /**
     * The main shareware type is added only when missing; extra types go straight to addShareware,
     * which makes the same existence check, so running this again adds nothing twice.
     */
    static public void addSharewares() throws Throwable {
        Date today = MyUtil.getTodayNow();
        MyVector allDbV = MyDbUtil.getDbs(true, false);
        for (int i = 0; i < allDbV.size(); i++) {
            MyDb Db = (MyDb) allDbV.get(i);

            String sharewareType = Db.getSharewareType();
            if (Db.isSharewareModule()) {
                if (!getMyReg().isExistShareware(sharewareType)) {
                    int days = Db.getSharewareUnregDays();
                    addShareware(sharewareType, days);
                }
            }
            if (Db.isSharewareModuleExt()) {
                MyVector sharewareTypeExtV = Db.getSharewareTypeExtV();
                for (int ii = 0; ii < sharewareTypeExtV.size(); ii++) {
                    sharewareType = (String) sharewareTypeExtV.get(ii);
                    int days = Db.getSharewareUnregDays();
                    addShareware(sharewareType, days);
                }
            }
        }
    }

    /**
     * Starts a new trial record for a type not yet in the registry, dated today with the given
     * number of trial days and the current host names. correctRecord runs on the filled fields
     * before updateRecordByShareware is called for the type.
     */
    static public void addShareware(String sharewareType, int days) throws Throwable {
        if (!getMyReg().isExistShareware(sharewareType)) {
            Date today = MyUtil.getTodayNow();
            MyRegRecord myRegRecord = getMyReg().getRecord(sharewareType, true);
            myRegRecord.maxDate = today;
            myRegRecord.lastDate = today;
            myRegRecord.suspended = false;
            myRegRecord.days = days;
            myRegRecord.host1 = MyUtil.getHostName();
            myRegRecord.host2 = MyUtil.getHostName2();
            myRegRecord.productNumber = "";
            myRegRecord.userName = "";
            myRegRecord.userEmail = "";

            // startDays keeps the original trial length while days may change later.
            myRegRecord.startDays = myRegRecord.days;
            myRegRecord.counter = 0;
            // The full version string ("13.3.0") is stored, not the short form from
            // getProgramVersion.
            myRegRecord.maxProgramVersion = programVersion;
            myRegRecord.string1Str = "";
            myRegRecord.string2Str = "";
            myRegRecord.salesperson = "";
            myRegRecord.expirationDate = null;

            getMyReg().correctRecord(myRegRecord);
            getMyReg().updateRecordByShareware(sharewareType);
        }
    }

    /**
     * Puts the program's own record first, then the records of each database's main and extra
     * shareware types, skipping duplicates through contains.
     */
    static public MyVector getInstalledRecords() throws Throwable {
        if (installedRecordsV == null) {
            MyVector recordV = new MyVector();
            String prgSharewareType = MyModule.getPrgSharewareType();
            MyRegRecord record = getMyReg().getRecord(prgSharewareType);
            if (record != null && !recordV.contains(record)) {
                recordV.add(record);
            }

            MyVector allDbV = MyDbUtil.getDbs(true, false);
            for (int i = 0; i < allDbV.size(); i++) {
                MyDb Db = (MyDb) allDbV.get(i);
                if (Db != null && Db.isSharewareModule()) {
                    String sharewareType = Db.getSharewareType();
                    record = getMyReg().getRecord(sharewareType, true);
                    if (record != null && !recordV.contains(record)) {
                        recordV.add(record);
                    }
                }

                if (Db != null && Db.isSharewareModuleExt()) {
                    MyVector sharewareTypeExtV = Db.getSharewareTypeExtV();
                    for (int ii = 0; ii < sharewareTypeExtV.size(); ii++) {
                        String sharewareTypeExt = (String) sharewareTypeExtV.get(ii);
                        record = getMyReg().getRecord(sharewareTypeExt, true);
                        if (record != null && !recordV.contains(record)) {
                            recordV.add(record);
                        }
                    }
                }
            }
            installedRecordsV = recordV;
        }
        return installedRecordsV;
    }

    static public MyVector getAllRecords() {
        MyVector recordV = new MyVector();
        // Takes every record in the registry's map, not just those of installed modules.
        for (Map.Entry entry : (Set<Map.Entry>) getMyReg().recordHashMap.entrySet()) {
            recordV.add(entry.getValue());
        }
        MyUtil.sortVectorOneDimension(recordV, true);

        // Program record goes first
        MyRegRecord prgRecord = getPrgRecord();
        if (recordV.contains(prgRecord)) {
            recordV.remove(prgRecord);
            recordV.insertElementAt(prgRecord, 0);
        }

        return recordV;
    }

    /**
     * Returns an empty string when all checks pass; otherwise it returns the translated message
     * for the first failing check (empty, no '@', no '.', contains a space).
     */
    static public String checkEmail(String userEmail, String moduleName) {
        String res = "";
        if (MyUtil.isEmpty(userEmail)) {
            res = MyUtil.fordit(R.string.You_must_fill_in_the_email_field_);
        } else if (userEmail.indexOf("@") == -1) {
            res = MyUtil.fordit(R.string.The_email_field_must_contain_a_AT_character_);
        } else if (userEmail.indexOf(".") == -1) {
            res = MyUtil.fordit(R.string.The_email_field_must_contain_a___character_);
        } else if (userEmail.indexOf(" ") != -1) {
            res = MyUtil.fordit(R.string.There_is_a_wrong_character_in_the_email_field_);
        }
        return res;
    }

    /**
     * Shows an error message and returns false on the first failed check. Accepts two formats: the
     * old "CD" + four digits + two checksum digits (8 characters), and the PREFIX-ddC-ddC-ddC form
     * from getSecretStr.
     */
    static public boolean isProductNumberOk(String productNumber) {
        if (MyUtil.isEmpty(productNumber)) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Product_number));
            return false;
        }
        if (productNumber.length() < 6) {
            MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
            return false;
        }

        String cdPrefix;
        String suffix;

        // With a dash the prefix is everything before it and the suffix keeps the dash, e.g.
        // "AB-12C-34D-56E" gives prefix "AB" and suffix "-12C-34D-56E"; without a dash the first
        // two characters are the prefix.
        int p = productNumber.indexOf("-");
        if (p != -1) {
            cdPrefix = productNumber.substring(0, p);
            suffix = productNumber.substring(p);
        } else {
            cdPrefix = productNumber.substring(0, 2);
            suffix = productNumber.substring(2);
        }

        // The prefix has to map to a known shareware type; the dash is added so that
        // getSharewareTypes reads it as the part before a dash.
        MyRegWebProductNumber.SharewareTypes sharewareTypes = getSharewareTypes(cdPrefix + "-");
        if (sharewareTypes.sharewareTypeV.size() == 0) {
            MyUtil.msgError(MyUtil.fordit("This product number has an incorrect format!"));
            return false;
        }

        // Old format: the last two characters must equal the checksum of the first six, e.g.
        // "CD1234" followed by its two-digit checksum.
        if (productNumber.startsWith("CD") && productNumber.length() == 8) {
            String checkKey = MyUtil.right(productNumber, 2);
            String testKey = getOldCDNumberCheckSumStr(productNumber.substring(0, 6));
            if (!checkKey.equals(testKey)) {
                MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
                return false;
            }
        } else {
            String cd_number;
            if (suffix.length() >= 12) {
                // Picks the digit pairs at suffix positions 1-2, 5-6 and 9-10; for "-12C-34D-56E"
                // that is "12"+"34"+"56" = 123456. The number is then rebuilt with getSecretStr,
                // which must reproduce the whole input, check letters included.
                int number = MyUtil.stringToInt(suffix.substring(1, 3) + suffix.substring(5, 7) + suffix.substring(9, 11));
                cd_number = getSecretStr(cdPrefix, number);
            } else {
                cd_number = "";
            }
            if (!productNumber.equals(cd_number)) {
                MyUtil.msgError(MyUtil.fordit("This product number is not valid or has an incorrect format!"));
                return false;
            }
        }

        return true;
    }

    /**
     * Checks that the code starts with "REG" and then compares it with the code generated from the
     * product number and the computer checksum, using the multi-user weight table
     * (singleUserVersion false).
     */
    static public boolean isRegCodeOk(String productNumber, String computerChecksum, String productNumberRegCode) {
        if ("".equals(productNumberRegCode)) {
            MyUtil.msgError(MyUtil.fordit(R.string.You_must_fill_in_this_field_) + " - " + MyUtil.fordit(R.string.Product_number));
            return false;
        }

        String prefix = MyUtil.left(productNumberRegCode, 3);
        if (!"REG".equals(prefix)) {
            MyUtil.msgError(MyUtil.fordit("The registration code must begin with 'REG' characters!"));
            return false;
        }

        // A code from getSecretStr("REG", ...) is 15 characters: "REG-" plus three groups of three
        // with two dashes between them.
        if (productNumber.length() != 8 && productNumberRegCode.length() != 15) {
            MyUtil.msgError(MyUtil.fordit("The registration code has to be made up of 15 characters!"));
            return false;
        }

        String testProductNumberRegCode = getRegCodeStrWithComputerCheckSum(productNumber, computerChecksum, false);
        if (!productNumberRegCode.equals(testProductNumberRegCode)) {
            MyUtil.msgError(MyUtil.fordit("The registration code is incorrect or it does not belong to the given product number and verification value!"));
            MyUtil.msgInfo(MyUtil.fordit("Please, verify if the filling in of your data was correct!"));
            return false;
        }
        return true;
    }

    static public String fixCDNumber(String str) { // Correct old CD number
        String res = str.trim().toUpperCase();
        if (res.indexOf("-") != -1) {
            MyVector v = MyUtil.tokenizeWithDelims(res, "-", false);
            res = "";
            for (int i = 0; i < v.size(); i++) {
                String p = (String) v.get(i);
                if (i != 0 && p.length() == 3) {
                    String p0 = "" + p.charAt(0);
                    String p1 = "" + p.charAt(1);
                    String p2 = "" + p.charAt(2);
                    if (p0.equals("O")) p0 = "0";
                    if (p0.equals("I")) p0 = "1";
                    if (p0.equals("L")) p0 = "1";
                    if (p1.equals("O")) p1 = "0";
                    if (p1.equals("I")) p1 = "1";
                    if (p1.equals("L")) p1 = "1";
                    if (p2.equals("0")) p2 = "O";
                    if (p2.equals("1")) p2 = "I";

                    p = p0 + p1 + p2;
                }

                res += p;
            }
        }
        return res;
    }

    /**
     * A null product number is treated as empty.
     */
    static public MyRegWebProductNumber.SharewareTypes getSharewareTypes(String productNumber) {
        return MyRegWebProductNumber.getSharewareTypes((productNumber == null ? "" : productNumber).toUpperCase());
    }

    static public MyRegWebProductNumber.SharewareTypes getSharewareTypes() throws Throwable {
        // Uses the product number stored in the CDNUM system property.
        String cdNumber = AppUtil.getSysDataDb().getProperty("CDNUM");
        return getSharewareTypes(cdNumber);
    }

    static public String getComputerCheckSumStr() {
        return getComputerCheckSumStr(MyUtil.getHostName());
    }

    /**
     * Appends a fixed padding string to the host name and keeps 20 characters, so short names are
     * padded and only the first 20 characters of long names count. The weighted character sum is
     * reduced to at most six digits and formatted with prefix "V".
     */
    static public String getComputerCheckSumStr(String hostName) {
        String codeStr = "12y32e67h37k95lv14bn75z";
        String hostnamestr = MyUtil.left(hostName + codeStr, 20);

        int n = hostnamestr.length();
        int[] k = new int[] { 0x15C5, 0x0022, 0x0113, 0x22d1, 0x00b0, 0x0023, 0x00d3, 0x020a, 0x01a2, 0x0d11 };
        int m = 0;
        for (int i = 0; i < n; i++) {
            m += hostnamestr.charAt(i) * k[i % 10];
        }
        // Bitwise AND with 999999 keeps the value at or below 999999, so it always fits the six
        // digits getSecretStr pads to.
        m = m & 0xf423f; // 999999

        return getSecretStr("V", m);
    }

    static public String getOldCDNumberCheckSumStr(String str) {
        int m = str.length();
        int r = 0;
        for (int i = 0; i < m; i++) {
            r += (str.charAt(i) + 0x37) * (0x37 + (i % 4));
        }
        // r % 99 is between 0 and 98 and is padded to two digits, e.g. 7 gives "07".
        return MyUtil.padL("" + (r % 99), 2, "0");
    }

    static public String getCheckSumStr(String str) {
        int n = str.length();
        int m = 0;

        int[] k = new int[] { 0x16, 0x24, 0x0110, 0x13, 0x03, 0x006F, 0x0177, 0x5B, 0x2E, 0x038F };

        for (int i = 0; i < n; i++) {
            m += str.charAt(i) * k[i % 10];
        }
        // The AND keeps a subset of the bits of 999, so m ends up between 0 and 999.
        m = m & 0x3e7; // 999

        // E.g. m = 47 gives "047", which becomes "AEH".
        String mStr = MyUtil.padL("" + m, 3, "0");

        // Each digit becomes a letter: 0 -> 'A', 1 -> 'B', ...
        String s1 = "" + (char) ((mStr.charAt(0) - '0') + 'A');
        String s2 = "" + (char) ((mStr.charAt(1) - '0') + 'A');
        String s3 = "" + (char) ((mStr.charAt(2) - '0') + 'A');

        return s1 + s2 + s3;
    }

    /**
     * Builds an old-format number: prefix, four-digit padded value, two checksum digits; with
     * prefix "CD" this is the 8-character form that isProductNumberOk checks.
     */
    static public String getTestOldCDNumberStr(String cdPrefix, int x) {
        String cd = cdPrefix + MyUtil.padL("" + x, 4, "0");
        cd += getOldCDNumberCheckSumStr(cd);
        return cd;
    }

    /**
     * Pads x to six digits and splits it into three pairs, each followed by one letter of the
     * checksum of prefix+digits. E.g. prefix "V" and x = 1234 give "V-00a-12b-34c", where abc is
     * getCheckSumStr("V001234").
     */
    static public String getSecretStr(String cdPrefix, int x) {
        String xStr = MyUtil.padL("" + x, 6, "0");
        String checkStr = getCheckSumStr(cdPrefix + xStr);
        String cd = "";

        // Format: PREFIX-ddC-ddC-ddC
        cd += cdPrefix + "-";
        cd += xStr.substring(0, 2) + checkStr.substring(0, 1) + "-";
        cd += xStr.substring(2, 4) + checkStr.substring(1, 2) + "-";
        cd += xStr.substring(4, 6) + checkStr.substring(2, 3);
        return cd;
    }

    /**
     * The input plus the padding string is cut to 20 characters and summed with one of two weight
     * tables, chosen by singleUserVersion, so single-user and multi-user codes differ for the same
     * input.
     */
    static private String getRegCodeStr(String productNumberAndComputerChecksum, boolean singleUserVersion) {
        String codeStr = "12y32e67h37k95lv14bn75z";
        String s = MyUtil.left(productNumberAndComputerChecksum + codeStr, 20);

        int n = s.length();
        int[] k = singleUserVersion ?
                new int[] { 0x04B0, 0x01FE, 0x0564, 0x0063, 0x1077, 0x38, 0x58, 0x63, 0x12C1, 0x0240 } :
                new int[] { 0x0EAC, 0x004D, 0x1699, 0x02A7, 0x0A1D, 0x4D, 0x4C, 0x1D08, 0x58, 0x03BA };
        int m = 0;
        for (int i = 0; i < n; i++) {
            m += s.charAt(i) * k[i % 10];
        }
        // Limited to six digits for getSecretStr, the same way as in getComputerCheckSumStr.
        m = m & 0xf423f; // 999999
        return getSecretStr("REG", m);
    }

    static public String getRegCodeStrWithComputerCheckSum(String productNumber, String computerChecksum, boolean singleUserVersion) {
        String productNumberAndComputerChecksum = productNumber + computerChecksum;
        return getRegCodeStr(productNumberAndComputerChecksum, singleUserVersion);
    }

    static public String badRegCode() {
        return MyUtil.fordit("Invalid registration code.");
    }

    /**
     * Returns both versions on two lines, the installed module version first.
     */
    static public String badVersionRegCode(String regVer, String instVer) {
        String s = "";
        s += MyUtil.fordit("Current version of module:") + " " + instVer + "\n";
        s += MyUtil.fordit("Version of registration code:") + " " + regVer;
        return s;
    }

    static public String thankYouForPurchasing() {
        return MyUtil.fordit(R.string.Thank_you_for_purchasing_this_lanroto_hu_shareware_plug_in_);
    }

    static public String Remaining_number_of_days_until_probation_period_is_over() {
        return MyUtil.fordit("Days remaining from the trial period:");
    }

    static public String Sorry_but_the_probation_period_of_this_module_is_over() {
        return MyUtil.fordit("Sorry, the trial period of this plug-in has expired.");
    }

    static public String This_plug_in_has_been_suspended() {
        return MyUtil.fordit("This plug-in is turned off. You can turn on this plug-in from the menu.");
    }
}
