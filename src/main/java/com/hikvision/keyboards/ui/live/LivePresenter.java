/*
 * Contract between the live-view screens and their logic. A LiveWindowHost is bound through
 * bindWindowHost, and a ToolbarStateListener through setToolbarListener. Playback is driven by
 * channel, group, layout, fullscreen and previous/next switching. Recording, capture, voice talk
 * and PTZ act on a given or selected PreviewWindow.
 */
package com.hikvision.keyboards.ui.live;

import com.hikvision.keyboards.ui.base.ItemListener;

import app.model.WindowSpec;
import app.preview.DecodeInfo;
import app.preview.PreviewWindow;

public interface LivePresenter {

    void start();
    PreviewWindow getSelectedWindow();

    void capture();

    void stop();

    void selectWindow(PreviewWindow win);

    void changeLayout(int splitMode, boolean notify);

    void fetchStreamInfo(ItemListener<DecodeInfo> listener);

    void stopVoiceTalk(PreviewWindow selectedWindow);

    int getPlayStatus();

    void ptzControl(WindowSpec spec);

    void stopAll(boolean visible);

    void restartRecord(PreviewWindow selectedWindow);

    void bindWindowHost(LiveWindowHost host);

    void setWindowCount(int count);

    void playGroup(int groupId);

    void switchPrevNext(boolean isPrev);

    void release();

    void startRecord(PreviewWindow selectedWindow);

    void stopRecord(PreviewWindow selectedWindow);

    /**
     * LiveToolbar registers itself here, so the presenter can push record and voice-talk state
     * back to the toolbar buttons.
     */
    void setToolbarListener(ToolbarStateListener toolbarStateListener);

    void controlPtz(int direction, int action, int step);

    void toggleFullscreen();

    int getWindowCount();

    void onWindowChanged(int windowIndex, int previewMode);

    void startVoiceTalk(PreviewWindow selectedWindow);

    void playChannel(int chanId);
}
