/*
 * Provides the panel for finding and downloading shared word lists and quizzes. When the search
 * box is empty it shows recommendations from the local system database, grouped by group name;
 * otherwise it pages through server results 50 rows at a time using a MySearchSharedThread that is
 * given this panel as its callback target. Both paths feed rows into the adapter's sourceDS
 * through initSearchSharedResults, so recommendations and search results use the same column
 * layout. Tapping a row starts a download inside a progress dialog, parses the returned XML into a
 * MyCategoryEditDataStore and opens the download panel. The isRecomm flag and the current thread
 * reference decide whether scrolling may load another page.
 */
package hu.lanroto.downloadshared;

import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;

import hu.lanroto.MyAppMainPanel;
import hu.lanroto.R;
import hu.lanroto.edit.MyCategoryEditDataStore;
import hu.lanroto.learn.MyLearnUtil;
import hu.lanroto.mp3.MyPlayMp3;
import hu.lanroto.prgutil.AppUIUtil;
import hu.lanroto.prgutil.AppUtil;
import hu.lanroto.prgutil.MyAd;
import hu.lanroto.prgutil.SpecUtil;
import hu.lanroto.search.MyEditTextX;
import hu.lanroto.stackpanel.MyStackMainPanel;
import hu.lanroto.stackpanel.MyStackSubPanelInterface;
import hu.lanroto.sync.MySyncDisplayThread;
import hu.lanroto.uiutil.MyProgressDialog;
import hu.lanroto.util.MyDataStore;
import hu.lanroto.util.MyHTMLParser;
import hu.lanroto.util.MyHtmlElement;
import hu.lanroto.util.MyUtil;
import hu.lanroto.util.MyVector;

import java.io.IOException;

/**
 * The Class MySearchSharedSubPanel.
 */
public class MySearchSharedSubPanel extends LinearLayout implements MyStackSubPanelInterface, MySearchSharedThreadInterface {

    /** The stack main panel. */
    private MyStackMainPanel myStackMainPanel;

    /** The must refresh sub panel. */
    public boolean mustRefreshSubPanel = false;

    /** The cur title. */
    public String curTitle = "";

    /** The search shared edit text. */
    public EditText searchSharedEditText;

    /** The search shared edit text x. */
    public MyEditTextX searchSharedEditTextX;

    /** The search shared result list view. */
    public MySearchSharedResultListView searchSharedResultListView;

    /** The my search shared expandable adapter. */
    public MySearchSharedResultExpandableAdapter mySearchSharedExpandableAdapter;

    /** The search shared image button. */
    public ImageButton searchSharedImageButton;

    /** The search shared comment linear layout. */
    public LinearLayout searchSharedCommentLinearLayout;

    /** The search shared comment text view. */
    public TextView searchSharedCommentTextView;

    /** The search shared comment button. */
    public Button searchSharedCommentButton;

    /** The search shared thread. */
    private MySearchSharedThread searchSharedThread;

    /** The ad view. */
    private AdView myAdView;

    /** The is recomm. */
    private boolean isRecomm = true;

    /** The last search time. */
    private long lastSearchTime = 0;

    /**
     * Instantiates a new my search shared sub panel.
     *
     * @param context
     *            the context
     * @param myStackMainPanel
     *            the my stack main panel
     */
    public MySearchSharedSubPanel(AppCompatActivity context, MyStackMainPanel myStackMainPanel) {
        // super(context) must run before anything else; the stack panel is stored before loading
        // because later calls such as fillStackSubPanelTitleLayout depend on it. A failure while
        // building the layout is reported through MyUtil.msgError rather than thrown, so the panel
        // object can still exist even if it is only partly built.
        super(context);

        this.myStackMainPanel = myStackMainPanel;

        try {
            loadSearchSharedSubPanel();
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }

    }

    /**
     * Load search shared sub panel.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void loadSearchSharedSubPanel() throws Throwable {
        // The method inflates the XML layout, wires up the list, button, edit text and comment
        // area, attaches the layout to this panel, loads the ad, and finally shows recommendations
        // or focuses the search box.
        int resourceId = R.layout.layout_search_shared;

        LinearLayout myLinearLayout = SpecUtil.loadLayoutFromXML(resourceId);

        curTitle = MyUtil.fordit(R.string.Download_shared_word_lists_quizzes);

        SpecUtil.clearFlagKeepScreenOn();

        // --- fill content

        searchSharedResultListView = (MySearchSharedResultListView) myLinearLayout
                .findViewById(R.id.searchSharedResultListView);
        searchSharedResultListView.setLongClickable(true);

        searchSharedResultListView.setDividerHeight(0); // No separation between groups and items

        mySearchSharedExpandableAdapter = new MySearchSharedResultExpandableAdapter(getContext());
        searchSharedResultListView.setAdapter(mySearchSharedExpandableAdapter);

        // onScroll fires repeatedly while the list moves, so it can call operation_SEARCH_CONTINUE
        // many times in a row; that method applies its own checks and a 500 ms throttle.
        searchSharedResultListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // hide keyboard when scrolling
                        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            SpecUtil.hideKeyboard();
                        }

                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // end of the list reached -> load the next page
                        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                            try {
                                operation_SEARCH_CONTINUE();
                            } catch (Throwable t) {
                                MyUtil.msgError(t);
                            }
                        }
                    }

                });

        // The child object is the row index into sourceDS that splitRecommResult or
        // initSearchSharedResults stored for the child. Returning true consumes the click.
        searchSharedResultListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {

                try {
                    Integer position = (Integer) mySearchSharedExpandableAdapter.getChildObj(groupPosition,
                            childPosition);

                    operation_SELECT_ITEM(position);
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }

                return true;
            }
        });

        // --- search image button
        searchSharedImageButton = (ImageButton) myLinearLayout.findViewById(R.id.searchSharedImageButton);
        searchSharedImageButton.setClickable(true);
        searchSharedImageButton.setOnClickListener((View v) -> {

            // hide keyboard
            SpecUtil.hideKeyboard();

            // ---
            operation_SEARCH(true);
        });

        // --- search edit text
        {
            searchSharedEditTextX = (MyEditTextX) myLinearLayout.findViewById(R.id.searchSharedEditTextX);
            // initEditTextXViews must run before editText is read on the next line, which suggests
            // that it sets up that inner field.
            searchSharedEditTextX.initEditTextXViews();

            searchSharedEditText = searchSharedEditTextX.editText;
            searchSharedEditText.setEms(10);

            searchSharedEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            searchSharedEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            // IME_ACTION_SEARCH is OR-ed into the existing options, so any flags already set are
            // kept.
            searchSharedEditText.setImeOptions(searchSharedEditText.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);

            searchSharedEditText.setHint(MyUtil.fordit(R.string.Search));
            searchSharedEditText.setHintTextColor(SpecUtil.getWhite2());
            searchSharedEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Three triggers start a search: the Done action, the Search action, and a
                    // hardware Enter that arrives as IME_NULL. For Enter, only ACTION_DOWN counts,
                    // so the matching key-up does not start a second search. Returning true marks
                    // the event as consumed.
                    if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)
                            || ((actionId == EditorInfo.IME_NULL) && (event.getAction() == KeyEvent.ACTION_DOWN))) {

                        try {
                            SpecUtil.hideKeyboard(MyUtil.getCurActivity(), searchSharedEditText);

                            // ---
                            operation_SEARCH(true);
                        } catch (Throwable t) {
                            MyUtil.msgError(t);
                        }

                        return true;
                    }

                    return false;
                }
            });

        }

        // search comment layout
        {
            searchSharedCommentLinearLayout = (LinearLayout) myLinearLayout
                    .findViewById(R.id.searchSharedCommentLinearLayout);

            searchSharedCommentTextView = (TextView) myLinearLayout.findViewById(R.id.searchSharedCommentTextView);
            searchSharedCommentButton = (Button) myLinearLayout.findViewById(R.id.searchSharedCommentButton);
            // The button label joins three translated strings with arrows to describe a menu path.
            // Tapping the button opens the home sub panel.
            searchSharedCommentButton.setText(MyUtil.fordit(R.string.Own_word_lists) + " -> "
                    + MyUtil.fordit(R.string.Edit) + " -> " + MyUtil.fordit(R.string.Share));
            searchSharedCommentButton.setOnClickListener((View v) -> {

                try {
                    AppUIUtil.openAndLoadHomeSubPanel();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }

            });

            // --- show the comment layout
            searchSharedCommentLinearLayout.setVisibility(View.GONE);
            // After these two calls the comment area is visible, showing the typing help. The
            // button stays hidden until a search returns no hits.
            searchSharedCommentLinearLayout.setVisibility(View.VISIBLE);

            // initially hide the comment button
            searchSharedCommentButton.setVisibility(View.GONE);

            // The help text ends with two line breaks.
            String typingHelp = "";
            {
                typingHelp += MyUtil.fordit(R.string.Type_in_your_keywords__For_example__the_name_of_a_language_book_or_the_name_of_a_topic_);
            }
            typingHelp += "\n\n";

            searchSharedCommentTextView.setText(typingHelp);
        }

        // ---
        SpecUtil.addSubviewInCenter(this, myLinearLayout);

        // --- add ads
        try {
            // Ad errors are caught here on their own, so a failed ad load does not skip the
            // recommendation step below.
            myAdView = (AdView) myLinearLayout.findViewById(R.id.adView);
            MyAd.loadAd(myAdView);
            MyAd.adVisibility(myAdView);
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
        // ---

        // --- set the focus on editText if there are no recommendations
        {
            // operation_INIT_RECOMM returns false only when the system database has no
            // recommendation records. In that case focusing the box and showing the keyboard are
            // deferred through MyUtil.post.
            boolean recommDisplayed = operation_INIT_RECOMM();

            if (!recommDisplayed) {
                MyUtil.post(() -> {
                    try {
                        searchSharedEditText.requestFocus();

                        SpecUtil.showKeyboard(MyUtil.getCurActivity(), searchSharedEditText);
                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }

                });
            }
        }

    }

    /**
     * Operation_SEARCH_CONTINUE.
     */
    public void operation_SEARCH_CONTINUE() {
        try {
            // While recommendations are displayed, scrolling never fetches more rows; isRecomm
            // turns false only in operation_SEARCH.
            if (isRecomm) {
                return;
            }

            // A next page is requested only when no search is running, the last page was full, and
            // more than 500 ms have passed since the last continuation. A full page means row
            // count equals maxCount: with maxCount 50, a page of 50 rows asks for the next one,
            // while a page of 37 rows ends the paging. lastSearchTime is updated only here.
            if (searchSharedThread == null || searchSharedThread.isStopped) {
                // continue only if the last page was full, at most once every 500 ms
                if ((searchSharedThread != null) && // not the first search
                        (searchSharedThread.searchSharedDS != null) &&
                        (searchSharedThread.searchSharedDS.getRowCount() == searchSharedThread.maxCount) &&
                        ((System.currentTimeMillis() - lastSearchTime) > 500)) {

                    lastSearchTime = System.currentTimeMillis();
                    operation_SEARCH(false);
                }

            }

        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * Gets the stack sub panel title.
     *
     * @return the stack sub panel title
     * @throws Throwable
     *             the throwable exception
     */
    public String getStackSubPanelTitle() throws Throwable {
        return curTitle;
    }

    /**
     * Fill stack sub panel title layout.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void fillStackSubPanelTitleLayout() throws Throwable {
        // Only the topmost panel of the stack may change the action bar. In that case all five
        // menus are hidden and a back icon is shown.
        if (!myStackMainPanel.isLastStackSubPanel(this)) {
            return;
        }

        AppUIUtil.myAppMainPanel.setActionBarTitle(curTitle);
        AppUIUtil.myAppMainPanel.setActionBarIcon(R.drawable.icon_back);

        MyAppMainPanel.searchMenu.setVisible(false);
        MyAppMainPanel.readMenu.setVisible(false);
        MyAppMainPanel.specMenu.setVisible(false);
        MyAppMainPanel.downloadMenu.setVisible(false);
        MyAppMainPanel.otherMenu.setVisible(false);

        SpecUtil.setActionBarColorResource();
        SpecUtil.showActionBar();
    }

    /**
     * Gets the stack main panel.
     *
     * @return the stack main panel
     */
    public MyStackMainPanel getStackMainPanel() {
        return myStackMainPanel;
    }

    /**
     * Downloads the shared list at position and opens it.
     *
     * @param position
     *            the position
     */
    public void operation_SELECT_ITEM(int position) {

        // The runnable runs under the MyProgressDialog created at the end of this method. It reads
        // the server keys from columns 0 to 4 of sourceDS at the clicked row. A non-empty license
        // code in column 18 stops the download with an error before any request is made.
        Runnable myRunnable = () -> {

            try {
                MySearchSharedDataStore sourceDS = mySearchSharedExpandableAdapter.sourceDS;

                String program_type = sourceDS.getStringValueAt(position, 0);
                Integer reg_email_id = sourceDS.getIntegerValueAt(position, 1);
                String table_unique_code = sourceDS.getStringValueAt(position, 2);
                String module_code = sourceDS.getStringValueAt(position, 3);
                String category_code = sourceDS.getStringValueAt(position, 4);

                String license_code = sourceDS.getStringValueAt(position, 18);

                if (!MyUtil.isEmpty(license_code)) {
                    // no access
                    MyUtil.msgError("",
                            "Shareware modul, old program version. Plese update the program to download this word list.");
                    return;
                }

                // --- ask data from server
                String url = "https://www.vocabsync.example/" + "sync/downloadshared.php";

                StringBuilder sb = new StringBuilder(500);
                sb.append(url);
                // Each string key is converted with officialStringToBase64 and then URL-encoded.
                // reg_email_id is appended as a plain number, for example "&reg_email_id=7".
                // Device identifiers from MySearchSharedThread complete the query string.
                sb.append("?program_type=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(program_type)));
                sb.append("&reg_email_id=" + reg_email_id);
                sb.append("&table_unique_code="
                        + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(table_unique_code)));
                sb.append("&module_code=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(module_code)));
                sb.append("&category_code=" + MyUtil.getURLEncoded(MyUtil.officialStringToBase64(category_code)));

                sb.append(MySearchSharedThread.getDeviceIdentifiersForURL());

                // A network failure here raises IOException, which the first catch below turns
                // into the translated internet-connection message. If displayErrorMsgError returns
                // true for the response, the method stops without parsing.
                String xml = MyUtil.getHttpUrlData(sb.toString());

                if (MySearchSharedThread.displayErrorMsgError(xml)) {
                    return;
                }

                // The flag is set before parsing, so checkRefreshSubPanel will refresh the list
                // even if the parse then yields no rows.
                mustRefreshSubPanel = true;

                // --- get xml data
                MyCategoryEditDataStore downloadSharedDS = importDownloadSharedXML(position, xml);

                // A response with no categorydetail elements, including an empty response, is
                // reported as a download error.
                if (downloadSharedDS.getRowCount() == 0) {
                    MyUtil.msgError(MyUtil.fordit(R.string.An_error_has_occurred_while_downloading_this_file_));
                    return;
                }

                String name = sourceDS.getStringValueAt(position, 12);
                String description = sourceDS.getStringValueAt(position, 13);
                String group_name = sourceDS.getStringValueAt(position, 14);
                String image_url = sourceDS.getStringValueAt(position, 15);
                String image_author = sourceDS.getStringValueAt(position, 16);

                String from_lang = sourceDS.getStringValueAt(position, 5);
                String to_lang = sourceDS.getStringValueAt(position, 6);
                String is_quiz = sourceDS.getStringValueAt(position, 7);
                String quiz_header_xml = sourceDS.getStringValueAt(position, 8);
                String difficulty = sourceDS.getStringValueAt(position, 9);
                String primary_tag = sourceDS.getStringValueAt(position, 10);
                String tags = sourceDS.getStringValueAt(position, 11);

                // Opening and loading the download panel is deferred through MyUtil.post. All
                // values are captured as local variables, so later changes to sourceDS do not
                // affect what is passed.
                MyUtil.post(() -> {
                    try {
                        // open
                        AppUIUtil.openDownloadSharedSubPanel();

                        // load
                        AppUIUtil.myDownloadSharedSubPanel.loadDownloadSharedSubPanel(reg_email_id,
                                program_type, module_code, category_code,
                                name, description, group_name, image_url, image_author,
                                from_lang, to_lang, is_quiz, quiz_header_xml,
                                difficulty, primary_tag, tags, downloadSharedDS);

                    } catch (Throwable t) {
                        MyUtil.msgError(t);
                    }
                });

            } catch (IOException e) {
                // The exception message is appended after the translated connection hint,
                // separated by a blank line.
                MyUtil.msgError(MyUtil.fordit(R.string.Please_check_your_internet_connection_and_try_it_again_)
                        + "\n\n" + e.getMessage());
            } catch (Throwable t) {
                MyUtil.msgError(t);
            }

        };

        // ---
        new MyProgressDialog(myRunnable).show();
    }

    /**
     * Import download shared xml.
     *
     * @param position
     *            the position
     * @param xml
     *            the xml
     *
     * @return the my category edit data store
     *
     * @throws Throwable
     *             the throwable exception
     */
    public MyCategoryEditDataStore importDownloadSharedXML(int position, String xml) throws Throwable {
        // A null response is treated as empty, so the parser finds no elements and the caller
        // receives a store with zero rows.
        if (xml == null) {
            xml = "";
        }

        MyCategoryEditDataStore myCategoryEditDataStore = new MyCategoryEditDataStore();

        //
        // create parser
        MyHTMLParser myParser = new MyHTMLParser();
        // HTML decoding is turned off, so attribute values stay exactly as sent; each one is then
        // Base64-decoded on its own, except order_num.
        myParser.isDecodeHtml = false;

        // parse
        myParser.parse(xml);

        // go thru elements
        for (int i = 0; i < myParser.elemV.size(); i++) {
            // The parser yields a flat list of elements. Only start tags are examined, so nesting
            // and end tags play no part.
            MyHtmlElement myHtmlElement = myParser.getElem(i);

            // main tag
            if (myHtmlElement.isStartTag) {
                // category data
                if (myHtmlElement.tagName.equals("category")) {
                    // The category element updates the clicked row of sourceDS, not the new store.
                    // A decoded quiz header goes into column 8 and the folder name into column 14.
                    // An empty or missing attribute leaves the existing value unchanged.
                    String quiz_header_xml = myHtmlElement.getAttributeValue("quiz_header_xml");

                    if (MyUtil.isEmpty(quiz_header_xml) == false) {
                        quiz_header_xml = MyUtil.officialBase64ToString(quiz_header_xml);

                        mySearchSharedExpandableAdapter.sourceDS.setValueAt(quiz_header_xml, position, 8);
                    }

                    // folder name
                    String folder_name = myHtmlElement.getAttributeValue("folder_name");

                    if (MyUtil.isEmpty(folder_name) == false) {
                        folder_name = MyUtil.officialBase64ToString(folder_name);
                        mySearchSharedExpandableAdapter.sourceDS.setValueAt(folder_name, position, 14);
                    }

                }
                // category element
                else if (myHtmlElement.tagName.equals("categorydetail")) {
                    // Each categorydetail element adds exactly one row, starting with nulls.
                    // Attributes map to columns as follows: word_code 0, order_num 1, word1 2,
                    // word2 3, the two search forms 4 and 5, source 6, modify_date 7,
                    // subcategory_code 9, image fields 12 and 13, quiz_xml 15. Missing attributes
                    // leave their cells null.
                    int rowIndex = myCategoryEditDataStore.addRowWithNulls();

                    String word_code = myHtmlElement.getAttributeValue("word_code");
                    if (MyUtil.isEmpty(word_code) == false) {
                        word_code = MyUtil.officialBase64ToString(word_code);
                        myCategoryEditDataStore.setValueAt(word_code, rowIndex, 0);
                    }

                    String order_num = myHtmlElement.getAttributeValue("order_num");
                    if (MyUtil.isEmpty(order_num) == false) {
                        // order_num is the only value stored as a number and is not
                        // Base64-decoded; it is converted with MyUtil.stringToInt.
                        myCategoryEditDataStore.setValueAt(MyUtil.stringToInt(order_num), rowIndex, 1);
                    }

                    String subcategory_code = myHtmlElement.getAttributeValue("subcategory_code");
                    if (MyUtil.isEmpty(subcategory_code) == false) {
                        subcategory_code = MyUtil.officialBase64ToString(subcategory_code);
                        myCategoryEditDataStore.setValueAt(subcategory_code, rowIndex, 9);
                    }

                    String word1 = myHtmlElement.getAttributeValue("word1");
                    if (MyUtil.isEmpty(word1) == false) {
                        word1 = MyUtil.officialBase64ToString(word1);
                        myCategoryEditDataStore.setValueAt(word1, rowIndex, 2);
                    }

                    String word2 = myHtmlElement.getAttributeValue("word2");
                    if (MyUtil.isEmpty(word2) == false) {
                        word2 = MyUtil.officialBase64ToString(word2);
                        myCategoryEditDataStore.setValueAt(word2, rowIndex, 3);
                    }

                    String word1_search = myHtmlElement.getAttributeValue("word1_search");
                    if (MyUtil.isEmpty(word1_search) == false) {
                        word1_search = MyUtil.officialBase64ToString(word1_search);
                        myCategoryEditDataStore.setValueAt(word1_search, rowIndex, 4);
                    }

                    String word2_search = myHtmlElement.getAttributeValue("word2_search");
                    if (MyUtil.isEmpty(word2_search) == false) {
                        word2_search = MyUtil.officialBase64ToString(word2_search);
                        myCategoryEditDataStore.setValueAt(word2_search, rowIndex, 5);
                    }

                    String source = myHtmlElement.getAttributeValue("source");
                    if (MyUtil.isEmpty(source) == false) {
                        source = MyUtil.officialBase64ToString(source);
                        myCategoryEditDataStore.setValueAt(source, rowIndex, 6);
                    }

                    String image_url = myHtmlElement.getAttributeValue("image_url");
                    if (MyUtil.isEmpty(image_url) == false) {
                        image_url = MyUtil.officialBase64ToString(image_url);
                        myCategoryEditDataStore.setValueAt(image_url, rowIndex, 12);
                    }

                    String image_author = myHtmlElement.getAttributeValue("image_author");
                    if (MyUtil.isEmpty(image_author) == false) {
                        image_author = MyUtil.officialBase64ToString(image_author);
                        myCategoryEditDataStore.setValueAt(image_author, rowIndex, 13);
                    }

                    String quiz_xml = myHtmlElement.getAttributeValue("quiz_xml");
                    if (MyUtil.isEmpty(quiz_xml) == false) {
                        quiz_xml = MyUtil.officialBase64ToString(quiz_xml);
                        myCategoryEditDataStore.setValueAt(quiz_xml, rowIndex, 15);
                    }

                    String modify_date = myHtmlElement.getAttributeValue("modify_date");
                    if (MyUtil.isEmpty(modify_date) == false) {
                        modify_date = MyUtil.officialBase64ToString(modify_date);
                        myCategoryEditDataStore.setValueAt(modify_date, rowIndex, 7);
                    }

                }
            }

        }

        // Rows keep the order of the elements in the XML.
        return myCategoryEditDataStore;
    }

    /**
     * Operation_ next.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void operation_NEXT() throws Throwable {
    }

    /**
     * Operation_ previous.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void operation_PREVIOUS() throws Throwable {
    }

    /**
     * Operation_ clear.
     */
    public void operation_CLEAR() {
        // Only the text is cleared; no search or recommendation reload is started here.
        searchSharedEditText.setText("");
    }

    /**
     * Operation_ search.
     *
     * @param isFirstQuery
     *            the is first query
     */
    public void operation_SEARCH(boolean isFirstQuery) {
        // isRecomm is cleared first; if the query turns out empty, operation_INIT_RECOMM sets it
        // back to true.
        isRecomm = false;

        String toSearch = searchSharedEditText.getText().toString().trim();
        int fromRow = 0;

        // A continuation reuses the previous thread's query text, so edits to the box do not
        // change the paging. The start row advances by the page size: 0, then 50, then 100.
        if ((isFirstQuery == false) && (searchSharedThread != null)) {
            // continue the previous search with the next page
            fromRow = searchSharedThread.fromRow + 50;
            toSearch = searchSharedThread.toSearch;
        }

        // stop previous search thread if exist
        if (searchSharedThread != null) {
            // The old thread is marked stopped and the reference is dropped before any check
            // below. Every call that gets past those checks starts a new thread.
            searchSharedThread.isStopped = true;
            searchSharedThread = null;
        }

        synchronized ("syncVar") {
            // An empty query shows the recommendations again. If there are none, the list is left
            // as it was.
            if (MyUtil.isEmpty(toSearch)) {
                try {
                    operation_INIT_RECOMM();
                } catch (Throwable t) {
                    MyUtil.msgError(t);
                }

                return;
            }

            // at least 2 characters are required
            if (toSearch.length() < 2) {
                mySearchSharedExpandableAdapter.clear();

                searchSharedResultListView.myRefresh();

                return;
            }

            // show progress
            searchSharedEditTextX.progressBar.setVisibility(View.VISIBLE);

            // ---
            searchSharedCommentLinearLayout.setVisibility(View.GONE);

            // ---
            if (isFirstQuery) {
                // Only a first query clears the list; a continuation keeps the existing rows so
                // initSearchSharedResults can append to them.
                mySearchSharedExpandableAdapter.clear();
                searchSharedResultListView.myRefresh();
            }

            // start search thread
            searchSharedThread = new MySearchSharedThread();

            // The page size of 50 matches both the +50 step in the continuation branch and the
            // full-page check in operation_SEARCH_CONTINUE.
            searchSharedThread.myInit(toSearch, fromRow, 50, this);

            // start main thread
            searchSharedThread.start();
        }
    }

    /**
     * Change night mode.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void changeNightMode() throws Throwable {
    }

    /**
     * Check refresh sub panel.
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void checkRefreshSubPanel() throws Throwable {
        // The list is refreshed when either the stack panel's mustRefresh flag or this panel's own
        // flag is set.
        if ((myStackMainPanel.mustRefresh) || (mustRefreshSubPanel)) {
            refreshSubPanel();
        }
    }

    @Override
    public boolean canCloseSubPanel() throws Throwable {
        return true;
    }

    @Override
    public void refreshSubPanel() throws Throwable {
        if (searchSharedResultListView != null) {
            searchSharedResultListView.myRefresh();
        }

        // Clearing the flag here means a later check does nothing until another download sets it
        // again.
        mustRefreshSubPanel = false;
    }

    /**
     * Activate sub panel.
     *
     * @throws Throwable
     *             the throwable exception
     */
    @Override
    public void activateSubPanel() throws Throwable {
        // search result list -> refresh the layout
        if (searchSharedResultListView != null) {
            searchSharedResultListView.myRefresh();
        }
    }

    @Override
    public void deactivateSubPanel() throws Throwable {
    }

    /**
     * Close sub panel.
     *
     * @throws Throwable
     *             the throwable exception
     */
    @Override
    public void closeSubPanel() throws Throwable {
        try {
            // Errors from the sync check are reported, not thrown, so closing the panel still goes
            // ahead.
            MySyncDisplayThread.checkSync();
        } catch (Throwable t) {
            MyUtil.msgError(t);
        }
    }

    /**
     * Change orientation.
     */
    @Override
    public void changeOrientation(boolean isLandscape) throws Throwable {
        // Ad visibility is recalculated for the new orientation.
        MyAd.adVisibility(myAdView);
    }

    /**
     * Split recomm result each category with category header layout
     */
    public void splitRecommResult() throws Throwable {

        // The groups are rebuilt from sourceDS. In search mode there is a single "Result" group
        // holding every row, and it is expanded. In recommendation mode a new group starts
        // whenever column 14 differs from the previous row, so group names A, A, B give two groups
        // titled "A (2)" and "B (1)" through getModuleName. Rows with the same name that are not
        // adjacent form separate groups.
        mySearchSharedExpandableAdapter.removeAll();

        int groupPosition = -1;
        if (isRecomm == false) {
            groupPosition = mySearchSharedExpandableAdapter.addGroup(MyUtil.fordit(R.string.Result), null, null);
        }

        if (mySearchSharedExpandableAdapter.sourceDS.getRowCount() > 0) {
            String old_group_name = "";
            for (int i = 0; i < mySearchSharedExpandableAdapter.sourceDS.getRowCount(); i++) {
                if (isRecomm) {

                    // --- create the category header layout
                    String group_name = mySearchSharedExpandableAdapter.sourceDS.getStringValueAt(i, 14);
                    // A null group name always opens a new group. Each finished group receives its
                    // title with the child count just before the next group is added.
                    if ((group_name == null) || (group_name.equals(old_group_name) == false)) {
                        // Adding count into category name
                        if (groupPosition >= 0) {
                            mySearchSharedExpandableAdapter.setGroupTitle(
                                    groupPosition,
                                    MyLearnUtil.getModuleName(old_group_name, true)
                                            + " ("
                                            + mySearchSharedExpandableAdapter.getChildrenCount(groupPosition)
                                            + ")");
                        }

                        groupPosition = mySearchSharedExpandableAdapter.addGroup(group_name, null, null);

                        old_group_name = group_name;
                    }
                }

                // The child object is the row index i, which onChildClick passes to
                // operation_SELECT_ITEM.
                mySearchSharedExpandableAdapter.addChild(groupPosition, "TESZT2", i, null, null);
            }

            // The last group never reaches the name-change branch, so its title and count are set
            // here after the loop.
            if (isRecomm) {
                if (groupPosition >= 0) {
                    mySearchSharedExpandableAdapter
                            .setGroupTitle(
                                    groupPosition,
                                    MyLearnUtil.getModuleName(old_group_name, true)
                                            + " ("
                                            + mySearchSharedExpandableAdapter.getChildrenCount(groupPosition)
                                            + ")");
                }
            }
        }

        // --- expand all groups for search results
        if (isRecomm == false) {
            searchSharedResultListView.expandAllGroups();
        }

    }

    /**
     * Adds the search shared results.
     *
     * @param addSearchSharedDS
     *            the add search shared ds
     * @param mode
     *            0 to replace the results, otherwise append them
     *
     * @throws Throwable
     *             the throwable exception
     */
    public void initSearchSharedResults(MySearchSharedDataStore addSearchSharedDS, int mode) throws Throwable {
        // Mode 0 installs the given store as the adapter's sourceDS, rebuilds the groups, resets
        // the last-clicked position and scrolls to the top. If the store has zero rows, the
        // comment area and the share button are shown with a hit count of 0 and guidance text.
        if (mode == 0) {

            mySearchSharedExpandableAdapter.sourceDS = addSearchSharedDS;

            splitRecommResult();

            searchSharedResultListView.setLastClickedPosition(-1);
            searchSharedResultListView.scrollTo(0, 0);

            // ---
            if (addSearchSharedDS != null) {
                if (addSearchSharedDS.getRowCount() == 0) {
                    searchSharedCommentLinearLayout.setVisibility(View.VISIBLE);
                    searchSharedCommentButton.setVisibility(View.VISIBLE);
                    String noResult = MyUtil.fordit(R.string.Hit_s_) + ": " + 0 + "\n\n";
                    noResult += MyUtil.fordit(R.string.No_search_result__Try_different_keywords_);
                    noResult += "\n\n";

                    noResult += MyUtil.fordit(R.string.Do_you_happen_to_have_a_well_built____);

                    noResult += "\n\n";
                    noResult += MyUtil
                            .fordit(R.string.Please__adjust_your_well_created_word_lists____);
                    searchSharedCommentTextView.setText(noResult);
                }
            }
        } else {
            // continue search
            for (int i = 0; i < addSearchSharedDS.getRowCount(); i++) {
                MyVector src = addSearchSharedDS.getFullRow(i);
                mySearchSharedExpandableAdapter.sourceDS.addRow(src);

                int group_position = mySearchSharedExpandableAdapter.getGroupCount() - 1;

                mySearchSharedExpandableAdapter.addChild(group_position, "TESZT2",
                        mySearchSharedExpandableAdapter.getChildrenCount(group_position), null, null);
            }
        }

        // refresh screen
        searchSharedResultListView.myRefresh(true);

        // ---
        searchSharedEditTextX.progressBar.setVisibility(View.GONE);

    }

    @Override
    public void errorInSearchSharedResults() {
        // On error only the progress bar is hidden; the rows already shown stay in place.
        searchSharedEditTextX.progressBar.setVisibility(View.GONE);
    }

    /**
     * Operation_ init_ recomm.
     *
     * @return true if there were recommendations to display
     */
    public boolean operation_INIT_RECOMM() throws Throwable {

        // The flag is set before the database is read, so paging stays disabled even when this
        // method returns false.
        isRecomm = true;

        MySearchSharedDataStore addSearchSharedDS = new MySearchSharedDataStore();

        // from sysdata
        MyDataStore dbRecords = AppUtil.getSysDataDb().getRecomms();

        if (dbRecords.getRowCount() == 0) {
            return false;
        }

        // iterate through records
        for (int i = 0; i < dbRecords.getRowCount(); i++) {
            MyRecomm obj = new MyRecomm(dbRecords, i);

            int rowIndex = addSearchSharedDS.addRowWithNulls();

            String global_table_id = obj.orig_module_code + "|" + obj.orig_category_code;

            addSearchSharedDS.setValueAt(obj.orig_program_type, rowIndex, 0); // orig_program_type
            addSearchSharedDS.setValueAt(obj.orig_reg_email_id, rowIndex, 1); // orig_reg_email_id
            addSearchSharedDS.setValueAt(global_table_id, rowIndex, 2); // global_table_id (unique key)
            addSearchSharedDS.setValueAt(obj.orig_module_code, rowIndex, 3); // orig_module_code
            addSearchSharedDS.setValueAt(obj.orig_category_code, rowIndex, 4); // orig_category_code
            addSearchSharedDS.setValueAt(obj.lang1, rowIndex, 5); // from_lang
            addSearchSharedDS.setValueAt(obj.lang2, rowIndex, 6); // to_lang
            addSearchSharedDS.setValueAt(obj.is_quiz, rowIndex, 7); // is_quiz
            addSearchSharedDS.setValueAt(obj.name, rowIndex, 12); // name
            addSearchSharedDS.setValueAt(obj.group_name, rowIndex, 14); // group_name
            addSearchSharedDS.setValueAt(obj.image_url, rowIndex, 15); // image_url
            addSearchSharedDS.setValueAt(obj.task_count, rowIndex, 17); // task_count
        }

        // ---
        // show progress
        searchSharedEditTextX.progressBar.setVisibility(View.VISIBLE);

        // initSearchResults
        searchSharedCommentLinearLayout.setVisibility(View.GONE);
        initSearchSharedResults(addSearchSharedDS, 0);

        return true;
    }

    /**
     * Handle key down.
     *
     * @param keyCode
     *            the key code
     */
    @Override
    public boolean handleKeyDown(int keyCode) throws Throwable {
        // Key presses are not handled here; returning false leaves them to other handlers.
        return false;
    }

    @Override
    public boolean  handleKeyUp(int keyCode) throws Throwable {
        return false;
    }

    @Override
    public MyPlayMp3 getPlayMp3() throws Throwable {
        // The panel plays no audio, so it offers no player.
        return null;
    }

    @Override
    public LinearLayout getStackSubPanelContentLayout() throws Throwable {
        return this;
    }

}
