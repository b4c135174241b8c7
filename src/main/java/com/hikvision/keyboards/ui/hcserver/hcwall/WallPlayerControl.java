/*
 * Declares the commands a wall screen issues. Unlike WallController, none of them takes a
 * listener, and all return nothing except getCurrentWindow. Calls such as setWindowSplit(int),
 * enlargeWindow(), toggleStreamType() and openWindow() name no window or wall, so an
 * implementation has to supply that target itself.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

public interface WallPlayerControl {

    VideoWinStruct getCurrentWindow();

    void enlargeWindowRoam(int hWin);

    void switchPrevNext(Boolean previous);

    void loadWall();

    void loadScenes();

    void setWindowSplit(int mult);

    void openAllLedWindows(int num);

    void clearOperateDevice(int wallId);

    void closeWindow(int hWin);

    void switchScene(int sceneId);

    void saveScene(int sceneId);

    void loadResources(String code, int type);

    void searchResources(String keyword);

    void ptzControl(WindowSpec spec);

    void refreshWall();

    void loadWallList();

    void playCamera(String camNo);

    void lockWall();

    void resetWall();

    void enlargeWindow();

    void toggleStreamType();

    /**
     * This overload takes three arguments; WallController's ptzControl takes four, plus a
     * listener.
     */
    void ptzControl(int command, int arg0, int arg1);

    void moveWindow(int hWin, int x, int y, int w, int h);

    void openLedWindow(int x, int y, int w, int h);

    void setWindowSelected(VideoWinStruct win, boolean isSelected);

    void setOutput(JNIOutputCfg output);

    void openWindow();
}
