/*
 * Keeps the selected monitor, the 1-based sub-window and the PTZ camera as state, and turns view
 * actions into MatrixApi calls. A monId of 0 or below means no monitor has been chosen yet. In
 * that state selectCam only sets the PTZ camera, and setMultiMon and switchWallPage refuse with a
 * warning. Each API result updates that state and the view, and then points the PTZ device at
 * camId. Every exit path of the panel actions dismisses the loading indicator that the activity
 * showed before the call.
 */
package com.hikvision.keyboards.ui.matrix;

import android.hikvision.padsdk.JNIDevObj;
import android.text.TextUtils;

import app.util.CallerLog;
import app.util.NetUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

public class MatrixPresenterImpl implements MatrixPresenter {

    private MatrixView view;
    private MatrixApi api;
    /**
     * -1 until selectMon succeeds; switchWallPage, setMultiMon and the monitor branch of selectCam
     * read it.
     */
    private int monId = -1;
    /**
     * 1-based; selectMon and setMultiMon reset it to 1, setSubWin sets it from a tap, and
     * selectCam uses index subWinIndex - 1 into the channel list.
     */
    private int subWinIndex = -1;
    /**
     * The camera the PTZ device is pointed at; -1 means none.
     */
    private int camId = -1;

    public MatrixPresenterImpl(MatrixView view) {
        this.view = view;
        this.api = new MatrixApiImpl();
    }

    @Override
    public void selectMon(String value) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(value)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }
        // The value must be all digits; a non-numeric entry throws NumberFormatException here.
        final int mon = Integer.parseInt(value);
        CallerLog.logInfoIfEnabled("mon --> " + mon);
        api.getMonitorCams(mon, new ItemListener<List<Integer>>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.matrix_mon_id_invalid);
            }

            @Override
            public void onResult(List<Integer> results) {
                // Monitor state changes only on success, so an invalid number leaves the previous
                // monitor selected.
                view.showMonitorId(mon);
                monId = mon;
                subWinIndex = 1;
                JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
                if (results != null && results.size() >= 1) {
                    view.showSubWinChannels(results);
                    // The first window's channel becomes the PTZ target; for example [0, 5] gives
                    // camId -1, because window 1 is empty.
                    if (results.get(0) > 0) {
                        camId = results.get(0);
                        CallerLog.logInfoLocated("getMagMonCam mCamId --> " + camId);
                    } else {
                        camId = -1;
                    }
                    api.setPtzDevice(deviceObj, camId, null);

                }
                LoadingManager.dismiss();
            }
        });

    }

    @Override
    public void selectCam(String value) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(value)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }
        final int cam = Integer.parseInt(value);
        CallerLog.logInfoIfEnabled("cam --> " + cam);
        // Without a monitor, a camera number only selects the PTZ target and is shown in window 1,
        // and 0 is rejected as invalid.
        if (monId <= 0) {
            if (cam == 0) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.input_chan_invalid);
                return;
            }
            JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
            api.setPtzDevice(deviceObj, cam, new ItemListener<Integer>() {
                @Override
                public void onFailure(int code) {
                    LoadingManager.dismiss();
                    ToastUtils.showFail(ErrorHelper.getErrMessage(code));
                }

                @Override
                public void onResult(Integer result) {
                    // camId changes only after the device accepts the camera, so a failure keeps
                    // the previous target.
                    camId = cam;
                    LoadingManager.dismiss();
                    view.setWinChannel(cam, 1);
                }
            });
        } else {
            api.switchMonitorCam(monId, subWinIndex, cam, new ItemListener<List<Integer>>() {
                @Override
                public void onFailure(int errCode) {
                    LoadingManager.dismiss();
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }

                @Override
                public void onResult(List<Integer> chans) {
                    JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
                    LoadingManager.dismiss();
                    if (chans != null) {
                        view.showCycleChannels(chans);
                    }
                    // Camera 0 clears the window, so the PTZ target is set to 0 and camId is left
                    // unchanged.
                    if (cam == 0) {
                        api.setPtzDevice(deviceObj, cam, null);
                    } else {
                        // With one channel the entered camera becomes the target. With several,
                        // the target is the channel in the current sub-window; for example
                        // subWinIndex 3 and [4, 9, 12, 0] give 12. An empty list keeps the old
                        // camId.
                        if (chans != null && chans.size() == 1) {
                            camId = cam;
                        } else if (chans != null && chans.size() > 1) {
                            camId = chans.get(subWinIndex - 1);
                        }
                        api.setPtzDevice(deviceObj, camId, null);
                    }
                }
            });
        }
    }

    @Override
    public void setSubWin(int winIndex, String value) {
        subWinIndex = winIndex;
        // This local camId hides the field until the assignment below; empty text gives camera 0.
        int camId = 0;
        if (!TextUtils.isEmpty(value)) {
            // Drops the first four characters of the label and parses the trimmed rest, so the
            // label must have that prefix followed by a number.
            String lastStr = value.substring(4, value.length()).trim();
            CallerLog.logInfoLocated("setSelectSubWin lastStr --> " + lastStr);
            camId = Integer.parseInt(lastStr);
        }
        this.camId = camId;
        JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
        api.setPtzDevice(deviceObj, this.camId, null);
    }

    @Override
    public void setMultiMon(String value) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(value)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }
        // Changing the layout needs a monitor, so this is refused until selectMon has succeeded.
        if (monId <= 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        CallerLog.logInfoIfEnabled("setMatrixMonMulti multi --> " + value);
        final int win = Integer.parseInt(value);
        api.setMultiWindow(monId, win, new ItemListener<List<Integer>>() {
            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }

            @Override
            public void onResult(List<Integer> results) {
                subWinIndex = 1;
                JNIDevObj deviceObj = AppState.getInstance().getDeviceObject();
                if (results != null) {
                    view.showCycleChannels(results);
                    // The API reports success only with a non-empty list, so element 0 exists
                    // here; a non-positive first channel leaves no PTZ target (-1).
                    if (results.get(0) > 0) {
                        camId = results.get(0);
                    } else {
                        camId = -1;
                    }
                    api.setPtzDevice(deviceObj, camId, null);
                }
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void logout(boolean isCleanPsd) {
        // Releases the PTZ device before the platform is unbound.
        api.setPtzDevice(null, 0, null);
        api.clearPassword(isCleanPsd, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errCode) {
            }

            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.navigateToLogin();
            }
        });
    }

    @Override
    public void switchWallPage(int cmd) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (monId <= 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        // Sends the current sub-window and camera with cmd, where 0 is next and 1 is last as the
        // activity sends them.
        api.switchNextPrev(monId, subWinIndex, camId, cmd, new ItemListener<Integer>() {
            @Override
            public void onFailure(int code) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }

            @Override
            public void onResult(Integer result) {
                AppState.getInstance().getDeviceObject();
                // The returned channel is shown in the current sub-window.
                view.setWinChannel(result, subWinIndex);
                LoadingManager.dismiss();
            }
        });
    }

}
