/*
 * Provides an abstract base for module databases: subclasses supply row access and a
 * getDbParameter key lookup, and this class builds module metadata on top of that lookup. Many
 * getters try a key suffixed with the current language code, then the unsuffixed key, then a
 * hard-coded default. Several values are cached in fields on first read, and only initStruVersion
 * clears one of them. Item navigation converts between row indices and ids through the abstract
 * converters, with -1 meaning no such item.
 */
package hu.lanroto.db;

import hu.lanroto.module.MyModule;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

abstract public class MyDb {
    public String fileName;

    /**
     * Lazily loaded caches; null means not read yet.
     */
    private String moduleName;
    private String struVersion;
    private String nonSearchableDelimsStr;
    private String searchableDelimsStr;
    private String delimsStr;
    private String defaultFontName;
    private String bibleRefChapterSeparator;

    /**
     * Flags only stored here for callers; nothing in this class reads them.
     */
    private boolean moduleMessageWasDisplayed = false;
    private boolean moduleDefaultFontWasDisplayed = false;


    abstract public void close() throws Throwable;

    abstract public int getItemRowCount() throws Throwable;

    abstract public int getItemMaxId() throws Throwable;

    abstract public int convertItemIndexToId(int itemIndex) throws Throwable;

    abstract public int convertItemIdToIndex(int itemId) throws Throwable;

    abstract public String getDbItemDescription(int itemIndex, int searchMode) throws Throwable;

    /**
     * Uses -1 as the default search mode.
     */
    public String getDbItemDescription(int itemIndex) throws Throwable {
        return getDbItemDescription(itemIndex, -1);
    }

    abstract public MyDbItem getDbItem(int itemIndex) throws Throwable;

    abstract public Object getDbParameter(String key) throws Throwable;

    /**
     * Reads STRU_VERSION once and caches it; a missing key caches "1.0", so the lookup is not
     * repeated until initStruVersion clears the field.
     */
    public String getStruVersion() throws Throwable {
        if (struVersion == null) {
            struVersion = (String) getDbParameter("STRU_VERSION");
            if (struVersion == null) {
                struVersion = "1.0";
            }
        }
        return struVersion;
    }

    public void initStruVersion() throws Throwable {
        struVersion = null;
    }

    public String getModuleCode() throws Throwable {
        return getDbModuleCode();
    }

    // Delegates to the word-learning file implementation.
    public String getDbModuleCode() throws Throwable {
        // Only a MyWordLearningDbFile can answer; any other subclass gets a ClassCastException
        // from the cast.
        return ((MyWordLearningDbFile) this).getDictModuleCode();
    }

    /**
     * Falls back from the current language, for example SHORT_NAME_DE, to SHORT_NAME_EN and then
     * to the module code; nothing is cached, so each call queries again.
     */
    public String getModuleShortName() throws Throwable {
        String moduleShortName = (String)
                getDbParameter("SHORT_NAME_" + MyLanguageUtil.getCurLanguageCode().toUpperCase());
        if (moduleShortName == null) {
            moduleShortName = (String) getDbParameter("SHORT_NAME_" + "EN");
        }
        if (moduleShortName == null) {
            moduleShortName = getDbModuleCode();
        }
        return moduleShortName;
    }

    public String getModuleName() throws Throwable {
        return getModuleName(MyLanguageUtil.getCurLanguageCode().toUpperCase());
    }

    /**
     * The first call fixes the cached name, so a later call with another language code returns the
     * same value. The order is MODULE_NAME_<code>, plain MODULE_NAME, the name of a MyModule built
     * from the module code, then the empty string.
     */
    public String getModuleName(String languageCode) throws Throwable {
        if (moduleName == null) {
            languageCode = "_" + languageCode;

            moduleName = (String) getDbParameter("MODULE_NAME" + languageCode);
            if (moduleName == null) {
                moduleName = (String) getDbParameter("MODULE_NAME");
            }
            if (moduleName == null) {
                MyModule module = new MyModule(getModuleCode());
                moduleName = module.moduleName;
            }
            if (moduleName == null) {
                moduleName = "";
            }
        }
        return moduleName;
    }

    public String getSharewareType() throws Throwable {
        String sharewareType = (String) getDbParameter("SW_MODULE_TYPE");
        if (sharewareType == null) {
            sharewareType = "";
        }
        return sharewareType;
    }

    public String getSharewareTypeExt() throws Throwable {
        String sharewareTypeExt = (String) getDbParameter("SW_MODULE_TYPE_EXT");
        if (sharewareTypeExt == null) {
            sharewareTypeExt = "";
        }
        return sharewareTypeExt;
    }

    /**
     * Splits the extended type on the '|' character with MyUtil.tokenize.
     */
    public MyVector getSharewareTypeExtV() throws Throwable {
        return MyUtil.tokenize(getSharewareTypeExt(), "|");
    }

    public String getSharewareName() throws Throwable {
        String languageCode = MyLanguageUtil.getCurLanguageCode().toUpperCase();
        String name = (String) getDbParameter("SW_MODULE_NAME" + "_" + languageCode);
        if (name == null) {
            name = (String) getDbParameter("SW_MODULE_NAME");
        }
        // Only when neither name key exists does DICT_TYPE pick a built-in title, and a RefNave or
        // RefKG REF_TYPE then overrides it with a cross-reference title chosen by whether the
        // current language is Hungarian.
        if (name == null) {
            String dictType = (String) getDbParameter("DICT_TYPE");
            if ("Strong_HU".equals(dictType)) {
                name = "Újszövetségi Ógörög-Magyar Szótár";
            } else if ("Strong_HU2".equals(dictType)) {
                name = "Újszövetségi Ógörög-Magyar Szótár 2.";
            } else if ("Strong_HU_HEB".equals(dictType)) {
                name = "Ószövetségi Óhéber-Magyar Gesenius Szótár";
            } else if ("Strong_HU_HEB2".equals(dictType)) {
                name = "Ószövetségi Óhéber-Magyar BDB Szótár";
            } else if ("Strong_EN".equals(dictType) || "Strong".equals(dictType)) {
                name = "Greek-Hungarian Strong dictionary plug-in";
            }

            String refType = (String) getDbParameter("REF_TYPE");
            if ("RefNave".equals(refType) || "RefKG".equals(refType)) {
                if (MyLanguageUtil.getCurLanguageCode().equalsIgnoreCase("hu")) {
                    name = "Kereszthivatkozás Rendszer";
                } else {
                    name = "Cross Reference System";
                }
            }
        }
        // A still unnamed module takes its shareware type, which is the empty string when unset.
        if (name == null) {
            name = getSharewareType();
        }
        if (name == null) {
            name = "";
        }
        return name;
    }

    public String getSharewareText() throws Throwable {
        String languageCode = MyLanguageUtil.getCurLanguageCode().toUpperCase();
        String text = (String) getDbParameter("SW_MODULE_TEXT" + "_" + languageCode);
        if (text == null) {
            text = (String) getDbParameter("SW_MODULE_TEXT");
        }
        // Built-in texts exist only for the Strong_HU, Strong_EN and Strong dictionary types;
        // other types end with the empty string.
        if (text == null) {
            String dictType = (String) getDbParameter("DICT_TYPE");
            if ("Strong_HU".equals(dictType)) {
                text = "E modul megvásárlásával lehet támogatni a jövőbeni fejlesztéseket.";
            } else if ("Strong_EN".equals(dictType) || "Strong".equals(dictType)) {
                text = "You may support the future development with buying this module.";
            }
        }
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * True exactly when SW_MODULE_TYPE holds a non-empty string.
     */
    public boolean isSharewareModule() throws Throwable {
        String sharewareType = getSharewareType();
        if (sharewareType == null || "".equals(sharewareType)) {
            return false;
        }
        return true;
    }

    public boolean isSharewareModuleExt() throws Throwable {
        String sharewareTypeExt = getSharewareTypeExt();
        if (sharewareTypeExt == null || "".equals(sharewareTypeExt)) {
            return false;
        }
        return true;
    }

    public int getSharewareUnregDays() throws Throwable {
        // The stored value must be an Integer or the cast throws ClassCastException; a missing key
        // means 15 days.
        Integer unregDaysObj = (Integer) getDbParameter("SW_MODULE_DAYS");
        if (unregDaysObj == null) {
            return 15;
        }
        return unregDaysObj;
    }

    public String getModuleVersion() throws Throwable {
        String moduleVersion = (String) getDbParameter("VERSION");
        if (moduleVersion == null) {
            moduleVersion = "1.0";
        }
        return moduleVersion;
    }

    public String getModuleMessage() throws Throwable {
        String languageCode = MyLanguageUtil.getCurLanguageCode().toUpperCase();
        String moduleMessage = (String) getDbParameter("MESSAGE" + "_" + languageCode);
        if (moduleMessage == null) {
            moduleMessage = (String) getDbParameter("MESSAGE");
        }
        return moduleMessage;
    }

    public boolean isModuleMessageAlwaysVisible() throws Throwable {
        // The stored value must be a Boolean; a missing key means false.
        Boolean moduleMessageAlwaysVisible = (Boolean) getDbParameter("MESSAGE_ALWAYS_VISIBLE");
        if (moduleMessageAlwaysVisible == null) {
            moduleMessageAlwaysVisible = false;
        }
        return moduleMessageAlwaysVisible;
    }

    /**
     * On Android or iOS only the platform key is read; MIN_PROGRAM_VERSION is used only on other
     * platforms, and each defaults to "1.0".
     */
    public String getModuleMinimumProgramVersion() throws Throwable {
        if (MyUtil.isAndroid()) {
            return getModuleMinimumAndroidProgramVersion();
        } else if (MyUtil.isIOS()) {
            return getModuleMinimumIOSProgramVersion();
        }

        String moduleMinimumProgramVersion = (String) getDbParameter("MIN_PROGRAM_VERSION");
        if (moduleMinimumProgramVersion == null) {
            moduleMinimumProgramVersion = "1.0";
        }
        return moduleMinimumProgramVersion;
    }

    public String getModuleMinimumAndroidProgramVersion() throws Throwable {
        String moduleMinimumProgramVersion = (String) getDbParameter("MIN_ANDROID_PROGRAM_VERSION");
        if (moduleMinimumProgramVersion == null) {
            moduleMinimumProgramVersion = "1.0";
        }
        return moduleMinimumProgramVersion;
    }

    public String getModuleMinimumIOSProgramVersion() throws Throwable {
        String moduleMinimumProgramVersion = (String) getDbParameter("MIN_IOS_PROGRAM_VERSION");
        if (moduleMinimumProgramVersion == null) {
            moduleMinimumProgramVersion = "1.0";
        }
        return moduleMinimumProgramVersion;
    }

    /**
     * A missing COPY_MAX_COUNT becomes 100 for shareware modules and -1 otherwise;
     * COPY_FROM_LENGTH below follows the same rule with 30.
     */
    public int getModuleCopyMaxCount() throws Throwable {
        Integer moduleCopyMaxCount = (Integer) getDbParameter("COPY_MAX_COUNT");
        if (moduleCopyMaxCount == null) {
            if (isSharewareModule()) {
                moduleCopyMaxCount = 100;
            } else {
                moduleCopyMaxCount = -1;
            }
        }
        return moduleCopyMaxCount;
    }

    public int getModuleCopyFromLength() throws Throwable {
        Integer moduleCopyFromLength = (Integer) getDbParameter("COPY_FROM_LENGTH");
        if (moduleCopyFromLength == null) {
            if (isSharewareModule()) {
                moduleCopyFromLength = 30;
            } else {
                moduleCopyFromLength = -1;
            }
        }
        return moduleCopyFromLength;
    }

    /**
     * Unlike the two limits above, this one defaults to -1 whether or not the module is shareware.
     */
    public int getModuleCopyStrongMaxCount() throws Throwable {
        Integer moduleCopyStrongMaxCount = (Integer) getDbParameter("COPY_STRONG_MAX_COUNT");
        if (moduleCopyStrongMaxCount == null) {
            moduleCopyStrongMaxCount = -1;
        }
        return moduleCopyStrongMaxCount;
    }

    /**
     * A missing LANGUAGE key means "en"; the value is not cached.
     */
    public String getLanguage() throws Throwable {
        String language = (String) getDbParameter("LANGUAGE");
        if (language == null) {
            language = "en";
        }
        return language;
    }


    abstract public void searchingFillHashMap(MyHashMap wordListMap, int startTextPosition, int endTextPosition) throws Throwable;

    public String getLicenseText() throws Throwable {
        return getLicenseText(MyLanguageUtil.getCurLanguageCode().toUpperCase());
    }

    /**
     * Tries LICENSE_TEXT_<code>, then LICENSE_TEXT, then the LICENCE_TEXT spelling; returns null
     * when none exists.
     */
    public String getLicenseText(String languageCode) throws Throwable {
        languageCode = "_" + languageCode;

        String moduleMinimumProgramVersion = (String) getDbParameter("LICENSE_TEXT" + languageCode);
        if (moduleMinimumProgramVersion == null) {
            moduleMinimumProgramVersion = (String) getDbParameter("LICENSE_TEXT");
        }
        if (moduleMinimumProgramVersion == null) {
            moduleMinimumProgramVersion = (String) getDbParameter("LICENCE_TEXT");
        }
        return moduleMinimumProgramVersion;
    }

    /**
     * May return null; there is no default or cache.
     */
    public String getAuthor() throws Throwable {
        String author = (String) getDbParameter("AUTHOR");
        return author;
    }

    /**
     * The field is set only when the key exists, so a missing key is queried again on every call;
     * the same holds for the searchable delimiters below.
     */
    public String getNonSearchableDelimsStr() throws Throwable {
        if (nonSearchableDelimsStr == null) {
            nonSearchableDelimsStr = (String) getDbParameter("NON_SEARCHABLE_DELIMS");
        }
        return nonSearchableDelimsStr;
    }

    public String getSearchableDelimsStr() throws Throwable {
        if (searchableDelimsStr == null) {
            searchableDelimsStr = (String) getDbParameter("SEARCHABLE_DELIMS");
        }
        return searchableDelimsStr;
    }

    /**
     * Lookup failures are only logged, so this getter declares no exception and can be called per
     * character by getStringWitoutDelims.
     */
    public String getDelimsStr() {
        if (delimsStr == null) {
            try {
                getNonSearchableDelimsStr();
            } catch (Throwable t) {
                MyUtil.printStackTrace(t);
            }
            try {
                getSearchableDelimsStr();
            } catch (Throwable t) {
                MyUtil.printStackTrace(t);
            }
            // Built once and cached. A lookup failure is only logged, so the concatenation runs
            // with whatever the two fields hold, a missing one counting as empty.
            delimsStr = (nonSearchableDelimsStr == null ? "" : nonSearchableDelimsStr)
                    + (searchableDelimsStr == null ? "" : searchableDelimsStr);
        }
        return delimsStr;
    }

    /**
     * Drops every character found in getDelimsStr; with delimiters ",." the input "a,b." becomes
     * "ab". The delimiter string is cached after the first call, so the per-character lookup stays
     * cheap. A null input throws NullPointerException.
     */
    public String getStringWitoutDelims(String mstr) throws Throwable {
        StringBuilder str = new StringBuilder(mstr.length());
        int len = mstr.length();
        char ch;
        int pos;
        for (int ii = 0; ii < len; ii++) {
            ch = mstr.charAt(ii);
            pos = getDelimsStr().indexOf(ch);
            if (pos == -1) {
                str.append(ch);
            }
        }
        return str.toString();
    }

    public String trimWithDelims(String str) {
        return MyUtil.trim(str, " ", true, true);
    }

    /**
     * Unlike the delimiter getters, a missing key caches the empty string, so the key is looked up
     * only once.
     */
    public String getDefaultFontName() throws Throwable {
        if (defaultFontName == null) {
            defaultFontName = (String) getDbParameter("DEFAULT_FONT_NAME");
            if (defaultFontName == null) {
                defaultFontName = "";
            }
        }
        return defaultFontName;
    }

    /**
     * Same caching as getDefaultFontName: a missing key becomes the empty string.
     */
    public String getBibleRefChapterSeparator() throws Throwable {
        if (bibleRefChapterSeparator == null) {
            bibleRefChapterSeparator = (String) getDbParameter("BIBLE_REF_CHAPTER_SEPARATOR");
            if (bibleRefChapterSeparator == null) {
                bibleRefChapterSeparator = "";
            }
        }
        return bibleRefChapterSeparator;
    }

    public boolean isModuleMessageWasDisplayed() {
        return moduleMessageWasDisplayed;
    }

    public void setModuleMessageWasDisplayed(boolean moduleMessageWasDisplayed) {
        this.moduleMessageWasDisplayed = moduleMessageWasDisplayed;
    }

    public boolean isModuleDefaultFontWasDisplayed() {
        return moduleDefaultFontWasDisplayed;
    }

    public void setModuleDefaultFontWasDisplayed(boolean moduleDefaultFontWasDisplayed) {
        this.moduleDefaultFontWasDisplayed = moduleDefaultFontWasDisplayed;
    }

    /**
     * Returns -1 past the last row: with 5 rows, index 4 gives -1 and index 3 gives 4.
     */
    public int getNextItemIndex(int index) throws Throwable {
        int nextIndex = index + 1;
        if (nextIndex >= getItemRowCount()) {
            return -1;
        } else {
            return nextIndex;
        }
    }

    /**
     * True only for 0 up to getItemRowCount minus one.
     */
    public boolean isValidItemIndex(int index) throws Throwable {
        if (index < 0) {
            return false;
        }
        if (index < getItemRowCount()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the lower bound; an index beyond the row count still yields index minus one.
     */
    public int getPrevItemIndex(int index) {
        int prevIndex = index - 1;
        if (prevIndex < 0) {
            return -1;
        } else {
            return prevIndex;
        }
    }

    /**
     * Returns -1 when the id has no row or is on the first row; otherwise maps the neighbouring
     * index back to its id, so ids need not be consecutive.
     */
    public int getPrevItemId(int itemId) throws Throwable {
        int itemIndex = convertItemIdToIndex(itemId);
        if (itemIndex < 0) {
            return -1;
        }
        int prevIndex = getPrevItemIndex(itemIndex);
        if (prevIndex < 0) {
            return -1;
        } else {
            return convertItemIndexToId(prevIndex);
        }
    }

    /**
     * Works like getPrevItemId but stops at the last row.
     */
    public int getNextItemId(int itemId) throws Throwable {
        int itemIndex = convertItemIdToIndex(itemId);
        if (itemIndex < 0) {
            return -1;
        }
        int nextIndex = getNextItemIndex(itemIndex);
        if (nextIndex < 0) {
            return -1;
        } else {
            return convertItemIndexToId(nextIndex);
        }
    }
}
