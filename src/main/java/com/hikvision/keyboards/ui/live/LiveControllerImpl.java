/*
 * Implements LiveController by running each blocking device call through AsyncRunner.execute with
 * an anonymous TaskCallback. runInBackground calls the business layer from AppState,
 * AudioTalkManager or the StreamPlayer and stores the outcome in a field of the callback.
 * onFinished then reads that field and routes it to the listener. No state is shared between
 * calls: each call builds its own callback, so concurrent requests do not overwrite each other's
 * result.
 */
package com.hikvision.keyboards.ui.live;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.AudioTalkManager;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import app.preview.DecodeInfo;
import app.preview.StreamPlayer;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;

public class LiveControllerImpl implements LiveController {

    @Override
    public void stopRecord(ItemListener<Integer> listener) {
        // The result field starts at -1, so a background step that never assigns it is reported as
        // a failure. onFinished sends 0 to onResult and any other code to onFailure. The other
        // methods here follow the same shape.
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness().stopRecord(2);
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void ptzControl(final int direction, final int action, final int extra, final int speed, final ItemListener listener) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                // The four arguments are forwarded to ctrlDevicePtz unchanged and in the same
                // order, and its return code becomes the result.
                result = AppState.getInstance().getBusiness().ctrlDevicePtz(direction, action, extra, speed);
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });

    }

    @Override
    public void savePicture(final JNIDevObj jniDevObj, final int deviceIndex, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                // A fresh JNIStorageCfg is filled by AppUtil.fillStorageConfig, and its return
                // code decides whether the picture is taken at all.
                JNIStorageCfg storageCfg = new JNIStorageCfg();
                result = AppUtil.fillStorageConfig(storageCfg);
                if (result == 0) {
                    // The setStorageCfg return value is only written to the log and is never
                    // checked, so result is decided by saveDevPicture alone.
                    CallerLog.logInfoSimple(
                            "getStorageCfg --> " + result + ", setCfgResult --> " + AppState.getInstance().getBusiness().setStorageCfg(storageCfg));
                    result = AppState.getInstance().getBusiness().saveDevPicture();
                } else if (result != 8081) { // 8081以外的错误统一返回-1
                    result = -1;
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void stopVoiceTalk(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // An exception from stopTalk is turned into a numeric code by ErrorHelper, so
                    // the listener is still called exactly once.
                    result = AudioTalkManager.getInstance().stopTalk();
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void startVoiceTalk(final JNIDevObj jniDevObj, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                try {
                    // As in stopVoiceTalk, an exception from startTalk becomes an error code
                    // instead of escaping the background task.
                    result = AudioTalkManager.getInstance().startTalk(jniDevObj);
                } catch (Exception e) {
                    result = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void startRecord(final JNIDevObj jniDevObj, final int windowIndex, final int deviceIndex, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {

            int result = -1;

            @Override
            public void runInBackground() {
                JNIStorageCfg storageCfg = new JNIStorageCfg();
                result = AppUtil.fillStorageConfig(storageCfg);
                // Unlike savePicture, the config is pushed with setStorageCfg even when the fill
                // failed. Only the later startRecord call depends on the fill result.
                int setResult = AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
                CallerLog.logInfo("loadDB" +
                        " getStorageCfg --> " + result + ", setStorageCfg --> " + setResult);

                // A failed fill returns early with the fill's own code, unchanged; it is not
                // collapsed to -1. For example, 8081 or 5 reaches onFailure as is.
                if (result != 0) {
                    return;
                }

                result = AppState.getInstance().getBusiness().startRecord(2);
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(result);
                } else {
                    CallerLog.logInfoCaller("startRecord startRecord result --> " + result);
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void fetchStreamInfo(final StreamPlayer player, final ItemListener<DecodeInfo> listener) {
        AsyncRunner.execute(new TaskCallback() {

            DecodeInfo info;

            @Override
            public void runInBackground() {
                // The decode info is read off the caller's path. onFinished always calls onResult,
                // even with a null info, and never calls onFailure.
                info = player.getDecodeInfo();
            }

            @Override
            public void onFinished() {
                listener.onResult(info);
            }
        });
    }

}
