/*
 * Declares static native methods whose bodies live in a shared library rather than in Java. The
 * static initializer loads that library when the class is first initialized, so it is in place
 * before any of these methods can be called.
 */
package com.dradavel.hardlibrary;

public class mtd {
        public static native int getDevType();

        public static native int getOemCode();

        public static native String getModel();

        public static native String getSerialNum();

        public static native int getLangVal();

        public static native int getDeviceClass();

        public static native byte[] sys_get_pro_params();

        public static native int checkSecExist();

        public static native byte[] sys_get_mac_addr();

        public static native int sys_set_mac_addr(byte[] macaddr);

        public static native String sys_get_mac_addr_emmc();

        public static native int sys_set_encrypt_params();

        public static native int sys_set_decrypt_params();

        public static native int sys_set_pro_params(byte[] strInfo);

        static {
            try {
                // The native method symbols declared above are looked up in this library when each
                // method is first called.
                System.loadLibrary("hik_mtd_hal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
}
