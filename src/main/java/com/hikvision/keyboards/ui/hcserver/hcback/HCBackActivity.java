/*
 * Runs the playback screen for one video-wall window. It reads the target window from the intent,
 * passes channel search and selection, date picks, time-bar drags and the transport buttons to a
 * PlaybackPresenter, and redraws the time bar and buttons when the presenter calls back through
 * the PlaybackView methods. The presenter owns the play mode. The activity keeps the
 * PlaybackWindow session, the last reported play position and the last chosen channel index so the
 * replay button can resume or restart. initData and initListeners both use the views and the
 * PlaybackWindow that initViews creates, so initViews must run before them. Playback notices from
 * EventDispatcher reach the observer only between onResume and onPause.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import android.hikvision.padsdk.JNIWallResource;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.ui.dialog.MessageDialog;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.DateUtils;
import app.util.EventDispatcher;
import app.util.PrefsUtils;
import app.util.SoftInputUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.base.playback.PlaybackController;
import com.hikvision.keyboards.ui.playback.PlaybackDateView;
import com.hikvision.keyboards.ui.widget.HCBackChanView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.PlayWindowView;
import com.hikvision.keyboards.ui.widget.TimeBar;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HCBackActivity extends BaseUsbActivity implements PlaybackView, View.OnClickListener {

    /**
     * Created in initData. Each user action is routed through it, and it reports back by calling
     * resetView, showPlayMode, showPlayback, showResources and the other view methods of this
     * class.
     */
    private PlaybackControl playbackController;

    private ImageView titleBackBtn;
    private PlaybackDateView dateView;
    private HCBackChanView chanView;

    private ImageView closeBtn;
    private ImageView slowSpeedBtn;
    private ImageView pauseBtn;
    private ImageView fastSpeedBtn;
    private TimeBar timeBar;

    /**
     * Window handle and sub-window index from the launching intent. Both default to 0 when the
     * extra is absent, and they are used once, in selectChannel.
     */
    private int hWin;
    private int subWin;

    private PlayWindowView playWinView;
    private PlaybackWindow playbackWin;

    /**
     * Last position reported by the session's calendar listener. Mode 3 of the replay button
     * resumes from here, and it is null until the first report arrives.
     */
    private Calendar currentTime;
    /**
     * List index last accepted by onKbCodeSelected. Mode 4 of the replay button passes it back to
     * playWindowAt to restart the same channel.
     */
    private int selectedChan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hc_play_back;
    }

    @Override
    protected void initData() {
        timeBar.setIsNewMiddleLine(true);

        playbackController = new PlaybackPresenter(this, this);

        hWin = getIntent().getIntExtra("key_select_win_hWin", 0);
        subWin = getIntent().getIntExtra("key_select_win_sub_win", 0);

        // The loading overlay covers the asynchronous channel lookup that selectChannel starts.
        LoadingManager.showWithTimeout(activity);
        playbackController.selectChannel(hWin, subWin);

        // The screen starts in mode 1: records are cleared, the replay icon is shown, and the
        // close and speed buttons are disabled and dimmed.
        showPlayMode(1);
        updateLocalDecodeVisibility();
    }

    @Override
    protected void initViews() {
        titleBackBtn = findViewById(R.id.title_back);
        dateView = findViewById(R.id.play_back_date_view);
        chanView = findViewById(R.id.hc_back_chan_view);

        closeBtn = findViewById(R.id.close_play_back_btn);
        pauseBtn = findViewById(R.id.pause_play_back_btn);
        slowSpeedBtn = findViewById(R.id.slow_speed_btn);
        fastSpeedBtn = findViewById(R.id.fast_speed_btn);
        timeBar = findViewById(R.id.playback_time_bar);

        playWinView = findViewById(R.id.play_win_view);
        playWinView.hideAddPreviewButton();
        playbackWin = new PlaybackWindow();
        playbackWin.setPlaybackType(2);
        // Binds the session to the on-screen view so that showPlayback can later reach its
        // progress bar, surface and status bar through getPlayWindowView.
        playbackWin.setPlayWindowView(playWinView);

    }

    @Override
    protected void initListeners() {
        titleBackBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        pauseBtn.setOnClickListener(this);
        slowSpeedBtn.setOnClickListener(this);
        fastSpeedBtn.setOnClickListener(this);

        chanView.setOnChanPanelListener(new HCBackChanView.HCPanelListener() {

            // Debounce timestamp for onKbCodeSelected. It lives in this one listener instance and
            // changes only when a selection is accepted.
            long lastClickTime = 0L;

            @Override
            public void onConfirm() {

            }

            @Override
            public void onSearch(String key) {
                playbackController.searchResources(key);
            }

            @Override
            public void onBackspace() {

            }

            @Override
            public void onKbCodeSelected(int listIndex) {
                // A pick within 1000 ms of the last accepted one is dropped. For example, with
                // picks at 0, 600 and 1200 ms, the 600 ms pick is ignored and the 1200 ms pick is
                // accepted, because it is measured from 0.
                if (System.currentTimeMillis() - lastClickTime < 1000L) {
                    CallerLog.logInfoSimple("click time between too short");
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                selectedChan = listIndex;
                playWindowAt(listIndex);
            }

            @Override
            public void onChanSelected(String key, int position) {
                LoadingManager.showWithTimeout(activity);
                playbackController.getChanResources(key, position);
            }

            @Override
            public void onListShown() {
                // The presenter's error-code query refreshes the resource list each time the
                // channel list opens.
                playbackController.getErrorCode();
            }

        });

        dateView.setDateTextListener(new PlaybackDateView.DateChangeListener() {
            @Override
            public void onDateChanged(String date) {
                // The date text must be in yyyy-MM-dd form to be parsed into the calendar sent to
                // the presenter.
                Calendar calendar = DateUtils.parseDate(date, "yyyy-MM-dd");
                playbackController.setCalendar(calendar);
                Log.v("select time --> ", date);
            }
        });

        timeBar.setTimeBarCallback(new TimeBar.TimeChangeListener() {

            @Override
            public void onTimeChanged(Calendar calendar) {
                SoftInputUtils.hideKeyboardForActivity(activity);
                // A drag is ignored without a session or while the window is in mode 0, the idle
                // mode that showPlayback sets. This keeps a seek from being sent to a window that
                // is not playing.
                if (playbackWin == null) {
                    CallerLog.logInfoSimple("onDragBar playbackWin is null");
                    return;
                }
                if (playbackWin.getWindowMode() == 0) {
                    CallerLog.logInfoSimple("onDragBar playbackWin status is idle");
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                playbackController.playAt(playbackWin, calendar, true);
            }
        });

        playbackWin.setCalendarListener(new PlaybackWindow.CalendarListener() {
            @Override
            public void onCalendar(final Calendar calendar) {
                // The update is posted with runOnUiThread, so currentTime and the time bar change
                // on the UI thread whichever thread reports the position.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentTime = calendar;
                        if (timeBar != null) {
                            timeBar.setCurrentTime(calendar);
                        }
                    }
                });

            }
        });

    }

    @Override
    public void resetView() {
        timeBar.clearRecords();
    }

    @Override
    public PlaybackWindow getPlaybackSession() {
        return playbackWin;
    }

    @Override
    public void showPlayMode(int modeOption) {
        // Mode 1 clears the records and shows replay. Mode 2 shows pause. Modes 3 and 4 show
        // replay. Any other value leaves the icon as it is but still sets the enabled state below.
        switch (modeOption) {
            case 1:
                timeBar.clearRecords();
                pauseBtn.setImageResource(R.drawable.playback_replay_selector);
                break;

            case 2:
                pauseBtn.setImageResource(R.drawable.playback_pause_selector);
                break;

            case 3:
            case 4:
                pauseBtn.setImageResource(R.drawable.playback_replay_selector);
                break;
            default: break;

        }

        // Close is usable in every mode except 1, and the two speed buttons only in mode 2. For
        // example, mode 3 enables close and leaves both speed buttons disabled.
        closeBtn.setEnabled(modeOption != 1);
        slowSpeedBtn.setEnabled(modeOption == 2);
        fastSpeedBtn.setEnabled(modeOption == 2);

        // 设置透明度
        closeBtn.setAlpha(modeOption == 1 ? 0.3f : 1f);
        slowSpeedBtn.setAlpha(modeOption == 2 ? 1f : 0.3f);
        fastSpeedBtn.setAlpha(modeOption == 2 ? 1f : 0.3f);
    }

    @Override
    public void showPlayback(final PlaybackWindow playbackWin) {
        // Runs on the UI thread. It stops the presenter's timer, hides the window overlays and
        // returns the session to idle mode 0 and the screen to mode 1, which is what lets later
        // time-bar drags be ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CallerLog.logInfoSimple("playbackFailOpe is  run -->");
                PlaybackController.closeTimer();
                playbackWin.getPlayWindowView().hideProgressBar();
                playbackWin.getPlayWindowView().hideLiveSurface();
                playbackWin.getPlayWindowView().hideStatusBar();
                playbackWin.setWindowMode(0);
                showPlayMode(1);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void showResources(List<JNIWallResource> datas, boolean isLoadAll) {
        chanView.refreshChannels(datas, isLoadAll);
    }

    @Override
    public void showResourceList(List<JNIWallResource> datas) {
        chanView.showChannelList(datas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every finger lift anywhere on the screen hides the channel panel's soft keyboard. The
        // event is then dispatched as usual, so clicks still work.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (chanView != null) {
                chanView.hideSoftInput();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showRecordFiles(List<RecordSegment> recordSegments) {
        timeBar.setRecords(recordSegments);
    }

    @Override
    public void showTimeRange(Calendar calendar) {
        timeBar.setCurrentTime(calendar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // If no window is playing (-1), the screen closes at once. Otherwise the user must
                // confirm, because leaving stops the playback.
                if (playbackController.findPlayingWindow() == -1) {
                    finish();
                    return;
                }
                confirmExitPlayback();
                break;
            case R.id.close_play_back_btn:
                LoadingManager.showWithTimeout(activity);
                // Records are cleared before the stop request, so the time bar is empty even if
                // the stop fails.
                timeBar.clearRecords();
                playbackController.stopPlayback();
                break;

            case R.id.pause_play_back_btn:
                // The action depends on the presenter's current mode. Mode 1 warns that no window
                // is chosen. Mode 2 sends control 3. Mode 3 resumes from currentTime with false as
                // the drag flag. Mode 4 restarts the last selected channel.
                int playMode = playbackController.getPlayMode();

                switch (playMode) {
                    case 1:
                        ToastUtils.showWarnResource(R.string.select_play_back_window_first);
                        break;

                    case 2:
                        LoadingManager.showWithTimeout(activity);
                        playbackController.controlPlayback(3);
                        break;

                    case 3:
                        LoadingManager.showWithTimeout(activity);
                        playbackController.playAt(playbackWin, currentTime, false);
                        break;

                    case 4:
                        playWindowAt(selectedChan);
                        break;
                    default: break;

                }
                break;

            // The slow and fast buttons send controls 6 and 5. The observer sends these same codes
            // again when a 200 notice follows a 203 or 204.
            case R.id.slow_speed_btn:
                LoadingManager.showWithTimeout(activity);
                playbackController.controlPlayback(6);
                break;

            case R.id.fast_speed_btn:
                LoadingManager.showWithTimeout(activity);
                playbackController.controlPlayback(5);
                break;
            default:
                break;
        }
    }

    /**
     * After confirmation it requests a stop, closes the dialog, waits 500 ms on a background
     * thread and then finishes. An interrupted sleep only prints a trace, so the screen is still
     * finished.
     */
    private void confirmExitPlayback() {
        MessageDialog messageDialog= new MessageDialog(activity, R.string.tips, R.string.video_wall_playback_hint);
        messageDialog.setListener(new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm(final MessageDialog cDialog) {
                LoadingManager.showWithTimeout(activity);
                playbackController.stopPlayback();

                cDialog.dismissDialog();
                AsyncRunner.execute(new TaskCallback() {
                    @Override
                    public void runInBackground() {
                        try {
                            Thread.sleep(500L);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stop goes through the session's own controller and not the presenter.
        playbackWin.getController().stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both subscriptions are removed, and the speed state is reset to 9999, so a 200 notice
        // after resume does not apply an old speed change again.
        EventDispatcher.getInstance().unsubscribe(2, playbackObserver);
        EventDispatcher.getInstance().unsubscribe(7, playbackObserver);
        playbackState = 9999;
        dateView.releaseDateText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventDispatcher.getInstance().subscribe(2, playbackObserver);
        EventDispatcher.getInstance().subscribe(7, playbackObserver);
    }

    private void updateLocalDecodeVisibility() {
        // The replay/pause button is shown when the preference is unset. When the preference is
        // false it becomes invisible but keeps its place in the layout.
        boolean enbleDecode = PrefsUtils.getBooleanOr("playback_local_decode", true);
        pauseBtn.setVisibility(enbleDecode ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A negative index shows a warning. Index 0 means stop: nothing happens unless a window is
     * playing, otherwise a stop is requested. Any positive index starts playback of that list
     * entry in this session.
     */
    private void playWindowAt(int listIndex) {

        if (listIndex < 0) {
            ToastUtils.showWarnResource(R.string.panel_value_empty);
        } else {
            if (listIndex == 0) {
                int winIndex = playbackController.findPlayingWindow();
                if (winIndex == -1) {
                    return;
                }
                LoadingManager.showWithTimeout(activity);
                playbackController.stopPlayback();
            } else {
                LoadingManager.showWithTimeout(activity);
                playbackController.startPlayback(playbackWin, listIndex);
            }
        }
    }

    /**
     * Last notice code seen by the observer. 203 and 204 are kept until a 200 arrives, and every
     * other code resets it to 9999.
     */
    private int playbackState;
    private Observer playbackObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {

            // The argument must be an android Message; any other type throws ClassCastException
            // here.
            Message msg = (Message) arg;

            CallerLog.logInfoSimple("playback update is run --> ");
            switch (msg.what) {

                case 200:
                    // On 200, the speed change remembered from a 203 (slow, control 6) or a 204
                    // (fast, control 5) is sent again, and the remembered state is cleared to 200.
                    if (playbackState == 203) {
                        playbackController.controlPlayback(6);
                    } else if (playbackState == 204) {
                        playbackController.controlPlayback(5);
                    }
                    playbackState = 200;
                    break;

                case 8:
                    CallerLog.logInfoSimple("mExceptionObserver update NOTICE_TAG_PLAYBACK_END");
                    // The window mode is set to 4 at once. The presenter mode, timer and buttons
                    // are changed on the UI thread, so the replay button afterwards restarts the
                    // selected channel.
                    playbackWin.setWindowMode(4);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playbackController.setPlayMode(4);
                            PlaybackController.closeTimer();
                            HCBackActivity.this.showPlayMode(4);
                        }
                    });
                    playbackState = 9999;
                    break;

                case 203:
                    playbackState = 203;
                    break;

                case 204:
                    playbackState = 204;
                    break;

                default:
                    playbackState = 9999;
                    break;
            }
        }
    };

}
