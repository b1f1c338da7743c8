/*
 * Acts as the app's root stack panel: it passes audio commands to the player of every stacked
 * sub-panel, styles the support action bar, raises refresh flags on the sub-panel objects held as
 * static fields of AppUIUtil, and turns toolbar button clicks into navigation calls. The headset,
 * phone-call and screen receivers reach this panel through AppUIUtil.myAppMainPanel and its last
 * stacked sub-panel. Refreshing here only sets flags; the reload is left to whatever later reads
 * mustRefresh and mustRefreshSubPanel.
 */
package hu.lanroto;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.dialogs.MyAboutDialog;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.MyHomePageUtil;
import hu.lanroto.setting.MySettingActivity;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyToolBarButton;
import hu.lanroto.util.MyUtil;

@SuppressWarnings({"serial"})

public class MyAppMainPanel extends MyStackMainPanel implements View.OnClickListener {
	
	// Ids 1 to 5 for the options menu entries; this class does not read them itself.
	public static final int		OPTIONS_MENU_DOWNLOAD		= 1;
	public static final int		OPTIONS_MENU_SEARCH			= 2;
	public static final int		OPTIONS_MENU_READ			= 3;
	public static final int		OPTIONS_MENU_SPEC			= 4;
	public static final int		OPTIONS_MENU_OTHER			= 5;

	// These are static, so every panel instance shares them; they start null and nothing in this
	// class assigns them.
	public static MenuItem		searchMenu					= null;
	public static MenuItem		downloadMenu				= null;
	public static MenuItem		readMenu					= null;
	public static MenuItem		specMenu					= null;
	public static MenuItem		otherMenu					= null;

	public MyAppMainPanel(AppCompatActivity parentActivity) throws Throwable {
		super(parentActivity);
	}

	@Override
	public void checkRefreshPanel() throws Throwable {
		super.checkRefreshPanel();
	}

	@Override
	public void changeNightMode() throws Throwable {
		super.changeNightMode();
	}

	@Override
	public void fillTitleStackLayout() throws Throwable {
	}

	// Visits every index below the current sub-panel count and stops each player it finds,
	// skipping null sub-panels and sub-panels without a player, so an empty stack does nothing.
	public void stopPlay() throws Throwable {
		for (int i = 0; i < getStackSubPanelCount(); i++) {
			MyStackSubPanelInterface stackSubPanelPictureCheckPanelInterface = getStackSubPanel(i);

			if (stackSubPanelPictureCheckPanelInterface != null) {
				if (stackSubPanelPictureCheckPanelInterface.getPlayMp3() != null)
					stackSubPanelPictureCheckPanelInterface.getPlayMp3().stopPlay();
			}
		}
	}

	// Same walk as stopPlay, but asks each player to delete its test files.
	public void deleteTestFiles() throws Throwable {
		for (int i = 0; i < getStackSubPanelCount(); i++) {
			MyStackSubPanelInterface stackSubPanelPictureCheckPanelInterface = getStackSubPanel(i);

			if (stackSubPanelPictureCheckPanelInterface != null) {
				if (stackSubPanelPictureCheckPanelInterface.getPlayMp3() != null)
					stackSubPanelPictureCheckPanelInterface.getPlayMp3().deleteTestFiles();
			}
		}
	}

	// Same walk again, pausing each player instead of stopping it; the receivers resume playback
	// through the player's startOrPausePlay.
	public void pausePlay() throws Throwable {
		for (int i = 0; i < getStackSubPanelCount(); i++) {
			MyStackSubPanelInterface stackSubPanelPictureCheckPanelInterface = getStackSubPanel(i);

			if (stackSubPanelPictureCheckPanelInterface != null) {
				if (stackSubPanelPictureCheckPanelInterface.getPlayMp3() != null)
					stackSubPanelPictureCheckPanelInterface.getPlayMp3().pausePlay();
			}
		}
	}
	
	public void setActionBarTitle(String title) {
		Spannable text = new SpannableString(title);
		// The span runs from index 0 to the text length, so a title such as "Search" is white from
		// 0 to 6 whatever colour the theme would give it.
		text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		this.parentActivity.getSupportActionBar().setTitle(text);
	}
	
	public void setActionBarIcon(int icon) {
		// icon is a drawable resource id shown in place of the home/up arrow.
		this.parentActivity.getSupportActionBar().setHomeAsUpIndicator(icon);
	}
	
	public void mustRefreshAll() {
		// Marks this panel first, then each of the fifteen AppUIUtil sub-panels that exists; a
		// null entry is skipped.
		this.mustRefresh = true;

		if (AppUIUtil.myModuleSubPanel != null)
			AppUIUtil.myModuleSubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myModuleCategorySubPanel != null)
			AppUIUtil.myModuleCategorySubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myCategorySubPanel != null)
			AppUIUtil.myCategorySubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myCategoryEditSubPanel != null)
			AppUIUtil.myCategoryEditSubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myLearnPlaySubPanel != null)
			AppUIUtil.myLearnPlaySubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myLearnWriteSubPanel != null)
			AppUIUtil.myLearnWriteSubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myLearnChooseSubPanel != null)
			AppUIUtil.myLearnChooseSubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myLearnPairSubPanel != null)
			AppUIUtil.myLearnPairSubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myLearnTellSubPanel != null)
			AppUIUtil.myLearnTellSubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.myLearnRecognizerSubPanel != null)
			AppUIUtil.myLearnRecognizerSubPanel.mustRefreshSubPanel = true;
		
		if (AppUIUtil.mySearchSubPanel != null)
			AppUIUtil.mySearchSubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.mySearchSharedSubPanel != null)
			AppUIUtil.mySearchSharedSubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myDownloadSharedSubPanel != null)
			AppUIUtil.myDownloadSharedSubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myGameHistorySubPanel != null)
			AppUIUtil.myGameHistorySubPanel.mustRefreshSubPanel = true;

		if (AppUIUtil.myReadSubPanel != null)
			AppUIUtil.myReadSubPanel.mustRefreshSubPanel = true;
	}
	
	@Override
	public void onClick(View arg0) {
		try {
			// Stays null for any view that is not a MyToolBarButton, so no branch below matches
			// and the click is ignored.
			String actionCommand = null;

			if (arg0 instanceof MyToolBarButton)
				actionCommand = ((MyToolBarButton) arg0).actionCommand;

			// Commands must match exactly, leading dot included; an unknown command falls through
			// every branch and does nothing.
			if (".EXIT_PANEL".equals(actionCommand))
				AppUIUtil.windowClosing(true, null);
			else if (".HOMEPAGE".equals(actionCommand))
				MyUtil.callInternetBrowser(MyHomePageUtil.getMyHomePage(true));
			else if (".FACEBOOK".equals(actionCommand))
				MyUtil.callInternetBrowser(MyHomePageUtil.getMyFacebook());
			else if (".LANGUAGE".equals(actionCommand))
				AppUIUtil.languageChooser();
			else if (".MY_DATA".equals(actionCommand))
				AppUIUtil.registrationChooser();
			else if (".SYNC_MENU".equals(actionCommand))
				AppUIUtil.syncChooser();
			else if (".SEARCH_PANEL".equals(actionCommand))
				AppUIUtil.openAndLoadSearchSubPanel();
			else if (".READ_PANEL".equals(actionCommand))
				AppUIUtil.openAndLoadReadSubPanel();
			else if (".SEARCHSHARED_PANEL".equals(actionCommand))
				AppUIUtil.openAndLoadSearchSharedSubPanel();
			else if (".GAME_PANEL".equals(actionCommand))
				AppUIUtil.openAndLoadGameStudentSubPanel();
			else if (".GAMEHISTORY_PANEL".equals(actionCommand))
				AppUIUtil.openAndLoadGameHistorySubPanel();
			else if (".ABOUT_PANEL".equals(actionCommand)) {
				// The about dialog is built on the shared current context, not on this panel's
				// parent activity.
				MyAboutDialog dialog = new MyAboutDialog(MyUtil.curContext);
				dialog.show();
			}
			else if (".SETTINGS".equals(actionCommand)) {
				// Settings open as a separate activity, launched from the current activity.
				Intent intent = new Intent(MyUtil.getCurActivity(), MySettingActivity.class);
				MyUtil.getCurActivity().startActivity(intent);
			}
			else if (".BLOG_PANEL".equals(actionCommand))
				AppUIUtil.openBlogWindow();
		}
		catch (Throwable t) {
			// A failure in any handler goes to MyUtil.msgError instead of escaping the click
			// callback.
			MyUtil.msgError(t);
		}
	}
}
