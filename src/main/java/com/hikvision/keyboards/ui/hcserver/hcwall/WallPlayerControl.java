package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

/**
 * Commands for the wall player. Every call except getCurrentWindow returns nothing, so none of
 * them reports success or failure to the caller.
 */
public interface WallPlayerControl {

    VideoWinStruct getCurrentWindow();

    void enlargeWindowRoam(int volume);

    /**
     * Takes a boxed Boolean, so null can be passed.
     */
    void switchPrevNext(Boolean muted);

    void startPreview();

    void loadScenes();

    void setWindowSplit(int state);

    void openAllLedWindows(int index);

    void clearOperateDevice(int index);

    void closeWindow(int index);

    void switchScene(int index);

    void saveScene(int streamType);

    void loadResources(String resourceName, int streamType);

    void searchResources(String text);

    void ptzControl(WindowSpec config);

    void refreshWall();

    void loadWallList();

    void openWall(String wallName);

    void lockWall();

    void resetWall();

    void enlargeWindow();

    void toggleStreamType();

    void ptzControl(int x, int y, int splitType);

    void moveWindow(int x, int y, int width, int height, int streamType);

    void openLedWindow(int x, int y, int width, int height);

    void setWindowSelected(VideoWinStruct winData, boolean isSelected);

    void setOutput(JNIOutputCfg config);

    void openWindow();
}
