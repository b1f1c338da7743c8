/*
 * Holds one quiz as seven slots, indexes 0 to 6, each with a text, a good-answer flag and an image
 * choice, kept in three maps keyed by slot index. getQuizXml writes the slots as one quizrow
 * element (base64 time and word_code) followed by one quizword element per non-empty slot.
 * setQuizXml parses that text back through setRowQuizXml and setRowQuiz, then applies defaults so
 * at least one slot is marked good. getWrongAnswerV and getMyWordData turn slots 2 to 6 into
 * MyWordData items, while slots 0 and 1 form the quiz's first line.
 */
package hu.lanroto.edit;

import hu.lanroto.db.MyWordData;
import hu.lanroto.downloadimage.MyImageSearchSelected;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

public class MyQuizXml {

	private String timeStr;
	/**
	 * Derived from slots 0 and 1 by initWord_code, which every getQuizXml call runs, so a value
	 * read in setQuizXml lasts only until the next serialization.
	 */
	private String word_code;

	private MyHashMap textHashMap = new MyHashMap(); // key: wordIndex, value: Text (String)
	private MyHashMap isGoodAnswerHashMap = new MyHashMap(); // key: wordIndex, value: isGood (boolean)
	private MyHashMap imageSearchSelectedHashMap = new MyHashMap(); // key: wordIndex, value: imageSearchSelected

	/**
	 * After this every slot getter returns null and isGoodAnswer returns false until slots are set
	 * again.
	 */
	public void clear() {

		timeStr = null;
		textHashMap = new MyHashMap(); // key: wordIndex, value: Text (String)
		isGoodAnswerHashMap = new MyHashMap(); // key: wordIndex, value: isGood (boolean)
		imageSearchSelectedHashMap = new MyHashMap(); // key: wordIndex, value: imageSearchSelected

	}

	public String text(int wordIndex) {
		return (String)textHashMap.get(wordIndex);
	}

	/**
	 * A slot with no stored flag counts as not good.
	 */
	public boolean isGoodAnswer(int wordIndex) {
		Boolean b = (Boolean)isGoodAnswerHashMap.get(wordIndex);
		return b == null ? false : b;
	}

	/**
	 * Returns null only when the slot has no image entry; setRowQuiz always stores one, so a slot
	 * loaded from XML yields a non-null entry whose fields may still be null.
	 */
	public String image_tmpfilename(int wordIndex) {
		MyImageSearchSelected res = (MyImageSearchSelected)imageSearchSelectedHashMap.get(wordIndex);
		if (res == null) return null;
		return res.image_tmpfilename;
	}

	public byte[] image_tmpdata(int wordIndex) {
		MyImageSearchSelected res = (MyImageSearchSelected)imageSearchSelectedHashMap.get(wordIndex);
		if (res == null) return null;
		return res.image_tmpdata;
	}

	public String image_url(int wordIndex) {
		MyImageSearchSelected res = (MyImageSearchSelected)imageSearchSelectedHashMap.get(wordIndex);
		if (res == null) return null;
		return res.image_url;
	}

	public String image_author(int wordIndex) {
		MyImageSearchSelected res = (MyImageSearchSelected)imageSearchSelectedHashMap.get(wordIndex);
		if (res == null) return null;
		return res.image_author;
	}

	/**
	 * Both slot 0 and slot 1 must have text; otherwise word_code is left null and null is
	 * returned.
	 */
	public String initWord_code() throws Throwable {
		word_code = null;
		String word1 = text(0);
		String word2 = text(1);
		if (!MyUtil.isEmpty(word1) && !MyUtil.isEmpty(word2)) {word_code = MyLearnUtil.getMatchingWordCode(word1, word2);}
		return word_code;
	}

	public String getQuizXml() throws Throwable {

		// Runs first so the word_code attribute reflects the current slot 0 and 1 texts, not a
		// value loaded earlier.
		initWord_code();

		StringBuilder retSb = new StringBuilder(200);

		retSb.append("<quizrow");
		retSb.append(" time" + "=" + "\"" + MyUtil.officialStringToBase64(timeStr) + "\"");
		if (!MyUtil.isEmpty(word_code)) retSb.append(" word_code" + "=" + "\"" + MyUtil.officialStringToBase64(word_code) + "\"");
		retSb.append(" />" + "\n");

		// Row numbers are the slot indexes. For example, text in slots 0, 1 and 4 is
		// written as rows 0, 1 and 4. When read back, row 4 becomes slot 4.
		int rowIndex = -1;

		// A slot is skipped only when both its text and image URL are empty, so an image-only slot
		// still gets a row whose word comes from a null text.
		for (int wordIndex=0; wordIndex<=6; wordIndex++) {
			String text = text(wordIndex);
			String image_url = image_url(wordIndex);
			if (MyUtil.isEmpty(text) && MyUtil.isEmpty(image_url)) continue;

			rowIndex = wordIndex;

			retSb.append("<quizword");
			retSb.append(" row" + "=" + "\"" + rowIndex + "\"");
			retSb.append(" word" + "=" + "\"" + MyUtil.officialStringToBase64(text) + "\"");
			retSb.append(" image" + "=" + "\"" + MyUtil.officialStringToBase64(image_url) + "\"");
			retSb.append(" image_author" + "=" + "\"" + MyUtil.officialStringToBase64(image_author(wordIndex)) + "\"");
			// Concatenating the boolean writes the literal true or false, which setRowQuizXml
			// reads back with stringToBoolean.
			retSb.append(" good" + "=" + "\"" + isGoodAnswer(wordIndex) + "\"");
			retSb.append(" />" + "\n");

		}

		return retSb.toString();

	}

	public void setQuizXml(String quizXml, String word1, String word2) throws Throwable {

		MyHTMLParser myHTMLParser = new MyHTMLParser();
		myHTMLParser.isDecodeHtml = false;
		myHTMLParser.parse(quizXml);
		MyHtmlElement myHtmlElement;

		for (int i=0; i<myHTMLParser.elemV.size(); i++) {

			myHtmlElement = myHTMLParser.getElem(i);
			// End tags and any tag other than quizrow and quizword are ignored.
			if (!myHtmlElement.isStartTag) continue;

			if (myHtmlElement.tagName.equals("quizrow")) {

				timeStr = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("time"));
				word_code = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("word_code"));

			} else if (myHtmlElement.tagName.equals("quizword")) {

				setRowQuizXml(myHtmlElement);

			}

		} // for (int i=0; i<myHTMLParser.elemV.size(); i++)

		// An empty quizXml leaves every slot unset after the loop, so slot 1 is marked good and
		// slots 0 and 1 are seeded from the non-empty arguments.
		if (MyUtil.isEmpty(quizXml)) {
			// 1. BLANK QUIZ
			setGood(1, true); // word2-tol kell indtulni, szantsuk igaznak
			if (!MyUtil.isEmpty(word1)) setText(0, word1);
			if (!MyUtil.isEmpty(word2)) setText(1, word2);
		}

		// Guarantees at least one good slot among 0 to 6: for example, rows 0, 2 and 3 all stored
		// with good false end with slot 1 marked good, even if slot 1 has no text.
		boolean hasGoodValue = false;
		for (int wordIndex=0; wordIndex<=6; wordIndex++) {
			if (isGoodAnswer(wordIndex)) {
				hasGoodValue = true;
				break;
			}
		}
		if (!hasGoodValue) {
			// SICK QUIZ
			setGood(1, true); // word2-tol kell indtulni, szantsuk igaznak
		}

	}

	private void setRowQuizXml(MyHtmlElement myHtmlElement) throws Throwable {

		// The row attribute is used directly as the slot index; a row outside 0 to 6 is stored but
		// the 0 to 6 loops never visit it.
		int rowIndex = MyUtil.stringToInt(myHtmlElement.getAttributeValue("row")); 
		String text = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("word")); 
		String image_url = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("image")); 
		String image_author = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("image_author")); 
		boolean isGoodAnswer = MyUtil.stringToBoolean(myHtmlElement.getAttributeValue("good")); 

		// tmp adatok
		String image_tmpfilename = null; 
		byte[] image_tmpdata = null; 

		setRowQuiz(rowIndex, text, isGoodAnswer, image_tmpfilename, image_tmpdata, image_url, image_author);

	}

	/**
	 * Overwrites all three maps for the slot, replacing any earlier text, flag and image choice.
	 */
	public void setRowQuiz(int rowIndex, String text, boolean isGoodAnswer, String image_tmpfilename, byte[] image_tmpdata, String image_url, String image_author) {

		setText(rowIndex, text);
		setGood(rowIndex, isGoodAnswer);
		setImage(rowIndex, image_tmpfilename, image_tmpdata, image_url, image_author);

	}

	public void setText(int rowIndex, String text) {
		textHashMap.put(rowIndex, text);
	}

	public void setGood(int rowIndex, boolean isGoodAnswer) {
		isGoodAnswerHashMap.put(rowIndex, isGoodAnswer);
	}

	public void setImage(int wordIndex, String image_tmpfilename, byte[] image_tmpdata, String image_url, String image_author) {
		imageSearchSelectedHashMap.put(wordIndex, new MyImageSearchSelected(image_tmpfilename, image_tmpdata, image_url, image_author));
	}

	public String getTimeSec() {
		return timeStr;
	}

	public void setTimeSec(String n) {
		timeStr = n;
	}

	/**
	 * Scans slots 2 to 6 in order and stops once maxItems items are collected; for example, with
	 * slots 2, 4 and 5 filled and maxItems 2, it returns slots 2 and 4, and maxItems 0 returns an
	 * empty vector.
	 */
	public MyVector getWrongAnswerV(String word_code, int maxItems) throws Throwable {

		MyVector myV = new MyVector();
		MyWordData myWordData;
		for (int wordIndex=2; wordIndex<=6; wordIndex++) {
			if (myV.size()>=maxItems) break;
			myWordData = getMyWordData(word_code, wordIndex);
			if (myWordData == null) continue;
			myV.add(myWordData);
		}

		return myV;

	}

	public MyWordData getMyWordData(String word_code, int wordIndex) throws Throwable {

		String text = text(wordIndex);
		String image_url = image_url(wordIndex);
		if (MyUtil.isEmpty(text) && MyUtil.isEmpty(image_url)) return null;

		// The id joins the code and slot index, so slot 3 with code abc gets abc/3.
		MyWordData myWordData = new MyWordData(word_code + "/" + wordIndex);

		// Slots 0 and 1 put their text into br_word and us_word with hu_word set to *; other slots
		// put their text into hu_word with the other two set to *.
		if (wordIndex == 0 || wordIndex == 1) {
			// first line of quiz
			myWordData.br_word = text;
			myWordData.us_word = myWordData.br_word;
			myWordData.hu_word = "*";
		} else {
			// another line of quiz
			myWordData.hu_word = text;
			myWordData.br_word = "*";
			myWordData.us_word = myWordData.br_word;
		}
		if (!MyUtil.isEmpty(image_url)) myWordData.addImage(image_url);

		myWordData.initTextToVector();

		return myWordData;

	}

}
