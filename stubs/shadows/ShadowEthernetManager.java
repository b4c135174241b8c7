package shadows;

import android.net.IpConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the Ethernet service behind android.net.EthernetManager, which the host lacks:
 * it keeps the IP configuration set for each interface (DHCP until one is set).
 */
@Implements(className = "android.net.EthernetManager", isInAndroidSdk = false)
public class ShadowEthernetManager {
    private static final Map<String, IpConfiguration> CONFIGS = new HashMap<>();

    @Resetter
    public static synchronized void reset() {
        CONFIGS.clear();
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
    }

    @Implementation
    protected boolean isAvailable() {
        return true;
    }
}
