/*
 * Decides which language codes the app offers and which one is active, storing the choice in the
 * "LANGUAGE" property of the system data database and applying it to the Android resources. Each
 * build offers the study language ("en", or "de" for DEHU) plus an interface language chosen from
 * the build flags. getCurLanguageCode caches the stored value in a static field until
 * initCurLanguageCode clears it. initCurLocale validates and saves the stored code before applying
 * it through setResourceLanguage.
 */
package hu.lanroto.prgutil;

import android.content.res.Configuration;
import android.content.res.Resources;

import hu.lanroto.util.MyHashMap;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.util.Locale;

public class MyLanguageUtil {

	/**
	 * Cached active code; null means it will be read from the database on the next call.
	 */
	private static String curLanguageCode;
	/**
	 * Device language cached on first use. Because setResourceLanguage calls Locale.setDefault,
	 * the value depends on whether this is first read before or after that call.
	 */
	private static String localeLanguageCode;

	// melyiket hasznalja a program alapbol a szotar leirashoz
	public static String getDefPrgInterfaceLanguage() {
		// Only WORDZIEGO follows the device locale, giving "hu" for a Hungarian device and "en"
		// otherwise.
		if (AppConstants.isWORDZIEGO)
			return ("hu").equalsIgnoreCase(getLocaleLanguage()) ? "hu" : "en"; 
		
		if (AppConstants.isENRU_VERSION)
			return "ru";
		if (AppConstants.isENDE_VERSION)
			return "de";
		if (AppConstants.isENSK_VERSION)
			return "sk";
		if (AppConstants.isDEHU_VERSION)
			return "hu";
		
		return "hu";
	}
	
	public static String getDefStudyLanguage() {
		return ( AppConstants.isDEHU_VERSION ) ? "de" : "en";
	}
	
	/**
	 * WORDZIEGO uses getLangName, which gives the name in the device locale's own language; the
	 * other builds return fixed labels.
	 */
	public static String getDefPrgInterfaceLanguageName() {
		if (AppConstants.isWORDZIEGO) return getLangName(getDefPrgInterfaceLanguage());
		if (AppConstants.isENRU_VERSION) return "Русский (Russian)";
		if (AppConstants.isENDE_VERSION) return "Deutsch (German)";
		if (AppConstants.isENSK_VERSION) return "Slovenčina (Slovak)";
		if (AppConstants.isDEHU_VERSION) return "Magyar (Hungarian)";
		return "Magyar (Hungarian)";
	}	
	
	/**
	 * Index-aligned with getLanguageCodes while the two codes differ; when they are equal, the
	 * codes array has one entry and only index 0 is used.
	 */
	public static String[] getLanguageNames() {
		String[] langNames = new String[]{ 
				(AppConstants.isDEHU_VERSION ? "Német" : "English")
				, getDefPrgInterfaceLanguageName() 
				};
		
		return langNames;
	}
	
	// egyaltalan melyik nyelveket tartalmaz a program?!
	public static String[] getLanguageCodes() {
		// addUnique collapses duplicates, so WORDZIEGO on an English device gives {"en"} and on a
		// Hungarian device {"en","hu"}.
		String langCode = AppConstants.isDEHU_VERSION ? "de" : "en";

		MyVector v = new MyVector();
		v.addUnique(langCode);
		String mPrgInterfaceLang = getDefPrgInterfaceLanguage();
		v.addUnique(mPrgInterfaceLang);
		return MyUtil.vectorToStringArray(v);
	}
	
	/**
	 * Exact, case-sensitive match; -1 when the code is not offered.
	 */
	public static int getLanguageCodePos(String planguageCode) {
		String[] mlangCodes = getLanguageCodes();
		for (int i=0; i < mlangCodes.length; i++) {
			if (mlangCodes[i].equals(planguageCode)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static String getCurLanguageName() {
		return getCurLanguageName(getCurLanguageCode());
	}
	
	public static String getCurLanguageName(String planguageCode) {
		int mpos = getLanguageCodePos(planguageCode);
		if (mpos == -1) return "";
		return getLanguageNames()[mpos];
	}
	
	public static void initCurLanguageCode() {
		curLanguageCode = null;
	}
	
	public static String getCurLanguageCode() {
		// HA NINCS SYSDATABASE AKKOR VILAGOS A LANGUAGECODE
		if (curLanguageCode == null) { try {
			// Without the database this returns "en" without caching it, so a later call retries
			// once the database exists.
			if (AppUtil.getSysDataDb() == null) return "en"; 
			// These builds use "en" as the second argument, where the others pass the interface
			// language.
			if ( AppConstants.isENRU_VERSION || AppConstants.isENDE_VERSION || AppConstants.isENSK_VERSION) {
				curLanguageCode = AppUtil.getSysDataDb().getProperty("LANGUAGE", "en");
				return curLanguageCode;
			}

			curLanguageCode = AppUtil.getSysDataDb().getProperty("LANGUAGE", getDefPrgInterfaceLanguage());
		
			// WORDZIE GO csak angol vagy magyar lehet, a korabban eltarolt mas nyelv helyett angol
        	if (AppConstants.isWORDZIEGO) if ( !"en".equals(curLanguageCode) && !"hu".equals(curLanguageCode)) curLanguageCode = "en";
        	
		} catch (Throwable t) {
			// On any failure the interface language is cached, so the error is not reported again
			// until initCurLanguageCode.
			MyUtil.msgError(t);
			curLanguageCode = getDefPrgInterfaceLanguage();
		}
		}
		return curLanguageCode;
	}
	
	public static void setResourceLanguage(String planguage) {
		try {
			if (AppUtil.mainAppContext == null ) return;
			 //our language resource object
			Resources myResources = AppUtil.mainAppContext.getResources(); 
			 
			Configuration myConfiguration = myResources.getConfiguration();
			// Changes both the Resources configuration and the process-wide default Locale;
			// failures are silently ignored.
			myConfiguration.locale = new Locale(planguage);
			Locale.setDefault(myConfiguration.locale);
			myResources.updateConfiguration(myConfiguration, myResources.getDisplayMetrics());
		} catch (Throwable t) { }
	}
	
	public static String getLocaleLanguage() {

		if (localeLanguageCode == null) {
			Locale defaultLocale = Locale.getDefault();
			localeLanguageCode = defaultLocale.getLanguage();
		}
		return localeLanguageCode;
	}
	
	public static String getMainLanguage() {
		String mcurLangCode = getCurLanguageCode();
		String mlocaleLangCode = getLocaleLanguage();
		// An English device defers to the stored choice; any other device language wins, so a "de"
		// device with "hu" stored gives "de".
		return "en".equals(mlocaleLangCode) ? mcurLangCode : mlocaleLangCode;
	}
	
	/**
	 * Requires the database: if getSysDataDb() returns null, the getProperty call throws a
	 * NullPointerException to the caller. The cached current code is not cleared here.
	 */
	public static void initCurLocale() throws Throwable {

		String mlanguage = AppUtil.getSysDataDb().getProperty("LANGUAGE");
		// An empty property is filled with a default, forced to "en" for ENRU, ENDE and ENSK or
		// limited to "en"/"hu" for WORDZIEGO, and saved.
		if (MyUtil.isEmpty(mlanguage)) {
			mlanguage = getDefPrgInterfaceLanguage();
		        	if (AppConstants.isENRU_VERSION || AppConstants.isENDE_VERSION || AppConstants.isENSK_VERSION) {
						mlanguage = "en";
		        	}
		        	
		        	if (!MyUtil.isEmpty(mlanguage)) // ezesetben lehet ures is
		        	// WORDZIE GO csak angol vagy magyar lehet, mas nyelv helyett angol
		        	if (AppConstants.isWORDZIEGO) if ( !"en".equals(mlanguage) && !"hu".equals(mlanguage)) mlanguage = "en";
			
			AppUtil.getSysDataDb().setProperty("LANGUAGE", mlanguage);
		}

		if (MyUtil.isEmpty(mlanguage))  {
			mlanguage = getLocaleLanguage();
			if (getLanguageCodePos(mlanguage) == -1) // nem valid nyelv eseten az alapertelmezett nyelv
				mlanguage = getDefPrgInterfaceLanguage();
			AppUtil.getSysDataDb().setProperty("LANGUAGE", mlanguage);
		}
		// A stored code this build does not offer, such as "fr", is replaced by the interface
		// language and saved.
		if (getLanguageCodePos(mlanguage) == -1) {
			mlanguage = getDefPrgInterfaceLanguage(); 
			AppUtil.getSysDataDb().setProperty("LANGUAGE", mlanguage);
		}
		setResourceLanguage(mlanguage);
	}
	
	/**
	 * Fixed code-to-English-name table used by getLangName when Locale gives no name. It uses "iw"
	 * and "in", the codes Java's Locale has traditionally used for Hebrew and Indonesian.
	 */
	public static MyHashMap getLanguages() {
		MyHashMap mlang = new MyHashMap();
		mlang.put("ar","Arabic");
		mlang.put("bg","Bulgarian");
		mlang.put("bn","Bengali");
		mlang.put("cs","Czech");
		mlang.put("da","Danish");
		mlang.put("de","German");
		mlang.put("el","Greek");
		mlang.put("en","English");
		mlang.put("es","Spanish");
		mlang.put("fa","Persian");
		mlang.put("fi","Finnish");
		mlang.put("fr","French");
		mlang.put("iw","Hebrew");
		mlang.put("hi","Hindi");
		mlang.put("hr","Croatian");
		mlang.put("hu","Hungarian");
		mlang.put("in","Indonesian");
		mlang.put("it","Italian");
		mlang.put("ja","Japanese");
		mlang.put("ko","Korean");
		mlang.put("nl","Dutch");
		mlang.put("nb","Norwegian Bokmål");
		mlang.put("nn","Norwegian Nynorsk");
		mlang.put("pl","Polish");
		mlang.put("pt","Portuguese");
		mlang.put("ro","Romanian");
		mlang.put("ru","Russian");
		mlang.put("sk","Slovak");
		mlang.put("sr","Serbian");
		mlang.put("sv","Swedish");
		mlang.put("sw","Swahili");
		
		mlang.put("th","Thai");
		mlang.put("tr","Turkish");
		mlang.put("uk","Ukrainian");
		mlang.put("ur","Urdu");
		mlang.put("vi","Vietnamese");
		mlang.put("zh","Chinese");
		
		return mlang;
	}
	
	// a nyelvkod alapjan a nyelv neve
	public static String getLangName(String planguage) {
		MyHashMap mlang = getLanguages();
		String mret = null;
		try {
		      Locale locale = new Locale(planguage);
		      // "en" is mapped to Locale.US; the display name is still given in the device's
		      // default locale language.
		      if ("en".equalsIgnoreCase(planguage)) locale = Locale.US;
		      mret = locale.getDisplayLanguage();
		} catch (Throwable t) {}
		// Falls back to the table when Locale gives nothing or throws, and returns "" when both
		// fail.
		if (MyUtil.isEmpty(mret)) mret = (String)mlang.get(planguage);
		if (MyUtil.isEmpty(mret)) return "";
		return mret;
	}
	
}
