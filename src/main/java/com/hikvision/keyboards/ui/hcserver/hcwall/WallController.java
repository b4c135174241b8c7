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

/**
 * Asynchronous wall operations. Nothing is returned; each result comes back through the
 * ItemListener passed in, so callers must handle the outcome there.
 */
public interface WallController {
    void getWallList(ItemListener<ArrayList<WallSession>> listener);

    void getScenes(int wallId, ItemListener<List<SceneInfo>> listener);

    void getWallResources(String deiceName, ItemListener<List<JNIWallResource>> listener);

    void enlargeWindowRoam(int index, ItemListener<VideoWinStruct> listener);

    void getResourcesByType(String deivceName, int sourceType, ItemListener<List<JNIWallResource>> listener);

    /**
     * num is passed through with the window; its meaning is left to the implementation.
     */
    void setWindowSplit(String deivceName, VideoWinStruct videoWinStruct, int num, ItemListener<VideoWinStruct> listener);

    void switchPrevNext(VideoWinStruct videoWinStruct, boolean enable, ItemListener<VideoWinStruct> listener);

    void closeWindow(int windowId, ItemListener<Integer> listener);

    void enlargeWindow(VideoWinStruct videoWinStruct, int sceneIndex, ItemListener<VideoWinStruct> scene);

    void toggleStreamType(VideoWinStruct videoWinStruct, ItemListener<VideoWinStruct> listener);

    void openLedWindow(String deviceName, int x, int y, int w, int h, ItemListener<JNIWinPosition> listener);

    void ptzControl(int winId, int sceneIndex, int x, int y, ItemListener<Integer> listener);

    void moveWindow(int winId, int sceneIndex, int mode, int separationX, int separationY, ItemListener<Integer> listener);

    void getWallDisplayInfo(ItemListener<JNIWallDlp> listener);

    void openAllLedWindows(String deviceName, int sceneIndex, ItemListener<Integer> listener);

    void openWindow(String deviceName, VideoWinStruct videoWinStruct, JNIOutputCfg jniOutputConfig, ItemListener<VideoWinStruct> listener);

    /**
     * Unlike openWindow, this also takes the camera to play in the window.
     */
    void playOnOutput(String deviceName, String wallName, VideoWinStruct videoWinStruct, JNIOutputCfg jniOutputConfig, ItemListener<VideoWinStruct> listener);

    void saveScene(int sceneIndex, VideoWinStruct videoWinStruct, JNIOutputCfg jniOutputConfig, ItemListener<Integer> listener);

    /**
     * This is the only operation with no listener, so the caller is never told whether it
     * succeeded or failed.
     */
    void setOperateDevice(int wallId);

    void switchScene(int wallId, int mode, ItemListener<Integer> itemListener);

    void getWallSettings(ItemListener<Map<String, Object>> listener);
}
