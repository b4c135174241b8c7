/*
 * Snapshot of an InputChannel and its device, taken at construction and ordered by channel id with
 * -1 first.
 */
package com.hikvision.keyboards.ui.device.channel;

import app.wall.model.InputChannel;

public class DeviceItem implements Comparable<DeviceItem> {
    private int sortKey;
    private String name;
    private int type;
    private int state;
    private String address;
    private int port;
    private int number;
    private int status;

    public DeviceItem(InputChannel channel) {
        // sortKey is the channel id; type takes the channel number, state the device id, number
        // the protocol and status the stream type.
        sortKey = channel.getChanId();
        name = channel.getName();
        type = channel.getChanNo();
        state = channel.getDeviceId();
        address = channel.getDevice().getAddress();
        port = channel.getDevice().getPort();
        number = channel.getProtocol();
        status = channel.getStreamType();
    }

    @Override
    public int compareTo(DeviceItem o) {
        // A null argument fails this check and sorts as less.
        if (!(o instanceof DeviceItem)) {
            return -1;
        }
        // sortKey 为 -1 的项排在最前
        if (this.sortKey != -1 && o.sortKey == -1) {
            return 1;
        } else if (this.sortKey == -1 && o.sortKey != -1) {
            return -1;
        } else if (this.sortKey > o.sortKey) {
            return 1;
        } else if (this.sortKey < o.sortKey) {
            return -1;
        }
        return 0;
    }

    public int getSortKey() {
        return sortKey;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceItem)) {
            return false;
        }
        // Equality depends only on sortKey, so items with the same channel id are equal whatever
        // their other fields hold.
        return compareTo((DeviceItem) o) == 0;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
