package android.netkeyboard;

import android.content.Context;

import shadows.ShadowEthernetManager;

/**
 * Stand-in for the keyboard firmware's system service "netkeyboard" (android.netkeyboard, which
 * stock Android lacks), got with getSystemService("netkeyboard"): the members the app calls,
 * plain. It keeps what the app sets; the Ethernet interface's state is the Ethernet stand-in's.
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

    /** 1 while the Ethernet interface is up (the port enabled), else 0. */
    public int getEthernetIfaceState() {
        return ShadowEthernetManager.isEnabled() ? 1 : 0;
    }

    /** 2 (connected) while the Ethernet interface is up and has an address, else 0 (disconnected). */
    public int getEthernetConnectState() {
        return ShadowEthernetManager.connectState();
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
