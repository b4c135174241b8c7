package com.hikvision.keyboards.ui.device.channel;

import com.hikvision.keyboards.ui.base.Task;

import java.util.List;

/**
 * Callbacks the channel presenter uses to update its screen.
 */
public interface DeviceView extends Task {
    // 设置通道列表可见性
    void setDeviceListVisible(boolean visible);
    // 清除搜索框内容
    void clearSearchInput();
    // 显示查询结果
    void showDevices(List<DeviceItem> data);
}
