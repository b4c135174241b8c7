/*
 * Runs recorded-video playback for one screen. It looks up the recorded segments of a channel on a
 * date, then starts, seeks, pauses, changes speed, captures, records and stops the stream.
 * openPlayback fetches segments through the PlaybackController engine and merges them into one
 * span from the earliest start to the latest end; selectChannel's path then starts that span on a
 * background task, and updateTime and seekPlayback later restart the stream from a chosen time
 * inside it. When an external playback view is set, its play window is driven alongside the main
 * view's window or in its place. The speed, the 500 ms time-bar timer and the external view are
 * static, so saveStateAndStop and restoreState can carry a session across instances.
 */
package com.hikvision.keyboards.ui.playback;

import android.app.Activity;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNITimeSeg;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import app.task.PlaybackStartPlayTask;
import app.task.PlaybackStopPlayTask;
import app.task.TaskExecutor;
import app.playback.PlaybackTimeSpan;
import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.DateUtils;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.TaskCallback;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlaybackSession by reporting every outcome back through PlaybackView: toasts, control
 * states, window modes and the timeline. Most early exits call LoadingManager.dismiss(), so an
 * indicator shown by the caller is hidden on those paths as well.
 */
public class PlaybackPresenter implements PlaybackSession {
    /**
     * Primary view; window lookups, control updates, the timeline and the host activity all come
     * from here.
     */
    private PlaybackView view;
    /**
     * Engine for the callback-based operations (start a segment, fetch record files, record,
     * capture, local seek); each reports through an ItemListener.
     */
    private PlaybackController playbackEngine;
    /**
     * Static, so the speed is shared by all instances and survives between saveStateAndStop() and
     * restoreState(). Its value is always an entry of speedLevels once it comes from
     * getAdjacentSpeed.
     */
    private static int curSpeed = 4;
    /**
     * Null until the first successful segment fetch in openPlayback, and rebuilt on each fetch; it
     * is empty when the device returned no segments. saveStateAndStop, setPlaybackTime, updateTime
     * and seekPlayback test times against it.
     */
    private List<RecordSegment> fileInfoList;
    /**
     * Together with timeBarTask, a null value means no time-bar polling is running;
     * startTimeUpdate creates both only when both are null, and stopTimeBar clears both.
     */
    private static Timer timeBarTimer;
    private static TimerTask timeBarTask;
    /**
     * Written on the background thread in setSpeed and read in its onFinished callback.
     */
    private boolean opSucceeded = false;
    /**
     * Ascending speed steps; index i pairs with speedNames[i] in showSpeedToast, and setSpeed's
     * boundary checks use the first and last entries, 1 and 16.
     */
    private int[] speedLevels = {1, 2, 4, 8, 16};
    /**
     * Static and overwritten by every constructor call, so the most recently built presenter
     * decides the external view for all instances and for the static timer task.
     */
    private static PlaybackView externalPlaybackView;
    /**
     * Loaded from a string-array resource; showSpeedToast indexes entries 0 to 4, so the array
     * needs at least five entries in the same order as speedLevels.
     */
    private String[] speedNames;
    /**
     * Milliseconds handed to TaskExecutor.getWithTimeout for the start and stop tasks.
     */
    private static int taskTimeout = 8000;
    /**
     * Instance list that selectChannel clears and refills on its background thread each time it
     * runs.
     */
    private ArrayList<InputChannel> selectableChannels = new ArrayList<InputChannel>();
    /**
     * Set when an operation cancels a running buffer task, so that startCancelBuffer is called
     * again once the operation ends, whether it succeeded or failed; it is reset to false after
     * that restart.
     */
    boolean pendingWindowRestore = false;
    /**
     * Set to the external window by startPlaybackSegment and updateTime when an external view
     * exists; without one it keeps its previous value, which starts as null.
     */
    private PlaybackWindow activeWindow = null;

    /**
     * Stores the external view in the static field, so it replaces the value set by any earlier
     * presenter.
     */
    public PlaybackPresenter(PlaybackView view, PlaybackView externalPlaybackView) {
        this.view = view;
        PlaybackPresenter.externalPlaybackView = externalPlaybackView;
        playbackEngine = new PlaybackControllerImpl();
        // Display names for the speeds, read once from the application resources.
        speedNames = CustomApplication.getInstance().getApplicationContext().getResources().getStringArray(R.array.playback_speed_list);
    }

    /**
     * Starts the given segment on the window through the engine, plus the external window when one
     * is set. On success it binds the channel, sets window mode 1 and starts time-bar polling; on
     * failure it resets the windows to mode 0 and the timeline. The network check runs first and
     * hides the loading indicator on failure.
     */
    public void startPlaybackSegment(final int iSpeed, final PlaybackWindow window, final InputChannel channel, final JNITimeSeg timeSeg) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // The loading indicator shown here is dismissed at the end of both engine callbacks.
        LoadingManager.showWithTimeout(view.getHostActivity());
        // The stop listener is installed on the window that renders the stream before the start is
        // requested, so a stop during start-up already hands the window back to the view.
        if (externalPlaybackView != null) {
            prepareWindow(externalPlaybackView.getPlayWindow());
            activeWindow = externalPlaybackView.getPlayWindow();
        } else {
            prepareWindow(window);
        }
        playbackEngine.startPlayback(window, activeWindow, channel, timeSeg, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                CallerLog.logInfoSimple("startPlayback JNITimeSeg onSucceed --> " + getCurSpeed());
                view.updateControls(true, false, false);
                view.setPaused(false);
                CustomApplication.getInstance().keepScreenOn();
                final int chanId = channel.getChanId();
                window.getPlayWindowView().hideProgressBar();
                window.getPlayWindowView().showStatusBar();
                // A result of 0 shows the plain channel name; any other successful result appends
                // the verification-code warning to the label, but playback still counts as
                // started.
                if (result == 0) {
                    window.getPlayWindowView().showChannelInfo(chanId, channel.getName(), false);
                } else {
                    window.getPlayWindowView().showChannelInfo(chanId, channel.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
                }
                // Mode 1 is the value every start path sets; mode 0 makes seekPlayback and
                // stopPlayback return early and makes capture ask the user to pick a window.
                window.setWindowMode(1);
                // The window index holds the channel id; capture, seekPlayback and
                // saveStateAndStop later read it back to find the channel.
                window.setWindowIndex(chanId);
                window.onDevObj(channel.getDevice().toNativeDevice());
                // Has no effect if the time bar is already running.
                startTimeUpdate(window);
                // The external window gets the same channel binding and mode, but its status bar
                // is hidden rather than shown.
                if (null != activeWindow) {
                    activeWindow.getPlayWindowView().hideProgressBar();
                    activeWindow.getPlayWindowView().hideStatusBar();
                    if (result == 0) {
                        activeWindow.getPlayWindowView().showChannelInfo(chanId, channel.getName(), false);
                    } else {
                        activeWindow.getPlayWindowView().showChannelInfo(chanId, channel.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
                    }
                    activeWindow.setWindowMode(1);
                    activeWindow.setWindowIndex(chanId);
                    activeWindow.onDevObj(channel.getDevice().toNativeDevice());
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int code) {
                // Failure path: the screen may turn off again, and both windows drop to mode 0
                // with their surfaces hidden.
                view.setPaused(true);
                CallerLog.logInfoSimple("startPlayback JNITimeSeg onFail code --> " + code);
                CustomApplication.getInstance().cancelKeepScreenOn();
                window.getPlayWindowView().hideProgressBar();
                window.getPlayWindowView().hideLiveSurface();
                window.setWindowMode(0);

                if (null != activeWindow) {
                    activeWindow.getPlayWindowView().hideProgressBar();
                    activeWindow.getPlayWindowView().hideLiveSurface();
                    activeWindow.getPlayWindowView().hideStatusBar();
                    activeWindow.setWindowMode(0);
                }
                ToastUtils.showFail(ErrorHelper.getErrMessage(code));
                view.resetTimeline();
                LoadingManager.dismiss();
            }
        });
    }

    /**
     * Starts playback on a background PlaybackStartPlayTask instead of the engine callback path.
     * Only the network check and the busy check run here; the task gets both windows, the segment
     * and the view.
     */
    public void startPlaybackTask(final PlaybackWindow window, final InputChannel channel, final JNITimeSeg timeSeg, int timeBar) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // isReady() being true is treated as a start or stop already in progress (the log calls it
        // thread working), so a second task is not queued.
        if (window.isReady()) {
            CallerLog.logInfo("startPlayback isThreadWorking --> ");
            LoadingManager.dismiss();
            return;
        }
        if (externalPlaybackView != null) {
            prepareWindow(externalPlaybackView.getPlayWindow());
        } else {
            prepareWindow(window);
        }
        CallerLog.logInfoSimple("startPlayback mCurSpeed --> " + curSpeed);
        PlaybackStartPlayTask startPlayTask = null;
        if (externalPlaybackView != null) {
            startPlayTask = new PlaybackStartPlayTask(window, externalPlaybackView.getPlayWindow(), channel, timeSeg, view);
        } else {
            startPlayTask = new PlaybackStartPlayTask(window, null, channel, timeSeg, view);
        }
        // Runs the task on the shared executor and then hands it, with the 8000 ms taskTimeout, to
        // TaskExecutor.getWithTimeout.
        startPlayTask.executeOnExecutor(TaskExecutor.getExecutor(), new Void[0]);
        TaskExecutor.getWithTimeout(taskTimeout, startPlayTask);
    }

    /**
     * Installs a stop listener on the window's controller; when playback stops, the window is
     * passed back to the view through setPlayWindow. A null window is ignored.
     */
    public void prepareWindow(final PlaybackWindow window) {
        if (null != window) {
            window.getController().setStopListener(new app.playback.PlaybackController.StopListener() {
                @Override
                public void onStop() {
                    CallerLog.logInfoCaller("startPlayback resumePanel onPlaybackFail is run ");
                    view.setPlayWindow(window);
                }
            });
        }
    }

    /**
     * Static so that paths without an instance, and every instance, share one timer. Once started
     * it calls getStreamTime every 500 ms, beginning immediately. A later call while the timer
     * exists does nothing, even with a different window, until stopTimeBar clears it.
     */
    public static void startTimeUpdate(final PlaybackWindow window) {
        CallerLog.logInfoSimple("updateCurPlayTime is run --> ");
        if (timeBarTimer == null && timeBarTask == null) {
            timeBarTimer = new Timer();
            timeBarTask = new TimerTask() {
                @Override
                public void run() {
                    // The window is chosen on each tick: the external view's window if one is set
                    // at that moment, otherwise the window captured when the timer was created.
                    final PlaybackWindow recordWindow;
                    if (externalPlaybackView != null) {
                        recordWindow = externalPlaybackView.getPlayWindow();
                    } else {
                        // With no external view and a null window, the tick is skipped but the
                        // timer keeps running.
                        if (window == null) {
                            return;
                        }
                        recordWindow = window;
                    }
                    recordWindow.getController().getStreamTime();
                }
            };
            timeBarTimer.schedule(timeBarTask, 0, 500);
        }
    }

    /**
     * Clears both fields after cancelling; a cancelled java.util.Timer cannot schedule again, so
     * startTimeUpdate has to create a fresh one.
     */
    public static void stopTimeBar() {
        if (timeBarTimer != null) {
            timeBarTimer.purge();
            timeBarTimer.cancel();
            timeBarTimer = null;
        }
        if (timeBarTask != null) {
            timeBarTask.cancel();
            timeBarTask = null;
        }
        CallerLog.logInfoSimple("closeTimer mTimeBarTimer is run --> ");
    }

    public static int getCurSpeed() {
        return curSpeed;
    }

    /**
     * Returns the neighbouring entry of speedLevels in the requested direction, clamped at both
     * ends. If curSpeed is not in the list, the search leaves the index at 0. Example: with
     * curSpeed 4 (index 2), up gives 8 and down gives 2; with curSpeed 16, up stays 16; with
     * curSpeed 1, down stays 1.
     */
    private int getAdjacentSpeed(boolean speedUp) {
        int curIndex = 0;
        int len = speedLevels.length;
        for (int i = 0; i < len; ++i) {
            if (speedLevels[i] == curSpeed) {
                curIndex = i;
                break;
            }
        }
        return (curIndex >= 0 && curIndex <= len) ?
                (speedUp ? (curIndex + 1 < len ? speedLevels[curIndex + 1] : speedLevels[curIndex]) :
                        (curIndex - 1 >= 0 ? speedLevels[curIndex - 1] : speedLevels[curIndex]))
                : 1;
    }

    @Override
    public void stopRecord(final boolean isTips) {
        // Passes isTips through to the view once the engine reports the recording stopped.
        playbackEngine.stopRecord(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                view.onRecordStopped(isTips);
            }

            @Override
            public void onFailure(int err) {
                view.showError(err);
            }
        });
    }

    @Override
    public void startRecord() {
        // On success the view is told recording began; a failure goes to onRecordFailed rather
        // than showError.
        playbackEngine.startRecord(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                view.onRecordStarted();
            }

            @Override
            public void onFailure(int err) {
                view.onRecordFailed(err);
            }
        });
    }

    @Override
    public void feedData(byte[] data) {
        // Hands one chunk of stream data to the engine's recorder. Success needs no action; a
        // write failure is reported to the view the same way as a failed start.
        playbackEngine.writeRecordData(data, new ItemListener<Integer>() {
            @Override
            public void onResult(Integer extra) {

            }

            @Override
            public void onFailure(int err) {
                view.onRecordFailed(err);
            }
        });
    }

    /**
     * Resumes the session saved by saveStateAndStop. It reloads the segments for the saved date
     * without starting, waits about a second, restores the speed and starts at the saved position.
     * With no play window or no saved state, the saved state is cleared and the loading indicator
     * hidden.
     */
    @Override
    public void restoreState() {
        if (view.getPlayWindow() == null) {
            AppState.getInstance().setPreviewState(null);
            LoadingManager.dismiss();
            return;
        }
        final PlaybackTimeSpan playTimeInfo = AppState.getInstance().getPreviewState();
        if (playTimeInfo != null) {
            // The saved window index is used as the channel id; if that channel no longer exists,
            // nothing is resumed and the saved state stays as it is.
            final InputChannel channel = AppState.getInstance().findChannelById(playTimeInfo.startTime);
            if (channel == null) {
                LoadingManager.dismiss();
                return;
            }
            // The segment query takes only the day; timeBar 2 tells openPlayback to load the
            // segments without starting playback.
            String innerDate = DateUtils.formatDateWithPattern(playTimeInfo.date, "yyyy-MM-dd");
            openPlayback(view.getPlayWindow(), channel, innerDate, 2);
            // Formatting and re-parsing turns the saved date into a Calendar at whole-second
            // precision; if parsing returns null, no playback is started.
            final Calendar time = DateUtils.parseDate(DateUtils.formatDateWithPattern(playTimeInfo.date, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
            if (time != null) {
                final JNITimeSeg seg = new JNITimeSeg(time, 1);
                // The background step only sleeps for one second. Nothing else waits for
                // openPlayback's asynchronous fetch, so the start below runs about a second after
                // the fetch was issued.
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
                        // The saved span reuses its fields: endTime holds the speed and startTime
                        // holds the channel id, both written by saveStateAndStop().
                        curSpeed = playTimeInfo.endTime;
                        // This comes after openPlayback, which reset curSpeed to 4, so the saved
                        // speed wins.
                        startPlaybackSegment(curSpeed, view.getPlayWindow(), channel, seg);
                        // Whichever of this call and the one in the start callback runs first
                        // creates the timer; the other does nothing.
                        startTimeUpdate(view.getPlayWindow());
                    }
                });
            }
        } else {
            AppState.getInstance().setPreviewState(null);
            LoadingManager.dismiss();
        }
    }

    @Override
    public void openPlayback(final PlaybackWindow window, final InputChannel channel, final String date, final int timeBar) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
        } else if (channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS || channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC || channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME) {
            (externalPlaybackView != null ? externalPlaybackView.getPlayWindow().getController() : window.getController()).cancelBufferTask();
            // Opening a channel or date resets the speed to 4, which is speedLevels[2].
            curSpeed = 4;
            if (externalPlaybackView != null) {
                CallerLog.logInfoLocated("findRecFile--mExternalPlaybackView != null==");
                // With an external view the fetch runs on the external window, but a failure also
                // resets the main window passed in.
                playbackEngine.fetchRecordFiles(externalPlaybackView.getPlayWindow(), channel, date, new ItemListener<JNITimeSeg[]>() {
                    @Override
                    public void onResult(JNITimeSeg[] timeSegs) {
                        if (!ListUtils.isEmpty(timeSegs)) {
                            CallerLog.logInfoSimple("findRecFile data --> " + timeSegs.length);
                        }
                        // The timeline receives the raw segments, while fileInfoList keeps copies
                        // as RecordSegment for the range checks elsewhere.
                        view.setRecordSegments(timeSegs);
                        fileInfoList = new ArrayList<RecordSegment>();
                        for (JNITimeSeg seg : timeSegs) {
                            RecordSegment pbTimeInfo = new RecordSegment(0, seg.getStartTime(), seg.getStopTime());
                            fileInfoList.add(pbTimeInfo);
                        }
                        // The span runs from the earliest start to the latest end, gaps included.
                        // Example: segments 08:00–09:00 and 10:00–11:30 give the span 08:00–11:30.
                        Calendar min = null;
                        Calendar max = null;
                        for (RecordSegment fileInfo : fileInfoList) {
                            Calendar beginTime = fileInfo.getStartTime();
                            if (min == null || beginTime.before(min)) {
                                min = beginTime;
                            }
                        }
                        for (RecordSegment fileInfo : fileInfoList) {
                            Calendar endTime = fileInfo.getEndTime();
                            if (max == null || endTime.after(max)) {
                                max = endTime;
                            }
                        }
                        // An empty result leaves max null; fileInfoList stays empty and nothing is
                        // started.
                        if (max == null) {
                            LoadingManager.dismiss();
                            return;
                        }
                        JNITimeSeg seg = new JNITimeSeg(min, max);
                        // Playback starts on its own only for timeBar 1 (selectChannel).
                        // restoreState() passes 2, so it only loads the segments and then starts
                        // at the saved position itself.
                        if (timeBar == 1) {
                            LoadingManager.showWithTimeout(view.getHostActivity());
                            startPlaybackTask(view.getPlayWindow(), channel, seg, 1);
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onFailure(int err) {
                        CallerLog.logInfoLocated("findRecFile--onFail==" + err);
                        ToastUtils.showFail(ErrorHelper.getErrMessage(err));
                        // Failure clears the main window and view controls, and the external
                        // window when one is set.
                        window.setWindowMode(0);
                        window.getPlayWindowView().hideProgressBar();
                        window.getPlayWindowView().hideLiveSurface();
                        window.getPlayWindowView().hideStatusBar();
                        view.setPaused(true);
                        view.updateControls(false, false, false);
                        view.resetTimeline();
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().setWindowMode(0);
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideProgressBar();
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideLiveSurface();
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideStatusBar();
                        }
                        CustomApplication.getInstance().cancelKeepScreenOn();
                        LoadingManager.dismiss();
                    }
                });

            } else {
                CallerLog.logInfoLocated("findRecFile--mExternalPlaybackView=== null==");
                // Same handling as the external branch, except the fetch runs on the window passed
                // in.
                playbackEngine.fetchRecordFiles(window, channel, date, new ItemListener<JNITimeSeg[]>() {
                    @Override
                    public void onResult(JNITimeSeg[] timeSegs) {
                        if (!ListUtils.isEmpty(timeSegs)) {
                            CallerLog.logInfoSimple("findRecFile data --> " + timeSegs.length);
                        }
                        view.setRecordSegments(timeSegs);
                        fileInfoList = new ArrayList<RecordSegment>();
                        for (JNITimeSeg seg : timeSegs) {
                            RecordSegment pbTimeInfo = new RecordSegment(0, seg.getStartTime(), seg.getStopTime());
                            fileInfoList.add(pbTimeInfo);
                        }
                        Calendar min = null;
                        Calendar max = null;
                        for (RecordSegment fileInfo : fileInfoList) {
                            Calendar beginTime = fileInfo.getStartTime();
                            if (min == null || beginTime.before(min)) {
                                min = beginTime;
                            }
                        }
                        for (RecordSegment fileInfo : fileInfoList) {
                            Calendar endTime = fileInfo.getEndTime();
                            if (max == null || endTime.after(max)) {
                                max = endTime;
                            }
                        }
                        if (max == null) {
                            LoadingManager.dismiss();
                            return;
                        }
                        JNITimeSeg seg = new JNITimeSeg(min, max);
                        // Same rule as above: only timeBar 1 starts playback, from the span's
                        // start.
                        if (timeBar == 1) {
                            LoadingManager.showWithTimeout(view.getHostActivity());
                            startPlaybackTask(view.getPlayWindow(), channel, seg, 1);
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onFailure(int err) {
                        CallerLog.logInfoLocated("findRecFile--onFail==" + err);
                        ToastUtils.showFail(ErrorHelper.getErrMessage(err));
                        window.setWindowMode(0);
                        window.getPlayWindowView().hideProgressBar();
                        window.getPlayWindowView().hideLiveSurface();
                        window.getPlayWindowView().hideStatusBar();
                        view.setPaused(true);
                        view.updateControls(false, false, false);
                        view.resetTimeline();
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().setWindowMode(0);
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideProgressBar();
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideLiveSurface();
                            externalPlaybackView.getPlayWindow().getPlayWindowView().hideStatusBar();
                        }
                        CustomApplication.getInstance().cancelKeepScreenOn();
                        LoadingManager.dismiss();
                    }
                });
            }
            // The supported-type path leaves through here, so the dismiss below runs only after
            // the network or unsupported-type toast; the fetch callbacks hide the indicator
            // themselves.
            return;
        } else {
            ToastUtils.showFailResource(R.string.dvr_no_support);
        }
        LoadingManager.dismiss();
    }

    /**
     * Restarts the main view's stream from the given time to the end of the last recorded segment.
     * It returns early if the window is idle (mode 0) or busy. The background step stops the
     * stream, checks the device is online, compares the verification code and starts again;
     * onFinished then updates the windows as startPlaybackSegment does.
     */
    public void seekPlayback(final Calendar time) {
        PlaybackWindow window = view.getPlayWindow();
        if (window.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }
        if (window.isReady()) {
            CallerLog.logInfoSimple("dragBar isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }
        AsyncRunner.executeFallback(new TaskCallback() {
            // These callback fields carry data from the background step to onFinished. result
            // starts at -1 so every early return counts as failure; the channel is looked up from
            // the window index when the callback is built.
            int result = -1;
            int verifyError = 0;
            InputChannel channel = AppState.getInstance().findChannelById(window.getWindowIndex());
            @Override
            public void runInBackground() {
                PlaybackWindow targetWindow = externalPlaybackView != null ? externalPlaybackView.getPlayWindow() : window;
                // The current stream is stopped first and followed by a short pause before the
                // restart.
                targetWindow.getController().stopPlayback();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Calendar max = null;
                // The new segment always ends at the latest end among the loaded segments,
                // whatever the requested start time is.
                for (RecordSegment fileInfo : fileInfoList) {
                    Calendar endTime = fileInfo.getEndTime();
                    if (max == null || endTime.after(max)) {
                        max = endTime;
                    }
                }
                if (max == null) {
                    result = -1;
                    CallerLog.logInfoCaller("lastEndTime == null");
                    return;
                }
                // Segment from the requested time to that end.
                JNITimeSeg layoutParams = new JNITimeSeg(time, max);
                if (externalPlaybackView != null) {
                    prepareWindow(externalPlaybackView.getPlayWindow());
                } else {
                    prepareWindow(window);
                }
                if (channel == null) {
                    result = -1;
                    CallerLog.logInfoCaller("startPlayback info is null");
                    return;
                }
                Device device = channel.getDevice();
                if (device == null) {
                    result = -1;
                    CallerLog.logInfoCaller("startPlayback device is null");
                    return;
                }
                JNIDevObj devObj = device.toNativeDevice();
                // A return of 0 is treated as online; any other value is replaced by -1, so
                // onFinished shows the message for -1.
                result = AppState.getInstance().getBusiness().isDeviceOnline(devObj);
                if (result != 0) {
                    CallerLog.logInfoCaller("startPlayback isDeviceOnline is not 0");
                    result = -1;
                    return;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                targetWindow = externalPlaybackView != null ? externalPlaybackView.getPlayWindow() : window;
                // The stream is rendered into the live surface of the window chosen here (the
                // external one when set).
                final SurfaceHolder mPlayerSurfaceHolder = targetWindow.getPlayWindowView().liveSurface.getHolder();
                int isSecret = -1;
                // If reading the status throws, isSecret stays -1 and the code comparison is
                // skipped.
                try {
                    isSecret = AppState.getInstance().getBusiness().getHcSecretStatus(devObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CallerLog.logInfoLocated("dev isSecret status --> " + isSecret);
                // Only status 1 triggers the comparison. An empty or mismatching validate code
                // sets verifyError, which changes only the channel label; playback still starts.
                if (isSecret == 1) {
                    String secretKey = AppState.getInstance().getBusiness().getHcSecretKey(devObj);
                    final String verifyCode = devObj.validateCode;
                    if (TextUtils.isEmpty(verifyCode) || !verifyCode.equals(secretKey)) {
                        // 8086 marks a verification code mismatch
                        verifyError = 8086;
                    }
                }
                targetWindow = externalPlaybackView != null ? externalPlaybackView.getPlayWindow() : window;
                // A result of 0 is success; any other value is handed to ErrorHelper in
                // onFinished.
                result = targetWindow.getController().startPlayback(devObj, channel.getChanNo(),
                        layoutParams, mPlayerSurfaceHolder);
            }

            @Override
            public void onFinished() {
                // Success: the main window gets mode 1, the channel binding and a shown status
                // bar, and the external window gets the same with its status bar hidden.
                if (result == 0) {
                    CallerLog.logInfoSimple("startPlayback JNITimeSeg onSucceed --> " + getCurSpeed());
                    view.updateControls(true, false, false);
                    view.setPaused(false);
                    CustomApplication.getInstance().keepScreenOn();
                    final int chanId = channel.getChanId();
                    window.getPlayWindowView().hideProgressBar();
                    window.getPlayWindowView().showStatusBar();
                    if (verifyError == 0) {
                        window.getPlayWindowView().showChannelInfo(chanId, channel.getName(), false);
                    } else {
                        window.getPlayWindowView().showChannelInfo(chanId, channel.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
                    }
                    window.setWindowMode(1);
                    window.setWindowIndex(chanId);
                    window.onDevObj(channel.getDevice().toNativeDevice());
                    if (externalPlaybackView != null) {
                        externalPlaybackView.getPlayWindow().getPlayWindowView().hideProgressBar();
                        externalPlaybackView.getPlayWindow().getPlayWindowView().hideStatusBar();
                        if (verifyError == 0) {
                            externalPlaybackView.getPlayWindow().getPlayWindowView().showChannelInfo(chanId, channel.getName(), false);
                        } else {
                            externalPlaybackView.getPlayWindow().getPlayWindowView().showChannelInfo(chanId, channel.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
                        }
                        externalPlaybackView.getPlayWindow().setWindowMode(1);
                        externalPlaybackView.getPlayWindow().setWindowIndex(chanId);
                        externalPlaybackView.getPlayWindow().onDevObj(channel.getDevice().toNativeDevice());
                    }
                    // With an external view set, the timer's ticks read the external window
                    // regardless of the window passed here.
                    startTimeUpdate(window);
                } else {
                    // Failure: both windows drop to mode 0, controls are disabled and the timeline
                    // is reset.
                    view.setPaused(true);
                    CallerLog.logInfoCaller("startPlayback JNITimeSeg onFail code --> " + result);
                    CustomApplication.getInstance().cancelKeepScreenOn();
                    window.getPlayWindowView().hideProgressBar();
                    window.getPlayWindowView().hideLiveSurface();
                    window.getPlayWindowView().hideStatusBar();
                    view.updateControls(false, false, false);
                    window.setWindowMode(0);

                    if (externalPlaybackView != null) {
                        externalPlaybackView.getPlayWindow().getPlayWindowView().hideProgressBar();
                        externalPlaybackView.getPlayWindow().getPlayWindowView().hideLiveSurface();
                        externalPlaybackView.getPlayWindow().getPlayWindowView().hideStatusBar();
                        externalPlaybackView.getPlayWindow().setWindowMode(0);
                    }
                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                    view.resetTimeline();

                }
                LoadingManager.dismiss();
            }
        });
    }

    // speed: 2 slow, 3 pause, 4 resume, 5 fast
    @Override
    public void setSpeed(final int speed) {
        // The network check comes first and hides the loading indicator on failure.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        int playStatus = view.getPlayWindow().getWindowMode();
        // In mode 4, slow and fast are refused; pause and resume still go through.
        if (playStatus == 4 && (speed == 2 || speed == 5)) {
            CallerLog.logInfoSimple("window status is stop go slow play or fast play");
            LoadingManager.dismiss();
            return;
        }
        // At the slowest or fastest step, the player is not called and the current speed is shown
        // again. Example: curSpeed 8 and speed 5 step to 16; a second speed 5 returns here with
        // the 16 toast.
        if ((speed == 2 && curSpeed == 1)
                || (speed == 5 && curSpeed == 16)) {
            showSpeedToast();
            LoadingManager.dismiss();
            return;
        }
        // A running buffer task on the controlling window is cancelled and remembered, so it can
        // be restarted after controlPlayer answers.
        if (externalPlaybackView != null) {
            if (externalPlaybackView.getPlayWindow().getController().getCancelBufferTask() != null) {
                externalPlaybackView.getPlayWindow().getController().cancelBufferTask();
                pendingWindowRestore = true;
            } else {
                pendingWindowRestore = false;
            }
        } else {
            if (view.getPlayWindow().getController().getCancelBufferTask() != null) {
                view.getPlayWindow().getController().cancelBufferTask();
                pendingWindowRestore = true;
            } else {
                pendingWindowRestore = false;
            }
        }
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                // The opcode goes to the external window's controller when one is set, otherwise
                // to the main window's.
                opSucceeded = externalPlaybackView != null ?
                        externalPlaybackView.getPlayWindow().getController().controlPlayer(speed) :
                        view.getPlayWindow().getController().controlPlayer(speed);
            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                if (opSucceeded) {
                    // curSpeed changes only after the player confirms, so a failed slow or fast
                    // leaves it as it was.
                    if (speed == 2) {
                        curSpeed = getAdjacentSpeed(false);
                        showSpeedToast();
                        view.updateControls(true, false, false);
                    } else if (speed == 3) {
                        view.setPaused(true);
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().setWindowMode(2);
                        }
                        view.getPlayWindow().setWindowMode(2);
                        view.updateControls(false, false, true);
                        CallerLog.logInfoSimple("window state --> " + view.getPlayWindow().getWindowMode() + "mCurSpeed --> " + getCurSpeed());
                        stopTimeBar();

                    } else if (speed == 4) {
                        view.setPaused(false);
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().setWindowMode(3);
                        }
                        view.getPlayWindow().setWindowMode(3);
                        view.updateControls(true, false, false);
                        CallerLog.logInfoSimple("window state --> " + view.getPlayWindow().getWindowMode() + "mCurSpeed --> " + getCurSpeed());
                        startTimeUpdate(view.getPlayWindow());
                    } else if (speed == 5) {
                        curSpeed = getAdjacentSpeed(true);
                        showSpeedToast();
                        view.updateControls(true, false, false);
                    }
                    // The cancelled buffer task is restarted here and also in the failure branch
                    // below, so it resumes either way.
                    if (pendingWindowRestore) {
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().getController().startCancelBuffer();
                        } else {
                            view.getPlayWindow().getController().startCancelBuffer();
                        }
                        pendingWindowRestore = false;
                    }
                } else {
                    // Failure: a toast names the operation, and the controls are re-enabled for
                    // the state the window was in.
                    if (speed == 2) {
                        ToastUtils.showFailResource(R.string.slow_fail);
                        CallerLog.logInfoSimple("playbackOpera slow fail speed --> " + getCurSpeed());
                        view.updateControls(true, false, false);
                    } else if (speed == 3) {
                        ToastUtils.showFailResource(R.string.pause_fail);
                        CallerLog.logInfoSimple("playbackOpera pause fail --> ");
                        view.updateControls(true, false, false);
                    } else if (speed == 4) {
                        ToastUtils.showFailResource(R.string.play_back_fail);
                        CallerLog.logInfoSimple("playbackOpera replay fail");
                        view.updateControls(false, false, true);
                    } else if (speed == 5) {
                        ToastUtils.showFailResource(R.string.fast_fail);
                        CallerLog.logInfoSimple("playbackOpera fast fail speed --> " + getCurSpeed());
                        view.updateControls(true, false, false);
                    }
                    if (pendingWindowRestore) {
                        if (externalPlaybackView != null) {
                            externalPlaybackView.getPlayWindow().getController().startCancelBuffer();
                        } else {
                            view.getPlayWindow().getController().startCancelBuffer();
                        }
                        pendingWindowRestore = false;
                    }
                }
                CallerLog.logInfoSimple("playbackOpera curSpeed -- > " + curSpeed);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.updateControls(false, true, true);
            }
        });
    }

    /**
     * Shows the name at the index where curSpeed sits in speedLevels; a value not in the list
     * shows nothing. Example: curSpeed 4 matches index 2 and shows speedNames[2].
     */
    public void showSpeedToast() {
        if (curSpeed == speedLevels[0]) {
            ToastUtils.showSuccess(speedNames[0]);
        } else if (curSpeed == speedLevels[1]) {
            ToastUtils.showSuccess(speedNames[1]);
        } else if (curSpeed == speedLevels[2]) {
            ToastUtils.showSuccess(speedNames[2]);
        } else if (curSpeed == speedLevels[3]) {
            ToastUtils.showSuccess(speedNames[3]);
        } else if (curSpeed == speedLevels[4]) {
            ToastUtils.showSuccess(speedNames[4]);
        }
    }

    /**
     * Restarts the buffer task cancelled earlier on the same kind of window (external if set),
     * then clears the flag so it is not restarted twice.
     */
    private void restorePendingBufferTask() {
        if (pendingWindowRestore) {
            if (externalPlaybackView != null) {
                externalPlaybackView.getPlayWindow().getController().startCancelBuffer();
            } else {
                view.getPlayWindow().getController().startCancelBuffer();
            }
            pendingWindowRestore = false;
        }
    }

    @Override
    public void capture(PlaybackWindow window) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if (window == null) {
            CallerLog.logInfoSimple("capture window is null");
            LoadingManager.dismiss();
            return;
        }
        int chanId = window.getWindowIndex();
        // Window index 0 is taken to mean no channel is bound, so capture stops here.
        if (chanId == 0) {
            CallerLog.logInfoSimple(" capture chanId --> " + chanId);
            LoadingManager.dismiss();
            return;
        }
        int windowStatus = window.getWindowMode();
        CallerLog.logInfoSimple("capture windowStatus --> " + windowStatus);

        if (externalPlaybackView != null) {
            if (externalPlaybackView.getPlayWindow().getController().getCancelBufferTask() != null) {
                externalPlaybackView.getPlayWindow().getController().cancelBufferTask();
                pendingWindowRestore = true;
            } else {
                pendingWindowRestore = false;
            }
        } else {
            if (view.getPlayWindow().getController().getCancelBufferTask() != null) {
                view.getPlayWindow().getController().cancelBufferTask();
                pendingWindowRestore = true;
            } else {
                pendingWindowRestore = false;
            }
        }

        // Mode 0 is idle: the buffer task is restarted and the user is asked to pick a window.
        if (windowStatus == 0) {
            CallerLog.logInfoSimple("capture window status is free");
            restorePendingBufferTask();
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.select_play_back_window_first);
        } else if (windowStatus == 1 || windowStatus == 2 ||
                windowStatus == 3 || windowStatus == 4) {
            if (externalPlaybackView != null) {
                // With an external view, its window is passed to the engine and its buffer task is
                // the one restarted in both callbacks.
                playbackEngine.startPreview(window, externalPlaybackView.getPlayWindow(), chanId, new ItemListener<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        ToastUtils.showSuccessResource(R.string.capture_success);
                        if (pendingWindowRestore) {
                            externalPlaybackView.getPlayWindow().getController().startCancelBuffer();
                            pendingWindowRestore = false;
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onFailure(int err) {
                        CallerLog.logInfoSimple("capture onFail --> " + err);
                        if (pendingWindowRestore) {
                            externalPlaybackView.getPlayWindow().getController().startCancelBuffer();
                            pendingWindowRestore = false;
                        }
                        ToastUtils.showFail(ErrorHelper.getErrMessage(err));
                        LoadingManager.dismiss();
                    }
                });
            } else {
                // Without an external view, only the given window goes to the engine, and the main
                // view's buffer task is restarted.
                playbackEngine.startPreview(window, null, chanId, new ItemListener<Integer>() {
                    @Override
                    public void onResult(Integer extra) {
                        ToastUtils.showSuccessResource(R.string.capture_success);
                        if (pendingWindowRestore) {
                            view.getPlayWindow().getController().startCancelBuffer();
                            pendingWindowRestore = false;
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onFailure(int err) {
                        CallerLog.logInfoSimple("capture onFail --> " + err);
                        if (pendingWindowRestore) {
                            view.getPlayWindow().getController().startCancelBuffer();
                            pendingWindowRestore = false;
                        }
                        ToastUtils.showFail(ErrorHelper.getErrMessage(err));
                        LoadingManager.dismiss();
                    }
                });
            }
        } else {
            restorePendingBufferTask();
            LoadingManager.dismiss();
            return;
        }

    }

    @Override
    public void selectChannel(final PlaybackWindow window, final int chanId, final String date) {
        if (externalPlaybackView != null) {
            externalPlaybackView.getPlayWindow().getController().cancelBufferTask();
        } else {
            view.getPlayWindow().getController().cancelBufferTask();
        }
        AsyncRunner.execute(new TaskCallback() {
            boolean avail = false;
            int selectedChannel = 0;

            @Override
            public void runInBackground() {
                // Rebuilt on every call, so devices that went offline or changed login mode drop
                // out.
                selectableChannels.clear();
                for (InputChannel channel : AppState.getInstance().getChannels()) {
                    if ((channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS || channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC
                            || channel.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME) && channel.getDevice().getLoginMode() == 0) {
                        selectableChannels.add(channel);
                    }
                }
                if (ListUtils.isEmpty(selectableChannels)) {
                    avail = false;
                    return;
                }
                if (chanId == -1) {
                    final InputChannel channel = selectableChannels.get(0);
                    if (channel == null) {
                        avail = false;
                        return;
                    }
                    selectedChannel = channel.getChanId();
                    avail = true;
                } else {
                    // The loop does not stop at the first match; a match only copies chanId into
                    // selectedChannel, so duplicates give the same result.
                    for (InputChannel channel : selectableChannels) {
                        final int selectedChannelId = channel.getChanId();
                        if (chanId == selectedChannelId) {
                            selectedChannel = chanId;
                            avail = true;
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                if (avail) {
                    // The channel is looked up again by id before opening; timeBar 1 makes
                    // openPlayback start playback once the segments arrive.
                    final InputChannel channel = AppState.getInstance().findChannelById(selectedChannel);
                    if (channel != null) {
                        CallerLog.logInfoLocated("camSelect--onPostExecute==");
                        openPlayback(window, channel, date, 1);
                    }
                } else {
                    LoadingManager.dismiss();
                    view.setPaused(true);
                    ToastUtils.showFailResource(R.string.input_chan_invalid);
                }
            }
        });
    }

    @Override
    public void stopPlayback(Activity activity) {

        final PlaybackWindow window = view.getPlayWindow();
        if (window.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }
        if (window.isReady()) {
            CallerLog.logInfo("stopPlayback isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }
        PlaybackStopPlayTask stopTask = null;
        if (externalPlaybackView != null) {
            stopTask = new PlaybackStopPlayTask(window, externalPlaybackView.getPlayWindow(), view, activity);
        } else {
            stopTask = new PlaybackStopPlayTask(window, null, view, activity);
        }
        // Same executor and 8000 ms timeout as the start task.
        stopTask.executeOnExecutor(TaskExecutor.getExecutor(), new Void[0]);
        TaskExecutor.getWithTimeout(taskTimeout, stopTask);
    }

    @Override
    public void saveStateAndStop() {
        if (externalPlaybackView != null) {
            externalPlaybackView.getPlayWindow().getController().cancelBufferTask();
        } else if (view.getPlayWindow() != null) {
            view.getPlayWindow().getController().cancelBufferTask();
        }
        stopTimeBar();
        PlaybackWindow window = view.getPlayWindow();
        if (window == null) {
            return;
        }
        int windowStatus = window.getWindowMode();
        CallerLog.logInfoSimple(" stop status --> " + windowStatus);
        boolean flag = false;
        String stringCurrentDate = null;
        // Format and re-parse gives a whole-second Calendar; with no current date it stays null
        // and the state is cleared below.
        if (view.getCurrentDate() != null) {
            stringCurrentDate = DateUtils.formatDateWithPattern(view.getCurrentDate(), "yyyy-MM-dd HH:mm:ss");
        }
        Calendar date = DateUtils.parseDate(stringCurrentDate, "yyyy-MM-dd HH:mm:ss");
        // Only a timeline position strictly inside a recorded segment is saved for restoreState()
        // to resume. A position on a boundary or in a gap clears the saved state.
        if (fileInfoList != null && date != null) {
            for (RecordSegment fileInfo : fileInfoList) {
                if (date.after(fileInfo.getStartTime()) && date.before(fileInfo.getEndTime())) {
                    flag = true;
                    break;
                }
            }
        }
        if (flag) {
            // Mode 0 inside a segment clears the state and returns without calling stopPlayback.
            if (windowStatus == 0) {
                AppState.getInstance().setPreviewState(null);
                return;
            } else {
                PlaybackTimeSpan timeInfo = new PlaybackTimeSpan();
                // Written in the layout restoreState() reads back: speed in endTime, window index
                // in startTime, timeline position in date.
                timeInfo.endTime = curSpeed;
                timeInfo.startTime = window.getWindowIndex();
                timeInfo.date = view.getCurrentDate();
                CallerLog.logInfoSimple("stop mCurSpeed --> " + curSpeed);
                AppState.getInstance().setPreviewState(timeInfo);
            }

        } else {
            AppState.getInstance().setPreviewState(null);
        }
        // Reached both when the state was saved and when it was cleared.
        stopPlayback(view.getHostActivity());
    }

    @Override
    public void setPlaybackTime(Calendar time) {
        if (fileInfoList == null) {

            CallerLog.logInfoCaller("setJNITime mFileInfoList is null ");
            return;
        }
        boolean flag = false;
        for (RecordSegment timeInfo : fileInfoList) {
            if (time.after(timeInfo.getStartTime()) && time.before(timeInfo.getEndTime())) {
                flag = true;
            }
        }
        if (flag) {
            // Success needs no action; a failure is only logged.
            playbackEngine.seekLocalPlayback(time, new ItemListener<Integer>() {
                @Override
                public void onResult(Integer extra) {

                }

                @Override
                public void onFailure(int err) {
                    CallerLog.logInfoLocated("setJNITime onFail error --> " + err);
                }
            });
        } else {
            CallerLog.logInfoCaller("setJNITime flag is false ");
        }
    }

    @Override
    public void updateTime(PlaybackWindow window, Calendar time) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (fileInfoList == null) {
            CallerLog.logInfoSimple("dragBar mFileInfoList is null ");
            LoadingManager.dismiss();
            return;
        }

        // With one segment, only a time before its start or after its end is refused. A time
        // exactly on a boundary passes through and is seeked.
        if (fileInfoList != null && fileInfoList.size() == 1) {
            boolean flag = false;
            for (RecordSegment timeInfo : fileInfoList) {
                // flag is set when the time lies outside the only segment
                if (time.before(timeInfo.getStartTime()) || time.after(timeInfo.getEndTime())) {
                    flag = true;
                } else {
                    flag = false;
                }
                if (flag) {
                    if (window.getWindowMode() == 4) {
                        view.seekTo(timeInfo.getEndTime());
                    }
                    LoadingManager.dismiss();
                    return;
                }
            }
        }

        boolean flag = false;
        // With several segments, flag ends true if any segment strictly contains the time.
        // Example: for 08:00–09:00 and 10:00–11:00, 10:15 is accepted but 09:30 in the gap is
        // refused.
        if (fileInfoList.size() > 1) {
            for (RecordSegment fileInfo : fileInfoList) {
                if (time.after(fileInfo.getStartTime()) && time.before(fileInfo.getEndTime())) {
                    flag = true;
                } else {
                    if (!flag) {
                        continue;
                    }
                }

            }
        }
        if (fileInfoList.size() > 1 && !flag) {
            if (window.getWindowMode() == 4) {
                // In mode 4 a refused time snaps the timeline to the latest end among all
                // segments.
                Calendar max = null;
                for (RecordSegment fileInfo : fileInfoList) {
                    Calendar endTime = fileInfo.getEndTime();
                    if (max == null || endTime.after(max)) {
                        max = endTime;
                    }
                }

                view.seekTo(max);
            }
            LoadingManager.dismiss();
            return;
        }

        // With an external view, the buffer cancel applies to the external window, which also
        // becomes activeWindow.
        if (externalPlaybackView != null) {
            window = externalPlaybackView.getPlayWindow();
            activeWindow = window;
        }
        window.getController().cancelBufferTask();
        stopTimeBar();
        view.seekTo(time);
        // seekPlayback works from the main view's play window, not the window parameter.
        seekPlayback(time);
    }
}
