package hu.lanroto.module;

import hu.lanroto.db.MyDb;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.util.Date;

/**
 * a list item, after parsing the xml file
 */
public class MyModuleBase {
	public String moduleCode;
	public String moduleShortName;
	public String moduleShortNameAltHu;
	public String moduleName;
	public String moduleNameAltHu;
	public String moduleVersion;
	public Date fileDate;
	public String moduleDescription;
	public String moduleDescriptionAltHu;
	public String largeImageUrl;
	public String smallImageUrl;
	/**
	 *  for display, ex. "27 folder + 20 file"; 
	 * or "1934 file"
	 * or "64 MB" 
	 **/
	public String fileSize;
	/**
	 *  in MB , or KB, just the 
	 * number + size unit " 25.4 MB"
	 */
	public String downloadSize;
	public String lang;
	public String downloadUrl;
	public Date moduleDate; 
	public String minimumProgramVersion; //windows
	public String minimumAndroidProgramVersion; 
	public String minimumIOSProgramVersion; 
	
	public boolean isFree = true;
	public String topic;
	public String author;
	public String publisher;
	public String christiangroup;
	public short recommendedLevel = 0; //  windows
	public short androidRecommendedLevel = 0; //  and
	public short iosRecommendedLevel = 0; //  ios
	
	public int downloadOrder = 0;
	public int androidDownloadOrder = 0;
	public int iosDownloadOrder = 0;
		
	// sharewareType identifies a component for registration
	public String sharewareType;
	public String sharewareName; // for display
	public short trialDays=0; // for display
	public short trialDaysNewPrgVersion=0; // for display
	public Object tag1;
	public Object tag2;
	
	/**
	 * just checks that we have a module name
	 */
	public boolean isValid(){
		return !MyUtil.isEmpty(moduleName);
	}
	
	/**
	 * Works only on MyModule, the Cloneable subclass. The copy is shallow, so fileDate,
	 * moduleDate, tag1 and tag2 are shared with the original.
	 */
	@Override public Object clone() {
	    try {
	      MyModule result = (MyModule)super.clone();

	      return result; 
	    } catch (CloneNotSupportedException e) {   // never invoked
	      throw new InternalError();
	    }
	}
	
	public boolean isModuleRegistered(){
		// An empty sharewareType short-circuits to false, so the registration store is not
		// consulted.
		return !MyUtil.isEmpty(sharewareType) && MyRegUtil.getMyReg().isRegisteredByShareware(sharewareType);
	}

	public String getVersion(){
		String mv = moduleVersion;
		if(MyUtil.isEmpty(mv))
			return "1.0";
		else
			return mv;
	}
	
	/**
	 * true if the installed db file is older than fileDate;
	 * a difference of exactly 1 day is tolerated
	 *    
	 * @return
	 */
	public boolean isThereANewerOne() throws Throwable{
		// for SZPA the later of the two fileDates is used
		if("SZPA".equals(moduleCode)){
			MyModule mmSzpa = new MyModule("SZPA");
			if(fileDate == null)
				fileDate = mmSzpa.fileDate;
			else if(fileDate!=null && mmSzpa.fileDate != null){
				if(fileDate.compareTo(mmSzpa.fileDate) < 0){
					fileDate = mmSzpa.fileDate;
				}
			}				
		}

		// Returns false when fileDate is null, the db is unknown or its file is missing.
		java.util.Date dbFileDate;
		if(this.fileDate != null){
			MyDb dDb = MyDbUtil.getDb(moduleCode);
			if(dDb != null){
				File file = new File(dDb.fileName);
				if(file.exists()){
					dbFileDate = MyUtil.getDateTime(file.lastModified());
					java.util.Date ofd= MyUtil.getOnlyDate(this.fileDate); 
					java.util.Date riofd= MyUtil.getOnlyDate(dbFileDate); ;
					// Only whole dates are compared. For an offered day 10, an installed day 8
					// gives true, while an installed day 9 (one day apart) or day 10 gives false.
					if(riofd.compareTo(ofd) < 0 && Math.abs(MyUtil.getDateDiffInDay(riofd, ofd)) != 1){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public float getDownloadSizeMB(){
		return getMB(downloadSize);
	}
	
	public float getFileSizeMB(){
		return getMB(fileSize);
	}

	/**
	 * Null gives 0. Only the "MB" unit is stripped, case-insensitively, so "25.4 mb" becomes 25.4.
	 */
	public float getMB(String size){
		float result = 0;
		if(size== null)
			return result;
		String s=size.toUpperCase();
		s=MyUtil.replaceAll(s, "MB", "");
		result=MyUtil.stringToFloat(s.trim());						
		return result;
	}
	
	public static MyVector getAllExistingModules() throws Throwable{
		return getAllExistingModules(null);
	}
	
	/**
	 * 
	 * @param onlyThisLanguage
	 *            if null all the languages will be returned
	 * @return
	 * @throws Throwable
	 */
	public static MyVector getAllExistingModules(String onlyThisLanguage) throws Throwable{
		MyVector result = new MyVector();
		MyVector dbs = MyDbUtil.getDbs();
		MyDb db;
		for(int i=0;i<dbs.size();i++){
			db = (MyDb)dbs.get(i);
			if(db!= null){
				if(onlyThisLanguage == null)
					result.add(db);
				else{
					String l = db.getLanguage();
					if(l != null && l.equals(onlyThisLanguage))
						result.add(db);
				}
			}
		}
		return result;
	}
	
	/**
	 * formats a byte count as MB with one decimal, e.g. "41.2 MB";
	 * non-positive lengths give "0.0 MB"
	 */
	public static String getFileSizeInMB(long length){
		if(length <= 0)
			return "0.0 MB";
		// Uses decimal units and truncates. For example, 41,234,567 bytes gives 41234, then 412,
		// then "41.2 MB", and 500,000 bytes gives 5, padded to "05", then "0.5 MB".
		String s=""+(int)((length/1000)/100);
		if(s.equals("0"))
			s="1"; // min 0.1MB
		if(s.length()==1)
			s="0"+s;
		s=s.substring(0,s.length()-1)+"."+s.substring(s.length()-1);
		return s+" MB"; 
	}
	
	@Override
	public String toString(){
		return moduleCode;
	}
	
}
