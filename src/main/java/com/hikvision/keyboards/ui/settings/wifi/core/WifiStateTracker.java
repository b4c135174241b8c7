/*
 * Keeps a list of access points, keyed by SSID and rebuilt from the manager's scan results and
 * saved networks. The receiver runs on the handler of the given looper, where each broadcast
 * rebuilds the map, and Wi-Fi state and connection changes go to the callback through the
 * main-thread handler. start registers the receiver and asks for a first scan and rebuild. stop
 * unregisters and drops queued work, and getAccessPoints hands out a copy taken under the same
 * lock as the rebuild.
 */
package com.hikvision.keyboards.ui.settings.wifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the Wi-Fi broadcasts on the given looper and keeps the access points of the scan results
 * and the saved networks, telling the callback of each change on the main thread.
 */
public class WifiStateTracker {
    private final Context context;
    private final Callback callback;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean includeSaved;
    private final boolean includeScans;
    private final WifiManager wifiManager;
    /**
     * Insertion order follows the scan results, followed by saved-only networks in configuration
     * order.
     */
    private final Map<String, WifiInfo> accessPoints = new LinkedHashMap<>();
    /**
     * Lets stop run before start, or twice, without unregistering a receiver that is not
     * registered.
     */
    private boolean registered;

    public interface Callback {
        void onWifiStateChanged(int state);

        void onAccessPointsChanged();

        void onConnectedChanged();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Only the callback calls are posted to the main thread; the rebuild below runs here
            // on the tracker's handler thread. Every action in the filter, including scan results
            // and configuration changes, ends in a rebuild.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                        callback.onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                                WifiManager.WIFI_STATE_UNKNOWN));
                    } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        callback.onConnectedChanged();
                    }
                }
            });
            update();
        }
    };

    public WifiStateTracker(Context context, Callback callback, Looper looper, boolean includeSaved,
                            boolean includeScans, boolean includePasspoints) {
        this.context = context;
        this.callback = callback;
        this.handler = new Handler(looper);
        this.includeSaved = includeSaved;
        this.includeScans = includeScans;
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.CONFIGURED_NETWORKS_CHANGED_ACTION);
        // The handler argument makes onReceive run on the given looper instead of the main thread.
        context.registerReceiver(receiver, filter, null, handler);
        registered = true;
        wifiManager.startScan();
        // The first rebuild is posted rather than left to a broadcast, so the list fills from
        // results the manager already holds.
        handler.post(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    public void stop() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        // Drops rebuilds and callback posts still queued on this tracker's two handlers.
        handler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Synchronized with getAccessPoints, so a reader never sees the map while it is being cleared
     * and refilled.
     */
    private synchronized void update() {
        accessPoints.clear();
        if (includeScans) {
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    // Only the first result per SSID is kept, so several results with one network
                    // name become a single entry.
                    if (!TextUtils.isEmpty(result.SSID) && !accessPoints.containsKey(result.SSID)) {
                        accessPoints.put(result.SSID, new WifiInfo(wifiManager, result, null));
                    }
                }
            }
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                WifiInfo saved = new WifiInfo(wifiManager, null, config);
                // The saved entry is built first only to get the unquoted SSID, and a scanned
                // match takes the configuration instead. A later configuration with the same SSID
                // finds the earlier entry here and replaces its configuration.
                WifiInfo scanned = accessPoints.get(saved.getSsid());
                if (scanned != null) {
                    scanned.setConfiguration(config);
                } else if (includeSaved) {
                    accessPoints.put(saved.getSsid(), saved);
                }
            }
        }
        // Entries are rebuilt without connection state, since refreshState is never called here.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onAccessPointsChanged();
            }
        });
    }

    public synchronized Collection<WifiInfo> getAccessPoints() {
        return new java.util.ArrayList<>(accessPoints.values());
    }
}
