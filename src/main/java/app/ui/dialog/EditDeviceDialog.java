/*
 * Presents a form for adding a device by address, port, credentials and protocol, or for viewing
 * and updating an existing one, with the mode fixed at construction. The constructor stores the
 * context, the DeviceView and the mode before calling showDialog, and initDialogData switches the
 * title, buttons and protocol controls on that mode. In modify mode fillDevice must load a
 * DeviceItem, which sets the device that refresh and save later use. onClick checks the fields in
 * a fixed order, stops at the first failure with a warning toast, and hands the result to the
 * DeviceView behind a loading indicator.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.hikvision.padsdk.JNIDevObj;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.device.devicelist.DeviceItem;
import com.hikvision.keyboards.ui.device.devicelist.DeviceView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.setup.security.InputValidator;
import app.util.EditTextUtils;
import app.util.SoftInputUtils;
import app.wall.model.Device;

/**
 * Description 编辑设备的弹窗
 *
 */
public class EditDeviceDialog extends BaseDialog implements View.OnClickListener {
    private LinearLayout rootLayout;
    private TextView titleText;
    private EditText deviceNameEdit;
    private EditText addressEdit;
    private EditText portEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText validateCodeEdit;
    private LinearLayout refreshBtn;
    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private RadioGroup manufacturerGroup;
    private RadioButton onvifRadio;
    private RadioButton privateRadio;
    private TextView manufacturerText;
    private LinearLayout deviceTypeLayout;
    private TextView deviceTypeText;
    private LinearLayout validateLayout;
    private Context context;

    /**
     * The three fields are assigned before showDialog, so any hook it invokes already sees the
     * mode and the manager; the cast requires the context to be an Activity.
     */
    public EditDeviceDialog(Context context, DeviceView deviceManager, int mode) {
        this.context = context;
        this.deviceManager = deviceManager;
        this.mode = mode;
        showDialog((Activity) context,R.layout.dlg_edit_device);
    }

    // add:0;modify:other
    private int mode;
    /**
     * Set only by fillDevice; refresh and the modify branch of save pass it on, so both need
     * fillDevice to have run first.
     */
    private Device device;
    private DeviceView deviceManager;
    /**
     * Changed only by the protocol radio group, which is shown only in add mode; only the add
     * branch of save passes it on, to JNIDevObj.
     */
    private int protocol = 0; // 0-private; 1-onvif

    @Override
    protected void initDialogViews() {
    }

    @Override
    public void initDialogData() {
        rootLayout = findView(R.id.dlg_bg);

        titleText = findView(R.id.edit_dev_title);

        deviceNameEdit = findView(R.id.dev_name_edit);
        addressEdit = findView(R.id.dev_address_edit);
        portEdit = findView(R.id.dev_port_edit);
        userNameEdit = findView(R.id.user_name_edit);
        passwordEdit = findView(R.id.user_pwd_edit);

        refreshBtn = findView(R.id.refresh_btn);
        saveBtn = findView(R.id.save_btn);
        cancelBtn = findView(R.id.cancel_btn);

        manufacturerGroup = findView(R.id.manufacturer_group);
        onvifRadio = findView(R.id.onvif_btn);
        privateRadio = findView(R.id.private_btn);
        manufacturerText = findView(R.id.manufacturer_text);
        deviceTypeLayout = findView(R.id.device_type_layout);
        deviceTypeText = findView(R.id.device_type_text);
        validateCodeEdit = findView(R.id.validate_code_edit);
        validateLayout = findView(R.id.dev_validate_layout);
        // Add mode starts on the private protocol with its default port 8000 and hides the fixed
        // protocol label, the device type row and refresh, since no stored device exists yet.
        // Modify mode shows the stored protocol as text and hides the radio group, so the protocol
        // cannot be changed there.
        if (mode == 0) {
            titleText.setText(R.string.add_device);
            refreshBtn.setVisibility(View.GONE);
            privateRadio.setChecked(true);
            onvifRadio.setChecked(false);
            portEdit.setText("8000");
            manufacturerText.setVisibility(View.GONE);
            manufacturerGroup.setVisibility(View.VISIBLE);
            deviceTypeLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(R.string.device_info);
            refreshBtn.setVisibility(View.VISIBLE);
            manufacturerText.setVisibility(View.VISIBLE);
            manufacturerGroup.setVisibility(View.GONE);
            deviceTypeLayout.setVisibility(View.VISIBLE);
        }

        validateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDialogListeners() {
        refreshBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        EditTextUtils.applyInputFilter(deviceNameEdit);
        EditTextUtils.applyInputFilter(addressEdit);
        EditTextUtils.applyInputFilter(portEdit);
        EditTextUtils.applyInputFilter(userNameEdit);
        EditTextUtils.applyInputFilter(passwordEdit);
        EditTextUtils.applyInputFilter(validateCodeEdit);
        // Only the user name gets this watcher; the other fields have the shared input filter
        // alone.
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting re-enters this watcher. Chinese characters are therefore removed one
                // at a time, each where it stands, until none remains.
                String inputing = s.toString();
                // Example: typing "ab中c" deletes the character at index 2, and the re-entered call
                // sees "abc" and finds nothing more to remove.
                for (int index = 0; index < inputing.length(); index++) {
                    if (InputValidator.containsChinese(String.valueOf(inputing.charAt(index)))) {
                        s.delete(index, index + 1);
                        return;
                    }
                }
            }
        });

        manufacturerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a protocol overwrites any port the user typed with that protocol's
                // default: 80 for ONVIF, 8000 for private.
                if (onvifRadio.getId() == checkedId) {
                    protocol = 1;
                    portEdit.setText("80");
                } else if (privateRadio.getId() == checkedId) {
                    protocol = 0;
                    portEdit.setText("8000");
                }
            }
        });

    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
    }

    /**
     * Call only after the views are bound. Address and port identify an existing device, so they
     * are locked. For users other than the admin every field becomes read-only and save is hidden,
     * leaving refresh as the only action.
     */
    public void fillDevice(DeviceItem item) {
        // Kept for the refresh button and for the modify branch of save.
        device = item.getDevice();
        deviceNameEdit.setText(item.getName());
        if(AppState.getInstance().isAdmin()){
            // The cursor is moved only here because the name is editable only for the
            // admin.
            deviceNameEdit.setSelection(deviceNameEdit.getText().length());
        }
        addressEdit.setText(item.getDevice().getAddress());
        addressEdit.setEnabled(false);
        portEdit.setText("" + item.getDevice().getPort());
        portEdit.setEnabled(false);
        userNameEdit.setText(item.getDevice().getUserName());
        passwordEdit.setText(item.getDevice().getPassword());
        validateCodeEdit.setText(item.getDevice().getValidateCode());
        deviceTypeText.setText(item.getDevice().getDeviceType());
        // Login mode 0 is shown as the default protocol label; any other value is shown as ONVIF.
        if (item.getDevice().getLoginMode() == 0) {
            manufacturerText.setText(context.getString(R.string.default_protocol));
        } else {
            manufacturerText.setText(context.getString(R.string.onvif));
        }
        if (!AppState.getInstance().isAdmin()) {
            deviceNameEdit.setEnabled(false);
            userNameEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            validateCodeEdit.setEnabled(false);
            // Of the locked fields, only the validation code field is also dimmed, to 30 percent
            // opacity.
            validateCodeEdit.setAlpha(0.3f);
            saveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                // The name is not required: it is checked only for forbidden characters and for
                // length.
                String name = deviceNameEdit.getText().toString();
                String address = addressEdit.getText().toString();
                String portStr = portEdit.getText().toString();
                String userName = userNameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String validateCode = validateCodeEdit.getText().toString();

                // Required fields are checked first, in the order address, port, user name,
                // password; the first empty one stops the save with its own warning.
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showWarnResource(R.string.err_address_null);
                    return;
                }

                if (TextUtils.isEmpty(portStr)) {
                    ToastUtils.showWarnResource(R.string.port_err_null);
                    return;
                }

                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showWarnResource(R.string.user_name_err_null);
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showWarnResource(R.string.pwd_err_null);
                    return;
                }

                // An empty name skips the character check, since the name itself is never tested
                // for emptiness.
                if (!TextUtils.isEmpty(name) && InputValidator.containsPathForbiddenChar(name)) {
                    ToastUtils.showFormattedWarn(R.string.device_name, R.string.err_invalid_chars);
                    return;
                }

                // The limit of 32 applies to the GBK length that InputValidator reports, not to
                // name.length().
                if (InputValidator.getGbkLength(name) > 32) {
                    ToastUtils.showWarnResource(R.string.err_device_name_exceed_length);
                    return;
                }

                if (!InputValidator.isValidIpAddress(address, false, false)) {
                    ToastUtils.showWarnResource(R.string.err_device_address);
                    return;
                }

                // Integer.valueOf throws NumberFormatException for non-digits and for values
                // beyond the int range, such as "99999999999"; those cases show the same port
                // warning as 0 or 65536, which fail the range check below.
                int netPort;
                try {
                    netPort = Integer.valueOf(portStr);
                } catch (NumberFormatException e) {
                    ToastUtils.showWarnResource(R.string.err_set_port);
                    return;
                }
                if (netPort < 1 || netPort > 65535) {
                    ToastUtils.showWarnResource(R.string.err_set_port);
                    return;
                }

                // In add mode a throwaway Device built from the form is checked against the
                // existing devices first; this local variable shadows the device field, which
                // stays unset in add mode.
                if (mode == 0) {
                    // manually added device
                    Device device = new Device(null, address, netPort, userName, password, validateCode);
                    if (deviceManager.checkDevice(device)) {
                        ToastUtils.showWarnResource(R.string.err_device_exist);
                        return;
                    }
                    // The loading indicator appears only once every check has passed, just before
                    // the manager call.
                    LoadingManager.showWithTimeout((Activity) context);
                    JNIDevObj devObj = new JNIDevObj(address, netPort, userName, password, protocol, validateCode);
                    deviceManager.addDevice(name, devObj);
                } else {
                    // modify device
                    LoadingManager.showWithTimeout((Activity) context);
                    // The address and port are validated above but not passed here; the stored
                    // device goes along with the edited name and credentials.
                    deviceManager.addDeviceWithCredentials(name, userName, password, validateCode, device);
                }
                break;
            case R.id.cancel_btn:
                dialog.dismiss();
                break;
            case R.id.refresh_btn:
                LoadingManager.showWithTimeout((Activity) context);
                // Uses the device loaded by fillDevice; the refresh button is visible only in
                // modify mode.
                deviceManager.refreshDevice(device);
                break;
            // Tapping the dialog background hides the keyboard; the case then falls through to
            // default, which only breaks.
            case R.id.dlg_bg:
                SoftInputUtils.hideKeyboardForDialog(dialog);
            default:
                break;
        }
    }
}
