/*
 * Actions the playback screen asks of its presenter: opening the wall window, choosing a date or
 * channel, seeking, stopping and speed commands, plus reading and setting the play and playback
 * states.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;

import java.util.Calendar;

interface VideoWallPresenter {

    int getPlaybackState();

    void openWindow(int winMode, int SubMode);

    void selectDate(Calendar selectedCalendar);

    void sendPlaybackCmd(int cmd);

    void seekPlayback(PlaybackWindow win, Calendar selectDate, boolean difRec);

    void playChannel(PlaybackWindow win, InputChannel channel);

    void stopPlayback(boolean isExit);

    int getPlayStatus();

    void setPlayStatus(int playstatus);
}
