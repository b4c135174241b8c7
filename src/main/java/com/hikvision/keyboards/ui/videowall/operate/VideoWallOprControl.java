/*
 * Declares the actions the video wall screen can trigger and the state it can query. The actions
 * cover loading walls, scenes and divide modes, window selection and layout, play, record, voice
 * talk, picture capture, PTZ and scenes. Selection state sits behind the interface:
 * setSelectedWin, setSelectedOutput and setMapSize set it, and getSelectedWin and getEchoCfg read
 * it back. The boolean queries report whether playing, recording or voice talk is active and
 * whether a controller device is present.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIOutputCfg;

import app.model.MapSize;
import app.model.WallInfo;
import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

public interface VideoWallOprControl {
    void loadWalls();
    void switchPrevNext(Boolean isPrev);
    void switchCamera(int index);
    void selectFirstWall();
    void loadDivideModes();
    void loadScenes();
    void refreshChanList(JNIOutputCfg outputConfig, VideoWinStruct videoWin);
    void refreshOutputs();
    void setWindowMode(int mult);
    void playGroup(int groupId);
    void startPlay();
    void sendPtzCommand(int index, int width, int position);
    void setMapSize(MapSize item);
    void setSelectedWinTop();
    void setSelectedWin(VideoWinStruct videoWin);
    void setSelectedOutput(JNIOutputCfg outputConfig);
    void closeWindow(int winId);
    void switchScene(int sceneIdx);
    void clearSelection();
    void selectVideoWall(WallInfo wallInfo);
    void toggleEnlarge();
    void capturePicture();
    void restartRecord();
    void startRecord();
    void stopRecord(boolean temp);
    void pause();
    void startVoiceTalk();
    void stopVoiceTalk(boolean temp);
    boolean isPlaying();
    void stopPlay();
    boolean isRecording();
    boolean isVoiceTalking();
    boolean hasControllerDevice();
    VideoWinStruct getSelectedWin();
    JNIEchoCfg getEchoCfg();
    void moveWindowPosition(int winId, int x, int y, int w, int h);
    void controlPtz(WindowSpec windowSpec);
    void saveScene(int sceneIdx);
}
