/*
 * Defines the presenter-side actions a device-list screen can invoke: add, delete, refresh, search
 * and reload, SADP scanning and adding, registering dialogs through setListener, and reading the
 * live device and SADP lists plus the search-mode flag.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.hikvision.padsdk.JNIDevObj;

import app.wall.model.Device;

import java.util.List;

public interface DeviceView {

    void addDevice(String deviceAddress, JNIDevObj JNIDevObj);

    void loadSadpDevices();

    void deleteDevices();

    void addSadpDevice(String userName, String password);

    List<SadpDeviceItem> getSadpDevices();

    Boolean isNeedRefresh();

    void reloadDevices();

    void setListener(Object object);

    boolean checkDevice(Device device);

    List<DeviceItem> getDeviceItems();

    void addDeviceWithCredentials(String ipAddr, String port, String username, String password, Device originDevice);

    void setNeedRefresh(Boolean needRefresh);

    void searchDevices(String keyword);

    void refreshDevice(Device updatedDevice);
}
