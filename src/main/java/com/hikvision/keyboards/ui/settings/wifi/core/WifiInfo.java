/*
 * Wraps one access point built from a scan result, from a saved configuration, or from a scan
 * result that gets a configuration later through setConfiguration. The SSID and security are fixed
 * at construction. Connection state is set only by refreshState, which compares the manager's
 * current network id with the configuration's id. compareTo uses connection type and then signal
 * level, so a sorted list puts the connected network first, then saved ones, then the strongest
 * signals, then names.
 */
package com.hikvision.keyboards.ui.settings.wifi.core;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;

/**
 * One access point of the Wi-Fi list: a scan result, its saved configuration, or both, with the
 * connection state when it is the current network.
 */
public class WifiInfo implements Comparable<WifiInfo> {
    private final String ssid;
    private final int security;
    private WifiConfiguration configuration;
    /**
     * Integer.MAX_VALUE marks an entry built without a scan result, and getLevel and
     * getSignalLevel turn it into -1.
     */
    private int rssi = Integer.MAX_VALUE;
    private android.net.wifi.WifiInfo wifiInfo;
    private NetworkInfo.DetailedState state;
    private final WifiManager wifiManager;

    /**
     * A null result needs a non-null config, because the else branch reads its SSID and key
     * management. A scan SSID is used as is, while a configured SSID has its quotes removed so
     * both forms give the same key in the tracker's map.
     */
    WifiInfo(WifiManager wifiManager, ScanResult result, WifiConfiguration config) {
        this.wifiManager = wifiManager;
        this.configuration = config;
        if (result != null) {
            ssid = result.SSID;
            rssi = result.level;
            security = securityOf(result.capabilities);
        } else {
            ssid = unquote(config.SSID);
            security = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ? 2
                    : config.wepKeys[0] != null ? 1 : 0;
        }
    }

    /**
     * WEP is tested first, so "[WEP]" gives 1, "[WPA2-PSK-CCMP][ESS]" gives 2 and "[ESS]" gives 0.
     */
    private static int securityOf(String capabilities) {
        if (capabilities == null) return 0;
        if (capabilities.contains("WEP")) return 1;
        return capabilities.contains("PSK") || capabilities.contains("EAP")
                || capabilities.contains("SAE") ? 2 : 0;
    }

    /**
     * The length check keeps a single quote character from being stripped. "\"Office\"" becomes
     * Office, and a value without quotes at both ends comes back unchanged.
     */
    private static String unquote(String s) {
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String quoteSsid(String ssid) {
        return '"' + ssid + '"';
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isSaved() {
        return configuration != null;
    }

    public WifiConfiguration getConfiguration() {
        return configuration;
    }

    void setConfiguration(WifiConfiguration configuration) {
        this.configuration = configuration;
    }

    /** 0 open, 1 WEP, 2 PSK. */
    public int getSecurity() {
        return security;
    }

    /** -1 when the network is not in range. */
    public int getLevel() {
        return rssi == Integer.MAX_VALUE ? -1 : getSignalLevel();
    }

    /** 0..3 */
    public int getSignalLevel() {
        return rssi == Integer.MAX_VALUE ? -1 : WifiManager.calculateSignalLevel(rssi, 4);
    }

    public void refreshState() {
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no network, so it never counts as current, even against a
        // configuration that also holds -1.
        boolean current = info != null && configuration != null
                && info.getNetworkId() == configuration.networkId && info.getNetworkId() != -1;
        wifiInfo = current ? info : null;
        state = current ? NetworkInfo.DetailedState.CONNECTED : null;
    }

    public NetworkInfo.DetailedState getState() {
        return state;
    }

    /** 0 unsaved, 1 saved, 2 connected. */
    public int getConnectionType() {
        // The value 2 needs an earlier refreshState call that found this network current, so a
        // fresh entry reports at most 1.
        return wifiInfo != null ? 2 : isSaved() ? 1 : 0;
    }

    public android.net.wifi.WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public String getSummary() {
        Context context = CustomApplication.getInstance();
        return wifiInfo != null ? context.getString(R.string.wifi_state_connected)
                : isSaved() ? context.getString(R.string.wifi_state_saved) : "";
    }

    @Override
    public int compareTo(WifiInfo other) {
        // Each key is compared by subtraction in reverse, which cannot overflow for values from -1
        // to 3. Higher values sort first, and out-of-range entries (-1) come after level 0.
        if (getConnectionType() != other.getConnectionType()) {
            return other.getConnectionType() - getConnectionType();
        }
        if (getSignalLevel() != other.getSignalLevel()) {
            return other.getSignalLevel() - getSignalLevel();
        }
        // String.valueOf turns a null SSID into "null", so the final tie-break never throws.
        return String.valueOf(ssid).compareToIgnoreCase(String.valueOf(other.ssid));
    }
}
