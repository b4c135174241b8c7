/*
 * Ties a user to a channel at a group index, and the setters store values as given.
 */
package app.model;

/**
 * All three indexes start at -1 until a setter is called.
 */
public class UserGroupChanMap {
    private int userId;
    private int groupIndex;
    private int chanId;

    /**
     * With no other constructor, a mapping whose setters are never called keeps all three at -1.
     */
    public UserGroupChanMap() {
        this.userId = -1;
        this.groupIndex = -1;
        this.chanId = -1;
    }

    public int getChanId() {
        return this.chanId;
    }

    public int getGroupIndex() {
        return this.groupIndex;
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
