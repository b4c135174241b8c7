/*
 * Per-window state for one preview pane: device address, name, channel, stream type, bitrate,
 * enabled flag, grid position, attached view and a per-channel device map. The window also owns
 * one PreviewPlayer, created on first request. computeGrid turns the window's 1-based index into a
 * row and column for the chosen layout. Both the device map and the player stay null until first
 * used.
 */
package app.preview;

import android.hikvision.padsdk.JNIDevObj;

import com.hikvision.keyboards.ui.widget.PlayWindowView;

import java.util.HashMap;
import java.util.Map;

public class PlayWindow {
    private String deviceAddress;
    private String deviceName;
    /**
     * Keyed by channel number and null until the first putDevice, so getDevice returns null both
     * before any device is stored and for an unknown channel.
     */
    private Map<Integer, JNIDevObj> devices;
    private int channelNo;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    private int bitrate;

    public int getWindowIndex() {
        return windowIndex;
    }

    private int windowIndex;
    private int column;
    private int row;
    private boolean enabled;
    private PlayWindowView view;

    public void setView(PlayWindowView view) {
        this.view = view;
    }

    public PlayWindowView getView() {
        return view;
    }

    /**
     * The player is created on first call and the same instance is returned afterwards, so each
     * window keeps a single decode pipeline.
     */
    public PreviewPlayer getPreviewer() {
        if (previewer == null) {
            previewer = new PreviewPlayer();
        }
        return previewer;
    }

    private PreviewPlayer previewer = null;

    public int getStreamType() {
        return streamType;
    }

    private int streamType;

    public PlayWindow(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Only stream type 1 counts as main stream; every other value, including the default 0, reads
     * as not main.
     */
    public boolean isMainStream() {
        return streamType == 1;
    }

    private void setColumn(int column) {
        this.column = column;
    }

    private void setRow(int row) {
        this.row = row;
    }

    /**
     * Window indexes are 1-based and the side length is the floor of sqrt(maxNum); for maxNum 4
     * and windowIndex 3, mod is 2, so row (3-1)/2 = 1 and column (3-1)%2 = 0.
     */
    public void computeGrid(int maxNum) {
        // An index beyond the layout returns early and keeps whatever row and column were set
        // before.
        if (windowIndex > maxNum) return;
        int mod = (int) Math.sqrt(maxNum);
        // Other layouts reset the position to 0, 0
        int gridRow = 0;
        int gridColumn = 0;
        if (maxNum == 1 || maxNum == 4) {
            gridRow = (windowIndex - 1) / mod;
            gridColumn = (windowIndex - 1) % mod;
        }
        this.setRow(gridRow);
        this.setColumn(gridColumn);
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public int getChannelNo() {
        return this.channelNo;
    }

    public int getColumn() {
        return this.column;
    }

    public JNIDevObj getDevice(int i) {
        if (null == this.devices) {
            return null;
        } else {
            return devices.get(i);
        }
    }

    public int getRow() {
        return this.row;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    /**
     * The map is created on first use, and a second device on the same channel replaces the
     * earlier one.
     */
    public void putDevice(int channelNo, JNIDevObj device) {
        if (null == this.devices) this.devices = new HashMap<>();
        this.devices.put(channelNo, device);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIgnored(boolean ignored) {
    }
}
