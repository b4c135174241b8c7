/*
 * Holds playback state shared by concrete playback screens: a speed table with stepping and toast
 * labels, a decode mode read from preferences, and a polling timer for stream time. The timer, its
 * task, the timeout and the current speed are static, so every controller instance shares one
 * timer and one speed value. Subclasses call loadDecodeSetting first, because startPlayback and
 * updateCurPlayTime return early while localDecode is false. They call closeTimer to release the
 * timer, so a later updateCurPlayTime can create a new one.
 */
package com.hikvision.keyboards.ui.base.playback;

import android.app.Activity;

import app.playback.PlaybackWindow;
import app.task.VideoWallBackStopPlayTask;
import app.task.TaskExecutor;
import app.util.CallerLog;
import app.util.PrefsUtils;

import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PlaybackController {
    /**
     * 用于显示播放时间.
     */
    protected static Timer timer;
    protected static TimerTask timerTask;
    /**
     * 播放超时设置.
     */
    protected static int decodeTimeout = 8000;
    /**
     * 播放速度.
     */
    protected static int playSpeed = 4;
    protected Activity activity;
    /**
     * 回放速度档位： 1---2---4---8---16
     */
    protected int[] speedValues = {1, 2, 4, 8, 16};
    /**
     * Read by showSpeedLabel in step with speedValues, so it needs at least five entries before
     * that method is called.
     */
    protected String[] speedLabels;
    /**
     * 本地解码.
     */
    protected boolean localDecode = false;

    /**
     * 关闭时间Timer.
     */
    public static void closeTimer() {
        // Clearing both fields lets updateCurPlayTime build a fresh pair, since it only creates
        // one while both are null.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        CallerLog.logInfoSimple("closeTimer mTimeBarTimer is run --> ");
    }

    public static int getPlaySpeed() {
        return playSpeed;
    }

    /**
     * 本地解码.
     */
    protected void loadDecodeSetting() {
        // 默认本地解码
        localDecode = PrefsUtils.getBooleanOr("playback_local_decode", true);
    }

    /**
     * 调节回放倍速.
     */
    protected int stepSpeed(boolean isUp) {
        // If playSpeed is not in speedValues, the index stays 0, so stepping up yields 2 and
        // stepping down yields 1.
        int toSpeed = 1;
        int index = 0;
        int len = speedValues.length;
        for (int i = 0; i < len; i++) {
            if (playSpeed == speedValues[i]) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index <= len) {
            // Moves one slot and clamps at the ends: from 4 (index 2), up gives 8 and down gives
            // 2; from 16, up stays 16; from 1, down stays 1.
            if (isUp) {
                // index 没有达到上限 len 才可以+1
                toSpeed = (index + 1 < len) ? speedValues[index + 1] : speedValues[index];
            } else {
                // index 没有达到下限 0 才可以-1
                toSpeed = (index - 1 >= 0) ? speedValues[index - 1] : speedValues[index];
            }
        }
        return toSpeed;
    }

    /**
     * 回放速度UI显示.
     */
    protected void showSpeedLabel() {
        String label = null;
        // Maps playSpeed to its label by position; a speed outside the table shows no toast at
        // all.
        if (playSpeed == speedValues[0]) {
            label = speedLabels[0];
        } else if (playSpeed == speedValues[1]) {
            label = speedLabels[1];
        } else if (playSpeed == speedValues[2]) {
            label = speedLabels[2];
        } else if (playSpeed == speedValues[3]) {
            label = speedLabels[3];
        } else if (playSpeed == speedValues[4]) {
            label = speedLabels[4];
        } else {
            return;
        }
        ToastUtils.showSuccess(label);
    }

    /**
     * 启动回放.
     */
    protected void startPlayback(PlaybackWindow playWindow) {
        // Each early return dismisses the loading dialog: no local decoding, window mode 0, or a
        // window that is already ready.
        if (!localDecode) {
            // 关闭加载对话框
            LoadingManager.dismiss();
            return;
        }
        if (playWindow.getWindowMode() == 0) {
            LoadingManager.dismiss();
            return;
        }
        if (playWindow.isReady()) {
            CallerLog.logInfo("stopPlayback isThreadWorking -->");
            LoadingManager.dismiss();
            return;
        }
        // Starts the task on the shared executor, then passes it to getWithTimeout with
        // decodeTimeout, which is 8000 ms unless changed.
        VideoWallBackStopPlayTask playTask = new VideoWallBackStopPlayTask(playWindow, activity);
        playTask.executeOnExecutor(TaskExecutor.getExecutor());
        TaskExecutor.getWithTimeout(decodeTimeout, playTask);
    }

    /**
     * 更新播放时间.
     */
    public void updateCurPlayTime(final PlaybackWindow playWindow) {
        if (!localDecode) {
            return;
        }
        CallerLog.logInfoSimple("updateCurPlayTime is run --> ");
        // Only the first call after closeTimer creates the timer; later calls, even with another
        // window, keep polling the window captured here.
        if ((timer == null) && (timerTask == null)) {
            // 创建新的Timer实例
            timer = new Timer();
            // Calls getStreamTime on the window's controller at once and then every 500 ms, on the
            // Timer's own thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playWindow != null) {
                        playWindow.getController().getStreamTime();
                    }
                }
            };
            // 立即开始任务,以后每0.5s执行一次任务
            timer.schedule(timerTask, 0, 500);
        }
    }
}
