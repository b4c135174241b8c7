/*
 * Callbacks the presenter uses to update the playback screen: time bar cursor and segments,
 * control state, the shared PlaybackWindow and failure handling.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;

import java.util.Calendar;
import java.util.List;

public interface VideoWallView {

    void setCurrentTime(Calendar cal);

    void resetTimeBar();

    void setRecordSegments(List<RecordSegment> allRecordSegments);

    PlaybackWindow getPlaybackWin();

    void updateControls(int status);

    void onPlaybackFailed(PlaybackWindow win, boolean finish);
}
