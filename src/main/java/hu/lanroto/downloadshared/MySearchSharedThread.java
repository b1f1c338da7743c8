/*
 * Runs a low-priority background search for shared vocabulary categories on a remote server and
 * hands the parsed rows to a MySearchSharedThreadInterface listener. The caller sets the search up
 * with myInit and then starts the thread. run calls doSearch, which builds a query URL from the
 * search text, the paging values and the parameters from getDeviceIdentifiersForURL, then
 * downloads the answer. It screens the answer with displayErrorMsgError and turns it into a
 * MySearchSharedDataStore through importSearchSharedXML. The result is posted through MyUtil.post
 * or delivered inline, depending on finishWithPost, and exceptions are reported through
 * errorInSearchSharedResults.
 */
package hu.lanroto.downloadshared;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.sync.MySync;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;

import java.io.IOException;

/****************************************************************************************************
 * Letöltés melletti szótárkereső osztály
 ****************************************************************************************************/
public class MySearchSharedThread extends Thread {
	/**
	 * Receives the result or failure callback; set by myInit.
	 */
	public MySearchSharedThreadInterface mySearchSharedThreadInterface;
	public String toSearch;
	public MySearchSharedDataStore searchSharedDS;
	/**
	 * Volatile so other threads see the value written by doSearch; it is false once myInit has run
	 * and becomes true when doSearch exits by any path.
	 */
	public volatile boolean isStopped=false;
	/**
	 * When true the result callback is queued through MyUtil.post; when false it runs directly on
	 * the searching thread.
	 */
	public boolean finishWithPost=true;
	/**
	 * Paging offset sent as fromrow and passed back to the listener together with the results.
	 */
	public int fromRow=0;
	public int maxCount=50;
	
	
	////////////////////////////////////
	public MySearchSharedThread() {
	}
	
	

	////////////////////////////////////
	public void myInit(String pToSearch, int pFromRow, int pMaxCount, MySearchSharedThreadInterface pMySearchSharedThreadInterface) {
		toSearch=pToSearch;
		fromRow=pFromRow;
		mySearchSharedThreadInterface=pMySearchSharedThreadInterface;
		// A zero or negative count keeps the previous value, so the default 50 or a value from an
		// earlier myInit stays in effect.
		if (pMaxCount>0) {
			maxCount=pMaxCount;
		}
		//result
		searchSharedDS=null;
		// Clears the previous result and the finished flag before the thread starts; myInit has to
		// run before start because doSearch needs toSearch to be set.
		isStopped=false;
		
		//Lehessen ütemezni
		this.setPriority(Thread.MIN_PRIORITY);
	}
	
	
	
	
	////////////////////////////////////
	public void run() {
		doSearch();
	}
	
	
	
	
	////////////////////////////////////
	public void doSearch() {
		// Java interns string literals, so every block locking on "syncVar" shares one monitor and
		// searches and result deliveries run one at a time.
		synchronized ("syncVar") { //hogy egy indítási queue-t vegyen
			try {
		
				//kikeresi
				String serverAnswer=null;
				try {
					// Lower-cased and trimmed, so "  Apple " is sent as "apple"; like the other
					// string parameters it is Base64-encoded and then URL-encoded.
					String searchText=toSearch.toLowerCase().trim();
			
					StringBuilder postS=new StringBuilder(500);
					postS.append("https://www.vocabtrainer.example/");
					postS.append("sync/search.php");
					postS.append("?search="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(searchText)));
					postS.append("&program_type="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(AppUtil.getProgramType())));
					postS.append("&fromrow="+fromRow);
					postS.append("&count="+maxCount);
					postS.append(getDeviceIdentifiersForURL());
			
					//letöltés
					serverAnswer=MyUtil.getHttpUrlData(postS.toString());
					// On a recognized server error the message has already been shown, and
					// returning here skips both listener callbacks; the finally block still sets
					// isStopped.
					if (displayErrorMsgError(serverAnswer)) {
						return;
					}
			
					//import
					searchSharedDS=importSearchSharedXML(serverAnswer);
			
					//kiíratás
					Runnable fillFromArray=() -> {
						// A posted runnable takes the same lock, so it waits for any search
						// running at that moment; when run inline, the lock is reentrant and
						// already held.
						synchronized ("syncVar") { //hogy egy indítási queue-t vegyen
							try {
								mySearchSharedThreadInterface.initSearchSharedResults(searchSharedDS, fromRow);
							} catch (Throwable e) {
								MyUtil.msgError(e);
							}
						}
					};
					if (finishWithPost) {
						MyUtil.post(fillFromArray);
					}
					else {
						fillFromArray.run();
					}
				} catch (IOException e) {
					// A network failure shows a connection hint with the exception text, and the
					// failure callback is posted whatever finishWithPost is.
					MyUtil.msgError(
							 MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)
							 +"\n\n"+e.getMessage());
					MyUtil.post(() -> {
						try {
							mySearchSharedThreadInterface.errorInSearchSharedResults();
						} catch (Throwable e1) {
							MyUtil.msgError(e1);
						}
					});
				} catch (Throwable e) {
					MyUtil.msgError(e);
					MyUtil.post(() -> {
						try {
							mySearchSharedThreadInterface.errorInSearchSharedResults();
						} catch (Throwable e1) {
							MyUtil.msgError(e1);
						}
					});
				}
			} finally {
				// Runs on every exit, including the early return, so isStopped becomes true
				// however doSearch ends.
				isStopped=true;
			}
		} //end sync
	} //end method
	
	
	
	
	
	
	////////////////////////////////////
	/**
	 Form login data to URL
	*/
	public static String getDeviceIdentifiersForURL() throws Throwable {
		// Every parameter starts with "&", so the result is meant to be appended after an existing
		// query string.
		StringBuilder postS=new StringBuilder(500);
		String userEmail=AppUtil.getSysDataDb().getProperty("USEREMAIL");
		// A missing stored email is sent as an encoded empty string, so the em parameter is always
		// present.
		userEmail=(userEmail==null?"":userEmail);
		String hostName=MyUtil.getHostName();
		String hostName2=MyUtil.getHostName2();
		String computerName=MyUtil.getComputerName();
			
		// Each value is Base64-encoded and then URL-encoded, because Base64 output can contain
		// "+", "/" and "=", which have special meanings in URLs.
		postS.append("&pt="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(AppUtil.getProgramType())));
		postS.append("&em="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(userEmail)));
		postS.append("&h1="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(hostName)));
		postS.append("&h2="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(hostName2)));
		postS.append("&la="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(MyLanguageUtil.getCurLanguageCode())));
		postS.append("&hl="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(MyLanguageUtil.getLocaleLanguage())));
		postS.append("&pm="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(MySync.getPlatformStr())));
		postS.append("&pv="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64("13.3.0")));
		postS.append("&cr="+MyUtil.getURLEncoded(MyUtil.officialStringToBase64(computerName)));
		
		return postS.toString();
	}
	
	
	
	
	////////////////////////////////////
	/**
	 Szerver hiba ellenőrzés
	*/
	public static boolean displayErrorMsgError(String serverAnswer) {
		// PHP fatal and parse errors count only when the text also contains ".php", so result data
		// that merely contains those words is not treated as an error.
		if (
				(serverAnswer.indexOf("Fatal error")!=-1 && serverAnswer.indexOf(".php")!=-1) 
			 || (serverAnswer.indexOf("Parse error")!=-1 && serverAnswer.indexOf(".php")!=-1)
			 || serverAnswer.indexOf("error was encountered while trying to use an ErrorDocument")!=-1
			 || serverAnswer.indexOf("414 Request-URI Too Long")!=-1
			 || serverAnswer.indexOf("503 Service Unavailable")!=-1
			) {
			// The error page is converted from HTML to plain text and shown after a translated
			// connection hint.
			String msg=MyUtil.fordit("Please check your internet connection and try it again.")+"\n\n"+MyUtil.htmlToPlain(serverAnswer);
			if (!MyUtil.isEmpty(msg)) {
				MyUtil.msgError(msg);
				return true;
			}
		}
		else {
			// Otherwise the first "ERROR:" marker is reported up to the end of its line; for
			// "ok\nERROR: bad key\nmore" the message is "ERROR: bad key", and without a following
			// line break the rest of the answer is used.
			int beforePos=serverAnswer.indexOf("ERROR:");
			if (beforePos!=-1) {
				int afterPos=serverAnswer.indexOf("\n", beforePos);
				String msg=(afterPos!=-1?serverAnswer.substring(beforePos, afterPos):serverAnswer.substring(beforePos));
				MyUtil.msgError(msg);
				return true;
			}
		}
		// false means the answer is passed on to be parsed as results.
		return false;
	}
	
	
	
	/////////////////////////////////////
	public MySearchSharedDataStore importSearchSharedXML(String fileData) throws Throwable {
		//NULL check
		fileData=(fileData==null?"":fileData);
		
		//-- DataStore
		MySearchSharedDataStore dsHeader=new MySearchSharedDataStore();
		
		MyHTMLParser parser=new MyHTMLParser();
		parser.isDecodeHtml=false;
		parser.parse(fileData);
		for (int i=0;i<parser.elemV.size();i++) {
			MyHtmlElement tag=parser.getElem(i);
			// Each start tag named category becomes one row and other tags are ignored, so an
			// empty or null answer yields a store with no rows.
			if (tag.isStartTag && tag.tagName.equals("category")) {
				//-- sorció feldolgozás
				int newRow=dsHeader.addRowWithNulls();
				String attrVal;
				// Cell indexes 0 to 18 follow the attribute order below and have to match the
				// column layout of MySearchSharedDataStore.
				attrVal=tag.getAttributeValue("PROGRAM_TYPE");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 0);
				attrVal=tag.getAttributeValue("REG_EMAIL_ID");
				// REG_EMAIL_ID, and WORD_COUNT in column 17, arrive as plain numbers and are
				// converted with stringToInt instead of being Base64-decoded.
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.stringToInt(attrVal), newRow, 1);
				attrVal=tag.getAttributeValue("TABLE_UNIQUE_CODE");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 2);
				attrVal=tag.getAttributeValue("MODULE_CODE");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 3);
				attrVal=tag.getAttributeValue("CATEGORY_CODE");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 4);
				attrVal=tag.getAttributeValue("LANG1");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 5);
				attrVal=tag.getAttributeValue("LANG2");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 6);
				attrVal=tag.getAttributeValue("IS_QUIZ");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 7);
				attrVal=tag.getAttributeValue("QUIZ_HEADER_XML");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 8);
				attrVal=tag.getAttributeValue("DIFFICULTY");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 9);
				attrVal=tag.getAttributeValue("PRIMARY_TAG");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 10);
				attrVal=tag.getAttributeValue("TAGS");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 11);
				attrVal=tag.getAttributeValue("NAME");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 12);
				attrVal=tag.getAttributeValue("DESCRIPTION");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 13);
				attrVal=tag.getAttributeValue("FOLDER_NAME");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 14);
				attrVal=tag.getAttributeValue("IMAGE_URL");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 15);
				attrVal=tag.getAttributeValue("IMAGE_AUTHOR");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.officialBase64ToString(attrVal), newRow, 16);
				attrVal=tag.getAttributeValue("WORD_COUNT");
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(MyUtil.stringToInt(attrVal), newRow, 17);
				attrVal=tag.getAttributeValue("SHAREWARE");
				// SHAREWARE is stored as the raw attribute string, without Base64 decoding.
				if (!MyUtil.isEmpty(attrVal)) dsHeader.setValueAt(attrVal, newRow, 18);
				
			}
		}

		return dsHeader;
	} //end method
	
	
	
}
