/*
 * Declares the asynchronous playback operations: picture capture, finding recorded segments for a
 * day, starting playback or seeking in it, and starting, feeding and stopping local recording.
 * None returns a value; each answers through its ItemListener. PlaybackControllerImpl reports
 * success with onResult and other outcomes with onFailure and a code.
 */
package com.hikvision.keyboards.ui.playback;

import android.hikvision.padsdk.JNITimeSeg;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.Calendar;

/**
 * Playback component's controller.
 */
public interface PlaybackController {
    void startPreview(PlaybackWindow playWindow, PlaybackWindow secondWindow, int streamType,
                      ItemListener<Integer> listener);

    void stopRecord(ItemListener<Integer> listener);

    void fetchRecordFiles(PlaybackWindow playWindow, InputChannel channel, String dateString,
                          ItemListener<JNITimeSeg[]> listener);

    void startRecord(ItemListener<Integer> listener);

    void writeRecordData(byte[] data, ItemListener<Integer> listener);

    void seekLocalPlayback(Calendar calendar, ItemListener<Integer> listener);

    void startPlayback(PlaybackWindow mainWindow, PlaybackWindow externalWindow,
                       InputChannel channel, JNITimeSeg timeSegment, ItemListener<Integer> listener);
}
