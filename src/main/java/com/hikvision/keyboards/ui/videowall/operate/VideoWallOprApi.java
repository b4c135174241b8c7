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

/**
 * Operations on the video wall. Results come back through the ItemListener passed in. Methods
 * without a listener give no result to the caller.
 */
public interface VideoWallOprApi {
    void getWindowMultModes(int position, ItemListener<List<Integer>> listener);
    /**
     * playChannel and playGroup both return the window through their listener.
     * playGroup is the cycle variant.
     */
    void playChannel(int ch, VideoWinStruct win ,JNIOutputCfg config, ItemListener<VideoWinStruct> listener);
    void playGroup(int ch, VideoWinStruct win,JNIOutputCfg config,  ItemListener<VideoWinStruct> listener);
    void saveScene(int preset, VideoWinStruct win,JNIOutputCfg config,  ItemListener<Integer> listener);
    void resetOperateDevice(int winId);
    void startTalk(JNICycleInfo info,  ItemListener<Integer> listener);
    void startRecord(JNICycleInfo info, ItemListener<Integer> listener);
    void enlargeWin(VideoWinStruct win, int maxWidth, ItemListener<VideoWinStruct> listener);
    void switchScene(int preset, VideoWinStruct win, JNIOutputCfg config, ItemListener<Integer> listener);
    void setPtzMode(JNIDevObj dev, int ptzSetMode, int ptzSpeed);
    void stopTalk(ItemListener<Integer> listener);
    void loadWallList(ItemListener<List<WallInfo>> listener);
    void loadWallConfig(ItemListener<Map<String, Object>> listener);
    void addWallInfo(WallInfo item);


    void setWinTop(VideoWinStruct win);
    void destroyWin(int winId, ItemListener<Integer> listener);
    void stopRecord(ItemListener<Integer> listener);
    /**
     * The window is placed by left and top on the output wall chosen by outwallindex.
     */
    void moveWin(int winId, int outwallindex, int left, int top, int ele, ItemListener<Integer> listener);
    void capturePicture(JNICycleInfo info, ItemListener<Integer> listener);
    void divideWin(int outputIndex, int windowIndex, ItemListener<VideoWinStruct> listener);
    void switchNext(VideoWinStruct win, Boolean carry, ItemListener<VideoWinStruct> listener);
    void ctrlPtzBySpec(WindowSpec windowSpec, ItemListener<Integer> listener);
    void ctrlPtz(int cmd, int speed, ItemListener<Integer> listener);
    void getWindowScenes(VideoWinStruct win, JNIOutputCfg config, ItemListener<ArrayList<SceneInfo>> listener);
}
