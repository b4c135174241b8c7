/*
 * Contract for the wall playback data layer: fetching one wall window and starting playback on it
 * either from a camera's first recording or from a chosen time, with results delivered through
 * ItemListener callbacks.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNITimeSeg;

import app.playback.RecordSegment;
import app.model.win.VideoWinStruct;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

interface VideoWallModel {

    void getSingleWin(int selectWinId, ItemListener<VideoWinStruct> listener);

    void startPlayByCam(VideoWinStruct playingWin, JNICycleInfo cycleItem, JNITimeSeg timeSeg, ItemListener<List<RecordSegment>> listener);

    void startPlayByTime(VideoWinStruct playingWin, JNICycleInfo cycleItem,
                         JNITimeSeg timeSeg, int error, boolean status,
                         ItemListener<Integer> listener);

}
