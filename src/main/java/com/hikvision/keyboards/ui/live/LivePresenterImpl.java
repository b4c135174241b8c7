/*
 * Drives a live-preview screen built from a main window host and an optional second host, whose
 * selected window is kept in step for recording, talk and cycle state. Channel streams and group
 * cycles are started and stopped by AsyncTasks on TaskExecutor's executor. Each running cycle task
 * is kept in cycleTasks by window index and group id, so release, stopCycleTask and stopAll can
 * find and stop it later. Recording, voice talk, capture, stream info and PTZ mostly go through
 * LiveController with ItemListener callbacks. stop() saves the window layout to AppState and
 * start() replays it, and most exit paths dismiss the shared LoadingManager indicator.
 */
package com.hikvision.keyboards.ui.live;

import android.os.AsyncTask;
import android.util.Log;

import app.model.WindowSpec;
import app.model.UserRecord;
import app.preview.DecodeInfo;
import app.preview.PreviewWindow;
import app.task.LoadingIndicatorTask;
import app.task.PreviewCycleTask;
import app.task.StartPlayTask;
import app.task.StopPlayTask;
import app.task.TaskExecutor;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.KeyInfoFactory;
import app.util.ListUtils;
import app.util.NetUtils;
import app.util.TaskCallback;
import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.AudioTalkManager;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps state shared by all its methods. cycleTasks is a list of 16 maps from group id to cycle
 * task, one map per window index. The two window hosts are held alongside it. slaveWindow is the
 * second host's selected window as last stored by any method. windowCount is passed to every start
 * task it builds. It also holds the toolbar listener and the last LoadingIndicatorTask. A window
 * index outside 0 to 15 makes any cycleTasks lookup throw IndexOutOfBoundsException.
 */
public class LivePresenterImpl implements LivePresenter{

    /**
     * 轮询信息
     */
    private List<HashMap<Integer, PreviewCycleTask>> cycleTasks;

    /**
     * 窗口容器
     */
    private LiveWindowHost mainView, secondView;

    /**
     * 窗口容器内的窗口
     */
    private PreviewWindow slaveWindow = null;

    /**
     * 窗口数量
     */
    private int windowCount;

    /**
     * Created in the constructor and never reassigned. Capture, PTZ, stream info, voice talk and
     * most recording calls go through it and report back through an ItemListener.
     */
    private LiveController liveService;

    /**
     * Optional: every use is null-checked, so recording and talk still work without a toolbar
     * listener and only the toolbar state stays unchanged.
     */
    private ToolbarStateListener listener;
    /**
     * Kept so toggleFullscreen can cancel the previous indicator task before it starts a new one;
     * it is null until the first call.
     */
    private LoadingIndicatorTask refreshTask;

    public LivePresenterImpl(LiveWindowHost mainWindowView, LiveWindowHost decWindowView) {
        // One empty map is added per index 0 to 15 up front, so later code can call get(index).put
        // or get(index).get without creating maps. The second host may be null here and bound
        // later through bindWindowHost.
        cycleTasks = new ArrayList<>();
        this.mainView = mainWindowView;
        this.secondView = decWindowView;
        this.liveService = new LiveControllerImpl();

        for (int i = 0; i < 16; i++) {
            cycleTasks.add(new HashMap<Integer, PreviewCycleTask>());
        }
    }


    /**
     * 获取到轮询列表内的首个轮询编号
     */
    private int firstGroupId() {
        // Returns the id of the first group in AppState's list whatever its member count, or -1
        // for an empty list. startCycle uses this for a -1 request and rejects any result not
        // above 0.
        ArrayList<ChannelGroup> groupList = AppState.getInstance().getGroups();
        int itemCount = groupList.size();
        if (itemCount > 0) {
            return groupList.get(0).getGroupId();
        }
        return -1;
    }

    /**
     * 获取到通道列表内的最后一个通道编号
     */
    private int lastChannelId() {
        // Used by switchPrevNext when a mode 0 window has no current channel and prev is pressed;
        // with channels 3, 5 and 8 it returns 8.
        ArrayList<InputChannel> channelList = AppState.getInstance().getChannels();
        int channelCount = channelList.size();
        // Returns -1 for an empty list, which playChannel treats as "first channel".
        if (channelCount == 0) {
            return -1;
        }

        return channelList.get(channelCount - 1).getChanId();
    }

    /**
     * 根据给定的通道编号，得到相邻（前一个、后一个）的通道编号
     */
    private int nextChannelId(int extraChanId, boolean isPrev) {
        // Steps through AppState's channel list with wrap-around. With channels 3, 5 and 8, next
        // of 5 gives 8, next of 8 gives 3 and prev of 3 gives 8. An id not in the list gives the
        // first channel for next and the last for prev, so for 4 next gives 3 and prev gives 8. An
        // empty list gives -1.
        ArrayList<InputChannel> channelList = AppState.getInstance().getChannels();
        int itemCount = channelList.size();
        if (itemCount == 0) {
            return -1;
        }

        int chanId = extraChanId;
        int i;
        if (isPrev) {
            for (i = 0; i < itemCount; i++) {
                if (chanId == channelList.get(i).getChanId()) {
                    if (i == 0) {
                        return channelList.get(itemCount - 1).getChanId();
                    } else {
                        return channelList.get(i - 1).getChanId();
                    }
                }
            }

            // A loop that ends without a match leaves i equal to itemCount, so this picks the last
            // channel for an unknown id.
            if (i >= itemCount) {
                return channelList.get(itemCount - 1).getChanId();
            }
        } else {
            for (i = 0; i < itemCount; i++) {
                if (chanId == channelList.get(i).getChanId()) {
                    if (i < (itemCount - 1)) {
                        return channelList.get(i + 1).getChanId();
                    } else {
                        return channelList.get(0).getChanId();
                    }
                }
            }

            // 如果没有对应的ID时，返回首个通道编号
            if (i >= itemCount) {
                return channelList.get(0).getChanId();
            }
        }

        return chanId;
    }

    /**
     * 根据给定的轮询编号，得到相邻（前一个、后一个）的轮询编号
     */
    private int nextGroupId(int extraGroupId, boolean isPrev) {
        // Moves to the neighbouring group that has at least one member (getCount() > 0), wrapping
        // around and skipping empty groups. With group 1 (2 members), group 2 (none) and group 3
        // (4 members), next from 1 skips 2 and gives 3, next from 3 wraps to 1, and prev from 1
        // wraps to 3. If no other group has members, the given id comes back unchanged. An empty
        // list gives -1.
        ArrayList<ChannelGroup> groupList = AppState.getInstance().getGroups();
        int itemCount = groupList.size();
        if (itemCount == 0) {
            return -1;
        }
        int id = extraGroupId;
        int startPos = -1;
        // startPos stays -1 when the id is not in the list; both branches below depend on that
        // value.
        for (int i = 0; i < itemCount; i++) {
            if (id == groupList.get(i).getGroupId()) {
                startPos = i;
                break;
            }
        }
        if (isPrev) {
            // For an unknown id startPos becomes itemCount, so the first loop scans the whole list
            // from the end and the wrap loop below runs zero times.
            if (startPos < 0) {
                startPos = itemCount;
            }
            for (int i = startPos - 1; i >= 0; i--) {
                if (groupList.get(i).getCount() > 0) {
                    return groupList.get(i).getGroupId();
                }
            }

            // Wrap-around half: scans from the end of the list back down to the starting group,
            // not including it.
            for (int i = itemCount - 1; i > startPos; i--) {
                if (groupList.get(i).getCount() > 0) {
                    return groupList.get(i).getGroupId();
                }
            }
        } else {
            // An unknown id (startPos -1) makes this loop scan the whole list from index 0, and
            // the wrap loop below then runs zero times.
            for (int i = startPos + 1; i < itemCount; i++) {
                if (groupList.get(i).getCount() > 0) {
                    return groupList.get(i).getGroupId();
                }
            }

            for (int i = 0; i < startPos; i++) {
                if (groupList.get(i).getCount() > 0) {
                    return groupList.get(i).getGroupId();
                }
            }
        }

        return id;
    }

    /**
     * 判断轮询编号是否有效
     *
     * @return 如果轮询编号无效，则返回true,否则false
     */
    private boolean isInvalidGroup(int groupId) {
        // Any id other than 0 is invalid when AppState has no such group or the group has no
        // members. This is the same test startCycle applies before it starts a cycle, so a group
        // passing here is accepted there.
        if (groupId == 0) {
            return false;
        }

        ChannelGroup presetInfo = AppState.getInstance().findGroupById(groupId);
        if (presetInfo == null) {
            return true;
        }

        if (presetInfo.getCount() <= 0) {
            return true;
        }

        return false;
    }

    /**
     * 开启轮询
     */
    private void startCyclePlay(final PreviewWindow playWindow, final PreviewWindow decodeWindow, int groupId) {
        // Restore path used by start() for a saved cycling window. Unlike startCycle, it works on
        // the given window rather than the selected one, shows no toast for a missing group, and
        // starts the task at once without a delay. A null window only dismisses the indicator.
        if (playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        // Group 0 calls release(), which acts on the main host's currently selected window, not on
        // playWindow.
        if (groupId == 0) {
            release();
            return;
        }

        // Mode 2 is the cycling mode, with getRetryCount() holding the group id. The same group is
        // left running, while a different one is first released through release(), again on the
        // selected window.
        if (playWindow.getMode() == 2) {
            if (playWindow.getRetryCount() == groupId) {
                CallerLog.logInfoSimple("startCyclePlay the group is cycle --> ");
                LoadingManager.dismiss();
                return;
            } else {
                release();
            }
        }

        ChannelGroup presetInfo = AppState.getInstance().findGroupById(groupId);
        if (presetInfo == null || presetInfo.getCount() <= 0) {
            CallerLog.logInfoCaller("startCyclePlay the group is null --> ");
            LoadingManager.dismiss();
            return;
        }

        // An operation log entry is written only when a device matches the current user.
        UserRecord deviceInfo = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
        if (deviceInfo != null) {
            AppState.getInstance().getBusiness().writeLog(3, 88, deviceInfo.getName(), OperationDescriber.describeOperation(23, groupId + ""));
        }

        // The task receives both windows and the current windowCount. It runs on TaskExecutor's
        // executor, not on AsyncTask's default one.
        AsyncTask<Void, Void, Boolean> cycleTask = new PreviewCycleTask(playWindow, decodeWindow, presetInfo, windowCount);
        cycleTask.executeOnExecutor(TaskExecutor.getExecutor());

        // Registering under the window index and group id lets release, stopCycleTask and stopAll
        // find and stop this task. A later task for the same window and group replaces this map
        // entry.
        cycleTasks.get(playWindow.getWindowIndex()).put(presetInfo.getGroupId(), (PreviewCycleTask) cycleTask);
        LoadingManager.dismiss();
    }

    /**
     * 开始播放
     */
    private void startPlay(final PreviewWindow playWindow, final PreviewWindow decodeWindow, int chanId) {
        // Restore path used by start() for a saved channel window. Checks run in order: network,
        // null window, busy window. Each failure dismisses the indicator and returns.
        CallerLog.logInfoLocated("chanId --> " + chanId);

        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        // A window whose play task is still working refuses to start.
        if (playWindow.isThreadWorking()) {
            CallerLog.logInfoCaller("startPlay win is thread working --> ");
            LoadingManager.dismiss();
            return;
        }

        CallerLog.logInfo("startPlay window index --> " + playWindow.getWindowIndex());

        // A cycling window is released before a channel starts; release() acts on the main host's
        // selected window.
        if (playWindow.getMode() == 2) {
            release();
        }

        // Recording and voice talk on the window are stopped before its stream is replaced, each
        // through its own callback-based stop call.
        if (playWindow.isRecording()) {
            stopRecord(playWindow);
        }

        if (playWindow.isVoiceTalking()) {
            stopVoiceTalk(playWindow);
        }

        // Only positive channel ids start a stream. 0 or a negative id stops the selected window
        // through stopPlayWindow.
        if (chanId > 0) {
            // The final true argument is the one difference from the StartPlayTask built in
            // playChannel, which passes false. The task is handed to TaskExecutor.getWithTimeout
            // with a 16000 ms limit.
            StartPlayTask task = new StartPlayTask(chanId, playWindow, decodeWindow, windowCount, true);
            task.executeOnExecutor(TaskExecutor.getExecutor());
            TaskExecutor.getWithTimeout(16000, task);
        } else {
            stopPlayWindow();
        }
    }

    /**
     * 停止轮询任务
     */
    private void stopCycleTask() {
        // Stops the selected window's cycle task and removes its registration. It changes neither
        // the window's mode nor its fullscreen flag, and on success it leaves the indicator up.
        // Its only caller is startCycle, whose delayed onFinished dismisses the indicator.
        PreviewWindow playWindow = mainView.getSelectedWindow();
        if (playWindow == null || playWindow.getMode() != 2) {
            LoadingManager.dismiss();
            return;
        }

        // While mode is 2, getRetryCount() holds the group id, which is the key the task was
        // registered under.
        int taskGroupId = playWindow.getRetryCount();
        PreviewCycleTask cycleTask = cycleTasks.get(playWindow.getWindowIndex()).get(taskGroupId);
        if (cycleTask == null) {
            LoadingManager.dismiss();
            return;
        }

        cycleTask.stopCycle();
        CallerLog.logInfo("stopOneCycleTask is run --> ");

        cycleTasks.get(playWindow.getWindowIndex()).remove(taskGroupId);
    }

    /**
     * Restores the layout saved by stop(). A saved layout's mode gives both the host layout and
     * the window count. Without one, a single-window layout is set and windowCount becomes 1.
     */
    @Override
    public void start() {
        WindowLayout layout = AppState.getInstance().getLiveView();
        int winSum = 1;
        if (layout != null) {
            winSum = layout.getMode();
            CallerLog.logInfoSimple("start windowCount --> " + winSum);
            mainView.setWindowLayout(winSum, false);

            final WindowLayout previewView = layout;
            // Streams are started in onFinished, after a 500 ms background sleep that follows
            // setWindowLayout. setWindowCount(winSum) below has already run by then, so the tasks
            // see the restored window count.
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
                    PreviewWindow playWindow, decodeWindow;
                    int groupId, chanId;
                    // Each saved entry's channel field, minus one, indexes both hosts' window
                    // lists. enabled true restores a group cycle from the mode field, and false
                    // restores a channel stream from the stream field.
                    for (LiveWindowState win : previewView.getWindows()) {
                        if (secondView != null) {
                            playWindow = mainView.getWindows().get(win.channel - 1);
                            decodeWindow = secondView.getWindows().get(win.channel - 1);
                        } else {
                            playWindow = mainView.getWindows().get(win.channel - 1);
                            decodeWindow = null;
                        }

                        if (win.enabled) {
                            groupId = win.mode;
                            CallerLog.logInfoSimple("start groupId --> " + groupId);
                            startCyclePlay(playWindow, decodeWindow, groupId);
                        } else {
                            chanId = win.stream;
                            startPlay(playWindow, decodeWindow, chanId);
                        }
                    }
                }
            });
        } else {
            mainView.setWindowLayout(1, false);
        }

        setWindowCount(winSum);
    }

    /**
     * The saved layout's mode is the current windowCount, which the next start() passes to both
     * setWindowLayout and setWindowCount.
     */
    @Override
    public void stop() {
        WindowLayout layout = new WindowLayout();
        // Cleared so the saved list holds only the entries added in the loop below.
        layout.getWindows().clear();
        layout.setMode(windowCount);

        LiveWindowState winSetting;
        ArrayList<PreviewWindow> windows = mainView.getWindows();
        // Only playing windows are saved. A cycling window saves its group id with enabled =
        // true, and any other window saves its channel from getRow() with enabled = false. start()
        // reads these fields back the same way. Every window's decoder is marked released whether
        // or not it was saved.
        for (PreviewWindow win : windows) {
            if (win.isPlaying()) {
                winSetting = new LiveWindowState();
                int winMode = win.getMode();
                if (winMode == 2) {
                    winSetting.enabled = true;
                    winSetting.mode = win.getRetryCount();
                } else {
                    winSetting.stream = win.getRow();
                    winSetting.enabled = false;
                }
                winSetting.channel = win.getWindowIndex();
                layout.getWindows().add(winSetting);
            }
            win.getDecoder().setPaused(true);
        }
        AppState.getInstance().setLiveView(layout);
        // The layout is saved before stopAll(false) stops all windows, so the modes read
        // above are still the live ones.
        stopAll(false);
    }

    /**
     * Stores the value as the window count. That count is passed to each StartPlayTask and
     * PreviewCycleTask built afterwards, and changeLayout and start() keep it in step with the
     * host's layout.
     */
    @Override
    public void setWindowCount(int windowIndex) {
        this.windowCount = windowIndex;
    }

    /**
     * Checks run in order: network, a playing window, and a window that is not cycling. Each
     * failure dismisses the indicator and returns.
     */
    @Override
    public void restartRecord(PreviewWindow window) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (window == null || !window.isPlaying()) {
            LoadingManager.dismiss();
            return;
        }

        if (window.getMode() == 2) {
            ToastUtils.showWarnResource(R.string.hint_cycle_record_nosupport);
            LoadingManager.dismiss();
            return;
        }

        final PreviewWindow playWindow = window;
        // slaveWindow is a shared field. It is read here, but the callbacks below use whatever the
        // field holds when they run, and other methods reassign it.
        if (secondView != null) {
            slaveWindow = secondView.getSelectedWindow();
        }

        // This works as stop-then-start: startRecord runs only after stopRecord succeeds, and a
        // failed stop only dismisses the indicator. Cycling windows are rejected beforehand.
        liveService.stopRecord(new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                liveService.startRecord(playWindow.getDevice(), playWindow.getColumn(), playWindow.getSessionId(), new ItemListener<Integer>() {
                    @Override
                    public void onFailure(int errorCode) {
                        if (listener != null) {
                            listener.setRecordState(false);
                        }
                        ToastUtils.showWarn(ErrorHelper.getErrMessage(errorCode));

                        playWindow.setRecording(false);

                        if (slaveWindow != null) {
                            slaveWindow.setRecording(false);
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onResult(Integer result) {
                        if (listener != null) {
                            listener.setRecordState(true);
                        }

                        ToastUtils.showSuccessResource(R.string.record_start);

                        playWindow.getView().showRecordIcon();
                        playWindow.setRecording(true);

                        if (slaveWindow != null) {
                            slaveWindow.getView().showRecordIcon();
                            slaveWindow.setRecording(true);
                        }
                        LoadingManager.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public int getPlayStatus() {
        // Returns the selected window's mode, or 0 when nothing is selected, so callers see no
        // selection the same as mode 0.
        PreviewWindow playWindow = mainView.getSelectedWindow();

        if (playWindow == null) {
            return 0;
        }

        return playWindow.getMode();
    }

    @Override
    public PreviewWindow getSelectedWindow() {
        return mainView.getSelectedWindow();
    }

    @Override
    public void bindWindowHost(LiveWindowHost decodeWindowHost) {
        // Can be replaced at any time. Every method checks secondView for null when it runs, so
        // binding a host, or passing null, takes effect at each method's next call.
        this.secondView = decodeWindowHost;
    }

    @Override
    public void ptzControl(WindowSpec window) {
        // Commands go only to a selected, playing, non-cycling window. The WindowSpec's row,
        // rowSpan, colSpan and flags are passed to liveService as they are. Both callbacks are
        // empty, so a failure is neither shown nor logged here.
        PreviewWindow playWindow = mainView.getSelectedWindow();
        if (playWindow == null || !playWindow.isPlaying() || playWindow.getMode() == 2) {
            CallerLog.logInfoSimple("playWindow is null ");
            return;
        }

        if (window == null) {
            CallerLog.logInfoSimple("ptzInfo is null ");
            return;
        }

        liveService.ptzControl(window.row, window.rowSpan, window.colSpan, window.flags, new ItemListener() {
            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    public void startVoiceTalk(final PreviewWindow window) {
        // Checks run in order: network, a playing window, and a window that is not cycling. The
        // last two show a hint toast as well as dismissing the indicator.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;

        }

        if (window == null || !window.isPlaying()) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            return;
        }

        if (window.getMode() == 2) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.hint_cycle_talk_nosupport);
            return;
        }

        // windows and windowList are fields of this callback object, read from the main host when
        // it is created, before any background work runs.
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;
            ArrayList<PreviewWindow> windows = mainView.getWindows();
            ArrayList<PreviewWindow> windowList = mainView.getWindowList();

            @Override
            public void runInBackground() {
                // Voice talk is checked on every window, and isVoiceTalking() marks a talking window.
                // AudioTalkManager.stopTalk() is called for each such window. A window's flag is
                // cleared only when stopTalk returns 0, and an exception is mapped to an error
                // code through ErrorHelper. windowList is indexed in step with windows.
                for (int i = 0; i < windows.size(); i++) {
                    if (windows.get(i).isVoiceTalking()) {
                        try {
                            result = AudioTalkManager.getInstance().stopTalk();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = ErrorHelper.getErrCode(e);
                        }

                        if (result == 0) {
                            windows.get(i).setVoiceTalking(false);
                            if (!ListUtils.isEmpty(windowList)) {
                                windowList.get(i).setVoiceTalking(false);
                            }
                        }
                    }
                }

                // Pauses 3000 ms after the stop attempts and before the icon updates and the new
                // talk request in onFinished.
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // Counts windows that are not talking and hides their talk icons, mirroring the
                // change on windowList at the same index. With 4 windows where one stop failed,
                // idleWinNum is 3, so the indicator is dismissed before the new talk starts.
                int idleWinNum = 0;
                for (int i = 0; i < windows.size(); i++) {
                    if (!windows.get(i).isVoiceTalking()) {
                        windows.get(i).getView().hideTalkIcon();
                        windows.get(i).setVoiceTalking(false);
                        if (!ListUtils.isEmpty(windowList)) {
                            windowList.get(i).getView().hideTalkIcon();
                            windowList.get(i).setVoiceTalking(false);
                        }
                        idleWinNum++;
                    }
                }
                CallerLog.logInfo("startVoiceTalk idleWinNum --> " + idleWinNum);

                // The indicator is dismissed early only when some window is still talking, meaning
                // a stop failed. Otherwise it stays up until the startVoiceTalk callback dismisses
                // it. startVoiceTalk is called in both cases.
                if (idleWinNum != windows.size()) {
                    LoadingManager.dismiss();
                }

                // The new talk is started on the given window's device even when some earlier stop
                // failed.
                liveService.startVoiceTalk(window.getDevice(), new ItemListener<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        if (listener != null) {
                            listener.setVoiceTalkState(true);
                        }

                        ToastUtils.showSuccessResource(R.string.voice_talk_start);
                        window.getView().showTalkIcon();
                        window.setVoiceTalking(true);

                        // On success the second host's selected window is read again and marked as
                        // talking too.
                        if (secondView != null) {
                            slaveWindow = secondView.getSelectedWindow();
                            slaveWindow.getView().showTalkIcon();
                            slaveWindow.setVoiceTalking(true);
                        }
                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        if (listener != null) {
                            listener.setVoiceTalkState(false);
                        }
                        ToastUtils.showWarn(ErrorHelper.getErrMessage(errorCode));

                        // On failure only the given window's flag is cleared; its talk icon and
                        // the second host's window are left as they are.
                        window.setVoiceTalking(false);
                        LoadingManager.dismiss();
                    }
                });

            }
        });
    }

    @Override
    public void stopVoiceTalk(final PreviewWindow window) {
        // A null or non-playing window stops nothing. liveService.stopVoiceTalk takes no window or
        // device. On success the given window and, if bound, the second host's selected window are
        // cleared; on failure flags and icons stay as they were.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (window == null || !window.isPlaying()) {
            LoadingManager.dismiss();
            return;
        }

        liveService.stopVoiceTalk(new ItemListener<Integer>() {
            @Override
            public void onResult(Integer result) {
                ToastUtils.showSuccessResource(R.string.voice_talk_stop);
                if (listener != null) {
                    listener.setVoiceTalkState(false);
                }

                window.getView().hideTalkIcon();
                window.setVoiceTalking(false);

                if (secondView != null) {
                    slaveWindow = secondView.getSelectedWindow();
                    slaveWindow.getView().hideTalkIcon();
                    slaveWindow.setVoiceTalking(false);
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onFailure(int errorCode) {
                ToastUtils.showWarn(ErrorHelper.getErrMessage(errorCode));
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void setToolbarListener(ToolbarStateListener listener) {
        // May be null; every use checks it first.
        this.listener = listener;
    }

    @Override
    public void capture() {
        // Works on the main host's selected window only. Checks run in order: network, a playing
        // window, and a window that is not cycling. Each failure shows a toast and dismisses the
        // indicator.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PreviewWindow playWindow = mainView.getSelectedWindow();
        if (playWindow == null || !playWindow.isPlaying()) {
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
            return;
        }

        if (playWindow.getMode() == 2) {
            ToastUtils.showWarnResource(R.string.hint_cycle_capture_nosupport);
            LoadingManager.dismiss();
            return;
        }

        CallerLog.logInfoCaller("capturePicture getChanNo --> " + playWindow.getColumn());

        liveService.savePicture(playWindow.getDevice(), playWindow.getColumn(), new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                CallerLog.logInfo("capturePicture onFail errorCode --> " + errorCode);
                // Error code 8081 gets its own storage message, and any other code goes through
                // ErrorHelper. Both paths dismiss the indicator.
                if (errorCode == 8081) {
                    ToastUtils.showFailResource(R.string.storage_no_find);
                } else {
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                }
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                ToastUtils.showSuccessResource(R.string.hint_capture_succ);
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void startRecord(final PreviewWindow window) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;

        }

        if (window == null || !window.isPlaying()) {
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            LoadingManager.dismiss();
            return;
        }

        if (window.getMode() == 2) {
            ToastUtils.showWarnResource(R.string.hint_cycle_record_nosupport);
            LoadingManager.dismiss();
            return;
        }

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            ArrayList<PreviewWindow> windows = mainView.getWindows();
            ArrayList<PreviewWindow> windowList = mainView.getWindowList();

            @Override
            public void runInBackground() {
                for (int i = 0; i < windows.size(); i++) {
                    if (windows.get(i).isRecording()) {
                        try {
                            // Each recording window triggers the same stopRecord(2) call, which
                            // takes no window argument. A window is cleared only when that call
                            // returns 0, and a thrown exception becomes an error code through
                            // ErrorHelper.getErrCode.
                            result = AppState.getInstance().getBusiness().stopRecord(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = ErrorHelper.getErrCode(e);
                        }

                        if (result == 0) {
                            windows.get(i).setRecording(false);

                            if (!ListUtils.isEmpty(windowList)) {
                                windowList.get(i).setRecording(false);
                            }
                        }
                    }
                }

                // Pauses 3000 ms after the stop attempts and before onFinished updates icons and
                // starts the new recording.
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                int idleWinNum = 0;
                for (int i = 0; i < windows.size(); i++) {
                    if (!windows.get(i).isRecording()) {
                        windows.get(i).getView().hideRecordIcon();
                        windows.get(i).setRecording(false);
                        if (!ListUtils.isEmpty(windowList)) {
                            windowList.get(i).getView().hideRecordIcon();
                            windowList.get(i).setRecording(false);
                        }
                        idleWinNum++;
                    }
                }

                CallerLog.logInfo("startRecord idleWinNum --> " + idleWinNum);
                // The indicator is dismissed early only if some window is still marked as
                // recording. Otherwise the startRecord callback dismisses it.
                if (idleWinNum != windows.size()) {
                    LoadingManager.dismiss();
                }

                liveService.startRecord(window.getDevice(), window.getColumn(), window.getSessionId(), new ItemListener<Integer>() {
                    @Override
                    public void onFailure(int errorCode) {
                        if (listener != null) {
                            listener.setRecordState(false);
                        }
                        // Code 12 is replaced by 8004 before the message lookup, and any other
                        // code is looked up as it is.
                        ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode == 12 ? 8004 : errorCode));

                        window.setRecording(false);
                        window.getView().hideRecordIcon();

                        if (secondView != null) {
                            slaveWindow = secondView.getSelectedWindow();
                            slaveWindow.getView().hideRecordIcon();
                            slaveWindow.setRecording(false);
                        }

                        LoadingManager.dismiss();
                    }

                    @Override
                    public void onResult(Integer result) {
                        if (listener != null) {
                            listener.setRecordState(true);
                        }

                        ToastUtils.showSuccessResource(R.string.record_start);
                        window.getView().showRecordIcon();
                        window.setRecording(true);

                        if (secondView != null) {
                            slaveWindow = secondView.getSelectedWindow();
                            slaveWindow.getView().showRecordIcon();
                            slaveWindow.setRecording(true);
                        }

                        LoadingManager.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void stopRecord(PreviewWindow window) {
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if (window == null || !window.isPlaying()) {
            LoadingManager.dismiss();
            return;
        }

        final PreviewWindow playWindow = window;
        liveService.stopRecord(new ItemListener<Integer>() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtils.showWarn(ErrorHelper.getErrMessage(errorCode));
                LoadingManager.dismiss();
            }

            @Override
            public void onResult(Integer result) {
                ToastUtils.showSuccessResource(R.string.record_stop);
                if (listener != null) {
                    listener.setRecordState(false);
                }

                playWindow.getView().hideRecordIcon();
                playWindow.setRecording(false);

                if (secondView != null) {
                    slaveWindow = secondView.getSelectedWindow();
                    slaveWindow.getView().hideRecordIcon();
                    slaveWindow.setRecording(false);
                }
                LoadingManager.dismiss();
            }
        });
    }

    @Override
    public void switchPrevNext(boolean isPrev) {
        // Mode 0 first checks whether the window has a current channel (a non-zero row). Mode 1
        // always steps from the row. Mode 2 steps through groups. Any other mode does nothing, not
        // even dismissing the indicator.
        CallerLog.logInfoSimple("processNextPrev isPrev --> " + isPrev);

        PreviewWindow playWindow = mainView.getSelectedWindow();
        if (playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        int playStatus = playWindow.getMode();
        int chanId;
        int groupId;
        // In mode 0, a window with channel 0 has no current channel, so prev jumps to the last
        // channel and next to the first. An empty channel list yields -1, and playChannel then
        // tries the first channel and only dismisses the indicator.
        if (playStatus == 0) {
            if (playWindow.getRow() != 0) {
                chanId = playWindow.getRow();
                if (isPrev) {
                    chanId = nextChannelId(chanId, true);
                } else {
                    chanId = nextChannelId(chanId, false);
                }
            } else {
                if (isPrev) {
                    chanId = lastChannelId();
                } else {
                    chanId = firstChannelId();
                }
            }
            CallerLog.logInfo("processNextPrev chanId --> " + chanId);
            playChannel(chanId);
        } else if (playStatus == 1) {
            // In mode 1 the row is passed as it is. A row that is not in the channel list makes
            // nextChannelId return the first channel for next or the last for prev.
            chanId = playWindow.getRow();
            if (isPrev) {
                chanId = nextChannelId(chanId, true);
            } else {
                chanId = nextChannelId(chanId, false);
            }
            playChannel(chanId);
        } else if (playStatus == 2) {
            groupId = playWindow.getRetryCount();
            if (isPrev) {
                groupId = nextGroupId(groupId, true);
            } else {
                groupId = nextGroupId(groupId, false);
            }

            // nextGroupId already skips empty groups; one more call moves on from a group that is
            // gone (e.g. deleted by the web configuration). When no valid group is left the id
            // stays invalid (looping here never ended) and startCycle refuses it. Group 0 counts
            // as valid, and startCycle treats 0 as a request to stop the cycle.
            if (isInvalidGroup(groupId)) {
                groupId = nextGroupId(groupId, isPrev);
            }

            startCycle(groupId);
        }
    }

    @Override
    public void playGroup(int info) {
        PreviewWindow win = mainView.getSelectedWindow();
        if (win == null) {
            LoadingManager.dismiss();
            return;
        }
        // With no selected window only the indicator is dismissed. A window that is cycling outside
        // full screen refuses to start another group.
        int cycleStatus = win.getMode();
        if (cycleStatus == 2 && !win.isFullScreen()) {
            CallerLog.logInfoCaller("startOneCycle win isCycleWorking ");
            LoadingManager.dismiss();
            return;
        }

        final int groupId = info;
        // The single-window layout is set in onStart, then comes a 1000 ms pause, then startCycle
        // on the selected window. setWindowLayout is called directly, so, unlike changeLayout,
        // windowCount is not updated here.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                startCycle(groupId);
            }

            @Override
            public void onStart() {
                mainView.setWindowLayout(1, mainView.hasToolbar());
            }
        });

    }

    @Override
    public void stopAll(boolean isVisible) {
        // Walks every window in the main host and stops it according to its mode. When a second
        // host is bound, each window is paired with that host's window at the same index, so both
        // lists are expected to line up.
        PreviewWindow window;
        StopPlayTask stopTask;
        int windowMode;
        ArrayList<PreviewWindow> windows = mainView.getWindows();
        ArrayList<PreviewWindow> windowList = null;
        if (secondView != null) {
            windowList = secondView.getWindows();
        }

        for (int i = 0; i < windows.size(); i++) {
            windowMode = windows.get(i).getMode();
            // A cycling window with no registered task is skipped entirely, including the timeout
            // call below. One with a task has its cycle stopped and then a StopPlayTask run for
            // the window pair.
            if (windowMode == 2) {
                PreviewCycleTask cycleTask = cycleTasks.get(windows.get(i).getWindowIndex()).get(windows.get(i).getRetryCount());
                if (cycleTask == null) {
                    continue;
                }
                cycleTask.stopCycle();
                if (secondView != null) {
                    stopTask = new StopPlayTask(windows.get(i), windowList.get(i));
                } else {
                    stopTask = new StopPlayTask(windows.get(i), null);
                }
                stopTask.executeOnExecutor(TaskExecutor.getExecutor());
            } else if (windowMode != 1) {
                windows.get(i).getView().hideProgressBar();
                windows.get(i).getView().hideStatusBar();
                windows.get(i).getView().hideLiveSurface();
                windows.get(i).getView().showAddPreviewButton();
                windows.get(i).setVisible(false);
                windows.get(i).setThreadWorking(false);
                continue;
            } else {
                // With a second host, the recording and talk flags are read from its window at the
                // same index, and the stop calls are made with that window.
                if (secondView != null) {
                    if (windowList.get(i).isRecording()) {
                        stopRecord(windowList.get(i));
                    }
                    if (windowList.get(i).isVoiceTalking()) {
                        stopVoiceTalk(windowList.get(i));
                    }
                    stopTask = new StopPlayTask(windows.get(i), windowList.get(i));
                } else {
                    if (windows.get(i).isRecording()) {
                        stopRecord(windows.get(i));
                    }
                    if (windows.get(i).isVoiceTalking()) {
                        stopVoiceTalk(windows.get(i));
                    }
                    stopTask = new StopPlayTask(windows.get(i), null);
                }
                stopTask.executeOnExecutor(TaskExecutor.getExecutor());
            }
            // Reached only from the mode 1 and mode 2 branches, where stopTask has just been
            // assigned for this window.
            TaskExecutor.getWithTimeout(16000, stopTask);
        }
        // Screen-on is cancelled after the loop, however many windows were stopped.
        CustomApplication.getInstance().cancelKeepScreenOn();
    }

    /**
     * 窗口改变的回调
     */
    @Override
    public void onWindowChanged(int lastWinMode, int winMode) {
        // Only a shrink does work: windows from index winMode up to lastWinMode - 1 are no longer
        // shown and are stopped. Going from 4 to 1 stops indices 1, 2 and 3. An unchanged mode or
        // a growth returns without stopping anything.
        CallerLog.logInfoSimple("resetPlay lastWinMode --> " + lastWinMode + " , winMode --> " + winMode);

        // 如果新的视图模式小于之前的模式，则释放原窗口的播放器
        boolean isMore = lastWinMode != winMode;
        if (!isMore) {
            return;
        }

        if (lastWinMode > winMode) {
            PreviewWindow playWindow;
            for (int i = winMode; i < lastWinMode; i++) {
                playWindow = mainView.getWindows().get(i);

                // slaveWindow is reassigned for an index only when the second host exists and has
                // a window list.
                if (secondView != null && secondView.getWindowList() != null) {
                    slaveWindow = secondView.getWindowList().get(i);
                }

                if (playWindow.getMode() == 2) {
                    cycleTasks.get(playWindow.getWindowIndex()).get(playWindow.getRetryCount()).stopCycle();

                    // Final copies fix this iteration's window pair for the delayed callback,
                    // because slaveWindow is reassigned on the next iteration. The cycle is
                    // stopped at once, and the stream 100 ms later.
                    final PreviewWindow window = playWindow;
                    final PreviewWindow slave = slaveWindow;
                    AsyncRunner.execute(new TaskCallback() {
                        @Override
                        public void runInBackground() {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinished() {
                            new StopPlayTask(window, slave).executeOnExecutor(TaskExecutor.getExecutor());
                            window.setVisible(true);
                        }
                    });
                } else if (playWindow.getMode() == 1) {
                    // A channel window is stopped at once, and windows in other modes are left
                    // untouched.
                    new StopPlayTask(playWindow, slaveWindow).executeOnExecutor(TaskExecutor.getExecutor());
                    playWindow.setVisible(true);
                }
            }
        }
    }

    @Override
    public void release() {
        // Acts on the main host's selected window, not on a window passed in. A window that is not
        // cycling, or has no registered task, only dismisses the indicator.
        PreviewWindow window = mainView.getSelectedWindow();
        if (window == null || window.getMode() != 2) {
            LoadingManager.dismiss();
            return;
        }

        int groupId = window.getRetryCount();
        PreviewCycleTask task = cycleTasks.get(window.getWindowIndex()).get(groupId);
        if (task == null) {
            LoadingManager.dismiss();
            return;
        }
        task.stopCycle();
        CallerLog.logInfo("stopCyclePlay is run --> ");

        // Mode 1 makes later getMode() checks treat the window as a channel window rather than a
        // cycling one. The same mode and fullscreen change is applied to the second host's
        // selected window.
        window.setMode(1);
        cycleTasks.get(window.getWindowIndex()).remove(groupId);
        window.setFullScreen(false);

        if (secondView != null) {
            PreviewWindow localWindow = secondView.getSelectedWindow();
            localWindow.setMode(1);
            localWindow.setFullScreen(false);
        }
        LoadingManager.dismiss();
    }

    @Override
    public void fetchStreamInfo(final ItemListener<DecodeInfo> observer) {
        // The decoder of the chosen window is what liveService queries. On success the indicator
        // is left up and the result goes straight to the observer; a failure dismisses the
        // indicator before notifying the observer.
        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PreviewWindow playWindow;
        // A bound second host's selected window is preferred over the main one. Failures are
        // passed on to the observer.
        if (secondView != null) {
            playWindow = secondView.getSelectedWindow();
        } else {
            playWindow = mainView.getSelectedWindow();
        }

        if (playWindow == null || !playWindow.isPlaying()) {
            LoadingManager.dismiss();
            return;
        }

        liveService.fetchStreamInfo(playWindow.getDecoder(), new ItemListener<DecodeInfo>() {
            @Override
            public void onResult(DecodeInfo result) {
                observer.onResult(result);
            }

            @Override
            public void onFailure(int errorCode) {
                LoadingManager.dismiss();
                observer.onFailure(errorCode);
            }
        });
    }

    /**
     * Public entry used by switchPrevNext and playGroup to cycle a group on the selected window. 0
     * stops cycling through release(), and -1 picks the first group in AppState. Any other id must
     * name a group with members, else a warning toast is shown. With groups 4 and 7 in that order,
     * -1 becomes 4.
     */
    public void startCycle(int groupId) {
        PreviewWindow playWindow = mainView.getSelectedWindow();

        // slaveWindow is read here, but the PreviewCycleTask built in onStart receives whatever
        // the field holds at that moment.
        if (secondView != null) {
            slaveWindow = secondView.getSelectedWindow();
        }

        if (playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        if (groupId == 0) {
            CallerLog.logInfoLocated("startCyclePlay groupId == 0 --> ");
            release();
            return;
        } else if (groupId == -1) {
            groupId = firstGroupId();
            if (groupId <= 0) {
                LoadingManager.dismiss();
                return;
            }
        }

        ChannelGroup presetInfo = AppState.getInstance().findGroupById(groupId);
        if (presetInfo == null || presetInfo.getCount() <= 0) {
            CallerLog.logInfoCaller("startCyclePlay the group is null! ");
            ToastUtils.showWarnResource(R.string.hint_invalid_group);
            LoadingManager.dismiss();
            return;
        }

        int cycleStatus = playWindow.getMode();
        // A cycling window keeps running when asked for its own group, and refuses a different
        // group unless it is in full screen. In full screen the old task is stopped through
        // stopCycleTask first. A channel window only has recording and talk stopped here; its
        // stream is not stopped by this method.
        if (cycleStatus == 2) {
            if (playWindow.getRetryCount() == groupId) {
                CallerLog.logInfoSimple("startCyclePlay the group si cycling --> ");
                LoadingManager.dismiss();
                return;
            } else if (!playWindow.isFullScreen()) {
                Log.e("[APP]LivePresenter", "the group playWindow.isCycleWorking!");
                LoadingManager.dismiss();
                return;
            }
            stopCycleTask();
        } else if (cycleStatus == 1) {
            if (playWindow.isRecording()) {
                stopRecord(playWindow);
            }

            if (playWindow.isVoiceTalking()) {
                stopVoiceTalk(playWindow);
            }
        }

        final PreviewWindow window = playWindow;
        final ChannelGroup group = presetInfo;
        UserRecord deviceInfo = AppState.getInstance().findUserById(AppState.getInstance().getUserId());
        if (deviceInfo != null && deviceInfo != null) {
            AppState.getInstance().getBusiness().writeLog(3, 88, deviceInfo.getName(), OperationDescriber.describeOperation(23, groupId + ""));
        }

        // The cycle task starts in onStart, before the 1500 ms pause, so the pause only delays
        // dismissing the indicator.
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
                LoadingManager.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
                AsyncTask<Void, Void, Boolean> previewCycle = new PreviewCycleTask(window, slaveWindow, group, windowCount);
                previewCycle.executeOnExecutor(TaskExecutor.getExecutor());
                // The task is registered under the window index and group id that release(),
                // stopCycleTask() and stopAll() use to find it.
                cycleTasks.get(window.getWindowIndex()).put(group.getGroupId(), (PreviewCycleTask) previewCycle);
            }
        });
    }

    @Override
    public void playChannel(int chanId) {

        if (!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        PreviewWindow playWindow;
        PreviewWindow decodeWindow = null;
        if (secondView != null) {
            playWindow = mainView.getSelectedWindow();
            decodeWindow = secondView.getSelectedWindow();
        } else {
            playWindow = mainView.getSelectedWindow();
        }

        if (playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        // The isThreadWorking() gate applies only when starting a channel. A stop request still goes
        // through.
        if (chanId > 0 && playWindow.isThreadWorking()) {
            CallerLog.logInfo("startPlay chanId >0 and isThreadWorking ");
            LoadingManager.dismiss();
            return;
        }

        // A cycling window is released first, which stops and unregisters its cycle task and sets
        // its mode to 1.
        int playStatus = playWindow.getMode();
        if (playStatus == 2) {
            release();
        }

        if (playWindow.isRecording()) {
            stopRecord(playWindow);
        }

        if (playWindow.isVoiceTalking()) {
            stopVoiceTalk(playWindow);
        }

        CallerLog.logInfoSimple("startPlay win id --> " + playWindow.getWindowIndex());
        CallerLog.logInfoSimple("startPlay chanId id --> " + chanId);

        if (chanId > 0) {
            // Unlike startPlay, this uses the selected windows of both hosts and passes false as
            // the last argument. The task is handed to getWithTimeout with a 16000 ms limit.
            StartPlayTask task = new StartPlayTask(chanId, playWindow, decodeWindow, windowCount, false);
            task.executeOnExecutor(TaskExecutor.getExecutor());
            TaskExecutor.getWithTimeout(16000, task);
        } else {
            if (chanId == -1) {
                chanId = firstChannelId();
                if (chanId > 0) {
                    StartPlayTask task = new StartPlayTask(chanId, playWindow, decodeWindow, windowCount, false);
                    task.executeOnExecutor(TaskExecutor.getExecutor());
                    TaskExecutor.getWithTimeout(16000, task);
                } else {
                    LoadingManager.dismiss();
                    return;
                }
            } else {
                stopPlayWindow();
            }
        }
    }

    public void stopPlayWindow() {

        // With a second host bound, its selected window is stopped together with the main one. A
        // window that is not playing, or whose task is still working, only dismisses the
        // indicator.
        PreviewWindow playWindow = mainView.getSelectedWindow();
        PreviewWindow decodeWindow = null;
        if (secondView != null) {
            decodeWindow = secondView.getSelectedWindow();
        }

        if (playWindow == null || !playWindow.isPlaying()) {
            LoadingManager.dismiss();
            return;
        }

        if (playWindow.isThreadWorking()) {
            LoadingManager.dismiss();
            return;
        }

        if (playWindow.isRecording()) {
            stopRecord(playWindow);
        }

        if (playWindow.isVoiceTalking()) {
            stopVoiceTalk(playWindow);
        }

        // release() runs on the same selected window, so a cycle's task is stopped and
        // unregistered before the StopPlayTask is built.
        if (playWindow.getMode() == 2) {
            release();
        }

        // This stops the selected window's stream. The 1000 ms delay lets the
        // screen-on state be decided from the windows still playing. The screen is kept on
        // while at least one window plays, and released when none does.
        StopPlayTask task = new StopPlayTask(playWindow, decodeWindow);
        task.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(16000, task);

        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                // Counts windows still playing; for example, with 4 windows of which one still
                // plays, count is 1 and the screen stays on.
                ArrayList<PreviewWindow> windows = mainView.getWindows();
                int count = 0;
                for (PreviewWindow win : windows) {
                    if (win.isPlaying()) {
                        count++;
                    }
                }

                CustomApplication application = CustomApplication.getInstance();
                if (count > 0) {
                    application.keepScreenOn();
                } else {
                    application.cancelKeepScreenOn();
                }
            }
        });
    }

    @Override
    public void toggleFullscreen() {
        if (this.refreshTask != null && !this.refreshTask.isCancelled()) {
            this.refreshTask.cancel(true);
        }
        this.refreshTask = new LoadingIndicatorTask(mainView.getToolbarView());
        this.refreshTask.execute();
    }

    @Override
    public void changeLayout(int mode, boolean guard) {
        mainView.setWindowLayout(mode, guard);
        setWindowCount(mode);
    }

    @Override
    public int getWindowCount() {
        return windowCount;
    }

    @Override
    public void selectWindow(PreviewWindow window) {
        final PreviewWindow selectedWindow = window;
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                if (selectedWindow != null && selectedWindow.isPlaying() && selectedWindow.getMode() != 2) {
                    int chanNo = selectedWindow.getColumn();
                    CallerLog.logInfoSimple("setSelectedWin chanNo --> " + chanNo);

                    int result = AppState.getInstance().getBusiness().setOperateDevice(selectedWindow.getDevice(), chanNo);
                    Log.d("[APP]LivePresenter", "**** setPtzMode ret = " + result);
                } else {
                    AppState.getInstance().getBusiness().setOperateDevice(null, 0);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void controlPtz(int cmdResId, int value, int stopByRelease) {
        PreviewWindow playWindow = mainView.getSelectedWindow();
        if (playWindow == null || !playWindow.isPlaying() || playWindow.getMode() == 2) {
            return;
        }

        final int keyCode = cmdResId;
        final int finalVal = value;
        WindowSpec ptzInfo = KeyInfoFactory.createKeyInfo(cmdResId, value, stopByRelease);
        if (ptzInfo != null) {
            liveService.ptzControl(ptzInfo.row, ptzInfo.col, 0, 0, new ItemListener() {
                @Override
                public void onResult(Object result) {

                    // On success the main host is told the command id and value through
                    // onSizeChanged; a failure shows a toast instead.
                    mainView.onSizeChanged(keyCode, finalVal);
                }

                @Override
                public void onFailure(int errorCode) {
                    CallerLog.logInfoCaller("ptz ctrl native ret --> " + errorCode);
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errorCode));
                }
            });
        }
    }

    /**
     * 获取到摄像头列表内的第一个通道编号
     */
    private int firstChannelId() {
        // Returns the first channel's id, or -1 for an empty list. playChannel calls this for a -1
        // request and only dismisses the indicator when the result is not above 0.
        ArrayList<InputChannel> channelList = AppState.getInstance().getChannels();
        int count = channelList.size();
        if (count == 0) {
            return -1;
        }

        return channelList.get(0).getChanId();
    }
}
