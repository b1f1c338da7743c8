/*
 * Downloads blog announcements from a list of source XML feeds, plus a site endpoint when an extra
 * module is present, and stores them in the system database. The source list comes either from the
 * constructor or from a start XML whose blog entries carry a url and a date. Unless a full refresh
 * is needed, downloadXML compares those dates with the list saved at the last refresh, so
 * unchanged sources are skipped. The downloaded texts are joined and parsed by importXML into
 * MyBlog objects in myBlogV, with condition elements filtered through isImportedElemOk, and
 * refreshDb then writes them. refreshProperty records the source list, the time and the program
 * version, so the next call can skip work on the same day or detect a version change.
 */
package hu.lanroto.blog;

import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.download.MyDownloadSite;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.reg.MyRegWeb;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

public class MyDownloadBlog {
    public String startUrl;
    /**
     * Source feed URLs; index i here matches index i in urlDateV and urlRefreshV.
     */
    public MyVector urlV;
    /**
     * Date per source taken from the start XML; entries may be null when the list came from the
     * vector constructor, because myInit pads with null.
     */
    public MyVector urlDateV;
    public MyVector urlRefreshV; // Boolean : should be refreshing
    /**
     * MyBlog objects from the latest importXML call, consumed by refreshDb.
     */
    public MyVector myBlogV;
    /**
     * Optional progress and cancel hook; every use checks it for null, and it is passed to each
     * HTTP download.
     */
    MyStopInterface stopInterface;

	public MyDownloadBlog(String paramStr) {
		startUrl = paramStr;
		myInit();
	}
	
	/**
	 * Uses the given list as the sources and leaves startUrl null.
	 */
	public MyDownloadBlog(MyVector paramV) {
		urlV = paramV;
		myInit();
	}
	
	/**
	 * Pads urlDateV with nulls until it is as long as urlV, so date lookups by source index stay
	 * in range; for example three URLs and no dates give three null dates. myBlogV is reset on
	 * every call.
	 */
	public void myInit() {
		if (urlV == null) {
			urlV = new MyVector();
		}
		if (urlDateV ==null) {
			urlDateV = new MyVector();
		}
		for (int i=urlDateV.size();i<urlV.size();i++) {
			urlDateV.add((Date)null);
		}		
		myBlogV = new MyVector();
	}
	
	/**
	 * Picks a language-edition suffix from the build flags, the first matching flag winning, and
	 * builds the feed address from it; for the German edition this yields the home page plus
	 * /download_de/module/blogs.xml. Two editions also replace the home page address.
	 */
	public static MyDownloadBlog getDefSite() throws Throwable {
		String homeUrl = MyHomePageUtil.getMyHomePage(false);
		
		String prgVersion;
		if (AppConstants.isWORDZIEGO) {
			prgVersion = "_WGO";
			homeUrl = "http://www.vocabhome.example";
		} else if (AppConstants.isENRU_VERSION) {
			prgVersion = "_ru";
		} else if (AppConstants.isENDE_VERSION) {
			prgVersion = "_de";
		} else if (AppConstants.isENSK_VERSION) {
			prgVersion = "_sk";
		} else if (AppConstants.isDEHU_VERSION) {
			prgVersion = "_dehu";
			homeUrl = "http://www.vocabhome.example";
		} else {
			prgVersion = "";
		}
		
		String url = homeUrl + "/download" + prgVersion +  "/module/blogs.xml";
		
		return new MyDownloadBlog(url);
	}
	
	/**
	 * Replaces both lists with the entries of the start XML. A response without a source element
	 * is thrown as a failure and the lists are left empty; with an empty startUrl the lists also
	 * end up empty.
	 */
	private void downloadStartUrl() throws Throwable {
    	urlV = new MyVector();
    	urlDateV = new MyVector();
    	if (MyUtil.isEmpty(startUrl) == false) {
    		String startUrlStr = MyUtil.getHttpUrlData(startUrl, "UTF-8", stopInterface);
    		if (startUrlStr != null && startUrlStr.indexOf("<source") != -1) {
    			importStartUrl(startUrlStr, urlV, urlDateV);
    		} else {
				throw new Exception("Download error (start blog url)");
    		}
    	}	
	}
	
	/**
	 * Appends the url and date of each blog start tag to the two vectors in step, so they stay
	 * index-aligned. A missing date, or one that parses to null, becomes today's date without
	 * time, so each added entry has a non-null date.
	 */
	private static void importStartUrl(String str, MyVector paramUrlV, MyVector paramUrlDateV) throws Throwable {
		if (str == null) {
			str = "";
		}
        MyHTMLParser htmlParser = new MyHTMLParser();
        htmlParser.isDecodeHtml = true;
        htmlParser.parse(str);
		MyHtmlElement elem;
		for (int i=0;i<htmlParser.elemV.size();i++) {
			elem = htmlParser.getElem(i);
			if (elem.isText == false && elem.isStartTag == true) {
                if ("blog".equals(elem.tagName)) {
        			String url = elem.getAttributeValue("url");
        			String dateStr = elem.getAttributeValue("date");
        			Date dateValue = null;
        			if (MyUtil.isEmpty(dateStr) == false) {
        				dateValue = MyUtil.getInstallDateTime(dateStr);
        			}
        			if (dateValue == null) {
        				dateValue = MyUtil.getOnlyDate(MyUtil.getTodayNow());
        			}
        			
        			paramUrlV.add(url);
        			paramUrlDateV.add(dateValue);
                }				
			}
		}		
	}
	
	/**
	 * Builds urlRefreshV with one flag per source, all true at first. Unless a full refresh is
	 * asked for, it reads the source list saved by refreshProperty and clears the flag of each
	 * source whose saved date equals its current date. Example: sources A and B, with A saved
	 * under the same date and B under an older one, give [false, true] and return true. Returns
	 * whether at least one flag is still true.
	 */
	private boolean fillStartUrlRefreshValues(boolean isFullRefresh) throws Throwable {
		boolean isAnyRefreshing = false;
    	// Loads the source list first when only a start URL is known, so the flags built below
    	// match it.
    	if (MyUtil.isEmpty(startUrl) == false && urlV.size() == 0) {
    		downloadStartUrl();
    	}		
    	
		urlRefreshV = new MyVector();
		for (int i=0;i<urlV.size();i++) {
			urlRefreshV.add(true); // refreshing all by default
		}
    	if (isFullRefresh == false) {
	    	String xmlStr = getRefreshLastXML();
	    	if (xmlStr != null) {
	            MyVector paramUrlV = new MyVector();
	            MyVector paramUrlDateV = new MyVector();
	
	        	importStartUrl(xmlStr, paramUrlV, paramUrlDateV);
	        	
	        	int index;
	        	String url;
	        	Date dateValue, startUrlDateValue;
	        	for (int i=0;i<paramUrlV.size();i++) {
	        		url = (String)paramUrlV.get(i);
	        		dateValue = (Date)paramUrlDateV.get(i);
	        		// Null dates on either side fall back to the same fixed date, so two missing
	        		// dates count as equal.
	        		if (dateValue == null) {
	        			dateValue = MyUtil.getDate(2000, 1, 1);
	        		}
	        		// Saved sources no longer in urlV are ignored, and new sources keep their true
	        		// flag.
	        		index = urlV.indexOf(url);
	        		if (index != -1) {
	        			startUrlDateValue = (Date)urlDateV.get(index);
	        			if (startUrlDateValue == null) {
	        				startUrlDateValue = MyUtil.getDate(2000, 1, 1);
	        			}
	        			
	        			if (dateValue.equals(startUrlDateValue)) {
	        				urlRefreshV.set(index, false); // not refreshing
	        			}
	        		}
	        	}
	    	}
    	}
		for (int i=0;i<urlRefreshV.size();i++) {
			if (((Boolean)urlRefreshV.get(i)).booleanValue()) {
				isAnyRefreshing = true;
				break;
			}
		}    			
		return isAnyRefreshing;
	}
	
	/**
	 * Writes the source list in the same source / blog url / date form that importStartUrl reads,
	 * so the result can be parsed back. When urlDateV is null or shorter than urlV, the missing
	 * dates, like null ones, become today's date.
	 */
	public static String getStartUrlXML(MyVector urlV, MyVector urlDateV) {
        StringBuilder builder = new StringBuilder(500);
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        builder.append("\n");
    	builder.append("<source>");
        builder.append("\n");
        String url;
        Date dateValue;
        for (int i=0;i<urlV.size();i++) {
        	url = (String)urlV.get(i);
        	dateValue = null;
        	if (urlDateV != null && urlDateV.size() - 1 >= i) {
        		dateValue = (Date)urlDateV.get(i);
        	}
        	
        	if (dateValue == null) {
        		dateValue = MyUtil.getOnlyDate(MyUtil.getTodayNow());
        	}
        	
        	builder.append("<blog url=\"" + url + "\" date=\"" + MyUtil.getInstallDateTimeString(dateValue) + "\" />");
            builder.append("\n");
        }        
        builder.append("</source>");
        builder.append("\n");
		return builder.toString();
	}
	
	/**
	 * Source list saved by the last refresh; the empty default makes importStartUrl produce no
	 * entries.
	 */
	public String getRefreshLastXML() throws Throwable {
		return AppUtil.getSysDataDb().getProperty("BLOG_REFRESH_LAST_XML", "");
	}

	/**
	 * Parses the saved refresh timestamp; returns null when none is stored.
	 */
	public Date getRefreshDate() throws Throwable {
		String dateStr = AppUtil.getSysDataDb().getProperty("BLOG_REFRESH_DATETIME", "");
		if (MyUtil.isEmpty(dateStr) == false) {
			return MyUtil.getInstallDateTime(dateStr);
		}
		return null;
	}
	
	public String getRefreshPrgVersion() throws Throwable {
		return AppUtil.getSysDataDb().getProperty("BLOG_REFRESH_PRGVERSION", "");
	}
	
	/**
	 * True only when the last refresh happened today and was made by program version 13.3.0; a new
	 * day or a different stored version forces a new download.
	 */
	public boolean isTodayFreshed() throws Throwable {
		if (MyUtil.isToday(getRefreshDate()) ==false) {
			return false;
		}
		if ("13.3.0".equals(getRefreshPrgVersion()) == false) {
			return false;
		}
		return true;
	}
	
	public void downloadXML() throws Throwable {
		downloadXML(false);
	}
	
	/**
	 * Downloads each source marked for refresh, plus the site endpoint when an extra module is
	 * present, joins the responses, imports them and stores the blogs. A stored version other than
	 * 13.3.0 turns the call into a full refresh.
	 */
	public void downloadXML(boolean isFullRefresh) throws Throwable {
		if ("13.3.0".equals(getRefreshPrgVersion()) == false) {
			isFullRefresh = true; // program version changed
		}
		
		// Number of extra loop passes for the site endpoint, which come after the sources in the
		// loop below; with the extra module the same-day check is also skipped.
		int myHostCount = 0;
		if (SpecUtil.isWithExtraModule()) {
			myHostCount = 1;
		} else {			
			// if last refreshed same day then no download 
			if (isFullRefresh == false && isTodayFreshed()) {
				return;
			}
		}		
		
		// marks the blog sources whose date changed since the last refresh
    	fillStartUrlRefreshValues(isFullRefresh);
    	
    	if (MyUtil.isEmpty(startUrl) == false && urlV.size() == 0) {
    		downloadStartUrl();
    	}
    	
		String downloadUrl, regWebUrl; 
		String url;
		String urlStr;
		String downloadedStr = "";
		int downloadCount = 0;
		// Example: three sources and the extra module give four passes, and index 3 is the site
		// request.
		for (int i=0;i<urlV.size()+myHostCount;i++) {
			if (i < urlV.size()) {
				if (((Boolean)urlRefreshV.get(i)).booleanValue() == false) {
					continue; // Not refreshing (reduce traffic)
				}
				url = (String)urlV.get(i);
				urlStr = MyUtil.getHttpUrlData(url, "UTF-8", stopInterface);
				// A source must answer with a source element; otherwise the whole refresh stops
				// with an exception before anything is imported or stored.
				if (urlStr == null || urlStr.indexOf("<source") == -1) {
					throw new Exception("Download error (blog url)");
				}
				if (urlStr != null) {
					downloadedStr += ("\n" + urlStr);
				}
			} else {
				// web site download 
				MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
			    // The site request is built on the current home page and adds the registration
			    // email, the pwbc value, the language, the platform and the program type as
			    // URL-encoded query values.
			    downloadUrl = MyHomePageUtil.getMyHomePage(false) + "/";
			    
			    url = downloadUrl + "index.php?option=com_mzscontent&tmpl=component&code=blogs";
			    // Operation code
			    url += "&operation=BLOGS"; 
			    // Register data
			    regWebUrl = url;
			    regWebUrl += "&email=" + MyUtil.getURLEncoded(regWeb.email);
			    regWebUrl += "&pwbc=" + MyUtil.getURLEncoded(regWeb.pwbc);
			    regWebUrl += "&language=" + MyUtil.getURLEncoded(MyLanguageUtil.getCurLanguageCode());
			    regWebUrl += "&platform=" + MyUtil.getURLEncoded(MyRegWeb.getPlatformStr());
			    
			    regWebUrl += "&program_type=" + MyUtil.getURLEncoded(AppUtil.getProgramType());
			    
			    // download data
				urlStr = MyUtil.getHttpUrlData(regWebUrl, "UTF-8", stopInterface);
				// Unlike the sources, a site answer without a source element is not an error; text
				// before the first source element is cut off, and a null answer is skipped but
				// still counted.
				if (urlStr != null) {
					int p;
					if ((p=urlStr.indexOf("<source")) != -1) {
						urlStr = urlStr.substring(p);
					}					
					downloadedStr += ("\n" + urlStr);
				}
			}
			// Counts the passes that reached a download; sources skipped as unchanged are not
			// counted.
			downloadCount++;
		}

		// When nothing was downloaded, myBlogV keeps its earlier contents.
		if (MyUtil.isEmpty(downloadedStr) == false) {
			importXML(downloadedStr);
		}			

		boolean isFullRefreshParam = true;
		// Example: three sources, one of them unchanged, and no extra module give a count of two,
		// which is below three, so the caller's flag decides whether deletions happen.
		if (downloadCount < urlV.size() + myHostCount) {
			// not every source was downloaded, so local blogs are deleted only on a full refresh
			isFullRefreshParam = isFullRefresh;
		}
		
		// With no download at all the blog table is not touched, but the saved list, time and
		// version are renewed so the same-day check holds.
		if (downloadCount > 0) {
			refreshDb(isFullRefreshParam);
		} else {
			// only refreshing program and version 
			refreshProperty();
		}
	}
	
	/**
	 * Rebuilds myBlogV from the joined XML in one pass over the parsed elements. A blog start tag
	 * opens a new MyBlog and its end tag adds it; elem2 holds the start tag whose text is being
	 * read, and the text after it fills the matching field. A failing condition element drops the
	 * current blog, because curBlog becomes null and its end tag then adds nothing. A stop request
	 * is checked only after a completed blog, and then the END message is not sent.
	 */
	public void importXML(String str) throws Throwable {
		if (str == null) {
			str = "";
		}
		myBlogV = new MyVector();
		
		String mainLanguage = MyLanguageUtil.getMainLanguage();		
		
        MyHTMLParser htmlParser = new MyHTMLParser();
        htmlParser.isDecodeHtml = true;
        htmlParser.parse(str);
        
		MyBlog curBlog = null;			
		MyHtmlElement elem, elem2 = null;
		
		if (this.stopInterface != null) {
			stopInterface.displayMessage("importXML", "START", "", null);		        
		}		
		for (int i=0;i<htmlParser.elemV.size();i++) {
			elem = htmlParser.getElem(i);
			if (elem.isText == false && elem.isStartTag == true) {
				if (elem.tagName.equals("blog")) {
					curBlog = new MyBlog();
				} else if (elem.tagName.equals("source")) {
					// A source element may carry a maximum expiration date, which is passed on for
					// the extra modules when it parses to a date.
					String maxExpirationDateStr = elem.getAttributeValue("maxexpirationdate");
					if (MyUtil.isEmpty(maxExpirationDateStr) == false) {
	    				Date maxExpirationDate = MyUtil.getInstallDateTime(maxExpirationDateStr);
	    				if (maxExpirationDate != null) {
	    					SpecUtil.setExtraModulesExpirationdate(maxExpirationDate);
	    				}
					}
	    		} else if (elem.tagName.equals("condition")) {
	    			// With curBlog null, no more fields are read until the next blog start tag.
	    			if (isImportedElemOk(elem) == false) {
						elem2 = null;
						curBlog = null;
			    		continue;
	    			}
				}
				
				// Any other start tag, including blog and source, becomes the element whose text
				// follows.
				elem2 = elem;				
				
			} else if (elem.isText == false && elem.isEndTag == true) {
				if (elem.tagName.equals("blog") && curBlog != null) {
					myBlogV.add(curBlog);
					curBlog = null;
					if (stopInterface != null && stopInterface.isStoppedProcess()) {
						return;
					}
				}
				// Any end tag stops further text from being assigned to the previous element.
				elem2 = null;
			}
			
			if (elem2 != null && curBlog != null) {
				if (elem.isText == true && MyUtil.isEmpty(elem.text) == false) {
					// Per-field lang, notLang, platform and notPlatform attributes drop only this
					// text, not the whole blog.
					if (MyDownloadSite.isLangOk(elem2.getAttributeValue("lang"), elem2.getAttributeValue("notLang"), mainLanguage) == false) {
						continue;
					} else	if (MyDownloadSite.isPlatformOk(elem2.getAttributeValue("platform"), elem2.getAttributeValue("notPlatform")) == false) {
						continue;
					} else {
						// Text under a tag name not listed here is ignored; dates and numbers are
						// converted with the MyUtil parsers.
						if ("code".equals(elem2.tagName)) {
							curBlog.code = elem.text;
						} else if ("title".equals(elem2.tagName)) {
							curBlog.title = elem.text;
						} else if ("subtitle".equals(elem2.tagName)) {
							curBlog.subtitle = elem.text;
						} else if ("text".equals(elem2.tagName)) {
							curBlog.text = elem.text;
						} else if ("valid_to_datetime".equals(elem2.tagName)) {
							curBlog.valid_to_datetime = MyUtil.getInstallDateTime(elem.text);
						} else if ("is_visible".equals(elem2.tagName)) {
							curBlog.isVisible = MyUtil.stringToBoolean(elem.text);
						} else if ("popup_from_datetime".equals(elem2.tagName)) {
							curBlog.popup_from_datetime = MyUtil.getInstallDateTime(elem.text);
						} else if ("popup_to_datetime".equals(elem2.tagName)) {
							curBlog.popup_to_datetime = MyUtil.getInstallDateTime(elem.text);
						} else if ("popup_days_from_install".equals(elem2.tagName)) {
							curBlog.popup_days_from_install = MyUtil.stringToInt(elem.text);
						} else if ("popup_days_from_last_install".equals(elem2.tagName)) {
							curBlog.popup_days_from_last_install = MyUtil.stringToInt(elem.text);
						}
					}
					if ("cdata".equals(elem.tagName)) {
						elem2 = null; // a CDATA section closes the current element
					}
				}
			}
			
		}				
		
		if (this.stopInterface != null) {
			stopInterface.displayMessage("importXML", "END", "", null);		        
		}
	}
	
	/**
	 * Checks the attributes of a condition element one group at a time. Each check runs only while
	 * every earlier one passed, and an absent or empty attribute imposes no rule. So an element
	 * with no attributes passes, and an element with both lang and notcountry must satisfy both.
	 */
	public static boolean isImportedElemOk(MyHtmlElement elem) throws Throwable {
		boolean isOk = true;
		
		// --------------------------------------------
		// check base language
		String mainLanguage = MyLanguageUtil.getMainLanguage();
		String lang = elem.getAttributeValue("lang");
		if (isOk) {
			if (MyUtil.isEmpty(lang) == false) {
				isOk = MyDownloadSite.isLangOk(lang, null, mainLanguage);
			}
		}
		String notLang = elem.getAttributeValue("notlang");
		if (isOk) {
			if (MyUtil.isEmpty(notLang) == false) {
				isOk = MyDownloadSite.isLangOk(null, notLang, mainLanguage);
			}
		}
		
		// --------------------------------------------
		// check program languages 
		String prgLang = elem.getAttributeValue("prglang");
		if (isOk) {
			if (MyUtil.isEmpty(prgLang) == false) {
				isOk = MyDownloadSite.isPrgLangOk(prgLang, null);
			}
		}		
		String notPrgLang = elem.getAttributeValue("notprglang");
		if (isOk) {
			if (MyUtil.isEmpty(notPrgLang) == false) {
				isOk = MyDownloadSite.isPrgLangOk(null, notPrgLang);
			}
			
		}
		
		// --------------------------------------------
		// check host languages
		String hostLang = elem.getAttributeValue("hostlang");
		if (isOk) {
			if (MyUtil.isEmpty(hostLang) == false) {
				isOk = MyDownloadSite.isHostLangOk(hostLang, null);
			}
		}
		String notHostLang = elem.getAttributeValue("nothostlang");
		if (isOk) {
			if (MyUtil.isEmpty(notHostLang) == false) {
				isOk = MyDownloadSite.isHostLangOk(null, notHostLang);
			}
		}

		// --------------------------------------------
		// locale
		String locale = elem.getAttributeValue("locale");
		if (isOk) {
			if (MyUtil.isEmpty(locale) == false) {
				isOk = MyDownloadSite.isLocaleOk(locale, null);
			}
		}
		String notLocale = elem.getAttributeValue("notlocale");
		if (isOk) {
			if (MyUtil.isEmpty(notLocale) == false) {
				isOk = MyDownloadSite.isLocaleOk(null, notLocale);
			}
		}		
		
		// --------------------------------------------
		// check platform
		String platform = elem.getAttributeValue("platform");
		if (isOk) {
			if (MyUtil.isEmpty(platform) == false) {
				isOk = MyDownloadSite.isPlatformOk(platform, null);
			}
		}
		String notPlatform = elem.getAttributeValue("notplatform");
		if (isOk) {
			if (MyUtil.isEmpty(notPlatform) == false) {
				isOk = MyDownloadSite.isPlatformOk(null, notPlatform);
			}
		}
		// --------------------------------------------
		// check minimum PC program version
		if (isOk) {
			String minimumProgramVersionStr = elem.getAttributeValue("minimumprogramversion");
			if (MyUtil.isEmpty(minimumProgramVersionStr) == false && MyUtil.isPC()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				minimumProgramVersionStr = MyRegUtil.getProgramVersionToCompare(minimumProgramVersionStr);
				isOk = MyUtil.compare(programVersion, minimumProgramVersionStr) >= 0;
			}
		}
		// --------------------------------------------
		// check minimum Android version
		if (isOk) {
			String minimumAndroidProgramVersionStr = elem.getAttributeValue("minimumandroidprogramversion");
			if (MyUtil.isEmpty(minimumAndroidProgramVersionStr) == false && MyUtil.isAndroid()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				minimumAndroidProgramVersionStr = MyRegUtil.getProgramVersionToCompare(minimumAndroidProgramVersionStr);
				isOk = MyUtil.compare(programVersion, minimumAndroidProgramVersionStr) >= 0;
			}
		}
		// --------------------------------------------
		// check minimum IOS version
		if (isOk) {
			String minimumIOSProgramVersionStr = elem.getAttributeValue("minimumiosprogramversion");
			if (MyUtil.isEmpty(minimumIOSProgramVersionStr) == false && MyUtil.isIOS()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				minimumIOSProgramVersionStr = MyRegUtil.getProgramVersionToCompare(minimumIOSProgramVersionStr);
				isOk = MyUtil.compare(programVersion, minimumIOSProgramVersionStr) >= 0;
			}
		}
		// --------------------------------------------
		// check maximum PC program version
		if (isOk) {
			String maximumProgramVersionStr = elem.getAttributeValue("maximumprogramversion");
			if (MyUtil.isEmpty(maximumProgramVersionStr) == false && MyUtil.isPC()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				maximumProgramVersionStr = MyRegUtil.getProgramVersionToCompare(maximumProgramVersionStr);
				isOk = MyUtil.compare(programVersion, maximumProgramVersionStr) <= 0;
			}
		}
		// --------------------------------------------
		// check maximum Android version
		if (isOk) {
			String maximumAndroidProgramVersionStr = elem.getAttributeValue("maximumandroidprogramversion");
			if (MyUtil.isEmpty(maximumAndroidProgramVersionStr) == false && MyUtil.isAndroid()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				maximumAndroidProgramVersionStr = MyRegUtil.getProgramVersionToCompare(maximumAndroidProgramVersionStr);
				isOk = MyUtil.compare(programVersion, maximumAndroidProgramVersionStr) <= 0;
			}
		}
		// --------------------------------------------
		// check maximum IOS version
		if (isOk) {
			String maximumIOSProgramVersionStr = elem.getAttributeValue("maximumiosprogramversion");
			if (MyUtil.isEmpty(maximumIOSProgramVersionStr) == false && MyUtil.isIOS()) {
				String programVersion = MyRegUtil.getProgramVersionToCompare("13.3.0");
				maximumIOSProgramVersionStr = MyRegUtil.getProgramVersionToCompare(maximumIOSProgramVersionStr);
				isOk = MyUtil.compare(programVersion, maximumIOSProgramVersionStr) <= 0;
			}
		}
		
		// --------------------------------------------
		// check email
		String email = elem.getAttributeValue("email");
		if (isOk) {
			if (MyUtil.isEmpty(email) == false) {
				isOk = MyDownloadSite.isEmailOk(email, null);
			}
		}
		String notEmail = elem.getAttributeValue("notemail");
		if (isOk) {
			if (MyUtil.isEmpty(notEmail) == false) {
				isOk = MyDownloadSite.isEmailOk(null, notEmail);
			}
		}
		
		// --------------------------------------------
		// check country
		String country = elem.getAttributeValue("country");
		if (isOk) {
			if (MyUtil.isEmpty(country) == false) {
				isOk = MyDownloadSite.isCountryOk(country, null);
			}
		}
		String notCountry = elem.getAttributeValue("notcountry");
		if (isOk) {
			if (MyUtil.isEmpty(notCountry) == false) {
				isOk = MyDownloadSite.isCountryOk(null, notCountry);
			}
		}

		// --------------------------------------------
		// check country (3 letter code)
		String country3 = elem.getAttributeValue("country3");
		if (isOk) {
			if (MyUtil.isEmpty(country3) == false) {
				isOk = MyDownloadSite.isCountry3Ok(country3, null);
			}
		}
		String notCountry3 = elem.getAttributeValue("notcountry3");
		if (isOk) {
			if (MyUtil.isEmpty(notCountry3) == false) {
				isOk = MyDownloadSite.isCountry3Ok(null, notCountry3);
			}
		}
		
		// --------------------------------------------
		// check module downloading
		String moduleDownloaded = elem.getAttributeValue("moduledownloaded");
		if (isOk) {
			if (MyUtil.isEmpty(moduleDownloaded) == false) {
				isOk = MyDownloadSite.isModuleDownloadedOk(moduleDownloaded, null);
			}
		}		
		String notModuleDownloaded = elem.getAttributeValue("notmoduledownloaded");
		if (isOk) {
			if (MyUtil.isEmpty(notModuleDownloaded) == false) {
				isOk = MyDownloadSite.isModuleDownloadedOk(null, notModuleDownloaded);
			}
		}		
		
		// --------------------------------------------
		// check module registration
		String moduleRegistered = elem.getAttributeValue("moduleregistered");
		if (isOk) {
			if (MyUtil.isEmpty(moduleRegistered) == false) {
				isOk = MyDownloadSite.isModuleRegisteredOk(moduleRegistered, null);
			}
		}		
		String notModuleRegistered = elem.getAttributeValue("notmoduleregistered");
		if (isOk) {
			if (MyUtil.isEmpty(notModuleRegistered) == false) {
				isOk = MyDownloadSite.isModuleRegisteredOk(null, notModuleRegistered);
			}
		}
		
		// --------------------------------------------
		// check shareware registration
		String sharewareRegistered = elem.getAttributeValue("sharewareregistered");
		if (isOk) {
			if (MyUtil.isEmpty(sharewareRegistered) == false) {
				isOk = MyDownloadSite.isSharewareRegisteredOk(sharewareRegistered, null);
			}
		}		
		String notSharewareRegistered = elem.getAttributeValue("notsharewareregistered");
		if (isOk) {
			if (MyUtil.isEmpty(notSharewareRegistered) == false) {
				isOk = MyDownloadSite.isSharewareRegisteredOk(null, notSharewareRegistered);
			}
		}

		// --------------------------------------------
		// check email empty
		String emailEmpty = elem.getAttributeValue("emailempty");
		// Only yes and no, in any letter case, are recognised; any other value leaves the result
		// unchanged.
		if (isOk) {
			if (MyUtil.isEmpty(emailEmpty) == false) {
				MyRegWeb regWeb = MyRegWeb.getDefRegWeb();
				if ("yes".equalsIgnoreCase(emailEmpty)) {
					isOk = MyUtil.isEmpty(regWeb.email);
				} else if ("no".equalsIgnoreCase(emailEmpty)) {
					isOk = MyUtil.isEmpty(regWeb.email) == false;
				}
			}
		}		
				
		return isOk;
	}	
	
	// stores the imported blogs; on full refresh, local blogs missing from the import are deleted
	public void refreshDb(boolean isFullRefresh) throws Throwable {
		// The writes run while holding the lock of this string literal, so code that locks the
		// same literal cannot interleave with them.
		synchronized("syncVar") {
			MySysDataDbSQL sys = AppUtil.getSysDataDb();
			Throwable ee = null;
			MyBlog blog = null;
			try {
				// An empty import on a partial refresh leaves the table untouched; on a full
				// refresh an empty import still runs the deletion step, which removes every stored
				// blog.
				if (myBlogV.size() > 0 || isFullRefresh) {
					for (int i=0;i<myBlogV.size();i++) {
						blog = (MyBlog)myBlogV.get(i);
						int id = sys.getBlogId(blog.code);
						// For a blog already stored, the notified and read flags are kept from the
						// database, and visibility can only go from shown to hidden: a downloaded
						// visible blog takes the stored value, and a downloaded hidden one stays
						// hidden.
						if (id > 0) {
							blog.isNotified = sys.isBlogNotified(id);
							blog.isRead = sys.isBlogRead(id);
							if (blog.isVisible == true) {
								blog.isVisible = sys.isBlogVisible(id);
							}
						}						
												
						sys.setBlog(id, blog.code, blog.title, blog.subtitle, blog.text, blog.received_datetime, blog.valid_to_datetime
								, blog.isNotified,  blog.isRead, blog.isVisible, blog.popup_from_datetime, blog.popup_to_datetime, blog.popup_days_from_install, blog.popup_days_from_last_install);
						// A stop request rolls back and returns before refreshProperty, so the
						// next call does not treat this refresh as done.
						if (this.stopInterface != null && stopInterface.isStoppedProcess()) {
							sys.rollbackTransaction();
							return;
						}						
					} 
					
					// Removes each stored blog whose code matches no imported blog; the match is
					// exact, and imported blogs with a null code match nothing.
					if (isFullRefresh) {
						MyDataStore myDS = sys.getBlogs();
						int id;
						String code;
						if (myDS != null && myDS.getRowCount() > 0) {
							for (int i=0;i<myDS.getRowCount();i++) {
								code = myDS.getStringValueAt(i, "code");
								boolean isFound = false;
								for (int j=0;j<myBlogV.size();j++) {
									blog = (MyBlog)myBlogV.get(j);
									if (blog.code != null && blog.code.equals(code)) {
										isFound = true;
										break;
									}
								}
								if (isFound == false) {
									id = myDS.getIntegerValueAt(i, "id");
									sys.deleteBlog(id);
								}
							}
						}
					}
					
				}
				refreshProperty();
			} catch (Throwable e) {
				ee = e;
			}

			// Failures are rolled back and reported with the code of the last blog handled, not
			// rethrown, so the method returns normally.
			if (ee != null) {
				sys.rollbackTransaction();
				MyUtil.msgError("" + (blog != null ? blog.code : ""), ee);				
			}
		}		
	}
	
	/**
	 * Saves the current source list, the current time and version 13.3.0;
	 * fillStartUrlRefreshValues and isTodayFreshed read these values back on the next call.
	 */
	public void refreshProperty() throws Throwable {
		String xmlStr = getStartUrlXML(urlV, urlDateV);
		AppUtil.getSysDataDb().setProperty("BLOG_REFRESH_LAST_XML", xmlStr);
		Date dateValue = MyUtil.getTodayNow();
		AppUtil.getSysDataDb().setProperty("BLOG_REFRESH_DATETIME", MyUtil.getInstallDateTimeString(dateValue));
		AppUtil.getSysDataDb().setProperty("BLOG_REFRESH_PRGVERSION", "13.3.0");
	}
}
