/*
 * Declares the actions the OEM screen asks of its presenter: window layout and selection, monitor
 * input, paging, logout, capture, recording, PTZ commands and direction state.
 */
package com.hikvision.keyboards.ui.oem;

import app.model.MultiWinItem;
import app.model.WindowSpec;

public interface OemPresenter {

    void setDivideMode(int mode);

    void inputNumber(String text);

    void selectWin(MultiWinItem item, String number);

    void setMonitor(String text);

    void setMode(int mode);

    void logout(boolean unbind);

    void groupClick(String group);

    void capture();

    void setRecord(boolean audio);

    void ptzControl(int cmd, int p0, int p1);

    void updateState(WindowSpec params);
}
