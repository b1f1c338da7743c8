/*
 * Extends the base list item with a module type and a flag. It can build a module from a database,
 * reset it to a bare code, or write it out as a <module> XML element. The shareware type and
 * registration level depend on the platform, taken from MyUtil.isAndroid() or from an explicit
 * flag. In the XML, short names and titles are wrapped in CDATA when they hold markup-sensitive
 * characters. Descriptions are always CDATA, and most optional fields are left out when empty.
 */
package hu.lanroto.module;

import hu.lanroto.db.MyDb;
import hu.lanroto.util.MyUtil;

/**
 * Module that's a display, a download unit
 */
public class MyModule extends MyModuleBase implements Cloneable {
	/**
	 * Kept trimmed by setDbXMLtype and written out as the <type> element.
	 */
	public String moduleType;
	/**
	 * Written to the XML only when true, since false is the default.
	 */
	public boolean isWithStrong = false;

	public MyModule(){
		
	}
	
	/**
	 * builds the module from the data of the db
	 * @param d
	 * @throws Throwable
	 */
	public MyModule(MyDb d) throws Throwable{
		// With a null db, every field keeps its default.
		if(d != null)
			myInit(d.getDbModuleCode());
		if(d != null && MyUtil.isEmpty(moduleName)){
			// The code set by myInit is replaced by the db's own module code, and the license text
			// becomes the description.
			moduleCode = d.getModuleCode();
			moduleName = d.getModuleName();
			moduleDescription = d.getLicenseText();
			lang = d.getLanguage();
		}
	}

	public MyModule(String moduleCode){
		myInit(moduleCode);
	}

	/**
	 * Only these text fields are reset; versions, URLs, dates, sizes and flags keep their current
	 * values.
	 */
	public void myInit(String moduleCode){
		this.moduleCode = moduleCode;
		moduleShortName = "";
		moduleName = "";
		moduleDescription = "";
		lang = "";
		moduleType = "";
	}
	
	/**
	 * These no-argument forms choose the platform with MyUtil.isAndroid() and pass it to the
	 * overloads below.
	 */
	public static String getPrgSharewareType(){
		return getPrgSharewareType(MyUtil.isAndroid());
	}
	
	public static int getPrgSharewareRegLevel(){
		return getPrgSharewareRegLevel(MyUtil.isAndroid());
	}

	public static String getPrgSharewareType(boolean isAndroid){
		String result;
		if(isAndroid)
			result = "ANDPRG2";
		else
			result = "PCPRG3";
		return result;
	}
	
	/**
	 * The level matches the trailing digit of the type from the overload above: Android gives
	 * ANDPRG2 and 2, any other platform gives PCPRG3 and 3.
	 */
	public static int getPrgSharewareRegLevel(boolean isAndroid){
		int result;
		if(isAndroid)
			result = 2;
		else
			result = 3;
		return result;
	}
	
	
	public String getDbXMLtype(){
		return moduleType;
	}
	public void setDbXMLtype(String dbXMLtype){
		// A null value is ignored and keeps the current type; any other value is trimmed, so " abc
		// " is stored as "abc".
		if(dbXMLtype == null)
			return;
		this.moduleType = dbXMLtype.trim();
	}
	public static String getModuleXML(MyModule mm) {
	 // 300 is only a starting capacity, and the builder grows as more is appended.
	 StringBuilder s = new StringBuilder(300);
	 s.append("<module>");
	 s.append("\n");
	 s.append("  <moduleCode>" + mm.moduleCode + "</moduleCode>");
	 s.append("\n");
	 String sh = mm.moduleShortName;
	 if(!MyUtil.isEmpty(mm.moduleShortName)){
		 // If isContains reports any of the characters =, <, >, &, quotes or line breaks, the text
		 // goes out as CDATA instead of raw element content.
		 if(MyUtil.isContains(sh, "=<>&\n\r\"'")){
			 sh = "<![CDATA["+sh+"]]>";
		 }
		 s.append("  <moduleShortName>" + sh + "</moduleShortName>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.moduleShortNameAltHu)){
		 // sh is reused here, so the Hungarian short name is checked on its own and does not keep
		 // the first name's wrapping.
		 sh = mm.moduleShortNameAltHu;
		 if(MyUtil.isContains(sh, "=<>&\n\r\"'")){
			 sh = "<![CDATA["+sh+"]]>";
		 }
		 s.append("  <moduleShortName lang=\"hu\">" + sh + "</moduleShortName>");
		 s.append("\n");
	 }
	 String h = mm.moduleName;
	 if(MyUtil.isContains(h, "=<>&\n\r\"'")){
		 h = "<![CDATA["+h+"]]>";
	 }
	 s.append("  <title>" + h + "</title>");
	 s.append("\n");
	 if(!MyUtil.isEmpty(mm.moduleNameAltHu)){
		 h = mm.moduleNameAltHu;
		 if(MyUtil.isContains(h, "=<>&\n\r\"'")){
			 h = "<![CDATA["+h+"]]>";
		 }
		 s.append("  <title lang=\"hu\">" + h + "</title>");
		 s.append("\n");
	 }
	 s.append("  <type>" + mm.getDbXMLtype() + "</type>");
	 s.append("\n");
	 if(!MyUtil.isEmpty(mm.moduleVersion)){
		 s.append("  <version>" + mm.moduleVersion + "</version>");
		 s.append("\n");
	 }
	 // The description is always wrapped in CDATA, whatever it contains.
	 s.append("  <htmlDescription><![CDATA[");
	 s.append(mm.moduleDescription);
	 s.append("]]>");
	 s.append("</htmlDescription>");
	 s.append("\n");
	 if(!MyUtil.isEmpty(mm.moduleDescriptionAltHu)){
		 s.append("  <htmlDescription lang=\"hu\"><![CDATA[");
		 s.append(mm.moduleDescriptionAltHu);
		 s.append("]]>");
		 s.append("</htmlDescription>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.smallImageUrl)){
		 s.append("  <smallImageUrl>" + mm.smallImageUrl + "</smallImageUrl>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.largeImageUrl)){
		 s.append("  <largeImageUrl>" + mm.largeImageUrl + "</largeImageUrl>");
		 s.append("\n");
	 }
	 // Language, download URL and download size are written even when empty, unlike the optional
	 // elements around them.
	 s.append("  <language>" + mm.lang + "</language>");
	 s.append("\n");
	 s.append("  <downloadUrl>" + mm.downloadUrl + "</downloadUrl>");
	 s.append("\n");
	 s.append("  <downloadSize>" + mm.downloadSize + "</downloadSize>");
	 s.append("\n");
	 if(!MyUtil.isEmpty(mm.fileSize)){
		 s.append("  <fileSize>" + mm.fileSize + "</fileSize>");
		 s.append("\n");
	 }
	 if(mm.fileDate != null){
		 // The file date is written as a date only, while moduleDate further down uses the
		 // date-time format.
		 s.append("  <fileDate>" + MyUtil.getInstallDateString(mm.fileDate) + "</fileDate>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.minimumProgramVersion)){
		 s.append("  <minimumProgramVersion platform=\"PC\">" + mm.minimumProgramVersion + "</minimumProgramVersion>");
		 s.append("\n");
	 }

	 if(!MyUtil.isEmpty(mm.minimumAndroidProgramVersion)){
		 s.append("  <minimumProgramVersion platform=\"ANDROID\">" + mm.minimumAndroidProgramVersion + "</minimumProgramVersion>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.minimumIOSProgramVersion)){
		 s.append("  <minimumProgramVersion platform=\"IOS\">" + mm.minimumIOSProgramVersion + "</minimumProgramVersion>");
		 s.append("\n");
	 }
	 
	 
	 
	 if(!MyUtil.isEmpty(mm.recommendedLevel)){
		 s.append("  <recommended platform=\"PC\">" + mm.recommendedLevel + "</recommended>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.androidRecommendedLevel)){
		 s.append("  <recommended platform=\"ANDROID\">" + mm.androidRecommendedLevel + "</recommended>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.iosRecommendedLevel)){
		 s.append("  <recommended platform=\"IOS\">" + mm.iosRecommendedLevel + "</recommended>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.downloadOrder)){
		 s.append("  <downloadOrder platform=\"PC\">" + mm.downloadOrder + "</downloadOrder>");
		 s.append("\n");
	 }

	 if(!MyUtil.isEmpty(mm.androidDownloadOrder)){
		 s.append("  <downloadOrder platform=\"ANDROID\">" + mm.androidDownloadOrder + "</downloadOrder>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.iosDownloadOrder)){
		 s.append("  <downloadOrder platform=\"IOS\">" + mm.iosDownloadOrder + "</downloadOrder>");
		 s.append("\n");
	 }
	 
	 // isFree defaults to true in the base class, so the element only appears to mark a module
	 // that is not free.
	 if(!mm.isFree){
		 s.append("  <isFree>" + mm.isFree + "</isFree>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.sharewareType)){
		 s.append("  <sharewareType>" + mm.sharewareType + "</sharewareType>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.sharewareName)){
		 s.append("  <sharewareName>" + mm.sharewareName + "</sharewareName>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.trialDays)){
		 s.append("  <trialDays>" + mm.trialDays + "</trialDays>");
		 s.append("\n");
	 }
	 
	 if(!MyUtil.isEmpty(mm.trialDaysNewPrgVersion)){
		 s.append("  <trialDaysNewPrgVersion>" + mm.trialDaysNewPrgVersion + "</trialDaysNewPrgVersion>");
		 s.append("\n");
	 }
	 
	 if(mm.isWithStrong){
		 s.append("  <isWithStrong>" + mm.isWithStrong + "</isWithStrong>");
		 s.append("\n");
	 }
	 
	 
	 if(!MyUtil.isEmpty(mm.topic)){
		 s.append("  <topic>" + mm.topic + "</topic>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.author)){
		 s.append("  <author>" + mm.author + "</author>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.publisher)){
		 s.append("  <publisher>" + mm.publisher + "</publisher>");
		 s.append("\n");
	 }
	 if(!MyUtil.isEmpty(mm.christiangroup)){
		 s.append("  <christiangroup>" + mm.christiangroup + "</christiangroup>");
		 s.append("\n");
	 }
	 if(mm.moduleDate != null){
		 s.append("  <moduleDate>" + MyUtil.getInstallDateTimeString(mm.moduleDate) + "</moduleDate>");
		 s.append("\n");
	 }
	 
	 s.append("</module>");
	 return s.toString();
	}
	
}
