/*
 * Works out what the full-screen window should play and starts or stops it through background
 * tasks. A window runs in one of three modes read from getMode: 0 and 1 play a single channel, and
 * 2 cycles through a channel group. Next and previous requests walk the channel or group lists
 * held in AppState, wrapping at the ends and skipping empty groups. Cycle tasks are recorded per
 * window index and group id so that stopPlay can find and stop them later. Outcomes reach the user
 * through LoadingManager and toasts, and reach the screen through FullScreenView.
 */
package com.hikvision.keyboards.ui.live.fullscreen;

import android.hikvision.padsdk.JNIDevObj;
import android.util.Log;

import app.model.WindowSpec;
import app.preview.PlayParams;
import app.preview.PreviewWindow;
import app.wall.model.ChannelGroup;
import app.wall.model.InputChannel;
import app.task.PreviewCycleTask;
import app.task.StartPlayTask;
import app.task.StopPlayTask;
import app.task.TaskExecutor;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.KeyInfoFactory;
import app.util.NetUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FullScreenPresenter {
    private static final String TAG = "[APP]FullScrPresenter";

    private FullScreenView view;
    private LiveControl liveControl;
    /**
     * Holds one map per window index (16 slots, filled in the constructor), each keyed by group
     * id. Starting a cycle on a group already in the map replaces the stored task.
     */
    private List<HashMap<Integer, PreviewCycleTask>> cyclePlayTasks;

    /**
     * The number of milliseconds given to TaskExecutor.getWithTimeout for every start and stop
     * task.
     */
    private static int taskTimeout = 16000;

    public FullScreenPresenter(FullScreenView view) {
        this.cyclePlayTasks = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            HashMap<Integer, PreviewCycleTask> map = new HashMap<>();
            cyclePlayTasks.add(map);
        }
        this.view = view;
        this.liveControl = new LiveControlImpl();
    }

    /**
     * Both end helpers return -1 when AppState has no channels; otherwise they return the id of
     * the first or last entry.
     */
    private int firstChannelId() {
        ArrayList<InputChannel> inChanList = AppState.getInstance().getChannels();
        int size = inChanList.size();

        if(size == 0) {
            return -1;
        }

        return inChanList.get(0).getChanId();
    }

    private int lastChannelId() {
        ArrayList<InputChannel> inChanList = AppState.getInstance().getChannels();
        int size = inChanList.size();

        if(inChanList.size() == 0) {
            return -1;
        }

        return inChanList.get(size-1).getChanId();
    }

    /**
     * Returns the id before or after curId with wrap-around. For ids [3, 5, 9], prev of 5 gives 3,
     * prev of 3 gives 9, and next of 9 gives 3. An id not in the list leaves index equal to size
     * after the loop, so prev falls back to the last channel and next to the first. An empty list
     * gives -1.
     */
    private int getAdjacentChannel(int curId, boolean isPrev) {
        ArrayList<InputChannel> inChanList = AppState.getInstance().getChannels();
        int size = inChanList.size();
        if(size == 0) {
            return -1;
        }
        int index = 0;
        if(isPrev) {
            for(index=0; index < size; index++) {
                if(curId == inChanList.get(index).getChanId()) {
                    index--;
                    if(index < 0) {
                        return inChanList.get(size-1).getChanId();
                    }
                    break;
                }
            }

            if(index >= size) {
                return inChanList.get(size-1).getChanId();
            }
        } else {
            for(index=0; index < size; index++) {
                if(curId == inChanList.get(index).getChanId()) {
                    index++;
                    if(index >= size) {
                        return inChanList.get(0).getChanId();
                    }
                    break;
                }
            }

            if(index >= size) {
                return inChanList.get(0).getChanId();
            }
        }

        return inChanList.get(index).getChanId();
    }

    /**
     * Finds the nearest group in the chosen direction whose count is above zero, wrapping round.
     * An unknown curId is treated as past the end for prev (the search starts at the last group)
     * and as before the start for next. Example: with groups 1 (count 2), 2 (count 0) and 3 (count
     * 4), next of 1 skips 2 and gives 3; prev of 1 finds nothing below index 0 and wraps to 3.
     * With no other non-empty group, curId comes back unchanged, and an empty list gives -1.
     */
    private int getAdjacentGroup(int curId, boolean isPrev) {
        ArrayList<ChannelGroup> groupList = AppState.getInstance().getGroups();
        int size = groupList.size();
        if(size == 0) {
            return -1;
        }

        int index = 0;
        int curIndex = -1;
        for(index=0; index<size; index++) {
            if(curId == groupList.get(index).getGroupId()) {
                curIndex = index;
                break;
            }
        }

        if(isPrev) {
            if(curIndex < 0) {
                curIndex = size;
            }

            for(index=curIndex-1; index>=0; index--) {
                if(groupList.get(index).getCount() > 0 ) {
                    return groupList.get(index).getGroupId();
                }
            }

            for(index=size-1; index>curIndex; index--) {
                if(groupList.get(index).getCount() > 0 ) {
                    return groupList.get(index).getGroupId();
                }
            }
        } else {
            for(index=curIndex+1; index<size; index++) {
                if(groupList.get(index).getCount() > 0 ) {
                    return groupList.get(index).getGroupId();
                }
            }

            for(index=0; index<curIndex; index++) {
                if(groupList.get(index).getCount() > 0 ) {
                    return groupList.get(index).getGroupId();
                }
            }
        }

        return curId;
    }

    private boolean isGroupEmpty(int groupId) {
        // Group id 0 counts as not empty without any lookup. An id AppState cannot find, or a
        // group with a count of zero or less, counts as empty.
        if (0 == groupId) {
            return false;
        } else {
            ChannelGroup group = AppState.getInstance().findGroupById(groupId);
            if(group == null){
                return true;
            }

            if (group.getCount() <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Capture is refused without network, without live play, or in cycle mode 2. Each of these
     * early exits dismisses the loading indicator that callers show before calling.
     */
    public void capturePic(PreviewWindow playWindow) {
        if(!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if(playWindow == null || !playWindow.isPlaying()) {
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.hint_start_live_first);
            return;
        }

        if(playWindow.getMode() == 2){
            LoadingManager.dismiss();
            ToastUtils.showWarnResource(R.string.hint_cycle_capture_nosupport);
            return;
        }

        JNIDevObj devObj = playWindow.getDevice();
        int chanId = playWindow.getColumn();

        liveControl.capturePic(devObj, chanId, new ItemListener<Integer>() {
            @Override
            public void onFailure(int errCode) {
                Log.d(TAG, "capturePic fail ret --> " + errCode);
                LoadingManager.dismiss();
                ToastUtils.showWarn(ErrorHelper.getErrMessage(errCode));
            }

            @Override
            public void onResult(Integer i) {
                LoadingManager.dismiss();
                ToastUtils.showSuccessResource(R.string.hint_capture_succ);
            }
        });
    }

    /**
     * In mode 0, a row of 0 starts from the list ends: previous gives the last channel and next
     * gives the first. Any other row, and every row in mode 1, is taken as the current channel id
     * and stepped with getAdjacentChannel. Mode 2 steps through groups and restarts the cycle; any
     * other mode does nothing.
     */
    public void processNextPrev(PreviewWindow playWindow, boolean isPrev) {
        int value;
        CallerLog.logInfoSimple("***** processNextPrev isPrev" + isPrev);
        if(playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        if(playWindow.getMode() == 0) {
            int chanId;
            if(playWindow.getRow() == 0) {
                if(isPrev) {
                    chanId = lastChannelId();
                } else {
                    chanId = firstChannelId();
                }
            } else {
                int curChan = playWindow.getRow();
                if(isPrev) {
                    chanId = getAdjacentChannel(curChan, true);
                } else {
                    chanId = getAdjacentChannel(curChan, false);
                }
            }

            Log.d(TAG, "***** chanId = " + chanId);
            value = chanId;
        } else if(playWindow.getMode() == 1) {
            int row = playWindow.getRow();
            int chanId;
            if(isPrev) {
                chanId = getAdjacentChannel(row, true);
            } else {
                chanId = getAdjacentChannel(row, false);
            }
            value = chanId;
        } else if(playWindow.getMode() == 2) {
            // The window's getRetryCount value serves as the current group id here and in
            // stopPlay.
            int curId = playWindow.getRetryCount();

            // skip groups without channels
            if(isPrev) {
                // Repeats until a non-empty group is found or a step returns the same id.
                // getAdjacentGroup returns curId itself when nothing else qualifies, and -1 again
                // for -1 on an empty list, so the loop ends.
                for(;;) {
                    int prevId = curId;
                    curId = getAdjacentGroup(curId, true);
                    if(!isGroupEmpty(curId) || curId == prevId) {
                        value = curId;
                        break;
                    }
                }
            } else {
                for(;;) {
                    int prevId = curId;
                    curId = getAdjacentGroup(curId, false);
                    if(!isGroupEmpty(curId) || curId == prevId) {
                        value = curId;
                        break;
                    }
                }
            }

            startCyclePlay(playWindow, value);
            return;
        } else {
            return;
        }

        startPlay(playWindow, value);
    }

    /**
     * Sends nothing unless the window is playing and not in cycle mode 2. Nothing is sent either
     * when KeyInfoFactory builds no WindowSpec for the command.
     */
    public void ptzControl(PreviewWindow playWindow, int ptzCmd, int dwStop, int dwSpeed) {
        if(playWindow == null || !playWindow.isPlaying()) {
            return;
        }

        if(playWindow.getMode() == 2){
            return;
        }

        JNIDevObj devObj = playWindow.getDevice();
        int chanId = playWindow.getColumn();
        final WindowSpec windowSpec = KeyInfoFactory.createKeyInfo(ptzCmd, dwStop, dwSpeed);
        if (windowSpec != null) {
            liveControl.ptzControl(windowSpec.row, windowSpec.col, 0, 0, new ItemListener() {
                @Override
                public void onFailure(int errCode) {
                    Log.e(TAG, "ptz ctrl native ret = " + errCode);
                    ToastUtils.showFail(ErrorHelper.getErrMessage(errCode));
                }

                @Override
                public void onResult(Object result) {
                    // On success, the view receives the original command and stop value, which the
                    // activity passes to the PTZ panel to update that icon.
                    view.onPtzCommandDone(ptzCmd, dwStop);
                }
            });
        }
    }

    /**
     * Restarts play from the parameters AppState saved for full screen. Mode 1 plays channel
     * getLevel and mode 2 cycles group getState. Any other mode, a null window or missing
     * parameters closes the screen.
     */
    public void resumePlay(final PreviewWindow win) {

        if(win == null) {
            Log.i(TAG, "start win is null");
            view.close();
            return;
        }
        PlayParams selectLiveWin = AppState.getInstance().getFullScreenParams();
        if(selectLiveWin == null) {
            Log.i(TAG, "start selectLiveWin is null");
            view.close();
            return;
        }

        final int winStatus = selectLiveWin.getMode();
        Log.i(TAG, "start winStatus --> "+winStatus);

        final int chanID = selectLiveWin.getLevel();
        final int groupID = selectLiveWin.getState();
        CallerLog.logInfoSimple("chanID --> "+chanID+", groupID --> "+groupID);
        // The background step only pauses 100 ms before onFinished picks the start path.
        AsyncRunner.execute(new TaskCallback() {
            @Override
            public void runInBackground() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                if (winStatus == 1) {
                    startPlay(win, chanID);
                } else if (winStatus == 2) {
                    startCyclePlay(win, groupID);
                } else {
                    view.close();
                }
            }
        });
    }

    public void startCyclePlay(PreviewWindow playWindow, int groupId) {
        if(playWindow == null) {
            LoadingManager.dismiss();
            return;
        }

        // Group 0 closes the screen rather than cycling, while a missing or empty group only logs.
        // Both remaining paths dismiss the loading indicator.
        if(groupId == 0) {
            view.close();
            return;
        }

        ChannelGroup group = AppState.getInstance().findGroupById(groupId);
        if (group != null && group.getCount() > 0) {
            PreviewCycleTask cycleTask = new PreviewCycleTask(playWindow, null, group, 1);
            cycleTask.executeOnExecutor(TaskExecutor.getExecutor());
            // Stored under the window index and group id so that stopPlay can stop this cycle.
            cyclePlayTasks.get(playWindow.getWindowIndex()).put(group.getGroupId(), cycleTask);
            CallerLog.logInfoLocated("startCyclePlay put is run --> ");
            LoadingManager.dismiss();
        } else {
            Log.e(TAG, "the group is null!");
            LoadingManager.dismiss();
        }
    }

    public void startPlay(final PreviewWindow playWindow, int chanId) {
        if(!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if(playWindow == null) {
            Log.i(TAG, "startPlay playWindow is null ");
            LoadingManager.dismiss();
            return;
        }

        // A window whose play task is still working refuses to start.
        if(playWindow.isThreadWorking()) {
            Log.e(TAG, "***** win is thread working ");
            LoadingManager.dismiss();
            return;
        }

        Log.d(TAG, "***** win id --> " + playWindow.getWindowIndex());
        StartPlayTask startPlayTask = new StartPlayTask(chanId, playWindow, null, 1, false);
        startPlayTask.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(taskTimeout, startPlayTask);
    }

    /**
     * Without network, nothing is stopped and a warning is shown. Mode 2 stops the recorded cycle
     * task for the window and current group before running a stop task, and does nothing if no
     * task was recorded. Mode 1 runs a stop task alone, and other modes get no stop task.
     */
    public void stopPlay(PreviewWindow playWindow) {
        if(!NetUtils.isNetworkConnected()) {
            ToastUtils.showWarnResource(R.string.err_local_net_fail);
            LoadingManager.dismiss();
            return;
        }

        if(playWindow == null) {
            return;
        }

        if(playWindow.getMode() == 2){
            int groupId = playWindow.getRetryCount();
            PreviewCycleTask cycleTask = cyclePlayTasks.get(playWindow.getWindowIndex()).get(groupId);

            if(cycleTask != null) {
                cycleTask.stopCycle();
                StopPlayTask stopTask = new StopPlayTask(playWindow, null);
                stopTask.executeOnExecutor(TaskExecutor.getExecutor());
                TaskExecutor.getWithTimeout(taskTimeout, stopTask);
                CallerLog.logInfoLocated("stop cyclePlayTask stopTask is run --> " );
            }
        } else if(playWindow.getMode() == 1) {
            StopPlayTask stopTask = new StopPlayTask(playWindow, null);
            stopTask.executeOnExecutor(TaskExecutor.getExecutor());
            TaskExecutor.getWithTimeout(taskTimeout, stopTask);
        }
    }
}
