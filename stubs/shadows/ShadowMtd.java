package shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the keyboard's hardware HAL natives of com.dradavel.hardlibrary.mtd
 * (libhik_mtd_hal, which can't be had here): plain identity values of one keyboard. The genuine
 * hardware check stays in force: checkSecExist answers failure (-1) unless a test's own call to
 * setSecExist sets it.
 */
@Implements(className = "com.dradavel.hardlibrary.mtd", isInAndroidSdk = false)
public class ShadowMtd {
    private static int secExist = -1;
    private static byte[] mac = {0x00, 0x0c, 0x29, 0x10, 0x20, 0x30};
    private static byte[] proParams = new byte[0];

    /** For a test's own call only: the answer of the genuine-hardware check (0 passes). */
    public static void setSecExist(int result) {
        secExist = result;
    }

    @Resetter
    public static void reset() {
        secExist = -1;
    }

    @Implementation
    protected static int checkSecExist() {
        return secExist;
    }

    @Implementation
    protected static int getDevType() {
        return 1;
    }

    @Implementation
    protected static int getOemCode() {
        return 1;
    }

    @Implementation
    protected static String getModel() {
        return "NKB-1000";
    }

    @Implementation
    protected static String getSerialNum() {
        return "NKB-1000-0000000001";
    }

    @Implementation
    protected static int getLangVal() {
        return 1;
    }

    @Implementation
    protected static int getDeviceClass() {
        return 1;
    }

    @Implementation
    protected static byte[] sys_get_mac_addr() {
        return mac.clone();
    }

    @Implementation
    protected static int sys_set_mac_addr(byte[] macaddr) {
        if (macaddr == null || macaddr.length != 6) {
            return -1;
        }
        mac = macaddr.clone();
        return 0;
    }

    @Implementation
    protected static String sys_get_mac_addr_emmc() {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Implementation
    protected static byte[] sys_get_pro_params() {
        return proParams.clone();
    }

    @Implementation
    protected static int sys_set_pro_params(byte[] strInfo) {
        proParams = strInfo == null ? new byte[0] : strInfo.clone();
        return 0;
    }

    @Implementation
    protected static int sys_set_encrypt_params() {
        return 0;
    }

    @Implementation
    protected static int sys_set_decrypt_params() {
        return 0;
    }
}
