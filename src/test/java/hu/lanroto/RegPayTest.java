/*
 * Tests registration and purchase around the paid FOOD list of module A1, and where the ads show.
 * foodOptions opens that list, and its options dialog with a purchase button shows the list is
 * still locked; registrationMenu picks an entry of the drawer's registration chooser by position;
 * answer waits for a message and closes it with its positive button. Entry 1 leads to the login,
 * after which entries 0 and 2 both end at the server's RegRoute.NO_LICENCE refusal, and the food
 * list stays locked after each.
 */
package hu.lanroto;

import static hu.lanroto.AppTestSupport.click;
import static hu.lanroto.AppTestSupport.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;

import hu.lanroto.learn.MyModuleCategorySubCategory;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.server.RegRoute;
import hu.lanroto.util.MyUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegPayTest {

    /**
     * Runs after every test to stop the server that AppTestSupport uses.
     */
    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void theRegistrationChooserEndsAtTheServersRefusalAndFoodStaysLocked() throws Throwable {
        AppTestSupport.startAppWithModule();
        // Before any registration the food list opens its locked options; the same check follows
        // each step below.
        foodOptions().dismiss();
        registrationMenu(1);
        AppTestSupport.login("kati@example.com", null, "titok");
        foodOptions().dismiss();
        // Once logged in, entry 0 and then entry 2 reach the server and come back with its
        // refusal.
        registrationMenu(0);
        refused();
        foodOptions().dismiss();
        registrationMenu(2);
        refused();
        foodOptions().dismiss();
    }

    @Test
    public void thePriceListOffersThePayModesAndAPurchaseEndsUnpaid() throws Throwable {
        AppTestSupport.startAppWithModule();
        // The login data button of the locked list's options logs in before the price list is
        // opened.
        click(foodOptions(), R.id.loginDataButton);
        AppTestSupport.login("kati@example.com", null, "titok");
        registrationMenu(3);
        Dialog prices = dialogWith(R.id.buyCancelButton);
        // The price list shows the A1 list at 990 HUF.
        assertTrue(texts(prices), texts(prices).contains("A1 - Beginner words") && texts(prices).contains("990 HUF"));
        first(prices, R.id.buyItemLinearLayout);
        // a Google and an Amazon buy: the pay mode chooser
        Dialog payModes = dialogWith(R.id.payMainLinearLayout);
        assertTrue(texts(payModes), texts(payModes).contains("Google") && texts(payModes).contains("Amazon"));
        // Choosing the first pay mode ends in a message naming the product a1_words, which is
        // closed with OK.
        first(payModes, R.id.payMainLinearLayout);
        answer("a1_words");

        // The purchase button still shows the price list, so the buy left the list unpaid.
        click(foodOptions(), R.id.purchaseButton);
        assertTrue(texts(dialogWith(R.id.buyCancelButton)).contains("A1 - Beginner words"));
        // Closes the price list and then the options.
        ShadowDialog.getLatestDialog().dismiss();
        foodOptions().dismiss();
    }

    @Test
    public void theSearchSharedListsAndHistoryPanelsHoldTheirAdShownInPortraitOnly() throws Throwable {
        AppTestSupport.startAppWithModule();
        AppUIUtil.openAndLoadSearchSubPanel();
        AppTestSupport.waitFor("the search panel", () -> AppUIUtil.mySearchSubPanel != null && AppUIUtil.mySearchSubPanel.isShown());
        // In portrait the search panel shows its ad.
        assertEquals(View.VISIBLE, ad(AppUIUtil.mySearchSubPanel).getVisibility());
        AppUIUtil.openAndLoadSearchSharedSubPanel();
        AppTestSupport.waitFor("the shared lists panel", () -> AppUIUtil.mySearchSharedSubPanel != null && AppUIUtil.mySearchSharedSubPanel.isShown());
        assertEquals(View.VISIBLE, ad(AppUIUtil.mySearchSharedSubPanel).getVisibility());

        // The "+land" qualifier turns the device to landscape for the panels opened after it.
        RuntimeEnvironment.setQualifiers("+land");
        AppUIUtil.openAndLoadGameHistorySubPanel();
        AppTestSupport.waitFor("the history panel", () -> AppUIUtil.myGameHistorySubPanel != null && AppUIUtil.myGameHistorySubPanel.isShown());
        // In landscape the history panel hides its ad as GONE, and no error log file was written
        // along the way.
        assertEquals(View.GONE, ad(AppUIUtil.myGameHistorySubPanel).getVisibility());
        assertFalse(AppTestSupport.errorLog(), new File(MyUtil.getErrorLogName()).exists());
    }

    private static AdView ad(View panel) {
        // Takes the panel's adView as the ads library's AdView.
        return (AdView) panel.findViewById(R.id.adView);
    }

    /** Clicks the first row of a dialog's list. */
    private static void first(Dialog dialog, int list) {
        ((ViewGroup) dialog.findViewById(list)).getChildAt(0).performClick();
        AppTestSupport.idle();
    }

    private static void refused() {
        // The server's refusal message is RegRoute.NO_LICENCE.
        answer(RegRoute.NO_LICENCE);
    }

    /** Waits for the message and closes it with its button. */
    private static void answer(String message) {
        // The wait ends once the latest dialog holds the message; that dialog is then an androidx
        // AlertDialog whose positive button closes it.
        AppTestSupport.waitFor(message, () -> AppTestSupport.dialogText().contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** Taps the paid list of A1: the options of a locked list show. */
    private static Dialog foodOptions() throws Throwable {
        // Opens the learn start page of FOOD in A1 directly; for this locked list that brings the
        // options dialog, found by its purchase button.
        AppUIUtil.startLearnStartSubPanel(new MyModuleCategorySubCategory("A1", "FOOD", "Étel és ital", null));
        return dialogWith(R.id.purchaseButton);
    }

    /** Opens the registration menu of the drawer and chooses its entry. */
    private static void registrationMenu(int entry) throws Throwable {
        // The chooser opens from the drawer, and chooseEntry picks its item by position.
        AppUIUtil.registrationChooser();
        AppTestSupport.chooseEntry(entry);
    }

    private static String texts(Dialog dialog) {
        // Reads every text of a dialog through its window's decor view.
        return AppTestSupport.texts(dialog.getWindow().getDecorView());
    }
}
