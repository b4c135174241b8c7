/*
 * Defines what the playback screen shows for the presenter: resource trees, record segments, time
 * range and play mode. It also gives access to the PlaybackWindow session that commands and resets
 * act on.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import android.hikvision.padsdk.JNIWallResource;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;

import java.util.Calendar;
import java.util.List;

interface PlaybackView {

    void showResources(List<JNIWallResource> resources, boolean rootNode);

    void showResourceList(List<JNIWallResource> resources);

    void resetView();

    PlaybackWindow getPlaybackSession();

    void showPlayMode(int playMode);

    void showPlayback(PlaybackWindow playbackWindow);

    void showTimeRange(Calendar startTime);

    void showRecordFiles(List<RecordSegment> recordFiles);
}
