package com.hikvision.keyboards.ui.settings.wifi;

import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;

/**
 * Wi-Fi actions that the list and its dialogs call; WifiManagerController implements them.
 */
public interface WifiController {
    /**
     * 连接wifi
     *
     * @param info     已知连接信息
     * @param password 密码，没有为null
     */
    void connect(WifiInfo info, String password);

    void forget(WifiInfo info);

    /**
     * @param ssid          选择的ssid
     * @param password      密码
     * @param secureOptions 加密方式
     */
    void connectNew(String ssid, String password, int secureOptions);
}
