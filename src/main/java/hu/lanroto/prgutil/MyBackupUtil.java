/*
 * Copies the system database file into a time-stamped folder under the user's home "backup"
 * directory, prunes older "daily-" and "weekly-" folders, and adds a "weekly-" copy when the
 * existing daily and weekly backups are at least seven days apart. backupDb first checks the
 * source files and their newest modification time, then makes sure the backup root exists. It then
 * scans and prunes the root's entries and decides whether a copy is needed before writing it. The
 * no-argument form is the routine run; a named call writes into a folder of the caller's choosing.
 */
package hu.lanroto.prgutil;

import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.util.Date;

public class MyBackupUtil {

	/**
	 * The rotation scan and both copy targets resolve folder names against this root, a "backup"
	 * subfolder of MyDbUtil.getUserHomePath().
	 */
	public static String getBackupDir()   {
		return MyDbUtil.getUserHomePath() + File.separator + "backup";
	}
	
	/**
	 * Routine run: an empty name selects a generated daily folder, the up-to-date check and the
	 * weekly copy, with pruning enabled.
	 */
	public static boolean backupDb() {
		return backupDb("", true);
	}
	 
	/**
	 * A non-empty pcompName stores the copy in that folder and skips both the up-to-date check and
	 * the weekly copy, but pruning still follows pdeleteOldBackups. Returns false only when a
	 * source file is missing or the backup root cannot be created. Any Throwable after that is
	 * reported through msgError, and the method still returns true.
	 */
	public static boolean backupDb(String pcompName, boolean pdeleteOldBackups)  {
		try {
			
			// Source list; it holds one path here, but every loop below handles any count.
			MyVector mdbSzStorePath = new MyVector();
			mdbSzStorePath.add(MyDbUtil.getConfigSysDataDbPath());

			// esetleg a legfrissebb ellenorzese, melyik adatbazishoz kesztunk backup-ot
			Date mlatestFileVer = null;
			java.util.Date mdate = null;
			// Keeps the greatest lastModified among the sources in mlatestFileVer; a missing file
			// returns false before anything is created.
			for (int i=0; i < mdbSzStorePath.size(); i++) {
				String mfileName = (String)mdbSzStorePath.get(i);
				File f = new File(mfileName);
				if (!f.exists()) return false;

				mdate = MyUtil.getDateTime(f.lastModified());
				if (mlatestFileVer == null) 
					mlatestFileVer = mdate;
				else
				if (mlatestFileVer != null && MyUtil.compare(mlatestFileVer, mdate) < 0) 
					mlatestFileVer = mdate;
			}

			String mbackupDir = getBackupDir();
			
			String m_storeDirName = "";
        	File mbackupDirFile = new File(mbackupDir);
        	if (!mbackupDirFile.exists()) {
        		boolean mres = mbackupDirFile.mkdirs();
        		if (!mres) {
        			MyUtil.myToast("Backup failed: Can't create directory");
        			return false;
        		}
        			
        	} 
			
        	String[] mlistBackup = mbackupDirFile.list();
        	// File.list() returns null when the path is not a readable directory; an empty array
        	// lets the scan run zero times.
        	if (mlistBackup == null) mlistBackup = new String[0];
        	MyVector m_listBackup = new MyVector(mlistBackup);
        	// The scan below depends on this order, because the first entries it visits of each
        	// kind are kept and supply the reference dates.
        	MyUtil.sortVectorOneDimension(m_listBackup, true);
        	
    		int mcntDailyBackup = 0;
        	int mcntWeeklyBackup = 0;
    		Date m_oldestWeeklyBackupDate = null;
    		Date m_latestDailyBackupDate = null;
        	// Walking backward, the counter reaches 5 on the fifth daily folder visited, so the
        	// first four are kept and every later one is deleted; weekly folders use 7, keeping
        	// six. With six daily folders, the fifth and sixth visited are removed.
        	for (int i=m_listBackup.size()-1; i >=0; i--) {
        		String mfileName = (String)m_listBackup.get(i);
        		if (mfileName.startsWith("daily-")) {
        			mcntDailyBackup++;
        			
        			// odebackup-ot atnezem
        			File fr = new File(mbackupDir + File.separator + mfileName);
        			// Only the first daily folder visited sets the date; later ones do not
        			// overwrite it.
        			if (m_latestDailyBackupDate == null)
        				m_latestDailyBackupDate = MyUtil.getDateTime(fr.lastModified());
        			
        			if (mcntDailyBackup >= 5 && pdeleteOldBackups) {
        					// subfilesokat is torlom
        				String[] mfilelist = fr.list();
        				if (mfilelist != null) {
        					for (int j=0; j < mfilelist.length; j++) {
        						File ftempfile = new File(mbackupDir + File.separator  + mfileName + File.separator + mfilelist[j]);
        						try {
        							ftempfile.delete();
        						} catch (Throwable t) {}
        					}
        				}
        				
        		    	fr = new File(mbackupDir + File.separator + mfileName);
        		    	try {
        		    		fr.delete();
        		    	} catch (Throwable t) {
        		    		
        				}
        			} // tul regi
        		}
        		else
        		if (mfileName.startsWith("weekly-")) {
        			mcntWeeklyBackup++;
        			
        			// As with daily folders, only the first weekly folder visited supplies the
        			// date.
        			if (m_oldestWeeklyBackupDate == null) {
        		    	File fr = new File(mbackupDir + File.separator + mfileName);
        				m_oldestWeeklyBackupDate = MyUtil.getDateTime(fr.lastModified());
        			}
        			
        			if ( (mcntWeeklyBackup >= 7) && pdeleteOldBackups) {
        				// subfilesokat is torlom
        				
        		    	File fr = new File(mbackupDir + File.separator + mfileName);
        				String[] mfilelist = fr.list();
        				if (mfilelist != null) {
        					for (int j=0; j < mfilelist.length; j++) {
        						File ftempfile = new File(mbackupDir + File.separator  + mfileName + File.separator + mfilelist[j]);
        						try {
        							ftempfile.delete();
        						} catch (Throwable t) {}
        					}
        				}
        				
        		    	fr = new File(mbackupDir + File.separator + mfileName);
        		    	try {
        		    		fr.delete();
        		    	} catch (Throwable t) {
        		    		
        				}
        			}
        		}
        	} // for   			
			
			
			// ha van friseb altal
			// es nem csak a default mentes kell
			if (MyUtil.isEmpty(pcompName)) {
				// In a routine run, when that daily backup is newer than every source file, the
				// method returns true without copying; pruning has already happened by this point.
				if (mlatestFileVer != null && m_latestDailyBackupDate != null && MyUtil.compare(mlatestFileVer, m_latestDailyBackupDate) < 0) 
					return true;
			}
			
			// Colons in the timestamp become dots so the string can be used as a folder name; the
			// same string names the weekly folder later.
			String m_dateStr = MyUtil.replaceAll(MyUtil.getInstallDateTimeString(MyUtil.getTodayNow()), ":", ".");
			String m_daiyName = "daily-" + m_dateStr;
			if (!MyUtil.isEmpty(pcompName)) m_storeDirName = pcompName;
			else 
				m_storeDirName = m_daiyName;
        	String mstoreDir = mbackupDir + File.separator + m_storeDirName;
        	
        	File mfile = new File(mstoreDir);
        	// The mkdirs result is not checked, so a failure shows up as an exception from
        	// copyFile inside the try.
        	if (!mfile.exists()) mfile.mkdirs();
        	
        	String mfname = "";
        	// masolok most MINDEN filet mentesnek osszes adatbazist:        	
        	for (int i=0; i < mdbSzStorePath.size(); i++) {
        		String mfileName = (String)mdbSzStorePath.get(i);
            	mfname = MyUtil.getFileNameFromPath( mfileName );
            	MyUtil.copyFile(mfileName, mstoreDir + File.separator + mfname );
        	}
        	
        	// ha le kell csinalni a weekly mentest
        	// is
        	int mlastBackupDiffDay = 99;
        	if (m_latestDailyBackupDate != null && m_oldestWeeklyBackupDate != null)
        		mlastBackupDiffDay = MyUtil.getDateDiffInDay(m_oldestWeeklyBackupDate, m_latestDailyBackupDate);
        	if (MyUtil.isEmpty(pcompName) && ( mlastBackupDiffDay >= 7 ) ) {
				m_daiyName = "weekly-" + m_dateStr;
        		mstoreDir = mbackupDir + File.separator + m_daiyName;

            	mfile = new File(mstoreDir);
            	if (!mfile.exists()) mfile.mkdirs();
				
            	// masolok most MINDEN filet mentesnek osszes adatbazist:        	
            	for (int i=0; i < mdbSzStorePath.size(); i++) {
            		String mfileName = (String)mdbSzStorePath.get(i);
                	mfname = MyUtil.getFileNameFromPath( mfileName );
                	MyUtil.copyFile(mfileName, mstoreDir + File.separator + mfname );
            	}
        		
        	}
        	
		} catch (Throwable t) {
			// Falls through to return true.
			MyUtil.msgError(t);
		}
		
		return true;
	}
}
