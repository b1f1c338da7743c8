/*
 * Builds, per download site, the list of module and price XML files published at the site's start
 * URLs. It downloads those files, filters their entries against the running environment, and
 * stores the results in the system database. Each site runs two parallel pipelines. A start URL
 * yields file URLs with dates, and those dates are compared with the start XML saved at the last
 * refresh. The files are then fetched, parsed into MyModule or MyModulePrice objects, and written
 * back by the refresh methods, while the load methods rebuild the same in-memory lists from stored
 * XML when no download happens.
 */
package hu.lanroto.download;

import hu.lanroto.db.MyDb;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.module.MyModule;
import hu.lanroto.module.MyModulePrice;
import hu.lanroto.module.MyModulePriceBuy;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.reg.MyRegRecord;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyStopInterface;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Date;
import java.util.Locale;

/**
 * modulok letöltése, és price-ok letöltése
*/

public class MyDownloadSite {

	/**
	 * Cache of every site built by getDownloadSiteForModuleCode, shared by all callers and
	 * searched linearly by siteName; nothing in this class removes entries, so a cached site keeps
	 * its vectors and ids.
	 */
	public static MyVector siteV=new MyVector();
	
	/**
	 * Optional progress and cancel hook. When null, imports and refreshes run without messages and
	 * cannot be stopped; when set, they poll isStoppedProcess and return early.
	 */
	public MyStopInterface stopInterface=null;

  public String siteName;
  public String startModuleUrl;
  public String startPriceUrl;
  /**
   * Id of this site's download row; refreshModuleDb replaces it with the id returned by
   * setDownload, and -1 makes loadModuleXML return without reading anything.
   */
  public int download_id=0;
  /**
   * Id of this site's price row; refreshPriceDb replaces it with the id returned by setPrice, -1
   * makes loadPriceXML return at once, and the refresh getters treat any value not above zero as
   * having no row.
   */
  public int price_id=0;

  /**
   * Kept index-aligned with moduleUrlDateV and moduleUrlRefreshV; an empty vector together with a
   * non-empty startModuleUrl makes the refresh code fetch the start URL.
   */
  public MyVector moduleUrlV; // modul xml url-ek
  public MyVector moduleUrlDateV; // a modul xml url-ek dátumai
	/**
	 * Built anew by fillStartModuleUrlRefreshValues with one Boolean per module URL, so it stays
	 * null until that method has run.
	 */
	public MyVector moduleUrlRefreshV; // Boolean vektor, true->ha frissíteni kell

  public MyVector priceUrlV; // price xml url-ek
  public MyVector priceUrlDateV; // a price xml url-ek dátumai
	public MyVector priceUrlRefreshV; // Boolean vektor, true->ha frissíteni kell

  /**
   * Parsed modules of this site; importModuleXML swaps in a new vector on each call, and
   * loadModuleXML treats any content as already loaded.
   */
  public MyVector downloadedModuleV; // importXML

  /**
   * Parsed prices of this site; importPriceXML swaps in a new vector on each call, and
   * loadPriceXML treats any content as already loaded.
   */
  public MyVector downloadedPriceV; // importXML

  /**
    site feltöltése a start url-ekkel
  */
  public MyDownloadSite(int download_id,int price_id,String siteName,String startModuleUrl,String startPriceUrl) {
  	// Used for sites known by their start URLs; the URL vectors stay null here and myInit replaces
  	// them with empty ones, so the first refresh fetches the start URLs.
  	this.download_id=download_id;
  	this.price_id=price_id;
    this.siteName=siteName;
    this.startModuleUrl=startModuleUrl;
    this.startPriceUrl=startPriceUrl;

    myInit();
  }


  /**
    site feltöltése az url vektorokkal
  */
  public MyDownloadSite(int download_id,String siteName,MyVector moduleUrlV,MyVector priceUrlV) {
  	// Used when the file URL lists are already known; price_id keeps its default 0 and both start
  	// URLs stay null.
  	this.download_id=download_id;
    this.siteName=siteName;
    this.moduleUrlV=moduleUrlV;
    this.priceUrlV=priceUrlV;

    myInit();
  }



  /**
   * Returns the cached site of the resolved name or creates one and caches it. Returns null when
   * no download row exists for that name.
   */
  public static MyDownloadSite getDownloadSiteForModuleCode(String moduleCode) throws Throwable {
  	// Resolves a module code to a site name and returns the cached site of that name, or else
  	// builds one. The default site for the program's own home page is used for codes accepted by
  	// isA1A2B1B2TOURECON, the code MIN and an empty code. Any other code is looked up in the
  	// database, and when no download name is stored for it the code itself becomes the site name.
  	String siteName=MyHomePageUtil.getMyWWWHomePage(false); // alapért.

  	if (MyDbUtil.isA1A2B1B2TOURECON(moduleCode) || "MIN".equals(moduleCode) || MyUtil.isEmpty(moduleCode)) {
  		// alapért.
  	}else{
      // site név keresése a modulkód alapján
      siteName=AppUtil.getSysDataDb().getDownloadNameByModuleCode(moduleCode);
      // A site named after the code then matches only a downloads row with that same name,
      // otherwise null is returned below.
      if (MyUtil.isEmpty(siteName)) siteName=moduleCode; // ha nem található
  	}

  	if (!MyUtil.isEmpty(siteName)) {
    	// keresés a már létrehozott site-ok között
      for (int i=0;i<siteV.size();i++) {
        MyDownloadSite site=(MyDownloadSite)siteV.get(i);
        if (site.siteName.equals(siteName)) {
      	  return site;
        }
      }
  	}


  	// A cache miss for the default name builds the site from the program variant through
  	// getDefSite rather than from a downloads row.
  	if (siteName.equals(MyHomePageUtil.getMyWWWHomePage(false))) {
    	MyDownloadSite site=getDefSite();
      siteV.add(site);
      return site;
    }

    // Only row 0 of the result is used, so the first row wins when several rows share the name.
    MyDataStore downloads=AppUtil.getSysDataDb().getDownloads(-1,siteName);
    if (downloads!=null && downloads.getRowCount()>0) {
    	int download_id=downloads.getIntegerValueAt(0,"id");
  		// The xml_url column holds the start XML written by getStartUrlXMLStr, whose module
  		// elements carry a start_url attribute; the value read under start_url becomes this site's
  		// module start URL.
  		String module_file_url=(String)MyHTMLParser.importToMap(downloads.getStringValueAt(0,"xml_url")).get("start_url");

  		MyDownloadSite site=null;
    	// The site is named after the resolved site name. With price_id -1 and an empty price URL, every
    	// price step does nothing for it.
    	site=new MyDownloadSite(download_id,-1,siteName,module_file_url,"");

    	// Caching before returning means later calls resolving to this name get the same instance,
    	// including whatever it has already downloaded.
    	siteV.add(site);
  	  return site;
  	}

    // Null means the name matched neither the default site nor any stored download row.
    return null;
  }


  /**
   * Replaces null URL and date vectors with empty ones and pads each date vector with nulls up to
   * its URL vector's length. This keeps the index pairing that the refresh and XML-writing code
   * rely on. Example: two module URLs and no dates leave moduleUrlDateV as [null, null], and
   * getStartUrlXMLStr later writes both as today's date.
   */
  private void myInit() {
    if (moduleUrlV==null) moduleUrlV=new MyVector();
    if (moduleUrlDateV==null) moduleUrlDateV=new MyVector();
    for (int i=moduleUrlDateV.size();i<moduleUrlV.size();i++) moduleUrlDateV.add(null); // feltölt date null-lal
    if (priceUrlV==null) priceUrlV=new MyVector();
    if (priceUrlDateV==null) priceUrlDateV=new MyVector();
    for (int i=priceUrlDateV.size();i<priceUrlV.size();i++) priceUrlDateV.add(null); // feltölt date null-lal

    // The downloaded vectors always start empty, so the first load call reads from the database.
    downloadedModuleV=new MyVector();
    downloadedPriceV=new MyVector();
  }


  /**
    az alapértelmezett site a program változata szerinti modul és price xml url-ekkel
  */
  private static MyDownloadSite getDefSite() throws Throwable {
    // Builds the site for the program's own home page. The variant flags pick a folder suffix and,
    // for two variants, a different language code and home page. The module list is then homePage
    // + /download + suffix + /module/ + lang + _files.xml, and the price list is the same path
    // ending in _prices.xml. Example: the variant with suffix _de reads from /download_de/module/.
    // The download and price ids are looked up by site name, so existing database rows are reused.
    String siteName=MyHomePageUtil.getMyWWWHomePage(false);
    String homePage=MyHomePageUtil.getMyHomePage(false);
    String lang=MyLanguageUtil.getDefPrgInterfaceLanguage();
    String postfix;
    if (AppConstants.isWORDZIEGO) {
      postfix="_WGO";
      lang="WGO";
      homePage="http://www.dictionary-app.example";
    }else if (AppConstants.isENRU_VERSION) {
      postfix="_ru";
    }else if (AppConstants.isENDE_VERSION) {
      postfix="_de";
    }else if (AppConstants.isENSK_VERSION) {
      postfix="_sk";
    }else if (AppConstants.isDEHU_VERSION) {
      postfix="_dehu";
      lang="dehu";
      homePage="http://www.dictionary-app.example";
    }else{
      // No variant flag set: no suffix, and the default interface language code stays as the file
      // prefix.
      postfix="";
    }

    String moduleUrl=homePage+"/download"+postfix+"/module/"+lang+"_files.xml";
    String priceUrl=homePage+"/download"+postfix+"/module/"+lang+"_prices.xml";
    int download_id=AppUtil.getSysDataDb().getDownloadId(siteName);
    int price_id=AppUtil.getSysDataDb().getPriceId(siteName);
    return new MyDownloadSite(download_id,price_id,siteName,moduleUrl,priceUrl);
  }

  /**
    a modulok xml fflel, és a priceokkal együtt letölt minden adatot
  */
  public void loadModuleAndPrice() throws Throwable {
    // Prices are handled before modules. Each download step either imports fresh XML into its
    // vector or returns early when already refreshed today. The following load step reads stored
    // XML from the database only if the vector is still empty, so the in-memory list comes from
    // the network after a download and from the database otherwise.
    downloadPriceXML();
    loadPriceXML();
    downloadModuleXML();
    loadModuleXML();
  }


  /**
    megkeresi a modulCode-ot az ebből a site-ból letöltött moduleXML fileokból
  */
  public MyModule getModule(String moduleCode) {
    // Linear search over the in-memory modules only, so it finds nothing until a download or load
    // has filled downloadedModuleV; the first module with an equal code wins and a null code gives
    // null.
    if (moduleCode==null) return null;
    for (int i=0;i<downloadedModuleV.size();i++) {
      MyModule myModule=(MyModule)downloadedModuleV.get(i);
      if (moduleCode.equals(myModule.moduleCode)) return myModule;
    }

    return null;
  }



  /**
    visszaadja az adott sharewarType-hoz tartozó modulokat, ha nem található ilyen, akkor egy üres MyVector
  */
  public MyVector getModulesForShareware(String sharewareType) {
    // Matches sharewareType with a case-sensitive equals and keeps the order of downloadedModuleV;
    // an empty type returns the new empty vector at once.
    MyVector myV=new MyVector();
    if (MyUtil.isEmpty(sharewareType)) return myV;

    for (int i=0;i<downloadedModuleV.size();i++) {
      MyModule myModule=(MyModule)downloadedModuleV.get(i);
      if (sharewareType.equals(myModule.sharewareType)) myV.add(myModule);
    }

    return myV;
  }


  /**
    visszaadja az adott sharewareType-hoz tartozó modulkódokat a db alapján,
    ha a tartalom üres, akkor egy üres MyVector
  */
  public MyVector getModuleCodesForSharewareFromSysDataDb(String sharewareType) throws Throwable {
    // Unlike getModulesForShareware, this reads the stored download details of this site's
    // download_id rather than the in-memory modules, so it works before any XML is parsed; codes
    // come back in row order.
    MyVector myV=new MyVector();
    if (MyUtil.isEmpty(sharewareType)) return myV;

    MyDataStore downloads=AppUtil.getSysDataDb().getDownloadDetails(download_id,-1,sharewareType);
    if (downloads!=null && downloads.getRowCount()>0) {
    	for (int i=0;i<downloads.getRowCount();i++) {
      	String moduleCode=downloads.getStringValueAt(i,"module_code");
      	myV.add(moduleCode);
    	}
  	}
  	return myV;
  }




  /**
    visszaadja az adott sharewareType-hoz tartozó prices-okat, ha nem található ilyen, akkor egy üres MyVector,
    prices vektor rendezése: 1. a csak 1 sharewarehoz tartozó price-ok, 2. a 2 vagy több sharewarehoz tartozó price-ok
    (az 1. a prior)
  */
  public MyVector getPrices(String sharewareType) {
    // Two passes put prices aimed at exactly one shareware type ahead of shared ones, and both
    // passes drop prices for which hasValidBuy is false. Example: P1 for A only, P2 for A and B,
    // P3 for B only, all with valid buys; getPrices for A returns P1 then P2.
    MyVector myV=new MyVector();

    // 1. a csak 1 sharewarehoz tartozó price-ok
    for (int i=0;i<downloadedPriceV.size();i++) {
      MyModulePrice myPrice=(MyModulePrice)downloadedPriceV.get(i);
      if (myPrice.sharewareTypeV.size()==1 && myPrice.sharewareTypeV.contains(sharewareType) && myPrice.hasValidBuy()) myV.add(myPrice);
    }

    // 2. a 2 vagy több sharewarehoz tartozó price-ok
    for (int i=0;i<downloadedPriceV.size();i++) {
      MyModulePrice myPrice=(MyModulePrice)downloadedPriceV.get(i);
      if (myPrice.sharewareTypeV.size()!=1 && myPrice.sharewareTypeV.contains(sharewareType) && myPrice.hasValidBuy()) myV.add(myPrice);
    }

    return myV;
  }


  /**
    igaz-->ha az adott sharewareType-ra 2 vagy több prices található
  */
  public boolean hasMorePrices(String sharewareType) {
    // Builds the full filtered list on each call, so it applies exactly the type and validity
    // rules of getPrices.
    return (getPrices(sharewareType).size()>=2);
  }


  /**
    a startModuleUrl weboldalról letölti az adatokat és kicsomagolja, amiből kapunk egy
    moduleUrlV MyVector-t és egy moduleUrlDateV MyVector-t
  */
  private void downloadStartModuleUrl() throws Throwable {
  	// The URL and date vectors are replaced before the fetch, so an empty start URL leaves them
  	// empty rather than stale. A response missing the substring <source counts as a failed
  	// download and throws; otherwise the entries are appended in document order.
  	moduleUrlV=new MyVector();
  	moduleUrlDateV=new MyVector();
    if (!MyUtil.isEmpty(startModuleUrl)) {
      String startXML=MyUtil.getHttpUrlData(startModuleUrl,"UTF-8",stopInterface);
    	if (startXML==null || startXML.indexOf("<source")==-1) throw new Exception("Download error (start module url)");
      importStartModuleUrl(startXML,moduleUrlV,moduleUrlDateV);
    }
  }


  /**
    a paraméterben kapott xml-ből kicsomagolja az adatokat, amiből megkapjuk a
    moduleUrlV MyVector-t és a moduleUrlDateV MyVector-t
  */
  private static void importStartModuleUrl(String startXML,MyVector moduleUrlV,MyVector moduleUrlDateV) throws Throwable {
    // Parses a start XML into parallel URL and date lists: each module start tag adds its url
    // attribute and a date, so both lists grow together. An empty date attribute, or one for which
    // getInstallDateTime gives null, becomes today's date without time. Also used on the stored
    // xml_url text, which has the same form because getStartUrlXMLStr writes it.
    if (startXML==null) startXML="";

    MyHTMLParser html=new MyHTMLParser();
    html.isDecodeHtml=true;;
    html.parse(startXML);

		String url;
    Date date;
    MyHtmlElement elem;
    for(int i=0;i<html.elemV.size();i++) {
      elem=html.getElem(i);
      if (!elem.isText && elem.isStartTag && "module".equals(elem.tagName)) {
        url=elem.getAttributeValue("url");
        String strDate=elem.getAttributeValue("date");
        date=null;
        if (!MyUtil.isEmpty(strDate)) date=MyUtil.getInstallDateTime(strDate);
        if (date==null) date=MyUtil.getOnlyDate(MyUtil.getTodayNow());
      	moduleUrlV.add(url);
      	// itt a dátumot is
      	moduleUrlDateV.add(date);
      }
    }
  }


  /**
    a startPriceUrl weboldalról letölti az adatokat és kicsomagolja, amiből kapunk egy
    priceUrlV MyVector-t és priceUrlDateV MyVector-t
  */
  private void downloadStartPriceUrl() throws Throwable {
  	// Same flow as downloadStartModuleUrl for the price start URL: both vectors are reset first,
  	// and a response lacking <source throws.
  	priceUrlV=new MyVector();
  	priceUrlDateV=new MyVector();
    if (!MyUtil.isEmpty(startPriceUrl)) {
      String priceXML=MyUtil.getHttpUrlData(startPriceUrl,"UTF-8",stopInterface);
    	if (priceXML==null || priceXML.indexOf("<source")==-1) throw new Exception("Download error (start price url)");
      importStartPriceUrl(priceXML,priceUrlV,priceUrlDateV);
    }
  }


  /**
    a paraméterben kapott xml-ből kicsomagolja az adatokat, amiből megkapjuk a
    priceUrlV MyVector-t és a priceUrlDateV MyVector-t
  */
  private static void importStartPriceUrl(String startXML,MyVector priceUrlV,MyVector priceUrlDateV) throws Throwable {
    // Parses exactly as importStartModuleUrl does; price start files also list their files as
    // module elements with url and date attributes.
    if (startXML==null) startXML="";

    MyHTMLParser html=new MyHTMLParser();
    html.isDecodeHtml=true;;
    html.parse(startXML);

		String url;
    Date date;
    MyHtmlElement elem;
    for(int i=0;i<html.elemV.size();i++) {
      elem=html.getElem(i);
      if (!elem.isText && elem.isStartTag && "module".equals(elem.tagName)) {
        url=elem.getAttributeValue("url");
        String strDate=elem.getAttributeValue("date");
        date=null;
        if (!MyUtil.isEmpty(strDate)) date=MyUtil.getInstallDateTime(strDate);
        if (date==null) date=MyUtil.getOnlyDate(MyUtil.getTodayNow());

      	priceUrlV.add(url);
      	// itt a dátumot is
      	priceUrlDateV.add(date);
      }
    }
  }


  /**
    kitölti a moduleUrlRefreshV-t: ha egy url dátuma megegyezik a dbben lévő megfelelőjével,
    azt nem kell frissíteni --> true: ha legalább egy url-t frissíteni kell
  */
  private boolean fillStartModuleUrlRefreshValues(boolean isReloadAll) throws Throwable {
    // a startModuleUrl alapján betölti a moduleUrlV-t
  	if (!MyUtil.isEmpty(startModuleUrl) && moduleUrlV.size()==0) downloadStartModuleUrl();

    // Decides which module files changed since the last refresh. Every URL starts marked for
    // refresh. Unless isReloadAll is set, the start XML saved in this site's download row is
    // parsed, and an equal date for a URL present in both lists clears its mark. Null dates on
    // either side count as 2000-01-01, so two missing dates match. Example: stored A d1 and B d2,
    // current A d1 and C d3, gives flags A false and C true, and the method returns true.
    moduleUrlRefreshV=new MyVector();
    boolean retVK=false;
    for (int i=0;i<moduleUrlV.size();i++) moduleUrlRefreshV.add(new Boolean(true)); // egyelőre mindegyiket frissíteni kell

    if (!isReloadAll) {
      // moduleUrlRefresh kitöltése a dbben lévő értékek alapján
			MyDataStore downloads=AppUtil.getSysDataDb().getDownloads(download_id,null);
			if (downloads!=null && downloads.getRowCount()>0) {
      	String xml_url=downloads.getStringValueAt(0,"xml_url");

        MyVector moduleUrlVOld=new MyVector();
        MyVector moduleUrlDateVOld=new MyVector();

        importStartModuleUrl(xml_url,moduleUrlVOld,moduleUrlDateVOld);

        Date date,tmpDate;
        String url;
        int idx;
        for (int i=0;i<moduleUrlVOld.size();i++) {
        	url=(String)moduleUrlVOld.get(i);
        	date=(Date)moduleUrlDateVOld.get(i);
        	if (date==null) date=MyUtil.getDate(2000,1,1);
        	// indexOf finds only the first equal URL, so for a URL listed twice only its first
        	// entry can be cleared.
        	idx=moduleUrlV.indexOf(url);
        	if (idx!=-1) {
          	tmpDate=(Date)moduleUrlDateV.get(idx);
          	if (tmpDate==null) tmpDate=MyUtil.getDate(2000,1,1);
          	if (date.equals(tmpDate)) moduleUrlRefreshV.set(idx,false); // ha a dátumok megegyeznek, nem kell frissíteni
        	}
        }
			}
    }

    // ha legalább egyet kell frissíteni, akkor => retV==true
    for (int i=0;i<moduleUrlRefreshV.size();i++) {
    	// One flag still set is enough to report a change; with no URLs the result stays false.
    	if (((Boolean)moduleUrlRefreshV.get(i)).booleanValue() == true) {
      	retVK=true;
      	break;
    	}
    }

    return retVK;
  }


  /**
    kitölti a priceUrlRefreshV-t: ha egy url dátuma megegyezik a dbben lévő megfelelőjével,
    azt nem kell frissíteni --> true: ha legalább egy url-t frissíteni kell
  */
  private boolean fillStartPriceUrlRefreshValues(boolean isReloadAll) throws Throwable {
    // a startPriceUrl alapján betölti a priceUrlV-t
  	if (!MyUtil.isEmpty(startPriceUrl) && priceUrlV.size()==0) downloadStartPriceUrl();

    priceUrlRefreshV=new MyVector();
    boolean retVK=false;
    for (int i=0;i<priceUrlV.size();i++) priceUrlRefreshV.add(new Boolean(true)); // egyelőre mindegyiket frissíteni kell

    if (!isReloadAll) {
      // priceUrlRefresh kitöltése a dbben lévő értékek alapján
			MyDataStore prices=AppUtil.getSysDataDb().getPrices(price_id,null);
			if (prices!=null && prices.getRowCount()>0) {
      	String xml_url=prices.getStringValueAt(0,"xml_url");

        MyVector priceUrlVOld=new MyVector();
        MyVector priceUrlDateVOld=new MyVector();

        importStartPriceUrl(xml_url,priceUrlVOld,priceUrlDateVOld);

        Date date,tmpDate;
        String url;
        int idx;
        for (int i=0;i<priceUrlVOld.size();i++) {
        	url=(String)priceUrlVOld.get(i);
        	date=(Date)priceUrlDateVOld.get(i);
        	if (date==null) date=MyUtil.getDate(2000,1,1);
        	idx=priceUrlV.indexOf(url);
        	if (idx!=-1) {
          	tmpDate=(Date)priceUrlDateV.get(idx);
          	if (tmpDate==null) tmpDate=MyUtil.getDate(2000,1,1);
          	if (date.equals(tmpDate)) priceUrlRefreshV.set(idx,false); // ha a dátumok megegyeznek, nem kell frissíteni
        	}
        }
			}
    }

    // ha legalább egyet kell frissíteni, akkor => retV==true
    for (int i=0;i<priceUrlRefreshV.size();i++) {
    	if (((Boolean)priceUrlRefreshV.get(i)).booleanValue() == true) {
      	retVK=true;
      	break;
    	}
    }

    return retVK;
  }


  /**
    az url-ekből és dátumaikból start xml-t generál
  */
  private static String getStartUrlXMLStr(MyVector urlV,MyVector urlDateV,String xmlUrl) {
  	// Writes the URL list as a start XML that importStartModuleUrl and importStartPriceUrl can
  	// read back. Each URL gets one module element carrying url, the start URL as start_url, and
  	// the date as formatted by getInstallDateTimeString. A missing date is written as today's date
  	// without time, so the next comparison treats that file as dated today. refreshModuleDb and
  	// refreshPriceDb store this text, and the next refresh compares against it.
  	StringBuilder sb=new StringBuilder(500);

  	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    sb.append("\n");
    sb.append("<source>");
    sb.append("\n");

    String url;
    Date date;
    for (int i=0;i<urlV.size();i++) {
    	url=(String)urlV.get(i);
    	date=null;
    	// Covers a date vector that is null or shorter than the URL vector.
    	if (urlDateV!=null && urlDateV.size()-1>=i) date=(Date)urlDateV.get(i);
      if (date==null) date=MyUtil.getOnlyDate(MyUtil.getTodayNow());
      sb.append("<module url=\""+url+"\" start_url=\""+xmlUrl+"\" date=\""+MyUtil.getInstallDateTimeString(date)+"\" />");
      sb.append("\n");
    }

    sb.append("</source>");
    sb.append("\n");

    return sb.toString();
  }


  /**
    paraméter nélküli price letöltés
  */
  public void downloadPriceXML() throws Throwable {
    // Default run: keeps the once-a-day check instead of forcing a full reload.
    downloadPriceXML(false);
  }


  public Date getPriceRefreshDate() throws Throwable {
  	// An id not above zero means there is no price row yet, so null is returned without a database
  	// call.
  	if (price_id>0) return AppUtil.getSysDataDb().getPriceRefreshDate(price_id);
    return null;
  }

  public String getPriceRefreshPrgVersion() throws Throwable {
    if (price_id>0) return AppUtil.getSysDataDb().getPriceRefreshPrgVersion(price_id);
    return null;
  }


  // dátuma a mai volt-e, és a prgversionja = 13.3.0
  public boolean isTodayFreshedPrice() throws Throwable {
    // True only when the stored refresh date is today and the stored program version equals the
    // fixed version string 13.3.0; a different stored version therefore forces one refresh even on
    // the same day.
    Date d=getPriceRefreshDate();
    if (!MyUtil.isToday(d)) return false;
    if (!"13.3.0".equals(getPriceRefreshPrgVersion())) return false;
    return true;
  }


  /**
    letölti a price xml fileokat, és beírja őket a db-be
  */
  public void downloadPriceXML(boolean isReloadAll) throws Throwable { // isReloadAll==true -> minden price újratöltődik
    // An empty start price URL skips the whole price refresh, including the database write.
    if (MyUtil.isEmpty(startPriceUrl)) return;

    String priceXML="";

    // ha még nincs price detail a db-ben, akkor mindent újratölt
    if (AppUtil.getSysDataDb().getPriceDetailMaxId()<=0) isReloadAll=true;

    // ha dátuma a mai, és a verzió is a mostani, akkor nem kell frissíteni
   	if (!isReloadAll) {
      if (isTodayFreshedPrice()) return;
    }


		// priceUrlRefreshV kitöltése a dbben lévő értékek alapján
    fillStartPriceUrlRefreshValues(isReloadAll);

    // ha a priceUrlV üres, letölti a start url-t
    if (!MyUtil.isEmpty(startPriceUrl) && priceUrlV.size()==0) downloadStartPriceUrl();

    // az url-eken lévő xml fileok letöltése
    int cnt=Math.min(priceUrlV.size(),priceUrlRefreshV.size());

    // Any flag set means every price file is fetched again, not only the changed ones, because
    // importPriceXML rebuilds the full list from the joined text. cnt is bounded by both vectors
    // so the flag lookup stays in range.
    boolean needLoadKK=false;
    for (int k=0;k<cnt;k++) {
      if (((Boolean)priceUrlRefreshV.get(k)).booleanValue()) { // ha neki kell frissíteni az értékeit
        needLoadKK=true;
      }
    }

    if (needLoadKK) {
      for (int k=0;k<cnt;k++) {
        String myPriceXML=MyUtil.getHttpUrlData((String)priceUrlV.get(k),"UTF-8",stopInterface);
        // Any file that fails or lacks <source aborts by throwing before anything reaches the
        // database.
        if (myPriceXML==null || myPriceXML.indexOf("<source")==-1) throw new Exception("Download error (price url)");
        if (myPriceXML!=null) priceXML+=("\n"+myPriceXML);
      }
    }

    // When nothing was fetched the previous downloadedPriceV is kept, and refreshPriceDb below
    // still saves the price row with the current start XML and time.
    if (!MyUtil.isEmpty(priceXML)) importPriceXML(priceXML); // price adatok feltöltése downloadedPriceV-ba

    // beírja a db-be a start url-eket dátummal együtt, és a price-okat
    refreshPriceDb(isReloadAll);
  }



  /**
    priceXML-t betölti a downloadedPriceV vektorba
  */
  public void loadPriceXML() throws Throwable {
    // Rebuilds the price list from the XML stored per price detail, only when nothing is in memory
    // and the price row is known. Fragments are joined with blank lines so the result parses as
    // one run of price elements. A stop request returns before importing and leaves
    // downloadedPriceV unchanged.
    if (downloadedPriceV.size()>0) return;
    if (price_id==-1) return;

    // priceDb feltöltése
    StringBuilder sb=new StringBuilder(1000);

    MyDataStore priceDatas=AppUtil.getSysDataDb().getPriceDetails(price_id,false);
    if (priceDatas!=null && priceDatas.getRowCount()>0) {
      String modulexml;
      for (int i=0;i<priceDatas.getRowCount();i++) {
        modulexml=priceDatas.getStringValueAt(i,"xml_content");
        if (!MyUtil.isEmpty(modulexml)) {
          sb.append(modulexml);
          sb.append("\n");
          sb.append("\n");
        }
        if (stopInterface != null && stopInterface.isStoppedProcess()) return;
      }
    }

    if (stopInterface != null && stopInterface.isStoppedProcess()) return;
    importPriceXML(sb.toString());
  }



  /**
    ok-e a paraméterezés a megadott értékek szerint
    \param include include-szavak, | szeparátor, ha null, akkor nem használja; ha "|||" szerepel benne, akkor minden elemének szerepelnie kell
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
    \param to amihez viszonyítani szeretnénk, | szeparátor
  */
  public static boolean isOk(String include,String exclude,String to) {
    // Case-insensitive match between pipe-separated word lists. A non-null include decides alone
    // and exclude is ignored: one shared word suffices, but if include contains |||, each include
    // word must appear in to. Only with include null does exclude apply, failing on any shared
    // word. A null to passes only when both conditions are null. Examples: include hu|de with to
    // DE passes; exclude hu with to en|hu fails.
    boolean retB=true;

    if (to==null) {
      retB=(include==null && exclude==null); // ha nincs mihez viszonyítani, csak feltétel nélkül ok
      return retB;
    }

    MyVector toV=MyUtil.tokenize(to,"|",true);

    int i;
    String exclData;
    String inclData;

    if (include!=null) { // kell egyezzenek
      if (include.indexOf("|||")!=-1) { // minden elemének szerepelnie kell
        retB=true;
        MyVector includeV=MyUtil.tokenize(include,"|",true);
        for (i=0;i<includeV.size();i++) {
          inclData=(String)includeV.get(i);
          // retB is reset for each include word, so the loop returns false at the first word with
          // no match in to.
          retB=false;
          for (int j=0;j<toV.size();j++) {
            if (inclData.equalsIgnoreCase((String)toV.get(j))) {
              retB=true;
              break;
            }
          }
          if (!retB) return retB; // ha egyet nem talált, akkor false
        }
      }else{
        /* ha legalább egy elemének szerepelnie kell */
        retB=false;
        MyVector includeV=MyUtil.tokenize(include,"|",true);
        outer: for (i=0;i<includeV.size();i++) {
          inclData=(String)includeV.get(i);
          for (int j=0;j<toV.size();j++) {
            if (inclData.equalsIgnoreCase((String)toV.get(j))) {
              retB=true;
              break outer;
            }
          }
        }
      }
    }else if (exclude!=null) { // nem kell egyezzen
      // Starts from true and turns false at the first excluded word found in to.
      MyVector excludeV=MyUtil.tokenize(exclude,"|",true);
      outer2: for (i=0;i<excludeV.size();i++) {
        exclData=(String)excludeV.get(i);
        for (int j=0;j<toV.size();j++) {
          if (exclData.equalsIgnoreCase((String)toV.get(j))) {
            retB=false;
            break outer2;
          }
        }
      }
    }else { // nincs feltétel, minden engedélyezett
      // ok
    }

    return retB;
  }



  /**
    ok-e a paraméterezés az aktuális nyelv szerint
    \param include include-szavak, | szeparátor, ha null, akkor nem használja
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isLangOk(String include,String exclude) {
    // Checks against the main language reported by MyLanguageUtil.
    return isLangOk(include,exclude,MyLanguageUtil.getMainLanguage());
  }



  /**
    ok-e a paraméterezés a megadott nyelv szerint
    \param include include-szavak, | szeparátor, ha null, akkor nem használja
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
    \param mainLanguage nyelv
  */
  public static boolean isLangOk(String include,String exclude,String mainLanguage) {
    // Passes the given language to isOk as the list to compare against.
    return isOk(include,exclude,mainLanguage);
  }


  /**
    ok-e a paraméterezés a PRG nyelv szerint
    \param include include-szavak, | szeparátor, ha null, akkor nem használja
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isPrgLangOk(String include,String exclude) {
    // Compares against the current interface language code rather than the main language.
    return isLangOk(include,exclude,MyLanguageUtil.getCurLanguageCode());
  }

  /**
   ok-e az operációs rendszer nyelv szerint
   \param include include-szavak, | szeparátor, ha null, akkor nem használja
   \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isHostLangOk(String include,String exclude) {
    // Compares against the locale language reported by MyLanguageUtil.
    return isOk(include,exclude,MyLanguageUtil.getLocaleLanguage());
  }

  /**
   ok-e a paraméterezés a java Locale szerint
   \param include include-szavak, | szeparátor, ha null, akkor nem használja
   \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isLocaleOk(String include,String exclude) {
    // Locale.toString joins language and country with an underscore, so conditions must use that
    // form, for example hu_HU; a locale without a country gives only the language.
    return isOk(include,exclude,Locale.getDefault()+""); // pl. hu_HU
  }



  public static boolean isEmailOk(String include,String exclude) throws Throwable {
    // Compares against the USEREMAIL property; a null property makes any non-null include or
    // exclude condition fail, since isOk with no value passes only when both are null.
    return isOk(include,exclude,AppUtil.getSysDataDb().getProperty("USEREMAIL"));
  }


  /**
    ok-e a paraméterezés az aktuális ország szerint (pl.: HU, DE)
    \param include include-szavak, | szeparátor, ha null, akkor nem használja
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isCountryOk(String include,String exclude) {
    // Compares against the country returned by MyUtil.getCountry.
    return isOk(include,exclude,MyUtil.getCountry());
  }


  /**
    ok-e a paraméterezés az aktuális ország szerint (pl.: HUN, DEU)
    \param include include-szavak, | szeparátor, ha null, akkor nem használja
    \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isCountry3Ok(String include,String exclude) {
    // getISO3Country throws MissingResourceException when the locale's country has no three-letter
    // code; that case, like any exception here, counts as not matching.
    boolean retB=true;
    try {
      Locale l=Locale.getDefault();
      retB=MyDownloadSite.isOk(include,exclude,l.getISO3Country());
    } catch (Exception e) {
    	retB=false;
    }

    return retB;
  }




  /**
   ok-e a paraméterezés a letöltött MyDb-modulok szerint
   \param include include-szavak, | szeparátor, ha null, akkor nem használja
   \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isModuleDownloadedOk(String include,String exclude) throws Throwable {
    // Joins the module codes of every MyDb from MyDbUtil.getDbs with |, so the conditions test the
    // installed modules. Example: dbs with codes A and B give A|B, and include B passes.
    MyVector dbV=MyDbUtil.getDbs();
    String moduleCodes="";
    for (int i=0;i<dbV.size();i++) {
      if (i!=0) moduleCodes+="|";
      MyDb db=(MyDb)dbV.get(i);
      moduleCodes+=db.getModuleCode();
    }
    return isOk(include,exclude,moduleCodes);
  }


  /**
   ok-e a paraméterezés a regisztrált MyDb-modulok szerint
   \param include include-szavak, | szeparátor, ha null, akkor nem használja
   \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isModuleRegisteredOk(String include,String exclude) throws Throwable {
    // Joins the codes of those MyDb entries that are shareware modules whose shareware type is
    // registered.
    MyVector dbV=MyDbUtil.getDbs();
    String moduleCodes="";
    for (int i=0;i<dbV.size();i++) {
      MyDb db=(MyDb)dbV.get(i);
      if (db.isSharewareModule() && MyRegUtil.getMyReg().isRegisteredByShareware(db.getSharewareType())) {
        if (i!=0) moduleCodes+="|";
        moduleCodes+=db.getModuleCode();
      }
   }
   return isOk(include,exclude,moduleCodes);
  }


  /**
   ok-e a paraméterezés a regisztrált shareware-ek szerint
   \param include include-szavak, | szeparátor, ha null, akkor nem használja
   \param exclude exclude-szavak, | szeparátor, ha null, akkor nem használja
  */
  public static boolean isSharewareRegisteredOk(String include,String exclude) throws Throwable {
    // Joins the shareware names of installed registration records that are registered, placing a
    // separator only after a name has been written.
    MyVector regV=MyRegUtil.getInstalledRecords();
    String sharewares="";
    MyRegRecord rr;
    for (int i=0;i<regV.size();i++) {
      rr=(MyRegRecord)regV.get(i);
      if (MyRegUtil.getMyReg().isRegistered(rr)) {
        if (!"".equals(sharewares)) sharewares+="|";
        sharewares+=rr.shareware;
      }
   }
   return isOk(include,exclude,sharewares);
  }



  /**
   szabályok:
   0.  "all" esetén az összes platformra illeszkedik
	 1.  ha include és exclude is null, akkor TRUE
	 2.  exclude: ha a jelen platform valamelyiknek megfelel, akkor FALSE
	 3.  include: ha a jelen platform egyiknek sem felel meg, akkor FALSE
	 4.  egyébként TRUE
  */
  public static boolean isPlatformOk(String include,String exclude) {
		// Tokens are matched case-insensitively against MyUtil's platform tests, and a token
		// naming no listed platform never matches. Exclude is tested first, and any hit fails at
		// once. Then, if include is given, at least one token must hit. Example: include
		// PC|Android with exclude Linux passes on a machine where isPC holds and isLinuxPlatform
		// does not, while exclude all fails everywhere.
		boolean retB;

		// 1.
		if (include==null && exclude==null) {
      retB=true;
		}else{

			// 2.
 			if (exclude!=null) {
   			retB=true;
 				String newData=null;
		    MyVector myV=MyUtil.tokenize(exclude,"|",true);
		    for (int i=0;i<myV.size();i++) {
		      newData=(String)myV.get(i);
		      // ha a jelen platform megfelel -> FALSE
		      if ("all".equalsIgnoreCase(newData) || ("PC".equalsIgnoreCase(newData) && MyUtil.isPC()) || ("Android".equalsIgnoreCase(newData) && MyUtil.isAndroid()) || ("iOS".equalsIgnoreCase(newData) && MyUtil.isIOS()) || ("Windows".equalsIgnoreCase(newData) && MyUtil.isWindowsPlatform()) || ("Linux".equalsIgnoreCase(newData) && MyUtil.isLinuxPlatform()) || ("UbuntuLinux".equalsIgnoreCase(newData) && MyUtil.isUbuntuLinuxPlatform()) || ("Mac".equalsIgnoreCase(newData) && MyUtil.isMacOSPlatform()) || ("Amazon".equalsIgnoreCase(newData) && MyUtil.isAmazonPlatform()) || ("GoogleAndroid".equalsIgnoreCase(newData) && MyUtil.isGoogleAndroidPlatform())) {
						retB=false;
		        break;
		      }
		    }
   			if (!retB) return retB;
 			}

			// 3.
 			if (include!=null) {
   			retB=false;
 				String newData=null;
		    MyVector myV=MyUtil.tokenize(include,"|",true);
		    for (int i=0;i<myV.size();i++) {
		      newData=(String)myV.get(i);
		      // ha a jelen platform megfelel -> TRUE
		      if ("all".equalsIgnoreCase(newData) || ("PC".equalsIgnoreCase(newData) && MyUtil.isPC()) || ("Android".equalsIgnoreCase(newData) && MyUtil.isAndroid()) || ("iOS".equalsIgnoreCase(newData) && MyUtil.isIOS()) || ("Windows".equalsIgnoreCase(newData) && MyUtil.isWindowsPlatform()) || ("Linux".equalsIgnoreCase(newData) && MyUtil.isLinuxPlatform()) || ("UbuntuLinux".equalsIgnoreCase(newData) && MyUtil.isUbuntuLinuxPlatform()) || ("Mac".equalsIgnoreCase(newData) && MyUtil.isMacOSPlatform()) || ("Amazon".equalsIgnoreCase(newData) && MyUtil.isAmazonPlatform()) || ("GoogleAndroid".equalsIgnoreCase(newData) && MyUtil.isGoogleAndroidPlatform())) {
						retB=true;
		        break;
		      }
		    }
   			if (!retB) return retB;
 			}

			// 4.
 			return true;
		}

		// Reached only when both conditions are null; every other path returns inside the else
		// branch.
		return retB;
  }



  /**
    price.xml állományt import-álja a downloadedPriceV vektorba
  */
  private void importPriceXML(String priceXML) throws Throwable {
    // Parses joined price XML into a new downloadedPriceV. The parser yields a flat sequence of
    // start tags, text and end tags. A start tag that passes every attribute condition becomes
    // prevElem, and the next text is read as that tag's value. A price tag opens a new
    // MyModulePrice, buy tags add options to it, and the price end tag stores it. A failed
    // condition in tag text discards the current price.
    if (priceXML==null) priceXML="";

    MyHtmlElement prevElem=null;
    MyHtmlElement elem=null;
    MyModulePrice myPrice=null;

    // A new vector is used, so a stop part-way leaves only the prices finished so far.
    downloadedPriceV=new MyVector();

    String mainLanguage=MyLanguageUtil.getMainLanguage();
    String myLang=null;

    MyHTMLParser html=new MyHTMLParser();
    html.isDecodeHtml=true;;
    html.parse(priceXML);

    if (stopInterface != null) stopInterface.displayMessage("importXML","START","",null);
    for(int i=0;i<html.elemV.size();i++) {
      elem=html.getElem(i);
      if (elem.isText) {
        // a tag szöveges tartalma
        if (prevElem==null) continue;
        if (myPrice==null) continue;
        if (MyUtil.isEmpty(elem.text)) continue;;

        // Condition tags inside a price use the matching static check, with the text as the
        // include list for the plain tag and as the exclude list for its not variant.
        if ("lang".equals(prevElem.tagName)) {


          // A failed condition drops the whole price: myPrice becomes null, so the rest of its
          // text is skipped and its end tag stores nothing.
          if (!isLangOk(elem.text,null,mainLanguage)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notlang".equals(prevElem.tagName)) {
          if (!isLangOk(null,elem.text,mainLanguage)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("prglang".equals(prevElem.tagName)) {


          if (!isPrgLangOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notprglang".equals(prevElem.tagName)) {
          if (!isPrgLangOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("hostlang".equals(prevElem.tagName)) {


          if (!isHostLangOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("nothostlang".equals(prevElem.tagName)) {
          if (!isHostLangOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("locale".equals(prevElem.tagName)) {
          if (!isLocaleOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notlocale".equals(prevElem.tagName)) {
          if (!isLocaleOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }

        }else if ("platform".equals(prevElem.tagName)) {
          if (!isPlatformOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notplatform".equals(prevElem.tagName)) {
          if (!isPlatformOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }


        }else if ("minimumprogramversion".equals(prevElem.tagName)) {
          // Version limits apply only on their own platform. A compare below zero means the fixed
          // version 13.3.0 sorts before the stated minimum, so the price is dropped. Example on
          // PC: minimum 14.0.0 drops it, minimum 13.0.0 keeps it.
          if (MyUtil.isPC() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("minimumandroidprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isAndroid() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("minimumiosprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isIOS() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }



        }else if ("maximumprogramversion".equals(prevElem.tagName)) {
          // Maximum limits mirror the minimums: a compare above zero means 13.3.0 sorts after the
          // stated maximum, so the price is dropped.
          if (MyUtil.isPC() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))>0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("maximumandroidprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isAndroid() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))>0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("maximumiosprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isIOS() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))>0) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }



        }else if ("email".equals(prevElem.tagName)) {
          if (!isEmailOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notemail".equals(prevElem.tagName)) {
          if (!isEmailOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }

        }else if ("country".equals(prevElem.tagName)) {
          if (!isCountryOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notcountry".equals(prevElem.tagName)) {
          if (!isCountryOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }

        }else if ("country3".equals(prevElem.tagName)) {
          if (!isCountry3Ok(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notcountry3".equals(prevElem.tagName)) {
          if (!isCountry3Ok(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }




        }else if ("moduledownloaded".equals(prevElem.tagName)) {
          if (!isModuleDownloadedOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notmoduledownloaded".equals(prevElem.tagName)) {
          if (!isModuleDownloadedOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }

        }else if ("moduleregistered".equals(prevElem.tagName)) {
          if (!isModuleRegisteredOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notmoduleregistered".equals(prevElem.tagName)) {
          if (!isModuleRegisteredOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }

        }else if ("sharewareregistered".equals(prevElem.tagName)) {
          if (!isSharewareRegisteredOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }
        }else if ("notsharewareregistered".equals(prevElem.tagName)) {
          if (!isSharewareRegisteredOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myPrice=null;
            continue;
          }



        }else if ("pricecode".equals(prevElem.tagName)) {
          // Value tags fill the current price; a later tag with the same name overwrites the
          // earlier value.
          myPrice.priceCode=elem.text;
        }else if ("title".equals(prevElem.tagName)) {
          myPrice.title=elem.text;


        }else if ("sharewaretype".equals(prevElem.tagName)) {
          // Shareware types are pipe-separated, and getPrices uses this vector's size to rank
          // single-type prices first.
          myPrice.sharewareTypeV=MyUtil.tokenize(elem.text,"|",true);
        }else if ("productnumbertype".equals(prevElem.tagName)) {
          myPrice.productNumberTypeV=MyUtil.tokenize(elem.text,"|",true);



        }else if ("htmldescription".equals(prevElem.tagName)) {
          myPrice.priceDescription=elem.text;
        }else if ("webinfo".equals(prevElem.tagName)) {
          myPrice.webInfo=elem.text;
        }else if ("smallimageurl".equals(prevElem.tagName)) {
          myPrice.smallImageUrl=elem.text;
        }else if ("largeimageurl".equals(prevElem.tagName)) {
          myPrice.largeImageUrl=elem.text;
        }else if ("valid".equals(prevElem.tagName)) {
          // nincs használva
        }else if ("expirationtype".equals(prevElem.tagName)) {
          myPrice.expirationType=elem.text;
        }


        // Text whose tagName is cdata clears prevElem, so only the first CDATA text after a tag is
        // taken as its value.
        if ("cdata".equals(elem.tagName)) {
          prevElem=null;
        }


      } else if (elem.isStartTag) {
        // Each start tag first clears prevElem, so a tag that fails its attribute conditions
        // leaves the following text unread.
        prevElem=null;

        // nyelvek
        myLang=elem.getAttributeValue("lang");
        String notLangData=elem.getAttributeValue("notLang");
        // Start tags pass a nested series of attribute checks: language, interface language, host
        // language, locale, platform, minimum and maximum versions per platform, email, country,
        // three-letter country, downloaded modules, registered modules and registered shareware. A
        // pair that is absent passes, and any failure skips the tag without touching myPrice. The
        // exclude attributes are read as notLang and notPlatform with a capital letter.
        if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isLangOk(myLang,notLangData,mainLanguage)) {

          myLang=elem.getAttributeValue("prglang");
          notLangData=elem.getAttributeValue("notprglang");
          if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isPrgLangOk(myLang,notLangData)) {

            myLang=elem.getAttributeValue("hostlang");
            notLangData=elem.getAttributeValue("nothostlang");
            if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isHostLangOk(myLang,notLangData)) {

              myLang=elem.getAttributeValue("locale");
              notLangData=elem.getAttributeValue("notlocale");
              if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isLocaleOk(myLang,notLangData)) {

              // platform
              myLang=elem.getAttributeValue("platform");
              notLangData=elem.getAttributeValue("notPlatform");
              if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isPlatformOk(myLang,notLangData)) {

              myLang=elem.getAttributeValue("minimumprogramversion");
              // The version attributes are kept when empty, when the platform differs, or when
              // 13.3.0 is at least the minimum.
              if (MyUtil.isEmpty(myLang) || !MyUtil.isPC() || (MyUtil.isPC() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {
              myLang=elem.getAttributeValue("minimumandroidprogramversion");
              if (MyUtil.isEmpty(myLang) || !MyUtil.isAndroid() || (MyUtil.isAndroid() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {
              myLang=elem.getAttributeValue("minimumiosprogramversion");
              if (MyUtil.isEmpty(myLang) || !MyUtil.isIOS() || (MyUtil.isIOS() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {

              myLang=elem.getAttributeValue("maximumprogramversion");
              // A maximum attribute keeps the tag when 13.3.0 is at most the stated maximum.
              if (MyUtil.isEmpty(myLang) || !MyUtil.isPC() || (MyUtil.isPC() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))<=0)) {
              myLang=elem.getAttributeValue("maximumandroidprogramversion");
              if (MyUtil.isEmpty(myLang) || !MyUtil.isAndroid() || (MyUtil.isAndroid() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))<=0)) {
              myLang=elem.getAttributeValue("maximumiosprogramversion");
              if (MyUtil.isEmpty(myLang) || !MyUtil.isIOS() || (MyUtil.isIOS() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))<=0)) {

              // email
              myLang=elem.getAttributeValue("email");
              notLangData=elem.getAttributeValue("notemail");
              if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isEmailOk(myLang,notLangData)) {

              // ország
              myLang=elem.getAttributeValue("country");
              notLangData=elem.getAttributeValue("notcountry");
              if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isCountryOk(myLang,notLangData)) {

              myLang=elem.getAttributeValue("country3");
              notLangData=elem.getAttributeValue("notcountry3");
              if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isCountry3Ok(myLang,notLangData)) {

                myLang=elem.getAttributeValue("moduledownloaded");
                notLangData=elem.getAttributeValue("notmoduledownloaded");
                if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isModuleDownloadedOk(myLang,notLangData)) {

                  myLang=elem.getAttributeValue("moduleregistered");
                  notLangData=elem.getAttributeValue("notmoduleregistered");
                  if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isModuleRegisteredOk(myLang,notLangData)) {

                    myLang=elem.getAttributeValue("sharewareregistered");
                    notLangData=elem.getAttributeValue("notsharewareregistered");
                    if ((MyUtil.isEmpty(myLang) && MyUtil.isEmpty(notLangData)) || isSharewareRegisteredOk(myLang,notLangData)) {



          // A price start tag always replaces myPrice, so an unclosed previous price is discarded
          // without being stored.
          if (elem.tagName.equals("price")) {
            myPrice=new MyModulePrice(); // price generálása
          } else if ("buy".equals(elem.tagName) && myPrice != null) {
          	// A buy tag outside a surviving price is ignored; missing or empty attributes keep the
          	// defaults of MyModulePriceBuy.
          	MyModulePriceBuy buy=new MyModulePriceBuy(myPrice);

		        myLang=elem.getAttributeValue("price");
            if (!MyUtil.isEmpty(myLang)) {
              buy.price=MyUtil.stringToFloat(myLang);
            }

		        myLang=elem.getAttributeValue("oldPrice");
            if (!MyUtil.isEmpty(myLang)) {
              buy.oldPrice=MyUtil.stringToFloat(myLang);
            }

		        myLang=elem.getAttributeValue("currency");
            if (!MyUtil.isEmpty(myLang)) {
              buy.currency=myLang;
            }

		        myLang=elem.getAttributeValue("buyType");
            if (!MyUtil.isEmpty(myLang)) {
              buy.buyType=myLang;
            }

		        myLang=elem.getAttributeValue("fromDate");
            if (!MyUtil.isEmpty(myLang)) {
              // Buy dates are read with getInstallDate, while the start XML dates use
              // getInstallDateTime.
              buy.fromDate=MyUtil.getInstallDate(myLang);
            }

		        myLang=elem.getAttributeValue("toDate");
            if (!MyUtil.isEmpty(myLang)) {
              buy.toDate=MyUtil.getInstallDate(myLang);
            }

		        myLang=elem.getAttributeValue("isDiscount");
            if (!MyUtil.isEmpty(myLang)) {
              buy.isDiscount=MyUtil.stringToBoolean(myLang);
            }

		        myLang=elem.getAttributeValue("plusText");
            if (!MyUtil.isEmpty(myLang)) {
              buy.plusText=myLang;
            }

		        myLang=elem.getAttributeValue("buyMainText");
            if (!MyUtil.isEmpty(myLang)) {
              buy.buyMainText=myLang;
            }

		        myLang=elem.getAttributeValue("buySubText");
            if (!MyUtil.isEmpty(myLang)) {
              buy.buySubText=myLang;
            }

		        myLang=elem.getAttributeValue("buyPricePlusText");
            if (!MyUtil.isEmpty(myLang)) {
              buy.buyPricePlusText=myLang;
            }

		        myLang=elem.getAttributeValue("fromPlatform");
            if (!MyUtil.isEmpty(myLang)) {
              buy.fromPlatform=myLang;
            }

		        myLang=elem.getAttributeValue("buy");
            if (!MyUtil.isEmpty(myLang)) {
              buy.buy=myLang;
            }

		        myLang=elem.getAttributeValue("plusVAT");
            if (!MyUtil.isEmpty(myLang)) {
              buy.plusVAT=MyUtil.stringToBoolean(myLang);
            }

		        myLang=elem.getAttributeValue("minimumprogramversion");
		        // The buy joins buyV only if its own minimum version attributes pass; buy tags get
		        // no maximum check here.
		        if (MyUtil.isEmpty(myLang) || !MyUtil.isPC() || (MyUtil.isPC() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {
			        myLang=elem.getAttributeValue("minimumandroidprogramversion");
			        if (MyUtil.isEmpty(myLang) || !MyUtil.isAndroid() || (MyUtil.isAndroid() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {
			        myLang=elem.getAttributeValue("minimumiosprogramversion");
			        if (MyUtil.isEmpty(myLang) || !MyUtil.isIOS() || (MyUtil.isIOS() && MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(myLang))>=0)) {

			          myPrice.buyV.add(buy);
			        }
			        }
			        }
          }

          // csak akkor lesz prevElem, ha minden feltételnek megfelelt
          prevElem=elem;

                    }
                  }
                }
              }
              }
              }
              }
              }
              }
              }
              }
              }
              }
              }
            }
          }
        }

      } else if (elem.isEndTag) {

        // End tags clear prevElem so text after a closing tag is never read as a value.
        prevElem=null;
        if (elem.tagName.equals("price") && myPrice != null) {
          downloadedPriceV.add(myPrice);
          // A stop request returns right after storing the finished price, so the END message is
          // not sent.
          if (stopInterface != null && stopInterface.isStoppedProcess()) return;
          myPrice=null;
        }
      }
    }
    if (stopInterface != null) stopInterface.displayMessage("importXML","END","",null);
  }

  public void refreshPriceDb(boolean isReloadAll) throws Throwable {
    // Writes the price row and its details. The lock is the interned string literal syncVar, the
    // same object refreshModuleDb locks, so price and module refreshes of every site run one at a
    // time. The row and details are written inside the transaction when one is opened.
    synchronized ("syncVar") {
    MySysDataDbSQL db=AppUtil.getSysDataDb();
    long lastMessageTimeLong=0;
    MyModulePrice myPrice=null;

    try {
      // A transaction is opened only when details will be written or deleted; a failure to open it
      // is swallowed and the writes go ahead.
      if (downloadedPriceV.size()>0 || isReloadAll) {
        try {
	        db.beginTransaction();
        } catch (Throwable e) {
        }
      }

      // start url xml generálása és a price rekord mentése
	    String priceUrl=getStartUrlXMLStr(priceUrlV,priceUrlDateV,startPriceUrl);
	    Date installDate=MyUtil.getTodayNow();
	    // setPrice returns the row id, which replaces price_id, so a new site gets its id here
	    // before any detail refers to it.
	    price_id=db.setPrice(price_id,siteName,priceUrl,installDate);

	    if (isReloadAll) {
	    	// A full reload clears the stored details first, so prices dropped from the files
	    	// disappear from the database.
	    	db.deletePriceDetails(price_id);
	    }


      for (int i=0;i<downloadedPriceV.size();i++) {
        myPrice=(MyModulePrice)downloadedPriceV.get(i);
        // Detail rows are looked up by price code, so two prices with the same code resolve to the
        // same row.
        int priceDb_id=db.getPriceDetailId(price_id,myPrice.priceCode);

        if (stopInterface != null) {
      		if (stopInterface.isStoppedProcess()) {
    	    	// Stopping rolls back everything written in this call, including the price row.
    	    	db.rollbackTransaction();
      			return;
      		}

          long now=System.currentTimeMillis();
          if (now-lastMessageTimeLong>500) { // 0.5 mp.-ként üzen
            lastMessageTimeLong=now;
            stopInterface.displayMessage("refreshDb",myPrice.title,"",null);
          }
      	}


        String xml=myPrice.getXML();

        // small/large image update
        byte[] smallImage=null;
        // Images are fetched for each price on every refresh and stored along with their URLs.
        if (!MyUtil.isEmpty(myPrice.smallImageUrl)) smallImage=MyUtil.getHttpUrlFile(myPrice.smallImageUrl);

        byte[] largeImage=null;
        if (!MyUtil.isEmpty(myPrice.largeImageUrl)) largeImage=MyUtil.getHttpUrlFile(myPrice.largeImageUrl);

        installDate=MyUtil.getTodayNow();
        String sharewareTypes=myPrice.getSharewareTypes();
      	db.setPriceDetail(price_id,priceDb_id,myPrice.priceCode,sharewareTypes,xml,myPrice.smallImageUrl,myPrice.largeImageUrl,smallImage,largeImage,installDate);
      }

      // Commits under the same condition that opened the transaction.
      if (downloadedPriceV.size()>0 || isReloadAll) {
	      db.commitTransaction();
      }

    } catch (Throwable e) {
    	// Any failure, including an image download, rolls back and is reported with the title of
    	// the price being handled; the exception is not rethrown.
    	db.rollbackTransaction();

      // ! hibaüzi
      MyUtil.msgError((myPrice!=null?myPrice.title:"")+"",e);

    }
    }
  }

  /**
    letöltési dátumot adja vissza
  */
  public Date getDownloadRefreshDate() throws Throwable {
  	// Null when no download row id is known yet.
  	if (download_id>0) return AppUtil.getSysDataDb().getDownloadRefreshDate(download_id);
    return null;
  }

  public String getDownloadRefreshPrgVersion() throws Throwable {
    if (download_id>0) return AppUtil.getSysDataDb().getDownloadRefreshPrgVersion(download_id);
    return null;
  }


  // dátuma a mai volt-e, és a prgversionja = 13.3.0
  public boolean isTodayFreshedModule() throws Throwable {
    // True only when the stored refresh date is today and the stored program version equals
    // 13.3.0; a different version forces a refresh even on the same day.
    Date d=getDownloadRefreshDate();
    if (!MyUtil.isToday(d)) return false;
    if (!"13.3.0".equals(getDownloadRefreshPrgVersion())) return false;
    return true;
  }

  /**
    paraméter nélküli modul letöltés
  */
  public void downloadModuleXML() throws Throwable {
    // Default run: keeps the once-a-day check instead of forcing a full reload.
    downloadModuleXML(false);
  }

  /**
    letölti a modul xml fileokat, és beírja őket a db-be
  * @param isReloadAll==true -> minden module újratöltődik
  */
  public void downloadModuleXML(boolean isReloadAll) throws Throwable {

    // ha még nincs download detail a db-ben, akkor mindent újratölt
    if (AppUtil.getSysDataDb().getDownloadDetailMaxId()<=0) isReloadAll=true;

    // ha dátuma a mai, és a verzió is a mostani, akkor nem kell frissíteni
    if (!isReloadAll) {
      // There is no early return for an empty module start URL. A site refreshed today under
      // version 13.3.0 returns here unless a full reload is forced, and a full reload is also
      // forced when no download detail exists yet.
      if (isTodayFreshedModule()) return;
    }


		// moduleUrlRefreshV kitöltése a dbben lévő értékek alapján
    fillStartModuleUrlRefreshValues(isReloadAll);

    // ha a moduleUrlV üres, letölti a start url-t
    if (!MyUtil.isEmpty(startModuleUrl) && moduleUrlV.size()==0) downloadStartModuleUrl();

    // az url-eken lévő xml fileok letöltése
    boolean needLoadKK=false;
    // Any flag set means all module files are fetched again, because importModuleXML rebuilds the
    // whole list from their joined text; with no flag set nothing is fetched.
    for (int k=0;k<moduleUrlV.size();k++) {
      if (((Boolean)moduleUrlRefreshV.get(k)).booleanValue()) { // ha neki kell frissíteni az értékeit
        needLoadKK=true;
      }
    }

		String moduleXML="";
    if (needLoadKK) {
      for (int k=0;k<moduleUrlV.size();k++) {
        String myModuleXML=MyUtil.getHttpUrlData((String)moduleUrlV.get(k),"UTF-8",stopInterface);
        // One failed or malformed file throws before the database is touched.
        if (myModuleXML==null || myModuleXML.indexOf("<source")==-1) throw new Exception("Download error (module url)");
        if (myModuleXML!=null) moduleXML+=("\n"+myModuleXML);
      }
    }

    // Without fetched text the current downloadedModuleV is written again by refreshModuleDb,
    // which also stores the new start XML and time.
    if (!MyUtil.isEmpty(moduleXML)) importModuleXML(moduleXML); // modul adatok feltöltése downloadedModuleV-ba

    // beírja a db-be a start url-eket dátummal együtt, és a modulokat
    refreshModuleDb(isReloadAll);

  }


  /**
    moduleXML-t betölti a downloadedModuleV vektorba
  */
  public void loadModuleXML() throws Throwable {
    // Rebuilds the module list from the XML stored per download detail, only when nothing is in
    // memory and the download row is known. Fragments are joined with blank lines and parsed once.
    // A stop request returns before importing and leaves the list unchanged.
    if (downloadedModuleV.size()>0) return;
    if (download_id==-1) return;

    // moduledb feltöltése
    StringBuilder sb=new StringBuilder(1000);

    MyDataStore moduleDatas=AppUtil.getSysDataDb().getDownloadDetails(download_id,-10,null);
    if (moduleDatas!=null && moduleDatas.getRowCount()>0) {
      String modulexml;
      for (int i=0;i<moduleDatas.getRowCount();i++) {
        modulexml=moduleDatas.getStringValueAt(i,"xml_content");
        if (!MyUtil.isEmpty(modulexml)) {
          sb.append(modulexml);
          sb.append("\n");
          sb.append("\n");
        }
        if (stopInterface != null && stopInterface.isStoppedProcess()) return;
      }
    }

    if (stopInterface != null && stopInterface.isStoppedProcess()) return;
    importModuleXML(sb.toString());
  }


  /**
    moduleXML állományt import-álja a downloadedModuleV vektorba
  */
  private void importModuleXML(String moduleXML) throws Throwable {
    // Parses joined module XML into a new downloadedModuleV. Every start tag becomes prevElem, and
    // a module tag opens a new MyModule. The next text supplies the value of prevElem's tag, and
    // the module end tag stores the module. Language and platform attributes on a value tag skip
    // only that value, while platform tags and unmet minimum versions drop the whole module.
    // Unlike importPriceXML, start tags themselves face no attribute checks.
    if (moduleXML==null) moduleXML="";

    MyHtmlElement prevElem=null;
    MyHtmlElement elem=null;
    MyModule myModule=null;

    downloadedModuleV=new MyVector();

    String mainLanguage=MyLanguageUtil.getMainLanguage();


    MyHTMLParser html=new MyHTMLParser();
    html.isDecodeHtml=true;;
    html.parse(moduleXML);

    if (stopInterface != null) stopInterface.displayMessage("importXML","START","",null);
    for(int i=0;i<html.elemV.size();i++) {
      elem=html.getElem(i);
      if (elem.isText) {
        // a tag szöveges tartalma
        if (prevElem==null) continue;
        if (myModule==null) continue;

        if (MyUtil.isEmpty(elem.text)) continue;;


        // The lang and notLang attributes of the value tag filter that value only; the module
        // itself stays.
        String curLang=prevElem.getAttributeValue("lang");
        String notLangData=prevElem.getAttributeValue("notLang");
        if (!isLangOk(curLang,notLangData,mainLanguage)) {
          continue;
        }

        boolean isDefaultlang=false;
        // A value tagged with the default interface language goes into the AltHu fields, so a
        // module can hold both that text and the main-language text. Example: a title with lang
        // equal to the default language sets moduleNameAltHu, while an untagged title sets
        // moduleName.
        if (curLang!=null && curLang.equals(MyLanguageUtil.getDefPrgInterfaceLanguage())) {
          isDefaultlang=true;
        }


        // platform
        curLang=prevElem.getAttributeValue("platform");
        notLangData=prevElem.getAttributeValue("notPlatform");
        if (!isPlatformOk(curLang,notLangData)) {
          continue;
        }


        if ("platform".equals(prevElem.tagName)) {
          if (!isPlatformOk(elem.text,null)) {
            prevElem=null;
            elem=null;
            myModule=null;
            continue;
          }
        } else if ("notplatform".equals(prevElem.tagName)) {
          if (!isPlatformOk(null,elem.text)) {
            prevElem=null;
            elem=null;
            myModule=null;
            continue;
          }


        } else if ("modulecode".equals(prevElem.tagName) || "shortname".equals(prevElem.tagName)) {
          // Both modulecode and shortname set the code, and whichever comes later wins.
          myModule.moduleCode=elem.text;
        } else if ("moduleshortname".equals(prevElem.tagName)) {
          if (isDefaultlang) {
            myModule.moduleShortNameAltHu=elem.text;
          }else{
            myModule.moduleShortName=elem.text;
          }
        } else if ("title".equals(prevElem.tagName)) {
          if (isDefaultlang) {
            myModule.moduleNameAltHu=elem.text;
          }else{
            myModule.moduleName=elem.text;
          }
        } else if ("type".equals(prevElem.tagName)) {
          myModule.setDbXMLtype(elem.text);
        } else if ("version".equals(prevElem.tagName)) {
          myModule.moduleVersion=elem.text;
        } else if ("htmldescription".equals(prevElem.tagName)) {
          if (isDefaultlang) {
            myModule.moduleDescriptionAltHu=elem.text;
          }else{
            myModule.moduleDescription=elem.text;
          }
        } else if ("language".equals(prevElem.tagName)) {
          myModule.lang=elem.text;
        } else if ("downloadurl".equals(prevElem.tagName)) {
          myModule.downloadUrl=elem.text;
        } else if ("downloadsize".equals(prevElem.tagName)) {
          myModule.downloadSize=elem.text;
        } else if ("filedate".equals(prevElem.tagName)) {
          myModule.fileDate=MyUtil.covertStringToInstallDate(elem.text);
        } else if ("smallimageurl".equals(prevElem.tagName)) {
          myModule.smallImageUrl=elem.text;
        } else if ("largeimageurl".equals(prevElem.tagName)) {
          myModule.largeImageUrl=elem.text;

        } else if ("filesize".equals(prevElem.tagName)) {
          myModule.fileSize=elem.text;
        } else if ("minimumprogramversion".equals(prevElem.tagName)) {
          // Minimum versions are recorded only on their own platform, and the module is dropped
          // when 13.3.0 sorts before the stored minimum; modules have no maximum version tags.
          if (MyUtil.isPC()) {
            myModule.minimumProgramVersion=elem.text;
            if (MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
              prevElem=null;
              elem=null;
              myModule=null;
              continue; // a modul kimarad
            }
          }
        } else if ("minimumandroidprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isAndroid()) {
            myModule.minimumAndroidProgramVersion=elem.text;
            if (MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
              prevElem=null;
              elem=null;
              myModule=null;
              continue; // a modul kimarad
            }
          }
        } else if ("minimumiosprogramversion".equals(prevElem.tagName)) {
          if (MyUtil.isIOS()) {
            myModule.minimumIOSProgramVersion=elem.text;
            if (MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"),MyRegUtil.getProgramVersionToCompare(elem.text))<0) {
              prevElem=null;
              elem=null;
              myModule=null;
              continue; // a modul kimarad
            }
          }
        } else if ("recommended".equals(prevElem.tagName)) {
          // Numeric values are cast to short, so values outside the short range wrap around.
          myModule.recommendedLevel=(short)MyUtil.stringToInt(elem.text);
        } else if ("downloadorder".equals(prevElem.tagName)) {
          myModule.downloadOrder=(short)MyUtil.stringToInt(elem.text);

        } else if ("isfree".equals(prevElem.tagName)) {
          myModule.isFree=MyUtil.stringToBoolean(elem.text);


        } else if ("sharewaretype".equals(prevElem.tagName)) {
          myModule.sharewareType=elem.text;
        } else if ("sharewarename".equals(prevElem.tagName)) {
          myModule.sharewareName=elem.text;
        } else if ("trialdays".equals(prevElem.tagName)) {
          myModule.trialDays=(short)MyUtil.stringToInt(elem.text);
        } else if ("trialdaysnewprgversion".equals(prevElem.tagName)) {
          myModule.trialDaysNewPrgVersion=(short)MyUtil.stringToInt(elem.text);
        } else if ("iswithstrong".equals(prevElem.tagName)) {
          myModule.isWithStrong=MyUtil.stringToBoolean(elem.text);
        } else if ("valid".equals(prevElem.tagName)) {
          // nincs használva


        } else if ("topic".equals(prevElem.tagName)) {
          myModule.topic=elem.text;
        } else if ("author".equals(prevElem.tagName)) {
          myModule.author=elem.text;
        } else if ("publisher".equals(prevElem.tagName)) {
          myModule.publisher=elem.text;
        } else if ("christiangroup".equals(prevElem.tagName)) {
          myModule.christiangroup=elem.text;

        } else if ("moduledate".equals(prevElem.tagName)) {
          myModule.moduleDate=MyUtil.getInstallDateTime(elem.text);
        }


        // Text whose tagName is cdata clears prevElem, so only the first CDATA text after a tag
        // becomes its value.
        if ("cdata".equals(elem.tagName)) {
          prevElem=null;
        }
      } else if (elem.isStartTag) {

        if (elem.tagName.equals("module")) {
          // A new module tag replaces any unfinished module without storing it.
          myModule=new MyModule("");
        }

        // Every start tag, including module itself, becomes prevElem, so text directly inside
        // module is matched against the name module, which no branch handles.
        prevElem=elem;
      } else if (elem.isEndTag) {
        // Clearing prevElem at each end tag stops text after a closing tag from being read as a
        // value.
        prevElem=null;
        if (elem.tagName.equals("module") && myModule != null) {
          downloadedModuleV.add(myModule);
          // A stop request returns right after storing the finished module, so the END message is
          // not sent.
          if (stopInterface != null && stopInterface.isStoppedProcess()) return;
          myModule=null;
        }
      }
    }
    if (stopInterface != null) stopInterface.displayMessage("importXML","END","",null);
  }

  public void refreshModuleDb(boolean isReloadAll) throws Throwable {
    // Writes the download row and the module details under the same shared lock as refreshPriceDb.
    // Unlike refreshPriceDb, the download row is saved before the transaction is opened.
    synchronized ("syncVar") {
    MySysDataDbSQL db=AppUtil.getSysDataDb();
    long lastMessageTimeLong=0;


      MyModule myModule=null;
      try {


	      // a start url xml mentése a download rekordba
	      String moduleUrl=getStartUrlXMLStr(moduleUrlV,moduleUrlDateV,startModuleUrl);
	      Date installDate=MyUtil.getTodayNow();
	      // The returned id replaces download_id, giving a new site its id before any detail
	      // refers to it.
	      download_id=db.setDownload(download_id,siteName,moduleUrl,installDate);

	      if (downloadedModuleV.size()>0 || isReloadAll) {
          try {
			      db.beginTransaction();
          } catch (Throwable e) {
          }
	      }

        int downloadDetailId;

        for (int i=0;i<downloadedModuleV.size();i++) {
          myModule=(MyModule)downloadedModuleV.get(i);
          downloadDetailId=db.getDownloadDetailId(download_id,myModule.moduleCode);
          // Modules without a name are never written, and their stored row, if any, is deleted. A
          // named module whose stored moduleDate equals the parsed one is skipped as unchanged
          // unless a full reload is forced. Example: a module parsed as d1 and stored as d1 is
          // left alone, while one parsed as d2 is written again.
          boolean isOk=!MyUtil.isEmpty(myModule.moduleName);
          boolean isDownload=isOk;
          if (isOk) {
            if (downloadDetailId>0 && !isReloadAll && myModule.moduleDate!=null) {
              Date installDate1=db.getDownloadDetailModuleDate(downloadDetailId);
              if (installDate1!=null && installDate1.equals(myModule.moduleDate)) { // változatlan modul
                isDownload=false;
              }
            }
          }

          if (isDownload) {
            if (stopInterface != null) {
            	// Stopping rolls back the detail writes of this call and returns.
            	if (stopInterface.isStoppedProcess()) {
	            	db.rollbackTransaction();
            		return;
            	}
              long now=System.currentTimeMillis();
              if (now-lastMessageTimeLong>500) { // 0.5 mp.-ként üzen
                lastMessageTimeLong=now;
                stopInterface.displayMessage("refreshDb",myModule.moduleCode,"",null);
              }
            }
            db.setDownloadDetail(download_id,downloadDetailId,myModule);
          }else if (!isOk && downloadDetailId>0) {
	          db.deleteDownloadDetail(download_id,downloadDetailId);
          }
        }

        // teljes újratöltéskor törli a db-ből azokat, amik nincsenek a downloadedModuleV-ben
	      if (isReloadAll) {
		      // On a full reload, rows whose module code is absent from the parsed list are
		      // deleted by id, so modules dropped from the files disappear from the database.
		      MyDataStore moduleDatas=db.getDownloadDetails(download_id,-1,null);
		      if (moduleDatas!=null && moduleDatas.getRowCount()>0) {
		        for (int i=0;i<moduleDatas.getRowCount();i++) {
		          String moduleCode=moduleDatas.getStringValueAt(i,"module_code");
		          boolean existsB=false;
		          for (int j=0;j<downloadedModuleV.size();j++) {
		            myModule=(MyModule)downloadedModuleV.get(j);
		            if (myModule.moduleCode!=null && myModule.moduleCode.equals(moduleCode)) {
		              // benne van a downloadedModuleV-ben => nem töröljük
		              existsB=true;
		              break;
		            }
		          }
		          if (!existsB) {
		            // töröljük, mert a downloadedModuleV-ben nincs benne
		            int moduleDatExistsId=moduleDatas.getIntegerValueAt(i,"id");
		            db.deleteDownloadDetail(download_id,moduleDatExistsId);
		          }
		        }
		      }
	      }


	      if (downloadedModuleV.size()>0 || isReloadAll) {
          // Commits under the same condition that opened the transaction.
          db.commitTransaction();
	      }

	      
	    } catch(Throwable e) {
        // Errors roll back and are reported with the code of the module being handled; they are
        // not rethrown, so callers such as downloadModuleXML finish normally.
        db.rollbackTransaction();

	      // ! hibaüzi
        MyUtil.msgError((myModule!=null?myModule.moduleCode:"")+"",e);

	    }
    }
  }


}
