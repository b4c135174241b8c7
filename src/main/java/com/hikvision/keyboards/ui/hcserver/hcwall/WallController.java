/*
 * Declares the video-wall operations: listing walls, scenes, resources, display layout and
 * settings, and commanding windows (open, split, enlarge, move, close, stream type, PTZ) and
 * scenes. Every operation except setOperateDevice passes its outcome to an ItemListener typed to
 * the returned value, such as the updated VideoWinStruct, a JNIWinPosition or an Integer. Walls
 * are addressed by an int id in getScenes, switchScene and setOperateDevice, but by a String id in
 * setWindowSplit, the window-opening calls and openAllLedWindows, so a caller needs both forms.
 */
package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.WallSession;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface WallController {
    void getWallList(ItemListener<ArrayList<WallSession>> listener);

    void getScenes(int wallId, ItemListener<List<SceneInfo>> listener);

    void getWallResources(String keyword, ItemListener<List<JNIWallResource>> listener);

    /**
     * Names the window by its int handle, as closeWindow and moveWindow do, while calls such as
     * enlargeWindow take the whole VideoWinStruct.
     */
    void enlargeWindowRoam(int winId, ItemListener<VideoWinStruct> listener);

    void getResourcesByType(String indexCode, int type, ItemListener<List<JNIWallResource>> listener);

    /**
     * mult is the number of sub-windows the window is split into.
     */
    void setWindowSplit(String wallId, VideoWinStruct window, int mult, ItemListener<VideoWinStruct> listener);

    void switchPrevNext(VideoWinStruct window, boolean next, ItemListener<VideoWinStruct> listener);

    void closeWindow(int windowId, ItemListener<Integer> listener);

    void enlargeWindow(VideoWinStruct window, int subWin, ItemListener<VideoWinStruct> listener);

    void toggleStreamType(VideoWinStruct window, ItemListener<VideoWinStruct> listener);

    /**
     * Reports the placed window as a JNIWinPosition rather than a VideoWinStruct.
     */
    void openLedWindow(String wallId, int x, int y, int w, int h, ItemListener<JNIWinPosition> listener);

    /**
     * Takes a command and three parameters; the listener receives only an Integer.
     */
    void ptzControl(int command, int param1, int param2, int param3, ItemListener<Integer> listener);

    void moveWindow(int hWin, int x, int y, int w, int h, ItemListener<Integer> listener);

    void getWallDisplayInfo(ItemListener<JNIWallDlp> listener);

    void openAllLedWindows(String wallId, int num, ItemListener<Integer> listener);

    void openWindow(String wallId, VideoWinStruct window, JNIOutputCfg output, ItemListener<VideoWinStruct> listener);

    /**
     * Unlike openWindow, this also takes the camera to play in the window.
     */
    void playOnOutput(String wallId, String chanId, VideoWinStruct window, JNIOutputCfg output, ItemListener<VideoWinStruct> listener);

    /**
     * Identifies the scene by an int id and also takes the window and the output to save with it.
     */
    void saveScene(int sceneId, VideoWinStruct window, JNIOutputCfg output, ItemListener<Integer> listener);

    /**
     * This is the only operation with no listener, so the caller is never told whether it
     * succeeded or failed.
     */
    void setOperateDevice(int wallId);

    void switchScene(int wallId, int sceneId, ItemListener<Integer> listener);

    void getWallSettings(ItemListener<Map<String, Object>> listener);
}
