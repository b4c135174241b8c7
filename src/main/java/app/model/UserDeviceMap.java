/*
 * Links one user id to one device id, and the setters store any int unchecked.
 */
package app.model;

/**
 * Both values start at -1 until a setter is called.
 */
public class UserDeviceMap {
    private int userId;
    private int deviceId;

    public UserDeviceMap() {
        this.userId = -1;
        this.deviceId = -1;
    }

    public int getDeviceId() {
        return this.deviceId;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Accepts any value, including -1, which then reads the same as unset.
     */
    public void setDeviceId(int param) {
        this.deviceId = param;
    }

    public void setUserId(int param) {
        this.userId = param;
    }
}
