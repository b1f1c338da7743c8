package hu.lanroto.db;

import hu.lanroto.R;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;

/**
 * Represent a word in the db.
 * 
 */
public class MyWordData {
	public String word_code = null;
	public MyWordLearningDbFile playTextDb = null;
	public int rowID = -1;
	private boolean withErrorMsg = true;
	
	public String us_word;
	public String br_word;
	public String hu_word;
	public MyVector hu_wordV;
	public byte[] us_word_mp3;
	public byte[] br_word_mp3;
	public MyVector hu_word_mp3V;
	public String quiz_xml;
	
	public String us_example;
	public String br_example;
	public String hu_example;
	public MyVector us_exampleV;
	public MyVector br_exampleV;
	public MyVector hu_exampleV;
	public MyVector us_example_mp3V;
	public MyVector hu_example_mp3V;
	
	private MyVector imgV;
	
	/**
	 * Append the BR word to the US word when init usWord.
	 */
	public boolean isAddBrWordToUsWord = true;

	

	public MyWordData(String word_code, boolean isAddBrWordToUsWord) throws Throwable {
		this(word_code, isAddBrWordToUsWord, true);
	}

	/**
	 * The error messages are always enabled here.
	 */
	public MyWordData(String word_code, boolean isAddBrWordToUsWord, boolean withErrorMsg) throws Throwable {
		this(word_code, null, -1, isAddBrWordToUsWord, true);
	}


	/**
	 * 
	 * @param word_code
	 * @param playTextDb
	 * @param rowID
	 * @param isAddBrWordToUsWord
	 * @throws Throwable
	 * 
	 * 
	 */
	public MyWordData(String word_code, MyWordLearningDbFile playTextDb, int rowID, boolean isAddBrWordToUsWord) throws Throwable {
		this(word_code, playTextDb, rowID, isAddBrWordToUsWord, true);
	}
	
	/**
	 * 
	 * @param word_code
	 * @param playTextDb
	 * @param rowID
	 * @param isAddBrWordToUsWord
	 * @param withErrorMsg
	 * 			throw an exception when the word can not be found
	 * @throws Throwable
	 * 
	 * 
	 */
	public MyWordData(String word_code, MyWordLearningDbFile playTextDb, int rowID, boolean isAddBrWordToUsWord, boolean withErrorMsg) throws Throwable {
		this.word_code = word_code;
		this.playTextDb = playTextDb;
		this.rowID = rowID;
		this.isAddBrWordToUsWord = isAddBrWordToUsWord;
		this.withErrorMsg = withErrorMsg;
		
		this.myInit();
	}
	/**
	 * For user my words.
	 * 
	 * @param word_code
	 * @param us_word
	 * @param hu_word
	 * @param img
	 * 			String or byte[]
	 * @param quiz_xml
	 * @throws Throwable
	 */
	public MyWordData(String word_code, String us_word, String hu_word, Object img, String quiz_xml) throws Throwable {
		this.word_code = word_code;
		this.us_word = us_word;
		this.hu_word = hu_word;
		this.quiz_xml = quiz_xml;
		
		this.imgV = new MyVector();
		// Null or "" images are skipped, leaving the list empty.
		if(img != null && !"".equals(img)) {
			this.imgV.add(img);
		}
				
		this.initTextToVector();
		// With no db attached, initAudio only resets the audio fields and returns false.
		this.initAudio();
	}
	
	
	public MyWordData(String word_code) throws Throwable {
		// The BR word is not appended to the US word here.
		this(word_code, false, true);
	}

	
	/**
	 * Init all.
	 * 
	 */
	public void myInit() throws Throwable {
		String module_code = null;
		
		if(MyUtil.isEmpty(module_code)) {
			if(this.playTextDb != null) {
				module_code = this.playTextDb.getModuleCode();
			}
		}

		// Resolution order: the word code from the row, then the module from the word code, then
		// the db from the module, then the row from the word code. Each step fills only what is
		// still missing, so any combination of given values works if one path leads to a db.
		if(MyUtil.isEmpty(this.word_code)) {
			if(this.playTextDb != null && this.rowID != -1) {		
				this.word_code = this.playTextDb.getWordCode(this.rowID);
			}
		}

		if(MyUtil.isEmpty(module_code) && !MyUtil.isEmpty(this.word_code)) {
			module_code = MyLearnUtil.getDbFileWordModuleCode(this.word_code, true, true);
		}
		
		if(this.playTextDb == null && !MyUtil.isEmpty(module_code)) {
			this.playTextDb = MyDbUtil.getWordDb(module_code);
			// With withErrorMsg false, a missing db or row is left as null or -1 instead of
			// throwing, and later text and audio loading finds nothing.
			if(this.playTextDb == null && this.withErrorMsg) {
				throw new Exception(MyUtil.fordit(R.string.No_files_are_downloaded_for_the_selected_module_) 
						+ " (" + module_code + "/" + this.word_code + ")");
			}
		}
		
		if(this.rowID == -1 && this.playTextDb != null && !MyUtil.isEmpty(this.word_code)) {
			this.rowID = this.playTextDb.getWordCodeRowID(this.word_code);
			if(this.rowID == -1 && this.withErrorMsg) {
				throw new Exception("Can not find this word: " + this.word_code);
			}
		}
	}
	
	/**
	 * @return the module code of the word. 
	 */
	public String getModule_code() throws Throwable {
		// Null when no db is attached, as for user words.
		if(this.playTextDb == null) return null;
		return this.playTextDb.getModuleCode();		
	}
	
	public void initSearch(MyVector vUs, MyVector vHu) throws Throwable {
		this.initText();
		
		// Build the vectors.
		this.initTextToVector();
		
		if(vUs != null) for(int i=0; i<vUs.size(); i++) this.initHighlight(true /* isHighlightWord */, true /* isHighlightExample */, (String)vUs.get(i), "");
		if(vHu != null) for(int i=0; i<vHu.size(); i++) this.initHighlight(true /* isHighlightWord */, true /* isHighlightExample */, "", (String)vHu.get(i));
	}
	
	/**
	 * - init text+vectors
	 * - highlight the word's tokens in the examples
	 * - init audio
	 * - init image 
	 * @throws Throwable
	 */
	public void initFull() throws Throwable {
		this.initText();
		
		// Build the vectors.
		this.initTextToVector();
		{
			// Highlight word.
			// Take care of this kind of words: "z/sb/sth. iknow."
			String _us_word = MyUtil.replaceAll(MyUtil.htmlToPlain(this.us_word), "Br:", "");
			MyVector v = MyUtil.tokenize(_us_word, " ,.;/\\+%=|$#&@*" + "\r\n\t\u00A0-\u2013" + (char)173 + ":?!'\"\u201E\u201D\u201C\u2026" + "()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019" +
					"\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387");
			for(int i=0; i<v.size(); i++) this.initHighlight(false /* isHighlightWord */, true /* isHighlightExample */, (String)v.get(i), "");
			// Highlight BR word.
			if(this.us_word != null && !this.us_word.equals(this.br_word)) {
				String _br_word = MyUtil.htmlToPlain(this.br_word);
				v = MyUtil.tokenize(_br_word, " ,.;/\\+%=|$#&@*" + "\r\n\t\u00A0-\u2013" + (char)173 + ":?!'\"\u201E\u201D\u201C\u2026" + "()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019" +
						"\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387");
				for(int i=0; i<v.size(); i++) this.initHighlight(false /* isHighlightWord */, true /* isHighlightExample */, (String)v.get(i), "");
			}
			// Highlight HU word.
			String _hu_word = MyUtil.htmlToPlain(this.hu_word);
			v = MyUtil.tokenize(_hu_word, " ,.;/\\+%=|$#&@*" + "\r\n\t\u00A0-\u2013" + (char)173 + ":?!'\"\u201E\u201D\u201C\u2026" + "()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019" +
					"\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387" + "");
			for(int i=0; i<v.size(); i++) this.initHighlight(false /* isHighlightWord */, true /* isHighlightExample */, "", (String)v.get(i));
		}

		// Audio.
		this.initAudio();
		
		// Image.
		this.initImg();
		
		// Ha shareware/nonreg akkor nincs hang es kep:
		if(this.playTextDb != null && !MyRegUtil.getMyReg().isRegisteredByShareware(this.playTextDb.getSharewareType()) && (!this.playTextDb.isSharewareModuleExt() && !MyLearnUtil.isWordAvailable(this.word_code))) {
			// Reached only when the registration check fails. The word texts are kept, but audio,
			// examples and images are emptied. initImg gates on the inverse of this condition.
			this.us_word_mp3 = null;
			this.br_word_mp3 = null;
			this.hu_word_mp3V = new MyVector();
			this.us_example = null;
			this.br_example = null;
			this.hu_example = null;
			this.us_example_mp3V = new MyVector();
			this.hu_example_mp3V = new MyVector();
			this.hu_exampleV = new MyVector();
			this.us_exampleV = new MyVector();
			this.br_exampleV = new MyVector();
			this.imgV = new MyVector();
		}
	}
	
	/**
	 * Init only text: texts + vector.
	 */
	public void initText() throws Throwable {
		this.initTextWord();
		this.initTextExample();
	}

	/**
	 * Remove * charactes (EN/HU) 
	 * Add " (BR: XYZ..) postfix (EN).
	 */
	public void initTextWord() throws Throwable {
		if(this.playTextDb == null) {
			// A null db means a user word. The BR word is "" and quiz_xml comes from the record.
			// If no record exists, the fields keep their previous values.
			MyDataStore s = AppUtil.getSysDataDb().getLearnWordExts(this.word_code); 
			if(s != null && s.getRowCount() > 0) {
				this.us_word = s.getStringValueAt(0, "word1");
				this.br_word = "";
				this.hu_word = s.getStringValueAt(0, "word2");
				this.quiz_xml = s.getStringValueAt(0, "quiz_xml");
			}
		} else {
			this.us_word = this.playTextDb.getEn(this.rowID);
			this.br_word = this.playTextDb.getBr(this.rowID);
			this.hu_word = this.playTextDb.getHu(this.rowID);
			this.quiz_xml = null;
		}
		// Add Br: postfix
		// ---------------
		if(!AppConstants.isDEHU_VERSION) {
			// An empty US word falls back to the BR word. Otherwise the BR word is appended as a
			// small "(Br: ...)" line unless isAddBrWordToUsWord is off. This runs before "*"
			// removal, so the appended text is stripped too.
			if(MyUtil.isEmpty(this.us_word)) {
				this.us_word = this.br_word;
			} else if(this.isAddBrWordToUsWord && !MyUtil.isEmpty(this.br_word)) {
				this.us_word += "<br><small>(Br: " + this.br_word + ")</small>";				
			}
		}
		
		if(this.us_word != null) us_word = MyUtil.replaceAll(us_word, "*", "");
	    if(this.br_word != null) br_word = MyUtil.replaceAll(br_word, "*", "");
		if(this.hu_word != null) hu_word = MyUtil.replaceAll(hu_word, "*", "");
	}
	
	/**
	 * Remove * charactes (EN/HU) 
	 */
	public void initTextExample() {
		if(this.playTextDb == null) return;
		this.br_example = this.playTextDb.getBrExample(this.rowID);
		this.us_example = this.playTextDb.getEnExample(this.rowID);
		this.hu_example = this.playTextDb.getHuExample(this.rowID);

		if(this.br_example != null) this.br_example = MyUtil.replaceAll(this.br_example, "*", "");
		if(this.us_example != null) this.us_example = MyUtil.replaceAll(this.us_example, "*", "");
		if(this.hu_example != null) this.hu_example = MyUtil.replaceAll(this.hu_example, "*", "");
	}
	
	/**
	 * remove ending ',' or ';' chatacter.
	 * @param s
	 * @return
	 */
	static public String getWordWitoutEndingColons(String s) {
		if(s != null) {
			s = s.trim();
			// Comma is checked before semicolon. "a;," becomes "a", but "a,;" only loses the
			// semicolon and stays "a,".
			if(s.endsWith(",")) s = s.substring(0, s.length() - 1).trim();
			if(s.endsWith(";")) s = s.substring(0, s.length() - 1).trim();
		}
		return s;
	}

	/**
	 * remove ending '<br>' chatacter.
	 * @param s
	 * @return
	 */
	static public String getWordWitoutEndingBR(String s) {
		if(s != null) {
			s = s.trim();
			if(s.endsWith("<br>")) s = s.substring(0, s.length() - 4).trim();
		}
		return s;
	}
	
	/**
	 * Remove numbering from the begining: 
	 * 
	 * eg.: 
	 * 1. für (ksv)
	 * ->
	 * für (ksv)
	 * 
	 * @param s
	 * @return
	 */
	static public String getWordWithoutStartingNumbers(String s, boolean isAddSpace) {
		// Only single-digit prefixes "1." to "9." are recognised, and only the first match is
		// removed. With isAddSpace the dot must be followed by a space, so "1.5" is kept. s must
		// not be null.
		for(int i=1; i<=9; i++) {
			String ingoreStartingCopy = i + ".";
			if(isAddSpace) ingoreStartingCopy += " ";

			if(s.startsWith(ingoreStartingCopy)) {
				s = s.substring(ingoreStartingCopy.length()).trim();				
				break;
			}				
		}
		
		return s;
	}
	
	/**
	 * Remove numbering from the begining: 
	 * 
	 * eg.: 
	 * 1. für (ksv)
	 * ->
	 * für (ksv)
	 * 
	 * @param str
	 */
	static public void removeStartingNumbers(MyVector str, boolean isAddSpace) {
		for(int i=0; i<str.size(); i++) {
			String s = (String)str.get(i);
			s = MyWordData.getWordWithoutStartingNumbers(s, isAddSpace);		
			str.set(i, s);
		}
	}
	
	/**
	 * Returns input string as a string vector- separated by numbered "1. 2. ..." prefixes. 
	 * 
	 * e.g.: input string: "1. versteckt 2. letöfzik 3. nem gondolkodik"
	 * 		 output vector: {"versteckt", "letöfzik", "nem gondolkodik"}
	 * 
	 * @param s
	 * @param isRemoveStartingNumbers
	 * 			- 1. XYZ
	 * @return
	 */
	static public MyVector tokenizeNumberedText(String s, boolean isRemoveStartingNumbers) {
		// Worked example: "1. a, 2. b" gives {"1. a", "2. b"}, or {"a", "b"} with
		// isRemoveStartingNumbers, with trailing ",", ";" and "<br>" trimmed from each item. Text
		// with no matching prefix becomes one trimmed item. Null or empty gives an empty vector.
		// Only the prefixes "1." to "9." are tried, in increasing order.
		MyVector v = new MyVector();
		if(!MyUtil.isEmpty(s)) {
			s = s.trim();
			for(int i=1; i<=9; i++) {
				String ignoreStartingCopy = i + ".";
				if(s.startsWith(ignoreStartingCopy)) {
					// Check: van-e tobb:
					String next = i + 1 + ".";					
					if(s.indexOf(next) == -1) {
						if(isRemoveStartingNumbers) s = s.substring(ignoreStartingCopy.length());
						s = s.trim();
						s = MyWordData.getWordWitoutEndingColons(s);
						s = MyWordData.getWordWitoutEndingBR(s);
						v.add(s);
						s = "";
						break; 
					} else {					
						String item = s.substring(0, s.indexOf(next));
						if(isRemoveStartingNumbers) item = item.substring(ignoreStartingCopy.length());
						item = item.trim();
						item = MyWordData.getWordWitoutEndingColons(item);
						item = MyWordData.getWordWitoutEndingBR(item);
						v.add(item);
						s = s.substring(s.indexOf(next)).trim();
					}
				}				
			}
			if(v.size() == 0) v.add(s);
		}
		return v;
	}

	/**
	 * Transform the input string (US/BR/HU) fields to a vector representation. 
	 * 
	 * Build numbered sentences, compatible with 'tokenizeNumberedText' function
	 * sample output: 
	 * s = "1. versteckt 2. letöfzik 3. nem gondolkodik"
	 *  
	 * v[0] ->  "versteckt"
	 * v[1] ->  "letöfzik"
	 * v[2] ->  "nem gondolkodik"
	 * 
	 */
	public void initTextToVector() {
		// HU word.
		// --------
		String s = this.hu_word;
		// The HU word keeps its number prefixes both in hu_wordV and in the rebuilt string, whose
		// items are rejoined with "<br>".
		this.hu_wordV = MyWordData.tokenizeNumberedText(s, false /* isRemoveStartingNumbers */);
		// Rebuild main string.
		this.hu_word = "";
		for(int i=0; i<this.hu_wordV.size(); i++) {
			String item = (String)this.hu_wordV.get(i);
			this.hu_word += item;
			if(i != this.hu_wordV.size()-1) this.hu_word += "<br>";
		}
		
		// HU.
		// ---
		s = this.hu_example;
		this.hu_exampleV = MyWordData.tokenizeNumberedText(s, false /* isRemoveStartingNumbers */);
		// Rebuild main string.
		this.hu_example = "";
		for(int i=0; i<this.hu_exampleV.size(); i++) {
			String item = (String)this.hu_exampleV.get(i);
			this.hu_example += item;
			if(i != this.hu_exampleV.size()-1) this.hu_example += "<br>";
		}
		
		// BR
		// ---
		s = this.br_example;
		// br_example is not rebuilt here. us_example is rebuilt below from both vectors.
		this.br_exampleV = MyWordData.tokenizeNumberedText(s, false /* isRemoveStartingNumbers */);
		
		// US
		// ---
		this.us_exampleV = new MyVector();
		// With a single BR example, the whole US example is taken as one item, numbered or not.
		if(this.br_exampleV.size() == 1) {
			String item = (us_example == null) ? "" : us_example;  
			item = item.trim();
			
			this.us_exampleV.add(item);
		} else {
			if(!MyUtil.isEmpty(us_example)) {
				String rest = us_example;
				rest = rest.trim();
				
				// Otherwise the US text is cut at "2.", "3." and so on, up to the BR count. The
				// piece after the last number found is added whole.
				for(int i=1; i<=this.br_exampleV.size(); i++) {
					String ignoreStartingCopy = i + ".";
					if(rest.startsWith(ignoreStartingCopy)) {
						boolean isCreated = false;
						while(i <= this.br_exampleV.size()) {
							// Check: van-e tobb:
							String next = i + 1 + ".";
							if(rest.indexOf(next) == -1) {
								i++;
								continue; 
							}
							String item = rest.substring(0, rest.indexOf(next));
							item = item.trim();
							this.us_exampleV.add(item);
							isCreated = true;
							rest = rest.substring(rest.indexOf(next)).trim();
							break;
						}
						// The last part (no further number) is the rest.
						if(!isCreated) {							
							this.us_exampleV.add(rest);
							rest = "";
						}
					}				
				}
				
				// US text without any number prefix becomes one item.
				if(this.us_exampleV.size() == 0) this.us_exampleV.add(rest);
			}
		}
		
		{

			MyVector us_exampleWordsV = new MyVector();
			this.us_example = "";
			for(int i=0; i<this.br_exampleV.size(); i++) {
				String br_word = (String)this.br_exampleV.get(i);

				String us_word ="";
				// A single pair on each side is matched by position, since there may be no prefix
				// to compare.
				if(i == 0 && this.br_exampleV.size() == 1 && this.us_exampleV.size() == 1) {
					us_word = (String)this.us_exampleV.get(i);
				} else {
					// Find the US example with the same number prefix ("1.", "2.", ...).
					String us_word_search = br_word.substring(0, 2);
					for(int j=0; j<this.us_exampleV.size(); j++) {
						String curr_us_word = (String)this.us_exampleV.get(j);
						if(curr_us_word.startsWith(us_word_search)) {
							us_word = curr_us_word;
							break;
						}						
					}
				}				
								
				
				br_word = br_word.trim();
				us_word = us_word.trim();
				// Ne hagyjuk ures stringnek...
				if(MyUtil.isEmpty(us_word)) us_exampleWordsV.add(br_word);
				else us_exampleWordsV.add(us_word);
				
				// Set main strings.
				br_word = getWordWitoutEndingBR(getWordWitoutEndingColons(br_word));
				us_word = getWordWitoutEndingBR(getWordWitoutEndingColons(us_word));
				if(MyUtil.isEmpty(us_word)) {
					this.us_example += br_word;
				} else {
					// Each joined item reads "US<br><small>(Br: BR)</small>", or just the BR text
					// when no US text was matched.
					this.us_example += us_word + "<br><small>(Br: " + br_word + ")</small>";				
				}
				if(i != this.br_exampleV.size()-1) this.us_example += "<br>";
			}
			
			// One US item is kept per BR item, so us_exampleV ends up the same size as
			// br_exampleV. The BR text stands in wherever no US item matched.
			this.us_exampleV = us_exampleWordsV;
		}
		
		// Remove numbers (initHighlight): for example sentences.
		this.removeStartingNumbers(this.hu_exampleV, false);
		this.removeStartingNumbers(this.us_exampleV, false);
		this.removeStartingNumbers(this.br_exampleV, false);		
	}

	/**
	 * Highlight EN/HU example's word.
	 * 
	 * @param isHighlightWord
	 * @param isHighlightExample
	 * @param us
	 * @param hu
	 */
	private void initHighlight(boolean isHighlightWord, boolean isHighlightExample, String us, String hu) {
		// Callers pass "" rather than null for the side that is not being highlighted. A null here
		// throws.
		us = us.trim();
		hu = hu.trim();
		
		if(isHighlightWord && this.us_word != null) {
			MyVector vTags = MyHTMLParser.tokenizeHtml(this.us_word);
			for(int i=0; i<vTags.size(); i++) {
				MyHtmlElement element = (MyHtmlElement)vTags.get(i);
				if(!element.isText) continue;
				
				String s = element.text;
				// Terms shorter than two characters are not highlighted. Only text elements are
				// edited, so tag names and attributes are never matched.
				if(us.length() >= 2) {
					s = MyUtil.replaceAll(s, us, "<b>" + us + "</b>");
					// Toupper the first character.
					String s2 = us.substring(0, 1).toUpperCase() + us.substring(1);
					s = MyUtil.replaceAll(s, s2, "<b>" + s2 + "</b>");
				}
				element.text = s;
				vTags.setElementAt(element, i);
			}
			this.us_word = MyHTMLParser.buildString(vTags);
			// Remove double: <b><b>map</b></b> -> <b>map</b>
			this.us_word = MyUtil.replaceAll(this.us_word, "<b><b>", "<b>");
			this.us_word = MyUtil.replaceAll(this.us_word, "</b></b>", "</b>");

			// HUN words
			vTags = MyHTMLParser.tokenizeHtml(this.hu_word);
			for(int i=0; i<vTags.size(); i++) {
				MyHtmlElement element = (MyHtmlElement)vTags.get(i);
				if(!element.isText) continue;
				
				String s = element.text;
				if(hu.length() >= 2) {
					s = MyUtil.replaceAll(s, hu, "<b>" + hu + "</b>");
					// Toupper the first character.
					String s2 = hu.substring(0, 1).toUpperCase() + hu.substring(1);
					s = MyUtil.replaceAll(s, s2, "<b>" + s2 + "</b>");
				}
				element.text = s;
				vTags.setElementAt(element, i);
			}
			this.hu_word = MyHTMLParser.buildString(vTags);
			// Remove double: <b><b>map</b></b> -> <b>map</b>
			this.hu_word = MyUtil.replaceAll(this.hu_word, "<b><b>", "<b>");
			this.hu_word = MyUtil.replaceAll(this.hu_word, "</b></b>", "</b>");
		}
		
		if(isHighlightExample && this.us_example != null) { 
			// Highlight example.
			MyVector vTags = MyHTMLParser.tokenizeHtml(this.us_example);
			for(int i=0; i<vTags.size(); i++) {
				MyHtmlElement element = (MyHtmlElement)vTags.get(i);
				if(!element.isText) continue;
				
				String s = element.text;
				if(us.length() >= 2) { 
					s = MyUtil.replaceAll(s, us, "<b>" + us + "</b>");
					// Toupper the first character.
					String s2 = us.substring(0, 1).toUpperCase() + us.substring(1);
					s = MyUtil.replaceAll(s, s2, "<b>" + s2 + "</b>");
				}
				element.text = s;
				vTags.setElementAt(element, i);
			}
			this.us_example = MyHTMLParser.buildString(vTags);
			// Remove double: <b><b>map</b></b> -> <b>map</b>
			this.us_example = MyUtil.replaceAll(this.us_example, "<b><b>", "<b>");
			this.us_example = MyUtil.replaceAll(this.us_example, "</b></b>", "</b>");

			// HUN examples
			vTags = MyHTMLParser.tokenizeHtml(this.hu_example);
			for(int i=0; i<vTags.size(); i++) {
				MyHtmlElement element = (MyHtmlElement)vTags.get(i);
				if(!element.isText) continue;
				
				String s = element.text;
				if(hu.length() >= 2) {
					s = MyUtil.replaceAll(s, hu, "<b>" + hu + "</b>");
					// Toupper the first character.
					String s2 = hu.substring(0, 1).toUpperCase() + hu.substring(1);
					s = MyUtil.replaceAll(s, s2, "<b>" + s2 + "</b>");
				}
				element.text = s;
				vTags.setElementAt(element, i);
			}
			this.hu_example = MyHTMLParser.buildString(vTags);
			// Remove double: <b><b>map</b></b> -> <b>map</b>
			this.hu_example = MyUtil.replaceAll(this.hu_example, "<b><b>", "<b>");
			this.hu_example = MyUtil.replaceAll(this.hu_example, "</b></b>", "</b>");
		}
	}
	
	/**
	 * @return true if audio is exists
	 * @throws Throwable
	 */
	public boolean initAudio() throws Throwable {
		// Outputs are reset before any early return, so a call that finds no audio never leaves
		// audio from an earlier call behind.
		this.us_word_mp3 = null;
		this.br_word_mp3 = null;
		this.hu_word_mp3V = new MyVector();
		this.us_example_mp3V = new MyVector();
		this.hu_example_mp3V = new MyVector();
		if(this.playTextDb == null) return false;

		// Vectors are built lazily. initText runs only if the text was never loaded, so text that
		// is already present is not reloaded.
		if(this.hu_wordV == null) {
			// Init if needed.
			if(this.hu_word == null) {
				this.initText();
			}
			this.initTextToVector();
		}
		
		String dbFileName = this.playTextDb.getAudioFileName(rowID);
	    dbFileName = MyDbUtil.getAudioFileName(dbFileName);
		if(!new File(dbFileName).exists()) {
			return false;
		}
		
		MyWordLearningDbFile wordDbAudio = new MyWordLearningDbFile(dbFileName);
		
		// Word: US
		int wordRowID = (AppConstants.isDEHU_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "DE_WORD") : wordDbAudio.getAudioRowID(this.word_code, "US_WORD");
		if(wordRowID != -1) {
			// Every audio kind is read from this one data store, with getAudioRowID choosing the
			// row by word code and key.
			MyDataStore ds = wordDbAudio.englishAudioMp3DS;
			byte[] mp3 = (byte[])ds.getValueAt(wordRowID, "MP3");
			this.us_word_mp3 = mp3;
		}

		// Word: BR
		wordRowID = (AppConstants.isDEHU_VERSION) ? -1 : wordDbAudio.getAudioRowID(this.word_code, "BR_WORD");
		if(wordRowID != -1) {
			MyDataStore ds = wordDbAudio.englishAudioMp3DS;
			byte[] mp3 = (byte[])ds.getValueAt(wordRowID, "MP3");
			this.br_word_mp3 = mp3;
		}

		// Word: HU
		for(int i=1; i<=Math.min(this.hu_wordV.size(), 9); i++) {
			String postFix = "";
			if(i > 1) postFix += i;
			int wordRowID2 = AppConstants.isENRU_VERSION ? wordDbAudio.getAudioRowID(this.word_code, "RU_WORD" + postFix) : 
				((AppConstants.isENDE_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "DE_WORD" + postFix) :
				((AppConstants.isENSK_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "SK_WORD" + postFix) :
					(AppConstants.isDEHU_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "HU_WORD" + postFix) : wordDbAudio.getAudioRowID(this.word_code, "HU_WORD" + postFix)));
			if(wordRowID2 == -1) break;				
			MyDataStore ds = wordDbAudio.englishAudioMp3DS;
			byte[] mp3 = (byte[])ds.getValueAt(wordRowID2, "MP3");
			hu_word_mp3V.add(mp3);
		}
		
		// Example: HU
		for(int i=1; i<=Math.min(this.hu_exampleV.size(), 9); i++) {
			String postFix = "";
			if(i > 1) postFix += i;
			int wordRowID2 = AppConstants.isENRU_VERSION ? wordDbAudio.getAudioRowID(this.word_code, "RU_EXAMPLE" + postFix) : 
				((AppConstants.isENDE_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "DE_EXAMPLE" + postFix) :
				((AppConstants.isENSK_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "SK_EXAMPLE" + postFix) :
					(AppConstants.isDEHU_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "HU_EXAMPLE" + postFix) : wordDbAudio.getAudioRowID(this.word_code, "HU_EXAMPLE" + postFix)));
			if(wordRowID2 == -1) break;				
			MyDataStore ds = wordDbAudio.englishAudioMp3DS;
			byte[] mp3 = (byte[])ds.getValueAt(wordRowID2, "MP3");
			hu_example_mp3V.add(mp3);
		}
		
		// Example: US
		for(int i=1; i<=Math.min(this.us_exampleV.size(), 9); i++) {
			String postFix = "";
			if(i > 1) postFix += i;
			int wordRowID2 = (AppConstants.isDEHU_VERSION) ? wordDbAudio.getAudioRowID(this.word_code, "DE_EXAMPLE" + postFix) : wordDbAudio.getAudioRowID(this.word_code, "US_EXAMPLE" + postFix);
			if(wordRowID2 == -1) break;	
			MyDataStore ds = wordDbAudio.englishAudioMp3DS;
			byte[] mp3 = (byte[])ds.getValueAt(wordRowID2, "MP3");
			us_example_mp3V.add(mp3);
		}
		
		wordDbAudio.close();
	
		return true;
	}
	
	public void initImg() throws Throwable {
		this.imgV = new MyVector();
		
		if(this.hu_wordV == null) {
			// Init if needed.
			if(this.hu_word == null) {
				this.initText();
			}
			this.initTextToVector();
		}

		// Inverse of the registration check in initFull. With no db the check passes and the user
		// word's own image is looked up.
		if(this.playTextDb == null || MyRegUtil.getMyReg().isRegisteredByShareware(this.playTextDb.getSharewareType()) || this.playTextDb.isSharewareModuleExt() || MyLearnUtil.isWordAvailable(this.word_code)) {
			// Without a db or a row, the image comes from the user word record: its URL, or, for
			// numeric word codes in that build, a bundled file name.
			if(playTextDb != null && this.rowID != -1) {
				String imgName = playTextDb.getAudioFileName(rowID) + "_img";
				String imgFileName = MyDbUtil.getImageFileName((playTextDb.IMAGE_FILENAME == -1) ? imgName : playTextDb.getImageFileName(rowID));
				if(new File(imgFileName).exists()) {			
					MyWordLearningDbFile wordDbAudio = new MyWordLearningDbFile(imgFileName);
					
			        // Image keys run "IMAGE", "IMAGE2" up to "IMAGE9", capped by the number of HU
			        // meanings. The first missing key or empty blob ends the list.
			        for(int r=1; r<=Math.min(hu_wordV.size(), 9); r++) {
			        	// This local rowID is the row in the image file. It shadows the field that
			        	// holds the word's row in the module db.
			        	int rowID = wordDbAudio.getImageRowID(this.word_code, "IMAGE" + (r == 1 ? "" : "" + r));					
			        	if(rowID == -1) break;
			        				        	
			        	byte[] mp3 = (byte[])wordDbAudio.englishImageContentDS.getValueAt(rowID, "IMG");
			        	if(mp3 == null || mp3.length == 0) break;
			        	
						this.imgV.add(mp3);
			        }
					
					wordDbAudio.close();
				} 
			} else {
				// Individual picture.
				String imgURL = null;
				MyDataStore s = AppUtil.getSysDataDb().getLearnWordExts(this.word_code);
				if(s != null && s.getRowCount() > 0) {
					imgURL = s.getStringValueAt(0, "image_url");
				}
				if(!MyUtil.isEmpty(imgURL)) {
					this.imgV.add(imgURL);
				} else if(AppConstants.isWORDZIEGO && MyLearnUtil.isNumericWordCode(this.word_code)) {
					// Wordziego.
					imgV.add("IMG_" + this.word_code + ".png");
				}

			}
		}
	}
	
	/**
	 * Texts, lists will be prepared for speaching.
	 * - remove 1.,2. XYZ
	 * - DE: add der/die/das.
	 * @throws Throwable
	 */
	public void initForSpeach() throws Throwable {
		// - remove 1. XYZ
		this.removeStartingNumbers(this.hu_wordV, true);
		this.removeStartingNumbers(this.hu_exampleV, true);
		this.removeStartingNumbers(this.br_exampleV, true);
		
		this.us_word = getGermanWordWithDerDieDasWhenGermanLang(true, this.us_word);
		
		for(int i=0; i<this.hu_wordV.size(); i++) {
			String word = (String)this.hu_wordV.get(i);
			word = getGermanWordWithDerDieDasWhenGermanLang(false, word);
			this.hu_wordV.set(i, word);
		}
	}
	
	static public String getWordForSpeach(String ss) {
		// - remove dummy words, between brackets
		// - remove 1. XYZ
		// - replace line breaks with sentence ends
		if(ss.indexOf("<") != -1) ss = MyUtil.htmlToPlain(ss);
		
		// HTML is turned into plain text first, so bracket removal works on the visible text only.
		ss = MyWordData.getWordWithoutSquareBrackets(ss);
		ss = MyWordData.getWordWithoutBraces(ss);
		ss = MyWordData.getWordWithoutStartingNumbers(ss, true);		
		
		ss = MyUtil.replaceAll(ss, "Br:", "");
		// The "\r\n" pair is replaced before single "\r" and "\n", so one line break yields one ".
		// " and not two.
		ss = MyUtil.replaceAll(ss, "\r\n", ". ");
		ss = MyUtil.replaceAll(ss, "\r", ". ");
		ss = MyUtil.replaceAll(ss, "\n", ". ");
		ss = MyUtil.replaceAll(ss, ". .", ".");
		ss = MyUtil.replaceAll(ss, "  ", " ").trim();
		
		return ss;
		
	}
	
	/**
	 * Remove the first [...] part, if it does not stand at the beginning:
	 * blabla [BlaBla] blabla -> blabla blabla 
	 * @param ss
	 * @return
	 */
	static public String getWordWithoutSquareBrackets(String ss) {
		// Only the first pair is removed, and only when the opening bracket has at least three
		// characters before it. "abc [x] d" loses "[x]", while "[x] abc" is only trimmed and has
		// double spaces collapsed. ss must not be null.
		if(ss.length() > 3) {
			int idx = ss.indexOf("[");
			if(idx > 2) {
				int idx2 = ss.indexOf("]", idx);
				if(idx2 > 2) {
					String s1 = ss.substring(0, idx);
					String s2 = ss.substring(idx2 + 1);
					ss = s1 + " " + s2; 
				}
			}
		}
		ss = MyUtil.replaceAll(ss, "  ", " ").trim();
		return ss;
	}

	/**
	 * Remove the first {...} part, if it does not stand at the beginning:
	 * blabla {BlaBla} blabla -> blabla blabla 
	 * @param ss
	 * @return
	 */
	static public String getWordWithoutBraces(String ss) {
		// Same rule as the square bracket version, applied to braces.
		if(ss.length() > 3) {
			int idx = ss.indexOf("{");
			if(idx > 2) {
				int idx2 = ss.indexOf("}", idx);
				if(idx2 > 2) {
					String s1 = ss.substring(0, idx);
					String s2 = ss.substring(idx2 + 1);
					ss = s1 + " " + s2; 
				}
			}
		}
		ss = MyUtil.replaceAll(ss, "  ", " ").trim();
		return ss;
	}

	/**
	 * Remove the first (...) part, if it does not stand at the beginning:
	 * blabla (BlaBla) blabla -> blabla blabla 
	 * @param ss
	 * @return
	 */
	static public String getWordWithoutBrackets(String ss) {
		// Same rule as the square bracket version, applied to parentheses.
		if(ss.length() > 3) {
			int idx = ss.indexOf("(");
			if(idx > 2) {
				int idx2 = ss.indexOf(")", idx);
				if(idx2 > 2) {
					String s1 = ss.substring(0, idx);
					String s2 = ss.substring(idx2 + 1);
					ss = s1 + " " + s2; 
				}
			}
		}
		ss = MyUtil.replaceAll(ss, "  ", " ").trim();
		return ss;
	}
	
	/**
	 * Add der/die/das from german language - for speach.
	 * 
	 * @param isUsWord
	 * 			EN-DE or DE-EN
	 * @param word
	 * @return
	 */
	static public String getGermanWordWithDerDieDasWhenGermanLang(boolean isUsWord, String word) {
		// The article is added to the US side only in the DE-HU build and to the other side only
		// in the EN-DE build. Elsewhere the word is returned unchanged.
		if(word == null) return null;
		
		if(isUsWord) {
			if(AppConstants.isDEHU_VERSION) word = getGermanWordWithDerDieDas(word);
		} else {
			if(AppConstants.isENDE_VERSION) word = getGermanWordWithDerDieDas(word);
		}
		return word;
	}
		
	/**
	 * Add der/die/das from german language - for speach.
	 * 
	 * @param word
	 * @return
	 */
	static private String getGermanWordWithDerDieDas(String word) {
		// Longer prefixes are tested before shorter ones with the same start: "r/e/s " before
		// "r/e/", and "r/e/" before "r/". Otherwise "r/e/s Kind" would become "der/e/s Kind".
		// Example: "e Katze" becomes "die Katze".
		if(word == null) return null;
		
		// rs., re., rse.....
		if(word.startsWith("r ")) word = "der " + word.substring(2).trim();
		else if(word.startsWith("e ")) word = "die " + word.substring(2).trim();
		else if(word.startsWith("s ")) word = "das " + word.substring(2).trim();
		
		else if(word.startsWith("r/e ")) word = "der/die " + word.substring(4).trim();
		else if(word.startsWith("r/s ")) word = "der/das " + word.substring(4).trim();
		else if(word.startsWith("e/s ")) word = "die/das " + word.substring(4).trim();
		
		else if(word.startsWith("r/e/s ")) word = "der/die/das " + word.substring(6).trim();

		else if(word.startsWith("r/e/")) word = "der/die/" + word.substring(4).trim();
		else if(word.startsWith("r/s/")) word = "der/das/" + word.substring(4).trim();
		else if(word.startsWith("e/s/")) word = "die/das/" + word.substring(4).trim();
		
		else if(word.startsWith("r/")) word = "der/" + word.substring(2).trim();
		else if(word.startsWith("e/")) word = "die/" + word.substring(2).trim();
		else if(word.startsWith("s/")) word = "das/" + word.substring(2).trim();
		
		return word;
	}
	
	/**
	 * User words: is it a quiz type word?
	 * @return
	 */
	public boolean isQuizWord() {
		return !MyUtil.isEmpty(this.quiz_xml);
	}
	
	/**
	 * Text is loaded on first access, and the check keys off us_word only.
	 */
	public String getEn() throws Throwable {
		// Init if needed.		
		if(this.us_word == null) this.initText();
		return this.us_word;
	}
	
	public String getBr() throws Throwable {
		// Init if needed.		
		if(this.us_word == null) this.initText();
		return this.br_word;
	}

	/**
	 * Get an HU words by its order (the first tokenized word, the second tokenized word, etc.). 
	 * 
	 * @param nth
	 * 			zero based order
	 * @return
	 * @throws Throwable
	 */
	public String getHu(int nth) throws Throwable {
		// Init if needed.		
		if(this.us_word == null) this.initText();
		if(this.hu_wordV == null) this.initTextToVector();
		
		// hu_wordV items keep any "1." prefix until initForSpeach strips it.
		if(this.hu_wordV != null && this.hu_wordV.size() > nth) return (String)this.hu_wordV.get(nth);
		return null;
	}

	/**
	 * Get an EN example by its order (the first tokenized example, the second tokenized example, etc.). 
	 * 
	 * @param nth
	 * 			zero based order
	 * @return
	 * @throws Throwable
	 */
	public String getEnExample(int nth) throws Throwable {
		// Init if needed.		
		if(this.us_word == null) this.initText();
		if(this.hu_wordV == null) this.initTextToVector();
		
		if(this.us_exampleV != null && this.us_exampleV.size() > nth) return (String)this.us_exampleV.get(nth);
		return null;
	}

	/**
	 * Get an HU example by its order (the first tokenized example, the second tokenized example, etc.). 
	 * 
	 * @param nth
	 * 			zero based order
	 * @return
	 * @throws Throwable
	 */
	public String getHuExample(int nth) throws Throwable {
		// Init if needed.		
		if(this.us_word == null) this.initText();
		if(this.hu_wordV == null) this.initTextToVector();
		
		if(this.hu_exampleV != null && this.hu_exampleV.size() > nth) return (String)this.hu_exampleV.get(nth);
		return null;
	}
	
	public boolean hasBuiltInImage() {
		return hasBuiltInImage(0);
	}
	public boolean hasBuiltInImage(int imageOrderNo) {
		if(this.imgV != null && this.imgV.size() > imageOrderNo) {
			Object img = this.getImage(imageOrderNo);
			// A String entry is an image URL or file name. Any other entry is image data loaded
			// from the image file.
			return !(img instanceof String);
		}
		return false;
	}
	public boolean hasImage() {
		return hasImage(0);
	}
	public boolean hasImage(int imageOrderNo) {
		if(this.imgV != null && this.imgV.size() > imageOrderNo) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return String/byte[]
	 */
	public Object getImage(int imageOrderNo) {
		if(this.imgV != null && this.imgV.size() > imageOrderNo) {
			return this.imgV.get(imageOrderNo);
		}
		return null;
	}
	
	/**
	 * Add url image to the existing list.
	 * 
	 * @param url
	 */
	public void addImage(String url) {
		if(this.imgV == null) this.imgV = new MyVector();

		this.imgV.add(url);
	}
	
	/** 
	 * Quick check for browser.
	 */
	static public boolean isImageExists(String word_code) throws Throwable {
		return getImageCount(word_code) != 0; 
	}
	
	/**
	 * To display only: how much image we have for the word: the number on the image.
	 */
	static public int getImageCount(String word_code) throws Throwable {
		int ret = 0;
		
		String module_code = MyLearnUtil.getDbFileWordModuleCode(word_code, true, false);
		if(MyUtil.isEmpty(module_code)) return 0;

		MyWordLearningDbFile module_db = MyDbUtil.getWordDb(module_code);
		if(module_db == null) return 0;

		int rowID = module_db.getWordCodeRowID(word_code);
		if(rowID == -1) return 0;
		
		String imgFileName;
		{
			// Individual picture.
			String imgName = module_db.getAudioFileName(rowID);					
			imgName += "_img";
			imgFileName = MyDbUtil.getImageFileName((module_db.IMAGE_FILENAME == -1) ? imgName : module_db.getImageFileName(rowID));
		}
		
		if(new File(imgFileName).exists()) {
			MyWordLearningDbFile wordDbAudio = new MyWordLearningDbFile(imgFileName);
			
	        // Counts up to nine keys whatever the number of meanings and does not inspect the
	        // blobs, so the count can exceed what initImg loads.
	        for(int r=1; r<=9; r++) {
				String imgWordCode = "IMAGE" + (r == 1 ? "" : "" + r);		        	
	        	int imgRowID = wordDbAudio.getImageRowID(word_code, imgWordCode);
	        	if(imgRowID == -1) break;
	        	
	        	ret++;
	        }
			
			wordDbAudio.close();
		}
		
		return ret;
	}
	
	/**
	 * If it is MyWordData, then returns simply, otherwise creates and fully inits a new one from the word code.
	 * @param object
	 * @return
	 * @throws Throwable
	 */
	static public MyWordData toMyWordData(Object object) throws Throwable {
		if(object instanceof MyWordData) return (MyWordData)object;
		
		// Any other argument must be a String word code. It is loaded without the BR postfix and
		// fully initialised.
		MyWordData w = new MyWordData((String)object);
		w.initFull();
		
		return w;
	}

	/**
	 * Retrieve always the word code (a unique identifier of the word).
	 * 
	 * If it is MyWordData, then convert to normal String - word code.
	 * 
	 * @param object
	 * @return
	 */
	static public String toWordCode(Object object) {
		if(object instanceof MyWordData) return ((MyWordData)object).word_code;
		return (String)object;
	}
}
