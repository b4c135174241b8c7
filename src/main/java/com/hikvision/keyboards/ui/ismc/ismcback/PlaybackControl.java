/*
 * Declares the screen-to-presenter actions: channel lookup, starting playback for a resource,
 * speed changes, date selection, seeking and stopping, plus the selected window and play state the
 * presenter tracks, using the codes 1 to 4 that updatePlayState handles.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.hikvision.padsdk.JNIWallResource;

import app.playback.PlaybackWindow;

import java.util.Calendar;

/**
 * Playback actions driven by the ISMC playback screen and implemented by IsmcBackPresenter.
 */
interface PlaybackControl {
    void selectChannel(String chanCode);
    void inputChannel(String keyword);

    void startWindowPlayback(PlaybackWindow win, JNIWallResource resource, int winIndex);
    void setPlaybackState(int state);

    int getSelectedWindow();
    int getPlaybackState();

    void changeSpeed(int type);
    void seekByDate(PlaybackWindow playbackWin, Calendar calendar, boolean isFirst);

    void selectDate(Calendar calendar);
    void stopPlayback();

    void setWindowIndex(int lHwnd, int selectedSubWin);
}
