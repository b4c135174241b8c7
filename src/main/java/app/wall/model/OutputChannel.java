/*
 * Describes one output channel of a device: its numbering, name, type and owning Device, with an
 * id and deviceId that start at -1. Both constructors create a fresh empty Device instead of
 * leaving device null, so getDevice returns null only after setDevice(null).
 */
package app.wall.model;

import android.hikvision.padsdk.JNIChanInfo;

/**
 * Ordering and equality depend on id alone, with -1 first. deviceId, chanNo and device play no
 * part.
 */
public class OutputChannel implements Comparable<OutputChannel> {
    private int id;
    private int deviceId;
    private int chanNo;
    private int startNo;
    private String chanName;
    private int type;
    private Device device;

    public OutputChannel() {
        id = -1;
        deviceId = -1;
        chanNo = -1;
        chanName = null;
        device = new Device();
    }

    public OutputChannel(JNIChanInfo info) {
        id = -1;
        deviceId = -1;
        chanNo = -1;
        chanName = null;
        device = new Device();
        // Only chanNo, startNo, chanName and type come from the native info. id and deviceId
        // stay -1.
        chanNo = info.chanNo;
        startNo = info.startNo;
        chanName = info.chanName;
        type = info.type;
    }

    @Override
    public int compareTo(OutputChannel other) {
        // A null other fails instanceof, so the method returns -1 instead of throwing.
        if (!(other instanceof OutputChannel)) {
            return -1;
        }
        if (id != -1 && other.id == -1) {
            return 1;
        }
        if (id == -1 && other.id != -1) {
            return -1;
        }
        int i = id;
        OutputChannel entry = other;
        // Example: ids 2 and 5 give -1. An id of -2 against -1 returns 1 from the branch above, so
        // -2 sorts after the unset id.
        if (i > entry.id) {
            return 1;
        }
        if (i < entry.id) {
            return -1;
        }
        return 0;
    }

    public int getId() {
        return id;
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
        if (!(o instanceof OutputChannel)) {
            return false;
        }
        // Two channels both left at id -1 are equal.
        return compareTo((OutputChannel) o) == 0;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so all channels with unset ids share hash -1, and a HashSet keeps
        // only one of them.
        return id;
    }

    public Device getDevice() {
        return device;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getStartNo() {
        return startNo;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * Replaces the Device made by the constructor. Nothing keeps deviceId in step with it.
     */
    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setStartNo(int startNo) {
        this.startNo = startNo;
    }
}
