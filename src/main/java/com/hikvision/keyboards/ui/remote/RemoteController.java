/*
 * Actions the panel activity calls on its presenter: start, stop, select device, send keys.
 */
package com.hikvision.keyboards.ui.remote;

import app.wall.model.DeviceHolder;

interface RemoteController {
    void selectDevice(DeviceHolder handler);

    void stopControl();

    void sendKey(int key);

    void startControl();
}
