/*
 * Background step of mode 0 playback. It asks the business layer for the encryption status of the
 * channel's device. When it finishes, it either warns that encrypted streams are not supported or
 * asks the model to start playback by camera. The task passes itself to PlaybackListCallback, so
 * its cancelled flag also stops that callback.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import app.playback.PlaybackWindow;
import app.util.TaskCallback;
import app.logging.AppLog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * Secret status task
 */
class SecretStatusTask extends TaskCallback {
    final PlayStartCallback callback;
    final PlaybackWindow window;

    /**
     * Stays -1 when the query throws, and onFinished treats that like any status other than 1 and
     * starts playback.
     */
    int secretStatus = -1;
    /**
     * Volatile because runInBackground, onFinished and PlaybackListCallback all read it.
     */
    volatile boolean cancelled = false;

    SecretStatusTask(PlayStartCallback callback, PlaybackWindow window) {
        this.callback = callback;
        this.window = window;
    }

    @Override
    public void runInBackground() {
        if (cancelled) {
            return;
        }

        try {
            secretStatus = AppState.getInstance()
                    .getBusiness()
                    .getHcSecretStatus(callback.channel.getDevice().toNativeDevice());
            AppLog.logInfo(callback.channel.toString() + " secretStatus:" + secretStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished() {
        if (cancelled) {
            return;
        }

        if (!callback.presenter.isViewAlive()) {
            return;
        }

        // Only status 1 blocks playback; the loading indicator is dismissed here because no
        // further callback follows.
        if (secretStatus == 1) {
            if (!callback.presenter.isViewAlive()) {
                return;
            }

            ToastUtils.showWarn(CustomApplication.getInstance().getResources()
                    .getString(R.string.common_err_encrypt_stream_nosupport));
            LoadingManager.dismiss();
        } else {
            callback.presenter.model.startPlayByCam(callback.presenter.winStruct,
                    callback.presenter.cycleInfo, callback.seg,
                    new PlaybackListCallback(this));
        }
    }
}
