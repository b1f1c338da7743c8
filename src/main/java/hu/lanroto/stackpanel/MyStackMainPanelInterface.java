/*
 * Contract for a main panel holding indexed sub-panels: add, count, fetch by index and go back,
 * plus night mode, orientation, refresh-check and title hooks and access to its AppCompatActivity.
 */
package hu.lanroto.stackpanel;

import androidx.appcompat.app.AppCompatActivity;

public interface MyStackMainPanelInterface {
    void addStackSubPanel(MyStackSubPanelInterface subPanel) throws Throwable;

    void changeNightMode() throws Throwable;

    void changeOrientation(boolean portrait) throws Throwable;

    void checkRefreshPanel() throws Throwable;

    void fillTitleStackLayout() throws Throwable;

    AppCompatActivity getActivity();

    MyStackSubPanelInterface getStackSubPanel(int panelIndex)
            throws Throwable;

    int getStackSubPanelCount() throws Throwable;

    void goBack() throws Throwable;
}
