package app.model;

public class WinChannel {
    private int winIndex;
    /**
     * -1 marks a channel with no id assigned. The other fields start at zero, false or null.
     */
    private int chanId = -1;
    private String name;
    private String ip;
    private String user;
    private String serial;
    private int chanNo;
    private boolean online;

    public int getWinIndex() {
        return winIndex;
    }

    public int getChanId() {
        return chanId;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getSerial() {
        return serial;
    }

    public int getChanNo() {
        return chanNo;
    }

    public String getUser() {
        return user;
    }

    public boolean isOnline() {
        return online;
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setChanNo(int chanNo) {
        this.chanNo = chanNo;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Always returns an empty string, so logging a channel shows nothing of its fields.
     */
    @Override
    public String toString() {
        return "";
    }
}
