package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIOutputCfg;

import app.model.MapSize;
import app.model.WallInfo;
import app.model.WindowSpec;
import app.model.win.VideoWinStruct;

/**
 * Actions for the video wall operate screen, one method per user command, with state queries at
 * the end.
 */
public interface VideoWallOprControl {
    void loadDevices();
    void setAudioEnabled(Boolean selected);
    void switchCamera(int index);
    void selectActiveDevice();
    void loadSpliceInputs();
    void loadWindowInfo();
    void refreshChanList(JNIOutputCfg outputConfig, VideoWinStruct videoWin);
    void refreshOutputs();
    void setWindowMode(int preset);
    void startWindowPlay(int preset);
    void startPlay();
    void sendPtzCommand(int index, int width, int position);
    /**
     * MapSize is the 1-based row and column range that VideoWallOprMap builds on release.
     */
    void setLayout(MapSize item);
    void resetWindow();
    void setSelectedWin(VideoWinStruct videoWin);
    void setSelectedOutput(JNIOutputCfg outputConfig);
    void closeWindow(int winId);
    void removeOutput(int index);
    void clearSelection();
    void selectVideoWall(WallInfo wallInfo);
    void toggleSelectedWindowActive();
    void capturePicture();
    void restartRecord();
    void startRecord();
    void stopRecord(boolean temp);
    void pause();
    void startVoiceTalk();
    void stopVoiceTalk(boolean temp);
    /**
     * isPlaying, isRecording and isVoiceTalking report current state.
     */
    boolean isPlaying();
    void stopPlay();
    boolean isRecording();
    boolean isVoiceTalking();
    boolean hasActiveChannel();
    VideoWinStruct getSelectedWin();
    JNIEchoCfg getEchoCfg();
    void moveWindowPosition(int winId, int outwallindex, int left, int top, int ele);
    void controlPtz(WindowSpec windowSpec);
    void saveOutput(int index);
}
