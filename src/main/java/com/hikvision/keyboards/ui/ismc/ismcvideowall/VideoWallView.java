/*
 * Defines the callbacks a presenter uses to update the wall screen: title, map, window layer,
 * output grid, channel panel and more-menu. ISMCVideoWallActivity implements all of them by
 * passing each one to its adapters and popups.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import java.util.ArrayList;
import java.util.List;

public interface VideoWallView {
    void setTitle(String name);

    void refreshMapMode();

    void setControlPanelEnabled(boolean enabled);

    /**
     * The bounds arrive in the order rowMin, rowMax, colMin, colMax, and the activity builds a
     * MapSize from them in that order.
     */
    void setWindowPositions(JNIWinPosition[] data, int rowMin, int rowMax, int colMin, int colMax);

    void selectWindow(VideoWinStruct winStruct);

    void setWallWindowsEnabled(boolean state);

    void refreshWindows();

    void setWindowsVisible(boolean state);

    void setOutputGridHidden(boolean state);

    void setWallResources(List<JNIWallResource> data);

    void setCheckedChannels(List<Integer> nums);

    void showChannels(ArrayList<WallSession> sources);

    void initWindowLayout();

    void setColumnCount(int columns);

    void updateWindow(VideoWinStruct text);

    void setMoreMenuEnabled(boolean enabled);

    void dismissMoreMenu();

    void setOutputs(JNIOutputCfg[] data, int rowMin, int rowMax, int colMin, int colMax);

    /**
     * An empty or null list makes the activity clear its stored root, while the first non-empty
     * list sets it.
     */
    void onWallResourcesLoaded(List<JNIWallResource> resources, int resType);

    void showPresets(List<SceneInfo> sceneInfos);
}
