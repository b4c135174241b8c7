/*
 * Mutable per-window record: layout mode, channel, stream and enabled flag.
 */
package com.hikvision.keyboards.ui.live;

public class LiveWindowState {

    public int mode;
    public int channel;
    public int stream;
    public boolean enabled;
}
