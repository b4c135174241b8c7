/*
 * Lists the callbacks the presenter uses to push wall state to the screen. A layout reload calls
 * clearWindows and then sets the column count, the outputs and the window positions. Single-window
 * operations use updateWindow or addWindow instead.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import java.util.List;

public interface HikCentralView {

    void setTvWallName(String name);

    /**
     * 设置资源列表
     * @param list
     */
    void updateWallResources(List<JNIWallResource> list,boolean clearSelectedNode);

    /**
     * 执行指令返回是否成功
     *
     * @param isSuccess
     */
    void setCommandResult(boolean isSuccess);

    /**
     * 关闭是否成功
     * @param isSuccess
     */
    void setCloseEnabled(boolean isSuccess);

    void updateWindow(VideoWinStruct windTySt);

    void setMoveResult(boolean isSuccess);

    void addWindow(VideoWinStruct videoWindow);

    void showWindows(List<SceneInfo> windowInfos);

    /**
     * 更新电视墙级联列表
     * @param data
     */
    void updateWallList(List<JNIWallResource> data,boolean isRootData);

    /**
     * The row and column bounds run from 1 to the wall's row and col counts. A fallback grid
     * passes row times col outputs.
     */
    void setOutputs(JNIOutputCfg[] outputs, int row1, int row2, int col1, int col2);

    void clearWindows();

    void setColumnCount(int columnCount);

    /**
     * positions may be null when the fallback grid is drawn after a failed layout load.
     */
    void setWindowPositions(JNIWinPosition[] positions, int row1, int row2, int col1, int col2);
}
