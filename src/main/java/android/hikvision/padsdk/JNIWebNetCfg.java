/*
 * Carries the keyboard's network settings: DHCP flag, address, mask, gateway, MAC and port.
 */
package android.hikvision.padsdk;

public class JNIWebNetCfg {
    // 是否使用DHCP地址
    public boolean bUseDhcp;
    // IP地址
    public String kbIp;
    // 子网掩码
    public String kbIpMask;
    // 网关地址
    public String kbGateway;
    // MAC地址
    public String kbMac;
    // 端口号
    public int port;

    public JNIWebNetCfg() {
    }

    /**
     * Arguments are stored in declaration order. The address strings are kept as given, with no
     * format check.
     */
    public JNIWebNetCfg(boolean bUseDhcp, String kbIp, String kbIpMask, String kbGateway, String kbMac, int port) {
        this.bUseDhcp = bUseDhcp;
        this.kbIp = kbIp;
        this.kbIpMask = kbIpMask;
        this.kbGateway = kbGateway;
        this.kbMac = kbMac;
        this.port = port;
    }
}
