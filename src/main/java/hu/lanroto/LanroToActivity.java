/*
 * Shows a splash image chosen by edition flag and screen orientation, runs app initialisation in a
 * background task, and then passes lifecycle, menu, key, action-mode and share events to panels
 * and helpers kept in static fields of AppUIUtil and AppUtil. initAppPre has to run first, because
 * it sets the static context, error log path, crash handler, resource language and theme that the
 * later calls rely on. Shared text is held in sharedText until a search or read panel consumes it.
 * doOnDestory releases global resources one at a time, and two static batch helpers build TTS
 * audio files and a word list from tab-separated files.
 */
package hu.lanroto;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.db.MyWordData;
import hu.lanroto.game.MyGameTeacherSubPanel;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.learn.MyReadSubPanel;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.notification.MyNotificationUtil;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyDbUtil;
import hu.lanroto.prgutil.MyLanguageUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.search.MySearchThread;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.util.MyHashSet;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class LanroToActivity extends AppCompatActivity {
	/**
	 * Set only from onNewIntent; handleShareText reads it when its runnable runs, not when the
	 * runnable is built, and clears it only after a panel has taken it.
	 */
	public String sharedText = null;
	/**
	 * Stays null until showSpalshScreen runs; updateSplashImage checks for that null so a
	 * configuration change that arrives earlier does no harm.
	 */
	public ImageView splashImageView;
	
	/**
	 * Sets up process-wide statics; it also runs again from handleShareText when the system
	 * database is missing, so every step here has to tolerate being repeated.
	 */
	public void initAppPre() throws Throwable{
		MyUtil my_util = new MyUtil(this);
		MyUtil.curContext = this;
		AppUtil app_util = new AppUtil(this);

		// The error log path is set before the uncaught-exception handler is installed, so that
		// ThreadLogger's MyUtil.errorLog call already has a file to write to.
		MyUtil.setErrorLogName(MyDbUtil.getDataDirModePath() +"/errorlog.txt");
		// ThreadLogger captures the handler that is the default at this moment and passes each
		// crash on to it after logging.
		Thread.setDefaultUncaughtExceptionHandler(new ThreadLogger());

		MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getDefPrgInterfaceLanguage());

		// The theme is applied before any view is created, so every view made afterwards is styled
		// by it.
		setTheme(R.style.AppBaseTheme);
		// Stores the activity title with the program version appended, for example "Title  v3.2"
		// when the version is "3.2".
		AppUtil.oldTitle = this.getTitle().toString();
		AppUtil.oldTitle = AppUtil.oldTitle + "  v" +MyRegUtil.getProgramVersion();

		SpecUtil.setActionBarColorResource();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        try{
        	// The whole body runs inside one try, so any initialisation failure is reported
        	// through MyUtil.msgError and does not crash onCreate.
        	super.onCreate(savedInstanceState);

			initAppPre();

			// The action bar is hidden and full screen is turned on so the splash image can cover
			// the whole display.
			getSupportActionBar().hide();
			SpecUtil.addFlagFullScreen();

			// The splash screen is built later through MyUtil.post and not inline here.
			MyUtil.post(this::showSpalshScreen);
        }catch(Throwable tx){
        	MyUtil.msgError(tx);
        }
    }
	
	@Override
    protected void onStart() {
        super.onStart();
    }
	
	@Override
	protected void onResume() {
		// MyUtil.curContext is pointed back at this activity on every resume, because static
		// helpers use it as their context.
		MyUtil.curContext = this;
    	super.onResume();

		try{
			// Any failure while cancelling notifications is ignored, so resume never breaks
			// because of it.
			MyNotificationUtil.cancelPreviousNotifications(MyUtil.curContext);
		} catch (Throwable tx) {
		}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    protected void onStop() {
        super.onStop();
    }
	
	@Override
	protected void onRestart() {
        super.onRestart();
    }
	
	public void showSpalshScreen(){
        try{
        	// A white LinearLayout holds the splash image stretched to MATCH_PARENT (-1) in both
        	// directions, with FIT_XY scaling.
        	LinearLayout ll = new LinearLayout(this);
            ll.setBackgroundColor(Color.WHITE);

            splashImageView = new ImageView(this);
            splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            updateSplashImage();

            LinearLayout.LayoutParams ll_params_img = new LinearLayout.LayoutParams(-1,-1);
            ll_params_img.gravity = Gravity.FILL;
            ll.addView(splashImageView, ll_params_img);
        	// This goes through the overridden setContentView below, so the splash is placed
        	// inside content_main of the drawer layout.
        	setContentView(ll);

            // AppUIUtil.initApp runs in SplashScreenLoad.doInBackground, off the UI thread, while
            // the splash stays visible.
            new SplashScreenLoad().execute();
    	}catch(Throwable tx){
        	MyUtil.msgError(tx);
        }
    }

	/**
	 * Picks the drawable from the first edition flag that is true, in the order WORDZIEGO, ENRU,
	 * ENDE, ENSK, DEHU, and otherwise uses the default pair. For example, with only isENDE_VERSION
	 * true and a landscape screen, the result is splash_landscape_ende.
	 */
	public void updateSplashImage(){
		if(splashImageView == null){
			return;
		}
		int splashImageId = R.drawable.splash_portrait;
		boolean isPortrait = SpecUtil.isPortraitScreenOrientation();

		if(AppConstants.isWORDZIEGO){
			splashImageId = R.drawable.splash_portrait_wgo;
			if(!isPortrait){
				splashImageId = R.drawable.splash_landscape_wgo;
			}
		}else if(AppConstants.isENRU_VERSION){
			splashImageId = R.drawable.splash_portrait_enru;
			if(!isPortrait){
				splashImageId = R.drawable.splash_landscape_enru;
			}
		}else if(AppConstants.isENDE_VERSION){
			splashImageId = R.drawable.splash_portrait_ende;
			if(!isPortrait){
				splashImageId = R.drawable.splash_landscape_ende;
			}
		}else if(AppConstants.isENSK_VERSION){
			splashImageId = R.drawable.splash_portrait_ensk;
			if(!isPortrait){
				splashImageId = R.drawable.splash_landscape_ensk;
			}
		}else if(AppConstants.isDEHU_VERSION){
			splashImageId = R.drawable.splash_portrait_dehu;
			if(!isPortrait){
				splashImageId = R.drawable.splash_landscape_dehu;
			}
		}else if(!isPortrait){
			splashImageId = R.drawable.splash_landscape;
		}

		splashImageView.setImageResource(splashImageId);
	}

	@Override
	public void onConfigurationChanged(Configuration config){
		// The splash image is swapped before super runs, so that rotation loads the drawable meant
		// for the new orientation.
		updateSplashImage();

		super.onConfigurationChanged(config);
		try{
			AppUIUtil.setScreenOrientation();

			// The resource language is applied again after the configuration change, but only once
			// a current language code has been set.
			if(MyLanguageUtil.getCurLanguageCode() != null){
				MyLanguageUtil.setResourceLanguage(MyLanguageUtil.getCurLanguageCode());
			}

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}
	}

	/**
	 * Returns non-null only for ACTION_SEND with a type exactly equal to "text/plain" and a
	 * non-empty EXTRA_TEXT. Any other action or type, or empty text, gives null.
	 */
	public String getSharedText(Intent curIntent){
		String sharedText = null;
		String action = curIntent.getAction();
		String type = curIntent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				sharedText = curIntent.getStringExtra(Intent.EXTRA_TEXT);
				if(MyUtil.isEmpty(sharedText)){
					sharedText = null;
				}
			}
		}

		return sharedText;
	}

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent(intent);

		// A non-matching intent sets sharedText to null, which makes handleShareText return at
		// once.
		sharedText = getSharedText(intent);

		handleShareText();
	}

	/**
	 * Text that starts with "http", which includes "https", is opened in the read panel. Any other
	 * text is searched for in the search panel. Either way the work is wrapped in one runnable so
	 * that it can wait for initialisation.
	 */
	public void handleShareText(){
		if(MyUtil.isEmpty(sharedText)){
			return;
		}

		final Runnable handleShareTextRunnable = new Runnable() {
			@Override
			public void run() {
				try{
					// sharedText is read here at run time, so it must still be set when
					// initAppMain finally runs this runnable.
					if(sharedText.startsWith("http")){
						AppUIUtil.openAndLoadReadSubPanel(sharedText);

						sharedText = null;

					}else{
						// The search is passed as a runnable to openAndLoadSearchSubPanel rather
						// than called directly, because mySearchSubPanel is used only inside it.
						Runnable operation_SEARCH = new Runnable() {
							@Override
							public void run() {
								try{
									AppUIUtil.mySearchSubPanel.operation_SEARCH(sharedText, true);

									sharedText = null;

								}catch(Throwable tx){
									MyUtil.msgError(tx);
								}
							}
						};//operation_SEARCH

						AppUIUtil.openAndLoadSearchSubPanel(operation_SEARCH,false);
					}
				}catch(Throwable tx2){
					MyUtil.msgError(tx2);
				}
			}
		};//handleShareTextRunnable



		try{
			// A null system database is taken to mean the app has not been initialised yet, so the
			// statics are rebuilt and initAppMain receives the runnable. Otherwise the runnable
			// runs at once.
			if(AppUtil.getSysDataDb() == null){
				initAppPre();

				AppUIUtil.initAppMain(handleShareTextRunnable);
			}else{
				handleShareTextRunnable.run();
			}

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}
	}
	
	/**
	 * Each release step has its own try block, so a failure in one, such as a receiver that is not
	 * registered, does not skip the steps after it.
	 */
	public static void doOnDestory(){
		try{
			// isHeld is checked because calling release on a wake lock that is not held throws an
			// exception.
			if(AppUtil.wakeLock != null && AppUtil.wakeLock.isHeld()){
				AppUtil.wakeLock.release();
			}
		}catch(Throwable tx){
		};
		
		try{
			if(AppUtil.screenOnOffBroadcastReceiver != null){
				// The receiver is unregistered through mainAppContext, which is assumed to be the
				// context it was registered on.
				AppUtil.mainAppContext.unregisterReceiver(AppUtil.screenOnOffBroadcastReceiver);
			}
		}catch(Throwable tx){
		};
		
		try{
			if(AppUIUtil.myAppMainPanel != null){
				AppUIUtil.myAppMainPanel.stopPlay();
				AppUIUtil.myAppMainPanel.deleteTestFiles();
			}
		}catch(Throwable tx){
		};
		
		try {
        	// Removes the media-button receiver component named after MyHeadsetBroadcastReceiver
        	// from the AudioManager.
        	AudioManager audioManager = (AudioManager) AppUtil.mainAppContext.getSystemService(Context.AUDIO_SERVICE);
        	ComponentName compomentname = new ComponentName(AppUtil.mainAppContext.getPackageName(),
        			MyHeadsetBroadcastReceiver.class.getName());
        	audioManager.unregisterMediaButtonEventReceiver(compomentname);
        }catch(Throwable tx){
        	//nem szabad kilepes vissza barmi baj land
        }

		try{
			// The billing helper is disposed and then its static field is set to null, so code
			// that runs later sees that it is gone.
			if(AppUtil.myInAppBilling != null){
				AppUtil.myInAppBilling.dispose();
				AppUtil.myInAppBilling = null;
			}
		}catch(Throwable tx){
		};

	}

	@Override
	protected void onDestroy() {
		// The destroyed flag is set before cleanup, so any code that checks it during teardown
		// already sees true.
		AppUtil.isProgramDestroyed = true;

		doOnDestory();
		
		// Called after doOnDestory, so it runs once global resources have already been released.
		AppUIUtil.windowClosing(false, null);
		
		super.onDestroy();
    }

	@Override
	public void setContentView(View view) {
		LinearLayout mainll = findViewById(R.id.content_main);
		if(mainll == null){
			super.setContentView(R.layout.activity_drawerlayout);
			mainll = findViewById(R.id.content_main);
		}

		SpecUtil.addSubviewInCenter(mainll, view);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		try{
			// When the read panel is on top and its web view has focus, the selection menu is
			// emptied and the selected text is translated right away. In every other case the
			// normal action mode is shown.
			if(AppUIUtil.myAppMainPanel.isMyReadSubPanelLastOpened() && AppUIUtil.myReadSubPanel.readWebViewHasFocus){
				Menu menu = mode.getMenu();
				menu.clear();
				Menu textViewMenu = mode.getMenu();

				AppUIUtil.myReadSubPanel.operation_TRASLATE_SELECTED();

				// super is called on both paths, but only once per call, because the focused
				// branch returns straight after it.
				super.onActionModeStarted(mode);
				return;
			}
		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}

		super.onActionModeStarted(mode);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		try{
			// The sliding menu is toggled each time the system prepares the options menu, and true
			// is returned so the menu is still shown.
			AppUIUtil.toggleSlidingMenu();
		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret_value = true;

		try{
			// Item ids 1 to 5 here must match the ids checked in onOptionsItemSelected. Every item
			// has order Menu.FIRST, so they appear in the order they are added.
			MyAppMainPanel.downloadMenu = menu.add(Menu.NONE,1, Menu.FIRST+0,  " ");
			MyAppMainPanel.downloadMenu.setIcon(R.drawable.icon_actionbar_download);
			MyAppMainPanel.downloadMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// The spec item gets no icon here; its MyAppMainPanel.specMenu field lets other code
			// set it later.
			MyAppMainPanel.specMenu = menu.add(Menu.NONE,4, Menu.FIRST+0,  " ");
			MyAppMainPanel.specMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			MyAppMainPanel.readMenu = menu.add(Menu.NONE,3, Menu.FIRST+0,  MyUtil.fordit(R.string.Read));
			MyAppMainPanel.readMenu.setIcon(R.drawable.icon_actionbar_read);
			MyAppMainPanel.readMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			MyAppMainPanel.searchMenu = menu.add(Menu.NONE,2, Menu.FIRST+0,  MyUtil.fordit(R.string.Search_in_dictionaries));
			MyAppMainPanel.searchMenu.setIcon(R.drawable.icon_actionbar_search);
			MyAppMainPanel.searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			MyAppMainPanel.otherMenu = menu.add(Menu.NONE,5, Menu.FIRST+0,  MyUtil.fordit(R.string.Menu));
			MyAppMainPanel.otherMenu.setIcon(R.drawable.icon_actionbar_more);
			MyAppMainPanel.otherMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// If anything above throws, ret_value stays true and the menu is shown with whatever
			// items were added before the exception.
			ret_value = super.onCreateOptionsMenu(menu);

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}
		
		return ret_value;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	try{
    		if (item.getItemId() == android.R.id.home) {
    			// For the home button, the root panel is the category panel in the WORDZIEGO
    			// edition and the module panel otherwise. On the root panel home opens the sliding
    			// menu; on any other panel it acts as back.
    			boolean isMyModuleSubPanelLastOpened = AppConstants.isWORDZIEGO ? AppUIUtil.myAppMainPanel.isMyCategorySubPanelLastOpened() : AppUIUtil.myAppMainPanel.isMyModuleSubPanelLastOpened();
    			if(isMyModuleSubPanelLastOpened){
    				AppUIUtil.toggleSlidingMenu();
    			}else{
    				AppUIUtil.handleBackKey();
    			}
    			return false;
    			
    		} else if (item.getItemId() == 1){ //download
    			AppUIUtil.openAndLoadSearchSharedSubPanel();
    			return true;
    			
    		} else if (item.getItemId() == 2) { //search
    			AppUIUtil.openAndLoadSearchSubPanel();
    			return true;
    			
    		} else if (item.getItemId() ==  3) { //read
    			AppUIUtil.openAndLoadReadSubPanel();
    			return true;
    		
    		} else if (item.getItemId() ==  4) { //spec
    			// The spec item is dispatched to whichever of the three panel types is on top.
    			// With any other panel on top, the tap does nothing.
    			if(AppUIUtil.myAppMainPanel.isMyCategorySubPanelLastOpened()){
    				AppUIUtil.myCategorySubPanel.operation_SPEC_MENU();
    		
    			}else if(AppUIUtil.myAppMainPanel.isMyCategoryEditSubPanelLastOpened()){
    				AppUIUtil.myCategoryEditSubPanel.operation_SPEC_MENU();
    				
    			}else if(AppUIUtil.myAppMainPanel.isMyGameTeacherSubPanelLastOpened()){
    				// The cast is valid because the check above confirmed that the last stack
    				// panel is a game teacher panel.
    				MyGameTeacherSubPanel myGameTeacherSubPanel = (MyGameTeacherSubPanel) AppUIUtil.myAppMainPanel.getLastStackSubPanel();
    				myGameTeacherSubPanel.operation_SPEC_MENU();
    			}
    			
    			return false;
    			
    		} else if (item.getItemId() ==  5) { //ellipsis_other_menu
    			// Only the first panel type that matches gets the other-menu call. If none
    			// matches, the tap is still reported as handled.
    			if(AppUIUtil.myAppMainPanel.isMyLearnStartSubPanelLastOpened()){
    				AppUIUtil.myLearnStartSubPanel.operation_OTHER_MENU();
    					    			
    			}else if(AppUIUtil.myAppMainPanel.isMyLearnPlaySubPanelLastOpened()){
    				AppUIUtil.myLearnPlaySubPanel.operation_OTHER_MENU();
    				
    			}else if(AppUIUtil.myAppMainPanel.isMyLearnWriteSubPanelLastOpened()){
    				AppUIUtil.myLearnWriteSubPanel.operation_OTHER_MENU();
    				
    			}else if(AppUIUtil.myAppMainPanel.isMyLearnChooseSubPanelLastOpened()){
    				AppUIUtil.myLearnChooseSubPanel.operation_OTHER_MENU();
    				
    			}else if(AppUIUtil.myAppMainPanel.isMyLearnPairSubPanelLastOpened()){
    				AppUIUtil.myLearnPairSubPanel.operation_OTHER_MENU();
    				
    			}else if(AppUIUtil.myAppMainPanel.isMyLearnTellSubPanelLastOpened()){
    				AppUIUtil.myLearnTellSubPanel.operation_OTHER_MENU();
    				
    			} else if(AppUIUtil.myAppMainPanel.isMyLearnRecognizerSubPanelLastOpened()){
    				AppUIUtil.myLearnRecognizerSubPanel.operation_OTHER_MENU();

				} else if(AppUIUtil.myAppMainPanel.isMyCategoryEditSubPanelLastOpened()){
    				AppUIUtil.myCategoryEditSubPanel.operation_OTHER_MENU();
    			
    			}else if(AppUIUtil.myAppMainPanel.isMyDownloadSharedSubPanelLastOpened()){
    				AppUIUtil.myDownloadSharedSubPanel.operation_OTHER_MENU();
    			}
    			
    			return true;
    		}
    		
    		// Items that have a submenu return false so the system opens the submenu. Any other
    		// unknown item only shows its title as a toast.
    		if(item.hasSubMenu()){
    			return false;
    		}
    		
    		Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
    		return true;
    	}catch(Throwable tx){
    		MyUtil.msgError(tx);
    	}
    	
    	return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
			// Back is always consumed. With a focused read web view it goes back in the web
			// history; otherwise AppUIUtil.handleBackKey decides what happens.
			if((keyCode == KeyEvent.KEYCODE_BACK)) {
				if(AppUIUtil.myAppMainPanel.isMyReadSubPanelLastOpened() && AppUIUtil.myReadSubPanel.readWebViewHasFocus){
					AppUIUtil.myReadSubPanel.operation_WEBVIEW_GO_BACK();
				}else{
					AppUIUtil.handleBackKey();
				}
				return true;
			}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
				AppUIUtil.openAndLoadSearchSubPanel();
				return true;
				
			}else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK){
				// Play/pause and headset-hook keys toggle the player of the top stack panel, and
				// are consumed even when there is no panel or no player.
				MyStackSubPanelInterface stackSubPanel = AppUIUtil.myAppMainPanel.getLastStackSubPanel();
				
				if(stackSubPanel != null){
					MyPlayMp3 myPlayMp3 = stackSubPanel.getPlayMp3();

					if(myPlayMp3 != null){
						myPlayMp3.startOrPausePlay();
					}
				}
				
				return true;
				
			}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				boolean is_handled = true;
				
				boolean canShowUI = true;
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Volume keys always adjust STREAM_MUSIC and show the system volume UI, so they
				// change media volume whatever stream would be chosen by default.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, canShowUI ? AudioManager.FLAG_SHOW_UI : 0);
				
				return is_handled;
				
			}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				boolean is_handled = true;
				
				boolean canShowUI = true;
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, canShowUI ? AudioManager.FLAG_SHOW_UI : 0);
				
				return is_handled;
			}
			
			// The menu key is checked only after the other branches, and it toggles the sliding
			// menu instead of opening the options menu.
			if(keyCode == KeyEvent.KEYCODE_MENU){
				AppUIUtil.toggleSlidingMenu();				
				return true;
			}

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}
		
		// Keys that are not handled above, and any key whose handling threw an exception, fall
		// through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// Returning true for the up events of the keys handled in onKeyDown keeps super.onKeyUp
		// from also acting on them.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			return true;

		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			return true;
			
		}else if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK){
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		MyUtil.myToast("onLowMemory");

		super.onLowMemory();
	}

	/**
	 * Runs AppUIUtil.initApp on a background thread. Its result string is always "" and is not
	 * used.
	 */
	private class SplashScreenLoad extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute(){
		}
				
        @Override
        protected String doInBackground(String... params) {
        	try{
				AppUIUtil.initApp(null);
				
        	}catch(Throwable tx){
        		// If initialisation fails, the error is logged and shown in a dialog. Closing the
        		// dialog finishes the main activity and then ends the process through a posted
        		// System.exit(0).
        		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialogInterface, int i) {
        				AppUtil.mainAppContext.finish();
        				MyUtil.post(() -> System.exit(0));
					}
				};
				
				MyUtil.errorLog(tx);
				MyUtil.msgInfo(MyUtil.fordit("Error") +" !", MyUtil.getExceptionMessage(tx), dialogClickListener);
			}
    		
        	return "";
        } //doInBackground
 
        @Override
        protected void onPostExecute(String params) {
        }
    } //class SplashScreenLoad

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int []grantResults) {
		MyUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void makeHungarianTTS(){
		MyPlayMp3 myPlayMp3 = new MyPlayMp3(null, ".test.mp3", ".test2.mp3");

		MyUtil.postDelayed(new Runnable() {
			public void run() {

			}
		},5000);
	}

	public static void makeHungarianTTS(MyPlayMp3 myPlayMp3, final String langCode, final boolean is_jelen, final String testName){
		try{
			// initTTS is called with the given language before any synthesis, so curTTS is ready
			// for synthesizeToFile.
			myPlayMp3.initTTS(langCode, true);

			HashMap<String, String> ttsParams = new HashMap<String, String>();
			ttsParams.put("utteranceId", "uID");

			String fileName = MyDbUtil.getSdcardPath() + "/LanroTo/" + testName +"-mp3hoz.txt";
			MyVector fileVec = MyUtil.getFileInMyVector(fileName, "UTF-8", 0);
			for(int i=1;i<fileVec.size();i++){
				String curLine = (String) fileVec.get(i);

				MyVector curVec = MyUtil.myTokenize(curLine, "\t", true);
				if(curVec.size()<10){
					continue;
				}

				String wordCode = (String) curVec.get(0);

				String mp3File;
				if(is_jelen){
					// For example, with langCode "hu", testName "t" and word code "42", the base
					// file is wav/hu_TTS_t_42.wav, or wav/hu_ex_TTS_t_42.wav when is_jelen is
					// false.
					mp3File = MyDbUtil.getSdcardPath() + "/LanroTo" +"/wav/" +langCode +"_TTS_" +testName +"_" +wordCode +".wav";
				}else{
					mp3File = MyDbUtil.getSdcardPath() + "/LanroTo" +"/wav/" +langCode +"_ex_TTS_" +testName +"_" +wordCode +".wav";
				}

				File mp3_f = new File(mp3File);
				// A row is skipped when either the .wav or a .mp3 with the same base name already
				// exists, so a run that was stopped can be restarted without redoing finished
				// rows.
				if(mp3_f.exists()){
					continue;
				}

				File mp3_f2 = new File(MyUtil.getFileNameWithoutExtension(mp3File) +".mp3");
				if(mp3_f2.exists()){
					continue;
				}

				String us_word = (String) curVec.get(6);
				String us_word_ex = (String) curVec.get(8);
				// Columns 11 and 12 are optional. size()-1>=11 means the row has at least 12
				// fields, and a missing column becomes "".
				String us_word_es = curVec.size()-1>=11 ? (String) curVec.get(11) : "";
				String us_word_es_ex = curVec.size()-1>=12 ? (String) curVec.get(12) : "";
				String langCode2 = (String) curVec.get(9);

				// Non-breaking spaces are turned into ordinary spaces before trimming, so trim can
				// also remove them at the ends.
				us_word = MyUtil.replaceAll(us_word, "\u00A0", " ");
				us_word_ex = MyUtil.replaceAll(us_word_ex, "\u00A0", " ");
				us_word_es = MyUtil.replaceAll(us_word_es, "\u00A0", " ");
				us_word_es_ex = MyUtil.replaceAll(us_word_es_ex, "\u00A0", " ");

				us_word = us_word.trim();
				us_word_ex = us_word_ex.trim();
				us_word_es = us_word_es.trim();
				us_word_es_ex = us_word_es_ex.trim();

				// Column 8, used when is_jelen is true, and column 12, used otherwise, are split
				// into their numbered parts, and each part gets its own audio file.
				MyVector us_word_ex_vec = MyWordData.tokenizeNumberedText(us_word_ex, true);
				MyVector us_word_es_ex_vec = MyWordData.tokenizeNumberedText(us_word_es_ex, true);

				if(is_jelen){
					for(int sub_i=0;sub_i<us_word_ex_vec.size();sub_i++){
						String us_word_ex_line = (String) us_word_ex_vec.get(sub_i);

						us_word_ex_line = MyPlayMp3.getTextForTTS(us_word_ex_line);

						String mp3File_for_ex = mp3File;
						// The first part uses the base name, and part n after it gets "_n" before
						// ".wav". For example, the second part of hu_TTS_t_42.wav becomes
						// hu_TTS_t_42_2.wav.
						if(sub_i != 0){
							String rep_str = "_" +(sub_i+1);
							mp3File_for_ex = MyUtil.replaceAll(mp3File, ".wav", rep_str +".wav");
						}

						myPlayMp3.curTTS.synthesizeToFile(us_word_ex_line, ttsParams, mp3File_for_ex);

						// isSpeaking is polled every 100 ms until synthesis ends, then there is a
						// 300 ms pause before the next part.
						while(myPlayMp3.curTTS.isSpeaking()){
							Thread.currentThread().sleep(100);
						}

						Thread.currentThread().sleep(300);
					} //for sub_i

				}else{
					for(int sub_i=0;sub_i<us_word_es_ex_vec.size();sub_i++){
						String us_word_ex_line_es = (String) us_word_es_ex_vec.get(sub_i);

						us_word_ex_line_es = MyPlayMp3.getTextForTTS(us_word_ex_line_es);

						String mp3File_for_ex = mp3File;
						if(sub_i != 0){
							String rep_str = "_" +(sub_i+1);
							mp3File_for_ex = MyUtil.replaceAll(mp3File, ".wav", rep_str +".wav");
						}

						myPlayMp3.curTTS.synthesizeToFile(us_word_ex_line_es, ttsParams, mp3File_for_ex);

						while(myPlayMp3.curTTS.isSpeaking()){
							Thread.currentThread().sleep(100);
						}

						Thread.currentThread().sleep(300);
					} //for sub_i

				} //if-else

			}//for

			// Reached only after every row has been processed. Any exception stops the whole run
			// and is reported by msgError.
			MyUtil.msgInfo("makeHungarianTTS ready");

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}
	}

	/**
	 * First builds a set of known words. It then writes one or two dictionary matches for each new
	 * word in LanroTo/ESVJohn11-21.txt to LanroTo/ESVJohnXUJ_words.txt. The output is overwritten
	 * each time, not appended.
	 */
	public static void makeESVWordList(){
		BufferedWriter bufferedWriter = null;
		try{
			FileOutputStream fout = new FileOutputStream(MyDbUtil.getSdcardPath() + "/LanroTo/" +"ESVJohnXUJ_words.txt", false);
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(fout));

			// The set holds lowercased words and word codes, and both the filter and the write
			// step check against it. "john" and "a" are seeded so they never appear in the output.
			MyHashSet mySet = new MyHashSet();
			mySet.add("john".toLowerCase());
			mySet.add("a".toLowerCase());

			MyVector fileVec2 = new MyVector();
			fileVec2.add(MyDbUtil.getUserHomePath() +"/ESVJohnAll_words.txt");

			for(int fileTypei=0;fileTypei<fileVec2.size();fileTypei++){
				String fileName = (String) fileVec2.get(fileTypei);

				MyVector fileVec = MyUtil.getFileInMyVector(fileName, "UTF-8", -1);
				for(int i=0;i<fileVec.size();i++){
					String curLine = (String) fileVec.get(i);

					// Column 0 contributes the full entry, the part before "{", the part before
					// "(", and the comma-separated alternatives inside the brackets when there are
					// at least two. For example, "run (ran, runs)" adds "run (ran, runs)", "run",
					// "ran" and "runs".
					MyVector curVec = MyUtil.tokenize(curLine, "\t", true);
					if(curVec.size() == 0){
						continue;
					}

					String word_en = (String) curVec.get(0);
					if(word_en.startsWith("#")){
						continue;
					}

					mySet.add(word_en.toLowerCase());

					if(true){
						int clindex = word_en.indexOf("{");
						if(clindex != -1){
							word_en = word_en.substring(0,clindex).trim();
							mySet.add(word_en.toLowerCase());
						}
					}

					int lindex = word_en.indexOf("(");
					if(lindex != -1){
						int rindex = word_en.indexOf(")", lindex);

						// text inside the parentheses, the alternatives separated by commas
						String word_en_tmp = rindex != -1 ? word_en.substring(lindex+1, rindex) : "";
						mySet.add(word_en.substring(0,lindex).trim().toLowerCase());

						if(rindex!= -1){
							MyVector alternatv = MyUtil.tokenize(word_en_tmp, ",");
							if(alternatv.size()>1){
								for(int j=0;j<alternatv.size();j++){
									String word_sub_en = (String) alternatv.get(j);
									mySet.add(word_sub_en.trim().toLowerCase());
								}
							}
						}
					}//if(lindex != -1)

					// Column 3, when present and not empty, is also treated as known.
					if(curVec.size()>3){
						String word_en_ford = (String) curVec.get(3);
						if(!MyUtil.isEmpty(word_en_ford)){
							mySet.add(word_en_ford.toLowerCase());
						}
					}
				} //for line
			} //for fileTypei

			String fileName = MyDbUtil.getSdcardPath() + "/LanroTo/" +"ESVJohn11-21.txt";

			final int max_res_count = 10;
			final String copyStr = "\t";

			MyVector fileConVec = MyUtil.getFileInMyVector(fileName, "UTF-8", 0);
			for(int i=0;i<fileConVec.size();i++){
				String word_line2 = (String) fileConVec.get(i);

				// The line is split on whitespace, punctuation, dashes, quotes and brackets into
				// single words. Numbers and words already in the set are then skipped.
				String tokens2 = " ,.;/\\+%=|$#&@*\r\n\t\u00A0-\u2013\u00AD:?!'\"\u201E\u201D\u201C\u2026()[]<>{}\u00BB\u00AB\u00BF`\u2018\u2019\u201A\u201B\u2032\u2033\u2039\u203A\u2014\u037E\u0387";
				MyVector wordVec = MyUtil.tokenize(word_line2, tokens2, true);
				for(int wordi=0;wordi<wordVec.size();wordi++){
					String word = (String) wordVec.get(wordi);
					if(MyUtil.isNumberString(word) || mySet.contains(word.toLowerCase())){
						continue;
					}

					// Up to 10 candidate entries are fetched for the word, and each one is
					// initialised with initSearch before its fields are compared.
					MyVector resultVec = MyReadSubPanel.getWordDataForTranslate("en", word, max_res_count);
					for(int j=0;j<resultVec.size();j++){
						MyWordData myWordData = (MyWordData)resultVec.get(j);
						myWordData.initSearch(null, null);
					} //for j

					boolean is_or_remove = false;

					// Finds the first candidate with a numeric word code that matches the word and
					// moves it to position 0. A candidate matches if its us_word ends with one of
					// the endings from getSearchWithoutEndRagV, or equals the word with or without
					// "to", "a", "an" or "the" in front, or matches before "{" or "(" or one of
					// its bracketed alternatives.
					for(int j=0;j<resultVec.size();j++){
						MyWordData myWordData = (MyWordData)resultVec.get(j);

						if(!MyLearnUtil.isNumericWordCode(myWordData.word_code)){
							continue;
						}

						String us_word_tmp = myWordData.us_word;

						MyVector stringVec2 = MySearchThread.getSearchWithoutEndRagV("en", word);
						for(int vi2=0;vi2<stringVec2.size();vi2++){
							String endRag = (String) stringVec2.get(vi2);
							if(us_word_tmp.endsWith(endRag)){
								int max_end_rag_len = us_word_tmp.length()+2;

								if(max_end_rag_len > endRag.length()){
									us_word_tmp = us_word_tmp.substring(0,us_word_tmp.length()-endRag.length());

									is_or_remove = true;
									break;
								}
							}
						} //for vi2

						if(myWordData.us_word.equalsIgnoreCase(word) || myWordData.us_word.equalsIgnoreCase("to "+word) || myWordData.us_word.equalsIgnoreCase("a "+word)
								|| myWordData.us_word.equalsIgnoreCase("an "+word) || myWordData.us_word.equalsIgnoreCase("the "+word)){
							is_or_remove = true;

						}else{
							String us_word2 = myWordData.us_word;

							if(true){
								int clindex2 = us_word2.indexOf("{");
								if(clindex2 != -1){
									us_word2 = us_word2.substring(0,clindex2).trim();
								}
							}

							int lindex2 = us_word2.indexOf("(");
							if(lindex2 != -1){
								int rindex2 = us_word2.indexOf(")", lindex2);

								// text inside the parentheses, the alternatives separated by commas
								String word_en_tmp2 = rindex2 != -1 ? us_word2.substring(lindex2+1, rindex2) : "";
								if(us_word2.substring(0,lindex2).trim().equalsIgnoreCase(word)){
									is_or_remove = true;
								}

								if(rindex2 != -1){
									MyVector alternatv2 = MyUtil.tokenize(word_en_tmp2, ",");
									if(alternatv2.size()>1){
										for(int subi_alt=0;subi_alt<alternatv2.size();subi_alt++){
											String word_alt = ((String)alternatv2.get(subi_alt)).trim();

											if(word_alt.equalsIgnoreCase(word)){
												is_or_remove = true;
												break;
											}
										}
									}
								}//if(rindex2 != -1)
							}
						}

						// Moving the match to the front with removeAt and insertElementAt keeps
						// the order of the other candidates unchanged.
						if(is_or_remove){
							if(j != 0){
								resultVec.removeAt(j);
								resultVec.insertElementAt(myWordData, 0);
							}

							break;
						}
					} //for j

					MyWordData value1 = resultVec.size()>0 ? (MyWordData)resultVec.get(0) : null;
					MyWordData value2 = null;
					// A second candidate is dropped when its hu_word equals the first one's,
					// ignoring case, so the same translation is never written twice.
					if(resultVec.size()>1){
						value2 = (MyWordData)resultVec.get(1);
						if(value2.hu_word.equalsIgnoreCase(value1.hu_word)){
							value2 = null;
						}
					}

					// When only the second candidate has a numeric code, the two are swapped and
					// the match flag is cleared, so both lines are written.
					if(value2 != null && !MyLearnUtil.isNumericWordCode(value1.word_code) && MyLearnUtil.isNumericWordCode(value2.word_code)){
						MyWordData tmp = value2;
						value2 = value1;
						value1 = tmp;

						is_or_remove = false;
					}

					// The word is skipped if it, the chosen entry's us_word or word code, or the
					// second entry's us_word is already known. This stops the same entry from
					// being written again for other forms of the word.
					if(mySet.contains(word.toLowerCase())
							|| (value1 != null && (mySet.contains(value1.us_word.toLowerCase()) || mySet.contains(value1.word_code)))
							|| (value2 != null && mySet.contains(value2.us_word.toLowerCase()))){
						//nem szukseges
						continue;
					}

					if(value1 != null){
						mySet.add(value1.us_word.toLowerCase());
						mySet.add(value1.word_code);
					}
					mySet.add(word.toLowerCase());

					// Each output line is us_word, hu_word, word_code and the text word, separated
					// by tabs. A word with no candidate is written as "???" followed by the word.
					// The second candidate is added only when no match was found.
					if(value1 == null){
						bufferedWriter.write("???" +copyStr +word +"\t");
						bufferedWriter.write("\n");

					}else{
						bufferedWriter.write(value1.us_word +copyStr +value1.hu_word +copyStr +value1.word_code +copyStr +word);
						bufferedWriter.write("\n");

						if(!is_or_remove && value2 != null){
							bufferedWriter.write(value2.us_word +copyStr +value2.hu_word +copyStr +value2.word_code +copyStr +word);
							bufferedWriter.write("\n");
						}
					}
				}
			} //for i

			MyUtil.msgInfo("ready");

			bufferedWriter.flush();
			bufferedWriter.close();

		}catch(Throwable tx){
			MyUtil.msgError(tx);
		}finally{
			try{
				if(bufferedWriter != null){
					bufferedWriter.close();
				}
			}catch(Throwable tx2){
			}
		}
	}

	/**
	 * Logs every uncaught exception to the error log, then passes it on to the handler that was
	 * the default when this object was built, so the platform's normal crash handling still
	 * happens.
	 */
	public final class ThreadLogger implements Thread.UncaughtExceptionHandler {

		private Thread.UncaughtExceptionHandler defaultUEH;

		public ThreadLogger() {
			this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		}

		public void uncaughtException(final Thread t, final Throwable e) {
			MyUtil.errorLog(e);

			defaultUEH.uncaughtException(t, e);
		}
	}

}
