/*
 * Performs the wall operations through the shared business object from AppState, each as an
 * AsyncRunner task. runInBackground makes the calls and stores an outcome code in a task field
 * that starts at -1. onFinished reads that field and calls onResult when it is 0, or onFailure
 * with the code otherwise. No state is kept between calls; every method builds its own task.
 */
package com.hikvision.keyboards.ui.serverlive.serverfullscreen;

import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallTvms;
import android.text.TextUtils;

import app.preview.PlayWindow;
import app.util.AppUtil;
import app.util.AsyncRunner;
import app.util.CallerLog;
import app.util.ListUtils;
import app.util.TaskCallback;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.ErrorHelper;
import com.hikvision.keyboards.ui.base.ItemListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WallServiceImpl implements WallService {
    @Override
    public void ptzControl(final int channelNo, final int ptzCmd, final int speed, final int action, final ItemListener listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness()
                        .ctrlDevicePtz(channelNo, ptzCmd, speed, action);
            }

            @Override
            public void onFinished() {
                if (result == 0)
                    listener.onResult(result);
                else
                    listener.onFailure(result);
            }
        });
    }

    @Override
    public void capturePicture(final PlayWindow playWindow, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // Storage settings are pushed only when fillStorageConfig returns 0, and the
                // setStorageCfg return is only logged. The capture runs either way, and only its
                // result decides success.
                JNIStorageCfg storageCfg = new JNIStorageCfg();
                int getStorageCfg = AppUtil.fillStorageConfig(storageCfg);
                if (getStorageCfg == 0) {
                    int ret = AppState.getInstance().getBusiness().setStorageCfg(storageCfg);
                    CallerLog.logInfoLocated("isGetStorageCfg --> " + getStorageCfg + ", ret --> " + ret);
                }
                result = playWindow.getPreviewer().captureBitmap(playWindow);
            }

            @Override
            public void onFinished() {
                CallerLog.logInfoSimple("capture result --> " + result);
                if (result == 0)
                    listener.onResult(result);
                else
                    listener.onFailure(result);
            }
        });
    }

    @Override
    public void requestChanResources(final String parentCode, final int forceSkip, final int resourceType, final ItemListener<List<JNIWallResource>> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;
            // These fields carry the fetch outcome to onFinished; ip and port hold the wall server
            // address passed to getWallDlp.
            List<JNIWallResource> resourceList = new ArrayList<JNIWallResource>();
            JNIWallResource[] resources = null;
            String ip = "";
            int port;

            @Override
            public void runInBackground() {
                try {
                    JNIWallTvms[] wallTVMSArray = AppState.getInstance().getBusiness().getWallTvms();
                    // When no wall server is configured, the task ends with code 8088 before any
                    // resource query.
                    if (ListUtils.isEmpty(wallTVMSArray)) {
                        CallerLog.logInfoSimple("requestISMCChanResources wallTVMSArray is null");
                        result = 8088;
                        return;
                    }
                    // With several entries, the loop keeps the last one's ip and port. The
                    // getWallDlp return is not checked, so only an exception stops the fetch
                    // there.
                    for (JNIWallTvms wallTvms : wallTVMSArray) {
                        ip = wallTvms.ip;
                        port = wallTvms.port;
                    }
                    AppState.getInstance().getBusiness().getWallDlp(0, ip, port);
                    // get resource list
                    if (forceSkip == 1) {
                        // With forceSkip 1, the first argument is always 1 and a null or empty
                        // parentCode becomes "". Otherwise an empty parent asks with 0 and "",
                        // ignoring resourceType, and only a non-empty parent uses resourceType.
                        if (TextUtils.isEmpty(parentCode)) {
                            resources = AppState.getInstance().getBusiness().getWallResource(1, "");
                        } else {
                            resources = AppState.getInstance().getBusiness().getWallResource(1, parentCode);
                        }
                    } else {
                        if (TextUtils.isEmpty(parentCode)) {
                            resources = AppState.getInstance().getBusiness().getWallResource(0, "");
                        } else {
                            resources = AppState.getInstance().getBusiness().getWallResource(resourceType, parentCode);
                        }
                    }
                    // An empty or missing array is failure 8087, so onResult never receives an
                    // empty list.
                    if (ListUtils.isEmpty(resources)) {
                        result = 8087;
                        return;
                    }
                    // Arrays.asList returns a fixed-size list backed by the array, so listeners
                    // cannot add or remove entries.
                    resourceList = Arrays.asList(resources);
                    result = 0;
                } catch (Exception ex) {
                    CallerLog.logInfoIfEnabled("requestChanResources getErrCode --> " + ex.getMessage());
                    // Any exception is turned into an error code by ErrorHelper, which onFinished
                    // then reports.
                    result = ErrorHelper.getErrCode(ex);
                }
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                    listener.onResult(resourceList);
                } else {
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void requestPrevNextChannel(final PlayWindow playWindow, final int direction, final boolean isNext, final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int resultCode = -1;
            JNIWallResource wallResource = null;
            int channelCode = 0;

            @Override
            public void runInBackground() {
                try {
                    // The next/previous flag is sent as 1 or 0, together with -1 and the window's
                    // index; direction passes through unchanged.
                    int nextPrev = isNext ? 1 : 0;
                    wallResource = AppState.getInstance().getBusiness()
                            .switchWallNextPrev(-1, playWindow.getWindowIndex(), direction, nextPrev);
                    // A null resource is failure -1; otherwise the resource's kbCode is the value
                    // handed to onResult.
                    if (wallResource == null) {
                        resultCode = -1;
                        CallerLog.logInfoCaller("requestPrevNextChanNo wallResource is null ");
                        return;
                    }
                    channelCode = wallResource.kbCode;
                    resultCode = 0;
                } catch (Exception ex) {
                    resultCode = ErrorHelper.getErrCode(ex);
                    CallerLog.logInfoCaller("requestPrevNextChanNo Exception result --> " + resultCode);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(channelCode);
                } else {
                    listener.onFailure(resultCode);
                }
            }
        });
    }
}
