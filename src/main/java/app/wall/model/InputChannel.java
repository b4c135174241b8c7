/*
 * Describes one input source: its ids and number, stream settings and an optional owning Device.
 * It is built either from a native JNIChanInfo, which supplies only the number and name, or empty
 * and then filled from a DeviceInfo row together with its Device. isAvailable combines chanType
 * with the owner's type code and SDK type to decide whether the channel can be used. chanType is
 * package-private, so classes in this package can set it directly as well as through setChanType.
 */
package app.wall.model;

import android.hikvision.padsdk.JNIChanInfo;
import android.hikvision.padsdk.JNIDevInfo;

/**
 * Ordered by chanId, with -1 first. equals is inherited from Object, unlike in ChannelGroup and
 * OutputChannel, so list lookups match by reference.
 */
public class InputChannel implements Comparable<InputChannel> {
    private int chanId;
    int chanType;
    private int deviceId;
    private int chanNo;
    private String name;
    private int protocol;
    private int streamType;
    /**
     * The no-argument constructor leaves this at 0, the JNIChanInfo constructor sets it to -1, and
     * fillFrom does not touch it.
     */
    private int codeSplitter;
    private int streamMedia;
    /**
     * Null until set. isAvailable then judges by chanType alone.
     */
    private Device device;
    private boolean localSource;

    public InputChannel() {
        chanId = -1;
        deviceId = -1;
        chanNo = -1;
        name = null;
        device = null;
    }

    /**
     * Starts from the same defaults as the empty constructor, then takes chanNo and name from
     * info. chanId and deviceId stay -1, so every channel built this way compares equal under
     * compareTo, even though equals still compares references.
     */
    public InputChannel(JNIChanInfo info) {
        chanId = -1;
        deviceId = -1;
        chanNo = -1;
        name = null;
        device = null;
        chanNo = info.chanNo;
        name = info.chanName;
        protocol = 0;
        streamType = 0;
        codeSplitter = -1;
        streamMedia = -1;
    }

    @Override
    public int compareTo(InputChannel other) {
        // A null other fails instanceof, so the method returns -1 instead of throwing.
        if (!(other instanceof InputChannel)) {
            return -1;
        }
        if (chanId != -1 && other.chanId == -1) {
            return 1;
        }
        if (chanId == -1 && other.chanId != -1) {
            return -1;
        }
        // Example: a chanId of -1 against 4 returns -1 from the branch above, while 9 against 4
        // reaches this point and returns 1.
        int i = chanId;
        InputChannel chan = other;
        if (i > chan.chanId) {
            return 1;
        }
        if (i < chan.chanId) {
            return -1;
        }
        return 0;
    }

    public int getChanId() {
        return chanId;
    }

    public String getName() {
        return name;
    }

    public int getChanNo() {
        return chanNo;
    }

    public int getChanType() {
        return chanType;
    }

    public int getCodeSplitter() {
        return codeSplitter;
    }

    public Device getDevice() {
        return device;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getStreamMedia() {
        return streamMedia;
    }

    public int getStreamType() {
        return streamType;
    }

    public boolean isLocalSource() {
        return localSource;
    }

    // Channels of type 3 are only available on certain device types and SDK types
    public boolean isAvailable() {
        // Without a device only type 0 counts, so a type-3 channel with no device is unavailable.
        if (device == null) {
            return chanType == 0;
        } else {
            int sdkType = device.getSdkType();

            // Example: a type-3 channel on a matrix device with sdkType 166 or 501 gives false and
            // any other sdkType gives true. On a decoder, only sdkType 710 gives false.
            if (chanType == 3) {
                if (device.getTypeCode() == JNIDevInfo.JNI_TYPE_MATRIX) {
                    return sdkType != 166 && sdkType != 501;
                } else if (device.getTypeCode() == JNIDevInfo.JNI_TYPE_DECODER) {
                    return sdkType != 710;
                }
                // Type 3 on any device other than a matrix or decoder is never available.
                return false;
            }

            // Any chanType other than 0 or 3, such as 1 or 2, is unavailable whatever the device.
            return chanType == 0;
        }
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setChanType(int chanType) {
        this.chanType = chanType;
    }

    public void setCodeSplitter(int codeSplitter) {
        this.codeSplitter = codeSplitter;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * chanType is reset to 0, which isAvailable accepts with or without a device. A freshly filled
     * channel is therefore available until setChanType changes it. codeSplitter keeps its earlier
     * value.
     */
    public void fillFrom(DeviceInfo info, Device device) {
        chanNo = info.getChanNo();
        chanId = info.getSortKey();
        name = info.getName();
        deviceId = info.getDeviceId();
        streamType = info.getStatus();
        protocol = 0;
        streamMedia = -1;
        chanType = 0;
        localSource = false;
        this.device = device;
    }

    public void setLocalSource(boolean localSource) {
        this.localSource = localSource;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setStreamMedia(int streamMedia) {
        this.streamMedia = streamMedia;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    @Override
    public String toString() {
        // The device part uses Device.toString, which is empty, or prints "null" when no device is
        // set.
        return "InputChanInfo{" +
                "mChanID=" + chanId +
                ", mDeviceID=" + deviceId +
                ", mChanNo=" + chanNo +
                ", mName='" + name + '\'' +
                ", mProtocol=" + protocol +
                ", mStreamType=" + streamType +
                ", mCodeSplitter=" + codeSplitter +
                ", mStreamMedia=" + streamMedia +
                ", mChanType=" + chanType +
                ", mDevice=" + device +
                ", mIsLocalSource=" + localSource +
                '}';
    }
}
