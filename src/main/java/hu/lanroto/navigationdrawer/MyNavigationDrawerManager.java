/*
 * Wires the activity's drawer layout to the menu scroll view and drives both. The constructor
 * finds the two views in the current activity, initialises the scroll view with this manager and
 * the main panel as click listener, and sets the swipe lock. toggleSlidingMenu sizes the menu and
 * refills it through fillSlidingMenu before opening it, then flips the drawer in a posted task.
 * The open, close and query methods all act on the left drawer.
 */
package hu.lanroto.navigationdrawer;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import hu.lanroto.R;
import hu.lanroto.prgutil.AppConstants;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.reg.MyRegUtil;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.util.MyUtil;

public class MyNavigationDrawerManager
{               
    private DrawerLayout                   mNavigationDrawerLayout;
    private MySlidingMenuScrollView        mNavigationDrawerScrollView;

    public MyNavigationDrawerManager()
    {
        // Needs a current activity whose layout holds drawer_layout and left_drawer; left_drawer
        // must be a MySlidingMenuScrollView or the cast fails.
        mNavigationDrawerLayout = (DrawerLayout)MyUtil.getCurActivity().findViewById(R.id.drawer_layout);
        mNavigationDrawerScrollView = ((MySlidingMenuScrollView)MyUtil.getCurActivity().findViewById(R.id.left_drawer));
        // myInit must run before any menu item is added, since it creates the inner layout that
        // fillSlidingMenu writes into.
        mNavigationDrawerScrollView.myInit(this, AppUIUtil.myAppMainPanel);    
        
        mNavigationDrawerLayout.setDrawerShadow(R.drawable.design_drawer_shadow, Gravity.START);
        // the drawer can only be swiped closed, not opened by a swipe
        mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mNavigationDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {            
            @Override public void onDrawerStateChanged(int newState) { }            
            @Override public void onDrawerSlide(View view, float slideOffset) { }
            // Unlocking while open lets the user swipe the drawer closed; closing locks it again
            // so a swipe cannot reopen it.
            @Override public void onDrawerOpened(View view) 
            { 
                mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }                        
            @Override public void onDrawerClosed(View view) 
            { 
                mNavigationDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });
    }

    public boolean isMenuShowing()
    {
        return mNavigationDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }
        
    public void showContent()
    {
        mNavigationDrawerLayout.closeDrawer(Gravity.LEFT);
    }
    
    public void showMenu()
    {
        mNavigationDrawerLayout.openDrawer(Gravity.LEFT);
    }        
    
    /**
     * Clears and rebuilds every entry, so it can run on each opening to refresh labels and counts.
     * Each button's action command string, such as .SETTINGS, is what the click listener receives.
     * Group headers are HTML, separators of height 3 sit under headers, and separators of height 1
     * follow most buttons.
     */
    public void fillSlidingMenu() throws Throwable
    {                    
        mNavigationDrawerScrollView.removeAllMenus();    
        mNavigationDrawerScrollView.addGroupView("<b>" + AppUtil.getProgramNameStr() + "  v" + MyRegUtil.getProgramVersion() + "a" + "</b>");
        mNavigationDrawerScrollView.addLineView(3);
        
        if (!AppConstants.isWORDZIEGO)
        {
            mNavigationDrawerScrollView.addButtonView(R.drawable.icon_menu_search, MyUtil.fordit(R.string.Search_in_dictionaries), ".SEARCH_PANEL");
            mNavigationDrawerScrollView.addLineView(1);
        }
        
        mNavigationDrawerScrollView.addButtonView(R.drawable.icon_menu_download, MyUtil.fordit(R.string.Download_shared_word_lists_quizzes), ".SEARCHSHARED_PANEL");
        mNavigationDrawerScrollView.addLineView(1);
        mNavigationDrawerScrollView.addButtonView(R.drawable.icon_tab_activity2, MyUtil.fordit(R.string.Game_history), ".GAMEHISTORY_PANEL");
        mNavigationDrawerScrollView.addLineView(1);
        // The Read entry appears only on Lollipop and later, and only when isWORDZIEGO is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        if (!AppConstants.isWORDZIEGO)
        {
            mNavigationDrawerScrollView.addButtonView(R.drawable.icon_actionbar_read, MyUtil.fordit(R.string.Read), ".READ_PANEL");
            mNavigationDrawerScrollView.addLineView(1);
        }
        }
        
        
        mNavigationDrawerScrollView.addGroupView("<b>" + MyUtil.fordit(R.string.Tools) + "</b>");
        mNavigationDrawerScrollView.addLineView(3);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getLanguageIcon(), MyUtil.fordit(R.string.Interface_language) + " (Language)", ".LANGUAGE");
        mNavigationDrawerScrollView.addLineView(1);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getRegistrationIcon(), MyUtil.fordit(R.string.Registration__and_activation_), ".MY_DATA");
        mNavigationDrawerScrollView.addLineView(1);
        
        // If the first count is 0, the count with both flags false is tried instead. A failure is
        // reported and keeps the count reached so far, so a badge appears only for a positive
        // number.
        int syncCount = 0;
        try
        {
            syncCount = MySyncDisplayThread.getSyncUploadCount();
    	    if (syncCount == 0)
    	    {            
    	        syncCount = MySyncDisplayThread.getSyncUploadCount(false, false);
    	    }
        }
        catch (Throwable th)
        {
    	    MyUtil.msgError(th);
        }
        // The label gets an extra marker while MySyncDisplayThread.currentThread is non-null.
        mNavigationDrawerScrollView.addButtonView(SpecUtil.getSyncIcon(), MyUtil.fordit(R.string.Synchronization) + (MySyncDisplayThread.currentThread != null ? " ..!!.." : ""),
        		".SYNC_MENU", null, syncCount <= 0 ? "" : "" + syncCount, null);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getSettingsIcon(), MyUtil.fordit(R.string.Settings), ".SETTINGS");
        mNavigationDrawerScrollView.addLineView(1);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getAboutIcon(), MyUtil.fordit(R.string.About), ".ABOUT_PANEL");
        mNavigationDrawerScrollView.addLineView(1);
                
        // A failing unread-count lookup is reported and leaves 0, which shows no badge.
        int blogCount = 0;
        try
        {
            blogCount = AppUtil.getSysDataDb().getBlogUnreadCount();
        }
        catch (Throwable th)
        {
            MyUtil.msgError(th);
        }                
        mNavigationDrawerScrollView.addButtonView(SpecUtil.getBlogIcon(), MyUtil.fordit(R.string.Blog) + ", " + MyUtil.fordit(R.string.News).toLowerCase(), ".BLOG_PANEL",  
                null, blogCount <= 0 ? "" : "" + blogCount, null);
        mNavigationDrawerScrollView.addLineView(1);
                
        mNavigationDrawerScrollView.addButtonView(SpecUtil.getInternetIcon(), MyUtil.fordit(R.string.Website), ".HOMEPAGE");
        mNavigationDrawerScrollView.addLineView(1);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getFacebookIcon(), MyUtil.fordit("Facebook"), ".FACEBOOK");
        mNavigationDrawerScrollView.addLineView(1);

        mNavigationDrawerScrollView.addButtonView(SpecUtil.getExitIcon(), MyUtil.fordit(R.string.Exit), ".EXIT_PANEL");
        mNavigationDrawerScrollView.addLineView(1);        
    }
            
    /**
     * Does nothing until the system data database exists. Pausing playback and hiding the keyboard
     * have their own guard, so a failure there is reported without blocking the toggle.
     */
    public void toggleSlidingMenu()
    {                      
        try
        {
            if (AppUtil.getSysDataDb() == null)
                return;
            
            try
            {
                if (AppUIUtil.myAppMainPanel != null)
                    AppUIUtil.myAppMainPanel.pausePlay();
                SpecUtil.hideKeyboard();
            }
            catch (Throwable th)
            {
                MyUtil.msgError(th);
            }
                        
            // Sizing and refilling happen only when the drawer is about to open, so the menu shows
            // current data.
            if (!this.isMenuShowing())
            {
                // Width is the screen width less 60 dp, kept between 240 and 320 dp. A 360 dp
                // screen gives 300, a 320 dp screen gives 260, and a 600 dp screen is capped at
                // 320.
                float menuWidth = SpecUtil.getScreenWidthInDp() - 60;
                if (menuWidth < 240)
                    menuWidth = 240;
                if (menuWidth > 320)
                    menuWidth = 320;
                
                ViewGroup.LayoutParams menuParams = mNavigationDrawerScrollView.getLayoutParams();
                menuParams.width = SpecUtil.dpToPx(menuWidth);
                mNavigationDrawerScrollView.setLayoutParams(menuParams);
                
                // The scroll offset is saved before the rebuild and restored in a posted task that
                // runs after the new items are added, so reopening keeps the user's position.
                int scrollPos = 0;
                if (mNavigationDrawerScrollView != null)
                    scrollPos = mNavigationDrawerScrollView.getScrollY();                                    
                
                fillSlidingMenu();
                
                if (scrollPos > 0)
                {
                    final int finalScrollPos = scrollPos;
                    MyUtil.post(() -> 
                    {
                        try
                        {
                            mNavigationDrawerScrollView.scrollTo(0, finalScrollPos);
                        }
                        catch (Throwable th)
                        {
                            MyUtil.msgError(th);
                        }
                    });
                }
            }
            
            // The open-or-close decision is made inside the posted task, so it uses the drawer
            // state at the time the task runs.
            MyUtil.post(() -> 
            {
                try
                {
                    if (isMenuShowing())
                        showContent();
                    else
                        showMenu();
                }
                catch (Throwable th)
                {
                    MyUtil.msgError(th);
                }
            });
        }
        catch (Throwable th)
        {
            MyUtil.msgError(th);
        }
    }        
}
