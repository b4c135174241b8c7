/*
 * Asks for the password of a network already described by a WifiInfo and passes it to
 * WifiController.connect. The constructor only builds the dialog. showDialog() shows it, sets the
 * layout as the window content, then runs bindViews() and bindListeners() in that order, because
 * the listeners attach to the views bindViews() finds. The save handler checks the password length
 * against the network's security type before connecting and dismissing.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.SoftInputUtils;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.settings.wifi.WifiController;
import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * the dialog to set wifi config
 */
public class WifiConnectDialog extends AlertDialogBase {
    private TextView ssidText;
    private EditText pswEdit;
    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private LinearLayout dlgBg;
    private WifiController controller;
    /**
     * Supplies the SSID shown and the security type the save handler checks. When it is null,
     * bindViews() dismisses the dialog.
     */
    private WifiInfo wifiInfo;

    public WifiConnectDialog(Context context, WifiController controller, WifiInfo wifiInfo) {
        style = R.layout.dlg_wifi_connect;
        this.controller = controller;
        this.wifiInfo = wifiInfo;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The view set here is replaced by the layout that showDialog() sets after the dialog is
        // shown.
        dialog = new AlertDialog.Builder(context).create();
        View dialogView = inflater.inflate(style, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * bind the components initialize views
     */
    public void bindViews() {
        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        ssidText = window.findViewById(R.id.ssid_text);
        pswEdit = window.findViewById(R.id.wifi_psw_edit);
        saveBtn = window.findViewById(R.id.save_btn);
        cancelBtn = window.findViewById(R.id.cancel_btn);
        // With no WifiInfo the dialog is dismissed, but the method still goes on to look up the
        // background view.
        if (wifiInfo != null) {
            ssidText.setText(wifiInfo.getSsid());
        } else {
            dismissDialog();
        }

        dlgBg = window.findViewById(R.id.dlg_bg);

    }


    /**
     * False when the dialog is null or not visible.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void bindListeners() {

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken exactly as typed, so leading and trailing spaces are part of the password.
                String psw = pswEdit.getText().toString();

                // security type: 1 = wep, 2 = psk
                if (wifiInfo.getSecurity() == 2) {
                    // PSK needs at least 8 characters: "abc1234" (7) is refused and the dialog
                    // stays open, while "abc12345" (8) passes.
                    if (psw.length() < 8) {
                        ToastUtils.showWarnResource(R.string.err_set_wifi_psw);
                        return;
                    }
                } else if (wifiInfo.getSecurity() == 1) {
                    // WEP only needs a non-empty password. Any other security value skips both
                    // checks.
                    if (psw.length() < 1) {
                        ToastUtils.showWarnResource(R.string.err_set_wifi_psw);
                        return;
                    }
                }
                // The dialog is dismissed right after the request is handed to the controller.
                controller.connect(wifiInfo, psw);
                dismissDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        // Touching the background closes the soft keyboard without dismissing.
        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    public void showDialog() {
        if (dialog == null) {
            return;
        }
        dialog.show();
        final Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Must follow show(). bindViews() reads from this content, and bindListeners() needs the
        // views it found.
        window.setContentView(style); // set the view's style
        bindViews(); // bind textView, editText, button etc views
        bindListeners(); // bind listeners
    }
}
