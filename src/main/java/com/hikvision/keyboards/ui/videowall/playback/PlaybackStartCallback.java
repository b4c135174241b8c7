/*
 * Receives the model's answer to startPlayByTime issued for a seek. Success sets status 2 on the
 * presenter and the view and refreshes the play time. Failure shows the error and resets the
 * window. Unlike PlaybackListCallback it writes nothing to cycleCache and has no cancel flag, only
 * the isViewAlive check.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import app.playback.PlaybackWindow;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

class PlaybackStartCallback implements ItemListener<Integer> {
    final PlayStartCallback callback;
    final PlaybackWindow window;

    PlaybackStartCallback(PlayStartCallback callback, PlaybackWindow window) {
        this.callback = callback;
        this.window = window;
    }

    @Override
    public void onResult(Integer code) {
        if (!callback.presenter.isViewAlive()) {
            return;
        }

        callback.presenter.playStatus = 2;
        callback.presenter.pushPlayStatus(2);

        callback.presenter.updateCurPlayTime(window);
        LoadingManager.dismiss();
    }

    @Override

    public void onFailure(int err) {
        if (!callback.presenter.isViewAlive()) {
            return;
        }

        LoadingManager.dismiss();

        // Code 13 shows the generic playback-failure text and other codes are mapped by
        // ErrorHelper; the reset that follows keeps the camera's play type.
        if (err == 13) {
            if (!callback.presenter.isViewAlive()) {
                return;
            }

            ToastUtils.showFailResource(R.string.play_back_fail);
        } else {
            if (!callback.presenter.isViewAlive()) {
                return;
            }

            ToastUtils.showFail(ErrorHelper.getErrMessage(err));
        }

        callback.presenter.resetPlayback(false, false);
    }
}
