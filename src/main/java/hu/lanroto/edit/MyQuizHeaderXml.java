/*
 * Holds a quiz start page's title, description and image data, and converts them to and from one
 * self-closing quizstartpage element. Each attribute value is passed through
 * MyUtil.officialStringToBase64 and read back with officialBase64ToString. Only title,
 * description, URL and author are written, so after setQuizHeaderXml the temporary file name and
 * bytes are null.
 */
package hu.lanroto.edit;

import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;

public class MyQuizHeaderXml {

	public String	quiz_start_page_title;
	public String	quiz_start_page_description;

	public String	quiz_start_page_image_tmpfilename;
	public byte[]	quiz_start_page_image_tmpdata;
	public String	quiz_start_page_image_url;
	public String	quiz_start_page_image_author;

	/**
	 * Like the dialog's save check, this looks at the temporary file name and URL but not at the
	 * image bytes.
	 */
	public boolean isEmpty() {
		return MyUtil.isEmpty(quiz_start_page_image_tmpfilename) &&
			   MyUtil.isEmpty(quiz_start_page_image_url) &&
		       MyUtil.isEmpty(quiz_start_page_title) &&
		       MyUtil.isEmpty(quiz_start_page_description);
	}

	public String getQuizHeaderXml() throws Throwable {
		StringBuilder sb = new StringBuilder(200);
		sb.append("<quizstartpage");
		sb.append(" title=\""+MyUtil.officialStringToBase64(quiz_start_page_title)+"\"");
		sb.append(" description=\""+MyUtil.officialStringToBase64(quiz_start_page_description)+"\"");
		sb.append(" image_url=\""+MyUtil.officialStringToBase64(quiz_start_page_image_url)+"\"");
		sb.append(" image_author=\""+MyUtil.officialStringToBase64(quiz_start_page_image_author)+"\"");
		sb.append(" />"+"\n");
		return sb.toString();
	}

	public void setQuizHeaderXml(String quizXml) throws Throwable {
		MyHTMLParser myHTMLParser = new MyHTMLParser();
		myHTMLParser.isDecodeHtml = false;
		myHTMLParser.parse(quizXml);
		// All six fields are reset before the scan, so text without a quizstartpage start tag
		// leaves an empty header; if several such tags appear, the last one wins.
		quiz_start_page_title = null;
		quiz_start_page_description = null;
		quiz_start_page_image_tmpfilename = null;
		quiz_start_page_image_tmpdata = null;
		quiz_start_page_image_url = null;
		quiz_start_page_image_author = null;
		for (int i = 0; i< myHTMLParser.elemV.size(); i++) {
			MyHtmlElement myHtmlElement = myHTMLParser.getElem(i);
			if (myHtmlElement.isStartTag && myHtmlElement.tagName.equals("quizstartpage")) {
				quiz_start_page_title = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("title"));
				quiz_start_page_description = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("description"));
				quiz_start_page_image_url = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("image_url"));
				quiz_start_page_image_author = MyUtil.officialBase64ToString(myHtmlElement.getAttributeValue("image_author"));
			}
		}
	}

}
