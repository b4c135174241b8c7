/*
 * Shows devices as a grid of cards in two modes: an operation bar for search, add, add-all and
 * delete, and a delete bar in which taps toggle card selection instead of opening the edit dialog.
 * The presenter created in onCreateView owns the device items and runs the operations. It calls
 * back through the DeviceListView methods here to enable buttons, show the empty text, leave
 * delete mode and close the loading indicator. The visibility of deleteLayout is the mode flag
 * that both grid and card clicks test, and the select-all label's text doubles as the select-all
 * state.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.DeviceCardAdapter;
import app.ui.dialog.EditDeviceDialog;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SadpDeviceDialog;
import app.util.AppUtil;
import app.util.SoftInputUtils;
import app.wall.model.Device;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class DeviceFragment extends Fragment implements View.OnClickListener, DeviceListView, DeviceCardAdapter.OnCardClickListener {
    // 根视图布局
    private LinearLayout rootView;
    // 操作界面布局
    private LinearLayout operationLayout;
    // 删除设备界面布局
    private RelativeLayout deleteLayout;
    private ImageView searchButton;
    private ImageView addDeviceButton;
    private ImageView addAllDeviceButton;
    private ImageView deleteDeviceButton;
    private TextView cancelText;
    private TextView deleteText;
    private TextView selectAllText;
    private TextView emptyText;
    private EditText searchEdit;
    private GridView deviceGrid;
    // 设备卡片适配器
    private DeviceCardAdapter adapter;
    // 设备列表处理
    private DeviceView presenter;

    private EditDeviceDialog addDeviceTask;

    private SadpDeviceDialog addAllTask;

    /**
     * Needs rootView inflated and presenter created, since the adapter is built from
     * presenter.getDeviceItems(). deleteText starts disabled until a card is selected.
     */
    private void initViews() {
        operationLayout = rootView.findViewById(R.id.operation_layout);
        deleteLayout = rootView.findViewById(R.id.del_device_layout);
        searchButton = rootView.findViewById(R.id.device_search_btn);
        addDeviceButton = rootView.findViewById(R.id.add_device_btn);
        addAllDeviceButton = rootView.findViewById(R.id.add_all_device_btn);
        deleteDeviceButton = rootView.findViewById(R.id.del_device_btn);
        cancelText = rootView.findViewById(R.id.cancel_text);
        deleteText = rootView.findViewById(R.id.del_text);
        deleteText.setEnabled(false);
        selectAllText = rootView.findViewById(R.id.select_all_text);
        emptyText = rootView.findViewById(R.id.device_null_text);
        searchEdit = rootView.findViewById(R.id.device_search_edit);
        deviceGrid = rootView.findViewById(R.id.device_list_grid);
        adapter = new DeviceCardAdapter(presenter.getDeviceItems());
        deviceGrid.setAdapter(adapter);
        adapter.setOnCardClickListener(this);
        // The add, add-all and delete buttons exist only when AppState reports the admin.
        if(!AppState.getInstance().isAdmin()) {
            addDeviceButton.setVisibility(View.GONE);
            addAllDeviceButton.setVisibility(View.GONE);
            deleteDeviceButton.setVisibility(View.GONE);
        }
    }

    /**
     * The platform recreates fragments through the no-argument constructor, so setup values go
     * into the arguments bundle rather than constructor parameters.
     */
    public static DeviceFragment newInstance() {
        DeviceFragment fragment = new DeviceFragment();
        Bundle args = new Bundle();
        args.putInt("device_fragment_tag_key", 0);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindListeners() {
        // 设置点击监听器
        searchButton.setOnClickListener(this);
        addDeviceButton.setOnClickListener(this);
        addAllDeviceButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);

        // 为搜索框设置文本变化监听器
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reached when the box is emptied, either by typing or by clearSearchInput's
            // setText(""). The full list is reloaded only if the presenter flagged a refresh, and
            // the flag is then reset so later empty edits do nothing.
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (TextUtils.isEmpty(input) && presenter.isNeedRefresh()) {
                    // 重新加载设备数据
                    presenter.reloadDevices();
                    presenter.setNeedRefresh(false);
                }
            }
        });

        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a tap toggles selection. Delete is enabled only when one or more
                // cards are selected. The label switches to unselect-all only when every item is
                // selected: 3 of 3 shows unselect-all, 2 of 3 shows select-all.
                if (deleteLayout.getVisibility() == View.VISIBLE) {
                    adapter.toggleItem(position);
                    if (adapter.getSelectedCount() > 0) {
                        deleteText.setEnabled(true);
                    } else {
                        deleteText.setEnabled(false);
                    }
                    if (adapter.getSelectedCount() < presenter.getDeviceItems().size()) {
                        selectAllText.setText(R.string.select_all);
                    }
                    if (adapter.getSelectedCount() == (presenter.getDeviceItems().size())) {
                        selectAllText.setText(R.string.unselect_all);
                    }
                } else {
                    // Outside delete mode the tap opens the device dialog. The keyboard is hidden
                    // and rapid repeat taps are ignored. The dialog is created with flag 1,
                    // registered as the presenter's listener, then filled with the tapped item.
                    SoftInputUtils.hideKeyboardForActivity(getActivity());
                    if(AppUtil.isRapidClick()) {
                        return;
                    }
                    deleteText.setEnabled(false);
                    addDeviceTask = new EditDeviceDialog(getActivity(), presenter, 1);
                    addDeviceTask.showDialogWindow();
                    presenter.setListener(addDeviceTask);
                    DeviceItem item = (DeviceItem) adapter.getItem(position);
                    addDeviceTask.fillDevice(item);
                }

            }
        });

    }

    @Override
    public void setEmpty(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDeviceDeleted() {
        operationLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);
    }

    @Override
    public void setImportEnabled(boolean enabled) {
        addAllDeviceButton.setEnabled(enabled);
    }

    @Override
    public void setListVisible(boolean visible) {
        deleteDeviceButton.setEnabled(visible);
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        addDeviceButton.setEnabled(enabled);
    }

    @Override
    public void onCardClick(Device device) {
        // A null device is ignored. In delete mode, an admin's card click first leaves delete mode
        // and clears all checks and selections. The loading indicator shown next stays up until
        // execute() dismisses it.
        if (device != null) {
            if (AppState.getInstance().isAdmin() && deleteLayout.getVisibility() == View.VISIBLE) {
                operationLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                deleteText.setEnabled(false);
                adapter.setAllChecked(false);
                adapter.setAllSelected(false);

            }
            // 显示"加载中"组件
            LoadingManager.showWithTimeout(getActivity());

            presenter.refreshDevice(device);
        }
    }

    @Override
    public void execute() {
        // 关闭"加载中"组件
        LoadingManager.dismiss();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        // 显示"加载中"组件
        LoadingManager.showWithTimeout(getActivity());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before dispatching on the view id.
        SoftInputUtils.hideKeyboardForActivity(getActivity());
        switch (v.getId()) {
            case R.id.device_search_btn:
                // An empty query is not searched; emptying the box is what restores the full list,
                // through the text watcher.
                String input = searchEdit.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                presenter.searchDevices(input);
                SoftInputUtils.hideKeyboardForActivity(getActivity());
                break;
            case R.id.add_device_btn:
                // Rapid repeat taps are ignored so only one dialog opens. The add dialog uses flag
                // 0, where the grid-click path uses 1, and it is registered as the presenter's
                // listener after being shown.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                addDeviceTask = new EditDeviceDialog(getActivity(), presenter, 0);
                addDeviceTask.showDialogWindow();
                presenter.setListener(addDeviceTask);
                break;
            case R.id.add_all_device_btn:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // The device-search dialog is shown and registered as the listener before
                // loadSadpDevices is requested, so it already exists when loading starts.
                addAllTask = new SadpDeviceDialog(getActivity(), presenter);
                addAllTask.showDialogWindow();
                presenter.setListener(addAllTask);
                presenter.loadSadpDevices();
                break;
            case R.id.del_device_btn:
                // Enters delete mode: the bars swap, the adapter is given setAllChecked(true), and
                // the label is reset to select-all.
                operationLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                adapter.setAllChecked(true);
                selectAllText.setText(R.string.select_all);
                break;
            case R.id.del_text:
                if(AppUtil.isRapidClick()) {
                    return;
                }
                // Deleting needs at least one selected card and a confirmation. On confirm,
                // loading is shown and deleteText is disabled before deleteDevices, so it cannot
                // be pressed again while the delete runs.
                if (adapter.getSelectedCount() <= 0) {
                    ToastUtils.showWarnResource(R.string.err_del_device_hint);
                    return;
                }

                MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setTitleText(R.string.del_device);
                dialog.setMessageText(R.string.device_del_hint);
                dialog.setConfirmTextColor(R.drawable.text_logout_selector);
                dialog.setListener(new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(MessageDialog dialog) {
                        showLoading();
                        deleteText.setEnabled(false);
                        presenter.deleteDevices();
                        dialog.dismissDialog();
                    }
                });
                dialog.showDialogWindow();

                break;
            case R.id.cancel_text:
                // Mirrors leaving delete mode in onCardClick: the bars swap back and all checks
                // and selections are cleared.
                operationLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                deleteText.setEnabled(false);
                adapter.setAllChecked(false);
                adapter.setAllSelected(false);
                break;
            case R.id.select_all_text:
                // The current label decides the action. If it reads select-all, everything is
                // selected and delete is enabled; otherwise everything is deselected and delete is
                // disabled.
                if (selectAllText.getText().toString().equals(getString(R.string.select_all))) {
                    deleteText.setEnabled(true);
                    adapter.setAllSelected(true);
                    selectAllText.setText(R.string.unselect_all);
                } else {
                    deleteText.setEnabled(false);
                    adapter.setAllSelected(false);
                    selectAllText.setText(R.string.select_all);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here. The presenter must exist before initViews builds the adapter from
        // its items, the views must be found before bindListeners, and reloadDevices runs last,
        // once everything is wired.
        super.onCreateView(inflater, container, savedInstanceState);
        presenter = new DevicePresenter(this);
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_device_info, container, false);
        initViews();
        bindListeners();
        presenter.reloadDevices();
        return rootView;
    }

    @Override
    public void clearSearchInput() {
        searchEdit.setText("");
    }

}
