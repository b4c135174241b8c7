/*
 * Shows one Wi-Fi network's name, connection state, signal level, IP and MAC in an AlertDialog,
 * with buttons to forget or connect. The constructor builds the dialog. showDialog shows it, sets
 * the layout, then binds views and listeners in that order. updateContent chooses which fields and
 * buttons appear from the WifiInfo connection type. The buttons pass the same WifiInfo back to
 * WifiController.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.NetUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.settings.wifi.WifiController;
import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;

/**
 * @Description: WIFI状态界面
 */
public class WifiStatusDialog extends AlertDialogBase {

    private LinearLayout deleteButton;
    private LinearLayout cancelButton;
    private LinearLayout connectButton;
    private LinearLayout macFrame;

    private TextView ssidText;
    private TextView levelText;
    private TextView statusText;
    private TextView ipText;
    private TextView macText;

    private WifiInfo wifiInfo;
    /**
     * Receives the forget and connect requests made from this dialog.
     */
    private WifiController listener;

    public WifiStatusDialog(Context context, WifiController listener, WifiInfo info) {
        this.listener = listener;
        this.wifiInfo = info;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(context).create();
        View dialogView = inflater.inflate(R.layout.dlg_wifi_status, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Connection type 0 shows the empty-address text, shows the connect button and hides MAC. Type
     * 1 shows the empty-address text and hides both. Type 2 shows the real IP and MAC and hides
     * the connect button. Any other type leaves those three views as the layout defines them.
     */
    private void updateContent() {
        if (null == wifiInfo) {
            return;
        }

        ssidText.setText(wifiInfo.getSsid());
        if (wifiInfo.getState() == NetworkInfo.DetailedState.CONNECTED) {
            statusText.setText(R.string.wifi_state_connected);
        } else {
            statusText.setText(R.string.wifi_state_unconnected);
        }

        if (wifiInfo.getConnectionType() == 0) {
            ipText.setText(CustomApplication.getInstance().getString(R.string.empty_address));
            connectButton.setVisibility(View.VISIBLE);
            macFrame.setVisibility(View.GONE);
        } else if (wifiInfo.getConnectionType() == 1) {
            ipText.setText(CustomApplication.getInstance().getString(R.string.empty_address));
            connectButton.setVisibility(View.GONE);
            macFrame.setVisibility(View.GONE);
        } else if (wifiInfo.getConnectionType() == 2) {
            connectButton.setVisibility(View.GONE);
            macFrame.setVisibility(View.VISIBLE);

            // The platform WifiInfo reports the address as an int, which NetUtils.intToIpAddress
            // turns into display text.
            ipText.setText(NetUtils.intToIpAddress(wifiInfo.getWifiInfo().getIpAddress()));
            macText.setText(wifiInfo.getWifiInfo().getMacAddress());
        }

        // Levels 3 down to 0 map to full, high, middle and weak. Any other value, for example -1
        // or 4, shows the "none" text.
        int level = wifiInfo.getSignalLevel();
        int resId;
        switch (level) {
            case 3:
                resId = R.string.wifi_level_full;
                break;

            case 2:
                resId = R.string.wifi_level_high;
                break;

            case 1:
                resId = R.string.wifi_level_middle;
                break;

            case 0:
                resId = R.string.wifi_level_weak;
                break;

            default:
                resId = R.string.wifi_level_none;
                break;
        }

        levelText.setText(resId);
    }

    public void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Views are found through the window, so this must follow show(). If there is no network info,
     * the dialog closes right after it opens.
     */
    public void bindViews() {
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }

        ssidText = window.findViewById(R.id.ssid_text);
        statusText = window.findViewById(R.id.wifi_status_text);
        levelText = window.findViewById(R.id.wifi_level_text);
        ipText = window.findViewById(R.id.wifi_ip_text);
        macText = window.findViewById(R.id.wifi_mac_text);
        deleteButton = window.findViewById(R.id.delete_btn);
        cancelButton = window.findViewById(R.id.cancel_btn);
        connectButton = window.findViewById(R.id.connect_btn);
        macFrame = window.findViewById(R.id.mac_frame);

        if (null != wifiInfo) {
            updateContent();
        } else {
            dismissDialog();
        }
    }

    public boolean isDialogShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        }

        return false;
    }

    public void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is forgotten, then the dialog closes straight away without waiting
                // for the result.
                listener.forget(wifiInfo);
                dismissDialog();
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connect button is only visible for connection type 0, as set in
                // updateContent.
                listener.connect(wifiInfo, "");
                dismissDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Shows first so that getWindow returns the live window, then sets the content, then binds
     * views before listeners.
     */
    public void showDialog() {
        if (null == dialog) {
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.dlg_wifi_status);

        bindViews();
        bindListeners();
    }
}
