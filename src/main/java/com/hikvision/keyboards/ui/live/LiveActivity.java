/*
 * Runs a live preview screen with sixteen tile views, each paired with a PreviewWindow, and sends
 * selection, playback, PTZ, recording and capture requests to a LivePresenter. Tile touches, panel
 * callbacks and layout changes all go through selectWindow, which keeps currentWindow, the
 * presenter, the tile highlights, the side toolbar and an optional second-display presentation in
 * step. onResume either starts at once or, when a stored double-screen flag is set, waits two
 * seconds, binds a presentation to the second display if one exists, and then starts. onPause
 * stops the presenter, unsubscribes the event observers and clears a token that tells pending
 * delayed work to give up. Voice keywords are throttled and gated on UI and loading state before
 * they run on the UI thread.
 */
package com.hikvision.keyboards.ui.live;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.model.WindowSpec;
import app.preview.PlayParams;
import app.preview.PreviewWindow;
import app.wall.model.ChannelGroup;
import app.ui.dialog.ConfirmDialog;
import app.popup.LiveDividedPopup;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.LayoutUtils;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.live.fullscreen.FullScreenActivity;
import com.hikvision.keyboards.ui.videowall.operate.ChanPanel;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.PtzControlPanel;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the presenter's LiveWindowHost, answering for the window lists, the selection and the
 * full-screen toolbar, and listens for drawer state to highlight the menu button.
 */
public class LiveActivity extends BaseKeyBoardActivity implements LiveWindowHost, BaseKeyBoardActivity.DrawerStateListener {

    /**
     * Created in onCreate before any view callback can use it, and used by nearly every handler
     * below.
     */
    private LivePresenter livePresenter;
    /**
     * Copied from setWindowLayout's isSoftware argument and reported by hasToolbar; while it is
     * true, lifting a finger on any tile calls toggleFullscreen.
     */
    private boolean isFullScreen = false;
    /**
     * True only after a resume path has finished starting, and false again on pause; voice
     * keywords are ignored while it is false.
     */
    private boolean isUIShowing = false;

    private RelativeLayout topBar;
    private ImageView menuButton;
    private ImageView chanButton;
    private ImageView winModeButton;
    private ImageView closeAllButton;
    private ImageView toolbarButton, exitFullscreenButton;
    private FrameLayout fullscreenOutframe;
    private ChanPanel videoWallOperate;
    private PtzControlPanel ptzPanel;
    private LiveDividedPopup modePopup;
    private ConfirmDialog tipsDialog;

    /**
     * Kept parallel to playWindowIds, so position i in both lists belongs to the same tile.
     */
    private ArrayList<PlayWindowView> playWindows = new ArrayList<>();
    /**
     * Position i holds the window built for tile i + 1; the touch handler maps a window index back
     * to its entry with windowIndex - 1, so the order must match playWindowIds.
     */
    private ArrayList<PreviewWindow> windowList = new ArrayList<>();
    /**
     * Null until the first selectWindow call; the toolbar button does nothing while it is null.
     */
    private PreviewWindow currentWindow;
    private LiveToolbar sidePanel = null;
    /**
     * Assigned only in the delayed resume path when two or more displays are found; while
     * non-null, double-tap full screen is blocked, the grid uses layout variant 1, and selections
     * and layouts are mirrored to it.
     */
    private LiveDisplayPresentation secondScreen;

    /* 当前显示类型（1、4、9、16） */
    private int windowMode = 4;
    /**
     * Index of the tile that received the last ACTION_DOWN, starting at 0, so the very first touch
     * never counts as a repeat on the same tile.
     */
    private int lastTouchedWindow = 0;
    private boolean isSameWindowTouch = false;
    /**
     * Updated by every handled or throttled keyword; a keyword arriving less than 1000 ms after
     * the previous one is dropped, and because the drop also moves the time forward, a stream of
     * keywords 800 ms apart is dropped entirely.
     */
    private long lastRecognizeTime;

    /**
     * Written by onGroupSelected and read by loadGroupCameras only when its delayed step finishes,
     * so a newer group choice made during the wait wins.
     */
    private int selectedGroupId;

    /* Set on each resume and cleared on pause, so delayed work can tell whether its resume is still current. */
    private Object resumeToken;

    /**
     * Sixteen tile ids in display order; the position in this array fixes each tile's window
     * number and list positions.
     */
    private static final int[] playWindowIds = {
        R.id.play_subwin1, R.id.play_subwin2, R.id.play_subwin3, R.id.play_subwin4,
        R.id.play_subwin5, R.id.play_subwin6, R.id.play_subwin7, R.id.play_subwin8,
        R.id.play_subwin9, R.id.play_subwin10, R.id.play_subwin11, R.id.play_subwin12,
        R.id.play_subwin13, R.id.play_subwin14, R.id.play_subwin15, R.id.play_subwin16
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallerLog.logInfoCaller("onCreate speechRecognizing --> "
                 + AppState.getInstance().isVoiceControlEnabled());
        // Built with this activity as host; no secondary host is bound here, and onResume binds
        // again once it knows which path it takes.
        livePresenter = new LivePresenterImpl(this, null);
        livePresenter.bindWindowHost(null);
    }

    @Override
    protected View createContentView() {
        return View.inflate(this, R.layout.activity_live, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 获取顶部栏控件
        topBar = findViewById(R.id.topbar);
        menuButton = findViewById(R.id.menu_image);
        chanButton = findViewById(R.id.chan_btn);
        winModeButton = findViewById(R.id.win_mode_btn);
        closeAllButton = findViewById(R.id.close_all_btn);
        toolbarButton = findViewById(R.id.toolbar_btn);
        exitFullscreenButton = findViewById(R.id.exit_fullscreen_btn);
        fullscreenOutframe = findViewById(R.id.live_full_outframe);
        // The full-screen frame stays hidden until setWindowLayout is called with isSoftware true.
        fullscreenOutframe.setVisibility(View.GONE);

        videoWallOperate = new ChanPanel(activity);
        ptzPanel = new PtzControlPanel(this);

        // 获取所有的播放窗口
        playWindows.clear();
        // Both lists are cleared so that calling initViews again does not append duplicates and
        // break the index alignment with playWindowIds.
        windowList.clear();
        for (int i = 0; i < playWindowIds.length; i++) {
            final PlayWindowView view = findViewById(playWindowIds[i]);
            playWindows.add(view);

            // Windows are numbered from 1 and laid out for the current windowMode, which is still
            // its initial value of 4 at this point.
            final PreviewWindow window = new PreviewWindow(i + 1);
            window.updateGridPosition(windowMode);
            window.setView(view);
            // Captured once for the listener, which uses it both for same-tile detection and to
            // look up the entry in windowList.
            final int windowIndex = window.getWindowIndex();
            view.setOnTouchListener(new View.OnTouchListener() {
                // Each tile's listener keeps its own last tap time, so taps on different tiles
                // never combine into a double tap.
                long lastTapTime;

                // Counts as a double tap only when the same tile was touched again less than 500
                // ms after its previous tap; for example, taps at 1000 ms and 1300 ms give a delta
                // of 300, which returns true and resets the time to 0, so a third tap starts a
                // fresh pair. A touch that follows another tile only records the time.
                private boolean isDoubleTap() {
                    boolean isDoubleTab = false;
                    if (isSameWindowTouch) {
                        long currTapTime = System.currentTimeMillis();
                        long delTapTime = currTapTime - lastTapTime;
                        if ((0 < delTapTime) && (delTapTime < 500)) {
                            isDoubleTab = true;
                            lastTapTime = 0L;
                        } else {
                            lastTapTime = currTapTime;
                            isDoubleTab = false;
                        }
                    } else {
                        lastTapTime = System.currentTimeMillis();
                        isDoubleTab = false;
                    }
                    return isDoubleTab;
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            CallerLog.logInfoCaller("onTouch ACTION_DOWN --> "
                                    + window.getWindowIndex());
                            // Must be computed before lastTouchedWindow is overwritten, or every
                            // touch would look like a repeat on the same tile.
                            isSameWindowTouch = (lastTouchedWindow == windowIndex);
                            lastTouchedWindow = windowIndex;
                            // Every press selects the tile first, whether or not it goes on to
                            // open full screen.
                            selectWindow(windowList.get(windowIndex - 1));
                            // Only windows whose getMode() is 1 or 2 can open full screen by
                            // double tap; other windows just stay selected.
                            if (window.getMode() == 1
                                    || window.getMode() == 2) {
                                // Presentation存在时不能双击全屏
                                if (secondScreen != null) {
                                    break;
                                }
                                if (isDoubleTap()) {
                                    // The window's mode, row and retry count are stored in
                                    // AppState before FullScreenActivity starts.
                                    PlayParams fullPlay = new PlayParams();
                                    fullPlay.setMode(window.getMode());
                                    fullPlay.setLevel(window.getRow());
                                    fullPlay.setState(window.getRetryCount());
                                    AppState.getInstance().setFullScreenParams(fullPlay);
                                    Log.i("[APP]LiveActivity", "setSelectLiveWin win --> "
                                            + fullPlay.getMode());
                                    startActivity(new Intent(LiveActivity.this,
                                            FullScreenActivity.class));
                                    break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            Log.d("[APP]LiveActivity", "*** MotionEvent.ACTION_UP");
                            if (isFullScreen) {
                                Log.d("[APP]LiveActivity", "*** mIsFullScreen");
                                livePresenter.toggleFullscreen();
                            }
                            break;
                    }
                    // Consuming every event keeps the tile receiving the rest of the gesture,
                    // including the ACTION_UP that leaves full screen.
                    return true;
                }
            });

        // Opens the channel panel and selects this tile, so a channel picked next is played into
        // it.
        view.addPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chanButton.setSelected(true);
                videoWallOperate.showPanel();
                selectWindow(window);
            }
        });
        windowList.add(window);
    }
}

    @Override
    protected void initListeners() {
        super.initListeners();
        setDrawerStateListener(this);

        menuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openDrawer();
            }
        });

        /******************************** 电视墙 ******************************/
        chanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 电视墙开关
                chanButton.setSelected(!chanButton.isSelected());
                videoWallOperate.toggle();
            }
        });

        winModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built once and reused, but its listener is replaced on every open
                // so it always captures the current state.
                if (modePopup == null) {
                    modePopup = new LiveDividedPopup(activity, winModeButton);
                }
                modePopup.setListener(new LiveDividedPopup.LiveDividedListener() {
                    @Override
                    public void onDividedSelected(final int mode) {
                        // Going from one tile to several while the selected window's mode is 2
                        // needs confirmation; on confirm, the presenter is released, the new
                        // layout is applied, and the last chosen group is reloaded into the new
                        // number of tiles.
                        if (mode > 1 && getSelectedWindow().getMode() == 2) {
                            tipsDialog = new ConfirmDialog(LiveActivity.this);
                            tipsDialog.show();
                            tipsDialog.setTitle(getString(R.string.tips));
                            tipsDialog.setHint(getString(R.string.hint_turn_to_multi));
                            tipsDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    tipsDialog.dismissDialog();
                                    LoadingManager.showWithTimeout(activity);
                                    livePresenter.release();
                                    setWindowLayout(mode, false);
                                    modePopup.dismiss();
                                    winModeButton.setSelected(false);
                                    loadGroupCameras(mode);
                                }

                                @Override
                                public void onCancel() {
                                    tipsDialog.dismissDialog();
                                }
                            });
                        } else {
                            // Without the confirmation case, only the layout changes; no playback
                            // is released or reloaded.
                            setWindowLayout(mode, false);
                            modePopup.dismiss();
                            winModeButton.setSelected(false);
                        }
                    }
                });
                modePopup.show();
                winModeButton.setSelected(true);
            }
        });

        closeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                livePresenter.stopAll(true);
            }
        });

        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until some window has been selected.
                if (currentWindow == null){
                    return;
                }
                toolbarButton.setSelected(!toolbarButton.isSelected());
                // The toolbar is created lazily once; its dismiss and action listeners are set
                // again on each click.
                if (sidePanel == null) {
                    sidePanel = new LiveToolbar(LiveActivity.this, livePresenter);
                }
                sidePanel.show();
                sidePanel.setDismissListener(new LiveToolbar.OnToolbarDismiss() {
                    @Override
                    public void onDismiss() {
                        toolbarButton.setSelected(false);
                    }
                });
                sidePanel.setActionListener(new LiveToolbar.OnToolbarAction() {
                    @Override
                    public void onAction() {
                        // In single-tile mode, a toolbar action reselects window 0 so the toolbar
                        // and presenter follow its current state.
                        if (windowMode == 1) {
                            selectWindow(windowList.get(0));
                        }
                    }
                });
            }
        });

        exitFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves full screen by reapplying the current tile count with isSoftware false.
                LiveActivity.this.setWindowLayout(windowMode, false);
            }
        });

        videoWallOperate.setOperateListener(videoWallListener);
        ptzPanel.setListener(ptzListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh token on each resume; the delayed start below compares its captured copy against
        // the field to find out whether a pause or another resume came first.
        resumeToken = new Object();
        final Object token = resumeToken;
        // The stored double-screen flag decides between starting at once with no second display
        // and the delayed path that probes the displays.
        boolean isDoubleScreenDis = PrefsUtils.getBoolean("double_screen_tag");
        CallerLog.logInfoSimple("onCreate isDoubleScreenDis --> " + isDoubleScreenDis);
        if (!isDoubleScreenDis) {
            livePresenter.bindWindowHost(null);
            LoadingManager.dismiss();
            selectWindow(windowList.get(0));
            setWindowLayout(1, false);
            ptzPanel.showButton();
            livePresenter.start();
            // Subscribed here and unsubscribed in onPause, so recording and capture messages are
            // only handled between resume and pause.
            EventDispatcher.getInstance().subscribe(2,
                    messageObserver);
            // Selects window 0 again 1.5 s after start; this task does not check the resume token.
            AsyncRunner.execute(new TaskCallback() {
                @Override
                public void runInBackground() {
                    try {
                        Thread.sleep(1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    selectWindow(windowList.get(0));
                }
            });
            isUIShowing = true;
            return;
        }

        // Delayed path: the stop-playback observer is subscribed and the loading view is shown
        // before the two-second wait, and only then are the displays examined.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void onStart() {
                super.onStart();
                EventDispatcher.getInstance().subscribe(8,
                        stopPlaybackObserver);
                LoadingManager.showWithTimeout(activity);
            }

            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // A pause sets the field to null, and a later resume replaces it, so either one
                // makes this stale start only dismiss the loading view and return.
                if (token != resumeToken) {
                    LoadingManager.dismiss();
                    return;
                }
                DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                Display[] dis = dm.getDisplays();

                if (ListUtils.isEmpty(dis)) {
                    CallerLog.logInfoSimple("displays list is empty ");
                    livePresenter.bindWindowHost(null);
                } else {
                    CallerLog.logInfoDetailed("onCreate displays length --> " + dis.length);

                    // With two or more displays, a new presentation is shown on dis[1] and bound
                    // as the presenter's secondary host; with fewer, none is bound.
                    if (dis.length >= 2) {
                        secondScreen = new LiveDisplayPresentation(LiveActivity.this, dis[1], 1);
                        secondScreen.show();
                        livePresenter.bindWindowHost(secondScreen);
                    } else {
                        CallerLog.logInfoSimple("displays length < 2 ");
                        livePresenter.bindWindowHost(null);
                    }
                }

                // From here on the steps match the immediate path, with secondScreen possibly set,
                // so setWindowLayout also lays out the presentation.
                LoadingManager.dismiss();
                selectWindow(windowList.get(0));
                setWindowLayout(1, false);
                ptzPanel.showButton();
                livePresenter.start();
                EventDispatcher.getInstance().subscribe(
                        2, messageObserver);
                AsyncRunner.execute(new TaskCallback() {
                    @Override
                    public void runInBackground() {
                        try {
                            Thread.sleep(1500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinished() {
                        selectWindow(windowList.get(0));
                    }
                });
                isUIShowing = true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The presentation is dismissed when the activity is no longer visible; it is created
        // again on the next delayed resume.
        if (secondScreen != null) {
            secondScreen.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // Hides the panels, stops playback, unsubscribes both observers and clears isUIShowing and
        // resumeToken, which also cancels any delayed start still waiting.
        super.onPause();
        if (sidePanel != null) {
            sidePanel.hide();
        }
        ptzPanel.release();
        videoWallOperate.hidePanel();
        livePresenter.stop();
        CustomApplication.getInstance().cancelKeepScreenOn();
        EventDispatcher.getInstance().unsubscribe(2,
                messageObserver);
        EventDispatcher
                .getInstance()
                .unsubscribe(8, stopPlaybackObserver);
        isUIShowing = false;
        resumeToken = null;
    }

    /******************************** 电视墙 ******************************/
    ChanPanel.ChanPanelListener videoWallListener = new ChanPanel.ChanPanelListener() {
        // Starts at construction time, so a channel tap within one second of the listener being
        // created is also ignored.
        long lastClickTime = System.currentTimeMillis();

        @Override
        public void onShow() {
            chanButton.setSelected(true);
        }

        @Override
        public void onHide() {
            chanButton.setSelected(false);
        }

        @Override
        public void onChanSelected(int camId) {

            // Taps less than 1000 ms after the last accepted tap are dropped without moving
            // lastClickTime, so only accepted taps restart the window.
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                CallerLog.logInfoSimple("click time between too short");
                return;
            }
            lastClickTime = System.currentTimeMillis();
            CallerLog.logInfoSimple("onCamClick camId --> " + camId);
            LoadingManager.showWithTimeout(activity);
            livePresenter.playChannel(camId);
        }

        @Override
        public void onGroupSelected(int groupInfo) {
            selectedGroupId = groupInfo;

            if (windowMode > 1) {
                ChannelGroup group = AppState.getInstance().findGroupById(groupInfo);
                if (group == null || group.getCount() <= 0) {
                    CallerLog.logInfoCaller("onCamGroupClick group is null ");
                    ToastUtils.showWarnResource(R.string.hint_invalid_group);
                    return;
                } else {
                    loadGroupCameras(windowMode);
                }
            } else {
                LoadingManager.showWithTimeout(activity);
                livePresenter.playGroup(groupInfo);
            }
        }

        @Override
        public void onClear() {
            // Clear and enter map to switchPrevNext with false and true.
            LoadingManager.showWithTimeout(activity);
            livePresenter.switchPrevNext(false);
        }

        @Override
        public void onEnter() {
            LoadingManager.showWithTimeout(activity);
            livePresenter.switchPrevNext(true);
        }
    };

    /**
     * Stops all playback, waits 500 ms, and then gives each of the first windowNum tiles one
     * channel of the selected group in order; for example, with windowNum 4 and a group of 2
     * channels, tiles 1 and 2 play and tiles 3 and 4 stay stopped. Selection then returns to tile
     * 1. An unknown or empty group only dismisses the loading view.
     */
    private void loadGroupCameras(final int windowNum) {
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void onStart() {
                LoadingManager.showWithTimeout(activity);
                livePresenter.stopAll(true);
            }

            @Override
            public void runInBackground() {
                try {
                    // Assignment starts 500 ms after stopAll(true) has run in onStart.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                ChannelGroup group = AppState.getInstance().findGroupById(selectedGroupId);
                // The group is looked up by the id current at finish time, not at call time.
                if (group != null && group.getChannels() != null && group.getChannels().size() != 0) {
                    CallerLog.logInfo("LiveActivity--setListeners--groupInfo==size=="
                            + group.getChannels().size());
                    for (int num = 0; num < windowNum; num++) {
                        if (num < group.getChannels().size()) {
                            // currentWindow and the second screen's selection are moved to each
                            // window before playChannel is called for it.
                            currentWindow = windowList.get(num);
                            currentWindow.setMode(1);
                            livePresenter.selectWindow(windowList.get(num));
                            // Only the first tile is highlighted while the others are being
                            // filled.
                            windowList.get(num).getView().setSelected(num == 0);
                            if (secondScreen != null) {
                                secondScreen.selectWindowAt(num);
                            }
                            livePresenter.playChannel(group.getChannels().get(num).getChanId());
                        }
                    }
                    // After the loop, selection is reset to the first window so the toolbar and
                    // second screen show its recording and voice-talk state.
                    currentWindow = windowList.get(0);
                    currentWindow.setMode(1);
                    livePresenter.selectWindow(windowList.get(0));

                    if (secondScreen != null) {
                        secondScreen.selectWindowAt(0);
                    }
                    if (sidePanel != null) {
                        sidePanel.setRecordState(currentWindow.isRecording());
                        sidePanel.setVoiceTalkState(currentWindow.isVoiceTalking());
                    }
                    if (secondScreen != null) {
                        secondScreen.selectWindow(currentWindow);
                    }
                }
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public boolean hasToolbar() {
        return this.isFullScreen;
    }

    @Override
    public View getToolbarView() {
        return fullscreenOutframe;
    }

    // 没有符合的窗口时返回 null
    private PreviewWindow findActiveWindow() {
        for (int i = 0; i < windowList.size(); i++) {
            PreviewWindow window = windowList.get(i);
            if (window.isRecording()) {
                return window;
            }
        }
        return null;
    }

    /**
     * Casts each event payload to Message, so publishers of event 2 must send Messages; codes 3
     * and 4 both stop recording, 5 restarts it, 6 captures, and any other code is ignored.
     */
    private Observer messageObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            switch (msg.what) {
                case 3:
                    LoadingManager.showWithTimeout(activity);
                    livePresenter.stopRecord(findActiveWindow());
                    break;
                case 4:
                    LoadingManager.showWithTimeout(activity);
                    livePresenter.stopRecord(findActiveWindow());
                    break;
                case 5:
                    LoadingManager.showWithTimeout(activity);
                    livePresenter.restartRecord(findActiveWindow());
                    break;
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    if (windowMode == 1) {
                        selectWindow(windowList.get(0));
                    }
                    livePresenter.capture();
                    break;
            }
        }
    };

    /**
     * Only code 1 is acted on, and it shows the loading view; all other codes are logged and
     * ignored.
     */
    private Observer stopPlaybackObserver = new Observer() {

        @Override
        public void update(Observable o, Object arg) {
            Message msg = (Message) arg;
            CallerLog.logInfoSimple("mStopPlaybackTaskObserver is run --> msg " + msg.what);
            switch (msg.what) {
                case 1:
                    LoadingManager.showWithTimeout(activity);
                    break;

                default:
                    break;
            }
        }
    };

    PtzControlPanel.PtzCommandListener ptzListener = new PtzControlPanel.PtzCommandListener() {

        @Override
        public void onCommand(int command, int stop, int speed) {
            Log.d("[APP]LiveActivity", "OnPtzControlListener click");
            livePresenter.controlPtz(command, stop, speed);
        }
    };

    @Override
    public void onSizeChanged(int width, int height) {
        // Passes the new size to the PTZ panel so it can update its icons.
        ptzPanel.updateIconState(width, height);
    }

    @Override
    public void onMenuOpened() {
        menuButton.setSelected(true);
    }

    @Override
    public void onMenuClosed() {
        menuButton.setSelected(false);
    }

    @Override
    public void onKeywords(final String result) {
        super.onKeywords(result);
        CallerLog.logInfoLocated("onRecognizingResult result --> " + result);
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastRecognizeTime < 1000) {
            lastRecognizeTime = currentTime;
            return;
        } else if (result.contains("bendiyulan") || result.contains("dianshiqiang")) {// 本地预览、电视墙
            lastRecognizeTime = currentTime;
            return;
        } else if (!isUIShowing) {
            CallerLog.logInfoSimple("mIsUIShowing is false");
            lastRecognizeTime = currentTime;
            return;
        } else if (LoadingManager.isShowing()) {
            CallerLog.logInfoSimple("LoadingView isShow");
            lastRecognizeTime = currentTime;
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result.contains("xiayige")) {
                    LoadingManager.showWithTimeout(activity);
                    livePresenter.switchPrevNext(false);
                } else if (result.contains("shangyige")) {
                    LoadingManager.showWithTimeout(activity);
                    livePresenter.switchPrevNext(true);
                } else if (result.contains("haoshangqiang")) {
                    LoadingManager.showWithTimeout(activity);
                    // Only shelf indexes 1 through 10 are played; anything else, such as 12,
                    // dismisses the loading view and stops.
                    int id = AppUtil.getShelfIndex(result);
                    if (id < 1 || id > 10){
                        CallerLog.logInfoSimple("onRecognizingResult getASRCamId id --> " + id);
                        LoadingManager.dismiss();
                        return;
                    }
                    livePresenter.playChannel(id);
                } else {
                    // Any keyword not matched above is turned into a direction spec and sent as
                    // PTZ control; 500 ms later a second spec is sent with row, colSpan and flags
                    // zeroed and the original row copied into rowSpan.
                    final WindowSpec spec = AppUtil.getDirectionParams(result);
                    livePresenter.ptzControl(spec);
                    // 延时取消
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
                            WindowSpec resetSpec = new WindowSpec();
                            resetSpec.row = 0;
                            resetSpec.rowSpan = spec.row;
                            resetSpec.colSpan = 0;
                            resetSpec.flags = 0;
                            livePresenter.ptzControl(resetSpec);
                        }
                    });
                }
                lastRecognizeTime = currentTime;
            }
        });
    }

    /**
     * 设置窗口布局|最大化布局则自动隐藏工具栏面板
     */
    @Override
    public void setWindowLayout(int mode, boolean isSoftware) {
        // Splits the screen into a square grid of floor(sqrt(mode)) tiles per side; for example,
        // mode 9 on 1920 x 1080 with a 60-pixel top bar gives 640 x 340 tiles, or 640 x 360 in
        // full screen. The mode must be at least 1, because 0 gives a side of 0 and the integer
        // division throws ArithmeticException.
        CallerLog.logInfoSimple("changeWindowLayout mode --> " + mode);
        int lastMode = windowMode;
        windowMode = mode;
        livePresenter.setWindowCount(mode);
        int showIndex = (int) Math.sqrt(mode);
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        int actionBarHeight = (int) getResources().getDimension(R.dimen.topbar_height);

        // Full screen hides the top bar, shows the full-screen frame, hides the side toolbar and
        // locks the drawer; normal mode reverses all of these except that the side toolbar stays
        // hidden.
        isFullScreen = isSoftware;
        int itemWidth = width / showIndex;
        int itemHeight;
        if (isSoftware) {
            // 更新全屏模式界面，调整窗口布局
            itemHeight = height / showIndex;
            topBar.setVisibility(View.GONE);
            fullscreenOutframe.setVisibility(View.VISIBLE);
            if (null != sidePanel) {
                sidePanel.hide();
            }
            setDrawerLocked(true);
        } else {
            // 更新多画面模式界面，调整窗口布局
            itemHeight = (height - actionBarHeight) / showIndex;
            topBar.setVisibility(View.VISIBLE);
            fullscreenOutframe.setVisibility(View.GONE);
            setDrawerLocked(false);
        }

        updateWindowModeIcon(mode);

        // The grid variant depends only on whether a second-screen presentation exists.
        if (secondScreen != null) {
            LayoutUtils.layoutGridItems(mode, itemWidth, itemHeight, windowList, 1);
        } else {
            LayoutUtils.layoutGridItems(mode, itemWidth, itemHeight, windowList, 2);
        }

        // The presenter is told the old and new counts only after the tiles are resized.
        livePresenter.onWindowChanged(lastMode, mode);

        // 选择0号窗口，更新UI
        selectWindow(windowList.get(0));
        if (secondScreen != null) {
            secondScreen.setWindowLayout(mode, isSoftware);
        }
    }

    /**
     * 更新窗口布局图标
     */
    private void updateWindowModeIcon(int mode) {
        // Any unsupported mode falls into the default label and shows the single-tile icon.
        switch (mode) {
            default:
            case 1:
                winModeButton
                        .setBackgroundResource(R.drawable.title_divided_1_selector);
                break;
            case 4:
                winModeButton
                        .setBackgroundResource(R.drawable.title_divided_4_selector);
                break;
            case 9:
                winModeButton
                        .setBackgroundResource(R.drawable.title_divided_9_selector);
                break;
            case 16:
                winModeButton
                        .setBackgroundResource(R.drawable.title_divided_16_selector);
                break;
        }
    }

    @Override
    public ArrayList<PreviewWindow> getWindows() {
        // Returns the activity's own list, not a copy, so changes made by the caller affect
        // selection and layout.
        return this.windowList;
    }

    @Override
    public PreviewWindow getSelectedWindow() {
        return currentWindow;
    }

    @Override
    public ArrayList<PreviewWindow> getWindowList() {
        // Returns the presentation's windows, or null when no second screen exists.
        return secondScreen != null ? secondScreen.getWindows() : null;
    }

    /**
     * window must not be null, because its recording and voice-talk state are read. A window not in
     * windowList leaves every view unselected.
     */
    public void selectWindow(PreviewWindow window) {
        // Updates currentWindow and the presenter first, then the tile highlights and the side
        // toolbar state, which is written again on each loop pass with the same values, and
        // finally mirrors the selection on the second screen.
        currentWindow = window;
        livePresenter.selectWindow(window);
        for (int i = 0; i < windowList.size(); i++) {
            if (window == windowList.get(i)) {
                windowList.get(i).getView().setSelected(true);
            } else {
                windowList.get(i).getView().setSelected(false);
            }

            if (sidePanel != null) {
                sidePanel.setRecordState(window.isRecording());
                sidePanel.setVoiceTalkState(window.isVoiceTalking());
            }
        }

        if (secondScreen != null) {
            secondScreen.selectWindow(window);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger lift anywhere in the activity closes the channel panel's overlays before
        // normal dispatch; the null check covers touches that arrive before initViews has run.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (videoWallOperate != null) {
                videoWallOperate.dismissOverlays();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
