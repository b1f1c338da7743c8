/*
 * Runs an image search screen. loadImageSearchSubPanel wires the search field, buttons and result
 * grid, then starts the first search. operation_START_SEARCH builds a request URL and parses the
 * XML reply into a MyImageSearchDataStore. It then posts a grid update that either replaces the
 * adapter's data or appends a page. Reaching the end of the grid calls operation_SEARCH_CONTINUE
 * for the next page, and a non-null searchRunnable marks a request in flight. Tapping a cell opens
 * MyImageSearchSelectDialog, whose result is forwarded to the caller's callback before the panel
 * closes itself; with a null stack the panel works inside a dialog.
 */
package hu.lanroto.downloadimage;

import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.downloadshared.MySearchSharedThread;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.search.MyEditTextX;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;

public class MyImageSearchSubPanel extends LinearLayout implements MyStackSubPanelInterface {

    private MyStackMainPanel myStackMainPanel;
    public String curTitle = "";

    public EditText imageSearchEditText;
    public MyEditTextX imageSearchEditTextX;

    public MyImageSearchResultGridView imageSearchGridView;

    /**
     * Index of the next row to request. Each page's row count advances it, and a new search resets
     * it to 0.
     */
    public int fromRow = 0;
    /**
     * Page size sent as count; only a page of exactly this many rows is taken to mean more may
     * follow.
     */
    public int maxCount = 40;
    /**
     * Term of the last parsed reply, reused for follow-up pages so edits in the field don't change
     * them.
     */
    public String lastSearch;
    /**
     * Time of the last follow-up request, used to throttle onScroll; it starts at 0, so the first
     * check passes.
     */
    private long lastSearchTime;
    /**
     * Rows of the most recent page only; the adapter's sourceDS holds the accumulated list.
     */
    private MyImageSearchDataStore resultDS;
    /**
     * Non-null while a request is under way, and operation_SEARCH_CONTINUE returns early while it
     * is set. It is reset after the grid update or when the request fails.
     */
    private Runnable searchRunnable;

    private ImageButton imageSearchImageButton;
    private ImageButton cancelImageButton;

    /**
     * Caller's callback, invoked through the wrapper built in operation_SELECT_ITEM when the
     * preview dialog confirms.
     */
    private MyImageSearchSelectDialogInterface imageSelectRunnable;
    /**
     * Optional; run when the panel closes itself, e.g. to dismiss a hosting dialog.
     */
    private Runnable closeRunnable;


    /**
     * myStackMainPanel may be null, which is the dialog-hosted case. loadImageSearchSubPanel must
     * be called afterwards to build the views.
     */
    public MyImageSearchSubPanel(AppCompatActivity activity, MyStackMainPanel myStackMainPanel) {
        super(activity);

        this.myStackMainPanel = myStackMainPanel;
    }


    /**
     * Must run before any search, because it creates the views that operation_START_SEARCH and the
     * listeners use.
     */
    public void loadImageSearchSubPanel(String lang,
                                        String word,
                                        MyImageSearchSelectDialogInterface imageSelectRunnable,
                                        Runnable closeRunnable) throws Throwable {
        this.imageSelectRunnable = imageSelectRunnable;
        this.closeRunnable = closeRunnable;

        curTitle = MyUtil.fordit(R.string.Pick_image)
                + " - "
                + "Pixabay.com"
        ;

        // Changes the action bar only when this panel is on a stack and on top; it does nothing in
        // the dialog case.
        fillStackSubPanelTitleLayout();

        LinearLayout itemLayout = SpecUtil.loadLayoutFromXML(R.layout.layout_imagesearch);

        imageSearchImageButton = (ImageButton) itemLayout.findViewById(R.id.imageSearchImageButton);
        imageSearchImageButton.setClickable(true);
        imageSearchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecUtil.hideKeyboard();

                operation_START_SEARCH(true);
            }
        });

        cancelImageButton = (ImageButton) itemLayout.findViewById(R.id.cancelImageButton);
        cancelImageButton.setClickable(true);
        // The cancel button is shown only without a stack; on a stack,
        // fillStackSubPanelTitleLayout sets a cancel icon on the action bar instead.
        if (myStackMainPanel != null) {
            cancelImageButton.setVisibility(View.GONE);
        } else {
            cancelImageButton.setVisibility(View.VISIBLE);
            cancelImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SpecUtil.hideKeyboard();

                        // closeRunnable is how a hosting dialog gets dismissed.
                        if (closeRunnable != null) {
                            closeRunnable.run();
                        }
                        if (myStackMainPanel != null) {
                            myStackMainPanel.goBack();
                        }

                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                }
            });
        }

        imageSearchEditTextX = (MyEditTextX) itemLayout.findViewById(R.id.imageSearchEditTextX);
        imageSearchEditTextX.initEditTextXViews();
        imageSearchEditText = imageSearchEditTextX.editText;
        imageSearchEditText.setEms(10);
        imageSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        imageSearchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        imageSearchEditText.setImeOptions(imageSearchEditText.getImeOptions()|EditorInfo.IME_ACTION_SEARCH);
        imageSearchEditText.setHint(MyUtil.fordit(R.string.Search));
        imageSearchEditText.setHintTextColor(SpecUtil.getWhite2());
        // A non-empty word prefills the field, so the first search runs for it; otherwise the
        // first search sends an empty term.
        if (!MyUtil.isEmpty(word)) {
            imageSearchEditText.setText(word);
        }
        imageSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so DONE and SEARCH are accepted outright and event is
                // not read for them, where it may be null. For IME_NULL only the key-down event
                // starts a search.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_NULL &&
                                event.getAction() == KeyEvent.ACTION_DOWN) {

                    try {
                        SpecUtil.hideKeyboard(MyUtil.getCurActivity(), imageSearchEditText);

                        operation_START_SEARCH(true);
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }

                    return (true);
                }
                return (false);
            }
        });

        imageSearchGridView = (MyImageSearchResultGridView) itemLayout.findViewById(R.id.imageSearchGridView);
        imageSearchGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide keyboard
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    SpecUtil.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This is true whenever the last item is visible, so it fires repeatedly while the
                // user stays at the bottom; operation_SEARCH_CONTINUE filters these calls. The
                // nonzero check keeps an empty grid from requesting pages.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0)
                {
                    try {
                        operation_SEARCH_CONTINUE();
                    } catch (Throwable e) {
                        MyUtil.msgError(e);
                    }
                }
            }
        });
        imageSearchGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    operation_SELECT_ITEM(position);
                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }
        });

        SpecUtil.addSubviewInCenter(this, itemLayout);

        // takaritas
        MyImageSearchDownload.clearCache();

        // The first search runs at once with whatever term the field holds.
        operation_START_SEARCH(true);
    }


    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }


    @Override
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }


    /**
     * Only the top panel of a stack may change the shared action bar, so calls from a hidden panel
     * return early. It shows the title with a cancel icon and hides the five static MyAppMainPanel
     * menus.
     */
    @Override
    public void fillStackSubPanelTitleLayout() throws Throwable {
        if (myStackMainPanel == null) {
            return;
        }
        if (!myStackMainPanel.isLastStackSubPanel(this)) {
            return;
        }

        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_cancel);

        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(false);

        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
    }


    @Override
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }


    @Override
    public void activateSubPanel() throws Throwable {
    }


    @Override
    public void deactivateSubPanel() throws Throwable {
    }


    @Override
    public void changeNightMode() throws Throwable {
    }


    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }


    /**
     * Matches the cache clear done before the first search, so each panel session starts and ends
     * with an empty cache.
     */
    @Override
    public void closeSubPanel() throws Throwable {
        // torlendo thumbnail image-ek
        MyImageSearchDownload.clearCache();
    }


    @Override
    public void checkRefreshSubPanel() throws Throwable {
    }


    @Override
    public void refreshSubPanel() throws Throwable {
    }


    /**
     * Recomputes the grid's columns for the new orientation, then redraws it.
     */
    @Override
    public void changeOrientation(boolean bOK) throws Throwable {
        imageSearchGridView.myInitColumns();
        imageSearchGridView.myRefresh();
    }


    @Override
    public void operation_NEXT() throws Throwable {
    }


    @Override
    public void operation_PREVIOUS() throws Throwable {
    }


    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        return false;
    }


    @Override
    public boolean handleKeyUp(int keyCode) throws Throwable {
        return false;
    }


    /**
     * Volume key presses are forwarded to the current activity's onKeyDown and its result is
     * returned; other keys get the default LinearLayout handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Same forwarding as onKeyDown, for the matching key-up events.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return MyUtil.getCurActivity().onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        return null;
    }


    /**
     * bNew true starts over at row 0 with the field's current text; false requests the next page
     * from fromRow using lastSearch. The network work lives in searchRunnable, which is handed to
     * a MyProgressDialog that is then shown.
     */
    public void operation_START_SEARCH(boolean bNew) {

        searchRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Trimmed and lowercased, so "Cat " and "cat" send the same term.
                    String s = imageSearchEditText.getText().toString().trim().toLowerCase();
                    int startRow = fromRow;
                    if (bNew) {
                        startRow = 0;
                    } else {
                        s = lastSearch;
                    }

                    // text-bol String
                    StringBuilder path = new StringBuilder(500)
                            .append("https://www.api-host.example/");
                    path.append("sync/imagesearch.php");
                    // Text parameters are Base64-encoded with officialStringToBase64 and then
                    // URL-encoded before they go into the query string.
                    path.append("?search=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(s)));
                    path.append("&program_type=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(AppUtil.getProgramType())));
                    // E.g. after one full page this sends fromrow=40 with count=40.
                    path.append("&fromrow=" + startRow);
                    path.append("&count=" + maxCount);
                    path.append(MySearchSharedThread.getDeviceIdentifiersForURL());

                    // backend
                    String content = MyUtil.getHttpUrlData(path.toString());

                    // error msg
                    if (MySearchSharedThread.displayErrorMsgError(content)) {
                        // When displayErrorMsgError returns true, the flag is cleared so later
                        // scrolling can request again, and the grid stays as it was.
                        searchRunnable = null;
                        return;
                    }

                    // kiszedes
                    resultDS = importImageSearchXML(content);

                    // Recorded only after a reply was parsed, so a failed request leaves the
                    // previous term for paging.
                    lastSearch = s;

                    // gui-t az Android szalba
                    MyUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // bNew resets fromRow here rather than before the request, so
                                // paging state changes only once the new reply arrives.
                                if (bNew) {
                                    fromRow = 0;
                                }
                                // Row 0 means this page starts the list: the adapter's data is
                                // replaced and the view is scrolled to the top. Later pages are
                                // appended row by row to the adapter's existing sourceDS.
                                if (fromRow == 0) {
                                    imageSearchGridView.getMyAdapter().sourceDS = resultDS;
                                    imageSearchGridView.setScrollY(0);
                                    // Posted, so the smooth scroll runs after the myRefresh call
                                    // below in this same runnable.
                                    MyUtil.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                imageSearchGridView.smoothScrollToPosition(0);
                                            } catch (Throwable e) {
                                                MyUtil.msgError(e);
                                            }
                                        }
                                    });

                                    // info msg
                                    if (resultDS != null && resultDS.getRowCount() == 0) {
                                        // Zero hits are reported only for a first page; an empty
                                        // follow-up page just ends paging, because its row count
                                        // differs from maxCount.
                                        MyUtil.myToast(MyUtil.fordit(R.string.Hit_s_) + ": " + 0);
                                    }

                                } else {
                                    for (int i = 0; i < resultDS.getRowCount(); i++) {
                                        MyVector row = resultDS.getFullRow(i);
                                        imageSearchGridView.getMyAdapter().sourceDS.addRow(row);
                                    }
                                }
                                // E.g. fromRow 40 plus a 25-row page gives 65, and since 25
                                // differs from maxCount no further page is requested.
                                fromRow += resultDS.getRowCount();

                                imageSearchGridView.myRefresh(false);

                                // Cleared last, after the grid has the new rows, so onScroll
                                // cannot start another page before this one is shown.
                                searchRunnable = null;

                            } catch (Throwable e) {
                                MyUtil.msgError(e);
                            }
                        }
                    });

                } catch (IOException e1) {
                    // backend reszerol nincs valasz sem, most
                    searchRunnable = null;
                    MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_) + "\n\n" + e1.getMessage());
                } catch (Throwable e2) {
                    searchRunnable = null;
                    MyUtil.msgError(e2);
                }
            }
        };

        // UI
        MyProgressDialog progressDialog = new MyProgressDialog(searchRunnable);
        progressDialog.show();
    }


    public void operation_SEARCH_CONTINUE() {
        try {
            // search button "!enabled" esetben
            if (searchRunnable != null) {
                return;
            }

            // Only a page of exactly maxCount rows suggests more results; a shorter or empty page
            // ends paging until a new search.
            if (resultDS != null && resultDS.getRowCount() == maxCount) {
                // kesleltetes
                if (System.currentTimeMillis() - lastSearchTime > 500)
                {
                    // The 500 ms gap limits follow-up requests, because onScroll keeps firing
                    // while the end of the grid is visible.
                    lastSearchTime = System.currentTimeMillis();

                    operation_START_SEARCH(false);
                }
            }
        } catch (Throwable e) {
            MyUtil.msgError(e);
        }
    }


    /**
     * Each start tag named previewimage becomes one row with columns 0 id (as int), 1 preview URL,
     * 2 image URL and 3 author; the last three are Base64-decoded. Missing or empty attributes
     * leave that cell null, other tags are ignored, and null content yields an empty store. E.g.
     * <previewimage id="17" ...> gives a row whose column 0 is 17.
     */
    public MyImageSearchDataStore importImageSearchXML(String content) throws Throwable {
        if (content == null) {
            content = "";
        }

        MyImageSearchDataStore result = new MyImageSearchDataStore();

        MyHTMLParser p = new MyHTMLParser();
        p.isDecodeHtml = false;
        p.parse(content);

        for (int i = 0; i < p.elemV.size(); i++) {
            MyHtmlElement e = p.getElem(i);
            if (e.isStartTag && e.tagName.equals("previewimage")) {
                int row = result.addRowWithNulls();

                // id
                String cattext = e.getAttributeValue("id");
                if (!MyUtil.isEmpty(cattext))
                {
                    result.setValueAt(MyUtil.stringToInt(cattext), row, 0);
                }

                // preview_URL
                cattext = e.getAttributeValue("preview_URL");
                if (!MyUtil.isEmpty(cattext))
                {
                    result.setValueAt(MyUtil.officialBase64ToString(cattext), row, 1);
                }

                // image_URL
                cattext = e.getAttributeValue("image_URL");
                if (!MyUtil.isEmpty(cattext))
                {
                    result.setValueAt(MyUtil.officialBase64ToString(cattext), row, 2);
                }

                // author
                cattext = e.getAttributeValue("author");
                if (!MyUtil.isEmpty(cattext))
                {
                    result.setValueAt(MyUtil.officialBase64ToString(cattext), row, 3);
                }

            }

        }

        return(result);
    }


    /**
     * Opens the preview dialog for a grid position. The wrapper callback forwards the choice to
     * imageSelectRunnable and then closes this panel via closeRunnable and, on a stack, goBack.
     * The preview dialog dismisses itself after the wrapper returns.
     */
    public void operation_SELECT_ITEM(int rowindex) {
        MyImageSearchSelectDialogInterface myImageSelectDialogInterface = new MyImageSearchSelectDialogInterface() {
            @Override
            public void resultOfMyImageSearchSelectDialogInterface(
                    String image_tmpfilename,
                    byte[] image_tmpdata,
                    String image_url,
                    String image_author
            ) {
                // a hivo reszere visszadobni
                try {
                    imageSelectRunnable.resultOfMyImageSearchSelectDialogInterface(
                        image_tmpfilename,
                        image_tmpdata,
                        image_url,
                        image_author
                    );

                    if (closeRunnable != null) {
                        closeRunnable.run();
                    }
                    if (myStackMainPanel != null) {
                        myStackMainPanel.goBack();
                    }

                } catch (Throwable e) {
                    MyUtil.msgError(e);
                }
            }
        };

        // source data
        String imageUrl = imageSearchGridView.getMyAdapter().sourceDS.getStringValueAt(rowindex, 2);

        String imageAuthor = imageSearchGridView.getMyAdapter().sourceDS.getStringValueAt(rowindex, 3);

        // The temporary name is a fixed prefix, a dash, the row's id and the extension
        // MyUtil.getExtension takes from the URL; e.g. id 17 and extension jpg end the name in
        // -17.jpg.
        String ext = MyUtil.getExtension(imageUrl);

        // "foo.*"
        String tmpFilename = "Pixa" + "-" + imageSearchGridView.getMyAdapter().sourceDS.getStringValueAt(rowindex, 0) + "." + ext;

        MyImageSearchSelectDialog myImageSelectDialog = new MyImageSearchSelectDialog(
                                    tmpFilename,
                                    imageUrl,
                                    imageAuthor,
                                    myImageSelectDialogInterface
                                                                                      );
        myImageSelectDialog.show();
    }


}
