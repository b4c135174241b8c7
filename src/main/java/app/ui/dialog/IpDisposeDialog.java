/*
 * Creates or edits a server entry. The form is filled from the given ServerInfo; for a new entry,
 * https is selected and the port default depends on dialogType. On confirm the address and port
 * are checked, the entry is filled in, saved through the app storage and handed to the
 * IpDisposeListener. Switching protocol rewrites the port with that protocol's default, and types
 * 2 and 3 hide the protocol row entirely.
 */
package app.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ServerInfo;
import app.setup.security.InputValidator;
import app.util.CallerLog;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.widget.CustomLoginEditTextWithDel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * Edits a server entry kept in a ServerInfo. httpFlag is 0 for https and 1 for http.
 */
public class IpDisposeDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Null means a new entry. An entry passed in is changed in place by confirm, so the caller's
     * object already holds the new values when the listener runs.
     */
    private ServerInfo serverInfo;
    /**
     * Values 1 to 4 pick the default port; any other value leaves the port field empty for a new
     * entry.
     */
    private int dialogType;

    private TextView httpBtn;
    private TextView httpsBtn;
    private CustomLoginEditTextWithDel serverIpEdit;
    private CustomLoginEditTextWithDel serverPortEdit;

    private RelativeLayout loginModeLayout;

    /**
     * Must be set before OK is pressed, because confirm calls it without a null check.
     */
    private IpDisposeListener listener;

    public IpDisposeDialog(Activity activity, int dialogType, ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
        this.dialogType = dialogType;
        showDialog(activity, R.layout.dlg_ip_dispose);
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and stops: empty address,
     * empty port, invalid address, invalid port. This method never dismisses the dialog.
     */
    private void confirm() {
        String ip = serverIpEdit.getText().toString().trim();
        String portStr = serverPortEdit.getText().toString().trim();

        if (TextUtils.isEmpty(ip)) {
            ToastUtils.showWarnResource(R.string.server_ip_err_null);
            return;
        }
        if (TextUtils.isEmpty(portStr)) {
            ToastUtils.showWarnResource(R.string.port_err_null);
            return;
        }
        if (!InputValidator.isValidIpAddress(ip, false, false)) {
            ToastUtils.showWarnResource(R.string.err_addr_invalid);
            return;
        }
        if (!InputValidator.isValidPortString(portStr)) {
            ToastUtils.showWarnResource(R.string.err_set_port);
            return;
        }

        // A new entry gets the user name "admin"; an existing entry keeps its own.
        if (serverInfo == null) {
            serverInfo = new ServerInfo();
            serverInfo.setUserName("admin");
        }
        // id and type both take dialogType, and initDialogViews logs the type.
        serverInfo.setId(dialogType);
        serverInfo.setType(dialogType);
        serverInfo.setAddress(ip);
        // The port is kept as text, matching how initDialogViews reads it back.
        serverInfo.setPort(portStr);

        // When the protocol row is hidden (types 2 and 3), httpFlag is always 1, even though https
        // is preselected for a new entry.
        if (loginModeLayout.getVisibility() == View.VISIBLE && httpsBtn.isSelected()) {
            serverInfo.setHttpFlag(0);
        } else {
            serverInfo.setHttpFlag(1);
        }

        // Storage is written before the listener is called, so the listener receives an entry that
        // is already saved.
        AppState.getInstance().getStorage().saveServer(serverInfo);
        listener.onIpConfirmed(serverInfo);
    }


    @Override
    protected void initDialogViews() {
        // KPS、矩阵 不展示http https
        loginModeLayout.setVisibility(dialogType == 3
                || dialogType == 2 ? View.GONE : View.VISIBLE);
        if (serverInfo != null) {
            CallerLog.logInfoDetailed("IPDisposeDlg ip Type --> " + serverInfo.getType());
            CallerLog.logInfoDetailed("IPDisposeDlg ip --> " + serverInfo.getAddress());
            CallerLog.logInfoDetailed("IPDisposeDlg port --> " + serverInfo.getPort());
            CallerLog.logInfoDetailed("IPDisposeDlg http --> " + serverInfo.getHttpFlag());

            serverIpEdit.setText(serverInfo.getAddress());
            // Puts the cursor after the address so editing continues at its end. This step is
            // skipped for an empty or null address.
            if (!TextUtils.isEmpty(serverInfo.getAddress())) {
                serverIpEdit.setSelection(serverInfo.getAddress().length());
            }
            serverPortEdit.setText(serverInfo.getPort());

            // An httpFlag other than 0 or 1 leaves both buttons unselected.
            httpBtn.setSelected(serverInfo.getHttpFlag() == 1);
            httpsBtn.setSelected(serverInfo.getHttpFlag() == 0);
        } else {
            CallerLog.logInfoDetailed("IPDisposeDlg mServerInfo is null ");
            httpBtn.setSelected(false);
            httpsBtn.setSelected(true);

            serverIpEdit.setText("");
            // Types 1 and 4 both start at the https default, which matches the preselected https
            // button.
            switch (dialogType) {
                case 1:
                    serverPortEdit.setText(activity.getString(R.string.https_default_port));
                    break;
                case 2: // KPS
                    serverPortEdit.setText(activity.getString(R.string.kps_default_port));
                    break;
                case 3: // 矩阵
                    serverPortEdit.setText(activity.getString(R.string.matrix_default_port));
                    break;
                case 4:
                    serverPortEdit.setText(activity.getString(R.string.https_default_port));
                    break;
            }
        }
    }

    @Override
    protected void initDialogData() {
        httpBtn = findView(R.id.http_btn);
        httpsBtn = findView(R.id.https_btn);
        serverIpEdit = findView(R.id.server_ip_edit);
        serverPortEdit = findView(R.id.server_port_edit);
        loginModeLayout = findView(R.id.login_mode_layout);
    }

    @Override
    protected void initDialogListeners() {
        findView(R.id.dlg_bg).setOnClickListener(this);

        findView(R.id.dlg_ok).setOnClickListener(this);
        findView(R.id.http_btn).setOnClickListener(this);
        findView(R.id.https_btn).setOnClickListener(this);
        findView(R.id.dlg_cancel).setOnClickListener(this);
    }

    public void setListener(IpDisposeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_bg:
                SoftInputUtils.hideKeyboardForDialog(dialog);
                break;
            case R.id.dlg_cancel:
                dismissDialog();
                break;
            case R.id.dlg_ok:
                confirm();
                break;
            case R.id.http_btn:
                // Tapping the protocol that is already selected returns before the port is
                // touched, so a port the user typed is kept.
                if (httpBtn.isSelected()) {
                    return;
                }
                httpBtn.setSelected(true);
                httpsBtn.setSelected(false);
                // With http, only types 1 and 4 switch to the ismc default port; any other type
                // keeps the port as typed.
                if (dialogType == 1 || dialogType == 4) {
                    serverPortEdit.setText(activity.getString(R.string.ismc_default_port));
                }
                break;
            case R.id.https_btn:
                if (httpsBtn.isSelected()) {
                    return;
                }
                httpBtn.setSelected(false);
                httpsBtn.setSelected(true);
                // Https always resets the port to the https default, whatever the type.
                serverPortEdit.setText(activity.getString(R.string.https_default_port));
                break;
        }
    }

    public interface IpDisposeListener {
        void onIpConfirmed(ServerInfo info);
    }

}
