/*
 * Declares static native open, pin set/get and close calls that resolve against a shared library
 * loaded by the static initializer.
 */
package com.dradavel.hardlibrary;

public class system {
    public static native int sysOpen();
    public static native int sysSetGpio(int group, int pin, int bit, int value);
    public static native int sysGetGpio(int group, int pin, int bit);
    public static native void sysClose();

    static {
        try {
            System.loadLibrary("hik_system_hal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
