/*
 * View side the activity implements: switch between the two panel layouts, show a device's
 * details, and replace the device list with a selected index.
 */
package com.hikvision.keyboards.ui.remote;

import app.wall.model.DeviceHolder;

import java.util.ArrayList;

interface RemoteView {
    void showPtzOffPanel();

    void showDeviceInfo(DeviceHolder handler);

    void updateDeviceList(ArrayList<DeviceHolder> handlers,
                          boolean isSel,
                          int index);

    void showPtzOnPanel();
}
