/*
 * Holds a channel list together with an int index that callers read and set freely; getChannels
 * returns the field's own list.
 */
package app.live.play;

import java.util.ArrayList;

public class ChannelGroup {
	private ArrayList<ChanInfo> channels = new ArrayList<ChanInfo>();

	public ArrayList<ChanInfo> getChannels() {
		return channels;
	}

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
