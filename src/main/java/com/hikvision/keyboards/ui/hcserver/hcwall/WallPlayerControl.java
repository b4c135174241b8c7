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

    void setVolume(int volume);

    /**
     * Takes a boxed Boolean, so null can be passed.
     */
    void setMuted(Boolean muted);

    void startPreview();

    void stopPreview();

    void setPlayState(int state);

    void setScreenIndex(int index);

    void selectScreen(int index);

    void setWindowIndex(int index);

    void setViewIndex(int index);

    void setStreamType(int streamType);

    void setResourceTitle(String resourceName, int streamType);

    void showMessage(String text);

    void applyConfig(WindowSpec config);

    void refreshWall();

    void closeWall();

    void openWall(String wallName);

    void lockWall();

    void resetWall();

    void clearWindows();

    void disconnectAll();

    void setDisplayMode(int x, int y, int splitType);

    void setCropRect(int x, int y, int width, int height, int streamType);

    void setWallRect(int x, int y, int width, int height);

    void setWindowSelected(VideoWinStruct winData, boolean isSelected);

    void setOutput(JNIOutputCfg config);

    void openWindow();
}
