/*
 * Lists the UserPresenter's authorized devices as selectable rows, with a select-all toggle and a
 * title that shows how many rows are selected. type 0 titles the dialog for adding devices and
 * type 1 for device management. The save button shows a loading indicator and then calls
 * clearSelection or stopLoading on the presenter. show() must be used to open it: it replaces the
 * window content with the layout, finds the views, builds the adapter, wires the listeners, then
 * syncs the toggle text and title.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.UserDeviceListAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.user.UserPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class DeviceListDialog extends AlertDialogBase {
    private Context context;
    private UserPresenter userManager;
    private int type;

    private UserDeviceListAdapter adapter;
    private ListView deviceList;

    private LinearLayout saveBtn;
    private LinearLayout cancelBtn;
    private LinearLayout selectAllBtn;
    private TextView selectText;
    private TextView titleText;

    /**
     * @param type 对话框类型： 0 用于添加；1 用于设备管理
     */
    public DeviceListDialog(Context context, UserPresenter userManager, int type) {
        this.context = context;
        this.userManager = userManager;
        // style keeps the layout id because show() inflates it again with setContentView, and the
        // views actually used come from that second inflation.
        this.style = R.layout.dlg_user_dev_list;
        this.type = type;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(this.context).create();
        View view = inflater.inflate(style, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);  // 设置点击外围不关闭
    }

    /**
     * Produces the add_device string for type 0 (device_manage for any other type) followed by the
     * count, e.g. "(2)" when two rows are selected. It reads adapter, so it may only run after
     * initViews.
     */
    private void updateTitle() {
        (type == 0 ? titleText : titleText).setText(
                (type == 0 ? context.getString(R.string.add_device)
                        : context.getString(R.string.device_manage))
                        + "(" + adapter.getSelectedCount() + ")");
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void initViews() {
        Window window = dialog.getWindow();
        if(window == null) {
            return;
        }
        titleText = window.findViewById(R.id.dlg_title);
        saveBtn = window.findViewById(R.id.save_btn);
        cancelBtn = window.findViewById(R.id.cancel_btn);
        selectAllBtn = window.findViewById(R.id.select_all_btn);
        deviceList = window.findViewById(R.id.device_list);
        selectText = window.findViewById(R.id.select_text);
        titleText.setText(type == 1 ? R.string.device_manage : R.string.add_device);
        // A new adapter is built from getAuthorizedDevices every time show() runs.
        adapter = new UserDeviceListAdapter(userManager.getAuthorizedDevices());
        deviceList.setAdapter(adapter);
    }

    public void bindListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is shown for both types, and the dialog is not dismissed
                // here.
                LoadingManager.showWithTimeout((Activity) context);
                // 开启等待提示并执行接口方法
                if (type == 0) {
                    userManager.clearSelection();
                } else {
                    userManager.stopLoading();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                adapter.toggleItem(position);
                // Compares the selected count with the device count. With 3 devices, toggling down
                // to 2 shows select_all, and reaching 3 shows unselect_all.
                if (adapter.getSelectedCount() < userManager
                        .getAuthorizedDevices().size()) {
                    selectText.setText(R.string.select_all);
                }
                if (adapter.getSelectedCount() == userManager
                        .getAuthorizedDevices().size()) {
                    selectText.setText(R.string.unselect_all);
                }
                updateTitle();
            }
        });
        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's displayed text is its only state. If the trimmed text equals the
                // localized select_all string, every row is selected and the text flips; otherwise
                // every row is cleared.
                if (selectText.getText().toString().trim()
                        .equals(context.getString(R.string.select_all))) {
                    adapter.setAllSelected(true);
                    selectText.setText(R.string.unselect_all);
                } else {
                    adapter.setAllSelected(false);
                    selectText.setText(R.string.select_all);
                }
                updateTitle();
            }
        });
    }

    public void show() {
        if (dialog == null) {
            return;
        }

        dialog.show();
        Window window = dialog.getWindow();
        // 设置软键盘状态
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 设置dialog布局
        window.setContentView(style);
        initViews();
        bindListeners();
        // notifyDataSetChanged follows switchUserType so the list redraws after the switch.
        userManager.switchUserType(type);
        adapter.notifyDataSetChanged();
        // With no authorized devices both counts are 0, so the toggle starts as unselect_all.
        // Otherwise the text is left unchanged unless every row is already selected.
        if (adapter.getSelectedCount() == userManager.getAuthorizedDevices().size()) {
            selectText.setText(R.string.unselect_all);
        }
        updateTitle();
    }


}
