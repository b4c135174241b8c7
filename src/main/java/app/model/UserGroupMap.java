package app.model;

/**
 * Ordered by groupId alone. turnTime defaults to 30, and userId and name start unset.
 */
public class UserGroupMap implements Comparable<UserGroupMap> {
    private int userId;
    private int groupId;
    private String name;
    private int turnTime;

    public UserGroupMap() {
        this.userId = -1;
        this.groupId = -1;
        this.name = null;
        this.turnTime = 30;
    }

    public int compareTo(UserGroupMap param) {
        // A null argument yields -1 instead of throwing.
        if (!(param instanceof UserGroupMap)) {
            return -1;
        }
        // An unset groupId (-1) sorts before any set one
        if (this.groupId != -1 && param.groupId == -1) {
            return 1;
        }
        if (this.groupId == -1 && param.groupId != -1) {
            return -1;
        }
        if (this.groupId > param.groupId) {
            return 1;
        }
        if (this.groupId < param.groupId) {
            return -1;
        }
        return 0;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public String getName() {
        return this.name;
    }

    public int getTurnTime() {
        return this.turnTime;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Equality uses compareTo, so items with the same groupId are equal even when their userId
     * and name differ.
     */
    public boolean equals(Object param) {
        if (!(param instanceof UserGroupMap)) {
            return false;
        }
        if (this.compareTo((UserGroupMap) param) == 0) {
            return true;
        }
        return false;
    }

    public void setGroupId(int param) {
        this.groupId = param;
    }

    public void setName(String param) {
        this.name = param;
    }

    public void setTurnTime(int param) {
        this.turnTime = param;
    }

    public void setUserId(int param) {
        this.userId = param;
    }
}
