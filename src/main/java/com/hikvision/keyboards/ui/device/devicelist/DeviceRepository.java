/*
 * Declares the data operations the device presenter delegates to. Checks on a Device return a
 * boolean at once. Adding, deleting, refreshing and scanning report back through an ItemListener,
 * with onResult on success or onFailure with an int error code. The SADP add reports a count of
 * added devices instead of a Boolean.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.hikvision.padsdk.JNIDevObj;

import app.wall.model.Device;

import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.List;

public interface DeviceRepository {
    boolean checkDevice(Device device);

    void addDeviceWithCredentials(String ipAddr, String port, String username, String password, Device updatedDevice, ItemListener<Boolean> listener);

    void addSadpDevice(List<SadpDeviceItem> items, String username, String password, ItemListener<Integer> listener);

    void addDevice(String validateCode, JNIDevObj jniDevObj, ItemListener<Boolean> listener);

    boolean isDeviceAvailable(Device device);

    boolean isDeviceSelectable(Device device);

    void deleteAllDevices(ItemListener<Boolean> listener);

    void refreshDevice(String validateCode, Device returnDev, ItemListener<Boolean> listener);

    void loadSadpDevices(ItemListener<List<SadpDeviceItem>> listener);

    void deleteDevices(List<DeviceItem> list, ItemListener<Boolean> listener);
}
