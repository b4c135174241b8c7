/*
 * Defines the wall device operations that a presenter can use: listing and searching resources,
 * creating, moving and closing windows, switching sources, presets, and wall and output queries.
 * Most methods return their result through an ItemListener callback instead of a return value.
 * selectWall, clearWindow and addDevice take no listener, so a caller gets no result back from
 * them.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;

import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface VideoWallDataSource {
    void listWallResources(String resourceId,
                           ItemListener<List<JNIWallResource>> listener);

    void selectWall(int sourceType);

    /**
     * The window rectangle is given as left, top, width and height. The resulting Integer is
     * passed to the listener.
     */
    void createWindow(int winLeft, int winTop, int winWidth, int winHeight,
                      ItemListener<Integer> listener);

    void queryCameraStatus(int kbCode, ItemListener<Integer> listener);

    /**
     * Moves the existing window hWin to a new rectangle in the same left, top, width, height order
     * as createWindow.
     */
    void moveWindow(int hWin,
                    int winLeft,
                    int winTop,
                    int winWidth,
                    int winHeight,
                    ItemListener<Integer> listener);

    void switchResource(String resourceId, VideoWinStruct winInfo,
                      int done,
                      ItemListener<VideoWinStruct> listener);

    void applyWindowScene(VideoWinStruct winInfo,
                         int operationType,
                         ItemListener<VideoWinStruct> listener);

    void findWallResources(String villageNum, ItemListener<List<JNIWallResource>> listener);

    void loadChannels(ItemListener<ArrayList<WallSession>> listener);

    void clearWindow(VideoWinStruct winStruct);

    /**
     * The results come back as a map of named values, not as a typed object.
     */
    void queryWindowInfo(int wallId, ItemListener<Map<String, Object>> listener);

    void addDevice(JNIDevObj device, int wallId);

    void queryWallMode(ItemListener<Integer> listener);

    void closeWindow(int hWin, ItemListener<Integer> listener);

    void loadPresets(ItemListener<ArrayList<SceneInfo>> listener);

    void queryWallDlp(ItemListener<JNIWallDlp> listener);

    void queryWindowState(int hWall, ItemListener<Integer> listener);

    void queryOutputIds(int hWall, ItemListener<List<Integer>> listener);

    /**
     * Links a resource, a window and an output config in one call. The updated window is passed to
     * the listener.
     */
    void bindOutputResource(JNIWallResource item,
                    VideoWinStruct outputItem,
                    JNIOutputCfg winInfo,
                    ItemListener<VideoWinStruct> listener);

    void sendWindowCommand(VideoWinStruct winInfo,
                      int type,
                      ItemListener<VideoWinStruct> listener);
}
