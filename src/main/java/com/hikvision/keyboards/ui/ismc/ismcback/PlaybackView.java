/*
 * Declares the callbacks the presenter uses to update the playback screen: time-bar records and
 * current time, play state, failure handling, resource lists and the playback window.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.hikvision.padsdk.JNIWallResource;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;

import java.util.Calendar;
import java.util.List;

interface PlaybackView {
    void resetTimeBar();

    void showCurrentTime(Calendar time);
    void updatePlayState(int state);

    void onPlaybackFailed(PlaybackWindow playWindow);

    void showWallResources(List<JNIWallResource> resources, boolean reversed);
    void showChannelList(List<JNIWallResource> resources);

    void showRecords(List<RecordSegment> records);
    PlaybackWindow getPlayWindow();
}
