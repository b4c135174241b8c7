/*
 * Ties a user to an input channel within a group, together with an access frequency value. Each
 * field has a plain getter and setter.
 */
package app.model;

/**
 * All four values start at -1 until set. The setters accept any value without checks.
 */
public class UserInputChanMap {
    private int userId;
    private int chanId;
    private int groupIndex;
    private int accessFreq;

    public UserInputChanMap() {
        this.userId = -1;
        this.chanId = -1;
        this.groupIndex = -1;
        this.accessFreq = -1;
    }

    public int getAccessFreq() {
        return this.accessFreq;
    }

    public int getChanId() {
        return this.chanId;
    }

    public void resetBounds(int param) {}

    public int getGroupIndex() {
        return this.groupIndex;
    }

    /**
     * Since -1 is also the starting value, a later setAccessFreq(-1) cannot be told apart from
     * never setting it.
     */
    public void setAccessFreq(int param) {
        this.accessFreq = param;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setChanId(int param) {
        this.chanId = param;
    }

    public void setGroupIndex(int param) {
        this.groupIndex = param;
    }

    public void setUserId(int param) {
        this.userId = param;
    }
}
