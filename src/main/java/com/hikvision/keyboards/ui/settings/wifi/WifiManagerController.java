/*
 * Connects to, forgets and lists Wi-Fi networks for WifiSettingsFragment through WifiManager and a
 * WifiStateTracker. buildConfiguration turns a network and a password into a WifiConfiguration for
 * connect and connectNew. start creates the tracker on a new HandlerThread's Looper, and the
 * tracker's callbacks rebuild accessPoints in place and tell the view to redraw. The adapter holds
 * the same list object that getAccessPoints returns, so the list is cleared and refilled, never
 * replaced.
 */
package com.hikvision.keyboards.ui.settings.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;
import android.util.Log;

import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;
import com.hikvision.keyboards.ui.settings.wifi.core.WifiStateTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class WifiManagerController implements WifiController, WifiStateTracker.Callback {

    private final static String TAG = "d";
    private List<WifiInfo> accessPoints = new ArrayList<>();
    private Context context;
    private WifiView view;
    private HandlerThread workerThread;
    private WifiStateTracker stateTracker;
    private WifiManager wifiManager;

    public WifiManagerController(Context context, WifiView view) {
        this.context = context;
        this.view = view;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.startScan();
    }

    /**
     * Identifies the network in one of three ways. With no info it is a new hidden network named
     * by ssid; an unsaved info supplies its quoted SSID; a saved info reuses its networkId and
     * leaves SSID unset. Any secureOptions other than 0, 1 or 2 returns null.
     */
    private WifiConfiguration buildConfiguration(WifiInfo info, String ssid,
                                                 String password, int secureOptions) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        if (info == null) {
            wifiConfiguration.SSID = WifiInfo.quoteSsid(ssid);
            wifiConfiguration.hiddenSSID = true;
        } else if (!info.isSaved()) {
            wifiConfiguration.SSID = WifiInfo.quoteSsid(info.getSsid());
        } else {
            wifiConfiguration.networkId = info.getConfiguration().networkId;
        }
        // 0: open, 1: WEP, 2: PSK
        switch (secureOptions) {
            case 0:
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                Log.v(TAG, "SECURITY_NONE!");
                break;
            case 1:
                Log.v(TAG, "SECURITY_WEP!");
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // WEP and PSK leave the key unset when password is null or empty. The open
                // case never reads it.
                if (password != null && password.length() != 0) {
                    int length = password.length();
                    // A raw hex key is kept only at lengths 10, 26 or 58 with hex digits alone;
                    // anything else is quoted, which WifiConfiguration reads as an ASCII key. For
                    // example ABCDEF1234 stays as is, while abcde becomes "abcde".
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*")) {
                        wifiConfiguration.wepKeys[0] = password;
                    } else {
                        wifiConfiguration.wepKeys[0] = '"' + password + '"';
                    }
                }
                break;
            case 2:
                Log.v(TAG, "SECURITY_PSK!");
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (password != null && password.length() != 0) {
                    // Exactly 64 hex digits are passed as a raw key; anything else is quoted as a
                    // passphrase, so secret123 becomes "secret123".
                    if (password.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = password;
                    } else {
                        wifiConfiguration.preSharedKey = '"' + password + '"';
                    }
                }
                break;
            default:
                return null;
        }

        return wifiConfiguration;
    }

    @Override
    public void connect(WifiInfo info, String password) {
        // Security comes from the scanned info. An unknown security value gives a null config, so
        // nothing is sent, and the null listener means no success or failure is reported here.
        WifiConfiguration config = buildConfiguration(info, info.getSsid(), password, info.getSecurity());
        if (config != null) {
            wifiManager.connect(config, null);
        }
    }

    @Override
    public void onWifiStateChanged(int state) {
        Log.d(TAG, "onWifiStateChanged wifiState = " + state);
        view.setListVisible(wifiManager.isWifiEnabled());
    }

    @Override
    public void onAccessPointsChanged() {
        int wifiState = wifiManager.getWifiState();
        Log.d(TAG, "onAccessPointsChanged wifiState = " + wifiState);
        // Enabling, disabling and disabled empty the list. Only the enabled state refills it,
        // refreshing and keeping each entry whose level is not -1. Any other state leaves the list
        // as it was, but it is still sorted by WifiInfo's own ordering and redrawn.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                accessPoints.clear();
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                view.setListVisible(true);
                Collection<WifiInfo> access = stateTracker.getAccessPoints();
                accessPoints.clear();
                for (WifiInfo info : access) {
                    if (info.getLevel() != -1) {
                        info.refreshState();
                        accessPoints.add(info);
                    }
                }
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                accessPoints.clear();
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                accessPoints.clear();
                view.setListVisible(false);
                break;
        }
        //给列表排序
        Collections.sort(accessPoints);
        view.refreshList();
    }

    @Override
    public void forget(WifiInfo info) {
        // Only saved networks have a configuration; forgetting an unsaved one does nothing.
        if (info.getConfiguration() != null) {
            wifiManager.forget(info.getConfiguration().networkId, null);
        }
    }

    @Override
    public void connectNew(String ssid, String password, int secureOptions) {
        WifiConfiguration configuration = buildConfiguration(null, ssid, password, secureOptions);
        if (configuration != null) {
            wifiManager.connect(configuration, null);
        }
    }

    @Override
    public void onConnectedChanged() {
        Log.d(TAG, "onConnectedChanged  ");
    }


    /**
     * Returns the live list, not a copy; the adapter reads it directly.
     */
    public List<WifiInfo> getAccessPoints() {
        return accessPoints;
    }

    public void start() {
        // Each call makes a new thread and a new tracker, so start and stop must be paired, as the
        // fragment's onStart and onStop do.
        workerThread = new HandlerThread(TAG, 10);
        workerThread.start();
        stateTracker = new WifiStateTracker(context, this, workerThread
                .getLooper(), true, true, false);
        wifiManager = stateTracker.getWifiManager();
        stateTracker.start();
    }

    public void stop() {
        // Quits the worker Looper, then stops the tracker. Needs a prior start, since both fields
        // are only set there.
        workerThread.quit();
        stateTracker.stop();
    }
}
