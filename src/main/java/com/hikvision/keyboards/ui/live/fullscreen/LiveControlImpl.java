/*
 * Runs each device call through AsyncRunner. runInBackground stores the call's return code in a
 * per-call result field, and onFinished reports zero as success via onResult and any other code
 * via onFailure. PTZ commands pass their four arguments straight to the business layer. Capture
 * first fills and applies a storage configuration, then saves a picture.
 */
package com.hikvision.keyboards.ui.live.fullscreen;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;

import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.ItemListener;

public class LiveControlImpl implements LiveControl {
    @Override
    public void ptzControl(final int chanId, final int ptzCmd, final int dwStop, final int dwSpeed, final ItemListener listener) {
        AsyncRunner.execute(new TaskCallback() {
            // Starts at -1, so a call that never stores a code is reported as a failure.
            int result = -1;

            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness().ctrlDevicePtz(chanId, ptzCmd, dwStop, dwSpeed);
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
    public void capturePic(JNIDevObj dev, int chanId, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                JNIStorageCfg storageParam = new JNIStorageCfg();
                // Only a zero return from fillStorageConfig goes on to apply the configuration and
                // save. The setStorageCfg result is only logged, so the capture outcome is the
                // code from saveDevPicture.
                int ret = AppUtil.fillStorageConfig(storageParam);
                if (ret == 0) {
                    int cfgRet = AppState.getInstance().getBusiness().setStorageCfg(storageParam);
                    CallerLog.logInfoSimple("getStorageCfg --> " + ret + ", setCfgResult --> " + cfgRet);
                    ret = AppState.getInstance().getBusiness().saveDevPicture();
                    this.result = ret;
                } else if (ret == 8081) {
                    this.result = 8081;
                } else {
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
}
