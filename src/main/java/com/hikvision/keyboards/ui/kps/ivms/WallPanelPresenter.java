/*
 * Presenter for a video-wall control panel that turns view actions into asynchronous calls on an
 * IVMSRemoteApi model and pushes the results back to an IVMSView. Three ids form its shared state,
 * and most commands depend on them: the wall id is saved in preferences per device, the monitor id
 * is set by sendPanelInput, and the camera id is set by monitor lookup, selectCamera or
 * navigateWindow. Most actions first check the network, then the ids they need. On the first
 * missing one they show a warning toast, dismiss LoadingManager and return. Otherwise the model's
 * callbacks dismiss the loading indicator and update the view or show a toast.
 */
package com.hikvision.keyboards.ui.kps.ivms;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinInfo;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;
import android.util.Log;

import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.util.KeyInfoFactory;
import app.util.NetUtils;
import app.util.PrefsUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.BaseLayer;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

public class WallPanelPresenter extends BaseLayer implements IVMSPresenter {
    private IVMSView view;
    private IVMSRemoteApi model;
    /**
     * Holds the list from the last successful refreshWallStatus and is null before then;
     * selectScene and openCamera send their results to the view without replacing it.
     */
    private List<JNIWallResource> wallResources;
    /**
     * All three are numeric strings, and an empty string means nothing is selected. monitorId and
     * cameraId start null, which TextUtils.isEmpty treats the same as "". Changing the wall or
     * switching the scene resets the monitor and camera to "".
     */
    private String wallId,cameraId, monitorId;

    /**
     * The model is created here, not passed in. The wall id is restored from the preference whose
     * key is the device object's device and name joined by "_", so device D and name N read key
     * "D_N".
     */
    public WallPanelPresenter(IVMSView view) {
        this.view = view;
        model = new IvmsServiceImpl();
        JNIDevObj deviceObject = AppState.getInstance().getDeviceObject();
        String key = deviceObject.device + "_" + deviceObject.name;
        wallId = PrefsUtils.getString(key);
    }

    @Override
    public void refreshWallStatus() {
        // On success the wall id is read from preferences again, so any wall saved through
        // setSearchKeyword since construction is picked up before the view is told.
        model.loadWallResources(new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> result) {
                wallResources = result;
                view.updateTvWallList(result);
                view.updateCameraList(result);
                JNIDevObj deviceObject = AppState.getInstance().getDeviceObject();
                String key = deviceObject.device + "_" + deviceObject.name;
                wallId = PrefsUtils.getString(key);
                Log.v("3.tvWallId --> ",wallId);
                view.setTvWallId(wallId);
                // getWallDlp is only requested when a wall is known. Integer.parseInt throws
                // NumberFormatException if the stored value is not numeric.
                if(!TextUtils.isEmpty(wallId)){
                    AppState.getInstance().getBusiness().getWallDlp(Integer.parseInt(wallId),null,0);
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                ToastUtils.showFailResource(R.string.get_info_err);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void selectCamera(final String code) {
        // The checks run in a fixed order (network, wall, monitor, code), and the first one that
        // fails picks the toast; the camera id is not required because this call chooses it.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }

        if (TextUtils.isEmpty(code)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }

        model.queryWinPosition(wallId, monitorId, 1, code, new ItemListener<JNIWinPosition>() {
            @Override
            public void onResult(JNIWinPosition result) {
                // The code is parsed to decide the branch; "0" or "00" both give 0. That clears
                // the camera and stops playback with "0" whatever the query returned.
                if(Integer.parseInt(code)==0){//退出视频
                    cameraId = "";
                    view.showMonCamInfo(monitorId,"", "");
                    model.stopPlayback("0");
                }else {
                    // With a result, the shown camera is the channel of the first window's first
                    // cycle entry rather than the typed code. With a null result the typed code
                    // itself becomes the camera id. Either way stopPlayback receives the final
                    // camera id.
                    if (result != null) {
                        String chan = String.valueOf(result.winInfo[0].cycInfo[0].chan);
                        cameraId = chan;
                        String name = result.winInfo[0].cycInfo[0].name;
                        view.showMonCamInfo(monitorId, chan, name);
                    } else {
                        cameraId = code;
                        view.showMonCamInfo(monitorId, cameraId, "");
                    }
                    model.stopPlayback(cameraId);
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }


    @Override
    public void setSearchKeyword(String keyword) {
        AppState.getInstance().getBusiness().getWallDlp(Integer.parseInt(keyword),null,0);
        if (!wallId.equals(keyword)) {
            JNIDevObj deviceObject = AppState.getInstance().getDeviceObject();
            String key = deviceObject.device + "_" + deviceObject.name;
            PrefsUtils.putString(key,keyword);
            wallId = keyword;
            view.setTvWallId(wallId);
            model.stopPlayback("0");
            cameraId="";
            monitorId="";
            view.showMonCamInfo("","","");
        }
    }

    @Override
    public void sendCommand(WindowSpec windowSpec) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        if (TextUtils.isEmpty(cameraId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }

        if (windowSpec == null) {
            LoadingManager.dismiss();
            return;
        }

        model.setWindowPosition(windowSpec.row, windowSpec.rowSpan, windowSpec.colSpan, windowSpec.flags, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.setPanelEnabled(true);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                view.setPanelEnabled(false);
            }
        });
    }

    @Override
    public void moveWindow(int left, int top, int right) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        if (TextUtils.isEmpty(cameraId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }


        WindowSpec windowSpec = KeyInfoFactory.createKeyInfo(left, top, right);
        if (windowSpec == null) {
            LoadingManager.dismiss();
            return;
        }
        model.setWindowPosition(windowSpec.row, windowSpec.col, 0, 0, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.setPanelEnabled(true);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                view.setPanelEnabled(false);
            }
        });
    }

    @Override
    public void exitSession(boolean all) {
        // Playback is stopped before the divide request and is not restored if that request fails.
        // The view moves to the login screen only after setWallDivided succeeds, and a failure
        // leaves the user here with an error toast.
        model.stopPlayback("0");
        model.setWallDivided(all, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.navigateToLogin();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }

    @Override
    public void resetState() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (!TextUtils.isEmpty(cameraId)) {
            model.queryTvWallId(cameraId, new ItemListener<Integer>() {
                @Override
                public void onResult(Integer result) {
                    LoadingManager.dismiss();
                    ToastUtils.showSuccessResource(R.string.capture_success);
                }

                @Override
                public void onFailure(int errorCode) {
                    LoadingManager.dismiss();
                    ToastUtils.showFailResource(R.string.capture_fail);
                }
            });
        } else {
            LoadingManager.dismiss();
        }
    }


    @Override
    public void setWindowMode(int mode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        model.bindCamera(getTvWallId(), mode, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.ivms_switch_scene_success);
                model.stopPlayback("0");
                cameraId = "";
                monitorId = "";
                view.showMonCamInfo("", "", "");
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.ivms_switch_scene_fail);
            }
        });
    }


    @Override
    public void sendPanelInput(final String input) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(input)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }

        int mon = Integer.parseInt(input);
        if (mon < 1) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.matrix_mon_id_invalid);
            return;
        }

        model.getWinPosition(wallId, input, 1, new ItemListener<JNIWinPosition>() {
            @Override
            public void onResult(JNIWinPosition result) {
                // This branch assumes the result holds at least one window with at least one cycle
                // entry.
                LoadingManager.dismiss();
                monitorId = input;
                JNIWinInfo winInfo[] = result.winInfo;
                // A channel of 0 means the monitor's first window shows no camera, so the camera
                // id is cleared. Otherwise a channel of 7, for example, becomes camera id "7".
                if (winInfo[0].cycInfo[0].chan != 0) {
                    cameraId = String.valueOf(winInfo[0].cycInfo[0].chan);
                    model.stopPlayback(cameraId);
                    view.showMonCamInfo(monitorId, cameraId, result.winInfo[0].cycInfo[0].name);
                } else {
                    cameraId = "";
                    model.stopPlayback("0");
                    view.showMonCamInfo(input, "", "");
                }
            }

            // Even when the lookup fails the monitor is still selected, with no camera, so later
            // commands pass the monitor check but stop at the camera check.
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                cameraId = "";
                monitorId = input;
                view.showMonCamInfo(input, "", "");
                model.stopPlayback("0");
            }
        });
    }

    @Override
    public void applyDivideMode(int divide) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        model.deleteWallCamera(wallId, monitorId, divide, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.ivms_mon_divide_success);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.ivms_mon_divide_fail);
            }
        });
    }


    @Override
    public List<JNIWallResource> getTvWallList() {
        return wallResources;
    }

    @Override
    public String getTvWallId() {
        return wallId;
    }

    @Override
    public void selectScene(String userData) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        model.queryCameras(1, userData, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> result) {
                view.updateTvWallList(result);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }


    @Override
    public void openCamera(int parentIndex, final String userData) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        model.queryCameras(parentIndex, userData, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> result) {
                view.updateCameraList(result);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }

    @Override
    public void openTvWall(String userData) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        model.loadScenes(userData, new ItemListener<List<SceneInfo>>() {
            @Override
            public void onResult(List<SceneInfo> result) {
                view.updateSceneList(result);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }


    @Override
    public void navigateWindow(int direction) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (TextUtils.isEmpty(wallId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (TextUtils.isEmpty(monitorId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_mon_empty);
            return;
        }
        if (TextUtils.isEmpty(cameraId)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }

        model.createWallWindow(getTvWallId(), monitorId, 1, cameraId, direction, new ItemListener<JNIWallResource>() {
            @Override
            public void onResult(JNIWallResource result) {
                cameraId = result.code;
                model.stopPlayback(cameraId);
                view.showMonCamInfo(monitorId, cameraId, result.name);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });
    }
}
