package com.hikvision.keyboards.ui.playback;

import android.app.Activity;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;

import java.util.Calendar;

/**
 * This contract covers one playback session. Window-taking methods act on the given
 * PlaybackWindow, and stopPlayback is given the hosting Activity.
 */
public interface PlaybackSession {
    void capture(PlaybackWindow window);

    void openPlayback(PlaybackWindow window, InputChannel info, String dateText, int speed);

    void startRecord();

    void restoreState();

    void saveStateAndStop();

    void setSpeed(int speed);

    void stopRecord(boolean isTips);

    void setPlaybackTime(Calendar calendar);

    void updateTime(PlaybackWindow window, Calendar calendar);

    void feedData(byte[] data);

    void selectChannel(PlaybackWindow window, int chanId, String date);

    void stopPlayback(Activity activity);
}
