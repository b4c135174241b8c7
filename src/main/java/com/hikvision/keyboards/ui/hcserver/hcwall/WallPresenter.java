package com.hikvision.keyboards.ui.hcserver.hcwall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;
import android.text.TextUtils;

import app.model.WallInfo;
import app.model.WallSession;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.KeyInfoFactory;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins HCWallActivity and its panels to WallControlImpl. The callers show the loading view; each
 * answer dismisses it. At most one of selectedWindow and selectedOutput is set.
 */
public class WallPresenter implements WallPlayerControl {

    private WallView view;
    private WallController controller;
    private VideoWinStruct selectedWindow;
    private JNIOutputCfg selectedOutput;

    public WallPresenter(WallView view) {
        this.view = view;
        controller = new WallControlImpl();
    }

    private String wallId() {
        return String.valueOf(AppState.getInstance().getHcWall().wallId);
    }

    private boolean checkWindow() {
        if (selectedWindow == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_first);
            return false;
        }
        return true;
    }

    /** Dismisses loading and shows the code's message. */
    private abstract class Answer<T> implements ItemListener<T> {
        @Override
        public void onFailure(int errCode) {
            LoadingManager.dismiss();
            view.showErrorCode(errCode);
        }
    }

    private Answer<VideoWinStruct> updateAnswer = new Answer<VideoWinStruct>() {
        @Override
        public void onResult(VideoWinStruct win) {
            LoadingManager.dismiss();
            if (win != null) {
                view.showWindow(win);
                view.setEnlarged(win.getCurrentCam().enlarged);
                view.setMainStream(win.getCurrentCam().streamType == 0);
            }
        }
    };

    private Answer<Integer> reloadAnswer = new Answer<Integer>() {
        @Override
        public void onResult(Integer result) {
            loadWall();
        }
    };

    @Override
    public VideoWinStruct getCurrentWindow() {
        return selectedWindow;
    }

    /** Window double click: the window fills the wall. */
    @Override
    public void enlargeWindowRoam(int hWin) {
        controller.enlargeWindowRoam(hWin, updateAnswer);
    }

    /** true: previous, false: next resource in the selected window. */
    @Override
    public void switchPrevNext(Boolean previous) {
        if (!checkWindow()) {
            return;
        }
        controller.switchPrevNext(selectedWindow, !previous, updateAnswer);
    }

    /** Loads the selected wall: outputs, windows and title. */
    @Override
    public void loadWall() {
        controller.getWallSettings(new Answer<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                selectedWindow = null;
                selectedOutput = null;
                int row = (Integer) map.get("row");
                int col = (Integer) map.get("col");
                view.initWindowOperators();
                view.setOutputColumns(col);
                view.showOutputs((JNIOutputCfg[]) map.get("output"), 1, row, 1, col);
                view.showWinPositions((JNIWinPosition[]) map.get("win"), 1, row, 1, col);
                view.setWallTitle(AppState.getInstance().getHcWall().name);
                LoadingManager.dismiss();
            }
        });
    }

    /** Loads the scenes of the wall. */
    @Override
    public void loadScenes() {
        controller.getScenes(AppState.getInstance().getHcWall().wallId, new Answer<List<SceneInfo>>() {
            @Override
            public void onResult(List<SceneInfo> scenes) {
                LoadingManager.dismiss();
                view.showScreens(scenes);
            }
        });
    }

    /** Splits the selected window. */
    @Override
    public void setWindowSplit(int mult) {
        if (!checkWindow()) {
            return;
        }
        controller.setWindowSplit(wallId(), selectedWindow, mult, updateAnswer);
    }

    /** Splits an LED wall into sub-windows. */
    @Override
    public void openAllLedWindows(int num) {
        controller.openAllLedWindows(wallId(), num, reloadAnswer);
    }

    /** Releases the device under control. */
    @Override
    public void clearOperateDevice(int wallId) {
        controller.setOperateDevice(wallId);
    }

    /** Closes a window. */
    @Override
    public void closeWindow(int hWin) {
        controller.closeWindow(hWin, new Answer<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                selectedWindow = null;
                view.removeSelected(true);
            }
        });
    }

    /** Loads a scene. */
    @Override
    public void switchScene(int sceneId) {
        controller.switchScene(AppState.getInstance().getHcWall().wallId, sceneId, reloadAnswer);
    }

    /** Saves a scene from the selected window or output. */
    @Override
    public void saveScene(int sceneId) {
        if (selectedWindow == null && selectedOutput == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_output_first);
            return;
        }
        controller.saveScene(sceneId, selectedWindow, selectedOutput, new Answer<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.save_success);
            }
        });
    }

    /** Opens a node of the resource tree; an empty code is the root. */
    @Override
    public void loadResources(final String code, int type) {
        controller.getResourcesByType(code, type, new Answer<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> list) {
                LoadingManager.dismiss();
                view.showResourceList(list, TextUtils.isEmpty(code));
            }
        });
    }

    /** Searches the resources. */
    @Override
    public void searchResources(String keyword) {
        controller.getWallResources(keyword, new Answer<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> list) {
                LoadingManager.dismiss();
                view.showResources(list);
            }
        });
    }

    /** PTZ by voice. */
    @Override
    public void ptzControl(WindowSpec spec) {
        if (spec != null) {
            sendPtz(spec.row, spec.colSpan, spec.rowSpan, spec.flags);
        }
    }

    /** Finds the wall stored for this login, then loads it. */
    @Override
    public void refreshWall() {
        controller.getWallDisplayInfo(new Answer<JNIWallDlp>() {
            @Override
            public void onResult(JNIWallDlp wall) {
                loadWall();
            }
        });
    }

    /** Loads the wall list. */
    @Override
    public void loadWallList() {
        controller.getWallList(new Answer<ArrayList<WallSession>>() {
            @Override
            public void onResult(ArrayList<WallSession> walls) {
                LoadingManager.dismiss();
                view.showWallList(walls);
            }
        });
    }

    /** Plays a camera number into the selected window, or a new window on the selected output. */
    @Override
    public void playCamera(String camNo) {
        if (selectedWindow == null && selectedOutput == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_output_first);
            return;
        }
        if (TextUtils.isEmpty(camNo) || Integer.parseInt(camNo) < 0) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.panel_value_empty);
            return;
        }
        final boolean update = selectedWindow != null;
        controller.playOnOutput(wallId(), camNo, selectedWindow, selectedOutput, new Answer<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                if (update) {
                    view.showWindow(win);
                } else {
                    view.showWindowInfo(win);
                }
            }
        });
    }

    @Override
    public void lockWall() {
    }

    @Override
    public void resetWall() {
        selectedWindow = null;
        selectedOutput = null;
        AppState.getInstance().setHcWall(new WallInfo());
    }

    /** Enlarges or restores the selected window. */
    @Override
    public void enlargeWindow() {
        if (!checkWindow()) {
            return;
        }
        controller.enlargeWindow(selectedWindow, -1, updateAnswer);
    }

    /** Toggles main and sub stream of the selected window. */
    @Override
    public void toggleStreamType() {
        if (!checkWindow()) {
            return;
        }
        controller.toggleStreamType(selectedWindow, updateAnswer);
    }

    /** PTZ panel command on the device under control, as its native command and parameter. */
    @Override
    public void ptzControl(int command, int arg0, int arg1) {
        WindowSpec key = KeyInfoFactory.createKeyInfo(command, arg0, arg1);
        if (key == null) {
            LoadingManager.dismiss();
            return;
        }
        sendPtz(key.row, key.col, 0, 0);
    }

    /** The PTZ panel's icon flips only when the command succeeded. */
    private void sendPtz(int command, int param1, int param2, int param3) {
        controller.ptzControl(command, param1, param2, param3, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.onPtzResult(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.onPtzResult(false);
                view.showErrorCode(errCode);
            }
        });
    }

    /** Moves or resizes a window; the view keeps or reverts its rectangle. */
    @Override
    public void moveWindow(int hWin, int x, int y, int w, int h) {
        controller.moveWindow(hWin, x, y, w, h, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.onWindowMoved(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.onWindowMoved(false);
                view.showErrorCode(errCode);
            }
        });
    }

    /** Opens a window on an LED wall over the dragged rectangle. */
    @Override
    public void openLedWindow(int x, int y, int w, int h) {
        controller.openLedWindow(wallId(), x, y, w, h, new Answer<JNIWinPosition>() {
            @Override
            public void onResult(JNIWinPosition position) {
                LoadingManager.dismiss();
                view.showWinPosition(position);
            }
        });
    }

    /** A window picked; false (the more panel opening) only drops its edit mark, the selection stays for the panel. */
    @Override
    public void setWindowSelected(VideoWinStruct win, boolean isSelected) {
        if (isSelected) {
            selectedWindow = win;
            selectedOutput = null;
        } else {
            view.removeSelected(false);
        }
    }

    @Override
    public void setOutput(JNIOutputCfg output) {
        selectedOutput = output;
        selectedWindow = null;
    }

    /** Opens a window on the cell of the selected window or output. */
    @Override
    public void openWindow() {
        controller.openWindow(wallId(), selectedWindow, selectedOutput, new Answer<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                view.showWindowInfo(win);
                ToastUtils.showSuccessResource(R.string.open_win_success);
            }
        });
    }
}
