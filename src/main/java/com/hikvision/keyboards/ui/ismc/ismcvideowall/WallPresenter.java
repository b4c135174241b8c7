/*
 * Connects the ISMC video wall screen to a data source: each public action forwards to the model
 * with a callback, and the callback dismisses the loading indicator and then updates the view or
 * shows a toast. The presenter tracks one selection target, either a wall window or an output.
 * updateOutputCfg and setCurrentResource each set one and null the other, while init and
 * reloadWall clear both. Calls that need a window go through checkWindow first. Wall-scoped
 * requests read the wall id from AppState on every call, so the wall stored there must be set
 * before they run.
 */
package com.hikvision.keyboards.ui.ismc.ismcvideowall;

import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWallDlp;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.WallInfo;
import app.model.WallSession;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.util.KeyInfoFactory;
import app.util.ListUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Joins ISMCVideoWallActivity, IsmcChanPanel and the toolbar popups to VideoWallModel. The callers
 * show the loading view; each answer dismisses it. At most one of selectedWindow and
 * selectedOutput is set.
 */
public class WallPresenter implements VideoWallPresenter {

    private VideoWallView view;
    private VideoWallDataSource model;
    /**
     * The current target of window and output actions; playResource reads both to decide between
     * updating a window and opening a new one.
     */
    private VideoWinStruct selectedWindow;
    private JNIOutputCfg selectedOutput;

    public WallPresenter(VideoWallView view) {
        this.view = view;
        // Each presenter builds its own model instance, so callbacks are only ever delivered for
        // requests made through this presenter.
        model = new VideoWallModel();
    }

    /** Dismisses loading and shows the code's message. */
    private abstract class Answer<T> implements ItemListener<T> {
        /**
         * Subclasses supply only onResult. Codes 8087 and 8088 get dedicated resource messages,
         * and any other code is turned into text by ErrorHelper.
         */
        @Override
        public void onFailure(int errCode) {
            LoadingManager.dismiss();
            if (errCode == 8087) {
                ToastUtils.showFailResource(R.string.node_no_resources);
            } else if (errCode == 8088) {
                ToastUtils.showFailResource(R.string.tvms_resources_empty);
            } else {
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        }
    }

    /**
     * Shared by prepareWall, setActiveWindow and setPlaying. A null window leaves the view
     * unchanged; otherwise the window is reselected and the more menu is enabled only while its
     * current camera is enlarged.
     */
    private Answer<VideoWinStruct> updateAnswer = new Answer<VideoWinStruct>() {
        @Override
        public void onResult(VideoWinStruct win) {
            LoadingManager.dismiss();
            if (win != null) {
                view.selectWindow(win);
                view.setMoreMenuEnabled(win.getCurrentCam().enlarged);
            }
        }
    };

    /**
     * Leaves the indicator up, because reloadWall's own answer dismisses it once the wall has been
     * redrawn.
     */
    private Answer<Integer> reloadAnswer = new Answer<Integer>() {
        @Override
        public void onResult(Integer result) {
            reloadWall();
        }
    };

    /**
     * Used by both createWindow calls, which have nothing to show on success.
     */
    private Answer<Integer> doneAnswer = new Answer<Integer>() {
        @Override
        public void onResult(Integer result) {
            LoadingManager.dismiss();
        }
    };

    /**
     * Dismisses the indicator itself, so callers can simply skip the model call when this returns
     * false.
     */
    private boolean checkWindow() {
        if (selectedWindow == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_first);
            return false;
        }
        return true;
    }

    /**
     * Read fresh each time; after init it is whatever the new WallInfo holds.
     */
    private int wallId() {
        return AppState.getInstance().getIsmcWall().wallId;
    }

    /** Searches the resources. */
    @Override
    public void setSearchKeyword(String query) {
        model.listWallResources(query, new Answer<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> list) {
                LoadingManager.dismiss();
                // A null or empty result still reaches the view after the toast, so the previous
                // list is replaced.
                if (ListUtils.isEmpty(list)) {
                    ToastUtils.showFailResource(R.string.node_no_resources);
                }
                view.setWallResources(list);
            }
        });
    }

    /** Moves or resizes a window; the view keeps or reverts its rectangle. */
    @Override
    public void onWindowMoved(int hWin, int winLeft, int winTop, int winWidth, int winHeight) {
        // Uses a plain listener instead of Answer: a failure hides the windows and shows the
        // ErrorHelper text, without the 8087 and 8088 special cases.
        model.moveWindow(hWin, winLeft, winTop, winWidth, winHeight, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.setWindowsVisible(true);
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                view.setWindowsVisible(false);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    /** Enlarges or restores the selected window. */
    @Override
    public void prepareWall() {
        if (checkWindow()) {
            model.applyWindowScene(selectedWindow, -1, updateAnswer);
        }
    }

    /** PTZ panel command, as its native command and parameter. */
    @Override
    public void selectPanelItem(int panelId, int categoryId, int itemId) {
        // A null key makes no model call and only dismisses the indicator. Only the key's row and
        // col are sent; the other two arguments are 0.
        WindowSpec key = KeyInfoFactory.createKeyInfo(panelId, categoryId, itemId);
        if (key == null) {
            LoadingManager.dismiss();
            return;
        }
        model.createWindow(key.row, key.col, 0, 0, doneAnswer);
    }

    /** Saves a scene. */
    @Override
    public void selectChannelById(int sceneId) {
        model.queryCameraStatus(sceneId, new Answer<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.save_success);
            }
        });
    }

    /** Splits the selected window. */
    @Override
    public void setActiveWindow(int mult) {
        if (checkWindow()) {
            // The wall id is sent as its decimal string, for example 12 becomes "12".
            model.switchResource(String.valueOf(wallId()), selectedWindow, mult, updateAnswer);
        }
    }

    @Override
    public void updateOutputCfg(JNIOutputCfg outputItem) {
        selectedOutput = outputItem;
        selectedWindow = null;
    }

    /** true: previous, false: next camera in the selected window. */
    @Override
    public void setPlaying(Boolean previous) {
        if (checkWindow()) {
            // The target id is the current camera id minus or plus one, with no wrap or range
            // check here; id 5 with previous = true sends 4.
            model.sendWindowCommand(selectedWindow, selectedWindow.getCurrentCam().id + (previous ? -1 : 1), updateAnswer);
        }
    }

    /** Releases the device under control. */
    @Override
    public void reconnectWall() {
        // Sends 0, the same call setMode(0) makes.
        model.selectWall(0);
    }

    @Override
    public void clearWindows() {
    }

    @Override
    public void setCurrentResource(VideoWinStruct win) {
        selectedWindow = win;
        selectedOutput = null;
    }

    /** Raises the selected window and puts its camera under control. */
    @Override
    public void saveWallLayout() {
        // With no selected window nothing happens, and the indicator is neither dismissed nor a
        // warning shown.
        if (selectedWindow != null) {
            model.clearWindow(selectedWindow);
        }
    }

    @Override
    public void setMode(int mode) {
        model.selectWall(mode);
    }

    /** Finds the wall stored for this login, then loads it. */
    @Override
    public void resumeWall() {
        // The returned wall object is not read; success only triggers reloadWall, which takes the
        // id from AppState.
        model.queryWallDlp(new Answer<JNIWallDlp>() {
            @Override
            public void onResult(JNIWallDlp wall) {
                reloadWall();
            }
        });
    }

    /** Opens a node of the resource tree; an empty code is the root. */
    @Override
    public void requestWallInfo(String sourceId, final int sourceType) {
        // sourceType is not sent to the model; it is captured and handed back to the view along
        // with the list.
        model.findWallResources(sourceId, new Answer<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> list) {
                LoadingManager.dismiss();
                view.onWallResourcesLoaded(list, sourceType);
            }
        });
    }

    /** Plays a resource into the selected window, or a new window on the selected output. */
    @Override
    public void playResource(JNIWallResource item) {
        if (selectedWindow == null && selectedOutput == null) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_window_output_first);
            return;
        }
        // Captured before the request, so the result is routed by the selection made at request
        // time: an existing window is reselected, and a new window on an output is added through
        // updateWindow.
        final boolean update = selectedWindow != null;
        model.bindOutputResource(item, selectedWindow, selectedOutput, new Answer<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                if (update) {
                    view.selectWindow(win);
                } else {
                    view.updateWindow(win);
                }
            }
        });
    }

    /** Closes a window. */
    @Override
    public void setSelectedWindow(int hWin) {
        model.closeWindow(hWin, new Answer<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                // Clears the selection whichever hWin was closed, even when it was not the
                // selected window.
                selectedWindow = null;
                view.setWallWindowsEnabled(true);
            }
        });
    }

    @Override
    public VideoWinStruct getCurrentResource() {
        return selectedWindow;
    }

    @Override
    public void init() {
        selectedWindow = null;
        selectedOutput = null;
        // Replaces the stored wall with a new WallInfo, which wallId() and the title read until
        // another wall is stored.
        AppState.getInstance().setIsmcWall(new WallInfo());
    }

    /** Loads the scenes. */
    @Override
    public void closeAllWindows() {
        model.loadPresets(new Answer<ArrayList<SceneInfo>>() {
            @Override
            public void onResult(ArrayList<SceneInfo> scenes) {
                LoadingManager.dismiss();
                view.showPresets(scenes);
            }
        });
    }

    /** Loads the wall list. */
    @Override
    public void refreshCameras() {
        model.loadChannels(new Answer<ArrayList<WallSession>>() {
            @Override
            public void onResult(ArrayList<WallSession> walls) {
                LoadingManager.dismiss();
                view.showChannels(walls);
            }
        });
    }

    /** Loads a scene. */
    @Override
    public void setDisplayMode(int sceneId) {
        // Success goes through reloadAnswer, so the whole wall is reloaded after the scene is
        // applied.
        model.queryWindowState(sceneId, reloadAnswer);
    }

    /** Loads the selected wall: outputs, windows, map and title. */
    @Override
    public void reloadWall() {
        model.queryWindowInfo(wallId(), new Answer<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> map) {
                // Both selections are cleared because the windows they referred to are about to be
                // rebuilt.
                selectedWindow = null;
                selectedOutput = null;
                // The map must carry Integer "row" and "col" entries; a missing one unboxes null
                // and throws before the view is touched.
                int row = (Integer) map.get("row");
                int col = (Integer) map.get("col");
                view.setTitle(AppState.getInstance().getIsmcWall().name);
                view.setColumnCount(col);
                // Bounds are passed as 1..row and 1..col; a 2 by 3 wall sends 1, 2, 1, 3 to both
                // setters.
                view.setOutputs((JNIOutputCfg[]) map.get("output"), 1, row, 1, col);
                view.setWindowPositions((JNIWinPosition[]) map.get("win"), 1, row, 1, col);
                view.refreshMapMode();
                // Dismissed last, after the title, grid, outputs, windows and map mode are
                // updated.
                LoadingManager.dismiss();
            }
        });
    }

    /** Captures the wall's picture. */
    @Override
    public void refreshWall() {
        model.queryWallMode(new Answer<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.hint_capture_succ);
            }
        });
    }

    /** PTZ by voice. */
    @Override
    public void setResourceInfo(WindowSpec spec) {
        if (spec != null) {
            // A null spec is ignored without dismissing the indicator. The fields go to
            // createWindow in the order row, colSpan, rowSpan, flags.
            model.createWindow(spec.row, spec.colSpan, spec.rowSpan, spec.flags, doneAnswer);
        }
    }

    /** Loads the split choices of the wall. */
    @Override
    public void showWallSettings() {
        model.queryOutputIds(wallId(), new Answer<List<Integer>>() {
            @Override
            public void onResult(List<Integer> ids) {
                LoadingManager.dismiss();
                // The returned ids are handed to the view unchanged as its checked entries.
                view.setCheckedChannels(ids);
            }
        });
    }
}
