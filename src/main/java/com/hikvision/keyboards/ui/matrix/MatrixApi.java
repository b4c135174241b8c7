/*
 * Declares the asynchronous wall-display and PTZ operations the presenter uses; each one reports
 * through an ItemListener, with data or a result code.
 */
package com.hikvision.keyboards.ui.matrix;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

interface MatrixApi {

    void getMonitorCams(int monId, ItemListener<List<Integer>> listener);

    void setMultiWindow(int monId, int win, ItemListener<List<Integer>> listener);


    void clearPassword(boolean clearData, ItemListener<Integer> listener);

    void switchMonitorCam(int monId, int winId, int camId, ItemListener<List<Integer>> listener);

    /**
     * The presenter passes cmd 0 for next and 1 for last.
     */
    void switchNextPrev(int monId, int winId, int camId, int cmd, ItemListener<Integer> listener);

    void setPtzDevice(JNIDevObj deviceObj, int camId, ItemListener<Integer> listener);

}
