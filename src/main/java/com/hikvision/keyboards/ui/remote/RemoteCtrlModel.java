package com.hikvision.keyboards.ui.remote;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.util.Log;

import app.util.AsyncRunner;
import app.util.TaskCallback;
import app.wall.model.Device;
import app.wall.model.DeviceHolder;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the DVR list for the remote-control screen and sends key commands. It counts commands in
 * flight so the shared pending-command count stays raised until the last one finishes.
 */
public class RemoteCtrlModel implements RemoteDeviceService {

    /**
     * dvr资源列表
     */
    private ArrayList<DeviceHolder> dvrList = new ArrayList<>();

    /**
     * 当前dvr
     */
    private DeviceHolder currentDvr;

    /**
     * 第一次加载
     */
    private boolean firstLoad = true;

    /**
     * 忙碌数
     */
    private int busyCount = 0;


    @Override
    public void loadRemoteInfo(final ItemListener<Map<String, Object>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                // The list and selection are rebuilt on every load, so nothing from a previous
                // load survives.
                dvrList.clear();
                currentDvr = null;
                //如果选择过就优先取共享数据，否则按默认规则选中第一个，并进行共享
                DeviceHolder sharedDeviceHolder = AppState.getInstance().getSelectedDvr();
                if (null != sharedDeviceHolder) {
                    for (Device device : AppState.getInstance().getDevices()) {
                        // Only DVRs are listed, and CVRs are always left out; both branches use
                        // the same filter.
                        if (device.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && device.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                            DeviceHolder dvrItem = new DeviceHolder(device);
                            dvrList.add(dvrItem);
                        }
                    }
                    for (int i = 0; i < dvrList.size(); i++) {
                        // Every load wraps devices in new holders, so the shared selection is
                        // matched by address and port, not by object identity.
                        if (dvrList.get(i).getDevice().getAddress().equals(sharedDeviceHolder.getDevice().getAddress()) && dvrList.get(i).getDevice().getPort() == sharedDeviceHolder.getDevice().getPort()) {
                            dvrList.get(i).setSelected(true);
                            // The list index of the match is stored in the retry count, which the
                            // presenter hands to the view together with the list.
                            dvrList.get(i).setRetryCount(i);
                            // The loading flag is copied from the shared holder so the panel state
                            // set by earlier key commands carries over.
                            dvrList.get(i).setLoading(sharedDeviceHolder.isLoading());
                            currentDvr = dvrList.get(i);
                            break;
                        }
                    }
                    // If the selected DVR is no longer listed, the first entry becomes both the
                    // selection and AppState's selected DVR.
                    if (currentDvr == null && !dvrList.isEmpty()) {
                        dvrList.get(0).setSelected(true);
                        currentDvr = dvrList.get(0);
                        AppState.getInstance().setSelectedDvr(dvrList.get(0));
                    }
                } else {
                    for (Device device : AppState.getInstance().getDevices()) {
                        if (device.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && device.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                            DeviceHolder dvrItem = new DeviceHolder(device);
                            // firstLoad is cleared after the first match and never set again. On
                            // later loads without a selected DVR every entry is unselected and
                            // currentDvr stays null.
                            if (firstLoad) {
                                dvrItem.setSelected(true);
                                currentDvr = dvrItem;
                                AppState.getInstance().setSelectedDvr(dvrItem);
                                firstLoad = false;
                            } else {
                                dvrItem.setSelected(false);
                            }
                            dvrList.add(dvrItem);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                // The presenter reads the list and current DVR back under exactly these two keys.
                Map<String, Object> dvrMap = new HashMap<>();
                dvrMap.put("remote_ctrl_dvr_list_item", dvrList);
                dvrMap.put("remote_ctrl_current_dvr", currentDvr);
                callback.onResult(dvrMap);
            }
        });
    }

    @Override
    public void sendDeviceCommand(final JNIDevObj device, final int keyCode, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result;

            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness().dvrCtrl(device, keyCode);
                Log.i("RemoteCtrlModel", "keyCode = " + keyCode + "   result = " + result);
            }

            @Override
            public void onFinished() {
                // Result 0 means success; any other value is passed to onFailure as the error
                // code.
                if (0 == result) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }

                // Raised in onStart and lowered here, so two overlapping commands give pending
                // counts 1, 2, 1, 0.
                busyCount--;
                AppState.getInstance().setPendingCommands(busyCount);
            }

            @Override
            public void onStart() {
                super.onStart();
                busyCount++;
                AppState.getInstance().setPendingCommands(busyCount);
            }
        });
    }

}
