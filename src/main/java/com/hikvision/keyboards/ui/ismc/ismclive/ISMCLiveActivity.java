/*
 * Drives a live-view screen of up to four play windows that a wall controller fills with video,
 * and routes touch, button, voice and event-bus input to that controller. initViews builds the
 * PlayWindow list and the controller, initListeners wires the buttons and panels, and
 * onResume/onPause subscribe to two EventDispatcher channels, then unsubscribe and release them.
 * The channel tree root is learned from the first non-empty resource list given to showChanPageAt,
 * and later channel loads reuse it. A Timer-based retry loop re-adds a window whose preview
 * reported an error, at most three times per error.
 */
package com.hikvision.keyboards.ui.ismc.ismclive;

import android.content.Intent;
import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.live.play.ChanInfo;
import app.live.play.LivePlayController;
import app.live.play.PreviewToolbar;
import app.live.play.WallController;
import app.live.play.WallView;
import app.model.WindowSpec;
import app.popup.ServerLiveDividedPopup;
import app.preview.PlayWindow;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.LayoutUtils;
import app.util.ListUtils;
import app.util.ScreenUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseISMCActivity;
import com.hikvision.keyboards.ui.serverlive.serverfullscreen.ServerFullScreenActivity;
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
 * ISMC实况
 */
public class ISMCLiveActivity extends BaseISMCActivity
        implements BaseISMCActivity.DrawerStateListener, View.OnClickListener, WallView {
    /**
     * View ids of the four play windows; position i becomes PlayWindow number i + 1, so
     * playWindows.get(n - 1) is window n throughout the class.
     */
    private static final int[] PLAY_WINDOW_IDS = {R.id.play_window_1,
            R.id.play_window_2, R.id.play_window_3, R.id.play_window_4};

    private RelativeLayout toolbarLayout;
    private FrameLayout liveFullOutFrame;
    private ImageView channelButton;
    private ImageView winModeButton;
    private ImageView menuImage;
    private ImageView closeAllButton;
    private ImageView exitFullscreenButton;
    private ImageView toolbarButton;

    /**
     * Name of the channel tree root, set with rootCode and passed to the channel panel's
     * clearCrumb on pause.
     */
    private String rootName;

    /**
     * Code of the channel tree root; while it is empty, onStart loads from an empty code and the
     * channel buttons skip reloading.
     */
    private String rootCode;
    /**
     * Becomes true after the first non-empty resource list, so later lists no longer overwrite
     * rootCode and rootName.
     */
    private boolean firstResourceReceived = false;
    private IsmcChannelPanel channelPanel;
    private PtzControlPanel ptzPanel;

    private WallController wallController;
    /**
     * Window last passed to setSelectedWindow; null until the first selection, and the toolbar
     * button does nothing while it is null.
     */
    private PlayWindow selectedWin;

    private ServerLiveDividedPopup dividedPopup;
    private PreviewToolbar previewToolbar;

    /**
     * True between onResume and onPause; voice commands are ignored while it is false.
     */
    private boolean uiShowing = false;
    /**
     * Set by updateWindow; when true, lifting a finger on any play window resumes the controller.
     */
    private boolean fullScreen = false;

    /**
     * Whether the latest ACTION_DOWN hit the same window as the one before it; read by the touch
     * listener's double-tap check.
     */
    private boolean sameWindowTouched = false;

    private int lastTouchedWindow = 0; // Last selected window's index.

    /**
     * Current split mode, 1 or 4 in the code shown; starts at 1 and is reused when leaving full
     * screen.
     */
    private int windowMode = 1;

    private ArrayList<PlayWindowView> playViews = new ArrayList<>();

    private ArrayList<PlayWindow> playWindows = new ArrayList<>();

    /**
     * Time of the last voice result, used to drop results arriving less than 1000 ms after the
     * previous one.
     */
    private long lastVoiceTime;

    /**
     * Time of the previous isRapidClick call.
     */
    private long lastClickTime;


    /**
     * Number of retries made for the current errored window; compared against 3 and reset by
     * releaseRestartErrWinTimer.
     */
    private int restartErrWinTimes = 0;

    /**
     * Decides on the UI thread whether the retry task should add the window back: the window must
     * have no device address, fewer than three retries must have been made, and its stream type
     * must not be 1. winNoIndex is 1-based, so window 2 is read from position 1.
     */
    private boolean isNeedRestartErrWinPreview(int winNoIndex) {
        CallerLog.logInfo("isNeedRestartErrWinPreview winNoIndex= " + winNoIndex);
        boolean needRestartErrWinTimer = false;
        if (playWindows != null) {
            if (playWindows.size() >= winNoIndex) {
                PlayWindow currentErrorServerLiveWin = playWindows.get(winNoIndex - 1);
                CallerLog.logInfo("isNeedRestartErrWinPreview currentErrorServerLiveWin.getChanCode()= " + currentErrorServerLiveWin.getDeviceAddress());
                CallerLog.logInfo("isNeedRestartErrWinPreview mErrWinRePreviewTimes= " + restartErrWinTimes);
                CallerLog.logInfo("isNeedRestartErrWinPreview currentErrorServerLiveWin.getWindowStatus()= " + currentErrorServerLiveWin.getStreamType());
                if ((currentErrorServerLiveWin.getDeviceAddress() == null || currentErrorServerLiveWin.getDeviceAddress().isEmpty()) && restartErrWinTimes < 3 && currentErrorServerLiveWin.getStreamType() != 1) {
                    needRestartErrWinTimer = true;
                }
            }
        }
        return needRestartErrWinTimer;
    }

    /**
     * Resets the retry count and cancels the timer and task, setting both to null; the null task
     * makes an already posted retry step stop at its identity check, and the null timer lets the
     * error observer start a new retry loop.
     */
    private void releaseRestartErrWinTimer() {
        restartErrWinTimes = 0;
        if (restartTimer != null) {
            restartTimer.purge();
            restartTimer.cancel();
            restartTimer = null;
        }
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }
    }

    /**
     * Any mode other than 4 falls through to the single-window drawable.
     */
    private void updateTitleBackground(int type) {
        switch (type) {
            case 1:
            default:
                winModeButton.setBackgroundResource(R.drawable.title_divided_1_selector);
                break;
            case 4:
                winModeButton.setBackgroundResource(R.drawable.title_divided_4_selector);
                break;
        }
    }

    /**
     * Returns the first enabled window in list order, or null when none is enabled.
     */
    private PlayWindow findEnabledWindow() {
        PlayWindow curWindow = null;
        for (PlayWindow window : playWindows) {
            if (window.isEnabled()) {
                curWindow = window;
                break;
            }
        }
        return curWindow;
    }

    /**
     * Each call records its own time, so it is true when the previous call was 0 to 500 ms ago; a
     * backwards clock step gives a negative interval and false.
     */
    private boolean isRapidClick() {
        long curTime = System.currentTimeMillis();
        long interval = curTime - lastClickTime;
        lastClickTime = curTime;
        return 0 <= interval && interval <= 500;
    }

    /**
     * Makes playWindow the controller's operated window and marks its view as the only selected
     * one; the preview toolbar, if it exists, is toggled to match whether that window is enabled.
     */
    public void setSelectedWindow(PlayWindow playWindow) {
        CallerLog.logInfoSimple("setSelectedWindow window index --> " + playWindow.getWindowIndex());
        selectedWin = playWindow;
        wallController.setOperateDevice(playWindow, 1);

        for (int i = 0; i < playWindows.size(); i++) {
            playWindows.get(i).getView().setSelected(playWindow == playWindows.get(i));
            if (previewToolbar != null) {
                previewToolbar.onToggle(playWindow.isEnabled());
            }
        }
    }

    @Override
    public void updateWindow(int numInEachRow, boolean max) {
        CallerLog.logInfoSimple("ismc changeWindowLayout mode --> " + numInEachRow + ", isFullScreen --> " + max);
        // The previous mode is kept so the controller's setSize gets both the old and the new
        // split.
        int preMode = windowMode;
        windowMode = numInEachRow;
        wallController.setSplitMode(numInEachRow);
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int topBarHeight = (int) getResources().getDimension(R.dimen.topbar_height);
        fullScreen = max;
        int sqrt = (int) Math.sqrt(numInEachRow);
        int playWindowWidth = screenWidth / sqrt;
        int playWindowHeight;
        if (max) {
            playWindowHeight = screenHeight / sqrt;
            toolbarLayout.setVisibility(View.GONE);
            liveFullOutFrame.setVisibility(View.VISIBLE);
            if (previewToolbar != null) previewToolbar.hide();
            // The drawer is locked in full screen and unlocked again in the normal layout.
            setDrawerLocked(true);
        } else {
            playWindowHeight = (screenHeight - topBarHeight) / sqrt;
            toolbarLayout.setVisibility(View.VISIBLE);
            liveFullOutFrame.setVisibility(View.GONE);
            setDrawerLocked(false);
        }
        updateTitleBackground(numInEachRow);
        LayoutUtils.layoutRowItems(numInEachRow, playWindowWidth, playWindowHeight, playWindows, 2);

        wallController.setSize(preMode, numInEachRow);
        // A layout change always moves selection back to window 1.
        setSelectedWindow(playWindows.get(0));
    }

    @Override
    public ArrayList<PlayWindow> getWindowList() {
        return playWindows;
    }

    @Override
    public View getView() {
        // The full-screen overlay frame is what this view hands out as its root view.
        return liveFullOutFrame;
    }

    @Override
    public PlayWindow getCurrentWindow() {
        return selectedWin;
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_ismclive, null);
    }

    @Override
    public void showChanPage(List<JNIWallResource> resourceList, boolean isTreeRoot) {
    }

    @Override
    public void showResources(List<JNIWallResource> resources) {
        channelPanel.showSearchResults(resources);
    }

    @Override
    public void setVisible(boolean visible) {
        // The visible flag only enables or disables the PTZ controls.
        ptzPanel.setControlsEnabled(visible);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The wall mode is set on the business object before the controller is created.
        AppState.getInstance().getBusiness().setWallMode(3);
        wallController = new LivePlayController(this);
        channelButton = findViewById(R.id.chan_btn);
        // The channel panel takes the controller, so the controller has to exist first.
        channelPanel = new IsmcChannelPanel(activity, wallController);
        winModeButton = findViewById(R.id.win_mode_btn);
        toolbarButton = findViewById(R.id.toolbar_btn);
        menuImage = findViewById(R.id.menu_image);
        closeAllButton = findViewById(R.id.close_all_btn);
        exitFullscreenButton = findViewById(R.id.exit_fullscreen_btn);
        liveFullOutFrame = findViewById(R.id.live_full_outframe);
        liveFullOutFrame.setVisibility(View.GONE);
        ptzPanel = new PtzControlPanel(this);
        toolbarLayout = findViewById(R.id.toolbar_layout);

        // Clearing first keeps the lists at exactly four entries if the views are initialised
        // again.
        playViews.clear();
        playWindows.clear();
        for (int i = 0; i < PLAY_WINDOW_IDS.length; i++) {

            PlayWindowView view = findViewById(PLAY_WINDOW_IDS[i]);
            playViews.add(view);
            PlayWindow playWindow = new PlayWindow(i + 1);
            // Each window computes its grid from the current windowMode, which is 1 at this point.
            playWindow.computeGrid(windowMode);
            playWindow.setView(view);

            final int index = playWindow.getWindowIndex();
            // Each window gets its own listener, so lastTapTime is kept per window while
            // sameWindowTouched is shared.
            view.setOnTouchListener(new View.OnTouchListener() {

                long lastTapTime;
                int windowIndex = index;

                // A second tap on the same window within 500 ms counts as a double tap.
                private boolean isDoubleTap() {
                    // The tap is a double tap only when the previous touch was on this window and
                    // this window's last recorded tap was 1 to 499 ms ago. Example: a tap at 0 ms
                    // stores 0, and a tap at 300 ms returns true and clears the time, so a third
                    // tap at 400 ms compares against 0 and starts over.
                    boolean consequential = sameWindowTouched;
                    long currentTime = System.currentTimeMillis();
                    if (!consequential) {
                        lastTapTime = currentTime;
                        return false;
                    } else {
                        long delta = currentTime - lastTapTime;
                        if (0 < delta && delta < 500) {
                            lastTapTime = 0;
                            return true;
                        } else {
                            lastTapTime = currentTime;
                            return false;
                        }
                    }
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            CallerLog.logInfoCaller("onTouch ACTION_DOWN --> " + playWindow.getWindowIndex());
                            // lastTouchedWindow starts at 0 while windows are numbered from 1, so
                            // the first touch never counts as the same window.
                            sameWindowTouched = (lastTouchedWindow == index);
                            lastTouchedWindow = index;

                            setSelectedWindow(playWindows.get(windowIndex - 1));


                            // Because of the short-circuit, isDoubleTap runs, and records the tap
                            // time, only for windows whose stream type is 1; a double tap on such
                            // a window stores its channel in AppState and opens the full-screen
                            // screen.
                            if (playWindow.getStreamType() == 1 && isDoubleTap()) {

                                Intent intent = new Intent(ISMCLiveActivity.this, ServerFullScreenActivity.class);
                                ChanInfo chanInfo = new ChanInfo(playWindow.getWindowIndex(), playWindow.getChannelNo(),
                                        playWindow.getDeviceAddress(), playWindow.getDeviceName(), playWindow.getBitrate(), 1);
                                AppState.getInstance().setFullScreenChan(chanInfo);
                                startActivity(intent);
                            }
                            break;


                        case MotionEvent.ACTION_UP:
                            CallerLog.logInfoSimple("*** MotionEvent.ACTION_UP");
                            if (fullScreen) {
                                CallerLog.logInfoSimple("*** mIsFullScreen");
                                wallController.resume();
                            }
                            break;
                    }
                    // Returning true consumes every touch on the window view.
                    return true;
                }
            });

            view.addPreviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview button acts like the channel button, reloading the root if it is
                    // known and toggling the panel, and also selects the window it sits on.
                    if (!TextUtils.isEmpty(rootCode)) {
                        LoadingManager.showWithTimeout(activity);
                        wallController.loadResources(rootCode, 2, 1);
                    }
                    channelButton.setSelected(!channelButton.isSelected());
                    channelPanel.toggle();
                    setSelectedWindow(playWindow);
                }
            });
            playWindows.add(playWindow);
        }
    }

    @Override
    public void refreshView() {
        // After a one-second background wait, window 1 is selected again.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                setSelectedWindow(playWindows.get(0));
            }
        });
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        // This activity listens to the drawer, its own buttons, the channel panel and the PTZ
        // panel; the listener fields must already be set, which field initialisers guarantee
        // before this runs.
        setDrawerStateListener(this);
        menuImage.setOnClickListener(this);
        channelButton.setOnClickListener(this);
        toolbarButton.setOnClickListener(this);
        winModeButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        exitFullscreenButton.setOnClickListener(this);
        channelPanel.setListener(channelPanelListener);
        ptzPanel.setListener(ptzCommandListener);
    }

    @Override
    public void onMenuClosed() {
        menuImage.setSelected(false);

    }

    @Override
    public void onMenuOpened() {
        menuImage.setSelected(true);

    }

    @Override
    public void onKeywords(final String result) {
        super.onKeywords(result);
        CallerLog.logInfo("onRecognizingResult result --> " + result);
        // Every return path updates lastVoiceTime, so a stream of results less than a second apart
        // keeps being dropped until a one-second gap occurs.
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastVoiceTime < 1000) {
            lastVoiceTime = currentTime;
            return;
        }

        // Results containing either of these two keywords are ignored here.
        if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {
            lastVoiceTime = currentTime;
            return;
        }

        if (!uiShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastVoiceTime = currentTime;
            return;
        }

        if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastVoiceTime = currentTime;
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This keyword binds a camera number taken from the text to the window; only
                // numbers 1 to 10 are accepted, and otherwise the loading view shown just before
                // is dismissed.
                if (result.contains("haoshangqiang")) {
                    LoadingManager.showWithTimeout(activity);
                    int id = AppUtil.getShelfIndex(result);
                    if (id < 1 || id > 10) {
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    }
                    wallController.bindWindow(id, null, true, 1);
                } else if (result.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);
                    wallController.switchPrevNext(true, 1);
                } else if (result.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);
                    wallController.switchPrevNext(false, 1);
                } else {
                    // Any other result is turned into a PTZ spec and sent, and 500 ms later a
                    // second spec is sent with row 0, rowSpan copied from the first spec's row,
                    // and colSpan and flags 0.
                    final WindowSpec spec = AppUtil.getDirectionParams(result);
                    wallController.ptzControl(spec);
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void runInBackground() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            WindowSpec config = new WindowSpec();
                            config.row = 0;
                            config.rowSpan = spec.row;
                            config.colSpan = 0;
                            config.flags = 0;
                            wallController.ptzControl(config);
                        }
                    });
                }
                lastVoiceTime = currentTime;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Every finger lift anywhere on the screen hides the channel panel's keyboard before
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (null != channelPanel) {
                channelPanel.hideKeyboard();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_image: {
                openDrawer();
            }
            break;

            case R.id.chan_btn: {
                // Without a known root the panel is only toggled and no load is started.
                if (!TextUtils.isEmpty(rootCode)) {
                    LoadingManager.showWithTimeout(activity);
                    wallController.loadResources(rootCode, 2, 1);
                }
                channelButton.setSelected(!channelButton.isSelected());
                if (null != channelPanel) {
                    channelPanel.toggle();
                }
            }
            break;

            case R.id.toolbar_btn: {

                if (null != selectedWin) {
                    toolbarButton.setSelected(!toolbarButton.isSelected());
                    // The toolbar is created once and reused; the close listener is set again on
                    // each open and clears the button state.
                    if (null == previewToolbar) {
                        previewToolbar = new PreviewToolbar(this, wallController);
                    }
                    previewToolbar.show();
                    previewToolbar.setCloseListener(new PreviewToolbar.ToolbarListener() {
                        @Override
                        public void onCloseRequested() {
                            toolbarButton.setSelected(false);
                        }
                    });
                }
            }
            break;

            case R.id.win_mode_btn: {
                // The popup is created once; its listener is replaced on each open and applies the
                // chosen split in the normal, non-full-screen layout.
                if (null == dividedPopup) {
                    dividedPopup = new ServerLiveDividedPopup(activity, winModeButton);
                }

                dividedPopup.setListener(new ServerLiveDividedPopup.ServerLiveDividedListener() {
                    @Override
                    public void onDividedSelected(int splitMode) {

                        updateWindow(splitMode, false);
                        dividedPopup.dismiss();
                        winModeButton.setSelected(false);

                    }
                });
                dividedPopup.show();
                winModeButton.setSelected(true);
            }
            break;

            case R.id.close_all_btn: {
                wallController.stopAll();
            }
            break;

            // Leaving full screen keeps the current split and only restores the normal layout.
            case R.id.exit_fullscreen_btn: {
                CallerLog.logInfoSimple("exit full win num --> " + windowMode);
                updateWindow(windowMode, false);
            }
            break;
        }
    }

    /**
     * Channel panel callbacks: backspace and clear step to the previous or next channel through
     * switchPrevNext with false or true, clearing a search reloads the root with load type 1, and
     * a typed number binds that channel.
     */
    IsmcChannelPanel.ChannelPanelListener channelPanelListener = new IsmcChannelPanel.ChannelPanelListener() {
        @Override
        public void onPanelHidden() {
            channelButton.setSelected(false);
        }

        @Override
        public void onBackspace() {
            LoadingManager.showWithTimeout(activity);
            wallController.switchPrevNext(false, 1);
        }

        @Override
        public void onPanelShown() {
            channelButton.setSelected(true);
        }

        @Override
        public void onSearchCleared() {

            if (!TextUtils.isEmpty(rootCode)) {
                LoadingManager.showWithTimeout(activity);
                wallController.loadResources(rootCode, 1, 1);
            }
        }

        @Override
        public void onPanelClear() {
            LoadingManager.showWithTimeout(activity);
            wallController.switchPrevNext(true, 1);
        }

        @Override
        public void onChannelNumber(int id) {
            LoadingManager.showWithTimeout(activity);
            CallerLog.logInfoSimple("onCamClick chanNo --> " + id);
            wallController.bindWindow(id, null, true, 1);
        }
    };

    /**
     * Forwards every PTZ command, action and speed to the controller behind a loading view.
     */
    PtzControlPanel.PtzCommandListener ptzCommandListener = new PtzControlPanel.PtzCommandListener() {
        @Override
        public void onCommand(int command, int action, int speed) {
            CallerLog.logInfoSimple("onPtzControl tab --> " + command
                    + " , action --> " + action + ", num --> " + speed);
            LoadingManager.showWithTimeout(activity);
            wallController.ptzControl(command, action, speed);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        CallerLog.logInfoSimple("onPause --> ");
        if (previewToolbar != null) {
            previewToolbar.hide();
        }
        wallController.saveScreenAndStop(1);
        if (channelPanel != null) {
            channelPanel.clearCrumb(rootName);
            channelPanel.dismiss();
        }
        if (ptzPanel != null)
            ptzPanel.release();
        wallController.release();
        EventDispatcher.getInstance().unsubscribe(2, mNotifyObserver);
        uiShowing = false;
        EventDispatcher.getInstance().unsubscribe(6, mRestartErrorPreviewObserver);
        releaseRestartErrWinTimer();
    }

    @Override
    protected void onResume() {
        // Window 1 is selected before updateWindow, which needs the controller and views ready and
        // selects window 1 again; a third selection follows after a one-second delay.
        super.onResume();
        EventDispatcher.getInstance().subscribe(2, mNotifyObserver);

        setSelectedWindow(playWindows.get(0));
        updateWindow(1, false);
        ptzPanel.showButton();
        wallController.restoreScreen(1);

        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                setSelectedWindow(playWindows.get(0));
            }
        });

        // Voice input is accepted only from here on, and error events are listened to again.
        uiShowing = true;
        EventDispatcher.getInstance().subscribe(6, mRestartErrorPreviewObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallerLog.logInfoSimple("onStart is run ");
        // Until a root is known, each start loads resources from an empty code.
        if (TextUtils.isEmpty(rootCode)) {
            LoadingManager.showWithTimeout(activity);
            wallController.loadResources("", 1, 1);
        }
    }


    @Override
    public void showChanPageAt(List<JNIWallResource> resourceList, int loadType) {
        // The panel always gets the list; only the first non-empty list sets the root.
        channelPanel.onResourcesLoaded(resourceList, firstResourceReceived, loadType);
        if (!firstResourceReceived && !ListUtils.isEmpty(resourceList)) {
            // The loop runs over the whole list, so the last resource's code and name become the
            // root.
            for (JNIWallResource resource : resourceList) {
                rootCode = resource.code;
                rootName = resource.name;
                firstResourceReceived = true;
                CallerLog.logInfo("refreshChanView isFirstReqResource mRootCode --> " + rootCode);
            }
        }
    }


    /**
     * Handles channel-2 events: what 3 or 4 stops recording on the first enabled window, which may
     * be null, what 6 takes a capture, and what 7 shows a failure toast unless the previous what-7
     * event came within 500 ms.
     */
    private Observer mNotifyObserver = new Observer() {
        @Override
        public void update(Observable observable, Object o) {
            Message me = (Message) o;
            CallerLog.logInfo("mNotifyObserver mNotifyObserver me.what--> " + me.what);
            switch (me.what) {
                case 3:
                case 4:
                    LoadingManager.showWithTimeout(activity);
                    wallController.stopRecord(findEnabledWindow());
                    break;
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    wallController.capture();
                    break;

                case 7:
                    if (isRapidClick()) {
                        return;
                    }
                    ToastUtils.showFailResource(R.string.no_promise);
                    CallerLog.logInfo("mNotifyObserver no_promise --> ");
                    break;

            }
        }
    };


    // Retries the preview of a window that reported an error, once a minute.
    private Timer restartTimer;
    /**
     * Identity of the running retry task; a posted retry step does nothing once this no longer
     * points to its own task.
     */
    private TimerTask restartTask;


    /**
     * Handles channel-6 events; what 0 carries a 1-based window number in arg1, stops that window,
     * warns the user and starts a retry loop.
     */
    private Observer mRestartErrorPreviewObserver = new Observer() {


        @Override
        public void update(Observable o, Object arg) {

            // While a retry timer exists, further error events are ignored, so only one window is
            // retried at a time.
            if (restartTimer != null)
                return;

            Message me = (Message) arg;
            CallerLog.logInfo("mRestartErrorPreviewObserver mRestartErrorPreviewObserver what--> " + me.what);
            switch (me.what) {
                case 0:
                    final int winNoIndex = me.arg1;
                    CallerLog.logInfo("mRestartErrorPreviewObserver winNoIndex --> " + winNoIndex);
                    if (null == playWindows || playWindows.size() < winNoIndex) {
                        return;
                    }
                    final PlayWindow playWindow = playWindows.get(winNoIndex - 1);
                    final int channelNo = playWindow.getChannelNo();
                    // Channel, address and bitrate are read before stopWindow, so the retry task
                    // can write the same values back onto the window before re-adding it.
                    final String deviceAddress = playWindow.getDeviceAddress();
                    final int bitrate = playWindow.getBitrate();

                    CallerLog.logInfo("mRestartErrorPreviewObserver cacheChanNo=" + channelNo +
                            "   cacheChanCode=" + deviceAddress + " cachePlayType=" + bitrate);

                    // The window is stopped right away; only the retry task adds it back.
                    wallController.stopWindow(playWindow);
                    ToastUtils.showWarnResource(R.string.toast_err_child_win);
                    if (restartTimer == null && restartTask == null) {
                        restartTimer = new Timer();
                        restartTask = new TimerTask() {
                            @Override
                            public void run() {
                                final TimerTask task = this;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (restartTask != task) {
                                            return;
                                        }
                                        // With errors reported at 0 s, retries run at 60, 120 and
                                        // 180 s; at 240 s the count is 3, so the loop is released
                                        // and the count reset. The loop also ends early once the
                                        // window again has a device address or its stream type
                                        // becomes 1.
                                        boolean needRestart = isNeedRestartErrWinPreview(winNoIndex);
                                        if (needRestart) {
                                            // The saved values are written back because the retry
                                            // only happens while the window's address is empty.
                                            playWindow.setDeviceAddress(deviceAddress);
                                            playWindow.setChannelNo(channelNo);
                                            playWindow.setBitrate(bitrate);
                                            restartErrWinTimes++;
                                            CallerLog.logInfo("mRestartErrorPreviewObserver startSingleErrorWinPlay execute   ->mErrWinRePreviewTimes=" + restartErrWinTimes);
                                            wallController.addWindow(playWindow);
                                        } else {
                                            CallerLog.logInfo("mRestartErrorPreviewObserver releaseRestartErrWinTimer execute");
                                            releaseRestartErrWinTimer();
                                        }
                                    }
                                });
                            }
                        };
                        // The first retry runs 60 s after the error, then every 60 s. The task
                        // fires on the Timer's own thread and does its work on the UI thread.
                        restartTimer.schedule(restartTask, 60 * 1000, 60 * 1000);
                    }
                    break;
            }
        }
    };
}
