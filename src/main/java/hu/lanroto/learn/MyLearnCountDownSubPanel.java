/*
 * Shows a full-screen countdown of 3, 2, 1, GO and then leaves the panel, driving each step
 * through the MyPlayMp3 operation queue. loadLearnCountDownMainLayout inflates the layout, keeps a
 * reference to the counter TextView and fills playOperationV with alternating display Runnables
 * and "WAIT:1000" entries, ending with a goBack call. Each display step posts its text change to
 * the UI and then calls playNext, and the player's playNextPlus callback hands the next queued
 * entry to MyLearnUtil.interpretNextPlayOperation. When the panel is closed, it stops its own
 * player and restarts the player of the panel beneath it, if that panel has one.
 */
package hu.lanroto.learn;

import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.mp3.MyPlayMp3Interface;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.util.MyUtil;

public class MyLearnCountDownSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {
    /**
     * Stack that owns this panel; it is used for the top-of-stack check in
     * fillStackSubPanelTitleLayout, the refresh flag and the final goBack.
     */
    private MyStackMainPanel myStackMainPanel;
    /**Az aktuálisan megjelenített oldal címe*/
    public String curTitle="";
    /**Ha új szavak jöttek, refresh-elni kell erről a panelről!*/
    public boolean mustRefreshSubPanel=false;

    public TextView countDownTextView; // számláló

    // A visszaszámlálás lépéseit ütemező lejátszó
    public MyPlayMp3 myPlayMp3;


    // ---- Konstruktor programok ---- /

    public MyLearnCountDownSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
        super(activity);

        this.myStackMainPanel=myStackMainPanel;

        try {
            // Failures are reported through msgError instead of being thrown, so construction
            // always completes, and myPlayMp3 then stays null.
            myPlayMp3 = new MyPlayMp3(this, ".testCD.mp3", ".testCD.mp3");
        } catch (Throwable t) { MyUtil.msgError(t); }
    }




    // ---- Operációk ---- /

    /**Számláló megjelenítése 3-tól visszafelé, a végén visszalépés az előző panelre*/
    public void loadLearnCountDownMainLayout() throws Throwable {

        LinearLayout learnCountDownLL = SpecUtil.loadLayoutFromXML(R.layout.layout_learncountdown);
        // The title is cleared before fillStackSubPanelTitleLayout runs, so the action bar gets an
        // empty title.
        curTitle = "";
        fillStackSubPanelTitleLayout();

        // Képernyő ébren tartásának kikapcsolása
        SpecUtil.clearFlagKeepScreenOn();

        // A számláló szöveget tartalmazó TextView-ra mutató referencia
        countDownTextView = learnCountDownLL.findViewById(R.id.countDownTextView);

        // The layout is attached before the queue is started, and countDownTextView is already
        // assigned at this point, because the first queued Runnable writes to it.
        SpecUtil.addSubviewInCenter(this, learnCountDownLL);


        // A lejátszó utasításai: számláló lépések 1 mp várakozásokkal, végül visszalépés

        myPlayMp3.playOperationV.add((Runnable) () -> setCoundDown("3"));
        // Every display step is followed by a wait entry, so the queue runs as 3, wait, 2, wait,
        // 1, wait, GO, wait, then goBack: nine entries in all.
        myPlayMp3.playOperationV.add("WAIT:1000"); // 1 sec
        myPlayMp3.playOperationV.add((Runnable) () -> setCoundDown("2"));
        myPlayMp3.playOperationV.add("WAIT:1000"); // 1 sec
        myPlayMp3.playOperationV.add((Runnable) () -> setCoundDown("1"));
        myPlayMp3.playOperationV.add("WAIT:1000"); // 1 sec
        myPlayMp3.playOperationV.add((Runnable) () -> setCoundDown("GO"));
        myPlayMp3.playOperationV.add("WAIT:1000"); // 1 sec
        // This is the last entry and it calls goBack once the final wait ends; errors here are
        // reported rather than thrown, so they cannot stop the player's sequence.
        myPlayMp3.playOperationV.add(
                (Runnable) () -> {
                    try {
                        myStackMainPanel.goBack();
                    } catch(Throwable t) { MyUtil.msgError(t); }
                });

        // Megyünk az első utasítással és Play
        myPlayMp3.startAndPlayNext();
    }


    /**A számláló countDownTextView Label szövegének megjelenítése*/
    public void setCoundDown(String text) {
        // The text change is posted rather than run directly, so the view update happens on the
        // thread MyUtil.post targets, whatever thread the player called from.
        MyUtil.post(
                () -> {
                    try {
                        // The font shrinks with the text length to fit the label: "3" gives 150/1
                        // = 150 dip and "GO" gives 150/2 = 75 dip. An empty string would throw
                        // ArithmeticException, which the catch reports.
                        int fontSize = 150 / text.length();
                        countDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                        countDownTextView.setText(text);
                        // Advancing the queue only after the text is set is what moves the
                        // countdown on; without this call the sequence would stop at the first
                        // number.
                        myPlayMp3.playNext();
                    } catch(Throwable t) { MyUtil.msgError(t); }
                });
    }




    // ---- MyStackSub-es metódusok ---- /

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        // Only the panel on top of the stack may change the shared action bar and menus.
        if(!myStackMainPanel.isLastStackSubPanel(this)) {
            return; // nem mi vagyunk az aktuális LastStackSub
        }

        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        // Ikon menük lekapcsolása
        MyAppMainPanel.searchMenu.setVisible(false); // search-öt nem kell mutatni
        MyAppMainPanel.readMenu.setVisible(false); // read-öt nem kell mutatni
        MyAppMainPanel.specMenu.setVisible(false); // spec menüt nem kell mutatni
        MyAppMainPanel.downloadMenu.setVisible(false); // download menüt nem kell mutatni
        MyAppMainPanel.otherMenu.setVisible(false); // más menüt nem kell mutatni

        // The bar colour is set before the bar is hidden, so it takes effect whenever the bar is
        // shown again.
        SpecUtil.setActionBarColorResource(R.color.MyOrange2); // háttér szín

        // Actionbar elrejtése
        SpecUtil.hideActionBar();
    }

    @Override
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

    @Override
    public void checkRefreshSubPanel() throws Throwable {
        // Refreshes when either the stack-wide flag or this panel's own flag is set.
        if(myStackMainPanel.mustRefresh || mustRefreshSubPanel) {
            refreshSubPanel();
        }
    }

    @Override
    public void refreshSubPanel() throws Throwable {
        // A refresh here only clears this panel's flag, because the countdown has no word data to
        // reload.
        mustRefreshSubPanel=false;
    }

    @Override
    public void activateSubPanel() throws Throwable {
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
        // Ha fut a lejátszás, szüneteltetjük
        if(myPlayMp3.isPlaying()) {
            // Playback is paused only while it is running, so deactivating a panel that is already
            // paused or finished leaves the player as it is.
            myPlayMp3.pausePlay();
        }
    }

    @Override
    public void closeSubPanel() throws Throwable {
        // The player is stopped first so that no queued Runnable, such as the final goBack, fires
        // after the panel has closed.
        myPlayMp3.stopPlay();

        myPlayMp3.deleteTestFiles();

        // Ha az előző panelnek van lejátszója, azt újraindítjuk
        MyStackSubPanelInterface beforeLastStackSubPanel = AppUIUtil.myAppMainPanel.getBeforeLastStackSubPanel();
        // Only a panel below this one that has its own player is resumed; a panel whose getPlayMp3
        // returns null is skipped.
        if(beforeLastStackSubPanel!=null && beforeLastStackSubPanel.getPlayMp3()!=null) {
            // The restart is posted so that it runs after the current close handling has finished.
            MyUtil.post(
                    () -> {
                        try {
                            beforeLastStackSubPanel.getPlayMp3().startAndPlayNext();
                        } catch(Throwable t) { MyUtil.msgError(t); }
                    });
        }


    }

    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }

    @Override
    public void operation_NEXT() throws Throwable {
    }

    @Override
    public void operation_PREVIOUS() throws Throwable {
    }

    @Override
    public void changeNightMode() throws Throwable {
    }

    @Override
    public void changeOrientation(boolean isPortrait) throws Throwable {
    }

    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false; // nem kezeli
    }

    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false; // nem kezeli
    }




    // ---- MyPlayMp3 ---- /

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return myPlayMp3;
    }

    @Override
    public void startPlayPlus() {
    }

    @Override
    public void playNextPlus() throws Throwable {
        // The player calls this each time it needs the next step; interpreting the queued entry is
        // delegated to MyLearnUtil.
        MyLearnUtil.interpretNextPlayOperation(myPlayMp3);
    }

    @Override
    public void pausePlayPlus() {
    }

    @Override
    public void stopPlayPlus() {
    }

    public void loadNext() throws Throwable {
    }




    // ---- Billentyűk ---- /

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are forwarded to the current activity so they behave the same as on other
        // screens.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        // All other keys fall back to the default LinearLayout handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }


}
// class MyLearnCountDownSubPanel
