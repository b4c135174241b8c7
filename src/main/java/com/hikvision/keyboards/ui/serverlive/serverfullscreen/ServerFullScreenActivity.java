/*
 * Shows one channel full screen in a single play window and routes panel, PTZ and capture actions
 * to FullscreenLivePresenter. initViews reads the live type from AppState's full-screen channel,
 * which picks the local panel (type 1) or the hc panel (type 4), and every later lifecycle method
 * branches on it. For type 1, onStart requests the root tree until showResourcesPage stores a
 * root. onResume starts playback and subscribes to events; onPause unsubscribes, stops retries and
 * writes the window state into AppState's screen group at windowSerial. A type 1 window error
 * starts a one-minute retry timer capped at three rebuilds.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import app.live.play.ChanInfo;
import app.live.play.ChannelGroup;
import app.preview.PlayWindow;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.ListUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 默认预览详情页面
 */
public class ServerFullScreenActivity extends BaseUsbActivity implements ChanView {

    private PlayWindowView playWindowView;
    private PtzControlPanel ptzView;
    private PlayWindow currentWin;
    private ChannelPanel liveController; // 通道栏控制器
    private com.hikvision.keyboards.ui.hcserver.hclive.ChannelPanel hcLiveController;
    private FullscreenLivePresenter presenter;

    private String rootCode; //根目录code
    private String rootName; //根目录name
    private int liveType; // 当前类型:local或hc
    private int windowSerial; //窗口索引
    /**
     * Passed to PlayWindow. It is set to 1 and never changed here, so this screen has a single
     * window.
     */
    private int playWindowCount = 1; //预览大窗口数量，1个

    /**
     * Set by the first non-empty resource page and never cleared, so rootCode and rootName are
     * taken once for each activity instance.
     */
    private boolean firstResourceReceived = false;
    private Timer restartTimer;
    private TimerTask restartTask;
    /**
     * Counts the timer's rebuild rounds. needRestartErrWinPreview stops the rounds at 3, and
     * releaseRestartErrWinTimer resets the count to 0.
     */
    private int restartErrWinTimes = 0; //错误窗口重建预览的次数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_full_screen;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {

        presenter = new FullscreenLivePresenter(this);

        ChanInfo screen = AppState.getInstance().getFullScreenChan();
        if (null != screen) {
            // The channel's status selects the live type. Type 1 and type 4 each set their own
            // wall mode, channel panel and screen group; any other value sets none of them.
            liveType = screen.status;
            CallerLog.logInfoSimple("initViews mType --> " + liveType);
            if (liveType == 1) {
                AppState.getInstance().getBusiness().setWallMode(3);
            } else if (liveType == 4) {
                AppState.getInstance().getBusiness().setWallMode(2);
            }
        }

        playWindowView = findViewById(R.id.play_win_view);
        currentWin = new PlayWindow(playWindowCount);
        currentWin.setView(playWindowView);

        // Both panels are created for every live type; initListeners wires only the one that
        // matches liveType.
        liveController = new ChannelPanel(activity, presenter);
        hcLiveController = new com.hikvision.keyboards.ui.hcserver.hclive.ChannelPanel(activity);
        ptzView = new PtzControlPanel(this);

        playWindowView.addPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liveType == 1) {
                    // For type 1, the root tree is requested again only once a root code has been
                    // received, and the panel toggles either way.
                    if (!TextUtils.isEmpty(rootCode)) {
                        LoadingManager.showWithTimeout(activity);
                        presenter.onSelectCode(rootCode, 2, 1);
                    }
                    liveController.togglePanel();
                } else if (liveType == 4) {
                    hcLiveController.toggleVisibility();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Relies on liveType having been set in initViews. With any type other than 1 or 4,
        // neither panel gets a listener.
        if (liveType == 1) {
            liveController.setPanelListener(liveListener);
        } else if (liveType == 4) {
            hcLiveController.setPresenter(hcLiveListener);
        }

        ptzView.setListener(ptzListener);

        playWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // A rapid tap while the window's stream type is 1 calls showLoading, which
                        // here closes the activity.
                        if (AppUtil.isRapidClick() && currentWin.getStreamType() == 1) {
                            showLoading();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        CallerLog.logInfoSimple("*** MotionEvent.ACTION_UP");
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch on the play window, so the view's own touch
                // handling never receives these events.
                return true;
            }
        });
    }

    @Override
    public void showLoading() {
        // Implements the view's showLoading by finishing the activity instead of showing a
        // spinner; the resulting onPause then saves the window state.
        finish();
    }

    /*************************************************************************************/

    @Override
    public void showResourceList(List<JNIWallResource> jniWallResources, boolean isLocalFullScreen) {
        hcLiveController.updateList(jniWallResources, isLocalFullScreen);
    }

    @Override
    public void showResourcesPage(List<JNIWallResource> list, int type) {
        // The panel gets the flag before the block below updates it, so the first page is passed
        // with false and later pages with true.
        liveController.updateResources(list, firstResourceReceived, type);

        if (!firstResourceReceived && !ListUtils.isEmpty(list)) {
            // The loop runs over every entry, so the last resource on the first non-empty page
            // becomes the root. For a page [A, B], rootCode ends up as B's code.
            for (JNIWallResource resource : list) {
                rootCode = resource.code;
                rootName = resource.name;
                firstResourceReceived = true;
                CallerLog.logInfoLocated("refreshChanView isFirstReqResource mRootCode --> " + rootCode);
            }
        }
    }

    @Override
    public PlayWindow getPlayWindow() {
        return currentWin;
    }

    /**
     * 云台操作监听器
     */
    PtzControlPanel.PtzCommandListener ptzListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int command, int action, int speed) {
            CallerLog.logInfoSimple("OnPtzControlListener click");
            // Every PTZ command goes to the single current window.
            presenter.ptzControl(currentWin, command, action, speed);
        }
    };

    /**
     * HC级联点击监听器
     */
    com.hikvision.keyboards.ui.hcserver.hclive.ChannelPanel.PanelCallback hcLiveListener = new com.hikvision.keyboards.ui.hcserver.hclive.ChannelPanel.PanelCallback() {
        @Override
        public void onClose() {

        }

        @Override
        public void onBack() {
            // Each hc panel action that makes a request shows the timed loading overlay first and
            // passes live type 4 to the presenter. Back steps with false, reset with true.
            LoadingManager.showWithTimeout(activity);
            presenter.switchPreviousOrNext(false, 4);
        }

        @Override
        public void onShown() {

        }

        @Override
        public void onSearch(String keyword) {

        }

        @Override
        public void onReset() {
            LoadingManager.showWithTimeout(activity);
            presenter.switchPreviousOrNext(true, 4);
        }

        @Override
        public void onChannelPicked(int chanNo, String chanCode, String chanName, int type) {
            LoadingManager.showWithTimeout(activity);
            // Type 1 plays a local channel by number, and type 2 wraps the code and name in a
            // JNIWallResource. Any other type only shows the loading overlay.
            if (type == 1) {
                CallerLog.logInfoSimple("onCamClick chanNo --> " + chanNo);
                presenter.startLocalPlayByChan(chanNo, null, 4);
            } else if (type == 2) {
                CallerLog.logInfoDetailed("start chanCode --> " + chanCode + ", camName --> " + chanName);
                JNIWallResource jniWallResource = new JNIWallResource(chanNo, chanCode, chanName);
                presenter.selectResource(jniWallResource, null, 4);
            }
        }

        @Override
        public void onResourcePicked(String code, int type) {
            LoadingManager.showWithTimeout(activity);
            presenter.onSelectCode(code, type, 4);
        }

        @Override
        public void onListTab() {

        }
    };

    /**
     * 本地级联点击监听器
     */
    ChannelPanel.ChannelPanelListener liveListener = new ChannelPanel.ChannelPanelListener() {
        @Override
        public void onDismiss() {
        }

        @Override
        public void onClear() {
            LoadingManager.showWithTimeout(activity);
            //清空键，返回上一层的摄像机列表
            presenter.switchPreviousOrNext(false, 1);
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onShowChanList() {
            // Without a root code this does nothing, not even show the loading overlay.
            if (!TextUtils.isEmpty(rootCode)) {
                LoadingManager.showWithTimeout(activity);
                //返回根目录设备树
                presenter.onSelectCode(rootCode, 1, 1);
            }
        }

        @Override
        public void onBackspace() {
            LoadingManager.showWithTimeout(activity);
            //退格键，返回下一层的摄像机列表
            presenter.switchPreviousOrNext(true, 1);
        }

        @Override
        public void onChanNoInput(int chanNo) {
            LoadingManager.showWithTimeout(activity);
            //数字键预览
            CallerLog.logInfoSimple("onCamClick chanNo --> " + chanNo);
            presenter.startLocalPlayByChan(chanNo, null, 1);
        }
    };

    /**
     * 进行抓图
     */
    private Observer playbackObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            // This observer is subscribed to event 2; only message code 6 there captures the
            // current window, and other codes are ignored.
            if (msg.what == 6) { //接受抓图命令
                LoadingManager.showWithTimeout(activity);
                presenter.capturePicture(currentWin);
            }
        }
    };

    /**
     * 重新进行重连命令
     */
    private Observer restartErrPreviewObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {

            // Stops any running retry timer and resets the count before handling the new event, so
            // each error event starts a fresh three-round cycle.
            releaseRestartErrWinTimer();

            Message msg = (Message) data;
            CallerLog.logInfoDetailed("mRestartErrorPreviewObserver mRestartErrorPreviewObserver what--> " + msg.what);
            // Only message code 0 is handled. arg1 carries the window index, which is passed on to
            // needRestartErrWinPreview.
            if (msg.what == 0) {
                final int winNoIndex = msg.arg1;
                CallerLog.logInfoDetailed("mRestartErrorPreviewObserver winNoIndex --> " + winNoIndex);
                if (currentWin != null) {
                    // Captured now so that each timed retry can put them back on currentWin before
                    // rebuilding it.
                    final int chanNo = currentWin.getChannelNo();
                    final String chanCode = currentWin.getDeviceAddress();
                    CallerLog.logInfoDetailed("mRestartErrorPreviewObserver cacheChanNo=" + chanNo + "   cacheChanCode=" + chanCode);
                    presenter.restartErrorWindow(currentWin);
                    ToastUtils.showWarnResource(R.string.toast_err_child_win);

                    // Both fields were cleared by the release above, so each handled error event
                    // creates a new timer.
                    if (restartTimer == null && restartTask == null) {
                        restartTimer = new Timer();
                        restartTask = new TimerTask() {
                            @Override
                            public void run() {
                                //超过3次重连就不用管了
                                if (needRestartErrWinPreview(winNoIndex)) {
                                    currentWin.setDeviceAddress(chanCode);
                                    currentWin.setChannelNo(chanNo);
                                    restartErrWinTimes++;
                                    CallerLog.logInfoDetailed("mRestartErrorPreviewObserver startSingleErrorWinPlay execute   ->mErrWinRePreviewTimes=" + restartErrWinTimes);
                                    presenter.restartErrorWindow(currentWin);
                                } else {
                                    CallerLog.logInfoDetailed("mRestartErrorPreviewObserver releaseRestartErrWinTimer execute");
                                    releaseRestartErrWinTimer();
                                }
                            }
                        };
                        // The first retry comes after one minute, then once a minute. While the
                        // address stays empty and the stream type is not 1, rebuilds run at
                        // minutes 1, 2 and 3; at minute 4 the count is 3, so the task releases the
                        // timer.
                        restartTimer.schedule(restartTask, 60 * 1000, 60 * 1000);
                    }
                }
            }
        }
    };

    /**
     * 是否需要重建抛错窗口
     *
     * @param errWinIndex
     * @return
     */
    private boolean needRestartErrWinPreview(int errWinIndex) {
        CallerLog.logInfoDetailed("isNeedRestartErrWinPreview winNoIndex= " + errWinIndex);
        boolean ret = false;
        if (currentWin != null) {
            CallerLog.logInfoDetailed("isNeedRestartErrWinPreview currentErrorServerLiveWin.getChanCode()= " + currentWin.getDeviceAddress());
            CallerLog.logInfoDetailed("isNeedRestartErrWinPreview mErrWinRePreviewTimes= " + restartErrWinTimes);
            CallerLog.logInfoDetailed("isNeedRestartErrWinPreview currentErrorServerLiveWin.getWindowStatus()= " + currentWin.getStreamType());

            // Allows a retry only while the window has no device address, fewer than 3 rounds have
            // run and the stream type is not 1. A null currentWin gives false.
            if ((currentWin.getDeviceAddress() == null || currentWin.getDeviceAddress().isEmpty()) && restartErrWinTimes < 3 && currentWin.getStreamType() != 1) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 释放重连三次的timer
     */
    private void releaseRestartErrWinTimer() {

        // Resetting the count here means every release, including the one in onPause, starts the
        // next cycle from zero.
        restartErrWinTimes = 0;

        if (restartTimer != null) {
            // Purging and cancelling stops the timer; cancelling the task as well stops any future
            // runs of it.
            restartTimer.purge();
            restartTimer.cancel();
            restartTimer = null;
        }

        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The retry observer and timer are used only for type 1, which matches the subscription
        // made in onResume.
        if (liveType == 1) {
            EventDispatcher.getInstance().unsubscribe(6, restartErrPreviewObserver);
            releaseRestartErrWinTimer();

        }
        ptzView.release();
        presenter.playStreamWindow(currentWin);
        if (liveType == 1) {
            if (liveController != null) {
                liveController.clearCrumb(rootName);
                liveController.close();
            }
        } else if (liveType == 4) {
            if (hcLiveController != null) {
                hcLiveController.dismiss();
            }
        }
        // Dropped for every type, which pairs with the subscription that onResume makes on each
        // resume.
        EventDispatcher.getInstance().unsubscribe(2, playbackObserver);

        if (liveType == 1) {
            // Overwrites the primary group's entry whose winIndex equals windowSerial with the
            // window's current values and status 1. The type 4 branch does the same on the
            // secondary group with status 4; a group without a matching entry is left unchanged.
            ChannelGroup serverLiveScreenStatus = AppState.getInstance().getPrimaryScreen();
            if (serverLiveScreenStatus != null) {
                ArrayList<ChanInfo> serverWinInfoList = serverLiveScreenStatus.getChannels();
                if (!ListUtils.isEmpty(serverWinInfoList)) {
                    for (ChanInfo winInfo : serverWinInfoList) {
                        if (winInfo.winIndex == windowSerial) {
                            winInfo.winIndex = windowSerial;
                            winInfo.chanName = currentWin.getDeviceAddress();
                            winInfo.chanIndex = currentWin.getChannelNo();
                            winInfo.chanCode = currentWin.getDeviceName();
                            winInfo.type = currentWin.getBitrate();
                            winInfo.status = 1;
                            CallerLog.logInfoSimple("winInfo.mWindowSerial --> " + winInfo.winIndex);
                            CallerLog.logInfoSimple("winInfo.mPlayChanCode --> " + winInfo.chanName);
                            CallerLog.logInfoSimple("winInfo.mPlayChanNo --> " + winInfo.chanIndex);
                            CallerLog.logInfoSimple("winInfo.mPlayChanName --> " + winInfo.chanCode);
                            CallerLog.logInfoSimple("winInfo.mPlayType --> " + winInfo.type);
                            CallerLog.logInfoSimple("winInfo.mServerType --> " + winInfo.status);
                        }

                    }

                }
            } else {
                CallerLog.logInfoSimple("ServerFullActivity ismcLiveScreenStatus is null ");
            }
        } else if (liveType == 4) {
            ChannelGroup hcLiveScreenStatus = AppState.getInstance().getSecondaryScreen();
            if (hcLiveScreenStatus != null) {
                ArrayList<ChanInfo> serverWinInfoList = hcLiveScreenStatus.getChannels();
                if (!ListUtils.isEmpty(serverWinInfoList)) {
                    for (ChanInfo winInfo : serverWinInfoList) {
                        if (winInfo.winIndex == windowSerial) {
                            winInfo.winIndex = windowSerial;
                            winInfo.chanName = currentWin.getDeviceAddress();
                            winInfo.chanIndex = currentWin.getChannelNo();
                            winInfo.chanCode = currentWin.getDeviceName();
                            winInfo.type = currentWin.getBitrate();
                            winInfo.status = 4;
                        }

                    }

                }
            } else {
                CallerLog.logInfoSimple("ServerFullActivity hcLiveScreenStatus is null ");
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ptzView.showButton();

        ChanInfo secondActivityScreenstatus = AppState.getInstance().getFullScreenChan();
        if (null != secondActivityScreenstatus) {
            // The window index comes from the shared channel info, or 1 if there is none. onPause
            // uses it to find the entry to update.
            windowSerial = secondActivityScreenstatus.winIndex;
        } else {
            windowSerial = 1;
        }
        CallerLog.logInfoSimple("onResume mWindowSerial --> " + windowSerial);

        // Playback restarts on every resume with the current liveType, after windowSerial has been
        // refreshed above.
        presenter.startLiveWindowPlay(currentWin, liveType);
        EventDispatcher.getInstance().subscribe(2, playbackObserver);

        if (liveType == 1) {
            // Subscribed only for type 1, which matches the unsubscription in onPause.
            EventDispatcher.getInstance().subscribe(6, restartErrPreviewObserver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallerLog.logInfoSimple("onStart mRootCode --> " + rootCode);
        if (liveType == 1) {
            // Asks for the root tree with an empty code only until the first resource page sets
            // rootCode; later starts skip the request.
            if (TextUtils.isEmpty(rootCode)) {
                LoadingManager.showWithTimeout(activity);
                //请求根目录设备树
                presenter.onSelectCode("", 1, 1);
            }
        }
    }

    @Override
    public void onStatusChanged(int connectStatus, int workStatus) {
        // Connection and work status are passed straight to the PTZ panel to update its icons.
        ptzView.updateIconState(connectStatus, workStatus);
    }

}
