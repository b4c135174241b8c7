/*
 * Ties a user to an output channel under its own mapId, with an access frequency value. Unlike the
 * input mapping it has no group index.
 */
package app.model;

/**
 * All values start at -1 until set.
 */
public class UserOutputChanMap {
    private int mapId;
    private int userId;
    private int chanId;
    private int accessFreq;

    public UserOutputChanMap() {
        this.mapId = -1;
        this.userId = -1;
        this.chanId = -1;
        this.accessFreq = -1;
    }

    public int getAccessFreq() {
        return this.accessFreq;
    }

    public int getChanId() {
        return this.chanId;
    }

    public int getMapId() {
        return this.mapId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setAccessFreq(int param) {
        this.accessFreq = param;
    }

    public void setChanId(int param) {
        this.chanId = param;
    }

    /**
     * mapId stays -1 until this is called.
     */
    public void setMapId(int param) {
        this.mapId = param;
    }

    public void setUserId(int param) {
        this.userId = param;
    }
}
