/*
 * Callbacks an item row uses to reach its list view, delete a row, flag edits and obtain a
 * MyPlayMp3.
 */
package hu.lanroto.edit;

import android.widget.ListView;

import hu.lanroto.mp3.MyPlayMp3;

public interface MyCategoryEditItemLayoutInterface
{
    ListView getCategoryEditListView() throws Throwable;
    void deleteEditItemLayout(int positionToDelete);
    void setCategoryItemChanged(boolean itemChanged);
    MyPlayMp3 getPlayMp3() throws Throwable;
}
