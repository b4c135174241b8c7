/*
 * Lists the commands the wall screen sends in response to user and voice actions. The activity
 * shown creates a WallPresenter with itself as the view and calls init once in initViews. Results
 * return through VideoWallView.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;

import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

public interface VideoWallPresenter {
    void setSearchKeyword(String query);
    void onWindowMoved(int hWin, int winLeft, int winTop, int winWidth, int winHeight);
    void prepareWall();
    void selectPanelItem(int panelId, int categoryId, int itemId);
    void selectChannelById(int chanNum);
    void setActiveWindow(int winId);
    void updateOutputCfg(JNIOutputCfg outputItem);
    /**
     * The activity passes true for the panel's enter key and false for backspace.
     */
    void setPlaying(Boolean isPlay);
    void reconnectWall();
    void clearWindows();
    void setCurrentResource(VideoWinStruct win);
    void saveWallLayout();
    void setMode(int mode);
    void resumeWall();
    /**
     * The activity uses type 1 with an empty id or the root code, and type 2 with the root code.
     */
    void requestWallInfo(String sourceId, int sourceType);
    void playResource(JNIWallResource item);
    void setSelectedWindow(int hWin);
    VideoWinStruct getCurrentResource();
    void init();
    void closeAllWindows();
    void refreshCameras();
    void setDisplayMode(int mode);
    void reloadWall();
    void refreshWall();
    void setResourceInfo(WindowSpec winSpec);

    void showWallSettings();
}
