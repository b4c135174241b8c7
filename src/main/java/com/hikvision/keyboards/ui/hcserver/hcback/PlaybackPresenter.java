/*
 * Drives playback on a video-wall window. selectChannel fetches the window structure.
 * startPlayback opens a session for the chosen date and loads its record segments. Later drag,
 * speed, pause and stop commands act on that window's active sub-window. State for each sub-window
 * (cycle info, segment list, play mode) is kept in playbackInfos, keyed by window.currentIndex, so
 * switchWindow can restore it. Backend work runs through PlaybackService callbacks or AsyncRunner
 * background tasks, and the results go back to PlaybackView. Most methods dereference window, so
 * they assume selectChannel has already succeeded.
 */
package com.hikvision.keyboards.ui.hcserver.hcback;

import android.app.Activity;
import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWallResource;
import android.text.TextUtils;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.model.win.CycleSchedule;
import app.model.win.VideoWinStruct;
import app.task.TaskExecutor;
import app.task.VideoWallBackStartPlayTask;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.TaskCallback;
import app.logging.AppLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.base.playback.PlaybackController;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频回放和控制的控制器
 */
public class PlaybackPresenter extends PlaybackController implements PlaybackControl {

    /**
     * Holds the backend calls; the constructor always sets this to a VideoWallBackModelImpl.
     */
    private PlaybackService service;
    private PlaybackView view;

    /**
     * Holds the wall window returned by selectChannel and stays null until that query succeeds.
     * Its currentIndex picks which schedule in playbackInfos is active.
     */
    private VideoWinStruct window;
    /**
     * chanIndex and windowIndex keep the last selectChannel arguments. They are stored even when
     * the network check then fails, so startPlayback can retry the selection with them.
     */
    private int chanIndex;
    private int windowIndex;
    /**
     * Holds the cycle info of the active sub-window. startPlayback creates it from the channel,
     * switchWindow restores it from a schedule, and playAt reads its chan.
     */
    private JNICycleInfo cycleInfo;
    /**
     * Holds the date set through setCalendar; startPlayback builds the first time segment from it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Maps each sub-window index to its saved playback state. The schedule's currentIndex field
     * stores that sub-window's play mode, and findPlayingWindow inspects it.
     */
    private Map<Integer, CycleSchedule> playbackInfos = new HashMap<>();
    /**
     * Holds the record segments of the active sub-window for getStartTime, getEndTime and
     * findRecordAt. The list is replaced rather than cleared, so a list saved in a schedule is
     * left unchanged.
     */
    private List<RecordSegment> recordFiles = new ArrayList<>();

    /**
     * Play mode: 1 after construction or reset, 2 once a segment plays, and 3 while a pause is
     * pending or accepted.
     */
    private int playMode = 1;
    /**
     * Written in controlPlayback's background task and read in its onFinished. It is true when the
     * device accepted the command and, with local decoding, the local player accepted it as well.
     */
    private boolean ctrlPending = false;

    /**
     * Loads the speed label strings and calls loadDecodeSetting before any playback command can
     * run.
     */
    public PlaybackPresenter(PlaybackView view, Activity activity) {
        this.view = view;
        this.service = new VideoWallBackModelImpl();

        speedLabels = CustomApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.playback_speed_list);
        this.activity = activity;
        loadDecodeSetting();
    }

    // 重置回放参数
    private void resetPlayback(boolean needReset) {
        startPlayback(view.getPlaybackSession());
        playMode = 1;
        // Drops only the current sub-window's schedule, so findPlayingWindow stops reporting it,
        // then clears the cycle info and segments.
        playbackInfos.remove(window.currentIndex);
        cycleInfo = null;
        recordFiles = new ArrayList<>();

        // Only stopPlayback passes true, which sets the current camera type to 0. The failure
        // paths pass false and keep the type.
        if (needReset) {
            window.getCurrentCam().type = 0;
        }
        view.showPlayMode(playMode);
        view.resetView();
        view.showPlayback(view.getPlaybackSession());
    }

    // 从指定时间段播放轮询录像
    private void playSegment(final PlaybackWindow playWindow,
                             final int chan, final JNITimeSeg timeSeg,
                             final VideoWinStruct win, final int action) {

        // Passes an empty string and 2 to the start task. Once the session reports it has started,
        // action picks the follow-up: 0 on first entry, 1 or 2 from playFromSegment.
        VideoWallBackStartPlayTask startPlayTask = new VideoWallBackStartPlayTask(playWindow,
                chan, "", 2, new VideoWallBackStartPlayTask.PlaybackCallback() {
            @Override
            public void onPlaybackStarted(final PlaybackWindow currentWindow) {
                if (action == 0) {
                    // 刚进入回放控制界面
                    service.queryRecordFiles(win, chan, timeSeg, new ItemListener<List<RecordSegment>>() {
                        @Override
                        public void onResult(List<RecordSegment> records) {
                            recordFiles = records;
                            playMode = 2;
                            // Saves the state for this sub-window so switchWindow can restore it:
                            // a copy of cycleInfo, the segments, and play mode 2 stored in
                            // currentIndex.
                            CycleSchedule cycleSchedule = new CycleSchedule();
                            cycleSchedule.cycleInfo = cycleInfo.copy();
                            cycleSchedule.items = records;
                            cycleSchedule.currentIndex = 2;
                            playbackInfos.put(win.currentIndex, cycleSchedule);

                            // The camera label becomes the end-time text of the last segment in
                            // list order, or an empty string when no segments came back.
                            if (records != null && records.size() > 0) {
                                RecordSegment lastRecord = records.get(records.size() - 1);
                                String endText = lastRecord.getEndTimeText();
                                win.getCurrentCam().label = endText;
                            } else {
                                win.getCurrentCam().label = "";
                            }

                            // Both callers pass the window field as win, so this sets the type on
                            // the same camera whose label was just written.
                            window.getCurrentCam().type = 3;
                            view.showTimeRange(getStartTime());
                            view.showRecordFiles(recordFiles);
                            view.showPlayMode(playMode);

                            updateCurPlayTime(currentWindow);
                            LoadingManager.dismiss();
                        }

                        @Override
                        public void onFailure(int errCode) {
                            LoadingManager.dismiss();
                            // Error 13 shows the play_back_fail text and any other code is mapped
                            // through ErrorHelper. In both cases the sub-window state is reset but
                            // the camera type is kept.
                            if (errCode == 13) {
                                ToastUtils.showFailResource(R.string.play_back_fail);
                            } else {
                                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                            }
                            resetPlayback(false);
                        }
                    });
                } else if (action == 1 || action == 2) {
                    // Action 1 is passed as isStart true and action 2 as false. The current
                    // playMode is sent before it is set to 2 on success.
                    service.playRecord(win, chan, timeSeg, action == 1, playMode, new ItemListener<Integer>() {
                        @Override
                        public void onResult(Integer value) {
                            playMode = 2;
                            view.showPlayMode(playMode);
                            updateCurPlayTime(currentWindow);
                            LoadingManager.dismiss();
                        }

                        @Override
                        public void onFailure(int errCode) {
                            LoadingManager.dismiss();
                            if (errCode == 13) {
                                ToastUtils.showFailResource(R.string.play_back_fail);
                            } else {
                                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                            }
                            resetPlayback(false);
                        }
                    });
                }
            }

            // If the session never starts, state is reset without touching the camera type.
            @Override
            public void onPlaybackFailed() {
                resetPlayback(false);
                LoadingManager.dismiss();
            }
        });

        // The task runs on the shared executor and is then passed, with decodeTimeout, to
        // TaskExecutor.getWithTimeout.
        startPlayTask.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(decodeTimeout, startPlayTask);
    }

    /**
     * playSpeed is static, since a static method returns it, so this value is shared by every
     * presenter instance.
     */
    public static int getPlaySpeed() {
        return playSpeed;
    }

    /**
     * 通过时间段编辑 拖动进行播放
     *
     * @param timeSeg 时间段
     * @param chan    通道号
     * @param win     窗口信息
     * @param forward 是否向前拖动
     */
    public void playFromSegment(final JNITimeSeg timeSeg, final int chan, final VideoWinStruct win, final boolean forward) {
        final PlaybackWindow playWindow = view.getPlaybackSession();
        // Returns early, only dismissing loading, when the session's window mode is 0 or when it
        // reports isReady.
        if (playWindow.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }

        if (playWindow.isReady()) {
            CallerLog.logInfoSimple("dragBar isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }

        // forward true becomes action 1 and false becomes action 2.
        playSegment(playWindow, chan, timeSeg, win, forward ? 1 : 2);
    }

    /**
     * 获取回放文件的最左边的时间
     *
     * @return 文件列表最左边的时间
     */
    public Calendar getStartTime() {
        if (ListUtils.isEmpty(recordFiles)) {
            return null;
        }

        // Returns the earliest start among all segments, not the first in list order. For segments
        // 10:00–10:30 and 09:00–09:45, the loop keeps 10:00 and then replaces it with 09:00.
        Calendar start = null;
        for (RecordSegment recordFile : recordFiles) {
            if (start == null) {
                start = recordFile.getStartTime();
            } else {
                start = recordFile.getStartTime().before(start) ? recordFile.getStartTime() : start;
            }
        }
        return start;
    }

    /**
     * 获取回放文件的最右边的时间
     *
     * @return 文件列表最右边的时间
     */
    public Calendar getEndTime() {
        if (ListUtils.isEmpty(recordFiles)) {
            return null;
        }

        // Works like getStartTime but keeps the latest end; for 10:00–10:30 and 09:00–09:45 it
        // returns 10:30.
        Calendar end = null;
        for (RecordSegment recordFile : recordFiles) {
            if (end == null) {
                end = recordFile.getEndTime();
            } else {
                end = recordFile.getEndTime().after(end) ? recordFile.getEndTime() : end;
            }
        }
        return end;
    }

    /**
     * 定位到时间段文件
     */
    public RecordSegment findRecordAt(Calendar time) {
        if (ListUtils.isEmpty(recordFiles)) {
            return null;
        }

        if (time == null) {
            return null;
        }

        // A time matches when it lies strictly inside a segment, or equals the segment's start as
        // compared through Date.toString(). That text has one-second resolution, so 10:00:00.500
        // matches a segment starting at 10:00:00.000. A time equal only to a segment's end matches
        // nothing unless another segment starts there. The first match in list order wins.
        for (RecordSegment segment : recordFiles) {
            if ((segment.getStartTime().before(time) && segment.getEndTime().after(time))
                    || segment.getStartTime().getTime().toString().equals(time.getTime().toString())) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Registers a stop listener on the window's controller that redraws the view with this window;
     * a null window is ignored.
     */
    public void bindPlaybackFail(final PlaybackWindow playWindow) {
        if (playWindow != null) {
            playWindow.getController().setStopListener(new app.playback.PlaybackController.StopListener() {
                @Override
                public void onStop() {
                    CallerLog.logInfo("startPlayback resumePanel onPlaybackFail is run ");
                    view.showPlayback(playWindow);
                }
            });
        }
    }

    /**
     * 切换回放的多窗口
     *
     * @param index 窗口索引号
     */
    public void switchWindow(int index) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // Requires window from selectChannel. Selecting the index that is already active returns
        // without refreshing the view or dismissing loading.
        if (window.currentIndex == index) {
            return;
        }

        window.currentIndex = index;
        CycleSchedule schedule = playbackInfos.get(index);
        // With no saved schedule, the sub-window starts in mode 1 with an empty segment list and
        // no cycle info; the segment list on screen is not redrawn here.
        if (schedule == null) {
            recordFiles = new ArrayList<>();
            cycleInfo = null;
            playMode = 1;
            view.showPlayMode(playMode);
        } else {
            // The schedule's currentIndex holds the saved play mode, not a position.
            int mode = schedule.currentIndex;
            playMode = mode;
            recordFiles = schedule.items;
            cycleInfo = schedule.cycleInfo;
            view.showPlayMode(mode);
            view.showRecordFiles(recordFiles);
            view.showTimeRange(getStartTime());
        }
    }

    /**
     * 资源查询
     */
    @Override
    public void searchResources(String nodeName) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        service.queryWallResources(nodeName, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> resources) {
                view.showResourceList(resources);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                // Error 8088 shows tvms_resources_empty; other codes are mapped through
                // ErrorHelper.
                if (errCode == 8088) {
                    ToastUtils.showFailResource(R.string.tvms_resources_empty);
                } else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }
            }
        });
    }

    @Override
    public void getChanResources(final String nodeId, int resType) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        service.queryChanResources(nodeId, resType, new ItemListener<List<JNIWallResource>>() {
            @Override
            public void onResult(List<JNIWallResource> resources) {
                // An empty or null nodeId is reported to the view as the root node, since
                // TextUtils.isEmpty treats both as empty.
                view.showResources(resources, TextUtils.isEmpty(nodeId));
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                CallerLog.logInfoSimple("getChanRes onFail--> " + errCode);
                // Codes 8087 and 8088 have their own messages; loading is dismissed after the
                // toast is shown.
                if (errCode == 8087) {
                    ToastUtils.showFailResource(R.string.node_no_resources);
                } else if (errCode == 8088) {
                    ToastUtils.showFailResource(R.string.tvms_resources_empty);
                } else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void getErrorCode() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // Either outcome only dismisses loading: the returned value is not shown, and failures are
        // only logged.
        service.queryErrorCode(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer obj) {
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errCode) {
                CallerLog.logInfo("code = " + errCode);
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * 寻找正在播放的窗口
     *
     * @return 正在播放的窗口号 如果没有正在回放的返回-1
     */
    @Override
    public int findPlayingWindow() {
        // Returns the first sub-window whose stored mode is not 1, and HashMap iteration order
        // decides which one if several qualify. Schedules are created with mode 2, so any
        // sub-window that has loaded segments counts until resetPlayback removes it.
        for (Integer windowIndex : playbackInfos.keySet()) {
            CycleSchedule playBackInfo = playbackInfos.get(windowIndex);
            if (playBackInfo.currentIndex != 1) {
                return windowIndex;
            }
        }
        return -1;
    }

    @Override
    public void setPlayMode(int mode) {
        // Sets only the field; the saved schedule and the view keep their current mode.
        this.playMode = mode;
    }

    /**
     * 控制回放状态
     */
    @Override
    public void controlPlayback(final int playCmd) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // Command 6 at speed 1, or command 5 at speed 16, is not sent; the current speed label is
        // shown again instead.
        if ((playCmd == 6 && playSpeed == 1)
                || playCmd == 5 && playSpeed == 16) {
            showSpeedLabel();
            LoadingManager.dismiss();
            return;
        }

        // Pause is stored in the current window's schedule, if it has one.
        final int lastMode = playMode;
        if (playCmd == 3) {
            playMode = 3;
            if (playbackInfos.get(window.currentIndex) != null) {
                playbackInfos.get(window.currentIndex).currentIndex = playMode;
            }
        }

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // Sends the command for the active sub-window of the selected window. A
                    // non-zero result skips the local player, and an exception becomes an error
                    // code through ErrorHelper.
                    result = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                            window.winId, window.currentIndex, playCmd, 0);

                    AppLog.logInfoPair("windowPlaybackCtrl ", "playCmd: " + playCmd + " res: " + result);

                    if (result != 0) {
                        return;
                    }

                    // Without local decoding, device success alone counts as accepted. With it,
                    // the local player must also accept, and command 6 is sent to the player as 2.
                    if (!localDecode) {
                        ctrlPending = true;
                    } else {
                        if (playCmd == 6) {
                            ctrlPending = view.getPlaybackSession().getController().controlPlayer(2);
                        } else {
                            ctrlPending = view.getPlaybackSession().getController().controlPlayer(playCmd);
                        }
                    }

                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                // A refused pause puts the mode back.
                if (playCmd == 3 && (result != 0 || !ctrlPending)) {
                    playMode = lastMode;
                    if (playbackInfos.get(window.currentIndex) != null) {
                        playbackInfos.get(window.currentIndex).currentIndex = lastMode;
                    }
                    view.showPlayMode(lastMode);
                }
                if (result != 0) {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                    return;
                }

                // Once a command is accepted, 6 steps speed with stepSpeed(false) and 5 with
                // stepSpeed(true), and each then shows the label. An accepted command 3 sets the
                // session window mode to 2 and closes the timer.
                if (ctrlPending) {
                    if (playCmd == 6) {
                        playSpeed = stepSpeed(false);
                        showSpeedLabel();
                    } else if (playCmd == 5) {
                        playSpeed = stepSpeed(true);
                        showSpeedLabel();
                    } else if (playCmd == 3) {
                        view.getPlaybackSession().setWindowMode(2);
                        closeTimer();
                    }
                } else {
                    // A refused command shows a message only for 6, 5 and 3; any other command
                    // ends silently.
                    int resId = 0;
                    if (playCmd == 6) {
                        resId = R.string.slow_fail;
                    } else if (playCmd == 5) {
                        resId = R.string.fast_fail;
                    } else if (playCmd == 3) {
                        resId = R.string.pause_fail;
                    } else {
                        return;
                    }
                    ToastUtils.showFailResource(resId);
                }
            }
        });
        // Runs before the background task ends, so mode 3 shows at once; onFinished restores the
        // earlier mode if the pause is refused.
        view.showPlayMode(playMode);
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    /**
     * 暂停、停止 时 拖动的从指定时间播放
     *
     * @param playWindow 窗口
     * @param start      开始时间
     * @param isStart    是否开始
     */
    @Override
    public void playAt(final PlaybackWindow playWindow, final Calendar start, boolean isStart) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // The target time must fall inside a known segment. Otherwise loading is dismissed and,
        // when segments exist, the time range is cleared.
        RecordSegment segment = findRecordAt(start);
        if (segment == null) {
            // 时间没有匹配到文件设置不是轮询
            LoadingManager.dismiss();
            if (!ListUtils.isEmpty(recordFiles)) {
                view.showTimeRange(null);
            }
            return;
        }

        Calendar end = getEndTime();
        if (end == null) {
            LoadingManager.dismiss();
            return;
        }

        // Plays from the chosen time to the end of the latest segment: with segments ending at
        // 10:30 and a start of 10:05, the range is 10:05–10:30. cycleInfo must already be set by
        // startPlayback or restored from a schedule.
        JNITimeSeg timeSeg = new JNITimeSeg(start, end);
        closeTimer();
        playFromSegment(timeSeg, cycleInfo.chan, window, isStart);
    }

    /**
     * 设置日历
     */
    @Override
    public void setCalendar(Calendar schedule) {
        this.calendar = schedule;
    }

    /**
     * 选择回放的通道索引
     *
     * @param chan   通道索引
     * @param window 窗口索引
     */
    @Override
    public void selectChannel(int chan, final int window) {
        this.chanIndex = chan;
        this.windowIndex = window;

        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // The fetched window replaces the field. A null window shows an operation failure;
        // otherwise switchWindow moves to the requested sub-window.
        service.queryWindowInfo(chan, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct win) {
                LoadingManager.dismiss();
                PlaybackPresenter.this.window = win;
                if (PlaybackPresenter.this.window == null) {
                    ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                } else {
                    switchWindow(window);
                }
            }

            @Override
            public void onFailure(int errCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
            }
        });
    }

    /**
     * 停止回放
     */
    @Override
    public void stopPlayback() {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // Sends command 2 for the active sub-window, and writes the operation log
                    // entry only when that succeeds.
                    result = AppState.getInstance().getBusiness().windowPlaybackCtrl(
                            window.winId, window.currentIndex,
                            2, 0);

                    AppLog.logInfoPair("stopPlayback ", " result: " + result);
                    if (result != 0) {
                        return;
                    }

                    CallerLog.logInfoDetailed("writeOperationLog--code=="
                            + AppState.getInstance().getBusiness().writeOperationLog(0, 3082, " end"));

                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                if (result != 0) {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                }
                // Runs even when the stop failed, so local state and the camera type are reset
                // either way.
                resetPlayback(true);
            }
        });
    }

    /**
     * 开始回放
     *
     * @param playWindow 播放的窗口
     * @param chan       通道号
     */
    @Override
    public void startPlayback(final PlaybackWindow playWindow, final int chan) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // Without a window, this starts the selectChannel query with the remembered indexes and
        // returns. Playback is not started here, so the caller must start again after the query
        // completes.
        if (window == null) {
            selectChannel(chanIndex, windowIndex);
            LoadingManager.dismiss();
            return;
        }

        // Each start resets speed to 4, closes the timer and creates a fresh cycleInfo for the
        // channel before the first segment query.
        playSpeed = 4;
        closeTimer();
        cycleInfo = new JNICycleInfo(chan);
        bindPlaybackFail(playWindow);
        // Action 0 builds the segment from the date set through setCalendar and then loads its
        // record list.
        playSegment(playWindow, chan, new JNITimeSeg(calendar), window, 0);
    }
}
