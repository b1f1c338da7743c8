/*
 * Contract for one sub-panel tied to a MyStackMainPanel. It covers activation and deactivation, a
 * boolean close check and a close call, refresh and title filling, and night mode and orientation
 * changes. It also covers key down and up handling with a boolean result, next and previous
 * operations, and access to its content layout, title, main panel and MyPlayMp3 player.
 */
package hu.lanroto.stackpanel;

import android.widget.LinearLayout;

import hu.lanroto.mp3.MyPlayMp3;

public interface MyStackSubPanelInterface {
    void activateSubPanel() throws Throwable;

    boolean canCloseSubPanel() throws Throwable;

    void changeNightMode() throws Throwable;

    void changeOrientation(boolean portrait) throws Throwable;

    void checkRefreshSubPanel() throws Throwable;

    void closeSubPanel() throws Throwable;

    void deactivateSubPanel() throws Throwable;

    void fillStackSubPanelTitleLayout() throws Throwable;

    MyPlayMp3 getPlayMp3() throws Throwable;

    MyStackMainPanel getStackMainPanel();

    LinearLayout getStackSubPanelContentLayout() throws Throwable;

    String getStackSubPanelTitle() throws Throwable;

    boolean handleKeyDown(int keyCode) throws Throwable;

    boolean handleKeyUp(int keyCode) throws Throwable;

    void operation_NEXT() throws Throwable;

    void operation_PREVIOUS() throws Throwable;

    void refreshSubPanel() throws Throwable;
}
