/*
 * Handles the record list returned after a channel is started by camera. It stores the segments on
 * the presenter, marks the current window index as playing and caches that state so
 * selectWindowIndex can restore it. It then pushes the time, segments and status to the view. Both
 * handlers return early if the owning SecretStatusTask was cancelled or the view is gone.
 */
package com.hikvision.keyboards.ui.videowall.playback;

import app.playback.RecordSegment;
import app.model.win.CycleSchedule;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.List;

class PlaybackListCallback implements ItemListener<List<RecordSegment>> {
    final SecretStatusTask task;

    PlaybackListCallback(SecretStatusTask task) {
        this.task = task;
    }


    @Override
    public void onResult(List<RecordSegment> segments) {
        if (task.cancelled) {
            return;
        }

        if (!task.callback.presenter.isViewAlive()) {
            return;
        }

        // record segments
        task.callback.presenter.recordSegments = segments;

        // set current status
        task.callback.presenter.playStatus = 2;
        // The cached schedule uses its currentIndex field to hold the play status, here 2, and
        // getPlayStatus and selectWindowIndex read it back as status.
        CycleSchedule info = new CycleSchedule();
        info.cycleInfo = task.callback.presenter.cycleInfo.copy();
        info.items = segments;
        info.currentIndex = 2;
        task.callback.presenter.cycleCache.put(task.callback.presenter.winStruct.currentIndex, info);

        // cache play type
        task.callback.presenter.winStruct.getCurrentCam().id = task.callback.presenter.winStruct.winType == 2
                ? task.callback.channel.getChanNo()
                : task.callback.channel.getChanId();
        // The saved id is the channel number when winType is 2 and the channel id otherwise. Type
        // 3 is the value that resetPlayback with clearPlayInfo true sets back to 0.
        task.callback.presenter.winStruct.getCurrentCam().type = 3;

        //回看找前段节点
        task.callback.presenter.pushCurrentTime(task.callback.presenter.getLatestStartTime());
        // The time pushed just above is the earliest start among the segments, because
        // getLatestStartTime returns the minimum.
        task.callback.presenter.pushRecordSegments(task.callback.presenter.recordSegments);
        task.callback.presenter.pushPlayStatus(task.callback.presenter.playStatus);

        task.callback.presenter.updateCurPlayTime(task.window);
        LoadingManager.dismiss();
    }

    @Override
    public void onFailure(int err) {
        if (task.cancelled) {
            return;
        }

        if (!task.callback.presenter.isViewAlive()) {
            return;
        }

        LoadingManager.dismiss();

        // Error code 13 gets the generic playback-failure text, and any other code is turned into
        // a message by ErrorHelper.
        if (err == 13) {
            if (!task.callback.presenter.isViewAlive()) {
                return;
            }

            ToastUtils.showFailResource(R.string.play_back_fail);
        } else {
            if (!task.callback.presenter.isViewAlive()) {
                return;
            }

            ToastUtils.showFail(ErrorHelper.getErrMessage(err));
        }

        // The reset keeps the camera's play type because clearPlayInfo is false.
        task.callback.presenter.resetPlayback(false, false);
    }
}
