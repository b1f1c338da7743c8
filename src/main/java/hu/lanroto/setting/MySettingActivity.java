/*
 * Settings screen built in code with four preferences: learning reminder on or off, reminder time,
 * directory for downloaded data, and full screen. The activity listens to all of them, and
 * onPreferenceChange writes each change to its own store: notification properties, MyDbUtil or the
 * sys data db. It returns false so the preference framework does not store the new value itself. A
 * data directory change is confirmed in a dialog first. moveData then hands the change to MyDbUtil
 * with a callback that refreshes the list entry afterwards. Helpers add or clear the
 * keep-screen-on and full-screen window flags.
 */
package hu.lanroto.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import hu.lanroto.R;
import hu.lanroto.db.MySysDataDbSQL;
import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.util.MyProperties;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

@SuppressWarnings("deprecation")
public class MySettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	Preference lastPreference;
	CheckBoxPreference needNotificationPref;
	MyTimePreference notificationDateTimePref;
	ListPreference dataDirModePref;
	/**
	 * Parallel lists: the name at each index belongs to the code at the same index; the third
	 * entry (USERHOME) exists only below SDK 30.
	 */
	MyVector dataDirModeNames,dataDirModeCodes ;	
	CheckBoxPreference fullScreenPref;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If setTheme fails, the error is reported and building continues; any other failure is
		// reported, and a failure while reporting is swallowed, so onCreate does not throw.
		try {
			MyUtil.curContext = this;
			try {
				setTheme(R.style.AppBaseTheme);
			} catch (Throwable t) {
				MyUtil.msgError(t);
			}

			setPreferenceScreen(createPreferenceHierarchy());

			MySysDataDbSQL sysDataDb = AppUtil.getSysDataDb();
			boolean isFullScreen = MyUtil.stringToBoolean(sysDataDb.getProperty(
					"FULL_SCREEN", "N"));
	
			if (isFullScreen) {
				addFlagFullScreen();
			}
		} catch (Throwable t) {
			try{
				MyUtil.msgError(t);
			} catch (Throwable t2) {
			}
		}
		
	}

	@Override
	protected void onResume() {
		// MyUtil.curContext is pointed at this activity each time it returns to the foreground, as
		// in onCreate.
		MyUtil.curContext = this;
		super.onResume();
	}

	public void addFlagFullScreen(){
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// FLAG_FORCE_NOT_FULLSCREEN is cleared so it cannot override the full-screen flag just
		// added.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}	

	
	@SuppressLint("SimpleDateFormat")
	private PreferenceScreen createPreferenceHierarchy() throws Throwable{
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		boolean needNotificationTime;
		{
			MyProperties myNotificationProperties = MyNotificationUtil
					.getNotificationProperties();
			// Reminders count as on when NEED_NOTIFICATION has never been saved; the time falls
			// back to "18:00".
			needNotificationTime = MyUtil.stringToBoolean(
					myNotificationProperties.getProperty("NEED_NOTIFICATION",
					"Y"));
						
			needNotificationPref = new CheckBoxPreference(this);
			
			needNotificationPref.setDefaultValue(needNotificationTime);
			needNotificationPref.setChecked(needNotificationTime);
			needNotificationPref.setTitle(MyUtil.fordit(R.string.Learning_reminder));
			needNotificationPref.setSummary(needNotificationTime?MyUtil.fordit(R.string.On):MyUtil.fordit(R.string.Off));
			needNotificationPref.setOnPreferenceChangeListener(this);
			root.addPreference(needNotificationPref);

			String notificationTime = myNotificationProperties.getProperty(
					"NOTIFICATION_TIME", "18:00");
			{
				notificationDateTimePref = new MyTimePreference(this);
				notificationDateTimePref.setTitle(MyUtil.fordit(R.string.Notification_time));
				notificationDateTimePref.setTime(notificationTime);
				notificationDateTimePref.updateSummary();
				notificationDateTimePref.setOnPreferenceChangeListener(this);
				
				root.addPreference(notificationDateTimePref);
			}
		}
		
		{
			dataDirModeNames = new MyVector();
			dataDirModeCodes = new MyVector();
			
			dataDirModeNames.add(MyUtil.fordit(R.string.Primary_internal_storage));
			dataDirModeCodes.add("RUNDIR");

			dataDirModeNames.add(MyUtil.fordit(R.string.Primary_external_storage));
			dataDirModeCodes.add("SDRUNDIR");

			if(Build.VERSION.SDK_INT<30){
				dataDirModeNames.add(MyUtil.fordit(R.string.Primary_external_storage) + "\n" + "("+MyUtil.fordit(R.string.After_uninstalling_program__it_will_NOT_be_deleted_) + ")");
				dataDirModeCodes.add("USERHOME");
			}

			
			String selectedMode = MyDbUtil.getDataDirMode();
			String modeName = getNameOfDataDirMode(selectedMode);
			
			dataDirModePref = new ListPreference(this);
			dataDirModePref.setEntries(MyUtil.vectorToStringArray(dataDirModeNames));
			dataDirModePref.setEntryValues(MyUtil.vectorToStringArray(dataDirModeCodes));
			dataDirModePref.setDialogTitle(MyUtil.fordit(R.string.Directory_of_downloaded_data));
			dataDirModePref.setValue(selectedMode);
			
			dataDirModePref.setTitle(MyUtil.fordit(R.string.Directory_of_downloaded_data));
			// The summary shows the mode name with its directory path on a second line.
			dataDirModePref.setSummary(modeName + "\n" + MyDbUtil.getDataDirModePath(selectedMode) );
			dataDirModePref.setOnPreferenceChangeListener(this);
						
			root.addPreference(dataDirModePref);
		}
		
		{
			MySysDataDbSQL sysDataDb = AppUtil.getSysDataDb();
			boolean isFullScreen = MyUtil.stringToBoolean(sysDataDb.getProperty(
					"FULL_SCREEN", "N"));
			
			fullScreenPref = new CheckBoxPreference(this);
			// The key matches the sys data db property read above, because onPreferenceChange
			// saves under preference.getKey().
			fullScreenPref.setKey("FULL_SCREEN");
			fullScreenPref.setDefaultValue(isFullScreen);
			fullScreenPref.setChecked(isFullScreen);
			fullScreenPref.setTitle(MyUtil.fordit(R.string.Full_screen));
			fullScreenPref.setSummary(isFullScreen?MyUtil.fordit(R.string.On):MyUtil.fordit(R.string.Off));
			fullScreenPref.setOnPreferenceChangeListener(this);
			root.addPreference(fullScreenPref);
		}		

		return root;
	}

	public String getNameOfDataDirMode(String selectedMode){
		// RUNDIR maps to the first name, SDRUNDIR to the second, and any other code, null
		// included, to the third.
		String modeName = "RUNDIR".equals(selectedMode)?(String)dataDirModeNames.get(0):("SDRUNDIR".equals(selectedMode)?(String)dataDirModeNames.get(1):(String)dataDirModeNames.get(2)) ; 
		return modeName;
	}

	@Override
	public boolean onPreferenceChange(final Preference preference, Object newValue) {
		try {
			if (preference == needNotificationPref) {
				boolean needNotificationTime = (Boolean)newValue;
				String needNotificationTimeText=needNotificationTime?MyUtil.fordit(R.string.On):MyUtil.fordit(R.string.Off);
				MyNotificationUtil.saveNeedNotificationTime(needNotificationTime);
				


				preference.setSummary(needNotificationTimeText);
				((CheckBoxPreference) preference).setChecked(needNotificationTime);
	
				// Every branch returns false, so the checkbox state and summary are set here by
				// hand.
				return false;
	
			} else if (preference == notificationDateTimePref) {
				String notificationTime = (String) newValue;
				
				
				notificationDateTimePref.setTime(notificationTime);
				notificationDateTimePref.updateSummary();
				// A new time also turns reminders on: the recursive call saves NEED_NOTIFICATION
				// as true and updates its summary.
				needNotificationPref.setChecked(true);
				onPreferenceChange(needNotificationPref,true);
					
				MyNotificationUtil.saveNotificationTime(notificationTime);

				// Earlier notifications are cancelled before the new time is scheduled.
				MyNotificationUtil.cancelPreviousNotifications(this);

				MyNotificationUtil.setNotificationTime(this);

				return false;
			} else if (preference == dataDirModePref) {
				String selectedMode = (String) newValue;
				String selectedOldMode = MyDbUtil.getDataDirMode();
				// Choosing the current mode again does nothing and opens no dialog.
				if(selectedOldMode!=null && selectedOldMode.equals(selectedMode)) return false;
				
				String msg="<html>";
				
				msg+="<b>"+ MyUtil.fordit(R.string.Old)+"</b>:<br>";				
				msg+=getNameOfDataDirMode(selectedOldMode)+"<br>";
				msg+=MyDbUtil.getDataDirModePath(selectedOldMode)+"<br>";

			
				msg+="<b>"+MyUtil.fordit(R.string.New)+"</b>:<br>";
				msg+=getNameOfDataDirMode(selectedMode)+"<br>";
				msg+=MyDbUtil.getDataDirModePath(selectedMode)+"<br>";
								
				// Data is moved only if the user confirms; cancelling has no listener, and the
				// list value changes only after moveData finishes.
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						moveData(selectedOldMode,selectedMode);
					}
				};
	
				MyUtil.msgYesNo(MyUtil.fordit(R.string.Directory_of_downloaded_data), msg, okListener, null, MyUtil.fordit(R.string.Save), MyUtil.fordit(R.string.Cancel));
	
				return false;
			} else if (preference == fullScreenPref) {
				boolean isFullScreen = (Boolean)newValue;
				String summary;
				String value;
				if(isFullScreen) {
				summary=MyUtil.fordit(R.string.On);
				value = "Y";
				}else {
				summary=MyUtil.fordit(R.string.Off);
				value = "N";
				}
	
				preference.setSummary(summary);
				MySysDataDbSQL sysDataDb = AppUtil.getSysDataDb();
				sysDataDb.setProperty(preference.getKey(), value);
				((CheckBoxPreference) preference).setChecked(isFullScreen);
	
				if (isFullScreen) {
					// The window flag is changed through SpecUtil, not this activity's
					// addFlagFullScreen.
					SpecUtil.addFlagFullScreen();
				} else {
					SpecUtil.clearFlagFullScreen();
				}
	
	
				return false;
			}
		} catch (Throwable t) {
			MyUtil.msgError(t);				
		}

		return false;
	}
	
	//Permission
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Results for request code 22223 go to MyUtil.onRequestPermissionsResult with no
			// permission or grant arrays; other codes use the default handling.
			if (requestCode == 22223) {
				MyUtil.onRequestPermissionsResult(requestCode,null,null);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable t) {
			MyUtil.msgError(t);
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] p, int[] gr) {
		MyUtil.onRequestPermissionsResult(requestCode, p, gr);
    }
    
    
    /**
     * endRunnable is passed to MyDbUtil.setDataDirMode; when run, it posts the summary and value
     * update through MyUtil.post, the same route the keep-screen-on helpers use off the main
     * thread.
     */
    public void moveData(String selectedOldMode, final String selectedMode){
		try {
			if(selectedOldMode!=null && selectedOldMode.equals(selectedMode)) return;
			
			Runnable endRunnable=new Runnable() {
				public void run() {
					MyUtil.post(new Runnable() {
						public void run() {
							try {
								String modeName = getNameOfDataDirMode(selectedMode);
								dataDirModePref.setSummary(modeName + "\n" + MyDbUtil.getDataDirModePath(selectedMode) );
								dataDirModePref.setValue(selectedMode);
							}catch(Throwable t2){
								MyUtil.msgError(t2);
							}
						}
					});
				}
			}; 
			
			MyDbUtil.setDataDirMode(selectedMode, endRunnable);
		
		}catch(Throwable t){
			MyUtil.msgError(t);
		}
	}
    
    
	/**
	 * Adds FLAG_KEEP_SCREEN_ON and acquires AppUtil.wakeLock if one exists and is not held; it
	 * runs at once on the main thread and is posted otherwise.
	 */
	public void addFlagKeepScreenOn(){
		Runnable res=new Runnable(){
			public void run() {
				try{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if(AppUtil.wakeLock==null) return;
					if(AppUtil.wakeLock.isHeld()==false) AppUtil.wakeLock.acquire();
				}catch(Throwable t){
	    			MyUtil.msgError(t);
				}
			}
		};
		
		if(MyUtil.isInMainThread()) {
			res.run();
		} else {
			MyUtil.post(res);
		}
	}
	
	/**
	 * Returns before doing anything if the sys data db cannot be obtained.
	 */
	public void clearFlagKeepScreenOn(){
		MySysDataDbSQL sysDataDb = null;
		try{
			sysDataDb = AppUtil.getSysDataDb();
		}catch(Throwable u){
			u.printStackTrace();
			return;
		}
		if(sysDataDb==null) return;

		
		Runnable res=new Runnable(){
			public void run() {
				try{
					boolean isKeepScreenOn = MyUtil.stringToBoolean(AppUtil.getSysDataDb().getProperty("KEEP_SCREEN_ON" , "N"));
					// The window flag is cleared only when the KEEP_SCREEN_ON setting is off,
					// which is the default; the wake lock is released whenever it is held.
					if(isKeepScreenOn==false) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					
					if(AppUtil.wakeLock==null) return;
					if(AppUtil.wakeLock.isHeld()==true) AppUtil.wakeLock.release();
					
				}catch(Throwable t){
	    			MyUtil.msgError(t);
				}
			}
		};
		
		if(MyUtil.isInMainThread()) {
			res.run();
		} else {
			MyUtil.post(res);
		}
		
		
    }		
}
