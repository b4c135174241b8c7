package app.wall.model;

import android.hikvision.padsdk.JNIChanInfo;

/**
 * Ordering and equality depend on sortKey alone, with -1 first. chanId, chanNo and device play no
 * part.
 */
public class ChannelEntry implements Comparable<ChannelEntry> {
    private int sortKey;
    private int chanId;
    private int chanNo;
    private int startNo;
    private String chanName;
    private int type;
    private Device device;

    public ChannelEntry() {
        sortKey = -1;
        chanId = -1;
        chanNo = -1;
        chanName = null;
        // Each entry gets its own placeholder Device, so getDevice returns null only after
        // setDevice(null).
        device = new Device();
    }

    public ChannelEntry(JNIChanInfo info) {
        sortKey = -1;
        chanId = -1;
        chanNo = -1;
        chanName = null;
        device = new Device();
        // Only chanNo, startNo, chanName and type come from the native info. sortKey and chanId
        // stay -1.
        chanNo = info.chanNo;
        startNo = info.startNo;
        chanName = info.chanName;
        type = info.type;
    }

    @Override
    public int compareTo(ChannelEntry other) {
        // Only a null argument reaches this branch, and it returns -1.
        if (!(other instanceof ChannelEntry)) {
            return -1;
        }
        if (sortKey != -1 && other.sortKey == -1) {
            return 1;
        }
        if (sortKey == -1 && other.sortKey != -1) {
            return -1;
        }
        int i = sortKey;
        ChannelEntry entry = other;
        if (i > entry.sortKey) {
            return 1;
        }
        if (i < entry.sortKey) {
            return -1;
        }
        return 0;
    }

    public int getSortKey() {
        return sortKey;
    }

    public String getChanName() {
        return chanName;
    }

    public int getChanNo() {
        return chanNo;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelEntry)) {
            return false;
        }
        // Two entries both left at sortKey -1 are equal.
        return compareTo((ChannelEntry) o) == 0;
    }

    @Override
    public int hashCode() {
        return sortKey;
    }

    public Device getDevice() {
        return device;
    }

    public int getChanId() {
        return chanId;
    }

    public int getStartNo() {
        return startNo;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setChanName(String chanName) {
        this.chanName = chanName;
    }

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setStartNo(int startNo) {
        this.startNo = startNo;
    }
}
