/*
 * Declares the device-side operations behind the video wall screen. These cover querying and
 * dividing windows, playing channels or groups into a window, saving and switching scenes, loading
 * walls, voice talk, recording, picture capture and PTZ control. Operations that produce a result
 * take an ItemListener typed to that result and hand it back through the listener rather than as a
 * return value. A few, such as setOperateDevice, setWinTop and addWallInfo, take no listener at
 * all.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WallInfo;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface VideoWallOprApi {
    void getWindowMultModes(int hWin, ItemListener<List<Integer>> listener);
    /**
     * playChannel and playGroup both return the window through their listener.
     * playGroup is the cycle variant.
     */
    void playChannel(int chanId, VideoWinStruct win ,JNIOutputCfg config, ItemListener<VideoWinStruct> listener);
    void playGroup(int groupId, VideoWinStruct win,JNIOutputCfg config,  ItemListener<VideoWinStruct> listener);
    /**
     * saveScene, switchScene and getWindowScenes all take a window together with its JNIOutputCfg,
     * so a caller needs both the selected window and its output before calling them.
     */
    void saveScene(int sceneId, VideoWinStruct win,JNIOutputCfg config,  ItemListener<Integer> listener);
    void resetOperateDevice(int hWin);
    void startTalk(JNICycleInfo info,  ItemListener<Integer> listener);
    void startRecord(JNICycleInfo info, ItemListener<Integer> listener);
    void enlargeWin(VideoWinStruct win, int index, ItemListener<VideoWinStruct> listener);
    void switchScene(int sceneId, VideoWinStruct win, JNIOutputCfg config, ItemListener<Integer> listener);
    void setOperateDevice(JNIDevObj dev, int mode, int chan);
    void stopTalk(ItemListener<Integer> listener);
    void loadWallList(ItemListener<List<WallInfo>> listener);
    void loadWallConfig(ItemListener<Map<String, Object>> listener);
    void addWallInfo(WallInfo item);


    void setWinTop(VideoWinStruct win);
    /**
     * destroyWin, moveWin, divideWin, getWindowMultModes and resetOperateDevice address a window
     * by its int handle, whereas the others take the whole VideoWinStruct.
     */
    void destroyWin(int hWin, ItemListener<Integer> listener);
    void stopRecord(ItemListener<Integer> listener);
    /**
     * The window is moved to x, y and sized to w, h.
     */
    void moveWin(int hWin, int x, int y, int w, int h, ItemListener<Integer> listener);
    void capturePicture(JNICycleInfo info, ItemListener<Integer> listener);
    void divideWin(int hWin, int mode, ItemListener<VideoWinStruct> listener);
    void switchPrevNext(VideoWinStruct win, Boolean up, ItemListener<VideoWinStruct> listener);
    void ctrlPtzBySpec(WindowSpec windowSpec, ItemListener<Integer> listener);
    void ctrlPtz(int cmd, int speed, ItemListener<Integer> listener);
    void getWindowScenes(VideoWinStruct win, JNIOutputCfg config, ItemListener<ArrayList<SceneInfo>> listener);
}
