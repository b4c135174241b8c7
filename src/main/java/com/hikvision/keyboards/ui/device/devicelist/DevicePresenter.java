/*
 * Mediates between a device-list screen and a DeviceRepository. Each user action checks its
 * preconditions and calls the repository with an ItemListener. On success it dismisses whichever
 * dialog was registered through setListener, rebuilds the list from AppState, and pushes
 * visibility and enablement to the DeviceListView. The three add paths check connectivity and hold
 * AppState's busy flag for the whole request. The needRefresh flag marks that the shown list is a
 * search result, and successful adds and refreshes clear it before reloading. deviceItems and
 * sadpDevices are handed out as the live lists, so callers see every later rebuild.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.hikvision.padsdk.JNIDevObj;
import android.util.Log;

import app.ui.dialog.AutoAddDeviceDialog;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditDeviceDialog;
import app.ui.dialog.SadpDeviceDialog;
import app.util.CallerLog;
import app.util.NetUtils;
import app.wall.model.Device;
import app.model.UserRecord;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The dialog fields stay null until setListener receives a dialog of the matching type.
 */
public class DevicePresenter extends BaseLayer implements DeviceView{
    private List<DeviceItem> deviceItems;
    private List<SadpDeviceItem> sadpDevices;
    private EditDeviceDialog editDialog = null;
    private ConfirmDialog confirmDialog = null;
    private SadpDeviceDialog sadpDialog = null;
    private AutoAddDeviceDialog autoAddDialog = null;
    /**
     * True while deviceItems holds a searchDevices result instead of the full AppState list.
     */
    private Boolean needRefresh = false;
    private DeviceRepository repository;
    private DeviceListView view;

    public DevicePresenter(DeviceListView view) {
        this.view = view;
        this.deviceItems = new ArrayList<>();
        this.sadpDevices = new ArrayList<>();
        // The repository is always a new DeviceModel; this constructor offers no way to supply
        // another implementation.
        this.repository = new DeviceModel();
    }

    @Override
    public void addDevice(String validateCode, JNIDevObj jniDevObj) {
        // Each early exit dismisses the loading indicator so it does not stay up when no request
        // is sent.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // The AppState busy flag works as a global lock. It is set before the request, and
        // every callback must clear it, or later adds are refused with device_busy.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);

        repository.addDevice(validateCode, jniDevObj, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                // An error code of -1 gets the generic add-failed text; any other code is turned
                // into a message by ErrorHelper.
                if (errCode == -1) {
                    ToastUtils.showFailResource(R.string.err_add_device_failed);
                } else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onResult(Boolean aBoolean) {
                editDialog.dismissDialog();
                // A successful add ends search mode: the flag and the search box are cleared so
                // that reloadDevices below shows the full list, not the old filtered one.
                if (needRefresh) {
                    needRefresh = false;
                    view.clearSearchInput();
                }
                reloadDevices();
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public void loadSadpDevices() {
        // Cleared before the connectivity check, so with no network the list is left empty instead
        // of keeping the previous scan.
        sadpDevices.clear();
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            return;
        }
        repository.loadSadpDevices(new ItemListener<List<SadpDeviceItem>>() {
            @Override
            public void onFailure(int errCode) {
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                sadpDialog.refreshDeviceList();
            }

            @Override
            public void onResult(List<SadpDeviceItem> items) {
                CallerLog.logInfoIfEnabled("sadpDevList --> " + items.size());
                // Results are appended to the list cleared at the start, then the dialog is told
                // to redraw; the failure path also redraws it, showing an empty list.
                sadpDevices.addAll(items);
                sadpDialog.refreshDeviceList();
            }
        });
    }

    @Override
    public void deleteDevices() {
        // Stays true only if every item is disabled, which includes an empty list; the first
        // enabled item sets it false and ends the loop.
        boolean isAllOffline = true;
        for (DeviceItem item : deviceItems) {
            if (item.isDisabled()) {
                continue;
            }
            isAllOffline = false;
            break;
        }

        // With all items disabled and no search active, the repository deletes all devices;
        // otherwise the current deviceItems, full or filtered, go to deleteDevices. Example: in
        // search mode with two disabled hits, needRefresh is true, so the second branch runs with
        // those two items. Neither branch takes the busy flag.
        if (isAllOffline && !needRefresh) {
            repository.deleteAllDevices(new ItemListener<Boolean>() {
                @Override
                public void onFailure(int errCode) {
                    LoadingManager.dismiss();
                    ToastUtils.showFailResource(R.string.err_del_device_failed);
                }

                @Override
                public void onResult(Boolean aBoolean) {
                    if (confirmDialog != null) {
                        confirmDialog.dismissDialog();
                    }
                    // No search-mode reset is needed here, because this branch is only reached
                    // with needRefresh false.
                    reloadDevices();
                    view.onDeviceDeleted();
                    LoadingManager.dismiss();
                }
            });
        } else {
            repository.deleteDevices(deviceItems, new ItemListener<Boolean>() {
                @Override
                public void onFailure(int errCode) {
                    LoadingManager.dismiss();
                    ToastUtils.showFailResource(R.string.err_del_device_failed);
                }

                @Override
                public void onResult(Boolean aBoolean) {
                    Log.v("DeviceFragment", "deleteDev succeed --> ");
                    if (confirmDialog != null) {
                        confirmDialog.dismissDialog();
                    }
                    // A delete made from a search result clears the flag and the search box so the
                    // reload shows the full list.
                    if (needRefresh) {
                        needRefresh = false;
                        view.clearSearchInput();
                    }
                    reloadDevices();
                    view.onDeviceDeleted();
                    LoadingManager.dismiss();
                }
            });
        }
    }

    @Override
    public void addSadpDevice(String username, String password) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // Same busy-flag lock as addDevice, released in both callbacks.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        // The whole sadpDevices list is passed with one shared credential pair, whatever each
        // entry's checked or selected state; the listener receives how many devices were added.
        repository.addSadpDevice(sadpDevices, username, password, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.err_add_device_failed);
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onResult(Integer succeedCount) {
                // Example: succeedCount 3 shows "3" followed by the sadp_add_succeed text; 0 shows
                // err_not_add_dev instead.
                if (succeedCount > 0) {
                    ToastUtils.showSuccess(succeedCount + CustomApplication.getInstance().getString(R.string.sadp_add_succeed));
                } else {
                    ToastUtils.showFailResource(R.string.err_not_add_dev);
                }
                // Both dialogs are closed; either may be null if it was never registered.
                if (autoAddDialog != null) {
                    autoAddDialog.dismissDialog();
                }
                if (sadpDialog != null) {
                    sadpDialog.dismissDialog();
                }
                if (needRefresh) {
                    needRefresh = false;
                    view.clearSearchInput();
                }
                reloadDevices();
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }
        });
    }

    @Override
    public List<SadpDeviceItem> getSadpDevices() {
        // Returns the live list, which loadSadpDevices clears and refills in place.
        return sadpDevices;
    }

    @Override
    public Boolean isNeedRefresh() {
        return needRefresh;
    }

    @Override
    public void reloadDevices() {
        // Rebuilds deviceItems from the full AppState list, replacing any search result, but
        // leaves needRefresh as it is.
        ArrayList<Device> deviceArrayList = AppState.getInstance().getDevices();
        Log.v("DeviceFragment", "getDeviceList size  = " + deviceArrayList.size());
        deviceItems.clear();
        // Reset first so that a non-empty reload clears an earlier empty state.
        view.setEmpty(false);
        for (Device device : deviceArrayList) {
            DeviceItem deviceItem = new DeviceItem(device);
            deviceItems.add(deviceItem);
        }
        // Uses DeviceItem's natural ordering, so DeviceItem has to be Comparable.
        Collections.sort(deviceItems);

        if (deviceItems.size() <= 0) {
            view.setEmpty(true);
            view.setListVisible(false);
        } else {
            view.setListVisible(true);
        }

        // 设备数量上限
        if (deviceItems.size() >= 8000) {
            // Example: 7999 items keep add and import enabled; at 8000 or more both are turned
            // off.
            view.setAddEnabled(false);
            view.setImportEnabled(false);
        } else {
            view.setAddEnabled(true);
            view.setImportEnabled(true);
        }
        view.notifyDataChanged();
    }

    @Override
    public void setListener(Object object) {
        // Dispatch is by runtime type: a later dialog of the same type replaces the earlier one,
        // and any other object is ignored.
        if(object instanceof EditDeviceDialog) {
            editDialog = (EditDeviceDialog) object;
        } else if(object instanceof ConfirmDialog) {
            confirmDialog = (ConfirmDialog) object;
        } else if (object instanceof SadpDeviceDialog) {
            sadpDialog = (SadpDeviceDialog) object;
        } else if (object instanceof AutoAddDeviceDialog) {
            autoAddDialog = (AutoAddDeviceDialog) object;
        }
    }

    @Override
    public boolean checkDevice(Device device) {
        return repository.checkDevice(device);
    }

    @Override
    public List<DeviceItem> getDeviceItems() {
        // Live list holding either the full sorted list or a search result, depending on
        // needRefresh.
        return deviceItems;
    }

    @Override
    public void addDeviceWithCredentials(String ipAddr, String port, String username, String password, Device updatedDevice) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // Same busy-flag lock as the other add paths.
        if (AppState.getInstance().isBusy()) {
            ToastUtils.showWarnResource(R.string.device_busy);
            LoadingManager.dismiss();
            return;
        }
        AppState.getInstance().setBusy(true);
        repository.addDeviceWithCredentials(ipAddr, port, username, password, updatedDevice, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                AppState.getInstance().setBusy(false);
            }

            @Override
            public void onResult(Boolean aBoolean) {
                // 增加操作日志
                UserRecord playbackState = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
                // The log entry is written only when the current user id resolves to a user
                // record, and its text is built from updatedDevice's address.
                if (playbackState != null) {
                    AppState.getInstance().getBusiness().writeLog(3, 101, playbackState.getName(),
                            com.hikvision.keyboards.app.OperationDescriber.describeOperation(
                                    15, updatedDevice.getAddress()));
                }
                if (editDialog != null)
                    editDialog.dismissDialog();
                if (needRefresh) {
                    needRefresh = false;
                    view.clearSearchInput();
                }
                reloadDevices();
                LoadingManager.dismiss();
                AppState.getInstance().setBusy(false);
            }
        });

    }

    @Override
    public void setNeedRefresh(Boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    @Override
    public void searchDevices(String key) {
        // Enters search mode; later successful adds and refreshes clear the search box and reload
        // the full list.
        needRefresh = true;
        deviceItems.clear();
        ArrayList<Object> deviceArrayList = new ArrayList<>();
        deviceArrayList.clear();
        AppState.getInstance().filterItems(key, deviceArrayList, 1, 0, 0);
        // The raw double cast only bypasses generics; any non-Device element in the list would
        // throw ClassCastException inside this loop.
        for (Device device : (ArrayList<Device>) (ArrayList) deviceArrayList) {
            DeviceItem deviceItem = new DeviceItem(device);
            deviceItems.add(deviceItem);
        }
        // Unlike reloadDevices, results are not sorted, and setEmpty and the add and import
        // enablement are left untouched.
        view.setListVisible(deviceItems.size() > 0);
        view.notifyDataChanged();
    }

    @Override
    public void refreshDevice(Device returnDev) {
        String validateCode = returnDev.getValidateCode();
        // Refresh does not take the busy flag; in onFailure, -1 again maps to a generic failure
        // text.
        repository.refreshDevice(validateCode, returnDev, new ItemListener<Boolean>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                if(errCode == -1){
                    ToastUtils.showFailResource(R.string.err_refresh_device_failed);
                } else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }
            }

            @Override
            public void onResult(Boolean aBoolean) {
                if (editDialog != null)
                    editDialog.dismissDialog();
                if (needRefresh) {
                    needRefresh = false;
                    view.clearSearchInput();
                }
                reloadDevices();
                LoadingManager.dismiss();
            }
        });
    }
}
