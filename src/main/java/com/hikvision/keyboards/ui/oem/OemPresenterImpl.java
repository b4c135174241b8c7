/*
 * Presents an OEM preview screen. It holds the selected monitor, window number, channel-or-group
 * value and a group flag, checks each user action against them, sends the command through an
 * OemRequest model, and updates the OemView from the model's callbacks. inputNumber sets or clears
 * the monitor and selectWin sets the window, so both must run before the command methods pass
 * their guards. Every early return and every model callback dismisses the loading indicator;
 * selectWin calls neither.
 */
package com.hikvision.keyboards.ui.oem;

import android.text.TextUtils;
import android.util.Log;

import app.model.MultiWinItem;
import app.model.WindowSpec;
import app.util.KeyInfoFactory;
import app.util.NetUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * oem预览控制
 */
public class OemPresenterImpl extends BaseLayer implements OemPresenter {
    /**
     * Created by the constructor; all server commands go through it, and results come back through
     * ItemListener callbacks.
     */
    private OemRequest model;
    private OemView view; //操作同时,需要更新界面信息

    /**
     * Empty means no monitor is chosen, and every command method except logout refuses to run
     * while it is empty.
     */
    private String monitorId = ""; //当前选中的监视器
    /**
     * Starts at 1 and goes back to 1 whenever the monitor is cleared or changed; selectWin sets it
     * to the chosen window's number.
     */
    private int windowIndex = 1;
    /**
     * Holds a channel number or a group number, depending on inGroup; empty or "0" means the
     * window is not playing, which blocks PTZ, record and capture.
     */
    private String subWinIndex = "0";
    /**
     * Set by selectWin from the window type and by groupClick/setMonitor on success; when true,
     * PTZ, record and capture are refused.
     */
    private boolean inGroup = false; //当前显示描述是通道还是组

    public OemPresenterImpl(OemView view) {
        this.view = view;
        model = new OemRequestImpl();
    }

    @Override
    public void inputNumber(String id) {
        // Guards run in order: network, empty input, negative value. A non-numeric id makes
        // Integer.parseInt throw NumberFormatException out of this method.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(id)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        } else if (Integer.parseInt(id) < 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.matrix_mon_id_invalid);
            return;
        }

        // Zero clears the selection, e.g. "0" empties the monitor text and windows. A different id
        // switches monitors and resets window and channel; the same id, e.g. "3" while "3" is
        // selected, changes nothing.
        if (TextUtils.isEmpty(id) || Integer.parseInt(id) == 0) {
            monitorId = "";
            windowIndex = 1;
            subWinIndex = "0";
            view.showMonitorText("");
            view.clearWindows();
        } else if (!monitorId.equals(id)) {
            monitorId = id;
            windowIndex = 1;
            subWinIndex = "0";
            inGroup = false;
            view.showMonitorText(id);
            view.clearWindows();
        }
        LoadingManager.dismiss();
    }

    @Override
    public void logout(boolean next) {
        // Sends PTZ mode "0" for the current monitor and window before logging out; there is no
        // monitor guard here, so it is sent even when monitorId is empty.
        model.setPtzMode(monitorId, windowIndex, "0");
        model.logoutOemServer(next, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer entity) {
                LoadingManager.dismiss();
                view.onLogout();
            }

            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }
        });
    }

    @Override
    public void selectWin(MultiWinItem win, String id) {
        // Only local state and the record indicator change here; no loading indicator is dismissed
        // and no network check is made.
        windowIndex = win.num;
        subWinIndex = "" + win.chan;
        // 播放模式2表示窗口显示的是组
        inGroup = (win.type == 2);

        view.setRecordState(win.recording);
        Log.v("setSelectSubWin --> ", win.toString());
        // For a group window the business call gets "0" as the sub-window, while subWinIndex keeps
        // the group value for later guards.
        if (!inGroup) {
            AppState.getInstance().getBusiness().oemSelectWin(
                    monitorId,
                    windowIndex,
                    subWinIndex
            );
        }else {
            AppState.getInstance().getBusiness().oemSelectWin(
                    monitorId,
                    windowIndex,
                    "0"
            );
        }
    }

    @Override
    public void ptzControl(int keyW, int keyL, int id) {
        // Same guard chain as updateState, setRecord and capture: network, monitor, playing
        // window, not a group.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_group_not_support);
            return;
        }

        // Maps the pressed key to a WindowSpec; null means the key has no mapping, so the call
        // just ends.
        WindowSpec data = KeyInfoFactory.createKeyInfo(keyW, keyL, id);
        if (data == null) {
            LoadingManager.dismiss();
            return;
        }

        // Passes the spec's row and col, with zeros in the two later slots; the result toggles the
        // view's audio control on success and off on failure.
        model.ctrlPtz(monitorId, windowIndex, subWinIndex, data.row, data.col, 0,  0, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                view.setAudioEnabled(false);
            }

            @Override
            public void onResult(Integer entity) {
                LoadingManager.dismiss();
                view.setAudioEnabled(true);
            }
        });
    }

    @Override
    public void updateState(WindowSpec spec) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_group_not_support);
            return;
        } else if (spec == null) {
            LoadingManager.dismiss();
            return;
        }

        // Unlike ptzControl, this passes spec.colSpan, spec.rowSpan and spec.flags, taken from the
        // caller's spec rather than a key mapping.
        model.ctrlPtz(monitorId, windowIndex, subWinIndex, spec.row, spec.colSpan, spec.rowSpan, spec.flags, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                view.setAudioEnabled(false);
            }

            @Override
            public void onResult(Integer entity) {
                LoadingManager.dismiss();
                view.setAudioEnabled(true);
            }
        });
    }

    @Override
    public void setMode(int next) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }

        // Integer.MAX_VALUE is the fallback target when stepping down is not allowed.
        int target = Integer.MAX_VALUE;
        int value = 0;
        if (!TextUtils.isEmpty(subWinIndex)) {
            value = Integer.parseInt(subWinIndex);
        }

        // next == 0 steps up: "5" gives 6, and "2147483647" wraps to 1 instead of overflowing. Any
        // other next steps down: "5" gives 4, while "1", "0" or empty leave the target at
        // Integer.MAX_VALUE.
        if (next == 0) {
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
        // Copied because target is reassigned above, and the anonymous listener can only capture
        // an effectively final local.
        int finalTarget = target;
        // Mode 2 targets a group and 1 a channel, matching groupClick and setMonitor; the trailing
        // 0 is the extra argument.
        model.winOperate(monitorId, windowIndex, "" + target, mode, 0,
                new ItemListener<Integer>() {
                    @Override
                    public void onFailure(int code) {
                        LoadingManager.dismiss();
                        ToastUtils.showFail(ErrorHelper.getErrMessage(code));
                    }

                    @Override
                    public void onResult(Integer entity) {
                        view.setRecordState(false);
                        view.setWinVisible(windowIndex, false);
                        // subWinIndex changes only after the server accepts, so a failure leaves
                        // the old channel or group in place.
                        subWinIndex = "" + finalTarget;
                        // A group result repositions the window and a channel result resizes it,
                        // the same split as groupClick and setMonitor.
                        if (inGroup) {
                            view.setWinPosition(Integer.parseInt(subWinIndex), windowIndex);
                        } else {
                            view.setWinSize(Integer.parseInt(subWinIndex), windowIndex);
                        }
                        LoadingManager.dismiss();
                    }
                });
    }

    @Override
    public void setMonitor(String id) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(id)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }

        // Mode 1 assigns a channel to the current window; the window does not need to be playing
        // first.
        model.winOperate(monitorId, windowIndex, id, 1, 0, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }

            @Override
            public void onResult(Integer entity) {
                // On success the window becomes a channel window, so inGroup is cleared and
                // recording is shown as stopped. A non-numeric id throws NumberFormatException
                // inside this callback.
                subWinIndex = id;
                inGroup = false;
                view.setRecordState(false);
                view.setWinVisible(windowIndex, false);
                view.setWinSize(Integer.parseInt(id), windowIndex);
                LoadingManager.dismiss();
            }
        });

    }

    @Override
    public void groupClick(String group) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(group)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }

        // Mode 2 assigns a group; on success the group number becomes subWinIndex and inGroup is
        // set.
        model.winOperate(monitorId, windowIndex, group, 2, 0, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }

            @Override
            public void onResult(Integer entity) {
                subWinIndex = group;
                inGroup = true;
                view.setRecordState(false);
                view.setWinVisible(windowIndex, false);
                view.setWinPosition(Integer.parseInt(group), windowIndex);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void setRecord(boolean set) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_group_not_support);
            return;
        }

        // Operation 4 with 0 starts recording (set true) and 1 stops it (set false).
        model.winOperate(monitorId, windowIndex, subWinIndex, 4,
                set? 0 : 1, new ItemListener<Integer>() {
                    @Override
                    public void onFailure(int code) {
                        LoadingManager.dismiss();
                        ToastUtils.showFailResource(R.string.operate_err);
                    }

                    @Override
                    public void onResult(Integer entity) {
                        LoadingManager.dismiss();
                        // Window visibility follows the new recording state, e.g. set true makes
                        // the window's indicator visible.
                        view.setWinVisible(windowIndex, set);
                        view.setRecordState(set);
                        ToastUtils.showSuccessResource(set? R.string.record_start : R.string.record_stop);
                    }
                });
    }

    @Override
    public void capture() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (TextUtils.isEmpty(subWinIndex) || subWinIndex.equals("0")) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_not_playing);
            return;
        } else if (inGroup) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.window_group_not_support);
            return;
        }

        // Operation 3 on the playing channel; only toasts follow, and no local state changes.
        model.winOperate(monitorId, windowIndex, subWinIndex, 3, 0, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.capture_fail);
            }

            @Override
            public void onResult(Integer entity) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.capture_success);
            }
        });
    }

    @Override
    public void setDivideMode(int divide) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        } else if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        } else if (divide != 1 && divide != 4 && divide != 6 && divide != 8 &&
        divide != 9 && divide != 16) {
            LoadingManager.dismiss();
            ToastUtils.showFailResource(R.string.err_jni_err_data);
            return;
        }

        // Operation 5 carries the layout count as its extra argument; no playing window is needed,
        // so subWinIndex may be "0".
        model.winOperate(monitorId, windowIndex, subWinIndex, 5,
                divide, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }

            @Override
            public void onResult(Integer entity) {
                // The view's layout changes only after the server accepts the new split.
                view.setWinMode(divide);
                LoadingManager.dismiss();
            }
        });
    }
}
