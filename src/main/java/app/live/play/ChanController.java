/*
 * Declares the channel operations the live play screen asks for: recording, capture, PTZ, device
 * selection, prev/next switching, decode info and wall resource search or loading. Each method
 * reports through the ItemListener it is given, except setOperateDevice.
 */
package app.live.play;

import android.hikvision.padsdk.JNIWallResource;

import app.preview.DecodeInfo;
import app.preview.PlayWindow;
import app.preview.PreviewPlayer;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface ChanController {
    void startRecord(ItemListener<Integer> listener);

    void requestDeviceInfo(PreviewPlayer detect, ItemListener<DecodeInfo> listener);

    void requestPrevNextChan(PlayWindow win, int wallId, boolean pre, ItemListener<Integer> listener);

    void requestChanResources(String search, int operate, int wallId, ItemListener<List<JNIWallResource>> listener);

    void capture(PlayWindow win, ItemListener<Integer> listener);

    void setOperateDevice(PlayWindow bindWindow, int ptzControl);

    /**
     * The implementation names these operate, operateType, playerHandle and winChannelNo and
     * forwards them in that order to ctrlDevicePtz.
     */
    void ctrlPtz(int param1, int param2, int param3, int param4, ItemListener<Integer> listener);

    void updateResList(ItemListener<Integer> listener);

    void searchChanResources(String search, ItemListener<List<JNIWallResource>> listener);

    void stopRecord(ItemListener<Integer> listener);
}
