/*
 * Contract the channel screen calls into for searching, refreshing, importing, exporting and
 * editing channels, plus setters for the selected channel, the refresh-pending flag and the dialog
 * to close when an edit finishes.
 */
package com.hikvision.keyboards.ui.device.channel;

import app.ui.dialog.EditChannelDialog;

public interface DevicePresenter {
    // 按关键字查询通道列表
    void searchDevices(String query);

    // 导出所有通道
    void exportChannels(String filePath);

    // 修改通道
    void updateChannel(String name, int channelId, int type, int status);

    // 导入所有通道
    void importChannels(String filePath);

    // 刷新通道列表
    void refreshList();

    // 通道是否处于刷新状态
    boolean isRefreshPending();

    void setSelectedChannel(DeviceItem selectedChannel);

    void setRefreshPending(boolean refreshPending);

    void setCompletionListener(EditChannelDialog listener);
}
