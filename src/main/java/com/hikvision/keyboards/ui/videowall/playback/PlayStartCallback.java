/*
 * Receives the outcome of the start-play task that startPlayTask launches and picks the next step
 * from mode. Mode 0, used by playChannel, checks the device's encryption status in a background
 * task before the record list is fetched. Modes 1 and 2, used by startSeekPlay, ask the model to
 * play by time and pass true for seeking only in mode 1.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import android.hikvision.padsdk.JNITimeSeg;

import app.wall.model.InputChannel;
import app.playback.PlaybackWindow;
import app.task.VideoWallBackStartPlayTask;
import app.util.AsyncRunner;

import com.hikvision.keyboards.ui.widget.LoadingManager;

/**
 * Play start callback
 */
class PlayStartCallback implements VideoWallBackStartPlayTask.PlaybackCallback {
    final PlaybackPresenter presenter;
    final int mode;
    final InputChannel channel;
    final JNITimeSeg seg;

    PlayStartCallback(PlaybackPresenter presenter, int mode, InputChannel channel,
                      JNITimeSeg seg) {
        this.presenter = presenter;
        this.mode = mode;
        this.channel = channel;
        this.seg = seg;
    }


    @Override
    public void onPlaybackStarted(PlaybackWindow window) {
        if (!presenter.isViewAlive()) {
            return;
        }

        // Any mode other than 0, 1 or 2 takes neither branch.
        if (mode == 0) {
            AsyncRunner.execute(new SecretStatusTask(this, window));
        } else if (mode == 1
                || mode == 2) {
            presenter.model.startPlayByTime(presenter.winStruct, presenter.cycleInfo,
                    seg, presenter.playStatus, mode == 1,
                    new PlaybackStartCallback(this, window));
        }
    }

    @Override
    public void onPlaybackFailed() {
        if (!presenter.isViewAlive()) {
            return;
        }

        // The reset keeps the camera's play type because clearPlayInfo is false.
        presenter.resetPlayback(false, false);
        LoadingManager.dismiss();
    }
}
