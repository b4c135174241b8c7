/*
 * Declares the actions a playback screen can ask of its presenter: looking up resources and
 * channels, selecting a channel, starting, seeking, pausing, changing speed, stopping, and reading
 * or setting the play mode.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import app.playback.PlaybackWindow;

import java.util.Calendar;

interface PlaybackControl {

    void searchResources(String nodeName);

    void getChanResources(String resId, int resType);

    void getErrorCode();

    int findPlayingWindow();

    void setPlayMode(int playMode);

    void controlPlayback(int playCmd);

    int getPlayMode();

    void playAt(PlaybackWindow playWindow, Calendar start, boolean isStart);

    void setCalendar(Calendar schedule);

    void selectChannel(int chan, int window);

    void stopPlayback();

    void startPlayback(PlaybackWindow playWindow, int chan);
}
