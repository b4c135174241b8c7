/*
 * Asynchronous wall operations: PTZ control, snapshot capture, listing child resources under a
 * parent code, and stepping a window to the previous or next channel. Each delivers its outcome
 * through an ItemListener.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIWallResource;

import app.preview.PlayWindow;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface WallService {
    // ptz control
    void ptzControl(int viewIndex, int cmd, int action, int speed, ItemListener listener);

    // captur picture
    void capturePicture(PlayWindow window, ItemListener<Integer> listener);

    // request video resources
    void requestChanResources(String parentCode, int forceSkip, int resourceType, ItemListener<List<JNIWallResource>> listener);

    void requestPrevNextChannel(PlayWindow window, int index, boolean forward, ItemListener<Integer> listener);
}
