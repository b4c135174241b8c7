/*
 * Drives the remote-control screen. startControl asks the model for the DVR list and the current
 * DVR, shows them, and keeps that DVR in currentDvr; sendKey and stopControl then build each
 * call's device object from it. After a successful send, key 24 sets the selected DVR's loading
 * flag and operate mode -1, while keys 13 and 14 clear the flag and set mode 0. startControl
 * applies mode -1 again when the reloaded DVR still has the flag set.
 */
package com.hikvision.keyboards.ui.remote;

import android.hikvision.padsdk.JNIDevObj;

import app.wall.model.DeviceHolder;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Map;

public class RemoteCtrlPresenter implements RemoteController {

    /**
     * 遥控器view
     */
    private RemoteView view;

    /**
     * 遥控器model
     */
    private RemoteDeviceService model;

    /**
     * 当前dvr
     */
    private DeviceHolder currentDvr;

    /**
     * 构造函数，view
     *
     * @param remoteView
     */
    public RemoteCtrlPresenter(RemoteView remoteView) {
        this.view = remoteView;
        // Each presenter builds its own model, so the model's in-flight command count covers only
        // commands sent through this presenter.
        model = new RemoteCtrlModel();
    }

    @Override
    public void selectDevice(DeviceHolder dvrItem) {
        // Updates AppState's selection as well. The next list load matches this DVR by address and
        // port and selects it again.
        currentDvr = dvrItem;
        AppState.getInstance().setSelectedDvr(dvrItem);
    }

    @Override
    public void stopControl() {
        // Expects currentDvr to have been set by startControl or selectDevice.
        JNIDevObj devObj = new JNIDevObj(currentDvr.getDevice());
        AppState.getInstance().getBusiness().setOperateDevice(devObj, 0);
    }

    @Override
    public void sendKey(final int keyCode) {
        JNIDevObj jniDevObj = new JNIDevObj(currentDvr.getDevice());
        model.sendDeviceCommand(jniDevObj, keyCode, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }

            @Override
            public void onResult(Integer data) {
                // Only key codes 13, 14 and 24 change state after a successful send; any other key
                // succeeds with no further effect. A failure on any key shows a toast.
                switch (keyCode) {
                    case 13:
                    case 14:
                        view.showPtzOnPanel();
                        // Clears the flag on AppState's selected DVR, which the model copies onto
                        // the reloaded entry that startControl checks.
                        AppState.getInstance().getSelectedDvr().setLoading(false);
                        AppState.getInstance().getBusiness().setOperateDevice(new JNIDevObj(currentDvr.getDevice()), 0);
                        break;
                    case 24:
                        view.showPtzOffPanel();
                        AppState.getInstance().getSelectedDvr().setLoading(true);
                        int result = AppState.getInstance().getBusiness().setOperateDevice(new JNIDevObj(currentDvr.getDevice()), -1);
                        if (0 != result) {
                            ToastUtils.showWarn(ErrorHelper.getErrMessage(result));
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void startControl() {
        model.loadRemoteInfo(new ItemListener<Map<String, Object>>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResult(Map<String, Object> data) {
                currentDvr = (DeviceHolder) data.get("remote_ctrl_current_dvr");
                if (currentDvr != null) {
                    view.updateDeviceList((ArrayList<DeviceHolder>) data.get("remote_ctrl_dvr_list_item"),
                            currentDvr.isLoading(), currentDvr.getRetryCount());
                    view.showDeviceInfo(currentDvr);
                    if (currentDvr.isLoading()) {
                        // Applies mode -1 again after a reload, for example when key 24 was sent
                        // and the screen was then reopened without keys 13 or 14.
                        AppState.getInstance().getBusiness().setOperateDevice(new JNIDevObj(currentDvr.getDevice()), -1);
                    }
                }
            }
        });
    }
}
