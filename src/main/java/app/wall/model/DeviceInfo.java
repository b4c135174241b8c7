/*
 * Carries one row of device or channel data as plain values. Device.fillFrom reads its type,
 * address, port, credentials and login mode. InputChannel.fillFrom reads its chanNo, sortKey,
 * name, deviceId and status. sortKey, deviceId and chanNo start at -1, while port, status and
 * loginMode start at 0 and the strings start null.
 */
package app.wall.model;

public class DeviceInfo {
    /**
     * InputChannel.fillFrom copies this into chanId, so it sets that channel's sort position and
     * comparison result.
     */
    private int sortKey;
    private String address;
    private String name;
    private int chanNo;
    private int port;
    /**
     * Device.fillFrom maps only the exact strings IPC, DVR and DECODER to type codes. It also uses
     * this value as the device name and calls equals on it, so it must not be null there.
     */
    private String deviceType;
    private String userName;
    private String password;
    private int deviceId;
    /**
     * InputChannel.fillFrom copies this into streamType.
     */
    private int status;
    private int loginMode;

    public DeviceInfo() {
        sortKey = -1;
        deviceId = -1;
        chanNo = -1;
        name = null;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getSortKey() {
        return sortKey;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getChanNo() {
        return chanNo;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUserName() {
        return userName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
