/*
 * Runs NTP time synchronization on a dedicated background HandlerThread and repeats it at a chosen
 * interval. startSync stores the callback and result flag, cancels pending work and posts a
 * Runnable that syncs at once and then reposts itself after the interval. Each run queries the
 * server with NtpClient, sets the system clock, saves the server and interval type to preferences,
 * and, when results were requested, reports the first outcome on the main thread. release stops
 * the loop and ends the thread, and the next getInstance builds a fresh instance.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.ui.dialog.NtpSetDialog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.logging.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NtpTimeSync {
    private static volatile NtpTimeSync instance;// 单例实例
    private Handler syncHandler;// 校时任务Handler(运行在子线程)
    private HandlerThread syncThread;// 校时专用的子线程
    private Runnable syncTask;// 校时任务Runnable
    private long intervalMillis = 0;// 校时间隔(ms)
    private NtpSetDialog.ActionListener callback;// 回调接口(主线程调用)
    private volatile boolean showResult = false;// 是否显示校时结果
    private volatile boolean running = true;// 校时线程是否运行中

    private NtpTimeSync() {
        syncThread = new HandlerThread("NtpSyncThread");
        syncThread.start();
        syncHandler = new Handler(syncThread.getLooper());
    }

    // 获取校正后的当前时间
    private long correctedTime(NtpClient client) {
        long now = System.nanoTime() / 1000;
        // Adds the microseconds elapsed since the reply, converted to milliseconds, to the server
        // time; if the reply arrived 1500000 µs ago, 1500 ms are added.
        return client.getNtpTime() + (now - client.getLocalReceiveMicros()) / 1000;
    }

    //获取单例实例
    public static NtpTimeSync getInstance() {
        // Double-checked locking depends on the instance field being volatile so another thread
        // cannot see a partly built object.
        if (instance == null) {
            synchronized (NtpTimeSync.class) {
                if (instance == null) {
                    instance = new NtpTimeSync();
                }
            }
        }
        return instance;
    }

    //根据校时类型获取间隔时间
    private int intervalFor(int type) {
        switch (type) {
            case 1:
                // Type 1 is three days and type 2 seven days; seven days is 604800000 ms, below
                // the int maximum. Type 0 and any unknown value give one day.
                return 3 * 24 * 60 * 60 * 1000;
            case 2:
                return 7 * 24 * 60 * 60 * 1000;
            case 0:
            default:
                return 24 * 60 * 60 * 1000;
        }
    }

    // 打印当前系统时间(日志用)
    private void logCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd.HHmmss");
        String formatted = sdf.format(new Date());
        AppLog.logInfoPair("NtpTimeSyncUtils", "当前时间: " + formatted);
    }

    // 打印校时时间(日志用)
    private void logSyncedTime(long syncedTimeMillis) {
        String formatted = new Date(syncedTimeMillis).toString();
        AppLog.logInfoPair("NtpTimeSyncUtils", "校时时间: " + formatted);
    }

    //执行一次NTP校时
    private void doSync(String server, int type) {
        try {
            AppLog.logInfoPair("NtpTimeSyncUtils", "开始执行校时任务");
            NtpClient client = new NtpClient();
            // An empty server skips the request and is reported as a failure; 5000 is the socket
            // receive timeout in milliseconds.
            if (!server.isEmpty() &&client.requestTime(server, 5_000)) {
                long syncedTime = correctedTime(client);
                logSyncedTime(syncedTime);
                applyTime(syncedTime);
                logCurrentTime();
                showResult(CustomApplication.getInstance().getString(R.string.set_ntp_sync_time_success), true);
                // Server and type are saved only after a successful sync.
                PrefsUtils.putString("npt_ip_set_key", server);
                PrefsUtils.putInt("npt_during_set_key", type);
            } else {
                showResult(CustomApplication.getInstance().getString(R.string.set_ntp_sync_time_fail), false);
                AppLog.logErrorPair("NtpTimeSyncUtils", "校时失败: NTP服务器地址为空或请求超时");
            }
        } catch (Exception e) {
            showResult(CustomApplication.getInstance().getString(R.string.set_ntp_sync_time_fail), false);
            AppLog.logErrorPair("NtpTimeSyncUtils", "校时失败: " + e.getMessage());
        }
    }

    // 设置系统时间
    private void applyTime(long millis) {
        AppUtil.setSystemTime(millis);
        AppLog.logInfoPair("NtpTimeSyncUtils", "校时成功！！");
    }

    //释放资源
    public synchronized void release() {
        // Clearing running first makes any task that still runs return without syncing or
        // reposting.
        running = false;
        cancelSync();
        if (syncThread != null) {
            syncThread.quitSafely();
            try {
                syncThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            syncThread = null;
        }
        syncHandler = null;
        instance = null;
    }

    //取消校时任务
    public synchronized void cancelSync() {
        if (syncTask != null && syncHandler != null) {
            // Removes every pending callback and message on the sync handler, not only syncTask.
            syncHandler.removeCallbacksAndMessages(null);
            syncTask = null;
        }
    }

    //开始校时任务
    public synchronized void startSync(boolean showResult, String server, int timeType, NtpSetDialog.ActionListener callback) {
        this.callback = callback;
        this.showResult = showResult;
        cancelSync();
        intervalMillis = intervalFor(timeType);

        syncTask = new Runnable() {
            @Override public void run() {
                if (!running) return;
                    doSync(server, timeType);
                // 继续下一次调度
                if (syncHandler != null) {
                    // Reposting after each run measures the interval from the end of the previous
                    // sync, so the schedule shifts by each sync's duration.
                    syncHandler.postDelayed(this, intervalMillis);
                }
            }
        };
        // 立即触发一次校时
        if (syncHandler != null) {
            syncHandler.postDelayed(syncTask, 0);
        }
    }

    //显示校时结果(主线程操作UI，回调接口也放在主线程)
    void showResult(String message,boolean isSuccess) {
        // showResult is reset inside the posted block, so only the first result after a startSync
        // with showResult true shows a toast and calls the listener.
        if (!showResult) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            LoadingManager.dismiss();
            if (isSuccess) {
                ToastUtils.showSuccess(message);
                NtpSetDialog.ActionListener listener = this.callback;
                if (listener != null) {
                    listener.onAction();
                }
            } else {
                ToastUtils.showFail(message);
            }
            showResult = false;
        });
    }
}
