/*
 * Tests of the image search that the local server answers, used from two places. One is a list's
 * own image, where the search opens as a sub panel. The other is a row's image, where it opens in
 * a dialog over the row dialog. In both, a hit is chosen from the grid and confirmed in a select
 * dialog once it has loaded. The result is then checked in the system database, and for the list
 * also in the image file on disk. waitForHits ties each step to the number of rows in the grid
 * adapter's data store.
 */
package hu.lanroto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hu.lanroto.downloadimage.MyImageSearchSubPanel;
import hu.lanroto.learn.MyImageDownload;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.server.LocalServer;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Image search and select for a list, through the local server's image search. */
@RunWith(RobolectricTestRunner.class)
public class ImageSearchTest {

    @After
    public void stopServer() {
        AppTestSupport.stopServer();
    }

    @Test
    public void anImageFoundOnTheServerBecomesTheListsImage() throws Throwable {
        AppTestSupport.openOwnLists();
        AppTestSupport.newList("Pets", "");
        AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.imageImageView).performClick();
        AppTestSupport.waitFor("the image search", () -> AppTestSupport.topPanel() instanceof MyImageSearchSubPanel);
        MyImageSearchSubPanel panel = (MyImageSearchSubPanel) AppTestSupport.topPanel();
        waitForHits(panel, 4); // the empty search finds every image

        // The search for "cat" narrows the four hits down to one.
        panel.imageSearchEditText.setText("cat");
        panel.findViewById(R.id.imageSearchImageButton).performClick();
        waitForHits(panel, 1);
        ImageView thumbnail = panel.imageSearchGridView.getChildAt(0).findViewById(R.id.imageSearchItemImageButton);
        // The test waits until the thumbnail holds a decoded bitmap whose corner pixel is exactly
        // the served image's colour.
        AppTestSupport.waitFor("the thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF607080);
        // Position 0 selects the first, and here the only, hit; the view argument may be null
        // because the click listener is given it as it is.
        panel.imageSearchGridView.performItemClick(null, 0, 0);
        // The select dialog is found by its progress bar, and its OK button is enabled only after
        // the image has loaded.
        Dialog select = AppTestSupport.shownDialogWith(R.id.imageProgressBar);
        AppTestSupport.waitFor("the image", () -> select.findViewById(R.id.okButton).isEnabled());
        select.findViewById(R.id.okButton).performClick();
        AppTestSupport.idle();
        // Confirming closes the search panel and returns to the list's edit panel.
        assertEquals(AppUIUtil.myCategoryEditSubPanel, AppTestSupport.topPanel());

        AppTestSupport.menu(MyAppMainPanel.specMenu);
        // The custom list is read back from the database: the chosen image's name, its author and
        // its downloaded file must all be there.
        MyDataStore list = AppUtil.getSysDataDb().getLearnCategories("CUSTOM", null);
        assertEquals("Pixa-2.png", list.getStringValueAt(0, "image_url"));
        assertEquals("Placeholder cat (local server)", list.getStringValueAt(0, "image_author"));
        assertTrue(new File(MyImageDownload.getImageFileName("Pixa-2.png", true)).length() > 0);
    }

    @Test
    public void aRowImageIsPickedInADialogAndNoHitsOrNoServerAreSaid() throws Throwable {
        AppTestSupport.openOwnLists();
        AppTestSupport.newList("Pets", "");
        AppUIUtil.myCategoryEditSubPanel.findViewById(R.id.addRowButton).performClick();
        Dialog row = AppTestSupport.shownDialogWith(R.id.newRowLinearLayout);
        ((EditText) row.findViewById(R.id.enSearchWordEditText)).setText("dog");
        ((EditText) row.findViewById(R.id.huSearchWordEditText)).setText("kutya");
        row.findViewById(R.id.imageImageView).performClick();
        Dialog search = AppTestSupport.shownDialogWith(R.id.imageSearchGridView);
        // Inside the dialog, the search panel is the grandparent of its grid view.
        MyImageSearchSubPanel panel = (MyImageSearchSubPanel) search.findViewById(R.id.imageSearchGridView).getParent().getParent();
        waitForHits(panel, 1);
        // The search starts from the row's English word, so its first search already finds the one
        // dog image.
        assertEquals("dog", panel.imageSearchEditText.getText().toString());

        panel.imageSearchEditText.setText("zebra");
        panel.findViewById(R.id.imageSearchImageButton).performClick();
        waitForHits(panel, 0);
        // A search with no hits is reported by a toast reading "Hit(s): 0", read from the app's
        // own toast text view.
        AppTestSupport.waitFor("no hits said", () -> ShadowToast.getLatestToast() != null && "Hit(s): 0".contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_TextView)).getText()));

        // With the server stopped, the same search shows the connection error message, which is
        // closed with OK.
        LocalServer.stop();
        panel.findViewById(R.id.imageSearchImageButton).performClick();
        String message = MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_);
        AppTestSupport.waitFor("the error message", () -> AppTestSupport.dialogText().contains(message));
        AppTestSupport.tap("OK");

        AppTestSupport.startServer();
        panel.imageSearchEditText.setText("dog");
        panel.findViewById(R.id.imageSearchImageButton).performClick();
        waitForHits(panel, 1);
        panel.imageSearchGridView.performItemClick(null, 0, 0);
        Dialog select = AppTestSupport.shownDialogWith(R.id.imageProgressBar);
        AppTestSupport.waitFor("the image", () -> select.findViewById(R.id.okButton).isEnabled());
        select.findViewById(R.id.okButton).performClick();
        AppTestSupport.idle();
        // Confirming the image closes only the search dialog, and the row dialog stays open to be
        // saved with OK.
        assertTrue(!search.isShowing() && row.isShowing());
        row.findViewById(R.id.okButton).performClick();
        AppTestSupport.menu(MyAppMainPanel.specMenu);
        // The first detail row of the custom list gives the new word's code, and the image stored
        // for that word must be the dog hit.
        String word = AppUtil.getSysDataDb().getLearnCategoryDetails("CUSTOM", null, null, true).getStringValueAt(0, "word_code");
        assertEquals("Pixa-1.png", AppUtil.getSysDataDb().getLearnWordExts(word).getStringValueAt(0, "image_url"));
    }

    private static void waitForHits(MyImageSearchSubPanel panel, int hits) {
        // sourceDS is null until a search has finished, so waiting for 0 hits still needs a
        // finished empty result, not the absence of any search.
        AppTestSupport.waitFor(hits + " images", () -> panel.imageSearchGridView.getMyAdapter().sourceDS != null
                && panel.imageSearchGridView.getMyAdapter().sourceDS.getRowCount() == hits);
    }
}
