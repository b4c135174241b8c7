/*
 * Wraps one JNISadpDevice from a SADP scan, copying its description, IP and port at construction
 * and logging the description. Two independent UI flags, checked and selected, both start false
 * and are set by callers. No code in this class ties the two flags to each other.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.hikvision.padsdk.JNISadpDevice;

import app.util.CallerLog;

public class SadpDeviceItem {
    private String ip, description;
    private int port;
    private boolean checked;
    private boolean selected;

    public SadpDeviceItem(JNISadpDevice device) {
        CallerLog.logInfoIfEnabled("SadpDeviceItem --> " + device.desc);
        description = device.desc;
        ip = device.ip;
        port = device.port;
        checked = false;
        selected = false;
    }

    public String getIp() {
        return ip;
    }

    public String getDescription() {
        return description;
    }

    public int getPort() {
        return port;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }
}
