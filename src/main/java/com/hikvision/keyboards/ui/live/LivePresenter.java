package com.hikvision.keyboards.ui.live;

import com.hikvision.keyboards.ui.base.ItemListener;

import app.model.WindowSpec;
import app.preview.DecodeInfo;
import app.preview.PreviewWindow;

/**
 * Drives a LiveWindowHost and pushes record and voice-talk state to a ToolbarStateListener.
 */
public interface LivePresenter {

    void start();
    PreviewWindow getSelectedWindow();

    void capture();

    void stop();

    void closeWindow(PreviewWindow win);

    void changeLayout(int splitMode, boolean notify);

    void fetchStreamInfo(ItemListener<DecodeInfo> listener);

    void stopVoiceTalk(PreviewWindow selectedWindow);

    /**
     * LiveToolbar reads 1 as live playing and 2 as decode info not supported.
     */
    int getPlayStatus();

    void setDevice(WindowSpec spec);

    void setDetailVisible(boolean visible);

    void stopPlayback(PreviewWindow selectedWindow);

    void bindWindowHost(LiveWindowHost host);

    void setWindowIndex(int index);

    void setSelectedIndex(int position);

    void setAudioEnabled(boolean isChecked);

    void release();

    void startRecord(PreviewWindow selectedWindow);

    void stopRecord4(PreviewWindow selectedWindow);

    void setToolbarListener(ToolbarStateListener toolbarStateListener);

    void controlPtz(int direction, int action, int step);

    void toggleFullscreen();

    int getSplitMode();

    void onWindowChanged(int windowIndex, int previewMode);

    void startVoiceTalk(PreviewWindow selectedWindow);

    void setSplitMode(int splitMode);
}
