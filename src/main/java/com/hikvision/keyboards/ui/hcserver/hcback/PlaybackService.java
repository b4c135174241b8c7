/*
 * Lists the asynchronous backend calls the playback presenter depends on. Each reports through an
 * ItemListener: onResult with the fetched window, resource list, record segments or status value,
 * or onFailure with an integer error code.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWallResource;

import app.playback.RecordSegment;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

interface PlaybackService {

    void queryWindowInfo(int chan, ItemListener<VideoWinStruct> itemListener);

    void queryErrorCode(ItemListener<Integer> itemListener);

    void queryWallResources(String nodeName, ItemListener<List<JNIWallResource>> itemListener);

    void queryChanResources(String nodeId, int resType, ItemListener<List<JNIWallResource>> itemListener);

    void playRecord(VideoWinStruct window, int chan, JNITimeSeg timeSeg, boolean isStart, int playMode, ItemListener<Integer> itemListener);

    void queryRecordFiles(VideoWinStruct window, int chan, JNITimeSeg timeSeg, ItemListener<List<RecordSegment>> itemListener);
}
