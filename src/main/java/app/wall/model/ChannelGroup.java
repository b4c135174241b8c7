/*
 * Names a group of input channels by id, with a start index and a count, and owns a mutable
 * channel list that starts empty. Ordering, equals and hashCode all rest on groupId alone. Groups
 * with the same id but different names or channels are therefore equal, and a groupId of -1 sorts
 * before every other id.
 */
package app.wall.model;

import java.util.ArrayList;

public class ChannelGroup implements Comparable<ChannelGroup> {
    private int groupId;
    private String name;
    private int startIndex;
    private int count;
    private ArrayList<InputChannel> channels;

    public ChannelGroup(int groupId, String name, int startIndex, int count) {
        channels = new ArrayList<>();
        this.groupId = groupId;
        this.name = name;
        this.startIndex = startIndex;
        this.count = count;
    }

    @Override
    public int compareTo(ChannelGroup other) {
        // A null other fails instanceof, so the method returns -1 instead of throwing.
        if (!(other instanceof ChannelGroup)) {
            return -1;
        }
        // These two checks put -1 first no matter what the numbers are. For example, -1 sorts
        // before -5, which plain numeric order would not do.
        if (groupId != -1 && other.groupId == -1) {
            return 1;
        }
        if (groupId == -1 && other.groupId != -1) {
            return -1;
        }
        int i = groupId;
        ChannelGroup grp = other;
        if (i > grp.groupId) {
            return 1;
        }
        if (i < grp.groupId) {
            return -1;
        }
        return 0;
    }

    public ArrayList<InputChannel> getChannels() {
        return channels;
    }

    public int getCount() {
        return count;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through
     * getChannels.
     */
    public void setChannels(ArrayList<InputChannel> channels) {
        this.channels = channels;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChannelGroup)) {
            return false;
        }
        // This agrees with hashCode, since both depend only on groupId.
        return compareTo((ChannelGroup)o) == 0;
    }

    @Override
    public int hashCode() {
        return groupId;
    }

}
