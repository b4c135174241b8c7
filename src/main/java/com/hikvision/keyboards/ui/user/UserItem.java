/*
 * Holds a device's sort key, name, address and port, all fixed at construction, plus a selection
 * flag that setSelected can change later.
 */
package com.hikvision.keyboards.ui.user;

/**
 * A device offered to a user in the device picker, keyed by the device's id.
 */
public class UserItem {
    private int sortKey;
    private String name;
    private String address;
    private int port;
    private boolean selected;

    public UserItem(int sortKey, String name, String address, int port, boolean selected) {
        this.sortKey = sortKey;
        this.name = name;
        this.address = address;
        this.port = port;
        this.selected = selected;
    }

    public int getSortKey() {
        return sortKey;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
