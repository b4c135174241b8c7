/*
 * Adds, edits, refreshes and removes devices while keeping three things in step: the native layer
 * reached through AppState's business object, the storage tables, and AppState's cached lists of
 * devices, input channels, output channels and groups. Most public methods run their work in an
 * AsyncRunner background task and report to an ItemListener from onFinished, with 0 meaning
 * success and any other value passed on as an error code. Adding follows one path: the native
 * addDevice call returns device infos, each unknown one becomes a Device, loadChannels fills its
 * channel lists, and addDeviceInternal numbers the device and its channels, stores and caches
 * them, and binds them to user 1 through recordDevice. Removal goes the other way:
 * removeDeviceChannels runs for every user while the device is still cached, then the device
 * leaves the caches and storage and the group list is reloaded.
 */
package com.hikvision.keyboards.ui.device.devicelist;

import android.hikvision.padsdk.JNIChanInfo;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNISadpDevice;
import android.text.TextUtils;
import android.util.Log;

import app.model.UserOutputChanMap;
import app.model.UserDeviceMap;
import app.model.UserInputChanMap;
import app.model.UserRecord;
import app.wall.model.OutputChannel;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.model.win.WallOutput;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Declares no fields. Every list it reads or changes belongs to the AppState singleton, so each
 * change made here is visible to any other code using those caches.
 */
public class DeviceModel implements DeviceRepository {

    /**
     * Runs the whole add on the caller's thread and returns the code from addDeviceFromNative: 0
     * on success, otherwise a native or mapped error code.
     */
    public int addDeviceSync(final String str, final JNIDevObj jNIDevObj) {
        return addDeviceFromNative(str, jNIDevObj);
    }

    public int updateDevice(final String deviceName, final String userName, final String password, final String validateCode, Device device) {

        boolean isModName = !device.getName().equals(deviceName);
        boolean isModUserName = !device.getUserName().equals(userName);
        // An empty password means "keep the current one", so it never counts as a change.
        boolean isModPsw;
        if (!TextUtils.isEmpty(password) && !device.getPassword().equals(password)) {
            isModPsw = true;
        } else {
            isModPsw = false;
        }
        String configPwd = device.getValidateCode();
        // Stream key change rules: with no stored key, only a non-empty new key counts (stored ""
        // and new null gives false); with a stored key, any different value counts, including an
        // empty one.
        boolean isModStreamKey;
        if (TextUtils.isEmpty(configPwd)) {
            isModStreamKey = !TextUtils.isEmpty(validateCode);
        } else {
            isModStreamKey = !configPwd.equals(validateCode);
        }
        // Nothing differs, so 0 is returned before any native, storage or cache work.
        if (!isModName && !isModUserName && !isModPsw && !isModStreamKey) {
            return 0;
        }
        // Login mode 1 devices are only updated locally; no native call verifies the credentials
        // or renames the device.
        if (device.getLoginMode() == 1) {
            device.setUserName(userName);
            if (!TextUtils.isEmpty(password)) {
                device.setPassword(password);
            }
            device.setName(deviceName);
        } else {
            // New credentials are first tried with isDeviceOnline, using the kept password when
            // none was given. Any non-zero code is returned at once and nothing is stored.
            if (isModPsw || isModUserName) {
                JNIDevObj jNIDevObj = new JNIDevObj();
                jNIDevObj.device = device.getAddress();
                jNIDevObj.port = device.getPort();
                jNIDevObj.name = userName;
                if (TextUtils.isEmpty(password)) {
                    jNIDevObj.pwd = device.getPassword();
                } else {
                    jNIDevObj.pwd = password;
                }
                int isDeviceOnline = AppState.getInstance().getBusiness().isDeviceOnline(jNIDevObj);
                if (isDeviceOnline != 0) {
                    return isDeviceOnline;
                }
                device.setUserName(userName);
                device.setPassword(jNIDevObj.pwd);
                device.toNativeDevice().name = userName;
                device.toNativeDevice().pwd = jNIDevObj.pwd;
            }
            // Renaming runs after the credential step, and a non-zero native code is returned
            // before storage is written.
            if (isModName) {
                int setDeviceName = AppState.getInstance().getBusiness().setDeviceName(device.toNativeDevice(), deviceName);
                if (setDeviceName != 0) {
                    return setDeviceName;
                }
                device.setName(deviceName);
            }
        }
        // The stream key is only saved locally, for every login mode.
        if (isModStreamKey) {
            device.setValidateCode(validateCode);
        }
        AppState.getInstance().getStorage().updateDevice(device);
        // Copies held in the other caches are found by id and refreshed.
        for (Device curItem : AppState.getInstance().getDevices()) {
            if (curItem.getId() == device.getId()) {
                curItem.setUserName(userName);
                curItem.setPassword(device.getPassword());
                curItem.setName(deviceName);
                curItem.setValidateCode(device.getValidateCode());
            }
        }
        // Input channels whose deviceId matches are pointed at the edited device object, so
        // channel views show its new name and credentials.
        for (InputChannel curItem : AppState.getInstance().getChannels()) {
            if (curItem.getDeviceId() == device.getId()) {
                curItem.setDevice(device);
            }
        }
        // Output channels are matched through deviceId, which holds the owning device's id.
        for (OutputChannel curItem : AppState.getInstance().getOutputChannels()) {
            if (curItem.getDeviceId() == device.getId()) {
                curItem.setDevice(device);
            }
        }
        // Groups hold their own InputChannel lists, so matching channels inside each group are
        // relinked separately.
        for (ChannelGroup curGroup : AppState.getInstance().getGroups()) {
            for (InputChannel curChan : curGroup.getChannels()) {
                if (curChan.getDeviceId() == device.getId()) {
                    curChan.setDevice(device);
                }
            }
        }
        return 0;
    }

    /**
     * Synchronous batch add with no result. One JNIDevObj can yield several devices, and each one
     * unknown to the cache is added.
     */
    public void addDevices(final JNIDevObj[] devObjs) {
        final ArrayList<Device> deviceList = new ArrayList<>();
        deviceList.clear();
        for (JNIDevObj devObj : devObjs) {
            JNIDevInfo[] devRetList;
            try {
                devRetList = AppState.getInstance().getBusiness().addDevice(devObj);
            } catch (Exception e) {
                Log.e("DeviceModel", "addDevice native retrun err:" + e.getMessage());
                devRetList = null;
            }
            if (devRetList != null) {
                for (JNIDevInfo info : devRetList) {
                    Device devItem = new Device();
                    devItem.setAddress(info.device);
                    devItem.setPort(info.port);
                    devItem.setUserName(info.name);
                    devItem.setPassword(info.pwd);
                    devItem.setLoginMode(info.loginMode);
                    // Only devices not matched by checkDevice against the cached list get their
                    // remaining fields filled and are queued.
                    if (!checkDevice(devItem)) {
                        devItem.setName(info.devName);
                        devItem.setTypeCode(info.localType);
                        devItem.setSdkType(info.sdkType);
                        devItem.setDeviceType(info.devType);
                        devItem.setFlags(info.flag);
                        devItem.setMultWall(info.multWall);
                        deviceList.add(devItem);
                        // Channels must be loaded before addDeviceInternal, which numbers, caches
                        // and binds exactly what is in the device's channel lists. The returned
                        // code is ignored, so a device is queued even when its channel fetch
                        // fails.
                        loadChannels(devItem);
                    }
                }
            }
        }
        // Storage and cache work starts only after all native calls are done. addDeviceInternal's
        // false results (limit reached, duplicate, no free id, failed insert) are dropped without
        // notice.
        for (Device device : deviceList) {
            addDeviceInternal(device, false);
        }
    }

    /**
     * Check the device has exist in device list table.
     */
    @Override
    public boolean checkDevice(Device device) {
        // The entry with the same id is skipped, so a device is never reported as a
        // duplicate of itself.
        for (Device curItem : AppState.getInstance().getDevices()) {
            if (device.getId() != curItem.getId()) {
                if (curItem.isSameDevice(device)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Edits an existing device's name, credentials and stream key on a background thread. It
     * follows updateDevice, but compares and writes the password as given and then reloads the
     * device and input channel caches from storage.
     */
    @Override
    public void addDeviceWithCredentials(
            final String deviceName, final String userName, final String password, final String validateCode,
            final Device device, final ItemListener<Boolean> listener) {

        AsyncRunner.execute(new TaskCallback() {

            // resultCode starts at 0 and changes only when a native call returns a code, so every
            // early return before that reports success.
            int resultCode;
            boolean modStreamKey = false;

            @Override
            public void runInBackground() {
                final boolean isModName = !device.getName().equals(deviceName);
                final boolean isModUserName = !device.getUserName().equals(userName);
                // Unlike updateDevice, an empty password differs from a stored one, so it counts
                // as a change and is written as given.
                final boolean isModPsw = !device.getPassword().equals(password);

                String configPwd = device.getValidateCode();
                if (TextUtils.isEmpty(configPwd)) {
                    if (!TextUtils.isEmpty(validateCode)) {
                        modStreamKey = true;
                    } else {
                        modStreamKey = false;
                    }
                } else {
                    modStreamKey = !configPwd.equals(validateCode);
                }

                if (!isModName && !isModUserName && !isModPsw && !modStreamKey) {
                    resultCode = 0;
                    return;
                }

                // Login mode 1 devices get the new values locally with no native check, even an
                // empty password.
                if (device.getLoginMode() == 1) {
                    device.setUserName(userName);
                    device.setPassword(password);
                    device.setName(deviceName);
                } else {
                    // Both new values go to isDeviceOnline. A non-zero code ends the task and
                    // onFinished reports it as a failure.
                    if (isModPsw || isModUserName) {
                        JNIDevObj devObj = new JNIDevObj();
                        devObj.device = device.getAddress();
                        devObj.port = device.getPort();
                        devObj.name = userName;
                        devObj.pwd = password;
                        resultCode = AppState.getInstance().getBusiness().isDeviceOnline(devObj);
                        if (resultCode != 0) {
                            return;
                        } else {
                            device.setUserName(userName);
                            device.setPassword(password);
                            device.toNativeDevice().name = userName;
                            device.toNativeDevice().pwd = password;
                        }
                    }

                    // The rename uses the device's native object after the credential step, and a
                    // failure stops the task before storage is written.
                    if (isModName) {
                        JNIDevObj devObj = device.toNativeDevice();
                        resultCode = AppState.getInstance().getBusiness().setDeviceName(devObj, deviceName);
                        if (resultCode != 0) {
                            return;
                        } else {
                            device.setName(deviceName);
                        }
                    }
                }

                if (modStreamKey) {
                    CallerLog.logInfoSimple("isModStreamKey --> ***");
                    device.setValidateCode(validateCode);
                }

                // Storage is updated before the caches are patched and then reloaded, so the
                // reload below reads the edited row.
                AppState.getInstance().getStorage().updateDevice(device);

                // modify the device in the device list
                for (Device curItem : AppState.getInstance().getDevices()) {
                    if (curItem.getId() == device.getId()) {
                        curItem.setUserName(userName);
                        curItem.setPassword(password);
                        curItem.setName(deviceName);
                    }
                }

                for (InputChannel curItem : AppState.getInstance().getChannels()) {
                    if (curItem.getDeviceId() == device.getId()) {
                        curItem.setDevice(device);
                    }
                }
                for (OutputChannel curItem : AppState.getInstance().getOutputChannels()) {
                    if (curItem.getDeviceId() == device.getId()) {
                        curItem.setDevice(device);
                    }
                }

                for (ChannelGroup curGroup : AppState.getInstance().getGroups()) {
                    for (InputChannel curChan : curGroup.getChannels()) {
                        if (curChan.getDeviceId() == device.getId()) {
                            curChan.setDevice(device);
                        }
                    }
                }

                // reload data from database
                AppState.getInstance().getDevices().clear();
                AppState.getInstance().getStorage().loadDevices(AppState.getInstance().getDevices(),
                        AppState.getInstance().getUserId());
                // Only devices and input channels are reloaded. Output channels and group channels
                // keep the links set by the loops above.
                AppState.getInstance().getChannels().clear();
                AppState.getInstance().getStorage().loadInputChannels(AppState.getInstance().getChannels(),
                        AppState.getInstance().getUserId());
                // Reloaded channels are linked to reloaded devices by deviceId through
                // findDeviceById, then re-sorted as the add paths do.
                for (InputChannel curItem : AppState.getInstance().getChannels()) {
                    curItem.setDevice(AppState.getInstance().findDeviceById(curItem.getDeviceId()));
                }
                Collections.sort(AppState.getInstance().getChannels());
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(true);
                } else {
                    listener.onFailure(resultCode);
                }
            }

        });
    }

    /**
     * Adds every checked discovered device, logging in to each with the same name and password,
     * and reports how many devices were added.
     */
    @Override
    public void addSadpDevice(final List<SadpDeviceItem> deviceItems, final String name, final String password,
                              final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            // resultCode stays -1 only if runInBackground ends before its last step, which sets it
            // to 0 or to an error code.
            int resultCode = -1;
            int addedCount = 0;

            @Override
            public void runInBackground() {
                try {
                    final ArrayList<Device> deviceList = new ArrayList<>();
                    deviceList.clear();

                    JNIDevObj devObj = null;
                    for (SadpDeviceItem deviceItem : deviceItems) {
                        // Only items the user checked are tried.
                        if (!deviceItem.isChecked()) {
                            continue;
                        }

                        JNIDevInfo[] devRetList = null;
                        devObj = new JNIDevObj(deviceItem.getIp(), deviceItem.getPort(),
                                name, password, 0);
                        try {
                            devRetList = AppState.getInstance().getBusiness().addDevice(devObj);
                        } catch (Exception e) {
                            Log.e("DeviceModel", "addDevice nativ retrun err:" + e.getMessage());
                        }

                        if (null != devRetList) {
                            for (JNIDevInfo info : devRetList) {
                                Device devItem = new Device();
                                devItem.setAddress(info.device);
                                devItem.setPort(info.port);
                                devItem.setUserName(info.name);
                                devItem.setPassword(info.pwd);
                                devItem.setLoginMode(info.loginMode);
                                if (!checkDevice(devItem)) {
                                    devItem.setName(info.devName);
                                    devItem.setTypeCode(info.localType);
                                    devItem.setSdkType(info.sdkType);
                                    devItem.setDeviceType(info.devType);
                                    devItem.setFlags(info.flag);
                                    devItem.setMultWall(info.multWall);
                                    deviceList.add(devItem);
                                    loadChannels(devItem);
                                }
                            }
                        }
                    }
                    // addedCount counts devices that addDeviceInternal accepted. Example: three
                    // checked items, one already cached, are dropped to two by checkDevice; if
                    // both inserts succeed, the listener gets 2.
                    for (Device device : deviceList) {
                        if (addDeviceInternal(device, false)) {
                            ++addedCount;
                        }
                    }

                    // Success is reported even when no device was added; the count then is 0.
                    resultCode = 0;
                } catch (Exception ex) {
                    resultCode = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(addedCount);
                } else {
                    listener.onFailure(resultCode);
                }
            }

        });
    }

    @Override
    public void addDevice(final String name, final JNIDevObj devObj, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int resultCode = -1;

            @Override
            public void runInBackground() {
                resultCode = addDeviceFromNative(name, devObj);
            }

            @Override
            public void onFinished() {
                // The log entry is written only when a playback entry exists for the current user.
                // Success is reported either way.
                if (resultCode == 0) {
                    UserRecord playItem = AppState.getInstance().findUserById(
                            AppState.getInstance().getUserId());
                    if (playItem != null) {
                        AppState.getInstance().getBusiness().writeLog(3, 99, playItem.getName(),
                                OperationDescriber.describeOperation(19, devObj.device));
                    }
                    listener.onResult(true);
                } else {
                    listener.onFailure(resultCode);
                }
            }

        });
    }

    /**
     * Core of addDevice and addDeviceSync. It returns 0 on success, otherwise an error code; every
     * exception is caught and mapped through ErrorHelper, so nothing escapes.
     */
    private int addDeviceFromNative(String name, JNIDevObj devObj) {
        try {
            // The rename is sent through devObj before the add, and a failed rename aborts the add
            // with its code.
            if (!TextUtils.isEmpty(name) && devObj.loginMode == 0) {//密码添加设备修改名称，动态添加名称设备不修改名称
                int retErr = AppState.getInstance().getBusiness().setDeviceName(devObj, name);
                if (retErr != 0) {
                    Log.v("DeviceModel", "Modifying device's name failed! ret = " + retErr);
                    return retErr;
                }
            }
            int retErr = 0;
            final ArrayList<Device> deviceList = new ArrayList<>();

            JNIDevInfo[] devRetList = null;
            try {
                devRetList = AppState.getInstance().getBusiness().addDevice(devObj);
            } catch (Exception e) {
                // The exception message is parsed as the error code. A non-numeric message throws
                // NumberFormatException, which the outer catch maps through ErrorHelper.
                retErr = Integer.valueOf(e.getMessage());
                Log.e("DeviceModel", "addDevice nativ retrun err:" + e.getMessage());
                return retErr;
            }
            // A missing or empty result means nothing was added and gives -1.
            if (null == devRetList || devRetList.length < 1) {
                Log.e("DeviceModel", "devRetList is null");
                return -1;
            }
            Device devItem;
            for (JNIDevInfo info : devRetList) {
                devItem = new Device();
                devItem.setAddress(info.device);
                devItem.setPort(info.port);
                devItem.setUserName(info.name);
                devItem.setPassword(info.pwd);
                devItem.setLoginMode(info.loginMode);
                // Devices already cached are skipped without an error, so adding a known device
                // still returns 0.
                if (!checkDevice(devItem)) {
                    // For login mode 1 the caller's name is used, with "IPC" when it is empty; for
                    // other modes the name reported by the device wins.
                    if (devObj.loginMode == 1) {
                        if (!TextUtils.isEmpty(name)) {//动态添加时设置名称
                            devItem.setName(name);
                        } else {
                            devItem.setName("IPC");
                        }
                    } else {
                        devItem.setName(info.devName);
                    }
                    devItem.setTypeCode(info.localType);
                    devItem.setSdkType(info.sdkType);
                    devItem.setDeviceType(info.devType);
                    devItem.setFlags(info.flag);
                    devItem.setMultWall(info.multWall);
                    CallerLog.logInfoSimple("devObj.validateCodec --> ***");
                    // The validate code given with devObj is copied to every device in the result.
                    devItem.setValidateCode(devObj.validateCode);
                    Log.e("DeviceModel", "devType ======" + info.devType);
                    deviceList.add(devItem);
                    loadChannels(devItem);
                }
            }

            for (Device device : deviceList) {
                addDeviceInternal(device, false);
            }
            // retErr is still 0 here, because every error path above returns early.
            return retErr;
        } catch (Exception ex) {
            return ErrorHelper.getErrCode(ex);
        }
    }

    /**
     * Gives the device a fresh key, stores it and binds it to window 1. It returns false for null,
     * no free key or a failed insert. Unlike addDeviceInternal it checks neither the 8000 limit
     * nor duplicates. The cached lists are only updated for user 1.
     */
    @Override
    public boolean isDeviceAvailable(Device device) {
        if (null == device) {
            return false;
        }

        int availableID = nextDeviceId();
        if (availableID > 0) {
            device.setId(availableID);
        } else {
            Log.e("DeviceModel", "can't get a valid device Id = " + availableID);
            return false;
        }

        int old_id = AppState.getInstance().getStorage().insertDevice(device);
        if (old_id == -1) {
            return false;
        }

        if (AppState.getInstance().getUserId() == 1) {
            AppState.getInstance().getDevices().add(device);
            Collections.sort(AppState.getInstance().getDevices());

            //add the input chan into chan list
            if (device.getInputChanCount() > 0) {
                // Channel ids are not assigned here (assignChannelIds is not called), and output
                // channels are not added to the cache.
                for (InputChannel curItem : device.getInputChannels()) {
                    curItem.setDeviceId(availableID);
                    AppState.getInstance().getChannels().add(curItem);
                }
                Collections.sort(AppState.getInstance().getChannels());
            }
        }
        recordDevice(device, 1);
        return true;
    }

    @Override
    public boolean isDeviceSelectable(Device candidate) {
        if (null == candidate) {
            return false;
        }

        if (AppState.getInstance().getDevices().size() >= 8000) {
            Log.i("DeviceModel", "The device number overflow!");
            return false;
        }

        // removeDevice deletes from the cached device list, so the matches are looked up in a
        // copy. Iterating the live list while removing would throw
        // ConcurrentModificationException.
        ArrayList<Device> deviceList = new ArrayList<>();
        for (Device curDevice : AppState.getInstance().getDevices()) {
            deviceList.add(curDevice);
        }
        synchronized (this) {
            for (Device curItem : deviceList) {
                if (candidate.getId() != curItem.getId()) {
                    if (curItem.isSameDevice(candidate)) {
                        removeDevice(curItem);
                    }
                }
            }
        }

        deviceList.clear();

        // The id is chosen after the removals, so a replaced device's id can be handed out again.
        // Example: cached ids 1, 2, 3 with 2 removed gives id 2.
        int newId = nextDeviceId();
        if (newId > 0) {
            candidate.setId(newId);
        } else {
            Log.e("DeviceModel", "can't get a valid device Id = " + newId);
            return false;
        }

        if (AppState.getInstance().getStorage().insertDevice(candidate) == -1) {
            return false;
        }

        // The cache is updated whatever the current user is, unlike isDeviceAvailable. Channel ids
        // are not assigned and output channels are not cached.
        AppState.getInstance().getDevices().add(candidate);
        Collections.sort(AppState.getInstance().getDevices());

        //add the input chan into chan list
        if (candidate.getInputChanCount() > 0) {
            for (InputChannel curItem : candidate.getInputChannels()) {
                curItem.setDeviceId(newId);
                AppState.getInstance().getChannels().add(curItem);
            }
            Collections.sort(AppState.getInstance().getChannels());
        }
        recordDevice(candidate, 1);
        return true;
    }

    /**
     * Shared insert path for every add and for refreshDevice. It returns true only once the device
     * is stored, cached, bound to user 1 and its channels are cached.
     */
    private boolean addDeviceInternal(final Device device, boolean isRefresh) {
        if (null == device) {
            return false;
        }

        // The count is taken from the cached list, which for users other than 1 may not match the
        // stored devices.
        if (AppState.getInstance().getDevices().size() >= 8000) {
            Log.e("DeviceModel", "The device number overflow!");
            return false;
        }

        if (checkDevice(device)) {
            Log.e("DeviceModel", "The device exists!");
            return false;
        }

        int newId;
        // With isRefresh the device keeps the id it already has, which refreshDevice uses to
        // replace a device under its old id. Otherwise a new id comes from nextDeviceId.
        if (!isRefresh) {
            newId = nextDeviceId();
            Log.d("DeviceModel", "getValidDevId() = " + newId);
            if (newId > 0) {
                device.setId(newId);
            } else {
                Log.e("DeviceModel", "can't get a valid device Id = " + newId);
                return false;
            }
        } else {
            newId = device.getId();
        }
        // Channel ids are set before insertDevice, so the channels reach storage and the caches
        // already numbered.
        assignChannelIds(device);

        if (AppState.getInstance().getStorage().insertDevice(device) == -1) {
            return false;
        }

        AppState.getInstance().getDevices().add(device);
        Collections.sort(AppState.getInstance().getDevices());

        //add the input chan into chan list
        if (device.getInputChanCount() > 0) {
            for (InputChannel curItem : device.getInputChannels()) {
                // The cached input channel list matches channels by deviceId, so each one is
                // stamped with the id just chosen before it is cached.
                curItem.setDeviceId(newId);
                AppState.getInstance().getChannels().add(curItem);
            }
            Collections.sort(AppState.getInstance().getChannels());
        }
        // outputChanCount and inputChanCount are both set by loadChannels.
        if (device.getOutputChanCount() > 0) {
            for (OutputChannel chanEntry : device.getOutputChannels()) {
                // An output channel's deviceId holds the owning device's id; its own id stays.
                chanEntry.setDeviceId(newId);
                AppState.getInstance().getOutputChannels().add(chanEntry);
                Collections.sort(AppState.getInstance().getOutputChannels());
            }
        }

        //D2 connect state
        if (!AppState.getInstance().isConnected()) {
            // The connected flag is only raised here, never cleared. Every cached device is
            // scanned, not just the new one.
            for (Device curItem : AppState.getInstance().getDevices()) {
                if (curItem.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && curItem.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                    AppState.getInstance().setConnected(true);
                    break;
                }
            }
        }
        // The binding goes to user 1 whatever the current user is; refreshDevice adds bindings for
        // other users itself.
        recordDevice(device, 1);
        return true;
    }

    @Override
    public void deleteAllDevices(final ItemListener<Boolean> listener) {
        // The user record is looked up on the calling thread, before the background task starts.
        final UserRecord playItem = AppState.getInstance().findUserById(
                AppState.getInstance().getUserId());
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                // One log entry is written per cached device, and only when a user record was
                // found.
                if (playItem != null) {
                    for (Device delItem : AppState.getInstance().getDevices()) {
                        AppState.getInstance().getBusiness().writeLog(3, 100, playItem.getName(),
                                OperationDescriber.describeOperation(16, delItem.getAddress()));
                    }
                }
                // Storage is cleared before the caches; what the cleared tables cover is defined
                // by the storage class.
                AppState.getInstance().getStorage().clearCachedTables();
                AppState.getInstance().getChannels().clear();
                AppState.getInstance().getOutputChannels().clear();
                AppState.getInstance().getDevices().clear();

                // Groups are kept but emptied, and their counts are reset to 0.
                for (ChannelGroup curGroup : AppState.getInstance().getGroups()) {
                    curGroup.getChannels().clear();
                    curGroup.setCount(0);
                }
                AppState.getInstance().setConnected(false);
            }

            @Override
            public void onFinished() {
                // Success is always reported; this path sets no error code.
                listener.onResult(true);
            }

        });
    }

    @Override
    public void deleteDevices(final List<DeviceItem> deleteItems, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int resultCode = -1;

            @Override
            public void runInBackground() {
                try {
                    // A null list leaves resultCode at -1, so the listener gets onFailure(-1).
                    if (null == deleteItems) {
                        return;
                    }

                    for (DeviceItem delItem : deleteItems) {
                        // Only items whose isDisabled returns true are deleted; the others are
                        // skipped.
                        if (!delItem.isDisabled()) continue;
                        final Device device = delItem.getDevice();
                        // This must run while the device is still cached, because
                        // removeDeviceChannels finds it through findDeviceById and does nothing
                        // once it is gone.
                        for (UserRecord curItem : AppState.getInstance().getUsers()) {
                            removeDeviceChannels(device.getId(), curItem.getId());
                        }

                        if (device.getInputChanCount() > 0) {
                            ArrayList<InputChannel> chanList = AppState.getInstance().getChannels();
                            int size = chanList.size();
                            Log.i("DeviceModel", "[deleteDevice]input chan size: " + size);
                            // Removing at index j shifts later items down, so j and size are both
                            // decremented to check the same index again. Example: ids [5,7,5] for
                            // device 5 removes both, leaving [7].
                            for (int j = 0; j < size; ++j) {
                                InputChannel curItem = chanList.get(j);
                                if (curItem.getDeviceId() == device.getId()) {
                                    chanList.remove(j);
                                    --size;
                                    --j;
                                }
                            }
                        }
                        if (device.getOutputChanCount() > 0) {
                            ArrayList<OutputChannel> chanList = AppState.getInstance().getOutputChannels();
                            int size = chanList.size();
                            Log.i("DeviceModel", "[deleteDevice]output chan size: " + size);
                            for (int j = 0; j < size; ++j) {
                                OutputChannel curItem = chanList.get(j);
                                if (curItem.getDeviceId() == device.getId()) {
                                    chanList.remove(j);
                                    --size;
                                    --j;
                                }
                            }
                        }

                        // The for-each loop can remove from the list because it breaks immediately
                        // after, so the iterator is never advanced again.
                        ArrayList<Device> deviceList = AppState.getInstance().getDevices();
                        for (Device curItem : deviceList) {
                            if (curItem.getId() == device.getId()) {
                                deviceList.remove(curItem);
                                break;
                            }
                        }
                        AppState.getInstance().getStorage().deleteDevice(device);
                        UserRecord playItem = AppState.getInstance().findUserById(
                                AppState.getInstance().getUserId());
                        if (playItem != null) {
                            AppState.getInstance().getBusiness().writeLog(3, 100, playItem.getName(),
                                    OperationDescriber.describeOperation(16, device.getAddress()));
                        }
                        // The group list is rebuilt from storage after each device, because
                        // deleting its input channels also removed them from the stored groups.
                        AppState.getInstance().getGroups().clear();
                        AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(),
                                AppState.getInstance().getGroups());
                    }

                    // The flag is cleared and then raised again only if a remaining cached device
                    // qualifies, the same rule addDeviceInternal uses.
                    AppState.getInstance().setConnected(false);
                    // connect state
                    for (Device curItem : AppState.getInstance().getDevices()) {
                        if (curItem.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS && curItem.getSdkType() != JNIDevInfo.JNI_CVR_SDK_TYPE) {
                            AppState.getInstance().setConnected(true);
                            break;
                        }
                    }

                    resultCode = 0;
                } catch (Exception ex) {
                    resultCode = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(true);
                } else {
                    listener.onFailure(resultCode);
                }
            }

        });
    }

    @Override
    public void refreshDevice(final String validateCode, final Device device, final ItemListener<Boolean> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int resultCode = 0;

            @Override
            public void runInBackground() {
                // Login mode 1 devices are not refreshed, and success is reported.
                if (device.getLoginMode() == 1) {
                    return;
                }
                ArrayList<Device> testDeviceList = new ArrayList<>();
                AppState.getInstance().getStorage().loadDevices(testDeviceList, AppState.getInstance().getUserId());
                // A device no longer stored for the current user is skipped and also reported as
                // success. The check relies on Device.equals.
                if (!testDeviceList.contains(device)) {
                    return;
                }
                // The stored credentials are checked first, and a non-zero code ends the task as a
                // failure.
                resultCode = AppState.getInstance().getBusiness().isDeviceOnline(device.toNativeDevice());
                if (resultCode != 0) {
                    return;
                }

                JNIDevObj devObj = device.toNativeDevice();
                final ArrayList<Device> deviceList = new ArrayList<>();
                JNIDevInfo[] devRetList = null;
                try {
                    devRetList = AppState.getInstance().getBusiness().addDevice(devObj);
                } catch (Exception e) {
                    // A numeric message becomes the code; otherwise ErrorHelper maps the
                    // exception.
                    try {
                        resultCode = Integer.valueOf(e.getMessage());
                    } catch (NumberFormatException nfe) {
                        resultCode = ErrorHelper.getErrCode(e);
                    }
                    Log.e("DeviceModel", "addDevice nativ retrun err:" + e.getMessage());
                    return;
                }
                if (null == devRetList || devRetList.length < 1) {
                    Log.e("DeviceModel", "devRetList is null");
                    resultCode = -1;
                    return;
                }

                // With several results, this branch never changes or removes the existing device.
                // Results that checkDevice does not match are added as new devices.
                if (devRetList.length > 1) {
                    Device devItem;
                    for (JNIDevInfo info : devRetList) {
                        devItem = new Device();
                        devItem.setAddress(info.device);
                        devItem.setPort(info.port);
                        devItem.setUserName(info.name);
                        devItem.setPassword(info.pwd);
                        devItem.setLoginMode(info.loginMode);
                        if (!checkDevice(devItem)) {
                            devItem.setDeviceType(info.devType);
                            devItem.setName(info.devName);
                            devItem.setTypeCode(info.localType);
                            devItem.setSdkType(info.sdkType);
                            devItem.setFlags(info.flag);
                            devItem.setMultWall(info.multWall);
                            deviceList.add(devItem);
                            loadChannels(devItem);
                        }
                    }

                    for (Device curItem : deviceList) {
                        addDeviceInternal(curItem, false);
                    }
                } else {
                    // The old id is carried over to the refreshed device, so stored bindings
                    // and lookups by device key still reach it.
                    int deviceId = device.getId();

                    Device devItem = new Device();
                    devItem.setAddress(devRetList[0].device);
                    devItem.setPort(devRetList[0].port);
                    devItem.setUserName(devRetList[0].name);
                    devItem.setPassword(devRetList[0].pwd);
                    devItem.setLoginMode(devRetList[0].loginMode);
                    devItem.setName(devRetList[0].devName);
                    devItem.setTypeCode(devRetList[0].localType);
                    devItem.setSdkType(devRetList[0].sdkType);
                    devItem.setDeviceType(devRetList[0].devType);
                    devItem.setFlags(devRetList[0].flag);
                    devItem.setMultWall(devRetList[0].multWall);
                    if (!TextUtils.isEmpty(validateCode)) {
                        devItem.setValidateCode(validateCode);
                    }

                    // Channels are loaded before the old id is set. The id matters only for the
                    // branches below, which look up the cached device and its bindings by it.
                    loadChannels(devItem);
                    devItem.setId(deviceId);

                    // The in-place path is taken only when the SDK type is unchanged, the type
                    // code is neither JNI_TYPE_DVRDVS nor JNI_TYPE_MATRIX, and the SDK type is
                    // neither 1002 nor 1003. Any other case falls to the full replace.
                    if (device.getSdkType() == devRetList[0].sdkType && device.getTypeCode() != JNIDevInfo.JNI_TYPE_DVRDVS
                            && device.getTypeCode() != JNIDevInfo.JNI_TYPE_MATRIX && device.getSdkType() != 1002
                            && device.getSdkType() != 1003) {
                        refreshDevice(device, devItem);
                    } else {
                        List<Integer> hasAddedChanList = new ArrayList<>();
                        hasAddedChanList.clear();
                        //记录已添加或绑定的通道
                        for (UserRecord curItem : AppState.getInstance().getUsers()) {
                            // chan holds a user id; the list collects the users bound to this
                            // device before the binding is deleted.
                            int chan = curItem.getId();
                            if (AppState.getInstance().getStorage().hasUserDevice(chan, deviceId)) {
                                hasAddedChanList.add(chan);
                            }
                        }

                        //delete the device, the input chan, output chan, the chan mapping bound、preset chan
                        removeDevice(device);
                        // isRefresh keeps the old id. The channels get fresh ids from
                        // assignChannelIds, since removeDevice has just freed the old ones from
                        // the cache.
                        addDeviceInternal(devItem, true);

                        //modify the bound in the caches
                        for (Integer curChan : hasAddedChanList) {
                            // User 1 is skipped because addDeviceInternal has already bound the
                            // device to user 1.
                            if (curChan == 1) continue;
                            recordDevice(devItem, curChan);
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(true);
                } else {
                    listener.onFailure(resultCode);
                }
            }

        });
    }

    @Override
    public void loadSadpDevices(final ItemListener<List<SadpDeviceItem>> listener) {
        AsyncRunner.execute(new TaskCallback() {

            JNISadpDevice[] sadpDevices;
            List<SadpDeviceItem> deviceItems = new ArrayList<>();

            @Override
            public void runInBackground() {
                // Discovery runs on the background thread; the result may be null or empty, which
                // leaves the list empty.
                sadpDevices = AppState.getInstance().getBusiness().getSadpDevice();
                ArrayList<Device> deviceList = AppState.getInstance().getDevices();
                if (!ListUtils.isEmpty(sadpDevices)) {
                    for (JNISadpDevice sadpDevice : sadpDevices) {
                        SadpDeviceItem deviceItem = new SadpDeviceItem(sadpDevice);
                        // mark the devices which are already in the device list
                        for (int j = 0; j < deviceList.size(); j++) {
                            // Already-known devices are matched by IP address alone, so a
                            // different port on the same address still counts as known.
                            if (sadpDevice.ip.equals(deviceList.get(j).getAddress())) {
                                deviceItem.setSelected(true);
                            }
                        }
                        deviceItems.add(deviceItem);
                    }
                }
                CallerLog.logInfoSimple("deviceList --> " + deviceList.size());
            }

            @Override
            public void onFinished() {
                // The listener always gets a list, possibly empty, never null.
                listener.onResult(deviceItems);
            }

        });
    }

    /**
     * Removes one user's bindings for a device but keeps the device, its channels and the caches.
     * Input channel group entries and maps are deleted by channel id alone, so they go for all
     * users, not just windowId.
     */
    public void detachDevice(Device device, int windowId) {
        //delete the mapping bounds between the windows and input chans which has added into preset/patrol chan
        if (device.getInputChanCount() > 0) {
            for (InputChannel delChan : device.getInputChannels()) {
                AppState.getInstance().getStorage().deleteGroupChansByChan(delChan.getChanId());
                AppState.getInstance().getStorage().deleteInputChanMapsByChan(delChan.getChanId());
            }
        }
        if (device.getOutputChanCount() > 0) {
            ArrayList<WallOutput> boundList = new ArrayList<>();
            // The wall outputs loaded for this user are checked one by one against the device that
            // owns their output channel.
            AppState.getInstance().getStorage().loadWallOutputs(windowId, 1, boundList);
            for (WallOutput curItem : boundList) {
                int bindId = curItem.getOutputId();
                // Wall outputs holding an output id below 1 are skipped.
                if (bindId < 1) {
                    continue;
                }
                // The owner comes from storage here, whereas removeDeviceChannels uses the cached
                // output channel.
                int alarmId = AppState.getInstance().getStorage().getDeviceIdByOutputChan(bindId);
                if (alarmId != 0 && alarmId == device.getId()) {
                    curItem.setOutputId(0);
                    AppState.getInstance().getStorage().updateWallOutput(curItem);
                }
            }

            for (OutputChannel delAlarm : device.getOutputChannels()) {
                AppState.getInstance().getStorage().deleteOutputChanMapsByChan(delAlarm.getId());
            }
        }
        //delete the mapping bound between widnow and the device
        AppState.getInstance().getStorage().deleteUserDevice(windowId, device.getId());
    }

    /**
     * Full removal used by isDeviceSelectable and refreshDevice. It matches the per-device body of
     * deleteDevices but writes no log and leaves the connected flag alone.
     */
    private void removeDevice(Device device) {
        // Runs while the device is still cached, because removeDeviceChannels returns early for a
        // device findDeviceById cannot find.
        for (UserRecord curItem : AppState.getInstance().getUsers()) {
            removeDeviceChannels(device.getId(), curItem.getId());
        }

        if (device.getInputChanCount() > 0) {
            ArrayList<InputChannel> chanList = AppState.getInstance().getChannels();
            int size = chanList.size();
            Log.i("DeviceModel", "[deleteDevice]input chan size: " + size);
            // Same in-place removal as in deleteDevices: index and size drop together after each
            // removal so no item is skipped.
            for (int j = 0; j < size; ++j) {
                InputChannel curItem = chanList.get(j);
                if (curItem.getDeviceId() == device.getId()) {
                    chanList.remove(j);
                    --size;
                    --j;
                }
            }
        }
        if (device.getOutputChanCount() > 0) {
            ArrayList<OutputChannel> chanList = AppState.getInstance().getOutputChannels();
            int size = chanList.size();
            Log.i("DeviceModel", "[deleteDevice]output chan size: " + size);
            for (int j = 0; j < size; ++j) {
                OutputChannel curItem = chanList.get(j);
                if (curItem.getDeviceId() == device.getId()) {
                    chanList.remove(j);
                    --size;
                    --j;
                }
            }
        }

        ArrayList<Device> deviceList = AppState.getInstance().getDevices();
        for (Device curItem : deviceList) {
            if (curItem.getId() == device.getId()) {
                deviceList.remove(curItem);
                break;
            }
        }
        AppState.getInstance().getStorage().deleteDevice(device);
        // The group list is rebuilt from storage because removeDeviceChannels also deleted this
        // device's input channels from the stored groups.
        AppState.getInstance().getGroups().clear();
        //preset list update
        AppState.getInstance().getStorage().loadGroupsWithChannels(AppState.getInstance().getUserId(),
                AppState.getInstance().getGroups());
    }

    /**
     * Fetches the device's channels from the native layer according to its flags and replaces its
     * input and output lists. It returns 0, 13 when nothing could be read, or the code of the last
     * failed fetch.
     */
    private int loadChannels(Device device) {
        // stream flags: 1 input, 2 output, 4 local output
        int streamType = device.getFlags();
        // Example: flags 5 (1 + 4) fetches input and local output channels but not output
        // channels.
        JNIDevObj devObj = device.toNativeDevice();
        if (devObj == null) {
            return 13;
        }

        JNIChanInfo[] inputChanList = null;
        JNIChanInfo[] outputChanList = null;
        JNIChanInfo[] localOutputChanList = null;
        int retErr = 0;

        if ((streamType & 1) == 1) {
            try {
                inputChanList = AppState.getInstance().getBusiness().getInputInfo(devObj);
            } catch (Exception e) {
                // A failed fetch leaves its list null while the other fetches still run; retErr
                // ends as the code of the last one that failed.
                retErr = Integer.valueOf(e.getMessage());
                Log.e("DeviceModel", "getInputInfo native err: " + e.getMessage());
            }
        }

        if ((streamType & 2) == 2) {
            try {
                outputChanList = AppState.getInstance().getBusiness().getOutputInfo(devObj);
            } catch (Exception e) {
                retErr = Integer.valueOf(e.getMessage());
                Log.e("DeviceModel", "getOutputInfo native err: " + e.getMessage());
            }
        }

        if ((streamType & 4) == 4) {
            try {
                localOutputChanList = AppState.getInstance().getBusiness().getLocalInfo(devObj);
            } catch (Exception e) {
                retErr = Integer.valueOf(e.getMessage());
                Log.e("DeviceModel", "getLocalInfo native err: " + e.getMessage());
            }
        }

        // Covers both a device whose flags select none of the three and one whose fetches all
        // failed. The device's lists are then left as they were.
        if (null == inputChanList && null == outputChanList && null == localOutputChanList) {
            Log.e("DeviceModel", "getChanInfo null");
            return 13;
        }

        // The lists are cleared only here, after at least one fetch succeeded, so a full failure
        // never empties a device.
        List<InputChannel> todevInputChanList = device.getInputChannels();
        todevInputChanList.clear();
        List<OutputChannel> todevOutputChanList = device.getOutputChannels();
        todevOutputChanList.clear();

        InputChannel devInputChanItem;
        OutputChannel devOutputChanItem;

        if (null != inputChanList) {
            Log.e("DeviceModel", "inputChanList size===" + inputChanList.length);
            for (JNIChanInfo info : inputChanList) {
                devInputChanItem = new InputChannel(info);
                devInputChanItem.setDevice(device);
                // Input channels with a non-zero type are marked as local sources.
                devInputChanItem.setLocalSource(info.type != 0);
                devInputChanItem.setChanType(info.type);
                todevInputChanList.add(devInputChanItem);
            }
        }

        if (null != outputChanList) {
            Log.e("DeviceModel", "outputChanList size===" + outputChanList.length);
            for (JNIChanInfo jniChanInfo : outputChanList) {
                devOutputChanItem = new OutputChannel(jniChanInfo);
                devOutputChanItem.setDevice(device);
                todevOutputChanList.add(devOutputChanItem);
            }
        }

        // Local output channels are appended after the regular ones to the same output list, so
        // both share one numbering in assignChannelIds.
        if (null != localOutputChanList) {
            Log.e("DeviceModel", "localOutputChanList size===" + localOutputChanList.length);
            for (JNIChanInfo jniChanInfo : localOutputChanList) {
                devOutputChanItem = new OutputChannel(jniChanInfo);
                devOutputChanItem.setDevice(device);
                todevOutputChanList.add(devOutputChanItem);
            }
        }
        // Many methods here check these counts before reading the lists, so they must match the
        // lists just built.
        device.setInputChanCount(todevInputChanList.size());
        device.setOutputChanCount(todevOutputChanList.size());
        return retErr;
    }

    /**
     * Load the id of input channels.
     */
    private void loadInputChannelIds(List<Integer> chanIds) {
        chanIds.clear();
        int mode = AppState.getInstance().getUserId();
        ArrayList<InputChannel> chanList = new ArrayList<>();
        // For user 1 the cached list is read. Otherwise the channels stored for user 1 are loaded,
        // whatever the current user is.
        if (mode == 1) {
            chanList = AppState.getInstance().getChannels();
        } else {
            AppState.getInstance().getStorage().loadInputChannels(chanList, 1);
        }
        if (null == chanList) {
            return;
        }
        // Input channels are numbered by chanId, output channels by id; findFreeStartId works on
        // whichever the caller loaded.
        for (InputChannel chanItem : chanList) {
            chanIds.add(chanItem.getChanId());
        }
    }

    /**
     * Load the id of output channels
     */
    private void loadOutputChannelIds(List<Integer> chanIds) {
        chanIds.clear();
        int mode = AppState.getInstance().getUserId();
        ArrayList<OutputChannel> chanList = new ArrayList<>();
        // Same source rule as for input channels: the live cache for user 1, otherwise user 1's
        // stored output channels.
        if (mode == 1) {
            chanList = AppState.getInstance().getOutputChannels();
        } else {
            AppState.getInstance().getStorage().loadOutputChannels(chanList, 1);
        }
        if (null == chanList) {
            return;
        }
        for (OutputChannel chanItem : chanList) {
            chanIds.add(chanItem.getId());
        }
    }

    /**
     * Find out a start id of continuous free ID.
     */
    private int findFreeStartId(List<Integer> chanIds, int idRangeSize) {
        if (chanIds.size() < 1) {
            return 1;
        }
        // A gap before the first id is used when it is large enough: first id 5 leaves 1..4 free,
        // so 4 ids fit.
        if ((chanIds.get(0) - 1) >= idRangeSize) {
            return 1;
        }
        for (int i = 0; i < (chanIds.size() - 1); ++i) {
            int curId = chanIds.get(i) + 1;
            int nextId = chanIds.get(i + 1);
            if (curId < nextId) {
                // The run fits when the previous id plus the size is still below the next id.
                // Example: 3 + 3 = 6 < 7.
                if ((chanIds.get(i) + idRangeSize) < nextId) {
                    return (curId);
                }
            }
        }
        // With no gap large enough, the run starts right after the last id.
        return (chanIds.get(chanIds.size() - 1) + 1);
    }

    /**
     * Get an available device id.
     */
    private int nextDeviceId() {
        List<Integer> chanIds = new ArrayList<>();
        chanIds.clear();
        int mode = AppState.getInstance().getUserId();
        ArrayList<Device> deviceList = new ArrayList<>();
        // For user 1 the cached device list is read directly. Every add in this class re-sorts it,
        // which keeps the ascending order the scan below needs. Other users read the devices
        // stored for user 1 instead.
        if (mode == 1) {
            deviceList = AppState.getInstance().getDevices();
        } else {
            AppState.getInstance().getStorage().loadDevices(deviceList, 1);
        }
        if (null == deviceList) {
            return -1;
        }

        for (Device curItem : deviceList) {
            chanIds.add(curItem.getId());
        }

        int listSize = chanIds.size();
        int maxDeviceNum = 8000;
        // Example: ids [1,2,4] gives 3 at the first mismatch; ids [1,2,3] pass all checks and give
        // 4. With all of 1..8000 in use the loop ends and -1 is returned.
        for (int i = 1; i <= maxDeviceNum; ++i) {
            if (i >= (listSize + 1)) {
                return i;
            } else {
                if (i != chanIds.get(i - 1)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Record the bindings of the device and its channels to a window
     */
    private void recordDevice(Device device, int windowId) {

        // Binds the window to the device key, then to each input channel by chan id and to each
        // output channel by id. A device with no channels gets only the device binding.
        UserDeviceMap winBound = new UserDeviceMap();
        winBound.setUserId(windowId);
        winBound.setDeviceId(device.getId());
        AppState.getInstance().getStorage().insertUserDevice(winBound);

        if (device.getInputChanCount() > 0) {
            for (InputChannel inputChan : device.getInputChannels()) {
                UserInputChanMap first = new UserInputChanMap();
                first.setUserId(windowId);
                first.setChanId(inputChan.getChanId());
                AppState.getInstance().getStorage().insertUserInputChan(first);
            }
        }
        if (device.getOutputChanCount() > 0) {
            for (OutputChannel chanEntry : device.getOutputChannels()) {
                UserOutputChanMap secondBound = new UserOutputChanMap();
                secondBound.setUserId(windowId);
                secondBound.setChanId(chanEntry.getId());
                AppState.getInstance().getStorage().insertUserOutputChan(secondBound);
            }
        }
    }

    /**
     * Gives the device's input channels one contiguous run of chanIds and its output channels one
     * contiguous run of ids, in list order. Example: existing input chanIds [1,2,3,7,8] and three
     * new inputs give 4, 5 and 6.
     */
    private void assignChannelIds(Device device) {
        int inputChanNum = device.getInputChannels().size();
        int outputChanNum = device.getOutputChannels().size();

        List<Integer> chanIds = new ArrayList<Integer>();
        chanIds.clear();
        if (inputChanNum > 0) {
            loadInputChannelIds(chanIds);
            int availableID = findFreeStartId(chanIds, inputChanNum);
            Log.d("DeviceModel", "getValidChanStartId: " + availableID);
            for (int j = 0; j < inputChanNum; ++j) {
                InputChannel curItem = device.getInputChannels().get(j);
                curItem.setChanId(availableID + j);
            }
        }

        if (outputChanNum > 0) {
            // loadOutputChannelIds clears chanIds before filling it, so input ids do not leak into
            // the output search. Output channels are numbered by their id.
            loadOutputChannelIds(chanIds);
            int availableID = findFreeStartId(chanIds, outputChanNum);
            for (int j = 0; j < outputChanNum; ++j) {
                OutputChannel curItem = device.getOutputChannels().get(j);
                curItem.setId(availableID + j);
            }
        }
    }

    /**
     * Delete input、output、preset channels, mapping bounds between windows and channel
     */
    private void removeDeviceChannels(int deviceID, int windowId) {
        Device delDevice = AppState.getInstance().findDeviceById(deviceID);
        // A device missing from the cache is skipped entirely, including its device binding, which
        // is why callers run this before dropping the device from the cache.
        if (delDevice == null) {
            return;
        }
        //delete the mapping bounds between the windows and input chans which has added into preset/patrol chan
        if (delDevice.getInputChanCount() > 0) {
            for (InputChannel delChan : delDevice.getInputChannels()) {
                AppState.getInstance().getStorage().deleteGroupChansByChan(delChan.getChanId());
                AppState.getInstance().getStorage().deleteInputChanMapsByChan(delChan.getChanId());
            }
        }
        if (delDevice.getOutputChanCount() > 0) {
            ArrayList<WallOutput> boundList = new ArrayList<>();
            // Only wall outputs loaded for this user are checked and reset.
            AppState.getInstance().getStorage().loadWallOutputs(windowId, 1, boundList);
            for (WallOutput curItem : boundList) {
                int bindId = curItem.getOutputId();
                if (bindId < 1) {
                    continue;
                }
                OutputChannel alarmItem = AppState.getInstance().findOutputChannelById(bindId);
                // Wall outputs pointing at one of this device's output channels are reset to 0 and
                // saved.
                if (alarmItem != null && alarmItem.getDeviceId() == deviceID) {
                    curItem.setOutputId(0);
                    AppState.getInstance().getStorage().updateWallOutput(curItem);
                }
            }

            for (OutputChannel delAlarm : delDevice.getOutputChannels()) {
                AppState.getInstance().getStorage().deleteOutputChanMapsByChan(delAlarm.getId());
            }
        }
        //delete the mapping bound between widnow and the device
        AppState.getInstance().getStorage().deleteUserDevice(windowId, deviceID);
    }

    /**
     * In-place refresh: newDevice carries the old id. Only the cached device name and the input
     * channel names change; output channels and channel counts stay as they were.
     */
    public void refreshDevice(Device delDevice, Device newDevice) {
        Log.e("DeviceModel", "in the  refreshDevice");
        String name;
        // The cached device with the same id gets the new name and is saved; a null name leaves it
        // unchanged.
        for (Device curItem : AppState.getInstance().getDevices()) {
            if (curItem.getId() == newDevice.getId()) {
                name = newDevice.getName();
                if (null != name) {
                    curItem.setName(name);
                    AppState.getInstance().getStorage().updateDevice(curItem);
                }
                break;
            }
        }

        if (delDevice.getInputChanCount() > 0) {
            // Channels are paired by position up to the shorter list. Example: 4 old and 6 new
            // channels compare the first 4, and the extra 2 are ignored.
            int minLen = Math.min(delDevice.getInputChanCount(), newDevice.getInputChanCount());
            InputChannel delChan = null;
            InputChannel newChan = null;
            for (int j = 0; j < minLen; ++j) {
                delChan = delDevice.getInputChannels().get(j);
                newChan = newDevice.getInputChannels().get(j);
                String oldName = delChan.getName();
                String newName = newChan.getName();
                if (!newName.equals(oldName)) {
                    int deviceId = delDevice.getId();
                    int chanId = delDevice.getInputChannels().get(j).getChanId();
                    delDevice.getInputChannels().get(j).setName(newName);
                    // The cached channel is found by the old channel's chanId, renamed, and saved
                    // under the old device's id.
                    InputChannel curChan = AppState.getInstance().findChannelById(chanId);
                    if (null != curChan) {
                        curChan.setName(newName);
                        AppState.getInstance().getStorage().updateChannel(deviceId, curChan);
                    }
                }
            }
        }
    }
}
