/*
 * Drives the channel list screen by turning AppState channels into DeviceItem rows for a
 * DeviceView and passing edits, imports and exports to a ChannelDataSource, then acting on its
 * callbacks. A search fills the list with filtered rows and sets refreshPending. The next
 * successful modify or import sees that flag, clears the view's search box and reloads the full
 * sorted list. setSelectedChannel has to come before updateChannel, which shows an error toast
 * when nothing is selected. The dialog given to setCompletionListener is closed when an edit
 * succeeds or changes nothing.
 */
package com.hikvision.keyboards.ui.device.channel;

import android.util.Log;

import app.ui.dialog.EditChannelDialog;
import app.util.CallerLog;
import app.util.NetUtils;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.model.UserRecord;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Presenter for the channel list. AppState's busy flag works as a lock: only one
 * export, import or modify runs at a time, and every exit path dismisses the loading indicator.
 */
public class DevicePresenterImpl extends BaseLayer implements DevicePresenter {

    // 视图
    private DeviceView view;
    // 数据源
    private ChannelDataSource dataSource;
    // 完成监听器
    private EditChannelDialog completionListener = null;
    // 数据列表
    private List<DeviceItem> items;
    // 当前选中的通道
    private DeviceItem selectedChannel;
    // 刷新标记
    private Boolean refreshPending = false;

    /**
     * The data source is always a ChannelExcelHandler and only the view is supplied. The item list
     * is created once here, and every rebuild clears and refills that same list.
     */
    DevicePresenterImpl(DeviceView view) {
        this.view = view;
        this.dataSource = new ChannelExcelHandler();
        this.items = new ArrayList<>();
    }

    @Override
    public void searchDevices(String query) {
        // Marks that the list now shows a search subset, so the next successful modify or import
        // resets the search box and reloads everything.
        refreshPending = true;
        items.clear();
        ArrayList<Object> result = new ArrayList<>();
        result.clear();
        // filterItems fills result in place. The loop below treats each element as an
        // InputChannel, so any other element type throws ClassCastException. Unlike refreshList,
        // the matches are shown unsorted and list visibility is left unchanged.
        AppState.getInstance().filterItems(query, result, 2, 0, 0);
        for (InputChannel channel : (ArrayList<InputChannel>) (Object) result) {
            DeviceItem item = new DeviceItem(channel);
            items.add(item);
        }
        view.showDevices(items);
    }

    @Override
    public void exportChannels(String filePath) {
        // The busy flag is set before the data source call and cleared only inside its two
        // callbacks, so the lock stays held for the whole export.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        // 通知数据访问层执行导出操作
        dataSource.exportChannels(filePath, new ItemListener<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                ToastUtils.showSuccessResource(R.string.export_channel_xls_ok);
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.export_channel_xls_err);
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public void updateChannel(String newName, int newSid, int newNum, int newType) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (selectedChannel == null) {
            ToastUtils.showFailResource(R.string.operate_err);
            LoadingManager.dismiss();
            return;
        }
        // The range and duplicate checks run only when the id changes, so keeping the current id
        // never collides with the channel itself. Example: with current key 5, a newSid of 5 skips
        // both checks; a newSid of 0 or 100000000 fails the range check; a newSid of 7 fails if
        // any channel's getChanId() is 7.
        if (newSid != selectedChannel.getSortKey()) {
            if (newSid < 1 || newSid > 99999999) {
                Log.e("ChannelPresenter", "channel id out of range!");
                ToastUtils.showWarnResource(R.string.err_channel_num_range);
                LoadingManager.dismiss();
                return;
            }
            List<InputChannel> channels = AppState.getInstance().getChannels();
            for (InputChannel channel : channels) {
                if (channel.getChanId() == newSid) {
                    Log.e("ChannelPresenter", "duplicate input channel id!");
                    ToastUtils.showWarnResource(R.string.err_channel_exist);
                    LoadingManager.dismiss();
                    return;
                }
            }
        }
        // Nothing changed: the dialog closes without taking the busy lock or calling the data
        // source.
        if (selectedChannel.getName().equals(newName) && selectedChannel.getSortKey() == newSid && selectedChannel.getNumber() == newNum && selectedChannel.getStatus() == newType) {
            if (completionListener != null) {
                completionListener.dismissDialog();
            }
            LoadingManager.dismiss();
            return;
        }
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        // The channel is looked up by the selection's current key, because newSid may differ from
        // it.
        final InputChannel updatedChannel = AppState.getInstance().findChannelById(selectedChannel.getSortKey());
        // 通知数据访问层执行修改操作
        dataSource.modifyChannel(updatedChannel, newName, newSid, newNum, newType, new ItemListener<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                UserRecord mode = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                StringBuilder info = new StringBuilder();
                Device device = updatedChannel.getDevice();
                if (device != null) {
                    String channelNum;
                    // Channel numbers above 256 are logged in upper-case hex: 300 becomes 0x12C,
                    // while 256 stays 256. The entry then reads like [address]CHAN[0x12C].
                    if (updatedChannel.getChanNo() > 256) {
                        channelNum = "0x" + Integer.toHexString(updatedChannel.getChanNo()).toUpperCase();
                    } else {
                        channelNum = updatedChannel.getChanNo() + "";
                    }
                    info.append("[").append(device.getAddress()).append("]").append("CHAN[").append(channelNum).append("]");
                    // 记录日志並描述操作
                    if (mode != null) {
                        String url = mode.getName();
                        String description = OperationDescriber.describeOperation(14, info.toString());
                        AppState.getInstance().getBusiness().writeLog(3, 82, url, description);
                    }
                }
                if (completionListener != null) {
                    completionListener.dismissDialog();
                }
                // The selection is cleared, so another edit needs a fresh setSelectedChannel call.
                selectedChannel = null;
                // A pending search is reset and its box cleared before refreshList rebuilds the
                // full list from AppState.
                if (refreshPending) {
                    refreshPending = false;
                    view.clearSearchInput();
                }
                refreshList();
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onFailure(int errorCode) {
                Log.e("ChannelPresenter", "modifyChanToDbEngine err");
                // ErrorHelper turns the code into a message. The dialog and selection are left as
                // they are, so the same edit can be retried.
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public void importChannels(String filePath) {
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        // 通知数据访问层执行导入操作
        dataSource.importChannels(filePath, new ItemListener<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                // After an import the full list is rebuilt, and a pending search is cleared first,
                // the same as after a modify.
                if (refreshPending) {
                    refreshPending = false;
                    view.clearSearchInput();
                }
                refreshList();
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.import_channel_xls_ok);
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                int msgResId = R.string.import_channel_xls_err;
                // Codes 1, 2 and 3 each pick a specific message; any other code keeps the generic
                // import error.
                switch(errorCode) {
                    default:
                        break;
                    case 3:
                        msgResId = R.string.err_sys_cfg_excel_channel;
                        break;
                    case 2:
                        msgResId = R.string.err_sys_cfg_excel_invalid;
                        break;
                    case 1:
                        msgResId = R.string.err_sys_cfg_excel_length;
                        break;
                }
                ToastUtils.showFailResource(msgResId);
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public boolean isRefreshPending() {
        // Unboxes the Boolean field, which the shown setters never set to null.
        return refreshPending;
    }

    @Override
    public void refreshList() {
        // Rebuilds the list from every AppState channel and sorts it with DeviceItem's ordering.
        // The list is reported visible only when it holds at least one item.
        items.clear();
        List<InputChannel> channels = AppState.getInstance().getChannels();
        for (InputChannel channel : channels) {
            DeviceItem item = new DeviceItem(channel);
            items.add(item);
        }
        // 对数据列表进行排序
        Collections.sort(items);
        CallerLog.logInfoLocated("mDataList size --> " + items.size());
        view.setDeviceListVisible(items.size() >= 1);
        view.showDevices(items);
    }

    @Override
    public void setSelectedChannel(DeviceItem selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    @Override
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    @Override
    public void setCompletionListener(EditChannelDialog listener) {
        this.completionListener = listener;
    }
}
