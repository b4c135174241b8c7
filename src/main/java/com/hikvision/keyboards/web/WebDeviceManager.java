/*
 * Exposes device add, delete, list, modify and login operations that take or fill JNI web device
 * structures, and passes them to the storage, to DeviceModel and to the in-memory lists held by
 * AppState. Callers reach it through one lazily created shared instance. Adding rejects an address
 * and port already in storage before DeviceModel logs in and saves the device. Deleting detaches
 * each device from every stored user. When the device is visible locally, its channels and list
 * entry are pruned from AppState, the groups are reloaded and the connected flag is recomputed.
 * The storage row is then deleted and an operation log is written.
 */
package com.hikvision.keyboards.web;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWebDevInfo;

import app.model.UserRecord;
import app.wall.model.OutputChannel;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.util.CallerLog;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.device.devicelist.DeviceModel;

import java.util.ArrayList;

public class WebDeviceManager {

    private static WebDeviceManager sInstance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static WebDeviceManager getInstance() {
        if (sInstance == null)
            sInstance = new WebDeviceManager();
        return sInstance;
    }

    /**
     * Returns -1 for null input and 205 when a stored device (loaded with type argument 1) has the
     * same address and port. Otherwise it returns the DeviceModel.addDeviceSync result mapped by
     * ErrorHelper with flag true.
     */
    public int addDevice(JNIWebDevInfo devInfo) {
        if (devInfo == null)
            return -1;
        ArrayList<Device> storageDevices = new ArrayList<>();
        AppState.getInstance().getStorage().loadDevices(storageDevices, 1);
        for (Device device : storageDevices) {
            // Both fields must match, so the same IP on port 8000 and on port 8001 counts as two
            // different devices.
            if (device.getAddress().equals(devInfo.ip) && device.getPort() == devInfo.port)
                return 205;
        }
        DeviceModel deviceModel = new DeviceModel();
        JNIDevObj jniDevObj = new JNIDevObj(devInfo.ip, devInfo.port, devInfo.userName, devInfo.passWord, devInfo.loginMode, devInfo.code);
        int result = deviceModel.addDeviceSync(devInfo.name, jniDevObj);
        return ErrorHelper.getResultCode(result, true);
    }

    /**
     * Returns -1 for a null array, or at the first index not found in storage. Devices earlier in
     * the array have already been deleted by then and stay deleted. It returns 0 when every index
     * is processed.
     */
    public int deleteDevices(int[] devIndexList) {
        if (devIndexList == null)
            return -1;
        DeviceModel deviceModel = new DeviceModel();
        // User records are loaded once, before the loop, and each device is detached from every
        // one of them by user id.
        ArrayList<UserRecord> assBeanList = new ArrayList<>();
        AppState.getInstance().getStorage().loadUsers(assBeanList);
        for (int i = 0; i < devIndexList.length; i++) {
            int devIndex = devIndexList[i];
            Device device = AppState.getInstance().getStorage().getDevice(devIndex);
            if (device == null)
                return -1;
            String deviceIp = device.getAddress();
            for (UserRecord assBean : assBeanList) {
                deviceModel.detachDevice(device, assBean.getId());
                CallerLog.logInfoSimple("  ****  abc deltet dev unJoinDevice");
            }
            if (isDeviceInLocal(devIndex)) {
                CallerLog.logInfoSimple("  ****  abc deltet dev isDeviceInLocal");
                if (device.getInputChanCount() > 0) {
                    ArrayList<InputChannel> channels = AppState.getInstance().getChannels();
                    int size = channels.size();
                    CallerLog.logInfoSimple("[deleteDevice]input chan size: " + size);
                    for (int k = 0; k < size; k++) {
                        InputChannel channel = channels.get(k);
                        if (channel.getDeviceId() == device.getId()) {
                            // After a removal the next element shifts into slot k, so k and size
                            // are both decremented. This lets that element be checked next and
                            // keeps the bound equal to the shrinking list size.
                            channels.remove(k);
                            k--;
                            size--;
                        }
                    }
                }
                if (device.getOutputChanCount() > 0) {
                    ArrayList<OutputChannel> outputChannels = AppState.getInstance().getOutputChannels();
                    int size = outputChannels.size();
                    CallerLog.logInfoSimple("[deleteDevice]output chan size: " + size);
                    for (int k = 0; k < size; k++) {
                        OutputChannel channel = outputChannels.get(k);
                        if (channel.getDeviceId() == device.getId()) {
                            outputChannels.remove(k);
                            k--;
                            size--;
                        }
                    }
                }
                ArrayList<Device> deviceItems = AppState.getInstance().getDevices();
                for (Device tmpDevice : deviceItems) {
                    if (tmpDevice.getId() == device.getId()) {
                        // The loop breaks right after removing from the list it is iterating.
                        // Continuing the for-each after the change would throw
                        // ConcurrentModificationException.
                        deviceItems.remove(tmpDevice);
                        break;
                    }
                }
                // The cached groups are rebuilt from storage for the current user while the device
                // row still exists, because the storage delete comes later.
                AppState.getInstance().getGroups().clear();
                AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(), AppState.getInstance().getGroups());
                // The connected flag ends up true only if some remaining in-memory device has type
                // JNI_TYPE_DVRDVS.
                AppState.getInstance().setConnected(false);
                for (Device tmpDevice : AppState.getInstance().getDevices()) {
                    if (tmpDevice.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS) {
                        AppState.getInstance().setConnected(true);
                        break;
                    }
                }
            }
            // The storage delete and log entry (code 102 with the device IP) run for every found
            // device, local or not.
            AppState.getInstance().getStorage().deleteDevice(device);
            AppState.getInstance().getBusiness().writeLog(3, 139, "admin", OperationDescriber.describeOperation(102, deviceIp));
        }
        return 0;
    }

    /**
     * The caller must pass devInfos with at least as many allocated elements as there are matching
     * devices. deviceType takes the type code, deviceVersion takes getDeviceType, and nullPasw is
     * always 0. Returns the number filled.
     */
    public int getDevices(int deviceType, JNIWebDevInfo[] devInfos) {
        ArrayList<Device> storageDevices = new ArrayList<>();
        AppState.getInstance().getStorage().loadDevices(storageDevices, deviceType);
        int devicesCount = storageDevices.size();
        for (int i = 0; i < devicesCount; i++) {
            Device device = storageDevices.get(i);
            devInfos[i].devIdx = device.getId();
            devInfos[i].name = device.getName();
            devInfos[i].deviceType = device.getTypeCode();
            devInfos[i].code = device.getValidateCode();
            devInfos[i].ip = device.getAddress();
            devInfos[i].port = device.getPort();
            devInfos[i].userName = device.getUserName();
            devInfos[i].passWord = device.getPassword();
            devInfos[i].nullPasw = 0;
            devInfos[i].deviceVersion = device.getDeviceType();
            devInfos[i].loginMode = device.getLoginMode();
        }
        return devicesCount;
    }

    /**
     * An admin treats every device as local. Any other user needs the id in AppState's device
     * list.
     */
    public boolean isDeviceInLocal(int deviceIndex) {
        if (AppState.getInstance().isAdmin())
            return true;
        Device item = AppState.getInstance().findDeviceById(deviceIndex);
        return (item != null);
    }

    /**
     * Returns -1 when devIdx is not in storage. Otherwise it returns the updateDevice result
     * mapped by ErrorHelper with flag false.
     */
    public int modifyDevice(JNIWebDevInfo devInfo) {
        DeviceModel deviceModel = new DeviceModel();
        int devIdx = devInfo.devIdx;
        Device device = AppState.getInstance().getStorage().getDevice(devIdx);
        if (device == null) {
            CallerLog.logInfoCaller("**** deviceInfo == null! ");
            return -1;
        }
        int result = deviceModel.updateDevice(devInfo.name, devInfo.userName, devInfo.passWord, devInfo.code, device);
        return ErrorHelper.getResultCode(result, false);
    }

    /**
     * Hands the whole array to DeviceModel.addDevices and reports no result.
     */
    public void loginDevices(JNIDevObj[] devObjs) {
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.addDevices(devObjs);
    }
}
