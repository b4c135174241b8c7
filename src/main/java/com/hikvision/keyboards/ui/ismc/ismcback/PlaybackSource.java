/*
 * Declares the playback data operations, each of which returns its result through an ItemListener
 * rather than a return value: searching and loading wall resources by keyword, resolving a channel
 * to a window structure, starting playback for a time segment, and querying recorded segments
 * around a middle time for a given duration.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWallResource;

import app.playback.RecordSegment;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

interface PlaybackSource {
    void searchWallResources(String keyword, ItemListener<List<JNIWallResource>> listener);

    void queryCycleInfo(int channel, ItemListener<VideoWinStruct> listener);

    void loadWallResources(String keyword, ItemListener<List<JNIWallResource>> listener);

    void startPlayback(VideoWinStruct videoStruct, JNICycleInfo cycleInfo, JNITimeSeg DayTime,
                       boolean isLocalDecode, int WinIndex, ItemListener<Integer> listener);

    void queryPlaybackRecords(VideoWinStruct videoStruct, JNICycleInfo jniCycleInfo, JNITimeSeg midTime,
                              int duration, ItemListener<List<RecordSegment>> listener);
}
