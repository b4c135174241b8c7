/*
 * Performs the wall configuration work on AsyncRunner tasks, each making its device calls in
 * runInBackground and reporting in onFinished. loadOutputs fills a row-major list of placeholder
 * cells for the local wall, sends the wall size, replays the saved channel bindings and rebinds
 * controller devices to platform slots 1 to 8, then overlays the configured outputs. loadDevices
 * turns devices into SceneLayout slot lists that addOutput and bindOutput read back. bindOutput
 * and deleteOutput each take one of two paths: a device wall config (mode 1) or an output channel
 * binding kept as a saved record (mode 0). The outputs and devices lists are reused between calls
 * and handed to the callbacks as they are.
 */
package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallCfg;
import android.util.Log;

import app.model.WallInfo;
import app.model.win.WallOutput;
import app.model.win.SceneLayout;
import app.model.win.WinSlot;
import app.util.AsyncRunner;
import app.util.ListUtils;
import app.util.TaskCallback;
import app.wall.model.OutputChannel;
import app.wall.model.Device;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;

/**
 * 电视墙配置模型
 */
public class VideoWallCfgModel implements VideoWallModel {
    /**
     * Cleared on the calling thread and filled in the background; this same list instance is
     * passed to the loadOutputs callback.
     */
    private ArrayList<JNIOutputCfg> outputs = new ArrayList<>();
    /**
     * Cleared and filled inside the background task; this same instance is passed to the
     * loadDevices callback.
     */
    private ArrayList<SceneLayout> devices = new ArrayList<>();

    /**
     * 按保存的记录重新绑定电视墙的输出通道
     */
    private void bindOutputChannels(int wallId, int row, int col) {
        // Records written by bindOutput and deleteOutput for this user and wall; a null list is
        // treated as no records.
        ArrayList<WallOutput> list = AppState.getInstance().getRecords(AppState.getInstance().getUserId(), wallId);
        // Every 1-based cell is unbound first, so cells without a positive record end up empty: a
        // 2 by 3 wall gives six unbind calls.
        for (int i = 1; i <= row; i++) {
            for (int j = 1; j <= col; j++) {
                AppState.getInstance().getBusiness().unbindOutChan(wallId, i, j);
            }
        }
        for (int i = 0; list != null && i < list.size(); i++) {
            // deleteOutput saves an outputId of 0, so deleted cells are skipped here and stay
            // unbound.
            if (list.get(i).getOutputId() > 0) {
                OutputChannel tempLan = AppState.getInstance().findOutputChannelById(list.get(i).getOutputId());

                // A record whose channel id is no longer found is skipped.
                if (null != tempLan) {
                    Device device = tempLan.getDevice();

                    JNIDevObj devObj = new JNIDevObj(device);

                    // Only output or local devices are rebound. getRow() + 1 is passed as
                    // the row and getColumn() + 1 as the column, undoing the minus one that bindOutput
                    // applies when saving.
                    if ((device.getFlags() & JNIDevInfo.JNI_FLAG_OUTPUT) > 0 ||
                            (device.getFlags() & JNIDevInfo.JNI_FLAG_LOCAL) > 0) {
                        int ret = AppState.getInstance().getBusiness().bindOutChan(wallId, list.get(i).getRow() + 1,
                                list.get(i).getColumn() + 1, devObj,
                                tempLan.getChanNo(), tempLan.getStartNo(), device.getName(), tempLan.getChanName());
                        Log.d("VideoWallCfgModel", "bindOutChan ret:" + ret);
                    }
                }
            }
        }
    }

    /**
     * Clears platform slots 1 to 8, then binds qualifying controller devices to those slots in
     * device list order, one slot per device.
     */
    private void bindDevicesToPlatforms(int wallId) {
        for (int i = 1; i <= 8; i++) {
            AppState.getInstance().getBusiness().unbindPlatform(i);
        }

        ArrayList<Device> tempDevice = AppState.getInstance().getDevices();
        int devIndex = 0;
        Log.i("VideoWallCfgModel", "devCnt = " + tempDevice.size());
        // At most 8 devices are bound, because the loop stops once devIndex reaches 8.
        for (int i = 0; i < tempDevice.size() && devIndex < 8; i++) {
            int type = tempDevice.get(i).getTypeCode();
            int bflag = tempDevice.get(i).getFlags();
            boolean multWall = (tempDevice.get(i).getMultWall() > 0) ? true : false;

            if ((type == JNIDevInfo.JNI_TYPE_DECODER || type == JNIDevInfo.JNI_TYPE_DVRDVS || type == JNIDevInfo.JNI_TYPE_MATRIX) &&
                    (bflag & JNIDevInfo.JNI_FLAG_CONTROLLER) > 0) {
                int ret = -1;

                // Devices without multWall are skipped only when wallId is above 1. Otherwise both branches
                // bind the same way.
                if (wallId > 1) {  // 只绑定在线的设备
                    if (multWall == false) {
                        continue;
                    }

                    JNIDevObj devObj = new JNIDevObj(tempDevice.get(i));
                    // Slot numbers are 1-based, and devIndex grows after each bind call whatever
                    // ret is, so skipped devices leave no gap: if only the first and third devices
                    // qualify, they take slots 1 and 2.
                    ret = AppState.getInstance().getBusiness().bindPlatform(devIndex + 1, devObj);
                    Log.d("VideoWallCfgModel", "devObj " + devObj.device + " bindControllerToVideoWall ret :" + ret);
                    devIndex++;
                } else {
                    JNIDevObj devObj = new JNIDevObj(tempDevice.get(i));
                    ret = AppState.getInstance().getBusiness().bindPlatform(devIndex + 1, devObj);
                    Log.d("VideoWallCfgModel", "devObj " + devObj.device + " bindControllerToVideoWall ret :" + ret);
                    devIndex++;
                }
            }
        }
    }

    @Override
    public void saveWall(final WallInfo cfg) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                // onFinished is empty, so neither success nor failure is reported back.
                AppState.getInstance().getWallManager().updateWall(cfg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void loadDevices(final ItemListener<ArrayList<SceneLayout>> callback) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                devices.clear();
                WallInfo channelList = AppState.getInstance().getLocalWall();
                int userId = AppState.getInstance().getUserId();

                // Counts the controller devices whose wall configs are queried; it is capped at 8
                // below.
                int videoDevCnt = 0;
                for (Device device : AppState.getInstance().getDevices()) {
                    // Same multWall rule as bindDevicesToPlatforms: other devices are dropped only
                    // when wallId is above 1.
                    if (channelList.wallId > 1 && device.getMultWall() == 0) {
                        continue;
                    }

                    // 设备类型不符合要求
                    if (!(device.getTypeCode() == JNIDevInfo.JNI_TYPE_DECODER
                            || device.getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS
                            || device.getTypeCode() == JNIDevInfo.JNI_TYPE_MATRIX)) {
                        continue;
                    }
                    // config keeps the device; addOutput reads its SDK type and passes it on to
                    // bindOutput.
                    SceneLayout layout = new SceneLayout();
                    layout.config = device;
                    JNIDevObj devObj = new JNIDevObj(device);
                    // Output or local devices with a positive outputChanCount contribute channel slots
                    // (enabled false). bindOutput later binds these through bindOutChan.
                    if (((device.getFlags() & JNIDevInfo.JNI_FLAG_OUTPUT) > 0 ||
                            (device.getFlags() & JNIDevInfo.JNI_FLAG_LOCAL) > 0) && device.getOutputChanCount() > 0) {
                        ArrayList<OutputChannel> chanList = AppState.getInstance().getOutputChannels();
                        for (OutputChannel channelItem : chanList) {
                            // Only this device's own channels become slots.
                            if (channelItem.getDeviceId() != device.getId()) {
                                continue;
                            }

                            WinSlot winSlot = new WinSlot();
                            // winId acts as an in-use marker that addOutput checks. It is 1 when a
                            // saved record for this wall already points at the channel's id.
                            winSlot.winId = 0;
                            for (WallOutput bound : AppState.getInstance().getRecords(userId, channelList.wallId)) {
                                if (bound.getOutputId() == channelItem.getId()) {
                                    winSlot.winId = 1;
                                    break;
                                }
                            }

                            // Slot fields are reused as storage. left holds the channel id saved
                            // into records, top the channel number, width the start number, and
                            // height the type. addOutput compares top minus width across slots.
                            winSlot.left = channelItem.getId();
                            winSlot.enabled = false;
                            winSlot.name = channelItem.getChanName();
                            winSlot.top = channelItem.getChanNo();
                            winSlot.width = channelItem.getStartNo();
                            winSlot.height = channelItem.getType();
                            layout.slots.add(winSlot);
                        }
                    }

                    // Controller devices add their wall outputs (enabled true). Only the first 8
                    // such devices are queried. For later ones, continue also skips adding the
                    // layout, which drops any channel slots already collected.
                    if ((device.getFlags() & JNIDevInfo.JNI_FLAG_CONTROLLER) > 0) {
                        if (videoDevCnt >= 8) {
                            continue;
                        }

                        videoDevCnt++;

                        try {
                            // Entries for the current wall become the slots added below; if this
                            // call throws, the outer catch skips them and only channel slots
                            // remain.
                            JNIWallCfg[] wallCfg = AppState.getInstance().getBusiness().getDevAllWallCfg(devObj, channelList.wallId);

                            ArrayList<JNIWallCfg> wallCfgList = new ArrayList<>();
                            // For multWall devices, enabled outputs on walls 1 to 16 other than the
                            // current one are gathered. Each wall is read separately, so one
                            // failure does not stop the rest.
                            if (device.getMultWall() == 1) {
                                // Every wall from 1 to 16 except the current one is read, which is
                                // up to 15 extra device calls per device.
                                for (int tmpWallId = 1; tmpWallId <= 16; tmpWallId++) {
                                    if (tmpWallId == channelList.wallId) {
                                        continue;
                                    }

                                    try {
                                        JNIWallCfg[] tmpWallCfg = AppState.getInstance().getBusiness().getDevAllWallCfg(devObj, tmpWallId);

                                        if (ListUtils.isEmpty(tmpWallCfg)) {
                                            continue;
                                        }

                                        for (JNIWallCfg one : tmpWallCfg) {
                                            if (one.enable == 1) {
                                                wallCfgList.add(one);  // 收集其他电视墙上已启用的输出
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("VideoWallCfgModel", "Other wall getDevAllWallCfg err=" + e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Each output enabled on another wall marks the first current-wall
                            // entry with the same outputType and outputNo as enabled. For example,
                            // if type 2 number 4 is enabled on wall 3 while wall 1 is being
                            // viewed, that entry's slot gets winId 1 and addOutput refuses it.
                            for (JNIWallCfg one : wallCfgList) {
                                // When the current wall has no entries, there is nothing to mark.
                                if (ListUtils.isEmpty(wallCfg)) {
                                    break;
                                }

                                for (JNIWallCfg two : wallCfg) {
                                    if (one.outputType == two.outputType &&
                                            one.outputNo == two.outputNo) {
                                        two.enable = 1;   // 将已绑定到非当前电视墙上的输出标记为使用
                                        break;
                                    }
                                }
                            }

                            if (!ListUtils.isEmpty(wallCfg)) {
                                for (JNIWallCfg cfg : wallCfg) {
                                    WinSlot winSlot = new WinSlot();
                                    winSlot.enabled = true;
                                    // addOutput treats any winId above 0 as already in use.
                                    winSlot.winId = cfg.enable;
                                    winSlot.name = cfg.chanName;
                                    // top and height carry outputNo and outputType, which
                                    // bindOutput reads back to build the wall config.
                                    winSlot.top = cfg.outputNo;
                                    winSlot.height = cfg.outputType;
                                    layout.slots.add(winSlot);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("VideoWallCfgModel", "getDevAllWallCfg err=" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    if (layout.slots.size() > 0) {  // 空输出则不显示该解码器
                        devices.add(layout);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Exceptions are only logged, so the callback always gets onResult, possibly with
                // an empty list.
                callback.onResult(devices);
            }
        });
    }

    /**
     * Binds the slot at a 1-based row and column of the local wall. Enabled slots, which
     * loadDevices builds from device wall configs, are written with setDevWallCfg and give mode 1;
     * other slots, built from output channels, go through bindOutChan and give mode 0. A zero
     * result fills output for onResult, and any other result goes to onFailure as the error code.
     */
    @Override
    public void bindOutput(final int row, final int col, final Device device, final WinSlot slot, final ItemListener<JNIOutputCfg> outputClbck) {
        AsyncRunner.execute(new TaskCallback() {
            // These task fields carry the background result into onFinished.
            int result = 0;
            JNIOutputCfg output = new JNIOutputCfg();

            @Override
            public void runInBackground() {
                JNIDevObj devObj = new JNIDevObj(device);
                WallInfo channelList = AppState.getInstance().getLocalWall();
                int userId = AppState.getInstance().getUserId();
                if (slot.enabled) {
                    JNIWallCfg wallCfg = new JNIWallCfg();
                    wallCfg.enable = 1;
                    wallCfg.chanName = slot.name;
                    wallCfg.outputNo = slot.top;
                    wallCfg.outputType = slot.height;
                    wallCfg.row = row;
                    wallCfg.column = col;

                    // Writes the entry into the current wall's device config at the given 1-based
                    // row and column; its return code becomes the task result.
                    int wallRet = AppState.getInstance().getBusiness().setDevWallCfg(devObj, channelList.wallId, wallCfg);
                    this.result = wallRet;
                    if (wallRet == 0) {
                        output.mode = 1;
                        output.row = row;
                        output.col = col;
                        output.chanName = wallCfg.chanName;
                        output.devName = device.getName();
                        output.chan = wallCfg.outputNo;
                        // slot.top holds the output number here, so the LED query is for the
                        // output being bound.
                        int isLed = AppState.getInstance().getBusiness().isLedOutput(devObj, slot.top);
                        output.isLed = isLed;
                    }
                } else {
                    int wallRet = AppState.getInstance().getBusiness().bindOutChan(
                            channelList.wallId, row, col, devObj, slot.top, slot.height, device.getName(), slot.name);
                    this.result = wallRet;
                    if (wallRet == 0) {
                        output.mode = 0;
                        output.row = row;
                        output.col = col;
                        output.chanName = slot.name;
                        output.devName = device.getName();
                        output.chan = slot.top;

                        // Only the bindOutChan path is recorded. The position is stored zero-based
                        // with the slot's channel id, and bindOutputChannels replays these records
                        // on the next load.
                        WallOutput bound = new WallOutput(userId, channelList.wallId, row - 1, col - 1, slot.left);
                        // For example, row 2, column 3 is stored as row 1, column 2.
                        AppState.getInstance().getWallManager().updateWallOutput(bound);
                        Log.i("VideoWallCfgModel", "setVideoWallOutput userId:" + userId + " wallId:" + channelList.wallId + " row:" + row + " col:" + col);
                    }
                }
            }

            @Override
            public void onFinished() {
                if (this.result == 0) {
                    outputClbck.onResult(output);
                } else {
                    outputClbck.onFailure(this.result);
                }
            }
        });
    }

    /**
     * Removes a cell according to its mode. Mode 1 deletes the device wall config at the 1-based
     * row and column and returns that call's code. Any other mode makes no device call, overwrites
     * the saved record with outputId 0 and always succeeds; bindOutputChannels then leaves that
     * cell unbound on the next loadOutputs.
     */
    @Override
    public void deleteOutput(final JNIOutputCfg output, final ItemListener<Integer> callback) {
        AsyncRunner.execute(new TaskCallback() {
            int result = 0;

            @Override
            public void runInBackground() {
                int row = output.row;
                int col = output.col;
                WallInfo channelList = AppState.getInstance().getLocalWall();
                int userId = AppState.getInstance().getUserId();
                if (output.mode == 1) {
                    result = AppState.getInstance().getBusiness().delDevWallCfg(channelList.wallId, output.row, output.col);
                    Log.i("VideoWallCfgModel", "delDevWallCfg result:" + this.result + " userId:" + userId + " wallId:" + channelList.wallId + " row:" + row + " col:" + col);
                } else {
                    result = 0;
                    WallOutput bounds = new WallOutput(userId, channelList.wallId, row - 1, col - 1, 0);
                    AppState.getInstance().getWallManager().updateWallOutput(bounds);
                    Log.i("VideoWallCfgModel", "delOutput userId:" + userId + " wallId:" + channelList.wallId + " row:" + row + " col:" + col);
                }
            }


            @Override
            public void onFinished() {
                if (result == 0) {
                    // Success always reports 0 rather than a cell position.
                    callback.onResult(0);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }

    @Override
    public void loadOutputs(final ItemListener<ArrayList<JNIOutputCfg>> callback) {
        // Cleared on the calling thread before the task starts.
        outputs.clear();
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                WallInfo channelList = AppState.getInstance().getLocalWall();
                Log.i("VideoWallCfgModel", "wallId:" + channelList.wallId + " col:" + channelList.col + " row:" + channelList.row);
                // Builds row times col placeholders in row-major order: with col 3, i = 4 gives
                // row 4 / 3 + 1 = 2 and column 4 % 3 + 1 = 2.
                for (int i = 0; i < channelList.row * channelList.col; i++) {
                    JNIOutputCfg outputCfg = new JNIOutputCfg();
                    outputCfg.mode = 5;
                    outputCfg.row = i / channelList.col + 1;
                    outputCfg.col = i % channelList.col + 1;
                    outputs.add(outputCfg);
                }

                // The wall size is sent before the bind steps below, which address cells inside
                // it.
                AppState.getInstance().getBusiness().setWallSize(channelList.wallId, channelList.row, channelList.col);

                bindOutputChannels(channelList.wallId, channelList.row, channelList.col);
                // Platform binding runs after the channel replay and before the wall config is
                // read.
                bindDevicesToPlatforms(channelList.wallId);

                JNIOutputCfg[] wallCfg = null;
                try {
                    // 获取失败时保持默认的空输出
                    wallCfg = AppState.getInstance().getBusiness().getAllWallCfg(channelList.wallId);
                } catch (Exception e) {
                    Log.e("VideoWallCfgModel", "catch getAllVideoWallCfg ret=" + e.getMessage());
                }

                if (wallCfg != null) {
                    for (JNIOutputCfg cfg : wallCfg) {
                        // This is the inverse of the placeholder layout: row 2, column 2 on a
                        // 3-column wall gives index (2 - 1) * 3 + 2 - 1 = 4, and the configured
                        // entry replaces that placeholder.
                        int index = (cfg.row - 1) * channelList.col + cfg.col - 1;
                        outputs.set(index, cfg);
                    }
                }
            }

            @Override
            public void onFinished() {
                // There is no failure path: onResult always gets the list, with placeholders
                // wherever nothing was read.
                callback.onResult(outputs);
            }
        });
    }
}
