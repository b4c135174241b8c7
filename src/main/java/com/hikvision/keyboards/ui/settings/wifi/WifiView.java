/*
 * Callbacks WifiManagerController makes to redraw the fragment's list or hide it.
 */
package com.hikvision.keyboards.ui.settings.wifi;

public interface WifiView {

    void refreshList();

    void setListVisible(boolean visible);

}
