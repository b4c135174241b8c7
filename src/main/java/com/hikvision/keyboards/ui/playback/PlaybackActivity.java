/*
 * Runs the screen for playing back recorded video from one channel on a chosen date. A channel
 * comes from the channel list or the number panel, and the date comes from the date view.
 * Control-bar actions (pause, slow or fast back, seek, capture, record, full screen) are sent to
 * mPlaybackPresenter against a PlaybackWindow, and the presenter reports back through the
 * PlaybackView methods here (setPaused, showError, onRecordStarted, onRecordFailed, setPlayWindow
 * and others), which update the UI. onResume builds a new presenter each time; with the
 * "double_screen_tag" preference it first waits about two seconds and, if a second display exists,
 * shows an ExternalPlaybackPresentation there. The observers receive dispatcher messages on topics
 * 2 and 7, which are subscribed on resume and unsubscribed on pause.
 */
package com.hikvision.keyboards.ui.playback;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hikvision.padsdk.JNITimeSeg;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.ListUtils;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;
import app.util.TaskCallback;

import app.playback.PlaybackController;
import app.playback.PlaybackListener;
import app.playback.PlaybackWindow;

import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.BaseKeyBoardActivity;
import com.hikvision.keyboards.ui.widget.CustomChanList;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * 回放界面
 */
public class PlaybackActivity extends BaseKeyBoardActivity implements View.OnClickListener, PlaybackView,
        BaseKeyBoardActivity.DrawerStateListener {
    private PlaybackWindow mPlaybackWin;//回放窗口
    private RelativeLayout mTabKey;//键盘
    private RelativeLayout mTabList;//列表
    private ImageView recordIcon;
    private View mTabBottomKeyLine;//键盘选项卡底线
    private View mTabBottomListLine;//列表选项卡底线
    private CustomChanList mChanListView;//通道列表
    private NumberPanelView mNumberPanelView;//键盘view
    private ImageView mMenuImage;//打开左侧DrawerLayout的按钮
    /**
     * Last key message seen by mPlaybackObserver: 203 or 204 arms the next 200 message to run slow
     * or fast back, and 9999 or 200 means nothing is armed.
     */
    private int stateCode = 0;
    private PlaybackDateView mPlaybackDateView;//日期view
    private PlaybackCtrlTimeView mPlaybackCtrlTimeView;//底部控制&时间view
    private LinearLayout mPlaybackParamView;
    private boolean mHasDoubleScreen = false;//是否多屏显示
    private ExternalPlaybackPresentation mExternalDisplay;//外部显示screen，用于回放控制显示
    /* Set on each double-screen resume and cleared on pause, so the delayed setup can tell whether its resume is still current. */
    private Object resumeToken;
    /**
     * Assigned only in onResume, with a new instance on every resume. In double-screen mode it is
     * assigned after the delayed setup, so it stays unset until that finishes.
     */
    private PlaybackSession mPlaybackPresenter;
    /**
     * Date string passed to openPlayback and selectChannel. If the user never picked a date, it is
     * filled from the date view the first time a channel is opened.
     */
    private String mDateText;
    private boolean isRecord = false;// 录像某一时间段的视频
    private RelativeLayout toolbar;
    private PlayWindowView mPlayWindowView;

    @Override
    protected View createContentView() {
        // The layout is inflated without a parent, so the base class decides how it is attached.
        return View.inflate(this, R.layout.activity_play_back, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // mTabBottomKeyLine is assigned in initViews, so this needs initViews to have run first;
        // onTabSelected later switches the two underlines.
        mTabBottomKeyLine.setSelected(true);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPlayWindowView = findViewById(R.id.play_win_view);
        mPlayWindowView.hideAddPreviewButton();
        // This on-screen window is the one that getPlayWindow returns, so all control-bar and
        // keypad actions act on it; in double-screen mode, recording uses the external window
        // instead.
        mPlaybackWin = new PlaybackWindow();
        mPlaybackWin.setPlaybackType(0);
        mPlaybackWin.setPlayWindowView(mPlayWindowView);


        mChanListView = findViewById(R.id.chan_list_view);
        mChanListView.setFilter(2, 0);
        mTabKey = findViewById(R.id.tab_key);
        mTabList = findViewById(R.id.tab_list);
        mTabBottomKeyLine = findViewById(R.id.tab_bottom_key_line);
        mTabBottomListLine = findViewById(R.id.tab_bottom_list_line);

        mNumberPanelView = findViewById(R.id.number_panel_view);
        mNumberPanelView.setPanelMode(205);

        mMenuImage = findViewById(R.id.menu_image);
        mPlaybackDateView = findViewById(R.id.play_back_date_view);
        mPlaybackCtrlTimeView = findViewById(R.id.play_back_ctrl_time_view);
        toolbar = findViewById(R.id.toolbar);
        mPlaybackParamView = findViewById(R.id.play_back_param_view);
        // The record icon belongs to the control view; it starts in the off image and is switched
        // only by the record callbacks below.
        recordIcon = mPlaybackCtrlTimeView.getRecordView();
        recordIcon.setImageResource(R.drawable.recording_off);

        isRecord = false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mTabKey.setOnClickListener(this);
        mTabList.setOnClickListener(this);
        mMenuImage.setOnClickListener(this);
        setDrawerStateListener(this);

        // mHasDoubleScreen is still false unless a previous double-screen setup set it, so
        // normally the local window gets its listener here. The external window gets its own
        // listener in the delayed setup in onResume.
        if (!mHasDoubleScreen) {
            bindPlaybackListener(mPlaybackWin);
        }

        // The presenter gets the reported playback time directly, while the progress bar change is
        // posted to the UI thread so it touches the view only there.
        mPlaybackWin.setCalendarListener(new PlaybackWindow.CalendarListener() {
            @Override
            public void onCalendar(final Calendar time) {
                mPlaybackPresenter.setPlaybackTime(time);
                PlaybackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlaybackCtrlTimeView != null) {
                            mPlaybackCtrlTimeView.setCurrentProgress(time);
                        }
                    }
                });
            }
        });

        /**
         * 通道点击事件
         */
        mChanListView.setChanListListener(new CustomChanList.ChannelSelectListener() {
            // Debounce: a selection within 1000 ms of the last accepted one is dropped, and only
            // accepted ones move startTime. Example: accepted at 5000, a click at 5600 is ignored
            // (600 < 1000), and a click at 6100 is accepted.
            long startTime = 0;

            @Override
            public void onChannelSelected(InputChannel inputChannel, boolean isClick) {
                if ((System.currentTimeMillis() - startTime) < 1000) {
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                startTime = System.currentTimeMillis();
                PlaybackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPlaybackCtrlTimeView.setPauseIcon(false);
                    }
                });
                SoftInputUtils.hideKeyboardForActivity(activity);
                // Switching channel ends any recording. onRecordFailed(-1) resets the flag, icon
                // and audio callback without a toast, and stopRecording(false) only tells the
                // presenter, because onRecordStopped(false) changes nothing.
                if (isRecord) {
                    // 恢复正常状态
                    onRecordFailed(-1);
                    stopRecording(false);
                }
                // Falls back to the date shown in the date view when the user never changed it.
                if (mDateText == null) {
                    mDateText = mPlaybackDateView.getDateText();
                    CallerLog.logInfoSimple("mChanListView mDateText --> " + mDateText);
                }
                if (mPlaybackWin == null) {
                    return;
                }
                // The timeline is cleared before the new channel opens, so old progress is not
                // shown while it loads.
                mPlaybackCtrlTimeView.resetTimeBar();
                // The loading dialog is dismissed by the presenter's result callbacks.
                LoadingManager.showWithTimeout(activity);
                mPlaybackPresenter.openPlayback(mPlaybackWin, inputChannel, mDateText, 1);
            }
        });

        /**
         * 日期选择控件，点击发出事件
         */
        mPlaybackDateView.setDateTextListener(new PlaybackDateView.DateChangeListener() {
            @Override
            public void onDateChanged(String dateText) {
                SoftInputUtils.hideKeyboardForActivity(activity);
                // Only stores the date; playback that is already running is not reopened, and the
                // new date applies on the next channel open.
                mDateText = dateText;
            }
        });

        /**
         * DrawerLayout left image button
         */
        mMenuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftInputUtils.hideKeyboardForActivity(activity);
                openDrawer();
            }
        });

        /**
         * 控制栏点击事件
         */
        mPlaybackCtrlTimeView.setPlaybackClickListener(new PlaybackCtrlTimeView.PlaybackClickListener() {

            /**
             * 录像事件
             */
            @Override
            public void onRecord() {
                // When not recording, recording is started through startRecording; isRecord
                // becomes true only in the onRecordStarted callback.
                if (isRecord) {
                    //结束录像
                    stopRecording(true);
                } else {
                    //开始录像
                    startRecording();
                }
            }

            /**
             * 抓拍事件
             */
            @Override
            public void onCapture() {
                //隐藏键盘
                SoftInputUtils.hideKeyboardForActivity(activity);
                // With no window there is nothing to capture, so it returns before the loading
                // dialog is shown.
                if (mPlaybackWin == null) {
                    CallerLog.logInfoSimple("onCapture mPlaybackWin is null");
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                mPlaybackPresenter.capture(mPlaybackWin);
            }

            @Override
            public void onClose() {
                // 如果当前正在录像，结束录像之后再退出
                if (isRecord) {
                    // The stop-record request goes out before playback stops. With isTips true,
                    // onRecordStopped(true) resets the record icon and flag.
                    stopRecording(true);
                }
                SoftInputUtils.hideKeyboardForActivity(activity);
                mPlaybackPresenter.stopPlayback(activity);
                //重置时间轴显示的时间
                mPlaybackCtrlTimeView.resetTimeBar();
            }

            /**
             * 暂停/继续播放
             */
            @Override
            public void onPause() {
                // The action depends on the window mode. Mode 4 (set when the end-of-playback
                // message arrives) reopens the channel; mode 0 asks the user to pick a window;
                // modes 1 and 3 send speed 3; mode 2 sends speed 4 and disarms stateCode.
                SoftInputUtils.hideKeyboardForActivity(activity);
                PlaybackWindow playbackWin = getPlayWindow();
                int windowMode = playbackWin.getWindowMode();
                switch (windowMode) {
                    // After playback ends, pressing play stops and reopens the same channel for
                    // the saved date. The channel is found by the window index, and if no channel
                    // matches, nothing here dismisses the loading dialog.
                    case 4:
                        mPlaybackCtrlTimeView.setPauseIcon(false);
                        mPlaybackPresenter.stopPlayback(activity);
                        if (mDateText == null) {
                            mDateText = mPlaybackDateView.getDateText();
                            CallerLog.logInfoSimple("onPause mDateText --> " + mDateText);
                        }
                        LoadingManager.showWithTimeout(activity);
                        int windowIndex = playbackWin.getWindowIndex();
                        InputChannel inputChannel = AppState.getInstance().findChannelById(windowIndex);
                        if (inputChannel != null) {
                            mPlaybackPresenter.openPlayback(playbackWin, inputChannel, mDateText, 1);
                        }
                        return;
                    case 0:
                        ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                        return;
                    case 1:
                    case 3:
                        mPlaybackPresenter.setSpeed(3);
                        return;
                    case 2:
                        //暂停playback
                        mPlaybackPresenter.setSpeed(4);
                        break;
                }
                // Reached from mode 2 and from any mode not listed, so a later 200 key message
                // does not run a pending slow or fast back.
                stateCode = 9999;
            }

            /**
             * 调整时间
             */
            @Override
            public void onTimePicked(Calendar time) {
                SoftInputUtils.hideKeyboardForActivity(activity);
                if (mPlaybackWin == null) {
                    CallerLog.logInfoSimple("onDragBar playbackWin is null");
                    return;
                }
                // Mode 0 is the idle state that setPlayWindow sets after a failure, so there is no
                // stream to seek in.
                if (mPlaybackWin.getWindowMode() == 0) {
                    CallerLog.logInfoSimple("onDragBar playbackWin status is idle");
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                mPlaybackPresenter.updateTime(mPlaybackWin, time);
            }

            @Override
            public void onSlowBack() {
                // The loading dialog is shown first, so each early return must dismiss it. Mode 0
                // warns the user, mode 2 does nothing, and every other mode sends speed 2.
                LoadingManager.showWithTimeout(activity);
                SoftInputUtils.hideKeyboardForActivity(activity);
                int windowMode = getPlayWindow().getWindowMode();
                switch (windowMode) {
                    case 0:
                        ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                        LoadingManager.dismiss();
                        return;
                    case 2:
                        LoadingManager.dismiss();
                        return;
                }
                mPlaybackPresenter.setSpeed(2);
            }

            @Override
            public void onFastBack() {
                LoadingManager.showWithTimeout(activity);
                SoftInputUtils.hideKeyboardForActivity(activity);
                // Same gating as onSlowBack, but this one sends speed 5.
                if (getPlayWindow().getWindowMode() == 0) {
                    ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                    LoadingManager.dismiss();
                    return;
                }
                if (getPlayWindow().getWindowMode() == 2) {
                    LoadingManager.dismiss();
                    return;
                }
                mPlaybackPresenter.setSpeed(5);
            }

            @Override
            public void onFullScreen() {
                SoftInputUtils.hideKeyboardForActivity(activity);
                PlaybackWindow playbackWin = getPlayWindow();
                if (playbackWin == null) {
                    CallerLog.logInfoSimple("onFull playbackWin is null");
                    return;
                }
                int windowMode = playbackWin.getWindowMode();
                // Full screen is allowed only while a window is in use. Locking the drawer stops
                // an edge swipe from opening the menu over the video.
                if (windowMode == 0) {
                    ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                    return;
                }
                //禁用DrawerLayout手势
                setDrawerLocked(true);
                setControlsHidden(true);
            }

            @Override
            public void onExitFullScreen() {
                // No mode check is needed here: exiting always restores the toolbar, the parameter
                // view and the drawer gesture.
                SoftInputUtils.hideKeyboardForActivity(activity);
                //启用DrawerLayout手势
                setDrawerLocked(false);
                setControlsHidden(false);
            }

        });

        /**
         * 小键盘事件回调
         */
        mNumberPanelView.setPanelClickListener(new NumberPanelView.PanelClickListener() {
            @Override
            public void onCamSelected(final String panelValue) {
                if (TextUtils.isEmpty(panelValue)) {
                    ToastUtils.showWarnResource(R.string.panel_value_empty);
                    return;
                }
                // Changing channel from the keypad ends recording silently, in the same way as a
                // list selection.
                if (isRecord) {
                    onRecordFailed(-1);
                    stopRecording(false);
                }
                mPlaybackCtrlTimeView.setPauseIcon(false);
                SoftInputUtils.hideKeyboardForActivity(activity);
                if (mDateText == null) {
                    mDateText = mPlaybackDateView.getDateText();
                    CallerLog.logInfoSimple("mNumberPanelView mDateText --> " + mDateText);
                }
                LoadingManager.showWithTimeout(activity);
                PlaybackWindow playbackWin = getPlayWindow();
                // Any active playback is stopped and its timeline cleared before the new number is
                // handled, so the window is idle when selectChannel runs.
                if (playbackWin.getWindowMode() != 0) {
                    CallerLog.logInfoSimple("mNumberPanelView status stopPlayback is run");
                    mPlaybackPresenter.stopPlayback(activity);
                    resetTimeline();
                    mPlaybackCtrlTimeView.setPauseIcon(true);
                }
                // panelValue must be a decimal integer, because the check above only rejects empty
                // text. Example: "07" parses to 7 and selects channel 7, while "0" stops playback
                // and leaves the pause icon shown.
                int cmdId = Integer.parseInt(panelValue);
                if (cmdId == 0) {
                    mPlaybackPresenter.stopPlayback(activity);
                    //重置时间轴显示的时间
                    mPlaybackCtrlTimeView.resetTimeBar();
                    mPlaybackCtrlTimeView.setPauseIcon(true);
                    return;
                }
                CallerLog.logInfoSimple("mNumberPanelView cmdId --> " + cmdId);
                mPlaybackPresenter.selectChannel(playbackWin, cmdId, mDateText);
            }

            // The keypad's previous, next, matrix and monitor keys have no effect on this screen.
            @Override
            public void onLast() {

            }

            @Override
            public void onNext() {

            }

            @Override
            public void onMatrixMult(String value) {
            }

            @Override
            public void onMonSelected(String value) {

            }
        });
    }

    /**
     * 给playback窗口绑定listener
     */
    private void bindPlaybackListener(final PlaybackWindow playbackWin) {
        // While recording, the audio pre-record callback is detached when playback starts and
        // attached again 1000 ms after playback stops, each time on the given window's controller.
        playbackWin.setPlaybackListener(new PlaybackListener() {
            @Override
            public void onPlayStarted() {
                if (isRecord) {
                    playbackWin.getController().setPreRecord(false, null);
                }
            }

            @Override
            public void onPlayStopped() {
                if (isRecord) {
                    PlaybackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is created inside the runOnUiThread task, so it binds to
                            // the main looper and the delayed attach also runs on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playbackWin.getController().setPreRecord(true, new PlayerCallBack.PlayerPreRecordCB() {
                                        @Override
                                        public void onPreRecord(int playerport, byte[] audiodatabuf, int audiosize) {
                                            // Only the first audiosize bytes are valid, so they
                                            // are copied into a new array of exactly that length
                                            // before being passed to the presenter.
                                            byte[] data = new byte[audiosize];
                                            System.arraycopy(audiodatabuf, 0, data, 0, audiosize);
                                            mPlaybackPresenter.feedData(data);
                                        }
                                    });
                                }
                            }, 1000);
                        }
                    });
                }
            }
        });
    }

    /**
     * isRecord stays false here; the presenter answers with onRecordStarted or onRecordFailed, and
     * either one dismisses this loading dialog.
     */
    private void startRecording() {
        LoadingManager.showWithTimeout(this);
        mPlaybackPresenter.startRecord();
    }

    @Override
    public void setPaused(final boolean isPaused) {
        // Posted to the UI thread so the presenter can call it from any thread.
        PlaybackActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlaybackCtrlTimeView.setPauseIcon(isPaused);
            }
        });
    }

    @Override
    public void showError(int code) {
        // The error code is turned into a message by ErrorHelper; the loading dialog from
        // whichever action failed is dismissed first.
        LoadingManager.dismiss();
        ToastUtils.showFail(ErrorHelper.getErrMessage(code));
    }

    @Override
    public void onRecordStarted() {
        LoadingManager.dismiss();
        PlaybackController playbackController;
        PlayerCallBack.PlayerPreRecordCB callback;
        // Audio is taken from the window that is actually playing: in double-screen mode that is
        // the external display's window, otherwise the local one.
        if (mHasDoubleScreen) {
            playbackController = mExternalDisplay.getPlayWindow().getController();
            callback = new PlayerCallBack.PlayerPreRecordCB() {
                @Override
                public void onPreRecord(int playerport, byte[] audiodatabuf, int audiosize) {
                    byte[] data = new byte[audiosize];
                    System.arraycopy(audiodatabuf, 0, data, 0, audiosize);
                    mPlaybackPresenter.feedData(data);
                }
            };
        } else {
            playbackController = mPlaybackWin.getController();
            callback = new PlayerCallBack.PlayerPreRecordCB() {
                @Override
                public void onPreRecord(int playerport, byte[] audiodatabuf, int audiosize) {
                    byte[] data = new byte[audiosize];
                    System.arraycopy(audiodatabuf, 0, data, 0, audiosize);
                    mPlaybackPresenter.feedData(data);
                }
            };
        }
        // Recording counts as started only if the controller accepts the callback, so isRecord and
        // the icon change only on success.
        boolean b = playbackController.setPreRecord(true, callback);
        // On failure, onRecordFailed(13) shows error code 13 and resets the record state and
        // icon.
        if (b) {
            isRecord = true;
            recordIcon.setImageResource(R.drawable.recording_on);
            ToastUtils.showSuccessResource(R.string.record_start);
        } else {
            onRecordFailed(13);
        }
    }

    @Override
    public Activity getHostActivity() {
        return this.activity;
    }

    /**
     * 停止录像
     */
    private void stopRecording(boolean isTips) {

        if (isTips) {
            LoadingManager.showWithTimeout(this);
        }
        mPlaybackPresenter.stopRecord(isTips);
    }

    @Override
    public void onRecordStopped(final boolean isTips) {
        // With isTips false nothing changes, because the silent callers reset the state themselves
        // before asking for the stop.
        if (isTips) {
            LoadingManager.dismiss();
            isRecord = false;
            recordIcon.setImageResource(R.drawable.recording_off);
            ToastUtils.showSuccessResource(R.string.record_stop);
            PlaybackWindow playbackWin = mHasDoubleScreen ? mExternalDisplay.getPlayWindow() : mPlaybackWin;
            playbackWin.getController().setPreRecord(false, null);
        }
    }

    @Override
    public void seekTo(Calendar calendar) {
        // Moves the time bar to the presenter's position as if the user had dragged it.
        mPlaybackCtrlTimeView.setCurrentTimeDrag(calendar);
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs reach here, because the menu image's listener was replaced in
        // initListeners.
        int id = v.getId();
        onTabSelected(id);
    }

    /**
     * 将通道、键盘值选项卡的底色改变
     */
    private void onTabSelected(int id) {
        //隐藏软键盘
        SoftInputUtils.hideKeyboardForActivity(activity);
        // Exactly one of the number panel and the channel list is visible at a time, with its tab
        // underline selected.
        switch (id) {
            case R.id.tab_key:
                mTabBottomListLine.setSelected(false);
                mChanListView.setVisibility(View.GONE);
                mTabBottomKeyLine.setSelected(true);
                mNumberPanelView.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_list:
                mTabBottomKeyLine.setSelected(false);
                mNumberPanelView.setVisibility(View.GONE);
                mTabBottomListLine.setSelected(true);
                mChanListView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the local window's controller is released here; the external presentation is
        // dismissed in onStop.
        mPlaybackWin.getController().release();
    }

    @Override
    public PlaybackWindow getPlayWindow() {
        return mPlaybackWin;
    }

    @Override
    public void setPlayWindow(final PlaybackWindow playWindows) {
        // 播放失败的回调，先设置为空闲值
        PlaybackActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallerLog.logInfoSimple("playbackFailOpe is  run -->");

                PlaybackPresenter.stopTimeBar();

                setPaused(true);
                updateControls(false, false, false);
                playWindows.getPlayWindowView().hideProgressBar();
                playWindows.getPlayWindowView().hideLiveSurface();
                playWindows.getPlayWindowView().hideStatusBar();
                playWindows.setWindowMode(0);
                if (mExternalDisplay != null) {
                    mExternalDisplay.getPlayWindow().getPlayWindowView().hideProgressBar();
                    mExternalDisplay.getPlayWindow().getPlayWindowView().hideLiveSurface();
                    mExternalDisplay.getPlayWindow().getPlayWindowView().hideStatusBar();
                    mExternalDisplay.getPlayWindow().setWindowMode(0);
                }
                CustomApplication.getInstance().cancelKeepScreenOn();
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * 回放状态下控制按钮的样式
     */
    @Override
    public void updateControls(boolean enabled, boolean enablePre, boolean useBack) {
        // useBack selects the back-control variant of the enable call on the control view.
        if (useBack) {
            mPlaybackCtrlTimeView.setBackControlsEnabled(enabled, enablePre);
        } else {
            mPlaybackCtrlTimeView.setControlsEnabled(enabled, enablePre);
        }
    }

    @Override
    public void resetTimeline() {
        mPlaybackCtrlTimeView.resetTimeBar();
    }

    @Override
    public Date getCurrentDate() {
        // The date comes from the control view's current time bar position.
        return mPlaybackCtrlTimeView.getCurrentDate();
    }

    /**
     * 设置带有时间段信息的进度条
     *
     * @param jniTimeSegs 时间段数组
     */
    @Override
    public void setRecordSegments(JNITimeSeg[] jniTimeSegs) {
        mPlaybackCtrlTimeView.setRecordSegments(jniTimeSegs);
    }

    @Override
    public void onMenuOpened() {
        // Opening the menu hides the soft keyboard and highlights the menu button; onMenuClosed
        // removes the highlight.
        SoftInputUtils.hideKeyboardForActivity(activity);
        mMenuImage.setSelected(true);
    }

    @Override
    public void onMenuClosed() {
        mMenuImage.setSelected(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch release hides the soft keyboard, and the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            SoftInputUtils.hideKeyboardForActivity(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRecordFailed(int code) {
        // Code -1 is the internal silent reset: no toast and no dialog change. Example: 13 comes
        // from a rejected pre-record callback, and 16 comes from dispatcher message 4. For any
        // code, the flag, icon and audio callback are reset.
        if (code != -1) {
            LoadingManager.dismiss();
            ToastUtils.showFail(ErrorHelper.getErrMessage(code));
        }
        isRecord = false;
        recordIcon.setImageResource(R.drawable.recording_off);
        PlaybackWindow playbackWin = mHasDoubleScreen ? mExternalDisplay.getPlayWindow() : mPlaybackWin;
        playbackWin.getController().setPreRecord(false, null);
    }

    @Override
    public int getParamViewVisibility() {
        // Lets the presenter see whether the controls are hidden by full screen.
        return mPlaybackParamView.getVisibility();
    }

    /**
     * 回放时是否隐藏控制器
     */
    public void setControlsHidden(boolean controlsHidden) {
        // Full screen hides the toolbar and the parameter panel and switches the control bar to
        // its full-screen layout; passing false restores all three.
        if (controlsHidden) {
            toolbar.setVisibility(View.GONE);
            mPlaybackParamView.setVisibility(View.GONE);
            mPlaybackCtrlTimeView.setFullScreenMode(true);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            mPlaybackParamView.setVisibility(View.VISIBLE);
            mPlaybackCtrlTimeView.setFullScreenMode(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallerLog.logInfoSimple("playback onPause is run --> ");
        // The presenter saves its state and stops, so that the next resume's new presenter can
        // restore it.
        if (mPlaybackPresenter != null) {
            mPlaybackPresenter.saveStateAndStop();
        }
        PlaybackPresenter.stopTimeBar();
        //禁用持续唤醒屏幕
        CustomApplication.getInstance().cancelKeepScreenOn();
        // These match the subscriptions made in onResume. The stop-task observer is subscribed
        // only on the double-screen path, but it is unsubscribed here in both cases.
        EventDispatcher.getInstance().unsubscribe(2, mPlaybackObserver);
        EventDispatcher.getInstance().unsubscribe(7, mPlaybackObserver);
        EventDispatcher.getInstance().unsubscribe(7, mStopPlayTaskObserver);
        LoadingManager.dismiss();
        // Clearing the token makes any delayed double-screen setup still waiting from this resume
        // skip its work.
        resumeToken = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isDoubleScreenDis = PrefsUtils.getBoolean("double_screen_tag");
        CallerLog.logInfoSimple("onCreate isDoubleScreenDis --> " + isDoubleScreenDis);
        // Single-screen mode sets up at once. Double-screen mode waits about two seconds in the
        // background before looking for displays.
        if (!isDoubleScreenDis) {
            mPlaybackPresenter = new PlaybackPresenter(this, null);
            mPlaybackPresenter.restoreState();
            EventDispatcher.getInstance().subscribe(2, mPlaybackObserver);
            EventDispatcher.getInstance().subscribe(7, mPlaybackObserver);
        } else {
            // Example: resume A sets token A and pauses within two seconds, which clears it;
            // resume B sets token B. Task A then finds a mismatch and returns, and only task B
            // builds the presenter.
            final Object token = resumeToken = new Object();
            AsyncRunner.execute(new TaskCallback() {
                @Override
                public void runInBackground() {
                    //延迟加载
                    try {
                        Thread.sleep(2 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    // A stale task from an earlier resume must not replace the presenter or show a
                    // second presentation.
                    if (token != resumeToken) {
                        return;
                    }
                    DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
                    Display[] displays = displayManager.getDisplays();
                    if (ListUtils.isEmpty(displays)) {
                        CallerLog.logInfoSimple("displays list is empty ");
                        mPlaybackPresenter = new PlaybackPresenter(PlaybackActivity.this, null);
                        mHasDoubleScreen = false;
                    } else {
                        CallerLog.logInfoDetailed("onCreate displays length --> " + displays.length);
                        // With fewer than two displays it falls back to a single-screen presenter,
                        // just as when the list is empty.
                        if (displays.length < 2) {
                            CallerLog.logInfoSimple("displays length < 2 ");
                            mHasDoubleScreen = false;
                            mPlaybackPresenter = new PlaybackPresenter(PlaybackActivity.this, null);
                        } else {
                            mHasDoubleScreen = true;
                            // A presentation from an earlier resume is dismissed before a new one
                            // replaces it on the second display.
                            if (mExternalDisplay != null) {
                                mExternalDisplay.dismiss();
                            }
                            mExternalDisplay = new ExternalPlaybackPresentation(PlaybackActivity.this, displays[1]);
                            mExternalDisplay.show();
                            mPlaybackPresenter = new PlaybackPresenter(PlaybackActivity.this, mExternalDisplay);
                            mExternalDisplay.setPlaybackListener(new ExternalPlaybackPresentation.PlaybackTimeListener() {
                                @Override
                                public void onTimeChanged(final Calendar time) {
                                    mPlaybackPresenter.setPlaybackTime(time);
                                    PlaybackActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPlaybackCtrlTimeView != null) {
                                                mPlaybackCtrlTimeView.setCurrentProgress(time);
                                            }
                                        }
                                    });
                                }
                            });
                            // The external window gets the same record-aware listener that
                            // initListeners gives the local window.
                            bindPlaybackListener(mExternalDisplay.getPlayWindow());
                        }
                    }
                    CallerLog.logInfoSimple("playback onResume is run --> ");
                    // Restoring state and subscribing come after the presenter is chosen, so both
                    // paths run them on the final instance.
                    mPlaybackPresenter.restoreState();
                    EventDispatcher.getInstance().subscribe(2, mPlaybackObserver);
                    EventDispatcher.getInstance().subscribe(7, mPlaybackObserver);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Runs before the background wait, so the stop-task message and a loading
                    // dialog cover the delay.
                    EventDispatcher.getInstance().subscribe(7, mStopPlayTaskObserver);
                    LoadingManager.showWithTimeout(activity);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped only when the local window is not idle. The presentation is
        // dismissed but kept, and the next double-screen resume dismisses and replaces it.
        if (mPlaybackWin != null && mPlaybackWin.getWindowMode() != 0) {
            mPlaybackPresenter.stopPlayback(activity);
        }
        mPlaybackDateView.releaseDateText();
        if (mExternalDisplay != null) {
            CallerLog.logInfo("onStop mExternalDisplay dismiss ");
            mExternalDisplay.dismiss();
        }
    }

    // 停止回放任务的消息通知
    private Observer mStopPlayTaskObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The argument is taken to be a Message; only what == 1 does anything, showing a
            // loading dialog.
            Message msg = (Message) arg;
            CallerLog.logInfoSimple("mStopPlayTaskObserver is run --> msg " + msg.what);
            switch (msg.what) {
                case 1:
                    LoadingManager.showWithTimeout(activity);
                    break;
            }
        }
    };

    // 回放事件消息通知
    private Observer mPlaybackObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // Handles messages from topics 2 and 7. Most cases end with stateCode set to 9999;
            // case 4 returns with it unchanged, and the 200, 203 and 204 cases set it themselves.
            Message msg = (Message) arg;
            CallerLog.logInfoSimple("playback update is run --> ");
            switch (msg.what) {
                case 4:
                    // An outside abort while recording is shown as error 16, and then the
                    // presenter is told to stop without a dialog.
                    if (isRecord) {
                        onRecordFailed(16);
                        stopRecording(false);
                    }
                    return;
                case 6:
                    LoadingManager.showWithTimeout(activity);
                    mPlaybackPresenter.capture(mPlaybackWin);
                    break;
                // End of playback: recording stops with a notice, speed controls are disabled, and
                // both windows are set to mode 4, so the next pause press reopens the channel.
                case 8:
                    if (isRecord) {
                        stopRecording(true);
                    }
                    CallerLog.logInfoSimple("mExceptionObserver update NOTICE_TAG_PLAYBACK_END");
                    mPlaybackCtrlTimeView.setSpeedControlsEnabled(false, false);
                    if (mExternalDisplay != null) {
                        mExternalDisplay.getPlayWindow().setWindowMode(4);
                    }
                    mPlaybackWin.setWindowMode(4);
                    PlaybackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //停止进度条，并显示暂停图标
                            PlaybackPresenter.stopTimeBar();
                            CallerLog.logInfoSimple("change stop icon time --> " + DateUtils.formatDate(new Date()));
                            mPlaybackCtrlTimeView.setPauseIcon(true);
                        }
                    });
                    break;
                case 200:
                    // A 200 after 203 runs slow back (speed 2), and a 200 after 204 runs fast back
                    // (speed 5), with the same mode checks as the buttons. An early return skips
                    // the stateCode update, so the armed state stays and a later 200 tries again.
                    // Example: 203 then 200 gives slow back, but 203, 6, 200 does nothing, because
                    // case 6 disarms it.
                    if (stateCode == 203) {
                        SoftInputUtils.hideKeyboardForActivity(activity);
                        int windowMode = getPlayWindow().getWindowMode();
                        if (windowMode == 0) {
                            ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                            return;
                        }
                        if (windowMode == 2) {
                            return;
                        }
                        mPlaybackPresenter.setSpeed(2);
                    } else if (stateCode == 204) {
                        SoftInputUtils.hideKeyboardForActivity(activity);
                        int windowMode = getPlayWindow().getWindowMode();
                        if (windowMode == 0) {
                            ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                            return;
                        }
                        if (windowMode == 2) {
                            return;
                        }
                        mPlaybackPresenter.setSpeed(5);
                    }
                    // Any 200 that is not preceded by an armed 203 or 204 only records 200.
                    stateCode = 200;
                    return;
                case 203:
                    stateCode = 203;
                    return;
                case 204:
                    stateCode = 204;
                    return;
                default:
                    break;
            }
            // Reached from cases 6 and 8 and from unlisted codes, so these disarm a pending 203 or
            // 204.
            stateCode = 9999;
        }
    };

}
