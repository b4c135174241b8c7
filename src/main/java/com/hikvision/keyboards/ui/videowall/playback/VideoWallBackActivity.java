/*
 * Drives playback on one video wall window, whose ids arrive as intent extras and are opened
 * through the presenter. The user picks a source either by typing a camera number on the number
 * panel or by tapping the channel list. Each user action shows a timed loading indicator and calls
 * the presenter, which reports back through the VideoWallView methods to fill the time bar, move
 * its cursor and switch the buttons between idle, playing, paused and finished. The PlaybackWindow
 * reports play time through its calendar listener. Dispatcher events, subscribed only between
 * onResume and onPause, mark playback end and trigger speed commands.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.logging.AppLog;
import app.ui.dialog.MessageDialog;
import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.base.playback.PlaybackController;
import com.hikvision.keyboards.ui.playback.PlaybackDateView;
import com.hikvision.keyboards.ui.widget.CustomChanList;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.NumberPanelView;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.TimeBar;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 电视墙回放界面
 */
public class VideoWallBackActivity extends BaseUsbActivity implements VideoWallView, View.OnClickListener {

    private ImageView titleBackBtn;
    private PlaybackDateView dateView;
    private RelativeLayout tabPanel, tabList;
    private TextView tabPanelBottomLine, tabListBottomLine;
    private NumberPanelView numberPanel;
    private CustomChanList chanList;
    private ImageView closePlaybackBtn, slowSpeedBtn, pauseBtn, fastSpeedBtn;
    private TimeBar timeBar;

    /**
     * Wall window id and sub-window id from the launching intent; both default to 0 when the extra
     * is missing and are passed unchanged to presenter.openWindow.
     */
    private int selectWinId;
    private int subWinId;

    private PlayWindowView playWinView;
    private PlaybackWindow playbackWin;
    private VideoWallPresenter presenter;

    private Calendar selectedCalendar;
    /**
     * Last speed-related dispatcher message (203, 204 or 200) seen by playbackObserver. 9999 is
     * the reset value written in onPause and after any other message, so a 203 or 204 seen before
     * a pause cannot trigger a command afterwards.
     */
    private int playbackState = 0;
    /**
     * The last chosen source, kept so the pause button can reopen it once playback has finished. A
     * panel pick stores the number and clears selectedChannel, and a list pick stores the channel
     * and clears the number.
     */
    private String numberInput = "";
    private InputChannel selectedChannel = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_wall_back;
    }

    @Override
    protected void initViews() {
        titleBackBtn = findViewById(R.id.title_back);
        dateView = findViewById(R.id.play_back_date_view);
        tabPanel = findViewById(R.id.tab_panel);
        tabList = findViewById(R.id.tab_list);
        tabPanelBottomLine = findViewById(R.id.tab_panel_bottom_line);
        tabListBottomLine = findViewById(R.id.tab_list_bottom_line);
        chanList = findViewById(R.id.search_list);
        numberPanel = findViewById(R.id.number_panel_view);
        numberPanel.setPanelMode(205);
        // The panel tab starts marked as selected, as switchTab(true) would leave it.
        tabPanelBottomLine.setSelected(true);
        closePlaybackBtn = findViewById(R.id.close_play_back_btn);
        pauseBtn = findViewById(R.id.pause_play_back_btn);
        slowSpeedBtn = findViewById(R.id.slow_speed_btn);
        fastSpeedBtn = findViewById(R.id.fast_speed_btn);
        timeBar = findViewById(R.id.playback_time_bar);

        playWinView = findViewById(R.id.play_win_view);

        playWinView.hideAddPreviewButton();

        // This single PlaybackWindow wraps the on-screen view; the presenter, the time bar
        // listener, the observer and the pause button all act through it.
        playbackWin = new PlaybackWindow();
        playbackWin.setPlaybackType(1);
        playbackWin.setPlayWindowView(playWinView);
    }

    @Override
    protected void initData() {
        timeBar.setIsNewMiddleLine(true);

        presenter = new PlaybackPresenter(this);
        selectWinId = getIntent().getIntExtra("key_select_win_hWin", 0);
        subWinId = getIntent().getIntExtra("key_select_win_sub_win", 0);
        // The loading indicator is shown before each asynchronous presenter call. This class
        // dismisses it only in onPlaybackFailed; otherwise its timeout ends it.
        LoadingManager.showWithTimeout(activity);
        presenter.openWindow(selectWinId, subWinId);

        // Starts in the idle state: the time bar is cleared and the close and speed buttons are
        // disabled and dimmed.
        updateControls(1);

        chanList.setFilter(2, 0);

        initLocalDecode();
    }

    @Override
    protected void initListeners() {
        titleBackBtn.setOnClickListener(this);
        tabPanel.setOnClickListener(this);
        tabList.setOnClickListener(this);
        closePlaybackBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
        slowSpeedBtn.setOnClickListener(this);
        fastSpeedBtn.setOnClickListener(this);

        dateView.setDateTextListener(new PlaybackDateView.DateChangeListener() {
            @Override
            public void onDateChanged(String data) {
                // The date view delivers text in yyyy-MM-dd form, and the parsed day is handed to
                // the presenter.
                Calendar selectCalendar = DateUtils.parseDate(data, "yyyy-MM-dd");
                presenter.selectDate(selectCalendar);
                Log.v("select time --> ", data);
            }
        });

        chanList.setChanListListener(new CustomChanList.ChannelSelectListener() {

            // Debounce state for channel picks: a pick is ignored when it comes less than 1000 ms
            // after the last accepted one, and only accepted picks move lastClickTime. Example:
            // picks at t, t+600 and t+1200 ms play the first and third and drop the second. The
            // first pick always passes because lastClickTime starts at 0.
            long lastClickTime = 0;

            @Override
            public void onChannelSelected(InputChannel channel, boolean isChecked) {
                long time = System.currentTimeMillis() - lastClickTime;
                if (time < 1000) {
                    AppLog.logDebug("click time between too short");
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                selectedChannel = channel;
                numberInput = "";
                openChannel(null, channel);
            }
        });

        timeBar.setTimeBarCallback(new TimeBar.TimeChangeListener() {
            @Override
            public void onTimeChanged(Calendar calendar) {
                // The keyboard is closed before the checks, so it goes away even when the drag is
                // then ignored.
                SoftInputUtils.hideKeyboardForActivity(activity);

                if (playbackWin == null) {
                    AppLog.logDebug("onDragBar playbackWin is null");
                    return;
                }

                // Mode 0 is what onPlaybackFailed sets, so drags are ignored until something sets
                // another mode on the window.
                if (playbackWin.getWindowMode() == 0) {
                    AppLog.logDebug("onDragBar playbackWin status is idle");
                    return;
                }

                LoadingManager.showWithTimeout(activity);
                // The true flag marks this seek as coming from the time bar; the resume from pause
                // passes false.
                presenter.seekPlayback(playbackWin, calendar, true);
            }
        });

        numberPanel.setPanelClickListener(new NumberPanelView.PanelClickListener() {
            @Override
            public void onNext() {
            }

            @Override
            public void onLast() {
            }

            @Override
            public void onCamSelected(String number) {
                // An empty entry only warns; the stored number and channel stay as they were.
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.showWarnResource(R.string.panel_value_empty);
                    return;
                }

                numberInput = number;
                selectedChannel = null;
                openChannel(number, null);
            }

            @Override
            public void onMonSelected(String outputNumber) {

            }

            @Override
            public void onMatrixMult(String mk) {
            }
        });

        playbackWin.setCalendarListener(new PlaybackWindow.CalendarListener() {
            @Override
            public void onCalendar(Calendar calendar) {
                // Posting to the UI thread lets this callback come from any thread.
                // selectedCalendar is written here and is the time that a resume from pause seeks
                // to.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectedCalendar = calendar;
                        if (timeBar != null){
                            timeBar.setCurrentTime(calendar);
                        }
                    }
                });
            }
        });
    }

    private void initLocalDecode() {
        // Local decoding counts as on when the preference was never stored. When it is off the
        // pause button is made INVISIBLE, which keeps its space in the layout, unlike GONE.
        boolean isLocalDecode = PrefsUtils.getBooleanOr("playback_local_decode", true);
        pauseBtn.setVisibility(isLocalDecode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setCurrentTime(Calendar time) {
        timeBar.setCurrentTime(time);
    }

    @Override
    public void resetTimeBar() {
        timeBar.clearRecords();
    }

    @Override
    public void setRecordSegments(List<RecordSegment> segments) {
        timeBar.setRecords(segments);
    }

    @Override
    public PlaybackWindow getPlaybackWin() {
        return playbackWin;
    }

    /**
     * Only idle also clears the recorded segments, and the pause button shows the pause icon only
     * while playing. Close works in every state but idle, and the speed buttons work only while
     * playing. An unknown status skips the icon change but still applies the enable rules,
     * enabling close and disabling both speed buttons.
     */
    @Override
    public void updateControls(int status) {
        // 1: idle, 2: playing, 3: paused, 4: finished
        switch (status) {
            case 2:
                pauseBtn.setImageResource(R.drawable.playback_pause_selector);
                break;
            case 3:
                pauseBtn.setImageResource(R.drawable.playback_replay_selector);
                break;
            case 4:
                pauseBtn.setImageResource(R.drawable.playback_replay_selector);
                break;
            case 1:
                timeBar.clearRecords();
                pauseBtn.setImageResource(R.drawable.playback_replay_selector);
                break;
        }

        closePlaybackBtn.setEnabled(status != 1);
        slowSpeedBtn.setEnabled(status == 2);
        fastSpeedBtn.setEnabled(status == 2);
        // Disabled buttons are drawn at 30% opacity so their state is visible.
        closePlaybackBtn.setAlpha(status == 1 ? 0.3f : 1f);
        slowSpeedBtn.setAlpha(status == 2 ? 1f : 0.3f);
        fastSpeedBtn.setAlpha(status == 2 ? 1f : 0.3f);

    }

    @Override
    public void onPlaybackFailed(final PlaybackWindow playbackWin, final boolean clickExit) {
        // The work touches views, so it is posted to the UI thread. Setting window mode 0 makes
        // the time bar listener ignore later drags, and clickExit true closes the activity after
        // the indicator is dismissed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug("playbackFailOpe is  run -->");

                PlaybackController.closeTimer();

                playbackWin.getPlayWindowView().hideProgressBar();
                playbackWin.getPlayWindowView().hideLiveSurface();
                playbackWin.getPlayWindowView().hideStatusBar();
                playbackWin.setWindowMode(0);
                updateControls(1);

                LoadingManager.dismiss();
                if (clickExit) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Status -1 is treated as nothing to stop, as in openChannel, so the activity
                // closes at once. Otherwise the user must confirm first, and the activity stays
                // open here; apart from this path, only onPlaybackFailed with clickExit true calls
                // finish.
                if (presenter.getPlayStatus() == -1) {
                    finish();
                } else {
                    MessageDialog confirmDialog = new MessageDialog(activity, R.string.tips,
                            R.string.video_wall_stop_playback_hint);
                    confirmDialog.setListener(new MessageDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(MessageDialog dialog) {
                            LoadingManager.showWithTimeout(activity);
                            presenter.stopPlayback(true);
                            dialog.dismissDialog();
                        }
                    });
                    confirmDialog.showDialogWindow();
                }
                break;
            case R.id.tab_panel:
                switchTab(true);
                break;
            case R.id.tab_list:
                switchTab(false);
                break;
            case R.id.close_play_back_btn:
                LoadingManager.showWithTimeout(activity);
                // The segments are cleared at once, before the stop request completes.
                timeBar.clearRecords();
                presenter.stopPlayback(false);
                break;
            case R.id.pause_play_back_btn:
                // The action follows the presenter's playback state, read with the meanings listed
                // in updateControls. Playing sends command 3, finished reopens the last picked
                // source, idle asks for a window first, and paused seeks to the last reported time
                // with the false flag. Other values do nothing.
                int state = presenter.getPlaybackState();
                switch (state) {
                    case 2:
                        LoadingManager.showWithTimeout(activity);
                        presenter.sendPlaybackCmd(3);
                        break;
                    case 4:
                        openChannel(numberInput, selectedChannel);
                        break;
                    case 1:
                        ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                        break;
                    case 3:
                        LoadingManager.showWithTimeout(activity);
                        presenter.seekPlayback(playbackWin, selectedCalendar, false);
                        break;
                }
                break;
            // Commands 6 and 5 are the same ones playbackObserver sends after 203 and 204
            // messages.
            case R.id.slow_speed_btn:
                LoadingManager.showWithTimeout(activity);
                presenter.sendPlaybackCmd(6);
                break;
            case R.id.fast_speed_btn:
                LoadingManager.showWithTimeout(activity);
                presenter.sendPlaybackCmd(5);
                break;
        }
    }

    /**
     * A non-null channel or an empty number goes straight to playChannel; otherwise the number is
     * parsed as a channel id, with 0 meaning stop. Example: "12" plays the first channel in
     * AppState whose getChanId() is 12, or shows an invalid-channel toast when none matches. A
     * negative number does nothing.
     */
    private void openChannel(String number, InputChannel channel) {

        if (TextUtils.isEmpty(number) || channel != null) {
            LoadingManager.showWithTimeout(activity);
            presenter.playChannel(playbackWin, channel);
            return;
        }

        int shortNum = Integer.parseInt(number);
        // number 0 closes the current playback
        if (shortNum == 0) {
            // With status -1 there is nothing to stop, so not even the loading indicator is shown.
            if (presenter.getPlayStatus() == -1) {
                return;
            }
            LoadingManager.showWithTimeout(activity);
            presenter.stopPlayback(false);
            return;
        }

        if (shortNum > 0) {
            List<InputChannel> list = AppState.getInstance().getChannels();
            for (InputChannel inputChannel : list) {
                if (shortNum == inputChannel.getChanId()) {
                    LoadingManager.showWithTimeout(activity);
                    presenter.playChannel(playbackWin, inputChannel);
                    return;
                }
            }
            ToastUtils.showFailResource(R.string.input_chan_invalid);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unsubscribing here and subscribing in onResume keeps the observer active only while the
        // activity is in front. Resetting playbackState drops a 203 or 204 still waiting for its
        // 200.
        EventDispatcher.getInstance().unsubscribe(2, playbackObserver);
        EventDispatcher.getInstance().unsubscribe(7, playbackObserver);
        playbackState = 9999;

        dateView.releaseDateText();
        PlaybackController.closeTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventDispatcher.getInstance().subscribe(2, playbackObserver);
        EventDispatcher.getInstance().subscribe(7, playbackObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller is released only if one was attached to the window.
        if (playbackWin != null && playbackWin.getController() != null) {
            playbackWin.getController().release();
        }
    }

    /**
     * Shows either the number panel or the channel list; the hidden one is GONE so it takes no
     * space, and the bottom lines mark the active tab.
     */
    private void switchTab(boolean isOpenPanel) {
        tabPanelBottomLine.setSelected(isOpenPanel);
        numberPanel.setVisibility(isOpenPanel ? View.VISIBLE : View.GONE);

        tabListBottomLine.setSelected(!isOpenPanel);
        chanList.setVisibility(isOpenPanel ? View.GONE : View.VISIBLE);
    }

    /**
     * Each notification's arg must be a Message, or the cast throws. Messages 203 and 204 are only
     * remembered, and a following 200 turns them into command 6 or 5 and leaves playbackState at
     * 200, so a second 200 sends nothing. Message 8 marks the window finished and posts the UI
     * change. Any other message, and 8 too, resets playbackState to 9999, so the sequence 203, 8,
     * 200 sends no command.
     */
    private Observer playbackObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            Message msg = (Message) arg;
            AppLog.logDebug("playback update is run --> ");

            switch (msg.what) {
                case 203:
                    playbackState = 203;
                    return;
                case 204:
                    playbackState = 204;
                    return;
                case 200:
                    if (playbackState == 203) {
                        presenter.sendPlaybackCmd(6);
                    } else if (playbackState == 204) {
                        presenter.sendPlaybackCmd(5);
                    }
                    playbackState = 200;
                    return;
                case 8:
                    AppLog.logDebug("mExceptionObserver update NOTICE_TAG_PLAYBACK_END");
                    // Mode 4 is set at once, off the UI thread, so later time bar drags see a
                    // non-idle window and may still seek.
                    playbackWin.setWindowMode(4);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // updateControls(4) shows the replay icon, so the pause button can
                            // reopen the same source.
                            presenter.setPlayStatus(4);
                            PlaybackController.closeTimer();
                            updateControls(4);
                        }
                    });
                    break;
            }

            playbackState = 9999;
        }

    };
}
