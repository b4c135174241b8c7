/*
 * Drives playback of one video-wall window. It loads the wall window through the model. It starts
 * a channel or a seek through a start-play task whose callbacks write back into this presenter's
 * package-visible fields. It sends speed, pause and stop commands through the business layer in
 * background tasks. For each window index it keeps play status, record segments and cycle info in
 * cycleCache, so switching indexes restores them. playChannel and selectWindowIndex only load the
 * window until openWindow has filled winStruct.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNITimeSeg;
import android.util.Log;

import app.wall.model.InputChannel;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presenter for Playback
 */
public class PlaybackPresenter extends PlaybackController implements VideoWallPresenter {
    /**
     * Window id and index are remembered by openWindow so that playChannel and selectWindowIndex
     * can reopen the same window while winStruct is still null.
     */
    private int windowId;
    private int windowIndex;

    private boolean released = false;

    private boolean stopped = false;

    /**
     * Date used for the time segment of the next playChannel call; it starts as now and selectDate
     * replaces it.
     */
    private Calendar currentTime = Calendar.getInstance();

    /**
     * Held weakly so the presenter does not keep the view alive; getView returns null once the
     * view is collected.
     */
    private WeakReference<VideoWallView> viewRef;
    VideoWallModel model;

    /**
     * Filled by openWindow and null until getSingleWin answers; its currentIndex is the window
     * index that cycleInfo, recordSegments and playStatus describe.
     */
    VideoWinStruct winStruct;


    /**
     * Keyed by winStruct.currentIndex. Each value holds that index's cycle info, its segments and
     * its play status in its currentIndex field. PlaybackListCallback adds entries and
     * resetPlayback removes them.
     */
    Map<Integer, CycleSchedule> cycleCache = new HashMap<>();

    /**
     * Built from the channel in playChannel and cleared on reset; the start-play callbacks read it
     * from this field.
     */
    JNICycleInfo cycleInfo;

    List<RecordSegment> recordSegments = new ArrayList<>();

    /**
     * 1 is the idle value set on reset and on an index with no cache; the start callbacks set 2,
     * and command 3 sets 3.
     */
    int playStatus = 1;

    /**
     * Each command in sendPlaybackCmd keeps its own flag, written on its background thread and
     * read in its onFinished. It only counts when result is 0.
     */
    private boolean cmdSucceeded = false;

    public PlaybackPresenter(VideoWallView view) {
        this.viewRef = new WeakReference<>(view);
        this.model = new VideoWallModelImpl();

        speedLabels = CustomApplication.getInstance().getApplicationContext()
                .getResources().getStringArray(R.array.playback_speed_list);
        loadDecodeSetting();
    }

    /**
     * Returns the current window to idle. It passes the window to startPlayback, sets status 1 and
     * drops the cached state of the current index. When clearPlayInfo is true it also sets the
     * camera's play type to 0. locked is only passed on to the view's onPlaybackFailed.
     */
    final void resetPlayback(boolean locked, boolean clearPlayInfo) {
        if (!isViewAlive()) {
            return;
        }

        VideoWallView view = getView();
        if (null == view) {
            return;
        }

        PlaybackWindow playWin = view.getPlaybackWin();
        if (null != playWin) {
            startPlayback(playWin);
        }
        playStatus = 1;

        // clear old play info
        cycleCache.remove(winStruct.currentIndex);
        cycleInfo = null;
        recordSegments = new ArrayList<>();
        if (clearPlayInfo) {
            winStruct.getCurrentCam().type = 0;
        }

        pushPlayStatus(playStatus);
        view.resetTimeBar();
        view.onPlaybackFailed(playWin, locked);
    }

    private VideoWallView getView() {
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * False once the view has been collected or the presenter is released or stopped; callbacks
     * check it before touching the view.
     */
    final boolean isViewAlive() {
        return getView() != null && !released && !stopped;
    }

    /**
     * Runs a start-play task on the shared executor with a PlayStartCallback that carries
     * playType, then hands the task to TaskExecutor.getWithTimeout with the base controller's
     * decodeTimeout.
     */
    private void startPlayTask(PlaybackWindow playWin, InputChannel camInfo, JNITimeSeg timeSeg,
                               VideoWinStruct winStruct, JNICycleInfo cycleInfo,
                               InputChannel channel, int playType) {
        if (null == playWin) {
            return;
        }

        if (!isViewAlive()) {
            return;
        }

        // Mode 0 comes from playChannel, and modes 1 and 2 come from startSeekPlay.
        VideoWallBackStartPlayTask task = new VideoWallBackStartPlayTask(playWin, camInfo,
                new PlayStartCallback(this, playType, channel, timeSeg), 1);

        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(decodeTimeout, task);
    }

    final void pushRecordSegments(List<RecordSegment> recordSegments) {
        if (!isViewAlive()) {
            return;
        }

        VideoWallView view = getView();
        if (null != view) {
            view.setRecordSegments(recordSegments);
        }
    }

    final void pushPlayStatus(int playStatus) {
        if (!isViewAlive()) {
            return;
        }

        VideoWallView view = getView();
        if (null != view) {
            view.updateControls(playStatus);
        }
    }

    final void pushCurrentTime(Calendar time) {
        if (!isViewAlive()) {
            return;
        }

        VideoWallView view = getView();
        if (null != view) {
            view.setCurrentTime(time);
        }
    }

    /**
     * Static access to the base controller's playSpeed, which playChannel sets to 4 and
     * sendPlaybackCmd steps.
     */
    public static int getPlaySpeed() {
        return playSpeed;
    }

    /**
     * Restarts the current window at a new time. It returns without playing when there is no
     * window, when the window mode is 0, or when isReady is true. Otherwise it looks up the camera
     * by the window's index and starts mode 1 when seeking is true and mode 2 when it is false.
     */
    public void startSeekPlay(JNITimeSeg timeSeg, VideoWinStruct winStruct, JNICycleInfo cycleInfo,
                              boolean seeking) {

        if (!isViewAlive()) {
            return;
        }

        PlaybackWindow curPlayWin = getView().getPlaybackWin();
        if (null == curPlayWin) {
            LoadingManager.dismiss();
            return;
        }

        if (curPlayWin.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }

        // 判断是否有别的操作正在进行中
        if (curPlayWin.isReady()) {
            CallerLog.logInfoSimple("dragBar isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }

        // No channel is passed, which the play-by-time branch of PlayStartCallback does not read.
        InputChannel camInfo = AppState.getInstance().findChannelById(curPlayWin.getWindowIndex());
        startPlayTask(curPlayWin, camInfo, timeSeg, winStruct, cycleInfo, null,
                seeking ? 1 : 2);
    }

    /**
     * Gets earliest start time
     *
     * @return earliest start time
     */
    public Calendar getLatestStartTime() {
        // Returns the earliest start time among recordSegments, or null when there are none; for
        // segments starting at 09:00 and 08:30 it returns 08:30.
        if (ListUtils.isEmpty(recordSegments)) {
            return null;
        }

        Calendar startTime = null;

        for (RecordSegment segment : recordSegments) {
            if (null == startTime || segment.getStartTime().before(startTime)) {
                startTime = segment.getStartTime();
            }
        }

        return startTime;
    }

    /**
     * Sends the stop control (type 2) for the current window index in the background. It shows the
     * error when the result is nonzero, then resets with clearPlayInfo true in either case.
     */
    @Override
    public void stopPlayback(boolean locked) {
        if (!isViewAlive()) {
            return;
        }

        if (!NetUtils.isNetworkConnected()) {
            if (!isViewAlive()) {
                return;
            }
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            private volatile boolean cancelled = false;

            @Override
            public void runInBackground() {
                if (cancelled) {
                    return;
                }
                try {
                    int type = 2;
                    int scrollMode = 0;
                    // An exception is mapped to an error code through ErrorHelper, so onFinished
                    // still gets a result to check.
                    result = AppState.getInstance().getBusiness().
                            windowPlaybackCtrl(winStruct.winId, winStruct.currentIndex, type,
                                    scrollMode);
                    CallerLog.logInfoSimple("stopWallPlay playCmd: " + type + " result: "
                            + result);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (cancelled) {
                    return;
                }

                if (!isViewAlive()) {
                    return;
                }

                LoadingManager.dismiss();
                if (result != 0) {
                    if (!isViewAlive()) {
                        return;
                    }

                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                }
                resetPlayback(locked, true);
            }
        });
    }

    /**
     * Gets latest end time
     *
     * @return latest end time
     */
    public Calendar getEarliestEndTime() {
        // Returns the latest end time among recordSegments, or null when there are none; segments
        // ending at 10:00 and 11:15 give 11:15, which seekPlayback uses as the end of the seek
        // range.
        if (ListUtils.isEmpty(recordSegments)) {
            return null;
        }

        Calendar endTime = null;

        for (RecordSegment segment : recordSegments) {
            if (null == endTime || segment.getEndTime().after(endTime)) {
                endTime = segment.getEndTime();
            }
        }

        return endTime;
    }

    /**
     * Starts a channel on a window from currentTime onward. It needs winStruct, a network
     * connection, a non-null channel and a device type that supports playback. It then builds new
     * cycle info, sets the speed to 4 and launches mode 0.
     */
    @Override
    public void playChannel(final PlaybackWindow window, InputChannel camInfo) {
        if (!isViewAlive()) {
            return;
        }


        // With no window loaded, this call only starts openWindow and does not play the channel.
        if (null == winStruct) {
            openWindow(windowId, windowIndex);
            return;
        }


        if (!NetUtils.isNetworkConnected()) {
            if (!isViewAlive()) {
                return;
            }
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (camInfo == null) {
            Log.i("startPlayByCam", "chanInfo=null");
            LoadingManager.dismiss();
            return;
        }


        // only device types 1, 2 and 3 support playback
        if (camInfo.getDevice().getTypeCode() != JNIDevInfo.JNI_TYPE_DVRDVS
                && camInfo.getDevice().getTypeCode() != JNIDevInfo.JNI_TYPE_IPC
                && camInfo.getDevice().getTypeCode() != JNIDevInfo.JNI_TYPE_IPDOME) {
            if (!isViewAlive()) {
                return;
            }

            ToastUtils.showFailResource(R.string.dvr_no_support);
            LoadingManager.dismiss();
            return;
        }

        cycleInfo = new JNICycleInfo(camInfo);

        // listen for the window's playback stopping
        registerStopListener(window);


        // The segment starts at currentTime, which selectDate sets.
        JNITimeSeg timeSeg = new JNITimeSeg(currentTime);
        closeTimer();

        playSpeed = 4;

        startPlayTask(window, camInfo, timeSeg, winStruct, cycleInfo, camInfo, 0);

    }

    /**
     * Finds segment matches the specific time
     *
     * @param calendar time
     * @return segment
     */
    public RecordSegment findSegmentAt(Calendar calendar) {
        // Matches a segment that strictly contains the time, or whose start equals it to the
        // second, since Date.toString drops milliseconds. For a segment from 10:00:00 to 10:30:00,
        // 10:00:00.400 matches by the string test, while 10:30:00 matches neither test.
        if (ListUtils.isEmpty(recordSegments)) {
            return null;
        }
        if (calendar == null) {
            return null;
        }
        for (RecordSegment segment : recordSegments) {
            if ((segment.getStartTime().before(calendar) && segment.getEndTime().after(calendar))
                    || (segment.getStartTime().getTime().toString()).equals(calendar.getTime().toString())) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Replaces the window controller's stop listener. A stop reported by the player then appears
     * as an unlocked playback failure on the view while the view is alive.
     */
    public void registerStopListener(final PlaybackWindow window) {
        if (null != window) {
            window.getController().setStopListener(new app.playback.PlaybackController.StopListener() {
                @Override
                public void onStop() {
                    CallerLog.logInfoCaller("startPlayback resumePanel onPlaybackFail is run ");
                    if (!isViewAlive()) {
                        return;
                    }

                    getView().onPlaybackFailed(window, false);
                }
            });
        }
    }

    /**
     * Selects windows index
     *
     * @param index window index
     */
    public void selectWindowIndex(int index) {
        // A call made before the window is loaded starts openWindow, whose result calls back here
        // with the stored windowIndex.
        if (winStruct == null) {
            openWindow(windowId, windowIndex);
            return;
        }

        // Selecting the same index again does nothing, so cached state is reloaded only on a
        // change.
        if (winStruct.currentIndex == index) {
            return;
        }

        winStruct.currentIndex = index;

        CycleSchedule schedule = cycleCache.get(index);

        // An index with no cache entry shows the idle status. A cached index restores its status,
        // segments and cycle info and pushes them along with the earliest segment start.
        if (null == schedule) {
            recordSegments = new ArrayList<>();
            cycleInfo = null;
            playStatus = 1;
            pushPlayStatus(playStatus);
        } else {
            this.playStatus = schedule.currentIndex;
            this.recordSegments = schedule.items;
            this.cycleInfo = schedule.cycleInfo;
            pushPlayStatus(this.playStatus);
            pushRecordSegments(recordSegments);
            pushCurrentTime(getLatestStartTime());
        }
    }


    /**
     * Returns the key of the first entry the HashMap iterator yields when its stored status is not
     * 1, and -1 otherwise; HashMap order is not insertion order. For example, a cache holding only
     * index 3 with status 2 returns 3.
     */
    @Override
    public int getPlayStatus() {
        // only the first cached window is checked
        Iterator<Integer> iterator = cycleCache.keySet().iterator();
        if (iterator.hasNext()) {
            Integer index = iterator.next();
            //区别于默认状态，代表存在播放窗口
            if (cycleCache.get(index).currentIndex != 1) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Only the field changes; nothing is pushed to the view or written to cycleCache.
     */
    @Override
    public void setPlayStatus(int status) {
        this.playStatus = status;
    }

    /**
     * Open window
     *
     * @param windowId winId
     * @param index    windowIndex
     */
    @Override
    public void openWindow(int windowId, final int index) {

        // Stored before the network check, so a later call from playChannel or selectWindowIndex
        // reuses these values.
        this.windowId = windowId;
        this.windowIndex = index;

        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // On a result, winStruct is replaced even when the result is null. A null result shows a
        // failure toast, and later calls then try to open the window again.
        model.getSingleWin(windowId, new ItemListener<VideoWinStruct>() {
            @Override
            public void onResult(VideoWinStruct struct) {
                if (!isViewAlive()) {
                    return;
                }
                LoadingManager.dismiss();
                winStruct = struct;

                if (winStruct == null) {
                    ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                } else {
                    AppLog.logInfoPair("getPlayBackWinInfo", " winType:" + winStruct.winType);
                    selectWindowIndex(index);
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isViewAlive()) {
                    return;
                }
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
            }
        });
    }

    /**
     * Sends a playback control command for the current window index. Command 5 steps the speed up
     * and 6 steps it down, and each is refused at 16 and 1 respectively. Command 3 sets status 3
     * before sending, and on success sets window mode 2 and closes the timer.
     */
    @Override
    public void sendPlaybackCmd(final int playCmd) {
        if (!isViewAlive()) {
            return;
        }

        if (!NetUtils.isNetworkConnected()) {
            if (!isViewAlive()) {
                return;
            }
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // speed already at its limit for this command
        if ((playCmd == 6 && playSpeed == 1)
                || (playCmd == 5 && playSpeed == 16)) {
            showSpeedLabel();
            LoadingManager.dismiss();
            return;
        }

        // Status 3 goes to the field, the cached schedule and the view before the command is sent,
        // and onFinished does not change it if the command fails.
        if (playCmd == 3) {
            playStatus = 3;
            CycleSchedule schedule = cycleCache.get(winStruct.currentIndex);
            schedule.currentIndex = playStatus;
            pushPlayStatus(playStatus);
        }

        AsyncRunner.execute(new TaskCallback() {
            // onFinished reads this per-command flag, not the presenter's field of the same name.
            int result = -1;
            private boolean cmdSucceeded = false;
            private volatile boolean cancelled = false;

            @Override
            public void runInBackground() {
                if (cancelled) {
                    return;
                }

                try {
                    int scrollMode = 0;
                    result = AppState
                            .getInstance()
                            .getBusiness()
                            .windowPlaybackCtrl(winStruct.winId, winStruct.currentIndex,
                                    playCmd, scrollMode);

                    AppLog.logInfoPair("windowPlaybackCtrl ", "playCmd: " + playCmd + " res: " + result);

                    if (result != 0) {
                        return;
                    }

                    // Without local decoding, a zero result from the wall is enough. With it, the
                    // local player must also accept the command, and command 6 is passed to it as
                    // 2.
                    if (!localDecode) {
                        cmdSucceeded = true;
                        return;
                    }

                    cmdSucceeded = playCmd == 6
                            ? getView().getPlaybackWin().getController().controlPlayer(2)
                            : getView().getPlaybackWin().getController().controlPlayer(playCmd);
                } catch (Exception ex) {
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (cancelled) {
                    return;
                }

                if (!isViewAlive()) {
                    return;
                }

                LoadingManager.dismiss();

                // A wall error shows its message and leaves the speed unchanged.
                if (result != 0) {
                    if (!isViewAlive()) {
                        return;
                    }

                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                    return;
                }

                // The wall returned 0 but the local player refused. Slow, fast and pause each have
                // their own message, and other commands show nothing.
                if (!cmdSucceeded) {
                    if (!isViewAlive()) {
                        return;
                    }

                    int errRes;
                    if (playCmd == 6) {
                        errRes = R.string.slow_fail;
                    } else if (playCmd == 5) {
                        errRes = R.string.fast_fail;
                    } else if (playCmd == 3) {
                        errRes = R.string.pause_fail;
                    } else {
                        return;
                    }
                    ToastUtils.showFailResource(errRes);
                    return;
                }

                // The speed changes only after the wall and, when local decoding is used, the
                // local player both succeed; the new speed is then shown.
                if (playCmd == 6) {
                    playSpeed = stepSpeed(false);
                    showSpeedLabel();
                } else if (playCmd == 5) {
                    playSpeed = stepSpeed(true);
                    showSpeedLabel();
                } else if (playCmd == 3) {
                    if (!isViewAlive()) {
                        return;
                    }

                    PlaybackWindow curPlayWin = getView().getPlaybackWin();
                    if (null != curPlayWin) {
                        curPlayWin.setWindowMode(2);
                    }
                    closeTimer();
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return playStatus;
    }

    /**
     * Seeks to time. It does nothing unless time lies in a recorded segment; otherwise it plays
     * from time to the latest segment end. withGps is passed to startSeekPlay as its seeking flag,
     * so true selects mode 1.
     */
    @Override
    public void seekPlayback(PlaybackWindow playWin, Calendar time, boolean withGps) {
        if (!isViewAlive()) {
            return;
        }

        if (!NetUtils.isNetworkConnected()) {
            if (!isViewAlive()) {
                return;
            }
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        // time not inside segment
        if (findSegmentAt(time) == null) {
            // A time outside every segment clears the view's current time, but only when segments
            // exist.
            if (!ListUtils.isEmpty(recordSegments)) {
                if (!isViewAlive()) {
                    return;
                }

                getView().setCurrentTime(null);
            }
            LoadingManager.dismiss();
            return;
        }

        // no record end time
        Calendar endTime = getEarliestEndTime();
        if (null == endTime) {
            LoadingManager.dismiss();
            return;
        }
        JNITimeSeg timeSeg = new JNITimeSeg(time, endTime);

        closeTimer();

        startSeekPlay(timeSeg, winStruct, cycleInfo, withGps);
    }


    /**
     * Only stored; it takes effect on the next playChannel.
     */
    @Override
    public void selectDate(Calendar date) {
        this.currentTime = date;
    }
}
