/*
 * Sits between the configuration screen and its model: each action goes to a VideoWallCfgModel
 * created in the constructor, and model callbacks become view updates or failure toasts with
 * ErrorHelper messages. The loading indicator is dismissed on every outcome. The output selected
 * on screen is kept here, and both deleteOutput and addOutput act on it, so setSelectedOutput must
 * be called first. addOutput checks the chosen slot against the device's other slots before
 * binding it at the selected cell.
 */
package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIOutputCfg;

import app.model.WallInfo;
import app.model.win.SceneLayout;
import app.model.win.WinSlot;
import app.wall.model.Device;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;

public class VideoWallCfgPresenter implements VideoWallPresenter {
    /**
     * Stays null until the screen selects a cell.
     */
    private JNIOutputCfg selectedOutput = null;
    private VideoWallModel model;
    private VideoWallView view;

    public VideoWallCfgPresenter(VideoWallView view) {
        this.model = new VideoWallCfgModel();
        this.view = view;
    }

    @Override
    public void setWall(WallInfo info) {
        this.model.saveWall(info);
    }

    @Override
    public boolean hasVideoWallDevice() {
        boolean hasVideoWall = false;
        for (Device device : AppState.getInstance().getDevices()) {
            // Any multWall device counts, whatever its type.
            if (device.getMultWall() == 1) {
                hasVideoWall = true;
                break;
            }
        }
        return hasVideoWall;
    }

    @Override
    public void setSelectedOutput(JNIOutputCfg outputCfg) {
        this.selectedOutput = outputCfg;
    }

    @Override
    public void deleteOutput() {
        this.model.deleteOutput(this.selectedOutput, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer resId) {
                // Mode 5 is the empty-cell value the screen checks, so a later tap on this cell
                // opens the output dialog again.
                selectedOutput.mode = 5;
                view.showOutputRemoved(resId);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                String mesg = ErrorHelper.getErrMessage(errCode);
                ToastUtils.showFail(mesg);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void addOutput(SceneLayout device, final WinSlot slot) {
        // A winId above 0 is the in-use marker that loadDevices sets.
        if (slot.winId > 0) {
            ToastUtils.showWarnResource(R.string.hint_output_is_in_video_wall);
            LoadingManager.dismiss();
            return;
        }

        // For SDK type 28, any slot already in use blocks adding another.
        if (device.config.getSdkType() == 28) {
            for (WinSlot slotTmp : device.slots) {
                if (slotTmp.winId != 0) {
                    ToastUtils.showWarnResource(R.string.hint_dvr_one_output_ability);
                    LoadingManager.dismiss();
                    return;
                }
            }
        }

        // Height 2 on SDK type 1, or height 3 on any device, is refused when an in-use slot of
        // height 2 or 3 has the same top minus width.
        if ((device.config.getSdkType() == 1 && slot.height == 2) || slot.height == 3) {
            for (WinSlot slotTmp : device.slots) {
                if (slotTmp.winId == 0) {
                    continue;
                }
                // Example: a slot with top 5 and width 1 gives 4; an in-use slot of height 2 with
                // top 6 and width 2 also gives 4, so the add is refused.
                if ((slotTmp.height == 2 || slotTmp.height == 3) && (slotTmp.top - slotTmp.width == slot.top - slot.width)) {
                    ToastUtils.showWarnResource(R.string.hint_output_exist_ability);
                    LoadingManager.dismiss();
                    return;
                }
            }
        }

        // Binds at the selected cell; on success the cell is refreshed and the output dialog is
        // closed.
        this.model.bindOutput(selectedOutput.row, selectedOutput.col, device.config, slot, new ItemListener<JNIOutputCfg>() {
            @Override
            public void onResult(JNIOutputCfg output) {
                view.showOutputUpdated(output);
                view.reloadWall();
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                String mesg = ErrorHelper.getErrMessage(errCode);
                ToastUtils.showFail(mesg);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void loadOutputs() {
        this.model.loadOutputs(new ItemListener<ArrayList<JNIOutputCfg>>() {
            @Override
            public void onResult(ArrayList<JNIOutputCfg> outputCfgs) {
                view.showOutputs(outputCfgs);
                // Columns are applied after the items, so the grid's column count matches the
                // wall's col.
                view.applyColumnCount();
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                String mesg = ErrorHelper.getErrMessage(errCode);
                ToastUtils.showFail(mesg);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void loadDevices() {
        this.model.loadDevices(new ItemListener<ArrayList<SceneLayout>>() {
            @Override
            public void onResult(ArrayList<SceneLayout> devices) {
                // Passes the loaded layouts to the open output dialog.
                view.showDevices(devices);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                String mesg = ErrorHelper.getErrMessage(errCode);
                ToastUtils.showFail(mesg);
                LoadingManager.dismiss();
            }
        });
    }
}
