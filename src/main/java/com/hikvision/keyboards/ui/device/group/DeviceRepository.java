/*
 * Group writes keyed by the first int argument, which the presenter fills with the user id it read
 * at construction. Each call reports back through an ItemListener's onResult or onFailure.
 */
package com.hikvision.keyboards.ui.device.group;

import app.wall.model.ChannelGroup;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface DeviceRepository {
    void addDevice(int groupId, ChannelGroup device, ItemListener<Boolean> callback);

    void deleteDevices(int groupId, List<Integer> indices, ItemListener<Boolean> callback);

    void updateDeviceSelection(int groupId, int deviceId, List<DeviceEntry> channels, ItemListener<Boolean> callback);

    void updateDevice(int groupId, ChannelGroup device, ItemListener<Boolean> callback);

    void deleteAllDevices(int groupId, ItemListener<Boolean> callback);
}
