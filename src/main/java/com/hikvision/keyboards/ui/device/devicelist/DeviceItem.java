/*
 * Wraps a Device as a selectable grid row that sorts by the device id, with equality defined by
 * that ordering.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import app.wall.model.Device;

public class DeviceItem implements Comparable<DeviceItem> {

    // 设备名称
    private String name;
    // 设备对象
    private Device device;
    // 排序键
    private int sortKey;
    // 是否选中
    private boolean selected = false;

    private boolean disabled = false;

    /**
     * Copies the name and id from mDevice once, so a null argument throws, and a later change to
     * the device's name or id is not reflected in this item.
     */
    public DeviceItem(Device mDevice) {
        this.name = mDevice.getName();
        this.device = mDevice;
        this.sortKey = mDevice.getId();
    }

    @Override
    public int compareTo(DeviceItem another) {
        if (!(another instanceof DeviceItem)) {
            return -1;
        }
        if (device != null && another.device == null) {
            return 1;
        }
        if (device == null && another.device != null) {
            return -1;
        }
        if (sortKey != -1 && another.sortKey == -1) {
            return 1;
        }
        if (sortKey == -1 && another.sortKey != -1) {
            return -1;
        }
        if (sortKey > another.sortKey) {
            return 1;
        } else if (sortKey < another.sortKey) {
            return -1;
        } else {
            return 0;
        }
    }

    public Device getDevice() {
        return device;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        // 检查对象是否为DeviceItem类的实例
        if (!(o instanceof DeviceItem)) {
            return false;
        }

        DeviceItem that = (DeviceItem) o;
        return this.compareTo(that) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal items share both sortKey and whether a device is present,
        // the only two inputs here.
        return 31 * sortKey + (device != null ? 1 : 0);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
