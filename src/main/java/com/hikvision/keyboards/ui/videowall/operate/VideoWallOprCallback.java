/*
 * Declares the hooks through which results reach the video wall screen. These cover scene, wall
 * and divide-mode lists, window creation and updates, output, overlay and layout redraws,
 * selection and icon state, and the operate panel. getPlayWindowController is the one method that
 * returns a value, handing a PreviewWindow back to the caller. The others receive data or flags
 * and return nothing.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.MapSize;
import app.model.WallInfo;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.preview.PreviewWindow;

import java.util.List;

public interface VideoWallOprCallback {
    void updateSceneList(List<SceneInfo> sceneList);

    /**
     * setOutputs, updateWinOverlay and updateWallLayout each take a MapSize, the row and column range
     * that VideoWallOprMap builds.
     */
    void setOutputs(JNIOutputCfg[] outputConfigs, MapSize item);

    void updateMap();
    void updateDivideData(List<Integer> ids);
    public void showVideoWalls(List<WallInfo> wallList);
    public void removeSelected(boolean busy);
    public void confirmLayout(boolean b);
    public void updateWindow(VideoWinStruct selectedWin);
    public void createWindow(VideoWinStruct selectedWin);
    public void updateIconState(int index, int position);
    public void clearSelections();
    public void closeOperatePanel();
    PreviewWindow getPlayWindowController();
    public void updateWinOverlay(boolean echo, MapSize item, JNIEchoCfg echoCfg);
    public void updateWallLayout(JNIWinPosition[] winPositions, MapSize item);
    void updateGridColumns();
    void updateOperateState(boolean enabled);
    void refreshTitle();
    void selectChannel(int r, int l);
}
