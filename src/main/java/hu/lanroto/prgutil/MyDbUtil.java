/*
 * Works out where the app keeps its data and holds the open word-list and dictionary database
 * files in a lazily created singleton. A data dir mode (USERHOME, RUNDIR or SDRUNDIR), stored in
 * the default shared preferences, picks a base folder, and the databases, images and CONFIG
 * subfolders and every module file name are built from it. getInstance creates the singleton and
 * scans the databases folder, opening .wl files into wlV and .wdic files into dictV, each sorted
 * by module code. Changing the mode closes the databases, copies the three folders under a
 * progress dialog and reopens from whichever location ends up in use. The lookup helpers search
 * wlV first and then dictV.
 */
package hu.lanroto.prgutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import hu.lanroto.db.MyDb;
import hu.lanroto.db.MyWordLearningDbFile;
import hu.lanroto.module.MyModule;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyRunnable;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.File;
import java.util.Comparator;

public class MyDbUtil {

	/**
	 * Cached absolute paths, filled on the first call of their getter and never reset afterwards,
	 * so a later change of context does not change them.
	 */
	static private String internalUserHomePath;
	static private String internalRunPath;
	static private String internalSdcardRunPath;

	/**
	 * Stays null until getInstance first runs.
	 */
	private static MyDbUtil instance = null;

	/**
	 * Holds the module code of the wlV entry at the same index; openDatabases2 realigns it after
	 * sorting.
	 */
	public MyVector wlCodeV;
	public MyVector<MyWordLearningDbFile> wlV;
	/**
	 * Gets one true per loaded word list, added in load order.
	 */
	public MyVector wlVisibleV;

	/**
	 * Holds the module code of the dictV entry at the same index, realigned after sorting like
	 * wlCodeV.
	 */
	public MyVector dictCodeV;
	public MyVector dictV;
	public MyVector dictVisibleV;

	/**
	 * Becomes true as soon as getInstance assigns the instance, even if opening the databases then
	 * fails, because the assignment comes before openDatabases2.
	 */
	static public boolean isDbUtilInitialized() {
		return instance!=null;
	}

	/**
	 * The instance is assigned before openDatabases2 runs, so the nested getInstance call returns
	 * it instead of creating another. Errors while opening are shown through msgError, and the
	 * partly filled instance is still returned.
	 */
	static public MyDbUtil getInstance() {
		if (instance==null) {
			synchronized("syncVar") {
				if (instance==null) {
					try {
						instance=new MyDbUtil();
						getInstance().openDatabases2();
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}
			}
		}
		return instance;
	}

	static public String getSharedPreference(String prefName) {
		// Uses mainAppContext and falls back to curContext only when the main context is null;
		// returns null when the key has never been stored.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences((AppUtil.mainAppContext==null&&MyUtil.curContext!=null ? MyUtil.curContext : AppUtil.mainAppContext));
		return settings.getString(prefName, null);
	}

	static public void setSharedPreference(String prefName, String prefValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences((AppUtil.mainAppContext==null&&MyUtil.curContext!=null ? MyUtil.curContext : AppUtil.mainAppContext));
		SharedPreferences.Editor ed = settings.edit();
		ed.putString(prefName, prefValue);
		// commit writes synchronously, so the value is stored before this method returns.
		ed.commit();
	}

	/**
	 * Checks in order and stores the first match. Below Android R, USERHOME wins if its
	 * MySysData.db exists. Next, SDRUNDIR or RUNDIR wins if its databases folder has any entry.
	 * Otherwise SDRUNDIR is the default. Once a value is stored, later calls return it without
	 * checking again. For example, a fresh install with no databases folder anywhere resolves to
	 * SDRUNDIR.
	 */
	static public String getDataDirMode() throws Throwable {
		String dataDirMode = getSharedPreference("DATA_DIR_MODE");
		// Android 30 alatt: ha nincs beállítva a mappa, de létezik a felhasználói mappában a konfiguráció, akkor azt állítjuk be
		if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) { // sdk 30
			if (MyUtil.isEmpty(dataDirMode)) {
				String testFileName = getConfigSysDataDbPath("USERHOME");
				File testFile = new File(testFileName);
				if (testFile!=null && testFile.exists()) {
					setSharedPreference("DATA_DIR_MODE", "USERHOME");
					dataDirMode = "USERHOME";
				}
			}
		}
		//
		if (MyUtil.isEmpty(dataDirMode)) {
			// SDRUNDIR-t csak akkor használunk, ha ott van adatbázis
			String dir1 = getDatabasePath("SDRUNDIR");
			File dirFile = new File(dir1);
			// A databases folder that exists but is empty does not select this mode.
			if (dirFile.exists()) {
				String[] dirFileNames = dirFile.list();
				if (dirFileNames!=null && dirFileNames.length>0) {
					setSharedPreference("DATA_DIR_MODE", "SDRUNDIR");
					dataDirMode = "SDRUNDIR";
				}
			}
		}
		//
		if (MyUtil.isEmpty(dataDirMode)) {
			// ha nincsenek beállítva az előzők, akkor a RUNDIR alkalmazása, ha ott van adatbázis
			String dir1 = getDatabasePath("RUNDIR");
			File dirFile = new File(dir1);
			if (dirFile.exists()) {
				String[] dirFileNames = dirFile.list();
				if (dirFileNames!=null && dirFileNames.length>0) {
					setSharedPreference("DATA_DIR_MODE", "RUNDIR");
					dataDirMode = "RUNDIR";
				}
			}
		}
		//
		if (MyUtil.isEmpty(dataDirMode)) {
			// ha nem lett beállítva semmi, akkor az SDRUNDIR az alapértelmezett
			dataDirMode = "SDRUNDIR";
			setSharedPreference("DATA_DIR_MODE", dataDirMode);
		}
		return dataDirMode;
	}

	/**
	 * The USERHOME folder sits under the external storage root, so write permission is requested
	 * first and the move starts only from the permission callback. Errors raised inside that
	 * callback are reported, not thrown to the caller.
	 */
	static public void setDataDirMode(final String p_mode, final Runnable p_runnable) throws Throwable {
		if ("USERHOME".equals(p_mode)) {
			MyUtil.checkPermissionAsyncAndRun_WRITE_EXTERNAL_STORAGE(new Runnable() {
				public void run() {
					try {
						setDataDirMode2(p_mode, p_runnable);
					} catch (Throwable e) {
						MyUtil.msgError(e);
					}
				}			
			}, null);
		} else {
			setDataDirMode2(p_mode, p_runnable);
		}
	}

	/**
	 * The runnable is given to the dialog, and tag1 points back at the dialog so displayMessage
	 * can write status text to it. tag1 must be set before show.
	 */
	static public void setDataDirMode2(final String p_mode, final Runnable p_runnable) throws Throwable {
		MyRunnable runnable = new MyRunnable() {
			@Override
			public void run() {
				try {
					setDataDirMode3(p_mode, this, p_runnable);
				} catch (Throwable e) {
					MyUtil.msgError(e);
				}
			}

			@Override
			public void displayMessage(String p1, String p2, String p3, Object tag) {
				// Reads the dialog from tag1, not from the tag argument.
				MyProgressDialog currentDialog = (MyProgressDialog) tag1;
				currentDialog.setStatusLabelText(p1);
			}
		};


		MyProgressDialog progressDialog = new MyProgressDialog(true, runnable, runnable);
		runnable.tag1 = progressDialog;
		progressDialog.show();
	}

	/**
	 * Data is moved only when the new mode differs from the stored one by name and also resolves
	 * to a different folder. Otherwise nothing is copied, the stored mode stays as it was, and
	 * p_runnable still runs.
	 */
	static public void setDataDirMode3(final String p_newMode, MyRunnable runnable, Runnable p_runnable) throws Throwable {

		String currentMode = getSharedPreference("DATA_DIR_MODE");

		// For example, when getExternalFilesDir returns null, SDRUNDIR and RUNDIR both resolve to
		// the files dir, so switching between them is skipped.
		if (p_newMode!=null && !p_newMode.equals(currentMode) && !getDataDirModePath(currentMode).equals(getDataDirModePath(p_newMode))) {			
			Throwable throwableOccured = null;
			boolean isProcessFinishedOK = true;
			// The screen is kept on, windows are closed and both the module databases and the sys
			// data db are closed before any file is copied.
			SpecUtil.addFlagKeepScreenOn();
			AppUIUtil.windowClosing(false, null);
			if (isDbUtilInitialized())
				getInstance().closeDatabases();
			if (AppUtil.isSysDataDbInitialized()) {
				AppUtil.getSysDataDb().close();
			}
			// lemásolás
			try {
				// Creates the user home folder whatever the target mode is.
				File f = new File(getUserHomePath());
				if (!f.exists())
					f.mkdirs();

				//
				// adatbázis másolása
				MyUtil.copyDirectory(getDatabasePath(currentMode), getDatabasePath(p_newMode), runnable);
				// A stop request is checked after each copy. It skips the config copy, but the
				// image copy still runs after a stopped database copy.
				if (runnable!=null && runnable.isStoppedProcess()) {
					isProcessFinishedOK = false;
				}
				//
				// kép másolása
				MyUtil.copyDirectory(getImagePath(currentMode), getImagePath(p_newMode), runnable);
				if (runnable!=null && runnable.isStoppedProcess()) {
					isProcessFinishedOK = false;
				}
				//
				// konfig másolása
				if (isProcessFinishedOK) {
					MyUtil.copyDirectory(getConfigPath(currentMode), getConfigPath(p_newMode), runnable);
					if (runnable!=null && runnable.isStoppedProcess()) {
						isProcessFinishedOK = false;
					}
				}
			} catch (Throwable e) {
				throwableOccured = e;
			}
			// On success the old folders are deleted, ignoring any errors. Then the new mode is
			// stored, the sys properties are reloaded and the databases are reopened.
			if (isProcessFinishedOK && throwableOccured==null) {
				// nem kötelező törlés
				try {
					MyUtil.deleteDirectory(getDatabasePath(currentMode));
					MyUtil.deleteDirectory(getImagePath(currentMode));
					MyUtil.deleteDirectory(getConfigPath(currentMode));
				} catch (Throwable e) { 
				}
				// The mode is stored only after the copy has succeeded, so openDatabases, which
				// resolves its path from this preference, reads from the new folder.
				setSharedPreference("DATA_DIR_MODE", p_newMode);
				AppUtil.initSysProperties();
				openDatabases();
				SpecUtil.clearFlagKeepScreenOn();
			} else {
				// az új mappák törlése
				MyUtil.deleteDirectory(getDatabasePath(p_newMode));
				MyUtil.deleteDirectory(getImagePath(p_newMode));
				MyUtil.deleteDirectory(getConfigPath(p_newMode));
				AppUtil.initSysProperties();
				openDatabases();
				SpecUtil.clearFlagKeepScreenOn();
				if (throwableOccured!=null)
					throw throwableOccured;
				return;
			} 
		}
		// Reached after a successful move or when no move was needed.
		if (p_runnable!=null)
			p_runnable.run(); 
	}

	static public String getDataDirModePath() throws Throwable {
		String dataDirMode = getDataDirMode();
		return getDataDirModePath(dataDirMode);
	}

	/**
	 * Any value other than USERHOME or RUNDIR, including null, maps to the SDRUNDIR path.
	 */
	static public String getDataDirModePath(String p_dataDirMode) throws Throwable {
		if ("USERHOME".equals(p_dataDirMode)) {
			return getUserHomePath();
		} else if ("RUNDIR".equals(p_dataDirMode)) {
			return getRunPath();
		} else {
			return getSdcardRunPath();
		}
	}

	/**
	 * A folder under the external storage root, named after the first build flag that is set, or
	 * LanroTo when none is set.
	 */
	static public String getUserHomePath() {
		if (internalUserHomePath==null) {
			String userHomePath = getSdcardPath();

			if (AppConstants.isWORDZIEGO)
				userHomePath = userHomePath + File.separator + "WordzieGO";
			else if (AppConstants.isENRU_VERSION)
				userHomePath = userHomePath + File.separator + "EnglishWordLearningRussian";
			else if (AppConstants.isENDE_VERSION)
				userHomePath = userHomePath + File.separator + "EnglishWordLearningGerman";
			else if (AppConstants.isENSK_VERSION)
				userHomePath = userHomePath + File.separator + "EnglishWordLearningSlovak";
			else if (AppConstants.isDEHU_VERSION)
				userHomePath = userHomePath + File.separator + "NemetSzotanito";
			else {
				userHomePath = userHomePath + File.separator + "LanroTo";
			}

			internalUserHomePath = MyUtil.getAbsolutePath(new File(userHomePath));
		}
		return internalUserHomePath;
	}

	/**
	 * The app-private files dir of the chosen context.
	 */
	static public String getRunPath() {
		if (internalRunPath==null) {
			Context context = AppUtil.mainAppContext==null&&MyUtil.curContext!=null ? MyUtil.curContext : AppUtil.mainAppContext;
			File dir = context.getFilesDir();
			internalRunPath = MyUtil.getAbsolutePath(dir);
		}
		return internalRunPath;
	}

	/**
	 * The app-specific external files dir, or the internal files dir when that is unavailable.
	 */
	static public String getSdcardRunPath() {
		if (internalSdcardRunPath==null) {
			// getExternalFilesDir()==null esetén a belső files mappa
			Context context = AppUtil.mainAppContext;
			if (context==null&&MyUtil.curContext!=null)
				context = MyUtil.curContext;
			File dir = context.getExternalFilesDir(null);
			if (dir==null) {
				dir = context.getFilesDir();
			}
			internalSdcardRunPath = MyUtil.getAbsolutePath(dir);
		}
		return internalSdcardRunPath;
	}

	/**
	 * Not cached. Returns the external storage root, or the files dir when the root is null.
	 */
	static public String getSdcardPath() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir==null) {
			Context context = (AppUtil.mainAppContext==null&&MyUtil.curContext!=null ? MyUtil.curContext : AppUtil.mainAppContext);
			dir = context.getFilesDir(); 
		}
		String sdcardPath = MyUtil.getAbsolutePath(dir);
		return sdcardPath;
	}

	static public String getCachePath() {
		Context context = (AppUtil.mainAppContext==null&&MyUtil.curContext!=null ? MyUtil.curContext : AppUtil.mainAppContext);
		File dir = context.getCacheDir();
		String cachePath = MyUtil.getAbsolutePath(dir);
		return cachePath;
	}

	static public String getDatabasePath() throws Throwable {
		String dataDirMode = getDataDirMode();
		return getDatabasePath(dataDirMode);
	}

	/**
	 * For example, RUNDIR with files dir F yields F/databases.
	 */
	static public String getDatabasePath(String p_dataDirMode) throws Throwable {
		return getDataDirModePath(p_dataDirMode) +File.separator+ "databases";
	}

	static public String getImagePath() throws Throwable {
		String dataDirMode = getDataDirMode();
		return getImagePath(dataDirMode);
	}

	static public String getImagePath(String p_dataDirMode) throws Throwable {
		return getDataDirModePath(p_dataDirMode) +File.separator+ "images";
	}

	/**
	 * When p_secondImageDir is true, a sync subfolder is appended to the current image folder.
	 */
	static public String getImagePathForSync(boolean p_secondImageDir) throws Throwable {
		String sqlResponse = getImagePath(getDataDirMode());
		if (p_secondImageDir)
			sqlResponse += File.separator +"sync";  
		return sqlResponse;
	}	

	static public String getImageCachePath() throws Throwable {
		return getCachePath()+File.separator+"cache_images";
	}	

	static public String getConfigPath() throws Throwable {
		String dataDirMode = getDataDirMode();
		return getConfigPath(dataDirMode);
	}		

	static public String getConfigPath(String p_dataDirMode) throws Throwable {
		// Ends with a separator, so getConfigSysDataDbPath only appends the file name.
		return getDataDirModePath(p_dataDirMode) +File.separator+ "CONFIG"+File.separator;
	}		

	static public String getConfigSysDataDbPath() throws Throwable {
		String dataDirMode = getDataDirMode();
		return getConfigSysDataDbPath(dataDirMode);
	}

	static public String getConfigSysDataDbPath(String p_dataDirMode) throws Throwable {
		return getConfigPath(p_dataDirMode) +"MySysData.db";
	}

	static public String getConfigRunPath() throws Throwable {
		// Always the RUNDIR config folder, whatever the current mode is.
		return getConfigPath("RUNDIR");
	}

	static public String getInstallTemp1_Path() throws Throwable {
		// Fixed under the user home folder, whatever the current mode is.
		return getUserHomePath()+File.separator+"databases"+File.separator+".db_history";
	}

	static public String getInstallTemp2_Path() throws Throwable {
		return getDataDirModePath()+File.separator+".dirbuf.tce";
	}

	//--------------------------------------------------------------------------------

	static public String completeFileNameWithDirectoryName(String p_fileNameToComplete) throws Throwable {
		// Uses the SAVEDIR property of the sys data db, or the external storage root when it is
		// unset, so the sys data db must be available.
		String directoryName = AppUtil.getSysDataDb().getProperty("SAVEDIR");
		String defaultMemoryDirName = directoryName;
		if (defaultMemoryDirName==null) {
			defaultMemoryDirName = getSdcardPath();
			directoryName = defaultMemoryDirName;
		}
		return completeFileNameWithDirectoryName(p_fileNameToComplete, directoryName);
	}

	/**
	 * A name starting with / or \ is returned unchanged, and a separator is added only if the
	 * folder lacks one. For example, a.txt with folder /d gives /d/a.txt on Android.
	 */
	static public String completeFileNameWithDirectoryName(String p_fileNameToComplete, String p_directoryName) {
		if (p_fileNameToComplete.startsWith("\\") || p_fileNameToComplete.startsWith("/"))
			return p_fileNameToComplete;

		String extendedDirectoryName = p_directoryName;
		if (!(extendedDirectoryName.endsWith("\\") || extendedDirectoryName.endsWith("/")))
			extendedDirectoryName+=File.separator;

		return extendedDirectoryName+p_fileNameToComplete;
	}

	//--------------------------------------------------------------------------------

	static public MyVector getDbs() {
		return getDbs(true, true);
	}

	/**
	 * Builds a new vector on each call, with word lists before dictionaries and null entries
	 * skipped. It goes through getInstance, which may open the databases first.
	 */
	static public MyVector getDbs(boolean p_wordlist, boolean p_dictionary) {
		MyVector retval = new MyVector();
		MyWordLearningDbFile moduleDb;
		int i;
		if (p_wordlist) {
			for (i=0; i<getInstance().wlV.size(); i++) {
				moduleDb = getInstance().wlV.get(i);
				if (moduleDb!=null)
					retval.add(moduleDb);
			}
		}
		if (p_dictionary) {
			for (i=0; i<getInstance().dictV.size(); i++) {
				moduleDb = (MyWordLearningDbFile) getInstance().dictV.get(i);
				if (moduleDb!=null)
					retval.add(moduleDb);
			}
		}
		return retval;
	}

	/**
	 * Returns the first entry whose module code matches, searching word lists before dictionaries,
	 * so a dictionary that shares a code with a word list is never returned. Returns null when
	 * nothing matches.
	 */
	static public MyWordLearningDbFile getWordDb(String p_moduleCode) throws Throwable {
		MyWordLearningDbFile moduleDb = null;

		int i;
		if (p_moduleCode==null) {
			return null;
		}

		for (i=0; i<getInstance().wlV.size(); i++) {
			moduleDb = getInstance().wlV.get(i);
			if (moduleDb!=null && p_moduleCode.equals(moduleDb.getModuleCode())) {
				break;
			}
			// Clearing the entry here makes the result null when the loop ends without a match.
			moduleDb = null;
		}

		if (moduleDb==null) {
			for (i=0; i<getInstance().dictV.size(); i++) {
				moduleDb = (MyWordLearningDbFile) getInstance().dictV.get(i);
				if (moduleDb!=null && p_moduleCode.equals(moduleDb.getModuleCode())) {
					break;
				}
				moduleDb = null;
			}
		}

		return moduleDb;
	}

	static public MyDb getDb(String p_moduleCode) throws Throwable {
		return getWordDb(p_moduleCode);
	}

	/**
	 * Builds the path from the code and the current mode and opens a new db object on each call.
	 * The object is not added to wlV or dictV.
	 */
	static public MyWordLearningDbFile getModuleFromFile(String p_moduleCode) throws Throwable {

		String fileName = MyDbUtil.getModuleFileName(p_moduleCode);
		boolean testFile = new File(fileName).exists();
		if (testFile)
			return new MyWordLearningDbFile(fileName);

		return null;
	}

	static public boolean isA1A2(String p_moduleCode) {
		if (p_moduleCode==null) {
			return false;
		}
		return p_moduleCode.startsWith("A1")||p_moduleCode.startsWith("A2");
	}

	static public boolean isA1A2B1B2(String p_moduleCode) {
		if (p_moduleCode==null) {
			return false;
		}
		return p_moduleCode.startsWith("A1")||p_moduleCode.startsWith("A2")||p_moduleCode.startsWith("B1")||p_moduleCode.startsWith("B2");
	}

	static public boolean isA1A2B1B2TOURECON(String p_moduleCode) {
		if (p_moduleCode==null) {
			return false;
		}
		return p_moduleCode.startsWith("A1")||p_moduleCode.startsWith("A2")||p_moduleCode.startsWith("B1")||p_moduleCode.startsWith("B2")||p_moduleCode.startsWith("TOUR")||p_moduleCode.startsWith("ECON");
	}

	/**
	 * Prefixes the name according to the build. In the DEHU build only codes starting with A1, A2,
	 * B1, B2, TOUR or ECON get DEHU_. For example, code B1X gives databases/DEHU_B1X.wl, while
	 * code XYZ gives databases/XYZ.wl.
	 */
	static public String getModuleFileName(String p_moduleCode) throws Throwable {
		if (AppConstants.isENRU_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENRU_"+p_moduleCode+".wl";
		if (AppConstants.isENDE_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENDE_"+p_moduleCode+".wl";
		if (AppConstants.isENSK_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENSK_"+p_moduleCode+".wl";
		if (AppConstants.isDEHU_VERSION) {
			if (isA1A2B1B2TOURECON(p_moduleCode))
				return MyDbUtil.getDatabasePath()+File.separator+"DEHU_"+p_moduleCode+".wl";
			else
				return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".wl";
		}
		return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".wl";
	}

	/**
	 * Uses the same naming rule as getModuleFileName, with the .audx extension.
	 */
	static public String getAudioFileName(String p_moduleCode) throws Throwable {
		if (AppConstants.isENRU_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENRU_"+p_moduleCode+".audx";
		if (AppConstants.isENDE_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENDE_"+p_moduleCode+".audx";
		if (AppConstants.isENSK_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENSK_"+p_moduleCode+".audx";
		if (AppConstants.isDEHU_VERSION) {
			if (isA1A2B1B2TOURECON(p_moduleCode))
				return MyDbUtil.getDatabasePath()+File.separator+"DEHU_"+p_moduleCode+".audx";
			else
				return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".audx";
		}
		return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".audx";
	}

	/**
	 * Uses the same naming rule as getModuleFileName, with the .imgx extension.
	 */
	static public String getImageFileName(String p_moduleCode) throws Throwable {
		if (AppConstants.isENRU_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENRU_"+p_moduleCode+".imgx";
		if (AppConstants.isENDE_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENDE_"+p_moduleCode+".imgx";
		if (AppConstants.isENSK_VERSION)
			return MyDbUtil.getDatabasePath()+File.separator+"ENSK_"+p_moduleCode+".imgx";
		if (AppConstants.isDEHU_VERSION) {
			if (isA1A2B1B2TOURECON(p_moduleCode))
				return MyDbUtil.getDatabasePath()+File.separator+"DEHU_"+p_moduleCode+".imgx";
			else
				return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".imgx";
		}
		return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".imgx";
	}

	static public String getExternalDictFileName(String p_moduleCode) throws Throwable {
		// Dictionary files never get a build prefix.
		return MyDbUtil.getDatabasePath()+File.separator+p_moduleCode+".wdic";
	}

	/**
	 * An empty type returns an empty vector. Otherwise it keeps every open db whose shareware type
	 * equals the argument.
	 */
	static public MyVector getDbsForShareware(String p_sharewareType) throws Throwable {
		MyVector retval = new MyVector();
		if (MyUtil.isEmpty(p_sharewareType)) {
			return retval;
		}
		MyVector dbsV = MyDbUtil.getDbs();
		MyDb tmpDb;
		int i;
		for (i=0; i<dbsV.size(); i++) {
			tmpDb = (MyDb) dbsV.get(i);
			if (p_sharewareType.equals(tmpDb.getSharewareType())) {
				retval.add(tmpDb);
			}
		}
		return retval;
	}

	static public MyDb getDbFromFileName(String p_fileName) throws Throwable {
		// Compares absolute paths, so relative and absolute spellings of the same file match.
		String absolutePath = MyUtil.getAbsolutePath(new File(p_fileName));
		MyWordLearningDbFile moduleDb = null;

		int i;

		for (i=0; i<getInstance().wlV.size(); i++) {
			moduleDb = getInstance().wlV.get(i);
			if (moduleDb!=null && moduleDb.fileName!=null && absolutePath.equals(MyUtil.getAbsolutePath(new File(moduleDb.fileName)))) {
				break;
			}
			moduleDb = null;
		}

		if (moduleDb==null) {
			for (i=0; i<getInstance().dictV.size(); i++) {
				moduleDb = (MyWordLearningDbFile) getInstance().dictV.get(i);
				if (moduleDb!=null && moduleDb.fileName!=null && absolutePath.equals(MyUtil.getAbsolutePath(new File(moduleDb.fileName)))) {
					break;
				}
				moduleDb = null;
			}
		}

		if (moduleDb==null) {
			return null;
		}
		return moduleDb;
	}

	/**
	 * The program's own shareware type returns the program name. Otherwise the first matching db's
	 * name is used, replaced by any db whose language equals the current one, the last such db
	 * winning. Returns null when no db matches.
	 */
	static public String getSharewareName(String p_sharewareType) throws Throwable {
		String curLang = MyLanguageUtil.getCurLanguageCode();
		String sharewareName = null;
		if (MyModule.getPrgSharewareType().equals(p_sharewareType)) {
			return AppUtil.getProgramNameStr();
		}
		MyVector dbsV = MyDbUtil.getDbsForShareware(p_sharewareType);
		MyDb tmpDb;
		int i;
		for (i=0; i<dbsV.size(); i++) {
			tmpDb = (MyDb) dbsV.get(i);
			if (sharewareName==null)
				sharewareName = tmpDb.getSharewareName();
			if (curLang.equals(tmpDb.getLanguage())) {
				sharewareName = tmpDb.getSharewareName();
			}
		}
		return sharewareName;
	}

	/**
	 * Uses the same selection rule as getSharewareName, but has no special case for the program
	 * type.
	 */
	static public String getSharewareText(String p_sharewareType) throws Throwable {
		String curLang = MyLanguageUtil.getCurLanguageCode();
		String sharewareText = null;
		MyVector dbsV = MyDbUtil.getDbsForShareware(p_sharewareType);
		MyDb tmpDb;
		int i;
		for (i=0; i<dbsV.size(); i++) {
			tmpDb = (MyDb) dbsV.get(i);
			if (sharewareText==null)
				sharewareText = tmpDb.getSharewareText();
			if (curLang.equals(tmpDb.getLanguage())) {
				sharewareText = tmpDb.getSharewareText();
			}
		}
		return sharewareText;
	}

	/**
	 * Closes every open db, then replaces the code and db vectors with empty ones. The visible
	 * vectors are left as they are.
	 */
	public void closeDatabases() throws Throwable {
		int i;
		if (wlV!=null) {
			MyWordLearningDbFile moduleDb;
			// Each db is taken from the list itself, so dbs sharing a module code are all closed.
			for (i=0; i<wlV.size(); i++) {
				moduleDb = wlV.get(i);
				if (moduleDb!=null) {
					moduleDb.close();
				}
			}
		}

		wlCodeV = new MyVector();
		wlV = new MyVector();

		if (dictV!=null) {
			MyWordLearningDbFile moduleDb;
			for (i=0; i<dictV.size(); i++) {
				moduleDb = (MyWordLearningDbFile) dictV.get(i);
				if (moduleDb!=null) {
					moduleDb.close();
				}
			}
		}

		dictCodeV = new MyVector();
		dictV = new MyVector();
	}

	/**
	 * When the singleton does not yet exist, getInstance already scans once and this call then
	 * scans again.
	 */
	static public void openDatabases() throws Throwable {
		MyDbUtil.getInstance().openDatabases2();
	}

	static public String propertiesStr() {
		return "properties";
	}


	/**
	 * Orders MyDb entries by module code, ascending, treating a null or failing code as an empty
	 * string. A null obj1 compares as greater, and pairs that are not both MyDb compare as equal.
	 */
	static public class MyDbOrderComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			String str1;
			String str2;

			if (obj1==null && obj2==null)
				return 0;
			if (obj1==null)
				return 1;
			if (obj2==null)
				return 0;
			if (obj1 instanceof MyDb && obj2 instanceof MyDb) {
				MyDb currentDb = null;
				MyDb compareDb = null;
				try {
					currentDb = (MyDb)obj1;
					str1 = currentDb.getModuleCode();
				} catch (Throwable e) {
					str1 = "";
					e.printStackTrace();
				}
				if (str1==null) {
					str1 = "";
				}
				try {
					compareDb = (MyDb)obj2;
					str2 = compareDb.getModuleCode();
				} catch (Throwable e) {
					str2 = null;
					e.printStackTrace();
				}
				// For example, A1 against B2 is negative, so A1 sorts first.
				return str1.compareTo(str2!=null ? str2 : "");
			}
			return 0;
		}

		@Override
		public boolean equals(Object obj) {
			return true;
		}
	}


	/**
	 * this method only called by MyDbUtil.getInstance() 
	 */
	private MyDbUtil() {
		super();
	}

	/**
	 * Closes everything, resets all six vectors and creates the databases folder if it is missing.
	 * A null listing counts as empty. Each .wl or .wdic file is opened. A file whose required
	 * minimum program version is higher than the fixed version string gets a property dialog keyed
	 * by its code and version and is not added. A file that fails to open is logged and reported,
	 * and the scan goes on with the next file. Both lists are then sorted.
	 */
	public void openDatabases2() throws Throwable {

		closeDatabases();

		wlCodeV = new MyVector();
		wlV = new MyVector();
		wlVisibleV = new MyVector();
		dictCodeV = new MyVector();
		dictV = new MyVector();
		dictVisibleV = new MyVector();

		File databaseDir = new File(MyDbUtil.getDatabasePath());
		if (!databaseDir.exists())
			databaseDir.mkdirs();

		String[] fileNames = databaseDir.list();
		if (fileNames==null)
			fileNames = new String[0];

		String[] fullName = new String[fileNames.length];

		int i;
		MyWordLearningDbFile moduleDb;
		for (i=0; i<fileNames.length; i++) {
			fullName[i] = databaseDir.getPath()+File.separator+fileNames[i];
		}
		// load wl and dict dbs
		for (i=0; i<fileNames.length; i++) {
			// The extension match ignores case, so X.WL is loaded as well.
			if (fileNames[i].toLowerCase().endsWith(".wl")) {
				try {
					moduleDb = new MyWordLearningDbFile(fullName[i]);

					// A negative result means the program version is lower than the minimum the
					// module needs.
					if (MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"), MyRegUtil.getProgramVersionToCompare(moduleDb.getModuleMinimumAndroidProgramVersion())) < 0) {
						String propertyName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" + moduleDb.getModuleCode() + "_" + moduleDb.getModuleVersion();
						String propertyValue = MyUtil.fordit("This database file requires the following minimal program version:") +" "+ moduleDb.getModuleMinimumAndroidProgramVersion() + "   (" + fullName[i] + ")";
						AppUIUtil.showPropertyDialog(moduleDb.getModuleCode(), propertyValue, propertyName, true);
					} else {
						wlCodeV.add(moduleDb.getModuleCode());
						wlV.add(moduleDb);
						wlVisibleV.add(true);
					}
				} catch (Throwable e) {
					MyUtil.errorLog(e);
					MyUtil.msgError("", MyUtil.fordit("This database file may be damaged:")+" "+fullName[i]+"\n("+MyUtil.getExceptionMessage(e)+")");
				}
			} else if (fileNames[i].toLowerCase().endsWith(".wdic")) {
				try {
					moduleDb = new MyWordLearningDbFile(fullName[i]);

					if (MyUtil.compare(MyRegUtil.getProgramVersionToCompare("13.3.0"), MyRegUtil.getProgramVersionToCompare(moduleDb.getModuleMinimumAndroidProgramVersion())) < 0) {
						String propertyName = "QUESTION_REQUIRES_MIN_PROGRAM_VERSION_" + moduleDb.getModuleCode() + "_" + moduleDb.getModuleVersion();
						String propertyValue = MyUtil.fordit("This database file requires the following minimal program version:") +" "+ moduleDb.getModuleMinimumAndroidProgramVersion() + "   (" + fullName[i] + ")";
						AppUIUtil.showPropertyDialog(moduleDb.getModuleCode(), propertyValue, propertyName, true);
					} else {
						dictCodeV.add(moduleDb.getModuleCode());
						dictV.add(moduleDb);
						dictVisibleV.add(true);
					}
				} catch (Throwable e) {
					MyUtil.errorLog(e);
					MyUtil.msgError("", MyUtil.fordit("This database file may be damaged:")+" "+fullName[i]+"\n("+MyUtil.getExceptionMessage(e)+")");
				}
			}

		}

		MyDbOrderComparator cmp = new MyDbOrderComparator();

		// sort wl
		MyUtil.sortVectorOneDimension(wlV, -1, true, cmp);
		// Sorting reorders only the db vector, so the codes are rewritten by index to realign
		// them. The visible vectors hold only true, so they need no reordering.
		for (i=0; i<wlV.size(); i++) {
			wlCodeV.set(i, ((MyDb)wlV.get(i)).getModuleCode());
		}

		// sort dict
		MyUtil.sortVectorOneDimension(dictV, -1, true, cmp);
		for (i=0; i<dictV.size(); i++) {
			dictCodeV.set(i, ((MyDb)dictV.get(i)).getModuleCode());
		}
	}

}
