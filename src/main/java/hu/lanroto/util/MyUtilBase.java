/*
 * Static helpers whose only shared state is one Random and a precompiled tag pattern.
 * compare(Object, Object) is the common ordering: the vector sorts, sortVectorsByKey and the
 * MyDataStore searches all fall back to it when no comparator is given, so a change to it changes
 * every ordering. File and network readers funnel through readAll, which bounds the bytes read and
 * reports progress. The HTTP methods open their connections through openHttpConnection, which
 * first passes the URL through getServerUrl. The date helpers read and write fixed text forms with
 * Locale.US, so stored values do not depend on the device language.
 */
package hu.lanroto.util;

import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Text, conversion, date, file, network and vector helpers; MyUtil adds the Android user interface
 * ones. Stored dates use one text format, "yyyy-MM-dd HH:mm:ss", so that text order is date order.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyUtilBase {

    // One generator is shared by getRandomInt and shuffle.
    private static final Random random = new Random();
    // Matches a tag whose name starts with a letter, with optional attributes after whitespace and
    // an optional closing slash: "<b>", "</p>" and "<br />" match, "a < b" does not. isHtml
    // searches for it anywhere in the text.
    private static final Pattern htmlTagPattern = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>");

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }

    public static boolean isEmpty(Integer i) {
        // Zero counts as empty, the same as null.
        return (i == null) || (i.intValue() == 0);
    }

    public static boolean isEmpty(Long l) {
        return (l == null) || (l.longValue() == 0);
    }

    public static boolean isEmpty(int i) {
        return i == 0;
    }

    public static boolean isEmpty(short s) {
        return s == 0;
    }

    public static boolean isEmpty(float f) {
        return f == 0;
    }

    public static String isNull(String s, String defaultValue) {
        return (s == null) ? defaultValue : s;
    }

    public static int isNull(Integer i, int defaultValue) {
        return (i == null) ? defaultValue : i.intValue();
    }

    public static Integer isNull(Integer i, Integer defaultValue) {
        return (i == null) ? defaultValue : i;
    }

    public static long isNull(Long l, long defaultValue) {
        return (l == null) ? defaultValue : l.longValue();
    }

    public static Long isNull(Long l, Long defaultValue) {
        return (l == null) ? defaultValue : l;
    }

    /** Literal replacement of every occurrence; an empty search text changes nothing. */
    public static String replaceAll(String s, String find, String replace) {
        // String.replace works literally, so regex characters in find have no special meaning. A
        // null replacement removes every occurrence.
        if ((s == null) || isEmpty(find)) {
            return s;
        }
        return s.replace(find, (replace == null) ? "" : replace);
    }

    /** Replaces in place and returns the same builder. */
    public static StringBuilder replaceAll(StringBuilder sb, String find, String replace) {
        if ((sb == null) || isEmpty(find)) {
            return sb;
        }
        if (replace == null) {
            replace = "";
        }
        // After each replacement the search resumes past the inserted text, so a replacement
        // containing find cannot loop: find "a", replace "aa" on "a" gives "aa" and stops.
        int p = sb.indexOf(find);
        while (p != -1) {
            sb.replace(p, p + find.length(), replace);
            p = sb.indexOf(find, p + replace.length());
        }
        return sb;
    }

    public static String replicate(String s, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    public static String left(String s, int len) {
        // A negative len on a non-empty text gives "", because Math.max clamps the cut at 0.
        if ((s == null) || (s.length() <= len)) {
            return s;
        }
        return s.substring(0, Math.max(len, 0));
    }

    public static String right(String s, int len) {
        if ((s == null) || (s.length() <= len)) {
            return s;
        }
        return s.substring(s.length() - Math.max(len, 0));
    }

    /** Pads on the left with padStr up to len characters; a longer text is kept whole. */
    public static String padL(String s, int len, String padStr) {
        StringBuilder sb = new StringBuilder(isNull(s, ""));
        // padStr is inserted whole, so a pad longer than one character can overshoot: padL("7", 4,
        // "ab") gives "abab7".
        while (sb.length() < len) {
            sb.insert(0, padStr);
        }
        return sb.toString();
    }

    public static String strZero(int n, int len) {
        return strZero((long) n, len);
    }

    public static String strZero(long n, int len) {
        // The minus sign counts toward len: strZero(-5, 3) gives "-05".
        if (n < 0) {
            return "-" + padL("" + (-n), len - 1, "0");
        }
        return padL("" + n, len, "0");
    }

    /** Cuts the characters of chars from the left and/or right end of s. */
    public static String trim(String s, String chars, boolean isLeft, boolean isRight) {
        if (s == null) {
            return null;
        }
        int from = 0;
        int to = s.length();
        if (isLeft) {
            // chars is a set of characters, not a prefix: trim("xyxaxy", "xy", true, true) gives
            // "a".
            while ((from < to) && (chars.indexOf(s.charAt(from)) != -1)) {
                from++;
            }
        }
        if (isRight) {
            while ((to > from) && (chars.indexOf(s.charAt(to - 1)) != -1)) {
                to--;
            }
        }
        return s.substring(from, to);
    }

    public static String textTrim(String s) {
        return (s == null) ? null : s.trim();
    }

    /** True when s holds any of the characters of chars. */
    public static boolean isContains(String s, String chars) {
        if ((s == null) || (chars == null)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) != -1) {
                return true;
            }
        }
        return false;
    }

    /** True when every character of s is one of the characters of chars. */
    public static boolean isConsistOf(String s, String chars) {
        if ((s == null) || (chars == null)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) == -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumberString(String s) {
        return !isEmpty(s) && isConsistOf(s, "0123456789");
    }

    /** Null comes first; numbers by value, comparable objects by compareTo, others by their text. */
    public static int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        // Numbers of different classes are compared by their double values, so Integer 2 and Long
        // 3 give -1. Numbers of the same class fall through to their own exact compareTo.
        if ((o1 instanceof Number) && (o2 instanceof Number) && (o1.getClass() != o2.getClass())) {
            return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
        }
        if (o1 instanceof Comparable) {
            // compareTo throws ClassCastException for mismatched kinds, such as a String against
            // an Integer; those pairs are then ordered by their text.
            try {
                return ((Comparable) o1).compareTo(o2);
            } catch (ClassCastException e) {
                // different kinds of values: compared as text below
            }
        }
        return o1.toString().compareTo(o2.toString());
    }

    public static int compare(String s1, String s2, boolean isIgnoreCase) {
        // When either text is null, the null-first rule of compare(Object, Object) applies even
        // with isIgnoreCase.
        if (isIgnoreCase && (s1 != null) && (s2 != null)) {
            return s1.compareToIgnoreCase(s2);
        }
        return compare(s1, s2);
    }

    public static int compare(float f1, float f2) {
        return Float.compare(f1, f2);
    }

    /** n and its word, oneStr for 1, otherwise manyStr: (5, "task", "tasks") gives "5 tasks". */
    public static String getNumberStr(int n, String oneStr, String manyStr) {
        return n + " " + ((n == 1) ? oneStr : manyStr);
    }

    public static String floatToString(float f, int digits) {
        return floatToString(f, digits, false);
    }

    /** With removeNullSuffix an all-zero fraction is dropped: 12.00 gives "12", 12.50 stays "12.50". */
    public static String floatToString(float f, int digits, boolean removeNullSuffix) {
        // Going through Float.toString keeps the short decimal form, so 0.1f stays 0.1 instead of
        // its binary expansion. HALF_UP then rounds 2.345f to "2.35" with two digits. With digits
        // 0 there is no dot, so removeNullSuffix has nothing to cut.
        String s = new BigDecimal(Float.toString(f)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        if (removeNullSuffix && (s.indexOf('.') != -1) && isConsistOf(s.substring(s.indexOf('.') + 1), "0")) {
            s = s.substring(0, s.indexOf('.'));
        }
        return s;
    }

    public static float round(float f, int digits) {
        return new BigDecimal(Float.toString(f)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }

    public static double round(double d, int digits) {
        // BigDecimal.valueOf uses the double's shortest decimal text, for the same reason as the
        // float version.
        return BigDecimal.valueOf(d).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    /** 0 .. n-1. */
    public static int getRandomInt(int n) {
        // Zero or a negative n gives 0 instead of the exception Random.nextInt would throw.
        return (n <= 0) ? 0 : random.nextInt(n);
    }

    /** Breaks lines longer than width, at the last space before it where there is one. */
    public static String lineTokenize(String s, int width) {
        StringBuilder sb = new StringBuilder();
        // myTokenize keeps empty lines, so blank lines survive the wrapping.
        for (Object o : myTokenize(s, "\n", false)) {
            String line = (String) o;
            while (line.length() > width) {
                // Searches for a space at or before index width, and the line breaks there.
                // Example with width 5: "abc def ghi" breaks at index 3 into "abc", then "def",
                // then "ghi".
                int p = line.lastIndexOf(' ', width);
                // With no usable space (none, or only at index 0), the line is cut hard at width.
                if (p <= 0) {
                    p = width;
                }
                sb.append(line.substring(0, p)).append('\n');
                line = line.substring(p).trim();
            }
            sb.append(line).append('\n');
        }
        if (sb.length() > 0) {
            // Removes the newline added after the last line; a null s gives "".
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- conversion

    public static int stringToInt(String s) {
        try {
            // Surrounding whitespace is trimmed, so " 42 " gives 42. Null, empty or malformed
            // input, and a value out of range, all give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long stringToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float stringToFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double stringToDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "Y", "yes" (the blog's and the learn settings' form) and "true" (any case) are true, everything else false. */
    public static boolean stringToBoolean(String s) {
        return "Y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
    }

    public static String toHexFromBytes(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            // Writes the high nibble, then the low one, in lowercase; masking with 0x0f removes
            // sign extension, so the byte -1 gives "ff".
            sb.append(Character.forDigit((x >> 4) & 0x0f, 16)).append(Character.forDigit(x & 0x0f, 16));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- tokenising (the delimiter is a set of characters)

    public static MyVector tokenize(String s, String delims) {
        return tokenize(s, delims, false);
    }

    /** Non-empty tokens; with isTrim each is trimmed and blank ones are dropped. */
    public static MyVector tokenize(String s, String delims, boolean isTrim) {
        MyVector v = new MyVector();
        if (s == null) {
            return v;
        }
        // StringTokenizer skips empty fields, so "a,,b" with "," gives only "a" and "b".
        StringTokenizer st = new StringTokenizer(s, delims);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (isTrim) {
                token = token.trim();
            }
            if (token.length() > 0) {
                v.add(token);
            }
        }
        return v;
    }

    /** Every field, empty ones too: "a\t\tb" gives "a", "", "b". */
    public static MyVector myTokenize(String s, String delims, boolean isTrim) {
        MyVector v = new MyVector();
        if (s == null) {
            return v;
        }
        int from = 0;
        // The loop runs one step past the end so that the last field is emitted too: "a," gives
        // "a" and "", and an empty s gives one empty token.
        for (int i = 0; i <= s.length(); i++) {
            if ((i == s.length()) || (delims.indexOf(s.charAt(i)) != -1)) {
                String token = s.substring(from, i);
                v.add(isTrim ? token.trim() : token);
                from = i + 1;
            }
        }
        return v;
    }

    /** Tokens and each delimiter character as an element of its own: "a b" gives "a", " ", "b". */
    public static MyVector tokenizeWithDelims(String s, String delims, boolean isTrim) {
        MyVector v = new MyVector();
        if (s == null) {
            return v;
        }
        // With returnDelims each delimiter arrives as a one-character token.
        StringTokenizer st = new StringTokenizer(s, delims, true);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Delimiter tokens are found in delims and are kept untrimmed, so " " survives as a
            // token. Other tokens are trimmed, and one that trims to nothing is dropped.
            if (isTrim && (delims.indexOf(token) == -1)) {
                token = token.trim();
            }
            if (token.length() > 0) {
                v.add(token);
            }
        }
        return v;
    }

    // ---------------------------------------------------------------- web encodings

    public static String getURLEncoded(String s) throws UnsupportedEncodingException {
        // URLEncoder writes a space as '+', form style.
        return (s == null) ? "" : URLEncoder.encode(s, "UTF-8");
    }

    public static String getURLDecoded(String s) throws UnsupportedEncodingException {
        return (s == null) ? "" : URLDecoder.decode(s, "UTF-8");
    }

    /** Standard Base64 of the UTF-8 bytes, on one line; null gives "". */
    public static String officialStringToBase64(String s) {
        return (s == null) ? "" : officialStringToBase64(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String officialStringToBase64(byte[] b) {
        // NO_WRAP keeps the output on one line; DEFAULT would insert line breaks.
        return (b == null) ? "" : Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static String officialBase64ToString(String s) {
        return (s == null) ? null : new String(officialBase64ToByteArray(s), StandardCharsets.UTF_8);
    }

    public static byte[] officialBase64ToByteArray(String s) {
        return (s == null) ? null : Base64.decode(s, Base64.DEFAULT);
    }

    /** Base64 text made usable inside a tag or attribute name ('+', '/', '=' become '-', '_', '.'). */
    public static String convertToBase64HtmlTagName(String s) {
        // The mapping can be reversed because '-', '_' and '.' never occur in standard Base64
        // output.
        return s.replace('+', '-').replace('/', '_').replace('=', '.');
    }

    public static String convertFromBase64HtmlTagName(String s) {
        return s.replace('-', '+').replace('_', '/').replace('.', '=');
    }

    public static boolean isHtml(String s) {
        return (s != null) && htmlTagPattern.matcher(s).find();
    }

    public static String htmlToPlain(String html) {
        return (html == null) ? "" : Html.fromHtml(html).toString();
    }

    public static String htmlEncode(String s) {
        // TextUtils.htmlEncode escapes the characters that are special in markup, such as '&', '<'
        // and '>'.
        return (s == null) ? null : TextUtils.htmlEncode(s);
    }

    // ---------------------------------------------------------------- encryption

    /**
     * XORs len bytes of buf from off (-1: to the end) with the key, starting at key[keyOff] for
     * buf[off]; applied twice it gives the original bytes back. The module files' encoding.
     */
    public static void encrypt(byte[] buf, int off, int len, byte[] key, int keyOff) {
        // A negative len runs to the end of the buffer; otherwise the range is clipped to the
        // buffer. The key index follows the buffer position: with off 10, keyOff 2 and a 4-byte
        // key, buf[10] uses key[2], buf[11] uses key[3] and buf[12] uses key[0].
        int end = (len < 0) ? buf.length : Math.min(buf.length, off + len);
        for (int i = off; i < end; i++) {
            buf[i] ^= key[(keyOff + i - off) % key.length];
        }
    }

    public static String stringToEncryptedBase64String(String s, String key) {
        if (s == null) {
            return null;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // The text is XORed as UTF-8 bytes and then Base64-encoded, so the result is plain ASCII;
        // encryptedBase64StringToString runs the same steps in reverse order with the same key.
        encrypt(b, 0, -1, key.getBytes(StandardCharsets.UTF_8), 0);
        return officialStringToBase64(b);
    }

    public static String encryptedBase64StringToString(String s, String key) {
        if (s == null) {
            return null;
        }
        byte[] b = officialBase64ToByteArray(s);
        encrypt(b, 0, -1, key.getBytes(StandardCharsets.UTF_8), 0);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- dates

    public static Date getTodayNow() {
        return new Date();
    }

    public static Date getDateTime(long millis) {
        return new Date(millis);
    }

    /** Month 1-12. */
    public static Date getDate(int year, int month, int day) {
        return getDate(year, month, day, 0, 0, 0);
    }

    public static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so equal arguments give equal dates.
        // Calendar months count from 0, hence month - 1; out-of-range values roll over because the
        // calendar is lenient.
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTime();
    }

    /** The day of d at 00:00:00. */
    public static Date getOnlyDate(Date d) {
        if (d == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // The fields are zeroed in the default time zone, so the result is local midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date cutAfterDateOnDateTime(Date d) {
        return getOnlyDate(d);
    }

    public static Date getDateAfterNDay(Date d, int n) {
        // add carries into the month and the year, and a negative n goes back; the other setters
        // overwrite one field instead.
        return setField(d, Calendar.DAY_OF_MONTH, n, true);
    }

    public static Date getDateWithHours(Date d, int hours) {
        return setField(d, Calendar.HOUR_OF_DAY, hours, false);
    }

    public static Date getDateWithMinutes(Date d, int minutes) {
        return setField(d, Calendar.MINUTE, minutes, false);
    }

    public static Date getDateWithSeconds(Date d, int seconds) {
        return setField(d, Calendar.SECOND, seconds, false);
    }

    public static Date putMillisec(Date d, int millis) {
        return setField(d, Calendar.MILLISECOND, millis, false);
    }

    private static Date setField(Date d, int field, int value, boolean isAdd) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (isAdd) {
            c.add(field, value);
        } else {
            c.set(field, value);
        }
        return c.getTime();
    }

    /** Calendar days from d1 to d2 (negative when d2 is earlier); 0 when either is null. */
    public static int getDateDiffInDay(Date d1, Date d2) {
        if ((d1 == null) || (d2 == null)) {
            return 0;
        }
        // Both ends are cut to midnight, and the difference is divided by the milliseconds in a
        // day and rounded, so a 23- or 25-hour day across a daylight-saving change still counts as
        // one. From 23:59 on one day to 00:01 on the next gives 1.
        return (int) Math.round((getOnlyDate(d2).getTime() - getOnlyDate(d1).getTime()) / 86400000.0);
    }

    /** Whole minutes from d1 to d2 (negative when d2 is earlier); 0 when either is null. */
    public static long getDateDiffInMinute(Date d1, Date d2) {
        if ((d1 == null) || (d2 == null)) {
            return 0;
        }
        // Integer division truncates toward zero: 90 seconds gives 1, and -90 seconds gives -1.
        return (d2.getTime() - d1.getTime()) / 60000;
    }

    public static boolean isToday(Date d) {
        return (d != null) && getOnlyDate(d).equals(getOnlyDate(getTodayNow()));
    }

    public static SimpleDateFormat getInstallDateTimeFormatter() {
        // Locale.US keeps Western digits whatever the device locale, and each call gets its own
        // formatter because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    public static String getInstallDateTimeString(Date d) {
        return (d == null) ? null : getInstallDateTimeFormatter().format(d);
    }

    public static String getInstallDateString(Date d) {
        return (d == null) ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    public static String getInstallTimeString(Date d) {
        return (d == null) ? null : new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when empty or not a date. */
    public static Date getInstallDateTime(String s) {
        if (isEmpty(s)) {
            return null;
        }
        s = s.trim();
        // Longest pattern first. Strict parsing rejects impossible values such as month 13, and
        // the ParsePosition check rejects trailing text, so a text with minutes but no seconds
        // fails the first pattern and matches the second.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s, pos);
            if ((d != null) && (pos.getIndex() == s.length())) {
                return d;
            }
        }
        return null;
    }

    public static Date getInstallDate(String s) {
        // The time part is dropped; a text that cannot be read gives null.
        return getOnlyDate(getInstallDateTime(s));
    }

    public static Date covertStringToInstallDate(String s) {
        return getInstallDateTime(s);
    }

    public static SimpleDateFormat getLocalSystemDateTimeFormatter() {
        // Date in medium style and time in short style, in the device's locale and time zone.
        return (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }

    public static String getLocalSystemDateTimeString(Date d) {
        return (d == null) ? "" : getLocalSystemDateTimeFormatter().format(d);
    }

    public static String getLocalSystemDateString(Date d) {
        return (d == null) ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }

    // ---------------------------------------------------------------- platform (this build runs on Google's Android)

    public static boolean isAndroid() {
        // The platform checks are constants for this build: only isAndroid and
        // isGoogleAndroidPlatform return true.
        return true;
    }

    public static boolean isGoogleAndroidPlatform() {
        return true;
    }

    public static boolean isAmazonPlatform() {
        return false;
    }

    public static boolean isIOS() {
        return false;
    }

    public static boolean isPC() {
        return false;
    }

    public static boolean isWindowsPlatform() {
        return false;
    }

    public static boolean isMacOSPlatform() {
        return false;
    }

    public static boolean isLinuxPlatform() {
        return false;
    }

    public static boolean isUbuntuLinuxPlatform() {
        return false;
    }

    // ---------------------------------------------------------------- files

    public static String fileSeparator() {
        return File.separator;
    }

    public static String getAbsolutePath(File f) {
        return f.getAbsolutePath();
    }

    public static String getAbsolutePath(String fileName) {
        return getAbsolutePath(new File(fileName));
    }

    public static String getDirectoryNameFromFileName(String fileName) {
        // A bare file name has no parent, and it gives "" instead of null.
        String parent = new File(fileName).getParent();
        return (parent == null) ? "" : parent;
    }

    public static String getFileNameFromPath(String path) {
        return new File(path).getName();
    }

    /** The path without the extension of its file name: "a/b.txt" gives "a/b". */
    public static String getFileNameWithoutExtension(String path) {
        int p = path.lastIndexOf('.');
        // A dot only counts when it lies after the last separator, so in "dir.v/file" the dot
        // belongs to the directory and the path is returned unchanged.
        if (p <= path.lastIndexOf(File.separatorChar)) {
            return path;
        }
        return path.substring(0, p);
    }

    /** Without the dot; "" when the file name has none. */
    public static String getExtension(String path) {
        int p = path.lastIndexOf('.');
        if (p <= path.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return path.substring(p + 1);
    }

    /** The file's bytes, at most maxBytes of them (-1: all); null when there is no such file. */
    public static byte[] getFileInByte(String fileName, int maxBytes) throws IOException {
        File f = new File(fileName);
        // A directory or a missing path gives null instead of an exception; a maxBytes of 0 gives
        // an empty array.
        if (!f.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(f)) {
            return readAll(is, maxBytes, null);
        }
    }

    /** The file's lines, at most maxLines of them (0 or less: all). */
    public static MyVector getFileInMyVector(String fileName, String encoding, int maxLines) throws IOException {
        MyVector v = new MyVector();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding))) {
            String line;
            // The limit is checked before each read, so no line past maxLines is read.
            while (((maxLines <= 0) || (v.size() < maxLines)) && ((line = reader.readLine()) != null)) {
                v.add(line);
            }
        }
        return v;
    }

    /** The stream's text, at most maxBytes bytes of it (0 or less: all); the stream is closed. */
    public static String getInputStreamInString(InputStream is, String encoding, int maxBytes) throws IOException {
        try {
            // Unlike getFileInByte, a maxBytes of 0 here means everything.
            return new String(readAll(is, (maxBytes <= 0) ? -1 : maxBytes, null), encoding);
        } finally {
            // The stream is closed even when reading or decoding throws.
            is.close();
        }
    }

    public static void saveToFile(byte[] data, String fileName, boolean isAppend) throws IOException {
        File parent = new File(fileName).getParentFile();
        // If the directories cannot be created, the FileOutputStream constructor below throws.
        if ((parent != null) && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(fileName, isAppend)) {
            os.write(data);
        }
    }

    public static void saveToFile(String text, String fileName, String encoding, boolean isAppend) throws IOException {
        saveToFile(text.getBytes(encoding), fileName, isAppend);
    }

    public static void copyFile(String source, String target) throws IOException {
        // The target is overwritten, and try-with-resources closes both streams on any exit.
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(target)) {
            byte[] buf = new byte[65536];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        }
    }

    /**
     * Copies the directory tree (a missing source copies nothing). Each file name is shown through
     * runnable.displayMessage, and the copy stops when runnable.isStoppedProcess().
     */
    public static void copyDirectory(String source, String target, MyRunnable runnable) throws IOException {
        File[] files = new File(source).listFiles();
        // listFiles gives null for a missing path or a plain file, so nothing is copied and no
        // target is created.
        if (files == null) {
            return;
        }
        new File(target).mkdirs();
        for (File f : files) {
            // The stop flag is checked before each entry at every depth. A stopped inner call
            // returns, and the outer loop stops at its next check as long as isStoppedProcess
            // stays true.
            if ((runnable != null) && runnable.isStoppedProcess()) {
                return;
            }
            String targetName = target + File.separator + f.getName();
            if (f.isDirectory()) {
                copyDirectory(f.getPath(), targetName, runnable);
            } else {
                if (runnable != null) {
                    runnable.displayMessage(f.getName(), "", "", null);
                }
                copyFile(f.getPath(), targetName);
            }
        }
    }

    /** Deletes the directory with everything in it; true when it is gone. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            // Children are deleted first because File.delete fails on a non-empty directory; the
            // results of the child deletions are not checked.
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f.getPath());
                } else {
                    f.delete();
                }
            }
        }
        // Also true when the path did not exist to begin with; a plain file path is deleted
        // directly, because listFiles gives null for it.
        return dir.delete() || !dir.exists();
    }

    public static void printStackTrace(Throwable t) {
        if (t != null) {
            t.printStackTrace();
        }
    }

    public static void gc(int count) {
        for (int i = 0; i < count; i++) {
            // System.gc is only a request to the runtime.
            System.gc();
        }
    }

    private static byte[] readAll(InputStream is, int maxBytes, MyStopInterface stopInterface) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // A negative maxBytes reads to the end. Otherwise each read asks for at most the bytes
        // still allowed: with maxBytes 10000 the reads are 8192, then up to 1808. The stream is
        // left open for the caller to close.
        while (((maxBytes < 0) || (bos.size() < maxBytes))
                && ((n = is.read(buf, 0, (maxBytes < 0) ? buf.length : Math.min(buf.length, maxBytes - bos.size()))) != -1)) {
            bos.write(buf, 0, n);
            if (stopInterface != null) {
                // Progress is reported in whole KiB after each chunk. The stop check comes after
                // the chunk is stored, so a stopped download returns what was read so far.
                stopInterface.displayMessage("getHttpUrlData", "DOWNLOAD", "" + (bos.size() / 1024), null);
                if (stopInterface.isStoppedProcess()) {
                    break;
                }
            }
        }
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- network

    /**
     * Where a request for url goes: when the system property hu.lanroto.server is set (e.g.
     * http://127.0.0.1:8765), its scheme and host replace the url's, path and query are kept.
     */
    public static String getServerUrl(String url) {
        String server = System.getProperty("hu.lanroto.server");
        int p = (url == null) ? -1 : url.indexOf("://");
        if (isEmpty(server) || (p == -1)) {
            return url;
        }
        int hostEnd = p + 3;
        // The host part ends at the first '/', '?' or '#' after "://"; a URL without "://" is
        // returned unchanged.
        while ((hostEnd < url.length()) && ("/?#".indexOf(url.charAt(hostEnd)) == -1)) {
            hostEnd++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(hostEnd);
    }

    public static String getHttpUrlData(String url) throws IOException {
        return getHttpUrlData(url, "UTF-8", null, false);
    }

    public static String getHttpUrlData(String url, String charset, MyStopInterface stopInterface) throws IOException {
        return getHttpUrlData(url, charset, stopInterface, false);
    }

    /**
     * The reply as text, never null. With isPost the query part is sent as a form POST body (for
     * payloads too long for a URL). A connection failure throws; an HTTP error status gives
     * "ERROR: <status> <message>" followed by the server's error page.
     */
    public static String getHttpUrlData(String url, String charset, MyStopInterface stopInterface, boolean isPost) throws IOException {
        HttpURLConnection con = openHttpConnection(url, isPost);
        try {
            // Reading the status sends the request; for POST the body has already been written by
            // openHttpConnection.
            int status = con.getResponseCode();
            if (status >= 400) {
                // For status 400 and above, getInputStream would throw, so the error stream is
                // read instead; it can be null.
                InputStream es = con.getErrorStream();
                String page = (es == null) ? "" : new String(readAll(es, -1, null), charset);
                return "ERROR: " + status + " " + isNull(con.getResponseMessage(), "") + "\n" + page;
            }
            // The bytes are decoded with the caller's charset, whatever the server declares.
            return new String(readAll(con.getInputStream(), -1, stopInterface), charset);
        } finally {
            // disconnect runs on every exit, including a failed read.
            con.disconnect();
        }
    }

    /** The reply's bytes; null on an HTTP error status, a connection failure throws. */
    public static byte[] getHttpUrlFile(String url) throws IOException {
        HttpURLConnection con = openHttpConnection(url, false);
        try {
            if (con.getResponseCode() >= 400) {
                return null;
            }
            return readAll(con.getInputStream(), -1, null);
        } finally {
            con.disconnect();
        }
    }

    private static HttpURLConnection openHttpConnection(String url, boolean isPost) throws IOException {
        String address = getServerUrl(url);
        String query = null;
        int p = address.indexOf('?');
        // Only for POST is the query moved from the URL into the body; a GET keeps its URL whole,
        // and a POST without '?' sends an empty body.
        if (isPost && (p != -1)) {
            query = address.substring(p + 1);
            address = address.substring(0, p);
        }
        HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
        // A timeout surfaces as a SocketTimeoutException, which is an IOException, to the callers.
        con.setConnectTimeout(30000);
        con.setReadTimeout(60000);
        if (isPost) {
            byte[] body = isNull(query, "").getBytes(StandardCharsets.UTF_8);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The fixed length must be set before getOutputStream, and it lets the body be sent
            // without chunked encoding.
            con.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
            }
        }
        return con;
    }

    // ---------------------------------------------------------------- vectors

    public static String[] vectorToStringArray(MyVector v) {
        String[] a = new String[v.size()];
        for (int i = 0; i < a.length; i++) {
            Object o = v.get(i);
            // Null elements stay null; others become their toString.
            a[i] = (o == null) ? null : o.toString();
        }
        return a;
    }

    public static void shuffle(List v) {
        Collections.shuffle(v, random);
    }

    public static void sortVectorOneDimension(MyVector v) {
        sortVectorOneDimension(v, -1, true, null);
    }

    public static void sortVectorOneDimension(MyVector v, boolean isAscending) {
        sortVectorOneDimension(v, -1, isAscending, null);
    }

    /**
     * Stable sort by the elements themselves (column -1) or by one column of row elements, with
     * the comparator or, when it is null, by compare(Object, Object).
     */
    public static void sortVectorOneDimension(MyVector v, final int column, boolean isAscending, final Comparator comparator) {
        // Collections.sort is stable. Descending order is made by reversing afterwards, so equal
        // elements end up in reversed relative order.
        Collections.sort(v, new Comparator() {
            public int compare(Object o1, Object o2) {
                if (column != -1) {
                    // With a column given, every element must be a List holding that index.
                    o1 = ((List) o1).get(column);
                    o2 = ((List) o2).get(column);
                }
                return (comparator == null) ? MyUtilBase.compare(o1, o2) : comparator.compare(o1, o2);
            }
        });
        if (!isAscending) {
            Collections.reverse(v);
        }
    }

    /** Rows (lists) sorted by the given columns in turn, ascending. */
    public static void sortVectorTwoDimension(MyVector v, final MyVector columns) {
        Collections.sort(v, new Comparator() {
            public int compare(Object o1, Object o2) {
                for (Object column : columns) {
                    // The columns hold Integer indexes; each column sorts ascending, and a later
                    // column only breaks ties.
                    int c = MyUtilBase.compare(((List) o1).get((Integer) column), ((List) o2).get((Integer) column));
                    if (c != 0) {
                        return c;
                    }
                }
                return 0;
            }
        });
    }

    /** Sorts keyV ascending and puts the elements of the other vectors in the same new order. */
    public static void sort2VectorsOneDimension(MyVector keyV, MyVector v2) {
        sortVectorsByKey(keyV, v2);
    }

    public static void sort4VectorsOneDimension(MyVector keyV, MyVector v2, MyVector v3, MyVector v4) {
        sortVectorsByKey(keyV, v2, v3, v4);
    }

    private static void sortVectorsByKey(final MyVector keyV, MyVector... others) {
        // Sorts a list of indexes by their keys, and then moves every vector's elements by those
        // indexes. Example: keys [c, a, b] and v2 [1, 2, 3] give order [1, 2, 0], keys [a, b, c]
        // and v2 [2, 3, 1].
        MyVector order = new MyVector(keyV.size());
        for (int i = 0; i < keyV.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator() {
            public int compare(Object o1, Object o2) {
                return MyUtilBase.compare(keyV.get((Integer) o1), keyV.get((Integer) o2));
            }
        });
        MyVector[] all = new MyVector[others.length + 1];
        all[0] = keyV;
        System.arraycopy(others, 0, all, 1, others.length);
        for (MyVector v : all) {
            // A vector shorter than keyV is left as it is; in a longer one, only the first
            // keyV.size() elements are reordered.
            if (v.size() < order.size()) {
                continue;
            }
            // The elements are copied out first so that the writes do not overwrite values that
            // are still to be read.
            Object[] old = v.toArray();
            for (int i = 0; i < order.size(); i++) {
                v.set(i, old[(Integer) order.get(i)]);
            }
        }
    }

    // ---------------------------------------------------------------- search in a MyDataStore

    public static int binaryFind(MyDataStore ds, int column, String value) {
        return binaryFind(ds, new MyVector().addAgain(column), new MyVector().addAgain(value), true, false, null, -1, -1);
    }

    /**
     * Binary search in rows ordered ascending by the given columns. Returns the matching row, -1
     * when none: with isFirst the first of several matching rows, otherwise any of them; with
     * isPrefix a text column matches when it starts with the value. Rows are compared with the
     * comparator or, when it is null, by compare(Object, Object); fromRow/toRow -1 mean the first
     * and the last row.
     */
    public static int binaryFind(MyDataStore ds, MyVector columns, MyVector values, boolean isFirst, boolean isPrefix, Comparator comparator, int fromRow, int toRow) {
        int low = (fromRow < 0) ? 0 : fromRow;
        int high = (toRow < 0) ? ds.getRowCount() - 1 : toRow;
        int found = -1;
        while (low <= high) {
            // The unsigned shift halves the sum without the overflow of (low + high) / 2.
            int mid = (low + high) >>> 1;
            int c = compareRow(ds, mid, columns, values, comparator);
            // A negative result means the row sorts before the value, so the search moves right.
            if (c < 0) {
                low = mid + 1;
            } else {
                if (c == 0) {
                    found = mid;
                    // With isFirst a match keeps searching to the left for an earlier one.
                    // Example: keys [a, b, b, b, c] and value b hit row 2, then row 1, and give 1.
                    if (!isFirst) {
                        return found;
                    }
                }
                high = mid - 1;
            }
        }
        // After an exact miss, low is the first row not less than the value. A prefix sorts before
        // every text that starts with it, so that row is the only candidate: rows [aa, abc, abd]
        // and value "ab" give row 1.
        if (found == -1 && isPrefix && (low < ds.getRowCount()) && ((toRow < 0) || (low <= toRow))
                && isRowMatch(ds, low, columns, values, true, comparator)) {
            found = low;
        }
        return found;
    }

    /** Row by row search for the first row whose column holds value (or starts with it, with isPrefix). */
    public static int find(MyDataStore ds, int column, Object value, boolean isFirst, boolean isPrefix, Comparator comparator, int fromRow, int toRow) {
        MyVector columns = new MyVector().addAgain(column);
        MyVector values = new MyVector().addAgain(value);
        // A toRow of -1 means the last row; the scan goes upward and returns the first match.
        int high = (toRow < 0) ? ds.getRowCount() - 1 : toRow;
        for (int row = (fromRow < 0) ? 0 : fromRow; row <= high; row++) {
            if (isRowMatch(ds, row, columns, values, isPrefix, comparator)) {
                return row;
            }
        }
        return -1;
    }

    private static int compareRow(MyDataStore ds, int row, MyVector columns, MyVector values, Comparator comparator) {
        for (int i = 0; i < columns.size(); i++) {
            Object o = ds.getValueAt(row, (Integer) columns.get(i));
            // The row's value is on the left, so the sign has the same meaning as in binaryFind.
            // The first column that differs decides.
            int c = (comparator == null) ? compare(o, values.get(i)) : comparator.compare(o, values.get(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static boolean isRowMatch(MyDataStore ds, int row, MyVector columns, MyVector values, boolean isPrefix, Comparator comparator) {
        for (int i = 0; i < columns.size(); i++) {
            Object o = ds.getValueAt(row, (Integer) columns.get(i));
            Object value = values.get(i);
            // The prefix test applies only when both sides are texts; any other pair must compare
            // equal.
            if (isPrefix && (o instanceof String) && (value instanceof String)) {
                if (!((String) o).startsWith((String) value)) {
                    return false;
                }
            } else if (((comparator == null) ? compare(o, value) : comparator.compare(o, value)) != 0) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- hidden host names spell nothing: each is the placeholder '_'

    public static char char_a() { return '_'; }
    public static char char_c() { return '_'; }
    public static char char_d() { return '_'; }
    public static char char_e() { return '_'; }
    public static char char_g() { return '_'; }
    public static char char_h() { return '_'; }
    public static char char_i() { return '_'; }
    public static char char_l() { return '_'; }
    public static char char_m() { return '_'; }
    public static char char_n() { return '_'; }
    public static char char_o() { return '_'; }
    public static char char_r() { return '_'; }
    public static char char_s() { return '_'; }
    public static char char_t() { return '_'; }
    public static char char_u() { return '_'; }
    public static char char_w() { return '_'; }
    public static char char_z() { return '_'; }
}
