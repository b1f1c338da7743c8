/*
 * Keeps a local list of recommendations up to date from remote XML sources, and refreshes it at
 * most once a day unless forced. A start XML lists the source URLs with a date for each.
 * downloadXML drives the flow: fillStartUrlRefreshValues loads that list and flags which sources
 * changed since the last stored list, the flagged sources are downloaded and parsed together by
 * importXML into myRecommV, and refreshDb then writes them to the system data database. When
 * nothing was downloaded, refreshProperty only records the refresh. urlV, urlDateV and urlRefreshV
 * are parallel vectors, so the same index always refers to the same source.
 */
package hu.lanroto.downloadshared;

import hu.lanroto.blog.MyDownloadBlog;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;

/** DownloadRecomm process
 */

public class MyDownloadRecomm {
	/**
	 * Source URLs. An empty list combined with a non-empty startUrl makes the refresh steps
	 * download the start XML to fill it.
	 */
	public MyVector	urlV;		// start XML file list
	/**
	 * One date per urlV entry, or null. In comparisons a null counts as a fixed default date.
	 */
	public MyVector	urlDateV;
	/**
	 * One Boolean per urlV entry, true when that source must be downloaded.
	 * fillStartUrlRefreshValues rebuilds it, and downloadXML must call that method before its loop
	 * reads the flags.
	 */
	public MyVector	urlRefreshV;
	/**
	 * Items parsed by importXML. Each import replaces the list, and refreshDb reads it.
	 */
	public MyVector		myRecommV;	// Recomm list

	public String		startUrl;		// start recomm URL or null
	/**
	 * When non-null, it is passed to every HTTP download, gets START/END messages from importXML,
	 * and is polled by refreshDb to stop writing.
	 */
	MyStopInterface 	stopInterface;

	/**
	 * urlV stays null here, so myInit makes it empty, and the first refresh then downloads the
	 * start URL.
	 */
	public MyDownloadRecomm(String startUrl) {
		this.startUrl 	= startUrl;
		myInit();

	}
	/**
	 * With no startUrl, the given list is never replaced by a download, and every entry gets a
	 * null date.
	 */
	public MyDownloadRecomm(MyVector urlV) {
		this.urlV 	= urlV;
		myInit();
	}
	/**
	 * Pads urlDateV with nulls so it is at least as long as urlV. For example, three URLs and no
	 * dates give [null, null, null].
	 */
	public void myInit() {
		// ha urlV null, akkor ures initen beallitjuk, mehet hozza a loop
		if ( urlV == null )
			urlV = new MyVector();
		if ( urlDateV == null ) {
			urlDateV = new MyVector();
		}
		for ( int i = urlDateV.size(); i<urlV.size(); i++) {
			urlDateV.add(null);
		}
		myRecommV = new MyVector();
	}
	// default recomm source, depending on the program version
	public static MyDownloadRecomm getDefSite() throws Throwable {
		// Base is the home page, except for the two versions that use a fixed site. For example,
		// the ENDE version gives the home page + "/download_de/module/recomms.xml", and the
		// default suffix "" gives "/download/module/recomms.xml".
		String urlTemp;
		String suffix;
		urlTemp = MyHomePageUtil.getMyHomePage(false);
		if ( AppConstants.isWORDZIEGO ) {
			suffix = "_WGO"; 
			urlTemp = "http://www.vocabsite.example";
		} else if ( AppConstants.isENRU_VERSION ) {
			suffix = "_ru";
		} else if ( AppConstants.isENDE_VERSION ) {
			suffix = "_de";
		} else if ( AppConstants.isENSK_VERSION ) {
			suffix = "_sk";
		} else if ( AppConstants.isDEHU_VERSION ) {
			suffix = "_dehu";
			urlTemp = "http://www.vocabsite.example";
		} else {
			suffix = "";
		}
		urlTemp = urlTemp +"/download"+ suffix +"/module/recomms.xml";
		return (new MyDownloadRecomm(urlTemp));
	}

	/**
	 * Both vectors are cleared first, so a blank startUrl leaves them empty. A null response or
	 * one without a "<source" marker throws before anything is imported.
	 */
	private void downloadStartUrl() throws Throwable {
		String downloadedData;

		// ures!
		urlV     = new MyVector();
		urlDateV = new MyVector();
		if ( !MyUtil.isEmpty(startUrl) ) {
			downloadedData = MyUtil.getHttpUrlData(startUrl, "UTF-8", stopInterface);
			if ( downloadedData == null || downloadedData.indexOf("<source")==-1 )
				throw new Exception("Download error (start recomm url)");
			importStartUrl(downloadedData, urlV, urlDateV);
		}
	}
	// importStartUrl
	private static void importStartUrl(String urlData, MyVector urlV, MyVector urlDateV)
	throws Throwable {
		MyHTMLParser	myParser;
		// A null document is parsed as empty and adds no entries.
		if ( urlData == null )
			urlData = "";

		myParser = new MyHTMLParser();
		myParser.isDecodeHtml = true;
		myParser.parse(urlData);
		String url_str, date_str;
		// Appends one url/date pair for every recomm start tag, keeping both vectors the same
		// length. A missing url attribute is still appended. A missing date, or one whose parsing
		// yields null, becomes today's date without a time.
		for (int i=0; i<myParser.elemV.size(); i++) {
			MyHtmlElement elem = myParser.getElem(i);
			if ( elem.isText ) continue;
			if ( !elem.isStartTag ) continue;
			if ( !"recomm".equals(elem.tagName) ) continue;

			url_str 	= elem.getAttributeValue("url");
			date_str 	= elem.getAttributeValue("date");
			Date datum = null;
			if ( !MyUtil.isEmpty(date_str) ) {
				datum = MyUtil.getInstallDateTime(date_str);
			} 
			if ( datum == null ) {
				datum = MyUtil.getOnlyDate(MyUtil.getTodayNow());
			}
			urlV.add(url_str);
			urlDateV.add(datum);
		}
	}
	
	// ha nem force, akkor a backup-al hasonlitjuk, hogy van-e ertelme letolteni
	// viszaad true-t, ha van valamelyik modul, amire ertelme van
	private boolean fillStartUrlRefreshValues(boolean force) throws Throwable {
		// ha refresh szukseges, akkor a start URL letoltese
		if ( !MyUtil.isEmpty( startUrl ) && urlV.size()==0 )
			downloadStartUrl();
		// Every source starts as needing a download. Unless forced, the stored last start XML is
		// parsed, and each old URL still in urlV whose date equals its current date is flagged
		// false. For example, old {A:D1} and new {A:D1, B:D2} give [false, true] and return true.
		// An empty urlV returns false.
		urlRefreshV= new MyVector();
		for (int i=0; i<urlV.size(); i++) {
			urlRefreshV.add(true);
		}
		if ( !force ) {
			String last_xml = getRefreshLastXML();
			if ( last_xml != null ) {
				MyVector	urlV_old;
				MyVector	urlDateV_old;
				String 		url_old;
				Date	 	date_old;
				int			idx;
				Date		tempDatum;
				// Missing dates on either side compare as this default, so two missing dates count
				// as equal and block the download.
				Date 		dateDefault = MyUtil.getDate(2000, 1, 1);

				// last_xml parse
				urlV_old = new MyVector();
				urlDateV_old = new MyVector();
				importStartUrl(last_xml, urlV_old, urlDateV_old);	
				// module-k vegignezese, 
				// ha a forditott modul-nal nagyobb date van a online adatbol, akkor ujrafrissitjuk
				for (int i=0; i<urlV_old.size(); i++) {
					url_old		= (String)urlV_old.get(i);
					date_old	= (Date)urlDateV_old.get(i);
					if ( date_old == null ) 
						date_old = dateDefault;
					// An old URL that is no longer listed is ignored, and a new URL that has no
					// old entry keeps its true flag.
					idx = urlV.indexOf(url_old);
					if ( idx == -1 ) 
						continue;
					tempDatum = (Date)urlDateV.get(idx);
					if ( tempDatum == null ) tempDatum = dateDefault;
					// Date.equals compares exact millisecond values, so the stored and current
					// dates must match to the millisecond.
					if ( date_old.equals(tempDatum) ) {
						// ha egyenlo a korabbival, akkor nem toltjuk le
						urlRefreshV.set(idx, false);
					}
				}
			}
		}
		boolean isOk = false;
		// ha valahol true, akkor refresh is(!) rendben
		for (int i=0; i<urlRefreshV.size(); i++) {
			if ( ((Boolean)urlRefreshV.get(i)).booleanValue() ) {
				isOk = true;
				break;
			}
		}
		return isOk;
	}

	// getStartUrlXML
	public static String getStartUrlXML(MyVector urlV, MyVector urlDateV) {
		// Builds the same shape that importStartUrl reads: a source root holding one recomm
		// element with url and date attributes per URL. urlDateV may be null or shorter than urlV;
		// a missing date becomes today's date.
		StringBuilder xml = new StringBuilder(500);
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("\n");
		xml.append("<source>");
		xml.append("\n");
		for (int i=0; i<urlV.size(); i++) {
			String url_str 		= (String)urlV.get(i);
			Date datum = null;
			if ( urlDateV != null && urlDateV.size()-1>=i )
				datum 		= (Date)urlDateV.get(i);
			if ( datum == null )
				datum = MyUtil.getOnlyDate(MyUtil.getTodayNow());
			xml.append("<recomm url=\"");
			xml.append(url_str);
			xml.append("\" date=\"");
			xml.append(MyUtil.getInstallDateTimeString(datum));
			xml.append("\" />");
			xml.append("\n");
		}
		xml.append("</source>");
		xml.append("\n");
		return xml.toString();
	}
	// getRefreshLastXML
	public String getRefreshLastXML() throws Throwable {
		// Written by refreshProperty and read by fillStartUrlRefreshValues as the baseline for
		// date comparisons.
		return ( AppUtil.getSysDataDb().getProperty("RECOMM_REFRESH_LAST_XML", "") );
	}
	public Date getRefreshDate() throws Throwable {
		// Returns null when the property is empty, and isTodayFreshed then treats the data as not
		// refreshed today.
		String datumStr = AppUtil.getSysDataDb().getProperty("RECOMM_REFRESH_DATETIME", "");
		Date datum = null;
		if ( !MyUtil.isEmpty(datumStr) ) {
			datum = MyUtil.getInstallDateTime(datumStr);
		}
		return datum;
	}
	public String getRefreshPrgVersion() throws Throwable {
		return ( AppUtil.getSysDataDb().getProperty("RECOMM_REFRESH_PRGVERSION", "") );
	}
	// isTodayFreshed
	public boolean isTodayFreshed() throws Throwable {
		// True only when the stored refresh time is today and the stored version equals the one
		// refreshProperty writes.
		if ( !MyUtil.isToday(getRefreshDate()) )
			return false;
		if ( !"13.3.0".equals(getRefreshPrgVersion()) )
			return false;
		return true;
	}
	// downloadXML
	public void downloadXML() throws Throwable {
		downloadXML(false);
	}
	public void downloadXML(boolean force) throws Throwable {
		String lastPrgversion = getRefreshPrgVersion();
		// After a version change, the stored baseline is ignored and every source is downloaded
		// again.
		if ( !"13.3.0".equals(lastPrgversion) ) {
			// ha programverzio nem uazonos, kenyszeritjuk a teljes betoltest
			force = true;
		}
		if ( !force && isTodayFreshed() ) {
			// ma mar frissitve volt
			return;
		}
		// The boolean result is not used here. The flags in urlRefreshV decide what the loop
		// downloads.
		fillStartUrlRefreshValues(force);
		// ha refresh szukseges, akkor a start URL letoltese
		if ( !MyUtil.isEmpty( startUrl ) && urlV.size()==0 )
			downloadStartUrl();

		String downloadedData;
		String urlTempData = ""; 
		boolean okLoaded = true;
		int	downloadCount = 0;
		// Any failed or unmarked response throws before importXML runs, so a partial download
		// writes nothing. Successful documents are joined with newlines and then parsed in a
		// single pass.
		for (int i=0; i<urlV.size(); i++) {
			if ( ((Boolean)urlRefreshV.get(i)).booleanValue()==false) {
				// ha a urlRefeshV.get(i)==false, akkor nem toltjuk le, mert a last_xml-ben is megvolt a datetime
				continue;
			}
			downloadedData = MyUtil.getHttpUrlData((String)urlV.get(i), 
													"UTF-8", 
													stopInterface);
			if ( downloadedData == null || downloadedData.indexOf("<source")==-1 ) {
				throw new Exception("Download error (recomm url)");
			}
			if ( downloadedData != null) {
				urlTempData = urlTempData + "\n" + downloadedData;
			}
			downloadCount++;
		}
		if ( !MyUtil.isEmpty(urlTempData)) {
			importXML(urlTempData);
		}
		// okLoaded stays true only when every source was downloaded. refreshDb deletes rows not in
		// myRecommV only when this is true, so items from skipped sources are kept.
		if ( downloadCount < urlV.size()) 
			okLoaded = force;

		// With no downloads, only the properties are updated, so isTodayFreshed holds for the rest
		// of the day.
		if ( downloadCount>0) {
			// ha van beimportalt modul, akkor refreshezzuk a db-t
			refreshDb(okLoaded);
		} else {
			// ha nincs beimportalt, akkor csak update-ezzuk a property-ket, hogy ma beolvastuk
			refreshProperty();
		}
	}

	// importXML
	public void importXML(String importData) throws Throwable {
		MyHTMLParser	myParser;

		if ( importData == null )
			importData = "";

		myRecommV = new MyVector();

		myParser = new MyHTMLParser();
		myParser.isDecodeHtml = true;
		myParser.parse(importData);

		if ( stopInterface != null )
			stopInterface.displayMessage("importXML", "START","",null);

		String group_name = null;
		String group_image_url = null;
		String group_background_color = null;
		String tmp;
		for (int i=0; i<myParser.elemV.size(); i++) {
			MyHtmlElement elem 	= myParser.getElem(i);
			if ( elem.isStartTag ) {
				if ( elem.tagName.equals("recomm") ) {
					tmp = elem.getAttributeValue("group_name");
					if ( !MyUtil.isEmpty( tmp) ) {
						// Prefers the variant for the current language. For example, with code
						// "de", group_name_de="Grundlagen" wins over group_name="Basics".
						group_name = elem.getAttributeValue("group_name" + "_" + MyLanguageUtil.getCurLanguageCode());
						if ( MyUtil.isEmpty(group_name) )
							group_name = tmp;
					}

					tmp = elem.getAttributeValue("group_image_url");
					if ( !MyUtil.isEmpty(tmp) )
						group_image_url = tmp;

					tmp = elem.getAttributeValue("group_background_color");
					if ( !MyUtil.isEmpty(tmp) )
						group_background_color = tmp;

					// A recomm that fails this check clears the group, so its items are skipped
					// until the next valid recomm.
					if ( !MyDownloadBlog.isImportedElemOk(elem) ) {
						group_name = null;
					}
				} else if ( elem.tagName.equals("item") ) {
					// Items before the first valid recomm, or under a rejected one, are dropped.
					if ( MyUtil.isEmpty(group_name) ) 
						continue;
					MyRecomm myRecomm = new MyRecomm();
					myRecomm.group_name = group_name;
					myRecomm.group_image_url = group_image_url;
					myRecomm.group_background_color = group_background_color;
					tmp = elem.getAttributeValue("name");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.name = tmp;
						// The localized name is read only when a base name exists, and it replaces
						// that base name.
						tmp = elem.getAttributeValue("name" + "_" + MyLanguageUtil.getCurLanguageCode());
						if ( !MyUtil.isEmpty(tmp) ) {
							myRecomm.name = tmp;
						}
					}
					tmp = elem.getAttributeValue("author");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.author = tmp;
					}
					tmp = elem.getAttributeValue("author_image_url");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.author_image_url = tmp;
					}
					tmp = elem.getAttributeValue("image_url");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.image_url = tmp;
					}
					tmp = elem.getAttributeValue("task_count");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.task_count = MyUtil.stringToInt(tmp);
					}
					tmp = elem.getAttributeValue("orig_program_type");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.orig_program_type = tmp;
					}
					tmp = elem.getAttributeValue("orig_module_code");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.orig_module_code = tmp;
					}
					tmp = elem.getAttributeValue("orig_category_code");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.orig_category_code = tmp;
					}
					tmp = elem.getAttributeValue("orig_reg_email_id");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.orig_reg_email_id = MyUtil.stringToInt(tmp);
					}
					tmp = elem.getAttributeValue("lang1");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.lang1 = tmp;
					}
					tmp = elem.getAttributeValue("lang2");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.lang2 = tmp;
					}
					tmp = elem.getAttributeValue("is_quiz");
					if ( !MyUtil.isEmpty(tmp) ) {
						myRecomm.is_quiz = tmp;
					}
					// Each item must pass the same check as its group before it is kept.
					if ( MyDownloadBlog.isImportedElemOk(elem) ) {
						myRecommV.add(myRecomm);
					}
				}
			}
		}
		if ( stopInterface != null )
			stopInterface.displayMessage("importXML", "END","",null);
	}
	// refreshDb
	public void refreshDb(boolean deleteOldAlso) throws Throwable {
		// Writes myRecommV in list order inside a synchronized block. Each item's existing id is
		// looked up by group name and name, then passed to setRecomm.
		Throwable ttt 			= null;
		MyRecomm tempRecomm 	= null;
		synchronized ("syncVar") {
			MySysDataDbSQL dataDb = AppUtil.getSysDataDb();
			try {

				// An empty list without deletion skips all writes, but the properties are still
				// updated below.
				if ( myRecommV.size()>0 || deleteOldAlso ) {
					if ( deleteOldAlso )
						dataDb.deleteRecomms();
					int rindex 	  = 0;
					// ajanlasok importalasa
					// db modositasi muveletek
					for (int i=0; i<myRecommV.size(); i++) {
						tempRecomm = (MyRecomm)myRecommV.get(i);
						// The order value is 1-based, so the third item is written with 3.
						rindex++;
						int id = dataDb.getRecommId(tempRecomm.group_name, tempRecomm.name);
						dataDb.setRecomm(
									id,
									tempRecomm.group_name, 
									tempRecomm.group_image_url, 
									tempRecomm.group_background_color, 
									tempRecomm.name, 
									tempRecomm.author, 
									tempRecomm.author_image_url, 
									tempRecomm.image_url, 
									tempRecomm.task_count, 
									tempRecomm.orig_program_type, 
									tempRecomm.orig_module_code, 
									tempRecomm.orig_category_code, 
									tempRecomm.orig_reg_email_id, 
									tempRecomm.lang1, 
									tempRecomm.lang2, 
									tempRecomm.is_quiz,
									rindex);
						// A stop request rolls back and returns before the properties are updated,
						// so the next run is not treated as refreshed today.
						if ( stopInterface != null && stopInterface.isStoppedProcess() ) {
							// olvasas leallitva
							dataDb.rollbackTransaction();
							return;
						}
						
					}
				}
				// Deletes every stored row whose group name and name pair is missing from
				// myRecommV.
				if ( deleteOldAlso ) {
					int blog_id;
					MyDataStore dataStore = dataDb.getRecomms();
					boolean foundIt;
					if ( dataStore != null && dataStore.getRowCount()>0 ) {
						for (int i=0; i<dataStore.getRowCount(); i++) {
							String group_name = dataStore.getStringValueAt(i, "group_name");
							String name = dataStore.getStringValueAt(i, "name");
							// megkeressuk hogy megvan-e a regi
							foundIt = false;
							for (int j=0; j<myRecommV.size(); j++) {
								tempRecomm = (MyRecomm)myRecommV.get(j);
								if ( tempRecomm.group_name == null ) {
									continue;
								}
								// Items with a null group or name never match, so rows with those
								// values are deleted.
								if ( tempRecomm.group_name.equals(group_name) && tempRecomm.name!= null && tempRecomm.name.equals(name) ) {
									foundIt = true;
									break;
								}
							}
							if ( !foundIt) {
								// ha a regi-t nem talalta, akkor torolni kell
								blog_id = dataStore.getIntegerValueAt(i, "id");
								dataDb.deleteRecomm(blog_id);
							}
						}

					}
				}
				// feltoltes rendben
				refreshProperty( );
			} catch (Throwable t) {
				ttt = t;
			}
			// Errors are not rethrown. They roll back, show a message naming the group of the last
			// item processed, and leave the properties unchanged.
			if ( ttt != null ) {
				dataDb.rollbackTransaction();
				MyUtil.msgError(""+(tempRecomm==null?"":tempRecomm.group_name), ttt);
				return;
			}
		}
	}
	// refreshProperty
	public void refreshProperty() throws Throwable {
		// update the sys_data property
		String xml = getStartUrlXML(urlV, urlDateV);
		// Saves the current URL list and dates as the baseline for the next non-forced comparison,
		// then saves the time and version that downloadXML and isTodayFreshed check.
		AppUtil.getSysDataDb().setProperty("RECOMM_REFRESH_LAST_XML", xml);
		Date currentDateTime = MyUtil.getTodayNow();
		AppUtil.getSysDataDb().setProperty("RECOMM_REFRESH_DATETIME", MyUtil.getInstallDateTimeString(currentDateTime));
		AppUtil.getSysDataDb().setProperty("RECOMM_REFRESH_PRGVERSION", "13.3.0");
	}
}
