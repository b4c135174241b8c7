package app.model;

/**
 * dhcpLeased starts false. The five-argument constructor leaves dhcp, mac and linkUp at their
 * defaults.
 */
public class NetworkConfig {
    public int dhcp;
    public String mac;
    public String ip;
    public String dns2;
    public String gateway;
    public String netmask;
    public String dns1;
    public boolean linkUp;
    public boolean dhcpLeased = false;

    public NetworkConfig() {
    }

    public NetworkConfig(String ip, String gateway, String netmask, String dns1, String dns2) {
        this.ip = ip;
        this.gateway = gateway;
        this.netmask = netmask;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }
}
