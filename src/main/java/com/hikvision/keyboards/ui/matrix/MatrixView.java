/*
 * Callbacks the presenter uses to update the matrix screen's windows and monitor label, and to
 * move on to login.
 */
package com.hikvision.keyboards.ui.matrix;

import java.util.List;

interface MatrixView {

    void navigateToLogin();

    void setWinChannel(int camId, int winIndex);

    void showCycleChannels(List<Integer> camIds);

    void showSubWinChannels(List<Integer> camIds);

    void showMonitorId(int monId);

}
