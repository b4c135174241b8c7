package shadows;

import android.content.Intent;
import android.net.IpConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Ethernet service behind android.net.EthernetManager, which the host lacks:
 * it keeps the IP configuration set for each interface (DHCP until one is set) and whether the
 * port is enabled, and tells a change of eth0's state by the firmware's broadcasts.
 */
@Implements(className = "android.net.EthernetManager", isInAndroidSdk = false)
public class ShadowEthernetManager {
    private static final Map<String, IpConfiguration> CONFIGS = new HashMap<>();
    private static boolean enabled = true;

    @Resetter
    public static synchronized void reset() {
        CONFIGS.clear();
        enabled = true;
    }

    /** Whether the port is enabled: eth0 is up. */
    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * eth0's link: 2 (connected) while the port is enabled and has an address, a static one (no
     * DHCP server answers here), else 0.
     */
    public static synchronized int connectState() {
        IpConfiguration config = CONFIGS.get("eth0");
        return enabled && config != null && config.getStaticIpConfiguration() != null
                && config.getStaticIpConfiguration().getIpAddress() != null ? 2 : 0;
    }

    @Implementation
    protected void setEthernetEnabled(boolean on) {
        synchronized (ShadowEthernetManager.class) {
            if (enabled == on) {
                return;
            }
            enabled = on;
        }
        tell("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED", "ethernet_iface_state", on ? 1 : 0);
    }

    /** Broadcasts eth0's new state: interface 1 up, 0 down; link 2 connected, 0 not. */
    static void tell(String action, String extra, int state) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(extra, state));
    }

    @Implementation
    protected IpConfiguration getConfiguration(String iface) {
        synchronized (ShadowEthernetManager.class) {
            IpConfiguration config = CONFIGS.get(iface);
            if (config == null) {
                config = new IpConfiguration(IpConfiguration.IpAssignment.DHCP, IpConfiguration.ProxySettings.NONE, null, null);
            }
            return new IpConfiguration(config);
        }
    }

    @Implementation
    protected void setConfiguration(String iface, IpConfiguration config) {
        synchronized (ShadowEthernetManager.class) {
            CONFIGS.put(iface, new IpConfiguration(config));
        }
        tell("android.net.ethernet.ETHERNET_STATE_CHANGED", "ethernet_state", connectState());
    }

    @Implementation
    protected boolean isAvailable() {
        return true;
    }
}
