/*
 * Shows the list of completed group games as a sub panel in a stack of panels. Construction loads
 * the layout and sets the action bar. It then fills the list with game ids read from the system
 * database and shows a hint block when that list is empty. The adapter's sourceV vector holds the
 * list's data and is shared by loading, deletion and the hint logic, so each change to it is
 * followed by a list refresh and handleCommentLayout. The stack drives the panel through
 * checkRefreshSubPanel, activateSubPanel and the other interface hooks, and a reload happens only
 * after mustRefreshSubPanel is set.
 */
package hu.lanroto.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyAd;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyAlert;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

/**
 * Serves as its own content view: getStackSubPanelContentLayout returns this panel, and the loaded
 * layout is added into it.
 */
public class MyGameHistorySubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface
{

    // layout
    public MyGameHistoryResultListView gameHistoryResultListView;
    public TextView gameHistoryCommentTextView;
    public LinearLayout gameHistoryCommentLinearLayout;
    //

    public boolean mustRefreshSubPanel = false;
    /**
     * Action bar title, also returned by getStackSubPanelTitle; it stays empty until
     * loadGameHistoryMainLayout sets it.
     */
    public String curTitle = "";
    /**
     * Stack that owns this panel; it is asked whether this panel is the last one and whether a
     * stack-wide refresh is pending.
     */
    private MyStackMainPanel myStackMainPanel = null;

    /**
     * Banner ad view taken from the loaded layout and loaded in its own try block.
     */
    private AdView mAdView;

    private long lastSearchTime = 0;


    /**
     * Any failure while loading is reported with MyUtil.msgError and not thrown, so a panel can
     * exist with its list fields still null; activateSubPanel checks for that.
     */
    public MyGameHistorySubPanel(AppCompatActivity context,

                                 MyStackMainPanel myStackMainPanel)
    {
        super(context);
        try
        {
            this.myStackMainPanel = myStackMainPanel;

            //
            loadGameHistoryMainLayout();
            //
        }
        catch (Throwable e)
        {
            MyUtil.msgError(e);
        }
    }

    /**
     * Builds the panel in this order: inflate the layout, set the title and action bar, wire the
     * list, fill it, update the hint, add the layout to this view and finally load the ad.
     */
    public void loadGameHistoryMainLayout() throws Throwable
    {
        LinearLayout mainLL = null;

        //--------------------------------------------------
        {
            // curTitle is assigned before fillStackSubPanelTitleLayout is called, because that
            // method reads it for the action bar title.
            mainLL = SpecUtil.loadLayoutFromXML(R.layout.layout_game_history);

            //
            this.curTitle = MyUtil.fordit(R.string.Game_history);
            //
            this.fillStackSubPanelTitleLayout();
            //
            SpecUtil.clearFlagKeepScreenOn();
        }

        //
        gameHistoryResultListView = (MyGameHistoryResultListView) mainLL.findViewById(R.id.gameHistoryResultListView);
        gameHistoryResultListView.setLongClickable(true);
        gameHistoryResultListView.setDividerHeight(0);
        //
        gameHistoryResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    // Errors from handling a row click are reported here instead of escaping the
                    // listener.
                    operation_SELECT_ITEM(position);
                }
                catch (Throwable e)
                {
                    MyUtil.msgError(e);
                }
            }
        });


        // title
        gameHistoryCommentLinearLayout = (LinearLayout) mainLL.findViewById(R.id.gameHistoryCommentLinearLayout);
        gameHistoryCommentTextView = (TextView) mainLL.findViewById(R.id.gameHistoryCommentTextView);
        //

        fillListView();
        // Runs after fillListView, since it decides from the size of the freshly set sourceV.
        handleCommentLayout();

        //----------------------------------------------------
        {
            SpecUtil.addSubviewInCenter(this, mainLL);
        }
        //----------------------------------------------------

        // hirdetés -----------------------------------------------------
        {
            // The ad has its own try block, so an ad failure is reported without aborting the
            // panel, which is already in place by then.
            try
            {
                mAdView = mainLL.findViewById(R.id.adView);
                MyAd.loadAd(mAdView);
                MyAd.adVisibility(mAdView);
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        }
        // --------------------------------------------------------------
    }

    /**
     * Reads the learn games from the system database with the arguments 0 and false. It copies the
     * game_id of each row, in row order, into a new vector and assigns it as the adapter's
     * sourceV. An empty result gives an empty vector, never null. The refresh is synchronous
     * (myRefresh(false)), so the list is updated before the caller continues.
     */
    public void fillListView() throws Throwable
    {
        //
        {
            MyVector sourceV = new MyVector();
            MyDataStore learnDS = AppUtil.getSysDataDb().getLearnGames(0, false);
            // The column index is looked up once and reused for every row.
            int idx = learnDS.getColumnNumber("game_id");
            for (int i = 0; i < learnDS.getRowCount(); i++)
            {
                long game_id = learnDS.getLongValueAt(i, idx);
                sourceV.add(game_id);
            }
            gameHistoryResultListView.getMyAdapter().sourceV = sourceV;
            //---
            gameHistoryResultListView.myRefresh(false);
            //
        }
        //
    }

    /**
     * Shows the hint block only when sourceV has no entries; otherwise GONE removes it from the
     * layout so it takes no space.
     */
    public void handleCommentLayout()
    {
        if (this.gameHistoryResultListView.getMyAdapter().sourceV.size() == 0)
        {
            //
            this.gameHistoryCommentLinearLayout.setVisibility(LinearLayout.VISIBLE);
            //
            String wString = "";

            // The two hint texts are joined with a blank line between them.
            wString = wString + MyUtil.fordit(R.string.You_have_no_completed_group_games_yet_);
            wString = wString + "\n" + "\n";
            wString = wString + MyUtil.fordit(R.string.First__a_group_game_must_be_created_on_the_game_s_launch__teacher__tablet_phone__by_selecting_any_word_list___to_which_players__students__can_join_in_);

            //
            this.gameHistoryCommentTextView.setText(wString);
            //

        }
        else
        {
            this.gameHistoryCommentLinearLayout.setVisibility(LinearLayout.GONE);
        }
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable
    {
        return this;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable
    {

        // Only the last sub panel of the stack changes the action bar, so this call does nothing
        // while another panel is last.
        if (myStackMainPanel.isLastStackSubPanel(this) == false)
        {
            return;
        }

        // menu
        {
            // Sets the back icon and the title, and hides the search, read, spec, download and
            // other menus while this panel is last.
            AppUIUtil.myAppMainPanel.setActionBarTitle(this.curTitle);

            AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);
            //

            MyAppMainPanel.searchMenu.setVisible(false);
            MyAppMainPanel.readMenu.setVisible(false);
            MyAppMainPanel.specMenu.setVisible(false);
            MyAppMainPanel.downloadMenu.setVisible(false);
            MyAppMainPanel.otherMenu.setVisible(false);

            SpecUtil.setActionBarColorResource();
            SpecUtil.showActionBar();
        }
        //


    }

    //    --------------------------------------------------------------------------------------
    //---------------------------------------------------------
    public void itemOperatorChooser(final int position, final long quiz_id, final String item_name)
    {

        // Offers a Delete button and a cancel button. Delete goes through deleteGameWithDialog,
        // which asks for confirmation before removing anything, and quiz_id is passed on as the
        // game id.
        MyAlert alert = new MyAlert(MyUtil.fordit(R.string.Please_select_an_operation));
        //---------------------------------------------------------------
        {
            alert.addButton(MyUtil.fordit(R.string.Delete), () ->
            {
                deleteGameWithDialog(position, quiz_id, item_name);
            });
        }

        {
            alert.addCancelButton();
            alert.show();
        }

    }

    public void operation_SELECT_ITEM(final int position)
    {

    }

    //---
    public void deleteGameWithDialog(final int position, final long game_id, final String item_name)
    {

        // Runs only when the user confirms the question, which shows the item name in parentheses.
        // The entry at position is removed from sourceV first, then the database row is deleted
        // and the list is redrawn. Last, handleCommentLayout shows the hint if that was the only
        // game. position must still refer to the same entry as when the dialog opened.
        // refreshSubPanel reloads from the database here only if mustRefreshSubPanel is set.
        final DialogInterface.OnClickListener yesClick = (dialog, which) ->
        {
            try
            {
                // törlés
                gameHistoryResultListView.getMyAdapter().sourceV.removeAt(position);

                // SysDataDb
                {
                    //
                    AppUtil.getSysDataDb().deleteLearnGame(game_id, true);

                }
                //----------------------------------------------------------------

                //
                gameHistoryResultListView.myRefresh();
                //
                refreshSubPanel();
                //
                handleCommentLayout();
                //
            }
            catch (Throwable e)
            {
                MyUtil.msgError(e);
            }
        };

        //-------------------------------------VISSZAIGAZOLÁS-----------------------------------------
        MyUtil.msgYesNo(
                ""
                , MyUtil.fordit(R.string.Are_you_sure_you_want_to_delete_this_item_) + " (" + item_name + ")"
                , yesClick
                , null);

    }
    //---
//    --------------------------------------------------------------------------------------

    @Override
    public void changeNightMode() throws Throwable
    {


    }

    @Override
    public void changeOrientation(boolean isPortrait) throws Throwable
    {

    }

    @Override
    public String getStackSubPanelTitle() throws Throwable
    {
        return this.curTitle;
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable
    {
        return null;
    }

    @Override
    public void startPlayPlus()
    {

    }

    @Override
    public void playNextPlus() throws Throwable
    {

    }

    @Override
    public void pausePlayPlus()
    {

    }

    @Override
    public void stopPlayPlus()
    {

    }

    @Override
    public MyStackMainPanel getStackMainPanel()
    {
        return this.myStackMainPanel;
    }

    @Override
    public boolean canCloseSubPanel() throws Throwable
    {
        return true;
    }

    @Override
    public void closeSubPanel() throws Throwable
    {
    }


    @Override
    public void checkRefreshSubPanel() throws Throwable
    {

        // Either the stack-wide mustRefresh flag or this panel's own flag leads to
        // refreshSubPanel, but the reload inside it depends on mustRefreshSubPanel alone.
        if (myStackMainPanel.mustRefresh || mustRefreshSubPanel)
        {
            refreshSubPanel();
        }
    }

    @Override
    public void refreshSubPanel() throws Throwable
    {

        // When the flag is set, the list is reloaded and the hint updated. The flag is cleared in
        // every case, so later checks do nothing until it is set again.
        if (mustRefreshSubPanel)
        {
            fillListView();
            //
            handleCommentLayout();
        }

        mustRefreshSubPanel = false;
    }

    @Override
    public void activateSubPanel() throws Throwable
    {
        // The list is null if loading failed in the constructor.
        if (this.gameHistoryResultListView != null)
        {
            this.gameHistoryResultListView.myRefresh();
        }
    }

    @Override
    public void deactivateSubPanel() throws Throwable
    {
    }

    @Override
    public void operation_NEXT() throws Throwable
    {

    }

    @Override
    public void operation_PREVIOUS() throws Throwable
    {

    }

    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable
    {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Volume key presses are handed to the current activity's onKeyDown and its result is
        // returned; every other key gets the default LinearLayout handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {

            Activity activity = MyUtil.getCurActivity();
            return activity.onKeyDown(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {

            Activity activity = MyUtil.getCurActivity();
            return activity.onKeyDown(keyCode, event);
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }


    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {

        // Key releases are routed the same way as in onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {

            Activity activity = MyUtil.getCurActivity();
            return activity.onKeyUp(keyCode, event);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {

            Activity activity = MyUtil.getCurActivity();
            return activity.onKeyUp(keyCode, event);
        }
        else
        {
            return super.onKeyUp(keyCode, event);
        }


    }

    public void loadNext() throws Throwable
    {

    }

}
