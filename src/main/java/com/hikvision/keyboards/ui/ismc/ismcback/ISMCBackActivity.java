/*
 * Shows playback for one wall window chosen by the caller, which passes a window handle and a
 * sub-window in the intent. Actions on the channel panel, date tab, time bar and buttons go to a
 * PlaybackControl, here an IsmcBackPresenter. The presenter answers through the PlaybackView
 * methods to fill resource lists and records and to set the play state. State codes 1 to 4 decide
 * which buttons are enabled and which icon the pause button shows. A message with what 8 on
 * dispatcher topic 7 moves the screen to state 4. The PlaybackWindow built in initViews must exist
 * before initListeners and initData use it.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.util.CallerLog;
import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.AsyncRunner;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;
import app.util.TaskCallback;
import app.ui.dialog.MessageDialog;
import app.ui.dialog.SelectSaveTypeDialog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.base.playback.PlaybackController;
import com.hikvision.keyboards.ui.playback.PlaybackDateView;
import com.hikvision.keyboards.ui.widget.ISMCBackChanView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.TimeBar;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * ISMC 回放窗格
 */
public class ISMCBackActivity extends BaseUsbActivity implements View.OnClickListener, PlaybackView {
    /**
     * Rebuilt on each resource click; the save-type callback dismisses it.
     */
    private SelectSaveTypeDialog chanPanelDialog;
    private PlaybackControl playbackControl;

    private ImageView titleBack;                    // 标题回退按钮
    private PlaybackDateView dateView;              // 日期Tab
    private ISMCBackChanView chanView;                  // 通道面板

    private PlayWindowView playWindow;              // 播放窗口
    /**
     * Created in initViews with playback type 3 and bound to playWindow; window mode 0 is treated
     * as idle, and 4 is set when playback ends.
     */
    private PlaybackWindow playbackWin;             // 回放窗格播放类

    private TimeBar timeBar;                        // 时间轴

    private ImageView closeButton;                  // 停止播放
    private ImageView pauseButton;                  // 暂停播放
    private ImageView fastSpeedButton;              // 加速播放
    private ImageView slowSpeedButton;              // 减速播放

    /**
     * Read from the intent extra key_select_win_hWin, default 0, and passed with the sub-window to
     * setWindowIndex.
     */
    private int selectedWinIndex;                     // 选中窗口HWND
    private int selectedSubWin;

    /**
     * Set together with selectedWallIndex when a save type is picked; once playback has ended
     * (state 4) the pause button replays them, and while this is still null that replay does
     * nothing.
     */
    private JNIWallResource selectedWall = null;    // 当前回放电视券面板参数
    private int selectedWallIndex = -1;             // 当前回放电视券面板窗口索引

    /**
     * The last time reported by playbackWin, written on the UI thread; state 3 resumes by seeking
     * to it. It is null until the first report.
     */
    private Calendar currentCalendar;               // 当前时间戳

    @Override
    protected void initData() {
        timeBar.setIsNewMiddleLine(true);

        playbackControl = new IsmcBackPresenter(this, this);

        // The sub-window extra also defaults to 0 when absent.
        selectedWinIndex = getIntent().getIntExtra("key_select_win_hWin", 0);
        selectedSubWin = getIntent().getIntExtra("key_select_win_sub_win", 0);
        // 设置窗口索引
        LoadingManager.showWithTimeout(activity);
        playbackControl.setWindowIndex(selectedWinIndex, selectedSubWin);

        // 设置初始状态
        updatePlayState(1);

        // Requests channels with an empty code before the user picks one; onChanCodeSelected later
        // repeats the request with the chosen code.
        playbackControl.selectChannel("");

        // Reads playback_local_decode only here, so a change takes effect the next time the screen
        // is set up.
        updateLocalDecodeVisibility();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ismc_play_back;
    }

    @Override
    protected void initViews() {
        titleBack = findViewById(R.id.title_back);
        dateView = findViewById(R.id.play_back_date_view);
        chanView = findViewById(R.id.hc_back_chan_view);
        closeButton = findViewById(R.id.close_play_back_btn);
        pauseButton = findViewById(R.id.pause_play_back_btn);
        slowSpeedButton = findViewById(R.id.slow_speed_btn);
        fastSpeedButton = findViewById(R.id.fast_speed_btn);
        timeBar = findViewById(R.id.playback_time_bar);

        playWindow = findViewById(R.id.play_win_view);

        playWindow.hideAddPreviewButton();

        playbackWin = new PlaybackWindow();
        playbackWin.setPlaybackType(3);
        playbackWin.setPlayWindowView(playWindow);
    }

    @Override
    protected void initListeners() {
        titleBack.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        slowSpeedButton.setOnClickListener(this);
        fastSpeedButton.setOnClickListener(this);

        chanView.setOnChanPanelListener(new ISMCBackChanView.ISMCPanelListener() {
            // The timer starts when the listener is created, so a resource click within the first
            // second after initListeners is ignored too.
            long lastClickTime = System.currentTimeMillis();  // 最近一次的点击时间

            @Override
            public void onChanCodeSelected(String chanCode) {
                LoadingManager.showWithTimeout(activity);
                playbackControl.selectChannel(chanCode);
            }

            @Override
            public void onSearch(String keyword) {
                playbackControl.inputChannel(keyword);
            }

            @Override
            public void onBackspace() {
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onResourceSelected(final JNIWallResource resource) {
                // 忽略1秒内的重复点击
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                // The timestamp moves only for accepted clicks: with clicks at 0, 0.6 and 1.1 s,
                // the first and third are accepted because 1.1 − 0 ≥ 1 s, while 0.6 − 0 < 1 s.
                lastClickTime = System.currentTimeMillis();

                // A negative kbCode only shows a warning; nothing is played or stopped.
                if (resource.kbCode < 0) {
                    ToastUtils.showWarnResource(R.string.panel_value_empty);
                    return;
                }

                // 当code为空且kbCode为0时，点击触发关闭操作
                if (TextUtils.isEmpty(resource.code) && resource.kbCode == 0) {
                    // Stopping needs a selected window; with -1 the click does nothing, and no
                    // loading indicator is shown.
                    if (playbackControl.getSelectedWindow() == -1) {
                        return;
                    }
                    LoadingManager.showWithTimeout(activity);
                    playbackControl.stopPlayback();
                } else {
                    // 播放回放
                    chanPanelDialog = new SelectSaveTypeDialog(activity, new SelectSaveTypeDialog.SaveTypeListener() {
                        @Override
                        public void onSaveType(int saveType) {
                            // 播放资源
                            LoadingManager.showWithTimeout(activity);
                            // The chosen save type is passed as the window-index argument of
                            // startWindowPlayback and kept for a later replay.
                            selectedWall = resource;
                            selectedWallIndex = saveType;
                            playbackControl.startWindowPlayback(playbackWin, resource, saveType);
                            chanPanelDialog.dismissDialog();
                        }
                    });
                    chanPanelDialog.showDialogWindow();
                }
            }
        });

        // 日期选择回调
        dateView.setDateTextListener(new PlaybackDateView.DateChangeListener() {
            @Override
            public void onDateChanged(String value) {
                // The date tab reports its text in yyyy-MM-dd form, which is parsed to a Calendar
                // for the presenter.
                Calendar calendar = DateUtils.parseDate(value, "yyyy-MM-dd");
                playbackControl.selectDate(calendar);
                Log.v("select time --> ", value);
            }
        });
        //时间轴拖拽监听
        timeBar.setTimeBarCallback(new TimeBar.TimeChangeListener() {
            @Override
            public void onTimeChanged(Calendar date) {
                // Drags are ignored while the window mode is 0; otherwise the seek is sent with
                // isFirst true, unlike the resume from state 3, which passes false.
                SoftInputUtils.hideKeyboardForActivity(activity);
                if(playbackWin == null){
                    CallerLog.logInfoSimple("onDragBar playbackWin is null");
                    return;
                }
                if(playbackWin.getWindowMode() == 0)
                {
                    CallerLog.logInfoSimple("onDragBar playbackWin status is idle");
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                playbackControl.seekByDate(playbackWin, date, true);
            }
        });

        // 设置mCalendarListener
        playbackWin.setCalendarListener(new PlaybackWindow.CalendarListener() {
            @Override
            public void onCalendar(final Calendar calendar) {
                // The callback is not assumed to run on the UI thread, so storing the time and
                // moving the time bar are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentCalendar = calendar;

                        if (timeBar != null) {
                            timeBar.setCurrentTime(calendar);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void resetTimeBar() {
        timeBar.clearRecords();
    }

    // 开启回放失败
    @Override
    public void onPlaybackFailed(PlaybackWindow playbackWindow) {
        // Undoes a failed start on the UI thread: it stops the shared PlaybackController timer,
        // hides the window's progress bar, surface and status bar, sets mode 0 so drags are
        // ignored, returns to state 1 and removes the loading indicator.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallerLog.logInfoSimple("playbackFailOpe is  run -->");

                PlaybackController.closeTimer();
                playbackWindow.getPlayWindowView().hideProgressBar();
                playbackWindow.getPlayWindowView().hideLiveSurface();
                playbackWindow.getPlayWindowView().hideStatusBar();
                playbackWindow.setWindowMode(0);
                updatePlayState(1);

                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public PlaybackWindow getPlayWindow() {
        return playbackWin;
    }

    @Override
    public void showWallResources(List<JNIWallResource> list, boolean reversed) {
        chanView.refreshChannels(list, reversed);
    }

    @Override
    public void showChannelList(List<JNIWallResource> list) {
        chanView.showChannelList(list);
    }

    @Override
    public void showRecords(List<RecordSegment> records) {
        timeBar.setRecords(records);
    }

    @Override
    public void updatePlayState(int state) {
        // State 1 also clears the time-bar records; states 3 and 4 keep them and show the same
        // replay icon as 1. Any other value leaves the icon unchanged, but the enable rules below
        // still apply: 5, for example, enables close and disables both speed buttons.
        switch (state) {
            case 1:
                timeBar.clearRecords();
                pauseButton.setImageResource(R.drawable.playback_replay_selector);
                break;
            case 2:
                pauseButton.setImageResource(R.drawable.playback_pause_selector);
                break;
            case 4:
            case 3:
                pauseButton.setImageResource(R.drawable.playback_replay_selector);
                break;
        }

        // 状态1禁用关闭按钮，仅状态2启用减速、加速按钮
        closeButton.setEnabled(state != 1);
        slowSpeedButton.setEnabled(state == 2);
        fastSpeedButton.setEnabled(state == 2);

        // Disabled buttons are drawn at 0.3 alpha and enabled ones at full alpha.
        closeButton.setAlpha(state != 1 ? 1.0f : 0.3f);
        slowSpeedButton.setAlpha(state == 2 ? 1.0f : 0.3f);
        fastSpeedButton.setAlpha(state == 2 ? 1.0f : 0.3f);
    }

    @Override
    public void showCurrentTime(Calendar time) {
        timeBar.setCurrentTime(time);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unsubscribed while paused, so a playback-end notice that arrives then is not applied to
        // the screen.
        EventDispatcher.getInstance().unsubscribe(7, playbackObserver);
        dateView.releaseDateText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback through the window's own controller rather than playbackControl, after
        // the base teardown.
        playbackWin.getController().stopPlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventDispatcher.getInstance().subscribe(7, playbackObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 回退
            case R.id.title_back:
                // With no selected window the screen closes at once; otherwise the user must first
                // confirm stopping playback.
                if(playbackControl.getSelectedWindow() == -1) {
                    finish();
                }else{
                    showStopPlaybackDialog();
                }
                break;
            // 停止回放
            case R.id.close_play_back_btn:
                // The records are cleared here before the stop request, not left to the presenter.
                LoadingManager.showWithTimeout(activity);
                timeBar.clearRecords();
                playbackControl.stopPlayback();
                break;
            // 暂停回放
            case R.id.pause_play_back_btn:
                onPausePlayClick();
                break;
            // 减速播放
            case R.id.slow_speed_btn:
                LoadingManager.showWithTimeout(activity);
                // Code 6 for slower and 5 for faster go unchanged to the presenter;
                // onPausePlayClick sends 3.
                playbackControl.changeSpeed(6);
                break;
            // 加速播放
            case R.id.fast_speed_btn:
                LoadingManager.showWithTimeout(activity);
                playbackControl.changeSpeed(5);
                break;
        }
    }

    // 关闭框
    private void showStopPlaybackDialog() {
        MessageDialog messageDialog = new MessageDialog(activity, R.string.tips, R.string.video_wall_stop_playback_hint);
        messageDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm(final MessageDialog dialog) {
                LoadingManager.showWithTimeout(activity);
                playbackControl.stopPlayback();

                dialog.dismissDialog();

                // After the stop request, waits 500 ms on a background task before finishing;
                // loading shows from onStart until onFinished dismisses it and closes the screen.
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
                        LoadingManager.dismiss();
                        finish();
                    }

                    @Override
                    public void onStart() {
                        LoadingManager.showWithTimeout(activity);
                    }
                });
            }
        });
        messageDialog.showDialogWindow();
    }

    // 暂停并播放
    private void onPausePlayClick() {
        // Acts on the presenter's state: 2 sends speed code 3, 4 restarts the last chosen
        // resource, 1 asks the user to pick a window first, and 3 seeks to the last reported time.
        switch (playbackControl.getPlaybackState()) {
            case 2:
                LoadingManager.showWithTimeout(activity);
                playbackControl.changeSpeed(3);
                break;
            case 4:
                // If no resource was ever chosen, state 4 does nothing.
                if (selectedWall != null) {
                    LoadingManager.showWithTimeout(activity);
                    playbackControl.startWindowPlayback(playbackWin, selectedWall,
                            selectedWallIndex);
                }
                break;
            case 1:
                ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                break;
            case 3:
                LoadingManager.showWithTimeout(activity);
                playbackControl.seekByDate(playbackWin, currentCalendar, false);
                break;
        }
    }

    // 隐藏、show pauseButton
    private void updateLocalDecodeVisibility() {
        boolean localDecode = PrefsUtils.getBooleanOr("playback_local_decode", true);
        // The preference defaults to true when unset; INVISIBLE rather than GONE keeps the
        // button's space in the layout.
        pauseButton.setVisibility(localDecode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch release anywhere closes the channel view's soft keyboard, and dispatch then
        // continues as normal.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (chanView != null) {
                chanView.hideSoftInput();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    // 回放被停观察者
    private Observer playbackObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The argument is cast to Message without a check; only what 8 is acted on.
            Message message = (Message) arg;

            CallerLog.logInfoSimple("playback update is run --> ");

            if (message.what == 8) {
                CallerLog.logInfoSimple("mExceptionObserver update NOTICE_TAG_PLAYBACK_END");

                // The window mode is set on the notifying thread, while the presenter state, timer
                // and buttons are updated on the UI thread.
                playbackWin.setWindowMode(4);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playbackControl.setPlaybackState(4);
                        PlaybackController.closeTimer();
                        updatePlayState(4);
                    }
                });
            }
        }
    };
}
