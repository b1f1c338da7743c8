/*
 * Shows a one-off message during learning, with an optional image, a title, a body text and a
 * button that returns through the stack panel. loadLearnMessageMainLayout inflates the layout,
 * sizes the image to the screen orientation, hides the image area when no URL is given, and shows
 * the title and body as HTML spans or as plain text. The panel has no player of its own, since
 * getPlayMp3 returns null. When it closes, it posts a startAndPlayNext to the player of the panel
 * beneath it, so any interrupted playback resumes.
 */
package hu.lanroto.learn;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import hu.lanroto.textstyle.MyDocument;
import hu.lanroto.util.MyUtil;

/**A MyLearnMessageSubPanel osztály a tanulás közben üzenetet jelenít meg (kép + cím + szöveg)*/
public class MyLearnMessageSubPanel extends LinearLayout implements MyStackSubPanelInterface, MyPlayMp3Interface {
    /**
     * Stack that owns this panel; it is used for the top-of-stack check, the shared refresh flag
     * and the button's goBack.
     */
    private MyStackMainPanel myStackMainPanel;
    /**Az aktuálisan megjelenített oldal címe*/
    public String curTitle="";
    /**Ha új szavak jöttek, refresh-elni kell erről a panelről!*/
    public boolean mustRefreshSubPanel=false;



    // ---- Konstruktor programok ---- /

    public MyLearnMessageSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
        super(activity);

        this.myStackMainPanel=myStackMainPanel;
    }





    // ---- Operációk ---- /


    /**Üzenet megjelenítő: kép, cím, szöveg és tovább gomb.
     * @param title A cím szövege
     * @param message Az üzenet szövege
     * @param imageUrl Az esetleges képfájl URL vagy lokális elérési útvonala
     */
    public void loadLearnMessageMainLayout(String title, String message, String imageUrl) throws Throwable {
        LinearLayout learnMessageLL = SpecUtil.loadLayoutFromXML(R.layout.layout_learnmessage);
        // The title is emptied before fillStackSubPanelTitleLayout, so the action bar shows no
        // title; the message title is rendered inside the layout instead.
        curTitle="";
        fillStackSubPanelTitleLayout();

        // Képernyő ébren tartásának kikapcsolása
        SpecUtil.clearFlagKeepScreenOn();

        // --- Made image if exist --- //
        LinearLayout imageLinearLayout = learnMessageLL.findViewById(R.id.imageLinearLayout);
        ImageView imageImageView = learnMessageLL.findViewById(R.id.imageImageView);
        {
            // In portrait, the image spans the shorter screen side at a 1.9:1 ratio; for example,
            // width 1080 px gives height (int)(1080/1.9) = 568 px.
            int width = SpecUtil.getScreenWidthInPxMin();
            int height = (int) (width/1.9);

            // In landscape, the longer side is used with a flatter 3.8:1 ratio; for example, 2280
            // px gives (int)(2280/3.8) = 600 px.
            if(!SpecUtil.isPortraitScreenOrientation()) {
                width = SpecUtil.getScreenHeightInPxMax();
                height = (int) (width/3.8);
            }

            SpecUtil.setLayoutWidthHeight(imageImageView, width, height);
            // The view is sized before the download so the image is fetched and fitted to the same
            // width and height; the resource from getCategoryResId("") is passed along for the
            // download.
            MyImageDownload.downloadAndFillImage(imageImageView, imageUrl, AppUIUtil.getCategoryResId(""), width, height);

            // Kép nélkül a kép layout elrejtése
            if(MyUtil.isEmpty(imageUrl)) {
                // The download runs even when the URL is empty, but the whole image area is then
                // removed from the layout, so it takes no space.
                imageLinearLayout.setVisibility(View.GONE);
            }
        }

        // Title TextView to display
        TextView titleTextView = learnMessageLL.findViewById(R.id.titleTextView);
        // Text recognised by isHtml is shown as styled spans through MyDocument.fromHtml; anything
        // else is set as plain text. The message below is handled the same way.
        if(MyUtil.isHtml(title)) {
            titleTextView.setText(MyDocument.fromHtml(title),TextView.BufferType.SPANNABLE);
        } else {
            titleTextView.setText(title);
        }


        // Message TextView to display
        TextView messageTextView = learnMessageLL.findViewById(R.id.descriptionTextView);
        if(MyUtil.isHtml(message)) {
            messageTextView.setText(MyDocument.fromHtml(message),TextView.BufferType.SPANNABLE);
        } else {
            messageTextView.setText(message);
        }

        // Button to next
        Button nextButton = learnMessageLL.findViewById(R.id.nextButton);

        // The listener calls goBack on the owning stack; a failure is reported, not thrown, so the
        // click handler never crashes.
        nextButton.setOnClickListener(
                event -> {
                    try {
                        // Vissza az előző SubPanelre
                        myStackMainPanel.goBack();
                    } catch(Throwable t) { MyUtil.msgError(t); }
                });



        // The content is added only after every child view has been filled, so the finished
        // message is centred in one step.
        SpecUtil.addSubviewInCenter(this, learnMessageLL);

    }




    // ---- MyStackSub-es metódusok ---- /

    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        // Only the top-of-stack panel may change the shared action bar and the menu visibility.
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

        // The bar colour differs from the countdown panel's orange; it is applied even though the
        // bar is hidden next.
        SpecUtil.setActionBarColorResource(R.color.MyWhite5); // háttér szín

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
        // Only the local flag is cleared, because there is no data here to reload.
        mustRefreshSubPanel=false;
    }

    @Override
    public void activateSubPanel() throws Throwable {
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
    }

    @Override
    public void closeSubPanel() throws Throwable {
        // Ha az előző panelnek van lejátszója, azt újraindítjuk
        MyStackSubPanelInterface beforeLastStackSubPanel=AppUIUtil.myAppMainPanel.getBeforeLastStackSubPanel();
        // Both checks are needed: there may be no panel below, or that panel may have no player.
        if(beforeLastStackSubPanel!=null && beforeLastStackSubPanel.getPlayMp3()!=null) {
            // The restart is posted so it runs after this panel's close has completed.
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
        // Returning null is what makes a panel closing on top of this one skip any player restart.
        return null; // nincs saját lejátszója
    }

    @Override
    public void startPlayPlus() {
    }

    @Override
    public void playNextPlus() throws Throwable {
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
        // Volume key presses are passed to the current activity rather than handled by this view.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        // Keys other than volume use the default LinearLayout handling.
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
// class MyLearnMessageSubPanel
