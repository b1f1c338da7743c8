package hu.lanroto.db;

import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyDataStoreFile;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyWordLearningDbFile extends MyDbFile {

	/**
	 * Word index types, numbered 1 to 6 by language and by word versus example.
	 */
	public static final int WORD_INDEX_TYPE_BR_WORD = 1;
	public static final int WORD_INDEX_TYPE_US_WORD = 2;
	public static final int WORD_INDEX_TYPE_HU_WORD = 3;
	public static final int WORD_INDEX_TYPE_BR_EXAMPLE = 4;
	public static final int WORD_INDEX_TYPE_US_EXAMPLE = 5;
	public static final int WORD_INDEX_TYPE_HU_EXAMPLE = 6;

	
	private String dictModuleCode;
	private String dictCategoryType;
	public MyDataStore englishWordDS;
	public MyDataStore englishWordIndexDS;
	public MyDataStore englishAudioDS;
	public MyDataStore englishAudioMp3DS;
	public MyDataStore englishImageDS;
	public MyDataStore englishImageContentDS;
	public MyDataStore englishCategoryDS;
	public MyDataStore englishCategoryDetailDS;
	public MyDataStore englishCategoryDetailIndexDS;
	
	/**
	 * Column indexes into englishWordDS. They stay -1 until the constructor resolves them, and
	 * stay -1 if a column is missing.
	 */
	public int WORD_CODE = -1;
	public int AUDIO_FILENAME = -1;
	public int IMAGE_FILENAME = -1;
	public int DE_WORD = -1;
	public int US_WORD = -1;
	public int BR_WORD = -1;
	public int HU_WORD = -1;
	public int US_EXAMPLE = -1;
	public int DE_EXAMPLE = -1;
	public int BR_EXAMPLE = -1;
	public int HU_EXAMPLE = -1;
	
	public MyWordLearningDbFile(String fileName) throws Throwable {
		super();
		
		open(fileName);
		// Column numbers are resolved only after open has assigned the stores. Without an
		// ENGLISHWORD segment every column field below stays -1.
		if (englishWordDS != null) {
			WORD_CODE = englishWordDS.getColumnNumber("WORD_CODE");
			AUDIO_FILENAME = englishWordDS.getColumnNumber("AUDIO_FILENAME");
			IMAGE_FILENAME = englishWordDS.getColumnNumber("IMAGE_FILENAME");
			DE_WORD = englishWordDS.getColumnNumber("DE_WORD");
			US_WORD = englishWordDS.getColumnNumber("US_WORD");
			BR_WORD = englishWordDS.getColumnNumber("BR_WORD");
			// HU_WORD holds the target-language word column for the active version flag, not
			// always Hungarian. In the ENDE version it points at DE_WORD, the same column as
			// DE_WORD itself.
			if (AppConstants.isENRU_VERSION) {
				HU_WORD = englishWordDS.getColumnNumber("RU_WORD");
			} else if (AppConstants.isENDE_VERSION) {
				HU_WORD = englishWordDS.getColumnNumber("DE_WORD");
			} else if (AppConstants.isENSK_VERSION) {
				HU_WORD = englishWordDS.getColumnNumber("SK_WORD");
			} else if (AppConstants.isDEHU_VERSION) {
				HU_WORD = englishWordDS.getColumnNumber("HU_WORD");
			} else {
				HU_WORD = englishWordDS.getColumnNumber("HU_WORD");
			}
			US_EXAMPLE = englishWordDS.getColumnNumber("US_EXAMPLE");
			// In the DEHU version only DE_EXAMPLE is resolved and BR_EXAMPLE stays -1. In every
			// other version the reverse holds.
			if (AppConstants.isDEHU_VERSION) {
				DE_EXAMPLE = englishWordDS.getColumnNumber("DE_EXAMPLE");
			} else {
				BR_EXAMPLE = englishWordDS.getColumnNumber("BR_EXAMPLE");
			}
			
			// Like HU_WORD, HU_EXAMPLE follows the version flag: RU_EXAMPLE, DE_EXAMPLE or
			// SK_EXAMPLE, else HU_EXAMPLE.
			if (AppConstants.isENRU_VERSION) {
				HU_EXAMPLE = englishWordDS.getColumnNumber("RU_EXAMPLE");
			} else if (AppConstants.isENDE_VERSION) {
				HU_EXAMPLE = englishWordDS.getColumnNumber("DE_EXAMPLE");
			} else if (AppConstants.isENSK_VERSION) {
				HU_EXAMPLE = englishWordDS.getColumnNumber("SK_EXAMPLE");
			} else if (AppConstants.isDEHU_VERSION) {
				HU_EXAMPLE = englishWordDS.getColumnNumber("HU_EXAMPLE");
			} else {
				HU_EXAMPLE = englishWordDS.getColumnNumber("HU_EXAMPLE");
			}
		}
	}
	/**
	 * Cached after the first non-null read. If DICT_TYPE is absent, the parameter is read again on
	 * every call.
	 */
	public String getDictModuleCode() {
		if (dictModuleCode == null) {
			dictModuleCode = (String)getDbParameter("DICT_TYPE");
		}
		return dictModuleCode;
	}

	public void open(String fileName) throws Throwable {
		this.fileName = fileName;
		// Az adatbázist összemergelve nyitom meg
		
		MyDataStoreFile.MyDataStoreFileWriterVariables vars = null;
		MyDataStore del = null;
		long addOffset = 0;
		
		// Merged segments are read in a chain. Each segment's nextMergedFileOffset gives the
		// offset where the next one starts, and -1 ends the chain. The body always runs at least
		// once, so even a single-segment file is loaded.
		do {
			addOffset = 0;
			// The first segment loads at offset 0. Every later one starts where the previous
			// segment said the next begins.
			if (del != null) {
				addOffset = del.dataStoreFile.globals.nextMergedFileOffset;
			}
			del = new MyDataStore();
			del.loadMergedDb(vars, this.fileName, addOffset);
			// The writer variables come from the first segment only and are passed to every later
			// load, so all segments share one writer state.
			if (vars == null) {
				vars = del.dataStoreFile.curWriter;
			}
			// Segments are routed by their DATASTORE_TYPE. If two segments have the same type, the
			// later one replaces the earlier.
			openNext(del);
			
		} while (del.dataStoreFile.globals.nextMergedFileOffset != -1);
		// This runs only after every segment is loaded, because the item store may come from any
		// segment in the chain. When neither WORDIDS nor WORDIDS2 exists, WORDIDS stays -1.
		if (itemDS != null) {
			WORDIDS = itemDS.getColumnNumber("WORDIDS");
			if (WORDIDS == -1) {
				WORDIDS = itemDS.getColumnNumber("WORDIDS2");
			}
		}
		initColumnNumbers();
	}

	/**
	 * Types not listed here are ignored, and the matching field keeps its earlier value.
	 */
	public void openNext(MyDataStore dataStore) {
		String datastoreType = (String)dataStore.getProperty("DATASTORE_TYPE");
		if ("WORD".equals(datastoreType)) {
			wordDS = dataStore;
		} else if ("ITEM".equals(datastoreType)) {
			itemDS = dataStore;
		} else if ("WORD_COUNT_INDEX".equals(datastoreType)) {
			wordCountIndexDS = dataStore;
		} else if ("ENGLISHWORD".equals(datastoreType)) {
			englishWordDS = dataStore;
		} else if ("ENGLISHWORDINDEX".equals(datastoreType)) {
			englishWordIndexDS = dataStore;
		} else if ("ENGLISHAUDIO".equals(datastoreType)) {
			englishAudioDS = dataStore;
		} else if ("ENGLISHAUDIOMP3".equals(datastoreType)) {
			englishAudioMp3DS = dataStore;
		} else if ("ENGLISHIMAGE".equals(datastoreType)) {
			englishImageDS = dataStore;
		} else if ("ENGLISHIMAGECONTENT".equals(datastoreType)) {
			englishImageContentDS = dataStore;
		} else if ("ENGLISHCATEGORY".equals(datastoreType)) {
			englishCategoryDS = dataStore;
		} else if ("ENGLISHCATEGORYDETAIL".equals(datastoreType)) {
			englishCategoryDetailDS = dataStore;
		} else if ("ENGLISHCATEGORYDETAILINDEX".equals(datastoreType)) {
			englishCategoryDetailIndexDS = dataStore;
		}
	}
	@Override
	public void close() throws Throwable {
		// The base class stores are closed first, then each store of this class. Stores never
		// loaded are null and skipped.
		super.close();
		if (englishWordDS != null) {
			englishWordDS.dataStoreFile.close();
		}
		if (englishWordIndexDS != null) {
			englishWordIndexDS.dataStoreFile.close();
		}
		if (englishAudioDS != null) {
			englishAudioDS.dataStoreFile.close();
		}
		if (englishAudioMp3DS != null) {
			englishAudioMp3DS.dataStoreFile.close();
		}
		if (englishImageDS != null) {
			englishImageDS.dataStoreFile.close();
		}
		if (englishImageContentDS != null) {
			englishImageContentDS.dataStoreFile.close();
		}
		if (englishCategoryDS != null) {
			englishCategoryDS.dataStoreFile.close();
		}
		if (englishCategoryDetailDS != null) {
			englishCategoryDetailDS.dataStoreFile.close();
		}
		if (englishCategoryDetailIndexDS != null) {
			englishCategoryDetailIndexDS.dataStoreFile.close();
		}
	}
	
	@Override
	public String getSharewareType() throws Throwable {
        // nincs beállított, akkor a lokális az 
		String ret = super.getSharewareType();
		// A default type is built only when the base class returns an empty value and the module
		// is not an extended shareware module. A stored value always wins.
		if (MyUtil.isEmpty(ret) && !this.isSharewareModuleExt()) {
			// default típus
			if (AppConstants.isENRU_VERSION) {
				ret = "ENRU" + this.getModuleCode();
			} else if (AppConstants.isENDE_VERSION) {
				ret = "ENDE" + this.getModuleCode();
			} else if (AppConstants.isENSK_VERSION) {
				ret = "ENSK" + this.getModuleCode();
			} else if (AppConstants.isDEHU_VERSION) {
				// In the DEHU version the prefix is added only for module codes that
				// MyDbUtil.isA1A2B1B2TOURECON accepts. Any other code is returned bare.
				if (MyDbUtil.isA1A2B1B2TOURECON(this.getModuleCode())) {
					// ELő a némettanuláshoz 
					ret = "DEHU" + this.getModuleCode();
				} else {
					ret = this.getModuleCode();
				}
			} else {
				ret = this.getModuleCode();
			}
		}
		return ret;
	}

	/**
	 * Folds accented Latin letters to plain ASCII, one character for another, so the string length
	 * never changes. For example, "éjfél" becomes "ejfel" and "Æ" becomes just "A". Letters not
	 * listed, such as ç, ñ, ø or ß, pass through unchanged. Null input returns null.
	 */
	public static String withoutAccents(String in) {
		if (in == null) {
			return in;
		}
		StringBuilder ret = new StringBuilder(in);

		ret = MyUtil.replaceAll(ret, "á", "a");
		ret = MyUtil.replaceAll(ret, "á", "a");

		ret = MyUtil.replaceAll(ret, "Á", "A");

		ret = MyUtil.replaceAll(ret, "é", "e");

		ret = MyUtil.replaceAll(ret, "É", "E");

		ret = MyUtil.replaceAll(ret, "í", "i");

		ret = MyUtil.replaceAll(ret, "Í", "I");

		ret = MyUtil.replaceAll(ret, "ó", "o");

		ret = MyUtil.replaceAll(ret, "Ó", "O");

		ret = MyUtil.replaceAll(ret, "ö", "o");

		ret = MyUtil.replaceAll(ret, "Ö", "O");

		ret = MyUtil.replaceAll(ret, "ő", "o");
		ret = MyUtil.replaceAll(ret, "ô", "o");

		ret = MyUtil.replaceAll(ret, "Ő", "O");

		ret = MyUtil.replaceAll(ret, "ú", "u");

		ret = MyUtil.replaceAll(ret, "Ú", "U");

		ret = MyUtil.replaceAll(ret, "ü", "u");

		ret = MyUtil.replaceAll(ret, "Ü", "U");

		ret = MyUtil.replaceAll(ret, "ű", "u");

		ret = MyUtil.replaceAll(ret, "Ű", "U");

		/* \x00c0    192              LATIN CAPITAL LETTER A WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00C0", "A");


		/* \x00c1    193              LATIN CAPITAL LETTER A WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00C1", "A");


		/* \x00c2    194              LATIN CAPITAL LETTER A WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00C2", "A");


		/* \x00c3    195              LATIN CAPITAL LETTER A WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u00C3", "A");


		/* \x00c4    196              LATIN CAPITAL LETTER A WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00C4", "A");


		/* \x00c5    197              LATIN CAPITAL LETTER A WITH RING ABOVE */
		ret = MyUtil.replaceAll(ret, "\u00C5", "A");


		/* \x00c6    198              LATIN CAPITAL LETTER AE */
		ret = MyUtil.replaceAll(ret, "\u00C6", "A");


		/* \x00c8    200              LATIN CAPITAL LETTER E WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00C8", "E");


		/* \x00c9    201              LATIN CAPITAL LETTER E WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00C9", "E");


		/* \x00ca    202              LATIN CAPITAL LETTER E WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00CA", "E");


		/* \x00cb    203              LATIN CAPITAL LETTER E WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00CB", "E");


		/* \x00cc    204              LATIN CAPITAL LETTER I WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00CC", "I");


		/* \x00cd    205              LATIN CAPITAL LETTER I WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00CD", "I");


		/* \x00ce    206              LATIN CAPITAL LETTER I WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00CE", "I");


		/* \x00cf    207              LATIN CAPITAL LETTER I WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00CF", "I");


		/* \x00d2    210              LATIN CAPITAL LETTER O WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00D2", "O");


		/* \x00d3    211              LATIN CAPITAL LETTER O WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00D3", "O");


		/* \x00d4    212              LATIN CAPITAL LETTER O WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00D4", "O");


		/* \x00d5    213              LATIN CAPITAL LETTER O WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u00D5", "O");


		/* \x00d6    214              LATIN CAPITAL LETTER O WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00D6", "O");


		/* \x00d9    217              LATIN CAPITAL LETTER U WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00D9", "U");


		/* \x00da    218              LATIN CAPITAL LETTER U WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00DA", "U");


		/* \x00db    219              LATIN CAPITAL LETTER U WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00DB", "U");


		/* \x00dc    220              LATIN CAPITAL LETTER U WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00DC", "U");


		/* \x00e0    224              LATIN SMALL LETTER A WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00E0", "a");


		/* \x00e1    225              LATIN SMALL LETTER A WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00E1", "a");


		/* \x00e2    226              LATIN SMALL LETTER A WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00E2", "a");


		/* \x00e3    227              LATIN SMALL LETTER A WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u00E3", "a");


		/* \x00e4    228              LATIN SMALL LETTER A WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00E4", "a");


		/* \x00e5    229              LATIN SMALL LETTER A WITH RING ABOVE */
		ret = MyUtil.replaceAll(ret, "\u00E5", "a");


		/* \x00e6    230              LATIN SMALL LETTER AE */
		ret = MyUtil.replaceAll(ret, "\u00E6", "a");


		/* \x00e8    232              LATIN SMALL LETTER E WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00E8", "e");


		/* \x00e9    233              LATIN SMALL LETTER E WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00E9", "e");


		/* \x00ea    234              LATIN SMALL LETTER E WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00EA", "e");


		/* \x00eb    235              LATIN SMALL LETTER E WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00EB", "e");


		/* \x00ec    236              LATIN SMALL LETTER I WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00EC", "i");


		/* \x00ed    237              LATIN SMALL LETTER I WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00ED", "i");


		/* \x00ee    238              LATIN SMALL LETTER I WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00EE", "i");


		/* \x00ef    239              LATIN SMALL LETTER I WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00EF", "i");


		/* \x00f2    242              LATIN SMALL LETTER O WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00F2", "o");


		/* \x00f3    243              LATIN SMALL LETTER O WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00F3", "o");


		/* \x00f4    244              LATIN SMALL LETTER O WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00F4", "o");


		/* \x00f5    245              LATIN SMALL LETTER O WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u00F5", "o");


		/* \x00f6    246              LATIN SMALL LETTER O WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00F6", "o");


		/* \x00f9    249              LATIN SMALL LETTER U WITH GRAVE */
		ret = MyUtil.replaceAll(ret, "\u00F9", "u");


		/* \x00fa    250              LATIN SMALL LETTER U WITH ACUTE */
		ret = MyUtil.replaceAll(ret, "\u00FA", "u");


		/* \x00fb    251              LATIN SMALL LETTER U WITH CIRCUMFLEX */
		ret = MyUtil.replaceAll(ret, "\u00FB", "u");


		/* \x00fc    252              LATIN SMALL LETTER U WITH DIAERESIS */
		ret = MyUtil.replaceAll(ret, "\u00FC", "u");


		/* \x0100    256              LATIN CAPITAL LETTER A WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u0100", "A");


		/* \x0102    258              LATIN CAPITAL LETTER A WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u0102", "A");


		/* \x0104    260              LATIN CAPITAL LETTER A WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0104", "A");


		/* \x0101    257              LATIN SMALL LETTER A WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u0101", "a");


		/* \x0103    259              LATIN SMALL LETTER A WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u0103", "a");


		/* \x0105    261              LATIN SMALL LETTER A WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0105", "a");


		/* \x0112    274              LATIN CAPITAL LETTER E WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u0112", "E");


		/* \x0114    276              LATIN CAPITAL LETTER E WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u0114", "E");


		/* \x0116    278              LATIN CAPITAL LETTER E WITH DOT ABOVE */
		ret = MyUtil.replaceAll(ret, "\u0116", "E");


		/* \x0118    280              LATIN CAPITAL LETTER E WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0118", "E");


		/* \x011a    282              LATIN CAPITAL LETTER E WITH CARON */
		ret = MyUtil.replaceAll(ret, "\u011A", "E");


		/* \x0113    275              LATIN SMALL LETTER E WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u0113", "e");


		/* \x0115    277              LATIN SMALL LETTER E WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u0115", "e");


		/* \x0117    279              LATIN SMALL LETTER E WITH DOT ABOVE */
		ret = MyUtil.replaceAll(ret, "\u0117", "e");


		/* \x0119    281              LATIN SMALL LETTER E WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0119", "e");


		/* \x011b    283              LATIN SMALL LETTER E WITH CARON */
		ret = MyUtil.replaceAll(ret, "\u011B", "e");


		/* \x0128    296              LATIN CAPITAL LETTER I WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u0128", "I");


		/* \x012a    298              LATIN CAPITAL LETTER I WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u012A", "I");


		/* \x012c    300              LATIN CAPITAL LETTER I WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u012C", "I");


		/* \x012e    302              LATIN CAPITAL LETTER I WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u012E", "I");


		/* \x0130    304              LATIN CAPITAL LETTER I WITH DOT ABOVE */
		ret = MyUtil.replaceAll(ret, "\u0130", "I");


		/* \x0129    297              LATIN SMALL LETTER I WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u0129", "i");


		/* \x012b    299              LATIN SMALL LETTER I WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u012B", "i");


		/* \x012d    301              LATIN SMALL LETTER I WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u012D", "i");


		/* \x012f    303              LATIN SMALL LETTER I WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u012F", "i");


		/* \x0131    305              LATIN SMALL LETTER DOTLESS I */
		ret = MyUtil.replaceAll(ret, "\u0131", "i");


		/* \x014c    332              LATIN CAPITAL LETTER O WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u014C", "O");


		/* \x014e    334              LATIN CAPITAL LETTER O WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u014E", "O");


		/* \x0150    336              LATIN CAPITAL LETTER O WITH DOUBLE ACUTE */
		ret = MyUtil.replaceAll(ret, "\u0150", "O");


		/* \x014d    333              LATIN SMALL LETTER O WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u014D", "o");


		/* \x014f    335              LATIN SMALL LETTER O WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u014F", "o");


		/* \x0151    337              LATIN SMALL LETTER O WITH DOUBLE ACUTE */
		ret = MyUtil.replaceAll(ret, "\u0151", "o");


		/* \x0168    360              LATIN CAPITAL LETTER U WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u0168", "U");


		/* \x016a    362              LATIN CAPITAL LETTER U WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u016A", "U");


		/* \x016c    364              LATIN CAPITAL LETTER U WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u016C", "U");


		/* \x016e    366              LATIN CAPITAL LETTER U WITH RING ABOVE */
		ret = MyUtil.replaceAll(ret, "\u016E", "U");


		/* \x0170    368              LATIN CAPITAL LETTER U WITH DOUBLE ACUTE */
		ret = MyUtil.replaceAll(ret, "\u0170", "U");


		/* \x0172    370              LATIN CAPITAL LETTER U WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0172", "U");


		/* \x0169    361              LATIN SMALL LETTER U WITH TILDE */
		ret = MyUtil.replaceAll(ret, "\u0169", "u");


		/* \x016b    363              LATIN SMALL LETTER U WITH MACRON */
		ret = MyUtil.replaceAll(ret, "\u016B", "u");


		/* \x016d    365              LATIN SMALL LETTER U WITH BREVE */
		ret = MyUtil.replaceAll(ret, "\u016D", "u");


		/* \x016f    367              LATIN SMALL LETTER U WITH RING ABOVE */
		ret = MyUtil.replaceAll(ret, "\u016F", "u");


		/* \x0171    369              LATIN SMALL LETTER U WITH DOUBLE ACUTE */
		ret = MyUtil.replaceAll(ret, "\u0171", "u");


		/* \x0173    371              LATIN SMALL LETTER U WITH OGONEK */
		ret = MyUtil.replaceAll(ret, "\u0173", "u");

		return ret.toString();
	}


	public int getWordIndexRowID(String word, boolean nullWord) {
		// The search key is folded with withoutAccents, so it matches only if the WORD column of
		// the index store holds words in the same folded form.
		String wordWithoutAccents = withoutAccents(word);
		MyVector columnNumbers = new MyVector().addAgain(englishWordIndexDS.getColumnNumber("WORD"));
		MyVector prefixes = new MyVector().addAgain(wordWithoutAccents);
		
		// A binary search, so englishWordIndexDS must be ordered by WORD. The nullWord flag is
		// passed through unchanged.
		return MyUtil.binaryFind(englishWordIndexDS, columnNumbers, prefixes, true, nullWord, null, -1, -1);
	}

	public int getWordCodeRowID(String wordCode) {
		// A binary search, so englishWordDS must be ordered by WORD_CODE.
		MyVector columnNumbers = new MyVector().addAgain(englishWordDS.getColumnNumber("WORD_CODE"));
		MyVector prefixes = new MyVector().addAgain(wordCode);
		
		return MyUtil.binaryFind(englishWordDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}

	public int getCategoryCodeRowID(String categoryCode) {
		// A binary search, so englishCategoryDS must be ordered by CATEGORY_CODE.
		MyVector columnNumbers = new MyVector().addAgain(englishCategoryDS.getColumnNumber("CATEGORY_CODE"));
		MyVector prefixes = new MyVector().addAgain(categoryCode);
		
		return MyUtil.binaryFind(englishCategoryDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}

	public int getFreeCategoryCodeRowID() {
		// A find by value rather than a binary search, because the category store is keyed by
		// CATEGORY_CODE, not by is_free. Note the lowercase column name.
		return MyUtil.find(englishCategoryDS, englishCategoryDS.getColumnNumber("is_free"), "Y", true, false, null, -1, -1);
	}

	public int getCategoryDetailRowID(String categoryCode, String wordCode) {
		// A two-column binary search, so the detail store must be ordered by CATEGORY_CODE and
		// then WORD_CODE.
		MyVector columnNumbers = new MyVector().addAgain(englishCategoryDetailDS.getColumnNumber("CATEGORY_CODE")).addAgain(englishCategoryDetailDS.getColumnNumber("WORD_CODE"));
		MyVector prefixes = new MyVector().addAgain(categoryCode).addAgain(wordCode);
		
		return MyUtil.binaryFind(englishCategoryDetailDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}

	public int getCategoryDetailRowIDForWordCode(String wordCode) {
		// Looks up by WORD_CODE alone in a separate index store, since the detail store is ordered
		// by category first.
		MyVector columnNumbers = new MyVector().addAgain(englishCategoryDetailIndexDS.getColumnNumber("WORD_CODE"));
		MyVector prefixes = new MyVector().addAgain(wordCode);
		
		return MyUtil.binaryFind(englishCategoryDetailIndexDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}

	public int getAudioRowID(String wordCode, String wordType) {
		// The audio store is optional, so this returns -1 when it was not loaded. The other
		// lookups here use their store without a null check.
		if (englishAudioDS == null) {
			return -1;
		}
		// A binary search on WORD_CODE and then WORD_TYPE, so the audio store must be ordered that
		// way.
		MyVector columnNumbers = new MyVector().addAgain(englishAudioDS.getColumnNumber("WORD_CODE")).addAgain(englishAudioDS.getColumnNumber("WORD_TYPE"));
		MyVector prefixes = new MyVector().addAgain(wordCode).addAgain(wordType);
		
		return MyUtil.binaryFind(englishAudioDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}

	public int getImageRowID(String wordCode, String wordType) {
		// The image store is optional too. Its key and required order match the audio lookup.
		if (englishImageDS == null) {
			return -1;
		}
		MyVector columnNumbers = new MyVector().addAgain(englishImageDS.getColumnNumber("WORD_CODE")).addAgain(englishImageDS.getColumnNumber("WORD_TYPE"));
		MyVector prefixes = new MyVector().addAgain(wordCode).addAgain(wordType);
		
		return MyUtil.binaryFind(englishImageDS, columnNumbers, prefixes, true, false, null, -1, -1);
	}
	
	public String getWordCode(int wordRowID) {
		return englishWordDS.getStringValueAt(wordRowID, WORD_CODE);	
	}
	
	public String getAudioFileName(int wordRowID) {
		return englishWordDS.getStringValueAt(wordRowID, AUDIO_FILENAME);
	}

	public String getImageFileName(int wordRowID) {
		return englishWordDS.getStringValueAt(wordRowID, IMAGE_FILENAME);
	}

	public String getEn(int wordRowID) {
		// In the DEHU version the source language is German, so the DE_WORD column is returned
		// instead of US_WORD.
		if (AppConstants.isDEHU_VERSION) {
			return englishWordDS.getStringValueAt(wordRowID, DE_WORD);
		}
		return englishWordDS.getStringValueAt(wordRowID, US_WORD);
	}

	public String getBr(int wordRowID) {
		// In DEHU getBr and getEn return the same value.
		if (AppConstants.isDEHU_VERSION) {
			// Ilyenkor csak németként használom
			return getEn(wordRowID);
		}
		return englishWordDS.getStringValueAt(wordRowID, BR_WORD);
	}
	
	public String getHu(int wordRowID) {
		// The column depends on the version flag set in the constructor. It is -1 if the column
		// was not found.
		return englishWordDS.getStringValueAt(wordRowID, HU_WORD);
	}

	public String getEnExample(int wordRowID) {
		// In DEHU this is always an empty string, while getBrExample carries the single example
		// from DE_EXAMPLE.
		if (AppConstants.isDEHU_VERSION) {
			// Nekem csak az egyik példa van ott
			return "";
		}
		return englishWordDS.getStringValueAt(wordRowID, US_EXAMPLE);
	}

	public String getBrExample(int wordRowID) {
		if (AppConstants.isDEHU_VERSION) {
			// Nekem csak az egyik példa van ott
			return englishWordDS.getStringValueAt(wordRowID, DE_EXAMPLE);
		}
		return englishWordDS.getStringValueAt(wordRowID, BR_EXAMPLE);
	}

	public String getHuExample(int wordRowID) {
		return englishWordDS.getStringValueAt(wordRowID, HU_EXAMPLE);
	}
}
