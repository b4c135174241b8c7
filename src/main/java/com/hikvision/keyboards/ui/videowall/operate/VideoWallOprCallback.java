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

/**
 * Updates pushed back to the video wall screen.
 */
public interface VideoWallOprCallback {
    void setSceneList(List<SceneInfo> sceneList);

    /**
     * applyOutputs, applyEcho and applyPositions each take a MapSize, the row and column range
     * that VideoWallOprMap builds.
     */
    void applyOutputs(JNIOutputCfg[] outputConfigs, MapSize item);

    void refreshScenes();
    void setChannelIds(List<Integer> ids);
    public void setWallList(List<WallInfo> wallList);
    public void setBusy(boolean busy);
    public void setLoading(boolean b);
    public void updateWinInfo(VideoWinStruct selectedWin);
    public void updateSelectedWindow(VideoWinStruct selectedWin);
    public void onWindowMoved(int index, int position);
    public void onCycleStart();
    public void closeOperatePanel();
    PreviewWindow getPreviewWindow();
    public void applyEcho(boolean echo, MapSize item, JNIEchoCfg echoCfg);
    public void applyPositions(JNIWinPosition[] winPositions, MapSize item);
    void resetSelection();
    void setWindowsEnabled(boolean enabled);
    void resetWindows();
    /**
     * Takes a new row and column count for the grid.
     */
    void updateGridSize(int r, int l);
}
