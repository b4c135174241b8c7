/*
 * Starts playback of one recorded channel over a time segment. It plays either in the main
 * playback window or, when an external window is given, in that window, while the main window
 * still gets the channel label and time updates. onPreExecute prepares the views and captures the
 * target surface holder. doInBackground stops any running playback, checks the device and its
 * secret status, then starts the stream on that surface. onPostExecute turns the integer result
 * into either a failure toast and reset, or the playing state, with secretErrorCode carrying the
 * verification outcome to the label; on timeout the handler cancels the task and resets both
 * windows.
 */
package app.task;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNITimeSeg;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import app.playback.PlaybackWindow;
import app.util.CallerLog;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.playback.PlaybackPresenter;
import com.hikvision.keyboards.ui.playback.PlaybackView;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

public class PlaybackStartPlayTask extends CallbackTask<Void, Void, Integer> {

    /**
     * Main playback window; on success it always gets the channel label, mode 1 and time updates,
     * even when the stream itself runs in the external window.
     */
    private PlaybackWindow playbackWindow;
    /**
     * Optional second window; when non-null its controller is the one that stops and starts the
     * stream in doInBackground.
     */
    private PlaybackWindow externalWindow;
    private InputChannel playbackInfo;
    private JNITimeSeg timeSegment;
    private PlaybackView playbackPanel;
    /**
     * Set in onPreExecute to the target window's live surface and read by doInBackground, so
     * onPreExecute must run first.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Last code from the start attempt: -1 for a missing channel, device or native device, or a
     * device that is not online; otherwise whatever the controller's startPlayback returned.
     */
    private int playResult;
    /**
     * Either 0 or 8086; it becomes 8086 only when the device reports secret status 1 and its
     * validation code is empty or differs from a non-null key, and onPostExecute then appends the
     * verification-error text to the channel name.
     */
    private int secretErrorCode = 0;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the task. onTimeout
     * posts here so that cleanUi touches the views on that thread. The task is cancelled, so a start
     * that ends later goes to onCancelled, not onPostExecute.
     */
    private Handler cleanUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cancel(false);
            cleanUi();
        }
    };

    public PlaybackStartPlayTask(PlaybackWindow playbackWindow, PlaybackWindow externalWindow,
                                 InputChannel playbackInfo, JNITimeSeg timeSegment, PlaybackView playbackPanel) {
        this.playbackWindow = playbackWindow;
        this.externalWindow = externalWindow;
        this.playbackInfo = playbackInfo;
        this.timeSegment = timeSegment;
        this.playbackPanel = playbackPanel;
    }

    /**
     * Resets the panel and both windows to idle, then stops each window's controller on its own
     * new thread so the stop does not run on the handler's thread. It stops both windows,
     * whichever one the task targeted.
     */
    private void cleanUi() {
        playbackPanel.resetTimeline();
        playbackPanel.setPaused(true);
        playbackPanel.updateControls(false, false, false);
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.getPlayWindowView().hideStatusBar();
        playbackWindow.getPlayWindowView().hideLiveSurface();
        playbackWindow.getPlayWindowView().hideAddPreviewButton();
        playbackWindow.setReady(false);
        playbackWindow.setWindowMode(0);

        CallerLog.logInfo("StartPlayTask cleanUI 1 --> ");

        new Thread(new Runnable() {
            @Override
            public void run() {
                CallerLog.logInfo("Playback StartPlayTask cleanUI after to stop play 1");
                playbackWindow.getController().stopPlayback();
            }
        }).start();

        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.getPlayWindowView().hideLiveSurface();
            externalWindow.getPlayWindowView().hideAddPreviewButton();
            externalWindow.setReady(false);
            externalWindow.setWindowMode(0);

            CallerLog.logInfo("StartPlayTask cleanUI 2 --> ");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    CallerLog.logInfo("Playback StartPlayTask cleanUI after to stop play 2");
                    externalWindow.getController().stopPlayback();
                }
            }).start();
        }

        LoadingManager.dismiss();
    }

    @Override
    public void onTimeout() {
        // The handler never reads the what value; any message triggers the cancel and reset.
        cleanUiHandler.sendEmptyMessage(1);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Returns null when already cancelled; onPostExecute and onCancelled(Integer) skip their
        // result-specific work for null.
        if (isCancelled()) {
            CallerLog.logInfoCaller("PlaybackStartPlayTask thread isCancelled");
            return null;
        }

        // Only the window the start below will use is stopped, and only if its mode is non-zero,
        // meaning something is playing there.
        if(externalWindow != null) {
            if(externalWindow.getWindowMode() != 0) {
                //停止
                externalWindow.getController().stopPlayback();
            }
        } else {
            if(playbackWindow.getWindowMode() != 0) {
                //停止
                playbackWindow.getController().stopPlayback();
            }
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (playbackInfo == null) {
            playResult = -1;
            CallerLog.logInfoCaller("startPlayback info is null");
            return playResult;
        }

        Device device = playbackInfo.getDevice();
        if(device == null) {
            playResult = -1;
            CallerLog.logInfoCaller("startPlayback device is null");
            return playResult;
        }

        JNIDevObj devObj = device.toNativeDevice();
        if (devObj == null) {
            playResult = -1;
            CallerLog.logInfoCaller("startPlayback devObj is null");
            return playResult;
        }

        // Any non-zero answer is replaced by -1, so the failure toast shows ErrorHelper's text for
        // -1 rather than the business layer's code.
        playResult = AppState.getInstance().getBusiness().isDeviceOnline(devObj);
        if(0 != playResult) {
            Log.e("[APP]PlaybackStartTask", "startPlayback isDeviceOnline is not 0");
            playResult = -1;
            return -1;
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // ec stays -1 if the status query throws, which skips the secret check and leaves
        // secretErrorCode at 0.
        int ec = -1;
        try {
            ec = AppState.getInstance().getBusiness().getHcSecretStatus(devObj);
        }catch (Exception e) {
            e.printStackTrace();
        }
        CallerLog.logInfoLocated("dev isSecret status --> " + ec);
        // Example: status 1 with an empty validation code gives 8086; a null key, or a key equal
        // to the validation code, gives 0; any other key gives 8086. The start below runs in every
        // case; this only changes the label.
        if(ec == 1) {
            ec = 8086;
            String keyStr = AppState.getInstance().getBusiness().getHcSecretKey(devObj);
            String validConde = devObj.validateCode;
            if(TextUtils.isEmpty(validConde)) {
                secretErrorCode = ec;
            } else if(keyStr == null || keyStr.equals(validConde)) {
                secretErrorCode = 0;
            } else {
                secretErrorCode = ec;
            }
        }

        // Passes the surface holder captured in onPreExecute, so the stream draws on the external
        // window's surface when one is given.
        if(externalWindow != null) {
            playResult = externalWindow.getController().startPlayback(devObj,
                    playbackInfo.getChanNo(), timeSegment, surfaceHolder);
            CallerLog.logInfoLocated("startPlayback --mExternalPlaybackWin--model ret --> " + playResult);
        } else {
            playResult = playbackWindow.getController().startPlayback(devObj,
                    playbackInfo.getChanNo(), timeSegment, surfaceHolder);
            CallerLog.logInfoLocated("startPlayback --mPlaybackWin--model ret --> " + playResult);
        }
        CallerLog.logInfoCaller("startPlayback model ret --> " + playResult);

        return playResult;
    }

    /**
     * With an external window, the main window's live surface is hidden and video goes to the
     * external surface. Both windows stay marked ready until onPostExecute or an onCancelled
     * variant clears the flag.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        playbackWindow.getPlayWindowView().hideAddPreviewButton();
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(true);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideAddPreviewButton();
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().showLiveSurface();
            externalWindow.getPlayWindowView().hideStatusBar();
            surfaceHolder = externalWindow.getPlayWindowView().liveSurface.getHolder();
            externalWindow.setReady(true);
            playbackWindow.getPlayWindowView().hideLiveSurface();
        }else {
            playbackWindow.getPlayWindowView().showLiveSurface();
            surfaceHolder = playbackWindow.getPlayWindowView().liveSurface.getHolder();
        }
    }

    @Override
    protected void onPostExecute(Integer backCode) {
        super.onPostExecute(backCode);

        playbackWindow.getPlayWindowView().hideProgressBar();

        // Null comes only from the early cancel return in doInBackground.
        if (backCode == null) {
            return;
        }

        // Any non-zero code, including the -1 from the checks, shows ErrorHelper's message, puts
        // both windows back in mode 0, disables the controls and lets the screen turn off.
        if (backCode != 0) {
            CallerLog.logInfoCaller("startPlayback time onFail code --> " + backCode);
            ToastUtils.showFail(ErrorHelper.getErrMessage(backCode));
            playbackWindow.setWindowMode(0);
            playbackWindow.getPlayWindowView().hideStatusBar();
            playbackWindow.getPlayWindowView().hideLiveSurface();
            playbackWindow.getPlayWindowView().hideAddPreviewButton();
            playbackWindow.getPlayWindowView().hideProgressBar();
            playbackPanel.setPaused(true);
            playbackPanel.resetTimeline();
            if(externalWindow != null) {
                externalWindow.setWindowMode(0);
                externalWindow.getPlayWindowView().hideStatusBar();
                externalWindow.getPlayWindowView().hideLiveSurface();
                playbackWindow.getPlayWindowView().hideAddPreviewButton();
                playbackWindow.getPlayWindowView().hideProgressBar();
            }
            playbackPanel.updateControls(false, false, false);
            CustomApplication.getInstance().cancelKeepScreenOn();
        } else {
            // On success the channel id becomes the window index, and the main window, plus the
            // external one when present, switch to mode 1 and start time updates.
            int windowIndex = playbackInfo.getChanId();
            playbackWindow.getPlayWindowView().hideProgressBar();
            playbackWindow.getPlayWindowView().showStatusBar();
            playbackWindow.getPlayWindowView().hideAddPreviewButton();
            if(externalWindow != null) {
                externalWindow.getPlayWindowView().hideProgressBar();
                externalWindow.getPlayWindowView().hideStatusBar();
                externalWindow.getPlayWindowView().hideAddPreviewButton();
            }

            // With 0 the label is the plain channel name; with 8086 the verification-error string
            // is appended in parentheses.
            if(secretErrorCode == 0) {
                if(externalWindow != null) {
                    externalWindow.getPlayWindowView().showChannelInfo(windowIndex, playbackInfo.getName(), false);
                }
                playbackWindow.getPlayWindowView().showChannelInfo(windowIndex, playbackInfo.getName(), false);
            } else if(secretErrorCode == 8086) {
                if(externalWindow != null) {
                    externalWindow.getPlayWindowView().showChannelInfo(windowIndex,
                            playbackInfo.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
                }
                playbackWindow.getPlayWindowView().showChannelInfo(windowIndex,
                        playbackInfo.getName() + "(" + CustomApplication.getInstance().getString(R.string.dev_verity_code_error) + " )", false);
            }

            playbackWindow.setWindowMode(1);
            playbackWindow.setWindowIndex(windowIndex);
            // Converts the device again, because the devObj from doInBackground was local to that
            // method.
            playbackWindow.onDevObj(playbackInfo.getDevice().toNativeDevice());
            PlaybackPresenter.startTimeUpdate(playbackWindow);

            if(externalWindow != null) {
                externalWindow.setWindowMode(1);
                externalWindow.setWindowIndex(windowIndex);
                externalWindow.getPlayWindowView().hideStatusBar();
                externalWindow.onDevObj(playbackInfo.getDevice().toNativeDevice());
                PlaybackPresenter.startTimeUpdate(externalWindow);
            }
            playbackPanel.updateControls(true, false, false);
            playbackPanel.setPaused(false);
        }
        // Cleared on both paths, ending the ready state set in onPreExecute.
        playbackWindow.setReady(false);
        if(externalWindow != null) {
            externalWindow.setReady(false);
        }
        CallerLog.logInfoSimple("PlaybackStartPlayTask onPostExecute working -->");
        // The screen is kept on only after a successful start, matching cancelKeepScreenOn on the
        // failure path.
        if (backCode == 0) {
            CustomApplication.getInstance().keepScreenOn();
        }
        LoadingManager.dismiss();
    }

    @Override
    protected void onCancelled(Integer backCode) {
        super.onCancelled(backCode);
        LoadingManager.dismiss();
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(false);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.setReady(false);
        }
        // A start that succeeded after its timeout stops the stream that cleanUi missed.
        if (backCode != null && backCode == 0) {
            // Picks the same window doInBackground started on: the external one when present,
            // otherwise the main one.
            final PlaybackWindow window = externalWindow != null ? externalWindow : playbackWindow;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    window.getController().stopPlayback();
                }
            }).start();
        }
    }

    /**
     * Resets the progress bars, ready flags and loading dialog without stopping playback;
     * onCancelled(Integer) handles stopping after a late successful start.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        LoadingManager.dismiss();
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(false);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.setReady(false);
        }
    }
}
