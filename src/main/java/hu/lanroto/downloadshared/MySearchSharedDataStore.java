/*
 * Empty table schema for shared-content search results: the constructor declares nineteen columns,
 * and the n-prefixed constants give each column's position so readers such as
 * MySearchSharedItemLayout can fetch values by index instead of by name.
 */
package hu.lanroto.downloadshared;

import hu.lanroto.util.MyDataStore;

public class MySearchSharedDataStore extends MyDataStore {

    /**
     * Each constant must equal the position of its addColumn call in the constructor; inserting or
     * reordering a column without renumbering makes index lookups read the wrong field.
     */
    public static final int nPROGRAM_TYPE = 0;
    public static final int nREG_EMAIL_ID = 1;
    public static final int nTABLE_UNIQUE_CODE = 2;
    public static final int nMODULE_CODE = 3;
    public static final int nCATEGORY_CODE = 4;
    public static final int nLANG1 = 5;
    public static final int nLANG2 = 6;
    public static final int nIS_QUIZ = 7;
    public static final int nQUIZ_HEADER_XML = 8;
    public static final int nDIFFICULTY = 9;
    public static final int nPRIMARY_TAG = 10;
    public static final int nTAGS = 11;
    public static final int nNAME = 12;
    public static final int nDESCRIPTION = 13;
    public static final int nFOLDER_NAME = 14;
    public static final int nIMAGE_URL = 15;
    public static final int nIMAGE_AUTHOR = 16;
    public static final int nWORD_COUNT = 17;
    public static final int nSHAREWARE = 18;

    public MySearchSharedDataStore() {
        addColumn("PROGRAM_TYPE", String.class);
        // REG_EMAIL_ID is the only Integer column; every other column is typed String.
        addColumn("REG_EMAIL_ID", Integer.class);
        addColumn("TABLE_UNIQUE_CODE", String.class);
        addColumn("MODULE_CODE", String.class);
        addColumn("CATEGORY_CODE", String.class);
        addColumn("LANG1", String.class);
        addColumn("LANG2", String.class);
        addColumn("IS_QUIZ", String.class);
        addColumn("QUIZ_HEADER_XML", String.class);
        addColumn("DIFFICULTY", String.class);
        addColumn("PRIMARY_TAG", String.class);
        addColumn("TAGS", String.class);
        addColumn("NAME", String.class);
        addColumn("DESCRIPTION", String.class);
        addColumn("FOLDER_NAME", String.class);
        addColumn("IMAGE_URL", String.class);
        addColumn("IMAGE_AUTHOR", String.class);
        addColumn("WORD_COUNT", String.class);
        addColumn("SHAREWARE", String.class);
    }
}
