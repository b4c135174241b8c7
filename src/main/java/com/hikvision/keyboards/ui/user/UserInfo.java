/*
 * Holds one user's id, name and role plus two flags, selected and marked, that the setters change
 * in place. compareTo orders users by ascending id, with id -1 placed before every other id.
 */
package com.hikvision.keyboards.ui.user;

public class UserInfo implements Comparable<UserInfo> {
    private boolean selected;
    private boolean marked = false;

    private int userId;
    private String userName;
    private int role;

    public UserInfo(int useId, String userName, int role) {
        this.userId = useId;
        this.userName = userName;
        this.role = role;
    }

    public int getId() {
        return userId;
    }

    public String getName() {
        return userName;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public int getRole() {
        return role;
    }

    @Override
    public int compareTo(UserInfo userInfo) {
        // A null argument fails the instanceof test and returns -1. For example, -1 against 5
        // gives -1, 7 against 3 gives 1, and equal ids give 0.
        if (!(userInfo instanceof UserInfo)) {
            return -1;
        }

        UserInfo other = userInfo;
        if (this.userId != -1 && other.userId == -1) {
            return 1;
        }

        if (this.userId == -1 && other.userId != -1) {
            return -1;
        }

        if (this.userId > other.userId) {
            return 1;
        } else if (this.userId < other.userId) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setMarked(Boolean marked) {
        this.marked = marked;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
