/*
 * Keeps a Switch and the Wi-Fi radio in step in both directions. bind draws the current state,
 * attaches the switch listener and registers for state broadcasts. unbind drops the receiver, and
 * release also detaches the listener and lets go of the switch.
 */
package com.hikvision.keyboards.ui.settings.wifi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Ties a Switch to Wi-Fi on/off: the switch turns Wi-Fi on or off, and the Wi-Fi state broadcasts
 * move the switch.
 */
public class WlanSwitchBinder implements CompoundButton.OnCheckedChangeListener {
    private Switch wlanSwitch;
    private final WifiManager wifiManager;
    private Context context;
    /**
     * True only while showState moves the switch, so onCheckedChanged does not turn that move into
     * a setWifiEnabled call.
     */
    private boolean updating;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, wifiManager.getWifiState()));
        }
    };

    public WlanSwitchBinder(Context context, Switch wlanSwitch) {
        this.wlanSwitch = wlanSwitch;
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    private void showState(int state) {
        if (wlanSwitch == null) return;
        updating = true;
        wlanSwitch.setChecked(state == WifiManager.WIFI_STATE_ENABLED
                || state == WifiManager.WIFI_STATE_ENABLING);
        // The switch can be toggled only in a settled state; while enabling, disabling or unknown
        // it is disabled.
        wlanSwitch.setEnabled(state == WifiManager.WIFI_STATE_ENABLED
                || state == WifiManager.WIFI_STATE_DISABLED);
        updating = false;
    }

    public void bind(Context context) {
        this.context = context;
        // The state is drawn before the listener is attached, so this first setChecked never
        // reaches onCheckedChanged.
        showState(wifiManager.getWifiState());
        wlanSwitch.setOnCheckedChangeListener(this);
        context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void unbind() {
        // context is set only by bind and cleared here, so a repeated unbind, or one before bind,
        // does nothing.
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public void release() {
        unbind();
        if (wlanSwitch != null) {
            wlanSwitch.setOnCheckedChangeListener(null);
            wlanSwitch = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!updating) {
            wifiManager.setWifiEnabled(checked);
        }
    }
}
