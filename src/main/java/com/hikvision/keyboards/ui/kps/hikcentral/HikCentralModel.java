/*
 * Declares the asynchronous operations behind the video-wall screen. Each call reports later
 * through an ItemListener, either with a result (a resource list, an Integer status, an updated
 * VideoWinStruct, a layout map or a scene list) or with an error code. The presenter reads the
 * layout map through its "row", "col", "output" and "win" keys. It treats an Integer of 0 from
 * closeWindow and saveWindowConfig as success.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;

import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;
import java.util.Map;

public interface HikCentralModel {

    void fetchWallList(ItemListener<List<JNIWallResource>> listener);

    void fetchWallResources(int type, String cmd, ItemListener<List<JNIWallResource>> resourceType);

    /**
     * The presenter passes the selected window's current camera id here, or 0 when no window with
     * such a camera is selected.
     */
    void setWindowIndex(int index);

    void sendCommand(int cmd,int param1,int param2,int param3,ItemListener<Integer> listener);

    void closeWindow(int windowSelectIndex,ItemListener<Integer> listener);

    void moveWindow(int direction,int winIndex,int rowOrCol,int lParam,int wParam,ItemListener<Integer> listener);

    void divideWindow(String wallId,VideoWinStruct win, int splitMode, ItemListener<VideoWinStruct> listener);

    void openWindow(String wallId, VideoWinStruct win, ItemListener<VideoWinStruct> listener);

    void loadLayout(int id,ItemListener<Map<String,Object>> listener);

    void saveWindowConfig(int windowSelectIndex, VideoWinStruct winStruct, JNIOutputCfg outputCfg,ItemListener<Integer> listener);

    void switchScene(int wallId, int sceneIndex, ItemListener<Integer> listener);

    void switchNextPrev(VideoWinStruct win,boolean next,ItemListener<VideoWinStruct> listener);

    void loadWindows(int wallId,ItemListener<List<SceneInfo>> listener);

    void switchCamera(String tvWallId,String camInfo,VideoWinStruct win, JNIOutputCfg output, ItemListener<VideoWinStruct> listener);

}
