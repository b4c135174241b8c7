package com.hikvision.keyboards.ui.login;

import app.model.WinChannel;
import app.model.PlaybackState;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface LoginModel {
    void loadDeviceInfo(int position, ItemListener<WinChannel> listener);

    void loadLastUserKB(ItemListener<PlaybackState> listener);

    void requestLoginServer(WinChannel item, ItemListener<Integer> listener);

    void loadLocalDB(PlaybackState kb, ItemListener<Integer> listener);

    void requestVerityImage(boolean fresh, ItemListener<byte[]> listener);

    void requestVerityServer(WinChannel item, String verifyVal, ItemListener<Integer> listener);
}
