/*
 * Reads a file-backed database kept in up to three MyDataStore tables: items, words, and an index
 * from each word to the items it occurs in. The stores and WORDIDS are public and are not assigned
 * here; initColumnNumbers must run after the stores are set, because every lookup below uses the
 * column numbers it resolves. getDbItemDescription rebuilds an item's text from the item's stored
 * word-id array: it looks the ids up in the word table, inserts spaces and capitals and can
 * truncate the result. MyDbItemFile objects returned by getDbItem call back into these methods.
 * Item ids are row indices, so the id and index conversions return their argument.
 */
package hu.lanroto.db;

import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyDataStoreFile;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.HashMap;

public class MyDbFile extends MyDb {
    
    private static final String RENDEZESHEZ = "";

    /**
     * Cache from word id (boxed Integer key) to word text, filled lazily by getDbItemDescription
     * so a repeated id costs one word-table read; whether it survives between calls depends on
     * isInitDescriptionWordHashMap.
     */
    private HashMap descriptionWordHashMap;

    // file adatbazis eseten
    public MyDataStore itemDS;
    
    public MyDataStore wordDS;
    public MyDataStore wordCountIndexDS;

    /**
     * Column number of the word-id array in itemDS, read by getDbItemDescription and, through
     * getWORDIDS, by getWordIdListOfItemId; initColumnNumbers does not assign it.
     */
    public int WORDIDS = -1;
    public int WORD_WORDSCRIPT = -1;
    public int WORDCOUNT_OCCURRENCE = -1;
    
    /**
     * Item column numbers stay -1 until initColumnNumbers finds them in itemDS.
     */
    public int ITEM_WORDSCRIPT = -1;
    public int ITEM_CAPITALS = -1;
    public int ITEM_CODE = -1;
    public int ITEM_BOOK = -1;
    public int ITEM_CHAPTER = -1;
    public int ITEM_VERSE = -1;
    public int ITEM_VERSEREFS = -1;

    /**
     * The COMMENTARY_ and REFINDEX_ column numbers are not assigned in this class and keep -1
     * unless set from outside.
     */
    public int COMMENTARY_BOOK = -1;
    public int COMMENTARY_CHAPTER = -1;
    public int COMMENTARY_VERSE = -1;

    public int REFINDEX_BOOK = -1;
    public int REFINDEX_CHAPTER = -1;
    public int REFINDEX_VERSE = -1;
    public int REFINDEX_ROWIDS = -1;

    /**
     * When true (the default) each getDbItemDescription call starts a fresh word cache; false, set
     * through initDescriptionWordHashMap, keeps one cache across calls.
     */
    private boolean isInitDescriptionWordHashMap = true;
    
    public MyDbFile() throws Throwable {
    }  

    /**
     * a datastore-ok oszlopszamait olvassa be
     */
    public void initColumnNumbers() {
        // Each store is checked separately, so a database without a given store keeps -1 for that
        // store's columns.
        if (wordDS != null) WORD_WORDSCRIPT = wordDS.getColumnNumber("WORDSCRIPT");
        // The occurrence list of the word-count index is stored in its ROWIDS column.
        if (wordCountIndexDS != null) WORDCOUNT_OCCURRENCE = wordCountIndexDS.getColumnNumber("ROWIDS");
        if (itemDS != null) {
            ITEM_WORDSCRIPT = itemDS.getColumnNumber("WORDSCRIPT");
            ITEM_CAPITALS = itemDS.getColumnNumber("CAPITALS");
            ITEM_CODE = itemDS.getColumnNumber("CODE");
            ITEM_BOOK = itemDS.getColumnNumber("BOOK");
            ITEM_CHAPTER = itemDS.getColumnNumber("CHAPTER");
            
            ITEM_VERSE = itemDS.getColumnNumber("VERSE");
            ITEM_VERSEREFS = itemDS.getColumnNumber("VERSEREFS");
        }
    }
    
    /*
     * ekezetrendezes helyes legyen
     */
    public static String ekezetRendezeshez(String s) {
        StringBuilder sb;
        sb = new StringBuilder(s);
        // Runs a fixed chain of replacements through MyUtil.replaceAll; each step works on the
        // previous step's output, so reordering the steps can change the result.
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");

        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
 
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        sb = MyUtil.replaceAll(sb, "", "");
        return sb.toString();
    }
    
    /**
     * lezarja a datastore fajlokat
     */
    public void close() throws Throwable {
        // Closes the underlying file of each store that was set; stores left null are skipped.
        if (wordDS != null) wordDS.dataStoreFile.close();
        if (itemDS != null) itemDS.dataStoreFile.close();
        if (wordCountIndexDS != null) wordCountIndexDS.dataStoreFile.close();
    }
    
    public Object getDbParameter(String key) {
        // Parameters are read as properties of the item store, so itemDS must be set.
        return itemDS.getProperty(key);
    }
    
    public int getWORDIDS() {
        return WORDIDS;
    }
    
    /**
     * az adott item szavaibol osszerakott leirast adja vissza,
     * descriptionMaxLen != -1 eseten a leirast max hosszra vagja
     */
    public String getDbItemDescription(int itemIndex, int descriptionMaxLen) throws Throwable {
        // Delegates with no extender, so no callbacks run.
        return getDbItemDescription(itemIndex, descriptionMaxLen, null);
    }

    /**
     * Builds the text word by word: each id is resolved through the cache, preceded by a space
     * when the rules below allow, capitalized when its position is listed in CAPITALS, and
     * reported to the optional extender; the text is cut off as soon as it exceeds
     * descriptionMaxLen.
     */
    public String getDbItemDescription(int itemIndex, int descriptionMaxLen, MyDbDescriptionExtender descriptionExtender) throws Throwable {
        String delimsStr = getDelimsStr();
        String description;
        // Index -1 means no item and gives an empty description.
        if (itemIndex == -1) return "";
        Object oWordIds = itemDS.getValueAt(itemIndex, WORDIDS);
        short wordIdsShort[] = null;
        int wordIdsInt[] = null;
        boolean isShort;
        int wordIdsLength;
        // The word-id column holds either short[] or int[]; shorts are widened as unsigned, so ids
        // 0 to 65535 fit.
        if (oWordIds instanceof short[]) {
            isShort = true;
            wordIdsShort = (short[])oWordIds;
            wordIdsLength = wordIdsShort.length;
        } else {
            isShort = false;
            wordIdsInt = (int[])oWordIds;
            wordIdsLength = wordIdsInt.length;
        }
        short capitals[] = (short[])itemDS.getValueAt(itemIndex, ITEM_CAPITALS);
        // Structure version 1.0 also suppresses the space after an opening bracket or a hyphen.
        boolean isVersion1 = "1.0".equals(getStruVersion());
        
        // description
        StringBuilder sb = new StringBuilder(wordIdsLength*4);
        // The initial capacity is a fifth of the word count; the cache is replaced when the flag
        // is set or after initDescriptionWordHashMap cleared it.
        if (isInitDescriptionWordHashMap || descriptionWordHashMap == null) descriptionWordHashMap = new HashMap(wordIdsLength/5);
        int wordIndex;
        int wordId;
        String word;
        String wordBefore = "";
        int wordIdBefore = -1;
        boolean isNeedSpace;
        int capitalIndex = 0;
        for (wordIndex = 0; wordIndex < wordIdsLength; wordIndex++) {
            wordId = isShort ? MyDataStoreFile.getUnsignedShort(wordIdsShort[wordIndex]) : wordIdsInt[wordIndex];
            word = (String)descriptionWordHashMap.get(wordId);
            if (word == null) {
                // Id 0 yields an empty word without a word-table read; that empty word is cached
                // like any other.
                word = wordId == 0 ? "" : wordDS.getStringValueAt(wordId, WORD_WORDSCRIPT);
                descriptionWordHashMap.put(wordId, word);
            }
            boolean isDelim =  word.length() == 1 && delimsStr.indexOf(word) != -1;
            // A space goes before a word only if it is not the first word, neither it nor the
            // previous word has id 0, it is not a single character listed in getDelimsStr, and
            // under version 1.0 the previous word is not "(", "[", "{" or "-".
            isNeedSpace = wordIndex != 0 && wordId != 0 && wordIdBefore != 0 && !isDelim && !(isVersion1 && ("(".equals(wordBefore) || "[".equals(wordBefore) || "{".equals(wordBefore) || "-".equals(wordBefore))); 
            if (isNeedSpace) {
                sb = sb.append(" ");
                // Inserted spaces are reported with word id -1 and the text " ".
                if (descriptionExtender != null) {
                    descriptionExtender.descriptionExtender(itemIndex, wordIndex, -1, " ", sb);
                }
            }
            boolean isCapitalize = false;
            // The scan assumes CAPITALS lists word positions in ascending order and resumes where
            // the previous word's scan stopped. E.g. with positions {0, 3}: word 0 matches at i=0;
            // word 1 stops at i=1 because 3 > 1; word 3 then matches at i=1.
            for (int i = capitalIndex; i < capitals.length; i++) {
                int capitalsValue = MyDataStoreFile.getUnsignedShort(capitals[i]);
                if (capitalsValue == wordIndex) {
                    capitalIndex = i;
                    isCapitalize = true;
                    break;
                } else if (capitalsValue > wordIndex) {
                    capitalIndex = i;
                    break;
                }
            }
            // Only the first character is upper-cased; empty words are left alone.
            if (isCapitalize && word.length() != 0) word = word.substring(0, 1).toUpperCase()+word.substring(1);
            sb.append(word);
            if (descriptionExtender != null) {
                descriptionExtender.descriptionExtender(itemIndex, wordIndex, wordId, word, sb);
            }
            // A limit of -1 disables truncation; otherwise the check runs right after the word
            // that pushes the length past the limit, e.g. limit 10 with a 12-character buffer
            // keeps the first 10 characters, which cutOpenedHtml and cutLineEnds may shorten
            // further before "..." is added.
            if (descriptionMaxLen != -1 && sb.length() > descriptionMaxLen) {
                // max hosszurol vagott description
                description = sb.substring(0, descriptionMaxLen);
                description = cutOpenedHtml(description);
                description = cutLineEnds(description);
                // On this path "&&" is replaced after "..." is appended, and the end-of-text
                // extender call and the two final replacements are skipped.
                description = MyUtil.replaceAll(description+"...", "&&", "; ");
                return description;
            }
            wordBefore = word;
            wordIdBefore = wordId;
        }
        // A final callback with word index -1 marks the end of the text; it runs only when no
        // truncation happened.
        if (descriptionExtender != null) {
            descriptionExtender.descriptionExtender(itemIndex, -1, -1, " ", sb);
        }
        // Every "&&" in the finished text becomes "; ".
        description = MyUtil.replaceAll(sb.toString(), "&&", "; ");
        description = MyUtil.replaceAll(description, "", "");
        description = MyUtil.replaceAll(description, "", "");
        return description;
    }

    /**
     * az utolso nyitott '<'-tol levagja
     */
    public static String cutOpenedHtml(String s) {
        // Walks backwards from the end: meeting '>' first means the last tag is closed and nothing
        // is cut, meeting '<' first cuts the string there. Only the last 51 characters are
        // examined; e.g. "abc <b cl" becomes "abc ", and an empty string is returned unchanged.
        int i;
        char c;
        // utolso '<'-t levagja
        for (i = s.length()-1; i >= 0; i--) {
            c = s.charAt(i);
            if (c == '>') break;
            if (c == '<') {
                s = s.substring(0, i);
                break;
            }
            if (i < s.length()-50) break;
        }
        return s;
    }
    
    /**
     * a sorvegeket levagja
     */
    public static String cutLineEnds(String s) {
        String cuttingChars;
        // Endings removed from the end of the string; "\r\n" is tried before "\n".
        MyVector cuttingCharsV = new MyVector().addAgain("").addAgain("").addAgain("").addAgain("\r\n").addAgain("\n");
        boolean isCut;
        // Each pass tries every listed ending in order, and passes repeat until one removes
        // nothing, so several stacked line ends are all stripped.
        do {
            isCut = false;
            for (int i = 0; i < cuttingCharsV.size(); i++) {
                cuttingChars = (String)cuttingCharsV.get(i);
                if (s.endsWith(cuttingChars)) {
                    s = s.substring(0, s.length()-cuttingChars.length());
                    isCut = true;
                }
            }
        } while (isCut);
        return s;
    }
    
    /**
     * Sets whether getDbItemDescription rebuilds its word cache on every call, and drops the
     * current cache either way; with false the next call creates one cache that later calls reuse.
     */
    public void initDescriptionWordHashMap(boolean isInitDescriptionWordHashMap) {
        this.isInitDescriptionWordHashMap = isInitDescriptionWordHashMap;
        this.descriptionWordHashMap = null;
    }
    
    public String toString() {
        String s;
        try {
            // Any failure while reading the module code or the tags is printed and turned into
            // "*".
            s = getModuleCode()+": "+itemDS.tagHashMap;
        } catch (Throwable e) {
            MyUtil.printStackTrace(e);
            s = "*";
        }
        return s;
    }

    public int getItemRowCount() {
        return itemDS.getRowCount();
    }

    public int getItemMaxId() {
        // Item ids are row indices 0 to rowCount-1, so an empty store gives -1.
        return itemDS.getRowCount()-1;
    }
    
    public MyDbItem getDbItem(int itemId) {
        // Each call returns a new item object, so its cached code is not shared with other objects
        // for the same id.
        MyDbItemFile dbItem = new MyDbItemFile();
        dbItem.setItem_id(this, itemId);
        return dbItem;
    }

    public int getWordRowCount() {
        return wordDS.getRowCount();
    }

    public int getWordMaxId() {
        return wordDS.getRowCount()-1;
    }

    public boolean isValidWordIndex(int wordId) throws Throwable {
        // Valid word ids are the row indices 0 to getWordRowCount()-1.
        if (wordId < 0) return false;
        if (wordId >= getWordRowCount()) return false;
        return true;
    }
    
    /**
     * (file adatbazisban)
     * adott szohoz tartozo item-ek itemId-it adja vissza
     */
    public MyVector getItemIdListOfWordId(int wordId) {
        // The occurrence column is read as short[] and each entry is widened as unsigned, so the
        // item ids here range from 0 to 65535.
        short occurrenceValueShort[] = (short[])wordCountIndexDS.getValueAt(wordId, WORDCOUNT_OCCURRENCE);
        MyVector itemIdList = new MyVector(occurrenceValueShort.length);
        for (int i = 0; i < occurrenceValueShort.length; i++) {
            itemIdList.add(MyDataStoreFile.getUnsignedShort(occurrenceValueShort[i]));
        }
        return itemIdList;
    }
    
    /**
     * (file adatbazisban)
     * adott item szavainak wordId-it adja vissza
     */
    public MyVector getWordIdListOfItemId(int itemId) {
        // Uses the same short[]/int[] handling as getDbItemDescription and returns the raw ids in
        // stored order, including any 0 entries.
        Object oWordIds = itemDS.getValueAt(itemId, getWORDIDS());
        boolean isShort;
        short wordIdsShort[] = null;
        int wordIdsInt[] = null;
        int wordIdsLength;
        if (oWordIds instanceof short[]) {
            isShort = true;
            wordIdsShort = (short[])oWordIds;
            wordIdsLength = wordIdsShort.length;
        } else {
            isShort = false;
            wordIdsInt = (int[])oWordIds;
            wordIdsLength = wordIdsInt.length;
        }
        MyVector wordIdList = new MyVector(wordIdsLength);
        int wordId;
        for (int i = 0; i < wordIdsLength; i++) {
            wordId = isShort ? MyDataStoreFile.getUnsignedShort(wordIdsShort[i]) : wordIdsInt[i];
            wordIdList.add(wordId);
        }
        return wordIdList;
    }
    
    public void searchingFillHashMap(MyHashMap resultRows, int ss, int sf) {
        // Adds every id from ss to sf inclusive as a key with a null value; e.g. ss=2, sf=4 adds
        // 2, 3 and 4, and ss greater than sf adds nothing.
        for (int i = ss; i <= sf; i++) {
            resultRows.put(i, null);
        }
    }
    
    /**
     * Ids and row indices are the same in the file database, so both conversions return their
     * argument.
     */
    public int convertItemIdToIndex(int itemId) throws Throwable {
        return itemId;
    }
    
    public int convertItemIndexToId(int itemIndex) throws Throwable {
        return itemIndex;
    }

}
