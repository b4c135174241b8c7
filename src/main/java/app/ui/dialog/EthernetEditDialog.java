/*
 * Shows the device's Ethernet settings in an AlertDialog, either read-only or editable, and
 * applies a static IP configuration on save. The constructor only builds the dialog. showDialog
 * shows it, replaces its content with the layout, then calls bindViews and then bindListeners; the
 * listeners rely on the views that bindViews looked up. bindViews fills the fields from
 * EthernetController.getNetworkState. The save handler validates each address in turn, passes a
 * NetworkConfig to applyStaticIp, writes an operation log entry and closes the dialog.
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
import android.widget.TextView;

import app.model.NetworkConfig;
import app.util.SoftInputUtils;
import app.setup.security.InputValidator;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.settings.ethernet.EthernetController;
import com.hikvision.keyboards.ui.widget.CustomEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * @Description: 以太网设置界面
 */
public class EthernetEditDialog extends AlertDialogBase {

    private CustomEditTextWithDel ipEdit;
    private CustomEditTextWithDel gatewayEdit;
    private CustomEditTextWithDel netmaskEdit;
    private CustomEditTextWithDel dns1Edit;
    private CustomEditTextWithDel dns2Edit;
    private CustomEditTextWithDel macEdit;

    private LinearLayout backgroundLayout;
    private LinearLayout saveButton;
    private LinearLayout cancelButton;
    private TextView titleText;
    /**
     * Fixed at construction. It decides whether the IP, gateway, netmask and DNS fields are
     * enabled and whether the save button shows. The MAC field is never enabled or disabled here.
     */
    private boolean editable;

    /**
     * Used twice: once to read the values that prefill the form, and once to apply the static
     * configuration the user saved.
     */
    private EthernetController config;

    /**
     * The layout id is kept in the inherited style field because showDialog sets it again as the
     * window content. Tapping outside does not close the dialog; only the buttons do.
     */
    public EthernetEditDialog(Context context, EthernetController config, boolean editable) {
        this.style = R.layout.dlg_ethernet_modify;
        this.config = config;
        this.editable = editable;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(context).create();
        View dialogView = inflater.inflate(style, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Views are looked up through the dialog window, so this only works once show() has created
     * the window. If there is no window it returns without assigning any view.
     */
    public void bindViews() {
        Window window = dialog.getWindow();
        if (null == window) {
            return;
        }

        titleText = window.findViewById(R.id.eth_title_text);
        ipEdit = window.findViewById(R.id.ip_addr_edit);
        gatewayEdit = window.findViewById(R.id.gateway_edit);
        netmaskEdit = window.findViewById(R.id.netmask_edit);
        dns1Edit = window.findViewById(R.id.dns1_edit);
        dns2Edit = window.findViewById(R.id.dns2_edit);
        macEdit = window.findViewById(R.id.mac_edit);
        saveButton = window.findViewById(R.id.save_btn);
        cancelButton = window.findViewById(R.id.cancel_btn);
        backgroundLayout = window.findViewById(R.id.dlg_bg);

        // Read-only mode hides the save button with INVISIBLE rather than GONE, so it still takes
        // up its space in the layout.
        if (editable) {
            titleText.setText(R.string.set_eth_modify);
            ipEdit.setEnabled(true);
            gatewayEdit.setEnabled(true);
            netmaskEdit.setEnabled(true);
            dns1Edit.setEnabled(true);
            dns2Edit.setEnabled(true);
            saveButton.setVisibility(View.VISIBLE);
        } else {
            titleText.setText(R.string.set_eth_detail);
            ipEdit.setEnabled(false);
            gatewayEdit.setEnabled(false);
            netmaskEdit.setEnabled(false);
            dns1Edit.setEnabled(false);
            dns2Edit.setEnabled(false);
            saveButton.setVisibility(View.INVISIBLE);
        }
        cancelButton.setVisibility(View.VISIBLE);

        // If the controller returns null, every field keeps its layout default.
        NetworkConfig ethernetInfo = config.getNetworkState();
        if (null != ethernetInfo) {
            ipEdit.setText(ethernetInfo.ip);
            gatewayEdit.setText(ethernetInfo.gateway);
            netmaskEdit.setText(ethernetInfo.netmask);
            dns1Edit.setText(ethernetInfo.dns1);
            dns2Edit.setText(ethernetInfo.dns2);
            macEdit.setText(ethernetInfo.mac);

            // Each cursor is placed after the last character so the user's edits continue at the
            // end of the prefilled address.
            ipEdit.setSelection(ethernetInfo.ip.length());
            gatewayEdit.setSelection(ethernetInfo.gateway.length());
            netmaskEdit.setSelection(ethernetInfo.netmask.length());
            dns1Edit.setSelection(ethernetInfo.dns1.length());
            dns2Edit.setSelection(ethernetInfo.dns2.length());
        }
    }

    public boolean isDialogShowing() {
        if (null != dialog) {
            return dialog.isShowing();
        }

        return false;
    }

    /**
     * Must run after bindViews, because it attaches handlers to the buttons and the background
     * that bindViews assigned.
     */
    public void bindListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ipAddress = ipEdit.getText().toString().trim();
                String gateway = gatewayEdit.getText().toString().trim();
                String netMask = netmaskEdit.getText().toString().trim();
                String primaryDns = dns1Edit.getText().toString().trim();
                String secondaryDns = dns2Edit.getText().toString().trim();

                // A blank DNS field is replaced with the empty_address string resource, so the
                // validator and NetworkConfig get that value instead of an empty string.
                if (TextUtils.isEmpty(primaryDns)) {
                    primaryDns = CustomApplication.getInstance().getString(R.string.empty_address);
                }

                if (TextUtils.isEmpty(secondaryDns)) {
                    secondaryDns = CustomApplication.getInstance().getString(R.string.empty_address);
                }

                // The checks run in order: IP, gateway, netmask, primary DNS, secondary DNS. The
                // first one that fails shows its toast and returns, so the dialog stays open for a
                // correction. The netmask passes true as the second flag, the DNS entries pass
                // true as the third, and IP and gateway pass neither.
                if (!InputValidator.isValidIpAddress(ipAddress, false, false)) {
                    ToastUtils.showFailResource(R.string.err_set_ip);
                    return;
                }

                if (!InputValidator.isValidIpAddress(gateway, false, false)) {
                    ToastUtils.showFailResource(R.string.err_set_gw);
                    return;
                }

                if (!InputValidator.isValidIpAddress(netMask, true, false)) {
                    ToastUtils.showFailResource(R.string.err_set_nm);
                    return;
                }

                if (!InputValidator.isValidIpAddress(primaryDns, false, true)) {
                    ToastUtils.showFailResource(R.string.err_set_dns);
                    return;
                }

                if (!InputValidator.isValidIpAddress(secondaryDns, false, true)) {
                    ToastUtils.showFailResource(R.string.err_set_dns);
                    return;
                }

                // If applyStaticIp returns false, a failure toast is shown, and the log write and
                // dismissal below still run.
                NetworkConfig netInfo = new NetworkConfig(ipAddress, gateway, netMask, primaryDns, secondaryDns);
                if (!config.applyStaticIp(netInfo)) {
                    ToastUtils.showFailResource(R.string.err_set_net);
                }

                // 保存日志
                String opDesc = "Network DHCP[off]IP[" + ipAddress + "]Mask[" + netMask + "]Gw[" + gateway + "]";
                AppState.getInstance().getBusiness().writeLog(3, 82, "",
                        OperationDescriber.describeOperation(25, opDesc));

                dismissDialog();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        // Tapping the dialog background hides the soft keyboard and nothing else.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    /**
     * The order matters. show() has to come first so getWindow returns the live window.
     * setContentView then inflates the layout fresh. bindViews and bindListeners follow in that
     * order because both work on views in the new content.
     */
    public void showDialog() {
        if (null == dialog) {
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();

        // Asks for the soft keyboard to open when the window gets focus, ready for typing an
        // address.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(style);

        bindViews();
        bindListeners();
    }
}
