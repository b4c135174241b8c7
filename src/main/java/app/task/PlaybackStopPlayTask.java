/*
 * Stops playback in the external window when one is given, otherwise in the main playback window,
 * then resets the panel, both windows and the screen-on flag. onPreExecute shows a loading dialog
 * with a timeout and marks the windows ready. doInBackground issues the stop and waits 200 ms, and
 * onPostExecute clears every view, stops the time bar and posts an event through EventDispatcher.
 * If onTimeout runs, cleanUi does the same reset and stops both windows on separate threads.
 */
package app.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.playback.PlaybackWindow;
import app.util.CallerLog;
import app.util.EventDispatcher;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.playback.PlaybackPresenter;
import com.hikvision.keyboards.ui.playback.PlaybackView;
import com.hikvision.keyboards.ui.widget.LoadingManager;

public class PlaybackStopPlayTask extends CallbackTask<Void, Void, Integer> {

    private PlaybackWindow playbackWindow;
    private PlaybackWindow externalWindow;
    private PlaybackView playbackPanel;

    private Activity activity;

    /**
     * Bound to the constructing thread. Unlike the start task it does not cancel the task, so if
     * the stop finishes after a timeout, onPostExecute still runs and repeats the reset.
     */
    private Handler cleanUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            cleanUi();
        }
    };

    public PlaybackStopPlayTask(PlaybackWindow playbackWindow, PlaybackWindow externalWindow,
                                PlaybackView playbackPanel, Activity activity) {
        this.playbackWindow = playbackWindow;
        this.externalWindow = externalWindow;
        this.playbackPanel = playbackPanel;
        this.activity = activity;
    }

    /**
     * Stops both windows on their own threads, not only the one doInBackground targets, and stops
     * the time bar before resetting the panel.
     */
    private void cleanUi() {
        LoadingManager.dismiss();
        PlaybackPresenter.stopTimeBar();
        playbackPanel.resetTimeline();
        playbackPanel.setPaused(true);
        playbackPanel.updateControls(false, false, false);

        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.getPlayWindowView().hideLiveSurface();
            externalWindow.setReady(false);
            externalWindow.setWindowMode(0);
            CallerLog.logInfo("*****PlaybackStopPlayTask cleanUI");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    externalWindow.getController().stopPlayback();
                }
            }).start();
        }

        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.getPlayWindowView().hideStatusBar();
        playbackWindow.getPlayWindowView().hideLiveSurface();
        playbackWindow.setReady(false);
        playbackWindow.setWindowMode(0);
        CallerLog.logInfo("*****PlaybackStopPlayTask cleanUI");
        new Thread(new Runnable() {
            @Override
            public void run() {
                playbackWindow.getController().stopPlayback();
            }
        }).start();

    }

    @Override
    public void onTimeout() {
        cleanUiHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This dialog is dismissed again in onPostExecute, in both onCancelled variants and in
        // cleanUi.
        LoadingManager.showWithTimeout(activity);
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(true);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.setReady(true);
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The result is null here and at the end, so onPostExecute resets the views whatever it
        // receives.
        if (isCancelled()) {
            CallerLog.logInfoCaller("PlaybackStopPlayTask doInBackground isCancelled ");
            return null;
        }

        // Prefers the external window when present, the same choice the start task makes when it
        // starts the stream.
        PlaybackWindow playbackController = playbackWindow;
        if(externalWindow != null) {
            playbackController = externalWindow;
        }
        playbackController.getController().stopPlayback();

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        playbackWindow.setReady(false);
        PlaybackPresenter.stopTimeBar();
        playbackPanel.resetTimeline();
        playbackPanel.setPaused(true);
        playbackPanel.updateControls(false, false, false);
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.getPlayWindowView().hideLiveSurface();
        playbackWindow.getPlayWindowView().hideStatusBar();
        playbackWindow.setWindowMode(0);
        if(externalWindow != null) {
            externalWindow.setReady(false);
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideLiveSurface();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.setWindowMode(0);
        }
        CustomApplication.getInstance().cancelKeepScreenOn();
        LoadingManager.dismiss();

        // Posts what = 1 under event id 8 only after every view is reset and the loading dialog is
        // dismissed.
        Message msg = new Message();
        msg.what = 1;
        EventDispatcher.getInstance().send(8, msg);
        CallerLog.logInfoSimple("PlaybackStopPlayTask onPostExecute working --> ");
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(false);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.getPlayWindowView().hideStatusBar();
            externalWindow.setReady(false);
        }
        LoadingManager.dismiss();
    }

    /**
     * Unlike onCancelled(Integer), this variant does not hide the external window's status bar.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        playbackWindow.getPlayWindowView().hideProgressBar();
        playbackWindow.setReady(false);
        if(externalWindow != null) {
            externalWindow.getPlayWindowView().hideProgressBar();
            externalWindow.setReady(false);
        }
        LoadingManager.dismiss();
    }
}
