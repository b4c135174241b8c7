/*
 * Drives playback of recorded video on a wall window and keeps the view in step with it.
 * setWindowIndex loads the window for a node and calls switchWindow. startWindowPlayback then
 * opens a channel through startPlaybackTask, which fetches the record segments and shows them.
 * seekByDate, changeSpeed and stopPlayback act on that session. The shared state is currentWindow,
 * segments, cycleInfo and playState. windowStates keeps one CycleSchedule per window index so a
 * window's records and state come back when it is selected again. Most entry points dereference
 * currentWindow, so setWindowIndex must succeed first.
 */
package com.hikvision.keyboards.ui.ismc.ismcback;

import android.app.Activity;
import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNITimeSeg;
import android.hikvision.padsdk.JNIWallResource;
import android.text.TextUtils;
import android.util.Log;

import app.playback.PlaybackWindow;
import app.playback.RecordSegment;
import app.model.win.CycleSchedule;
import app.model.win.VideoWinStruct;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.TaskCallback;
import app.logging.AppLog;
import app.task.TaskExecutor;
import app.task.VideoWallBackStartPlayTask;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The presenter for HC playback
 */
public class IsmcBackPresenter extends PlaybackController implements PlaybackControl {

    protected static final String TAG = "[APP]HCBackPresenter";
    /** the playback view */
    private PlaybackView view;
    /** the current schedule for playback */
    private VideoWinStruct currentWindow;
    /** the date selected in playback activity */
    private Calendar playbackTime = Calendar.getInstance();

    /** the playback state fo windows */
    private Map<Integer, CycleSchedule> windowStates = new HashMap<>();
    /** the cycle info played now */
    private JNICycleInfo cycleInfo;
    /** the play records */
    private List<RecordSegment> segments = new ArrayList<>();
    /** the current playback state, stop by default */
    private int playState = 1;

    /** the data source to provide playback data */
    private PlaybackSource dataSource;
    /**
     * Node and window index stored by setWindowIndex; startWindowPlayback reuses them to reload
     * the window while currentWindow is still null.
     */
    private int windowIndex;

    private int nodeId;

    /**
     * Channel name from the latest startWindowPlayback, read when startPlaybackTask builds its
     * task; empty until a channel is chosen.
     */
    private String resourceName = "";
    /**
     * Written in changeSpeed's runInBackground and read in its onFinished, which consults it only
     * when the device command returned 0.
     */
    private boolean ctrlSucceeded = false;

    /**
     * Loads the speed labels from resources, creates the data source and calls the inherited
     * loadDecodeSetting; changeSpeed later branches on localDecode.
     */
    public IsmcBackPresenter(PlaybackView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        speedLabels = CustomApplication.getInstance().getApplicationContext()
                .getResources().getStringArray(R.array.playback_speed_list);
        dataSource = new VideoWallBackModel();
        loadDecodeSetting();
    }

    /**
     * Returns the current window to the stopped state (1) and needs currentWindow to be non-null.
     * Failure paths pass false and keep the camera type; stopPlayback passes true, which sets it
     * to 0.
     */
    private void resetPlayback(boolean closePlay) {
        startPlayback(view.getPlayWindow());

        playState = 1;
        // Dropping the stored schedule means that switching back to this window later starts blank
        // instead of restoring records from the failed or stopped session.
        windowStates.remove(currentWindow.currentIndex);
        cycleInfo = null;
        segments = new ArrayList<RecordSegment>();
        if (closePlay) {
            currentWindow.getCurrentCam().type = 0;
        }
        view.updatePlayState(playState);
        view.resetTimeBar();
        view.onPlaybackFailed(view.getPlayWindow());
    }

    /**
     * 回放启动流程
     */
    private void startPlaybackTask(final PlaybackWindow window, int chan, final JNITimeSeg seq,
            final VideoWinStruct windowStruct, final JNICycleInfo cycleInfo, final int recordsId,
            final int windowCommand) {
        /** task to start playback */
        VideoWallBackStartPlayTask task = new VideoWallBackStartPlayTask(window, chan, resourceName,
                3, new VideoWallBackStartPlayTask.PlaybackCallback() {
                    // windowCommand picks the follow-up once the task reports the window started:
                    // 0 (a new channel) queries the records, while 1 and 2 (a seek from
                    // playSegment) restart playback on the device.
                    @Override
                    public void onPlaybackStarted(final PlaybackWindow window) {
                        if (windowCommand == 0) {
                            // recordsId is passed through as given; playSegment uses -1 but never
                            // reaches this branch.
                            dataSource.queryPlaybackRecords(windowStruct, cycleInfo, seq,
                                    recordsId, new ItemListener<List<RecordSegment>>() {
                                        @Override
                                        public void onFailure(int errorCode) {
                                            LoadingManager.dismiss();
                                            // Error 13 gets a fixed playback-failure string and
                                            // other codes go through ErrorHelper; both then reset
                                            // without clearing the camera type.
                                            if (errorCode == 13) {
                                                ToastUtils.showFailResource(R.string.play_back_fail);
                                            } else {
                                                ToastUtils.showFail(ErrorHelper
                                                        .getErrMessage(errorCode));
                                            }
                                            resetPlayback(false);
                                        }

                                        @Override
                                        public void onResult(List<RecordSegment> items) {
                                            // Checks the fields rather than the captured
                                            // arguments: if resetPlayback or switchWindow cleared
                                            // cycleInfo while the query ran, the late result is
                                            // dropped.
                                            if (IsmcBackPresenter.this.cycleInfo == null
                                                    || currentWindow == null) {
                                                // 调用回放过程中产生了取消请求，直接返回
                                                LoadingManager.dismiss();
                                                return;
                                            }
                                            segments = items;
                                            playState = 2;
                                            // The schedule's currentIndex holds the play state (2
                                            // = playing), which switchWindow copies back into
                                            // playState; cycleInfo is stored through its copy()
                                            // method.
                                            CycleSchedule schedule = new CycleSchedule();
                                            schedule.cycleInfo =
                                                    IsmcBackPresenter.this.cycleInfo.copy();
                                            schedule.items = items;
                                            schedule.currentIndex = 2;
                                            windowStates.put(currentWindow.currentIndex, schedule);

                                            // Type 3 marks the camera as in playback;
                                            // resetPlayback(true) sets it back to 0.
                                            currentWindow.getCurrentCam().type = 3;

                                            view.showCurrentTime(getStartTime());
                                            view.showRecords(segments);
                                            view.updatePlayState(playState);
                                            updateCurPlayTime(window);
                                            LoadingManager.dismiss();
                                        }
                                    });
                        }
                        else if ((windowCommand == 1 || windowCommand == 2)) {
                            // Seek path: forward is windowCommand == 1, and the current playState
                            // is passed along. Records and the stored schedule stay as they are;
                            // only playState becomes 2.
                            dataSource.startPlayback(windowStruct, cycleInfo, seq,
                                    windowCommand == 1, playState, new ItemListener<Integer>() {
                                        @Override
                                        public void onFailure(int errorCode) {
                                            LoadingManager.dismiss();
                                            if (errorCode == 13) {
                                                ToastUtils.showFailResource(R.string.play_back_fail);
                                            } else {
                                                ToastUtils.showFail(ErrorHelper
                                                        .getErrMessage(errorCode));
                                            }
                                            resetPlayback(false);
                                        }

                                        @Override
                                        public void onResult(Integer res) {
                                            playState = 2;
                                            view.updatePlayState(playState);
                                            updateCurPlayTime(window);
                                            LoadingManager.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onPlaybackFailed() {
                        // A failed start resets the window state in the same way as a failed
                        // query.
                        resetPlayback(false);
                        LoadingManager.dismiss();
                    }
                });
        // The task runs on the shared executor; the next call bounds it by the inherited
        // decodeTimeout.
        task.executeOnExecutor(TaskExecutor.getExecutor());
        // limit the task to the decode timeout
        TaskExecutor.getWithTimeout(PlaybackController.decodeTimeout, task);

    }

    /**
     * Drops the request when the window mode is 0 or the window reports isReady (logged as a
     * thread still working). Otherwise forward maps to command 1 and backward to 2, with recordsId
     * -1 because no records query follows.
     */
    public void playSegment(final JNITimeSeg segment, int chan, final VideoWinStruct windowStruct,
            final JNICycleInfo info, boolean forward) {
        final PlaybackWindow window = view.getPlayWindow();
        if (window.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }

        if (window.isReady()) {
            CallerLog.logInfoSimple("dragBar isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }
        startPlaybackTask(window, chan, segment, windowStruct, info, -1, forward ? 1 : 2);
    }


    /**
     * Scans every segment for the earliest start, so the list need not be sorted; null when empty.
     * Example: 09:00–09:30 and 08:00–08:20 give 08:00.
     */
    public Calendar getStartTime() {
        if (ListUtils.isEmpty(segments)) {
            return null;
        }
        Calendar firstStart = null;
        for (RecordSegment record : segments) {
            if (firstStart == null || record.getStartTime().before(firstStart)) {
                firstStart = record.getStartTime();
            }
        }
        return firstStart;
    }

    /**
     * Latest end over all segments, or null when empty; the same example gives 09:30.
     */
    public Calendar getEndTime() {
        if (ListUtils.isEmpty(segments)) {
            return null;
        }
        Calendar lastEnd = null;
        for (RecordSegment record : segments) {
            if (lastEnd == null || record.getEndTime().after(lastEnd)) {
                lastEnd = record.getEndTime();
            }
        }
        return lastEnd;
    }

    /**
     * Returns the first segment that holds time. Both bounds are strict, plus an exact-start match
     * through Date.toString, which compares to the second. Example: for 10:00:00–10:30:00, both
     * 10:00:00 and 10:15 match, but 10:30:00 does not.
     */
    public RecordSegment findRecord(Calendar time) {
        if (ListUtils.isEmpty(segments)) {
            return null;
        }

        if (time == null) {
            return null;
        }

        for (RecordSegment record : segments) {
            if ((record.getStartTime().before(time) && record.getEndTime().after(time))
                    || record.getStartTime().getTime().toString()
                            .equals(time.getTime().toString())) {
                return record;
            }
        }

        return null;
    }


    /**
     * When the window's player stops, the view treats it as a playback failure for that window; a
     * null window is ignored.
     */
    public void resumePanel(final PlaybackWindow window) {
        if (window != null) {
            window.getController().setStopListener(new app.playback.PlaybackController.StopListener() {
                @Override
                public void onStop() {
                    CallerLog.logInfoCaller("startPlayback resumePanel onPlaybackFail is run ");
                    view.onPlaybackFailed(window);
                }
            });
        }
    }


    /**
     * Needs currentWindow to be non-null. Selecting the index that is already current returns
     * early and restores nothing. A new index either restores its stored schedule or starts blank
     * in state 1.
     */
    public void switchWindow(int windowIndex) {

        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        if(currentWindow.currentIndex==windowIndex)
            return;
        this.currentWindow.currentIndex = windowIndex;
        CycleSchedule schedule = windowStates.get(windowIndex);
        if (schedule == null) {
            // for the first time
            segments = new ArrayList<RecordSegment>();
            cycleInfo = null;
            playState = 1;
            view.updatePlayState(playState);
        }
        else {
            // The stored currentIndex is the play state saved by startPlaybackTask (2) or by
            // changeSpeed and revertPause.
            playState = schedule.currentIndex;

            segments = schedule.items;
            cycleInfo = schedule.cycleInfo;
            view.updatePlayState(playState);
            view.showRecords(segments);
            view.showCurrentTime(getStartTime());
        }

    }

    /**
     * Loads wall resources for a region. The view's flag is true when regionCode is null or empty.
     */
    @Override
    public void selectChannel(final String regionCode) {
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        dataSource.loadWallResources(regionCode, new ItemListener<List<JNIWallResource>>() {

            @Override
            public void onResult(List<JNIWallResource> data) {
                Log.i(TAG, "getChanRes  --> regionCode:" + regionCode + " data:" + data);
                view.showWallResources(data, TextUtils.isEmpty(regionCode));
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                Log.i(TAG, "getChanRes onFail--> " + errorCode);
                // Codes 8087 and 8088 each map to their own string resource; any other code goes
                // through ErrorHelper.
                if (errorCode == 8087) {
                    ToastUtils.showFailResource(R.string.node_no_resources);
                } else if (errorCode == 8088) {
                    ToastUtils.showFailResource(R.string.tvms_resources_empty);
                }
                else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                }
                LoadingManager.dismiss();

            }
        });
    }

    @Override
    public void inputChannel(String keyword) {
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        dataSource.searchWallResources(keyword, new ItemListener<List<JNIWallResource>>() {

            @Override
            public void onResult(List<JNIWallResource> data) {
                view.showChannelList(data);
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                if (errorCode == 8088) {
                    ToastUtils.showFailResource(R.string.tvms_resources_empty);
                }
                else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                }
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void startWindowPlayback(final PlaybackWindow window, JNIWallResource channel,
            final int recordsId) {
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // With no window loaded yet, this only reloads it from the stored nodeId and windowIndex
        // and returns; the caller has to start playback again afterwards.
        if (currentWindow == null) {
            setWindowIndex(nodeId, windowIndex);
            LoadingManager.dismiss();
            return;
        }

        // Each new session begins at speed 4, inside the 1 to 16 range that changeSpeed enforces,
        // and any running timer is closed.
        playSpeed = 4;
        closeTimer();
        resumePanel(window);
        // cycleInfo and resourceName are set before startPlaybackTask because the task reads
        // resourceName and the records callback checks the cycleInfo field.
        cycleInfo = new JNICycleInfo(channel);
        resourceName = channel.name;
        // The start time comes from the date last given to selectDate.
        final JNITimeSeg seq = new JNITimeSeg(playbackTime);
        startPlaybackTask(window, channel.kbCode, seq, currentWindow, cycleInfo, recordsId, 0);
    }

    @Override
    public int getSelectedWindow() {
        // only the first stored window is looked at
        Iterator<Integer> iterator = windowStates.keySet().iterator();
        if (iterator.hasNext()) {
            Integer index = iterator.next();
            if (windowStates.get(index).currentIndex != 1) {
                return index.intValue();
            }
        }
        return -1;
    }

    @Override
    public void setPlaybackState(int state) {
        playState = state;
    }


    /**
     * process change play speed <br>
     * 
     * @param command
     *            6 slows down, 5 speeds up, 3 pauses playback
     */
    @Override
    public void changeSpeed(final int command) {
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // Example: at speed 1 a slow-down (6), or at 16 a speed-up (5), only shows the speed label
        // and sends nothing.
        if ((command == 6 && playSpeed == 1)
                || (command == 5 && playSpeed == 16)) {
            showSpeedLabel();

            // speed is already at its limit, do nothing
            LoadingManager.dismiss();
            return;
        }

        // Kept so that a failed pause can restore the state shown before it.
        final int previousState = playState;
        if (command == 3) { // pause playback
            playState = 3;
            // The schedule stored for the current window, if any, records the pause; the state is
            // shown as paused before the device answers.
            CycleSchedule schedule = windowStates.get(currentWindow.currentIndex);
            if (schedule != null) {
                schedule.currentIndex = playState;
            }
            view.updatePlayState(playState);
        }

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // The command goes to the device for the current window's winId and index; the
                    // last argument is 0.
                    result = AppState.getInstance().getBusiness()
                            .windowPlaybackCtrl(currentWindow.winId, currentWindow.currentIndex,
                                    command, 0);

                    AppLog.logInfoPair("windowPlaybackCtrl ", "playCmd: " + command + " res: "
                            + result);
                    // A nonzero result leaves ctrlSucceeded as it was, but onFinished does not
                    // read it in that case.
                    if (result != 0) {
                        return;
                    }
                    // 非内解码设备
                    if (!localDecode) {
                        ctrlSucceeded = true;
                        return;
                    }

                    // For the local player the slow-down command 6 is passed as 2; other commands
                    // are passed unchanged.
                    if (command == 6) {
                        ctrlSucceeded = view.getPlayWindow().getController()
                                .controlPlayer(2);
                    }
                    else {
                        ctrlSucceeded = view.getPlayWindow().getController()
                                .controlPlayer(command);
                    }
                } catch (Exception e) {
                    // Exceptions become an error code, so onFinished reports them like a failed
                    // command.
                    result = ErrorHelper.getErrCode(e);
                }

            }

            @Override
            public void onFinished() {
                LoadingManager.dismiss();
                if (result == 0) {
                    if (ctrlSucceeded) {
                        // Speed changes only after both the device and the player confirm;
                        // stepSpeed(true) steps faster and stepSpeed(false) slower.
                        if (command == 6) {
                            playSpeed = stepSpeed(false);
                            showSpeedLabel();
                        }
                        else if (command == 5) {
                            playSpeed = stepSpeed(true);
                            showSpeedLabel();
                        }
                        else if (command == 3) {
                            // A confirmed pause sets window mode 2 and closes the timer.
                            view.getPlayWindow().setWindowMode(2);
                            closeTimer();
                        }
                    }
                    else {
                        if (command == 6) {
                            ToastUtils.showFailResource(R.string.slow_fail);
                        }
                        else if (command == 5) {
                            ToastUtils.showFailResource(R.string.fast_fail);
                        }
                        else if (command == 3) {
                            ToastUtils.showFailResource(R.string.pause_fail);
                            // Only the pause changed state before confirmation, so only it needs
                            // to be undone.
                            revertPause(previousState);
                        }
                    }
                }
                else {

                    ToastUtils.showFail(ErrorHelper.getErrMessage(result));
                    if (command == 3) {
                        revertPause(previousState);
                    }
                }
            }
        });
    }

    /**
     * Restores playState and the current window's stored schedule to the state before the pause,
     * and refreshes the view.
     */
    private void revertPause(int state) {
        playState = state;
        CycleSchedule schedule = windowStates.get(currentWindow.currentIndex);
        if (schedule != null) {
            schedule.currentIndex = state;
        }
        view.updatePlayState(playState);
    }

    @Override
    public int getPlaybackState() {
        return playState;
    }

    @Override
    public void seekByDate(PlaybackWindow window, Calendar time, boolean mouseClick) {

        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
        // A time outside every segment stops here. When records exist, the view's current time is
        // cleared; with no records the view is left unchanged.
        RecordSegment record = findRecord(time);
        if (record == null) {
            LoadingManager.dismiss();
            if (!ListUtils.isEmpty(segments)) {
                view.showCurrentTime(null);
            }
            return;
        }

        Calendar endTime = getEndTime();
        if (endTime == null) {
            LoadingManager.dismiss();
            return;
        }
        // The segment runs from the chosen time to the latest end over all records, not to the end
        // of the found record. Example: records 08:00–08:20 and 09:00–09:30 with a seek to 08:10
        // give 08:10–09:30.
        JNITimeSeg seg = new JNITimeSeg(time, endTime);
        closeTimer();
        // mouseClick is the forward flag (true is command 1, false is 2). cycleInfo is set
        // together with segments in this class, so a found record means it is present.
        playSegment(seg, cycleInfo.chan, currentWindow, cycleInfo, mouseClick);
    }

    @Override
    public void selectDate(Calendar selectDate) {
        // Only stores the date; it takes effect on the next startWindowPlayback, not on a running
        // session.
        playbackTime = selectDate;
    }

    @Override
    public void setWindowIndex(final int nodeId, final int windowIndex) {
        // Both values are stored before the network check so that startWindowPlayback can retry
        // with them later.
        IsmcBackPresenter.this.nodeId = nodeId;
        IsmcBackPresenter.this.windowIndex = windowIndex;
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        dataSource.queryCycleInfo(nodeId, new ItemListener<VideoWinStruct>() {

            @Override
            public void onResult(VideoWinStruct data) {
                LoadingManager.dismiss();
                currentWindow = data;
                // A null window only warns. Otherwise switchWindow runs, which does nothing if the
                // loaded window's currentIndex already equals windowIndex.
                if (currentWindow == null) {
                    ToastUtils.showWarnResource(R.string.err_jni_operation_fail);
                }
                else {
                    switchWindow(windowIndex);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
            }
        });


    }

    @Override
    public void stopPlayback() {
        if(!NetUtils.isNetworkConnected())
        {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }
            AsyncRunner.execute(new TaskCallback() {
                int result = -1;

                @Override
                public void runInBackground() {
                    try {
                        result = AppState
                                .getInstance()
                                .getBusiness()
                                .windowPlaybackCtrl(currentWindow.winId, currentWindow.currentIndex,
                                        2, 0);
                        AppLog.logInfoPair("stopPlayback ", " result: " + result);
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
                    resetPlayback(true);
                }
            });
    }

}
