/*
 * Declares the callback-based channel operations the presenter hands off: modifying one channel,
 * and importing or exporting all channels through a file path.
 */
package com.hikvision.keyboards.ui.device.channel;

import app.wall.model.InputChannel;

import com.hikvision.keyboards.ui.base.ItemListener;

public interface ChannelDataSource {

    // 修改通道
    void modifyChannel(InputChannel channel, String name, int channelId, int type, int status, ItemListener<Boolean> callback);
    // 导入所有通道
    void importChannels(String filePath, ItemListener<Boolean> callback);
    // 导出所有通道
    void exportChannels(String filePath, ItemListener<Boolean> callback);

}
