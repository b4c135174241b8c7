/*
 * Collects an SSID, a security choice and, when needed, a password for a network typed in by hand,
 * then passes them to the WifiController. The constructor only builds the AlertDialog. show()
 * displays it, replaces its content with the same layout, then runs findViews() and
 * bindListeners() in that order, because the listeners attach to the views that findViews() looks
 * up on the window. The radio listener keeps securityType in step with the checked button, and the
 * save handler reads that field to pick the password rule.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.util.SoftInputUtils;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.settings.wifi.WifiController;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * the dialog to connect a unknown wifi
 */
public class ManualWifiDialog extends AlertDialogBase {
    /**
     * Written only by the radio group listener and read by the save handler. It starts at 0, so a
     * save with no change event is treated as an open network.
     */
    private int securityType = 0;// security type, 0 none / 1 wep / 2 psk
    private CustomEditTextWithDel ssidEdit;
    private CustomEditTextWithDel pswEdit;
    private RadioGroup securityGroup;

    private RadioButton noneRadio;
    private RadioButton wepRadio;
    private RadioButton pskRadio;
    private LinearLayout pswFrame;
    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private LinearLayout dlgBg;

    private WifiController controller;

    /**
     * Does nothing when no dialog exists. Both the save and cancel handlers end here.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public ManualWifiDialog(Context context, WifiController controller) {
        style = R.layout.dlg_wifi_manual;
        this.controller = controller;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // The view inflated here is replaced in show(), which sets the same layout as the window
        // content after the dialog is shown.
        dialog = new AlertDialog.Builder(context).create();
        View dialogView = inflater.inflate(style, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * bind the component to view
     */
    public void findViews() {
        // Views are looked up on the window rather than on the view inflated in the constructor,
        // because show() installs a fresh copy of the layout as the window content. With no window
        // the view fields are left as they were.
        final Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        ssidEdit = window.findViewById(R.id.wifi_ssid_edit);
        pswEdit = window.findViewById(R.id.wifi_psw_edit);

        securityGroup = window.findViewById(R.id.security_group);
        noneRadio = window.findViewById(R.id.security_none);
        wepRadio = window.findViewById(R.id.security_wep);
        pskRadio = window.findViewById(R.id.security_psk);

        pswFrame = window.findViewById(R.id.psw_frame);
        saveBtn = window.findViewById(R.id.save_btn);
        cancelBtn = window.findViewById(R.id.cancel_btn);

        dlgBg = window.findViewById(R.id.dlg_bg);

    }


    /**
     * Reports false instead of failing when no dialog exists.
     */
    public boolean isShowing() {

        if (dialog != null) {
            return dialog.isShowing();
        }

        return false;
    }

    //---------------------------listener----------------------------------------
    public void bindListeners() {

        // Only the password frame's visibility and securityType change here. Text already typed
        // into the password field is kept when the frame is hidden.
        securityGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (noneRadio.getId() == checkedId) {
                    pswFrame.setVisibility(View.GONE);
                    securityType = 0;
                } else if (wepRadio.getId() == checkedId) {
                    pswFrame.setVisibility(View.VISIBLE);
                    securityType = 1;
                } else if (pskRadio.getId() == checkedId) {
                    pswFrame.setVisibility(View.VISIBLE);
                    securityType = 2;
                }

            }
        });


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The SSID is trimmed, so one made only of spaces is rejected as empty. The
                // password is left untrimmed.
                String ssid = ssidEdit.getText().toString().trim();
                String psw = pswEdit.getText().toString();

                if (TextUtils.isEmpty(ssid)) {
                    ToastUtils.showWarnResource( R.string.err_set_wifi_ssid_null);
                    return;
                }
                // PSK needs at least 8 characters and WEP at least 1. Type 0 has no length rule.
                // Example: PSK with "abcdefg" (7 characters) shows the warning and the dialog
                // stays open.
                if (securityType == 2) {
                    if (psw.length() < 8) {
                        ToastUtils.showWarnResource(R.string.err_set_wifi_psw);
                        return;
                    }
                } else if (securityType == 1) {
                    if (psw.length() < 1) {
                        ToastUtils.showWarnResource(R.string.err_set_wifi_psw);
                        return;
                    }
                }

                // Whatever the password field holds is passed even for type 0, since hiding the
                // frame does not clear it.
                controller.connectNew(ssid, psw, securityType);

                dismissDialog();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        // Touching the dialog background closes the soft keyboard without dismissing.
        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        // Content is set after show(), and findViews() reads from that content, so these steps
        // must stay in this order.
        dialog.show();
        final Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(style);// set the view's style

        findViews(); // bind textView, editText, button components
        bindListeners();// bind listeners

        // This runs after bindListeners(), so when it changes the check state the listener fires,
        // hiding the password frame and setting securityType to 0.
        noneRadio.setChecked(true);
    }
}
