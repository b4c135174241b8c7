/*
 * Drives the video wall operate screen by turning each command into an asynchronous WallModel call
 * and handing the outcome back to VideoWallOprCallback. The chosen window or output, the shown map
 * span and the play, record, talk and enlarge flags are kept as fields between calls. Most
 * requests go through the Result adapter, so a failure dismisses the loading view and shows the
 * code's message. Commands that need a window, camera or target check first and fail locally with
 * an error code instead of calling the model. Play, window and scene results update the view,
 * while record, talk and echo results update the flags and then the toolbar through toggled.
 */
package com.hikvision.keyboards.ui.videowall.operate;

import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIEchoCfg;
import android.hikvision.padsdk.JNIOutputCfg;
import android.hikvision.padsdk.JNIWinPosition;

import app.model.MapSize;
import app.model.WallInfo;
import app.model.WindowSpec;
import app.model.win.SceneInfo;
import app.model.win.VideoWinStruct;
import app.model.win.WinCamInfo;
import app.task.EchoPlayTask;
import app.task.StopPlayTask;
import app.task.TaskExecutor;
import app.util.KeyInfoFactory;
import app.wall.model.Device;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter of the video wall operate screen: takes the screen's commands to WallModel and hands
 * the results back through VideoWallOprCallback. A failure dismisses the loading view and shows
 * the code's message.
 */
public class OutputPresenterImpl implements VideoWallOprControl {

    private VideoWallOprCallback view;
    /**
     * Created here, so every presenter talks to its own WallModel.
     */
    private VideoWallOprApi model = new WallModel();

    /**
     * The window that window commands act on; it is cleared by a wall change, clearSelection or a
     * closed window.
     */
    private VideoWinStruct selectedWin;
    /**
     * When set, it takes precedence over selectedWin for play and scene commands, as targetWin and
     * playResult show.
     */
    private JNIOutputCfg selectedOutput;
    /**
     * Null means the whole wall; getMapSize rebuilds it on demand.
     */
    private MapSize mapSize;
    private JNIEchoCfg echoCfg;
    /**
     * These flags mirror the last successful result only; they change in the callbacks, not when a
     * request is sent.
     */
    private boolean playing;
    private boolean recording;
    private boolean voiceTalking;
    private boolean enlarged;

    public OutputPresenterImpl(VideoWallOprCallback view) {
        this.view = view;
    }

    /**
     * Subclasses supply only onResult; every failure goes to fail, which dismisses the loading
     * view and shows the message for the code.
     */
    private abstract static class Result<T> implements ItemListener<T> {
        @Override
        public void onFailure(int resultCode) {
            fail(resultCode);
        }
    }

    /** The toolbar shows the new record, talk or echo state. */
    private void toggled() {
        // Called from result callbacks, so the loading view started for the request is closed
        // here.
        LoadingManager.dismiss();
        view.updateOperateState(enlarged);
    }

    private static void fail(int resultCode) {
        LoadingManager.dismiss();
        ToastUtils.showFail(ErrorHelper.getErrMessage(resultCode));
    }

    /** The shown span; the whole wall when none is chosen or the wall got smaller. */
    private MapSize getMapSize() {
        WallInfo wall = AppState.getInstance().getLocalWall();
        // With a 4 by 6 wall and a stored span ending at row 5, rowEnd 5 is greater than 4, so the
        // span is reset to start at 1 and end at row 4 and column 6, and the grid columns are
        // recomputed.
        if (mapSize == null || mapSize.rowEnd > wall.row || mapSize.colEnd > wall.col) {
            mapSize = new MapSize(1, wall.row, 1, wall.col);
            view.updateGridColumns();
        }
        return mapSize;
    }

    /** A selected output takes the command; otherwise the selected window does. */
    private VideoWinStruct targetWin() {
        // When both are set the output wins and the model gets a null window.
        return selectedOutput != null ? null : selectedWin;
    }

    private boolean hasTarget() {
        // Fails with code 8070 and sends nothing when neither a window nor an output is chosen.
        if (selectedOutput == null && selectedWin == null) {
            fail(8070);
            return false;
        }
        return true;
    }

    private WinCamInfo selectedCam() {
        // The window must have a current camera with device info; otherwise code 8051 is shown and
        // null is returned, and callers then skip the request.
        if (selectedWin == null || selectedWin.getCurrentCam() == null
                || selectedWin.getCurrentCam().devInfo == null) {
            fail(8051);
            return null;
        }
        return selectedWin.getCurrentCam();
    }

    private ItemListener<VideoWinStruct> playResult() {
        // Read when the request is made, so a selection change before the reply does not alter how
        // the result is shown: output plays create a new window, window plays update the existing
        // one.
        final boolean toWall = selectedOutput != null;
        return new Result<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                if (toWall) {
                    view.createWindow(win);
                } else {
                    view.updateWindow(win);
                }
            }
        };
    }

    @Override
    public void loadWalls() {
        model.loadWallList(new Result<List<WallInfo>>() {
            @Override
            public void onResult(List<WallInfo> walls) {
                LoadingManager.dismiss();
                view.showVideoWalls(walls);
            }
        });
    }

    @Override
    public void selectVideoWall(WallInfo wallInfo) {
        // The wall is stored globally before the model and view refresh, and the span and both
        // selections are dropped because they belong to the previous wall.
        AppState.getInstance().setLocalWall(wallInfo);
        model.addWallInfo(wallInfo);
        mapSize = null;
        view.clearSelections();
        selectedWin = null;
        selectedOutput = null;
        view.refreshTitle();
        refreshOutputs();
    }

    /** Back to the first wall: the others are reached through a controller device only. */
    @Override
    public void selectFirstWall() {
        // The list must hold at least one wall, since get(0) throws on an empty one.
        model.loadWallList(new Result<List<WallInfo>>() {
            @Override
            public void onResult(List<WallInfo> walls) {
                selectVideoWall(walls.get(0));
            }
        });
    }

    @Override
    public boolean hasControllerDevice() {
        for (Device device : AppState.getInstance().getDevices()) {
            // A device counts as a controller when its flags have the JNI_FLAG_CONTROLLER bit set.
            if ((device.getFlags() & JNIDevInfo.JNI_FLAG_CONTROLLER) > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshOutputs() {
        model.loadWallConfig(new Result<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> config) {
                LoadingManager.dismiss();
                // The windows are built anew, so no old one stays selected.
                view.clearSelections();
                // The config map is read by the keys output and win; getMapSize is called twice,
                // but only a reset on the first call can change the span.
                view.setOutputs((JNIOutputCfg[]) config.get("output"), getMapSize());
                view.updateWallLayout((JNIWinPosition[]) config.get("win"), getMapSize());
                view.updateMap();
            }
        });
    }

    @Override
    public void setMapSize(MapSize item) {
        mapSize = item;
    }

    @Override
    public void refreshChanList(JNIOutputCfg outputConfig, VideoWinStruct videoWin) {
        // A local DVR window plays the channels of its own device only.
        if (videoWin != null && videoWin.winType == 2 && videoWin.getCurrentCam() != null
                && videoWin.getCurrentCam().devInfo != null) {
            // The device whose address equals the camera's device field gives the SDK type; the
            // first match wins.
            for (Device device : AppState.getInstance().getDevices()) {
                if (device.getAddress().equals(videoWin.getCurrentCam().devInfo.device)) {
                    view.selectChannel(1, device.getSdkType());
                    return;
                }
            }
        }
        // Any other window, or no matching device, falls back to channel mode 0.
        view.selectChannel(0, 0);
    }

    @Override
    public void setSelectedWin(VideoWinStruct videoWin) {
        selectedWin = videoWin;
        // A null window leaves the output selection as it was.
        if (videoWin != null) {
            selectedOutput = null;
        }
    }

    @Override
    public void setSelectedOutput(JNIOutputCfg outputConfig) {
        // Does not clear selectedWin, so both may be set; targetWin then prefers the output.
        selectedOutput = outputConfig;
    }

    @Override
    public VideoWinStruct getSelectedWin() {
        return selectedWin;
    }

    @Override
    public void clearSelection() {
        selectedWin = null;
    }

    @Override
    public void setSelectedWinTop() {
        if (selectedWin == null) {
            return;
        }
        model.setWinTop(selectedWin);
        // The enlarge flag is taken from the window's current camera, and is false when it has
        // none.
        enlarged = selectedWin.getCurrentCam() != null && selectedWin.getCurrentCam().enlarged;
        view.updateOperateState(enlarged);
    }

    @Override
    public void switchCamera(int index) {
        if (hasTarget()) {
            // Both selections are passed as they are; the model decides between them.
            model.playChannel(index, selectedWin, selectedOutput, playResult());
        }
    }

    @Override
    public void playGroup(int groupId) {
        if (hasTarget()) {
            model.playGroup(groupId, selectedWin, selectedOutput, playResult());
        }
    }

    @Override
    public void switchPrevNext(Boolean isPrev) {
        if (selectedWin == null) {
            fail(8051);
            return;
        }
        model.switchPrevNext(selectedWin, isPrev, playResult());
    }

    @Override
    public void closeWindow(final int winId) {
        // winId is final because the callback reuses it to reset the operating device once the
        // window is gone.
        model.destroyWin(winId, new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                model.resetOperateDevice(winId);
                view.removeSelected(true);
                selectedWin = null;
            }
        });
    }

    @Override
    public void moveWindowPosition(int winId, int x, int y, int w, int h) {
        // A plain listener is used instead of Result so the view can undo the layout with
        // confirmLayout(false) before the failure message.
        model.moveWin(winId, x, y, w, h, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.confirmLayout(true);
            }

            @Override
            public void onFailure(int resultCode) {
                view.confirmLayout(false);
                fail(resultCode);
            }
        });
    }

    @Override
    public void loadDivideModes() {
        if (selectedWin == null) {
            fail(8051);
            return;
        }
        // The modes list is passed to the view unchanged.
        model.getWindowMultModes(selectedWin.winId, new Result<List<Integer>>() {
            @Override
            public void onResult(List<Integer> modes) {
                LoadingManager.dismiss();
                view.updateDivideData(modes);
            }
        });
    }

    @Override
    public void setWindowMode(int mult) {
        if (selectedWin == null) {
            fail(8051);
            return;
        }
        model.divideWin(selectedWin.winId, mult, new Result<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                // A null window leaves the view as it was while the loading view is still
                // dismissed.
                if (win != null) {
                    view.updateWindow(win);
                }
            }
        });
    }

    @Override
    public void loadScenes() {
        if (hasTarget()) {
            model.getWindowScenes(targetWin(), selectedOutput, new Result<ArrayList<SceneInfo>>() {
                @Override
                public void onResult(ArrayList<SceneInfo> scenes) {
                    LoadingManager.dismiss();
                    view.updateSceneList(scenes);
                }
            });
        }
    }

    /** Loads the scene sceneIdx into the selected window or output. */
    @Override
    public void switchScene(int sceneIdx) {
        if (hasTarget()) {
            model.switchScene(sceneIdx, targetWin(), selectedOutput, new Result<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // No dismiss here: refreshOutputs closes the loading view when its own reply
                    // arrives.
                    refreshOutputs();
                }
            });
        }
    }

    @Override
    public void saveScene(int sceneIdx) {
        if (hasTarget()) {
            model.saveScene(sceneIdx, targetWin(), selectedOutput, new Result<Integer>() {
                @Override
                public void onResult(Integer result) {
                    // Nothing on the screen changes after saving; only the loading view is closed.
                    LoadingManager.dismiss();
                }
            });
        }
    }

    @Override
    public void toggleEnlarge() {
        if (selectedWin == null) {
            fail(8051);
            return;
        }
        // The flag is flipped locally on success rather than read from the returned window.
        model.enlargeWin(selectedWin, -1, new Result<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                enlarged = !enlarged;
                view.updateOperateState(enlarged);
                refreshOutputs();
            }
        });
    }

    @Override
    public void capturePicture() {
        WinCamInfo cam = selectedCam();
        if (cam != null) {
            model.capturePicture(cam.devInfo, new Result<Integer>() {
                @Override
                public void onResult(Integer result) {
                    LoadingManager.dismiss();
                }
            });
        }
    }

    @Override
    public void startRecord() {
        WinCamInfo cam = selectedCam();
        if (cam != null) {
            model.startRecord(cam.devInfo, new Result<Integer>() {
                @Override
                public void onResult(Integer result) {
                    recording = true;
                    toggled();
                }
            });
        }
    }

    @Override
    public void stopRecord(boolean temp) {
        // With no record running, only the loading view is closed and no request is sent.
        if (!recording) {
            LoadingManager.dismiss();
            return;
        }
        model.stopRecord(new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                recording = false;
                toggled();
            }
        });
    }

    /** A running record is stopped and started again; nothing happens when none runs. */
    @Override
    public void restartRecord() {
        if (!recording) {
            LoadingManager.dismiss();
            return;
        }
        model.stopRecord(new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                recording = false;
                // startRecord checks the camera again; without one it shows the failure and
                // recording stays false.
                startRecord();
            }
        });
    }

    @Override
    public void startVoiceTalk() {
        WinCamInfo cam = selectedCam();
        if (cam != null) {
            model.startTalk(cam.devInfo, new Result<Integer>() {
                @Override
                public void onResult(Integer result) {
                    voiceTalking = true;
                    toggled();
                }
            });
        }
    }

    @Override
    public void stopVoiceTalk(boolean temp) {
        // Sent even when no talk is running.
        model.stopTalk(new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                voiceTalking = false;
                toggled();
            }
        });
    }

    @Override
    public void pause() {
        // Both stops are sent with temp true, and playing is cleared without a StopPlayTask.
        if (voiceTalking) {
            stopVoiceTalk(true);
        }
        if (recording) {
            stopRecord(true);
        }
        playing = false;
    }

    /** Echo preview: the wall's echo stream plays in the local preview window. */
    @Override
    public void startPlay() {
        // Uses the stored wall's id and the view's play window; the returned echo config is kept
        // for getEchoCfg and drawn as an overlay over the current span.
        EchoPlayTask task = new EchoPlayTask(AppState.getInstance().getLocalWall().wallId,
                view.getPlayWindowController(), 0, false);
        task.setCallback(new Result<JNIEchoCfg>() {
            @Override
            public void onResult(JNIEchoCfg cfg) {
                echoCfg = cfg;
                playing = true;
                view.updateWinOverlay(true, getMapSize(), cfg);
                toggled();
            }
        });
        task.executeOnExecutor(TaskExecutor.getExecutor());
        // The task is started on the shared executor and then given the 16000 limit through
        // getWithTimeout.
        TaskExecutor.getWithTimeout(16000, task);
    }

    @Override
    public void stopPlay() {
        playing = false;
        // Stopping is not awaited: the overlay and toolbar are reset at once.
        new StopPlayTask(view.getPlayWindowController(), null).executeOnExecutor(TaskExecutor.getExecutor());
        view.updateWinOverlay(false, null, null);
        view.updateOperateState(enlarged);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public boolean isVoiceTalking() {
        return voiceTalking;
    }

    @Override
    public JNIEchoCfg getEchoCfg() {
        return echoCfg;
    }

    @Override
    public void controlPtz(WindowSpec windowSpec) {
        model.ctrlPtzBySpec(windowSpec, new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void sendPtzCommand(final int command, final int value, int stopByRelease) {
        // command and value are final because the callback passes them to updateIconState.
        WindowSpec key = KeyInfoFactory.createKeyInfo(command, value, stopByRelease);
        if (key == null) {
            // A null key ends the call with no request, message or loading dismissal.
            return;
        }
        // The row and col fields of the key are sent as the PTZ parameters.
        model.ctrlPtz(key.row, key.col, new Result<Integer>() {
            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                view.updateIconState(command, value);
            }
        });
    }
}
