/*
 * Holds one group entry with an id, name, count and level, plus two flags used for on-screen
 * selection. Ordering, equality and hashing all rest on id alone, so items with the same id are
 * equal whatever their name or flags, and id -1 sorts before every other id.
 */
package com.hikvision.keyboards.ui.device.group;

public class GroupItem implements Comparable<GroupItem>{
    private int id;
    private String name;
    private int count;
    private int level;
    private boolean checked = false;
    private boolean selectable = false;

    GroupItem() {}

    GroupItem(int id, String name, int count, int level) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.level = level;
    }

    @Override
    public int compareTo(GroupItem another) {
        // The parameter is typed, so this branch is taken only for null, which then counts as
        // greater.
        if(!(another instanceof GroupItem)){
            return -1;
        }
        // Id -1 is placed ahead of all others before plain numeric order applies. For example, ids
        // {-5, -1, 3} sort to {-1, -5, 3}.
        if(id != -1 && another.id == -1){
            return 1;
        }
        if(id == -1 && another.id != -1){
            return -1;
        }
        if(id > another.id){
            return 1;
        }
        if(id < another.id){
            return -1;
        }
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        // True exactly when the ids match, via compareTo. The checked and selectable flags are not
        // compared.
        if(!(obj instanceof GroupItem)){
            return false;
        }
        int result = compareTo((GroupItem) obj);
        return result == 0;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashing consistent with equals, which also looks only at id.
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
