/*
 * Turns full-screen live-view actions into network play requests: playing a channel number or a
 * wall resource, stopping, snapshots, PTZ moves, paged channel lists and previous/next switching.
 * Most entry points first check the network and, when it is down, warn and end the loading state.
 * Queries, capture and PTZ go through the WallService, whose ItemListener callbacks update the
 * ChanView or show toasts. Start and stop run as ServerStartPlayTask or ServerStopPlayTask on the
 * shared TaskExecutor, and each task is waited on with a 16000 timeout. In selectResource and
 * startLocalPlayByChan a null window argument falls back to the view's current play window.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIWallResource;
import android.text.TextUtils;

import app.model.WindowSpec;
import app.preview.PlayWindow;
import app.live.play.ChanInfo;
import app.task.ServerStartPlayTask;
import app.task.ServerStopPlayTask;
import app.task.TaskExecutor;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.KeyInfoFactory;
import app.util.NetUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

/**
 * Live Presenter
 */
public class FullscreenLivePresenter implements ChanSelectListener {

    /**
     * Built in the constructor and owned by this presenter; it answers channel and resource
     * queries, snapshots and PTZ commands asynchronously through ItemListener callbacks.
     */
    private WallService playManager;
    private ChanView view;

    /**
     * The view is kept for the presenter's life and is dereferenced without null checks by the
     * list, PTZ and fallback-window paths, so it must not be null.
     */
    public FullscreenLivePresenter(ChanView view) {
        this.view = view;
        playManager = new WallServiceImpl();
    }

    /**
     * 通道切换播放
     *
     * @param preOrNext true -> 上一个 ;false -> 下一个
     */
    private void switchChannel(final PlayWindow liveWin, final int chanNo, boolean preOrNext) {
        // Same guard as the other entry points: with no network, warn, end the loading state and
        // send no request.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // The service works out the neighbouring channel of chanNo. The result is played in mode 4
        // with a null window, so startLocalPlayByChan uses the view's window and applies its -1
        // and 0 checks.
        playManager.requestPrevNextChannel(liveWin, chanNo, preOrNext, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer chanNo) {
                startLocalPlayByChan(chanNo, null, 4);
            }

            @Override
            public void onFailure(int request) {
                ToastUtils.showFail(ErrorHelper.getErrMessage(request));
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * 资源通道播放
     */
    @Override
    public void selectResource(JNIWallResource chanInfo, PlayWindow liveWindow, int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PlayWindow liveW = liveWindow;

        // Only when no window is passed in does this fall back to the view's window and check
        // chanInfo. With a caller-supplied window chanInfo is not checked, so it must not be null,
        // since its kbCode is read below.
        if (liveW == null) {
            liveW = view.getPlayWindow();
            if (liveW == null) {
                CallerLog.logInfoCaller("startLocalPLay ismcLiveWindow is null ");
                LoadingManager.dismiss();
                return;
            }

            if (chanInfo == null) {
                CallerLog.logInfoCaller("startLocalPLay resource is null ");
                LoadingManager.dismiss();
                return;
            }
        }

        // Kind 2 starts play of a wall resource, addressed by its kbCode; startLocalPlayByChan
        // uses kind 1 with a bare channel number.
        ServerStartPlayTask task = new ServerStartPlayTask(chanInfo.kbCode, chanInfo, 2,
                liveW, true, playMode);

        // Run on the shared executor, then wait for it through getWithTimeout with a 16000 limit;
        // the same pair follows every task started in this class.
        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(16000, task);
    }

    /**
     * 通道列表选择
     */
    @Override
    public void onSelectCode(final String regionCode, final int pageIndex, final int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        CallerLog.logInfoSimple("getChanRes regionCode --> " + regionCode);

        // Fetches one page of resources for the region; playMode decides how the result is shown.
        this.playManager.requestChanResources(regionCode, playMode, pageIndex, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> chanInfos) {
                LoadingManager.dismiss();
                // Mode 1 fills the paged view, skipping a null result. Mode 4 fills the list,
                // flagged true when regionCode is null or empty. Any other mode only ends the
                // loading state.
                if (playMode == 1) {
                    if (chanInfos != null) {
                        view.showResourcesPage(chanInfos, pageIndex);
                    }
                } else if (playMode == 4) {
                    view.showResourceList(chanInfos, TextUtils.isEmpty(regionCode));
                }
            }

            @Override
            public void onFailure(int request) {
                LoadingManager.dismiss();
                // Codes 8088 and 8087 get their own messages, tvms_resources_empty and
                // node_no_resources; any other code is turned into text by ErrorHelper.
                switch (request) {
                    case 8088:
                        ToastUtils.showFailResource(R.string.tvms_resources_empty);
                        break;
                    case 8087:
                        ToastUtils.showFailResource(R.string.node_no_resources);
                        break;
                    default:
                        ToastUtils.showFail(ErrorHelper.getErrMessage(request));
                        break;
                }
            }
        });

    }

    //抓拍
    public void capturePicture(PlayWindow liveWindow) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // Capture needs a window that reports main stream; otherwise, including a null window, the
        // user is told to start live view first.
        if (liveWindow != null && liveWindow.isMainStream()) {
            playManager.capturePicture(liveWindow, new ItemListener<Integer>() {
                @Override
                public void onResult(Integer ret) {
                    ToastUtils.showSuccessResource(R.string.hint_capture_succ);
                    LoadingManager.dismiss();
                }

                @Override
                public void onFailure(int request) {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(request));
                    LoadingManager.dismiss();
                }
            });
        } else {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
        }
    }

    //PTZ 控制
    public void ptzControl(final PlayWindow liveWin, int ptzCommand, int status, int speed) {
        // PTZ is sent only for a main-stream window whose stream type is not 2; otherwise the call
        // does nothing, with no toast and no change to the loading state.
        if (liveWin != null && liveWin.isMainStream() && liveWin.getStreamType() != 2) {
            // KeyInfoFactory maps command, status and speed to a WindowSpec; null means no
            // mapping, and nothing is sent.
            WindowSpec keyInfo = KeyInfoFactory.createKeyInfo(ptzCommand, status, speed);
            if (keyInfo != null) {
                // The view gets back the caller's command and status, while the service below gets
                // the mapped row and col.
                final int row = ptzCommand;
                final int col = status;
                playManager.ptzControl(keyInfo.row, keyInfo.col, 0, 0, new ItemListener() {
                    @Override
                    public void onResult(Object request) {
                        view.onStatusChanged(row, col);
                    }

                    @Override
                    public void onFailure(int request) {
                        CallerLog.logInfoSimple("ptz ctrl native ret = " + request);
                        ToastUtils.showFail(ErrorHelper.getErrMessage(request));
                    }
                });
            }
        }

    }

    //全屏播放
    public void startLiveWindowPlay(PlayWindow liveWindow, int mode) {
        // Unlike the other guards, these failures call view.showLoading rather than dismissing the
        // loader.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            view.showLoading();
            return;
        }

        PlayWindow liveWin = liveWindow;

        if (liveWin == null) {
            CallerLog.logInfoCaller("start liveWindow is null");
            view.showLoading();
            return;
        }

        // The channel comes from the app-wide full-screen selection in AppState, not from a
        // parameter.
        final ChanInfo info = AppState.getInstance().getFullScreenChan();
        if (info == null) {
            CallerLog.logInfoCaller("start playWinInfo is null");
            view.showLoading();
            return;
        }
        final int playMode = mode;
        final PlayWindow window = liveWin;

        // The 200 ms pause is in runInBackground, and the play task is built in onFinished; an
        // interrupt of the pause is only printed.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                ServerStartPlayTask task = null;
                final int type = info.type;
                // Type 1 plays chanIndex as a channel number. Type 2 wraps the channel in a
                // resource: mode 1 passes 0 as the number and mode 4 passes chanIndex. Any other
                // type, or type 2 with another mode, leaves task null and nothing starts.
                switch (type) {
                    case 1:
                        task = new ServerStartPlayTask(info.chanIndex, null, 1, window, true, playMode);
                        break;
                    case 2:
                        JNIWallResource resource = new JNIWallResource(info.chanIndex, info.chanName, info.chanCode);
                        if (playMode == 1) {
                            task = new ServerStartPlayTask(0, resource, 2, window, true, playMode);
                        } else if (playMode == 4) {
                            task = new ServerStartPlayTask(info.chanIndex, resource, 2, window, true, playMode);
                        }
                        break;
                    default:
                        break;
                }

                if (task != null) {
                    task.executeOnExecutor(TaskExecutor.getExecutor());
                    TaskExecutor.getWithTimeout(16000, task);
                }
            }
        });

    }

    public void startLocalPlayByChan(int chanNo, PlayWindow liveWindow, int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PlayWindow liveW = liveWindow;

        // The -1 and 0 checks run only on this fallback path; with a caller-supplied window any
        // chanNo goes straight to a start task.
        if (liveW == null) {
            liveW = view.getPlayWindow();
            if (liveW == null) {
                CallerLog.logInfoCaller("startLocalPlay liveWindow is null ");
                LoadingManager.dismiss();
                return;
            }

            // -1 is answered with the panel_value_empty warning and no request.
            if (chanNo == -1) {
                CallerLog.logInfoSimple("startLocalPlay only click CAM ");
                ToastUtils.showWarnResource(R.string.panel_value_empty);
                LoadingManager.dismiss();
                return;
            }
            CallerLog.logInfoSimple("startLocalPlay chanNo --> " + chanNo);
            // Channel 0 stops the window's play instead of starting one.
            if (chanNo == 0) {
                ServerStopPlayTask task = new ServerStopPlayTask(liveW, 0);
                task.executeOnExecutor(TaskExecutor.getExecutor());
                TaskExecutor.getWithTimeout(16000, task);
                return;
            }
        }

        // Kind 1 plays by channel number with no resource.
        ServerStartPlayTask task = new ServerStartPlayTask(chanNo, null, 1, liveW, true, playMode);
        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(16000, task);
    }


    //出错窗口重新播放
    public void restartErrorWindow(final PlayWindow liveW) {
        // Waits 500 ms in runInBackground, then in onFinished replays whatever the window last
        // played. liveW must not be null, as it is read there.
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

                int bitrate = liveW.getBitrate();
                CallerLog.logInfoSimple("startSingleErrorWinPlay liveWin index  --> " + liveW.getWindowIndex() + ", winInfo.mPlayChanNo --> " + liveW.getChannelNo());

                // Bitrate 1 replays the window's channel number in mode 1. Bitrate 2 rebuilds a
                // resource from the window's channel number, device address and name, and replays
                // it in mode 1. Any other value does nothing. Because the window is passed in, the
                // fallback checks in the called methods are skipped.
                if (bitrate == 1) {
                    int chanNo = liveW.getChannelNo();
                    CallerLog.logInfoDetailed("startSingleErrorWinPlay chanNo --> " + chanNo);
                    startLocalPlayByChan(chanNo, liveW, 1);
                } else if (bitrate == 2) {
                    int chanNo = liveW.getChannelNo();
                    String chanCode = liveW.getDeviceAddress();
                    String chanName = liveW.getDeviceName();
                    CallerLog.logInfoDetailed("startSingleErrorWinPlay chanCode --> " + chanCode + ", chanName --> " + chanName);
                    JNIWallResource chanInfo = new JNIWallResource(chanNo, chanCode, chanName);
                    selectResource(chanInfo, liveW, 1);
                }
            }
        });

    }

    public void playStreamWindow(PlayWindow liveWindow) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (liveWindow == null) {
            return;
        }
        // Only a stream type of 1 leads to a stop task; any other type returns without action.
        if (liveWindow.getStreamType() == 1) {
            ServerStopPlayTask task = new ServerStopPlayTask(liveWindow, 0);
            task.executeOnExecutor(TaskExecutor.getExecutor());
            TaskExecutor.getWithTimeout(16000, task);
        }
    }

    public void toggleWindowPlay(PlayWindow playWindow) {
        // Stream type 1 stops play. Otherwise the window is reset to its empty look, with
        // progress, status bar and surface hidden and the add-preview button shown, and its
        // ignored flag is cleared. playWindow must not be null, and no network check is made here.
        if (playWindow.getStreamType() == 1) {  //关闭
            ServerStopPlayTask task = new ServerStopPlayTask(playWindow, 0);
            task.executeOnExecutor(TaskExecutor.getExecutor());
            TaskExecutor.getWithTimeout(16000, task);
        } else {
            playWindow.getView().hideProgressBar();
            playWindow.getView().hideStatusBar();
            playWindow.getView().hideLiveSurface();
            playWindow.getView().showAddPreviewButton();
            playWindow.setIgnored(false);
        }
    }

    public void switchPreviousOrNext(boolean isPrev, int playMode) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PlayWindow liveWindow = view.getPlayWindow();
        if (liveWindow == null) {
            CallerLog.logInfoSimple("switchCamPreNext liveWindow is null");
            LoadingManager.dismiss();
            return;
        }

        // The current channel number is the starting point in both modes.
        int chanNo = liveWindow.getChannelNo();

        // Mode 4 needs a stream type other than 0 and asks the service for the neighbour, while
        // mode 1 computes it locally. Any other mode does nothing and leaves the loader as it is.
        if (playMode == 4) {
            if (liveWindow.getStreamType() == 0) {
                ToastUtils.showWarnResource(R.string.hint_start_live_first);
                LoadingManager.dismiss();
                return;
            }

            switchChannel(liveWindow, chanNo, isPrev);
        } else if (playMode == 1) {
            if (chanNo == -1) {
                ToastUtils.showWarnResource(R.string.no_support_opera);
                LoadingManager.dismiss();
                return;
            }
            // Mode 1 cycles through 1..99999999, with 0 treated as outside the cycle. Example:
            // previous from 5 gives 4, previous from 1 or 0 gives 99999999, next from 99999999 or
            // 0 gives 1, and next from 7 gives 8.
            if (isPrev) {
                if (chanNo == 0 || chanNo == 1) {
                    chanNo = 99999999;
                } else {
                    chanNo -= 1;
                }
            } else {
                if (chanNo == 99999999 || chanNo == 0) {
                    chanNo = 1;
                }else {
                    chanNo += 1;
                }
            }

            CallerLog.logInfoSimple("switchCamPreNext isPrev --> " + isPrev + ", chanNo --> " + chanNo);
            // For a start in 0..99999999 the result is in 1..99999999, so the stop and empty
            // branches of startLocalPlayByChan are not reached. The null window makes it use the
            // view's window again.
            startLocalPlayByChan(chanNo, null, playMode);
        }
    }
}
