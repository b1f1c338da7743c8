/*
 * Runs a search from its constructor and keeps what the search thread returns. The constructor
 * configures a MySearchThread with this object as its callback, turns off finishWithPost and calls
 * doSearch. initSearchResults stores the result store and search-term parts, initListView does
 * nothing, and myFinalize releases the store and drops the references.
 */
package hu.lanroto.search;

import hu.lanroto.util.MyVector;

public class MySearchNow implements MySearchThreadInterface {

    public MySearchNow(String searchTextOriginal, boolean wholeWordsOnly, int learn_category) {
        // Short form: example sentences on, external dictionaries off, category search on.
        this(searchTextOriginal, wholeWordsOnly, true, false, true, learn_category);
    }

    public MySearchNow(String searchTextOriginal, boolean wholeWordsOnly, boolean inExampleSentences, boolean inExternalDictionaries, boolean inCategory, int learn_category) {
        searchThread = new MySearchThread();
        searchThread.myInit(searchTextOriginal, wholeWordsOnly, inExampleSentences, inExternalDictionaries, false, inCategory, false, learn_category, this);
        searchThread.finishWithPost = false;
        searchThread.doSearch();
    }

    public MySearchDataStore sourceDS = null;
    public MyVector toSearchPartV = null;
    public MySearchThread searchThread;

    @Override
    public void initSearchResults(MySearchDataStore searchDS, MyVector toSearchText_partV, boolean isClipBoardSearch) throws Throwable {
        this.sourceDS = searchDS;
        this.toSearchPartV = toSearchText_partV;
    }

    @Override
    public void initListView() throws Throwable {
    }


    public void myFinalize() throws Throwable {
        if (sourceDS != null) sourceDS.myFinalize();
        toSearchPartV = null;
        searchThread = null;
    }

}
