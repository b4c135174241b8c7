/*
 * Every method is void, so the screen never reports back through this interface. It only receives
 * lists, single windows, flags and raw int error codes. showWinPositions and showOutputs both take
 * a region (x, y, width, height) along with their arrays.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks used to push wall data, command results and errors to the screen.
 */
public interface WallView {
    void setMainStream(boolean isMainStream);

    void showWindow(VideoWinStruct window);

    void showWallList(ArrayList<WallSession> walls);

    void showScreens(List<SceneInfo> screens);

    void showResources(List<JNIWallResource> data);

    /**
     * Receives the same element type as showResources, plus an isWithOutput flag that
     * showResources does not take.
     */
    void showResourceList(List<JNIWallResource> data, boolean isWithOutput);

    void initWindowOperators();

    void onPtzResult(boolean success);

    void setEnlarged(boolean enlarged);

    void removeSelected(boolean isRemove);

    void onWindowMoved(boolean success);

    void setWallTitle(String name);

    void showWindowInfo(VideoWinStruct winInfo);

    void showWinPositions(JNIWinPosition[] positions, int x, int y, int width, int height);

    void showWinPosition(JNIWinPosition position);

    void showErrorCode(int errorCode);

    void setOutputColumns(int columns);

    void showOutputs(JNIOutputCfg[] outputs, int x, int y, int width, int height);

}
