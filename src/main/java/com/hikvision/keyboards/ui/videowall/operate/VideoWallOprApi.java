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
     * startWindowPreview and startCycleWindow both return the window through their listener.
     * startCycleWindow is the cycle variant.
     */
    void startWindowPreview(int ch, VideoWinStruct win ,JNIOutputCfg config, ItemListener<VideoWinStruct> listener);
    void startCycleWindow(int ch, VideoWinStruct win,JNIOutputCfg config,  ItemListener<VideoWinStruct> listener);
    void saveScene(int preset, VideoWinStruct win,JNIOutputCfg config,  ItemListener<Integer> listener);
    void closeWindow(int winId);
    void startCapture(JNICycleInfo info,  ItemListener<Integer> listener);
    void startRecord(JNICycleInfo info, ItemListener<Integer> listener);
    void enlargeWindow(VideoWinStruct win, int maxWidth, ItemListener<VideoWinStruct> listener);
    void switchScene(int preset, VideoWinStruct win, JNIOutputCfg config, ItemListener<Integer> listener);
    void setPtzMode(JNIDevObj dev, int ptzSetMode, int ptzSpeed);
    void getDeviceState(ItemListener<Integer> listener);
    void getWallList(ItemListener<List<WallInfo>> listener);
    void getWallConfig(ItemListener<Map<String, Object>> listener);
    void addWall(WallInfo item);


    void setWindowTop(VideoWinStruct win);
    void destroyWallWindow(int winId, ItemListener<Integer> listener);
    void stopRecord6(ItemListener<Integer> listener);
    /**
     * The window is placed by left and top on the output wall chosen by outwallindex.
     */
    void moveWallWindow(int winId, int outwallindex, int left, int top, int ele, ItemListener<Integer> listener);
    void saveDevicePicture(JNICycleInfo info, ItemListener<Integer> listener);
    void divideWindow(int outputIndex, int windowIndex, ItemListener<VideoWinStruct> listener);
    void switchWindowCycle(VideoWinStruct win, Boolean carry, ItemListener<VideoWinStruct> listener);
    void controlPtzParam(WindowSpec windowSpec, ItemListener<Integer> listener);
    void controlPtz(int cmd, int speed, ItemListener<Integer> listener);
    void getWindowScenes2(VideoWinStruct win, JNIOutputCfg config, ItemListener<ArrayList<SceneInfo>> listener);
}
