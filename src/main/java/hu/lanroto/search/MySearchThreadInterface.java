/*
 * Callback for a search thread: it receives the result store and search-term parts, then sets up
 * the list.
 */
package hu.lanroto.search;

import hu.lanroto.util.MyVector;

/**
 @noinspection UnusedDeclaration
 */
public interface MySearchThreadInterface {
    void initSearchResults(MySearchDataStore searchDS, MyVector toSearchText_partV, boolean isClipBoardSearch) throws Throwable;

    void initListView() throws Throwable;
}
