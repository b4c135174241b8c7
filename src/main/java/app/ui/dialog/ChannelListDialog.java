/*
 * Lets the user pick channels from a DeviceListContract's selectable items, with the selection
 * capped at 64. Save then stores them to the current group in mode 0, or syncs the selected
 * devices in any other mode. The constructor only builds the AlertDialog. show() does the setup in
 * a fixed order: show, replace the content, look up views, attach listeners, have the contract
 * load items for the mode, then refresh the adapter and the title. The adapter holds the selection
 * state, and the title, the select-all label and the counts all read from it.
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

import app.adapter.DeviceListAdapter;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.device.group.DeviceListContract;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class ChannelListDialog extends AlertDialogBase {

    /**
     * Used for strings and also cast to Activity for the loading overlay, so callers must pass an
     * Activity.
     */
    private Context context;
    private DeviceListContract device;
    private DeviceListAdapter channelAdapter;

    private TextView titleText;
    private ListView channelList;
    private TextView selectText;
    private LinearLayout saveBtn, cancelBtn, selectAllBtn;

    /**
     * 0 picks the add-channel title and the group save; any other value picks the channel-info
     * title and the device sync.
     */
    private int mode;

    public ChannelListDialog(Context context, DeviceListContract device, int mode) {
        this.context = context;
        this.device = device;
        this.style = R.layout.dlg_channel_list;
        this.mode = mode;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new AlertDialog.Builder(context).create();
        View view = inflater.inflate(style, null);
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Returns early when there is no window, which leaves every view field unset. The adapter is
     * built over the contract's current item list, which show() asks the contract to load right
     * after this call.
     */
    public void initViews() {
        Window window = dialog.getWindow();

        if (window == null) {
            return;
        }

        titleText = window.findViewById(R.id.dlg_title);
        saveBtn = window.findViewById(R.id.save_btn);
        cancelBtn = window.findViewById(R.id.cancel_btn);
        selectAllBtn = window.findViewById(R.id.select_all_btn);
        selectText = window.findViewById(R.id.select_text);
        channelList = window.findViewById(R.id.channel_list);

        channelAdapter = new DeviceListAdapter(device.getSelectableItems());
        channelList.setAdapter(channelAdapter);
    }

    public void bindListeners() {
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save neither dismisses the dialog nor checks the selection. It shows a loading
                // overlay with a timeout and starts the operation for the current mode on the
                // contract.
                if (mode == 0) {
                    LoadingManager.showWithTimeout((Activity) context);
                    device.saveCurrentGroup();
                } else {
                    LoadingManager.showWithTimeout((Activity) context);
                    device.syncSelectedDevices();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A false result from toggleItem means the item could not be selected, and the
                // user is told the group is full.
                if (!channelAdapter.toggleItem(position)) {
                    ToastUtils.showWarnResource(R.string.err_group_channel_full);
                }
                // The label switches to unselect once nothing more can be added, meaning 64 are
                // chosen or every item is. For example, 5 of 5 items selected gives unselect_all
                // even though that is far below 64.
                if (channelAdapter.getSelectedCount() >= 64
                        || channelAdapter.getSelectedCount() == device.getSelectableItems().size()) {
                    selectText.setText(R.string.unselect_all);
                } else {
                    selectText.setText(R.string.select_all);
                }
                updateTitle();
            }
        });

        selectAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label currently shown decides the action, so every path that changes the
                // selection must keep the label in step with the adapter.
                if (selectText.getText().toString().trim().equals(context.getString(R.string.select_all))) {
                    channelAdapter.selectAll(true);
                    selectText.setText(R.string.unselect_all);
                } else {
                    channelAdapter.selectAll(false);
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
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // initViews looks up views in the window, so it must follow this call. bindListeners needs
        // those views, and the adapter it creates must exist before the load and refresh below.
        window.setContentView(style);
        initViews();
        bindListeners();
        device.loadSelectableItems(mode);
        channelAdapter.notifyDataSetChanged();
        // Only the cap of 64 is checked here. A list with every item preselected but fewer than 64
        // keeps whatever label the layout sets until an item is tapped.
        if (channelAdapter.getSelectedCount() >= 64) {
            // 已经选满了，全选按钮应该为 unselect
            selectText.setText(R.string.unselect_all);
        }
        updateTitle();
    }

    private void updateTitle() {
        if (mode == 0) {
            // Appends the live selection count in parentheses; for example, 12 selected in mode 0
            // gives the add-channel text followed by "(12)".
            titleText.setText(context.getString(R.string.add_channel) + "(" + channelAdapter.getSelectedCount() + ")");
        } else {
            titleText.setText(context.getString(R.string.channel_info) + "(" + channelAdapter.getSelectedCount() + ")");
        }
    }


}
