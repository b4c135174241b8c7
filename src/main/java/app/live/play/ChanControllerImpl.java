/*
 * Runs each channel operation as an AsyncRunner task. Its runInBackground calls the business layer
 * from AppState and stores a code in the task's own fields, and its onFinished turns that code
 * into a listener call. A code of 0 goes to onResult and any other code goes to onFailure. Two
 * methods differ: requestDeviceInfo always calls onResult, and setOperateDevice has an empty
 * onFinished. The class keeps no state of its own, and every call builds a fresh task.
 */
package app.live.play;

import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIStorageCfg;
import android.hikvision.padsdk.JNIWallResource;
import android.hikvision.padsdk.JNIWallTvms;
import android.text.TextUtils;

import app.preview.DecodeInfo;
import app.preview.PlayWindow;
import app.preview.PreviewPlayer;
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

public class ChanControllerImpl implements ChanController {

    @Override
    public void searchChanResources(final String search, final ItemListener<List<JNIWallResource>> listener) {

        // The list and the code are fields of the anonymous task, so runInBackground can set them
        // and onFinished can read them.
        AsyncRunner.execute(new TaskCallback() {
            List<JNIWallResource> list;
            // Starts at 0, so the result is success unless the try block throws.
            int resultCode = 0;

            @Override
            public void runInBackground() {
                try {
                    JNIWallResource[] resources = AppState.getInstance().getBusiness().getSearchResult(search);
                    // A result that ListUtils.isEmpty reports as empty becomes a new empty
                    // ArrayList, and that still counts as success. Otherwise Arrays.asList gives a
                    // fixed-size list backed by the returned array.
                    list = ListUtils.isEmpty(resources) ? new ArrayList<JNIWallResource>() : Arrays.asList(resources);
                    resultCode = 0;
                } catch (Exception e) {
                    // Any exception from the search becomes, through ErrorHelper, the code that
                    // onFinished reports.
                    resultCode = ErrorHelper.getErrCode(e);
                }
            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(list);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + resultCode);
                    listener.onFailure(resultCode);
                }
            }
        });
    }

    @Override
    public void stopRecord(final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // Uses the same 2 that startRecord passes to the device.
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
    public void updateResList(final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // The code from updateResList is the whole outcome: 0 calls onResult(0), and
                // anything else is logged and sent to onFailure.
                result =AppState.getInstance().getBusiness().updateResList();
            }

            @Override
            public void onFinished() {
                if (result == 0) {
                   listener.onResult(result);
                } else {
                    CallerLog.logInfoSimple("getChanResources result --> " + result);
                    listener.onFailure(result);
                }
            }
        });
    }

    @Override
    public void ctrlPtz(final int operate, final int operateType, final int playerHandle, final int winChannelNo, final ItemListener<Integer> listener) {
        // The four ints go unchanged and in the same order to ctrlDevicePtz, and its return code
        // chooses between onResult(0) and onFailure.
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                result = AppState.getInstance().getBusiness()
                                 .ctrlDevicePtz(operate, operateType, playerHandle, winChannelNo);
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
    public void capture(final PlayWindow win, final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // AppUtil fills a fresh storage config. Only a fill result of 0 lets the config be
                // applied and the capture run.
                JNIStorageCfg jniStorageCfg = new JNIStorageCfg();
                int fill = AppUtil.fillStorageConfig(jniStorageCfg);
                if (fill == 0) {
                    // The return of setStorageCfg is only logged, so the capture goes ahead even
                    // if applying the config fails.
                    int ret = AppState.getInstance().getBusiness().setStorageCfg(jniStorageCfg);
                    CallerLog.logInfoSimple("isGetStorageCfg --> " + fill + ", ret --> " + ret);
                    // The previewer's capture code becomes the result, so 0 leads to onResult(0).
                    result = win.getPreviewer().captureBitmap(win);
                } else if (fill == 8081) {
                    // 8081 is passed on as is, any other failure becomes -1
                    result = 8081;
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


    /**
     * The parameter named result is the interface's wallId. In one branch it is also the resource
     * type passed to getWallResource.
     */
    @Override
    public void requestChanResources(final String search, final int operate, final int result, final ItemListener<List<JNIWallResource>> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int resultCode = -1;
            // ip and port are taken from the TVMS list and then passed to getWallDlp.
            String ip = "";
            int port;
            List<JNIWallResource> resultList = new ArrayList<>();
            JNIWallResource[] arrWallResources = null;

            @Override
            public void runInBackground() {
                try {
                    JNIWallTvms[]  arrWallTVMS = AppState.getInstance().getBusiness().getWallTvms();
                    // An empty TVMS list ends the task with 8088 before any DLP or resource call
                    // is made.
                    if (ListUtils.isEmpty(arrWallTVMS)) {
                        CallerLog.logInfoSimple("requestISMCChanResources wallTVMSArray is null");
                        resultCode = 8088;
                        return;
                    }
                    // Each pass overwrites ip and port, so only the last TVMS entry counts. With
                    // entries A then B, getWallDlp gets B's address.
                    for (JNIWallTvms wallTVMS : arrWallTVMS) {
                        ip = wallTVMS.ip;
                        port = wallTVMS.port;
                    }
                    // The return of getWallDlp is not checked, and resource loading follows either
                    // way.
                    AppState.getInstance().getBusiness().getWallDlp(0, ip, port);
                    // How the resource type is chosen: operate 1 always asks for type 1. Otherwise
                    // an empty search asks for type 0 with an empty string, and a non-empty search
                    // asks for type result with the text. For example, operate 0, wallId 3 and
                    // search "lobby" call getWallResource(3, "lobby").
                    if (operate == 1) {
                        if (TextUtils.isEmpty(search)) {
                            arrWallResources = AppState.getInstance().getBusiness().getWallResource(1, "");
                        } else {
                            arrWallResources = AppState.getInstance().getBusiness().getWallResource(1, search);
                        }
                    } else {
                        if (TextUtils.isEmpty(search)) {
                            arrWallResources = AppState.getInstance().getBusiness().getWallResource(0, "");
                        } else {
                            arrWallResources = AppState.getInstance().getBusiness().getWallResource(result, search);
                        }
                    }
                    // 8087 means the resource call returned nothing, and it stays distinct from
                    // 8088 for a missing TVMS list.
                    if (ListUtils.isEmpty(arrWallResources)) {
                        //未获取到监控点
                        resultCode = 8087;
                        return;
                    }
                    // The listener receives a fixed-size list backed by the returned array.
                    resultList = Arrays.asList(arrWallResources);
                    resultCode = 0;
                } catch (Exception e) {
                    CallerLog.logInfoIfEnabled("requestChanResources getErrCode --> " + e.getMessage());
                    resultCode = ErrorHelper.getErrCode(e);
                }

            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(resultList);
                } else {
                    listener.onFailure(resultCode);
                }
            }
        });
    }


    /**
     * The parameter named ok is the interface's wallId and becomes the third argument of
     * switchWallNextPrev.
     */
    @Override
    public void requestPrevNextChan(final PlayWindow winPrevNext, final int ok, final boolean prevOrNext, final ItemListener<Integer> listener) {

        AsyncRunner.execute(new TaskCallback() {
            int resultCode = -1;
            int chanCode = 0;
            JNIWallResource wallResource = null;

            @Override
            public void runInBackground() {
                try {
                    // The call gets -1, the window index, the wall id, and a direction of 1 when
                    // prevOrNext is true or 0 when it is false. The listener then receives the
                    // kbCode of the resource that comes back.
                    wallResource = AppState.getInstance()
                            .getBusiness().switchWallNextPrev(-1, winPrevNext.getWindowIndex(),ok,!prevOrNext ? 0:1);

                    // A null resource counts as failure with code -1.
                    if (wallResource == null) {
                        resultCode = -1;
                        CallerLog.logInfoCaller("requestPrevNextChanNo wallResource is null ");
                        return;
                    } else {
                        chanCode = wallResource.kbCode;
                        resultCode = 0;
                    }
                } catch (Exception e) {
                    resultCode = ErrorHelper.getErrCode(e);
                    CallerLog.logInfoCaller("requestPrevNextChanNo Exception result --> " + resultCode);
                }

            }

            @Override
            public void onFinished() {
                if (resultCode == 0) {
                    listener.onResult(chanCode);
                } else {
                    listener.onFailure(resultCode);
                }
            }
        });
    }

    /**
     * There is no failure path: whatever getDecodeInfo returns, including null, goes to onResult.
     */
    @Override
    public void requestDeviceInfo(final PreviewPlayer detect, final ItemListener<DecodeInfo> listener) {

        AsyncRunner.execute(new TaskCallback() {
            private DecodeInfo decodeInfo;

            @Override
            public void runInBackground() {
                decodeInfo = detect.getDecodeInfo();
            }

            @Override
            public void onFinished() {
                listener.onResult(decodeInfo);
            }
        });
    }


    @Override
    public void startRecord(final ItemListener<Integer> listener) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // setStorageCfg's return value is only logged.
                JNIStorageCfg jniStorageCfg = new JNIStorageCfg();
                result = AppUtil.fillStorageConfig(jniStorageCfg);
                // A non-zero fill result is reported as the failure code, and neither
                // setStorageCfg nor startRecord(2) runs.
                if (result != 0) {
                    return;
                }
                int ret = AppState.getInstance().getBusiness().setStorageCfg(jniStorageCfg);
                CallerLog.logInfo("loadDB getStorageCfg --> " + result + ", setStorageCfg --> " + ret);
                // The code from startRecord(2) replaces the fill result as the reported outcome.
                result = AppState.getInstance().getBusiness().startRecord(2);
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

    /**
     * Only the log sees the result here, and onFinished is empty, so callers get no outcome and no
     * listener.
     */
    @Override
    public void setOperateDevice(final PlayWindow bindWindow, final int ptzControl) {
        AsyncRunner.execute(new TaskCallback() {
            int result = -1;

            @Override
            public void runInBackground() {
                // A missing window, or one not on the main stream, only clears the operate device
                // with (null, 0).
                if (bindWindow == null || !bindWindow.isMainStream()) {
                    CallerLog.logInfoCaller("setOperateDevice window is empty ");
                    AppState.getInstance().getBusiness()
                            .setOperateDevice(null, 0);
                    return;
                }
                // The device is cleared before a new one is set, so each path below starts from a
                // cleared state.
                AppState.getInstance().getBusiness()
                        .setOperateDevice(null, 0);
                // The device is looked up by the window's own index.
                JNIDevObj devObj = bindWindow.getDevice(bindWindow.getWindowIndex());
                if (devObj == null) {
                    // Without a device object, only the window's channel number is set, paired
                    // with a null device.
                    result = AppState.getInstance().getBusiness()
                            .setOperateDevice(null, bindWindow.getChannelNo());
                    return;
                } else {
                    // ptzControl 1 sets the device with channel 0, and 4 sets it with the window's
                    // channel number. Any other value leaves the device cleared and logs a result
                    // of -1.
                    if (ptzControl == 1) {
                        result = AppState.getInstance().getBusiness()
                                .setOperateDevice(devObj, 0);
                    } else if (ptzControl == 4) {
                        result = AppState.getInstance().getBusiness().setOperateDevice(devObj, bindWindow.getChannelNo());
                    }
                }
                CallerLog.logInfoSimple("setOperateDevice getWinIndex --> " + bindWindow.getWindowIndex() + ", result--> " + result);
            }

            @Override
            public void onFinished() {

            }
        });
    }


}
