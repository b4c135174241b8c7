/*
 * Device operations started in the background, each reporting success or an error code through an
 * ItemListener.
 */
package com.hikvision.keyboards.ui.live.fullscreen;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface LiveControl {

    void ptzControl(int chanId, int ptzCmd, int dwStop, int dwSpeed, ItemListener listener);

    void capturePic(JNIDevObj dev, int chanId, ItemListener<Integer> listener);
}
