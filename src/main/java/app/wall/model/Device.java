/*
 * Holds the connection details and channel lists for one managed device, and builds a native login
 * object from them. fillFrom copies a DeviceInfo row and maps its type string to a native type
 * code. toNativeDevice then copies the address, port, credentials, login mode and validate code
 * into one JNIDevObj that it reuses. The two channel-list setters clear the list they replace.
 * Defaults are -1 for id, sdkType, typeCode and flags, 8000 for port, and false for multWall.
 */
package app.wall.model;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;

import java.util.ArrayList;

/**
 * Natural ordering and equals depend on id alone, and an unset id (-1) sorts first.
 * isSameDevice compares address and port instead.
 */
public class Device implements Comparable<Device> {
    private int inputChanCount;
    private int sdkType;
    private int typeCode;
    private String deviceType;
    private String name;
    private String address;
    private int port;
    private int outputChanCount;
    private String userName;
    private String password;
    private String validateCode;
    private int loginMode;
    private ArrayList<OutputChannel> outputChannels;
    private ArrayList<InputChannel> inputChannels;
    /**
     * Stored as a boolean, so a value such as 5 passed to setMultWall comes back from getMultWall
     * as 1.
     */
    private boolean multWall;
    private int flags;
    private int id;
    /**
     * Created on the first toNativeDevice call and reused after that. Each call overwrites its
     * fields, so anyone holding the object sees the newest values.
     */
    private JNIDevObj nativeDevice;

    public Device() {
        id = -1;
        name = null;
        sdkType = -1;
        deviceType = null;
        address = null;
        port = 8000;
        userName = null;
        password = null;
        loginMode = 0;
        flags = -1;
        multWall = false;
        typeCode = -1;
        inputChannels = new ArrayList<>();
        outputChannels = new ArrayList<>();
    }

    /**
     * Sets the same defaults as the no-argument constructor, then overwrites name, address, port,
     * credentials and validateCode with the arguments. The port passed in replaces 8000, and id
     * stays -1.
     */
    public Device(String name, String address, int port, String userName, String password, String validateCode) {
        id = -1;
        this.name = null;
        sdkType = -1;
        deviceType = null;
        this.address = null;
        this.port = 8000;
        this.userName = null;
        this.password = null;
        loginMode = 0;
        flags = -1;
        multWall = false;
        typeCode = -1;
        inputChannels = new ArrayList<>();
        outputChannels = new ArrayList<>();
        this.name = name;
        this.address = address;
        this.port = port;
        this.userName = userName;
        this.password = password;
        this.validateCode = validateCode;
    }

    public void setInputChanCount(int inputChanCount) {
        this.inputChanCount = inputChanCount;
    }

    public void setInputChannels(ArrayList<InputChannel> inputChannels) {
        // The old list is cleared before it is replaced (unless the same list is passed back), so
        // any caller still holding it sees it emptied.
        if (this.inputChannels != inputChannels) {
            this.inputChannels.clear();
        }
        this.inputChannels = inputChannels;
    }

    /**
     * Any nonzero value counts as set. getMultWall returns it as 1 or 0.
     */
    public void setMultWall(int multWall) {
        this.multWall = multWall != 0;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutputChanCount(int outputChanCount) {
        this.outputChanCount = outputChanCount;
    }

    /**
     * Follows the same rule as setInputChannels: the previous list is cleared unless the same list
     * is passed back.
     */
    public void setOutputChannels(ArrayList<OutputChannel> outputChannels) {
        if (this.outputChannels != outputChannels) {
            this.outputChannels.clear();
        }
        this.outputChannels = outputChannels;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    @Override
    public int compareTo(Device other) {
        // A null other fails instanceof, so compareTo(null) returns -1 instead of throwing.
        if (!(other instanceof Device)) {
            return -1;
        }
        Device otherDev = other;
        // An unset id (-1) sorts before any set id, and two unset ids compare equal.
        if (id != -1 && otherDev.id == -1) {
            return 1;
        }
        if (id == -1 && otherDev.id != -1) {
            return -1;
        }
        // Example: ids 3 and 7 give -1. An id of -5 against -1 returns 1 from the first branch
        // above, so -5 sorts after the unset id.
        if (id > otherDev.id) {
            return 1;
        }
        if (id < otherDev.id) {
            return -1;
        }
        return 0;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the same object on every call after the first. The native name field takes userName,
     * not the device's display name, and fields this method does not assign keep their earlier
     * values.
     */
    public JNIDevObj toNativeDevice() {
        if (nativeDevice == null) {
            nativeDevice = new JNIDevObj();
        }
        nativeDevice.device = address;
        nativeDevice.port = port;
        nativeDevice.name = userName;
        nativeDevice.pwd = password;
        nativeDevice.loginMode = loginMode;
        nativeDevice.validateCode = validateCode;
        return nativeDevice;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public int getFlags() {
        return flags;
    }

    public int getId() {
        return id;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getInputChanCount() {
        return inputChanCount;
    }

    public ArrayList<InputChannel> getInputChannels() {
        return inputChannels;
    }

    public int getMultWall() {
        return multWall ? 1 : 0;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getName() {
        return name;
    }

    public int getOutputChanCount() {
        return outputChanCount;
    }

    public ArrayList<OutputChannel> getOutputChannels() {
        return outputChannels;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getSdkType() {
        return sdkType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Device)) {
            return false;
        }
        // Devices with matching ids are equal even when their addresses differ. Two devices
        // both left at -1 are equal.
        return compareTo((Device) o) == 0;
    }

    @Override
    public int hashCode() {
        // Matches equals, so all devices with unset ids share hash -1, and a HashSet keeps only
        // one of them.
        return id;
    }

    /**
     * Matches by network endpoint rather than id, so two entries with different ids can still
     * count as the same device. This object's address must be non-null or the call throws
     * NullPointerException, while a null address on the other device just gives false.
     */
    public boolean isSameDevice(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Device) {
            Device dev = (Device) o;
            if (address.equals(dev.getAddress()) && port == dev.getPort()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Always returns an empty string, so InputChannel.toString shows nothing after "mDevice="
        // for a set device.
        return "";
    }

    // Type code is only set for known device types; other types leave it unchanged
    public void fillFrom(DeviceInfo info) {
        int typeCode;
        // info.getDeviceType() must be non-null or this call throws. Matching is exact and
        // case-sensitive, so "ipc" leaves typeCode and deviceType unchanged.
        if (info.getDeviceType().equals("IPC")) {
            typeCode = JNIDevInfo.JNI_TYPE_IPC;
            this.typeCode = typeCode;
            deviceType = "IPC";
        } else if (info.getDeviceType().equals("DVR")) {
            typeCode = JNIDevInfo.JNI_TYPE_DVRDVS;
            this.typeCode = typeCode;
            deviceType = "DVR";
        } else if (info.getDeviceType().equals("DECODER")) {
            typeCode = JNIDevInfo.JNI_TYPE_DECODER;
            this.typeCode = typeCode;
            deviceType = "DECODER";
        }
        // name takes the type string, not info.getName(). validateCode and sdkType keep their
        // previous values, and outputChanCount is reset to 0.
        name = info.getDeviceType();
        address = info.getAddress();
        port = info.getPort();
        userName = info.getUserName();
        password = info.getPassword();
        outputChanCount = 0;
        // id, flags, multWall, inputChanCount and both channel lists are not touched, so a refill
        // keeps them.
        loginMode = info.getLoginMode();
    }
}
