/*
 * Declares the asynchronous server calls for the OEM screen: logout, PTZ mode selection, window
 * operations and PTZ control, with results reported through ItemListener callbacks where one is
 * passed.
 */
package com.hikvision.keyboards.ui.oem;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface OemRequest {
    void logoutOemServer(boolean clearPassword, ItemListener<Integer> listener);

    void setPtzMode(String ip, int port, String camNo);

    void winOperate(String ip, int port, String number, int cmd, int win, ItemListener<Integer> callback);

    void ctrlPtz(String ip, int port, String camNo, int p0, int p1, int p2, int p3, ItemListener<Integer> callback);
}
