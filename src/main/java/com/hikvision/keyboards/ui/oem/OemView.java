/*
 * Declares the callbacks through which the presenter updates the OEM screen's windows, monitor
 * label, audio icon and record state, and triggers logout.
 */
package com.hikvision.keyboards.ui.oem;

public interface OemView {
    void onLogout();

    void setWinMode(int mode);

    void setWinPosition(int win, int value);

    void setWinVisible(int win, boolean flag);

    void setWinSize(int win, int value);

    void showMonitorText(String monitor);

    void clearWindows();

    void setAudioEnabled(boolean flag);

    void setRecordState(boolean on);
}
