package android.netkeyboard;

import android.content.Context;

/**
 * Stand-in for the keyboard firmware's system service "netkeyboard" (android.netkeyboard, which
 * stock Android lacks), got with getSystemService("netkeyboard"): the members the app calls,
 * plain. It keeps what the app sets; the Ethernet port counts as up and linked.
 */
public class NetKeyboardManager {
    private final Context context;
    private boolean watchingException;
    private int backlightBrightness = 255;
    private boolean dualScreen;

    public NetKeyboardManager(Context context) {
        this.context = context;
    }

    /** Exceptions seen later arrive as the broadcast com.android.netkeyboard.action.Exception. */
    public void startWatchException() {
        watchingException = true;
    }

    /** 1: the Ethernet interface is up. */
    public int getEthernetIfaceState() {
        return 1;
    }

    /** 1: the Ethernet link is connected. */
    public int getEthernetConnectState() {
        return 1;
    }

    public void setBacklightBrightness(int brightness) {
        backlightBrightness = Math.max(0, Math.min(255, brightness));
    }

    public int getBacklightBrightness() {
        return backlightBrightness;
    }

    /** Puts the second display in or out of dual-screen mode. */
    public void setDualScreenFlag(boolean enabled) {
        dualScreen = enabled;
    }

    public boolean getDualScreenFlag() {
        return dualScreen;
    }

    public boolean isWatchingException() {
        return watchingException;
    }
}
