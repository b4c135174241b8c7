/*
 * Turns user actions on a grid of play windows (camera switching, PTZ, snapshot, recording,
 * resource lists, layout changes) into calls on a ChanController or into start and stop play
 * tasks. It reports each outcome with toasts and by dismissing the shared loading indicator. Most
 * entry points first check the network and the target window's state, and bail out early with a
 * warning. The class keeps the current split count and the last restored screen snapshot.
 * saveScreenAndStop and restoreScreen pass snapshots through AppState, using mode 1 for the
 * primary slot and 4 for the secondary one.
 */
package app.live.play;

import android.hikvision.padsdk.JNIWallResource;
import android.text.TextUtils;

import app.task.LoadingIndicatorTask;
import app.task.ServerStartPlayTask;
import app.task.ServerStopPlayTask;
import app.task.TaskExecutor;
import app.model.WindowSpec;
import app.preview.DecodeInfo;
import app.preview.PlayWindow;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.KeyInfoFactory;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Window contents, stream types and record flags are read from PlayWindow objects on every call.
 * The only state held here is in the fields below.
 */
public class LivePlayController implements WallController {

    /**
     * Source of the window list, the selected window and the host view. Windows are fetched from
     * it on each call rather than cached.
     */
    private WallView windowHost;
    /**
     * Created in the constructor and never replaced. Server requests go through it, except the
     * play start and stop tasks and the per-window stop inside startRecord.
     */
    private ChanController playService;
    /**
     * Receives onToggle(true) after recording starts, and onToggle(false) after recording stops or
     * fails to start. It may be null, so every use is guarded.
     */
    private ToggleListener fullScreenListener;
    /**
     * Task started by resume() on the host view. resume() cancels a running one before replacing
     * it, and release() cancels it and clears the reference.
     */
    private LoadingIndicatorTask hideTask;
    /**
     * Current split count. saveScreenAndStop() saves it as the ChannelGroup index, and
     * restoreScreen() reads it back as the number of windows to lay out.
     */
    private int winMode;
    /**
     * Last snapshot loaded by restoreScreen(). A playType other than 1 or 4 leaves the previous
     * value in place.
     */
    private ChannelGroup screenStatus = null;

    /**
     * The service object is created here, so it exists before any other method runs.
     */
    public LivePlayController(WallView windowHost) {
        this.windowHost = windowHost;
        playService = new ChanControllerImpl();
    }

    /**
     * Asks the service for the channel next to chanNo and plays the returned number in play mode
     * 4. Passing a null window to bindWindow makes it look up the current window again and apply
     * its -1 and 0 special cases to the returned number.
     */
    private void switchCam(final PlayWindow playWindow, final int chanNo, final boolean isPrev) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        playService.requestPrevNextChan(playWindow, chanNo, isPrev, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                bindWindow(result, null, true, 4);
            }
        });
    }

    /**
     * Sends a prepared PTZ command for the selected window. The checks run in this order: network,
     * null spec, no selected window, free window (stream type 0). Each failure dismisses the
     * loading indicator and stops. The spec's row, rowSpan, colSpan and flags are passed in that
     * order to ctrlPtz.
     */
    @Override
    public void ptzControl(final WindowSpec ptzInfo) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (ptzInfo == null) {
            CallerLog.logInfoCaller("ctrlJoyStick ptzInfo is null ");
            LoadingManager.dismiss();
            return;
        }
        PlayWindow liveWindow = windowHost.getCurrentWindow();
        if (liveWindow == null) {
            CallerLog.logInfoCaller("ctrlJoyStick liveWindow is null ");
            LoadingManager.dismiss();
            return;
        }
        int streamType = liveWindow.getStreamType();
        if (streamType == 0) {
            CallerLog.logInfoCaller("ptzCtrl window is free");
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
            return;
        }
        CallerLog.logInfoSimple("cmd --> " + ptzInfo.row);
        playService.ctrlPtz(ptzInfo.row, ptzInfo.rowSpan, ptzInfo.colSpan, ptzInfo.flags, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                CallerLog.logInfoCaller("ctrlJoyStick ctrlDevicePtz onFail code --> " + errorCode);
                LoadingManager.dismiss();
                // Host visibility follows the outcome: it is hidden on failure and shown on
                // success.
                windowHost.setVisible(false);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }

            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                windowHost.setVisible(true);
            }
        });
    }

    /**
     * Builds the PTZ spec from a raw command, parameter and speed via KeyInfoFactory. Only its row
     * and col are sent, with 0 for the last two ctrlPtz arguments. Unlike the WindowSpec overload,
     * the spec is built after the window checks, so a null spec is only reported for a live
     * window.
     */
    @Override
    public void ptzControl(int cmd, int param, int speed) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        PlayWindow liveWindow = windowHost.getCurrentWindow();
        if (liveWindow == null) {
            CallerLog.logInfoCaller("ptzCtrl liveWindow is null ");
            LoadingManager.dismiss();
            return;
        }
        int streamType = liveWindow.getStreamType();
        if (streamType == 0) {
            CallerLog.logInfoCaller("ptzCtrl window is free");
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
            return;
        }
        WindowSpec ptzInfo = KeyInfoFactory.createKeyInfo(cmd, param, speed);
        if (ptzInfo == null) {
            CallerLog.logInfoCaller("ptzCtrl ptzInfo is null");
            LoadingManager.dismiss();
            return;
        }
        CallerLog.logInfoSimple("ptzInfo.cmdi --> " + ptzInfo.row + ",param --> " + ptzInfo.col);
        playService.ctrlPtz(ptzInfo.row, ptzInfo.col, 0, 0, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                CallerLog.logInfoSimple("ctrlDevicePtz code --> " + errorCode);
                windowHost.setVisible(false);
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }

            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
                windowHost.setVisible(true);
            }
        });
    }

    /**
     * Fetches channel resources for a region. mode 1 shows the page at index and skips a null
     * list, mode 4 shows the whole list, and any other mode only dismisses the indicator. The
     * service receives mode before index.
     */
    @Override
    public void loadResources(final String regionCode, final int index, final int mode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        CallerLog.logInfoSimple("getChanRes regionCode --> " + regionCode);
        playService.requestChanResources(regionCode, mode, index, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();

                switch (errorCode) {
                    // These two service codes get their own string resources; all other codes go
                    // through ErrorHelper.
                    case 8087:
                        ToastUtils.showFailResource(R.string.node_no_resources);
                        break;
                    case 8088:
                        ToastUtils.showFailResource(R.string.tvms_resources_empty);
                        break;
                    default:
                        ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                        break;
                }
            }

            @Override
            public void onResult(List<JNIWallResource> result) {
                LoadingManager.dismiss();
                if (mode == 1) {
                    if (result != null) {
                        windowHost.showChanPageAt(result, index);
                    }
                } else if (mode == 4) {
                    // The flag is true when regionCode is null or has length 0, since
                    // TextUtils.isEmpty treats both the same.
                    windowHost.showChanPage(result, TextUtils.isEmpty(regionCode));
                }
            }
        });
    }

    /**
     * Searches resources by name. Only 8088 has a dedicated message here, and the result is passed
     * to showResources without a null check.
     */
    @Override
    public void searchResources(String wallName) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        playService.searchChanResources(wallName, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                switch (errorCode) {
                    case 8088:
                        ToastUtils.showFailResource(R.string.tvms_resources_empty);
                        break;
                    default:
                        ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                        break;
                }
            }

            @Override
            public void onResult(List<JNIWallResource> result) {
                windowHost.showResources(result);
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * Restarts playback in a given window after a 500 ms pause on the background side of
     * AsyncRunner. The window's getBitrate value picks the route. A value of 1 replays its channel
     * number through bindWindow. A value of 2 rebuilds a JNIWallResource from its number, address
     * and name and goes through bindResource. Any other value does nothing. Both routes use play
     * mode 1.
     */
    @Override
    public void addWindow(final PlayWindow playWindow) {
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                try {
                    // An interrupt is caught and printed, so the wait just ends early.
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                int playType = playWindow.getBitrate();
                CallerLog.logInfoSimple("startSingleErrorWinPlay liveWin index  --> " + playWindow.getWindowIndex() + ", winInfo.mPlayChanNo --> " + playWindow.getChannelNo());
                if (playType == 1) {
                    int chanNo = playWindow.getChannelNo();
                    CallerLog.logInfoDetailed("startSingleErrorWinPlay chanNo --> " + chanNo);
                    bindWindow(chanNo, playWindow, true, 1);

                } else if (playType == 2) {
                    int chanNo = playWindow.getChannelNo();
                    String chanCode = playWindow.getDeviceAddress();
                    String chanName = playWindow.getDeviceName();
                    CallerLog.logInfoDetailed("startSingleErrorWinPlay chanCode --> " + chanCode + ", chanName --> " + chanName);
                    JNIWallResource resource = new JNIWallResource(chanNo, chanCode, chanName);
                    bindResource(resource, playWindow, true, 1);
                }
            }
        });
    }

    /**
     * Takes a snapshot of the selected window, which must be a main stream; otherwise the
     * start-live hint is shown. Error 8081 maps to the storage_no_find string, and other codes go
     * through ErrorHelper.
     */
    @Override
    public void capture() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        PlayWindow curWindow = windowHost.getCurrentWindow();
        if (curWindow != null && curWindow.isMainStream()) {
            playService.capture(curWindow, new ItemListener<Integer>() {
                @Override
                public void onFailure(int errorCode) {
                    LoadingManager.dismiss();
                    CallerLog.logInfoCaller("capture onFail code --> " + errorCode);
                    if (errorCode == 8081) {
                        ToastUtils.showFailResource(R.string.storage_no_find);
                    } else {
                        ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                    }
                }

                @Override
                public void onResult(Integer result) {
                    ToastUtils.showSuccessResource(R.string.hint_capture_succ);
                    LoadingManager.dismiss();
                }
            });

        } else {
            CallerLog.logInfoCaller("capture liveWin is free ");
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
        }
    }

    /**
     * Stops recording for a main-stream window. A null or non-main window returns after only
     * dismissing the indicator. On success the window's enabled flag, which startRecord sets when
     * recording begins, is cleared along with the record icon, and the full-screen listener gets
     * false.
     */
    @Override
    public void stopRecord(final PlayWindow playWindow) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (playWindow == null || !playWindow.isMainStream()) {
            LoadingManager.dismiss();
            return;
        }
        playService.stopRecord(new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtils.showWarn(ErrorHelper.getErrMessage(errorCode));
                CallerLog.logInfoSimple("stopRecord errorCode --> " + errorCode);
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                ToastUtils.showSuccessResource(R.string.record_stop);
                if (fullScreenListener != null) {
                    fullScreenListener.onToggle(false);
                }
                playWindow.getView().hideRecordIcon();
                playWindow.setEnabled(false);
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * Asks the service to refresh the resource list. Failures are only logged, with no toast.
     */
    @Override
    public void updateResList() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        playService.updateResList(new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                CallerLog.logInfoCaller("code = " + errorCode);
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                LoadingManager.dismiss();
            }
        });
    }


    /**
     * Saves what each main-stream window is playing, then stops every window. The snapshot must be
     * taken before stopAll() runs, because stopAll() stops the streams and resets the views it
     * reads from.
     */
    @Override
    public void saveScreenAndStop(int mode) {
        //保存当前各窗口的播放状态，然后停止所有窗口
        ChannelGroup status = new ChannelGroup();
        // Clearing makes sure the snapshot holds only the windows added in the loop below.
        status.getChannels().clear();
        CallerLog.logInfoSimple("stop mWinMode --> " + winMode);
        // The split count is stored so restoreScreen() can rebuild the same layout.
        status.setIndex(winMode);
        ArrayList<PlayWindow> playWinList = windowHost.getWindowList();
        if (!ListUtils.isEmpty(playWinList)) {
            for (PlayWindow liveWin : playWinList) {

                // Only main-stream windows are saved. winIndex is stored as the window reports it,
                // and restoreScreen subtracts 1 from it to find the list position. Example: with
                // winMode 4 and windows 1 and 3 playing, the group gets index 4 and two entries,
                // with winIndex 1 and 3.
                if (liveWin.isMainStream()) {
                    ChanInfo winInfo = new ChanInfo();
                    winInfo.winIndex = liveWin.getWindowIndex();
                    winInfo.type = liveWin.getBitrate();
                    CallerLog.logInfoSimple("stop liveWin playType --> " + liveWin.getBitrate());
                    winInfo.chanIndex = liveWin.getChannelNo();
                    winInfo.chanCode = liveWin.getDeviceAddress();
                    winInfo.chanName = liveWin.getDeviceName();
                    status.getChannels().add(winInfo);
                }
                // Data is paused for every window, saved or not, before stopAll() stops playback.
                liveWin.getPreviewer().setDataPaused(true);
            }
        }
        // mode 1 stores into the primary slot and 4 into the secondary. With any other mode the
        // snapshot is dropped, but the windows are still stopped.
        if (mode == 1) {
            AppState.getInstance().setPrimaryScreen(status);

        } else if (mode == 4) {
            AppState.getInstance().setSecondaryScreen(status);
        }

        stopAll();
    }

    /**
     * Stops one window. A live window (stream type 1) has its recording stopped if enabled, then
     * gets a stop task with second argument 0. Any other stream type just has its view reset to
     * the add-preview state and its ignored flag cleared.
     */
    @Override
    public void stopWindow(PlayWindow playWindow) {
        int streamType = playWindow.getStreamType();
        if (streamType == 1) {
            if (playWindow.isEnabled()) {
                stopRecord(playWindow);
            }

            ServerStopPlayTask task = new ServerStopPlayTask(playWindow, 0);
            task.executeOnExecutor(TaskExecutor.getExecutor());
            // The task is handed to getWithTimeout with a limit of 16 * 1000 = 16000 ms. Every
            // start and stop task in this class uses the same limit.
            TaskExecutor.getWithTimeout(16 * 1000, task);

        } else {
            playWindow.getView().hideProgressBar();
            playWindow.getView().hideStatusBar();
            playWindow.getView().hideLiveSurface();
            playWindow.getView().showAddPreviewButton();

            playWindow.setIgnored(false);
        }
    }

    /**
     * Starts playing a channel number. With an explicit window the number is sent as is. With a
     * null window the current window is used and two numbers are special: -1 is refused with the
     * panel_value_empty warning, and 0 stops the window, or warns if it is free. Example: chanNo 0
     * on a live current window starts a stop task and returns without starting playback.
     */
    @Override
    public void bindWindow(int chanNo, PlayWindow playWindow, boolean needPtz, int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (playWindow == null) {
            playWindow = windowHost.getCurrentWindow();
            if (playWindow == null) {
                CallerLog.logInfoCaller("startLocalPlay liveWindow is null ");
                LoadingManager.dismiss();
                return;
            }


            if (chanNo == -1) {
                CallerLog.logInfoSimple("startLocalPlay only click CAM ");
                ToastUtils.showWarnResource(R.string.panel_value_empty);
                LoadingManager.dismiss();
                return;
            }
            CallerLog.logInfoSimple("startLocalPlay chanNo --> " + chanNo);

            if (chanNo == 0) {
                if (playWindow.getStreamType() == 0) {
                    ToastUtils.showWarnResource(R.string.hint_start_live_first);
                    LoadingManager.dismiss();
                    return;
                }
                ServerStopPlayTask task = new ServerStopPlayTask(playWindow, 0);
                task.executeOnExecutor(TaskExecutor.getExecutor());
                TaskExecutor.getWithTimeout(16 * 1000, task);
                return;
            }
        }
        // Type 1 marks a channel-number start with no resource object. addWindow and restoreScreen
        // send saved type 1 windows here.
        ServerStartPlayTask task = new ServerStartPlayTask(chanNo, null, 1, playWindow, needPtz, playMode);
        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(16 * 1000, task);
    }

    /**
     * Starts playing a resource, using its kbCode as the channel argument and type 2. The
     * null-resource check only runs when the window had to be looked up, so a caller that passes a
     * window must also pass a resource.
     */
    @Override
    public void bindResource(JNIWallResource wallResource, PlayWindow playWindow, boolean needPtz, int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (playWindow == null) {
            playWindow = windowHost.getCurrentWindow();
            if (playWindow == null) {
                CallerLog.logInfoCaller("startLocalPLay ismcLiveWindow is null ");
                LoadingManager.dismiss();
                return;
            }
            if (wallResource == null) {
                CallerLog.logInfoCaller("startLocalPLay resource is null ");
                LoadingManager.dismiss();
                return;
            }
        }
        ServerStartPlayTask task = new ServerStartPlayTask(wallResource.kbCode, wallResource, 2, playWindow, needPtz, playMode);
        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(16 * 1000, task);
    }

    /**
     * Reloads the snapshot for playType 1 (primary) or 4 (secondary) and rebuilds it. The layout
     * is set to the saved split count at once, and 500 ms later each saved window is restarted in
     * play mode playType. Without a snapshot the layout falls back to one window.
     */
    @Override
    public void restoreScreen(int playType) {

        if (playType == 1) {
            screenStatus = AppState.getInstance().getPrimaryScreen();
        } else if (playType == 4) {
            screenStatus = AppState.getInstance().getSecondaryScreen();
        }

        if (screenStatus == null) {
            CallerLog.logInfoSimple("start screenStatus is null");
            windowHost.updateWindow(1, false);
            setSplitMode(1);
            return;
        }

        int windowCount = screenStatus.getIndex();
        CallerLog.logInfoSimple("start windowCount --> " + windowCount);
        // The saved index becomes both the stored split count and the number of windows laid out.
        setSplitMode(windowCount);
        windowHost.updateWindow(windowCount, false);
        // The parameter is copied to a final local for the callback. Inside the callback the name
        // playType is reused for each saved window's type.
        final int mode = playType;
        AsyncRunner.execute(new TaskCallback() {

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(500);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // Reads the screenStatus field when the callback runs, not a copy taken above. A
                // later restoreScreen call within the delay therefore changes what is restored.
                ArrayList<ChanInfo> playWinList = screenStatus.getChannels();
                if (!ListUtils.isEmpty(playWinList)) {
                    CallerLog.logInfoSimple("start playWinList size --> " + playWinList.size());
                    for (ChanInfo winInfo : playWinList) {
                        // winIndex is 1-based, so a saved winIndex of 3 maps to list position 2.
                        // The layout built above must hold at least that many windows.
                        PlayWindow playWindow = windowHost.getWindowList().get(winInfo.winIndex - 1);
                        int playType = winInfo.type;
                        CallerLog.logInfoSimple("start liveWin index  --> " + playWindow.getWindowIndex() + ", winInfo.mPlayChanNo --> " + winInfo.chanIndex);
                        if (playType == 1) {
                            int chanNo = winInfo.chanIndex;
                            CallerLog.logInfoDetailed("start chanNo --> " + chanNo);
                            bindWindow(chanNo, playWindow, true, mode);

                        } else if (playType == 2) {
                            int chanNo = winInfo.chanIndex;
                            String chanCode = winInfo.chanCode;
                            String chanName = winInfo.chanName;
                            CallerLog.logInfoDetailed("start chanCode --> " + chanCode + ", chanName --> " + chanName);
                            JNIWallResource resource = new JNIWallResource(chanNo, chanCode, chanName);
                            bindResource(resource, playWindow, true, mode);
                        }
                    }
                    // The view is refreshed only when at least one window was saved.
                    windowHost.refreshView();
                }
            }
        });
    }

    @Override
    public PlayWindow currentWindow() {
        return windowHost.getCurrentWindow();
    }

    /**
     * Stops windows that fall outside a smaller layout; equal or growing counts do nothing.
     * Example: going from 9 to 4 visits positions 4 to 8, the fifth to ninth windows. Each live
     * one is stopped, after its recording is stopped if enabled. The winMode parameter shadows the
     * field, which this method leaves unchanged.
     */
    @Override
    public void setSize(int lastWinMode, int winMode) {
        CallerLog.logInfoSimple("resetPlay lastWinMode --> " + lastWinMode + " , winMode --> " + winMode);

        boolean needClear = lastWinMode != winMode;
        if (!needClear) {
            return;
        }
        if (lastWinMode > winMode) {
            for (int i = winMode; i < lastWinMode; i++) {
                PlayWindow liveWindow = windowHost.getWindowList().get(i);
                int streamType = liveWindow.getStreamType();
                if (streamType == 1) {
                    if (liveWindow.isEnabled()) {
                        stopRecord(liveWindow);
                    }
                    // This path passes 1 as the task's second argument, where stopWindow and
                    // stopAll pass 0.
                    ServerStopPlayTask task = new ServerStopPlayTask(liveWindow, 1);
                    task.executeOnExecutor(TaskExecutor.getExecutor());
                    TaskExecutor.getWithTimeout(16 * 1000, task);
                }
            }
        }
    }

    /**
     * Requests decode information for the selected main-stream window's previewer and forwards the
     * result to listener. On failure the indicator is dismissed before forwarding. On success it
     * is not, so the listener must dismiss it. The early returns never call the listener.
     */
    @Override
    public void loadWallInfo(final ItemListener<DecodeInfo> listener) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        PlayWindow curWindow = windowHost.getCurrentWindow();
        if (curWindow == null || !curWindow.isMainStream()) {
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
            return;
        }

        playService.requestDeviceInfo(curWindow.getPreviewer(), new ItemListener<DecodeInfo>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                listener.onFailure(errorCode);
            }

            @Override
            public void onResult(DecodeInfo result) {
                listener.onResult(result);
            }
        });
    }

    /**
     * Applies a new layout to the host and records it as the current split count.
     */
    @Override
    public void setEnabled(int winMode, boolean hasUpdated) {
        windowHost.updateWindow(winMode, hasUpdated);
        setSplitMode(winMode);
    }

    /**
     * Returns the split count held in winMode.
     */
    @Override
    public int getWindowIndex() {
        return winMode;
    }

    /**
     * Restarts the LoadingIndicatorTask on the host view. A previous instance that is not yet
     * cancelled is cancelled first, so the field only refers to the newest task.
     */
    @Override
    public void resume() {
        if (hideTask != null && !hideTask.isCancelled()) {
            hideTask.cancel(true);
        }
        CallerLog.logInfoSimple("startHideFullScreenTask is run -->");
        hideTask = new LoadingIndicatorTask(windowHost.getView());
        hideTask.execute();
    }

    /**
     * Only stores the count; the window layout itself changes through updateWindow.
     */
    @Override
    public void setSplitMode(int winMode) {
        this.winMode = winMode;
    }

    @Override
    public void setListener(ToggleListener listener) {
        fullScreenListener = listener;
    }

    /**
     * Starts recording in a main-stream window. In the background, every window whose enabled flag
     * is set is stopped through the business layer with stopRecord(2), and its flag is cleared if
     * that returns 0. After a 300 ms pause, the UI side hides the icons on idle windows and asks
     * the service to start recording.
     */
    @Override
    public void startRecord(final PlayWindow liveWindow) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (liveWindow != null && liveWindow.isMainStream()) {
            AsyncRunner.execute(new TaskCallback() {

                // These fields are set when the callback object is created, so the window list is
                // read on the calling thread. recordResult keeps the last stop result for the
                // failure log.
                ArrayList<PlayWindow> windows = windowHost.getWindowList();
                int recordResult = -1;


                @Override
                public void runInBackground() {
                    for (PlayWindow window : windows) {
                        if (window.isEnabled()) {
                            try {
                                recordResult = AppState.getInstance().getBusiness().stopRecord(2);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception becomes a nonzero error code, so that window keeps
                                // its enabled flag.
                                recordResult = ErrorHelper.getErrCode(e);
                            }
                            if (recordResult == 0) {
                                window.setEnabled(false);
                            }
                        }
                    }

                    try {
                        Thread.sleep(300);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    int idleWinNum = 0;
                    // Counts windows no longer flagged. Example: with 4 windows and one whose stop
                    // returned 0, all 4 are idle. If that stop failed, only 3 are idle.
                    for (int i = 0; i < windows.size(); i++) {
                        if (!windows.get(i).isEnabled()) {
                            windows.get(i).getView().hideRecordIcon();
                            windows.get(i).setEnabled(false);
                            idleWinNum++;
                        }
                    }
                    CallerLog.logInfo("startRecord idleWinNum --> " + idleWinNum);
                    // The indicator is dismissed early only when some window is still flagged.
                    // Otherwise it stays up until the start callback below dismisses it, and
                    // recording is requested either way.
                    if (idleWinNum != windows.size()) {
                        LoadingManager.dismiss();
                    }
                    //服务层准备录像
                    playService.startRecord(new ItemListener<Integer>() {
                        @Override
                        public void onFailure(int errorCode) {
                            LoadingManager.dismiss();
                            CallerLog.logInfoCaller("startRecord startRecord result --> " + recordResult);
                            if (fullScreenListener != null) {
                                fullScreenListener.onToggle(false);
                            }
                            liveWindow.getView().hideRecordIcon();
                            liveWindow.setEnabled(false);
                            // Error 12 is shown with the message for 8004 instead.
                            if (errorCode == 12) {
                                errorCode = 8004;
                            }
                            ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                        }

                        @Override
                        public void onResult(Integer result) {
                            LoadingManager.dismiss();
                            if (fullScreenListener != null) {
                                fullScreenListener.onToggle(true);
                            }
                            ToastUtils.showSuccessResource(R.string.record_start);
                            liveWindow.getView().showRecordIcon();
                            liveWindow.setEnabled(true);
                        }
                    });
                }
            });

        } else {
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
        }
    }

    /**
     * Moves the selected window to the previous or next channel. Mode 4 asks the server for the
     * neighbour through switchCam and then returns. Mode 1 computes the neighbour locally. Any
     * other mode does nothing after the window lookup.
     */
    @Override
    public void switchPrevNext(boolean isPrev, int mode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        PlayWindow liveWindow = windowHost.getCurrentWindow();
        if (liveWindow == null) {
            CallerLog.logInfoSimple("switchCamPreNext liveWindow is null");
            LoadingManager.dismiss();
            return;
        }
        int chanNo = liveWindow.getChannelNo();

        if (mode == 4) {
            if (liveWindow.getStreamType() == 0) {
                ToastUtils.showWarnResource(R.string.hint_start_live_first);
                LoadingManager.dismiss();
                return;
            }
            switchCam(liveWindow, chanNo, isPrev);
        }
        if (mode != 1) {
            return;
        }
        // In mode 1 a channel number of -1 gets the no_support_opera warning instead of a switch.
        if (chanNo == -1) {
            ToastUtils.showWarnResource(R.string.no_support_opera);
            LoadingManager.dismiss();
            return;
        }
        // 通道号在 1 到 99999999 之间循环切换
        int prevChan;
        // Numbers wrap within 1 to 99999999. Previous from 1 or 0 gives 99999999, and previous
        // from 5 gives 4. Next from 99999999 or 0 gives 1, and next from 7 gives 8.
        if (isPrev) {
            if (chanNo == 0 || chanNo == 1) {
                prevChan = 99999999;
            } else {
                prevChan = --chanNo;
            }
            chanNo = prevChan;
        } else {
            if (chanNo == 99999999 || chanNo == 0) {
                prevChan = 1;
            } else {
                prevChan = ++chanNo;
            }
            chanNo = prevChan;
        }
        CallerLog.logInfoSimple("switchCamPreNext isPrev --> " + isPrev + ", chanNo --> " + chanNo);

        // A null window makes bindWindow use the current window. For a starting number in 0 to
        // 99999999 the wrapped result is never 0 or -1, so it reaches the start task rather than
        // the stop or refusal branches.
        bindWindow(chanNo, null, true, mode);

    }

    /**
     * Cancels and drops the task started by resume(), and does nothing when no task was started.
     */
    @Override
    public void release() {
        if (hideTask != null) {
            hideTask.cancel(true);
            hideTask = null;
        }
    }

    /**
     * Passes the window and channel straight to the service, with no network or state checks.
     */
    @Override
    public void setOperateDevice(PlayWindow liveWindow, int chanNo) {
        playService.setOperateDevice(liveWindow, chanNo);
    }

    @Override
    public void stopAll() {
        // Stops every window. Live windows have recording stopped, then
        // playback. Free windows have their views cleared. Keep-screen-on is then cancelled.
        ArrayList<PlayWindow> playWinList = windowHost.getWindowList();
        // An empty window list skips the loop, but keep-screen-on is still cancelled.
        if (!ListUtils.isEmpty(playWinList)) {
            for (PlayWindow playWindow : playWinList) {
                int streamType = playWindow.getStreamType();
                if (streamType == 1) {
                    if (playWindow.isEnabled()) {
                        stopRecord(playWindow);
                    }
                    // The second argument is 0, as in stopWindow; setSize passes 1.
                    ServerStopPlayTask task = new ServerStopPlayTask(playWindow, 0);
                    task.executeOnExecutor(TaskExecutor.getExecutor());
                    TaskExecutor.getWithTimeout(16 * 1000, task);

                } else {
                    playWindow.getView().hideProgressBar();
                    playWindow.getView().hideStatusBar();
                    playWindow.getView().hideLiveSurface();
                    playWindow.getView().showAddPreviewButton();

                    playWindow.setIgnored(false);
                }
            }
        }
        CustomApplication.getInstance().cancelKeepScreenOn();
    }
}
