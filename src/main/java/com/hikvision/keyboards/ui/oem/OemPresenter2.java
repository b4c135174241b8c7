package com.hikvision.keyboards.ui.oem;

import android.text.TextUtils;
import android.util.Log;

import lib.base.core.bean.PtzCommand;
import lib.base.core.bean.SubWindow;
import lib.base.core.util.NetworkUtil;
import lib.base.core.util.PtzKeyUtil;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppManager;
import com.hikvision.keyboards.ui.base.BasePresenter;
import com.hikvision.keyboards.ui.base.RequestCallback;
import com.hikvision.keyboards.ui.widget.LoadingDialog;
import com.hikvision.keyboards.ui.widget.ToastUtil;

/**
 * oem预览控制
 */
public class OemPresenter2 extends BasePresenter implements IOemPresenter {
    private IOemModel model;
    private IOemView view; //操作同时,需要更新界面信息

    /**
     * An empty string means no monitor is selected. Most commands refuse to run until one is.
     */
    private String monitorId = ""; //当前选中的监视器
    /**
     * Defaults to 1 and goes back to 1 whenever the monitor changes.
     */
    private int windowIndex = 1;
    /**
     * "0" means the window is not playing. This holds a channel or group number as text.
     */
    private String subWinIndex = "0";
    /**
     * True when subWinIndex holds a group number. Set by playGroup and by selecting a window whose
     * play mode is 2.
     */
    private boolean inGroup = false; //当前显示描述是通道还是组

    public OemPresenter2(IOemView view) {
        this.view = view;
        model = new OemModel();
    }

    @Override
    public void selectMonitor(String id) {
        // Every early exit also dismisses the loading dialog so it never stays on screen.
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(id)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.panel_value_empty);
            return;
        } else if (Integer.parseInt(id) < 0) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.matrix_mon_id_invalid);
            return;
        }

        // Monitor "0" clears the selection and the windows.
        if (TextUtils.isEmpty(id) || Integer.parseInt(id) == 0) {
            monitorId = "";
            windowIndex = 1;
            subWinIndex = "0";
            view.showMonitorId("");
            view.resetWindows();
        }

        // Only a different monitor resets the window to 1 and the sub-window to "0". Reselecting
        // the same monitor keeps the current window.
        if (!monitorId.equals(id)) {
            monitorId = id;
            windowIndex = 1;
            subWinIndex = "0";
            view.showMonitorId(id);
            view.resetWindows();
        }
        LoadingDialog.dismiss();
    }

    @Override
    public void changePage(boolean next) {
        // The current window is reselected with sub-window "0" before the page change is
        // requested.
        model.selectWindow(monitorId, windowIndex, "0");
        model.changePage(next, new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer entity) {
                LoadingDialog.dismiss();
                view.onPageChanged();
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    @Override
    public void selectSubWindow(SubWindow win, String id) {
        windowIndex = win.windowIndex;
        // Kept as a string because every model command takes the sub-window index as text.
        subWinIndex = "" + win.playId;
        // 播放模式2表示窗口显示的是组
        inGroup = (win.playMode == 2);

        view.setRecordState(win.recording);
        Log.v("setSelectSubWin --> ", win.toString());
        // A group window is selected with sub-window "0". The playId is still kept in subWinIndex
        // for later commands.
        if (!inGroup) {
            AppManager.getInstance().getJniBusiness().oemSelectWin(
                    monitorId,
                    windowIndex,
                    subWinIndex
            );
        }else {
            AppManager.getInstance().getJniBusiness().oemSelectWin(
                    monitorId,
                    windowIndex,
                    "0"
            );
        }
    }

    /**
     * Maps a keypad key to a PTZ command for the playing channel in the selected window.
     */
    @Override
    public void controlPtzByKey(int keyW, int keyL, int id) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_group_not_support);
            return;
        }

        PtzCommand data = PtzKeyUtil.toCommand(keyW, keyL, id);
        // Keys with no PTZ mapping end quietly, without a toast.
        if (data == null) {
            LoadingDialog.dismiss();
            return;
        }

        // Key control sends only a speed, with the other two parameters fixed at 0.
        model.ptzControl(monitorId, windowIndex, subWinIndex, data.command, data.speed, 0,  0, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                view.onPtzResult(false);
            }

            @Override
            public void onSuccess(Integer entity) {
                LoadingDialog.dismiss();
                view.onPtzResult(true);
            }
        });
    }

    @Override
    public void controlPtz(PtzCommand spec) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_group_not_support);
            return;
        } else if (spec == null) {
            LoadingDialog.dismiss();
            return;
        }

        model.ptzControl(monitorId, windowIndex, subWinIndex, spec.command, spec.firstParam, spec.secondParam, spec.thirdParam, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                view.onPtzResult(false);
            }

            @Override
            public void onSuccess(Integer entity) {
                LoadingDialog.dismiss();
                view.onPtzResult(true);
            }
        });
    }

    /**
     * next == 0 steps forward and any other value steps back. The step keeps the current channel
     * or group mode.
     */
    @Override
    public void switchChannel(int next) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        }

        // Starting at Integer.MAX_VALUE means stepping back from an empty, "0" or 1 sub-window
        // jumps to MAX_VALUE rather than 0. Examples: "5" gives 6 forward and 4 back; "1" back
        // gives MAX_VALUE; MAX_VALUE forward wraps to 1.
        int target = Integer.MAX_VALUE;
        int value = 0;
        if (!TextUtils.isEmpty(subWinIndex)) {
            // A non-numeric subWinIndex throws NumberFormatException here.
            value = Integer.parseInt(subWinIndex);
        }

        if (next == 0) {
            // Checked before adding 1 because MAX_VALUE + 1 would overflow to a negative value. An
            // empty index gives 0 + 1 = 1.
            if (subWinIndex.equals(String.valueOf(Integer.MAX_VALUE))) {
                target = 1;
            }else {
                target = value + 1;
            }
        }else {
            if (!TextUtils.isEmpty(subWinIndex) && !subWinIndex.equals("0") && Integer.parseInt(subWinIndex) != 1) {
                target = value - 1;
            }
        }

        // 2: 组, 1: 通道
        int mode = inGroup? 2 :
                1;
        // The callback needs an effectively final copy because target is reassigned above.
        int finalTarget = target;
        model.sendCommand(monitorId, windowIndex, "" + target, mode, 0,
                new RequestCallback<Integer>() {
                    @Override
                    public void onFailure(int code) {
                        LoadingDialog.dismiss();
                        ToastUtil.showErrorMessage(com.hikvision.keyboards.app.ErrorCodeUtil.getErrorMessage(code));
                    }

                    @Override
                    public void onSuccess(Integer entity) {
                        // Switching the source clears the recording indicators for this window.
                        view.setRecordState(false);
                        view.setWindowRecord(windowIndex, false);
                        // The index only advances once the device accepts the switch. On failure
                        // it stays unchanged.
                        subWinIndex = "" + finalTarget;
                        if (inGroup) {
                            view.showGroup(Integer.parseInt(subWinIndex), windowIndex);
                        } else {
                            view.showChannel(Integer.parseInt(subWinIndex), windowIndex);
                        }
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Override
    public void playChannel(String id) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(id)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.panel_value_empty);
            return;
        }

        model.sendCommand(monitorId, windowIndex, id, 1, 0, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                ToastUtil.showErrorMessage(com.hikvision.keyboards.app.ErrorCodeUtil.getErrorMessage(code));
            }

            @Override
            public void onSuccess(Integer entity) {
                // Marks the window as showing a channel. id must be numeric or parseInt throws.
                subWinIndex = id;
                inGroup = false;
                view.setRecordState(false);
                view.setWindowRecord(windowIndex, false);
                view.showChannel(Integer.parseInt(id), windowIndex);
                LoadingDialog.dismiss();
            }
        });

    }

    @Override
    public void playGroup(String group) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(group)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.panel_value_empty);
            return;
        }

        model.sendCommand(monitorId, windowIndex, group, 2, 0, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                ToastUtil.showErrorMessage(com.hikvision.keyboards.app.ErrorCodeUtil.getErrorMessage(code));
            }

            @Override
            public void onSuccess(Integer entity) {
                // From here on subWinIndex holds a group number, and PTZ, recording and capture
                // are refused.
                subWinIndex = group;
                inGroup = true;
                view.setRecordState(false);
                view.setWindowRecord(windowIndex, false);
                view.showGroup(Integer.parseInt(group), windowIndex);
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Recording applies only to a playing channel, not to a group.
     */
    @Override
    public void setRecord(boolean set) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_group_not_support);
            return;
        }

        model.sendCommand(monitorId, windowIndex, subWinIndex, 4,
                set? 0 : 1, new RequestCallback<Integer>() {
                    @Override
                    public void onFailure(int code) {
                        LoadingDialog.dismiss();
                        ToastUtil.showError(R.string.operate_err);
                    }

                    @Override
                    public void onSuccess(Integer entity) {
                        LoadingDialog.dismiss();
                        view.setWindowRecord(windowIndex, set);
                        view.setRecordState(set);
                        ToastUtil.showSuccess(set? R.string.record_start : R.string.record_stop);
                    }
                });
    }

    /**
     * Capture has the same preconditions as recording. Success and failure only produce a toast.
     */
    @Override
    public void capture() {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.window_group_not_support);
            return;
        }

        model.sendCommand(monitorId, windowIndex, subWinIndex, 3, 0, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                ToastUtil.showError(R.string.capture_fail);
            }

            @Override
            public void onSuccess(Integer entity) {
                LoadingDialog.dismiss();
                ToastUtil.showSuccess(R.string.capture_success);
            }
        });
    }

    @Override
    public void setSplitMode(int divide) {
        if (!NetworkUtil.isConnected()) {
            ToastUtil.showInfo(R.string.err_local_net_fail);
            LoadingDialog.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingDialog.dismiss();
            ToastUtil.showInfo(R.string.ivms_mon_empty);
            return;
        } else if (divide != 1 && divide != 4 && divide != 6 && divide != 8 &&
        divide != 9 && divide != 16) {
            LoadingDialog.dismiss();
            ToastUtil.showError(R.string.err_jni_err_data);
            return;
        }

        model.sendCommand(monitorId, windowIndex, subWinIndex, 5,
                divide, new RequestCallback<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingDialog.dismiss();
                ToastUtil.showErrorMessage(com.hikvision.keyboards.app.ErrorCodeUtil.getErrorMessage(code));
            }

            @Override
            public void onSuccess(Integer entity) {
                // The view only changes after the device confirms the new split.
                view.showSplitMode(divide);
                LoadingDialog.dismiss();
            }
        });
    }
}
