/*
 * Lets the admin edit a channel's name, sort index, protocol and stream type and sends them to the
 * DevicePresenter. The protocol and streamType fields are the state shared between parts:
 * bindChannel seeds them from a DeviceItem, the radio group listeners overwrite them on each
 * change, and save sends their current values. bindChannel writes to the views, so it can only be
 * called after initDialogData has found them.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.device.channel.DeviceItem;
import com.hikvision.keyboards.ui.device.channel.DevicePresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;
import app.setup.security.InputValidator;
import app.util.SoftInputUtils;
import app.wall.model.Device;

/**
 * Shows one channel and its device. The channel can be edited only by the admin.
 */
public class EditChannelDialog extends BaseDialog{
    private EditText chanNameEdit;
    private EditText chanIdxEdit;
    private RadioGroup protocolGroup;
    private RadioButton tcpBtn, udpBtn, mcastBtn;
    private RadioGroup streamGroup;
    private RadioButton mainBtn, subBtn;
    private TextView deviceNameText;
    private TextView addressText, chanNumberText;
    private TextView manufacturerText;
    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private RelativeLayout saveLayout;
    private LinearLayout dlgBg;

    private Context context;
    private DevicePresenter deviceManager;

    public EditChannelDialog(Context context, DevicePresenter manager) {
        this.context = context;
        this.deviceManager = manager;
        // The context has to be an Activity, since it is cast here and again when the loading
        // overlay is shown.
        showDialog((Activity) context, R.layout.dlg_edit_channel);
    }

    @Override
    protected void initDialogViews() {

    }

    @Override
    public void initDialogData() {
        dlgBg = findView(R.id.dlg_bg);
        chanNameEdit = findView(R.id.chan_name_edit);
        chanIdxEdit = findView(R.id.chan_idx_edit);
        protocolGroup = findView(R.id.protocol_group);
        tcpBtn = findView(R.id.tcp_btn);
        udpBtn = findView(R.id.udp_btn);
        mcastBtn = findView(R.id.mcast_btn);
        streamGroup = findView(R.id.stream_group);
        mainBtn = findView(R.id.main_btn);
        subBtn = findView(R.id.sub_btn);
        deviceNameText = findView(R.id.device_name_text);
        addressText = findView(R.id.address_text);
        chanNumberText = findView(R.id.chan_number);
        saveBtn = findView(R.id.save_btn);
        cancelBtn = findView(R.id.cancel_btn);
        saveLayout = findView(R.id.save_layout);
        manufacturerText = findView(R.id.manufacturer_text);

        // For users other than the admin the dialog is read-only: save is hidden and every input is
        // disabled.
        if (!AppState.getInstance().isAdmin()) {
            saveBtn.setVisibility(View.GONE);
            chanNameEdit.setEnabled(false);
            chanNameEdit.setEllipsize(TextUtils.TruncateAt.END);

            chanIdxEdit.setEnabled(false);
            tcpBtn.setEnabled(false);
            udpBtn.setEnabled(false);
            mcastBtn.setEnabled(false);
            mainBtn.setEnabled(false);
            subBtn.setEnabled(false);
        }
    }

    @Override
    public void initDialogListeners() {
        // Maps the checked radio to the codes noted on the protocol field; any other id falls back
        // to 0, TCP.
        protocolGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tcp_btn:
                        protocol = 0;
                        break;

                    case R.id.udp_btn:
                        protocol = 1;
                        break;

                    case R.id.mcast_btn:
                        protocol = 2;
                        break;

                    default:
                        protocol = 0;
                        break;
                }
            }
        });

        // Maps the checked radio to 0 for main stream and 1 for sub stream; any other id falls
        // back to 0.
        streamGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_btn:
                        streamType = 0;
                        break;

                    case R.id.sub_btn:
                        streamType = 1;
                        break;

                    default:
                        streamType = 0;
                        break;
                }
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = chanNameEdit.getText().toString();
                String idx = chanIdxEdit.getText().toString();
                // Checks in order: an empty index, a name longer than 32 as counted by
                // InputValidator.getGbkLength, then a name holding a path-forbidden character; the
                // first failure shows its toast and stops the save.
                if (TextUtils.isEmpty(idx)) {
                    ToastUtils.showFailResource(R.string.err_channel_num_null);
                    return;
                } else if (InputValidator.getGbkLength(name) > 32) {
                    ToastUtils.showFailResource(R.string.err_chan_name_exceed_length);
                    return;
                } else if (InputValidator.containsPathForbiddenChar(name)) {
                    ToastUtils.showFormattedWarn(R.string.channel_name, R.string.err_invalid_chars);
                    return;
                }
                int index;
                try {
                    // Any text that is not an int ends here, such as "12a", or "99999999999",
                    // which overflows int; both show the range message.
                    index = Integer.valueOf(idx);
                } catch (NumberFormatException e) {
                    ToastUtils.showWarnResource(R.string.err_channel_num_range);
                    return;
                }
                // The loading overlay has a timeout. The dialog stays open while updateChannel
                // runs.
                LoadingManager.showWithTimeout((Activity) context);
                // Sends the protocol and stream type as last set by bindChannel or by a radio
                // change.
                deviceManager.updateChannel(name, index, protocol, streamType);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dlgBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForDialog(dialog);
            }
        });
    }

    @Override
    public void showDialogWindow() {
        super.showDialogWindow();
    }

    /**
     * Declared here but read and written by the listeners above; bindChannel overwrites both from
     * the item.
     */
    private int protocol = 0; //0:TCP; 1:UDP; 2:MCAST
    private int streamType = 0; //0:main stream; 1:sub stream
    public void bindChannel(DeviceItem item) {
        chanNameEdit.setText(item.getName());
        if (AppState.getInstance().isAdmin()) {
            // Only the admin can edit, so the cursor is moved to the end of the name only then.
            chanNameEdit.setSelection(chanNameEdit.getText().length());
        }
        chanIdxEdit.setText(item.getSortKey() + "");
        // item.getState is used as the device id. When no device matches, the device name, address
        // and manufacturer keep the layout's text.
        Device devcieItem = AppState.getInstance().findDeviceById(item.getState());
        if (devcieItem != null) {
            deviceNameText.setText(devcieItem.getName());
            addressText.setText(devcieItem.getAddress() + ":" + devcieItem.getPort());
        }

        // Large channel numbers are shown in hex
        if (item.getType() > 256) {
            chanNumberText.setText("0x" + Integer.toHexString(item.getType()).toUpperCase());
        } else {
            chanNumberText.setText(item.getType() + "");
        }
        // Seeding the fields from the item means save sends these values even when no radio is
        // touched.
        protocol = item.getNumber();
        streamType = item.getStatus();
        if (item.getNumber() == 0) { //TCP
            tcpBtn.setChecked(true);
            udpBtn.setChecked(false);
            mcastBtn.setChecked(false);
        } else if (item.getNumber() == 1) { //UDP
            tcpBtn.setChecked(false);
            udpBtn.setChecked(true);
            mcastBtn.setChecked(false);
        } else {
            tcpBtn.setChecked(false);
            udpBtn.setChecked(false);
            mcastBtn.setChecked(true);
        }

        if (item.getStatus() == 0) { //主码流
            mainBtn.setChecked(true);
            subBtn.setChecked(false);
        } else {
            mainBtn.setChecked(false);
            subBtn.setChecked(true);
        }
        if (devcieItem != null) {
            // Login mode 0 shows the default protocol string; any other value shows ONVIF.
            if (devcieItem.getLoginMode() == 0) {
                manufacturerText.setText(context.getString(R.string.default_protocol));
            } else {
                manufacturerText.setText(context.getString(R.string.onvif));
            }

        }
    }

}
