/*
 * Tracks the eth0 interface for the settings screen and applies address changes to it. A single
 * NetworkConfig is shared by every method. refreshNetworkState fills it from the interface state,
 * the eth0 IpConfiguration, the DHCP system properties or the static configuration, and the MAC
 * source. The two state handlers then hand it to the view and, for some states, to the business
 * layer through setAppNet. start reads the connect state once and registers a receiver for the two
 * ethernet broadcasts, and stop must follow to unregister it. Switching to static reuses the
 * addresses already in the shared state, while applyStaticIp writes edited values into it before
 * building and applying the configuration.
 */
package com.hikvision.keyboards.ui.settings.ethernet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hikvision.padsdk.JNIBusiness;
import android.netkeyboard.NetKeyboardManager;
import android.net.ConnectivityManager;
import android.net.EthernetManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import app.model.NetworkConfig;
import app.util.AsyncRunner;
import app.util.NetUtils;
import app.util.PrefsUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.OperationDescriber;
import com.dradavel.hardlibrary.mtd;

import java.lang.reflect.Constructor;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Keeps one NetworkConfig for the wired interface. dhcp is 1 for DHCP and 0 for static. It pushes
 * this state to the view whenever the ethernet broadcasts arrive.
 */
public class EthernetPresenter  implements EthernetController {

    private Context context;

    /**
     * Set by buildStaticIpConfig only on success and then passed to setConfiguration, so it holds
     * the last configuration that was built.
     */
    private IpConfiguration ipConfiguration;
    private StaticIpConfiguration staticIpConfiguration;

    private EthernetView view;

    /**
     * Placeholder text from R.string.empty_address, used wherever an address is unknown. Because
     * the field is static, it is read from the application once, when the class loads.
     */
    private static final String emptyAddress = CustomApplication.getInstance().getString(R.string.empty_address);
    private NetworkConfig networkState = new NetworkConfig();

    private EthernetManager ethernetManager;
    private IntentFilter intentFilter;

    /**
     * Gets the EthernetManager from the application and listens for the same two broadcast actions
     * as the two-argument constructor.
     */
    public EthernetPresenter(Context context) {
        this.context = context;
        ethernetManager = (EthernetManager)
                CustomApplication.getInstance().getSystemService(Context.ETHERNET_SERVICE);
        intentFilter = new IntentFilter("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED");
    }

    /**
     * Used by the fragment. The view given here receives every updateNetwork call.
     */
    public EthernetPresenter(Context context, EthernetView ethernetView) {
        this.view = ethernetView;
        this.context = context;
        ethernetManager = (EthernetManager)
                context.getSystemService(Context.ETHERNET_SERVICE);
        intentFilter = new IntentFilter("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED");
    }

    private void logNetworkStateDelayed() {
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                NetworkConfig config = getNetworkState();
                if (config != null) {
                    // Any dhcp value other than 0 is logged as on.
                    String record = "Network DHCP[" + (config.dhcp == 0 ? "off" : "on")
                            + "]" + "IP[" + config.ip
                            + "]" + "Mask[" + config.netmask
                            + "]" + "Gw[" + config.gateway + "]";
                    JNIBusiness bus = AppState.getInstance().getBusiness();
                    bus.writeLog(3, 82, "",
                            OperationDescriber.describeOperation(25, record));
                }
            }
        });

    }

    private String getDhcpProperty(String interfaceName, String key) {
	    // For interface eth0 and key mask this reads the property dhcp.eth0.mask.
	    return SystemProperties.get("dhcp." + interfaceName + "." + key);
    }

    private void refreshNetworkState() {

        if (networkState == null) {
            networkState = new NetworkConfig();
        }
        // linkUp follows the interface state, not the link's connect state.
        networkState.linkUp = isIfaceUp();

        // If the configuration is null or its assignment is neither DHCP nor STATIC, dhcp and the
        // address fields keep their previous values.
        if (ethernetManager.getConfiguration("eth0") != null) {
            IpConfiguration.IpAssignment ipAsi = ethernetManager.getConfiguration("eth0").getIpAssignment();
            if (ipAsi == IpConfiguration.IpAssignment.DHCP) {
                networkState.dhcp = 1; // 1 marks DHCP
                loadDhcpInfo();
            } else if (ipAsi == IpConfiguration.IpAssignment.STATIC){
                networkState.dhcp = 0;
                loadStaticInfo();
            }
        }
        // The MAC is re-read on every refresh, whatever the assignment.
        networkState.mac = getMacAddress();
    }

    /**
     * Uses the active network's extra info only when that network is ethernet. Otherwise it falls
     * back to mtd.sys_get_mac_addr_emmc and maps null to an empty string, so it never returns
     * null.
     */
    private String getMacAddress() {
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            return networkInfo.getExtraInfo();
        } else {
            String addr = mtd.sys_get_mac_addr_emmc();
            addr = addr == null ? "" : addr;
            return addr;
        }
    }

    private void onIfaceStateChanged(int curIfaceState) {
        Log.d("EthernetPresenter", "curIfaceState = " + curIfaceState);
        // Only 1 refreshes, forces linkUp and pushes the addresses to the business layer. 0
        // refreshes and clears linkUp. Any other value, including -1 for a missing
        // extra, just re-sends the current state.
        if (curIfaceState != 0) {
            if (curIfaceState == 1) {
                refreshNetworkState();
                // Set after the refresh, so linkUp is true even if isIfaceUp reported the
                // interface down.
                networkState.linkUp = true;
                JNIBusiness bus = AppState.getInstance().getBusiness();
                // Pushes the refreshed mode, address, mask and gateway to the business layer.
                bus.setAppNet(networkState.dhcp, networkState.ip, networkState.netmask, networkState.gateway);
            }
        } else {
            refreshNetworkState();
            networkState.linkUp = false;
        }

        view.updateNetwork(networkState);
    }

    /**
     * Same shape as onIfaceStateChanged but keyed on the connect state. 2 refreshes and pushes
     * addresses to setAppNet, 0 only refreshes, and any other value, including -1 for a missing
     * extra, just re-sends the current state. linkUp is left as isIfaceUp set it.
     */
    private void onEtherStateChanged(int curEtherState) {
        Log.d("EthernetPresenter", "curEtherState = " + curEtherState);
        if (curEtherState != 0) {
            if (curEtherState == 2) {
                refreshNetworkState();

                JNIBusiness bus = AppState.getInstance().getBusiness();
                bus.setAppNet(networkState.dhcp, networkState.ip, networkState.netmask, networkState.gateway);
            }
        } else {
            refreshNetworkState();
        }
        // The view is updated on every path, so even an unknown state redraws the screen.
        view.updateNetwork(networkState);
    }

    /**
     * Builds a static IP configuration from the current network state.
     * @return false if an address is missing or invalid
     */
    private boolean buildStaticIpConfig(boolean checkIfEmpty) {
        // Reads ip, netmask, gateway, dns1 and dns2 from networkState, so callers must fill those
        // first. On success ipConfiguration holds the result; on any false the previous
        // ipConfiguration stays as it was.
        staticIpConfiguration = new StaticIpConfiguration();

        Inet4Address inetAddr = NetUtils.parseInet4Address(networkState.ip);
        int networkPrefixLength = NetUtils.netmaskToPrefixLength(networkState.netmask);
        InetAddress gatewayAddr = NetUtils.parseInet4Address(networkState.gateway);
        InetAddress dnsAddr1 = NetUtils.parseInet4Address(networkState.dns1);
        String dnsAddr2 = networkState.dns2;

        // An unparsable ip, gateway or first DNS rejects the config before any other check.
        if (inetAddr == null || gatewayAddr == null || dnsAddr1 == null) {
            return false;
        }

        // With checkIfEmpty, as applyStaticIp passes, a prefix length of 0 is also rejected;
        // switchToStaticIp passes false.
        if (checkIfEmpty) {
            if (inetAddr.getAddress().toString().isEmpty()
                    || networkPrefixLength == 0
                    || gatewayAddr.toString().isEmpty()
                    || dnsAddr1.toString().isEmpty()) {
                Log.e("EthernetPresenter", "ip,mask or dnsAddr is wrong");
                return false;
            }
        }

        // LinkAddress(InetAddress, int) is looked up by reflection
        LinkAddress linkAddress;
        Constructor ctor = null;
        try {
            // Scans the public constructors for one whose parameter types are named InetAddress
            // and int. A missing class or no match returns false.
            Class<?> clazz = Class.forName("android.net.LinkAddress");
            Constructor<?>[] array = clazz.getConstructors();
            for(Constructor<?> constr : array) {
                Class<?>[] clazzArray = constr.getParameterTypes();
                if (clazzArray.length != 2) {
                    continue;
                }
                if (clazzArray[0].getSimpleName().equals("InetAddress")
                        && clazzArray[1].getSimpleName().equals("int")) {
                    ctor = constr;
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        if (ctor == null) {
            return false;
        }

        try {
            // Any exception while creating the instance, including one thrown by the constructor,
            // returns false.
            linkAddress = (LinkAddress) ctor.newInstance(inetAddr, networkPrefixLength);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        staticIpConfiguration.ipAddress = linkAddress;
        staticIpConfiguration.gateway = gatewayAddr;
        staticIpConfiguration.dnsServers.add(dnsAddr1);
        // The second DNS is optional: an empty dns2 adds only dns1.
        if (!dnsAddr2.isEmpty()) {
            staticIpConfiguration.dnsServers.add(NetUtils.parseInet4Address(dnsAddr2));
        }
        ipConfiguration = new IpConfiguration(IpConfiguration.IpAssignment.STATIC,
                    IpConfiguration.ProxySettings.NONE, staticIpConfiguration, null);
        return true;
    }

    @Override
    public boolean applyStaticIp(NetworkConfig config) {
        // Edited values go into the shared state first because buildStaticIpConfig reads them from
        // there. If it returns false, they remain in networkState.
        networkState.ip = config.ip;
        networkState.gateway = config.gateway;
        networkState.netmask = config.netmask;
        networkState.dns1 = config.dns1;
        networkState.dns2 = config.dns2;

        if (buildStaticIpConfig(true)) {
            // Only once the config is built is eth0 switched and the business layer told dhcp 0
            // with the new ip, mask and gateway.
            ethernetManager.setConfiguration("eth0", ipConfiguration);
            JNIBusiness bus = AppState.getInstance().getBusiness();
            bus.setAppNet(0, networkState.ip, networkState.netmask, networkState.gateway);
            return true;
        }
        return false;
    }

    @Override
    public void enableEthernet(boolean isChecked) {
        Log.d("EthernetPresenter", "*** enableEthernet = " + isChecked);
        // Only forwards the request. The screen changes when a broadcast handler or start calls
        // updateNetwork.
        ethernetManager.setEthernetEnabled(isChecked);
    }

    @Override
    public NetworkConfig getNetworkState() {
        refreshNetworkState();
        return networkState;
    }

    @Override
    public void switchToStaticIp() {
        // old ends true when eth0 was already static, so the state log is written only on a change
        // from another mode.
        boolean old = false;
        NetworkConfig config = getNetworkState();
        if (config != null) {
            old = config.dhcp == 0;
        }

        refreshNetworkState();

        // Builds from whatever addresses the refresh left, for example the current DHCP lease,
        // without the empty check. If they do not parse, eth0 keeps its configuration, but the log
        // still runs when old is false.
        if (buildStaticIpConfig(false)) {
            ethernetManager.setConfiguration("eth0", ipConfiguration);
        }

        if (old == false) {
            logNetworkStateDelayed();
        }
    }

    @Override
    public void switchToDhcp() {
        // Sets the kb_save_net_tag preference on every call, even when already on DHCP.
        PrefsUtils.putBoolean("kb_save_net_tag", true);
        boolean old = false;
        NetworkConfig config = getNetworkState();
        if (config != null) {
            old = config.dhcp == 1;
        }

        // Always applied. On the DHCP path setAppNet is reached only through the broadcast
        // handlers.
        ethernetManager.setConfiguration("eth0", new IpConfiguration(IpConfiguration.IpAssignment.DHCP,
                IpConfiguration.ProxySettings.NONE, null, null));
        if (old == false) {
            logNetworkStateDelayed();
        }
    }

    /**
     * A lease counts only when dhcp.eth0.result equals ok. Without one, all five address fields
     * become the placeholder.
     */
    public void loadDhcpInfo() {
        String result = getDhcpProperty("eth0", "result");
        if (!TextUtils.isEmpty(result)) {
            networkState.dhcpLeased = result.equals("ok");
        } else {
            networkState.dhcpLeased = false;
        }

        if (networkState.dhcpLeased == false) {
            networkState.ip = emptyAddress;
            networkState.netmask = emptyAddress;
            networkState.gateway = emptyAddress;
            networkState.dns1 = emptyAddress;
            networkState.dns2 = emptyAddress;
            return;
        }

        // Each missing or empty property falls back to the placeholder on its own, so a lease can
        // show an ip next to a placeholder dns2.
        String ip = getDhcpProperty("eth0", "ipaddress");
        if (!TextUtils.isEmpty(ip)) {
            networkState.ip = ip;
        } else {
            networkState.ip = emptyAddress;
        }
        String mask = getDhcpProperty("eth0", "mask");
        if (!TextUtils.isEmpty(mask)) {
            networkState.netmask = mask;
        } else {
            networkState.netmask = emptyAddress;
        }
        String gw = getDhcpProperty("eth0", "gateway");
        if (!TextUtils.isEmpty(gw)) {
            networkState.gateway = gw;
        } else {
            networkState.gateway = emptyAddress;
        }
        String dns1 = getDhcpProperty("eth0", "dns1");
        if (!TextUtils.isEmpty(dns1)) {
            networkState.dns1 = dns1;
        } else {
            networkState.dns1 = emptyAddress;
        }
        String dns2 = getDhcpProperty("eth0", "dns2");
        if (!TextUtils.isEmpty(dns2)) {
            networkState.dns2 = dns2;
        } else {
            networkState.dns2 = emptyAddress;
        }
    }

    /**
     * Fields absent from the static configuration keep their previous values. dns2 is left
     * unchanged when only one DNS server is set.
     */
    public void loadStaticInfo() {
        if (ethernetManager.getConfiguration("eth0") != null) {
            StaticIpConfiguration staticIpConfiguration = ethernetManager.getConfiguration("eth0").getStaticIpConfiguration();
            if (staticIpConfiguration == null) {
                return;
            }

            LinkAddress ip = staticIpConfiguration.ipAddress;
            InetAddress gateway = staticIpConfiguration.gateway;
            ArrayList<InetAddress> dns = staticIpConfiguration.dnsServers;

            if (ip != null) {
                InetAddress addr = ip.getAddress();
                int prefixLength = ip.getPrefixLength();
                networkState.ip = addr.getHostAddress();
                networkState.netmask = NetUtils.prefixLengthToNetmask(prefixLength);
            }

            if (gateway != null) {
                networkState.gateway = gateway.getHostAddress();
            }

            // With no DNS servers, both DNS fields get the same placeholder text as emptyAddress.
            if (dns == null || dns.size() == 0) {
                networkState.dns1 = CustomApplication.getInstance().getString(R.string.empty_address);
                networkState.dns2 = CustomApplication.getInstance().getString(R.string.empty_address);
            } else {
                networkState.dns1 = dns.get(0).getHostAddress();
                if (dns.size() > 1) {
                    networkState.dns2 = dns.get(1).getHostAddress();
                }
            }
        }
    }

    public boolean isIfaceUp() {
        // True only when the netkeyboard service reports interface state 1; any other state,
        // including 0, counts as down.
        return ((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetIfaceState() == 1;
    }

    /**
     * Registered in start and removed in stop. Each action reads an int extra that defaults to -1
     * and routes it to the matching handler.
     */
    private final BroadcastReceiver ethernetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String action = paramIntent.getAction();
            Log.d("EthernetPresenter", "Action " + action);
            int curIfaceState;

            if ("android.net.ethernet.ETHERNET_STATE_CHANGED".equals(action)) {
                curIfaceState = paramIntent.getIntExtra("ethernet_state", -1);
                onEtherStateChanged(curIfaceState);
            } else if ("android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED".equals(action)) {
                curIfaceState = paramIntent.getIntExtra("ethernet_iface_state", -1);
                onIfaceStateChanged(curIfaceState);
            }
        }
    };

    @Override
    public void start() {
        // The initial state comes from the connect state before registering, so the screen is
        // filled without waiting for a broadcast. It is then pushed once more after registration.
        onEtherStateChanged(((NetKeyboardManager) CustomApplication.getInstance().getSystemService("netkeyboard")).getEthernetConnectState());
        context.registerReceiver(ethernetReceiver, intentFilter);
        view.updateNetwork(networkState);
    }

    @Override
    public void stop() {
        // Must follow start: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(ethernetReceiver);
    }
}
