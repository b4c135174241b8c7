/*
 * Callback the channel panel uses to hand its owner a chosen wall resource, or a resource code to
 * load.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIWallResource;

import app.preview.PlayWindow;

public interface ChanSelectListener {
    void selectResource(JNIWallResource resource, PlayWindow playWindow, int windowIndex);

    void onSelectCode(String code, int requestType, int windowIndex);
}
