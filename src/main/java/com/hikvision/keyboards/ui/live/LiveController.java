/*
 * Contract for live-view device operations: recording, PTZ control, snapshots, voice talk and
 * decode info. Each method returns nothing and reports its outcome later through the supplied
 * ItemListener. LiveControllerImpl sends code 0 to onResult and other codes to onFailure.
 */
package com.hikvision.keyboards.ui.live;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.base.ItemListener;

import app.preview.DecodeInfo;
import app.preview.StreamPlayer;

public interface LiveController {

    void startRecord(JNIDevObj jniDevObj, int windowIndex, int deviceIndex, ItemListener<Integer> listener);

    void stopRecord(ItemListener<Integer> listener);

    void fetchStreamInfo(StreamPlayer player, ItemListener<DecodeInfo> listener);

    void ptzControl(int windowIndex, int direction, int extra, int speed, ItemListener listener);

    void savePicture(JNIDevObj jniDevObj, int windowIndex, ItemListener<Integer> listener);

    void startVoiceTalk(JNIDevObj jniDevObj, ItemListener<Integer> listener);

    void stopVoiceTalk(ItemListener<Integer> listener);
}
