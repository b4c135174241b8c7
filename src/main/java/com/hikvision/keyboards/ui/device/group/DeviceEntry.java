/*
 * Holds one channel row for a group's channel picker: the channel id and name and the device name
 * are fixed when the entry is built, and only the checked flag can change afterwards, through
 * setChecked.
 */
package com.hikvision.keyboards.ui.device.group;

/**
 * One channel offered in a group's channel picker, checked when it belongs to the group.
 */
public class DeviceEntry {
    private final int chanId;
    private final String chanName;
    private final String devName;
    private final int devId;
    /**
     * The only field that is not final, so an entry's selection can change while its identity
     * stays fixed.
     */
    private boolean checked;

    public DeviceEntry(int chanId, String chanName, String devName, int devId, boolean checked) {
        this.chanId = chanId;
        this.chanName = chanName;
        this.devName = devName;
        this.devId = devId;
        this.checked = checked;
    }

    public int getChanId() {
        return chanId;
    }

    public String getChanName() {
        return chanName;
    }

    public String getDevName() {
        return devName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
