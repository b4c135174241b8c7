/*
 * Drives the video-wall screen: it checks local preconditions, forwards each user action to a
 * WallPresenterImpl model, and sends the outcome to a HikCentralView. The loading indicator is
 * dismissed on early returns and in the callbacks. Three pieces of state are shared across calls:
 * the wall id, the selected window and the selected output. setSelectedWindow and setOutputConfig
 * each clear the other selection, so at most one of the two is non-null. refreshRootData fetches
 * the wall list and then calls loadLayout, which sets the wall id that most commands require.
 * Successful divides and scene switches also call loadLayout to redraw the grid.
 */
package com.hikvision.keyboards.ui.kps.hikcentral;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;
import android.util.Log;

import app.model.WallInfo;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.KeyInfoFactory;
import app.util.NetUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;
import java.util.Map;

public class HikCentralPresenter implements HikCentralPresenterApi {
    private static final String TAG = "[APP]HCPresenter";

    private HikCentralModel model;
    private HikCentralView view;

    /**
     * A value of 0 means no wall is selected, and most commands refuse to run while it is 0. Only
     * loadLayout sets it, from the id of AppState's HikCentral wall.
     */
    private int tvWallId;
    /**
     * Set by setOutputConfig and cleared by setSelectedWindow. switchCamera and saveWindowConfig
     * pass it to the model next to selectedWindow, so one of the two arguments is normally null.
     */
    private JNIOutputCfg selectedOutput = null;
    /**
     * The window the user picked. It becomes null after an output selection, a successful close or
     * divide, and every layout load, success or failure. Most window commands return early while
     * it is null.
     */
    private VideoWinStruct selectedWindow = null;
    /**
     * Holds the last non-null list returned by refreshRootData's wall fetch. It stays null until
     * that fetch succeeds.
     */
    private List<JNIWallResource> wallResources;

    /**
     * Only the view is supplied; the model is always a new WallPresenterImpl.
     */
    public HikCentralPresenter(HikCentralView view) {
        this.view = view;
        model = new WallPresenterImpl();
    }


    @Override
    public void sendCommand(WindowSpec windowSpec) {
        // The guards run in a fixed order: network, wall id, window, camera, spec. The first guard
        // that fails decides which warning is shown, and each early return dismisses the loading
        // indicator.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (selectedWindow == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_first);
            return;
        }
        // A command is accepted only when the selected window's current camera has type 1.
        // switchNextPrev instead requires a non-zero camera id.
        if (selectedWindow.getCurrentCam() == null || selectedWindow.getCurrentCam().type != 1) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }
        // A null spec returns without a warning, but only after the other guards have passed. With
        // no wall selected, the wall warning still appears.
        if (windowSpec == null) {
            LoadingManager.dismiss();
            return;
        }
        Log.d(TAG, "cmd-->  " + windowSpec.row);
        // The spec's row is sent as the command code, and colSpan, rowSpan and flags as its three
        // parameters. The Integer result is ignored; the view learns only success or failure.
        model.sendCommand(windowSpec.row, windowSpec.colSpan, windowSpec.rowSpan, windowSpec.flags, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer model) {
                LoadingManager.dismiss();
                view.setCommandResult(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.setCommandResult(false);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void sendParamCommand(final int cmd, int num, int toValue) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (selectedWindow == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_first);
            return;
        }
        if (selectedWindow.getCurrentCam() == null || selectedWindow.getCurrentCam().type != 1) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }
        // Unlike sendCommand, the spec is built here from cmd, num and toValue. A null spec from
        // the factory returns silently.
        WindowSpec windowSpec = KeyInfoFactory.createKeyInfo(cmd, num, toValue);
        if (windowSpec == null) {
            LoadingManager.dismiss();
            return;
        }
        Log.d(TAG, "cmd: " + windowSpec.row + "   param:" + windowSpec.col);
        // Only the spec's row (the command) and col (its parameter) are sent; the last two
        // parameters are always 0.
        model.sendCommand(windowSpec.row, windowSpec.col, 0, 0, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer model) {
                LoadingManager.dismiss();
                view.setCommandResult(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.setCommandResult(false);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void setOutputConfig(JNIOutputCfg config) {
        // Choosing an output drops the window selection and resets the model's window index to 0.
        // divideWindow and loadLayout pass null here to clear the output selection.
        selectedOutput = config;
        selectedWindow = null;
        model.setWindowIndex(0);
    }

    @Override
    public void saveWindowConfig(int selectIndex) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // Either selection is enough. The one that is not selected reaches the model as null.
        if (selectedOutput == null && selectedWindow == null) {
            ToastUtils.showWarnResource(R.string.select_window_output_first);
            LoadingManager.dismiss();
            return;
        }
        model.saveWindowConfig(selectIndex, selectedWindow, selectedOutput, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer model) {
                LoadingManager.dismiss();
                // The Integer result is a status: 0 means saved, and any other value is passed to
                // ErrorHelper as an error code. A transport failure shows only a generic message.
                if (model != 0) {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(model));
                } else {
                    ToastUtils.showSuccessResource(R.string.save_success);
                }
            }

            @Override
            public void onFailure(int errCode) {
                ToastUtils.showFailResource(R.string.operate_err);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void switchScene(int sceneIndex) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // The wall id is passed as an int here, while divideWindow, switchCamera and openWindow
        // send it as a string.
        model.switchScene(tvWallId, sceneIndex, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer integer) {
                ToastUtils.showSuccessResource(R.string.ivms_switch_scene_success);
                // The loading indicator is left open on success; loadLayout dismisses it when its
                // own callback runs.
                loadLayout();
            }

            @Override
            public void onFailure(int errCode) {
                ToastUtils.showFailResource(R.string.ivms_switch_scene_fail);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void closeWindow(int selectIndex) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            // A network failure is reported to the view as a failed close, the same as a non-zero
            // status or an error.
            view.setCloseEnabled(false);
            LoadingManager.dismiss();
            return;
        }
        model.closeWindow(selectIndex, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer model) {
                // A status of 0 means the window is gone, so the selection pointing at it is
                // dropped.
                if (model == 0) {
                    selectedWindow = null;
                    view.setCloseEnabled(true);
                } else {
                    view.setCloseEnabled(false);
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                view.setCloseEnabled(false);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void divideWindow(final int divideType) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (selectedWindow == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_first);
            return;
        }
        // The wall id is sent as a decimal string, for example 7 becomes "7".
        model.divideWindow(String.valueOf(tvWallId), selectedWindow, divideType, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct videoWindow) {
                ToastUtils.showSuccessResource(R.string.ivms_mon_divide_success);
                // Both clears reset the model's window index to 0. The reload that follows
                // dismisses the loading indicator.
                setSelectedWindow(null);
                setOutputConfig(null);
                loadLayout();
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFailResource(R.string.ivms_mon_divide_fail);
            }
        });
    }

    @Override
    public void moveWindow(int direction, int winIndex, int startIndex, int endIndex, int selectIndex) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            view.setMoveResult(false);
            LoadingManager.dismiss();
            return;
        }
        // The arguments are forwarded in order: startIndex, endIndex and selectIndex fill the
        // model's rowOrCol, lParam and wParam. This path checks neither the wall id nor a
        // selection.
        model.moveWindow(direction, winIndex, startIndex, endIndex, selectIndex, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer model) {
                LoadingManager.dismiss();
                view.setMoveResult(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.setMoveResult(false);
            }
        });
    }

    @Override
    public void switchNextPrev(Boolean isNext) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (selectedWindow == null) {
            ToastUtils.showWarnResource(R.string.select_window_first);
            LoadingManager.dismiss();
            return;
        }
        // Switching needs a current camera with a non-zero id. sendCommand instead requires camera
        // type 1.
        if (selectedWindow.getCurrentCam() == null || selectedWindow.getCurrentCam().id == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_cam_empty);
            return;
        }
        model.switchNextPrev(selectedWindow, isNext, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct selectWindow) {
                // The view replaces the window with the returned one. The presenter's own
                // selectedWindow is left unchanged.
                view.updateWindow(selectWindow);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                Log.e(TAG, "switchNextPrev result:" + errCode);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void loadLayout() {
        // The id is read from AppState on each call, so a wall swapped in by resetPosition takes
        // effect on the next load.
        final int layoutId = AppState.getInstance().getHikCentralWall().wallId;
        tvWallId = layoutId;
        model.loadLayout(layoutId, new ItemListener<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                setSelectedWindow(null);
                setOutputConfig(null);
                // The map must carry Integer values under "row" and "col". Unboxing a missing
                // value would throw a NullPointerException.
                int row = (Integer) (map.get("row"));
                int col = (Integer) (map.get("col"));
                view.clearWindows();
                view.setColumnCount((Integer) map.get("col"));
                // Outputs and positions are drawn over rows 1 to row and columns 1 to col. For
                // example, a 2-by-3 wall uses rows 1–2 and columns 1–3.
                view.setOutputs((JNIOutputCfg[]) map.get("output"), 1, row, 1, col);
                view.setWindowPositions((JNIWinPosition[]) map.get("win"), 1, row, 1, col);
                view.setTvWallName(AppState.getInstance().getHikCentralWall().name);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                setSelectedWindow(null);
                setOutputConfig(null);
                // Fallback grid sized by the HC wall. For example, 2 rows by 3 columns gives 6
                // placeholder outputs of mode 5 and no window positions; a 0 dimension gives an
                // empty grid.
                int row = AppState.getInstance().getHcWall().row;
                int col = AppState.getInstance().getHcWall().col;
                int len = row * col;
                JNIOutputCfg[] output = new JNIOutputCfg[len];
                for (int i = 0; i < len; ++i) {
                    output[i] = new JNIOutputCfg();
                    output[i].mode = 5;
                }
                view.clearWindows();
                view.setOutputs(output, 1, row, 1, col);
                view.setColumnCount(col);
                view.setWindowPositions(null, 1, row, 1, col);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void loadWindows() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            LoadingManager.dismiss();
            return;
        }
        model.loadWindows(tvWallId, new ItemListener<List<SceneInfo>>() {
            @Override
            public void onResult(List<SceneInfo> infoList) {
                view.showWindows(infoList);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public List<JNIWallResource> getWallResources() {
        return wallResources;
    }

    @Override
    public void setSelectedWindow(VideoWinStruct win) {
        selectedWindow = win;
        selectedOutput = null;
        int index = 0;
        // The model index is the current camera's id when it is non-zero, and 0 otherwise. For
        // example, a window showing camera 12 gives 12, while a null window or an empty window
        // gives 0.
        if (selectedWindow != null && selectedWindow.getCurrentCam() != null && selectedWindow.getCurrentCam().id != 0) {
            index = selectedWindow.getCurrentCam().id;
        }
        model.setWindowIndex(index);
    }

    @Override
    public void resetPosition() {
        // This replaces the HikCentral wall with a fresh WallInfo whose row and col are 0; the next
        // loadLayout reads its id from this object.
        WallInfo info = new WallInfo();
        info.row = 0;
        info.col = 0;
        AppState.getInstance().setHikCentralWall(info);
    }

    @Override
    public String getTvWallId() {
        // A wall id of 0 is reported as null rather than "0".
        return tvWallId == 0 ? null : String.valueOf(tvWallId);
    }

    @Override
    public void loadWallResources(String type) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // The resource type is fixed at 1 and the string is passed on as the command. Results go
        // to updateWallResources with the selected node kept.
        model.fetchWallResources(1, type, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> data) {
                view.updateWallResources(data, false);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void loadWallResourcesByType(int type, String command) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        model.fetchWallResources(type, command, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> data) {
                // Unlike loadWallResources, these results go to updateWallList and are marked as
                // non-root data.
                view.updateWallList(data, false);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void switchCamera(String camInfo) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        if (selectedWindow == null && selectedOutput == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_output_first);
            return;
        }
        // camInfo must be a decimal integer of 0 or more, for example "15". Integer.parseInt
        // throws NumberFormatException on other text, and nothing here catches it.
        if (TextUtils.isEmpty(camInfo) || (Integer.parseInt(camInfo) < 0)) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }
        model.switchCamera(String.valueOf(tvWallId), camInfo, selectedWindow, selectedOutput, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct selectWindow) {
                // selectedWindow is read when the callback runs. If a window is selected, its view
                // entry is updated; if only an output was chosen, the returned window is added as
                // a new one.
                if (selectedWindow != null) {
                    view.updateWindow(selectWindow);
                } else {
                    Log.e(TAG, "add!!!!!!!!!!!!!!!!!!");
                    view.addWindow(selectWindow);
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                Log.e(TAG, "switchCam result:" + errCode);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void openWindow() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (tvWallId == 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.ivms_pop_select_tv_wall);
            return;
        }
        // Opening requires a selected window whose movable flag is not 1.
        if (selectedWindow == null || selectedWindow.movable == 1) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_un_movable_window_first);
            return;
        }
        model.openWindow(String.valueOf(tvWallId), selectedWindow, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct rectWindow) {
                view.addWindow(rectWindow);
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.open_win_success);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    @Override
    public void refreshRootData(int param) {
        model.fetchWallList(new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> data) {
                // A null list leaves the cache and the view untouched and does not reload the
                // layout.
                if (data == null) {
                    return;
                }
                Log.i(TAG, "refreshRootData data -- > " + data.size());
                wallResources = data;
                view.updateWallList(data, true);
                view.setTvWallName(AppState.getInstance().getHikCentralWall().name);
                view.updateWallResources(data, true);
                Log.i(TAG, "refreshRootData mTvWallId -- > " + tvWallId);
                // The success path and the failure path both end in loadLayout, which sets the
                // wall id and redraws the grid.
                loadLayout();
            }

            @Override
            public void onFailure(int errCode) {
                ToastUtils.showFailResource(R.string.get_info_err);
                loadLayout();
            }
        });
    }
}
